/*
 * Drives the dashboard fragment as a chain of network calls that are started by lifecycle
 * callbacks and redraw the screen from their answers. After onCreateView wires the views,
 * onActivityCreated loads the configuration and calls initialUISetUpForAnimation. That method goes
 * through handleFingeprintPromptDisplay to one of three steps: a biometric prompt, a logout, or
 * setUpDashboardUI. From setUpDashboardUI, validateUser fetches customer details, then
 * handleValidateUserResponse, handleDashboardUI and handleCenterUIBasedOnCardAvailabilityStatus
 * decide which sections appear. State is shared through PreferenceStore keys such as USER_ID,
 * LOGGED_IN_USER_AUTH_TOKEN, LOG_OUT and EMAIL_VERIFIED and through the FirstFuelApplication
 * singleton, so a value one callback writes steers the next. Every social login chain ends in
 * isUserRegistered, while results from launched screens come back through onActivityResult by
 * request code.
 */
package com.obrelia.mpl.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sydalio.android.Sydalio;
import com.facebook.CallbackManager;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplLoginActivity;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.customerdetails.requests.ResendEmailRequest;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.natasa.progressviews.CircleProgressBar;
import com.natasa.progressviews.utils.OnProgressViewListener;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrelia.mpl.activity.AddDeutschlandCardActivity;
import com.obrelia.mpl.activity.MplAddPaypalActivity;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;
import com.obrelia.mpl.activity.MplCarWashActivity;
import com.obrelia.mpl.activity.MplEditPaymentCardActivity;
import com.obrelia.mpl.activity.MplFBWebViewActivity;
import com.obrelia.mpl.activity.MplFuelFinderActivity;
import com.obrelia.mpl.activity.MplLocationActivity;
import com.obrelia.mpl.activity.MplLocationIdentifyActivity;
import com.obrelia.mpl.activity.MplNoStationsFound;
import com.obrelia.mpl.activity.MplOffersActivity;
import com.obrelia.mpl.activity.MplOutdoorPaymentActivity;
import com.obrelia.mpl.activity.MplPayInsideActivity;
import com.obrelia.mpl.activity.MplPinEntryActivity;
import com.obrelia.mpl.activity.MplPumpSelectionActivity;
import com.obrelia.mpl.activity.MplQRCodeScanActivity;
import com.obrelia.mpl.activity.MplQuickWashActivity;
import com.obrelia.mpl.activity.MplRegistrationActivity;
import com.obrelia.mpl.activity.MplSetPreAuthAmountActivity;
import com.obrelia.mpl.activity.MplStationOffersActivity;
import com.obrelia.mpl.activity.MplSumilatedAddPaypalActivity;
import com.obrelia.mpl.activity.MplTermsAndConditionActivity;
import com.obrelia.mpl.activity.MplTwitterWebViewActivity;
import com.obrelia.mpl.activity.MplWebViewActivity;
import com.obrelia.mpl.activity.MplWhatsNewActivity;
import com.obrelia.mpl.activity.TrumfIntroActivity;
import com.obrelia.mpl.activity.TrumpLoginActivity;
import com.obrelia.mpl.adapter.OffersAdapter;
import com.obrelia.mpl.model.configurations.Configurations;
import com.obrelia.mpl.model.configurations.FeatureFlags;
import com.obrelia.mpl.model.customerdetails.AlertDetails;
import com.obrelia.mpl.model.customerdetails.AppConfig;
import com.obrelia.mpl.model.customerdetails.CarWash;
import com.obrelia.mpl.model.customerdetails.CardDetail;
import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.model.customerdetails.requests.LogoutRequest;
import com.obrelia.mpl.model.offers.MetaData;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.model.pushtoken.UpdatePushTokenRequest;
import com.obrelia.mpl.model.social.SocialLoginRequest;
import com.obrelia.mpl.model.userdata.IsUserRegistered;
import com.obrelia.mpl.model.userdata.SocialUserInfo;
import com.obrelia.mpl.model.userdata.UserRequest;
import com.obrelia.mpl.oauthconstants.OAuth1AuthorizationHeaderBuilder;
import com.obrelia.mpl.utils.AppEventObservable;
import com.obrelia.mpl.utils.DeviceFingerprint;
import io.branch.referral.Branch;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observer;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/**
 * Dashboard screen. It shows the greeting, the login or payment prompts, loyalty and car wash
 * content, and checks Samsung Pay and location settings. Most work runs in async callbacks, so
 * those callbacks check isAdded() or getContext() before touching views or resources.
 * <p>
 * It checks the stored login with the server and draws either the logged-in or the logged-out
 * dashboard, switching the loyalty, e-coupon, car wash and payment-start sections on and off from
 * the user's cards and stored flags. It loads the configuration, session, car wash codes and card
 * details, shows promos and card expiry notices, starts the social login flows (Twitter, Facebook,
 * LinkedIn) and logout, routes taps and handles results coming back from the screens it starts.
 * <p>
 * Dashboard initial entry point screen if user status is not logged in
 * <p>
 * 1- Start button will navigate user to the next step of the fueling flow
 * 2-Register button will navigate user to registration screen
 *          or to add paypal payment card if already registered
 * 3- Social Login buttons access
 */
