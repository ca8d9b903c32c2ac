/*
 * Interprets small integer opcodes against two parallel ten-slot arrays, one of ints and one of
 * objects, which share a single stackPointer, so an int push and an object push advance the same
 * index. It is built with one or two objects, which are kept in object slots 8 and 9 and pushed by
 * opcodes 2 and 34. step runs one opcode per call, and values come back through the public fields
 * result and popped. Frame opcodes 4 and 5 index from framePointer, which starts at -1, so opcode
 * 3 has to run before them.
 */
package com.quavavio.threedsv2.core.io;

public class StackVm4 {

    /**
     * Puts the two values in object slots 8 and 9, so pushes that reach index 8 or 9 overwrite
     * them. The arrays already exist here because field initializers run before the constructor
     * body, even though they are declared lower down.
     */
    public StackVm4(Object value1, Object value2) {
        this.objectStack[8] = value1;
        this.objectStack[9] = value2;
        this.stackPointer = 0;
        this.framePointer = -1;
    }

    /**
     * Only slot 8 is filled, so slot 9 stays null and opcode 34 pushes null.
     */
    public StackVm4(Object value) {
        this.objectStack[8] = value;
        this.stackPointer = 0;
        this.framePointer = -1;
    }

    /**
     * Pushed by opcode 1 and placed in slot 0 by opcode 92.
     */
    public Object register;

