/*
 * Validates license content by running a small program through a StackMachine. parseLicense
 * decodes strings from the static 981-byte table encodedBytes with decodeString. It uses
 * reflection to turn one decoded string into an array of parts and each part into an int opcode,
 * then steps through those opcodes. Each opcode goes to machine.execute, and the negative code it
 * returns selects a case here that pushes a constant, calls a reflectively located method on
 * popped values, logs, builds or throws an exception, or jumps. Failures in the loop resume at
 * index 124 or 160, or leave the method; the static initializer must fill the table and stateCode
 * first.
 */
package com.quavavio.threedsv2.core.internal.license;

import android.content.Context;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.util.Settings;

import org.json.JSONObject;

/**
 * Extends LicenseValidator2 and overrides parseLicense; the table, stateCode and phase values are
 * static, so every instance shares them.
 */
public final class LicenseValidator extends LicenseValidator2 {
	/**
	 * Set to 55 by initEncodedBytes once the table is in place, and reused as decode input by
	 * several cases: while it holds 55, stateCode & 0x5a gives 18, stateCode & 0xee gives 38,
	 * stateCode | 0x388 gives 959 and stateCode + 1 gives 56. Being public and mutable, any change
	 * alters those derived arguments.
	 */
	public static int stateCode;
	/**
	 * Every decodeString call reads this table; a call with offset o and length n reads positions
	 * o + 5 through o + 4 + n, so those must stay below 981.
	 */
	public static byte[] encodedBytes;
	/**
	 * Starts at 0 and is afterwards written only by case -49, with the machine's intResult after
	 * opcode 10.
	 */
	private static int phaseA;
	/**
	 * Computed once in the static initializer and handed to the program by case -48 as an int
	 * operand.
	 */
	private static int phaseB;
	/**
	 * Pushed onto the machine by case -39 so the logging cases -45 and -41 can pop it as their
	 * Logger.
	 */
	private static final Logger LOG;

	static {
		stateCode = 0;
		encodedBytes = null;
		// Runs first so encodedBytes and stateCode are set before any parseLicense call can decode
		// from them.
		initEncodedBytes();
		phaseA = 0;
		phaseB = 1;
		LOG = Logger.getLogger(LicenseValidator.class);
		int a = phaseA;
		int low = a & 7;
		// Trace with a = 0: low = 0, (0 | 7) & ~0 = 7, plus 0 << 1 = 0, so phaseB = 7 % 128 = 7.
		// Nothing else in this class assigns phaseB afterwards.
		phaseB = (((a | 7) & ~low) + (low << 1)) % 128;
	}

	/**
	 * Passes context and settings to LicenseValidator2 unchanged and adds no instance state.
	 */
	public LicenseValidator(Context context, Settings settings) {
		super(context, settings);
	}

	static void initEncodedBytes() {
		try {
			byte[] bytes = new byte[981];
			// ISO-8859-1 maps each character in the range 0 to 255 to exactly one byte, so the
			// table bytes correspond one-for-one to the string's characters.
			System.arraycopy("".getBytes("ISO-8859-1"), 0, bytes, 0, 981);
			encodedBytes = bytes;
			// Assigned only after the table is stored, since any earlier failure jumps to the
			// catch, so a stateCode of 55 means encodedBytes is filled.
			stateCode = 55;
		} catch (Throwable cause) {
			// The checked exception getBytes declares, and any runtime failure, are rethrown as
			// they are, so they escape the static initializer and class initialization fails.
			throw sneakyThrow(cause);
		}
	}

	// Rebuilds a string from the encoded table; each character is derived from the previous one and a table byte
	private static void decodeString(final byte seed, final short offset, final int length, final Object[] out) {
		// The first character is seed + 44; for a seed of 0 it is 44.
		int chunk = seed + 44;
		// pos starts four past offset and is bumped before each read, so the first table byte used
		// is bytes[offset + 5].
		int pos = offset + 4;
		byte[] bytes = encodedBytes;
		// One slot more than length, so a call with length 571 yields a 572-character string.
		byte[] chars = new byte[length + 1];
		int i = 0;
		if (bytes == null) {
			chunk = length + -chunk - 2;
		}
		while (true) {
			// Only the low 8 bits of chunk are kept; the String constructor with a high byte of 0
			// turns each stored byte b into the character b & 0xff.
			chars[i] = (byte) chunk;
			pos++;
			// Tested after the write, so chars[length] is filled and the loop ends without reading
			// past bytes[offset + 4 + length]; a length of 0 reads no table byte.
			if (i == length) {
				out[0] = new String(chars, 0);
				return;
			}
			i++;
			// Each next character is the previous one minus the table byte minus 2: from 44 with a
			// table byte of 3 the next is 44 - 3 - 2 = 39, while a negative table byte raises it.
			chunk = chunk + -bytes[pos] - 2;
		}
	}

