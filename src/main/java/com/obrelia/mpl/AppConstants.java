/*
 * Key names that AppUtil.getNetWorkConfig looks up in the "network" configuration section through
 * ConfigManager, one for each NetworkConfig value it fills from configuration.
 */
package com.obrelia.mpl;

/**
 * This class includes configuration constants.
 *
 */
public class AppConstants {
    public static final String APP_BASE_URL = "appBaseUrl";

    public static final String NETWORK = "network";

    public static final String WEB_SOCKET_URL = "webSocketUrl";

    public static final String VAT_RECEIPT_URL = "vatReceiptUrl";

    public static final String APP_ID = "appId";

    public static final String APP_VERSION = "appVersion";

    public static final String APP_LOCALE = "appLocale";
}
