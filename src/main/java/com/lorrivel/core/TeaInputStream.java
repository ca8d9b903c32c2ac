/*
 * Decrypts the wrapped stream in 8-byte blocks with a TEA-like round function, and chains blocks
 * CBC-style when the mode is 3. The constructor derives four key words from the first two raw key
 * ints. fillBuffer deciphers the next block whenever the current one is used up, keeping one byte
 * of lookahead so the last block can be recognised and its padding trimmed. The read, available
 * and skip calls all reach fillBuffer, so blocks are always consumed in order.
 */
package com.lorrivel.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads input utilizing the TEA algorithm.
 *
 */
public class TeaInputStream extends FilterInputStream {

    // golden-ratio constant truncated to 16 bits; wraps to a negative short
    private static final short DELTA = (short) (int) (((Math.sqrt(5.0) - 1.0d) * Math.pow(2.0, 15.0)));

    /**
     * key0 and key1 feed the v0 update, and key2 and key3 feed the v1 update.
     */
    private int key0;

    private int key1;

    private int key2;

    private int key3;

    private int rounds;

    /**
     * Lookahead byte: Integer.MAX_VALUE means nothing has been read yet, and -1 means the source
     * is exhausted.
     */
    private int nextByte = Integer.MAX_VALUE;

    private byte[] buffer = new byte[8];

    private int mode;

    /**
     * Holds the previous ciphertext block, XORed into the next deciphered block in mode 3; it
     * starts as the caller's IV.
     */
    private byte[] chainIv = new byte[8];

    private byte[] prevCipher = new byte[8];

    /**
     * Starting at 8 makes the first fillBuffer call load a block.
     */
    private int index = 8;

    /**
     * Below 8 only for the final block, after padding is removed.
     */
    private int validLength = 8;

    public TeaInputStream(InputStream src, int[] rawKey, int v, byte[] cbcIv, int iterations, int m) throws IOException {
        super(new BufferedInputStream(src, 4 * 1024));

        // Clamps the round count to 5..16; for example, 3 becomes 5 and 20 becomes 16.
        if (iterations < 5)
            iterations = 5;
        else if (iterations > 0x10)
            iterations = 0x10;
        this.rounds = iterations;

        this.mode = m;
        if (m == 3) {
            System.arraycopy(cbcIv, 0, this.chainIv, 0, 8);
        }

        // rawKey[0] becomes the high half and rawKey[1] the low half; other elements are ignored.
        long i = (((long) (rawKey[0] & 0xffffffffL) << 32) | (((long) (rawKey[1] & 0xffffffffL))));

        // key0 is rawKey[1] and key2 is rawKey[0], while key1 and key3 come from i shifted right
        // by 3, combined with DELTA.
        if (v == 0) {
            this.key0 = (int) i;
            long shifted = (i >> 3);
            this.key1 = (int) (((long) (DELTA)) * (shifted) >> 32);
            this.key2 = (int) ((i) >> 32);
            this.key3 = (int) (shifted + DELTA);

        }
        else {
            // key0 is rawKey[1], key1 and key2 mix it with v by multiplication and XOR, and key3
            // is rawKey[0].
            this.key0 = (int) i;
            this.key1 = (int) (key0 * v);
            this.key2 = (int) (key0 ^ v);
            this.key3 = (int) ((i) >> 32);
        }

    }

    private int fillBuffer() throws IOException {
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }

        if (index == 8) {
            buffer[0] = (byte) nextByte;

            // An exhausted source here means no whole block is left, for example on empty input.
            if (nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            int count = 1;

            // Loops because read may return fewer bytes than asked; a short final block is
            // rejected below.
            while (count < 8) {
                int readLen;
                if ((readLen = in.read(buffer, count, 8 - count)) <= 0) {
                    break;
                }
                count += readLen;
            }

            if (count < 8) {
                throw new IllegalStateException("unexpected block size");
            }

            decipherBlock();

            // Peeks one byte ahead; if none follows, this block is the last one.
            nextByte = in.read();

            index = 0;
            validLength = 8;

            // The following line updates the validLength, so that the end of
            // stream can be detected.
            if (nextByte < 0) {
                // The final block's last byte is the padding count; for example, 3 leaves
                // validLength at 5.
                validLength = 8 - (0xFF & buffer[7]);
            }
        }

        return validLength;
    }

    @Override
    public int available() throws IOException {
        // Loads a block if needed, so this may block on the source, and it counts only bytes left
        // in the current block.
        fillBuffer();
        return validLength - index;
    }

    private void decipherBlock() {

        int v0, v1;

        // Saves the ciphertext before it is overwritten, since it becomes the next chaining value.
        if (mode == 3) {
            System.arraycopy(buffer, 0, prevCipher, 0, buffer.length);
        }

        v0 = ((buffer[0] << 24) & 0xff000000) + ((buffer[1] << 16) & 0x00ff0000) + ((buffer[2] << 8) & 0x0000ff00)
                + ((buffer[3] << 0) & 0x000000ff);
        v1 = ((buffer[4] << 24) & 0xff000000) + ((buffer[5] << 16) & 0x00ff0000) + ((buffer[6] << 8) & 0x0000ff00)
                + ((buffer[7] << 0) & 0x000000ff);

        // The weight rounds - i counts down from rounds to 1. Since + binds tighter than ^, each
        // update XORs three sums, for example (DELTA*w0 + v0) ^ ((v0<<4) + key2) ^ ((v0>>>5) +
        // key3).
        for (int i = 0; i < rounds; i++) {
            int w0;
            w0 = rounds - i;
            v1 -= DELTA * w0 + v0 ^ (v0 << 4) + key2 ^ (v0 >>> 5) + key3;

            w0 = rounds - i;
            v0 -= (v1 << 4) + key0 ^ DELTA * w0 + v1 ^ (v1 >>> 5) + key1;
        }

        buffer[0] = (byte) (v0 >> 24);
        buffer[1] = (byte) (v0 >> 16);
        buffer[2] = (byte) (v0 >> 8);
        buffer[3] = (byte) (v0);
        buffer[4] = (byte) (v1 >> 24);
        buffer[5] = (byte) (v1 >> 16);
        buffer[6] = (byte) (v1 >> 8);
        buffer[7] = (byte) (v1);

        // XORs in the previous ciphertext (the IV for the first block), then makes this block's
        // ciphertext the next chaining value.
        if (mode == 3) {
            for (int i = 0; i < 8; i++) {
                buffer[i] ^= chainIv[i];
            }

            System.arraycopy(prevCipher, 0, chainIv, 0, prevCipher.length);
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        if (index >= validLength) {
            return -1;
        }

        // Masking keeps bytes in 0..255, apart from the -1 end marker.
        return buffer[index++] & 0xFF;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        // A non-positive length reads nothing and is returned as is.
        int finalOffset = off + len;
        int i = off;
        for (; i < finalOffset; i++) {
            fillBuffer();
            if (index >= validLength) {
                // Returns -1 only if nothing was copied; otherwise it returns i - off, so off 2
                // and len 5 with the end at i 4 give 2.
                if (i == off) {
                    return -1;
                }

                return len - (finalOffset - i);
            }

            buf[i] = buffer[index++];
        }

        return len;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipCount = 0;
        // Reads byte by byte so every skipped block is still deciphered and the chain value stays
        // in step.
        while (skipCount < n) {
            if (read() == -1) {
                break;
            }

            skipCount++;
        }

        return skipCount;
    }
}
