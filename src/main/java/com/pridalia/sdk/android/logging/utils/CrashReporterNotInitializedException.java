package com.pridalia.sdk.android.logging.utils;

/**
 * The logger is used before AWSLog is initialised (AWSMonitoringManager.init).
 */
public class CrashReporterNotInitializedException extends Exception {

    public CrashReporterNotInitializedException(String message) {
        super(message);
    }
}
