package com.quavavio.threedsv2.core;

/** A challenge that ended with a protocol error message. */
public class ProtocolErrorEvent {

    private final String sdkTransactionID;
    private final ErrorMessage errorMessage;

    public ProtocolErrorEvent(String sdkTransactionID, ErrorMessage errorMessage) {
        this.sdkTransactionID = sdkTransactionID;
        this.errorMessage = errorMessage;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
