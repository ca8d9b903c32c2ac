package com.microblink.view.recognition;

import android.content.Context;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.BaseCameraView;

/**
 * Stand-in for the scanning SDK's camera view that runs the recognizers of a bundle on its frames.
 * Camera and recognition are a device that isn't here: the view finds nothing by itself. A result
 * is handed to it through onRecognition (by a test, as the device would); while it is resumed and
 * scanning, the listener is told that scanning is done.
 */
public class RecognizerRunnerView extends BaseCameraView {

    private final RecognizerBundle recognizerBundle;
    private final ScanResultListener scanResultListener;
    private boolean scanningPaused;

    public RecognizerRunnerView(Context context, RecognizerBundle recognizerBundle, ScanResultListener scanResultListener) {
        super(context);
        this.recognizerBundle = recognizerBundle;
        this.scanResultListener = scanResultListener;
    }

    public RecognizerBundle getRecognizerBundle() {
        return recognizerBundle;
    }

    public void pauseScanning() {
        scanningPaused = true;
    }

    /** Scans again; resetState (start the recognizers afresh) has nothing to reset here. */
    public void resumeScanning(boolean resetState) {
        scanningPaused = false;
    }

    /** The recognizers have read the results they hold: what the device reports. */
    public void onRecognition(RecognitionSuccessType recognitionSuccessType) {
        if (!scanningPaused && getCameraViewState() == CameraViewState.RESUMED) {
            scanResultListener.onScanningDone(recognitionSuccessType);
        }
    }
}
