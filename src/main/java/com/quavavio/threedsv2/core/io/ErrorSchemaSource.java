/*
 * Builds the error-message schema by turning a byte table into an integer program and running it.
 * decodeString rebuilds each needed string from encodedData. createSchema uses those strings to
 * reflectively split one decoded text into parts and convert each part to an int. It then steps
 * through that array with a StackMachine7 bound to this source, whose negative return codes make
 * the loop supply field names and patterns, register fields, update the static flags or jump,
 * until code -20 returns the Schema. The static initializer fills encodedData before any method
 * can read it.
 */
package com.quavavio.threedsv2.core.io;

import com.quavavio.threedsv2.common.schema.Schema;

import java.io.IOException;

/**
 * Builds a Schema by decoding an instruction program from encodedData and running it on a
 * StackMachine7; field names and patterns come from the switch in createSchema.
 */
public class ErrorSchemaSource extends BaseSchemaSource 
{
    public static int decodeOffset = 0;
    public static byte [] encodedData = null;
    /**
     * Shared by every instance and thread because it is static; case -22 writes it from the
     * machine's intResult and case -26 feeds it back through opcode 12, so its value carries over
     * between createSchema calls.
     */
    private static int stateFlag;
    /**
     * Same sharing rules as stateFlag, starting at 1; case -27 writes it and case -21 reads it.
     */
    private static int toggleFlag;
    static {
        // Runs before the flag assignments and before any createSchema call, so every decodeString
        // call sees a non-null table.
        initEncodedData();
        stateFlag = 0;
        toggleFlag = 1;
    }
    /**
     * Produces a string of len + 1 bytes, delivered through output[0] rather than returned. The
     * first byte is shift2 + 44, and each later byte is the previous one plus data[iz] + 2,
     * reading encodedData from index shift1 + 4 onward. For example, len 2 reads two table entries
     * and yields three characters.
     */
    private static void decodeString(byte shift1, int len, byte shift2, Object[] output)
    {
        byte[] data = encodedData;
        int value = shift2 + 44;
        int ln = len + 1;
        // shift1 only selects where in the table the deltas begin; it never enters the byte
        // arithmetic.
        int iz = shift1 + 4;
        byte[] target = new byte[ln];
        decode: {
            int delta;
            int i;
            if (data == null) {
                delta = value;
                i = 0;
                value = ln;
            } else {
                i = 0;
                // The seed byte comes first, so a len of 0 returns immediately with a
                // one-character string and reads nothing from the table.
                target[i++] = (byte) value;
                if (i == ln) {
                    break decode;
                }
                delta = data[iz];
            }
            while (true) {
                iz++;
                // Arithmetic is on int and truncated by the byte cast, so sums past 127 wrap into
                // negative bytes.
                value = value + delta + 2;
                target[i++] = (byte) value;
                if (i == ln) break;
                delta = data[iz];
            }
        }
        // The hibyte of 0 makes each char the unsigned value of its byte, 0 to 255, with no
        // charset involved.
        output[0] = new String(target, 0);
    }
    static void initEncodedData() {
            ErrorSchemaSource.encodedData = new byte[] {42, 31, -113, -25, -5, -6, -5, 9, -23, 9, 7, -18, -24, 21, 3, 4, -32, 9, 9, 7, -18, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9, -11, 19, -23, -53, 60, -13, 11, -9, -59, 25, 35, 4, -17, 0, -4, 11, 2, -7, 4, -8, -1, 3, -8, -1, 4, -9, -1, 5, -10, 7, -11, -1, 6, -11, 4, -8, -1, 7, -12, -1, 8, -13, -1, 5, -10, 7, -11, -1, 6, -11, 4, -8, -1, 9, -14, -1, 8, -13, -1, 5, -10, 7, -11, -1, 6, -11, 4, -8, -1, 10, -15, -1, 2, -3, -6, -1, 5, -10, 7, -11, -1, 6, -11, 4, -8, -1, 2, -2, -7, -1, 2, -1, -8, -1, 5, -10, 9, -13, -1, 6, -11, 4, -8, -1, 2, 0, -9, -1, 2, 1, -10, 9, -13, -1, 6, -11, 4, -8, -1, 2, 2, -11, -1, 2, 1, -10, 9, -13, -1, 6, -11, 4, -8, -1, 2, 3, -12, -1, 2, 1, -10, 9, -13, -1, 6, -11, 4, -8, -1, 2, 4, -13, -1, 2, 5, -14, 10, -14, 11, -15, -1, 2, 6, -15, 3, -2, -7, -1, 3, -4, -6, -1, 3, -3, -7, 3, 0, -9, 3, 1, -10, 3, 2, -11, 3, 3, -12, 3, 4, -13, 3, 5, -14, 3, 6, -15, 4, -4, -6, 4, -3, -7, 4, -2, -8, 3, 1, -10, 4, -1, -9, 4, 0, -10, 4, 1, -11, 4, 2, -12, 4, 3, -13, 4, 4, -14, 4, 5, -15, 3, 2, -11, 5, -5, -6, 5, -4, -7, -1, 3, -2, -8, 5, -3, -8, -1, 3, -1, -9, -1, 3, 0, -10, -1, 3, 1, -11, -1, 3, 1, -11, -1, 3, 2, -12, 5, -1, -10, 4, -2, -8, 4, -1, -9, 11, -15, 4, -2, -8, 5, 0, -11, 5, 1, -12, 5, 2, -13, 5, 3, -14, 3, 2, -11, 5, 0, -11, 5, 4, -15, 6, -6, -6, 6, -5, -7, 5, -5, -6, 5, -4, -7, -1, 3, 3, -13, 5, -3, -8, -1, 3, 4, -14, -1, 3, 5, -15, -1, 4, -5, -6, -1, 4, -5};
            ErrorSchemaSource.decodeOffset = 171;
    }
    /**
     * super() runs first so both validator lists exist; msgVersion goes to the pre-validator and
     * forMsgType to the post-validator.
     */
    public ErrorSchemaSource(String msgVersion, String forMsgType)
    {
        super();
        addPreValidator(new MessageVersionValidator(msgVersion));
        addPostValidator(new DuplicateDataValidator(forMsgType));
    }

