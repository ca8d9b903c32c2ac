/*
 * Interprets single integer opcodes against a fixed ten-slot int stack and a parallel object stack
 * that share one stack pointer, so pushing an int also advances the object side and vice versa.
 * Callers drive it by calling run repeatedly and read outcomes from the public accumulator and
 * result fields. The input field and the constructor arguments in object slots 8 and 9 are the
 * values that opcodes can push. Opcode 3 must run before opcodes 4 or 6, because they index
 * through readPos. Several opcodes write scratch values just above the top, so any push or scratch
 * write past index 9 throws ArrayIndexOutOfBoundsException.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine. Each opcode passed to {@link #run(int)} works on the
 * int stack and the object stack; slots 8 and 9 of the object stack hold the
 * constructor arguments.
 */
public class StackVm2 {

    public double ratio;
    public double weight;

    /**
     * Pushed by opcodes 1 and 37; it is separate from objectStack[8], which the constructors fill,
     * so it stays null until a caller assigns it.
     */
    public Object input;
    /**
     * Set by opcodes 6 and 14, each of which also clears the object slot it read from.
     */
    public Object result;

    /**
     * Amount that opcode 3 subtracts from sp; opcode 16 pushes it as an int, and a negative value
     * would make opcode 3 grow the stack instead.
     */
    public int offset;

    /**
     * Slots from sp upward are not live; many opcodes park scratch values there, and those values
     * stay behind after sp moves down.
     */
    private final int[] stack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    /**
     * Slots 8 and 9 hold the constructor arguments, but once sp reaches 8 a push overwrites them.
     */
    private final Object[] objectStack = new Object[10];
    /**
     * Single index for both stacks, so the int and object values at one depth occupy the same slot
     * number.
     */
    private int sp;
    /**
     * Starts at -1, so opcode 4 or 6 run before opcode 3 has set this would index -1 and throw.
     */
    private int readPos;

    /**
     * Receives popped or peeked ints (opcodes 4, 36, 40) and zero tests (opcodes 23, 39).
     */
    public int accumulator;
    public long counter;
    public float factor;
    public float scale;
    public long tag;

    /**
     * The one-argument form leaves objectStack[9] null, so opcode 38 then pushes null.
     */
    public StackVm2(Object input) {
        objectStack[8] = input;
        sp = 0;
        readPos = -1;
    }

    public StackVm2(Object input, Object ctx) {
        objectStack[8] = input;
        objectStack[9] = ctx;
        sp = 0;
        readPos = -1;
    }

