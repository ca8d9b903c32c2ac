package com.obrelia.mpl.model.card.addcard;

import com.obrelia.mpl.model.customerdetails.requests.DeviceDetails;

/** Request that adds a loyalty card by its number. */
public class AddCardRequest {

    private String muid;
    private String paymentType;
    private String dutchAcc;

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setDutchAcc(String dutchAcc) {
        this.dutchAcc = dutchAcc;
    }

    // --- PAYMENT: a payment card added by its one-time token, and a 3-D Secure challenge's result ---

    private String paymentMethodNonce;
    private DeviceDetails deviceInfo;
    private String transactionId;
    private String cres;

    public void setPaymentMethodNonce(String paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }

    public void setDeviceInfo(DeviceDetails deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setCres(String cres) {
        this.cres = cres;
    }
}
