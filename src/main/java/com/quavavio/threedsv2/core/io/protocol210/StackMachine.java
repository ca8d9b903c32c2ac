/*
 * Runs a small stack interpreter: each call to execute applies one int opcode to five typed
 * operand arrays that all share a single stack pointer, and the caller drives a program by calling
 * it repeatedly. Int opcodes push constants and do arithmetic, bitwise work and stack shuffles in
 * place. Object opcodes push the held input or constructor arguments, and pop into result. A frame
 * opcode marks a base index, and later opcodes read from that base in order. Flag-setting opcodes
 * turn popped ints into flag so the caller can branch on it.
 */
package com.quavavio.threedsv2.core.io.protocol210;

/**
 * Small stack-based interpreter. Each opcode passed to {@link #execute(int)}
 * manipulates the operand stacks; object slots 8 to 10 hold the constructor arguments.
 */
public class StackMachine {
    public float floatA;
    /**
     * Object pushed by opcode 1 and placed alone on the stack by opcode 49; set by the caller
     * before those opcodes run.
     */
    public Object input;
    public double doubleA;
    /**
     * Output of opcodes 23, 24, 46 and 47; it keeps its value until one of them runs again, so the
     * caller reads it right after the test it wants.
     */
    public int flag;
    public long longA;
    public long longB;
    public double doubleB;
    public float floatB;
    /**
     * Frame width used by opcode 3 to drop slots and by opcode 11 to push it as an int; the caller
     * sets it before those opcodes.
     */
    public int frameSize;
    /**
     * Object taken off the stack by opcode 4 (at base) or opcode 25 (at the top); each of those
     * calls overwrites it.
     */
    public Object result;
    /**
     * All five arrays are indexed by the same sp, so an int push and an object push land at the
     * same index, and pops on one array often null the matching object slot to drop its reference.
     */
    private final int[] intStack = new int[11];
    private final long[] longStack = new long[11];
    private final float[] floatStack = new float[11];
    private final double[] doubleStack = new double[11];
    /**
     * Indices 8 to 10 hold constructor arguments, so object pushes that reach depth 8 or more
     * would overwrite them.
     */
    private final Object[] objectStack = new Object[11];
    /**
     * Next free index: the top value sits at sp - 1, and several opcodes write scratch values at
     * sp or sp + 1 before moving it.
     */
    private int sp;
    /**
     * Starts at -1, so opcode 3 must run before opcode 4 or 23 or they index the arrays at -1 and
     * throw.
     */
    private int base;

    /**
     * Each constructor fills argument slots from index 8 upward, leaving 0 to 7 as working stack,
     * and starts with an empty stack and no frame.
     */
    public StackMachine(Object param0) {
        objectStack[8] = param0;
        sp = 0;
        base = -1;
    }

    public StackMachine(Object param0, Object param1) {
        objectStack[8] = param0;
        objectStack[9] = param1;
        sp = 0;
        base = -1;
    }

    public StackMachine(Object param0, Object param1, Object param2) {
        objectStack[8] = param0;
        objectStack[9] = param1;
        objectStack[10] = param2;
        sp = 0;
        base = -1;
    }

