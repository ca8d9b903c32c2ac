/*
 * Card schema whose device-data hook only logs the received JSON when logging is enabled and does
 * nothing else.
 */
package com.quavavio.threedsv2.paymentsys;

import android.content.Context;

import org.json.JSONObject;

public class CN1Schema extends CardSchema {
    @Override
    public void deviceData(Context context, JSONObject deviceData) {
        if (logger.isEnabled()) {
            logger.debug("deviceData " + deviceData.toString());
        }
    }
}
