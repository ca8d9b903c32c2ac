/*
 * Interprets one opcode per call against five parallel 13-slot arrays that share a single index,
 * stackTop. Callers set the public input fields operand and pushValue before a call and read
 * result or popped after it. Slots 6 to 12 also serve as fixed locals. The constructors seed
 * object slots 6 to 9 and int slot 10, and many opcodes load from or store into those fixed
 * indices, so a stack index that reaches 6 lands on the same slots the locals use. basePointer
 * marks a frame start set by opcode 2 and walked upward by opcodes 3 and 14.
 */
package com.quavavio.threedsv2.paymentsys;

/**
 * Small stack machine. {@link #execute(int)} runs a single opcode and returns 0,
 * or the opcode itself when it is not known.
 */
public class StackMachine
{
    /**
     * Starts at -1, meaning no frame yet; opcode 3 or 14 run before any opcode 2 indexes -1 and
     * throws ArrayIndexOutOfBoundsException.
     */
    private int   basePointer      = -1;
    /**
     * Index of the first free slot, shared by every array, so an int and an object pushed at the
     * same depth sit at the same index in different arrays. Some opcodes raise it by 2 or 3 and
     * fill the new slots across both arrays.
     */
    private int   stackTop         = 0;
    /**
     * Every array has 13 slots and no opcode checks bounds, so any index below 0 or at 13 or above
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[]   intStack         = new int[13];
    private final long[]  longStack        = new long[13];
    private final float[] floatStack       = new float[13];
    private final double[] doubleStack     = new double[13];
    private final Object[] objectStack     = new Object[13];
    /**
     * Input read by opcode 2, as the count of slots to drop, and by opcode 4, as the int to push.
     */
    public int    operand;
    public long   longOperand;
    public float  floatOperand;
    public double doubleOperand;
    /**
     * Output of opcodes 3 and 17, which copy an object slot here and then clear that slot.
     */
    public Object popped;
    /**
     * Input pushed by opcode 1 and used as the sole remaining element by opcode 40.
     */
    public Object pushValue;
    /**
     * Output of opcodes 5, 12, 14, 33, 37 and 62; the comparison opcodes only ever write 0 or 1.
     */
    public int    result;
    public long   longRegister;
    public float  floatValue;
    public double doubleValue;

