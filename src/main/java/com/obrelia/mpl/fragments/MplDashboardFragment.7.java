package com.obrelia.mpl.fragments;
import android.Manifest;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;
import com.obrelia.mpl.activity.MplAddPaypalActivity;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplCarWashActivity;
import com.obrelia.mpl.activity.MplFuelFinderActivity;
import com.obrelia.mpl.activity.MplLocationActivity;
import com.obrelia.mpl.activity.MplLocationIdentifyActivity;
import com.obrelia.mpl.activity.MplNoStationsFound;
import com.obrelia.mpl.activity.MplOutdoorPaymentActivity;
import com.obrelia.mpl.activity.MplPinEntryActivity;
import com.obrelia.mpl.activity.MplPumpSelectionActivity;
import com.obrelia.mpl.activity.MplQRCodeScanActivity;
import com.obrelia.mpl.activity.MplRegistrationActivity;
import com.obrelia.mpl.activity.MplSetPreAuthAmountActivity;
import com.obrelia.mpl.activity.MplSumilatedAddPaypalActivity;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.configurations.FeatureFlags;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.oauthconstants.OAuth1AuthorizationHeaderBuilder;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.DeviceFingerprint;
import com.obrelia.mpl.utils.PreferenceStore;
import com.google.gson.JsonObject;
import com.natasa.progressviews.CircleProgressBar;
import com.natasa.progressviews.utils.OnProgressViewListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CouponsAdapter;
import unnamed.ApiClient;

/**
 * Dashboard initial entry point screen if user status is not logged in
 * <p>
 * 1- Start button will navigate user to the next step of the fueling flow
 * 2-Register button will navigate user to registration screen
 *          or to add paypal payment card if already registered
 * 3- Social Login buttons access
 */

