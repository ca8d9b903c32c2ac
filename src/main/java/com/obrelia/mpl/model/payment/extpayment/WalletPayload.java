/*
 * Write-only wallet payment token that the Google Pay and Samsung Pay subclasses share without
 * adding fields. A caller sets the token data, signature, version, last four digits of the device
 * card number, the nested ExtPaymentHeader, the pre-authorisation amount and the application data.
 * There are no getters, so the object only carries values outward.
 */
package com.obrelia.mpl.model.payment.extpayment;

/** Wallet (Google Pay or Samsung Pay) token sent with a payment. */
public class WalletPayload {

    private String data;
    private String signature;
    private String version;
    private String dpanLast4;
    private ExtPaymentHeader header;
    /**
     * The amount is text and is passed on in whatever format the caller gives.
     */
    private String preAuthAmount;
    private String applicationData;

    public void setData(String data) {
        this.data = data;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDpanLast4(String dpanLast4) {
        this.dpanLast4 = dpanLast4;
    }

    public void setHeader(ExtPaymentHeader header) {
        this.header = header;
    }

    public void setPreAuthAmount(String preAuthAmount) {
        this.preAuthAmount = preAuthAmount;
    }

    public void setApplicationData(String applicationData) {
        this.applicationData = applicationData;
    }
}
