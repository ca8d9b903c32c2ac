package com.lorrivel.core;

/**
 * A data holder for a single int value.
 */
public class Bits {
	public int bitCount;
}
