package com.obrelia.mpl.model.giftcard;

import com.obrelia.mpl.model.payment.extpayment.WalletPayload;

/** Samsung Pay token of a gift card funding. */
public class SamsungPay extends WalletPayload {
}
