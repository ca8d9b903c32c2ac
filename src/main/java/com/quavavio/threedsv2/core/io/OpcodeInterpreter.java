/*
 * Runs integer opcodes as steps of a small stack machine. The int and Object stacks share one
 * depth counter, sp, so slot i pairs an int cell with an object cell. A caller sets operand or
 * input, calls execute once per opcode, and then reads result or popped. Most opcodes push a
 * constant, combine the top few ints with arithmetic or bitwise operators, or reorder and copy
 * them in place. Opcode 1 sets pointer to a base below the top, so opcodes 2 and 28 can read the
 * dropped slots upward in push order.
 */
package com.quavavio.threedsv2.core.io;

public class OpcodeInterpreter {

    /**
     * Opcode 1 reads this as the number of slots to drop, and opcode 9 reads it as the value to
     * push, so it must be set before that call.
     */
    public int operand;
    /**
     * Opcode 3 pushes this as an object, and opcode 44 makes it the only entry.
     */
    public  Object input;
    /**
     * Only opcodes 28, 29, 42, 46 and 48 write this; the others leave the previous value.
     */
    public int result;
    /**
     * Set by opcodes 2 and 8, which also null the slot they read.
     */
    public Object popped;
    
    /**
     * Each stack has ten slots indexed by sp, so a push at depth ten or a read below zero throws
     * ArrayIndexOutOfBoundsException. Several opcodes write scratch values at index sp or above
     * before they move sp.
     */
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    /**
     * Slots 8 and 9 also hold the constructor arguments, which stay there until a push reaches
     * that depth.
     */
    private final Object[] objectStack = new Object[10];
    private int sp;
    /**
     * Read cursor for opcodes 2 and 28, advanced one slot per read. It starts at -1, and only
     * opcode 1 gives it a valid index.
     */
    private int pointer;

