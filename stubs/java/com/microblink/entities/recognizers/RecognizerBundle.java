package com.microblink.entities.recognizers;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the scanning SDK's recognizer bundle: the recognizers a scan screen runs. It goes to
 * the scan screen and back with its intent; the stand-in's recognizers are not parcelled, so the
 * intent carries the bundle's number within the running app.
 */
public class RecognizerBundle {

    private static final String EXTRA_BUNDLE = "com.microblink.recognizers.RecognizerBundle";
    private static final Map<Integer, RecognizerBundle> SAVED = new HashMap<>();

    private Recognizer[] recognizers;

    public RecognizerBundle(Recognizer... recognizers) {
        this.recognizers = recognizers;
    }

    public Recognizer[] getRecognizers() {
        return recognizers;
    }

    public void saveToIntent(Intent intent) {
        synchronized (SAVED) {
            int number = SAVED.size() + 1;
            SAVED.put(number, this);
            intent.putExtra(EXTRA_BUNDLE, number);
        }
    }

    /** Takes the recognizers of the bundle saved to the intent; keeps its own if there is none. */
    public void loadFromIntent(Intent intent) {
        synchronized (SAVED) {
            RecognizerBundle saved = SAVED.get(intent.getIntExtra(EXTRA_BUNDLE, 0));
            if (saved != null) {
                recognizers = saved.recognizers;
            }
        }
    }
}
