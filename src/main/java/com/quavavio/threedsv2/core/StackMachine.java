/*
 * Interprets one instruction per call to execute, working on parallel typed arrays that share the
 * single stack pointer sp. Each depth index is one slot, which may hold an int in intStack or a
 * reference in objectStack. Before an instruction, callers set intParam or objectParam. Afterwards
 * they read flag after a test or load, or objectResult after a reference is moved out. A separate
 * cursor, framePointer, is set by instruction 3 and lets instructions 4 and 24 read upward through
 * slots that were dropped from the top. Many instructions use slots at or above sp as scratch
 * space; those values are left there and are overwritten later.
 */
package com.quavavio.threedsv2.core;

/**
 * Small stack interpreter. Object slots 7 and 8 hold the values passed to the
 * constructors; each call to {@link #execute(int)} runs one instruction.
 */
public class StackMachine
{
  /**
   * Each array has nine slots indexed by sp. Every instruction sequence, including its scratch
   * writes at sp, sp + 1 and higher, must stay within indices 0 to 8, or
   * ArrayIndexOutOfBoundsException is thrown.
   */
  private final int intStack[] = new int[9];
  private final long longStack[] = new long[9];
  private final float floatStack[] = new float[9];
  private final double doubleStack[] = new double[9];
  /**
   * Indices 7 and 8 also hold the constructor arguments, and instructions 65, 74 and 75 access
   * them directly. Pushes use this same array, so a push that lands at index 7 or 8 replaces the
   * stored value there.
   */
  private final Object objectStack[] = new Object[9];
   
  /**
   * Next free index: the top value sits at sp - 1, and an empty stack has sp 0. Int and reference
   * instructions both move it.
   */
  private int sp = 0;
  /**
   * Instructions 4 and 24 read the slot at this cursor, then advance it by one. It starts at -1,
   * so instruction 3 must run before either of them, or the read at index -1 throws.
   */
  private int framePointer = -1;
  /**
   * Instructions 2 and 25 set this to 0 for a non-null reference or a nonzero int, and to 1
   * otherwise. Instruction 33 uses the opposite sense for ints, and instructions 24 and 47 copy a
   * whole int into it.
   */
  public int flag;
  /**
   * Instruction 12 pushes this value, and instruction 3 uses it as the number of slots to drop.
   */
  public int intParam;
  /**
   * Written by instructions 4 and 8.
   */
  public Object objectResult;
  public long longResult;
  public float floatResult;
  public double doubleResult;
  /**
   * Instruction 1 pushes this value, and instruction 51 puts it at the bottom of a reset stack.
   */
  public Object objectParam;
  public float floatParam;
  public long longParam;
  public double doubleParam;
  
  public StackMachine()
  {}
 
  
  /**
   * Slot 7 is the source that instruction 74 pushes from.
   */
  public StackMachine(Object m1)
  {
      objectStack[7] = m1;
       
  }
  
  /**
   * Slot 8 is pushed by instruction 65 and overwritten by instruction 75.
   */
  public StackMachine(Object m1, Object m2)
  {
      objectStack[7] = m1;
      objectStack[8] = m2;

  }
    
