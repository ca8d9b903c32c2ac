/*
 * Produces one card's device data as JSON: a builder fixed to one account number copies the
 * collected device fields into a new object and adds the account number under acctNumber.
 */
package com.quavavio.threedsv2.core.devicedata;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the device data of one card's transaction: the collected device data and the card's account number. */
public final class DeviceDataBuilder {

    private final String b64AcctNum;

    private DeviceDataBuilder(String b64AcctNum) {
        this.b64AcctNum = b64AcctNum;
    }

    public static DeviceDataBuilder create(String b64AcctNum) {
        return new DeviceDataBuilder(b64AcctNum);
    }

    public JSONObject build(JSONObject deviceData) {
        JSONObject result = new JSONObject();
        try {
            if (deviceData != null) {
                // Copies the fields one by one into a new object, so the caller's object is left
                // unchanged; a null input gives an object holding only acctNumber.
                for (Iterator<String> keys = deviceData.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.put(key, deviceData.get(key));
                }
            }
            // Written after the copy, so it overrides any acctNumber already in the device data; a
            // null account number leaves the key out, since JSONObject.put with null removes the
            // mapping.
            result.put("acctNumber", b64AcctNum);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
