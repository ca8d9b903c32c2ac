package com.lorrivel.core;

/**
 * A utility that conveys a value, encapsulates it in an instance that may be
 * referenced later (and the value altered).
 * 
 */
public class IntHolder {
	public int value;
}
