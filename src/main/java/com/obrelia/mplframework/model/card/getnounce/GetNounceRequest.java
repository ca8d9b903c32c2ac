package com.obrelia.mplframework.model.card.getnounce;

import com.obrelia.mpl.model.customerdetails.requests.DeviceDetails;

/** Asks the card token service for a one-time token (nonce) standing for a new card. */
public class GetNounceRequest {

    private DeviceDetails deviceInfo;
    private String fdCustomerId;
    private ReferenceToken referenceToken;
    private Account account;

    public void setDeviceInfo(DeviceDetails deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setFdCustomerId(String fdCustomerId) {
        this.fdCustomerId = fdCustomerId;
    }

    public void setReferenceToken(ReferenceToken referenceToken) {
        this.referenceToken = referenceToken;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