    /**
     * Applies one opcode and returns 0 when it is one of 1 to 80 (10 does nothing), or the opcode
     * itself when it is not, so a nonzero return marks an opcode this machine does not handle;
     * opcode 0 also falls to default and returns 0.
     */
    public int execute(int opcode) {
        int one = 1;
        switch (opcode) {
            case 1:
                // Pushes the caller-set input so later object opcodes can work on it.
                this.objectStack[sp++] = input;
                return 0;
            case 2:
                {
                    Object[] objectStack = this.objectStack;
                    // Slot 8 is the first constructor argument; opcodes 7 and 5 push slots 9 and
                    // 10 the same way.
                    objectStack[sp++] = objectStack[8];
                    return 0;
                }
            case 3:
                // Drops frameSize slots and makes the new top the frame base, e.g. sp 5 with
                // frameSize 3 gives sp 2 and base 2, so opcodes 4 and 23 then read the dropped
                // values from the bottom up.
                base = sp -= frameSize;
                return 0;
            case 4:
                {
                    Object[] objectStack = this.objectStack;
                    // Takes the object at base into result, clears it and moves base up one, so
                    // repeated calls walk the frame in order.
                    int p = base;
                    base = p + 1;
                    Object o = objectStack[p];
                    objectStack[p] = null;
                    result = o;
                    return 0;
                }
            case 5:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[sp++] = objectStack[10];
                    return 0;
                }
            case 6:
                {
                    // Pops one object and nulls its slot so the array does not keep the reference.
                    int p = --sp;
                    this.objectStack[p] = null;
                    return 0;
                }
            case 7:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[sp++] = objectStack[9];
                    return 0;
                }
            case 8:
                this.intStack[sp++] = 2;
                return 0;
            case 9:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    intStack[p] = 2;
                    sp = p;
                    // Reduces the top int modulo 2 in place, using slot sp as scratch for the
                    // divisor; Java's % keeps the dividend's sign, so 7 gives 1 and -7 gives -1.
                    intStack[p - 1] = intStack[p - 1] % intStack[p];
                    return 0;
                }
            case 10:
                // No operation; the break reaches the return 0 after the switch, like every other
                // handled case.
                break;
            case 11:
                // Pushes the current frameSize value, not a constant.
                this.intStack[sp++] = frameSize;
                break;
            case 12:
                this.intStack[sp++] = 85;
                return 0;
            case 13:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    sp = p + 2;
                    // Duplicates the top two ints, e.g. [4, 9] becomes [4, 9, 4, 9].
                    intStack[p + 1] = intStack[p - 1];
                    intStack[p] = intStack[p - 2];
                    return 0;
                }
            case 14:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    intStack[p] = -1;
                    // Flips every bit of the top value b by xoring it with -1, then folds it into
                    // the value below, so [a, b] becomes [a ^ ~b]; 5 and 3 give ~6, which is -7.
                    intStack[p - 1] = intStack[p - 1] ^ intStack[p];
                    int top = sp = p - 1;
                    intStack[p - 2] = intStack[p - 2] ^ intStack[top];
                    return 0;
                }
            case 15:
                {
                    int p = sp;
                    int top = p - 1;
                    int[] intStack = this.intStack;
                    // Replaces the top two ints a, b with a & b, copies it three deep and drops
                    // the top copy, so [d, c, a, b] becomes [a & b, d, c]; [9, 8, 6, 3] gives [2,
                    // 9, 8].
                    intStack[p - 2] = intStack[p - 2] & intStack[top];
                    int rotated = intStack[top] = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 3];
                    intStack[p - 3] = intStack[p - 4];
                    intStack[p - 4] = rotated;
                    int newTop = sp = p - 1;
                    this.objectStack[newTop] = null;
                    return 0;
                }
            case 16:
                {
                    int p = sp;
                    int top = p - 1;
                    int[] intStack = this.intStack;
                    // Replaces a, b with a | b and then duplicates the top two, so [c, a, b]
                    // becomes [c, a | b, c, a | b]; [1, 4, 2] gives [1, 6, 1, 6].
                    intStack[p - 2] = intStack[p - 2] | intStack[top];
                    sp = p + 1;
                    intStack[p] = intStack[p - 2];
                    intStack[top] = intStack[p - 3];
                    return 0;
                }
            case 17:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    int[] intStack = this.intStack;
                    // Pops two ints and pushes their bitwise or.
                    intStack[p - 2] = intStack[p - 2] | intStack[top];
                    return 0;
                }
            case 18:
                this.intStack[sp++] = 1;
                return 0;
            case 19:
                {
                    int p = sp;
                    int top = p - 1;
                    int[] intStack = this.intStack;
                    // Replaces a, b with a << b and copies the result three deep while keeping the
                    // depth, so [d, c, a, b] becomes [a << b, d, c, a << b]; [7, 5, 3, 2] gives
                    // [12, 7, 5, 12].
                    intStack[p - 2] = intStack[p - 2] << intStack[top];
                    sp = p;
                    int rotated = intStack[top] = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 3];
                    intStack[p - 3] = intStack[p - 4];
                    intStack[p - 4] = rotated;
                    return 0;
                }
            case 20:
                {
                    int p = sp;
                    // Discards the top int, nulling its object slot, then xors the next two, so
                    // [x, a, b] becomes [x ^ a]; [6, 3, 9] gives [5].
                    this.objectStack[p - 1] = null;
                    int top = sp = p - 2;
                    int[] intStack = this.intStack;
                    intStack[p - 3] = intStack[p - 3] ^ intStack[top];
                    return 0;
                }
            case 21:
                {
                    int p = sp;
                    int top = p - 1;
                    int[] intStack = this.intStack;
                    // Replaces a, b with a - b, duplicates it and pushes 128, so [10, 3] becomes
                    // [7, 7, 128].
                    intStack[p - 2] = intStack[p - 2] - intStack[top];
                    intStack[top] = intStack[p - 2];
                    sp = p + 1;
                    intStack[p] = 128;
                    return 0;
                }
            case 22:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    int[] intStack = this.intStack;
                    // Pops two ints and pushes the remainder, with the sign of the dividend.
                    intStack[p - 2] = intStack[p - 2] % intStack[top];
                    return 0;
                }
            case 23:
                // Reads from the frame base rather than the top and advances base, so a run of
                // these walks the values that opcode 3 left behind.
                flag = this.intStack[base++];
                return 0;
            case 24:
                {
                    int p = --sp;
                    // Pops one int and sets flag to 1 if it was nonzero, else 0; opcode 46 does
                    // the reverse and opcode 47 stores the raw value.
                    flag = this.intStack[p] == 0 ? 0 : one;
                    return 0;
                }
            case 25:
                {
                    Object[] objectStack = this.objectStack;
                    int p = sp;
                    // Copies the top object into result and nulls its slot without moving sp,
                    // unlike opcode 6, which moves sp.
                    Object o = objectStack[p - 1];
                    objectStack[p - 1] = null;
                    result = o;
                    return 0;
                }
            case 26:
                // Pushes a null object, which still advances the shared sp.
                this.objectStack[sp++] = null;
                return 0;
            case 27:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    Object[] objectStack = this.objectStack;
                    Object o = objectStack[p - 1];
                    objectStack[p - 1] = null;
                    intStack[p - 1] = ((int[]) o).length;
                    objectStack[sp = p - 1] = null;
                    return 0;
                }
            case 28:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Pushes -29 twice.
                    intStack[p] = 29;
                    intStack[p] = -intStack[p];
                    sp = p + 2;
                    intStack[p + 1] = intStack[p];
                    return 0;
                }
            case 29:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Negates the top int, then pushes the pair (-1, negated value, -1) so [4]
                    // becomes [-4, -1, -4, -1].
                    intStack[p - 1] = -intStack[p - 1];
                    intStack[p] = -1;
                    sp = p + 3;
                    intStack[p + 2] = intStack[p];
                    intStack[p + 1] = intStack[p - 1];
                    return 0;
                }
            case 30:
                this.intStack[sp++] = -1;
                return 0;
            case 31:
                {
                    int p = sp;
                    int[] intStack = this.intStack;
                    int saved = intStack[p - 2];
                    // Computes r = c & (a ^ b) from the top three ints and copies r three deep, so
                    // [e, d, c, a, b] becomes [r, e, d, r]; [1, 2, 12, 10, 6] gives a ^ b = 12, r
                    // = 12, then [12, 1, 2, 12].
                    intStack[p - 2] = intStack[p - 1] ^ saved;
                    int idx = p - 2;
                    intStack[p - 3] = intStack[p - 3] & intStack[idx];
                    sp = p - 1;
                    int rotated = intStack[idx] = intStack[p - 3];
                    intStack[p - 3] = intStack[p - 4];
                    intStack[p - 4] = intStack[p - 5];
                    intStack[p - 5] = rotated;
                    return 0;
                }
            case 32:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    int saved = intStack[p - 1];
                    // Swaps the top two ints and pushes -1, so [a, b] becomes [b, a, -1].
                    intStack[p - 1] = intStack[p - 2];
                    intStack[p - 2] = saved;
                    sp = p + 1;
                    intStack[p] = -1;
                    return 0;
                }
            case 33:
                {
                    int p = sp;
                    int[] intStack = this.intStack;
                    int saved = intStack[p - 2];
                    // Pops three ints and pushes c & (a ^ b), so [12, 10, 6] becomes [12].
                    intStack[p - 2] = intStack[p - 1] ^ saved;
                    int top = sp = p - 2;
                    intStack[p - 3] = intStack[p - 3] & intStack[top];
                    return 0;
                }
            case 34:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    int saved = intStack[p - 1];
                    // Swaps and then drops the new top, so the net effect removes the second int:
                    // [a, b] becomes [b].
                    intStack[p - 1] = intStack[p - 2];
                    intStack[p - 2] = saved;
                    int top = sp = p - 1;
                    this.objectStack[top] = null;
                    return 0;
                }
            case 35:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    sp = p + 1;
                    // Duplicates the top int.
                    intStack[p] = intStack[p - 1];
                    return 0;
                }
            case 36:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Negates the top int and pushes -1 above it.
                    intStack[p - 1] = -intStack[p - 1];
                    sp = p + 1;
                    intStack[p] = -1;
                    return 0;
                }
            case 37:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    int[] intStack = this.intStack;
                    int saved = intStack[p - 2];
                    // Xors the top two and swaps the result under the value below, so [c, a, b]
                    // becomes [a ^ b, c].
                    intStack[p - 2] = intStack[top] ^ saved;
                    int rotated = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 3];
                    intStack[p - 3] = rotated;
                    return 0;
                }
            case 38:
                {
                    int p = sp;
                    int top = p - 1;
                    int[] intStack = this.intStack;
                    // Replaces a, b with a - b and pushes 1, keeping the depth: [10, 3] becomes
                    // [7, 1].
                    intStack[p - 2] = intStack[p - 2] - intStack[top];
                    sp = p;
                    intStack[top] = 1;
                    return 0;
                }
            case 39:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    int[] intStack = this.intStack;
                    // Pops two ints and pushes a - b, in that order.
                    intStack[p - 2] = intStack[p - 2] - intStack[top];
                    return 0;
                }
            case 40:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    sp = p + 1;
                    // Pushes -1 by writing 1 and negating it in place.
                    intStack[p] = 1;
                    intStack[p] = -intStack[p];
                    return 0;
                }
            case 41:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Pushes a ^ b while keeping both operands, so [5, 3] becomes [5, 3, 6].
                    intStack[p + 1] = intStack[p - 1];
                    intStack[p] = intStack[p - 2];
                    int top = sp = p + 1;
                    intStack[p] ^= intStack[top];
                    return 0;
                }
            case 42:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    sp = p + 1;
                    // Copies the top int three deep, like the JVM dup_x2, so [c, b, a] becomes [a,
                    // c, b, a].
                    int rotated = intStack[p] = intStack[p - 1];
                    intStack[p - 1] = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 3];
                    intStack[p - 3] = rotated;
                    return 0;
                }
            case 43:
                {
                    int p = sp;
                    int top = p - 1;
                    int[] intStack = this.intStack;
                    // Pops two ints and pushes (a & b) << 1, using the freed top slot for the
                    // shift count; [6, 3] gives 2 << 1 = 4.
                    intStack[p - 2] = intStack[p - 2] & intStack[top];
                    intStack[top] = 1;
                    int newTop = sp = p - 1;
                    intStack[p - 2] = intStack[p - 2] << intStack[newTop];
                    return 0;
                }
            case 44:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    int[] intStack = this.intStack;
                    // Pops two ints and pushes their sum, wrapping on int overflow.
                    intStack[p - 2] = intStack[p - 2] + intStack[top];
                    return 0;
                }
            case 45:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Keeps the top int and pushes its remainder mod 128, so 300 leaves [300, 44]
                    // and -5 leaves [-5, -5].
                    intStack[p] = intStack[p - 1];
                    intStack[p + 1] = 128;
                    int top = sp = p + 1;
                    intStack[p] %= intStack[top];
                    return 0;
                }
            case 46:
                {
                    int p = --sp;
                    // Sets flag to 1 only when the popped int is zero.
                    flag = this.intStack[p] != 0 ? 0 : one;
                    return 0;
                }
            case 47:
                flag = this.intStack[--sp];
                return 0;
            case 48:
                this.intStack[sp++] = 0;
                return 0;
            case 49:
                {
                    // Resets the object stack by nulling slots from the top down to 0 and leaving
                    // input alone at slot 0; base and the int values are not reset.
                    for (int i = sp - 1; i >= 0; i--) {
                        this.objectStack[i] = null;
                    }
                    Object[] objectStack = this.objectStack;
                    sp = 1;
                    objectStack[0] = input;
                    return 0;
                }
            case 50:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Writes 2 at sp and at sp + 1 and keeps 2 % 2, so it pushes 0.
                    intStack[p] = 2;
                    intStack[p + 1] = 2;
                    int top = sp = p + 1;
                    intStack[p] %= intStack[top];
                    return 0;
                }
            case 51:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Pushes 93 and then the pair (top, 93), so [t] becomes [t, 93, t, 93].
                    intStack[p] = 93;
                    sp = p + 3;
                    intStack[p + 2] = intStack[p];
                    intStack[p + 1] = intStack[p - 1];
                    return 0;
                }
            case 52:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Duplicates the top two and flips every bit of the new top, so [5, 0] becomes
                    // [5, 0, 5, -1].
                    intStack[p + 1] = intStack[p - 1];
                    intStack[p] = intStack[p - 2];
                    intStack[p + 2] = -1;
                    int top = sp = p + 2;
                    intStack[p + 1] = intStack[p + 1] ^ intStack[top];
                    return 0;
                }
            case 53:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    int[] intStack = this.intStack;
                    // Pops two ints and pushes their xor.
                    intStack[p - 2] = intStack[p - 2] ^ intStack[top];
                    return 0;
                }
            case 54:
                {
                    int p = sp;
                    // Drops the top int b unused, ands the next two and copies the result three
                    // deep, so [e, d, c, a, b] becomes [c & a, e, d, c & a].
                    this.objectStack[p - 1] = null;
                    int idx = p - 2;
                    int[] intStack = this.intStack;
                    intStack[p - 3] = intStack[p - 3] & intStack[idx];
                    sp = p - 1;
                    int rotated = intStack[idx] = intStack[p - 3];
                    intStack[p - 3] = intStack[p - 4];
                    intStack[p - 4] = intStack[p - 5];
                    intStack[p - 5] = rotated;
                    return 0;
                }
            case 55:
                {
                    int p = sp;
                    this.objectStack[p - 1] = null;
                    int top = sp = p - 2;
                    int[] intStack = this.intStack;
                    int saved = intStack[p - 3];
                    // Drops the top int, ors the next two and negates, so [c, a, b] becomes [-(c |
                    // a)]; [4, 1, 9] gives -5.
                    intStack[p - 3] = intStack[top] | saved;
                    intStack[p - 3] = -intStack[p - 3];
                    return 0;
                }
            case 56:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Pushes a | -b while keeping both operands, so [0, 1] becomes [0, 1, -1].
                    intStack[p + 1] = intStack[p - 1];
                    intStack[p] = intStack[p - 2];
                    intStack[p + 1] = -intStack[p + 1];
                    int top = sp = p + 1;
                    intStack[p] |= intStack[top];
                    return 0;
                }
            case 57:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    intStack[p] = 1;
                    // Shifts the top left by one bit and copies it three deep, so [x, y, t]
                    // becomes [t << 1, x, y, t << 1].
                    intStack[p - 1] = intStack[p - 1] << intStack[p];
                    sp = p + 1;
                    int rotated = intStack[p] = intStack[p - 1];
                    intStack[p - 1] = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 3];
                    intStack[p - 3] = rotated;
                    return 0;
                }
            case 58:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    this.objectStack[top] = null;
                    int[] intStack = this.intStack;
                    // Drops the top int and negates the one under it, so [a, b] becomes [-a].
                    intStack[p - 2] = -intStack[p - 2];
                    return 0;
                }
            case 59:
                // Pushes the constant 45; opcodes 12, 59, 68, 69, 71, 79 and 80 each push their
                // own fixed value the same way.
                this.intStack[sp++] = 45;
                return 0;
            case 60:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Negates the top int and then duplicates it.
                    intStack[p - 1] = -intStack[p - 1];
                    sp = p + 1;
                    intStack[p] = intStack[p - 1];
                    return 0;
                }
            case 61:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    int[] intStack = this.intStack;
                    // Pops two ints and pushes their bitwise and.
                    intStack[p - 2] = intStack[p - 2] & intStack[top];
                    return 0;
                }
            case 62:
                {
                    int p = sp;
                    int top = p - 1;
                    int[] intStack = this.intStack;
                    // Replaces a, b with a ^ b and copies it three deep, keeping the depth, so [d,
                    // c, a, b] becomes [a ^ b, d, c, a ^ b].
                    intStack[p - 2] = intStack[p - 2] ^ intStack[top];
                    sp = p;
                    int rotated = intStack[top] = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 3];
                    intStack[p - 3] = intStack[p - 4];
                    intStack[p - 4] = rotated;
                    return 0;
                }
            case 63:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Swaps the top two, drops the old top, and duplicates the remaining pair, so
                    // [c, a, b] becomes [c, b, c, b]; [1, 2, 3] gives [1, 3, 1, 3].
                    int saved = intStack[p - 1];
                    intStack[p - 1] = intStack[p - 2];
                    intStack[p - 2] = saved;
                    int top = p - 1;
                    this.objectStack[top] = null;
                    sp = p + 1;
                    intStack[p] = intStack[p - 2];
                    intStack[top] = intStack[p - 3];
                    return 0;
                }
            case 64:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Negates the top int and ors it into the one below, so [a, b] becomes [a |
                    // -b].
                    intStack[p - 1] = -intStack[p - 1];
                    int top = sp = p - 1;
                    intStack[p - 2] = intStack[p - 2] | intStack[top];
                    return 0;
                }
            case 65:
                {
                    int p = sp;
                    int top = sp = p - 1;
                    int[] intStack = this.intStack;
                    // Pops two ints and pushes a << b; Java uses only the low five bits of b as
                    // the shift count.
                    intStack[p - 2] = intStack[p - 2] << intStack[top];
                    return 0;
                }
            case 66:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Moves the top int down two places and then negates the new top, so [x, y, t]
                    // becomes [t, x, -y]; [1, 2, 3] gives [3, 1, -2].
                    int rotated = intStack[p] = intStack[p - 1];
                    intStack[p - 1] = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 3];
                    intStack[p - 3] = rotated;
                    sp = p;
                    this.objectStack[p] = null;
                    intStack[p - 1] = -intStack[p - 1];
                    return 0;
                }
            case 67:
                {
                    Object[] objectStack = this.objectStack;
                    int p = sp;
                    sp = p + 1;
                    objectStack[p] = null;
                    int[] intStack = this.intStack;
                    Object o = objectStack[p];
                    objectStack[p] = null;
                    intStack[p] = ((int[]) o).length;
                    return 0;
                }
            case 68:
                this.intStack[sp++] = 98;
                return 0;
            case 69:
                this.intStack[sp++] = 97;
                return 0;
            case 70:
                {
                    int p = sp;
                    int top = p - 1;
                    Object[] objectStack = this.objectStack;
                    Object o = objectStack[top];
                    objectStack[top] = null;
                    // Copies the top object into argument slot 10 and leaves it on the stack, so a
                    // later opcode 5 pushes this object in place of the third constructor
                    // argument.
                    objectStack[10] = o;
                    sp = p;
                    objectStack[top] = o;
                    return 0;
                }
            case 71:
                this.intStack[sp++] = 63;
                return 0;
            case 72:
                {
                    int p = sp;
                    int top = p - 1;
                    int[] intStack = this.intStack;
                    // Replaces a, b with a & b and pushes -1, keeping the depth: [6, 3] becomes
                    // [2, -1].
                    intStack[p - 2] = intStack[p - 2] & intStack[top];
                    sp = p;
                    intStack[top] = -1;
                    return 0;
                }
            case 73:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Moves the top int down two places without changing the depth, so [x, y, t]
                    // becomes [t, x, y], and nulls the object slot just above the top.
                    int rotated = intStack[p] = intStack[p - 1];
                    intStack[p - 1] = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 3];
                    intStack[p - 3] = rotated;
                    sp = p;
                    this.objectStack[p] = null;
                    return 0;
                }
            case 74:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    intStack[p] = 1;
                    sp = p;
                    // Replaces the top int with -(top << 1) using slot sp as the shift count, so 5
                    // becomes -10.
                    intStack[p - 1] = intStack[p - 1] << intStack[p];
                    intStack[p - 1] = -intStack[p - 1];
                    return 0;
                }
            case 75:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Pushes a & -b while keeping both operands, so [6, 4] becomes [6, 4, 4].
                    intStack[p + 1] = intStack[p - 1];
                    intStack[p] = intStack[p - 2];
                    intStack[p + 1] = -intStack[p + 1];
                    int top = sp = p + 1;
                    intStack[p] &= intStack[top];
                    return 0;
                }
            case 76:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    // Pops three ints and pushes c + (a | -b), so [10, 0, 1] becomes [9].
                    intStack[p - 1] = -intStack[p - 1];
                    int saved = intStack[p - 2];
                    intStack[p - 2] = intStack[p - 1] | saved;
                    int top = sp = p - 2;
                    intStack[p - 3] = intStack[p - 3] + intStack[top];
                    return 0;
                }
            case 77:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    intStack[p] = 128;
                    sp = p;
                    // Reduces the top int modulo 128 in place, with the result in -127 to 127
                    // following the dividend's sign.
                    intStack[p - 1] = intStack[p - 1] % intStack[p];
                    return 0;
                }
            case 78:
                {
                    int[] intStack = this.intStack;
                    int p = sp;
                    intStack[p] = 72;
                    intStack[p + 1] = 0;
                    int top = sp = p + 1;
                    intStack[p] /= intStack[top];
                    return 0;
                }
            case 79:
                this.intStack[sp++] = 20;
                return 0;
            case 80:
                this.intStack[sp++] = 59;
                return 0;
            default:
                return opcode;
        }
        return 0;
    }
}
