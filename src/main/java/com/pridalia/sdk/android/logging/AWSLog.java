package com.pridalia.sdk.android.logging;

import android.app.Application;
import android.content.Context;

import com.pridalia.sdk.android.logging.enums.ERROR_TYPE;
import com.pridalia.sdk.android.logging.model.ConfigDetails;
import com.pridalia.sdk.android.logging.model.EventLogBase;
import com.pridalia.sdk.android.logging.utils.CrashReporterExceptionHandler;
import com.pridalia.sdk.android.logging.utils.CrashReporterNotInitializedException;
import com.pridalia.sdk.android.logging.utils.CrashUtil;

/**
 * AWSLog is an util class which is used to tracking custom events.
 */
public class AWSLog {

    //bundle name
    public static final String AWS_LOGGER = "awsLogger";
    //new line
    private static final String NEW_LINE = "\n";
    /**
     * Set only by initialize; null until then, and getContext returns it as is. It holds the
     * Application, so no Activity is kept alive.
     */
    private static Context mApplicationContext;
    /**
     * Stays null when the single-argument initialize is used.
     */
    private static ConfigDetails mConfigDetails;

    /**
     * Static-only class; no instances.
     */
    private AWSLog() {
    }

    /**
     * Call on Crash of the application
     *
     * @param exception exception which has to be loggged
     */
    public static void c(final Exception exception) {
        // Crashes go to the crash report path, not logException with a level.
        CrashUtil.logCrashReport(exception);
    }

    /**
     * Config details
     *
     * @return Config details of Application
     */
    public static ConfigDetails getConfigDetails() {
        return mConfigDetails;
    }

    /**
     * @return Application Context
     */
    public static Context getContext() {
        // No exception reaches the caller. A CrashReporterNotInitializedException is printed and
        // null is returned, so callers must handle null before initialize has run.
        if (mApplicationContext == null) {
            try {
                throw new CrashReporterNotInitializedException("Initialize AWSLog : call AWSLog.initialize(context)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mApplicationContext;
    }

    /**
     * Initalize Context
     *
     * @param context for which library to be initalised
     */
    /*package*/
    static void initialize(final Application context) {
        // Leaves mConfigDetails untouched, so it remains null unless the two-argument form ran
        // earlier.
        mApplicationContext = context;
        setUpExceptionHandler();
    }

    /**
     * Initalize Context
     *
     * @param context       for which library to be initalised
     * @param configDetails details needed for API call
     */
    /*package*/
    static void initialize(final Application context, final ConfigDetails configDetails) {
        // Both fields are assigned before the handler is installed, so they are already set by the
        // time any uncaught exception can reach it.
        mApplicationContext = context;
        mConfigDetails = configDetails;
        setUpExceptionHandler();
    }

    /**
     * Tracking custom errors
     *
     * @param eventBase Base event information which has all details about an error/event
     */
    @SuppressWarnings("rawtypes")
    public static void logCustomError(final EventLogBase eventBase) {
        CrashUtil.logException(eventBase);
    }


    /**
     * Tracking custom errors
     *
     * @param eventBase Base event information which has all details about an error/event
     * @param exception Exception which has to be logged
     */
    @SuppressWarnings("rawtypes")
    public static void logException(final Exception exception, final EventLogBase eventBase) {
        CrashUtil.logException(exception, eventBase);
    }

    /**
     * Tracking custom errors
     *
     * @param exception exception which has to be logged
     */
    public static void v(final Exception exception) {
        // The one-letter methods map to levels: v VERBOSE, d DEBUG, i INFO, w WARNING, e ERROR.
        CrashUtil.logException(exception, ERROR_TYPE.VERBOSE);
    }

    /**
     * Tracking custom errors
     *
     * @param exception exception which has to be logged
     */
    public static void d(final Exception exception) {
        CrashUtil.logException(exception, ERROR_TYPE.DEBUG);
    }

    /**
     * Tracking custom errors
     *
     * @param exception exception which has to be logged
     */
    public static void i(final Exception exception) {
        CrashUtil.logException(exception, ERROR_TYPE.INFO);
    }

    /**
     * Tracking custom errors
     *
     * @param exception exception which has to be logged
     */
    public static void w(final Exception exception) {
        CrashUtil.logException(exception, ERROR_TYPE.WARNING);
    }

    /**
     * Tracking custom errors
     *
     * @param exception exception which has to be logged
     */
    public static void e(final Exception exception) {
        CrashUtil.logException(exception, ERROR_TYPE.ERROR);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     */
    public static void logCustomError(final String stackTrace, final String data) {
        CrashUtil.logException(stackTrace, data);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     */
    public static void v(final String stackTrace, final String data) {
        // Joined with a newline, e.g. "at A.b" and "timeout" give "at A.b\ntimeout". A null part
        // becomes the text "null".
        CrashUtil.logException(stackTrace + NEW_LINE + data, ERROR_TYPE.VERBOSE);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     */
    public static void d(final String stackTrace, final String data) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, ERROR_TYPE.DEBUG);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     * @param throwable  Throwable instance of the exception
     */
    public static void d(final String stackTrace, final String data, final Throwable throwable) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, throwable, ERROR_TYPE.DEBUG);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     */
    public static void i(final String stackTrace, final String data) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, ERROR_TYPE.INFO);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     * @param throwable  Throwable instance of the exception
     */
    public static void i(final String stackTrace, final String data, final Throwable throwable) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, throwable, ERROR_TYPE.INFO);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     * @param throwable  Throwable instance of the exception
     */
    public static void v(final String stackTrace, final String data, final Throwable throwable) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, throwable, ERROR_TYPE.VERBOSE);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     * @param throwable  Throwable instance of the exception
     */
    public static void w(final String stackTrace, final String data, final Throwable throwable) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, throwable, ERROR_TYPE.WARNING);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     */
    public static void w(final String stackTrace, final String data) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, ERROR_TYPE.WARNING);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     * @param throwable  Throwable instance of the exception
     */
    public static void e(final String stackTrace, final String data, final Throwable throwable) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, throwable, ERROR_TYPE.ERROR);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param data       Message of the error/event
     */
    public static void e(final String stackTrace, final String data) {
        CrashUtil.logException(stackTrace + NEW_LINE + data, ERROR_TYPE.ERROR);
    }

    /**
     * Tracking custom errors
     *
     * @param stackTrace Stack trace of the error
     * @param throwable  Throwable instance of the exception
     */
    public static void w(final String stackTrace, final Throwable throwable) {
        // Concatenating with "" turns a null stackTrace into the text "null", so a non-null String
        // is always passed on.
        CrashUtil.logException("" + stackTrace, throwable, ERROR_TYPE.WARNING);
    }

    /**
     * Tracking custom errors
     *
     * @param exception exception which has to be logged
     * @param errorType Verbose, debug, info, warning, error
     */
    public static void e(final Exception exception, final ERROR_TYPE errorType) {
        // Despite the name, this logs at whatever level is passed in, not only ERROR.
        CrashUtil.logException(exception, errorType);
    }

    private static void setUpExceptionHandler() {
        // The instanceof check means repeated initialize calls install the handler only once. Any
        // other default handler set earlier is replaced.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporterExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashReporterExceptionHandler());
        }
    }
}
