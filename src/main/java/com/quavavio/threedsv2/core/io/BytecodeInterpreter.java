/*
 * Runs a fixed opcode set over two parallel ten-slot arrays, an int stack and an object stack,
 * that share one top index, so any push or pop moves both. Callers set `operand` before the
 * opcodes that read it, call execute once per opcode, and read results from `register` and
 * `savedObject`. Opcode 4 opens a frame by lowering the top and placing the read pointer there,
 * after which opcodes 5 and 7 read forward from that slot. Object slots 8 and 9 hold the
 * constructor arguments and are pushed by opcodes 2 and 53. Many opcodes use slots at or above the
 * top as scratch, so values there are stale and must not be relied on.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the int and object
 * stacks; opcodes without a handler are returned unchanged.
 */
public class BytecodeInterpreter {
    /**
     * Pushed by opcodes 1 and 52; neither constructor assigns it, so it holds whatever a caller
     * last stored in this public field, null by default.
     */
    public Object input;
    /**
     * Filled by opcodes 7 and 14, each of which moves an object out of the object stack and nulls
     * the slot it came from.
     */
    public Object savedObject;

    /**
     * Result slot for opcodes 5, 34, 47, 49 and 55; 34 and 47 store only 0 or 1, the others copy
     * an int stack value.
     */
    public int register;
    /**
     * Read by opcode 4 as the number of slots to drop when opening a frame and by opcode 15 as the
     * value to push.
     */
    public int operand;

    public long scratchLong;
    public double scratchDouble;
    public float scratchFloat;

    public double otherDouble;
    public long otherLong;
    public float otherFloat;

