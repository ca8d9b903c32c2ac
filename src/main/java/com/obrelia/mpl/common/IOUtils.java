package com.obrelia.mpl.common;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Closing of the streams that the bundled logger writes.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** Closes the writer, if there is one; a failure to close is ignored. */
    public static void closeBufferedWriter(BufferedWriter writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            // nothing more can be written to it either way
        }
    }
}
