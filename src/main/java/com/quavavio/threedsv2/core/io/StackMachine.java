/*
 * A small stack interpreter: each call to execute applies one numbered opcode to an int stack and
 * an object stack that share one stack pointer, and the caller supplies the opcode sequence.
 * Objects enter through the constructor arguments in object slots 8 to 10 and through the public
 * input field, and integers enter through the public operand field. Results leave through the
 * public accumulator and integerValue fields, so a caller sets operand or input, calls execute,
 * then reads those fields. Opcode 3 must run before opcodes 4 and 27, because only it moves the
 * cursor off its starting value of -1.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack-based interpreter. Each call to {@link #execute(int)} runs one opcode
 * against the operand stacks. Object slots 8 to 10 hold the constructor arguments.
 */
public class StackMachine {
    /**
     * The int and object arrays are parallel: one stackPointer indexes both, so slot i of each
     * belongs to the same stack position. Several int opcodes therefore also null the matching
     * object slot when they drop an entry.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    private final Object[] objectStack = new Object[11];
    /**
     * Counts the occupied slots, so the top entry is at stackPointer - 1. With 11-slot arrays, any
     * index above 10 or below 0 throws ArrayIndexOutOfBoundsException. Once the stack holds more
     * than eight entries, pushes write into slots 8 to 10 and overwrite the constructor arguments
     * that opcodes 1, 5, 6 and 7 read.
     */
    private int stackPointer;
    /**
     * Read position for opcodes 4 and 27. Opcode 3 sets it, and each read moves it up by one slot.
     */
    private int cursor;

    /**
     * Holds the object taken off the stack by opcodes 4 and 61.
     */
    public Object accumulator;
    /**
     * Holds the int or flag that opcodes 10, 27, 40, 56, 90 and 91 produce.
     */
    public int integerValue;
    public long longValue;
    public float floatValue;
    public double doubleValue;
    /**
     * Read by opcodes 2 and 89. The constructors store their arguments in object slots and leave
     * this field null, so the caller assigns it.
     */
    public Object input;

    /**
     * Read by opcode 3 as a count of slots to drop and by opcode 9 as the value to push.
     */
    public int operand;
    public long scratchLong;
    public float scratchFloat;
    public double scratchDouble;

    /**
     * Starts with an empty stack (stackPointer 0) and the cursor at -1. Slots 9 and 10 stay null
     * here, so opcodes 7 and 5 push null.
     */
    public StackMachine(Object input) {
        this.objectStack[8] = input;
        stackPointer = 0;
        cursor = -1;
    }

    /**
     * Same empty start as the one-argument form, with the second argument placed where opcode 7
     * reads it.
     */
    public StackMachine(Object a, Object b) {
        this.objectStack[8] = a;
        this.objectStack[9] = b;
        stackPointer = 0;
        cursor = -1;
    }

    /**
     * Fills all three argument slots. Opcode 154 can later replace slot 10.
     */
    public StackMachine(Object a, Object b, Object c) {
        this.objectStack[8] = a;
        this.objectStack[9] = b;
        this.objectStack[10] = c;
        stackPointer = 0;
        cursor = -1;
    }

