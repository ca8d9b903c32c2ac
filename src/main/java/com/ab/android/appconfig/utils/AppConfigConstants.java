/*
 * Holds HTTP header names and the section names of the config JSON. The same section names serve
 * as the feature names in stored rows and in ConfigManager. NETWORK also names the ConfigManager
 * feature from which AppConfigTask reads its default base URL. The private constructor keeps the
 * class from being instantiated.
 */
package com.ab.android.appconfig.utils;

public class AppConfigConstants {
    private AppConfigConstants(){}
    public static final String HEADER_APIKEY = "Api-Key";
    public static final String HEADER_TRANSACTION_ID = "Trans-Id";
    public static final String HEADER_APP_VERSION = "App-Ver";
    public static final String HEADER_DEVICE_INFO = "Dev-Inf";
    public static final String MODULE_NAME_APPCONFIG = "AppConfig";
    public static final String FRAMEWORK = "framework";
    public static final String FEATURE_FLAGS = "featureFlags";
    public static final String SPLASH_AND_FORCE_UPGRADE = "splashAndForceUpgrade";
    public static final String IN_APP_RATING = "inAppRating";
    public static final String MEDALLIA = "medallia";
    public static final String NETWORK = "network";
    public static final String SOCIAL_SHARE = "socialShare";
    /**
     * This section is a JSON array, not an object. It is stored as a single string and parsed back
     * apart from the other sections.
     */
    public static final String PROFILE_COMPLETION_CONFIG_DETAILS_LIST = "profileCompletionConfigDetailsList";
    public static final String AWS_LOGGING = "awsLogger";
    public static final String PRE_AUTH_RANGE = "preAuthRange";
    public static final String PRE_AUTH_AMOUNT_RANGE = "preAuthAmountRange";
    public static final String CARD_TYPES = "cardTypes";
}
