/*
 * Runs single opcodes against a small stack machine whose int and object stacks are parallel
 * 14-slot arrays driven by one shared stackPointer, so slot i means intStack[i] or objectStack[i]
 * depending on which array the opcode touches. A caller builds an instance with up to five
 * arguments in slots 8 to 12, sets intOperand or pendingValue when an opcode needs them, calls
 * execute once per opcode, and reads results back from comparisonResult and returnValue. Opcodes
 * 2, 3 and 26 form a second path: opcode 2 drops a block of slots and marks it with readPointer,
 * which 3 and 26 then walk upward one slot per call. Most other opcodes are fused arithmetic,
 * bitwise and stack-shuffling sequences on the top few int slots. Some copy object references
 * between the stack and the fixed slots 8 to 13.
 */
package com.quavavio.threedsv2.core.io;

/**
 * Opcode interpreter working on fixed-size typed stacks. Slots 8 and up of the
 * int and object stacks hold the constructor arguments.
 */
public class StackInterpreter2
{

    public long longValue;
    /**
     * Input for opcodes 4 and 42: opcode 4 pushes it as an object and opcode 42 makes it the only
     * stack entry; execute reads it but never writes it.
     */
    public Object pendingValue;
    public float floatValueA;
    /**
     * Output of opcodes 26, 28, 34, 37, 64 and 164; each overwrites it, so a caller must read it
     * before the next such opcode. Opcodes 28, 34, 64 and 164 store only 0 or 1, while 26 and 37
     * copy a raw int.
     */
    public int comparisonResult;
    public float floatValueB;
    /**
     * Input for opcode 10, which pushes it, and for opcode 2, which uses it as the number of slots
     * to drop; execute only reads it.
     */
    public int intOperand;
    public double doubleValueA;
    /**
     * Output of opcodes 3 and 8, each of which moves an object here and nulls the stack slot it
     * came from, so the stack no longer holds that reference.
     */
    public Object returnValue;
    public long longValueB;
    public double doubleValueB;

    /**
     * One slot index addresses intStack and objectStack together, so an int pushed at slot i and
     * an object at slot i share one position; many opcodes that drop an int slot also null
     * objectStack at that index so no stale reference stays behind. An index of 14 or more throws
     * ArrayIndexOutOfBoundsException, and a stack that climbs to index 8 writes over the argument
     * slots.
     */
    private final int[] intStack = new int[14];
    private final long[] longStack = new long[14];
    private final float[] floatStack = new float[14];
    private final double[] doubleStack = new double[14];
    private final Object[] objectStack = new Object[14];

    /**
     * stackPointer is the index of the next free slot, so the top is stackPointer - 1. readPointer
     * is the next slot that opcodes 3 and 26 read; it stays at -1 until opcode 2 sets it.
     */
    private int stackPointer, readPointer;

