/*
 * Executes one stack-machine instruction per call. A caller stores values in operand and input,
 * calls execute with an opcode, and reads condition and result afterwards. The ints and refs
 * arrays are two halves of one operand stack that share the index sp, so one slot can hold an int
 * and an object side by side; most pops also null the popped refs slot. The constructors load
 * refs[7] and refs[8], which opcodes then move to and from the other local slots and ints[11].
 * Opcode 1 sets pc, which opcodes 2 and 39 then read forward from.
 */
package com.quavavio.threedsv2.core.internal.license;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction
 * on the int and reference stacks. Slots 7 to 11 of the arrays serve as locals.
 */
public class BytecodeInterpreter2 {
    /**
     * Read by opcode 1 as the number of entries to drop, and pushed as an int by opcode 15.
     */
    public int operand;
    /**
     * Output flag set by opcodes 17, 39, 55, 66, 73, 76 and 176; some of them store a normalized 0
     * or 1 and others store a raw int.
     */
    public int condition;
    /**
     * Output object, set by opcode 2 from the pc slot and by opcode 10 from the top of the stack.
     */
    public Object result;
    /**
     * Int half of the operand stack, with ints[11] used as an int local by opcodes 74, 75, 77, 78,
     * 107, 113, 140 and 159. With only 12 slots, the stack has to stay below index 7 or pushes
     * overwrite the locals, and going past index 11 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] ints = new int[12];
    private final long[] longs = new long[12];
    private final float[] floats = new float[12];
    private final double[] doubles = new double[12];
    /**
     * Object half of the operand stack; slots 7 to 11 hold the object locals, and the constructors
     * fill slot 7 and, in the two-argument form, slot 8.
     */
    private final Object[] refs = new Object[12];
    /**
     * Index of the next free slot, so the top entry is at sp - 1; every opcode shares it between
     * ints and refs.
     */
    private int sp;
    /**
     * Starts at -1 and only opcode 1 assigns it, so opcode 2 or 39 run before opcode 1 would index
     * -1 and throw ArrayIndexOutOfBoundsException.
     */
    private int pc;
    /**
     * Separate from refs[7]: the constructors never assign it, and only opcodes 3 and 71 read it,
     * pushing it onto the stack.
     */
    public Object input;
    public long otherLong;
    public long scratchLong;
    public float otherFloat;
    public float scratchFloat;
    public double otherDouble;
    public double scratchDouble;

    /**
     * Puts the argument into local slot 7, not into the input field, and starts with an empty
     * stack and no pc position.
     */
    public BytecodeInterpreter2(Object input) {
        refs[7] = input;
        sp = 0;
        pc = -1;
    }

    /**
     * Same as the one-argument form, but it also fills local slot 8 so that opcodes 6, 88 and 174
     * can push it.
     */
    public BytecodeInterpreter2(Object input, Object inputArray) {
        refs[7] = input;
        refs[8] = inputArray;
        sp = 0;
        pc = -1;
    }


