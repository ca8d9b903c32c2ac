/*
 * Runs a tiny stack interpreter that callers drive one opcode at a time through execute, reading
 * outcomes back from public fields. The int and reference stacks share one index, top, so a push
 * writes either array at the same slot. Slots 4 and 5 of these six-slot arrays also hold the
 * constructor arguments, which opcodes 1, 17 and 37 copy onto the stack, so a push made while top
 * is 4 or 5 replaces them. Callers set operand or constant before the opcodes that read them, and
 * read result or popped after the opcodes that write them.
 */
package com.quavavio.threedsv2.common.io;

/**
 * Small stack interpreter: each opcode passed to {@link #execute(int)} works on the
 * int and reference operand stacks and may publish a value in {@code result} or {@code popped}.
 */
public class StackMachine {
    /**
     * Index 5 also stores the constructor's int parameter, and a push made when top is already 6
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[6];
    private final long[] longStack = new long[6];
    private final float[] floatStack = new float[6];
    private final double[] doubleStack = new double[6];
    /**
     * Slots 4 and 5 hold the constructor references until a push at those indexes, or opcode 48,
     * overwrites them.
     */
    private final Object[] refStack = new Object[6];
    /**
     * Next free slot, shared by the int and reference stacks.
     */
    private int top;
    /**
     * Read cursor used by opcodes 3 and 4; it stays -1 until opcode 2 sets it, so either of those
     * opcodes run first indexes -1 and throws.
     */
    private int pc;
    /**
     * result is written by opcodes 4, 12, 19, 23, 33 and 49; operand is read by opcodes 2 and 8.
     */
    public int result, operand;
    public float floatValue, floatValue2;
    public long longValue, longValue2;
    public double doubleValue, doubleValue2;
    /**
     * constant is read by opcodes 25 and 36; popped is written by opcodes 3 and 27.
     */
    public Object constant, popped;

    public StackMachine(Object ref) {
        refStack[4] = ref;
        this.top = 0;
        this.pc = -1;
    }

    public StackMachine(Object ref, int intParam) {
        refStack[4] = ref;
        intStack[5] = intParam;
        this.top = 0;
        this.pc = -1;
    }

    public StackMachine(Object ref, Object ref2) {
        refStack[4] = ref;
        refStack[5] = ref2;
        this.top = 0;
        this.pc = -1;
    }

