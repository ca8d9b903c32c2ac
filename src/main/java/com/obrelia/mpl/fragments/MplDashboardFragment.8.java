package com.obrelia.mpl.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplEditPaymentCardActivity;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.customerdetails.CardDetail;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.social.SocialLoginRequest;
import com.obrelia.mpl.model.userdata.SocialUserInfo;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.natasa.progressviews.utils.OnProgressViewListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CouponsAdapter;
import unnamed.ApiClient;

/**
 * Dashboard screen. It switches between logged-in and non-logged-in layouts and shows car wash
 * codes, promos, card expiry notices and the social login flow. It also listens for biometric,
 * dialog, animation and progress events.
 */
public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback, View.OnClickListener, Animation.AnimationListener, FragmentEventListener, BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {
    private static final String TAG = MplDashboardFragment.class.getSimpleName();
    private final ArrayList<WashCodes> mActivelist = new ArrayList<>();
    private ViewGroup dash_board_layout;
    private View mTwitterBtn;
    private View mLinkedlnBtn;
    private View mFacebookBtn;
    private View mFacebookBtnforR1;
    private View mTwitterBtnforR1;
    private View mLinkedlnBtnforR1;
    private MplBaseActivity mMplBaseActivity;
    private Button mDashboardLoginBtn;
    private RelativeLayout mSocialLoginlayout;
    private RelativeLayout mSocialLoginlayoutforR1;
    private TextView mSocialmGreetingMsg;
    private TextView mUserName;
    private TextView mGreetingMsg;
    private TextView mDashboardLoginwith;
    private TextView mOrBtn;
    private View mDeviderLeft;
    private View mDevideRight;
    private Button mSocialRegBtn;
    private Button mContinueAsAquestBtn;
    private ImageView mAppLogoImageView;
    private TextView mHelpMsg;
    private TextView mRegisterBtn;
    private TextView mAlreadyRegisteredBtn;
    private LinearLayout mCarWashLayout;
    private ViewGroup carWashBottomLayout;
    private TextView mCarWahCodeTv, mCarWashMessageTv;
    private LinearLayout staticPromoLayout;
    private TextView mCarWashTypeTv, mCongratulationMsg;
    private AlertDialog mCardExpiryAlertDialog;
    private View nonLoggedInBottomLyt;
    private LinearLayout loggedInBottomLyt;
    private boolean mFingerprintFailed = false;

    private RelativeLayout mDashboardLyt;
    Intent intent = null;

    /**
     * Fills the car wash section from the given codes and may show an expiry alert.
     */
    private void showCarWashUI(List<WashCodes> carWashList) {
        try {
            // A single code with car wash enabled is fully handled here and returns at the end.
            // The block below runs only for empty or multi-code lists, or when car wash is
            // disabled.
            if (!carWashList.isEmpty() && Config.isCarWashEnabled()) {
                if (carWashList.size() == 1) {
                    WashCodes carWashCode = carWashList.get(0);
                    Sydalio.setText(mCarWashTypeTv, carWashCode.getWashCodeMessage());
                    Sydalio.setText(mCarWahCodeTv, R.string.dashboard_single_car_wash_view);
                    carWashBottomLayout.setVisibility(View.VISIBLE);

                    // Throws on a non-numeric or null days value, or an empty mActivelist; the
                    // catch below only logs, so the rest of this single-code branch is skipped.
                    if (Integer.parseInt(mActivelist.get(0).getDaysToExpire()) > 0) {
                        // if carwash is about to expire
                        int daysToExpire = Integer.parseInt(carWashList.get(0).getDaysToExpire());
                        String daysExpTxt = Sydalio.getStringNoDefaultValue(getResources(), R.string.dashboard_first_carwash_expires_days);
                        if (daysToExpire == 1) {   // 1 day left to expire
                            daysExpTxt = Sydalio.getStringNoDefaultValue(getResources(), R.string.first_carwash_expires_day);
                        }

                        String carWashExpiryTitle = getCarWashParsedExpDate(carWashCode);
                        mCarWashMessageTv.setVisibility(View.VISIBLE);
                        Sydalio.setText(mCarWashMessageTv, Sydalio.getStringNoDefaultValue(getResources(), R.string.carwash_expires_in_txt) + " " + carWashExpiryTitle);
                        // Alerts appear only while AppConstants.carWashAlertShown is false and an
                        // expiry title could be built.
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
                    carWashBottomLayout.setVisibility(View.VISIBLE);
                }
            }
            // No codes hides the whole car wash section.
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
                            // Counts unused codes expiring within 0 to 5 days, both ends included.
                            // Any non-numeric getDaysToExpire() throws, so the summary text at the
                            // end of this block is never set.
                            if (!carWashCode.isUsed() && (Integer.parseInt(carWashCode.getDaysToExpire()) >= 0 && Integer.parseInt(carWashCode.getDaysToExpire()) <= 5)) {
                                carWashCount++;
                            }
                        }
                        // Two or more near-expiry codes share one generic alert; exactly one gets
                        // an alert naming its code and expiry.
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
                        // The count covers every code, used or not; three codes give the
                        // full_receipt_carwash text followed by " (3)".
                        Sydalio.setText(mCarWashTypeTv, getString(R.string.full_receipt_carwash) + " (" + carWashList.size() + ")");
                        mCarWashMessageTv.setVisibility(View.GONE);
                    } else {
                        // Checks run left to right, so each guards the next: the list is
                        // non-empty, then the first entry is non-null, then the days text is
                        // non-empty, and only then is it parsed.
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

    /**
     * Dialog for an expired payment card. Its positive action depends on whether only one card has
     * expired.
     */
    private void showCardExpiryMsg(String accountErr, ResponseData responseData) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mMplBaseActivity, R.style.AlertDialogCustom);
            builder.setMessage(accountErr);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.message_txt));
            // The positive label follows isSingleCardExpiry(): one expired card goes straight to
            // its edit screen, otherwise the user goes to the account screen.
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
                                    // The card travels as JSON; the result returns to this
                                    // fragment with request code 101.
                                    startActivityForResult(intent, 101);
                                }
                            } else {
                                if (mMplBaseActivity != null) {
                                    // Loyalty builds open the account fragment; others select the
                                    // account drawer item.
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
            // The reference is kept so the dialog can be reached after it is shown. Any exception
            // while building it is logged and no dialog appears.
            mCardExpiryAlertDialog = builder.create();
            mCardExpiryAlertDialog.show();
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    private void showErrorDialog() {
        // getString throws when the fragment is not attached, so the dialog is skipped once it is
        // detached.
        if (isAdded()) {
            UiUtils.showMessage((Context) mMplBaseActivity, getString(R.string.social_failure_message), getString(R.string.social_failure_title));
        }
    }

    /**
     * @Description: show exit alert app and exit
     */
    private void showExitPopup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogTheme);
        alertDialogBuilder.setMessage(getString(R.string.dashboard_exit_app_alert_msg));
        // Non-cancelable, so the popup closes only through one of its two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.feedback_btn2_prompt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The session is marked inactive before finishAffinity closes this activity and
                // the ones below it with the same affinity.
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
        if (UiUtils.isFingerprintAvailable(mMplBaseActivity)) {
            // The prompt only runs for login status 2. With biometrics enabled and any other
            // status, this method does nothing, not even the dashboard setup.
            if (PreferenceStore.getBiometricStatus(mMplBaseActivity) == 2) {
                // The pending flag is cleared before authenticating; results come back through
                // this fragment's FingerPrintListener methods.
                FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
                BiometricHelper mBiometricHelper = new BiometricHelper(mMplBaseActivity);
                mBiometricHelper.setListener(this);
                mBiometricHelper.authenticate(mMplBaseActivity, true, null);
                FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
            }
        } else {
            // Without biometric login the dashboard is built directly.
            setUpDashboardUI();
        }
    }

    /**
     * @Description: show if any in app announcements for customer
     */
    private void showInAppMessageIfAny() {
        // The stored flag is set to true once the first-launch message has been handled. It is
        // written before the dialog shows, so the message appears at most once per stored
        // preferences. Loyalty builds still set it, but show nothing.
        if (UiUtils.isActivityAlive(mMplBaseActivity) && !PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_FIRST_TIME_APP_LAUNCH")) {
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_FIRST_TIME_APP_LAUNCH", true);
            if (!UiUtils.isLoyaltyEnabled()) {
                if (UiUtils.isGreetingTheme() || UiUtils.isCompactTheme()) {
                    UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.in_app_msg_for_first_time_launch_r3), ""));
                } else
                    UiUtils.showMessage(mMplBaseActivity, getString(R.string.inApp_msg_for_first_time_launch));
            }
        } else if (FirstFuelApplication.getInstance().isBiometricPromptFailed()) {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getStringNoDefaultValue(mMplBaseActivity, R.string.biometric_prompt_message));
            FirstFuelApplication.getInstance().setBiometricPromptFailed(false);
            mFingerprintFailed = true;
        }
    }

    private void showLinkedInNoEmailError() {
        UiUtils.hideProgress();
        // Social login data and the stored LinkedIn token are cleared, so the next attempt starts
        // without them.
        UiUtils.clearSocialLogin();
        PreferenceStore.getInstance(mMplBaseActivity).putString("LINKED_IN_ACCESS_TOKEN", null);
        // The alert can be turned off through the application flag; the cleanup above always runs.
        if (!FirstFuelApplication.getInstance().isLinkedInErrorSuppressed())
            UiUtils.showMessage((Context) mMplBaseActivity, getString(R.string.linkedin_email_not_found_err_msg), "");
    }

    /**
     * Hides social login and registration views and shows the user greeting.
     */
    private void showLoggedDashboardScreen() {
        Log.d("showNonLgdBoardScreen", "yes");
        if (AppConstants.isRelease1)
            mContinueAsAquestBtn.setVisibility(View.GONE);
        // INVISIBLE, not GONE, keeps the space of the hidden social and register views in the
        // layout.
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
        if (UiUtils.isGreetingTheme()) {
            mGreetingMsg.setVisibility(View.VISIBLE);
        }
        mUserName.setVisibility(View.VISIBLE);
        mHelpMsg.setVisibility(View.INVISIBLE);
        mRegisterBtn.setVisibility(View.INVISIBLE);
        mAlreadyRegisteredBtn.setVisibility(View.INVISIBLE);
        if (UiUtils.isLogoTheme()) {
            mAppLogoImageView.setVisibility(View.VISIBLE);
        } else if (UiUtils.isCompactTheme() || UiUtils.isLoyaltyEnabled()) {
            mAppLogoImageView.setVisibility(View.GONE);
        }
        // The loyalty points and promo only apply when loyalty and the static promo are both on,
        // the email is verified and the theme is not compact.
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
        // The timer starts only after the logged-in views are set.
        setTimer();
    }

    /**
     * Shows the login, social and registration views for a user who is not logged in.
     */
    private void showNonLoggedInDashBoardScreen() {
        mDashboardLyt.setVisibility(View.VISIBLE);
        mGreetingMsg.setVisibility(View.VISIBLE);
        if (!AppConstants.isRelease1) {
            mSocialLoginlayoutforR1.setVisibility(View.GONE);
            // The later call in this branch overrides this one: the layout's final visibility
            // depends only on Config.isLinkedInEnabled().
            mSocialLoginlayout.setVisibility(View.VISIBLE);
            mFacebookBtn.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
            mTwitterBtn.setVisibility(Config.isTwitterEnabled() ? View.VISIBLE : View.GONE);
            mLinkedlnBtn.setVisibility(Config.isLinkedInEnabled() ? View.VISIBLE : View.GONE);
            mSocialLoginlayout.setVisibility(Config.isLinkedInEnabled() ? View.VISIBLE : View.GONE);
        } else {
            // Also overridden at the end of this branch by the Facebook flag.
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
        // The non-logged-in bottom bar shows only when the bottom tab bar is disabled.
        if (!Config.isBottomTabBarViewEnbaled())
            nonLoggedInBottomLyt.setVisibility(View.VISIBLE);
        loggedInBottomLyt.setVisibility(View.GONE);
        // Dismissed last, so the progress dialog stays up until every view is switched.
        UiUtils.hideProgress();
    }

    /**
     * Email verification prompt. Resend logs the tap, then calls the verification service.
     */
    private void showResendEmailVerificationDialog(String msg, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mMplBaseActivity, R.style.AlertDialogCustom);
        // An empty or null title leaves the dialog untitled, not blank-titled.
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
        // Buttons are styled after show(), because getButton returns null until the dialog has
        // been shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getColor(R.color.alert_button_color));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getColor(R.color.alert_button_color));
    }

    /**
     * @Description: show marketing promo message if enabled and not congratulations alert
     */
    private void showStaticPromoMessage() {
        if (AppConstants.staticPromoEnabled && getActivity() != null) {
            if (PreferenceStore.getInstance(getActivity()).getBoolean("EMAIL_VERIFIED") && FirstFuelApplication.getInstance().isPromoEnabled()) {
                if (UiUtils.isLoyaltyEnabled()) {
                    TextView loyaltyPtsTV = getActivity().findViewById(R.id.loyalty_points_tv);
                    if (loyaltyPtsTV != null) {
                        loyaltyPtsTV.setVisibility(View.VISIBLE);
                        Sydalio.setText(loyaltyPtsTV, R.string.loyality_points_txt);
                    }
                }
                // Loyalty points above are still shown, but the promo layout stays hidden while
                // the congratulations message is visible.
                if (mCongratulationMsg.getVisibility() == View.VISIBLE)
                    return;
                // The greeting theme never gets the promo layout.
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
        // Built from the social user info before the network check below.
        SocialLoginRequest socialRequest = getSocialLoginRequest(socialUserInfo);
        Call<CommonResponse> socialCall = ApiClient.getService("").socialLogin(socialRequest, RequestParams.getHeaders());
        // The call object is built even when offline, but it is only enqueued when a network is
        // available.
        if (UiUtils.isNetworkAvailable((Context) mMplBaseActivity)) {
            socialCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // Cleared before the cancel check, so a pending request never survives a
                    // finished call.
                    FirstFuelApplication.getInstance().setPendingSocialRequest(null);
                    // A cancelled call still closes the spinner but skips login handling and
                    // status capture.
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
                        // Resetting this flag lets the pre-auth screen show again after a failed
                        // login.
                        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(getClass().getSimpleName(), response.code() + "", response.message(), true);
                    }
                    // Runs on both success and error. The body is null on error and errorBody() is
                    // null on success, so captureLoginStatus receives exactly one of them.
                    captureLoginStatus(commonResponse, error, socialUserInfo.getmEmail());
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable e) {
                    FirstFuelApplication.getInstance().setPendingSocialRequest(null);
                    // Reset before the cancel check, so even a cancelled call clears it. Unlike
                    // onResponse, a cancelled failure leaves the progress dialog open.
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", e.getMessage(), true);
                    UiUtils.reportError(mMplBaseActivity, e.getMessage(), "DashBoardScreen");
                }
            });
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

}
