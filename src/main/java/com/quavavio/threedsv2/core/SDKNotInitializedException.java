package com.quavavio.threedsv2.core;

/** The service was used before it was initialised. */
public class SDKNotInitializedException extends RuntimeException {

    public SDKNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
