/*
 * Interprets one opcode per call to execute against typed arrays that share one stack pointer;
 * object slots 6 and 7 hold the constructor arguments. Opcodes 1 through 40 push constants or the
 * operand field, run int arithmetic and bitwise steps (remainder, and, or, xor, add, subtract,
 * shift, negate) on the top of the int stack, and pop results into the public fields value and
 * result. Opcode 1 drops operand slots and sets the read pointer, which opcodes 2 and 20 then walk
 * upward. Handled opcodes return 0, and other codes are returned unchanged.
 */
package com.quavavio.threedsv2.core.protocols;

/**
 * Small stack-based interpreter: each opcode passed to {@link #execute(int)} manipulates
 * the operand stacks; unknown opcodes are returned unchanged.
 */
public class StackMachine {
    public long scratchLong;
    public Object result;
    public double scratchDouble;
    public int value;
    public long longValue;
    public float scratchFloat;
    public Object input;
    public int operand;
    public float scratchFloat2;
    public double scratchDouble2;
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    private int stackPointer;
    private int readPointer;

    /**
     * Stores the argument only in slot 6, so the public input field keeps its default null until
     * it is assigned. Opcodes 3 and 40 push that field, while opcode 4 pushes slot 6. Because
     * readPointer starts at -1, opcode 1 must run before opcode 2 or 20.
     */
    public StackMachine(Object input) {
        this.objectStack[6] = input;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Also fills slot 7, which opcode 23 pushes; the one-argument constructor leaves slot 7 null.
     */
    public StackMachine(Object input, Object deviceInfo) {
        this.objectStack[6] = input;
        this.objectStack[7] = deviceInfo;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    public int execute(int instructionCode) {
        switch (instructionCode) {
        case 1:
            // For example, stackPointer 4 with operand 3 sets both pointers to 1, and opcodes 2
            // and 20 then read slots 1, 2 and 3 in push order.
            stackPointer -= operand;
            readPointer = stackPointer;
            break;
        case 2:
            Object element = objectStack[readPointer];
            objectStack[readPointer++] = null;
            result = element;
            break;
        case 3:
            objectStack[stackPointer++] = input;
            break;
        case 4:
            objectStack[stackPointer++] = objectStack[6];
            break;
        case 5:
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            break;
        case 6:
            int v2 = intStack[--stackPointer];
            int v1 = intStack[--stackPointer];
            // Java's remainder keeps the dividend's sign: -7 and 2 give -1. A zero divisor throws
            // ArithmeticException.
            intStack[stackPointer++] = v1 % v2;
            break;
        case 7:
            stackPointer--;
            objectStack[stackPointer] = null;
            break;
        case 8:
            // takes the top object without moving the stack pointer
            Object obj = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            result = obj;
            break;
        case 9:
            break;
        case 10:
            intStack[stackPointer++] = operand;
            break;
        case 11:
            intStack[stackPointer++] = 123;
            break;
        case 12:
            intStack[stackPointer - 1] = -intStack[stackPointer - 1];
            break;
        case 13:
            // duplicates the top two values
            stackPointer += 2;
            // With a and b on top, the stack becomes a, b, a, b.
            intStack[stackPointer - 1] = intStack[stackPointer - 3];
            intStack[stackPointer - 2] = intStack[stackPointer - 4];
            break;
        case 14:
            int v1_ = intStack[--stackPointer];
            int v2_ = intStack[--stackPointer];
            // Pops b and then a, and pushes a & b. Opcode 16 does the same with | and opcode 17
            // with +, which wraps on overflow.
            intStack[stackPointer++] = v2_ & v1_;
            break;
        case 15:
            // rotates the top three values, then negates the new top
            intStack[stackPointer] = intStack[stackPointer - 1];
            intStack[stackPointer - 1] = intStack[stackPointer - 2];
            intStack[stackPointer - 2] = intStack[stackPointer - 3];
            intStack[stackPointer - 3] = intStack[stackPointer];
            objectStack[stackPointer] = null;
            // Working through it, a, b, c with c on top ends as c, a, -b, and the object slot at
            // stackPointer is nulled.
            intStack[stackPointer - 1] = -intStack[stackPointer - 1];
            break;
        case 16:
            int v1__ = intStack[--stackPointer];
            int v2__ = intStack[--stackPointer];
            intStack[stackPointer++] = v2__ | v1__;
            break;
        case 17:
            v1 = intStack[--stackPointer];
            v2 = intStack[--stackPointer];
            intStack[stackPointer++] = v2 + v1;
            break;
        case 18:
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            break;
        case 19:
            // reduces the top value modulo 128, using the free slot above it as scratch
            intStack[stackPointer] = 128;
            // For example, 300 becomes 44, while -5 stays -5 because the remainder keeps the sign.
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            break;
        case 20:
            value = intStack[readPointer++];
            break;
        case 21:
            intStack[stackPointer++] = 2;
            break;
        case 22:
            // value is 1 only when the popped int is 0, which is the inverse of opcode 34.
            value = (intStack[--stackPointer] != 0) ? 0 : 1;
            break;
        case 23:
            objectStack[stackPointer++] = objectStack[7];
            break;
        case 24:
            // With a and b on top, the stack becomes a, b, a, b, a^b; for example, 6 and 3 give 6,
            // 3, 6, 3, 5. The depth grows by three, and four slots above the old top are written.
            intStack[stackPointer + 1] = intStack[stackPointer - 1];
            intStack[stackPointer] = intStack[stackPointer - 2];
            intStack[stackPointer + 3] = intStack[stackPointer + 1];
            intStack[stackPointer + 2] = intStack[stackPointer];
            stackPointer += 3;
            intStack[stackPointer - 1] = intStack[stackPointer] ^ intStack[stackPointer - 1];
            break;
        case 25:
            intStack[stackPointer] = intStack[stackPointer - 1];
            // Working through it, a, b, c becomes c, a&b; for example, 6, 3, 9 leaves 9, 2. The
            // object slot at the old top is also nulled.
            intStack[stackPointer - 1] = intStack[stackPointer - 2];
            intStack[stackPointer - 2] = intStack[stackPointer - 3];
            intStack[stackPointer - 3] = intStack[stackPointer];
            objectStack[stackPointer] = null;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] & intStack[stackPointer];
            break;
        case 26:
            // With a and b on top, the result is a|b followed by 1, and the depth is unchanged.
            intStack[stackPointer - 2] = intStack[stackPointer - 2] | intStack[stackPointer - 1];
            intStack[stackPointer - 1] = 1;
            break;
        case 27:
            v2 = intStack[--stackPointer];
            v1 = intStack[--stackPointer];
            // Java uses only the low five bits of the shift count, so 1 shifted by 33 gives 2.
            intStack[stackPointer++] = v1 << v2;
            break;
        case 28:
            intStack[stackPointer] = intStack[stackPointer - 1];
            intStack[stackPointer - 1] = intStack[stackPointer - 2];
            // This is the same rotation as opcode 25 but with xor, so 6, 3, 9 leaves 9, 5.
            intStack[stackPointer - 2] = intStack[stackPointer - 3];
            intStack[stackPointer - 3] = intStack[stackPointer];
            objectStack[stackPointer] = null;
            stackPointer--;
            intStack[stackPointer - 1] = intStack[stackPointer] ^ intStack[stackPointer - 1];
            break;
        case 29:
            intStack[stackPointer++] = -1;
            break;
        case 30:
            // xors the top two values, swaps the result with the value below and drops two slots
            intStack[stackPointer - 2] = intStack[stackPointer - 2] ^ intStack[stackPointer - 1];
            // With a, b, c on top, only b^c remains. For example, 9, 6, 3 leaves 5, with 9 sitting
            // in the free slot just above.
            int swapped = intStack[stackPointer - 2];
            intStack[stackPointer - 2] = intStack[stackPointer - 3];
            intStack[stackPointer - 3] = swapped;
            stackPointer -= 2;
            objectStack[stackPointer] = null;
            break;
        case 31:
            // With a and b on top, the result is a-b followed by 1; for example, 7 and 2 give 5
            // and 1.
            intStack[stackPointer - 2] = intStack[stackPointer - 2] - intStack[stackPointer - 1];
            intStack[stackPointer - 1] = 1;
            break;
        case 32:
            // With a and b on top, both slots end up holding a-b.
            intStack[stackPointer - 2] = intStack[stackPointer - 2] - intStack[stackPointer - 1];
            intStack[stackPointer - 1] = intStack[stackPointer - 2];
            break;
        case 33:
            // Pushes 2 and takes the remainder, which yields parity: 7 gives 1 and -7 gives -1.
            intStack[stackPointer++] = 2;
            v2 = intStack[--stackPointer];
            v1 = intStack[--stackPointer];
            intStack[stackPointer++] = v1 % v2;
            break;
        case 34:
            value = (intStack[--stackPointer] == 0) ? 0 : 1;
            break;
        case 35:
            objectStack[stackPointer++] = null;
            break;
        case 36:
            // replaces the top array object with its length
            obj = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            // The int slot at the same index receives the length. An object that is not an int[]
            // throws ClassCastException, and null throws NullPointerException when length is read.
            int[] arr = (int[]) obj;
            intStack[stackPointer - 1] = arr.length;
            break;
        case 37:
            value = intStack[--stackPointer];
            break;
        case 38:
            intStack[stackPointer++] = 1;
            break;
        case 39:
            intStack[stackPointer++] = 0;
            break;
        case 40:
            // Clears only the object slots below the stack pointer and leaves int values in place.
            // The stack then restarts with the input field alone at slot 0.
            for (int i = stackPointer - 1; i >= 0; i--) {
                objectStack[i] = null;
            }
            stackPointer = 1;
            objectStack[stackPointer - 1] = input;
            break;
       default:
            return instructionCode;
        }
        return 0;
    }
}
