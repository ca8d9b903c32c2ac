package com.quavavio.threedsv2.common.io;

import java.io.IOException;

/** Sends a request body to the SDK's server and gives back the answer's body. */
public interface Poster {

    byte[] post(byte[] data, int timeoutMillis) throws IOException;
}
