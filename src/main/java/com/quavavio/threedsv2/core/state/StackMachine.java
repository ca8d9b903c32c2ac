/*
 * Interprets one opcode per call against a small fixed-size machine: an int stack and an object
 * stack that share a single stack pointer, with the upper object slots acting as object registers.
 * A caller sets operand or constant first when an instruction reads them, calls execute with the
 * opcode, then reads flag or pending for results; execute returns 0 when it handled the opcode and
 * the opcode itself otherwise. The constructors load registers from slot 9 upward and start with
 * an empty stack and no read cursor. Opcode 5 must run before opcodes 6 and 35, because those read
 * from the cursor it sets. There are no bounds checks: underflow or overflow of the 24-slot arrays
 * throws ArrayIndexOutOfBoundsException.
 */
package com.quavavio.threedsv2.core.state;

public class StackMachine {
    /**
     * Immediate argument for the instructions that read it: opcode 12 pushes it and opcode 5 uses
     * it as the number of slots to drop.
     */
    public int operand;
    /**
     * Object that opcode 1 pushes and opcode 237 places at the bottom of a reset stack; set it
     * before either runs.
     */
    public Object constant;
    /**
     * Int half of each stack slot; index i here and objectStack[i] form one slot, so an
     * instruction that leaves an int in a slot usually also nulls that slot's object entry to
     * release the reference.
     */
    private final int[] intStack = new int[24];
    private final long[] longStack = new long[24];
    private final float[] floatStack = new float[24];
    private final double[] doubleStack = new double[24];
    // Slots 9..23 of the object stack double as registers.
    private final Object[] objectStack = new Object[24];
    /**
     * Index of the next free slot in both intStack and objectStack. Pushes write at sp and then
     * increment it; pops decrement it first. Keeping sp at 9 or below keeps pushes from
     * overwriting register slots.
     */
    private int sp;
    /**
     * Object taken out of the stack by opcodes 6 and 8, left here for the caller to collect after
     * execute returns.
     */
    public Object pending;
    /**
     * Condition result written by the test opcodes (4, 11, 13, 29, 41, 44) as 0 or 1, and by 35
     * and 208 as a raw int copied from the stack.
     */
    public int flag;
    public long longValue;
    public float floatValue;
    public double doubleValue;
    public long longTemp;
    public float floatTemp;
    public double doubleTemp;
    /**
     * Cursor for positional reads by opcodes 6 and 35; -1 until opcode 5 sets it, so calling
     * either reader first throws ArrayIndexOutOfBoundsException.
     */
    private int readPos;

    /**
     * Puts the single argument in register 9 and leaves registers 10 to 23 null.
     */
    public StackMachine(Object object) {
        objectStack[9] = object;
        sp = 0;
        readPos = -1;
    }

    /**
     * Puts the two arguments in registers 9 and 10 in order.
     */
    public StackMachine(Object object, Object object2) {
        objectStack[9] = object;
        objectStack[10] = object2;
        sp = 0;
        readPos = -1;
    }

    /**
     * Puts the five arguments in registers 9 through 13 in argument order.
     */
    public StackMachine(Object object, Object object2, Object object3, Object object4, Object object5) {
        objectStack[9] = object;
        objectStack[10] = object2;
        objectStack[11] = object3;
        objectStack[12] = object4;
        objectStack[13] = object5;
        sp = 0;
        readPos = -1;
    }

