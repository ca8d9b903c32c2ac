/*
 * Callers set intOperand or objectOperand, call execute() with an opcode, then read intResult or
 * popped. One stackPointer indexes all the arrays, so an int and an object can occupy the same
 * depth. Object slots 7 to 17 serve as registers. The constructor fills 7 and 8, some opcodes pop
 * into 9 to 17, and others push those values back. mark is a second read cursor set by opcode 6.
 */
package com.quavavio.threedsv2.core.internal.license;

// Small stack-based interpreter: each opcode passed to execute() works on the stacks and registers below.
public class StackMachine
{
  /**
   * Input for opcode 6, the drop count, and opcode 24, the pushed value.
   */
  public int intOperand;
  public float spareFloat;
  /**
   * Pushed by opcode 1; opcode 48 makes it the only object entry.
   */
  public Object objectOperand;
  /**
   * Output of opcodes 10, 25, 46 and 47.
   */
  public int intResult;
  public long spareLong;
  public float spareFloat2;
  public double spareDouble;
  public double spareDouble2;
  public long spareLong2;
  /**
   * Output of opcodes 7 and 27.
   */
  public Object popped;
  private final int[] intStack;
  private final long[] longStack;
  private final float[] floatStack;
  private final double[] doubleStack;
  private final Object[] objectStack;
  private int stackPointer;
  /**
   * Stays -1 until opcode 6 runs, so opcodes 7 and 10 called earlier throw
   * ArrayIndexOutOfBoundsException.
   */
  private int mark;

  public StackMachine(Object in, Object st)
  {
    // Each array has 18 slots; pushing past slot 17 throws ArrayIndexOutOfBoundsException.
    this.intStack = new int[18];
    this.longStack = new long[18];
    this.floatStack = new float[18];
    this.doubleStack = new double[18];

    this.objectStack = new Object[18];

    this.objectStack[7] = in;
    this.objectStack[8] = st;

    this.stackPointer = 0;
    this.mark = -1;
  }

