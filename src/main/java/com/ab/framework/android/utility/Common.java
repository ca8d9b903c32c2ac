/*
 * Static helpers that route log output through one shared Logger, plus a check for an active
 * network connection.
 */
package com.ab.framework.android.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Common {

    private final static Logger logger = new Logger(Common.class);

    public static boolean isLoggable() {
        return logger.isLoggable();
    }

    /**
     * Error-level logging. The Logger shown returns true from isLoggable, so the guard always
     * passes.
     */
    public static void printStackTrace(Exception ex, String message) {
        if (logger.isLoggable()) {
            logger.error(message, ex);
        }
    }

    /**
     * Logs only the message, at info level, with no stack trace.
     */
    public static void printStackTrace(String message) {
        if (logger.isLoggable()) {
            logger.info(message);
        }
    }

    public static void printStackTrace(Throwable ex, String message) {
        if (logger.isLoggable()) {
            logger.error(message, ex);
        }
    }

    private Common() {
    }

    /**
     * Returns true only when an active network is connected or connecting. A missing service, no
     * active network, or any exception all give false, and the exception is logged.
     */
    public static boolean isInternetAvailable(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                return ((ni != null) && (ni.isConnectedOrConnecting()));
            } else {
                return false;
            }
        } catch (Exception e) {
            logger.error("Exception", e);
            return false;
        }
    }
}
