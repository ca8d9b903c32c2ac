package com.lorrivel.core;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered input stream that reports mark/reset as unsupported.
 */
public class NonMarkingBufferedInputStream extends BufferedInputStream {

	public NonMarkingBufferedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
