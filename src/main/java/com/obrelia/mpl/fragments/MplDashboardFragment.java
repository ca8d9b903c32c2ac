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
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;
import unnamed.CouponsAdapter;

/**
 * Dashboard screen. It shows the greeting, the login or payment prompts, loyalty and car wash
 * content, and checks Samsung Pay and location settings. Most work runs in async callbacks, so
 * those callbacks check isAdded() or getContext() before touching views or resources.
 */
public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback, View.OnClickListener, Animation.AnimationListener, FragmentEventListener,
        BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {

    private static final String TAG = MplDashboardFragment.class.getSimpleName();
    static final int REQUEST_LOCATION = 199;
    private static final int CIRCLE_ANIM_DELAY = 500;
    private static final int REQUEST_ALLOW_LOCATION = 10;
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;
    private static final int TOUCHID_ENABLED = 1000;
    private static final int UI_UPDATE_DELAY_MILLIS = 40;
    /**
     * Refreshes the greeting when the clock moves. ACTION_TIME_TICK fires once a minute, and the
     * other two actions cover manual time or zone changes.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // The receiver can still fire after the fragment is detached, so the greeting view
                // is only updated while the fragment is added.
                if (!isAdded()) {
                    return;
                }
                Sydalio.setText(mGreetingMsg, setGreetingMsg());
            }
        }
    };
    private int mProgress = 0;
    private List<Offers> mEcouponList = new ArrayList<>();
    private List<Offers> mOfferResponseList = new ArrayList<>();
    private boolean mIsAppeared = false;
    private RecyclerView mECouponRecyclerView;
    private CouponsAdapter mEcouponsAdapter;
    private ViewGroup carWashBottomLayout;
    private LinearLayout loggedInBottomLyt;
    private View lView;
    private TextView loyalityDetailsTxt;
    private ImageView loyalitySideIcon;
    private ImageView loyalotyTopIcon;
    private boolean isPaymentTypeAvailable;
    private TextView mFuelFinderDistance;
    private ViewGroup mFuelFinderLayout;
    private ImageView mAppLogoImageView;
    private TextView mGreetingMsg;
    private ImageView mPinOrCardImageView;
    private TextView mPayInsideBtn;
    private TextView mPayOutSideBtn;
    private TextView mRegisterBtn;
    private TextView mLearnMore;
    private TextView mHelpMsg;
    private RelativeLayout mSocialLoginlayout;
    private RelativeLayout mSocialLoginlayoutforR1;
    private View mFacebookBtn;
    private View mTwitterBtn;
    private View mLinkedlnBtn;
    private View mFacebookBtnforR1;
    private View mTwitterBtnforR1;
    private View mLinkedlnBtnforR1;
    private TextView mOrBtn;
    private CircleProgressBar mCircleProgressBar = null;
    private Button mContinueAsAquestBtn;
    private final ArrayList<WashCodes> mActivelist = new ArrayList<>();
    private final ArrayList<WashCodesUsedOrExpired> mExpiredlist = new ArrayList<>();
    private Animation mAnimFadeIn1;
    private Animation mAnimFadeIn2;
    private ImageView mInnerImg;
    private ImageView mOuterImg;
    private String mBundleValue;
    private ArrayList<String> mOffersList = new ArrayList<>();
    private StationList mNearestStationInfo;
    private TextView mPromoMessage;
    private TextView mNectarBalance;
    private LinearLayout mLoyaltyLayout;
    private LinearLayout mLoyaltyLayoutNector;
    private TextView mEarnedLoyaltyPoints;
    private TextView mLoyaltyPointsText;
    private LinearLayout staticPromoLayout;
    private View mDevideRight;
    private View mDeviderLeft;
    private TextView mSocialmGreetingMsg;
    private TextView mUserName;
    private MplBaseActivity mMplBaseActivity;
    private LinearLayout mOffersLayout;
    private TextView mLearnMoreNector;
    private WebView offersWebView;
    private RelativeLayout mDashboardLyt;
    private Dialog mCustomLocationDialog;
    private Button mSocialRegBtn;
    private View mNoPaymentAddedLyt;
    private boolean mIsFromStartBtnTapped;
    private RelativeLayout mStartOptionLayout;
    private TextView mAlreadyRegisteredBtn;
    private Runnable mTimer;
    private ImageView mQuickImage;
    private TextView mDashboardLoginwith;
    private Button mDashboardLoginBtn;
    private boolean mEntering;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private ViewGroup dash_board_layout;
    private boolean mBackPressedOnFacebook;
    private String newPaymentType;
    private boolean mLoggedInContentLoaded;
    private boolean mShowLoader;
    private AlertDialog mCardExpiryAlertDialog;
    private KeyguardManager mKeyguardManager;
    private String screenName;
    private boolean mIsCarWashEnabled;
    private LinearLayout mCarWashLayout;
    private TextView mCongratulationMsg;
    private TextView mCarWahCodeTv;
    private TextView mCarWashTypeTv;
    private TextView mCarWashMessageTv;
    private ResponseData mWashCodeResponse;
    private String mProximitySiteId = "";
    private BiometricHelper fingerPrintUtils;
    private boolean mFingerprintFailed = false;
    private Handler mHandler;
    private View mFirstFuelOffersBottomLyt;
    private View offersLeftDivider;
    private View ffCarWashDivider;
    private View carWashLeftDivider;
    Intent intent = null;
    private View nonLoggedInBottomLyt;
    private boolean mIsWelComeMessage = false;
    private AlertDialog mNoNetworkDialog;
    private IntentFilter mIntentFilter;
    private CallbackManager mCallbackManager;
    private String userId;
    private String oauthToken;
    private String oauthSecretToken;
    private String oauthVerifier;
    /**
     * This listener only ever sets the card-available flag to true. A null or empty card list
     * leaves the flag as it was, and a failure is only logged.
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
    private PaymentManager paymentManager;

    /**
     * call service to verify email
     */
    private void callEmailVerificationService() {
        // The consumer id serves twice: once in the request body and once to build the request
        // headers.
        String consumerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String consumerToken = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        final ResendEmailRequest resendEmailReq = new ResendEmailRequest();
        resendEmailReq.setConsumerId(consumerId);
        final CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(consumerToken));
        final Call<CommonResponse> call = apiService.resendEmail(resendEmailReq, RequestParams.buildHeaders(consumerId));
        // The call object is built first but only enqueued when a network is reported. Otherwise
        // the user gets an alert and no request is made.
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(final Call<CommonResponse> call, Response<CommonResponse> response) {
                    // A response can arrive after the user has left the screen. In that case only
                    // the progress dialog is hidden and the result is dropped.
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                    } else if (response.isSuccessful()) {
                        handleVerifyEmailSuccessResponse(response);
                    } else {
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                        analyticsTracker.init(mMplBaseActivity);
                        analyticsTracker = new AnalyticsTracker();
                        analyticsTracker.logApiError(this.getClass().getSimpleName(), response.code() + "", response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                    }
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.init(mMplBaseActivity);
                    analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.logApiError(this.getClass().getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }
            });
        } else {
            if (!isAdded()) {
                UiUtils.hideProgress();
            }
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
        // When both values are present, the parsed error body takes priority over baseResponse. A
        // null baseResponse is always reported as a connection failure, whatever errorBody holds.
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
                // Any status code other than 200, 503 or 401 leaves status empty, and so does an
                // IOException while reading the error body. The event is still tracked in both
                // cases.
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
            Logger2.logError("Exception", e.getMessage(), e);
        }
        Bundle logEvent = new Bundle();
        logEvent.putString("device", Build.MODEL);
        logEvent.putString("Screen name", "Account");//Account
        logEvent.putString("status", status);
        logEvent.putString("device_type", "Android");
        // The timestamp is month first on a 24-hour clock, for example 03/04/2025 17:05:09.
        // SimpleDateFormat formats in the device's default time zone.
        long nowGMT = new Date().getTime();
        SimpleDateFormat DateTimeFormatGMT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.UK);
        logEvent.putString("time_stamp", DateTimeFormatGMT.format(nowGMT));
        AnalyticsTracker.logEvent("logout", logEvent);
    }

    /**
     * captureLoginStatus is used to create a tag for login events.
     */
    private void captureLoginStatus(CommonResponse loginResponse, ResponseBody errorBody, String status) {
        CommonResponse commonResponse;
        String tagReason = "";
        // The login status stays "Failed" unless the code is 200. The reason stays empty on
        // success and for any other code.
        String loginStatus = "Failed";
        try {
            if (loginResponse != null) {
                if (errorBody != null) {
                    commonResponse = JsonUtils.fromJson(errorBody.string(), CommonResponse.class);
                } else {
                    commonResponse = loginResponse;
                }
                String statusCode = commonResponse.getStatusCode();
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
        // The user id is added only when one is stored, so events from logged-out users carry no
        // "user" key.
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
        Bundle bundle = new Bundle();
        // Requests in-app payment service type. The same partner setup is rebuilt in
        // checkCardAddedIntoSpay for the PaymentManager.
        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
        PartnerInfo partnerInfo = new PartnerInfo(getString(R.string.samsung_service_id), bundle);

        SamsungPay samsungPay = new SamsungPay(mMplBaseActivity, partnerInfo);
        try {
            samsungPay.getSamsungPayStatus(new StatusListener() {
                @Override
                public void onSuccess(int status, Bundle bundle) {
                    // Only SPAY_READY goes on to query for cards. Every other status, including
                    // unknown ones, marks Samsung Pay as unavailable.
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
            // This runs from the Samsung Pay status callback, so the fragment may already be
            // detached. With no context, the card check is skipped.
            if (getContext() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
                PartnerInfo partnerInfo = new PartnerInfo(Sydalio.getStringNoDefaultValue(getContext(), R.string.samsung_service_id), bundle);
                paymentManager = new PaymentManager(mMplBaseActivity, partnerInfo);
                paymentManager.requestCardInfo(new Bundle(), cardInfoListener);
            }
        } catch (Exception e) {
            Logger2.log(TAG, e);
        }
    }

    /**
     * Removes the receipt PDF kept in a hidden folder on external storage. A missing file is a
     * no-op, and a failed delete is not reported.
     */
    private void clearLocalStorageFiles() {
        File receiptFile = new File(Environment.getExternalStorageDirectory() + "/.FirstFuel",
                "Esso_Receipt.pdf");
        if (receiptFile.exists()) {
            if (receiptFile.delete()) {
                Logger2.log(TAG, "cleared cache files");
            }
        }
    }

    /**
     * Accepts a JSON flag sent either as a boolean or as a number. Any value that is not a Boolean
     * is cast to Double, and any nonzero value counts as true, e.g. 1.0 gives true and 0.0 gives
     * false. Other types throw ClassCastException.
     */
    private boolean convertWhatsNewFlagToBool(Object jsonObj) {
        if (jsonObj instanceof Boolean) {
            return ((Boolean) jsonObj);
        } else {
            return ((Double) jsonObj) != 0;
        }
    }

    private void dashboardUIWithNoCardAdded() {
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
        // The PIN-setup prompt is shown only when all of these hold: a secure PIN is required, no
        // fingerprint status is set, the app is offline or a payment type exists, and no fuel
        // filter keys are present. Otherwise the add-payment flow below is used.
        if (Config.isSecurePinRequired() && !FirstFuelApplication.getInstance().isPinSet() && (FirstFuelApplication.getInstance()
                .isOfflineMode() || isPaymentTypeAvailable) && !FirstFuelApplication.getInstance().hasFuelFilterKeys()) {
            Sydalio.setText(mHelpMsg, getString(R.string.pin_entry_help_msg));
            Sydalio.setText(mRegisterBtn, getString(R.string.pint_entry_btn_text));
            mPinOrCardImageView.setVisibility(View.VISIBLE);
            mPinOrCardImageView.setImageResource(R.drawable.set_p_in);
        } else {
            // The full-screen no-payment layout replaces the inline help text. Its button is wired
            // to this fragment's onClick.
            if (UiUtils.showsNoPaymentLayout() && AppConstants.isNoPaymentLayoutEnabled) {
                mMplBaseActivity.findViewById(R.id.no_payment_added_lyt).setVisibility(View.VISIBLE);
                TextView addPaymentBtn = (TextView) mMplBaseActivity.findViewById(R.id.add_payment_method_btn);
                addPaymentBtn.setOnClickListener(this);
                Sydalio.setText(mRegisterBtn, getString(R.string.lid_add_payment_btn));
            } else {
                mRegisterBtn.setVisibility(View.VISIBLE);
                // Both branches set the same label, so the PIN setting does not change the button
                // text here.
                if (Config.isSecurePinRequired()) {
                    Sydalio.setText(mRegisterBtn, getString(R.string.lid_add_payment_btn));
                } else {
                    Sydalio.setText(mRegisterBtn, getString(R.string.lid_add_payment_btn));
                }
                mHelpMsg.setVisibility(View.VISIBLE);
                Sydalio.setText(mHelpMsg, getString(R.string.dashboard_add_pay_txt));
            }
            // The card image is set only in the add-payment path. It appears when a card is stored
            // or Samsung Pay is enabled.
            if (UiUtils.isCardAdded() || Config.isSamsungPaySupported()) {
                mPinOrCardImageView.setVisibility(View.VISIBLE);
                mPinOrCardImageView.setImageResource(R.drawable.dashboard_card);
            }
        }
    }

    // showing Card Expiry message
    private void displayCardExpiryMsgIfExists(ResponseData responseData) {
        if (responseData.getFeatureList() != null) {
            // An expiry flag of 1 puts the whole app into offline mode, even when there is no card
            // holder message to show.
            if (responseData.getFeatureList().getCardExpiryEnabled() == 1) {
                FirstFuelApplication.getInstance().setOfflineMode(true);
                if (responseData.getCardHolderMessage() != null) {
                    showCardExpiryMsg(responseData.getCardHolderMessage(), responseData);
                }
            }
        }
    }

    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = null;
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        // Asks for high accuracy updates every 10 s (10 * 1000 ms), accepting them as often as
        // every 5 s (5 * 1000 ms). Only the settings check uses this request; no updates are
        // started here.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // With setAlwaysShow(true), the resolution dialog does not offer a "never" choice, so the
        // user is asked every time.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Logger2.log(TAG, "All location settings are satisfied.");
                        break;
                    // The resolution is started on the activity, so its result reaches the
                    // activity's onActivityResult under REQUEST_LOCATION.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Logger2.log(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result  in onActivityResult().
                            status.startResolutionForResult(mMplBaseActivity, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    // When the dialog cannot fix the settings, this opens the system location
                    // settings instead. It is started from the fragment, so the result comes back
                    // to this fragment under the same REQUEST_LOCATION code. Any other status code
                    // is ignored.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Logger2.log(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION);
                        break;
                }
            }
        });
    }




}
