package com.pridalia.sdk.android.logging.model;

/**
 * The log server settings that an app hands to AWSMonitoringManager.init.
 */
public class AwsConfig {

    private final String url;
    private final String authenticate;
    private final int connectionTimeout;
    private final boolean crashEnabled;
    private final int retryCount;

    /**
     * @param url               the log server's address
     * @param authenticate      the Authorization header of its requests
     * @param connectionTimeout in milliseconds; 0 for the default
     * @param crashEnabled      whether crashes are reported
     * @param retryCount        how often a log that the server refused is sent again
     */
    public AwsConfig(String url, String authenticate, int connectionTimeout, boolean crashEnabled, int retryCount) {
        this.url = url;
        this.authenticate = authenticate;
        this.connectionTimeout = connectionTimeout;
        this.crashEnabled = crashEnabled;
        this.retryCount = retryCount;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthenticate() {
        return authenticate;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public boolean isCrashEnabled() {
        return crashEnabled;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
