package com.sydalio.android;

/**
 * The device has no room left to unpack the SDK's files; init shows the "not enough space" dialog
 * for it.
 */
@SuppressWarnings("serial")
public class StorageException extends SydalioException {
    public StorageException(String message) {
        super(message);
    }
}
