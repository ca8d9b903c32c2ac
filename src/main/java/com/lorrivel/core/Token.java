package com.lorrivel.core;

/**
 * A data holder pairing two characters with two int values.
 */
public class Token {
	   public char mark;
	   public char kind;
	   public int start;
	   public int end;
}
