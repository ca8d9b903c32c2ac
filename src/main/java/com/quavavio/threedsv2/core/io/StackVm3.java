/*
 * Runs one opcode per call to execute against five typed arrays of ten slots each. All five share
 * one pointer, sp, so pushing an int and pushing an object move the same index. Inputs come from
 * the constructor values parked in object slots 8 and 9, from the public fields primary and
 * argCount, and from constants the opcodes push. Results go out through lastValue and lastObject,
 * which the caller reads after the opcode that sets them. Opcode 4 must run before 5 or 7, because
 * ip starts at -1 and those opcodes index the stacks with it.
 */
package com.quavavio.threedsv2.core.io;

/*
	Small stack machine: each call to execute runs one opcode.
 */
public class StackVm3 {

	/**
	 * Number of slots opcode 4 drops from the top. Opcode 15 pushes it as an int.
	 */
	public int argCount;
	/**
	 * Neither constructor sets this, so it stays null until a caller assigns it. Opcodes 1 and 44
	 * place it on the object stack.
	 */
	public Object primary;
	public double counterD;
	public float counterF;
	/**
	 * Int result register, written by opcodes 5, 27, 43, 46 and 47.
	 */
	public int lastValue;
	public long counterL;
	public float scaleF;
	public double scaleD;
	public long bitsL;
	/**
	 * Object result register, written by opcodes 7 and 13. Both also null the slot they read.
	 */
	public Object lastObject;

	/**
	 * Every opcode indexes these arrays through the same sp, so sp must stay within 0 to 9.
	 * Opcodes such as 16 or 65 write up to five slots above sp, so they need that much room.
	 */
	private final int intStack[] = new int[10];

	private final long longStack[] = new long[10];

	private final float floatStack[] = new float[10];

	private final double doubleStack[] = new double[10];

	// slots 8 and 9 hold the constructor inputs
	private final Object[] objStack = new Object[10];

	/**
	 * Next free slot in whichever array an opcode touches. It starts at 0.
	 */
	private int sp;
	// frame index, set by opcode 4 and advanced by opcodes 5 and 7
	private int ip;

	/**
	 * The input sits in slot 8, above the working area, until opcode 2 copies it. An ip of -1
	 * means no frame has been set yet.
	 */
	public StackVm3(Object primaryInput) {
		this.objStack[8] = primaryInput;
		sp = 0;
		ip = -1;
	}

	/**
	 * The second input waits in slot 9 for opcode 45.
	 */
	public StackVm3(Object primaryInput, Object secondaryInput) {
		this.objStack[8] = primaryInput;
		this.objStack[9] = secondaryInput;
		sp = 0;
		ip = -1;
	}

