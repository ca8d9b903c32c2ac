package com.quavavio.threedsv2.io;

import com.quavavio.threedsv2.core.AuthenticationRequestParameters;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the request that starts a transaction: the merchant app's checkout data and the SDK's own. */
public final class InitTransactionFactory {

    private InitTransactionFactory() {
    }

    public static InitTransactionRequest createInitTransactionRequest(AuthenticationRequestParameters params,
            JSONObject checkoutRequest, Locale locale, int timeout, String messageVersion) throws JSONException {
        JSONObject json = new JSONObject();
        for (Iterator<String> keys = checkoutRequest.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, checkoutRequest.get(key));
        }
        json.put("sdkTransID", params.getSDKTransactionID());
        json.put("sdkAppID", params.getSDKAppID());
        json.put("sdkReferenceNumber", params.getSDKReferenceNumber());
        json.put("sdkEncData", params.getDeviceData());
        json.put("sdkEphemPubKey", params.getSDKEphemeralPublicKey());
        json.put("messageVersion", messageVersion);
        json.put("sdkMaxTimeout", String.format(Locale.ROOT, "%02d", timeout));
        if (locale != null) {
            json.put("locale", locale.toLanguageTag());
        }
        return new InitTransactionRequest(json);
    }
}
