/*
 * Runs a small stack machine one opcode at a time: the caller fills the public operand fields,
 * calls execute with an opcode, and reads the public result fields. Five parallel ten-slot arrays
 * share one stack pointer, so an opcode that pushes an int leaves the object slot at that index as
 * it was. The constructors put one or two objects in the reserved object slots 8 and 9, which
 * opcodes 0x1 and 0x2f copy onto the stack. A second cursor, set by opcode 0x3, walks upward
 * through popped slots to read them back out.
 */
package com.quavavio.threedsv2.core.io;

public class StackMachine7
{
    /**
     * Output registers written by execute; of these, only intResult and objectResult are assigned,
     * and each keeps its value until a later opcode overwrites it.
     */
    public int           intResult;
    public long          longResult;
    public float         floatResult;
    public double        doubleResult;
    public Object        objectResult;
    /**
     * Input registers set before calling execute; intOperand feeds opcodes 0x3 and 0x10,
     * objectOperand feeds 0x2 and 0x2e, and the long, float and double operands are not read.
     */
    public int           intOperand;
    public long          longOperand;
    public float         floatOperand;
    public double        doubleOperand;
    public Object        objectOperand;

    /**
     * One index addresses all five arrays. Pushing past slot 7 writes over the reserved object
     * slots 8 and 9, and pushing past slot 9 throws ArrayIndexOutOfBoundsException.
     */
    private final int[]    intStack     = new int[10];
    private final long[]   longStack    = new long[10];
    private final float[]  floatStack   = new float[10];
    private final double[] doubleStack  = new double[10];
    private final Object[] objectStack  = new Object[10];

    /**
     * sp is the next free slot, so sp-1 is the top entry; rp stays -1 until opcode 0x3 sets it,
     * and opcodes 0x4 and 0x6 read through it.
     */
    private int sp;
    private int rp;

    /**
     * Starts with an empty stack and slot 9 left null, so opcode 0x2f pushes null in this form.
     */
    public StackMachine7(Object object)
    {
        objectStack[8] =  object;
        sp = 0;
        rp = -1;
    }

    public StackMachine7(Object object, Object object2)
    {
        objectStack[8] =  object;
        objectStack[9] =  object2;
        sp = 0;
        rp = -1;
    }
    
