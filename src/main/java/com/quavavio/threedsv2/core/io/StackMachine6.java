/*
 * Implements a small interpreter whose single entry point, run, applies one integer opcode to two
 * parallel stacks: an int stack for arithmetic and bitwise work and an object stack for
 * references, both indexed by the same top counter. Callers set inputValue and offset, drive run
 * with a sequence of opcodes, and read results back from the public result and outputValue fields.
 * The constructor fills object slots 8 and 9, and slots 10 and 11 act as two storage registers.
 * The read cursor used by opcodes 27 and 65 must first be placed by opcode 26.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine. Each call to {@link #run(int)} executes one opcode against the
 * int and object stacks; an unknown opcode is returned unchanged, every other one returns 0.
 */
public class StackMachine6
{
    /**
     * Each opcode indexes this array and objectStack with the same stackTop, so an entry at a
     * given depth may hold an int, an object or both; with length 12, any write past index 11
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[12];
    private final long[] longStack = new long[12];
    private final float[] floatStack = new float[12];
    private final double[] doubleStack = new double[12];
    /**
     * Indices 8 to 11 serve as fixed slots rather than stack entries: 8 and 9 come from the
     * constructor, and 10 and 11 are written by opcodes 66, 67 and 80.
     */
    private final Object[] objectStack = new Object[12];

    /**
     * Index of the next free entry; live entries are 0 to stackTop - 1. Several opcodes write
     * scratch values at or above this index without counting them, so nothing above the top is
     * preserved.
     */
    private int stackTop;

    public Object inputValue;       // pushed by opcodes 63 and 64
    public Object outputValue;      // set by opcodes 30 and 65
    public int result;              // flag or value produced by the last test / read opcode
    public int offset;              // unwind distance and pushable operand
    public double scratchDouble;
    public long scratchLong;
    public float floatValue;

    public float spareFloat;
    public double spareDouble;
    public long spareLong;

    /**
     * Cursor over entries left above the top by opcode 26; opcodes 27 and 65 both advance it, so
     * interleaving them reads consecutive indices from the same run.
     */
    private int readIndex;

    public StackMachine6(Object element, Object parent) {
        this.objectStack[8] = element;
        this.objectStack[9] = parent;

        stackTop = 0;
        // -1 marks the cursor as unset; running opcode 27 or 65 before 26 indexes -1 and throws
        // ArrayIndexOutOfBoundsException.
        readIndex  = -1;
    }