  /**
   * Handled codes return 0. Any other code reaches the default branch, which changes no state and
   * returns the code itself, so code 0 also yields 0. In the comments below, a, b means b is on
   * top at sp - 1.
   */
  public int execute(int instruction)
  { 
    switch(instruction)
    {
      case 1:
      {
        // Pushes objectParam. Each push reads sp, then increments it.
        objectStack[sp++] = objectParam;
        return 0;
      }
      case 2:
      {
        // Pops the top reference and nulls its slot, so the array keeps no reference to it. flag
        // then tells whether the popped value was null.
        int i = sp - 1;
        sp = i;
        Object o = objectStack[i];
        objectStack[i] = null;
        flag = o != null ? 0 : 1;
        return 0;
      }
      case 3:
      {
        // Drops intParam slots and points the cursor at the new top, so the dropped values stay
        // readable in push order. For example, sp 5 with intParam 2 gives sp and framePointer 3,
        // and later reads return slots 3 and 4.
        framePointer = sp -= intParam;
        return 0;
      }
      case 4:
      {
        // Moves the reference at the cursor into objectResult and nulls that slot. Repeating this
        // instruction walks upward through the block dropped by instruction 3.
        int i = framePointer;
        framePointer = i + 1;
        Object o = objectStack[i];
        objectStack[i] = null;
        objectResult = o;
        return 0;
      }
      case 5:
      {
        intStack[sp++] = 2;
        return 0;
      }
      case 6:
      {
        // Writes 2 into the free slot at sp as a scratch divisor without pushing it, then replaces
        // the top with top % 2. Java's % keeps the dividend's sign, so -3 gives -1.
        int s = sp;
        intStack[s] = 2;
        intStack[s - 1] = intStack[s - 1] % intStack[s];
        return 0;
      }
      case 7:
      {
        // Pops a reference and clears its slot.
        objectStack[--sp] = null;
        return 0;
      }
      case 8:
      {
        // Copies the top reference into objectResult and nulls the slot, but sp is unchanged, so
        // the slot still counts as part of the stack.
        int s = sp;
        Object o = objectStack[s - 1];
        objectStack[s - 1] = null;
        objectResult = o;
        return 0;
      }
      case 9:
      {
        return 0;
      }
      case 10:
      {
        // Pushes two copies of 2.
        int s = sp;
        intStack[s] = 2;
        sp = s + 2;
        intStack[s + 1] = 2;
        return 0;
      }
      case 11:
      {
        // Pops the divisor b and leaves a % b. For example, 7, 3 leaves 1. A zero divisor throws
        // ArithmeticException.
        int s = sp;
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] % intStack[s - 1];
        return 0;
      }
      case 12:
      {
        // Pushes the caller-supplied intParam.
        intStack[sp++] = intParam;
        return 0;
      }
      case 13:
      {
        intStack[sp++] = 43;
        return 0;
      }
      case 14:
      {
        int s = sp;
        sp = s + 2;
        // Duplicates the top pair: a, b becomes a, b, a, b.
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        return 0;
      }
      case 15:
      {
        intStack[sp++] = -1;
        return 0;
      }
      case 16:
      {
        int s = sp;
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] ^ intStack[s - 1];
        return 0;
      }
      case 17:
      {
        // For a, b, c, d, it computes c ^ d into a slot that ends above the new top, then replaces
        // the four values with the single value a & b.
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] ^ v;
        objectStack[s - 2] = null;
        sp = s - 3;
        intStack[s - 4] = intStack[s - 4] & intStack[s - 3];
        return 0;
      }
      case 18:
      {
        // Copies the top value below the next two: a, b, c becomes c, a, b, c.
        int s = sp;
        sp = s + 1;
        int v = intStack[s] = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = v;
        return 0;
      }
      case 19:
      {
        // For a, b, c, it pops two values and leaves a | (b & c).
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] & v;
        sp = s - 2;
        intStack[s - 3] = intStack[s - 3] | intStack[s - 2];
        return 0;
      }
      case 20:
      {
        // a, b becomes a, b, a & b. The copy of b at the old sp + 1 is scratch.
        int s = sp;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        sp = s + 1;
        intStack[s] &= intStack[s + 1];
        return 0;
      }
      case 21:
      {
        // Rotates the top three and folds the upper pair: a, b, c becomes c, a | b. The reference
        // slot at the old sp is nulled as it leaves the stack.
        int s = sp;
        int v = intStack[s] = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = v;
        objectStack[s] = null;
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] | intStack[s - 1];
        return 0;
      }
      case 22:
      {
        int s = sp;
        // a, b becomes a + b, a + b with the depth unchanged. The addition wraps on overflow.
        intStack[s - 2] = intStack[s - 2] + intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        return 0;
      }
      case 23:
      {
        int s = sp;
        // Reduces the top modulo 128 using a scratch slot: 300 gives 44, and -1 stays -1.
        intStack[s] = 128;
        intStack[s - 1] = intStack[s - 1] % intStack[s];
        return 0;
      }
      case 24:
      {
        // Like instruction 4, but it copies an int into flag and leaves the slot's value in place.
        flag = intStack[framePointer++];
        return 0;
      }
      case 25:
      {
        flag = intStack[--sp] != 0 ? 0 : 1;
        return 0;
      }
      case 26:
      {
        int s = sp;
        // Pushes two copies of 5.
        intStack[s] = 5;
        sp = s + 2;
        intStack[s + 1] = 5;
        return 0;
      }
      case 27:
      {
        int s = sp;
        sp = s - 1;
        // Pops b and leaves a / b, truncated toward zero, so -7, 2 leaves -3. A zero divisor
        // throws ArithmeticException.
        intStack[s - 2] = intStack[s - 2] / intStack[s - 1];
        return 0;
      }
      case 28:
      {
        // a becomes a, 37, a | 37. For example, 8 gives 8, 37, 45.
        int s = sp;
        intStack[s] = 37;
        intStack[s + 2] = intStack[s];
        intStack[s + 1] = intStack[s - 1];
        sp = s + 2;
        intStack[s + 1] = intStack[s + 1] | intStack[s + 2];
        return 0;
      }
      case 29:
      {
        int s = sp;
        // Doubles the top through a left shift by 1; the result wraps past the int range.
        intStack[s] = 1;
        intStack[s - 1] = intStack[s - 1] << intStack[s];
        return 0;
      }
      case 30:
      {
        int s = sp;
        int v = intStack[s] = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = v;
        objectStack[s] = null;
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] ^ intStack[s - 1];
        return 0;
      }
      case 31:
      {
        int s = sp;
        sp = s - 1;
        // Pops b and leaves a - b.
        intStack[s - 2] = intStack[s - 2] - intStack[s - 1];
        return 0;
      }
      case 32:
      {
        int s = sp;
        sp = s + 1;
        // Duplicates the top int.
        intStack[s] = intStack[s - 1];
        return 0;
      }
      case 33:
      {
        flag = intStack[--sp] == 0 ? 0 : 1;
        return 0;
      }
      case 34:
      {
        // Pushes a null reference.
        objectStack[sp++] = null;
        return 0;
      }
      case 35:
      {
        int s = sp;
        Object o = objectStack[s - 1];
        objectStack[s - 1] = null;
        intStack[s - 1] = ((int[]) o).length;
        sp = s - 1;
        objectStack[sp] = null;
        return 0;
      }
      case 36:
      {
        intStack[sp++] = 95;
        return 0;
      }
      case 37:
      {
        // a, b, c, d becomes c & d, a, b: the result is moved below a and b, and the depth drops
        // by one.
        int s = sp;
        intStack[s - 2] = intStack[s - 2] & intStack[s - 1];
        int v = intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = intStack[s - 4];
        intStack[s - 4] = v;
        sp = s - 1;
        objectStack[s - 1] = null;
        return 0;
      }
      case 38:
      {
        int s = sp;
        // a, b becomes a, b, a ^ b.
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        sp = s + 1;
        intStack[s] ^= intStack[s + 1];
        return 0;
      }
      // Same rotation as instruction 21, but the upper pair is combined with ^: a, b, c becomes c,
      // a ^ b.
      case 39:
      {
        int s = sp;
        int v = intStack[s] = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = v;
        objectStack[s] = null;
        sp = s - 1;
        // Same rotation as instruction 21, but the upper pair is combined with &: a, b, c becomes
        // c, a & b.
        intStack[s - 2] = intStack[s - 2] & intStack[s - 1];
        return 0;
      }
      case 40:
      {
        int s = sp;
        sp = s - 1;
        // Pops b and leaves a | b.
        intStack[s - 2] = intStack[s - 2] | intStack[s - 1];
        return 0;
      }
      case 41:
      {
        // a, b becomes a, -b, a, -b.
        int s = sp;
        intStack[s - 1] = -intStack[s - 1];
        sp = s + 2;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        return 0;
      }
      case 42:
      {
        // Pops b and leaves a | -b.
        int s = sp;
        intStack[s - 1] = -intStack[s - 1];
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] | intStack[s - 1];
        return 0;
      }
      case 43:
      {
        intStack[sp++] = 1;
        return 0;
      }
      case 44:
      {
        int s = sp;
        sp = s - 1;
        // Pops the shift count. Java uses only its low five bits, so a count of 33 shifts by 1.
        intStack[s - 2] = intStack[s - 2] << intStack[s - 1];
        return 0;
      }
      case 45:
      {
        // Rotates the top three without changing the depth: a, b, c becomes c, a, b. The extra
        // copy written at sp is scratch.
        int s = sp;
        int v = intStack[s] = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = v;
        objectStack[s] = null;
        return 0;
      }
      case 46:
      {
        int s = sp;
        // Negates the top. Integer.MIN_VALUE negates to itself.
        intStack[s - 1] = -intStack[s - 1];
        return 0;
      }
      case 47:
      {
        // Pops the top int into flag.
        flag = intStack[--sp];
        return 0;
      }
      case 48:
      {
        intStack[sp++] = 17;
        return 0;
      }
      case 49:
      {
        intStack[sp++] = 90;
        return 0;
      }
      case 50:
      {
        intStack[sp++] = 0;
        return 0;
      }
      case 51:
      {
       // Nulls the references from sp - 1 down to 0, then leaves a one-slot stack holding
       // objectParam. Int slots and framePointer are untouched, and when the old sp was at most 7,
       // slots 7 and 8 keep their references.
       for(int i= sp -1 ;i>=0;i--) 
           objectStack[i] = null;
       
       sp = 1;
       objectStack[0] = this.objectParam;  
       
       return 0;
      }
      case 52:
      {
        // Computes 2 % 2 in scratch slots, so the net effect is a push of 0.
        int s = sp;
        intStack[s] = 2;
        intStack[s + 1] = 2;
        sp = s + 1;
        intStack[s] %= intStack[s + 1];
        return 0;
      }
      case 53:
      {
        // a becomes a, 9, a, 9, a, 9, a growth of five slots, which needs sp at most 4 beforehand.
        int s = sp;
        intStack[s] = 9;
        intStack[s + 2] = intStack[s];
        intStack[s + 1] = intStack[s - 1];
        sp = s + 5;
        intStack[s + 4] = intStack[s + 2];
        intStack[s + 3] = intStack[s + 1];
        return 0;
      }
      case 54:
      {
        int s = sp;
        intStack[s - 2] = intStack[s - 2] ^ intStack[s - 1];
        int v = intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = intStack[s - 4];
        intStack[s - 4] = v;
        sp = s - 1;
        objectStack[s - 1] = null;
        return 0;
      }
      case 55:
      {
        int s = sp;
        sp = s - 1;
        // Pops b and leaves a & b.
        intStack[s - 2] = intStack[s - 2] & intStack[s - 1];
        return 0;
      }
      case 56:
      {
        // For a, b, c, it discards c, nulling its reference slot, and leaves a | b.
        int s = sp;
        objectStack[s - 1] = null;
        sp = s - 2;
        intStack[s - 3] = intStack[s - 3] | intStack[s - 2];
        return 0;
      }
      case 57:
      {
        // a, b becomes a & b, a & b.
        int s = sp;
        intStack[s - 2] = intStack[s - 2] & intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        return 0;
      }
      case 58:
      {
        // XOR with -1 inverts every bit of the top: 5 gives -6.
        int s = sp;
        intStack[s] = -1;
        int v = intStack[s - 1];
        intStack[s - 1] = intStack[s] ^ v;
        return 0;
      }
      case 59:
      {
        // Removes the second value and keeps the top: a, b becomes b.
        int s = sp;
        int v = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = v;
        sp = s - 1;
        objectStack[s - 1] = null;
        return 0;
      }
      case 60:
      {
        // Decrements the top by one using a scratch 1 at sp.
        int s = sp;
        intStack[s] = 1;
        intStack[s - 1] = intStack[s - 1] - intStack[s];
        return 0;
      }
      case 61:
      {
        intStack[sp++] = 128;
        return 0;
      }
      case 62:
      {
        int s = sp;
        intStack[s] = 0;
        intStack[s + 1] = 0;
        sp = s + 1;
        intStack[s] /= intStack[s + 1];
        return 0;
      }
      case 63:
      {
        intStack[sp++] = 56;
        return 0;
      }
      case 64:
      {
        intStack[sp++] = 27;
        return 0;
      }
      case 65:
      {
        // Pushes the reference held in slot 8.
        objectStack[sp++] = objectStack[8];
        return 0;
      }
      case 66:
      {
        intStack[sp++] = 105;
        return 0;
      }
      case 67:
      {
        // a, b becomes a, b, a & -b. With a and b both 12, the result is 4, the lowest set bit.
        int s = sp;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        intStack[s + 1] = -intStack[s + 1];
        sp = s + 1;
        intStack[s] &= intStack[s + 1];
        return 0;
      }
      case 68:
      {
        // For a, b, c, it discards c and leaves a | -b.
        int s = sp;
        objectStack[s - 1] = null;
        intStack[s - 2] = -intStack[s - 2];
        sp = s - 2;
        intStack[s - 3] = intStack[s - 3] | intStack[s - 2];
        return 0;
      }
      case 69:
      {
        // a becomes a, 15, a, 15.
        int s = sp;
        intStack[s] = 15;
        sp = s + 3;
        intStack[s + 2] = intStack[s];
        intStack[s + 1] = intStack[s - 1];
        return 0;
      }
      case 70:
      {
        // Swaps the pair, then inverts the new top: a, b becomes b, ~a.
        int s = sp;
        int v = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = v;
        intStack[s] = -1;
        int w = intStack[s - 1];
        intStack[s - 1] = intStack[s] ^ w;
        return 0;
      }
      case 71:
      {
        // a, b becomes a, b, a, -b.
        int s = sp;
        sp = s + 2;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        intStack[s + 1] = -intStack[s + 1];
        return 0;
      }
      case 72:
      {
        // Rotates the top three, then negates the top: a, b, c becomes c, a, -b.
        int s = sp;
        int v = intStack[s] = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = v;
        objectStack[s] = null;
        intStack[s - 1] = -intStack[s - 1];
        return 0;
      }
      case 73:
      {
        // a, b becomes a + (b << 1). For example, 3, 4 gives 11.
        int s = sp;
        intStack[s] = 1;
        intStack[s - 1] = intStack[s - 1] << intStack[s];
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] + intStack[s - 1];
        return 0;
      }
      case 74:
      {
        // Pushes the reference held in slot 7.
        objectStack[sp++] = objectStack[7];
        return 0;
      }
      case 75:
      {
        // Pops the top reference into slot 8, replacing what the constructor stored there.
        int i = sp - 1;
        sp = i;
        Object o = objectStack[i];
        objectStack[i] = null;
        objectStack[8] = o;
        return 0;
      }
      case 76:
      {
        int s = sp;
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] % intStack[s - 1];
        sp = s - 2;
        objectStack[s - 2] = null;
        return 0;
      }
      case 77:
      {
        int s = sp;
        intStack[s] = 2;
        intStack[s - 1] = intStack[s - 1] % intStack[s];
        sp = s - 1;
        objectStack[s - 1] = null;
        return 0;
      }
      case 78:
      {
        intStack[sp++] = 109;
        return 0;
      }
      case 79:
      {
        // For a, b, c, d, it leaves x, a, b, x with x = c & -d and the depth unchanged.
        int s = sp;
        intStack[s - 1] = -intStack[s - 1];
        intStack[s - 2] = intStack[s - 2] & intStack[s - 1];
        int v = intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = intStack[s - 4];
        intStack[s - 4] = v;
        return 0;
      }
      case 80:
      {
        // For a, b, c, it pops c and negates b, leaving a, -b.
        int s = sp;
        sp = s - 1;
        objectStack[s - 1] = null;
        intStack[s - 2] = -intStack[s - 2];
        return 0;
      }
      case 81:
      {
        // a, b becomes a ^ b, a, b, a ^ b, a growth of two.
        int s = sp;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        intStack[s] ^= intStack[s + 1];
        sp = s + 2;
        int v = intStack[s + 1] = intStack[s];
        intStack[s] = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = v;
        return 0;
      }
      case 82:
      {
        // For a, b, c, it pops two values and leaves -(a | (b & c)).
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] & v;
        sp = s - 2;
        int w = intStack[s - 3];
        intStack[s - 3] = intStack[s - 2] | w;
        intStack[s - 3] = -intStack[s - 3];
        return 0;
      }
      case 83:
      {
        // Pops b and leaves a & -b.
        int s = sp;
        intStack[s - 1] = -intStack[s - 1];
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] & intStack[s - 1];
        return 0;
      }
      case 84:
      {
        // For a, b, c, it leaves y, y with y = a + (b | c), a net drop of one.
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] | v;
        intStack[s - 3] = intStack[s - 3] + intStack[s - 2];
        sp = s - 1;
        intStack[s - 2] = intStack[s - 3];
        return 0;
      }
      case 85:
      {
        // a becomes a, 79, a, 79.
        int s = sp;
        intStack[s] = 79;
        sp = s + 3;
        intStack[s + 2] = intStack[s];
        intStack[s + 1] = intStack[s - 1];
        return 0;
      }
      case 86:
      {
        // Pops b and leaves a ^ ~b. Equal operands give -1.
        int s = sp;
        intStack[s] = -1;
        intStack[s - 1] = intStack[s - 1] ^ intStack[s];
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] ^ intStack[s - 1];
        return 0;
      }
      case 87:
      {
        // For a, b, c, it replaces c: the result is a, b, a, b.
        int s = sp;
        objectStack[s - 1] = null;
        sp = s + 1;
        intStack[s] = intStack[s - 2];
        intStack[s - 1] = intStack[s - 3];
        return 0;
      }
      case 88:
      {
        // For a, b, c, d, it leaves the single value a + (b | (c & d)).
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] & v;
        int w = intStack[s - 3];
        intStack[s - 3] = intStack[s - 2] | w;
        sp = s - 3;
        intStack[s - 4] = intStack[s - 4] + intStack[s - 3];
        return 0;
      }
      case 89:
      {
        intStack[sp++] = 47;
        return 0;
      }
      case 90:
      {
        intStack[sp++] = 119;
        return 0;
      }
      case 91:
      {
        // a, b becomes a + b, a + b, 128.
        int s = sp;
        intStack[s - 2] = intStack[s - 2] + intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        sp = s + 1;
        intStack[s] = 128;
        return 0;
      }
      case 92:
      {
        intStack[sp++] = 89;
        return 0;
      }
      case 93:
      {
        // Pops b and leaves (a | b) << 1. For example, 5, 2 gives 14.
        int s = sp;
        intStack[s - 2] = intStack[s - 2] | intStack[s - 1];
        intStack[s - 1] = 1;
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] << intStack[s - 1];
        return 0;
      }
      case 94:
      {
        // a, b becomes a - b, a - b, 128.
        int s = sp;
        intStack[s - 2] = intStack[s - 2] - intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        sp = s + 1;
        intStack[s] = 128;
        return 0;
      }
      case 95:
      {
        // Pushes -23.
        int s = sp;
        sp = s + 1;
        intStack[s] = 23;
        intStack[s] = -intStack[s];
        return 0;
      }
      case 96:
      {
        // Pops b and leaves -(a ^ b).
        int s = sp;
        sp = s - 1;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] ^ v;
        intStack[s - 2] = -intStack[s - 2];
        return 0;
      }
      case 97:
      {
        // a, b becomes a & b, a, b, a & b.
        int s = sp;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        intStack[s] &= intStack[s + 1];
        sp = s + 2;
        int v = intStack[s + 1] = intStack[s];
        intStack[s] = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = v;
        return 0;
      }
      case 98:
      {
        intStack[sp++] = 45;
        return 0;
      }
      case 99:
      {
        // a, b becomes a, b, a, -b, a, -b, a growth of four slots.
        int s = sp;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        intStack[s + 1] = -intStack[s + 1];
        sp = s + 4;
        intStack[s + 3] = intStack[s + 1];
        intStack[s + 2] = intStack[s];
        return 0;
      }
      case 100:
      {
        int s = sp;
        intStack[s - 2] = intStack[s - 2] | intStack[s - 1];
        int v = intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = intStack[s - 4];
        intStack[s - 4] = v;
        sp = s - 1;
        objectStack[s - 1] = null;
        return 0;
      }
      case 101:
      {
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] ^ v;
        sp = s - 2;
        objectStack[s - 2] = null;
        return 0;
      }
      case 102:
      {
        int s = sp;
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] + intStack[s - 1];
        return 0;
      }
      case 103:
      {
        // Pushes two copies of -21.
        int s = sp;
        intStack[s] = 21;
        intStack[s] = -intStack[s];
        sp = s + 2;
        intStack[s + 1] = intStack[s];
        return 0;
      }
      case 104:
      {
        // For a, b, c, d, e, it leaves z, a, b, z with z = c & (d ^ e), a net drop of one.
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] ^ v;
        intStack[s - 3] = intStack[s - 3] & intStack[s - 2];
        sp = s - 1;
        int w = intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = intStack[s - 4];
        intStack[s - 4] = intStack[s - 5];
        intStack[s - 5] = w;
        return 0;
      }
      case 105:
      {
        // For a, b, c, it swaps a and b and overwrites c with -1, leaving b, a, -1.
        int s = sp;
        objectStack[s - 1] = null;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = v;
        intStack[s - 1] = -1;
        return 0;
      }
      case 106:
      {
        // For a, b, c, d, it leaves the single value a | (b & (c ^ d)).
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] ^ v;
        int w = intStack[s - 3];
        intStack[s - 3] = intStack[s - 2] & w;
        sp = s - 3;
        intStack[s - 4] = intStack[s - 4] | intStack[s - 3];
        return 0;
      }
      case 107:
      {
        // For a, b, c, it discards c and leaves a ^ -b.
        int s = sp;
        objectStack[s - 1] = null;
        intStack[s - 2] = -intStack[s - 2];
        sp = s - 2;
        intStack[s - 3] = intStack[s - 3] ^ intStack[s - 2];
        return 0;
      }
      case 108:
      {
        // a, b becomes a - b, 1.
        int s = sp;
        intStack[s - 2] = intStack[s - 2] - intStack[s - 1];
        intStack[s - 1] = 1;
        return 0;
      }
      case 109:
      {
        // a, b becomes a - b, a - b.
        int s = sp;
        intStack[s - 2] = intStack[s - 2] - intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        return 0;
      }
      case 110:
      {
        int s = sp;
        sp = s + 1;
        objectStack[s] = null;
        Object o = objectStack[s];
        objectStack[s] = null;
        intStack[s] = ((int[]) o).length;
        sp = s;
        objectStack[s] = null;
        return 0;
      }
      case 111:
      {
        intStack[sp++] = 29;
        return 0;
      }
      case 112:
      {
        int s = sp;
        // a, b becomes a, -b, a, b.
        intStack[s - 1] = -intStack[s - 1];
        sp = s + 2;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        intStack[s + 1] = -intStack[s + 1];
        return 0;
      }
      case 113:
      {
        // For a, b, c, d, it discards d and leaves a | (b & c).
        int s = sp;
        objectStack[s - 1] = null;
        int v = intStack[s - 3];
        intStack[s - 3] = intStack[s - 2] & v;
        sp = s - 3;
        intStack[s - 4] = intStack[s - 4] | intStack[s - 3];
        return 0;
      }
      case 114:
      {
        // For a, b, c, d, it leaves x, a, b, x with x = c << d and the depth unchanged.
        int s = sp;
        intStack[s - 2] = intStack[s - 2] << intStack[s - 1];
        int v = intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = intStack[s - 4];
        intStack[s - 4] = v;
        return 0;
      }
      case 115:
      {
        // For a, b, c, it leaves a & (b | c).
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] | v;
        sp = s - 2;
        intStack[s - 3] = intStack[s - 3] & intStack[s - 2];
        return 0;
      }
      case 116:
      {
        // a, b becomes a | -b, 1.
        int s = sp;
        intStack[s - 1] = -intStack[s - 1];
        intStack[s - 2] = intStack[s - 2] | intStack[s - 1];
        intStack[s - 1] = 1;
        return 0;
      }
      case 117:
      {
        intStack[sp++] = 25;
        return 0;
      }
      case 118:
      {
        // For a, b, c, it replaces c, giving a, b, a, b, -1.
        int s = sp;
        objectStack[s - 1] = null;
        intStack[s] = intStack[s - 2];
        intStack[s - 1] = intStack[s - 3];
        sp = s + 2;
        intStack[s + 1] = -1;
        return 0;
      }
      case 119:
      {
        // For a, b, c, it leaves a ^ b ^ c.
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] ^ v;
        sp = s - 2;
        intStack[s - 3] = intStack[s - 3] ^ intStack[s - 2];
        return 0;
      }
      case 120:
      {
        // For a, b, c, it discards c and leaves a & b.
        int s = sp;
        objectStack[s - 1] = null;
        sp = s - 2;
        intStack[s - 3] = intStack[s - 3] & intStack[s - 2];
        return 0;
      }
      case 121:
      {
        // a becomes -a, a.
        int s = sp;
        intStack[s - 1] = -intStack[s - 1];
        sp = s + 1;
        intStack[s] = intStack[s - 1];
        intStack[s] = -intStack[s];
        return 0;
      }
      case 122:
      {
        // Swaps the top two ints.
        int s = sp;
        int v = intStack[s - 1];
        intStack[s - 1] = intStack[s - 2];
        intStack[s - 2] = v;
        return 0;
      }
      case 123:
      {
        // For a, b, c, it leaves a - b, 1.
        int s = sp;
        objectStack[s - 1] = null;
        intStack[s - 3] = intStack[s - 3] - intStack[s - 2];
        sp = s - 1;
        intStack[s - 2] = 1;
        return 0;
      }
      case 124:
      {
        // Like the other literal pushes here, this takes no operands and raises sp by one.
        intStack[sp++] = 4;
        return 0;
      }
      case 125:
      {
        int s = sp;
        intStack[s] = 2;
        intStack[s - 1] = intStack[s - 1] << intStack[s];
        sp = s - 1;
        objectStack[s - 1] = null;
        return 0;
      }
      case 126:
      {
        intStack[sp++] = 13;
        return 0;
      }
      case 127:
      {
        // a, b becomes a, b, a & b, -1.
        int s = sp;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        intStack[s] &= intStack[s + 1];
        sp = s + 2;
        intStack[s + 1] = -1;
        return 0;
      }
      case 128:
      {
        // For a, b, c, it leaves b & c in a's slot and drops two.
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] & v;
        int w = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = w;
        sp = s - 2;
        objectStack[s - 2] = null;
        return 0;
      }
      case 129:
      {
        // a becomes a, -a.
        int s = sp;
        sp = s + 1;
        intStack[s] = intStack[s - 1];
        intStack[s] = -intStack[s];
        return 0;
      }
      case 130:
      {
        intStack[sp++] = 85;
        return 0;
      }
      case 131:
      {
        int s = sp;
        sp = s + 1;
        objectStack[s] = null;
        Object o = objectStack[s];
        objectStack[s] = null;
        intStack[s] = ((int[]) o).length;
        return 0;
      }
      case 132:
      {
        // a becomes a, -75, a, -75.
        int s = sp;
        intStack[s] = 75;
        intStack[s] = -intStack[s];
        sp = s + 3;
        intStack[s + 2] = intStack[s];
        intStack[s + 1] = intStack[s - 1];
        return 0;
      }
      case 133:
      {
        // a, b becomes a, b, a ^ -b.
        int s = sp;
        intStack[s + 1] = intStack[s - 1];
        intStack[s] = intStack[s - 2];
        intStack[s + 1] = -intStack[s + 1];
        sp = s + 1;
        intStack[s] ^= intStack[s + 1];
        return 0;
      }
      case 134:
      {
        // Pushes two copies of 87.
        int s = sp;
        intStack[s] = 87;
        sp = s + 2;
        intStack[s + 1] = intStack[s];
        return 0;
      }
      case 135:
      {
        // Pops b and leaves a & ~b.
        int s = sp;
        intStack[s] = -1;
        intStack[s - 1] = intStack[s - 1] ^ intStack[s];
        sp = s - 1;
        intStack[s - 2] = intStack[s - 2] & intStack[s - 1];
        return 0;
      }
      case 136:
      {
        // For a, b, c, d, it leaves y, a with y = b | (c & d).
        int s = sp;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] & v;
        sp = s - 2;
        int w = intStack[s - 3];
        intStack[s - 3] = intStack[s - 2] | w;
        int x = intStack[s - 3];
        intStack[s - 3] = intStack[s - 4];
        intStack[s - 4] = x;
        return 0;
      }
      case 137:
      {
        // For a, b, c, it leaves b ^ c, a.
        int s = sp;
        sp = s - 1;
        int v = intStack[s - 2];
        intStack[s - 2] = intStack[s - 1] ^ v;
        int w = intStack[s - 2];
        intStack[s - 2] = intStack[s - 3];
        intStack[s - 3] = w;
        return 0;
      }
      case 138:
      {
        int s = sp;
        // a becomes a, 1, a, 1.
        intStack[s] = 1;
        sp = s + 3;
        intStack[s + 2] = intStack[s];
        intStack[s + 1] = intStack[s - 1];
        return 0;
      }
      case 139:
      {
        // a, b becomes a & -b, 1.
        int s = sp;
        intStack[s - 1] = -intStack[s - 1];
        intStack[s - 2] = intStack[s - 2] & intStack[s - 1];
        intStack[s - 1] = 1;
        return 0;
      }
      case 140:
      {
        // a becomes a, a, 128.
        int s = sp;
        intStack[s] = intStack[s - 1];
        sp = s + 2;
        intStack[s + 1] = 128;
        return 0;
      }
      case 141:
      {
        intStack[sp++] = 19;
        return 0;
      }
      case 142:
      {
        intStack[sp++] = 44;
        return 0;
      }
      case 143:
      {
        intStack[sp++] = 62;
        return 0;
      }
      case 144:
      {
        intStack[sp++] = 54;
        return 0;
      }
      case 145:
      {
        intStack[sp++] = 72;
        return 0;
      }
      case 146:
      {
        intStack[sp++] = 0;
        return 0;
      }
      case 147:
      {
        intStack[sp++] = 6;
        return 0;
      }
      case 148:
      {
        intStack[sp++] = 37;
        return 0;
      }
      case 149:
      {
        intStack[sp++] = 10;
        return 0;
      }
      case 150:
      {
        intStack[sp++] = 61;
        return 0;
      }
      case 151:
      {
        intStack[sp++] = 35;
        return 0;
      }
      default:    
         // Unknown codes leave every field unchanged.
         return instruction;
     }
  }
}
