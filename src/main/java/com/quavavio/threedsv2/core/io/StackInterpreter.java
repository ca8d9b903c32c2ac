/*
 * Runs one numbered opcode per call to execute against an int array and an object array that share
 * a single stack pointer, sp, so each slot index holds an int or an object depending on which
 * opcode touched it last. The constructor fills object slots 7 and 8. Opcodes 48 to 61 load and
 * read object slots 9 to 12, so the operand stack must stay below 7 entries or it overwrites them.
 * Callers pass values in through the public operand and input fields and read outcomes from result
 * and pending. Opcode 16 sets readIndex so that opcodes 17 and 30 can then walk the dropped
 * entries upward.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine that runs one opcode per call on an int stack and an object stack.
 * Slots 7 to 12 of the object stack serve as fixed registers.
 */
public class StackInterpreter {

    /**
     * Int half of the operand stack; it shares sp with objectStack, and many opcodes clear the
     * object slot at the index they consume.
     */
    private final int[] intStack = new int[13];
    private final long[] longStack = new long[13];
    private final float[] floatStack = new float[13];
    private final double[] doubleStack = new double[13];
    /**
     * Slots 0 to 6 are operand entries, 7 holds the constructor's input, 8 its side value, and 9
     * to 12 are written only by register opcodes.
     */
    private final Object[] objectStack = new Object[13];

    /**
     * The constructor does not assign this field; opcode 47 pushes it and opcode 46 reseeds slot 0
     * with it.
     */
    public Object input;
    /**
     * Receives the object taken off the stack by opcode 28 or 30.
     */
    public Object pending;
    /**
     * Value pushed by opcode 9 and the count of entries dropped by opcode 16.
     */
    public int operand;
    /**
     * Written by opcodes 2, 7, 17, 19, 41, 57, 59 and 81; the test opcodes store 0 or 1.
     */
    public int result;
    public long longValue;
    public long wideValue;
    public float floatValue;
    public float floatValue2;
    public double doubleValue;
    public double scratchDouble;

    /**
     * Index of the next free slot; a push writes at sp and then increments it, a pop decrements it
     * first, and nothing checks bounds, so going past 12 or below 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int sp;
    /**
     * Stays -1 until opcode 16 runs, so opcode 17 or 30 before that reads index -1 and throws.
     */
    private int readIndex;

    public StackInterpreter(Object input, Object side) {
        this.objectStack[7] = input;
        this.objectStack[8] = side;
        // The stack starts empty, below the register slots the two lines above filled.
        this.sp = 0;
        this.readIndex = -1;
    }

