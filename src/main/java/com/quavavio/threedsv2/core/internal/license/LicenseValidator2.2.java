/*
 * Runs a licence check on a JSON object by driving StackInterpreter through a list of integer
 * codes. execute first rebuilds strings from the shared static byte table with decodeString, then
 * resolves classes and methods by name through reflection to turn one rebuilt string into that
 * list of codes. It walks the list with a program counter. For each code, the interpreter's return
 * value selects a Java action here: supplying constant messages or the logger, reading the SDK
 * reference number from Settings, comparing values, logging, building or throwing
 * SDKRuntimeException, making a reflective call, or jumping to another index. The static table and
 * counter must be filled before execute runs, and failures escape unchanged through rethrow.
 */
package com.quavavio.threedsv2.core.internal.license;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.util.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the licence settings and the interpreter-facing actions; subclasses supply parseLicense,
 * and execute can hand this instance to the interpreter so that opcode -2 can read its settings.
 */
abstract class LicenseValidator2 {
    /**
     * Shared lookup bytes read by decodeString and indexed directly at positions 0, 7, 15, 18, 30,
     * 73 and 99 by execute, so it must be non-null and long enough before execute runs.
     */
    public static byte[] table = null;
    /**
     * Mixed into several decodeString keys, seeds and offsets, so the strings execute rebuilds
     * depend on its value at call time.
     */
    public static int counter;
    /**
     * Scratch value written by opcode -25 and read back by opcode -19; being static, it is shared
     * by every instance and every concurrent execute call.
     */
    private static int savedA;
    /**
     * Scratch value written by opcode -20 and read back by opcode -24, with the same class-wide
     * sharing as savedA.
     */
    private static int savedB;
    /**
     * Handed to the interpreter by opcode -10 so that opcode -12 can later pop it and log an error
     * through it.
     */
    private static final Logger LOG = Logger.getLogger(LicenseValidator2.class);
    private Context context;
    /**
     * Read only through opcode -2, which pops a LicenseValidator2 from the interpreter and takes
     * this field from it.
     */
    private Settings settings;

