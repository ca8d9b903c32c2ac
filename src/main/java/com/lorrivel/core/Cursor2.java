package com.lorrivel.core;

/**
 * A mutable data holder for cursor values.
 */
public class Cursor2 {
	public int offset;
	public int index;
	public int length;
	public int count;
	public char separator;
	public char terminator;
	public int flags;
}
