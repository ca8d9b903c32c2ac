/*
 * Runs a small stack machine one opcode at a time. execute applies each opcode to an int stack and
 * an object stack that share one top index, so every push or pop moves both at once. Object slots
 * 7 and 8 start out holding the constructor arguments, and slots 9 to 12 act as registers that
 * several opcodes store into or load from. Callers feed inputs through operand and pendingValue,
 * and read outputs from flag and result. Opcode 29 sets readIndex, after which opcodes 30 and 63
 * read upward from that base without popping.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * int stack and the object stack and may publish a value in the public fields.
 */
public class StackInterpreter3 {

    /**
     * Holds 13 entries and is indexed by the same stackTop as objectStack. Several opcodes also
     * write one or two slots above the top as scratch, so those slots must be in range too.
     */
    private final int[] intStack = new int[13];

    private final long[] longStack = new long[13];

    private final float[] floatStack = new float[13];

    private final double[] doubleStack = new double[13];

    /**
     * The low slots form the shared stack. Slots 7 to 12 double as fixed registers: 7 and 8 come
     * from the constructor, and 9 to 12 are written by opcodes 64, 65, 68, 69, 73, 87 and 89. A
     * push that reaches index 7 lands in the same cells.
     */
    private final Object[] objectStack = new Object[13];

    /**
     * Index of the next free slot in both stacks. It starts at 0, and each opcode moves it by its
     * net push or pop count.
     */
    private int stackTop;

    /**
     * Cursor for opcodes 30 and 63. It stays -1 until opcode 29 sets it to a frame base, and each
     * of those reads then advances it by one.
     */
    private int readIndex;

    public double doubleOperand;

    public float floatOperand;

    public float floatValue;

    public long longCounter;

    public long longValue;

    public double doubleValue;

    /**
     * Written by opcodes 43 and 63 with an object taken from the stack, whose slot is then nulled.
     */
    public Object result;

    /**
     * Input read by opcode 10, which pushes it as an int, and by opcode 29, which uses it as the
     * number of slots to drop.
     */
    public int operand;

    /**
     * Output for tests. Opcodes 2, 31 and 42 set it to 0 or 1, while 8, 30 and 54 copy a raw int
     * into it.
     */
    public int flag;

    /**
     * Input object that opcode 62 pushes, or that opcode 61 makes the only stack entry.
     */
    public Object pendingValue;

    /**
     * Places the arguments in register slots 7 and 8, which opcodes 75 and 1 copy back onto the
     * stack. The stack starts empty and no read frame is set.
     */
    public StackInterpreter3(Object first, Object second) {

        this.objectStack[7] = first;

        this.objectStack[8] = second;

        this.stackTop = 0;

        this.readIndex = -1;
    
    }

