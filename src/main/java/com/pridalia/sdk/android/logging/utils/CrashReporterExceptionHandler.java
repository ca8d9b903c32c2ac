package com.pridalia.sdk.android.logging.utils;

/**
 * Stores the crash report of an uncaught exception, then hands the exception on to the handler
 * that was in place before (which ends the app as usual).
 */
public class CrashReporterExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashUtil.logCrashReport(throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
