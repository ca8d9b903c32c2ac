/*
 * Interprets one opcode per call against fixed stacks of eight slots, where int and object values
 * share a single top index, so an int push and an object push advance the same counter. A caller
 * sets the public operand and input fields, calls run for each opcode in turn, and reads results
 * from output and flag. Objects come in from input or from the value saved by the constructor. The
 * int opcodes push constants, duplicate and reorder values, and combine them with xor, and, or,
 * add, subtract, modulo and shift. Opcode 3 fixes a base index that opcodes 4 and 6 then read
 * upward from, so it must run before them.
 */
package com.quavavio.threedsv2.core.io;

// Small stack machine: run executes one opcode and returns 0, or the opcode itself when it is unknown.
public class StackMachine4 {
    /**
     * Read by opcode 3 as the number of slots to drop and by opcode 12 as the int to push, so it
     * must be set before those run.
     */
    public int operand;
    public long longOperand;
    public long longOperand2;
    public float floatOperand;
    public float floatOperand2;
    public double doubleOperand;
    public double doubleOperand2;
    /**
     * Pushed by opcode 1; this is separate from the constructor argument, which opcode 2 pushes.
     */
    public Object input;
    /**
     * Receives the object taken by opcodes 4 and 10.
     */
    public Object output;
    /**
     * Set by opcodes 6, 33 and 42; opcodes 33 and 42 store only 0 or 1.
     */
    public int flag;

    /**
     * intStack and objectStack are both indexed by stackTop, so an int pushed at a slot sits
     * beside whatever object is there; several int opcodes null the object slot they pop. More
     * than eight live slots throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    /**
     * Index of the next free slot; the top value is at stackTop - 1.
     */
    private int stackTop;
    /**
     * Stays -1 until opcode 3 runs, so opcode 4 or 6 before that reads index -1 and throws.
     */
    private int base;

    /**
     * The input is kept in the last object slot, so it survives only while no push reaches index
     * 7.
     */
    public StackMachine4(Object input) {
        this.objectStack[7] = input;
        this.stackTop = 0; //empty stack
        this.base = -1;
    }

