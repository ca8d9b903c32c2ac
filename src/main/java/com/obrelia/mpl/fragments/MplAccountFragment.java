/*
 * Drives the account screen for a signed-in user: profile details, payment rows (cards, PayPal, a
 * gift-card summary row, Google Pay and Samsung Pay entries), loyalty cards, pre-auth amount, PIN,
 * fingerprint, permission switches and logout. onCreateView binds the views through initView,
 * syncs permission switches, then calls loadAccountDetails, whose response flows through
 * handleSuccessResponse into fillProfileData, fillAccountList and hidePasswordUI before
 * paymentMethodAndClubCardTheme adjusts the layout. User actions reach onClick, which opens child
 * activities under numeric request codes; onActivityResult maps those codes back to a reload or a
 * local update. The card lists are fragment fields rebuilt on each load and shared by reference
 * with the adapters and the picker dialog, while session and feature flags live in PreferenceStore
 * and the FirstFuelApplication singleton. Picker choices return through onDefaultMethodChange and
 * go to the server through updateNewDefaultCardAPICall.
 */
package com.obrelia.mpl.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.AddDeutschlandCardActivity;
import com.obrelia.mpl.activity.MplAddLoyaltyCardActivity;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;
import com.obrelia.mpl.activity.MplAddPaypalActivity;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplEditFullNameActivity;
import com.obrelia.mpl.activity.MplEditNickNameActivity;
import com.obrelia.mpl.activity.MplEditPasswordActivity;
import com.obrelia.mpl.activity.MplEditPaymentCardActivity;
import com.obrelia.mpl.activity.MplGiftCardFundUpdateActivity;
import com.obrelia.mpl.activity.MplNectarCardActivity;
import com.obrelia.mpl.activity.MplPinEntryActivity;
import com.obrelia.mpl.activity.MplTermsAndConditionsActivity;
import com.obrelia.mpl.activity.TrumpLoginActivity;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.adapter.LoyaltyCardAdapter;
import com.obrelia.mpl.adapter.PaypalCardAdapter;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.ActionBarListener;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.accounts.AccountDetails;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.model.customerdetails.accounts.ResponseData;
import com.obrelia.mpl.model.customerdetails.requests.LogoutRequest;
import com.obrelia.mpl.model.customerdetails.requests.UpdateCardPreferenceRequest;
import com.obrelia.mpl.model.customerdetails.requests.UserNameUpdateRequest;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.SessionUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.GooglePayUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.AppEventObservable;
import com.obrelia.mpl.views.MplTextView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.Gson;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CarWashApi;
import unnamed.ApiClient;

/**
 * Acts as listener for its own views, both card adapters, the picker dialog, the action bar,
 * Braintree nonces and biometric results, so most flows start and end in this one class.
 * mMplBaseActivity is set in onAttach and cleared in onDetach, which is why the asynchronous
 * callbacks check isAdded() or that field before touching the screen.
 */
public class MplAccountFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, PaymentMethodNonceCreatedListener, LoyaltyCardAdapter.LoyaltyCardListener, PaypalCardAdapter.PaypalCardListener, AccountPickerDialogFragment.IDefaultPaymentListener, ActionBarListener, BiometricHelper.FingerPrintListener {

    /**
     * Request code passed to requestPermissions in checkPermissions and matched in
     * onRequestPermissionsResult; it is separate from the activity request codes used with
     * startActivityForResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1999;
    private TextView mLogout;
    private TextView mTermsCondt;
    private TextView mDataPrivacy;
    private RecyclerView mPayPalList;
    private RecyclerView mClubCardCardList;
    private TextView mAddPaymentMethod;
    private MplTextView mPreAuthAmountEdit;
    private MplBaseActivity mMplBaseActivity;
    /**
     * Despite its name, holds every row shown in mPayPalList: PayPal and credit cards, one PREPAID
     * summary row and the G_PAY and S_PAY wallet rows. Adapter positions, the PayPal sign-out
     * dialog and onPayCardEditClick all index into this list, so it must not be reordered between
     * display and click.
     */
    private List<Cards> mPayPalModelList = new ArrayList<>();
    private List<Cards> mPayCardModelList = new ArrayList<>();
    /**
     * Loyalty cards other than the Nectar_card type. The LoyaltyCardAdapter built in initView
     * holds this same list instance, so fillAccountList clears and refills it in place and then
     * only calls notifyDataSetChanged.
     */
    private List<Cards> mLoyalityCardModelList = new ArrayList<>();
    /**
     * Every PREPAID card from the last load; it is used to decide whether a PREPAID summary row is
     * appended to mPayPalModelList.
     */
    private List<Cards> mGiftCardList = new ArrayList<>();
    /**
     * Every non-loyalty card plus the wallet rows, handed to AccountPickerDialogFragment. Unlike
     * mPayPalModelList it lists each gift card on its own, so picker positions do not line up with
     * display positions once more than one gift card exists.
     */
    private List<Cards> mPickerItemList = new ArrayList<>();
    private LoyaltyCardAdapter mLoyalityAdapter = null;
    private ImageView mInfoIcon;
    private RelativeLayout mAccountInfoLayout;
    private TextView mChoosePayPalMethodDefault = null;
    private View mPayMethodDefaultDivider = null;

    private TextView mChooseClubCardDefault = null;
    private View mClubcardDefaultDivider = null;
    private TextView mAddClubCard = null;
    private SwitchCompat mLocationSwitch;
    private SwitchCompat mNotificationSwitch;
    private SwitchCompat mCameraSwitch;
    private MplTextView mPreAuthAmount;
    private ImageView mPreAuthInfoIcon;
    private TextView mAccountNameEdit;
    private TextView mPinEdit;
    private MplTextView mAccountSetupPin;
    private TextView mAccountEmail;
    private TextView mAccountName;
    /**
     * Set by onClick just before a picker opens ("PAYPAL", "LOYALTY" or "PREAUTH") and read by
     * handleUpdateDefaultCardAPISuccessResponse to decide which list the server's answer updates.
     */
    private String cardCategory = null;
    private CheckBox mChkNews;
    private CheckBox mChkReceipt;
    private String mFname;
    private String mSurName;
    /**
     * Picker position of the last chosen payment default, stored before the update request so the
     * success handler can find the chosen row.
     */
    private int mPayPalCardPosition;
    /**
     * Position of the chosen loyalty default in mLoyalityCardModelList, read when the loyalty
     * update succeeds.
     */
    private int mLoyalityCardPosition;
    /**
     * Request code for the login screen started by callTrumfLoginActivity; onActivityResult turns
     * an OK result into handleTrumfAddCardSuccess.
     */
    private final int ADD_TRUMF_REQ = 126;
    /**
     * Becomes true once fillProfileData has set the newsletter and receipt checkboxes;
     * onCheckedChanged sends a preference update only while it is true.
     */
    private boolean mCallUpdateAPIForEmailnReceipt;
    /**
     * Card id picked in the last default change; the success handler marks the display row with
     * this id as default.
     */
    private String mDefaultCardId;
    /**
     * Read by loadAccountDetails when deciding whether to show its progress; onActivityResult and
     * the delete-confirmation alert set it before reloading.
     */
    private boolean mfromUpdateApiCall = false;
    private LinearLayout mPayPalBtnQ3Lyt;
    /**
     * Set when a PayPal nonce arrives so the reload after a successful add does not show its own
     * progress on top of the one addPaypalApiCall already shows. Every account-load outcome and
     * every failed add resets it.
     */
    private boolean isPaypalSuccess = false;
    /**
     * Raised when the add-PayPal request starts; the delayed check posted in onResume reads it to
     * decide whether it may hide the progress.
     */
    private boolean mAddPaypalInProgress;
    private RelativeLayout mClubcardLyt;


    PaypalCardAdapter mPaypalCardAdapter = null;
    /**
     * Counts from the last fillAccountList, compared in onClick with the limits from the profile
     * before the add-card screen opens.
     */
    int addedGiftCardSize = 0;
    int addedCreditCardsSize = 0;
    /**
     * Last animation options built by initAnimation, reused as the options for the activity
     * started right after.
     */
    private Bundle bundle;
    private View mSetUpPayPalLayout;
    private MplTextView mAccountSecurePinEdit;
    private MplTextView mAccountSecurityPin;
    private MplTextView mAccountSecurity;

    private ViewGroup mPinLayout;
    private ViewGroup mClubCardLayout;

    private RelativeLayout mNectarLyt;
    private TextView mLoyaltyType2AddTxt;
    private TextView mNectarAddTxt;
    private TextView mNectarDeleteTxt;
    private TextView mNectarCardTxt;
    /**
     * The card whose card type is Nectar_card, kept apart from the loyalty list; null when none is
     * present or after any delete that answered 204.
     */
    private Cards mNectarCard;
    /**
     * Limits from the profile response; both stay 0 until the first successful load, so before
     * that any count reaches the limit.
     */
    private int maxCreditCardNumberAllowed;
    private int maxGiftCardNumberAllowed;
    private ImageView mFingerprintInfoIcon;
    private ImageView mFingerPrintLogo;
    private View fingerprintDivider;
    private LinearLayout mFingerprintLyt;
    private SwitchCompat mFingerprintSwitch;
    private ImageView mselectedItem;
    private TextView accountNectarDesc;
    private ImageView trumfTickIcon;
    private Button addTrumfButton;
    private TextView trumfDescText;
    private ViewGroup trumfLayout;
    private TextView trumfDeleteText;
    private TextView mDCloyaltyDec;
    private TextView mPasswordEditTxt;
    private View fullNameDivider;
    private View mPasswordDivider;
    private TextView mPasswordHeaderTxt;
    private TextView mPasswordMaskedTxt;
    private RelativeLayout mSetupSPayLyt;
    private RelativeLayout mSetupGPayLyt;
    private View mSPayDivider;
    private View mGPayDivider;
    private TextView mSetUpSPayBtn;
    private TextView mSetUpGPayBtn;
    private TextView mSetUpPayPalBtn;
    private LinearLayout mPaypalLogoContainer;
    private View mAddPaymentMethoddivider;

