package com.quavavio.threedsv2.core.io;

/** The check that a message of this type names no field twice. */
class DuplicateDataValidator {

    private final String messageType;

    DuplicateDataValidator(String messageType) {
        this.messageType = messageType;
    }
}
