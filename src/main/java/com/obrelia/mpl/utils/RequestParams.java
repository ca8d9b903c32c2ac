package com.obrelia.mpl.utils;

import android.provider.Settings;

import com.obrelia.mpl.common.ContextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The backend's settings and the paths of its calls. ClientSDK.configureNetworkLayer copies the
 * network config into the static fields; each builder gives the path of one resource, relative to
 * baseUrl, that the CarWashApi method of the call requests with its own HTTP method. Ids go into
 * the path, optional values into the query.
 */
public final class RequestParams {

    /** Base URL of every backend call; ends with "/". */
    public static String baseUrl;
    public static String socketUrl;
    public static String vatReceiptUrl;
    public static String headerAppId;
    public static String headerAppVersion;
    public static String headerAppLocale;

    /** Header names of the calls made before sign-in. */
    public static final String HEADER_APP_ID = "X-App-Id";
    public static final String HEADER_APP_VERSION = "X-App-Version";
    public static final String HEADER_APP_LOCALE = "X-App-Locale";
    public static final String HEADER_DEVICE_ID = "X-Device-Id";

    private static final String CUSTOMERS = "customers/";
    private static final String LINKED_IN_OAUTH_URL = "https://www.linkedin.com/oauth/v2/";

    private RequestParams() {
    }

