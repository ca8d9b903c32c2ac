/*
 * Builds the built-in configuration tree when the class loads and hands it to ConfigMap, where
 * ConfigManager reads it. The tree maps each group name to an ArrayMap of string entries, except
 * profileCompletionConfigDetailsList, which maps to an ArrayList of JSON strings. Every value is
 * stored as text, and ConfigManager parses numbers and booleans when it reads them. Nothing
 * reaches ConfigManager until init() runs; before that, ConfigMap.ROOT_MAP is its own empty map
 * and every lookup returns null.
 */
package com.obrelia.mpl.common.config;

import androidx.collection.ArrayMap;

import java.util.ArrayList;

public final class AppConfigMap {

    /**
     * This field is package-private and not final, so code in this package can edit or replace it.
     * The static block below fills it before init() can run, because static initialisers run when
     * the class is first used.
     */
    static ArrayMap<String, Object> ROOT_MAP = new ArrayMap<>();

    // Default configuration, filled once when the class is loaded
    static {
        ArrayMap<String, String> socialShare = new ArrayMap<>();
        socialShare.put("interval", "1-5");
        socialShare.put("enableSocialShare", "false");
        ROOT_MAP.put("socialShare", socialShare);

        ArrayMap<String, String> framework = new ArrayMap<String, String>();
        // getInteger rounds the result of Float.parseFloat, so "900" reads as 900 and a value such
        // as "2.5" would read as 3.
        framework.put("sessionTimeoutInterval", "900");
        // List-shaped values such as cardTypes and preAuthRange are plain strings, and
        // ConfigManager returns them unparsed. Reading them with getInteger or getLong would throw
        // NumberFormatException.
        framework.put("cardTypes", "[VISA, MASTERCARD]");
        framework.put("preAuthAmount", "100");
        framework.put("geoFencingRadius", "60");
        framework.put("broadcastBannerNLIDTimer", "5");
        framework.put("fuelFinderRadius", "16");
        framework.put("broadcastBannerLIDTimer", "5");
        framework.put("quavavioMessageVersion", "2.2.0");
        framework.put("preAuthRange", "[20,40,70,100,140]");
        framework.put("driveOffInterval", "5");
        framework.put("cardLimit", "5");
        ROOT_MAP.put("framework", framework);

        // When featureFlags/transitionEnabled is true, ConfigManager reads the five URL keys from
        // this map instead of from network. It also reads awsapiurl here in place of
        // awsLogger/apiurl. Every key that isUrlKey accepts has an entry here, so the swap never
        // lands on a missing key. For example, with the default flag "true", get("network",
        // "appBaseUrl") returns this map's appBaseUrl passed through BackendUrl.pointAt.
        ArrayMap<String, String> em_network = new ArrayMap<String, String>();
        em_network.put("appBaseUrl", "https://api.fuel-transition.example/api/");
        em_network.put("appConfigUrl", "https://cdn.fuel-transition.example/json/");
        em_network.put("vatReceiptUrl", "https://api.fuel-transition.example/api/");
        em_network.put("productInfoUrl", "https://cdn.fuel-transition.example/styleguideresources/html/UK/");
        em_network.put("webSocketUrl", "wss://ws.fuel-transition.example/api/websocket");
        em_network.put("awsapiurl", "https://log.fuel-transition.example/api/log");
        ROOT_MAP.put("EM_network", em_network);

        // Each entry is a JSON object string. The percentages add up to 100 (20 + 20 + 10 × 6),
        // and sequence takes each value from 1 to 8 once, but the list runs 1, 4, 2, 5, 6, 7, 3, 8
        // rather than in sequence order. displaySequence starts again within each categoryName.
        ArrayList<String> profileCompletion = new ArrayList<String>();
        profileCompletion.add("{\"sequence\":1,\"field\":\"termsandconditions\",\"percentage\":20,\"displaySequence\":1,\"name\":\"Accepted Privacy Policy and Terms and Conditions\",\"message\":\"Verify your email address. Open Inbox\",\"categoryName\":\"User Profile\"}");
        profileCompletion.add("{\"sequence\":4,\"field\":\"emailverified\",\"percentage\":20,\"displaySequence\":2,\"name\":\"Email Verified\",\"message\":\"Add a payment method to pay at the pump\",\"categoryName\":\"User Profile\"}");
        profileCompletion.add("{\"sequence\":2,\"field\":\"firstnameandlastname\",\"percentage\":10,\"displaySequence\":3,\"name\":\"Set First and Last Name\",\"message\":\"Verify your email address. Open Inbox\",\"categoryName\":\"User Profile\"}");
        profileCompletion.add("{\"sequence\":5,\"field\":\"paymentmethod\",\"percentage\":10,\"displaySequence\":1,\"name\":\"Payment Method\",\"message\":\"Add Nectar card & never miss out on points again\",\"categoryName\":\"Payment Method\"}");
        profileCompletion.add("{\"sequence\":6,\"field\":\"addnectarcard\",\"percentage\":10,\"displaySequence\":1,\"name\":\"Add Nectar Card\",\"message\":\"Automatically locate your station?\",\"categoryName\":\"Loyalty Onboarding\"}");
        profileCompletion.add("{\"sequence\":7,\"field\":\"locationservices\",\"percentage\":10,\"displaySequence\":1,\"name\":\"Location Services\",\"message\":\"Tell us how often you'd like to hear from us\",\"categoryName\":\"Permissions\"}");
        profileCompletion.add("{\"sequence\":3,\"field\":\"notifications\",\"percentage\":10,\"displaySequence\":2,\"name\":\"Notifications\",\"message\":\"Verify your email address. Open Inbox\",\"categoryName\":\"Permissions\"}");
        profileCompletion.add("{\"sequence\":8,\"field\":\"emailpreferences\",\"percentage\":10,\"displaySequence\":1,\"name\":\"Email Preferences\",\"message\":\"\",\"categoryName\":\"Email Settings\"}");
        // This is the only group stored as an ArrayList, so read it with
        // ConfigManager.get(parent). get(parent, key) casts the group to an ArrayMap and would
        // fail with ClassCastException.
        ROOT_MAP.put("profileCompletionConfigDetailsList", profileCompletion);

        ArrayMap<String, String> splashAndForceUpgrade = new ArrayMap<String, String>();
        // Booleans are stored as the strings "true" or "false". getBoolean uses
        // Boolean.parseBoolean, so any other text, including "1", reads as false.
        splashAndForceUpgrade.put("isSplashed", "false");
        splashAndForceUpgrade.put("appUpgradeURL", "https://play.google.com/store/apps/details?id=com.obrelia.mpl");
        splashAndForceUpgrade.put("plannedMaintenanceDate", "25-10-2021 14:30");
        splashAndForceUpgrade.put("appUpgradeButtonTitle", "UPDATE");
        splashAndForceUpgrade.put("plannedMaintenanceTitle", "Planned Maintenance");
        splashAndForceUpgrade.put("plannedMaintenanceEnabled", "false");
        splashAndForceUpgrade.put("plannedMaintenanceMessage", "Sorry, PayPal will be temporarily unavailable on 25-Oct-2021, 2PM-3PM due to planned maintenance. We apologise in advance for any inconvenience this may cause.");
        splashAndForceUpgrade.put("minimumAppVersion", "2.7.2");
        splashAndForceUpgrade.put("plannedMaintenanceButtonTitle", "OK");
        ROOT_MAP.put("splashAndForceUpgrade", splashAndForceUpgrade);

        ArrayMap<String, String> googlePay = new ArrayMap<String, String>();
        googlePay.put("environment", "1");
        googlePay.put("supportedMethods", "[CRYPTOGRAM_3DS]");
        googlePay.put("shippingSupportedCountries", "[GB,DE,BE,NL]");
        googlePay.put("supportedCards", "[AMEX,VISA,MASTERCARD]");
        ROOT_MAP.put("googlePay", googlePay);

        ArrayMap<String, String> inAppRating = new ArrayMap<String, String>();
        inAppRating.put("intervalInDays", "180");
        inAppRating.put("transactionCount", "3");
        ROOT_MAP.put("inAppRating", inAppRating);

        ArrayMap<String, String> medallia = new ArrayMap<String, String>();
        medallia.put("formID", "2045");
        medallia.put("enableMedallia", "true");
        medallia.put("interval", "1");
        ROOT_MAP.put("medallia", medallia);

        ArrayMap<String, String> awsLogger = new ArrayMap<String, String>();
        awsLogger.put("crashReportingEnabled", "false");
        // With the transition flag off, ConfigManager.get("awsLogger", "apiurl") returns this
        // value passed through BackendUrl.pointAt. With the flag on, the value comes from
        // EM_network's awsapiurl instead. Other keys in this group, such as retryCount, are always
        // read straight from this map.
        awsLogger.put("apiurl", "https://logging.mobile-platform.example/v1/log");
        awsLogger.put("retryCount", "1");
        awsLogger.put("enabled", "true");
        ROOT_MAP.put("awsLogger", awsLogger);

        ArrayMap <String, String> featureFlags = new ArrayMap<String, String>();
        featureFlags.put("gcoEnabled", "false");
        featureFlags.put("accountDeletionEnabled", "true");
        featureFlags.put("pinScreenEnabled", "true");
        featureFlags.put("userProfileInfoEnabled", "true");
        featureFlags.put("googleSignInEnabled", "true");
        featureFlags.put("nectarVerificationEnabled", "true");
        featureFlags.put("digitalCardEnabled", "false");
        featureFlags.put("biometricEnabled", "true");
        featureFlags.put("fuelFinderEnabled", "true");
        featureFlags.put("referAFriendEnabled", "true");
        featureFlags.put("transactionHistoryPaginationValue", "25");
        featureFlags.put("payPalEnabled", "true");
        featureFlags.put("recaptchaEnabled", "true");
        featureFlags.put("linkedInEnabled", "true");
        featureFlags.put("googlePrivacyEnabled", "true");
        featureFlags.put("appleSignInEnabled", "true");
        featureFlags.put("branchIOEnabled", "false");
        featureFlags.put("broadcastBannerLIDEnabled", "false");
        featureFlags.put("giftCardEnabled", "false");
        featureFlags.put("enableQuavavio", "false");
        featureFlags.put("whatsNewEnabled", "false");
        featureFlags.put("shareLogs", "false");
        featureFlags.put("cardExpiryEnabled", "true");
        featureFlags.put("profileCompletionEnabled", "true");
        featureFlags.put("appAssistantEnabled", "false");
        featureFlags.put("creditCardEnabled", "true");
        featureFlags.put("reviewMode", "false");
        featureFlags.put("promotionalOffersEnabled", "true");
        featureFlags.put("offersEarnRedeemEnabled", "true");
        // ConfigManager checks this flag on every URL lookup and does not cache it. After init(),
        // ConfigManager.set writes into this same shared map, so changing the flag that way
        // redirects later lookups at once.
        featureFlags.put("transitionEnabled", "true");
        featureFlags.put("siteAvailablePopup", "true");
        featureFlags.put("offerMessageEnabled", "true");
        featureFlags.put("broadcastBannerNLIDEnabled", "false");
        featureFlags.put("googlePayEnabled", "true");
        featureFlags.put("stationFinderModalInterval", "5");
        featureFlags.put("applePayEnabled", "true");
        featureFlags.put("nectarCongratulationsAlertEnabled", "false");
        featureFlags.put("surveyEnabled", "false");
        featureFlags.put("offersEnabled", "true");
        featureFlags.put("fuelPriceEnabled", "false");
        featureFlags.put("twitterEnabled", "true");
        featureFlags.put("saveStationEnabled", "true");
        featureFlags.put("stationOffersEnabled", "true");
        featureFlags.put("facebookEnabled", "true");
        featureFlags.put("lidModalInterval", "5");
        featureFlags.put("loyaltyState", "3");
        featureFlags.put("carWashEnabled", "false");
        featureFlags.put("loyaltyCardEnabled", "true");
        ROOT_MAP.put("featureFlags" , featureFlags);

        // Only the five URL keys in this group take part in the transition swap, while appVersion,
        // environment, appId, appLocale, timeout and productType are always read from this map.
        // With the flag off, URL keys still pass through getConfigManager and BackendUrl.pointAt,
        // but they read from here.
        ArrayMap<String, String> network = new ArrayMap<String, String>();
        network.put("appBaseUrl", "https://api.mobile-platform.example/api/");
        network.put("appConfigUrl", "https://cdn.mobile-platform.example/json/");
        network.put("vatReceiptUrl", "https://api.mobile-platform.example/api/");
        network.put("appVersion", "4.1.4");
        network.put("environment", "Prod");
        network.put("appId", "<APP_ID>");
        network.put("productInfoUrl", "https://cdn.mobile-platform.example/styleguideresources/html/UK/");
        network.put("webSocketUrl", "wss://ws.mobile-platform.example/api/websocket");
        network.put("appLocale", "en-GB");
        // getLong("network", "timeout", d) parses this text to 30000, and it returns d only when
        // the entry is missing or empty.
        network.put("timeout", "30000");
        network.put("productType","1");
        ROOT_MAP.put("network", network);
    }

    /**
     * Points ConfigMap.ROOT_MAP at this same map object, so ConfigManager.set changes are visible
     * here as well. Each call to init() replaces any other map that was assigned to
     * ConfigMap.ROOT_MAP in the meantime.
     */
    public static final void init() {
        ConfigMap.ROOT_MAP = ROOT_MAP;
    }
}
