package com.ab.android.appconfig.service.transaction;

/**
 * onError may get response.message(), an exception message that can be null, or "json parsing
 * error".
 */
public interface AppConfigApiCallBack {

    /**
     * Called once the DB is updated successfully
     */
    void onDBUpdateSuccess();

    /**
     * error reported on any app config failure
     * @param message the error message
     */
    void onError(String message);
}
