/*
 * Mutable pair of public int bounds, lo and hi, with no ordering enforced.
 */
package com.lorrivel.core;

public class Span {
	public int lo;
	public int hi;
}
