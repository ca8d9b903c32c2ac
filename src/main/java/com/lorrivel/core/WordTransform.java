/*
 * Reverses int arrays in place and mixes a word through four byte-indexed boxes.
 */
package com.lorrivel.core;

public class WordTransform {

	public int hiWord;
	public int midWord;
	public int loWord;

	public static void reverse(int[] a) {
		// For odd lengths the middle element stays put.
		for (int i = 0; i < a.length/2; i++) {
			int temp = a[i];
			a[i] = a[(a.length - i - 1)];
			a[(a.length - i - 1)] = temp;
		}
	}

	/** Computes ((S0[b0] + S1[b1]) ^ S2[b2]) + S3[b3] over the four bytes of x. */
	public static int transformWord(int x) {

	    int[][] boxes = CipherTables.current.sBoxes;

	    int b0 = (x >>> 24) & 0xFF;
	    int b1 = (x >>> 16) & 0xFF;
	    int b2 = (x >>> 8)  & 0xFF;
	    int b3 = x & 0xFF;

	    // Since + binds tighter than ^, the sums wrap modulo 2^32.
	    int r = (boxes[0][b0]
		        + boxes[1][b1]
		        ^ boxes[2][b2])
		        + boxes[3][b3];

	    return r;
	}
}
