package com.obrelia.mpl.model.card.cardAuth;

import com.obrelia.mpl.model.add3dscard.DeviceInfo;

/** Request that authorises a loyalty card with the code the user got. */
public class CardAuthRequest {

    private String authorizationId;
    private DeviceInfo deviceInfo;

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
