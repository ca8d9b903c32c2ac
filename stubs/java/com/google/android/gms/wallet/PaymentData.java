package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * Stand-in for the result of a Google Pay payment (play-services-wallet is not served). No payment
 * ever completes here, so no result Intent carries one.
 */
public class PaymentData {

    private PaymentData() {
    }

    /**
     * Always null: the stand-in never delivers payment data.
     */
    public static PaymentData getFromIntent(Intent data) {
        return null;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return null;
    }
}
