package com.samsung.android.sdk.samsungpay.v2;

/**
 * Stand-in of the Samsung Pay SDK's constants (the SDK is not served).
 */
public class SpaySdk {

    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_READY = 2;
    public static final int SPAY_NOT_ALLOWED_TEMPORALLY = 3;

    /** The kinds of partner service. */
    public enum ServiceType {
        INAPP_PAYMENT
    }

    // --- OFFERS: the card brands of a payment sheet ---

    /** The card brands a payment sheet can allow. */
    public enum Brand {
        VISA, MASTERCARD, AMERICANEXPRESS
    }
}
