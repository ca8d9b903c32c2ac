/*
 * Runs small integer opcodes one at a time against a fixed-size stack that also holds one object
 * passed in at construction. Typed arrays share one stack pointer, so each depth has an int slot
 * and an object slot, and object slots 8 to 13 serve as fixed registers. Callers set seed and
 * offset before the opcodes that read them, and read result and intResult after the opcodes that
 * write them. Opcode 3 sets the frame pointer that opcodes 4 and 5 then walk upward.
 */
package com.quavavio.threedsv2.core.io;

public class StackMachine2  {

	/**
	 * Gives eight stack depths plus six object registers at indices 8 to 13, so pushes must stay
	 * below index 8 to leave those registers intact.
	 */
	private final static int STACK_SIZE_OBJECTS = 14;

	/**
	 * Every array is indexed by the same stackPointer, so an int push and an object push at one
	 * depth use the same index.
	 */
	private final int[] intStack = new int[STACK_SIZE_OBJECTS];
	private final long[] longStack = new long[STACK_SIZE_OBJECTS];
	private final float[] floatStack = new float[STACK_SIZE_OBJECTS];
	private final double[] doubleStack = new double[STACK_SIZE_OBJECTS];
	private final Object[] objectStack = new Object[STACK_SIZE_OBJECTS];
	private int stackPointer;
	/**
	 * Stays -1 until opcode 3 runs, so opcodes 4 and 5 need opcode 3 first or they index -1.
	 */
	private int framePointer;

	// some intermediate output values
	public Object result;
	public Object seed;
	public long pendingLong;
	public int offset;
	public int intResult;
	public float floatA;
	public float floatB;
	public double doubleA;
	public double doubleB;
	public long savedLong;
	
	

	/**********************************************************************************************/

	public StackMachine2(Object obj) {
		// Register slot 8 keeps the constructor argument, and opcode 1 pushes it.
		objectStack[8] = obj;
		stackPointer = 0;
		framePointer = -1;
	}

	/**********************************************************************************************/

	// Runs a single opcode; returns 0 when it was handled, otherwise the opcode itself.
	public int execute(int opcode) {
		Object[] objectStack = this.objectStack;
		// Opcode 0 also reaches default, so it returns 0 just like a handled opcode.
		switch (opcode) {
			case 1:
				objectStack[stackPointer++] = objectStack[8];
				break;
			case 2:
				objectStack[stackPointer++] = seed;
				break;
			case 3:
				// Drops offset entries and marks the new top as the frame base; with stackPointer
				// 5 and offset 2, the frame starts at 3.
				stackPointer -= offset;
				framePointer = stackPointer;
				break;
			case 4:
				result = objectStack[framePointer];
				// Nulling the slot drops the stack's reference once the object has moved into
				// result.
				objectStack[framePointer++] = null;
				break;
			case 5:
				intResult = intStack[framePointer++];
				break;
			case 6:
				intStack[stackPointer++] = 1;
				break;
			case 7:
				intStack[stackPointer++] = 0;
				break;
			case 8:
				intStack[stackPointer++] = -1;
				break;
			case 9:
				intStack[stackPointer++] = offset;
				break;
			case 10:
				intStack[stackPointer++] = 256;
				break;
			case 11:
				intStack[stackPointer++] = 45;
				break;
			case 12:
				intStack[stackPointer++] = 0;
				intStack[stackPointer++] = 45;
				break;
			case 13:
				intStack[stackPointer++] = 350;
				break;
			case 14:
				objectStack[stackPointer++] = null;
				break;
			case 15:
				objectStack[9] = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				break;
			case 16:
				objectStack[10] = objectStack[--stackPointer];
				// Net effect: the old top goes to register 10 and register 9 takes its place, with
				// the depth unchanged.
				objectStack[stackPointer++] = objectStack[9];
				break;
			case 17:
				intStack[stackPointer++] = 64;
				break;
			case 18:
				objectStack[--stackPointer] = null;
				break;
			case 19:
				objectStack[stackPointer++] = objectStack[10];
				break;
			case 20:
				objectStack[stackPointer++] = objectStack[9];
				break;
			case 21:
				intStack[stackPointer++] = 0;
				intStack[stackPointer++] = 64;
				break;
			case 22:
				objectStack[stackPointer - 1] = objectStack[10];
				break;
			case 23:
				objectStack[stackPointer - 1] = objectStack[9];
				break;
			case 24:
				objectStack[stackPointer++] = null;
				objectStack[stackPointer++] = null;
				objectStack[stackPointer++] = null;
				break;
			case 25:
				intStack[stackPointer++] = 8059;
				break;
			case 26:
				objectStack[11] = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				break;
			case 27:
				objectStack[stackPointer++] = objectStack[11];
				break;
			case 28:
				intStack[stackPointer++] = 10;
				break;
			case 29:
				objectStack[stackPointer] = objectStack[stackPointer - 1];
				// Copies the top into register 12 through the free slot above it, then clears that
				// slot, so the depth does not change.
				objectStack[12] = objectStack[stackPointer];
				objectStack[stackPointer] = null;
				break;
			case 30:
				objectStack[stackPointer++] = objectStack[12];
				break;
			case 31:
				objectStack[stackPointer - 1] = objectStack[12];
				break;
			case 32:
				objectStack[13] = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				break;
			case 33:
				objectStack[stackPointer++] = objectStack[13];
				break;
			case 34:
				intStack[stackPointer++] = 2;
				intStack[stackPointer++] = 2;
				// Pushes 2 and 2, then folds them with remainder, so the net effect is one pushed
				// 0.
				intStack[stackPointer - 2] %= intStack[stackPointer - 1];
				stackPointer--;
				break;
			case 35:
				break;
			case 36:
				// Moves the top object into result and nulls its slot without lowering
				// stackPointer.
				result = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				break;
			case 37:
				intStack[stackPointer++] = 23;
				stackPointer--;
				// Adds 23 to the top int, so 10 becomes 33.
				intStack[stackPointer - 1] += intStack[stackPointer];
				break;
			case 38:
				intStack[stackPointer] = intStack[stackPointer - 1];
				stackPointer++;
				break;
			case 39:
				intStack[stackPointer++] = 128;
				stackPointer--;
				// Java remainder keeps the sign, so 300 becomes 44 but -5 stays -5.
				intStack[stackPointer - 1] %= intStack[stackPointer];
				break;
			case 40:
				intStack[stackPointer++] = 2;
				stackPointer--;
				// An even top gives 0, an odd top 1, and an odd negative top -1.
				intStack[stackPointer - 1] %= intStack[stackPointer];
				break;
			case 41:
				// Pops and inverts: 0 gives 1 and any nonzero value gives 0.
				intResult = intStack[--stackPointer] != 0 ? 0 : 1;
				break;
			case 42:
				objectStack[stackPointer++] = null;
				intStack[stackPointer - 1] = ((int[])objectStack[stackPointer - 1]).length;
				objectStack[--stackPointer] = null;
				break;
			case 43:
				intResult = intStack[--stackPointer];
				break;
			case 44:
				// Clears every object slot below the top, then restarts the stack with seed as its
				// only entry.
				for (int i = stackPointer - 1; i >= 0; i--) {
					objectStack[i] = null;
				}
				stackPointer = 1;
				objectStack[0] = seed;
				break;
			default:
				return opcode;
		}
		return 0;
	}
}
