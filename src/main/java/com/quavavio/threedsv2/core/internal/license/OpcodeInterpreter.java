/*
 * Runs a small stack machine, one opcode per call to dispatch. A single index, sp, addresses
 * parallel int and object arrays of 15 slots, so int and object operations share one depth, and
 * several int opcodes also null the object slot at sp. Object slots 8 to 14 hold the constructor's
 * two arguments and five locals, which opcodes copy to and from the stack. Callers supply values
 * through pushed and argCount and read results from intResult and popped. Opcode 1 must run before
 * opcodes 2 and 38, because pc starts at -1.
 */
package com.quavavio.threedsv2.core.internal.license;

/**
 * Opcode interpreter class.
 */
public class OpcodeInterpreter {
    /**
     * Input for opcodes 3 and 80, which copy it onto the object stack, so set it before
     * dispatching either.
     */
    public Object pushed;
    /**
     * Written only by opcodes 12, 38, 41, 74 and 76, and each write replaces the previous value.
     */
    public int intResult;
    /**
     * Read by opcode 1 as the number of slots to drop and by opcode 24 as an int to push.
     */
    public int argCount;
    public long longOperand;
    public float floatOperand;
    public double dOperand;
    /**
     * Output of opcodes 2 and 19.
     */
    public Object popped;
    /**
     * Indexed by the same sp as objectStack. An index of 15 or more, or below 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[15];
    private final long[] longStack = new long[15];
    private final float[] floatStack = new float[15];
    private final double[] doubleStack = new double[15];
    // Slots 8 to 14 of the object stack double as fixed local slots.
    private final Object[] objectStack = new Object[15];
    /**
     * Next free slot, so the top sits at sp - 1. Many opcodes write a temporary at sp itself, just
     * above the top.
     */
    private int sp;
    /**
     * Read cursor for opcodes 2 and 38. It stays at -1 until opcode 1 sets it, so running either
     * of those first indexes -1 and throws.
     */
    private int pc;
    public long longValue;
    public float floatValue;
    public double dValue;

    /**
     * Stores the two arguments in object slots 8 and 9, where opcodes 4 and 5 push them from. Both
     * stacks start empty.
     */
    public OpcodeInterpreter(Object arg, Object thisIs) {
        super();
        this.objectStack[8] = arg;
        this.objectStack[9] = thisIs;
        this.sp = 0;
        this.pc = -1;
    }

