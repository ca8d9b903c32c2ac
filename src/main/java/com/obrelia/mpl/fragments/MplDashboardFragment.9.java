package com.obrelia.mpl.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.sydalio.android.Sydalio;
import com.facebook.CallbackManager;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.AddDeutschlandCardActivity;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplOffersActivity;
import com.obrelia.mpl.activity.MplPayInsideActivity;
import com.obrelia.mpl.activity.MplPumpSelectionActivity;
import com.obrelia.mpl.activity.MplSetPreAuthAmountActivity;
import com.obrelia.mpl.activity.MplStationOffersActivity;
import com.obrelia.mpl.activity.TrumfIntroActivity;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.model.pushtoken.UpdatePushTokenRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.natasa.progressviews.utils.OnProgressViewListener;

import io.branch.referral.Branch;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;
import unnamed.CouponsAdapter;

/**
 * Dashboard screen. It checks the stored login with the server and draws either the logged-in or
 * the logged-out dashboard. It also routes taps and handles results coming back from the screens
 * it starts.
 */
public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback, View.OnClickListener,
        Animation.AnimationListener, FragmentEventListener, BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {
    private static final String TAG = MplDashboardFragment.class.getSimpleName();
    private RelativeLayout mDashboardLyt;
    private WebView offersWebView;
    private ImageView mPinOrCardImageView;
    private Animation mAnimFadeIn2;
    private ImageView mOuterImg;
    private MplBaseActivity mMplBaseActivity;
    private View mFacebookBtn, mLinkedlnBtn, mTwitterBtn;
    private View mFacebookBtnforR1, mLinkedlnBtnforR1, mTwitterBtnforR1;
    private boolean mShowLoader;
    private CallbackManager mCallbackManager;
    private boolean mBackPressedOnFacebook;
    private String mBundleValue;
    private boolean mLoggedInContentLoaded;
    private ViewGroup mFuelFinderLayout, carWashBottomLayout;
    private StationList mNearestStationInfo;
    private boolean mEntering;
    private String mProximitySiteId = "";
    private LinearLayout mOffersLayout;
    private ArrayList<String> mOffersList = new ArrayList<>();
    private List<Offers> mEcouponList = new ArrayList<>();
    private boolean mIsAppeared = false;
    private TextView mPayOutSideBtn, mNectarBalance;
    private boolean mIsFromStartBtnTapped;
    private boolean mFingerprintFailed = false;
    Intent intent = null;

    private void updatePushTokenToServer(String token) {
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

    /**
     * Only the stored text "null" counts as logged out and leads to the logged-out screen. Any
     * other stored id, empty included, is sent to the server for validation.
     */
    private void validateUser() {
        String userId = com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String uat = com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        if (!"null".equals(userId)) {
            CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(uat));
            boolean isTipsScreenShown = PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_TIPS_SCREEN_SHOWN");
            // For the Nectar brand with Nectar enabled, the what's-new flag is always sent as
            // true; every other brand sends the stored "whats_new" preference.
            Call<CommonResponse> commonResponse = carWashApi.getCustomerDetails(!UiUtils.isNectarMarket() && !AppConstants.nectarEnabled ?
                    RequestParams.buildValidateUserParams(userId, PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_WELCOME_MESSAGE"), isTipsScreenShown, PreferenceStore.getInstance(mMplBaseActivity).getBoolean("whats_new")) :
                    RequestParams.buildValidateUserParams(userId, PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_WELCOME_MESSAGE"), isTipsScreenShown, true));
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                // mShowLoader works as a one-shot skip: when set, this call shows no loader and
                // clears the flag, so the next call shows it again. On the first dashboard load
                // the loader only appears when the bundle value is "loadDashboard", in any letter
                // case.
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
                        // These two steps run before the isAdded() check, so pay cards load and
                        // the first-load flag clears even when the fragment has already detached.
                        loadPayCardDetails(getContext());
                        if (FirstFuelApplication.getInstance().isFirstDashboardLoad()) {
                            FirstFuelApplication.getInstance().setFirstDashboardLoad(false);
                        }
                        // Everything below touches views, resources or startActivity, which need
                        // the fragment to be attached.
                        if (!isAdded()) return;
                        if (response.body() != null) {
                            CommonResponse commonResponse = response.body();
                            if (UiUtils.isTrumfMarket() && response.body().getResponseData() != null && !response.body().getResponseData().isLoyaltyadded() &&
                                    FirstFuelApplication.getInstance().isShowTrumfIntro()) {
                                startActivity(new Intent(mMplBaseActivity, TrumfIntroActivity.class));
                                FirstFuelApplication.getInstance().setShowTrumfIntro(false);
                            }
                            // The pending-reload flags are cleared for any response with a body,
                            // before the forced-logout exit, so a forced logout does not leave
                            // them set.
                            FirstFuelApplication.getInstance().setDashboardRefresh(false);
                            FirstFuelApplication.getInstance().setProfileReloadPending(false);
                            FirstFuelApplication.getInstance().setCardsReloadPending(false);
                            handleOffersUI(FirstFuelApplication.getInstance().getConfigResponse());
                            // forceLogout is a shared one-shot flag. It logs out once, resets
                            // itself and skips the rest of the response handling.
                            if (AppConstants.forceLogout) {
                                logoutAccountDetails();
                                AppConstants.forceLogout = false;
                                return;
                            }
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
                               // The language-file text is formatted with a single string
                               // argument. The balance is rounded to a whole number first, e.g.
                               // 1234.6 gives "1235".
                               String mNectarPoint = Sydalio.getStringNoDefaultValue(MplDashboardFragment.this.getContext(), R.string.fuel_points_nectar);
                               mNectarPoint = String.format(mNectarPoint, String.valueOf(Math.round(commonResponse.getResponseData().getPointsBalance())));
                               Sydalio.setText(mNectarBalance, mNectarPoint);
                           }
                            FirstFuelApplication.getInstance().setDefaultPaymentType(commonResponse.getResponseData().getDefaultCardType());
                            // Exceptions while storing ids are swallowed so that the what's-new
                            // check and handleValidateUserResponse below still run.
                            try {
                                if (commonResponse.getResponseData().getConsumerId() != null) {
                                    com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).putString("USER_ID", commonResponse.getResponseData().getConsumerId());
                                }
                                if (commonResponse.getResponseData().getDeviceToken() != null)
                                    com.obrelia.mpl.utils.PreferenceStore.getInstance(mMplBaseActivity).putString("device_tk", commonResponse.getResponseData().getDeviceIdentifier());
                            } catch (Exception e) {
                            }
                            // What's-new appears only when the server flag converts to true and
                            // the app-wide whatsNewEnabled switch is on.
                            if ((commonResponse.getResponseData().getShowWhatsNewScreen() != null &&
                                    convertWhatsNewFlagToBool(commonResponse.getResponseData().getShowWhatsNewScreen())) && AppConstants.whatsNewEnabled) {
                                showWhatsNewScreen();
                            }

                            // This runs last, so it sees the default card type and user id that
                            // were stored just above.
                            handleValidateUserResponse(commonResponse);
                        } else {
                            // A response without a body still shows the dashboard layout, so the
                            // error prompt does not sit over a hidden screen.
                            mDashboardLyt.setVisibility(View.VISIBLE);
                            UiUtils.hideProgress();
                            UiUtils.handleErrorResponse(mMplBaseActivity, response);
                            new AnalyticsTracker().init(mMplBaseActivity);
                            new AnalyticsTracker().logApiError(getClass().getSimpleName(),
                                    String.valueOf(response.code()), response.message(), true);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // Marking the logged-in content as not loaded lets the next attempt load
                        // it again.
                        mLoggedInContentLoaded = false;
                        mDashboardLyt.setVisibility(View.VISIBLE);
                        UiUtils.hideProgress();
                        UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", t.getMessage(), true);
                    }
                });
            } else {
                mLoggedInContentLoaded = false;
                // getString throws IllegalStateException when the fragment is not attached; the
                // catch only logs it.
                try {
                    UiUtils.hideProgress();
                    mDashboardLyt.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(getActivity(), Sydalio.getString(getString(R.string.network_error_prompt2), ""));
                } catch (Exception e) {
                    Logger2.logError(TAG, e);
                }
            }
        } else {
            mLoggedInContentLoaded = false;
            showNonLoggedInDashBoardScreen();
        }
    }

    /**
     * Options bundle for starting an activity: pull_up animates the incoming screen and
     * push_up_unvisible the outgoing one.
     */
    public Bundle initAnimation() {
        return ActivityOptions
                .makeCustomAnimation(mMplBaseActivity, R.anim.pull_up,
                        R.anim.push_up_unvisible).toBundle();
    }


    /**
     * position must be a valid index into mEcouponList. The Nectar path switches to tab 2 and logs
     * the offer metadata. The others log the offer reference id, or "" when empty, and switch to
     * tab 0. The pending offer click is cleared on both paths.
     */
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
        FirstFuelApplication.getInstance().setOfferClickPending(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiUtils.applyWindowSettings(mMplBaseActivity);
        Logger2.log("onActivityCreated", "  MplDashboardFragmentcalled");
        if (savedInstanceState != null) {
            // Restores whether the start button had been tapped before the fragment was recreated.
            mIsFromStartBtnTapped = savedInstanceState.getBoolean("IS_START_BTN_TAPPED", false);
        }
        getFeatureListAPICall();
        initialUISetUpForAnimation();
        // The pump session and its response data are reset each time the dashboard is created.
        FirstFuelApplication.getInstance().setPumpSessionActive(false);
        FirstFuelApplication.setSelectedSite((com.obrelia.mpl.model.pump.ResponseData) null);
        showInAppMessageIfAny();
        clearLocalStorageFiles();
        String userID = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        // The Branch identity is set only for brands that are not pay-inside-only and only when a
        // non-empty user id is stored.
        if ((!UiUtils.isPayInsideOnlyBrand()) && (userID != null && !TextUtils.isEmpty(userID))) {
            Branch.getInstance().setIdentity(userID);
        }
        logDashboardAppLoginEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are checked with separate ifs, so each code reaches only its own block.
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
                // A null result intent is ignored here; the loader is already hidden.
                if (data != null)
                    getAccessTokenFromTwitterWeb(data);
            }
            if (requestCode == 128) {
                UiUtils.hideProgress();
                if (data != null)
                    getCodeFromFBWeb(data);
            }
            if (requestCode == 122) {
                // A stored LOG_OUT with no session refresh needed only rebuilds the dashboard.
                // Otherwise a new session token is generated.
                if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT") && !FirstFuelApplication.getInstance().isSessionRefreshRequired()) {
                    setUpDashboardUI();
                } else {
                    generateSessionToken();
                }
            }
            if (requestCode == 124) {
                // After the card screen returns, the user is validated again and the loyalty card
                // state is reapplied.
                validateUser();
                isDCLoyaltyAdded(FirstFuelApplication.getInstance().isLoyaltyAdded());
            }
            if (requestCode == 130) {
                mMplBaseActivity.selectTab(new Fragment(), 2);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 121 && resultCode != Activity.RESULT_CANCELED) {
                showErrorDialog();
            } else if (requestCode == 127 && resultCode != Activity.RESULT_CANCELED) {
                showNonLoggedInDashBoardScreen();
            }
            // A cancelled result for 128 hides the loader and falls back to the logged-out
            // dashboard.
            if (requestCode == 128) {
                UiUtils.hideProgress();
                showNonLoggedInDashBoardScreen();
            } else if (requestCode == 122) {
                // Records the failed or cancelled check before choosing between logout and keeping
                // the account.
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
        // Every result reaches the Facebook callback manager, including codes already handled
        // above. A cancellation is noted first in mBackPressedOnFacebook.
        if (mCallbackManager != null) {
            mBackPressedOnFacebook = (resultCode == Activity.RESULT_CANCELED);
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // mIsAppeared makes the ring swap happen only once, even if the animation ends again
        // later.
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
        // The host must be an MplBaseActivity; any other context makes this cast throw
        // ClassCastException.
        MplBaseActivity mMplBaseActivity1 = (MplBaseActivity) context;
        mMplBaseActivity1.setFragmentEventListener(this);
        this.mMplBaseActivity = mMplBaseActivity1;
        mMplBaseActivity1.setFragmentEventListener(this);
    }

    public void onBackPressed() {
        showExitPopup();
    }

    @Override
    public void onClick(View view) {
        // Reset on every tap, so only the pay-inside button leaves this set to true.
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
            // The regular and R1 copies of a social button are disabled together before the login
            // starts.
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
            onStartButtonTapped();
        } else if (viewId == R.id.firstfuel_stations || viewId == R.id.dashboard_fuel_finder_layout) {
            UiUtils.disableView(mFuelFinderLayout);
            navigateToFuelFinderScreen();
        } else if (viewId == R.id.dashboard_offers_lyt) {
            UiUtils.disableView(mOffersLayout);
            Intent mOffersIntent = new Intent(mMplBaseActivity, MplStationOffersActivity.class);
            // The offers list goes to the offers screen as an ArrayList extra under "OFFERS_URL".
            mOffersIntent.putExtra("OFFERS_URL", mOffersList);
            startActivity(mOffersIntent);
        } else if (viewId == R.id.car_wash_btm_lyt || viewId == carWashBottomLayout.getId()) {
            navigateToCarWashScreen();
        } else if (viewId == R.id.pay_inside_btn) {
            AppConstants.isPayInside = true;
            // Routing order: a pay-inside-only brand opens pay inside directly. With email
            // verified and the pre-auth screen already shown, pump selection opens. When the
            // pre-auth screen has not been shown, it opens, carrying station data only if a
            // nearest station is known. Otherwise the user is validated again with the start flags
            // set.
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
            showAlertMessageWithContinue(getContext(), false, true, true, false,true,false,false);
        }
    }
}
