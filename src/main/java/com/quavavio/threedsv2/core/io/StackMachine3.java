/*
 * Interprets a small stack instruction set, one opcode per call to step(op). The int stack and the
 * object stack share the single index top, so a push or pop on either one moves both. The
 * constructors put values in object slots 7 and 8, and opcodes 2 and 30 push them back. Callers
 * pass operands through the public fields input and delta, and read outputs from result and
 * popped. Opcode 3 moves top back by delta and sets readIndex, so opcodes 4 and 5 can then read
 * the dropped entries in push order.
 */
package com.quavavio.threedsv2.core.io;

/*
 * Stack machine that executes one opcode per call of step() on its int and object stacks.
 */
public class StackMachine3
{
    /**
     * Index of the next free slot. Pushes write at top and then increment it; pops decrement it
     * first.
     */
    private int top;
    /**
     * Read cursor, -1 until opcode 3 sets it. Opcodes 4 and 5 read at it and then advance it.
     */
    private int readIndex;
    /**
     * Holds nine slots, and every opcode indexes it directly, so an index outside 0..8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    /**
     * Slots 7 and 8 are filled by the constructors and read back by opcodes 2 and 30.
     */
    private final Object[] objectStack = new Object[9];

    /**
     * Written by opcodes 5, 24, 27, 31 and 34.
     */
    public int result;
    public long longValue;
    public float floatValue;
    public double doubleValue;
    public double ratio;
    public long tick;
    /**
     * Pushed onto the object stack by opcodes 1 and 76.
     */
    public Object input;
    public float scale;
    /**
     * Opcode 3 moves top back by this count, and opcode 11 pushes it as an int.
     */
    public int delta;
    /**
     * Receives the object that opcode 4 or 9 takes from the stack.
     */
    public Object popped;

    /**
     * Only slot 7 is set here, so opcode 30 later pushes null from the empty slot 8.
     */
    public StackMachine3(Object tick)
    {
        objectStack[7] = tick;
        top = 0;
        readIndex = -1;
    }

    /**
     * The parameter named input goes to slot 7, where opcode 2 reads it, not into the field input
     * that opcode 1 pushes.
     */
    public StackMachine3(Object input, Object tick)
    {
        objectStack[7] = input;
        objectStack[8] = tick;
        top = 0;
        readIndex = -1;
    }

