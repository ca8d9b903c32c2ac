package com.google.android.gms.wallet;

/**
 * Stand-in for the token of a Google Pay payment (play-services-wallet is not served).
 */
public class PaymentMethodToken {

    private final String token;

    public PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
