package com.obrelia.mpl.model.payment.extpayment;

/** Samsung Pay token of a fuelling payment. */
public class SamsungPayPayload extends WalletPayload {
}
