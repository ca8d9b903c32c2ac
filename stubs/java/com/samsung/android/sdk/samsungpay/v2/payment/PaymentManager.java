package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.List;

/**
 * Stand-in of the Samsung Pay SDK's payment manager (the SDK is not served and its service can't
 * be had): Samsung Pay is not available here, so it holds no cards and pays nothing.
 */
public class PaymentManager {

    /** Told the cards that Samsung Pay holds, or why it can't tell. */
    public interface CardInfoListener {
        void onResult(List<CardInfo> cards);

        void onFailure(int errorCode, Bundle errorData);
    }

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    /** Answers onFailure with SPAY_NOT_SUPPORTED. */
    public void requestCardInfo(Bundle data, CardInfoListener listener) {
        listener.onFailure(SpaySdk.SPAY_NOT_SUPPORTED, new Bundle());
    }
}
