package com.sydalio.android;

/**
 * An error of the SDK's own, such as an unreadable settings archive; init reports it and goes on
 * without the database.
 */
@SuppressWarnings("serial")
public class SydalioException extends Exception {
    public SydalioException(String message) {
        super(message);
    }
}