    private final double[] doubleStack = new double[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    /**
     * Capacity is ten for both live stacks, so any opcode that writes at an index of 10 or more
     * throws ArrayIndexOutOfBoundsException; opcodes 17 and 79 need up to four free slots above
     * the top.
     */
    private final int[] intStack = new int[10];
    /**
     * Object pushes that reach index 8 or 9 overwrite the constructor arguments stored there.
     */
    private final Object[] objectStack = new Object[10];

    /**
     * Stays -1 until opcode 4 runs, so opcodes 5 or 7 issued before it index slot -1 and throw.
     */
    private int readPointer;
    /**
     * Shared by both stacks: an object push also claims the int slot at the same index without
     * writing it, and an object pop such as opcode 20 drops the int value too.
     */
    private int stackTop;

    /**
     * The argument goes into object slot 8 and not into the `input` field; opcode 2 is the way to
     * push it.
     */
    public BytecodeInterpreter(Object input) {
        objectStack[8] = input;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * Same as the one-argument form, and also places the second argument in slot 9 for opcode 53.
     */
    public BytecodeInterpreter(Object input1, Object input2) {
        objectStack[8] = input1;
        objectStack[9] = input2;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * Dispatches one opcode; every handled case returns 0, so a non-zero return means the code had
     * no handler (an unhandled code 0 also returns 0).
     */
    public int execute(int code) {
        switch (code) {
            case 1:
                // Post-increment writes the slot at the current top and then raises it; the int
                // slot at that index keeps its earlier value.
                objectStack[stackTop++] = input;
                return 0;
            case 2:
                objectStack[stackTop++] = objectStack[8];
                return 0;
            case 3:
                intStack[stackTop++] = 0;
                return 0;
            case 4:
                // Trace: with stackTop 5 and operand 2, both stackTop and readPointer become 3, so
                // the next opcode 5 reads intStack[3] and advances the pointer to 4.
                readPointer = stackTop = stackTop - operand;
                return 0;
            case 5:
                // Reads upward from the frame base, independent of stackTop, and advances one slot
                // per call.
                register = intStack[readPointer++];
                return 0;
            case 6:
                intStack[stackTop++] = 45;
                return 0;
            case 7: {
                // The object is taken before its slot is nulled so it survives in savedObject; the
                // pointer then moves past it.
                Object obj = objectStack[readPointer];
                objectStack[readPointer++] = null;
                savedObject = obj;
                return 0;
            }
            case 8:
                intStack[stackTop++] = 1;
                return 0;
            case 9:
                // Pushes 0 and then 45, leaving 45 on top; opcode 10 does the same with 350.
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 45;
                return 0;
            case 10:
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 350;
                return 0;
            case 11:
                intStack[stackTop++] = 2;
                return 0;
            case 12:
                // Uses the free slot above the top as the divisor, reduces the top value modulo 2,
                // then pops it; with 7 on top at stackTop 3, intStack[2] becomes 1 and stackTop
                // drops to 2, so the remainder sits just above the new top.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                objectStack[--stackTop] = null;
                return 0;
            case 13:
                return 0;
            case 14: {
                // Takes the top object into savedObject without lowering stackTop, so the slot
                // stays counted but now holds null.
                Object obj2 = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                savedObject = obj2;
                return 0;
            }
            case 15:
                intStack[stackTop++] = operand;
                return 0;
            case 16:
                intStack[stackTop++] = 53;
                return 0;
            case 17:
                // Repeats the top pair twice more: a b becomes a b a b a b, with stackTop raised
                // by 4.
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop + 3] = intStack[stackTop + 1];
                intStack[stackTop + 2] = intStack[stackTop];
                stackTop += 4;
                return 0;
            case 18:
                stackTop--;
                // Pops the top and XORs it into the value below: 6, 3 becomes 5.
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                return 0;
            case 19:
                // Inserts a copy of the top below the top three: 1 2 3 becomes 3 1 2 3, using the
                // slot above the top as temporary space.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop];
                stackTop++;
                return 0;
            case 20:
                // Pops by nulling the object slot; the int at that index is left in place above
                // the new top.
                objectStack[--stackTop] = null;
                return 0;
            case 21:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            case 22:
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                return 0;
            case 23: {
                // With w x y z on top, computes s = y << z, then rearranges to s w x s without
                // moving stackTop; 9 8 1 3 gives s = 8 and becomes 8 9 8 8. Java uses only the low
                // five bits of the shift count.
                intStack[stackTop - 2] = intStack[stackTop - 2] << intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = intStack[stackTop - 1];
                return 0;
            }
            case 24: {
                // With a b c on top, drops c and pushes copies of a and b: 1 2 3 becomes 1 2 1 2,
                // one slot taller.
                objectStack[stackTop - 1] = null;
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop - 1] = intStack[stackTop - 3];
                stackTop++;
                return 0;
            }
            case 25:
                // Bitwise NOT of the top in place, XOR with -1 staged in the slot above; 5 becomes
                // -6.
                intStack[stackTop] = -1;
                intStack[stackTop - 1] = intStack[stackTop] ^ intStack[stackTop - 1];
                return 0;
            case 26:
                // Negates the top in place; Integer.MIN_VALUE stays unchanged because negation
                // wraps.
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                return 0;
            case 27:
                // Duplicates the top pair: a b becomes a b a b.
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                stackTop += 2;
                return 0;
            case 28:
                // Same rearrangement as opcode 23 but with XOR, followed by a pop: w x y z becomes
                // s w x with s = y ^ z, and another copy of s stays just above the top.
                intStack[stackTop - 2] = intStack[stackTop - 2] ^ intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = intStack[stackTop - 1];
                objectStack[--stackTop] = null;
                return 0;
            case 29:
                // Replaces the top two with (a & b) << 1: 6 3 gives 2, then 4.
                intStack[stackTop - 2] = intStack[stackTop - 2] & intStack[stackTop - 1];
                intStack[stackTop - 1] = 1;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                return 0;
            case 30:
                stackTop--;
                // Pops and adds into the value below; overflow wraps, so Integer.MAX_VALUE plus 1
                // gives Integer.MIN_VALUE.
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 31:
                // Duplicates the top value.
                intStack[stackTop] = intStack[stackTop - 1];
                ++stackTop;
                return 0;
            case 32:
                // Top modulo 128 in place; Java keeps the dividend's sign, so 300 gives 44 and -1
                // stays -1.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 33:
                // Top modulo 2 in place, giving -1, 0 or 1.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 34: {
                // Pops the top and sets register to 1 when it was zero, else 0; opcode 47 stores
                // the opposite.
                --stackTop;
                register = intStack[stackTop] != 0 ? 0 : 1;
                return 0;
            }
            case 35:
                // Negates the top then duplicates the pair: a b becomes a -b a -b.
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                stackTop += 2;
                return 0;
            case 36:
                intStack[stackTop++] = -1;
                return 0;
            case 37: {
                // Reverses the top three without moving stackTop: first a b c becomes c a b, then
                // the upper two swap, so 1 2 3 ends as 3 2 1.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop];
                objectStack[stackTop] = null;
                int tmp = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = tmp;
                return 0;
            }
            case 38:
                // Same as opcode 28 but with OR: w x y z becomes s w x with s = y | z.
                intStack[stackTop - 2] = intStack[stackTop - 2] | intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = intStack[stackTop - 1];
                objectStack[--stackTop] = null;
                return 0;
            case 39: {
                // With a b c on top, drops c and leaves (a & b) 1: 6 3 9 becomes 2 1.
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 3] = intStack[stackTop - 3] & intStack[stackTop - 2];
                intStack[stackTop - 2] = 1;
                --stackTop;
                return 0;
            }
            case 40:
                // Pops the shift count, shifts the value below, then negates it: 1 4 becomes -16.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                return 0;
            case 41:
                // Copies the top pair with the copied top negated: a b becomes a b a -b.
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop + 1] = -intStack[stackTop + 1];
                stackTop += 2;
                return 0;
            case 42:
                // ORs the top pair together, then pushes 1: 4 1 becomes 5 1.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                intStack[stackTop] = 1;
                ++stackTop;
                return 0;
            case 43:
                --stackTop;
                // Pops the count and shifts the value below left: 1 4 becomes 16.
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                return 0;
            case 44:
                --stackTop;
                // Second value minus top: 10 3 becomes 7.
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            case 45:
                intStack[stackTop++] = 128;
                return 0;
            case 46:
                --stackTop;
                // Second value modulo top; a zero divisor throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 47: {
                --stackTop;
                register = intStack[stackTop] == 0 ? 0 : 1;
                return 0;
            }
            case 48: {
                objectStack[stackTop] = null;
                ++stackTop;
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[--stackTop] = null;
                return 0;
            }
            case 49:
                // Pops the top into register.
                register = intStack[--stackTop];
                return 0;
            case 50:
                intStack[stackTop++] = 48;
                return 0;
            case 51:
                intStack[stackTop++] = 89;
                return 0;
            case 52:
                // Nulls every object slot below the top, then restarts with one element, the
                // `input` field, at slot 0; int slots and readPointer are left as they were, and
                // slots 8 and 9 are cleared only if stackTop was above them.
                for (int i = stackTop - 1; i >= 0; --i) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = input;
                return 0;
            case 53:
                // Pushes the second constructor argument; after the one-argument constructor this
                // is null.
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 54:
                // Pushes 2 twice.
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                stackTop += 2;
                return 0;
            case 55:
                // Copies the top into register without popping it.
                register = intStack[stackTop - 1];
                return 0;
            case 56:
                intStack[stackTop++] = 35;
                return 0;
            case 57: {
                // With a b c on top, drops c, negates b and appends copies: 1 2 3 becomes 1 -2 1
                // -2.
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 2] = -intStack[stackTop - 2];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop - 1] = intStack[stackTop - 3];
                ++stackTop;
                return 0;
            }
            case 58: {
                // Pops the top, then ORs the next two: 4 1 9 becomes 5.
                --stackTop;
                objectStack[stackTop] = null;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                return 0;
            }
            case 59: {
                // With a b on top, negates b and pushes a ^ -b: 3 1 becomes 3 -1 -4.
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                ++stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                return 0;
            }
            case 60:
                // Keeps the top and pushes its remainder modulo 128: 300 becomes 300 44.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                ++stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 61:
                intStack[stackTop++] = 29;
                return 0;
            case 62: {
                // Inverts the top bitwise, then swaps the top pair: 1 5 becomes -6 1.
                intStack[stackTop] = -1;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                int tmp = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = tmp;
                return 0;
            }
            case 63: {
                // With a b c on top, drops c and pushes a and -b: 1 2 3 becomes 1 2 1 -2.
                objectStack[stackTop - 1] = null;
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop - 1] = intStack[stackTop - 3];
                intStack[stackTop] = -intStack[stackTop];
                ++stackTop;
                return 0;
            }
            case 64:
                // Gives a & -b; when a equals b this isolates the lowest set bit, so 12 12 becomes
                // 4.
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            case 65:
                // Replaces the top pair with a + (b << 1): 3 5 becomes 13.
                intStack[stackTop] = 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                return 0;
            case 66:
                // Pushes the AND of the top pair while keeping both: 6 3 becomes 6 3 2.
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                ++stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            case 67:
                // Rotates the top three so the top goes to the bottom: 1 2 3 becomes 3 1 2, with
                // stackTop unchanged.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop];
                objectStack[stackTop] = null;
                return 0;
            case 68:
                intStack[stackTop++] = 41;
                return 0;
            case 69:
                // Replaces the top pair with a & ~b: 12 4 becomes 8.
                intStack[stackTop] = -1;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            case 70: {
                // Swaps the top two values.
                int tmp = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = tmp;
                return 0;
            }
            case 71:
                // Replaces the top pair with a ^ ~b: 5 3 becomes -7.
                intStack[stackTop] = -1;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                return 0;
            case 72: {
                // Pops the top, then ANDs the next two: a b c becomes a & b.
                --stackTop;
                objectStack[stackTop] = null;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            }
            case 73:
                // Pushes -93.
                intStack[stackTop] = 93;
                intStack[stackTop] = -intStack[stackTop];
                ++stackTop;
                return 0;
            case 74: {
                // Replaces the top three with a & (b | c): 12 1 4 becomes 4.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            }
            case 75: {
                // Doubles the top in place by shifting left one bit: 7 becomes 14.
                intStack[stackTop] = 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                return 0;
            }
            case 76:
                // Pushes the OR of the top pair while keeping both: 4 1 becomes 4 1 5.
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                ++stackTop;
                intStack[stackTop - 1] |= intStack[stackTop];
                return 0;
            case 77: {
                // With a b c on top, leaves d d where d = a - (b ^ c): 10 6 3 becomes 5 5.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                return 0;
            }
            case 78:
                // Pushes a null object; the int slot at that index is not written.
                objectStack[stackTop++] = null;
                return 0;
            case 79:
                // With a on top, builds a 119 a 119 a 119, raising stackTop by 5, so at least four
                // slots must be free above it.
                intStack[stackTop] = 119;
                intStack[stackTop + 2] = intStack[stackTop];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                stackTop += 5;
                intStack[stackTop - 1] = intStack[stackTop - 3];
                intStack[stackTop - 2] = intStack[stackTop - 4];
                return 0;
            case 80:
                // Same as opcode 28 but with AND: w x y z becomes s w x with s = y & z.
                intStack[stackTop - 2] = intStack[stackTop - 2] & intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = intStack[stackTop - 1];
                objectStack[--stackTop] = null;
                return 0;
            case 81:
                // Pushes the bitwise inverse of the top next to it: 0 becomes 0 -1.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = -1;
                ++stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                return 0;
            case 82: {
                // Swaps the top pair and pops, so a b becomes b.
                int tmp = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = tmp;
                objectStack[--stackTop] = null;
                return 0;
            }
            case 83:
                // Replaces the top pair with (a - b) 1.
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[stackTop - 1];
                intStack[stackTop - 1] = 1;
                return 0;
            case 84:
                // Replaces the top pair with two copies of a - b, then pushes 128: 10 3 becomes 7
                // 7 128.
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop] = 128;
                ++stackTop;
                return 0;
            case 85:
                // With a on top, pushes -65, a and -65, giving a -65 a -65.
                intStack[stackTop] = 65;
                intStack[stackTop] = -intStack[stackTop];
                intStack[stackTop + 2] = intStack[stackTop];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                stackTop += 3;
                return 0;
            case 86:
                // Like opcode 59 but with AND: a b becomes a -b (a & -b).
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                ++stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            case 87: {
                // With v w x y z on top, ORs y and z, ANDs that with x into s, and rearranges to s
                // v w s, one slot shorter.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                intStack[stackTop - 2] = intStack[stackTop - 2] & intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = intStack[stackTop - 1];
                return 0;
            }
            case 88:
                // Pops the top and negates the value below: a b becomes -a.
                --stackTop;
                objectStack[stackTop] = null;
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                return 0;
            case 89:
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                ++stackTop;
                intStack[stackTop] = -1;
                ++stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                return 0;
            case 90:
                // With a b c d on top, computes c ^ d, drops it and one more slot, then leaves a &
                // b; 12 10 ... becomes 8.
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                objectStack[--stackTop] = null;
                --stackTop;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                return 0;
            case 91:
                // With a b c on top, leaves a (b << c) a (b << c): 7 1 4 becomes 7 16 7 16.
                intStack[stackTop - 2] = intStack[stackTop - 2] << intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop - 1] = intStack[stackTop - 3];
                ++stackTop;
                return 0;
            case 92:
                intStack[stackTop++] = 7;
                return 0;
            case 93:
                // Negates the top and pushes its original value: 5 becomes -5 5.
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop] = -intStack[stackTop];
                ++stackTop;
                return 0;
            case 94:
                // With a on top, pushes -1, a and -1, giving a -1 a -1.
                intStack[stackTop] = -1;
                intStack[stackTop + 2] = intStack[stackTop];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                stackTop += 3;
                return 0;
            case 95:
                // Replaces the top pair with (a & b) -1.
                intStack[stackTop - 2] = intStack[stackTop - 2] & intStack[stackTop - 1];
                intStack[stackTop - 1] = -1;
                return 0;
            case 96: {
                // With a b c on top, swaps b and c, pops two, and leaves a - c: 10 4 3 becomes 7.
                int tmp = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = tmp;
                objectStack[stackTop - 1] = null;
                stackTop -= 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                return 0;
            }
            case 97:
                // With a on top, pushes -a and -1, giving a -a -1.
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop] = -intStack[stackTop];
                intStack[stackTop + 1] = -1;
                stackTop += 2;
                return 0;
            case 98:
                // Decrements the top and duplicates it: 5 becomes 4 4.
                intStack[stackTop] = 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                ++stackTop;
                return 0;
            case 99:
                intStack[stackTop++] = 44;
                return 0;
            case 100:
                intStack[stackTop++] = 24;
                return 0;
            case 101:
                intStack[stackTop++] = 91;
                return 0;
            case 102:
                intStack[stackTop++] = 93;
                return 0;
            case 103:
                intStack[stackTop++] = 54;
                return 0;
            case 104:
                intStack[stackTop++] = 49;
                return 0;
        }
        // Unhandled codes come back unchanged so the caller can handle them itself.
        return code;
    }
}