    // Runs one instruction; returns 0 if the opcode is known, otherwise the opcode itself.
    public int execute(int n) {
        switch (n) {
            // No-op: the stack, the registers and the result fields are left untouched.
            case 58: {
                break;
            }
            case 1: {
                objectStack[sp++] = constant;
                break;
            }
            // Pops the top object and stores it in register 14, nulling the vacated slot so the
            // stack no longer holds the reference.
            case 2: {
                Object tmp2 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[14] = tmp2;
                break;
            }
            case 3: {
                objectStack[sp++] = objectStack[10];
                break;
            }
            // Pops the top object and sets flag to 1 when it was null, 0 otherwise; opcode 11 is
            // the inverse test.
            case 4: {
                Object tmp = objectStack[--sp];
                objectStack[sp] = null;
                flag = tmp == null ? 1 : 0;
                break;
            }
            case 59: {
                intStack[sp++] = 31;
                break;
            }
            case 5: {
                // Drops operand slots at once and points readPos at the first dropped one, so
                // later 6 or 35 calls read them from the bottom up. For example, with sp = 5 and
                // operand = 3, sp becomes 2 and reads come from slots 2, 3 and 4 in that order.
                sp -= operand;
                readPos = sp;
                break;
            }
            case 6: {
                // Moves the object at the read cursor into pending and nulls that slot; sp is not
                // changed, because the slot already lies above the top after opcode 5.
                pending = objectStack[readPos];
                objectStack[readPos++] = null;
                break;
            }
            case 7: {
                objectStack[sp++] = null;
                break;
            }
            case 60: {
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 3] = intStack[sp + 1];
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 4] = -1;
                sp += 5;
                break;
            }
            // Pushes the top int twice more as a pair, then -1: a, b becomes a, b, a, b, a, b, -1,
            // so sp rises by 5.
            case 8: {
                // Moves the top object into pending and nulls the slot, but sp is unchanged, so
                // the slot still counts as part of the stack.
                pending = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                break;
            }
            case 61: {
                // Replaces the two top ints with their XOR and drops one slot, e.g. 6, 3 becomes
                // 5.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                --sp;
                break;
            }
            // Pushes register 11; opcode 10 below pushes register 12.
            case 9: {
                objectStack[sp++] = objectStack[11];
                break;
            }
            case 10: {
                objectStack[sp++] = objectStack[12];
                break;
            }
            case 62: {
                // Bitwise AND of the two top ints, popping one: 6, 3 becomes 2.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                --sp;
                break;
            }
            case 11: {
                // Pops the top object; flag becomes 1 when it was non-null.
                Object tmp3 = objectStack[--sp];
                objectStack[sp] = null;
                flag = tmp3 != null ? 1 : 0;
                break;
            }
            case 12: {
                intStack[sp++] = operand;
                break;
            }
            case 63: {
                // Copies the top int over the two below it: x, y, z becomes z, x, y, z, so sp
                // grows by one. Example: 1, 2, 3 gives 3, 1, 2, 3.
                int t = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                ++sp;
                break;
            }
            case 64: {
                // Swaps the two top ints without changing sp.
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                break;
            }
            case 13: {
                // Pops an int and sets flag to 1 when it was zero.
                flag = intStack[--sp] == 0 ? 1 : 0;
                break;
            }
            case 65: {
                intStack[sp++] = -1;
                break;
            }
            case 14: {
                // Pops the top object and discards it, nulling its slot.
                objectStack[--sp] = null;
                break;
            }
            case 66: {
                // Bitwise OR of the two top ints, popping one: 4, 1 becomes 5.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                --sp;
                break;
            }
            case 15: {
                objectStack[sp++] = objectStack[13];
                break;
            }
            case 67: {
                // Treats the top slot as an object to drop and fills it and the next slot with
                // copies of the two ints below it: x, y, obj becomes x, y, x, y, with sp one
                // higher. Example: 5, 7, obj gives 5, 7, 5, 7.
                objectStack[sp - 1] = null;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                ++sp;
                break;
            }
            case 16: {
                // Pops the top object into register 13.
                Object tmp4 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[13] = tmp4;
                break;
            }
            case 68: {
                // With w, a, b on top, writes w ^ a ^ b at w's index, then lowers sp by three and
                // nulls that slot's object, so the combined value sits just past the new top.
                // Example: 1, 2, 4 leaves 7 at the slot where 1 was.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 2] ^ intStack[sp - 3];
                sp -= 3;
                objectStack[sp] = null;
                break;
            }
            case 17: {
                // Pushes register 14, the slot written by opcode 2.
                objectStack[sp++] = objectStack[14];
                break;
            }
            case 69: {
                // Bitwise AND of the two top ints stays in the lower slot while the top slot
                // becomes 1, so sp is unchanged: 6, 3 becomes 2, 1.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = 1;
                break;
            }
            case 18: {
                // Pushes register 9 and then register 10 in two slots.
                objectStack[sp] = objectStack[9];
                objectStack[sp + 1] = objectStack[10];
                sp += 2;
                break;
            }
            case 70: {
                // Shifts the second int left by the top int and pops the count; Java uses only the
                // low five bits of the count, so 1 shifted by 33 gives 2.
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                --sp;
                break;
            }
            case 19: {
                Object tmp5 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[15] = tmp5;
                break;
            }
            case 71: {
                // Duplicates the two top ints as a pair: a, b becomes a, b, a, b.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                sp += 2;
                break;
            }
            case 20: {
                objectStack[sp++] = objectStack[15];
                break;
            }
            case 72: {
                // Doubles the top int with a shift by 1, then copies the result below the two ints
                // under it: x, y, z becomes 2z, x, y, 2z. Example: 1, 2, 3 gives 6, 1, 2, 6.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                int t = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                ++sp;
                break;
            }
            case 21: {
                // Copies the top object into register 16 without popping it; the scratch copy
                // written at sp is nulled again, so the free slot stays empty.
                objectStack[sp] = objectStack[sp - 1];
                Object tmp6 = objectStack[sp];
                objectStack[sp] = null;
                objectStack[16] = tmp6;
                break;
            }
            case 73: {
                // Subtracts the top int from the one below, duplicates the difference and pushes
                // 128: 10, 3 becomes 7, 7, 128.
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp++] = 128;
                break;
            }
            case 22: {
                Object tmp7 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[17] = tmp7;
                break;
            }
            case 74: {
                intStack[sp++] = 59;
                break;
            }
            case 23: {
                // Nulls the free slot at sp and stores that slot's object into register 18, so
                // register 18 ends null and sp is unchanged.
                objectStack[sp] = null;
                Object tmp8 = objectStack[sp];
                objectStack[sp] = null;
                objectStack[18] = tmp8;
                break;
            }
            case 75: {
                // Rotates the top three ints so the top moves to third place, then duplicates the
                // lower two as a pair: x, y, z becomes z, x, y, x, y. Example: 1, 2, 3 gives 3, 1,
                // 2, 1, 2.
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                objectStack[sp] = null;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                sp += 2;
                break;
            }
            case 24: {
                // Pops the top object into register 18; opcode 27 pushes that register back.
                Object tmp9 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[18] = tmp9;
                break;
            }
            case 76: {
                // With v, w, a, b on top, replaces a and b with a ^ b and copies it below v and w,
                // keeping the depth: 1, 2, 3, 5 becomes 6, 1, 2, 6.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                int t = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = t;
                break;
            }
            case 25: {
                Object tmp10 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[19] = tmp10;
                break;
            }
            case 77: {
                // For z, a, b on top, computes -(z | (a & b)) and pops two slots. Example: 4, 6, 3
                // gives 6 & 3 = 2, then 4 | 2 = 6, leaving -6.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] | intStack[sp - 2];
                intStack[sp - 3] = -intStack[sp - 3];
                sp -= 2;
                break;
            }
            case 26: {
                objectStack[sp++] = objectStack[19];
                break;
            }
            case 78: {
                // Pushes a copy of the second int and then the XOR of that copy with the negated
                // top: a, b becomes a, b, a ^ -b. Java picks the target index before the ++sp on
                // the right side runs, so the result lands at the old sp. Example: 5, 1 gives 5 ^
                // -1 = -6. The negated b stays just past the new top.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                intStack[sp] = intStack[sp] ^ intStack[++sp];
                break;
            }
            case 27: {
                objectStack[sp++] = objectStack[18];
                break;
            }
            case 79: {
                // Drops the top slot as an object and ANDs the int beneath that with the negation
                // of the int between them: x, y, obj becomes x & -y. Example: 12, 4 gives 12 & -4
                // = 12.
                objectStack[sp - 1] = null;
                intStack[sp - 2] = -intStack[sp - 2];
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 28: {
                objectStack[sp++] = objectStack[17];
                break;
            }
            case 80: {
                // Adds twice the top int to the one below and pops one: 3, 5 becomes 3 + 10 = 13.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                --sp;
                break;
            }
            case 29: {
                // Pops an int and sets flag to 1 when it was non-zero, the opposite of opcode 13.
                flag = intStack[--sp] == 0 ? 0 : 1;
                break;
            }
            case 81: {
                // Duplicates the top int.
                intStack[sp] = intStack[sp - 1];
                ++sp;
                break;
            }
            case 30: {
                Object tmp11 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[20] = tmp11;
                break;
            }
            case 82: {
                // Takes the top int modulo 128 in place; Java's remainder keeps the sign of the
                // dividend, so -130 gives -2 and 300 gives 44.
                intStack[sp] = 128;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 31: {
                // Pushes register 18 and then register 20 in two slots.
                objectStack[sp] = objectStack[18];
                objectStack[sp + 1] = objectStack[20];
                sp += 2;
                break;
            }
            case 83: {
                // Writes 3 at sp and at sp + 1, moves sp up one and stores 3 >>> 3 = 0 in the new
                // top, so the net effect is pushing 0 with a 3 left just past it.
                intStack[sp] = 3;
                intStack[++sp] = 3;
                intStack[sp - 1] = intStack[sp - 1] >>> intStack[sp];
                break;
            }
            case 32: {
                objectStack[sp++] = objectStack[20];
                break;
            }
            case 84: {
                // Adds 95 to the top int and pushes a copy of the sum: 5 becomes 100, 100.
                intStack[sp] = 95;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                intStack[sp] = intStack[sp - 1];
                ++sp;
                break;
            }
            case 33: {
                // Copies register 17 into register 18 through the free slot at sp, which is nulled
                // again; sp is unchanged.
                objectStack[sp] = objectStack[17];
                Object tmp12 = objectStack[sp];
                objectStack[sp] = null;
                objectStack[18] = tmp12;
                break;
            }
            case 85: {
                intStack[sp++] = 85;
                break;
            }
            case 34: {
                // Pushes register 18 and then register 19 in two slots.
                objectStack[sp] = objectStack[18];
                objectStack[sp + 1] = objectStack[19];
                sp += 2;
                break;
            }
            case 86: {
                // Treats the top slot as an object to drop and refills it with the XOR of the two
                // ints below, keeping them: x, y, obj becomes x, y, x ^ y. Example: 6, 3 gives 6,
                // 3, 5.
                objectStack[sp - 1] = null;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                break;
            }
            case 35: {
                // Copies the int at the read cursor into flag and advances the cursor; like opcode
                // 6 it depends on opcode 5 having set readPos.
                flag = intStack[readPos++];
                break;
            }
            case 87: {
                // Rotates x, y, z to z, x, y, drops the top slot with its object, and ANDs the two
                // remaining ints from the rotation: the result is z, x & y. Example: 1, 6, 3 gives
                // 3, 2.
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp];
                objectStack[sp] = null;
                --sp;
                intStack[sp - 1] = intStack[sp - 1] & intStack[sp];
                break;
            }
            case 36: {
                // Pops the top object into register 21; opcode 37 pushes it back.
                Object tmp13 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[21] = tmp13;
                break;
            }
            case 88: {
                // ORs the two top ints and writes the result into both slots: 4, 1 becomes 5, 5.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                break;
            }
            case 37: {
                objectStack[sp++] = objectStack[21];
                break;
            }
            case 89: {
                // For w, a, b on top, replaces a and b with a ^ b and swaps it below w, popping
                // one: 9, 3, 5 becomes 6, 9.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                int t = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                --sp;
                break;
            }
            case 38: {
                // Moves the top object into register 22, puts register 20 in its place and pushes
                // register 22 above it: o becomes reg20, o.
                Object tmp14 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[22] = tmp14;
                objectStack[sp - 1] = objectStack[20];
                objectStack[sp++] = objectStack[22];
                break;
            }
            case 90: {
                // Drops the top slot as an object, subtracts the int below it from the next one
                // down and sets the new top to 1: x, y, obj becomes x - y, 1. Example: 10, 4 gives
                // 6, 1.
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                intStack[sp - 2] = 1;
                --sp;
                break;
            }
            case 39: {
                objectStack[sp++] = objectStack[16];
                break;
            }
            case 91: {
                // Replaces the top object with the length of that int array in the same slot; a
                // non-int[] value throws ClassCastException and null throws NullPointerException.
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                break;
            }
            case 40: {
                // Moves the top object into register 21 and puts register 20 in its slot; sp is
                // unchanged.
                Object tmp15 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[21] = tmp15;
                objectStack[sp - 1] = objectStack[20];
                break;
            }
            case 92: {
                // Pushes 79, a copy of the old top and 79 again: x becomes x, 79, x, 79.
                intStack[sp] = 79;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 3;
                break;
            }
            case 41: {
                // Pops an int; flag becomes 1 only when it was greater than zero.
                flag = intStack[--sp] <= 0 ? 0 : 1;
                break;
            }
            case 93: {
                // Pushes a ^ b and copies it below a and b: a, b becomes a ^ b, a, b, a ^ b.
                // Example: 6, 3 gives 5, 6, 3, 5.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] = intStack[sp] ^ intStack[sp + 1];
                int t = intStack[sp + 1] = intStack[sp];
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                sp += 2;
                break;
            }
            case 42: {
                // Pushes register 9, the first constructor argument.
                objectStack[sp++] = objectStack[9];
                break;
            }
            case 94: {
                // Drops the top slot as an object and ANDs the two ints below it into one: x, y,
                // obj becomes x & y.
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 43: {
                // Pushes register 10 and then register 21.
                objectStack[sp] = objectStack[10];
                objectStack[sp + 1] = objectStack[21];
                sp += 2;
                break;
            }
            case 95: {
                // ORs the two top ints into the lower slot and sets the top to 1, keeping sp: 4, 1
                // becomes 5, 1.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 1] = 1;
                break;
            }
            case 44: {
                // Pops an int; flag becomes 1 when it was zero or negative, the complement of
                // opcode 41.
                flag = intStack[--sp] > 0 ? 0 : 1;
                break;
            }
            case 96: {
                // For v, w, a, b, shifts a left by b, copies the result below v and w, then drops
                // the upper copy: 1, 2, 3, 2 becomes 12, 1, 2.
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                int t = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = t;
                objectStack[--sp] = null;
                break;
            }
            case 45: {
                Object tmp16 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[22] = tmp16;
                break;
            }
            case 97: {
                // For z, a, b, computes z & (a ^ b) and pops two slots.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 46: {
                objectStack[sp++] = objectStack[22];
                break;
            }
            case 98: {
                // Drops the top slot as an object, then swaps the two ints beneath it.
                objectStack[--sp] = null;
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                break;
            }
            case 47: {
                Object tmp17 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[23] = tmp17;
                break;
            }
            case 99: {
                // Sets the top to ~b with XOR by -1 and ANDs it into the slot below; the target
                // index is taken before --sp runs. Example: 12, 4 gives 12 & ~4 = 8.
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                intStack[sp - 2] = intStack[sp - 2] & intStack[--sp];
                break;
            }
            case 48: {
                objectStack[sp++] = objectStack[23];
                break;
            }
            case 100: {
                // For z, a, b, computes z - (a | b) and leaves it in two slots, one lower than
                // before. Java reads the target index after --sp and the source after that, so
                // both slots get the difference. Example: 10, 1, 2 gives 7, 7.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                intStack[--sp - 1] = intStack[sp - 2];
                break;
            }
            case 49: {
                // Pushes register 13 and then register 9.
                objectStack[sp] = objectStack[13];
                objectStack[sp + 1] = objectStack[9];
                sp += 2;
                break;
            }
            case 101: {
                intStack[sp++] = 128;
                break;
            }
            case 50: {
                // Pushes null and then register 15 in two slots.
                objectStack[sp] = null;
                objectStack[sp + 1] = objectStack[15];
                sp += 2;
                break;
            }
            case 102: {
                objectStack[sp++] = null;
                Object tmp18 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) tmp18).length;
                break;
            }
            case 51: {
                intStack[sp++] = 2;
                break;
            }
            case 103: {
                intStack[sp++] = 25;
                break;
            }
            case 52: {
                // Takes the top int modulo 2 in place; a negative odd value gives -1, e.g. -3
                // gives -1.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 104: {
                // Pushes the XOR of the two top ints without removing them: 6, 3 becomes 6, 3, 5.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] = intStack[sp] ^ intStack[++sp];
                break;
            }
            case 53: {
                // Computes the top int modulo 2 in place, then lowers sp by one and nulls that
                // slot's object, so the remainder ends just past the new top.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                objectStack[--sp] = null;
                break;
            }
            case 105: {
                // Bitwise NOT of the top int through XOR with -1: 5 becomes -6.
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                break;
            }
            case 54: {
                // Replaces the two top ints with their remainder; the target index is fixed before
                // --sp moves the pointer.
                intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];
                break;
            }
            case 106: {
                // Rotates the top three ints so the top goes to third place without growing the
                // stack: x, y, z becomes z, x, y; the copy of z at sp lies past the top.
                int t = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                objectStack[sp] = null;
                break;
            }
            case 55: {
                // Writes 2 at sp and sp + 1, moves sp up one and stores 2 % 2 = 0 in the new top,
                // so the net effect is pushing 0.
                intStack[sp] = 2;
                intStack[++sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 107: {
                // For v, w, a, b, computes v | (w & (a ^ b)) and pops three slots.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                intStack[sp - 4] = intStack[sp - 4] | intStack[sp - 3];
                sp -= 3;
                break;
            }
            case 56: {
                intStack[sp++] = 2;
                intStack[sp++] = 2;
                break;
            }
            case 108: {
                // Pushes a copy of the second int and the negated top: a, b becomes a, b, a, -b.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                sp += 2;
                break;
            }
            case 57: {
                // Replaces the two top ints with their remainder, then drops that result as well,
                // so the stack shrinks by two.
                intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];
                objectStack[--sp] = null;
                break;
            }
            case 109: {
                // Doubles the top int by a shift of 1; 0x40000000 overflows to Integer.MIN_VALUE.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                break;
            }
            case 110: {
                // Negates the top int in place; Integer.MIN_VALUE stays unchanged because of
                // two's-complement overflow.
                intStack[sp - 1] = -intStack[sp - 1];
                break;
            }
            case 111: {
                intStack[sp++] = 5;
                intStack[sp++] = 2;
                break;
            }
            case 112: {
                // Shifts the second int right without sign by the top int and lowers sp by two,
                // nulling the object at the new sp; the shifted value ends just past the top.
                intStack[sp - 2] = intStack[sp - 2] >>> intStack[sp - 1];
                sp -= 2;
                objectStack[sp] = null;
                break;
            }
            case 113: {
                // Pushes 111, a copy of the old top and 111 again: x becomes x, 111, x, 111.
                intStack[sp] = 111;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 3;
                break;
            }
            case 114: {
                // ORs the two top ints, pops one and doubles the result: 4, 1 gives 5 << 1 = 10.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 1] = 1;
                --sp;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                break;
            }
            case 115: {
                // Drops the top slot as an object, refills it and the next slot with copies of the
                // two ints below, then pushes -1: x, y, obj becomes x, y, x, y, -1.
                objectStack[sp - 1] = null;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp + 1] = -1;
                sp += 2;
                break;
            }
            case 116: {
                // Negates the top int in place and pushes the XOR of the second int with it: a, b
                // becomes a, -b, a ^ -b.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] = intStack[sp] ^ intStack[++sp];
                break;
            }
            case 117: {
                // ANDs the two top ints, pops one and doubles the result: 6, 3 gives 2 << 1 = 4.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = 1;
                --sp;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                break;
            }
            case 118: {
                // Adds the two top ints, popping one; overflow wraps as in Java int arithmetic.
                intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
                break;
            }
            case 119: {
                // Pushes 63, a copy of the old top and 63 again.
                intStack[sp] = 63;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 3;
                break;
            }
            case 120: {
                // Drops the top slot as an object and folds the three ints below into w | (x & y),
                // popping three slots.
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 2] & intStack[sp - 3];
                intStack[sp - 4] = intStack[sp - 4] | intStack[sp - 3];
                sp -= 3;
                break;
            }
            case 121: {
                // Duplicates the two top ints as a pair and pushes -1: a, b becomes a, b, a, b,
                // -1.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 2] = -1;
                sp += 3;
                break;
            }
            case 122: {
                // Swaps the two top ints and inverts the new top: a, b becomes b, ~a.
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                break;
            }
            case 123: {
                // For z, a, b, computes z | (a & b) and pops two slots.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] | intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 124: {
                // Rotates x, y, z to z, x, y and negates the new top: the result is z, x, -y.
                int t = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                objectStack[sp] = null;
                intStack[sp - 1] = -intStack[sp - 1];
                break;
            }
            case 125: {
                intStack[sp++] = 21;
                break;
            }
            case 126: {
                // For v, w, a, b, replaces a and b with a & b and copies it below v and w, keeping
                // the depth: the result is t, v, w, t with t = a & b.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                int t = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = t;
                break;
            }
            case 127: {
                // Negates the top int, then duplicates the two top ints: a, b becomes a, -b, a,
                // -b.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                sp += 2;
                break;
            }
            case 128: {
                // Replaces the two top ints with a & -b, popping one.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                --sp;
                break;
            }
            case 129: {
                // Drops the top slot as an object and negates the int beneath it; the target index
                // is chosen before --sp, and the source is read after it, so both name that same
                // slot. Example: 4, obj becomes -4.
                objectStack[sp - 1] = null;
                intStack[sp - 2] = -intStack[--sp - 1];
                break;
            }
            case 130: {
                // Adds the two top ints, duplicates the sum and pushes 128: 3, 4 becomes 7, 7,
                // 128.
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp++] = 128;
                break;
            }
            case 131: {
                intStack[sp++] = 3;
                break;
            }
            case 132: {
                // Integer division of the second int by the top one, then the quotient is dropped
                // too, so sp falls by two; Java truncates toward zero.
                intStack[sp - 2] = intStack[sp - 2] / intStack[--sp];
                objectStack[--sp] = null;
                break;
            }
            case 133: {
                // Repeats the pair x, 61 three times from the old top: x becomes x, 61, x, 61, x,
                // 61.
                intStack[sp] = 61;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp + 4] = intStack[sp + 2];
                intStack[sp + 3] = intStack[sp + 1];
                sp += 5;
                break;
            }
            case 134: {
                // Inverts the top int and copies it below the two ints under it: x, y, z becomes
                // ~z, x, y, ~z.
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                int t = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp++ - 3] = t;
                break;
            }
            case 135: {
                // Drops the top slot as an object and ORs the two ints below it into one.
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 3] | intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 136: {
                // Pushes a copy of the second int and the inverted top: a, b becomes a, b, a, ~b;
                // the -1 written at the old sp + 2 lies past the top.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 2] = -1;
                intStack[sp + 1] = intStack[sp + 1] ^ intStack[sp + 2];
                sp += 2;
                break;
            }
            case 137: {
                // For v, w, a, b, computes a ^ b, then v & w, and lowers sp by three, so the stack
                // ends with v & w and the XOR sits above the top.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                objectStack[sp - 2] = null;
                intStack[sp - 4] = intStack[sp - 4] & intStack[sp - 3];
                sp -= 3;
                break;
            }
            case 138: {
                // Doubles the top int and negates it: 3 becomes -6.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                intStack[sp - 1] = -intStack[sp - 1];
                break;
            }
            case 139: {
                // Replaces the two top ints with a | -b, popping one.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] | intStack[--sp];
                break;
            }
            case 140: {
                // Subtracts the top int from the second, popping one.
                intStack[sp - 2] = intStack[sp - 2] - intStack[--sp];
                break;
            }
            case 141: {
                // Duplicates the top int and pushes 128: x becomes x, x, 128.
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                sp += 2;
                break;
            }
            case 142: {
                // Replaces the top object with its int[] length and then drops that slot, so sp
                // falls by one.
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                objectStack[--sp] = null;
                break;
            }
            case 143: {
                // Pushes -1, a copy of the old top and -1 again: x becomes x, -1, x, -1.
                intStack[sp] = -1;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 3;
                break;
            }
            case 144: {
                // Swaps the two top ints, then pushes -1.
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                intStack[sp++] = -1;
                break;
            }
            case 145: {
                // Swaps the two top ints, drops the new top and negates what is left: a, b becomes
                // -b.
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                --sp;
                objectStack[sp] = null;
                intStack[sp - 1] = -intStack[sp - 1];
                break;
            }
            case 146: {
                intStack[sp++] = 1;
                break;
            }
            case 147: {
                // For v, w, a, b, shifts a left by b and copies the result below v and w, keeping
                // the depth: 1, 2, 3, 2 becomes 12, 1, 2, 12.
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                int t = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = t;
                break;
            }
            case 148: {
                // Drops the top slot as an object and computes w - (x ^ y) from the three ints
                // below, popping three slots.
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 3] ^ intStack[sp - 2];
                intStack[sp - 4] = intStack[sp - 4] - intStack[sp - 3];
                sp -= 3;
                break;
            }
            case 149: {
                // Pushes -1 twice.
                intStack[sp] = 1;
                intStack[sp] = -intStack[sp];
                intStack[sp + 1] = intStack[sp];
                sp += 2;
                break;
            }
            case 150: {
                // Swaps the two top ints and drops the new top: a, b becomes b.
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                objectStack[--sp] = null;
                break;
            }
            case 151: {
                // Decrements the top int and pushes a copy: 5 becomes 4, 4.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                intStack[sp] = intStack[sp - 1];
                ++sp;
                break;
            }
            case 152: {
                intStack[sp++] = 4;
                break;
            }
            case 153: {
                // Divides the top int by 4 in place, truncating toward zero: -7 becomes -1.
                intStack[sp] = 4;
                intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
                break;
            }
            case 154: {
                // Pushes -115.
                intStack[sp] = 115;
                intStack[sp] = -intStack[sp];
                ++sp;
                break;
            }
            case 155: {
                // Pushes the top int modulo 128 above a copy of it: 300 becomes 300, 44.
                intStack[sp] = intStack[sp - 1];
                intStack[++sp] = 128;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 156: {
                intStack[sp++] = 41;
                break;
            }
            case 157: {
                // Negates the top int, duplicates the top pair and pushes -1: a, b becomes a, -b,
                // a, -b, -1.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 2] = -1;
                sp += 3;
                break;
            }
            case 158: {
                // For z, a, b, replaces a and b with -(a | b) and repeats the pair: the result is
                // z, r, z, r with r = -(a | b), one slot deeper.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 2] = -intStack[sp - 2];
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                ++sp;
                break;
            }
            case 159: {
                // For v, w, a, b, replaces a and b with a ^ -b and copies it below v and w,
                // keeping the depth.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                int t = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = t;
                break;
            }
            case 160: {
                // ANDs the second int with the negated top and sets the top to 1, keeping sp: 12,
                // 4 becomes 12, 1.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = 1;
                break;
            }
            case 161: {
                // Pushes 5 and then a copy of it.
                intStack[sp++] = 5;
                intStack[sp] = intStack[sp - 1];
                ++sp;
                break;
            }
            case 162: {
                // Negates the top int and pushes -1.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp++] = -1;
                break;
            }
            case 163: {
                // Pushes a & b and then -1 above the two top ints: 6, 3 becomes 6, 3, 2, -1.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] = intStack[sp] & intStack[sp + 1];
                intStack[sp + 1] = -1;
                sp += 2;
                break;
            }
            case 164: {
                // For v, w, a, b, computes w & (a | b) and swaps it below v, popping two: the
                // result is r, v.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                int t = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = t;
                sp -= 2;
                break;
            }
            case 165: {
                // Subtracts the top int from the second, then lowers sp by two and nulls the
                // object at the new sp, so the difference ends just past the top.
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                sp -= 2;
                objectStack[sp] = null;
                break;
            }
            case 166: {
                // Pushes 29 and then the old top ANDed with 29: 7 becomes 7, 29, 5; the second 29
                // at the old sp + 2 lies past the top.
                intStack[sp] = 29;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp + 1] = intStack[sp + 1] & intStack[sp + 2];
                sp += 2;
                break;
            }
            case 167: {
                // Rotates x, y, z to z, x, y, drops the top slot and ORs the two rotated ints: the
                // result is z, x | y.
                int t = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                objectStack[sp] = null;
                --sp;
                intStack[sp - 1] = intStack[sp - 1] | intStack[sp];
                break;
            }
            case 168: {
                // Pushes -63 twice.
                intStack[sp] = 63;
                intStack[sp] = -intStack[sp];
                intStack[sp + 1] = intStack[sp];
                sp += 2;
                break;
            }
            case 169: {
                // Rotates the top three ints and then swaps the top two, which reverses them: 1,
                // 2, 3 becomes 3, 2, 1.
                int t = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                objectStack[sp] = null;
                t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                break;
            }
            case 170: {
                // For w, a, b, replaces a and b with a | b and swaps it below w, popping one: the
                // result is a | b, w.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                int t = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                --sp;
                break;
            }
            case 171: {
                // Negates the top int and pushes a copy: 5 becomes -5, -5.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp] = intStack[sp - 1];
                ++sp;
                break;
            }
            case 172: {
                // Subtracts the top int from the second and sets the top to 1, keeping sp: 10, 4
                // becomes 6, 1.
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                intStack[sp - 1] = 1;
                break;
            }
            case 173: {
                intStack[sp++] = 13;
                break;
            }
            case 174: {
                // Pushes the negation of the top int, then -1: x becomes x, -x, -1.
                intStack[sp] = intStack[sp - 1];
                intStack[sp] = -intStack[sp];
                intStack[sp + 1] = -1;
                sp += 2;
                break;
            }
            case 175: {
                // For z, a, b, computes z & (a | b) and pops two slots.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 176: {
                // Pushes -1.
                intStack[sp] = 1;
                intStack[sp] = -intStack[sp];
                ++sp;
                break;
            }
            case 177: {
                // Pushes a & b and copies it below a and b: a, b becomes a & b, a, b, a & b.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] = intStack[sp] & intStack[sp + 1];
                int t = intStack[sp + 1] = intStack[sp];
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                sp += 2;
                break;
            }
            case 178: {
                intStack[sp++] = 5;
                break;
            }
            case 179: {
                // Halves the top int with truncation toward zero, then drops the result by
                // lowering sp one slot and nulling that slot's object.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
                objectStack[--sp] = null;
                break;
            }
            case 180: {
                intStack[sp++] = 117;
                break;
            }
            case 181: {
                // For v, w, a, b, replaces a and b with a ^ b, copies it below v and w, then drops
                // the upper copy: the result is a ^ b, v, w.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                int t = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = t;
                objectStack[--sp] = null;
                break;
            }
            case 182: {
                // For five ints u, v, w, a, b, computes r = w & (a | b) and arranges r, u, v, r,
                // so the stack shrinks by one.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                int t = intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = intStack[sp - 5];
                intStack[sp - 5] = t;
                --sp;
                break;
            }
            case 183: {
                // Doubles the top int and pushes a copy: 3 becomes 6, 6.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                intStack[sp] = intStack[sp - 1];
                ++sp;
                break;
            }
            case 184: {
                intStack[sp++] = 4;
                intStack[sp++] = 5;
                break;
            }
            case 185: {
                // Multiplies the two top ints, then lowers sp by two and nulls the object at the
                // new sp, so the product ends just past the top.
                intStack[sp - 2] = intStack[sp - 2] * intStack[sp - 1];
                sp -= 2;
                objectStack[sp] = null;
                break;
            }
            case 186: {
                // Pushes -105 twice.
                intStack[sp] = 105;
                intStack[sp] = -intStack[sp];
                intStack[sp + 1] = intStack[sp];
                sp += 2;
                break;
            }
            case 187: {
                // Negates the top int and inverts it, which gives x - 1 in two's complement: 5
                // goes to -5 and then to ~(-5) = 4.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                break;
            }
            case 188: {
                intStack[sp] = 0;
                intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
                break;
            }
            case 189: {
                intStack[sp++] = 23;
                break;
            }
            case 190: {
                // For z, a, b, computes z + (a << b) and leaves it in two slots, one lower than
                // before. Java reads the target index and left operand before --sp runs. Example:
                // 1, 3, 2 gives 13, 13.
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] + intStack[--sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                break;
            }
            case 191: {
                // Pushes 54 and then 0.
                intStack[sp++] = 54;
                intStack[sp++] = 0;
                break;
            }
            case 192: {
                // Repeats the pair x, 73 three times from the old top: x becomes x, 73, x, 73, x,
                // 73.
                intStack[sp] = 73;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp + 4] = intStack[sp + 2];
                intStack[sp + 3] = intStack[sp + 1];
                sp += 5;
                break;
            }
            case 193: {
                // Inverts the top int, then swaps it below the second: a, b becomes ~b, a.
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                break;
            }
            case 194: {
                // Drops the top slot as an object and subtracts the int below it from the next one
                // down, popping two slots.
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 195: {
                // Moves the top object into register 20, puts register 18 in its slot and pushes
                // register 20 above it: o becomes reg18, o.
                Object tmp27 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[20] = tmp27;
                objectStack[sp - 1] = objectStack[18];
                objectStack[sp++] = objectStack[20];
                break;
            }
            case 196: {
                intStack[sp++] = 45;
                break;
            }
            case 197: {
                // Pushes the OR of the two top ints without removing them: 4, 1 becomes 4, 1, 5.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] = intStack[sp] | intStack[++sp];
                break;
            }
            case 198: {
                // For z, a, b, computes z - (a ^ b) and pops two slots.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 199: {
                // Takes the top int modulo 4 in place, then drops it by lowering sp one slot and
                // nulling that slot's object.
                intStack[sp] = 4;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                objectStack[--sp] = null;
                break;
            }
            case 200: {
                // Pushes -83, a copy of the old top and -83 again: x becomes x, -83, x, -83.
                intStack[sp] = 83;
                intStack[sp] = -intStack[sp];
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 3;
                break;
            }
            case 201: {
                // ORs the second int with the negated top and sets the top to 1, keeping sp.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 1] = 1;
                break;
            }
            case 202: {
                // Subtracts the top int from the second and writes the difference into both slots:
                // 10, 4 becomes 6, 6.
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                break;
            }
            case 203: {
                // Pushes 2 and then 3.
                intStack[sp++] = 2;
                intStack[sp++] = 3;
                break;
            }
            case 204: {
                // Shifts the second int left by the top int, then lowers sp by two and nulls the
                // object at the new sp, so the result ends just past the top.
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                sp -= 2;
                objectStack[sp] = null;
                break;
            }
            case 205: {
                // Pushes -73.
                intStack[sp] = 73;
                intStack[sp] = -intStack[sp];
                ++sp;
                break;
            }
            case 206: {
                // Drops the object in the top slot, swaps the two ints below and sets the top to
                // -1: x, y, obj becomes y, x, -1.
                objectStack[sp - 1] = null;
                int t = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                intStack[sp - 1] = -1;
                break;
            }
            case 207: {
                // Moves the top object into register 22 and puts register 20 in its slot; sp is
                // unchanged.
                Object tmp19 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[22] = tmp19;
                objectStack[sp - 1] = objectStack[20];
                break;
            }
            case 208: {
                // Pops an int into flag unchanged, unlike the test opcodes, which store only 0 or
                // 1.
                flag = intStack[--sp];
                break;
            }
            case 209: {
                // This case and each following one through 236 pushes one fixed int literal and
                // changes nothing else.
                intStack[sp++] = 0;
                break;
            }
            case 210: {
                intStack[sp++] = 70;
                break;
            }
            case 211: {
                intStack[sp++] = 76;
                break;
            }
            case 212: {
                intStack[sp++] = 72;
                break;
            }
            case 213: {
                intStack[sp++] = 28;
                break;
            }
            case 214: {
                intStack[sp++] = 99;
                break;
            }
            case 215: {
                intStack[sp++] = 73;
                break;
            }
            case 216: {
                intStack[sp++] = 43;
                break;
            }
            case 217: {
                intStack[sp++] = 26;
                break;
            }
            case 218: {
                intStack[sp++] = 17;
                break;
            }
            case 219: {
                intStack[sp++] = 40;
                break;
            }
            case 220: {
                intStack[sp++] = 16;
                break;
            }
            case 221: {
                intStack[sp++] = 57;
                break;
            }
            case 222: {
                intStack[sp++] = 2;
                break;
            }
            case 223: {
                intStack[sp++] = 6;
                break;
            }
            case 224: {
                intStack[sp++] = 81;
                break;
            }
            case 225: {
                intStack[sp++] = 87;
                break;
            }
            case 226: {
                intStack[sp++] = 68;
                break;
            }
            case 227: {
                intStack[sp++] = 33;
                break;
            }
            case 228: {
                intStack[sp++] = 44;
                break;
            }
            case 229: {
                intStack[sp++] = 10;
                break;
            }
            case 230: {
                intStack[sp++] = 52;
                break;
            }
            case 231: {
                intStack[sp++] = 20;
                break;
            }
            case 232: {
                intStack[sp++] = 83;
                break;
            }
            case 233: {
                intStack[sp++] = 49;
                break;
            }
            case 234: {
                intStack[sp++] = 42;
                break;
            }
            case 235: {
                intStack[sp++] = 65;
                break;
            }
            case 236: {
                intStack[sp++] = 15;
                break;
            }
            case 237: {
                // Nulls every object slot from the top down to index 0; the int slots keep their
                // values. Example: with sp = 4, slots 3, 2, 1 and 0 are cleared, then constant
                // becomes the only stack entry.
                for (int i = sp - 1; i >= 0; objectStack[i] = null, --i) {
                }
                objectStack[0] = constant;
                sp = 1;
                break;
            }
            case 238: {
                // Pushes register 9 and then null.
                objectStack[sp++] = objectStack[9];
                objectStack[sp++] = null;
                break;
            }
            case 239: {
                intStack[sp++] = 39;
                break;
            }
            case 240: {
                // Pushes the bitwise NOT of the top int above it: x becomes x, ~x; the -1 used for
                // the XOR lies past the top.
                intStack[sp] = intStack[sp - 1];
                intStack[++sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                break;
            }
            case 241: {
                // For x, a, b, swaps a and b and subtracts the new middle from x, popping two: 10,
                // 3, 4 gives 10 - 4 = 6.
                int t = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = t;
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 242: {
                // Java fixes the object index at the old sp before the right side runs, so one
                // slot gets both int 256 and a new 256-byte array, and sp rises by one.
                objectStack[sp] = new byte[intStack[sp++] = 256];
                break;
            }
            case 243: {
                // Moves the top object into register 11 and puts register 10 in its slot.
                Object tmp20 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[11] = tmp20;
                objectStack[sp - 1] = objectStack[10];
                break;
            }
            case 244: {
                // Duplicates the top object: the target index is the old sp, and the source is the
                // old sp - 1.
                objectStack[sp] = objectStack[sp++ - 1];
                break;
            }
            case 245: {
                // Moves the top object into register 12 and puts register 11 in its slot.
                Object tmp21 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[12] = tmp21;
                objectStack[sp - 1] = objectStack[11];
                break;
            }
            case 246: {
                // Replaces the top object with register 12; the null written first is overwritten
                // right away.
                objectStack[sp - 1] = null;
                objectStack[sp - 1] = objectStack[12];
                break;
            }
            case 247: {
                // Replaces the top object with register 9.
                objectStack[sp - 1] = null;
                objectStack[sp - 1] = objectStack[9];
                break;
            }
            case 248: {
                // Pops the top object into register 11.
                Object tmp22 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[11] = tmp22;
                break;
            }
            case 249: {
                intStack[sp++] = 123;
                break;
            }
            case 250: {
                // For z, a, b, computes z + (a | -b) and pops two slots.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] + intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 251: {
                intStack[sp++] = 7;
                break;
            }
            case 252: {
                // For w, a, b, computes a & b, swaps it below w, lowers sp by two and nulls the
                // object at the new sp, so only a & b stays counted.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                int t = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = t;
                sp -= 2;
                objectStack[sp] = null;
                break;
            }
            case 253: {
                // Negates the top int and pushes the AND of the second int with it: a, b becomes
                // a, -b, a & -b.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] = intStack[sp] & intStack[++sp];
                break;
            }
            case 254: {
                intStack[sp++] = 79;
                break;
            }
            case 255: {
                // Replaces the two top ints with ~(a & b), popping one: 6, 3 gives ~2 = -3.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = -1;
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[--sp];
                break;
            }
            case 256: {
                // Pushes the OR of the second int with the negated top: a, b becomes a, b, a | -b.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                intStack[sp] = intStack[sp] | intStack[++sp];
                break;
            }
            case 257: {
                // For z, a, b, computes z - (a ^ -b) and pops two slots.
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                sp -= 2;
                break;
            }
            case 258: {
                // Pushes -73, a copy of the old top and -73 again.
                intStack[sp] = 73;
                intStack[sp] = -intStack[sp];
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 3;
                break;
            }
            case 259: {
                objectStack[sp++] = null;
                Object tmp23 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) tmp23).length;
                objectStack[--sp] = null;
                break;
            }
            case 260: {
                intStack[sp++] = 47;
                break;
            }
            case 261: {
                // Decrements the top int in place; Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                break;
            }
            case 262: {
                intStack[sp++] = 0;
                break;
            }
            case 263: {
                // Integer division of the second int by the top one, popping one; the quotient
                // truncates toward zero.
                intStack[sp - 2] = intStack[sp - 2] / intStack[--sp];
                break;
            }
            case 264: {
                intStack[sp++] = 63;
                break;
            }
            case 265: {
                // Pushes the negation of the top int: x becomes x, -x.
                intStack[sp] = intStack[sp - 1];
                intStack[sp] = -intStack[sp];
                ++sp;
                break;
            }
            case 266: {
                // Pushes -1 and then the old top ANDed with -1, which is the old top unchanged: x
                // becomes x, -1, x.
                intStack[sp] = -1;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp + 1] = intStack[sp + 1] & intStack[sp + 2];
                sp += 2;
                break;
            }
            case 267: {
                // Adds the two top ints, popping one, then pushes 1: 3, 4 becomes 7, 1.
                intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
                intStack[sp++] = 1;
                break;
            }
            case 268: {
                // Pushes the AND of the second int with the negated top, keeping both ints: a, b
                // becomes a, b, a & -b.
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                intStack[sp] = intStack[sp] & intStack[++sp];
                break;
            }
            case 269: {
                // Drops the top slot as an object, negates the int under it and ORs that into the
                // next int down: x, a, obj becomes x | -a.
                objectStack[--sp] = null;
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] | intStack[--sp];
                break;
            }
            case 270: {
                intStack[sp++] = 37;
                break;
            }
            case 271: {
                intStack[sp++] = 29;
                break;
            }
            case 272: {
                // Moves the top object into register 12 and puts register 10 in its slot.
                Object tmp24 = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[12] = tmp24;
                objectStack[sp - 1] = objectStack[10];
                break;
            }
            case 273: {
                // Copies the top object into register 13 through the free slot, which is then
                // refilled by pushing register 12: o becomes o, reg12.
                objectStack[sp] = objectStack[sp - 1];
                Object tmp25 = objectStack[sp];
                objectStack[sp] = null;
                objectStack[13] = tmp25;
                objectStack[sp++] = objectStack[12];
                break;
            }
            case 274: {
                // Pops the top object into register 12.
                Object tmp26 = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[12] = tmp26;
                break;
            }
            case 275: {
                // Pushes null and then register 12 in two slots.
                objectStack[sp] = null;
                objectStack[sp + 1] = objectStack[12];
                sp += 2;
                break;
            }
            case 276: {
                // Pushes -9 by pushing 9 and negating it in place.
                intStack[sp++] = 9;
                intStack[sp - 1] = -intStack[sp - 1];
                break;
            }
            case 277: {
                // For z, a, b, computes z + (a | b) and pops two slots.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] + intStack[sp - 2];
                sp -= 2;
                break;
            }
            default:
                // Unlisted opcodes change nothing and are returned as they came; opcode 0 has no
                // case, so it also returns 0, the same value returned for a handled opcode.
                return n;
        }
        return 0;
    }
}
