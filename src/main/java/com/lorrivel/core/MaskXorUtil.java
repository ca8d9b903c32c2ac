package com.lorrivel.core;

/**
 * Mask-based XOR transformation utility.
 *
 * Each bit in the mask selects which bytes should be transformed.
 *
 * <b>Note:</b> Applying the same transformation twice restores the original data.
 */
public final class MaskXorUtil {

	/**
	 * Applies XOR transformation to selected bytes based on a mask.
	 *
	 * A bit set in the mask enables transformation of the corresponding byte.
	 *
	 * @param data
	 *            byte array to transform (modified in place)
	 * @param operand
	 *            byte value used for XOR operation
	 * @param selectionMask
	 *            64-bit mask controlling which bytes are transformed
	 */
	public static void xorMasked(byte[] data, byte operand, long selectionMask) {
		for (int i = 0; i < data.length; i++) {
			if ((selectionMask & (1L << i)) != 0) {
				data[i] ^= operand;
			}
		}
	}

}
