package com.quavavio.threedsv2.common.io;

import org.json.JSONObject;

/** A request the SDK sends to its server, as JSON. */
public interface MessageRequest {

    JSONObject getJSON();
}
