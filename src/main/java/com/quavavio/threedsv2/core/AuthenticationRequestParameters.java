/*
 * Holds the values of an authentication request, all fixed at construction: transaction ID, device
 * data, ephemeral public key, app ID, reference number and message version. The class offers
 * getters only, so each value stays as the constructor stored it, and apart from device data each
 * is known to be non-empty.
 */
package com.quavavio.threedsv2.core;

import android.text.TextUtils;

import com.quavavio.threedsv2.Application;

public class AuthenticationRequestParameters {

    private String sdkTransactionID;
    private String deviceData;
    private String sdkEphemeralPublicKey;
    private String sdkAppID;
    private String sdkReferenceNumber;
    private String messageVersion;


    public AuthenticationRequestParameters(String sdkTransactionID,
                                           String deviceData,
                                           String sdkEphemeralPublicKey,
                                           String sdkAppID,
                                           String sdkReferenceNumber,
                                           String messageVersion) throws InvalidInputException {
        // Device data is the one argument left unchecked. A null or empty value in any other
        // argument throws InvalidInputException before any field is set.
        if (TextUtils.isEmpty(sdkTransactionID) || TextUtils.isEmpty(sdkEphemeralPublicKey) || TextUtils.isEmpty(sdkAppID) || TextUtils.isEmpty(sdkReferenceNumber) || TextUtils.isEmpty(messageVersion)) {
            throw new InvalidInputException(Application.decryptString(""), null);
        }
        this.sdkTransactionID = sdkTransactionID;
        this.deviceData = deviceData;
        this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
        this.sdkAppID = sdkAppID;
        this.sdkReferenceNumber = sdkReferenceNumber;
        this.messageVersion = messageVersion;
    }


    public String getDeviceData() {
        return deviceData;
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public String getSDKAppID() {
        return sdkAppID;
    }

    public String getSDKEphemeralPublicKey() {
        return sdkEphemeralPublicKey;
    }

    public String getSDKReferenceNumber() {
        return sdkReferenceNumber;
    }


    public String getSDKTransactionID() {
        return sdkTransactionID;
    }

    /**
     * Joins the fields between fixed label strings in this order: transaction ID, app ID,
     * reference number, public key, message version, then device data. A null device data prints
     * as "null".
     */
    @Override
    public String toString() {
        return Application.decryptString("") + sdkTransactionID +
                Application.decryptString("") + sdkAppID +
                Application.decryptString("") + sdkReferenceNumber +
                Application.decryptString("") + sdkEphemeralPublicKey +
                Application.decryptString("") + messageVersion +
                Application.decryptString("") + deviceData +
                Application.decryptString("");
    }

}
