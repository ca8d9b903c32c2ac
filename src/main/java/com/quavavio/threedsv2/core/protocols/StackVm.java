/*
 * Interprets integer opcodes against a small operand stack. A single pointer, top, indexes an int
 * array and an Object array in parallel, so an int push and a reference push at the same depth
 * land in different arrays but move the same pointer. A caller builds the machine with one to
 * three references, which go into reference slots 7, 8 and 9. It then sets the public operand
 * field before any opcode that reads it, calls execute once per opcode, and reads outcomes from
 * result or lastPopped. Many integer opcodes are fused sequences that combine, duplicate or rotate
 * the top few entries in one call.
 */
package com.quavavio.threedsv2.core.protocols;

/**
 * All state lives in instance fields, so the pushes and pops of successive execute calls build up
 * on the same instance, and the int cell and reference cell at one index count as one stack level.
 */
public class StackVm {

    // Stack pointer
    private int top;

    // Memory
    private final int[] ints = new int[11];
    private final long[] longs = new long[11];
    private final float[] floats = new float[11];
    private final double[] doubles = new double[11];
    /**
     * Cells below top form the reference stack, and cells 7 to 10 are also read and written as
     * fixed slots by opcodes 1, 5, 6, 93 to 97, 105, 129 and 150, so a stack that grows to depth 7
     * or more writes over those slots.
     */
    private final Object[] refs = new Object[11];

    // Read pointer into the stack, set by opcode 3
    private int readPos;

    // Variables
    public Object input;
    /**
     * Set by opcode 4 to the reference at readPos and by opcode 49 to the reference on top; in
     * both cases the source cell is cleared to null after the read.
     */
    public Object lastPopped;
    /**
     * Written as a 0 or 1 flag by opcodes 8, 33 and 149, and as a raw int taken from the int stack
     * by opcodes 31 and 57.
     */
    public int result;
    /**
     * Read by opcode 3 as the number of entries to drop and by opcode 7 as the value to push; it
     * must be set before calling execute with either.
     */
    public int operand;
    public long counter;
    public long marker;
    public double weight;
    public double ratio;
    public float scale;
    public float factor;

    /**
     * Puts the argument in reference slot 7, not in the public input field, which opcodes 2 and 61
     * read instead, so input stays null unless the caller assigns it. top starts at 0 (empty
     * stack) and readPos at -1, so opcodes 4 and 31 throw ArrayIndexOutOfBoundsException until
     * opcode 3 has set a read position.
     */
    public StackVm(Object input) {
        refs[7] = input;
        top = 0;
        readPos = -1;
    }

    /**
     * Same start state as the one-argument form, with the second reference in slot 8, where
     * opcodes 5 and 6 store and load.
     */
    public StackVm(Object input, Object input2) {
        refs[7] = input;
        refs[8] = input2;
        top = 0;
        readPos = -1;
    }

    /**
     * The third reference goes into slot 9, which opcodes 94, 95 and 129 push and opcode 105
     * overwrites.
     */
    public StackVm(Object input, Object input2, Object input3) {
        refs[7] = input;
        refs[8] = input2;
        refs[9] = input3;
        top = 0;
        readPos = -1;
    }