    // Headers of the calls made before sign-in (login, registration, social login, password reset)

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = createHeader(headerAppId, headerAppLocale);
        putIfSet(headers, HEADER_APP_VERSION, headerAppVersion);
        return headers;
    }

    /** The app id and locale headers with the given values; the FAQ pages follow the locale. */
    public static Map<String, String> createHeader(String appId, String locale) {
        Map<String, String> headers = new HashMap<>();
        putIfSet(headers, HEADER_APP_ID, appId);
        putIfSet(headers, HEADER_APP_LOCALE, locale);
        return headers;
    }

    /** ANDROID_ID of this device, or null before the application has started. */
    public static String getDeviceId() {
        if (ContextUtils.getApplicationContext() == null) {
            return null;
        }
        return Settings.Secure.getString(ContextUtils.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // The customer and the customer's session

    public static String buildCustomerDetailsRequest(String userId) {
        return CUSTOMERS + encode(userId);
    }

    /** The customer details, with the onboarding screens this device has already shown. */
    public static String buildValidateUserParams(String userId, boolean welcomeMessageShown, boolean tipsShown, boolean whatsNewShown) {
        return buildCustomerDetailsRequest(userId) + "?welcomeMessageShown=" + welcomeMessageShown
                + "&tipsShown=" + tipsShown + "&whatsNewShown=" + whatsNewShown;
    }

    public static String sessionTokenParams(String userId) {
        return customer(userId, "session");
    }

    public static String changePasswordPath(String userId) {
        return customer(userId, "password");
    }

    /** Checks the customer's password again before a sensitive change. */
    public static String authoriseParams(String userId) {
        return customer(userId, "authorisation");
    }

    public static String logoutParams(String userId) {
        return customer(userId, "logout");
    }

    /** Sends the e-mail verification mail again. */
    public static String buildHeaders(String userId) {
        return customer(userId, "verificationemail");
    }

    /** The device's push notification token. */
    public static String buildUserIdParams(String userId) {
        return customer(userId, "pushtoken");
    }

    public static String forSurvey(String userId) {
        return customer(userId, "survey");
    }

    /** The customer's preferred station. */
    public static String userParams(String userId) {
        return customer(userId, "preferredstation");
    }

    // PIN

    public static String updatePinParams(String userId) {
        return customer(userId, "pin");
    }

    /** Checks a PIN typed by the customer. */
    public static String buildUserParams(String userId) {
        return customer(userId, "pin/verification");
    }

    // Payment methods, loyalty and gift cards

    /** The customer's accounts, of one type ("PREPAID", "LOYALTY") or, with a null type, of all. */
    public static String accountDetailsRequest(String userId, String type) {
        return customer(userId, "accounts") + (type == null ? "" : "?type=" + encode(type));
    }

    public static String buildNickNameParams(String userId, String accountId) {
        return customer(userId, "accounts/" + encode(accountId) + "/nickname");
    }

    /** The customer's payment cards. */
    public static String buildCustomerRequest(String userId) {
        return customer(userId, "cards");
    }

    /** One card of the customer (payment or gift card). */
    public static String deleteCardParams(String userId, String cardId) {
        return customer(userId, "cards/" + encode(cardId));
    }

    /** Makes the card the customer's default. */
    public static String updateCardPrefParams(String userId, String cardId) {
        return deleteCardParams(userId, cardId) + "/preference";
    }

    /** Authorises a loyalty card with its loyalty programme's sign-in. */
    public static String cardAuthParams(String userId) {
        return customer(userId, "cards/authorisation");
    }

    public static String paypalEligibilityParams(String userId) {
        return customer(userId, "paypal/eligibility");
    }

    public static String addPayPalParams(String userId) {
        return customer(userId, "paypal");
    }

    public static String deletePayPalParams(String userId, String accountId) {
        return customer(userId, "paypal/" + encode(accountId));
    }

    /** The customer's loyalty cards. */
    public static String forUser(String userId) {
        return customer(userId, "loyalty");
    }

    public static String giftCardHistoryRequest(String userId, String giftCardId) {
        return customer(userId, "giftcards/" + encode(giftCardId) + "/transactions");
    }

    public static String buildAddFundUrl(String userId) {
        return customer(userId, "giftcards/funds");
    }

    // Transactions, receipts and car wash

    public static String buildTransactionHistoryParams(String userId, int page, int pageSize) {
        return customer(userId, "transactions") + "?page=" + page + "&pageSize=" + pageSize;
    }

    public static String buildSendReceiptParams(String userId) {
        return customer(userId, "receipts");
    }

    /** The memo of a receipt. */
    public static String userIdHeaders(String userId) {
        return customer(userId, "receipts/memo");
    }

    public static String buildWashCodesRequest(String userId) {
        return customer(userId, "washcodes");
    }

    /** The wash codes usable at the station at that position. */
    public static String buildWashCodesLocationRequest(String userId, String latitude, String longitude) {
        return buildWashCodesRequest(userId) + "?latitude=" + encode(latitude) + "&longitude=" + encode(longitude);
    }

    public static String washCodeUpdateParams(String userId, String siteId) {
        return buildWashCodesRequest(userId) + "/" + encode(siteId);
    }

    // Offers

    public static String offersRequest(String userId) {
        return customer(userId, "offers");
    }

    public static String buildOptinRequest(String userId, boolean optIn, String offerId) {
        return customer(userId, "offers/" + encode(offerId) + "/optin") + "?optIn=" + optIn;
    }

    public static String buildRedemptionRequest(String userId) {
        return customer(userId, "redemptionoffers");
    }

    /** The offers that can be redeemed at that station for that purchase amount. */
    public static String buildRedeemOffersRequest(String userId, String locationId, String purchaseAmount) {
        return buildRedemptionRequest(userId) + "?locationId=" + encode(locationId) + "&amount=" + encode(purchaseAmount);
    }

    // Stations, pumps and the app's data

    /** A station as seen by a guest: no position, no filter. */
    public static String guestStationDetailsParams(String userId, String siteId) {
        return "stations/" + encode(siteId) + "?customerId=" + encode(userId);
    }

    public static String stationDetailsParams(String userId, String siteId, double latitude, double longitude, String filter) {
        return guestStationDetailsParams(userId, siteId) + "&latitude=" + latitude + "&longitude=" + longitude
                + "&filter=" + encode(filter);
    }

    /** The pumps of a station; pumpNumber may be null, qrCode tells the station was scanned. */
    public static String buildPumpInfoRequest(String siteId, String userId, String pumpNumber, boolean qrCode) {
        return "stations/" + encode(siteId) + "/pumps?customerId=" + encode(userId)
                + (pumpNumber == null ? "" : "&pumpNumber=" + encode(pumpNumber)) + "&qrCode=" + qrCode;
    }

    public static String getFeatureParams() {
        return "configurations";
    }

    public static String buildAddressLookupRequest(String query) {
        return "addresses?query=" + encode(query);
    }

    // Pages shown in web views

    public static String getTermsUrl(String appId, String locale) {
        return getDefaultTermsUrl() + pageQuery(appId, locale);
    }

    public static String getDefaultTermsUrl() {
        return baseUrl + "termsandconditions";
    }

    public static String getPrivacyPolicyUrl(String appId, String locale) {
        return getDefaultPrivacyPolicyUrl() + pageQuery(appId, locale);
    }

    public static String getDefaultPrivacyPolicyUrl() {
        return baseUrl + "privacypolicy";
    }

    /** The product information page. */
    public static String buildUrl(String appId, String locale) {
        return baseUrl + "productinformation" + pageQuery(appId, locale);
    }

    // LinkedIn sign-in and sharing

    public static String buildLinkedInAuthUrl(String clientId, String redirectUri, String scope) {
        return LINKED_IN_OAUTH_URL + "authorization?response_type=code&client_id=" + encode(clientId)
                + "&redirect_uri=" + encode(redirectUri) + "&scope=" + encode(scope);
    }

    /** Exchanges the code of the LinkedIn sign-in page for an access token. */
    public static String buildAccessTokenRequest(String code, String clientId, String redirectUri, String clientSecret) {
        return LINKED_IN_OAUTH_URL + "accessToken?grant_type=authorization_code&code=" + encode(code)
                + "&redirect_uri=" + encode(redirectUri) + "&client_id=" + encode(clientId)
                + "&client_secret=" + encode(clientSecret);
    }

    /** The Authorization header of the LinkedIn API calls. */
    public static String buildAuthorizationHeader(String accessToken) {
        return "Bearer " + accessToken;
    }

    private static String customer(String userId, String resource) {
        return buildCustomerDetailsRequest(userId) + "/" + resource;
    }

    private static String pageQuery(String appId, String locale) {
        return "?appId=" + encode(appId) + "&locale=" + encode(locale);
    }

    private static void putIfSet(Map<String, String> headers, String name, String value) {
        if (value != null && !value.isEmpty()) {
            headers.put(name, value);
        }
    }

    /** Percent-encodes a path segment or query value; null becomes an empty value. */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- the pump's pre-authorisation ---

    /** The customer's pump authorisations. */
    public static String buildPreAuthRequest(String userId) {
        return customer(userId, "preauthorisations");
    }

    // --- PAYMENT: the card token service and the adding of a payment card ---

    public static String cardTokenParams(String userId) {
        return customer(userId, "cards/token");
    }

    public static String cardNonceParams(String userId) {
        return customer(userId, "cards/nonce");
    }

    /** Adds a payment card by its one-time token. */
    public static String addCreditCardParams(String userId) {
        return customer(userId, "creditcards");
    }

    /** Adds a card whose bank asked for a 3-D Secure challenge, with the challenge's result. */
    public static String creditCardChallengeParams(String userId) {
        return customer(userId, "creditcards/challenge");
    }

    // --- the transaction the pump follows ---

    /** The status of the customer's current transaction. */
    public static String buildTransactionStatusRequest(String userId) {
        return customer(userId, "transactions/current");
    }

    // --- FINDER: the stations around a position ---

    /**
     * The stations within radius miles of the position: for a signed-in customer (userId not null)
     * with the preferred one marked, only that one with favourites; with a filter (service and fuel
     * names, comma-separated), only those offering all of them.
     */
    public static String stationListParams(String userId, double latitude, double longitude, int radius,
                                           String filter, boolean favourites) {
        return "stations?latitude=" + latitude + "&longitude=" + longitude + "&radius=" + radius
                + (userId == null ? "" : "&customerId=" + encode(userId))
                + (filter == null || filter.isEmpty() ? "" : "&filter=" + encode(filter))
                + (favourites ? "&favourites=true" : "");
    }

    // --- FRAMEWORK: giropay ---

    /** The customer's giropay set-ups. */
    public static String giroPayParams(String userId) {
        return customer(userId, "giropay");
    }

    /** One giropay set-up, by its provision id. */
    public static String giroPayStatusParams(String userId, String provisionId) {
        return giroPayParams(userId) + "/" + encode(provisionId);
    }

    /** The customer's preferences, with the notices accepted. */
    public static String preferenceDetailsParams(String userId) {
        return customer(userId, "preferences");
    }
}
