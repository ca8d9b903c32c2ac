package com.microblink.view.recognition;

import androidx.annotation.NonNull;

import com.microblink.recognition.RecognitionSuccessType;

/**
 * Stand-in for the scanning SDK (see RecognizerRunnerView): told when a scan is done.
 */
public interface ScanResultListener {

    void onScanningDone(@NonNull RecognitionSuccessType recognitionSuccessType);
}
