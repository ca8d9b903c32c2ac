/*
 * Keeps one Application in a static field so code without a Context can reach it.
 * getApplicationContext returns null until setApplicationContext has run.
 */
package com.obrelia.mpl.common;

import android.app.Application;

/**
 * Provides util methods, which requires application context
 */
public final class ContextUtils {

    private static Application applicationContext;

    private ContextUtils() {
    }

    public static Application getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Application applicationContext) {
        ContextUtils.applicationContext = applicationContext;
    }
}
