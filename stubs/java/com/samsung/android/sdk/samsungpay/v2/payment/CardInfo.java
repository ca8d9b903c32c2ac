package com.samsung.android.sdk.samsungpay.v2.payment;

/**
 * Stand-in of the Samsung Pay SDK's description of a card held in Samsung Pay (the SDK is not
 * served); the stand-in never lists one.
 */
public class CardInfo {
}
