/*
 * Reads an input stream to its end into one byte array, 1024 bytes at a time, leaving the stream
 * open for the caller.
 */
package com.quavavio.threedsv2.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    public static byte[] readFully(InputStream rs) throws IOException {
        ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = rs.read(b)) != -1) {
            bout.write(b, 0, n);
        }
        return bout.toByteArray();
    }

}
