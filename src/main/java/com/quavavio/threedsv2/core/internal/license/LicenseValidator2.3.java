/*
 * Runs a license check as a small program whose steps are ints, with ctx doing the stack work and
 * this method doing the host-side actions. First it gets a program text and an argument from get,
 * calls a method found by reflection on that text to get an array of entries, and turns each entry
 * into an int with two more reflected calls. The loop then hands args[pc] to ctx.execute. A
 * negative result picks an action here: a jump, a branch on a further ctx result, a fixed string,
 * a logger call, a reflected call, or building or throwing an exception. Any other result moves to
 * the next step. The static encodedData and seed supply the keys for get, and two static registers
 * keep ints between steps.
 */
package com.quavavio.threedsv2.core.internal.license;

import androidx.annotation.NonNull;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.util.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All decoding inputs and both registers are static, so every instance and every run of execute
 * shares them.
 */
abstract class LicenseValidator2 {

    /**
     * Starts null and must be filled before execute runs. Bytes at indexes from 0 up to 3787 are
     * read as keys for get, so a shorter array fails with an index error at the first read past
     * its end.
     */
    public static byte[] encodedData = null;
    /**
     * Feeds keys and codes for get. The program text uses key (byte)(seed - 1): seed 5 gives key 4
     * and modifier 4 | 0x792 = 0x796. The argument uses (byte)seed, and some name codes OR seed
     * into 0x405, 0x401 or 0x404.
     */
    public static int seed;
    /**
     * Written only by action -44 from a value taken from ctx, and handed back to ctx by action
     * -31. Being static, it survives between runs and is shared by all instances.
     */
    private static int primaryRegister;
    /**
     * Written only by action -32 and handed back to ctx by action -43. Like primaryRegister, it is
     * shared across runs and instances.
     */
    private static int secondaryRegister;
    /**
     * Handed to the program by action -20, so that action -22 can later take it back as its
     * logging target.
     */
    private static final Logger logger;

    private Settings settings;