    /**
     * Executes one opcode. Returns 0 for a known opcode, otherwise the opcode itself.
     */
    public int run(int next) {
        switch (next) {
            case 1:
                objectStack[sp++] = input;
                return 0;
            case 2:
                objectStack[sp++] = objectStack[8];
                return 0;
            case 3:
                // Drops offset entries and points the read cursor at the new top; for example, sp
                // 5 with offset 2 gives sp and readPos both 3.
                readPos = sp -= offset;
                return 0;
            case 4:
                // Reads upward from the cursor, so successive calls walk the int values that
                // opcode 3 cut off.
                accumulator = stack[readPos++];
                return 0;
            case 5:
                stack[sp++] = 0;
                stack[sp++] = 45;
                return 0;
            case 6:
                result = objectStack[readPos];
                objectStack[readPos++] = null;
                return 0;
            case 7:
                stack[sp++] = 1;
                return 0;
            case 8:
                objectStack[sp++] = null;
                return 0;
            case 9:
                stack[sp++] = 0;
                return 0;
            case 10:
                stack[sp++] = 45;
                return 0;
            case 11:
                stack[sp++] = 350;
                return 0;
            case 12:
                stack[sp++] = 2;
                stack[sp++] = 2;
                return 0;
            case 13:
                // Net effect pops both operands; the remainder lands just above the new top and is
                // not kept, and a zero divisor throws ArithmeticException.
                sp--;
                stack[sp - 1] = stack[sp - 1] % stack[sp];
                objectStack[--sp] = null;
                return 0;
            case 14:
                // Peeks at the top object without popping, so sp is unchanged while the slot
                // becomes null.
                result = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                return 0;
            case 15:
                return 0;
            case 16:
                stack[sp++] = offset;
                return 0;
            case 17:
                // Pushes -31, the old top, and -31 again; a top of 7 ends as 7, -31, 7, -31.
                stack[sp] = 31;
                stack[sp] = -stack[sp];
                stack[sp + 1] = stack[sp - 1];
                stack[sp + 2] = stack[sp];
                sp += 3;
                return 0;
            case 18:
                stack[sp - 1] = -stack[sp - 1];
                return 0;
            case 19:
                sp--;
                stack[sp - 1] = stack[sp - 1] & stack[sp];
                return 0;
            case 20:
                // Rotates the top three and negates the new top: [1,2,3] becomes [3,1,-2].
                stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp];
                objectStack[sp] = null;
                stack[sp - 1] = -stack[sp - 1];
                return 0;
            case 21:
                // Replaces three values with x + (a | b); for example, [10,4,1] becomes [15].
                sp--;
                stack[sp - 1] = stack[sp - 1] | stack[sp];
                stack[sp - 2] = stack[sp - 2] + stack[sp - 1];
                sp--;
                return 0;
            case 22:
                // Pushes a copy of the top reduced modulo 128, leaving 128 as scratch above it; a
                // top of 300 pushes 44, while a negative top keeps its sign under Java's %.
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = 128;
                sp++;
                stack[sp - 1] = stack[sp - 1] % stack[sp];
                return 0;
            case 23:
                accumulator = stack[--sp] == 0 ? 1 : 0;
                return 0;
            case 24:
                // Replaces the top with its remainder by 2 without changing sp; a top of -3
                // becomes -1.
                stack[sp] = 2;
                stack[sp - 1] = stack[sp - 1] % stack[sp];
                return 0;
            case 25:
                stack[sp++] = 53;
                return 0;
            case 26:
                // [a,b] becomes [a,-b,a,-b]; for example, [3,5] gives [3,-5,3,-5].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                sp += 2;
                return 0;
            case 27:
                // Duplicates the top pair, then flips every bit of the copied top with -1: [a,5]
                // becomes [a,5,a,-6].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp + 2] = -1;
                sp += 2;
                stack[sp - 1] = stack[sp - 1] ^ stack[sp];
                return 0;
            case 28:
                // Net effect replaces four values [w,x,y,z] with w & x; y ^ z is written but ends
                // above the top.
                stack[sp - 2] = stack[sp - 2] ^ stack[sp - 1];
                objectStack[sp - 2] = null;
                sp -= 3;
                stack[sp - 1] = stack[sp - 1] & stack[sp];
                return 0;
            case 29:
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                sp += 2;
                return 0;
            case 30:
                // [a,b,c,d] becomes [c^d, a, b, c^d]: the XOR result is rotated under a and b and
                // a copy stays on top.
                sp--;
                stack[sp - 1] = stack[sp - 1] ^ stack[sp];
                stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp];
                sp++;
                return 0;
            case 31:
                sp--;
                objectStack[sp] = null;
                return 0;
            case 32:
                sp--;
                stack[sp - 1] = stack[sp - 1] | stack[sp];
                return 0;
            case 33:
                // Pops two and pushes their sum twice plus 128, ready for opcode 34: [3,4] becomes
                // [7,7,128].
                sp--;
                stack[sp - 1] = stack[sp - 1] + stack[sp];
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = 128;
                sp += 2;
                return 0;
            case 34:
                sp--;
                stack[sp - 1] = stack[sp - 1] % stack[sp];
                return 0;
            case 35:
                stack[sp++] = 2;
                return 0;
            case 36:
                accumulator = stack[sp - 1];
                sp--;
                return 0;
            case 37:
                // Clears object slots from sp-1 down to 0, so slots 8 and 9 survive only when sp
                // was at most 8; int values are not cleared, and only the object side is reset to
                // hold input.
                while (--sp >= 0) {
                    objectStack[sp] = null;
                }
                sp = 1;
                objectStack[0] = input;
                return 0;
            case 38:
                objectStack[sp++] = objectStack[9];
                return 0;
            case 39:
                // Sets 1 for a nonzero popped value, the opposite of opcode 23.
                accumulator = stack[--sp] == 0 ? 0 : 1;
                return 0;
            case 40:
                accumulator = stack[sp - 1];
                return 0;
            case 41:
                // Adds the top two and keeps a copy: [a,b] becomes [a+b, a+b].
                sp--;
                stack[sp - 1] = stack[sp - 1] + stack[sp];
                stack[sp] = stack[sp - 1];
                sp++;
                return 0;
            case 42:
                stack[sp++] = 128;
                return 0;
            case 43:
                stack[sp++] = 101;
                return 0;
            case 44:
                // [a] becomes [-a, a]: the copy is negated back to the original.
                stack[sp - 1] = -stack[sp - 1];
                stack[sp] = stack[sp - 1];
                stack[sp] = -stack[sp];
                sp++;
                return 0;
            case 45:
                // [a] becomes [a, -1, a, -1], using the slot at sp as the source of the second -1.
                stack[sp] = -1;
                stack[sp + 1] = stack[sp - 1];
                stack[sp + 2] = stack[sp];
                sp += 3;

