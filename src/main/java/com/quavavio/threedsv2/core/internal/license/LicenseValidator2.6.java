/*
 * Checks a license JSON object by turning a decoded text into a list of integer instructions and
 * stepping through them with a StackInterpreter bound to this validator and that object.
 * validateLicense first calls a reflected method on one decoded string, with a second decoded
 * string as its argument. It parses each resulting part into an int through two more reflected
 * calls, then loops with a program counter. For each instruction the interpreter returns an opcode
 * that selects a jump, a conditional branch on an interpreter result, a push of a constant or
 * field, or a pop of operands followed by a reflected call, a logger call or an exception step.
 * Class and method names for the reflected calls come from decodeString, keyed by the static
 * keyBytes table and keyIndex, while the static stateA and stateB carry ints from one opcode to a
 * later one.
 */
package com.quavavio.threedsv2.core.internal.license;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.util.Settings;

import org.json.JSONException;
import org.json.JSONObject;

// License validation driven by an instruction stream that a StackInterpreter executes.
abstract class LicenseValidator2 {

    /**
     * Pushed by opcode -26 so that a later -28 can pop it as the receiver of error; -28 casts the
     * popped value to Logger, so any other value in that position throws ClassCastException.
     */
    private final static Logger logger;

    /**
     * Read only by opcode -16, which pops a LicenseValidator2 from the interpreter and pushes that
     * object's context.
     */
    private Context appContext;

    /**
     * Shared byte table indexed throughout validateLicense for decode keys and offsets, at
     * positions as high as 3787; while it is still null, the first read of bytes[99] throws
     * NullPointerException, which ends in rethrow$.
     */
    public static byte[] keyBytes = null;
    /**
     * Used as a decode key after truncation to a byte and as low bits OR-ed into codes and offsets
     * with 0x405, 0x401 and 0xe80; setup captures it once as keyIndexValue, but opcode -4 and the
     * one-argument call paths read the field again each time.
     */
    public static int keyIndex;

    private Settings settings;

    /**
     * Holds the int result of interpreter instruction 36 saved by opcode -38, handed back as count
     * by opcode -42 before instruction 16; being static, it keeps its value between calls to
     * validateLicense.
     */
    private static int stateA;


    /**
     * Counterpart of stateA, filled by opcode -43 and consumed by opcode -37 in the same
     * count-then-16 pattern, so the program can keep two such ints at once.
     */
    private static int stateB;


