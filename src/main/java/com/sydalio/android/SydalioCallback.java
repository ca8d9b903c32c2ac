package com.sydalio.android;

/**
 * Hears the end of a translation update: true when the answer was stored in the database.
 */
public interface SydalioCallback {
    void onLocalizeFinished(boolean dataUpdated);
}
