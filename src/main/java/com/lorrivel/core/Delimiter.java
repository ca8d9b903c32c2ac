package com.lorrivel.core;

/**
 * Stores a delimiter character together with an extent.
 */
public class Delimiter {
	public int extent;
	public char delim;
}
