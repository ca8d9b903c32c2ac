package com.lorrivel.core;

/**
 * Holds three int values.
 */
public class Extent {
    public int first;
    public int second;
    public int ext;
}
