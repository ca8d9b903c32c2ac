/*
 * Runs a license check on a JSON object by rebuilding an integer program from an embedded encoded
 * string and stepping through it with a StackInterpreter. Class names, method names and the
 * program text are decoded from the static stringData and keyIndex values and called through
 * reflection. The program is split into parts, and each part is converted to an int to form the
 * opcode array. The dispatch loop treats negative interpreter results as jumps, branches, returns,
 * throws or calls into the abstract handlers. The static savedFlag and savedMode values carry
 * results from one opcode to a later one.
 */
package com.quavavio.threedsv2.core.internal.license;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.util.Settings;
import org.json.JSONObject;

/**
 * Subclasses supply the JSON handlers that opcodes invoke on a LicenseValidator2 instance taken
 * from the interpreter's operands; validate itself only orchestrates decoding and dispatch.
 */
abstract class LicenseValidator2 {
    /**
     * Key material for every decode in validate; it must be set before validate runs and hold at
     * least 100 bytes, because indices 0, 7, 18, 30, 73 and 99 are read.
     */
    public static byte[] stringData = null;
    /**
     * Base key: validate decodes with keyIndex - 1, with keyIndex itself, and with keyIndex |
     * 0x405 as a seed.
     */
    public static int keyIndex;
    /**
     * Static, so a value stored by opcode -22 survives across validate calls and instances until
     * overwritten; opcode -16 reads it back as an argument count.
     */
    private static int savedFlag;
    /**
     * Written by opcode -17 and read by opcode -21 as an argument count; shared statically like
     * savedFlag.
     */
    private static int savedMode;
    private static final Logger logger;
    private Context context;
    private Settings settings;