  public int execute(int ip)
  {
    switch (ip) { case 1:
      this.objectStack[(this.stackPointer++)] = this.objectOperand;
      break;
    case 2:
      Object popped = this.objectStack[(--this.stackPointer)];
      // The vacated slot is nulled so the array keeps no stale reference.
      this.objectStack[this.stackPointer] = null;
      this.objectStack[9] = popped;
      break;
    case 3:
      popped = this.objectStack[(--this.stackPointer)];
      this.objectStack[this.stackPointer] = null;
      this.objectStack[10] = popped;
      break;
    case 4:
      popped = this.objectStack[(--this.stackPointer)];
      this.objectStack[this.stackPointer] = null;
      this.objectStack[11] = popped;
      break;
    case 5:
      this.objectStack[(this.stackPointer++)] = this.objectStack[8];
      break;
    case 6:
      // Drops intOperand entries and records the new depth. Opcodes 7 and 10 then read upward from
      // that mark.
      this.mark = (this.stackPointer -= this.intOperand);
      break;
    case 7:
      popped = this.objectStack[this.mark];
      this.objectStack[(this.mark++)] = null;
      this.popped = popped;
      break;
    case 8:
      popped = this.objectStack[(--this.stackPointer)];
      this.objectStack[this.stackPointer] = null;
      this.objectStack[12] = popped;
      break;
    case 9:
      // The top object moves to register 13 and register 11 takes its place, then int 0 is pushed.
      // Example: sp 3 becomes 4 with intStack[3] = 0.
      popped = this.objectStack[(this.stackPointer - 1)];
      this.objectStack[(this.stackPointer - 1)] = null;
      this.objectStack[13] = popped;
      this.objectStack[(this.stackPointer - 1)] = this.objectStack[11];
      this.intStack[(this.stackPointer++)] = 0;
      break;
    case 10:
      // Reads the int at mark and advances mark; stackPointer is untouched.
      this.intResult = this.intStack[(this.mark++)];
      break;
    case 11:
      popped = this.objectStack[(--this.stackPointer)];
      this.objectStack[this.stackPointer] = null;
      this.objectStack[14] = popped;
      break;
    case 12:
      this.objectStack[(this.stackPointer++)] = this.objectStack[14];
      break;
    case 13:
      popped = this.objectStack[(this.stackPointer - 1)];
      this.objectStack[(this.stackPointer - 1)] = null;
      this.objectStack[15] = popped;
      // Swaps the top object out to register 15 and puts register 10 in its place; the depth is
      // unchanged.
      this.objectStack[(this.stackPointer - 1)] = this.objectStack[10];
      break;
    case 14:
      this.objectStack[(this.stackPointer++)] = this.objectStack[15];
      break;
    case 15:
      popped = this.objectStack[(--this.stackPointer)];
      this.objectStack[this.stackPointer] = null;
      this.objectStack[16] = popped;
      break;
    case 16:
      this.objectStack[(this.stackPointer++)] = this.objectStack[9];
      break;
    case 17:
      // Duplicates the top object.
      this.objectStack[this.stackPointer] = this.objectStack[(this.stackPointer - 1)];
      this.stackPointer += 1;
      break;
    case 18:
      popped = this.objectStack[(--this.stackPointer)];
      this.objectStack[this.stackPointer] = null;
      this.objectStack[17] = popped;
      break;
    case 19:
      this.objectStack[(this.stackPointer++)] = this.objectStack[16];
      break;
    case 20:
      this.objectStack[(this.stackPointer++)] = this.objectStack[17];
      break;
    case 21:
      this.objectStack[(this.stackPointer++)] = this.objectStack[13];
      break;
    case 22:
      this.objectStack[this.stackPointer] = this.objectStack[17];
      this.objectStack[(this.stackPointer + 1)] = this.objectStack[12];
      this.stackPointer += 2;
      break;
    case 23:
      this.intStack[(this.stackPointer++)] = 0;
      break;
    case 24:
      this.intStack[(this.stackPointer++)] = this.intOperand;
      break;
    case 25:
      // Logical not: a popped 0 gives 1, and any other value gives 0.
      this.intResult = (this.intStack[--this.stackPointer] == 0 ? 1 : 0);
      break;
    case 26:
      this.objectStack[this.stackPointer] = null;
      this.stackPointer += 1;
      break;
    case 27:
      // Copies the top object out and clears its slot, but stackPointer does not move.
      this.popped = this.objectStack[(this.stackPointer - 1)];
      this.objectStack[(this.stackPointer - 1)] = null;
      break;
    case 28:
      this.objectStack[this.stackPointer] = null;
      this.objectStack[(this.stackPointer + 1)] = this.objectStack[9];
      this.stackPointer += 2;
      break;
    case 29:
      this.intStack[(this.stackPointer++)] = 2;
      break;
    case 30:
      this.stackPointer -= 1;
      // Example: sp 5 with ints 10 and 3 on top stores 10 % 3 = 1 at slot 3, then sp ends at 3. A
      // divisor of 0 throws ArithmeticException.
      this.intStack[(this.stackPointer - 1)] %= this.intStack[this.stackPointer];
      this.stackPointer -= 1;
      this.objectStack[this.stackPointer] = null;
      break;
    case 31:
      break;
    case 32:
      this.intStack[(this.stackPointer++)] = 79;
      break;
    case 33:
      // Pushes the top int pair twice more. Example: a, b with sp 2 becomes a, b, a, b, a, b with
      // sp 6.
      this.intStack[(this.stackPointer + 1)] = this.intStack[(this.stackPointer - 1)];
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 2)];
      this.stackPointer += 4;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 4)];
      break;
    case 34:
      // Leaves the second int XOR NOT the top, one entry lower. Example: 5 and 3 give 5 ^ ~3 = -7.
      this.intStack[this.stackPointer] = -1;
      this.intStack[(this.stackPointer - 1)] ^= this.intStack[this.stackPointer];
      this.stackPointer -= 1;
      this.intStack[(this.stackPointer - 1)] ^= this.intStack[this.stackPointer];
      break;
    case 35:
      this.objectStack[(this.stackPointer - 1)] = null;
      // With w, y, x, t on top and r = y & x, the result is r, w, r with depth one lower, and the
      // top object slot is cleared.
      this.intStack[(this.stackPointer - 3)] &= this.intStack[(this.stackPointer - 2)];
      this.stackPointer -= 1;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      break;
    case 36:
      this.objectStack[(this.stackPointer - 1)] = null;
      // With w, y, x, t on top and r = y | x, the result is w, r, w, r at the same depth.
      this.intStack[(this.stackPointer - 3)] |= this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 4)];
      break;
    case 37:
      this.stackPointer -= 1;
      this.intStack[(this.stackPointer - 1)] ^= this.intStack[this.stackPointer];
      break;
    case 38:
      // Example: a, b, c on top become c, a, b, c, one deeper.
      this.stackPointer += 1;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      break;
    case 39:
      this.objectStack[(--this.stackPointer)] = null;
      break;
    case 40:
      this.stackPointer -= 1;
      this.intStack[(this.stackPointer - 1)] &= this.intStack[this.stackPointer];
      break;
    case 41:
      this.intStack[(this.stackPointer++)] = 1;
      break;
    case 42:
      this.stackPointer -= 1;
      // Java uses only the low five bits of the shift count.
      this.intStack[(this.stackPointer - 1)] <<= this.intStack[this.stackPointer];
      break;
    case 43:
      this.stackPointer -= 1;
      // Overflow wraps around silently.
      this.intStack[(this.stackPointer - 1)] += this.intStack[this.stackPointer];
      break;
    case 44:
      // Pushes a copy of the top int, then the constant 128.
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 1)];
      this.stackPointer += 2;
      this.intStack[(this.stackPointer - 1)] = 128;
      break;
    case 45:
      this.stackPointer -= 1;
      // The result takes the dividend's sign; a divisor of 0 throws ArithmeticException.
      this.intStack[(this.stackPointer - 1)] %= this.intStack[this.stackPointer];
      break;
    case 46:
      this.intResult = (this.intStack[--this.stackPointer] != 0 ? 1 : 0);
      break;
    case 47:
      this.intResult = this.intStack[(--this.stackPointer)];
      break;
    case 48:
      // Clears the object entries below the pointer and restarts with objectOperand as the only entry. Int
      // entries are left in place.
      for (int index = this.stackPointer - 1; index >= 0; index--)
        this.objectStack[index] = null;
      // mark and the int entries keep their values after this reset.
      this.stackPointer = 1;
      this.objectStack[0] = this.objectOperand;
      break;
    default:
      // An unknown opcode is returned unchanged; known ones return 0, and so does 0 itself, since
      // it has no case.
      return ip;
    }
    return 0;
  }
}