    // Decodes the instruction stream and runs it through the interpreter
    private void execute(@NonNull JSONObject licenseNode) throws JSONException {
        // Any throwable raised below, checked or not, reaches the outer catch and leaves through
        // rethrow, so callers may see exceptions beyond the declared JSONException.
        try {
            StackInterpreter interpreter = new StackInterpreter(this, licenseNode);
            int counterValue = LicenseValidator2.counter;
            // The byte cast wraps, so a counter of 0 gives a keyByte of -1, and the OR with 0x480
            // then sets every bit of the resulting short offset.
            byte keyByte = (byte) (counterValue - 1);
            Object[] out = new Object[1];
            decodeString((short) 778, keyByte, (short) (keyByte | 0x480), out);
            String source = (String) out[0];
            Object[] out1 = new Object[1];
            decodeString((short) 1107, (byte) counterValue, (short) 2881, out1);
            String argument = (String) out1[0];
            short classKey;
            short classOffset;
            Object[] parts;
            try {
                Object[] args = {argument};
                classKey = (short) 1092;
                byte[] table = LicenseValidator2.table;
                byte seed = (byte) table[73];
                classOffset = (short) 1927;
                Object[] classOut = new Object[1];
                decodeString(classKey, seed, classOffset, classOut);
                Class<?> type = Class.forName((String) classOut[0]);
                byte methodSeed = (byte) table[7];
                Object[] methodOut = new Object[1];
                decodeString((short) (counterValue | 0x405), methodSeed, (short) 1554, methodOut);
                String methodName = (String) methodOut[0];
                byte paramSeed = (byte) table[73];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                decodeString(classKey, paramSeed, classOffset, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // Calls the named one-parameter method on the source string and requires an
                // Object[] back; each element becomes one instruction code.
                parts = (Object[]) type.getMethod(methodName, paramTypes).invoke(source, args);
            } catch (Throwable t) {
                // Method.invoke wraps exceptions thrown by the target in an exception whose cause
                // is the original, so the cause is thrown when present; a lookup failure such as
                // ClassNotFoundException has no cause and is thrown as is.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            int[] codes = new int[parts.length];
            for (int index = 0; index < parts.length; index++) {
                Object part = parts[index];
                short valueKey;
                byte[] table;
                Object parsed;
                try {
                    Object[] args = {part};
                    valueKey = (short) 1091;
                    table = LicenseValidator2.table;
                    byte seed = (byte) table[73];
                    short offset = (short) table[18];
                    Object[] classOut = new Object[1];
                    decodeString(valueKey, seed, offset, classOut);
                    Class<?> type = Class.forName((String) classOut[0]);
                    byte methodSeed = (byte) table[99];
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1101, methodSeed, (short) (methodSeed | 0xb23), methodOut);
                    String methodName = (String) methodOut[0];
                    byte paramSeed = (byte) table[73];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decodeString(classKey, paramSeed, classOffset, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    parsed = type.getMethod(methodName, paramTypes).invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                int intValue;
                try {
                    byte seed = (byte) table[73];
                    short offset = (short) table[18];
                    Object[] classOut = new Object[1];
                    decodeString(valueKey, seed, offset, classOut);
                    Class<?> type = Class.forName((String) classOut[0]);
                    byte methodSeed = (byte) table[30];
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1100, methodSeed, (short) 2857, methodOut);
                    // Calls a no-argument method on the parsed object and unboxes its Integer
                    // result; a null return would fail the unboxing.
                    intValue = (Integer) type.getMethod((String) methodOut[0], null).invoke(parsed, null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                codes[index] = intValue;
            }
            int pc = 0;
            while (true) {
                int nextPc = pc + 1;
                // Default jump target for the "break jump" cases; -17 therefore lands at index 49,
                // while -30 overrides it to 22.
                int target = 49;
                jump: {
                    Throwable failure;
                    failed: {
                        caught: {
                            advance: {
                                store: {
                                    try {
                                        // The interpreter's return value picks the case. Any value
                                        // not listed, including every non-negative one, takes the
                                        // default and simply moves to the next code.
                                        switch (interpreter.run(codes[pc])) {
                                            case -33:
                                                pc = 92;
                                                continue;
                                            case -32:
                                                {
                                                    interpreter.run(50);
                                                    int value = interpreter.result;
                                                    // The condition holds only when value is 40, which
                                                    // jumps to 75; every other value jumps to 1.
                                                    if (value != 38 && value == 40) {
                                                        pc = 75;
                                                        continue;
                                                    }
                                                    pc = 1;
                                                    continue;
                                                }
                                            case -31:
                                                pc = 87;
                                                continue;
                                            case -30:
                                                {
                                                    interpreter.run(50);
                                                    int value = interpreter.result;
                                                    target = 22;
                                                    // Only a value of 1 jumps to 44; any other value
                                                    // leaves through "break jump" with target 22.
                                                    if (value != 0 && value == 1) {
                                                        pc = 44;
                                                        continue;
                                                    }
                                                    break jump;
                                                }
                                            case -29:
                                                {
                                                    interpreter.run(38);
                                                    // A zero result from code 38 redirects to index 86;
                                                    // anything else continues with the next code. Cases
                                                    // -21 and -7 follow the same pattern with targets 42
                                                    // and 10.
                                                    if (interpreter.result == 0) {
                                                        pc = 86;
                                                        continue;
                                                    }
                                                    break advance;
                                                }
                                            case -28:
                                                pc = 93;
                                                continue;
                                            case -27:
                                                pc = 95;
                                                continue;
                                            case -26:
                                                {
                                                    interpreter.run(42);
                                                    if (interpreter.result == 0) {
                                                        pc = 73;
                                                        continue;
                                                    }
                                                    break advance;
                                                }
                                            case -25:
                                                {
                                                    // Sets the register to 1 before codes 2 and 36 and
                                                    // keeps the result in savedA; case -20 does the same
                                                    // for savedB.
                                                    interpreter.register = 1;
                                                    interpreter.run(2);
                                                    interpreter.run(36);
                                                    savedA = interpreter.result;
                                                    break advance;
                                                }
                                            case -24:
                                                {
                                                    // Restores the value saved by -20 into the register
                                                    // and runs code 16, pairing with -19, which restores
                                                    // savedA.
                                                    interpreter.register = LicenseValidator2.savedB;
                                                    interpreter.run(16);
                                                    break advance;
                                                }
                                            case -23:
                                                pc = 88;
                                                continue;
                                            case -22:
                                                pc = 90;
                                                continue;
                                            case -21:
                                                {
                                                    interpreter.run(38);
                                                    if (interpreter.result == 0) {
                                                        pc = 42;
                                                        continue;
                                                    }
                                                    break advance;
                                                }
                                            case -20:
                                                {
                                                    interpreter.register = 1;
                                                    interpreter.run(2);
                                                    interpreter.run(36);
                                                    LicenseValidator2.savedB = interpreter.result;
                                                    break advance;
                                                }
                                            case -19:
                                                {
                                                    interpreter.register = savedA;
                                                    interpreter.run(16);
                                                    break advance;
                                                }
                                            case -18:
                                                // The only normal exit from execute.
                                                return;
                                            case -17:
                                                break jump;
                                            case -16:
                                                pc = 24;
                                                continue;
                                            case -15:
                                                {
                                                    interpreter.run(9);
                                                    // Whatever code 9 leaves in popped is thrown
                                                    // directly; a value that is not a Throwable fails
                                                    // here with ClassCastException instead.
                                                    throw (Throwable) interpreter.popped;
                                                }
                                            case -14:
                                                {
                                                    // Three values are popped in order as message, error
                                                    // code and cause, and the new SDKRuntimeException is
                                                    // handed back with code 7 rather than thrown, so a
                                                    // later -15 can throw it.
                                                    interpreter.register = 3;
                                                    interpreter.run(2);
                                                    interpreter.run(3);
                                                    String message = (String) interpreter.popped;
                                                    interpreter.run(3);
                                                    String errorCode = (String) interpreter.popped;
                                                    interpreter.run(3);
                                                    interpreter.operand = new SDKRuntimeException(message,
                                                            errorCode, (Throwable) interpreter.popped);
                                                    interpreter.run(7);
                                                    break advance;
                                                }
                                            case -13:
                                                // "break store" skips the reflective call and goes
                                                // straight to run(7), so each constant or logger
                                                // case hands its operand to the interpreter and then
                                                // advances.
                                                interpreter.operand = "License file invalid";
                                                break store;
                                            case -12:
                                                {
                                                    interpreter.register = 2;
                                                    interpreter.run(2);
                                                    interpreter.run(3);
                                                    // The logger is popped first and the message second,
                                                    // so the program must supply them in the reverse
                                                    // order.
                                                    Logger logger = (Logger) interpreter.popped;
                                                    interpreter.run(3);
                                                    logger.error((String) interpreter.popped);
                                                    break advance;
                                                }
                                            case -11:
                                                interpreter.operand = "Invalid sdkReferenceNumber";
                                                break store;
                                            case -10:
                                                interpreter.operand = LicenseValidator2.LOG;
                                                break store;
                                            case -9:
                                                pc = 18;
                                                continue;
                                            case -8:
                                                pc = 11;
                                                continue;
                                            case -7:
                                                {
                                                    interpreter.run(38);
                                                    if (interpreter.result == 0) {
                                                        pc = 10;
                                                        continue;
                                                    }
                                                    break advance;
                                                }
                                            case -6:
                                                {
                                                    interpreter.register = 2;
                                                    interpreter.run(2);
                                                    interpreter.run(3);
                                                    Object left = interpreter.popped;
                                                    interpreter.run(3);
                                                    // Compares with equals, so a null first value throws
                                                    // NullPointerException. The outcome is sent to code
                                                    // 16 as 1 for equal and 0 otherwise.
                                                    interpreter.register = left.equals(interpreter.popped)
                                                            ? 1 : 0;
                                                    interpreter.run(16);
                                                    break advance;
                                                }
                                            case -5:
                                                // Leaves the switch without a label, so execution
                                                // falls into the reflective call below, the only
                                                // path that reaches it.
                                                break;
                                            case -4:
                                                {
                                                    interpreter.operand = "sdkReferenceNumber";
                                                    // Equivalent to "break store" with the same
                                                    // constant, since both end by running code 7 and
                                                    // advancing.
                                                    interpreter.run(7);
                                                    break advance;
                                                }
                                            case -3:
                                                {
                                                    interpreter.register = 1;
                                                    interpreter.run(2);
                                                    interpreter.run(3);
                                                    // Reads the reference number from whatever Settings
                                                    // object the program popped, usually the one
                                                    // supplied by -2.
                                                    interpreter.operand = ((Settings) interpreter.popped)
                                                            .getSdkReferenceNumber();
                                                    interpreter.run(7);
                                                    break advance;
                                                }
                                            case -2:
                                                {
                                                    interpreter.register = 1;
                                                    interpreter.run(2);
                                                    interpreter.run(3);
                                                    // Private field access is legal here because the
                                                    // code sits inside LicenseValidator2, even though
                                                    // the object comes from the interpreter.
                                                    interpreter.operand = ((LicenseValidator2) interpreter.popped).settings;
                                                    interpreter.run(7);
                                                    break advance;
                                                }
                                            case -1:
                                                pc = 19;
                                                continue;
                                            default:
                                                break advance;
                                        }
                                    } catch (Throwable t) {
                                        failure = t;
                                        break caught;
                                    }
                                    // Reflective call on the two values taken from the stack
                                    Object callTarget;
                                    Object callArgument;
                                    try {
                                        // The first value popped is the receiver and the second is
                                        // the single argument, so the program must supply them in
                                        // that order.
                                        interpreter.register = 2;
                                        interpreter.run(2);
                                        interpreter.run(3);
                                        callTarget = interpreter.popped;
                                        interpreter.run(3);
                                        callArgument = interpreter.popped;
                                    } catch (Throwable t) {
                                        failure = t;
                                        break failed;
                                    }
                                    Object callResult;
                                    try {
                                        Object[] args = {callArgument};
                                        byte[] table = LicenseValidator2.table;
                                        byte seed = (byte) table[0];
                                        Object[] classOut = new Object[1];
                                        decodeString((short) 1089, seed, (short) 1558, classOut);
                                        Class<?> type = Class.forName((String) classOut[0]);
                                        short methodKey = (short) (LicenseValidator2.counter | 0x401);
                                        byte methodSeed = (byte) table[15];
                                        Object[] methodOut = new Object[1];
                                        decodeString(methodKey, methodSeed, (short) 2869, methodOut);
                                        String methodName = (String) methodOut[0];
                                        byte paramSeed = (byte) table[73];
                                        Class[] paramTypes = new Class[1];
                                        Object[] paramOut = new Object[1];
                                        decodeString(classKey, paramSeed, classOffset, paramOut);
                                        paramTypes[0] = Class.forName((String) paramOut[0]);
                                        callResult = type.getMethod(methodName, paramTypes).invoke(callTarget, args);
                                    } catch (Throwable t) {
                                        // The cause is unwrapped inside its own try, so the inner
                                        // catch receives the target's original exception, which
                                        // then goes to the handler check.
                                        try {
                                            Throwable cause = t.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw t;
                                        } catch (Throwable inner) {
                                            failure = inner;
                                            break caught;
                                        }
                                    }
                                    try {
                                        interpreter.operand = callResult;
                                    } catch (Throwable t) {
                                        failure = t;
                                        break caught;
                                    }
                                }
                                try {
                                    // Reached after the reflective call or through "break store";
                                    // it hands the current operand to the interpreter before
                                    // advancing.
                                    interpreter.run(7);
                                } catch (Throwable t) {
                                    failure = t;
                                    break caught;
                                }
                            }
                            try {
                                pc = nextPc;
                                continue;
                            } catch (Throwable t) {
                                failure = t;
                            }
                        }
                    }
                    // Failures inside guarded ranges jump to their handler, others propagate
                    if (nextPc >= 45 && nextPc <= 49) {
                        target = 43;
                    } else {
                        if (nextPc < 82 || nextPc > 87) {
                            throw failure;
                        }
                        target = 74;
                    }
                    // The caught throwable becomes the operand for code 53 so that the program at
                    // the handler index can use it.
                    interpreter.operand = failure;
                    interpreter.run(53);
                }
                // Shared landing point for "break jump" and for handled failures; target is 49,
                // 22, 43 or 74, depending on the path taken.
                pc = target;
            }
        } catch (Throwable t) {
            // Throws the caught object unchanged; the call is written as a throw only so the
            // compiler sees the method end here.
            throw rethrow(t);
        }
    }

    LicenseValidator2(Context context, Settings settings) {
        // Stored as given. In the code shown, settings is reached only through opcode -2, and
        // context is not read at all.
        this.context = context;
        this.settings = settings;
    }

    /** Checks the licence content that LicenseRunner opened; refuses it by throwing. */
    abstract void parseLicense(JSONObject jsonObject);

    // Decodes an obfuscated string from the lookup table into out[0]
    private static void decodeString(short lengthKey, byte seed, int offset, Object[] out) {
        // Reading starts after offset + 4, and the output length is 1108 - lengthKey. For example,
        // a lengthKey of 1105 yields three bytes, so lengthKey must stay below 1108 or the first
        // store fails.
        int index = offset + 4;
        int length = 1108 - lengthKey;
        byte[] table = LicenseValidator2.table;
        // The first byte is 118 - seed. Each later byte subtracts the next table entry from the
        // running value, and the byte cast wraps the value modulo 256.
        int current = 118 - seed;
        byte[] bytes = new byte[length];
        int position;
        if (table == null) {
            // With no table, the start value is also reduced by the index; only a one-byte result
            // finishes without reading table.
            current += -index;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            index++;
            int next = position + 1;
            bytes[position] = (byte) current;
            if (next == length) {
                // This String constructor takes a high byte of 0, so each byte becomes the
                // character with code (b & 0xff), independent of any charset.
                out[0] = new String(bytes, 0);
                return;
            }
            current += -table[index];
            position = next;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged
        // even when it is checked; the RuntimeException return type is never produced.
        throw (T) thrown;
    }
}
