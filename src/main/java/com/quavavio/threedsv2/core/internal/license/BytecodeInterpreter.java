/*
 * Runs one opcode per call against an int stack and an object stack that share a single stack
 * pointer. Callers set operand before the opcodes that read it, and read result or objectResult
 * after the opcodes that write them. The constructor inputs are pushed by dedicated opcodes.
 * Opcode 25 drops a run of slots and records a mark, and later reads walk upward from that mark.
 * Many opcodes fuse several stack steps and use the slot just above the top as scratch, so that
 * slot never keeps its value across calls.
 */
package com.quavavio.threedsv2.core.internal.license;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against
 * fixed-size int and object stacks. Opcodes it does not know are returned unchanged.
 */
public class BytecodeInterpreter {

    /**
     * Input for opcode 5, which pushes it, and opcode 25, which drops this many slots, so it must
     * be set before either runs.
     */
    public int operand;
    /**
     * Written by opcodes 3, 26, 28, 36 and 56. Each overwrites the previous value, so it must be
     * read before the next such opcode.
     */
    public int result;
    public float floatValue;
    public double doubleValue;
    public float floatValue2;
    public double doubleValue2;
    public long longValue;
    public long longValue2;
    /**
     * Copied into object slot 0 by opcode 59 when it resets the stack.
     */
    public Object initialValue;
    /**
     * Written by opcodes 37 and 54, which also null out the slot the value came from.
     */
    public Object objectResult;
    /**
     * Indexed by stackPointer, which points one past the top. Many opcodes write the slot at
     * stackPointer as scratch before combining it with the top.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    // slots 8 and 9 hold the constructor arguments
    private final Object[] objectStack = new Object[10];
    /**
     * Shared by the int and object stacks, so pushing an object moves the int top too. The int
     * slot at that index keeps whatever value it last held.
     */
    private int stackPointer;
    /**
     * Starts at -1 and gets a real index only from opcode 25. Opcodes 26 and 37 read at it and
     * then advance it by one.
     */
    private int markPointer;

    /**
     * Starts with an empty stack and no mark. Object slot 9 stays null, so opcodes 38 and 61 push
     * null for the second input.
     */
    public BytecodeInterpreter(Object input) {
        this.objectStack[8] = input;
        this.stackPointer = 0;
        this.markPointer = -1;
    }

    /**
     * Same as the single-input form but also fills slot 9, so opcodes 38 and 61 push a real second
     * input.
     */
    public BytecodeInterpreter(Object input1, Object input2) {
        this.objectStack[8] = input1;
        this.objectStack[9] = input2;
        this.stackPointer = 0;
        this.markPointer = -1;
    }