    /**
     * Returns normally only when the program reaches result -29. Any other way out is a throw, and
     * every Throwable leaves through rethrow at the end.
     */
    private void execute(@NonNull JSONObject license) throws JSONException {
        try {
            // Built over this instance and the license. Every program step and every value passed
            // between steps and actions goes through this ctx.
            StackInterpreter ctx = new StackInterpreter(this, license);
            int seedValue = LicenseValidator2.seed;
            byte key = (byte) (seedValue - 1);
            Object[] programOut = new Object[1];
            get((short) 267, key, (short) (key | 0x792), programOut);
            // Each get call writes its result into slot 0 of the one-element array passed last,
            // which is then cast to String.
            String programText = (String) programOut[0];
            Object[] argumentOut = new Object[1];
            get((short) 1107, (byte) seedValue, (short) 2881, argumentOut);
            String programArgument = (String) argumentOut[0];
            short typeCode;
            short typeModifier;
            Object[] res;
            // Resolve the program entries through reflection
            try {
                // The decoded argument becomes the single argument of the reflected call below.
                Object[] invokeArgs = {programArgument};
                // typeCode and typeModifier are set here and reused by the entry loop and by
                // actions -11 and -3 to decode a parameter type name. They are definitely set
                // after this try, because its catch always throws.
                typeCode = (short) 1092;
                byte[] data = LicenseValidator2.encodedData;
                byte classKey = data[73];
                typeModifier = (short) 1927;
                Object[] classOut = new Object[1];
                get(typeCode, classKey, typeModifier, classOut);
                // Class.forName fails on an unknown name. That failure reaches the catch below
                // like any other.
                Class<?> ownerClass = Class.forName((String) classOut[0]);
                byte nameKey = data[7];
                Object[] nameOut = new Object[1];
                get((short) (seedValue | 0x405), nameKey, (short) 1554, nameOut);
                String methodName = (String) nameOut[0];
                byte paramKey = data[73];
                Class[] paramTypes = new Class[1];
                Object[] paramOut = new Object[1];
                get(typeCode, paramKey, typeModifier, paramOut);
                // paramOut is decoded from exactly the same three inputs as classOut, so the
                // parameter type resolves to the same class as the owner.
                paramTypes[0] = Class.forName((String) paramOut[0]);
                // An instance method called on programText with programArgument. A result that is
                // not an Object[] fails the cast with ClassCastException.
                res = (Object[]) ownerClass.getMethod(methodName, paramTypes).invoke(programText, invokeArgs);
            } catch (Throwable e) {
                // Reflective invoke wraps an exception thrown by the called method in
                // InvocationTargetException. Rethrowing the cause surfaces the original exception;
                // an exception without a cause is rethrown as is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // Turn every entry into an opcode
            int[] args = new int[res.length];
            // Each entry becomes an int in two steps: a static method on a decoded class takes the
            // entry and returns an object, then a no-argument method on that object returns an
            // Integer. An empty res gives an empty args, and the first read of args[0] then
            // throws.
            for (int i = 0; i < res.length; i++) {
                Object entry = res[i];
                short entryCode;
                byte[] data;
                Object parsed;
                try {
                    Object[] invokeArgs = {entry};
                    entryCode = (short) 1091;
                    data = LicenseValidator2.encodedData;
                    byte classKey = data[73];
                    // The byte at data[18] is sign-extended when widened to short, so a byte of -1
                    // becomes -1, not 255.
                    short classModifier = (short) data[18];
                    Object[] classOut = new Object[1];
                    get(entryCode, classKey, classModifier, classOut);
                    Class<?> ownerClass = Class.forName((String) classOut[0]);
                    byte nameKey = data[99];
                    Object[] nameOut = new Object[1];
                    get((short) 1101, nameKey, (short) (nameKey | 0xb23), nameOut);
                    String methodName = (String) nameOut[0];
                    byte paramKey = data[73];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOut = new Object[1];
                    get(typeCode, paramKey, typeModifier, paramOut);
                    paramTypes[0] = Class.forName((String) paramOut[0]);
                    // Passing null as the target calls the method statically.
                    parsed = ownerClass.getMethod(methodName, paramTypes).invoke(null, invokeArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int v;
                try {
                    // data and entryCode keep the values set in the try above, so this decodes the
                    // same class name as that step.
                    byte classKey = data[73];
                    short classModifier = (short) data[18];
                    Object[] classOut = new Object[1];
                    get(entryCode, classKey, classModifier, classOut);
                    Class<?> ownerClass = Class.forName((String) classOut[0]);
                    byte nameKey = data[30];
                    Object[] nameOut = new Object[1];
                    get((short) 1100, nameKey, (short) 2857, nameOut);
                    // The no-argument method's Integer result is unboxed. A null result throws
                    // NullPointerException.
                    v = (Integer) ownerClass.getMethod((String) nameOut[0], null).invoke(parsed, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                args[i] = v;
            }

            // Each step's result selects the action taken here; other results move on to the next step
            for (int pc = 0;;) {
                // next is taken before the step runs. Results that do not jump advance by one, and
                // the catch uses next to find which step failed.
                int next = pc + 1;
                try {
                    // Each ctx step returns a result code, and only the cases listed below act on
                    // it.
                    switch (ctx.execute(args[pc])) {
                        case -67:
                            pc = 247;
                            continue;
                        // Only a result of 56 jumps to 192. Any other value, 33 included, goes to
                        // 13.
                        case -66: {
                            ctx.execute(50);
                            int result = ctx.intResult;
                            if (result != 33 && result == 56) {
                                pc = 192;
                                continue;
                            }
                            pc = 13;
                            continue;
                        }
                        case -65:
                            pc = 242;
                            continue;
                        // Only 96 jumps to step 1. Any other result goes to 124.
                        case -64: {
                            ctx.execute(50);
                            int result = ctx.intResult;
                            if (result != 46 && result == 96) {
                                pc = 1;
                                continue;
                            }
                            pc = 124;
                            continue;
                        }
                        case -63:
                            pc = 237;
                            continue;
                        // Only 1 jumps to 21, otherwise 24. Case -56 below uses the same two
                        // targets but tests for 99.
                        case -62: {
                            ctx.execute(50);
                            int result = ctx.intResult;
                            if (result != 0 && result == 1) {
                                pc = 21;
                                continue;
                            }
                            pc = 24;
                            continue;
                        }
                        case -61:
                            pc = 232;
                            continue;
                        // The test is inverted here: any result other than 16 jumps to 57, and
                        // only 16 goes to 162.
                        case -60:
                            ctx.execute(50);
                            if (ctx.intResult != 16) {
                                pc = 57;
                                continue;
                            }
                            pc = 162;
                            continue;
                        case -59:
                            pc = 227;
                            continue;
                        // Any result other than 3 jumps to 93, and exactly 3 goes to 54.
                        case -58:
                            ctx.execute(50);
                            if (ctx.intResult != 3) {
                                pc = 93;
                                continue;
                            }
                            pc = 54;
                            continue;
                        case -57:
                            pc = 222;
                            continue;
                        case -56: {
                            ctx.execute(50);
                            int result = ctx.intResult;
                            if (result != 70 && result == 99) {
                                pc = 21;
                                continue;
                            }
                            pc = 24;
                            continue;
                        }
                        case -55:
                            pc = 217;
                            continue;
                        // Any result other than 63 jumps to 38, and 63 goes to 167.
                        case -54:
                            ctx.execute(50);
                            if (ctx.intResult != 63) {
                                pc = 38;
                                continue;
                            }
                            pc = 167;
                            continue;
                        case -53:
                            pc = 62;
                            continue;
                        case -52:
                            pc = 216;
                            continue;
                        // A zero from ctx code 42 jumps to 215. A non-zero result breaks out and
                        // advances to next. Cases -45, -6 and those testing code 38 follow the
                        // same pattern with their own targets.
                        case -51:
                            ctx.execute(42);
                            if (ctx.intResult == 0) {
                                pc = 215;
                                continue;
                            }
                            break;
                        case -50:
                            pc = 238;
                            continue;
                        case -49:
                            pc = 240;
                            continue;
                        case -48:
                            ctx.execute(38);
                            if (ctx.intResult == 0) {
                                pc = 202;
                                continue;
                            }
                            break;
                        case -47:
                            pc = 248;
                            continue;
                        case -46:
                            pc = 250;
                            continue;
                        case -45:
                            ctx.execute(42);
                            if (ctx.intResult == 0) {
                                pc = 190;
                                continue;
                            }
                            break;
                        // Takes one int from ctx through codes 2 and 36 and stores it, to be
                        // handed back later by case -31.
                        case -44:
                            ctx.intOperand = 1;
                            ctx.execute(2);
                            ctx.execute(36);
                            primaryRegister = ctx.intResult;
                            break;
                        // Hands the stored secondary value back with code 16, the same pairing
                        // this loop uses for every int result.
                        case -43:
                            ctx.intOperand = LicenseValidator2.secondaryRegister;
                            ctx.execute(16);
                            break;
                        // Takes one value and hands back its hashCode. A null value throws
                        // NullPointerException, which the catch below handles like any other
                        // failure.
                        case -42:
                            ctx.intOperand = 1;
                            ctx.execute(2);
                            ctx.execute(3);
                            ctx.intOperand = ctx.objectResult.hashCode();
                            ctx.execute(16);
                            break;
                        case -41:
                            pc = 233;
                            continue;
                        case -40:
                            pc = 235;
                            continue;
                        case -39:
                            ctx.execute(38);
                            if (ctx.intResult == 0) {
                                pc = 160;
                                continue;
                            }
                            break;
                        case -38:
                            pc = 243;
                            continue;
                        case -37:
                            pc = 245;
                            continue;
                        case -36:
                            ctx.execute(38);
                            if (ctx.intResult == 0) {
                                pc = 123;
                                continue;
                            }
                            break;
                        case -35:
                            pc = 228;
                            continue;
                        case -34:
                            pc = 230;
                            continue;
                        case -33:
                            ctx.execute(38);
                            if (ctx.intResult == 0) {
                                pc = 92;
                                continue;
                            }
                            break;
                        case -32:
                            ctx.intOperand = 1;
                            ctx.execute(2);
                            ctx.execute(36);
                            LicenseValidator2.secondaryRegister = ctx.intResult;
                            break;
                        case -31:
                            ctx.intOperand = primaryRegister;
                            ctx.execute(16);
                            break;
                        case -30:
                            pc = 8;
                            continue;
                        // The only way the loop ends without an exception.
                        case -29:
                            // program finished
                            return;
                        case -28:
                            pc = 38;
                            continue;
                        case -27:
                            pc = 97;
                            continue;
                        case -26:
                            pc = 131;
                            continue;
                        // The throw happens inside the try, so the catch below routes it to a
                        // handler when next is in a guarded range. A value that is not a Throwable
                        // fails the cast instead.
                        case -25:
                            ctx.execute(9);
                            throw (Throwable) ctx.objectResult;
                        // Code 2 is given a count of 3, then three code-3 reads yield the message,
                        // the detail and the cause, in that order. The exception is handed back to
                        // ctx with code 7 and is not thrown here.
                        case -24: {
                            ctx.intOperand = 3;
                            ctx.execute(2);
                            ctx.execute(3);
                            String message = (String) ctx.objectResult;
                            ctx.execute(3);
                            String detail = (String) ctx.objectResult;
                            ctx.execute(3);
                            Throwable cause = (Throwable) ctx.objectResult;
                            ctx.objectOperand = new SDKRuntimeException(message, detail, cause);
                            ctx.execute(7);
                            break;
                        }
                        // Cases -23, -21, -10 and -2 each hand a fixed string back with
                        // objectOperand and code 7.
                        case -23:
                            ctx.objectOperand = "License file invalid";
                            ctx.execute(7);
                            break;
                        // Takes two values: the first must be a Logger, the second a String. A
                        // value of another type fails its cast with ClassCastException.
                        case -22: {
                            ctx.intOperand = 2;
                            ctx.execute(2);
                            ctx.execute(3);
                            Logger target = (Logger) ctx.objectResult;
                            ctx.execute(3);
                            target.error((String) ctx.objectResult);
                            break;
                        }
                        case -21:
                            ctx.objectOperand = "Invalid platform";
                            ctx.execute(7);
                            break;
                        case -20:
                            ctx.objectOperand = LicenseValidator2.logger;
                            ctx.execute(7);
                            break;
                        case -19:
                            pc = 50;
                            continue;
                        case -18:
                            pc = 42;
                            continue;
                        case -17:
                            ctx.execute(38);
                            if (ctx.intResult == 0) {
                                pc = 41;
                                continue;
                            }
                            break;
                        case -16:
                            pc = 203;
                            continue;
                        case -15:
                            pc = 66;
                            continue;
                        case -14:
                            pc = 223;
                            continue;
                        case -13:
                            pc = 225;
                            continue;
                        case -12:
                            ctx.execute(38);
                            if (ctx.intResult == 0) {
                                pc = 20;
                                continue;
                            }
                            break;
                        // Takes a target and an argument. The owner class and the parameter type
                        // come from the same decoded name, and the Integer result is handed back
                        // as an int with code 16.
                        case -11: {
                            ctx.intOperand = 2;
                            ctx.execute(2);
                            ctx.execute(3);
                            Object target = ctx.objectResult;
                            ctx.execute(3);
                            Object argument = ctx.objectResult;
                            int intValue;
                            try {
                                Object[] invokeArgs = {argument};
                                byte[] data = LicenseValidator2.encodedData;
                                byte classKey = data[73];
                                Object[] classOut = new Object[1];
                                get(typeCode, classKey, typeModifier, classOut);
                                Class<?> ownerClass = Class.forName((String) classOut[0]);
                                // data[3787] is read only on this path, so an encodedData shorter
                                // than 3788 bytes fails only when the program reaches -11.
                                byte nameKey = data[3787];
                                Object[] nameOut = new Object[1];
                                get((short) 1089, nameKey, (short) 1965, nameOut);
                                String methodName = (String) nameOut[0];
                                byte paramKey = data[73];
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                get(typeCode, paramKey, typeModifier, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                intValue = (Integer) ownerClass.getMethod(methodName, paramTypes).invoke(target, invokeArgs);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            ctx.intOperand = intValue;
                            ctx.execute(16);
                            break;
                        }
                        case -10:
                            ctx.objectOperand = "android";
                            ctx.execute(7);
                            break;
                        // Takes an object, then an int through code 36. The method is looked up
                        // with int.class, and the int is boxed in invokeArgs for invoke.
                        case -9: {
                            ctx.intOperand = 2;
                            ctx.execute(2);
                            ctx.execute(3);
                            Object target = ctx.objectResult;
                            ctx.execute(36);
                            int argument = ctx.intResult;
                            Object result;
                            try {
                                Object[] invokeArgs = {argument};
                                byte[] data = LicenseValidator2.encodedData;
                                byte classKey = data[0];
                                Object[] classOut = new Object[1];
                                get((short) 1090, classKey, (short) (classKey | 0xed0), classOut);
                                Class<?> ownerClass = Class.forName((String) classOut[0]);
                                short nameCode = (short) (LicenseValidator2.seed | 0x401);
                                byte nameKey = data[15];
                                Object[] nameOut = new Object[1];
                                get(nameCode, nameKey, (short) 2869, nameOut);
                                result = ownerClass.getMethod((String) nameOut[0], int.class)
                                        .invoke(target, invokeArgs);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            ctx.objectOperand = result;
                            ctx.execute(7);
                            break;
                        }
                        case -8:
                            pc = 218;
                            continue;
                        case -7:
                            pc = 220;
                            continue;
                        // A zero from ctx code 58 jumps to 12. Any other result advances to next.
                        case -6:
                            ctx.execute(58);
                            if (ctx.intResult == 0) {
                                pc = 12;
                                continue;
                            }
                            break;
                        // Takes one target and calls a no-argument method on it. Its Integer
                        // result is handed back with code 16.
                        case -5: {
                            ctx.intOperand = 1;
                            ctx.execute(2);
                            ctx.execute(3);
                            Object target = ctx.objectResult;
                            short classCode = (short) 1090;
                            int intValue;
                            try {
                                byte[] data = LicenseValidator2.encodedData;
                                byte classKey = data[0];
                                Object[] classOut = new Object[1];
                                get(classCode, classKey, (short) (classKey | 0xed0), classOut);
                                Class<?> ownerClass = Class.forName((String) classOut[0]);
                                short nameCode = (short) (LicenseValidator2.seed | 0x404);
                                byte nameKey = data[5];
                                Object[] nameOut = new Object[1];
                                get(nameCode, nameKey, (short) 2864, nameOut);
                                intValue = (Integer) ownerClass.getMethod((String) nameOut[0], null)
                                        .invoke(target, null);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            ctx.intOperand = intValue;
                            ctx.execute(16);
                            break;
                        }
                        case -4:
                            pc = 59;
                            continue;
                        // Takes a target and an argument and calls a one-parameter method found by
                        // reflection. The object result is handed back with code 7.
                        case -3: {
                            ctx.intOperand = 2;
                            ctx.execute(2);
                            ctx.execute(3);
                            Object target = ctx.objectResult;
                            ctx.execute(3);
                            Object argument = ctx.objectResult;
                            Object result;
                            try {
                                Object[] invokeArgs = {argument};
                                byte[] data = LicenseValidator2.encodedData;
                                byte classKey = data[0];
                                Object[] classOut = new Object[1];
                                get((short) 1089, classKey, (short) 1558, classOut);
                                Class<?> ownerClass = Class.forName((String) classOut[0]);
                                byte nameKey = data[15];
                                Object[] nameOut = new Object[1];
                                get((short) 1096, nameKey, (short) 86, nameOut);
                                String methodName = (String) nameOut[0];
                                byte paramKey = data[73];
                                Class[] paramTypes = new Class[1];
                                Object[] paramOut = new Object[1];
                                get(typeCode, paramKey, typeModifier, paramOut);
                                paramTypes[0] = Class.forName((String) paramOut[0]);
                                result = ownerClass.getMethod(methodName, paramTypes).invoke(target, invokeArgs);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            ctx.objectOperand = result;
                            ctx.execute(7);
                            break;
                        }
                        case -2:
                            ctx.objectOperand = "platform";
                            ctx.execute(7);
                            break;
                        case -1:
                            pc = 51;
                            continue;
                        // Any result not listed, including every non-negative one, just advances.
                        default:
                            break;
                    }
                    // Every break ends here. The continue statements above skip this line and keep
                    // the pc they set.
                    pc = next;
                } catch (Throwable t) {
                    // Failures inside two guarded ranges resume at their handlers with the exception pushed
                    if (next >= 163 && next <= 167) {
                        // Worked example: a step at pc 164 fails, so next is 165 and execution
                        // resumes at 161. A failure at pc 162 (next 163) also lands at 161.
                        pc = 161;
                    } else {
                        // A failure at pc 202 has next 203 and resumes at 191. A failure at pc 203
                        // has next 204 and is rethrown to the outer catch.
                        if (next < 197 || next > 203) {
                            throw t;
                        }
                        pc = 191;
                    }
                    // The caught exception is given to ctx with code 53 before the handler step at
                    // the new pc runs.
                    ctx.objectOperand = t;
                    ctx.execute(53);
                }
            }
        } catch (Throwable undeclared) {
            // The method declares only JSONException, so every Throwable, checked or not, goes
            // through rethrow, and the value it returns is what gets thrown.
            throw rethrow(undeclared);
        }
    }
}