    /**
     * Each opcode assumes enough values below stackTop, and some also write scratch values at
     * stackTop and stackTop + 1; there are no bounds checks here.
     */
    public int run(int programCounter) {
        switch (programCounter) {
        case 1:
            this.objectStack[this.stackTop++] = this.input;
            break;
        case 2:
            this.objectStack[this.stackTop++] = this.objectStack[7]; //input
            break;
        case 3:
            // Example: stackTop 5 with operand 3 leaves stackTop and base both at 2, so the
            // dropped values can then be read back from base upward.
            this.stackTop -= this.operand;
            this.base = this.stackTop;
            break;
        case 4:
            this.output = this.objectStack[this.base];
            // Clearing the slot releases the reference, and base advances so the next opcode 4
            // takes the following slot.
            this.objectStack[this.base++] = null;
            break;
        case 5:
            this.intStack[this.stackTop++] = 1;
            break;
        case 6:
            this.flag = this.intStack[this.base++];
            break;
        case 7:
            this.intStack[this.stackTop++] = 0;
            break;
        case 8:
            // Writes 2 into two scratch slots and computes 2 % 2 in place, so the net effect is a
            // push of 0 with a leftover 2 just above the top.
            this.intStack[this.stackTop] = 2;
            this.intStack[this.stackTop + 1] = 2;
            this.stackTop += 1;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            break;
        case 9:
            // Unlike opcode 10, this shrinks the stack.
            this.objectStack[this.stackTop - 1] = null;
            this.stackTop -= 1;
            break;
        case 10:
            // Reads the top object without popping: stackTop is unchanged, so the emptied slot
            // still counts.
            this.output = this.objectStack[this.stackTop - 1];
            this.objectStack[this.stackTop - 1] = null;
            break;
        case 11:
            break;
        case 12:
            this.intStack[this.stackTop++] = this.operand;
            break;
        case 13:
            this.intStack[this.stackTop++] = 25;
            break;
        case 14:
            this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
            break;
        case 15:
            this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
            this.stackTop += 1;
            break;
        case 16:
            this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
            // Example: a top of 5 becomes [-5, -1].
            this.intStack[this.stackTop++] = -1;
            break;
        case 17:
            // Uses the two slots above the top as scratch: [6, 3] becomes [6, 3, 2, -1], where 2
            // is 6 & 3.
            this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
            this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop] &= this.intStack[this.stackTop + 1];
            this.stackTop += 2;
            this.intStack[this.stackTop - 1] = -1;
            break;
        case 18:
            //xor the top two, rotate the result four slots down, then pop
            this.intStack[this.stackTop - 2] ^= this.intStack[this.stackTop - 1];
            // Example: [1, 2, 4, 8] becomes [12, 1, 2]; the copy left in the top slot is the value
            // the pop discards.
            this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
            this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 4];
            this.intStack[this.stackTop - 4] = this.intStack[this.stackTop - 1];
            this.objectStack[--this.stackTop] = null;
            break;
        case 19:
            this.stackTop -= 1;
            this.intStack[this.stackTop - 1] |= this.intStack[this.stackTop];
            break;
        case 20:
            this.stackTop -= 1;
            this.intStack[this.stackTop - 1] &= this.intStack[this.stackTop];
            break;
        case 21: {
            //swap the top two, then pop
            int top = this.intStack[this.stackTop - 1];
            this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop - 2] = top;
            this.objectStack[--this.stackTop] = null;
            break;
        }
        case 22:
            // Duplicates the top pair: [a, b] becomes [a, b, a, b].
            this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
            this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
            this.stackTop += 2;
            break;
        case 23:
            //xor the top two and rotate the result four slots down
            this.intStack[this.stackTop - 2] ^= this.intStack[this.stackTop - 1];
            // Same rotation as opcode 18 but without the pop: [1, 2, 4, 8] becomes [12, 1, 2, 12].
            this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
            this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 4];
            this.intStack[this.stackTop - 4] = this.intStack[this.stackTop - 1];
            break;
        case 24:
            // Clears the object at the dropped slot before negating the int that is now on top.
            this.objectStack[--this.stackTop] = null;
            this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
            break;
        case 25:
            this.stackTop -= 1;
            this.intStack[this.stackTop - 1] &= this.intStack[this.stackTop];
            // The shift count 1 goes into the freed slot, so [6, 3] becomes [4]: 6 & 3 is 2,
            // shifted left once.
            this.intStack[this.stackTop] = 1;
            this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] << this.intStack[this.stackTop];
            break;
        case 26:
            this.intStack[this.stackTop - 2] += this.intStack[this.stackTop - 1];
            // Example: [2, 3] becomes [5, 1], so the depth is unchanged.
            this.intStack[this.stackTop - 1] = 1;
            break;
        case 27:
            this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
            // Example: [6, 4] becomes [6, -4, 4], where the last value is 6 & -4.
            this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
            this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop] &= this.intStack[this.stackTop + 1];
            this.stackTop += 1;
            break;
        case 28:
            this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
            this.stackTop += 1;
            // After the top is duplicated, the copy moves three slots down: [1, 2, 3, 4] becomes
            // [1, 4, 2, 3, 4].
            this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
            this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 4];
            this.intStack[this.stackTop - 4] = this.intStack[this.stackTop - 1];
            break;
        case 29:
            this.objectStack[--this.stackTop] = null;
            // After the pop, [a, b, c] folds into a + (b | c); for example, [10, 1, 2] gives 13.
            this.intStack[this.stackTop - 2] |= this.intStack[this.stackTop - 1];
            this.intStack[this.stackTop - 3] += this.intStack[this.stackTop - 2];
            this.stackTop -= 2;
            break;
        case 30:
            this.intStack[this.stackTop++] = 128;
            break;
        case 31:
            this.stackTop -= 1;
            // Java's % keeps the dividend's sign, so -7 and 2 give -1; a zero divisor throws
            // ArithmeticException.
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            break;
        case 32:
            // The divisor 2 goes into the scratch slot at stackTop, so the top becomes its
            // remainder by 2 without changing the depth.
            this.intStack[this.stackTop] = 2;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            break;
        case 33:
            // Pops the top and records whether it was nonzero; opcode 42 records the opposite.
            this.flag = this.intStack[--this.stackTop] == 0 ? 0 : 1;
            break;
        case 34:
            this.intStack[this.stackTop++] = 89;
            break;
        case 35:
            this.intStack[this.stackTop++] = -1;
            break;
        case 36:
            // Folds three values into one: [1, 2, 4] becomes [7].
            this.intStack[this.stackTop - 2] ^= this.intStack[this.stackTop - 1];
            this.stackTop -= 2;
            this.intStack[this.stackTop - 1] ^= this.intStack[this.stackTop];
            break;
        case 37:
            this.objectStack[--this.stackTop] = null;
            // Example: [6, 3, x] becomes [2, 1]; x is dropped, 6 & 3 stays, and a 1 replaces the
            // second value.
            this.intStack[this.stackTop - 2] &= this.intStack[this.stackTop - 1];
            this.intStack[this.stackTop - 1] = 1;
            break;
        case 38:
            this.stackTop -= 1;
            // Java uses only the low five bits of an int shift count, so a count of 33 shifts by
            // 1.
            this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] << this.intStack[this.stackTop];
            break;
        case 39: {
            //pop, xor into the new top, then swap it with the value below
            this.stackTop -= 1;
            // Example: [1, 2, 4] becomes [6, 1].
            this.intStack[this.stackTop - 1] ^= this.intStack[this.stackTop];
            int xored = this.intStack[this.stackTop - 1];
            this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop - 2] = xored;
            break;
        }
        case 40:
            // Drops the top and then subtracts: [9, 4, x] becomes [5].
            this.objectStack[--this.stackTop] = null;
            this.stackTop -= 1;
            this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
            break;
        case 41:
            // Decrements the top and pushes a copy: [5] becomes [4, 4].
            this.intStack[this.stackTop] = 1;
            this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
            this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
            this.stackTop += 1;
            break;
        case 42:
            this.flag = this.intStack[--this.stackTop] == 0 ? 1 : 0;
            break;

        default:
            // An unknown opcode leaves all state untouched; run(0) also lands here and returns 0.
            return programCounter;
        }
        return 0;
    }
}
