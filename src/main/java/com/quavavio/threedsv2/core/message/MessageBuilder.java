package com.quavavio.threedsv2.core.message;

import org.json.JSONException;
import org.json.JSONObject;

/** Starts the messages of the 3-D Secure protocol. */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** A message of the given type and protocol version, without its other fields yet. */
    public static JSONObject createMessage(String messageType, String messageVersion) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("messageType", messageType);
        message.put("messageVersion", messageVersion);
        return message;
    }
}
