/*
 * Runs a small stack machine: each execute call applies one numbered opcode to fixed ten-slot
 * arrays that share a single top index, so an int push and an object push use the same slot number
 * in different arrays. The constructors put one or two argument objects in object slots 8 and 9,
 * and opcodes 1, 6 and 50 copy them onto the stack. Results leave through public fields: condition
 * for tests and int pops, popped for objects taken off the stack, while accumulator feeds opcodes
 * 4 and 49. Opcode 2 must run before opcodes 3 or 22, because readIndex starts at -1.
 */
package com.quavavio.threedsv2.core.state;

public class StackInterpreter {
    /**
     * Int operand stack addressed through the shared stackTop, so int slot i and object slot i
     * move together; every int result an opcode computes stays in this array.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    /**
     * Object stack whose slots 8 and 9 hold the constructor arguments, so an object push that
     * reaches index 8 replaces the first argument, and any index of 10 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Object[] objectStack = new Object[10];
    /**
     * Next free slot for every stack array; starts at 0, and each opcode moves it by a fixed
     * amount regardless of which array it wrote.
     */
    private int stackTop;
    /**
     * Forward read cursor used by opcodes 3 and 22; it holds -1 until opcode 2 sets it, so either
     * read before that throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;
    /**
     * Set by the test opcodes 5, 23 and 65 to 0 or 1, and by opcodes 22 and 47 to a raw int value.
     */
    public int condition;
    /**
     * Object pushed by opcode 4 and left as the only stack entry by opcode 49; nothing in execute
     * assigns it.
     */
    public Object accumulator;
    /**
     * Number of slots opcode 2 drops from the stack; opcode 12 pushes the same count as an int.
     */
    public int frameSize;
    public long longValue;
    /**
     * Receives the object removed by opcode 3 or 24.
     */
    public Object popped;
    public float checkAfter;
    public double weight;
    public float drawableState;
    public double obbDir;
    public long displayHint;

    /**
     * With one argument, slot 9 stays null, so opcode 6 pushes null as its second value.
     */
    public StackInterpreter(Object arg0) {
        this.objectStack[8] = arg0;
        this.stackTop = 0;
        // Starting the cursor at -1 makes opcode 2 a precondition for forward reads.
        this.readIndex = -1;
    }

    public StackInterpreter(Object arg0, Object arg1) {
        this.objectStack[8] = arg0;
        this.objectStack[9] = arg1;
        this.stackTop = 0;
        this.readIndex = -1;
    }

