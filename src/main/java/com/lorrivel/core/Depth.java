/*
 * Mutable holder for one public int field, named depth.
 */
package com.lorrivel.core;

public class Depth {
	public int depth;
}
