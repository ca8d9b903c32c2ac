package com.obrelia.mpl.model.giftcard;

import com.obrelia.mpl.model.payment.extpayment.ExtPaymentHeader;

/** Header of a wallet token. */
public class Header extends ExtPaymentHeader {
}