    // Runs one opcode; returns 0 when it is handled, otherwise the opcode itself.
    public int execute(int opcode) {
        // Opcode 0 has no case, so it also returns 0 while changing nothing. Stack contents below
        // are written bottom to top, so "a, b" means b is on top. No opcode checks depth: popping
        // from an empty stack, or writing at index 11 or above, throws
        // ArrayIndexOutOfBoundsException, and integer division or remainder by zero throws
        // ArithmeticException. Several opcodes write scratch values at or just past top without
        // raising it, so cells above the stack can hold stale values.
        switch (opcode) {
            // Pushes the reference in slot 7, the first constructor argument; the int cell at the
            // same index is left as it was.
            case 1: {
                refs[top++] = refs[7];
                return 0;
            }
            // Pushes the public input field, which no constructor sets.
            case 2: {
                refs[top++] = input;
                return 0;
            }
            // Drops operand entries at once and marks the first dropped cell as readPos, so
            // opcodes 4 and 31 can read the dropped entries in order from the deepest one up.
            // Example: top 5 and operand 2 give top 3 and readPos 3, then opcode 4 reads refs[3]
            // and moves readPos to 4. A negative operand raises top instead.
            case 3: {
                top = top - operand;
                readPos = top;
                return 0;
            }
            // Reads one dropped reference without moving top and clears its cell, so the array no
            // longer holds that object.
            case 4: {
                Object temp = refs[readPos];
                refs[readPos++] = null;
                lastPopped = temp;
                return 0;
            }
            // Pops the top reference into slot 8.
            case 5: {
                Object temp = refs[--top];
                refs[top] = null;
                refs[8] = temp;
                return 0;
            }
            case 6: {
                refs[top++] = refs[8];
                return 0;
            }
            // Pushes operand as an int.
            case 7: {
                ints[top++] = operand;
                return 0;
            }
            // Pops an int and sets result to 1 for any nonzero value and 0 for zero; opcode 33
            // gives the inverse flag.
            case 8: {
                top--;
                result = (ints[top] == 0) ? 0 : 1;
                return 0;
            }
            // Pushes 2 twice: the first 2 goes at the old top, top rises by 2, and the second 2
            // fills the cell just below the new top.
            case 9: {
                ints[top] = 2;
                top += 2;
                ints[top - 1] = 2;
                return 0;
            }
            // Pops b and a and writes a % b into the cell now at index top, then clears that
            // reference cell, so the stack shrinks by two and the remainder stays only just past
            // it. Example: depth 2 holding 7, 3 ends at depth 0 with 1 in ints[0].
            case 10: {
                top -= 1;
                ints[top - 1] = ints[top - 1] % ints[top];
                top--;
                refs[top] = null;
                return 0;
            }
            // Does nothing and reports the opcode as handled.
            case 11: {
                return 0;
            }
            // Pushes 57, then copies the top pair: a becomes a, 57, a, 57. Opcodes 53, 63, 98 and
            // 41 have the same shape with 83, 43, 71 and -113.
            case 12: {
                ints[top] = 57;
                top += 3;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                return 0;
            }
            // Duplicates the top pair: a, b becomes a, b, a, b.
            case 13: {
                top += 2;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 2 - 2];
                return 0;
            }
            // Pops the top and xors it into the new top; opcodes 25, 30, 38, 46, 76, 113 and 152
            // follow the same pop-then-combine pattern with &, %, -, <<, |, + and /.
            case 14: {
                top -= 1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            // Rotates the top three so the top sinks under the other two: a, b, c becomes c, a, b,
            // with depth unchanged. It uses the int cell at top as scratch and clears the
            // reference cell there.
            case 15: {
                ints[top] = ints[top - 1];
                int temp = ints[top];
                ints[top - 1] = ints[top - 1 - 1];
                ints[top - 1 - 1] = ints[top - 1 - 1 - 1];
                ints[top - 1 - 1 - 1] = temp;
                refs[top] = null;
                return 0;
            }
            // a, b, c becomes a | (b & c), dropping two entries.
            case 16: {
                top -= 2;
                ints[top] = ints[top] & ints[top + 1];
                ints[top - 1] = ints[top - 1] | ints[top];
                return 0;
            }
            case 17: {
                ints[top++] = 1;
                return 0;
            }
            // Shifts the third entry left by the top one, copies the shifted value to the top,
            // then rotates the top four: w, x, y, z becomes s, w, x, s with s = y << z. Java uses
            // only the low five bits of the shift count. Opcodes 21 and 43 use & and ^ in place of
            // the shift.
            case 18: {
                ints[top - 2] = ints[top - 2] << ints[top - 1];
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = ints[top - 4];
                ints[top - 4] = temp;
                return 0;
            }
            // Drops the top reference without reading it.
            case 19: {
                top--;
                refs[top] = null;
                return 0;
            }
            // a, b becomes a, b, a, b, -1.
            case 20: {
                ints[top + 1] = ints[top - 1];
                ints[top] = ints[top - 2];
                top += 3;
                ints[top - 1] = -1;
                return 0;
            }
            case 21: {
                ints[top - 2] = ints[top - 2] & ints[top - 1];
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = ints[top - 4];
                ints[top - 4] = temp;
                return 0;
            }
            // Drops the top entry, then swaps the two below it: a, b, c becomes b, a.
            case 22: {
                top -= 1;
                refs[top] = null;
                int temp = ints[top - 1];
                ints[top - 1] = ints[top - 1 - 1];
                ints[top - 1 - 1] = temp;
                return 0;
            }
            // Flips every bit of the top in place by xoring it with -1 held in the scratch cell at
            // top; 5 becomes -6.
            case 23: {
                ints[top] = -1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            // a, b becomes a, b, a, -b.
            case 24: {
                top += 2;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 2 - 2];
                ints[top - 1] = -ints[top - 1];
                return 0;
            }
            case 25: {
                top -= 1;
                ints[top - 1] = ints[top - 1] & ints[top];
                return 0;
            }
            // Duplicates the top and tucks the copy under the next two: a, b, c becomes c, a, b,
            // c.
            case 26: {
                top += 1;
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 2 - 1];
                ints[top - 2 - 1] = ints[top - 2 - 1 - 1];
                ints[top - 2 - 1 - 1] = temp;
                return 0;
            }
            // Drops one entry and negates the new top.
            case 27: {
                top -= 1;
                refs[top] = null;
                ints[top - 1] = -ints[top - 1];
                return 0;
            }
            // a, b, c becomes s, s with s = a + (b | c).
            case 28: {
                top -= 1;
                ints[top - 1] = ints[top - 1] | ints[top];
                ints[top - 2] = ints[top - 2] + ints[top - 1];
                ints[top - 1] = ints[top - 2];
                return 0;
            }
            case 29: {
                ints[top++] = 128;
                return 0;
            }
            case 30: {
                top -= 1;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            // Copies the int at readPos into result and advances readPos; unlike opcode 4, this
            // does not clear the cell.
            case 31: {
                result = ints[readPos++];
                return 0;
            }
            case 32: {
                ints[top++] = 2;
                return 0;
            }
            case 33: {
                top--;
                result = (ints[top] != 0) ? 0 : 1;
                return 0;
            }
            // a becomes a, ~a, leaving the -1 used for the complement just past the new top.
            case 34: {
                ints[top++] = 13;
                return 0;
            }
            case 35: {
                ints[top] = ints[top - 1];
                ints[top + 1] = -1;
                top += 1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            // Swaps the top two.
            case 36: {
                int temp = ints[top - 1];
                ints[top - 1] = ints[top - 1 - 1];
                ints[top - 1 - 1] = temp;
                return 0;
            }
            // Drops the top entry, then a, b becomes a - b, 1.
            case 37: {
                top -= 1;
                refs[top] = null;
                ints[top - 2] = ints[top - 2] - ints[top - 1];
                ints[top - 1] = 1;
                return 0;
            }
            case 38: {
                top -= 1;
                ints[top - 1] = ints[top - 1] - ints[top];
                return 0;
            }
            // a becomes a, a % 128; Java's remainder takes the sign of a, so -5 gives -5, not 123.
            case 39: {
                ints[top] = ints[top - 1];
                ints[top + 1] = 128;
                top += 1;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            // Replaces the top with its remainder mod 2 in place, with the divisor held in the
            // scratch cell at top; opcode 84 does the same with 128.
            case 40: {
                ints[top] = 2;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            case 41: {
                ints[top] = 113;
                ints[top] = -ints[top];
                top += 3;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                return 0;
            }
            case 42: {
                ints[top - 1] = -ints[top - 1];
                return 0;
            }
            case 43: {
                ints[top - 2] = ints[top - 2] ^ ints[top - 1];
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = ints[top - 4];
                ints[top - 4] = temp;
                return 0;
            }
            // Negates the top, then pushes copies of the pair followed by -1: a, b becomes a, -b,
            // a, -b, -1.
            case 44: {
                ints[top - 1] = -ints[top - 1];
                ints[top + 1] = ints[top - 1];
                ints[top] = ints[top - 2];
                top += 3;
                ints[top - 1] = -1;
                return 0;
            }
            // Drops the top entry, then a, b becomes a & b, 1. Opcodes 54, 145 and 157 leave the
            // same trailing 1 after &, subtraction, and an or with the negated top.
            case 45: {
                top -= 1;
                refs[top] = null;
                ints[top - 2] = ints[top - 2] & ints[top - 1];
                ints[top - 1] = 1;
                return 0;
            }
            case 46: {
                top -= 1;
                ints[top - 1] = ints[top - 1] << ints[top];
                return 0;
            }
            // a, b, c becomes a - c: the swap moves c under b, and the drop of two then discards
            // b.
            case 47: {
                int temp = ints[top - 1];
                ints[top - 1] = ints[top - 2];
                ints[top - 2] = temp;
                refs[top - 1] = null;
                top -= 2;
                ints[top - 1] = ints[top - 1] - ints[top];
                return 0;
            }
            // a, b becomes d, d with d = a - b; opcode 162 does the same with the sum.
            case 48: {
                ints[top - 2] = ints[top - 2] - ints[top - 1];
                ints[top - 1] = ints[top - 2];
                return 0;
            }
            // Moves the top reference into lastPopped and clears its cell but leaves top
            // unchanged, so the stack keeps a null entry at that depth.
            case 49: {
                Object temp = refs[top - 1];
                refs[top - 1] = null;
                lastPopped = temp;
                return 0;
            }
            case 50: {
                ints[top++] = 15;
                return 0;
            }
            case 51: {
                ints[top++] = 0;
                return 0;
            }
            // Division counterpart of opcode 10: the quotient is written at the new top index and
            // the stack shrinks by two.
            case 52: {
                top -= 1;
                ints[top - 1] = ints[top - 1] / ints[top];
                top--;
                refs[top] = null;
                return 0;
            }
            case 53: {
                ints[top] = 83;
                top += 3;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                return 0;
            }
            case 54: {
                ints[top - 2] = ints[top - 2] & ints[top - 1];
                ints[top - 1] = 1;
                return 0;
            }
            // a, b becomes s, s, -1 with s = a << b; opcodes 56 and 77 push 128 after a difference
            // or a sum instead.
            case 55: {
                ints[top - 2] = ints[top - 2] << ints[top - 1];
                ints[top - 1] = ints[top - 2];
                ints[top++] = -1;
                return 0;
            }
            case 56: {
                ints[top - 2] = ints[top - 2] - ints[top - 1];
                ints[top - 1] = ints[top - 2];
                ints[top++] = 128;
                return 0;
            }
            // Pops the top int into result.
            case 57: {
                result = ints[--top];
                return 0;
            }
            case 58: {
                ints[top++] = 90;
                return 0;
            }
            case 59: {
                ints[top++] = 37;
                return 0;
            }
            case 60: {
                ints[top++] = 0;
                return 0;
            }
            // Clears every reference cell below top, then leaves exactly one entry, the input
            // field, at index 0. Int cells are not touched, and reference cells at or above the
            // old top keep their contents.
            case 61: {
                for (int i = top - 1; i >= 0; i--) {
                    refs[i] = null;
                }
                top = 1;
                refs[0] = input;
                return 0;
            }
            // Writes 2 twice, raises top by one and reduces the new top to 2 % 2, so the net
            // effect is pushing 0 with a 2 left just past the top.
            case 62: {
                ints[top] = 2;
                ints[top + 1] = 2;
                top += 1;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            case 63: {
                ints[top] = 43;
                top += 3;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                return 0;
            }
            // a, b becomes (a | b) << 1; opcode 86 gives (a & b) << 1.
            case 64: {
                ints[top - 2] = ints[top - 2] | ints[top - 1];
                ints[top - 1] = 1;
                top -= 1;
                ints[top - 1] = ints[top - 1] << ints[top];
                return 0;
            }
            case 65: {
                ints[top++] = -1;
                return 0;
            }
            // a, b, c becomes a & (b ^ c).
            case 66: {
                top -= 2;
                ints[top] = ints[top] ^ ints[top + 1];
                ints[top - 1] = ints[top - 1] & ints[top];
                return 0;
            }
            case 67: {
                ints[top - 1] = -ints[top - 1];
                top++;
                ints[top - 1] = ints[top - 2];
                return 0;
            }
            // a, b, c becomes a - b; the top entry is discarded and its reference cell cleared.
            case 68: {
                refs[top - 1] = null;
                top -= 2;
                ints[top - 1] = ints[top - 1] - ints[top];
                return 0;
            }
            // a becomes a, a, 128.
            case 69: {
                ints[top] = ints[top - 1];
                top += 2;
                ints[top - 1] = 128;
                return 0;
            }
            // Pushes a null reference.
            case 70: {
                refs[top++] = null;
                return 0;
            }
            case 71: {
                ints[top++] = 61;
                return 0;
            }
            // a, b becomes a, b, a, -b, a, -b.
            case 72: {
                ints[top + 1] = ints[top - 1];
                ints[top] = ints[top - 2];
                ints[top + 1] = -ints[top + 1];
                top += 4;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                return 0;
            }
            // Folds a, b, c into a ^ b ^ c at the new top index and drops all three entries, so
            // the xor stays only in the cell just past the stack.
            case 73: {
                ints[top - 2] = ints[top - 2] ^ ints[top - 1];
                ints[top - 3] = ints[top - 3] ^ ints[top - 2];
                top -= 3;
                refs[top] = null;
                return 0;
            }
            // Acts as opcode 21 followed by a drop: w, x, y, z becomes s, w, x with s = y & z.
            case 74: {
                ints[top - 2] = ints[top - 2] & ints[top - 1];
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = ints[top - 4];
                ints[top - 4] = temp;
                top--;
                refs[top] = null;
                return 0;
            }
            // a, b, c becomes a, s, a, s with s = b | -c.
            case 75: {
                ints[top - 1] = -ints[top - 1];
                ints[top - 2] = ints[top - 2] | ints[top - 1];
                ints[top] = ints[top - 2];
                ints[top - 1] = ints[top - 3];
                top++;
                return 0;
            }
            case 76: {
                top -= 1;
                ints[top - 1] = ints[top - 1] | ints[top];
                return 0;
            }
            case 77: {
                ints[top - 2] = ints[top - 2] + ints[top - 1];
                ints[top - 1] = ints[top - 2];
                ints[top++] = 128;
                return 0;
            }
            case 78: {
                ints[top++] = 5;
                return 0;
            }
            case 79: {
                ints[top++] = 3;
                return 0;
            }
            case 80: {
                ints[top++] = 121;
                return 0;
            }
            // a becomes a, a, -1.
            case 81: {
                ints[top] = ints[top - 1];
                top += 2;
                ints[top - 1] = -1;
                return 0;
            }
            // a, b, c becomes b ^ c, a.
            case 82: {
                top -= 1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                int temp = ints[top - 1];
                ints[top - 1] = ints[top - 1 - 1];
                ints[top - 1 - 1] = temp;
                return 0;
            }
            // a becomes d, d with d = a - 1.
            case 83: {
                ints[top] = 1;
                ints[top - 1] = ints[top - 1] - ints[top];
                ints[top] = ints[top - 1];
                top++;
                return 0;
            }
            case 84: {
                ints[top] = 128;
                ints[top - 1] = ints[top - 1] % ints[top];
                return 0;
            }
            // Rotates the top three as opcode 15 does, then duplicates the new top pair: a, b, c
            // becomes c, a, b, a, b.
            case 85: {
                ints[top] = ints[top - 1];
                int temp = ints[top];
                ints[top - 1] = ints[top - 2];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = temp;
                refs[top] = null;
                ints[top + 1] = ints[top - 1];
                ints[top] = ints[top - 2];
                top += 2;
                return 0;
            }
            case 86: {
                ints[top - 2] = ints[top - 2] & ints[top - 1];
                ints[top - 1] = 1;
                top -= 1;
                ints[top - 1] = ints[top - 1] << ints[top];
                return 0;
            }
            // Rotates the top three, then ors the top pair: a, b, c becomes c, a | b.
            case 87: {
                ints[top] = ints[top - 1];
                int temp = ints[top];
                ints[top - 1] = ints[top - 2];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = temp;
                refs[top] = null;
                top -= 1;
                ints[top - 1] = ints[top - 1] | ints[top];
                return 0;
            }
            case 88: {
                ints[top++] = 17;
                return 0;
            }
            case 89: {
                ints[top++] = 74;
                return 0;
            }
            case 90: {
                ints[top++] = 23;
                return 0;
            }
            case 91: {
                ints[top++] = 81;
                return 0;
            }
            case 92: {
                ints[top++] = 22;
                return 0;
            }
            // Pushes slots 7 and 8 in that order; opcode 95 also pushes slot 9 last.
            case 93: {
                refs[top] = refs[7];
                refs[top + 1] = refs[8];
                top += 2;
                return 0;
            }
            case 94: {
                refs[top++] = refs[9];
                return 0;
            }
            case 95: {
                refs[top] = refs[7];
                refs[top + 1] = refs[8];
                refs[top + 1 + 1] = refs[9];
                top += 3;
                return 0;
            }
            // Pops the top reference into slot 10, the one fixed slot no constructor fills; opcode
            // 97 pushes it back.
            case 96: {
                Object temp = refs[--top];
                refs[top] = null;
                refs[10] = temp;
                return 0;
            }
            case 97: {
                refs[top++] = refs[10];
                return 0;
            }
            case 98: {
                ints[top] = 71;
                top += 3;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                return 0;
            }
            // Replaces the top of a, b, c with a ^ b and clears the reference cell of the replaced
            // entry.
            case 99: {
                refs[top - 1] = null;
                ints[top] = ints[top - 2];
                ints[top - 1] = ints[top - 3];
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            // w, a, b, c becomes w | (a & b), dropping three entries; opcode 112 gives w & (a | b)
            // and opcode 135 gives w + (a | b).
            case 100: {
                refs[top - 1] = null;
                ints[top - 3] = ints[top - 3] & ints[top - 2];
                top -= 3;
                ints[top - 1] = ints[top - 1] | ints[top];
                return 0;
            }
            // a, b becomes a, -b, a, b; the second negation undoes the first on the copy.
            case 101: {
                ints[top - 1] = -ints[top - 1];
                top += 2;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                ints[top - 1] = -ints[top - 1];
                return 0;
            }
            // Doubles the top, then duplicates it and tucks the copy under the next two: a, b, c
            // becomes s, a, b, s with s = c << 1.
            case 102: {
                ints[top] = 1;
                ints[top - 1] = ints[top - 1] << ints[top];
                top += 1;
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = ints[top - 4];
                ints[top - 4] = temp;
                return 0;
            }
            // a, b becomes a ^ -b.
            case 103: {
                ints[top - 1] = -ints[top - 1];
                top -= 1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            case 104: {
                ints[top++] = 47;
                return 0;
            }
            case 105: {
                Object temp = refs[--top];
                refs[top] = null;
                refs[9] = temp;
                return 0;
            }
            // Pushes -47; opcode 138 pushes -119 the same way.
            case 106: {
                ints[top] = 47;
                ints[top] = -ints[top];
                top++;
                return 0;
            }
            // a, b, c becomes a - (b ^ -c).
            case 107: {
                ints[top - 1] = -ints[top - 1];
                ints[top - 2] = ints[top - 2] ^ ints[top - 1];
                top -= 2;
                ints[top - 1] = ints[top - 1] - ints[top];
                return 0;
            }
            case 108: {
                top++;
                refs[top - 1] = null;
                Object temp = refs[top - 1];
                refs[top - 1] = null;
                ints[top - 1] = ((int[]) temp).length;
                return 0;
            }
            case 109: {
                ints[top++] = 123;
                return 0;
            }
            // a, b becomes a, -b, a, -b.
            case 110: {
                ints[top - 1] = -ints[top - 1];
                top += 2;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                return 0;
            }
            // a, b, c becomes s, a, b, s with s = ~c.
            case 111: {
                ints[top] = -1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                top += 1;
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = ints[top - 4];
                ints[top - 4] = temp;
                return 0;
            }
            case 112: {
                refs[top - 1] = null;
                ints[top - 3] = ints[top - 3] | ints[top - 2];
                top -= 3;
                ints[top - 1] = ints[top - 1] & ints[top];
                return 0;
            }
            case 113: {
                top -= 1;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            // Duplicates the top int.
            case 114: {
                top++;
                ints[top - 1] = ints[top - 1 - 1];
                return 0;
            }
            case 115: {
                ints[top++] = 79;
                return 0;
            }
            case 116: {
                ints[top++] = 62;
                return 0;
            }
            case 117: {
                ints[top++] = 78;
                return 0;
            }
            case 118: {
                ints[top++] = 18;
                return 0;
            }
            // a becomes s, s with s = a + 45; opcode 137 adds 21.
            case 119: {
                ints[top] = 45;
                ints[top - 1] = ints[top - 1] + ints[top];
                ints[top] = ints[top - 1];
                top++;
                return 0;
            }
            // Takes the top reference as an int[], writes its length to the int cell at the same
            // depth, then drops that entry, so the length stays only just past the stack. A null
            // reference throws NullPointerException, and any other type throws ClassCastException.
            case 120: {
                Object temp = refs[top - 1];
                refs[top - 1] = null;
                ints[top - 1] = ((int[]) temp).length;
                top -= 1;
                refs[top] = null;
                return 0;
            }
            case 121: {
                ints[top++] = 71;
                return 0;
            }
            case 122: {
                ints[top++] = 109;
                return 0;
            }
            // Drops the top entry, then acts as opcode 21: v, w, x, y, z becomes s, v, w, s with s
            // = x & y.
            case 123: {
                top -= 1;
                refs[top] = null;
                ints[top - 2] = ints[top - 2] & ints[top - 1];
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = ints[top - 4];
                ints[top - 4] = temp;
                return 0;
            }
            // a, b becomes a, b, a ^ b.
            case 124: {
                ints[top + 1] = ints[top - 1];
                ints[top] = ints[top - 2];
                top += 1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            // a, b, c becomes a & b.
            case 125: {
                refs[top - 1] = null;
                top -= 2;
                ints[top - 1] = ints[top - 1] & ints[top];
                return 0;
            }
            // a, b, c becomes a + (b << c).
            case 126: {
                ints[top - 2] = ints[top - 2] << ints[top - 1];
                top -= 2;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 127: {
                ints[top++] = 36;
                return 0;
            }
            case 128: {
                ints[top++] = 3;
                return 0;
            }
            // Pushes slot 8 then slot 9; opcode 150 pushes slot 8 then slot 10.
            case 129: {
                refs[top] = refs[8];
                top += 2;
                refs[top - 1] = refs[9];
                return 0;
            }
            // Reduces the top mod 2 and then drops it, so the parity stays only just past the
            // stack. Opcode 136 does the same with an arithmetic right shift by 2, which keeps the
            // sign.
            case 130: {
                ints[top] = 2;
                ints[top - 1] = ints[top - 1] % ints[top];
                top -= 1;
                refs[top] = null;
                return 0;
            }
            case 131: {
                ints[top++] = 33;
                return 0;
            }
            case 132: {
                ints[top++] = 65;
                return 0;
            }
            // w, a, b, c becomes w | (a & (b ^ c)).
            case 133: {
                ints[top - 2] = ints[top - 2] ^ ints[top - 1];
                ints[top - 3] = ints[top - 3] & ints[top - 2];
                top -= 3;
                ints[top - 1] = ints[top - 1] | ints[top];
                return 0;
            }
            // a, b becomes a, s, a, s with s = b << 1.
            case 134: {
                ints[top] = 1;
                ints[top - 1] = ints[top - 1] << ints[top];
                top += 2;
                ints[top - 1] = ints[top - 3];
                ints[top - 2] = ints[top - 4];
                return 0;
            }
            case 135: {
                refs[top - 1] = null;
                ints[top - 3] = ints[top - 3] | ints[top - 2];
                top -= 3;
                ints[top - 1] = ints[top - 1] + ints[top];
                return 0;
            }
            case 136: {
                ints[top] = 2;
                ints[top - 1] = ints[top - 1] >> ints[top];
                top -= 1;
                refs[top] = null;
                return 0;
            }
            case 137: {
                ints[top] = 21;
                ints[top - 1] = ints[top - 1] + ints[top];
                ints[top] = ints[top - 1];
                top++;
                return 0;
            }
            case 138: {
                ints[top] = 119;
                ints[top] = -ints[top];
                top++;
                return 0;
            }
            // a, b becomes a & ~b.
            case 139: {
                ints[top] = -1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                top -= 1;
                ints[top - 1] = ints[top - 1] & ints[top];
                return 0;
            }
            // a, b becomes b, ~a.
            case 140: {
                int temp = ints[top - 1];
                ints[top - 1] = ints[top - 2];
                ints[top - 2] = temp;
                ints[top] = -1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            // a, b, c becomes c, a, -b.
            case 141: {
                ints[top] = ints[top - 1];
                int temp = ints[top];
                ints[top - 1] = ints[top - 2];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = temp;
                refs[top] = null;
                ints[top - 1] = -ints[top - 1];
                return 0;
            }
            // a, b becomes a ^ ~b.
            case 142: {
                ints[top] = -1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                top -= 1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            // a becomes s, s with s = a << 1.
            case 143: {
                ints[top] = 1;
                ints[top - 1] = ints[top - 1] << ints[top];
                ints[top] = ints[top - 1];
                top++;
                return 0;
            }
            // a, b becomes ~b, a.
            case 144: {
                ints[top] = -1;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                int temp = ints[top - 1];
                ints[top - 1] = ints[top - 2];
                ints[top - 2] = temp;
                return 0;
            }
            case 145: {
                ints[top - 2] = ints[top - 2] - ints[top - 1];
                ints[top - 1] = 1;
                return 0;
            }
            case 146: {
                ints[top++] = 26;
                return 0;
            }
            case 147: {
                ints[top++] = 51;
                return 0;
            }
            // Duplicates the top reference.
            case 148: {
                top += 1;
                refs[top - 1] = refs[top - 1 - 1];
                return 0;
            }
            // Pops a reference and sets result to 1 when it is non-null and 0 when it is null.
            case 149: {
                Object temp = refs[--top];
                refs[top] = null;
                result = (temp == null ? 0 : 1);
                return 0;
            }
            case 150: {
                refs[top] = refs[8];
                top += 2;
                refs[top - 1] = refs[10];
                return 0;
            }
            // Pushes 13 then 0; opcode 158 pushes 5 then 2.
            case 151: {
                ints[top] = 13;
                ints[top + 1] = 0;
                top += 2;
                return 0;
            }
            case 152: {
                top -= 1;
                ints[top - 1] = ints[top - 1] / ints[top];
                return 0;
            }
            case 153: {
                ints[top++] = 53;
                return 0;
            }
            // a, b becomes s, a, b, s with s = a ^ b.
            case 154: {
                ints[top + 1] = ints[top - 1];
                ints[top] = ints[top - 2];
                ints[top] = ints[top] ^ ints[top + 1];
                top += 2;
                ints[top - 1] = ints[top - 2];
                int temp = ints[top - 1];
                ints[top - 2] = ints[top - 3];
                ints[top - 3] = ints[top - 4];
                ints[top - 4] = temp;
                return 0;
            }
            // a, b, c becomes a ^ b ^ c.
            case 155: {
                ints[top - 2] = ints[top - 2] ^ ints[top - 1];
                top -= 2;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            // Replaces the top a with -(a << 1) in place; 3 becomes -6.
            case 156: {
                ints[top] = 1;
                ints[top - 1] = ints[top - 1] << ints[top];
                ints[top - 1] = -ints[top - 1];
                return 0;
            }
            case 157: {
                ints[top - 1] = -ints[top - 1];
                ints[top - 2] = ints[top - 2] | ints[top - 1];
                ints[top - 1] = 1;
                return 0;
            }
            case 158: {
                ints[top] = 5;
                ints[top + 1] = 2;
                top += 2;
                return 0;
            }
            case 159: {
                ints[top++] = 45;
                return 0;
            }
            // a, b, c becomes a - (b ^ c).
            case 160: {
                ints[top - 2] = ints[top - 2] ^ ints[top - 1];
                top -= 2;
                ints[top - 1] = ints[top - 1] - ints[top];
                return 0;
            }
            // a, b becomes a, b, a, ~b; the -1 used for the complement is left just past the new
            // top.
            case 161: {
                ints[top + 1] = ints[top - 1];
                ints[top] = ints[top - 2];
                ints[top + 2] = -1;
                top += 2;
                ints[top - 1] = ints[top - 1] ^ ints[top];
                return 0;
            }
            case 162: {
                ints[top - 2] = ints[top - 2] + ints[top - 1];
                ints[top - 1] = ints[top - 2];
                return 0;
            }
            case 163: {
                ints[top++] = 2;
                return 0;
            }
            case 164: {
                ints[top++] = 76;
                return 0;
            }
        }
        // Reached only by opcodes with no case; the caller gets the opcode back unchanged, which
        // tells it that nothing ran.
        return opcode;
    }
}
