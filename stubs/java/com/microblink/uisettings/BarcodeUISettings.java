package com.microblink.uisettings;

import android.content.Intent;

import com.microblink.entities.recognizers.RecognizerBundle;

/**
 * Stand-in for the scanning SDK's barcode screen settings, read from the intent that starts the
 * scan screen: the recognizer bundle (RecognizerBundle.saveToIntent) and whether a dialog shows
 * the results.
 */
public class BarcodeUISettings {

    public static final String EXTRA_SHOW_DIALOG_AFTER_SCAN = "com.microblink.uisettings.showDialogAfterScan";

    private final Intent intent;
    private final RecognizerBundle recognizerBundle = new RecognizerBundle();

    public BarcodeUISettings(Intent intent) {
        this.intent = intent;
        recognizerBundle.loadFromIntent(intent);
    }

    public RecognizerBundle getRecognizerBundle() {
        return recognizerBundle;
    }

    /** Whether the results are shown in a dialog; defaultValue when the intent does not say. */
    public boolean getShowDialogAfterScan(boolean defaultValue) {
        return intent.getBooleanExtra(EXTRA_SHOW_DIALOG_AFTER_SCAN, defaultValue);
    }
}
