package com.quavavio.threedsv2.core;

/** A caller's input the SDK can't take. */
public class InvalidInputException extends RuntimeException {

    public InvalidInputException(String message, Throwable cause) {
        super(message, cause);
    }
}