    /**
     * Runs one opcode. Returns 0 when the opcode is handled, otherwise the opcode itself.
     */
    public int dispatch(int opcode) {

        // In the notes below, stacks are written bottom to top, and the rightmost entry is the
        // top.
        switch (opcode) {
            // With argCount 3 and sp 5, both sp and pc become 2. Later calls to opcode 2 or 38
            // then visit slots 2, 3 and 4 in the order they were pushed.
            case 1:
                // Drops argCount slots and points pc at the new top. Opcodes 2 and 38 then read
                // upward from there.
                this.pc = (this.sp -= this.argCount);
                break;
            case 2:
                // Reads the slot at pc and then clears it; after the post-increment, pc - 1 is
                // that same slot. sp does not change.
                this.popped = this.objectStack[(this.pc++)];
                this.objectStack[(this.pc - 1)] = null;
                break;
            case 3:
                // The post-increment stores at the old sp, then moves sp past it.
                this.objectStack[(this.sp++)] = this.pushed;
                break;
            case 4:
                // Pushes argument slot 8. Opcode 5 pushes slot 9 the same way.
                this.objectStack[this.sp] = this.objectStack[8];
                this.sp += 1;
                break;
            case 5:
                this.objectStack[this.sp] = this.objectStack[9];
                this.sp += 1;
                break;
            case 6:
                // Copies the top into local 11 without popping, since the decrement and the
                // increment cancel.
                this.sp -= 1;
                this.objectStack[11] = this.objectStack[this.sp];
                this.sp += 1;
                break;
            case 7:
                // Pops into local 12. Opcodes 8, 11 and 17 do the same for locals 14, 13 and 10.
                this.sp -= 1;
                this.objectStack[12] = this.objectStack[this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 8:
                this.sp -= 1;
                this.objectStack[14] = this.objectStack[this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 9:
                this.objectStack[this.sp] = this.objectStack[12];
                this.sp += 1;
                break;
            case 10:
                // Duplicates the top object. The copy lands at index sp, so when sp is 8 or more
                // it overwrites a local slot.
                this.objectStack[this.sp] = this.objectStack[(this.sp - 1)];
                // Clears object slots 0 to sp-1, then leaves pushed as the only element. Locals at
                // 8 and above survive only while sp is at most 8.
                this.sp += 1;
                break;
            case 11:
                this.sp -= 1;
                this.objectStack[13] = this.objectStack[this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 12:
                // Sets intResult to 1 when the popped object is non-null. The slot is nulled so it no
                // longer holds the reference.
                this.intResult = (this.objectStack[(--this.sp)] != null ? 1 : 0);
                this.objectStack[this.sp] = null;
                break;
            case 13:
                this.objectStack[this.sp] = this.objectStack[14];
                this.sp += 1;
                break;
            case 14:
                this.objectStack[this.sp] = this.objectStack[13];
                this.sp += 1;
                break;
            case 15:
                // Pops the top object and discards it, nulling its slot.
                this.objectStack[(--this.sp)] = null;
                break;
            case 16:
                this.objectStack[this.sp] = this.objectStack[11];
                this.sp += 1;
                break;
            case 17:
                this.sp -= 1;
                this.objectStack[10] = this.objectStack[this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 18:
                // Pushes two entries, null and then local 10, so [x] becomes [x, null, local10].
                this.objectStack[this.sp] = null;
                this.sp += 2;
                this.objectStack[(this.sp - 1)] = this.objectStack[10];
                break;
            case 19:
                // Moves the top into popped and nulls its slot. sp is not decremented, so the
                // depth stays the same.
                this.popped = this.objectStack[(this.sp - 1)];
                this.objectStack[(this.sp - 1)] = null;
                break;
            case 20:
                // Pushes 2, writes another 2 just above it and takes the remainder in place, so
                // the net effect is pushing 2 % 2 = 0.
                this.intStack[this.sp] = 2;
                this.sp += 1;
                this.intStack[this.sp] = 2;
                this.intStack[(this.sp - 1)] %= this.intStack[this.sp];
                break;
            case 21:
                this.intStack[(this.sp++)] = 2;
                break;
            case 22:
                // For [a, b, c], computes b % c in place, and the second decrement then drops it,
                // leaving [a]. A zero c throws ArithmeticException.
                this.sp -= 1;
                this.intStack[(this.sp - 1)] %= this.intStack[this.sp];
                this.sp -= 1;
                this.objectStack[this.sp] = null;
                break;
            case 23:
                // Does nothing but still counts as handled.
                break;
            case 24:
                // Pushes argCount as an int.
                this.intStack[(this.sp++)] = this.argCount;
                break;
            case 25:
                // For [x], yields [x, 9, x, 9]. 9 is written at sp and copied two slots up, x is
                // copied one slot up, then all three become live.
                this.intStack[this.sp] = 9;
                this.intStack[(this.sp + 2)] = this.intStack[this.sp];
                this.intStack[(this.sp + 1)] = this.intStack[(this.sp - 1)];
                this.sp += 3;
                break;
            case 26:
                // Duplicates the top pair, so [a, b] becomes [a, b, a, b].
                this.intStack[(this.sp + 1)] = this.intStack[(this.sp - 1)];
                this.intStack[this.sp] = this.intStack[(this.sp - 2)];
                this.sp += 2;
                break;
            case 27:
                this.intStack[(this.sp++)] = -1;
                break;
            case 28:
                // Folds three values by xor, so [a, b, c] becomes [a ^ b ^ c].
                this.sp -= 1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                this.sp -= 1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                break;
            case 29:
                // For [z, a, b, c, d], drops d, ands b with c and rotates, giving [b & c, z, a, b
                // & c]. This needs at least five live ints, or index sp - 4 falls below 0.
                this.sp -= 1;
                this.intStack[(this.sp - 2)] &= this.intStack[(this.sp - 1)];
                this.objectStack[this.sp] = null;
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[(this.sp - 3)];
                this.intStack[(this.sp - 3)] = this.intStack[(this.sp - 4)];
                this.intStack[(this.sp - 4)] = this.intStack[(this.sp - 1)];
                break;
            case 30:
                // For [a, b, c, d], xors c with d, then rotates the top three so the result sinks
                // two places: [c ^ d, a, b]. The slot at sp holds the rotation's temporary.
                this.sp -= 1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[(this.sp - 3)];
                this.intStack[(this.sp - 3)] = this.intStack[this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 31:
                // [a, b, c] becomes [-(a | (b & c))]. Opcode 49 is the same without the final
                // negation.
                this.sp -= 1;
                this.intStack[(this.sp - 1)] &= this.intStack[this.sp];
                this.sp -= 1;
                this.intStack[(this.sp - 1)] |= this.intStack[this.sp];
                this.intStack[(this.sp - 1)] = (-this.intStack[(this.sp - 1)]);
                break;
            case 32:
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.sp += 1;
                break;
            case 33:
                // Negating and then xoring with -1 yields x - 1, because ~(-x) equals x - 1. For x
                // = 5, -5 ^ -1 = 4. The -1 stays above the top.
                this.intStack[(this.sp - 1)] = (-this.intStack[(this.sp - 1)]);
                this.intStack[this.sp] = -1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                break;
            case 34: {
                int swap = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = swap;
                break;
            }
            case 35:
                // Opcodes 35, 40, 46, 55 and 63 pop b and replace a with a - b, a % b, a ^ b, a |
                // b or a & b.
                this.sp -= 1;
                this.intStack[(this.sp - 1)] -= this.intStack[this.sp];
                break;
            case 36:
                this.intStack[(this.sp++)] = 1;
                break;
            case 37:
                // [a, b] becomes [a - b, a - b], with the depth unchanged.
                this.intStack[(this.sp - 2)] -= this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                break;
            case 38:
                // Reads the int slot at pc and advances pc, so repeated calls walk upward through
                // the slots that opcode 1 dropped.
                this.intResult = this.intStack[(this.pc++)];
                break;
            case 39:
                // Reduces the top modulo 128, using the slot above as the divisor. Java's
                // remainder keeps the dividend's sign, so -130 gives -2, not 126.
                this.intStack[this.sp] = 128;
                this.intStack[(this.sp - 1)] %= this.intStack[this.sp];
                break;
            case 40:
                this.sp -= 1;
                this.intStack[(this.sp - 1)] %= this.intStack[this.sp];
                break;
            case 41:
                this.intResult = (this.intStack[(--this.sp)] != 0 ? 1 : 0);
                break;
            case 42:
                // Pushes local 14 and then local 13, the same pair that opcodes 13 and 14 push one
                // at a time.
                this.objectStack[this.sp] = this.objectStack[14];
                this.sp += 1;
                this.objectStack[this.sp] = this.objectStack[13];
                this.sp += 1;
                break;
            case 43:
                this.objectStack[this.sp] = null;
                this.sp += 1;
                this.intStack[(this.sp - 1)] = ((int[]) this.objectStack[(this.sp - 1)]).length;
                break;
            case 44:
                // Pushes -3, negating the constant in place before sp moves.
                this.intStack[this.sp] = 3;
                this.intStack[this.sp] = (-this.intStack[this.sp]);
                this.sp += 1;
                break;
            case 45:
                // [x] becomes [-x, -1, -x, -1].
                this.intStack[(this.sp - 1)] = (-this.intStack[(this.sp - 1)]);
                this.intStack[this.sp] = -1;
                this.intStack[(this.sp + 2)] = this.intStack[this.sp];
                this.intStack[(this.sp + 1)] = this.intStack[(this.sp - 1)];
                this.sp += 3;
                break;
            case 46:
                this.sp -= 1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                break;
            case 47:
                // [a, b, c, d] becomes [c & d, a, b]: an and, followed by the same rotation as
                // opcode 66.
                this.sp -= 1;
                this.intStack[(this.sp - 1)] &= this.intStack[this.sp];
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[(this.sp - 3)];
                this.intStack[(this.sp - 3)] = this.intStack[this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 48:
                // Swaps the top two and inverts the new top, so [a, b] becomes [b, ~a].
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[this.sp];
                this.intStack[this.sp] = -1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                break;
            case 49:
                this.sp -= 1;
                this.intStack[(this.sp - 1)] &= this.intStack[this.sp];
                this.sp -= 1;
                this.intStack[(this.sp - 1)] |= this.intStack[this.sp];
                break;
            case 50:
                // [a, x] becomes [a, -x, a & -x]. For a = 13 and x = 4, 13 & -4 = 12.
                this.intStack[(this.sp - 1)] = (-this.intStack[(this.sp - 1)]);
                this.intStack[(this.sp + 1)] = this.intStack[(this.sp - 1)];
                this.intStack[this.sp] = this.intStack[(this.sp - 2)];
                this.intStack[this.sp] &= this.intStack[(this.sp + 1)];
                this.sp += 1;
                break;
            case 51:
                // [a, b, c] becomes [c, a, b, c]. The top is rotated below the next two, and its
                // temporary copy at sp is then pushed.
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[(this.sp - 3)];
                this.intStack[(this.sp - 3)] = this.intStack[this.sp];
                this.sp += 1;
                break;
            case 52:
                // [a, b, c] becomes [a | b], and c is discarded unread. Opcode 71 is the same with
                // and.
                this.sp -= 1;
                this.objectStack[this.sp] = null;
                this.sp -= 1;
                this.intStack[(this.sp - 1)] |= this.intStack[this.sp];
                break;
            case 53:
                // [a, b] becomes [a + b, 1, a + b, 1].
                this.intStack[(this.sp - 2)] += this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = 1;
                this.intStack[(this.sp + 1)] = this.intStack[(this.sp - 1)];
                this.intStack[this.sp] = this.intStack[(this.sp - 2)];
                this.sp += 2;
                break;
            case 54:
                this.intStack[(this.sp - 1)] = (-this.intStack[(this.sp - 1)]);
                break;
            case 55:
                this.sp -= 1;
                this.intStack[(this.sp - 1)] |= this.intStack[this.sp];
                break;
            case 56:
                // Doubles the top by shifting one bit left, so 3 gives 6, and overflow wraps
                // silently.
                this.intStack[this.sp] = 1;
                this.intStack[(this.sp - 1)] <<= this.intStack[this.sp];
                break;
            case 57:
                // [a, b, c] becomes [c, a, -b].
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[(this.sp - 3)];
                this.intStack[(this.sp - 3)] = this.intStack[this.sp];
                this.objectStack[this.sp] = null;
                this.intStack[(this.sp - 1)] = (-this.intStack[(this.sp - 1)]);
                break;
            case 58:
                // [a, b, c] becomes [a - (b ^ c), a - (b ^ c)], one level shallower.
                this.intStack[(this.sp - 2)] ^= this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 3)] -= this.intStack[(this.sp - 2)];
                this.sp -= 1;
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                break;
            case 59:
                this.intStack[(this.sp++)] = 128;
                break;
            case 60:
                this.intStack[(this.sp++)] = 31;
                break;
            case 61:
                // [a, x] becomes [a, -x, a, -x]. Opcode 62 does the same and then also pushes -1.
                this.intStack[(this.sp - 1)] = (-this.intStack[(this.sp - 1)]);
                this.intStack[(this.sp + 1)] = this.intStack[(this.sp - 1)];
                this.intStack[this.sp] = this.intStack[(this.sp - 2)];
                this.sp += 2;
                break;
            case 62:
                this.intStack[(this.sp - 1)] = (-this.intStack[(this.sp - 1)]);
                this.intStack[(this.sp + 1)] = this.intStack[(this.sp - 1)];
                this.intStack[this.sp] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp + 2)] = -1;
                this.sp += 3;
                break;
            case 63:
                this.sp -= 1;
                this.intStack[(this.sp - 1)] &= this.intStack[this.sp];
                break;
            case 64: {
                // A rotation followed by a swap, so [a, b, c] becomes [c, b, a], reversing the top
                // three.
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[(this.sp - 3)];
                this.intStack[(this.sp - 3)] = this.intStack[this.sp];
                this.objectStack[this.sp] = null;
                int swap = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = swap;
                break;
            }
            case 65:
                // Inverts the top bitwise by xoring with -1, which is written to the slot at sp.
                this.intStack[this.sp] = -1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                break;
            case 66:
                // Rotates the top three without changing the depth, so [a, b, c] becomes [c, a,
                // b].
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[(this.sp - 3)];
                this.intStack[(this.sp - 3)] = this.intStack[this.sp];
                this.objectStack[this.sp] = null;
                break;
            case 67:
                // [a, b] becomes [a ^ ~b].
                this.intStack[this.sp] = -1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                this.sp -= 1;
                this.intStack[(this.sp - 1)] ^= this.intStack[this.sp];
                break;
            case 68:
                // [a, b, c] becomes [a & b, 1], and c is dropped.
                this.sp -= 1;
                this.intStack[(this.sp - 2)] &= this.intStack[(this.sp - 1)];
                this.objectStack[this.sp] = null;
                this.intStack[(this.sp - 1)] = 1;
                break;
            case 69:
                // [a, n] becomes [a << n]. Java uses only the low five bits of n, so n = 33 shifts
                // by 1.
                this.sp -= 1;
                this.intStack[(this.sp - 1)] <<= this.intStack[this.sp];
                break;
            case 70:
                // [a, b] becomes [a ^ b, a, b, a ^ b]. The xor is pushed, rotated below a and b,
                // and its temporary copy is pushed again.
                this.intStack[(this.sp + 1)] = this.intStack[(this.sp - 1)];
                this.intStack[this.sp] = this.intStack[(this.sp - 2)];
                this.intStack[this.sp] ^= this.intStack[(this.sp + 1)];
                this.sp += 1;
                this.intStack[this.sp] = this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp - 2)] = this.intStack[(this.sp - 3)];
                this.intStack[(this.sp - 3)] = this.intStack[this.sp];
                this.sp += 1;
                break;
            case 71:
                this.sp -= 1;
                this.objectStack[this.sp] = null;
                this.sp -= 1;
                this.intStack[(this.sp - 1)] &= this.intStack[this.sp];
                break;
            case 72:
                // [a, b] becomes [a + b, a + b, 128].
                this.intStack[(this.sp - 2)] += this.intStack[(this.sp - 1)];
                this.intStack[(this.sp - 1)] = this.intStack[(this.sp - 2)];
                this.intStack[(this.sp++)] = 128;
                break;
            case 73:
                // Replaces the top with its remainder mod 2. For an odd negative value this is -1,
                // not 1.
                this.intStack[this.sp] = 2;
                this.intStack[(this.sp - 1)] %= this.intStack[this.sp];
                break;
            case 74:
                // Inverse of opcode 41: intResult is 1 only when the popped int is 0.
                this.intResult = (this.intStack[(--this.sp)] != 0 ? 0 : 1);
                break;
            case 75:
                // Pushes 5 and divides it by 2 in place, using the slot above as the divisor, so
                // the net push is 2 because integer division truncates.
                this.intStack[this.sp] = 5;
                this.sp += 1;
                this.intStack[this.sp] = 2;
                this.intStack[(this.sp - 1)] /= this.intStack[this.sp];
                break;
            case 76:
                // Unlike 41 and 74, intResult gets the raw popped value, not 0 or 1.
                this.intResult = this.intStack[(--this.sp)];
                break;
            case 77:
                this.intStack[(this.sp++)] = 0;
                break;
            case 78:
                this.intStack[(this.sp++)] = 88;
                break;
            case 79:
                this.intStack[(this.sp++)] = 62;
                break;
            case 80:
                // With sp at 10, the loop nulls slots 9 down to 0, which wipes the constructor's
                // arguments in slots 8 and 9. With sp at 3, only slots 0 to 2 are touched. pushed
                // then becomes the only entry.
                for (int i = this.sp - 1; i >= 0; --i) {
                    this.objectStack[i] = null;
                }
                this.sp = 1;
                this.objectStack[0] = this.pushed;
                break;
            // An unhandled opcode is returned as it is, so a non-zero result marks it. An opcode
            // of 0 also lands here and returns 0.
            default:
                return opcode;
        }
        return 0;
    }
}
