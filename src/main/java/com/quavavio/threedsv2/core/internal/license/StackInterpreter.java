/*
 * Runs one stack-machine instruction per call to run, so a caller drives a program by passing
 * opcodes in order and, between calls, setting register and operand and reading result and popped.
 * Int and reference values live in two parallel fifteen-slot arrays indexed by one shared stack
 * pointer, so every stack position has both an int half and an object half. Some opcodes fill only
 * one half, and some null the object half of an entry they pop. Fixed slots from 9 upward in both
 * arrays also serve as named registers that certain opcodes store into and load from, alongside a
 * base pointer that walks upward through entries dropped by opcode 2. No opcode checks bounds, so
 * pushing past slot 14 or reading below slot 0 ends in ArrayIndexOutOfBoundsException.
 */
package com.quavavio.threedsv2.core.internal.license;

/**
 * Small stack machine. Each call to {@link #run(int)} executes one opcode against
 * an int stack and an object stack that share one stack pointer; unknown opcodes are
 * returned unchanged, handled ones return 0.
 * Object slots 7 and 8 hold the constructor arguments.
 */
public class StackInterpreter
{
    /**
     * Int half of the stack. Slots 10 to 13 are also read and written directly by opcodes such as
     * 55, 56, 61, 173, 174 and 186, so a stack deeper than ten entries overlaps those registers.
     */
    private final int[] intStack = new int[15];

    /**
     * Caller-set input: opcode 2 uses it as the number of entries to drop, and opcode 16 pushes it
     * as an int.
     */
    public int register;

    private final long[] longStack = new long[15];

    public long longCell;

    public long longRegister;

    private final float[] floatStack = new float[15];

    public float floatCell;

    public float floatRegister;

    private final double[] doubleStack = new double[15];

    public double doubleCell;

    public double doubleRegister;

    /**
     * Reference half of the stack. Slots 7 and 8 hold the constructor arguments and slots 9, 10,
     * 11 and 14 act as registers, so a push that reaches one of those indexes overwrites the value
     * held there.
     */
    private final Object[] objectStack = new Object[15];

    /**
     * Output of opcodes 3 and 9, which copy a reference here before nulling the slot it came from.
     */
    public Object popped;

    /**
     * Caller-set reference that opcode 7 pushes and opcode 53 places alone in slot 0.
     */
    public Object operand;

    /**
     * Index of the first free slot: the top entry is at stackPointer - 1, and 0 means empty.
     */
    private int stackPointer;

    /**
     * Stays at -1 until opcode 2 sets it, so running opcode 3 or 36 first indexes slot -1 and
     * throws. Opcodes 3 and 36 post-increment it, reading upward one slot per call.
     */
    private int basePointer;

    /**
     * Output of the comparison and pop opcodes 38, 42, 50 and 58, and of opcodes 15 and 36, which
     * read without moving the stack pointer.
     */
    public int result;

    /**
     * Starts with an empty stack at slot 0. The arguments survive only while pushes stay below
     * slot 7; an eighth or ninth entry replaces them.
     */
    public StackInterpreter( Object javaAsciiStreamIn, Object javaUserKeyIn )
    {
        objectStack[7] = javaAsciiStreamIn;
        objectStack[8] = javaUserKeyIn;

        stackPointer = 0;
        basePointer = -1;
    }

    /**
     * Executes exactly one opcode and returns 0 if it is handled; unknown values are returned
     * unchanged. Worked examples below list the int stack from bottom to top in brackets, and the
     * rightmost entry is the top.
     */
    public int run( int dummy )
    {
        // Many cases copy the stack pointer into a local of the same name and then write back
        // this.stackPointer explicitly. Where a case never writes the field back, its depth does
        // not change, even when the local was decremented.
        switch ( dummy )
        {
            case 1: {
                // Reads slot 7 by index instead of moving it, so the argument can be pushed again.
                // The int half of the new entry keeps whatever was there before.
                objectStack[stackPointer++] = objectStack[7];
                break;
            }
            case 2: {
                // Drops register slots and starts the frame at the new top. With pointer 5 and
                // register 2, both pointers become 3. A register larger than the pointer leaves
                // both negative, and the next access throws.
                basePointer = stackPointer = stackPointer - register;
                break;
            }
            case 3: {
                // Reads back, lowest first, the entries that opcode 2 dropped. Popped gets the
                // reference at the base pointer, that slot is nulled and the base advances; the
                // stack pointer is untouched. After opcode 2 leaves the base at 3, successive
                // calls read slots 3, 4 and 5.
                Object[] objectStack = this.objectStack;
                int basePointer = this.basePointer;
                this.basePointer = basePointer + 1;
                popped = objectStack[basePointer];
                objectStack[basePointer] = null;
                break;
            }
            case 4: {
                // Pushes the second constructor argument, read by index from slot 8.
                objectStack[stackPointer++] = objectStack[8];
                break;
            }
            case 5: {
                // Pushes slot 7 then slot 8 as two entries; with the pointer at 2, the arguments
                // land in slots 2 and 3 and the pointer becomes 4.
                Object[] objectStack = this.objectStack;
                int stackPointer = this.stackPointer;
                objectStack[stackPointer] = objectStack[7];

                this.stackPointer = stackPointer + 2;

                objectStack[stackPointer + 1] = objectStack[8];
                break;
            }
            case 6: {
                // Pops the top entry and nulls its reference; its int half is left as it was.
                objectStack[--stackPointer] = null;
                break;
            }
            case 7: {
                // Pushes the caller-set operand reference.
                objectStack[stackPointer++] = operand;
                break;
            }
            case 8: {
                // Reserves an entry with a null reference; the int half in that slot is stale.
                objectStack[stackPointer++] = null;
                break;
            }
            case 9: {
                // Peeks rather than pops: popped takes the top reference and its slot is nulled,
                // but the pointer stays, so the entry still counts as occupied.
                Object[] objectStack = this.objectStack;
                int stackPointer = this.stackPointer;
                popped = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                break;
            }
            case 10: {
                // Constant pushes like this one write only the int half and advance the pointer,
                // leaving any reference already in that object slot in place.
                intStack[stackPointer++] = 1;
                break;
            }
            case 11: {
                intStack[stackPointer++] = 2;
                break;
            }
            case 12: {
                // Writes the divisor 2 into the first free slot as scratch and replaces the top
                // with its remainder; the depth is unchanged. Java's remainder keeps the
                // dividend's sign, so 7 gives 1 and -7 gives -1.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            }
            case 13: {
                intStack[stackPointer] = 2;
                stackPointer = stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            }
            case 14: {

                // Does nothing, but it still counts as handled, so run returns 0 rather than 14.
                break;
            }
            case 15: {
                // Copies the top to result without popping.
                result = intStack[stackPointer - 1];
                break;
            }
            case 16: {
                // Pushes the register field as an int, so the caller must set register before this
                // opcode.
                intStack[stackPointer++] = register;
                break;
            }
            case 17: {
                // Pushes -51. The constant is written at the old pointer and negated in place, and
                // the field was already advanced by one.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] = 51;
                intStack[stackPointer] = -intStack[stackPointer];
                break;
            }
            case 18: {
                // Copies the top pair above itself and negates the new top: [4, 9] becomes [4, 9,
                // 4, -9].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer + 1] = -intStack[stackPointer + 1];
                break;
            }
            case 19: {
                // Duplicates the top pair: [a, b] becomes [a, b, a, b]. Two entries must already
                // be present, or slot -1 is read.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];
                break;
            }
            case 20: {
                // Pops b and leaves a ^ b: [6, 3] becomes [5]. The object half of the popped slot
                // is not nulled.
                stackPointer -= 1;
                int[] intStack = this.intStack;
                intStack[stackPointer - 1] ^= intStack[stackPointer];
                break;
            }
            case 21: {
                // Rotates the top three so that the top sinks to third: [1, 2, 3] becomes [3, 1,
                // 2]. The first free slot holds a copy during the swap, and its reference is then
                // nulled; depth is unchanged.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                int i = intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = i;
                this.stackPointer = stackPointer;
                objectStack[stackPointer] = null;
                break;
            }
            case 22: {
                // Turns [x, a, b] into [x | (a & b)] and drops the depth by two: [8, 6, 3] gives 8
                // | 2 = 10.
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] = (intStack[stackPointer - 1] & intStack[stackPointer - 2]);
                intStack[stackPointer - 3] |= intStack[stackPointer - 2];
                this.stackPointer -= 2;
                break;
            }
            case 23: {
                // Shifts the top left by one using a scratch 1 above it, then copies the doubled
                // value to a new top and rotates it beneath the next two: [1, 2, 3] becomes [6, 1,
                // 2, 6], one entry deeper.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 1;
                intStack[stackPointer - 1] <<= intStack[stackPointer];
                this.stackPointer = stackPointer + 1;
                int i = intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = i;
                break;
            }
            case 24: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                // Negates the top in place. Integer.MIN_VALUE maps to itself because int negation
                // wraps.
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                break;
            }
            case 25: {
                // Copies the pair and flips every bit of the new top by XOR with -1: [a, b]
                // becomes [a, b, a, ~b], so b = 5 yields -6.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer + 2] = -1;
                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] ^= intStack[stackPointer + 2];
                break;
            }
            case 26: {

                // ANDs the top pair and rotates that result under the two entries beneath, then
                // pops one entry and nulls its reference: [w, x, y, z] becomes [y & z, w, x], so
                // [1, 4, 6, 3] gives [2, 1, 4].
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];
                int dummy3 = intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = dummy3;

