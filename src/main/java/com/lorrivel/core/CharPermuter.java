package com.lorrivel.core;

/**
 * Reorders characters: up to four characters whose bit in the mask equals the
 * given value go to the front, the others are placed from index 4 onwards.
 */
public class CharPermuter {
	public int endBits;
	public int startBits;

	public static char[] permute(long value, char[] tokens, int threshold) {
		char[] result = new char[tokens.length];
		int kept = 0;
		int discarded = 4;
		for (int i = 0; i < tokens.length; i++) {
			if (((value >>> i) & 1) == threshold && kept < 4) {
				result[kept] = tokens[i];
				kept++;
			} else if (discarded >= result.length) {
				result[kept] = tokens[i];
				kept++;
			} else {
				result[discarded] = tokens[i];
				discarded++;
			}
		}

		return result;
	}
}
