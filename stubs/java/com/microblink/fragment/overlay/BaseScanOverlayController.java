package com.microblink.fragment.overlay;

import android.app.Activity;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;

/**
 * Stand-in for the scanning SDK's overlay of a scan screen: it makes the camera view that runs the
 * recognizers of the bundle and tells the listener when scanning is done.
 */
public abstract class BaseScanOverlayController {

    private final RecognizerBundle recognizerBundle;
    private final ScanResultListener scanResultListener;
    private RecognizerRunnerView recognizerRunnerView;

    protected BaseScanOverlayController(RecognizerBundle recognizerBundle, ScanResultListener scanResultListener) {
        this.recognizerBundle = recognizerBundle;
        this.scanResultListener = scanResultListener;
    }

    /** Makes the camera view in the scan screen. */
    public void attach(Activity activity) {
        recognizerRunnerView = new RecognizerRunnerView(activity, recognizerBundle, scanResultListener);
    }

    /** The camera view; null until the controller is attached. */
    public RecognizerRunnerView getRecognizerRunnerView() {
        return recognizerRunnerView;
    }
}
