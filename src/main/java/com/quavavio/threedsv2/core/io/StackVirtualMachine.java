/*
 * Runs a small stack machine one opcode at a time. intStack and objectStack share one
 * stackPointer, so slot i of each array is the same stack position, and popping opcodes often null
 * the matching object slot. A caller sets initialValue and argCount, calls execute once per opcode
 * in program order, and reads result or objectResult after the opcode that fills it. Object slots
 * 8 and 9 hold the constructor arguments, so a push that reaches index 8 overwrites them. Many
 * integer opcodes write the slot just above the top as scratch and leave it there without pushing
 * it.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode.
 * Handled opcodes return 0, unknown opcodes are returned unchanged.
 */
public class StackVirtualMachine
{
  /**
   * Every stack holds ten slots. A push at index 10, or a read below index 0 on a shallow stack,
   * throws ArrayIndexOutOfBoundsException and stops execute partway through.
   */
  private final int[] intStack = new int[10];
  private final long[] longStack = new long[10];
  private final float[] floatStack = new float[10];
  private final double[] doubleStack = new double[10];
  private final Object[] objectStack = new Object[10];
  /**
   * Index of the next free slot, so the top value sits at stackPointer - 1.
   */
  private int stackPointer;
  /**
   * Starts at -1 and gets a real index only from opcode 3, so opcodes 4 and 5 need opcode 3 to run
   * first.
   */
  private int basePointer;

  /**
   * The one-argument form leaves object slot 9 null, so opcode 39 then pushes null.
   */
  public StackVirtualMachine(Object paramObject)
  {
    this.objectStack[8] = paramObject;
    this.stackPointer = 0;
    this.basePointer = -1;
  }

  public StackVirtualMachine(Object paramObject1, Object paramObject2) { this.objectStack[8] = paramObject1;
    this.objectStack[9] = paramObject2;
    this.stackPointer = 0;
    this.basePointer = -1;
  }

  /**
   * Set by opcodes 18, 36, 41, 38 and 5. It keeps its last value until one of them runs again.
   */
  public int result;
  public long longResult;
  public float floatResult;
  public double doubleResult;
  public Object objectResult;
  /**
   * Read by opcode 3, which uses it to find the frame base, and by opcode 11, which pushes it.
   */
  public int argCount;
  public double doubleRegister;
  public long longRegister;
  public float floatRegister;
  /**
   * Pushed by opcode 1, and by opcode 72 as the single entry it leaves.
   */
  public Object initialValue;

