package com.pridalia.sdk.android.logging.config;

import com.pridalia.sdk.android.logging.AWSLog;
import com.obrelia.mpl.common.config.ConfigManager;

/**
 * It is a enum for configuration keys read through ConfigManager
 */
public enum CONFIGCONSTANT {

    /*Get API url*/
    API_URL("apiurl"),
    /*Connection TimeOut */
    CONNECTION_TIMEOUT("Connection_Timeout"),
    /**Crash Reporting Enabled*/
    CRASH_REPORTING_ENABLED("crashReportingEnabled"),
    /**Number of reports sent to the server at once
     */
    BATCH_SIZE("batchSize"),
    /**
     * RETRY COUNT
     */
    RETRY_COUNT("retryCount");

    /**
     * Name looked up under the AWS_LOGGER bundle in ConfigManager.
     */
    private String key;

    private CONFIGCONSTANT(String key) {
        this.key = key;
    }

    /**This method will get boolean value from configuration
     *
     * @return value will true  or false
     */
    public boolean getBooleanValue(){
        // A missing key yields false.
        return ConfigManager.getBoolean(AWSLog.AWS_LOGGER,key,false);
    }

    /** This method will get integer value from configuration
     *
     * @return value will integer
     */
    public int getIntegerValue(){
        // No default is supplied here, unlike getBooleanValue.
        return ConfigManager.getInteger(AWSLog.AWS_LOGGER,key);
    }

    public String getKey() {
        return key;
    }


    /**This method will get string value from configuration
     *
     * @return value
     */
    public String getStringValue()
    {
        // No default is supplied, so the result is whatever ConfigManager returns for the key.
        return ConfigManager.get(AWSLog.AWS_LOGGER,key);
    }
}