	/**
	 * The instruction value is used directly as the opcode. A return of 0 means the opcode was
	 * handled; any other opcode is returned unchanged to the caller.
	 */
	public int execute(final int instruction) {
		int opCode;

		opCode = instruction;

		switch (opCode) {

		case 1:
			objStack[sp++] = primary;
			return 0;

		case 2: // push first constructor input
			objStack[sp++] = objStack[8];
			return 0;

		case 3:
			intStack[sp++] = 0;
			return 0;

		case 4: // drop the arguments and start the frame there
			// With sp 5 and argCount 2, both sp and ip become 3, so the next opcode 5 or 7 reads
			// the first dropped argument at slot 3.
			ip = sp -= argCount;
			return 0;

		case 5:
			// Unlike opcode 7, this leaves the slot unchanged after reading it.
			lastValue = intStack[ip++];
			return 0;

		case 6:
			intStack[sp++] = 45;
			return 0;

		case 7: {
			// Clears the slot after reading it and advances ip. sp does not move.
			int index = ip;
			ip = index + 1;
			Object value = objStack[index];
			objStack[index] = null;
			lastObject = value;
			return 0;
		}

		case 8:
			intStack[sp++] = 1;
			return 0;

		case 9:
			intStack[sp++] = 350;
			return 0;

		case 10: {
			// Pushes two copies of 2, so sp rises by 2.
			int top = sp;
			intStack[top] = 2;
			sp = top + 2;
			intStack[top + 1] = 2;
			return 0;
		}

		case 11: {
			// Pops the divisor: 7 and 3 leave 1. Java's % keeps the sign of the dividend, and a
			// zero divisor throws ArithmeticException.
			int top = sp;
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] % intStack[top - 1];
			return 0;
		}

		case 12:
			objStack[--sp] = null;
			return 0;

		case 13: {
			// Peeks rather than pops: sp stays where it is while the slot is nulled.
			int top = sp;
			Object value = objStack[top - 1];
			objStack[top - 1] = null;
			lastObject = value;
			return 0;
		}

		case 14:
			// Does nothing and falls through to the final return 0.
			break;

		case 15:
			intStack[sp++] = argCount;
			break;

		case 16: {
			// With x on top, this pushes 13, x, 13, x, 13 reading upward, five slots in all.
			int top = sp;
			intStack[top] = 13;
			intStack[top + 2] = intStack[top];
			intStack[top + 1] = intStack[top - 1];
			sp = top + 5;
			intStack[top + 4] = intStack[top + 2];
			intStack[top + 3] = intStack[top + 1];
			return 0;
		}

		case 17:
			intStack[sp++] = -1;
			return 0;

		case 18: {
			// With a, b, c reading upward, leaves a ^ b ^ c and lowers sp by 2.
			int top = sp;
			int value = intStack[top - 2];
			intStack[top - 2] = intStack[top - 1] ^ value;
			sp = top - 2;
			intStack[top - 3] = intStack[top - 3] ^ intStack[top - 2];
			return 0;
		}

		case 19: {
			int top = sp;
			// Nulls the top object, drops the top int, and leaves a & b from the two ints below
			// it.
			objStack[top - 1] = null;
			sp = top - 2;
			intStack[top - 3] = intStack[top - 3] & intStack[top - 2];
			return 0;
		}

		case 20: {
			// a, b, c becomes c, a, b, c.
			int top = sp;
			sp = top + 1;
			int value = intStack[top] = intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = value;
			return 0;
		}

		case 21: {
			int top = sp;
			// Same shape as opcode 19, using OR.
			objStack[top - 1] = null;
			sp = top - 2;
			intStack[top - 3] = intStack[top - 3] | intStack[top - 2];
			return 0;
		}

		case 22: {
			int top = sp;
			// a, b becomes a, b, a | b, 1.
			intStack[top + 1] = intStack[top - 1];
			intStack[top] = intStack[top - 2];
			intStack[top] |= intStack[top + 1];
			sp = top + 2;
			intStack[top + 1] = 1;
			return 0;
		}

		case 23: {
			int top = sp;
			sp = top - 1;
			// Java uses only the low five bits of the shift count, so a count of 33 shifts by 1.
			intStack[top - 2] = intStack[top - 2] << intStack[top - 1];
			return 0;
		}

		case 24: {
			int top = sp;
			// Same shape as opcode 19, using XOR.
			objStack[top - 1] = null;
			sp = top - 2;
			intStack[top - 3] = intStack[top - 3] ^ intStack[top - 2];
			return 0;
		}

		case 25: {
			int top = sp;
			// a, b becomes a - b, a - b, 128, so sp rises by 1.
			intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			sp = top + 1;
			intStack[top] = 128;
			return 0;
		}

		case 26:
			intStack[sp++] = 2;
			return 0;

		case 27:
			sp--;
			// Pops an int and sets lastValue to 1 only when it was zero, the inverse of opcode 46.
			lastValue = intStack[sp] != 0 ? 0 : 1;
			return 0;

		case 28:
			objStack[sp++] = null;
			return 0;

		case 29:
			intStack[sp++] = 17;
			return 0;

		case 30: {
			int top = sp;
			// a, b becomes a, -b, a, -b.
			intStack[top - 1] = -intStack[top - 1];
			sp = top + 2;
			intStack[top + 1] = intStack[top - 1];
			intStack[top] = intStack[top - 2];
			return 0;
		}

		case 31:
			intStack[sp - 1] = -intStack[sp - 1];
			return 0;

		case 32: {
			// a, b becomes a ^ b, a, b, a ^ b.
			int top = sp;
			intStack[top + 1] = intStack[top - 1];
			intStack[top] = intStack[top - 2];
			intStack[top] ^= intStack[top + 1];
			sp = top + 2;
			int value = intStack[top + 1] = intStack[top];
			intStack[top] = intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = value;
			return 0;
		}

		case 33: {
			// a, b becomes (a | b) << 1, so 4 and 1 give 10. The 1 is written into the slot being
			// freed.
			int top = sp;
			intStack[top - 2] = intStack[top - 2] | intStack[top - 1];
			intStack[top - 1] = 1;
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] << intStack[top - 1];
			return 0;
		}

