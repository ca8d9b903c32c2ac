package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/**
 * Stand-in of the Samsung Pay SDK's payment-sheet control (the SDK is not served): a control
 * known by its id.
 */
public abstract class SheetControl {

    private final String controlId;

    SheetControl(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }
}
