/*
 * Runs one instruction per call of a small stack machine in which an int stack and an object stack
 * share a single pointer, so each slot index holds an int or an object depending on which array an
 * opcode touches. The caller drives it by calling execute repeatedly, setting operandCount or
 * pushedObject before the opcodes that read them, and reading flag or register after the opcodes
 * that write them. The constructor seeds object slots 8 and 9, and slots 10 to 12 act as save
 * registers that dedicated opcodes fill and push back. A second cursor, r, is set by opcode 3 and
 * then walks upward over a window of values just below the stack top.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} manipulates the int and
 * object stacks. Returns 0 when the opcode was handled, otherwise the opcode itself.
 */
public class StackOpcodeInterpreter {
    /**
     * All five arrays have 13 slots, so any push that reaches index 13 throws
     * ArrayIndexOutOfBoundsException; stack and ostack are indexed by the same sp, so a push to
     * one leaves whatever the other holds at that index.
     */
    private final int[] stack = new int[13];
    private final long[] lstack = new long[13];
    private final float[] fstack = new float[13];
    private final double[] dstack = new double[13];
    /**
     * Slots 8 to 12 also serve as fixed registers, but they lie inside the stack range, so a
     * program whose stack grows past index 7 overwrites them.
     */
    private final Object[] ostack = new Object[13];
    /**
     * Index of the next free slot, shared by both stacks; the top value is at sp - 1, and popping
     * on an empty stack (sp = 0) indexes -1 and throws.
     */
    private int sp;
    /**
     * Read cursor over the window that opcode 3 creates; it starts at -1, so opcode 4 or 16 run
     * before any opcode 3 index -1 and throw.
     */
    private int r;
    /**
     * Output of the test opcodes 8, 16, 19, 32, 63 and 165; the caller reads it after execute
     * returns.
     */
    public int flag;
    public long longValue;
    public long otherLong;
    public float floatValue, otherFloat;
    public double doubleValue, otherDouble;
    /**
     * Input for opcode 3 (how many entries to drop) and opcode 5 (pushed as an int).
     */
    public int operandCount;
    /**
     * Input for opcode 2, which pushes it, and opcode 66, which resets the stack to hold only this
     * object.
     */
    public Object pushedObject;
    /**
     * Output of opcodes 4 and 40, which move an object out of the stack into this field.
     */
    public Object register;

    /**
     * Puts a into object slot 8 and b into slot 9, where opcodes 1, 156, 160, 162 and 163 later
     * find them.
     */
    public StackOpcodeInterpreter(Object a, Object b) {
        ostack[8] = a;
        ostack[9] = b;
        sp = 0;
        r = -1;
    }

