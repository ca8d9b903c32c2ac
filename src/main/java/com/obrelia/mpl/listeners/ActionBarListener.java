package com.obrelia.mpl.listeners;

import com.braintreepayments.api.models.PayPalAccountNonce;

/**
 * Told by the shell activity when PayPal returns a payment method nonce for the account in view.
 */
public interface ActionBarListener {
    void onPayPalNonceCreated(PayPalAccountNonce payPalAccountNonce);
}