    /**
     * Stack depth is never checked, so each opcode relies on the caller having pushed enough
     * entries. In the comments below, a list such as [a, b] names the top entries from lower to
     * top.
     */
    public int run(int op) {
        switch(op) {
            case 1 :   // CURRENT_TOP
                // Pushes the reference held in fixed slot 9, which the constructor set from its
                // parent argument.
                objectStack[stackTop++] = objectStack[9];
                break;

            case 2 :   // IS_NOT_NULL_POP
                // Pops one object and sets result to 1 if it was non-null, else 0; the slot is
                // nulled so the popped reference is not retained.
                stackTop--;
                this.result = (objectStack[stackTop] == null ? 0 : 1);
                this.objectStack[stackTop] = null;
                break;

            case 3 :   // ONE
                intStack[stackTop++] = 1;
                break;

            case 4 :   // ZERO
                intStack[stackTop++] = 0;
                break;

            case 5 :   // TWO
                intStack[stackTop++] = 2;
                break;

            case 6 :   // REMAINDER_PREV
                stackTop--;
                // Pops b and leaves a % b, e.g. [7, 3] becomes [1]; a zero divisor throws
                // ArithmeticException, and a negative a gives a negative remainder.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 7 :   // POP
                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 8 :   // NOP
                break;

            case 9 :   // PEEK_TOP
                // Reads the top int into result without popping it.
                this.result = intStack[stackTop - 1];
                break;

            case 10 :  // OFFSET
                // Pushes the current offset field, letting a caller feed an operand in without a
                // constant opcode.
                intStack[stackTop++] = offset;
                break;

            case 11 :  // CONST_65
                intStack[stackTop++] = 65;
                break;

            case 12 :  // NG_TOP
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                break;

            case 13 :  // DUP_TOP
                intStack[stackTop] = intStack[stackTop - 1];
                stackTop++;
                break;

            case 14 :  // PUSH_MINUS_ONE_DUP_AND
                // Pushes -1 and a copy of the entry below it: [a] becomes [a, -1, a], because a &
                // -1 is a. A spare -1 stays one slot above the new top.
                intStack[stackTop] = -1;
                intStack[stackTop + 2] = intStack[stackTop];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                stackTop += 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;

            case 15 :  // COMPLEMENT_TOP
                // The -1 written at stackTop is scratch above the top; the result is the bitwise
                // complement, e.g. 5 becomes -6, with depth unchanged.
                intStack[stackTop] = -1;
                intStack[stackTop - 1] = intStack[stackTop] ^ intStack[stackTop - 1];
                break;

            case 16 :  // ROTATE_LEFT_3
                // Copies the top one slot up and rotates: [x, y, z] becomes [z, x, y, z], e.g. [1,
                // 2, 3] becomes [3, 1, 2, 3], so depth grows by one.
                intStack[stackTop] = intStack[stackTop - 1];
                int temp = intStack[stackTop++];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = temp;
                break;

            case 17 :  // OR_PREV
                // Drops the top and ORs the two entries below it: [a, b, c] becomes [a | b], e.g.
                // [4, 1, 9] becomes [5].
                this.objectStack[stackTop - 1] = null;
                stackTop -= 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                break;

            case 18 :  // AND_PREV_SWAP
                // [a, b, c] becomes [b & c]. The AND lands one below the top, the swap moves it
                // down one place, and the two-entry pop cuts off a and c; e.g. [9, 6, 3] becomes
                // [2].
                intStack[stackTop - 2] = intStack[stackTop - 2] & intStack[stackTop - 1];

                temp = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = temp;

                stackTop -= 2;
                this.objectStack[stackTop] = null;
                break;

            case 19 :  // NG_TOP_DUP_TWO
                // [b, a] becomes [b, -a, b, -a], e.g. [2, 3] becomes [2, -3, 2, -3].
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                stackTop += 2;
                break;

            case 20 :  // AND_PREV_ROTATE_RIGHT_4
                // ANDs the top two, then rotates four entries so the result also lands at the
                // bottom: [w, x, y, z] becomes [y & z, w, x, y & z], with depth unchanged.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = intStack[stackTop - 1];
                break;

            case 21 :  // OR_PREV_ADD_PREV
                // [a, b, c] becomes [a + (b | c)], e.g. [10, 4, 1] becomes [15].
                temp = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 1] | temp;
                stackTop -= 2;

                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 22 :  // DUP_TOP_AND_NG_TOP
                // Java evaluates the left array index before the right-hand side, so this writes
                // the old top into intStack[stackTop] and only then uses the incremented stackTop;
                // with the next line, [a] becomes [a, -a].
                intStack[stackTop] = intStack[stackTop++ - 1];
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                break;

            case 23 :  // COMPLEMENT_TOP_AND_SWAP_PREV
                // [b, a] becomes [~a, b], e.g. [3, 5] becomes [-6, 3]; the -1 at stackTop is
                // scratch.
                intStack[stackTop] = -1;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                temp = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = temp;
                break;

            case 24 :  // SUBTRACT_ONE_PREV
                // [a, b, c] becomes [a - b, 1], e.g. [10, 3, 7] becomes [7, 1]; the top object
                // slot is nulled before the pop.
                this.objectStack[stackTop - 1] = null;
                intStack[stackTop - 3] = intStack[stackTop - 3] - intStack[stackTop - 2];
                intStack[stackTop - 2] = 1;
                stackTop--;
                break;

            case 25 :  // SUBTRACT_PREV_DUP
                // [a, b] becomes [a - b, a - b], with depth unchanged.
                intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;

            case 26 :  // UNWIND
                // Lowers the top by offset without clearing anything and points the cursor at the
                // first abandoned entry, so opcodes 27 and 65 can walk back up through them. For
                // example, with five entries and offset 3, reads start at index 2. A negative
                // offset raises the top instead.
                stackTop -= this.offset;
                this.readIndex = stackTop;
                break;

            case 27 :  // NEXT_UNWOUND
                // Each call copies the next entry into result and moves the cursor one index up.
                this.result = intStack[this.readIndex++];
                break;

            case 28 :  // TOP_MOD_128
                // Java's % keeps the dividend's sign, so -130 becomes -2 rather than 126.
                intStack[stackTop] = 128;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 29 :  // IS_PREV_ZERO_POP
                // Pops and sets result to 1 when the popped int is 0, otherwise 0; no object slot
                // is cleared here.
                stackTop--;
                this.result = (intStack[stackTop] == 0 ? 1 : 0);
                break;

            case 30: // TAKE_TOP
                // Copies the top reference out and nulls its slot, but stackTop is unchanged, so
                // the entry still counts as live, now holding null.
                this.outputValue = this.objectStack[stackTop - 1];
                this.objectStack[stackTop - 1] = null;
                break;

            case 31: // NULL
                // Only the object slot is written; the int slot at this index keeps whatever value
                // it held.
                objectStack[stackTop++] = null;
                break;

            case 32 :  // TOP_INT_LENGTH
                // Replaces the top object, which must be an int[], with its length in the int
                // slot; any other type throws ClassCastException, and null throws
                // NullPointerException.
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                break;

            case 33 :  // NEG_105
                intStack[stackTop++] = 105;
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                break;

            case 34 :  // NEG_ONE
                intStack[stackTop++] = -1;
                break;

            case 35 :  // XOR_PREV_ROTATE_LEFT_3
                // XORs the top two, rotates four entries, then pops one: [v, w, x, y] becomes [x ^
                // y, v, w], e.g. [1, 2, 6, 3] becomes [5, 1, 2].
                intStack[stackTop - 2] = intStack[stackTop - 2] ^ intStack[stackTop - 1];

                // rotate left
                intStack[stackTop - 1] = intStack[stackTop - 2];
                temp = intStack[stackTop - 1];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = temp;

                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 36 :  // AND_PREV_OR_PREV
                // [a, b, c] becomes [a & (b | c)], e.g. [12, 4, 1] becomes [4].
                temp = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 1] | temp;
                stackTop -= 2;

                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;

