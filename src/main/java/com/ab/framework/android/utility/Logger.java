package com.ab.framework.android.utility;

import org.greenrobot.eventbus.EventBus;

import unnamed.LogDelegate;
import unnamed.LogDelegateFactory;

/**
 * Logger class is wrapper class for the logging backend; errors are also posted as events.
 */
public class Logger {

    /**
     * One shared event object holds the latest error fields. Each error overwrites them under its
     * lock, and a copy of the latest values is posted.
     */
    private static final EVENTLOG EVENT_ONLOG_ERROR = new EVENTLOG();

    public static class EVENTLOG {
        private String errorMessage = null;
        private Throwable throwable = null;

        static void assignErrorMessage(final EVENTLOG errorLog, String message) {
            errorLog.errorMessage = message;
        }

        static void assignThrowable(final EVENTLOG errorLog, Throwable throwable) {
            errorLog.throwable = throwable;
        }

        /**
         * public methods
         */
        public String getErrorMessage() {
            return errorMessage;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setThrowable(Throwable throwable) {
            this.throwable = throwable;
        }
    }

    private LogDelegate mLogger;

    public Logger(final Class<?> clazz) {
        this.mLogger = LogDelegateFactory.getLogger(clazz);
    }

    public void debug(String msg) {
        if (isLoggable()) {
            mLogger.debug(msg);
        }
    }

    public void debug(String msg, final Object... args) {
        if (isLoggable()) {
            mLogger.debug(msg, args);
        }
    }

    public void info(String msg) {
        if (isLoggable()) {
            mLogger.info(msg);
        }
    }

    public void info(String msg, final Object... args) {
        if (isLoggable()) {
            mLogger.info(msg, args);
        }
    }

    public void warn(String msg) {
        if (isLoggable()) {
            mLogger.warn(msg);
        }

    }

    public void warn(String msg, Object... args) {
        if (isLoggable()) {
            mLogger.warn(msg, args);
        }
    }

    /**
     * Logged regardless of isLoggable(). This overload posts no event.
     */
    public void error(String msg) {
        mLogger.error(msg);
        // Error level stack trace will logged in all conditions.
    }

    /**
     * Always logged, then the shared event is updated with both the throwable and the message and
     * a copy of it is posted.
     */
    public void error(String msg, final Throwable t) {
        mLogger.error(msg, t);
        final EVENTLOG event = new EVENTLOG();
        synchronized (EVENT_ONLOG_ERROR) {
            EVENT_ONLOG_ERROR.assignThrowable(EVENT_ONLOG_ERROR, t);
            EVENT_ONLOG_ERROR.assignErrorMessage(EVENT_ONLOG_ERROR, msg);
            event.setThrowable(EVENT_ONLOG_ERROR.getThrowable());
            event.setErrorMessage(EVENT_ONLOG_ERROR.getErrorMessage());
        }
        EventBus.getDefault().post(event);
    }

    /**
     * The throwable is logged as its frame list. The event's message is not reset, so it keeps the
     * message from the previous error(String, Throwable) call.
     */
    public void error(Throwable t) {
        mLogger.error(stackTraceToString(t));
        // Error level stack trace will logged in all conditions.
        final EVENTLOG event = new EVENTLOG();
        synchronized (EVENT_ONLOG_ERROR) {
            EVENT_ONLOG_ERROR.assignThrowable(EVENT_ONLOG_ERROR, t);
            event.setThrowable(EVENT_ONLOG_ERROR.getThrowable());
            event.setErrorMessage(EVENT_ONLOG_ERROR.getErrorMessage());
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Fatal messages are written at info level.
     */
    public void fatal(String msg, final Object... args) {
        if (isLoggable()) {
            mLogger.info(msg, args);
        }
    }

    /**
     * Always true, so the isLoggable() guards here and in Common never suppress output.
     */
    public boolean isLoggable() {
        return true;
    }

    /**
     * One frame per line, each ending in "\n". Two frames give "a\nb\n", and an empty stack gives
     * "". The exception message and its cause are not included.
     */
    public String stackTraceToString(final Throwable exception) {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement stackTraceElement : exception.getStackTrace()) {
            builder.append(stackTraceElement.toString());
            builder.append("\n");
        }
        return builder.toString();
    }

}
