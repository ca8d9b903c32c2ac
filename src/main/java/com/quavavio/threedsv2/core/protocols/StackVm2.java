/*
 * Interprets integer opcodes one at a time against fixed eight-slot stacks. Callers load the
 * public registers pushValue and operand before a call and read result or accumulator afterwards.
 * The int and object stacks share one pointer sp, so a push or pop moves both, and some opcodes
 * also null the object slot at the int position they drop. A separate read cursor, set by opcode
 * 2, lets opcodes 3 and 18 walk upward through entries that were popped off. Slot 7 of the object
 * stack holds the constructor argument, which opcode 5 copies onto the top.
 */
package com.quavavio.threedsv2.core.protocols;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the
 * int and object stacks and the public registers.
 */
public class StackVm2 {
    public Object result;
    public int accumulator;
    public int operand;
    public Object pushValue;
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    /**
     * Index of the next free slot in both the int and the object stack.
     */
    private int sp;
    /**
     * Cursor for opcodes 3 and 18. It stays at -1 until opcode 2 runs, and reading at -1 throws
     * ArrayIndexOutOfBoundsException, so opcode 2 must come first.
     */
    private int readPos;
    public long longReg;
    public float floatReg;
    public double doubleReg;
    public long longAux;
    public float floatAux;
    public double doubleAux;

    public StackVm2() {
        sp = 0;
        readPos = -1;
    }

    public StackVm2(Object declaredClass) {
        // Kept in the last slot so opcode 5 can push it again. An object push made while sp is 7
        // overwrites it.
        objectStack[7] = declaredClass;
        sp = 0;
        readPos = -1;
    }

