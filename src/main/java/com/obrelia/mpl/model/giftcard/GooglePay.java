package com.obrelia.mpl.model.giftcard;

import com.obrelia.mpl.model.payment.extpayment.WalletPayload;

/** Google Pay token of a gift card funding. */
public class GooglePay extends WalletPayload {
}