	@Override
	public Schema createSchema() throws IOException
	{
        // Everything, including checked reflection failures, is routed to rethrowUnchecked at the
        // end, so callers see the original throwable.
        try {
		StackMachine7 context = new StackMachine7(this);
        // Decode the instruction program text and split it into its parts via reflection
        byte sourceSeed = (byte) 48;
        byte[] data = encodedData;
        byte sourceShift = (byte) data[145];
        Object[] decodedSource = new Object[1];
        // 48 | 0x10e is 318, so the program text is 319 characters long and its deltas start at
        // table index 52.
        decodeString(sourceSeed, (short) (sourceSeed | 0x10e), sourceShift, decodedSource);
        String programSource = (String) decodedSource[0];
        byte argumentSeed = (byte) -data[16];
        short argumentLength = (short) data[49];
        Object[] decodedArgument = new Object[1];
        decodeString(argumentSeed, argumentLength, (byte) argumentLength, decodedArgument);
        String sourceArgument = (String) decodedArgument[0];
        byte typeShift;
        Object[] parts;
        try {
            Object[] arguments = {sourceArgument};
            byte typeSeed = (byte) -data[48];
            short typeLength = (short) -data[106];
            typeShift = (byte) 62;
            Object[] decodedType = new Object[1];
            decodeString(typeSeed, typeLength, typeShift, decodedType);
            // The class name and the parameter class at the next decode come from identical
            // arguments, so both resolve to the same class.
            Class<?> sourceClass = Class.forName((String) decodedType[0]);
            byte nameSeed = (byte) data[49];
            short nameLength = (short) data[15];
            Object[] decodedName = new Object[1];
            decodeString(nameSeed, nameLength, (byte) (nameLength | 0x43), decodedName);
            String methodName = (String) decodedName[0];
            byte parameterSeed = (byte) -data[48];
            short parameterLength = (short) -data[106];
            Class[] parameterTypes = new Class[1];
            Object[] decodedParameter = new Object[1];
            decodeString(parameterSeed, parameterLength, typeShift, decodedParameter);
            parameterTypes[0] = Class.forName((String) decodedParameter[0]);
            // programSource is the receiver and sourceArgument the single argument; the result
            // must be an Object[], one element per instruction.
            parts = (Object[]) sourceClass.getMethod(methodName, parameterTypes).invoke(programSource, arguments);
        } catch (Throwable e) {
            // Reflective calls wrap the real exception, so its cause is thrown when present and
            // the throwable itself otherwise.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
        // Convert every part into an integer instruction
        int[] program = new int[parts.length];
        // Each part goes through two reflective calls: a static conversion, then a no-argument
        // method on its result that yields the int.
        for (int p = 0; p < parts.length; p++) {
            Object part = parts[p];
            byte[] table;
            Object converted;
            try {
                Object[] arguments = {part};
                table = encodedData;
                byte classSeed = (byte) -table[16];
                short classLength = (short) (classSeed >>> 1);
                Object[] decodedClass = new Object[1];
                // Uses the same arguments as the later decode in the next block, so both look up
                // the same class.
                decodeString(classSeed, classLength, (byte) (classLength | 0x2e), decodedClass);
                Class<?> convertClass = Class.forName((String) decodedClass[0]);
                byte nameSeed = (byte) table[15];
                short nameLength = (short) table[68];
                Object[] decodedName = new Object[1];
                decodeString(nameSeed, nameLength, (byte) 74, decodedName);
                String methodName = (String) decodedName[0];
                byte parameterSeed = (byte) -table[48];
                short parameterLength = (short) -table[106];
                Class[] parameterTypes = new Class[1];
                Object[] decodedParameter = new Object[1];
                // typeShift is still set from the first block; its catch always throws, so the
                // compiler accepts it as assigned here.
                decodeString(parameterSeed, parameterLength, typeShift, decodedParameter);
                parameterTypes[0] = Class.forName((String) decodedParameter[0]);
                // The null receiver means the decoded method must be static.
                converted = convertClass.getMethod(methodName, parameterTypes).invoke(null, arguments);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int intValue;
            try {
                byte classSeed = (byte) -table[16];
                short classLength = (short) (classSeed >>> 1);
                Object[] decodedClass = new Object[1];
                decodeString(classSeed, classLength, (byte) (classLength | 0x2e), decodedClass);
                Class<?> convertClass = Class.forName((String) decodedClass[0]);
                byte nameSeed = (byte) table[105];
                short nameLength = (short) table[10];
                byte nameShift = (byte) (table[25] + 1);
                Object[] decodedName = new Object[1];
                decodeString(nameSeed, nameLength, nameShift, decodedName);
                // The null parameter list selects a no-argument method, and its result is unboxed
                // through Integer.
                intValue = (Integer) convertClass.getMethod((String) decodedName[0], null).invoke(converted, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            program[p] = intValue;
        }
        // Interpret the instruction program
        int i = 0;
        // i indexes program; the only normal exit is case -20, and any other path ends in an
        // exception.
        while (true) {
               // Computed before execute, so non-jump cases advance to the following instruction.
               int next = i + 1;
               // Non-negative codes and unlisted ones fall through to i = next; negative ones ask
               // the host to act between machine steps.
               switch(context.execute(program[i])) {
               // Jump cases assign i and continue, skipping the i = next below.
               case -1:
                   i=49;
                   continue;
               case -2:
                   // Each field-name and pattern case hands a constant to the machine as
                   // objectOperand through opcode 1.
                   context.objectOperand = "errorCode";
                   context.execute(1);
                   break;
               case -3:
                   // Accepts empty or exactly three digits, such as "101".
                   context.objectOperand = "^$|^\\d{3}$";
                   context.execute(1);
                   break;
               case -4:
                   context.intOperand = 1;
                   context.execute(3);
                   context.execute(4);
                   // Opcodes 3 and 4 with operand 1 fetch one object, which createString wraps
                   // before it is handed back through opcode 1.
                   context.objectOperand = BaseSchemaSource.createString((String)context.objectResult);
                   context.execute(1);
                   break;
               // The four reads must stay in this order: owning source, field name, field value,
               // then an int flag that becomes the boolean (any non-zero means true).
               case -5:
                   context.intOperand = 4;
                   context.execute(3);
                   context.execute(4);
                   BaseSchemaSource source = (BaseSchemaSource)context.objectResult;
                   context.execute(4);
                   String fieldName = (String)context.objectResult;
                   context.execute(4);
                   Object fieldValue = context.objectResult;
                   context.execute(6);
                   source.addSchemaField(fieldName, fieldValue, context.intResult!=0);
                   break;
               case -6:
                   context.objectOperand = "errorDescription";
                   context.execute(1);
                   break;
               case -7:
                   // Accepts any string of up to 2048 characters, including the empty string.
                   context.objectOperand = "^.{0,2048}$";
                   context.execute(1);
                   break;
               case -8:
                   context.objectOperand = "errorDetail";
                   context.execute(1);
                   break;
               case -9:
                   context.objectOperand = "errorComponent";
                   context.execute(1);
                   break;
               case -10:
                   // Empty, or exactly one of the letters C, S, D or A.
                   context.objectOperand = "^$|^[CSDA]$";
                   context.execute(1);
                   break;
               case -11:
                   context.objectOperand = "errorMessageType";
                   context.execute(1);
                   break;
               case -12:
                   // Empty, or one of the listed four-letter message types.
                   context.objectOperand = "^$|^(AReq|ARes|CReq|CRes|PReq|PRes|RReq|RRes|Erro)$";
                   context.execute(1);
                   break;
               case -13:
                   context.objectOperand = "sdkTransID";
                   context.execute(1);
                   break;
               case -14:
                   context.objectOperand = BaseSchemaSource.createUuid();
                   context.execute(1);
                   break;
               case -15:
                   context.objectOperand = "threeDSServerTransID";
                   context.execute(1);
                   break;
               case -16:
                   context.objectOperand = "acsTransID";
                   context.execute(1);
                   break;
               case -17:
                   context.intOperand = 1;
                   context.execute(3);
                   context.execute(4);
                   // Reads the schema of the source object fetched from the machine and hands it
                   // back as an operand.
                   context.objectOperand = ((BaseSchemaSource)context.objectResult).getSchema();
                   context.execute(1);
                   break;
               case -18:
                   i=82;
                   continue;
               case -19:
                   i=54;
                   continue;
               case -20:
                   // Opcode 10 must leave the finished Schema in objectResult; a different type
                   // there fails the cast.
                   context.execute(10);
                   return (Schema)context.objectResult;
               case -21:
                   context.intOperand = toggleFlag;
                   context.execute(12);
                   break;
               case -22:
                   context.intOperand = 1;
                   context.execute(3);
                   context.execute(6);
                   stateFlag = context.intResult;
                   break;
               case -23:
                   // Conditional branch: a non-zero intResult continues in sequence, zero jumps to
                   // instruction 80.
                   context.execute(33);
                   if(context.intResult!=0) {
                       break;
                   }
                   i=80;
                   continue;
               case -24:
                   i=81;
                   continue;
               case -25:
                   i=1;
                   continue;
               case -26:
                   context.intOperand = stateFlag;
                   context.execute(12);
                   break;
               case -27:
                   context.intOperand = 1;
                   context.execute(3);
                   context.execute(6);
                   toggleFlag = context.intResult;
                   break;
               case -28:
                   // Same pattern with opcode 42; zero jumps to instruction 103.
                   context.execute(42);
                   if(context.intResult!=0) {
                       break;
                   }
                   i=103;
                   continue;
               case -29:
                   i=104;
                   continue;
               case -30:
                   i=52;
                   continue;
               }
               i = next;
        }
        } catch (Throwable thrown) {
            // Reached for reflection, cast and machine failures alike; the throw keyword satisfies
            // the compiler, since rethrowUnchecked never returns.
            throw rethrowUnchecked(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased, so the throwable leaves unchanged and checked exceptions need
        // no throws clause beyond T.
        throw (T) thrown;
    }
}
