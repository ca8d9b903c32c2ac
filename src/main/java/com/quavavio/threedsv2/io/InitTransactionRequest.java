package com.quavavio.threedsv2.io;

import com.quavavio.threedsv2.common.io.MessageRequest;

import org.json.JSONObject;

/** The request that starts a transaction on the 3-D Secure server (it answers with the ARes). */
public class InitTransactionRequest implements MessageRequest {

    private final JSONObject json;

    InitTransactionRequest(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getJSON() {
        return json;
    }
}