    // Executes a single opcode on the int/object stacks; returns 0 when handled, otherwise the opcode itself.
    public int step(int opcode) {
        // In the notes below, [a, b] lists values from bottom to top, with b at
        // intStack[stackPointer - 1]. Many cases write a scratch value at intStack[stackPointer],
        // one slot above the top, and any index outside 0..9 throws
        // ArrayIndexOutOfBoundsException. Opcode 0 reaches default and returns 0, the same value a
        // handled opcode returns.
        switch (opcode) {
            case 1:
                objectStack[stackPointer++] = register;
                break;
            case 2:
                // Pushes the first constructor value, and the int slot at that index keeps what it
                // held.
                objectStack[stackPointer++] = objectStack[8];
                break;
            case 3:
                // Moves both pointers base slots below the top. With stackPointer 5 and base 2,
                // both become 3. Nothing is cleared, so opcodes 4 and 5 then read the slots that
                // were above the new top.
                this.stackPointer = this.framePointer = this.stackPointer - base;
                break;
            case 4:
                // Reads object frame slots upward from framePointer, one per call, clearing each
                // one.
                popped = objectStack[framePointer];
                objectStack[framePointer++] = null; // deref, pop
                break;
            case 5:
                // The int counterpart of opcode 4: it copies the slot at framePointer into result
                // and advances framePointer.
                result = intStack[framePointer++];
                break;
            case 6:
                intStack[stackPointer++] = 1;
                break;
            case 7:
                intStack[stackPointer++] = 2;
                break;
            case 8:
                // Computes the top % 2 in place, then decrements stackPointer and clears that
                // object slot, so the remainder is left just above the new top. With 7 on top, 1
                // is left there.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                objectStack[--stackPointer] = null;
                break;
            case 9: {
                // Takes the top object into popped and clears its slot, leaving stackPointer
                // unchanged.
                this.popped = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                break;
            }
            case 10:
                break;
            case 11:
                intStack[stackPointer++] = base;
                break;
            case 12:
                // The constant is written and negated in the free slot before stackPointer
                // advances, so this pushes -59.
                intStack[stackPointer] = 59;
                intStack[stackPointer] = -intStack[stackPointer];
                stackPointer++;
                break;
            case 13: {
                // [x, y] becomes [x, y, x, -y, x, -y]. The pair (x, -y) is built in the free slots
                // and copied again after stackPointer grows by four. For [5, 3] the new slots hold
                // 5, -3, 5, -3.
                int sp = stackPointer;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                stackPointer = sp + 4;
                intStack[sp + 3] = intStack[sp + 1];
                intStack[sp + 2] = intStack[sp];
                break;
            }
            case 14:
                // Bitwise NOT of the top through xor with a scratch -1, with stackPointer
                // unchanged. 5 becomes -6.
                intStack[stackPointer] = -1;
                intStack[stackPointer - 1] = intStack[stackPointer] ^ intStack[stackPointer - 1];
                break;
            case 15: {
                // [a, b, c, d] becomes [c & d, a, b, c & d] with stackPointer unchanged. The
                // result replaces the top, and a copy is rotated down to the fourth slot while a
                // and b shift up. [1, 2, 6, 3] gives [2, 1, 2, 2].
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 2] & intStack[sp - 1];
                int top = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = top;
                break;
            }
            case 81: {
                // [a, x] becomes [a + (x << 1)]: the scratch 1 is the shift count, and then one
                // value is popped. [7, 4] gives 15.
                int sp = stackPointer;
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                break;
            }
            case 16:
                // Pops one value and clears its object slot. Opcode 62 reuses it.
                --this.stackPointer;
                objectStack[stackPointer] = null;
                break;
            case 17: {
                int b = intStack[stackPointer - 1];
                int a = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = a;
                intStack[stackPointer - 2] = b;
                break;
            }
            case 18:
                intStack[stackPointer++] = -1;
                break;
            case 19: {
                // [a, b, c] becomes [a & (b ^ c)] after popping two. [7, 5, 3] gives 5 ^ 3 = 6,
                // and then 7 & 6 = 6.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
                break;
            }
            case 20: {
                int sp = stackPointer;
                // The same rotation as opcode 15, with c | d as the combined value.
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                int top = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = top;
                break;
            }
            case 21: {
                // [a, b, c] becomes [a, -b, a, -b], one value longer. c's object slot is cleared,
                // b is negated in place, and a and -b are written over c and the free slot. [2, 5,
                // 9] gives [2, -5, 2, -5].
                int sp = stackPointer;
                this.objectStack[sp - 1] = null;
                intStack[sp - 2] = -intStack[sp - 2];
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                break;
            }
            case 22: {
                // [a, b, c] becomes [a ^ (b ^ c)] after popping two.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] ^ intStack[sp - 2];
                break;
            }
            case 23: {
                // [a, b, c] becomes [a & b] after popping two. c is discarded and its object slot
                // cleared.
                int sp = stackPointer;
                this.objectStack[sp - 1] = null;
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] & intStack[sp - 2];
            }
            break;
            case 24: {
                // [a, b, c] becomes [a, b << c, a | (b << c)] with stackPointer unchanged. The
                // shifted value is copied to the free slot, a is copied over c, and then ored with
                // that copy. [1, 3, 2] gives [1, 12, 13].
                intStack[stackPointer - 2] = intStack[stackPointer - 2] << intStack[stackPointer - 1];// shift int
                intStack[stackPointer] = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = intStack[stackPointer - 3];
                int bc = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = bc | intStack[stackPointer];
                break;
            }
            case 25: {
                // [a, b] becomes [a << b], so [3, 2] gives 12. Java uses only the low five bits of
                // the count, so a count of 33 shifts by 1.
                intStack[stackPointer - 2] = intStack[stackPointer - 2] << intStack[stackPointer - 1];// shift int
                --stackPointer;
            }
            break;
            case 26: {
                // Rotates the top three with stackPointer unchanged, using the free slot as a
                // temporary. [a, b, c] becomes [c, a, b], and the object slot above the top is
                // cleared.
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer];
                this.objectStack[stackPointer] = null;
            }
            break;
            case 27: {
                intStack[stackPointer - 2] = intStack[stackPointer - 2] ^ intStack[stackPointer - 1];
                --this.stackPointer;
            }
            break;
            case 28: {
                // [a, b] becomes [a - b].
                intStack[stackPointer - 2] = intStack[stackPointer - 2] - intStack[stackPointer - 1];
                this.stackPointer--;
            }
            break;
            case 29: {
                // [x] becomes [x, x % 128]. The copy and the divisor go into the two free slots,
                // stackPointer advances by one, and the copy is reduced in place. 300 gives [300,
                // 44]. A negative x gives a remainder of zero or below, because Java % keeps the
                // sign of the dividend.
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer + 1] = 128;
                stackPointer++;
                intStack[stackPointer - 1] %= intStack[stackPointer];
                break;
            }
            case 30:
                // Takes the top % 2 in place with stackPointer unchanged. -3 gives -1.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            case 31:
                // Pops the top and sets result to 1 when it is zero and 0 otherwise, the inverse
                // of opcode 35.
                if (this.intStack[--stackPointer] != 0) {
                    this.result = 0;
                } else {
                    this.result = 1;
                }
                break;
            case 32: {
                result = this.intStack[--stackPointer];
            }
            break;
            case 33:
                intStack[stackPointer++] = 0;
                break;
            case 34:
                objectStack[stackPointer++] = objectStack[9];
                break;
            case 35:
                result = this.intStack[--stackPointer] == 0 ? 0 : 1;
                break;
            case 36:
                // Reads the top into result without popping it.
                result = this.intStack[stackPointer - 1];
                break;
            case 37:
                intStack[stackPointer++] = 0x5b;
                break;
            case 38: {
                // [a, b] becomes [a, -b, a, b]. b is negated in place, then the pair is copied and
                // the copy of b is negated back. [4, 6] gives [4, -6, 4, 6].
                int sp = stackPointer;
                intStack[sp - 1] = -intStack[sp - 1];
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                break;
            }
            case 39: {
                // Duplicates the top pair: [a, b] becomes [a, b, a, b].
                int sp = stackPointer;
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                break;
            }

            case 40: {
                // [a, b] becomes [a ^ ~b] after popping one. The top is inverted through a scratch
                // -1 and then xored into a. [5, 3] gives 5 ^ -4 = -7.
                intStack[stackPointer] = -1;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] ^ intStack[stackPointer];
                --stackPointer;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] ^ intStack[stackPointer];
                break;
            }
            case 41: {
                intStack[stackPointer - 2] &= intStack[stackPointer - 1];
                --this.stackPointer;
            }
            break;
            // neg
            case 42:
                // Integer.MIN_VALUE negates to itself.
                intStack[stackPointer - 1] = -intStack[stackPointer - 1];
                break;
            case 43: {
                // [a, b] becomes [a | b, a | b, -1], one value longer. [5, 2] gives [7, 7, -1].
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                stackPointer = sp + 1;
                intStack[sp] = -1;
                break;
            }
            case 44: {
                // [a, b, c] becomes [b ^ c] after popping two. The xor is swapped below a, so a is
                // left just above the new top, and that object slot is cleared.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                int a = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = a;
                stackPointer = sp - 2;
                objectStack[sp - 2] = null;
                break;
            }
                
            case 45: {
                // [x] becomes [x - 1, x - 1], with the scratch 1 as the subtrahend. 8 gives [7,
                // 7].
                intStack[stackPointer] = 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            }
            case 46:
                intStack[stackPointer++] = 128;
                break;
            case 47: {
                // [a, b] becomes [a % b]. The target and left-operand indices use the old
                // stackPointer, and --stackPointer then reads b from the old top. A b of zero
                // throws ArithmeticException.
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] % intStack[--this.stackPointer];
                break;
            }
            case 48: {
                // Pushes 4 and then 0, advancing by two.
                this.intStack[stackPointer] = 4;
                stackPointer += 2;
                this.intStack[stackPointer - 1] = 0;
                break;
            }
            case 49:
                // Follows the evaluation order of opcode 47 but with integer division, which
                // truncates toward zero. [-7, 2] gives -3, and a zero divisor throws
                // ArithmeticException.
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] / intStack[--this.stackPointer];
                break;
            case 50: {
                // [x] becomes [x, 113, x, 113, x, 113], five values longer, so stackPointer can be
                // at most 5.
                int sp = stackPointer;
                intStack[sp] = 113;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                stackPointer = sp + 5;
                intStack[sp + 4] = intStack[sp + 2];
                intStack[sp + 3] = intStack[sp + 1];
                break;
            }
            case 51: {
                // Swaps the top two and pushes -1: [a, b] becomes [b, a, -1].
                int b = intStack[stackPointer - 1];
                int a = intStack[stackPointer - 2];
                intStack[stackPointer - 1] = a;
                intStack[stackPointer - 2] = b;
                intStack[stackPointer++] = -1;
                break;
            }
            case 52: {
                // [a, b, c, d] becomes [a & b] after popping three. c ^ d is computed into a slot
                // that ends above the top, and that object slot is cleared.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                this.objectStack[sp - 2] = null;
                stackPointer = sp - 3;
                intStack[sp - 4] = intStack[sp - 4] & intStack[sp - 3];
                break;
            }
            case 53: {
                // [a, b] becomes [a, b, a, -b].
                int sp = stackPointer;
                stackPointer = sp + 2;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 1] = -intStack[sp + 1];
                break;
            }
            case 54: {
                // The post-decrement keeps the old stackPointer in a, so [x, y] becomes [x | y].
                int a = this.stackPointer--;
                intStack[a - 2] = intStack[a - 2] | intStack[a - 1];
                break;
            }
            case 55: {
                // [a, b, x] becomes [x << 1, a, b, x << 1], one value longer. The doubled value
                // goes into the free slot and below a, while a and b move up. [1, 2, 5] gives [10,
                // 1, 2, 10].
                int sp = stackPointer;
                intStack[sp] = 1;
                intStack[sp - 1] = intStack[sp - 1] << intStack[sp];
                stackPointer = sp + 1;
                int top = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = top;
                break;
            }
            case 56: {
                // [a, b] becomes [-a]. b is popped with its object slot cleared, and the new top
                // is negated.
                int sp = stackPointer;
                stackPointer = sp - 1;
                this.objectStack[sp - 1] = null;
                intStack[sp - 2] = -intStack[sp - 2];
                break;
            }
            case 57: {
                // [a, b, c] becomes [a - (b ^ c)]. [10, 5, 3] gives 10 - 6 = 4.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] - intStack[sp - 2];
                break;
            }
            case 58: {
                // Pushes an empty object slot, and the int slot keeps its prior value.
                objectStack[stackPointer++] = null;
                break;
            }
            case 59: {
                // [x] becomes [x, -53, x, -53], three values longer.
                int sp = stackPointer;
                intStack[sp] = 53;
                intStack[sp] = -intStack[sp];
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                break;
            }
            case 60: {
                // [a, b] becomes [a, -b, a, -b, -1], three values longer.
                int sp = stackPointer;
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                stackPointer = sp + 3;
                intStack[sp + 2] = -1;
                break;
            }
            case 61: {
                // [a, b, c] becomes [a] after popping two. b ^ c is left just above the new top,
                // and that object slot is cleared.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 1] ^ intStack[sp - 2];
                stackPointer = sp - 2;
                this.objectStack[sp - 2] = null;
                break;
            }
            case 62: {
                // Runs the opcode 15 rotation with c & d and then step(16) pops one, so [a, b, c,
                // d] becomes [c & d, a, b].
                int b = this.stackPointer - 1;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] & intStack[b];
                int c = intStack[b] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer - 4];
                intStack[stackPointer - 4] = c;
                step(16);
                break;
            }
            case 63: {
                // [a, b] becomes [a, -b, a ^ -b], one value longer. [6, 2] gives [6, -2, -8].
                int sp = stackPointer;
                intStack[sp - 1] = -intStack[sp - 1];
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                stackPointer = sp + 1;
                intStack[sp] ^= intStack[sp + 1];
            }
            break;
            case 64: {
                // The opcode 26 rotation followed by an and-pop: [a, b, c] becomes [c, a & b].
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer];
                this.objectStack[stackPointer] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] & intStack[stackPointer - 1];
                --this.stackPointer;
                break;
            }
            case 65: {
                // [a, b, c] becomes [a, b | c, a ^ (b | c)] with stackPointer unchanged.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp - 1] = intStack[sp] ^ intStack[sp - 1];
                break;
            }
            case 66: {
                // [a, b, c] becomes [a + (b << c), a + (b << c)] after popping one. [1, 3, 2]
                // gives [13, 13].
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 2] << intStack[this.stackPointer - 1];
                intStack[this.stackPointer - 3] = intStack[this.stackPointer - 3] + intStack[this.stackPointer - 2];
                intStack[this.stackPointer - 2] = intStack[this.stackPointer - 3];
                stackPointer--;
                break;
            }
            case 67: {

                // Takes the top % 128 in place, with the divisor written into the free slot first.
                intStack[stackPointer] = 128;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                break;
            }
            case 68: {
                // [x] becomes [x, 93, x, 93], three values longer.
                int sp = stackPointer;
                intStack[sp] = 93;
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp];
                intStack[sp + 1] = intStack[sp - 1];
                break;
            }
            case 69: {
                // [a, b] becomes [(a | b) << 1] after popping one, and the 1 is written where b
                // was. [4, 1] gives 10.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                intStack[sp - 1] = 1;
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];
                break;
            }
            case 70: {
                // [a, b, c] becomes [b, a, -1] with stackPointer unchanged, and the top object
                // slot is cleared.
                int sp = stackPointer;
                this.objectStack[sp - 1] = null;
                int a = intStack[sp - 2];
                int b = intStack[sp - 3];
                intStack[sp - 2] = b;
                intStack[sp - 3] = a;
                intStack[sp - 1] = -1;
                break;
            }
            case 71: {
                // [a, b, c] becomes [a, b | c, a, -(b | c)], one value longer.
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 2] | intStack[sp - 1];
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                intStack[sp] = -intStack[sp];
                break;
            }
            case 72:
                // [a, b] becomes [a | b, 1] with stackPointer unchanged.
                intStack[stackPointer - 2] = intStack[stackPointer - 2] | intStack[stackPointer - 1];
                intStack[stackPointer - 1] = 1;
                break;
            case 73: {
                // The opcode 55 shuffle without the shift: [a, b, x] becomes [x, a, b, x].
                int sp = stackPointer;
                stackPointer = sp + 1;
                int top = intStack[sp] = intStack[sp - 1];
                intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = top;
                break;
            }
            case 74: {
                // [a, b, c] becomes [a ^ -b] after popping two, and the top object slot is cleared
                // first.
                int sp = stackPointer;
                objectStack[sp - 1] = null;
                intStack[sp - 2] = -intStack[sp - 2];
                stackPointer = sp - 2;
                intStack[sp - 3] = intStack[sp - 3] ^ intStack[sp - 2];
                break;
            }
            case 75: {
                stackPointer++;
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                break;
            }
            case 76: {
                // Needs an int[] in the top object slot: null throws NullPointerException and any
                // other type throws ClassCastException. The length is written at the top int
                // index, then stackPointer is decremented, so the length is left just above the
                // new top.
                Object obj = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                intStack[stackPointer - 1] = ((int[]) obj).length;
                objectStack[--stackPointer] = null;
                break;
            }
            case 77:
                intStack[stackPointer++] = 0x7b;
                break;
            case 78: {
                // [a, b] becomes [a, b, a, b, a & b], three values longer. [6, 3] ends with 6 & 3
                // = 2.
                int sp = stackPointer;
                intStack[sp + 1] = intStack[sp - 1];
                intStack[sp] = intStack[sp - 2];
                intStack[sp + 3] = intStack[sp + 1];
                intStack[sp + 2] = intStack[sp];
                stackPointer = sp + 3;
                intStack[sp + 2] = intStack[sp + 2] & intStack[sp + 3];
                break;
            }
            case 79: {
                int sp = stackPointer;
                // The opcode 15 rotation with c ^ d as the combined value.
                intStack[sp - 2] = intStack[sp - 2] ^ intStack[sp - 1];
                int top = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = top;
                break;
            }
            case 80: {
                // [a, b, c] becomes [a, b, a, b], one value longer, after c's object slot is
                // cleared.
                int sp = stackPointer;
                objectStack[sp - 1] = null;
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 2];
                intStack[sp - 1] = intStack[sp - 3];
                break;
            }
            case 82:
                this.intStack[stackPointer++] = 11;
                break;
            case 83: {
                // The opcode 15 rotation with c << d, then one pop: [a, b, c, d] becomes [c << d,
                // a, b].
                int sp = stackPointer;
                intStack[sp - 2] = intStack[sp - 2] << intStack[sp - 1];// shift
                int top = intStack[sp - 1] = intStack[sp - 2];
                intStack[sp - 2] = intStack[sp - 3];
                intStack[sp - 3] = intStack[sp - 4];
                intStack[sp - 4] = top;
                stackPointer = sp - 1;
                objectStack[sp - 1] = null;
            }
            break;
            case 84:
                // The opcode 26 rotation followed by an or-pop: [a, b, c] becomes [c, a | b].
                intStack[stackPointer] = intStack[stackPointer - 1];
                intStack[stackPointer - 1] = intStack[stackPointer - 2];
                intStack[stackPointer - 2] = intStack[stackPointer - 3];
                intStack[stackPointer - 3] = intStack[stackPointer];
                this.objectStack[stackPointer] = null;
                intStack[stackPointer - 2] = intStack[stackPointer - 2] | intStack[stackPointer - 1];
                --this.stackPointer;
                break;
            case 85: {
                // [x] becomes [x, x, 128], two values longer.
                intStack[stackPointer] = intStack[stackPointer - 1];
                stackPointer = stackPointer + 2;
                intStack[stackPointer - 1] = 128;
                break;
            }
            case 86:
                this.intStack[stackPointer++] = 47;
                break;
            case 87:
                this.intStack[stackPointer++] = 71;
                break;
            case 88:
                this.intStack[stackPointer++] = 59;
                break;
            case 89:
                this.intStack[stackPointer++] = 13;
                break;
            case 90:
                this.intStack[stackPointer++] = 86;
                break;
            // reset frame
            case 92:
                // Clears every object slot below stackPointer and keeps the int slots. Slot 8 is
                // lost once stackPointer exceeds 8, and slot 9 once it exceeds 9. framePointer is
                // left as it was.
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                objectStack[0] = register;
                stackPointer = 1;
                break;
            case 91:
                this.intStack[stackPointer++] = 94;
                break;
            default:
                return opcode;
        }
        return 0;
    }

    /**
     * Shares stackPointer with objectStack, so each index is one slot with an int part and an
     * object part.
     */
    final private int intStack[] = new int[10];

    final private long longStack[] = new long[10];

    final private float floatStack[] = new float[10];

    final private double doubleStack[] = new double[10];

    /**
     * Slots 8 and 9 hold the constructor values, and slot 0 receives register on opcode 92.
     */
    final private Object objectStack[] = new Object[10];

    /**
     * The next free index, shared by both stacks.
     */
    private int stackPointer;
    /**
     * The read position for opcodes 4 and 5. It stays -1 until opcode 3 sets it.
     */
    private int framePointer;
    /**
     * base is the offset used by opcode 3 and pushed by opcode 11. result is written by opcodes 5,
     * 31, 32, 35 and 36.
     */
    public int base, result;
    /**
     * Receives the objects taken by opcodes 4 and 9.
     */
    public Object popped;

    public long tempLong, tempLong2;
    public double tempDouble, tempDouble2;
    public float tempFloat, tempFloat2;
}
