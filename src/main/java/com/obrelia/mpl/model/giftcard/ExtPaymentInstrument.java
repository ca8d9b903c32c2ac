package com.obrelia.mpl.model.giftcard;

/** Wallet payment (Google Pay or Samsung Pay) that funds a gift card. */
public class ExtPaymentInstrument {

    private GooglePay googlePay;
    private SamsungPay samsungPay;

    public void setGooglePay(GooglePay googlePay) {
        this.googlePay = googlePay;
    }

    public void setSamsungPay(SamsungPay samsungPay) {
        this.samsungPay = samsungPay;
    }
}
