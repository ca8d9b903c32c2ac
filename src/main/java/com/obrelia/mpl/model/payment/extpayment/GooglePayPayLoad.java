package com.obrelia.mpl.model.payment.extpayment;

/** Google Pay token of a fuelling payment. */
public class GooglePayPayLoad extends WalletPayload {
}
