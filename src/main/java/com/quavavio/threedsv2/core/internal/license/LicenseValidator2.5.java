/*
 * Runs a license check by interpreting a program of integer opcodes against the license JSON.
 * runLicenseCheck first builds that program: a reflective call yields an Object array, and each
 * element is turned into an int through two more reflective calls. It then walks the array with an
 * instruction pointer, passing each entry to a StackInterpreter whose return code picks a jump, a
 * reflective call, a constant to push or the final return. The loop and the interpreter trade
 * values through the interpreter's status, counter, stack and result fields, and savedValue and
 * savedCount carry counters from one step to a later one. Class, method and field names come from
 * decodeString at run time, keyed by encodedData and key, and any Throwable raised in a step is
 * either sent to a handler position or rethrown.
 */
package com.quavavio.threedsv2.core.internal.license;

import androidx.annotation.NonNull;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.util.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so any object running runLicenseCheck is a subclass instance, and that instance is
 * handed to the StackInterpreter together with the license JSON.
 */
abstract class LicenseValidator2 {

    /**
     * Shared logger that opcode -22 pushes as a result, so that interpreted code can later pop it
     * in opcode -24 and log an error through it.
     */
    private static final Logger logger;

    /**
     * Byte table that most decodeString calls below draw a key byte from, at fixed indexes up to
     * 1978 (read by opcode -16). It must be filled before runLicenseCheck runs, because while it
     * is null each of those reads throws NullPointerException.
     */
    public static byte[] encodedData = null;
    /**
     * Mixed into the decodeString arguments: through the local copy keyValue at the start, and
     * read again directly by opcodes -18, -12 and -3. A change to it during a run therefore
     * affects only those later reads.
     */
    public static int key;
    private Settings settings;

    /**
     * Static slot, shared by every instance and call, that opcode -34 fills from the interpreter's
     * counter and opcode -38 copies back into status.
     */
    private static int savedValue;

    /**
     * Static slot that opcode -39 fills from the counter and opcode -33 copies back into status,
     * the same hand-off as savedValue but on a separate value.
     */
    private static int savedCount;

