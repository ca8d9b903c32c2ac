/*
 * Decrypts 16-byte blocks from a buffered source using the round tables, inverse S-box and key
 * expansion of AesEngine. Each round picks its source words through inverses of the supplied
 * permutations. fillBuffer gathers a block, decryptBlock writes its plaintext into outputBlock,
 * and the read methods serve those bytes, trimming padding from the block that the one-byte
 * lookahead in nextByte marks as last. Input that is empty or not a whole number of blocks raises
 * IllegalStateException.
 */
package com.lorrivel.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SixteenByteBlockCipherInputStream extends FilterInputStream {

  private static final byte[] INV_SBOX = AesEngine.INV_SBOX;
  private static final int[] roundTable0 = AesEngine.T0;
  private static final int[] roundTable1 = AesEngine.T1;
  private static final int[] roundTable2 = AesEngine.T2;
  private static final int[] roundTable3 = AesEngine.T3;

  private final int rounds;
  /**
   * Working state of four big-endian words, reused for every block.
   */
  private final int[] m;
  private final int[] roundKeys;
  private final byte[] inputBlock = new byte[16];
  private final byte[] outputBlock = new byte[16];
  private int nextByte = Integer.MAX_VALUE;
  private final byte[][] inverseTables;
  private int bufferPos = 16;
  private int bufferLimit = 16;

  public SixteenByteBlockCipherInputStream(InputStream in,
      int rounds,
      byte[] key,
      byte[][] permutations) {
    super(new BufferedInputStream(in, 4096));
    this.rounds = rounds;
    this.m = new int[4];
    // decryptBlock consumes 4 * (rounds + 1) words of this array, for example 44 for 10 rounds.
    this.roundKeys = AesEngine.expandKey(key, rounds);
    byte[][] inverseTables = new byte[permutations.length][];
    // Inverts each permutation so that value j at index k becomes value k at index j; for example
    // {1,2,3,0} gives {3,0,1,2}. Only the first four inverses are used and their entries index m,
    // so they must lie in 0..3.
    for (int i = 0; i < permutations.length; i++) {
      inverseTables[i] = new byte[permutations[i].length];
      for (int j = 0; j < permutations[i].length; j++) {
        inverseTables[i][permutations[i][j]] = (byte) j;
      }
    }
    this.inverseTables = inverseTables;
  }

  private void decryptBlock(byte[] src, byte[] dst) {
    int i;
    int round;

    // The top byte needs no mask because shifting by 24 pushes its sign-extension bits out; the
    // others are masked to 8 bits. Each word is XORed with the first four key words before any
    // round.
    m[0] = (((src[0] << 24) | ((src[1] & 0xff) << 16) | ((src[2] & 0xff) << 8) | (src[3] & 0xff)))
        ^ roundKeys[0];
    m[1] = (((src[4] << 24) | ((src[5] & 0xff) << 16) | ((src[6] & 0xff) << 8) |
        (src[7] & 0xff))) ^ roundKeys[1];
    m[2] = (((src[8] << 24) | ((src[9] & 0xff) << 16) | ((src[10] & 0xff) << 8) |
        (src[11] & 0xff))) ^ roundKeys[2];
    m[3] = (((src[12] << 24) | ((src[13] & 0xff) << 16) | ((src[14] & 0xff) << 8) |
        (src[15] & 0xff))) ^ roundKeys[3];

    // Runs rounds - 1 full rounds, each consuming four key words, so i ends at 4 * rounds for the
    // final round.
    for (round = 1, i = 4; round < rounds; ++round) {
      byte[] inversePermutation0 = inverseTables[0 % 4];
      byte[] inversePermutation1 = inverseTables[1 % 4];
      byte[] inversePermutation2 = inverseTables[2 % 4];
      byte[] inversePermutation3 = inverseTables[3 % 4];
      // Output word k takes its top byte from word inversePermutation0[k], the next from
      // inversePermutation1[k], and so on; with identity permutations each output word reads all
      // four bytes from the same input word.
      int n0 = roundTable0[m[inversePermutation0[0]] >>> 24] ^
          roundTable1[(m[inversePermutation1[0]] >>> 16) & 0xff] ^
          roundTable2[(m[inversePermutation2[0]] >>> 8) & 0xff] ^
          roundTable3[m[inversePermutation3[0]] & 0xff] ^ roundKeys[i++];
      int n1 = roundTable0[m[inversePermutation0[1]] >>> 24] ^
          roundTable1[(m[inversePermutation1[1]] >>> 16) & 0xff] ^
          roundTable2[(m[inversePermutation2[1]] >>> 8) & 0xff] ^
          roundTable3[m[inversePermutation3[1]] & 0xff] ^ roundKeys[i++];
      int n2 = roundTable0[m[inversePermutation0[2]] >>> 24] ^
          roundTable1[(m[inversePermutation1[2]] >>> 16) & 0xff] ^
          roundTable2[(m[inversePermutation2[2]] >>> 8) & 0xff] ^
          roundTable3[m[inversePermutation3[2]] & 0xff] ^ roundKeys[i++];
      int n3 = roundTable0[m[inversePermutation0[3]] >>> 24] ^
          roundTable1[(m[inversePermutation1[3]] >>> 16) & 0xff] ^
          roundTable2[(m[inversePermutation2[3]] >>> 8) & 0xff] ^
          roundTable3[m[inversePermutation3[3]] & 0xff] ^ roundKeys[i++];
      // The new words are built first and stored together because each of them reads the old m.
      m[0] = n0;
      m[1] = n1;
      m[2] = n2;
      m[3] = n3;
    }

    byte[] inversePermutation0 = inverseTables[0 % 4];
    byte[] inversePermutation1 = inverseTables[1 % 4];
    byte[] inversePermutation2 = inverseTables[2 % 4];
    byte[] inversePermutation3 = inverseTables[3 % 4];
    // The last round skips the tables: each output byte is the inverse S-box of a state byte XORed
    // with the matching byte of a key word, and the byte cast drops the shifted key's upper bits.
    int tmp = roundKeys[i++];
    dst[0] = (byte) ((INV_SBOX[m[inversePermutation0[0]] >>> 24]) ^ (tmp >>> 24));
    dst[1] = (byte) ((INV_SBOX[(m[inversePermutation1[0]] >>> 16) & 0xff]) ^ (tmp >>> 16));
    dst[2] = (byte) ((INV_SBOX[(m[inversePermutation2[0]] >>> 8) & 0xff]) ^ (tmp >>> 8));
    dst[3] = (byte) ((INV_SBOX[m[inversePermutation3[0]] & 0xff]) ^ (tmp));
    tmp = roundKeys[i++];
    dst[4] = (byte) ((INV_SBOX[m[inversePermutation0[1]] >>> 24]) ^ (tmp >>> 24));
    dst[5] = (byte) ((INV_SBOX[(m[inversePermutation1[1]] >>> 16) & 0xff]) ^ (tmp >>> 16));
    dst[6] = (byte) ((INV_SBOX[(m[inversePermutation2[1]] >>> 8) & 0xff]) ^ (tmp >>> 8));
    dst[7] = (byte) (tmp ^ (INV_SBOX[m[inversePermutation3[1]] & 0xff]));
    tmp = roundKeys[i++];
    dst[8] = (byte) ((INV_SBOX[m[inversePermutation0[2]] >>> 24]) ^ (tmp >>> 24));
    dst[9] = (byte) ((INV_SBOX[(m[inversePermutation1[2]] >>> 16) & 0xff]) ^ (tmp >>> 16));
    dst[10] = (byte) ((INV_SBOX[(m[inversePermutation2[2]] >>> 8) & 0xff]) ^ (tmp >>> 8));
    dst[11] = (byte) (tmp ^ (INV_SBOX[m[inversePermutation3[2]] & 0xff]));
    tmp = roundKeys[i++];
    dst[12] = (byte) ((INV_SBOX[m[inversePermutation0[3]] >>> 24]) ^ (tmp >>> 24));
    dst[13] = (byte) ((INV_SBOX[(m[inversePermutation1[3]] >>> 16) & 0xff]) ^ (tmp >>> 16));
    dst[14] = (byte) ((INV_SBOX[(m[inversePermutation2[3]] >>> 8) & 0xff]) ^ (tmp >>> 8));
    dst[15] = (byte) ((INV_SBOX[m[inversePermutation3[3]] & 0xff]) ^ (tmp));
  }

  private int fillBuffer() throws IOException {
    if (nextByte == Integer.MAX_VALUE) {
      nextByte = in.read();
    }
    if (bufferPos == 16) {
      inputBlock[0] = (byte) nextByte;
      if (nextByte < 0) {
        throw new IllegalStateException("unexpected block size");
      }
      int count = 1;
      int numRead;
      // Keeps reading until 16 bytes arrive or the source reports end.
      while ((numRead = in.read(inputBlock, count, 16 - count)) > 0) {
        count += numRead;
        if (count >= 16) {
          break;
        }
      }
      if (count < 16) {
        throw new IllegalStateException("unexpected block size");
      }
      decryptBlock(inputBlock, outputBlock);
      // Peeking one byte decides whether this block is the last and so carries the padding length.
      nextByte = in.read();
      bufferPos = 0;
      // the last byte of the final block holds the padding length
      bufferLimit = nextByte < 0 ? 16 - (outputBlock[15] & 0xff) : 16;
    }
    return bufferLimit;
  }

  @Override
  public int read() throws IOException {
    fillBuffer();
    if (bufferPos >= bufferLimit) {
      return -1;
    }
    return outputBlock[bufferPos++] & 0xff;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int count = off + len;
    for (int i = off; i < count; i++) {
      fillBuffer();
      if (bufferPos >= bufferLimit) {
        // Returns the number of bytes copied, i - off, or -1 if none were copied.
        return i == off ? -1 : len - (count - i);
      }
      b[i] = outputBlock[bufferPos++];
    }
    return len;
  }

  @Override
  public void close() throws IOException {
    super.close();
  }

  @Override
  public int available() throws IOException {
    fillBuffer();
    return bufferLimit - bufferPos;
  }

  /**
   * Does nothing, and reset does nothing either, so a reset leaves the position where it is.
   */
  @Override
  public synchronized void mark(int readlimit) {
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public synchronized void reset() throws IOException {
  }

  @Override
  public long skip(long n) throws IOException {
    // Skips by reading one decrypted byte at a time, so skipped blocks are still decrypted;
    // returns how many bytes were skipped.
    long i;
    for (i = 0; i < n; i++) {
      if (read() == -1) {
        break;
      }
    }
    return i;
  }
}
