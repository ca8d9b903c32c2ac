/*
 * Answers feature and payment questions from the SdkConfig held by the FirstFuelApplication
 * instance. Every check goes through sdkConfig(), which yields null when there is no application
 * instance or it holds no config, and each boolean check then returns false. getAuthorizationTimer
 * instead falls back to a fresh SdkConfig's default. Card brands are matched against the allowed
 * card type list, and isSocialLoginEnabled combines the five sign-in checks.
 */
package com.obrelia.mpl.config;

import com.obrelia.mpl.FirstFuelApplication;

import java.util.List;

/**
 * Feature checks read from the SdkConfig that the host app handed to ClientSDK.initSDK. Before
 * initSDK (no config yet) every feature is off.
 */
public class Config {

    /**
     * Only static members are used, so no instance is made.
     */
    private Config() {
    }

    /**
     * Looked up again on every call rather than cached, so a config set after an earlier check is
     * seen; the checks below call it twice, once to test for null and once to read.
     */
    private static SdkConfig sdkConfig() {
        FirstFuelApplication application = FirstFuelApplication.getInstance();
        return application != null ? application.getSdkConfig() : null;
    }

    public static boolean isSecurePinRequired() {
        // The && short-circuits, so with no config the second sdkConfig() call is never reached
        // and false is returned.
        return sdkConfig() != null && sdkConfig().isSecurePinRequired();
    }

    public static boolean isClubCardSupported() {
        return sdkConfig() != null && sdkConfig().isClubCardEnabled();
    }

    public static boolean isBottomTabBarViewEnbaled() {
        return sdkConfig() != null && sdkConfig().ismIsTabBarEnabled();
    }

    public static boolean isFacebookEnabled() {
        return sdkConfig() != null && sdkConfig().isFacebookEnabled();
    }

    public static boolean isTwitterEnabled() {
        return sdkConfig() != null && sdkConfig().isTwitterEnabled();
    }

    public static boolean isLinkedInEnabled() {
        return sdkConfig() != null && sdkConfig().isLinkedInEnabled();
    }

    public static boolean isGoogleSignInEnabled() {
        return sdkConfig() != null && sdkConfig().isGoogleSignInEnabled();
    }

    public static boolean isAppleSignInEnabled() {
        return sdkConfig() != null && sdkConfig().isAppleSignInEnabled();
    }

    /** True when any of the social sign-ins is on. */
    public static boolean isSocialLoginEnabled() {
        // Stops at the first sign-in that is on; with no config all five read false and so does
        // this.
        return isFacebookEnabled() || isTwitterEnabled() || isLinkedInEnabled()
                || isGoogleSignInEnabled() || isAppleSignInEnabled();
    }

    public static boolean isSurveyEnabled() {
        return sdkConfig() != null && sdkConfig().isSurveyEnabled();
    }

    public static boolean isSamsungPaySupported() {
        return sdkConfig() != null && sdkConfig().isSamsungPayEnabled();
    }

    public static boolean isGooglePaySupported() {
        return sdkConfig() != null && sdkConfig().isGooglePayEnabled();
    }

    public static boolean isCreditCardSupported() {
        return sdkConfig() != null && sdkConfig().isCreditCardEnabled();
    }

    public static boolean isPaypalSupported() {
        return sdkConfig() != null && sdkConfig().isPaypalEnabled();
    }

    public static boolean isGiftCardSupported() {
        return sdkConfig() != null && sdkConfig().isGiftCardEnabled();
    }

    public static boolean isCarWashEnabled() {
        return sdkConfig() != null && sdkConfig().isCarWashEnabled();
    }

    public static boolean isOffersEnabled() {
        return sdkConfig() != null && sdkConfig().isOffersEnabled();
    }

    public static boolean isLoyalityFuel() {
        return sdkConfig() != null && sdkConfig().isLoyaltyFuelEnabled();
    }

    public static boolean isFuelFinderEnabled() {
        return sdkConfig() != null && sdkConfig().isFuelFinderEnabled();
    }

    /**
     * Reads the clustering switch on its own; it does not also require isFuelFinderEnabled, so it
     * can return true while the finder is off.
     */
    public static boolean fuelFinderMapHasClustering() {
        return sdkConfig() != null && sdkConfig().isFuelFinderMapClustering();
    }

    public static boolean referAFriendSupported() {
        return sdkConfig() != null && sdkConfig().isEnableReferAppModule();
    }

    public static boolean isSiteAvailablePopupEnabled() {
        return sdkConfig() != null && sdkConfig().isSiteAvailablePopupEnabled();
    }

    public static long getAuthorizationTimer() {
        // With no config, a new SdkConfig supplies its field default, so the caller gets 240000
        // rather than 0.
        return sdkConfig() != null ? sdkConfig().getAuthorizationTimer() : new SdkConfig().getAuthorizationTimer();
    }

    public static boolean isVisaCardSupported() {
        // The brand names passed from these four checks are upper case, but the match ignores
        // case, so a config entry of "visa" also allows VISA.
        return isCardTypeAllowed("VISA");
    }

    public static boolean isMastercardCardSupported() {
        return isCardTypeAllowed("MASTERCARD");
    }

    public static boolean isAMEXCardSupported() {
        return isCardTypeAllowed("AMEX");
    }

    public static boolean isDiscoverCardSupported() {
        return isCardTypeAllowed("DISCOVER");
    }

    /** Whether the host app put its own screen in place of this one (SdkConfig's customized activities). */
    public static boolean isCustomizedActivity(Class<?> activityClass) {
        // Matches the class's fully qualified name against the map's values only; the screen ids
        // that key the map are not consulted. A null map counts as no screen replaced.
        return sdkConfig() != null && sdkConfig().getCustomizedActivities() != null
                && sdkConfig().getCustomizedActivities().containsValue(activityClass.getName());
    }

    // The card types come from the "[VISA, MASTERCARD]" config text, so entries may carry spaces.
    private static boolean isCardTypeAllowed(String cardType) {
        // A missing config and a config with no list are treated alike: no card brand is allowed.
        List<String> allowed = sdkConfig() != null ? sdkConfig().getAllowedCardTypes() : null;
        if (allowed == null) {
            return false;
        }
        for (String type : allowed) {
            // Null entries are skipped; an entry " mastercard" trims to "mastercard", which
            // equalsIgnoreCase "MASTERCARD", so it matches.
            if (type != null && type.trim().equalsIgnoreCase(cardType)) {
                return true;
            }
        }
        return false;
    }
}