                return 0;
            case 46:
                stack[sp++] = -1;
                return 0;
            case 47:
                sp--;
                stack[sp - 1] = stack[sp - 1] ^ stack[sp];
                return 0;
            case 48:
                // Same rotation as opcode 20 without negation, and the scratch copy stays pushed:
                // [a,b,c] becomes [c,a,b,c].
                stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp];
                sp++;
                return 0;
            case 49: {
                // [p,q,r,s] becomes [q & (r | s), p] after swapping the two remaining values.
                stack[sp - 2] = stack[sp - 2] | stack[sp - 1];
                sp -= 2;
                stack[sp - 1] = stack[sp - 1] & stack[sp];
                int top = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = top;
                return 0;
            }
            case 50:
                // [a,b] becomes [(a | b) << 1]; for example, [4,1] gives [10].
                stack[sp - 2] = stack[sp - 2] | stack[sp - 1];
                stack[sp - 1] = 1;
                sp--;
                stack[sp - 1] = stack[sp - 1] << stack[sp];
                return 0;
            case 51:
                // [x,a,b] becomes [x - (a ^ b)].
                stack[sp - 2] = stack[sp - 2] ^ stack[sp - 1];
                sp--;
                stack[sp - 2] = stack[sp - 2] - stack[sp - 1];
                sp--;
                return 0;
            case 52:
                // Doubles the top, then rotates it under the two below and keeps a copy: [a,b,c]
                // becomes [c<<1, a, b, c<<1].
                stack[sp] = 1;
                stack[sp - 1] = stack[sp - 1] << stack[sp];
                stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp];
                sp++;
                return 0;
            case 53:
                // [a,b] becomes [a-b, a-b].
                sp--;
                stack[sp - 1] = stack[sp - 1] - stack[sp];
                stack[sp] = stack[sp - 1];
                sp++;
                return 0;
            case 54:
                stack[sp] = 128;
                stack[sp - 1] = stack[sp - 1] % stack[sp];
                return 0;
            case 55: {
                // Throws ClassCastException unless the top object is an int[], and
                // NullPointerException if it is null; the length replaces it on the int side at
                // the same depth.
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                stack[sp - 1] = ((int[]) array).length;
                return 0;
            }
            case 56:
                // [a] becomes [a, 25, a, 25].
                stack[sp] = 25;
                stack[sp + 1] = stack[sp - 1];
                stack[sp + 2] = stack[sp];
                sp += 3;
                return 0;
            case 57:
                // [a,b,c,d] becomes [c^d, a, b], and the object slot just above the new top is
                // cleared.
                stack[sp - 2] = stack[sp - 2] ^ stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp - 4];
                stack[sp - 4] = stack[sp - 1];
                sp--;
                objectStack[sp] = null;
                return 0;
            case 58:
                // [a,b] becomes [a & b, 1].
                sp--;
                stack[sp - 1] = stack[sp - 1] & stack[sp];
                stack[sp] = 1;
                sp++;
                return 0;
            case 59:
                sp--;
                stack[sp - 1] = stack[sp - 1] << stack[sp];
                return 0;
            case 60:
                // [a] becomes [a+1, a+1].
                stack[sp] = 1;
                stack[sp - 1] = stack[sp - 1] + stack[sp];
                stack[sp] = stack[sp - 1];
                sp++;
                return 0;
            case 61:
                stack[sp++] = 59;
                return 0;
            case 62:
                // Folds three values into one: [a,b,c] becomes [a ^ b ^ c].
                stack[sp - 2] = stack[sp - 2] ^ stack[sp - 1];
                sp--;
                stack[sp - 2] = stack[sp - 2] ^ stack[sp - 1];
                sp--;
                return 0;
            case 63:
                // Same shape as opcode 30 but with AND: [a,b,c,d] becomes [c&d, a, b, c&d].
                sp--;
                stack[sp - 1] = stack[sp - 1] & stack[sp];
                stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp];
                sp++;
                return 0;
            case 64:
                // [a,b] becomes [a^b, a, b, a^b].
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                stack[sp] = stack[sp] ^ stack[sp + 1];
                stack[sp + 1] = stack[sp];
                stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp + 1];
                sp += 2;
                return 0;
            case 65:
                sp--;
                stack[sp - 1] = stack[sp - 1] + stack[sp];
                return 0;
            case 66:
                stack[sp] = stack[sp - 1];
                sp++;
                return 0;
            case 67:
                stack[sp++] = 85;
                return 0;
            case 68:
                // [a] becomes [a, a, -1].
                stack[sp] = stack[sp - 1];
                stack[sp + 1] = -1;
                sp += 2;
                return 0;
            case 69: {
                // [x,a,b] becomes [a ^ b]; x is moved above the top and dropped.
                stack[sp - 2] = stack[sp - 2] ^ stack[sp - 1];
                int top = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = top;
                sp -= 2;
                objectStack[sp] = null;
                return 0;
            }
            case 70:
                // Rotates the top three in place, [a,b,c] to [c,a,b], with sp unchanged and the
                // object slot at sp cleared.
                stack[sp] = stack[sp - 1];
                stack[sp - 1] = stack[sp - 2];
                stack[sp - 2] = stack[sp - 3];
                stack[sp - 3] = stack[sp];
                objectStack[sp] = null;
                return 0;
            case 71:
                // [a,b] becomes [a & -b]; with b = 8, the low three bits of a are cleared.
                stack[sp - 1] = -stack[sp - 1];
                sp--;
                stack[sp - 1] = stack[sp - 1] & stack[sp];
                return 0;
            case 72:
                // [a,b] becomes [a + (b << 1)]; for example, [1,3] gives [7].
                stack[sp] = 1;
                stack[sp - 1] = stack[sp - 1] << stack[sp];
                sp--;
                stack[sp - 1] = stack[sp - 1] + stack[sp];
                return 0;
            case 73:
                // [a,b] becomes [a, -b, a ^ -b].
                stack[sp - 1] = -stack[sp - 1];
                stack[sp + 1] = stack[sp - 1];
                stack[sp] = stack[sp - 2];
                sp++;
                stack[sp - 1] = stack[sp - 1] ^ stack[sp];
                return 0;
            case 74:
                // [a,b] becomes [(a & b) << 1].
                sp--;
                stack[sp - 1] = stack[sp - 1] & stack[sp];
                stack[sp] = 1;
                stack[sp - 1] = stack[sp - 1] << stack[sp];
                return 0;
            case 75:
                stack[sp++] = 30;
                return 0;
            case 76:
                // Divides by zero, so this opcode always throws ArithmeticException.
                stack[sp] = 0;
                stack[sp - 1] = stack[sp - 1] / stack[sp];
                return 0;
            case 77:
                stack[sp++] = 91;
                return 0;
            case 78:
                stack[sp++] = 71;
                return 0;
            case 79:
                stack[sp++] = 61;
                return 0;
            case 80:
                stack[sp++] = 94;
                return 0;
            case 81:
                stack[sp++] = 49;
                return 0;
            case 82:
                stack[sp++] = 79;
                return 0;
            case 83:
                stack[sp++] = 9;
                return 0;
            default:
                // Unknown opcodes change no state, so callers can tell them from handled ones by
                // the nonzero return.
                return next;
        }
    }
}