public class MplDashboardFragment extends BaseFragment implements OffersAdapter.OfferClickListener, View.OnClickListener, Animation.AnimationListener, FragmentEventListener,
        BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {

    private static final String TAG = MplDashboardFragment.class.getSimpleName();
    /**
     * Request code that displayLocationSettingsRequest passes both to the Play services resolution
     * dialog and to the system location settings screen it opens when no resolution is possible.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Delay in milliseconds before setTimer's first tick, so the progress ring starts filling half
     * a second after the logged-in layout is drawn.
     */
    private static final int CIRCLE_ANIM_DELAY = 500;
    /**
     * Has the same value as the literal 10 that navigateToNextScreenOnEmailVerification passes to
     * requestPermissions and that onRequestPermissionsResult checks before continuing the start
     * flow.
     */
    private static final int REQUEST_ALLOW_LOCATION = 10;
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;
    private static final int TOUCHID_ENABLED = 1000;
    /**
     * Gap between progress ticks. Only ticks 1 to 10 reach the bar, so it stops changing about 500
     * + 10 × 40 = 900 ms after setTimer. The runnable still keeps reposting until onPause removes
     * it.
     */
    private static final int UI_UPDATE_DELAY_MILLIS = 40;
    /**
     * Keeps the time-of-day greeting current on minute ticks, clock changes and time zone changes.
     * It is registered only while no geofenced site is greeted (onResume and
     * handleStationProximityUi), and it is unregistered in onPause or on entering a site, where
     * the greeting names the site instead.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // Broadcasts can still arrive after the fragment is detached. setGreetingMsg reads
                // resources, so a detached fragment skips the update instead of touching views it
                // no longer owns.
                if (!isAdded()) {
                    return;
                }
                Sydalio.setText(mGreetingMsg, setGreetingMsg());
            }
        }
    };
    /**
     * Tick counter for the start ring. setTimer increments it and only values 1 to 10 reach the
     * progress bar. onPause, onResume and initialUISetUpForAnimation put it back to 0 so the next
     * cycle starts empty.
     */
    private int mProgress = 0;
    /**
     * ecoupon(offer) list shown in dashboard
     */
    private List<Offers> mEcouponList = new ArrayList<>();
    private List<Offers> mOfferResponseList = new ArrayList<>();
    /**
     * flag to identify animation.
     */
    private boolean mIsAppeared = false;
    // E-Coupon Items
    private RecyclerView mECouponRecyclerView;
    /**
     * Rebuilt each time isDCLoyaltyAdded or isNectarCardAdded shows the coupon list, always over
     * the current mEcouponList, with this fragment as the click listener.
     */
    private OffersAdapter mEcouponsAdapter;
    /**
     * Car wash entry in the bottom bar. showCarWashUI makes it visible when active codes exist,
     * and a tap on it is routed by onClick to navigateToCarWashScreen.
     */
    private ViewGroup carWashBottomLayout;
    private LinearLayout loggedInBottomLyt;
    private View lView;
    private TextView loyalityDetailsTxt;
    private ImageView loyalitySideIcon;
    private ImageView loyalotyTopIcon;
    /**
     * Result of isPaymenyTypeAvailable for the last customer details drawn.
     * dashboardUIWithNoCardAdded and isDCLoyaltyAdded read it, so
     * handleCenterUIBasedOnCardAvailabilityStatus must set it before they run.
     */
    private boolean isPaymentTypeAvailable;
    /**
     * Show distance to nearest Station.
     */
    private TextView mFuelFinderDistance;
    /**
     * Fuel finder entry; enableDisableFeatures shows or removes it from the fuel finder config
     * flag, and onClick disables it before opening the finder.
     */
    private ViewGroup mFuelFinderLayout;
    /**
     * App logo image view.
     */
    private ImageView mAppLogoImageView;
    /**
     * Greet message before login.
     */
    private TextView mGreetingMsg;
    /**
     * Pin or payment card image.
     */
    private ImageView mPinOrCardImageView;
    private TextView mPayInsideBtn;
    /**
     * Other billing options info text.
     */
    private TextView mPayOutSideBtn;
    /**
     * Btn to register user into system.
     */
    private TextView mRegisterBtn;
    /**
     * Other billing options info text.
     */
    private TextView mLearnMore;
    /**
     * Help message before registration.
     */
    private TextView mHelpMsg;
    /**
     * Social login layout.
     */
    private RelativeLayout mSocialLoginlayout;
    /**
     * Social login layout for r1.
     */
    private RelativeLayout mSocialLoginlayoutforR1;
    /**
     * Facebook login button.
     */
    private View mFacebookBtn;
    /**
     * Twitter login button.
     */
    private View mTwitterBtn;
    /**
     * LinkedLn login button.
     */
    private View mLinkedlnBtn;
    /**
     * Facebook login button for r1.
     */
    private View mFacebookBtnforR1;
    /**
     * Twitter login button for r1.
     */
    private View mTwitterBtnforR1;
    /**
     * LinkedLn login button for r1.
     */
    private View mLinkedlnBtnforR1;
    /**
     * 'OR' text.
     */
    private TextView mOrBtn;
    /**
     * Progress Bar to show progress before animation.
     */
    private CircleProgressBar mCircleProgressBar = null;
    /**
     * Btn to continue as a quest user.
     */
    private Button mContinueAsAquestBtn;
    /**
     * Active Carwash list
     */
    private final ArrayList<WashCodes> mActivelist = new ArrayList<>();
    /**
     * Used/Expired Carwash List
     */
    private final ArrayList<WashCodesUsedOrExpired> mExpiredlist = new ArrayList<>();
    /**
     * Animations.
     */
    private Animation mAnimFadeIn1;
    private Animation mAnimFadeIn2;
    /**
     * Images to show left image before animation.
     */
    private ImageView mInnerImg;
    /**
     * Outer ring image. onAnimationEnd fades it in after the inner image's fade on the ring
     * brands, and onPause clears its animation.
     */
    private ImageView mOuterImg;
    /**
     * Value of the from_menu argument, or null. On the first dashboard load, validateUser shows
     * its progress dialog only when this equals loadDashboard, ignoring case.
     */
    private String mBundleValue;
    /**
     * Offer URLs copied from the latest logged-in response. The whole list is passed as OFFERS_URL
     * when the offers layout is tapped.
     */
    private ArrayList<String> mOffersList = new ArrayList<>();
    /**
     * Nearest station information DTO
     */
    private StationList mNearestStationInfo;
    private TextView mPromoMessage;
    /**
     * Nectar balance.
     */
    private TextView mNectarBalance;
    /**
     * Prompt to add a loyalty card. isDCLoyaltyAdded shows it when no card is linked and hides it
     * once one is.
     */
    private LinearLayout mLoyaltyLayout;
    /**
     * The nectar-branch prompt. isNectarCardAdded fills it with the collect points image, logo and
     * description when no card is added.
     */
    private LinearLayout mLoyaltyLayoutNector;
    /**
     * Earned loyalty points.
     */
    private TextView mEarnedLoyaltyPoints;
    private TextView mLoyaltyPointsText;
    /**
     * webview Static promo section Layout.
     */
    private LinearLayout staticPromoLayout;
    /**
     * Right Divider.
     */
    private View mDevideRight;
    /**
     * Left Divider.
     */
    private View mDeviderLeft;
    /**
     * Greet message before login for social login layouts.
     */
    private TextView mSocialmGreetingMsg;
    /**
     * Name of the logged-in user.
     */
    private TextView mUserName;
    /**
     * Hosting activity.
     */
    private MplBaseActivity mMplBaseActivity;
    /**
     * Tapping it opens the station offers screen with mOffersList. The layout is disabled first so
     * a double tap cannot open two screens.
     */
    private LinearLayout mOffersLayout;
    private TextView mLearnMoreNector;
    /**
     * Shows the dashboard offer page named in customer details. It is hidden after a load error,
     * when no URL is sent, and when the email is unverified.
     */
    private WebView offersWebView;
    /**
     * Instance of view for dashboard
     */
    private RelativeLayout mDashboardLyt;
    private Dialog mCustomLocationDialog;
    /**
     * RegisterBtn, showed before login.
     */
    private Button mSocialRegBtn;
    /**
     * Layout which will be visible for new users or users without any payment cards.
     */
    private View mNoPaymentAddedLyt;
    /**
     * Set when Start or Pay inside needs a fresh validateUser. handleDashboardUI then skips the
     * car wash fetch, runs the email check and clears the flag. initialUISetUpForAnimation resets
     * it for every new view.
     */
    private boolean mIsFromStartBtnTapped;
    /**
     * Instance of Main Layout
     */
    private RelativeLayout mStartOptionLayout;
    /**
     * Msg to alert registered users.
     */
    private TextView mAlreadyRegisteredBtn;
    /**
     * The repeating progress runnable built by setTimer; onPause removes it through mHandler so it
     * stops reposting.
     */
    private Runnable mTimer;
    private ImageView mQuickImage;
    /**
     * Login-with text.
     */
    private TextView mDashboardLoginwith;
    /**
     * Btn to show login screen.
     */
    private Button mDashboardLoginBtn;
    /**
     * Whether the nearest station counts as inside the proximity radius. It is recomputed from
     * distance in handleStationProximityUi and navigateToNextScreenOnEmailVerification, and taken
     * from the activity in onResume.
     */
    private boolean mEntering;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Single dialog built in initView and reused by showAlertCarWash. The isShowing check there
     * keeps a second car wash alert from replacing one already on screen.
     */
    private AlertDialog alertDialog;
    /**
     * Dashboard layout.
     */
    private ViewGroup dash_board_layout;
    private boolean mBackPressedOnFacebook;
    private String newPaymentType;
    /**
     * Cleared whenever validateUser cannot load a user, that is on failure, with no network, or
     * with no stored user id.
     */
    private boolean mLoggedInContentLoaded;
    /**
     * Set by handleGenerateSessionResponse because generateSessionToken has already shown
     * progress. The next validateUser then skips showing it again and resets the flag to false.
     */
    private boolean mShowLoader;
    /**
     * AlertDialog for expired card.
     */
    private AlertDialog mCardExpiryAlertDialog;
    /**
     * Obtained in onCreateView from the activity's system services; showAuthenticationScreen
     * builds the device credential prompt from it.
     */
    private KeyguardManager mKeyguardManager;
    /**
     * Twitter screen name parsed from the fourth part of the access token response.
     */
    private String screenName;
    /**
     * Set when the current feature flags enable car wash and the email is verified; it is not
     * cleared again in this fragment.
     */
    private boolean mIsCarWashEnabled;
    /**
     * Car wash layout.
     */
    private LinearLayout mCarWashLayout;
    /**
     * Message for email verification
     */
    private TextView mCongratulationMsg;
    /**
     * Car wash value.
     */
    private TextView mCarWahCodeTv;
    private TextView mCarWashTypeTv;
    /**
     * Car wash field.
     */
    private TextView mCarWashMessageTv;
    /**
     * Carwash response dtos
     */
    private ResponseData mWashCodeResponse;
    /**
     * Site id of the geofenced station the user is inside, or empty. The start flow passes it to
     * the next screens and uses its emptiness to tell whether a site was detected.
     */
    private String mProximitySiteId = "";
    private BiometricHelper fingerPrintUtils;
    /**
     * Set after a failed or cancelled biometric check, or after showInAppMessageIfAny reports one.
     * While set, handleLogoutResponse leaves out its biometric toast.
     */
    private boolean mFingerprintFailed = false;
    /**
     * To handle Delay between animations.
     */
    private Handler mHandler;
    /**
     * First FUEL offers bottom layout
     */
    private View mFirstFuelOffersBottomLyt;
    /**
     * Left dividers of the bottom bar. enableDisableFeatures makes them invisible when fuel finder
     * is off, so no separator leads the row.
     */
    private View offersLeftDivider;
    private View ffCarWashDivider;
    private View carWashLeftDivider;
    /**
     * Holds the device credential intent from showAuthenticationScreen. It stays null below API
     * 21, and then nothing is started.
     */
    Intent intent = null;
    private View nonLoggedInBottomLyt;
    /**
     * Copy of the IS_WELCOME_MESSAGE preference taken in setUpDashboardUI. It decides whether the
     * verified-email branch shows the one-time welcome text.
     */
    private boolean mIsWelComeMessage = false;
    /**
     * To show no network error dialog.
     */
    private AlertDialog mNoNetworkDialog;
    /**
     * Minute tick, time set and time zone actions, built in onCreateView for registering
     * broadcastReceiver.
     */
    private IntentFilter mIntentFilter;
    /**
     * When present, every activity result is forwarded to it and mBackPressedOnFacebook records a
     * cancel.
     */
    private CallbackManager mCallbackManager;
    /**
     * Twitter user id parsed from the third part of the access token response. The local userId
     * variables in other methods shadow it and hold USER_ID instead.
     */
    private String userId;
    private String oauthToken;
    private String oauthSecretToken;
    private String oauthVerifier;
    /**
     * Receives the answer to requestCardInfo from checkCardAddedIntoSpay. Only a non-empty card
     * list changes app state, setting card-info-available to true. An empty list or a failure
     * leaves any earlier value in place.
     */
    private final PaymentManager.CardInfoListener cardInfoListener = new PaymentManager.CardInfoListener() {
        @Override
        public void onResult(List<CardInfo> cardInfos) {
            if (cardInfos != null && cardInfos.size() > 0)
                FirstFuelApplication.getInstance().setCardInfoAvailable(true);
        }

        @Override
        public void onFailure(int errorCode, Bundle errorData) {
            Logger2.log(TAG, "cardInfoListener onFailure : " + errorCode);
        }
    };
    /**
     * Created in checkCardAddedIntoSpay and kept in a field while its card request is pending.
     */
    private PaymentManager paymentManager;

    /**
     * call service to verify email
     */
    private void callEmailVerificationService() {
        // Asks the server to resend the verification email for the stored user, authorised with
        // the stored session token. It is started from the Resend button of
        // showResendEmailVerificationDialog.
        String consumerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String consumerToken = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        final ResendEmailRequest resendEmailReq = new ResendEmailRequest();
        resendEmailReq.setConsumerId(consumerId);
        // The service and call are built before the network check; without a network the call is
        // simply never enqueued and only the message below appears.
        final CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(consumerToken));
        final Call<CommonResponse> call = apiService.resendEmail(resendEmailReq, RequestParams.buildHeaders(consumerId));
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(final Call<CommonResponse> call, Response<CommonResponse> response) {
                    // A detached fragment only has its progress hidden, because the success path
                    // shows a message through the activity.
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                    } else if (response.isSuccessful()) {
                        handleVerifyEmailSuccessResponse(response);
                    } else {
                        // The HTTP error goes to the shared handler, and the status code and
                        // message are logged as an API error for this screen.
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                        analyticsTracker.init(mMplBaseActivity);
                        analyticsTracker = new AnalyticsTracker();
                        analyticsTracker.logApiError(MplDashboardFragment.class.getSimpleName(), response.code() + "", response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // Progress is hidden only for a detached fragment. In both cases the failure
                    // is then logged and reported under the DashBoardScreen tag.
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                    }
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.init(mMplBaseActivity);
                    analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.logApiError(MplDashboardFragment.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }
            });
        } else {
            if (!isAdded()) {
                UiUtils.hideProgress();
            }
            // Without a network the translated network prompt is shown; the request is dropped,
            // not queued.
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2),""));
        }
    }

    private void callLoginActivity() {
        UiUtils.disableView(mAlreadyRegisteredBtn);
        Intent loginIntent = new Intent(mMplBaseActivity, MplLoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * captureAccountStatus is used to create a tag for logout events.
     */
    private void captureAccountStatus(BaseResponse baseResponse, ResponseBody errorBody) {
        // Builds the logout analytics event. A present error body is parsed and used instead of
        // the body, and otherwise the body itself gives the status. A null body means the call
        // failed outright (logoutAccountDetails passes null, null from onFailure) and is tagged as
        // a connection failure.
        BaseResponse commonResponse;
        String status = "";
        try {
            if (baseResponse != null) {
                if (errorBody != null) {
                    commonResponse = JsonUtils.fromJson(errorBody.string(), BaseResponse.class);
                } else {
                    commonResponse = baseResponse;
                }
                String statusCode = commonResponse.getStatusCode();
                // Only 200, 503 and 401 map to a status text, and any other code leaves status
                // empty. Example: statusCode 503 tags the event with the logout_failed string.
                switch (statusCode) {
                    case "200"://Success
                        status = getString(R.string.consumer_signed_out_msg);
                        break;
                    case "503":
                        status = getString(R.string.logout_failed);
                        break;
                    case "401":
                        status = getString(R.string.network_connection_issue_txt);
                        break;

                }
            } else {
                status = getString(R.string.connection_failed_txt);//Data connection failed
            }
        } catch (IOException e) {
            // An unreadable error body leaves status empty; the event below is still logged.
            Logger2.logError("Exception", e.getMessage(), e);
        }
        // The event always carries device model, screen name Account, status, device type and time
        // stamp, whatever the outcome above.
        Bundle logEvent = new Bundle();
        logEvent.putString("device", Build.MODEL);
        logEvent.putString("Screen name", "Account");//Account
        logEvent.putString("status", status);
        logEvent.putString("device_type", "Android");
        long nowGMT = new Date().getTime();
        // Formats the current time as month/day/year and 24-hour time with UK locale symbols, in
        // the device's default time zone.
        SimpleDateFormat DateTimeFormatGMT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.UK);
        logEvent.putString("time_stamp", DateTimeFormatGMT.format(nowGMT));
        AnalyticsTracker.logEvent("logout", logEvent);
    }

    /**
     * captureLoginStatus is used to create a tag for login events.
     */
    private void captureLoginStatus(CommonResponse loginResponse, ResponseBody errorBody, String status) {
        // Builds the login analytics event for a social login answer. It uses the same
        // error-body-first parsing as captureAccountStatus, starts from status Failed with an
        // empty reason, and tags a null response as a connection failure.
        CommonResponse commonResponse;
        String tagReason = "";
        String loginStatus = "Failed";
        try {
            if (loginResponse != null) {
                if (errorBody != null) {
                    commonResponse = JsonUtils.fromJson(errorBody.string(), CommonResponse.class);
                } else {
                    commonResponse = loginResponse;
                }
                String statusCode = commonResponse.getStatusCode();
                // 200 marks success. 404 and 400 add a not-found or bad-credentials reason. Any
                // other code stays Failed with an empty reason, e.g. 500 gives login_status Failed
                // and reason "".
                switch (statusCode) {
                    case "200"://Success
                        loginStatus = "Success";
                        break;
                    case "404"://User Not Found
                        tagReason = getString(R.string.user_not_found_txt);//User Not Found
                        break;
                    case "400"://400 bad request
                        tagReason = getString(R.string.invalid_login_credentials_txt);//Invalid Login Credentials
                        break;
                }
            } else {
                tagReason = getString(R.string.connection_failed_txt);//Data connection failed
            }
        } catch (IOException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
        Bundle logEvent = new Bundle();
        logEvent.putString("device", Build.MODEL);
        // The user id is attached only when USER_ID holds a non-empty value, so a first-time
        // social login may log no user.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID"))) {
            logEvent.putString("user", PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID"));
        }
        logEvent.putString("login_status", loginStatus);
        logEvent.putString("reason", tagReason);
        logEvent.putString("device_type", "Android");
        long now = new Date().getTime();
        SimpleDateFormat DateTimeFormatGMT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.UK);
        logEvent.putString("time_stamp", DateTimeFormatGMT.format(now));
        AnalyticsTracker.logEvent("login_status", logEvent);
    }

    /**
     * Checks whether the phone supports Samsung Pay
     */
    private void checkSamsungPayStatus() {
        // Asks the Samsung Pay SDK for its status for the in-app payment service named by the
        // samsung_service_id resource. The answer only sets the app-wide availability flag, and
        // only the ready state goes on to ask for cards.
        Bundle bundle = new Bundle();
        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
        PartnerInfo partnerInfo = new PartnerInfo(getString(R.string.samsung_service_id), bundle);

        SamsungPay samsungPay = new SamsungPay(mMplBaseActivity, partnerInfo);
        try {
            samsungPay.getSamsungPayStatus(new StatusListener() {
                @Override
                public void onSuccess(int status, Bundle bundle) {
                    // SPAY_READY marks Samsung Pay available and chains checkCardAddedIntoSpay.
                    // SPAY_NOT_READY, temporarily not allowed, not supported and any other status
                    // all mark it unavailable.
                    switch (status) {
                        case SpaySdk.SPAY_READY:
                            FirstFuelApplication.getInstance().setSamsungPayAvailable(true);
                            checkCardAddedIntoSpay();
                            Logger2.log(TAG, ": Samsung Pay is ready ");
                            break;
                        case SpaySdk.SPAY_NOT_READY:
                            FirstFuelApplication.getInstance().setSamsungPayAvailable(false);
                            Logger2.log(TAG, ": Samsung Pay not ready ");
                            break;
                        case SpaySdk.SPAY_NOT_ALLOWED_TEMPORALLY:
                        case SpaySdk.SPAY_NOT_SUPPORTED:
                        default:
                            FirstFuelApplication.getInstance().setSamsungPayAvailable(false);
                            Logger2.log(TAG, ": Samsung Pay is not supported ");
                            break;
                    }
                }

                @Override
                public void onFail(int errorCode, Bundle bundle) {
                    // A failure only logs the error code and any errorReason text; the
                    // availability flag keeps whatever value it had before.
                    Logger2.log(TAG, "checkSamsungPayStatus onFail() : " + errorCode);
                    if (bundle != null && bundle.containsKey("errorReason")) {
                        String errorReason = bundle.getString("errorReason");
                        if (!TextUtils.isEmpty(errorReason)) {
                            Logger2.log(TAG, "errorReason : " + errorReason);
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
            Logger2.log(TAG, e);
        }
    }

    /**
     * Calling cardInfo listener to check payment card is added or not
     */
    private void checkCardAddedIntoSpay() {
        try {
            // Runs only while the fragment has a context, since the service id is read from
            // resources through it; a detached fragment skips the card query.
            if (getContext() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
                PartnerInfo partnerInfo = new PartnerInfo(Sydalio.getStringNoDefaultValue(getContext(), R.string.samsung_service_id), bundle);
                paymentManager = new PaymentManager(mMplBaseActivity, partnerInfo);
                // The answer arrives in cardInfoListener, which may mark cards available for the
                // rest of the app.
                paymentManager.requestCardInfo(new Bundle(), cardInfoListener);
            }
        } catch (Exception e) {
            Logger2.log(TAG, e);
        }
    }

    private void clearLocalStorageFiles() {
        // Deletes a cached receipt PDF in a hidden folder of external storage each time the
        // dashboard activity is created. A missing file or a failed delete is ignored, and only a
        // successful delete is logged.
        File receiptFile = new File(Environment.getExternalStorageDirectory() + "/.FirstFuel",
                "Esso_Receipt.pdf");
        if (receiptFile.exists()) {
            if (receiptFile.delete()) {
                Logger2.log(TAG, "cleared cache files");
            }
        }
    }

    private boolean convertWhatsNewFlagToBool(Object jsonObj) {
        // The what's-new flag arrives as a JSON boolean or as a number (Gson reads numbers as
        // Double). Any non-zero number counts as true, e.g. 1.0 → true and 0.0 → false. Any other
        // type throws ClassCastException.
        if (jsonObj instanceof Boolean) {
            return ((Boolean) jsonObj);
        } else {
            return ((Double) jsonObj) != 0;
        }
    }

    private void dashboardUIWithNoCardAdded() {
        // Turns the logged-in screen into an add-payment or set-PIN prompt. Social controls become
        // INVISIBLE so the layout keeps its space. The text given to mRegisterBtn here is what
        // onRegisterButtonTapped later compares to pick the action.
        if (AppConstants.isAquest) mContinueAsAquestBtn.setVisibility(View.GONE);
        mFacebookBtn.setVisibility(View.INVISIBLE);
        mTwitterBtn.setVisibility(View.INVISIBLE);
        mLinkedlnBtn.setVisibility(View.INVISIBLE);
        mFacebookBtnforR1.setVisibility(View.INVISIBLE);
        mTwitterBtnforR1.setVisibility(View.INVISIBLE);
        mLinkedlnBtnforR1.setVisibility(View.INVISIBLE);
        mSocialLoginlayout.setVisibility(View.INVISIBLE);
        mSocialLoginlayoutforR1.setVisibility(View.INVISIBLE);
        mOrBtn.setVisibility(View.INVISIBLE);
        mDeviderLeft.setVisibility(View.INVISIBLE);
        mDevideRight.setVisibility(View.INVISIBLE);
        mSocialmGreetingMsg.setVisibility(View.INVISIBLE);
        mUserName.setVisibility(View.VISIBLE);
        mAlreadyRegisteredBtn.setVisibility(View.INVISIBLE);
        // The PIN prompt wins when a secure PIN is required but not set, the app is in offline
        // mode or has a payment type, and no fuel filter keys exist. The pint_entry_btn_text set
        // here is the exact text onRegisterButtonTapped matches to open PIN entry.
        if (Config.isSecurePinRequired() && !FirstFuelApplication.getInstance().isPinSet() && (FirstFuelApplication.getInstance()
                .isOfflineMode() || isPaymentTypeAvailable) && !FirstFuelApplication.getInstance().hasFuelFilterKeys()) {
            Sydalio.setText(mHelpMsg, getString(R.string.pin_entry_help_msg));
            Sydalio.setText(mRegisterBtn, getString(R.string.pint_entry_btn_text));
            mPinOrCardImageView.setVisibility(View.VISIBLE);
            mPinOrCardImageView.setImageResource(R.drawable.set_p_in);
        } else {
            // With the no-payment layout enabled, that layout's own add button is wired to this
            // fragment. onClick treats add_payment_method_btn exactly like the register button, so
            // both end in onRegisterButtonTapped.
            if (UiUtils.showsNoPaymentLayout() && AppConstants.isNoPaymentLayoutEnabled) {
                mMplBaseActivity.findViewById(R.id.no_payment_added_lyt).setVisibility(View.VISIBLE);
                TextView addPaymentBtn = (TextView) mMplBaseActivity.findViewById(R.id.add_payment_method_btn);
                addPaymentBtn.setOnClickListener(this);
                Sydalio.setText(mRegisterBtn, getString(R.string.lid_add_payment_btn));
            } else {
                mRegisterBtn.setVisibility(View.VISIBLE);
                if (Config.isSecurePinRequired()) {
                    Sydalio.setText(mRegisterBtn, getString(R.string.lid_add_payment_btn));
                } else {
                    Sydalio.setText(mRegisterBtn, getString(R.string.lid_add_payment_btn));
                }
                mHelpMsg.setVisibility(View.VISIBLE);
                Sydalio.setText(mHelpMsg, getString(R.string.dashboard_add_pay_txt));
            }
            // The card image is shown when a card is already added or Samsung Pay is supported,
            // signalling that a payment method can be set up.
            if (UiUtils.isCardAdded() || Config.isSamsungPaySupported()) {
                mPinOrCardImageView.setVisibility(View.VISIBLE);
                mPinOrCardImageView.setImageResource(R.drawable.dashboard_card);
            }
        }
    }

    // showing Card Expiry message
    private void displayCardExpiryMsgIfExists(ResponseData responseData) {
        // Reached only when the configuration has card expiry on and the notice isn't recorded as
        // shown. The response's own feature list must also report expiry enabled.
        if (responseData.getFeatureList() != null) {
            if (responseData.getFeatureList().getCardExpiryEnabled() == 1) {
                // Offline mode is switched on whenever expiry is enabled, even when no card holder
                // message follows. Later checks in handleDashboardUI and
                // dashboardUIWithNoCardAdded read that flag.
                FirstFuelApplication.getInstance().setOfflineMode(true);
                if (responseData.getCardHolderMessage() != null) {
                    showCardExpiryMsg(responseData.getCardHolderMessage(), responseData);
                }
            }
        }
    }

    private void displayLocationSettingsRequest(Context context) {
        // Checks whether device location settings meet a high-accuracy request with a 10 s
        // interval and a 5 s fastest interval, through a Play services client built for this one
        // check.
        GoogleApiClient googleApiClient = null;
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow(true) asks Play services to show its resolution dialog whenever a
        // resolution is possible.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS only logs. RESOLUTION_REQUIRED opens the system dialog on the activity,
                // and a failure to send it is ignored. SETTINGS_CHANGE_UNAVAILABLE opens the
                // location settings screen. Any other status does nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Logger2.log(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Logger2.log(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result  in onActivityResult().
                            status.startResolutionForResult(mMplBaseActivity, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Logger2.log(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION);
                        break;
                }
            }
        });
    }

    // to enable/disable dashboard features (social login, fuel finder, payment wallets) according to the config
    private void enableDisableFeatures() {
        // Applies config flags to the dashboard: drawer refresh, fuel finder visibility, social
        // buttons for a logged-out user, and wallet readiness. It runs after the config call, on
        // every resume and after logout. Any exception is logged so a missing view cannot stop the
        // caller.
        try {
            if (mMplBaseActivity != null) {
                mMplBaseActivity.refreshDrawer();
            }
            mFuelFinderLayout.setVisibility(Config.isFuelFinderEnabled() ? View.VISIBLE : View.GONE);
            // The social row is touched only when USER_ID reads as the string null; with a stored
            // id it is left exactly as the other draw methods set it.
            if ("null".equals(PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID"))) {
                if (!AppConstants.useR1Layout) {
                    mFacebookBtn.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                    mTwitterBtn.setVisibility(Config.isTwitterEnabled() ? View.VISIBLE : View.GONE);
                    mLinkedlnBtn.setVisibility(Config.isLinkedInEnabled() ? View.VISIBLE : View.GONE);
                    mSocialLoginlayout.setVisibility(Config.isLinkedInEnabled() ? View.VISIBLE : View.GONE);
                } else {
                    mFacebookBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                    mTwitterBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                    mLinkedlnBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                    mSocialLoginlayoutforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                }
                // The OR separator and dividers are shown first and hidden again right below when
                // social login as a whole is off.
                mOrBtn.setVisibility(View.VISIBLE);
                mDeviderLeft.setVisibility(View.VISIBLE);
                mDevideRight.setVisibility(View.VISIBLE);
                if (!Config.isSocialLoginEnabled()) {
                    mOrBtn.setVisibility(View.GONE);
                    mDeviderLeft.setVisibility(View.GONE);
                    mDevideRight.setVisibility(View.GONE);
                }
            }
            // With fuel finder off, its left dividers become INVISIBLE so the offers and car wash
            // entries keep their positions without a leading line.
            if (!Config.isFuelFinderEnabled()) {
                offersLeftDivider.setVisibility(View.INVISIBLE);
                carWashLeftDivider.setVisibility(View.INVISIBLE);
            }
            // Wallet readiness follows the config. Unsupported forces not ready, and supported but
            // not yet ready starts preparation in the application object. A wallet already ready
            // is left alone.
            if (!Config.isGooglePaySupported()) {
                FirstFuelApplication.getInstance().setGooglePayReady(false);
            } else if (Config.isGooglePaySupported() && !FirstFuelApplication.getInstance().isGooglePayReady()) {
                FirstFuelApplication.getInstance().prepareGooglePay(mMplBaseActivity);
            }
            if (!Config.isSamsungPaySupported()) {
                FirstFuelApplication.getInstance().setSamsungPayReady(false);
            } else if (Config.isSamsungPaySupported() && !FirstFuelApplication.getInstance().isSamsungPayReady()) {
                FirstFuelApplication.getInstance().prepareSamsungPay();
            }
        } catch (NullPointerException e) {
            Logger2.logError(TAG, e);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
    }


    private String extractDataFromJsonResponse(JSONObject response) throws JSONException {

        // Reads a LinkedIn localized name object of the form localized + preferredLocale{language,
        // country}. The key is language_country; example: language en and country US read
        // localized.en_US. Returns null when the object is null or the key is absent, and
        // getJSONObject throws JSONException when localized or preferredLocale is missing.
        String firstName = null;
        JSONObject localized = null;
        JSONObject preferredLocale = null;
        String key = null;

        if (response != null) {
            localized = response.getJSONObject("localized");
            preferredLocale = response.getJSONObject("preferredLocale");
            if (preferredLocale != null && preferredLocale.has("language") && preferredLocale.has("country")) {
                key = preferredLocale.getString("language") + "_" + preferredLocale.getString("country");
                if (localized != null && !TextUtils.isEmpty(key) && localized.has(key)) {
                    firstName = localized.getString(key);
                    Logger2.log("firstName", firstName);
                    return firstName;
                }
            }
        }
        return null;
    }

    /*
    populates social network user's emailId to SocialUserInfo
     */
    private void extractLinkedInEmailAddressFromJson(JSONObject response, SocialUserInfo socialUserInfo) {

        JSONArray elements;

        // Walks elements[0] then handle~ then emailAddress in the email response. A non-empty
        // address continues the login through isUserRegistered with LinkedIn as provider. Any
        // missing level or empty address ends in showLinkedInNoEmailError. Malformed JSON, a
        // missing elements key or a null object show the generic social error.
        if (response != null) {
            if (response.has("elements")) {
                try {
                    elements = response.getJSONArray("elements");
                    if (elements != null && elements.length() > 0) {
                        JSONObject jsonObject = elements.getJSONObject(0);
                        if (jsonObject != null && jsonObject.has("handle~")) {
                            jsonObject = jsonObject.getJSONObject("handle~");
                            if (jsonObject != null && jsonObject.has("emailAddress")) {
                                String email_address = jsonObject.getString("emailAddress");
                                // Progress is hidden before isUserRegistered, which shows its own
                                // progress while the registration check runs.
                                if (!TextUtils.isEmpty(email_address)) {
                                    socialUserInfo.setmEmail(email_address);
                                    UiUtils.hideProgress();
                                    FirstFuelApplication.getInstance().setLoginProvider("LinkedIn");
                                    isUserRegistered(socialUserInfo);
                                    Logger2.log("emailAddress", email_address);
                                } else {
                                    showLinkedInNoEmailError();
                                }
                            } else {
                                showLinkedInNoEmailError();
                            }

                        } else {
                            showLinkedInNoEmailError();
                        }

                    } else {
                        showLinkedInNoEmailError();
                    }
                } catch (JSONException e) {
                    // Parsing errors hide the loader and show the generic failure dialog before
                    // logging, so the user is not left waiting.
                    UiUtils.hideProgress();
                    showErrorDialog();

                    Logger2.logError("Exception", e.getMessage(), e);
                }

            } else {
                UiUtils.hideProgress();
                showErrorDialog();
            }
        } else {
            UiUtils.hideProgress();
            showErrorDialog();
        }

    }


    private void fetchCarWashInfo() {
        // Loads the user's car wash codes with the stored session token. A successful body goes to
        // handleWashCodeSuccessResponse, which fills mActivelist and redraws the tile. Nothing is
        // sent when USER_ID is empty.
        String userId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String encodedSecretKey = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");

        CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(encodedSecretKey));
        if (!TextUtils.isEmpty(userId)) {
            Call<CarWash> call = carWashApi.getCarWashCodes(RequestParams.buildWashCodesRequest(userId));
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                call.enqueue(new Callback<CarWash>() {
                    @Override
                    public void onFailure(Call<CarWash> call, Throwable e) {
                        // The failure is reported and logged even when attached; only a detached
                        // fragment also has its progress hidden.
                        if (!isAdded()) {
                            UiUtils.hideProgress();
                        }
                        UiUtils.reportError(mMplBaseActivity, e.getMessage(), "DashBoardScreen");
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", e.getMessage(), true);

                    }

                    @Override
                    public void onResponse(Call<CarWash> call, Response<CarWash> response) {
                        // A detached fragment drops the answer, because showCarWashUI reads
                        // resources and views.
                        if (!isAdded()) {
                            UiUtils.hideProgress();
                            return;
                        }

                        // Non-2xx answers and empty bodies are ignored, so the car wash tile keeps
                        // its previous state.
                        if (response.isSuccessful() && response.body() != null) {
                            CarWash carWash = response.body();
                            handleWashCodeSuccessResponse(carWash);
                        }
                    }
                });
            } else {

                // The missing-network message is wrapped because getString throws when the
                // fragment is detached.
                try {
                    UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
                } catch (Exception e) {
                    Logger2.logError("Exception", e.getMessage(), e);
                }
            }
        }

    }

    private void generateSessionToken() {
        // Asks the server for a new session token after a biometric or device credential check. A
        // usable answer goes to handleGenerateSessionResponse, which stores it and calls
        // validateUser. Failures and missing network fall back to the logged-out dashboard.
        String userId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String encodedSecretKey = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        // USER_ID equal to the string null means no user to renew, so the screen is rebuilt from
        // cached state by setUpDashboardUI instead.
        if (!"null".equals(userId)) {
            CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(encodedSecretKey));
            Call<CommonResponse> call = carWashApi.getSessionToken(RequestParams.sessionTokenParams(userId));
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                UiUtils.showProgress(mMplBaseActivity);
                call.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable e) {
                        // A cancelled call returns without touching progress or views, since its
                        // caller has moved on.
                        if (call.isCanceled()) {
                            return;
                        }
                        UiUtils.hideProgress();
                        mDashboardLyt.setVisibility(View.VISIBLE);
                        showNonLoggedInDashBoardScreen();
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", e.getMessage(), true);
                        UiUtils.reportError(mMplBaseActivity, e.getMessage(), "DashBoardScreen");

                    }

                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        if (call.isCanceled()) {
                            UiUtils.hideProgress();
                            return;
                        } else {
                            // Any non-null successful response goes on, even with an empty body;
                            // handleGenerateSessionResponse returns early on a null body or empty
                            // status code.
                            if (response != null && response.isSuccessful()) {
                                CommonResponse generateSessionResponse = response.body();
                                handleGenerateSessionResponse(generateSessionResponse);
                            } else {
                                // An error answer leaves the user logged out visually and shows
                                // the server error.
                                UiUtils.hideProgress();
                                mDashboardLyt.setVisibility(View.VISIBLE);
                                showNonLoggedInDashBoardScreen();
                                UiUtils.handleErrorResponse(mMplBaseActivity, response);
                                new AnalyticsTracker().init(mMplBaseActivity);
                                new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), response.code() + "", response.message(), true);

                            }
                        }
                    }
                });
            } else {
                // Without network the container is shown and the logged-out layout drawn, so the
                // screen is never left blank.
                UiUtils.hideProgress();
                mDashboardLyt.setVisibility(View.VISIBLE);
                showNonLoggedInDashBoardScreen();

                UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
            }
        } else {
            setUpDashboardUI();
        }

    }


    private void getAccessTokenFromLinkedInWeb(Intent data) {
        // Reads the token that the LinkedIn web login returned under request code 121 and starts
        // the profile fetch. An empty or absent token ends the flow with no message.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (extras.containsKey("LINKED_IN_ACCESS_TOKEN")) {
                    String accessToken = extras.getString("LINKED_IN_ACCESS_TOKEN");
                    if (!TextUtils.isEmpty(accessToken)) {
                        getUserDataUsingLinkedinAPI(accessToken);
                    }
                    // the token itself is not logged
                    Logger2.log("liAccessToken", TextUtils.isEmpty(accessToken) ? "empty" : "received");
                }

                // Only the expiry value is logged; it is not stored or used further here.
                if (extras.containsKey("LINKED_IN_EXPIRY_TIME")) {
                    Logger2.log("liExpiryTime", String.valueOf(extras.getLong("LINKED_IN_EXPIRY_TIME")));
                }
            }
        }
    }

    private void getAccessTokenFromTwitterWeb(Intent data) {
        // Shows progress and then handles the Twitter authorization result. A returned OAuth token
        // and verifier go to getAccessTokenUsingAuthCode with an empty secret. Without a token
        // extra, the request-token step starts over through loginViaTwitterAPI.
        String oauth_token;
        UiUtils.showProgress(getActivity());
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("TWITTER_OAUTH_TOKEN")) {
                oauth_token = extras.getString("TWITTER_OAUTH_TOKEN");
                getAccessTokenUsingAuthCode(oauth_token, "", extras.getString("TWITTER_OAUTH_VERIFIER"));
            } else {
                loginViaTwitterAPI();
            }
        }
    }

    private void getAccessTokenUsingAuthCode(String oauth_token, String oauth_token_secret, String verifier) {
        // Second OAuth 1 step, which exchanges the request token and verifier for the user's
        // access token pair. A non-200 answer is reported with its code and ends the flow.
        UiUtils.showProgress(mMplBaseActivity);
        Call<String> call = ApiClient.createTwitterService(oauth_token, oauth_token_secret, verifier).getTwitterAccessToken("");
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.code() != 200) {
                        UiUtils.reportError(mMplBaseActivity, "AuthCode - " + response.code(), "DashBoardScreen");
                        UiUtils.hideProgress();
                        return;
                    }
                    // the response is a query string: token, secret, user id and screen name
                    String responseString = response.body();
                    // The body is a query string read by position: parts 0 to 3 give token,
                    // secret, user id and screen name, each taken after its '='. Example:
                    // oauth_token=a&oauth_token_secret=b&user_id=c&screen_name=d yields a, b, c
                    // and d.
                    String[] separated = responseString.split("&");
                    oauthToken = separated[0].split("=")[1];
                    oauthSecretToken = separated[1].split("=")[1];
                    userId = separated[2].split("=")[1];
                    screenName = separated[3].split("=")[1];
                    // The pair is kept in the application object and in preferences, then used to
                    // fetch the profile with email in getEmailIdFromTwitter.
                    FirstFuelApplication.getInstance().setAccessToken(oauthToken);
                    FirstFuelApplication.getInstance().setTokenSecret(oauthSecretToken);
                    PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN", oauthToken);
                    PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN_SECRET", oauthSecretToken);
                    getEmailIdFromTwitter(oauthToken, oauthSecretToken);
                }
            });

        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(com.obrelia.mpl.R.string.network_error_prompt2), ""));

        }
    }

    private void getAccessTokenUsingFB(String auth_code) {
        // Exchanges the authorization code from the Facebook web login for an access token at the
        // Graph API token endpoint. Client id, redirect URI and client secret are read from string
        // resources.
        Call<String> call = ApiClient.getService("").getFacebookAccessToken("https://graph.facebook.com/v6.0/oauth/access_token?client_id="
                + getString(R.string.fb_client_id) + "&redirect_uri=" + getString(R.string.fb_redirect_uri)
                + "&client_secret=" + getString(R.string.fb_client_secret_id) + "&code=" + auth_code);
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashboardScreen");
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Any non-200 code shows the email-not-found message and hides progress,
                    // ending the Facebook flow.
                    if (response.code() == 200) {
                        boolean status;
                        String str = response.body();
                        if (str != null) {
                            status = true;
                        } else {
                            status = false;
                        }
                        if (str.equals("") & status) {
                            UiUtils.showMessage(mMplBaseActivity, getString(R.string.facebook_email_not_found_msg), "");
                            UiUtils.hideProgress();
                        } else {
                            try {
                                // The body is JSON whose access_token field starts the profile
                                // request in getEmailIdUsingFB; a parse error only prints its
                                // stack trace.
                                JSONObject jsonObject = new JSONObject(str);
                                UiUtils.hideProgress();
                                getEmailIdUsingFB(jsonObject.getString("access_token"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        UiUtils.showMessage(mMplBaseActivity, getString(R.string.facebook_email_not_found_msg), "");
                        UiUtils.hideProgress();
                    }
                }
            });

        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(com.obrelia.mpl.R.string.network_error_prompt2), ""));


        }
    }

    private String getCarWashParsedExpDate(WashCodes code) {
        // Turns the code's expiry date into a two-part label, or returns an empty string when the
        // date is null. Slashes and OTHER_DATE_SEPARATOR are first replaced by DATE_SEPARATOR.
        String parsedExpiryDate = "";
        String washCodeExpireDate = code.getWashCodeExpireDate();

        if (washCodeExpireDate != null) {
            // normalise the separators
            washCodeExpireDate = washCodeExpireDate.replace("/", AppConstants.DATE_SEPARATOR);
            washCodeExpireDate = washCodeExpireDate.replace(AppConstants.OTHER_DATE_SEPARATOR, AppConstants.DATE_SEPARATOR);
            // drop everything from the last hyphen on
            int pos = washCodeExpireDate.lastIndexOf('-');
            washCodeExpireDate = washCodeExpireDate.substring(0, pos);
            String[] split = washCodeExpireDate.split("-");
            // With DATE_SEPARATOR a hyphen, a value shaped AA/BB/CCCC becomes AA-BB-CCCC, then
            // AA-BB after the cut at the last hyphen, then the label AA/BB.
            parsedExpiryDate = split[0] + "/" + split[1];
        }
        return parsedExpiryDate;
    }


    /********************
     * getting the cards
     ******************/
    private void getCardType() {
        CarWashApi carWashApi;
        // Fetches customer details to learn the state of the loyalty card whose type contains
        // Nectar_card. It is called from handleDashboardUI only when loyalty is added in the club
        // card market.
        String userId = PreferenceStore.getInstance(getContext()).getString("USER_ID");
        carWashApi = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(getContext()).getString("LOGGED_IN_USER_AUTH_TOKEN")));

        Call<CommonResponse> call = carWashApi.getCustomerDetails(RequestParams.buildCustomerDetailsRequest(userId));
        // The network check runs before the context check; the progress call is skipped for a
        // detached fragment, but the request is still sent.
        if (UiUtils.isNetworkAvailable(getContext())) {
            if (getContext() != null) {
                UiUtils.showProgress(getContext());
            }

            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable e) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(getActivity(), e.getMessage(), "Dashboard");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse commonResponse = response.body();
                        List<Cards> cards = response.body().getResponseData().getCards();
                        // Cards are scanned in order. The first inactive loyalty card makes the
                        // balance a tappable verify prompt, marks the card unverified and stops
                        // the loop, so a later active one cannot mark it verified.
                        for (Cards card : cards) {
                            if (card.getCardType().contains("Nectar_card") && card.getLoyaltyCardStatus() != null && card.getLoyaltyCardStatus().equalsIgnoreCase("INACTIVE")) {
                                if (getContext() != null && mNectarBalance != null) {
                                    Sydalio.setText(mNectarBalance, Sydalio.getStringNoDefaultValue(getContext(), R.string.lid_nectarbalance_subtitle));
                                    mNectarBalance.setVisibility(View.VISIBLE);
                                    mNectarBalance.setOnClickListener(MplDashboardFragment.this);
                                }
                                FirstFuelApplication.getInstance().setLoyaltyCardVerified(false);
                                break;
                            } else if (card.getCardType().contains("Nectar_card")) {
                                // An active loyalty card is marked verified, and its balance text
                                // loses the click handler so a tap no longer opens the
                                // verification dialog.
                                FirstFuelApplication.getInstance().setLoyaltyCardVerified(true);
                                if (getContext() != null && mNectarBalance != null) {
                                    mNectarBalance.setVisibility(View.VISIBLE);
                                    mNectarBalance.setOnClickListener(null);
                                }
                            }
                        }
                        UiUtils.hideProgress();
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(getContext(), response);
                    }
                }
            });
        } else {
            UiUtils.showMessage(getActivity(), getString(R.string.network_error_prompt2));
        }
    }




    private void getCodeFromFBWeb(Intent data) {
        // A returned auth code continues with the token exchange; without one the Facebook web
        // login is started again under request code 128.
        Bundle extras = data.getExtras();
        if (extras != null && extras.containsKey("FB_AUTH_CODE")) {
            getAccessTokenUsingFB(extras.getString("FB_AUTH_CODE"));

        } else {
            loginViaFBAPI();

        }
    }

    private void getEmailAddress(String accessToken, SocialUserInfo socialUserInfo) {
        // Requests the LinkedIn email address with a bearer header built from the access token.
        // The parsed JSON goes to extractLinkedInEmailAddressFromJson, which decides whether login
        // continues.
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            // The service is built with an empty session token, since this call is authorised by
            // the LinkedIn header instead.
            CarWashApi carWashApi = ApiClient.getService("");//creates retrofit instance
            Call<JsonObject> call = carWashApi.getLinkedInEmail(RequestParams.buildAuthorizationHeader(accessToken)); //creates call with specific http request method
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable e) {
                    Logger2.log("userDATA", "onFailure");
                    showErrorDialog();
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", e.getMessage(), true);

                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null) {
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject jsonObject;
                            try {
                                // Gson's JsonObject is re-parsed as an org.json object because the
                                // extractor walks org.json types.
                                jsonObject = new JSONObject(response.body().toString());
                                extractLinkedInEmailAddressFromJson(jsonObject, socialUserInfo);
                            } catch (JSONException e) {
                                Logger2.logError("Exception", e.getMessage(), e);

                            }
                            Logger2.log("userDATA", response.body().toString());
                        } else {
                            UiUtils.hideProgress();
                            showErrorDialog();
                        }
                    } else {
                        UiUtils.hideProgress();
                        showErrorDialog();
                        Logger2.log("userDATA", "response null");
                    }
                }
            });
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(com.obrelia.mpl.R.string.network_error_prompt2), ""));

        }
    }

    private void getEmailIdFromTwitter(final String oauth_token, final String oauth_secret_token) {
        // Third Twitter step: asks the Twitter service for the user's profile with the access
        // token pair and reads email and name from the JSON reply.
        Call<String> call = ApiClient.createTwitterService(oauth_token, oauth_secret_token, "").toCall();

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    UiUtils.hideProgress();
                    // A 200 reply with a body continues. A non-empty email and name go to
                    // isUserRegistered. An empty email clears the social login and, unless the app
                    // already knows the user's email, shows a message. Any other reply invalidates
                    // the token pair.
                    if (response.code() == 200 && response.body() != null) {
                        try {
                            JSONObject twitterResponse = new JSONObject(response.body().toString());
                            PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN", oauthToken);
                            PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN_SECRET", oauthSecretToken);
                            SocialUserInfo socialUserInfo = new SocialUserInfo();
                            // getString throws when email or name is absent, which lands in the
                            // JSONException branch and hides progress.
                            String email = twitterResponse.getString("email");
                            socialUserInfo.setmEmail(email);
                            String name = twitterResponse.getString("name");
                            socialUserInfo.setmFirstName(name);
                            // Twitter gives one display name, so the last name is a single space.
                            // TextUtils.isEmpty treats a space as text, so getSocialLoginRequest
                            // still sends a last name.
                            socialUserInfo.setmLastName(" ");
                            socialUserInfo.setConsumerKey(getString(R.string.twitter_api_key));
                            socialUserInfo.setConsumerSecret(getString(R.string.twitter_api_secret_key));
                            socialUserInfo.setAccessToken(oauth_token);
                            socialUserInfo.setTokenSecret(oauth_secret_token);
                            // Here only a first name is required, unlike the Facebook path, which
                            // needs both names.
                            if (!TextUtils.isEmpty(email)) {
                                if (!TextUtils.isEmpty(socialUserInfo.getmFirstName())) {
                                    isUserRegistered(socialUserInfo);
                                } else {
                                    showErrorDialog();
                                }
                            } else {
                                UiUtils.clearSocialLogin();
                                if (isAdded() && !FirstFuelApplication.getInstance().hasUserEmail()) {
                                    UiUtils.showMessage(mMplBaseActivity, getString(R.string.twitter_email_not_found_err_msg), "");
                                }
                            }
                        } catch (JSONException e) {
                            UiUtils.hideProgress();
                            e.printStackTrace();
                        }
                    } else {
                        // invalidateTwitterAccessToken restarts the request-token flow only if the
                        // service's reply carries an access_token field.
                        invalidateTwitterAccessToken(oauth_token, oauth_secret_token);
                        UiUtils.hideProgress();
                    }
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void getEmailIdUsingFB(final String accessToken) {
        // Fetches id, first name, last name and email from the Graph API me endpoint with the
        // user's access token.
        Call<String> jsonStringCall = ApiClient.getService("").getUserInfo("https://graph.facebook.com/v6.0/me?fields=id,first_name, last_name, email&access_token=" + accessToken + "&scope=email");
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            jsonStringCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashboradScreen");

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        JSONObject facebookResponse = new JSONObject(response.body().toString());
                        // Without an email field the flow ends with the email-not-found message.
                        // With one, both names must be non-empty before isUserRegistered runs, and
                        // otherwise the generic social error shows.
                        if (facebookResponse.has("email")) {
                            SocialUserInfo socialUserInfo = new SocialUserInfo();
                            String userEmail = facebookResponse.getString("email");
                            socialUserInfo.setmEmail(userEmail);
                            String firstName = facebookResponse.getString("first_name");
                            socialUserInfo.setmFirstName(firstName);
                            String lastName = facebookResponse.getString("last_name");
                            socialUserInfo.setmLastName(lastName);
                            socialUserInfo.setAccessToken(accessToken);
                            // Facebook tokens have no secret, so an empty secret is stored
                            // alongside the token for the later social login request.
                            socialUserInfo.setTokenSecret("");
                            FirstFuelApplication.getInstance().setAccessToken(accessToken);
                            FirstFuelApplication.getInstance().setTokenSecret("");

                            if (!TextUtils.isEmpty(userEmail)) {
                                if (!TextUtils.isEmpty(socialUserInfo.getmFirstName()) && !TextUtils.isEmpty(socialUserInfo.getmLastName())) {
                                    isUserRegistered(socialUserInfo);
                                } else {
                                    showErrorDialog();
                                    UiUtils.hideProgress();
                                }
                            } else {
                                // An email field that is present but empty clears the social login
                                // state; the message is skipped when the app already holds the
                                // user's email.
                                UiUtils.clearSocialLogin();
                                if (isAdded() && !FirstFuelApplication.getInstance().hasUserEmail()) {
                                    UiUtils.showMessage(mMplBaseActivity, getString(R.string.fb_mailid_not_found_err_msg), "");
                                }
                                UiUtils.hideProgress();
                            }
                        } else {
                            UiUtils.showMessage(mMplBaseActivity, getString(R.string.fb_mailid_not_found_err_msg), "");
                            UiUtils.hideProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }

    }

    /**
     * To get detailed FeatureList from the current configuration response data.
     */
    @Nullable
    private FeatureFlags getFeatureList() {
        // Reads the feature flags from the configuration held by the application object. It
        // returns null until a configuration has been stored, so every caller checks for null.
        com.obrelia.mpl.model.configurations.ResponseData mResponseData = FirstFuelApplication.getInstance().getConfigResponse();
        if (mResponseData != null) {
            return mResponseData.getFeatureFlags();
        } else {
            return null;
        }

    }

    /**
     * This method is used to call the configuration API and handle its response
     */
    private void getFeatureListAPICall() {

        // Loads the remote configuration with the stored session token. Success goes to
        // handleConfigurationResponse. Failures and a missing network make the dashboard container
        // visible, so a container hidden in onCreateView does not stay blank.
        Call<Configurations> configurationsCall = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN"))).getConfigurations(RequestParams.getFeatureParams());
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            configurationsCall.enqueue(new Callback<Configurations>() {
                @Override
                public void onFailure(Call<Configurations> call, Throwable t) {
                    // A cancelled call returns without touching the UI.
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    mDashboardLyt.setVisibility(View.VISIBLE);
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }

                @SuppressWarnings("ConstantConditions")
                @Override
                public void onResponse(Call<Configurations> call, Response<Configurations> response) {
                    if (call.isCanceled()) {
                        UiUtils.hideProgress();
                        return;
                    }
                    // A null or unsuccessful response shows the server error and logs its status
                    // code as an API error.
                    if (response != null && response.isSuccessful()) {
                        com.obrelia.mpl.model.configurations.ResponseData responseData = response.body().getResponseData();
                        handleConfigurationResponse(responseData);
                    } else {
                        UiUtils.hideProgress();
                        mDashboardLyt.setVisibility(View.VISIBLE);
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), response.code() + "", response.message(), true);
                    }

                }
            });
        } else {
            UiUtils.hideProgress();
            mDashboardLyt.setVisibility(View.VISIBLE);
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void getLinkedInUserLiteProfile(Response<JsonObject> response, String jsonString) {
        // Parses the LinkedIn profile. First and last names are localized objects read by
        // extractDataFromJsonResponse, and the id is saved as LINKED_IN_URN. A missing firstName
        // or lastName key leaves that object null, and the name then comes back null.
        SocialUserInfo socialUserInfo = new SocialUserInfo();
        try {
            JSONObject linkedInUserData = new JSONObject(response.body().toString());
            JSONObject fObject = null, lObject = null;
            String userFirstName, userLastName;
           /*
             Make use of JSON object "firstName" and "lastName"
             from LinkedIn Service API.
            */
            if (linkedInUserData.has("firstName")) {
                fObject = linkedInUserData.getJSONObject("firstName");
            }
            if (linkedInUserData.has("lastName")) {
                lObject = linkedInUserData.getJSONObject("lastName");
            }
            /*
               This section fetches the id from linkedin response
            */
            if (linkedInUserData.has("id")) {
                String linkedInID = linkedInUserData.getString("id");
                PreferenceStore.getInstance(mMplBaseActivity).putString("LINKED_IN_URN", linkedInID);

            }
            userFirstName = extractDataFromJsonResponse(fObject);
            userLastName = extractDataFromJsonResponse(lObject);
            socialUserInfo.setmFirstName(userFirstName);
            socialUserInfo.setmLastName(userLastName);
            // The access token is stored as the user's token, with an empty secret, so
            // socialLoginApiCal can send it; the email lookup follows.
            socialUserInfo.setAccessToken(jsonString);
            FirstFuelApplication.getInstance().setAccessToken(jsonString);
            FirstFuelApplication.getInstance().setTokenSecret("");

            getEmailAddress(jsonString, socialUserInfo);
        } catch (JSONException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }

    }

    private String getMetaDetails(ArrayList<MetaData> metaDataList) {

        // Returns the value of the first metadata entry named offerType (any case), or an empty
        // string when none exists. onActiveOfferClick uses it as the analytics label.
        for (MetaData metaData : metaDataList) {
            if (metaData.getName().equalsIgnoreCase("offerType")) {
                return metaData.getValue();
            }
        }
        return "";
    }

    /**
     * To obtain social login request parameters
     */
    @SuppressWarnings({"ConstantConditions"})
    private SocialLoginRequest getSocialLoginRequest(SocialUserInfo socialUserInfo) {
        // Copies only non-empty fields of the social profile into the login request, so absent
        // values are left unset instead of sent as empty strings.
        SocialLoginRequest socialLoginRequest = new SocialLoginRequest();

        if (!TextUtils.isEmpty(socialUserInfo.getmEmail())) {
            socialLoginRequest.setEmail(socialUserInfo.getmEmail());
        }

        if (!TextUtils.isEmpty(socialUserInfo.getmFirstName())) {
            socialLoginRequest.setFirstName(socialUserInfo.getmFirstName());
        }

        if (!TextUtils.isEmpty(socialUserInfo.getmLastName())) {
            socialLoginRequest.setLastName(socialUserInfo.getmLastName());
        }

        if (!TextUtils.isEmpty(socialUserInfo.getAccessToken())) {
            socialLoginRequest.setAccessToken(socialUserInfo.getAccessToken());
        }
        if (!TextUtils.isEmpty(socialUserInfo.getTokenSecret())) {
            socialLoginRequest.setTokenSecret(socialUserInfo.getTokenSecret());
        }
        if (null != mMplBaseActivity) {
            // The device identifier is ANDROID_ID with Build.SERIAL appended, read through the
            // application context.
            socialLoginRequest.setDeviceIdentifier(Settings.Secure.getString(mMplBaseActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL);
        } else {
            socialLoginRequest.setDeviceIdentifier(null);
        }

        // Marketing email consent is sent as 0 from every social login made here.
        socialLoginRequest.setMarketingEmailEnabled(0);
        // The SSO type is the provider that performSocialLogin or
        // extractLinkedInEmailAddressFromJson stored when the flow began.
        socialLoginRequest.setSsoType(FirstFuelApplication.getInstance().getLoginProvider());
        socialLoginRequest.setAccessToken(socialUserInfo.getAccessToken());
        socialLoginRequest.setTokenSecret(socialUserInfo.getTokenSecret());
        return socialLoginRequest;
    }

    private void getUserDataUsingLinkedinAPI(final String accessToken) {
        // First LinkedIn API step. It fetches the lite profile with a bearer header, and a
        // successful body continues in getLinkedInUserLiteProfile. Any failure or null body hides
        // progress and shows the generic social error.
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            Call<JsonObject> responseCall = ApiClient.getService("").getLinkedInProfile(RequestParams.buildAuthorizationHeader(accessToken));
            UiUtils.showProgress(mMplBaseActivity);
            responseCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    UiUtils.hideProgress();
                    showErrorDialog();
                    Logger2.log("userDATA", "onFailure");
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", t.getMessage(), true);
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (null != response) {
                        if (response.isSuccessful() && null != response.body()) {
                            getLinkedInUserLiteProfile(response, accessToken);
                        } else {
                            UiUtils.hideProgress();
                            showErrorDialog();
                            Logger2.log("userDATA", "response null");
                        }
                    } else {
                        UiUtils.hideProgress();
                        showErrorDialog();
                        Logger2.log("userDATA", "response null");
                    }
                }
            });
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));

        }


    }

    /**
     * Builds the user request for the given email
     *
     * @param emailId user email id
     * @return UserRequest return the user request parameters.
     */
    private UserRequest getUserRequest(String emailId) {
        UserRequest userRequest = new UserRequest();
        userRequest.setEmail(emailId);
        return userRequest;
    }

    private void goToTwitterWP(String accessToken, String secretKey) {
        // Opens the Twitter authorization web screen with the request token pair. Its result comes
        // back under request code 127 and goes through getAccessTokenFromTwitterWeb.
        Intent intent = new Intent(getActivity(), MplTwitterWebViewActivity.class);
        intent.putExtra("OAUTH_TOKEN", accessToken);
        intent.putExtra("OAUTH_TOKEN_SECRET", secretKey);
        startActivityForResult(intent, 127);
    }

    /**
     * This method is used to show the UI if card added
     * or no card added for user.
     */
    @SuppressWarnings("ConstantConditions")
    private void handleCenterUIBasedOnCardAvailabilityStatus(CommonResponse commonResponse) {
        // Draws the logged-in layout first, which also starts the progress timer, then decides
        // between the no-card prompt and the Start layout. It finishes with the email state,
        // loyalty section and promo.
        showLoggedDashboardScreen();
        // Cached so that dashboardUIWithNoCardAdded and isDCLoyaltyAdded, which run after this,
        // see the current answer.
        isPaymentTypeAvailable = isPaymenyTypeAvailable(commonResponse);
        // if there is no samsung pay enabled or no gateway enabled
        if (!isPaymentTypeAvailable && !(FirstFuelApplication.getInstance().isNectarEnabled() && FirstFuelApplication.getInstance().isSamsungPayReady()) && !FirstFuelApplication.getInstance().isGooglePayReady()) {
            // Example: a payment type of only l, no nectar with Samsung Pay ready, and Google Pay
            // not ready give this branch. It ends any active transaction and shows only the
            // add-payment prompt, hiding Start and car wash.
            FirstFuelApplication.getInstance().setTransactionActive(false);
            FirstFuelApplication.getInstance().setSamsungPayReady(false);
            dashboardUIWithNoCardAdded();
            mStartOptionLayout.setVisibility(View.INVISIBLE);
            dash_board_layout.setVisibility(View.INVISIBLE);
            mCarWashLayout.setVisibility(View.GONE);
            ffCarWashDivider.setVisibility(View.GONE);
        } else {
            if (isPaymentTypeAvailable) {
                // Payment type precedence is Samsung Pay when available and enabled, then Google
                // Pay when available, then PayPal, gift card, and finally credit. Only the two
                // wallets are also passed to UiUtils.setDefaultPaymentType.
                if (Config.isSamsungPaySupported() && FirstFuelApplication.getInstance().isSamsungPayReady()) {
                    UiUtils.setDefaultPaymentType("S_PAY");
                    FirstFuelApplication.getInstance().setPaymentType("S_PAY");
                } else if (Config.isGooglePaySupported()) {
                    UiUtils.setDefaultPaymentType("G_PAY");
                    FirstFuelApplication.getInstance().setPaymentType("G_PAY");
                } else if (isPaymentTypePaypal(commonResponse)) {
                    FirstFuelApplication.getInstance().setPaymentType("p");
                } else if (isPaymentTypeGiftCard(commonResponse)) {
                    FirstFuelApplication.getInstance().setPaymentType("PREPAID");
                } else {
                    FirstFuelApplication.getInstance().setPaymentType("CREDIT");
                }
                FirstFuelApplication.getInstance().setTransactionActive(true);
            } else if (FirstFuelApplication.getInstance().isNectarEnabled() && FirstFuelApplication.getInstance().isSamsungPayReady()) {
                // Without a card type, a ready wallet still shows Start, but the
                // transaction-active flag is left as it was.
                UiUtils.setDefaultPaymentType("S_PAY");
                FirstFuelApplication.getInstance().setPaymentType("S_PAY");
            } else if (FirstFuelApplication.getInstance().isGooglePayReady()) {
                UiUtils.setDefaultPaymentType("G_PAY");
                FirstFuelApplication.getInstance().setPaymentType("G_PAY");
            }
            // Start is shown for every path that reaches this block, because some payment method
            // exists.
            mStartOptionLayout.setVisibility(View.VISIBLE);
            dash_board_layout.setVisibility(View.VISIBLE);
            mPinOrCardImageView.setVisibility(View.GONE);
            // getEmailValidated is compared with the faq_one string resource, and any other value
            // counts as unverified. The result goes to EMAIL_VERIFIED, which the Start button, the
            // offer views and loadPayCardDetails read.
            if (!commonResponse.getResponseData().getEmailValidated().equals(getString(R.string.faq_one))) {
                PreferenceStore.getInstance(mMplBaseActivity).putBoolean("EMAIL_VERIFIED", false);
                String emailId = FirstFuelApplication.getInstance().getUserEmail();
                // The verify text names a masked address and replaces the offers page. With no
                // email known nothing is drawn, though EMAIL_VERIFIED is still stored as false.
                if (!TextUtils.isEmpty(emailId)) {
                    Sydalio.setText(mCongratulationMsg, String.format(Sydalio.getString(getString(R.string.dashboard_verify_email_txt), ""), "(" + UiUtils.maskEmail(emailId) + ")"));
                    mCongratulationMsg.setVisibility(View.VISIBLE);
                    offersWebView.setVisibility(View.GONE);
                    if (getActivity().findViewById(R.id.no_payment_added_lyt) != null) {
                        getActivity().findViewById(R.id.no_payment_added_lyt).setVisibility(View.GONE);
                    }

                }

            } else {
                //Validate for welcome message
                if (commonResponse.getResponseData().getMessage() != null && mIsWelComeMessage) {
                    // The welcome text shows once. IS_WELCOME_MESSAGE is cleared afterwards, so
                    // the next setUpDashboardUI copies false into mIsWelComeMessage.
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("EMAIL_VERIFIED", true);
                    Sydalio.setText(mCongratulationMsg, Sydalio.getString(getString(R.string.lid_subtitle2), ""));
                    mCongratulationMsg.setVisibility(View.VISIBLE);
                    offersWebView.setVisibility(View.GONE);
                    mPinOrCardImageView.setVisibility(View.GONE);
                    if (getActivity().findViewById(R.id.no_payment_added_lyt) != null) {
                        getActivity().findViewById(R.id.no_payment_added_lyt).setVisibility(View.GONE);
                    }
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_WELCOME_MESSAGE", false);
                } else {
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("EMAIL_VERIFIED", true);
                    // Car wash enabled only hides the congratulation text here; the tile itself is
                    // drawn later by showCarWashUI once codes arrive.
                    if (getFeatureList() != null && getFeatureList().getCarWashEnabled() == 1) {
                        mIsCarWashEnabled = true;
                        mCongratulationMsg.setVisibility(View.INVISIBLE);
                    } else if (getFeatureList() == null || getFeatureList().getCarWashEnabled() != 1) {
                        mCarWashLayout.setVisibility(View.GONE);
                        ffCarWashDivider.setVisibility(View.GONE);
                    }

                    // A payment type containing l plus a promo with a title fills the static promo
                    // block from the response; the message line is set only when present.
                    if (commonResponse.getResponseData().getPaymentType() != null && commonResponse.getResponseData().getPaymentType().contains("l") && commonResponse.getResponseData().getDoublePointsPromoMessage() != null && commonResponse.getResponseData().getDoublePointsPromoMessage().getTitle() != null) {
                        staticPromoLayout.setVisibility(View.VISIBLE);
                        TextView promoTitle, promoMessage;
                        promoTitle = mMplBaseActivity.findViewById(R.id.promo_title);
                        promoMessage = mMplBaseActivity.findViewById(R.id.promo_message);
                        Sydalio.setText(promoTitle, commonResponse.getResponseData().getDoublePointsPromoMessage().getTitle());
                        if (commonResponse.getResponseData().getDoublePointsPromoMessage().getMessage() != null) {
                            Sydalio.setText(promoMessage, commonResponse.getResponseData().getDoublePointsPromoMessage().getMessage());
                        }
                    }
                    //     nectar points visibility handling
                    if ((UiUtils.isDoublePointsEnabled() || UiUtils.isNectarMarket() && AppConstants.nectarEnabled) && Config.isClubCardSupported()) {
                        // Reached when double points is on, or the nectar market with
                        // nectarEnabled, while club card support is on, because Java binds &&
                        // before ||. The loyalty flags mirror isLoyaltyadded exactly.
                        if (!commonResponse.getResponseData().isLoyaltyadded()) {
                            FirstFuelApplication.getInstance().setLoyaltyAdded(false);
                            FirstFuelApplication.getInstance().setLoyaltyEnabled(false);
                        } else {
                            FirstFuelApplication.getInstance().setLoyaltyEnabled(true);
                            FirstFuelApplication.getInstance().setLoyaltyAdded(true);
                        }

                        // The nectar branch and the default branch draw different loyalty sections
                        // from the same added flag.
                        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
                            isNectarCardAdded(FirstFuelApplication.getInstance().isLoyaltyAdded());
                        } else {
                            isDCLoyaltyAdded(FirstFuelApplication.getInstance().isLoyaltyAdded());
                        }
                        try {
                            // The balance is rounded with Math.round, e.g. 123.5 → 124. It shows
                            // as fuel points, or in the nectar balance when fuel points are hidden
                            // in that branch. Without loyalty both point views are hidden.
                            if (commonResponse.getResponseData().isLoyaltyadded() && !TextUtils.isEmpty(String.valueOf(commonResponse.getResponseData().getPointsBalance()))) {
                                if (!UiUtils.isFuelPointsHidden()) {
                                    String strFormat = String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.fuel_points_), ""), String.valueOf(Math.round(commonResponse.getResponseData().getPointsBalance())));
                                    Sydalio.setText(mEarnedLoyaltyPoints, strFormat);
                                    mEarnedLoyaltyPoints.setVisibility(View.VISIBLE);
                                } else if ((UiUtils.isNectarMarket()) && (AppConstants.nectarEnabled)) {
                                    String strNectar = String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.fuel_points_nectar), ""), String.valueOf(Math.round(commonResponse.getResponseData().getPointsBalance())));
                                    Sydalio.setText(mNectarBalance, strNectar);
                                }
                            } else {
                                mEarnedLoyaltyPoints.setVisibility(View.GONE);
                                mNectarBalance.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Logger2.log("Exception", e.getMessage());
                        }
                    }
                }
            }
        }
        // Check for double points promotion
        if (UiUtils.isDoublePointsEnabled()) {
            // Runs for every response, including the no-card one; showStaticPromoMessage itself
            // checks the email, promo flags and congratulation text.
            showStaticPromoMessage();
        }

    }

	/**
	 * Stores the configuration response and applies its feature flags.
	 */
	private void handleConfigurationResponse(com.obrelia.mpl.model.configurations.ResponseData configData) {
		// Stores the configuration app-wide, saves the geofence radius and offers_enabled, and
		// copies the digital card flag. It then applies offers and feature visibility. Any
		// exception, including a null configData, is logged and the rest is skipped.
		try {
			FirstFuelApplication.getInstance().setProximityRadius(configData.getGeoFencingRadius());
			FirstFuelApplication.getInstance().setConfigResponse(configData);
			FirstFuelApplication.getInstance().setConfigResponse(configData);
			// offers_enabled is saved to preferences so screens reading them see the last
			// configuration.
			if (configData.getFeatureFlags() != null) {
				PreferenceStore.getInstance(mMplBaseActivity).putInt("offers_enabled", configData.getFeatureFlags().getOffersEnabled());
			}
			if (configData != null && configData.getFeatureFlags() != null) {
				FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags()
						.setDigitalCardEnabled(configData.getFeatureFlags().getDigitalCardEnabled());
				// These two flags are normalised to exactly 1 or 0 in the stored configuration,
				// e.g. a received 2 is stored as 0.
				if (configData.getFeatureFlags().getNectarverificationenabled() == 1) {
					FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().setNectarverificationenabled(1);
				} else {
					FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().setNectarverificationenabled(0);
				}
				if (configData.getFeatureFlags().getOffersearnredeemenabled() == 1) {
					FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().setOffersearnredeemenabled(1);
				} else {
					FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().setOffersearnredeemenabled(0);
				}
			}
			// Runs after the flags are stored, since enableDisableFeatures reads them through
			// Config.
			handleOffersUI(configData);
			enableDisableFeatures();
		} catch (NullPointerException e) {
			Logger2.log(TAG, e);
		} catch (Exception e) {
			Logger2.log(TAG, e);
		}
	}

	/**
	 * handleFingeprintPromptDisplay method is used to to show fingerprint prompts
	 */
	private void handleFingeprintPromptDisplay() {
		// Decides the first step after the animation reset. A logged-in user with biometrics
		// enabled is either logged out, when the one-shot APP_STATE_FOR_FINGERPRINT is set, or
		// shown the biometric prompt. Everyone else goes straight to setUpDashboardUI.
		Logger2.log("PreferenceUtil.getInstance(mMplBaseActivity).getBooleanParam(PreferenceUtil.TOUCH_ID_ENABLED)", (Object) String.valueOf(PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity)
						.getBoolean("TOUCH_ID_ENABLED")));
		if (((FirstFuelApplication.getInstance().isLoggedIn())
				&& (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("TOUCH_ID_ENABLED")))) {
			Logger2.log("AppConstants.APP_STATE_FOR_FINGERPRINT", (Object) String.valueOf(AppConstants.APP_STATE_FOR_FINGERPRINT));
			if (AppConstants.APP_STATE_FOR_FINGERPRINT) {
				logoutAccountDetails();
				AppConstants.APP_STATE_FOR_FINGERPRINT = false;
			} else {
				// After a logout the logged-out screen is drawn first. A still-stored user id then
				// gets the prompt, whose success path renews the session through
				// generateSessionToken.
				if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
					showNonLoggedInDashBoardScreen();
				}
				// A missing USER_ID reads as the string null, so users who never logged in are not
				// prompted.
				if (!PreferenceStore.getInstance(mMplBaseActivity).getStringOrDefault("USER_ID", "null").equalsIgnoreCase("null")) {
					showFingerPrintValidation();
				}

			}
		} else {
			setUpDashboardUI();
		}
	}


	private void handleDashboardUI(final CommonResponse validateUserResponse) {
		// Applies a validated customer response to app state and screen, and only status 200 does
		// anything. Response data sets names, PIN, app config and push token. getIsLoggedIn == 1
		// then selects the logged-in path, and any other value selects the logged-out screen.
		if (validateUserResponse.getStatusCode().equals("200")) {
			if (validateUserResponse.getResponseData() != null) {
				String uid = PreferenceStore.getInstance(getActivity()).getString("USER_ID");
				// Check if LOG_OUT is false
				if (!PreferenceStore.getInstance(getActivity()).getBoolean("LOG_OUT")
						&& !"null".equalsIgnoreCase(uid)) {
					// A logged-in user's device fingerprint is collected on a background thread so
					// the main thread isn't blocked.
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceFingerprint.collect(mMplBaseActivity.getApplication());
						}
					}).start();

				}

				// Check if BottomTabBarView is enabled or disabled
				if (!Config.isBottomTabBarViewEnbaled()) {
					nonLoggedInBottomLyt.setVisibility(View.VISIBLE);
				}

				// The stored whats_new preference is cleared only when the server does not ask for
				// the screen.
				if (validateUserResponse.getResponseData().getShowWhatsNewScreen() != null &&
						convertWhatsNewFlagToBool(validateUserResponse.getResponseData().getShowWhatsNewScreen())) {
					FirstFuelApplication.getInstance().setShowWhatsNew(true);
				} else {
					FirstFuelApplication.getInstance().setShowWhatsNew(false);
					PreferenceStore.getInstance(mMplBaseActivity).putBoolean("whats_new", false);
				}

				FirstFuelApplication.getInstance().setTipsScreenShown(validateUserResponse.getResponseData().isContextualTipsShown());

				AlertDetails alertDetails = validateUserResponse.getResponseData().getAlertDetails();

				// A server alert with at least one detail shows the first one through the activity
				// and marks an alert showing. With no alert the activity may show what's new
				// instead.
				if (alertDetails != null && alertDetails.isShowAlert()) {
					if (alertDetails.getAlertDialogDetails() != null && alertDetails.getAlertDialogDetails().size() > 0) {
						FirstFuelApplication.getInstance().setAlertShowing(true);
						UiUtils.showProgress((Context) getActivity());
						FirstFuelApplication.getInstance().setAlertShowing(true);
						mMplBaseActivity.showPrivacyPolicy(alertDetails.getAlertDialogDetails().get(0));
					}
				} else {
					mMplBaseActivity.showWhatsNewIfNeeded();
					FirstFuelApplication.getInstance().setAlertShowing(false);
				}

				FirstFuelApplication.getInstance().setFullName(validateUserResponse.getResponseData().getFullName());
				FirstFuelApplication.getInstance().setDisplayName(validateUserResponse.getResponseData().getDisplayName());
				FirstFuelApplication.getInstance().setUserEmail(validateUserResponse.getResponseData().getEmail());

				// With a secure PIN required and none returned, the register text becomes Add
				// payment and the PIN counts as not set. Otherwise the returned PIN is stored,
				// possibly null when no PIN is required, and counted as set.
				if (Config.isSecurePinRequired() &&
						validateUserResponse.getResponseData().getMpin() == null) {
					Sydalio.setText(mRegisterBtn, getString(R.string.lid_add_payment_btn));
					FirstFuelApplication.getInstance().setPinSet(false);
				} else {
					FirstFuelApplication.getInstance().setMpin(validateUserResponse.getResponseData().getMpin());
					FirstFuelApplication.getInstance().setPinSet(true);
				}

				AppConfig appConfig = validateUserResponse.getResponseData().getAppConfig();
				FirstFuelApplication.getInstance().setAppConfig(appConfig);

				// Sends the app's device identifier when the server's token is empty or differs
				// from it; see isTokenUpdateNeeded for the cases.
				if (isTokenUpdateNeeded
				(validateUserResponse.getResponseData().getDeviceToken())) {
					updatePushTokenToServer(FirstFuelApplication.getInstance().getDeviceIdentifier());
				}

				PreferenceStore.getInstance(mMplBaseActivity).putString("bw_url", null);
			}

			// These logged-out entry points are hidden for every 200 response before the logged-in
			// flag is read; the logged-out screen shows them again when needed.
			mSocialRegBtn.setVisibility(View.GONE);
			mDashboardLoginBtn.setVisibility(View.GONE);
			mDashboardLoginwith.setVisibility(View.GONE);
			mSocialLoginlayoutforR1.setVisibility(View.GONE);

			if (validateUserResponse.getResponseData().getIsLoggedIn() == 1) {
				FirstFuelApplication.getInstance().setLoggedIn(true);
				if (validateUserResponse.getResponseData().getOfferDetails() != null) {
					FirstFuelApplication.getInstance().setOfferDetails(validateUserResponse.getResponseData().getOfferDetails());
				}
				FirstFuelApplication.getInstance().setLoyaltyNumReplaceMap(validateUserResponse.getResponseData().getLoyaltyNumReplaceMap());
				// The pre-auth amount is stored raw in default and PayPal regions, and otherwise
				// prefixed with the currency_code resource, e.g. X and 50 store X50. Without an
				// amount the default_pre_auth_amount resource is stored.
				if (validateUserResponse.getResponseData().getPreAuthAmount() != null) {
					if (UiUtils.isDefaultRegion() || UiUtils.isPaypalRegion()) {
						PreferenceStore.getInstance(mMplBaseActivity).putString("PREAUTH", validateUserResponse.getResponseData().getPreAuthAmount());
					} else {
						PreferenceStore.getInstance(mMplBaseActivity).putString("PREAUTH", getString(R.string.currency_code) + validateUserResponse.getResponseData().getPreAuthAmount());
					}

				} else {
					PreferenceStore.getInstance(mMplBaseActivity).putString("PREAUTH", getString(R.string.default_pre_auth_amount));
				}

				// The allowed pre-auth amounts are stored as JSON for later screens, and only when
				// the list is non-empty.
				if (validateUserResponse.getResponseData().getPreAuthAmountRange() != null && validateUserResponse.getResponseData().getPreAuthAmountRange().size() > 0) {
					PreferenceStore.getInstance(mMplBaseActivity).putString("PRE_AUTH_ARRAY", JsonUtils.toJson(validateUserResponse.getResponseData().getPreAuthAmountRange()));
				}

				if (validateUserResponse.getResponseData().getOfferURLs() != null) {
					mOffersList.clear();
					mOffersList.addAll(validateUserResponse.getResponseData().getOfferURLs());

				}
				// Coupons are replaced only by a non-empty list, so an empty list keeps the
				// previous coupons on screen.
				if (AppConstants.eCouponsEnabled || UiUtils.isPaypalRegion()) {
					if (validateUserResponse.getResponseData().getEcoupons() != null && validateUserResponse.getResponseData().getEcoupons().size() > 0) {
						mEcouponList = validateUserResponse.getResponseData().getEcoupons();
					}
				}
				validateUserResponse.getResponseData().getPaymentType();
				// Java binds && before ||, so car wash runs when a payment type exists, or payment
				// methods are present and pre-auth is required, or offline mode is on.
				if (isPaymenyTypeAvailable(validateUserResponse) ||
						FirstFuelApplication.getInstance().isPaymentMethodsPresent()
								&& FirstFuelApplication.getInstance().isPreAuthRequired() || FirstFuelApplication.getInstance().isOfflineMode()) {
					// Skipped when this validation came from Start or Pay inside, whose path
					// continues to the next screen instead.
					if (!mIsFromStartBtnTapped) {
						PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean(
								"WASHCODE_UPDATED", false);

						// Codes are fetched only when the stored config has car wash flag 1;
						// otherwise the tile is hidden at once.
						if (FirstFuelApplication.getInstance().getConfigResponse() != null
								&& FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().getCarWashEnabled() == 1)
							fetchCarWashInfo();
						else
							mCarWashLayout.setVisibility(View.GONE);

					}
				}

				// The expiry notice is skipped once the app records it as shown, and the feature
				// flag must be on.
				boolean isCardExpShown = FirstFuelApplication.getInstance().isCardExpiryShown();

				if (getFeatureList() != null &&
						getFeatureList().getCardExpiryEnabled() == 1 && !isCardExpShown) {
					displayCardExpiryMsgIfExists(validateUserResponse.getResponseData());
				} else {
					Logger2.log(TAG, (Object) "when getfeature is null");
				}


				if (UiUtils.isClubCardMarket() && AppConstants.eCouponsEnabled && Config.isClubCardSupported()) {
					if (!validateUserResponse.getResponseData().isLoyaltyadded()) {
						FirstFuelApplication.getInstance().setLoyaltyAdded(false);
					} else {
						FirstFuelApplication.getInstance().setLoyaltyAdded(true);
						// Only a linked loyalty card triggers the card details call that checks
						// whether the card is active.
						getCardType();
					}
				}
				// Runs after all flags above are stored, because it reads payment type, loyalty
				// and PIN state.
				handleCenterUIBasedOnCardAvailabilityStatus(validateUserResponse);
				// A payment type containing l marks loyalty payment for the rest of the app.
				if (validateUserResponse.getResponseData().getPaymentType() != null && validateUserResponse.getResponseData().getPaymentType().contains("l")) {
					FirstFuelApplication.getInstance().setLoyaltyPayment(true);
				} else {
					FirstFuelApplication.getInstance().setLoyaltyPayment(false);
				}
				// mNearestStationInfo may still be null here, and then the activity records no
				// current station.
				mMplBaseActivity.setCurrentStation(mNearestStationInfo);
				mMplBaseActivity.setCurrentFilter(validateUserResponse.getResponseData().getDisplayName());
				// Inside a stored geofenced site the greeting names the site; otherwise the user's
				// display name is shown.
				if (mMplBaseActivity.resumeLocationUpdates() && mMplBaseActivity.savePermissionPrefs() != null){
					setGreetingMsgForGeofencedSite(mMplBaseActivity.savePermissionPrefs());
				}
				else{
					Sydalio.setText(mUserName, validateUserResponse.getResponseData().getDisplayName());
				}

				FirstFuelApplication.getInstance().setDisplayName(validateUserResponse.getResponseData().getDisplayName());

				mGreetingMsg.setVisibility(View.VISIBLE);
			} else {
				showNonLoggedInDashBoardScreen();
			}

			// Only a validation started by Start or Pay inside continues. Unverified shows the
			// resend dialog, and verified goes to the next screen. Either way the flag is reset so
			// a later validation won't repeat it.
			if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED") && mIsFromStartBtnTapped) {
				// If user not verified, show verify email dialog
				showResendEmailVerificationDialog(Sydalio.getString(getString(R.string.VERIFY_EMAIL_ERROR_MSG), ""), Sydalio.getString(getString(R.string.verify_email_title), ""));
				mIsFromStartBtnTapped = false;
			} else if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED") && mIsFromStartBtnTapped) {
				// If user verified, navigate to the next screen
				navigateToNextScreenOnEmailVerification();
				mIsFromStartBtnTapped = false;
			}

			mDashboardLyt.setVisibility(View.VISIBLE);

			// Progress hides after one second only while the tutorial hasn't been shown.
			if (!FirstFuelApplication.getInstance().isTutorialShown()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						UiUtils.hideProgress();
					}
				}, 1000);
			}
		}
	}

	private void handleValidateUserResponse(CommonResponse validateUserResponse) {
		// Marks the user as logged in locally and caches the response and its JSON before the
		// attachment check, so app state is updated even when the fragment is already gone.
		PreferenceStore.getInstance(mMplBaseActivity).putBoolean("LOG_OUT", false);
		FirstFuelApplication.getInstance().setCommonResponse(validateUserResponse);
		Gson gson = new Gson();
		String json = gson.toJson(validateUserResponse);
		Logger2.log("Dashboard fragment...", (Object) "validateUserResponse...");
		FirstFuelApplication.getInstance().setValidationJson(json);
		if (!isAdded()) {
			return;
		}
		handleDashboardUI(validateUserResponse);
	}

	private void handleLogoutResponse(final BaseResponse baseResponse) {
		// Runs on a 200 logout answer. Preferences are cleared, then the user id, token, biometric
		// flag, pre-auth flag and tutorial flag are restored, so a later biometric check can renew
		// the session. Every other key, such as EMAIL_VERIFIED, is gone.
		if ((baseResponse.getStatusCode() != null) && baseResponse.getStatusCode().equals("200")) {
			boolean launchAppTutorialStatus = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getBoolean("how_to_fuel_shown");
			String authToken = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
			String userID = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getString("USER_ID");
			boolean isFingerPrintEnabled = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getBoolean("TOUCH_ID_ENABLED");
			boolean isPreAuthShown = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN");
			// The values read above are written back after clearAll, so they must be read first.
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).clearAll();
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putString("USER_ID", userID);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putString("LOGGED_IN_USER_AUTH_TOKEN", authToken);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("TOUCH_ID_ENABLED", isFingerPrintEnabled);
			// LOG_OUT true is what handleFingeprintPromptDisplay, setUpDashboardUI and onResume
			// read to draw the logged-out screen.
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("LOG_OUT", true);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", isPreAuthShown);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("how_to_fuel_shown", launchAppTutorialStatus);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("IS_FIRST_TIME", true);
			// Clearing the cached response makes setUpDashboardUI fall to the logged-out branch on
			// its next run.
			FirstFuelApplication.getInstance().setCommonResponse(null);
			FirstFuelApplication.getInstance().setMpin(null);
			FirstFuelApplication.getInstance().setPinSet(false);
			FirstFuelApplication.getInstance().setSessionExpired(true);
			FirstFuelApplication.getInstance().setTransactionActive(false);
			FirstFuelApplication.getInstance().setLoyaltyPayment(false);
			FirstFuelApplication.getInstance().setHomeScreenReset(true);
			mMplBaseActivity.setCurrentFilter(null);
			mMplBaseActivity.setCurrentStation(null);
			mMplBaseActivity.setLocationPopupShown(false);
			// Navigation returns to home, either as the fuel tab or through the drawer's home
			// entry.
			if(UiUtils.isFuelFirstLayout()){
				mMplBaseActivity.bottomNavigation.setSelectedItemId(R.id.action_fuel);
				mMplBaseActivity.bottomNavigation.getMenu().getItem(0).setChecked(true);
			}else if(!UiUtils.isSimulatedMode() || !UiUtils.isCarWashMode()){
				mMplBaseActivity.onDrawerItemSelected(MplDashboardFragment.this.getString(R.string.menu_home),0);
			}

			// Is session active to false on logout
			FirstFuelApplication.getInstance().setLoggedIn(false);
			FirstFuelApplication.getInstance().setDisplayName(null);
			FirstFuelApplication.getInstance().setUserEmail(null);
			FirstFuelApplication.getInstance().setLoyaltyNumReplaceMap(null);
			FirstFuelApplication.getInstance().setOfferDetails(null);

			// Hide Displayname on logout
			mUserName.setVisibility(View.GONE);
			mPinOrCardImageView.setVisibility(View.GONE);
			// Redraws the logged-out layout, reapplies config visibility and then hides progress.
			showNonLoggedInDashBoardScreen();
			enableDisableFeatures();
			UiUtils.hideProgress();

			// The toast is left out after a biometric failure.
			if(!mFingerprintFailed){
				UiUtils.showToast(mMplBaseActivity, Sydalio.getStringNoDefaultValue(mMplBaseActivity, R.string.biometric_prompt_message));
			}

		} else {
			// Any other status shows the server message and keeps the session.
			UiUtils.hideProgress();
			UiUtils.showToast(mMplBaseActivity, baseResponse.getMessage());
		}
	}

	/**
	 * Shows or hides the offers bar depending on the offers feature flag.
	 */
	private void handleOffersUI(com.obrelia.mpl.model.configurations.ResponseData configData) {
		// Acts only with a live activity and offers flag 1. Otherwise the offers bar keeps its
		// state, so flag 0 does not hide a bar shown earlier.
		if (UiUtils.isActivityAlive(mMplBaseActivity) && configData != null && configData.getFeatureFlags().getOffersEnabled() == 1) {
			if (!FirstFuelApplication.getInstance().isGuestMode()) {
				mFirstFuelOffersBottomLyt.setVisibility(View.VISIBLE);
			} else {
				mFirstFuelOffersBottomLyt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the terms screen with the social account details, or shows an error when no email is known.
	 */
	private void handleScreenNavigation(SocialUserInfo userInfo) {
		// Used for a social user not yet registered. The terms screen gets the profile and tokens
		// to finish registration, and a null email shows the generic social error.
		if (userInfo.getmEmail() != null) {
			Intent intent = new Intent(mMplBaseActivity, MplTermsAndConditionActivity.class);
			intent.putExtra("email", userInfo.getmEmail());
			intent.putExtra("firstName", userInfo.getmFirstName());
			intent.putExtra("lastName", userInfo.getmLastName());
			intent.putExtra("accessToken", userInfo.getAccessToken());
			intent.putExtra("tokenSecret", userInfo.getTokenSecret());
			startActivity(intent);
			mMplBaseActivity.overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
		} else {
			showErrorDialog();
		}
	}

	private void handleGenerateSessionResponse(CommonResponse generateSessionResponse) {
		// Answers without a status code are dropped silently.
		if (generateSessionResponse == null ||
				TextUtils.isEmpty(generateSessionResponse.getStatusCode())) {
			return;
		}

		// A 200 answer stores the consumer id when present and then the new session token. Only a
		// token continues to validateUser, with mShowLoader set because progress is already on
		// screen.
		if (generateSessionResponse.getStatusCode().equalsIgnoreCase("200")) {
			try {
				if (generateSessionResponse.getResponseData() != null
						&& generateSessionResponse.getResponseData().getConsumerId() != null) {
					PreferenceStore.getInstance(mMplBaseActivity).putString("USER_ID", generateSessionResponse.getResponseData().getConsumerId());
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			if (generateSessionResponse.getResponseData() != null && generateSessionResponse.getResponseData().getSessionToken() != null) {
				PreferenceStore.getInstance(mMplBaseActivity).putString("LOGGED_IN_USER_AUTH_TOKEN", generateSessionResponse.getResponseData().getSessionToken());
				mShowLoader = true;
				validateUser();
			}
		}
	}


	private void handleSocialLoginSuccessResponse(CommonResponse socialLoginResponse, String emailAddress, boolean isPaypalLogin) {
		// Status 201 means the social login created a session; other codes return without UI
		// changes.
		if (socialLoginResponse == null ||
				TextUtils.isEmpty(socialLoginResponse.getStatusCode())) {
			return;
		}

		// The consumer id and session token become the stored credentials that every later
		// authorised call reads.
		if (socialLoginResponse.getStatusCode().equalsIgnoreCase("201")) {
			PreferenceStore.getInstance(mMplBaseActivity).putString("USER_ID",
					socialLoginResponse.getResponseData().getConsumerId());
			PreferenceStore.getInstance(mMplBaseActivity).putString
					("LOGGED_IN_USER_AUTH_TOKEN",
							socialLoginResponse.getResponseData().getSessionToken());
			FirstFuelApplication.getInstance().setLoggedIn(true);
			FirstFuelApplication.getInstance().setUserEmail(emailAddress);
			mAppLogoImageView.setVisibility(View.INVISIBLE);

			// The allowed pre-auth amounts are saved as JSON only when the list is non-empty.
			if (socialLoginResponse.getResponseData().getPreAuthAmountRange() != null && socialLoginResponse.getResponseData().getPreAuthAmountRange().size() > 0) {
				PreferenceStore.getInstance(mMplBaseActivity).putString("PRE_AUTH_ARRAY", JsonUtils.toJson(socialLoginResponse.getResponseData().getPreAuthAmountRange()));
			}

			// An existing PayPal or card payment type, or an already registered user, reloads the
			// dashboard through validateUser. Otherwise the user is sent to add a payment method
			// and this activity finishes.
			if ((socialLoginResponse.getResponseData().getPaymentType() != null &&
					(socialLoginResponse.getResponseData().getPaymentType().contains("p") ||
							socialLoginResponse.getResponseData().getPaymentType().contains("c")))
					|| isPaypalLogin) {
				validateUser();
			} else if (UiUtils.isSimulatedMode()) {
				// In simulated mode the simulated add screen replaces the dashboard activity.
				Intent intent = new Intent(getActivity(), MplSumilatedAddPaypalActivity.class);
				startActivity(intent);
				mMplBaseActivity.finish();
				mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				// The add payment screen is opened as the first card, from the dashboard, with the
				// PayPal extra in PayPal regions.
				new AnalyticsTracker().init(getContext());
				new AnalyticsTracker().trackScreen(MplDashboardFragment.class.getSimpleName(),
						"Add Payment Method", true);
				Intent intent = new Intent(mMplBaseActivity, MplAddPaypalActivity.class);
				intent.putExtra("First_card", true);
				intent.putExtra("FROM_DASHBOARD", true);
				if (UiUtils.isPaypalRegion()) {
					intent.putExtra("FROM_PAYPAL", true);
				}
				startActivity(intent);
				mMplBaseActivity.finish();
				mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		}
	}

	/**
	 * Handle the response changes on proximity
	 */
	private void handleStationProximityUi() {
		// Runs only while attached, because it touches views and registers receivers.
		if (mMplBaseActivity != null && isAdded()) {
			// Both values are compared as given, e.g. distance 150 with radius 200 is inside and
			// 250 is not.
			if (mNearestStationInfo != null && mNearestStationInfo.getDistanceValue() <= FirstFuelApplication.getInstance().getProximityRadius()) {
				mEntering = true;
			} else {
				mEntering = false;
			}
			// The activity is told both the inside state and the station, and other screens read
			// it from there.
			mMplBaseActivity.setLocationPopupShown(mEntering);
			mMplBaseActivity.setCurrentStation(mNearestStationInfo);
			if (mEntering) {
				try {
					// unregisterReceiver throws IllegalArgumentException when the receiver isn't
					// registered, which the catch covers.
					mMplBaseActivity.unregisterReceiver(broadcastReceiver);
				} catch (Exception e) {
					Logger2.logError("Exception", e.getMessage(), e);
				}
				// Inside a site the greeting names it and the time greeting stops, and the site id
				// is kept for the start flow.
				setGreetingMsgForGeofencedSite(mNearestStationInfo);
				mUserName.setVisibility(FirstFuelApplication.getInstance().isGuestMode() ? View.GONE : View.VISIBLE);
				mFuelFinderDistance.setVisibility(View.GONE);
				mProximitySiteId = mNearestStationInfo.getSiteId();


			} else {
				// Outside any site the current station and site id are cleared, and the time
				// greeting and its receiver return.
				mMplBaseActivity.setCurrentStation(null);
				mProximitySiteId = "";
				Sydalio.setText(mGreetingMsg, setGreetingMsg());
				if (mMplBaseActivity != null && isAdded()) {
					mMplBaseActivity.registerReceiver(broadcastReceiver, mIntentFilter);
					// The user's name comes back only for a non-guest with a stored display name.
					if (!FirstFuelApplication.getInstance().isGuestMode() && !TextUtils.isEmpty(mMplBaseActivity.getCurrentFilter())) {
						mUserName.setVisibility(View.VISIBLE);
						Sydalio.setText(mUserName, mMplBaseActivity.getCurrentFilter());
					} else mUserName.setVisibility(View.GONE);
				}
			}


		}
	}

    /**
     * Shows the message of the verify email response.
     *
     * @param response verify email response
     */
    private void handleVerifyEmailSuccessResponse(Response<CommonResponse> response) {
        if (response.body() != null) {
            CommonResponse response1 = response.body();
            UiUtils.showMessage(mMplBaseActivity, response1.getMessage());
        }
    }

    /**
     * Success handle for WashCode call.
     */
    private void handleWashCodeSuccessResponse(CarWash mCarWashResponse) {
        try {
            // Only status 200 with data is used. Active codes replace mActivelist only for a
            // non-empty list, so an empty answer keeps the previous codes. Used or expired codes
            // are appended to mExpiredlist, which onPause clears.
            if (mCarWashResponse.getStatusCode() != null && mCarWashResponse.getStatusCode().equalsIgnoreCase("200")) {
                if (mCarWashResponse.getResponseData() != null) {
                    // The whole response is kept for navigateToCarWashScreen, which reads its code
                    // count and JSON.
                    mWashCodeResponse = mCarWashResponse.getResponseData();
                    if (mWashCodeResponse.getWashCodes() != null && mWashCodeResponse.getWashCodes().size() > 0) {
                        mActivelist.clear();
                        mActivelist.addAll(mWashCodeResponse.getWashCodes());
                    }
                    if (mWashCodeResponse.getWashCodesUsedOrExpired() != null &&
                            mWashCodeResponse.getWashCodesUsedOrExpired().size() > 0) {
                        mExpiredlist.addAll(mWashCodeResponse.getWashCodesUsedOrExpired());
                    }

                    // The tile is redrawn from mActivelist, not from the response, so the kept
                    // codes show when the answer was empty.
                    showCarWashUI(mActivelist);
                    if (mNearestStationInfo != null && !mActivelist.isEmpty() ) {
                        verifyCarwashAtSite(mActivelist);
                    }

                }
            }
        } catch (NullPointerException e) {
            Logger2.logError(TAG, e);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }

    }

    /**
     * On web view error callback.
     */
    private void handleWebViewOnError(WebView view) {
        // INVISIBLE keeps the web view's space, so the layout below doesn't jump.
        UiUtils.hideProgress();
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Hide, show UI as per Animation.
     */
    private void hideDashboardOldUI() {
        // Blanks the dashboard before a redraw after results from payment, PIN or edit screens and
        // on a pending refresh. INVISIBLE keeps positions for the next draw.
        Log.d("hideDashboardOldUI","yes");
        if (AppConstants.signInLinkDisabled) {
            mContinueAsAquestBtn.setVisibility(View.GONE);
        }
        mFacebookBtn.setVisibility(View.INVISIBLE);
        mTwitterBtn.setVisibility(View.INVISIBLE);
        mLinkedlnBtn.setVisibility(View.INVISIBLE);

        mFacebookBtnforR1.setVisibility(View.INVISIBLE);
        mTwitterBtnforR1.setVisibility(View.INVISIBLE);
        mLinkedlnBtnforR1.setVisibility(View.INVISIBLE);

        mSocialLoginlayout.setVisibility(View.INVISIBLE);
        mSocialLoginlayoutforR1.setVisibility(View.INVISIBLE);

        mOrBtn.setVisibility(View.INVISIBLE);
        mDeviderLeft.setVisibility(View.INVISIBLE);
        mDevideRight.setVisibility(View.INVISIBLE);

        mSocialmGreetingMsg.setVisibility(View.INVISIBLE);
        mGreetingMsg.setVisibility(View.INVISIBLE);
        mRegisterBtn.setVisibility(View.GONE);
        mStartOptionLayout.setVisibility(View.INVISIBLE);
        dash_board_layout.setVisibility(View.INVISIBLE);
        mCongratulationMsg.setVisibility(View.INVISIBLE);

       // The offers page survives only for a verified email; otherwise it is removed.
       if(mMplBaseActivity!=null && PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")){
       }else{
           offersWebView.setVisibility(View.GONE);
       }

        mHelpMsg.setVisibility(View.INVISIBLE);

        mAlreadyRegisteredBtn.setVisibility(View.INVISIBLE);

        mUserName.setVisibility(View.INVISIBLE);

        staticPromoLayout.setVisibility(View.GONE);

        // The no-payment layout exists only where showsNoPaymentLayout is true, and its field may
        // still be null.
        if (UiUtils.showsNoPaymentLayout()) {
            if (mNoPaymentAddedLyt != null) {
                mNoPaymentAddedLyt.setVisibility(View.GONE);
            }
        }
    }

    private void initFingerprintUtils() {
        fingerPrintUtils = new BiometricHelper(mMplBaseActivity);
        fingerPrintUtils.setListener(this);
        fingerPrintUtils.authenticate(mMplBaseActivity, true, null);
    }

    /**
     * Initialize the view components.
     *
     * @param view root view.
     */
    private void initView(View view) {

        // Finds every view, wires clicks to onClick and configures the offers web view. It must
        // run before any method touching these fields, which is why onCreateView calls it before
        // returning the view.
        alertDialogBuilder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogTheme);
        alertDialog = alertDialogBuilder.create();

        // With the bottom tab bar enabled and the activity alive the toolbar is hidden; otherwise
        // it is shown.
        if (Config.isBottomTabBarViewEnbaled() && UiUtils.isActivityAlive(mMplBaseActivity)) {
            mMplBaseActivity.setToolbarVisible(false);
        } else {
            mMplBaseActivity.setToolbarVisible(true);
        }

        nonLoggedInBottomLyt = view.findViewById(R.id.dashboard_bottom_layout);
        View fuelFinderLayout = view.findViewById(R.id.dashboard_fuel_finder_layout);
        fuelFinderLayout.setOnClickListener(this);
        mEarnedLoyaltyPoints = view.findViewById(R.id.earned_loyalty_points);
        mGreetingMsg = view.findViewById(R.id.dashboard_greeting_msg);
        mUserName = view.findViewById(R.id.dashboard_logged_user);
        mCongratulationMsg = view.findViewById(R.id.dashboard_congrats_msg);
        mHelpMsg = view.findViewById(R.id.dashboard_help_msg);
        mAlreadyRegisteredBtn = view.findViewById(R.id.dashboard_already_registered);
        mDashboardLoginBtn = view.findViewById(R.id.dashboard_login);
        mDashboardLoginwith = view.findViewById(R.id.dashboard_login_with);
        mContinueAsAquestBtn = view.findViewById(R.id.dashboard_continue_as_quest);
        mDashboardLoginBtn.setOnClickListener(this);
        mSocialLoginlayout = view.findViewById(R.id.social_login);
        mSocialLoginlayoutforR1 = view.findViewById(R.id.social_login_r1);

        // When sign-in links are disabled, the Already registered text is plain black with no
        // click. Otherwise it shows the sign-in text, and a few lines below it gets this fragment
        // as listener.
        if(AppConstants.signInLinkDisabled){
            Sydalio.setText(mAlreadyRegisteredBtn, Sydalio.getString(getString(R.string.already_registered_text),""));
            mAlreadyRegisteredBtn.setTextColor(getResources().getColor(R.color.black));
            mAlreadyRegisteredBtn.setOnClickListener(null);
            mContinueAsAquestBtn.setVisibility(View.GONE);
        }else {
        mAlreadyRegisteredBtn.setOnClickListener(null);
        mContinueAsAquestBtn.setVisibility(View.GONE);
            Sydalio.setText(mAlreadyRegisteredBtn, getString(R.string.already_registered_sign_in_txt));
        }

        loyalityDetailsTxt = view.findViewById(R.id.loyality_details_txt);
        mNectarBalance = view.findViewById(R.id.dashboard_nectar_balance);
        mRegisterBtn = view.findViewById(R.id.dashboard_register_btn);
        mStartOptionLayout = view.findViewById(R.id.dashboard_start_option_lyt);
        mAnimFadeIn1 = AnimationUtils.loadAnimation(mMplBaseActivity, R.anim.fade_in);
        mAnimFadeIn2 = AnimationUtils.loadAnimation(mMplBaseActivity, R.anim.fade_in);
        mInnerImg = view.findViewById(R.id.dashboard_start_option_inner_img);
        mOuterImg = view.findViewById(R.id.dashboard_start_option_outer_img);
        mQuickImage = view.findViewById(R.id.car_wash_img);
        mCircleProgressBar = view.findViewById(R.id.dashboard_circle_progress);
        // The ring starts empty with rounded ends and draws from 270 degrees.
        mCircleProgressBar.setProgress(0);
        mCircleProgressBar.setRoundEdgeProgress(true);
        mCircleProgressBar.setStartPositionInDegrees(270);
        mFuelFinderDistance = view.findViewById(R.id.dashboard_station_distance);

        mCarWashLayout = view.findViewById(R.id.car_wash_lyt);
        mAppLogoImageView = view.findViewById(R.id.dashboard_app_logo);

        mCarWashTypeTv = view.findViewById(R.id.car_wash_title);
        mCarWashMessageTv = view.findViewById(R.id.car_wash_expiry_date);
        mCarWahCodeTv = view.findViewById(R.id.car_wash_value);

        mOrBtn = view.findViewById(R.id.dashboard_or);

        mFuelFinderLayout = view.findViewById(R.id.firstfuel_stations);
        dash_board_layout = view.findViewById(R.id.dash_board_layout);
        mFacebookBtn = view.findViewById(R.id.dashboard_register_facebook);
        mTwitterBtn = view.findViewById(R.id.dashboard_register_twitter);
        mLinkedlnBtn = view.findViewById(R.id.dashboard_register_linkedln);
        mFacebookBtnforR1 = view.findViewById(R.id.dashboard_register_facebook_r1);
        mTwitterBtnforR1 = view.findViewById(R.id.dashboard_register_twitter_r1);
        mLinkedlnBtnforR1 = view.findViewById(R.id.dashboard_register_linkedln_r1);
        mSocialmGreetingMsg = view.findViewById(R.id.dashboard_help_msg_social);
        mSocialRegBtn = view.findViewById(R.id.dashboard_register_btn_social);

        mLearnMore = view.findViewById(R.id.learn_more);
        mPayOutSideBtn = view.findViewById(R.id.pay_outside_btn);

        mLearnMoreNector = view.findViewById(R.id.learn_more_nector);

        mPayOutSideBtn = view.findViewById(R.id.pay_outside_btn);
        loyalotyTopIcon = view.findViewById(R.id.loyaloty_top_icon);
        loyalitySideIcon = view.findViewById(R.id.loyality_side_icon);

        carWashBottomLayout = view.findViewById(R.id.car_wash_btm_lyt);

        offersLeftDivider = view.findViewById(R.id.bottom_divider);
        carWashLeftDivider = view.findViewById(R.id.car_wash_bottom_divider);
        mDevideRight = view.findViewById(R.id.devider_or_right);
        mDeviderLeft = view.findViewById(R.id.devider_or_left);

        //static promo layout
        staticPromoLayout = view.findViewById(R.id.static_promo_lyt);
        // Every tappable element is routed to onClick, which dispatches by view id.
        nonLoggedInBottomLyt.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        if(AppConstants.signInLinkDisabled){
            mAlreadyRegisteredBtn.setOnClickListener(null);
        }else {
            mAlreadyRegisteredBtn.setOnClickListener(this);
        }

        mCircleProgressBar.setOnClickListener(this);
        mStartOptionLayout.setOnClickListener(this);
        mLearnMore.setOnClickListener(this);
        mNectarBalance.setOnClickListener(this);
        mLearnMoreNector.setOnClickListener(this);
        mPayOutSideBtn.setOnClickListener(this);
        carWashBottomLayout.setOnClickListener(this);
        // Listener for First Fuel Offers layout.
        mFirstFuelOffersBottomLyt = view.findViewById(R.id.offers_btm_lyt);
        mFirstFuelOffersBottomLyt.setOnClickListener(this);

        if (mSocialRegBtn != null)
            mSocialRegBtn.setOnClickListener(this);
        mFacebookBtn.setOnClickListener(this);
        mTwitterBtn.setOnClickListener(this);
        mLinkedlnBtn.setOnClickListener(this);

        mFacebookBtnforR1.setOnClickListener(this);
        mTwitterBtnforR1.setOnClickListener(this);
        mLinkedlnBtnforR1.setOnClickListener(this);

        mPinOrCardImageView = view.findViewById(R.id.dashboard_pin_or_payment_img);
        mCarWashLayout.setOnClickListener(this);

        ffCarWashDivider = view.findViewById(R.id.dashboard_vertical_divider2);
        mOffersLayout = view.findViewById(R.id.dashboard_offers_lyt);
        loggedInBottomLyt = view.findViewById(R.id.dashboard_carwash_offers_stations_lyt);
        mOffersLayout.setOnClickListener(this);
        mLoyaltyLayout = view.findViewById(R.id.loyalty_lyt);
        mLoyaltyLayoutNector = view.findViewById(R.id.loyalty_lyt_nector);
        // The coupon list and no-payment layout are looked up only for these layouts; elsewhere
        // the fields stay null, which the coupon code checks for.
        if (UiUtils.showsNoPaymentLayout()||(UiUtils.isAlternateRegion() && AppConstants.eCouponsEnabled)) {
            mNoPaymentAddedLyt = view.findViewById(R.id.no_payment_added_lyt);
            mECouponRecyclerView = view.findViewById(R.id.ecoupons_list_view);
        }
        mPayInsideBtn = view.findViewById(R.id.pay_inside_btn);
        mPayInsideBtn.setOnClickListener(this);
        // JavaScript is on for the offer page, and scroll bars are off because scrolling is
        // blocked below.
        offersWebView = view.findViewById(R.id.offers_webview);
        WebSettings offersWebSettings = offersWebView.getSettings();
        offersWebSettings.setJavaScriptEnabled(true);
        offersWebView.setScrollbarFadingEnabled(false);
        offersWebView.setVerticalScrollBarEnabled(false);
        offersWebView.setHorizontalScrollBarEnabled(false);
        offersWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The software layer type is used for this web view.
        offersWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        offersWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // The WebResourceRequest overload exists from API 23. Failed subresources are ignored;
            // main-frame errors are forwarded to the older overload so that both paths end in
            // handleWebViewOnError.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored; only a failed main page hides the web view.
                if (!request.isForMainFrame()) {
                    return;
                }

                if (error.getDescription() != null && request.getUrl() != null) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                } else {
                    onReceivedError(view, error.getErrorCode(), getString(R.string.network_error), " ");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleWebViewOnError(view);
            }
        });

        // Disable scrolling inside the webview
        offersWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only ACTION_MOVE stops scrolling, while taps still reach the page.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        // Disable Long Click for Items in Web View
        offersWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so no selection or context menu appears.
                return true;
            }
        });
    }

    /**
     * Default ui setup for animation.
     */
    private void initialUISetUpForAnimation() {
        // Resets the start animation, dialogs and greeting for each new view, then hands control
        // to handleFingeprintPromptDisplay. A stored display name in the activity is shown and
        // copied into the cached response.
        if (!TextUtils.isEmpty(mMplBaseActivity.getCurrentFilter())) {
            Sydalio.setText(mUserName, mMplBaseActivity.getCurrentFilter());
            mUserName.setVisibility(FirstFuelApplication.getInstance().isGuestMode() ? View.GONE : View.VISIBLE);

            if(FirstFuelApplication.getInstance().getCommonResponse() != null) {
                ResponseData responseDTO = FirstFuelApplication.getInstance().getCommonResponse().getResponseData();
                if(responseDTO != null)
                    responseDTO.setDisplayName(mMplBaseActivity.getCurrentFilter());
            }
        }
        // Dialogs from an earlier view are dismissed so they don't sit over the new one.
        if(mCardExpiryAlertDialog != null && mCardExpiryAlertDialog.isShowing()){
            mCardExpiryAlertDialog.dismiss();
        }
        if(mNoNetworkDialog != null && mNoNetworkDialog.isShowing())
            mNoNetworkDialog.dismiss();
        Sydalio.setText(mGreetingMsg, setGreetingMsg());

        // The Handler binds to the calling main thread's looper; setTimer posts its ticks on it.
        mHandler = new Handler();

        // Counters and flags restart so the ring and the outer fade replay from the beginning.
        mProgress = 0;
        mIsAppeared = false;
        mIsFromStartBtnTapped = false;
        mStartOptionLayout.setVisibility(View.INVISIBLE);
        dash_board_layout.setVisibility(View.INVISIBLE);
        mOuterImg.setVisibility(View.INVISIBLE);
        mInnerImg.setVisibility(View.INVISIBLE);
        mCongratulationMsg.setVisibility(View.INVISIBLE);

        // The offers page stays for a verified email; otherwise it is removed while the start
        // layout is hidden.
        if(mMplBaseActivity!=null && PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")){
        }else if(dash_board_layout.getVisibility() != View.VISIBLE){
            offersWebView.setVisibility(View.GONE);
        }

        mQuickImage.setVisibility(View.VISIBLE);


        // The fragment listens to both fades and to the ring: onFinish starts the inner fade and
        // onAnimationEnd the outer one.
        mAnimFadeIn1.setAnimationListener(this);
        mAnimFadeIn2.setAnimationListener(this);
        mCircleProgressBar.setOnProgressViewListener(this);

        //Update UI.
        handleFingeprintPromptDisplay();
    }



    private void invalidateTwitterAccessToken(String oAuthConsumerKey, String oAuthConsumerSecret) {
        // Asks the Twitter service to invalidate the given token pair. A reply carrying an
        // access_token field restarts the login with a fresh request token, and other replies end
        // silently.
        Call<JsonObject> callTwitterInvalidate = ApiClient.createTwitterService(oAuthConsumerKey, oAuthConsumerSecret, "").post("1.1/oauth/invalidate_token");
        // Without a network nothing is sent and the progress dialog is not shown.
        if (UiUtils.isNetworkAvailable(getActivity())) {
            UiUtils.showProgress(getActivity());
            callTwitterInvalidate.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    UiUtils.hideProgress();
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonObject != null) {
                            if (jsonObject.has("access_token")) {
                                try {
                                    jsonObject.getString("access_token");
                                    loginViaTwitterAPI();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
            });

        }
    }

    private void isDCLoyaltyAdded(boolean status) {
        // With a loyalty card the add prompt hides and points show, and coupons appear only when a
        // payment type exists and the email is verified. Without one, the prompt shows and
        // coupons, points and balance hide.
        if (status) {
            mLoyaltyLayout.setVisibility(View.GONE);
            mEarnedLoyaltyPoints.setVisibility(View.VISIBLE);
            if (mECouponRecyclerView != null && isPaymentTypeAvailable && PreferenceStore.getInstance(getActivity()).getBoolean("EMAIL_VERIFIED")) {
                mECouponRecyclerView.setVisibility(View.VISIBLE);
                // The adapter wraps the current coupon list and reports taps to
                // onActiveOfferClick.
                mEcouponsAdapter = new OffersAdapter(getActivity(), mEcouponList);
                mECouponRecyclerView.setAdapter(mEcouponsAdapter);
                mECouponRecyclerView.setHasFixedSize(true);
                mEcouponsAdapter.setOnOfferClickListener(this);

            }
        } else {
            mLoyaltyLayout.setVisibility(View.VISIBLE);
            if (mECouponRecyclerView != null) {
                mECouponRecyclerView.setVisibility(View.GONE);
            }
            mEarnedLoyaltyPoints.setVisibility(View.GONE);
            mNectarBalance.setVisibility(View.GONE);
        }
    }


    /**
     * Substring test on the payment type string for prepaid; a null type gives false.
     */
    private boolean isPaymentTypeGiftCard(CommonResponse commonResponse) {
        return commonResponse.getResponseData().getPaymentType() != null && commonResponse.getResponseData().getPaymentType().contains("pre");
    }

    /**
     * Substring test for p on the payment type string; a null type gives false.
     */
    private boolean isPaymentTypePaypal(CommonResponse commonResponse) {
        return commonResponse.getResponseData().getPaymentType() != null && commonResponse.getResponseData().getPaymentType().contains("p");
    }

    /**
     * True when the payment type mentions p, c, CREDIT or pre; null means no payment type.
     * Example: a type of just l gives false.
     */
    private boolean isPaymenyTypeAvailable(CommonResponse commonResponse) {
        return commonResponse.getResponseData().getPaymentType() != null && (commonResponse.getResponseData().getPaymentType().contains("p") || commonResponse.getResponseData().getPaymentType().contains("c") || commonResponse.getResponseData().getPaymentType().contains("CREDIT")
                || commonResponse.getResponseData().getPaymentType().contains("pre"));
    }

    /**
     * Example: server token empty and local identifier set → true; tokens equal ignoring case →
     * false; local identifier empty → false in every case.
     */
    private boolean isTokenUpdateNeeded(final String currentToken) {
        // should not submit token until it is available.
        // do not submit token in case saved token and new token have same value.
        return (!TextUtils.isEmpty(currentToken) && !TextUtils.isEmpty(FirstFuelApplication.getInstance().getDeviceIdentifier()) && !currentToken.equalsIgnoreCase(FirstFuelApplication.getInstance().getDeviceIdentifier())
                || TextUtils.isEmpty(currentToken) && !TextUtils.isEmpty(FirstFuelApplication.getInstance().getDeviceIdentifier()));
    }


    /**
     * This method is to check the user is registered or not
     */
    private void isUserRegistered(final SocialUserInfo socialUserInfo) {
        // Asks the server whether the social email already has an account. Registered users go
        // straight to socialLoginApiCal with the pre-auth screen marked as seen. New users get the
        // welcome flag and continue to the terms screen.
        CarWashApi carWashApi = ApiClient.getService("");
        String deviceId = RequestParams.getDeviceId();
        Call<IsUserRegistered> responseCall = carWashApi.checkUserRegistered(getUserRequest(socialUserInfo.getmEmail()), deviceId);
        // Without a network only a message shows, and progress from earlier steps is not hidden
        // here.
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            responseCall.enqueue(new retrofit2.Callback<IsUserRegistered>() {
                @Override
                public void onResponse(Call<IsUserRegistered> call, Response<IsUserRegistered> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        // getIsRegistered decides the path; the welcome flag set here is read by
                        // setUpDashboardUI after login.
                        boolean isCardAdded = response.body().getResponseData().getIsRegistered();
                        if (isCardAdded) {
                            new AnalyticsTracker().init(getContext());
                            new AnalyticsTracker().setRegisteredUser(true);
                            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
                            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_WELCOME_MESSAGE", false);
                            socialLoginApiCal(socialUserInfo, isCardAdded);
                        } else {
                            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_WELCOME_MESSAGE", true);
                            UiUtils.hideProgress();
                            handleScreenNavigation(socialUserInfo);
                        }
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<IsUserRegistered> call, Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }
            });
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    /**
     * Load pay card details from server
     */
    private void loadPayCardDetails(final Context mContext) {
        // Fetches the card list after each validateUser answer and removes loyalty accounts. It
        // stores the default PAYPAL or CREDIT card as JSON and decides whether Start is shown. A
        // detached fragment ignores the answer.
        UiUtils.fetchCardDetails(mContext, new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // A dashboard replaced before the answer (the fuel finder screen's) draws nothing.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    final List<Cards> cardsList = response.body().getResponseData().getCards();

                    if (cardsList != null) {
                        // Removal goes through the iterator so the list can shrink safely while
                        // being walked.
                        Iterator<Cards> iterator = cardsList.listIterator();
                        while (iterator.hasNext()) {
                            Cards cards = iterator.next();
                            if (cards.getAccountType().equalsIgnoreCase("LOYALTY")) {
                                iterator.remove();
                            }
                        }

                        // With the wallet flag and credit cards supported, any PAYPAL or CREDIT
                        // card shows Start. Otherwise only a PAYPAL card does.
                        boolean isDefaultCardFound = false;
                        int paypal_result = 0;
                        int credit_card_result = 0;
                        String card_type = "";
                        int defaultCardIndex = 0;
                        final Gson gson = new Gson();

                        if (AppConstants.applePayEnabled && Config.isCreditCardSupported()) {
                            boolean isCreditCardPresent = false;

                            // defaultCardIndex ends at the last matching card, e.g. [CREDIT,
                            // PAYPAL] after loyalty removal gives index 1.
                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getAccountType().equalsIgnoreCase("PAYPAL") || cardsList.get(i).getAccountType().equalsIgnoreCase("CREDIT")) {
                                    isCreditCardPresent = true;
                                    defaultCardIndex = i;
                                }
                            }

                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getIsDefault()) {
                                    isDefaultCardFound = true;
                                    break;
                                }
                            }

                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getIsDefault()) {

                                    if (cardsList.get(i).getAccountType().equalsIgnoreCase("PAYPAL") || cardsList.get(i).getAccountType().equalsIgnoreCase("CREDIT")) {
                                        try {
                                            String cardDetails = gson.toJson(cardsList.get(i), Cards.class);
                                            FirstFuelApplication.getInstance().setDefaultCardJson(cardDetails);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }

                            // With no default card, card_type becomes the fixed wallet label
                            // passed to showDefaultCard.
                            if (!isDefaultCardFound) {
                                card_type = "Apple Pay";
                            }

                            if (isCreditCardPresent) {
                                mStartOptionLayout.setVisibility(View.VISIBLE);
                                dash_board_layout.setVisibility(View.VISIBLE);
                            } else {
                                // In this branch the no-card layout is applied only when
                                // EMAIL_VERIFIED is true.
                                if(PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")){
                                    FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
                                    FirstFuelApplication.getInstance().setMobilePayEnabled(false);
                                    dashboardUIWithNoCardAdded();
                                    mStartOptionLayout.setVisibility(View.INVISIBLE);
                                    dash_board_layout.setVisibility(View.INVISIBLE);
                                    mCarWashLayout.setVisibility(View.GONE);
                                    ffCarWashDivider.setVisibility(View.GONE);
                                }

                            }

                            // A default card is offered to the user only when none is marked
                            // default and a PAYPAL or CREDIT card exists.
                            if (!isDefaultCardFound && isCreditCardPresent) {
                                UiUtils.showDefaultCard(mContext, cardsList.get(defaultCardIndex), cardsList.get(defaultCardIndex).getCardId(), card_type);
                            }

                        } else {

                            // The last PAYPAL card sets paypal_result and the index. A default
                            // CREDIT card sets credit_card_result, with PAYPAL and NA, MASTERCARD
                            // and VISA mapped to display spellings and other types kept raw.
                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getAccountType().equalsIgnoreCase("PAYPAL")) {
                                    paypal_result = 1;
                                    defaultCardIndex = i;
                                }
                                if (cardsList.get(i).getAccountType().equalsIgnoreCase("CREDIT") && cardsList.get(i).getIsDefault()) {
                                    credit_card_result = 1;
                                    card_type = cardsList.get(i).getCardType();
                                    if (card_type.equalsIgnoreCase("PAYPAL") || card_type.equalsIgnoreCase("NA")) {
                                        card_type = "PayPal";
                                    } else if (card_type.equalsIgnoreCase("MASTERCARD")) {
                                        card_type = "Mastercard";
                                    } else if (card_type.equalsIgnoreCase("VISA")) {
                                        card_type = "Visa";
                                    }

                                }
                            }

                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getIsDefault()) {
                                    isDefaultCardFound = true;
                                    break;
                                }
                            }

                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getIsDefault()) {

                                    if (cardsList.get(i).getAccountType().equalsIgnoreCase("PAYPAL") || cardsList.get(i).getAccountType().equalsIgnoreCase("CREDIT")) {
                                        try {
                                            String cardDetails = gson.toJson(cardsList.get(i), Cards.class);
                                            FirstFuelApplication.getInstance().setDefaultCardJson(cardDetails);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }

                            if (!isDefaultCardFound) {
                                card_type = "Apple Pay";
                            }

                            if (paypal_result == 1) {
                                mStartOptionLayout.setVisibility(View.VISIBLE);
                                dash_board_layout.setVisibility(View.VISIBLE);
                            } else {
                                // In this branch the no-card layout is applied only when
                                // EMAIL_VERIFIED is false.
                                if(!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")){
                                    FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
                                    FirstFuelApplication.getInstance().setMobilePayEnabled(false);
                                    dashboardUIWithNoCardAdded();
                                    mStartOptionLayout.setVisibility(View.INVISIBLE);
                                    dash_board_layout.setVisibility(View.INVISIBLE);
                                    mCarWashLayout.setVisibility(View.GONE);
                                    ffCarWashDivider.setVisibility(View.GONE);
                                }
                            }

                            // The default card is shown when a PAYPAL account exists and either a
                            // default CREDIT card exists or nothing is marked default.
                            if ((credit_card_result == 1 || !isDefaultCardFound) && (paypal_result == 1)) {
                                UiUtils.showDefaultCard(mContext, cardsList.get(defaultCardIndex), cardsList.get(defaultCardIndex).getCardId(), card_type);
                            }

                        }
                    }

                }
            }

            // Failures are ignored, and the dashboard keeps whatever the validation drew.
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
            }
        });
    }

    /**
     * This is to log event once user login to the application
     */
    private void logDashboardAppLoginEvent() {
        // Logs a dashboard login when LOG_OUT has never been stored or is true, that is on first
        // use or after a logout.
        if (!PreferenceStore.getInstance(mMplBaseActivity).hasKey("LOG_OUT") ||
                PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().setDashboardLogin(true);
        }
    }

    /**
     * This is to log facebook event
     */
    private void logEventLoginWithFacebook() {
        // The event is logged only while UiUtils reports a social or other login pending.
        if (UiUtils.isSocialLoginPending() || UiUtils.isOtherLoginPending()) {
            new AnalyticsTracker().init(mMplBaseActivity);
            new AnalyticsTracker().logFacebookLogin(true);
        }
    }

    /**
     * This is to log twitter event
     */
    private void logEventLoginWithTwitter() {
        if (UiUtils.isSocialLoginPending() || UiUtils.isOtherLoginPending()) {
            new AnalyticsTracker().init(mMplBaseActivity);
            new AnalyticsTracker().logTwitterLogin(true);
        }
    }

    /**
     * This is to log LinkedIn event
     */
    private void logEventLoginWithLinkedIn() {
        if (UiUtils.isSocialLoginPending() || UiUtils.isOtherLoginPending()) {
            new AnalyticsTracker().init(mMplBaseActivity);
            /*Log LinkedIn login event*/
            new AnalyticsTracker().logLinkedInLogin(true);
        }
    }

    private void loginUsingLinkedInWebAPI() {

        // Opens the in-app web view on the LinkedIn authorization URL built from client id,
        // redirect URI and scope. The result returns under request code 121 and goes to
        // getAccessTokenFromLinkedInWeb.
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            Intent intent = new Intent(mMplBaseActivity, MplWebViewActivity.class);
            intent.putExtra("LINKED_IN_LOGIN_FLOW", true);

            String linkedInClientId = Sydalio.getStringNoDefaultValue(mMplBaseActivity, R.string.LINKED_IN_CLIENT_ID);
            String linkedInRedirectUri = getString(R.string.linked_in_redirect_uri);
            String linkedInScope = getString(R.string.LINKED_IN_SCOPE);
            String linkedInUrl = RequestParams.buildLinkedInAuthUrl(linkedInClientId, linkedInRedirectUri, linkedInScope);

            intent.putExtra("URL", linkedInUrl);
            startActivityForResult(intent, 121);
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void loginViaFBAPI() {
        // The Facebook web login returns FB_AUTH_CODE under request code 128, handled by
        // getCodeFromFBWeb.
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            startActivityForResult(new Intent(mMplBaseActivity, MplFBWebViewActivity.class), 128);
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void loginViaTwitterAPI() {
        // First OAuth 1 step, which gets a request token with empty user credentials. Progress is
        // shown before the network check, and a missing network hides it only when detached.
        UiUtils.showProgress(mMplBaseActivity);
        Call<String> callTwitterSession = ApiClient.createTwitterService("", "", "").getRequestToken("");
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            callTwitterSession.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                    }
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.body() != null) {
                        String[] tokenString = response.body().split("&");
                        // Only a reply of exactly three &-separated parts is used; example:
                        // oauth_token=t&oauth_token_secret=s&oauth_callback_confirmed=true gives t
                        // and s. Any other shape is dropped.
                        if (tokenString.length == 3) {
                            String oAuthConsumerKey = tokenString[0].split("=")[1];
                            String oAuthConsumerSecret = tokenString[1].split("=")[1];
                            goToTwitterWP(oAuthConsumerKey, oAuthConsumerSecret);
                        }
                    } else {
                        UiUtils.showMessage(mMplBaseActivity, "" + response.body());
                    }
                }
            });
        } else {
            if (!isAdded()) {
                UiUtils.hideProgress();
            }
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void logEventSiteNoMobilePay(String siteId) {
        // Records a start at a site without mobile pay, with the user id, while a social or other
        // login is pending.
        if (UiUtils.isSocialLoginPending() || UiUtils.isOtherLoginPending()) {
            new AnalyticsTracker().init(mMplBaseActivity);
            new AnalyticsTracker().logSiteNoMobilePay(PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID"), siteId, true);
        }
    }

    /**
     * Log out the logged in user.
     */
    private void logoutAccountDetails() {
        // Sends a logout for the stored user with its session token. A body goes to
        // handleLogoutResponse and clears social login state, and a missing body reports the HTTP
        // error.
        String userId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setConsumerId(userId);
        String uniqueIdentifier = RequestParams.logoutParams(userId);
        CarWashApi api = ApiClient.getService(AppConstants.formatAuthToken(authToken));
        Call<BaseResponse> baseResponseCall = api.logout(logoutRequest, uniqueIdentifier);
        // Without a network only a message shows, and the session stays as it is.
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            baseResponseCall.enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // A detached fragment only hides progress, because handleLogoutResponse
                    // touches views and the activity.
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                        return;
                    }
                    BaseResponse baseResponse = response.body();
                    ResponseBody errorBody = response.errorBody();
                    // The analytics event is recorded before the answer is applied, for success
                    // and error alike.
                    captureAccountStatus(baseResponse, errorBody);
                    if (baseResponse != null) {
                        handleLogoutResponse(baseResponse);
                        UiUtils.clearSocialLogin();
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // A transport failure is tagged as a connection failure, through the null
                    // arguments, and reported.
                    UiUtils.hideProgress();
                    captureAccountStatus(null, null);
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", t.getMessage(), true);
                    if (mMplBaseActivity != null) {
                        UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                    }
                }
            });

        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void isNectarCardAdded(boolean isNectarCardAdded) {
        // With a card added, the nectar prompt hides and coupons show only for a verified email
        // and a non-empty list. Without one, the loyalty card is marked unlinked and the prompt is
        // filled with the collect points image, logo and description.
        if (isNectarCardAdded) {
            mLoyaltyLayoutNector.setVisibility(View.GONE);
            if (mECouponRecyclerView != null && PreferenceStore.getInstance(getActivity()).getBoolean("EMAIL_VERIFIED")) {
                if(mEcouponList != null && mEcouponList.size()>0){
                    mECouponRecyclerView.setVisibility(View.VISIBLE);
                    mEcouponsAdapter = new OffersAdapter(getActivity(), mEcouponList);
                    mECouponRecyclerView.setAdapter(mEcouponsAdapter);
                    mECouponRecyclerView.setHasFixedSize(true);
                    mEcouponsAdapter.setOnOfferClickListener(this);
                }
            }
        } else {
            FirstFuelApplication.getInstance().setLoyaltyCardLinked(false);
            if (mECouponRecyclerView != null) {
                mECouponRecyclerView.setVisibility(View.GONE);
            }
            mLoyaltyLayoutNector.setVisibility(View.VISIBLE);
            loyalitySideIcon.setImageResource(R.drawable.collect_points_image);
            loyalotyTopIcon.setImageResource(R.drawable.nectar_logo);
            Sydalio.setText(loyalityDetailsTxt, getString(R.string.loyalty_desc));

        }
    }

    private void navigateToCarWashDetailScreen() {
        // Opens the single-code detail screen with the first active code as JSON. Its result
        // returns under 106, which refetches the codes.
        Intent intent = new Intent(mMplBaseActivity, MplQuickWashActivity.class);
        if (mWashCodeResponse != null && mWashCodeResponse.getWashCodes() != null) {
            intent.putExtra("WASH_CODE_DETAILS", JsonUtils.toJson(mWashCodeResponse.getWashCodes().get(0)));
        }
        intent.putExtra("WASH_CODE_STATUS", true);
        intent.putExtra("FROM_DASHBOARD", true);
        intent.putExtra("SINGLE_ACTIVE_CARWASH", true);
        startActivityForResult(intent, 106, ActivityOptions.makeCustomAnimation(mMplBaseActivity, R.anim.push_up_in, R.anim.push_up_unvisible).toBundle());
    }

    private void navigateToCarWashScreen() {
        // Exactly one active code opens its detail screen, and more than one opens the list with
        // the whole response. Zero codes does nothing. Without the feature or a loaded response a
        // not-available toast shows.
        FeatureFlags featureFlags = getFeatureList();
        if (featureFlags != null && featureFlags.getCarWashEnabled() == 1 &&
                mWashCodeResponse != null) {
            if (mWashCodeResponse.getWashCodes() != null &&
                    mWashCodeResponse.getWashCodes().size() == 1) {
                navigateToCarWashDetailScreen();
            } else if (mWashCodeResponse.getWashCodes() != null &&
                    mWashCodeResponse.getWashCodes().size()>1) {
                Intent intent = new Intent(mMplBaseActivity, MplCarWashActivity.class);
                intent.putExtra("WASH_CODE_FROM_DASHBOARD", JsonUtils.toJson(mWashCodeResponse));
                intent.putExtra("FROM_DASHBOARD", true);
                startActivityForResult(intent, 106, ActivityOptions.makeCustomAnimation(mMplBaseActivity, R.anim.push_up_in, R.anim.push_up_unvisible).toBundle());
            }
        } else {
            UiUtils.showToast(mMplBaseActivity, getString(R.string.feature_under_work));
        }
    }

    /**
     * Method to navigate to fuel finder screen with enter animation
     */
    private void navigateToFuelFinderScreen() {
        // Without a stored geo location the location screen comes first, marked to continue to
        // fuel finder; otherwise fuel finder opens directly.
        Intent intent = new Intent(mMplBaseActivity, MplFuelFinderActivity.class);
        if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET")) {
            intent = new Intent(mMplBaseActivity, MplLocationActivity.class);
            intent.putExtra("action_fuel_finder", true);
            intent.putExtra("FROM_DASHBOARD", true);
            startActivity(intent, ActivityOptions.makeCustomAnimation(mMplBaseActivity, R.anim.slide_in_right, R.anim.slide_out_left).toBundle());
        } else {
            startActivity(intent);
            mMplBaseActivity.overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
        }
    }

    /**
     * Method to navigate the next screen once we know the email address has been verified
     */
    private void navigateToNextScreenOnEmailVerification() {
        // Chooses the next screen of the fueling flow once the email is verified. It records a
        // start timestamp and resets the pending transaction and selections, then recomputes
        // mEntering from the nearest station's distance.
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.init(getContext());
        analyticsTracker = new AnalyticsTracker();
        Timestamp ts = new Timestamp(new Date().getTime());
        String timestampString = ts.toString();
        AnalyticsTracker.recordTimestamp(timestampString, true);

        FirstFuelApplication.getInstance().setPendingTransaction(null);
        FirstFuelApplication.getInstance().setPreAuthRequired(true);
        FirstFuelApplication.getInstance().setSelectedResource(null);
        FirstFuelApplication.getInstance().setSelectedRedeem(null);

        boolean isProgressShown = false;
        if ((mNearestStationInfo != null) && (mNearestStationInfo.getDistanceValue() <= FirstFuelApplication.getInstance().getProximityRadius())) {
            mEntering = true;
        } else {
            mEntering = false;
        }

        Intent intent = null;
        // Pre-auth not yet shown comes first, carrying the site id, inside flag and station when a
        // station is known.
        if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
            intent = new Intent(mMplBaseActivity, MplSetPreAuthAmountActivity.class);
            intent.putExtra("FROM_DASHBOARD", true);
            if (mNearestStationInfo != null) {
                intent.putExtra("proximity_site_id", mProximitySiteId);
                intent.putExtra("inside_geofence", mEntering);
                intent.putExtra("site_data", mNearestStationInfo);
            }
        } else if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_LOCATION_SHOWN") || PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET")) {
            // Example: no detected site, a nearest station without mobile pay, and outside the
            // radius give the no-stations screen in location-only flows and the identify screen
            // otherwise.
            if (TextUtils.isEmpty(mProximitySiteId) && (mNearestStationInfo != null) && (!mNearestStationInfo.getHasMobilePay()) && (!mEntering)) {
                intent = new Intent(mMplBaseActivity, UiUtils.isLocationFlowOnly() ? MplNoStationsFound.class : MplLocationIdentifyActivity.class);
            } else {
                if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET")) {
                    // Inside a site without mobile pay, the outdoor payment screen opens with its
                    // name and the event is logged. Otherwise the identify screen gets the site id
                    // when the site has mobile pay.
                    if ((mNearestStationInfo != null) && (!mNearestStationInfo.getHasMobilePay()) && mEntering) {
                        intent = new Intent(mMplBaseActivity, MplOutdoorPaymentActivity.class);
                        intent.putExtra("station_name", mNearestStationInfo.getSiteName());
                        logEventSiteNoMobilePay(mNearestStationInfo.getSiteId());
                    } else {
                        intent = new Intent(mMplBaseActivity, MplLocationIdentifyActivity.class);
                        if ((mNearestStationInfo != null) && (mNearestStationInfo.getHasMobilePay()) && !TextUtils.isEmpty(mProximitySiteId)) {
                            intent.putExtra("proximity_site_id", mProximitySiteId);
                        }
                    }
                } else {
                    // Without a geo location, QR code mode scans a code, except location-only
                    // flows, which ask for location permission when both fine and coarse
                    // permissions are missing.
                    if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_QR_CODE_SET")) {
                        try {
                            if (UiUtils.isLocationFlowOnly()) {
                                if ((ContextCompat.checkSelfPermission(mMplBaseActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                                        ContextCompat.checkSelfPermission(mMplBaseActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    MplDashboardFragment.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                            10);
                                    // The permission request uses code 10. isProgressShown stops
                                    // the start below, and onRequestPermissionsResult re-enters
                                    // this method when permission is granted.
                                    isProgressShown = true;
                                } else {
                                    intent = new Intent(mMplBaseActivity, MplNoStationsFound.class);
                                    intent.putExtra("unable_to_locate", true);
                                }
                            } else {
                                intent = new Intent(mMplBaseActivity, MplQRCodeScanActivity.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (UiUtils.isLocationFlowOnly()) {
                            intent = new Intent(mMplBaseActivity, MplNoStationsFound.class);
                            intent.putExtra("unable_to_locate", true);
                        } else {
                            intent = new Intent(mMplBaseActivity, MplQRCodeScanActivity.class);
                            intent.putExtra("unable_to_locate", true);
                        }
                    }
                }
            }
        } else {
            // With no location step shown yet, pump selection or the location screen opens
            // depending on pumpSelectionEnabled.
            intent = new Intent(mMplBaseActivity, AppConstants.pumpSelectionEnabled?MplPumpSelectionActivity.class:MplLocationActivity.class);
        }
        // Nothing starts when the permission request is pending or no branch produced an intent.
        if (!isProgressShown && null != intent) {
            startActivity(intent, ActivityOptions.makeCustomAnimation(mMplBaseActivity, R.anim.fade_in_main, R.anim.fade_out_main).toBundle());
        }
    }

    /**
     * Method to handle the Register button: registration, PIN entry or adding a payment method
     */
    private void onRegisterButtonTapped() {
        // The button's current text decides the action: registration text opens registration, PIN
        // text opens PIN entry under 108, and anything else adds a payment method under 100.
        // dashboardUIWithNoCardAdded and handleDashboardUI set these texts, so they must stay in
        // step.
        if (mRegisterBtn.getText().toString().equalsIgnoreCase(getString(R.string.regsiter_btn))) {
            //Track screen view event for main screen
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getContext());
            analyticsTracker = new AnalyticsTracker();
            analyticsTracker.trackScreen(MplDashboardFragment.class.getSimpleName(), true);

            Intent intent = new Intent(mMplBaseActivity, MplRegistrationActivity.class);
            startActivity(intent);
            mMplBaseActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (mRegisterBtn.getText().toString().equalsIgnoreCase(getString(R.string.pint_entry_btn_text))) {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getContext());
            // Pre-auth is marked required before PIN entry so the following payment flow asks for
            // an amount.
            FirstFuelApplication.getInstance().setPreAuthRequired(true);
            Intent intent = new Intent(mMplBaseActivity, MplPinEntryActivity.class);
            intent.putExtra("source_screen", MplDashboardFragment.class.getSimpleName());
            startActivityForResult(intent, 108);
            mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            FirstFuelApplication.getInstance().setPreAuthRequired(true);
            // Simulated mode opens the simulated add screen; both add screens return under 100,
            // which blanks the dashboard for redraw.
            if (UiUtils.isSimulatedMode()) {
                Intent intent = new Intent(getActivity(), MplSumilatedAddPaypalActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", true);
                startActivityForResult(intent, 100);
                mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                analyticsTracker.init(getContext());
                analyticsTracker = new AnalyticsTracker();
                analyticsTracker.trackScreen(MplDashboardFragment.class.getSimpleName(), "Add Payment Method", true);
                // Clearing from_registration_flow tells the add screen it was not reached through
                // registration.
                PreferenceStore.getInstance(getContext()).putBoolean("from_registration_flow", false);

                Intent intent = new Intent(mMplBaseActivity, MplAddPaypalActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", true);
                if (Config.isPaypalSupported()) {
                    intent.putExtra("FROM_PAYPAL", true);
                }
                startActivityForResult(intent, 100);
                mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    private void onStartButtonTapped() {
        // Collects a device fingerprint in the background if none is stored, then blocks Start
        // outside the allowed region or without a network. A verified email continues at once, and
        // otherwise validateUser runs so handleDashboardUI finishes the decision.
        PreferenceStore.getInstance(FirstFuelApplication.getInstance()).getString("USER_ID");
        String deviceID = PreferenceStore.getInstance(mMplBaseActivity).getString("device_per_id");
        // A stored string null counts as no fingerprint, like an empty value.
        if ((deviceID.equalsIgnoreCase("null") || TextUtils.isEmpty(deviceID))) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceFingerprint.collect(mMplBaseActivity.getApplication());
                }
            });
            thread.start();
        }

        if(UiUtils.isRegionRestricted(mMplBaseActivity) && FirstFuelApplication.getInstance().getOutsideUkFlag() == 1){
            UiUtils.showToast(mMplBaseActivity,getString(R.string.cannot_use_outside_uk_txt));
        }
        else if (!UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showToast(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        } else {
            if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")) {
                navigateToNextScreenOnEmailVerification();
            } else {
                // Offline mode is set before validation so handleDashboardUI's car wash condition
                // and payment checks treat the user as payable.
                mIsFromStartBtnTapped = true;
                FirstFuelApplication.getInstance().setOfflineMode(true);
                validateUser();
            }
        }
    }

    /** *
     * Method to perform Registration or Login according to the screen tapped
     */
    private void performRegistrationOrLogin() {
        // The register branch matches the Sydalio-translated label, while the PIN branch below
        // matches the plain resource string.
        if (mSocialRegBtn.getText().toString().equalsIgnoreCase(Sydalio.getString(getString(R.string.regsiter_btn), ""))) {
            //Track screen view event for main screen
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getContext());
            analyticsTracker = new AnalyticsTracker();
            analyticsTracker.trackScreen(MplDashboardFragment.class.getSimpleName(), true);

            Intent intent = new Intent(mMplBaseActivity, MplRegistrationActivity.class);
            startActivity(intent);
            mMplBaseActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (mSocialRegBtn.getText().toString().equalsIgnoreCase(getString(R.string.pint_entry_btn_text))) {
            // PIN entry from the social register button also returns under 108 and marks pre-auth
            // required.
            FirstFuelApplication.getInstance().setPreAuthRequired(true);
            Intent intent = new Intent(mMplBaseActivity, MplPinEntryActivity.class);
            intent.putExtra("source_screen", MplDashboardFragment.class.getSimpleName());
            startActivityForResult(intent, 108);
            mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // Any other text opens the add card screen as the first card, under 100 with the
            // pull-up animation.
            FirstFuelApplication.getInstance().setPreAuthRequired(true);
            Intent intent = new Intent(mMplBaseActivity, MplAddPaymentCardActivity.class);
            intent.putExtra("First_card", true);
            startActivityForResult(intent, 100, initAnimation());
        }
    }

    /** *
     * Method to perform Social Logins based on view tap
     * param viewid as view id
     */
    private void performSocialLogin(int viewId) {
        // Both copies of each provider button map to the same flow. The provider and social flow
        // flag are set before starting, and getSocialLoginRequest later sends the provider as the
        // SSO type.
        if (viewId == R.id.dashboard_register_linkedln
                || viewId == R.id.dashboard_register_linkedln_r1) {
            logEventLoginWithLinkedIn();
            FirstFuelApplication.getInstance().setLoginProvider("LinkedIn");
            FirstFuelApplication.getInstance().setSocialLoginFlow(true);
            loginUsingLinkedInWebAPI();
        } else if (viewId == R.id.dashboard_register_twitter
                || viewId == R.id.dashboard_register_twitter_r1) {
            logEventLoginWithTwitter();
            FirstFuelApplication.getInstance().setLoginProvider("Twitter");
            FirstFuelApplication.getInstance().setSocialLoginFlow(true);
            loginViaTwitterAPI();
        } else if (viewId == R.id.dashboard_register_facebook
                || viewId == R.id.dashboard_register_facebook_r1) {
            logEventLoginWithFacebook();
            FirstFuelApplication.getInstance().setLoginProvider("Facebook");
            FirstFuelApplication.getInstance().setSocialLoginFlow(true);
            loginViaFBAPI();
        }
    }

    /*!
        Method sends BiometricEvent
     */
    private void sendBiometricEvent(boolean isRegisteredSuccessfully) {
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.init(getContext());
        analyticsTracker = new AnalyticsTracker();
        analyticsTracker.trackBiometricEvent(isRegisteredSuccessfully, true);
    }

    /**
     * Method to set Greeting Message according to respective time zone
     */
    private String setGreetingMsg() {
        // Get time from system
        Calendar calendar = Calendar.getInstance();
        // Picks the greeting by hour of day: 18–23 gives the evening text, 12–17 the noon text,
        // and 0–11 the morning text. Example: at 17:59 HOUR_OF_DAY is 17, giving noon.
        int timeOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Resources are unreachable when detached, so an empty greeting is returned.
        if(!isAdded())
            return "";
        String greeting_message = "";
        if (timeOfTheDay >= 18) {
            greeting_message = Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_nlid_default_title_pm),"");
        } else if (timeOfTheDay >= 12) {
            greeting_message = Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_nlid_default_title_noon),"");
        } else if (timeOfTheDay >= 6) {
            greeting_message = Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_nlid_default_title_am),"");
        } else {
            greeting_message = Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_nlid_default_title_am),"");
        }
        return greeting_message;
    }

    /**
     * Method to set Welcome to / Welcome Message for Registered / Non Registered Users
     * @Param geofenceAtPresent indicates whether station is nearby or not
     */
    private void setGreetingMsgForGeofencedSite(StationList geofenceAtPresent){
        // A site with mobile pay gets welcome-to plus its name. Otherwise the plain welcome shows
        // with the site's name, or an empty name when the site is null or unnamed.
        String welcomeMsg;
        String siteName = "";
        if(geofenceAtPresent != null && geofenceAtPresent.getHasMobilePay()){
            Sydalio.setText(mGreetingMsg, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.welcome_to_txt),""));
            Sydalio.setText(mUserName,geofenceAtPresent.getSiteName());

            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getContext());

            geofenceAtPresent.getHasMobilePay();
        } else {
            if(geofenceAtPresent != null && !TextUtils.isEmpty(geofenceAtPresent.getSiteName()))
                siteName = geofenceAtPresent.getSiteName();
            Sydalio.setText(mGreetingMsg,getString(R.string.welcome_txt));
            welcomeMsg = getString(R.string.dashboard_mobile_pay_unavailable) + " " + siteName;
            Sydalio.setText(mUserName,siteName);
        }
    }

    private void setTimer() {
        // Drives the progress ring from 1 to 10 on the UI thread. mHandler must already exist,
        // created in initialUISetUpForAnimation. The runnable reposts itself every 40 ms until
        // onPause removes it.
        mTimer = new Runnable() {
            @Override
            public void run() {
                ++mProgress;
                // Ticks above 10 still repost but no longer change the bar.
                if (mProgress <= 10) {
                    if (mMplBaseActivity != null) {
                        mMplBaseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCircleProgressBar.setProgress(mProgress);

                            }
                        });
                    }
                }
                mHandler.postDelayed(this, UI_UPDATE_DELAY_MILLIS);
            }
        };
        // The first tick waits CIRCLE_ANIM_DELAY so the layout settles before filling.
        mHandler.postDelayed(mTimer, CIRCLE_ANIM_DELAY);
    }
    /**
     * Method to enable Dashboard UI with Start, Register, Social Reg. buttons
     */
    private void setUpDashboardUI() {
        // Chooses between cached and fresh user data. A live session with a cached response, or a
        // logout, uses local state, and anything else calls validateUser.
        mIsWelComeMessage = PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_WELCOME_MESSAGE");
            if ((!FirstFuelApplication.getInstance().isSessionExpired() && FirstFuelApplication.getInstance().getCommonResponse() != null)
                || PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
            if (FirstFuelApplication.getInstance().getCommonResponse() != null) {
                CommonResponse commonResponse = FirstFuelApplication.getInstance().getCommonResponse();
                // A cached response is redrawn only when its email is validated; an unverified one
                // is refetched to see whether verification has happened since.
                if (!getString(R.string.faq_one).equals(commonResponse.getResponseData().getEmailValidated())){
                    validateUser();
                } else {
                    handleValidateUserResponse(FirstFuelApplication.getInstance().getCommonResponse());
                }
            } else {
                // After logout with no cached response the logged-out screen is drawn without a
                // network call.
                showNonLoggedInDashBoardScreen();
            }

        } else {
            validateUser();
        }
    }

    private void shareViaTwitter(String token, String secret) {
        // Posts a status with the share text and URL-encoded store link using the user's token
        // pair; both outcomes only hide progress. An empty token sends nothing.
        UiUtils.showProgress(mMplBaseActivity);

        if (!token.equals(""))   {
            Call<JsonObject> twitterPost = ApiClient.createTwitterService(token, secret, "").post("https://api.twitter.com/1.1/statuses/update.json?status=" + getString(R.string.share_content_desc)+" "+ OAuth1AuthorizationHeaderBuilder.encodeURIComponent(getString(R.string.app_play_store_url)));
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                twitterPost.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == 200) {
                            UiUtils.hideProgress();
                        } else {
                            UiUtils.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        UiUtils.hideProgress();
                        UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashboradScreen");
                    }
                });
            } else {
                UiUtils.hideProgress();
                UiUtils.showToast(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
            }
        }
    }

    private void showAuthenticationScreen() {
        // Create the Confirm Credentials screen. You can customize the title and description. Or
        // we will provide a generic one for you if you leave it null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The device credential intent's result comes back under 122. onActivityResult then
            // renews the session on success, or logs out or shows the logged-out screen on cancel.
            intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        }
        if (intent != null) {
            // Marks authentication pending while the credential screen is up.
            FirstFuelApplication.getInstance().setAuthPending(true);
            startActivityForResult(intent, 122);
        }
    }

    private void showCarWashUI(List<WashCodes> carWashList) {
        // Draws the car wash tile from active codes when the list is non-empty and car wash is
        // enabled. Any parse or null error is logged, and the tile keeps what was already set.
        try {
            if (!carWashList.isEmpty() && Config.isCarWashEnabled()) {
                // A single code shows its message, the view label and either an expiry line or
                // expires today, then returns.
                if (carWashList.size() == 1) {
                    WashCodes carWashCode = carWashList.get(0);
                    Sydalio.setText(mCarWashTypeTv, carWashCode.getWashCodeMessage());
                    Sydalio.setText(mCarWahCodeTv, R.string.dashboard_single_car_wash_view);
                    carWashBottomLayout.setVisibility(View.VISIBLE);

                    // daysToExpire arrives as a string; a non-numeric value throws
                    // NumberFormatException and lands in the catch at the end.
                    if (Integer.parseInt(mActivelist.get(0).getDaysToExpire()) > 0) {
                        // if carwash is about to expire
                        int daysToExpire = Integer.parseInt(carWashList.get(0).getDaysToExpire());
                        String daysExpTxt = Sydalio.getStringNoDefaultValue(getResources(), R.string.dashboard_first_carwash_expires_days);
                        // Exactly one day left switches to the singular expiry text.
                        if (daysToExpire == 1) {   // 1 day left to expire
                            daysExpTxt = Sydalio.getStringNoDefaultValue(getResources(), R.string.first_carwash_expires_day);
                        }

                        String carWashExpiryTitle = getCarWashParsedExpDate(carWashCode);
                        mCarWashMessageTv.setVisibility(View.VISIBLE);
                        Sydalio.setText(mCarWashMessageTv, Sydalio.getStringNoDefaultValue(getResources(), R.string.carwash_expires_in_txt) + " " + carWashExpiryTitle);
                        // The alert shows until its OK button sets carWashAlertShown, so it
                        // appears once per app run after being acknowledged.
                        if (carWashExpiryTitle != null && !AppConstants.carWashAlertShown) {
                            showAlertCarWash(getString(R.string.carwash_expiry_alert_txt), String.format(getString(R.string.car_wash_single_expiry_msg), carWashCode.getWashCode(), carWashExpiryTitle));
                        }
                    } else {
                        // carwash expires today
                        mCarWashMessageTv.setVisibility(View.VISIBLE);
                        Sydalio.setText(mCarWashMessageTv, Sydalio.getStringNoDefaultValue(getResources(), R.string.carwash_expires_today));
                    }
                    return;
                } else {
                    // With several codes the bottom entry is made visible before the count below.
                    carWashBottomLayout.setVisibility(View.VISIBLE);
                }
            }
            // An empty list hides the tile; this is also reached when car wash is disabled.
            if (carWashList.isEmpty()) {
                mCarWashLayout.setVisibility(View.GONE);
            } else {
                //Display active carwash programs
                if (carWashList.get(0) != null && carWashList.get(0).getDaysToExpire() != null) {
                    if (carWashList.size() > 1) {
                        WashCodes carWashCode = null;
                        int carWashCount = 0;
                        for (int i = 0; i < carWashList.size(); i++) {
                            carWashCode = carWashList.get(i);
                            // Counts unused codes expiring within 0 to 5 days. Example: unused
                            // codes with 2, 7 and 0 days give a count of 2 and the multiple expiry
                            // alert.
                            if (!carWashCode.isUsed() && (Integer.parseInt(carWashCode.getDaysToExpire()) >= 0 && Integer.parseInt(carWashCode.getDaysToExpire()) <= 5)) {
                                carWashCount++;
                            }
                        }
                        if (carWashCount > 1) {
                            if (!AppConstants.carWashAlertShown) {
                                showAlertCarWash(getString(R.string.carwash_expiry_alert_txt), getString(R.string.carwash_multiple_expiry_msg));
                            }
                        } else if (carWashCount == 1 && carWashCode != null) {
                            String carWashExpiryTitle = getCarWashParsedExpDate(carWashCode);
                            if (carWashExpiryTitle != null && !AppConstants.carWashAlertShown) {
                                showAlertCarWash(getString(R.string.carwash_expiry_alert_txt), String.format(getString(R.string.car_wash_single_expiry_msg), carWashCode.getWashCode(), carWashExpiryTitle));
                            }
                        }
                        // Several codes show the receipt car wash title with the count, e.g. 3
                        // codes give the title followed by (3).
                        Sydalio.setText(mCarWashTypeTv, getString(R.string.full_receipt_carwash) + " (" + carWashList.size() + ")");
                        mCarWashMessageTv.setVisibility(View.GONE);
                    } else {
                        // A lone code outside the single-code path shows days to expire when above
                        // zero, or expires today.
                        if (mActivelist != null && !mActivelist.isEmpty() && mActivelist.get(0) != null && !TextUtils.isEmpty(mActivelist.get(0).getDaysToExpire()) && Integer.parseInt(mActivelist.get(0).getDaysToExpire()) > 0) {
                            Sydalio.setText(mCarWashMessageTv, Sydalio.getStringNoDefaultValue(getResources(), R.string.carwash_expires_in_txt) + " " + mActivelist.get(0).getDaysToExpire() + " " + Sydalio.getStringNoDefaultValue(getResources(), R.string.carwash_expires_day));
                        } else {
                            Sydalio.setText(mCarWashMessageTv, Sydalio.getStringNoDefaultValue(getResources(), R.string.carwash_expires_today));
                        }
                    }
                }
                Sydalio.setText(mCarWahCodeTv, R.string.dashboard_single_car_wash_view);
            }
        } catch (NullPointerException ex) {
            Logger2.logError(TAG, ex);
        } catch (Exception ex) {
            Logger2.logError(TAG, ex);
        }
    }

    private void showCardExpiryMsg(String accountErr, ResponseData responseData) {
        // Shows the card expiry notice. The positive button edits the expired card under result
        // 101 when one card expired, and otherwise opens the account section. OK only closes the
        // dialog.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mMplBaseActivity, R.style.AlertDialogCustom);
            builder.setMessage(accountErr);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.message_txt));
            builder.setPositiveButton(responseData.isSingleCardExpiry() ? "Edit Card" : "Account",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (responseData.isSingleCardExpiry()) {
                                CardDetail cardDetails = responseData.getCardDetail();
                                if (cardDetails != null && mMplBaseActivity != null) {
                                    android.content.Intent intent = new android.content.Intent(mMplBaseActivity, MplEditPaymentCardActivity.class);
                                    intent.putExtra("expiry_card_details", JsonUtils.toJson(cardDetails));
                                    startActivityForResult(intent, 101);
                                }
                            } else {
                                if (mMplBaseActivity != null) {
                                    // With loyalty enabled the account fragment opens on tab 4;
                                    // otherwise the drawer's account entry at position 5 is
                                    // selected.
                                    if (UiUtils.isLoyaltyEnabled()) {
                                        mMplBaseActivity.openAccountFragment(new Fragment(), 4);
                                    } else
                                        mMplBaseActivity.onDrawerItemSelected(getString(R.string.menu_account), 5);
                                }
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.global_ok_btn_txt),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Kept in a field so initialUISetUpForAnimation can dismiss it when the view is
            // rebuilt.
            mCardExpiryAlertDialog = builder.create();
            mCardExpiryAlertDialog.show();
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    private void showErrorDialog() {
        // Only an attached fragment shows the social failure dialog, because getString needs it.
        if (isAdded()) {
            UiUtils.showMessage((Context) mMplBaseActivity, getString(R.string.social_failure_message), getString(R.string.social_failure_title));
        }
    }

    /**
     * @Description: show exit alert app and exit
     */
    private void showExitPopup() {
        // Not cancelable. The positive button marks the user logged out and closes every activity
        // in the task with finishAffinity, and cancel just closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogTheme);
        alertDialogBuilder.setMessage(getString(R.string.dashboard_exit_app_alert_msg));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.feedback_btn2_prompt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                FirstFuelApplication.getInstance().setLoggedIn(false);
                mMplBaseActivity.finishAffinity();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.global_cancel_btn_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * @Description: show fingerPrint validation on first screen display
     */
    private void showFingerPrintValidation() {
        // Prompts only on a device with biometrics and a stored biometric status of 2. Other
        // statuses do nothing, and a device without biometrics builds the dashboard directly.
        if (UiUtils.isFingerprintAvailable(mMplBaseActivity)) {
            if (PreferenceStore.getBiometricStatus(mMplBaseActivity) == 2) {
                FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
                BiometricHelper mBiometricHelper = new BiometricHelper(mMplBaseActivity);
                mBiometricHelper.setListener(this);
                mBiometricHelper.authenticate(mMplBaseActivity, true, null);
                FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
            }
        } else {
            setUpDashboardUI();
        }
    }

    /**
     * @Description: show if any in app announcements for customer
     */
    private void showInAppMessageIfAny() {
        // The first-launch message shows once, after which IS_FIRST_TIME_APP_LAUNCH is set;
        // loyalty brands skip the text but still set the flag.
        if (UiUtils.isActivityAlive(mMplBaseActivity) && !PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_FIRST_TIME_APP_LAUNCH")) {
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_FIRST_TIME_APP_LAUNCH", true);
            if (!UiUtils.isLoyaltyEnabled()) {
                if (UiUtils.isGreetingTheme() || UiUtils.isCompactTheme()) {
                    UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.in_app_msg_for_first_time_launch_r3), ""));
                } else
                    UiUtils.showMessage(mMplBaseActivity, getString(R.string.inApp_msg_for_first_time_launch));
            }
        } else if (FirstFuelApplication.getInstance().isBiometricPromptFailed()) {
            // Otherwise a pending biometric failure is shown once, cleared app-wide, and
            // remembered in mFingerprintFailed.
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getStringNoDefaultValue(mMplBaseActivity, R.string.biometric_prompt_message));
            FirstFuelApplication.getInstance().setBiometricPromptFailed(false);
            mFingerprintFailed = true;
        }
    }

    private void showLinkedInNoEmailError() {
        // Ends a LinkedIn login that has no email. It hides progress, clears social state and the
        // stored token, and shows the message unless the app suppresses LinkedIn errors.
        UiUtils.hideProgress();
        UiUtils.clearSocialLogin();
        PreferenceStore.getInstance(mMplBaseActivity).putString("LINKED_IN_ACCESS_TOKEN", null);
        if (!FirstFuelApplication.getInstance().isLinkedInErrorSuppressed())
            UiUtils.showMessage((Context) mMplBaseActivity, getString(R.string.linkedin_email_not_found_err_msg), "");
    }

    private void showLoggedDashboardScreen() {
        // Hides every logged-out control and shows name and logo by theme. It adds the static
        // promo for verified loyalty users and starts the progress timer, so every logged-in
        // redraw calls setTimer.
        Log.d("showNonLgdBoardScreen", "yes");
        if (AppConstants.isRelease1)
            mContinueAsAquestBtn.setVisibility(View.GONE);
        mFacebookBtn.setVisibility(View.INVISIBLE);
        mTwitterBtn.setVisibility(View.INVISIBLE);
        mLinkedlnBtn.setVisibility(View.INVISIBLE);
        mFacebookBtnforR1.setVisibility(View.INVISIBLE);
        mTwitterBtnforR1.setVisibility(View.INVISIBLE);
        mLinkedlnBtnforR1.setVisibility(View.INVISIBLE);
        mSocialLoginlayout.setVisibility(View.INVISIBLE);
        mSocialLoginlayoutforR1.setVisibility(View.INVISIBLE);
        mOrBtn.setVisibility(View.INVISIBLE);
        mDeviderLeft.setVisibility(View.INVISIBLE);
        mDevideRight.setVisibility(View.INVISIBLE);
        mSocialmGreetingMsg.setVisibility(View.INVISIBLE);
        // The greeting is made visible here only for the greeting theme; other themes keep it as
        // handleDashboardUI sets it.
        if (UiUtils.isGreetingTheme()) {
            mGreetingMsg.setVisibility(View.VISIBLE);
        }
        mUserName.setVisibility(View.VISIBLE);
        mHelpMsg.setVisibility(View.INVISIBLE);
        mRegisterBtn.setVisibility(View.INVISIBLE);
        mAlreadyRegisteredBtn.setVisibility(View.INVISIBLE);
        // The logo shows for the logo theme, and compact or loyalty themes remove it.
        if (UiUtils.isLogoTheme()) {
            mAppLogoImageView.setVisibility(View.VISIBLE);
        } else if (UiUtils.isCompactTheme() || UiUtils.isLoyaltyEnabled()) {
            mAppLogoImageView.setVisibility(View.GONE);
        }
        if (!UiUtils.isLoyaltyEnabled() || !AppConstants.staticPromoEnabled) {
        } else {
            if (mMplBaseActivity != null) {
                if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")) {
                    if (!UiUtils.isCompactTheme()) {
                        TextView loyaltyPtsTV = (TextView) mMplBaseActivity.findViewById(R.id.loyalty_points_tv);
                        loyaltyPtsTV.setVisibility(View.VISIBLE);
                        Sydalio.setText(loyaltyPtsTV, R.string.loyality_points_txt);
                        staticPromoLayout.setVisibility(View.VISIBLE);
                        TextView promoMsgTv = (TextView) mMplBaseActivity.findViewById(R.id.promo_message);
                        Sydalio.setText(promoMsgTv, R.string.promo_message);
                    }
                }
            }
        }
        setTimer();
    }

    private void showNonLoggedInDashBoardScreen() {
        // Shows the logged-out entry points. The classic row uses per-provider flags, while the
        // release-1 row adds the login button and uses the Facebook flag for all three buttons. It
        // always hides progress, so any flow ending here clears its loader.
        mDashboardLyt.setVisibility(View.VISIBLE);
        mGreetingMsg.setVisibility(View.VISIBLE);
        if (!AppConstants.isRelease1) {
            mSocialLoginlayoutforR1.setVisibility(View.GONE);
            mSocialLoginlayout.setVisibility(View.VISIBLE);
            mFacebookBtn.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
            mTwitterBtn.setVisibility(Config.isTwitterEnabled() ? View.VISIBLE : View.GONE);
            mLinkedlnBtn.setVisibility(Config.isLinkedInEnabled() ? View.VISIBLE : View.GONE);
            mSocialLoginlayout.setVisibility(Config.isLinkedInEnabled() ? View.VISIBLE : View.GONE);
        } else {
            mSocialLoginlayoutforR1.setVisibility(View.VISIBLE);
            mSocialLoginlayout.setVisibility(View.GONE);
            mDashboardLoginBtn.setVisibility(View.VISIBLE);
            mDashboardLoginwith.setVisibility(View.VISIBLE);
            mFacebookBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
            mTwitterBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
            mLinkedlnBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
            mSocialLoginlayoutforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
        }
        mOrBtn.setVisibility(View.VISIBLE);
        mDeviderLeft.setVisibility(View.VISIBLE);
        mDevideRight.setVisibility(View.VISIBLE);
        dash_board_layout.setVisibility(View.INVISIBLE);
        if (AppConstants.isRelease1) {
            mSocialmGreetingMsg.setVisibility(View.GONE);
        } else {
            mSocialmGreetingMsg.setVisibility(View.VISIBLE);
        }
        mHelpMsg.setVisibility(View.INVISIBLE);
        mRegisterBtn.setVisibility(View.GONE);
        mSocialRegBtn.setVisibility(View.VISIBLE);
        mAlreadyRegisteredBtn.setVisibility(View.VISIBLE);
        mAppLogoImageView.setVisibility(View.VISIBLE);
        // The non-logged bottom bar shows only without the tab bar, and the logged-in bottom bar
        // is removed.
        if (!Config.isBottomTabBarViewEnbaled())
            nonLoggedInBottomLyt.setVisibility(View.VISIBLE);
        loggedInBottomLyt.setVisibility(View.GONE);
        UiUtils.hideProgress();
    }

    private void showResendEmailVerificationDialog(String msg, String title) {
        // Not cancelable. Resend calls callEmailVerificationService and OK just closes.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mMplBaseActivity, R.style.AlertDialogCustom);
        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.resend_btn), ""),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        new AnalyticsTracker().init(getContext());
                        new AnalyticsTracker().setEmailResendTapped(true);
                        callEmailVerificationService();
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.global_ok_btn_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Button colours are set after show(), because the dialog's buttons exist only once it is
        // shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getColor(R.color.alert_button_color));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getColor(R.color.alert_button_color));
    }

    /**
     * @Description: show marketing promo message if enabled and not congratulations alert
     */
    private void showStaticPromoMessage() {
        // Shows the static promo for a verified email when promos are enabled, and adds the
        // loyalty points line for loyalty brands.
        if (AppConstants.staticPromoEnabled && getActivity() != null) {
            if (PreferenceStore.getInstance(getActivity()).getBoolean("EMAIL_VERIFIED") && FirstFuelApplication.getInstance().isPromoEnabled()) {
                if (UiUtils.isLoyaltyEnabled()) {
                    TextView loyaltyPtsTV = getActivity().findViewById(R.id.loyalty_points_tv);
                    if (loyaltyPtsTV != null) {
                        loyaltyPtsTV.setVisibility(View.VISIBLE);
                        Sydalio.setText(loyaltyPtsTV, R.string.loyality_points_txt);
                    }
                }
                // Returns early when the congratulation message is visible so the promo doesn't
                // cover it.
                if (mCongratulationMsg.getVisibility() == View.VISIBLE)
                    return;
                if (!UiUtils.isGreetingTheme()) {
                    staticPromoLayout.setVisibility(View.VISIBLE);
                    TextView promoMsgTv = (TextView) getActivity().findViewById(R.id.promo_message);
                    Sydalio.setText(promoMsgTv, R.string.promo_message);
                }
            }
        }
    }

    /**
     * @Description: call the social login api with the social user info and handle its response
     */
    private void socialLoginApiCal(final SocialUserInfo socialUserInfo, final boolean isEmailRegistered) {
        // Logs in with the social profile. The pending social request is cleared in both
        // callbacks, and success clears guest mode and continues in
        // handleSocialLoginSuccessResponse. Login analytics are captured for every answer that
        // reaches onResponse, including cancelled ones.
        SocialLoginRequest socialRequest = getSocialLoginRequest(socialUserInfo);
        Call<CommonResponse> socialCall = ApiClient.getService("").socialLogin(socialRequest, RequestParams.getHeaders());
        if (UiUtils.isNetworkAvailable((Context) mMplBaseActivity)) {
            socialCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    FirstFuelApplication.getInstance().setPendingSocialRequest(null);
                    if (call.isCanceled()) {
                        UiUtils.hideProgress();
                        return;
                    }
                    CommonResponse commonResponse = response.body();
                    ResponseBody error = response.errorBody();
                    if (response.isSuccessful()) {
                        FirstFuelApplication.getInstance().setGuestMode(false);
                        handleSocialLoginSuccessResponse(response.body(), socialUserInfo.getmEmail(), isEmailRegistered);
                    } else {
                        // A failed login clears the pre-auth flag that isUserRegistered set for
                        // registered users.
                        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), response.code() + "", response.message(), true);
                    }
                    captureLoginStatus(commonResponse, error, socialUserInfo.getmEmail());
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable e) {
                    FirstFuelApplication.getInstance().setPendingSocialRequest(null);
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", e.getMessage(), true);
                    UiUtils.reportError(mMplBaseActivity, e.getMessage(), "DashBoardScreen");
                }
            });
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void updatePushTokenToServer(String token) {
        // Sends the device token for the stored user. Both callbacks are empty, so the result is
        // neither checked nor retried.
        String userId = com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String uat = com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        UpdatePushTokenRequest request = new UpdatePushTokenRequest();
        request.setDeviceToken(token);
        CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(uat));
        Call<BaseResponse> commonResponse = carWashApi.updatePushToken(request, RequestParams.buildUserIdParams(userId));
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            commonResponse.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                }
            });
        }
    }

    private void validateUser() {
        // As in handleFingeprintPromptDisplay, a missing USER_ID counts as the "null" that logout
        // stores: no user.
        String userId = com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getStringOrDefault("USER_ID", "null");
        // Loads customer details for the stored user and is the main refresh of the logged-in
        // dashboard. Every answer triggers loadPayCardDetails and clears the first-load flag, even
        // for a detached fragment. An attached fragment applies the body and passes it to
        // handleValidateUserResponse.
        String uat = com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        if (!"null".equals(userId)) {
            CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(uat));
            boolean isTipsScreenShown = PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_TIPS_SCREEN_SHOWN");
            // The what's-new parameter is the stored flag, except when the nectar market or
            // nectarEnabled is on, where it is sent as true.
            Call<CommonResponse> commonResponse = carWashApi.getCustomerDetails(!UiUtils.isNectarMarket() && !AppConstants.nectarEnabled ?
                    RequestParams.buildValidateUserParams(userId, PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_WELCOME_MESSAGE"), isTipsScreenShown, PreferenceStore.getInstance(mMplBaseActivity).getBoolean("whats_new")) :
                    RequestParams.buildValidateUserParams(userId, PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_WELCOME_MESSAGE"), isTipsScreenShown, true));
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                // Progress shows on the first load only when opened with loadDashboard and on
                // later loads always. mShowLoader skips it once, because generateSessionToken
                // already shows it.
                if (!mShowLoader) {
                    if (FirstFuelApplication.getInstance().isFirstDashboardLoad() && mBundleValue != null) {
                        if (mBundleValue.equalsIgnoreCase("loadDashboard")) {
                            UiUtils.showProgress(mMplBaseActivity);
                        }
                    } else if (!FirstFuelApplication.getInstance().isFirstDashboardLoad()) {
                        UiUtils.showProgress(mMplBaseActivity);
                    }
                } else {
                    mShowLoader = false;
                }
                commonResponse.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        loadPayCardDetails(getContext());
                        if (FirstFuelApplication.getInstance().isFirstDashboardLoad()) {
                            FirstFuelApplication.getInstance().setFirstDashboardLoad(false);
                        }
                        if (!isAdded()) return;
                        if (response.body() != null) {
                            CommonResponse commonResponse = response.body();
                            // The loyalty intro opens once when the market needs it and no loyalty
                            // card is added.
                            if (UiUtils.isTrumfMarket() && response.body().getResponseData() != null && !response.body().getResponseData().isLoyaltyadded() &&
                                    FirstFuelApplication.getInstance().isShowTrumfIntro()) {
                                startActivity(new Intent(mMplBaseActivity, TrumfIntroActivity.class));
                                FirstFuelApplication.getInstance().setShowTrumfIntro(false);
                            }
                            // Refresh, profile reload and card reload flags are cleared because
                            // this answer satisfies them.
                            FirstFuelApplication.getInstance().setDashboardRefresh(false);
                            FirstFuelApplication.getInstance().setProfileReloadPending(false);
                            FirstFuelApplication.getInstance().setCardsReloadPending(false);
                            handleOffersUI(FirstFuelApplication.getInstance().getConfigResponse());
                            // A pending forced logout takes over, and the answer is not drawn.
                            if (AppConstants.forceLogout) {
                                logoutAccountDetails();
                                AppConstants.forceLogout = false;
                                return;
                            }
                            // The offers page loads the dashboard offer URL, and an offer block
                            // without one hides the page.
                            if (commonResponse.getResponseData().getOfferDetails() != null) {
                                if (commonResponse.getResponseData().getOfferDetails().getDashOfferUrl() != null) {
                                    offersWebView.loadUrl(commonResponse.getResponseData().getOfferDetails().getDashOfferUrl());
                                    offersWebView.setVisibility(View.VISIBLE);
                                } else {
                                    if (offersWebView != null) {
                                        offersWebView.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // Nectar balance text comes from the language file
                           if(UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
                               // The nectar balance text comes from the fuel_points_nectar format
                               // with the rounded balance, e.g. 99.6 gives 100.
                               String mNectarPoint = Sydalio.getStringNoDefaultValue(MplDashboardFragment.this.getContext(), R.string.fuel_points_nectar);
                               mNectarPoint = String.format(mNectarPoint, String.valueOf(Math.round(commonResponse.getResponseData().getPointsBalance())));
                               Sydalio.setText(mNectarBalance, mNectarPoint);
                           }
                            FirstFuelApplication.getInstance().setDefaultPaymentType(commonResponse.getResponseData().getDefaultCardType());
                            try {
                                // A returned consumer id replaces USER_ID; errors here are
                                // swallowed so drawing continues.
                                if (commonResponse.getResponseData().getConsumerId() != null) {
                                    com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).putString("USER_ID", commonResponse.getResponseData().getConsumerId());
                                }
                                if (commonResponse.getResponseData().getDeviceToken() != null)
                                    com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).putString("device_tk", commonResponse.getResponseData().getDeviceIdentifier());
                            } catch (Exception e) {
                            }
                            // What's new opens only when the server asks and the feature is on;
                            // showWhatsNewScreen checks its own flag too.
                            if ((commonResponse.getResponseData().getShowWhatsNewScreen() != null &&
                                    convertWhatsNewFlagToBool(commonResponse.getResponseData().getShowWhatsNewScreen())) && AppConstants.whatsNewEnabled) {
                                showWhatsNewScreen();
                            }

                            handleValidateUserResponse(commonResponse);
                        } else {
                            // A missing body shows the container and the HTTP error, and logs the
                            // status code.
                            mDashboardLyt.setVisibility(View.VISIBLE);
                            UiUtils.hideProgress();
                            UiUtils.handleErrorResponse(mMplBaseActivity, response);
                            new AnalyticsTracker().init(mMplBaseActivity);
                            new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(),
                                    String.valueOf(response.code()), response.message(), true);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // A transport failure makes the container visible with an error report;
                        // the previous screen state stays.
                        mLoggedInContentLoaded = false;
                        mDashboardLyt.setVisibility(View.VISIBLE);
                        UiUtils.hideProgress();
                        UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplDashboardFragment.class.getSimpleName(), "", t.getMessage(), true);
                    }
                });
            } else {
                mLoggedInContentLoaded = false;
                try {
                    UiUtils.hideProgress();
                    mDashboardLyt.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(getActivity(), Sydalio.getString(getString(R.string.network_error_prompt2), ""));
                } catch (Exception e) {
                    Logger2.logError(TAG, e);
                }
            }
        } else {
            // No stored user means no call at all, and the logged-out screen is drawn.
            mLoggedInContentLoaded = false;
            showNonLoggedInDashBoardScreen();
        }
    }

    /**
     * Activity options with the pull-up enter animation, used when opening the add card screen for
     * result 100.
     */
    public Bundle initAnimation() {
        return ActivityOptions
                .makeCustomAnimation(mMplBaseActivity, R.anim.pull_up,
                        R.anim.push_up_unvisible).toBundle();
    }


    @Override
    public void onActiveOfferClick(int position) {
        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
            ((MplBaseActivity) getActivity()).selectTab(MplDashboardFragment.this, 2);
            String metaDetails = getMetaDetails(mEcouponList.get(position).getMetadata());
            new AnalyticsTracker().init(getActivity().getApplicationContext());
            new AnalyticsTracker().logOfferClick(metaDetails, true);
        } else {
            new AnalyticsTracker().init(getActivity().getApplicationContext());
            new AnalyticsTracker().logOfferClick(!TextUtils.isEmpty(mEcouponList.get(position).getOfferReferenceId()) ? mEcouponList.get(position).getOfferReferenceId() : "", true);
            ((MplBaseActivity) getActivity()).selectTab(MplDashboardFragment.this, 0);
        }
        // The pending offer click is cleared once handled.
        FirstFuelApplication.getInstance().setOfferClickPending(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts the configuration call and the login decision chain, resets pump session and
        // selected site, and may show the in-app message. It also deletes the cached receipt and
        // sets Branch's identity.
        super.onActivityCreated(savedInstanceState);
        UiUtils.applyWindowSettings(mMplBaseActivity);
        Logger2.log("onActivityCreated", "  MplDashboardFragmentcalled");
        if (savedInstanceState != null) {
            mIsFromStartBtnTapped = savedInstanceState.getBoolean("IS_START_BTN_TAPPED", false);
        }
        // The config call runs in parallel with the login chain, so either may finish first and
        // both draw parts of the screen.
        getFeatureListAPICall();
        initialUISetUpForAnimation();
        FirstFuelApplication.getInstance().setPumpSessionActive(false);
        FirstFuelApplication.setSelectedSite((com.obrelia.mpl.model.pump.ResponseData) null);
        showInAppMessageIfAny();
        clearLocalStorageFiles();
        String userID = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        // Branch gets the user id as identity for every brand except pay-inside-only ones, and
        // only when an id is stored.
        if ((!UiUtils.isPayInsideOnlyBrand()) && (userID != null && !TextUtils.isEmpty(userID))) {
            Branch.getInstance().setIdentity(userID);
        }
        logDashboardAppLoginEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK results: 106 reloads car wash, 100, 101 and 108 blank the dashboard for redraw, 109
        // asks the activity to refresh, and 1000 continues the start flow. 121, 127 and 128
        // continue the LinkedIn, Twitter and Facebook logins.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 106) {
                fetchCarWashInfo();
            }
            if (requestCode == 101 || requestCode == 100
                    || requestCode == 108) {
                hideDashboardOldUI();
            }
            if (requestCode == 109) {
                mMplBaseActivity.refreshDashboard();
            }
            if (requestCode == 1000) {
                navigateToNextScreenOnEmailVerification();
            }
            //Social login LinkedIn
            if (requestCode == 121) {
                UiUtils.hideProgress();
                getAccessTokenFromLinkedInWeb(data);
            }
            if (requestCode == 127) {
                UiUtils.hideProgress();
                if (data != null)
                    getAccessTokenFromTwitterWeb(data);
            }
            if (requestCode == 128) {
                UiUtils.hideProgress();
                if (data != null)
                    getCodeFromFBWeb(data);
            }
            if (requestCode == 122) {
                // A device credential success after logout rebuilds from cached state unless a
                // session refresh is required, in which case a new token is requested.
                if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT") && !FirstFuelApplication.getInstance().isSessionRefreshRequired()) {
                    setUpDashboardUI();
                } else {
                    generateSessionToken();
                }
            }
            // After the loyalty card screen, the user is revalidated and the loyalty section
            // redrawn from the current flag.
            if (requestCode == 124) {
                validateUser();
                isDCLoyaltyAdded(FirstFuelApplication.getInstance().isLoyaltyAdded());
            }
            // Returning from what's new selects tab 2 in the host.
            if (requestCode == 130) {
                mMplBaseActivity.selectTab(new Fragment(), 2);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 121 && resultCode != Activity.RESULT_CANCELED) {
                showErrorDialog();
            } else if (requestCode == 127 && resultCode != Activity.RESULT_CANCELED) {
                showNonLoggedInDashBoardScreen();
            }
            // A cancelled Facebook login goes back to the logged-out screen.
            if (requestCode == 128) {
                UiUtils.hideProgress();
                showNonLoggedInDashBoardScreen();
            } else if (requestCode == 122) {
                // A cancelled device credential check counts as a biometric failure for the logout
                // toast.
                mFingerprintFailed = true;
                //If the biometric check failed or was canceled and an upgrade is available, don't log out
                if (!FirstFuelApplication.getInstance().isBiometricUpgradeAvailable()) {
                    logoutAccountDetails();
                } else {
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("LOG_OUT", true);
                    showNonLoggedInDashBoardScreen();
                }
            }
        }
        if (mCallbackManager != null) {
            // mBackPressedOnFacebook records whether this result was a cancel before the result is
            // forwarded.
            mBackPressedOnFacebook = (resultCode == Activity.RESULT_CANCELED);
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // mIsAppeared makes the outer fade start once per cycle, so its own end cannot restart it.
        if (!mIsAppeared) {
            mIsAppeared = true;
            if (UiUtils.isOuterRingBrand() || UiUtils.isTrumfMarket() || UiUtils.isPartnerApp()) {
                mOuterImg.setVisibility(View.VISIBLE);
                mOuterImg.startAnimation(mAnimFadeIn2);
                mPinOrCardImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment as the activity's nearest-station listener, so onNearestStation
        // receives station updates; the activity reference is kept until onDetach.
        MplBaseActivity mMplBaseActivity1 = (MplBaseActivity) context;
        mMplBaseActivity1.setNearestStationListener(this);
        this.mMplBaseActivity = mMplBaseActivity1;
        mMplBaseActivity1.setNearestStationListener(this);
    }

    /**
     * Not a Fragment framework callback; whatever calls it gets the exit confirmation dialog
     * instead of leaving at once.
     */
    public void onBackPressed() {
        showExitPopup();
    }

    @Override
    public void onClick(View view) {
        // isPayInside is cleared on every tap, and only the Pay inside branch sets it back to
        // true.
        AppConstants.isPayInside = false;
        int viewId = view.getId();
        if (viewId == R.id.dashboard_register_btn || viewId == R.id.add_payment_method_btn) {
            new AnalyticsTracker().init(getContext());
            FirstFuelApplication.getInstance().setSocialLoginFlow(false);
            AppConstants.forceLogout = false;
            onRegisterButtonTapped();
        } else if (viewId == R.id.dashboard_register_btn_social) {
            performRegistrationOrLogin();
        } else if (viewId == R.id.dashboard_already_registered) {
            callLoginActivity();
        } else if (viewId == R.id.dashboard_login) {
            callLoginActivity();
        } else if (viewId == R.id.dashboard_register_facebook) {
            // Both copies of a provider button are disabled so neither row can start a second
            // login while one runs.
            UiUtils.disableView(mFacebookBtn);
            UiUtils.disableView(mFacebookBtnforR1);
            FirstFuelApplication.getInstance().setSocialLoginFlow(false);
            AppConstants.forceLogout = false;
            performSocialLogin(R.id.dashboard_register_facebook);
        } else if (viewId == R.id.dashboard_register_facebook_r1) {
            UiUtils.disableView(mFacebookBtn);
            UiUtils.disableView(mFacebookBtnforR1);
            FirstFuelApplication.getInstance().setSocialLoginFlow(false);
            AppConstants.forceLogout = false;
            performSocialLogin(R.id.dashboard_register_facebook_r1);
        } else if (viewId == R.id.dashboard_register_twitter) {
            UiUtils.disableView(mTwitterBtn);
            UiUtils.disableView(mTwitterBtnforR1);
            FirstFuelApplication.getInstance().setSocialLoginFlow(false);
            AppConstants.forceLogout = false;
            performSocialLogin(R.id.dashboard_register_twitter);
        } else if (viewId == R.id.dashboard_register_twitter_r1) {
            UiUtils.disableView(mTwitterBtn);
            UiUtils.disableView(mTwitterBtnforR1);
            FirstFuelApplication.getInstance().setSocialLoginFlow(false);
            AppConstants.forceLogout = false;
            performSocialLogin(R.id.dashboard_register_twitter_r1);
        } else if (viewId == R.id.dashboard_register_linkedln) {
            UiUtils.disableView(mLinkedlnBtn);
            UiUtils.disableView(mLinkedlnBtnforR1);
            FirstFuelApplication.getInstance().setSocialLoginFlow(false);
            AppConstants.forceLogout = false;
            performSocialLogin(R.id.dashboard_register_linkedln);
        } else if (viewId == R.id.dashboard_register_linkedln_r1) {
            UiUtils.disableView(mLinkedlnBtn);
            UiUtils.disableView(mLinkedlnBtnforR1);
            FirstFuelApplication.getInstance().setSocialLoginFlow(false);
            AppConstants.forceLogout = false;
            performSocialLogin(R.id.dashboard_register_linkedln_r1);
        } else if (viewId == R.id.dashboard_circle_progress || viewId == mPayOutSideBtn.getId()) {
            // The progress ring and the Pay outside button both act as Start.
            onStartButtonTapped();
        } else if (viewId == R.id.firstfuel_stations || viewId == R.id.dashboard_fuel_finder_layout) {
            // The finder entry is disabled before opening so a quick second tap cannot open two
            // screens.
            UiUtils.disableView(mFuelFinderLayout);
            navigateToFuelFinderScreen();
        } else if (viewId == R.id.dashboard_offers_lyt) {
            UiUtils.disableView(mOffersLayout);
            Intent mOffersIntent = new Intent(mMplBaseActivity, MplStationOffersActivity.class);
            mOffersIntent.putExtra("OFFERS_URL", mOffersList);
            startActivity(mOffersIntent);
        } else if (viewId == R.id.car_wash_btm_lyt || viewId == carWashBottomLayout.getId()) {
            navigateToCarWashScreen();
        } else if (viewId == R.id.pay_inside_btn) {
            AppConstants.isPayInside = true;
            // Pay-inside-only brands go straight to their screen. A verified user who has seen
            // pre-auth goes to pump selection, and one who hasn't sees the pre-auth screen with
            // site data.
            if (UiUtils.isPayInsideOnlyBrand()) {
                startActivity(new Intent(mMplBaseActivity, MplPayInsideActivity.class));
            } else if (com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED") &&
                    com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
                startActivity(new Intent(mMplBaseActivity, MplPumpSelectionActivity.class));
            } else if (!com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
                Intent intent = new Intent(mMplBaseActivity, MplSetPreAuthAmountActivity.class);
                intent.putExtra("FROM_DASHBOARD", true);
                if (mNearestStationInfo != null) {
                    intent.putExtra("proximity_site_id", mProximitySiteId);
                    intent.putExtra("inside_geofence", mEntering);
                    intent.putExtra("site_data", mNearestStationInfo);
                }
                startActivity(intent);
            } else {
                // The remaining case is an unverified email, so validation runs with the start
                // flag and handleDashboardUI shows the resend dialog.
                mIsFromStartBtnTapped = true;
                FirstFuelApplication.getInstance().setStartedFromPayInside(true);
                validateUser();
            }
        } else if (viewId == R.id.offers_btm_lyt) {
            new AnalyticsTracker().init(getActivity().getApplicationContext());
            new AnalyticsTracker().logOffersScreen(true, true);
            Intent mIntent = new Intent(mMplBaseActivity, MplOffersActivity.class);
            startActivity(mIntent);
            mMplBaseActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (viewId == R.id.learn_more || viewId == R.id.learn_more_nector) {
            // Both learn-more links open the loyalty card screen under 124, and the nectar branch
            // also clears the registration flag.
            new AnalyticsTracker().logLearnMore(true);
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
                PreferenceStore.getInstance(getContext()).putBoolean("from_registration_flow", false);
                Intent intent = new Intent(getActivity(), AddDeutschlandCardActivity.class);
                intent.putExtra("FROM_DASHBOARD", true);
                startActivityForResult(intent, 124);
            } else {
                Intent intent = new Intent(getActivity(), AddDeutschlandCardActivity.class);
                intent.putExtra("FROM_DASHBOARD", true);
                startActivityForResult(intent, 124);
            }
        } else if (viewId == R.id.dashboard_nectar_balance) {
            // The nectar balance opens the verification dialog, whose Continue starts the loyalty
            // login under 124.
            showAlertMessageWithContinue(getContext(), false, true, true, false,true,false,false);
        }
    }

	@Override
	public void onProgressUpdate(float v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates the classic or the new layout by brand and sets status bar and toolbar colours.
		// It then wires views, builds the time filter, subscribes to geofence events and starts
		// the Samsung Pay check.
		AppConstants.isDashboardRefreshed = false;
		if (UiUtils.isClassicBrand() || UiUtils.isLegacyBrand() ||
				UiUtils.isLoyaltyEnabled() || UiUtils.isTintedToolbarBrand()) {
			lView = inflater.inflate(R.layout.activity_dashboard_lyt, container, false);
			mDashboardLyt = lView.findViewById(R.id.dashboard_lyt);
			// An app-level hidden flag starts the container invisible; the response handlers make
			// it visible later.
			if (FirstFuelApplication.getInstance().isDashboardHidden())
				mDashboardLyt.setVisibility(View.INVISIBLE);
			if (UiUtils.isLoyaltyEnabled()) {
				UiUtils.setStatusBarColor(mMplBaseActivity, R.color.tutorial_status_bar_color);
			}
		} else {
			lView = inflater.inflate(R.layout.activity_dashboard_lyt_new, container, false);
			// The newer layout has the same main container: the responses show it after an error.
			mDashboardLyt = lView.findViewById(R.id.dashboard_lyt);
			if (UiUtils.isTintedToolbarBrand()) {
				UiUtils.setStatusBarColor(mMplBaseActivity, R.color.tutorial_status_bar_color);
				RelativeLayout lLayout = mMplBaseActivity.findViewById(R.id.toolbar);
				if (lLayout != null)
					lLayout.setBackgroundColor(getResources().getColor(R.color.tutorial_status_bar_color));
			} else if (UiUtils.isLoyaltyEnabled()) {
				UiUtils.setStatusBarColor(mMplBaseActivity, R.color.tutorial_status_bar_color);
			}
		}
		// Views must be wired before handleOffersUI and later calls touch them.
		initView(lView);
		if (mMplBaseActivity != null)
			UiUtils.applyWindowSettings(mMplBaseActivity);
		// The keyguard manager is needed only by the device credential path.
		mKeyguardManager = (KeyguardManager) mMplBaseActivity.getSystemService(Context.KEYGUARD_SERVICE);
		handleOffersUI(FirstFuelApplication.getInstance().getConfigResponse());
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		/**
		 * add ourselves as observer to AppEventObservable
		 * in order to respond to geofence events notifications
		 */
		AppEventObservable.getInstance().addObserver(this);
		// from_menu is kept only when present, and mBundleValue resets to null for each new view.
		Bundle bundle = getArguments();
		mBundleValue = null;
		if (bundle != null && bundle.getString("from_menu") != null)
			mBundleValue = bundle.getString("from_menu", "");

		AppConstants.isPumpSelected = false;
		// The Samsung Pay status is checked on every view creation, so availability reflects the
		// current device state.
		checkSamsungPayStatus();
		return lView;
	}

	@Override
	public void onDestroyView() {
		// Removes the geofence observer added in onCreateView, so events stop reaching a destroyed
		// view.
		AppEventObservable.getInstance().deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Later callbacks see a null activity; many of them check isAdded first.
		mMplBaseActivity = null;
	}

	@Override
	public void onFingerPrintFailed() {
		// A failed biometric check ends a live session with a logout. When LOG_OUT is already true
		// it only shows the logged-out screen.
		sendBiometricEvent(false);
		Logger2.log("onFingerPrintFailed", "called");
		mFingerprintFailed = true;
		FirstFuelApplication.getInstance().setFingerprintPromptShown(true);
		if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
			logoutAccountDetails();
		} else {
			showNonLoggedInDashBoardScreen();
		}

	}

	@Override
	public void onFingerPrintSuccess() {
		// Success clears the failure flag and renews the session token, which leads to
		// validateUser.
		Logger2.log("onFingerPrintSuccess", "called");
		sendBiometricEvent(true);
		mFingerprintFailed = false;
		FirstFuelApplication.getInstance().setFingerprintPromptShown(true);
		FirstFuelApplication.getInstance().setUsePasswordSelected(false);
		generateSessionToken();
	}

	@Override
	public void onFinish() {
		// Starts the inner image fade; its end triggers the outer fade in onAnimationEnd.
		mInnerImg.setVisibility(View.VISIBLE);
		mInnerImg.startAnimation(mAnimFadeIn1);
	}

	@Override
	public void onNearestStation(StationList stationInfo) {

		// Shows duration and distance as duration (distance), formatting durations that contain
		// the hour unit first. Example: 12 min and 3 km give 12 min (3 km). A null station hides
		// the distance.
		if (stationInfo != null) {
			if (mFuelFinderDistance != null) {
				if (!TextUtils.isEmpty(stationInfo.getDuration()) && stationInfo.getDuration().contains(AppConstants.HOUR_UNIT)) {
					String duration = UiUtils.formatDuration(stationInfo.getDuration());
					Sydalio.setText(mFuelFinderDistance, String.format("%s (%s)", duration, stationInfo.getDistance()));
				} else {
					Sydalio.setText(mFuelFinderDistance, String.format("%s (%s)", stationInfo.getDuration(), stationInfo.getDistance()));
				}
				mFuelFinderDistance.setVisibility(View.VISIBLE);
			}
			// The station is stored for every user, but only non-guests get the proximity
			// greeting.
			mNearestStationInfo = stationInfo;
			if (!FirstFuelApplication.getInstance().isGuestMode()) {
				handleStationProximityUi();
			}
		} else {
			if (mFuelFinderDistance != null)
				mFuelFinderDistance.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPause() {
		// Stops the timer and resets the ring and images, and drops the time receiver, catching
		// the not-registered case. It also dismisses the network dialog and clears both wash code
		// lists.
		super.onPause();

		if (mHandler != null && mTimer != null) {
			mHandler.removeCallbacks(mTimer);
			mProgress = 0;
			mOuterImg.clearAnimation();
			mInnerImg.clearAnimation();
			mCircleProgressBar.setProgress(mProgress);
			mCircleProgressBar.resetProgressBar();
		}

		try {
			mMplBaseActivity.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Logger2.logError("Exception", e.getMessage(), e);
		}

		if (mNoNetworkDialog != null && mNoNetworkDialog.isShowing())
			mNoNetworkDialog.dismiss();

		// The lists are cleared here, so handleWashCodeSuccessResponse starts from empty after the
		// next fetch.
		mActivelist.clear();
		mExpiredlist.clear();
		mMplBaseActivity.overridePendingTransition(R.anim.push_out_from_left_to_right, R.anim.push_in_from_right_to_left);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Only request code 10, from navigateToNextScreenOnEmailVerification, is handled. A grant
		// re-enters the start flow, and either answer is tracked.
		if (requestCode == 10) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger2.log(TAG, "granted ");
				navigateToNextScreenOnEmailVerification();
				new AnalyticsTracker().init(getContext());
				new AnalyticsTracker().trackPermissionResult("Allow", true);
			} else {
				Logger2.log(TAG, "denied  ");
				new AnalyticsTracker().init(getContext());
				new AnalyticsTracker().trackPermissionResult("denied", true);
			}

		}

	}

	@Override
	public void onResume() {
		// Resets transaction flags, handles a forced logout or a missing network, and redraws when
		// a refresh is pending. It then clears pump state and sets the greeting from the
		// activity's stored location.
		super.onResume();
		Logger2.log("onResume()", "  MplDashboardFragment" + "called");
		AppConstants.isPumpSelected = false;
		AppConstants.isTransactionStarted = false;
		AppConstants.isPaymentStarted = false;
		if (UiUtils.isLoyaltyEnabled()) {
			UiUtils.setStatusBarColor(getActivity(), R.color.authorization_screenstatus_bar_clr);
		}
		if (UiUtils.isLoyaltyEnabled()) {
			if (FirstFuelApplication.getInstance().isLoyaltyAdded()) {
				isDCLoyaltyAdded(FirstFuelApplication.getInstance().isLoyaltyAdded());
			}
		}
		// A forced logout runs only online and for non-guests; otherwise the normal resume path
		// below applies.
		if (UiUtils.isNetworkAvailable(mMplBaseActivity) && AppConstants.forceLogout &&
				!FirstFuelApplication.getInstance().isGuestMode()) {
			AppConstants.forceLogout = false;
			logoutAccountDetails();
		} else {
			if (!UiUtils.isNetworkAvailable(mMplBaseActivity)) {
				UiUtils.showMessage(mMplBaseActivity, getString(R.string.network_error_prompt2));
				// Returning here also skips enableDisableFeatures and the refresh flag reset at
				// the end.
				return;
			}
			// A pending refresh blanks the screen and revalidates unless the user logged out.
			if (FirstFuelApplication.getInstance().isDashboardRefresh()) {

				mIsAppeared = false;
				hideDashboardOldUI();
				mOuterImg.setVisibility(View.INVISIBLE);
				mInnerImg.setVisibility(View.INVISIBLE);
				mNectarBalance.setVisibility(View.GONE);
				mProgress = 0;
				mCircleProgressBar.setProgress(0);
				if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
					validateUser();
				}
			}

			// Pump, transaction and station selections from an earlier fueling attempt are cleared
			// on every resume.
			FirstFuelApplication.getInstance().setTransactionJson((JSONObject) null);
			FirstFuelApplication.getInstance().setPumpJson((JSONObject) null);
			FirstFuelApplication.getInstance().setVerificationPending(false);
			FirstFuelApplication.getInstance().setPumpNumber(null);
			FirstFuelApplication.getInstance().setPumpInfo((PumpInfo) null);
			FirstFuelApplication.getInstance().setSelectedStationId("null");
			mCircleProgressBar.setClickable(true);

			// The activity supplies the inside flag and the stored station; the site greeting
			// needs both plus a distance within the radius.
			mEntering = mMplBaseActivity.resumeLocationUpdates();
			mNearestStationInfo = mMplBaseActivity.savePermissionPrefs();

			if (mEntering && (mNearestStationInfo != null) && !FirstFuelApplication.getInstance().isGuestMode() &&
					mNearestStationInfo.getDistanceValue() <= FirstFuelApplication.getInstance().getProximityRadius()) {

				setGreetingMsgForGeofencedSite(mNearestStationInfo);
				mUserName.setVisibility(View.VISIBLE);
			} else {
				try {
					// The receiver may already be registered, and an error from registerReceiver
					// is only logged.
					mMplBaseActivity.registerReceiver(broadcastReceiver, mIntentFilter);
				} catch (Exception e) {
					Logger2.logError("Exception", e.getMessage(), e);
				}
				Sydalio.setText(mGreetingMsg, setGreetingMsg());
				if (!FirstFuelApplication.getInstance().isGuestMode() &&
						!TextUtils.isEmpty(mMplBaseActivity.getCurrentFilter())) {
					mUserName.setVisibility(View.VISIBLE);
					Sydalio.setText(mUserName, mMplBaseActivity.getCurrentFilter());
				} else {
					mUserName.setVisibility(View.GONE);
				}
			}

			if (mMplBaseActivity != null) {
				// A verified email clears any leftover congratulation text.
				if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")) {
					Sydalio.setText(mCongratulationMsg, "");
				}
			}
		}

		enableDisableFeatures();
		// The current station is cleared on each resume, after the greeting above has used it.
		mMplBaseActivity.setCurrentStation((StationList) null);
		// Navigation state 0 asks the activity for its initial prompts.
		if (AppConstants.navigationState == 0) {
			mMplBaseActivity.showInitialPrompts();
		}

		// A logged-out user sees the logged-out screen again after resuming.
		if (!FirstFuelApplication.getInstance().isLoggedIn() &&
				PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
			showNonLoggedInDashBoardScreen();
		}

		FirstFuelApplication.getInstance().setDashboardRefresh(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always saves false, so a recreated fragment never resumes a pending Start.
		outState.putBoolean("IS_START_BTN_TAPPED", false);
	}

	@Override
	public void onUsepasswordClicked() {
		// Choosing password in the biometric prompt switches to the device credential screen,
		// whose result comes back under 122.
		FirstFuelApplication.getInstance().setUsePasswordSelected(true);
		showAuthenticationScreen();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public void showAlertCarWash(String title, String content) {

		// Reuses the single dialog and shows nothing while it is already up. Its OK sets
		// carWashAlertShown so the same alert isn't shown again.
		if (alertDialog != null && !alertDialog.isShowing()) {
			alertDialog.setMessage(content);
			alertDialog.setTitle(title);
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.global_ok_btn_txt),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppConstants.carWashAlertShown = true;
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}
	}

	public void showAlertMessageWithContinue(final Context lContext, final boolean src_offer_screen, final boolean fromDashboard,
											 final boolean verify_now_button, final boolean from_account_screen, final boolean isfirst_card,
											 final boolean src_trans_cmpl, final boolean fuel_payment_summery) {

		// Shows the loyalty verification dialog. Continue opens the loyalty login with the given
		// flags under 124, where onActivityResult revalidates, and Verify later just cancels.
		final androidx.appcompat.app.AlertDialog.Builder builder =
				new androidx.appcompat.app.AlertDialog.Builder(lContext, R.style.alertDialogThemeNectar);
		builder.setMessage(Sydalio.getStringNoDefaultValue(lContext, R.string.esso_verification_text))
				.setCancelable(false);
		builder.setNegativeButton(Sydalio.getStringNoDefaultValue(lContext, R.string.verify_later),
				(dialog, id) -> {
					dialog.cancel();
				});
		builder.setPositiveButton(Sydalio.getStringNoDefaultValue(lContext, R.string.continue_btn),
				(dialog, id) -> {
						// All flags are passed through unchanged for the login screen to read.
						Intent intent = new Intent(lContext, TrumpLoginActivity.class);
						intent.putExtra("LINKED_IN_LOGIN_FLOW", false);
						intent.putExtra("First_card", isfirst_card);
						intent.putExtra("FROM_DASHBOARD", fromDashboard);
						intent.putExtra("from_account_screen", from_account_screen);
						intent.putExtra("verify_now_button", verify_now_button);
						intent.putExtra("SUCCESS", true);
						intent.putExtra("FROM_OFFERS_SCREEN", src_offer_screen);
						intent.putExtra("src_trans_cmpl", src_trans_cmpl);
						intent.putExtra("fuel_payment_summery", fuel_payment_summery);
						startActivityForResult(intent, 124);
				});
		final androidx.appcompat.app.AlertDialog alert = builder.create();
		// The window exists right after create, so the upward animation is set before show.
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
		// The positive button colour is applied on show, when the button exists.
		alert.setOnShowListener(dialog -> {
			Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			btnPositive.setTextColor(ContextCompat.getColor(alert.getContext(), R.color.colorLink));
		});
		alert.show();
	}

	public void showWhatsNewScreen() {
		// Opens what's new under 130 only when the app-level flag allows it; returning selects tab
		// 2.
		if (AppConstants.showWhatsNew) {
			startActivityForResult(new Intent(mMplBaseActivity, MplWhatsNewActivity.class), 130);
		}
	}

	@Override
	public void update(Observable o, Object obj) {
		// Observer callback for geofence events, where obj is an Intent whose entering extra is
		// read. Guests are ignored, and any error, such as a non-Intent obj, is logged.
		try {
			if (FirstFuelApplication.getInstance().isGuestMode()) {
				return;
			}

			if (!mActivelist.isEmpty())
				verifyCarwashAtSite(mActivelist);

			// handleStationProximityUi recomputes mEntering from distance, so the extra affects
			// only the popup flag set here.
			mEntering = ((Intent) obj).getBooleanExtra("entering", false);
			if (mMplBaseActivity != null) {
				mMplBaseActivity.setLocationPopupShown(mEntering);
			}
			handleStationProximityUi();
		} catch (Exception e) {
			Logger2.logError("Exception", e.getMessage(), e);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private void verifyCarwashAtSite(final ArrayList<WashCodes> codes) {
	}




}
