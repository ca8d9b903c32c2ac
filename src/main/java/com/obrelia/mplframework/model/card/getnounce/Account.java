/*
 * Filled only through setters and carried by a GetNounceRequest. It has no getters, so its values
 * leave only when the request is serialized, and any setter never called leaves its field null.
 */
package com.obrelia.mplframework.model.card.getnounce;

import com.obrelia.mpl.model.customerdetails.requests.DeviceDetails;

/** The payment account of a tokenisation request: a credit card. */
public class Account {

    private String type;
    private Credit credit;
    private ThreeDSecureInfo threeDSecureInfo;
    private DeviceDetails deviceInfo;

    public void setType(String type) {
        this.type = type;
    }

    public void setCredit(Credit credit) {
        this.credit = credit;
    }

    public void setThreeDSecureInfo(ThreeDSecureInfo threeDSecureInfo) {
        this.threeDSecureInfo = threeDSecureInfo;
    }

    public void setDeviceInfo(DeviceDetails deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
