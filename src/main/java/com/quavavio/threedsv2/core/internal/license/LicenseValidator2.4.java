/*
 * Checks a JSON object by turning a decoded list of items into integer codes and running them one
 * by one through a StackInterpreter built around this instance and the object. Every class, method
 * and parameter-type name used in the reflective calls comes from decodeString, keyed by fixed
 * numbers, bytes of encodedData and seedValue, so those two statics must be set before interpret
 * runs. The run loop asks interpreter.next what each code means and then jumps, hands the
 * interpreter a value such as the Settings, the SDK version or a message text, compares two
 * operands, logs an error, builds an SDKRuntimeException or throws. The statics savedState and
 * stateMarker pass int state between the interpreter and the loop, and any escaping Throwable
 * leaves through rethrowUnchecked.
 */
package com.quavavio.threedsv2.core.internal.license;

import androidx.annotation.NonNull;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.util.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so interpret runs on a subclass instance; that instance is handed to the interpreter,
 * and opcode -2 later reads its settings field back from a fetched operand.
 */
abstract class LicenseValidator2 {
    /**
     * Shared byte table read at the fixed indices 0, 7, 15, 18, 30, 73 and 99, so it must be
     * non-null and hold at least 100 entries before interpret runs, or the first read throws.
     */
    public static byte[] encodedData = null;
    /**
     * Feeds several decode keys: as seedValue minus one and as seedValue itself, both cut to a
     * byte, and ORed with 0x405 and 0x401 for two method-name lookups.
     */
    public static int seedValue;
    /**
     * Written only by opcode -20, which stores the interpreter's int operand after switching to
     * mode 1; this method never reads it back.
     */
    private static int savedState;
    /**
     * Only read here: opcode -19 loads it into interpreter.mode right before next(16).
     */
    private static int stateMarker;
    /**
     * Given to the interpreter as its result by opcode -10, so a later opcode such as -12, which
     * casts a fetched operand to Logger, can call error on it.
     */
    private static final Logger logger;
    /**
     * Per-instance Settings; opcode -2 reads it from a fetched LicenseValidator2, and -3 calls
     * getSdkVersion on a fetched Settings.
     */
    private Settings settings;

