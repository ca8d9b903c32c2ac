/*
 * Exception that passes a caller-supplied message unchanged to its parent type.
 */
package com.sydalio.android;

public class SydalioMessageException extends SydalioException {
    public SydalioMessageException(String message) {
        super(message);
    }
}
