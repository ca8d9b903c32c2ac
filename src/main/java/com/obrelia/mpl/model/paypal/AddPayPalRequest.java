/*
 * Write-only request that adds a PayPal account. The caller sets the account type, email, payer id
 * and payment method nonce, and the class has no getters.
 */
package com.obrelia.mpl.model.paypal;

/** Request that adds a PayPal account. */
public class AddPayPalRequest {

    private String accountType;
    private String email;
    private String payerId;
    private String paymentMethodNonce;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public void setPaymentMethodNonce(String paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }
}
