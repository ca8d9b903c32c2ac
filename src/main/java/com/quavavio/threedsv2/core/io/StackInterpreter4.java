/*
 * Runs single opcodes against ten-slot arrays, where one shared pointer, pno, indexes both the int
 * stack and the object stack. A caller sets objectArgument or pt, calls execute, then reads
 * intResult or objectResult. Opcode 21 discards pt entries and marks where they start, and opcodes
 * 22 and 25 then read those entries upward from rno. Each handled opcode returns 0 and any other
 * code comes back unchanged. Depth is never checked, so the opcode sequence must keep pno in
 * range; pushing into slot 8 or 9 overwrites the constructor arguments that opcode 37 reads back.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * int and object stacks and on the public argument/result fields.
 */
public class StackInterpreter4
{
    /**
     * Shares pno with objectStack, so an int push or pop moves the object top as well. An opcode
     * that writes at pno+2 needs pno of at most 7, or the write throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    // slots 8 and 9 hold the constructor arguments
    private final Object[] objectStack = new Object[10];
    // top of the stacks
    private int pno;
    // read position set by opcode 21
    private int rno;
    public long longResult;
    /**
     * Set by opcodes 6 and 25, which both clear the slot they read, so the stack no longer holds
     * the reference.
     */
    public Object objectResult;
    public float floatResult;
    /**
     * Set by opcodes 22, 24, 33, 56 and 70; only 24, 33 and 56 also pop.
     */
    public int intResult;
    public long longArgument;
    public float floatArgument;
    public double doubleResult;
    /**
     * Pushed as a value by opcode 7, and used by opcode 21 as the count of entries to drop.
     */
    public int pt;
    /**
     * Pushed by opcode 1, and placed at slot 0 by opcode 36 when it resets the stack.
     */
    public Object objectArgument;
    public double doubleArgument;
    
