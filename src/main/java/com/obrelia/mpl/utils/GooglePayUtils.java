/*
 * Builds Google Pay API requests as JSON and turns them into the library's request objects. The
 * readiness check and the payment request both start from baseRequest and add a single CARD method
 * from cardPaymentMethod, whose auth methods and card networks come from the googlePay
 * configuration section. The payment request also nests the object from buildTransactionInfo. A
 * JSONException is logged and the request goes out with whatever fields were already put.
 */
package com.obrelia.mpl.utils;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.obrelia.mpl.common.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Pay requests in the JSON form of the Google Pay API, with the card networks and methods
 * of the app configuration's googlePay section.
 */
public class GooglePayUtils {

    private GooglePayUtils() {
    }

    public static PaymentsClient createPaymentsClient(Activity activity) {
        return new PaymentsClient(activity);
    }

    /**
     * Resolves to true when the user can pay with one of the allowed cards.
     */
    public static Task<Boolean> isReadyToPay(PaymentsClient client) {
        JSONObject request = baseRequest();
        try {
            // If cardPaymentMethod throws, this key is never added, but the readiness request is
            // still sent.
            request.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod()));
        } catch (JSONException e) {
            Logger2.logError("GooglePayUtils", e);
        }
        return client.isReadyToPay(IsReadyToPayRequest.fromJson(request.toString()));
    }

    /**
     * The final price, in pounds as text such as "40.00", to authorise.
     */
    public static JSONObject buildTransactionInfo(String price) {
        JSONObject info = new JSONObject();
        try {
            info.put("totalPrice", price);
            info.put("totalPriceStatus", "FINAL");
            // Currency and country are fixed, so the price text must be in pounds.
            info.put("currencyCode", "GBP");
            info.put("countryCode", "GB");
        } catch (JSONException e) {
            Logger2.logError("GooglePayUtils", e);
        }
        return info;
    }

    public static PaymentDataRequest buildPaymentDataRequest(JSONObject transactionInfo) {
        JSONObject request = baseRequest();
        try {
            request.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod()));
            // The object is nested as given; with org.json, putting a null value removes the key
            // instead.
            request.put("transactionInfo", transactionInfo);
        } catch (JSONException e) {
            Logger2.logError("GooglePayUtils", e);
        }
        return PaymentDataRequest.fromJson(request.toString());
    }

    private static JSONObject baseRequest() {
        JSONObject request = new JSONObject();
        try {
            // Every Google Pay request carries this version pair, which both public builders rely
            // on.
            request.put("apiVersion", 2);
            request.put("apiVersionMinor", 0);
        } catch (JSONException e) {
            Logger2.logError("GooglePayUtils", e);
        }
        return request;
    }

    private static JSONObject cardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", configList("supportedMethods"));
        parameters.put("allowedCardNetworks", configList("supportedCards"));
        JSONObject method = new JSONObject();
        method.put("type", "CARD");
        method.put("parameters", parameters);
        return method;
    }

    /** A "[A,B]" list of the googlePay configuration section. */
    private static JSONArray configList(String key) {
        JSONArray list = new JSONArray();
        String value = ConfigManager.get("googlePay", key, "[]");
        // For example, "[VISA, MASTERCARD]" becomes "VISA, MASTERCARD", splits into "VISA" and "
        // MASTERCARD", and trims to two entries. The default "[]" leaves one empty piece, which
        // the check below skips, giving an empty array.
        for (String item : value.replace("[", "").replace("]", "").split(",")) {
            if (!item.trim().isEmpty()) {
                list.put(item.trim());
            }
        }
        return list;
    }
}
