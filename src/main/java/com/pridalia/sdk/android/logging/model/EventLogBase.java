package com.pridalia.sdk.android.logging.model;

import com.pridalia.sdk.android.logging.enums.ERROR_TYPE;

/**
 * A custom event or error that an app logs (AWSLog.logCustomError): its name, level and data,
 * which is sent to the log server as JSON.
 */
public class EventLogBase<T> {

    private final String eventName;
    private final ERROR_TYPE errorType;
    private final T data;

    public EventLogBase(String eventName, ERROR_TYPE errorType, T data) {
        this.eventName = eventName;
        this.errorType = errorType;
        this.data = data;
    }

    public String getEventName() {
        return eventName;
    }

    public ERROR_TYPE getErrorType() {
        return errorType;
    }

    public T getData() {
        return data;
    }
}
