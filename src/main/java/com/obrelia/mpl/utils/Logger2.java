package com.obrelia.mpl.utils;

import android.util.Log;

/**
 * The app's log lines, written to the Android log under the caller's tag.
 */
public class Logger2 {

    private Logger2() {
    }

    /**
     * A debug line; the message is written through String.valueOf, so null and objects are fine.
     */
    public static void log(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * An error line; a Throwable as the value also writes its stack trace.
     */
    public static void logError(String tag, Object error) {
        if (error instanceof Throwable) {
            Log.e(tag, String.valueOf(((Throwable) error).getMessage()), (Throwable) error);
        } else {
            Log.e(tag, String.valueOf(error));
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
