package com.quavavio.threedsv2.core;

/** An error inside the SDK, with its error code. */
public class SDKRuntimeException extends RuntimeException {

    private final String errorCode;

    public SDKRuntimeException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