    /**
     * Applies one opcode and returns 0, or returns the opcode itself when no case matches (for
     * example 96), so the caller can handle it. No case checks bounds, so the caller must make
     * sure enough operands sit below the top.
     */
    public int execute(int opcode) {

        int[] ints;

        Object[] objects;

        int top;

        int index;

        int saved;

        Object value;

        switch(opcode) {

            case 1:

                // Pushes the second constructor argument from slot 8.
                this.objectStack[this.stackTop++] = this.objectStack[8];

                break;

            case 2:

                // Pops an object and clears its slot, so the stack holds no reference to it
                // afterwards.
                index = --this.stackTop;

                value = this.objectStack[index];

                this.objectStack[index] = null;

                this.flag = value == null ? 0 : 1;

                break;

            case 3:

                this.intStack[this.stackTop++] = 1;

                break;

            case 4:

                this.intStack[this.stackTop++] = 0;

                break;

            case 5:

                this.intStack[this.stackTop++] = 2;

                break;

            case 6:

                ints = this.intStack;

                top = this.stackTop;

                // Uses the free slot above the top as scratch for 2 and leaves stackTop unchanged,
                // so the net effect is top = top % 2. With Java's remainder, -5 becomes -1.
                ints[top] = 2;

                this.stackTop = top;

                ints[top - 1] %= ints[top];

                break;

            case 7:

                index = --this.stackTop;

                this.objectStack[index] = null;

                break;

            case 8:

                // Peeks at the top int without popping it.
                this.flag = this.intStack[this.stackTop - 1];

                break;

            case 9:

                // No-op that still reports success.
                break;

            case 10:

                this.intStack[this.stackTop++] = this.operand;

                break;

            case 11:

                ints = this.intStack;

                top = this.stackTop;

                // Pushes three values, -65, the old top, and -65 again. For example [7] becomes
                // [7, -65, 7, -65].
                ints[top] = 65;

                ints[top] = -ints[top];

                this.stackTop = top + 3;

                ints[top + 2] = ints[top];

                ints[top + 1] = ints[top - 1];

                break;

            case 12:

                ints = this.intStack;

                top = this.stackTop;

                // Negates the top in place; Integer.MIN_VALUE stays unchanged.
                ints[top - 1] = -ints[top - 1];

                break;

            case 13:

                ints = this.intStack;

                top = this.stackTop;

                // Duplicates the top pair: [a, b] becomes [a, b, a, b].
                this.stackTop = top + 2;

                ints[top + 1] = ints[top - 1];

                ints[top] = ints[top - 2];

                break;

            case 14:

                ints = this.intStack;

                top = this.stackTop;

                // XOR with the scratch -1 is bitwise NOT of the top in place, so 5 becomes -6.
                ints[top] = -1;

                this.stackTop = top;

                ints[top - 1] = ints[top] ^ ints[top - 1];

                break;

            case 15:

                top = this.stackTop;

                ints = this.intStack;

                // ANDs the top two, then moves that result below the next two and pops one. For
                // example [10, 20, 6, 3] becomes [2, 10, 20], since 6 & 3 is 2.
                ints[top - 2] &= ints[top - 1];

                saved = ints[top - 1] = ints[top - 2];

                ints[top - 2] = ints[top - 3];

                ints[top - 3] = ints[top - 4];

                ints[top - 4] = saved;

                this.stackTop = top - 1;

                this.objectStack[top - 1] = null;

                break;

            case 16:

                ints = this.intStack;

                top = this.stackTop;

                // Swaps the top two ints; stackTop does not move.
                saved = ints[top - 1];

                ints[top - 1] = ints[top - 2];

                ints[top - 2] = saved;

                break;

            case 17:

                ints = this.intStack;

                top = this.stackTop;

                // Pops a and leaves b & ~a. For example [14, 6] becomes [8].
                ints[top] = -1;

                ints[top - 1] ^= ints[top];

                this.stackTop = top - 1;

                ints[top - 2] &= ints[top - 1];

                break;

            case 18:

                top = this.stackTop;

                // Pops the top and ORs it into the value below.
                this.stackTop = top - 1;

                ints = this.intStack;

                ints[top - 2] |= ints[top - 1];

                break;

            case 19:

                ints = this.intStack;

                top = this.stackTop;

                // Rotates the top three, then negates the new top. For example [1, 2, 3] becomes
                // [3, 1, -2]; the object slot just above the top is nulled.
                ints[top] = ints[top - 1];

                ints[top - 1] = ints[top - 2];

                ints[top - 2] = ints[top - 3];

                ints[top - 3] = ints[top];

                this.stackTop = top;

                this.objectStack[top] = null;

                ints[top - 1] = -ints[top - 1];

                break;

            case 20:

                ints = this.intStack;

                top = this.stackTop;

                // Copies the top pair and pushes -1: [x, y] becomes [x, y, x, y, -1].
                ints[top + 1] = ints[top - 1];

                ints[top] = ints[top - 2];

                this.stackTop = top + 3;

                ints[top + 2] = -1;

                break;

            case 21:

                top = this.stackTop;

                this.stackTop = top - 1;

                ints = this.intStack;

                // Pops the top and XORs it into the value below.
                ints[top - 2] ^= ints[top - 1];

                break;

            case 22:

                top = this.stackTop;

                ints = this.intStack;

                // Writes the XOR of the top two into slot top-2, then lowers stackTop by two. Both
                // operands are popped, and the XOR sits in the first free slot, whose object entry
                // is nulled.
                saved = ints[top - 2];

                ints[top - 2] = ints[top - 1] ^ saved;

                this.stackTop = top - 2;

                this.objectStack[top - 2] = null;

                break;

            case 23:

                top = this.stackTop;

                this.stackTop = top - 1;

                ints = this.intStack;

                // Pops the top and ANDs it into the value below.
                ints[top - 2] &= ints[top - 1];

                break;

            case 24:

                ints = this.intStack;

                top = this.stackTop;

                // Doubles the top by shifting left by 1, then duplicates the pair: [3, 5] becomes
                // [3, 10, 3, 10]. Overflow wraps, so 0x40000000 becomes Integer.MIN_VALUE.
                ints[top] = 1;

                ints[top - 1] = ints[top - 1] << ints[top];

                this.stackTop = top + 2;

                ints[top + 1] = ints[top - 1];

                ints[top] = ints[top - 2];

                break;

            case 25:

                top = this.stackTop;

                this.stackTop = top - 1;

                ints = this.intStack;

                // Pops the shift count and shifts the value below it. Java uses only the low five
                // bits of the count, so 33 acts as 1.
                ints[top - 2] <<= ints[top - 1];

                break;

            case 26:

                ints = this.intStack;

                top = this.stackTop;

                // Rotates the top three, pops one, and XORs: [4, 1, 9] becomes [9, 5], where 4 ^ 1
                // is 5.
                saved = ints[top] = ints[top - 1];

                ints[top - 1] = ints[top - 2];

                ints[top - 2] = ints[top - 3];

                ints[top - 3] = saved;

                this.objectStack[top] = null;

                this.stackTop = top - 1;

                ints[top - 2] = ints[top - 2] ^ ints[top - 1];

                break;

            case 27:

                top = this.stackTop;

                ints = this.intStack;

                // Subtracts, duplicates the difference, and pushes 128: [10, 3] becomes [7, 7,
                // 128].
                ints[top - 2] -= ints[top - 1];

                ints[top - 1] = ints[top - 2];

                this.stackTop = top + 1;

                ints[top] = 128;

                break;

            case 28:

                top = this.stackTop;

                this.stackTop = top - 1;

                ints = this.intStack;

                // Pops the divisor and leaves the remainder. A zero divisor throws
                // ArithmeticException.
                ints[top - 2] %= ints[top - 1];

                break;

            case 29:

                // Drops operand slots and marks the new top as the read base. The dropped values
                // stay in the arrays, so opcodes 30 and 63 can read them in push order. For
                // example, with stackTop 5 and operand 3, both become 2, and opcode 30 then reads
                // ints[2], ints[3] and ints[4].
                this.stackTop -= this.operand;

                this.readIndex = this.stackTop;

                break;

            case 30:

                // Reads at the cursor without touching stackTop.
                this.flag = this.intStack[this.readIndex++];

                break;

            case 31:

                // Pops and sets flag to 1 only when the value was 0.
                this.flag = this.intStack[--this.stackTop] == 0 ? 1 : 0;

                break;

            case 32:

                this.intStack[this.stackTop++] = 1;

                break;

            case 33:

                ints = this.intStack;

                top = this.stackTop;

                // Copies the top below the next two and keeps it: [1, 2, 3] becomes [3, 1, 2, 3].
                this.stackTop = top + 1;

                ints[top] = ints[top - 1];

                ints[top - 1] = ints[top - 2];

                ints[top - 2] = ints[top - 3];

                ints[top - 3] = ints[top];

                break;

            case 34:

                objects = this.objectStack;

                top = this.stackTop;

                // Discards the top and ANDs the next into the one below: [12, 10, 99] becomes [8].
                objects[top - 1] = null;

                this.stackTop = top - 2;

                ints = this.intStack;

                ints[top - 3] &= ints[top - 2];

                break;

            case 35:

                top = this.stackTop;

                ints = this.intStack;

                // Shifts and moves the result: [7, 8, 1, 2] becomes [4, 7, 8, 4], since 1 << 2 is
                // 4; stackTop is unchanged.
                ints[top - 2] <<= ints[top - 1];

                this.stackTop = top;

                saved = ints[top - 1] = ints[top - 2];

                ints[top - 2] = ints[top - 3];

                ints[top - 3] = ints[top - 4];

                ints[top - 4] = saved;

                break;

            case 36:

                top = this.stackTop;

                // Replaces the top with a copy of the pair below it: [4, 5, 6] becomes [4, 5, 4,
                // 5].
                this.objectStack[top - 1] = null;

                ints = this.intStack;

                this.stackTop = top + 1;

                ints[top] = ints[top - 2];

                ints[top - 1] = ints[top - 3];

                break;

            case 37:

                top = this.stackTop;

                ints = this.intStack;

                // ANDs the top two in place and overwrites the top with -1: [x, y] becomes [x & y,
                // -1].
                ints[top - 2] &= ints[top - 1];

                this.stackTop = top;

                ints[top - 1] = -1;

                break;

            case 38:

                ints = this.intStack;

                top = this.stackTop;

                // Rotates the top three with no net push: [1, 2, 3] becomes [3, 1, 2]. The scratch
                // slot's object entry is nulled.
                saved = ints[top] = ints[top - 1];

                ints[top - 1] = ints[top - 2];

                ints[top - 2] = ints[top - 3];

                ints[top - 3] = saved;

                this.stackTop = top;

                this.objectStack[top] = null;

                break;

            case 39:

                top = this.stackTop;

                ints = this.intStack;

                // Leaves x & (y | z) from the top three. For example [6, 1, 2] becomes [2].
                ints[top - 2] |= ints[top - 1];

                this.stackTop = top - 2;

                ints[top - 3] &= ints[top - 2];

                break;

            case 40:

                // The post-decrement keeps top at its old value, so the offsets address the
                // operands before the pop.
                top = this.stackTop--;

                ints = this.intStack;

                ints[top - 2] -= ints[top - 1];

                break;

            case 41:

                ints = this.intStack;

                top = this.stackTop;

                // Pushes the top modulo 128: [300] becomes [300, 44], and [-1] becomes [-1, -1].
                ints[top] = ints[top - 1];

                ints[top + 1] = 128;

                this.stackTop = top + 1;

                ints[top] %= ints[top + 1];

                break;

            case 42:

                // Pops and sets flag to 1 for any nonzero value.
                this.flag = this.intStack[--this.stackTop] == 0 ? 0 : 1;

                break;

            case 43:

                objects = this.objectStack;

                top = this.stackTop;

                // Moves the top object into result, but stackTop stays put, so a null is left at
                // that depth.
                value = objects[top - 1];

                objects[top - 1] = null;

                this.result = value;

                break;

            case 44:

                this.objectStack[this.stackTop++] = null;

                break;

            case 45:

                top = this.stackTop;

                objects = this.objectStack;

                // Replaces the top object with its length, stored in the int slot at the same
                // depth. A non-int[] value throws ClassCastException, and null throws
                // NullPointerException.
                value = objects[top - 1];

                objects[top - 1] = null;

                this.intStack[top - 1] = ((int[])value).length;

                break;

            case 46:

                this.intStack[this.stackTop++] = 5;

                break;

            case 47:

                ints = this.intStack;

                top = this.stackTop;

                // [x] becomes [x, x, -1].
                ints[top] = ints[top - 1];

                this.stackTop = top + 2;

                ints[top + 1] = -1;

                break;

            case 48:

                ints = this.intStack;

                top = this.stackTop;

                // Swaps, then inverts the new top: [1, 2] becomes [2, -2].
                saved = ints[top - 1];

                ints[top - 1] = ints[top - 2];

                ints[top - 2] = saved;

                ints[top] = -1;

                this.stackTop = top;

                ints[top - 1] = ints[top] ^ ints[top - 1];

                break;

            case 49:

                ints = this.intStack;

                top = this.stackTop;

                // Swaps, then pops, so the old top survives alone: [x, y] becomes [y].
                saved = ints[top - 1];

                ints[top - 1] = ints[top - 2];

                ints[top - 2] = saved;

                index = --this.stackTop;

                this.objectStack[index] = null;

                break;

            case 50:

                ints = this.intStack;

                top = this.stackTop;

                // Pushes the negated top: [x] becomes [x, -x].
                this.stackTop = top + 1;

                ints[top] = ints[top - 1];

                ints[top] = -ints[top];

                break;

            case 51:

                ints = this.intStack;

                top = this.stackTop;

                // Decrements the top in place, using the slot above as scratch.
                ints[top] = 1;

                this.stackTop = top;

                ints[top - 1] -= ints[top];

                break;

            case 52:

                ints = this.intStack;

                top = this.stackTop;

                this.stackTop = top + 1;

                // Duplicates the top int.
                ints[top] = ints[top - 1];

                break;

            case 53:

                ints = this.intStack;

                top = this.stackTop;

                // top = top % 128 in place.
                ints[top] = 128;

                this.stackTop = top;

                ints[top - 1] %= ints[top];

                break;

            case 54:

                this.flag = this.intStack[--this.stackTop];

                break;

            case 55:

                // Opcodes 55 to 60 each push one fixed constant.
                this.intStack[this.stackTop++] = 11;

                break;

            case 56:

                this.intStack[this.stackTop++] = 86;

                break;

            case 57:

                this.intStack[this.stackTop++] = 18;

                break;

            case 58:

                this.intStack[this.stackTop++] = 35;

                break;

            case 59:

                this.intStack[this.stackTop++] = 42;

                break;

            case 60:

                this.intStack[this.stackTop++] = 95;

                break;

            case 61:

                // Nulls every object slot from top-1 down to 0; the loop does nothing on an empty
                // stack. It then leaves pendingValue as the only entry. Int slots are not cleared.
                index = this.stackTop - 1;

                while(true) {

                    if(index >= 0) {

                        this.objectStack[index] = null;

                        --index;

                        continue;

                    }

                    objects = this.objectStack;

                    this.stackTop = 1;

                    objects[0] = this.pendingValue;

                    break;

                }

                break;

            case 62:

                this.objectStack[this.stackTop++] = this.pendingValue;

                break;

            case 63:

                objects = this.objectStack;

                // Takes the object at the cursor into result, nulls it, and advances; stackTop
                // does not change.
                index = this.readIndex++;

                value = objects[index];

                objects[index] = null;

                this.result = value;

                break;

            case 64:

                objects = this.objectStack;

                // Pops the top object into register slot 9.
                index = --this.stackTop;

                value = objects[index];

                objects[index] = null;

                this.objectStack[9] = value;

                break;

            case 65:

                objects = this.objectStack;

                index = --this.stackTop;

                value = objects[index];

                objects[index] = null;

                this.objectStack[10] = value;

                break;

            case 66:

                this.intStack[this.stackTop++] = 96;

                break;

            case 67:

                objects = this.objectStack;

                index = this.stackTop++;

                objects[index] = objects[9];

                break;

            case 68:

                objects = this.objectStack;

                // Swaps the top object with register 9's value: the old top goes to slot 11, and
                // slot 9 is copied into its place.
                index = this.stackTop - 1;

                value = objects[index];

                objects[index] = null;

                this.objectStack[11] = value;

                objects[index] = this.objectStack[9];

                break;

            case 69:

                objects = this.objectStack;

                top = this.stackTop;

                // Saves the top object into slot 12, then pushes slot 10 above it: [o] becomes [o,
                // slot10].
                objects[top] = objects[top - 1];

                value = objects[top];

                objects[top] = null;

                this.objectStack[12] = value;

                this.stackTop = top + 1;

                objects[top] = this.objectStack[10];

                break;

            case 70:

                objects = this.objectStack;

                index = this.stackTop++;

                objects[index] = objects[12];

                break;

            case 71:

                objects = this.objectStack;

                index = this.stackTop++;

                objects[index] = objects[11];

                break;

            case 72:

                objects = this.objectStack;

                top = this.stackTop;

                // Duplicates the top object.
                objects[top] = objects[top - 1];

                this.stackTop = top + 1;

                break;

            case 73:

                objects = this.objectStack;

                index = --this.stackTop;

                value = objects[index];

                objects[index] = null;

                this.objectStack[12] = value;

                break;

            case 74:

                objects = this.objectStack;

                index = this.stackTop++;

                objects[index] = objects[10];

                break;

            case 75:

                objects = this.objectStack;

                index = this.stackTop++;

                // Pushes the first constructor argument from slot 7.
                objects[index] = objects[7];

                break;

            case 76:

                ints = this.intStack;

                top = this.stackTop;

                ints[top] = 2;

                this.stackTop = top + 2;

                ints[top + 1] = 2;

                break;

            case 77:

                ints = this.intStack;

                // Pushes 5, 5 and -1.
                top = this.stackTop;

                ints[top] = 5;

                ints[top + 1] = ints[top];

                this.stackTop = top + 3;

                ints[top + 2] = -1;

                break;

            case 78:

                ints = this.intStack;

                top = this.stackTop;

                // Inverts the top, then copies it below the next two and keeps it: [1, 2, 0]
                // becomes [-1, 1, 2, -1].
                ints[top] = -1;

                ints[top - 1] ^= ints[top];

                this.stackTop = top + 1;

                saved = ints[top] = ints[top - 1];

                ints[top - 1] = ints[top - 2];

                ints[top - 2] = ints[top - 3];

                ints[top - 3] = saved;

                break;

            case 79:

                top = this.stackTop;

                // Discards the top and leaves w & (x | y) from the three below: [7, 8, 1, 99]
                // becomes [1].
                this.objectStack[top - 1] = null;

                ints = this.intStack;

                saved = ints[top - 3];

                ints[top - 3] = ints[top - 2] | saved;

                this.stackTop = top - 3;

                ints[top - 4] &= ints[top - 3];

                break;

            case 80:

                top = this.stackTop;

                index = top - 1;

                this.objectStack[index] = null;

                this.stackTop = top;

                ints = this.intStack;

                // Replaces the top with the negation of the value below: [4, 9] becomes [4, -4].
                ints[index] = ints[top - 2];

                ints[top - 1] = -ints[top - 1];

                break;

            case 81:

                this.intStack[this.stackTop++] = -1;

                break;

            case 82:

                ints = this.intStack;

                top = this.stackTop;

                // [x] becomes [x, 1, x, -1].
                ints[top] = 1;

                this.stackTop = top + 3;

                ints[top + 2] = ints[top];

                ints[top + 1] = ints[top - 1];

                ints[top + 2] = -ints[top + 2];

                break;

            case 83:

                top = this.stackTop;

                ints = this.intStack;

                // Like opcode 15 but without the pop: [d, c, b, a] becomes [b & a, d, c, b & a].
                ints[top - 2] &= ints[top - 1];

                this.stackTop = top;

                saved = ints[top - 1] = ints[top - 2];

                ints[top - 2] = ints[top - 3];

                ints[top - 3] = ints[top - 4];

                ints[top - 4] = saved;

                break;

            case 84:

                top = this.stackTop;

                this.objectStack[top - 1] = null;

                ints = this.intStack;

                // Discards the top and leaves x | -y: [1, 2, 0] becomes [-1].
                ints[top - 2] = -ints[top - 2];

                this.stackTop = top - 2;

                ints[top - 3] |= ints[top - 2];

                break;

            case 85:

                top = this.stackTop;

                ints = this.intStack;

                // Adds and duplicates: [x, y] becomes [x + y, x + y], with wrapping overflow.
                ints[top - 2] += ints[top - 1];

                this.stackTop = top;

                ints[top - 1] = ints[top - 2];

                break;

            case 86:

                this.intStack[this.stackTop++] = 128;

                break;

            case 87:

                objects = this.objectStack;

                index = this.stackTop - 1;

                // Moves the top object into register 9 and puts slot 8's value in its place.
                value = objects[index];

                objects[index] = null;

                this.objectStack[9] = value;

                objects[index] = objects[8];

                break;

            case 88:

                this.intStack[this.stackTop++] = 16;

                break;

            case 89:

                objects = this.objectStack;

                index = --this.stackTop;

                value = objects[index];

                objects[index] = null;

                this.objectStack[11] = value;

                break;

            case 90:

                ints = this.intStack;

                top = this.stackTop;

                // [x] becomes [x, 99, x, 99].
                ints[top] = 99;

                this.stackTop = top + 3;

                ints[top + 2] = ints[top];

                ints[top + 1] = ints[top - 1];

                break;

            case 91:

                top = this.stackTop;

                ints = this.intStack;

                // ORs the top two in place and overwrites the top with 1.
                ints[top - 2] |= ints[top - 1];

                this.stackTop = top;

                ints[top - 1] = 1;

                break;

            case 92:

                ints = this.intStack;

                top = this.stackTop;

                // [3, 5] becomes [3, 5, 3, -6], leaving -1 as scratch just above the top.
                ints[top + 1] = ints[top - 1];

                ints[top] = ints[top - 2];

                ints[top + 2] = -1;

                this.stackTop = top + 2;

                ints[top + 1] = ints[top + 1] ^ ints[top + 2];

                break;

            case 93:

                top = this.stackTop;

                ints = this.intStack;

                // Leaves x | (y & z) from the top three: [8, 6, 3] becomes [10].
                saved = ints[top - 2];

                ints[top - 2] = ints[top - 1] & saved;

                this.stackTop = top - 2;

                ints[top - 3] |= ints[top - 2];

                break;

            case 94:

                this.intStack[this.stackTop++] = 53;

                break;

            case 95:

                this.intStack[this.stackTop++] = 7;

                break;

            default:

                // An unknown opcode leaves both stacks untouched.
                return opcode;
        
        }

        // Handled opcodes return 0; opcode 0 also yields 0, through the default branch.
        return 0;
    
    }

}
