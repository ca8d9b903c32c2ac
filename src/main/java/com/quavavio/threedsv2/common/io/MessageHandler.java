package com.quavavio.threedsv2.common.io;

import com.quavavio.threedsv2.core.SDKRuntimeException;

import java.io.IOException;

import org.json.JSONObject;

/** Sends the SDK's requests to its server through a poster and reads the answers. */
public abstract class MessageHandler {

    protected Poster poster;

    protected MessageHandler(Poster poster) {
        this.poster = poster;
    }

    public abstract JSONObject sendAndReceive(MessageRequest message) throws SDKRuntimeException, IOException;
}
