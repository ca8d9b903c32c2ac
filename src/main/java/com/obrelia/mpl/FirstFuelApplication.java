/*
 * Holds the state that the app's screens share for the life of the process, plus a few services
 * built on it. onCreate publishes the instance for getInstance and registers the object for the
 * lifecycle callbacks of every activity; those callbacks keep currentActivity and a count of
 * started activities behind isAppInForeground. The wallet checks ask Google Pay and Samsung Pay
 * asynchronously and record the answers through the same setters the screens use, so those flags
 * read false until the answers arrive. Transaction status polling runs on a main-looper handler:
 * startPolling posts statusPoll, whose callback passes each answer to the current activity when
 * that activity implements TransactionStatusListener, and reposts after the interval until
 * stopPolling clears the polling flag. Most other members only store and return a value, with no
 * checks.
 */
package com.obrelia.mpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrelia.mpl.config.NetworkConfig;
import com.obrelia.mpl.config.SdkConfig;
import com.obrelia.mpl.model.customerdetails.AppConfig;
import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.faq.FaqCategoryDetails;
import com.obrelia.mpl.model.faqnew.FAQCommonResponse;
import com.obrelia.mpl.model.giftcard.GooglePay;
import com.obrelia.mpl.model.giftcard.SamsungPay;
import com.obrelia.mpl.model.offers.OfferDetails;
import com.obrelia.mpl.model.offers.RedeemOffer;
import com.obrelia.mpl.model.payment.extpayment.GooglePayPayLoad;
import com.obrelia.mpl.model.payment.extpayment.SamsungPayPayload;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.model.pump.SelectedResource;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.GooglePayUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mplframework.config.ClientSDKEventListener;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;

/**
 * Base of the app's Application (EssoApplication): the state that the screens share while the
 * process lives (sign-in, payment method and cards, pump and pre-auth, loyalty, wallets, filters,
 * flow flags), and the keys and URLs that the host app supplies through the abstract getters.
 * getInstance() is the running application.
 */
