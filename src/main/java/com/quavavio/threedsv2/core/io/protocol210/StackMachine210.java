/*
 * Interprets one opcode per call to execute against five typed arrays that share a single stack
 * pointer, so a slot's value lives in whichever array the opcode touches. Opcodes 1 through 46 do
 * one of three things: push constants or the operand field, move objects between the stack top and
 * fixed object slots 8 through 13 that serve as saved registers, or pop results into the public
 * fields value and result. Opcode 4 sets the read pointer, and opcodes 5 and 6 then walk upward
 * from it. Handled opcodes return 0, and any other code is returned unchanged.
 */
package com.quavavio.threedsv2.core.io.protocol210;

/**
 * Small stack-based interpreter: each opcode passed to {@link #execute(int)} manipulates
 * the operand stacks; unknown opcodes are returned unchanged.
 */
public class StackMachine210 {
    public long scratchLong;
    public Object result;
    public double scratchDouble;
    public long pendingLong;
    public int value;
    public float scratchFloat;
    public double scratchDouble2;
    public float scratchFloat2;
    public int operand;
    public Object wrapper;
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    private final Object[] objectStack = new Object[14];
    private int stackPointer;
    private int readPointer;

    /**
     * The argument goes only into object slot 8, not into the public wrapper field. Opcode 1
     * pushes slot 8, while opcodes 2 and 46 push the field. Because readPointer starts at -1,
     * opcode 4 must run before opcode 5 or 6.
     */
    public StackMachine210(Object wrapper) {
        this.objectStack[8] = wrapper;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Character case labels are int constants ('\017' is 15, '.' is 46), so the handled codes run
     * without gaps from 1 to 46. Code 0 falls to default and comes back as 0, the same value a
     * handled code returns.
     */
    public int execute(int instructionCode) {
        switch (instructionCode) {
        case 1:
            objectStack[stackPointer++] = objectStack[8];
            break;
        case 2:
            Object obj = wrapper;
            objectStack[stackPointer++] = obj;
            break;
        case 3:
            intStack[stackPointer++] = 1;
            break;
        case 4:
            // Drops a frame of operand slots. For example, stackPointer 5 with operand 2 leaves
            // both pointers at 3, so the next opcode 5 or 6 reads the lower of the two dropped
            // slots first.
            stackPointer -= operand;
            readPointer = stackPointer;
            break;
        case 5:
            // Reads upward from readPointer and clears the slot it read, so successive calls
            // consume the dropped arguments in the order they were pushed.
            Object element = objectStack[readPointer];
            objectStack[readPointer++] = null;
            result = element;
            break;
        case 6:
            value = intStack[readPointer++];
            break;
        case 7:
            intStack[stackPointer++] = 0;
            break;
        case 8:
            intStack[stackPointer++] = operand;
            break;
        case 9:
            intStack[stackPointer++] = -1;
            break;
        case 10:
            intStack[stackPointer++] = 256;
            break;
        case 11:
            intStack[stackPointer++] = 45;
            break;
        case 12:
            intStack[stackPointer++] = 0;
            intStack[stackPointer++] = 45;
            break;
        case 13:
            intStack[stackPointer++] = 350;
            break;
        case 14:
            intStack[stackPointer++] = 0;
            intStack[stackPointer++] = 256;
            break;
        case '\017':
            objectStack[stackPointer++] = null;
            break;
        case '\020':
            // Pops the top object into slot 9 and nulls the stack slot, so the reference is kept
            // only in slot 9.
            stackPointer--;
            obj = objectStack[stackPointer];
            objectStack[stackPointer] = null;
            objectStack[9] = obj;
            break;
        case '\021':
            // The net depth is unchanged: the top object moves into slot 10, and slot 9's object
            // takes its place on the stack.
            stackPointer--;
            obj = objectStack[stackPointer];
            objectStack[stackPointer] = null;
            objectStack[10] = obj;
            objectStack[stackPointer] = objectStack[9];
            stackPointer++;
            break;
        case '\022':
            intStack[stackPointer++] = 0;
            intStack[stackPointer++] = 64;
            break;
        case '\023':
            // Replaces the top object with slot 10 while keeping the depth the same.
            stackPointer--;
            objectStack[stackPointer] = null;
            stackPointer++;
            objectStack[stackPointer - 1] = objectStack[10];
            break;
        case '\024':
            stackPointer--;
            objectStack[stackPointer] = null;
            break;
        case '\025':
            objectStack[stackPointer++] = objectStack[9];
            break;
        case '\026':
            objectStack[stackPointer++] = objectStack[10];
            break;
        case '\027':
            stackPointer--;
            objectStack[stackPointer] = null;
            stackPointer++;
            objectStack[stackPointer - 1] = objectStack[9];
            break;
        case '\030':
            objectStack[stackPointer++] = null;
            objectStack[stackPointer++] = null;
            break;
        case '\031':
            intStack[stackPointer++] = 8059;
            break;
        case '\032':
            // Saves the top object in slot 11 and puts slot 8, the constructor argument, in its
            // place.
            stackPointer--;
            obj = objectStack[stackPointer];
            objectStack[stackPointer] = null;
            objectStack[11] = obj;
            objectStack[stackPointer] = objectStack[8];
            stackPointer++;
            break;
        case '\033':
            objectStack[stackPointer++] = objectStack[11];
            objectStack[stackPointer++] = objectStack[10];
            break;
        case '\034':
            intStack[stackPointer++] = 10;
            break;
        case '\035':
            // Duplicates the top object, so at least one slot must already be pushed.
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            stackPointer++;
            break;
        case '\036':
            stackPointer--;
            obj = objectStack[stackPointer];
            objectStack[stackPointer] = null;
            objectStack[12] = obj;
            break;
        case '\037':
            objectStack[stackPointer++] = objectStack[12];
            break;
        case ' ':
            stackPointer--;
            objectStack[stackPointer] = null;
            stackPointer++;
            objectStack[stackPointer - 1] = objectStack[12];
            break;
        case '!':
            stackPointer--;
            obj = objectStack[stackPointer];
            objectStack[stackPointer] = null;
            objectStack[13] = obj;
            break;
        case '"':
            objectStack[stackPointer++] = objectStack[13];
            objectStack[stackPointer++] = null;
            break;
        case '#':
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            break;
        case '$':
            // Java's remainder keeps the dividend's sign: 7 and 2 give 1, and -7 and 2 give -1. A
            // zero divisor throws ArithmeticException.
            int v2 = intStack[--stackPointer];
            int v1 = intStack[--stackPointer];
            intStack[stackPointer++] = v1 % v2;
            break;
        case '%':
            // takes the top object without moving the stack pointer
            obj = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            result = obj;
            break;
        case '&':
            break;
        case '\'':
            // adds 25 to the top value, using the free slot above it as scratch
            intStack[stackPointer] = 25;
            // With 10 on top, the top becomes 35 and stackPointer does not move. The scratch write
            // needs index stackPointer to lie inside the array.
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            break;
        case '(':
            // duplicates the top value and reduces the copy modulo 128
            intStack[stackPointer] = intStack[stackPointer - 1];
            // With 300 on top, the stack ends with 300 and then 44. The divisor 128 is written two
            // slots above the old top, so two free slots are needed.
            intStack[stackPointer + 1] = 128;
            stackPointer++;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            break;
        case ')':
            intStack[stackPointer++] = 2;
            break;
        case '*':
            // Pops the top int and sets value to 1 for any nonzero int, and to 0 otherwise.
            value = (intStack[--stackPointer] == 0) ? 0 : 1;
            break;
        case '+':
            value = intStack[--stackPointer];
            break;
        case ',':
            intStack[stackPointer++] = 55;
            break;
        case '-':
            intStack[stackPointer++] = 85;
            break;
        case '.':
            // Clears only the object slots below the stack pointer, so the saved slots 8 through
            // 13 keep their contents whenever stackPointer is below 8. Int values are not cleared.
            // The stack then restarts with the wrapper field alone at slot 0.
            for (int i = stackPointer - 1; i >= 0; i--) {
                objectStack[i] = null;
            }
            stackPointer = 1;
            objectStack[stackPointer - 1] = wrapper;
            break;
        default:
            return instructionCode;
        }
        return 0;
    }
}
