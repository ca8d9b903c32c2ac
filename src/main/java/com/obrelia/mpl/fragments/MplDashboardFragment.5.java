package com.obrelia.mpl.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.model.customerdetails.CarWash;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.natasa.progressviews.CircleProgressBar;
import com.natasa.progressviews.utils.OnProgressViewListener;
import java.util.ArrayList;
import java.util.Observer;
import retrofit2.Response;

import unnamed.CouponsAdapter;

public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback, View.OnClickListener, Animation.AnimationListener, FragmentEventListener, BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {

    private static final String TAG = MplDashboardFragment.class.getSimpleName();

    private View ffCarWashDivider;
    private LinearLayout loggedInBottomLyt;
    private int mProgress = 0;


    /**
     * Other billing options info text.
     */
    private TextView mPayOutSideBtn;

    /**
     * Other billing options info text.
     */
    private TextView mLearnMore;

    private TextView mLearnMoreNector;

    // E-Coupon Items

    private RecyclerView mECouponRecyclerView;


    /**
     * Left Divider.
     */
    private View mDeviderLeft;

    /**
     * Right Divider.
     */
    private View mDevideRight;

    /**
     * Nectar balance.
     */
    private TextView mNectarBalance;

    /**
     * Earned loyalty points.
     */
    private TextView mEarnedLoyaltyPoints;

    /**
     * Greet message before login.
     */
    private TextView mGreetingMsg;

    /**
     * Greet message before login for social login layouts.
     */
    private TextView mSocialmGreetingMsg;
    /**
     * Congratulation message after registration.
     */
    private TextView mCongratulationMsg;

    /**
     * Help message before registration.
     */
    private TextView mHelpMsg;

    /**
     * Msg to alert registered users.
     */
    private TextView mAlreadyRegisteredBtn;

    /**
     * Btn to register user into system.
     */
    private TextView mRegisterBtn;

    /**
     * Btn to show login screen.
     */
    private Button mDashboardLoginBtn;

    /**
     * Login-with text.
     */
    private TextView mDashboardLoginwith;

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
     * Facebook login button for r1.
     */
    private View mFacebookBtnforR1;

    /**
     * Twitter login button.
     */
    private View mTwitterBtn;
    /**
     * Twitter login button for r1.
     */
    private View mTwitterBtnforR1;

    /**
     * LinkedLn login button.
     */
    private View mLinkedlnBtn;
    /**
     * LinkedLn login button for r1.
     */
    private View mLinkedlnBtnforR1;

    /**
     * Dashboard layout.
     */
    private ViewGroup dash_board_layout;

    /**
     * RegisterBtn, showed before login.
     */
    private Button mSocialRegBtn;

    /**
     * Btn to continue as a quest user.
     */
    private Button mContinueAsAquestBtn;

    /**
     * 'OR' text.
     */
    private TextView mOrBtn;

    /**
     * Dashboard item for start at station.
     */
    private RelativeLayout mStartOptionLayout;

    /**
     * Animations.
     */
    private Animation mAnimFadeIn1, mAnimFadeIn2;

    /**
     * flag to identify animation.
     */
    private boolean mIsAppeared = false;

    private boolean mIsFromStartBtnTapped;

    /**
     * Images to show left image before animation.
     */
    private ImageView mInnerImg, mOuterImg, mQuickImage;

    /**
     * Progress Bar to show progress before animation.
     */
    private CircleProgressBar mCircleProgressBar;

    /**
     * To handle Delay between animations.
     */
    private Handler mHandler;

    /**
     * Pin or payment card image.
     */
    private ImageView mPinOrCardImageView;
    /**
     * Car wash layout.
     */
    private LinearLayout mCarWashLayout;

    /**
     * Car wash value.
     */
    private TextView mCarWahCodeTv;


    private TextView mPayInsideBtn;

    /**
     * Name of the logged-in user.
     */
    private TextView mUserName;

    /**
     * Car wash field.
     */
    private TextView mCarWashMessageTv,mCarWashTypeTv;

    /**
     * App logo image view.
     */
    private ImageView mAppLogoImageView;

    private View carWashLeftDivider;

    private View offersLeftDivider;
    private ImageView loyalotyTopIcon;
    private ImageView loyalitySideIcon;
    /**
     * First FUEL offers bottom layout
     */
    private View mFirstFuelOffersBottomLyt;
    private ViewGroup mFuelFinderLayout, carWashBottomLayout;

    private View nonLoggedInBottomLyt;

    /**
     * Show distance to nearest Station.
     */
    private TextView mFuelFinderDistance;

    /**
     * Nearest station information DTO
     */
    private StationList mNearestStationInfo;

    /**
     * webview Static promo section Layout.
     */
    private LinearLayout staticPromoLayout;
    /**
     * Carwash response dtos
     */
    private ResponseData mWashCodeResponse;

    private BiometricHelper fingerPrintUtils;
    /**
     * Active Carwash list
     */
    private final ArrayList<WashCodes> mActivelist = new ArrayList<>();
    /**
     * Used/Expired Carwash List
     */
    private final ArrayList<WashCodesUsedOrExpired> mExpiredlist = new ArrayList<>();

    private LinearLayout mOffersLayout;
    private LinearLayout mLoyaltyLayout,mLoyaltyLayoutNector;

    private TextView loyalityDetailsTxt;
    /**
     * Hosting activity.
     */
    private MplBaseActivity mMplBaseActivity;
    /**
     * To show no network error dialog.
     */
    private AlertDialog mNoNetworkDialog;

    /**
     * AlertDialog for expired card.
     */
    private AlertDialog mCardExpiryAlertDialog;

    private WebView offersWebView;

    private AlertDialog.Builder alertDialogBuilder;

    private AlertDialog alertDialog;

    /**
     * Layout which will be visible for new users or users without any payment cards.
     */
    private View mNoPaymentAddedLyt;

    /**
     * Shows the message of the verify email response.
     *
     * @param response verify email response
     */
    private void handleVerifyEmailSuccessResponse(Response<CommonResponse> response) {
        // A response without a body shows no message.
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
            // A null status code or anything other than "200" (compared ignoring case) skips the
            // whole update, so the lists and the car wash UI stay as they were.
            if (mCarWashResponse.getStatusCode() != null && mCarWashResponse.getStatusCode().equalsIgnoreCase("200")) {
                if (mCarWashResponse.getResponseData() != null) {
                    mWashCodeResponse = mCarWashResponse.getResponseData();
                    if (mWashCodeResponse.getWashCodes() != null && mWashCodeResponse.getWashCodes().size() > 0) {
                        // The active list is replaced only when the response carries at least one
                        // code; a null or empty list leaves the previous active codes in place.
                        mActivelist.clear();
                        mActivelist.addAll(mWashCodeResponse.getWashCodes());
                    }
                    if (mWashCodeResponse.getWashCodesUsedOrExpired() != null &&
                            mWashCodeResponse.getWashCodesUsedOrExpired().size() > 0) {
                        mExpiredlist.addAll(mWashCodeResponse.getWashCodesUsedOrExpired());
                    }

                    // This runs even when no active code is present, so the car wash UI can show
                    // its empty state.
                    showCarWashUI(mActivelist);
                    // The on-site check needs both a known nearest station and at least one active
                    // code.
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
        // Hides the progress dialog so a failed load doesn't leave it on screen. INVISIBLE keeps
        // the view's layout space, unlike GONE.
        UiUtils.hideProgress();
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Hide, show UI as per Animation.
     */
    private void hideDashboardOldUI() {
        Log.d("hideDashboardOldUI","yes");
        // With the sign-in link disabled, the guest button is removed from layout entirely instead
        // of being hidden.
        if (AppConstants.signInLinkDisabled) {
            mContinueAsAquestBtn.setVisibility(View.GONE);
        }
        mFacebookBtn.setVisibility(View.INVISIBLE);
        mTwitterBtn.setVisibility(View.INVISIBLE);
        mLinkedlnBtn.setVisibility(View.INVISIBLE);

        mFacebookBtnforR1.setVisibility(View.INVISIBLE);
        mTwitterBtnforR1.setVisibility(View.INVISIBLE);
        mLinkedlnBtnforR1.setVisibility(View.INVISIBLE);

        // These views are made INVISIBLE rather than GONE, so they keep their space until they are
        // shown again.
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

       // The offers web view stays as it is only when an activity is attached and the
       // EMAIL_VERIFIED preference is true. In every other case it is removed.
       if(mMplBaseActivity!=null && PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")){
       }else{
           offersWebView.setVisibility(View.GONE);
       }

        mHelpMsg.setVisibility(View.INVISIBLE);

        mAlreadyRegisteredBtn.setVisibility(View.INVISIBLE);

        mUserName.setVisibility(View.INVISIBLE);

        staticPromoLayout.setVisibility(View.GONE);

        // mNoPaymentAddedLyt is looked up only under the conditions checked in initView, so it can
        // still be null here.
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

        // The dialog is built once up front with the app dialog theme.
        alertDialogBuilder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogTheme);
        alertDialog = alertDialogBuilder.create();

        // The toolbar is hidden only when the bottom tab bar is both enabled in config and
        // currently shown. Otherwise it is made visible again.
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

        // Both branches clear the click listener and hide the guest button. They differ only in
        // the text and colour of the already-registered label. The listener is set again further
        // down.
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
        // These are two separate Animation instances from the same resource, so each can run and
        // report on its own. Both report to this fragment, so the callbacks must tell them apart
        // by instance.
        mAnimFadeIn1 = AnimationUtils.loadAnimation(mMplBaseActivity, R.anim.fade_in);
        mAnimFadeIn2 = AnimationUtils.loadAnimation(mMplBaseActivity, R.anim.fade_in);
        mInnerImg = view.findViewById(R.id.dashboard_start_option_inner_img);
        mOuterImg = view.findViewById(R.id.dashboard_start_option_outer_img);
        mQuickImage = view.findViewById(R.id.car_wash_img);
        mCircleProgressBar = view.findViewById(R.id.dashboard_circle_progress);
        // Progress starts at zero each time the view is built.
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
        nonLoggedInBottomLyt.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        // The already-registered label is tappable only while the sign-in link is enabled.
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

        // findViewById returns null when the id isn't in the inflated layout, so this button is
        // optional.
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
        // These two views are looked up only for the no-payment layout, or for the alternate
        // dashboard with e-coupons. In every other case the fields stay null, and code using them
        // must check.
        if (UiUtils.showsNoPaymentLayout()||(UiUtils.isAlternateRegion() && AppConstants.eCouponsEnabled)) {
            mNoPaymentAddedLyt = view.findViewById(R.id.no_payment_added_lyt);
            mECouponRecyclerView = view.findViewById(R.id.ecoupons_list_view);
        }
        mPayInsideBtn = view.findViewById(R.id.pay_inside_btn);
        mPayInsideBtn.setOnClickListener(this);
        offersWebView = view.findViewById(R.id.offers_webview);
        WebSettings offersWebSettings = offersWebView.getSettings();
        offersWebSettings.setJavaScriptEnabled(true);
        offersWebView.setScrollbarFadingEnabled(false);
        offersWebView.setVerticalScrollBarEnabled(false);
        offersWebView.setHorizontalScrollBarEnabled(false);
        offersWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        offersWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        offersWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // The WebResourceRequest overload exists from API 23. It forwards to the older
            // overload so that both paths end in handleWebViewOnError.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // If the description or URL is missing, a generic network error text and a blank
                // URL are passed instead.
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
                // Consuming only ACTION_MOVE stops the WebView from scrolling, while taps and
                // other events still reach it.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        // Disable Long Click for Items in Web View
        offersWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });
    }

    /**
     * Default ui setup for animation.
     */
    private void initialUISetUpForAnimation() {
        // A non-empty filter value is shown as the user name and also written into the cached
        // customer details as the display name, so later reads of the details match. The name is
        // hidden for guest users.
        if (!TextUtils.isEmpty(mMplBaseActivity.getCurrentFilter())) {
            Sydalio.setText(mUserName, mMplBaseActivity.getCurrentFilter());
            mUserName.setVisibility(FirstFuelApplication.getInstance().isGuestMode() ? View.GONE : View.VISIBLE);

            if(FirstFuelApplication.getInstance().getCommonResponse() != null) {
                ResponseData responseDTO = FirstFuelApplication.getInstance().getCommonResponse().getResponseData();
                if(responseDTO != null)
                    responseDTO.setDisplayName(mMplBaseActivity.getCurrentFilter());
            }
        }
        // Open alerts are dismissed before the dashboard animation restarts.
        if(mCardExpiryAlertDialog != null && mCardExpiryAlertDialog.isShowing()){
            mCardExpiryAlertDialog.dismiss();
        }
        if(mNoNetworkDialog != null && mNoNetworkDialog.isShowing())
            mNoNetworkDialog.dismiss();
        Sydalio.setText(mGreetingMsg, setGreetingMsg());

        // The no-argument Handler binds to the looper of the calling thread. A fresh one is
        // created on every setup.
        mHandler = new Handler();

        // Resetting these fields makes the start-option animation sequence run again from the
        // beginning.
        mProgress = 0;
        mIsAppeared = false;
        mIsFromStartBtnTapped = false;
        mStartOptionLayout.setVisibility(View.INVISIBLE);
        dash_board_layout.setVisibility(View.INVISIBLE);
        mOuterImg.setVisibility(View.INVISIBLE);
        mInnerImg.setVisibility(View.INVISIBLE);
        mCongratulationMsg.setVisibility(View.INVISIBLE);

        // dash_board_layout was just made INVISIBLE, so the else branch reduces to hiding the web
        // view whenever email isn't verified or no activity is attached.
        if(mMplBaseActivity!=null && PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")){
        }else if(dash_board_layout.getVisibility() != View.VISIBLE){
            offersWebView.setVisibility(View.GONE);
        }

        mQuickImage.setVisibility(View.VISIBLE);


        // This fragment receives both fade-in callbacks and the circle progress updates.
        mAnimFadeIn1.setAnimationListener(this);
        mAnimFadeIn2.setAnimationListener(this);
        mCircleProgressBar.setOnProgressViewListener(this);

        //Update UI.
        handleFingeprintPromptDisplay();
    }
}
