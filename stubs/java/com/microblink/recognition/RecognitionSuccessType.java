package com.microblink.recognition;

/**
 * Stand-in for the scanning SDK (see RecognizerRunnerView): how a scan ended.
 */
public enum RecognitionSuccessType {
    UNSUCCESSFUL,
    SUCCESSFUL
}
