/*
 * Runs single opcodes of a small stack machine, one per call, and leaves its outputs in the result
 * and flag fields for the caller to read. An int array and an object array share one stack
 * pointer, so each index pairs an int cell with an object cell. Most opcodes push constants or do
 * arithmetic, bitwise or reordering work on the int cells, while a few push, fetch or clear
 * objects. The caller must set operand or input before issuing opcodes that read them. Opcode 3
 * drops entries and leaves a marker at the lowest dropped slot, which opcodes 4 and 6 then walk
 * upward.
 */
package com.quavavio.threedsv2.core.io.protocol210;

public class StackInterpreter {
    /**
     * Read by opcode 3 as the number of slots to drop and by opcode 11 as the value to push, so it
     * must be set before either runs.
     */
    public int operand;
    /**
     * Pushed onto the object stack by opcode 2, and placed in slot 0 by opcode 73 when that opcode
     * resets the stack.
     */
    public Object input;
    /**
     * Output slot: opcode 4 writes the object at the marker here and opcode 9 writes the top
     * object, and each clears the source slot.
     */
    public Object result;
    /**
     * Output condition: opcodes 6, 41 and 45 copy an int here, and opcodes 31 and 43 store 1 or 0
     * from a zero test on a popped int.
     */
    public int flag;
    /**
     * Int half of the stack; ten cells, and nothing checks bounds, so a push past index 9 or a
     * read below 0 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[10];
    public long longValue;
    public long longRatio;
    private final long[] longStack = new long[10];
    public float floatValue;
    public float floatRatio;
    private final float[] floatStack = new float[10];
    public double doubleValue;
    public double doubleRatio;
    private final double[] doubleStack = new double[10];
    /**
     * Slots 8 and 9 hold the constructor arguments, so any push that reaches index 8 overwrites
     * them.
     */
    private final Object[] objectStack = new Object[10];
    /**
     * Index of the next free slot, shared by both stacks; a push to either array advances it for
     * both.
     */
    private int stackPointer;
    /**
     * Starts at -1, so opcodes 4 and 6 fail with an index exception unless opcode 3 has first set
     * it.
     */
    private int markerPointer;

    /**
     * Slot 9 stays null here, so opcode 42 pushes null on an interpreter built this way.
     */
    public StackInterpreter(final Object input) {
        this.objectStack[8] = input;
        this.stackPointer = 0;
        this.markerPointer = -1;
    }

    /**
     * Both arguments sit in the reserved top slots, where opcodes 1 and 42 copy them onto the
     * stack.
     */
    public StackInterpreter(final Object input, final Object input2) {
        this.objectStack[8] = input;
        this.objectStack[9] = input2;
        this.stackPointer = 0;
        this.markerPointer = -1;
    }

