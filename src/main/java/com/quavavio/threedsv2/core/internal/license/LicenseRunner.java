package com.quavavio.threedsv2.core.internal.license;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.ReflectiveLoader;
import com.quavavio.threedsv2.core.SDKRuntimeException;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * Instances carry only the Context that opcode -2 hands back to the interpreter. Every other field
 * is static, so the byte table, counter, stateA, stateB and LOG are shared by all instances and by
 * every call to execute.
 */
public class LicenseRunner {

	/**
	 * Byte table that every init_user call reads its step values from. It is filled once by
	 * dex_init during static initialization; the decode offsets used throughout execute assume its
	 * 809-byte length.
	 */
	public static byte[] encodedBytes = null;
	/**
	 * Set to 247 by dex_init and used as a mask in many decode calls. For example, counter | 0x100
	 * gives 503, which makes init_user produce 519 - 503 = 16 characters.
	 */
	public static int counter;
	/**
	 * Starts at 0 in the static block. Opcode -30 overwrites it and opcode -37 loads it into
	 * argCount. Because it is static, a value stored during one execute call is still there in the
	 * next.
	 */
	private static int stateA;
	/**
	 * Derived in the static block, then overwritten by opcode -38 and read by opcode -29. Like
	 * stateA, it persists across calls and instances.
	 */
	private static int stateB;
	/**
	 * Pushed onto the interpreter by opcode -21, after which opcode -23 pops it and logs through
	 * it.
	 */
	private static final Logger LOG;

	/**
	 * Returned by opcode -2 when a LicenseRunner is popped. It is never checked for null here.
	 */
	private Context context;

	static {
		// counter is reset before dex_init runs because dex_init is what assigns the 247 that
		// later decode calls depend on.
		counter = 0;
		dex_init();
		LicenseRunner.stateA = 0;
		stateB = 1;
		LOG = Logger.getLogger(LicenseRunner.class);
		// The next four lines compute (stateA + 0x1b) % 128 without a plain addition. shared is
		// the carry bits, differing is the XOR, and the final sum re-adds the carry. With stateA
		// at 0: shared = 0, differing = 27, carry = 0, so stateB = 27.
		int current = LicenseRunner.stateA;
		int shared = current & 0x1b;
		int differing = (current | 0x1b) & ~shared;
		int carry = shared << 1;
		stateB = ((differing ^ carry) + ((differing & carry) << 1)) % 128;
	}

	/**
	 * Only stores the context. Nothing runs until execute is called, and the static table must
	 * already be initialized by then.
	 */
	public LicenseRunner(Context context){
		this.context  = context;
	}

	// Decodes a string from the encoded byte table into out[0].
	private static void init_user(int offset, short base, short lengthBase, Object[] out){
		// The result length is 519 - lengthBase, so lengthBase must not exceed 518. The first byte
		// is base + 44, and each following byte adds key[index] - 3 to the previous one, with
		// index starting at 791 - offset and rising by one per byte. For example, lengthBase 502
		// gives 17 bytes and reads 16 table entries from 791 - offset onward. Values wrap to byte,
		// and String(chars, 0) maps each byte to a char whose high byte is zero.
		byte[] key = encodedBytes;
		int value = base + 44;
		int index = 791 - offset;
		byte[] chars = new byte[519 - lengthBase];
		int last = 518 - lengthBase;
		int pos;
		if (key == null) {
			pos = 0;
			value = last + value - 3;
			index++;
		} else {
			pos = 0;
		}
		while (true) {
			chars[pos] = (byte) value;
			// Stopping at last before reading key means a string of n bytes consumes only n - 1
			// table entries.
			if (pos == last) {
				out[0] = new String(chars, 0);
				return;
			}
			byte delta = key[index];
			pos++;
			value = value + delta - 3;
			index++;
		}
	}

