/*
 * Checked exception without a message, thrown when a store read fails.
 */
package com.sydalio.android;

@SuppressWarnings("serial")
public class DatabaseException extends Exception {
}
