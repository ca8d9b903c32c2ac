package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.List;

/**
 * Stand-in of the Samsung Pay SDK's payment request (the SDK is not served): what a payment sheet
 * would ask for. The stand-in's PaymentManager takes no payment, so nothing reads it back.
 */
public class CustomSheetPaymentInfo {

    /** The payment protocols a merchant can take. */
    public enum PaymentProtocol {
        PROTOCOL_3DS
    }

    private CustomSheetPaymentInfo() {
    }

    /** Builds a payment request. */
    public static class Builder {

        public Builder setMerchantId(String merchantId) {
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            return this;
        }

        public Builder setOrderNumber(String orderNumber) {
            return this;
        }

        public Builder setPaymentProtocol(PaymentProtocol protocol) {
            return this;
        }

        public Builder setAllowedCardBrands(List<SpaySdk.Brand> brands) {
            return this;
        }

        public Builder setRecurringEnabled(boolean recurring) {
            return this;
        }

        public Builder setCustomSheet(CustomSheet sheet) {
            return this;
        }

        public CustomSheetPaymentInfo build() {
            return new CustomSheetPaymentInfo();
        }
    }
}