	/**
	 * Builds the 809-byte table from a string literal's ISO-8859-1 bytes, publishes it in
	 * encodedBytes, then sets counter to 247. Any failure goes through rethrow and so surfaces
	 * from the class's static initializer.
	 */
	static void dex_init(){
		try {
			byte[] local_bytes = new byte[809];
			System.arraycopy(""
					.getBytes("ISO-8859-1"), 0, local_bytes, 0, 809);
			encodedBytes = local_bytes;
			counter = 247;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Turns the argument into a list of int codes and runs them through an OpcodeInterpreter. A
	 * decoded text is handed to a reflectively resolved method together with a decoded argument,
	 * and the returned Object[] is turned into ints one element at a time by two reflective calls.
	 * The loop then dispatches codes until opcode -28 returns a JSONObject or a failure escapes
	 * the handler. Every throwable leaves unchecked through rethrow.
	 */
	@NonNull
	public JSONObject execute(String encrypted) {
		try {
			// The interpreter is the only channel between the handlers below. They set argCount
			// and pushed, call dispatch, and read popped and intResult afterwards.
			OpcodeInterpreter execution = new OpcodeInterpreter(this, encrypted);
			byte[] key = encodedBytes;
			byte textBase = (byte) key[142];
			short textLength = (short) key[7];
			Object[] textOut = new Object[1];
			init_user((short) 752, textBase, textLength, textOut);
			String text = (String) textOut[0];
			short argOffset = (short) 221;
			byte argBase = (byte) key[7];
			Object[] argOut = new Object[1];
			// argOffset (221) is reused as the name offset in opcode -10, so changing it here
			// changes that decode too.
			init_user(argOffset, argBase, (short) (argBase | 0x206), argOut);
			String textArg = (String) argOut[0];
			// Declared outside the try so that opcode -5 and both no-arg invocation paths can
			// reuse it. It is always 514 (a 5-byte name) by the time the loop starts, because the
			// loop is reached only after this try completes.
			short nameLength;
			Object[] parts;
			try {
				Object[] splitArgs = {textArg};
				short typeOffset = (short) key[781];
				byte typeBase = (byte) key[561];
				int mask = counter;
				Object[] typeOut = new Object[1];
				init_user(typeOffset, typeBase, (short) (mask | 0x100), typeOut);
				// Each reflective step decodes a class name, a method name and a parameter type
				// separately before calling getMethod. A decode that yields an unknown name fails
				// here with ClassNotFoundException or NoSuchMethodException.
				Class<?> type = Class.forName((String) typeOut[0]);
				nameLength = (short) 514;
				Object[] nameOut = new Object[1];
				init_user((short) 124, (byte) (mask & 0x14f), nameLength, nameOut);
				String methodName = (String) nameOut[0];
				short paramOffset = (short) key[781];
				byte paramBase = (byte) key[561];
				Class[] paramTypes = new Class[1];
				Object[] paramOut = new Object[1];
				init_user(paramOffset, paramBase, (short) (mask | 0x100), paramOut);
				paramTypes[0] = Class.forName((String) paramOut[0]);
				// Called on text with textArg as its single argument. The result must be an
				// Object[], otherwise the cast throws.
				parts = (Object[]) type.getMethod(methodName, paramTypes).invoke(text, splitArgs);
			} catch (Throwable ex) {
				// Unwraps the exception raised inside the reflected method (the
				// InvocationTargetException cause) so that the real error propagates. Exceptions
				// without a cause are rethrown unchanged, and the outer catch then passes them
				// through rethrow.
				Throwable cause = ex.getCause();
				if (cause != null) {
					throw cause;
				}
				throw ex;
			}
			// codes holds one int per element of parts, in the same order, and the dispatch loop
			// indexes it by i.
			int[] codes = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				Object part = parts[i];
				int mask;
				byte[] bytes;
				short lengthBase;
				Object parsed;
				short typeOffset;
				try {
					Object[] parseArgs = {part};
					mask = counter;
					bytes = encodedBytes;
					byte typeBase = (byte) bytes[561];
					lengthBase = (short) 502;
					Object[] typeOut = new Object[1];
					// The first call is static (null receiver) and takes the part as its argument.
					// typeOffset and lengthBase are kept so that the next call resolves its class
					// from the same decode arguments.
					init_user((short) (mask & 0x3de), typeBase, lengthBase, typeOut);
					Class<?> type = Class.forName((String) typeOut[0]);
					Object[] nameOut = new Object[1];
					init_user((short) 765, (byte) 74, (short) 512, nameOut);
					String methodName = (String) nameOut[0];
					short paramOffset = (short) bytes[781];
					byte paramBase = (byte) bytes[561];
					Class[] paramTypes = new Class[1];
					Object[] paramOut = new Object[1];
					init_user(paramOffset, paramBase, (short) (mask | 0x100), paramOut);
					paramTypes[0] = Class.forName((String) paramOut[0]);
					parsed = type.getMethod(methodName, paramTypes).invoke(null, parseArgs);
					typeOffset = (short) (mask & 0x3de);
				} catch (Throwable ex) {
					Throwable cause = ex.getCause();
					if (cause != null) {
						throw cause;
					}
					throw ex;
				}
				int intValue;
				try {
					byte typeBase = (byte) bytes[561];
					Object[] typeOut = new Object[1];
					init_user(typeOffset, typeBase, lengthBase, typeOut);
					Class<?> type = Class.forName((String) typeOut[0]);
					byte nameBase = (byte) -bytes[678];
					Object[] nameOut = new Object[1];
					init_user((short) (mask | 0x200), nameBase, (short) (nameBase | 0x1c2), nameOut);
					// A null parameter-type array selects a no-arg method. The result is cast to
					// Integer and unboxed, so a null return throws NullPointerException.
					intValue = (Integer) type.getMethod((String) nameOut[0], null).invoke(parsed, null);
				} catch (Throwable ex) {
					Throwable cause = ex.getCause();
					if (cause != null) {
						throw cause;
					}
					throw ex;
				}
				codes[i] = intValue;
			}
			// Each code is dispatched in turn; jump results set the next index, everything else advances.
			int i = 0;
			// i is the index of the current code. Cases that jump assign i and continue, which
			// skips the i = next step at the bottom.
			while (true) {
				// next is computed before dispatch because both the normal advance and the error
				// handler's range checks use it.
				int next = i + 1;
				Throwable failure;
				// These labels route control without extra methods. A break to caught or
				// caughtInStep lands at the error handler. advance moves to next. invokeOnPopped,
				// pushResult and createInstance jump to the shared tails further down.
				caught: {
					caughtInStep: {
						advance: {
							invokeOnPopped: {
								pushResult: {
									short newTypeOffset;
									createInstance: {
										Object target;
										try {
											int op;
											try {
												// A failure inside dispatch itself skips the switch
												// and goes straight to the handler with the same
												// next value.
												op = execution.dispatch(codes[i]);
											} catch (Throwable ex) {
												failure = ex;
												break caught;
											}
											switch (op) {
												case -47:
													i = 154;
													continue;
												case -46:
													{
														// Conditional opcodes dispatch a helper code first
														// (76, 74, 41 or 12) and then branch on intResult.
														execution.dispatch(76);
														int result = execution.intResult;
														// The two tests together mean only an intResult of
														// exactly 1 jumps to 26. Any other value, including
														// 0, goes to 54.
														if (result != 0 && result == 1) {
															i = 26;
															continue;
														}
														i = 54;
														continue;
													}
												case -45:
													i = 149;
													continue;
												case -44:
													{
														execution.dispatch(76);
														// Only an intResult of 62 reaches 141; every other
														// value goes to 48.
														if (execution.intResult != 62) {
															i = 48;
															continue;
														}
														i = 141;
														continue;
													}
												case -43:
													i = 144;
													continue;
												case -42:
													{
														execution.dispatch(76);
														int result = execution.intResult;
														if (result != 0 && result == 1) {
															i = 79;
															continue;
														}
														i = 21;
														continue;
													}
												case -41:
													i = 150;
													continue;
												case -40:
													i = 152;
													continue;
												case -39:
													{
														execution.dispatch(74);
														// A zero result jumps to 140, and any non-zero
														// result falls through to the next code.
														if (execution.intResult == 0) {
															i = 140;
															continue;
														}
														break advance;
													}
												case -38:
													{
														// The popped-count pattern is used here: argCount is
														// set to 1, then dispatch 1, then dispatch 38, whose
														// intResult is stored in the static stateB.
														execution.argCount = 1;
														execution.dispatch(1);
														execution.dispatch(38);
														stateB = execution.intResult;
														break advance;
													}
												case -37:
													{
														// stateA, not a constant, becomes argCount, so what
														// this opcode does depends on any earlier -30
														// opcode, possibly from a previous execute call.
														execution.argCount = LicenseRunner.stateA;
														execution.dispatch(24);
														break advance;
													}
												case -36:
													i = 52;
													continue;
												case -35:
													i = 113;
													continue;
												case -34:
													{
														execution.dispatch(41);
														if (execution.intResult == 0) {
															i = 112;
															continue;
														}
														break advance;
													}
												case -33:
													i = 145;
													continue;
												case -32:
													i = 147;
													continue;
												case -31:
													{
														execution.dispatch(41);
														if (execution.intResult == 0) {
															i = 77;
															continue;
														}
														break advance;
													}
												case -30:
													{
														execution.argCount = 1;
														execution.dispatch(1);
														execution.dispatch(38);
														LicenseRunner.stateA = execution.intResult;
														break advance;
													}
												case -29:
													{
														execution.argCount = stateB;
														execution.dispatch(24);
														break advance;
													}
												case -28:
													{
														// This is the only normal exit from execute. If
														// popped is not a JSONObject, the cast throws and
														// the exception goes to the handler.
														execution.dispatch(19);
														return (JSONObject) execution.popped;
													}
												case -27:
													i = 14;
													continue;
												case -26:
													i = 1;
													continue;
												case -25:
													{
														execution.dispatch(19);
														// The thrown value does not leave execute directly.
														// The surrounding catch turns it into failure and
														// routes it to the handler, which may resume the
														// loop.
														throw (Throwable) execution.popped;
													}
												case -24:
													{
														// Values are popped in the order message, second
														// string, cause, and passed to the constructor in
														// that order. The new exception is pushed rather
														// than thrown.
														execution.argCount = 3;
														execution.dispatch(1);
														execution.dispatch(2);
														String first = (String) execution.popped;
														execution.dispatch(2);
														String second = (String) execution.popped;
														execution.dispatch(2);
														Throwable cause = (Throwable) execution.popped;
														execution.pushed = new SDKRuntimeException(first,
																second, cause);
														execution.dispatch(3);
														break advance;
													}
												case -23:
													{
														// The logger must be popped before the message.
														// Reversing the order would make the casts fail.
														execution.argCount = 2;
														execution.dispatch(1);
														execution.dispatch(2);
														Logger logger = (Logger) execution.popped;
														execution.dispatch(2);
														logger.error((String) execution.popped);
														break advance;
													}
												case -22:
													{
														execution.pushed = "License file not found";
														execution.dispatch(3);
														break advance;
													}
												case -21:
													{
														execution.pushed = LOG;
														execution.dispatch(3);
														break advance;
													}
												case -20:
													i = 85;
													continue;
												case -19:
													{
														// A failure while popping goes to caught, while a
														// failure in the reflective construction is
														// unwrapped first and then reaches the handler
														// through the outer catch.
														Object value;
														try {
															execution.argCount = 1;
															execution.dispatch(1);
															execution.dispatch(2);
															value = execution.popped;
														} catch (Throwable ex) {
															failure = ex;
															break caught;
														}
														Object result;
														try {
															Object[] args = {value};
															byte[] bytes = encodedBytes;
															byte typeBase = (byte) bytes[621];
															Object[] typeOut = new Object[1];
															init_user((short) 120, typeBase, (short) 500, typeOut);
															Class<?> type = Class.forName((String) typeOut[0]);
															short paramOffset = (short) bytes[781];
															byte paramBase = (byte) bytes[561];
															short paramLength = (short) (counter
																	| 0x100);
															Class[] paramTypes = new Class[1];
															Object[] paramOut = new Object[1];
															init_user(paramOffset, paramBase, paramLength, paramOut);
															paramTypes[0] = Class.forName((String) paramOut[0]);
															// Builds the object through a one-parameter declared
															// constructor whose parameter type is decoded
															// separately from the class.
															result = type.getDeclaredConstructor(paramTypes).newInstance(args);
														} catch (Throwable ex) {
															Throwable cause = ex.getCause();
															if (cause != null) {
																throw cause;
															}
															throw ex;
														}
														execution.pushed = result;
														execution.dispatch(3);
														break advance;
													}
												case -18:
													{
														execution.argCount = 1;
														execution.dispatch(1);
														execution.dispatch(2);
														// A null popped value throws NullPointerException,
														// which the handler receives.
														execution.pushed = execution.popped.toString();
														execution.dispatch(3);
														break advance;
													}
												case -17:
													// Jumps to the tail after pushResult, which pops its
													// own target and calls a no-arg method on it.
													break invokeOnPopped;
												case -16:
													{
														// Popping target and then leaving the switch with a
														// plain break leads to the no-arg invocation that
														// follows the try.
														execution.argCount = 1;
														execution.dispatch(1);
														execution.dispatch(2);
														target = execution.popped;
														break;
													}
												case -15:
													i = 45;
													continue;
												case -14:
													{
														// The receiver is popped before the argument, and
														// the method result is pushed through the shared
														// pushResult tail.
														execution.argCount = 2;
														execution.dispatch(1);
														execution.dispatch(2);
														Object receiver = execution.popped;
														execution.dispatch(2);
														Object argument = execution.popped;
														Object result;
														try {
															Object[] args = {argument};
															byte[] bytes = encodedBytes;
															byte typeBase = (byte) bytes[561];
															Object[] typeOut = new Object[1];
															init_user((short) 75, typeBase, (short) 496, typeOut);
															Class<?> type = Class.forName((String) typeOut[0]);
															short nameOffset = (short) bytes[97];
															byte nameBase = (byte) bytes[781];
															Object[] nameOut = new Object[1];
															init_user(nameOffset, nameBase, (short) 513, nameOut);
															String methodName = (String) nameOut[0];
															short paramOffset = (short) bytes[781];
															byte paramBase = (byte) bytes[561];
															short paramLength = (short) (counter
																	| 0x100);
															Class[] paramTypes = new Class[1];
															Object[] paramOut = new Object[1];
															init_user(paramOffset, paramBase, paramLength, paramOut);
															paramTypes[0] = Class.forName((String) paramOut[0]);
															result = type.getMethod(methodName, paramTypes).invoke(receiver, args);
														} catch (Throwable ex) {
															Throwable cause = ex.getCause();
															if (cause != null) {
																throw cause;
															}
															throw ex;
														}
														execution.pushed = result;
														break pushResult;
													}
												case -13:
													i = 155;
													continue;
												case -12:
													i = 157;
													continue;
												case -11:
													{
														execution.dispatch(12);
														if (execution.intResult == 0) {
															i = 20;
															continue;
														}
														break advance;
													}
												case -10:
													{
														execution.argCount = 1;
														execution.dispatch(1);
														execution.dispatch(2);
														// The method name is decoded with argOffset, the
														// same offset used for textArg at the start of
														// execute.
														Object receiver = execution.popped;
														Object result;
														try {
															int mask = counter;
															byte typeBase = (byte) encodedBytes[561];
															Object[] typeOut = new Object[1];
															init_user((short) (mask & 0x2e), typeBase,
																	(short) 497, typeOut);
															Class<?> type = Class.forName((String) typeOut[0]);
															byte nameBase = (byte) (mask & 0x14e);
															Object[] nameOut = new Object[1];
															init_user(argOffset, nameBase, (short) (nameBase | 0x1b9), nameOut);
															result = type.getMethod((String) nameOut[0], null)
																	.invoke(receiver, null);
														} catch (Throwable ex) {
															Throwable cause = ex.getCause();
															if (cause != null) {
																throw cause;
															}
															throw ex;
														}
														execution.pushed = result;
														break pushResult;
													}
												case -9:
													i = 114;
													continue;
												case -8:
													// Selects the class decoded at offset 75, which
													// createInstance builds with its no-arg constructor
													// and pushes.
													newTypeOffset = (short) 75;
													break createInstance;
												case -7:
													{
														execution.argCount = 1;
														execution.dispatch(1);
														execution.dispatch(2);
														Object value = execution.popped;
														Object result;
														try {
															Object[] args = {value};
															short typeOffset = (short) (counter
																	& 0x2e);
															byte[] bytes = encodedBytes;
															byte typeBase = (byte) bytes[561];
															Object[] typeOut = new Object[1];
															init_user(typeOffset, typeBase, (short) 497, typeOut);
															Class<?> type = Class.forName((String) typeOut[0]);
															byte paramBase = (byte) bytes[561];
															Class[] paramTypes = new Class[1];
															Object[] paramOut = new Object[1];
															init_user((short) 234, paramBase, (short) 505, paramOut);
															paramTypes[0] = Class.forName((String) paramOut[0]);
															result = type.getDeclaredConstructor(paramTypes).newInstance(args);
														} catch (Throwable ex) {
															Throwable cause = ex.getCause();
															if (cause != null) {
																throw cause;
															}
															throw ex;
														}
														execution.pushed = result;
														break pushResult;
													}
												case -6:
													{
														// Popped values become constructor arguments in pop
														// order. The type's length base is counter << 1, so
														// 247 << 1 = 494 gives a 25-byte class name.
														execution.argCount = 2;
														execution.dispatch(1);
														execution.dispatch(2);
														Object first = execution.popped;
														execution.dispatch(2);
														Object second = execution.popped;
														Object result;
														try {
															Object[] args = new Object[2];
															args[1] = second;
															args[0] = first;
															int mask = counter;
															byte[] bytes = encodedBytes;
															byte typeBase = (byte) bytes[561];
															Object[] typeOut = new Object[1];
															init_user((short) (mask & 0x3ce), typeBase,
																	(short) (mask << 1),
																	typeOut);
															Class<?> type = Class.forName((String) typeOut[0]);
															short firstOffset = (short) bytes[7];
															byte firstBase = (byte) bytes[561];
															Class[] paramTypes = new Class[2];
															Object[] firstOut = new Object[1];
															init_user(firstOffset, firstBase, (short) 500, firstOut);
															paramTypes[0] = Class.forName((String) firstOut[0]);
															byte secondBase = (byte) bytes[561];
															Object[] secondOut = new Object[1];
															init_user((short) (mask & 0x16e), secondBase,
																	(short) 495, secondOut);
															paramTypes[1] = Class.forName((String) secondOut[0]);
															result = type.getDeclaredConstructor(paramTypes).newInstance(args);
														} catch (Throwable ex) {
															Throwable cause = ex.getCause();
															if (cause != null) {
																throw cause;
															}
															throw ex;
														}
														execution.pushed = result;
														break pushResult;
													}
												case -5:
													{
														// Pops nothing. It pushes the value of a static
														// field read with get(null), and its name reuses
														// nameLength.
														byte[] bytes = encodedBytes;
														byte typeBase = (byte) bytes[561];
														Object[] typeOut = new Object[1];
														init_user((short) 174, typeBase, (short) 486, typeOut);
														Class<?> type = Class.forName((String) typeOut[0]);
														byte nameBase = (byte) (bytes[587] + 1);
														Object[] nameOut = new Object[1];
														init_user((short) 79, nameBase, nameLength, nameOut);
														execution.pushed = type.getField((String) nameOut[0]).get(null);
														break pushResult;
													}
												case -4:
													{
														// Pops the AssetManager first and the path second,
														// then calls the static getCheckAfter method with
														// both.
														execution.argCount = 2;
														execution.dispatch(1);
														execution.dispatch(2);
														AssetManager assetMng = (AssetManager) execution.popped;
														execution.dispatch(2);
														String assets = (String) execution.popped;
														Object result;
														try {
															Object[] args = new Object[2];
															args[1] = assets;
															args[0] = assetMng;
															Map<Integer, Object> methodCache = ReflectiveLoader.methodCache;
															// The Method is looked up once and kept in the
															// shared ReflectiveLoader.methodCache under a fixed
															// key. Later calls skip loadClass and getMethod.
															Object cached = methodCache.get(689632052);
															if (cached == null) {
																// The loadClass arguments are computed from
																// ViewConfiguration and MeasureSpec values at call
																// time.
																cached = ((Class) ReflectiveLoader.loadClass(15 - (ViewConfiguration.getTouchSlop() >> 8),
																		View.MeasureSpec.getSize(0),
																		(char) (20240 - (ViewConfiguration.getDoubleTapTimeout() >> 16))))
																		.getMethod("getCheckAfter", AssetManager.class,
																		String.class);
																methodCache.put(689632052, cached);
															}
															result = ((Method) cached).invoke(null, args);
														} catch (Throwable ex) {
															Throwable cause = ex.getCause();
															if (cause != null) {
																throw cause;
															}
															throw ex;
														}
														execution.pushed = result;
														break pushResult;
													}
												case -3:
													{
														// Pops one receiver, calls a decoded no-arg method
														// on it and pushes the result.
														execution.argCount = 1;
														execution.dispatch(1);
														execution.dispatch(2);
														Object receiver = execution.popped;
														short typeOffset = (short) 787;
														Object result;
														try {
															byte[] bytes = encodedBytes;
															byte typeBase = (byte) bytes[781];
															Object[] typeOut = new Object[1];
															init_user(typeOffset, typeBase, (short) 496, typeOut);
															Class<?> type = Class.forName((String) typeOut[0]);
															short nameOffset = (short) bytes[54];
															byte nameBase = (byte) -bytes[1];
															Object[] nameOut = new Object[1];
															init_user(nameOffset, nameBase, (short) 510, nameOut);
															result = type.getMethod((String) nameOut[0], null)
																	.invoke(receiver, null);
														} catch (Throwable ex) {
															Throwable cause = ex.getCause();
															if (cause != null) {
																throw cause;
															}
															throw ex;
														}
														execution.pushed = result;
														break pushResult;
													}
												case -2:
													{
														execution.argCount = 1;
														execution.dispatch(1);
														execution.dispatch(2);
														// Throws ClassCastException if the popped value is
														// not a LicenseRunner.
														execution.pushed = ((LicenseRunner) execution.popped).context;
														break pushResult;
													}
												case -1:
													i = 42;
													continue;
												// Any op value without its own case simply advances
												// to next.
												default:
													break advance;
											}
										} catch (Throwable ex) {
											failure = ex;
											break caughtInStep;
										}
										try {
											// Reached only from case -16. The class here is
											// decoded from key[7], while the invokeOnPopped path
											// uses offset 234. Both decode the method name the
											// same way.
											byte[] bytes = encodedBytes;
											short typeOffset = (short) bytes[7];
											byte typeBase = (byte) bytes[561];
											Object[] typeOut = new Object[1];
											init_user(typeOffset, typeBase, (short) 500, typeOut);
											Class<?> type = Class.forName((String) typeOut[0]);
											short nameOffset = (short) bytes[6];
											Object[] nameOut = new Object[1];
											init_user(nameOffset, (byte) (nameOffset | 0x26), nameLength, nameOut);
											type.getMethod((String) nameOut[0], null).invoke(target, null);
											break advance;
										} catch (Throwable ex) {
											// The nested try makes the unwrapped cause become
											// failure instead of leaving the loop.
											try {
												Throwable cause = ex.getCause();
												if (cause != null) {
													throw cause;
												}
												throw ex;
											} catch (Throwable inner) {
												failure = inner;
												break caught;
											}
										}
									}
									// Reached only from case -8, with newTypeOffset already set.
									// The instance is pushed and then falls into the dispatch(3)
									// tail.
									Object instance;
									try {
										byte typeBase = (byte) encodedBytes[561];
										Object[] typeOut = new Object[1];
										init_user(newTypeOffset, typeBase, (short) 496, typeOut);
										instance = Class.forName((String) typeOut[0]).getDeclaredConstructor(null)
												.newInstance(null);
									} catch (Throwable ex) {
										try {
											Throwable cause = ex.getCause();
											if (cause != null) {
												throw cause;
											}
											throw ex;
										} catch (Throwable inner) {
											failure = inner;
											break caughtInStep;
										}
									}
									try {
										execution.pushed = instance;
									} catch (Throwable ex) {
										failure = ex;
										break caughtInStep;
									}
								}
								// Shared tail for every case that sets pushed and breaks
								// pushResult. dispatch 3 follows the assignment, and then the loop
								// advances.
								try {
									execution.dispatch(3);
									break advance;
								} catch (Throwable ex) {
									failure = ex;
									break caughtInStep;
								}
							}
							// Reached only from case -17. It pops its own target, unlike -16,
							// which pops before leaving the switch.
							Object target;
							short typeOffset;
							try {
								execution.argCount = 1;
								execution.dispatch(1);
								execution.dispatch(2);
								target = execution.popped;
								typeOffset = (short) 234;
							} catch (Throwable ex) {
								failure = ex;
								break caught;
							}
							try {
								byte[] bytes = encodedBytes;
								byte typeBase = (byte) bytes[561];
								Object[] typeOut = new Object[1];
								init_user(typeOffset, typeBase, (short) 505, typeOut);
								Class<?> type = Class.forName((String) typeOut[0]);
								short nameOffset = (short) bytes[6];
								Object[] nameOut = new Object[1];
								init_user(nameOffset, (byte) (nameOffset | 0x26), nameLength, nameOut);
								type.getMethod((String) nameOut[0], null).invoke(target, null);
							} catch (Throwable ex) {
								try {
									Throwable cause = ex.getCause();
									if (cause != null) {
										throw cause;
									}
									throw ex;
								} catch (Throwable inner) {
									failure = inner;
									break caughtInStep;
								}
							}
						}
						// The normal path for all non-jumping cases: the next code index is taken
						// and the loop repeats.
						try {
							i = next;
							continue;
						} catch (Throwable ex) {
							failure = ex;
						}
					}
				}
				// All five type checks below decode with identical arguments, so they test the
				// same class. A matching failure with next in 1..34 or 79..85 resumes at 34. A
				// failure that does not match but has next in 82..85 resumes at 78. Anything else
				// is rethrown out of execute.
				short errorTypeOffset = (short) 142;
				byte[] bytes = encodedBytes;
				byte typeBase = (byte) bytes[561];
				short typeLength = (short) 500;
				Object[] typeOut = new Object[1];
				init_user(errorTypeOffset, typeBase, typeLength, typeOut);
				boolean matches = Class.forName((String) typeOut[0]).isInstance(failure);
				i = 34;
				// For example, a matching failure with next = 20 fails the 1..14 test, passes the
				// 14..21 test, and so keeps i = 34.
				if (!matches || next < 1 || next > 14) {
					byte secondBase = (byte) bytes[561];
					Object[] secondOut = new Object[1];
					init_user(errorTypeOffset, secondBase, typeLength, secondOut);
					if (!Class.forName((String) secondOut[0]).isInstance(failure) || next < 14 || next > 21) {
						byte thirdBase = (byte) bytes[561];
						Object[] thirdOut = new Object[1];
						init_user(errorTypeOffset, thirdBase, typeLength, thirdOut);
						if (!Class.forName((String) thirdOut[0]).isInstance(failure) || next < 21 || next > 26) {
							byte fourthBase = (byte) bytes[561];
							Object[] fourthOut = new Object[1];
							init_user(errorTypeOffset, fourthBase, typeLength, fourthOut);
							if (!Class.forName((String) fourthOut[0]).isInstance(failure) || next < 26 || next > 34) {
								byte fifthBase = (byte) bytes[561];
								Object[] fifthOut = new Object[1];
								init_user(errorTypeOffset, fifthBase, typeLength, fifthOut);
								if (!Class.forName((String) fifthOut[0]).isInstance(failure) || next < 79 || next > 85) {
									if (next < 82 || next > 85) {
										// Caught by the outer catch and passed through rethrow, so
										// checked throwables also leave execute undeclared.
										throw failure;
									}
									i = 78;
								}
							}
						}
					}
				}
				// Before resuming at i, the failure is handed to the interpreter through pushed
				// and dispatch 80.
				execution.pushed = failure;
				execution.dispatch(80);
			}
		} catch (Throwable t) {
			// Wraps nothing. The original throwable propagates as is.
			throw rethrow(t);
		}
	}

	/**
	 * Generic erasure makes the cast to T a no-op, so any throwable, checked or not, is thrown
	 * without wrapping or a throws clause. The RuntimeException return type lets callers write
	 * throw rethrow(t), although the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
