/*
 * Holds integer codes for UI kinds and maps a code, given as a decimal string, to a Class loaded
 * by name. getActivity parses the string and picks an offset, start and length for that code, some
 * of them read from encodedBytes. decode then builds the class name into a one-element array, and
 * getActivity hands that name to Class.forName. A non-numeric string makes Integer.parseInt throw
 * NumberFormatException, and a name that cannot be loaded throws ClassNotFoundException.
 */
package com.quavavio.threedsv2.core.ui.internal;

public class UIType{
    public static final int HTML = 5, NATIVE = 1, SINGLE_SELECT = 2, MULTI_SELECT = 3, OOB = 4;
    public static final byte[] encodedBytes = {};
    public static final int keyOffset = 6;

    // Decodes a class name from the encoded byte table and stores it in o[0].
    private static void decode(short offset, short start, short length, Object[] o){
        int value = 99 - start * 3;
        int position = offset + 4;
        byte[] source = encodedBytes;
        byte[] decoded = new byte[length + 47];
        int last = length + 46;
        done:
        {
            int step;
            int index;
            if (source == null)
            {
                step = last;
                index = 0;
            }
            else
            {
                index = 0;
                decoded[index] = (byte) value;
                if (index == last)
                    break done;
                index++;
                step = source[position];
            }
            while (true)
            {
                position++;
                value = value - step + 1;
                decoded[index] = (byte) value;
                if (index == last)
                    break;
                index++;
                step = source[position];
            }
        }
        o[0] = new String(decoded, 0);
    }
    public static Class getActivity(String type) throws ClassNotFoundException {
        Object[] o = new Object[1];
        int typeId = Integer.parseInt(type);
        if (typeId == 1){
            short offset = (short) (encodedBytes[19] - 1);
            byte b = (byte) offset;
            decode(offset, b, b, o);
            Class<?> clasz = Class.forName((String) o[0]);
            return clasz;
        }
        else if (typeId == 2){
            byte b = (byte) (encodedBytes[19] - 1);
            decode((short) ((keyOffset | 40)),
                    (byte)b, (byte)encodedBytes[5], o);
            Class<?> clasz = Class.forName((String) o[0]);
            return clasz;
        }
        else if (typeId == 3){
            byte b = (byte) (encodedBytes[19] - 1);
            decode((short) 141,(byte)b,
                    (byte)encodedBytes[20], o);
            Class<?> clasz = Class.forName((String) o[0]);
            return clasz;
        }
        else if (typeId == 4){
            decode((short)(keyOffset | 89),
                    (byte)(encodedBytes[19] - 1),
                    (byte)(encodedBytes[19] - 1), o);
            Class<?> clasz = Class.forName((String) o[0]);
            return clasz;
        }
        else if (typeId != 5)
            return null;
        else {
            decode((short) 189, (byte) (encodedBytes[19] - 1),
                    (byte) encodedBytes[5], o);
            Class<?> clasz = Class.forName((String) o[0]);
            return clasz;
        }
    }
}
