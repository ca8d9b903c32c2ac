/*
 * Pairs a billing address with card data for one credit card update; each part has its own setter
 * and stays null if that setter is not called.
 */
package com.obrelia.mpl.model.customerdetails.requests;

import com.obrelia.mpl.model.customerdetails.BillingIntlAddress;
import com.obrelia.mpl.model.customerdetails.PaymentCard;

/** Request that updates a credit card (expiry, security code, billing address). */
public class UpdateCreditCardRequest {

    private BillingIntlAddress billingIntlAddress;
    private PaymentCard paymentCard;

    public void setBillingIntlAddress(BillingIntlAddress billingIntlAddress) {
        this.billingIntlAddress = billingIntlAddress;
    }

    public void setPaymentCard(PaymentCard paymentCard) {
        this.paymentCard = paymentCard;
    }
}
