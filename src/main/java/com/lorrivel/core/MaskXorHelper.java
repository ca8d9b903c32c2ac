/*
 * XORs c into each byte of block1 whose bit is set in block2.
 */
package com.lorrivel.core;

public class MaskXorHelper {
	public static void xorMasked(byte[] block1, byte c, long block2) {
		for (int i = 0; i < block1.length; i++) {
			if ((block2 & (1L << i)) != 0) {
				block1[i] = (byte) (block1[i] ^ c);
			}
		}
	}
}