    // Runs a single opcode; returns 0 when it was handled, otherwise the opcode itself.
    public int execute(final int n) {
        // Opcodes never check depth: each assumes enough entries below stackPointer, and int
        // division or remainder by zero throws ArithmeticException. Several cases use the cell at
        // stackPointer as scratch, so a value can stay there after the case ends.
        switch (n) {
            case 1: {
                this.objectStack[this.stackPointer++] = this.objectStack[8];
                break;
            }
            case 2: {
                this.objectStack[this.stackPointer++] = this.input;
                break;
            }
            case 3: {
                // Unlike a plain pop, this frees operand entries and aims the marker at the lowest
                // one, so later 4 or 6 opcodes read them in push order. Example: stackPointer 5
                // and operand 3 give stackPointer 2 and marker 2; the next reads use slots 2, then
                // 3, then 4.
                this.stackPointer -= this.operand;
                this.markerPointer = this.stackPointer;
                break;
            }
            case 4: {
                final Object[] objectStack = this.objectStack;
                final int markerPointer = this.markerPointer;
                this.markerPointer = markerPointer + 1;
                this.result = objectStack[markerPointer];
                // Cleared after the read so the slot does not keep the object; the marker has
                // already moved up by one.
                this.objectStack[markerPointer] = null;
                break;
            }
            case 5: {
                this.intStack[this.stackPointer++] = 1;
                break;
            }
            case 6: {
                // Unlike opcode 4, the int cell is only read, not reset.
                this.flag = this.intStack[this.markerPointer++];
                break;
            }
            case 7: {
                this.intStack[this.stackPointer] = 2;
                this.stackPointer += 2;
                this.intStack[this.stackPointer - 1] = 2;
                break;
            }
            case 8: {
                // Both entries are dropped, so the remainder is not on the stack afterwards; it is
                // left in the cell at the new stackPointer.
                this.intStack[this.stackPointer - 2] %= this.intStack[this.stackPointer - 1];
                this.stackPointer -= 2;
                this.objectStack[this.stackPointer] = null;
                break;
            }
            case 9: {
                // Peeks at the top object without popping; the pointer stays put and the int cell
                // at that index keeps its value.
                this.result = this.objectStack[this.stackPointer - 1];
                this.objectStack[this.stackPointer - 1] = null;
                break;
            }
            case 10: {
                break;
            }
            case 11: {
                this.intStack[this.stackPointer++] = this.operand;
                break;
            }
            case 12: {
                this.intStack[this.stackPointer++] = 73;
                break;
            }
            case 13: {
                final int[] intStack = this.intStack;
                final int stackPointer = this.stackPointer;
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                break;
            }
            case 14: {
                // Copies the top pair and negates the new top: [4, 9] becomes [4, 9, 4, -9].
                this.intStack[this.stackPointer + 1] = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer + 1] = -this.intStack[this.stackPointer + 1];
                this.stackPointer += 2;
                break;
            }
            case 15: {
                // Copies the top pair and pushes -1: [a, b] becomes [a, b, a, b, -1].
                this.intStack[this.stackPointer + 1] = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer + 2] = -1;
                this.stackPointer += 3;
                break;
            }
            case 16: {
                this.intStack[this.stackPointer - 2] ^= this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                break;
            }
            case 17: {
                this.intStack[this.stackPointer - 2] &= this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                break;
            }
            case 18: {
                // The left index is evaluated before the increment affects the right side, so this
                // pushes a copy of the old top. The next three lines then shift two entries up and
                // put that copy beneath them: [1, 2, 3] becomes [3, 1, 2, 3].
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = this.intStack[this.stackPointer - 4];
                this.intStack[this.stackPointer - 4] = this.intStack[this.stackPointer - 1];
                break;
            }
            case 19: {
                // Frees the top object, swaps the two int entries below it, and overwrites the top
                // int with -1: [a, b, c] becomes [b, a, -1].
                this.objectStack[this.stackPointer - 1] = null;
                final int n2 = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = n2;
                this.intStack[this.stackPointer - 1] = -1;
                break;
            }
            case 20: {
                // Three entries fold into one: [a, b, c] becomes [a & (b ^ c)].
                this.intStack[this.stackPointer - 2] ^= this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 3] &= this.intStack[this.stackPointer - 2];
                this.stackPointer -= 2;
                break;
            }
            case 21: {
                // ORs the top two in place, then puts that value both on top and at the fourth
                // slot down, shifting the middle two up: [w, x, y, z] becomes [y | z, w, x, y |
                // z].
                this.intStack[this.stackPointer - 2] |= this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = this.intStack[this.stackPointer - 4];
                this.intStack[this.stackPointer - 4] = this.intStack[this.stackPointer - 1];
                break;
            }
            case 22: {
                // Frees the top object, then the int top is replaced, not kept: [a, b, c] becomes
                // [a, -b, a, -b].
                this.objectStack[this.stackPointer - 1] = null;
                this.intStack[this.stackPointer - 2] = -this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 3];
                this.stackPointer++;
                break;
            }
            case 23: {
                this.intStack[this.stackPointer++] = -1;
                break;
            }
            case 24: {
                // Like opcode 8, the XOR result is left just above the stack and both entries are
                // dropped.
                this.intStack[this.stackPointer - 2] ^= this.intStack[this.stackPointer - 1];
                this.stackPointer -= 2;
                this.objectStack[this.stackPointer] = null;
                break;
            }
            case 25: {
                // Java masks an int shift count to its low five bits, so a count of 33 shifts by
                // 1.
                this.intStack[this.stackPointer - 2] <<= this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                break;
            }
            case 26: {
                // Uses the free cell as a temporary to move the top below the next two: [a, b, c]
                // becomes [c, a, b].
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = this.intStack[this.stackPointer];
                this.objectStack[this.stackPointer] = null;
                break;
            }
            case 27: {
                final int[] intStack2 = this.intStack;
                // Negates the top, then ORs it into the entry below: [a, b] becomes [a | -b].
                final int stackPointer2 = this.stackPointer - 1;
                intStack2[stackPointer2] = -intStack2[stackPointer2];
                this.intStack[this.stackPointer - 2] |= this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                break;
            }
            case 28: {
                // [a, b] becomes [a + b, a + b, 128]; the sum may overflow and wrap.
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer] = 128;
                this.stackPointer++;
                break;
            }
            case 29: {
                this.intStack[this.stackPointer - 2] %= this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                break;
            }
            case 30: {
                this.intStack[this.stackPointer++] = 2;
                break;
            }
            case 31: {
                // Pops the int, so the flag holds 1 only when the popped value was 0.
                this.flag = (this.intStack[--this.stackPointer] == 0) ? 1 : 0;
                break;
            }
            case 32: {
                this.intStack[this.stackPointer++] = 95;
                break;
            }
            case 33: {
                // Copies the top pair: [a, b] becomes [a, b, a, b].
                this.intStack[this.stackPointer + 1] = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 2];
                this.stackPointer += 2;
                break;
            }
            case 34: {
                this.intStack[this.stackPointer - 2] |= this.intStack[this.stackPointer - 1];
                this.stackPointer--;
                break;
            }
            case 35: {
                // Doubles the top by shifting it left once, then copies it under the next two as
                // opcode 18 does: [1, 2, 3] becomes [6, 1, 2, 6].
                this.intStack[this.stackPointer] = 1;
                final int[] intStack3 = this.intStack;
                final int stackPointer3 = this.stackPointer;
                intStack3[stackPointer3 - 1] <<= this.intStack[stackPointer3];
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = this.intStack[this.stackPointer - 4];
                this.intStack[this.stackPointer - 4] = this.intStack[this.stackPointer - 1];
                break;
            }
            case 36: {
                // Four entries become one and the top is discarded: [10, 6, 3, z] gives 6 ^ 3 = 5,
                // then 10 - 5, so the stack is [5].
                this.objectStack[this.stackPointer - 1] = null;
                this.intStack[this.stackPointer - 3] ^= this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 4] -= this.intStack[this.stackPointer - 3];
                this.stackPointer -= 3;
                break;
            }
            case 37: {
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                ++this.stackPointer;
                break;
            }
            case 38: {
                this.intStack[this.stackPointer++] = 128;
                break;
            }
            case 39: {
                // The divisor goes in the free cell and is not pushed. Java remainder keeps the
                // sign of the dividend, so -3 gives -1 here.
                this.intStack[this.stackPointer] = 2;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                break;
            }
            case 40: {
                this.intStack[this.stackPointer++] = 0;
                break;
            }
            case 41: {
                // Pops the int into the flag as is, with no zero test.
                this.flag = this.intStack[--this.stackPointer];
                break;
            }
            case 42: {
                // Pushes the second constructor argument, which is null for the one-argument
                // constructor.
                this.objectStack[this.stackPointer++] = this.objectStack[9];
                break;
            }
            case 43: {
                // Opposite of opcode 31: the flag is 1 for any nonzero popped value.
                this.flag = ((this.intStack[--this.stackPointer] == 0) ? 0 : 1);
                break;
            }
            case 44: {
                // The remainder is computed and then dropped, so it is left in the cell just above
                // the new top, and that slot's object is freed.
                this.intStack[this.stackPointer] = 2;
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                --this.stackPointer;
                this.objectStack[this.stackPointer] = null;
                break;
            }
            case 45: {
                // Reads the top without popping, so the same value stays available to later
                // opcodes.
                this.flag = this.intStack[this.stackPointer - 1];
                break;
            }
            case 46: {
                this.intStack[this.stackPointer++] = 27;
                break;
            }
            case 47: {
                // Negates the top, then copies the pair: [a, b] becomes [a, -b, a, -b].
                this.intStack[this.stackPointer - 1] = -this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer + 1] = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 2];
                this.stackPointer += 2;
                break;
            }
            case 48: {
                // Pops one entry, freeing its object, and negates the new top.
                this.objectStack[--this.stackPointer] = null;
                this.intStack[this.stackPointer - 1] = -this.intStack[this.stackPointer - 1];
                break;
            }
            case 49: {
                this.intStack[this.stackPointer - 2] += this.intStack[this.stackPointer - 1];
                --this.stackPointer;
                break;
            }
            case 50: {
                this.intStack[this.stackPointer] = 128;
                // Java remainder keeps the sign, so -5 stays -5 and 300 becomes 44.
                this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
                break;
            }
            case 51: {
                // Three slots are added, with 109 written first: [a] becomes [a, 109, a, 109].
                this.intStack[this.stackPointer] = 109;
                this.stackPointer += 3;
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 4];
                break;
            }
            case 52: {
                // XOR with -1 inverts the top, and the inverted value is XORed into the entry
                // below: [5, 3] becomes [5 ^ ~3], which is -7.
                this.intStack[this.stackPointer] = -1;
                this.intStack[this.stackPointer - 1] ^= this.intStack[this.stackPointer];
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] ^= this.intStack[this.stackPointer];
                break;
            }
            case 53: {
                // Frees the top object, drops two entries, and ANDs the lower one into the entry
                // left on top: [a, b, c] becomes [a & b].
                this.objectStack[this.stackPointer - 1] = null;
                this.stackPointer -= 2;
                this.intStack[this.stackPointer - 1] &= this.intStack[this.stackPointer];
                break;
            }
            case 54: {
                // XORs the top two, then copies the result under the next two: [p, a, b, c]
                // becomes [b ^ c, p, a, b ^ c].
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] ^= this.intStack[this.stackPointer];
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = this.intStack[this.stackPointer - 4];
                this.intStack[this.stackPointer - 4] = this.intStack[this.stackPointer - 1];
                break;
            }
            case 55: {
                this.objectStack[--this.stackPointer] = null;
                break;
            }
            case 56: {
                --this.stackPointer;
                // Shifts rather than XORs, with the same reordering: [p, a, b, c] becomes [b << c,
                // p, a, b << c].
                this.intStack[this.stackPointer - 1] <<= this.intStack[this.stackPointer];
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = this.intStack[this.stackPointer - 4];
                this.intStack[this.stackPointer - 4] = this.intStack[this.stackPointer - 1];
                break;
            }
            case 57: {
                // [a, b, c] becomes [a - (b ^ c), a - (b ^ c)], so the result is left twice.
                this.intStack[this.stackPointer - 2] ^= this.intStack[this.stackPointer - 1];
                --this.stackPointer;
                this.intStack[this.stackPointer - 2] -= this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                break;
            }
            case 58: {
                this.intStack[this.stackPointer++] = 115;
                break;
            }
            case 59: {
                // XOR with -1 is bitwise NOT; the -1 sits in the free cell and is not pushed.
                this.intStack[this.stackPointer] = -1;
                this.intStack[this.stackPointer - 1] ^= this.intStack[this.stackPointer];
                break;
            }
            case 60: {
                // ANDs the top two, copies the result under two entries, then pops the top copy
                // and frees its object: [p, q, a, b] becomes [a & b, p, q].
                this.intStack[this.stackPointer - 2] &= this.intStack[this.stackPointer - 1];
                --this.stackPointer;
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = this.intStack[this.stackPointer - 4];
                this.intStack[this.stackPointer - 4] = this.intStack[this.stackPointer - 1];
                this.objectStack[--this.stackPointer] = null;
                break;
            }
            case 61: {
                // The right side reads the cell at the new top, so this line leaves that cell
                // unchanged. The rest swaps the old pair and pushes -1: [a, b] becomes [b, a, -1].
                this.intStack[this.stackPointer++] = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 3];
                this.intStack[this.stackPointer - 3] = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = -1;
                break;
            }
            case 62: {
                // [p, a, b, c] becomes [p | (a & (b ^ c))]: for 8, 6, 5, 3 that is 5 ^ 3 = 6, 6 &
                // 6 = 6, 8 | 6 = 14.
                this.intStack[this.stackPointer - 2] ^= this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 3] &= this.intStack[this.stackPointer - 2];
                this.stackPointer -= 3;
                this.intStack[this.stackPointer - 1] |= this.intStack[this.stackPointer];
                break;
            }
            case 63: {
                // Negates the top before popping it into an AND: [a, b] becomes [a & -b].
                this.intStack[this.stackPointer - 1] = -this.intStack[this.stackPointer - 1];
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] &= this.intStack[this.stackPointer];
                break;
            }
            case 64: {
                // Shifting by 1 doubles the top; the count sits only in the free cell.
                this.intStack[this.stackPointer] = 1;
                this.intStack[this.stackPointer - 1] <<= this.intStack[this.stackPointer];
                break;
            }
            case 65: {
                // Pushes the inverse of the top: [a] becomes [a, ~a], and the -1 stays one cell
                // above.
                this.intStack[this.stackPointer] = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer + 1] = -1;
                ++this.stackPointer;
                this.intStack[this.stackPointer - 1] ^= this.intStack[this.stackPointer];
                break;
            }
            case 66: {
                final int top = this.intStack[this.stackPointer - 1];
                this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
                this.intStack[this.stackPointer - 2] = top;
                break;
            }
            case 67: {
                // Frees the top object, drops two entries, and subtracts: [a, b, c] becomes [a -
                // b].
                this.objectStack[--this.stackPointer] = null;
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] -= this.intStack[this.stackPointer];
                break;
            }
            case 68: {
                --this.stackPointer;
                this.intStack[this.stackPointer - 1] -= this.intStack[this.stackPointer];
                break;
            }
            case 69: {
                // Pushes two values, 0 ending on top.
                this.intStack[this.stackPointer] = 60;
                this.intStack[this.stackPointer + 1] = 0;
                this.stackPointer += 2;
                break;
            }
            case 70: {
                // The quotient truncates toward zero and, as with opcode 8, is left just above the
                // stack once both entries are dropped.
                this.intStack[this.stackPointer - 2] /= this.intStack[this.stackPointer - 1];
                this.stackPointer -= 2;
                this.objectStack[this.stackPointer] = null;
                break;
            }
            case 71: {
                this.intStack[this.stackPointer++] = 30;
                break;
            }
            case 72: {
                this.intStack[this.stackPointer++] = 60;
                break;
            }
            case 73: {
                // Frees every object below stackPointer, then restarts with one entry: input in
                // object slot 0. Int slot 0 keeps its old value, and the marker is not reset.
                for (int i = this.stackPointer - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.objectStack[(this.stackPointer = 1) - 1] = this.input;
                break;
            }
            default: {
                // Unknown opcodes change no state; returning the code itself lets the caller tell
                // them from handled ones, which return 0.
                return n;
            }
        }
        return 0;
    }
}
