/*
 * Runs the fuel payment confirmation screen. It shows the chosen pump, payment method,
 * pre-authorization amount and any selected loyalty reward, and lets the user edit each one before
 * paying. State is shared mostly through the FirstFuelApplication singleton and PreferenceStore,
 * which the next screens read after this one hands off. onCreate loads the cards, reads the intent
 * extras, binds the views and then applies pump and pre-auth state, in that order, because later
 * steps use views and fields that earlier ones set. A confirm tap goes through proceedToPayment to
 * a biometric check, the device credential, a PIN or straight to authorization, while Google Pay
 * and the Samsung Pay sheet first build a wallet payload, store it on the application and then
 * join that same path.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.sydalio.android.Sydalio;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.offers.ResponseData;
import com.obrelia.mpl.model.payment.extpayment.ExtPaymentHeader;
import com.obrelia.mpl.model.payment.extpayment.GooglePayPayLoad;
import com.obrelia.mpl.model.payment.extpayment.SamsungPayPayload;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.GooglePayUtils;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetControl;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.LoyaltyRedeemDialog;

/**
 * Implements the click listener for every tappable view, the pre-auth picker callback, the
 * biometric callbacks and the loyalty dialog callback, so each of those components reports
 * straight back into this activity.
 */
public class MplConfirmPaymentActivity extends MplCoreActivity implements View.OnClickListener,
        AccountPickerDialogFragment.IDefaultPaymentListener, BiometricHelper.FingerPrintListener, LoyaltyRedeemDialog.LoyaltyRedeemListener{
    private static final String TAG = MplConfirmPaymentActivity.class.getSimpleName();
    private TextView pumpNumberView;
    private TextView paymentMethodView;
    private ImageButton backButton;
    private ImageButton crossButton;
    private TextView headerText;
    /**
     * Raw "pump_number" extra, copied whenever it is present and passed on to analytics and the
     * loyalty dialog. currentPumpNumber gets the same extra, but only on the manual path of
     * initPumpInfo, and it is the value that the payment taps store.
     */
    private String pumpNumber;
    /**
     * Last biometric status read in proceedAfterAuth.
     */
    private int authMode;
    private KeyguardManager keyguardManager;
    /**
     * Set just before the device-credential screen starts with request code 1. A RESULT_OK for
     * that code counts as a successful check only while this flag is set. A cancelled result for
     * that code clears it.
     */
    private boolean fingerprintPending = false;
    private MplButton confirmButton;
    private TextView maxFuelingPointsView;
    /**
     * Pre-authorization text, which may still carry a currency marker. It starts from the intent
     * extra, and applyPreAuthAmount and the picker callback overwrite it. Once it is non-empty it
     * wins over the application and stored values.
     */
    private String preAuthAmount;
    private boolean isFromQrCode;
    private ImageView preAuthInfoIcon;
    private String currentPumpNumber;
    private boolean isGeoLocationSet;
    /**
     * Site and pump data parsed from the geo-location extra. It is filled only when geo-location
     * is set and the screen was not reached from the QR screen.
     */
    private com.obrelia.mpl.model.pump.ResponseData pumpInfo;
    private ImageView paypalButton;
    private ViewGroup payWithPaypalButton;
    private ViewGroup checkoutLayout;
    private TextView confirmPaymentView;
    /**
     * True only for Google Pay, or for Samsung Pay when it is ready. It decides whether the
     * payment edit screen also receives selectedCardCode.
     */
    private boolean isCreditPayment = false;
    private TextView selectPaymentEdit;
    private TextView paymentEdit;
    private TextView fuelingEdit;
    /**
     * Set to "g" or "s" by updatePaymentMethodView for the two wallets and left unchanged for
     * every other type.
     */
    private String selectedCardCode;
    private View googlePayButton;
    private BraintreeFragment braintreeFragment;
    private ImageView samsungPayButton;
    /**
     * Request code matched in onRequestPermissionsResult. Only a grant for this code opens the
     * barcode capture screen.
     */
    private final int permissionRequestCode = 100;
    private RelativeLayout rootView;
    private String locationId;
    private boolean fromPumpScreen;
    /**
     * Offers parsed from the redeem_offer_response extra. The loyalty row in onResume needs at
     * least one offer here, and the loyalty click serializes the offers back to JSON under the
     * same key.
     */
    private ResponseData redeemOffers;
    private TextView loyaltyEdit;
    private RelativeLayout loyaltyLayout;
    private MplTextView rewardTitle;
    private MplTextView loyaltyPoints;
    private MplTextView points;
    private int fingerprintRequestCode = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_payment_lyt);
        // This only queues the request. Retrofit delivers the callback on the main thread, which
        // cannot run it before onCreate returns, so the views that handleCardsResponse touches are
        // already bound by then.
        loadUserCards();
        readIntentExtras();
        // initViews must run before initPumpInfo, because initPumpInfo hides header buttons and
        // sets listeners on views found here. Swapping the two calls would dereference null
        // fields.
        initViews();
        initPumpInfo();
        // Kept for startFingerprintAuth, which builds the device-credential intent from it.
        keyguardManager = (KeyguardManager) MplConfirmPaymentActivity.this.getSystemService(Context.KEYGUARD_SERVICE);

        // Every branch leaves the cross button hidden. The non-QR, non-pay-inside branch only
        // swaps in the QR icon first.
        if (isFromQrCode) {
            crossButton.setVisibility(View.GONE);
        } else {
            if (AppConstants.isPayInside || UiUtils.isRegistrationFlow()) {
                crossButton.setVisibility(View.GONE);
            } else {
                crossButton.setImageResource(R.drawable.ic_qr_code);
                crossButton.setVisibility(View.GONE);
            }
        }

        backButton.setVisibility(View.VISIBLE);

        // The selected site's name takes priority over the pump info name, and nothing is set if
        // both are missing. The pay-inside block further down runs later and overwrites this
        // title.
        if (FirstFuelApplication.getSelectedSite() != null){
            Sydalio.setText(headerText, UiUtils.formatSiteName(FirstFuelApplication.getSelectedSite().getSiteName()));
        }else{
            if (pumpInfo != null) {
                Sydalio.setText(headerText, UiUtils.formatSiteName(pumpInfo.getSiteName()));
            }
        }
        
        // Braintree device data and the Google Pay client are set up on every create.
        // launchGooglePay uses paymentsClient, so it has to exist before any Google Pay tap. The
        // readiness check only logs and does not change which buttons show.
        initBraintree();
        this.paymentsClient = GooglePayUtils.createPaymentsClient(MplConfirmPaymentActivity.this);
        checkGooglePayReady();

        // Pay inside swaps the header text, shows the pay-inside layout and hides the title
        // layout. The null checks let layouts that lack these views pass through.
        if (AppConstants.isPayInside){
            Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.pay_inside_txt));
            if (findViewById(R.id.pay_inside_lyt) != null){
                findViewById(R.id.pay_inside_lyt).setVisibility(View.VISIBLE);
            }

            if (findViewById(R.id.title_lyt) != null){
                findViewById(R.id.title_lyt).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the loyalty flags from cards whose type contains the checked substring. An INACTIVE
     * card marks the loyalty card unverified and ends the scan at once, while an ACTIVE one marks
     * it verified and keeps scanning. For example, ACTIVE then INACTIVE ends unverified, and
     * INACTIVE then ACTIVE also ends unverified. If no such card has either status, the loyalty
     * card is marked not linked and the verified flag keeps its earlier value.
     */
    private void checkCardStatus(CommonResponse response){
        boolean hasLoyalty = false;
        Logger2.log("CHECK CARD", "STATUS"+FirstFuelApplication.getInstance().getSelectedCard() + " " + FirstFuelApplication.getInstance().getSelectedStationId());
        for (Cards cards : response.getResponseData().getCards()) {
            if (cards.getCardType().contains("Nectar_card")) {
                if (cards.getLoyaltyCardStatus() != null && cards.getLoyaltyCardStatus().equalsIgnoreCase("INACTIVE")) {
                    FirstFuelApplication.getInstance().setLoyaltyCardVerified(false);
                    hasLoyalty = true;
                    break;
                } else if (cards.getLoyaltyCardStatus() != null && cards.getLoyaltyCardStatus().equalsIgnoreCase("ACTIVE")) {
                    FirstFuelApplication.getInstance().setLoyaltyCardVerified(true);
                    hasLoyalty = true;
                }
            }
        }

        if (!hasLoyalty){
            FirstFuelApplication.getInstance().setLoyaltyCardLinked(false);
        }
    }

    /**
     * Copies each optional extra into its field only when its key is present, so absent keys keep
     * the field defaults of null or false. A missing extras bundle leaves every field untouched
     * and skips the analytics below.
     */
    private void readIntentExtras(){
        Bundle extras = getIntent().getExtras();

        if (extras != null){
            if (extras.containsKey("FROM_PUMP_SCREEN")){
                fromPumpScreen = extras.getBoolean("FROM_PUMP_SCREEN");
            }

            if (extras.containsKey("preAuthAmount")){
                preAuthAmount = extras.getString("preAuthAmount");
            }

            if (extras.containsKey("Location_ID")){
                locationId = extras.getString("Location_ID");
            }

            if (extras.containsKey("pump_number")){
                pumpNumber = extras.getString("pump_number");
            }

            if (extras.containsKey("redeem_offer_response")){
                // The offers arrive as a JSON string and are parsed into the offers model. The
                // loyalty click turns them back into the same extra.
                redeemOffers = JsonUtils.fromJson(extras.getString("redeem_offer_response"), ResponseData.class);
            }

            // Tracks the pump payment event only when isNectarEnabled holds and a redeem is
            // already selected. It uses the pump number read just above, so pump_number must be
            // read before this block.
            if (AppConstants.isNectarEnabled) {
                if (FirstFuelApplication.getInstance().getSelectedRedeem() != null) {
                    new AnalyticsTracker().trackPumpPayment(pumpNumber,
                            FirstFuelApplication.getInstance().getPaymentType(),
                            FirstFuelApplication.getInstance().getSelectedRedeem().getAmount(),
                            true);
                }
            }
        }
    }

    /**
     * Fetches the user's cards with the stored auth token and user id, then hands a successful
     * body to handleCardsResponse. Without a network it only shows a message and makes no request.
     * It runs from onCreate and again from initPumpInfo in the QR flow when no card is selected,
     * so two requests can be in flight at once.
     */
    private void loadUserCards(){
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        String userId = prefs.getString("USER_ID");
        Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN"))).getCustomerCards(RequestParams.buildCustomerRequest(userId));

        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this, call, true);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // A non-success HTTP status or an empty body counts as an error. The progress
                    // dialog is hidden, the error is shown, and the HTTP code is logged to
                    // analytics.
                    if (response.isSuccessful() && response.body() != null){
                        CommonResponse commonResponse = response.body();
                        handleCardsResponse(commonResponse);
                        UiUtils.hideProgress();
                    }else{
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(MplConfirmPaymentActivity.this, response);
                        new AnalyticsTracker().init(MplConfirmPaymentActivity.this);
                        new AnalyticsTracker().logApiError(MplConfirmPaymentActivity.class.getSimpleName(), response.code()+"", response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable e) {

                    UiUtils.hideProgress();
                    // A cancelled call closes this screen through handleCanceledCall instead of
                    // reporting an error, and any other failure shows the exception message. Both
                    // cases are logged as API errors with an empty code.
                    if (call.isCanceled()){
                        handleCanceledCall(call);
                    }else{
                        UiUtils.reportError(MplConfirmPaymentActivity.this, e.getMessage(), "PaymentConfirmationActivity");
                    }
                    new AnalyticsTracker().init(MplConfirmPaymentActivity.this);
                    new AnalyticsTracker().logApiError(MplConfirmPaymentActivity.class.getSimpleName(), "", e.getMessage(), true);
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }


    /**
     * Shows the PayPal nickname for payment type "P" in any case. Any other type, including null,
     * shows the application's card type in lowercase with its first letter capitalized, so
     * "MASTERCARD" becomes "Mastercard". For non-PayPal types the card type must be non-null,
     * since toLowerCase is called on it.
     */
    private void updatePaymentLabel(){
        if (FirstFuelApplication.getInstance().getPaymentType() != null && FirstFuelApplication.getInstance().getPaymentType().equalsIgnoreCase("P")){
            Sydalio.setText(paymentMethodView, Sydalio.getStringNoDefaultValue(this, R.string.paypal_nickname));
        }else{
            Sydalio.setText(paymentMethodView, StringUtils.capitalize((FirstFuelApplication.getInstance().getPaymentCardType()).toLowerCase()));
        }
    }

    /**
     * Creates the Braintree fragment from the tokenization key resource and starts device-data
     * collection, whose result is stored on the application asynchronously. An invalid key throws
     * InvalidArgumentException, which is only logged, leaving braintreeFragment null and no device
     * data stored.
     */
    private void initBraintree(){
        try {
            braintreeFragment = BraintreeFragment.newInstance(this, Sydalio.getStringNoDefaultValue(this, R.string.braintree_tokenization_key));
            DataCollector.collectDeviceData(braintreeFragment, new BraintreeResponseListener() {
                @Override
                public void onResponse(Object o) {
                    storeDeviceData((String) o);
                }

                private void storeDeviceData(final String result) {
                    if (!TextUtils.isEmpty(result)) {
                        // Cuts the result from two characters past the first colon up to three
                        // characters before the end. For a 20-character result whose first colon
                        // is at index 5, it keeps indices 7 to 16. A result with no colon starts
                        // the cut at index 1, and an empty result is skipped by the check above.
                        String data = result.substring(result.indexOf(":") + 2, result.length() - 3);
                        FirstFuelApplication.getInstance().setDeviceData(data);
                    }
                }
            });
        } catch (InvalidArgumentException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    /**
     * Reads the geo-location and QR flags and picks one of two setups. With geo-location set and
     * not coming from the QR screen, pump data comes from the PumpInfoUsingGeoLocation extra, and
     * in the QR flow the payment label is filled from the selected card or the cards are reloaded.
     * Otherwise the manual path keeps the pump number, hides both header buttons and clears
     * earlier payment choices. Either way it then binds the pre-auth views and refreshes the
     * amount and the payment buttons.
     */
    private void initPumpInfo() {
        isGeoLocationSet = PreferenceStore.getInstance(this).getBoolean("IS_GEO_LOCATION_SET");
        // isFromQrCode set here is read later in onCreate and in onBackPressed, so this method has
        // to run before them.
        isFromQrCode = PreferenceStore.getInstance(this).getBoolean("IS_FROM_QR_CODE_SCREEN");
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            if (isGeoLocationSet && !isFromQrCode) {
                String pumpInfoString = bundle.getString("PumpInfoUsingGeoLocation");
                pumpInfo = JsonUtils.fromJson(pumpInfoString, com.obrelia.mpl.model.pump.ResponseData.class);

                if (UiUtils.isQrFlow()) {
                    if (FirstFuelApplication.getInstance().getSelectedCard() != null) {
                        // Copies the selected card's type so that updatePaymentLabel has a card
                        // type to show.
                        FirstFuelApplication.getInstance().setPaymentCardType(FirstFuelApplication.getInstance().getSelectedCard().getCardType());
                        updatePaymentLabel();
                    } else {
                        loadUserCards();
                    }
                }
            } else {
                currentPumpNumber = bundle.getString("pump_number");
                bundle.getString("Location_ID");
                crossButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                // The payment card survives only when isSpecialRegion and isNectarEnabled both
                // hold, and in every other case it is cleared. The club card and pre-auth are
                // always cleared on this path.
                if (!UiUtils.isSpecialRegion() || !AppConstants.isNectarEnabled) {
                    FirstFuelApplication.getInstance().setPaymentCard(null);
                }

                FirstFuelApplication.getInstance().setClubCard(null);
                FirstFuelApplication.getInstance().setPreAuthAmount(null);
            }
        }

        // Both the pre-auth icon and the amount text route taps to onClick. applyPreAuthAmount
        // writes into maxFuelingPointsView, so that view is bound first.
        findViewById(R.id.preauth_info_icon).setOnClickListener(this);
        preAuthInfoIcon.setOnClickListener(this);
        maxFuelingPointsView = (TextView) findViewById(R.id.max_fueling_points);
        maxFuelingPointsView.setOnClickListener(this);
        applyPreAuthAmount();
        // Chooses the pay buttons from the application's current payment type. An empty type
        // leaves them as the layout defines them.
        updatePaymentMethodView(FirstFuelApplication.getInstance().getPaymentType());
    }

    /**
     * Binds every view and listener used elsewhere and adjusts colors and icons for the tutorial
     * states. An active tutorial gets a transparent header, a plain background, gray icons and a
     * pre-auth title. A pending tutorial only changes the status bar color.
     */
    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        confirmPaymentView = (TextView) findViewById(R.id.confirm_payment);

        if (UiUtils.isTutorialActive()){
            UiUtils.setStatusBarColor(MplConfirmPaymentActivity.this, R.color.tutorial_status_bar_color);

            RelativeLayout headerLyt = (RelativeLayout) findViewById(R.id.header_lyt);
            if (headerLyt != null){
                headerLyt.setBackgroundColor(Color.TRANSPARENT);
            }

            rootView.setBackgroundResource(R.drawable.tutorial_plain_bg);
            confirmPaymentView.setTextColor(getResources().getColor(R.color.info_80));
        }else if(UiUtils.isTutorialPending()){
            UiUtils.setStatusBarColor(MplConfirmPaymentActivity.this, R.color.tutorial_status_bar_color);
        }

        preAuthInfoIcon = (ImageView) findViewById(R.id.preauth_info_icon);
        rewardTitle = (MplTextView) findViewById(R.id.reward_title);
        loyaltyPoints = (MplTextView) findViewById(R.id.loyalty_points);
        points = (MplTextView) findViewById(R.id.points);
        paypalButton = (ImageView)findViewById(R.id.payment_paypal_btn);
        checkoutLayout = (ViewGroup)findViewById(R.id.payment_checkout_layout);
        checkoutLayout.setOnClickListener(this);
        payWithPaypalButton = (ViewGroup) findViewById(R.id.pay_with_paypal_btn);

        headerText = (TextView)findViewById(R.id.header_text);
        backButton = (ImageButton)findViewById(R.id.header_back_btn);
        crossButton = (ImageButton)findViewById(R.id.header_right_btn_cross);
        confirmButton = (MplButton) findViewById(R.id.pump_select_confirm_btn);
        this.googlePayButton = findViewById(R.id.pay_with_google_pay_btn);
        samsungPayButton = (ImageView) findViewById(R.id.buy_with_samsung_pay_btn);
        selectPaymentEdit = (TextView) findViewById(R.id.select_payment_edit);
        paymentEdit = (TextView) findViewById(R.id.payment_edit);
        fuelingEdit = (TextView) findViewById(R.id.fueling_edit);
        loyaltyEdit = (TextView) findViewById(R.id.loyalty_edit);
        loyaltyLayout = (RelativeLayout) findViewById(R.id.loyalty_lyt);

        // When isSpecialRegion and isNectarEnabled both hold, the confirm button gets the plain
        // confirm label.
        if (UiUtils.isSpecialRegion() && AppConstants.isNectarEnabled) {
            Sydalio.setText(confirmButton, Sydalio.getStringNoDefaultValue(getResources(), R.string.confirm));
        }

        selectPaymentEdit.setOnClickListener(this);
        paymentEdit.setOnClickListener(this);
        fuelingEdit.setOnClickListener(this);
        loyaltyEdit.setOnClickListener(this);
        samsungPayButton.setOnClickListener(this);
        paypalButton.setImageDrawable(getResources().getDrawable(R.drawable.check_out_paypal));
        backButton.setOnClickListener(this);
        crossButton.setOnClickListener(this);
        paypalButton.setOnClickListener(this);
        googlePayButton.setOnClickListener(this);
        
        confirmButton.setOnClickListener(this);
        pumpNumberView = (TextView) findViewById(R.id.pump_number);
        Sydalio.setText(pumpNumberView, PreferenceStore.getInstance(this).getStringOrDefault("PUMP_NUMBER", ""));
        paymentMethodView = (TextView) findViewById(R.id.payment_method);

        // Sets the PayPal nickname for type "P". updatePaymentLabel right after applies the same
        // rule and also covers card types.
        if (!TextUtils.isEmpty(FirstFuelApplication.getInstance().getPaymentType()) && FirstFuelApplication.getInstance().getPaymentType().equalsIgnoreCase("P")){
            Sydalio.setText(paymentMethodView, Sydalio.getStringNoDefaultValue(this, R.string.paypal_nickname));
        }

        updatePaymentLabel();

        if (UiUtils.isTutorialActive()) {
            ((ImageView) findViewById(R.id.pump_icon)).setImageResource(R.drawable.ic_pump_gray_big);
            ((ImageView) findViewById(R.id.card_iv)).setImageResource(R.drawable.ic_card_gray_big);
            (preAuthInfoIcon).setImageResource(R.drawable.ic_doller_gray_big);
            ((ImageView) findViewById(R.id.loyality_iv)).setImageResource(R.drawable.ic_rewards_gray_small);
            Sydalio.setText(((TextView) findViewById(R.id.pre_auth_title_tv)), Sydalio.getStringNoDefaultValue(this.getResources(), R.string.pre_auth_title_txt));
        }
    }

    /**
     * Tracks a login with the stored user id, but only while the tutorial is pending.
     */
    private void logUserEvent(){
        if (UiUtils.isTutorialPending()){
            new AnalyticsTracker().init(MplConfirmPaymentActivity.this);
            new AnalyticsTracker().trackLogin(PreferenceStore.getInstance(this).getString("USER_ID"), true);
        }
    }

    /**
     * Routes taps by view id. The confirm button, the checkout layout and the PayPal image share
     * one payment path. The wallet buttons store the type and pump and then open their sheet. The
     * edit links go back, open the summary screen, open the pre-auth picker or open the loyalty
     * dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pump_select_confirm_btn || view.getId() == R.id.payment_checkout_layout || view.getId() == R.id.payment_paypal_btn){
            // Disabling happens before the pump check, so the checkout layout is disabled even
            // when the pump prompt is shown instead of paying.
            UiUtils.disableView(checkoutLayout);

            // When the app config enables R1 features and the current pump equals the zero string
            // resource, the user is asked to pick a pump instead of paying. A null or empty pump
            // number skips this check and goes on to payment.
            if (FirstFuelApplication.getInstance() != null && FirstFuelApplication.getInstance().getAppConfig() != null
                    && FirstFuelApplication.getInstance().getAppConfig().isR1FeaturesEnabled() && !TextUtils.isEmpty(currentPumpNumber)
                    && currentPumpNumber.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.zero))) {
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.pump_selection_prompt_txt), false);
            } else {
                // Records the choice under the fixed "Paypal" label whichever of the three views
                // was tapped, then tracks the login and starts the payment path.
                new AnalyticsTracker().trackPaymentChoice(currentPumpNumber, "Paypal", true);
                logUserEvent();
                proceedToPayment();
            }
        }else if (view.getId() == R.id.header_back_btn){
            // onBackPressed clears the pre-auth amount, and in the QR flow resets the QR state,
            // before finish closes the screen.
            UiUtils.animatePress(backButton);
            onBackPressed();
            finish();
        }else if (view.getId() == R.id.preauth_info_icon){
            // The info prompt shows only on first launch. Otherwise the tap does nothing.
            if (UiUtils.isFirstLaunch()){
                UiUtils.animatePress(preAuthInfoIcon);
                UiUtils.showMessage(MplConfirmPaymentActivity.this, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.acc_max_amt_prompt_subtitle19), ""), false);
            }
        }else if (view.getId() == googlePayButton.getId()){
            // Type, pump number and stored PUMP_NUMBER are saved before the wallet opens, so they
            // are in place when the wallet result reaches proceedToPayment. A null pump number is
            // stored as the text "null" by String.valueOf.
            FirstFuelApplication.getInstance().setPaymentType("G_PAY");
            FirstFuelApplication.getInstance().setPumpNumber(currentPumpNumber);
            PreferenceStore.getInstance(this).putString("PUMP_NUMBER", String.valueOf(currentPumpNumber));
            launchGooglePay();
        }else if (view.getId() == samsungPayButton.getId()){
            FirstFuelApplication.getInstance().setPaymentType("S_PAY");
            FirstFuelApplication.getInstance().setPumpNumber(currentPumpNumber);
            PreferenceStore.getInstance(this).putString("PUMP_NUMBER", String.valueOf(currentPumpNumber));
            startSamsungPay();
        }else if (view.getId() == R.id.select_payment_edit){
            // In the QR flow, going back to payment selection also leaves the QR state and wipes
            // the payment card, club card, pre-auth amount and card index (set to -1). In every
            // case the selecting flag is cleared before the screen closes.
            if (UiUtils.isQrFlow()){
                PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", false);
                FirstFuelApplication.getInstance().setPaymentCard(null);
                FirstFuelApplication.getInstance().setClubCard(null);
                FirstFuelApplication.getInstance().setPreAuthAmount(null);
                FirstFuelApplication.getInstance().setSelectedCardIndex(-1);
            }
            FirstFuelApplication.getInstance().setPaymentSelecting(false);
            finish();
        }else if (view.getId() == R.id.payment_edit){
            // Opens the summary screen with request code 1000, and onActivityResult applies its
            // result. Wallet payments also pass the card code "g" or "s".
            Intent intent = new Intent(this, MplPreTransactionSummaryActivity.class);
            intent.putExtra("GiftCard", false);
            intent.putExtra("CREDIT", isCreditPayment);

            if (UiUtils.isQrFlow()){
                intent.putExtra("from_confirm_screen", true);
            }

            if (isCreditPayment) {
                intent.putExtra("card", selectedCardCode);
            }

            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
        }else if (view.getId() == R.id.fueling_edit){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Amount precedence is this screen's pre-auth text, then the application value, then
            // the stored PREAUTH, then the default resource. For example, an empty field with an
            // application value of "40" and a stored "30" gives "40".
            String amount = !TextUtils.isEmpty(preAuthAmount) ? preAuthAmount : (!TextUtils.isEmpty(FirstFuelApplication.getInstance().getPreAuthAmount()) ? FirstFuelApplication.getInstance().getPreAuthAmount() : PreferenceStore.getInstance(MplConfirmPaymentActivity.this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount)));
            // The picker reports back through onDefaultMethodChange with the source "PREAUTH".
            AccountPickerDialogFragment dialogFragment = new AccountPickerDialogFragment("PREAUTH", amount, false);
            Bundle bundle = new Bundle();
            bundle.putString("source_screen", MplConfirmPaymentActivity.class.getSimpleName());
            dialogFragment.setArguments(bundle);
            dialogFragment.setListener(this);
            dialogFragment.show(transaction, "account_picker");
        }else if (view.getId() == R.id.loyalty_edit){
            // Gives the loyalty dialog the same extras this screen read, plus edit mode and the
            // current redeem. Its choice returns through the listener set on it.
            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_PUMP_SCREEN", fromPumpScreen);
            bundle.putString("pump_number", pumpNumber);
            bundle.putString("Location_ID", locationId);
            bundle.putString("redeem_offer_response", JsonUtils.toJson(redeemOffers));
            bundle.putBoolean("redeem_edit_mode", true);
            bundle.putSerializable("SELECTED_REDEEM", FirstFuelApplication.getInstance().getSelectedRedeem());
            LoyaltyRedeemDialog d = LoyaltyRedeemDialog.newInstance(bundle);
            d.setListener(this);
            d.show(getSupportFragmentManager(), LoyaltyRedeemDialog.class.getSimpleName());
        }
    }

    /**
     * Picks the authorization step. First launch, the QR flow or a pending tutorial save a
     * non-empty pre-auth to the application and preferences and go to proceedAfterAuth. Otherwise
     * a set touch-id preference also goes to proceedAfterAuth. Without it, a PIN is asked when the
     * config requires one and the type is not a wallet, and the authorization screen opens in all
     * other cases. For example, no touch-id, a required PIN and type "G_PAY" open the
     * authorization screen directly.
     */
    private void proceedToPayment(){
        if (UiUtils.isFirstLaunch() || UiUtils.isQrFlow() || UiUtils.isTutorialPending()){
            if (!TextUtils.isEmpty(preAuthAmount)){
                FirstFuelApplication.getInstance().setPreAuthAmount(preAuthAmount);
                PreferenceStore.getInstance(MplConfirmPaymentActivity.this).putString("PREAUTH", preAuthAmount);
            }

            proceedAfterAuth();
        }else{
            if (PreferenceStore.getInstance(MplConfirmPaymentActivity.this).getBoolean("touch_id_user_pref_key")){
                proceedAfterAuth();
            }else{
                // Both wallets skip the PIN here. The payment type must be non-null, because
                // equalsIgnoreCase is called on it.
                boolean paymentTypeCheck = FirstFuelApplication.getInstance().getPaymentType().equalsIgnoreCase("S_PAY");
                paymentTypeCheck = FirstFuelApplication.getInstance().getPaymentType().equalsIgnoreCase("G_PAY") || paymentTypeCheck;
                Logger2.log("test", "samsung pay step 1 ---->"+FirstFuelApplication.getInstance().getPaymentType());

                if (Config.isSecurePinRequired() && !paymentTypeCheck){
                    openPinEntry();
                }else{
                    openAuthorizationScreen();
                }
            }
        }
    }

    private void proceedAfterAuth(){
        // Only auth mode 2 with a network starts the biometric prompt. Any other case opens the
        // PIN or authorization screen below.
        authMode = PreferenceStore.getBiometricStatus(this);
        if (UiUtils.isNetworkAvailable(this) && authMode == 2) {
            BiometricHelper biometricHelper = new BiometricHelper(this);
            biometricHelper.setListener(this);
            biometricHelper.authenticate(this, true, null);
        } else {
            // The same wallet test as in proceedToPayment, written as a ternary: it is true for
            // either S_PAY or G_PAY.
            boolean paymentTypeCheck = FirstFuelApplication.getInstance().getPaymentType().equalsIgnoreCase("S_PAY");
            paymentTypeCheck = !FirstFuelApplication.getInstance().getPaymentType().equalsIgnoreCase("G_PAY") ? paymentTypeCheck : true;

            if (Config.isSecurePinRequired() && !paymentTypeCheck){
                Logger2.log("test", "samsung pay step 4 ---->"+FirstFuelApplication.getInstance().getPaymentType());
                openPinEntry();
            }else{
                openAuthorizationScreen();
            }
        }
    }

    /**
     * Marks any fuel session as started and opens the next screen without closing this one. Pay
     * inside goes to the QR code screen. Otherwise, once how_to_fuel_shown is set, the
     * authorization screen opens. The first time, the flag is set, and first launch, the QR flow
     * or a pending tutorial get the popup version with no custom animation.
     */
    private void openAuthorizationScreen(){
        Intent intent;

        if (AppConstants.isPayInside){
            if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
            }

            intent = new Intent(this, MplPayInsideQRCodeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }else {
            if (PreferenceStore.getInstance(MplConfirmPaymentActivity.this).getBoolean("how_to_fuel_shown")) {
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }
                intent = new Intent(this, MplAuthorizationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                PreferenceStore.getInstance(MplConfirmPaymentActivity.this).putBoolean("how_to_fuel_shown", true);
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }

                if (UiUtils.isFirstLaunch() || UiUtils.isQrFlow() || UiUtils.isTutorialPending()){
                    intent = new Intent(MplConfirmPaymentActivity.this, MplAuthorizationPopup.class);
                }else{
                    intent = new Intent(MplConfirmPaymentActivity.this, MplAuthorizationActivity.class);
                }

                startActivity(intent);
            }
        }
    }

    /**
     * Sets the global pinRequested flag for every type except PayPal "P". It then opens the PIN
     * screen with request code 108, naming the pump selection screen as the source.
     */
    private void openPinEntry(){
        if (!FirstFuelApplication.getInstance().getPaymentType().equalsIgnoreCase("P")) {
            AppConstants.pinRequested = true;
        }
        Intent intent = new Intent(this, MplPinEntryActivity.class);
        intent.putExtra("source_screen", MplPumpSelectionActivity.class.getSimpleName());
        startActivityForResult(intent, 108);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the system device-credential screen with request code 1 and marks it pending. Below
     * Lollipop no intent is built, and createConfirmDeviceCredentialIntent also returns null when
     * no secure lock is set. In both cases nothing starts and the flag keeps its value.
     */
    private void startFingerprintAuth() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        }
        if (intent != null) {
            fingerprintPending = true;
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Routes the same way as openAuthorizationScreen, but every screen it opens gets the fade
     * animation and this screen then finishes. It runs after a successful biometric or
     * device-credential check.
     */
    private void finishToNextScreen(){
        if (AppConstants.isPayInside){
            if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
            }

            Intent intent = new Intent(MplConfirmPaymentActivity.this, MplPayInsideQRCodeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }else {
            if (PreferenceStore.getInstance(MplConfirmPaymentActivity.this).getBoolean("how_to_fuel_shown")) {
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }

                Intent intent = new Intent(MplConfirmPaymentActivity.this, MplAuthorizationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                PreferenceStore.getInstance(MplConfirmPaymentActivity.this).putBoolean("how_to_fuel_shown", true);
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }

                Intent intent;
                if (UiUtils.isFirstLaunch() || UiUtils.isQrFlow() || UiUtils.isTutorialPending()){
                    intent = new Intent(MplConfirmPaymentActivity.this, MplAuthorizationPopup.class);
                }else{
                    intent = new Intent(MplConfirmPaymentActivity.this, MplAuthorizationActivity.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            }
        }

        finish();
    }

    @Override
    public void onFingerPrintSuccess() {
        finishToNextScreen();
    }

    /**
     * A failed biometric attempt leaves the screen unchanged.
     */
    @Override
    public void onFingerPrintFailed() {

    }

    /**
     * The password option in the biometric prompt falls back to the device-credential screen.
     */
    @Override
    public void onUsepasswordClicked() {
        startFingerprintAuth();
    }

    /**
     * Returns the application pre-auth if it is non-empty, else the stored PREAUTH, else the
     * default resource. Unlike the fueling picker, it ignores this screen's own field.
     */
    private String getPreAuthAmount(){
        return !TextUtils.isEmpty(FirstFuelApplication.getInstance().getPreAuthAmount()) ? FirstFuelApplication.getInstance().getPreAuthAmount() : PreferenceStore.getInstance(this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
    }

    /**
     * Strips the four currency markers from that text, so "£30.00" gives "30.00" and "50kr" gives
     * "50". Any other symbol stays in the result.
     */
    private String getNumericAmount(){
        return getPreAuthAmount().replace("$", "").replace("£", "").replace("kr", "").replace("€", "");
    }

    /**
     * Settles the pre-auth field and refreshes the amount text. A non-empty field is also pushed
     * to the application; otherwise the stored or default amount is taken. The shown text comes
     * from getNumericAmount, which prefers the application value, so it can differ from the amount
     * chosen here when the field was empty but the application held a value. Once a run finds any
     * amount, the field is non-empty and later calls take the first branch.
     */
    private void applyPreAuthAmount() {
        String amount;
        if (!TextUtils.isEmpty(preAuthAmount)) {
            FirstFuelApplication.getInstance().setPreAuthAmount(preAuthAmount);
            amount = preAuthAmount;
        } else {
            amount = PreferenceStore.getInstance(this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
        }

        if (!TextUtils.isEmpty(amount)){
            preAuthAmount = amount;
            Sydalio.setText(maxFuelingPointsView, formatAmount(getNumericAmount()));
        }
    }

    /**
     * Handles three sources. Request 991 is the Google Pay sheet and is matched on its result
     * code. Any other request with RESULT_OK is checked for the device-credential, summary and
     * loyalty card results. A cancelled device-credential check clears the pending flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 991) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // A successful sheet carries the payment data, which is turned into a payload
                    // and then continues to authorization.
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    handlePaymentData(paymentData);
                    break;
                // A wallet error is read as a status code and reported. Failing to read the status
                // is only printed.
                case AutoResolveHelper.RESULT_ERROR:
                    try {
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        int statusCode = status.getStatusCode();
                        showPaymentError(statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(this, "Cancelled!!", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // onFingerPrintSuccess moves on to the next screen and finishes this one.
            if (fingerprintPending && requestCode == 1) {
                onFingerPrintSuccess();
            }

            // Summary results are ignored in the QR flow. A CREDIT extra is applied after
            // pay_card, so when both come back the CREDIT value is the one kept.
            if (1000 == requestCode && null != data && !UiUtils.isQrFlow()) {
                if (data.hasExtra("pay_card")) {
                    String card = data.getStringExtra("pay_card");
                    FirstFuelApplication.getInstance().setPaymentCard(card);
                }

                if (data.hasExtra("CREDIT")){
                    String credit = data.getStringExtra("CREDIT");
                    FirstFuelApplication.getInstance().setPaymentCard(credit);
                }

                if (data.hasExtra("clubcard")){
                    String clubCard = data.getStringExtra("clubcard");
                    FirstFuelApplication.getInstance().setClubCard(clubCard);
                }

                applyPreAuthAmount();

                // The selected card sets the payment type. A PAYPAL account gives "p", otherwise
                // any non-empty card type is used as is, and PREPAID applies only when the card
                // type is empty. The new type also switches the visible pay buttons.
                if (FirstFuelApplication.getInstance().getSelectedCard() != null &&
                        !TextUtils.isEmpty(FirstFuelApplication.getInstance().getSelectedCard().getAccountType()) &&
                        FirstFuelApplication.getInstance().getSelectedCard().getAccountType().equalsIgnoreCase("PAYPAL")){
                    updatePaymentMethodView("p");
                    FirstFuelApplication.getInstance().setPaymentType("p");
                }else if (FirstFuelApplication.getInstance().getSelectedCard() != null &&
                        !TextUtils.isEmpty(FirstFuelApplication.getInstance().getSelectedCard().getCardType())){
                    updatePaymentMethodView(FirstFuelApplication.getInstance().getSelectedCard().getCardType());
                    FirstFuelApplication.getInstance().setPaymentType(FirstFuelApplication.getInstance().getSelectedCard().getCardType());
                } else if (FirstFuelApplication.getInstance().getSelectedCard() != null &&
                        !TextUtils.isEmpty(FirstFuelApplication.getInstance().getSelectedCard().getAccountType()) &&
                        FirstFuelApplication.getInstance().getSelectedCard().getAccountType().equalsIgnoreCase("PREPAID")) {
                    updatePaymentMethodView("PREPAID");
                    FirstFuelApplication.getInstance().setPaymentType("PREPAID");
                }

                updatePaymentLabel();
            }

            // Request 102 with a loyaltyCard id wraps that id in a default Cards entry and stores
            // it as the club card JSON.
            if (102 == requestCode && null != data) {
                if (data.hasExtra("loyaltyCard")) {
                    Cards loyaltyCard = new Cards();
                    loyaltyCard.setCardId(data.getStringExtra("loyaltyCard"));
                    loyaltyCard.setIsDefault(true);
                    String clubCard = JsonUtils.toJson(loyaltyCard);
                    FirstFuelApplication.getInstance().setClubCard(clubCard);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
            fingerprintPending = false;
        }
    }

    /**
     * Puts the currency code after the amount with a space when the placement resource equals the
     * post-type resource, and directly before it otherwise. For example, "30" becomes "30" plus a
     * space and the code, or the code followed by "30".
     */
    private String formatAmount(String amount){
        if (Sydalio.getStringNoDefaultValue(this, R.string.currency_symbol_placement).equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.post_type))){
            return amount + " " + Sydalio.getStringNoDefaultValue(MplConfirmPaymentActivity.this, R.string.currency_code);
        }else{
            return Sydalio.getStringNoDefaultValue(MplConfirmPaymentActivity.this, R.string.currency_code) + amount;
        }
    }


    /**
     * Acts only on a status code of "200" with a non-empty card list. After the loyalty flags are
     * updated, each default card whose account type is not LOYALTY triggers updatePaymentLabel.
     * That method reads application state rather than the card itself, so several defaults only
     * refresh the label several times.
     */
    private void handleCardsResponse(CommonResponse commonResponse){
        if (commonResponse != null && "200".equalsIgnoreCase(commonResponse.getStatusCode())) {
            if (commonResponse.getResponseData() != null && commonResponse.getResponseData().getCards() != null && !commonResponse.getResponseData().getCards().isEmpty()) {
                checkCardStatus(commonResponse);

                for (Cards cards : commonResponse.getResponseData().getCards()) {
                    if (cards.getIsDefault() && !cards.getAccountType().equalsIgnoreCase("LOYALTY")) {
                        updatePaymentLabel();
                    }
                }
            }
        }
    }

    /**
     * Finishes with the push-down animation only when the call was cancelled; other calls pass
     * through untouched.
     */
    private void handleCanceledCall(Call call){
        if (call.isCanceled()){
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    /**
     * Does not call the superclass, so back closes the screen only in the QR flow. There it also
     * drops the selected site unless geo-location is set, leaves the QR state, and clears the
     * payment card (unless isSpecialRegion and isNectarEnabled hold) and the club card. The
     * pre-auth amount is cleared in every case, and the header back button calls finish
     * afterwards.
     */
    @Override
    public void onBackPressed() {
        if (isFromQrCode) {
            if (!isGeoLocationSet) {
                FirstFuelApplication.setSelectedSite((com.obrelia.mpl.model.pump.ResponseData) null);
            }
            PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", false);
            if (!UiUtils.isSpecialRegion() || !AppConstants.isNectarEnabled) {
                FirstFuelApplication.getInstance().setPaymentCard(null);
            }
            FirstFuelApplication.getInstance().setClubCard(null);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        FirstFuelApplication.getInstance().setPreAuthAmount(null);
    }

    /**
     * Chooses the visible pay button for the payment type. G_PAY shows Google Pay and marks a
     * wallet payment. S_PAY hides Google Pay and PayPal and shows Samsung Pay only when it is
     * ready; otherwise the confirm button and wallet flag keep their earlier state. "p" shows
     * PayPal. Any other type shows PayPal in a QR flow with a pending tutorial and the confirm
     * button otherwise. Null or empty input changes nothing.
     */
    private void updatePaymentMethodView(String paymentType){
        if (!TextUtils.isEmpty(paymentType)){
            if (paymentType.equalsIgnoreCase("G_PAY")){
                this.googlePayButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                samsungPayButton.setVisibility(View.GONE);
                payWithPaypalButton.setVisibility(View.GONE);
                isCreditPayment = true;
                selectedCardCode = "g";
            } else if (paymentType.equalsIgnoreCase("S_PAY")){
                googlePayButton.setVisibility(View.GONE);
                payWithPaypalButton.setVisibility(View.GONE);
                if (FirstFuelApplication.getInstance().isSamsungPayReady()){
                    confirmButton.setVisibility(View.GONE);
                    samsungPayButton.setVisibility(View.VISIBLE);
                    isCreditPayment = true;
                    selectedCardCode = "s";
                }
            } else if (paymentType.equalsIgnoreCase("p")){
                googlePayButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                samsungPayButton.setVisibility(View.GONE);
                payWithPaypalButton.setVisibility(View.VISIBLE);
                isCreditPayment = false;
            }  else if (UiUtils.isQrFlow() && UiUtils.isTutorialPending()){
                googlePayButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                samsungPayButton.setVisibility(View.GONE);
                payWithPaypalButton.setVisibility(View.VISIBLE);
                isCreditPayment = false;
            } else {
                payWithPaypalButton.setVisibility(View.GONE);
                googlePayButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                samsungPayButton.setVisibility(View.GONE);
                isCreditPayment = false;
            }
        }
    }

    @Override
    public void onDefaultMethodChange(int position, String amount, String requestSource) {
        // Only pre-auth picks are handled. The field keeps the raw text with its symbol, and the
        // application value is updated at once.
        if (requestSource.equalsIgnoreCase("PREAUTH")){
            // For example, "£25" is shown as "25" run through formatAmount, while the field and
            // application keep "£25".
            Sydalio.setText(maxFuelingPointsView, formatAmount(amount.replace("$", "").replace("£", "").replace("kr", "").replace("€", "")));
            preAuthAmount = amount;
            FirstFuelApplication.getInstance().setPreAuthAmount(amount);
        }
    }

    /**
     * Every resource lookup in this screen uses the context returned by Sydalio.wrap rather than
     * the raw base context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * A grant for permissionRequestCode opens the barcode scanner with autofocus on, flash off and
     * the pump-screen flag set. A denial where no rationale may be shown displays the settings
     * dialog only from the second such result, since the first one just records
     * CAMERA_PERMISSION_PREFERENCE. Empty results do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, MplBarCodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("FROM_PUMP_SCREEN", true);
            startActivity(intent);
        } else if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            if (PreferenceStore.getInstance(this).getBoolean("CAMERA_PERMISSION_PREFERENCE")) {
                UiUtils.showPermissionSettingsDialog(this);
            }
            PreferenceStore.getInstance(this).putBoolean("CAMERA_PERMISSION_PREFERENCE", true);
        }

    }

    /**
     * Re-runs the resume logic directly, rebuilding the amount, the label and the loyalty row
     * without a lifecycle change.
     */
    @Override
    public void refreshView() {
        onResume();
    }

    /**
     * Resets shared application state each time the screen comes back: push is turned off, the
     * station id and pump info are cleared, and the payment source is set to the literal text
     * "null". The pre-auth amount and label are then refreshed from current state, and the loyalty
     * row is rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FirstFuelApplication.getInstance().setPushEnabled(false);
        FirstFuelApplication.getInstance().setSelectedStationId(null);
        FirstFuelApplication.getInstance().setPumpInfo((PumpInfo) null);
        FirstFuelApplication.getInstance().setPaymentSource("null");
        applyPreAuthAmount();
        updatePaymentLabel();

        // The loyalty row shows only when there is at least one redeem offer and a redeem is
        // selected; otherwise it is hidden.
        if (redeemOffers != null && redeemOffers.getRedeemOffers() != null && redeemOffers.getRedeemOffers().size() > 0 && FirstFuelApplication.getInstance().getSelectedRedeem() != null){
            loyaltyLayout.setVisibility(View.VISIBLE);
            // When isSpecialRegion and isNectarEnabled both hold, the redeem amount is rounded to
            // a whole number, so "2.6" becomes "3", and the title uses the per-unit and off
            // strings; that amount must parse as a float. Elsewhere the amount keeps its text plus
            // the currency code and the reward string. The bold span covers the range UiUtils
            // finds for the amount inside the title.
            String amount = UiUtils.isSpecialRegion() && AppConstants.isNectarEnabled ? String.valueOf(Math.round(Float.parseFloat(FirstFuelApplication.getInstance().getSelectedRedeem().getAmount()))) : FirstFuelApplication.getInstance().getSelectedRedeem().getAmount()  + " " + Sydalio.getStringNoDefaultValue(getResources(), R.string.currency_code);
            String format = UiUtils.isSpecialRegion() && AppConstants.isNectarEnabled ? Math.round(Float.parseFloat(amount)) + Sydalio.getStringNoDefaultValue(this, R.string.paise_per) + " " + Sydalio.getStringNoDefaultValue(this, R.string.off): amount + " " + Sydalio.getStringNoDefaultValue(this, R.string.reward_txt);
            SpannableStringBuilder ssb = new SpannableStringBuilder(format);
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(bss, UiUtils.getStartIndex(format, amount), UiUtils.getEndIndex(format, amount), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Sydalio.setText(rewardTitle, ssb);
            // Points are rounded to a whole number for display.
            Sydalio.setText(loyaltyPoints, String.valueOf(Math.round(FirstFuelApplication.getInstance().getSelectedRedeem().getPoints())));
        }else{
            loyaltyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the Samsung Pay custom sheet request. It allows Visa, Mastercard and American
     * Express, uses the 3DS protocol with recurring payment off, and holds a sheet with a single
     * amount control. The merchant id, name and order number are fixed strings.
     */
    private CustomSheetPaymentInfo buildSamsungPayInfo() {
        ArrayList<SpaySdk.Brand> cardBrands = new ArrayList<>();
        cardBrands.add(SpaySdk.Brand.VISA);
        cardBrands.add(SpaySdk.Brand.MASTERCARD);
        cardBrands.add(SpaySdk.Brand.AMERICANEXPRESS);

        CustomSheet customSheet = new CustomSheet();
        customSheet.addControl(createAmountControl());

        return new CustomSheetPaymentInfo.Builder()
                .setMerchantId("10554")
                .setMerchantName("Acme Sock")
                .setOrderNumber("AMZ007MAR")
                .setPaymentProtocol(CustomSheetPaymentInfo.PaymentProtocol.PROTOCOL_3DS)
                .setAllowedCardBrands(cardBrands)
                .setRecurringEnabled(false)
                .setCustomSheet(customSheet)
                .build();
    }


    /**
     * The id "amountControlId" must match the lookup in onCardInfoUpdated, which rewrites this
     * same control. The total is 1 in USD, with "Pending" as the second argument.
     */
    private AmountBoxControl createAmountControl() {
        AmountBoxControl amountBoxControl1 = new AmountBoxControl("amountControlId", "USD");
        double totalAmount = 1;
        String tax = "Pending";
        amountBoxControl1.setAmountTotal(totalAmount, tax);
        return amountBoxControl1;
    }

    /**
     * Turns the Samsung Pay success string into a payload. It parses the outer JSON, reads the
     * "3DS" field as a nested JSON string and keeps only its "data" value, setting the header and
     * other fields to null. The pre-auth is set twice, and the second call leaves the numeric
     * amount. The payload and S_PAY type are stored before proceedToPayment, which reads the type,
     * and any parse error is logged and stops the flow here.
     */
    public void handleSamsungPayResult(final String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject tdsData = new JSONObject(jsonObject.getString("3DS"));
            String googleJsonData = tdsData.getString("data");

            SamsungPayPayload samsungPay = new SamsungPayPayload();
            samsungPay.setData(googleJsonData);
            samsungPay.setSignature(null);
            samsungPay.setVersion(null);
            samsungPay.setDpanLast4(null);

            ExtPaymentHeader header = new ExtPaymentHeader();
            header.setApplicationDataHash(null);
            header.setEphemeralPublicKey(null);
            header.setPublicKeyHash(null);
            header.setTransactionId(null);

            samsungPay.setHeader(header);
            samsungPay.setPreAuthAmount(getPreAuthAmount());
            samsungPay.setPreAuthAmount(getNumericAmount());
            samsungPay.setApplicationData(null);

            FirstFuelApplication.getInstance().setSamsungPayPayload(samsungPay);
            FirstFuelApplication.getInstance().setPaymentType("S_PAY");

            proceedToPayment();
        } catch (Exception e) {
            Logger2.logError(TAG, "Exception in generating google pay payload", e);
        }
    }

    /**
     * Callbacks from the Samsung Pay sheet. A card change rewrites the amount control and pushes
     * the sheet back. Success hands the result string to handleSamsungPayResult. Failure only logs
     * a non-empty errorReason.
     */
    private PaymentManager.CustomSheetTransactionInfoListener transactionInfoListener = new PaymentManager.CustomSheetTransactionInfoListener() {
        @Override
        public void onCardInfoUpdated(CardInfo selectedCardInfo, CustomSheet customSheet) {
            SheetControl sheetControl = customSheet.getSheetControl("amountControlId");

            if (sheetControl == null) {
                Logger2.log(TAG, "onCardInfoUpdated customSheet.getSheetControl  : null");
                return;
            }

            AmountBoxControl amountBoxControl1 = (AmountBoxControl) sheetControl;
            double totalAmount = 1;
            String tax = "Pending";
            amountBoxControl1.setAmountTotal(totalAmount, tax);
            customSheet.updateControl(amountBoxControl1);
            try {
                // paymentManager is assigned in startSamsungPay before the sheet opens. Errors
                // from updateSheet are logged and the sheet stays as the SDK has it.
                paymentManager.updateSheet(customSheet);
            } catch (IllegalStateException | NullPointerException e) {
                Logger2.log(TAG, e);
            }
        }

        @Override
        public void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String s, Bundle bundle) {
            handleSamsungPayResult(s);
        }

        @Override
        public void onFailure(int i, Bundle bundle) {
            if (bundle != null) {
                if (bundle.containsKey("errorReason")) {
                    String errorReason = bundle.getString("errorReason");
                    if (!TextUtils.isEmpty(errorReason)) {
                        Logger2.log(TAG + "error Reason ", errorReason);
                    }
                }
            }
        }
    };

    /**
     * Creates the PaymentManager for in-app payment with the service id resource and opens the
     * custom sheet, whose results come back through transactionInfoListener. Each listed exception
     * is only logged, so a failure leaves the screen unchanged while the type stays S_PAY as set
     * by onClick.
     */
    private void startSamsungPay() {
        try {
            Bundle paymentInfo = new Bundle();
            paymentInfo.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());

            String sid = Sydalio.getStringNoDefaultValue(this, R.string.samsung_service_id);
            PartnerInfo partnerInfo = new PartnerInfo(sid, paymentInfo);

            paymentManager = new PaymentManager(this, partnerInfo);
            CustomSheetPaymentInfo customSheetPaymentInfo = buildSamsungPayInfo();
            paymentManager.startInAppPayWithCustomSheet(customSheetPaymentInfo, transactionInfoListener);

        } catch (NullPointerException e) {
            Logger2.log(TAG, "All mandatory fields cannot be null.");
        } catch (IllegalStateException e) {
            Logger2.log(TAG, "IllegalStateException");
        } catch (NumberFormatException e) {
            Logger2.log(TAG, "Amount values is not valid");
        } catch (IllegalArgumentException e) {
            Logger2.log(TAG, "PaymentInfo values are not valid or all mandatory fields are not set.");
        }
    }

    /**
     * Created in onCreate and used by checkGooglePayReady and launchGooglePay.
     */
    private PaymentsClient paymentsClient;
    /**
     * Replaced on each Samsung Pay start, and the sheet listener uses the latest one.
     */
    private PaymentManager paymentManager;

    /**
     * Asks the Google Pay client whether it can pay and only logs the answer. An ApiException from
     * the task is logged as well.
     */
    private void checkGooglePayReady() {
        Task<Boolean> task = GooglePayUtils.isReadyToPay(this.paymentsClient);

        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> completedTask) {
                try {
                    boolean result = completedTask.getResult(ApiException.class);
                    if (result) {
                        Logger2.log("PumpSelection", "Google pay is available");
                    } else {
                        Logger2.log("PumpSelection", "Google pay is not available");
                    }
                } catch (ApiException exception) {
                    Logger2.log("isReadyToPay failed", exception);
                }
            }
        });
    }

    /**
     * Parses the payment method token JSON and copies its signedMessage, protocolVersion and
     * signature into the payload, leaving the header and other fields null. The pre-auth is the
     * numeric amount. The payload and G_PAY type are stored before proceedToPayment. A missing key
     * throws JSONException, which is logged and stops the flow.
     */
    public void handleGooglePayResult(PaymentData paymentData) {
        try {
            String token = paymentData.getPaymentMethodToken().getToken();
            JSONObject json = new JSONObject(token);
            String googleJsonData = json.getString("signedMessage");
            String googleVersionData = json.getString("protocolVersion");
            String googleSignatureData = json.getString("signature");

            GooglePayPayLoad googlePayPayLoad = new GooglePayPayLoad();
            googlePayPayLoad.setData(googleJsonData);
            googlePayPayLoad.setSignature(googleSignatureData);
            googlePayPayLoad.setVersion(googleVersionData);
            googlePayPayLoad.setDpanLast4(null);

            ExtPaymentHeader header = new ExtPaymentHeader();
            header.setApplicationDataHash(null);
            header.setEphemeralPublicKey(null);
            header.setPublicKeyHash(null);
            header.setTransactionId(null);

            googlePayPayLoad.setHeader(header);
            googlePayPayLoad.setPreAuthAmount(getNumericAmount());
            googlePayPayLoad.setApplicationData(null);

            FirstFuelApplication.getInstance().setGooglePayPayload(googlePayPayLoad);
            FirstFuelApplication.getInstance().setPaymentType("G_PAY");

            proceedToPayment();
        } catch (JSONException e) {
            Logger2.logError("PumpSelection", "Exception in generating google pay payload", e);
        }
    }

    /**
     * Checks the numeric pre-auth with parseDouble: "30.00" passes, while "30 USD" is rejected
     * with a toast. The valid text goes into the transaction info, and AutoResolveHelper shows the
     * Google Pay sheet, whose result returns to onActivityResult with request code 991.
     */
    public void launchGooglePay() {
        String preAuthAmount = getNumericAmount();

        try {
            Double.parseDouble(preAuthAmount);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        String amount = preAuthAmount;
        PaymentDataRequest request = GooglePayUtils.buildPaymentDataRequest(GooglePayUtils.buildTransactionInfo(amount));
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this, 991);
    }

    /**
     * Continues only when a payment method token is present. Any exception from handling it is
     * printed.
     */
    private void handlePaymentData(PaymentData paymentData) {
        try {
            if (paymentData.getPaymentMethodToken() != null) {
                Logger2.log("PaymentData", "PaymentMethodToken received");
                handleGooglePayResult(paymentData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a fixed toast and logs the status code from the wallet error.
     */
    private void showPaymentError(int errorCode) {
        Toast.makeText(this, "Way too much!!", Toast.LENGTH_LONG).show();
        Logger2.log("loadPaymentData failed", String.format("Error code: %d", errorCode));
    }
}
