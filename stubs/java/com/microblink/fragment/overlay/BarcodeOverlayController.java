package com.microblink.fragment.overlay;

import com.microblink.uisettings.BarcodeUISettings;
import com.microblink.view.recognition.ScanResultListener;

/**
 * Stand-in for the scanning SDK's barcode overlay (see BaseScanOverlayController).
 */
public class BarcodeOverlayController extends BaseScanOverlayController {

    public BarcodeOverlayController(BarcodeUISettings settings, ScanResultListener scanResultListener) {
        super(settings.getRecognizerBundle(), scanResultListener);
    }
}
