package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in of the Samsung Pay SDK's entry class (the SDK is not served and its service can't be
 * had): Samsung Pay is never supported here, so no payment goes through it.
 */
public class SamsungPay extends SpaySdk {

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    /** Answers SPAY_NOT_SUPPORTED. */
    public void getSamsungPayStatus(StatusListener listener) {
        listener.onSuccess(SPAY_NOT_SUPPORTED, new Bundle());
    }

    // --- PAYMENT: the add-payment screen's "set up Samsung Pay" ---

    /** Would open Samsung Pay for its set-up; there is no Samsung Pay here, so nothing opens. */
    public void activateSamsungPay() {
    }
}
