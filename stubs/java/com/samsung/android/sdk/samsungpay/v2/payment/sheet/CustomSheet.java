package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the Samsung Pay SDK's custom payment sheet (the SDK is not served): its controls,
 * found and replaced by id.
 */
public class CustomSheet {

    private final List<SheetControl> controls = new ArrayList<>();

    public void addControl(SheetControl control) {
        controls.add(control);
    }

    /** The control with that id, or null. */
    public SheetControl getSheetControl(String controlId) {
        for (SheetControl control : controls) {
            if (control.getControlId().equals(controlId)) {
                return control;
            }
        }
        return null;
    }

    /** Puts the control in place of the one with its id. */
    public void updateControl(SheetControl control) {
        SheetControl old = getSheetControl(control.getControlId());
        controls.set(controls.indexOf(old), control);
    }
}