    /**
     * Every case works relative to sp with no bounds checks, so each opcode assumes enough entries
     * below sp; in the traces below, stacks are written bottom to top, as in [a, b, c] with c on
     * top.
     */
    public int execute(int opCode) {
        int tmp;
        Object value;
        switch (opCode) {
            case 1:
                // Pushes the object from slot 9 (the constructor's b); opcode 1 does not copy it
                // out of slot 9.
                ostack[sp++] = ostack[9];
                break;
            case 2:
                ostack[sp++] = pushedObject;
                break;
            case 3:
                // Drops operandCount entries and points r at the first of them; e.g. sp = 5 and
                // operandCount = 2 give sp = r = 3, and the dropped values stay at indices 3 and 4
                // until a later push overwrites them.
                r = sp -= operandCount;
                break;
            case 4:
                // Hands the object at r to register, clears that slot and advances r, so repeated
                // opcode 4 calls read the window in the order the values were pushed.
                register = ostack[r];
                ostack[r++] = null;
                break;
            case 5:
                stack[sp++] = operandCount;
                break;
            case 6:
                stack[sp++] = 2;
                break;
            case 7:
                stack[sp] = 2;
                stack[sp - 1] %= stack[sp];
                ostack[--sp] = null;
                break;
            case 8:
                // Copies the top int into flag without popping it, unlike opcode 63, which pops.
                flag = stack[sp - 1];
                break;
            case 9:
                // Opcode 9 changes nothing and still reports the opcode as handled.
                break;
            case 10:
                stack[sp++] = 31;
                break;
            case 11:
                stack[sp - 1] = -stack[sp - 1];
                break;
            case 12:
                // Duplicates the top two ints: [a, b] becomes [a, b, a, b].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                sp += 2;
                break;
            case 13:
                // With [w, x, y, z], replaces y by y & z, copies the result under w, then pops:
                // [9, 1, 6, 3] gives 6 & 3 = 2 and ends as [2, 9, 1].
                stack[sp - 2] &= stack[sp - 1];
                tmp = stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = tmp;
                ostack[--sp] = null;
                break;
            case 14:
                // Pops two and adds the OR of the top pair to the third: [10, 4, 1] becomes [10 +
                // (4 | 1)] = [15].
                stack[sp - 2] = stack[sp - 1] | stack[sp - 2];
                stack[sp - 3] += stack[sp - 2];
                sp -= 2;
                break;
            case 15:
                // The left-hand index is evaluated before sp++, so this writes the old top into
                // the free slot and duplicates it: [a] becomes [a, a].
                stack[sp] = stack[sp++ - 1];
                break;
            case 16:
                // Reads the int at r into flag and advances r; this walks the same window as
                // opcode 4, but in the int array.
                flag = stack[r++];
                break;
            case 17:
                // Reduces the top int modulo 128 in place, using the free slot as scratch; Java's
                // % keeps the sign, so 300 gives 44 and -5 stays -5.
                stack[sp] = 128;
                stack[sp - 1] %= stack[sp];
                break;
            case 18:
                stack[sp] = 2;
                stack[sp - 1] %= stack[sp];
                break;
            case 19:
                // Pops the top and sets flag to 1 exactly when it was 0.
                flag = stack[--sp] == 0 ? 1 : 0;
                break;
            case 20:
                stack[sp++] = 17;
                break;
            case 21:
                // The array index on the left uses sp before the decrement, so this ANDs the
                // popped top into the entry below it: [12, 10] becomes [8]; cases 24, 29, 30, 36,
                // 61, 90 and 169 use the same shape for OR, XOR, subtract, remainder, add, shift
                // and multiply.
                stack[sp - 2] &= stack[--sp];
                break;
            case 22:
                // Inverts the top with XOR -1, then copies it beneath the two entries below while
                // keeping it on top: [1, 2, 5] becomes [-6, 1, 2, -6].
                stack[sp] = -1;
                stack[sp - 1] ^= stack[sp];
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                sp++;
                break;
            case 23:
                --sp;
                ostack[sp] = null;
                break;
            case 24:
                stack[sp - 2] |= stack[--sp];
                break;
            case 25:
                // Rotates the top three without changing sp: [1, 2, 3] becomes [3, 1, 2]; the copy
                // left at index sp sits above the top and is not part of the stack.
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                ostack[sp] = null;
                break;
            case 26:
                stack[sp - 2] &= stack[sp - 1];
                stack[sp - 1] = 1;
                break;
            case 27:
                // With [a, b, n], shifts b left by n and then duplicates the pair: [5, 3, 2]
                // becomes [5, 12, 5, 12].
                stack[sp - 2] = stack[sp - 2] << stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp - 1] = stack[sp - 3];
                sp++;
                break;
            case 28:
                // Doubles the top with a shift of 1 and copies it beneath the two entries below:
                // [a, b, c] becomes [2c, a, b, 2c].
                stack[sp] = 1;
                stack[sp - 1] = stack[sp - 1] << stack[sp];
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                sp++;
                break;
            case 29:
                stack[sp - 2] ^= stack[--sp];
                break;
            case 30:
                stack[sp - 2] -= stack[--sp];
                break;
            case 31:
                // Pushes the top modulo 128 and keeps the original: [300] becomes [300, 44].
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = 128;
                stack[sp] %= stack[sp + 1];
                sp++;
                break;
            case 32:
                // Pops the top and sets flag to 1 exactly when it was nonzero, the inverse of
                // opcode 19.
                flag = stack[--sp] == 0 ? 0 : 1;
                break;
            case 33:
                stack[sp++] = 1;
                break;
            case 34:
                stack[sp++] = 0;
                break;
            case 35:
                stack[sp++] = 2;
                stack[sp++] = 2;
                break;
            case 36:
                stack[sp - 2] = stack[sp - 2] % stack[--sp];
                break;
            case 37:
                stack[sp++] = 91;
                break;
            case 38:
                // With [a, b], inverts b and XORs it into a, then pops, leaving ~(a ^ b): [5, 3]
                // becomes [-7].
                stack[sp] = -1;
                stack[sp - 1] ^= stack[sp];
                stack[sp - 2] ^= stack[--sp];
                break;
            case 39:
                ostack[sp - 1] = null;
                // The left index is fixed at the old sp - 3 before --sp, so a is ANDed with b, not
                // with the top c; after the second decrement, [12, 10, 99] becomes [8].
                stack[sp - 3] &= stack[--sp - 1];
                --sp;
                break;
            case 40:
                // Moves the top object into register but keeps sp, so the same slot can then take
                // an int without a push.
                register = ostack[sp - 1];
                ostack[sp - 1] = null;
                break;
            case 41:
                ostack[sp++] = null;
                break;
            case 42:
                // Pushes the constant negated, then the former top, then the constant again: [a]
                // becomes [a, -61, a, -61].
                stack[sp] = 61;
                stack[sp] = -stack[sp];
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                sp += 3;
                break;
            case 43:
                // Pushes the XOR of the top two and keeps both: [6, 3] becomes [6, 3, 5].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp] ^= stack[sp + 1];
                ++sp;
                break;
            case 44:
                // Copies the top beneath the two entries below it: [a, b, c] becomes [c, a, b, c].
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                ++sp;
                break;
            case 45:
                // With [a, b, c], ORs c into b and writes a & (b | c) over c, leaving sp
                // unchanged: [12, 1, 6] becomes [12, 7, 4].
                stack[sp - 2] |= stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp - 1] = stack[sp - 3];
                stack[sp - 1] = stack[sp] & stack[sp - 1];
                break;
            case 46:
                // Rotates the top three as opcode 25 does, then ORs and pops: [1, 2, 4] becomes
                // [4, 1, 2] and then [4, 3].
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                ostack[sp] = null;
                stack[sp - 2] |= stack[--sp];
                break;
            case 47:
                stack[sp - 2] += stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp++] = 128;
                break;
            case 48:
                // Replaces the top object with its length as an int at the same index; the object
                // must be an int[], so another type throws ClassCastException and null throws
                // NullPointerException.
                value = ostack[sp - 1];
                ostack[sp - 1] = null;
                stack[sp - 1] = ((int[]) value).length;
                break;
            case 49:
                // Pushes three ints: the constant twice, then -1.
                stack[sp] = 25;
                stack[sp + 1] = stack[sp];
                stack[sp + 2] = -1;
                sp += 3;
                break;
            case 50:
                // ANDs the top pair into the lower slot and writes -1 over the top: [a, b] becomes
                // [a & b, -1].
                stack[sp - 2] &= stack[sp - 1];
                stack[sp - 1] = -1;
                break;
            case 51:
                // XOR form of opcode 13 without the pop: [9, 1, 6, 3] becomes [5, 9, 1, 5].
                stack[sp - 2] ^= stack[sp - 1];
                tmp = stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = tmp;
                break;
            case 52:
                // Same shape as opcode 39 with OR: [a, b, c] becomes [a | b], and c is dropped.
                ostack[sp - 1] = null;
                stack[sp - 3] |= stack[--sp - 1];
                --sp;
                break;
            case 53:
                // Replaces b with b & c, swaps it under a and pops: [7, 6, 3] becomes [2, 7].
                stack[sp - 2] = stack[sp - 1] & stack[sp - 2];
                tmp = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                --sp;
                break;
            case 54:
                // Pushes a OR the negation of b, keeping both inputs: [a, b] becomes [a, b, a |
                // -b].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 1] = -stack[sp + 1];
                stack[sp] |= stack[++sp];
                break;
            case 55:
                // Computes a - (b ^ -c) and pops two: [10, 1, 1] gives -1 ^ 1 = -2, then 10 -
                // (-2), so the result is [12].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                stack[sp - 3] -= stack[sp - 2];
                sp -= 2;
                break;
            case 56:
                // Pushes 1 and negates it, so the net push is -1.
                stack[sp++] = 1;
                stack[sp - 1] = -stack[sp - 1];
                break;
            case 57:
                // Duplicates the top and pushes -1: [a] becomes [a, a, -1].
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = -1;
                sp += 2;
                break;
            case 58:
                // With [a, b, c], stores b ^ c, swaps it with a and drops two, so only [b ^ c]
                // remains; a is left above the top.
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                tmp = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                sp -= 2;
                ostack[sp] = null;
                break;
            case 59:
                // Subtracts the top from the entry below and writes 1 over the top: [a, b] becomes
                // [a - b, 1].
                stack[sp - 2] -= stack[sp - 1];
                stack[sp - 1] = 1;
                break;
            case 60:
                stack[sp++] = 81;
                break;
            case 61:
                stack[sp - 2] = stack[sp - 2] + stack[--sp];
                break;
            case 62:
                stack[sp++] = 128;
                break;
            case 63:
                // Pops the top straight into flag with no comparison.
                flag = stack[--sp];
                break;
            case 64:
                stack[sp++] = 89;
                break;
            case 65:
                stack[sp++] = 30;
                break;
            case 66:
                // Clears every object slot below sp, then leaves a one-entry stack holding
                // pushedObject; the int slots keep their old values, and slots 8 to 12 are cleared
                // only when sp was above them.
                for (int i = sp - 1; i >= 0; i--) {
                    ostack[i] = null;
                }
                sp = 1;
                ostack[0] = pushedObject;
                break;
            case 67:
                // Computes a % b into the lower slot, then drops both, so the remainder is not
                // kept; a zero divisor throws ArithmeticException.
                stack[sp - 2] %= stack[sp - 1];
                sp -= 2;
                ostack[sp] = null;
                break;
            case 68:
                stack[sp++] = 63;
                break;
            case 69:
                // Shifts the top left by one in place, which wraps on overflow: 0x40000000 becomes
                // Integer.MIN_VALUE.
                stack[sp] = 1;
                stack[sp - 1] = stack[sp - 1] << stack[sp];
                break;
            case 70:
                // Pushes 5 and negates it, so the net push is -5.
                stack[sp++] = 5;
                stack[sp - 1] = -stack[sp - 1];
                break;
            case 71:
                // ORs the top pair and doubles the result: [a, b] becomes [(a | b) << 1].
                stack[sp - 2] |= stack[sp - 1];
                stack[sp - 1] = 1;
                stack[sp - 2] = stack[sp - 2] << stack[--sp];
                break;
            case 72:
                // Rotates the top three as opcode 25 does, then negates the new top: [a, b, c]
                // becomes [c, a, -b].
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                ostack[sp] = null;
                stack[sp - 1] = -stack[sp - 1];
                break;
            case 73:
                // XOR form of opcode 13: [w, x, y, z] becomes [y ^ z, w, x].
                stack[sp - 2] ^= stack[sp - 1];
                tmp = stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = tmp;
                ostack[--sp] = null;
                break;
            case 74:
                // ANDs the top pair and shifts the result left by one: [6, 3] becomes [4].
                stack[sp - 2] &= stack[sp - 1];
                stack[sp - 1] = 1;
                stack[sp - 2] = stack[sp - 2] << stack[--sp];
                break;
            case 75:
                // Duplicates the top and pushes 128: [a] becomes [a, a, 128].
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = 128;
                sp += 2;
                break;
            case 76:
                stack[sp++] = 27;
                break;
            case 77:
                // Pushes four ints: [a] becomes [a, a, -1, a, -1].
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = -1;
                stack[sp + 3] = stack[sp + 1];
                stack[sp + 2] = stack[sp];
                sp += 4;
                break;
            case 78:
                stack[sp++] = -1;
                break;
            case 79:
                // With [a, b, c], stores b | c, then ANDs it into a through the pre-decrement
                // index and pops two, leaving [a & (b | c)].
                stack[sp - 2] = stack[sp - 1] | stack[sp - 2];
                stack[sp - 3] &= stack[--sp - 1];
                --sp;
                break;
            case 80:
                // Swaps the top two ints.
                tmp = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = tmp;
                break;
            case 81:
                // Releases the top object, then overwrites the top int with the negation of the
                // int below it: [a, b] becomes [a, -a].
                ostack[sp - 1] = null;
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 1] = -stack[sp - 1];
                break;
            case 82:
                // Inverts the top and swaps it under the next entry: [a, b] becomes [~b, a].
                stack[sp] = -1;
                stack[sp - 1] ^= stack[sp];
                tmp = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = tmp;
                break;
            case 83:
                // Negates the top in place, then pushes a & -b: [a, b] becomes [a, -b, a & -b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp] &= stack[++sp];
                break;
            case 84:
                stack[sp++] = 90;
                break;
            case 85:
                stack[sp++] = 3;
                break;
            case 86:
                stack[sp++] = 98;
                break;
            case 87:
                stack[sp++] = 2;
                break;
            case 88:
                // Pushes five ints that alternate the constant with the former top: [a] becomes
                // [a, 15, a, 15, a, 15].
                stack[sp] = 15;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                stack[sp + 4] = stack[sp + 2];
                stack[sp + 3] = stack[sp + 1];
                sp += 5;
                break;
            case 89:
                // ORs the top pair into the lower slot and writes 1 over the top: [a, b] becomes
                // [a | b, 1].
                stack[sp - 2] |= stack[sp - 1];
                stack[sp - 1] = 1;
                break;
            case 90:
                stack[sp - 2] = stack[sp - 2] << stack[--sp];
                break;
            case 91:
                // Rotates the top three, then XORs and pops: [a, b, c] becomes [c, a ^ b].
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                ostack[sp] = null;
                stack[sp - 2] ^= stack[--sp];
                break;
            case 92:
                // Duplicates the top, as opcode 15 does, then negates the copy: [a] becomes [a,
                // -a].
                stack[sp] = stack[sp++ - 1];
                stack[sp - 1] = -stack[sp - 1];
                break;
            case 93:
                // Swaps the top two, then subtracts the new second entry from the third and pops
                // two: [a, b, c] becomes [a - c].
                tmp = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = tmp;
                ostack[sp - 1] = null;
                stack[sp - 3] -= stack[sp - 2];
                sp -= 2;
                break;
            case 94:
                // Same shape as opcode 42 with a different constant: [a] becomes [a, -7, a, -7].
                stack[sp] = 7;
                stack[sp] = -stack[sp];
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                sp += 3;
                break;
            case 95:
                // Pushes a & b and then -1, keeping both inputs: [a, b] becomes [a, b, a & b, -1].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp] &= stack[sp + 1];
                stack[sp + 1] = -1;
                sp += 2;
                break;
            case 96:
                // With [v, w, x, y, z], computes t = x & (y | z), places t at the bottom of the
                // five and pops once, giving [t, v, w, t].
                stack[sp - 2] = stack[sp - 1] | stack[sp - 2];
                stack[sp - 3] &= stack[sp - 2];
                tmp = stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = stack[sp - 5];
                stack[sp - 5] = tmp;
                sp--;
                break;
            case 97:
                // Releases the top object, negates the middle entry, then pushes one more slot
                // holding copies, so [a, b, c] becomes [a, -b, a, -b].
                ostack[sp - 1] = null;
                stack[sp - 2] = -stack[sp - 2];
                stack[sp] = stack[sp - 2];
                stack[sp - 1] = stack[sp++ - 3];
                break;
            case 98:
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                stack[sp - 3] ^= stack[sp - 2];
                sp -= 3;
                ostack[sp] = null;
                break;
            case 99:
                // With [a, b, n], adds b << n to a and drops one entry, leaving two copies of the
                // sum: [1, 3, 2] becomes [13, 13].
                stack[sp - 2] = stack[sp - 2] << stack[sp - 1];
                stack[sp - 3] += stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                sp--;
                break;
            case 100:
                ostack[sp++] = null;
                value = ostack[sp - 1];
                ostack[sp - 1] = null;
                stack[sp - 1] = ((int[]) value).length;
                sp--;
                ostack[sp] = null;
                break;
            case 101:
                // Cases like this one only push the constant shown; the long run of such cases
                // near the end works the same way.
                stack[sp++] = 49;
                break;
            case 102:
                // With [a, b, c], ORs b & c into a and writes 1 above it: [a, b, c] becomes [a |
                // (b & c), 1].
                stack[sp - 2] = stack[sp - 1] & stack[sp - 2];
                stack[sp - 3] |= stack[sp - 2];
                stack[sp - 2] = 1;
                --sp;
                break;
            case 103:
                stack[sp++] = 53;
                break;
            case 104:
                stack[sp++] = 51;
                break;
            case 105:
                stack[sp++] = 24;
                break;
            case 106:
                stack[sp++] = 87;
                break;
            case 107:
                stack[sp++] = 72;
                break;
            case 108:
                stack[sp++] = 1;
                break;
            case 109:
                // Computes 2 % 2 into the free slot and advances sp by one, so the net effect is a
                // push of 0.
                stack[sp] = 2;
                stack[sp + 1] = 2;
                stack[sp] %= stack[++sp];
                break;
            case 110:
                // Pushes the negated constant twice.
                stack[sp] = 103;
                stack[sp] = -stack[sp];
                stack[sp + 1] = stack[sp];
                sp += 2;
                break;
            case 111:
                // Subtracts the top and then 1 more, popping one: [10, 3] becomes [6].
                stack[sp - 2] -= stack[sp - 1];
                stack[sp - 1] = 1;
                stack[sp - 2] -= stack[--sp];
                break;
            case 112:
                // Duplicates the top pair and pushes their XOR: [a, b] becomes [a, b, a, b, a ^
                // b].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 3] = stack[sp + 1];
                stack[sp + 2] = stack[sp];
                stack[sp + 2] ^= stack[sp + 3];
                sp += 3;
                break;
            case 113:
                // With [a, b, c], ORs b & c into a and pops two, leaving [a | (b & c)].
                stack[sp - 2] = stack[sp - 1] & stack[sp - 2];
                stack[sp - 3] |= stack[--sp - 1];
                --sp;
                break;
            case 114:
                // Releases the top object and XORs the second entry into the third, popping two:
                // [a, b, c] becomes [a ^ b].
                ostack[sp - 1] = null;
                stack[sp - 3] ^= stack[--sp - 1];
                --sp;
                break;
            case 115:
                // Negates the top in place and pushes a | -b: [a, b] becomes [a, -b, a | -b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp] |= stack[++sp];
                break;
            case 116:
                ostack[sp++] = null;
                value = ostack[sp - 1];
                ostack[sp - 1] = null;
                stack[sp - 1] = ((int[]) value).length;
                break;
            case 117:
                stack[sp++] = 99;
                stack[sp - 1] = -stack[sp - 1];
                break;
            case 118:
                // Pushes the negation of the top and then -1: [a] becomes [a, -a, -1].
                stack[sp] = -stack[sp - 1];
                stack[sp + 1] = -1;
                sp += 2;
                break;
            case 119:
                // Duplicates the top pair and pushes -1: [a, b] becomes [a, b, a, b, -1].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 2] = -1;
                sp += 3;
                break;
            case 120:
                // With [a, b, c], ANDs b ^ c into a and pops two, leaving [a & (b ^ c)].
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                stack[sp - 3] &= stack[sp - 2];
                sp -= 2;
                break;
            case 121:
                // Inverts the top in place by XOR with -1, using the free slot as scratch.
                stack[sp] = -1;
                stack[sp - 1] ^= stack[sp];
                break;
            case 122:
                // Subtracts the top from the entry below and copies the difference over the top:
                // [a, b] becomes [a - b, a - b].
                stack[sp - 2] -= stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                break;
            case 123:
                stack[sp++] = 97;
                break;
            case 124:
                // Pushes four ints that repeat the top pair: [a, b] becomes [a, b, a, b, a, b].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 3] = stack[sp + 1];
                stack[sp + 2] = stack[sp];
                sp += 4;
                break;
            case 125:
                // With [w, x, y, z], ANDs x into w and pops three, leaving [w & x]; the XOR
                // written into y is dropped with it.
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                ostack[sp - 2] = null;
                stack[sp - 4] &= stack[sp - 3];
                sp -= 3;
                break;
            case 126:
                // Pushes a copy of the top pair with the copied top negated: [a, b] becomes [a, b,
                // a, -b].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 1] = -stack[sp + 1];
                sp += 2;
                break;
            case 127:
                // Negates the top, ANDs it into the entry below and pops: [a, b] becomes [a & -b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp - 2] &= stack[--sp];
                break;
            case 128:
                // Doubles the top and adds it to the entry below, popping one: [5, 3] becomes
                // [11].
                stack[sp] = 1;
                stack[sp - 1] = stack[sp - 1] << stack[sp];
                stack[sp - 2] += stack[--sp];
                break;
            case 129:
                stack[sp++] = 48;
                break;
            case 130:
                stack[sp] = 0;
                stack[sp - 1] = stack[sp - 1] / stack[sp];
                ostack[--sp] = null;
                break;
            case 131:
                stack[sp++] = 45;
                break;
            case 132:
                stack[sp++] = 68;
                break;
            case 133:
                stack[sp++] = 21;
                break;
            case 134:
                stack[sp++] = 4;
                break;
            case 135:
                // Negates the top in place, then duplicates it: [a] becomes [-a, -a].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp] = stack[sp++ - 1];
                break;
            case 136:
                // Releases the top object, subtracts the second entry from the third, writes 1 and
                // pops one: [a, b, c] becomes [a - b, 1].
                ostack[sp - 1] = null;
                stack[sp - 3] -= stack[sp - 2];
                stack[sp - 2] = 1;
                --sp;
                break;
            case 137:
                // AND form of opcode 51: [w, x, y, z] becomes [y & z, w, x, y & z].
                stack[sp - 2] &= stack[sp - 1];
                tmp = stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = tmp;
                break;
            case 138:
                // Releases the top object and ORs the negated middle entry into the third, popping
                // two: [a, b, c] becomes [a | -b].
                ostack[sp - 1] = null;
                stack[sp - 2] = -stack[sp - 2];
                stack[sp - 3] |= stack[sp - 2];
                sp -= 2;
                break;
            case 139:
                stack[sp++] = 79;
                break;
            case 140:
                // Adds the constant to the top in place, using the free slot as scratch; overflow
                // wraps.
                stack[sp] = 105;
                stack[sp - 1] += stack[sp];
                break;
            // Same shape as opcode 42 with a different constant: [a] becomes [a, -83, a, -83].
            case 141:
                stack[sp] = 83;
                stack[sp] = -stack[sp];
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                sp += 3;
                break;
            case 142:
                // Negates the top in place and pushes a ^ -b: [a, b] becomes [a, -b, a ^ -b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp] ^= stack[++sp];
                break;
            case 143:
                // Releases the top object, swaps the two entries below it and writes -1 over the
                // top: [a, b, c] becomes [b, a, -1].
                ostack[sp - 1] = null;
                tmp = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                stack[sp - 1] = -1;
                break;
            case 144:
                // With [w, x, y, z], computes u = x | (y & z) and rewrites the four slots as [w,
                // u, w, u] without changing sp.
                stack[sp - 2] = stack[sp - 1] & stack[sp - 2];
                stack[sp - 3] |= stack[sp - 2];
                stack[sp - 1] = stack[sp - 3];
                stack[sp - 2] = stack[sp - 4];
                break;
            case 145:
                stack[sp++] = 19;
                break;
            case 146:
                // Negates the top, ANDs it into the entry below and writes 1 over the top: [a, b]
                // becomes [a & -b, 1].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp - 2] &= stack[sp - 1];
                stack[sp - 1] = 1;
                break;
            case 147:
                stack[sp++] = 88;
                break;
            case 148:
                stack[sp++] = 64;
                break;
            case 149:
                stack[sp++] = 41;
                break;
            case 150:
                // Pushes the constant and then the former top ORed with it: [a] becomes [a, 31, a
                // | 31].
                stack[sp] = 31;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                stack[sp + 1] = stack[sp + 1] | stack[sp + 2];
                sp += 2;
                break;
            case 151:
                stack[sp++] = 9;
                break;
            case 152:
                // With [w, x, y, z], computes t = x & (y | z), swaps it below w and pops two,
                // leaving [t, w].
                stack[sp - 2] = stack[sp - 1] | stack[sp - 2];
                stack[sp - 3] = stack[sp - 2] & stack[sp - 3];
                tmp = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = tmp;
                sp -= 2;
                break;
            case 153:
                // With [w, x, y, n], shifts y left by n and copies the result to the bottom of the
                // four: [1, 2, 3, 2] becomes [12, 1, 2, 12].
                stack[sp - 2] = stack[sp - 2] << stack[sp - 1];
                tmp = stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = tmp;
                break;
            case 154:
                // Releases the top object, negates the middle entry and XORs it into the third,
                // popping two: [a, b, c] becomes [a ^ -b].
                ostack[sp - 1] = null;
                stack[sp - 2] = -stack[sp - 2];
                stack[sp - 3] ^= stack[--sp - 1];
                --sp;
                break;
            case 155:
                stack[sp++] = 47;
                break;
            case 156:
                // Saves the top object in slot 10 and puts slot 9's object in its place, so sp is
                // unchanged; the null store is overwritten at once.
                ostack[10] = ostack[sp - 1];
                ostack[sp - 1] = null;
                ostack[sp - 1] = ostack[9];
                break;
            case 157:
                // Pops the top object into slot 11; opcode 158 pushes it back, and opcodes 159 and
                // 161 do the same with slot 12.
                ostack[11] = ostack[sp - 1];
                ostack[sp - 1] = null;
                --sp;
                break;
            case 158:
                ostack[sp++] = ostack[11];
                break;
            case 159:
                ostack[12] = ostack[sp - 1];
                ostack[sp - 1] = null;
                --sp;
                break;
            case 160:
                // Pushes slot 9's object and then slot 12's, so slot 12 ends on top.
                ostack[sp] = ostack[9];
                ostack[sp + 1] = ostack[12];
                sp += 2;
                break;
            case 161:
                ostack[sp++] = ostack[12];
                break;
            case 162:
                // Pushes slot 8's object and then slot 9's, that is the constructor's a and then
                // b.
                ostack[sp] = ostack[8];
                ostack[sp + 1] = ostack[9];
                sp += 2;
                break;
            case 163:
                ostack[sp++] = ostack[8];
                break;
            case 164:
                ostack[sp++] = ostack[10];
                break;
            case 165:
                // Pops the top and sets flag to 1 only when it was strictly positive, so both 0
                // and negative values give 0.
                flag = stack[--sp] <= 0 ? 0 : 1;
                break;
            case 166:
                // Copies the top object into slot 11 without popping it, then pushes slot 10's
                // object: [o] becomes [o, slot 10], with slot 11 holding o.
                ostack[sp] = ostack[sp - 1];
                value = ostack[sp];
                ostack[sp] = null;
                ostack[11] = value;
                ostack[sp++] = ostack[10];
                break;
            case 167:
                stack[sp++] = 65;
                break;
            case 168:
                stack[sp++] = 5;
                break;
            case 169:
                // Multiplies the top pair and pops one; overflow wraps silently as in Java int
                // arithmetic.
                stack[sp - 2] = stack[sp - 2] * stack[--sp];
                break;
            case 170:
                // Adds the constant to the top, then duplicates the sum.
                stack[sp] = 101;
                stack[sp - 1] += stack[sp];
                stack[sp] = stack[sp++ - 1];
                break;
            case 171:
                // Rotates the top three and then swaps the top two: [a, b, c] becomes [c, a, b]
                // and then [c, b, a].
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                ostack[sp] = null;
                tmp = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = tmp;
                break;
            case 172:
                // Inverts the top and ANDs it into the entry below, popping one: [a, b] becomes [a
                // & ~b].
                stack[sp] = -1;
                stack[sp - 1] ^= stack[sp];
                stack[sp - 2] &= stack[--sp];
                break;
            case 173:
                // OR form of opcode 13: [w, x, y, z] becomes [y | z, w, x].
                stack[sp - 2] |= stack[sp - 1];
                tmp = stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = tmp;
                --sp;
                ostack[sp] = null;
                break;
            case 174:
                // Negates the top in place, then pushes a copy of the pair and -1: [a, b] becomes
                // [a, -b, a, -b, -1].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 2] = -1;
                sp += 3;
                break;
            case 175:
                // Negates the top, copies the pair, then negates the copied top back: [a, b]
                // becomes [a, -b, a, b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 1] = -stack[sp + 1];
                sp += 2;
                break;
            case 176:
                // Negates the top, ORs it into the entry below and pops: [a, b] becomes [a | -b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp - 2] |= stack[--sp];
                break;
            case 177:
                // Pushes the constant twice and then -1.
                stack[sp] = 41;
                stack[sp + 1] = stack[sp];
                stack[sp + 2] = -1;
                sp += 3;
                break;
            case 178:
                // XOR form of opcode 96: [v, w, x, y, z] becomes [t, v, w, t] with t = x & (y ^
                // z).
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                stack[sp - 3] &= stack[sp - 2];
                tmp = stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = stack[sp - 5];
                stack[sp - 5] = tmp;
                --sp;
                break;
            case 179:
                // Swaps the top two, then inverts the new top: [a, b] becomes [b, ~a].
                tmp = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = tmp;
                stack[sp] = -1;
                stack[sp - 1] ^= stack[sp];
                break;
            case 180:
                // ORs the top pair and swaps the result under the third entry, popping one: [a, b,
                // c] becomes [b | c, a].
                stack[sp - 2] = stack[sp - 1] | stack[sp - 2];
                tmp = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                --sp;
                break;
            case 181:
                // Pushes the bitwise inverse of the top, keeping the original: [a] becomes [a,
                // ~a].
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = -1;
                stack[sp] ^= stack[++sp];
                break;
            case 182:
                // Decrements the top and pushes 1: [a] becomes [a - 1, 1].
                stack[sp] = 1;
                stack[sp - 1] = stack[sp - 1] - stack[sp];
                stack[sp++] = 1;
                break;
            case 183:
                // Adds the top pair and copies the sum over the top without popping: [a, b]
                // becomes [a + b, a + b].
                stack[sp - 2] = stack[sp - 2] + stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                break;
            case 184:
                // Pushes 1, the former top and 1 again: [a] becomes [a, 1, a, 1].
                stack[sp] = 1;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                sp += 3;
                break;
            case 185:
                // Pushes a | b and then 1, keeping both inputs: [a, b] becomes [a, b, a | b, 1].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp] |= stack[sp + 1];
                stack[sp + 1] = 1;
                sp += 2;
                break;
            case 186:
                // Same shape as opcode 42 with a different constant: [a] becomes [a, -63, a, -63].
                stack[sp] = 63;
                stack[sp] = -stack[sp];
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                sp += 3;
                break;
            case 187:
                // Swaps the two entries below the top, then pops the top: [a, b, c] becomes [b,
                // a].
                tmp = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                ostack[--sp] = null;
                break;
            case 188:
                // Negates the top in place, duplicates it and pushes -1: [a] becomes [-a, -a, -1].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = -1;
                sp += 2;
                break;
            case 189:
                // Pushes 1, subtracts it and copies the result over the top: [a] becomes [a - 1, a
                // - 1].
                stack[sp++] = 1;
                stack[sp - 2] = stack[sp - 2] - stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                break;
            case 190:
                stack[sp++] = 105;
                break;
            case 191:
                // Negates the top in place, then pushes a copy of the pair: [a, b] becomes [a, -b,
                // a, -b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                sp += 2;
                break;
            case 192:
                // Negates the top, ORs it into the entry below and writes 1 over the top: [a, b]
                // becomes [a | -b, 1].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp - 2] |= stack[sp - 1];
                stack[sp - 1] = 1;
                break;
            case 193:
                // With [a, b, c], computes -(a | (b & c)) and pops two.
                stack[sp - 2] = stack[sp - 1] & stack[sp - 2];
                stack[sp - 3] = stack[sp - 2] | stack[sp - 3];
                stack[sp - 3] = -stack[sp - 3];
                sp -= 2;
                break;
            case 194:
                value = ostack[sp - 1];
                ostack[sp - 1] = null;
                stack[sp - 1] = ((int[]) value).length;
                ostack[--sp] = null;
                break;
            case 195:
                stack[sp] = 27;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                stack[sp + 1] = stack[sp + 1] & stack[sp + 2];
                sp += 2;
                break;
            case 196:
                // Releases the top object and overwrites the top int with the XOR of the two
                // entries below, leaving sp unchanged: [a, b, c] becomes [a, b, a ^ b].
                ostack[sp - 1] = null;
                stack[sp] = stack[sp - 2];
                stack[sp - 1] = stack[sp - 3];
                stack[sp - 1] = stack[sp] ^ stack[sp - 1];
                break;
            case 197:
                // Negates the second entry and pops the top: [a, b] becomes [-a].
                stack[sp - 2] = -stack[sp - 2];
                ostack[sp - 1] = null;
                --sp;
                break;
            case 198:
                // Pushes the constant twice.
                stack[sp] = 13;
                stack[sp + 1] = stack[sp];
                sp += 2;
                break;
            case 199:
                // Pushes four ints: [a] becomes [a, -1, a, -1, -1].
                stack[sp] = -1;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                stack[sp + 3] = -1;
                sp += 4;
                break;
            case 200:
                // With [a, b, c, d], ORs b & (c ^ d) into a and pops three.
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                stack[sp - 3] = stack[sp - 2] & stack[sp - 3];
                stack[sp - 4] |= stack[sp - 3];
                sp -= 3;
                break;
            case 201:
                // Pushes a & -b and keeps both inputs unchanged: [a, b] becomes [a, b, a & -b].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 1] = -stack[sp + 1];
                stack[sp] &= stack[++sp];
                break;
            case 202:
                // Negates the top, XORs it into the entry below and pops: [a, b] becomes [a ^ -b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp - 2] ^= stack[--sp];
                break;
            case 203:
                // Pushes the constant, the former top and the constant again: [a] becomes [a, 39,
                // a, 39].
                stack[sp] = 39;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                sp += 3;
                break;
            case 204:
                // Rotates the top three, then duplicates the new top pair: [a, b, c] becomes [c,
                // a, b, a, b].
                tmp = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = tmp;
                ostack[sp] = null;
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                sp += 2;
                break;
            case 205:
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                sp -= 2;
                ostack[sp] = null;
                break;
            case 206:
                stack[sp] = 67;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                sp += 3;
                break;
            case 207:
                // Pushes a copy of the pair with the copied top inverted: [a, b] becomes [a, b, a,
                // ~b].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 2] = -1;
                stack[sp + 1] = stack[sp + 1] ^ stack[sp + 2];
                sp += 2;
                break;
            case 208:
                // ORs the top pair, then duplicates the pair: [a, b, c] becomes [a, b | c, a, b |
                // c].
                stack[sp - 2] |= stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp - 1] = stack[sp - 3];
                sp++;
                break;
            case 209:
                stack[sp] = 21;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                sp += 3;
                break;
            case 210:
                // OR form of opcode 51: [w, x, y, z] becomes [y | z, w, x, y | z].
                stack[sp - 2] |= stack[sp - 1];
                tmp = stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = tmp;
                break;
            case 211:
                // Releases the top object and overwrites from the top down with copies of the two
                // entries below it, then -1: [a, b, c] becomes [a, b, a, b, -1].
                ostack[sp - 1] = null;
                stack[sp] = stack[sp - 2];
                stack[sp - 1] = stack[sp - 3];
                stack[sp + 1] = -1;
                sp += 2;
                break;
            case 212:
                // XORs all three top entries into the lowest and pops two: [a, b, c] becomes [a ^
                // b ^ c].
                stack[sp - 2] = stack[sp - 1] ^ stack[sp - 2];
                stack[sp - 3] ^= stack[sp - 2];
                sp -= 2;
                break;
            case 213:
                stack[sp++] = 92;
                break;
            case 214:
                stack[sp++] = 66;
                break;
            case 215:
                stack[sp++] = 37;
                break;
            case 216:
                stack[sp++] = 95;
                break;
            case 217:
                stack[sp++] = 67;
                break;
            case 218:
                stack[sp++] = 70;
                break;
            case 219:
                stack[sp++] = 8;
                break;
            case 220:
                stack[sp++] = 84;
                break;
            case 221:
                stack[sp++] = 62;
                break;
            case 222:
                stack[sp++] = 32;
                break;
            case 223:
                stack[sp++] = 50;
                break;
            case 224:
                stack[sp++] = 12;
                break;
            case 225:
                stack[sp++] = 26;
                break;
            case 226:
                stack[sp++] = 18;
                break;
            case 227:
                stack[sp++] = 44;
                break;
            default:
                // Opcode 0 also lands here and returns 0, so the caller cannot tell it apart from
                // a handled opcode; negative and unknown values come back unchanged.
                return opCode;
        }
        return 0;
    }
}