    /**
     * Returns 0 after any handled opcode and returns the opcode itself otherwise. Opcode 0 has no
     * case, yet it also returns 0 through the default branch.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                this.intStack[this.stackPointer++] = 2;
                return 0;
            }
            case 2: {
                // Puts 2 into the scratch slot and reduces the top modulo 2, then lowers the
                // pointer so that the remainder sits just above the new top. Example: with 7 at
                // index 2 and pointer 3, index 2 becomes 1 and the pointer becomes 2.
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = 2;
                stack[top - 1] = stack[top - 1] % stack[top];
                this.stackPointer = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            case 3: {
                // Peeks the top without popping it, unlike opcode 56.
                this.result = this.intStack[this.stackPointer - 1];
                return 0;
            }
            case 4: {
                return 0;
            }
            case 5: {
                this.intStack[this.stackPointer++] = this.operand;
                return 0;
            }
            case 6: {
                // Pushes -31 twice. Example: pointer 2 becomes 4, and slots 2 and 3 both hold -31.
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = 31;
                stack[top] = -stack[top];
                this.stackPointer = top + 2;
                stack[top + 1] = stack[top];
                return 0;
            }
            case 7: {
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top - 1] = -stack[top - 1];
                return 0;
            }
            case 8: {
                this.intStack[this.stackPointer++] = -1;
                return 0;
            }
            case 9: {
                // Duplicates the top pair: [a, b] becomes [a, b, a, b].
                int[] stack = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 2;
                stack[top + 1] = stack[top - 1];
                stack[top] = stack[top - 2];
                return 0;
            }
            case 10: {
                // XOR with -1 flips every bit of the top in place, so 5 becomes -6.
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = -1;
                int value = stack[top - 1];
                stack[top - 1] = stack[top] ^ value;
                return 0;
            }
            case 11: {
                // ANDs the top two and then rotates four slots without moving the pointer.
                // Example: [1, 2, 6, 3] gives 6&3=2, and the slots become [2, 1, 2, 2].
                int top = this.stackPointer;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] & stack[top - 1];
                int value = stack[top - 1] = stack[top - 2];
                stack[top - 2] = stack[top - 3];
                stack[top - 3] = stack[top - 4];
                stack[top - 4] = value;
                return 0;
            }
            case 12: {
                // Pops one slot and clears the matching object slot, so a popped object is no
                // longer referenced from the stack.
                int top = --this.stackPointer;
                this.objectStack[top] = null;
                return 0;
            }
            case 13: {
                int[] stack = this.intStack;
                int top = this.stackPointer;
                int value = stack[top - 1];
                stack[top - 1] = stack[top - 2];
                stack[top - 2] = value;
                return 0;
            }
            case 14: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] ^ stack[top - 1];
                return 0;
            }
            case 15: {
                // ANDs the top two, ORs that into the third, then swaps the result under the
                // fourth, leaving two slots. Example: [1, 4, 6, 3] gives 6&3=2, then 2|4=6,
                // leaving [6, 1].
                int top = this.stackPointer;
                int[] stack = this.intStack;
                int value = stack[top - 2];
                stack[top - 2] = stack[top - 1] & value;
                this.stackPointer = top - 2;
                value = stack[top - 3];
                stack[top - 3] = stack[top - 2] | value;
                value = stack[top - 3];
                stack[top - 3] = stack[top - 4];
                stack[top - 4] = value;
                return 0;
            }
            case 16: {
                // Like opcode 9 but negates the copied top: [a, b] becomes [a, b, a, -b].
                int[] stack = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 2;
                stack[top + 1] = stack[top - 1];
                stack[top] = stack[top - 2];
                stack[top + 1] = -stack[top + 1];
                return 0;
            }
            case 17: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] | stack[top - 1];
                return 0;
            }
            case 18: {
                // Shifts the top left by one in place, doubling it within int overflow: 5 becomes
                // 10.
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = 1;
                stack[top - 1] = stack[top - 1] << stack[top];
                return 0;
            }
            case 19: {
                // Rotates the top three with no pointer change: [x, y, z] becomes [z, x, y]. It
                // also clears the object slot just above the top.
                int[] stack = this.intStack;
                int top = this.stackPointer;
                int value = stack[top] = stack[top - 1];
                stack[top - 1] = stack[top - 2];
                stack[top - 2] = stack[top - 3];
                stack[top - 3] = value;
                this.objectStack[top] = null;
                return 0;
            }
            case 20: {
                // Subtracts the top from the slot below it and pops, so [9, 4] becomes [5].
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] - stack[top - 1];
                return 0;
            }
            case 21: {
                // Pushes three values, -1, a copy of the old top, and -1 again: [5] becomes [5,
                // -1, 5, -1].
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = 1;
                stack[top] = -stack[top];
                this.stackPointer = top + 3;
                stack[top + 2] = stack[top];
                stack[top + 1] = stack[top - 1];
                return 0;
            }
            case 22: {
                // Computes (a & b) << 1 and pops one. Example: [6, 3] gives 2, then 4.
                int top = this.stackPointer;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] & stack[top - 1];
                stack[top - 1] = 1;
                this.stackPointer = top - 1;
                stack[top - 2] = stack[top - 2] << stack[top - 1];
                return 0;
            }
            case 23: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] + stack[top - 1];
                return 0;
            }
            case 24: {
                // Copies the top and pushes 128 above it: [a] becomes [a, a, 128].
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = stack[top - 1];
                this.stackPointer = top + 2;
                stack[top + 1] = 128;
                return 0;
            }
            case 25: {
                // Drops operand slots and marks the lowest dropped slot, so opcodes 26 and 37 can
                // read the dropped slots back bottom-up. Example: pointer 5 and operand 2 give
                // pointer 3 and mark 3, and reads then come from index 3, then 4.
                this.stackPointer -= this.operand;
                this.markPointer = this.stackPointer;
                return 0;
            }
            case 26: {
                this.result = this.intStack[this.markPointer++];
                return 0;
            }
            case 27: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] stack = this.intStack;
                // Java remainder takes the sign of the dividend, so [-7, 3] becomes [-1].
                stack[top - 2] = stack[top - 2] % stack[top - 1];
                return 0;
            }
            case 28: {
                int top = --this.stackPointer;
                // Pops and sets result to 1 when the popped value is zero and to 0 otherwise.
                // Opcode 36 gives the opposite.
                this.result = this.intStack[top] != 0 ? 0 : 1;
                return 0;
            }
            case 29: {
                int[] stack = this.intStack;
                int top = this.stackPointer;
                // Same remainder as opcode 2, but the pointer stays put, so the remainder stays on
                // top. -7 gives -1.
                stack[top] = 2;
                stack[top - 1] = stack[top - 1] % stack[top];
                return 0;
            }
            case 30: {
                this.intStack[this.stackPointer++] = 19;
                return 0;
            }
            case 31: {
                // Same rotation as opcode 11 but with XOR: [1, 2, 6, 3] gives 6^3=5, and the slots
                // become [5, 1, 2, 5].
                int top = this.stackPointer;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] ^ stack[top - 1];
                int value = stack[top - 1] = stack[top - 2];
                stack[top - 2] = stack[top - 3];
                stack[top - 3] = stack[top - 4];
                stack[top - 4] = value;
                return 0;
            }
            case 32: {
                // ANDs the two slots below the top into the lower one, pops one, and leaves 1 on
                // top: [x, y, z] becomes [x&y, 1].
                int top = this.stackPointer;
                this.objectStack[top - 1] = null;
                int[] stack = this.intStack;
                stack[top - 3] = stack[top - 3] & stack[top - 2];
                this.stackPointer = top - 1;
                stack[top - 2] = 1;
                return 0;
            }
            case 33: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] stack = this.intStack;
                // Java masks the shift count to its low five bits, so a count of 33 shifts by 1.
                stack[top - 2] = stack[top - 2] << stack[top - 1];
                return 0;
            }
            case 34: {
                int[] stack = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                stack[top] = stack[top - 1];
                return 0;
            }
            case 35: {
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = 128;
                stack[top - 1] = stack[top - 1] % stack[top];
                return 0;
            }
            case 36: {
                int top = --this.stackPointer;
                this.result = this.intStack[top] == 0 ? 0 : 1;
                return 0;
            }
            case 37: {
                // Reads the object at the mark, clears that slot and advances the mark, so each
                // marked object is handed out once.
                int index = this.markPointer;
                this.markPointer = index + 1;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectResult = value;
                return 0;
            }
            case 38: {
                // Pushes both constructor inputs at once and advances the pointer by two.
                int top = this.stackPointer;
                this.objectStack[top] = this.objectStack[8];
                this.stackPointer = top + 2;
                this.objectStack[top + 1] = this.objectStack[9];
                return 0;
            }
            case 39: {
                this.intStack[this.stackPointer++] = 61;
                return 0;
            }
            case 40: {
                // Negates the top and then duplicates it: [4] becomes [-4, -4].
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top - 1] = -stack[top - 1];
                this.stackPointer = top + 1;
                stack[top] = stack[top - 1];
                return 0;
            }
            case 41: {
                // Leaves ~(a & b) and pops one. Example: [6, 3] gives 2, then -3.
                int top = this.stackPointer;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] & stack[top - 1];
                stack[top - 1] = -1;
                this.stackPointer = top - 1;
                stack[top - 2] = stack[top - 2] ^ stack[top - 1];
                return 0;
            }
            case 42: {
                // Duplicates the top and rotates it under the next two: [x, y, z] becomes [z, x,
                // y, z].
                int[] stack = this.intStack;
                int top = this.stackPointer;
                this.stackPointer = top + 1;
                int value = stack[top] = stack[top - 1];
                stack[top - 1] = stack[top - 2];
                stack[top - 2] = stack[top - 3];
                stack[top - 3] = value;
                return 0;
            }
            case 43: {
                int top = this.stackPointer;
                this.stackPointer = top - 1;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] & stack[top - 1];
                return 0;
            }
            case 44: {
                // Swaps and pops, which removes the second slot: [a, b] becomes [b].
                int[] stack = this.intStack;
                int top = this.stackPointer;
                int value = stack[top - 1];
                stack[top - 1] = stack[top - 2];
                stack[top - 2] = value;
                this.stackPointer = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            case 45: {
                // Negates the middle of the top three and ORs it into the lowest, dropping two
                // slots. Example: [1, 4, 9] gives -4|1 = -3.
                int top = this.stackPointer;
                this.objectStack[top - 1] = null;
                int[] stack = this.intStack;
                stack[top - 2] = -stack[top - 2];
                this.stackPointer = top - 2;
                stack[top - 3] = stack[top - 3] | stack[top - 2];
                return 0;
            }
            case 46: {
                // Adds the top two and subtracts 1, popping one: [5, 3] becomes [7].
                int top = this.stackPointer;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] + stack[top - 1];
                stack[top - 1] = 1;
                this.stackPointer = top - 1;
                stack[top - 2] = stack[top - 2] - stack[top - 1];
                return 0;
            }
            case 47: {
                this.intStack[this.stackPointer++] = 71;
                return 0;
            }
            case 48: {
                // Inverts the top and XORs it into the slot below: [6, 3] gives 6 ^ -4 = -6.
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = -1;
                stack[top - 1] = stack[top - 1] ^ stack[top];
                this.stackPointer = top - 1;
                stack[top - 2] = stack[top - 2] ^ stack[top - 1];
                return 0;
            }
            case 49: {
                // Same rotation as opcode 11, followed by a pop: [w, x, y, z] becomes [y&z, w, x].
                int top = this.stackPointer;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] & stack[top - 1];
                int value = stack[top - 1] = stack[top - 2];
                stack[top - 2] = stack[top - 3];
                stack[top - 3] = stack[top - 4];
                stack[top - 4] = value;
                this.stackPointer = top - 1;
                this.objectStack[top - 1] = null;
                return 0;
            }
            case 50: {
                // Pushes the XOR of the top pair above them: [6, 3] becomes [6, 3, 5].
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top + 1] = stack[top - 1];
                stack[top] = stack[top - 2];
                this.stackPointer = top + 1;
                stack[top] = stack[top] ^ stack[top + 1];
                return 0;
            }
            case 51: {
                // Drops the top and ANDs the next two: [x, y, z] becomes [x&y].
                int top = this.stackPointer;
                this.objectStack[top - 1] = null;
                this.stackPointer = top - 2;
                int[] stack = this.intStack;
                stack[top - 3] = stack[top - 3] & stack[top - 2];
                return 0;
            }
            case 52: {
                // Replaces the top pair with -(a|b) and duplicates the pair below it. Example: [1,
                // 4, 2] gives -6, and the stack becomes [1, -6, 1, -6].
                int top = this.stackPointer;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] | stack[top - 1];
                stack[top - 2] = -stack[top - 2];
                this.stackPointer = top + 1;
                stack[top] = stack[top - 2];
                stack[top - 1] = stack[top - 3];
                return 0;
            }
            case 53: {
                // Leaves a | -b and pops one: [1, 4] gives -3.
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top - 1] = -stack[top - 1];
                this.stackPointer = top - 1;
                stack[top - 2] = stack[top - 2] | stack[top - 1];
                return 0;
            }
            case 54: {
                // Takes the top object into objectResult and clears its slot, but leaves the
                // pointer unchanged.
                int top = this.stackPointer;
                Object value = this.objectStack[top - 1];
                this.objectStack[top - 1] = null;
                this.objectResult = value;
                return 0;
            }
            case 55: {
                this.objectStack[this.stackPointer++] = null;
                return 0;
            }
            case 56: {
                this.result = this.intStack[--this.stackPointer];
                return 0;
            }
            case 57: {
                this.intStack[this.stackPointer++] = 1;
                return 0;
            }
            case 58: {
                this.intStack[this.stackPointer++] = 0;
                return 0;
            }
            case 59: {
                // Only slots below the pointer are cleared, so object slots 8 and 9 survive unless
                // the stack has grown past them. Int values are left as they were.
                for (int index = this.stackPointer - 1; index >= 0; index--) {
                    this.objectStack[index] = null;
                }
                this.stackPointer = 1;
                this.objectStack[0] = this.initialValue;
                return 0;
            }
            case 60: {
                this.objectStack[this.stackPointer++] = this.objectStack[8];
                return 0;
            }
            case 61: {
                this.objectStack[this.stackPointer++] = this.objectStack[9];
                return 0;
            }
            case 62: {
                this.intStack[this.stackPointer++] = 47;
                return 0;
            }
            case 63: {
                // Replaces both of the top two with their sum without moving the pointer: [2, 5]
                // becomes [7, 7].
                int top = this.stackPointer;
                int[] stack = this.intStack;
                stack[top - 2] = stack[top - 2] + stack[top - 1];
                stack[top - 1] = stack[top - 2];
                return 0;
            }
            case 64: {
                this.intStack[this.stackPointer++] = 128;
                return 0;
            }
            case 65: {
                this.intStack[this.stackPointer++] = 73;
                return 0;
            }
            case 66: {
                int[] stack = this.intStack;
                int top = this.stackPointer;
                stack[top] = 0;
                stack[top - 1] = stack[top - 1] / stack[top];
                return 0;
            }
            default:
                return opcode;
        }
    }
}
