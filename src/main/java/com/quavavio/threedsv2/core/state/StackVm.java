/*
 * Runs a tiny stack machine in which one int stack pointer indexes five parallel arrays of twelve
 * slots, although the opcodes only touch the int and object arrays. The constructors put up to
 * five arguments into object slots 7 to 11, above the working area. Callers set operand or input,
 * call execute once per opcode, and then read result or outputValue. Opcode 2 marks a start
 * position for later reads by opcodes 3 and 0x19.
 */
package com.quavavio.threedsv2.core.state;

/**
 * Small stack interpreter: each call to {@link #execute(int)} applies one opcode to the
 * shared int and object stacks.
 */
public class StackVm {

    /**
     * sp is the next free slot, shared by every array. readPos is -1 until opcode 2 sets it.
     */
    private int sp, readPos;
    private final int[] intStack = new int[12];
    private final long[] longStack = new long[12];
    private final float[] floatStack = new float[12];
    private final double[] doubleStack = new double[12];
    private final Object[] objectStack = new Object[12];
    /**
     * Set only by opcodes 3 and 0x22, from the object stack.
     */
    public Object outputValue;
    /**
     * Pushed by opcode 0x21. Opcode 0x3C places it alone at objectStack[0].
     */
    public Object input;
    public long longOperand, longValue;
    public double doubleOperand, doubleValue;
    public float floatOperand, floatValue;
    /**
     * operand feeds opcodes 2 and 8. result is written only by opcodes 0x19, 0x1A, 0x36 and 0x38.
     */
    public int operand, result;

	public StackVm(Object param0) {
		objectStack[7] = param0;
        sp = 0;
		readPos = -1;
	}

	public StackVm(Object param0, Object param1) {
		objectStack[7] = param0;
		objectStack[8] = param1;
        sp = 0;
		readPos = -1;
	}

	public StackVm(Object param0, Object param1, Object param2) {
		objectStack[7] = param0;
		objectStack[8] = param1;
		objectStack[9] = param2;
        sp = 0;
		readPos = -1;
	}

	public StackVm(Object param0, Object param1, Object param2, Object param3, Object param4) {
		objectStack[7] = param0;
		objectStack[8] = param1;
		objectStack[9] = param2;
		objectStack[10] = param3;
		objectStack[11] = param4;
        sp = 0;
		readPos = -1;
	}