    // Runs one stack operation; returns 0 when the opcode is handled, otherwise the opcode itself.
    public int execute(int instruction)
    {
        // Binary operators pop the right operand with --sp inside the index and overwrite the left
        // one in place; with 7 and 3 on top, 0x1f leaves 4 and lowers sp by one.
        switch (instruction)
        {
        case 0x1:
            objectStack[sp++] = objectStack[8];
            break;
        case 0x2:
            objectStack[sp++] = objectOperand;
            break;
        case 0x3:
            // Drops intOperand entries and aims rp at the lowest dropped slot, so 0x4 and 0x6 read
            // them back in push order; with sp 5 and intOperand 2, sp and rp become 3 and slots 3
            // then 4 are read.
            sp-=intOperand; rp = sp; break;
        case 0x4:
            intResult = intStack[rp++]; break;
        case 0x5:
            intStack[sp++] = 0; intStack[sp++] = '-'; break;
        case 0x6:
            // Nulls the slot after reading, so the array no longer holds that reference.
            objectResult = objectStack[(rp)]; objectStack[rp++] = null; break;
        case 0x7:
            intStack[sp++] = 1; break;
        case 0x8:
            objectStack[sp++] = null; break;
        case 0x9:
            intStack[sp++] = 0; break;
        case 0xa:
            intStack[sp++] = '-'; break;            
        case 0xb:
            intStack[sp++] = 0; intStack[sp++] = 0x15e; break;
        case 0xc:
            // Both 2s are written above the top but sp advances only once, so the net effect is
            // pushing 2 % 2 = 0.
            intStack[sp] = 2; intStack[sp+1] = 2;
            sp++;
            intStack[sp-1] %= intStack[sp];
            break;
        case 0xd:
            objectStack[--sp] = null; break;
        case 0xe:
            break;
        case 0xf:
            // Moves the top object into objectResult without lowering sp, so the cleared position
            // still counts as live.
            objectResult = objectStack[(sp-1)]; objectStack[(sp-1)] = null;
            break;
        case 0x10:
            intStack[sp++] = intOperand;
            break;
        case 0x11:
            // Pushes -5 and then duplicates the top two entries; a top of 7 becomes 7, -5, 7, -5.
            intStack[sp] = 5; intStack[sp] = -intStack[sp];
            sp += 3;
            intStack[sp-1] = intStack[sp-3]; intStack[sp-2] = intStack[sp-4];
            break;
        case 0x12:
            // Negates the top and duplicates the top two; 3, 4 becomes 3, -4, 3, -4.
            intStack[sp-1] = -intStack[sp - 1];
            sp += 2;
            intStack[sp-1] = intStack[sp-3]; intStack[sp-2] = intStack[sp-4];
            break;
        case 0x13:
            // XORs the top two entries and rotates the result under the two entries below; 1, 2,
            // 5, 3 becomes 6, 1, 2.
            intStack[sp-2] = intStack[sp-2] ^ intStack[sp - 1];
            intStack[sp-1] = intStack[sp-2];
            int t19 = intStack[sp-2];
            intStack[sp-2] = intStack[sp-3];
            intStack[sp-3] = intStack[sp-4];
            intStack[sp-4] = t19;
            objectStack[--sp] = null;
            break;
        case 0x14:
            intStack[sp-2] = intStack[sp-2] & intStack[(--sp)];
            break;
        case 0x15:
            // ORs the top two entries into the lower one and sets the top to 1 without popping.
            intStack[sp-2] = intStack[sp-2] | intStack[sp-1];
            intStack[sp-1] = 1;
            break;
        case 0x16:
            intStack[sp-2] = intStack[sp-2] << intStack[(--sp)];
            break;
        case 0x17:
            // Duplicates the top under the two entries beneath it; 1, 2, 3 becomes 3, 1, 2, 3.
            sp++;
            int t23 = intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = intStack[sp-3];
            intStack[sp-3] = intStack[sp-4];
            intStack[sp-4] = t23;
            break;
        case 0x18:
            // Negates the top, repeats the pair and pushes -1; 4, 5 becomes 4, -5, 4, -5, -1.
            intStack[sp-1] = -intStack[sp-1];
            intStack[sp+1] = intStack[sp-1];
            intStack[sp] = intStack[sp-2];
            sp += 3;
            intStack[sp-1] = -1;
            break;
        case 0x19:
            intStack[sp-2] = intStack[sp-2] ^ intStack[(--sp)];
            break;
        case 0x1a:
            // ANDs the top two entries and places a copy of the result below the next two; w, x,
            // y, z becomes (y&z), w, x, (y&z).
            intStack[sp-2] = intStack[sp-2] & intStack[sp-1];
            int t26 = intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = intStack[sp-3];
            intStack[sp-3] = intStack[sp-4];
            intStack[sp-4] = t26;
            break;
        case 0x1b:
            // Swaps the top two, then XORs with -1, which flips every bit; 2, 5 becomes 5, -3.
            int t27 = intStack[sp-1];
            intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = t27;
            intStack[sp] = -1;
            intStack[sp-1] = intStack[sp] ^ intStack[sp-1];
            break;
        case 0x1c:
            // Combines three entries into a|(b&c) and leaves it twice; 1, 6, 3 becomes 3, 3.
            intStack[sp-2] = intStack[sp-1] & intStack[sp-2];
            intStack[sp-3] = intStack[sp-3] | intStack[sp-2];
            sp--;
            intStack[sp-1] = intStack[sp-2];
            break;
        case 0x1d:
            intStack[sp-1] = -intStack[sp-1];
            intStack[sp++] = -1;
            break;
        case 0x1e:
            // Pops, XORs into the new top and swaps it with the entry below; 4, 2, 3 becomes 1, 4.
            sp--;
            intStack[sp-1] = intStack[sp] ^ intStack[sp-1];
            int t30 = intStack[sp-1];
            intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = t30;
            break;
        case 0x1f:
            intStack[sp-2] = intStack[sp-2] - intStack[(--sp)];
            break;
        case 0x20:
            // Subtracts and writes the difference into both top slots without popping.
            intStack[sp-2] = intStack[sp-2] - intStack[sp-1];
            intStack[sp-1] = intStack[sp-2];
            break;
        case 0x21:
            // The slot at sp is used as scratch for the divisor, so sp does not change.
            intStack[sp] = 128;
            intStack[sp-1] = intStack[sp-1] % intStack[sp];
            break;
        case 0x22:
            // Pops and maps any nonzero value to 1; 0x2c gives the inverse mapping.
            intResult = intStack[--sp] == 0 ? 0 : 1;
            break;
        case 0x23:
            intStack[sp] = 2;
            intStack[sp-1] = intStack[sp-1] % intStack[sp];
            break;
        case 0x24:
            intStack[sp++] = 93;
            break;
        case 0x25:
            intStack[sp++] = 0;
            break;
        case 0x26:
            intStack[sp-2] = intStack[sp-2] / intStack[(--sp)];
            break;
        case 0x27:
            // Pushes 65 and then x ^ 65 above x; 1 becomes 1, 65, 64.
            intStack[sp] = 65;
            intStack[sp+2] = intStack[sp];
            intStack[sp+1] = intStack[sp-1];
            sp += 2;
            intStack[sp-1] = intStack[sp-1] ^ intStack[sp];
            break;
        case 0x28:
            // Rotates the top three to c, a, b, then pops and ANDs; 5, 6, 3 becomes 3, 4.
            int t40 = intStack[sp] = intStack[sp-1];
            intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = intStack[sp-3];
            intStack[sp-3] = t40;
            objectStack[sp] = null;
            sp--;
            intStack[sp-1] = intStack[sp-1] & intStack[sp];
            break;
        case 0x29:
            // Leaves a + (b << c) twice; 1, 2, 3 becomes 17, 17.
            intStack[sp-2] = intStack[sp-2] << intStack[sp-1];
            intStack[sp-3] = intStack[sp-3] + intStack[sp-2];
            sp--;
            intStack[sp-1] = intStack[sp-2];
            break;
        case 0x2a:
            intStack[sp++] = 128;
            break;
        case 0x2b:
            intStack[sp-2] = intStack[sp-2] % intStack[(--sp)];
            break;
        case 0x2c:
            intResult = intStack[--sp] != 0 ? 0 : 1;
            break;
        case 0x2d:
            intResult = intStack[--sp];
            break;
        case 0x2e:
            // Clears the live object slots and restarts with objectOperand as the only entry; int
            // slots keep their old values.
            for (int i = sp - 1; i >= 0; i--)
            {
                objectStack[i] = null;
            }
            sp = 1;
            objectStack[0] = objectOperand;
            break;
        case 0x2f:
            objectStack[sp++] = objectStack[9];
            break;
        case 0x30:
            intStack[sp++] = 2; intStack[sp++] = 2;
            break;
        case 0x31:
            intStack[sp-2] = intStack[sp-2] % intStack[(--sp)];
            objectStack[--sp] = null;
            break;
        case 0x32:
            // Reads the top without popping it.
            intResult = intStack[sp-1];
            break;
        case 0x33:
            // Pushes 19 and duplicates the pair; x becomes x, 19, x, 19.
            intStack[sp] = 19;
            sp += 3;
            intStack[sp-1] = intStack[sp-3];
            intStack[sp-2] = intStack[sp-4];
            break;
        case 0x34:
            // Rotates a, b, c to c, a, b without changing sp, then clears the scratch object slot
            // above the top.
            int t52 = intStack[sp] = intStack[sp-1];
            intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = intStack[sp-3];
            intStack[sp-3] = t52;
            objectStack[sp] = null;
            break;
        case 0x35:
            // Duplicates the top two entries.
            sp += 2;
            intStack[sp-1] = intStack[sp-3];
            intStack[sp-2] = intStack[sp-4];
            break;
        case 0x36:
            // Computes a ^ -b from a, b and pops one entry.
            intStack[sp-1] = -intStack[sp-1];
            intStack[sp-2] = intStack[sp-2] ^ intStack[(--sp)];
            break;
        case 0x37:
            objectStack[--sp] = null;
            intStack[sp-1] = -intStack[sp-1];
            break;
        case 0x38:
            intStack[sp-2] = intStack[sp-2] & intStack[sp-1];
            intStack[sp-1] = 1;
            break;
        case 0x39:
            intStack[sp-2] = intStack[sp-2] + intStack[(--sp)];
            break;
        case 0x3a:
            sp++;
            intStack[sp-1] = intStack[sp-2];
            break;
        case 0x3b:
            intStack[sp++] = 2;
            break;
        case 0x3c:
            Object array = objectStack[sp-1];
            objectStack[sp-1] = null;
            intStack[sp-1] = ((int[]) array).length;
            objectStack[--sp] = null;
            break;
        case 0x3d:
            intStack[sp++] = 17;
            break;
        case 0x3e:
            // Works like 0x1a but then pops, so w, x, y, z ends as (y&z), w, x.
            intStack[sp-2] = intStack[sp-2] & intStack[sp-1];
            int t62 = intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = intStack[sp-3];
            intStack[sp-3] = intStack[sp-4];
            intStack[sp-4] = t62;
            objectStack[--sp] = null;
            break;
        case 0x3f:
            // Pops, ORs, then negates; 1, 2 becomes -3.
            sp--;
            intStack[sp-1] = intStack[sp] | intStack[sp-1];
            intStack[sp-1] = -intStack[sp-1];
            break;
        case 0x40:
            sp += 2;
            intStack[sp-1] = intStack[sp-3];
            intStack[sp-2] = intStack[sp-4];
            intStack[sp-1] = -intStack[sp-1];
            break;
        case 0x41:
            intStack[sp-1] = -intStack[sp-1];
            break;
        case 0x42:
            intStack[sp-2] = intStack[sp-2] | intStack[(--sp)];
            break;
        case 0x43:
            // Keeps x and pushes x % 128; 300 becomes 300, 44.
            intStack[sp] = intStack[sp-1];
            intStack[sp+1] = 128;
            sp++;
            intStack[sp-1] %= intStack[sp];
            break;
        case 0x44:
            intStack[sp++] = 111;
            break;
        case 0x45:
            // Shifts the top left by one, which doubles it; sp is unchanged.
            intStack[sp] = 1;
            intStack[sp-1] = intStack[sp-1] << intStack[sp];
            break;
        case 0x46:
            // Flips every bit of the top, then duplicates it under the two entries beneath; 1, 2,
            // 3 becomes -4, 1, 2, -4.
            intStack[sp] = -1;
            intStack[sp-1] = intStack[sp-1] ^ intStack[sp];
            sp++;
            int t70 = intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = intStack[sp-3];
            intStack[sp-3] = intStack[sp-4];
            intStack[sp-4] = t70;
            break;
        case 0x47:
            // Negates the top, then pushes a ^ -b; 1, 2 becomes 1, -2, -1.
            intStack[sp-1] = -intStack[sp-1];
            intStack[sp+1] = intStack[sp-1];
            intStack[sp] = intStack[sp-2];
            sp++;
            intStack[sp-1] ^= intStack[sp];
            break;
        case 0x48:
            intStack[sp++] = 109;
            break;
        case 0x49:
            intStack[sp++] = -1;
            break;
        case 0x4a:
            int t74 = intStack[sp-1];
            intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = t74;
            break;
        case 0x4b:
            // Subtracts into the lower slot and sets the top to 1 without popping.
            intStack[sp-2] = intStack[sp-2] - intStack[sp-1];
            intStack[sp-1] = 1;
            break;
        case 0x4c:
            intStack[sp++] = 46; break;
        case 0x4d:
            intStack[sp] = 0;
            intStack[sp-1] = intStack[sp-1] / intStack[sp];
            objectStack[--sp] = null;
            break;
        case 0x4e:
            intStack[sp++] = 37;
            break;
        case 0x4f:
            // Leaves the bitwise NOT of a & b; 6, 3 becomes -3.
            intStack[sp-2] = intStack[sp-2] & intStack[sp-1];
            intStack[sp-1] = -1;
            intStack[sp-2] = intStack[sp-2] ^ intStack[(--sp)];
            break;
        case 0x50:
            // Computes a & (b|c), pops one entry and copies the result below the next two; 1, 2,
            // 7, 4, 2 becomes 6, 1, 2, 6.
            intStack[sp-2] = intStack[sp-1] | intStack[sp-2];
            intStack[sp-3] = intStack[sp-3] & intStack[sp-2];
            sp--;
            int t80 = intStack[sp-1] = intStack[sp-2];
            intStack[sp-2] = intStack[sp-3];
            intStack[sp-3] = intStack[sp-4];
            intStack[sp-4] = t80;
            break;
        case 0x51:
            intStack[sp] = -1;
            intStack[sp-1] = intStack[sp] ^ intStack[sp-1];
            break;
        case 0x52:
            intStack[sp] = 37;
            intStack[sp+1] = 0;
            sp++;
            intStack[sp-1] /= intStack[sp];
            break;
        case 0x53:
            intStack[sp++] = 49;
            break;
        case 0x54:
            intStack[sp++] = 28;
            break;
        case 0x55:
            intStack[sp++] = 68;
            break;
        case 0x56:
            intStack[sp++] = 38;
            break;
        default:
            // Unknown opcodes leave the stack untouched and return themselves, which lets the
            // caller handle them.
            return instruction;
        }

        return 0;
    }
}