    /**
     * Slot 9 stays null with this constructor. rno starts at -1, so opcode 22 or 25 run before
     * opcode 21 indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    public StackInterpreter4(Object first) {
        this.objectStack[8] = first;
        this.pno = 0;
        this.rno = -1;
    }
    
    public StackInterpreter4(Object first, Object second) {
        this.objectStack[8] = first;
        this.objectStack[9] = second;
        this.pno = 0;
        this.rno = -1;
    }
    
    /**
     * Runs one opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(final int n) {
        // Each case copies pno into a local sp, so stack[sp - 1] is the top and stack[sp - 2] is
        // the entry below it. Writes at sp or above that pno does not cover leave stale values
        // above the top.
        switch (n) {
            case 1: {
                this.objectStack[this.pno++] = this.objectArgument;
                return 0;
            }
            // Pushes 2 twice, so [a] becomes [a, 2, 2].
            case 2: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 2;
                this.pno = sp + 2;
                stack[sp + 1] = 2;
                return 0;
            }
            // Pops the top and leaves second % top, so [7, 3] becomes [1]. A top of 0 throws
            // ArithmeticException.
            case 3: {
                final int sp = this.pno;
                this.pno = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] %= stack[sp - 1];
                return 0;
            }
            // Pops the object stack and nulls the freed slot so the reference is not kept.
            case 4: {
                final int sp = this.pno - 1;
                this.pno = sp;
                this.objectStack[sp] = null;
                return 0;
            }
            case 5: {
                return 0;
            }
            // Moves the top object into objectResult without lowering pno, so the depth stays the
            // same and the slot now holds null.
            case 6: {
                final Object[] objects = this.objectStack;
                final int sp = this.pno;
                final Object top = objects[sp - 1];
                objects[sp - 1] = null;
                this.objectResult = top;
                return 0;
            }
            case 7: {
                this.intStack[this.pno++] = this.pt;
                return 0;
            }
            // Pushes 7 and then duplicates the top pair, so [a] becomes [a, 7, a, 7] and pno rises
            // by 3.
            case 8: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 7;
                this.pno = sp + 3;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                return 0;
            }
            case 9: {
                final int sp = this.pno;
                this.pno = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] &= stack[sp - 1];
                return 0;
            }
            // Copies the top under the two entries below it: [1, 2, 3] becomes [3, 1, 2, 3].
            case 10: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                this.pno = sp + 1;
                final int saved = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = saved;
                return 0;
            }
            // Duplicates the top pair: [a, b] becomes [a, b, a, b].
            case 11: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                this.pno = sp + 2;
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                return 0;
            }
            // XORs the top two, then copies the result under the next two while pno stays the
            // same. For example, [1, 2, 12, 10] gives 12 ^ 10 = 6 and ends as [6, 1, 2, 6].
            case 12: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] ^= stack[topIndex];
                this.pno = sp;
                final int saved = stack[topIndex] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = saved;
                return 0;
            }
            // Discards the top, clearing its object slot, then ANDs the next two: [12, 10, 99]
            // becomes [8].
            case 13: {
                final int sp = this.pno;
                this.objectStack[sp - 1] = null;
                this.pno = sp - 2;
                final int[] stack = this.intStack;
                stack[sp - 3] &= stack[sp - 2];
                return 0;
            }
            // ORs the top two, negates the result, then duplicates the new top pair: [4, 1, 2]
            // gives -(1 | 2) = -3 and ends as [4, -3, 4, -3].
            case 14: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] |= stack[topIndex];
                stack[sp - 2] = -stack[sp - 2];
                this.pno = sp + 1;
                stack[sp] = stack[sp - 2];
                stack[topIndex] = stack[sp - 3];
                return 0;
            }
            case 15: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                return 0;
            }
            case 16: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                this.pno = sp - 1;
                stack[sp - 2] ^= stack[sp - 1];
                return 0;
            }
            // Rotates the top entry down two places, clears the object slot at sp, then negates
            // the top: [1, 2, 3] becomes [3, 1, -2].
            case 17: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                final int saved = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = saved;
                this.pno = sp;
                this.objectStack[sp] = null;
                stack[sp - 1] = -stack[sp - 1];
                return 0;
            }
            // ANDs the top two and pushes 1 in place of the consumed top: [12, 10] becomes [8, 1].
            case 18: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] &= stack[topIndex];
                this.pno = sp;
                stack[topIndex] = 1;
                return 0;
            }
            // Shifts the second entry left by the top, adds it to the third, and leaves the sum
            // twice. For example, [1, 3, 2] gives 3 << 2 = 12, then 1 + 12 = 13, and ends as [13,
            // 13].
            case 19: {
                final int sp = this.pno;
                final int[] stack = this.intStack;
                stack[sp - 2] <<= stack[sp - 1];
                final int secondIndex = sp - 2;
                stack[sp - 3] += stack[secondIndex];
                this.pno = sp - 1;
                stack[secondIndex] = stack[sp - 3];
                return 0;
            }
            case 20: {
                this.intStack[this.pno++] = 128;
                return 0;
            }
            // Drops pt entries without clearing them and points rno at the first one, so they can
            // be read bottom-up. For example, pno 5 and pt 3 give pno 2 and rno 2, and slots 2, 3
            // and 4 are read.
            case 21: {
                this.pno -= this.pt;
                this.rno = this.pno;
                return 0;
            }
            // Reads at rno and advances it, leaving pno untouched; the value stays in the array.
            case 22: {
                this.intResult = this.intStack[this.rno++];
                return 0;
            }
            case 23: {
                this.intStack[this.pno++] = 2;
                return 0;
            }
            // Pops and reports 1 for any nonzero value, 0 otherwise.
            case 24: {
                final int sp = --this.pno;
                this.intResult = ((this.intStack[sp] == 0) ? 0 : 1);
                return 0;
            }
            case 25: {
                final Object[] objects = this.objectStack;
                final int index = this.rno;
                this.rno = index + 1;
                final Object value = objects[index];
                // Clears the read slot, so a second pass over the same range yields null.
                objects[index] = null;
                this.objectResult = value;
                return 0;
            }
            case 26: {
                this.objectStack[this.pno++] = null;
                return 0;
            }
            // Pushes -65 twice.
            case 27: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 65;
                stack[sp] = -stack[sp];
                this.pno = sp + 2;
                stack[sp + 1] = stack[sp];
                return 0;
            }
            case 28: {
                this.intStack[this.pno++] = -1;
                return 0;
            }
            // Swaps the top two in place.
            case 29: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                final int saved = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = saved;
                return 0;
            }
            // Discards the top and its object slot, then subtracts: [9, 4, 7] becomes [5].
            case 30: {
                final int sp = this.pno;
                this.objectStack[sp - 1] = null;
                this.pno = sp - 2;
                final int[] stack = this.intStack;
                stack[sp - 3] -= stack[sp - 2];
                return 0;
            }
            // Stages 1 in the free slot without raising pno, then decrements the top: [5] becomes
            // [4].
            case 31: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 1;
                this.pno = sp;
                stack[sp - 1] -= stack[sp];
                return 0;
            }
            // Pushes a copy of the top reduced mod 128. Java's % keeps the sign, so [-130] becomes
            // [-130, -2].
            case 32: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = 128;
                this.pno = sp + 1;
                stack[sp] %= stack[sp + 1];
                return 0;
            }
            case 33: {
                this.intResult = this.intStack[--this.pno];
                return 0;
            }
            case 34: {
                this.intStack[this.pno++] = 1;
                return 0;
            }
            case 35: {
                this.intStack[this.pno++] = 0;
                return 0;
            }
            // Nulls object slots 0 through pno-1 and restarts at depth 1 with objectArgument at
            // the bottom. Int slots keep their old values, and slots 8 and 9 survive when pno is 8
            // or less.
            case 36: {
                for (int i = this.pno - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.pno = 1;
                this.objectStack[0] = this.objectArgument;
                return 0;
            }
            case 37: {
                final Object[] objects = this.objectStack;
                // Pushes the first constructor argument again; slot 8 keeps it, so this can
                // repeat.
                objects[this.pno++] = objects[8];
                return 0;
            }
            // Computes 2 % 2 in the free slots, which pushes 0.
            case 38: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 2;
                stack[sp + 1] = 2;
                this.pno = sp + 1;
                stack[sp] %= stack[sp + 1];
                return 0;
            }
            // Pushes -27 in a single slot.
            case 39: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                this.pno = sp + 1;
                stack[sp] = 27;
                stack[sp] = -stack[sp];
                return 0;
            }
            // Duplicates the top pair and negates the new top: [a, b] becomes [a, b, a, -b].
            case 40: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                this.pno = sp + 2;
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 1] = -stack[sp + 1];
                return 0;
            }
            // Pushes the AND of the top pair and then -1: [12, 10] becomes [12, 10, 8, -1].
            case 41: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp] &= stack[sp + 1];
                this.pno = sp + 2;
                stack[sp + 1] = -1;
                return 0;
            }
            case 42: {
                final int sp = this.pno;
                this.pno = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] |= stack[sp - 1];
                return 0;
            }
            // Does the same as opcode 12 but with AND: [1, 2, 12, 10] becomes [8, 1, 2, 8].
            case 43: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] &= stack[topIndex];
                this.pno = sp;
                final int saved = stack[topIndex] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = saved;
                return 0;
            }
            // Duplicates the top pair and complements the copy by XOR with -1. For example, [a, 5]
            // becomes [a, 5, a, -6], and the -1 is left above the top.
            case 44: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 2] = -1;
                this.pno = sp + 2;
                stack[sp + 1] ^= stack[sp + 2];
                return 0;
            }
            // Java uses only the low five bits of the shift count, so [1, 33] becomes [2].
            case 45: {
                final int sp = this.pno;
                this.pno = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] <<= stack[sp - 1];
                return 0;
            }
            // Negates the top, then duplicates the pair: [a, b] becomes [a, -b, a, -b].
            case 46: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                this.pno = sp + 2;
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                return 0;
            }
            // Doubles the top by shifting it left once: [3] becomes [6].
            case 47: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 1;
                this.pno = sp;
                stack[sp - 1] <<= stack[sp];
                return 0;
            }
            // Rotates the top down two places without changing depth, [1, 2, 3] to [3, 1, 2], and
            // clears the object slot just above the top.
            case 48: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                final int saved = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = saved;
                this.pno = sp;
                this.objectStack[sp] = null;
                return 0;
            }
            // Negates the top, then XORs it into the second: [a, b] becomes [a ^ -b].
            case 49: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                this.pno = sp - 1;
                stack[sp - 2] ^= stack[sp - 1];
                return 0;
            }
            // Subtracts, keeps the difference twice and pushes 128: [9, 4] becomes [5, 5, 128].
            case 50: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] -= stack[topIndex];
                stack[topIndex] = stack[sp - 2];
                this.pno = sp + 1;
                stack[sp] = 128;
                return 0;
            }
            // Does the same as opcode 8 with -95: [a] becomes [a, -95, a, -95].
            case 51: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 95;
                stack[sp] = -stack[sp];
                this.pno = sp + 3;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                return 0;
            }
            // Negates the top, then ORs it into the second: [a, b] becomes [a | -b].
            case 52: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                this.pno = sp - 1;
                stack[sp - 2] |= stack[sp - 1];
                return 0;
            }
            // Does the same as opcode 12 but shifts left: [1, 2, 3, 2] gives 12 and ends as [12,
            // 1, 2, 12].
            case 53: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] <<= stack[topIndex];
                this.pno = sp;
                final int saved = stack[topIndex] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = saved;
                return 0;
            }
            // Discards the top, negates the next and XORs it into the third: [a, b, c] becomes [a
            // ^ -b].
            case 54: {
                final int sp = this.pno;
                this.objectStack[sp - 1] = null;
                final int[] stack = this.intStack;
                stack[sp - 2] = -stack[sp - 2];
                this.pno = sp - 2;
                stack[sp - 3] ^= stack[sp - 2];
                return 0;
            }
            case 55: {
                final int sp = this.pno;
                this.pno = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] -= stack[sp - 1];
                return 0;
            }
            // Pops and reports 1 only when the value is 0; this is the inverse of opcode 24.
            case 56: {
                final int sp = --this.pno;
                this.intResult = ((this.intStack[sp] != 0) ? 0 : 1);
                return 0;
            }
            case 57: {
                this.intStack[this.pno++] = 89;
                return 0;
            }
            case 58: {
                this.intStack[this.pno++] = 35;
                return 0;
            }
            // Reduces the top mod 2 in place, then lowers pno by one and nulls that object slot,
            // so the net effect is one pop.
            case 59: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 2;
                this.pno = sp;
                stack[sp - 1] %= stack[sp];
                this.objectStack[this.pno = sp - 1] = null;
                return 0;
            }
            // Does the same as opcode 8 with -11.
            case 60: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 11;
                stack[sp] = -stack[sp];
                this.pno = sp + 3;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                return 0;
            }
            // Negates the top, then pushes the second XOR the negated top. [a, b] becomes [a, -b,
            // a ^ -b], and a copy of -b is left above the top.
            case 61: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                this.pno = sp + 1;
                stack[sp] ^= stack[sp + 1];
                return 0;
            }
            // Discards the top, ANDs the next two and ORs that into the fourth: [1, 6, 3, 9] gives
            // 6 & 3 = 2, then 1 | 2 = 3, and ends as [3].
            case 62: {
                final int sp = this.pno;
                this.objectStack[sp - 1] = null;
                final int[] stack = this.intStack;
                stack[sp - 3] = (stack[sp - 3] & stack[sp - 2]);
                this.pno = sp - 3;
                stack[sp - 4] |= stack[sp - 3];
                return 0;
            }
            // ANDs, then XORs with -1, leaving the complement: [12, 10] gives 8 and ends as [-9].
            case 63: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] &= stack[topIndex];
                stack[topIndex] = -1;
                this.pno = sp - 1;
                stack[sp - 2] ^= stack[sp - 1];
                return 0;
            }
            // Rotates as in opcode 48, then ORs the top two: [1, 2, 4] becomes [4, 1, 2] and then
            // [4, 3].
            case 64: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                final int saved = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = saved;
                this.objectStack[sp] = null;
                this.pno = sp - 1;
                stack[sp - 2] |= stack[sp - 1];
                return 0;
            }
            // Negates the top, ORs it into the second and leaves 1 on top: [a, b] becomes [a | -b,
            // 1].
            case 65: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                final int topIndex = sp - 1;
                stack[sp - 2] |= stack[topIndex];
                this.pno = sp;
                stack[topIndex] = 1;
                return 0;
            }
            case 66: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                this.pno = sp + 1;
                stack[sp] = stack[sp - 1];
                return 0;
            }
            // Takes the top mod 128 in place with the sign kept; 128 is left above the top.
            case 67: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 128;
                this.pno = sp;
                stack[sp - 1] %= stack[sp];
                return 0;
            }
            // Takes the top mod 2 in place; negative odd values give -1, so -3 becomes -1.
            case 68: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 2;
                this.pno = sp;
                stack[sp - 1] %= stack[sp];
                return 0;
            }
            case 69: {
                final Object[] objects = this.objectStack;
                final int sp = this.pno;
                this.pno = sp + 1;
                objects[sp] = null;
                final int[] stack = this.intStack;
                final int[] array = (int[])objects[sp];
                objects[sp] = null;
                stack[sp] = array.length;
                this.pno = sp;
                objects[sp] = null;
                return 0;
            }
            case 70: {
                // Reads the top without popping.
                this.intResult = this.intStack[this.pno - 1];
                return 0;
            }
            // Pushes 87, 87 and -1.
            case 71: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 87;
                stack[sp + 1] = stack[sp];
                this.pno = sp + 3;
                stack[sp + 2] = -1;
                return 0;
            }
            // Duplicates the top pair, then pushes -1: [a, b] becomes [a, b, a, b, -1].
            case 72: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                this.pno = sp + 3;
                stack[sp + 2] = -1;
                return 0;
            }
            // Rotates as in opcode 48, then swaps, which reverses the top three: [1, 2, 3] becomes
            // [3, 2, 1].
            case 73: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                final int saved = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = saved;
                this.pno = sp;
                this.objectStack[sp] = null;
                final int swapped = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = swapped;
                return 0;
            }
            // XOR with -1 complements the top: 5 becomes -6.
            case 74: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = -1;
                this.pno = sp;
                stack[sp - 1] ^= stack[sp];
                return 0;
            }
            // Swaps the top two, then pops, keeping the old top: [a, b] becomes [b].
            case 75: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                final int saved = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = saved;
                this.pno = sp - 1;
                this.objectStack[sp - 1] = null;
                return 0;
            }
            // Pushes 1 twice.
            case 76: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 1;
                this.pno = sp + 2;
                stack[sp + 1] = stack[sp];
                return 0;
            }
            // Negates, then complements, which equals subtracting 1: 5 becomes -5 and then 4.
            case 77: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                stack[sp] = -1;
                this.pno = sp;
                stack[sp - 1] ^= stack[sp];
                return 0;
            }
            case 78: {
                this.intStack[this.pno++] = 41;
                return 0;
            }
            // Doubles the top, then copies it under the two entries below it: [1, 2, 3] becomes
            // [6, 1, 2, 6].
            case 79: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 1;
                stack[sp - 1] <<= stack[sp];
                this.pno = sp + 1;
                final int saved = stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = saved;
                return 0;
            }
            // Discards the top and its object slot, then XORs the next two: [a, b, c] becomes [a ^
            // b].
            case 80: {
                final int sp = this.pno;
                this.objectStack[sp - 1] = null;
                final int newSp = sp - 2;
                final int[] stack = this.intStack;
                stack[sp - 3] ^= stack[newSp];
                this.pno = newSp;
                return 0;
            }
            // Subtracts and keeps the difference twice: [9, 4] becomes [5, 5].
            case 81: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] -= stack[topIndex];
                this.pno = sp;
                stack[topIndex] = stack[sp - 2];
                return 0;
            }
            case 82: {
                this.intStack[this.pno++] = 17;
                return 0;
            }
            case 83: {
                final int sp = this.pno;
                this.pno = sp - 1;
                final int[] stack = this.intStack;
                // Int addition wraps on overflow, so Integer.MAX_VALUE + 1 gives
                // Integer.MIN_VALUE.
                stack[sp - 2] += stack[sp - 1];
                return 0;
            }
            case 84: {
                this.intStack[this.pno++] = 63;
                return 0;
            }
            // Negates the top, then duplicates it: [3] becomes [-3, -3].
            case 85: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                this.pno = sp + 1;
                stack[sp] = stack[sp - 1];
                return 0;
            }
            // Negates the top, pushes -1, then duplicates that pair: [a, b] becomes [a, -b, -1,
            // -b, -1].
            case 86: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp - 1] = -stack[sp - 1];
                stack[sp] = -1;
                this.pno = sp + 3;
                stack[sp + 2] = stack[sp];
                stack[sp + 1] = stack[sp - 1];
                return 0;
            }
            // Does the same as opcode 12, then pops one entry and clears its object slot: [1, 2,
            // 12, 10] becomes [6, 1, 2].
            case 87: {
                final int sp = this.pno;
                final int topIndex = sp - 1;
                final int[] stack = this.intStack;
                stack[sp - 2] ^= stack[topIndex];
                final int saved = stack[topIndex] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = saved;
                this.objectStack[this.pno = sp - 1] = null;
                return 0;
            }
            // Discards the top, negates the next, then duplicates the pair: [a, b, c] becomes [a,
            // -b, a, -b].
            case 88: {
                final int sp = this.pno;
                this.objectStack[sp - 1] = null;
                final int[] stack = this.intStack;
                stack[sp - 2] = -stack[sp - 2];
                final int topIndex = sp - 1;
                this.pno = topIndex + 2;
                stack[topIndex + 1] = stack[topIndex - 1];
                stack[topIndex] = stack[topIndex - 2];
                return 0;
            }
            // Discards the top and its object slot, then ORs the next two: [a, b, c] becomes [a |
            // b].
            case 89: {
                final int sp = this.pno;
                this.objectStack[sp - 1] = null;
                final int newSp = sp - 2;
                this.pno = newSp;
                final int[] stack = this.intStack;
                stack[sp - 3] |= stack[newSp];
                return 0;
            }
            // Pushes the negated top and then -1: [a] becomes [a, -a, -1].
            case 90: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = stack[sp - 1];
                stack[sp] = -stack[sp];
                this.pno = sp + 2;
                stack[sp + 1] = -1;
                return 0;
            }
            // Decrements the top, then duplicates it: [5] becomes [4, 4].
            case 91: {
                final int[] stack = this.intStack;
                final int sp = this.pno;
                stack[sp] = 1;
                stack[sp - 1] -= stack[sp];
                final int next = sp + 1;
                this.pno = next;
                stack[next - 1] = stack[sp - 1];
                return 0;
            }
            case 92: {
                this.intStack[this.pno++] = 49;
                return 0;
            }
            case 93: {
                this.intStack[this.pno++] = 13;
                return 0;
            }
            // Codes without a case come back unchanged. Opcode 0 also returns 0, so that result
            // looks the same as a handled opcode.
            default: {
                return n;
            }
        }
    }
}
