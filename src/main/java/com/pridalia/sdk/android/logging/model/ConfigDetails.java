/*
 * Holds the logger's settings once it is initialised: the log server's address, Authorization
 * header, timeout, crash switch and retry limit, the number of unsynced logs to wait for, and the
 * app's name, version and id. CrashUtil writes the app's name, version and id into every stored
 * log.
 */
package com.pridalia.sdk.android.logging.model;

/**
 * What the logger knows once initialised: the log server settings and the app that logs.
 */
public class ConfigDetails {

    private String url;
    private String authenticate;
    /**
     * In milliseconds; CrashUtil uses it as both the connect and the read timeout of each send.
     */
    private int connectionTimeout;
    private boolean isCrashEnabled;
    private int retryCount;
    /** Unsynced logs of a kind that are stored before they are sent together; 0 sends each at once. */
    private int eventReportCount;
    private String appName;
    /**
     * Written into each log's JSON under the key appVersion.
     */
    private String app_version;
    private String appId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(String authenticate) {
        this.authenticate = authenticate;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public boolean isCrashEnabled() {
        return isCrashEnabled;
    }

    /**
     * When false, logCrashReport stores nothing, while events are still logged.
     */
    public void setIsCrashEnabled(boolean isCrashEnabled) {
        this.isCrashEnabled = isCrashEnabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getEventReportCount() {
        return eventReportCount;
    }

    /**
     * CrashUtil sends once the stored count reaches this value. With 3, storing the third unsynced
     * event sends all three together.
     */
    public void setEventReportCount(int eventReportCount) {
        this.eventReportCount = eventReportCount;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