    /**
     * Stores the argument in object local slot 6; stackTop and basePointer are set to the same
     * values their initializers already gave them.
     */
    public StackMachine(Object first)
    {
        this.objectStack[6] = first;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Fills object locals 6 and 7 in argument order.
     */
    public StackMachine(Object first, Object second)
    {
        this.objectStack[6] = first;
        this.objectStack[7] = second;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Fills object locals 6, 7 and 8.
     */
    public StackMachine(Object first, Object second, Object third)
    {
        this.objectStack[6] = first;
        this.objectStack[7] = second;
        this.objectStack[8] = third;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Fills object locals 6 through 9.
     */
    public StackMachine(Object first, Object second, Object third, Object fourth)
    {
        this.objectStack[6] = first;
        this.objectStack[7] = second;
        this.objectStack[8] = third;
        this.objectStack[9] = fourth;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * intValue goes into int slot 10, not object slot 10, and only opcode 100 reads it back.
     */
    public StackMachine(Object first, Object second, Object third, Object fourth, int intValue)
    {
        this.objectStack[6] = first;
        this.objectStack[7] = second;
        this.objectStack[8] = third;
        this.objectStack[9] = fourth;
        this.intStack[10] = intValue;
        this.stackTop = 0;
        this.basePointer = -1;
    }

    /**
     * Opcode 0 has no case, so it falls to default and returns 0, the same value a handled opcode
     * returns. Negative and unknown opcodes return themselves. ArithmeticException,
     * ClassCastException and ArrayIndexOutOfBoundsException thrown inside a case propagate to the
     * caller, and any slot or stackTop change made before the failing step is kept.
     */
    public int execute(int opcode)
    {
        switch (opcode)
        {
            case 1:
            {
                // Pushes pushValue; stackTop is read as the index and then incremented.
                this.objectStack[this.stackTop++] = this.pushValue;
            } break;
            case 2:
            {
                // Drops operand slots and starts the frame at the new top, so opcodes 3 and 14
                // then read the slots just dropped, from the bottom up. For example, stackTop 5
                // with operand 2 gives stackTop 3 and basePointer 3.
                this.stackTop -= this.operand;
                this.basePointer = this.stackTop;
            } break;
            case 3:
            {
                // Reads the frame slot at basePointer into popped, clears it and moves basePointer
                // up by one. stackTop is not changed.
                this.popped = this.objectStack[this.basePointer];
                this.objectStack[this.basePointer++] = null;
            } break;
            case 4:
            {
                this.intStack[this.stackTop++] = this.operand;
            } break;
            case 5:
            {
                // Pops an int; result is 1 for any nonzero value and 0 for zero.
                this.result = (this.intStack[--this.stackTop] == 0 ? 0 : 1);
            } break;
            case 6:
            {
                // Copies the top object into local 7 without popping it. The slot at stackTop
                // serves only as scratch and is cleared again.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[7] = value;
            } break;
            case 7:
            {
                // Pushes object local 6.
                this.objectStack[this.stackTop++] = this.objectStack[6];
            } break;
            case 8:
            {
                // Pops an object and clears the slot so the reference is released.
                this.objectStack[--this.stackTop] = null;
            } break;
            case 9:
            {
                // Pushes object local 7.
                this.objectStack[this.stackTop++] = this.objectStack[7];
            } break;
            case 10:
            {
                // Zeroes int local 8 by way of the scratch slot at stackTop; the depth stays the
                // same.
                this.intStack[this.stackTop] = 0;
                this.intStack[8] = this.intStack[this.stackTop];
            } break;
            case 11:
            {
                // Pushes int local 8 and object local 6 as two separate slots. With stackTop 2,
                // the int goes to int slot 2, the object to object slot 3, and stackTop becomes 4.
                this.intStack[this.stackTop] = this.intStack[8];
                this.stackTop += 2;
                this.objectStack[this.stackTop - 1] = this.objectStack[6];
            } break;
            case 12:
            {
                // Pops two ints; result is 0 when the lower is greater than or equal to the upper,
                // otherwise 1. With 3 below 5, 3 >= 5 is false, so the result is 1.
                this.stackTop -= 2;
                this.result = (this.intStack[this.stackTop] >= this.intStack[this.stackTop + 1] ? 0 : 1);
            } break;
            case 13:
            {
                // Pushes int local 8, the counter that opcode 10 zeroes and opcode 15 increments.
                this.intStack[this.stackTop++] = this.intStack[8];
            } break;
            case 14:
            {
                // Reads the frame int at basePointer into result and advances basePointer; the
                // slot is not cleared, unlike opcode 3.
                this.result = this.intStack[this.basePointer++];
            } break;
            case 15:
            {
                // Pops an object and increments int local 8.
                this.objectStack[--this.stackTop] = null;
                this.intStack[8]++;
            } break;
            case 16:
            {
                // Replaces the top object with local 7; the null store is overwritten at once.
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[this.stackTop - 1] = this.objectStack[7];
            } break;
            case 17:
            {
                // Moves the top object into popped and clears its slot, but stackTop is not
                // lowered, so the empty slot still counts as part of the stack.
                this.popped = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
            } break;
            case 18:
            {
                // Net effect: pushes an int 0. The value 2 is written at top and top+1, stackTop
                // rises by one, and the new top becomes 2 % 2 = 0.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop + 1] = 2;
                this.stackTop++;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            } break;
            case 19:
            {
                this.intStack[this.stackTop++] = 109;
            } break;
            case 20:
            {
                // Adds the top two ints and writes the sum into both slots without changing depth.
                // For example, 3 and 4 become 7 and 7.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            } break;
            case 21:
            {
                // Replaces the top int with itself % 128, using the slot at stackTop as a scratch
                // divisor. Java keeps the sign of the dividend, so 200 becomes 72 and -5 stays -5.
                this.intStack[this.stackTop] = 128;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
            } break;
            case 22:
            {
                this.intStack[this.stackTop++] = 2;
            } break;
            case 23:
            {
                // Pops the divisor and replaces the next int with the remainder, so 7 and 2 become
                // 1. A zero divisor throws ArithmeticException after stackTop has already dropped.
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
            } break;
            case 24:
            {
                this.intStack[this.stackTop++] = 13;
            } break;
            case 25:
            {
                // Same as opcode 20, then pushes 128. For example, 3 and 4 become 7, 7 and 128.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                this.intStack[this.stackTop++] = 128;
            } break;
            case 26:
            {
                // Pushes two object slots: local 6 and then null.
                this.objectStack[this.stackTop] = this.objectStack[6];
                this.stackTop += 2;
                this.objectStack[this.stackTop - 1] = null;
            } break;
            case 27:
            {
                this.objectStack[this.stackTop++] = null;
            } break;
            case 28:
            {
                // Reduces the top int mod 2 and then lowers stackTop. The remainder is therefore
                // left in the slot that has just become the first free one, and the object slot at
                // that index is cleared.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
            } break;
            // Does nothing and returns 0.
            case 29:
            {
            } break;
            case 30:
            {
                this.intStack[this.stackTop++] = 47;
            } break;
            case 31:
            {
                // Pops the top int and adds it into the one below, so 5 and 6 become 11.
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
            } break;
            case 32:
            {
                // Duplicates the top int and reduces the copy mod 128; the 128 at the slot above
                // is scratch. For example, 300 becomes 300 and 44.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop + 1] = 128;
                this.stackTop++;
                this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            } break;
            case 33:
            {
                // Pops an int; result is 1 only when it is zero, the opposite of opcode 5.
                this.result = (this.intStack[--this.stackTop] != 0 ? 0 : 1);
            } break;
            case 34:
            {
                // Reduces the top int mod 2 in place and keeps its sign, so -3 becomes -1.
                this.intStack[this.stackTop] = 2;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
            } break;
            case 35:
            {
                this.intStack[this.stackTop++] = 61;
            } break;
            case 36:
            {
                this.intStack[this.stackTop++] = 128;
            } break;
            case 37:
            {
                // Pops the top int into result.
                this.result = this.intStack[--this.stackTop];
            } break;
            case 38:
            {
                this.intStack[this.stackTop++] = 1;
            } break;
            case 39:
            {
                this.intStack[this.stackTop++] = 0;
            } break;
            case 40:
            {
                // Clears every object slot below stackTop and leaves a one-element stack holding
                // pushValue. Int slots and basePointer are left as they were.
                for (int i = this.stackTop - 1; i >= 0; i--)
                    this.objectStack[i] = null;
                this.stackTop = 1;
                this.objectStack[0] = this.pushValue;
            } break;
            case 41:
            {
                // Pushes two object slots: local 6 and then local 7.
                this.objectStack[this.stackTop] = this.objectStack[6];
                this.stackTop += 2;
                this.objectStack[this.stackTop - 1] = this.objectStack[7];
            } break;
            case 42:
            {
                // Adds 31 to the top int in place, using the slot at stackTop as scratch.
                this.intStack[this.stackTop] = 31;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
            } break;
            case 43:
            {
                // Duplicates the top int and pushes 128 above the copy, a net depth of +2. For
                // example, 9 becomes 9, 9 and 128.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop += 2;
                this.intStack[this.stackTop - 1] = 128;
            } break;
            case 44:
            {
                this.intStack[this.stackTop++] = 45;
            } break;
            case 45:
            {
                // divides by zero on purpose
                this.intStack[this.stackTop] = 25;
                // stackTop is raised before the division, so when ArithmeticException is thrown
                // the depth is already one higher.
                this.intStack[this.stackTop + 1] = 0;
                this.stackTop++;
                this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
            } break;
            case 46:
            {
                this.intStack[this.stackTop++] = 27;
            } break;
            case 47:
            {
                this.intStack[this.stackTop++] = 70;
            } break;
            case 48:
            {
                this.intStack[this.stackTop++] = 31;
            } break;
            case 49:
            {
                // Pushes two ints: 74 and then 0.
                this.intStack[this.stackTop] = 74;
                this.stackTop += 2;
                this.intStack[this.stackTop - 1] = 0;
            } break;
            case 50:
            {
                // Pops the divisor and divides the next int by it, then lowers stackTop again and
                // clears that object slot. The quotient ends up in the first free slot. A zero
                // divisor throws ArithmeticException after the first decrement.
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
            } break;
            case 51:
            {
                this.intStack[this.stackTop++] = 75;
            } break;
            case 52:
            {
                this.intStack[this.stackTop++] = 16;
            } break;
            case 53:
            {
                this.intStack[this.stackTop++] = 65;
            } break;
            case 54:
            {
                this.intStack[this.stackTop++] = 80;
            } break;
            case 55:
            {
                this.intStack[this.stackTop++] = 53;
            } break;
            case 56:
            {
                // Pushes 1, the same as opcode 38.
                this.intStack[this.stackTop++] = 1;
            } break;
            case 57:
            {
                this.intStack[this.stackTop++] = 39;
            } break;
            case 58:
            {
                // Duplicates the top int.
                this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
                this.stackTop++;
            } break;
            case 59:
            {
                // Adds 51 to the top int in place.
                this.intStack[this.stackTop] = 51;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
            } break;
            case 60:
            {
                this.intStack[this.stackTop++] = 59;
            } break;
            case 61:
            {
                // Takes the top object as an int[] and writes its length into the int slot at the
                // same index, then lowers stackTop and clears the object slot, so the length sits
                // in the first free slot. A null throws NullPointerException and a non-int[]
                // throws ClassCastException. For example, an int[4] at slot 2 gives int slot 2 = 4
                // and stackTop 2.
                Object array = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = ((int[]) array).length;
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
            } break;
            case 62:
            {
                // Copies the top int into result without popping it.
                this.result = this.intStack[this.stackTop - 1];
            } break;
            case 63:
            {
                // Increments the top int in place.
                this.intStack[this.stackTop] = 1;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
            } break;
            case 64:
            {
                this.intStack[this.stackTop++] = 119;
            } break;
            case 65:
            {
                this.intStack[this.stackTop++] = 17;
            } break;
            case 66:
            {
                // divides by zero on purpose
                this.intStack[this.stackTop] = 0;
                // The exception is thrown before stackTop is lowered, so only the scratch zero at
                // stackTop has changed.
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
            } break;
            case 67:
            {
                this.intStack[this.stackTop++] = 58;
            } break;
            case 68:
            {
                this.intStack[this.stackTop++] = 63;
            } break;
            case 69:
            {
                this.intStack[this.stackTop++] = 25;
            } break;
            case 70:
            {
                // Pushes 2 twice; opcode 71 then reduces the pair to 2 % 2 = 0.
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
            } break;
            case 71:
            {
                // Pops the divisor and takes the remainder, then drops one more slot and clears
                // its object. The remainder is left in the first free slot, like opcode 50.
                this.stackTop--;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
                this.stackTop--;
                this.objectStack[this.stackTop] = null;
            } break;
            case 72:
            {
                // Adds 33 to the top int and pushes a copy of the sum, so 1 becomes 34 and 34.
                this.intStack[this.stackTop] = 33;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            } break;
            case 73:
            {
                // Adds 101 to the top int and pushes a copy of the sum.
                this.intStack[this.stackTop] = 101;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            } break;
            case 74:
            {
                // Adds 61 to the top int in place.
                this.intStack[this.stackTop] = 61;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
            } break;
            case 75:
            {
                // Pushes two ints: 66 and then 0.
                this.intStack[this.stackTop] = 66;
                this.stackTop += 2;
                this.intStack[this.stackTop - 1] = 0;
            } break;
            case 76:
            {
                // Pushes object local 8.
                this.objectStack[this.stackTop++] = this.objectStack[8];
            } break;
            case 77:
            {
                // Adds 37 to the top int in place; opcode 97 does the same and also pushes a copy.
                this.intStack[this.stackTop] = 37;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
            } break;
            case 78:
            {
                this.intStack[this.stackTop++] = 11;
            } break;
            case 79:
            {
                // Pops the top object into local 8.
                this.stackTop--;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[8] = value;
            } break;
            case 80:
            {
                // Adds 3 to the top int and pushes a copy of the sum.
                this.intStack[this.stackTop] = 3;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            } break;
            case 81:
            {
                // Adds 57 to the top int in place.
                this.intStack[this.stackTop] = 57;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
            } break;
            case 82:
            {
                // Pushes two ints: 96 and then 0.
                this.intStack[this.stackTop] = 96;
                this.stackTop += 2;
                this.intStack[this.stackTop - 1] = 0;
            } break;
            case 83:
            {
                // Adds 67 to the top int and pushes a copy of the sum.
                this.intStack[this.stackTop] = 67;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            } break;
            case 84:
            {
                this.intStack[this.stackTop++] = 84;
            } break;
            case 85:
            {
                this.intStack[this.stackTop++] = 79;
            } break;
            case 86:
            {
                this.intStack[this.stackTop++] = 51;
            } break;
            case 87:
            {
                this.intStack[this.stackTop++] = 22;
            } break;
            case 88:
            {
                // Copies the top object into local 8 without popping it; this works like opcode 6
                // but targets slot 8.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[8] = value;
            } break;
            case 89:
            {
                // Moves the top object into local 9 and puts local 6 in its place; the depth stays
                // the same.
                Object value = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[9] = value;
                this.objectStack[this.stackTop - 1] = this.objectStack[6];
            } break;
            case 90:
            {
                // Pushes three object slots, in order: local 6, local 9, local 8.
                this.objectStack[this.stackTop] = this.objectStack[6];
                this.objectStack[this.stackTop + 1] = this.objectStack[9];
                this.stackTop += 3;
                this.objectStack[this.stackTop - 1] = this.objectStack[8];
            } break;
            case 91:
            {
                // Turns the top slot into an int 1, clearing the object stored at the same index.
                this.objectStack[this.stackTop - 1] = null;
                this.intStack[this.stackTop - 1] = 1;
            } break;
            case 92:
            {
                this.intStack[this.stackTop++] = 19;
            } break;
            case 93:
            {
                // Pushes three object slots, in order: local 6, local 7, local 8.
                this.objectStack[this.stackTop] = this.objectStack[6];
                this.objectStack[this.stackTop + 1] = this.objectStack[7];
                this.stackTop += 3;
                this.objectStack[this.stackTop - 1] = this.objectStack[8];
            } break;
            case 94:
            {
                // Pushes object local 9 and then an int 0 in the next slot.
                this.objectStack[this.stackTop++] = this.objectStack[9];
                this.intStack[this.stackTop++] = 0;
            } break;
            case 95:
            {
                this.intStack[this.stackTop++] = 5;
            } break;
            case 96:
            {
                // Pushes object local 9 and then an int 1 in the next slot.
                this.objectStack[this.stackTop++] = this.objectStack[9];
                this.intStack[this.stackTop++] = 1;
            } break;
            case 97:
            {
                // Adds 37 to the top int and pushes a copy of the sum.
                this.intStack[this.stackTop] = 37;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
                this.stackTop++;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
            } break;
            case 98:
            {
                // Duplicates the top object.
                this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
                this.stackTop++;
            } break;
            case 99:
            {
                // Pops the top object into local 11.
                this.stackTop--;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[11] = value;
            } break;
            case 100:
            {
                // Moves the top object into local 12 and puts int local 10, seeded by the
                // five-argument constructor, at the same index.
                Object value = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[12] = value;
                this.intStack[this.stackTop - 1] = this.intStack[10];
            } break;
            case 101:
            {
                // Pushes object local 12.
                this.objectStack[this.stackTop++] = this.objectStack[12];
            } break;
            case 102:
            {
                // Pushes object local 11.
                this.objectStack[this.stackTop++] = this.objectStack[11];
            } break;
            case 103:
            {
                // Pushes object locals 6 and then 8.
                this.objectStack[this.stackTop++] = this.objectStack[6];
                this.objectStack[this.stackTop++] = this.objectStack[8];
            } break;
            case 104:
            {
                // Pushes object locals 6 and then 9.
                this.objectStack[this.stackTop++] = this.objectStack[6];
                this.objectStack[this.stackTop++] = this.objectStack[9];
            } break;
            case 105:
            {
                // Pushes local 6 twice, the second by reading the slot just written, then pushes
                // local 12, a net depth of +3.
                this.objectStack[this.stackTop] = this.objectStack[6];
                this.objectStack[this.stackTop + 1] = this.objectStack[this.stackTop];
                this.stackTop += 3;
                this.objectStack[this.stackTop - 1] = this.objectStack[12];
            } break;
            case 106:
            {
                // Pushes object local 9.
                this.objectStack[this.stackTop++] = this.objectStack[9];
            } break;
            case 107:
            {
                this.intStack[this.stackTop++] = 3;
            } break;
            case 108:
            {
                // Pops the top object into local 9.
                this.stackTop--;
                Object value = this.objectStack[this.stackTop];
                this.objectStack[this.stackTop] = null;
                this.objectStack[9] = value;
            } break;
            case 109:
            {
                // Copies the top object into object local 10 and leaves it on the stack. Object
                // local 10 is a different slot from int local 10, and the null store is
                // overwritten at once.
                Object value = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.objectStack[10] = value;
                this.objectStack[this.stackTop - 1] = value;
            } break;
            case 110:
            {
                this.intStack[this.stackTop++] = 81;
            } break;
            case 111:
            {
                // Adds 33 to the top int in place; unlike opcode 72, it does not push a copy.
                this.intStack[this.stackTop] = 33;
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
            } break;
            default:
                // Reached by opcode 0 and by every value with no case; no state is changed.
                return opcode;
        }
        // Every handled opcode that does not throw returns 0.
        return 0;
    }

}
