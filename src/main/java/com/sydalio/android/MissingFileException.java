/*
 * Exception whose message combines a numeric error code with the name of a file that was not
 * found.
 */
package com.sydalio.android;

import android.annotation.SuppressLint;

public class MissingFileException extends SydalioException {

    @SuppressLint("DefaultLocale")
	public MissingFileException(int method, String filename) {
        super(String.format("Error %d - Could not find %s file!", method, filename));
    }
}
