package com.quavavio.threedsv2.core;

/** The service was initialised a second time without a cleanup. */
public class SDKAlreadyInitializedException extends RuntimeException {

    public SDKAlreadyInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
