package com.lorrivel.core;

/**
 * Holds a base and a capacity value.
 */
public class Range {
    public int base;
    public int capacity;
}
