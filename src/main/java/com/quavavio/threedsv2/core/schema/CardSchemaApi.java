package com.quavavio.threedsv2.core.schema;

import android.content.Context;

import java.security.PublicKey;

import org.json.JSONObject;

/** A payment system (card scheme): its directory server's id, keys and the device data sent to it. */
public interface CardSchemaApi {

    void cleanup();

    String getCardType();

    String getDeviceData(String b64AcctNum);

    PublicKey getDirectoryServerCAPubKey();

    PublicKey getDirectoryServerCASecondaryPubKey();

    String getId();

    String getLogo();

    boolean match(String rid);

    void setDeviceData(Context context, JSONObject deviceData);
}
