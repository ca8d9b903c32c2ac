/*
 * Interprets one opcode per execute() call over two parallel operand stacks, an int stack and an
 * object stack, that share one stack pointer, so every push or pop moves both at once. Callers set
 * the public fields operand and pushObj before a call and read results from flag and objReg after
 * it. Object slots 8 to 14 act as named registers: the constructor fills 8 and 9, and dedicated
 * opcodes store into and load from 10 to 14. Opcode 4 marks a read window that opcodes 5 and 26
 * then walk upward. No bounds are checked, so callers must order opcodes to keep the depth in
 * range.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine: execute() runs one opcode against the int and object
 * stacks and returns 0, or the opcode itself when it is not known.
 */
public class StackMachine5
{
    /**
     * Fifteen int slots indexed by the same sp as objStack; an int push at depth d lands beside
     * the object slot at d, and nothing stops sp from passing 15, which throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[15];

    private final long[] longStack = new long[15];

    private final float[] floatStack = new float[15];

    private final double[] doubleStack = new double[15];

    /**
     * Slots 0 to 7 serve as the object stack and slots 8 to 14 as registers; pushes index by sp
     * with no check, so a depth above 8 would write over register 8 and up.
     */
    private final Object[] objStack = new Object[15];

    /**
     * Result register, written by opcodes 5 and 28 with the object they take off the stack.
     */
    public Object objReg;

    /**
     * Input for opcodes 3 and 71; set it before calling execute with either.
     */
    public Object pushObj;

    public double dataDouble;

    public long dataLong;

    public float dataFloat;

    public double dataDouble2;

    public long dataLong2;

    public float dataFloat2;

    /**
     * Input for opcode 6, which pushes it, and opcode 4, which lowers sp by it.
     */
    public int operand;

    /**
     * Condition output: 1 or 0 from the truth tests in opcodes 2, 7 and 53, or a raw int copied by
     * 13, 26 and 62.
     */
    public int flag;

    /**
     * Depth shared by intStack and objStack; it starts at 0, and each opcode assumes enough
     * entries already sit below it.
     */
    private int sp;

    /**
     * Start of the window read by opcodes 5 and 26; it stays -1 until opcode 4 sets it, so reading
     * before that indexes -1 and throws.
     */
    private int readPos;


    /**
     * Seeds registers 8 and 9 while leaving the working stack empty; opcodes 1, 73, 74 and 76 are
     * the ones that copy these two back out.
     */
    public StackMachine5(Object reg1, Object context)
    {
        objStack[8] = reg1; // init object registers
        objStack[9] = context; // init object registers
        sp = 0;
        readPos = -1;
    }

