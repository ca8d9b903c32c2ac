/*
 * Interprets single-byte opcodes, one per call, against two parallel 17-slot arrays, an int stack
 * and an object stack, that share one stack pointer, so index i of each array belongs to the same
 * stack position. Callers set the public input and operand fields before a call and read result or
 * popped after it. Many opcodes push constants or rearrange and combine the top few ints. Others
 * move objects between the stack and fixed slots 7 to 16, which act as locals. A separate base
 * cursor, set by 0x03, walks upward through a dropped block for 0x04 and 0x1A.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine working on an int stack and a parallel object stack.
 * Slots 7 to 16 of the stacks also serve as local variable storage.
 */
public class StackVm {
    /**
     * Int half of the stack; slots 11 and 13 also serve as int locals. With 17 slots, any write at
     * index 17 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[17];
    private final long[] longStack = new long[17];
    private final float[] floatStack = new float[17];
    private final double[] doubleStack = new double[17];
    /**
     * Object half of the stack, indexed by the same sp as intStack; slots 9 to 12 and 14 to 16 are
     * read and written as object locals by the 0x30 to 0x4C group. An opcode that touches only one
     * half leaves the other half's slot at that index as it was.
     */
    private final Object[] objectStack = new Object[17];
    /**
     * Next free index in both arrays; the top entry is at sp - 1. The locals live in slots 7 and
     * up of the same arrays, so a stack grown past depth 7 writes over them.
     */
    private int sp;
    /**
     * Read cursor for 0x04 and 0x1A, which post-increment it. It starts at -1, so running either
     * of them before any 0x03 indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int base;

    /**
     * input is consumed by 0x01 and 0x2F; popped receives the object taken out by 0x04 or 0x1E.
     */
    public Object input, popped;
    /**
     * operand is read by 0x03 as a count and by 0x05 as a value to push; result receives ints from
     * 0x09, 0x1A and 0x2A and the 0-or-1 flags of 0x1D, 0x29, 0x34 and 0x4A.
     */
    public int operand, result;
    public float tempFloat, scratchFloat;
    public double tempDouble, scratchDouble;
    public long tempLong, scratchLong;


    public StackVm(Object objectBase, Object extraObject) {
        // Seeds two fixed object slots, slot 8 being what 0x02 pushes. They lie inside the stack
        // arrays, so object pushes reaching index 7 or 8, or a 0x2F reset with sp above them,
        // overwrite or clear them.
        objectStack[7] = objectBase;
        objectStack[8] = extraObject;

        sp = 0;
        base = -1;
    }

