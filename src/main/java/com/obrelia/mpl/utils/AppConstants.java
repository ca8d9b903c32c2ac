package com.obrelia.mpl.utils;

import com.obrelia.mpl.BuildConfig;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * App-wide switches, shared flow state and fixed texts, and the builders of the values that
 * authenticate the app's backend calls. The market switches are off unless a market turns them on.
 */
public class AppConstants {

    // Build
    /** A release build hides the version label and starts no Branch session. */
    public static final boolean RELEASE_BUILD = !BuildConfig.DEBUG;

    // Market and layout switches
    public static boolean nectarEnabled;
    public static boolean nectarManagementEnabled;
    public static boolean isNectarEnabled;
    public static boolean nectarLoginEnabled;
    public static boolean nectarDescEnabled;
    public static boolean daisyEnabled;
    public static boolean detailsLayoutEnabled;
    public static boolean useR1Layout;
    public static boolean useR3Layout;
    public static boolean isRelease1;
    public static boolean premiumFilterEnabled;
    /** This build (the GB market) has favourite stations in the fuel finder. */
    public static boolean favoritesEnabled = true;
    public static boolean doneButtonEnabled;
    public static boolean rewardsRedeemEnabled;
    public static boolean isPaypalEnabled;
    public static boolean whatsNewEnabled;
    public static boolean showWhatsNew;
    public static boolean loyaltyEnabled;
    public static boolean offersLoyaltyEnabled;
    public static boolean loyaltyOfferEnabled;
    /** This build shows the favourite control on a station's details page. */
    public static boolean extendedFeaturesEnabled = true;
    public static boolean signInLinkDisabled;
    public static boolean animationEnabled;
    public static boolean SHOW_ALT_TUTORIAL;
    public static boolean SKIP_SURVEY_FLOW;
    public static boolean PUMP_SELECTION_FLOW;
    public static boolean pumpSelectionEnabled;
    public static boolean isConfirmPaymentFlow;
    public static boolean carWashFuelEnabled;
    public static boolean isDemoMode;
    public static boolean creditCardHidden;
    public static boolean creditCardAllowed;
    public static boolean creditCardAlwaysAllowed;
    public static boolean paypalIntermediateEnabled;
    public static boolean alternativePaymentFlow;
    public static boolean staticPromoEnabled;
    public static boolean eCouponsEnabled;
    public static boolean clubcardClickEnabled;
    public static boolean readOnlyMode;
    public static boolean timeoutHandlerActive;
    public static boolean useCustomDateFormat;
    /** The offers fragment's host draws its own header (MplOffersActivity), not the shell's. */
    public static boolean useCustomHeader;
    public static boolean spaceAfterCity;
    public static boolean applePayEnabled;
    public static boolean isAquest;
    public static boolean isNoPaymentLayoutEnabled;
    /** When set, a CommonResponse held by the application survives the loyalty screens. */
    public static boolean keepCommonResponse;

    // Flow state shared between screens
    /** The dashboard's pay-inside button started the current fuelling flow. */
    public static boolean isPayInside;
    public static boolean isCreditPayment;
    public static boolean isDebitPayment;
    public static boolean isFromPaymentDetails;
    /** A pending one-shot logout: the dashboard logs out once and clears it. */
    public static boolean forceLogout;
    /** A pending logout before the fingerprint prompt: the dashboard logs out once and clears it. */
    public static boolean APP_STATE_FOR_FINGERPRINT;
    /** Set once the car-wash expiry alert is acknowledged; the dashboard then shows it no more. */
    public static boolean carWashAlertShown;
    public static boolean whatsNewAccepted;
    public static boolean inStoreSale;
    public static boolean isDashboardRefreshed;
    public static boolean isPaymentStarted;
    public static boolean isTransactionStarted;
    public static boolean isPumpSelected;
    public static boolean offersFlowStarted;
    public static boolean paymentAddedFromOffers;
    public static boolean paymentFlowActive;
    public static boolean pinRequested;
    public static boolean receiptScreenOpen;
    /**
     * 0 while the user is on the dashboard, 1 once the shell moved to another tab. The dashboard
     * shows its first-run prompts only at 0; the map follows location updates only away from it.
     */
    public static int navigationState;
    private static int screenState;
    /** The last known position, as decimal strings; null until a fix arrives. */
    public static String currentLatitude;
    public static String currentLongitude;

    // Fixed texts
    /** Pump QR codes hold this marker, then "=LOCATIONID,...,PUMP". */
    public static final String QR_CODE_URL = "checkin?site=";
    public static final String messageSeparator = "\n";
    public static final String redeemPrefix = "-";
    public static final String deductionPrefix = "-";
    public static final String additionPrefix = "+";
    public static final String decimalSeparator = ".";
    public static final String DATE_SEPARATOR = "-";
    public static final String OTHER_DATE_SEPARATOR = ".";
    public static final String DATE_TEXT_TO_REPLACE = "/";
    public static final String ADDRESS_SEPARATOR = ", ";
    public static final String EXPIRED_MARKER = "Expired";
    public static final String HOUR_UNIT = "hour";
    public static final String distanceUnit = " mi";
    public static final String defaultDateFormat = "dd/MM/yyyy HH:mm";
    public static final String customDateFormat = "dd.MM.yyyy HH:mm";
    public static final String SERVICES_FILTER_PAGE_NAME = "ServicesFacilitiesFilter";
    public static final String SERVICES_FILTER_SECTION = "FuelFinder";
    public static final String CARD_NUMBER_KEY = "card_number";
    public static final String EVENT_LEARN_MORE = "learn_more";
    /** The pump product type whose fuelling shows the animation rather than the video. */
    public static final int fuelProductType = 2;

    private static final String LINKEDIN_API_URL = "https://api.linkedin.com/";

    private AppConstants() {
    }

    public static void setScreenState(int state) {
        screenState = state;
    }

    /**
     * The Authorization header value for the app's backend: the stored session token as a bearer
     * token.
     */
    public static String formatAuthToken(String token) {
        return "Bearer " + token;
    }

    /**
     * The same header as a map, for pages a WebView loads from the backend.
     */
    public static Map<String, String> getAuthHeaders(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", formatAuthToken(token));
        return headers;
    }

    /**
     * The app's backend, from the network section of the app configuration.
     */
    public static String getBaseUrl() {
        return ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
    }

    public static String getLinkedInBaseUrl() {
        return LINKEDIN_API_URL;
    }

    /**
     * The app's locale, such as "en-GB", from the network section of the app configuration.
     */
    public static String getLocale() {
        return ConfigManager.get(Constants.NETWORK, Constants.APP_LOCALE);
    }

    /**
     * The GET of a transaction's VAT receipt (a PDF) from the receipt service, for the signed-in
     * user.
     */
    public static Request buildReceiptRequest(String userId, String authToken, String globalTransactionId) {
        return new Request.Builder()
                .url(ConfigManager.get(Constants.NETWORK, Constants.VAT_RECEIPT_URL)
                        + "customers/" + userId + "/transactions/" + globalTransactionId + "/vatreceipt")
                .header("Authorization", formatAuthToken(authToken))
                .get()
                .build();
    }
}