                this.stackPointer = stackPointer - 1;
                objectStack[stackPointer - 1] = null;

                break;
            }
            case 27: {

                // Swaps the top two ints; references are not swapped with them.
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                int dummy3 = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = dummy3;
                break;
            }
            case 28: {
                // Applies bitwise NOT to the top, using -1 written in the first free slot: 5
                // becomes -6. Depth is unchanged.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = -1;
                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] ^= intStack[stackPointer];

                break;
            }
            case 29: {

                // The local keeps the pointer from before the decrement, so the operands are the
                // old top pair: [6, 3] becomes [2].
                int stackPointer = this.stackPointer--;

                int[] intStack = this.intStack;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];
                break;
            }
            case 30: {
                // Pops and ORs, following the same pattern as opcode 29: [4, 1] becomes [5].
                int stackPointer = this.stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] |= intStack[stackPointer - 1];
                break;
            }
            case 31: {
                // Negates the top, then duplicates the pair: [a, b] becomes [a, -b, a, -b].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];

                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];
                break;
            }
            case 32: {
                // Performs the same AND and rotation as opcode 26 but without the pop: [w, x, y,
                // z] becomes [y & z, w, x, y & z], so [1, 4, 6, 3] gives [2, 1, 4, 2].
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];

                this.stackPointer = stackPointer;

                int i = intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = i;
                break;
            }
            case 33: {
                // Turns [x, a, b] into [x | a]: b is discarded unread, its reference is nulled and
                // the depth drops by two. [8, 5, 9] gives 13.
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;

                this.stackPointer = stackPointer - 2;
                int[] intStack = this.intStack;
                intStack[stackPointer - 3] |= intStack[stackPointer - 2];
                break;
            }
            case 34: {
                // Adds the top pair and leaves the sum twice. The field is decremented and then
                // restored, so the depth is unchanged: [3, 4] becomes [7, 7].
                int stackPointer = this.stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] += intStack[stackPointer - 1];

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            }
            case 35: {
                intStack[stackPointer++] = 128;
                break;
            }
            case 36: {
                // Reads the int halves of the entries dropped by opcode 2, walking upward from the
                // base in the same way opcode 3 walks the references.
                result = intStack[basePointer++];
                break;
            }
            case 37: {
                // Pops b and leaves a % b. A zero divisor throws ArithmeticException after the
                // field has already been decremented.
                int stackPointer = this.stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                break;
            }
            case 38: {
                // Pops the top and sets result to 1 when it was zero, otherwise 0.
                result = intStack[--stackPointer] != 0 ? 0 : 1;
                break;
            }
            case 39: {
                // Turns [a] into [a, 45, a, 45]: it writes the constant in the first free slot,
                // then copies the pair (a, 45) above it.
                int[] intStack = this.intStack;
                intStack[stackPointer] = 45;
                stackPointer += 3;
                intStack[stackPointer - 1] = intStack[stackPointer - 3];

                intStack[stackPointer - 2] = intStack[stackPointer - 4];
                break;
            }
            case 40: {
                // Pops b, ORs it into a, adds that into x and copies the sum up: [10, 4, 1]
                // becomes [15, 15].
                stackPointer--;

                int[] intStack = this.intStack;
                intStack[stackPointer - 1] |= intStack[stackPointer];

                intStack[stackPointer - 2] += intStack[stackPointer - 1];

                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            }
            case 41: {
                // Reduces the top modulo 128 using the first free slot as scratch: 300 gives 44,
                // and -5 stays -5 because the sign follows the dividend.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 128;
                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] %= intStack[stackPointer];

                break;
            }
            case 42: {
                // Pops the top and sets result to 1 when it was non-zero; this is the inverse of
                // opcode 38.
                result = (intStack[--stackPointer] == 0 ? 0 : 1);
                break;
            }
            case 43: {
                // Uses the same layout as opcode 39 with 53: [a] becomes [a, 53, a, 53].
                int[] intStack = this.intStack;
                intStack[stackPointer] = 53;
                stackPointer += 3;

                intStack[stackPointer - 1] = intStack[stackPointer - 3];

                intStack[stackPointer - 2] = intStack[stackPointer - 4];
                break;
            }
            case 44: {
                // XORs a copy of the top pair and rotates the result under both originals: [a, b]
                // becomes [a ^ b, a, b, a ^ b], so [6, 3] gives [5, 6, 3, 5].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer] ^= intStack[stackPointer + 1];

                this.stackPointer = stackPointer + 2;
                int i = intStack[stackPointer + 1] = intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = i;
                break;
            }
            case 45: {
                // Turns [w, x, y, z] into [w | (x & y)]: z is dropped with its reference nulled
                // and the depth falls by three. [8, 6, 3, 0] gives 10.
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;

                int[] intStack = this.intStack;
                intStack[stackPointer - 3] = (intStack[stackPointer - 2] & intStack[stackPointer - 3]);
                this.stackPointer = stackPointer - 3;
                intStack[stackPointer - 4] |= intStack[stackPointer - 3];
                break;
            }
            case 46: {
                // Nulls the top reference, overwrites the top with a copy of the pair beneath,
                // then pushes -1: [a, b, c] becomes [a, b, a, b, -1].
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;

                int[] intStack = this.intStack;
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = intStack[stackPointer - 3];

                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] = -1;
                break;
            }
            case 47: {
                // Needs five entries. [v, w, x, y, z] becomes [t, v, w, t] with t = x & (y ^ z):
                // [1, 2, 7, 6, 3] gives t = 5 and [5, 1, 2, 5].
                int stackPointer = this.stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];
                intStack[stackPointer - 3] &= intStack[stackPointer - 2];
                this.stackPointer = stackPointer - 1;
                int i = intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = intStack[stackPointer - 5];
                intStack[stackPointer - 5] = i;
                break;
            }
            case 48: {
                // Turns [v, w, x, y] into [v - (w | (x & y))]: [20, 8, 6, 3] gives 20 - 10 = 10.
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];

                intStack[stackPointer - 3] |= intStack[stackPointer - 2];

                this.stackPointer = stackPointer - 3;
                intStack[stackPointer - 4] -= intStack[stackPointer - 3];
                break;
            }
            case 49: {
                // Duplicates the top int without touching the reference half.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] = intStack[stackPointer - 1];
                break;
            }
            case 50: {
                // Pops the top int into result.
                result = intStack[--stackPointer];
                break;
            }
            case 51: {
                intStack[stackPointer++] = 16;
                break;
            }
            case 52: {
                intStack[stackPointer++] = 27;
                break;
            }
            case 53: {
                // Nulls every object slot below the pointer and restarts with operand alone in
                // slot 0. Int slots keep their old values. With the pointer above 8, this also
                // clears the constructor arguments.
                for ( int i = stackPointer - 1; i >= 0; i-- )
                {
                    objectStack[i] = null;
                }

                stackPointer = 1;
                objectStack[0] = operand;
                break;
            }
            case 54: {
                // Moves the top reference into object slot 9, nulls it and sets the same entry's
                // int to 0 without popping. The write to the field stores back the unchanged
                // value.
                int stackPointer = this.stackPointer;
                objectStack[9] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                this.stackPointer = stackPointer;

                intStack[stackPointer - 1] = 0;
                break;
            }
            case 55: {
                // Saves the top int in int slot 10 and zeroes the top, without changing the depth.
                // Opcode 68 pushes slot 10 back.
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[10] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = 0;
                break;
            }
            case 56: {
                // Pops the top into int slot 11, which opcodes 57 and 60 push back.
                intStack[11] = intStack[--stackPointer];
                break;
            }
            case 57: {
                // Pushes int slot 11 as one entry and then object slot 9 as a separate entry, two
                // entries in all; the other half of each entry is stale.
                int[] intStack = this.intStack;
                intStack[stackPointer] = intStack[11];
                stackPointer++;
                objectStack[stackPointer++] = objectStack[9];
                break;
            }
            case 58: {

                // Pops two and sets result to 1 when the lower value is less than the top: [3, 5]
                // gives 1, and [5, 5] gives 0.
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer - 2;
                int[] intStack = this.intStack;
                int thr = intStack[stackPointer - 2], tho = intStack[stackPointer - 1];
                result = thr >= tho ? 0 : 1;
                break;
            }
            case 59: {
                // Pushes the reference saved in object slot 9 by opcodes 54, 88 or 148.
                objectStack[stackPointer++] = objectStack[9];
                break;
            }
            case 60: {
                // Pushes int slot 11 without clearing it, so it can be pushed again.
                intStack[stackPointer++] = intStack[11];
                break;
            }
            case 61: {
                // Pops the top into int slot 10, the value opcode 68 pushes.
                intStack[10] = intStack[--stackPointer];
                break;
            }
            case 62: {
                // Works on the field directly. It rotates the top three as opcode 21 does, then
                // pops and ORs: [1, 4, 2] becomes [2, 5].
                int[] intStack = this.intStack;
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer];
                objectStack[stackPointer] = null;
                stackPointer--;

                intStack[stackPointer - 1] |= intStack[stackPointer];
                break;
            }
            case 63: {

                // Rotates the top three, then duplicates the resulting top pair: [1, 2, 3] becomes
                // [3, 1, 2, 1, 2].
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;

                int i = intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = i;
                objectStack[stackPointer] = null;

                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];
                break;
            }
            case 64: {
                intStack[stackPointer++] = -1;
                break;
            }
            case 65: {
                // XORs the top three into one: [x, a, b] becomes [x ^ a ^ b], so [1, 2, 4] gives
                // 7.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] ^= intStack[stackPointer - 2];
                break;
            }
            case 66: {
                // Turns [x, a, b] into [x & a, 1]: b is dropped with its reference and the slot of
                // a is reused for the constant. [6, 3, 9] gives [2, 1].
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;
                int[] intStack = this.intStack;
                intStack[stackPointer - 3] &= intStack[stackPointer - 2];

                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 2] = 1;
                break;
            }
            case 67: {
                // Consumes all three of [x, a, b] and stores x + (a << b) in int slot 11: [1, 3,
                // 2] stores 13 and drops the depth by three. Java uses only the low five bits of
                // the shift count.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] <<= intStack[stackPointer - 1];

                intStack[stackPointer - 3] += intStack[stackPointer - 2];

                intStack[11] = intStack[this.stackPointer = stackPointer - 3];
                break;
            }
            case 68: {
                int[] intStack = this.intStack;
                // Pushes int slot 10, which opcodes 55 and 61 set.
                int stackPointer = this.stackPointer++;
                intStack[stackPointer] = intStack[10];
                break;
            }
            case 69: {
                int[] intStack = this.intStack;
                // Pushes 2 twice; the first write goes through the field before it is advanced by
                // two.
                intStack[stackPointer] = 2;
                stackPointer += 2;
                intStack[stackPointer - 1] = 2;
                break;
            }
            case 70: {

                // Computes a % b on the top pair, then drops both entries and nulls the lower
                // reference. The remainder stays in the first free slot, and a zero divisor
                // throws.
                int stackPointer = this.stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] %= intStack[stackPointer - 1];
                this.stackPointer = stackPointer - 2;
                objectStack[stackPointer - 2] = null;
                break;
            }
            case 71: {
                int[] intStack = this.intStack;
                // Pushes 55 twice by copying the first write into the next slot.
                intStack[stackPointer] = 55;
                stackPointer += 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            }
            case 72: {
                int[] intStack = this.intStack;
                // Uses the same layout as opcode 39 with -1: [a] becomes [a, -1, a, -1].
                intStack[this.stackPointer] = -1;
                stackPointer += 3;

                intStack[stackPointer - 1] = intStack[stackPointer - 3];
                intStack[stackPointer - 2] = intStack[stackPointer - 4];
                break;
            }
            case 73: {
                // Turns [x, a, b] into [x & (a | b)]: [12, 4, 1] gives 12 & 5 = 4.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] |= intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] &= intStack[stackPointer - 2];
                break;
            }
            case 74: {
                // Drops the entry beneath the top: [a, b] becomes [b]. The swap moves a up into
                // the old top slot, which is then popped with its reference nulled.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                int i = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = i;

                this.stackPointer = stackPointer - 1;
                objectStack[stackPointer - 1] = null;
                break;
            }

            // 0x4b 0113
            case 75: {
                // Copies the top up and rotates it beneath the next two: [1, 2, 3] becomes [3, 1,
                // 2, 3].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer + 1;
                int i = intStack[stackPointer] = intStack[stackPointer - 1];

                intStack[stackPointer - 1] = intStack[stackPointer - 2];

                intStack[stackPointer - 2] = intStack[stackPointer - 3];

                intStack[stackPointer - 3] = i;
                break;
            }
            // 0x4c 0114
            case 76: {
                // Pops b, ORs it into a and adds that into x, then overwrites a's slot with 1:
                // [10, 4, 1] becomes [15, 1].
                stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 1] |= intStack[stackPointer];

                intStack[stackPointer - 2] += intStack[stackPointer - 1];

                intStack[stackPointer - 1] = 1;
                break;
            }
            // 0x4d 0115
            case 77: {
                // Pushes a ^ -b above the pair: [6, 3] becomes [6, 3, -5].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];

                intStack[stackPointer + 1] = -intStack[stackPointer + 1];
                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] ^= intStack[stackPointer + 1];
                break;
            }
            //0x4e 0116
            case 78: {
                // Turns [a, b] into [a & -b]: [6, 4] gives 4.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];
                break;
            }
            //0x4f 0117
            case 79: {
                // Pops b and shifts a left by b: [3, 2] gives 12.
                int stackPointer = this.stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] <<= intStack[stackPointer - 1];
                break;
            }

            // 0x50 0120
            case 80: {

                // Pops and adds; an int overflow wraps without error.
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer - 1;

                int[] intStack = this.intStack;
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                break;
            }
            //0x51 0121
            case 81: {
                // Pops b and shifts a right with sign extension: [-8, 1] gives -4.
                int stackPointer = this.stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] >>= intStack[stackPointer - 1];
                break;
            }
            //0x52 0122
            case 82: {
                intStack[stackPointer++] = 101;
                break;
            }
            //0x53 0123
            case 83: {
                // Uses the field directly and pushes a & b above the pair: [6, 3] becomes [6, 3,
                // 2].
                int[] intStack = this.intStack;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];

                stackPointer = stackPointer + 1;
                intStack[stackPointer - 1] &= intStack[stackPointer];
                break;
            }
            //0x54 0124
            case 84: {
                // Rotates the top three, then negates the new top: [1, 2, 3] becomes [3, 1, -2].
                // The reference in the first free slot is nulled.
                int stackPointer = this.stackPointer;

                int[] intStack = this.intStack;
                int i = intStack[stackPointer] = intStack[stackPointer - 1];

                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = i;
                this.stackPointer = stackPointer;
                objectStack[stackPointer] = null;

                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                break;
            }
            //0x55 0125
            case 85: {
                // Turns [w, x, y, z] into [w & x] and drops the depth by three. y ^ z is written
                // into a slot that then lies above the top.
                int stackPointer = this.stackPointer;

                int[] intStack = this.intStack;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];
                objectStack[stackPointer - 2] = null;

                this.stackPointer = stackPointer - 3;
                intStack[stackPointer - 4] &= intStack[stackPointer - 3];
                break;
            }
            //0x56 0126
            case 86: {
                // Replaces the top with minus twice its value, using a shift by one: 5 gives -10.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 1;

                intStack[stackPointer - 1] <<= intStack[stackPointer];
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                break;
            }
            // 0x57 0127
            case 87: {

                // Turns [a, b] into [a + b, a + b, 128]: [3, 4] gives [7, 7, 128].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                this.stackPointer = ++stackPointer;
                intStack[stackPointer - 1] = 128;
                break;
            }
            case 88: {
                // Moves the top reference into object slot 9 and pops the entry. Its int is zeroed
                // before it is read, so int slot 10 always receives 0.
                int stackPointer = this.stackPointer;
                objectStack[9] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;

                int[] intStack = this.intStack;
                intStack[stackPointer - 1] = 0;
                intStack[10] = intStack[this.stackPointer = stackPointer - 1];
                break;
            }
            case 89: {
                intStack[stackPointer++] = 103;
                break;
            }
            // 0x5a 0132
            case 90: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                // Negates the top and pushes a copy: [a] becomes [-a, -a].
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];

                intStack[stackPointer] = intStack[stackPointer - 1];

                this.stackPointer = stackPointer + 1;
                break;
            }
            //0x5b 0133
            case 91: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                // Negates the top, then pushes -1: [5] becomes [-5, -1].
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] = -1;
                break;
            }
            //0x5c 0134
            case 92: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                // Copies the top pair and pushes -1: [a, b] becomes [a, b, a, b, -1].
                intStack[stackPointer + 1] = intStack[stackPointer - 1];

                intStack[stackPointer] = intStack[stackPointer - 2];

                this.stackPointer = stackPointer + 3;
                intStack[stackPointer + 2] = -1;
                break;
            }
            //0x5d 0135
            case 93: {
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                // Swaps the top pair and pushes -1: [a, b] becomes [b, a, -1].
                int i = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = i;

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] = -1;
                break;
            }
            //0x5e 0136
            case 94: {
                // Turns [x, a, b] into [x & (a ^ b)]: [7, 6, 3] gives 5.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];
                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] &= intStack[stackPointer - 2];
                break;
            }
            // 0x5f 0137
            case 95: {
                // Turns [x, a, b] into [a | b]: x is moved just above the new top and its
                // reference nulled. [9, 4, 1] gives [5].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] |= intStack[stackPointer - 1];

                int i = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = i;
                this.stackPointer = stackPointer - 2;
                objectStack[stackPointer - 2] = null;
                break;
            }
            // 0x60 0140
            case 96: {
                // Turns [x, a, b] into [x | -a]: b is dropped unread with its reference. [1, 4, 9]
                // gives -3.
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] = -intStack[stackPointer - 2];
                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] |= intStack[stackPointer - 2];
                break;
            }
            // 0x61 0141
            case 97: {
                // Adds the top pair and overwrites the top with 1, with no change in depth: [3, 4]
                // becomes [7, 1].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] += intStack[stackPointer - 1];
                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = 1;
                break;
            }
            // 0x62
            case 98: {
                // Shifts y left by z and rotates the result under two entries while keeping the
                // depth: [w, x, y, z] becomes [y << z, w, x, y << z], so [1, 2, 3, 2] gives [12,
                // 1, 2, 12].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] <<= intStack[stackPointer - 1];

                int i = intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = i;
                break;
            }
            //0x63 0143
            case 99: {
                // Turns [x, a, b] into [t, t] with t = x - (a ^ b): [10, 6, 3] gives [5, 5].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];

                intStack[stackPointer - 3] -= intStack[stackPointer - 2];
                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                break;
            }
            case 100: {
                intStack[stackPointer++] = 13;
                break;
            }
            // 0x65 0145
            case 101: {
                // Negates the top, then appends the pair (-a, -1) twice: [5] becomes [-5, -1, -5,
                // -1].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];

                intStack[stackPointer] = -1;
                this.stackPointer = stackPointer + 3;
                intStack[stackPointer + 2] = intStack[stackPointer];
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                break;
            }
            // 0x66 0146
            case 102: {

                // Turns [a, b] into [~(a & b)]: the top slot is reused for the -1 mask. [6, 3]
                // gives ~2 = -3.
                int stackPointer = this.stackPointer--;

                int[] intStack = this.intStack;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];
                intStack[stackPointer - 1] = -1;

                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];
                break;
            }
            // Pushes a | b above the pair: [a, b] becomes [a, b, a | b].
            case 103: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] |= intStack[stackPointer + 1];
                break;
            }
            //0x68 0150
            case 104: {
                // Turns [x, a, b] into [x ^ a]; b is dropped unread with its reference.
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;
                this.stackPointer = stackPointer - 2;
                int[] intStack = this.intStack;
                intStack[stackPointer - 3] ^= intStack[stackPointer - 2];
                break;
            }
            //0x69 0151
            case 105: {

                // Turns [a, b] into [a - b - 1]; the top slot holds the 1 before it is popped.
                // [10, 3] gives 6.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] -= intStack[stackPointer - 1];
                intStack[stackPointer - 1] = 1;

                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 2] -= intStack[stackPointer - 1];
                break;
            }
            case 106: {
                // Replaces the top reference with its length, cast to int[]. The entry stays on
                // the stack as an int and its reference is nulled. A null throws
                // NullPointerException, and any other type throws ClassCastException.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = ( (int[]) objectStack[stackPointer - 1] ).length;
                objectStack[stackPointer - 1] = null;
                break;
            }
            case 107: {
                // Turns [a] into [a, 45, a ^ 45]: 0 gives [0, 45, 45].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 45;
                intStack[stackPointer + 2] = intStack[stackPointer];

                intStack[stackPointer + 1] = intStack[stackPointer - 1];

                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] ^= intStack[stackPointer + 2];
                break;
            }
            // 0x6c
            case 108: {

                // Turns [x, a, b] into [x & a]; b is dropped unread with its reference.
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;

                this.stackPointer = stackPointer - 2;

                int[] intStack = this.intStack;
                intStack[stackPointer - 3] &= intStack[stackPointer - 2];
                break;
            }
            // 0x6D 0155
            case 109: {
                // Doubles the top by a shift by one, using the first free slot as scratch for the
                // count.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 1;

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] <<= intStack[stackPointer];
                break;
            }
            case 110: {
                intStack[stackPointer++] = 84;
                break;
            }
            case 111: {
                intStack[stackPointer++] = 63;
                break;
            }
            case 112: {
                intStack[stackPointer++] = 70;
                break;
            }
            // 0x71 0161
            case 113: {
                intStack[stackPointer++] = 99;
                break;
            }
            case 114: {
                intStack[stackPointer++] = 3;
                break;
            }
            case 115: {
                intStack[stackPointer++] = 87;
                break;
            }
            // 0x74 0164
            case 116: {
                intStack[stackPointer++] = 56;
                break;
            }
            case 117: {
                intStack[stackPointer++] = 0;
                break;
            }
            case 118: {
                intStack[stackPointer++] = 96;
                break;
            }
            case 119: {
                intStack[stackPointer++] = 46;
                break;
            }
            case 120: {
                intStack[stackPointer++] = 33;
                break;
            }
            case 121: {
                // Pushes two null references; the int halves of those slots keep their old values.
                objectStack[stackPointer] = null;
                objectStack[stackPointer + 1] = null;
                stackPointer += 2;
                break;
            }
            // 0x7A
            case 122: {
                int[] intStack = this.intStack;
                // Pushes 21 twice; the second slot is filled by copying the first.
                intStack[stackPointer] = 21;
                intStack[stackPointer + 1] = intStack[stackPointer];
                this.stackPointer = stackPointer + 2;
                break;
            }
            // 0x7B 0173
            case 123: {
                // Turns [x, a, b] into [a ^ b, x]: [1, 6, 3] gives [5, 1].
                stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 1] = intStack[stackPointer] ^ intStack[stackPointer - 1];
                int i = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = i;
                break;
            }
            // 0x7C 0174
            case 124: {
                // Overwrites the top with a copy of the pair beneath and nulls its reference: [a,
                // b, c] becomes [a, b, a, b].
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;
                int[] intStack = this.intStack;
                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = intStack[stackPointer - 3];
                break;
            }
            // 0x7D 0175
            case 125: {
                // Negates the top, pops it and ORs it into the entry below: [a, b] becomes [a |
                // -b].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 2] |= intStack[stackPointer - 1];
                break;
            }
            // 0x7E 0176
            case 126: {
                // Works like opcode 98 followed by a pop: [w, x, y, z] becomes [y << z, w, x], so
                // [1, 2, 3, 2] gives [12, 1, 2].
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] <<= intStack[stackPointer - 1];

                int i = intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = i;
                this.stackPointer = stackPointer - 1;
                objectStack[stackPointer - 1] = null;
                break;
            }
            // 0x7F 0177
            case 127: {
                // Turns [x, a, b] into [x - (a ^ -b)]: [10, 0, 3] gives 10 - (-3) = 13.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] -= intStack[stackPointer - 2];
                break;
            }
            //0x80
            case 128: {

                // Pops b and leaves a - b; the popped reference is not nulled.
                int[] intStack = this.intStack;
                stackPointer--;
                intStack[stackPointer - 1] -= intStack[stackPointer];
                break;
            }
            // 0x81
            case 129: {
                // Pushes the top modulo 128 above the original: 300 gives [300, 44].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer + 1] = 128;
                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] %= intStack[stackPointer + 1];
                break;
            }
            case 130: {
                intStack[stackPointer++] = 1;
                break;
            }
            // 0x83
            case 131: {
                // Rotates the top three, then pops and ANDs: [a, b, c] becomes [c, a & b], so [6,
                // 3, 9] gives [9, 2].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer];
                objectStack[stackPointer] = null;
                this.stackPointer = stackPointer - 1;

                intStack[stackPointer - 2] &= intStack[stackPointer - 1];
                break;
            }
            //0x84
            case 132: {
                // Needs three entries. [x, a, b] becomes [x, a ^ b, x, -(a ^ b)], so [1, 6, 3]
                // gives [1, 5, 1, -5].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = intStack[stackPointer - 3];
                intStack[stackPointer] = -intStack[stackPointer];
                break;
            }
            // 0x85
            case 133: {
                // Works like opcode 26 but with XOR: [1, 2, 6, 3] becomes [5, 1, 2].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];

                int i = intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = i;
                this.stackPointer = stackPointer - 1;
                objectStack[stackPointer - 1] = null;
                break;
            }
            // 0x86
            case 134: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                // Always pushes 0, computed as 2 % 2 in the two slots above the top.
                intStack[stackPointer] = 2;
                intStack[stackPointer + 1] = 2;

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] %= intStack[stackPointer + 1];
                break;
            }

            // 0x87
            case 135: {
                intStack[stackPointer++] = 45;
                break;
            }
            // 0x88
            case 136: {
                // Negates the top, pops it and XORs it into the entry below: [a, b] becomes [a ^
                // -b].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];

                break;
            }
            // 0x89 0211
            case 137: {
                // Turns [a, b] into [a + 2b]: [3, 4] gives 11.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 1;

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] << intStack[stackPointer];

                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
                break;
            }
            // 0x8a 0212
            case 138: {
                intStack[stackPointer++] = 83;
                break;
            }
            /* 0x8b 0213 */
            case 139: {
                // Pops c and nulls its reference, then swaps the remaining pair: [a, b, c] becomes
                // [b, a].
                int[] intStack = this.intStack;
                stackPointer -= 1;
                objectStack[stackPointer] = null;

                int i = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = i;
                break;
            }
            // 0x8c 0214
            case 140: {
                // Turns [v, w, x, y] into [v | (w & (x ^ y))]: [8, 7, 6, 3] gives 13.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];
                intStack[stackPointer - 3] &= intStack[stackPointer - 2];
                this.stackPointer = stackPointer - 3;
                intStack[stackPointer - 4] |= intStack[this.stackPointer];
                break;
            }
            // 0x8d 0215
            case 141: {
                // Consumes three entries. Their combined XOR is left in the first free slot, and
                // that slot's reference is nulled.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];
                intStack[stackPointer - 3] ^= intStack[stackPointer - 2];

                this.stackPointer = stackPointer - 3;
                objectStack[stackPointer - 3] = null;
                break;
            }
            // 0x8e 0216
            case 142: {
                // Turns [a, b] into [a & b, 1]. Only the local pointer is decremented, so the
                // depth does not change.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];

                intStack[--stackPointer] = 1;
                break;
            }
            // 0x8f 0217
            case 143: {
                // Turns [x, a, b] into [x, a << b, x, a << b]: [1, 3, 2] gives [1, 12, 1, 12].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] <<= intStack[stackPointer - 1];

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = intStack[stackPointer - 3];
                break;
            }

            // 0x90 0220
            case 144: {
                // Turns [a, b] into [(a & b) << 1]: [6, 3] gives 4.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];

                intStack[stackPointer - 1] = 1;

                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 2] <<= intStack[stackPointer - 1];
                break;
            }
            // 0x91 0221
            case 145: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 23;
                intStack[stackPointer + 1] = 0;

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] /= intStack[stackPointer + 1];
                break;
            }
            // 0x92 0222
            case 146: {
                intStack[stackPointer++] = 38;
                break;
            }
            case 147: {
                intStack[stackPointer++] = 40;
                break;
            }
            // 0x94 0224
            case 148: {
                // Pops the top reference into object slot 9, which opcodes 57, 59 and 213 read.
                int stackPointer = --this.stackPointer;
                objectStack[9] = objectStack[stackPointer];

                objectStack[stackPointer] = null;
                break;
            }
            // 0x95 0225
            case 149: {
                // Pops the top reference into object slot 10, which opcode 151 reads.
                int stackPointer = --this.stackPointer;
                objectStack[10] = objectStack[stackPointer];

                objectStack[stackPointer] = null;
                break;
            }
            // 0x96 0226
            case 150: {
                // Duplicates the top reference; the int half of the new entry is stale.
                stackPointer++;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                break;
            }
            // 0x97 0227
            case 151: {
                // Exchanges the top reference: the old top goes to object slot 11 and object slot
                // 10 takes its place, with no change in depth.
                int stackPointer = this.stackPointer;
                objectStack[11] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;

                objectStack[stackPointer - 1] = objectStack[10];
                this.stackPointer = stackPointer;
                break;
            }
            // 0x98 0230
            case 152: {
                // Pushes object slot 11, which opcodes 151 and 172 fill.
                objectStack[stackPointer++] = objectStack[11];
                break;
            }
            // 0x99 0231
            case 153: {
                intStack[stackPointer++] = 5;
                break;
            }
            // 0x9a 0232
            case 154: {
                // Turns [x, a, b] into [x + (a | -b)]: [10, 0, 4] gives 6.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                intStack[stackPointer - 2] |= intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] += intStack[stackPointer - 2];
                break;
            }
            // 0x9b 0233
            case 155: {
                // Turns [a] into [a, 79, a, 79], following the layout of opcode 39.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 79;

                this.stackPointer = stackPointer + 3;
                intStack[stackPointer + 2] = intStack[stackPointer];
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                break;
            }
            // 0x9c 0234
            case 156: {
                // ORs the top pair and overwrites the top with 1: [a, b] becomes [a | b, 1].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] |= intStack[stackPointer - 1];

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = 1;
                break;
            }
            // 0x9d 0235
            case 157: {
                // Negates the top in place, then pushes a ^ -b: [a, b] becomes [a, -b, a ^ -b].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];

                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] ^= intStack[stackPointer + 1];
                break;
            }
            // 0x9e 0236
            case 158: {
                intStack[stackPointer++] = 4;
                break;
            }
            // 0x9f 0237
            case 159: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                // Pushes -7 twice; the constant is negated in place before it is copied.
                intStack[stackPointer] = 7;

                intStack[stackPointer] = -intStack[stackPointer];
                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] = intStack[stackPointer];
                break;
            }
            // 0xa0 0240
            case 160: {
                // ANDs the top pair and overwrites the top with -1: [a, b] becomes [a & b, -1].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = -1;
                break;
            }
            // 0xa1 0241
            case 161: {
                // Turns [w, x, y, z] into [w & (x | y)], dropping z: [12, 4, 1, 0] gives 4.
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;

                int[] intStack = this.intStack;
                intStack[stackPointer - 3] |= intStack[stackPointer - 2];
                this.stackPointer = stackPointer - 3;
                intStack[stackPointer - 4] &= intStack[stackPointer - 3];
                break;
            }
            // 0xa2
            case 162: {
                // Turns [x, a, b] into [x - a]; b is dropped unread with its reference.
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;
                this.stackPointer = stackPointer - 2;
                int[] intStack = this.intStack;
                intStack[stackPointer - 3] -= intStack[stackPointer - 2];
                break;
            }
            //0xa3 0243
            case 163: {
                // Subtracts and overwrites the top with 1: [a, b] becomes [a - b, 1].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] -= intStack[stackPointer - 1];
                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = 1;
                break;
            }
            // 0xa4 0244
            case 164: {

                // Subtracts and copies the difference up: [a, b] becomes [a - b, a - b].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] -= intStack[stackPointer - 1];

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            }
            // 0xa5 0245
            case 165: {
                // Turns [a] into [a, 5, a, 5], following the layout of opcode 39.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 5;

                this.stackPointer = stackPointer + 3;
                intStack[stackPointer + 2] = intStack[stackPointer];

                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                break;
            }
            // 0xa6 0246
            case 166: {
                // Turns [a, b] into [a & -b, 1]: [6, 4] gives [4, 1].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = 1;
                break;
            }
            //0xa7 0247
            case 167: {
                // Turns [x, a, b] into [x + (a << b)]: [1, 3, 2] gives 13.
                int stackPointer = this.stackPointer;

                int[] intStack = this.intStack;
                intStack[stackPointer - 2] <<= intStack[stackPointer - 1];
                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] += intStack[stackPointer - 2];
                break;
            }
            // 0xa8 0250
            case 168: {
                // Pops an int[] reference. Its length is computed into the slot that becomes the
                // first free slot, and that reference is nulled. It throws as opcode 106 does on
                // null or on another type.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer - 1] = (( (int[]) objectStack[stackPointer - 1] )).length;
                objectStack[this.stackPointer = stackPointer - 1] = null;
                break;
            }
            case 169: {
                intStack[stackPointer++] = 59;
                break;
            }
            case 170: {
                intStack[stackPointer++] = 0;
                break;
            }
            case 171: {
                intStack[stackPointer++] = 57;
                break;
            }
            case 172: {
                int stackPointer = --this.stackPointer;
                // Pops the top reference into object slot 11, which opcodes 152 and 177 push.
                objectStack[11] = objectStack[stackPointer];
                objectStack[stackPointer] = null;

                break;
            }
            case 173: {
                // Pops an Object[] reference and stores its length in int slot 12, which opcode
                // 176 pushes. A null or another type throws.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer - 1] = (( (Object[]) objectStack[stackPointer - 1] )).length;
                objectStack[stackPointer - 1] = null;
                intStack[12] = intStack[this.stackPointer = stackPointer - 1];
                break;
            }
            case 174: {
                int i;
                int[] intStack = this.intStack;
                // Pops the top into int slot 13, which opcodes 175, 177 and 181 read.
                intStack[13] = intStack[i = --stackPointer];
                break;
            }
            // 0xaf 0257
            case 175: {
                int[] intStack = this.intStack;
                // Pushes int slot 13 without clearing it.
                intStack[stackPointer++] = intStack[13];
                break;
            }
            // 0xb0 0260
            case 176: {
                int[] intStack = this.intStack;
                // Pushes the array length saved in int slot 12.
                intStack[stackPointer++] = intStack[12];
                break;
            }
            // b1 0261
            case 177: {
                int[] intStack = this.intStack;
                // Pushes object slot 11 and then int slot 13 as two entries. This is the
                // reference-then-index layout that opcode 178 reads.
                int stackPointer = this.stackPointer;
                objectStack[stackPointer] = objectStack[11];
                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] = intStack[13];
                break;
            }
            // b2 0262
            case 178: {

                // Treats the reference second from the top as an Object[] and the top int as an
                // index. It puts the element into both object slots, so the pair becomes two
                // references to it with no change in depth. An index outside the array throws
                // ArrayIndexOutOfBoundsException.
                int stackPointer = this.stackPointer;
                this.stackPointer = stackPointer - 1;
                Object array = objectStack[stackPointer - 2];
                objectStack[stackPointer - 2] = null;
                objectStack[stackPointer - 2] = ( (Object[]) array )[intStack[stackPointer - 1]];

                this.stackPointer = stackPointer;
                objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
                break;
            }
            // b3
            case 179: {
                int stackPointer = this.stackPointer;
                // Pops the top reference into object slot 14, which is also the deepest stack
                // slot; opcode 180 pushes it back.
                objectStack[14] = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                this.stackPointer--;
                break;
            }
            // b4
            case 180: {
                // Pushes the reference held in object slot 14.
                objectStack[stackPointer++] = objectStack[14];
                break;
            }
            // b5 0265
            case 181: {
                // Pushes [i, 1, i, 1], where i is int slot 13, growing the depth by four.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = intStack[13];

                intStack[stackPointer + 1] = 1;
                this.stackPointer = stackPointer + 4;
                intStack[stackPointer + 3] = intStack[stackPointer + 1];

                intStack[stackPointer + 2] = intStack[stackPointer];
                break;
            }

            // b6 0266
            case 182: {
                // XORs the top pair and rotates the result under two entries, keeping the depth:
                // [w, x, y, z] becomes [y ^ z, w, x, y ^ z].
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];
                int i = intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = i;
                this.stackPointer = stackPointer;
                break;
            }
            // b7 0267
            case 183: {
                // Overwrites the top with a & b from the pair beneath and nulls its reference: [6,
                // 3, 9] becomes [6, 3, 2].
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;
                int[] intStack = this.intStack;
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = intStack[stackPointer - 3];

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] &= intStack[stackPointer];
                break;
            }
            // b8 0270
            case 184: {
                // Pushes a | -b above the pair: [a, b] becomes [a, b, a | -b].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];

                intStack[stackPointer + 1] = -intStack[stackPointer + 1];
                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] |= intStack[stackPointer + 1];
                break;
            }
            // b9 0271
            case 185: {
                // Pops b with its reference, negates a, then pops again and XORs: [x, a, b]
                // becomes [x ^ -a], so [1, 4, 9] gives -3.
                stackPointer--;
                objectStack[stackPointer] = null;
                int[] intStack = this.intStack;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 1] ^= intStack[stackPointer];
                break;
            }
            // ba
            case 186: {
                // Pops both entries of [a, b] and stores a - b in int slot 13: [10, 3] stores 7.
                int stackPointer = this.stackPointer, i;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] -= intStack[stackPointer - 1];

                intStack[13] = intStack[(this.stackPointer = (i = stackPointer - 1) - 1)];
                break;
            }
            // bb 0273
            case 187: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer++;
                // Pushes -49, which is written and then negated in the new slot.
                intStack[stackPointer] = 49;
                intStack[stackPointer] = -intStack[stackPointer];
                break;
            }
            // 0xbc
            case 188: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer++;
                // Pushes the negation of the top: [a] becomes [a, -a].
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer] = -intStack[stackPointer];

                break;
            }
            // 0xbd 0275
            case 189: {
                // Turns [a] into [a, -1, a]; the AND with -1 leaves the copy unchanged.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = -1;
                intStack[stackPointer + 2] = intStack[stackPointer];

                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] &= intStack[stackPointer + 2];
                break;
            }
            //0xbe 0276
            case 190: {
                // Overwrites the top with the negation of the entry below and nulls its reference:
                // [a, b] becomes [a, -a].
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;

                int[] intStack = this.intStack;
                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];

                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                break;
            }
            //0xbf 0277
            case 191: {
                // Turns [a, b] into [~b, a] without changing the depth. The left index is
                // evaluated before the right one, so the decremented local selects the top and the
                // -1 scratch just above it. [1, 5] gives [-6, 1].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = -1;

                intStack[--stackPointer] ^= intStack[stackPointer + 1];

                int i = intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = i;
                break;
            }
            //0xc0 0300
            case 192: {
                // Subtracts and overwrites the top with -1: [a, b] becomes [a - b, -1].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] -= intStack[stackPointer - 1];

                this.stackPointer = stackPointer;
                intStack[stackPointer - 1] = 1;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                break;
            }
            // 0xc1
            case 193: {
                intStack[stackPointer++] = 3;
                break;
            }
            // 0xc2
            case 194: {
                // Pops b and leaves a with the bits of b cleared: [7, 2] gives 5.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = -1;

                this.stackPointer = stackPointer - 1;
                intStack[stackPointer - 1] ^= intStack[stackPointer];
                intStack[stackPointer - 2] &= intStack[this.stackPointer];
                break;
            }
            // 0xc3
            case 195: {
                // Turns [x, a, b] into [x - (a | b)].
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] |= intStack[stackPointer - 1];
                intStack[stackPointer - 3] -= intStack[stackPointer - 2];
                this.stackPointer = stackPointer - 2;
                break;
            }
            // 0xc4
            case 196: {
                intStack[stackPointer++] = 51;
                break;
            }
            // 0xc5
            case 197: {
                // Pushes the bitwise NOT of the top: [a] becomes [a, ~a].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer + 1] = -1;
                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] ^= intStack[stackPointer + 1];
                break;
            }
            // 0xc6
            case 198: {
                // Swaps the pair, pops the old lower entry and negates what remains: [3, 5]
                // becomes [-5].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                int i = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = i;
                this.stackPointer = stackPointer - 1;
                objectStack[stackPointer - 1] = null;

                intStack[stackPointer - 2] = -intStack[stackPointer - 2];
                break;
            }
            // 0xc7
            case 199: {
                // Pushes a ^ b above the pair: [a, b] becomes [a, b, a ^ b].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];

                this.stackPointer = stackPointer + 1;
                intStack[stackPointer] ^= intStack[stackPointer + 1];
                break;
            }
            // 0xc8
            case 200: {
                intStack[stackPointer++] = 91;
                break;
            }
            //0xc9
            case 201: {
                // Pops b and leaves -(a | b).
                stackPointer--;
                int[] intStack = this.intStack;
                intStack[stackPointer - 1] |= intStack[stackPointer];
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                break;
            }
            // 0xca
            case 202: {
                // Swaps the top pair, drops the lower entry (originally a) and subtracts b from x:
                // [10, 4, 3] becomes [7].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                int i = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = i;
                objectStack[stackPointer - 1] = null;

                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] -= intStack[stackPointer - 2];
                break;
            }
            // 0xcb
            case 203: {
                // Turns [a] into [a, -67, a, -67], following the layout of opcode 39.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 67;
                intStack[stackPointer] = -intStack[stackPointer];

                this.stackPointer = stackPointer + 3;
                intStack[stackPointer + 2] = intStack[stackPointer];
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                break;
            }
            // 0xcc
            case 204: {
                // Pops b and leaves a ^ ~b: [6, 3] gives -6.
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer] = -1;

                intStack[stackPointer - 1] ^= intStack[stackPointer];

                intStack[stackPointer - 2] ^= intStack[this.stackPointer = stackPointer - 1];

                break;
            }
            // 0xcd
            case 205: {
                // Turns [a] into [a, -111, a, -111], following the layout of opcode 39.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer] = 111;
                intStack[stackPointer] = -intStack[stackPointer];
                this.stackPointer = stackPointer + 3;
                intStack[stackPointer + 2] = intStack[stackPointer];

                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                break;
            }
            // 0xce
            case 206: {
                // Replaces the top with a copy of the pair beneath after negating b: [a, b, c]
                // becomes [a, -b, a, -b].
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;
                int[] intStack = this.intStack;
                intStack[stackPointer - 2] = -intStack[stackPointer - 2];

                this.stackPointer = stackPointer + 1;

                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = intStack[stackPointer - 3];
                break;
            }
            // 0xcf
            case 207: {
                // Turns [x, a, b] into [x - (a ^ b)].
                int stackPointer = this.stackPointer;

                int[] intStack = this.intStack;
                intStack[stackPointer - 2] ^= intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] -= intStack[stackPointer - 2];
                break;
            }
            // 0xd0
            case 208: {

                // Appends the pair (a, -b) twice, growing the depth by four: [a, b] becomes [a, b,
                // a, -b, a, -b].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer + 1] = -intStack[stackPointer + 1];

                this.stackPointer = stackPointer + 4;
                intStack[stackPointer + 3] = intStack[stackPointer + 1];
                intStack[stackPointer + 2] = intStack[stackPointer];

                break;
            }

            // 0xd1
            case 209: {

                // Drops z, ANDs x with y and rotates the result under v and w: [1, 4, 6, 3, 9]
                // becomes [2, 1, 4, 2].
                int stackPointer = this.stackPointer;
                objectStack[stackPointer - 1] = null;

                int[] intStack = this.intStack;
                intStack[stackPointer - 3] &= intStack[stackPointer - 2];
                this.stackPointer = stackPointer - 1;
                int i = intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = intStack[stackPointer - 5];
                intStack[stackPointer - 5] = i;
                break;
            }
            // 0xd2
            case 210: {
                // ANDs a copy of the pair and rotates the result under both originals: [6, 3]
                // becomes [2, 6, 3, 2].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;

                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];

                intStack[stackPointer] &= intStack[stackPointer + 1];

                this.stackPointer = stackPointer + 2;

                int i = intStack[stackPointer + 1] = intStack[stackPointer];
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = i;
                break;
            }
            // 0xd3
            case 211: {
                // Turns [x, a, b] into [x + (a | b)].
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 2] |= intStack[stackPointer - 1];

                this.stackPointer = stackPointer - 2;
                intStack[stackPointer - 3] += intStack[stackPointer - 2];
                break;
            }

            // 0xd4
            case 212: {
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                // Sets int slot 10 to 1 by way of the first free slot; the depth is unchanged.
                intStack[stackPointer] = 1;

                intStack[10] = intStack[stackPointer];

                break;
            }
            // d5
            case 213: {
                int stackPointer = this.stackPointer;
                // Pushes the reference in object slot 9 twice.
                objectStack[stackPointer] = objectStack[9];
                objectStack[stackPointer + 1] = objectStack[stackPointer];
                this.stackPointer = stackPointer + 2;

                break;
            }
            // 0xd6
            case 214: {
                // Replaces a top Object[] reference with the int 1 and saves its length in int
                // slot 12. Java evaluates the left index before the decrement, so both sides name
                // the top slot.
                int[] intStack = this.intStack;
                int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = ( (Object[]) objectStack[--stackPointer] ).length;
                objectStack[stackPointer] = null;
                intStack[12] = intStack[stackPointer];
                intStack[stackPointer] = 1;
                this.stackPointer = stackPointer + 1;
                break;
            }
            // 0xd7
            case 215: {
                intStack[stackPointer++] = 109;
                break;
            }
            // 0xd8
            case 216: {
                // Pushes a | b and then 1 above the pair: [a, b] becomes [a, b, a | b, 1].
                int stackPointer = this.stackPointer;
                int[] intStack = this.intStack;
                intStack[stackPointer + 1] = intStack[stackPointer - 1];
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer] |= intStack[stackPointer + 1];
                this.stackPointer = stackPointer + 2;
                intStack[stackPointer + 1] = 1;
                break;
            }
            // 0xd9
            case 217: {
                intStack[stackPointer++] = 6;
                break;
            }
            // 0xda
            case 218: {
                intStack[stackPointer++] = 21;
                break;
            }
            // 0xdb
            case 219: {
                intStack[stackPointer++] = 76;
                break;
            }
            // 0xdc
            case 220: {
                intStack[stackPointer++] = 18;
                break;
            }
            // 0xdd
            case 221: {
                intStack[stackPointer++] = 52;
                break;
            }
            // 0xde
            case 222: {
                intStack[stackPointer++] = 2;
                break;
            }
            // 0xdf
            case 223: {
                intStack[stackPointer++] = 79;
                break;
            }

            // Opcode 0 also lands here and returns 0, which is the same value that handled opcodes
            // return.
            default:
                return dummy;
        }

        return 0;
    }
}