public abstract class FirstFuelApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Static so that code without a Context can reach the application. It is null until onCreate
     * runs, so getInstance returns null if it is called before then.
     */
    private static FirstFuelApplication sInstance;

    /** X-Api-Key header value, set by ClientSDK.configureNetworkLayer. */
    public static String headerApiKey;

    /** The station of the current check-in or pump selection (the pump lookup's response data). */
    private static com.obrelia.mpl.model.pump.ResponseData selectedSite;

    /** The activity created or resumed last; null before the first one. */
    public Activity currentActivity;
    // Activities started and not yet stopped: the app is in the foreground while this is above 0.
    private int startedActivities;

    /** Runs the fuelling screens' delayed checks on the main thread. */
    public final Handler challengeHandler = new Handler(Looper.getMainLooper());
    /** Runs the pay-inside status polling on the main thread. */
    public final Handler pollingHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by startPolling and cleared by stopPolling. The status callback checks it before telling
     * a screen and again before scheduling the next request, so a stop that comes while a request
     * is out still ends the loop once that answer arrives.
     */
    private boolean polling;
    // A status request has been sent and its answer has not come back yet.
    private boolean statusRequestInFlight;
    /** Opens the pump socket of sendFuelingPayload. */
    private final OkHttpClient socketClient = new OkHttpClient();

    /**
     * Null until setSdkConfig is called. getSdkConfig returns whatever was stored, so readers must
     * handle null before configuration.
     */
    private SdkConfig sdkConfig;
    private NetworkConfig networkConfig;
    private ClientSDKEventListener clientSDKEventListener;
    /**
     * Created with the application and final, so getFuelSession never returns null and every
     * caller shares this one session object for the whole process.
     */
    private final FuelSession fuelSession = new FuelSession();
    /**
     * Written both as an object (setSelectedCard) and from JSON (setPaymentCard). Both write this
     * one field, so whichever call comes last decides the card.
     */
    private Cards selectedCard;
    /**
     * Set only through setClubCard, which parses JSON; no setter takes a Cards object directly.
     */
    private Cards clubCard;
    /** The default payment card as JSON (Cards), as the account and dashboard screens store it. */
    private String defaultCardJson;

    // session and user
    private CommonResponse commonResponse;
    private String validationJson;
    /**
     * setLoggedIn(true) also clears sessionExpired, while setLoggedIn(false) leaves it alone. A
     * logout that only calls setLoggedIn(false) therefore reads as logged out but not expired,
     * which is why showSessionExpired sets both.
     */
    private boolean loggedIn;
    /** No usable session: until a login or a restored session (setLoggedIn(true)), and after a logout. */
    private boolean sessionExpired = true;
    private boolean registrationApproved;
    private boolean guestMode;
    private String userEmail;
    private String fullName;
    private String displayName;
    private String firstName;
    private String lastName;
    private String mpin;
    private boolean pinSet;
    private boolean mIsCardAdded;
    private String deviceIdentifier;
    private String accessToken;
    private String tokenSecret;
    private String loginProvider;
    private boolean socialLoginFlow;
    private boolean fingerprintPromptShown;
    private String sessionToken;
    private OfferDetails offerDetails;
    private boolean loginRejected;
    private boolean registrationFailed;
    private String pendingSessionKey;
    private String pendingSocialRequest;

    // configuration
    private AppConfig appConfig;
    private com.obrelia.mpl.model.configurations.ResponseData configResponse;
    /** The More menu's config data, which it clears on each view (the dashboard's configResponse stays). */
    private com.obrelia.mpl.model.configurations.ResponseData configData;
    /**
     * Kept as a float although the setter takes a double, so the value is narrowed: 2.5 stays 2.5,
     * but a double with more than about seven significant digits loses the rest.
     */
    private float proximityRadius;
    /**
     * Starts empty and has no setter, so callers fill the returned map in place. Because it is a
     * LinkedHashMap, iteration follows the order in which entries were put.
     */
    private LinkedHashMap<String, Drawable> tabs = new LinkedHashMap<>();
    /**
     * Starts empty like tabs, but setPremiumFilters replaces the map outright; passing null makes
     * getPremiumFilters return null.
     */
    private LinkedHashMap<String, Drawable> premiumFilters = new LinkedHashMap<>();

    // site, pump and payment
    private PumpInfo pumpInfo;
    private String pumpNumber;
    private List<String> pumpNumbers;
    private SelectedResource selectedResource;
    /**
     * Defaults to 0, which is also the index of the first pump, so "no selection yet" and "first
     * pump" read the same.
     */
    private int selectedPumpIndex;
    private String selectedStationId;
    private String siteName;
    private String siteConfig;
    private String paymentType;
    private String paymentMethod;
    /**
     * The card type for this payment only. While it is null, getPaymentCardType falls back to
     * defaultPaymentType.
     */
    private String paymentCardType;
    private String paymentMode;
    private boolean paymentMethodsPresent;
    private boolean noPaymentMethods;
    private boolean paymentCardPresent;
    private String defaultPaymentType;
    /**
     * Kept as text exactly as given; nothing here parses it or checks its range.
     */
    private String preAuthAmount;
    private boolean preAuthRequired;
    private RedeemOffer selectedRedeem;
    private int selectedCardIndex;
    private int selectedOfferIndex;
    private boolean offersShown;
    private String selectedCredit;
    private String deviceData;
    private GooglePayPayLoad googlePayPayload;
    private SamsungPayPayload samsungPayPayload;
    private GooglePay googlePay;
    private SamsungPay samsungPay;
    /**
     * Written by prepareGooglePay's listener once Google Pay answers. It is false until then, and
     * false after any failed check.
     */
    private boolean googlePayReady;
    /**
     * Written by prepareSamsungPay's callbacks or by its setter; the callbacks store true only for
     * a ready status.
     */
    private boolean samsungPayAvailable;
    /**
     * Separate from samsungPayAvailable. prepareSamsungPay never writes this field, so it changes
     * only through setSamsungPayReady.
     */
    private boolean samsungPayReady;
    private boolean transactionActive;
    private boolean transactionPending;
    private String transactionStatus;
    private String transactionDetails;
    private String transactionId;
    /**
     * The JSON objects are stored by reference, so later changes the caller makes to them show
     * through here.
     */
    private JSONObject transactionJson;
    private JSONObject pumpJson;
    private String pendingTransaction;
    private boolean paymentInProgress;
    private boolean paymentSelecting;
    private String paymentSource;
    private boolean pushEnabled;
    private boolean pumpTimedOut;
    private boolean requestTimedOut;
    private boolean sessionTimedOut;
    private boolean receiptAvailable;
    private String scannedCode;
    private String scannedLocationId;
    private String scannedPumpNumber;
    private String partnerData;
    private String partnerSource;
    private String partnerCallback;
    private boolean fromPayment;
    private String menuBarColor;
    private int carWashIndex;
    private boolean carWashPending;

    // cards and loyalty
    private boolean loyaltyAdded;
    private boolean loyaltyCardLinked;
    private boolean loyaltyCardVerified;
    private boolean loyaltyEnabled;
    private boolean loyaltyMode;
    private boolean loyaltyPayment;
    private String loyaltyAlias;
    private String loyaltyMuid;
    private Map<String, String> loyaltyNumReplaceMap;
    private boolean loyaltyLoginCancelled;
    private boolean loyaltyStepCompleted;
    private boolean nectarSelected;
    private boolean launchedFromCardFlow;
    private boolean addCardPending;
    private boolean cardsUpdated;
    private String retryCardJson;
    private String retryClubcardJson;
    /**
     * Uses the accounts Cards model, a different type from the customerdetails Cards of
     * selectedCard and clubCard. Values cannot move between these fields without converting.
     */
    private List<com.obrelia.mpl.model.customerdetails.accounts.Cards> giftCards;
    private boolean giftCardsUpdated;
    private String giftCardAlias;
    private boolean giftCardTxnCompleted;
    private boolean offerRefreshPending;
    private boolean offersScreenVisited;
    private boolean offerClickPending;
    private FAQCommonResponse faqResponse;
    private FaqCategoryDetails faqCategoryDetails;

    // fuel finder and location
    private Map<String, Boolean> selectedFilters = new LinkedHashMap<>();
    private boolean filterApplied;
    private boolean filterReset;
    /**
     * Keys and values are two parallel lists held separately. hasFuelFilterKeys looks only at the
     * keys, and nothing here checks that the two lists have the same length.
     */
    private ArrayList<String> fuelFilterKeys;
    private ArrayList<String> fuelFilterValues;
    private ArrayList<String> premiumFilterIconList;
    private Fragment currentFragment;
    private String currentFilter;
    private boolean locationRefreshSuppressed;
    /**
     * Set to true only by requestLocationRefresh and never reset in this class, so after the first
     * refresh request it stays true for the rest of the process.
     */
    private boolean locationRequestDone;
    private boolean stationListLoaded;
    private int locationStatus;
    private boolean locationEnabled;
    private boolean locationScreenClosed;
    private boolean mapReady;
    private boolean needsRefresh;
    private boolean reauthRequired;
    private boolean cashierMode;
    private boolean fuelFinderOpen;
    private boolean fuelMode;

    // app flow flags
    private boolean firstLaunch;
    private boolean tutorialShown;
    private boolean welcomeShown;
    private boolean tipsScreenShown;
    private boolean showTrumfIntro;
    private boolean firstDashboardLoad;
    private boolean dashboardRefresh;
    private boolean profileReloadPending;
    private boolean cardsReloadPending;
    private boolean offlineMode;
    private boolean logoutRequired;
    private boolean menuItemClicked;
    private boolean biometricPromptFailed;
    private boolean improveAppPrompt;
    private boolean vatReceiptPushReceived;
    private boolean alertShowing;
    private boolean homeScreenReset;
    private boolean sessionTransition;
    private boolean selectionCleared;
    private int selectedSlot;
    private boolean showWhatsNew;
    private boolean whatsNewDismissed;
    private boolean authPending;
    private boolean startedFromPayInside;
    private boolean pumpSessionActive;
    private boolean verificationPending;
    private boolean usePasswordSelected;
    private boolean cardInfoAvailable;
    private boolean mobilePayEnabled;
    private boolean splashShown;
    private boolean launchedFromSplash;
    private boolean newSession;
    private boolean deeplinkEnabled;
    private boolean loyaltyDeepLinkEnabled;
    private boolean socketConnected;

    // readers that no file of the first commit sets: they keep their defaults
    private boolean biometricUpgradeAvailable;
    private boolean cardExpiryShown;
    private boolean dashboardHidden;
    private int environment;
    private int loyaltyProgramType;
    private int outsideUkFlag;
    private int regionMode;
    private boolean digitalCardEnabled;
    private boolean linkedInErrorSuppressed;
    private boolean loginRequired;
    private boolean loyaltyLoggedIn;
    private boolean nectarEnabled;
    private boolean offersEnabled;
    private boolean promoEnabled;
    private boolean receiptRequested;
    private boolean redirectSuppressed;
    private boolean searchPending;
    private boolean sessionRefreshRequired;
    private boolean giftCardEditEnabled;
    private boolean walletSetupDone;
    private boolean forceUpgradeShown;
    private boolean baseActivityCreated;

    /**
     * Returns the instance that onCreate published; null before that.
     */
    public static FirstFuelApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Registering here, before any activity exists, lets onActivityCreated and
        // onActivityStarted see the very first activity. Registering later would leave
        // startedActivities short by the activities already started, and could drive it below zero
        // when they stop.
        registerActivityLifecycleCallbacks(this);
    }

    // Keys and URLs of the host app (EssoApplication reads them from its key library and resources).

    public abstract String getMplApiKey();

    /**
     * None of the abstract getters below is called inside this class. Each host subclass must
     * implement all of them, and what they return and when they are read is up to the code that
     * calls them.
     */
    public abstract String getMplHostUrl();

    public abstract String getRecaptchaID();

    public abstract String getMplPaypalAuthToken();

    public abstract String getMplGoogleClientId();

    public abstract String getMplMedalliaSDKToken();

    public abstract String getMplEnrollmentKey();

    public abstract String getMplTwitterKey();

    public abstract String getMplTwitterSecretKey();

    public abstract String getMplAppleClientId();

    public abstract String getMplAWSApiKey();

    public abstract String getMplAddressLookupApiKey();

    public abstract String getMplLinkedInClientId();

    public abstract String getMplLinkedInClientSecret();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A newly created activity becomes current at once, before it is resumed, so code running
        // during its onCreate already sees it here.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counts up on every start; with the decrement in onActivityStopped, this count is what
        // isAppInForeground reads.
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming makes an activity current again. For example, going Back from B to A sets
        // currentActivity back to A.
        currentActivity = activity;
    }

    /**
     * Pausing changes nothing, so a paused activity stays current until another activity is
     * created or resumed.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When A opens B, the platform starts B before it stops A, so the count goes 1, 2, 1 and
        // never touches 0 during an in-app switch. It reaches 0 only when the last started
        // activity stops.
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity is cleared. If A is destroyed while B is current,
        // currentActivity stays B.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public boolean isAppInForeground() {
        // True while at least one activity is between onStart and onStop. Only activities started
        // after the registration in onCreate are counted.
        return startedActivities > 0;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public void setNetworkConfig(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    public ClientSDKEventListener getClientSDKEventListener() {
        return clientSDKEventListener;
    }

    public void setClientSDKEventListener(ClientSDKEventListener clientSDKEventListener) {
        this.clientSDKEventListener = clientSDKEventListener;
    }

    /** Asks Google Pay whether the user can pay with it and keeps the answer (isGooglePayReady). */
    public void prepareGooglePay(Activity activity) {
        // isReadyToPay returns a Task, so the answer lands later on its listener, and
        // isGooglePayReady keeps its previous value until then. Ready needs both a successful task
        // and a TRUE result. The && skips getResult on a failed task, where that call would throw,
        // and Boolean.TRUE.equals turns a null result into false.
        GooglePayUtils.isReadyToPay(GooglePayUtils.createPaymentsClient(activity))
                .addOnCompleteListener(task -> setGooglePayReady(task.isSuccessful() && Boolean.TRUE.equals(task.getResult())));
    }

    /**
     * Opens the main shell (the dashboard) on top of a cleared task. The shell is named by its
     * class name: it belongs to the screens that this application class is built before.
     */
    public void navigateToDashBoardScreen() {
        // The shell is named by a string, not a class literal, so this class compiles without it.
        // A wrong name fails only at run time, when startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent().setClassName(this, "com.obrelia.mpl.activity.MplBaseActivity");
        // The activity is started from the application, not from an activity, so NEW_TASK is
        // required. CLEAR_TASK works only together with NEW_TASK and first removes every activity
        // of the task, so Back cannot return to a screen of the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Shows the server's message for an ended session (a 401 answer); OK signs the user out of
     * the app state and returns to the dashboard.
     */
    public void showSessionExpired(Activity activity, String message) {
        // The dialog lives in the given activity's window, so that activity must still be showing
        // when this is called.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // setLoggedIn(false) does not set sessionExpired, so the next line sets it
                    // explicitly. The common response is cleared before navigating, so nothing
                    // read after the navigation finds the old user's response.
                    setLoggedIn(false);
                    setSessionExpired(true);
                    setCommonResponse(null);
                    navigateToDashBoardScreen();
                })
                .show();
    }

    /**
     * Static, unlike the other state, so it can be read without the instance; it still lasts only
     * as long as the process.
     */
    public static com.obrelia.mpl.model.pump.ResponseData getSelectedSite() {
        return selectedSite;
    }

    public static void setSelectedSite(com.obrelia.mpl.model.pump.ResponseData site) {
        selectedSite = site;
    }

    public Cards getSelectedCard() {
        return selectedCard;
    }

    public void setSelectedCard(Cards card) {
        selectedCard = card;
    }

    /** The payment summary hands the chosen card back as JSON (Cards); null clears it. */
    public void setPaymentCard(String cardJson) {
        // A new Gson parses the JSON on each call. Malformed JSON throws JsonSyntaxException and
        // leaves the previous card in place, because the field is assigned only after parsing
        // succeeds.
        selectedCard = cardJson == null ? null : new Gson().fromJson(cardJson, Cards.class);
    }

    public Cards getClubCard() {
        return clubCard;
    }

    /** The chosen loyalty (club) card, as JSON (Cards); null clears it. */
    public void setClubCard(String cardJson) {
        // Parses like setPaymentCard: null clears the club card, and bad JSON throws and keeps the
        // old one.
        clubCard = cardJson == null ? null : new Gson().fromJson(cardJson, Cards.class);
    }

    /** The default payment card stored by setDefaultCardJson; null when there is none. */
    public com.obrelia.mpl.model.customerdetails.accounts.Cards getDefaultPaymentCard() {
        // Parsed afresh on every call, so each call returns a new object and changes made to it
        // are not kept. JSON that setDefaultCardJson stored without checking fails here, with
        // JsonSyntaxException.
        return defaultCardJson == null ? null
                : new Gson().fromJson(defaultCardJson, com.obrelia.mpl.model.customerdetails.accounts.Cards.class);
    }

    /**
     * Stored as given, without parsing, so a malformed value is noticed only when
     * getDefaultPaymentCard reads it.
     */
    public void setDefaultCardJson(String cardJson) {
        this.defaultCardJson = cardJson;
    }

    public boolean hasUserEmail() {
        // TextUtils.isEmpty treats null and "" alike, so both mean no email.
        return !TextUtils.isEmpty(userEmail);
    }

    public boolean hasFuelFilterKeys() {
        // False for a null list as well as for an empty one.
        return fuelFilterKeys != null && !fuelFilterKeys.isEmpty();
    }

    /** A worse location fix asks for a new one once: later fixes see the request as done. */
    public void requestLocationRefresh() {
        // Nothing here sets this flag back to false, so every later fix sees the request as
        // already made.
        locationRequestDone = true;
    }

    /** Asks Samsung Pay for its status and keeps whether it is ready to pay (isSamsungPayAvailable). */
    public void prepareSamsungPay() {
        // The Bundle names the service type the partner uses, in-app payment. The service ID comes
        // from the app's resources and travels with the Bundle in PartnerInfo.
        Bundle data = new Bundle();
        data.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
        // getSamsungPayStatus answers later on the listener, so isSamsungPayAvailable keeps its
        // previous value until then.
        new com.samsung.android.sdk.samsungpay.v2.SamsungPay(this, new PartnerInfo(getString(R.string.samsung_service_id), data)).getSamsungPayStatus(new StatusListener() {
            @Override
            public void onSuccess(int status, Bundle bundle) {
                // Only SPAY_READY counts as available; every other status stores false.
                setSamsungPayAvailable(status == SpaySdk.SPAY_READY);
            }

            @Override
            public void onFail(int errorCode, Bundle bundle) {
                // A failed status request also stores false, so the flag is never left true after
                // a failed check.
                setSamsungPayAvailable(false);
            }
        });
    }

    /**
     * Applies the network configuration. ClientSDK has copied it into the request settings, which
     * every call reads afresh (RequestParams, ApiClient), so there is nothing to rebuild.
     */
    public void initializeNetworkConfig() {
    }

    // The operations below have callers but no body in the first commit: what they do with the
    // site data and the loyalty deep link is not shown (the fuelling and loyalty parts decide).

    public void processLoyaltyDeepLink() {
    }

    public void processSiteConfig() {
    }

    public void onAppResumed() {
    }

    public void resetAuthorization() {
    }

    /** The pump message for the transaction: {"globalTransactionId": id}. */
    public JSONObject buildFuelingPayload(String transactionId) {
        // On Android, JSONObject.put with a null value removes the key instead of storing it, so a
        // null transactionId yields {}.
        JSONObject payload = new JSONObject();
        try {
            payload.put("globalTransactionId", transactionId);
        } catch (JSONException e) {
            // With a literal key and a String value, put has no JSONException case to hit.
            // Wrapping it in an unchecked exception spares callers a try block.
            throw new IllegalArgumentException(e);
        }
        return payload;
    }

    /**
     * Sends a fuelling message (the counter's cancel, the pump timeout, now-fuelling's save) over
     * the pump socket, RequestParams.socketUrl: a socket opened for it, closed once it is sent.
     */
    public void sendFuelingPayload(String payload) {
        // newWebSocket starts connecting in the background and returns at once. The listener
        // overrides nothing, so connection failures and anything sent back go unobserved. A
        // socketUrl that is not a valid http, https, ws or wss URL makes url() throw
        // IllegalArgumentException.
        WebSocket socket = socketClient.newWebSocket(new Request.Builder().url(RequestParams.socketUrl).build(), new WebSocketListener() {
        });
        // send only queues the text for delivery after the handshake. It returns false if the
        // socket is already closing or has failed.
        socket.send(payload);
        // 1000 is the normal-closure code. OkHttp sends the close frame after any messages already
        // queued, so the payload goes out before the socket closes.
        socket.close(1000, null);
    }

    public FuelSession getFuelSession() {
        return fuelSession;
    }

    /** Polls the status of the customer's transaction (statusPoll) until stopPolling. */
    public void startPolling() {
        // Set first, so an answer to a request already out reschedules the loop.
        polling = true;
        // Dropping any queued poll keeps repeated calls from running two loops: two quick calls
        // leave a single queued statusPoll.
        pollingHandler.removeCallbacks(statusPoll);
        // If a request is out, posting now would start a second chain. Instead, its answer calls
        // pollAgain, which reposts because polling is now true.
        if (!statusRequestInFlight) {
            pollingHandler.post(statusPoll);
        }
    }

    public void stopPolling() {
        // A request already sent still completes, but its callback then neither tells a screen nor
        // reposts. statusRequestInFlight stays true until that answer arrives, so an immediate
        // startPolling posts nothing and the old answer resumes the loop.
        polling = false;
        pollingHandler.removeCallbacks(statusPoll);
    }

    // session and user

    public CommonResponse getCommonResponse() {
        return commonResponse;
    }

    public void setCommonResponse(CommonResponse commonResponse) {
        this.commonResponse = commonResponse;
    }

    public String getValidationJson() {
        return validationJson;
    }

    public void setValidationJson(String validationJson) {
        this.validationJson = validationJson;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Signed in (a login, or the stored session that the dashboard validates) gives a usable session. */
    public void setLoggedIn(boolean loggedIn) {
        // Only the true case touches sessionExpired; false leaves it as it was.
        this.loggedIn = loggedIn;
        if (loggedIn) {
            sessionExpired = false;
        }
    }

    public boolean isSessionExpired() {
        return sessionExpired;
    }

    public void setSessionExpired(boolean sessionExpired) {
        this.sessionExpired = sessionExpired;
    }

    public void setRegistrationApproved(boolean registrationApproved) {
        this.registrationApproved = registrationApproved;
    }

    public boolean isGuestMode() {
        return guestMode;
    }

    public void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMpin(String mpin) {
        this.mpin = mpin;
    }

    public boolean isPinSet() {
        return pinSet;
    }

    public void setPinSet(boolean pinSet) {
        this.pinSet = pinSet;
    }

    public boolean ismIsCardAdded() {
        return mIsCardAdded;
    }

    public void setmIsCardAdded(boolean mIsCardAdded) {
        this.mIsCardAdded = mIsCardAdded;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public String getLoginProvider() {
        return loginProvider;
    }

    public void setLoginProvider(String loginProvider) {
        this.loginProvider = loginProvider;
    }

    public boolean isSocialLoginFlow() {
        return socialLoginFlow;
    }

    public void setSocialLoginFlow(boolean socialLoginFlow) {
        this.socialLoginFlow = socialLoginFlow;
    }

    public void setFingerprintPromptShown(boolean fingerprintPromptShown) {
        this.fingerprintPromptShown = fingerprintPromptShown;
    }

    /** Clearing the session token (a logout) leaves no usable session. */
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        // Only null marks the session expired. A new non-null token does not clear sessionExpired;
        // only setLoggedIn(true) or setSessionExpired(false) do that. For example,
        // setSessionToken(null) followed by setSessionToken("t") still reads as expired.
        if (sessionToken == null) {
            sessionExpired = true;
        }
    }

    public void setOfferDetails(OfferDetails offerDetails) {
        this.offerDetails = offerDetails;
    }

    public void setLoginRejected(boolean loginRejected) {
        this.loginRejected = loginRejected;
    }

    public void setRegistrationFailed(boolean registrationFailed) {
        this.registrationFailed = registrationFailed;
    }

    public void setPendingSessionKey(String pendingSessionKey) {
        this.pendingSessionKey = pendingSessionKey;
    }

    public void setPendingSocialRequest(String pendingSocialRequest) {
        this.pendingSocialRequest = pendingSocialRequest;
    }


    // configuration

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public com.obrelia.mpl.model.configurations.ResponseData getConfigResponse() {
        return configResponse;
    }

    public void setConfigResponse(com.obrelia.mpl.model.configurations.ResponseData configResponse) {
        this.configResponse = configResponse;
    }

    public void setConfigData(com.obrelia.mpl.model.configurations.ResponseData configData) {
        this.configData = configData;
    }

    public float getProximityRadius() {
        return proximityRadius;
    }

    public void setProximityRadius(double proximityRadius) {
        // Narrowing cast from double to float, with the precision loss noted at the field.
        this.proximityRadius = (float) proximityRadius;
    }

    public LinkedHashMap<String, Drawable> getTabs() {
        // Returns the live map, so callers' additions become shared state.
        return tabs;
    }

    public LinkedHashMap<String, Drawable> getPremiumFilters() {
        return premiumFilters;
    }

    public void setPremiumFilters(LinkedHashMap<String, Drawable> premiumFilters) {
        this.premiumFilters = premiumFilters;
    }


    // site, pump and payment

    public void setPumpInfo(PumpInfo pumpInfo) {
        this.pumpInfo = pumpInfo;
    }

    public void setPumpNumber(String pumpNumber) {
        this.pumpNumber = pumpNumber;
    }

    public List<String> getPumpNumbers() {
        // The list is stored and returned by reference; null until setPumpNumbers is called.
        return pumpNumbers;
    }

    public void setPumpNumbers(List<String> pumpNumbers) {
        this.pumpNumbers = pumpNumbers;
    }

    public SelectedResource getSelectedResource() {
        return selectedResource;
    }

    public void setSelectedResource(SelectedResource selectedResource) {
        this.selectedResource = selectedResource;
    }

    public void setSelectedPumpIndex(int selectedPumpIndex) {
        this.selectedPumpIndex = selectedPumpIndex;
    }

    public String getSelectedStationId() {
        return selectedStationId;
    }

    public void setSelectedStationId(String selectedStationId) {
        this.selectedStationId = selectedStationId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSiteConfig(String siteConfig) {
        this.siteConfig = siteConfig;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /** The type of the card chosen for this payment, else of the customer's default card. */
    public String getPaymentCardType() {
        // Example: with paymentCardType null and defaultPaymentType "debit", the result is
        // "debit". After setPaymentCardType("credit"), the default is ignored until the card type
        // is set back to null.
        return paymentCardType != null ? paymentCardType : defaultPaymentType;
    }

    public void setPaymentCardType(String paymentCardType) {
        this.paymentCardType = paymentCardType;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public boolean isPaymentMethodsPresent() {
        return paymentMethodsPresent;
    }

    public void setPaymentMethodsPresent(boolean paymentMethodsPresent) {
        this.paymentMethodsPresent = paymentMethodsPresent;
    }

    public void setNoPaymentMethods(boolean noPaymentMethods) {
        this.noPaymentMethods = noPaymentMethods;
    }

    public void setPaymentCardPresent(boolean paymentCardPresent) {
        this.paymentCardPresent = paymentCardPresent;
    }

    public String getDefaultPaymentType() {
        return defaultPaymentType;
    }

    public void setDefaultPaymentType(String defaultPaymentType) {
        this.defaultPaymentType = defaultPaymentType;
    }

    public String getPreAuthAmount() {
        // Returned exactly as stored; callers parse the amount themselves.
        return preAuthAmount;
    }

    public void setPreAuthAmount(String preAuthAmount) {
        this.preAuthAmount = preAuthAmount;
    }

    public boolean isPreAuthRequired() {
        return preAuthRequired;
    }

    public void setPreAuthRequired(boolean preAuthRequired) {
        this.preAuthRequired = preAuthRequired;
    }

    public RedeemOffer getSelectedRedeem() {
        return selectedRedeem;
    }

    public void setSelectedRedeem(RedeemOffer selectedRedeem) {
        this.selectedRedeem = selectedRedeem;
    }

    public void setSelectedCardIndex(int selectedCardIndex) {
        this.selectedCardIndex = selectedCardIndex;
    }

    public void setSelectedOfferIndex(int selectedOfferIndex) {
        this.selectedOfferIndex = selectedOfferIndex;
    }

    public void setOffersShown(boolean offersShown) {
        this.offersShown = offersShown;
    }

    public void setSelectedCredit(String selectedCredit) {
        this.selectedCredit = selectedCredit;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public void setGooglePayPayload(GooglePayPayLoad googlePayPayload) {
        this.googlePayPayload = googlePayPayload;
    }

    public void setSamsungPayPayload(SamsungPayPayload samsungPayPayload) {
        this.samsungPayPayload = samsungPayPayload;
    }

    public GooglePay getGooglePay() {
        return googlePay;
    }

    public void setGooglePay(GooglePay googlePay) {
        this.googlePay = googlePay;
    }

    public SamsungPay getSamsungPay() {
        return samsungPay;
    }

    public void setSamsungPay(SamsungPay samsungPay) {
        this.samsungPay = samsungPay;
    }

    public boolean isGooglePayReady() {
        return googlePayReady;
    }

    public void setGooglePayReady(boolean googlePayReady) {
        // Also written asynchronously by prepareGooglePay, so a value set here can be overwritten
        // when that check completes.
        this.googlePayReady = googlePayReady;
    }

    public boolean isSamsungPayAvailable() {
        return samsungPayAvailable;
    }

    public void setSamsungPayAvailable(boolean samsungPayAvailable) {
        // Also written by prepareSamsungPay's callbacks, which can overwrite a value set here when
        // they arrive.
        this.samsungPayAvailable = samsungPayAvailable;
    }

    public boolean isSamsungPayReady() {
        return samsungPayReady;
    }

    public void setSamsungPayReady(boolean samsungPayReady) {
        this.samsungPayReady = samsungPayReady;
    }

    public void setTransactionActive(boolean transactionActive) {
        this.transactionActive = transactionActive;
    }

    public void setTransactionPending(boolean transactionPending) {
        this.transactionPending = transactionPending;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setTransactionDetails(String transactionDetails) {
        this.transactionDetails = transactionDetails;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionJson(JSONObject transactionJson) {
        this.transactionJson = transactionJson;
    }

    public void setPumpJson(JSONObject pumpJson) {
        this.pumpJson = pumpJson;
    }

    public void setPendingTransaction(String pendingTransaction) {
        this.pendingTransaction = pendingTransaction;
    }

    public void setPaymentInProgress(boolean paymentInProgress) {
        this.paymentInProgress = paymentInProgress;
    }

    public void setPaymentSelecting(boolean paymentSelecting) {
        this.paymentSelecting = paymentSelecting;
    }

    public void setPaymentSource(String paymentSource) {
        this.paymentSource = paymentSource;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setPumpTimedOut(boolean pumpTimedOut) {
        this.pumpTimedOut = pumpTimedOut;
    }

    public void setRequestTimedOut(boolean requestTimedOut) {
        this.requestTimedOut = requestTimedOut;
    }

    public void setSessionTimedOut(boolean sessionTimedOut) {
        this.sessionTimedOut = sessionTimedOut;
    }

    public boolean isReceiptAvailable() {
        return receiptAvailable;
    }

    public void setReceiptAvailable(boolean receiptAvailable) {
        this.receiptAvailable = receiptAvailable;
    }

    public void setScannedCode(String scannedCode) {
        this.scannedCode = scannedCode;
    }

    public void setScannedLocationId(String scannedLocationId) {
        this.scannedLocationId = scannedLocationId;
    }

    public void setScannedPumpNumber(String scannedPumpNumber) {
        this.scannedPumpNumber = scannedPumpNumber;
    }

    public void setPartnerData(String partnerData) {
        this.partnerData = partnerData;
    }

    public void setPartnerSource(String partnerSource) {
        this.partnerSource = partnerSource;
    }

    public void setPartnerCallback(String partnerCallback) {
        this.partnerCallback = partnerCallback;
    }

    public void setFromPayment(boolean fromPayment) {
        this.fromPayment = fromPayment;
    }

    public void setMenuBarColor(String menuBarColor) {
        this.menuBarColor = menuBarColor;
    }

    public int getCarWashIndex() {
        return carWashIndex;
    }

    public void setCarWashIndex(int carWashIndex) {
        this.carWashIndex = carWashIndex;
    }

    public boolean isCarWashPending() {
        return carWashPending;
    }

    public void setCarWashPending(boolean carWashPending) {
        this.carWashPending = carWashPending;
    }


    // cards and loyalty

    public boolean isLoyaltyAdded() {
        return loyaltyAdded;
    }

    public void setLoyaltyAdded(boolean loyaltyAdded) {
        this.loyaltyAdded = loyaltyAdded;
    }

    public boolean isLoyaltyCardLinked() {
        return loyaltyCardLinked;
    }

    public void setLoyaltyCardLinked(boolean loyaltyCardLinked) {
        this.loyaltyCardLinked = loyaltyCardLinked;
    }

    public boolean isLoyaltyCardVerified() {
        return loyaltyCardVerified;
    }

    public void setLoyaltyCardVerified(boolean loyaltyCardVerified) {
        this.loyaltyCardVerified = loyaltyCardVerified;
    }

    public boolean isLoyaltyEnabled() {
        return loyaltyEnabled;
    }

    public void setLoyaltyEnabled(boolean loyaltyEnabled) {
        this.loyaltyEnabled = loyaltyEnabled;
    }

    public boolean isLoyaltyMode() {
        return loyaltyMode;
    }

    public void setLoyaltyMode(boolean loyaltyMode) {
        this.loyaltyMode = loyaltyMode;
    }

    public void setLoyaltyPayment(boolean loyaltyPayment) {
        this.loyaltyPayment = loyaltyPayment;
    }

    public String getLoyaltyAlias() {
        return loyaltyAlias;
    }

    public void setLoyaltyAlias(String loyaltyAlias) {
        this.loyaltyAlias = loyaltyAlias;
    }

    public void setLoyaltyMuid(String loyaltyMuid) {
        this.loyaltyMuid = loyaltyMuid;
    }

    public Map<String, String> getLoyaltyNumReplaceMap() {
        // Returns the stored map itself; null until it is set.
        return loyaltyNumReplaceMap;
    }

    public void setLoyaltyNumReplaceMap(Map<String, String> loyaltyNumReplaceMap) {
        this.loyaltyNumReplaceMap = loyaltyNumReplaceMap;
    }

    public void setLoyaltyLoginCancelled(boolean loyaltyLoginCancelled) {
        this.loyaltyLoginCancelled = loyaltyLoginCancelled;
    }

    public void setLoyaltyStepCompleted(boolean loyaltyStepCompleted) {
        this.loyaltyStepCompleted = loyaltyStepCompleted;
    }

    public void setNectarSelected(boolean nectarSelected) {
        this.nectarSelected = nectarSelected;
    }

    public void setLaunchedFromCardFlow(boolean launchedFromCardFlow) {
        this.launchedFromCardFlow = launchedFromCardFlow;
    }

    public void setAddCardPending(boolean addCardPending) {
        this.addCardPending = addCardPending;
    }

    public void setCardsUpdated(boolean cardsUpdated) {
        this.cardsUpdated = cardsUpdated;
    }

    public void setRetryCardJson(String retryCardJson) {
        this.retryCardJson = retryCardJson;
    }

    public void setRetryClubcardJson(String retryClubcardJson) {
        this.retryClubcardJson = retryClubcardJson;
    }

    public List<com.obrelia.mpl.model.customerdetails.accounts.Cards> getGiftCards() {
        return giftCards;
    }

    public void setGiftCards(List<com.obrelia.mpl.model.customerdetails.accounts.Cards> giftCards) {
        // Stored by reference, so edits made later through the caller's list change the shared
        // gift cards.
        this.giftCards = giftCards;
    }

    public boolean isGiftCardsUpdated() {
        return giftCardsUpdated;
    }

    public void setGiftCardsUpdated(boolean giftCardsUpdated) {
        this.giftCardsUpdated = giftCardsUpdated;
    }

    public void setGiftCardAlias(String giftCardAlias) {
        this.giftCardAlias = giftCardAlias;
    }

    public void setGiftCardTxnCompleted(boolean giftCardTxnCompleted) {
        this.giftCardTxnCompleted = giftCardTxnCompleted;
    }

    public boolean isOfferRefreshPending() {
        return offerRefreshPending;
    }

    public void setOfferRefreshPending(boolean offerRefreshPending) {
        this.offerRefreshPending = offerRefreshPending;
    }

    public void setOffersScreenVisited(boolean offersScreenVisited) {
        this.offersScreenVisited = offersScreenVisited;
    }

    public void setOfferClickPending(boolean offerClickPending) {
        this.offerClickPending = offerClickPending;
    }

    public FAQCommonResponse getFaqResponse() {
        return faqResponse;
    }

    public void setFaqResponse(FAQCommonResponse faqResponse) {
        this.faqResponse = faqResponse;
    }

    public void setFaqCategoryDetails(FaqCategoryDetails faqCategoryDetails) {
        this.faqCategoryDetails = faqCategoryDetails;
    }


    // fuel finder and location

    public Map<String, Boolean> getSelectedFilters() {
        // Returns the live map, not a copy.
        return selectedFilters;
    }

    public void setSelectedFilters(Map<String, Boolean> selectedFilters) {
        this.selectedFilters = selectedFilters;
    }

    public boolean isFilterApplied() {
        return filterApplied;
    }

    public void setFilterApplied(boolean filterApplied) {
        this.filterApplied = filterApplied;
    }

    public void setFilterReset(boolean filterReset) {
        this.filterReset = filterReset;
    }

    public ArrayList<String> getFuelFilterKeys() {
        return fuelFilterKeys;
    }

    public void setFuelFilterKeys(ArrayList<String> fuelFilterKeys) {
        this.fuelFilterKeys = fuelFilterKeys;
    }

    public ArrayList<String> getFuelFilterValues() {
        return fuelFilterValues;
    }

    public void setFuelFilterValues(ArrayList<String> fuelFilterValues) {
        this.fuelFilterValues = fuelFilterValues;
    }

    public ArrayList<String> getPremiumFilterIconList() {
        return premiumFilterIconList;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public void setCurrentFilter(String currentFilter) {
        this.currentFilter = currentFilter;
    }

    public boolean isLocationRefreshSuppressed() {
        return locationRefreshSuppressed;
    }

    public void setLocationRefreshSuppressed(boolean locationRefreshSuppressed) {
        this.locationRefreshSuppressed = locationRefreshSuppressed;
    }

    public boolean isLocationRequestDone() {
        // True after requestLocationRefresh; no setter resets it.
        return locationRequestDone;
    }

    public boolean isStationListLoaded() {
        return stationListLoaded;
    }

    public void setStationListLoaded(boolean stationListLoaded) {
        this.stationListLoaded = stationListLoaded;
    }

    public void setLocationStatus(int locationStatus) {
        this.locationStatus = locationStatus;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setLocationScreenClosed(boolean locationScreenClosed) {
        this.locationScreenClosed = locationScreenClosed;
    }

    public void setMapReady(boolean mapReady) {
        this.mapReady = mapReady;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void setReauthRequired(boolean reauthRequired) {
        this.reauthRequired = reauthRequired;
    }

    public void setCashierMode(boolean cashierMode) {
        this.cashierMode = cashierMode;
    }

    public void setFuelFinderOpen(boolean fuelFinderOpen) {
        this.fuelFinderOpen = fuelFinderOpen;
    }

    public void setFuelMode(boolean fuelMode) {
        this.fuelMode = fuelMode;
    }


    // app flow flags

    public boolean isFirstLaunch() {
        // These flow flags start false and change only when a caller sets them; none is derived
        // from stored preferences here.
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;
    }

    public boolean isWelcomeShown() {
        return welcomeShown;
    }

    public void setWelcomeShown(boolean welcomeShown) {
        this.welcomeShown = welcomeShown;
    }

    public boolean isTipsScreenShown() {
        return tipsScreenShown;
    }

    public void setTipsScreenShown(boolean tipsScreenShown) {
        this.tipsScreenShown = tipsScreenShown;
    }

    public boolean isShowTrumfIntro() {
        return showTrumfIntro;
    }

    public void setShowTrumfIntro(boolean showTrumfIntro) {
        this.showTrumfIntro = showTrumfIntro;
    }

    public boolean isFirstDashboardLoad() {
        return firstDashboardLoad;
    }

    public void setFirstDashboardLoad(boolean firstDashboardLoad) {
        this.firstDashboardLoad = firstDashboardLoad;
    }

    public boolean isDashboardRefresh() {
        return dashboardRefresh;
    }

    public void setDashboardRefresh(boolean dashboardRefresh) {
        this.dashboardRefresh = dashboardRefresh;
    }

    public void setProfileReloadPending(boolean profileReloadPending) {
        this.profileReloadPending = profileReloadPending;
    }

    public void setCardsReloadPending(boolean cardsReloadPending) {
        this.cardsReloadPending = cardsReloadPending;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setLogoutRequired(boolean logoutRequired) {
        this.logoutRequired = logoutRequired;
    }

    public boolean isMenuItemClicked() {
        return menuItemClicked;
    }

    public void setMenuItemClicked(boolean menuItemClicked) {
        this.menuItemClicked = menuItemClicked;
    }

    public boolean isBiometricPromptFailed() {
        return biometricPromptFailed;
    }

    public void setBiometricPromptFailed(boolean biometricPromptFailed) {
        this.biometricPromptFailed = biometricPromptFailed;
    }

    public boolean isImproveAppPrompt() {
        return improveAppPrompt;
    }

    public void setImproveAppPrompt(boolean improveAppPrompt) {
        this.improveAppPrompt = improveAppPrompt;
    }

    public boolean isVatReceiptPushReceived() {
        return vatReceiptPushReceived;
    }

    public void setVatReceiptPushReceived(boolean vatReceiptPushReceived) {
        this.vatReceiptPushReceived = vatReceiptPushReceived;
    }

    public void setAlertShowing(boolean alertShowing) {
        this.alertShowing = alertShowing;
    }

    public void setHomeScreenReset(boolean homeScreenReset) {
        this.homeScreenReset = homeScreenReset;
    }

    public void setSessionTransition(boolean sessionTransition) {
        this.sessionTransition = sessionTransition;
    }

    public void setSelectionCleared(boolean selectionCleared) {
        this.selectionCleared = selectionCleared;
    }

    public void setSelectedSlot(int selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    public void setShowWhatsNew(boolean showWhatsNew) {
        this.showWhatsNew = showWhatsNew;
    }

    public void setWhatsNewDismissed(boolean whatsNewDismissed) {
        this.whatsNewDismissed = whatsNewDismissed;
    }

    public void setAuthPending(boolean authPending) {
        this.authPending = authPending;
    }

    public void setStartedFromPayInside(boolean startedFromPayInside) {
        this.startedFromPayInside = startedFromPayInside;
    }

    public void setPumpSessionActive(boolean pumpSessionActive) {
        this.pumpSessionActive = pumpSessionActive;
    }

    public void setVerificationPending(boolean verificationPending) {
        this.verificationPending = verificationPending;
    }

    public void setUsePasswordSelected(boolean usePasswordSelected) {
        this.usePasswordSelected = usePasswordSelected;
    }

    public void setCardInfoAvailable(boolean cardInfoAvailable) {
        this.cardInfoAvailable = cardInfoAvailable;
    }

    public void setMobilePayEnabled(boolean mobilePayEnabled) {
        this.mobilePayEnabled = mobilePayEnabled;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

    public void setLaunchedFromSplash(boolean launchedFromSplash) {
        this.launchedFromSplash = launchedFromSplash;
    }

    public void setNewSession(boolean newSession) {
        this.newSession = newSession;
    }

    public void setDeeplinkEnabled(boolean deeplinkEnabled) {
        this.deeplinkEnabled = deeplinkEnabled;
    }

    public void setLoyaltyDeepLinkEnabled(boolean loyaltyDeepLinkEnabled) {
        this.loyaltyDeepLinkEnabled = loyaltyDeepLinkEnabled;
    }

    public void setSocketConnected(boolean socketConnected) {
        this.socketConnected = socketConnected;
    }


    // readers that no file of the first commit sets: they keep their defaults

    public boolean isBiometricUpgradeAvailable() {
        return biometricUpgradeAvailable;
    }

    public boolean isCardExpiryShown() {
        return cardExpiryShown;
    }

    public boolean isDashboardHidden() {
        return dashboardHidden;
    }

    public int getEnvironment() {
        return environment;
    }

    public int getLoyaltyProgramType() {
        return loyaltyProgramType;
    }

    public int getOutsideUkFlag() {
        return outsideUkFlag;
    }

    public int getRegionMode() {
        return regionMode;
    }

    public boolean isDigitalCardEnabled() {
        return digitalCardEnabled;
    }

    public boolean isLinkedInErrorSuppressed() {
        return linkedInErrorSuppressed;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isLoyaltyLoggedIn() {
        return loyaltyLoggedIn;
    }

    public boolean isNectarEnabled() {
        return nectarEnabled;
    }

    public boolean isOffersEnabled() {
        return offersEnabled;
    }

    public boolean isPromoEnabled() {
        return promoEnabled;
    }

    public boolean isReceiptRequested() {
        return receiptRequested;
    }

    public boolean isRedirectSuppressed() {
        return redirectSuppressed;
    }

    public boolean isSearchPending() {
        return searchPending;
    }

    public boolean isSessionRefreshRequired() {
        return sessionRefreshRequired;
    }

    public boolean isGiftCardEditEnabled() {
        return giftCardEditEnabled;
    }

    public boolean isWalletSetupDone() {
        return walletSetupDone;
    }

    public boolean isForceUpgradeShown() {
        return forceUpgradeShown;
    }

    public boolean isBaseActivityCreated() {
        return baseActivityCreated;
    }

    /** Attributes of the fuelling payment in progress that go with its logs. */
    public static class FuelSession {
        /**
         * False for a fresh FuelSession, and only setStarted changes it. getFuelSession always
         * returns the same object, so a value set during one payment remains for the next unless
         * it is reset.
         */
        private boolean started;

        public void setStarted(boolean started) {
            this.started = started;
        }
    }

    // --- OFFERS: the card offers screen lists the offers the dashboard last loaded ---

    public OfferDetails getOfferDetails() {
        // Whatever setOfferDetails last stored; null until the first call.
        return offerDetails;
    }

    // --- the transaction's status, polled while a fuelling screen follows it ---

    /** A screen that follows the transaction: told each status while it is the current screen. */
    public interface TransactionStatusListener {
        /**
         * Called only when the implementing activity is currentActivity at the moment the answer
         * arrives and polling is still on. It receives the answer's responseData object, not the
         * whole body, and may call stopPolling to end the loop.
         */
        void onTransactionStatus(JsonObject status);
    }

    /** Milliseconds between two status requests. */
    private static final long STATUS_POLL_INTERVAL = 3000;

    /**
     * Asks the backend for the status of the customer's transaction, hands the answer's data to
     * the current screen when that follows the transaction, and asks again after the interval
     * while polling (a listener may stop it). A failed or refused request is asked again too.
     */
    private final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            // Marked before the request so that a startPolling during the request does not post a
            // second poll.
            statusRequestInFlight = true;
            // The token and user ID are read from preferences on every run, so a change between
            // polls takes effect on the next request.
            PreferenceStore prefs = PreferenceStore.getInstance(FirstFuelApplication.this);
            // The call is enqueued rather than executed, so the handler's thread is not blocked
            // while waiting for the answer.
            ApiClient.getService(AppConstants.formatAuthToken(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                    .getTransactionStatus(RequestParams.buildTransactionStatusRequest(prefs.getString("USER_ID")))
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // Cleared first in both callbacks, so that startPolling can post again
                            // once this answer is in.
                            statusRequestInFlight = false;
                            // Retrofit gives a null body for a non-2xx answer, so a refused
                            // request skips the listener but is still asked again below.
                            JsonObject body = response.body();
                            // All four must hold: still polling, a body, a responseData member,
                            // and a current activity that implements the listener. If any fails,
                            // the answer is dropped, for example after the user moves to a screen
                            // that does not follow the transaction.
                            if (polling && body != null && body.has("responseData") && currentActivity instanceof TransactionStatusListener) {
                                ((TransactionStatusListener) currentActivity).onTransactionStatus(body.getAsJsonObject("responseData"));
                            }
                            // Rescheduled whether or not a screen was told.
                            pollAgain();
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            statusRequestInFlight = false;
                            // A network failure is retried at the same fixed interval, with no
                            // backoff.
                            pollAgain();
                        }
                    });
        }
    };

    /**
     * Called from both callbacks; it is the only place where the loop schedules its next run.
     */
    private void pollAgain() {
        if (polling) {
            // The delay counts from the answer, not from the request. With a 1000 ms answer the
            // cycle is 4000 ms, or 15 requests a minute; an instant answer gives about 20.
            pollingHandler.postDelayed(statusPoll, STATUS_POLL_INTERVAL);
        }
    }
}
