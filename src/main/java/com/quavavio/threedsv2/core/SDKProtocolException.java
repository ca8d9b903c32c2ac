package com.quavavio.threedsv2.core;

import com.quavavio.threedsv2.common.JSONError;

/** The server answered with an error message of the 3-D Secure protocol. */
public class SDKProtocolException extends SDKRuntimeException {

    private final JSONError error;

    public SDKProtocolException(JSONError error) {
        super(error.getDescription(), error.getErrorCode(), null);
        this.error = error;
    }

    public JSONError getError() {
        return error;
    }
}