    /**
     * Runs the opcode given as subroutine and returns 0, or returns the opcode unchanged when no
     * case matches it, so the caller can spot an unknown code. In these comments the stack entries
     * are named from the deepest to the top: with "a b c", c is on top at sp - 1 and the slot at
     * sp is free scratch space.
     */
    public int execute(int subroutine) {
        switch(subroutine) {
            case 1:
                // Drops operand entries and points pc at the first of them; for example sp 5 and
                // operand 2 give sp 3 and pc 3, so opcodes 2 and 39 then read the dropped slots 3
                // and 4 from the bottom up.
                this.pc = this.sp -= this.operand;
                break;
            case 2:
                // Takes the object at pc as the result, then advances pc past it.
                this.result = this.refs[this.pc++];
                // Clears the slot that was just read, so the array does not keep that object
                // alive.
                this.refs[this.pc - 1] = null;
                break;
            case 3:
                this.refs[this.sp++] = this.input;
                break;
            case 4:
                this.refs[this.sp++] = this.refs[7];
                break;
            case 5: {
                // Pops the top object into local slot 8; the popped slot is nulled first so that
                // the object is held only by the local.
                Object ref = this.refs[--this.sp];
                this.refs[this.sp] = null;
                this.refs[8] = ref;
                break;
            }
            case 6:
                this.refs[this.sp++] = this.refs[8];
                break;
            case 7: {
                Object ref = this.refs[--this.sp];
                this.refs[this.sp] = null;
                this.refs[9] = ref;
                break;
            }
            case 8: {
                Object ref = this.refs[--this.sp];
                this.refs[this.sp] = null;
                this.refs[10] = ref;
                break;
            }
            case 9:
                // Pushes two entries, a null object and then local slot 10; with sp 2, refs[2]
                // becomes null, refs[3] gets the local, and sp becomes 4.
                this.refs[this.sp] = null;
                this.sp += 2;
                this.refs[this.sp - 1] = this.refs[10];
                break;
            case 10:
                // Copies the top object into result and clears it, but leaves sp unchanged, so the
                // slot still counts on the stack through its int half.
                this.result = this.refs[this.sp - 1];
                this.refs[this.sp - 1] = null;
                break;
            case 11:
                this.refs[this.sp++] = this.refs[10];
                break;
            case 12: {
                Object ref = this.refs[--this.sp];
                this.refs[this.sp] = null;
                this.refs[11] = ref;
                break;
            }
            case 13:
                this.refs[this.sp++] = null;
                break;
            case 14:
                this.refs[this.sp++] = this.refs[11];
                break;
            case 15:
                this.ints[this.sp++] = this.operand;
                break;
            case 16:
                this.refs[this.sp++] = this.refs[9];
                break;
            case 17:
                --this.sp;
                // Pops an int and turns it into a flag: any nonzero value gives 1 and 0 gives 0.
                this.condition = this.ints[this.sp] == 0 ? 0 : 1;
                break;
            case 18:
                this.ints[this.sp++] = 2;
                break;
            case 19:
                // Replaces the top with top % 2 in place, using the free slot at sp for the
                // divisor; Java's % keeps the sign of the dividend, so -3 gives -1.
                this.ints[this.sp] = 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] % this.ints[this.sp];
                break;
            case 20:
                this.refs[--this.sp] = null;
                break;
            case 21:
                break;
            case 22:
                // Pops two entries: the remainder goes into the lower one, which the second
                // decrement also releases, and a zero divisor throws ArithmeticException.
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] % this.ints[this.sp];
                this.sp -= 1;
                this.refs[this.sp] = null;
                break;
            case 23:
                // Pops b and replaces a with a % b; a b of 0 throws ArithmeticException.
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] % this.ints[this.sp];
                break;
            case 24:
                this.ints[this.sp++] = 9;
                break;
            case 25:
                // With a b on top, pushes a, b, a, b, -1, which leaves a b a b a b -1, so five
                // free slots are needed above sp.
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp + 3] = this.ints[this.sp + 1];
                this.ints[this.sp + 2] = this.ints[this.sp];
                this.ints[this.sp + 4] = -1;
                this.sp += 5;
                break;
            case 26:
                // With a b c on top, folds them into a ^ b ^ c in the lowest slot and then drops
                // all three entries, nulling the object at the new sp.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] ^ this.ints[this.sp - 1];
                this.ints[this.sp - 3] = this.ints[this.sp - 3] ^ this.ints[this.sp - 2];
                this.refs[this.sp = this.sp - 3] = null;
                break;
            case 27:
                // With w x y z, replaces y by y & z and rotates, which leaves (y&z) w x (y&z) at
                // the same depth; for example 1 2 6 3 gives 2 1 2 2.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] & this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp - 4];
                this.ints[this.sp - 4] = this.ints[this.sp - 1];
                break;
            case 28:
                // Duplicates the top pair, so a b becomes a b a b.
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.sp += 2;
                break;
            case 29:
                // Java evaluates the target index sp - 2 before the --sp on the right, so this
                // pops b and stores a ^ b in a.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] ^ this.ints[--this.sp];
                break;
            case 30:
                // Copies the top below the third entry: a b c becomes c a b c.
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp];
                ++this.sp;
                break;
            case 31:
                // Drops c and nulls its object, then pops b and keeps a & b.
                this.refs[this.sp - 1] = null;
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] & this.ints[this.sp];
                break;
            case 32:
                // Pops b and replaces a with the negation of a | b.
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp] | this.ints[this.sp - 1];
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                break;
            case 33:
                // Pushes the negated top and then -1: a becomes a -a -1.
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp] = -this.ints[this.sp];
                this.ints[this.sp + 1] = -1;
                this.sp += 2;
                break;
            case 34: {
                // With a b c, computes b ^ c, swaps it below a, then drops two entries, so (b^c)
                // is left on top.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] ^ this.ints[this.sp - 1];
                int swapped = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = swapped;
                this.sp -= 2;
                this.refs[this.sp] = null;
                break;
            }
            case 35:
                // Here the decrement is in the target index, so sp is already lowered when the
                // right side is read: this pops b and stores a - b.
                this.ints[--this.sp - 1] = this.ints[this.sp - 1] - this.ints[this.sp];
                break;
            case 36:
                this.ints[this.sp++] = 1;
                break;
            case 37:
                this.ints[this.sp] = this.ints[this.sp - 1];
                ++this.sp;
                break;
            case 38:
                this.ints[this.sp++] = 128;
                break;
            case 39:
                // Reads the int half of the slot at pc as the condition and advances pc, in the
                // same forward pass as opcode 2.
                this.condition = this.ints[this.pc++];
                break;
            case 40:
                this.ints[this.sp++] = 4;
                break;
            case 41:
                // Shifts the top right by 2 without sign extension (-8 becomes 1073741822) and
                // then drops that entry, nulling its object.
                this.ints[this.sp] = 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] >>> this.ints[this.sp];
                this.sp -= 1;
                this.refs[this.sp] = null;
                break;
            case 42:
                this.ints[this.sp] = 121;
                this.ints[this.sp] = -this.ints[this.sp];
                ++this.sp;
                break;
            case 43:
                // With a b, pushes a | -b, which leaves a b (a|-b); for example a 4 and b 1 give
                // -1, because -1 has every bit set.
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp + 1] = -this.ints[this.sp + 1];
                this.sp += 1;
                this.ints[this.sp - 1] |= this.ints[this.sp];
                break;
            case 44:
                // Doubles the top with a 1-bit left shift and then copies it below the third
                // entry, so a b c becomes 2c a b 2c.
                this.ints[this.sp] = 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] << this.ints[this.sp];
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp];
                ++this.sp;
                break;
            case 45:
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                break;
            case 46:
                // With a b c, computes a - (b ^ c), pops c and sets the new top to the same value;
                // 10 3 1 gives 8 8.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] ^ this.ints[this.sp - 1];
                this.ints[this.sp - 3] = this.ints[this.sp - 3] - this.ints[this.sp - 2];
                this.ints[--this.sp - 1] = this.ints[this.sp - 2];
                break;
            case 47:
                this.ints[this.sp] = 29;
                this.ints[this.sp] = -this.ints[this.sp];
                ++this.sp;
                break;
            case 48:
                // Pops b and replaces a with a - b - 1; 10 3 gives 6.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] - this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] - this.ints[this.sp];
                break;
            case 49:
                this.ints[this.sp] = 128;
                // Replaces the top with top % 128 in place; a negative value stays negative, so
                // -130 gives -2.
                this.ints[this.sp - 1] = this.ints[this.sp - 1] % this.ints[this.sp];
                break;
            case 50:
                this.ints[this.sp++] = 80;
                break;
            case 51:
                this.ints[this.sp] = 0;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] / this.ints[this.sp];
                break;
            case 52:
                // With a on top, leaves a 101 (a^101) and also writes a spare 101 above the new
                // top; the index sp + 1 on the left is taken before sp is raised by 2.
                this.ints[this.sp] = 101;
                this.ints[this.sp + 2] = this.ints[this.sp];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp + 1] = this.ints[this.sp + 1] ^ this.ints[this.sp = this.sp + 2];
                break;
            case 53:
                this.ints[this.sp] = 1;
                // Shifts the top left by one bit, which doubles it within int overflow.
                this.ints[this.sp - 1] = this.ints[this.sp - 1] << this.ints[this.sp];
                break;
            case 54:
                // Replaces a with a + b and overwrites b with the same sum, so 2 3 becomes 5 5 and
                // the depth stays the same.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] + this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                break;
            case 55:
                --this.sp;
                // Pops an int and sets the inverted flag: 1 only when the value is 0.
                this.condition = this.ints[this.sp] != 0 ? 0 : 1;
                break;
            case 56: {
                // Replaces the top object with the length of that int array, stored in the int
                // half of the slot; a null throws NullPointerException and any other type throws
                // ClassCastException.
                Object array = this.refs[this.sp - 1];
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 1] = ((int[]) array).length;
                break;
            }
            case 57:
                this.ints[this.sp++] = 37;
                break;
            case 58:
                // Negates b and then duplicates the pair: a b becomes a -b a -b.
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.sp += 2;
                break;
            case 59:
                // Like opcode 27, but b is negated first, which leaves (y & -z) w x (y & -z).
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.ints[this.sp - 2] = this.ints[this.sp - 2] & this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp - 4];
                this.ints[this.sp - 4] = this.ints[this.sp - 1];
                break;
            case 60:
                // With a b c, nulls c's object and leaves a -b a -b, so the original c value is
                // overwritten and the depth grows by one.
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 2] = -this.ints[this.sp - 2];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp - 1] = this.ints[this.sp - 3];
                ++this.sp;
                break;
            case 61:
                // With w x y z, leaves (y^z) w x and drops the copy that the rotation put on top.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] ^ this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp - 4];
                this.ints[this.sp - 4] = this.ints[this.sp - 1];
                this.sp -= 1;
                this.refs[this.sp] = null;
                break;
            case 62:
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] & this.ints[this.sp];
                break;
            case 63:
                // Replaces a and b both with a | b and then pushes -1.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] | this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp] = -1;
                ++this.sp;
                break;
            case 64:
                this.ints[this.sp] = this.ints[this.sp - 1];
                // Duplicates the top and pushes 128 above it.
                this.ints[this.sp + 1] = 128;
                this.sp += 2;
                break;
            case 65:
                this.ints[this.sp] = 3;
                // Unsigned shift right by 3, then the entry is dropped together with its object.
                this.ints[this.sp - 1] = this.ints[this.sp - 1] >>> this.ints[this.sp];
                this.sp -= 1;
                this.refs[this.sp] = null;
                break;
            case 66:
                // Unlike opcodes 17 and 55, this stores the popped int as it is, not as a 0 or 1
                // flag.
                this.condition = this.ints[--this.sp];
                break;
            case 67:
                this.ints[this.sp++] = 38;
                break;
            case 68:
                this.ints[this.sp++] = 89;
                break;
            case 69:
                this.ints[this.sp++] = 0;
                break;
            case 70:
                this.ints[this.sp++] = 48;
                break;
            case 71:
                // Empties the object half of the stack from the top down, then restarts it with
                // the input field as its only entry; the ints keep their old values.
                for (int i = this.sp - 1; i >= 0; --i)
                    this.refs[i] = null;
                this.sp = 1;
                this.refs[0] = this.input;
                break;
            case 72: {
                // Copies the top object into local slot 8 without popping it, using the free slot
                // at sp only as scratch.
                this.refs[this.sp] = this.refs[this.sp - 1];
                Object ref = this.refs[this.sp];
                this.refs[this.sp] = null;
                this.refs[8] = ref;
                break;
            }
            case 73:
                // Pops an object and sets the flag to 1 when it is non-null; --sp is evaluated
                // first, so the next line nulls the popped slot.
                this.condition = ((this.refs[--this.sp] == null ? 0 : 1));
                this.refs[this.sp] = null;
                break;
            case 74:
                // Pops an int into the int local at index 11.
                this.ints[11] = this.ints[--this.sp];
                break;
            case 75:
                // Pushes two mixed entries: the int local in one slot and the object in slot 9 in
                // the slot above it.
                this.ints[this.sp] = this.ints[11];
                this.refs[this.sp + 1] = this.refs[9];
                this.sp += 2;
                break;
            case 76:
                // Pops two ints and sets the flag to 1 only when the deeper one is strictly
                // smaller; 3 5 gives 1 and 5 5 gives 0.
                this.sp -= 2;
                this.condition = this.ints[this.sp] >= this.ints[this.sp + 1] ? 0 : 1;
                break;
            case 77:
                // Pushes the same two locals as opcode 75 in the reverse order: the object first,
                // then the int.
                this.refs[this.sp] = this.refs[9];
                this.ints[this.sp + 1] = this.ints[11];
                this.sp += 2;
                break;
            case 78:
                // Turns the top entry into the int local by nulling its object and overwriting its
                // int half.
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 1] = this.ints[11];
                break;
            case 79:
                // With a on top, pushes 1, a, 1, which leaves a 1 a 1.
                this.ints[this.sp] = 1;
                this.ints[this.sp + 2] = this.ints[this.sp];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.sp += 3;
                break;
            case 80:
                // XOR with -1 flips every bit, so 5 becomes -6.
                this.ints[this.sp] = -1;
                this.ints[this.sp - 1] = this.ints[this.sp] ^ this.ints[this.sp - 1];
                break;
            case 81: {
                // Swaps the top two entries and then bit-flips the new top: a b becomes b ~a.
                int top = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = top;
                this.ints[this.sp] = -1;
                this.ints[this.sp - 1] = this.ints[this.sp] ^ this.ints[this.sp - 1];
                break;
            }
            case 82:
                // With v w x y z, computes x' = x | (y & z), rotates and pops z, which leaves x' v
                // w x'.
                this.ints[this.sp - 2] = this.ints[this.sp - 1] & this.ints[this.sp - 2];
                this.ints[this.sp - 3] = this.ints[this.sp - 3] | this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp - 4];
                this.ints[this.sp - 4] = this.ints[this.sp - 5];
                this.ints[this.sp - 5] = this.ints[this.sp - 2];
                this.sp -= 1;
                break;
            case 83:
                this.ints[this.sp++] = -1;
                break;
            case 84:
                this.ints[this.sp - 2] = this.ints[this.sp - 2] & this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                break;
            case 85:
                this.sp -= 1;
                // Pops the shift count; Java uses only its low five bits, so 1 shifted by 33 gives
                // 2.
                this.ints[this.sp - 1] = this.ints[this.sp - 1] << this.ints[this.sp];
                break;
            case 86:
                // Pops b and keeps a & -b; for example 12 4 gives 12, because -4 clears only the
                // two low bits.
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] & this.ints[this.sp];
                break;
            case 87:
                // With a b c, pops two entries and leaves a + (b | c); 1 2 4 gives 7.
                this.ints[this.sp - 2] = this.ints[this.sp - 1] | this.ints[this.sp - 2];
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] + this.ints[this.sp];
                break;
            case 88:
                // Pushes a null object and then local slot 8.
                this.refs[this.sp] = null;
                this.refs[this.sp + 1] = this.refs[8];
                this.sp += 2;
                break;
            case 89:
                this.ints[this.sp] = 2;
                this.ints[this.sp + 1] = 2;
                this.sp += 2;
                break;
            case 90:
                // With a on top, pushes -9, a, -9, which leaves a -9 a -9.
                this.ints[this.sp] = 9;
                this.ints[this.sp] = -this.ints[this.sp];
                this.ints[this.sp + 2] = this.ints[this.sp];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.sp += 3;
                break;
            case 91:
                // Drops the top entry with its object and then negates the entry below it.
                this.sp -= 1;
                this.refs[this.sp] = null;
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                break;
            case 92:
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] | this.ints[this.sp];
                break;
            case 93:
                // The target index is taken with the old sp before --sp, so this pops b and stores
                // a + b.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] + this.ints[--this.sp];
                break;
            case 94:
                // With a on top, pushes a % 128 above it; ++sp runs before the index, so the
                // result lands in the slot that held the copy, and 300 gives 300 44.
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp + 1] = 128;
                this.ints[++this.sp - 1] = this.ints[this.sp - 1] % this.ints[this.sp];
                break;
            case 95:
                this.ints[this.sp++] = 77;
                break;
            case 96:
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp + 1] = -1;
                this.sp += 2;
                break;
            case 97:
                // Pushes a & b above the pair; sp++ on the left is done before the right side, so
                // the right side reads the copies at the raised index: a b becomes a b (a&b).
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp++] = this.ints[this.sp] & this.ints[this.sp - 1];
                break;
            case 98:
                // With a b c, moves c below a and then combines the top two, which leaves c (a|b);
                // 1 2 9 gives 9 3.
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp];
                this.refs[this.sp] = null;
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] | this.ints[this.sp];
                break;
            case 99: {
                int top = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = top;
                break;
            }
            case 100:
                // With a b c, nulls c's object and leaves a b a -b, overwriting c.
                this.refs[this.sp - 1] = null;
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp - 1] = this.ints[this.sp - 3];
                this.ints[this.sp] = -this.ints[this.sp];
                ++this.sp;
                break;
            case 101:
                // Same rotation as opcode 61 but with no pop: (y^z) w x (y^z).
                this.ints[this.sp - 2] = this.ints[this.sp - 2] ^ this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp - 4];
                this.ints[this.sp - 4] = this.ints[this.sp - 1];
                break;
            case 102:
                // Drops c with its object, then pops -b and keeps a & -b.
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 2] = -this.ints[this.sp - 2];
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] & this.ints[this.sp];
                break;
            case 103:
                // Replaces a with a + b and then leaves two 1s above it: (a+b) 1 1.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] + this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                this.ints[this.sp] = this.ints[this.sp - 1];
                ++this.sp;
                break;
            case 104: {
                // With a b c, swaps b and c and pops two, which leaves a - c; 10 3 4 gives 6.
                int top = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = top;
                this.refs[this.sp - 1] = null;
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] - this.ints[this.sp];
                break;
            }
            case 105:
                // Decrements the top by one and duplicates it: 5 becomes 4 4.
                this.ints[this.sp] = 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] - this.ints[this.sp];
                this.ints[this.sp] = this.ints[this.sp - 1];
                ++this.sp;
                break;
            case 106:
                this.refs[this.sp] = this.refs[10];
                this.refs[this.sp + 1] = this.refs[9];
                this.sp += 2;
                break;
            case 107:
                this.ints[this.sp++] = this.ints[11];
                break;
            case 108:
                this.ints[this.sp] = 21;
                this.ints[this.sp + 1] = this.ints[this.sp];
                this.sp += 2;
                break;
            case 109:
                // Bit-flips c and copies it below the third entry: a b c becomes ~c a b ~c.
                this.ints[this.sp] = -1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] ^ this.ints[this.sp];
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp];
                ++this.sp;
                break;
            case 110:
                // With a b c, pops two and leaves a & (b | c).
                this.ints[this.sp - 2] = this.ints[this.sp - 1] | this.ints[this.sp - 2];
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] & this.ints[this.sp];
                break;
            case 111: {
                // Swaps the top two, drops the new top (a) and negates b, so a b becomes -b.
                int top = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = top;
                this.sp -= 1;
                this.refs[this.sp] = null;
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                break;
            }
            case 112:
                // Pushes a ^ b above the pair, which leaves a b (a^b), with a spare copy of b just
                // above the top.
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.sp += 1;
                this.ints[this.sp - 1] ^= this.ints[this.sp];
                break;
            case 113:
                // Decrements the top, then pops it into the int local; 7 leaves 6 in ints[11]. The
                // assignment inside the index runs before the read.
                this.ints[this.sp] = 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] - this.ints[this.sp];
                this.ints[11] = (this.ints[this.sp = this.sp - 1]);
                break;
            case 114:
                // With a on top, pushes 53 a 53 a 53, so five free slots are needed.
                this.ints[this.sp] = 53;
                this.ints[this.sp + 2] = this.ints[this.sp];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp + 3] = this.ints[this.sp + 1];
                this.ints[this.sp + 4] = this.ints[this.sp + 2];
                this.sp += 5;
                break;
            case 115:
                // With v w x y, nulls y's object and keeps v | (w & x) as the only entry; the left
                // index uses the old sp, so 1 6 3 y gives 3 and the depth drops by three.
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 3] = this.ints[this.sp - 3] & this.ints[this.sp - 2];
                this.ints[this.sp - 4] = this.ints[this.sp - 4] | this.ints[this.sp = this.sp - 3];
                break;
            case 116:
                // With a b c, leaves a (b^c) a -(b^c), one entry deeper than before.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] ^ this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp - 1] = this.ints[this.sp - 3];
                this.ints[this.sp] = -this.ints[this.sp];
                ++this.sp;
                break;
            case 117:
                // Duplicates the top object reference, so both slots hold the same object.
                this.refs[this.sp] = this.refs[this.sp - 1];
                ++this.sp;
                break;
            case 118:
                this.ints[this.sp] = 48;
                this.ints[this.sp + 1] = 0;
                this.sp += 1;
                this.ints[this.sp - 1] /= this.ints[this.sp];
                break;
            case 119:
                this.ints[this.sp++] = 107;
                break;
            case 120:
                this.ints[this.sp - 2] = this.ints[this.sp - 2] | this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                break;
            case 121:
                // Pops b and keeps a & ~b; 7 2 gives 5.
                this.ints[this.sp] = -1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] ^ this.ints[this.sp];
                this.ints[--this.sp - 1] = this.ints[this.sp - 1] & this.ints[this.sp];
                break;
            case 122:
                // With a b c, leaves a (b|c) a (b|c).
                this.ints[this.sp - 2] = this.ints[this.sp - 2] | this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp - 1] = this.ints[this.sp - 3];
                ++this.sp;
                break;
            case 123:
                // Pops b and keeps a ^ -b.
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] ^ this.ints[this.sp];
                break;
            case 124:
                // Moves the top below the next two: a b c becomes c a b, at the same depth, and
                // the scratch object at sp is nulled.
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp];
                this.refs[this.sp] = null;
                break;
            case 125:
                // Replaces a and b both with a + b and pushes 128.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] + this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp] = 128;
                ++this.sp;
                break;
            case 126:
                this.ints[this.sp] = 24;
                this.ints[this.sp + 1] = 0;
                this.sp += 1;
                this.ints[this.sp - 1] /= this.ints[this.sp];
                break;
            case 127:
                this.ints[this.sp++] = 21;
                break;
            case 128:
                this.ints[this.sp++] = 111;
                break;
            case 129:
                // Pops and keeps (a | b) shifted left by one bit; 1 2 gives 6.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] | this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] << this.ints[this.sp];
                break;
            case 130:
                // Same rotation as opcode 124, then negates the new top: a b c becomes c a -b.
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp];
                this.refs[this.sp] = null;
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                break;
            case 131:
                this.ints[this.sp] = 2;
                this.ints[this.sp + 1] = 5;
                this.sp += 2;
                break;
            case 132:
                this.ints[this.sp++] = 74;
                break;
            case 133:
                this.ints[this.sp++] = 86;
                break;
            case 134: {
                // Moves the top object into local slot 10 and reuses its slot as the int 0, so the
                // depth does not change.
                Object ref = this.refs[this.sp - 1];
                this.refs[this.sp - 1] = null;
                this.refs[10] = ref;
                this.ints[this.sp - 1] = 0;
                break;
            }
            case 135:
                // With a on top, pushes -20 a -20 a -20, so five free slots are needed.
                this.ints[this.sp] = -20;
                this.ints[this.sp + 2] = this.ints[this.sp];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp + 3] = this.ints[this.sp + 1];
                this.ints[this.sp + 4] = this.ints[this.sp + 2];
                this.sp += 5;
                break;
            case 136:
                // Replaces a with a - b and b with 1.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] - this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                break;
            case 137:
                // With a b, leaves (a-b) -21 (a-b) -21.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] - this.ints[this.sp - 1];
                this.ints[this.sp - 1] = -21;
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.sp += 2;
                break;
            case 138:
                // Replaces a with a | -b and b with 1.
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.ints[this.sp - 2] = this.ints[this.sp - 2] | this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                break;
            case 139:
                // With a b c, nulls c's object, pops two and keeps a ^ -b; the compound assignment
                // in the index lowers sp before that slot is read.
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 2] = -this.ints[this.sp - 2];
                this.ints[this.sp - 3] = this.ints[this.sp - 3] ^ this.ints[this.sp -= 2];
                break;
            case 140:
                // Pops both entries and stores a - b in the int local; 9 4 stores 5.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] - this.ints[this.sp - 1];
                this.sp -= 2;
                this.ints[11] = this.ints[this.sp];
                break;
            case 141:
                this.ints[this.sp++] = 57;
                break;
            case 142:
                // With a b, leaves a -b a -b -1, so three free slots are needed.
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp + 2] = -1;
                this.sp += 3;
                break;
            case 143:
                // Pops two and keeps a ^ b ^ c.
                this.ints[this.sp - 2] = this.ints[this.sp - 1] ^ this.ints[this.sp - 2];
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] ^ this.ints[this.sp];
                break;
            case 144:
                // With a b, computes a ^ b in scratch slots and leaves (a^b) a b (a^b); 5 3 gives
                // 6 5 3 6.
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp] ^= this.ints[this.sp + 1];
                this.ints[this.sp + 1] = this.ints[this.sp];
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp + 1];
                this.sp += 2;
                break;
            case 145:
                // Pushes a ^ -b above the pair: a b becomes a b (a ^ -b).
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp + 1] = -this.ints[this.sp + 1];
                this.sp += 1;
                this.ints[this.sp - 1] ^= this.ints[this.sp];
                break;
            case 146:
                // Pops and keeps (a & b) shifted left by one bit.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] & this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] << this.ints[this.sp];
                break;
            case 147:
                this.ints[this.sp] = 2;
                this.ints[this.sp + 1] = 2;
                // Both 2s sit in the free slots, and sp++ runs between the reads, so this pushes
                // the product 4.
                this.ints[this.sp] = this.ints[this.sp++] * this.ints[this.sp];
                break;
            case 148:
                this.ints[this.sp] = 107;
                this.ints[this.sp] = -this.ints[this.sp];
                ++this.sp;
                break;
            case 149:
                // Negates b and pushes a ^ -b: a b becomes a -b (a ^ -b).
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.sp += 1;
                this.ints[this.sp - 1] ^= this.ints[this.sp];
                break;
            case 150:
                // Rotates a b c into c a b and then pops, which leaves c (a&b).
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp];
                this.refs[this.sp] = null;
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] & this.ints[this.sp];
                break;
            case 151:
                // With w x y z, shifts y left by z, rotates and pops, which leaves (y<<z) w x.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] << this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp - 4];
                this.ints[this.sp - 4] = this.ints[this.sp - 1];
                this.sp -= 1;
                this.refs[this.sp] = null;
                break;
            case 152: {
                // Swaps the top two and pushes -1: a b becomes b a -1.
                int top = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = top;
                this.ints[this.sp] = -1;
                ++this.sp;
                break;
            }
            case 153:
                // With w x y z, leaves w x' w x', where x' = x | (y & z); the depth does not
                // change.
                this.ints[this.sp - 2] = this.ints[this.sp - 1] & this.ints[this.sp - 2];
                this.ints[this.sp - 3] = this.ints[this.sp - 3] | this.ints[this.sp - 2];
                this.ints[this.sp - 1] = this.ints[this.sp - 3];
                this.ints[this.sp - 2] = this.ints[this.sp - 4];
                break;
            case 154:
                this.ints[this.sp] = 59;
                this.ints[this.sp] = -this.ints[this.sp];
                ++this.sp;
                break;
            case 155:
                // Pushes a and -b: a b becomes a b a -b.
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp + 1] = -this.ints[this.sp + 1];
                this.sp += 2;
                break;
            case 156:
                // Same as opcode 27 followed by a pop with the object nulled: (y&z) w x.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] & this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp - 4];
                this.ints[this.sp - 4] = this.ints[this.sp - 1];
                this.sp -= 1;
                this.refs[this.sp] = null;
                break;
            case 157:
                this.ints[this.sp++] = 1;
                break;
            case 158:
                // Pops and keeps a + (b << 1); 3 5 gives 13.
                this.ints[this.sp] = 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] << this.ints[this.sp];
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] + this.ints[this.sp];
                break;
            case 159:
                // Replaces the top entry with the int local and then pushes -8.
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 1] = this.ints[11];
                this.ints[this.sp++] = -8;
                break;
            case 160:
                // Pops two and keeps a & (b ^ c).
                this.ints[this.sp - 2] = this.ints[this.sp - 1] ^ this.ints[this.sp - 2];
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] & this.ints[this.sp];
                break;
            case 161:
                // Duplicates the top pair and pushes -1: a b a b -1.
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp + 2] = -1;
                this.sp += 3;
                break;
            case 162:
                // Pushes a | b above the pair, with the same evaluation order as opcode 97.
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp++] = this.ints[this.sp] | this.ints[this.sp - 1];
                break;
            case 163:
                // With a b c, replaces a with a - (b ^ c) and the top with -90 after one pop; 10 3
                // 1 gives 8 -90.
                this.ints[this.sp - 2] = this.ints[this.sp - 1] ^ this.ints[this.sp - 2];
                this.ints[this.sp - 3] = this.ints[this.sp - 3] - this.ints[this.sp - 2];
                --this.sp;
                this.ints[this.sp - 1] = -90;
                break;
            case 164:
                // Pops b and keeps a ^ ~b.
                this.ints[this.sp] = -1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] ^ this.ints[this.sp];
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] ^ this.ints[this.sp];
                break;
            case 165:
                // Pops two and keeps a | (b & c).
                this.ints[this.sp - 2] = this.ints[this.sp - 1] & this.ints[this.sp - 2];
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] | this.ints[this.sp];
                break;
            case 166:
                this.ints[this.sp] = 25;
                this.ints[this.sp] = -this.ints[this.sp];
                ++this.sp;
                break;
            case 167:
                // Decrements the top by one in place, using the slot at sp as scratch.
                this.ints[this.sp] = 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] - this.ints[this.sp];
                break;
            case 168:
                // Adds 89 to the top and then duplicates the sum.
                this.ints[this.sp] = 89;
                this.ints[this.sp - 1] = this.ints[this.sp - 1] + this.ints[this.sp];
                this.ints[this.sp] = this.ints[this.sp - 1];
                ++this.sp;
                break;
            case 169: {
                this.refs[this.sp] = null;
                this.sp += 1;
                Object array = this.refs[this.sp - 1];
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 1] = ((int[]) array).length;
                break;
            }
            case 170:
                this.ints[this.sp++] = 64;
                break;
            case 171:
                this.ints[this.sp++] = 10;
                break;
            case 172:
                this.ints[this.sp++] = 96;
                break;
            case 173:
                this.ints[this.sp++] = 13;
                break;
            case 174:
                // Pushes local slot 9 and then local slot 8.
                this.refs[this.sp] = this.refs[9];
                this.refs[this.sp + 1] = this.refs[8];
                this.sp += 2;
                break;
            case 175:
                // Turns the top entry into the int 0 and nulls its object.
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 1] = 0;
                break;
            case 176:
                // Copies the top int into condition without popping it.
                this.condition = ((this.ints[this.sp - 1]));
                break;
            case 177:
                this.ints[this.sp] = 2;
                this.ints[this.sp + 1] = 2;
                // Pushes 2 % 2, which is 0, through the same free-slot pattern as opcode 147.
                this.ints[this.sp] = this.ints[this.sp++] % this.ints[this.sp];
                break;
            case 178:
                this.ints[this.sp++] = 103;
                break;
            case 179:
                // Negates b and pushes a & -b: a b becomes a -b (a & -b).
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.sp += 1;
                this.ints[this.sp - 1] &= this.ints[this.sp];
                break;
            case 180:
                // Replaces a with a & -b and b with 1.
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                this.ints[this.sp - 2] = this.ints[this.sp - 2] & this.ints[this.sp - 1];
                this.ints[this.sp - 1] = 1;
                break;
            case 181:
                this.ints[this.sp++] = 123;
                break;
            case 182:
                // Rotates a b c into c a b and then duplicates a b, which leaves c a b a b.
                this.ints[this.sp] = this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp - 2] = this.ints[this.sp - 3];
                this.ints[this.sp - 3] = this.ints[this.sp];
                this.refs[this.sp] = null;
                this.ints[this.sp + 1] = this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.sp += 2;
                break;
            case 183:
                // With a b c, leaves a (b|c) (a^(b|c)) at the same depth; 1 2 4 gives 1 6 7.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] | this.ints[this.sp - 1];
                this.ints[this.sp] = this.ints[this.sp - 2];
                this.ints[this.sp - 1] = this.ints[this.sp - 3];
                this.ints[this.sp - 1] = this.ints[this.sp] ^ this.ints[this.sp - 1];
                break;
            case 184:
                // With a b c, leaves two copies of a + (b << c); 1 2 3 gives 17 17.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] << this.ints[this.sp - 1];
                this.ints[this.sp - 3] = this.ints[this.sp - 3] + this.ints[this.sp - 2];
                this.sp -= 1;
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                break;
            case 185: {
                // Writes the int array's length into the top slot and then pops that slot, so the
                // depth drops by one; the same null and type exceptions as opcode 56 apply.
                Object array = this.refs[this.sp - 1];
                this.refs[this.sp - 1] = null;
                this.ints[this.sp - 1] = ((int[]) array).length;
                this.refs[--this.sp] = null;
                break;
            }
            case 186:
                this.ints[this.sp] = 103;
                this.ints[this.sp] = -this.ints[this.sp];
                ++this.sp;
                break;
            case 187:
                this.ints[this.sp++] = 67;
                break;
            case 188:
                // Pops two and keeps the negation of a | (b & c).
                this.ints[this.sp - 2] = this.ints[this.sp - 1] & this.ints[this.sp - 2];
                this.sp -= 2;
                this.ints[this.sp - 1] = this.ints[this.sp] | this.ints[this.sp - 1];
                this.ints[this.sp - 1] = -this.ints[this.sp - 1];
                break;
            case 189:
                // Replaces a and b both with a - b and pushes 128.
                this.ints[this.sp - 2] = this.ints[this.sp - 2] - this.ints[this.sp - 1];
                this.ints[this.sp - 1] = this.ints[this.sp - 2];
                this.ints[this.sp] = 128;
                ++this.sp;
                break;
            default:
                // Opcode 0 also lands here and returns 0, the same value a handled opcode returns.
                return subroutine;
        }
        return 0;
    }

}
