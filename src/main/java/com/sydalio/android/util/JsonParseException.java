package com.sydalio.android.util;

import java.io.IOException;

/**
 * Malformed JSON, with the line and column in the message.
 */
@SuppressWarnings("serial")
public class JsonParseException extends IOException {
    public JsonParseException(String message) {
        super(message);
    }
}
