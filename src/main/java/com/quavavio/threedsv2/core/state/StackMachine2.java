/*
 * Interprets single opcodes over parallel typed stacks that share one pointer, sp, so an int push
 * and an object push at the same depth use the same index. Callers set operand or argument before
 * calling execute when an opcode reads them, and read results from register or objectRegister
 * afterwards. Object slots 7, 8 and 9 hold the constructor contexts, and slots 10 and 11 keep
 * values saved by opcodes 0x07 and 0x08 between calls. Opcode 0x02 lowers sp by operand and marks
 * that depth as base, and 0x03 and 0x12 then read upward from base.
 */
package com.quavavio.threedsv2.core.state;

public class StackMachine2 {
	/**
	 * Each array has 12 slots indexed by the shared sp; execute reads and writes only the int and
	 * object stacks.
	 */
	private final int[] intStack = new int[12];
	private final long[] longStack = new long[12];
	private final float[] floatStack = new float[12];
	private final double[] doubleStack = new double[12];
	private final Object[] objectStack = new Object[12];

	public long scratchLong1;
	public long scratchLong2;
	public float scratchFloat1;
	public float scratchFloat2;
	public double scratchDouble1;
	public double scratchDouble2;

	/**
	 * base stays -1 until opcode 0x02 sets it, so 0x02 must run before 0x03 or 0x12 read from
	 * base.
	 */
	private int sp;
	private int base;

	public Object objectRegister;
	/**
	 * Set by the test opcodes: 0x13 gives 1 for a zero int, 0x25 gives 1 for a nonzero int, and
	 * 0x1b gives 1 for a non-null object.
	 */
	public int register;
	public int operand;
	public Object argument;

	/**
	 * Only slot 7 is filled here; slots 8 and 9 stay null unless 0x3b later stores into slot 8.
	 */
	public StackMachine2(Object context) {
		this.objectStack[7] = context;
		sp = 0;
		base = -1;
	}

	public StackMachine2(Object context, Object context2) {
		this.objectStack[7] = context;
		this.objectStack[8] = context2;
		sp = 0;
		base = -1;
	}

	public StackMachine2(Object context, Object context2, Object context3) {
		this.objectStack[7] = context;
		this.objectStack[8] = context2;
		this.objectStack[9] = context3;
		sp = 0;
		base = -1;
	}

	// Runs one opcode; returns 0 when it was handled, otherwise the opcode itself.
	public int execute(int operation) {
		switch (operation) {
		case 0x01: {
			objectStack[sp++] = argument;
			break;
		}
		case 0x02: {
			// Drops operand entries without clearing them and marks the new top as base; for
			// example, sp 5 and operand 3 leave both sp and base at 2.
			base = sp -= operand;
			break;
		}

		case 0x03: {
			// Advances base past the slot it read, then nulls that slot.
			objectRegister = objectStack[base++];
			objectStack[base - 1] = null;
			break;
		}

		case 0x04: {
			objectStack[sp++] = objectStack[8];
			break;
		}

		case 0x05: {
			objectStack[sp++] = objectStack[9];
			break;
		}

		case 0x06: {
			objectStack[sp++] = objectStack[7];
			break;
		}

		case 0x07: {
			objectStack[10] = objectStack[--sp];
			objectStack[sp] = null;
			break;
		}

		case 0x08: {
			// Saves the top object in slot 11 and swaps in the slot 7 context at the same depth,
			// so sp does not change.
			objectStack[11] = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[7];
			break;
		}

		case 0x09: {
			objectStack[sp++] = objectStack[10];
			break;
		}

		case 0x0a: {
			objectStack[sp++] = objectStack[11];

			break;
		}

		case 0x0b: {
			// The divisor is popped into the modulo, so the net effect is one push of 2 % 2, which
			// is 0.
			intStack[sp++] = 2;
			intStack[sp++] = 2;
			intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];

			break;
		}

		case 0x0c: {
			objectStack[--sp] = null;
			break;
		}

		case (0x0d): {
			objectRegister = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			break;
		}
		case 0x0e: {
			break;
		}
		case 0x0f: {
			intStack[sp++] = operand;
			break;
		}

		case 0x10: {
			intStack[sp++] = 1;
			// Adds 1 to the top int: the pushed 1 is popped into the sum, so 4 becomes 5.
			intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
			break;
		}

		case 0x11: {
			// Duplicates the top and reduces the copy mod 128; with 300 on top, the stack ends
			// with 300 and then 44.
			intStack[sp] = intStack[sp - 1];
			sp++;
			intStack[sp++] = 128;
			intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];

			break;
		}

		case 0x12: {
			register = intStack[base++];

			break;
		}

		case 0x13: {
			register = intStack[--sp] != 0 ? 0 : 1;

			break;
		}

		case 0x14: {
			intStack[sp++] = 2;
			intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];