    /**
     * Add paypal API Call
     *
     * @param mAccount
     */
    private void addPaypalApiCall(PayPalAccountNonce mAccount) {
        // Logs the PayPal setup event before any request is built, whether or not the request
        // later succeeds.
        new AnalyticsTracker().init(getContext());
        new AnalyticsTracker().logPayPalSetup(true, MplAccountFragment.class.getSimpleName(), true);

        // Carries the nonce's email, nonce string and payer id plus the account type from
        // resources; see getAddpayPalRequest.
        AddPayPalRequest addPaypalRequest = getAddpayPalRequest(mAccount);
        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");

        // The service is built from the auth token stored at call time, as every request in this
        // class does, so a token replaced in PreferenceStore applies to the next call.
        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN")));

        UiUtils.showProgress(mMplBaseActivity);
        // If the nonce arrives inside the 3-second window onResume opens after the PayPal flow,
        // this flag stops that window's runnable from hiding the progress shown just above.
        mAddPaypalInProgress = true;
        // The call object is created before the network check but is enqueued only when a network
        // is available.
        Call<CommonResponse> addpaypalCall = apiService.addPayPal(addPaypalRequest, RequestParams.addPayPalParams(customerId));

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            addpaypalCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");
                    isPaypalSuccess = false;

                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), "", t.getMessage(), true);
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    if (response != null && response.isSuccessful()) {
                        // A body status of 201 triggers loadAccountDetails, whose callback hides
                        // this progress; with isPaypalSuccess set, that reload does not show a
                        // second one.
                        handlePaypalApiSuccessResponse(response.body());
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        isPaypalSuccess = false;

                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });
        } else {
            // Clearing the flag lets the next loadAccountDetails show its progress again.
            isPaypalSuccess = false;
            UiUtils.hideProgress();
            UiUtils.showToast(mMplBaseActivity,getString(R.string.network_error_prompt2));
        }
    }

    /**
     * Runs after a password change returns OK (request 105): it resets local session state exactly
     * like a successful logout, keeping the user id, auth token, the fuel-help flag and the
     * current fingerprint switch value, then navigates home.
     */
    private void afterEditPasswordSuccess() {
        // These values are read before clearAll so they can be written back after it; read
        // afterwards they would already be gone.
        boolean isFueledOnce = PreferenceStore.getInstance(mMplBaseActivity).getBoolean("how_to_fuel_shown");
        String authToken = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        // clearAll wipes every stored key, so each flag the app still needs is restored in the
        // lines that follow.
        PreferenceStore.getInstance(mMplBaseActivity).clearAll();
        FirstFuelApplication.getInstance().setCommonResponse(null);
        FirstFuelApplication.getInstance().setSessionToken(null);
        PreferenceStore.getInstance(mMplBaseActivity).putString("USER_ID", customerId);
        PreferenceStore.getInstance(mMplBaseActivity).putString("LOGGED_IN_USER_AUTH_TOKEN", authToken);
        // The fingerprint preference is taken from the on-screen switch because the stored value
        // was just cleared.
        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("TOUCH_ID_ENABLED", mFingerprintSwitch.isChecked());
        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("LOG_OUT", true);
        FirstFuelApplication.getInstance().setPaymentCardPresent(true);
        FirstFuelApplication.getInstance().setFirstLaunch(true);
        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("how_to_fuel_shown",isFueledOnce);
        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_FIRST_TIME",true);
        FirstFuelApplication.getInstance().setCommonResponse(null);
        FirstFuelApplication.getInstance().setPaymentCard(null);
        FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
        FirstFuelApplication.getInstance().setWelcomeShown(true);
        FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
        FirstFuelApplication.getInstance().setLoyaltyAdded(false);
        FirstFuelApplication.getInstance().setNoPaymentMethods(true);
        mMplBaseActivity.setCurrentFilter(null);
        mMplBaseActivity.setCurrentStation(null);
        mMplBaseActivity.setLocationPopupShown(false);
        // Home is reached through the bottom tab bar when the app config enables it and the
        // activity has one; otherwise the drawer's home item is selected.
        if (FirstFuelApplication.getInstance().getAppConfig() != null && FirstFuelApplication.getInstance().getAppConfig().ismIsTabBarEnabled()
                && mMplBaseActivity.bottomNavigation != null) {
            mMplBaseActivity.bottomNavigation.setSelectedItemId(R.id.action_fuel);
        } else {
            mMplBaseActivity.onDrawerItemSelected(getString(R.string.menu_home), 0);
        }
        FirstFuelApplication.getInstance().setSelectionCleared(false);
        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
        FirstFuelApplication.getInstance().setFirstName(null);
        FirstFuelApplication.getInstance().setLastName(null);
        FirstFuelApplication.getInstance().setFuelFilterKeys(null);
        FirstFuelApplication.getInstance().setOfferDetails(null);
        UiUtils.hideProgress();
        if (UiUtils.isDeutschlandCardMarket()) {
			FirstFuelApplication.getInstance().setLoyaltyAdded(false);
        }
    }

    /**
     * Opens the login activity with the src_acc extra; an OK result under ADD_TRUMF_REQ shows the
     * success dialog, whose button reloads the account.
     */
    private void callTrumfLoginActivity() {
        Intent intent = new Intent(mMplBaseActivity, TrumpLoginActivity.class);
        intent.putExtra("src_acc", true);
        startActivityForResult(intent, ADD_TRUMF_REQ, initAnimation());
    }

    /**
     * Runs first in both account-detail callbacks. When the call was cancelled, it leaves the
     * screen through a back press, but only while the activity is still alive.
     */
    private void cancelApiCallNdNavigateBackScreen(Call<AccountDetails> call) {
        if (call.isCanceled()) {
            if (UiUtils.isActivityAlive(mMplBaseActivity)) {
                getActivity().onBackPressed();
            }
        }
    }

    private void captureAccountStatus(BaseResponse baseResponse, ResponseBody response) {
        String statusCode = "";
        String statusMsg = "";

        try {
            // A null baseResponse, as passed from the logout failure path, selects the
            // connection-failed text; otherwise the status code comes from the error body when one
            // is present, else from the parsed body.
            if (baseResponse != null) {
                if (response != null) {
                    BaseResponse errorResponse = JsonUtils.fromJson(response.string(), BaseResponse.class);
                    statusCode = errorResponse.getStatusCode();

                } else {
                    statusCode = baseResponse.getStatusCode();
                }
                // Maps 503, 200 and 401 to their message strings; any other code leaves the
                // message empty.
                switch (statusCode) {
                    case "503":
                        statusMsg = getString(R.string.logout_failed);
                        break;
                    case "200":
                        statusMsg = getString(R.string.consumer_signed_out_msg);
                        break;
                    case "401":
                        statusMsg = getString(R.string.network_connection_issue_txt);
                        break;
                }
            } else {
                statusMsg = getString(R.string.connection_failed_txt);
            }
        } catch (IOException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }

    }

    /**
     * Does nothing when Config does not support Google Pay. Otherwise asks Google Pay whether it
     * can pay and stores the answer in the application singleton, where setUIForWallets reads it
     * on the next fillAccountList; the rows already on screen are not redrawn here.
     */
    private void checkForGooglePayUpdate(PaymentsClient paymentsClient) {

        if (!Config.isGooglePaySupported()) {
            return;
        }
        GooglePayUtils.isReadyToPay(paymentsClient)
                .addOnCompleteListener(
                        new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> task) {
                                try {
                                    // getResult with ApiException.class rethrows that failure type
                                    // as a checked exception so the catch below can log it; the
                                    // stored readiness keeps its previous value in that case.
                                    boolean result =
                                            task.getResult(ApiException.class);
                                    FirstFuelApplication.getInstance().setGooglePayReady(result);
                                    Logger2.log("gPayEnabled ", String.valueOf(result));
                                } catch (ApiException exception) {
                                    Logger2.log("isReadyToPay failed", exception.getMessage());
                                }
                            }
                        });
    }

    /**
     * First step of adding PayPal from this screen: asks the server whether the customer may add
     * one and, on a body status of "200", starts the PayPal billing-agreement flow with the
     * progress still showing.
     */
    private void checkForPayPalAddEligibility() {

        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");

        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        Call<BaseResponse> call = apiService.checkPayPalEligibility(RequestParams.paypalEligibilityParams(customerId));

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity, call, false);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");
                }

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                    if (response != null && response.isSuccessful()) {
                        // Only a body status of "200" counts as eligible; an HTTP success with any
                        // other status shows the server's message and stops.
                        if (response.body().getStatusCode().equals("200")) {
                            initPayPalLogin();

                            // The button is made non-clickable as a marker: when the screen
                            // resumes after the PayPal flow, onResume sees it, shows progress for
                            // three seconds and then makes it clickable again.
                            if (mSetUpPayPalBtn != null) {
                                mSetUpPayPalBtn.setClickable(false);
                            }
                        } else {
                            UiUtils.hideProgress();
                            UiUtils.showToast(mMplBaseActivity, response.body().getMessage());
                        }
                    } else {
                        UiUtils.hideProgress();
                        if (response != null && response.errorBody() != null) {
                            try {
                                BaseResponse baseResponse = JsonUtils.fromJson(response.errorBody().string(), BaseResponse.class);
                                // An error body with no status code, or whose message equals the
                                // network_error_prompt4 text, marks the socket as disconnected and
                                // is logged; any other error shows the paypal_error dialog. Both
                                // paths then log the HTTP code and reason.
                                if (baseResponse != null && (baseResponse.getStatusCode() == null || (baseResponse.getMessage() != null && baseResponse.getMessage().equalsIgnoreCase(getString(R.string.network_error_prompt4))))) {
                                    FirstFuelApplication.getInstance().setSocketConnected(false);

                                    new AnalyticsTracker().init(mMplBaseActivity);
                                    new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), baseResponse.getStatusCode(), baseResponse.getMessage(), true);
                                } else {
                                    UiUtils.showMessage(mMplBaseActivity, getString(R.string.paypal_error), "");
                                }

                                new AnalyticsTracker().init(getActivity());
                                new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                            } catch (IOException e) {
                                Logger2.logError("Exception", e.getMessage(), e);
                            }
                        }
                    }
                }
            });
        } else {
            UiUtils.showToast(mMplBaseActivity, getString(R.string.network_error_prompt2));
        }
    }

    /**
     * For each kind requested (loc, cam) it sets the switch and stored flag to match the current
     * grant and collects what is missing. onCreateView and onResume call it with
     * needPermissionsDialog false to mirror system state silently; the switch taps in onClick pass
     * true so missing permissions are requested.
     */
    private void checkPermissions(boolean loc, boolean cam, boolean needPermissionsDialog) {
        int locationPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (loc) {
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                mLocationSwitch.setChecked(false);
                PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_GEO_LOCATION_SET", false);
                Intent intent = new Intent();
                // The extra is read back from the store just written, so it carries this branch's
                // value; observers of AppEventObservable learn the new location state, and the
                // activity's updates are switched to match.
                intent.putExtra("entering", PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET"));
                AppEventObservable.getInstance().broadcast(intent);
                mMplBaseActivity.setUpdatesEnabled(false);
            } else {
                mLocationSwitch.setChecked(true);
                PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_GEO_LOCATION_SET", true);
                Intent intent = new Intent();
                intent.putExtra("entering", PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET"));
                AppEventObservable.getInstance().broadcast(intent);
                mMplBaseActivity.setUpdatesEnabled(true);
            }
        }
        if (cam) {
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                mCameraSwitch.setChecked(false);
                listPermissionsNeeded.add(Manifest.permission.CAMERA);

                PreferenceStore.getInstance(mMplBaseActivity).putBoolean("is_camera_access_allowed", false);
            } else {
                mCameraSwitch.setChecked(true);
                PreferenceStore.getInstance(mMplBaseActivity).putBoolean("is_camera_access_allowed", true);
            }
        }

        // The system dialog appears only when asked for and something is missing; its answer
        // arrives in onRequestPermissionsResult under REQUEST_ID_MULTIPLE_PERMISSIONS.
        if (needPermissionsDialog) {
            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        }


    }

    /**
     * Removes every WebView cookie the app holds, not just one site's. API 22 and up uses
     * removeAllCookies followed by flush; older versions go through CookieSyncManager, syncing
     * once the cookies are removed.
     */
    public static void clearTwitterCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Deletes a card by its card id. A body status of "204" clears mNectarCard, marks the loyalty
     * card unverified and shows the server message in an alert whose OK button reloads the
     * account; any other status is shown as a toast.
     */
    private void deleteCard(final Cards itemPosition) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(mMplBaseActivity);
        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(preferenceStore.getString("LOGGED_IN_USER_AUTH_TOKEN")));

        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");

        Call<BaseResponse> deleteCardCall = apiService.deleteCard(RequestParams.deleteCardParams(customerId, itemPosition.getCardId()));
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);

            deleteCardCall.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");
                }

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    UiUtils.hideProgress();
                    // Progress is hidden before the attachment check, so a detached fragment does
                    // not leave the spinner on screen.
                    if (!isAdded()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse deleteCardResponse = response.body();
                        if (deleteCardResponse != null) {

                            switch (deleteCardResponse.getStatusCode()) {
                                case "204":
                                    // Cleared for every 204, including deletes of list loyalty
                                    // cards; the reload triggered by the alert sets it again if
                                    // the server still returns that card.
                                    mNectarCard = null;
                                    FirstFuelApplication.getInstance().setLoyaltyCardVerified(false);
                                    showAlertMessage(deleteCardResponse.getMessage(), true);
                                    break;
                                default:
                                    UiUtils.showToast(mMplBaseActivity, deleteCardResponse.getMessage());
                                    break;
                            }
                        }
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.showToast(mMplBaseActivity, Sydalio.getStringNoDefaultValue(mMplBaseActivity,R.string.network_error_prompt2));
        }
    }

    /**
     * currentPosition is the row's index in mPayPalModelList; a 204 body status removes that row
     * locally through handlePaypalDeleteApiSuccessResponse before the account is reloaded.
     */
    private void deletePaypalAccountServiceCall(Cards card, final int currentPosition) {
        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        Call<CommonResponse> deletePaypalCall = apiService.deletePaypalAccount(RequestParams.deletePayPalParams(customerId, card.getCardId()));

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            deletePaypalCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    UiUtils.hideProgress();
                    if (response.body() != null && response.isSuccessful()) {
                        handlePaypalDeleteApiSuccessResponse(response, currentPosition);
                    } else {
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.showToast(mMplBaseActivity, getString(R.string.network_error_prompt2));
        }
    }

    /**
     * Deletes the first entry of the loyalty list; an empty list or a null first entry returns
     * without a request. Any exception in building or sending the request is logged by the outer
     * catch instead of reaching the caller.
     */
    private void deleteTrumfLoyalty() {
        try {
            if (mLoyalityCardModelList == null || mLoyalityCardModelList.isEmpty()) {
                return;
            }
            PreferenceStore preferenceStore = PreferenceStore.getInstance(mMplBaseActivity);
            CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(preferenceStore.getString("LOGGED_IN_USER_AUTH_TOKEN")));
            String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");

            final Cards cards = mLoyalityCardModelList.get(0);
            if (cards == null) {
                return;
            }

            Call<BaseResponse> deleteCardCall = apiService.deleteCard(RequestParams.deleteCardParams(customerId, cards.getCardId()));

            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                UiUtils.showProgress(mMplBaseActivity);
                deleteCardCall.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        UiUtils.hideProgress();
                        UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // mMplBaseActivity becomes null in onDetach, so a response that arrives
                        // after the fragment left the activity is ignored.
                        if (mMplBaseActivity != null) {
                            UiUtils.hideProgress();
                            if (response.isSuccessful() && response.body() != null) {
                                BaseResponse deleteResponse = response.body();
                                if (deleteResponse != null && deleteResponse.getMessage() != null) {

                                    new AnalyticsTracker().init(mMplBaseActivity);
									new AnalyticsTracker().logLoyaltyDelete(true);

                                    UiUtils.showToast(mMplBaseActivity, deleteResponse.getMessage());
                                }
                                // The account is reloaded after any HTTP success, including when
                                // the body has no message to show.
                                loadAccountDetails();
                            } else {
                                UiUtils.handleErrorResponse(mMplBaseActivity, response);
                                new AnalyticsTracker().init(mMplBaseActivity);
                                new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                            }
                        }
                    }
                });
            } else {
                UiUtils.showToast(mMplBaseActivity, getString(R.string.network_error_prompt2));
            }

        } catch (Exception e) {
            Logger2.log("Accounts", e);
        }
    }

    /**
     * In the DeutschlandCard market this leaves the layout's own visibility untouched. Elsewhere
     * it shows or hides the fingerprint row by device support and checks the switch from
     * TOUCH_ID_ENABLED; it runs again in onResume so the row follows changes made while the screen
     * was away.
     */
    private void enableFingerprintUI() {
        if (!UiUtils.isDeutschlandCardMarket()) {
            if (UiUtils.isFingerprintAvailable(mMplBaseActivity)) {
                mFingerPrintLogo.setVisibility(View.VISIBLE);
                mFingerprintSwitch.setVisibility(View.VISIBLE);
                mFingerprintLyt.setVisibility(View.VISIBLE);
                fingerprintDivider.setVisibility(View.VISIBLE);
                mFingerprintInfoIcon.setOnClickListener(this);
                mFingerprintSwitch.setOnClickListener(this);
                // onTouch consumes ACTION_MOVE, so dragging the thumb does not toggle the switch;
                // only taps reach onClick.
                mFingerprintSwitch.setOnTouchListener(this);
                mFingerprintSwitch.setChecked(PreferenceStore.getInstance(mMplBaseActivity).getBoolean("TOUCH_ID_ENABLED"));
            } else {
                mFingerPrintLogo.setVisibility(View.GONE);
                mFingerprintSwitch.setVisibility(View.GONE);
                mFingerprintLyt.setVisibility(View.GONE);
                fingerprintDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds every list and most of the payment section from the server's card list. The first
     * pass removes cards whose feature Config turns off, then cards are sorted by account type,
     * wallet and prepaid rows are added, limit colours and app flags are updated, and a default
     * wallet may be chosen.
     */
    private void fillAccountList(List<Cards> cardsList) {
        mNectarCard = null;
		if (cardsList != null && !cardsList.isEmpty()) {
            // Each empty if-branch keeps the card; a card is removed from the response list only
            // when its feature is unsupported and its type matches. CREDIT cards are also kept
            // while AppConstants.creditCardHidden is set.
            ListIterator<Cards> iterator = cardsList.listIterator();
            while (iterator.hasNext()) {
    			Cards _card = iterator.next();

                if (Config.isPaypalSupported() || !_card.getAccountType().equalsIgnoreCase("PAYPAL")) {
                } else {
                    iterator.remove();
                    continue;
                }

                if (Config.isCreditCardSupported() || AppConstants.creditCardHidden || !_card.getAccountType().equalsIgnoreCase("CREDIT")) {
                } else {
                    iterator.remove();
                    continue;
                }
                if (Config.isGiftCardSupported() || !_card.getAccountType().equalsIgnoreCase("PREPAID")) {
                } else {
                    iterator.remove();
                }
            }
        }

        // The lists are cleared before setUIForWallets runs, so the G_PAY and S_PAY rows it adds
        // come first in both mPayPalModelList and mPickerItemList, ahead of the server's cards.
        mPayPalModelList.clear();
        mLoyalityCardModelList.clear();
        mPickerItemList.clear();
        mGiftCardList.clear();
        boolean defaultPresent = false;
        // Placeholder prepaid row; replaced by the server's default prepaid card when one exists,
        // otherwise given synthetic PREPAID ids further down.
        Cards defaultWallet = new Cards();
        setUIForWallets();
        if (cardsList != null) {
            // Recounted on each load; the add-card limit check in onClick reads these totals.
            addedGiftCardSize = 0;
            addedCreditCardsSize = 0;
            for (int i = 0; i < cardsList.size(); i++) {
                String accountType = cardsList.get(i).getAccountType();

                // The JSON of every non-loyalty default card is stored in turn, so when several
                // are flagged default the last one in the list is kept.
                if (cardsList.get(i).isDefault() && !cardsList.get(i).getAccountType().equalsIgnoreCase("LOYALTY")) {
                    Gson gson = new Gson();
                    FirstFuelApplication.getInstance().setDefaultCardJson(gson.toJson(cardsList.get(i), Cards.class));
                }

                // PAYPAL and CREDIT cards go straight into the display list; PREPAID cards go only
                // to mGiftCardList and are represented there by one summary row added after the
                // loop.
                if (accountType != null && accountType.equals("PAYPAL")) {
                    mPayPalModelList.add(cardsList.get(i));
                }

                // The account type is compared here without a null check, so each card that
                // reaches this point must carry one. The Nectar_card card is kept in mNectarCard
                // rather than in the loyalty list.
                if (cardsList.get(i).getAccountType().equals("LOYALTY")) {
                    if(cardsList.get(i).getCardType() != null && cardsList.get(i).getCardType().equalsIgnoreCase("Nectar_card")) {
                        mNectarCard = cardsList.get(i);
                    } else {
                        mLoyalityCardModelList.add(cardsList.get(i));
                    }
                }

				if (accountType != null && accountType.equalsIgnoreCase("CREDIT")) {
					mPayPalModelList.add(cardsList.get(i));
                    addedCreditCardsSize++;
                }

				if (accountType != null && accountType.equalsIgnoreCase("PREPAID")) {
                    if (cardsList.get(i).isDefault()) {
                        defaultPresent = true;
                        defaultWallet = cardsList.get(i);
                    }
                    mGiftCardList.add(cardsList.get(i));
                    addedGiftCardSize++;
                }
                // The picker gets every non-loyalty card. Example: wallet G_PAY, credit A, prepaid
                // X and Y give a picker list [G_PAY, A, X, Y] but a display list [G_PAY, A,
                // prepaid row].
                if (!cardsList.get(i).getAccountType().equals("LOYALTY")) {
                    mPickerItemList.add(cardsList.get(i));
                }
            }

            if (UiUtils.isNectarMarket()) {
                setNectarUI(mNectarCard);
            }
            // Prepaid cards count against the credit limit here. Example with a limit of 5: three
            // credit cards plus two gift cards make 5, so the link is drawn in info_50; four in
            // total keep the link colour.
            if (addedCreditCardsSize + addedGiftCardSize >= maxCreditCardNumberAllowed) {
                mAddPaymentMethod.setTextColor(ContextCompat.getColor(mMplBaseActivity, R.color.info_50));
            } else {
                mAddPaymentMethod.setTextColor(ContextCompat.getColor(mMplBaseActivity, R.color.colorLink));
            }

            // Appends one PREPAID row: the prepaid card flagged default, or, when none is, the
            // synthetic row with card id "PREPAID" and no default flag.
            if (mGiftCardList != null && mGiftCardList.size() > 0 && Config.isGiftCardSupported()) {
                if (!defaultPresent) {
                    defaultWallet.setCardId("PREPAID");
                    defaultWallet.setCardType("PREPAID");
                    defaultWallet.setAccountType("PREPAID");
                    defaultWallet.setIsDefault(false);
                    mPayPalModelList.add(defaultWallet);
                } else {
                    mPayPalModelList.add(defaultWallet);
                }
            }

            // These flags are raised but not cleared here; an empty display list or an empty card
            // list from the server sets no-payment-methods.
            if ((mPayPalModelList != null && mPayPalModelList.isEmpty())
                    || cardsList.isEmpty()) {
                FirstFuelApplication.getInstance().setNoPaymentMethods(true);
            }

            if (mLoyalityCardModelList.isEmpty()) {
                FirstFuelApplication.getInstance().setLoyaltyAdded(false);
            } else {
                FirstFuelApplication.getInstance().setLoyaltyAdded(true);
            }

            // Payment methods are marked absent only when the display list is empty and wallet
            // setup is recorded as done.
            if (mPayPalModelList != null && mPayPalModelList.isEmpty()
                    && FirstFuelApplication.getInstance().isWalletSetupDone()) {
                FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
            }
        } else {
            FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
            FirstFuelApplication.getInstance().setNoPaymentMethods(true);
            if (UiUtils.isNectarMarket()) {
                setNectarUI(null);
            }
        }

        if (!mPayPalModelList.isEmpty()) {
            // A fresh adapter is made on each fill with the current list; the listener is
            // registered on the adapter class, not on this instance.
            mPaypalCardAdapter = new PaypalCardAdapter(mPayPalModelList, mMplBaseActivity.getApplicationContext());

            if (mPayPalModelList != null && mPayPalModelList.size() > 0) {
                mPayPalList.setVisibility(View.VISIBLE);
                mPayPalList.setAdapter(mPaypalCardAdapter);
                PaypalCardAdapter.setPaypalCardListener(this);
            } else {
                mPayPalList.setVisibility(View.GONE);
            }
        } else {
            mPayPalList.setVisibility(View.GONE);
        }



        // Counts card, PayPal and prepaid rows. When none exist and a ready wallet is not the
        // default type, the default type becomes S_PAY if Samsung Pay is ready, else G_PAY; then
        // the matching wallet row is flagged.
        if (mPaypalCardAdapter != null) {
            int paymentCardCnt = 0;
            int prepaidCardCnt = 0;
            for (Cards card : mPayPalModelList) {
                if (card.getAccountType() != null && (card.getAccountType().equalsIgnoreCase("CREDIT") || card.getAccountType().equalsIgnoreCase("PAYPAL"))) {
                    paymentCardCnt++;
                }
                if (card.getAccountType() != null && card.getAccountType().equalsIgnoreCase("PREPAID")) {
                    prepaidCardCnt++;
                }
            }
            boolean samsungPayReady = false;
            if(FirstFuelApplication.getInstance().isSamsungPayAvailable() && FirstFuelApplication.getInstance().isSamsungPayReady()){
                samsungPayReady = true;
            }
            boolean isGooglePayReady = FirstFuelApplication.getInstance().isGooglePayReady();
            // Example: display list only [G_PAY, S_PAY], both ready, neither default: the counts
            // are 0 and 0, so S_PAY is chosen; below, the Google check fails and
            // makeSamsungPayAsDefault flags the S_PAY row.
            if (paymentCardCnt + prepaidCardCnt == 0 && ((samsungPayReady && !UiUtils.isSamsungPayDefault()) || (isGooglePayReady && !UiUtils.isGooglePayDefault()))) {
                if (samsungPayReady) {
                    UiUtils.setDefaultPaymentType("S_PAY");
                } else {
                    UiUtils.setDefaultPaymentType("G_PAY");
                }
            }
            // Google Pay is checked first, so when both wallets are ready the stored default type
            // decides which row is flagged.
            if (isGooglePayReady && UiUtils.isGooglePayDefault()) {
                makeGooglePayAsDefault();
            } else if (samsungPayReady && UiUtils.isSamsungPayDefault()) {
                makeSamsungPayAsDefault();
            }
            mPaypalCardAdapter.notifyDataSetChanged();
        }

        if (mLoyalityAdapter != null) {
            mLoyalityAdapter.notifyDataSetChanged();
        }
        // The default chooser shows with two or more display rows or two or more gift cards; one
        // credit card plus the prepaid row already makes two.
        if ((mPayPalModelList != null && mPayPalModelList.size() > 1)||addedGiftCardSize > 1) {
            mChoosePayPalMethodDefault.setVisibility(View.VISIBLE);
        } else {
            mChoosePayPalMethodDefault.setVisibility(View.GONE);
            mAddPaymentMethoddivider.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the profile into the header, checkboxes, pre-auth amount and PIN row; null profile
     * data leaves the screen unchanged.
     */
    private void fillProfileData(ResponseData profileResponse) {
        if (profileResponse != null) {
            mFname = profileResponse.getFirstName();
            mSurName = profileResponse.getLastName();
            FirstFuelApplication.getInstance().setFirstName(mFname);
            mMplBaseActivity.setCurrentFilter(mFname);
            // Example: first name "Ana" with an empty or null surname gives "Ana"; with surname
            // "Lee" it gives "Ana Lee". The same text becomes the app's display name.
            if (mSurName != null && mSurName.length() > 0) {
                Sydalio.setText(mAccountName, String.format("%s %s", mFname, mSurName));
                FirstFuelApplication.getInstance().setDisplayName(String.format("%s %s", mFname, mSurName));
            } else {
                Sydalio.setText(mAccountName, String.format("%s", mFname));
                FirstFuelApplication.getInstance().setDisplayName(String.format("%s", mFname));
            }
            try {
                Sydalio.setText(mAccountEmail, UiUtils.maskEmail(profileResponse.getEmail()));
            } catch (Exception e) {
                Logger2.log("Exception Caught", e.getMessage());
            }

            // Boolean.parseBoolean yields true only for the text "true" in any letter case; null
            // or any other text leaves the box unchecked.
            mChkNews.setChecked(Boolean.parseBoolean(profileResponse.getMarketingEmailEnabled()));
            mChkReceipt.setChecked(Boolean.parseBoolean(profileResponse.getReceiptPreferenceEnabled()));
            // Listeners are attached after the boxes are set, so the first fill sends no update;
            // the flag set next allows later taps to reach the server.
            mChkNews.setOnCheckedChangeListener(this);
            mChkReceipt.setOnCheckedChangeListener(this);
            mCallUpdateAPIForEmailnReceipt = true;

            // A server amount is stored under PREAUTH with the currency code in front and shown
            // through the placement rule; with no amount the stored PREAUTH, or the default
            // resource when none is stored, is displayed.
            if (!TextUtils.isEmpty(profileResponse.getPreAuthAmount())) {
                PreferenceStore.getInstance(mMplBaseActivity).putString("PREAUTH", getString(R.string.currency_code) + profileResponse.getPreAuthAmount());
                setPreAuthAmountViewAsPerCurrencyType(profileResponse.getPreAuthAmount());
            } else {
                setPreAuthAmountViewAsPerCurrencyType(PreferenceStore.getInstance(getContext()).getStringOrDefault("PREAUTH", getString(R.string.default_pre_auth_amount)));
            }
            // The PIN row is changed here only for users with a password; otherwise initView's
            // choice stands.
            if (profileResponse.isPwdSet()) {
                if (Config.isSecurePinRequired()) {
                    showPinUI();
                } else {
                    hidePinUI();
                }
            }
        }
    }

    private AddPayPalRequest getAddpayPalRequest(PayPalAccountNonce mAccount) {
        AddPayPalRequest addPaypalRequest = new AddPayPalRequest();
        addPaypalRequest.setEmail(mAccount.getEmail());
        addPaypalRequest.setPaymentMethodNonce(mAccount.getNonce());
        addPaypalRequest.setPayerId(mAccount.getPayerId());
        addPaypalRequest.setAccountType(getString(R.string.paypal_acc_type));
        return addPaypalRequest;
    }

    /**
     * Counts entries whose account type is PAYPAL in any letter case; [PAYPAL, CREDIT, paypal]
     * gives 2. Null types are skipped.
     */
    private int getPayPalAccountSize(List<Cards> paypalAccounts) {
        int count = 0;
        for (Cards currentAccount : paypalAccounts) {
            if (currentAccount.getAccountType() != null && currentAccount.getAccountType().equalsIgnoreCase("PAYPAL")) {
                count++;
            }
        }
        return count;
    }

    /**
     * First of two chained requests for a preference change: it fetches a session token, and a
     * status of "200" passes the token with the same two arguments to updatePreferenceServiceCall.
     * The progress shown here stays up until the second request ends.
     */
    private void getSessionTokenCall(final boolean preferenceChanged, final int preAuthAmount) {
        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        Call<CommonResponse> loginCall = apiService.getSessionToken(RequestParams.sessionTokenParams(customerId));

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);

            loginCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                        return;
                    }
                    // Retrofit leaves the body null for non-2xx responses, so this check also
                    // separates HTTP failures from answers to handle.
                    if (response.body() != null) {
                        CommonResponse resetPwdLink = response.body();
                        handleSessionTokenSuccessResponse(resetPwdLink, preferenceChanged, preAuthAmount);
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.showToast(mMplBaseActivity,getString(R.string.network_error_prompt2));
        }
    }

    /**
     * Fills exactly one field. A non-zero preAuthAmount wins; otherwise preferenceChanged false
     * sends the newsletter box and true sends the receipt box, each as "1" or "0". Example:
     * (false, 0) sends the newsletter state; (true, 150) still sends only the amount "150".
     */
    private UserNameUpdateRequest getUpdatePreferenceRequest(String sessionToken, boolean preferenceChanged, int preAuthAmount) {
        UserNameUpdateRequest request = new UserNameUpdateRequest();
        request.setSessionToken(sessionToken);
        if (preAuthAmount != 0) {
            request.setPreAuthAmount(String.valueOf(preAuthAmount));
        } else if (!preferenceChanged) {
            request.setMarketingEmailEnabled(String.valueOf(mChkNews.isChecked() ? 1 : 0));
        } else {
            request.setReceiptPreference(String.valueOf(mChkReceipt.isChecked() ? 1 : 0));
        }
        return request;
    }

    /**
     * DeutschlandCard layout: a user with a card sees the card list; one without sees the
     * description and add link. The default divider is hidden in both cases.
     */
    private void handleDCCardView(boolean isDCUser) {

        mClubcardDefaultDivider.setVisibility(View.GONE);
        if (isDCUser) {
            mDCloyaltyDec.setVisibility(View.GONE);
            mAddClubCard.setVisibility(View.GONE);
            mClubCardCardList.setVisibility(View.VISIBLE);
            if (mLoyalityAdapter != null) {
                mLoyalityAdapter.notifyDataSetChanged();
            }
        } else {
            mDCloyaltyDec.setVisibility(View.VISIBLE);
            mAddClubCard.setVisibility(View.VISIBLE);
            mClubCardCardList.setVisibility(View.GONE);
        }
    }

    /**
     * When the switch is on, the device supports fingerprints and PreferenceStore reports a
     * biometric status of 2, a prompt is shown whose result arrives in onFingerPrintSuccess or
     * onFingerPrintFailed.
     */
    private void handleFingerPrintUI() {
        Logger2.log("mFingerprintSwitch.isChecked()", String.valueOf(mFingerprintSwitch.isChecked()));
        if (mFingerprintSwitch.isChecked()
                && UiUtils.isFingerprintAvailable(mMplBaseActivity) && PreferenceStore.getBiometricStatus(mMplBaseActivity) == 2) {
            BiometricHelper biometricHelper = new BiometricHelper(mMplBaseActivity);
            BiometricHelper.FingerPrintListener fingerPrintListener = this;
            biometricHelper.setListener(fingerPrintListener);
            biometricHelper.authenticate(mMplBaseActivity, false, null);
        }

        // The switch state is stored at once; a failed prompt later sets it back to false through
        // onFingerPrintFailed.
        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("TOUCH_ID_ENABLED",
                mFingerprintSwitch.isChecked());

    }

    /**
     * On a body status of "200" it resets the session exactly as afterEditPasswordSuccess does,
     * also clearing the two stored TWITTER tokens when both are present; any other status shows
     * the server message.
     */
    private void handleLogoutResponse(BaseResponse logoutResponse) {
        if (logoutResponse.getStatusCode() != null && logoutResponse.getStatusCode().equals("200")) {

            // Kept values are read before clearAll, the same order afterEditPasswordSuccess relies
            // on.
            boolean isFueledOnce = PreferenceStore.getInstance(mMplBaseActivity).getBoolean("how_to_fuel_shown");
            String authToken = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
            String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
            PreferenceStore.getInstance(mMplBaseActivity).clearAll();
            FirstFuelApplication.getInstance().setCommonResponse(null);
            FirstFuelApplication.getInstance().setSessionToken(null);
            PreferenceStore.getInstance(mMplBaseActivity).putString("USER_ID", customerId);
            PreferenceStore.getInstance(mMplBaseActivity).putString("LOGGED_IN_USER_AUTH_TOKEN", authToken);
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("TOUCH_ID_ENABLED", mFingerprintSwitch.isChecked());
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("LOG_OUT", true);
            FirstFuelApplication.getInstance().setPaymentCardPresent(true);
            FirstFuelApplication.getInstance().setFirstLaunch(true);
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("how_to_fuel_shown",isFueledOnce);
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_FIRST_TIME",true);
            FirstFuelApplication.getInstance().setCommonResponse(null);
            FirstFuelApplication.getInstance().setPaymentCard(null);
            FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
            FirstFuelApplication.getInstance().setWelcomeShown(true);
            FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
            FirstFuelApplication.getInstance().setLoyaltyAdded(false);
            FirstFuelApplication.getInstance().setNoPaymentMethods(true);
            mMplBaseActivity.setCurrentFilter(null);
            mMplBaseActivity.setCurrentStation(null);
            mMplBaseActivity.setLocationPopupShown(false);
            if (FirstFuelApplication.getInstance().getAppConfig() != null && FirstFuelApplication.getInstance().getAppConfig().ismIsTabBarEnabled()
                    && mMplBaseActivity.bottomNavigation != null) {
                mMplBaseActivity.bottomNavigation.setSelectedItemId(R.id.action_fuel);
            } else {
                mMplBaseActivity.onDrawerItemSelected(getString(R.string.menu_home), 0);
            }
            FirstFuelApplication.getInstance().setSelectionCleared(false);
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
            FirstFuelApplication.getInstance().setFirstName(null);
            FirstFuelApplication.getInstance().setLastName(null);
            FirstFuelApplication.getInstance().setFuelFilterKeys(null);
            FirstFuelApplication.getInstance().setOfferDetails(null);
            if (PreferenceStore.getInstance(mMplBaseActivity).getString("TWITTER_OAUTH_TOKEN") != null && PreferenceStore.getInstance(mMplBaseActivity).getString("TWITTER_OAUTH_TOKEN_SECRET") != null) {
                PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN", null);
                PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN_SECRET", null);
            }
            // Any exception from hiding the progress is swallowed so the reset completes.
            try {
                UiUtils.hideProgress();
            } catch (Exception e) {
            }

            if (UiUtils.isDeutschlandCardMarket()) {
                FirstFuelApplication.getInstance().setLoyaltyAdded(false);
            }
        } else {
            UiUtils.hideProgress();
            UiUtils.showToast(mMplBaseActivity, logoutResponse.getMessage());
        }
    }

    /**
     * Only a body status of "201" triggers the reload; other statuses leave the list as it is.
     */
    private void handlePaypalApiSuccessResponse(CommonResponse commonResponse) {
        if (commonResponse != null && "201".equalsIgnoreCase(commonResponse.getStatusCode())) {
            loadAccountDetails();
        }
    }

    /**
     * On a body status of "204" it removes the row locally, copies the shortened display list into
     * the picker list, hides the default chooser when at most one row remains, and then reloads
     * the server's list.
     */
    private void handlePaypalDeleteApiSuccessResponse(Response<CommonResponse> response, int currentPosition) {
        if (response.body() != null) {
            CommonResponse commonResponse = response.body();
            if (commonResponse != null && "204".equalsIgnoreCase(commonResponse.getStatusCode())) {
                // A negative position skips the local removal and the reload.
                if (currentPosition >= 0) {
                    mPayPalModelList.remove(currentPosition);
                    if (mPickerItemList != null) {
                        mPickerItemList.clear();
                        mPickerItemList.addAll(mPayPalModelList);
                    }
                    if (mPayPalModelList.size() <= 1) {
                        mChoosePayPalMethodDefault.setVisibility(View.GONE);
                        mAddPaymentMethoddivider.setVisibility(View.GONE);
                    }
                    mPaypalCardAdapter.notifyDataSetChanged();
                    showOrHideSetUpPayPalTxt();
                    loadAccountDetails();
                }
                // With the IS_WELCOME_MESSAGE flag stored, the app is marked as having no payment
                // methods after any PayPal delete.
                if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_WELCOME_MESSAGE")) {
                    FirstFuelApplication.getInstance().setNoPaymentMethods(true);
                }
            }
        }
    }

    /**
     * A null status code counts as failure and shows the server message.
     */
    private void handleSessionTokenSuccessResponse(CommonResponse baseResponse, boolean preferenceChanged, int preAuthAmount) {
        if (baseResponse.getStatusCode() != null && baseResponse.getStatusCode().equals("200")) {
            updatePreferenceServiceCall(baseResponse, preferenceChanged, preAuthAmount);
        } else {
            UiUtils.hideProgress();
            UiUtils.showToast(mMplBaseActivity, baseResponse.getMessage());
        }
    }

    /**
     * Fills the screen from a status "200" response; any other status shows errorMsg. The limits
     * are assigned before fillAccountList because it compares the card counts against
     * maxCreditCardNumberAllowed.
     */
    private void handleSuccessResponse(AccountDetails response, String errorMsg) {
        if (response.getStatusCode().equals("200")) {
            ResponseData profileResponse = response.getResponseData();
            if (profileResponse != null && !"".equals(profileResponse.toString())) {
                mAccountInfoLayout.setVisibility(View.VISIBLE);
                maxCreditCardNumberAllowed = profileResponse.getMaxCreditCardNumberAllowed();
                maxGiftCardNumberAllowed = profileResponse.getMaxGiftCardNumberAllowed();
                fillProfileData(profileResponse);
                fillAccountList(profileResponse.getCards());
                hidePasswordUI(profileResponse);
            }
        } else {
            // errorMsg is the HTTP reason text handed in by loadAccountDetails; an empty one shows
            // no alert because showAlertMessage returns early.
            showAlertMessage(errorMsg, false);
        }
        // Runs on both branches, so on error the layout is themed from the lists of the last
        // successful load.
        paymentMethodAndClubCardTheme();
    }

    /**
     * Shown after the login screen returns OK; the account is reloaded only when the user presses
     * the dialog button, and a failure there is logged.
     */
    private void handleTrumfAddCardSuccess() {
        UiUtils.showMessage(mMplBaseActivity, getString(R.string.trumf_add_card_success_message), "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    loadAccountDetails();
                } catch (Exception e) {
                    Logger2.log("Accounts", e);
                }
            }
        }, 1);
    }

    private void handleTrumfDeletionClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogTheme);
        String alertMessage = getString(R.string.trumf_delete_confirmation_text);
        String yesButtonMsg = Sydalio.getStringNoDefaultValue(getResources(), R.string.trumf_delete).toUpperCase();
        String noButtonMsg = Sydalio.getStringNoDefaultValue(getResources(), R.string.cancel_caps);
        builder.setMessage(alertMessage);
        // Not cancelable, so the user must choose delete or cancel; delete removes the first
        // loyalty card through deleteTrumfLoyalty.
        builder.setCancelable(false);
        builder.setPositiveButton(yesButtonMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTrumfLoyalty();
            }
        });
        builder.setNegativeButton(noButtonMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Handles the trumf cards response.
     * If the trumf card is present,
     * the view contains logged in user text and delete text.
     * If not, It contains add trumf card button and non logged in user text
     *
     * @param isLoggedInView true will display the logged in user view.
     */
    private void handleTrumfView(boolean isLoggedInView) {
        if (isLoggedInView) {
            trumfTickIcon.setVisibility(View.GONE);
            addTrumfButton.setVisibility(View.GONE);
            Sydalio.setText(trumfDescText, R.string.trumf_logged_in_user_text);
            trumfDeleteText.setVisibility(View.VISIBLE);
        } else {
            trumfTickIcon.setVisibility(View.GONE);
            addTrumfButton.setVisibility(View.VISIBLE);
            Sydalio.setText(trumfDescText, R.string.trumf_non_logged_in_user_text);
            trumfDeleteText.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a successful default change to the local lists according to cardCategory, then
     * redraws the matching adapter; a status other than "200" only shows the message.
     */
    private void handleUpdateDefaultCardAPISuccessResponse(BaseResponse baseResponse, String cardId) {

        if (baseResponse != null) {
            if ("200".equals(baseResponse.getStatusCode())) {
                UiUtils.showToast(mMplBaseActivity, baseResponse.getMessage());
                if (cardCategory.equalsIgnoreCase("PAYPAL")) {
                    // For the PAYPAL category mPayPalCardPosition is a picker position, so this is
                    // the card the user chose in mPickerItemList.
                    Cards tempGiftCard = mPickerItemList.get(mPayPalCardPosition);

                    // The row whose id equals cardId sets the default payment type: CREDIT,
                    // PREPAID, or "p" for any other type starting with p. Example: display [A
                    // credit default, synthetic PREPAID row], picker [A, X, Y], user picks gift
                    // card Y: A is unflagged and the PREPAID row at index 1 is swapped for Y,
                    // whose JSON is stored.
                    for (int i = 0; i < mPayPalModelList.size(); i++) {
                        if (!TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(mPayPalModelList.get(i).getCardId()) && cardId.equalsIgnoreCase(mPayPalModelList.get(i).getCardId())) {
                            if (mPayPalModelList.get(i).getAccountType().equalsIgnoreCase("CREDIT")) {
                                UiUtils.setDefaultPaymentType("CREDIT");
                            } else if (mPayPalModelList.get(i).getAccountType().equalsIgnoreCase("PREPAID")) {
                                UiUtils.setDefaultPaymentType("PREPAID");
                            } else if (mPayPalModelList.get(i).getAccountType().toLowerCase().startsWith("p")) {
                                UiUtils.setDefaultPaymentType("p");
                            }
                        }
                        // The card matching mDefaultCardId becomes the default and its JSON is
                        // stored. mDefaultCardId is set by each card pick.
                        if (!TextUtils.isEmpty(mPayPalModelList.get(i).getCardId()) && mPayPalModelList.get(i).getCardId().equalsIgnoreCase(mDefaultCardId)) {

                            mPayPalModelList.get(i).setIsDefault(true);
                            Gson gson = new Gson();

                            FirstFuelApplication.getInstance().setDefaultCardJson(gson.toJson(mPayPalModelList.get(i), Cards.class));
                        } else if (!mPayPalModelList.get(i).isDefault() && mPayPalModelList.get(i).getAccountType().equalsIgnoreCase("PREPAID") && tempGiftCard.getAccountType().equalsIgnoreCase("PREPAID")) {
                            mPayPalModelList.remove(mPayPalModelList.get(i));
                            mPayPalModelList.add(i, tempGiftCard);

                            Gson gson = new Gson();

                            FirstFuelApplication.getInstance().setDefaultCardJson(gson.toJson(tempGiftCard, Cards.class));

                        } else {
                            mPayPalModelList.get(i).setIsDefault(false);
                        }
                    }

                    mPaypalCardAdapter.notifyDataSetChanged();
                } else if (cardCategory.equalsIgnoreCase("CREDIT")) {

                    // For the CREDIT category the position indexes mPayPalModelList directly:
                    // every row is unflagged, then that one row is flagged.
                    for (int i = 0; i < mPayPalModelList.size(); i++) {
                        mPayPalModelList.get(i).setIsDefault(false);
                    }

                    mPayPalModelList.get(mPayPalCardPosition).setIsDefault(true);
                    mPaypalCardAdapter.notifyDataSetChanged();

                } else if (cardCategory.equalsIgnoreCase("LOYALTY")) {

                    // Loyalty defaults use mLoyalityCardPosition, an index into
                    // mLoyalityCardModelList.
                    for (int i = 0; i < mLoyalityCardModelList.size(); i++) {
                        mLoyalityCardModelList.get(i).setIsDefault(false);
                    }

                    mLoyalityCardModelList.get(mLoyalityCardPosition).setIsDefault(true);

                    mLoyalityAdapter.notifyDataSetChanged();
                }
            } else {
                UiUtils.showToast(mMplBaseActivity, baseResponse.getMessage());
            }
        }
    }

    /**
     * Shows the server message on a status of "200"; a non-zero amount is also saved to the app
     * and to PREAUTH with the currency code in front and redrawn.
     */
    private void handleUpdatePrefSuccessResponse(CommonResponse response, int preAuthAmount) {
        if (response.getStatusCode() != null && response.getStatusCode().equalsIgnoreCase("200")) {
            showAlertMessage(response.getMessage(), false);
            if (preAuthAmount != 0) {
                FirstFuelApplication.getInstance().setPreAuthAmount(getString(R.string.currency_code) + String.valueOf(preAuthAmount));
                PreferenceStore.getInstance(mMplBaseActivity).putString("PREAUTH", getString(R.string.currency_code) + String.valueOf(preAuthAmount));
                setPreAuthAmountViewAsPerCurrencyType(String.valueOf(preAuthAmount));
            }
        }
    }

    /**
     * Only social-login users without a password lose the password row; the full-name divider is
     * shown instead.
     */
    private void hidePasswordUI(ResponseData profileResponse) {
        if (!profileResponse.isPwdSet() && profileResponse.isSocialLogin()) {
            mPasswordDivider.setVisibility(View.GONE);
            mPasswordEditTxt.setVisibility(View.GONE);
            mPasswordMaskedTxt.setVisibility(View.GONE);
            mPasswordHeaderTxt.setVisibility(View.GONE);
            fullNameDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the PIN row and its password divider; showPinUI brings the row back.
     */
    private void hidePinUI() {
        mAccountSecurity.setVisibility(View.GONE);
        mPinLayout.setVisibility(View.GONE);
        mAccountSecurePinEdit.setVisibility(View.GONE);
        mPasswordDivider.setVisibility(View.GONE);
    }

    private void initQ2PayPalBtnUI(final Dialog dialog, final int position) {

        Button q2BtnSignOut = dialog.findViewById(R.id.paypal_signout_q2_btn);
        q2BtnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPayPalModelList != null) {
                    deletePaypalAccountServiceCall(mPayPalModelList.get(position), position);
                }
                dialog.dismiss();

            }
        });

        Button q2BtnCancel = dialog.findViewById(R.id.paypal_cancel_q2_btn);
        q2BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Wires the sign-out dialog's buttons for the row at position: sign out deletes that PayPal
     * account, edit opens the nickname screen (request 113 reloads the account), and cancel closes
     * the dialog.
     */
    private void initQ3PayPalBtnUI(final Dialog dialog, final int position) {
        mPayPalBtnQ3Lyt.setVisibility(View.VISIBLE);
        Button signOutBtn = dialog.findViewById(R.id.paypal_signout_btn);
        signOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPayPalModelList != null && mPayPalModelList.size() > 0) {
                    deletePaypalAccountServiceCall(mPayPalModelList.get(position), position);
                }
                dialog.dismiss();

            }
        });

        Button cancelBtn = dialog.findViewById(R.id.paypal_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button editNickNameBtn = dialog.findViewById(R.id.paypal_edit_nickname_btn);
        editNickNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToEditNickNameScreen(position);

                dialog.dismiss();
            }
        });
    }

    /**
     * Binds every view and listener once per created view. Lookups are ordered so that each
     * helper, such as enableFingerprintUI, runs only after the views it touches are bound.
     */
    private void initView(View v) {
        mClubcardLyt = (RelativeLayout) v.findViewById(R.id.club_card_main_layout);
        mNectarLyt = (RelativeLayout) v.findViewById(R.id.nectar_layout);
        if (UiUtils.isNectarMarket()) {
            mNectarLyt.setVisibility(View.VISIBLE);
        }

        mNectarAddTxt = (TextView) v.findViewById(R.id.account_add_nectarcard);
        mNectarAddTxt.setOnClickListener(this);
        mNectarCardTxt = (TextView) v.findViewById(R.id.nectar_card_details);
        accountNectarDesc = (TextView) v.findViewById(R.id.account_nectar_desc);
        mNectarDeleteTxt = (TextView) v.findViewById(R.id.account_nectar_edit);
        mFingerprintLyt = (LinearLayout) v.findViewById(R.id.fingerprint_preference_lyt);
        fingerprintDivider = v.findViewById(R.id.account_fingerprint_divider);
        mFingerprintInfoIcon = (ImageView) v.findViewById(R.id.fingerprint_info_icon);
        mFingerprintSwitch = (SwitchCompat) v.findViewById(R.id.fingerprint_access_switch);
        mFingerPrintLogo = (ImageView) v.findViewById(R.id.fingerprint_icon);
        enableFingerprintUI();
        mPasswordDivider = v.findViewById(R.id.account_profile_divider3);
        mPasswordHeaderTxt = (TextView) v.findViewById(R.id.account_user_password);
        mPasswordMaskedTxt = (TextView) v.findViewById(R.id.account_password);
        mPasswordEditTxt = (TextView) v.findViewById(R.id.account_password_edit);
        fullNameDivider = v.findViewById(R.id.account_profile_divider2);
        mSetUpPayPalLayout = v.findViewById(R.id.paypal_selection_lyt);
        mSetupSPayLyt = v.findViewById(R.id.set_up_s_pay_lyt);
        mSetupGPayLyt = v.findViewById(R.id.set_up_g_pay_lyt);
        mSPayDivider = v.findViewById(R.id.wallet_set_up_divider2);
        mGPayDivider = v.findViewById(R.id.wallet_set_up_divider1);
        mSetUpSPayBtn = v.findViewById(R.id.set_up_s_pay);
        mSetUpGPayBtn = v.findViewById(R.id.set_up_g_pay);
        mPaypalLogoContainer = v.findViewById(R.id.LogoContainer);
        mPayMethodDefaultDivider = v.findViewById(R.id.account_paycard_default_divider);
        mSetUpPayPalBtn = v.findViewById(R.id.account_setup_paypal);
        mSetUpPayPalBtn.setOnClickListener(this);
        mselectedItem = v.findViewById(R.id.selected_item);
        // When PayPal is hidden, the setup link, logo and default divider are hidden here;
        // showOrHideSetUpPayPalTxt applies the same check on every later theme pass.
        if(UiUtils.isPaypalHidden()){
            mSetUpPayPalBtn.setVisibility(View.GONE);
            mPaypalLogoContainer.setVisibility(View.GONE);
            mPayMethodDefaultDivider.setVisibility(View.GONE);
        }
        if(UiUtils.isNectarMarket() && AppConstants.nectarDescEnabled) {
            accountNectarDesc.setVisibility(View.VISIBLE);
        }
        mPinLayout = (ViewGroup) v.findViewById(R.id.firstfuel_pin_layout);
        mClubCardLayout = (ViewGroup) v.findViewById(R.id.clubcard_layout);
        trumfLayout = (ViewGroup) v.findViewById(R.id.trumf_layout);
        addTrumfButton = (Button) v.findViewById(R.id.account_add_trumf_button);
        trumfDescText = (TextView) v.findViewById(R.id.trumf_user_text);
        trumfTickIcon = (ImageView) v.findViewById(R.id.trumf_clubcard_tick_icon);
        trumfDeleteText = (TextView) v.findViewById(R.id.trumf_delete_text);
        addTrumfButton.setOnClickListener(this);
        trumfDeleteText.setOnClickListener(this);
        mTermsCondt = (TextView) v.findViewById(R.id.account_terms_link);
        mDataPrivacy = (TextView) v.findViewById(R.id.account_privacy_link);
        mLogout = (TextView) v.findViewById(R.id.account_logout);
        mInfoIcon = (ImageView) v.findViewById(R.id.account_info_icon);
        mInfoIcon.setOnClickListener(this);
        mAccountInfoLayout = (RelativeLayout) v.findViewById(R.id.account_info_layout);
        mChoosePayPalMethodDefault = (TextView) v.findViewById(R.id.account_paycard_default);
        mChoosePayPalMethodDefault.setOnClickListener(this);
        mChooseClubCardDefault = (TextView) v.findViewById(R.id.account_clubcard_default);
        mClubcardDefaultDivider = v.findViewById(R.id.account_clubcard_default_divider);

        RelativeLayout mPreauthLyt = (RelativeLayout) v.findViewById(R.id.preauth_layout);
        mPreauthLyt.setVisibility(View.VISIBLE);
        mPreAuthAmount = (MplTextView) v.findViewById(R.id.preauth_amount);
        mPreAuthAmountEdit = (MplTextView) v.findViewById(R.id.account_preauth_edit);
        mPreAuthAmountEdit.setOnClickListener(this);

        if (UiUtils.isTrumfMarket()) {
            MplTextView preAuthAMountMsgView = (MplTextView) v.findViewById(R.id.account_preauth_title);
            Sydalio.setText(preAuthAMountMsgView, getString(R.string.account_pre_auth_title));
        }

        mAddPaymentMethod = (TextView) v.findViewById(R.id.account_add_card);
        mAddPaymentMethoddivider = v.findViewById(R.id.account_add_card_divider);
        mAddClubCard = (TextView) v.findViewById(R.id.account_add_clubcard);
        mDCloyaltyDec = (TextView) v.findViewById(R.id.you_can_collect_lyt);
        mAddClubCard.setOnClickListener(this);

        // Uses the same view id as mPasswordEditTxt, so it is the same password edit link and taps
        // go to the password branch of onClick.
        TextView mEditProfile = (TextView) v.findViewById(R.id.account_password_edit);
        mAccountName = (TextView) v.findViewById(R.id.account_user_fullname);
        mAccountEmail = (TextView) v.findViewById(R.id.account_user_email);
        mLocationSwitch = (SwitchCompat) v.findViewById(R.id.location_service_option);
        mNotificationSwitch = (SwitchCompat) v.findViewById(R.id.notification_service_option);
        mCameraSwitch = (SwitchCompat) v.findViewById(R.id.camera_access_option);
        mLocationSwitch.setOnClickListener(this);
        mLocationSwitch.setOnTouchListener(this);
        mNotificationSwitch.setOnClickListener(this);
        mNotificationSwitch.setOnTouchListener(this);
        mCameraSwitch.setOnClickListener(this);
        mCameraSwitch.setOnTouchListener(this);
        // Below API 23 there are no runtime permissions, so the camera switch row is hidden and
        // loadPreferences drives the remaining switches.
        if (Build.VERSION.SDK_INT < 23) {
            View mCameraAccessDivider = v.findViewById(R.id.account_notification_divider);
            ImageView cameraAccessIcon = (ImageView) v.findViewById(R.id.account_camera_access_icon);
            TextView cameraAccessTitle = (TextView) v.findViewById(R.id.account_camera_access_title);

            mCameraSwitch.setVisibility(View.GONE);
            mCameraAccessDivider.setVisibility(View.GONE);
            cameraAccessIcon.setVisibility(View.GONE);
            cameraAccessTitle.setVisibility(View.GONE);
        }
        mChkNews = (CheckBox) v.findViewById(R.id.account_news_checkBox);
        mChkReceipt = (CheckBox) v.findViewById(R.id.account_receipt_checkBox);
        mAccountSecurity = (MplTextView) v.findViewById(R.id.account_secure_pin);
        mAccountSecurityPin = (MplTextView) v.findViewById(R.id.account_secure_pin_value);
        mAccountSetupPin = (MplTextView) v.findViewById(R.id.account_secure_set_up_pin);
        mAccountSecurePinEdit = (MplTextView) v.findViewById(R.id.account_secure_pin_edit);
        mAccountSetupPin.setOnClickListener(this);
        mChooseClubCardDefault.setOnClickListener(this);
        mAddPaymentMethod.setOnClickListener(this);

        if (UiUtils.isDeutschlandCardMarket() && !AppConstants.paypalIntermediateEnabled) {
            mAddClubCard.setOnClickListener(this);
        }
        mEditProfile.setOnClickListener(this);
        v.findViewById(R.id.account_name_edit).setOnClickListener(this);
        v.findViewById(R.id.account_secure_pin_edit).setOnClickListener(this);
        mAccountNameEdit = (TextView) v.findViewById(R.id.account_name_edit);
        mPinEdit = (TextView) v.findViewById(R.id.account_secure_pin_edit);
        mAccountNameEdit.setOnClickListener(this);
        mPinEdit.setOnClickListener(this);
        mTermsCondt.setOnClickListener(this);
        mDataPrivacy.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mPayPalList = (RecyclerView) v.findViewById(R.id.account_paypalcard_list);
        mPayPalList.setHasFixedSize(true);

        // Both lists refuse vertical scrolling so each one lays out all of its rows inside the
        // page instead of scrolling on its own.
        CustomLayoutManager cartManager = new CustomLayoutManager(mMplBaseActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mPayPalList.setLayoutManager(cartManager);

        mClubCardCardList = (RecyclerView) v.findViewById(R.id.account_clubcard_list);
        mClubCardCardList.setHasFixedSize(true);

        CustomLayoutManager cartManager1 = new CustomLayoutManager(mMplBaseActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mClubCardCardList.setLayoutManager(cartManager1);

        // The adapter keeps the mLoyalityCardModelList instance, which fillAccountList refills in
        // place instead of replacing.
        mLoyalityAdapter = new LoyaltyCardAdapter(mMplBaseActivity, mLoyalityCardModelList);
        mClubCardCardList.setAdapter(mLoyalityAdapter);
        LoyaltyCardAdapter.setLoyaltyCardListener(this);

        mPreAuthInfoIcon = (ImageView) v.findViewById(R.id.preauth_info_icon);
        mPreAuthInfoIcon.setOnClickListener(this);

        TextView newsletterMessage = (TextView) v.findViewById(R.id.account_newsletter_msg);
        Sydalio.setText(newsletterMessage ,Sydalio.getString(Sydalio.getStringNoDefaultValue(getActivity(),R.string.acc_email_settings_cb_subtitle17),""));

        if(UiUtils.isNectarMarket()) {
            Sydalio.setText(newsletterMessage ,Sydalio.getString(getString(R.string.nectar_card_newsletter_copy_txt),""));
        }

        // The add-card link is hidden when credit cards are unsupported, or when they are neither
        // hidden nor allowed by AppConstants.
        if (!Config.isCreditCardSupported() || (!AppConstants.creditCardHidden && !AppConstants.creditCardAllowed)) {
            mAddPaymentMethod.setVisibility(View.GONE);
            mAddPaymentMethoddivider.setVisibility(View.GONE);
        }

        if (Config.isSecurePinRequired()) {
            showPinUI();
        } else {
            hidePinUI();
        }

        if (UiUtils.isNectarMarket()) {
            mPreAuthAmount.setTypeface(null, Typeface.BOLD);
        }

        Config.isPaypalSupported();
    }

    /**
     * Returns true if at least one PayPal account is added, otherwise false.
     *
     * @param payPalWalletAccount
     * @return
     */
    private boolean isPaypalAccountFound(List<Cards> payPalWalletAccount) {
        for (Cards currentAccount : payPalWalletAccount) {
            if (currentAccount.getAccountType() != null && currentAccount.getAccountType().equalsIgnoreCase("PAYPAL")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the account and feeds handleSuccessResponse. With no stored customer id nothing
     * happens: no request, no progress, no message.
     */
    private void loadAccountDetails() {
        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");

        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        // The call is built before the checks below and enqueued only with a customer id and a
        // network connection.
        Call<AccountDetails> loginCall = apiService.getAccountDetails(RequestParams.accountDetailsRequest(customerId, null));

        if (customerId != null && !TextUtils.isEmpty(customerId)) {
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                // Progress is skipped while isPaypalSuccess is set because addPaypalApiCall
                // already shows one.
                if (!mfromUpdateApiCall && !isPaypalSuccess) {
                    UiUtils.showProgress(mMplBaseActivity, loginCall, true);
                }
                if (!isPaypalSuccess) {
                    UiUtils.showProgress(mMplBaseActivity, loginCall, true);
                }

                loginCall.enqueue(new Callback<AccountDetails>() {
                    @Override
                    public void onFailure(Call<AccountDetails> call, Throwable t) {
                        cancelApiCallNdNavigateBackScreen(call);
                        UiUtils.hideProgress();
                        // Failures whose message is "Socket closed" or "Canceled" are not toasted.
                        if (!t.getMessage().equalsIgnoreCase("Socket closed") && !t.getMessage().equalsIgnoreCase("Canceled")) {
                            UiUtils.showToast(mMplBaseActivity, t.getMessage());
                            Log.i("test", "error --->" + t.getMessage());
                        }

                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), "", t.getMessage(), true);
                        isPaypalSuccess = false;
                    }

                    @Override
                    public void onResponse(Call<AccountDetails> call, Response<AccountDetails> response) {
                        cancelApiCallNdNavigateBackScreen(call);
                        // A detached fragment returns before any screen update.
                        if (!isAdded()) return;
                        if (response.body() != null) {
                            AccountDetails walletResponse = response.body();
                            handleSuccessResponse(walletResponse, response.message());
                        } else {
                            UiUtils.handleErrorResponse(mMplBaseActivity, response);
                            new AnalyticsTracker().init(mMplBaseActivity);
                            new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                        }
                        UiUtils.hideProgress();
                        isPaypalSuccess = false;
                    }
                });
            } else {
                // Offline, an alert is shown instead of a toast, and the PayPal flag is cleared so
                // the next load shows progress.
                if (mMplBaseActivity != null) {
                    isPaypalSuccess = false;
                    showAlertMessage(Sydalio.getStringNoDefaultValue(mMplBaseActivity, R.string.network_error_prompt2), false);
                }
            }
        }
    }

    /**
     * Sets the switches from stored flags rather than from system permissions; used below API 23
     * and after a toggle there, and it also marks the app as having no payment methods.
     */
    private void loadPreferences() {
        mLocationSwitch.setChecked(PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET"));
        mCameraSwitch.setChecked(PreferenceStore.getInstance(mMplBaseActivity).getBoolean("is_camera_access_allowed"));
        FirstFuelApplication.getInstance().setNoPaymentMethods(true);
    }

    private void logEventAccountMaxFuellingPicker() {
        if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().logFuellingPicker(PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID"),
                    true);
        }
    }

    /**
     * Sends a logout for the stored customer id; captureAccountStatus runs on every response or
     * failure, and a non-null body also resets the session and clears the WebView cookies and
     * stored TWITTER tokens.
     */
    private void logoutAccountDetails() {
        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");


        LogoutRequest payLoad = new LogoutRequest();
        payLoad.setConsumerId(customerId);

        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(authToken));
        Call<BaseResponse> logoutCall = apiService.logout(payLoad, RequestParams.logoutParams(customerId));

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);

            logoutCall.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    // Passing nulls takes the connection-failed branch in captureAccountStatus.
                    captureAccountStatus(null, null);
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");
                }

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                        return;
                    }
                    BaseResponse logoutResponse = response.body();
                    ResponseBody errorResp = response.errorBody();
                    captureAccountStatus(logoutResponse, errorResp);
                    if (logoutResponse != null) {
                        handleLogoutResponse(logoutResponse);
                        // Runs whenever a body is present, even when handleLogoutResponse found a
                        // status other than "200".
                        logoutTwitter();
                        clearTwitterCookies(FirstFuelApplication.getInstance());

                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.showToast(mMplBaseActivity, getString(R.string.network_error_prompt2));
        }
    }

    /**
     * Revokes the app's Facebook permissions with a Graph DELETE on /me/permissions and, once that
     * request completes in any way, logs out of the SDK and clears the current token.
     */
    private void logoutFromFacebook() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return; // already logged out
        }

        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                LoginManager.getInstance().logOut();
                AccessToken.setCurrentAccessToken(null);
            }
        }).executeAsync();
    }

    /**
     * Flags the G_PAY row as default and every other row as not default, storing G_PAY as the
     * default type and the row's JSON; with no G_PAY row every row ends up unflagged.
     */
    private void makeGooglePayAsDefault() {
        for (Cards wallet : mPayPalModelList) {
            if (wallet.getAccountType().equalsIgnoreCase("G_PAY")) {
                FirstFuelApplication.getInstance().setDefaultPaymentType("G_PAY");
                wallet.setIsDefault(true);
                Gson gson = new Gson();
                FirstFuelApplication.getInstance().setDefaultCardJson(gson.toJson(wallet, Cards.class));
            } else {
                wallet.setIsDefault(false);
            }
        }
        // Any exception from the redraw, such as a missing adapter, is caught and printed.
        try {
            mPaypalCardAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as makeGooglePayAsDefault for the S_PAY row.
     */
    private void makeSamsungPayAsDefault() {
        for (Cards wallet : mPayPalModelList) {
            if (wallet.getAccountType().equalsIgnoreCase("S_PAY")) {
                FirstFuelApplication.getInstance().setDefaultPaymentType("S_PAY");
                wallet.setIsDefault(true);
                Gson gson = new Gson();
                FirstFuelApplication.getInstance().setDefaultCardJson(gson.toJson(wallet, Cards.class));

            } else {
                wallet.setIsDefault(false);
            }
        }
        try {
            mPaypalCardAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the row's nickname, or the default PayPal nickname text when it is empty, plus its
     * card id; an empty list opens the screen without either extra. Request 113 reloads the
     * account on return.
     */
    private void navigateToEditNickNameScreen(int position) {
        Intent intent = new Intent(mMplBaseActivity, MplEditNickNameActivity.class);
        if(mPayPalModelList != null && !mPayPalModelList.isEmpty()) {
            if (TextUtils.isEmpty(mPayPalModelList.get(position).getNickName())) {
                intent.putExtra("PAYPAL_NICKNAME", getString(R.string.paypal_nickname));
            } else {
                intent.putExtra("PAYPAL_NICKNAME", mPayPalModelList.get(position).getNickName());
            }
            intent.putExtra("PAYPAL_ACCOUNTID", mPayPalModelList.get(position).getCardId());
        }
        startActivityForResult(intent, 113, bundle = initAnimation());
    }

    /**
     * Used instead of the eligibility check when the intermediate screen is enabled for the
     * DeutschlandCard market; an OK result under 110 reloads the account.
     */
    private void navigateToPaypalIntermediateScreen() {
        Intent i = new Intent(mMplBaseActivity, MplAddPaypalActivity.class);
        i.putExtra("from_account_screen", true);
        startActivityForResult(i, 110);
        mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Lays out the loyalty section per market, after first refreshing the PayPal setup link.
     */
    private void paymentMethodAndClubCardTheme() {
        showOrHideSetUpPayPalTxt();
        if (UiUtils.isTrumfMarket()) {

            if (mLoyalityCardModelList != null && !mLoyalityCardModelList.isEmpty()) {
                handleTrumfView(true);
            } else {
                handleTrumfView(false);
            }

        } else if (UiUtils.isDeutschlandCardMarket() && Config.isClubCardSupported()) {

            // The DeutschlandCard branch also requires Config to support club cards; an empty list
            // selects the add view.
            if (mLoyalityCardModelList.isEmpty() && mLoyalityCardModelList.size() <= 0) {
                handleDCCardView(false);
            } else {
                handleDCCardView(true);
            }
        } else {

            // In other markets three loyalty cards is the limit: the add link turns
            // edit_text_color at three, matching the check in onClick that shows the limit dialog.
            if (mLoyalityCardModelList.size() < 3) {
                mAddClubCard.setTextColor(ContextCompat.getColor(mMplBaseActivity, R.color.colorLink));
            } else {
                mAddClubCard.setTextColor(ContextCompat.getColor(mMplBaseActivity, R.color.edit_text_color));

            }
            // The loyalty default chooser appears with two or more cards.
            if (mLoyalityCardModelList.size() > 1 && mLoyalityCardModelList.size() != 0) {
                mChooseClubCardDefault.setVisibility(View.VISIBLE);
                mClubcardDefaultDivider.setVisibility(View.VISIBLE);
            } else {
                mChooseClubCardDefault.setVisibility(View.GONE);
                mClubcardDefaultDivider.setVisibility(View.GONE);
            }

            if (mLoyalityCardModelList.size() == 0) {
                mAddClubCard.setVisibility(View.VISIBLE);
                mClubCardCardList.setVisibility(View.GONE);
            } else {
                mAddClubCard.setVisibility(View.GONE);
                mClubCardCardList.setVisibility(View.VISIBLE);
            }
        }
    }

    private void sendBiometricEvent(boolean isEnabled) {
        new AnalyticsTracker().init(mMplBaseActivity);
        new AnalyticsTracker().logBiometric(isEnabled, true);
    }

    /**
     * Does nothing when loyalty is hidden or in the Trumf market. A null card shows the add link
     * and, if enabled, the description; a card shows its masked alias with a delete link.
     */
    private void setNectarUI(Cards nectarCard) {

        if((!UiUtils.isLoyaltyHidden()) && (!UiUtils.isTrumfMarket())){
            if(nectarCard == null) {
                FirstFuelApplication.getInstance().setNectarSelected(false);
                mNectarAddTxt.setVisibility(View.VISIBLE);
                mselectedItem.setVisibility(View.GONE);
                if(UiUtils.isNectarMarket() && AppConstants.nectarDescEnabled) {
                    accountNectarDesc.setVisibility(View.VISIBLE);
                }
                mNectarCardTxt.setVisibility(View.GONE);
                mNectarDeleteTxt.setVisibility(View.GONE);
            } else {
                FirstFuelApplication.getInstance().setNectarSelected(true);
           		String cardText;
                // Example: alias "1234" is shown as "****1234".
                cardText = String.format("****%s", nectarCard.getCardAlias());
                mNectarCardTxt.setVisibility(View.VISIBLE);
                Sydalio.setText(mNectarCardTxt, cardText);

                mNectarDeleteTxt.setVisibility(View.VISIBLE);
                mNectarAddTxt.setVisibility(View.GONE);
                mselectedItem.setVisibility(View.VISIBLE);
                accountNectarDesc.setVisibility(View.GONE);
                if (UiUtils.isNectarMarket()) {
                    mNectarCardTxt.setTypeface(null, Typeface.BOLD);
                } else {
                    mNectarCardTxt.setTypeface(null, Typeface.NORMAL);
                }
                mNectarDeleteTxt.setOnClickListener(this);
            }
        }
    }

    /**
     * With post placement an amount of 50 shows as "50", a space and the currency code; otherwise
     * the code comes first with no space, followed by "50".
     */
    private void setPreAuthAmountViewAsPerCurrencyType(String amount) {
        if (getString(R.string.currency_symbol_placement).equalsIgnoreCase(getString(R.string.post_type))) {
            Sydalio.setText(mPreAuthAmount, amount + " " + getString(R.string.currency_code));
        } else {
            Sydalio.setText(mPreAuthAmount, getString(R.string.currency_code) + amount);
        }
    }

    /**
     * Asks the Samsung Pay SDK for the user's cards: at least one card marks Samsung Pay ready, an
     * empty list or a failure marks it not ready. Every path then refreshes Google Pay readiness,
     * and both flags take effect on the next fillAccountList.
     */
    private void setSPayUIAfterCardUpdate() {
        Bundle serviceInfo = new Bundle();
        serviceInfo.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
        PaymentManager.CardInfoListener cardInfoListener = new PaymentManager.CardInfoListener() {
            @Override
            public void onResult(List<CardInfo> cardInfoList) {
                if(cardInfoList != null && cardInfoList.size() > 0) {
                    FirstFuelApplication.getInstance().setSamsungPayReady(true);
                    checkForGooglePayUpdate(GooglePayUtils.createPaymentsClient(mMplBaseActivity));
                } else {
                    checkForGooglePayUpdate(GooglePayUtils.createPaymentsClient(mMplBaseActivity));
                    FirstFuelApplication.getInstance().setSamsungPayReady(false);
                }
            }
            @Override
            public void onFailure(int errorCode, Bundle errorData) {
                checkForGooglePayUpdate(GooglePayUtils.createPaymentsClient(mMplBaseActivity));
                FirstFuelApplication.getInstance().setSamsungPayReady(false);
            }
        };
        PartnerInfo partnerInfo = new PartnerInfo(getString(R.string.samsung_service_id), serviceInfo);
        PaymentManager retrieveCardInfoManager = new PaymentManager(mMplBaseActivity, partnerInfo);
        Bundle cardInfoReqData = new Bundle();
        retrieveCardInfoManager.requestCardInfo(cardInfoReqData, cardInfoListener);
    }

    /**
     * Adds the ready wallets as synthetic rows to both lists and hides their setup rows; a wallet
     * that Config supports but that is not ready gets its setup row with a click listener instead.
     */
    private void setUIForWallets() {
        if(FirstFuelApplication.getInstance().isGooglePayReady()) {
            Logger2.log("isGooglePaySupported", "true");
            Cards defaultWallet = new Cards();
            defaultWallet.setCardId("G_PAY");
            defaultWallet.setAccountType("G_PAY");
            defaultWallet.setCardType("G_PAY");
            defaultWallet.setNickName(getString(R.string.google_pay));
            mPayPalModelList.add(defaultWallet);
            mPickerItemList.add(defaultWallet);
            mSetupGPayLyt.setVisibility(View.GONE);
            mGPayDivider.setVisibility(View.GONE);
        } else {
            if(Config.isGooglePaySupported()) {
                mSetupGPayLyt.setVisibility(View.VISIBLE);
                mSetUpGPayBtn.setOnClickListener(this);
                mGPayDivider.setVisibility(View.VISIBLE);
            } else {
                mSetupGPayLyt.setVisibility(View.GONE);
                mGPayDivider.setVisibility(View.GONE);
            }
        }
        // When Samsung Pay is unavailable on the device, its setup row keeps its layout
        // visibility.
        if(FirstFuelApplication.getInstance().isSamsungPayAvailable()) {
            if(FirstFuelApplication.getInstance().isSamsungPayReady()) {
                Logger2.log("isSamsungPaySupported", "true");
                Cards defaultWallet = new Cards();
                defaultWallet.setCardId("S_PAY");
                defaultWallet.setAccountType("S_PAY");
                defaultWallet.setCardType("S_PAY");
                defaultWallet.setNickName(getString(R.string.samsung_pay));
                mPayPalModelList.add(defaultWallet);
                mPickerItemList.add(defaultWallet);
                mSetupSPayLyt.setVisibility(View.GONE);
                mSPayDivider.setVisibility(View.GONE);
                } else {
                if(Config.isSamsungPaySupported()) {
                    mSetupSPayLyt.setVisibility(View.VISIBLE);
                    mSetUpSPayBtn.setOnClickListener(this);
                    mSPayDivider.setVisibility(View.VISIBLE);
                } else {
                    mSetupSPayLyt.setVisibility(View.GONE);
                    mSPayDivider.setVisibility(View.GONE);
                }
            }
        } else {
            Logger2.log("isSamsungPaySupported", "false");
        }
    }

    /**
     * Starts Samsung Pay's own activation flow for this app's service id; setSPayUIAfterCardUpdate
     * in onResume picks up the result.
     */
    private void setUpSamsungPay() {
        Bundle serviceInfo = new Bundle();
        serviceInfo.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
        PartnerInfo partnerInfo = new PartnerInfo(getString(R.string.samsung_service_id), serviceInfo);
        SamsungPay samsungPay = new SamsungPay(mMplBaseActivity, partnerInfo);
        samsungPay.activateSamsungPay();
    }

    /**
     * Information dialog with one button that closes it; the DeutschlandCard market uses the
     * global OK text for that button.
     */
    private void showAccountInfoPopUp() {

        final Dialog dialog = new Dialog(mMplBaseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.account_info_dialog);
        Button diaog_ok = (Button) dialog.findViewById(R.id.info_dialog_gotit_btn);
        if(UiUtils.isDeutschlandCardMarket()) {
            Sydalio.setText(diaog_ok,getText(R.string.global_ok_btn_txt));
        }
        diaog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.DialogUpwardAnimation;
        dialog.show();
    }

    /**
     * Returns without a dialog when the activity is gone or the message is empty. With
     * cardDeleteStatus true, pressing OK reloads the account.
     */
    private void showAlertMessage(String notificationWarningMsg, final boolean cardDeleteStatus) {
        if (mMplBaseActivity == null || TextUtils.isEmpty(notificationWarningMsg)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogThemeNectar);


        builder.setMessage(notificationWarningMsg).setCancelable(false);


        builder.setPositiveButton(getString(R.string.ok_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                        if(cardDeleteStatus) {
                            mfromUpdateApiCall = true;
                            loadAccountDetails();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        // AlertDialog buttons exist only once the dialog is shown, so they are recoloured in the
        // show listener.
        alert.setOnShowListener(dialog -> {
            Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(alert.getContext(),R.color.colorLinkPopupBtn));
            Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(alert.getContext(),R.color.colorLinkPopupBtn));
            Button neutralButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setTextColor(ContextCompat.getColor(alert.getContext(),R.color.colorLinkPopupBtn));
        });
        alert.show();
    }

    /**
     * Confirmation for a loyalty delete. For a list card the delete request is sent and the row is
     * removed at once, before the server answers; otherwise mNectarCard is deleted and the
     * position is not used.
     */
    private void showCardDeletePopup(final int position, final boolean isLoyalityCardSuccess) {
        new AnalyticsTracker().init(getContext());
        new AnalyticsTracker().logDeleteDialog(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogThemeNectar);

        String alerMessage = getString(R.string.delete_loyalty_msg);
        String yesButtonMsg = Sydalio.getStringNoDefaultValue(getResources(), R.string.delete_caps);
        String noButtonMsg = Sydalio.getStringNoDefaultValue(getResources(), R.string.dc_cancel);


        builder.setMessage(alerMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(yesButtonMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isLoyalityCardSuccess) {

                    // deleteCard reads the card id before the row is removed, so the local removal
                    // does not affect the request.
                    deleteCard(mLoyalityCardModelList.get(position));
                    mLoyalityCardModelList.remove(position);
                    mLoyalityAdapter.notifyDataSetChanged();
                    paymentMethodAndClubCardTheme();
                } else {
                    deleteCard(mNectarCard);
                }
            }
        });
        builder.setNegativeButton(noButtonMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> {
            Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(alert.getContext(),R.color.colorLinkPopupBtn));
            Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(alert.getContext(),R.color.colorLinkPopupBtn));
            Button neutralButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setTextColor(ContextCompat.getColor(alert.getContext(),R.color.colorLinkPopupBtn));
        });
        alert.show();
    }

    private void showCardLimitPopup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogTheme);
        String alerMessage = Sydalio.getStringNoDefaultValue(getResources(), R.string.card_limit_dialog_msg);
        builder.setMessage(alerMessage);
        builder.setCancelable(true);
        String okButtonMsg = Sydalio.getStringNoDefaultValue(getResources(), R.string.global_ok_btn_txt);
        builder.setPositiveButton(okButtonMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown by onClick when three loyalty cards already exist; tapping outside also closes it.
     */
    private void showClubCardCardLimitPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMplBaseActivity, R.style.alertDialogTheme);
        String alerMessage = Sydalio.getStringNoDefaultValue(getResources(), R.string.club_card_limit_dialog_msg);
        builder.setMessage(alerMessage);
        builder.setCancelable(true);
        String okButtonMsg = Sydalio.getStringNoDefaultValue(getResources(), R.string.global_ok_btn_txt);
        builder.setPositiveButton(okButtonMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the PayPal setup link when PayPal is supported and not hidden and there are zero or
     * one PayPal accounts; two or more hide it and show the default divider. Example: [CREDIT,
     * PAYPAL] shows it, [PAYPAL, PAYPAL] hides it.
     */
    private void showOrHideSetUpPayPalTxt() {
        if (Config.isPaypalSupported() && !UiUtils.isPaypalHidden()) {

            // An empty display list also hides the default divider and makes the add-card divider
            // invisible while keeping its space.
            if (mPayPalModelList.isEmpty()) {
                mSetUpPayPalLayout.setVisibility(View.VISIBLE);
                if(UiUtils.isDeutschlandCardMarket()) {
                    mPaypalLogoContainer.setVisibility(View.GONE);
                }
                mPayMethodDefaultDivider.setVisibility(View.GONE);
                mAddPaymentMethoddivider.setVisibility(View.INVISIBLE);
            }

            //if there is no paypal account or only one paypal account is added
            //then show the setUpPayPal text.
            if (!isPaypalAccountFound(mPayPalModelList) || (getPayPalAccountSize(mPayPalModelList) == 1)) {
                mSetUpPayPalLayout.setVisibility(View.VISIBLE);
                if(UiUtils.isDeutschlandCardMarket()) {
                    mPaypalLogoContainer.setVisibility(View.GONE);
                }
            }

            //if two or more paypal accounts are added, hide the setUpPayPal text.
            if (isPaypalAccountFound(mPayPalModelList) && getPayPalAccountSize(mPayPalModelList) >= 2) {
                mSetUpPayPalLayout.setVisibility(View.GONE);
                mPayMethodDefaultDivider.setVisibility(View.VISIBLE);
            }
        } else {
            mSetUpPayPalLayout.setVisibility(View.GONE);
            mPayMethodDefaultDivider.setVisibility(View.GONE);
            mAddPaymentMethoddivider.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the PayPal sign out dialog for the account at the given position.
     *
     * @param position
     */
    private void showPaypalSignoutDialog(final int position) {
        if (!UiUtils.isActivityAlive(mMplBaseActivity)) {
            return;
        }
        final Dialog dialog = new Dialog(mMplBaseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.paypal_signout_lyt);
        dialog.setCanceledOnTouchOutside(false);


        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.DialogUpwardAnimation;

        // position indexes mPayPalModelList; the email is shown only when that list is not empty.
        MplTextView email = (MplTextView) dialog.findViewById(R.id.signout_email);
        if (mPayPalModelList != null) {
            if (!mPayPalModelList.isEmpty()) {
                Sydalio.setText(email, mPayPalModelList.get(position).getEmail());
            }
        }
        RelativeLayout paypalBtnQ2Lyt = dialog.findViewById(R.id.q2_paypal_btn_lyt);
        // Stored in a field because initQ3PayPalBtnUI sets it visible again.
        mPayPalBtnQ3Lyt = dialog.findViewById(R.id.paypal_btn_q3_lyt);
        mPayPalBtnQ3Lyt.setVisibility(View.VISIBLE);
        paypalBtnQ2Lyt.setVisibility(View.GONE);
        initQ3PayPalBtnUI(dialog, position);

        dialog.show();
    }

    /**
     * Without a PIN it shows the setup link; with one it shows the value stored under user_pin and
     * the edit link.
     */
    private void showPinUI() {
        Log.d("SetPin", "showPinUI: "+FirstFuelApplication.getInstance().isPinSet());
        if(!FirstFuelApplication.getInstance().isPinSet()) {
            mAccountSecurePinEdit.setVisibility(View.GONE);
            mAccountSecurityPin.setVisibility(View.GONE);
            mAccountSetupPin.setVisibility(View.VISIBLE);

            Sydalio.setText(mAccountSecurity, R.string.account_pin_update);
            // Replaces the listener initView set, so setup starts the PIN screen under request
            // 108, whose OK result calls this method again.
            mAccountSetupPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mMplBaseActivity, MplPinEntryActivity.class);
                    i.putExtra("source_screen", MplAccountFragment.class.getSimpleName());
                    i.putExtra("from_account_screen", true);
                    bundle = initAnimation();
                    startActivityForResult(i, 108, bundle);
                }
            });
        } else {
            mAccountSecurityPin.setVisibility(View.VISIBLE);
            mAccountSetupPin.setVisibility(View.GONE);
            Sydalio.setText(mAccountSecurity, R.string.account_pin_update);
            final String pin = PreferenceStore.getInstance(mMplBaseActivity).getString("user_pin");
            Sydalio.setText(mAccountSecurityPin,pin);
            mAccountSecurePinEdit.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Asks the server to make cardId the default and passes the same id to the success handler,
     * which reads cardCategory and the stored positions set before this call.
     */
    private void updateNewDefaultCardAPICall(String cardId) {

        UpdateCardPreferenceRequest request = new UpdateCardPreferenceRequest();
        request.setDefault(true);
        String customerID = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String token = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(token));
        Call<BaseResponse> updateDefaultCall = apiService.updateCardPreference(request, RequestParams.updateCardPrefParams(customerID, cardId));

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity, updateDefaultCall, true);

            updateDefaultCall.enqueue(new Callback<BaseResponse>() {

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    UiUtils.hideProgress();
                    if (!isAdded()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse baseResponse = response.body();
                        handleUpdateDefaultCardAPISuccessResponse(baseResponse, cardId);
                    } else {
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");

                }
            });
        } else {
            UiUtils.showToast(mMplBaseActivity, Sydalio.getStringNoDefaultValue(mMplBaseActivity,R.string.network_error_prompt2));
        }

    }

    /**
     * Flags only the picker row at newPosition as default; -1 or a position at or past the size
     * changes nothing. Example: with 3 rows, position 3 is ignored.
     */
    private void updatePickerElements(int newPosition) {
        if (mPickerItemList != null && !mPickerItemList.isEmpty() && newPosition != -1 && newPosition < mPickerItemList.size()) {
            for (int t = 0; t < mPickerItemList.size(); t++) {
                mPickerItemList.get(t).setIsDefault(false);
            }
            mPickerItemList.get(newPosition).setIsDefault(true);
        }
    }

    /**
     * Second step of a preference change; the progress from getSessionTokenCall is hidden by
     * whichever callback runs.
     */
    private void updatePreferenceServiceCall(CommonResponse baseResponse, boolean preferenceChanged, int preAuthAmount) {
        String customerId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");

        // The session token comes from the first response's data, and the request fields are
        // chosen by getUpdatePreferenceRequest.
        UserNameUpdateRequest userNameUpdateRequest = getUpdatePreferenceRequest(baseResponse.getResponseData().getSessionToken(), preferenceChanged, preAuthAmount);
        CarWashApi apiService = ApiClient.getService(AppConstants.formatAuthToken(authToken));
        Call<CommonResponse> updateProfileCall = apiService.updateUserDetails(userNameUpdateRequest, RequestParams.buildCustomerDetailsRequest(customerId));

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            updateProfileCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "AccountScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    UiUtils.hideProgress();
                    if (!isAdded()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse commonResponse = response.body();
                        handleUpdatePrefSuccessResponse(commonResponse, preAuthAmount);
                    } else {
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(MplAccountFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });

        } else {
            UiUtils.showToast(mMplBaseActivity,getString(R.string.network_error_prompt2));
        }
    }

    /**
     * Adds the PayPal account for the given nonce.
     *
     * @param paymentMethodNonce
     */
    public void fetchUserInfoFromPaypal(PaymentMethodNonce paymentMethodNonce) {

        if (paymentMethodNonce != null && paymentMethodNonce instanceof PayPalAccountNonce) {
            PayPalAccountNonce paypalAccount = (PayPalAccountNonce) paymentMethodNonce;
            addPaypalApiCall(paypalAccount);
        }
    }

    /**
     * On API 18 and above it opens this app's details page in system settings; on 17 and below
     * none of the later checks match, so it returns without starting anything. onResume re-reads
     * the notification state on return.
     */
    public void goToNotificationSettings(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        } else {
            return;
        }

        startActivity(intent);
    }

    /**
     * Enter animation pull_up and exit push_up_unvisible, packaged as activity options for the
     * next start.
     */
    public Bundle initAnimation() {
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(mMplBaseActivity, R.anim.pull_up,
                R.anim.push_up_unvisible).toBundle();
        return bndlanimation;
    }

    /**
     * Starts the PayPal billing agreement flow.
     */
    public void initPayPalLogin() {
        try {
            // BraintreeFragment.newInstance can throw InvalidArgumentException for the
            // tokenization key; every failure here hides the progress left by the eligibility
            // check.
            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(mMplBaseActivity, getString(R.string.braintree_tokenization_key));

            if (mBraintreeFragment != null) {

                PayPalRequest mRequest = new PayPalRequest()
                        .localeCode(getString(R.string.locale_paypal))
                        .billingAgreementDescription("Adding PayPal");

                mRequest.displayName(getString(R.string.paypal_display_name));

                // The PayPal result comes back as a nonce through onPaymentMethodNonceCreated or
                // onPayPalNonceCreated, each of which leads to addPaypalApiCall.
                PayPal.requestBillingAgreement(mBraintreeFragment, mRequest);
            } else {
                UiUtils.hideProgress();
            }

        } catch (InvalidArgumentException e) {

            UiUtils.hideProgress();
            Logger2.logError("Exception", e.getMessage(), e);
        } catch (Exception e) {

            UiUtils.hideProgress();
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    /**
     * Clears the WebView cookies and stores empty TWITTER tokens, overwriting the nulls
     * handleLogoutResponse may have written.
     */
    public void logoutTwitter() {
        clearTwitterCookies(FirstFuelApplication.getInstance());
        PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN", "");
        PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN_SECRET", "");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiUtils.applyWindowSettings(mMplBaseActivity);
    }

    /**
     * Request codes: 100 add card, loyalty card or PIN-first flow; 101 edit card; 104 edit name;
     * 105 password; 108 PIN setup; 110 PayPal intermediate; 113 nickname; 122 device credential;
     * 124 DeutschlandCard add; ADD_TRUMF_REQ login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Logger2.log("Test---->true", "requestCode" + requestCode + ",122");
            // Reloads clear mfromUpdateApiCall, except 110 and 113 which set it.
            switch (requestCode) {
                case 100:
                case 101:
                case 102:
                    mfromUpdateApiCall = false;
                    loadAccountDetails();
                    break;
                case 104:
                    mfromUpdateApiCall = false;
                    loadAccountDetails();
                    break;
                // A password change resets the session instead of reloading.
                case 105:
                    afterEditPasswordSuccess();
                    break;

                case 108:
                    showPinUI();
                    break;
                case 110:
                case 113:
                    mfromUpdateApiCall = true;
                    loadAccountDetails();
                    break;
                // Confirming the device credential turns the fingerprint setting on.
                case 122:
                    mFingerprintSwitch.setChecked(true);
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean(
                            "TOUCH_ID_ENABLED", true);
                    break;
                case 124:
                    mfromUpdateApiCall = false;
                    loadAccountDetails();
                    break;

                case ADD_TRUMF_REQ:
                    handleTrumfAddCardSuccess();
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {

            if (requestCode == 122) {
                mFingerprintSwitch.setChecked(false);
                PreferenceStore.getInstance(mMplBaseActivity).putBoolean(
                        "TOUCH_ID_ENABLED", false);
            }
        }
        // Activity.RESULT_CANCELED is 0, so this block sees the same cancelled results: a
        // cancelled 124 still reloads, and a cancelled 100 reloads with mfromUpdateApiCall set.
        if (resultCode == 0) {
            if (requestCode == 124) {
                mfromUpdateApiCall = false;
                loadAccountDetails();
            } else if (requestCode == 100) {
                mfromUpdateApiCall = true;
                loadAccountDetails();
            }
        }
    }

    /**
     * The host must be an MplBaseActivity; the cast throws a ClassCastException for any other
     * activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mMplBaseActivity = (MplBaseActivity) context;
    }

    /**
     * Logs each tap, then sends the change when mCallUpdateAPIForEmailnReceipt is set: the
     * newsletter box calls getSessionTokenCall(false, 0) and the receipt box calls
     * getSessionTokenCall(true, 0).
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.account_news_checkBox) {
            if (mChkNews.isChecked()) {
                new AnalyticsTracker().init(getContext());
                new AnalyticsTracker().logSettingChange(true, "MplAccountFragment", true);
            } else {
                new AnalyticsTracker().init(getContext());
                new AnalyticsTracker().logSettingChange(false, "MplAccountFragment", true);
            }
            // Checking the newsletter box also logs an extra setting event under the "Account"
            // label.
            if (mCallUpdateAPIForEmailnReceipt) {
                if (isChecked) {
                    try {
                        new AnalyticsTracker().init(getContext());
                        new AnalyticsTracker().logSettingChange(true, "Account", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                getSessionTokenCall(false, 0);
            }
        } else if (buttonView.getId() == R.id.account_receipt_checkBox) {
            if (mChkReceipt.isChecked()) {
                new AnalyticsTracker().init(getContext());
                new AnalyticsTracker().logSettingChange(true, "MplAccountFragment", true);
            } else {
                new AnalyticsTracker().init(getContext());
                new AnalyticsTracker().logSettingChange(false, "MplAccountFragment", true);
            }
            if (mCallUpdateAPIForEmailnReceipt) {
                getSessionTokenCall(true, 0);
            }
        }
    }

    /**
     * Dispatches taps by view id. The first two checks read addTrumfButton and trumfDeleteText, so
     * initView must have bound them before any click arrives.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == addTrumfButton.getId()) {
            callTrumfLoginActivity();
        } else if (v.getId() == trumfDeleteText.getId()) {
            handleTrumfDeletionClick();
        } else if (v.getId() == R.id.account_paycard_default || v.getId() == R.id.account_clubcard_default) {
            String cardType = null;
            if (v.getId() == R.id.account_paycard_default) {
                cardCategory = "PAYPAL";
                cardType = "PAYPAL";
            }  else if (v.getId() == R.id.account_clubcard_default) {
                cardCategory = "LOYALTY";
                cardType = "LOYALTY";

            }
            try {
                FragmentTransaction transaction = mMplBaseActivity.getFragmentManager().beginTransaction();

                // The picker receives the lists themselves, so default flags it changes show up in
                // this fragment's lists.
                AccountPickerDialogFragment dialog = new AccountPickerDialogFragment(cardType, mPayCardModelList, mPickerItemList, mLoyalityCardModelList);

                dialog.setListener(this);
                dialog.show(transaction, "account_picker");
            } catch (Exception e) {
                Logger2.logError("Exception", e.getMessage(), e);
            }
        } else if (v.getId() == R.id.account_add_card) {
            UiUtils.disableView(mAddPaymentMethod);

            new AnalyticsTracker().init(mMplBaseActivity);
            new AnalyticsTracker().logAddCard(true, true);

            // When a PIN is required but not set, the PIN screen opens first with addCard set; its
            // result under 100 reloads the account.
            if (Config.isSecurePinRequired() && !FirstFuelApplication.getInstance().isPinSet()) {
                Intent i = new Intent(mMplBaseActivity, MplPinEntryActivity.class);
                i.putExtra("source_screen", MplBaseActivity.class.getSimpleName());
                i.putExtra("addCard", true);
                i.putExtra("from_account_screen", true);
                bundle = initAnimation();
                startActivityForResult(i, 100, bundle);
            } else {
                Intent i = new Intent(mMplBaseActivity, MplAddPaymentCardActivity.class);
                i.putExtra("skip_paypal_inter_screen", true);
                if(mPayPalModelList.isEmpty()) {
                    i.putExtra("First_card",true);
                } else {
                    i.putExtra("First_card",false);
                }
                // Limit extras for the add screen. Example: a gift limit of 2 with two gift cards
                // sets gift_card_limit_exceeded.
                if(addedGiftCardSize >= maxGiftCardNumberAllowed) {
                    i.putExtra("gift_card_limit_exceeded",true);
                }
                if(addedCreditCardsSize >= maxCreditCardNumberAllowed) {
                    i.putExtra("credit_card_limit_exceeded",true);
                }
                // The combined check blocks opening: with a credit limit of 5, three credit plus
                // two gift cards make 5, so a toast shows and no screen opens.
                if(addedCreditCardsSize + addedGiftCardSize >= maxCreditCardNumberAllowed) {
                    UiUtils.showToast(mMplBaseActivity,String.format(getString(R.string.max_credit_giftcard_message), maxCreditCardNumberAllowed));
                } else {
                    bundle = initAnimation();
                    startActivityForResult(i, 100, bundle);
                    mMplBaseActivity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_unvisible);
                }
            }

        } else if (v.getId() == R.id.account_add_clubcard) {
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().logLoyaltyAdd(true);
            if (UiUtils.isDeutschlandCardMarket()) {
                Intent i = new Intent(getActivity(), AddDeutschlandCardActivity.class);
                i.putExtra("from_account_screen", true);
                startActivityForResult(i, 124);
            } else {
                UiUtils.animatePress(mAddClubCard);
                // Other markets allow up to three loyalty cards, the same limit
                // paymentMethodAndClubCardTheme uses for the link colour.
                if (mLoyalityCardModelList.size() < 3) {
                    Intent i = new Intent(getActivity(), MplAddLoyaltyCardActivity.class);
                    i.putExtra("skip_paypal_inter_screen", true);
                    if(mLoyalityCardModelList.isEmpty()) {
                        i.putExtra("First_card",true);
                    } else {
                        i.putExtra("First_card",false);
                    }
                    bundle = initAnimation();
                    startActivityForResult(i, 100, bundle);
                } else {
                    showClubCardCardLimitPopup();
                }
            }
        } else if (v.getId() == R.id.account_preauth_edit) {
            PreferenceStore.getInstance(getContext()).putBoolean("Account", true);
            PreferenceStore.getInstance(getContext()).putBoolean("Dashboard", false);
            UiUtils.animatePress(mPreAuthAmountEdit);
            cardCategory = "PREAUTH";
            FragmentTransaction transaction = mMplBaseActivity.getFragmentManager().beginTransaction();
            // The picker starts from the stored PREAUTH value or the default resource; the choice
            // returns through onDefaultMethodChange as "PREAUTH".
            AccountPickerDialogFragment dialog = new AccountPickerDialogFragment(cardCategory,PreferenceStore.getInstance(getContext()).getStringOrDefault("PREAUTH", getString(R.string.default_pre_auth_amount)), false);
            Bundle args = new Bundle();
            args.putString("source_screen", MplAccountFragment.class.getSimpleName());
            dialog.setArguments(args);
            dialog.setListener(MplAccountFragment.this);
            dialog.show(transaction, "account_picker");
            logEventAccountMaxFuellingPicker();
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
        } else if (v.getId() == R.id.account_password_edit) {
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().logPasswordEdit(true);
            // The link stays disabled until onResume, so a second tap cannot start the screen
            // twice.
            mPasswordEditTxt.setEnabled(false);
            UiUtils.animatePress(mPasswordEditTxt);
            Intent i = new Intent(mMplBaseActivity.getApplicationContext(),
                    MplEditPasswordActivity.class);
            i.putExtra("email", mAccountEmail.getText().toString());
            bundle = initAnimation();
            startActivityForResult(i, 105, bundle);
        } else if (v.getId() == R.id.account_name_edit) {
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().logNameEdit(true);
            mAccountNameEdit.setEnabled(false);
            UiUtils.animatePress(mAccountNameEdit);
            Intent i = new Intent(mMplBaseActivity.getApplicationContext(), MplEditFullNameActivity.class);
            i.putExtra("first_name", mFname);
            i.putExtra("last_name", mSurName);
            bundle = initAnimation();
            startActivityForResult(i, 104, bundle);
        } else if (v.getId() == R.id.account_secure_pin_edit || v.getId() == R.id.account_secure_set_up_pin) {
            // Editing the PIN starts the screen without a result code, so nothing is refreshed on
            // return apart from onResume.
            UiUtils.animatePress(mPinEdit);
            Intent i = new Intent(mMplBaseActivity, MplPinEntryActivity.class);
            i.putExtra("source_screen", MplBaseActivity.class.getSimpleName());
            i.putExtra("from_account_screen", true);
            bundle = initAnimation();
            startActivity(i, bundle);
        } else if (v.getId() == R.id.account_terms_link) {

            UiUtils.disableView(mTermsCondt);
            Intent i = new Intent(mMplBaseActivity, MplTermsAndConditionsActivity.class);
            i.putExtra("skip_paypal_inter_screen", true);
            i.putExtra("terms", true);
            startActivity(i);
            mMplBaseActivity.overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
        } else if (v.getId() == R.id.account_privacy_link) {
            UiUtils.disableView(mDataPrivacy);
            Intent i = new Intent(mMplBaseActivity, MplTermsAndConditionsActivity.class);
            i.putExtra("privatePolicy", true);
            i.putExtra("skip_paypal_inter_screen", true);
            startActivity(i);
            mMplBaseActivity.overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
        } else if (v.getId() == R.id.account_logout) {
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().logLogout(true);
            logoutAccountDetails();
        } else if (v.getId() == R.id.account_info_icon) {
            UiUtils.animatePress(mInfoIcon);
            showAccountInfoPopUp();
        } else if (v.getId() == R.id.location_service_option) {
            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_LOCATION_SHOWN", true);
            if (Build.VERSION.SDK_INT >= 23) {
                // On API 23 and above the tap has already toggled the switch: when location is on,
                // a message explains how to turn it off and the switch is set back on; when off,
                // the permission is requested.
                if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET")) {
                    showAlertMessage(getString(R.string.setting_turnoff_msg), false);
                    mLocationSwitch.setChecked(true);

                } else {
                    checkPermissions(true, false, true);
                }
            } else {
                // Below API 23 the tap flips the stored flag, redraws the switches and broadcasts
                // the new state.
                PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_GEO_LOCATION_SET", !PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET"));
                loadPreferences();
                Intent intent = new Intent();
                intent.putExtra("entering", PreferenceStore.getInstance(mMplBaseActivity).getBoolean("IS_GEO_LOCATION_SET"));
                AppEventObservable.getInstance().broadcast(intent);
            }
        } else if (v.getId() == R.id.camera_access_option) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("is_camera_access_allowed")) {
                    showAlertMessage(getString(R.string.setting_turnoff_msg), false);
                    mCameraSwitch.setChecked(true);
                } else {
                    checkPermissions(false, true, true);
                }
            } else {
                PreferenceStore.getInstance(mMplBaseActivity).putBoolean("is_camera_access_allowed", !PreferenceStore.getInstance(mMplBaseActivity).getBoolean("is_camera_access_allowed"));
                loadPreferences();
            }
        } else if (v.getId() == R.id.account_setup_paypal) {
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().logPayPalSetup(true, MplAccountFragment.class.getSimpleName(), true);

            UiUtils.disableView(mSetUpPayPalBtn);
            // The intermediate screen is used only when enabled for the DeutschlandCard market;
            // elsewhere the eligibility check starts the PayPal flow.
            if (AppConstants.paypalIntermediateEnabled && UiUtils.isDeutschlandCardMarket()) {
                navigateToPaypalIntermediateScreen();
            } else {
                checkForPayPalAddEligibility();
            }
        } else if (v.getId() == R.id.preauth_info_icon) {
            UiUtils.animatePress(mPreAuthInfoIcon);
            UiUtils.showToast(mMplBaseActivity,Sydalio.getString(Sydalio.getStringNoDefaultValue(getActivity(),R.string.acc_max_amt_prompt_subtitle19),""));
        } else if (v.getId() == R.id.notification_service_option) {
            goToNotificationSettings(mMplBaseActivity);
        } else if (v.getId() == R.id.set_up_s_pay) {
            setUpSamsungPay();
        } else if (v.getId() == R.id.set_up_g_pay) {
            // Opens the app store page for the package id given here.
            UiUtils.openAppStore(getContext(),"com.google.android.apps.walletnfcrel");
        } else if (v.getId() == R.id.fingerprint_access_switch) {
            handleFingerPrintUI();
        } else if (v.getId() == R.id.fingerprint_info_icon) {
            UiUtils.showMessage(mMplBaseActivity, getString(R.string.reg_form_fingerprint_info_subtitle), getString(R.string.reg_form_fingerprint_info_title));
        } else if(v.getId() == R.id.account_add_nectarcard) {
            UiUtils.animatePress(mLoyaltyType2AddTxt);
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().logLoyaltyAdd(true);
            Intent i = new Intent(mMplBaseActivity, MplNectarCardActivity.class);
            i.putExtra("skip_paypal_inter_screen", true);
            i.putExtra("from_account_screen", true);
            bundle = initAnimation();
            startActivityForResult(i, 100, bundle);
        } else if(v.getId() == R.id.account_nectar_edit) {
            // Position 0 is ignored because this delete targets mNectarCard.
            showCardDeletePopup(0, false);
        }
    }

    /**
     * Order matters: toolbar and the PayPal listener are set up, the session is restored if the
     * app has no common response, views are bound, switches are synced, and only then is the
     * account loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mMplBaseActivity.setHeaderTitle(Sydalio.getStringNoDefaultValue(getResources(),R.string.account));
        mMplBaseActivity.setToolbarVisible(true);
        mMplBaseActivity.setPayPalListener(this);
        if (FirstFuelApplication.getInstance().getCommonResponse() == null) {
            SessionUtils.restoreSession(mMplBaseActivity);
        }

        View v = inflater.inflate(R.layout.fragment_account_lyt, container, false);
        initView(v);
        if (UiUtils.isDeutschlandCardMarket() || UiUtils.isNectarMarket()) {
            UiUtils.setStatusBarColor(mMplBaseActivity, R.color.service_facility_status_bar_color);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions(true, true, false);
        } else {
            loadPreferences();
        }
        // Started on each new view.
        loadAccountDetails();
        return v;
    }

    /**
     * Handles the picker's choice by type. Card-backed types store the position and id and call
     * the server; G_PAY and S_PAY change the default locally with no request.
     */
    @Override
    public void onDefaultMethodChange(int position, String defaultWalletId, String type) {

        switch (type) {

            case "PREPAID":
                // position indexes the picker list, which holds each gift card on its own.
                mPayPalCardPosition = position;
                mDefaultCardId = defaultWalletId;
                updateNewDefaultCardAPICall(defaultWalletId);
                break;

            // Wallet defaults are local: the row flags, stored type and default JSON change, with
            // a success toast and no server call.
            case "G_PAY":
                mPayPalCardPosition = position;
                makeGooglePayAsDefault();
                UiUtils.setDefaultPaymentType("G_PAY");
                UiUtils.showToast(mMplBaseActivity,getString(R.string.default_payment_update_success_text));
                break;
            case "S_PAY":
                mPayPalCardPosition = position;
                makeSamsungPayAsDefault();
                UiUtils.setDefaultPaymentType("S_PAY");
                UiUtils.showToast(mMplBaseActivity,getString(R.string.default_payment_update_success_text));
                break;
            case "CREDIT":
                FirstFuelApplication.getInstance().setDefaultPaymentType("CREDIT");
                UiUtils.setDefaultPaymentType("CREDIT");
                mPayPalCardPosition = position;
                mDefaultCardId = defaultWalletId;
                updateNewDefaultCardAPICall(defaultWalletId);
                break;
            case "MULTIPLE_TYPE_CARD":
                mPayPalCardPosition = position;
                mDefaultCardId = defaultWalletId;
                updateNewDefaultCardAPICall(defaultWalletId);
                break;
            case "PAYPAL":
                FirstFuelApplication.getInstance().setDefaultPaymentType("CREDIT");
                UiUtils.setDefaultPaymentType("CREDIT");
                mPayPalCardPosition = position;
                mDefaultCardId = defaultWalletId;
                updatePickerElements(position);
                updateNewDefaultCardAPICall(defaultWalletId);
                break;
            case "LOYALTY":
                mLoyalityCardPosition = position;
                updateNewDefaultCardAPICall(defaultWalletId);
                break;
            // Amount equals preauth_range times (position + 1): with a range of 25, position 2
            // gives 75. A range text that is not a number is logged and nothing is sent.
            case "PREAUTH":
                try {
                    getSessionTokenCall(false, Integer.valueOf(getString(R.string.preauth_range)) * (position + 1));
                } catch (NumberFormatException e) {
                    Logger2.log("Exception", e.getMessage());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Callbacks that arrive after this see a null mMplBaseActivity, which is why they check
     * isAdded() or the field.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mMplBaseActivity = null;
    }

    /**
     * A failed prompt records the fingerprint state as off, unchecks the switch, stores false and
     * logs the event.
     */
    @Override
    public void onFingerPrintFailed() {
        Logger2.log("onFingerPrintFailed", "called");
        new BiometricHelper(mMplBaseActivity).updateFingerprintState(mMplBaseActivity, false);
        mFingerprintSwitch.setChecked(false);
        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("TOUCH_ID_ENABLED", false);
        sendBiometricEvent(false);
    }

    /**
     * Confirms the switch and stored preference as on and logs the event.
     */
    @Override
    public void onFingerPrintSuccess() {
        Logger2.log("onFingerPrintSuccess", "called");
        mFingerprintSwitch.setChecked(true);
        PreferenceStore.getInstance(mMplBaseActivity).putBoolean("TOUCH_ID_ENABLED", true);
        sendBiometricEvent(true);
    }

    @Override
    public void onGiftCardClick(int position) {
        startActivity(new Intent(mMplBaseActivity, MplGiftCardFundUpdateActivity.class));

    }

    /**
     * Opens the delete confirmation for the loyalty card at position in mLoyalityCardModelList.
     */
    @Override
    public void onLoyalityDeleteClick(int position) {
        showCardDeletePopup(position, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.hideProgress();
    }

    /**
     * position indexes mPayPalModelList; the card goes to the edit screen as JSON, and request 101
     * reloads the account on OK.
     */
    @Override
    public void onPayCardEditClick(int position) {
        Intent intent = new Intent(mMplBaseActivity, MplEditPaymentCardActivity.class);
        intent.putExtra("credit_card_data", JsonUtils.toJson(mPayPalModelList.get(position)));
        bundle = initAnimation();
        startActivityForResult(intent, 101, bundle);
    }

    @Override
    public void onPayPalEditClick(int position) {
        showPaypalSignoutDialog(position);
    }

    /**
     * Marks the add as coming from PayPal so the reload after the add keeps the existing progress,
     * then saves the account.
     */
    @Override
    public void onPayPalNonceCreated(PayPalAccountNonce paypalAccount) {
        if (paypalAccount != null) {
            isPaypalSuccess = true;
            addPaypalApiCall(paypalAccount);
        }
    }

    /**
     * Same effect as onPayPalNonceCreated for nonces delivered through the Braintree listener;
     * other nonce types are ignored.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        if (paymentMethodNonce != null && paymentMethodNonce instanceof PayPalAccountNonce) {
            isPaypalSuccess = true;
            fetchUserInfoFromPaypal(paymentMethodNonce);
        }
    }

    /**
     * Runs only for this class's request code and only when the first result is granted; otherwise
     * the switches stay as checkPermissions left them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Keys absent from the result keep the granted default placed here; requested
                // permissions are overwritten with their actual results.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with the requested permissions as granted
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLocationSwitch.setChecked(true);
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_GEO_LOCATION_SET", true);
                } else {
                    mLocationSwitch.setChecked(false);
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_GEO_LOCATION_SET", false);
                }
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    mCameraSwitch.setChecked(true);
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("is_camera_access_allowed", true);
                } else {
                    mCameraSwitch.setChecked(false);
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("is_camera_access_allowed", false);
                }
            }
        }
    }

    /**
     * Restores the parts of the screen that may have changed while it was away: edit links,
     * fingerprint row, permission and notification switches, wallet readiness and loyalty layouts.
     */
    @Override
    public void onResume() {
        super.onResume();

        mAccountNameEdit.setEnabled(true);
        mPasswordEditTxt.setEnabled(true);
        enableFingerprintUI();
        if (UiUtils.isDeutschlandCardMarket()) {
            UiUtils.setStatusBarColor(mMplBaseActivity, R.color.service_facility_status_bar_color);
        }
        // Reloads only when the app flags a dashboard refresh.
        if(FirstFuelApplication.getInstance().isDashboardRefresh()) {
            loadAccountDetails();
        }

        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions(true, true, false);
        }
        boolean isEnabled = NotificationManagerCompat.from(mMplBaseActivity).areNotificationsEnabled();
        mNotificationSwitch.setChecked(isEnabled);

        mAddPaypalInProgress = false;
        final Handler mHandler = new Handler();
        // A non-clickable setup button means the PayPal flow was started from this screen.
        // Progress then shows for three seconds before the button is clickable again; if
        // addPaypalApiCall began in that time the progress is left for it and the flag is cleared.
        if (mSetUpPayPalBtn != null && !mSetUpPayPalBtn.isClickable()) {
            UiUtils.showProgress(mMplBaseActivity);

            // Handler() binds to the current thread's looper, the main thread here, so the
            // runnable may touch views.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSetUpPayPalBtn.setClickable(true);
                    if (!mAddPaypalInProgress) {
                        UiUtils.hideProgress();
                    } else {
                        mAddPaypalInProgress = false;
                    }
                }
            }, 3000);

        }

        // Re-reads Samsung Pay cards and, through that, Google Pay readiness, so the next load
        // shows current wallet rows.
        if(Config.isSamsungPaySupported()) {
            setSPayUIAfterCardUpdate();
        }

        if (UiUtils.isTrumfMarket()) {
            trumfLayout.setVisibility(View.VISIBLE);
        } else {
            if (Config.isClubCardSupported() && !UiUtils.isNectarMarket()) {
                mClubCardLayout.setVisibility(View.VISIBLE);
            }
        }

        if(mMplBaseActivity != null){
            mMplBaseActivity.refreshDrawer();
        }
    }

    /**
     * Returning true for ACTION_MOVE consumes drags on the switches while taps still reach
     * onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        return action == MotionEvent.ACTION_MOVE;
    }

    /**
     * Shows the device's credential screen under request 122, whose result sets the fingerprint
     * switch. createConfirmDeviceCredentialIntent returns null when no secure lock screen is set,
     * and then nothing starts.
     */
    @Override
    public void onUsepasswordClicked() {
        FirstFuelApplication.getInstance().setPaymentCardPresent(false);
        KeyguardManager mKeyguardManager = null;
        Intent intent = null;
        mKeyguardManager = (KeyguardManager)mMplBaseActivity.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        }
        if (intent != null) {
            startActivityForResult(intent, 122);
        }
    }
}
