package com.quavavio.threedsv2.core.io;

/** The check that a message carries the protocol version of the transaction. */
class MessageVersionValidator {

    private final String messageVersion;

    MessageVersionValidator(String messageVersion) {
        this.messageVersion = messageVersion;
    }
}