    /**
     * Runs in three stages: decode and split a source text, parse every part into an int, then
     * interpret the ints. The method returns normally only when an instruction yields opcode -35,
     * and any Throwable from any stage, JSONException included, reaches the outer catch.
     */
    private void validateLicense(@NonNull JSONObject object) throws JSONException {
        try {
            // The loop below talks to the interpreter only through execute(int) and the fields
            // count, operand, result and popped, setting count or operand before a call and
            // reading result or popped after it.
            StackInterpreter interpreter = new StackInterpreter(this, object);
            byte[] bytes = LicenseValidator2.keyBytes;
            // A byte widens to short with sign extension, so a bytes[99] of -5 gives firstCode -5;
            // the key passed below is firstCode | 0x49 cut back to a byte, for example 0x10 | 0x49
            // = 0x59.
            short firstCode = (short) bytes[99];
            Object[] decoded = new Object[1];
            // decodeString returns through slot 0 of a one-element array, a pattern every decode
            // in this method follows; the String cast on the next line throws ClassCastException
            // if anything else is placed there.
            decodeString(firstCode, (byte) (firstCode | 0x49), (short) 97, decoded);
            String sourceText = (String) decoded[0];
            // argumentCode and argumentOffset stay in scope after setup because opcode -4 decodes
            // the same text again inside the instruction loop.
            short argumentCode = (short) 1107;
            int keyIndexValue = LicenseValidator2.keyIndex;
            short argumentOffset = (short) 2881;
            Object[] decodedArgument = new Object[1];
            // The key is keyIndex truncated to its low byte, so keyIndex 300 gives key 44 and
            // keyIndex 256 gives key 0.
            decodeString(argumentCode, (byte) keyIndexValue, argumentOffset, decodedArgument);
            String argumentText = (String) decodedArgument[0];
            // Set by whichever setup step fails; control then leaves setupFailed, and the
            // cause-unwrapping code at the end of the try rethrows it.
            Throwable failure;
            // The labeled block lets any setup failure leave with a break into the shared rethrow
            // at the end of the try, skipping the parse and interpreter stages entirely.
            setupFailed: {
                Object[] splitArgs;
                short paramClassCode;
                short paramClassOffset;
                Class targetClass;
                short methodOffset;
                String methodName;
                Class paramClass;
                Class[] paramTypes;
                // Every reflective lookup here is wrapped so that a ClassNotFoundException, a
                // NoSuchMethodException or any exception from decodeString is recorded in failure
                // instead of being thrown straight out.
                try {
                    splitArgs = new Object[]{argumentText};
                    // paramClassCode and paramClassOffset are declared outside the try because the
                    // parse loop and the call opcodes reuse them to decode the same parameter
                    // class name.
                    paramClassCode = (short) 1092;
                    byte classKey = (byte) bytes[73];
                    paramClassOffset = (short) 1927;
                    Object[] className = new Object[1];
                    decodeString(paramClassCode, classKey, paramClassOffset, className);
                    // Class.forName resolves the decoded name; the resulting class supplies the
                    // method that is invoked on sourceText below.
                    targetClass = Class.forName((String) className[0]);
                    byte methodKey = (byte) bytes[7];
                    methodOffset = (short) 1554;
                    Object[] decodedMethod = new Object[1];
                    // The method code is keyIndexValue | 0x405, so a keyIndexValue of 2 gives
                    // 0x407, that is 1031; the one-argument call opcode rebuilds this code from
                    // the current keyIndex.
                    decodeString((short) (keyIndexValue | 0x405), methodKey, methodOffset, decodedMethod);
                    methodName = (String) decodedMethod[0];
                    byte paramKey = (byte) bytes[73];
                    paramTypes = new Class[1];
                    Object[] paramName = new Object[1];
                    // Decoded with the same code, the same key position and the same offset as the
                    // target class name above, so both names come from identical decode inputs.
                    decodeString(paramClassCode, paramKey, paramClassOffset, paramName);
                    paramClass = Class.forName((String) paramName[0]);
                } catch (Throwable t) {
                    failure = t;
                    break setupFailed;
                }
                // Filling the type array after the try gives getMethod the single-parameter
                // signature it needs for the lookup on the next call.
                paramTypes[0] = paramClass;
                Object[] parts;
                try {
                    // The reflected method runs on sourceText with argumentText as its only
                    // argument and must return an Object[]; an exception raised inside it arrives
                    // wrapped, and the unwrapping at the end of setupFailed rethrows the inner
                    // cause.
                    parts = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(sourceText, splitArgs);
                } catch (Throwable t) {
                    failure = t;
                    break setupFailed;
                }
                // Turns every part into an instruction code.
                int[] program = new int[parts.length];
                int index = 0;
                // Parts are converted in order; any failure stops the conversion and is thrown out
                // of the method rather than recorded, so no partial program is ever run.
                while (index < parts.length) {
                    Object part = parts[index];
                    Throwable parseFailure;
                    // Breaking out of parseFailed skips the store into program and goes to the
                    // unwrapping throw, which ends the whole method.
                    parseFailed: {
                        Object[] parseArgs;
                        short numberClassCode;
                        byte[] table;
                        Class numberClass;
                        String parseName;
                        Class parseParamClass;
                        Class[] parseParamTypes;
                        try {
                            // The part itself is the single argument of a static parse method
                            // looked up below.
                            parseArgs = new Object[]{part};
                            // numberClassCode is kept outside the try so the value-extraction step
                            // below can decode the same class name again.
                            numberClassCode = (short) 1091;
                            table = LicenseValidator2.keyBytes;
                            byte classKey = (byte) table[73];
                            // The offset is table[18] widened with sign extension, so a stored
                            // byte of -3 becomes offset -3, not 253.
                            short classOffset = (short) table[18];
                            Object[] className = new Object[1];
                            decodeString(numberClassCode, classKey, classOffset, className);
                            numberClass = Class.forName((String) className[0]);
                            byte methodKey = (byte) table[99];
                            Object[] decodedMethod = new Object[1];
                            // The offset is methodKey | 0xb23 after sign extension: a key of 0x10
                            // gives 0xb33, that is 2867, while a key of -128 keeps all high bits
                            // set and gives -93.
                            decodeString((short) 1101, methodKey, (short) (methodKey | 0xb23), decodedMethod);
                            parseName = (String) decodedMethod[0];
                            byte paramKey = (byte) table[73];
                            parseParamTypes = new Class[1];
                            Object[] paramName = new Object[1];
                            // Uses the outer paramClassCode and paramClassOffset with the same key
                            // position, repeating the parameter-class decode of the setup stage.
                            decodeString(paramClassCode, paramKey, paramClassOffset, paramName);
                            parseParamClass = Class.forName((String) paramName[0]);
                        } catch (Throwable t) {
                            parseFailure = t;
                            break parseFailed;
                        }
                        parseParamTypes[0] = parseParamClass;
                        Object number;
                        try {
                            // Invoked with a null receiver, so the looked-up method has to be
                            // static; an instance method would make invoke throw
                            // NullPointerException.
                            number = numberClass.getMethod(parseName, parseParamTypes).invoke(null, parseArgs);
                        } catch (Throwable t) {
                            parseFailure = t;
                            break parseFailed;
                        }
                        int intValue;
                        try {
                            // The number's class is decoded again with the same inputs as
                            // numberClass, so its no-argument method can be called on the parsed
                            // value.
                            byte classKey = (byte) table[73];
                            short classOffset = (short) table[18];
                            Object[] className = new Object[1];
                            decodeString(numberClassCode, classKey, classOffset, className);
                            Class<?> valueClass = Class.forName((String) className[0]);
                            byte methodKey = (byte) table[30];
                            Object[] decodedMethod = new Object[1];
                            decodeString((short) 1100, methodKey, (short) 2857, decodedMethod);
                            // The no-argument method's result is unboxed to int; a null result
                            // throws NullPointerException and a non-Integer throws
                            // ClassCastException, and both are handled by the catch below.
                            intValue = (Integer) valueClass.getMethod((String) decodedMethod[0], null).invoke(number, null);
                        } catch (Throwable t) {
                            // This catch throws directly instead of filling parseFailure, but it
                            // also prefers the cause, so the exception raised inside a reflected
                            // call is what reaches the outer catch.
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        // Storing the value and continuing skips the parseFailed tail, which runs
                        // only after a break out of that block.
                        program[index] = intValue;
                        index++;
                        continue;
                    }
                    // Reached only after a break from parseFailed; an InvocationTargetException is
                    // replaced by its cause, while an exception whose getCause is null is thrown
                    // as it is.
                    Throwable cause = parseFailure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw parseFailure;
                }
                // Runs the instructions; the interpreter maps each one to an opcode.
                int pc = 0;
                // The loop ends only through the return of opcode -35 or a thrown exception; each
                // pass sets next to pc + 1 before the instruction runs, and jumps overwrite pc and
                // continue before next is used.
                while (true) {
                    int next = pc + 1;
                    Throwable instructionFailure;
                    // Breaking a nested label runs the code after that block: pushValue pushes a
                    // computed value; invokeIntMethod, invokeNoArg, invokeWithParam and
                    // invokeOnPopped each make one reflected call; pushOperand hands operand to
                    // execute(7); nextInstruction advances to next; instructionFailed goes to the
                    // handler check.
                    instructionFailed: {
                        nextInstruction: {
                            pushOperand: {
                                Object receiver;
                                Object argument;
                                invokeOnPopped: {
                                    Object paramReceiver;
                                    Object paramArgument;
                                    invokeWithParam: {
                                        Object noArgReceiver;
                                        invokeNoArg: {
                                            Object intReceiver;
                                            Object intArgument;
                                            invokeIntMethod: {
                                                pushValue: {
                                                    Object valueSource;
                                                    short valueClassCode;
                                                    try {
                                                        // The interpreter turns the stored instruction into
                                                        // an opcode; only the values -78 through -1 have
                                                        // cases, and any other value takes default and moves
                                                        // on to the next instruction.
                                                        int opcode = interpreter.execute(program[pc]);
                                                        switch (opcode) {
                                                            // An unconditional jump: pc becomes the target and
                                                            // continue starts a fresh pass, so no pc + 1 is
                                                            // applied.
                                                            case -78:
                                                                pc = 306;
                                                                continue;
                                                            // Conditional branch: execute(50) leaves a value in
                                                            // result, and the program goes to 40 when that value
                                                            // is non-zero and to 37 when it is zero.
                                                            case -77:
                                                                {
                                                                    interpreter.execute(50);
                                                                    if (interpreter.result != 0) {
                                                                        pc = 40;
                                                                        continue;
                                                                    }
                                                                    pc = 37;
                                                                    continue;
                                                                }
                                                            case -76:
                                                                pc = 301;
                                                                continue;
                                                            // Same test through execute(50): a non-zero result
                                                            // jumps to 237, and zero goes back to instruction 1.
                                                            case -75:
                                                                {
                                                                    interpreter.execute(50);
                                                                    if (interpreter.result != 0) {
                                                                        pc = 237;
                                                                        continue;
                                                                    }
                                                                    pc = 1;
                                                                    continue;
                                                                }
                                                            case -74:
                                                                pc = 296;
                                                                continue;
                                                            // Compares the execute(50) result with 79 rather
                                                            // than with zero: 79 leads to 40, and any other
                                                            // value leads to 37.
                                                            case -73:
                                                                {
                                                                    interpreter.execute(50);
                                                                    if (interpreter.result != 79) {
                                                                        pc = 37;
                                                                        continue;
                                                                    }
                                                                    pc = 40;
                                                                    continue;
                                                                }
                                                            case -72:
                                                                pc = 291;
                                                                continue;
                                                            // A non-zero result from execute(50) jumps to 28;
                                                            // zero jumps to 265.
                                                            case -71:
                                                                {
                                                                    interpreter.execute(50);
                                                                    if (interpreter.result != 0) {
                                                                        pc = 28;
                                                                        continue;
                                                                    }
                                                                    pc = 265;
                                                                    continue;
                                                                }
                                                            case -70:
                                                                pc = 286;
                                                                continue;
                                                            case -69:
                                                                {
                                                                    interpreter.execute(50);
                                                                    int resultValue = interpreter.result;
                                                                    // The first test adds nothing once the second holds,
                                                                    // so only a result of 52 leads to 55; every other
                                                                    // value, 2 included, leads to 146.
                                                                    if (resultValue != 2 && resultValue == 52) {
                                                                        pc = 55;
                                                                        continue;
                                                                    }
                                                                    pc = 146;
                                                                    continue;
                                                                }
                                                            case -68:
                                                                pc = 281;
                                                                continue;
                                                            case -67:
                                                                {
                                                                    interpreter.execute(50);
                                                                    // A result of 18 leads to 110; any other value leads
                                                                    // to 70.
                                                                    if (interpreter.result != 18) {
                                                                        pc = 70;
                                                                        continue;
                                                                    }
                                                                    pc = 110;
                                                                    continue;
                                                                }
                                                            case -66:
                                                                pc = 276;
                                                                continue;
                                                            case -65:
                                                                {
                                                                    interpreter.execute(50);
                                                                    int resultValue = interpreter.result;
                                                                    // As in opcode -69, only one value matters: 21 leads
                                                                    // to 249, and everything else, 6 included, leads to
                                                                    // 37.
                                                                    if (resultValue != 6 && resultValue == 21) {
                                                                        pc = 249;
                                                                        continue;
                                                                    }
                                                                    pc = 37;
                                                                    continue;
                                                                }
                                                            case -64:
                                                                pc = 307;
                                                                continue;
                                                            case -63:
                                                                pc = 309;
                                                                continue;
                                                            case -62:
                                                                {
                                                                    // Skip-style branch: after execute(38), a zero
                                                                    // result jumps to 275, while a non-zero result falls
                                                                    // through to the next instruction.
                                                                    interpreter.execute(38);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 275;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -61:
                                                                pc = 292;
                                                                continue;
                                                            case -60:
                                                                pc = 294;
                                                                continue;
                                                            case -59:
                                                                {
                                                                    // A zero result from execute(38) jumps to 263;
                                                                    // otherwise execution continues at the following
                                                                    // instruction.
                                                                    interpreter.execute(38);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 263;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -58:
                                                                pc = 302;
                                                                continue;
                                                            case -57:
                                                                pc = 304;
                                                                continue;
                                                            case -56:
                                                                {
                                                                    // A zero result from execute(38) jumps to 236; any
                                                                    // other result continues in sequence.
                                                                    interpreter.execute(38);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 236;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -55:
                                                                pc = 79;
                                                                continue;
                                                            case -54:
                                                                pc = 217;
                                                                continue;
                                                            case -53:
                                                                {
                                                                    // A zero result from execute(38) jumps to 216; any
                                                                    // other result continues in sequence.
                                                                    interpreter.execute(38);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 216;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -52:
                                                                pc = 73;
                                                                continue;
                                                            case -51:
                                                                pc = 194;
                                                                continue;
                                                            case -50:
                                                                {
                                                                    // Tests with execute(42) instead of 38; zero jumps
                                                                    // to 193, and anything else moves on by one.
                                                                    interpreter.execute(42);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 193;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -49:
                                                                pc = 19;
                                                                continue;
                                                            case -48:
                                                                pc = 174;
                                                                continue;
                                                            case -47:
                                                                {
                                                                    // A zero result from execute(38) jumps to 173;
                                                                    // otherwise the next instruction runs.
                                                                    interpreter.execute(38);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 173;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -46:
                                                                pc = 75;
                                                                continue;
                                                            case -45:
                                                                pc = 145;
                                                                continue;
                                                            case -44:
                                                                {
                                                                    // A zero result from execute(38) jumps to 144;
                                                                    // otherwise the next instruction runs.
                                                                    interpreter.execute(38);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 144;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -43:
                                                                {
                                                                    // Saves an int for later: count 1 with execute(2) is
                                                                    // followed by execute(36), and its result stays in
                                                                    // stateB until opcode -37 reads it.
                                                                    interpreter.count = 1;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(36);
                                                                    LicenseValidator2.stateB = interpreter.result;
                                                                    break nextInstruction;
                                                                }
                                                            case -42:
                                                                {
                                                                    // Passes the int saved by opcode -38 back through
                                                                    // count before execute(16), the same step the
                                                                    // int-returning call uses for its own result.
                                                                    interpreter.count = stateA;
                                                                    interpreter.execute(16);
                                                                    break nextInstruction;
                                                                }
                                                            case -41:
                                                                pc = 282;
                                                                continue;
                                                            case -40:
                                                                pc = 284;
                                                                continue;
                                                            case -39:
                                                                {
                                                                    // A zero result from execute(42) jumps to 109; any
                                                                    // other result continues in sequence.
                                                                    interpreter.execute(42);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 109;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -38:
                                                                {
                                                                    // Same save sequence as opcode -43, but into stateA,
                                                                    // which opcode -42 later reads.
                                                                    interpreter.count = 1;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(36);
                                                                    stateA = interpreter.result;
                                                                    break nextInstruction;
                                                                }
                                                            case -37:
                                                                {
                                                                    // Reads stateB, written by opcode -43, into count
                                                                    // for execute(16).
                                                                    interpreter.count = LicenseValidator2.stateB;
                                                                    interpreter.execute(16);
                                                                    break nextInstruction;
                                                                }
                                                            case -36:
                                                                pc = 14;
                                                                continue;
                                                            case -35:
                                                                // The only normal exit of validateLicense; nothing
                                                                // after the interpreter loop runs on this path.
                                                                return;
                                                            case -34:
                                                                pc = 55;
                                                                continue;
                                                            case -33:
                                                                pc = 218;
                                                                continue;
                                                            case -32:
                                                                pc = 175;
                                                                continue;
                                                            case -31:
                                                                {
                                                                    // Throws whatever execute(9) leaves in popped; the
                                                                    // throw happens inside the try, so it lands in
                                                                    // instructionFailure and is either handed to the
                                                                    // handler at instruction 264 or propagated by the
                                                                    // window check, and a non-Throwable value gives
                                                                    // ClassCastException instead.
                                                                    interpreter.execute(9);
                                                                    throw (Throwable) interpreter.popped;
                                                                }
                                                            case -30:
                                                                {
                                                                    // Count 3 prepares three values, read in the order
                                                                    // message, detail, cause and passed to the
                                                                    // SDKRuntimeException constructor in that order; the
                                                                    // new exception is pushed with execute(7), not
                                                                    // thrown.
                                                                    interpreter.count = 3;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(3);
                                                                    String message = (String) interpreter.popped;
                                                                    interpreter.execute(3);
                                                                    String detail = (String) interpreter.popped;
                                                                    interpreter.execute(3);
                                                                    // A popped value that is not a Throwable, or earlier
                                                                    // ones that are not Strings, fail here with
                                                                    // ClassCastException, which is recorded like any
                                                                    // instruction failure.
                                                                    Throwable errorCause = (Throwable) interpreter.popped;
                                                                    interpreter.operand = new SDKRuntimeException(message,
                                                                            detail, errorCause);
                                                                    interpreter.execute(7);
                                                                    break nextInstruction;
                                                                }
                                                            case -29:
                                                                // Fixed message pushed through the pushValue exit,
                                                                // which skips the value-extraction step and goes
                                                                // straight to execute(7).
                                                                interpreter.operand = "License file invalid";
                                                                break pushValue;
                                                            case -28:
                                                                {
                                                                    interpreter.count = 2;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(3);
                                                                    // The receiver comes off first and the message
                                                                    // second; either cast fails with ClassCastException
                                                                    // if the program supplies other types.
                                                                    Logger target = (Logger) interpreter.popped;
                                                                    interpreter.execute(3);
                                                                    target.error((String) interpreter.popped);
                                                                    break nextInstruction;
                                                                }
                                                            case -27:
                                                                // Another fixed message, pushed the same way as the
                                                                // one for opcode -29.
                                                                interpreter.operand = "Invalid packageName";
                                                                break pushValue;
                                                            case -26:
                                                                // Makes the static logger available as a stack value
                                                                // for opcode -28.
                                                                interpreter.operand = LicenseValidator2.logger;
                                                                break pushValue;
                                                            case -25:
                                                                pc = 66;
                                                                continue;
                                                            case -24:
                                                                pc = 59;
                                                                continue;
                                                            case -23:
                                                                {
                                                                    interpreter.execute(38);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 58;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -22:
                                                                pc = 195;
                                                                continue;
                                                            case -21:
                                                                pc = 82;
                                                                continue;
                                                            case -20:
                                                                pc = 297;
                                                                continue;
                                                            case -19:
                                                                pc = 299;
                                                                continue;
                                                            case -18:
                                                                {
                                                                    // A zero result from execute(38) jumps to 36; any
                                                                    // other result continues in sequence.
                                                                    interpreter.execute(38);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 36;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -17:
                                                                {
                                                                    // Takes one value and leaves the switch with a plain
                                                                    // break, the only case that does so, so the
                                                                    // value-extraction code after the try runs with
                                                                    // valueSource and class code 1085.
                                                                    interpreter.count = 1;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(3);
                                                                    valueSource = interpreter.popped;
                                                                    valueClassCode = (short) 1085;
                                                                    break;
                                                                }
                                                            case -16:
                                                                {
                                                                    interpreter.count = 1;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(3);
                                                                    // Pops a LicenseValidator2, reads its private
                                                                    // appContext and pushes it; a popped value of any
                                                                    // other type throws ClassCastException.
                                                                    interpreter.operand = ((LicenseValidator2) interpreter.popped).appContext;
                                                                    interpreter.execute(7);
                                                                    break nextInstruction;
                                                                }
                                                            case -15:
                                                                pc = 277;
                                                                continue;
                                                            case -14:
                                                                pc = 279;
                                                                continue;
                                                            case -13:
                                                                {
                                                                    interpreter.execute(42);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 27;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -12:
                                                                {
                                                                    // Takes a receiver and then an argument and goes to
                                                                    // the int-returning one-argument call, whose result
                                                                    // becomes count for execute(16).
                                                                    interpreter.count = 2;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(3);
                                                                    intReceiver = interpreter.popped;
                                                                    interpreter.execute(3);
                                                                    intArgument = interpreter.popped;
                                                                    break invokeIntMethod;
                                                                }
                                                            case -11:
                                                                // Fixed string pushed through pushOperand, which
                                                                // calls execute(7) and then advances.
                                                                interpreter.operand = "any";
                                                                break pushOperand;
                                                            case -10:
                                                                {
                                                                    // Takes a single receiver for the no-argument
                                                                    // reflected call, whose result is pushed back.
                                                                    interpreter.count = 1;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(3);
                                                                    noArgReceiver = interpreter.popped;
                                                                    break invokeNoArg;
                                                                }
                                                            case -9:
                                                                pc = 287;
                                                                continue;
                                                            case -8:
                                                                pc = 289;
                                                                continue;
                                                            case -7:
                                                                {
                                                                    // Tests with execute(58); zero jumps to 18, and a
                                                                    // non-zero result continues in sequence.
                                                                    interpreter.execute(58);
                                                                    if (interpreter.result == 0) {
                                                                        pc = 18;
                                                                        continue;
                                                                    }
                                                                    break nextInstruction;
                                                                }
                                                            case -6:
                                                                pc = 129;
                                                                continue;
                                                            case -5:
                                                                {
                                                                    // Takes a receiver and an argument for the
                                                                    // one-argument call built from the same class and
                                                                    // method codes as the setup split, and pushes its
                                                                    // result.
                                                                    interpreter.count = 2;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(3);
                                                                    paramReceiver = interpreter.popped;
                                                                    interpreter.execute(3);
                                                                    paramArgument = interpreter.popped;
                                                                    break invokeWithParam;
                                                                }
                                                            case -4:
                                                                {
                                                                    // Reads keyIndex again instead of using
                                                                    // keyIndexValue, so it rebuilds the setup argument
                                                                    // text with the key current at this instruction.
                                                                    byte key = (byte) LicenseValidator2.keyIndex;
                                                                    Object[] decodedText = new Object[1];
                                                                    decodeString(argumentCode, key, argumentOffset, decodedText);
                                                                    interpreter.operand = (String) decodedText[0];
                                                                    break pushOperand;
                                                                }
                                                            case -3:
                                                                {
                                                                    // Takes a receiver and an argument for the
                                                                    // one-argument call whose class and method are
                                                                    // decoded from their own codes, and pushes its
                                                                    // result.
                                                                    interpreter.count = 2;
                                                                    interpreter.execute(2);
                                                                    interpreter.execute(3);
                                                                    receiver = interpreter.popped;
                                                                    interpreter.execute(3);
                                                                    argument = interpreter.popped;
                                                                    break invokeOnPopped;
                                                                }
                                                            case -2:
                                                                {
                                                                    // Pushes a fixed key name and then falls through
                                                                    // into default, which ends the instruction like
                                                                    // every other non-jump case.
                                                                    interpreter.operand = "packageId";
                                                                    interpreter.execute(7);
                                                                }
                                                            default:
                                                                break nextInstruction;
                                                            case -1:
                                                                pc = 67;
                                                                continue;
                                                        }
                                                    } catch (Throwable t) {
                                                        // Any exception from execute or from a case body,
                                                        // the throw of opcode -31 included, is recorded here
                                                        // for the handler check instead of leaving the loop
                                                        // at once.
                                                        instructionFailure = t;
                                                        break instructionFailed;
                                                    }
                                                    // Reached only from opcode -17; Java's
                                                    // definite-assignment rules allow reading
                                                    // valueClassCode and valueSource here because no
                                                    // other case leaves the switch normally.
                                                    Object value;
                                                    try {
                                                        byte[] table = LicenseValidator2.keyBytes;
                                                        // Both the class key and the class offset come from
                                                        // table bytes here, table[33] and table[27], unlike
                                                        // the fixed offsets used for the other class names.
                                                        byte classKey = (byte) table[33];
                                                        short classOffset = (short) table[27];
                                                        Object[] className = new Object[1];
                                                        decodeString(valueClassCode, classKey, classOffset, className);
                                                        Class<?> valueClass = Class.forName((String) className[0]);
                                                        byte methodKey = (byte) table[15];
                                                        // The method offset is keyIndex | 0xe80, so a
                                                        // keyIndex of 5 gives 0xe85, that is 3717.
                                                        short valueMethodOffset = (short) (LicenseValidator2.keyIndex
                                                                | 0xe80);
                                                        Object[] decodedMethod = new Object[1];
                                                        decodeString((short) 1094, methodKey, valueMethodOffset, decodedMethod);
                                                        // Calls the decoded no-argument method on the popped
                                                        // value; the result, of any type, becomes the
                                                        // operand pushed at the end of pushValue.
                                                        value = valueClass.getMethod((String) decodedMethod[0], null)
                                                                .invoke(valueSource, null);
                                                    } catch (Throwable t) {
                                                        // The nested try routes the unwrapped cause into
                                                        // instructionFailure, so the handler sees the
                                                        // original exception from inside the reflected
                                                        // method.
                                                        try {
                                                            Throwable cause = t.getCause();
                                                            if (cause != null) {
                                                                throw cause;
                                                            }
                                                            throw t;
                                                        } catch (Throwable t2) {
                                                            instructionFailure = t2;
                                                            break instructionFailed;
                                                        }
                                                    }
                                                    try {
                                                        interpreter.operand = value;
                                                    } catch (Throwable t) {
                                                        instructionFailure = t;
                                                        break instructionFailed;
                                                    }
                                                }
                                                // Common push for constants and extracted values;
                                                // after it, the instruction ends through
                                                // nextInstruction.
                                                try {
                                                    interpreter.execute(7);
                                                    break nextInstruction;
                                                } catch (Throwable t) {
                                                    instructionFailure = t;
                                                    break instructionFailed;
                                                }
                                            }
                                            Throwable intCallFailure;
                                            intCallFailed: {
                                                Object[] callArgs;
                                                Class callClass;
                                                String callName;
                                                Class callParamClass;
                                                Class[] callParamTypes;
                                                try {
                                                    // intArgument is passed as the sole argument, and
                                                    // the method is resolved against the same class as
                                                    // the setup split call.
                                                    callArgs = new Object[]{intArgument};
                                                    byte[] table = LicenseValidator2.keyBytes;
                                                    byte classKey = (byte) table[73];
                                                    Object[] className = new Object[1];
                                                    decodeString(paramClassCode, classKey, paramClassOffset, className);
                                                    callClass = Class.forName((String) className[0]);
                                                    // This lookup needs keyBytes to hold more than 3787
                                                    // entries; a shorter table raises
                                                    // ArrayIndexOutOfBoundsException, which is recorded
                                                    // in intCallFailure like any lookup failure.
                                                    byte methodKey = (byte) table[3787];
                                                    Object[] decodedMethod = new Object[1];
                                                    decodeString((short) 1089, methodKey, (short) 1965, decodedMethod);
                                                    callName = (String) decodedMethod[0];
                                                    byte paramKey = (byte) table[73];
                                                    callParamTypes = new Class[1];
                                                    Object[] paramName = new Object[1];
                                                    decodeString(paramClassCode, paramKey, paramClassOffset, paramName);
                                                    callParamClass = Class.forName((String) paramName[0]);
                                                } catch (Throwable t) {
                                                    intCallFailure = t;
                                                    break intCallFailed;
                                                }
                                                callParamTypes[0] = callParamClass;
                                                int intValue;
                                                try {
                                                    // The call's result is unboxed to int, so the method
                                                    // has to return an Integer; null or any other type
                                                    // fails here.
                                                    intValue = (Integer) callClass.getMethod(callName, callParamTypes)
                                                            .invoke(intReceiver, callArgs);
                                                } catch (Throwable t) {
                                                    intCallFailure = t;
                                                    break intCallFailed;
                                                }
                                                try {
                                                    // The int is handed over as count to execute(16),
                                                    // matching what opcodes -42 and -37 do with the
                                                    // saved ints.
                                                    interpreter.count = intValue;
                                                    interpreter.execute(16);
                                                    break nextInstruction;
                                                } catch (Throwable t) {
                                                    instructionFailure = t;
                                                    break instructionFailed;
                                                }
                                            }
                                            try {
                                                // Prefers the wrapped cause, then records the
                                                // exception in instructionFailure so the handler
                                                // window still applies.
                                                Throwable cause = intCallFailure.getCause();
                                                if (cause != null) {
                                                    throw cause;
                                                }
                                                throw intCallFailure;
                                            } catch (Throwable t) {
                                                instructionFailure = t;
                                                break instructionFailed;
                                            }
                                        }
                                        Object noArgResult;
                                        try {
                                            byte[] table = LicenseValidator2.keyBytes;
                                            byte classKey = (byte) table[73];
                                            Object[] className = new Object[1];
                                            decodeString(paramClassCode, classKey, paramClassOffset, className);
                                            // Same class as the split call; its method name comes
                                            // from a separate code, 1104 with offset 1593.
                                            Class<?> callClass = Class.forName((String) className[0]);
                                            byte methodKey = (byte) table[44];
                                            Object[] decodedMethod = new Object[1];
                                            decodeString((short) 1104, methodKey, (short) 1593, decodedMethod);
                                            // The decoded method is called without arguments on
                                            // the popped receiver.
                                            noArgResult = callClass.getMethod((String) decodedMethod[0], null).invoke(noArgReceiver, null);
                                        } catch (Throwable t) {
                                            try {
                                                Throwable cause = t.getCause();
                                                if (cause != null) {
                                                    throw cause;
                                                }
                                                throw t;
                                            } catch (Throwable t2) {
                                                instructionFailure = t2;
                                                break instructionFailed;
                                            }
                                        }
                                        try {
                                            // The result is pushed like any other operand through
                                            // the shared execute(7) after pushOperand.
                                            interpreter.operand = noArgResult;
                                            break pushOperand;
                                        } catch (Throwable t) {
                                            instructionFailure = t;
                                            break instructionFailed;
                                        }
                                    }
                                    Throwable paramCallFailure;
                                    paramCallFailed: {
                                        Object[] callArgs;
                                        Class callClass;
                                        String callName;
                                        Class callParamClass;
                                        Class[] callParamTypes;
                                        try {
                                            // paramArgument is the sole argument of the reflected
                                            // call.
                                            callArgs = new Object[]{paramArgument};
                                            byte[] table = LicenseValidator2.keyBytes;
                                            byte classKey = (byte) table[73];
                                            Object[] className = new Object[1];
                                            decodeString(paramClassCode, classKey, paramClassOffset, className);
                                            callClass = Class.forName((String) className[0]);
                                            // Rebuilt from the current keyIndex with the same key
                                            // position and offset as the setup method name, so
                                            // with an unchanged keyIndex it resolves the same
                                            // method as the split call.
                                            short methodCode = (short) (LicenseValidator2.keyIndex | 0x405);
                                            byte methodKey = (byte) table[7];
                                            Object[] decodedMethod = new Object[1];
                                            decodeString(methodCode, methodKey, methodOffset, decodedMethod);
                                            callName = (String) decodedMethod[0];
                                            byte paramKey = (byte) table[73];
                                            callParamTypes = new Class[1];
                                            Object[] paramName = new Object[1];
                                            decodeString(paramClassCode, paramKey, paramClassOffset, paramName);
                                            callParamClass = Class.forName((String) paramName[0]);
                                        } catch (Throwable t) {
                                            paramCallFailure = t;
                                            break paramCallFailed;
                                        }
                                        callParamTypes[0] = callParamClass;
                                        Object paramResult;
                                        try {
                                            // Invoked on paramReceiver; its return value is pushed
                                            // as it is.
                                            paramResult = callClass.getMethod(callName, callParamTypes).invoke(paramReceiver, callArgs);
                                        } catch (Throwable t) {
                                            paramCallFailure = t;
                                            break paramCallFailed;
                                        }
                                        try {
                                            interpreter.operand = paramResult;
                                            break pushOperand;
                                        } catch (Throwable t) {
                                            instructionFailure = t;
                                            break instructionFailed;
                                        }
                                    }
                                    try {
                                        // As with the other calls, the wrapped cause is preferred,
                                        // so the handler sees the original exception.
                                        Throwable cause = paramCallFailure.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw paramCallFailure;
                                    } catch (Throwable t) {
                                        instructionFailure = t;
                                        break instructionFailed;
                                    }
                                }
                                Throwable otherCallFailure;
                                otherCallFailed: {
                                    Object[] callArgs;
                                    Class callClass;
                                    String callName;
                                    Class callParamClass;
                                    Class[] callParamTypes;
                                    try {
                                        callArgs = new Object[]{argument};
                                        byte[] table = LicenseValidator2.keyBytes;
                                        // Unlike the other one-argument calls, the class here
                                        // comes from code 1089 with key table[0] and offset 1558.
                                        byte classKey = (byte) table[0];
                                        Object[] className = new Object[1];
                                        decodeString((short) 1089, classKey, (short) 1558, className);
                                        callClass = Class.forName((String) className[0]);
                                        // keyIndex | 0x401, so a keyIndex of 0 gives 1025 and a
                                        // keyIndex of 6 gives 1031.
                                        short methodCode = (short) (LicenseValidator2.keyIndex | 0x401);
                                        byte methodKey = (byte) table[15];
                                        Object[] decodedMethod = new Object[1];
                                        decodeString(methodCode, methodKey, (short) 2869, decodedMethod);
                                        callName = (String) decodedMethod[0];
                                        byte paramKey = (byte) table[73];
                                        callParamTypes = new Class[1];
                                        Object[] paramName = new Object[1];
                                        decodeString(paramClassCode, paramKey, paramClassOffset, paramName);
                                        // The parameter type is still the class decoded from
                                        // paramClassCode, so the lookup expects a method that
                                        // takes that type.
                                        callParamClass = Class.forName((String) paramName[0]);
                                    } catch (Throwable t) {
                                        otherCallFailure = t;
                                        break otherCallFailed;
                                    }
                                    callParamTypes[0] = callParamClass;
                                    Object otherResult;
                                    try {
                                        // Invoked on receiver with argument, both popped by opcode
                                        // -3.
                                        otherResult = callClass.getMethod(callName, callParamTypes).invoke(receiver, callArgs);
                                    } catch (Throwable t) {
                                        otherCallFailure = t;
                                        break otherCallFailed;
                                    }
                                    try {
                                        interpreter.operand = otherResult;
                                        break pushOperand;
                                    } catch (Throwable t) {
                                        instructionFailure = t;
                                        break instructionFailed;
                                    }
                                }
                                try {
                                    Throwable cause = otherCallFailure.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw otherCallFailure;
                                } catch (Throwable t) {
                                    instructionFailure = t;
                                    break instructionFailed;
                                }
                            }
                            try {
                                // Hands the operand set by whichever branch broke pushOperand to
                                // execute(7); control then falls into the pc advance.
                                interpreter.execute(7);
                            } catch (Throwable t) {
                                instructionFailure = t;
                                break instructionFailed;
                            }
                        }
                        try {
                            // Moves to pc + 1, which was computed before the instruction ran.
                            pc = next;
                            continue;
                        } catch (Throwable t) {
                            instructionFailure = t;
                        }
                    }
                    // Failures of the instructions 271 to 276 are handed to the handler at 264.
                    if (next < 271 || next > 276) {
                        // Thrown without unwrapping its cause; it reaches the outer catch and
                        // rethrow$.
                        throw instructionFailure;
                    }
                    // The exception becomes the operand of execute(53), so the handler code at
                    // instruction 264 can reach it when execution resumes there.
                    interpreter.operand = instructionFailure;
                    interpreter.execute(53);
                    pc = 264;
                }
            }
            // Reached only by breaking out of setupFailed; a wrapped reflection failure is
            // replaced by its cause before it is thrown to the outer catch.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable unexpected) {
            // Every exception leaving validateLicense passes through rethrow$, and its return
            // value is what gets thrown.
            throw rethrow$(unexpected);
        }
    }

}
