package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/**
 * Stand-in of the Samsung Pay SDK's amount box (the SDK is not served): the total of a payment
 * sheet, which no sheet shows here.
 */
public class AmountBoxControl extends SheetControl {

    public AmountBoxControl(String controlId, String currencyCode) {
        super(controlId);
    }

    /** The total; displayOption would be shown in its place, e.g. "Pending". */
    public void setAmountTotal(double total, String displayOption) {
    }
}