    /**
     * Runs the check for one JSON object. The method returns normally only through opcode -18;
     * every other way out is a Throwable passed to rethrowUnchecked.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void interpret(@NonNull JSONObject object) throws JSONException {
        try {
            // The interpreter gets this instance and the JSON object as its context before any
            // code runs.
            StackInterpreter interpreter = new StackInterpreter(this, object);
            int seed = LicenseValidator2.seedValue;
            // Cutting to a byte wraps: a seedValue of 0 makes seedKey -1, and because a negative
            // byte sign-extends, seedKey | 0x602 is then -1 as well rather than 0x602.
            byte seedKey = (byte) (seed - 1);
            // decodeString reports through a one-element out array, and the decoded String is read
            // back from slot 0; the same pattern repeats for every decode below.
            Object[] sourceOut = new Object[1];
            decodeString((short) 791, seedKey, (short) (seedKey | 0x602), sourceOut);
            String source = (String) sourceOut[0];
            Object[] argumentOut = new Object[1];
            // This second decoded String is the single argument of the reflective call that yields
            // the item array.
            decodeString((short) 1107, (byte) seed, (short) 2881, argumentOut);
            String argument = (String) argumentOut[0];
            short typeKey;
            short typeOffset;
            Object[] items;
            // Decodes the list of opcodes from the encoded source.
            try {
                Object[] args = {argument};
                // typeKey and typeOffset live outside this try because every later parameter-type
                // lookup reuses them, always together with data[73]; the class decode here uses
                // the very same key, index and offset as the parameter-type decode.
                typeKey = (short) 1092;
                byte[] data = LicenseValidator2.encodedData;
                byte classIndex = (byte) data[73];
                typeOffset = (short) 1927;
                Object[] classOut = new Object[1];
                decodeString(typeKey, classIndex, typeOffset, classOut);
                // A name that does not resolve throws ClassNotFoundException, which the catch
                // below rethrows unchanged.
                Class<?> targetClass = Class.forName((String) classOut[0]);
                byte methodIndex = (byte) data[7];
                Object[] methodOut = new Object[1];
                decodeString((short) (seed | 0x405), methodIndex, (short) 1554, methodOut);
                String methodName = (String) methodOut[0];
                byte typeIndex = (byte) data[73];
                Class[] paramTypes = new Class[1];
                Object[] typeOut = new Object[1];
                decodeString(typeKey, typeIndex, typeOffset, typeOut);
                paramTypes[0] = Class.forName((String) typeOut[0]);
                // The method is invoked on the first decoded String with argument; its result must
                // be an Object[], or the cast fails inside this try and passes through the same
                // catch.
                items = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(source, args);
            } catch (Throwable e) {
                // Reflection wraps a target's own exception in InvocationTargetException, so
                // rethrowing the cause surfaces the original; a Throwable without a cause is
                // rethrown as is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // One int code per item, in the same order. With no items, codes is empty and the
            // first codes[position] read throws ArrayIndexOutOfBoundsException, which the loop
            // rethrows since it arises at position 0.
            int[] codes = new int[items.length];
            for (int index = 0; index < items.length; index++) {
                Object item = items[index];
                short converterKey;
                // converterKey and data are declared outside the try so the second reflective step
                // for the same item can reuse them.
                byte[] data;
                Object converted;
                try {
                    Object[] args = {item};
                    converterKey = (short) 1091;
                    data = LicenseValidator2.encodedData;
                    byte classIndex = (byte) data[73];
                    short classOffset = (short) data[18];
                    Object[] classOut = new Object[1];
                    // Both per-item steps decode the same converter class from converterKey,
                    // data[73] and data[18]; data[18] is widened with sign extension, so a
                    // negative byte gives a negative offset.
                    decodeString(converterKey, classIndex, classOffset, classOut);
                    Class<?> converterClass = Class.forName((String) classOut[0]);
                    byte methodIndex = (byte) data[99];
                    Object[] methodOut = new Object[1];
                    // methodIndex | 0xb23 keeps the index's set bits: an index of 4 gives 0xb27,
                    // while a negative index sign-extends and makes the offset negative.
                    decodeString((short) 1101, methodIndex, (short) (methodIndex | 0xb23), methodOut);
                    String methodName = (String) methodOut[0];
                    byte typeIndex = (byte) data[73];
                    Class[] paramTypes = new Class[1];
                    Object[] typeOut = new Object[1];
                    decodeString(typeKey, typeIndex, typeOffset, typeOut);
                    paramTypes[0] = Class.forName((String) typeOut[0]);
                    // The receiver is null, so the looked-up method must be static; its result is
                    // the object whose int value is read in the next step.
                    converted = converterClass.getMethod(methodName, paramTypes).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int code;
                try {
                    byte classIndex = (byte) data[73];
                    short classOffset = (short) data[18];
                    Object[] classOut = new Object[1];
                    decodeString(converterKey, classIndex, classOffset, classOut);
                    Class<?> converterClass = Class.forName((String) classOut[0]);
                    byte methodIndex = (byte) data[30];
                    Object[] methodOut = new Object[1];
                    decodeString((short) 1100, methodIndex, (short) 2857, methodOut);
                    // A null parameter list asks for a method with no arguments, invoked on
                    // converted; the Integer result unboxes into code, so a null return throws
                    // NullPointerException.
                    code = (Integer) converterClass.getMethod((String) methodOut[0], null).invoke(converted, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                codes[index] = code;
            }
            // Runs the opcodes; a failure at positions 45 to 49 is handed to the handler at 43.
            int position = 0;
            // position indexes codes; nextPosition is computed before dispatch so that both normal
            // advancing and the failure handler know which step was running.
            while (true) {
                int nextPosition = position + 1;
                Throwable error;
                // The nested labels route each outcome: break advance moves to nextPosition, break
                // pushResult runs the shared hand-over step, break buildException builds an
                // SDKRuntimeException, and breaking innerFailure or failure keeps error and goes
                // to the handler after these blocks.
                failure: {
                    innerFailure: {
                        advance: {
                            buildException: {
                                pushResult: {
                                    try {
                                        // Codes that next maps to a non-negative value fall to
                                        // default and simply advance.
                                        switch (interpreter.next(codes[position])) {
                                            // Cases that only set position and continue are plain
                                            // jumps; nextPosition is dropped for them.
                                            case -32:
                                                position = 88;
                                                continue;
                                            // -31 runs next(50) and branches on intOperand:
                                            // non-zero jumps to 1, zero jumps to 72. -29 follows
                                            // the same pattern with targets 44 and 24.
                                            case -31:
                                                {
                                                    interpreter.next(50);
                                                    if (interpreter.intOperand != 0) {
                                                        position = 1;
                                                        continue;
                                                    }
                                                    position = 72;
                                                    continue;
                                                }
                                            case -30:
                                                position = 83;
                                                continue;
                                            case -29:
                                                {
                                                    interpreter.next(50);
                                                    if (interpreter.intOperand != 0) {
                                                        position = 44;
                                                        continue;
                                                    }
                                                    position = 24;
                                                    continue;
                                                }
                                            case -28:
                                                {
                                                    interpreter.next(38);
                                                    // Here a non-zero intOperand advances to
                                                    // nextPosition and zero jumps to 82; -25, -21 and -7
                                                    // use next(42) or next(38) in the same way with
                                                    // other targets.
                                                    if (interpreter.intOperand == 0) {
                                                        position = 82;
                                                        continue;
                                                    }
                                                    break advance;
                                                }
                                            case -27:
                                                position = 89;
                                                continue;
                                            case -26:
                                                position = 91;
                                                continue;
                                            case -25:
                                                {
                                                    interpreter.next(42);
                                                    if (interpreter.intOperand == 0) {
                                                        position = 71;
                                                        continue;
                                                    }
                                                    break advance;
                                                }
                                            case -24:
                                                {
                                                    // In mode 1 one operand is fetched and its hashCode
                                                    // becomes the new mode before next(16), so a null
                                                    // operand throws NullPointerException.
                                                    interpreter.mode = 1;
                                                    interpreter.next(2);
                                                    interpreter.next(3);
                                                    interpreter.mode = interpreter.operand.hashCode();
                                                    interpreter.next(16);
                                                    break advance;
                                                }
                                            case -23:
                                                position = 84;
                                                continue;
                                            case -22:
                                                position = 86;
                                                continue;
                                            case -21:
                                                {
                                                    interpreter.next(42);
                                                    if (interpreter.intOperand == 0) {
                                                        position = 42;
                                                        continue;
                                                    }
                                                    break advance;
                                                }
                                            // -20 fetches an int through next(36) in mode 1 and
                                            // keeps it in the static savedState, which outlives
                                            // this call.
                                            case -20:
                                                {
                                                    interpreter.mode = 1;
                                                    interpreter.next(2);
                                                    interpreter.next(36);
                                                    savedState = interpreter.intOperand;
                                                    break advance;
                                                }
                                            case -19:
                                                {
                                                    // -19 is the only opcode that reads stateMarker.
                                                    interpreter.mode = LicenseValidator2.stateMarker;
                                                    interpreter.next(16);
                                                    break advance;
                                                }
                                            case -18:
                                                // The only normal return from interpret.
                                                return;
                                            case -17:
                                                position = 49;
                                                continue;
                                            case -16:
                                                position = 26;
                                                continue;
                                            case -15:
                                                {
                                                    // The fetched operand is thrown on purpose; it is
                                                    // caught below as error and rethrown unless it
                                                    // happens at a guarded position.
                                                    interpreter.next(9);
                                                    throw (Throwable) interpreter.operand;
                                                }
                                            case -14:
                                                break buildException;
                                            case -13:
                                                // -13, -11 and -10 only set result and break
                                                // pushResult, where next(7) hands the value to the
                                                // interpreter.
                                                interpreter.result = "License file invalid";
                                                break pushResult;
                                            case -12:
                                                {
                                                    // Mode 2 fetches two operands: first the Logger,
                                                    // then the message passed to its error method.
                                                    interpreter.mode = 2;
                                                    interpreter.next(2);
                                                    interpreter.next(3);
                                                    Logger target = (Logger) interpreter.operand;
                                                    interpreter.next(3);
                                                    target.error((String) interpreter.operand);
                                                    break advance;
                                                }
                                            case -11:
                                                interpreter.result = "Invalid version";
                                                break pushResult;
                                            case -10:
                                                interpreter.result = LicenseValidator2.logger;
                                                break pushResult;
                                            case -9:
                                                position = 19;
                                                continue;
                                            case -8:
                                                position = 12;
                                                continue;
                                            case -7:
                                                {
                                                    interpreter.next(38);
                                                    if (interpreter.intOperand == 0) {
                                                        position = 11;
                                                        continue;
                                                    }
                                                    break advance;
                                                }
                                            case -6:
                                                {
                                                    // Mode 2 fetches two operands and sets mode to 1
                                                    // when they are equal and 0 otherwise, then next(16)
                                                    // consumes it; a null first operand throws
                                                    // NullPointerException.
                                                    interpreter.mode = 2;
                                                    interpreter.next(2);
                                                    interpreter.next(3);
                                                    Object first = interpreter.operand;
                                                    interpreter.next(3);
                                                    interpreter.mode = first.equals(interpreter.operand)
                                                            ? 1 : 0;
                                                    interpreter.next(16);
                                                    break advance;
                                                }
                                            // -5 leaves only the switch, so control falls into the
                                            // reflective call below instead of advancing.
                                            case -5:
                                                break;
                                            case -4:
                                                {
                                                    // The fixed text productVersion is handed over
                                                    // through next(7).
                                                    interpreter.result = "productVersion";
                                                    interpreter.next(7);
                                                    break advance;
                                                }
                                            case -3:
                                                {
                                                    // A Settings operand is fetched, then next(36)
                                                    // supplies the flag: any non-zero intOperand makes
                                                    // getSdkVersion receive true, and the version is
                                                    // handed over with next(7).
                                                    interpreter.mode = 2;
                                                    interpreter.next(2);
                                                    interpreter.next(3);
                                                    Settings target = (Settings) interpreter.operand;
                                                    interpreter.next(36);
                                                    interpreter.result = target.getSdkVersion(interpreter.intOperand
                                                            != 0);
                                                    interpreter.next(7);
                                                    break advance;
                                                }
                                            case -2:
                                                {
                                                    // Reading the private settings field of the fetched
                                                    // instance is allowed because the cast is to this
                                                    // same class.
                                                    interpreter.mode = 1;
                                                    interpreter.next(2);
                                                    interpreter.next(3);
                                                    interpreter.result = ((LicenseValidator2) interpreter.operand).settings;
                                                    interpreter.next(7);
                                                    break advance;
                                                }
                                            case -1:
                                                position = 20;
                                                continue;
                                            default:
                                                break advance;
                                        }
                                    } catch (Throwable e1) {
                                        // Any failure inside the switch, including the deliberate
                                        // throw of -15, becomes error and goes to the handler.
                                        error = e1;
                                        break innerFailure;
                                    }
                                    Object receiver;
                                    Object parameter;
                                    try {
                                        // Reached only from -5: mode 2 fetches two operands, the
                                        // first used as receiver and the second as the sole
                                        // argument of the reflective call.
                                        interpreter.mode = 2;
                                        interpreter.next(2);
                                        interpreter.next(3);
                                        receiver = interpreter.operand;
                                        interpreter.next(3);
                                        parameter = interpreter.operand;
                                    } catch (Throwable e1) {
                                        error = e1;
                                        break failure;
                                    }
                                    Object invoked;
                                    try {
                                        Object[] args = {parameter};
                                        byte[] data = LicenseValidator2.encodedData;
                                        byte classIndex = (byte) data[0];
                                        Object[] classOut = new Object[1];
                                        decodeString((short) 1089, classIndex, (short) 1558, classOut);
                                        Class<?> targetClass = Class.forName((String) classOut[0]);
                                        // seedValue | 0x401 forms the method-name key; a seedValue
                                        // of 2, for example, gives 0x403.
                                        short methodKey = (short) (LicenseValidator2.seedValue | 0x401);
                                        byte methodIndex = (byte) data[15];
                                        Object[] methodOut = new Object[1];
                                        decodeString(methodKey, methodIndex, (short) 2869, methodOut);
                                        String methodName = (String) methodOut[0];
                                        byte typeIndex = (byte) data[73];
                                        Class[] paramTypes = new Class[1];
                                        Object[] typeOut = new Object[1];
                                        decodeString(typeKey, typeIndex, typeOffset, typeOut);
                                        paramTypes[0] = Class.forName((String) typeOut[0]);
                                        // The parameter type is decoded with the shared typeKey,
                                        // typeOffset and data[73], exactly as in the decoding
                                        // steps above.
                                        invoked = targetClass.getMethod(methodName, paramTypes).invoke(receiver, args);
                                    } catch (Throwable e1) {
                                        // The unwrap sits in its own try so the rethrown cause is
                                        // captured as error and reaches the handler instead of
                                        // leaving the loop.
                                        try {
                                            Throwable cause = e1.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw e1;
                                        } catch (Throwable e2) {
                                            error = e2;
                                            break innerFailure;
                                        }
                                    }
                                    try {
                                        interpreter.result = invoked;
                                    } catch (Throwable e1) {
                                        error = e1;
                                        break innerFailure;
                                    }
                                }
                                // Shared step for the value-setting cases and the reflective call:
                                // next(7) hands result to the interpreter, then control advances.
                                try {
                                    interpreter.next(7);
                                    break advance;
                                } catch (Throwable e1) {
                                    error = e1;
                                    break innerFailure;
                                }
                            }
                            try {
                                // Mode 3 fetches three operands, two Strings and a Throwable, in
                                // that order; a wrong operand type throws ClassCastException,
                                // which is sent to the handler.
                                interpreter.mode = 3;
                                interpreter.next(2);
                                interpreter.next(3);
                                String first = (String) interpreter.operand;
                                interpreter.next(3);
                                String second = (String) interpreter.operand;
                                interpreter.next(3);
                                Throwable cause = (Throwable) interpreter.operand;
                                interpreter.result = new SDKRuntimeException(first, second,
                                        cause);
                            } catch (Throwable e1) {
                                error = e1;
                                break failure;
                            }
                            try {
                                interpreter.next(7);
                            } catch (Throwable e1) {
                                error = e1;
                                break innerFailure;
                            }
                        }
                        // Every path that breaks out of advance lands here and moves on to the
                        // next code in order.
                        try {
                            position = nextPosition;
                            continue;
                        } catch (Throwable e1) {
                            error = e1;
                        }
                    }
                }
                // Only errors raised at positions 44 to 48 are recovered. For example, a failure
                // at position 46 gives nextPosition 47, so the Throwable becomes result, next(53)
                // takes it and execution resumes at 43; at position 50 it is rethrown.
                if (nextPosition < 45 || nextPosition > 49) {
                    throw error;
                }
                interpreter.result = error;
                interpreter.next(53);
                position = 43;
            }
        } catch (Throwable thrown) {
            // Every escaping Throwable, checked or not, goes through rethrowUnchecked, and
            // whatever it returns is thrown, so the method always ends by throwing here when
            // anything fails.
            throw rethrowUnchecked(thrown);
        }
    }
}