    /**
     * Runs one opcode and returns 0, or returns op unchanged for any value outside 1 to 102 so the
     * caller can tell it was not handled; on that path no state changes. Stack effects below are
     * written bottom to top.
     */
    public int execute(int op)
    {
        switch (op)
        {
            case 1:
            {
                // Pushes the object in register 9.
                objStack[this.sp++] = objStack[9];
                break;
            }
            case 2:
            {
                // Pops an object, clears its slot so the array does not keep it reachable, and
                // records whether it was non-null.
                --this.sp;
                Object v = objStack[sp];
                objStack[sp] = null;
                flag = v != null ? 1 : 0;
                break;
            }
            case 3:
            {
                objStack[sp++] = pushObj;
                break;
            }
            case 4:
            {
                // Drops operand entries in one step and marks the first dropped slot as the read
                // window; with sp 5 and operand 3, sp becomes 2 and opcodes 5 and 26 then read
                // slots 2, 3 and 4 in turn.
                sp = sp - operand;
                readPos = sp;
                break;
            }
            case 5:
            {
                // Takes the next object from the window into objReg and nulls that slot, without
                // touching sp.
                Object v = objStack[readPos++];
                objStack[readPos - 1] = null;
                objReg = v;
                break;
            }
            case 6:
            {
                intStack[this.sp++] = operand;
                break;
            }
            case 7:
            {
                --this.sp;
                // Pops an int and sets flag to 1 when it is non-zero.
                flag = intStack[sp] != 0 ? 1 : 0;
                break;
            }
            case 8:
            {
                intStack[this.sp++] = 1;
                break;
            }
            case 9:
            {
                intStack[this.sp++] = 0;
                break;
            }
            case 10:
            {
                intStack[this.sp++] = 2;
                break;
            }
            case 11:
            {
                // Writes the divisor 2 just above the top without raising sp, then replaces the
                // top by its remainder; Java keeps the dividend's sign, so 7 gives 1 and -7 gives
                // -1.
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 12:
            {
                --this.sp;
                objStack[sp] = null;
                break;
            }
            case 13:
            {
                // Copies the top int into flag but leaves it on the stack, unlike opcode 62.
                flag = intStack[sp - 1];
                break;
            }
            case 14:
            {
                break;
            }
            case 15:
            {
                intStack[this.sp++] = 0x45;
                break;
            }
            case 16:
            {
                intStack[sp - 1] = -intStack[sp - 1];
                break;
            }
            case 17:
            {
                // Duplicates the top pair: a, b becomes a, b, a, b.
                this.sp += 2;
                intStack[this.sp - 1] = intStack[this.sp - 3];
                intStack[this.sp - 2] = intStack[this.sp - 4];
                break;
            }
            case 18:
            {
                // Copies the top pair above itself and then a -1, so a, b becomes a, b, a, b, -1
                // and sp rises by three.
                intStack[this.sp + 1] = intStack[this.sp - 1];
                intStack[this.sp] = intStack[this.sp - 2];
                this.sp += 3;
                intStack[this.sp - 1] = -1;
                break;
            }
            case 19:
            {
                // Folds three ints into one by XOR and pops two: 1, 2, 4 becomes 7.
                intStack[this.sp - 2] = intStack[this.sp - 2] ^ intStack[this.sp - 1];
                this.sp -= 2;
                intStack[this.sp - 1] = intStack[this.sp - 1] ^ intStack[this.sp];
                break;
            }
            case 20:
            {
                // Drops the top slot, ANDs the next two, then rotates so the result sits both on
                // top and three slots below: w, x, y, z, u becomes y&z, w, x, y&z.
                objStack[this.sp - 1] = null;
                intStack[this.sp - 3] = intStack[this.sp - 3] & intStack[this.sp - 2];
                --this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 2];
                intStack[this.sp - 2] = intStack[this.sp - 3];
                intStack[this.sp - 3] = intStack[this.sp - 4];
                intStack[this.sp - 4] = intStack[this.sp - 1];
                break;
            }
            case 21:
            {
                objStack[this.sp - 1] = null;
                // Drops the top, negates the value under it and ORs that into the third: x, a, u
                // becomes x | -a, so 1, 2 gives -1.
                intStack[this.sp - 2] = -intStack[this.sp - 2];
                this.sp -= 2;
                intStack[this.sp - 1] = intStack[this.sp - 1] | intStack[this.sp];
                break;
            }
            case 22:
            {
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                --this.sp;
                break;
            }
            case 23:
            {
                // Rotates the top three so the top goes to the bottom, then ORs the two now above
                // it: 1, 2, 8 becomes 8, 3.
                intStack[this.sp] = intStack[this.sp - 1];
                intStack[this.sp - 1] = intStack[this.sp - 2];
                intStack[this.sp - 2] = intStack[this.sp - 3];
                intStack[this.sp - 3] = intStack[this.sp];
                objStack[this.sp] = null;
                --this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 1] | intStack[this.sp];
                break;
            }
            case 24:
            {
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                --this.sp;
                break;
            }
            case 25:
            {
                // Duplicates the top and reduces the copy modulo 0x80, keeping the original below:
                // 300 becomes 300, 44.
                intStack[this.sp] = intStack[this.sp - 1];
                intStack[this.sp + 1] = 0x80;
                ++this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 1]
                        % intStack[this.sp];
                break;
            }
            case 26:
            {
                // Reads the next int from the window set by opcode 4 and advances it; sp is
                // unchanged.
                flag = intStack[readPos++];
                break;
            }
            case 27:
            {
                --this.sp;
                // Pops the divisor and leaves the remainder; a zero divisor throws
                // ArithmeticException.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                break;
            }
            case 28:
            {
                // Moves the top object into objReg and nulls its slot, but sp stays, so the
                // emptied slot still counts toward the depth.
                Object v = objStack[sp - 1];
                objStack[sp - 1] = null;
                objReg = v;
                break;
            }
            case 29:
            {
                objStack[this.sp++] = null;
                Object v = objStack[this.sp - 1];
                objStack[this.sp - 1] = null;
                intStack[this.sp - 1] = ((int[]) v).length;
                --this.sp;
                objStack[this.sp] = null;
                break;
            }
            case 30:
            {
                // Pushes 0x61 and then duplicates the top pair: a becomes a, 0x61, a, 0x61.
                intStack[this.sp++] = 0x61;
                intStack[this.sp + 1] = intStack[this.sp - 1];
                intStack[this.sp] = intStack[this.sp - 2];
                this.sp += 2;
                break;
            }
            case 31:
            {
                // Duplicates the top pair and complements the new top by XOR with -1: a, b becomes
                // a, b, a, ~b, so b = 5 gives -6.
                intStack[this.sp + 1] = intStack[this.sp - 1];
                intStack[this.sp] = intStack[this.sp - 2];
                this.sp += 2;
                intStack[sp] = -1;
                intStack[this.sp - 1] = intStack[this.sp - 1] ^ intStack[this.sp];
                break;
            }
            case 32:
            {
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                this.sp -= 2;
                objStack[this.sp] = null;
                break;
            }
            case 33:
            {
                // ANDs the top two and rotates the result under the two values beneath them: w, x,
                // y, z becomes y&z, w, x.
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = intStack[sp - 1];
                --this.sp;
                objStack[this.sp] = null;
                break;
            }
            case 34:
            {
                // Appends the XOR of the top pair without consuming it: 6, 3 becomes 6, 3, 5.
                intStack[this.sp + 1] = intStack[this.sp - 1];
                intStack[this.sp] = intStack[this.sp - 2];
                ++this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 1] ^ intStack[this.sp];
                break;
            }
            case 35:
            {
                // Duplicates the top under the next two values: x, y, z becomes z, x, y, z.
                ++this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 2];
                intStack[this.sp - 2] = intStack[this.sp - 3];
                intStack[this.sp - 3] = intStack[this.sp - 4];
                intStack[this.sp - 4] = intStack[this.sp - 1];
                break;
            }
            case 36:
            {
                // Drops the top and ANDs the two below: a, b, c becomes a&b.
                objStack[this.sp - 1] = null;
                this.sp -= 2;
                intStack[this.sp - 1] = intStack[this.sp - 1] & intStack[this.sp];
                break;
            }
            case 37:
            {
                --this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 1] | intStack[this.sp - 0];
                break;
            }
            case 38:
            {
                // Replaces both of the top pair by their sum with sp unchanged: 2, 3 becomes 5, 5.
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[this.sp - 1] = intStack[this.sp - 2];
                break;
            }
            case 39:
            {
                intStack[this.sp++] = 0x80;
                break;
            }
            case 40:
            {
                // Pushes an empty object slot, which also raises the int depth.
                objStack[this.sp++] = null;
                break;
            }
            case 41:
            {
                intStack[this.sp++] = 0x21;
                break;
            }
            case 42:
            {
                // Negates the top and duplicates the pair: a, b becomes a, -b, a, -b.
                intStack[sp - 1] = -intStack[sp - 1];
                this.sp += 2;
                intStack[this.sp - 1] = intStack[this.sp - 3];
                intStack[this.sp - 2] = intStack[this.sp - 4];
                break;
            }
            case 43:
            {
                // Same as opcode 18 after negating the top: a, b becomes a, -b, a, -b, -1.
                intStack[this.sp - 1] = -intStack[this.sp - 1];
                intStack[this.sp + 1] = intStack[this.sp - 1];
                intStack[this.sp] = intStack[this.sp - 2];
                this.sp += 3;
                intStack[this.sp - 1] = -1;
                break;
            }
            case 44:
            {
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                --this.sp;
                break;
            }
            case 45:
            {
                // Swaps the top pair and complements the new top: 3, 5 becomes 5, -4.
                int v = intStack[this.sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = v;
                intStack[this.sp] = -1;
                intStack[this.sp - 1] = intStack[this.sp - 1] ^ intStack[this.sp];
                break;
            }
            case 46:
            {
                // Computes x | (y&z) from the top three and rotates it like opcode 20: v, w, x, y,
                // z becomes r, v, w, r, with r being that result.
                intStack[this.sp - 2] = intStack[this.sp - 2] & intStack[this.sp - 1];
                intStack[this.sp - 3] = intStack[this.sp - 3] | intStack[this.sp - 2];
                --this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 2];
                intStack[this.sp - 2] = intStack[this.sp - 3];
                intStack[this.sp - 3] = intStack[this.sp - 4];
                intStack[this.sp - 4] = intStack[this.sp - 1];
                break;
            }
            case 47:
            {
                // Overwrites the top with the negated second and re-copies the pair: a, b, c
                // becomes a, -b, a, -b.
                objStack[this.sp - 1] = null;
                intStack[this.sp - 2] = -intStack[this.sp - 2];
                ++this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 3];
                intStack[this.sp - 2] = intStack[this.sp - 4];
                break;
            }
            case 48:
            {
                intStack[this.sp++] = -1;
                break;
            }
            case 49:
            {
                // ANDs the top pair and shifts the result left by one: 6, 3 becomes 4.
                intStack[this.sp - 2] = intStack[this.sp - 2]
                        & intStack[this.sp - 1];
                intStack[this.sp - 1] = 1;
                intStack[this.sp - 2] = intStack[this.sp - 2] << intStack[this.sp - 1];
                --this.sp;
                break;
            }
            case 50:
            {
                // Rotates the top down two places, a, b, c becoming c, a, b, and nulls the object
                // slot just above the top.
                int v = intStack[sp - 1];
                intStack[sp] = v;
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = v;
                objStack[sp] = null;
                break;
            }
            case 51:
            {
                // Negates the top and ORs it into the value below, popping one.
                intStack[sp - 1] = -intStack[sp - 1];
                --this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 1] | intStack[this.sp];
                break;
            }
            case 52:
            {
                // Reduces the top modulo 0x80 in place, using the slot above it as scratch.
                intStack[this.sp] = 0x80;
                intStack[this.sp - 1] = intStack[this.sp - 1] % intStack[sp];
                break;
            }
            case 53:
            {
                --this.sp;
                // Pops and sets flag to 1 only when the value was zero, the inverse of opcode 7.
                flag = intStack[sp] == 0 ? 1 : 0;
                break;
            }
            case 54:
            {
                // Pushes -29 around a copy of the top: a becomes a, -29, a, -29; the stored 29 is
                // replaced at once by its negation.
                intStack[this.sp] = 29;
                intStack[this.sp] = -intStack[sp];
                intStack[this.sp + 2] = intStack[this.sp];
                intStack[this.sp + 1] = intStack[this.sp - 1];
                this.sp += 3;
                break;
            }
            case 55:
            {
                intStack[this.sp - 2] = intStack[this.sp - 2] ^ intStack[this.sp - 1];
                intStack[this.sp - 3] = intStack[this.sp - 3] ^ intStack[this.sp - 2];
                this.sp -= 3;
                objStack[this.sp] = null;
                break;
            }
            case 56:
            {
                // ORs the top pair, negates the result and pops one: 2, 1 becomes -3.
                intStack[this.sp - 2] = intStack[this.sp - 2] | intStack[this.sp - 1];
                intStack[this.sp - 2] = -intStack[this.sp - 2];
                --this.sp;
                break;
            }
            case 57:
            {
                // Leaves a|b below a fresh 1: a, b becomes a|b, 1.
                intStack[this.sp - 2] = intStack[this.sp - 2] | intStack[this.sp - 1];
                intStack[this.sp - 1] = 1;
                break;
            }
            case 58:
            {
                // Shifts y left by z and rotates the result under the two below it: w, x, y, z
                // becomes y<<z, w, x.
                intStack[this.sp - 2] = intStack[this.sp - 2] << intStack[this.sp - 1];
                intStack[this.sp - 1] = intStack[this.sp - 2];
                intStack[this.sp - 2] = intStack[this.sp - 3];
                intStack[this.sp - 3] = intStack[this.sp - 4];
                intStack[this.sp - 4] = intStack[this.sp - 1];
                --this.sp;
                objStack[this.sp] = null;
                break;
            }
            case 59:
            {
                // XORs the negated top into the value below: 5, 1 becomes 5 ^ -1 = -6.
                intStack[this.sp - 1] = -intStack[this.sp - 1];
                intStack[this.sp - 2] = intStack[this.sp - 2] ^ intStack[this.sp - 1];
                --this.sp;
                break;
            }
            case 60:
            {
                // Subtracts the top from the value below: 7, 2 becomes 5.
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                --this.sp;
                break;
            }
            case 61:
            {
                // Duplicates the top and pushes 0x80: a becomes a, a, 0x80.
                intStack[this.sp] = intStack[this.sp - 1];
                this.sp += 2;
                intStack[this.sp - 1] = 0x80;
                break;
            }
            case 62:
            {
                // Pops the top int straight into flag.
                flag = intStack[--this.sp];
                break;
            }
            case 63:
            {
                intStack[this.sp++] = 0x28;
                break;
            }
            case 64:
            {
                intStack[this.sp++] = 0x1e;
                break;
            }
            case 65:
            {
                intStack[this.sp++] = 0x19;
                break;
            }
            case 66:
            {
                intStack[this.sp++] = 0x60;
                break;
            }
            case 67:
            {
                intStack[this.sp++] = 0x51;
                break;
            }
            case 68:
            {
                intStack[this.sp++] = 0x25;
                break;
            }
            case 69:
            {
                intStack[this.sp++] = 0x30;
                break;
            }
            case 70:
            {
                intStack[this.sp++] = 0x33;
                break;
            }
            case 71:
            {
                // Clears every occupied object slot, then resets the stack to a single entry
                // holding pushObj; registers above the old depth survive, and the int slots keep
                // their stale values.
                for (int i = this.sp - 1; i >= 0; --i)
                {
                    objStack[i] = null;
                }
                this.sp = 1;
                objStack[0] = pushObj;
                break;
            }
            case 72:
            {
                // Pops the top object into register 10.
                --this.sp;
                Object v = objStack[this.sp];
                objStack[this.sp] = null;
                objStack[10] = v;
                break;
            }
            case 73:
            {
                // Swaps the top object into register 11 and replaces it with register 9, keeping
                // the depth.
                Object v = objStack[this.sp - 1];
                objStack[this.sp - 1] = null;
                objStack[11] = v;
                objStack[this.sp - 1] = objStack[9];
                break;
            }
            case 74:
            {
                // Same exchange as opcode 73 but into register 12, putting register 8 on top.
                Object v = objStack[this.sp - 1];
                objStack[this.sp - 1] = null;
                objStack[12] = v;
                objStack[this.sp - 1] = objStack[8];
                break;
            }
            case 75:
            {
                // Opcodes 75 to 78 push registers 10, 8, 11 and 12 in that order.
                objStack[this.sp++] = objStack[10];
                break;
            }
            case 76:
            {
                objStack[this.sp++] = objStack[8];
                break;
            }
            case 77:
            {
                objStack[this.sp++] = objStack[11];
                break;
            }
            case 78:
            {
                objStack[this.sp++] = objStack[12];
                break;
            }
            case 79:
            {
                // Pops the top object into register 13.
                --this.sp;
                Object v = objStack[this.sp];
                objStack[this.sp] = null;
                objStack[13] = v;
                break;
            }
            case 80:
            {
                // Copies the top object into register 14 without popping, using the slot above the
                // top as scratch and clearing it afterward.
                objStack[this.sp] = objStack[this.sp - 1];
                Object v = objStack[this.sp];
                objStack[this.sp] = null;
                objStack[14] = v;
                break;
            }
            case 81:
            {
                // Opcodes 81 and 82 push registers 13 and 14.
                objStack[this.sp++] = objStack[13];
                break;
            }
            case 82:
            {
                objStack[this.sp++] = objStack[14];
                break;
            }
            case 83:
            {
                // Pushes two 2s.
                intStack[this.sp++] = 2;
                intStack[this.sp++] = 2;
                break;
            }
            case 84:
            {
                int r = intStack[sp - 2];
                int k = intStack[(sp - 1)];
                --this.sp;
                intStack[sp - 1] = r % k;
                --this.sp;
                objStack[this.sp] = null;
                break;
            }
            case 85:
            {
                // Same as opcode 54 with 0x23: a becomes a, -0x23, a, -0x23.
                intStack[this.sp] = 0x23;
                intStack[this.sp] = -intStack[this.sp];
                intStack[this.sp + 2] = intStack[this.sp];
                intStack[this.sp + 1] = intStack[this.sp - 1];
                this.sp = this.sp + 3;
                break;
            }
            case 86:
            {
                // Like opcode 58 but without popping: w, x, y, z becomes r, w, x, r with r = y<<z.
                intStack[this.sp - 2] = intStack[this.sp - 2] << intStack[this.sp - 1];
                intStack[this.sp - 1] = intStack[this.sp - 2];
                intStack[this.sp - 2] = intStack[this.sp - 3];
                intStack[this.sp - 3] = intStack[this.sp - 4];
                intStack[this.sp - 4] = intStack[this.sp - 1];
                break;
            }
            case 87:
            {
                // Complements the top, pops it and ANDs it in, clearing those bits: 6, 3 becomes
                // 4.
                intStack[this.sp] = -1;
                intStack[this.sp - 1] = intStack[this.sp - 1] ^ intStack[this.sp];
                --this.sp;
                intStack[(this.sp - 1)] = intStack[(this.sp - 1)] & intStack[this.sp];
                break;
            }
            case 88:
            {
                // Negates the top, ORs it into the value below and replaces the top with 1: a, b
                // becomes a | -b, 1.
                intStack[this.sp - 1] = -intStack[this.sp - 1];
                intStack[this.sp - 2] = intStack[this.sp - 2] | intStack[this.sp - 1];
                intStack[this.sp - 1] = 1;
                break;
            }
            case 89:
            {
                // Shifts the second int left by the top and pops; Java uses only the low five bits
                // of the shift count.
                intStack[(this.sp - 2)] = intStack[(this.sp - 2)] << intStack[(this.sp - 1)];
                --this.sp;
                break;
            }
            case 90:
            {
                // Keeps the top, then pushes 0x2f and the top XOR 0x2f: a becomes a, 0x2f, a^0x2f.
                intStack[this.sp] = 0x2f;
                intStack[this.sp + 2] = intStack[this.sp];
                intStack[this.sp + 1] = intStack[(this.sp - 1)];
                this.sp = this.sp + 2;
                intStack[this.sp - 1] = intStack[this.sp - 1] ^ intStack[this.sp];
                break;
            }
            case 91:
            {
                // Adds twice the top to the value below and pops: 3, 5 becomes 13.
                intStack[this.sp] = 1;
                intStack[this.sp - 1] = intStack[this.sp - 1] << intStack[this.sp];
                --this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 1] + intStack[this.sp];
                break;
            }
            case 92:
            {
                // Pushes 0x3f and then 0.
                intStack[this.sp] = 0x3f;
                this.sp = this.sp + 1;
                intStack[this.sp] = 0;
                this.sp = this.sp + 1;
                break;
            }
            case 93:
            {
                // Integer division truncating toward zero, so -7, 2 gives -3; a zero divisor
                // throws ArithmeticException.
                --this.sp;
                intStack[(this.sp - 1)] = intStack[(this.sp - 1)] / intStack[this.sp];
                break;
            }
            case 94:
            {
                intStack[this.sp++] = 0x79;
                break;
            }
            case 95:
            {
                // Negates the top and appends the AND of the pair: a, b becomes a, -b, a & -b.
                intStack[this.sp - 1] = -intStack[this.sp - 1];
                intStack[this.sp + 1] = intStack[this.sp - 1];
                intStack[this.sp] = intStack[this.sp - 2];
                ++this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 1] & intStack[this.sp];
                break;
            }
            case 96:
            {
                // ANDs the pair and replaces the top with 1: a, b becomes a&b, 1.
                intStack[(this.sp - 2)] = intStack[(this.sp - 2)] & intStack[this.sp - 1];
                intStack[this.sp - 1] = 1;
                break;
            }
            case 97:
            {
                // ANDs the negated top into the value below and pops one.
                intStack[(this.sp - 1)] = -intStack[(this.sp - 1)];
                --this.sp;
                intStack[this.sp - 1] = intStack[this.sp - 1] & intStack[this.sp];
                break;
            }
            case 98:
            {
                // ORs the top pair and adds it to the third, popping two: x, a, b becomes x +
                // (a|b).
                intStack[this.sp - 2] = intStack[this.sp - 1] | intStack[this.sp - 2];
                this.sp -= 2;
                intStack[this.sp - 1] = intStack[this.sp - 1] + intStack[this.sp];
                break;
            }
            case 99:
            {
                intStack[this.sp++] = 0x2b;
                break;
            }
            case 100:
            {
                intStack[this.sp++] = 0;
                break;
            }
            case 101:
            {
                intStack[this.sp++] = 0x18;
                break;
            }
            case 102:
            {
                intStack[this.sp++] = 3;
                break;
            }
            default:
            {
                return op;
            }
        }
        // Each handled opcode reaches here, so 0 means executed; callers should read flag or
        // objReg now, as the next call may change them.
        return 0;
    }

}
