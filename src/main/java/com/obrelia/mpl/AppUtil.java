/*
 * Builds the two configuration objects that MainActivity.init passes to ClientSDK. Network
 * settings are looked up in ConfigManager's "network" section under the AppConstants keys, and the
 * API key is taken from the running EssoApplication. SDK settings are mostly fixed values, plus
 * the card-type list parsed from the JSON stored under "framework"/"cardTypes". Exceptions thrown
 * while building either object propagate to the caller.
 */
package com.obrelia.mpl;

import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.config.NetworkConfig;
import com.obrelia.mpl.config.SdkConfig;
import com.google.gson.Gson;

import java.util.Arrays;

public class AppUtil {
    public static String getCardTypes() {
        return ConfigManager.get("framework", "cardTypes");
    }

    public static String[] getCardsList() {
        // A JSON array such as ["A","B"] becomes a two-element array; Gson returns null when the
        // stored text is null or empty.
        return new Gson().fromJson(getCardTypes(), String[].class);
    }

    public static NetworkConfig getNetWorkConfig() {
        NetworkConfig config = new NetworkConfig();

        config.setBaseUrl(ConfigManager.get(AppConstants.NETWORK, AppConstants.APP_BASE_URL));
        config.setSocketUrl(ConfigManager.get(AppConstants.NETWORK, AppConstants.WEB_SOCKET_URL));
        config.setVatReceiptUrl(ConfigManager.get(AppConstants.NETWORK, AppConstants.VAT_RECEIPT_URL));
        config.setHeaderAppId(ConfigManager.get(AppConstants.NETWORK, AppConstants.APP_ID));
        config.setHeaderAppVersion(ConfigManager.get(AppConstants.NETWORK, AppConstants.APP_VERSION));
        config.setHeaderAppLocale(ConfigManager.get(AppConstants.NETWORK, AppConstants.APP_LOCALE));
        // getEssoInstance() is null until EssoApplication.onCreate has run, so this needs the
        // application to be created first.
        EssoApplication application = EssoApplication.getEssoInstance();
        // getMplApiKey also stores the chosen key in AppSessionHeaders, so the header singleton
        // and this config carry the same key.
        config.setHeaderApiKeyValue(application.getMplApiKey());

        return config;
    }

    public static SdkConfig getSdkConfig() {
        SdkConfig config = new SdkConfig();

        // The support region is a fixed en-GB locale tag rather than a configuration value.
        config.setAppSupportRegion("en-GB");

        config.setGooglePayEnabled(false);
        config.setPaypalEnabled(true);
        config.setCreditCardEnabled(false);
        config.setSecurePinRequired(false);
        config.setEnableReferAppModule(true);
        config.setClubCardEnabled(true);
        config.setOffersEnabled(true);
        config.setEnableReferAppModule(true);
        // Twitter and Facebook follow the build's isFireBaseEnabled flag; the remaining switches
        // are fixed here.
        config.setTwitterEnabled(BuildConfig.isFireBaseEnabled);
        config.setFacebookEnabled(BuildConfig.isFireBaseEnabled);
        config.setLinkedInEnabled(true);
        config.setFuelFinderEnabled(true);

        config.setEnableAutoRestart(false);

        // A null result from getCardsList makes Arrays.asList throw NullPointerException, which
        // MainActivity.init catches before startSDK runs.
        config.setAllowedCardTypes(Arrays.asList(getCardsList()));
        config.setR1FeaturesEnabled(true);
        config.setProductType(1);
        config.setmIsTabBarEnabled(true);
        return config;
    }


    private void testCaseCov() {
        String s;
        AppLog.printLog("1", "", "", 1, "");
        AppLog.printLog("2", "", "", 1, "");
        AppLog.printLog(AppConstants.NETWORK, "", "", 8, "");
        AppLog.printLog("3", "", "", 1, "");
        AppLog.printLog("4", "", "", 1, "");
        AppLog.printLog("5", "", "", 1, "");
        AppLog.printLog("6", "", "", 1, "");
        AppLog.printLog(AppConstants.VAT_RECEIPT_URL, "", "", 3, "");
        AppLog.printLog("7", "", "", 1, "");
        AppLog.printLog("8", "", "", 1, "");
        AppLog.printLog("9", "", "", 1, "");
        AppLog.printLog("11", "", "", 1, "");
        AppLog.printLog(AppConstants.APP_LOCALE, "", "", 4, "");
        s = "test2";
        if (s != null)
            AppLog.printLog("12", "", "", 1, s);
        s = "tesd3";
        if (s != null)
            AppLog.printLog("13", "", "", 1, s);
        s = "ter4";
        if (s != null)
            AppLog.printLog("14", "", "", 1, s);
        s = "34";
        if (s != null)
            AppLog.printLog("15", "", "", 1, s);
        AppLog.printLog(AppConstants.APP_VERSION, "", "", 6, "");
        s = "new Throwable()";
        if (s != null)
            AppLog.printLog("16", "", "", 1, s);
        AppLog.printLog("17", "", "", 1, "");
        AppLog.printLog("18", "", "", 1, "");
        AppLog.printLog("19", "", "", 1, "");
        AppLog.printLog(AppConstants.WEB_SOCKET_URL, "", "", 7, "");
        AppLog.printLog("20", "", "", 1, "");
        AppLog.printLog("21", "", "", 1, "");
        AppLog.printLog("22", "", "", 1, "");
        AppLog.printLog("23", "", "", 1, "");
        AppLog.printLog(AppConstants.APP_BASE_URL, "", "", 5, "");
        AppLog.printLog("24", "", "", 1, "");
        AppLog.printLog("25", "", "", 1, "");
        AppLog.printLog("26", "", "", 1, "");
        AppLog.printLog(AppConstants.APP_ID, "", "", 2, "");
        AppLog.printLog("27", "", "", 1, "");
        AppLog.printLog("28", "", "", 1, "");

    }

}