    /**
     * Leaves every argument slot at its default, 0 for ints and null for objects, so opcodes that
     * read slots 8 to 13 see those values.
     */
    public StackInterpreter2()
    {
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Arguments land by position rather than by type: the first goes to slot 8 and the second to
     * slot 9 of the array matching its type, so opcode 326 pushes arg0 and opcode 152 pushes arg1.
     */
    public StackInterpreter2(int arg0, int arg1)
    {
        intStack[8] = arg0;
        intStack[9] = arg1;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * The object lands in objectStack[8], the slot that opcodes 1, 134, 207, 217 and 242 read.
     */
    public StackInterpreter2(Object arg0)
    {
        objectStack[8] = arg0;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Slot 9 holds an int here, so opcodes that read objectStack[9], such as 65, see null unless
     * opcode 63 has stored something there first.
     */
    public StackInterpreter2(Object arg0, int arg1)
    {
        objectStack[8] = arg0;
        intStack[9] = arg1;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * The two ints sit in slots 9 and 10, which opcodes 152 and 166 push.
     */
    public StackInterpreter2(Object arg0, int arg1, int arg2)
    {
        objectStack[8] = arg0;
        intStack[9] = arg1;
        intStack[10] = arg2;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Four arguments fill slots 8 to 11 in order, alternating between the two arrays by type;
     * objectStack[11] is also the slot that opcode 96 overwrites and opcodes 97 and 99 read.
     */
    public StackInterpreter2(Object arg0, int arg1, int arg2, Object arg3)
    {
        objectStack[8] = arg0;
        intStack[9] = arg1;
        intStack[10] = arg2;
        objectStack[11] = arg3;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    public StackInterpreter2(Object arg0, int arg1, Object arg2)
    {
        objectStack[8] = arg0;
        intStack[9] = arg1;
        objectStack[10] = arg2;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Both objects sit in the object array, so intStack[8] and intStack[9] stay 0 and opcodes 326
     * and 152 push 0.
     */
    public StackInterpreter2(Object arg0, Object arg1)
    {
        objectStack[8] = arg0;
        objectStack[9] = arg1;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    public StackInterpreter2(Object arg0, Object arg1, Object arg2)
    {
        objectStack[8] = arg0;
        objectStack[9] = arg1;
        objectStack[10] = arg2;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    public StackInterpreter2(Object arg0, Object arg1, Object arg2, int arg3)
    {
        objectStack[8] = arg0;
        objectStack[9] = arg1;
        objectStack[10] = arg2;
        intStack[11] = arg3;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * The five-argument form fills slots 8 to 12, leaving only slot 13 free of arguments; int
     * slots 11 and 12 are what opcodes 248 and 276 push.
     */
    public StackInterpreter2(Object arg0, Object arg1, Object arg2, int arg3,
            int arg4)
    {
        objectStack[8] = arg0;
        objectStack[9] = arg1;
        objectStack[10] = arg2;
        intStack[11] = arg3;
        intStack[12] = arg4;
        this.stackPointer = 0;
        this.readPointer = -1;
    }

    /**
     * Executes one opcode. Returns 0 when the opcode is known, otherwise the
     * opcode itself.
     */
    public int execute(int instruction)
    {
        // Each case works on slots relative to the stackPointer value it reads at entry. In the
        // comments below, stacks are listed bottom to top, so "a b" means b is on top. Cases that
        // write past the top use slots at stackPointer and above as scratch, and those values stay
        // in the arrays after the pointer moves.
        switch (instruction)
        {
        // Pushes the first object argument; slot 8 keeps its value, so it can be pushed again.
        case 1:
            objectStack[stackPointer++] = objectStack[8];
            break;
        // Drops intOperand slots and points readPointer at the lowest of them, so opcodes 3 and 26
        // read them bottom first. With stackPointer 5 and intOperand 2, both pointers become 3 and
        // the reads take slots 3 then 4. A negative intOperand raises the pointer instead.
        case 2:
            this.readPointer = stackPointer -= intOperand;
            break;
        // Moves the object at readPointer into returnValue, nulls that slot and advances
        // readPointer by one; called before any opcode 2, it indexes -1 and throws
        // ArrayIndexOutOfBoundsException.
        case 3:
        {
            int rp = this.readPointer;
            this.readPointer = rp + 1;
            Object value = objectStack[rp];
            objectStack[rp] = null;
            returnValue = value;
            break;
        }
        // Pushes whatever pendingValue holds at the time of the call, null included.
        case 4:
            objectStack[stackPointer++] = pendingValue;
            break;
        // Pushes 2 twice in one step, leaving stackPointer two higher.
        case 5:
        {
            int sp = stackPointer;
            intStack[sp] = 2;
            stackPointer = sp + 2;
            intStack[sp + 1] = 2;
            break;
        }
        // Turns a b into a % b; Java's remainder takes the sign of a, so -7 and 2 give -1, and a b
        // of 0 throws ArithmeticException.
        case 6:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] % intStack[top];
            break;
        }
        // Pops the top object and nulls its slot so the array does not keep the reference.
        case 7:
        {
            int top = --stackPointer;
            objectStack[top] = null;
            break;
        }
        // Moves the top object into returnValue and nulls its slot but leaves stackPointer
        // unchanged, so the slot still counts as occupied and now holds null.
        case 8:
        {
            int sp = stackPointer;
            Object value = objectStack[sp - 1];
            objectStack[sp - 1] = null;
            returnValue = value;
            break;
        }
        // Changes nothing but still returns 0, so the caller sees it as a known opcode.
        case 9:
            break;
        case 10:
            intStack[stackPointer++] = intOperand;
            break;
        case 11:
            intStack[stackPointer++] = 49;
            break;
        // Duplicates the top two ints: a b becomes a b a b, with the copies written at
        // stackPointer and stackPointer + 1.
        case 12:
        {
            int sp = stackPointer;
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            break;
        }
        case 13:
            intStack[stackPointer++] = -1;
            break;
        case 14:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] ^ intStack[top];
            break;
        }
        // Drops the top slot, ands the two ints below it, then copies that result under the two
        // ints beneath it: u v a b X becomes r u v r with r = a & b. For u 1, v 2, a 12, b 10, r
        // is 8 and the stack ends 8 1 2 8.
        case 15:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] & intStack[below];
            stackPointer = sp - 1;
            int tmp = intStack[below] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = intStack[sp - 5];
            intStack[sp - 5] = tmp;
            break;
        }
        // Drops the top slot, nulling its object, then duplicates the two ints beneath it: a b X
        // becomes a b a b, one slot higher than before.
        case 16:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 2];
            intStack[top] = intStack[sp - 3];
            break;
        }
        // Copies the top int under the two below it, discards the spare copy and ands the two ints
        // now on top: a b c becomes c (a & b). For 6, 3, 9 the stack ends 9 2, one slot lower.
        case 17:
        {
            int sp = stackPointer;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            objectStack[sp] = null;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            break;
        }
        // a b becomes -(a | b); for 4 and 1 that is -5.
        case 18:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[top] | left;
            intStack[sp - 2] = -intStack[sp - 2];
            break;
        }
        // Keeps a b and pushes a ^ -b, computed in the two slots above the top. For a 5 and b 1,
        // -1 has every bit set and the pushed value is -6. The negated copy of b stays in the slot
        // just above the new top.
        case 19:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            intStack[sp + 1] = -intStack[sp + 1];
            int top = stackPointer = sp + 1;
            intStack[sp] ^= intStack[top];
            break;
        }
        // Inserts a copy of the top under the two slots below it: a b c becomes c a b c, raising
        // stackPointer by one.
        case 20:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            break;
        }
        // Drops the top slot, nulling its object, and negates the int that becomes the new top.
        case 21:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            objectStack[top] = null;
            intStack[sp - 2] = -intStack[sp - 2];
            break;
        }
        // a b becomes (a & b) << 1; for 7 and 5 that is 10. The constant 1 is written into b's old
        // slot before the pointer drops past it.
        case 22:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            intStack[top] = 1;
            stackPointer = top;
            intStack[sp - 2] = intStack[sp - 2] << intStack[top];
            break;
        }
        case 23:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] + intStack[top];
            break;
        }
        case 24:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 1];
            break;
        }
        case 25:
            intStack[stackPointer++] = 128;
            break;
        // Copies the int at readPointer into comparisonResult and advances readPointer; unlike
        // opcode 3 it leaves the slot unchanged. It has the same -1 precondition as opcode 3.
        case 26:
            comparisonResult = intStack[this.readPointer++];
            break;
        case 27:
            intStack[stackPointer++] = 2;
            break;
        // Pops the top int and sets comparisonResult to 1 for any nonzero value and 0 for zero;
        // opcode 34 gives the opposite result.
        case 28:
        {
            int top = --stackPointer;
            comparisonResult = intStack[top] == 0 ? 0 : 1;
            break;
        }
        case 29:
        {
            int sp = stackPointer;
            intStack[sp] = 23;
            intStack[sp + 1] = 0;
            int top = stackPointer = sp + 1;
            intStack[sp] /= intStack[top];
            break;
        }
        // Pushes three values in one step: 93, 93 and then -1 on top.
        case 30:
        {
            int sp = stackPointer;
            intStack[sp] = 93;
            intStack[sp + 1] = intStack[sp];
            stackPointer = sp + 3;
            intStack[sp + 2] = -1;
            break;
        }
        // a b c becomes (b ^ c) a: the xor result is swapped under a. For 1, 6, 3 the stack ends 5
        // 1.
        case 31:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[top] ^ left;
            int tmp = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            break;
        }
        // Drops the top slot, replaces a b beneath it with a - b and puts 1 above: a b X becomes
        // (a - b) 1. For 10 and 4 that is 6 1.
        case 32:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] - intStack[below];
            stackPointer = sp - 1;
            intStack[below] = 1;
            break;
        }
        // a b becomes (a - b) (a - b), keeping the stack height.
        case 33:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] - intStack[top];
            stackPointer = sp;
            intStack[top] = intStack[sp - 2];
            break;
        }
        // Pops the top int; comparisonResult is 1 only when that int was zero.
        case 34:
        {
            int top = --stackPointer;
            comparisonResult = intStack[top] != 0 ? 0 : 1;
            break;
        }
        case 35:
            intStack[stackPointer++] = 50;
            break;
        case 36:
        {
            int sp = stackPointer;
            intStack[sp] = 0;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
            break;
        }
        // Pops the top int straight into comparisonResult without mapping it to 0 or 1.
        case 37:
            comparisonResult = intStack[--stackPointer];
            break;
        case 38:
            intStack[stackPointer++] = 56;
            break;
        case 39:
            intStack[stackPointer++] = 95;
            break;
        case 40:
            intStack[stackPointer++] = 0;
            break;
        case 41:
            intStack[stackPointer++] = 1;
            break;
        // Empties the stack down to a single object, pendingValue, in slot 0. Only object slots
        // from stackPointer - 1 down to 0 are nulled and int slots keep their old values; when
        // stackPointer is above 8 the loop also clears object arguments.
        case 42:
        {
            for (int i = stackPointer - 1; i >= 0; i--)
            {
                objectStack[i] = null;
            }
            stackPointer = 1;
            objectStack[0] = pendingValue;
            break;
        }
        case 43:
            objectStack[stackPointer++] = null;
            break;
        // Replaces the top int with its remainder by 2, using slot stackPointer to hold the 2; -7
        // gives -1 and 7 gives 1.
        case 44:
        {
            int sp = stackPointer;
            intStack[sp] = 2;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
            break;
        }
        // Pushes -117, made by negating 117 in place.
        case 45:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 117;
            intStack[sp] = -intStack[sp];
            break;
        }
        // a b becomes a b a -b a -b, raising the stack by four slots.
        case 46:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            intStack[sp + 1] = -intStack[sp + 1];
            stackPointer = sp + 4;
            intStack[sp + 3] = intStack[sp + 1];
            intStack[sp + 2] = intStack[sp];
            break;
        }
        // Xors the top int with -1, flipping every bit, so 5 becomes -6.
        case 47:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            stackPointer = sp;
            int left = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp] ^ left;
            break;
        }
        // Ands the top two ints, copies the result under the two below, then drops the top and
        // nulls its object: w x y z becomes r w x with r = y & z. For 1, 2, 6, 3 the stack ends 2
        // 1 2.
        case 48:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            stackPointer = top;
            objectStack[top] = null;
            break;
        }
        // a b becomes a | -b.
        case 49:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            break;
        }
        case 50:
        {
            int sp = stackPointer;
            int tmp = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = tmp;
            break;
        }
        // a b becomes a - b - 1; for 10 and 4 that is 5. The 1 is stored in b's old slot before
        // the second subtraction.
        case 51:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] - intStack[top];
            intStack[top] = 1;
            stackPointer = top;
            intStack[sp - 2] = intStack[sp - 2] - intStack[top];
            break;
        }
        // a becomes a a 128.
        case 52:
        {
            int sp = stackPointer;
            intStack[sp] = intStack[sp - 1];
            stackPointer = sp + 2;
            intStack[sp + 1] = 128;
            break;
        }
        // a becomes a 37 a 37 a 37: the pair a 37 is built once and then copied, raising the stack
        // by five.
        case 53:
        {
            int sp = stackPointer;
            intStack[sp] = 37;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            stackPointer = sp + 5;
            intStack[sp + 4] = intStack[sp + 2];
            intStack[sp + 3] = intStack[sp + 1];
            break;
        }
        // Xors the top two ints into slot stackPointer - 2, then lowers the pointer to that same
        // slot, so both operands and the result fall above the top and the stack shrinks by two;
        // only the object at the xor slot is nulled.
        case 54:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int below = stackPointer = sp - 2;
            objectStack[below] = null;
            break;
        }
        case 55:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            break;
        }
        // a b becomes (a | b) << 1; for 4 and 1 that is 10.
        case 56:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            intStack[top] = 1;
            stackPointer = top;
            intStack[sp - 2] = intStack[sp - 2] << intStack[top];
            break;
        }
        // x y z becomes d d with d = x - (y ^ z); for 10, 6, 3 the xor is 5 and the stack ends 5
        // 5.
        case 57:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] - intStack[below];
            stackPointer = sp - 1;
            intStack[below] = intStack[sp - 3];
            break;
        }
        // Replaces the top int with its remainder by 128; 300 gives 44 and -300 gives -44, since
        // the sign follows the dividend.
        case 58:
        {
            int sp = stackPointer;
            intStack[sp] = 128;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
            break;
        }
        case 59:
        {
            int sp = stackPointer;
            intStack[sp] = 13;
            intStack[sp + 1] = 0;
            int top = stackPointer = sp + 1;
            intStack[sp] /= intStack[top];
            break;
        }
        case 60:
            intStack[stackPointer++] = 41;
            break;
        case 61:
            intStack[stackPointer++] = 2;
            break;
        // Duplicates the top object reference; both slots then point at the same object.
        case 62:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            objectStack[sp] = objectStack[sp - 1];
            break;
        }
        // Pops the top object into slot 9, replacing the argument or earlier value there; opcodes
        // 65, 117, 147, 238 and 311 read it back.
        case 63:
        {
            int top = stackPointer - 1;
            stackPointer = top;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[9] = value;
            break;
        }
        // Pops the top object; comparisonResult becomes 0 for null and 1 otherwise.
        case 64:
        {
            int top = stackPointer - 1;
            stackPointer = top;
            Object value = objectStack[top];
            objectStack[top] = null;
            comparisonResult = value == null ? 0 : 1;
            break;
        }
        case 65:
            objectStack[stackPointer++] = objectStack[9];
            break;
        // Computes a % b into slot stackPointer - 2, then drops that slot too, so the stack
        // shrinks by two and the remainder is left above the top; a b of 0 throws
        // ArithmeticException.
        case 66:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] % intStack[top];
            int below = stackPointer = sp - 2;
            objectStack[below] = null;
            break;
        }
        case 67:
            intStack[stackPointer++] = 65;
            break;
        // Drops the top slot, negates the int below it and ands that into the next one: a b X
        // becomes a & -b. For 7 and 2, -2 clears only bit 0 and the result is 6.
        case 68:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            intStack[sp - 2] = -intStack[sp - 2];
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] & intStack[below];
            break;
        }
        // a b becomes a << b; Java uses only the low five bits of b, so 1 << 33 gives 2.
        case 69:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] << intStack[top];
            break;
        }
        // a b becomes s s 128 with s = a + b; int addition wraps on overflow.
        case 70:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] + intStack[top];
            intStack[top] = intStack[sp - 2];
            stackPointer = sp + 1;
            intStack[sp] = 128;
            break;
        }
        // Pushes 5 << 3, which is 40, computing it in the slots above the top.
        case 71:
        {
            int sp = stackPointer;
            intStack[sp] = 5;
            intStack[sp + 1] = 3;
            int top = stackPointer = sp + 1;
            intStack[sp] <<= intStack[top];
            break;
        }
        case 72:
            intStack[stackPointer++] = 45;
            break;
        // a b becomes a b a b -1.
        case 73:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            stackPointer = sp + 3;
            intStack[sp + 2] = -1;
            break;
        }
        // Ands the top two ints and copies the result under the two below without changing the
        // height: w x y z becomes r w x r with r = y & z.
        case 74:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            stackPointer = sp;
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            break;
        }
        // Same shape as opcode 48 but with xor: w x y z becomes r w x with r = y ^ z, and the
        // dropped top slot has its object nulled.
        case 75:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] ^ intStack[top];
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            stackPointer = top;
            objectStack[top] = null;
            break;
        }
        // x y z becomes x | (y & z), two slots lower.
        case 76:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] & left;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] | intStack[below];
            break;
        }
        // Moves the top int under the two below and negates the int now on top: a b c becomes c a
        // -b at the same height, with the spare copy of c just above the top and its object
        // nulled.
        case 77:
        {
            int sp = stackPointer;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            stackPointer = sp;
            objectStack[sp] = null;
            intStack[sp - 1] = -intStack[sp - 1];
            break;
        }
        case 78:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            break;
        }
        // a b becomes a + (b << 1); for 3 and 5 that is 13.
        case 79:
        {
            int sp = stackPointer;
            intStack[sp] = 1;
            intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] + intStack[top];
            break;
        }
        // a becomes a (a % 128), one slot higher.
        case 80:
        {
            int sp = stackPointer;
            intStack[sp] = intStack[sp - 1];
            intStack[sp + 1] = 128;
            int top = stackPointer = sp + 1;
            intStack[sp] %= intStack[top];
            break;
        }
        case 81:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            objectStack[sp] = null;
            Object value = objectStack[sp];
            objectStack[sp] = null;
            intStack[sp] = ((int[]) value).length;
            stackPointer = sp;
            objectStack[sp] = null;
            break;
        }
        case 82:
            intStack[stackPointer++] = 125;
            break;
        // Negates the top int and duplicates it: a becomes -a -a.
        case 83:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 1];
            break;
        }
        // a becomes a -1 a -1.
        case 84:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // a b becomes (a & b) -1 at the same height.
        case 85:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            stackPointer = sp;
            intStack[top] = -1;
            break;
        }
        // Rotates the top three ints: a b c becomes c a b; the copy of c written at stackPointer
        // stays above the top and its object slot is nulled.
        case 86:
        {
            int sp = stackPointer;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            stackPointer = sp;
            objectStack[sp] = null;
            break;
        }
        // w x y z becomes (x & (y | z)) w, two slots lower: the combined value is swapped under w.
        case 87:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] | left;
            int below = stackPointer = sp - 2;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[below] & lower;
            int tmp = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            break;
        }
        // Negates z, xors it into y and copies the result under the two below: w x y z becomes r w
        // x r with r = y ^ -z, keeping the height.
        case 88:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] ^ intStack[top];
            stackPointer = sp;
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            break;
        }
        case 89:
        {
            int sp = stackPointer;
            intStack[sp] = 1;
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp];
            break;
        }
        // a b becomes ~b a: the top is complemented by xor with -1, then swapped under a.
        case 90:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
            int tmp = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = tmp;
            break;
        }
        // a b becomes (a - b) 1 at the same height.
        case 91:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] - intStack[top];
            stackPointer = sp;
            intStack[top] = 1;
            break;
        }
        case 92:
            intStack[stackPointer++] = 23;
            break;
        case 93:
            intStack[stackPointer++] = 90;
            break;
        case 94:
            intStack[stackPointer++] = 10;
            break;
        case 95:
            intStack[stackPointer++] = 79;
            break;
        // Copies the top object into slot 11 without popping it; the copy made at stackPointer is
        // nulled again, so nothing above the top keeps the reference.
        case 96:
        {
            int sp = stackPointer;
            objectStack[sp] = objectStack[sp - 1];
            stackPointer = sp;
            Object value = objectStack[sp];
            objectStack[sp] = null;
            objectStack[11] = value;
            break;
        }
        // Replaces the top object with slot 11's object, the slot that opcode 96 writes.
        case 97:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            stackPointer = sp;
            objectStack[top] = objectStack[11];
            break;
        }
        case 98:
            objectStack[stackPointer++] = objectStack[10];
            break;
        case 99:
            objectStack[stackPointer++] = objectStack[11];
            break;
        // Takes the top int modulo 2 in place, then lowers the pointer past it and nulls its
        // object, so the net effect is one slot popped.
        case 100:
        {
            int sp = stackPointer;
            intStack[sp] = 2;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
            int top = stackPointer = sp - 1;
            objectStack[top] = null;
            break;
        }
        case 101:
            intStack[stackPointer++] = 75;
            break;
        // a becomes -a -1.
        case 102:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            stackPointer = sp + 1;
            intStack[sp] = -1;
            break;
        }
        // a b becomes a b (a & b), one slot higher.
        case 103:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            int top = stackPointer = sp + 1;
            intStack[sp] &= intStack[top];
            break;
        }
        // Moves the top under the two below, drops the spare copy and ors the top pair: a b c
        // becomes c (a | b).
        case 104:
        {
            int sp = stackPointer;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            objectStack[sp] = null;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            break;
        }
        // x y z becomes (y & z): the result is swapped down into x's slot, x moves to the slot
        // just above, and the pointer drops by two, nulling that slot's object.
        case 105:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] & left;
            int tmp = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            int below = stackPointer = sp - 2;
            objectStack[below] = null;
            break;
        }
        case 106:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] - intStack[top];
            break;
        }
        case 107:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 1;
            intStack[sp] = -intStack[sp];
            break;
        }
        // a becomes a a -1.
        case 108:
        {
            int sp = stackPointer;
            intStack[sp] = intStack[sp - 1];
            stackPointer = sp + 2;
            intStack[sp + 1] = -1;
            break;
        }
        case 109:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int tmp = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            int below = stackPointer = sp - 2;
            objectStack[below] = null;
            break;
        }
        // a becomes a -91 a -91.
        case 110:
        {
            int sp = stackPointer;
            intStack[sp] = 91;
            intStack[sp] = -intStack[sp];
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // a b becomes a ^ -b.
        case 111:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] ^ intStack[top];
            break;
        }
        // a b becomes a ^ ~b, since b is first xored with -1; for 6 and 3, ~3 is -4 and the result
        // is -6.
        case 112:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] ^ intStack[top];
            break;
        }
        // a becomes a -a.
        case 113:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 1];
            intStack[sp] = -intStack[sp];
            break;
        }
        case 114:
        {
            int sp = stackPointer;
            intStack[sp] = 55;
            intStack[sp + 1] = 0;
            int top = stackPointer = sp + 1;
            intStack[sp] /= intStack[top];
            break;
        }
        case 115:
            intStack[stackPointer++] = 52;
            break;
        case 116:
            intStack[stackPointer++] = 8;
            break;
        // Replaces the top object with slot 9's object.
        case 117:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            stackPointer = sp;
            objectStack[top] = objectStack[9];
            break;
        }
        // Adds 77 to the top int, using the slot above the top to hold the 77.
        case 118:
        {
            int sp = stackPointer;
            intStack[sp] = 77;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
            break;
        }
        case 119:
            intStack[stackPointer++] = 15;
            break;
        case 120:
            intStack[stackPointer++] = 78;
            break;
        // Pushes two slots: an int -1, then a slot whose object is set to null.
        case 121:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            stackPointer = sp + 2;
            objectStack[sp + 1] = null;
            break;
        }
        case 122:
            intStack[stackPointer++] = 73;
            break;
        // x y z becomes x ^ (y ^ z), two slots lower.
        case 123:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] ^ intStack[below];
            break;
        }
        // Drops the top slot, nulling its object, and ands the two ints beneath: a b X becomes a &
        // b.
        case 124:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] & intStack[below];
            break;
        }
        // Replaces the top int a with -(a << 1); 3 gives -6.
        case 125:
        {
            int sp = stackPointer;
            intStack[sp] = 1;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
            intStack[sp - 1] = -intStack[sp - 1];
            break;
        }
        // x y z becomes s s with s = x + (y | z); for 1, 4, 2 that is 7 7.
        case 126:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] | left;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] + intStack[below];
            stackPointer = sp - 1;
            intStack[below] = intStack[sp - 3];
            break;
        }
        case 127:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 79;
            intStack[sp] = -intStack[sp];
            break;
        }
        case 128:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            break;
        }
        // Shifts y left by z and copies the result under the two below at the same height: w x y z
        // becomes r w x r with r = y << z.
        case 129:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] << intStack[top];
            stackPointer = sp;
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            break;
        }
        // a b becomes a -b a -b.
        case 130:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            break;
        }
        // x y z becomes x & (y ^ z), two slots lower.
        case 131:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] & intStack[below];
            break;
        }
        // Nulls the top object, swaps the two ints beneath and writes -1 into the top slot: a b X
        // becomes b a -1 at the same height.
        case 132:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            int tmp = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            stackPointer = sp;
            intStack[top] = -1;
            break;
        }
        // w x y z becomes w - (x | (y & z)), three slots lower; for 20, 1, 6, 3 the and gives 2,
        // the or 3 and the result 17.
        case 133:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] & left;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 2] | lower;
            int below = stackPointer = sp - 3;
            intStack[sp - 4] = intStack[sp - 4] - intStack[below];
            break;
        }
        // Pushes the first object argument and then two ints of -1, three slots in all.
        case 134:
        {
            int sp = stackPointer;
            objectStack[sp] = objectStack[8];
            intStack[sp + 1] = -1;
            stackPointer = sp + 3;
            intStack[sp + 2] = -1;
            break;
        }
        // Replaces the top object, which must be an int[], with its length in the same slot's int
        // and nulls the object; any other type throws ClassCastException and null throws
        // NullPointerException.
        case 135:
        {
            int sp = stackPointer;
            Object value = objectStack[sp - 1];
            objectStack[sp - 1] = null;
            intStack[sp - 1] = ((int[]) value).length;
            break;
        }
        case 136:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            stackPointer = sp + 2;
            intStack[sp + 1] = -1;
            break;
        }
        // a becomes a 123 a 123.
        case 137:
        {
            int sp = stackPointer;
            intStack[sp] = 123;
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // a b becomes a b a ~b: the pair is copied and the copy of b is xored with a -1 written
        // above it.
        case 138:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            intStack[sp + 2] = -1;
            int top = stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp + 1] ^ intStack[top];
            break;
        }
        // a b c becomes c b a: a rotation puts c at the bottom, then the top two are swapped,
        // leaving the height unchanged.
        case 139:
        {
            int sp = stackPointer;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            stackPointer = sp;
            objectStack[sp] = null;
            int swapped = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = swapped;
            break;
        }
        // w x y z becomes w | (x & (y ^ z)), three slots lower.
        case 140:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 2] & lower;
            int below = stackPointer = sp - 3;
            intStack[sp - 4] = intStack[sp - 4] | intStack[below];
            break;
        }
        case 141:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            stackPointer = sp;
            intStack[top] = 1;
            break;
        }
        // a b becomes -(a << b).
        case 142:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] << intStack[top];
            intStack[sp - 2] = -intStack[sp - 2];
            break;
        }
        case 143:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            stackPointer = sp;
            intStack[top] = 1;
            break;
        }
        case 144:
            intStack[stackPointer++] = 35;
            break;
        // a b becomes a -b a b: b is negated in place, and its copy is negated back.
        case 145:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            intStack[sp + 1] = -intStack[sp + 1];
            break;
        }
        // a b becomes a & -b.
        case 146:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            break;
        }
        // Pushes two ints of -1 and then slot 9's object, three slots in all.
        case 147:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            intStack[sp + 1] = -1;
            stackPointer = sp + 3;
            objectStack[sp + 2] = objectStack[9];
            break;
        }
        case 148:
            intStack[stackPointer++] = 29;
            break;
        case 149:
            intStack[stackPointer++] = 54;
            break;
        case 150:
            intStack[stackPointer++] = 32;
            break;
        case 151:
            intStack[stackPointer++] = 26;
            break;
        // Pushes the int held in argument slot 9.
        case 152:
            intStack[stackPointer++] = intStack[9];
            break;
        // Pushes the int in slot 10, then a second slot whose object is null.
        case 153:
        {
            int sp = stackPointer;
            intStack[sp] = intStack[10];
            stackPointer = sp + 2;
            objectStack[sp + 1] = null;
            break;
        }
        // a becomes a -37 a -37.
        case 154:
        {
            int sp = stackPointer;
            intStack[sp] = 37;
            intStack[sp] = -intStack[sp];
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        case 155:
        {
            int sp = stackPointer;
            intStack[sp] = 1;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
            break;
        }
        // x y z becomes x & (y | z), two slots lower.
        case 156:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] | left;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] & intStack[below];
            break;
        }
        // a b becomes (a | -b) 1 at the same height.
        case 157:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            stackPointer = sp;
            intStack[top] = 1;
            break;
        }
        // Same shape as opcode 48 with a shift: w x y z becomes r w x with r = y << z.
        case 158:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] << intStack[top];
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            stackPointer = top;
            objectStack[top] = null;
            break;
        }
        case 159:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            objectStack[sp] = null;
            Object value = objectStack[sp];
            objectStack[sp] = null;
            intStack[sp] = ((int[]) value).length;
            break;
        }
        // u v x y z becomes r u v r with r = x | (y & z), one slot lower, the result copied under
        // the two ints below it. For 1, 2, 4, 6, 3 the and is 2, r is 6 and the stack ends 6 1 2
        // 6.
        case 160:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] & left;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] | intStack[below];
            stackPointer = sp - 1;
            int tmp = intStack[below] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = intStack[sp - 5];
            intStack[sp - 5] = tmp;
            break;
        }
        // a b becomes (a + b) (a + b) at the same height.
        case 161:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] + intStack[top];
            stackPointer = sp;
            intStack[top] = intStack[sp - 2];
            break;
        }
        // Copies the top object into slot 12 without popping, as opcode 96 does for slot 11.
        case 162:
        {
            int sp = stackPointer;
            objectStack[sp] = objectStack[sp - 1];
            stackPointer = sp;
            Object value = objectStack[sp];
            objectStack[sp] = null;
            objectStack[12] = value;
            break;
        }
        // Replaces the top object with slot 12's object.
        case 163:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            stackPointer = sp;
            objectStack[top] = objectStack[12];
            break;
        }
        // Pops the top int; comparisonResult is 0 for a negative value and 1 for zero or above.
        case 164:
        {
            int top = --stackPointer;
            comparisonResult = intStack[top] < 0 ? 0 : 1;
            break;
        }
        case 165:
            objectStack[stackPointer++] = objectStack[12];
            break;
        case 166:
            intStack[stackPointer++] = intStack[10];
            break;
        // Pushes 2 % 2, which is 0, computed in the slots above the top.
        case 167:
        {
            int sp = stackPointer;
            intStack[sp] = 2;
            intStack[sp + 1] = 2;
            int top = stackPointer = sp + 1;
            intStack[sp] %= intStack[top];
            break;
        }
        case 168:
            intStack[stackPointer++] = 19;
            break;
        // a b becomes a b (a ^ b), one slot higher.
        case 169:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            int top = stackPointer = sp + 1;
            intStack[sp] ^= intStack[top];
            break;
        }
        case 170:
            intStack[stackPointer++] = 34;
            break;
        case 171:
            intStack[stackPointer++] = 109;
            break;
        case 172:
            intStack[stackPointer++] = 83;
            break;
        // Swaps the top two ints and drops the new top, nulling its object: a b becomes b.
        case 173:
        {
            int sp = stackPointer;
            int tmp = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = tmp;
            int top = stackPointer = sp - 1;
            objectStack[top] = null;
            break;
        }
        // a b becomes a -b (a | -b).
        case 174:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            int top = stackPointer = sp + 1;
            intStack[sp] |= intStack[top];
            break;
        }
        // Doubles the top int c by a shift of 1 and copies it under the two below, one slot
        // higher: a b c becomes d a b d with d = c << 1.
        case 175:
        {
            int sp = stackPointer;
            intStack[sp] = 1;
            intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
            stackPointer = sp + 1;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            break;
        }
        // a b becomes d d 128 with d = a - b.
        case 176:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] - intStack[top];
            intStack[top] = intStack[sp - 2];
            stackPointer = sp + 1;
            intStack[sp] = 128;
            break;
        }
        // a becomes a 3 a 3.
        case 177:
        {
            int sp = stackPointer;
            intStack[sp] = 3;
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // z a b becomes z r z r with r = -(a | b): after the or and negation the top pair is
        // duplicated, raising the stack by one.
        case 178:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            intStack[sp - 2] = -intStack[sp - 2];
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 2];
            intStack[top] = intStack[sp - 3];
            break;
        }
        // x y z becomes x - (y ^ z), two slots lower.
        case 179:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] - intStack[below];
            break;
        }
        case 180:
        {
            int sp = stackPointer;
            intStack[sp] = 79;
            intStack[sp] = -intStack[sp];
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp];
            break;
        }
        // a b c becomes (b | c) a.
        case 181:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[top] | left;
            int tmp = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            break;
        }
        // x y z becomes x + (y | z), two slots lower.
        case 182:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] | left;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] + intStack[below];
            break;
        }
        // a becomes (a - 1) (a - 1).
        case 183:
        {
            int sp = stackPointer;
            intStack[sp] = 1;
            intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 1];
            break;
        }
        case 184:
        {
            int sp = stackPointer;
            intStack[sp] = 57;
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp];
            break;
        }
        // a b becomes ~(a & b) by xor with -1; for 6 and 3 that is -3.
        case 185:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            intStack[top] = -1;
            stackPointer = top;
            intStack[sp - 2] = intStack[sp - 2] ^ intStack[top];
            break;
        }
        // Drops the top slot, nulling its object, and ors the two ints below: a b X becomes a | b.
        case 186:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] | intStack[below];
            break;
        }
        // x y z becomes (x + (y | z)) 1, one slot lower.
        case 187:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] | left;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] + intStack[below];
            stackPointer = sp - 1;
            intStack[below] = 1;
            break;
        }
        // a b becomes a -b (a & -b).
        case 188:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            int top = stackPointer = sp + 1;
            intStack[sp] &= intStack[top];
            break;
        }
        case 189:
            intStack[stackPointer++] = 91;
            break;
        // w x y z becomes r w x r with r = y & -z at the same height.
        case 190:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            stackPointer = sp;
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            break;
        }
        // z a X becomes z -a z -a: the top slot's object is nulled, a is negated, then the pair is
        // duplicated.
        case 191:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            intStack[sp - 2] = -intStack[sp - 2];
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 2];
            intStack[top] = intStack[sp - 3];
            break;
        }
        case 192:
            intStack[stackPointer++] = 3;
            break;
        case 193:
            intStack[stackPointer++] = 5;
            break;
        // a b becomes a / b truncated toward zero, so -7 and 2 give -3; Integer.MIN_VALUE / -1
        // wraps to Integer.MIN_VALUE and a b of 0 throws ArithmeticException.
        case 194:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] / intStack[top];
            break;
        }
        case 195:
            intStack[stackPointer++] = 18;
            break;
        case 196:
            intStack[stackPointer++] = 46;
            break;
        case 197:
            intStack[stackPointer++] = 71;
            break;
        case 198:
            intStack[stackPointer++] = 61;
            break;
        // a becomes a 83 a 83 a 83.
        case 199:
        {
            int sp = stackPointer;
            intStack[sp] = 83;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            stackPointer = sp + 5;
            intStack[sp + 4] = intStack[sp + 2];
            intStack[sp + 3] = intStack[sp + 1];
            break;
        }
        case 200:
            intStack[stackPointer++] = 63;
            break;
        // a b becomes a b a b a b, four slots higher.
        case 201:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            stackPointer = sp + 4;
            intStack[sp + 3] = intStack[sp + 1];
            intStack[sp + 2] = intStack[sp];
            break;
        }
        // Like opcode 74 with xor: w x y z becomes r w x r with r = y ^ z.
        case 202:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] ^ intStack[top];
            stackPointer = sp;
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            break;
        }
        // a b becomes a b a -b.
        case 203:
        {
            int sp = stackPointer;
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            intStack[sp + 1] = -intStack[sp + 1];
            break;
        }
        // x y z becomes x + (y | -z), two slots lower.
        case 204:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] | left;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] + intStack[below];
            break;
        }
        case 205:
        {
            int sp = stackPointer;
            intStack[sp] = 60;
            intStack[sp + 1] = 0;
            int top = stackPointer = sp + 1;
            intStack[sp] /= intStack[top];
            break;
        }
        case 206:
            intStack[stackPointer++] = 37;
            break;
        // Replaces the top object with the first object argument.
        case 207:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            stackPointer = sp;
            objectStack[top] = objectStack[8];
            break;
        }
        // a becomes a a -1 a -1, four slots higher.
        case 208:
        {
            int sp = stackPointer;
            intStack[sp] = intStack[sp - 1];
            intStack[sp + 1] = -1;
            stackPointer = sp + 4;
            intStack[sp + 3] = intStack[sp + 1];
            intStack[sp + 2] = intStack[sp];
            break;
        }
        case 209:
            intStack[stackPointer++] = 58;
            break;
        case 210:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 45;
            intStack[sp] = -intStack[sp];
            break;
        }
        // a b becomes -b: after a swap the new top is dropped, its object nulled, and the int left
        // on top negated.
        case 211:
        {
            int sp = stackPointer;
            int tmp = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = tmp;
            int top = stackPointer = sp - 1;
            objectStack[top] = null;
            intStack[sp - 2] = -intStack[sp - 2];
            break;
        }
        case 212:
            intStack[stackPointer++] = 69;
            break;
        case 213:
        {
            int sp = stackPointer;
            intStack[sp] = 57;
            intStack[sp] = -intStack[sp];
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp];
            break;
        }
        // u v x y z becomes r u v r with r = x & (y ^ z), one slot lower.
        case 214:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] & intStack[below];
            stackPointer = sp - 1;
            int tmp = intStack[below] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = intStack[sp - 5];
            intStack[sp - 5] = tmp;
            break;
        }
        // a b becomes b a -1.
        case 215:
        {
            int sp = stackPointer;
            int tmp = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = tmp;
            stackPointer = sp + 1;
            intStack[sp] = -1;
            break;
        }
        // w x y z becomes (x | (y & z)) w, two slots lower.
        case 216:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] & left;
            int below = stackPointer = sp - 2;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[below] | lower;
            int tmp = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            break;
        }
        // Pushes the first object argument, then an int -1.
        case 217:
        {
            int sp = stackPointer;
            objectStack[sp] = objectStack[8];
            stackPointer = sp + 2;
            intStack[sp + 1] = -1;
            break;
        }
        case 218:
            intStack[stackPointer++] = 11;
            break;
        // Turns the top int[] into its length in the same slot, nulls the object, then drops that
        // slot as well, so the stack shrinks by one and the length sits just above the top; a
        // non-array or null top throws as in opcode 135.
        case 219:
        {
            int sp = stackPointer;
            Object value = objectStack[sp - 1];
            objectStack[sp - 1] = null;
            intStack[sp - 1] = ((int[]) value).length;
            objectStack[stackPointer = sp - 1] = null;
            break;
        }
        case 220:
            intStack[stackPointer++] = 103;
            break;
        // a becomes -a a: the top is negated and a copy negated back above it.
        case 221:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 1];
            intStack[sp] = -intStack[sp];
            break;
        }
        // a b becomes (a + b) 1 at the same height.
        case 222:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] + intStack[top];
            stackPointer = sp;
            intStack[top] = 1;
            break;
        }
        case 223:
            intStack[stackPointer++] = 48;
            break;
        // Pushes the int in slot 9, then a second slot whose object is null.
        case 224:
        {
            int sp = stackPointer;
            intStack[sp] = intStack[9];
            stackPointer = sp + 2;
            objectStack[sp + 1] = null;
            break;
        }
        // a becomes a 87 (a ^ 87), two slots higher; for a of 87 the top is 0.
        case 225:
        {
            int sp = stackPointer;
            intStack[sp] = 87;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            int top = stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp + 1] ^ intStack[top];
            break;
        }
        case 226:
        {
            int sp = stackPointer;
            intStack[sp] = 107;
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // x y z becomes (x | (y & z)) 1, one slot lower.
        case 227:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] & left;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] | intStack[below];
            stackPointer = sp - 1;
            intStack[below] = 1;
            break;
        }
        // z a b becomes z r z r with r = a | b, one slot higher.
        case 228:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 2];
            intStack[top] = intStack[sp - 3];
            break;
        }
        // a b X becomes a | -b, two slots lower.
        case 229:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            intStack[sp - 2] = -intStack[sp - 2];
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] | intStack[below];
            break;
        }
        case 230:
        {
            int sp = stackPointer;
            intStack[sp] = 117;
            intStack[sp] = -intStack[sp];
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // a b becomes (a | b) (a | b) -1.
        case 231:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            intStack[top] = intStack[sp - 2];
            stackPointer = sp + 1;
            intStack[sp] = -1;
            break;
        }
        // Pushes 5 % 3, which is 2.
        case 232:
        {
            int sp = stackPointer;
            intStack[sp] = 5;
            intStack[sp + 1] = 3;
            int top = stackPointer = sp + 1;
            intStack[sp] %= intStack[top];
            break;
        }
        case 233:
        {
            int sp = stackPointer;
            intStack[sp] = 67;
            intStack[sp] = -intStack[sp];
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // a b becomes a b (a | b).
        case 234:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            int top = stackPointer = sp + 1;
            intStack[sp] |= intStack[top];
            break;
        }
        case 235:
        {
            int sp = stackPointer;
            intStack[sp] = 21;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
            break;
        }
        case 236:
            intStack[stackPointer++] = 3;
            break;
        case 237:
            intStack[stackPointer++] = 12;
            break;
        // Pushes slot 9's object, then a slot whose object is null.
        case 238:
        {
            int sp = stackPointer;
            objectStack[sp] = objectStack[9];
            stackPointer = sp + 2;
            objectStack[sp + 1] = null;
            break;
        }
        case 239:
            intStack[stackPointer++] = 105;
            break;
        // x y z becomes s s with s = x + (y << z); for 1, 3, 2 that is 13 13.
        case 240:
        {
            int sp = stackPointer;
            intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] + intStack[below];
            stackPointer = sp - 1;
            intStack[below] = intStack[sp - 3];
            break;
        }
        case 241:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 93;
            intStack[sp] = -intStack[sp];
            break;
        }
        // Pushes the objects from slots 8, 9 and 10 in that order, so slot 10's object ends on
        // top.
        case 242:
        {
            int sp = stackPointer;
            objectStack[sp] = objectStack[8];
            objectStack[sp + 1] = objectStack[9];
            stackPointer = sp + 3;
            objectStack[sp + 2] = objectStack[10];
            break;
        }
        case 243:
        {
            int sp = stackPointer;
            intStack[sp] = 41;
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp];
            break;
        }
        case 244:
            intStack[stackPointer++] = 113;
            break;
        // w x y X becomes w + (x | y), three slots lower, after nulling the top object.
        case 245:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 2] | lower;
            int below = stackPointer = sp - 3;
            intStack[sp - 4] = intStack[sp - 4] + intStack[below];
            break;
        }
        case 246:
        {
            int sp = stackPointer;
            intStack[sp] = 0;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
            int top = stackPointer = sp - 1;
            objectStack[top] = null;
            break;
        }
        // Pops the top object into slot 12, the slot that opcodes 163 and 165 read.
        case 247:
        {
            int top = stackPointer - 1;
            stackPointer = top;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[12] = value;
            break;
        }
        case 248:
            intStack[stackPointer++] = intStack[11];
            break;
        case 249:
            intStack[stackPointer++] = 119;
            break;
        // a b becomes a -b (a ^ -b).
        case 250:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            int top = stackPointer = sp + 1;
            intStack[sp] ^= intStack[top];
            break;
        }
        case 251:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 83;
            intStack[sp] = -intStack[sp];
            break;
        }
        case 252:
        {
            int sp = stackPointer;
            intStack[sp] = 119;
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // a b becomes r a b r with r = a ^ b, two slots higher: the pair is copied, xored, and the
        // result copied under a and b. For 5 and 3, r is 6 and the stack ends 6 5 3 6.
        case 253:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            int top = sp + 1;
            intStack[sp] ^= intStack[top];
            stackPointer = sp + 2;
            int tmp = intStack[top] = intStack[sp];
            intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = tmp;
            break;
        }
        // a b c becomes c a b a b: a rotation moves c to the bottom, then the top pair is
        // duplicated over the spare copy of c, growing the stack by two.
        case 254:
        {
            int sp = stackPointer;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            objectStack[sp] = null;
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            break;
        }
        // z a b becomes z r (r & z) with r = a | b at the same height; for 6, 1, 2 the or is 3 and
        // the stack ends 6 3 2.
        case 255:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            intStack[sp] = intStack[sp - 2];
            intStack[top] = intStack[sp - 3];
            stackPointer = sp;
            int lower = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp] & lower;
            break;
        }
        case 256:
            intStack[stackPointer++] = 1;
            break;
        // Pushes 27, 27 and then -1.
        case 257:
        {
            int sp = stackPointer;
            intStack[sp] = 27;
            intStack[sp + 1] = intStack[sp];
            stackPointer = sp + 3;
            intStack[sp + 2] = -1;
            break;
        }
        case 258:
            intStack[stackPointer++] = 39;
            break;
        // a becomes a 97 a 97 a 97.
        case 259:
        {
            int sp = stackPointer;
            intStack[sp] = 97;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            stackPointer = sp + 5;
            intStack[sp + 4] = intStack[sp + 2];
            intStack[sp + 3] = intStack[sp + 1];
            break;
        }
        // a b c becomes d a b d with d = ~c, one slot higher.
        case 260:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
            stackPointer = sp + 1;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            break;
        }
        // z a b becomes z r z r with r = -(a & b), one slot higher.
        case 261:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            intStack[sp - 2] = -intStack[sp - 2];
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 2];
            intStack[top] = intStack[sp - 3];
            break;
        }
        // a becomes a -1 a; anding with -1 keeps every bit, so the top equals a.
        case 262:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            int top = stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp + 1] & intStack[top];
            break;
        }
        // w x y X becomes w & (x | y), three slots lower.
        case 263:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 2] | lower;
            int below = stackPointer = sp - 3;
            intStack[sp - 4] = intStack[sp - 4] & intStack[below];
            break;
        }
        case 264:
            intStack[stackPointer++] = 68;
            break;
        case 265:
            intStack[stackPointer++] = 6;
            break;
        case 266:
            intStack[stackPointer++] = 86;
            break;
        case 267:
            intStack[stackPointer++] = 0;
            break;
        case 268:
            intStack[stackPointer++] = 97;
            break;
        case 269:
            intStack[stackPointer++] = 38;
            break;
        case 270:
            intStack[stackPointer++] = 47;
            break;
        case 271:
            intStack[stackPointer++] = 88;
            break;
        // Pushes slot 10's object and then the int in slot 11, two slots in all.
        case 272:
        {
            int sp = stackPointer;
            objectStack[sp] = objectStack[10];
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[11];
            break;
        }
        // a becomes a 119 (a ^ 119), two slots higher.
        case 273:
        {
            int sp = stackPointer;
            intStack[sp] = 119;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            int top = stackPointer = sp + 2;
            int lower = intStack[sp + 1];
            intStack[sp + 1] = intStack[top] ^ lower;
            break;
        }
        case 274:
            intStack[stackPointer++] = 17;
            break;
        // Replaces the top with the int in slot 11 and nulls that slot's object.
        case 275:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            stackPointer = sp;
            intStack[top] = intStack[11];
            break;
        }
        case 276:
            intStack[stackPointer++] = intStack[12];
            break;
        // Pops the top object into slot 13, which no constructor fills; opcode 278 pushes it back.
        case 277:
        {
            int top = stackPointer - 1;
            stackPointer = top;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[13] = value;
            break;
        }
        case 278:
            objectStack[stackPointer++] = objectStack[13];
            break;
        case 279:
        {
            int sp = stackPointer;
            intStack[sp] = 17;
            intStack[sp] = -intStack[sp];
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // a b X becomes (a & b) 1, one slot lower.
        case 280:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] & intStack[below];
            stackPointer = sp - 1;
            intStack[below] = 1;
            break;
        }
        case 281:
        {
            int sp = stackPointer;
            intStack[sp] = 87;
            intStack[sp + 1] = 0;
            int top = stackPointer = sp + 1;
            intStack[sp] /= intStack[top];
            break;
        }
        case 282:
        {
            int sp = stackPointer;
            intStack[sp] = 77;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            stackPointer = sp + 5;
            intStack[sp + 4] = intStack[sp + 2];
            intStack[sp + 3] = intStack[sp + 1];
            break;
        }
        // w x y z becomes w + (x | (y & z)), three slots lower.
        case 283:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] & left;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 2] | lower;
            int below = stackPointer = sp - 3;
            intStack[sp - 4] = intStack[sp - 4] + intStack[below];
            break;
        }
        case 284:
        {
            int sp = stackPointer;
            intStack[sp] = 39;
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // w x y X becomes w - (x ^ y), three slots lower.
        case 285:
        {
            int sp = stackPointer;
            objectStack[sp - 1] = null;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 2] ^ lower;
            int below = stackPointer = sp - 3;
            intStack[sp - 4] = intStack[sp - 4] - intStack[below];
            break;
        }
        case 286:
        {
            int sp = stackPointer;
            intStack[sp] = 53;
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp];
            break;
        }
        // x y z becomes (y | z), as opcode 105 does with and.
        case 287:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] | left;
            int tmp = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            int below = stackPointer = sp - 2;
            objectStack[below] = null;
            break;
        }
        // a b c becomes a - c, two slots lower: a swap puts c under b, both top slots are dropped,
        // and c is subtracted from a. For 10, 4, 3 the result is 7.
        case 288:
        {
            int sp = stackPointer;
            int tmp = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = tmp;
            objectStack[sp - 1] = null;
            int below = stackPointer = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] - intStack[below];
            break;
        }
        case 289:
            intStack[stackPointer++] = 96;
            break;
        case 290:
            intStack[stackPointer++] = 27;
            break;
        case 291:
            intStack[stackPointer++] = 82;
            break;
        // x y z becomes (x + (y << z)) 1, one slot lower.
        case 292:
        {
            int sp = stackPointer;
            intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
            int below = sp - 2;
            intStack[sp - 3] = intStack[sp - 3] + intStack[below];
            stackPointer = sp - 1;
            intStack[below] = 1;
            break;
        }
        // a b c becomes c (a ^ b): the top moves under its two neighbours, which are then xored.
        case 293:
        {
            int sp = stackPointer;
            int tmp = intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            objectStack[sp] = null;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] ^ intStack[top];
            break;
        }
        // a becomes a 45 (a & 45), two slots higher.
        case 294:
        {
            int sp = stackPointer;
            intStack[sp] = 45;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            int top = stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp + 1] & intStack[top];
            break;
        }
        // z a X becomes z a (a ^ z) at the same height: the top object is nulled and z a is copied
        // upward before the xor.
        case 295:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            intStack[sp] = intStack[sp - 2];
            intStack[top] = intStack[sp - 3];
            stackPointer = sp;
            int lower = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp] ^ lower;
            break;
        }
        // a b becomes a b (a | -b).
        case 296:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            intStack[sp + 1] = -intStack[sp + 1];
            int top = stackPointer = sp + 1;
            intStack[sp] |= intStack[top];
            break;
        }
        case 297:
            intStack[stackPointer++] = 28;
            break;
        case 298:
            intStack[stackPointer++] = 36;
            break;
        case 299:
            intStack[stackPointer++] = 111;
            break;
        // Drops the top slot, nulling its object, and swaps the two ints beneath: a b X becomes b
        // a.
        case 300:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            objectStack[top] = null;
            int tmp = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = tmp;
            break;
        }
        case 301:
        {
            int sp = stackPointer;
            intStack[sp] = 1;
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        case 302:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 89;
            intStack[sp] = -intStack[sp];
            break;
        }
        case 303:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            intStack[sp + 1] = -intStack[sp + 1];
            int top = stackPointer = sp + 1;
            intStack[sp] &= intStack[top];
            break;
        }
        case 304:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 73;
            intStack[sp] = -intStack[sp];
            break;
        }
        // Like opcode 253 with and: a b becomes r a b r with r = a & b.
        case 305:
        {
            int sp = stackPointer;
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            int top = sp + 1;
            intStack[sp] &= intStack[top];
            stackPointer = sp + 2;
            int tmp = intStack[top] = intStack[sp];
            intStack[sp] = intStack[sp - 1];
            intStack[sp - 1] = intStack[sp - 2];
            intStack[sp - 2] = tmp;
            break;
        }
        case 306:
        {
            int sp = stackPointer;
            intStack[sp] = 93;
            intStack[sp] = -intStack[sp];
            stackPointer = sp + 2;
            intStack[sp + 1] = intStack[sp];
            break;
        }
        case 307:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 49;
            intStack[sp] = -intStack[sp];
            break;
        }
        case 308:
            intStack[stackPointer++] = 77;
            break;
        case 309:
        {
            int top = stackPointer - 1;
            stackPointer = top;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[10] = value;
            break;
        }
        case 310:
        {
            int sp = stackPointer;
            int top = sp - 1;
            objectStack[top] = null;
            stackPointer = sp;
            objectStack[top] = objectStack[10];
            break;
        }
        // Pushes the objects from slots 9 and 10, slot 10's on top.
        case 311:
        {
            int sp = stackPointer;
            objectStack[sp] = objectStack[9];
            stackPointer = sp + 2;
            objectStack[sp + 1] = objectStack[10];
            break;
        }
        // z a b becomes z r z r with r = -(a << b), one slot higher.
        case 312:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] << intStack[top];
            intStack[sp - 2] = -intStack[sp - 2];
            stackPointer = sp + 1;
            intStack[sp] = intStack[sp - 2];
            intStack[top] = intStack[sp - 3];
            break;
        }
        // Pushes 55 and then 0.
        case 313:
        {
            int sp = stackPointer;
            intStack[sp] = 55;
            stackPointer = sp + 2;
            intStack[sp + 1] = 0;
            break;
        }
        case 314:
        {
            int sp = stackPointer;
            stackPointer = sp + 1;
            intStack[sp] = 95;
            intStack[sp] = -intStack[sp];
            break;
        }
        // a b becomes a -b a -b -1.
        case 315:
        {
            int sp = stackPointer;
            intStack[sp - 1] = -intStack[sp - 1];
            intStack[sp + 1] = intStack[sp - 1];
            intStack[sp] = intStack[sp - 2];
            stackPointer = sp + 3;
            intStack[sp + 2] = -1;
            break;
        }
        // Like opcode 74 with or: w x y z becomes r w x r with r = y | z.
        case 316:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            stackPointer = sp;
            int tmp = intStack[top] = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 4];
            intStack[sp - 4] = tmp;
            break;
        }
        // Combines x ^ y ^ z into x's slot, then lowers the pointer to that slot, so all three
        // slots fall above the top and the stack shrinks by three.
        case 317:
        {
            int sp = stackPointer;
            int left = intStack[sp - 2];
            intStack[sp - 2] = intStack[sp - 1] ^ left;
            int lower = intStack[sp - 3];
            intStack[sp - 3] = intStack[sp - 2] ^ lower;
            int below = stackPointer = sp - 3;
            objectStack[below] = null;
            break;
        }
        case 318:
        {
            int sp = stackPointer;
            intStack[sp] = 65;
            stackPointer = sp + 3;
            intStack[sp + 2] = intStack[sp];
            intStack[sp + 1] = intStack[sp - 1];
            break;
        }
        // a b becomes a & ~b.
        case 319:
        {
            int sp = stackPointer;
            intStack[sp] = -1;
            intStack[sp - 1] = intStack[sp - 1] ^ intStack[sp];
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] & intStack[top];
            break;
        }
        // a b becomes r -r with r = a | b at the same height.
        case 320:
        {
            int sp = stackPointer;
            int top = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] | intStack[top];
            stackPointer = sp;
            intStack[top] = intStack[sp - 2];
            intStack[sp - 1] = -intStack[sp - 1];
            break;
        }
        case 321:
        {
            int sp = stackPointer;
            intStack[sp] = 1;
            stackPointer = sp;
            intStack[sp - 1] = intStack[sp - 1] - intStack[sp];
            break;
        }
        case 322:
        {
            int sp = stackPointer;
            intStack[sp] = 98;
            stackPointer = sp + 2;
            intStack[sp + 1] = 0;
            break;
        }
        // Divides a by b into a's slot, then drops that slot too, so the stack shrinks by two; a b
        // of 0 throws ArithmeticException.
        case 323:
        {
            int sp = stackPointer;
            int top = stackPointer = sp - 1;
            intStack[sp - 2] = intStack[sp - 2] / intStack[top];
            int below = stackPointer = sp - 2;
            objectStack[below] = null;
            break;
        }
        case 324:
            intStack[stackPointer++] = 87;
            break;
        case 325:
            intStack[stackPointer++] = 74;
            break;
        // Pushes the int held in argument slot 8.
        case 326:
            intStack[stackPointer++] = intStack[8];
            break;
        // Unknown opcodes return themselves and change no state; opcode 0 also lands here, so its
        // return value of 0 matches that of a known opcode.
        default:
            return instruction;
        }

        return 0;
    }
}