    // Runs one stack-machine instruction; unknown opcodes are returned unchanged.
    public int execute(int opCode)
    {
    // Once it is done, each case returns 0. Many pops also null the matching object cell so the
    // array no longer references it.
    switch(opCode)
        {	case 1: sp -= operand;pointer=sp; return 0;
            // Advances pointer and nulls the slot just read, without changing sp.
            case 2: popped=objectStack[pointer++]; objectStack[pointer-1]=null; return 0;
            case 3: objectStack[sp++]=input; return 0;
            case 4: objectStack[sp++]=objectStack[8]; return 0;
            case 5: intStack[sp++]=2; return 0;
            // Computes a % b and then pops that remainder as well, so depth falls by two.
            case 6: sp--; intStack[sp-1]= (intStack[sp-1] % intStack[sp]); objectStack[--sp]=null; return 0;
            case 7: return 0;
            case 8: popped=objectStack[sp-1]; objectStack[sp-1]=null; return 0;
            case 9: intStack[sp++]=operand; return 0;
            // Writes 57 and a copy of the top t from sp to sp+2, then grows sp by five and copies
            // two of them upward, so t = 4 leaves 57, 4, 57, 4, 57.
            case 10: intStack[sp]=57; intStack[sp+2]=intStack[sp]; intStack[sp+1]=intStack[sp-1]; sp+=5; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; return 0;
            case 11: intStack[sp++]=-1; return 0;
            // Gives a & (b ^ c) from the top three; a = 12, b = 10, c = 6 leaves 12.
            case 12: sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); sp--; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); return 0;
            // Rotates the top three and then swaps the top two, which reverses them: 1, 2, 3
            // becomes 3, 2, 1.
            case 13: { intStack[sp]=intStack[sp-1]; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp]; objectStack[sp]=null; int tmp=intStack[sp-1]; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=tmp; return 0; }
            // XOR with the scratch -1 flips the top, giving a & ~b; a = 13 and b = 5 leave 8.
            case 14: intStack[sp]=-1; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); sp--; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); return 0;
            // ORs the top two, then stores the result both on top and three slots down, at the
            // same depth: w, x, y, z becomes y|z, w, x, y|z. Opcodes 52, 66 and 92 do the same
            // with shift, AND and XOR.
            case 15: intStack[sp-2]= (intStack[sp-2] | intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp-4]; intStack[sp-4]=intStack[sp-1]; return 0;
            case 16: objectStack[--sp]=null; return 0;
            // Copies the top pair: a, b becomes a, b, a, b.
            case 17: sp+=2; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; return 0;
            case 18: intStack[sp]=-1; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); return 0;
            case 19: intStack[sp-2]= (intStack[sp-2] ^ intStack[sp-1]); objectStack[sp-2]=null; sp-=3; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); return 0;
            case 20: intStack[sp++]=1; return 0;
            case 21: sp--; intStack[sp-1]= (intStack[sp-1] << intStack[sp]); return 0;
            case 22: intStack[sp-1]=-intStack[sp-1]; return 0;
            case 23: sp++; intStack[sp-1]=intStack[sp-2]; return 0;
            // Turns a, b, c into b ^ c, which drops a and two slots of depth.
            case 24: { intStack[sp-2]= (intStack[sp-2] ^ intStack[sp-1]); int tmp=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=tmp; sp-=2; objectStack[sp]=null; return 0; }
            case 25: sp--; intStack[sp-1]= (intStack[sp-1] - intStack[sp]); return 0;
            case 26: intStack[sp]=1; intStack[sp-1]= (intStack[sp-1] - intStack[sp]); return 0;
            case 27: intStack[sp]=128; intStack[sp-1]= (intStack[sp-1] % intStack[sp]); return 0;
            // Needs a prior opcode 1, since pointer starts at -1.
            case 28: result=intStack[pointer++]; return 0;
            // Pops the top and sets result to 1 when it was zero, or else 0; opcode 46 sets the
            // opposite.
            case 29: result= (intStack[--sp] == 0)?1:0; return 0;
            case 30: intStack[sp]=2; intStack[sp-1]= (intStack[sp-1] % intStack[sp]); return 0;
            case 31: intStack[sp++]=113; return 0;
            case 32: sp--; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); return 0;
            case 33: sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); return 0;
            // Inserts a copy of the top beneath the next two: 1, 2, 3 becomes 3, 1, 2, 3.
            case 34: sp++; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp-4]; intStack[sp-4]=intStack[sp-1]; return 0;
            case 35: objectStack[sp-1]=null; sp-=2; intStack[sp-1]= (intStack[sp-1] | intStack[sp]); return 0;
            case 36: objectStack[sp-1]=null; sp++; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; return 0;
            // Turns a, b, c into a & b followed by 1, one slot shallower.
            case 37: objectStack[sp-1]=null; intStack[sp-3]= (intStack[sp-3] & intStack[sp-2]); sp--; intStack[sp-1]=1; return 0;
            case 38: sp--; intStack[sp-1]= (intStack[sp-1] + intStack[sp]); return 0;
            // Keeps the top and pushes its remainder modulo 128, so 300 leaves 300, 44.
            case 39: intStack[sp]=intStack[sp-1]; sp++; intStack[sp]=128; intStack[sp-1]= (intStack[sp-1] % intStack[sp]); return 0;
            case 40: intStack[sp++]=23; return 0;
            case 41: intStack[sp]=0; intStack[sp-1]= (intStack[sp-1] / intStack[sp]); sp--; objectStack[sp]=null; return 0;
            case 42: result=intStack[--sp]; return 0;
            case 43: intStack[sp++]=0; return 0;
            // Nulls every object slot below sp and restarts with input as the only entry; pointer
            // is left unchanged.
            case 44: for(int i=sp-1; i>=0; i--) objectStack[i]=null; sp=1; objectStack[0]=input; return 0;
            case 45: objectStack[sp++]=objectStack[9]; return 0;
            case 46: result= (intStack[--sp] == 0)?0:1; return 0;
            // Both scratch writes hold 2, so the value pushed is 2 % 2, which is 0.
            case 47: intStack[sp]=2; sp++; intStack[sp]=2; intStack[sp-1]= (intStack[sp-1] % intStack[sp]); return 0;
            case 48: result=intStack[sp-1]; return 0;
            case 49: intStack[sp++]=81; return 0;
            case 50: intStack[sp-1]=-intStack[sp-1]; sp+=2; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; return 0;
            case 51: intStack[sp-1]=-intStack[sp-1]; sp--; intStack[sp-1]= (intStack[sp-1] | intStack[sp]); return 0;
            case 52: intStack[sp-2]= (intStack[sp-2] << intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp-4]; intStack[sp-4]=intStack[sp-1]; return 0;
            case 53: objectStack[sp-1]=null; intStack[sp-2]=-intStack[sp-2]; sp-=2; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); return 0;
            case 54: intStack[sp++]=128; return 0;
            case 55: sp--; intStack[sp-1]= (intStack[sp-1] % intStack[sp]); return 0;
            case 56: intStack[sp]=29; sp+=2; intStack[sp-1]=intStack[sp-2]; return 0;
            case 57: intStack[sp+1]=intStack[sp-1]; intStack[sp]=intStack[sp-2]; sp++; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); return 0;
            case 58: sp--; intStack[sp-1]= (intStack[sp-1] | intStack[sp]); return 0;
            case 59: { sp--; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); int tmp=intStack[sp-1]; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=tmp; return 0; }
            case 60: sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); sp--; intStack[sp-1]= (intStack[sp-1] - intStack[sp]); return 0;
            case 61: intStack[sp]=1; intStack[sp]=-intStack[sp]; sp += 3; intStack[sp-1]=intStack[sp - 3]; intStack[sp-2]=intStack[sp - 4]; return 0;
            // Moves the top down to third: a, b, c becomes c, a, b. Opcode 69 then also negates
            // the new top.
            case 62: intStack[sp]=intStack[sp-1]; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp]; objectStack[sp]=null; return 0;
            // From a, b, c it leaves two copies of a + (b | c); a = 1, b = 4, c = 2 gives 7, 7.
            case 63: intStack[sp-2]= (intStack[sp-2] | intStack[sp-1]); intStack[sp-3]= (intStack[sp-3] + intStack[sp-2]); sp--; intStack[sp-1]=intStack[sp-2]; return 0;
            case 64: intStack[sp++]=33; return 0;
            case 65: sp+=2; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; intStack[sp-1]=-intStack[sp-1]; return 0;
            case 66: intStack[sp-2]= (intStack[sp-2] & intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp-4]; intStack[sp-4]=intStack[sp-1]; return 0;
            case 67: { int tmp=intStack[sp-1]; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=tmp; intStack[sp++]=-1; return 0; }
            // Folds the top four into a | (b & (c ^ d)), a net pop of three.
            case 68: sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); sp--; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); sp--; intStack[sp-1]= (intStack[sp-1] | intStack[sp]); return 0;
            case 69: intStack[sp]=intStack[sp-1]; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp]; objectStack[sp]=null; intStack[sp-1]=-intStack[sp-1]; return 0;
            case 70: sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); sp--; objectStack[sp]=null; return 0;
            // Gives (a & b) << 1; a = 6 and b = 3 give 4. Opcode 88 does the same with OR.
            case 71: intStack[sp-2]= (intStack[sp-2] & intStack[sp-1]); intStack[sp-1]=1; sp--; intStack[sp-1]= (intStack[sp-1] << intStack[sp]); return 0;
            case 72: intStack[sp-2]= (intStack[sp-2] + intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; intStack[sp++]=128; return 0;
            case 73: intStack[sp]=76; intStack[sp+1]=0; sp++; intStack[sp-1]= (intStack[sp-1] / intStack[sp]); return 0;
            case 74: intStack[sp]=29; intStack[sp-1]= (intStack[sp-1] + intStack[sp]); return 0;
            case 75: { objectStack[sp++]=null; Object top=objectStack[sp-1]; objectStack[sp-1]=null; intStack[sp-1]=((int[])top).length; return 0; }
            // Same layout as opcode 10, with 95 in place of 57.
            case 76: intStack[sp]=95; intStack[sp+2]=intStack[sp]; intStack[sp+1]=intStack[sp-1]; sp=sp+5; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; return 0;
            // XORs the top three together and then pops that result too, so depth falls by three.
            case 77: sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); sp--; objectStack[sp]=null; return 0;
            // Applies opcode 66's pattern and then pops the top copy, leaving r, w, x. Opcodes 89
            // and 99 do the same after 52 and 15.
            case 78: intStack[sp-2]= (intStack[sp-2] & intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp-4]; intStack[sp-4]=intStack[sp-1]; sp--; objectStack[sp]=null; return 0;
            case 79: sp--; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); sp--; intStack[sp-1]= (intStack[sp-1] | intStack[sp]); return 0;
            case 80: intStack[sp-2]= (intStack[sp-2] | intStack[sp-1]); intStack[sp-1]=1; return 0;
            case 81: intStack[sp-1]=-intStack[sp-1]; sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); sp--; intStack[sp-1]= (intStack[sp-1] - intStack[sp]); return 0;
            case 82: intStack[sp++]=69; return 0;
            case 83: intStack[sp-1]=-intStack[sp-1]; sp++; intStack[sp-1]=intStack[sp-2]; intStack[sp-1]=-intStack[sp-1]; return 0;
            case 84: intStack[sp]=-1; intStack[sp+2]=intStack[sp]; intStack[sp+1]=intStack[sp-1]; sp+=4; intStack[sp-1]=-1; return 0;
            case 85: { int tmp=intStack[sp-1]; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=tmp; return 0; }
            // Turns a, b, c, d into b | (c & d) followed by a.
            case 86: { intStack[sp-2]= (intStack[sp-2] & intStack[sp-1]); sp-=2; intStack[sp-1]= (intStack[sp-1] | intStack[sp]); int tmp=intStack[sp-1]; intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=tmp; return 0; }
            case 87: objectStack[sp-1]=null; intStack[sp-2]=-intStack[sp-2]; sp++; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; return 0;
            case 88: intStack[sp-2]= (intStack[sp-2] | intStack[sp-1]); intStack[sp-1]=1; sp--; intStack[sp-1]= (intStack[sp-1] << intStack[sp]); return 0;
            case 89: intStack[sp-2]= (intStack[sp-2] << intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp-4]; intStack[sp-4]=intStack[sp-1]; sp--; objectStack[sp]=null; return 0;
            case 90: intStack[sp++]=37; return 0;
            // Copies the top pair twice: a, b becomes a, b, a, b, a, b.
            case 91: intStack[sp+1]=intStack[sp-1]; intStack[sp]=intStack[sp-2]; sp += 4; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; return 0;
            case 92: intStack[sp-2]= (intStack[sp-2] ^ intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp-4]; intStack[sp-4]=intStack[sp-1]; return 0;
            case 93: objectStack[sp-1]=null; intStack[sp-3]= (intStack[sp-3] & intStack[sp-2]); sp-=3; intStack[sp-1]= (intStack[sp-1] | intStack[sp]); return 0;
            case 94: intStack[sp-1]=-intStack[sp-1]; sp--; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); return 0;
            case 95: intStack[sp-1]=-intStack[sp-1]; sp--; intStack[sp-1]= (intStack[sp-1] & intStack[sp]); return 0;
            case 96: intStack[sp-2]= (intStack[sp-2] + intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; return 0;
            case 97: intStack[sp]=41; sp += 3; intStack[sp-1]=intStack[sp - 3]; intStack[sp-2]=intStack[sp - 4]; return 0;
            // a, b becomes a, b, a, ~b.
            case 98: intStack[sp+1]=intStack[sp-1]; intStack[sp]=intStack[sp-2]; intStack[sp+2]=-1; sp+=2; intStack[sp-1]= (intStack[sp-1] ^ intStack[sp]); return 0;
            case 99: intStack[sp-2]= (intStack[sp-2] | intStack[sp-1]); intStack[sp-1]=intStack[sp-2]; intStack[sp-2]=intStack[sp-3]; intStack[sp-3]=intStack[sp-4]; intStack[sp-4]=intStack[sp-1]; sp--; objectStack[sp]=null; return 0;
            case 100: intStack[sp]=1; intStack[sp-1]= (intStack[sp-1] << intStack[sp]); return 0;
            // The index and the sp increment are evaluated before the right side, so sp-2 names
            // the negated slot and a becomes -a, -a.
            case 101: intStack[sp-1]=-intStack[sp-1]; intStack[sp++]=intStack[sp-2]; return 0;
            case 102: intStack[sp-1]=-intStack[sp-1]; intStack[sp++]=-1; return 0;
            case 103: intStack[sp-2]= (intStack[sp-2] - intStack[sp-1]); intStack[sp-1]=1; return 0;
            case 104: intStack[sp++]=43; return 0;
            case 105: intStack[sp-1]=-intStack[sp-1]; sp+=2; intStack[sp-1]=intStack[sp-3]; intStack[sp-2]=intStack[sp-4]; intStack[sp-1]=-intStack[sp-1]; return 0;
            case 106: objectStack[sp++]=null; return 0;
            // Opcodes 107 to 116 each push one fixed int.
            case 107: intStack[sp++]=35; return 0;
            case 108: intStack[sp++]=58; return 0;
            case 109: intStack[sp++]=1; return 0;
            case 110: intStack[sp++]=65; return 0;
            case 111: intStack[sp++]=17; return 0;
            case 112: intStack[sp++]=74; return 0;
            case 113: intStack[sp++]=36; return 0;
            case 114: intStack[sp++]=55; return 0;
            case 115: intStack[sp++]=21; return 0;
            case 116: intStack[sp++]=91; return 0;
        // Opcode 0 also lands here and returns 0, so the return value alone does not tell it from
        // a handled opcode.
        default: return opCode;
        }
    }
    public long longA,longB;
    public float floatA, floatB;
    public double doubleA,doubleB;
    
    
   
    /**
     * Puts param in object slot 8 for opcode 4; slot 9 stays null, so opcode 45 pushes null.
     */
    public OpcodeInterpreter(Object param)
    {
    objectStack[8]=param;
    sp=0;
    pointer=-1;
    }
    
    /**
     * Also fills slot 9, which opcode 45 pushes.
     */
    public OpcodeInterpreter(Object param,Object param2)
    {
    objectStack[8]=param;
    objectStack[9]=param2;
    sp=0;
    pointer=-1;
    }
    
}
