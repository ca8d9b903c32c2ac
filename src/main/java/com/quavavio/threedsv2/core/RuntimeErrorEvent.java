package com.quavavio.threedsv2.core;

/** A challenge that ended with an error inside the SDK. */
public class RuntimeErrorEvent {

    private final String errorCode;
    private final String errorMessage;

    public RuntimeErrorEvent(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