  public int execute(int paramInt)
  {
    switch (paramInt)
    {
    case 1:
      this.objectStack[(this.stackPointer++)] = this.initialValue;
      break;
    case 2:
      // Pushes the first constructor argument.
      this.objectStack[(this.stackPointer++)] = this.objectStack[8];
      break;
    case 9:
      // Copies the top object into objectResult and nulls that slot, but leaves stackPointer
      // unchanged, so the emptied position still counts as part of the stack.
      this.objectResult = this.objectStack[(this.stackPointer - 1)];
      this.objectStack[(this.stackPointer - 1)] = null;
      break;
    case 26:
      this.stackPointer -= 1;
      this.objectStack[this.stackPointer] = null;
      break;
    case 39:
      // Pushes the second constructor argument.
      this.objectStack[(this.stackPointer++)] = this.objectStack[9];
      break;
    case 52:
      this.stackPointer += 1;
      this.objectStack[(this.stackPointer - 1)] = null;
      this.intStack[(this.stackPointer - 1)] = ((int[])this.objectStack[(this.stackPointer - 1)]).length;
      this.objectStack[(this.stackPointer - 1)] = null;
      break;
    case 72:
      // Nulls every object slot from the top down to index 0, then restarts the stack with
      // initialValue as its only entry. For example, with stackPointer 3 it clears slots 2, 1 and
      // 0 and ends at stackPointer 1.
      this.stackPointer -= 1;
      while (this.stackPointer >= 0) {
        this.objectStack[(this.stackPointer--)] = null;
      }
      this.stackPointer = 0;
      this.objectStack[(this.stackPointer++)] = this.initialValue;
      break;
    case 18:
      // Pops an int and sets result to 1 if it was nonzero and to 0 if it was zero. Opcode 36
      // gives the opposite.
      this.result = (this.intStack[(--this.stackPointer)] == 0 ? 0 : 1);
      break;
    case 27:
      // Pops the top and ORs it into the new top, so [5, 2] becomes [7].
      this.stackPointer -= 1;
      this.intStack[(this.stackPointer - 1)] |= this.intStack[this.stackPointer];
      break;
    case 36:
      this.result = (this.intStack[(--this.stackPointer)] != 0 ? 0 : 1);
      break;
    case 64:
      // With [a, b, c, d], the shifted value c << d is placed under a and b and d is popped. For
      // example, [a, b, 3, 2] becomes [12, a, b].
      this.intStack[(this.stackPointer - 2)] <<= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      this.objectStack[this.stackPointer] = null;
      break;
    case 56:
      // The 128 goes into the scratch slot above the top and is not pushed. Java % keeps the
      // dividend's sign, so 300 becomes 44 and -130 becomes -2.
      this.intStack[this.stackPointer] = 128;
      this.intStack[(this.stackPointer - 1)] %= this.intStack[this.stackPointer];
      break;
    case 50:
      // Duplicates the top, then pushes 128, so [x] becomes [x, x, 128].
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 1)];
      this.stackPointer += 1;
      this.intStack[this.stackPointer] = 128;
      this.stackPointer += 1;
      break;
    case 35:
      // Leaves [x, x % 128], with 128 stranded in the scratch slot. For example, 200 gives [200,
      // 72].
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer + 1)] = 128;
      this.stackPointer += 1;
      this.intStack[(this.stackPointer - 1)] %= this.intStack[this.stackPointer];
      break;
    case 49:
      // Pops the top and adds it into the value below it.
      this.intStack[(this.stackPointer - 2)] += this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 7:
      // Pushes 2 twice.
      this.intStack[this.stackPointer] = 2;
      this.stackPointer += 1;
      this.intStack[this.stackPointer] = 2;
      this.stackPointer += 1;
      break;
    case 51:
      this.intStack[(this.stackPointer++)] = 2;
      break;
    case 57:
      // Pushes five values, turning [x] into [x, 47, x, 47, x, 47]. It needs five free slots above
      // the top. Opcode 42 does the same with 85.
      this.intStack[this.stackPointer] = 47;
      this.intStack[(this.stackPointer + 2)] = this.intStack[this.stackPointer];
      this.intStack[(this.stackPointer + 1)] = this.intStack[(this.stackPointer - 1)];
      this.stackPointer += 5;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 4)];
      break;
    case 15:
      // [a, b] becomes [a - b, a - b, 128], so the stack grows by one.
      this.intStack[(this.stackPointer - 2)] -= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[this.stackPointer] = 128;
      this.stackPointer += 1;
      break;
    case 63:
      // ORs the top into the value below it, then overwrites the top with 1 without popping, so
      // [a, b] becomes [a | b, 1].
      this.intStack[(this.stackPointer - 2)] |= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = 1;
      break;
    case 61:
      this.intStack[(this.stackPointer++)] = 23;
      break;
    case 67:
      this.intStack[(this.stackPointer++)] = 128;
      break;
    case 3:
      // Treats the top argCount entries as a frame, lowers stackPointer below them and marks their
      // start. For example, stackPointer 5 with argCount 2 gives base 3.
      this.stackPointer -= this.argCount;
      this.basePointer = this.stackPointer;
      break;
    case 4:
      // Reads frame objects upward from basePointer, nulling each one taken. Opcode 5 reads ints
      // the same way but leaves them in place.
      this.objectResult = this.objectStack[(this.basePointer++)];
      this.objectStack[(this.basePointer - 1)] = null;
      break;
    case 5:
      this.result = this.intStack[(this.basePointer++)];
      break;
    case 11:
      this.intStack[(this.stackPointer++)] = this.argCount;
      break;
    case 41:
      // Peeks at the top without popping it. Opcode 38 pops it.
      this.result = this.intStack[(this.stackPointer - 1)];
      break;
    case 38:
      this.result = this.intStack[(--this.stackPointer)];
      break;
    case 17:
      // Pushes 2 as a divisor and pops it again, so the net effect is top % 2 in place. For
      // example, -3 becomes -1.
      this.intStack[this.stackPointer] = 2;
      this.stackPointer += 1;
      this.intStack[(this.stackPointer - 2)] %= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 40:
      // The 2 % 2 step leaves 0, so the net effect is one push of 0, with a stale 2 left in the
      // scratch slot.
      this.intStack[this.stackPointer] = 2;
      this.stackPointer += 1;
      this.intStack[this.stackPointer] = 2;
      this.stackPointer += 1;
      this.intStack[(this.stackPointer - 2)] %= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 66:
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 1)];
      this.stackPointer += 1;
      break;
    case 42:
      this.intStack[this.stackPointer] = 85;
      this.intStack[(this.stackPointer + 2)] = this.intStack[this.stackPointer];
      this.intStack[(this.stackPointer + 1)] = this.intStack[(this.stackPointer - 1)];
      this.stackPointer += 5;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 4)];
      break;
    case 21:
      // [a, b] becomes [a, b, a, -b].
      this.intStack[(this.stackPointer + 1)] = this.intStack[(this.stackPointer - 1)];
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 2)];
      this.stackPointer += 2;
      this.intStack[(this.stackPointer - 1)] = (-this.intStack[(this.stackPointer - 1)]);
      break;
    case 20:
      this.intStack[(this.stackPointer - 1)] = (-this.intStack[(this.stackPointer - 1)]);
      break;
    case 13:
    {
      // [a, b, c] becomes [b ^ c]. The swapped-out a ends up above the new top and is dropped with
      // it.
      this.intStack[(this.stackPointer - 2)] ^= this.intStack[(this.stackPointer - 1)];
      int xored = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = xored;
      this.stackPointer -= 2;
      this.objectStack[this.stackPointer] = null;
      break;
    }
    case 12:
      // Pushes 31, 31 and -1.
      this.intStack[this.stackPointer] = 31;
      this.intStack[(this.stackPointer + 1)] = this.intStack[this.stackPointer];
      this.intStack[(this.stackPointer + 2)] = -1;
      this.stackPointer += 3;
      break;
    case 47:
      // Negates d, then works like opcode 45: [a, b, c, d] becomes [c ^ -d, a, b, c ^ -d].
      this.intStack[(this.stackPointer - 1)] = (-this.intStack[(this.stackPointer - 1)]);
      this.intStack[(this.stackPointer - 2)] ^= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      break;
    case 19:
      this.intStack[(this.stackPointer++)] = 105;
      break;
    case 53:
      // Adds 73 to the top through the scratch slot. Depth does not change.
      this.intStack[this.stackPointer] = 73;
      this.intStack[(this.stackPointer - 1)] += this.intStack[this.stackPointer];
      break;
    case 31:
      // [a, b] becomes [(a & b) << 1]. For example, 6 and 3 give 4.
      this.intStack[(this.stackPointer - 2)] &= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = 1;
      this.intStack[(this.stackPointer - 2)] <<= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 34:
      // [a, b] becomes [a + (b << 1)]. For example, [1, 3] becomes [7].
      this.intStack[this.stackPointer] = 1;
      this.intStack[(this.stackPointer - 1)] <<= this.intStack[this.stackPointer];
      this.intStack[(this.stackPointer - 2)] += this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 32:
      // [a, b] becomes [a, -b, a, -b].
      this.intStack[(this.stackPointer - 1)] = (-this.intStack[(this.stackPointer - 1)]);
      this.intStack[(this.stackPointer + 1)] = this.intStack[(this.stackPointer - 1)];
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 2)];
      this.stackPointer += 2;
      break;
    case 22:
      // Duplicates the top two values, so [a, b] becomes [a, b, a, b].
      this.intStack[(this.stackPointer + 1)] = this.intStack[(this.stackPointer - 1)];
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 2)];
      this.stackPointer += 2;
      break;
    case 45:
      // [a, b, c, d] becomes [c ^ d, a, b, c ^ d] at the same depth. Opcode 33 then pops, leaving
      // [c ^ d, a, b].
      this.intStack[(this.stackPointer - 2)] ^= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      break;
    case 10:
      // Handled as a no-op, so it still returns 0, unlike an unknown opcode.
      break;
    case 68:
      this.intStack[(this.stackPointer++)] = 58;
      break;
    case 16:
      // Pops the divisor. A zero divisor throws ArithmeticException.
      this.intStack[(this.stackPointer - 2)] %= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 33:
      this.intStack[(this.stackPointer - 2)] ^= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      this.objectStack[(this.stackPointer - 1)] = null;
      this.stackPointer -= 1;
      break;
    case 69:
      this.intStack[(this.stackPointer++)] = 36;
      break;
    case 55:
      // Adds 67 to the top, then duplicates it, so [x] becomes [x + 67, x + 67].
      this.intStack[this.stackPointer] = 67;
      this.intStack[(this.stackPointer - 1)] += this.intStack[this.stackPointer];
      this.stackPointer += 1;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      break;
    case 58:
      // Pops the top and XORs it into the new top.
      this.intStack[(this.stackPointer - 2)] ^= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 14:
      // Pops the top and subtracts it from the new top.
      this.intStack[(this.stackPointer - 2)] -= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 43:
      this.intStack[(this.stackPointer++)] = -1;
      break;
    case 59:
      // [a, b, c] becomes [a | b], and c is discarded.
      this.objectStack[(this.stackPointer - 1)] = null;
      this.stackPointer -= 2;
      this.intStack[(this.stackPointer - 1)] |= this.intStack[this.stackPointer];
      break;
    case 6:
      this.intStack[(this.stackPointer++)] = 1;
      break;
    case 8:
      // Computes the remainder into the second slot, then pops both slots, so the net effect is to
      // drop the top two values.
      this.intStack[(this.stackPointer - 2)] %= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 2;
      this.objectStack[this.stackPointer] = null;
      break;
    case 24:
      // XOR with -1 flips every bit, so 5 becomes -6.
      this.intStack[this.stackPointer] = -1;
      this.intStack[(this.stackPointer - 1)] ^= this.intStack[this.stackPointer];
      break;
    case 48:
      // Negates the second value and drops the top, so [a, b] becomes [-a].
      this.intStack[(this.stackPointer - 2)] = (-this.intStack[(this.stackPointer - 2)]);
      this.stackPointer -= 1;
      this.objectStack[this.stackPointer] = null;
      break;
    case 25:
      // Copies the top under the next two values, so [a, b, c] becomes [c, a, b, c].
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[this.stackPointer];
      this.stackPointer += 1;
      break;
    case 29:
      this.intStack[(this.stackPointer - 1)] = (-this.intStack[(this.stackPointer - 1)]);
      // [a, b] becomes [a, -b, a, -b, -1].
      this.intStack[(this.stackPointer + 1)] = this.intStack[(this.stackPointer - 1)];
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 2)];
      this.stackPointer += 3;
      this.intStack[(this.stackPointer - 1)] = -1;
      break;
    case 44:
      // Reaches five deep: [v, w, x, y, z] becomes [x & y, v, w, x & y].
      this.objectStack[(this.stackPointer - 1)] = null;
      this.intStack[(this.stackPointer - 3)] &= this.intStack[(this.stackPointer - 2)];
      this.stackPointer -= 1;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      break;
    case 23:
      // Pops the top and ANDs it into the new top.
      this.intStack[(this.stackPointer - 2)] &= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 1;
      break;
    case 30:
      // [a, b, c] becomes [a ^ b ^ c].
      this.intStack[(this.stackPointer - 2)] ^= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 3)] ^= this.intStack[(this.stackPointer - 2)];
      this.stackPointer -= 2;
      break;
    case 28:
      // [a, b, c, d] becomes [c & d, a, b], with d popped.
      this.intStack[(this.stackPointer - 2)] &= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      this.objectStack[(this.stackPointer - 1)] = null;
      this.stackPointer -= 1;
      break;
    case 46:
      // [a, b, c] becomes [-(a | (b & c))].
      this.intStack[(this.stackPointer - 2)] &= this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 3)] |= this.intStack[(this.stackPointer - 2)];
      this.stackPointer -= 2;
      this.intStack[(this.stackPointer - 1)] = (-this.intStack[(this.stackPointer - 1)]);
      break;
    case 54:
      // Pushes a null object.
      this.objectStack[(this.stackPointer++)] = null;
      break;
    case 71:
      this.intStack[(this.stackPointer++)] = 84;
      break;
    case 70:
      this.intStack[(this.stackPointer++)] = 2;
      break;
    case 62:
      // Works like opcode 25, then copies its new second and third entries onto the top, so [a, b,
      // c] becomes [c, a, b, a, b].
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 1)];
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[this.stackPointer];
      this.objectStack[this.stackPointer] = null;
      this.stackPointer += 2;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 4)];
      break;
    case 65:
      // [a, b, c] becomes [a - (b ^ c)].
      this.intStack[(this.stackPointer - 2)] ^= this.intStack[(this.stackPointer - 1)];
      this.stackPointer -= 2;
      this.intStack[(this.stackPointer - 1)] -= this.intStack[this.stackPointer];
      break;
    case 60:
      // [a, b] becomes [a & b, a, b, a & b]. For example, [6, 3] becomes [2, 6, 3, 2].
      this.intStack[(this.stackPointer + 1)] = this.intStack[(this.stackPointer - 1)];
      this.intStack[this.stackPointer] = this.intStack[(this.stackPointer - 2)];
      this.intStack[this.stackPointer] &= this.intStack[(this.stackPointer + 1)];
      this.stackPointer += 2;
      this.intStack[(this.stackPointer - 1)] = this.intStack[(this.stackPointer - 2)];
      this.intStack[(this.stackPointer - 2)] = this.intStack[(this.stackPointer - 3)];
      this.intStack[(this.stackPointer - 3)] = this.intStack[(this.stackPointer - 4)];
      this.intStack[(this.stackPointer - 4)] = this.intStack[(this.stackPointer - 1)];
      break;
    case 37:
      this.intStack[(this.stackPointer++)] = 0;
      break;
    default:
      // Unknown opcodes come back unchanged, which lets the caller tell them apart from the 0
      // returned for handled ones.
      return paramInt;
    }

    return 0;
  }
}
