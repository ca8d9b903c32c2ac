/*
 * Decodes a stream in blocks of 4 to 8 bytes by XORing each block with bytes of a keystream word
 * from SchemaFlowContext, which is advanced once per block, so blocks must be read in order. A
 * one-byte lookahead finds the last block, whose final byte gives the count of bytes to drop.
 * Empty or incomplete input raises IllegalStateException.
 */
package com.lorrivel.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VariableBlockCipherInputStream extends FilterInputStream {

  private final int blockSize;

  private byte[] buffer;
  private int bufferPos;
  private int bufferLimit;

  private long[] keyWordsA;
  private long[] keyWordsB;

  private short iterator;
  private int next = Integer.MAX_VALUE;

  public VariableBlockCipherInputStream(InputStream in,
      int encrypt,
      int xorKey,
      short key1,
      int key2,
      int key3)
      throws IOException {
    super(new BufferedInputStream(in, 4096));
    // key1 is clamped to 4..8, so 2 gives 4 and 12 gives 8, and a block never exceeds the eight
    // bytes of one long.
    this.blockSize = Math.min(Math.max(key1, 4), 8);
    this.buffer = new byte[this.blockSize];
    this.keyWordsA = new long[4];
    this.keyWordsB = new long[4];
    this.bufferPos = blockSize;
    this.bufferLimit = blockSize;
    // Both key-word sets are seeded from values XORed with key3, and blockSize also feeds the
    // first seed.
    this.keyWordsA = SchemaFlowContext.seed(encrypt ^ key3, this.blockSize ^ key3);
    this.keyWordsB = SchemaFlowContext.seed(xorKey ^ key3, key2 ^ key3);
  }

  private int fillBuffer() throws IOException {
    if (next == Integer.MAX_VALUE) {
      next = in.read();
    }

    if (bufferPos == blockSize) {
      buffer[0] = (byte) next;
      if (next < 0) {
        throw new IllegalStateException("unexpected block size");
      }
      int count = 1;
      int numRead;
      while ((numRead = in.read(buffer, count, blockSize - count)) > 0) {
        count += numRead;
        if (count >= blockSize) {
          break;
        }
      }
      if (count < blockSize) {
        throw new IllegalStateException("unexpected block size");
      }
      decryptBuffer();
      next = in.read();
      bufferPos = 0;
      // the last byte of the final block holds the padding length
      bufferLimit = next < 0 ? blockSize - (buffer[blockSize - 1] & 0xff) : blockSize;
    }
    return bufferLimit;
  }

  private void decryptBuffer() {
    // The state is advanced before each block, including the first.
    SchemaFlowContext.advance(keyWordsA, keyWordsB, iterator);
    for (int i = 0; i < blockSize; i++) {
      // Byte i takes bits 8i to 8i+7 of the selected word, lowest byte first; a 6-byte block uses
      // bytes 0 to 5.
      buffer[i] ^= (byte) (((keyWordsA[iterator] >> (i << 3)) & 0xffL));
    }
    // iterator cycles 0, 1, 2, 3, 0, picking the next of the four words for the following block.
    iterator = (short) ((iterator + 1) % 4);
  }

  @Override
  public int read() throws IOException {
    fillBuffer();
    if (bufferPos >= bufferLimit) {
      return -1;
    }
    return buffer[bufferPos++] & 0xff;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int count = off + len;
    for (int i = off; i < count; i++) {
      fillBuffer();
      if (bufferPos >= bufferLimit) {
        return i == off ? -1 : len - (count - i);
      }
      b[i] = buffer[bufferPos++];
    }
    return len;
  }

  @Override
  public int available() throws IOException {
    fillBuffer();
    return bufferLimit - bufferPos;
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public long skip(long n) throws IOException {
    // Skips byte by byte, still decrypting every skipped block.
    long i = 0;
    for (; i < n; i++) {
      if (read() == -1) {
        break;
      }
    }
    return i;
  }
}
