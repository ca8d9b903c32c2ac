package com.microblink.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.microblink.fragment.overlay.BaseScanOverlayController;
import com.microblink.view.recognition.ScanResultListener;

/**
 * Stand-in for the scanning SDK's base scan screen, which no served package provides: it shows the
 * camera view of the overlay controller that the subclass makes from the starting intent, runs it
 * while the screen is resumed, and is told by it when scanning is done.
 */
public abstract class BaseScanActivity extends Activity implements ScanResultListener {

    protected BaseScanOverlayController overlayController;

    protected abstract BaseScanOverlayController createOverlayController(Intent startingIntent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayController = createOverlayController(getIntent());
        overlayController.attach(this);
        setContentView(overlayController.getRecognizerRunnerView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        overlayController.getRecognizerRunnerView().resume();
    }

    @Override
    protected void onPause() {
        overlayController.getRecognizerRunnerView().pause();
        super.onPause();
    }

    /** Ends the scan screen (its result is already set). */
    protected void closeScanner() {
        finish();
    }
}