            case 37 :  // SWAP_PREV
                temp = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = temp;
                break;

            case 38 :  // SUBTRACT_PREV_INC
                // [a, b] becomes [a - b].
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;

            case 39 :  // DUP_NGTOP_OR_NG_TOP
                // [b, a] becomes [b, -a, b | -a], e.g. [2, 3] becomes [2, -3, -1].
                intStack[stackTop - 1] = -intStack[stackTop - 1];

                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop]     = intStack[stackTop - 2];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                break;

            case 40 :  // LEFT_SHIFT_PREV_INC
                // [a, b] becomes [a << b]; Java uses only the low five bits of b, so a shift of 33
                // acts as a shift of 1.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                break;

            case 41 :  // ROTATE_LEFT_3_CLEAR
                // Same rotation as opcode 16 followed by a pop, so depth is unchanged: [x, y, z]
                // becomes [z, x, y], e.g. [1, 2, 3] becomes [3, 1, 2].
                intStack[stackTop] = intStack[stackTop - 1];
                temp = intStack[stackTop++];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = temp;

                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 42 :  // XOR_PREV_INC
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                break;

            case 43 :  // DUP_128
                // [a] becomes [a, a, 128].
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop += 2;
                break;

            case 44 :  // IS_PREV_NOT_ZERO_POP
                // Pops and sets result to 1 when the popped int is non-zero, otherwise 0.
                stackTop--;
                this.result = (intStack[stackTop] == 0 ? 0 : 1);
                break;

            case 45 :  // MODULO_TWO
                // Leaves the top's remainder mod 2 in place, which is -1 for negative odd values.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 46 :  // ADD_59
                intStack[stackTop] = 59;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 47 :  // CONST_128
                intStack[stackTop++] = 128;
                break;

            case 48 :  // TOP_INT_LENGTH_POP
                // Writes the array length into the top int slot and then pops that same entry, so
                // the live stack loses the array; the cast still throws for a null or non-int[]
                // top.
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 49 :  // CONST_9
                intStack[stackTop++] = 9;
                break;

            case 50 :  // DUP_TWO_NG_TOP
                // [b, a] becomes [b, a, b, -a].
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                stackTop += 2;
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                break;

            case 51 :  // DUP_TWO
                // [b, a] becomes [b, a, b, a].
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                stackTop += 2;
                break;

            case 52 :  // COMPLEMENT_TOP_XOR_PREV_PLUS_ONE
                // [b, a] becomes [b & ~a], clearing a's bits from b, e.g. [7, 2] becomes [5].
                intStack[stackTop] = -1;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;

            case 53 :  // SWAP_PREV_PLUS_ONE
                // [b, a] becomes [a, b, -1].
                temp = intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = temp;
                intStack[stackTop++] = -1;
                break;

            case 54 :  // AND_PREV_OR_PREV_ROT_THREE
                // Needs five entries: [n, o, p, q, r] becomes [m, n, o, m] with m = p | (q & r),
                // e.g. [1, 2, 4, 6, 3] becomes [6, 1, 2, 6].
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                intStack[stackTop - 2] = intStack[stackTop - 2] | intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = intStack[stackTop - 1];
                break;

            case 55 :  // NG_PREV_DUP_TWO
                // Overwrites the top with copies: [c, b, a] becomes [c, -b, c, -b], e.g. [4, 5, 9]
                // becomes [4, -5, 4, -5]; a is discarded.
                this.objectStack[stackTop - 1] = null;
                intStack[stackTop - 2] = -intStack[stackTop - 2];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop - 1] = intStack[stackTop - 3];
                stackTop++;

                break;

            case 56 :  // XOR_PREV_POP
                // The XOR of the top two is written at an index that the two-entry pop leaves
                // exactly at stackTop, outside the live entries, so the live stack only loses its
                // top two values.
                temp = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 1] ^ temp;
                stackTop -= 2;
                objectStack[stackTop] = null;
                break;

            case 57 :  // AND_PREV_INC_POP
                // [a, b] becomes [a & b].
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;

            case 58 :  // CONST_ONE_LEFT_SHIFT_PREV
                // Shifts the top left by one, doubling it, e.g. 5 becomes 10; the 1 is scratch.
                intStack[stackTop] = 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                break;

            case 59 :  // ADD_PREV_DUP
                // [a, b] becomes [a + b, a + b].
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;

            case 60 :  // NEXT_INT_POP
                // Pops the top int into result.
                this.result = intStack[--stackTop];
                break;

            case 61 :  // CONST_64
                intStack[stackTop++] = 64;
                break;

            case 62 :  // CONST_58
                intStack[stackTop++] = 58;
                break;

            case 63 :  // RESET_DEF_INPUT
                // Nulls every live object slot from the top down, then restarts with inputValue as
                // the only entry. Int slots are not cleared, and with stackTop at 0 the loop does
                // nothing.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                stackTop = 1;
                objectStack[0] = inputValue;
                break;

            case 64 :  // DEF_INPUT
                objectStack[stackTop++] = inputValue;
                break;

            case 65 :  // FORWARD_POP
                // Moves the object at the cursor into outputValue, nulls it, and advances the
                // cursor shared with opcode 27.
                outputValue = objectStack[readIndex];
                objectStack[readIndex++] = null;
                break;

            case 66 :  // SLOT_STORE
                // Pops the top reference into register slot 10 and clears the vacated entry;
                // opcode 67 does the same for slot 11.
                stackTop--;
                objectStack[10] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;

            case 67 :  // REGISTER_STORE
                stackTop--;
                objectStack[11] = objectStack[stackTop];
                objectStack[stackTop] = null;
                break;

            case 68 :  // SLOT_PUSH
                // Pushes the stored reference while slot 10 keeps it, so it can be pushed again.
                objectStack[stackTop++] = objectStack[10];
                break;

            case 69 :  // REGISTER_PUSH
                objectStack[stackTop++] = objectStack[11];
                break;

            case 70 :  // CONST_TWO_TWICE
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                stackTop += 2;
                break;

            case 71 :  // CONST_TWO_MOD_TWO
                // Net effect pushes 0: the second 2, at stackTop + 1, becomes the divisor of the
                // first.
                intStack[stackTop] = 2;
                intStack[stackTop + 1] = 2;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 72 :  // CONST_TWO_MOD_NEXT
                // Computes the top mod 2 and then pops that same entry, leaving the remainder
                // above the top; live depth drops by one.
                intStack[stackTop] = 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 73 :  // CONST_59
                intStack[stackTop++] = 59;
                break;

            case 74 :  // AND_PREV_ROTATE_LEFT_3
                // Same shape as opcode 35 but with AND: [v, w, x, y] becomes [x & y, v, w].
                intStack[stackTop - 2] = intStack[stackTop - 2] & intStack[stackTop - 1];

                intStack[stackTop - 1] = intStack[stackTop - 2];
                temp = intStack[stackTop - 1];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = temp;

                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 75 :  // DUP_TWO_XOR
                // [b, a] becomes [b, a, b ^ a].
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                break;

            case 76 :  // OR_PREV_NG
                // [a, b] becomes [-(a | b)], e.g. [4, 1] becomes [-5].
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop] | intStack[stackTop - 1];
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                break;

            case 77 :  // DUP_TWO_NG_XOR
                // [b, a] becomes [b, a, b ^ -a].
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop + 1] = -intStack[stackTop + 1];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                break;

            case 78 :  // POP_NG_TOP
                // Pops, clearing the object slot, then negates the new top.
                stackTop--;
                objectStack[stackTop] = null;
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                break;

            case 79 :  // ADD_PREV_DUP_128
                // [a, b] becomes [a + b, a + b, 128].
                intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                break;

            case 80 :  // SWAP_TOP_WITH_SLOT
                // The top reference moves to slot 11 and is replaced by the slot 10 reference,
                // which slot 10 keeps; whatever slot 11 held is overwritten.
                objectStack[11] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[10];
                break;

            case 81 :  // CONST_85
                intStack[stackTop++] = 85;
                break;

            case 82 :  // DUP_TWO_TWICE_XOR
                // [b, a] becomes [b, a, b, a, b ^ a], e.g. [6, 3] becomes [6, 3, 6, 3, 5].
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop + 3] = intStack[stackTop + 1];
                intStack[stackTop + 2] = intStack[stackTop];
                stackTop += 3;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                break;

            case 83 :  // ROTATE_LEFT_3_AND
                // Rotates [x, y, z] to [z, x, y], pops, and ANDs, giving [z, x & y], e.g. [6, 3,
                // 9] becomes [9, 2]. The nulled object slot is the one at the old stackTop, above
                // the live entries.
                intStack[stackTop] = intStack[stackTop - 1];
                temp = intStack[stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = temp;
                objectStack[stackTop] = null;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
                break;

            case 84 :  // OR_PREV_INC
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                break;

            case 85 :  // CLEAR_DUP_TWO_BELOW
                // [c, b, a] becomes [c, b, c, b], overwriting a, e.g. [1, 2, 3] becomes [1, 2, 1,
                // 2].
                objectStack[stackTop - 1] = null;
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop - 1] = intStack[stackTop - 3];
                stackTop++;
                break;

            case 86 :  // AND_PREV_SUBTRACT_PREV_DUP
                // [c, b, a] becomes [c - (a & b), c - (a & b)], e.g. [10, 6, 3] becomes [8, 8].
                intStack[stackTop - 2] = intStack[stackTop - 1] & intStack[stackTop - 2];
                intStack[stackTop - 3] = intStack[stackTop - 3] - intStack[stackTop - 2];
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 2];
                break;

            case 87 :  // ADD_65
                intStack[stackTop] = 65;
                intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                break;

            case 88 :  // CONST_45
                intStack[stackTop++] = 45;
                break;

            case 89 :  // DUP_TWO_TWICE
                // [b, a] becomes [b, a, b, a, b, a].
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop + 3] = intStack[stackTop + 1];
                intStack[stackTop + 2] = intStack[stackTop];
                stackTop += 4;
                break;

            case 90 :  // OR_PREV_SET_ONE
                // [a, b] becomes [a | b, 1].
                intStack[stackTop - 2] = intStack[stackTop - 2] | intStack[stackTop - 1];
                intStack[stackTop - 1] = 1;
                break;

            case 91 :  // SHIFT_PREV_ROTATE_LEFT_3
                // Same shape as opcode 35 but with a left shift: [v, w, x, y] becomes [x << y, v,
                // w].
                intStack[stackTop - 2] = intStack[stackTop - 2] << intStack[stackTop - 1];

                intStack[stackTop - 1] = intStack[stackTop - 2];
                temp = intStack[stackTop - 1];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = temp;

                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 92 :  // XOR_PREV_NG
                // [a, b] becomes [-(a ^ b)].
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop] ^ intStack[stackTop - 1];
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                break;

            case 93 :  // DUP_TWO_OR
                // [b, a] becomes [b, a, b | a].
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                break;

            case 94 :  // SHIFT_ONE_ROTATE_LEFT_3
                // [x, y, z] becomes [2z, x, y, 2z], e.g. [1, 2, 3] becomes [6, 1, 2, 6].
                intStack[stackTop] = 1;
                intStack[stackTop - 1] = intStack[stackTop - 1] << intStack[stackTop];
                intStack[stackTop] = intStack[stackTop - 1];
                temp = intStack[stackTop];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = temp;
                stackTop++;
                break;

            case 95 :  // XOR_SUBTRACT_POP_THREE
                // Needs four entries: [d, c, b, a] becomes [d - (c ^ b)], e.g. [10, 6, 3, 7]
                // becomes [5].
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 3] = intStack[stackTop - 2] ^ intStack[stackTop - 3];
                stackTop -= 3;
                intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
                break;

            case 96 :  // DUP_MOD_128
                // [a] becomes [a, a % 128], e.g. [300] becomes [300, 44].
                intStack[stackTop] = intStack[stackTop - 1];
                intStack[stackTop + 1] = 128;
                stackTop++;
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                break;

            case 97 :  // CONST_98
                intStack[stackTop++] = 98;
                break;

            case 98 :  // ZERO
                intStack[stackTop++] = 0;
                break;

            case 99 :  // DIVIDE_PREV_POP
                // For [a, b], the quotient a / b is written and then popped as well, so both
                // entries leave the live stack and the quotient stays just above the top. Division
                // truncates toward zero, and b of 0 throws ArithmeticException.
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                break;

            case 100 : // NEG_63_DUP_TWO
                // [a] becomes [a, -63, a, -63].
                intStack[stackTop] = 63;
                intStack[stackTop] = -intStack[stackTop];
                intStack[stackTop + 2] = intStack[stackTop];
                intStack[stackTop + 1] = intStack[stackTop - 1];
                stackTop += 3;
                break;

            case 101 : // NG_PREV_OR_PREV
                // [c, b, a] becomes [c | -b], e.g. [1, 2, 9] becomes [-1].
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 2] = -intStack[stackTop - 2];
                stackTop -= 2;
                intStack[stackTop - 1] = intStack[stackTop - 1] | intStack[stackTop];
                break;

            case 102 : // NEG_69
                intStack[stackTop++] = 69;
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                break;

            case 103 : // XOR_PREV_ROTATE_RIGHT_4
                // Like opcode 20 but with XOR: [w, x, y, z] becomes [y ^ z, w, x, y ^ z].
                intStack[stackTop - 2] = intStack[stackTop - 2] ^ intStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                intStack[stackTop - 2] = intStack[stackTop - 3];
                intStack[stackTop - 3] = intStack[stackTop - 4];
                intStack[stackTop - 4] = intStack[stackTop - 1];
                break;

            case 104 : // NG_TOP_XOR_PREV
                // [b, a] becomes [b ^ -a].
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] ^ intStack[stackTop];
                break;

            case 105 : // DUP_TWO_OR_PUSH_ONE
                // [b, a] becomes [b, a, b | a, 1].
                intStack[stackTop + 1] = intStack[stackTop - 1];
                intStack[stackTop] = intStack[stackTop - 2];
                intStack[stackTop] = intStack[stackTop] | intStack[stackTop + 1];
                intStack[stackTop + 1] = 1;
                stackTop += 2;
                break;

            case 106 : // CONST_53
                intStack[stackTop++] = 53;
                break;

            case 107 : // CONST_37
                intStack[stackTop++] = 37;
                break;

            case 108 : // CONST_94
                intStack[stackTop++] = 94;
                break;

            case 109 : // CONST_8
                intStack[stackTop++] = 8;
                break;

            case 110 : // CONST_75
                intStack[stackTop++] = 75;
                break;

            case 111 : // CONST_52
                intStack[stackTop++] = 52;
                break;

            case 112 : // CONST_38
                intStack[stackTop++] = 38;
                break;

            default :
                // Unhandled values leave every field and stack entry untouched.
                return op;
        }

        return 0;
    }

}