    /**
     * Returns 0 for a handled opcode and the opcode itself otherwise, so a nonzero return marks an
     * unknown opcode; opcode 0 falls to default and also returns 0.
     */
    public int execute(int opcode) {
        switch (opcode) {
            case 1:
                // Pushes the stored reference and int as two slots: with top 0, refStack[0] gets
                // ref, top becomes 2 and intStack[1] gets the int parameter.
                this.refStack[this.top] = this.refStack[4];
                this.top += 2;
                this.intStack[this.top - 1] = this.intStack[5];
                return 0;
            case 2:
                // Drops operand slots and marks the cut as the read cursor: top 3 with operand 2
                // leaves top and pc both at 1.
                this.top -= this.operand;
                this.pc = this.top;
                return 0;
            case 3: {
                // Takes the reference at pc, clears it and advances pc, leaving top unchanged.
                int index = this.pc++;
                Object value = this.refStack[index];
                this.refStack[index] = null;
                this.popped = value;
                return 0;
            }
            case 4:
                // Reads ints upward from pc without clearing them.
                this.result = this.intStack[this.pc++];
                return 0;
            case 5:
                this.intStack[this.top++] = 2;
                return 0;
            case 6:
                // Pops the divisor, stores the remainder below it, then pops that slot too, a net
                // drop of two: [7, 3] at top 2 leaves intStack[0] = 1 and top 0.
                this.top--;
                this.intStack[this.top - 1] %= this.intStack[this.top];
                this.top--;
                this.refStack[this.top] = null;
                return 0;
            case 7:
                break;
            case 8:
                this.intStack[this.top++] = this.operand;
                break;
            case 9:
                this.intStack[this.top++] = 41;
                return 0;
            case 10:
                // Sums the top two ints into both slots, then pushes 128: [5, 6] becomes [11, 11,
                // 128].
                this.intStack[this.top - 2] = this.intStack[this.top - 2] + this.intStack[this.top - 1];
                this.intStack[this.top - 1] = this.intStack[this.top - 2];
                this.intStack[this.top++] = 128;
                return 0;
            case 11:
                // Java % keeps the dividend's sign, and a zero divisor throws ArithmeticException.
                this.top--;
                this.intStack[this.top - 1] %= this.intStack[this.top];
                return 0;
            case 12:
                this.top--;
                // Pops an int and sets result to 1 when it is zero; opcode 23 reports the
                // opposite.
                this.result = (this.intStack[this.top] != 0) ? 0 : 1;
                return 0;
            case 13:
                this.intStack[this.top++] = 99;
                return 0;
            case 14:
                this.top--;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                return 0;
            case 15: {
                // Duplicates the top int.
                int index = this.top++;
                this.intStack[index] = this.intStack[index - 1];
                return 0;
            }
            case 16:
                // Uses the free slot as scratch without pushing, so the top int becomes its
                // remainder modulo 128: 300 becomes 44.
                this.intStack[this.top] = 128;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] % this.intStack[this.top];
                return 0;
            case 17:
                this.refStack[this.top++] = this.refStack[4];
                return 0;
            case 18:
                // Takes the top int modulo 2 in place, then lowers top so that value sits just
                // above the stack with its reference slot cleared.
                this.intStack[this.top] = 2;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] % this.intStack[this.top];
                this.top--;
                this.refStack[this.top] = null;
                return 0;
            case 19:
                // Peeks at the top int; opcode 33 pops it instead.
                this.result = this.intStack[this.top - 1];
                return 0;
            case 20:
                this.intStack[this.top++] = 121;
                return 0;
            case 21:
                // Same sum and copy as opcode 10, without the 128 push.
                this.intStack[this.top - 2] = this.intStack[this.top - 2] + this.intStack[this.top - 1];
                this.intStack[this.top - 1] = this.intStack[this.top - 2];
                return 0;
            case 22:
                // Parity in place; a negative value gives -1, as in -3 % 2.
                this.intStack[this.top] = 2;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] % this.intStack[this.top];
                return 0;
            case 23:
                this.top--;
                this.result = (this.intStack[this.top] == 0) ? 0 : 1;
                return 0;
            case 24:
                // Adds 1 to the top int through the scratch slot.
                this.intStack[this.top] = 1;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                return 0;
            case 25:
                this.refStack[this.top++] = this.constant;
                return 0;
            case 26:
                // Pushes two 2s: the first at top, the second at the new top minus one.
                this.intStack[this.top] = 2;
                this.top += 2;
                this.intStack[this.top - 1] = 2;
                return 0;
            case 27: {
                // Moves the top reference into popped and clears its slot, but top stays put.
                Object value = this.refStack[this.top - 1];
                this.refStack[this.top - 1] = null;
                this.popped = value;
                return 0;
            }
            case 28:
                this.intStack[this.top++] = 101;
                return 0;
            case 29:
                // Adds 79 to the top int and pushes a copy: [10] becomes [89, 89]; opcodes 47, 51
                // and 53 do the same with 97, 73 and 89.
                this.intStack[this.top] = 79;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                this.top++;
                this.intStack[this.top - 1] = this.intStack[this.top - 2];
                return 0;
            case 30:
                this.intStack[this.top++] = 128;
                return 0;
            case 31:
                this.refStack[this.top++] = null;
                return 0;
            case 32:
                this.top--;
                this.refStack[this.top] = null;
                return 0;
            case 33:
                this.result = this.intStack[--this.top];
                return 0;
            case 34:
                this.intStack[this.top++] = 0;
                return 0;
            case 35:
                this.intStack[this.top++] = 1;
                return 0;
            case 36:
                // Clears only the reference slots below the old top, so slots 4 and 5 survive when
                // top was at most 4; the stack then holds just constant.
                for (int z = this.top - 1; z >= 0; z--) {
                    this.refStack[z] = null;
                }
                this.top = 1;
                this.refStack[0] = this.constant;
                return 0;
            case 37:
                this.refStack[this.top++] = this.refStack[5];
                return 0;
            case 38:
                // Net effect pushes 0, since 2 % 2 fills the new slot, with a 2 left as scratch
                // above it.
                this.intStack[this.top] = 2;
                this.intStack[this.top + 1] = 2;
                this.top++;
                this.intStack[this.top - 1] %= this.intStack[this.top];
                return 0;
            case 39:
                this.intStack[this.top] = 11;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                return 0;
            case 40:
                this.intStack[this.top++] = 31;
                return 0;
            case 41:
                // Pushes a copy of the top int and then 128: [x] becomes [x, x, 128].
                this.intStack[this.top] = this.intStack[this.top - 1];
                this.top += 2;
                this.intStack[this.top - 1] = 128;
                return 0;
            case 42: {
                int index = this.top;
                this.top = index + 1;
                this.refStack[index] = null;
                Object value = this.refStack[index];
                this.refStack[index] = null;
                this.intStack[index] = ((int[]) value).length;
                this.top = index;
                this.refStack[index] = null;
                return 0;
            }
            case 43:
                this.intStack[this.top++] = 0;
                return 0;
            case 44:
                this.intStack[this.top++] = 73;
                return 0;
            case 45:
                this.intStack[this.top++] = 123;
                return 0;
            case 46:
                // Pushes the top int modulo 128 and keeps the original below it: [300] becomes
                // [300, 44].
                this.intStack[this.top] = this.intStack[this.top - 1];
                this.intStack[this.top + 1] = 128;
                this.top++;
                this.intStack[this.top - 1] %= this.intStack[this.top];
                return 0;
            case 47:
                this.intStack[this.top] = 97;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                this.top++;
                this.intStack[this.top - 1] = this.intStack[this.top - 2];
                return 0;
            case 48: {
                // Copies the top reference into slot 5, which later opcode 37 pushes; top is
                // unchanged.
                this.refStack[this.top] = this.refStack[this.top - 1];
                Object value = this.refStack[this.top];
                this.refStack[this.top] = null;
                this.refStack[5] = value;
                return 0;
            }
            case 49: {
                // Pops a reference and sets result to 1 when it is non-null.
                this.top--;
                Object value = this.refStack[this.top];
                this.refStack[this.top] = null;
                this.result = (value == null) ? 0 : 1;
                return 0;
            }
            case 50:
                // Replaces the top reference with a byte array sized by the int in the same slot;
                // a negative size throws NegativeArraySizeException.
                this.refStack[this.top - 1] = new byte[this.intStack[this.top - 1]];
                return 0;
            case 51:
                this.intStack[this.top] = 73;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                this.top++;
                this.intStack[this.top - 1] = this.intStack[this.top - 2];
                return 0;
            case 52: {
                // The top reference must be an int[] or the cast throws ClassCastException; its
                // length stays in that slot's int while top drops below it.
                Object value = this.refStack[this.top - 1];
                this.refStack[this.top - 1] = null;
                this.intStack[this.top - 1] = ((int[]) value).length;
                this.top--;
                this.refStack[this.top] = null;
                return 0;
            }
            case 53:
                this.intStack[this.top] = 89;
                this.intStack[this.top - 1] = this.intStack[this.top - 1] + this.intStack[this.top];
                this.top++;
                this.intStack[this.top - 1] = this.intStack[this.top - 2];
                return 0;
            case 54:
                this.intStack[this.top++] = 105;
                return 0;
            case 55:
                // Pushes 57 and then 0 as two slots.
                this.intStack[this.top] = 57;
                this.top += 2;
                this.intStack[this.top - 1] = 0;
                return 0;
            case 56:
                this.top--;
                // Pops the divisor; integer division truncates toward zero, so -7 / 2 gives -3,
                // and a zero divisor throws ArithmeticException.
                this.intStack[this.top - 1] = this.intStack[this.top - 1] / this.intStack[this.top];
                return 0;
            default:
                return opcode;
        }
        return 0;
    }
}