    /**
     * Runs a single opcode. Returns 0 when the opcode is handled, otherwise the opcode itself.
     */
    public int execute(int op) {
        switch (op) {
            case 1:
                // Pushes the side value held in slot 8.
                this.objectStack[this.sp++] = this.objectStack[8];
                break;
            case 2:
                // Pops an object and sets result to 1 when it is non-null, clearing the slot.
                this.sp--;
                this.result = (this.objectStack[this.sp] == null) ? 0 : 1;
                this.objectStack[this.sp] = null;
                break;
            case 3:
                // Opcodes 3, 4 and 5 each push a fixed constant.
                this.intStack[this.sp++] = 1;
                break;
            case 4:
                this.intStack[this.sp++] = 0;
                break;
            case 5:
                this.intStack[this.sp++] = 2;
                break;
            case 6:
                // Java evaluates the target index before --sp, so with [7, 3] slot 0 becomes 7 % 3
                // = 1; the next line then drops sp to 0 and clears that object slot, leaving the
                // remainder below the top. The remainder takes the dividend's sign (-7 % 3 = -1),
                // and a zero divisor throws ArithmeticException.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] % this.intStack[--this.sp];
                this.objectStack[--this.sp] = null;
                break;
            case 7:
                // Copies the top into result without popping it.
                this.result = this.intStack[this.sp - 1];
                break;
            case 8:
                // Accepted as a no-op, so it still returns 0.
                break;
            case 9:
                // Pushes whatever the caller last put in operand.
                this.intStack[this.sp++] = this.operand;
                break;
            case 10:
                // From [x] this yields [x, 59, x, 59] with sp raised by 3; the constant is written
                // first so the copy to sp+2 can read it.
                this.intStack[this.sp] = 59;
                this.intStack[this.sp + 2] = this.intStack[this.sp];
                this.intStack[this.sp + 1] = this.intStack[this.sp - 1];
                this.sp += 3;
                break;
            case 11:
                // Pops the top and ORs it into the new top.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] | this.intStack[--this.sp];
                break;
            case 12:
                // From [a, b, c] this leaves [c<<1, a, b, c<<1] with sp one higher; the shifted
                // value is parked at sp while the lower entries rotate up.
                this.intStack[this.sp] = 1;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] << this.intStack[this.sp];
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp];
                this.sp++;
                break;
            case 13:
                // From [a, b, c] this leaves [a^b] and drops sp by 2, clearing the object slot at
                // the old top.
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp - 3] = this.intStack[this.sp - 3] ^ this.intStack[this.sp - 2];
                this.sp -= 2;
                break;
            case 14:
                // [a, b] becomes [a-b, a-b]; sp does not change.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] - this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                break;
            case 15:
                this.intStack[this.sp++] = 128;
                break;
            case 16:
                // Drops operand entries without clearing them, so their values stay readable; with
                // sp 5 and operand 2, sp and readIndex become 3, and opcode 17 then reads slot 3
                // and then slot 4.
                this.sp -= this.operand;
                this.readIndex = this.sp;
                break;
            case 17:
                // Does not compare readIndex with sp, so it can read past the dropped entries.
                this.result = this.intStack[this.readIndex++];
                break;
            case 18:
                // Same remainder as opcode 6, but the object slot is left alone and the result
                // becomes the top.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] % this.intStack[--this.sp];
                break;
            case 19:
                // Pops an int; result is 1 for any non-zero value.
                this.sp--;
                this.result = (this.intStack[this.sp] == 0) ? 0 : 1;
                break;
            case 20:
                // Replaces the top with top % 2 in place, using slot sp as scratch; -5 gives -1.
                this.intStack[this.sp] = 2;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] % this.intStack[this.sp];
                break;
            case 21:
                this.intStack[this.sp++] = 39;
                break;
            case 22:
                // Negation leaves Integer.MIN_VALUE unchanged because of overflow.
                this.intStack[this.sp - 1] = -this.intStack[this.sp - 1];
                break;
            case 23:
                // Duplicates the top pair: [a, b] becomes [a, b, a, b].
                this.intStack[this.sp + 1] = this.intStack[this.sp - 1];
                this.intStack[this.sp] = this.intStack[this.sp - 2];
                this.sp += 2;
                break;
            case 24:
                // From [w, x, y, z] this leaves [y & -z, w, x, y & -z] with sp unchanged; with y=6
                // and z=4, -4 keeps bit 2 of 6, giving 4.
                this.intStack[this.sp - 1] = -this.intStack[this.sp - 1];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] & this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp - 4];
                this.intStack[this.sp - 4] = this.intStack[this.sp - 1];
                break;
            case 25:
                // Pops by clearing the object slot; the int value stays in the array.
                this.objectStack[--this.sp] = null;
                break;
            case 26:
                // From [a, b, c] this leaves [a+(b|c), a+(b|c)] and sp drops by 1.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] | this.intStack[this.sp - 1];
                this.intStack[this.sp - 3] = this.intStack[this.sp - 3] + this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                --this.sp;
                break;
            case 27:
                // Reduces the top modulo 128 in place, using slot sp as scratch.
                this.intStack[this.sp] = 128;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] % this.intStack[this.sp];
                break;
            case 28:
                // Moves the top object into pending but keeps sp, so the emptied slot still counts
                // as an entry.
                this.pending = this.objectStack[this.sp - 1];
                this.objectStack[this.sp - 1] = null;
                break;
            case 29:
                // Pushes an empty object slot.
                this.objectStack[this.sp++] = null;
                break;
            case 30:
                // Takes the object at readIndex into pending, clears it and advances, mirroring
                // opcode 17 for objects.
                this.pending = this.objectStack[this.readIndex];
                this.objectStack[this.readIndex++] = null;
                break;
            case 31:
                // Same shape as opcode 10 with 49: [x] becomes [x, 49, x, 49].
                this.intStack[this.sp] = 49;
                this.intStack[this.sp + 2] = this.intStack[this.sp];
                this.intStack[this.sp + 1] = this.intStack[this.sp - 1];
                this.sp += 3;
                break;
            case 32:
                // [a, b] becomes [a&b, -1]; sp ends where it started.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] & this.intStack[--this.sp];
                this.intStack[this.sp++] = -1;
                break;
            case 33:
                // Same rotation as opcode 24 using XOR: [w, x, y, z] becomes [y^z, w, x, y^z].
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] ^ this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp - 4];
                this.intStack[this.sp - 4] = this.intStack[this.sp - 1];
                break;
            case 34:
                // From [v, w, x, y, z] this leaves [r, v, w, r] with r = x & (y|z), and sp drops
                // by 1.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] | this.intStack[this.sp - 1];
                this.intStack[this.sp - 3] = this.intStack[this.sp - 3] & this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp - 4];
                this.intStack[this.sp - 4] = this.intStack[this.sp - 5];
                this.intStack[this.sp - 5] = this.intStack[this.sp - 2];
                this.sp--;
                break;
            case 35:
                // From [a, b, c] this gives [a, b, a, b, -1]: c's object slot is cleared and its
                // int slot is overwritten by a.
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 3];
                this.intStack[this.sp + 1] = -1;
                this.sp += 2;
                break;
            case 36:
                // Pops the top and XORs it into the new top.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] ^ this.intStack[--this.sp];
                break;
            case 37:
                // [a, b, c] becomes [a&b]; sp drops by 2.
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp - 3] = this.intStack[this.sp - 3] & this.intStack[this.sp - 2];
                this.sp -= 2;
                break;
            case 38:
                // [a, b, c] becomes [a + (b << c)]; Java uses only the low 5 bits of c as the
                // shift count.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] << this.intStack[this.sp - 1];
                this.intStack[this.sp - 3] = this.intStack[this.sp - 3] + this.intStack[this.sp - 2];
                this.sp -= 2;
                break;
            case 39:
                // Duplicates the top int.
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                ++this.sp;
                break;
            case 40: {
                // The top object must be an int[]: null throws NullPointerException and any other
                // type throws ClassCastException; its length replaces it in the int slot.
                Object array = this.objectStack[this.sp - 1];
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp - 1] = ((int[]) array).length;
                break;
            }
            case 41:
                // Pops the top int into result.
                this.result = this.intStack[--this.sp];
                break;
            case 42:
                // Opcodes 42 to 45 push fixed constants.
                this.intStack[this.sp++] = 9;
                break;
            case 43:
                this.intStack[this.sp++] = 13;
                break;
            case 44:
                this.intStack[this.sp++] = 64;
                break;
            case 45:
                this.intStack[this.sp++] = 94;
                break;
            case 46:
                // Clears every object slot from sp-1 down to 0 but not the int slots, then leaves
                // the single entry input at slot 0 with sp 1.
                this.sp--;
                while (this.sp >= 0) {
                    this.objectStack[this.sp] = null;
                    --this.sp;
                }
                this.sp = 1;
                this.objectStack[0] = this.input;
                break;
            case 47:
                // Pushes the input field, not the constructor's slot 7 value.
                this.objectStack[this.sp++] = this.input;
                break;
            case 48:
                // Opcodes 48, 49 and 51 pop into slots 9, 10 and 11; opcodes 50 and 52 push copies
                // back without clearing the register.
                this.objectStack[9] = this.objectStack[--this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 49:
                this.objectStack[10] = this.objectStack[--this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 50:
                this.objectStack[this.sp++] = this.objectStack[10];
                break;
            case 51:
                this.objectStack[11] = this.objectStack[--this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 52:
                this.objectStack[this.sp++] = this.objectStack[11];
                break;
            case 53:
                // Pushes a fixed constant.
                this.intStack[this.sp++] = 32;
                break;
            case 54:
                // Saves the top in slot 12 and puts slot 7 in its place, with sp unchanged.
                this.objectStack[12] = this.objectStack[this.sp - 1];
                this.objectStack[this.sp - 1] = this.objectStack[7];
                break;
            case 55:
                // Pushes a copy of slot 12.
                this.objectStack[this.sp++] = this.objectStack[12];
                break;
            case 56: {
                // Like opcode 40 but for Object[]; other array types throw ClassCastException.
                Object array = this.objectStack[this.sp - 1];
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp - 1] = ((Object[]) array).length;
                break;
            }
            case 57:
                // Pops two; result is 1 only when the lower entry is greater: [3, 5] gives 0 and
                // [5, 3] gives 1.
                this.sp -= 2;
                this.result = (this.intStack[this.sp] <= this.intStack[this.sp + 1]) ? 0 : 1;
                break;
            case 58:
                // Pushes a copy of slot 9.
                this.objectStack[this.sp++] = this.objectStack[9];
                break;
            case 59:
                // Pops an int; result is 1 only for strictly positive values, so 0 and negatives
                // give 0.
                this.sp--;
                this.result = (this.intStack[this.sp] <= 0) ? 0 : 1;
                break;
            case 60:
                // Duplicates the top object reference.
                this.objectStack[this.sp] = this.objectStack[this.sp - 1];
                ++this.sp;
                break;
            case 61:
                // Saves the top in slot 11 and replaces it with slot 9.
                this.objectStack[11] = this.objectStack[this.sp - 1];
                this.objectStack[this.sp - 1] = this.objectStack[9];
                break;
            case 62:
                // Pushes two copies of a constant.
                this.intStack[this.sp] = 2;
                this.intStack[this.sp + 1] = 2;
                this.sp += 2;
                break;
            case 63:
                // [a] becomes [a+89, a+89].
                this.intStack[this.sp] = 89;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] + this.intStack[this.sp];
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                this.sp++;
                break;
            case 64:
                // Pushes the negated constant twice.
                this.intStack[this.sp] = 75;
                this.intStack[this.sp] = -this.intStack[this.sp];
                this.intStack[this.sp + 1] = this.intStack[this.sp];
                this.sp += 2;
                break;
            case 65:
                // Negating and then XOR with -1 gives ~(-x), which is x-1: 5 becomes 4.
                this.intStack[this.sp - 1] = -this.intStack[this.sp - 1];
                this.intStack[this.sp] = -1;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] ^ this.intStack[this.sp];
                break;
            case 66: {
                // Swaps the top two ints.
                int top = this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = top;
                break;
            }
            case 67:
                // [a, b, c] becomes [a-b, 1]; sp drops by 1.
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp - 3] = this.intStack[this.sp - 3] - this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = 1;
                --this.sp;
                break;
            case 68:
                // [a, b] becomes [a-b, a-b, 128].
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] - this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp++] = 128;
                break;
            case 69:
                // Pushes the negated constant once.
                this.intStack[this.sp] = 65;
                this.intStack[this.sp] = -this.intStack[this.sp];
                this.sp++;
                break;
            case 70:
                // [a, b] becomes [a, b, a, -b].
                this.intStack[this.sp + 1] = this.intStack[this.sp - 1];
                this.intStack[this.sp] = this.intStack[this.sp - 2];
                this.intStack[this.sp + 1] = -this.intStack[this.sp + 1];
                this.sp += 2;
                break;
            case 71:
                // [a, b] becomes [a, b, a, b, -1].
                this.intStack[this.sp + 1] = this.intStack[this.sp - 1];
                this.intStack[this.sp] = this.intStack[this.sp - 2];
                this.intStack[this.sp + 2] = -1;
                this.sp += 3;
                break;
            case 72:
                // Pops the top and ANDs it into the new top.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] & this.intStack[--this.sp];
                break;
            case 73:
                // [a, b, c] becomes [c, a, b, c]; sp rises by 1.
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp];
                this.sp++;
                break;
            case 74:
                // XOR with -1 is bitwise NOT: 5 becomes -6.
                this.intStack[this.sp] = -1;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] ^ this.intStack[this.sp];
                break;
            case 75:
                // Same rotation as opcode 24 using OR: [w, x, y, z] becomes [y|z, w, x, y|z].
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] | this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp - 4];
                this.intStack[this.sp - 4] = this.intStack[this.sp - 1];
                break;
            case 76:
                // Pushes -1.
                this.intStack[this.sp++] = -1;
                break;
            case 77:
                // [a, b, c] becomes [a&b, 1]; sp drops by 1.
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp - 3] = this.intStack[this.sp - 3] & this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = 1;
                --this.sp;
                break;
            case 78:
                // [3, 2] becomes [-12, -12]. In the last line sp++ is evaluated as the target
                // index before the right side, so sp-2 there already sees the raised sp and copies
                // slot 0.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] << this.intStack[--this.sp];
                this.intStack[this.sp - 1] = -this.intStack[this.sp - 1];
                this.intStack[this.sp++] = this.intStack[this.sp - 2];
                break;
            case 79: {
                // Applies NOT to the top and then swaps: [a, b] becomes [~b, a].
                this.intStack[this.sp] = -1;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] ^ this.intStack[this.sp];
                int top = this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = top;
                break;
            }
            case 80:
                // Pops the top and subtracts it from the new top.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] - this.intStack[--this.sp];
                break;
            case 81:
                // Inverse of opcode 19: result is 1 only when the popped int is 0.
                this.sp--;
                this.result = (this.intStack[this.sp] == 0) ? 1 : 0;
                break;
            case 82:
                // Like opcode 10 with the negated constant: [x] becomes [x, -29, x, -29].
                this.intStack[this.sp] = 29;
                this.intStack[this.sp] = -this.intStack[this.sp];
                this.intStack[this.sp + 2] = this.intStack[this.sp];
                this.intStack[this.sp + 1] = this.intStack[this.sp - 1];
                this.sp += 3;
                break;
            case 83:
                // From [a, b, c] this leaves [c, a, -b] with c also left in slot sp; sp does not
                // change.
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp];
                this.objectStack[this.sp] = null;
                this.intStack[this.sp - 1] = -this.intStack[this.sp - 1];
                break;
            case 84:
                // [a, b] becomes [a, b, a^b]; sp rises by 1.
                this.intStack[this.sp + 1] = this.intStack[this.sp - 1];
                this.intStack[this.sp] = this.intStack[this.sp - 2];
                ++this.sp;
                this.intStack[this.sp - 1] = this.intStack[this.sp] ^ this.intStack[this.sp - 1];
                break;
            case 85:
                // From [p, a, b, c] this leaves [p | (a&b)] and drops sp by 3.
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp - 3] = this.intStack[this.sp - 2] & this.intStack[this.sp - 3];
                this.sp -= 3;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] | this.intStack[this.sp];
                break;
            case 86:
                // [a, b] becomes [a, -b, a, b]; the second negation undoes the first for the copy.
                this.intStack[this.sp - 1] = -this.intStack[this.sp - 1];
                this.intStack[this.sp + 1] = this.intStack[this.sp - 1];
                this.intStack[this.sp] = this.intStack[this.sp - 2];
                this.intStack[this.sp + 1] = -this.intStack[this.sp + 1];
                this.sp += 2;
                break;
            case 87:
                // [a, b, c] becomes [c, a, b] with c also left in slot sp, and that object slot is
                // cleared.
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 88:
                // [a, b] becomes [a | -b].
                this.intStack[this.sp - 1] = -this.intStack[this.sp - 1];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] | this.intStack[--this.sp];
                break;
            case 89:
                // Pops the top and adds it to the new top; the sum wraps on overflow.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] + this.intStack[--this.sp];
                break;
            case 90:
                // [a] becomes [a, a % 128]: 300 gives [300, 44].
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                this.intStack[this.sp + 1] = 128;
                ++this.sp;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] % this.intStack[this.sp];
                break;
            case 91: {
                // Same length read as opcode 40, then sp drops past it, so the length sits just
                // above the top.
                Object array = this.objectStack[this.sp - 1];
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp - 1] = ((int[]) array).length;
                this.objectStack[--this.sp] = null;
                break;
            }
            case 92:
                // Pushes a fixed constant.
                this.intStack[this.sp++] = 17;
                break;
            case 93:
                // [a] becomes [-a, -a].
                this.intStack[this.sp - 1] = -this.intStack[this.sp - 1];
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                this.sp++;
                break;
            case 94:
                // [a, b, c] becomes [c, a|b]; sp drops by 1.
                this.intStack[this.sp] = this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = this.intStack[this.sp - 3];
                this.intStack[this.sp - 3] = this.intStack[this.sp];
                this.objectStack[this.sp] = null;
                this.sp--;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] | this.intStack[this.sp];
                break;
            case 95: {
                // Swaps and then copies: [a, b, c] becomes [a, c, a, c] with sp raised by 1.
                int top = this.intStack[this.sp - 1];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 2] = top;
                this.objectStack[this.sp - 1] = null;
                this.intStack[this.sp] = this.intStack[this.sp - 2];
                this.intStack[this.sp - 1] = this.intStack[this.sp - 3];
                this.sp++;
                break;
            }
            case 96:
                // [a, b] becomes [a|b, 1].
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] | this.intStack[--this.sp];
                this.intStack[this.sp++] = 1;
                break;
            case 97:
                // Pops the count and shifts the new top left; only its low 5 bits count.
                this.intStack[this.sp - 2] = this.intStack[this.sp - 2] << this.intStack[--this.sp];
                break;
            case 98:
                // Pushes -1, built by negating 1.
                this.intStack[this.sp] = 1;
                this.intStack[this.sp] = -this.intStack[this.sp];
                this.sp++;
                break;
            case 99:
                // Pushes a fixed constant.
                this.intStack[this.sp++] = 4;
                break;
            case 100:
                // Halves the top, rounding toward zero (-5 gives -2), then drops sp, so the
                // quotient sits just above the top.
                this.intStack[this.sp] = 2;
                this.intStack[this.sp - 1] = this.intStack[this.sp - 1] / this.intStack[this.sp];
                this.objectStack[--this.sp] = null;
                break;
            case 101:
                // Pushes a fixed constant; the char labels below are opcodes 102, 103 and 104,
                // which also push constants.
                this.intStack[this.sp++] = 93;
                break;
            case 'f':
                this.intStack[this.sp++] = 67;
                break;
            case 'g':
                this.intStack[this.sp++] = 55;
                break;
            case 'h':
                this.intStack[this.sp++] = 16;
                break;
            default:
                // Unhandled opcodes come back unchanged, and the stack and fields are left
                // untouched.
                return op;
        }
        // A return of 0 means the opcode was handled, so opcode 0 is indistinguishable from a
        // handled one.
        return 0;

    }
}
