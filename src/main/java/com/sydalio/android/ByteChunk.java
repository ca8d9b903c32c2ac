/*
 * Pairs a byte array with an offset and length into it; the constructor stores all three as given,
 * without checking that they fit.
 */
package com.sydalio.android;

public class ByteChunk {
    public int offset;
    public int length;
    public byte[] bytes;

    public ByteChunk(int offset, int length, byte[] bytes) {
        this.offset = offset;
        this.length = length;
        this.bytes = bytes;
    }
}
