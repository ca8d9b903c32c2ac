/*
 * Collects string keys used across the app: config group and entry names that match the keys in
 * AppConfigMap and are looked up through ConfigManager, header names and values for requests, and
 * locale strings.
 */
package com.obrelia.mpl.common;

public class Constants {
    public static final String SHARE_LOGS_ENABLED = "shareLogs";
    public static final String AWS_LOGGER = "awsLogger";
    /**
     * AWS_API_URL and EM_AWS_API_URL name the same logging URL in two groups. When the transition
     * flag is true, ConfigManager swaps a lookup of awsLogger/apiurl to EM_network/awsapiurl.
     */
    public static final String AWS_API_URL = "apiurl";
    public static final String EM_AWS_API_URL = "awsapiurl";
    public static final String DB_UPDATE_INTERVAL = "dbUpdateInterval";
    /**
     * This key is read from the featureFlags group. When its value parses as true, URL lookups
     * under network and awsLogger go to the EM_network group instead.
     */
    public static final String TRANSITION_ENABLED = "transitionEnabled";

    public static final String APP_CONFIG_URL = "appConfigUrl";
    public static final String APP_BASE_URL = "appBaseUrl";
    public static final String VAT_RECEIPT_URL = "vatReceiptUrl";

    public static final String APP_VERSION = "appVersion";
    public static final String ENVIRONMENT = "environment";
    public static final String APP_ID = "appId";
    public static final String APP_LOCALE = "appLocale";
    public static final String WEB_SOCKET_URL = "webSocketUrl";

    public static final String PRODUCT_INFO_URL = "productInfoUrl";

    public static final String PRODUCT_TYPE = "productType";

    public static final String KEY_USER_AUTH_TOKEN = "X-User-Auth-Token";
    public static final String KEY_API_KEY = "X-Api-Key";
    public static final String KEY_APP_ID = "X-App-Id";
    public static final String KEY_APP_VERSION = "X-App-Version";
    public static final String X_ENCRYPTION_KEY = "X-Encryption-Key";

    public static final String EM_Network = "EM_network";
    public static final String MWise = "mWise";

    public static final String DEVICE_LANGUAGE = "X-App-DeviceLanguage";
    /**
     * DEVICE_LANGUAGE_DE uses a hyphen and DEVICE_LOCALE_DE uses an underscore, so they are
     * different strings and can't stand in for each other.
     */
    public static final String DEVICE_LANGUAGE_DE = "de-De";
    public static final String DEVICE_LANGUAGE_US = "en-US";
    public static final String DEVICE_TYPE = "X-App-DeviceType";
    public static final String DEVICE_TYPE_ANDROID = "android";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String HEADER_APP_LOCALE = "X-App-Locale";
    public static final String APPLICATION_JSON = "application/json";
    public static final String DEVICE_LOCALE_DE = "de_DE";
    public static final String MWISE = "mWise";
    public static final String NETWORK = "network";
    public static final String API_KEY = "apiKey";
    public static final String FEATURE_FLAGS = "featureFlags";
}