			break;
		}

		case 0x15: {
			objectStack[sp++] = null;
			break;
		}

		case 0x16: {
			register = intStack[--sp];

			break;
		}

		case 0x17: {
			intStack[sp++] = 6;
			break;
		}

		case 0x18: {
			intStack[sp++] = 25;
			break;
		}

		case 0x19: {
			// Clears only the indices below sp, then seats argument as the sole entry.
			for (int i = sp - 1; i >= 0; i--) {
				objectStack[i] = null;
			}

			objectStack[0] = argument;

			sp = 1;
			break;
		}

		case 0x1a: {
			objectStack[sp++] = objectStack[7];
			objectStack[sp++] = null;
			break;
		}

		case 0x1b: {
			Object value = objectStack[--sp];
			objectStack[sp] = null;
			register = value == null ? 0 : 1;

			break;
		}

		case 0x1c: {
			intStack[sp++] = 0;
			break;
		}

		case 0x1d: {
			intStack[sp++] = 2;
			intStack[sp++] = 2;
			break;
		}

		case 0x1e: {
			// Stores second % top in the second entry, then also drops that entry and nulls its
			// object slot, so sp ends two lower.
			intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];
			--sp;
			objectStack[sp] = null;

			break;
		}

		case 0x1f: {
			intStack[sp++] = 2;
			break;
		}

		case 0x20: {
			intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];
			break;
		}

		case 0x21: {
			intStack[sp++] = 121;
			break;
		}

		case 0x22: {
			intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];

			break;
		}

		case 0x23: {
			intStack[sp] = intStack[sp - 1];
			sp++;

			break;
		}

		case 0x24: {
			intStack[sp++] = 128;
			intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];

			break;
		}

		case 0x25: {
			register = intStack[--sp] == 0 ? 0 : 1;

			break;
		}

		case 0x26: {
			intStack[sp++] = 47;
			break;
		}

		case 0x27: {
			intStack[sp++] = 128;
			break;
		}

		case 0x28: {
			intStack[sp++] = 79;
			intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
			break;
		}

		case 0x29: {
			intStack[sp++] = 5;
			intStack[sp++] = 4;
			intStack[sp - 2] = intStack[sp - 2] % intStack[--sp];

			break;
		}

		case 0x2a: {
			intStack[sp++] = 117;
			break;
		}

		case 0x2b: {
			intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
			// The left index is taken before sp moves, so sp - 2 then names the sum; a following
			// 0x20 would leave sum % 128 on top.
			intStack[sp++] = intStack[sp - 2];
			intStack[sp++] = 128;

			break;
		}

		case 0x2c: {
			intStack[sp++] = 39;
			break;
		}

		case 0x2d: {
			intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
			intStack[sp++] = intStack[sp - 2];

			break;
		}

		case 0x2e: {
			intStack[sp++] = 1;
			break;
		}

		case 0x2f: {
			intStack[sp++] = 9;
			break;
		}

		case 0x30: {
			intStack[sp++] = 28;
			intStack[sp++] = 0;
			break;
		}

		case 0x31: {
			// Java integer division truncates toward zero, so -7 / 2 gives -3.
			intStack[sp - 2] = intStack[sp - 2] / intStack[--sp];
			break;
		}

		case 0x32: {
			intStack[sp++] = 3;
			intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
			break;
		}

		case 0x33: {
			intStack[sp] = intStack[sp - 1];
			sp++;
			intStack[sp++] = 128;

			break;
		}

		case 0x34: {
			intStack[sp++] = 9;
			intStack[sp++] = 0;
			intStack[sp - 2] = intStack[sp - 2] / intStack[--sp];

			break;
		}

		case 0x35: {
			intStack[sp++] = 117;
			// Unlike the other add opcodes, sp stays raised: the sum replaces the second entry and
			// also overwrites the pushed 117, so 3 becomes 120, 120.
			intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
			intStack[sp - 1] = intStack[sp - 2];

			break;
		}

		case 0x36: {
			intStack[sp++] = 65;
			break;
		}

		case 0x37: {
			// replace the new top object with the length of its int array
			objectStack[sp++] = null;
			intStack[sp - 1] = ((int[]) objectStack[sp - 1]).length;
			objectStack[sp - 1] = null;

			break;
		}

		case 0x38: {
			intStack[sp++] = 85;
			break;
		}

		case 0x39: {
			intStack[sp++] = 81;
			break;
		}

		case 0x3a: {
			intStack[sp++] = 22;
			break;
		}

		case 0x3b: {
			// Pops the top object into slot 8, so later 0x04 pushes this value instead of the
			// second context.
			objectStack[8] = objectStack[--sp];
			objectStack[sp] = null;
			break;
		}

		case 0x3c: {
			intStack[sp++] = 23;
			intStack[sp++] = 0;

			break;
		}

		case 0x3d: {
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			break;
		}

		case 0x3e: {
			// Subtracts the top from the entry below it, so 10 then 3 gives 7.
			intStack[sp - 2] = intStack[sp - 2] - intStack[--sp];
			break;
		}

		case 0x3f: {
			// The char cast keeps the low 16 bits as an unsigned value; for example, -1 becomes
			// 65535.
			intStack[sp - 1] = (char) intStack[sp - 1];
			break;
		}

		case 0x40: {
			intStack[sp++] = 17;
			intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];

			break;
		}

		case 0x41: {
			intStack[sp++] = 97;
			intStack[sp - 2] = intStack[sp - 2] + intStack[--sp];
			break;
		}

		default: {
			// Any other opcode leaves every stack, pointer and register unchanged.
			return operation;
		}
		}

		return 0;
	}
}
