/*
 * Builds a ConfigDetails, fills in the host app's label, version name and package name from
 * PackageManager, and passes it with the Application to AWSLog.initialize, which stores both
 * statically and installs the crash handler. One init path copies settings from a caller's
 * AwsConfig and requires a non-empty URL and authentication value. The other reads every setting
 * except authentication through CONFIGCONSTANT from the "awsLogger" configuration bundle. Both
 * paths store the gateway environment name, and failures surface as RuntimeException.
 */
package com.pridalia.sdk.android.logging;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pridalia.sdk.android.logging.config.CONFIGCONSTANT;
import com.pridalia.sdk.android.logging.model.AwsConfig;
import com.pridalia.sdk.android.logging.model.ConfigDetails;

import java.io.IOException;

public class AWSMonitoringManager {

    /**
     * Written by both init methods, before any config validation, so a failed init still leaves
     * this value changed.
     */
    public static String environment;

    /**
     * Method to initialize AWSMonitoringManager
     *
     * @param context    application to initialize the library for
     * @param config     API and crash reporting settings
     * @param gatewayenv environment name
     */

    public static void init(Application context, AwsConfig config, String gatewayenv) {
        if (context == null) {
            throw new RuntimeException("Context cannot be null.");
        }

        if (config == null) {
            throw new RuntimeException("Config details cannot be null.");
        }


        try {

            environment = gatewayenv;

            // TextUtils.isEmpty is true for both null and "", and this RuntimeException is not
            // caught by the NameNotFoundException handler below, so it reaches the caller
            // unchanged.
            if(TextUtils.isEmpty(config.getUrl())){
                throw new RuntimeException("URL details cannot be null.");

            }

            if(TextUtils.isEmpty(config.getAuthenticate())){
                throw new RuntimeException("Authentication details cannot be null.");
            }

            ConfigDetails configDetails = new ConfigDetails();
            configDetails.setUrl(config.getUrl());
            configDetails.setAuthenticate(config.getAuthenticate());
            configDetails.setConnectionTimeout(config.getConnectionTimeout());
            configDetails.setIsCrashEnabled(config.isCrashEnabled());
            // Unlike getConfigDetails, this path sets no event report count on the ConfigDetails.
            configDetails.setRetryCount(config.getRetryCount());

            PackageManager packageManager = context.getPackageManager();
            // Flags of 0 ask only for basic package data; a missing package raises
            // NameNotFoundException, which is rewrapped below.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            configDetails.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
            configDetails.setApp_version(packageInfo.versionName);
            configDetails.setAppId(packageInfo.packageName);

            AWSLog.initialize(context, configDetails);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Log SDK initialization failed. Due to " + e.getMessage());
        }
    }

    /**
     * Performs no checks on authentication or on the configured URL; whatever the configuration
     * returns is used as is.
     */
    public static void init(Application context, String gatewayenv, String authentication) {
        if (context == null) {
            throw new RuntimeException("Context cannot be null.");
        }


        try {
            environment = gatewayenv;

            // Package data is looked up through the application context rather than the
            // Application passed in.
            AWSLog.initialize(context, getConfigDetails(context.getApplicationContext(), authentication));

        } catch (IOException e) {
            throw new RuntimeException("Log SDK initialization failed. Due to " + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Log SDK initialization failed. Due to " + e.getMessage());
        }
    }

    private static ConfigDetails getConfigDetails(Context context, String authentication) throws IOException, PackageManager.NameNotFoundException {
        ConfigDetails configDetails = new ConfigDetails();

        configDetails.setConnectionTimeout(CONFIGCONSTANT.CONNECTION_TIMEOUT.getIntegerValue());
        configDetails.setAuthenticate(authentication);
        configDetails.setUrl(CONFIGCONSTANT.API_URL.getStringValue());
        configDetails.setIsCrashEnabled(CONFIGCONSTANT.CRASH_REPORTING_ENABLED.getBooleanValue());
        // The configured BATCH_SIZE value becomes the event report count.
        configDetails.setEventReportCount(CONFIGCONSTANT.BATCH_SIZE.getIntegerValue());
        configDetails.setRetryCount(CONFIGCONSTANT.RETRY_COUNT.getIntegerValue());

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        configDetails.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        configDetails.setApp_version(packageInfo.versionName);
        configDetails.setAppId(packageInfo.packageName);

        return configDetails;
    }
}
