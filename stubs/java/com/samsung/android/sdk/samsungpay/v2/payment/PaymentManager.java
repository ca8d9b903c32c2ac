package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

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

    // --- OFFERS: payments through the custom payment sheet (gift-card funds, fuelling) ---

    /** Told about a payment through the custom payment sheet. */
    public interface CustomSheetTransactionInfoListener {
        void onCardInfoUpdated(CardInfo selectedCard, CustomSheet sheet);

        void onSuccess(CustomSheetPaymentInfo paymentInfo, String paymentCredential, Bundle extraData);

        void onFailure(int errorCode, Bundle errorData);
    }

    /** Pays nothing: answers onFailure with SPAY_NOT_SUPPORTED and the reason in "errorReason". */
    public void startInAppPayWithCustomSheet(CustomSheetPaymentInfo paymentInfo, CustomSheetTransactionInfoListener listener) {
        Bundle errorData = new Bundle();
        errorData.putString("errorReason", "Samsung Pay is not available");
        listener.onFailure(SpaySdk.SPAY_NOT_SUPPORTED, errorData);
    }

    /** No payment sheet is ever open here. */
    public void updateSheet(CustomSheet sheet) {
        throw new IllegalStateException("No Samsung Pay payment sheet is open");
    }
}