    /**
     * Runs one opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int ins) {
        // Snapshot of the stack pointer on entry. Many opcodes index relative to it even after
        // reassigning stackPointer. Slots at sp and above serve as scratch: an opcode may write
        // values there and leave them outside the counted stack. In the comments below, [a, b, c]
        // lists the stack bottom to top, with c at sp - 1.
        int sp = stackPointer;
        int value;
        Object item;
        switch (ins) {
            case 1:
                // Pushes the first constructor argument. Opcodes 5 and 7 do the same for slots 10
                // and 9.
                objectStack[stackPointer++] = objectStack[8];
                return 0;
            case 2:
                objectStack[stackPointer++] = input;
                return 0;
            case 3:
                // Drops operand entries and marks the new top as the cursor start. For example,
                // with 5 entries and operand 2, stackPointer and cursor both become 3, so the next
                // cursor read takes slot 3, the lowest dropped entry.
                stackPointer -= operand;
                cursor = stackPointer;
                return 0;
            case 4:
                // Reads the object slot at the cursor, clears it and advances the cursor, so
                // repeated calls walk upward through the entries that opcode 3 dropped.
                value = cursor++;
                item = objectStack[value];
                objectStack[value] = null;
                accumulator = item;
                return 0;
            case 5:
                objectStack[stackPointer++] = objectStack[10];
                return 0;
            case 6:
                // Replaces the top object with the first constructor argument without changing the
                // stack size.
                objectStack[sp - 1] = null;
                objectStack[sp - 1] = objectStack[8];
                return 0;
            case 7:
                objectStack[stackPointer++] = objectStack[9];
                return 0;
            case 8:
                // Drops the top entry and nulls its object slot.
                objectStack[--stackPointer] = null;
                return 0;
            case 9:
                intStack[stackPointer++] = operand;
                return 0;
            case 10:
                // Logical NOT of the popped int: integerValue is 1 only when the value is 0.
                // Opcode 40 gives the opposite flag.
                integerValue = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 11:
                // Writes 2 into slot sp and into scratch slot sp + 1, counts only the first, then
                // reduces it modulo 2. The net effect pushes 0, because 2 % 2 = 0.
                intStack[sp] = 2;
                intStack[sp + 1] = 2;
                stackPointer = sp + 1;
                intStack[sp] %= intStack[sp + 1];
                return 0;
            // Opcode 12 does nothing and still reports the opcode as handled.
            case 12:
                return 0;
            case 13:
                intStack[stackPointer++] = 2;
                return 0;
            case 14:
                // Computes [a, b] into a % b, then lowers stackPointer to sp - 2, so both entries
                // are dropped and the remainder is left just above the new top. A zero divisor
                // throws ArithmeticException.
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] % intStack[sp - 1];
                stackPointer = sp - 2;
                objectStack[sp - 2] = null;
                return 0;
            case 15:
                intStack[stackPointer++] = 123;
                return 0;
            case 16:
                // Negates the top in place. Negating Integer.MIN_VALUE returns the same value.
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            case 17:
                // Copies the top two entries and negates the copy of the top. For example, [5, 3]
                // becomes [5, 3, 5, -3].
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                return 0;
            case 18:
                // Duplicates the top two entries: [a, b] becomes [a, b, a, b].
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                return 0;
            case 19:
                // Bitwise NOT of the top, because XOR with -1 flips every bit. For example, 5
                // becomes -6. The -1 sits in scratch slot sp.
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp] ^ intStack[sp - 1];
                return 0;
            case 20:
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                return 0;
            case 21:
                // Nulls the top object slot, drops two entries and ANDs the next two: [a, b, c]
                // becomes [a & b], and c is discarded.
                objectStack[sp - 1] = null;
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                return 0;
            case 22:
                // Rotates the top three entries without changing the size: [a, b, c] becomes [c,
                // a, b]. A copy of c is left in scratch slot sp, and that slot's object is nulled.
                value = intStack[sp - 1];
                intStack[sp] = value;
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = value;
                objectStack[sp] = null;
                return 0;
            case 23:
                // Needs four entries. It XORs the top two and places the result both at the top
                // and under the other two: [w, x, y, z] becomes [y^z, w, x, y^z]. Opcodes 47, 75,
                // 84 and 102 follow the same pattern with AND, shift and OR.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                value = intStack[sp - 2];
                intStack[sp - 1] = value;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = value;
                return 0;
            case 24:
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                return 0;
            case 25:
                // [a, b, c] becomes [a + (b | c)]. For example, [10, 4, 1] gives 4 | 1 = 5 and
                // then 15.
                intStack[sp - 2] = intStack[sp - 1] | intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] + intStack[sp - 2];
                return 0;
            case 26:
                // Duplicates the top and pushes 128: [x] becomes [x, x, 128].
                intStack[sp] = intStack[sp - 1];
                stackPointer = sp + 2;
                intStack[sp + 1] = 128;
                return 0;
            case 27:
                // Unlike opcode 56, reads the int at the cursor rather than popping. This throws
                // while the cursor is still -1.
                integerValue = intStack[cursor++];
                return 0;
            case 28:
                stackPointer = sp - 1;
                // Java remainder takes the sign of the dividend, so [-7, 2] gives -1, not 1.
                intStack[sp - 2] = intStack[sp - 2] % intStack[sp - 1];
                return 0;
            case 29:
                intStack[sp] = 2;
                // Reduces the top modulo 2 in place, using scratch slot sp for the divisor.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 30:
                intStack[stackPointer++] = 4;
                return 0;
            case 31:
                stackPointer = sp - 1;
                // Multiplies and pops. Overflow wraps around in 32 bits without an error.
                intStack[sp - 2] = intStack[sp - 2] * intStack[sp - 1];
                return 0;
            case 32:
                // [x] becomes [x, 85, x, 85]. Opcodes 62, 68, 106, 138 and 155 do the same with
                // other constants, and opcode 134 does it with -1.
                intStack[sp] = 85;
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                return 0;
            case 33:
                // [a, b] becomes [a, b, a, b, -1].
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                stackPointer = sp + 3;
                intStack[sp + 2] = -1;
                return 0;
            case 34:
                // XOR of three entries collapses into one: [a, b, c] becomes [a ^ b ^ c].
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] ^ intStack[sp - 2];
                return 0;
            case 35:
                stackPointer = sp + 1;
                // Rotates the top three and keeps a copy of the old top above them: [a, b, c]
                // becomes [c, a, b, c].
                value = intStack[sp - 1];
                intStack[sp] = value;
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = value;
                return 0;
            case 36:
                // Keeps both operands and pushes their XOR: [a, b] becomes [a, b, a ^ b]. Opcode
                // 71 does the same with OR.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                stackPointer = sp + 1;
                intStack[sp] ^= intStack[sp + 1];
                return 0;
            case 37:
                // Rotates the top three and then ANDs the new top two: [a, b, c] becomes [c, a &
                // b].
                value = intStack[sp - 1];
                intStack[sp] = value;
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = value;
                objectStack[sp] = null;
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                return 0;
            case 38:
                // [a, b, c] becomes [s, s], where s = a + (b | c). The result overwrites both
                // remaining slots.
                intStack[sp - 2] = intStack[sp - 1] | intStack[sp - 2];
                intStack[sp - 3] = intStack[sp - 3] + intStack[sp - 2];
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 3];
                return 0;
            case 39:
                intStack[stackPointer++] = 128;
                return 0;
            case 40:
                // Logical flag of the popped int: integerValue is 1 when it is non-zero.
                integerValue = intStack[--stackPointer] == 0 ? 0 : 1;
                return 0;
            case 41:
                stackPointer = sp + 1;
                // Pushes -89. Opcodes 52 and 150 push -7 and -87 the same way.
                intStack[sp] = 89;
                intStack[sp] = -intStack[sp];
                return 0;
            case 42:
                // [a, b] becomes [v, a, b, v], where v = a ^ b. For example, [6, 3] becomes [5, 6,
                // 3, 5].
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] ^= intStack[sp + 1];
                stackPointer = sp + 2;
                value = intStack[sp];
                intStack[sp + 1] = value;
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                return 0;
            case 43:
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                return 0;
            case 44:
                intStack[stackPointer++] = 1;
                return 0;
            case 45:
                stackPointer = sp - 1;
                // Shifts and pops. Java uses only the low five bits of the count, so a count of 33
                // shifts by 1.
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                return 0;
            case 46:
                // Rotates the top three and negates the new top: [a, b, c] becomes [c, a, -b].
                value = intStack[sp - 1];
                intStack[sp] = value;
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = value;
                objectStack[sp] = null;
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            case 47:
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                value = intStack[sp - 2];
                intStack[sp - 1] = value;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = value;
                return 0;
            case 48:
                // Swaps the top two entries.
                value = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                return 0;
            case 49:
                intStack[stackPointer++] = -1;
                return 0;
            case 50:
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                return 0;
            case 51:
                // Pushes the top reduced modulo 128: [x] becomes [x, x % 128]. A negative x gives
                // a negative remainder, and the divisor 128 stays in scratch.
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                stackPointer = sp + 1;
                intStack[sp] %= intStack[sp + 1];
                return 0;
            case 52:
                stackPointer = sp + 1;
                intStack[sp] = 7;
                intStack[sp] = -intStack[sp];
                return 0;
            case 53:
                // Same rearrangement as opcode 23, after which the top copy is dropped: [w, x, y,
                // z] becomes [y^z, w, x].
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                value = intStack[sp - 2];
                intStack[sp - 1] = value;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = value;
                stackPointer = sp - 1;
                objectStack[sp - 1] = null;
                return 0;
            case 54:
                // [a, b] becomes [a & -b, 1].
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = 1;
                return 0;
            case 55:
                // [a, b, c] becomes [a + (b << c)].
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] + intStack[sp - 2];
                return 0;
            case 56:
                // Pops the top int into integerValue. Opcode 91 copies it without popping.
                integerValue = intStack[--stackPointer];
                return 0;
            case 57:
                intStack[stackPointer++] = 20;
                return 0;
            case 58:
                intStack[stackPointer++] = 40;
                return 0;
            case 59:
                intStack[stackPointer++] = 27;
                return 0;
            case 60:
                intStack[stackPointer++] = 81;
                return 0;
            case 61:
                // Moves the top object into the accumulator and nulls its slot, but leaves
                // stackPointer unchanged, so the stack keeps a null entry there.
                item = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                accumulator = item;
                return 0;
            case 62:
                intStack[sp] = 105;
                intStack[sp] = -intStack[sp];
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                return 0;
            case 63:
                // Swaps the top two entries and inverts the new top: [a, b] becomes [b, ~a].
                value = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp] ^ intStack[sp - 1];
                return 0;
            case 64:
                // Needs five entries. [p, q, a, b, c] becomes [v, p, q, v], where v = a | (b & c).
                intStack[sp - 2] = intStack[sp - 1] & intStack[sp - 2];
                intStack[sp - 3] = intStack[sp - 3] | intStack[sp - 2];
                stackPointer = sp - 1;
                value = intStack[sp - 3];
                intStack[sp - 2] = value;
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = intStack[sp - 5];
                intStack[sp - 5] = value;
                return 0;
            case 65:
                // Negates the top and duplicates the pair: [a, b] becomes [a, -b, a, -b].
                intStack[sp - 1] = -intStack[sp - 1];
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                return 0;
            case 66:
                // Computes a ^ b ^ c from [a, b, c], then drops all three, so the result is left
                // above the new top.
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                intStack[sp - 3] = intStack[sp - 2] ^ intStack[sp - 3];
                stackPointer = sp - 3;
                objectStack[sp - 3] = null;
                return 0;
            case 67:
                // [a, b] becomes [a & b, 1]. Opcode 101 does the same with OR, and opcode 156
                // leaves -1 instead of 1.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = 1;
                return 0;
            case 68:
                intStack[sp] = 59;
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                return 0;
            case 69:
                // [a, b, c] becomes [a | (b & c), 1].
                intStack[sp - 2] = intStack[sp - 1] & intStack[sp - 2];
                intStack[sp - 3] = intStack[sp - 3] | intStack[sp - 2];
                stackPointer = sp - 1;
                intStack[sp - 2] = 1;
                return 0;
            case 70:
                // [a, b] becomes [-(a ^ b)].
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                intStack[sp - 2] = -intStack[sp - 2];
                return 0;
            case 71:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                stackPointer = sp + 1;
                intStack[sp] |= intStack[sp + 1];
                return 0;
            case 72:
                // Doubles the top by shifting left one bit, with the shift count in scratch slot
                // sp.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                return 0;
            case 73:
                // [a, b] becomes [a - b, a - b]. Opcode 78 also pushes 128 after this.
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                return 0;
            case 74:
                intStack[stackPointer++] = 69;
                return 0;
            case 75:
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                value = intStack[sp - 2];
                intStack[sp - 1] = value;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = value;
                return 0;
            case 76:
                // Swaps the top two entries and pushes -1: [a, b] becomes [b, a, -1].
                value = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                stackPointer = sp + 1;
                intStack[sp] = -1;
                return 0;
            case 77:
                // Needs four entries: [a, b, c, d] becomes [a | (b & (c ^ d))].
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                intStack[sp - 3] = intStack[sp - 2] & intStack[sp - 3];
                stackPointer = sp - 3;
                intStack[sp - 4] = intStack[sp - 4] | intStack[sp - 3];
                return 0;
            case 78:
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                stackPointer = sp + 1;
                intStack[sp] = 128;
                return 0;
            case 79:
                // Pushes a null object. The int slot at that position keeps whatever it held
                // before.
                objectStack[stackPointer++] = null;
                return 0;
            case 80:
                intStack[stackPointer++] = 79;
                return 0;
            case 81:
                // Triplicates the top pair: [a, b] becomes [a, b, a, b, a, b].
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                stackPointer = sp + 4;
                intStack[sp + 3] = intStack[sp + 1];
                intStack[sp + 2] = intStack[sp];
                return 0;
            case 82:
                // [a, b] becomes [a & ~b]. For example, [12, 4] gives 8.
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                return 0;
            case 83:
                // [a, b, c] becomes [a & (b ^ c)].
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                return 0;
            case 84:
                // OR version of opcode 53's rearrangement: [w, x, y, z] becomes [y|z, w, x].
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                value = intStack[sp - 2];
                intStack[sp - 1] = value;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = value;
                stackPointer = sp - 1;
                objectStack[sp - 1] = null;
                return 0;
            case 85:
                // [a, b] becomes [a + (b << 1)]. For example, [3, 5] gives 3 + 10 = 13.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                return 0;
            case 86:
                intStack[stackPointer++] = 0;
                return 0;
            case 87:
                intStack[stackPointer++] = 84;
                return 0;
            case 88:
                intStack[stackPointer++] = 38;
                return 0;
            case 89:
                // clear the object stack and restart it with the input
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                // Only object slots are cleared, so stale ints remain in intStack. The input field
                // becomes the sole entry at slot 0.
                stackPointer = 1;
                objectStack[0] = input;
                return 0;
            case 90:
                // Pops an object and sets integerValue to 1 when it is non-null and to 0 for null.
                stackPointer = sp - 1;
                item = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                integerValue = item == null ? 0 : 1;
                return 0;
            case 91:
                integerValue = intStack[sp - 1];
                return 0;
            case 92:
                intStack[stackPointer++] = 21;
                return 0;
            case 93:
                // Drops the top and negates the entry beneath it: [a, b] becomes [-a].
                stackPointer = sp - 1;
                objectStack[sp - 1] = null;
                intStack[sp - 2] = -intStack[sp - 2];
                return 0;
            case 94:
                // [a, b] becomes [a, b, a, ~b].
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 2] = -1;
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp + 1] ^ intStack[sp + 2];
                return 0;
            case 95:
                // XORs the top two and then drops both. The result stays only in the slot just
                // above the new top.
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                stackPointer = sp - 2;
                objectStack[sp - 2] = null;
                return 0;
            case 96:
                // [a, b, c] becomes [a, v, a, v], where v = b << c.
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                return 0;
            case 97:
                // Discards the top and ORs the next two: [a, b, c] becomes [a | b].
                objectStack[sp - 1] = null;
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] | intStack[sp - 2];
                return 0;
            case 98:
                // [a, b] becomes [a + b, a + b]. Opcode 111 also pushes 128 after this.
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                return 0;
            case 99: // array length
                item = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                // The top object must be an int array. Null throws NullPointerException and any
                // other type throws ClassCastException. The length takes the same stack position
                // in intStack.
                intStack[sp - 1] = ((int[]) item).length;
                return 0;
            case 100:
                intStack[stackPointer++] = 5;
                return 0;
            case 101:
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 1] = 1;
                return 0;
            case 102:
                // AND version of opcode 53's rearrangement: [w, x, y, z] becomes [y&z, w, x].
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                value = intStack[sp - 2];
                intStack[sp - 1] = value;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = value;
                stackPointer = sp - 1;
                objectStack[sp - 1] = null;
                return 0;
            case 103:
                stackPointer = sp + 1;
                // Duplicates the top int.
                intStack[sp] = intStack[sp - 1];
                return 0;
            case 104:
                // Pushes 93 and then 0. Opcode 141 does the same with 96 and 0.
                intStack[sp] = 93;
                stackPointer = sp + 2;
                intStack[sp + 1] = 0;
                return 0;
            case 105:
                stackPointer = sp - 1;
                // Integer division truncates toward zero, so -7 / 2 gives -3. Like opcode 14, this
                // drops both entries and leaves the quotient above the new top. A zero divisor
                // throws ArithmeticException.
                intStack[sp - 2] = intStack[sp - 2] / intStack[sp - 1];
                stackPointer = sp - 2;
                objectStack[sp - 2] = null;
                return 0;
            case 106:
                intStack[sp] = 119;
                intStack[sp] = -intStack[sp];
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                return 0;
            case 107:
                // Negates the top, duplicates the pair and pushes -1: [a, b] becomes [a, -b, a,
                // -b, -1].
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                stackPointer = sp + 3;
                intStack[sp + 2] = -1;
                return 0;
            case 108:
                // Rotates the top three and then swaps the new top two: [a, b, c] becomes [c, b,
                // a].
                value = intStack[sp - 1];
                intStack[sp] = value;
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = value;
                objectStack[sp] = null;
                value = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                return 0;
            case 109:
                intStack[stackPointer++] = 1;
                return 0;
            case 110:
                // [a, b] becomes [a | -b].
                intStack[sp - 1] = -intStack[sp - 1];
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                return 0;
            case 111:
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                stackPointer = sp + 1;
                intStack[sp] = 128;
                return 0;
            case 112:
                intStack[stackPointer++] = 4;
                return 0;
            case 113:
                intStack[stackPointer++] = 13;
                return 0;
            case 114:
                intStack[stackPointer++] = 65;
                return 0;
            case 115:
                intStack[stackPointer++] = 66;
                return 0;
            case 116:
                intStack[stackPointer++] = 24;
                return 0;
            case 117:
                intStack[stackPointer++] = 58;
                return 0;
            case 118:
                intStack[stackPointer++] = 63;
                return 0;
            case 119:
                intStack[stackPointer++] = 6;
                return 0;
            case 120:
                intStack[stackPointer++] = 93;
                return 0;
            case 121:
                // [a, b] becomes [a ^ ~b].
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                return 0;
            case 122:
                // [a, b, c] becomes [-(a | (b & c))].
                intStack[sp - 2] = intStack[sp - 1] & intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 2] | intStack[sp - 3];
                intStack[sp - 3] = -intStack[sp - 3];
                return 0;
            case 123:
                // Swaps, then subtracts the old top from the third entry: [a, b, c] becomes [a -
                // c], and b is discarded.
                value = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                objectStack[sp - 1] = null;
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                return 0;
            case 124:
                // Reduces the top modulo 128 in place. Values from -127 to 127 are unchanged.
                intStack[sp] = 128;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 125: // array length, then pop
                item = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                // Same length rule as opcode 99, but the entry is then dropped, so the length is
                // left only above the new top.
                intStack[sp - 1] = ((int[]) item).length;
                stackPointer = sp - 1;
                objectStack[sp - 1] = null;
                return 0;
            case 126:
                intStack[stackPointer++] = 9;
                return 0;
            case 127:
                // Rotates the top three and duplicates the new top pair: [a, b, c] becomes [c, a,
                // b, a, b].
                value = intStack[sp - 1];
                intStack[sp] = value;
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = value;
                objectStack[sp] = null;
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                return 0;
            case 128:
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                return 0;
            case 129:
                intStack[stackPointer++] = 111;
                return 0;
            case 130:
                intStack[stackPointer++] = 83;
                return 0;
            case 131:
                intStack[stackPointer++] = 75;
                return 0;
            case 132:
                // Pushes 2 twice. Opcode 133 pushes 43 twice.
                intStack[sp] = 2;
                stackPointer = sp + 2;
                intStack[sp + 1] = 2;
                return 0;
            case 133:
                intStack[sp] = 43;
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp];
                return 0;
            case 134:
                intStack[sp] = -1;
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                return 0;
            case 135:
                // [a, b, c] becomes [b | c]. The entry a is moved into the slot just above the new
                // top.
                intStack[sp - 2] = intStack[sp - 1] | intStack[sp - 2];
                value = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = value;
                stackPointer = sp - 2;
                objectStack[sp - 2] = null;
                return 0;
            case 136:
                // [a, b] becomes [a, b, a ^ -b].
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                stackPointer = sp + 1;
                intStack[sp] ^= intStack[sp + 1];
                return 0;
            case 137:
                // [a] becomes [a - 1, a - 1]. The 1 is written in scratch slot sp before being
                // overwritten.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 1];
                return 0;
            case 138:
                intStack[sp] = 3;
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                return 0;
            case 139:
                // Rotates the top three and ORs the new top two: [a, b, c] becomes [c, a | b].
                value = intStack[sp - 1];
                intStack[sp] = value;
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = value;
                objectStack[sp] = null;
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                return 0;
            case 140:
                // [a, b] becomes [v, a, b, v], where v = a & b.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] &= intStack[sp + 1];
                stackPointer = sp + 2;
                value = intStack[sp];
                intStack[sp + 1] = value;
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                return 0;
            case 141:
                intStack[sp] = 96;
                stackPointer = sp + 2;
                intStack[sp + 1] = 0;
                return 0;
            case 142:
                // Reduces the top modulo 2 and then drops it, nulling its object slot.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                stackPointer = sp - 1;
                objectStack[sp - 1] = null;
                return 0;
            case 143:
                intStack[stackPointer++] = 35;
                return 0;
            case 144:
                // [x] becomes [x, x, -1].
                intStack[sp] = intStack[sp - 1];
                stackPointer = sp + 2;
                intStack[sp + 1] = -1;
                return 0;
            case 145:
                // [a, b] becomes [a, b, a & b, -1].
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] &= intStack[sp + 1];
                stackPointer = sp + 2;
                intStack[sp + 1] = -1;
                return 0;
            case 146:
                // Swaps and drops: [a, b] becomes [b], and a is discarded.
                value = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                stackPointer = sp - 1;
                objectStack[sp - 1] = null;
                return 0;
            case 147:
                // [a] becomes [-a, -a].
                intStack[sp - 1] = -intStack[sp - 1];
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 1];
                return 0;
            case 148:
                // [a, b] becomes [~b, a].
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                value = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = value;
                return 0;
            case 149:
                // [a, b, c] becomes [a - b, 1], and c is discarded.
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                stackPointer = sp - 1;
                intStack[sp - 2] = 1;
                return 0;
            case 150:
                stackPointer = sp + 1;
                intStack[sp] = 87;
                intStack[sp] = -intStack[sp];
                return 0;
            case 151:
                // [a, b, c, d] becomes [a & b]. The XOR of c and d is left only in a dropped slot.
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                objectStack[sp - 2] = null;
                stackPointer = sp - 3;
                intStack[sp - 4] = intStack[sp - 4] & intStack[sp - 3];
                return 0;
            case 152:
                // Replaces the top with -(x << 1). For example, 5 becomes -10.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            case 153:
                // [a, b, c] becomes [a & -b], and c is discarded.
                objectStack[sp - 1] = null;
                intStack[sp - 2] = -intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                return 0;
            case 154:
                stackPointer = sp - 1;
                // Pops an object into slot 10, so later opcode 5 pushes it in place of the third
                // constructor argument.
                item = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[10] = item;
                return 0;
            case 155:
                intStack[sp] = 113;
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                return 0;
            case 156:
                // [a, b] becomes [a & b, -1].
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = -1;
                return 0;
            case 157:
                // [a, b, c] becomes [a & (b | c)].
                intStack[sp - 2] = intStack[sp - 1] | intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                return 0;
        }
        // Returns any opcode without a case unchanged, so a non-zero result tells the caller the
        // opcode was not run. Opcode 0 has no case and still returns 0, the same as a handled
        // opcode.
        return ins;
    }
}