    /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
    public int execute(int code) {
        switch (code) {
            case 1: {
                objectStack[sp++] = pushValue;
                break;
            }
            case 2: {
                // Drops operand entries at once and points readPos at the lowest of them, so
                // opcodes 3 and 18 can read them back in push order.
                sp -= operand;
                readPos = sp;
                break;
            }
            case 3: {
                // Moves the object at readPos into result, clears that slot and advances the
                // cursor upward.
                result = objectStack[readPos];
                objectStack[readPos++] = null;
                break;
            }
            case 4: {
                intStack[sp++] = operand;
                break;
            }
            case 5: {
                objectStack[sp] = objectStack[7];
                sp++;
                break;
            }
            case 6: {
                intStack[sp++] = 2;
                break;
            }
            case 7: {
                // Uses the free slot above the top as scratch for the divisor and replaces the top
                // with top % 2 without moving sp. Java's % keeps the sign, so -3 becomes -1.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 8: {
                --sp;
                objectStack[sp] = null;
                break;
            }
            case 9: {
                break;
            }
            case 10: {
                accumulator = intStack[sp - 1];
                break;
            }
            case 11: {
                // Turns [.., v] into [.., v, 101, v, 101]: 101 fills the first and third new slots
                // and a copy of v the second.
                intStack[sp] = 101;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 3;
                break;
            }
            case 12: {
                // Combines and rotates the top four: [a, b, c, d] becomes [c^d, a, b]. For 1, 2,
                // 5, 3 that gives [6, 1, 2].
                intStack[sp - 2] ^= intStack[sp - 1];
                int t = intStack[sp - 2];
                intStack[sp - 1] = t;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = t;
                objectStack[--sp] = null;
                break;
            }
            case 13: {
                // The index sp - 2 is evaluated before the --sp on the right, so this ANDs the top
                // into the entry below and pops once. For example, 6 and 3 leave 2. Opcodes 17,
                // 22, 45 and 51 follow the same pattern.
                intStack[sp - 2] &= intStack[--sp];
                break;
            }
            case 14: {
                // Doubles the top, adds it to the entry below and pops once: [3, 4] becomes [11].
                intStack[sp] = 1;
                intStack[sp - 1] <<= intStack[sp];
                intStack[sp - 2] += intStack[--sp];
                break;
            }
            case 15: {
                intStack[sp] = intStack[sp - 1];
                sp++;
                break;
            }
            case 16: {
                intStack[sp++] = 128;
                break;
            }
            case 17: {
                intStack[sp - 2] %= intStack[--sp];
                break;
            }
            case 18: {
                accumulator = intStack[readPos++];
                break;
            }
            case 19: {
                // Pops the top and reduces it to a flag: 0 stays 0 and any other value gives 1.
                accumulator = (intStack[--sp] == 0 ? 0 : 1);
                break;
            }
            case 20: {
                intStack[sp++] = 121;
                intStack[sp - 1] = -intStack[sp - 1];
                break;
            }
            case 21: {
                // [.., x] becomes [.., x, -x, -1].
                intStack[sp] = intStack[sp - 1];
                intStack[sp] = -intStack[sp];
                intStack[sp + 1] = -1;
                sp += 2;
                break;
            }
            case 22: {
                intStack[sp - 2] ^= intStack[--sp];
                break;
            }
            case 23: {
                // Swaps the top two, drops both and subtracts the swapped-down value from the
                // entry beneath: [10, 4, 3] becomes [7], and the 4 is discarded.
                int tmp = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = tmp;
                objectStack[sp - 1] = null;
                sp -= 2;
                intStack[sp - 1] -= intStack[sp];
                break;
            }
            case 24: {
                intStack[sp++] = 1;
                break;
            }
            case 25: {
                // [a, b] becomes [a - b, a - b], with sp unchanged.
                intStack[sp - 2] -= intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                break;
            }
            case 26: {
                // Reduces the top modulo 128 in place, using the free slot as scratch: 300 becomes
                // 44.
                intStack[sp] = 128;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 27: {
                // Moves the top object into result and nulls its slot but leaves sp alone, so the
                // int at that index still counts as on the stack.
                result = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                break;
            }
            case 28: {
                intStack[sp++] = 54;
                break;
            }
            case 29: {
                intStack[sp] = 0;
                intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
                objectStack[--sp] = null;
                break;
            }
            case 30: {
                accumulator = intStack[--sp];
                break;
            }
            case 31: {
                intStack[sp++] = 0;
                break;
            }
            case 32: {
                // Clears every object slot below sp, makes pushValue the only entry and resets sp
                // to 1. Int slots keep their old values.
                for (int i = sp - 1; i >= 0; i--)
                    objectStack[i] = null;
                objectStack[0] = pushValue;
                sp = 1;
                break;
            }
            case 33: {
                // Does the same reduction as opcode 7 and then pops it, so the count drops while
                // the slot still holds top % 2.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                objectStack[--sp] = null;
                break;
            }
            case 34: {
                intStack[sp++] = 25;
                break;
            }
            case 35: {
                // Duplicates the top pair: [a, b] becomes [a, b, a, b].
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                sp += 2;
                break;
            }
            case 36: {
                // Rotates the top three to [c, a, b], then ANDs the upper two and pops: [6, 3, 9]
                // ends as [9, 2].
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp];
                objectStack[sp] = null;
                intStack[sp - 2] &= intStack[--sp];
                break;
            }
            case 37: {
                intStack[sp - 2] |= intStack[sp - 1];
                intStack[sp - 1] = 1;
                break;
            }
            case 38: {
                // Shifts the third entry left by the top, then rotates: [w, x, y, z] becomes [y <<
                // z, w, x].
                intStack[sp - 2] <<= intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = intStack[sp - 1];
                objectStack[--sp] = null;
                break;
            }
            case 39: {
                intStack[sp - 2] &= intStack[sp - 1];
                intStack[sp - 1] = -1;
                break;
            }
            case 40: {
                // [a, b, c] becomes [c, a, b, c]: the top is copied beneath the two entries below
                // it and also kept above them.
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp];
                sp++;
                break;
            }
            case 41: {
                // Pops two and ORs the lower of them into the entry beneath: [z, a, b] becomes [z
                // | a].
                objectStack[sp - 1] = null;
                sp -= 2;
                intStack[sp - 1] |= intStack[sp];
                break;
            }
            case 42: {
                intStack[sp - 1] = -intStack[sp - 1];
                break;
            }
            case 43: {
                // The left index uses sp before the ++sp, so [a, b] becomes [a, b, a & b].
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] &= intStack[++sp];
                break;
            }
            case 44: {
                // Applies the same rotation as opcode 40 without the extra push: [a, b, c] becomes
                // [c, a, b].
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp];
                objectStack[sp] = null;
                break;
            }
            case 45: {
                intStack[sp - 2] |= intStack[--sp];
                break;
            }
            case 46: {
                // [a, b] becomes [a + b, a + b, 128].
                intStack[sp - 2] += intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp] = 128;
                sp++;
                break;
            }
            case 47: {
                intStack[sp++] = 41;
                break;
            }
            case 48: {
                intStack[sp++] = -1;
                break;
            }
            case 49: {
                // Folds the top three into one entry: [z, a, b] becomes [z ^ a ^ b].
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                sp -= 2;
                intStack[sp - 1] ^= intStack[sp];
                break;
            }
            case 50: {
                objectStack[sp - 1] = null;
                // [z, a, b] becomes [z & a, 1], and b is discarded.
                intStack[sp - 3] &= intStack[sp - 2];
                intStack[sp - 2] = 1;
                sp--;
                break;
            }
            case 51: {
                intStack[sp - 2] <<= intStack[--sp];
                break;
            }
            case 52: {
                // [a, b] becomes [(a | b) << 1]: the 1 written over b is popped as the shift
                // count.
                intStack[sp - 2] |= intStack[sp - 1];
                intStack[sp - 1] = 1;
                intStack[sp - 2] <<= intStack[--sp];
                break;
            }
            case 53: {
                objectStack[sp - 1] = null;
                // [y, z, a, b] becomes [y - (z ^ a)], and b is discarded. With 20, 5, 3, 9 the
                // result is 20 - 6 = 14.
                intStack[sp - 3] = intStack[sp - 2] ^ intStack[sp - 3];
                sp -= 3;
                intStack[sp - 1] -= intStack[sp];
                break;
            }
            case 54: {
                // [x] becomes [x, x, 128].
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                sp += 2;
                break;
            }
            default: {
                return code;
            }
        }
        return 0;
    }
}