    // Runs one opcode; returns 0 when it was handled, otherwise the opcode itself.
    public int execute(int pc) {
        switch (pc) {
            case 1:
                // Pushes the first argument; from stackTop 0 it lands in slot 0 and stackTop
                // becomes 1.
                this.objectStack[this.stackTop++] = this.objectStack[8];
                break;
            case 2:
                // Drops frameSize slots and starts forward reads at the new top; top 5 with
                // frameSize 3 gives stackTop 2 and readIndex 2. Slots above are left as they were.
                this.stackTop -= this.frameSize;
                this.readIndex = this.stackTop;
                break;
            case 3:
                // Takes the object at the cursor, clears its slot and advances, so repeated calls
                // walk upward without moving stackTop.
                this.popped = this.objectStack[this.readIndex];
                this.objectStack[this.readIndex++] = null;
                break;
            case 4:
                this.objectStack[this.stackTop++] = this.accumulator;
                break;
            case 5:
                // Pops an object and sets condition to 1 when it is non-null, 0 when it is null;
                // the vacated slot is cleared.
                this.condition = this.objectStack[--this.stackTop] == null ? 0 : 1;
                this.objectStack[this.stackTop] = null;
                break;
            case 6:
                // Pushes the first argument below the second; after single-argument construction
                // the second is null.
                this.objectStack[this.stackTop] = this.objectStack[8];
                this.objectStack[this.stackTop + 1] = this.objectStack[9];
                this.stackTop += 2;
                break;
            case 7:
                this.intStack[this.stackTop++] = 2;
                break;
            case 8:
                // Puts 2 in the free slot without raising stackTop and reduces the top modulo 2 in
                // place; 7 becomes 1 and -7 becomes -1, since Java's % keeps the dividend's sign.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 9:
                this.objectStack[--this.stackTop] = null;
                break;
            case 10:
                // No-op that still counts as handled.
                break;
            case 11:
                // Writes 2 into two free slots, raises the top by one and computes 2 % 2, so the
                // net effect is pushing 0.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop + 1] = 2;
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 12:
                this.intStack[this.stackTop++] = this.frameSize;
                break;
            case 13:
                // Pushes 47 and negates it in place, leaving -47 on top.
                this.intStack[this.stackTop++] = 47;
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                break;
            case 14:
                // Duplicates the top pair in order: y, z becomes y, z, y, z.
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.stackTop += 2;
                break;
            case 15:
                // Negates z, ORs it into y and then overwrites the top with 1, keeping the depth;
                // y 4, z 1 gives 4 | -1 = -1 and then 1.
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] | this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = 1;
                break;
            case 16:
                // Shifts y left by z and moves the result under the two values below it, then
                // drops one slot: w, x, y, z becomes y << z, w, x, one slot lower.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] << this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 4];
                this.intStack[this.stackTop - 4] = this.intStack[this.stackTop - 1];
                this.objectStack[--this.stackTop] = null;
                break;
            case 17:
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                break;
            case 18:
                // Leaves x - (y ^ z) and lowers the top by two; 10, 6, 3 gives 10 - 5 = 5.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] ^ this.intStack[this.stackTop - 1];
                this.stackTop -= 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] - this.intStack[this.stackTop];
                break;
            case 19:
                // Duplicates the top int.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 20:
                this.intStack[this.stackTop++] = 128;
                break;
            case 21:
                // The left-hand index is taken before --stackTop runs, so this stores y % z and
                // pops z; 9, 4 gives 1, and a zero z throws ArithmeticException.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            case 22:
                // Copies the int at the cursor into condition and advances it; the stack itself is
                // unchanged.
                this.condition = this.intStack[this.readIndex++];
                break;
            case 23:
                // Pops an int and sets condition to 1 when it is non-zero, else 0.
                this.condition = this.intStack[--this.stackTop] == 0 ? 0 : 1;
                break;
            case 24:
                // Copies the top object into popped and clears its slot but leaves stackTop where
                // it was.
                popped = objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                break;
            case 25:
                this.intStack[this.stackTop++] = 45;
                break;
            case 26:
                this.intStack[this.stackTop] = 0;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            case 27:
                // Pushes 117, then copies the pair z, 117 above it, so z on top becomes z, 117, z,
                // 117.
                this.intStack[this.stackTop] = 117;
                this.stackTop += 3;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 4];
                break;
            case 28:
                // XORs y with z, then places the result under the next two and again on top: w, x,
                // y, z becomes y ^ z, w, x, y ^ z, same depth.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] ^ this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 4];
                this.intStack[this.stackTop - 4] = this.intStack[this.stackTop - 1];
                break;
            case 29:
                // Discards z and leaves x & y, with stackTop lowered by two.
                this.objectStack[this.stackTop - 1] = null;
                this.stackTop -= 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] & this.intStack[this.stackTop];
                break;
            case 30:
                // ORs z into y and replaces the top with 1, keeping the depth; 4, 3 becomes 7, 1.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] | this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = 1;
                break;
            case 31:
                // Same rearrangement as opcode 28 but with a left shift: w, x, y, z becomes y <<
                // z, w, x, y << z.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] << this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 4];
                this.intStack[this.stackTop - 4] = this.intStack[this.stackTop - 1];
                break;
            case 32:
                // Pushes y & z and keeps both operands: y, z becomes y, z, y & z.
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop] = this.intStack[this.stackTop] & this.intStack[this.stackTop + 1];
                this.stackTop++;
                break;

            case 33:
                // XOR with -1 flips every bit, so z becomes ~z; 5 becomes -6. The -1 stays in the
                // free slot above.
                this.intStack[this.stackTop] = -1;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop] ^ this.intStack[this.stackTop - 1];
                break;
            case 34:
                // Rotates x, y, z to z, x, y, then drops the top and ORs, ending at z, x | y one
                // slot lower.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] | this.intStack[this.stackTop];
                break;
            case 35:
                // Leaves y & z and its negation; 6, 3 gives 2, -2.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] & this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                break;
            case 36: {
                // Swaps the top two ints.
                int top = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = top;
                break;
            }
            case 37:
                // Stores y - z and sets the top to 1; depth unchanged.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] - this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = 1;
                break;
            case 38:
                // Stores y - z in both top slots.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] - this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                break;
            case 39:
                // Reduces the top modulo 128 in place; 300 gives 44, -300 gives -44.
                this.intStack[this.stackTop] = 128;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                break;
            case 40:
                // Pushes 65, negates it and duplicates it, so the stack gains -65, -65.
                this.intStack[this.stackTop++] = 65;
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
                break;
            case 41:
                // Negating and then flipping every bit gives z - 1, so 5 becomes 4, and
                // Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = -1;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop] ^ this.intStack[this.stackTop - 1];
                break;
            case 42: {
                // The swap and pop leave z where y was, and it is negated: y, z becomes -z.
                int top = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = top;
                this.objectStack[--this.stackTop] = null;
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                break;
            }
            case 43:
                // Stores y & z and pops, with the same index order as opcode 21.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] & this.intStack[--this.stackTop];
                break;
            case 44:
                // The shift reads the 1 and only then decrements stackTop, so z << 1 is added to
                // y; 3, 4 gives 3 + 8 = 11, one slot lower.
                this.intStack[this.stackTop] = 1;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] << this.intStack[this.stackTop--];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                break;
            case 45:
                this.intStack[this.stackTop++] = 1;
                break;
            case 46:
                // Pushes a null object.
                this.objectStack[this.stackTop++] = null;
                break;
            case 47:
                // Pops an int straight into condition, without reducing it to 0 or 1.
                this.condition = this.intStack[--this.stackTop];
                break;
            case 48:
                this.intStack[this.stackTop++] = 0;
                break;
            case 49:
                // Clears each object slot from the top down to slot 0 and leaves accumulator as
                // the only entry; the arguments in slots 8 and 9 survive only while stackTop is at
                // most 8.
                for (int i = this.stackTop - 1; i >= 0; i--) {
                    this.objectStack[i] = null;
                }
                this.objectStack[0] = this.accumulator;
                this.stackTop = 1;
                break;
            case 50:
                // Pushes the first argument followed by null.
                this.objectStack[this.stackTop] = this.objectStack[8];
                this.objectStack[this.stackTop + 1] = null;
                this.stackTop += 2;
                break;
            case 51:
                // Computes z modulo 2 in its own slot, then lowers stackTop by one and clears that
                // object slot, so the result lies just above the new top.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            case 52:
                // Same pattern as opcode 27 with 75: z on top becomes z, 75, z, 75.
                this.intStack[this.stackTop] = 75;
                this.stackTop += 3;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 4];
                break;
            case 53:
                // Rotates x, y, z to z, x, y without changing the depth, and clears the object
                // slot at stackTop.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                break;
            case 54:
                // Pushes y ^ z and keeps both operands.
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop] = this.intStack[this.stackTop] ^ this.intStack[this.stackTop + 1];
                this.stackTop++;
                break;
            case 55:
                // Rotates x, y, z to z, x, y; the copy of z read from the free slot becomes a new
                // top, giving z, x, y, z.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop++];
                break;
            case 56:
                // Leaves x | (y & z), two slots lower; 8, 6, 3 gives 8 | 2 = 10.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] & this.intStack[this.stackTop - 1];
                this.stackTop -= 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] | this.intStack[this.stackTop];
                break;
            case 57:
                // Negating twice restores z, even for Integer.MIN_VALUE, so y, z becomes y, -z, y,
                // z.
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop + 1] = -this.intStack[this.stackTop + 1];
                this.stackTop += 2;
                break;
            case 58:
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] ^ this.intStack[--this.stackTop];
                break;
            case 59:
                // Stores y - z in both top slots, then pushes 128.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] - this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop] = 128;
                this.stackTop++;
                break;
            case 60:
                this.intStack[this.stackTop++] = 5;
                break;
            case 61:
                // Shifts z right by 2 with zero fill, so -8 becomes 1073741822, then lowers
                // stackTop as opcode 51 does.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >>> this.intStack[this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            case 62:
                this.intStack[this.stackTop++] = 13;
                break;
            case 63:
                // Only the low five bits of the shift count apply, so 1 << 33 gives 2.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] << this.intStack[--this.stackTop];
                break;
            case 64:
                // Pops the top and negates the new top: y, z becomes -y.
                this.objectStack[--this.stackTop] = null;
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                break;
            case 65:
                // Inverse of opcode 23: condition is 1 only when the popped int is 0.
                this.condition = this.intStack[--this.stackTop] != 0 ? 0 : 1;
                break;
            case 66:
                this.intStack[this.stackTop++] = 73;
                break;
            case 67:
                // Pushes y, z twice more and then -1, so the depth grows by five; stackTop must be
                // at most 5 before this opcode.
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop + 3] = this.intStack[this.stackTop + 1];
                this.intStack[this.stackTop + 2] = this.intStack[this.stackTop];
                this.intStack[this.stackTop + 4] = -1;
                this.stackTop += 5;
                break;
            case 68: {
                // Swaps, then flips the bits of the new top: y, z becomes z, ~y.
                int top = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = top;
                this.intStack[this.stackTop] = -1;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop] ^ this.intStack[this.stackTop - 1];
                break;
            }
            case 69:
                // Rotates to z, x, y, then drops the top and ANDs, ending at z, x & y.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] & this.intStack[this.stackTop];
                break;
            case 70:
                this.intStack[this.stackTop] = 1;
                // Doubles and negates the top; 5 becomes -10.
                this.intStack[this.stackTop - 1] = -(this.intStack[this.stackTop - 1] << this.intStack[this.stackTop]);
                break;
            case 71:
                // Pushes y & -z and keeps both operands; y 7, z 4 gives 7 & -4 = 4.
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop + 1] = -this.intStack[this.stackTop + 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop] & this.intStack[this.stackTop + 1];
                this.stackTop++;
                break;
            case 72:
                // Rotates x, y, z to z, x, y and negates the new top, giving z, x, -y.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                break;
            case 73:
                // Leaves two copies of x + (y | z), one slot lower; 1, 4, 2 gives 7, 7.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] | this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 3] + this.intStack[this.stackTop - 2];
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                break;
            case 74:
                // Pushes 105, 105 and -1.
                this.intStack[this.stackTop] = 105;
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop];
                this.intStack[this.stackTop + 2] = -1;
                this.stackTop += 3;
                break;
            case 75:
                // Pushes y and ~z; the -1 used for the flip stays above the new top.
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop + 2] = -1;
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop + 1] ^ this.intStack[this.stackTop + 2];
                this.stackTop += 2;
                break;
            case 76: {
                // Swaps x and y and overwrites z with -1: x, y, z becomes y, x, -1.
                this.objectStack[this.stackTop - 1] = null;
                int value = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = value;
                this.intStack[this.stackTop - 1] = -1;
                break;
            }
            case 77:
                // Leaves x & (y ^ z), two slots lower.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] ^ this.intStack[this.stackTop - 1];
                this.stackTop -= 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] & this.intStack[this.stackTop];
                break;
            case 78: {
                // ORs z into y and pops, then swaps: x, y, z becomes y | z, x.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] | this.intStack[--this.stackTop];
                int value = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = value;
                break;
            }
            case 79:
                // Stores y & -z and sets the top to 1; 7, 4 gives 4, 1.
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] & this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = 1;
                break;
            case 80:
                // Adds y << z to x and leaves 1 on top, one slot lower; 1, 3, 2 gives 13, 1.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] << this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 3] + this.intStack[this.stackTop - 2];
                this.stackTop--;
                this.intStack[this.stackTop - 1] = 1;
                break;
            case 81:
                // Pushes -z and then -1.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = -this.intStack[this.stackTop];
                this.intStack[this.stackTop + 1] = -1;
                this.stackTop += 2;
                break;
            case 82: {
                // Swap followed by pop drops the second value: y, z becomes z.
                int top = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = top;
                this.objectStack[--this.stackTop] = null;
                break;
            }
            case 83:
                // Pushes 99 and then 0.
                this.intStack[this.stackTop] = 99;
                this.intStack[this.stackTop + 1] = 0;
                this.stackTop += 2;
                break;
            case 84:
                // Integer division truncates toward zero and a zero divisor throws
                // ArithmeticException; the second pop leaves the quotient just above the new top.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] / this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            case 85:
                // Remainder counterpart of opcode 84, with the same two pops.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                this.objectStack[--this.stackTop] = null;
                break;
            case 86:
                this.intStack[this.stackTop++] = 27;
                break;
            case 87:
                // Pushes y, -z, y, -z, so the depth grows by four.
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop + 1] = -this.intStack[this.stackTop + 1];
                this.intStack[this.stackTop + 3] = this.intStack[this.stackTop + 1];
                this.intStack[this.stackTop + 2] = this.intStack[this.stackTop];
                this.stackTop += 4;
                break;
            case 88:
                this.intStack[this.stackTop++] = -1;
                break;
            case 89: {
                // Swaps the top two, then pushes -1.
                int top = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = top;
                this.intStack[this.stackTop++] = -1;
                break;
            }
            case 90:
                // Stores y | z and pops z.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] | this.intStack[--this.stackTop];
                break;
            case 91:
                this.intStack[this.stackTop] = 1;
                // Shifts the top left by one, doubling it with 32-bit wrap-around.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] << this.intStack[this.stackTop];
                break;
            case 92:
                // Pushes a copy of the top and then -1.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop + 1] = -1;
                this.stackTop += 2;
                break;
            case 93:
                // Leaves y - z - 1, one slot lower; 10, 3 gives 6.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] - this.intStack[--this.stackTop];
                this.intStack[this.stackTop] = 1;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] - this.intStack[this.stackTop];
                break;
            case 94:
                this.objectStack[this.stackTop++] = null;
                this.intStack[this.stackTop - 1] = ((int[]) this.objectStack[this.stackTop - 1]).length;
                this.objectStack[this.stackTop - 1] = null;
                break;
            case 95:
                // Pushes -117, then copies the pair z, -117 above it: z becomes z, -117, z, -117.
                this.intStack[this.stackTop] = 117;
                this.intStack[this.stackTop] = -this.intStack[this.stackTop];
                this.stackTop += 3;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 4];
                break;
            case 96:
                // Leaves y, -z, y, -z, -1, so the depth grows by three.
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop + 1] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 2];
                this.stackTop += 3;
                this.intStack[this.stackTop - 1] = -1;
                break;
            case 97:
                // Leaves x & y with 1 on top, one slot lower.
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 3] = this.intStack[this.stackTop - 3] & this.intStack[this.stackTop - 2];
                this.stackTop--;
                this.intStack[this.stackTop - 1] = 1;
                break;
            case 98:
                this.intStack[this.stackTop - 1] = -this.intStack[this.stackTop - 1];
                // stackTop is incremented before the right-hand side is read, so stackTop - 2
                // there names the negated top; the result is -z, -z.
                this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
                break;
            case 99: {
                // Leaves y ^ z as the top, two slots lower; x is moved into the first free slot
                // above.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] ^ this.intStack[this.stackTop - 1];
                int value = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 3];
                this.intStack[this.stackTop - 3] = value;
                this.stackTop -= 2;
                this.objectStack[this.stackTop] = null;
                break;
            }
            case 100:
                // Stores y - z and pops z.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] - this.intStack[--this.stackTop];
                break;
            default:
                // Unknown opcodes leave all state unchanged and return their own value, so the
                // caller can handle them.
                return pc;
        }

        return 0;
    }


}