    /**
     * Returns 0 after a handled opcode and returns op unchanged otherwise. Op 0 has no case, so it
     * returns 0 like a handled opcode.
     */
    public int step(int op)
    {
        switch (op)
        {
        case 1:
            objectStack[top++] = input;
            return 0;
        case 2:
            objectStack[top++] = objectStack[7];
            return 0;
        case 3:
            // Example: with top 5 and delta 2, both top and readIndex become 3. Opcodes 4 and 5
            // then read slots 3 and 4 in push order.
            readIndex = top -= delta;
            return 0;
        case 4:
            // The slot is cleared before the cursor moves on, so the object stack no longer
            // references the value.
            Object value = objectStack[readIndex];
            objectStack[readIndex++] = null;
            popped = value;
            return 0;
        case 5:
            result = intStack[readIndex++];
            return 0;
        case 6:
            intStack[top++] = 1;
            return 0;
        // Net effect: pushes 2 % 2 = 0, leaving a scratch 2 in the slot just above the new top.
        case 7:
            intStack[top] = 2;
            intStack[top + 1] = 2;
            top++;
            intStack[top - 1] %= intStack[top];
            return 0;
        case 8:
            objectStack[--top] = null;
            return 0;
        case 9:
            // Unlike opcode 8, top is not decremented here. The slot is cleared but still counts
            // as part of the stack.
            value = objectStack[top - 1];
            objectStack[top - 1] = null;
            popped = value;
            return 0;
        case 10:
            return 0; // NOP
        case 11:
            intStack[top++] = delta;
            return 0;
        case 12:
        {
            // Example: with x on top, the stack becomes x, -91, x, -91. This needs at least one
            // entry below top.
            int base = top;
            intStack[base] = 91;
            intStack[base] = -intStack[base];
            top = base + 3;
            intStack[base + 2] = intStack[base];
            intStack[base + 1] = intStack[base - 1];
            return 0;
        }
        case 13:
        {
            intStack[top - 1] = -intStack[top - 1];
            return 0;
        }
        case 14:
        {
            // Duplicates the top pair: a, b becomes a, b, a, b.
            int base = top;
            top = base + 2;
            intStack[base + 1] = intStack[base - 1];
            intStack[base] = intStack[base - 2];
            return 0;
        }
        case 15:
        {
            // Example: a, b becomes (a & b) ^ -1, which is ~(a & b), and the stack shrinks by one.
            int base = top;
            intStack[base - 2] &= intStack[base - 1];
            intStack[base - 1] = -1;
            top = base - 1;
            intStack[base - 2] ^= intStack[base - 1];
            return 0;
        }
        case 16:
        {
            // Example: a, b, c becomes c, a, b, c. The top value is copied beneath the other
            // three.
            int base = top;
            top = base + 1;
            int n = intStack[base] = intStack[base - 1];
            intStack[base - 1] = intStack[base - 2];
            intStack[base - 2] = intStack[base - 3];
            intStack[base - 3] = n;
            return 0;
        }
        case 17:
            // Opcodes 17, 18, 20, 21, 39, 56 and 71 share one pattern. They drop the right operand
            // and combine it into the new top, so a, b becomes a op b.
            top--;
            intStack[top - 1] |= intStack[top];
            return 0;
        case 18:
            top--;
            intStack[top - 1] &= intStack[top];
            return 0;
        case 19:
        {
            // Example: a, b, c becomes c, a, -b with top unchanged. The copy of c is written to
            // the slot just above the stack.
            int base = top;
            int n = intStack[base] = intStack[base - 1];
            intStack[base - 1] = intStack[base - 2];
            intStack[base - 2] = intStack[base - 3];
            intStack[base - 3] = n;
            objectStack[base] = null;
            intStack[base - 1] = -intStack[base - 1];
            return 0;
        }
        case 20:
            top--;
            // Java uses only the low five bits of the shift count, so a count of 33 shifts by 1.
            intStack[top - 1] <<= intStack[top];
            return 0;
        case 21:
            top--;
            intStack[top - 1] += intStack[top];
            return 0;
        case 22:
            // Duplicates the top entry.
            intStack[top] = intStack[top - 1];
            top++;
            return 0;
        case 23:
            // The result keeps the sign of the dividend, so -5 becomes -5 and 130 becomes 2. The
            // 128 stays above top as scratch.
            intStack[top] = 128;
            intStack[top - 1] %= intStack[top];
            return 0;
        case 24:
            // Pops a value and sets result to 1 when it was zero; opcode 31 is the inverse.
            result = (intStack[--top] != 0) ? 0 : 1;
            return 0;
        case 25:
            // Replaces the top with its remainder mod 2, which is -1 for odd negative values.
            intStack[top] = 2;
            intStack[top - 1] %= intStack[top];
            return 0;
        case 26:
            intStack[top++] = 0;
            return 0;
        case 27:
            // Pops the top into result; opcode 34 copies it without popping.
            result = intStack[--top];
            return 0;
        case 28:
            intStack[top++] = 33;
            return 0;
        case 29:
            intStack[top++] = 3;
            return 0;
        case 30:
            objectStack[top++] = objectStack[8];
            return 0;
        case 31:
            result = (intStack[--top] == 0) ? 0 : 1;
            return 0;
        case 32:
            intStack[top++] = 2;
            return 0;
        case 33:
            // Computes top % 2 in place, then decrements top and clears that object slot, so the
            // remainder ends up just above the stack.
            intStack[top] = 2;
            intStack[top - 1] %= intStack[top];
            objectStack[--top] = null;
            return 0;
        case 34:
            result = intStack[top - 1];
            return 0;
        case 35:
        {
            // Same as opcode 12 with -13: x becomes x, -13, x, -13.
            int base = top;
            intStack[base] = 13;
            intStack[base] = -intStack[base];
            top = base + 3;
            intStack[base + 2] = intStack[base];
            intStack[base + 1] = intStack[base - 1];
            return 0;
        }
        case 36:
        {
            // Example: w, x, y, z becomes y ^ -z, w, x, y ^ -z. The depth stays the same, and at
            // least four entries are required.
            int base = top;
            intStack[base - 1] = -intStack[base - 1];
            intStack[base - 2] ^= intStack[base - 1];
            int n = intStack[base - 1] = intStack[base - 2];
            intStack[base - 2] = intStack[base - 3];
            intStack[base - 3] = intStack[base - 4];
            intStack[base - 4] = n;
            return 0;
        }
        case 37:
        {
            // Example: a, b becomes a, -b, a, -b.
            int base = top;
            intStack[base - 1] = -intStack[base - 1];
            top = base + 2;
            intStack[base + 1] = intStack[base - 1];
            intStack[base] = intStack[base - 2];
            return 0;
        }
        case 38:
            intStack[top++] = -1;
            return 0;
        case 39:
            top--;
            intStack[top - 1] ^= intStack[top];
            return 0;
        case 40:
        {
            // Example: a, b, c becomes a & b, 1, and the object slot of the old top is cleared.
            int base = top;
            objectStack[base - 1] = null;
            intStack[base - 3] &= intStack[base - 2];
            top = base - 1;
            intStack[base - 2] = 1;
            return 0;
        }
        case 41:
        {
            // Example: a, b, c becomes a, b << c, a, b << c.
            int base = top;
            intStack[base - 2] <<= intStack[base - 1];
            top = base + 1;
            intStack[base] = intStack[base - 2];
            intStack[base - 1] = intStack[base - 3];
            return 0;
        }
        case 42:
            // Doubles the top in place, wrapping on overflow. The 1 stays above top as scratch.
            intStack[top] = 1;
            intStack[top - 1] <<= intStack[top];
            return 0;
        case 43:
        {
            // Rotates the top three entries: a, b, c becomes c, a, b, with a copy of c left just
            // above top.
            int base = top;
            int n = intStack[base] = intStack[base - 1];
            intStack[base - 1] = intStack[base - 2];
            intStack[base - 2] = intStack[base - 3];
            intStack[base - 3] = n;
            objectStack[base] = null;
            return 0;
        }
        case 44:
        {
            // Example: a, b, c, d becomes a, b - (c ^ d), so the depth falls by two.
            int base = top;
            intStack[base - 2] ^= intStack[base - 1];
            top = base - 2;
            intStack[base - 3] -= intStack[base - 2];
            return 0;
        }
        case 45:
        {
            // Example: x becomes x, x % 128.
            int base = top;
            intStack[base] = intStack[base - 1];
            intStack[base + 1] = 128;
            top = base + 1;
            intStack[base] %= intStack[base + 1];
            return 0;
        }
        case 46:
        {
            int base = top;
            top = base + 1;
            objectStack[base] = null;
            Object array = objectStack[base];
            objectStack[base] = null;
            intStack[base] = ((int[]) array).length;
            top = base;
            objectStack[base] = null;
            return 0;
        }
        case 47:
            // Pushes the constant 23.
            intStack[top++] = 23;
            return 0;
        case 48:
        {
            // Example: x becomes x, x, -1, x, -1.
            int base = top;
            intStack[base] = intStack[base - 1];
            intStack[base + 1] = -1;
            top = base + 4;
            intStack[base + 3] = intStack[base + 1];
            intStack[base + 2] = intStack[base];
            return 0;
        }
        case 49:
        {
            // Example: a, b, c becomes ~c, a, b, ~c, since c ^ -1 equals ~c.
            int base = top;
            intStack[base] = -1;
            intStack[base - 1] ^= intStack[base];
            top = base + 1;
            int n = intStack[base] = intStack[base - 1];
            intStack[base - 1] = intStack[base - 2];
            intStack[base - 2] = intStack[base - 3];
            intStack[base - 3] = n;
            return 0;
        }
        case 50:
        {
            // Example: a, b, c becomes a | b; c is discarded and its object slot is cleared.
            int base = top;
            objectStack[base - 1] = null;
            top = base - 2;
            intStack[base - 3] |= intStack[base - 2];
            return 0;
        }
        case 51:
        {
            // Example: a, b, c becomes b & c, a.
            int base = top;
            top = base - 1;
            intStack[base - 2] &= intStack[base - 1];
            int n = intStack[base - 2];
            intStack[base - 2] = intStack[base - 3];
            intStack[base - 3] = n;
            return 0;
        }
        case 52:
        {
            // Example: a, b, c becomes a - b, 1.
            int base = top;
            objectStack[base - 1] = null;
            intStack[base - 3] -= intStack[base - 2];
            top = base - 1;
            intStack[base - 2] = 1;
            return 0;
        }
        case 53:
        {
            // Example: a, b becomes a, b, a & -b.
            int base = top;
            intStack[base + 1] = intStack[base - 1];
            intStack[base] = intStack[base - 2];
            intStack[base + 1] = -intStack[base + 1];
            top = base + 1;
            intStack[base] &= intStack[base + 1];
            return 0;
        }
        case 54:
        {
            // Example: a, b, c becomes a + (b | -c).
            int base = top;
            intStack[base - 1] = -intStack[base - 1];
            intStack[base - 2] |= intStack[base - 1];
            top = base - 2;
            intStack[base - 3] += intStack[base - 2];
            return 0;
        }
        case 55:
        {
            int base = top;
            // Example: x becomes x, x, 128, which opcode 56 turns into x, x % 128.
            intStack[base] = intStack[base - 1];
            top = base + 2;
            intStack[base + 1] = 128;
            return 0;
        }
        case 56:
            top--;
            // A zero divisor in this step throws ArithmeticException.
            intStack[top - 1] %= intStack[top];
            return 0;
        case 57:
        {
            // Pushes -117 twice.
            int base = top;
            intStack[base] = 117;
            intStack[base] = -intStack[base];
            top = base + 2;
            intStack[base + 1] = intStack[base];
            return 0;
        }
        case 58:
            // Replaces x with -x ^ -1, which is ~(-x) and equals x - 1; for example, 5 gives -5 ^
            // -1 = 4.
            intStack[top - 1] = -intStack[top - 1];
            intStack[top] = -1;
            intStack[top - 1] ^= intStack[top];
            return 0;
        case 59:
        {
            // Swaps the top two entries.
            int n = intStack[top - 1];
            intStack[top - 1] = intStack[top - 2];
            intStack[top - 2] = n;
            return 0;
        }
        case 60:
        {
            // Example: a, b becomes a, b, a ^ -b.
            int base = top;
            intStack[base + 1] = intStack[base - 1];
            intStack[base] = intStack[base - 2];
            intStack[base + 1] = -intStack[base + 1];
            top = base + 1;
            intStack[base] ^= intStack[base + 1];
            return 0;
        }
        case 61:
        {
            // Example: a, b, c becomes a & -b; c is dropped and its object slot cleared.
            int base = top;
            objectStack[base - 1] = null;
            intStack[base - 2] = -intStack[base - 2];
            top = base - 2;
            intStack[base - 3] &= intStack[base - 2];
            return 0;
        }
        case 62:
            // Example: a, b becomes a + b, 1.
            intStack[top - 2] += intStack[top - 1];
            intStack[top - 1] = 1;
            return 0;
        case 63:
        {
            // Example: a, b becomes a, b, a & b.
            int base = top;
            intStack[base + 1] = intStack[base - 1];
            intStack[base] = intStack[base - 2];
            top = base + 1;
            intStack[base] &= intStack[base + 1];
            return 0;
        }
        case 64:
            // Example: a, b becomes a + b, a + b.
            intStack[top - 2] += intStack[top - 1];
            intStack[top - 1] = intStack[top - 2];
            return 0;
        case 65:
            intStack[top++] = 128;
            return 0;
        case 66:
        {
            int base = top;
            // Pushes 83 twice.
            intStack[base] = 83;
            top = base + 2;
            intStack[base + 1] = intStack[base];
            return 0;
        }
        case 67:
        {
            int base = top;
            // The AND with -1 leaves x unchanged, so x becomes x, -1, x.
            intStack[base] = -1;
            intStack[base + 2] = intStack[base];
            intStack[base + 1] = intStack[base - 1];
            top = base + 2;
            intStack[base + 1] &= intStack[base + 2];
            return 0;
        }
        case 68:
        {
            // Example: a, b, c, d becomes a & (b | c).
            int base = top;
            objectStack[base - 1] = null;
            intStack[base - 3] |= intStack[base - 2];
            top = base - 3;
            intStack[base - 4] &= intStack[base - 3];
            return 0;
        }
        case 69:
        {
            int base = top;
            // Example: a, b becomes a - b, 1, 1.
            intStack[base - 2] -= intStack[base - 1];
            intStack[base - 1] = 1;
            top = base + 1;
            intStack[base] = intStack[base - 1];
            return 0;
        }
        case 70:
        {
            // Swaps and then drops, so a, b becomes b, and the dropped object slot is cleared.
            int n = intStack[top - 1];
            intStack[top - 1] = intStack[top - 2];
            intStack[top - 2] = n;
            objectStack[--top] = null;
            return 0;
        }
        case 71:
            top--;
            intStack[top - 1] -= intStack[top];
            return 0;
        case 72:
            // Example: a, b becomes a - b, a - b.
            intStack[top - 2] -= intStack[top - 1];
            intStack[top - 1] = intStack[top - 2];
            return 0;
        case 73:
            // Pushes an empty object slot.
            objectStack[top++] = null;
            return 0;
        case 74:
            intStack[top++] = 63;
            return 0;
        case 75:
            intStack[top++] = 45;
            return 0;
        case 76:
            // Only object slots below the old top are cleared, so slots 7 and 8 keep their values
            // unless top had reached them. The int stack is left as it is.
            for (int i = top - 1; i >= 0; i--)
            {
                objectStack[i] = null;
            }
            // Resets the stack so that it holds only input, in slot 0.
            objectStack[top = 0] = input;
            top = 1;
            return 0;
        default:
            // Unrecognised opcodes change no state and are handed back to the caller.
            return op;
        }
    }
}