    // Decodes the embedded opcode list and runs it on the interpreter; some opcodes call back
    // into the handlers of this class.
    boolean validate(@NonNull JSONObject json) {
        try {
            // The interpreter keeps a reference to this validator and the input JSON, so handler
            // opcodes can reach both.
            StackInterpreter interpreter = new StackInterpreter(this, json);
            int key = LicenseValidator2.keyIndex;
            // The same length of 2881 is used to decode both the program text and the value passed
            // as the split argument.
            short length = (short) 2881;
            Object[] out = new Object[1];
            decodeString((short) 796, (byte) (key - 1), length, out);
            String encoded = (String) out[0];
            Object[] out1 = new Object[1];
            decodeString((short) 1107, (byte) key, length, out1);
            String delimiter = (String) out1[0];
            short classSeed;
            short classLength;
            Object[] parts;
            try {
                Object[] splitArgs = {delimiter};
                // classSeed and classLength are kept outside this block because the per-part
                // conversion below reuses them to decode its parameter type.
                classSeed = (short) 1092;
                byte[] data = LicenseValidator2.stringData;
                byte classKey = (byte) data[73];
                classLength = (short) 1927;
                Object[] classOut = new Object[1];
                decodeString(classSeed, classKey, classLength, classOut);
                // Loads a class by its decoded name; a missing class raises
                // ClassNotFoundException, which the outer catch rethrows unchanged.
                Class<?> targetClass = Class.forName((String) classOut[0]);
                byte methodKey = (byte) data[7];
                Object[] methodOut = new Object[1];
                decodeString((short) (key | 0x405), methodKey, (short) 1554, methodOut);
                String methodName = (String) methodOut[0];
                byte paramKey = (byte) data[73];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                // Same seed, key and length as the class decode above, so the parameter type
                // equals the receiver class.
                decodeString(classSeed, paramKey, classLength, paramOut);
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // Invokes the decoded one-argument method on the encoded text with the decoded
                // value as its argument; the result must be an Object[] or the cast fails.
                parts = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(encoded, splitArgs);
            } catch (Throwable e) {
                // Reflective invocation wraps the called method's exception in
                // InvocationTargetException; rethrowing the cause surfaces the original exception
                // to the caller.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // One opcode per part, kept in the same order, so pc indexes parts directly.
            int[] program = new int[parts.length];
            for (int index = 0; index < parts.length; index++) {
                Object part = parts[index];
                short wrapperSeed;
                byte[] data;
                Object parsed;
                try {
                    Object[] parseArgs = {part};
                    // Each part goes through two reflective calls: a static method of a decoded
                    // class with one parameter, then a no-argument method on its result.
                    wrapperSeed = (short) 1091;
                    data = LicenseValidator2.stringData;
                    byte classKey = (byte) data[73];
                    // The byte is sign-extended to short, so the decoded length follows the sign
                    // of data[18].
                    short classLen = (short) data[18];
                    Object[] classOut = new Object[1];
                    decodeString(wrapperSeed, classKey, classLen, classOut);
                    Class<?> wrapperClass = Class.forName((String) classOut[0]);
                    byte methodKey = (byte) data[99];
                    Object[] methodOut = new Object[1];
                    // The length argument is derived from the key byte by OR with 0xb23, so both
                    // depend on data[99].
                    decodeString((short) 1101, methodKey, (short) (methodKey | 0xb23), methodOut);
                    String methodName = (String) methodOut[0];
                    byte paramKey = (byte) data[73];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    decodeString(classSeed, paramKey, classLength, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    // A null receiver means the looked-up method must be static, or invoke throws.
                    parsed = wrapperClass.getMethod(methodName, paramTypes).invoke(null, parseArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int intValue;
                try {
                    byte classKey = (byte) data[73];
                    short classLen = (short) data[18];
                    Object[] classOut = new Object[1];
                    // Repeats the decode with the same seed, key and length, so this is the same
                    // class that produced parsed.
                    decodeString(wrapperSeed, classKey, classLen, classOut);
                    Class<?> wrapperClass = Class.forName((String) classOut[0]);
                    byte methodKey = (byte) data[30];
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1100, methodKey, (short) 2857, methodOut);
                    // The no-argument method's result is unboxed to Integer; a non-Integer result
                    // throws ClassCastException.
                    intValue = (Integer) wrapperClass.getMethod((String) methodOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                program[index] = intValue;
            }
            // Execution starts at index 0 and only ends through a return (opcode -15) or a thrown
            // exception.
            int pc = 0;
            while (true) {
                // next is computed before dispatch because the exception handler below uses it to
                // decide whether the failing instruction is guarded.
                int next = pc + 1;
                try {
                    // execute returns a control code: negative codes select the cases below, and
                    // any other value falls to default and moves to the next instruction.
                    switch (interpreter.execute(program[pc])) {
                        // Unconditional jumps set pc and continue, skipping the pc = next step at
                        // the bottom.
                        case -30:
                            pc = 95;
                            continue;
                        case -29:
                            {
                                // Conditional branch: opcode 50 is run, and its result picks the
                                // target, going to 22 when it equals 16 and to 60 otherwise.
                                interpreter.execute(50);
                                if (interpreter.result != 16) {
                                    pc = 60;
                                    continue;
                                }
                                pc = 22;
                                continue;
                            }
                        case -28:
                            pc = 1;
                            continue;
                        case -27:
                            pc = 94;
                            continue;
                        case -26:
                            {
                                // Runs opcode 38 and jumps to 93 only when the result is zero;
                                // otherwise execution falls through to the next instruction.
                                interpreter.execute(38);
                                if (interpreter.result == 0) {
                                    pc = 93;
                                    continue;
                                }
                                break;
                            }
                        case -25:
                            pc = 28;
                            continue;
                        case -24:
                            pc = 74;
                            continue;
                        case -23:
                            {
                                interpreter.execute(42);
                                if (interpreter.result == 0) {
                                    pc = 73;
                                    continue;
                                }
                                break;
                            }
                        case -22:
                            {
                                // Takes one operand (opcode 2 with argCount 1) and stores opcode
                                // 36's result in savedFlag for a later -16.
                                interpreter.argCount = 1;
                                interpreter.execute(2);
                                interpreter.execute(36);
                                savedFlag = interpreter.result;
                                break;
                            }
                        case -21:
                            {
                                // Replays the count captured by -17 as the argument count for
                                // opcode 16.
                                interpreter.argCount = LicenseValidator2.savedMode;
                                interpreter.execute(16);
                                break;
                            }
                        case -20:
                            pc = 96;
                            continue;
                        case -19:
                            pc = 98;
                            continue;
                        case -18:
                            {
                                interpreter.execute(38);
                                if (interpreter.result == 0) {
                                    pc = 59;
                                    continue;
                                }
                                break;
                            }
                        case -17:
                            {
                                interpreter.argCount = 1;
                                interpreter.execute(2);
                                interpreter.execute(36);
                                LicenseValidator2.savedMode = interpreter.result;
                                break;
                            }
                        case -16:
                            {
                                interpreter.argCount = savedFlag;
                                interpreter.execute(16);
                                break;
                            }
                        case -15:
                            {
                                // The only normal exit: validate returns true exactly when opcode
                                // 15 leaves a non-zero result.
                                interpreter.execute(15);
                                return interpreter.result != 0;
                            }
                        case -14:
                            pc = 33;
                            continue;
                        case -13:
                            pc = 75;
                            continue;
                        case -12:
                            pc = 31;
                            continue;
                        case -11:
                            {
                                // Opcode 9 must leave a Throwable in value; it is thrown as-is and
                                // reaches the outer catch.
                                interpreter.execute(9);
                                throw (Throwable) interpreter.value;
                            }
                        case -10:
                            {
                                // Three operands are taken in order: message, error code, cause;
                                // the new exception is handed back through pending and opcode 7.
                                interpreter.argCount = 3;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                String message = (String) interpreter.value;
                                interpreter.execute(3);
                                String errorCode = (String) interpreter.value;
                                interpreter.execute(3);
                                Throwable throwable = (Throwable) interpreter.value;
                                interpreter.pending = new SDKRuntimeException(message, errorCode,
                                        throwable);
                                interpreter.execute(7);
                                break;
                            }
                        case -9:
                            {
                                // A fixed message string is passed to opcode 7 through pending,
                                // with no exception object built here.
                                interpreter.pending = "License file invalid";
                                interpreter.execute(7);
                                break;
                            }
                        case -8:
                            pc = 62;
                            continue;
                        case -7:
                            {
                                // Each handler case takes two operands: first the validator
                                // instance to call, then the JSONObject argument; a wrong type
                                // fails the casts.
                                interpreter.argCount = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                LicenseValidator2 target = (LicenseValidator2) interpreter.value;
                                interpreter.execute(3);
                                target.applyObject((JSONObject) interpreter.value);
                                break;
                            }
                        case -6:
                            {
                                interpreter.argCount = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                LicenseValidator2 target = (LicenseValidator2) interpreter.value;
                                interpreter.execute(3);
                                target.loadObject((JSONObject) interpreter.value);
                                break;
                            }
                        case -5:
                            {
                                interpreter.argCount = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                LicenseValidator2 target = (LicenseValidator2) interpreter.value;
                                interpreter.execute(3);
                                target.parseObject((JSONObject) interpreter.value);
                                break;
                            }
                        case -4:
                            {
                                interpreter.argCount = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                LicenseValidator2 target = (LicenseValidator2) interpreter.value;
                                interpreter.execute(3);
                                target.handleObject((JSONObject) interpreter.value);
                                break;
                            }
                        case -3:
                            {
                                interpreter.argCount = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                LicenseValidator2 target = (LicenseValidator2) interpreter.value;
                                interpreter.execute(3);
                                target.checkObject((JSONObject) interpreter.value);
                                break;
                            }
                        case -2:
                            {
                                interpreter.argCount = 2;
                                interpreter.execute(2);
                                interpreter.execute(3);
                                LicenseValidator2 target = (LicenseValidator2) interpreter.value;
                                interpreter.execute(3);
                                target.processEntry((JSONObject) interpreter.value);
                                break;
                            }
                        case -1:
                            pc = 24;
                            continue;
                        // Non-negative results, and negative codes without a case, simply advance
                        // to the next instruction.
                        default:
                            break;
                    }
                    // Reached only after cases that use break; continue-based jumps bypass this
                    // step.
                    pc = next;
                } catch (Throwable e) {
                    // Exceptions of the guarded type raised in the range 1..16 go to the handler at 16.
                    short handlerSeed = (short) 1086;
                    // stringData[0] keys the decode of the guarded exception type, so the same
                    // table controls this check.
                    byte handlerKey = (byte) LicenseValidator2.stringData[0];
                    Object[] typeOut = new Object[1];
                    decodeString(handlerSeed, handlerKey, (short) 1204, typeOut);
                    // Since next = pc + 1, the guarded range covers instructions at indices 0
                    // through 15; any other failure, or a non-matching type, propagates.
                    if (!Class.forName((String) typeOut[0]).isInstance(e) || next < 1 || next > 16) {
                        throw e;
                    }
                    // The caught exception is handed to the program through pending, and opcode 53
                    // runs before control resumes at index 16.
                    interpreter.pending = e;
                    interpreter.execute(53);
                    pc = 16;
                }
            }
        } catch (Throwable undeclared) {
            // sneakyThrow always throws, so this throw exists only to satisfy the compiler while
            // checked exceptions escape undeclared.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Invoked by opcode -2 on the validator instance taken from the interpreter's operands, with
     * the JSONObject taken after it.
     */
    abstract void processEntry(JSONObject jsonObject);

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable, checked ones included, is
     * thrown without a throws clause at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