		case 34: {
			// Drops the top slot, nulling its object, and negates the int below it.
			int top = sp;
			sp = top - 1;
			objStack[top - 1] = null;
			intStack[top - 2] = -intStack[top - 2];
			return 0;
		}

		case 35: {
			int top = sp;
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1];
			return 0;
		}

		case 36: {
			// Pushes the negation of the top, so 5 leaves 5, -5.
			int top = sp;
			sp = top + 1;
			intStack[top] = intStack[top - 1];
			intStack[top] = -intStack[top];
			return 0;
		}

		case 37: {
			// XOR with -1 flips every bit, so a, b becomes ~b, a. The -1 is written above sp and
			// is not pushed.
			int top = sp;
			intStack[top] = -1;
			intStack[top - 1] = intStack[top - 1] ^ intStack[top];
			int value = intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = value;
			return 0;
		}

		case 38: {
			int top = sp;
			// a, b, c becomes a - b, 1, and sp falls by 1.
			objStack[top - 1] = null;
			intStack[top - 3] = intStack[top - 3] - intStack[top - 2];
			sp = top - 1;
			intStack[top - 2] = 1;
			return 0;
		}

		case 39: {
			int top = sp;
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
			return 0;
		}

		case 40: {
			int top = sp;
			sp = top + 1;
			intStack[top] = intStack[top - 1];
			return 0;
		}

		case 41:
			intStack[sp++] = 128;
			return 0;

		case 42: {
			int top = sp;
			// Uses the slot above sp as scratch, so sp is unchanged. -3 gives -1, not 1.
			intStack[top] = 2;
			intStack[top - 1] = intStack[top - 1] % intStack[top];
			return 0;
		}

		case 43:
			lastValue = intStack[--sp];
			return 0;

		case 44: // clear the object stack and leave only primary on it
			// Nulls the object slots below sp, then leaves primary as the only entry. Int slots
			// are untouched.
			for (int i = sp - 1; i >= 0; i--) {
				objStack[i] = null;
			}
			sp = 1;
			objStack[0] = primary;
			return 0;

		case 45: // push second constructor input
			objStack[sp++] = objStack[9];
			return 0;

		case 46:
			sp--;
			// Pops an int and sets lastValue to 1 for any non-zero value.
			lastValue = intStack[sp] == 0 ? 0 : 1;
			return 0;

		case 47:
			lastValue = intStack[sp - 1];
			return 0;

		case 48:
			intStack[sp++] = 119;
			return 0;

		case 49: {
			int top = sp;
			// a, b, c, d becomes e, a, b, e with e = c ^ -d. sp does not move.
			intStack[top - 1] = -intStack[top - 1];
			intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1];
			int value = intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = intStack[top - 4];
			intStack[top - 4] = value;
			return 0;
		}

		case 50: {
			int top = sp;
			// Like opcode 19, but the second int is negated first, leaving a & -b.
			objStack[top - 1] = null;
			intStack[top - 2] = -intStack[top - 2];
			sp = top - 2;
			intStack[top - 3] = intStack[top - 3] & intStack[top - 2];
			return 0;
		}

		case 51: {
			int top = sp;
			// Doubles the top int in place, using the slot above as scratch.
			intStack[top] = 1;
			intStack[top - 1] = intStack[top - 1] << intStack[top];
			return 0;
		}

		case 52: {
			int top = sp;
			sp = top - 1;
			// Overflow wraps, as all Java int arithmetic does.
			intStack[top - 2] = intStack[top - 2] + intStack[top - 1];
			return 0;
		}

		case 53:
			intStack[sp++] = 91;
			return 0;

		case 54: {
			int top = sp;
			// Duplicates the top pair: a, b becomes a, b, a, b.
			sp = top + 2;
			intStack[top + 1] = intStack[top - 1];
			intStack[top] = intStack[top - 2];
			return 0;
		}

		case 55: {
			int top = sp;
			// a, b becomes a, b, a & b, -1.
			intStack[top + 1] = intStack[top - 1];
			intStack[top] = intStack[top - 2];
			intStack[top] &= intStack[top + 1];
			sp = top + 2;
			intStack[top + 1] = -1;
			return 0;
		}

		case 56: {
			int top = sp;
			// a, b, c, d becomes e, a, b with e = c ^ d, and sp falls by 1.
			intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1];
			int value = intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = intStack[top - 4];
			intStack[top - 4] = value;
			sp = top - 1;
			objStack[top - 1] = null;
			return 0;
		}

		case 57: {
			int top = sp;
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] | intStack[top - 1];
			return 0;
		}

		case 58: {
			int top = sp;
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] & intStack[top - 1];
			return 0;
		}

		case 59: {
			int top = sp;
			// Same as opcode 56, with e = c & d.
			intStack[top - 2] = intStack[top - 2] & intStack[top - 1];
			int value = intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = intStack[top - 4];
			intStack[top - 4] = value;
			sp = top - 1;
			objStack[top - 1] = null;
			return 0;
		}

		case 60: {
			int top = sp;
			// a, b becomes a | -b.
			intStack[top - 1] = -intStack[top - 1];
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] | intStack[top - 1];
			return 0;
		}

		case 61:
			intStack[sp++] = 121;
			return 0;

		case 62: {
			int top = sp;
			// a, b, c becomes c, a, -b without moving sp.
			int value = intStack[top] = intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = value;
			objStack[top] = null;
			intStack[top - 1] = -intStack[top - 1];
			return 0;
		}

		case 63: {
			int top = sp;
			// a, b becomes a, b, a, b, -1.
			intStack[top + 1] = intStack[top - 1];
			intStack[top] = intStack[top - 2];
			sp = top + 3;
			intStack[top + 2] = -1;
			return 0;
		}

		case 64: {
			int top = sp;
			// Pushes the top mod 128, so 300 leaves 300, 44.
			intStack[top] = intStack[top - 1];
			intStack[top + 1] = 128;
			sp = top + 1;
			intStack[top] %= intStack[top + 1];
			return 0;
		}

		case 65: {
			int top = sp;
			// Same layout as opcode 16, using 101 in place of 13.
			intStack[top] = 101;
			intStack[top + 2] = intStack[top];
			intStack[top + 1] = intStack[top - 1];
			sp = top + 5;
			intStack[top + 4] = intStack[top + 2];
			intStack[top + 3] = intStack[top + 1];
			return 0;
		}

		case 66: {
			int top = sp;
			// a, b, c, d becomes a | (b & c), and sp falls by 3.
			objStack[top - 1] = null;
			int value = intStack[top - 3];
			intStack[top - 3] = intStack[top - 2] & value;
			sp = top - 3;
			intStack[top - 4] = intStack[top - 4] | intStack[top - 3];
			return 0;
		}

		case 67: {
			int top = sp;
			// a, b becomes a & ~b.
			intStack[top] = -1;
			intStack[top - 1] = intStack[top - 1] ^ intStack[top];
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] & intStack[top - 1];
			return 0;
		}

		case 68: {
			int top = sp;
			// Reverses the top three: a, b, c becomes c, b, a. A spare copy of c is left above sp.
			int value = intStack[top] = intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = value;
			objStack[top] = null;
			int swapped = intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = swapped;
			return 0;
		}

		case 69: {
			int top = sp;
			// a, b, c becomes a & (b ^ c).
			int value = intStack[top - 2];
			intStack[top - 2] = intStack[top - 1] ^ value;
			sp = top - 2;
			intStack[top - 3] = intStack[top - 3] & intStack[top - 2];
			return 0;
		}

		case 70: {
			int top = sp;
			// a, b becomes a - b, a - b without moving sp.
			intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			return 0;
		}

		case 71: {
			int top = sp;
			// Reduces the top int mod 128 in place, using the slot above as scratch.
			intStack[top] = 128;
			intStack[top - 1] = intStack[top - 1] % intStack[top];
			return 0;
		}

		case 72: {
			int top = sp;
			intStack[top] = 83;
			intStack[top + 1] = 0;
			sp = top + 1;
			intStack[top] /= intStack[top + 1];
			return 0;
		}

		case 73: {
			int top = sp;
			sp = top + 1;
			intStack[top] = 79;
			intStack[top] = -intStack[top];
			return 0;
		}

		case 74: {
			int top = sp;
			// a, b, c becomes b ^ c and sp falls by 2. a is left in the freed slot, whose object
			// is nulled.
			int value = intStack[top - 2];
			intStack[top - 2] = intStack[top - 1] ^ value;
			int swapped = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = swapped;
			sp = top - 2;
			objStack[top - 2] = null;
			return 0;
		}

		case 75: {
			// Pushes -105, a copy of the previous top, then -105 again.
			int top = sp;
			intStack[top] = 105;
			intStack[top] = -intStack[top];
			sp = top + 3;
			intStack[top + 2] = intStack[top];
			intStack[top + 1] = intStack[top - 1];
			return 0;
		}

		case 76: {
			// a, b, c, d, e becomes f, a, b, f with f = c & d, and sp falls by 1.
			int top = sp;
			objStack[top - 1] = null;
			intStack[top - 3] = intStack[top - 3] & intStack[top - 2];
			sp = top - 1;
			int value = intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = intStack[top - 4];
			intStack[top - 4] = intStack[top - 5];
			intStack[top - 5] = value;
			return 0;
		}

		case 77: {
			int top = sp;
			// a, b, c becomes c, a & b, and sp falls by 1.
			int value = intStack[top] = intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = value;
			objStack[top] = null;
			sp = top - 1;
			intStack[top - 2] = intStack[top - 2] & intStack[top - 1];
			return 0;
		}

		case 78: {
			int top = sp;
			// a, b becomes a | b, a | b, -1.
			intStack[top - 2] = intStack[top - 2] | intStack[top - 1];
			intStack[top - 1] = intStack[top - 2];
			sp = top + 1;
			intStack[top] = -1;
			return 0;
		}

		case 79: {
			int top = sp;
			// a, b, c becomes b ^ c, a, and sp falls by 1.
			sp = top - 1;
			int value = intStack[top - 2];
			intStack[top - 2] = intStack[top - 1] ^ value;
			int swapped = intStack[top - 2];
			intStack[top - 2] = intStack[top - 3];
			intStack[top - 3] = swapped;
			return 0;
		}

		case 80: {
			int top = sp;
			// a, b becomes a - b, 1 without moving sp.
			intStack[top - 2] = intStack[top - 2] - intStack[top - 1];
			intStack[top - 1] = 1;
			return 0;
		}

		case 81:
			// Opcodes 81 to 88 each push one constant int.
			intStack[sp++] = 50;
			return 0;

		case 82:
			intStack[sp++] = 81;
			return 0;

		case 83:
			intStack[sp++] = 49;
			return 0;

		case 84:
			intStack[sp++] = 72;
			return 0;

		case 85:
			intStack[sp++] = 54;
			return 0;

		case 86:
			intStack[sp++] = 20;
			return 0;

		case 87:
			intStack[sp++] = 63;
			return 0;

		case 88:
			intStack[sp++] = 6;
			return 0;

		default:
			// unknown opcode: hand it back to the caller
			return instruction;
		}

		// Only opcodes 14 and 15 reach this line, because they use break instead of return.
		return 0;
	}
}