public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback, View.OnClickListener,
        Animation.AnimationListener, FragmentEventListener, BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {
    private Button mSocialRegBtn;
    private TextView mRegisterBtn;
    private TextView mGreetingMsg;
    private TextView mUserName;
    private MplBaseActivity mMplBaseActivity;
    private StationList mNearestStationInfo;
    private boolean mEntering;
    /**
     * An empty string means no proximity site is known, and TextUtils.isEmpty checks for it.
     */
    private String mProximitySiteId="";

    private KeyguardManager mKeyguardManager;
    Intent intent = null;
    private boolean mIsFromStartBtnTapped;

    private Handler mHandler;
    private Runnable mTimer;
    private CircleProgressBar mCircleProgressBar;
    /**
     * This counts timer ticks, and only values 1 to 10 are shown on the bar.
     */
    private int mProgress = 0;

    private boolean mIsWelComeMessage; /*!< flag to enable/disable welcome message*/

    private ResponseData mWashCodeResponse;

    private void navigateToCarWashScreen() {
        FeatureFlags featureFlags = getFeatureList();
        // The car-wash flag must equal exactly 1. When the flag holds but the wash-code list is
        // null or empty, nothing happens and no toast is shown.
        if (featureFlags != null && featureFlags.getCarWashEnabled() == 1 &&
                mWashCodeResponse != null) {
            // One wash code goes straight to its detail screen, and more than one opens the list
            // screen under request code 106.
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
        Intent intent = new Intent(mMplBaseActivity, MplFuelFinderActivity.class);
        // Fuel finder needs a geo-location first, so without the flag the location screen opens
        // with action_fuel_finder to carry on to the finder.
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
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.init(getContext());
        analyticsTracker = new AnalyticsTracker();
        Timestamp ts = new Timestamp(new Date().getTime());
        String timestampString = ts.toString();
        AnalyticsTracker.recordTimestamp(timestampString, true);

        // Clears transaction, resource and offer state so a new fueling flow starts without
        // leftovers from the last one.
        FirstFuelApplication.getInstance().setPendingTransaction(null);
        FirstFuelApplication.getInstance().setPreAuthRequired(true);
        FirstFuelApplication.getInstance().setSelectedResource(null);
        FirstFuelApplication.getInstance().setSelectedRedeem(null);

        boolean isProgressShown = false;
        // A station exactly at the radius counts as inside: a distance of 500 against a radius of
        // 500 sets mEntering to true.
        if ((mNearestStationInfo != null) && (mNearestStationInfo.getDistanceValue() <= FirstFuelApplication.getInstance().getProximityRadius())) {
            mEntering = true;
        } else {
            mEntering = false;
        }

        Intent intent = null;
        // Branch order: the first-run pre-auth screen wins, then the location or geo-location
        // path, and only otherwise pump selection or location setup.
        if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
            intent = new Intent(mMplBaseActivity, MplSetPreAuthAmountActivity.class);
            intent.putExtra("FROM_DASHBOARD", true);
            if (mNearestStationInfo != null) {
                intent.putExtra("proximity_site_id", mProximitySiteId);
                intent.putExtra("inside_geofence", mEntering);
                intent.putExtra("site_data", mNearestStationInfo);
            }
        } else if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_LOCATION_SHOWN") || PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET")) {
            // Goes to the identify or no-stations screen when there is no proximity site and the
            // nearest station is known, has no mobile pay and lies outside the geofence.
            if (TextUtils.isEmpty(mProximitySiteId) && (mNearestStationInfo != null) && (!mNearestStationInfo.getHasMobilePay()) && (!mEntering)) {
                intent = new Intent(mMplBaseActivity, UiUtils.isLocationFlowOnly() ? MplNoStationsFound.class : MplLocationIdentifyActivity.class);
            } else {
                if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET")) {
                    // A station inside the geofence without mobile pay gets the outdoor payment
                    // screen instead of identification.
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
                    if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_QR_CODE_SET")) {
                        try {
                            if (UiUtils.isLocationFlowOnly()) {
                                // The permission request fires only when both fine and coarse
                                // location are denied; either grant alone goes straight to the
                                // no-stations screen.
                                if ((ContextCompat.checkSelfPermission(mMplBaseActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                                        ContextCompat.checkSelfPermission(mMplBaseActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    // Request code 10 identifies this location permission request.
                                    MplDashboardFragment.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                            10);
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
            // Which screen opens here depends on whether pump selection is enabled: pump selection
            // if it is, location setup if not.
            intent = new Intent(mMplBaseActivity, AppConstants.pumpSelectionEnabled?MplPumpSelectionActivity.class:MplLocationActivity.class);
        }
        // isProgressShown is true only when a location permission request was just issued, so no
        // screen opens until that request returns under code 10; a null intent also opens nothing.
        if (!isProgressShown && null != intent) {
            startActivity(intent, ActivityOptions.makeCustomAnimation(mMplBaseActivity, R.anim.fade_in_main, R.anim.fade_out_main).toBundle());
        }
    }

    /**
     * Method to handle the Register button: registration, PIN entry or adding a payment method
     */
    private void onRegisterButtonTapped() {
        // The action is chosen from the button's current label, matched case-insensitively against
        // string resources, so changing a label text changes which branch runs.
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
            FirstFuelApplication.getInstance().setPreAuthRequired(true);
            Intent intent = new Intent(mMplBaseActivity, MplPinEntryActivity.class);
            intent.putExtra("source_screen", MplDashboardFragment.class.getSimpleName());
            // PIN entry opens under request code 108 with this fragment's simple class name as
            // source_screen.
            startActivityForResult(intent, 108);
            mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            FirstFuelApplication.getInstance().setPreAuthRequired(true);
            if (UiUtils.isSimulatedMode()) {
                Intent intent = new Intent(getActivity(), MplSumilatedAddPaypalActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", true);
                // Both add-payment paths use request code 100, whether in simulator mode or not.
                startActivityForResult(intent, 100);
                mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                analyticsTracker.init(getContext());
                analyticsTracker = new AnalyticsTracker();
                analyticsTracker.trackScreen(MplDashboardFragment.class.getSimpleName(), "Add Payment Method", true);
                // The from_registration_flow flag is set to false before the add-PayPal screen
                // opens from the dashboard.
                PreferenceStore.getInstance(getContext()).putBoolean("from_registration_flow", false);

                Intent intent = new Intent(mMplBaseActivity, MplAddPaypalActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", true);
                // FROM_PAYPAL is added only when PayPal is enabled.
                if (Config.isPaypalSupported()) {
                    intent.putExtra("FROM_PAYPAL", true);
                }
                startActivityForResult(intent, 100);
                mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    private void onStartButtonTapped() {
        PreferenceStore.getInstance(FirstFuelApplication.getInstance()).getString("USER_ID");
        String deviceID = PreferenceStore.getInstance(mMplBaseActivity).getString("device_per_id");
        // The literal text "null" is treated the same as an empty stored device id.
        if ((deviceID.equalsIgnoreCase("null") || TextUtils.isEmpty(deviceID))) {
            // Fingerprint collection runs on its own thread, so the tap handler returns without
            // waiting for it.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceFingerprint.collect(mMplBaseActivity.getApplication());
                }
            });
            thread.start();
        }

        // The outside-UK check comes before the network check, so its toast wins even when
        // offline.
        if(UiUtils.isRegionRestricted(mMplBaseActivity) && FirstFuelApplication.getInstance().getOutsideUkFlag() == 1){
            UiUtils.showToast(mMplBaseActivity,getString(R.string.cannot_use_outside_uk_txt));
        }
        else if (!UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showToast(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        } else {
            if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")) {
                navigateToNextScreenOnEmailVerification();
            } else {
                // Marks that validation started from Start and switches on offline mode before
                // validateUser runs.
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
            FirstFuelApplication.getInstance().setPreAuthRequired(true);
            Intent intent = new Intent(mMplBaseActivity, MplPinEntryActivity.class);
            intent.putExtra("source_screen", MplDashboardFragment.class.getSimpleName());
            startActivityForResult(intent, 108);
            mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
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
        // Each provider has two view ids, and both start the same login after the provider is
        // recorded and social login is marked as in progress.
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
        int timeOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
        // A detached fragment has no resources, so it returns an empty greeting before any
        // getResources call.
        if(!isAdded())
            return "";
        String greeting_message = "";
        // Hours 18–23 get the evening text, 12–17 the noon text, and 6–11 as well as 0–5 both get
        // the morning text.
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
        String welcomeMsg;
        String siteName = "";
        // The site name is shown with a welcome-to heading only when the station has mobile pay.
        // Otherwise the plain welcome heading is used, with the name, or empty text when it is
        // null or empty.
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

    /**
     * The first tick runs 500 ms after the call and then every 40 ms. Only ticks 1 to 10 move the
     * bar, so it is full about 900 ms after start, but the runnable keeps reposting itself after
     * that.
     */
    private void setTimer() {
        mTimer = new Runnable() {
            @Override
            public void run() {
                ++mProgress;
                if (mProgress <= 10) {
                    if (mMplBaseActivity != null) {
                        mMplBaseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress bar is touched only through runOnUiThread, and the
                                // update is skipped once mMplBaseActivity is null.
                                mCircleProgressBar.setProgress(mProgress);

                            }
                        });
                    }
                }
                mHandler.postDelayed(this, 40);
            }
        };
        mHandler.postDelayed(mTimer, 500);
    }
    /**
     * Method to enable Dashboard UI with Start, Register, Social Reg. buttons
     */
    private void setUpDashboardUI() {
        mIsWelComeMessage = PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_WELCOME_MESSAGE");
            // A live session with session data, or a set LOG_OUT flag, reuses the cached response;
            // every other case goes back to validateUser.
            if ((!FirstFuelApplication.getInstance().isSessionExpired() && FirstFuelApplication.getInstance().getCommonResponse() != null)
                || PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
            if (FirstFuelApplication.getInstance().getCommonResponse() != null) {
                CommonResponse commonResponse = FirstFuelApplication.getInstance().getCommonResponse();
                // The email counts as verified only when getEmailValidated equals the faq_one
                // string, and then the cached response is handled without another validation.
                if (!getString(R.string.faq_one).equals(commonResponse.getResponseData().getEmailValidated())){
                    validateUser();
                } else {
                    handleValidateUserResponse(FirstFuelApplication.getInstance().getCommonResponse());
                }
            } else {
                showNonLoggedInDashBoardScreen();
            }

        } else {
            validateUser();
        }
    }

    private void shareViaTwitter(String token, String secret) {
        UiUtils.showProgress(mMplBaseActivity);

        // A post is built only for a non-empty token.
        if (!token.equals(""))   {
            // The share text goes in the status parameter, followed by the store URL, and only the
            // URL is percent-encoded.
            Call<JsonObject> twitterPost = ApiClient.createTwitterService(token, secret, "").post("https://api.twitter.com/1.1/statuses/update.json?status=" + getString(R.string.share_content_desc)+" "+ OAuth1AuthorizationHeaderBuilder.encodeURIComponent(getString(R.string.app_play_store_url)));
            // The call is enqueued only when a network is available; offline, the progress
            // indicator is hidden and a toast is shown.
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                twitterPost.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The progress indicator is hidden for every response code, and only a
                        // transport failure reports an error.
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
            // createConfirmDeviceCredentialIntent returns null when the device has no secure lock
            // screen, and in that case no prompt opens.
            intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        }
        if (intent != null) {
            // The auth-pending flag is set before the credential screen starts under request code
            // 122.
            FirstFuelApplication.getInstance().setAuthPending(true);
            startActivityForResult(intent, 122);
        }
    }

}
