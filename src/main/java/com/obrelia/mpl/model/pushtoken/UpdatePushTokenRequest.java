package com.obrelia.mpl.model.pushtoken;

/** Request that stores the push token of the device. */
public class UpdatePushTokenRequest {

    private String deviceToken;

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
