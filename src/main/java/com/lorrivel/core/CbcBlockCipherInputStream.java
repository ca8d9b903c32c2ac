/*
 * Decrypts 8-byte blocks from a buffered source. fillBuffer collects a full block, decryptBlock
 * runs it through BlockCipherCore with the keys and tables of a BlockCipherState, and the read
 * methods serve its bytes. A one-byte lookahead shows which block is last so that its padding can
 * be trimmed. In mode 2 each block is also XORed with the previous ciphertext, starting from the
 * IV, so blocks must be read in order.
 */
package com.lorrivel.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CbcBlockCipherInputStream extends FilterInputStream {

  private final int rounds;
  private byte[] buffer;
  private byte[] iv;
  private byte[] savedCipher;
  private int[] blockWords;
  private BlockCipherState state;
  // 2 enables CBC chaining with the IV
  private int mode;
  private int bufferPos;
  private int bufferLimit;
  /**
   * Integer.MAX_VALUE means no lookahead has been read yet; otherwise this holds the first byte of
   * the next block, or -1 at end of input.
   */
  private int nextByte = Integer.MAX_VALUE;

  public CbcBlockCipherInputStream(InputStream in, int[] roundKeys, byte[] iv, int rounds,
      boolean inversed, int mode) throws IOException {
    super(new BufferedInputStream(in, 4096));
    // Clamped to 3..16, so 20 becomes 16 and 1 becomes 3.
    this.rounds = Math.min(Math.max(rounds, 3), 16);
    this.buffer = new byte[8];
    this.iv = new byte[8];
    this.savedCipher = new byte[8];
    this.blockWords = new int[2];
    // Starting fully consumed makes the first read decrypt a block; an empty source therefore
    // throws IllegalStateException on that first read.
    this.bufferPos = 8;
    this.bufferLimit = 8;
    this.mode = mode;
    if (mode == 2) {
      System.arraycopy(iv, 0, this.iv, 0, 8);
    }
    this.state = new BlockCipherState(roundKeys, this.rounds, true, inversed);
  }

  private int fillBuffer() throws IOException {
    if (nextByte == Integer.MAX_VALUE) {
      nextByte = in.read();
    }
    if (bufferPos == 8) {
      buffer[0] = (byte) nextByte;
      if (nextByte < 0) {
        throw new IllegalStateException("unexpected block size");
      }
      int count = 1;
      int numRead;
      while ((numRead = in.read(buffer, count, 8 - count)) > 0) {
        count += numRead;
        if (count >= 8) {
          break;
        }
      }
      if (count < 8) {
        throw new IllegalStateException("unexpected block size");
      }
      decryptBlock();
      nextByte = in.read();
      // At end of input, a final block ending in byte 3 gives a limit of 5; a value above 8 makes
      // the limit negative, so reads report end at once.
      bufferPos = 0;
      // the last byte of the final block holds the padding length
      bufferLimit = nextByte < 0 ? 8 - (buffer[7] & 0xff) : 8;
    }
    return bufferLimit;
  }

  private void decryptBlock() {
    if (mode == 2) {
      // The ciphertext is kept before in-place decryption because it becomes the chaining value
      // for the next block.
      System.arraycopy(buffer, 0, savedCipher, 0, buffer.length);
    }
    int left = (buffer[0] << 24) & 0xff000000;
    left += (buffer[1] << 16) & 0x00ff0000;
    left += (buffer[2] << 8) & 0x0000ff00;
    left += (buffer[3]) & 0x000000ff;
    int right = (buffer[4] << 24) & 0xff000000;
    right += (buffer[5] << 16) & 0x00ff0000;
    right += (buffer[6] << 8) & 0x0000ff00;
    right += (buffer[7]) & 0x000000ff;
    BlockCipherCore.process(left, right, false, rounds, state.roundKeys, state.tables,
        blockWords);
    left = blockWords[0];
    right = blockWords[1];
    buffer[0] = (byte) (left >> 24);
    buffer[1] = (byte) (left >> 16);
    buffer[2] = (byte) (left >> 8);
    buffer[3] = (byte) (left);
    buffer[4] = (byte) (right >> 24);
    buffer[5] = (byte) (right >> 16);
    buffer[6] = (byte) (right >> 8);
    buffer[7] = (byte) (right);
    if (mode == 2) {
      for (int i = 0; i < 8; i++) {
        buffer[i] ^= iv[i];
      }
      System.arraycopy(savedCipher, 0, iv, 0, savedCipher.length);
    }
  }

  @Override
  public int read() throws IOException {
    fillBuffer();
    // If the final block's padding byte is 0, bufferPos reaches 8 and the next fillBuffer throws
    // IllegalStateException instead of returning -1.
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
        // Returns the bytes copied so far, i - off; for example off 2, len 10 and end reached at i
        // 5 give 3.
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
    long i;
    for (i = 0; i < n; i++) {
      if (read() == -1) {
        break;
      }
    }
    return i;
  }
}