    /**
     * Decodes the opcode table and steps the interpreter through it, routing
     * thrown exceptions to the handler ranges of the program.
     */
    private void runLicenseCheck(@NonNull JSONObject lic) throws JSONException {
        // Every Throwable, checked or not, that escapes the program ends up in the outer catch and
        // is rethrown through sneakyThrow.
        try {
            // All interpreter state (status, counter, stack, result) lives in this object for one
            // run, so each call of runLicenseCheck starts fresh except for the two static slots.
            StackInterpreter interpreter = new StackInterpreter(this, lic);
            int keyValue = key;
            Object[] classNameHolder = new Object[1];
            // decodeString leaves its decoded String in element 0 of the one-element holder array,
            // which the next line reads back with a cast.
            decodeString((short) 523, (byte) (keyValue - 1), (short) 3192, classNameHolder);
            String className = (String) classNameHolder[0];
            Object[] argumentHolder = new Object[1];
            decodeString((short) 1107, (byte) keyValue, (short) 2881, argumentHolder);
            String argument = (String) argumentHolder[0];
            Object key0;
            try {
                Object[] typeHolder = new Object[1];
                decodeString((short) 1092, encodedData[73], (short) 1927, typeHolder);
                // The declaring class here and the parameter type on the next decode come from
                // identical arguments (1092, encodedData[73], 1927), so the method looked up takes
                // one parameter of its own declaring class.
                Class<?> type = Class.forName((String) typeHolder[0]);
                Object[] methodHolder = new Object[1];
                decodeString((short) (keyValue | 0x405), encodedData[7], (short) 1554, methodHolder);
                Object[] paramHolder = new Object[1];
                decodeString((short) 1092, encodedData[73], (short) 1927, paramHolder);
                // The decoded className String is the receiver and argument the single parameter,
                // and the returned value must be an Object array for the cast further down to
                // succeed.
                key0 = type.getMethod((String) methodHolder[0], Class.forName((String) paramHolder[0])).invoke(className, new Object[]{argument});
            } catch (Throwable ex) {
                // Reflective invoke wraps an exception from the called method in
                // InvocationTargetException, so rethrowing the cause surfaces the real exception.
                // An exception with no cause is rethrown unchanged.
                Throwable origex = ex.getCause();
                if (origex != null) {
                    throw origex;
                } else {
                    throw ex;
                }
            }
            // A result that is not an Object array fails here with ClassCastException, which the
            // outer catch rethrows.
            Object[] objparams = (Object[]) key0;
            // One int per element, and this array is the opcode program that the loop below walks
            // with ip.
            int[] params = new int[objparams.length];

            // Each element goes through two reflective steps: a static one-argument call on p,
            // whose result is kept in key0, then a no-argument call on that result that must
            // return an Integer.
            for (int i = 0; i < objparams.length; ++i) {
                Object p = objparams[i];
                try {
                    Object[] typeHolder = new Object[1];
                    decodeString((short) 1091, encodedData[73], (short) encodedData[18], typeHolder);
                    Class<?> type = Class.forName((String) typeHolder[0]);
                    byte nameKey = encodedData[99];
                    Object[] methodHolder = new Object[1];
                    decodeString((short) 1101, nameKey, (short) (nameKey | 0xb23), methodHolder);
                    Object[] paramHolder = new Object[1];
                    decodeString((short) 1092, encodedData[73], (short) 1927, paramHolder);
                    // A null receiver means the looked-up method must be static, otherwise invoke
                    // throws and the cause-unwrapping below rethrows it.
                    key0 = type.getMethod((String) methodHolder[0], Class.forName((String) paramHolder[0])).invoke((Object) null, new Object[]{p});
                } catch (Throwable ex) {
                    Throwable origex = ex.getCause();
                    if (origex != null) {
                        throw origex;
                    } else {
                        throw ex;
                    }
                }

                try {
                    Object[] typeHolder = new Object[1];
                    decodeString((short) 1091, encodedData[73], (short) encodedData[18], typeHolder);
                    Class<?> type = Class.forName((String) typeHolder[0]);
                    Object[] methodHolder = new Object[1];
                    decodeString((short) 1100, encodedData[30], (short) 2857, methodHolder);
                    // Unboxing into params[i] throws NullPointerException if the call returns
                    // null, and ClassCastException if it returns a non-Integer.
                    params[i] = (Integer) type.getMethod((String) methodHolder[0]).invoke(key0);
                } catch (Throwable ex) {
                    Throwable origex = ex.getCause();
                    if (origex != null) {
                        throw origex;
                    } else {
                        throw ex;
                    }
                }
            }

            // ip is never bounds-checked. Pointing it past params.length throws
            // ArrayIndexOutOfBoundsException inside the step, which goes to the handler table like
            // any other exception.
            int ip = 0;

            while (true) {
                // Taken before the step runs, runs is both the fall-through position and the key
                // for the handler ranges in the catch block, so a step that throws is matched by
                // its own position. For example, ip 10 gives runs 11.
                int runs = ip + 1;
                try {
                    // The returned code decides what happens next. Only the negative codes listed
                    // below are handled, and any other code, zero and positive included, just
                    // advances to runs.
                    int op = interpreter.runOp(params[ip]);
                    // A plain break stores the result (op 7); break storeStatus stores the status (op 16).
                    stepDone:
                    {
                        storeStatus:
                        {
                            // A case leaves in one of four ways: continue with a new ip (a jump
                            // that skips ip = runs), break stepDone (advance with no extra op), a
                            // plain break (op 7 runs after the switch) or break storeStatus (op 16
                            // runs after the switch).
                            switch (op) {
                                case -54:
                                    ip = 160;
                                    continue;
                                // runOp(50) leaves a value in counter. A value of 1 jumps to 34,
                                // and every other value, 0 included, jumps to 144.
                                case -53:
                                    interpreter.runOp(50);
                                    if (interpreter.counter == 0) {
                                        ip = 144;
                                    } else if (interpreter.counter == 1) {
                                        ip = 34;
                                    } else {
                                        ip = 144;
                                    }
                                    continue;
                                case -52:
                                    ip = 155;
                                    continue;
                                // Same pattern as -53: counter 0 jumps to 38, and any other value
                                // jumps to 123.
                                case -51:
                                    interpreter.runOp(50);
                                    if (interpreter.counter == 0) {
                                        ip = 38;
                                    } else {
                                        ip = 123;
                                    }
                                    continue;
                                case -50:
                                    ip = 150;
                                    continue;
                                // counter 59 jumps to 52, and every other value, 40 included,
                                // jumps to 92.
                                case -49:
                                    interpreter.runOp(50);
                                    if (interpreter.counter == 59) {
                                        ip = 52;
                                    } else if (interpreter.counter == 40) {
                                        ip = 92;
                                    } else {
                                        ip = 92;
                                    }
                                    continue;
                                case -48:
                                    ip = 161;
                                    continue;
                                case -47:
                                    ip = 163;
                                    continue;
                                // Conditional jump: after runOp(42) a counter of 0 jumps to 142,
                                // while any other value falls through to runs through break
                                // stepDone. Opcodes -43, -40, -35 and -19 repeat this shape with
                                // their own op and target.
                                case -46:
                                    interpreter.runOp(42);
                                    if (interpreter.counter == 0) {
                                        ip = 142;
                                        continue;
                                    }
                                    break stepDone;
                                case -45:
                                    ip = 50;
                                    continue;
                                case -44:
                                    ip = 122;
                                    continue;
                                case -43:
                                    interpreter.runOp(38);
                                    if (interpreter.counter == 0) {
                                        ip = 121;
                                        continue;
                                    }
                                    break stepDone;
                                case -42:
                                    ip = 151;
                                    continue;
                                case -41:
                                    ip = 153;
                                    continue;
                                case -40:
                                    interpreter.runOp(38);
                                    if (interpreter.counter == 0) {
                                        ip = 91;
                                        continue;
                                    }
                                    break stepDone;
                                // status is set to the number of operands taken right after
                                // runOp(2), here one int read through runOp(36) into counter. It
                                // is kept in savedCount for a later opcode -33.
                                case -39:
                                    interpreter.status = 1;
                                    interpreter.runOp(2);
                                    interpreter.runOp(36);
                                    savedCount = interpreter.counter;
                                    break stepDone;
                                // Replays the int kept by opcode -34. Leaving through break
                                // storeStatus makes op 16 run with this value as status. For
                                // example, a counter of 5 at -34 reaches op 16 as 5 here.
                                case -38:
                                    interpreter.status = savedValue;
                                    break storeStatus;
                                case -37:
                                    ip = 1;
                                    continue;
                                case -36:
                                    ip = 74;
                                    continue;
                                case -35:
                                    interpreter.runOp(42);
                                    if (interpreter.counter == 0) {
                                        ip = 73;
                                        continue;
                                    }
                                    break stepDone;
                                case -34:
                                    interpreter.status = 1;
                                    interpreter.runOp(2);
                                    interpreter.runOp(36);
                                    savedValue = interpreter.counter;
                                    break stepDone;
                                case -33:
                                    interpreter.status = savedCount;
                                    break storeStatus;
                                // The only return in the loop. Since the loop is while(true), the
                                // check ends normally only on this opcode and otherwise ends by
                                // exception.
                                case -32:
                                    return;
                                case -31:
                                    ip = 55;
                                    continue;
                                // runOp(9) leaves a value in stack, which is thrown as a Throwable
                                // (a non-Throwable fails with ClassCastException). Either way the
                                // exception reaches the handler table below like any other step
                                // exception.
                                case -30:
                                    interpreter.runOp(9);
                                    throw (Throwable) interpreter.stack;
                                // Takes three operands in order (a message, a second String and a
                                // cause) and builds an SDKRuntimeException from them. It is pushed
                                // through op 7, not thrown, so a later -30 can throw it.
                                case -29: {
                                    interpreter.status = 3;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    String msg = (String) interpreter.stack;
                                    interpreter.runOp(3);
                                    String file = (String) interpreter.stack;
                                    interpreter.runOp(3);
                                    Throwable cause = (Throwable) interpreter.stack;
                                    interpreter.result = new SDKRuntimeException(msg, file, cause);
                                    interpreter.runOp(7);
                                    break stepDone;
                                }
                                // Opcodes -28, -27 and -23 each push a fixed message through op 7
                                // for later steps to consume, such as -29 or -24.
                                case -28:
                                    interpreter.result = "License file invalid";
                                    interpreter.runOp(7);
                                    break stepDone;
                                case -27:
                                    interpreter.result = "Invalid expiry";
                                    interpreter.runOp(7);
                                    break stepDone;
                                case -26:
                                    ip = 97;
                                    continue;
                                case -25:
                                    ip = 75;
                                    continue;
                                // Takes a Logger and then a message String in that order and logs
                                // the message as an error. A non-Logger first operand fails with
                                // ClassCastException.
                                case -24: {
                                    interpreter.status = 2;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Logger lp = (Logger) interpreter.stack;
                                    interpreter.runOp(3);
                                    lp.error((String) interpreter.stack);
                                    break stepDone;
                                }
                                case -23:
                                    interpreter.result = "License is expired";
                                    interpreter.runOp(7);
                                    break stepDone;
                                case -22:
                                    interpreter.result = logger;
                                    interpreter.runOp(7);
                                    break stepDone;
                                case -21:
                                    ip = 156;
                                    continue;
                                case -20:
                                    ip = 158;
                                    continue;
                                case -19:
                                    interpreter.runOp(42);
                                    if (interpreter.counter == 0) {
                                        ip = 33;
                                        continue;
                                    }
                                    break stepDone;
                                // Takes a receiver and an argument and calls a one-argument method
                                // that returns Boolean. The declaring class and the parameter type
                                // are decoded from the same arguments that opcode -17 uses for the
                                // class it instantiates.
                                case -18: {
                                    interpreter.status = 2;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Object paramobj = interpreter.stack;
                                    interpreter.runOp(3);
                                    Object param = interpreter.stack;
                                    boolean bret;
                                    try {
                                        Object[] typeHolder = new Object[1];
                                        decodeString((short) 1094, encodedData[73], (short) 26, typeHolder);
                                        Class<?> type = Class.forName((String) typeHolder[0]);
                                        byte nameKey = encodedData[33];
                                        Object[] methodHolder = new Object[1];
                                        decodeString((short) (key | 0x404), (byte) (nameKey - 1), (short) nameKey, methodHolder);
                                        Object[] paramHolder = new Object[1];
                                        decodeString((short) 1094, encodedData[73], (short) 26, paramHolder);
                                        bret = (Boolean) type.getMethod((String) methodHolder[0], Class.forName((String) paramHolder[0])).invoke(paramobj, new Object[]{param});
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    // The Boolean becomes 1 or 0 in status for op 16. A null
                                    // return would already have failed when it was unboxed into
                                    // bret.
                                    interpreter.status = bret ? 1 : 0;
                                    interpreter.runOp(16);
                                    break stepDone;
                                }
                                // Creates an instance of the decoded class through its no-argument
                                // constructor and pushes it with an explicit op 7. break stepDone
                                // then skips the shared op 7, so the value is pushed once.
                                case -17:
                                    try {
                                        Object[] typeHolder = new Object[1];
                                        decodeString((short) 1094, encodedData[73], (short) 26, typeHolder);
                                        interpreter.result = Class.forName((String) typeHolder[0]).getDeclaredConstructor().newInstance();
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    interpreter.runOp(7);
                                    break stepDone;
                                // Takes one object and calls a no-argument method on it. The plain
                                // break sends the returned value through the shared op 7 after the
                                // switch. The method-name decode reads encodedData[1978], so the
                                // table must be at least 1979 bytes long when this opcode runs.
                                case -16: {
                                    interpreter.status = 1;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Object p3 = interpreter.stack;
                                    try {
                                        Object[] typeHolder = new Object[1];
                                        decodeString((short) 1090, encodedData[73], (short) 1576, typeHolder);
                                        Class<?> type = Class.forName((String) typeHolder[0]);
                                        Object[] methodHolder = new Object[1];
                                        // The third argument comes from table data plus one,
                                        // unlike the fixed constants used elsewhere.
                                        decodeString((short) 1101, encodedData[15], (short) (encodedData[1978] + 1), methodHolder);
                                        interpreter.result = type.getMethod((String) methodHolder[0]).invoke(p3);
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    break;
                                }
                                // Takes one object and then two ints (each read through runOp(36)
                                // into counter) and calls a two-int method on the object. Any
                                // return value is dropped, and nothing is pushed.
                                case -15: {
                                    interpreter.status = 3;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Object p2 = interpreter.stack;
                                    interpreter.runOp(36);
                                    int o1 = interpreter.counter;
                                    interpreter.runOp(36);
                                    int o2 = interpreter.counter;
                                    try {
                                        Object[] typeHolder = new Object[1];
                                        decodeString((short) 1090, encodedData[73], (short) 1576, typeHolder);
                                        Class<?> type = Class.forName((String) typeHolder[0]);
                                        Object[] methodHolder = new Object[1];
                                        decodeString((short) 1105, encodedData[33], (short) 2009, methodHolder);
                                        type.getMethod((String) methodHolder[0], Integer.TYPE, Integer.TYPE).invoke(p2, o1, o2);
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    break stepDone;
                                }
                                // Takes a receiver and an argument and calls a one-argument method
                                // for its effect only. Its return value is discarded, and the step
                                // just advances.
                                case -14: {
                                    interpreter.status = 2;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Object p4 = interpreter.stack;
                                    interpreter.runOp(3);
                                    Object p5 = interpreter.stack;
                                    try {
                                        Object[] typeHolder = new Object[1];
                                        decodeString((short) 1090, encodedData[73], (short) 1576, typeHolder);
                                        Class<?> type = Class.forName((String) typeHolder[0]);
                                        byte nameKey = encodedData[7];
                                        Object[] methodHolder = new Object[1];
                                        decodeString((short) 1101, nameKey, (short) (nameKey | 0x7d0), methodHolder);
                                        Object[] paramHolder = new Object[1];
                                        decodeString((short) 1094, encodedData[73], (short) 26, paramHolder);
                                        type.getMethod((String) methodHolder[0], Class.forName((String) paramHolder[0])).invoke(p4, new Object[]{p5});
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    break stepDone;
                                }
                                // Calls a static no-argument method (the receiver is null) and
                                // pushes its result through the shared op 7.
                                case -13:
                                    try {
                                        Object[] typeHolder = new Object[1];
                                        decodeString((short) 1090, encodedData[73], (short) 1576, typeHolder);
                                        Class<?> type = Class.forName((String) typeHolder[0]);
                                        Object[] methodHolder = new Object[1];
                                        decodeString((short) 1097, encodedData[15], (short) 3776, methodHolder);
                                        interpreter.result = type.getMethod((String) methodHolder[0]).invoke((Object) null);
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    break;
                                // Takes a receiver and an argument, calls a one-argument method
                                // and pushes its result through the shared op 7.
                                case -12: {
                                    interpreter.status = 2;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Object p0 = interpreter.stack;
                                    interpreter.runOp(3);
                                    Object p1 = interpreter.stack;
                                    try {
                                        Object[] typeHolder = new Object[1];
                                        decodeString((short) 1088, encodedData[73], (short) 1984, typeHolder);
                                        Class<?> type = Class.forName((String) typeHolder[0]);
                                        Object[] methodHolder = new Object[1];
                                        decodeString((short) (key | 0x405), encodedData[8], (short) 2877, methodHolder);
                                        Object[] paramHolder = new Object[1];
                                        decodeString((short) 1092, encodedData[73], (short) 1927, paramHolder);
                                        interpreter.result = type.getMethod((String) methodHolder[0], Class.forName((String) paramHolder[0])).invoke(p0, new Object[]{p1});
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    break;
                                }
                                // Takes two operands and passes them to a two-parameter
                                // constructor of the decoded class. The new object is pushed
                                // through the shared op 7.
                                case -11: {
                                    interpreter.status = 2;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Object p6 = interpreter.stack;
                                    interpreter.runOp(3);
                                    Object p7 = interpreter.stack;
                                    try {
                                        byte typeKey = encodedData[73];
                                        Object[] typeHolder = new Object[1];
                                        // Here and for the second parameter type, the third
                                        // argument comes from the key byte ORed with a constant,
                                        // not from a fixed value.
                                        decodeString((short) 1082, typeKey, (short) (typeKey | 0x21), typeHolder);
                                        Class<?> type = Class.forName((String) typeHolder[0]);
                                        Object[] firstParamHolder = new Object[1];
                                        decodeString((short) 1092, encodedData[73], (short) 1927, firstParamHolder);
                                        Class<?> firstParam = Class.forName((String) firstParamHolder[0]);
                                        byte secondKey = encodedData[73];
                                        Object[] secondParamHolder = new Object[1];
                                        decodeString((short) 1092, secondKey, (short) (secondKey | 0x630), secondParamHolder);
                                        Class<?> secondParam = Class.forName((String) secondParamHolder[0]);
                                        interpreter.result = type.getDeclaredConstructor(firstParam, secondParam).newInstance(new Object[]{p6, p7});
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    break;
                                }
                                // Reads a static field of the decoded class. Unlike the cases
                                // around it, this has no cause-unwrapping block, so lookup
                                // failures go to the handler table as they are.
                                case -10: {
                                    byte typeKey = encodedData[73];
                                    Object[] typeHolder = new Object[1];
                                    decodeString((short) 1092, typeKey, (short) (typeKey | 0x630), typeHolder);
                                    Class<?> type = Class.forName((String) typeHolder[0]);
                                    byte fieldKey = encodedData[65];
                                    Object[] fieldHolder = new Object[1];
                                    decodeString((short) 1106, fieldKey, (short) (fieldKey | 0x79e), fieldHolder);
                                    interpreter.result = type.getField((String) fieldHolder[0]).get(null);
                                    break;
                                }
                                // Opcodes -9, -4 and -2 set a constant string as result and use a
                                // plain break, so the shared op 7 pushes it.
                                case -9:
                                    interpreter.result = "yyyy-MM-dd";
                                    break;
                                case -8:
                                    ip = 38;
                                    continue;
                                case -7:
                                    ip = 11;
                                    continue;
                                // After runOp(38) a counter of 0 jumps to 10. Any other value sets
                                // ip = runs directly, the same as advancing normally.
                                case -6:
                                    interpreter.runOp(38);
                                    if (interpreter.counter == 0) {
                                        ip = 10;
                                        continue;
                                    }
                                    ip = runs;
                                    continue;
                                // Takes two operands and compares them with equals, putting 1 or 0
                                // into status for op 16. A null first operand throws
                                // NullPointerException.
                                case -5: {
                                    interpreter.status = 2;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Object p4a = interpreter.stack;
                                    interpreter.runOp(3);
                                    Object p5a = interpreter.stack;
                                    interpreter.status = p4a.equals(p5a) ? 1 : 0;
                                    interpreter.runOp(16);
                                    break stepDone;
                                }
                                case -4:
                                    interpreter.result = "never";
                                    break;
                                // Takes a receiver and an argument, calls a one-argument method
                                // and pushes the result through the shared op 7.
                                case -3: {
                                    interpreter.status = 2;
                                    interpreter.runOp(2);
                                    interpreter.runOp(3);
                                    Object p8 = interpreter.stack;
                                    interpreter.runOp(3);
                                    Object p9 = interpreter.stack;
                                    try {
                                        Object[] typeHolder = new Object[1];
                                        decodeString((short) 1089, encodedData[0], (short) 1558, typeHolder);
                                        Class<?> type = Class.forName((String) typeHolder[0]);
                                        Object[] methodHolder = new Object[1];
                                        decodeString((short) (key | 0x401), encodedData[15], (short) 2869, methodHolder);
                                        Object[] paramHolder = new Object[1];
                                        decodeString((short) 1092, encodedData[73], (short) 1927, paramHolder);
                                        interpreter.result = type.getMethod((String) methodHolder[0], Class.forName((String) paramHolder[0])).invoke(p8, new Object[]{p9});
                                    } catch (Throwable ex) {
                                        Throwable origex = ex.getCause();
                                        if (origex != null) {
                                            throw origex;
                                        } else {
                                            throw ex;
                                        }
                                    }
                                    break;
                                }
                                case -2:
                                    interpreter.result = "expiration";
                                    break;
                                case -1:
                                    ip = 47;
                                    continue;
                                // Every code not listed, including the non-negative ones, advances
                                // to runs with no extra op.
                                default:
                                    break stepDone;
                            }
                            // Reached only through a plain break, from opcodes -16, -13, -12, -11,
                            // -10, -9, -4, -3 and -2, each of which has just set
                            // interpreter.result.
                            interpreter.runOp(7);
                            break stepDone;
                        }
                        // Reached only through break storeStatus from opcodes -38 and -33, after
                        // they have loaded status from a static slot.
                        interpreter.runOp(16);
                    }
                    // Normal advance: every case that neither jumped nor returned continues at the
                    // position after the step that just ran.
                    ip = runs;
                    continue;
                } catch (Throwable ex) {
                    Object[] typeHolder = new Object[1];
                    // All four class tests decode the same arguments (1084, encodedData[73],
                    // 1942), so they test one class and differ only in the range of runs.
                    decodeString((short) 1084, encodedData[73], (short) 1942, typeHolder);
                    boolean handled = Class.forName((String) typeHolder[0]).isInstance(ex);
                    // Preset to the common handler position, which every matching range below
                    // keeps.
                    ip = 39;
                    // A matching exception with runs in 5..11, 11..34, 34..38 or 144..150 keeps ip
                    // 39. Ranges are checked in order, so runs 11 hits the first one. For example,
                    // a matching exception at ip 20 (runs 21) resumes at 39.
                    if (!handled || runs < 5 || runs > 11) {
                        Object[] secondHolder = new Object[1];
                        decodeString((short) 1084, encodedData[73], (short) 1942, secondHolder);
                        if (!Class.forName((String) secondHolder[0]).isInstance(ex) || runs < 11 || runs > 34) {
                            Object[] thirdHolder = new Object[1];
                            decodeString((short) 1084, encodedData[73], (short) 1942, thirdHolder);
                            if (!Class.forName((String) thirdHolder[0]).isInstance(ex) || runs < 34 || runs > 38) {
                                Object[] fourthHolder = new Object[1];
                                decodeString((short) 1084, encodedData[73], (short) 1942, fourthHolder);
                                if (!Class.forName((String) fourthHolder[0]).isInstance(ex) || runs < 144 || runs > 150) {
                                    // Reached for any exception outside those ranges. Only runs
                                    // 147..150 resume here, at 143, and every other exception is
                                    // rethrown to the outer catch. For example, a non-matching
                                    // exception at ip 148 (runs 149) resumes at 143, while a
                                    // matching one there resumes at 39.
                                    if (runs < 147 || runs > 150) {
                                        throw ex;
                                    }
                                    ip = 143;
                                }
                            }
                        }
                    }

                    // The caught exception is handed to the handler code through result and op 53,
                    // before the loop continues at the new ip.
                    interpreter.result = ex;
                    interpreter.runOp(53);
                }
            }
        } catch (Throwable throwable) {
            // Written as throw so the compiler sees the method end here. Whatever sneakyThrow
            // returns or throws, the original Throwable is what the caller is expected to receive.
            throw sneakyThrow(throwable);
        }
    }
}