    /**
     * Runs one instruction. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int opcode) {
        // Cases assume the stack already holds the entries they read; no depth check is made, so
        // reading below index 0 throws. Stack effects below are written as before becomes after,
        // rightmost entry on top.
        switch (opcode) {
            // Pushes the caller-set input object; the int slot at that index keeps whatever it
            // held.
            case 0x01:
                objectStack[sp++] = input;
                return 0;
            // Pushes the object the constructor placed in slot 8.
            case 0x02:
                objectStack[sp++] = objectStack[8];
                return 0;
            // Drops operand entries and points base at the lowest dropped one, so 0x04 and 0x1A
            // can read them back in push order. Example: sp 5, operand 2 gives sp 3 and base 3, so
            // the next 0x04 reads slot 3, then slot 4.
            case 0x03:
                base = sp -= operand;
                return 0;
            // Hands the object at base to popped and nulls that slot so the array drops its
            // reference, then advances base; sp is not touched.
            case 0x04:
                popped = objectStack[base];
                objectStack[base++] = null;
                return 0;
            case 0x05:
                intStack[sp++] = operand;
                return 0;
            // Leaves 2 % 2, that is 0, as a new top: two 2s are written, sp rises by one, and the
            // lower 2 is reduced modulo the upper one, which stays above sp.
            case 0x06:
                intStack[sp] = 2 ;
                intStack[sp + 1] = 2 ;
                sp++;
                intStack[sp - 1] %= intStack[sp];
                return 0;
            // Pops one entry, nulling only its object slot.
            case 0x07:
                objectStack[--sp] = null;
                return 0;
            // No-op that still reports the opcode as handled.
            case 0x08:
                return 0;
            // Copies the top int to result without popping it.
            case 0x09:
                result = intStack[sp - 1];
                return 0;
            // Pushes -17 and then duplicates the top pair: a becomes a, -17, a, -17. The copy
            // steps read sp - 3 and sp - 4 after sp has already grown by three.
            case 0x0A:
                intStack[sp] = 17;
                intStack[sp] = -intStack[sp];
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                return 0;
            case 0x0B:
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            // a, b becomes a, b, a & b, -1; the AND is formed in the copy slots before sp moves.
            // Example: 6, 3 gives 6, 3, 2, -1.
            case 0x0C:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp] &= intStack[sp + 1];
                sp += 2;
                intStack[sp - 1] = -1;
                return 0;
            // XOR of the top pair, popping one.
            case 0x0D:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[--sp];
                return 0;
            // Duplicates the top and tucks the copy under the next two: a, b, c becomes c, a, b,
            // c. The post-increment inside the index makes the first line write at the old sp
            // while reading the old top, after which every offset is relative to the new sp.
            case 0x0E:
                intStack[sp] = intStack[sp++ - 1];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = intStack[sp - 1];
                return 0;
            case 0x0F:
                intStack[sp - 2] = intStack[sp - 2] | intStack[--sp];
                return 0;
            case 0x10:
                intStack[sp - 2] = intStack[sp - 2] & intStack[--sp];
                return 0;
            // Pops one entry, then negates the int that becomes the top.
            case 0x11:
                objectStack[--sp] = null;
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            // Duplicates the top pair and pushes -1: a, b becomes a, b, a, b, -1.
            case 0x12:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                sp += 3;
                intStack[sp - 1] = -1;
                return 0;
            // Net effect is popping two entries: a ^ b is written at sp - 2, but sp then drops to
            // that slot, leaving it above the top, and its object is nulled.
            case 0x13:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                sp -= 2;
                objectStack[sp] = null;
                return 0;
            // a, b becomes (a & b) << 1; the constant 1 is parked in the freed slot and used as
            // the shift count. Example: 6, 3 gives 4.
            case 0x14:
                intStack[sp - 2] = intStack[sp - 2] & intStack[--sp];
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                return 0;
            case 0x15:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                sp += 2;
                return 0;
            // XORs the top pair and sinks the result under the two entries below, then pops: w, x,
            // a, b becomes a ^ b, w, x.
            case 0x16:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2] ;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4] ;
                intStack[sp - 4] = intStack[sp - 1];
                objectStack[--sp] = null;
                return 0;
            // a, b becomes a + (b << 1); the shift happens in place before the add pops. Example:
            // 5, 3 gives 11.
            case 0x17:
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
                return 0;
            // Duplicates the top int using the same post-increment read as 0x0E.
            case 0x18:
                intStack[sp] = intStack[sp++ - 1];
                return 0;
            case 0x19:
                intStack[sp++] = 128;
                return 0;
            // Reads the int at base into result and advances base, the int-side partner of 0x04;
            // nothing is cleared.
            case 0x1A:
                result = intStack[base++];
                return 0;
            // Remainder of the top pair, popping one; a zero divisor throws ArithmeticException.
            case 0x1B:
                intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];
                return 0;
            case 0x1C:
                intStack[sp++] = 2;
                return 0;
            // Pops the top; result is 0 when it was zero and 1 otherwise. 0x29 gives the opposite
            // flag.
            case 0x1D:
                result = (intStack[--sp] == 0) ? 0 : 1;
                return 0;
            // Moves the top object into popped and nulls its slot but keeps sp, so the int at that
            // position stays on the stack.
            case 0x1E:
                popped = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                return 0;
            case 0x1F:
                objectStack[sp++] = null;
                return 0;
            // Pushes 21 and duplicates the top pair: a becomes a, 21, a, 21. 0x4F, 0x7B and 0x86
            // follow the same pattern with other constants.
            case 0x20:
                intStack[sp] = 21;
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                return 0;
            // Shifts the top left by one, then tucks a copy as in 0x0E: a, b, c becomes c << 1, a,
            // b, c << 1.
            case 0x21:
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                intStack[sp] = intStack[sp++ - 1];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = intStack[sp - 1];
                return 0;
            // Keeps depth: the top is overwritten with the AND of the two entries below it, so a,
            // b, c becomes a, b, a & b, and the old top's object is nulled.
            case 0x22:
                objectStack[sp - 1] = null;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 1] = intStack[sp] & intStack[sp - 1];
                return 0;
            case 0x23:
                intStack[sp++] = -1;
                return 0;
            // w, a, b, c becomes w & (a | b): the old top is dropped, a | b is formed one slot
            // lower, three entries go, and the result lands in w's slot.
            case 0x24:
                objectStack[sp - 1] = null;
                intStack[sp - 3] = intStack[sp - 2] | intStack[sp - 3];
                sp -= 3;
                intStack[sp - 1] = intStack[sp - 1] & intStack[sp];
                return 0;
            // XOR with -1 flips every bit of the top, then the local swaps the pair: a, b becomes
            // ~b, a. Example: 4, 0 gives -1, 4.
            case 0x25: {
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                int top = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = top;
                return 0;
            }
            // Pops one entry, then a, b becomes a - b, 1 without changing depth.
            case 0x26:
                objectStack[--sp] = null;
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                intStack[sp - 1] = 1;
                return 0;
            // Subtraction a - b, popping one.
            case 0x27:
                intStack[sp - 2] = intStack[sp - 2] - intStack[--sp];
                return 0;
            // Reduces the top modulo 2 in place with Java's %, so negative values give -1: -3
            // becomes -1, 5 becomes 1.
            case 0x28:
                intStack[sp] = 2;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 0x29:
                result = (intStack[--sp] != 0) ? 0 : 1;
                return 0;
            // Pops the top int into result.
            case 0x2A:
                result = intStack[--sp];
                return 0;
            // Constant pushes: 0x2B to 0x2E, 0x57, 0x59, 0x64, 0x73, 0x7D, 0x8B, 0x8D and 0x92 to
            // 0x97 each push one fixed int.
            case 0x2B:
                intStack[sp++] = 48;
                return 0;
            case 0x2C:
                intStack[sp++] = 62;
                return 0;
            case 0x2D:
                intStack[sp++] = 18;
                return 0;
            case 0x2E:
                intStack[sp++] = 28;
                return 0;
            // Resets to a one-entry stack holding input. Only object slots below the old sp are
            // nulled, ints stay as they were, and when the old sp exceeded 7 the loop also clears
            // object locals from slot 7 up.
            case 0x2F:
                for (int idx = sp - 1; idx >= 0; idx--) {
                    objectStack[idx] = null;
                }
                objectStack[0] = input;
                sp = 1;
                return 0;
            // This and the following local cases pop into or push from fixed object slots, nulling
            // the vacated stack slot after each pop.
            case 0x30:
                objectStack[9] = objectStack[--sp];
                objectStack[sp] = null;
                return 0;
            // Stores the top object in slot 10 and puts int 0 at the same position, so depth is
            // unchanged.
            case 0x31:
                objectStack[10] = objectStack[--sp];
                objectStack[sp] = null;
                intStack[sp++] = 0;
                return 0;
            // Int locals use slots 11 and 13 of intStack; they are apart from object slot 11 used
            // by 0x4B and 0x4C.
            case 0x32:
                intStack[11] = intStack[--sp];
                return 0;
            // Pushes two entries, int local 11 then object local 9, each into its own array at
            // consecutive positions; 0x35 pushes the same two in the other order.
            case 0x33:
                intStack[sp] = intStack[11];
                objectStack[sp + 1] = objectStack[9];
                sp += 2;
                return 0;
            // Pops two ints and sets result to 0 when the lower one is at least the upper, else 1.
            // Example: 3, 7 gives 1.
            case 0x34:
                result = (intStack[sp - 2] >= intStack[sp - 1]) ? 0 : 1;
                sp -= 2;
                return 0;
            case 0x35:
                objectStack[sp] = objectStack[9];
                intStack[sp + 1] = intStack[11];
                sp += 2;
                return 0;
            // Duplicates the top object reference, not the object itself.
            case 0x36:
                objectStack[sp] = objectStack[sp++ - 1];
                return 0;
            case 0x37:
                objectStack[12] = objectStack[--sp];
                objectStack[sp] = null;
                return 0;
            case 0x38:
                intStack[13] = intStack[--sp];
                return 0;
            case 0x39:
                objectStack[sp++] = objectStack[12];
                return 0;
            // Moves the top object into local 14 and puts local 12 in its place; depth is
            // unchanged.
            case 0x3A:
                objectStack[14] = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[sp++] = objectStack[12];
                return 0;
            case 0x3B:
                objectStack[15] = objectStack[--sp];
                objectStack[sp] = null;
                return 0;
            // Stores the top object in local 16 and pushes int local 13 into the freed position.
            case 0x3C:
                objectStack[16] = objectStack[--sp];
                objectStack[sp] = null;
                intStack[sp++] = intStack[13];
                return 0;
            case 0x3D:
                objectStack[sp++] = objectStack[14];
                return 0;
            case 0x3E:
                objectStack[sp++] = objectStack[15];
                return 0;
            case 0x3F:
                objectStack[sp++] = objectStack[16];
                return 0;
            case 0x40:
                objectStack[sp++] = objectStack[10];
                return 0;
            case 0x41:
                intStack[sp++] = intStack[11];
                return 0;
            case 0x42:
                intStack[sp++] = 1;
                return 0;
            // Duplicates the top pair twice and replaces the last copy's top with the AND: a, b
            // becomes a, b, a, b, a & b.
            case 0x43:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 3] = intStack[sp + 1];
                intStack[sp + 2] = intStack[sp];
                sp += 3;
                intStack[sp - 1] = intStack[sp - 1] & intStack[sp];
                return 0;
            // Flips the bits of the top and tucks a copy under the two below: a, b, c becomes ~c,
            // a, b, ~c.
            case 0x44:
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                intStack[sp] = intStack[sp++ - 1];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = intStack[sp - 1];
                return 0;
            // Same sinking pattern as 0x16 but with AND: w, x, a, b becomes a & b, w, x.
            case 0x45:
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2] ;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4] ;
                intStack[sp - 4] = intStack[sp - 1];
                objectStack[--sp] = null;
                return 0;
            // a, b becomes a ^ ~b, where ~b comes from XOR with the -1 parked at sp. Example: 5, 0
            // gives -6.
            case 0x46:
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[--sp];
                return 0;
            // a, b becomes a & b, 1 with depth unchanged.
            case 0x47:
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = 1;
                return 0;
            // Shift-left popping one; Java uses only the low five bits of the count, so a count of
            // 33 shifts by 1.
            case 0x48:
                intStack[sp - 2] = intStack[sp - 2] << intStack[--sp];
                return 0;
            case 0x49:
                intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
                return 0;
            // Pops the top; result is 0 for zero or negative values and 1 for positive ones.
            case 0x4A:
                result = (intStack[--sp] <= 0) ? 0 : 1;
                return 0;
            // Saves the top object in object slot 11 and replaces it with local 10.
            case 0x4B:
                objectStack[11] = objectStack[--sp];
                objectStack[sp] = null;
                objectStack[sp++] = objectStack[10];
                return 0;
            case 0x4C:
                objectStack[sp++] = objectStack[11];
                return 0;
            case 0x4D:
                intStack[sp] = 2;
                intStack[sp + 1] = 2;
                sp += 2;
                return 0;
            // Both a and b are popped: a % b is computed into a's slot, which then falls above the
            // new sp and has its object nulled; b equal to 0 still throws ArithmeticException.
            case 0x4E:
                intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];
                objectStack[--sp] = null;
                return 0;
            case 0x4F:
                intStack[sp] = 93;
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                return 0;
            // XOR of the top pair, copied beneath the two entries below and kept on top: w, x, a,
            // b becomes a ^ b, w, x, a ^ b.
            case 0x50:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2] ;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4] ;
                intStack[sp - 4] = intStack[sp - 1];
                return 0;
            // w, a, b becomes w ^ a ^ b with depth down by two.
            case 0x51:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                sp -= 2;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                return 0;
            // a, b becomes -(a << b).
            case 0x52:
                intStack[sp - 2] = intStack[sp - 2] << intStack[--sp];
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            // a, b becomes a ^ -b; the negation happens before the pop.
            case 0x53:
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[--sp];
                return 0;
            // a, b becomes a & -b, 1. Example: 13, 4 gives 12, 1 because -4 clears the two low
            // bits.
            case 0x54:
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = 1;
                return 0;
            // w, a, b becomes s, s where s = w + (a << b). Example: 1, 3, 2 gives 13, 13.
            case 0x55:
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] + intStack[sp - 2];
                sp--;
                intStack[sp - 1] = intStack[sp - 2];
                return 0;
            // Reduces the top modulo 128 in place; a negative top stays negative, so -130 becomes
            // -2.
            case 0x56:
                intStack[sp] = 128;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 0x57:
                intStack[sp++] = 5;
                return 0;
            // Pops two entries; the shift result is written below the new sp and so dropped, as in
            // 0x13.
            case 0x58:
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                sp -= 2;
                objectStack[sp] = null;
                return 0;
            case 0x59:
                intStack[sp++] = 41;
                return 0;
            // Pushes -1 and duplicates the top pair, as 0x83 also does: a becomes a, -1, a, -1.
            case 0x5A:
                intStack[sp] = -1;
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                return 0;
            case 0x5B:
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                return 0;
            // Swaps the top two with three XORs; this holds because sp - 1 and sp - 2 are always
            // different slots.
            case 0x5C:
                intStack[sp - 1] ^= intStack[sp - 1 - 1] ;
                intStack[sp - 1 - 1] ^= intStack[sp - 1];
                intStack[sp - 1] ^= intStack[sp - 1 - 1];
                return 0;
            // w, a, b becomes w | (a & b).
            case 0x5D:
                intStack[sp - 2] = intStack[sp - 1] & intStack[sp - 2];
                sp -= 2;
                intStack[sp - 1] = intStack[sp - 1] | intStack[sp];
                return 0;
            // Swaps the top pair, nulls the top object, then pops two and subtracts: w, a, b
            // becomes w - b, with a dropped.
            case 0x5E:
                intStack[sp - 1] ^= intStack[sp - 2];
                intStack[sp - 2] ^= intStack[sp - 1];
                intStack[sp - 1] ^= intStack[sp - 2];
                objectStack[sp - 1] = null;
                sp -= 2;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                return 0;
            // a becomes a, 1, a, -1: push 1, duplicate the pair, negate the new top.
            case 0x5F:
                intStack[sp] = 1;
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            // Rotates the top three: a, b, c becomes c, a, b, done as the 0x0E tuck followed by a
            // pop.
            case 0x60:
                intStack[sp] = intStack[sp++ - 1];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = intStack[sp - 1];
                objectStack[--sp] = null;
                return 0;
            // a, b becomes a & -b.
            case 0x61:
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] & intStack[--sp];
                return 0;
            case 0x62:
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                return 0;
            // a, b becomes a + b, a + b, 128.
            case 0x63:
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp] = 128;
                sp++;
                return 0;
            case 0x64:
                intStack[sp++] = 85;
                return 0;
            // Duplicates the top pair twice and pushes -1: a, b becomes a, b, a, b, a, b, -1, so
            // sp grows by five.
            case 0x65:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 3] = intStack[sp + 1];
                intStack[sp + 2] = intStack[sp];
                sp += 5;
                intStack[sp - 1] = -1;
                return 0;
            // Rotates the top three as 0x60 and then swaps the top pair: a, b, c becomes c, b, a.
            case 0x66:
                intStack[sp] = intStack[sp++ - 1] ;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4] ;
                intStack[sp - 4] = intStack[sp - 1];
                objectStack[--sp] = null;
                intStack[sp - 1] ^= intStack[sp - 2];
                intStack[sp - 2] ^= intStack[sp - 1];
                intStack[sp - 1] ^= intStack[sp - 2];
                return 0;
            // w, a, b becomes w & (a ^ b).
            case 0x67:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                sp -= 2;
                intStack[sp - 1] = intStack[sp - 1] & intStack[sp];
                return 0;
            // Pops three entries; w ^ a ^ b is formed in the lowest of them, which ends up above
            // the new sp.
            case 0x68:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] ^ intStack[sp - 2];
                sp -= 3;
                objectStack[sp] = null;
                return 0;
            // a becomes a, ~a.
            case 0x69:
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = -1;
                sp++;
                intStack[sp - 1] ^= intStack[sp];
                return 0;
            // Swaps then pops, so a, b becomes b.
            case 0x6A:
                intStack[sp - 1] ^= intStack[sp - 1 - 1] ;
                intStack[sp - 1 - 1] ^= intStack[sp - 1];
                intStack[sp - 1] ^= intStack[sp - 1 - 1];
                objectStack[--sp] = null;
                return 0;
            // a, b becomes a - b - 1: the 1 written at sp - 1 is subtracted as the pop happens.
            // Example: 10, 3 gives 6.
            case 0x6B:
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                intStack[sp - 1] = 1;
                intStack[sp - 2] = intStack[sp - 2] - intStack[--sp];
                return 0;
            // a becomes a, a, 128.
            case 0x6C:
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                sp += 2;
                return 0;
            // Pushes -103 and duplicates the pair, as 0x0A does with -17.
            case 0x6D:
                intStack[sp] = 103;
                intStack[sp] = -intStack[sp];
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                return 0;
            // a, b becomes a, -b, a, -b.
            case 0x6E:
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                sp += 2;
                return 0;
            // a, b becomes -(a ^ b).
            case 0x6F:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[--sp];
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            // a, b becomes a, b, a ^ b.
            case 0x70:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                sp++;
                intStack[sp - 1] ^= intStack[sp];
                return 0;
            // Rotates a, b, c into c, a, b using slot sp as scratch, nulls the object there, then
            // ANDs the top pair, giving c, a & b.
            case 0x71:
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp];
                objectStack[sp] = null;
                intStack[sp - 2] = intStack[sp - 2] & intStack[--sp];
                return 0;
            // a, b becomes a + b, a + b.
            case 0x72:
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                return 0;
            case 0x73:
                intStack[sp++] = 119;
                return 0;
            // Like 0x43 with XOR: a, b becomes a, b, a, b, a ^ b.
            case 0x74:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 3] = intStack[sp + 1];
                intStack[sp + 2] = intStack[sp];
                sp += 3;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                return 0;
            // Overwrites the top with a copy of the pair below and pushes -1: a, b, c becomes a,
            // b, a, b, -1.
            case 0x75:
                objectStack[sp - 1] = null;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                sp += 2;
                intStack[sp - 1] = -1;
                return 0;
            // a, b becomes b, ~a: swap, then flip the bits of the new top.
            case 0x76:
                intStack[sp - 1] ^= intStack[sp - 2];
                intStack[sp - 2] ^= intStack[sp - 1];
                intStack[sp - 1] ^= intStack[sp - 2];
                intStack[sp] = -1;
                intStack[sp - 1] = intStack[sp] ^ intStack[sp - 1];
                return 0;
            // a, b becomes a, b, a, -b.
            case 0x77:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                sp += 2;
                return 0;
            // a, b becomes (a | b) << 1.
            case 0x78:
                intStack[sp - 2] = intStack[sp - 2] | intStack[--sp];
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                return 0;
            // w, a, b becomes w - (a ^ -b).
            case 0x79:
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                sp -= 2;
                intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
                return 0;
            // a becomes a, a % 128.
            case 0x7A:
                intStack[sp] = intStack[sp - 1];
                intStack[sp + 1] = 128;
                sp++;
                intStack[sp - 1] %= intStack[sp];
                return 0;
            case 0x7B:
                intStack[sp] = 23;
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                return 0;
            // Replaces the top object with its int length: the object must be an int[], else the
            // cast throws ClassCastException, and null throws NullPointerException. The object
            // slot is nulled and the length goes into the int slot at the same position.
            case 0x7C: {
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                return 0;
            }
            case 0x7D:
                intStack[sp++] = 87;
                return 0;
            // a, b becomes a, b, a & -b.
            case 0x7E:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                sp++;
                intStack[sp - 1] &= intStack[sp];
                return 0;
            // Same rotation as 0x71, then negates the new top: a, b, c becomes c, a, -b.
            case 0x7F:
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp];
                objectStack[sp] = null;
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            // w, a, b becomes s, s with s = w + (a | b).
            case 0x80:
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] + intStack[sp - 2];
                sp--;
                intStack[sp - 1] = intStack[sp - 2];
                return 0;
            // Pushes 121 twice; the second copy is read from the first after sp moves.
            case 0x81:
                intStack[sp] = 121;
                sp += 2;
                intStack[sp - 1] = intStack[sp - 2];
                return 0;
            // a becomes a, -1, a; the last entry is a & -1, which equals a.
            case 0x82:
                intStack[sp] = -1;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 2;
                intStack[sp - 1] = intStack[sp - 1] & intStack[sp];
                return 0;
            case 0x83:
                intStack[sp] = 1;
                intStack[sp] = -intStack[sp];
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                return 0;
            // Left shift of the top pair, sunk like 0x50: w, x, a, b becomes a << b, w, x, a << b.
            case 0x84:
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2] ;
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4] ;
                intStack[sp - 4] = intStack[sp - 1];
                return 0;
            // w, a, b becomes d, d with d = w - (a ^ b).
            case 0x85:
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                sp--;
                intStack[sp - 1] = intStack[sp - 2];
                return 0;
            case 0x86:
                intStack[sp] = 123;
                sp += 3;
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 2] = intStack[sp - 4];
                return 0;
            // a, b becomes a, b, a, ~b.
            case 0x87:
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 2] = -1;
                sp += 2;
                intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
                return 0;
            // Keeps depth: w, a, b becomes w, a | b, w ^ (a | b), using slot sp as scratch.
            case 0x88:
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 1] = intStack[sp] ^ intStack[sp - 1];
                return 0;
            // Pops one, then a, b becomes a & b, 1.
            case 0x89:
                objectStack[--sp] = null;
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                intStack[sp - 1] = 1;
                return 0;
            // w, a, b becomes w + (a << b).
            case 0x8A:
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                sp -= 2;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                return 0;
            case 0x8B:
                intStack[sp++] = 17;
                return 0;
            // Keeps depth: w, a, b becomes w, a << b, w & (a << b).
            case 0x8C:
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 1] = intStack[sp] & intStack[sp - 1];
                return 0;
            case 0x8D:
                intStack[sp++] = 3;
                return 0;
            // a becomes a, 59, a & 59.
            case 0x8E:
                intStack[sp] = 59;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                sp += 2;
                intStack[sp - 1] = intStack[sp - 1] & intStack[sp];
                return 0;
            // Rotates as 0x71 then ORs: a, b, c becomes c, a | b.
            case 0x8F:
                intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp];
                objectStack[sp] = null;
                intStack[sp - 2] = intStack[sp - 2] | intStack[--sp];
                return 0;
            // a becomes -a, a: negate, duplicate, then negate the copy back.
            case 0x90:
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp] = intStack[sp++ - 1];
                intStack[sp - 1] = -intStack[sp - 1];
                return 0;
            // a, b becomes a - b, a - b, 128.
            case 0x91:
                intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp] = 128;
                sp++;
                return 0;
            case 0x92:
                intStack[sp++] = 0;
                return 0;
            case 0x93:
                intStack[sp++] = 51;
                return 0;
            case 0x94:
                intStack[sp++] = 65;
                return 0;
            case 0x95:
                intStack[sp++] = 13;
                return 0;
            case 0x96:
                intStack[sp++] = 53;
                return 0;
            case 0x97:
                intStack[sp++] = 36;
                return 0;
            // Unrecognised opcodes change no state and are returned as is; an opcode of 0 also
            // lands here and returns 0, the same value a handled opcode returns.
            default:
                return opcode;
        }
    }
}