	/**
	 * Runs one opcode. Returns 0 when the opcode is known, otherwise the opcode itself.
	 */
	public int execute(final int codeValue) {

		int tempValue;

		switch (codeValue) {
		case 0x000001:
			objectStack[sp++] =  objectStack[7];
			break;
		case 0x000002:
			// Drops operand entries and points readPos at the lowest dropped slot, so opcodes 3
			// and 0x19 can read them in push order. Example: sp=5 and operand=2 give sp=readPos=3.
			readPos = sp = (sp - operand);
			break;
		case 0x000003:
			// Takes the object at readPos, advances readPos, then nulls the slot just read.
			outputValue =  objectStack[readPos++];
			objectStack[readPos-1] = null;
			break;
		case 0x000004:
			objectStack[sp++] =  objectStack[8];
			break;
		case 0x000005:
			intStack[sp++] =  2;
			break;
		case 0x000006:
			intStack[sp] =  2;
			// Pushes nothing net: the top becomes top % 2, then --sp drops that slot and nulls its
			// object entry.
			intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
			objectStack[--sp] = null;
			break;
		case 0x000007:
			break;
		case 0x000008:
			intStack[sp++] =  operand;
			break;
		case 0x000009:
			intStack[sp++] =  29;
			break;
		case 0x00000A:
			// Negates the top in place. Integer.MIN_VALUE stays unchanged.
			intStack[sp - 1] = -intStack[sp-1];
			break;
		case 0x00000B:
			// Duplicates the top pair, for example [a,b] becomes [a,b,a,b].
			intStack[sp + 1] = intStack[sp - 1];
			intStack[sp] = intStack[sp - 2];
			sp += 2;
			break;
		case 0x00000C:
			// Negates b, then appends the AND of the pair: [a,b] becomes [a,-b,a&-b]. For example
			// 12,12 gives 12,-12,4.
			intStack[sp - 1] = -intStack[sp-1];
			intStack[sp + 1] = intStack[sp - 1];
			intStack[sp] = intStack[sp - 2];
			sp++;
			intStack[sp - 1] &= intStack[sp];
			break;
		case 0x00000D:
			// XOR with -1 flips every bit, for example 5 becomes -6.
			intStack[sp] =  -1;
			intStack[sp - 1] = intStack[sp] ^ intStack[sp-1];
			break;
		case 0x00000E:
			// Copies the top and rotates it under the next two: [x,y,z] becomes [z,x,y,z].
			tempValue = intStack[sp] = intStack[sp - 1];
			intStack[sp - 1] = intStack[sp - 2];
			intStack[sp - 2] = intStack[sp - 3];
			intStack[sp - 3] = tempValue;
			sp += 1;
			break;
		case 0x00000F:
			objectStack[--sp] = null;
			break;
		case 0x000010:
			// Combines the top two with OR, ANDs that into the third, then rotates. Net depth is
			// one less.
			intStack[sp - 2] = intStack[sp - 1] | intStack[sp - 2];
			intStack[sp - 3] &= intStack[sp - 2];
			tempValue = intStack[sp - 2] = intStack[sp - 3];
			intStack[sp - 3] = intStack[sp - 4];
			intStack[sp - 4] = intStack[sp - 5];
			intStack[sp - 5] = tempValue;
			sp--;
			break;
		case 0x000011:
			intStack[sp++] =  -1 ;
			break;
		case 0x000012:
			// Folds the top three with XOR and drops all three, so the combined value sits at the
			// new sp, past the top.
			intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
			intStack[sp - 3] = intStack[sp - 2] ^ intStack[sp - 3];
			sp -= 3;
			objectStack[sp] = null;
			break;
		case 0x000013:
			sp--;			
			intStack[sp-1]  &= intStack [sp];
			break;
		case 0x000014:
			intStack[sp] =  1;
			// Doubles the top by shifting it left by one, then duplicates the top pair.
			intStack[sp - 1] = intStack[sp-1] << intStack[sp];
			intStack[sp + 1] = intStack[sp - 1];
			intStack[sp] = intStack[sp - 2];
			sp += 2;
			break;
		case 0x000015:
			tempValue = intStack[sp] = intStack[sp - 1];
			intStack[sp - 1] = intStack[sp - 2];
			intStack[sp - 2] = intStack[sp - 3];
			intStack[sp - 3] = tempValue;
			objectStack[sp] = null;
			break;
		case 0x000016:
			intStack[sp - 2] = intStack[sp  - 1] | intStack[sp - 2];
			// [a,b,c] becomes [a+(b|c)], for example 1,2,4 gives 7.
			intStack[sp - 3] = intStack[sp - 3] + intStack[sp - 2];
			sp -= 2;
			break;
		case 0x000017:
			intStack[sp] = intStack[sp - 1];
			intStack[sp + 1] = 128;
			sp += 2;
			break;
		case 0x000018:
			sp--;
			// Uses Java remainder, which takes the dividend's sign: -7 % 2 is -1. A zero divisor
			// throws ArithmeticException.
			intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
			break;
		case 0x000019:
			// Reads forward from the position set by opcode 2, leaving sp untouched.
			result =  intStack[readPos];
			readPos++;
			break;
		case 0x00001A:
			sp--;
			// Pops the top and sets result to 1 if it is nonzero. Opcode 0x36 is the inverse.
			result = (( intStack[sp] == 0 )? 0 : 1);
			break;
		case 0x00001B:
			intStack[sp] = 83;
			intStack[sp + 1] = intStack[sp];
			sp += 2;
			break;
		case 0x00001C:
			// XORs the top two, swaps the value with the third, and drops two slots.
			intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
			tempValue = intStack[sp - 2];
			intStack[sp - 2] = intStack[sp - 3];
			intStack[sp - 3] = tempValue;
			sp -= 2;
			objectStack[sp] = null;
			break;
		case 0x00001D:
			sp --;
			// Pops b and leaves a-b-1, for example 10,3 gives 6.
			intStack[sp  -1] -= intStack[sp];
			intStack[sp] = 1;
			intStack[sp-1] -= intStack[sp];
			break;
		case 0x00001E:
			intStack[sp]  = intStack[sp - 1 ] ;
			sp++;			
			break;
		case 0x00001F:
			intStack[sp++] =  (  128 );
			break;
		case 0x000020:
			intStack[sp] =  2;
			intStack[sp - 1] = (int)(intStack[sp - 1] % intStack[sp]);
			break;
		case 0x000021:objectStack[sp++] =  input;
			break;
		// Unlike opcode 3, takes the top object without moving sp.
		case 0x000022:outputValue =  objectStack[sp-1];
			objectStack[sp-1] = null;
			break;
		case 0x000023:
			intStack[sp++] =	 ( 	 ( 	(int)(int)'A' )  & 0xFF) ;
			// Pushes the character code and negates it.
			intStack[sp-1] = -intStack[sp-1];
			break;
		case 0x000024:
			intStack[sp] =  -1;
			intStack[sp - 1] = intStack[sp-1] ^ intStack[sp];
			tempValue = intStack[sp] = intStack[sp - 1];
			intStack[sp - 1] = intStack[sp - 2];
			intStack[sp - 2] = intStack[sp - 3];
			intStack[sp - 3] = tempValue;
			sp += 1;
			break;
		case 0x000025:
			objectStack[sp-1] = null;
			// [w,a,b,c] becomes [w&(a|b)] after the top object slot is cleared.
			intStack[sp - 3] = intStack[sp - 2] | intStack[sp - 3];
			intStack[sp - 4] &= intStack[sp - 3];
			sp -= 3;
			break;
		case 0x000026:
			// Swaps the top two, then pops, so [a,b] becomes [b].
			tempValue = intStack[sp - 1];
			intStack[sp -1] = intStack[sp - 2];
			intStack[sp - 2] = tempValue;
			sp -= 1;
			objectStack[sp] = null;
			break;
		case 0x000027:
			intStack[sp-1] = -intStack[sp-1];
			intStack[sp + 1] = intStack[sp - 1];
			intStack[sp] = intStack[sp - 2];
			sp++;
			intStack[sp - 1] ^= intStack[sp];
			break;
		case 0x000028:
			tempValue = intStack[sp] = intStack[sp - 1];
			intStack[sp - 1] = intStack[sp - 2];
			intStack[sp - 2] = intStack[sp - 3];
			intStack[sp - 3] = tempValue;
			objectStack[sp] = null;
			sp--;
			intStack[sp - 1] &= intStack[sp];
			break;
		case 0x000029:
			intStack[sp] =  1;
			intStack[sp - 1] = intStack[sp-1] << intStack[sp];
			break;
		case 0x00002A:
			sp--;
			intStack[sp - 1] += intStack[sp];
			break;
		case 0x00002B:
			intStack[sp] = 1;
			intStack[sp] = -intStack[sp];
			// Pushes three values, -1, a copy of the top, and -1, so [t] becomes [t,-1,t,-1].
			intStack[sp + 2] = intStack[sp];
			intStack[sp + 1] = intStack[sp - 1];
			sp += 3;
			break;
		case 0x00002C:
			intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
			tempValue = intStack[sp - 1] = intStack[sp - 2];
			intStack[sp - 2] = intStack[sp - 3];
			intStack[sp - 3] = intStack[sp - 4];
			intStack[sp - 4] = tempValue;
			sp -= 1;
			objectStack[sp] = null;
			break;
		case 0x00002D:
			intStack[sp++] =  ((  1 & 0xFF)) ;
			break;
		case 0x00002E:
			// [a,b,c] becomes [r,r] with r = a+(b<<c), for example 1,3,2 gives 13,13.
			intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
			intStack[sp - 3] += intStack[sp - 2];
			intStack[sp - 2] = intStack[sp - 3];
			sp -= 1;
			break;
		case 0x00002F:
			intStack[sp] = 55;
			intStack[sp + 1] = 0;
			sp += 2;
			break;
		case 0x000030:
			sp--;
			// Integer division truncates toward zero. A zero divisor throws ArithmeticException.
			intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
			break;
		case 0x000031:
			intStack[sp++] =	 ( 	 ( 	(int)(int)'/' )  & 0xFF) ;
			break;
		case 0x000032:
			// Pushes two copies of the top pair and then -1: [a,b] becomes [a,b,a,b,a,b,-1].
			intStack[sp + 1] = intStack[sp - 1];
			intStack[sp] = intStack[sp - 2];
			intStack[sp + 3] = intStack[sp + 1];
			intStack[sp + 2] = intStack[sp];
			intStack[sp + 4] = -1;
			sp += 5;
			break;
		case 0x000033:
			sp--;
			intStack[sp-1]  ^= intStack [sp];			
			break;
		case 0x000034:
			objectStack[sp - 1] = null;
			intStack[sp - 3] &= intStack[sp - 2];
			tempValue = intStack[sp - 2] = intStack[sp - 3];
			intStack[sp - 3] = intStack[sp - 4];
			intStack[sp - 4] = intStack[sp - 5];
			intStack[sp - 5] = tempValue;
			sp--;
			break;
		case 0x000035:
			// Appends the XOR of the top pair: [6,3] becomes [6,3,5].
			intStack[sp + 1] = intStack[sp - 1];
			intStack[sp] = intStack[sp - 2];
			sp++;
			intStack[sp - 1] ^= intStack[sp];
			break;
		case 0x000036:
			sp--;
			result = ((intStack[sp] != 0) ? 0 : 1);
			break;
		case 0x000037:
			objectStack[sp++] = null;
			break;
		case 0x000038:
			result = intStack[--sp];
			break;
		case 0x000039:
			intStack[sp++] =  8;
			break;
		case 0x00003A:
			intStack[sp++] =  90;
			break;
		case 0x00003B:
			intStack[sp++] =  0;
			break;
		case 0x00003C:
			// Clears only slots below sp, so constructor arguments at 7 or above stay unless sp
			// exceeded them.
			for (int i = sp - 1; i >= 0; i--) {
				objectStack[i] = null;
			}
			sp = 1;
			objectStack[0] = input;
			break;
		case 0x00003D:
			intStack[sp] = 2;
			intStack[sp + 1] = 2;
			sp += 2;
			break;
		case 0x00003E:
			sp--;
			intStack[sp - 1] %= intStack[sp];
			sp--;
			objectStack[sp] = null;
			break;
		case 0x00003F:
			intStack[sp++] =  43;
			break;
		case 0x000040:
			intStack[sp] = 35;
			intStack[sp] = -intStack[sp];
			sp++;
			break;
		case 0x000041:
			intStack[sp - 1] = -intStack[sp-1];
			sp--;
			intStack[sp - 1] ^= intStack[sp];
			break;
		case 0x000042:
			intStack[sp - 1] = -intStack[sp-1];
			sp--;
			intStack[sp - 1] &= intStack[sp];
			break;
		case 0x000043:
			sp--;
			intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
			break;
		case 0x000044:
			intStack[sp - 1] = -intStack[sp - 1];
			// [a,b] becomes [a,-b,a,b]. The copy of b is negated twice.
			intStack[sp + 1] = intStack[sp - 1];
			intStack[sp] = intStack[sp - 2];
			intStack[sp + 1] = -intStack[sp + 1];
			sp += 2;
			break;
		case 0x000045:
			sp-=1;
			intStack[sp-1] = intStack[sp-1] | intStack[sp];
			break;
		case 0x000046:  
			// [a,b] becomes [a-b,a-b] without changing the depth.
			intStack[sp - 2] -= intStack[sp - 1];
			intStack[sp - 1] = intStack[sp - 2];
			break;
		case 0x000047:
			intStack[sp] =  128;
			// Reduces the top modulo 128 in place. A negative top stays negative.
			intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
			break;
		case 0x000048:
			intStack[sp++] =	 ( 	 ( 	(int)(int)'O' )  & 0xFF) ;
			break;
		case 0x000049:
			intStack[sp++] =  ((  (int)';' & 0xFF)) ;
			break;
		case 0x00004A:
			// Net effect is pushing 2 % 2, which is 0.
			intStack[sp] = 2;
			intStack[sp + 1] = 2;
			sp += 1;
			intStack[sp - 1]  %= intStack [sp];
			break;
		default:
			// An unknown opcode changes no state and comes back to the caller. A handled one
			// returns 0.
			return codeValue;
		}
	    return 0;	
		
		}

}