	/**
	 * Decodes the embedded opcode program and runs it on the license object.
	 *
	 * @param jsonObject the license content
	 */
	@Override
	public final void parseLicense(final JSONObject jsonObject) {
		try {
			// The machine is built over this validator and the license object; every opcode below
			// works through its fields intOperand, objectOperand, intResult and popped.
			StackMachine machine = new StackMachine(this, jsonObject);
			byte[] table1 = encodedBytes;
			byte key = (byte) table1[12];
			Object[] holder = new Object[1];
			// decodeString is deterministic for a fixed table, so equal seed, offset and length
			// always give the same string. This call reads table positions 231 through 801 and
			// yields a 572-character arg0, the receiver of the reflective call below.
			decodeString(key, (short) 226, (short) 571, holder);
			String arg0 = (String) holder[0];
			byte key1 = table1[16];
			byte key2 = (byte) key1;
			Object[] holder1 = new Object[1];
			// The same table byte serves as seed and as length here; case -18 repeats this exact
			// decode to push the same string onto the machine.
			decodeString(key2, (short) (key2 | 0x325), (short) key1, holder1);
			String method = (String) holder1[0];
			// Offset 117 with seed table1[90] and length table1[52] recurs across many cases, so
			// all those decodes produce one and the same class name.
			short token = 117;
			Object[] parts;
			try {
				Object[] values = new Object[] { method };
				byte key3 = (byte) table1[90];
				short argTypeIndex = (short) table1[52];
				Object[] holder2 = new Object[1];
				decodeString(key3, token, argTypeIndex, holder2);
				Class<?> cls = Class.forName((String) holder2[0]);
				byte key4 = (byte) -table1[58];
				short index1 = (short) table1[138];
				Object[] holder3 = new Object[1];
				decodeString(key4, (short) (key4 + 3), index1, holder3);
				String methodName = (String) holder3[0];
				byte key5 = (byte) table1[90];
				short argTypeIndex1 = (short) table1[52];
				Class[] paramTypes = new Class[1];
				Object[] holder4 = new Object[1];
				// Same arguments as the decode for cls, so the single parameter type is cls
				// itself.
				decodeString(key5, token, argTypeIndex1, holder4);
				paramTypes[0] = Class.forName((String) holder4[0]);
				// Calls the decoded instance method on arg0 with method as its only argument. The
				// result must be an Object[], and each element becomes one instruction of the
				// program.
				parts = (Object[]) cls.getMethod(methodName, paramTypes).invoke(arg0, values);
			} catch (Throwable cause) {
				// Reflective calls wrap an exception from the invoked method in
				// InvocationTargetException. Unwrapping it lets that exception itself reach the
				// caller, while a throwable without a cause is rethrown unchanged. The same
				// pattern follows every reflective call below.
				Throwable actionCause = cause.getCause();
				if (actionCause != null) {
					throw actionCause;
				}
				throw cause;
			}

			// One int slot per part, so the program has exactly parts.length instructions, in the
			// order of the parts.
			int[] program = new int[parts.length];
			for (int j = 0; j < parts.length; j++) {
				Object part = parts[j];
				byte[] table2;
				Object converted;
				try {
					Object[] values8 = new Object[] { part };
					table2 = encodedBytes;
					byte key10 = (byte) table2[90];
					short index8 = (short) table2[52];
					short index9 = (short) -table2[42];
					Object[] holder9 = new Object[1];
					// Same decode arguments as the opcode step below, so cls2 and cls3 are one
					// class; the length here is the negated byte table2[42].
					decodeString(key10, index8, index9, holder9);
					Class<?> cls2 = Class.forName((String) holder9[0]);
					byte key11 = (byte) (table2[66] + 1);
					short index10 = (short) table2[245];
					Object[] holder10 = new Object[1];
					decodeString(key11, (short) 169, index10, holder10);
					String methodName2 = (String) holder10[0];
					byte key12 = (byte) table2[90];
					short argTypeIndex2 = (short) table2[52];
					Class[] paramTypes2 = new Class[1];
					Object[] holder11 = new Object[1];
					decodeString(key12, token, argTypeIndex2, holder11);
					paramTypes2[0] = Class.forName((String) holder11[0]);
					// The null receiver makes this a static call; it takes the raw part and
					// returns the object whose int value is read next.
					converted = cls2.getMethod(methodName2, paramTypes2).invoke(null, values8);
				} catch (Throwable cause) {
					Throwable actionCause = cause.getCause();
					if (actionCause != null) {
						throw actionCause;
					}
					throw cause;
				}

				int opcode;
				try {
					byte key13 = (byte) table2[90];
					short index12 = (short) table2[52];
					short index13 = (short) -table2[42];
					Object[] holder12 = new Object[1];
					decodeString(key13, index12, index13, holder12);
					Class<?> cls3 = Class.forName((String) holder12[0]);
					byte key14 = (byte) (table2[90] - 1);
					short index14 = (short) table2[20];
					Object[] holder13 = new Object[1];
					decodeString(key14, (short) 175, index14, holder13);
					// Null parameter types and null arguments select and call a no-argument
					// method. Its result is cast to Integer and unboxed, so a non-Integer result
					// throws ClassCastException and a null result throws NullPointerException,
					// both leaving parseLicense.
					opcode = (Integer) cls3.getMethod((String) holder13[0], null).invoke(converted, null);
				} catch (Throwable cause22) {
					Throwable actionCause = cause22.getCause();
					if (actionCause != null) {
						throw actionCause;
					}
					throw cause22;
				}
				program[j] = opcode;
			}

			// index is the program counter: each pass runs program[index] through the machine and
			// picks a case from the code it returns.
			int index = 0;
			while (true) {
				// Captured before the instruction runs; the exception routing below tests next,
				// not index.
				int next = index + 1;
				Throwable error;
				try {
					// Cases that end in continue have set index themselves; cases that break, and
					// codes without a case, fall through to advancing to next.
					switch (machine.execute(program[index])) {
					case -55: {
						index = 166;
						continue;
					}
					// Conditional jump: opcode 47 leaves intResult, and a nonzero value goes to
					// 137 while zero goes to 161.
					case -54: {
						machine.execute(47);
						if (machine.intResult != 0) {
							index = 137;
							continue;
						}
						index = 161;
						continue;
					}
					case -53: {
						// Cases that take arguments set intOperand to the argument count, run
						// opcode 6, then read each argument by running opcode 7 and taking popped.
						// Results go back through objectOperand with opcode 1, or through
						// intOperand with opcode 24 for ints.
						machine.intOperand = 1;
						machine.execute(6);
						machine.execute(7);
						Object target = machine.popped;
						int intValue;
						try {
							byte[] bytes = encodedBytes;
							byte arg22 = (byte) bytes[90];
							short index41 = (short) bytes[52];
							Object[] holder39 = new Object[1];
							decodeString(arg22, (short) 922, index41, holder39);
							Class<?> cls42 = Class.forName((String) holder39[0]);
							byte arg23 = (byte) bytes[898];
							short index43 = (short) bytes[20];
							Object[] holder40 = new Object[1];
							decodeString(arg23, (short) 105, index43, holder40);
							// No-argument method on the popped target; its Integer result is
							// unboxed and returned to the machine as an int.
							intValue = (Integer) cls42.getMethod((String) holder40[0], null).invoke(target, null);
						} catch (Throwable cause24) {
							Throwable actionCause = cause24.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause24;
						}
						machine.intOperand = intValue;
						machine.execute(24);
						break;
					}
					case -52: {
						index = 167;
						continue;
					}
					case -51: {
						index = 169;
						continue;
					}
					case -50: {
						// Jumps to 159 only when opcode 46 leaves intResult at 0; otherwise
						// execution continues at next.
						machine.execute(46);
						if (machine.intResult == 0) {
							index = 159;
							continue;
						}
						break;
					}
					case -49: {
						machine.intOperand = 1;
						machine.execute(6);
						machine.execute(10);
						// The int produced by opcode 10 is kept in static phaseA, so it outlives
						// this call and is shared by all instances.
						phaseA = machine.intResult;
						break;
					}
					case -48: {
						// phaseB is assigned only in the static initializer, so this case always
						// pushes 7.
						machine.intOperand = phaseB;
						machine.execute(24);
						break;
					}
					case -47: {
						// The only normal return from parseLicense; every other way out is an
						// exception.
						return;
					}
					case -46: {
						index = 1;
						continue;
					}
					case -45: {
						machine.intOperand = 3;
						machine.execute(6);
						machine.execute(7);
						// Pops the Logger, the message and the Throwable in that order and logs
						// them at error level; nothing is pushed back.
						Logger logger = (Logger) machine.popped;
						machine.execute(7);
						String message = (String) machine.popped;
						machine.execute(7);
						logger.error(message, (Throwable) machine.popped);
						break;
					}
					case -44: {
						index = 139;
						continue;
					}
					case -43: {
						machine.execute(27);
						// The value opcode 27 leaves in popped is thrown here; the catch below
						// routes it like any other failure, so the program can raise into its own
						// handler indexes.
						throw (Throwable) machine.popped;
					}
					case -42: {
						machine.intOperand = 3;
						machine.execute(6);
						machine.execute(7);
						String obj61 = (String) machine.popped;
						machine.execute(7);
						String arg62 = (String) machine.popped;
						machine.execute(7);
						Throwable arg63 = (Throwable) machine.popped;
						// Built from two popped strings and a popped cause, in pop order, and
						// pushed rather than thrown.
						machine.objectOperand = new SDKRuntimeException(obj61, arg62, arg63);
						machine.execute(1);
						break;
					}
					case -41: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Logger logger = (Logger) machine.popped;
						machine.execute(7);
						logger.error((String) machine.popped);
						break;
					}
					case -40: {
						machine.objectOperand = "License file invalid";
						machine.execute(1);
						break;
					}
					case -39: {
						// The static Logger goes onto the machine as an ordinary object operand.
						machine.objectOperand = LOG;
						machine.execute(1);
						break;
					}
					case -38: {
						index = 123;
						continue;
					}
					case -37: {
						index = 115;
						continue;
					}
					case -36: {
						machine.execute(25);
						if (machine.intResult == 0) {
							// Jumps to 114 only when opcode 25 leaves intResult at 0.
							index = 114;
							continue;
						}
						break;
					}
					case -35: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object target = machine.popped;
						machine.execute(7);
						byte[] arg74 = (byte[]) machine.popped;
						int booleanValue;
						try {
							Object[] values6 = new Object[] { arg74 };
							byte[] bytes = encodedBytes;
							byte key18 = (byte) bytes[90];
							short index20 = (short) bytes[228];
							Object[] holder18 = new Object[1];
							decodeString(key18, (short) 182, index20, holder18);
							Class<?> cls19 = Class.forName((String) holder18[0]);
							byte key19 = (byte) (bytes[66] + 1);
							short index21 = (short) bytes[27];
							Object[] holder19 = new Object[1];
							decodeString(key19, (short) 112, index21, holder19);
							// The decoded method takes a byte[] and returns Boolean; true becomes
							// 1 and false 0, pushed as an int.
							booleanValue = ((Boolean) cls19.getMethod((String) holder19[0], byte[].class)
									.invoke(target, values6)).booleanValue() ? 1 : 0;
						} catch (Throwable cause75) {
							Throwable actionCause = cause75.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause75;
						}
						machine.intOperand = booleanValue;
						machine.execute(24);
						break;
					}
					case -34: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object target = machine.popped;
						machine.execute(7);
						byte[] arg78 = (byte[]) machine.popped;
						try {
							Object[] values9 = new Object[] { arg78 };
							byte[] bytes = encodedBytes;
							byte key24 = (byte) bytes[90];
							short index26 = (short) bytes[228];
							Object[] holder22 = new Object[1];
							decodeString(key24, (short) 182, index26, holder22);
							Class<?> cls25 = Class.forName((String) holder22[0]);
							byte key25 = (byte) bytes[66];
							short index27 = (short) bytes[27];
							Object[] holder23 = new Object[1];
							// The class decode matches case -35, but the method name uses seed
							// bytes[66] instead of bytes[66] + 1, with bytes[27] as both offset
							// and length; the call's result is discarded.
							decodeString(key25, index27, (short) index27, holder23);
							cls25.getMethod((String) holder23[0], byte[].class).invoke(target, values9);
						} catch (Throwable cause79) {
							Throwable actionCause = cause79.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause79;
						}
						break;
					}
					case -33: {
						machine.intOperand = 1;
						machine.execute(6);
						machine.execute(7);
						Object target = machine.popped;
						Object result;
						try {
							byte[] bytes = encodedBytes;
							byte key30 = (byte) bytes[90];
							short index31 = (short) bytes[52];
							Object[] holder28 = new Object[1];
							decodeString(key30, token, index31, holder28);
							Class<?> cls31 = Class.forName((String) holder28[0]);
							byte arg29 = (byte) -bytes[3];
							short index32 = (short) bytes[804];
							short index33 = (short) bytes[20];
							Object[] holder33 = new Object[1];
							decodeString(arg29, index32, index33, holder33);
							// No-argument method on the popped target; its result, which may be
							// null, is pushed as an object.
							result = cls31.getMethod((String) holder33[0], null).invoke(target, null);
						} catch (Throwable cause34) {
							Throwable actionCause = cause34.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause34;
						}
						machine.objectOperand = result;
						machine.execute(1);
						break;
					}
					case -32: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object value48 = machine.popped;
						machine.execute(7);
						Object value49 = machine.popped;
						try {
							Object[] values = new Object[] { value49 };
							byte[] bytes = encodedBytes;
							byte key32 = (byte) bytes[90];
							short index47 = (short) bytes[228];
							Object[] holder44 = new Object[1];
							decodeString(key32, (short) 182, index47, holder44);
							// Cases -35, -34 and -31 decode their class with these same arguments,
							// so all four cases use one class.
							Class<?> cls39 = Class.forName((String) holder44[0]);
							byte key33 = (byte) (bytes[90] - 1);
							short index52 = (short) bytes[7];
							Object[] holder46 = new Object[1];
							decodeString(key33, (short) 96, index52, holder46);
							String methodName46 = (String) holder46[0];
							byte key34 = (byte) bytes[90];
							short index53 = (short) bytes[228];
							Class[] paramTypes46 = new Class[1];
							Object[] holder47 = new Object[1];
							decodeString(key34, (short) 204, index53, holder47);
							paramTypes46[0] = Class.forName((String) holder47[0]);
							// Calls a one-argument method on the first popped value with the
							// second as argument; the return value is dropped and nothing is
							// pushed back.
							cls39.getMethod(methodName46, paramTypes46).invoke(value48, values);
						} catch (Throwable cause45) {
							Throwable actionCause = cause45.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause45;
						}
						break;
					}
					case -31: {
						machine.intOperand = 1;
						machine.execute(6);
						machine.execute(7);
						Object obj88 = machine.popped;
						Object obj89;
						try {
							Object[] objs49 = new Object[] { obj88 };
							byte[] bytes = encodedBytes;
							byte arg48 = (byte) bytes[90];
							short index54 = (short) bytes[228];
							Object[] holder50 = new Object[1];
							decodeString(arg48, (short) 182, index54, holder50);
							Class<?> cls51 = Class.forName((String) holder50[0]);
							byte arg49 = (byte) -bytes[3];
							short index55 = (short) bytes[11];
							Object[] holder54 = new Object[1];
							decodeString(arg49, (short) 944, index55, holder54);
							String arg92 = (String) holder54[0];
							byte key34 = (byte) bytes[90];
							short index56 = (short) bytes[52];
							Class[] paramTypes51 = new Class[1];
							Object[] holder55 = new Object[1];
							decodeString(key34, token, index56, holder55);
							paramTypes51[0] = Class.forName((String) holder55[0]);
							// The null receiver makes this a static call with the popped value;
							// its method-name decode matches case -29's, while the declaring class
							// differs.
							obj89 = cls51.getMethod(arg92, paramTypes51).invoke(null, objs49);
						} catch (Throwable cause52) {
							Throwable actionCause = cause52.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause52;
						}
						machine.objectOperand = obj89;
						machine.execute(1);
						break;
					}
					case -30: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object value55 = machine.popped;
						machine.execute(7);
						Object value56 = machine.popped;
						Object result2;
						try {
							Object[] values50 = new Object[] { value56 };
							byte[] bytes = encodedBytes;
							byte arg51 = (byte) bytes[90];
							short index62 = (short) bytes[839];
							Object[] holder57 = new Object[1];
							decodeString(arg51, (short) 859, index62, holder57);
							Class<?> cls54 = Class.forName((String) holder57[0]);
							byte arg52 = (byte) -bytes[3];
							short index60 = (short) bytes[14];
							Object[] holder58 = new Object[1];
							decodeString(arg52, (short) 135, index60, holder58);
							String arg94 = (String) holder58[0];
							byte key36 = (byte) bytes[90];
							short index63 = (short) bytes[23];
							short argTypeIndex2 = (short) -bytes[179];
							Class[] paramTypes56 = new Class[1];
							Object[] holder59 = new Object[1];
							decodeString(key36, index63, argTypeIndex2, holder59);
							paramTypes56[0] = Class.forName((String) holder59[0]);
							// Instance call on the first popped value with the second as argument;
							// the class decode matches case -29's, and the parameter type takes
							// its length from the negated byte bytes[179].
							result2 = cls54.getMethod(arg94, paramTypes56).invoke(value55, values50);
						} catch (Throwable cause56) {
							Throwable actionCause = cause56.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause56;
						}
						machine.objectOperand = result2;
						machine.execute(1);
						break;
					}
					case -29: {
						machine.intOperand = 1;
						machine.execute(6);
						machine.execute(7);
						Object value57 = machine.popped;
						Object result3;
						try {
							Object[] values51 = new Object[] { value57 };
							byte[] bytes = encodedBytes;
							byte arg53 = (byte) bytes[90];
							short i63 = (short) bytes[839];
							Object[] holder61 = new Object[1];
							decodeString(arg53, (short) 859, i63, holder61);
							Class<?> cls57 = Class.forName((String) holder61[0]);
							byte arg54 = (byte) -bytes[3];
							short index65 = (short) bytes[11];
							Object[] holder62 = new Object[1];
							decodeString(arg54, (short) 944, index65, holder62);
							String arg97 = (String) holder62[0];
							byte key40 = (byte) bytes[90];
							short argTypeIndex3 = (short) bytes[52];
							Class[] paramTypes61 = new Class[1];
							Object[] holder63 = new Object[1];
							decodeString(key40, token, argTypeIndex3, holder63);
							paramTypes61[0] = Class.forName((String) holder63[0]);
							result3 = cls57.getMethod(arg97, paramTypes61).invoke(null, values51);
						} catch (Throwable cause61) {
							Throwable actionCause = cause61.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause61;
						}
						machine.objectOperand = result3;
						machine.execute(1);
						break;
					}
					case -28: {
						machine.intOperand = 1;
						machine.execute(6);
						machine.execute(7);
						byte[] bytes100 = (byte[]) machine.popped;
						Object result4;
						try {
							Object[] values52 = new Object[] { bytes100 };
							byte[] bytes = encodedBytes;
							byte arg55 = (byte) bytes[90];
							short i66 = (short) bytes[75];
							Object[] holder65 = new Object[1];
							decodeString(arg55, (short) 805, i66, holder65);
							// Creates an instance of a decoded class through its byte[]
							// constructor, passing the popped array.
							result4 = Class.forName((String) holder65[0]).getDeclaredConstructor(byte[].class)
									.newInstance(values52);
						} catch (Throwable cause64) {
							Throwable actionCause = cause64.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause64;
						}
						machine.objectOperand = result4;
						machine.execute(1);
						break;
					}
					case -27: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object value62 = machine.popped;
						machine.execute(10);
						int value63 = machine.intResult;
						Object result5;
						try {
							// Arguments are the popped object first, then the int produced by
							// opcode 10, matching parameter types of a decoded class and
							// int.class.
							Object[] values53 = new Object[2];
							values53[1] = value63;
							values53[0] = value62;
							byte[] bytes = encodedBytes;
							byte arg58 = (byte) -bytes[856];
							short i71 = (short) 882;
							Object[] holder69 = new Object[1];
							// 882 & 0x1f is 18, so this decode yields a 19-character class name.
							decodeString(arg58, i71, (short) (i71 & 0x1f), holder69);
							Class<?> cls64 = Class.forName((String) holder69[0]);
							// With stateCode at 55 the seed is 56.
							byte arg59 = (byte) (stateCode + 1);
							short index71 = (short) bytes[11];
							short argTypeIndex4 = (short) bytes[27];
							Object[] holder70 = new Object[1];
							decodeString(arg59, index71, argTypeIndex4, holder70);
							String arg60 = (String) holder70[0];
							byte key46 = (byte) bytes[90];
							short argTypeIndex5 = (short) bytes[52];
							Class[] paramTypes70 = new Class[2];
							Object[] holder71 = new Object[1];
							decodeString(key46, token, argTypeIndex5, holder71);
							paramTypes70[0] = Class.forName((String) holder71[0]);
							paramTypes70[1] = int.class;
							result5 = cls64.getMethod(arg60, paramTypes70).invoke(null, values53);
						} catch (Throwable cause70) {
							Throwable actionCause = cause70.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause70;
						}
						machine.objectOperand = result5;
						machine.execute(1);
						break;
					}
					case -26: {
						machine.intOperand = 1;
						machine.execute(6);
						machine.execute(7);
						Object value73 = machine.popped;
						Object result6;
						try {
							byte[] bytes = encodedBytes;
							byte arg61 = (byte) bytes[90];
							short i72 = (short) bytes[52];
							Object[] holder73 = new Object[1];
							decodeString(arg61, (short) 922, i72, holder73);
							Class<?> cls70 = Class.forName((String) holder73[0]);
							byte arg62 = (byte) (bytes[66] - 1);
							short argTypeIndex7 = (short) bytes[20];
							Object[] holder74 = new Object[1];
							decodeString(arg62, (short) 937, argTypeIndex7, holder74);
							// Shares its class decode with case -53, but the no-argument method's
							// result is pushed as an object instead of an int.
							result6 = cls70.getMethod((String) holder74[0], null).invoke(value73, null);
						} catch (Throwable cause74) {
							Throwable actionCause = cause74.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause74;
						}
						machine.objectOperand = result6;
						machine.execute(1);
						break;
					}
					case -25: {
						// Cases like this push a fixed string constant; which later instruction
						// consumes it is decided by the program.
						machine.objectOperand = "issuedDate";
						machine.execute(1);
						break;
					}
					case -24: {
						machine.objectOperand = "features";
						machine.execute(1);
						break;
					}
					case -23: {
						machine.objectOperand = "platform";
						machine.execute(1);
						break;
					}
					case -22: {
						machine.intOperand = 3;
						machine.execute(6);
						machine.execute(7);
						Object value75 = machine.popped;
						machine.execute(7);
						Object value76 = machine.popped;
						machine.execute(7);
						Object value77 = machine.popped;
						Object result7;
						try {
							Object[] values58 = new Object[2];
							// The receiver is the first popped value; the second and third become
							// the two arguments in that order.
							values58[1] = value77;
							values58[0] = value76;
							byte[] bytes = encodedBytes;
							byte arg63 = (byte) bytes[90];
							short i73 = (short) bytes[52];
							Object[] holder76 = new Object[1];
							decodeString(arg63, token, i73, holder76);
							Class<?> cls72 = Class.forName((String) holder76[0]);
							short index75 = (short) bytes[48];
							short index76 = (short) bytes[245];
							Object[] holder77 = new Object[1];
							decodeString((byte) 70, index75, index76, holder77);
							String arg66 = (String) holder77[0];
							byte arg67 = (byte) bytes[90];
							short index77 = (short) 148;
							short index78 = (short) -bytes[13];
							Class[] paramTypes78 = new Class[2];
							Object[] holder78 = new Object[1];
							decodeString(arg67, index77, index78, holder78);
							paramTypes78[0] = Class.forName((String) holder78[0]);
							byte arg68 = (byte) bytes[90];
							short index79 = (short) -bytes[13];
							Object[] holder79 = new Object[1];
							decodeString(arg68, index77, index79, holder79);
							// Both parameter types come from identical decode arguments, so the
							// method takes two values of the same class.
							paramTypes78[1] = Class.forName((String) holder79[0]);
							result7 = cls72.getMethod(arg66, paramTypes78).invoke(value75, values58);
						} catch (Throwable cause78) {
							Throwable actionCause = cause78.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause78;
						}
						machine.objectOperand = result7;
						machine.execute(1);
						break;
					}
					case -21: {
						machine.objectOperand = "";
						machine.execute(1);
						break;
					}
					case -20: {
						machine.objectOperand = "\"";
						machine.execute(1);
						break;
					}
					case -19: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object result8 = machine.popped;
						machine.execute(7);
						Object value84 = machine.popped;
						Object result9;
						try {
							Object[] values63 = new Object[] { value84 };
							// With stateCode at 55 the offset is 959, so this decode reads from
							// table position 964 onward.
							short index88 = (short) (stateCode | 0x388);
							byte[] bytes = encodedBytes;
							short argTypeIndex8 = (short) bytes[149];
							Object[] holder86 = new Object[1];
							decodeString((byte) 67, index88, argTypeIndex8, holder86);
							Class<?> cls87 = Class.forName((String) holder86[0]);
							byte arg71 = (byte) bytes[90];
							short index91 = (short) bytes[10];
							Object[] holder87 = new Object[1];
							decodeString(arg71, (short) 132, index91, holder87);
							String arg84 = (String) holder87[0];
							byte key64 = (byte) bytes[90];
							short argTypeIndex9 = (short) bytes[52];
							Class[] paramTypes87 = new Class[1];
							Object[] holder88 = new Object[1];
							decodeString(key64, token, argTypeIndex9, holder88);
							paramTypes87[0] = Class.forName((String) holder88[0]);
							result9 = cls87.getMethod(arg84, paramTypes87).invoke(result8, values63);
						} catch (Throwable cause87) {
							Throwable actionCause = cause87.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause87;
						}
						machine.objectOperand = result9;
						machine.execute(1);
						break;
					}
					case -18: {
						byte[] bytes117 = encodedBytes;
						byte i92 = bytes117[16];
						byte key66 = (byte) i92;
						Object[] holder90 = new Object[1];
						decodeString(key66, (short) (key66 | 0x325), (short) i92, holder90);
						// Pushes the same string as method in the program setup, since the decode
						// arguments are identical.
						machine.objectOperand = (String) holder90[0];
						machine.execute(1);
						break;
					}
					case -17: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object value92 = machine.popped;
						machine.execute(7);
						Object value93 = machine.popped;
						Object result12;
						try {
							Object[] values73 = new Object[] { value93 };
							int code = stateCode;
							Object[] holder95 = new Object[1];
							// With stateCode at 55 the length is 18 and the method-name offset
							// below is 38; case -6 decodes its class with the same seed, offset
							// and length.
							decodeString((byte) 67, (short) 78, (short) (code & 0x5a), holder95);
							Class<?> cls94 = Class.forName((String) holder95[0]);
							byte[] bytes = encodedBytes;
							byte arg77 = (byte) -bytes[3];
							short index97 = (short) bytes[4];
							Object[] holder96 = new Object[1];
							decodeString(arg77, (short) (code & 0xee), index97, holder96);
							String methodName95 = (String) holder96[0];
							byte key74 = (byte) bytes[90];
							short argTypeIndex11 = (short) bytes[52];
							Class[] paramTypes95 = new Class[1];
							Object[] holder97 = new Object[1];
							decodeString(key74, token, argTypeIndex11, holder97);
							paramTypes95[0] = Class.forName((String) holder97[0]);
							result12 = cls94.getMethod(methodName95, paramTypes95).invoke(value92, values73);
						} catch (Throwable cause95) {
							Throwable actionCause = cause95.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause95;
						}
						machine.objectOperand = result12;
						machine.execute(1);
						break;
					}
					case -16: {
						machine.objectOperand = "schemes";
						machine.execute(1);
						break;
					}
					case -15: {
						machine.objectOperand = "expiration";
						machine.execute(1);
						break;
					}
					case -14: {
						machine.objectOperand = "packageId";
						machine.execute(1);
						break;
					}
					case -13: {
						machine.objectOperand = "sdkReferenceNumber";
						machine.execute(1);
						break;
					}
					case -12: {
						machine.objectOperand = "licensee";
						machine.execute(1);
						break;
					}
					case -11: {
						machine.objectOperand = "productVersion";
						machine.execute(1);
						break;
					}
					case -10: {
						machine.objectOperand = "|";
						machine.execute(1);
						break;
					}
					case -9: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object value100 = machine.popped;
						machine.execute(7);
						Object value101 = machine.popped;
						Object result13;
						try {
							Object[] values78 = new Object[] { value101 };
							byte[] bytes = encodedBytes;
							byte key80 = (byte) bytes[90];
							short i101 = (short) bytes[228];
							Object[] holder103 = new Object[1];
							// Case -7 decodes its class with these same arguments, so this method
							// belongs to the class that case constructs.
							decodeString(key80, (short) 900, i101, holder103);
							Class<?> cls102 = Class.forName((String) holder103[0]);
							byte arg85 = (byte) -bytes[856];
							short argTypeIndex12 = (short) bytes[27];
							Object[] holder104 = new Object[1];
							decodeString(arg85, (short) 954, argTypeIndex12, holder104);
							String arg86 = (String) holder104[0];
							byte key82 = (byte) bytes[90];
							short argTypeIndex13 = (short) bytes[52];
							Class[] paramTypes104 = new Class[1];
							Object[] holder105 = new Object[1];
							decodeString(key82, token, argTypeIndex13, holder105);
							paramTypes104[0] = Class.forName((String) holder105[0]);
							result13 = cls102.getMethod(arg86, paramTypes104).invoke(value100, values78);
						} catch (Throwable cause104) {
							Throwable actionCause = cause104.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause104;
						}
						machine.objectOperand = result13;
						machine.execute(1);
						break;
					}
					case -8: {
						machine.objectOperand = "productName";
						machine.execute(1);
						break;
					}
					case -7: {
						Object result14;
						try {
							byte[] bytes = encodedBytes;
							byte arg87 = (byte) bytes[90];
							short argTypeIndex13 = (short) bytes[228];
							Object[] holder106 = new Object[1];
							decodeString(arg87, (short) 900, argTypeIndex13, holder106);
							// Creates an instance of a decoded class through its no-argument
							// constructor and pushes it.
							result14 = Class.forName((String) holder106[0]).getDeclaredConstructor(null)
									.newInstance(null);
						} catch (Throwable cause106) {
							Throwable actionCause = cause106.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause106;
						}
						machine.objectOperand = result14;
						machine.execute(1);
						break;
					}
					case -6: {
						machine.intOperand = 2;
						machine.execute(6);
						machine.execute(7);
						Object licObject8 = machine.popped;
						machine.execute(7);
						Object argument = machine.popped;
						Object result15;
						try {
							Object[] licObject10 = new Object[] { argument };
							short argTypeIndex14 = (short) (stateCode & 0x5a);
							Object[] holder110 = new Object[1];
							decodeString((byte) 67, (short) 78, argTypeIndex14, holder110);
							Class<?> cls109 = Class.forName((String) holder110[0]);
							byte[] bytes = encodedBytes;
							byte arg91 = (byte) -bytes[3];
							short argTypeIndex15 = (short) bytes[255];
							Object[] holder112 = new Object[1];
							decodeString(arg91, (short) 797, argTypeIndex15, holder112);
							String arg92 = (String) holder112[0];
							byte key87 = (byte) bytes[90];
							short argTypeIndex16 = (short) bytes[52];
							Class[] paramTypes111 = new Class[1];
							Object[] holder113 = new Object[1];
							decodeString(key87, token, argTypeIndex16, holder113);
							paramTypes111[0] = Class.forName((String) holder113[0]);
							result15 = cls109.getMethod(arg92, paramTypes111).invoke(licObject8, licObject10);
						} catch (Throwable cause111) {
							Throwable actionCause = cause111.getCause();
							if (actionCause != null) {
								throw actionCause;
							}
							throw cause111;
						}
						machine.objectOperand = result15;
						machine.execute(1);
						break;
					}
					case -5: {
						machine.objectOperand = "licenseKey";
						machine.execute(1);
						break;
					}
					case -4: {
						// Cases -21, -4 and -2 push the same literal.
						machine.objectOperand = "";
						machine.execute(1);
						break;
					}
					case -3: {
						machine.objectOperand = "RSA";
						machine.execute(1);
						break;
					}
					case -2: {
						machine.objectOperand = "";
						machine.execute(1);
						break;
					}
					case -1: {
						index = 133;
						continue;
					}
					default:
						break;
					}
					// Reached after any case that breaks and for codes without a case.
					index = next;
					continue;
				} catch (Throwable cause137) {
					// Catches everything thrown while running the instruction, including unwrapped
					// reflective failures and the explicit throw of case -43.
					error = cause137;
				}

				// Jumps to the program's exception handler when the failed instruction lies in a covered range,
				// otherwise the exception leaves the method
				byte[] table3 = encodedBytes;
				byte arg105 = (byte) table3[90];
				short index113 = (short) 841;
				int code = stateCode;
				Object[] holder113 = new Object[1];
				// Both type tests decode with identical arguments, so they check the same class;
				// with stateCode at 55 the length is 18.
				decodeString(arg105, index113, (short) (code & 0x5a), holder113);
				// Example: a failure at index 50 gives next 51, and an error of the decoded class
				// resumes at 124. next 115 satisfies this first test as well.
				if (Class.forName((String) holder113[0]).isInstance(error) && next >= 1 && next <= 115) {
					index = 124;
				} else {
					byte arg106 = (byte) table3[90];
					Object[] holder114 = new Object[1];
					decodeString(arg106, index113, (short) (code & 0x5a), holder114);
					if (Class.forName((String) holder114[0]).isInstance(error) && next >= 115 && next <= 123) {
						index = 124;
					} else {
						// A failure whose next lies in 162 to 166 resumes at 160 whatever its
						// type: a failure at index 163 gives next 164 and resumes at 160. Anything
						// else is rethrown and reaches the outer catch.
						if (next < 162 || next > 166) {
							throw error;
						}
						index = 160;
					}
				}
				// The caught throwable goes to the machine through objectOperand and opcode 48
				// before the loop resumes at the chosen handler index.
				machine.objectOperand = error;
				machine.execute(48);
			}
		} catch (final Throwable cause) {
			// Rethrows the failure unchanged, so checked exceptions reach the caller even though
			// parseLicense declares none.
			throw sneakyThrow(cause);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call sites T is inferred as RuntimeException, so no throws clause is needed, and
		// because the cast is erased the original throwable is thrown. The method never returns;
		// its return type only lets callers write throw sneakyThrow(cause) to end a path.
		throw (T) thrown;
	}
}
