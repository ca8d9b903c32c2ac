/*
 * Runs one 64-bit block, held as two ints, through keyed rounds that use four byte-indexed tables.
 * It then XORs in the last two key entries and writes the halves swapped into ret.
 */
package com.lorrivel.core;

public class BlockCipherCore {

  public static void process(int left, int right, boolean decrypt, int rounds, int[] roundKeys,
      int[][] tables, int[] ret) {
    if (!decrypt) {
      // The key array is reversed in place for this call and restored afterwards, so round 0 uses
      // its last entry.
      reverseKey(roundKeys);
    }
    for (int i = 0; i < rounds; i++) {
      int next = left ^ roundKeys[i];
      int tmp = tables[0][next >>> 24] + tables[1][(next >>> 16) & 0xff];
      tmp = tmp ^ tables[2][(next >>> 8) & 0xff];
      left = right ^ (tmp + tables[3][next & 0xff]);
      right = next;
    }
    left ^= roundKeys[roundKeys.length - 2];
    right ^= roundKeys[roundKeys.length - 1];
    if (!decrypt) {
      reverseKey(roundKeys);
    }
    ret[0] = right;
    ret[1] = left;
  }

  private static void reverseKey(int[] key) {
    for (int i = 0; i < key.length / 2; i++) {
      int tmp = key[i];
      key[i] = key[key.length - i - 1];
      key[key.length - i - 1] = tmp;
    }
  }

}
