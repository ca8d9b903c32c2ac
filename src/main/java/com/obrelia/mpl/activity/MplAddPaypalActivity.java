/*
 * Lets the user add a payment method: PayPal, a credit or debit card, or a ready Samsung Pay or
 * Google Pay wallet, then moves on to the next onboarding or account screen. PayPal runs in two
 * steps: a server eligibility call, then a Braintree billing agreement whose PayPal nonce is
 * posted to the server by submitPaypalAccount. onCreate reads intent extras into flags, binds the
 * views, sets the payment buttons and fills the header texts. onResume asks Samsung Pay for cards,
 * then checks Google Pay, and each of those callbacks ends in refreshPaymentButtons. The PayPal
 * button's clickability and paypalRequestPending are shared by the Braintree callbacks, the submit
 * callbacks, resetPaypalButton and the delayed Runnable in onResume.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.GooglePayUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentsClient;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * The three Braintree listener interfaces receive the outcome of the billing agreement started in
 * startPaypalBillingAgreement: a cancel, an error or a created nonce. PanelSlideListener serves
 * the disclaimer panel, which exists only in the Trumf and DeutschlandCard markets.
 */
public class MplAddPaypalActivity extends MplCoreActivity implements View.OnClickListener, BraintreeCancelListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener, SlidingUpPanelLayout.PanelSlideListener {

    private int defaultRequestCode = 100;

    private TextView headerText;
    private TextView headerRightText;
    private TextView headerLeftText;

    private ImageButton paypalBtn;
    private MplTextView addPaymentBtn;

    private MplTextView cardDetailsTitle;
    private ImageButton samsungPayBtn;
    private ImageButton androidPayBtn;
    private Button continueBtn;

    //Samsung flag to check
    boolean samsungPayReady = false;

    //Google flag to check
    boolean googlePayReady = false;

    /**
     * These five flags are written only in readIntentExtras. They keep their default false when
     * the matching extra is missing, and they decide both the header buttons and where each
     * navigation method goes.
     */
    private boolean fromAccountScreen;
    private boolean fromDashboard;
    private boolean firstCard;
    private boolean skipPaypalInterScreen;
    private boolean fromPaypal;

    private SlidingUpPanelLayout slidingLayout;

    private ImageView popupCloseBtn;

    /**
     * A new fragment is created on every call to startPaypalBillingAgreement, so each PayPal
     * attempt gets its own Braintree session.
     */
    private BraintreeFragment braintreeFragment;

    /**
     * Holds the last non-null nonce passed to handleNonce; submitPaypalAccount is called with this
     * field, not with the parameter.
     */
    private PaymentMethodNonce paymentMethodNonce;

    //True while a PayPal request is in progress
    private boolean paypalRequestPending;

    /**
     * readIntentExtras must run before bindTexts, which reads skipPaypalInterScreen, fromDashboard
     * and fromAccountScreen. refreshPaymentButtons must follow bindViews because it writes to the
     * bound buttons. At this point it sees only the wallet readiness cached in
     * FirstFuelApplication; onResume checks it again.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_addpaypal_lyt);
        // Only the Trumf and DeutschlandCard markets get the tutorial status bar color; other
        // markets keep the theme default.
        if (UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket()){
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
        }
        bindViews();
        refreshPaymentButtons();
        bindTexts();
    }

    /**
     * slidingLayout and popupCloseBtn are assigned only when UiUtils.isTrumfMarket() or UiUtils.isDeutschlandCardMarket() is true
     * and stay null otherwise. Code that touches them must be reachable only on that path or must
     * null-check, as onBackPressed does.
     */
    private void bindViews() {
        headerText = (TextView) findViewById(R.id.header_text);
        headerRightText = (TextView) findViewById(R.id.header_right_txt);
        headerLeftText = (TextView) findViewById(R.id.header_left_txt);
        paypalBtn = (ImageButton) findViewById(R.id.payment_paypal_btn);
        addPaymentBtn = (MplTextView) findViewById(R.id.add_payment_btn);
        addPaymentBtn.setOnClickListener(this);
        cardDetailsTitle = (MplTextView) findViewById(R.id.payment_card_details_title);
        samsungPayBtn = (ImageButton) findViewById(R.id.payment_samsung_pay_btn);
        androidPayBtn = (ImageButton) findViewById(R.id.payment_android_pay_btn);
        continueBtn = (Button) findViewById(R.id.continue_btn);

        headerRightText.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        paypalBtn.setOnClickListener(this);
        // When PayPal is not supported the button is GONE, so onClick never sees
        // payment_paypal_btn and no PayPal request can start.
        if (Config.isPaypalSupported()){
            paypalBtn.setVisibility(View.VISIBLE);
        } else {
            paypalBtn.setVisibility(View.GONE);
        }
        // The card button needs both the config switch and the AppConstants.creditCardAllowed flag.
        if (Config.isCreditCardSupported() && AppConstants.creditCardAllowed) {
            addPaymentBtn.setVisibility(View.VISIBLE);
        } else {
            addPaymentBtn.setVisibility(View.GONE);
        }

        // Three layouts result. Markets other than Trumf and DeutschlandCard hide both disclaimer
        // views and get no panel. DeutschlandCard shows the PayPal logo but hides the disclaimer.
        // Trumf shows the logo, the disclaimer row and its info link.
        if (!(UiUtils.isTrumfMarket()) && !UiUtils.isDeutschlandCardMarket()) {
            findViewById(R.id.paypal_disclaimer_info).setVisibility(View.GONE);
            findViewById(R.id.disclaimer_lyt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.paypal_logo).setVisibility(View.VISIBLE);
            if (!(UiUtils.isDeutschlandCardMarket())) {
                findViewById(R.id.disclaimer_lyt).setVisibility(View.VISIBLE);
                findViewById(R.id.paypal_disclaimer_info).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.paypal_disclaimer_info).setVisibility(View.GONE);
                findViewById(R.id.disclaimer_lyt).setVisibility(View.GONE);
            }
            // The click listener is set in both markets, including DeutschlandCard where the view
            // is GONE. A tap therefore reaches onClick only where the view is visible, and
            // slidingLayout is non-null on that path.
            findViewById(R.id.paypal_disclaimer_info).setOnClickListener(this);
            slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.disclaminer_sliding_layout);
            // The panel callbacks onPanelSlide and onPanelExpanded dereference slidingLayout and
            // popupCloseBtn. They can only fire once this listener is registered, which happens
            // only in this branch.
            slidingLayout.setPanelSlideListener(this);
            popupCloseBtn = (ImageView) findViewById(R.id.popup_close_btn);
        }
    }

    private void bindTexts() {
        // Every Sydalio lookup here passes "" as the second argument.
        Sydalio.setText(headerText, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.lid_add_payment_btn), ""));
        Sydalio.setText(headerLeftText, Sydalio.getString(R.string.global_cancel_btn_txt, ""));
        headerLeftText.setContentDescription(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt), ""));
        headerLeftText.setTextColor(getResources().getColor(R.color.colorLink));
        // Only the visible label differs by market. The content description set just below always
        // uses paypal_header_skip_text, so screen readers hear the same text in both markets.
        if (UiUtils.isDeutschlandCardMarket()) {
            Sydalio.setText(headerRightText, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.dc_skip_button), ""));
        } else {
            Sydalio.setText(headerRightText, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text), ""));
        }
        headerRightText.setContentDescription(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text), ""));
        headerRightText.setVisibility(View.VISIBLE);

        // Exactly one of the two header actions ends up visible. For example, with
        // skipPaypalInterScreen true the cancel text shows and skip is INVISIBLE, whatever
        // from_registration_flow holds. With it false, skip shows only in the registration flow or
        // when opened from the dashboard. INVISIBLE keeps the hidden text's layout space.
        if (skipPaypalInterScreen) {
            headerLeftText.setVisibility(View.VISIBLE);
            headerRightText.setVisibility(View.INVISIBLE);
        } else {
            if (PreferenceStore.getInstance(this).getBoolean("from_registration_flow") || fromDashboard) {
                headerRightText.setVisibility(View.VISIBLE);
                headerLeftText.setVisibility(View.INVISIBLE);
            } else {
                headerLeftText.setVisibility(View.VISIBLE);
                headerRightText.setVisibility(View.INVISIBLE);
            }
        }
        // This comes last so that, when UiUtils.isDeutschlandCardMarket() is true and the screen was opened from the
        // account screen, it overrides every earlier choice.
        if (UiUtils.isDeutschlandCardMarket() && fromAccountScreen){
            headerLeftText.setVisibility(View.VISIBLE);
            headerRightText.setVisibility(View.GONE);
        }
    }

    private void readIntentExtras() {
        // A null bundle, meaning the activity was started with no extras, leaves every flag false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The containsKey check means an absent key never overwrites a flag.
            if (bundle.containsKey("First_card")) {
                firstCard = bundle.getBoolean("First_card");
            }
            if (bundle.containsKey("skip_paypal_inter_screen")) {
                skipPaypalInterScreen = bundle.getBoolean("skip_paypal_inter_screen");
            }
            if (bundle.containsKey("FROM_DASHBOARD")) {
                fromDashboard = bundle.getBoolean("FROM_DASHBOARD");
            }
            if (bundle.containsKey("from_account_screen")) {
                fromAccountScreen = bundle.getBoolean("from_account_screen");
            }
            if (bundle.containsKey("FROM_PAYPAL")) {
                fromPaypal = bundle.getBoolean("FROM_PAYPAL");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.payment_paypal_btn) {
            // Touch ID is stored as disabled before the PayPal flow begins.
            PreferenceStore.getInstance(this).setTouchIdEnabled(false);
            // Only the server eligibility call starts here. The Braintree step follows in that
            // call's response.
            requestPaypalAuth();
        } else if (id == R.id.add_payment_btn) {
            // The payment type is recorded as CREDIT before the card flow opens, whether
            // openAddCreditCard goes to PIN entry or straight to card entry.
            FirstFuelApplication.getInstance().setPaymentType("CREDIT");
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackScreen("AddPaymentScreen", "Credit/Debit", true);
            openAddCreditCard();
        } else if (id == R.id.header_right_txt) {
            UiUtils.animatePress((View) headerRightText);
            // Skip uses the same routing as the continue button's fallback, so skipping still goes
            // through loyalty card, PIN or pre-auth screens as proceedToNextScreen decides.
            proceedToNextScreen();
        } else if (id == R.id.header_left_txt) {
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().trackScreen(MplAddPaypalActivity.class.getSimpleName(), true);
            // When UiUtils.isDeutschlandCardMarket() is true and the screen came from the dashboard, this restarts the
            // base activity and clears the task before finishing. Otherwise finish returns to the
            // caller.
            if (UiUtils.isDeutschlandCardMarket() && fromDashboard){
                UiUtils.animatePress((View) headerLeftText);
                startActivity(new Intent(this, MplBaseActivity.class));
                finishAffinity();
            }
            // In the DeutschlandCard dashboard case finishAffinity has already been called, yet
            // this transition and finish still run; in every other case they are what close the
            // screen.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (id == R.id.payment_android_pay_btn) {
            // This button is visible only while Google Pay is not ready, so a tap sends the user
            // to the store listing for the Google Wallet package.
            UiUtils.openAppStore(this, "com.google.android.apps.walletnfcrel");
        } else if (id == R.id.continue_btn) {
            // Google Pay is checked before Samsung Pay. For example, with both wallets ready and a
            // PIN required, G_PAY becomes the default and PIN entry opens with its continue option
            // set. With Google Pay ready but no PIN required and Samsung Pay not ready, no default
            // payment type is stored and the screen just moves on.
            if (googlePayReady && Config.isSecurePinRequired()){
                UiUtils.setDefaultPaymentType("G_PAY");
                FirstFuelApplication.getInstance().setPaymentType("G_PAY");
                openPinEntry(true);
            } else if (samsungPayReady) {
                UiUtils.setDefaultPaymentType("S_PAY");
                FirstFuelApplication.getInstance().setPaymentType("S_PAY");
                proceedToNextScreen();
            } else {
                proceedToNextScreen();
            }
        } else if (id == R.id.payment_samsung_pay_btn) {
            new AnalyticsTracker().init(getApplicationContext());
            // The analytics label differs between the account screen and registration, so the two
            // ways of adding a Samsung card are counted apart.
            if (fromAccountScreen){
                new AnalyticsTracker().trackScreen("SamsungPay", "card_added", true);
            } else {
                new AnalyticsTracker().trackScreen("SamsungPay", "RegistrationCardAdded", true);
            }
            launchSamsungPay();
        } else if (id == R.id.paypal_disclaimer_info) {
            // popup_layout must be made visible before the panel expands, because onPanelCollapsed
            // sets it to GONE each time the panel closes.
            findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else if (id == R.id.popup_close_btn) {
            // popup_close_btn gets its click listener in onPanelSlide, so this branch is reachable
            // only after the panel has moved at least once.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Derives button visibility and the title from wallet readiness cached in
     * FirstFuelApplication. samsungPayReady and googlePayReady are only ever set to true here,
     * never back to false, so a later call that finds a wallet not ready leaves an earlier true
     * flag unchanged. The continue button is shown when either wallet is ready.
     */
    private void refreshPaymentButtons() {
        try {
            if (FirstFuelApplication.getInstance().isSamsungPayAvailable()) {
                if (FirstFuelApplication.getInstance().isSamsungPayReady()) {
                    samsungPayReady = true;
                    // When Samsung Pay is ready its setup button is hidden and the continue button
                    // takes its place.
                    samsungPayBtn.setVisibility(View.GONE);
                    continueBtn.setVisibility(View.VISIBLE);
                    continueBtn.setOnClickListener(this);
                } else {
                    samsungPayBtn.setVisibility(View.VISIBLE);
                    continueBtn.setVisibility(View.GONE);
                    samsungPayBtn.setOnClickListener(this);
                }
            } else {
                continueBtn.setVisibility(View.GONE);
                samsungPayBtn.setVisibility(View.GONE);
            }

            // The Google Pay block runs after the Samsung block and can set continueBtn to VISIBLE
            // even when the Samsung block hid it.
            if (FirstFuelApplication.getInstance().isGooglePayReady()) {
                googlePayReady = true;
                androidPayBtn.setVisibility(View.GONE);
                continueBtn.setVisibility(View.VISIBLE);
                continueBtn.setOnClickListener(this);
            } else {
                // The install-Google-Wallet button is offered only outside the Trumf,
                // DeutschlandCard and Nectar markets. Its click listener is set in every market,
                // but a GONE button cannot be tapped.
                if(!UiUtils.isTrumfMarket() && !UiUtils.isDeutschlandCardMarket() && !UiUtils.isNectarMarket()) {
                    androidPayBtn.setVisibility(View.VISIBLE);
                }else{
                    androidPayBtn.setVisibility(View.GONE);
                }
                androidPayBtn.setOnClickListener(this);
                // Restores the continue button when Google Pay is not ready but Samsung Pay is,
                // matching the Samsung block above.
                if (FirstFuelApplication.getInstance().isSamsungPayAvailable() && FirstFuelApplication.getInstance().isSamsungPayReady()){
                    continueBtn.setVisibility(View.VISIBLE);
                }
            }

            // The first matching case sets the title. For example, with only Samsung Pay ready the
            // title is s_pay_set_up_only. With neither wallet ready and cards not supported it
            // falls back to no_paypal_setup_text.
            if (samsungPayReady && googlePayReady) {
                Sydalio.setText(cardDetailsTitle, R.string.g_pay_and_s_pay_both_set_up);
            } else if (samsungPayReady) {
                Sydalio.setText(cardDetailsTitle, R.string.s_pay_set_up_only);
            } else if (googlePayReady) {
                Sydalio.setText(cardDetailsTitle, R.string.g_pay_set_up_only);
            } else if (Config.isCreditCardSupported()) {
                Sydalio.setText(cardDetailsTitle, Sydalio.getStringNoDefaultValue(this, R.string.no_payment_setup_text));
            } else {
                Sydalio.setText(cardDetailsTitle, Sydalio.getStringNoDefaultValue(this, R.string.no_paypal_setup_text));
            }

        } catch (Exception e) {
           Logger2.logError("Exception", e.getMessage(), e);
        }

    }

    /**
     * First step of two. The server must authorise PayPal before the Braintree billing agreement
     * starts. The call is enqueued only when UiUtils.isNetworkAvailable(this) is true.
     */
    private void requestPaypalAuth() {
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        // The call is built before the network check, but it is only enqueued when a network is
        // available.
        Call<BaseResponse> authPayPal = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"))).checkPayPalEligibility(RequestParams.paypalEligibilityParams(userId));
        if (UiUtils.isNetworkAvailable((Context) this)) {
            UiUtils.showProgress((Context) this);
            authPayPal.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Only a successful HTTP response whose body status code is "200" goes on to
                    // the Braintree step. The progress indicator is not hidden on that path and
                    // stays up while the billing agreement starts.
                    if (response != null && response.isSuccessful()) {
                        if (response.body().getStatusCode().equals("200")){
                            startPaypalBillingAgreement();
                        }
                    } else {
                        UiUtils.hideProgress();
                        // Non-success HTTP responses go to the shared UiUtils error handler after
                        // the progress indicator is hidden.
                        UiUtils.handleErrorResponse(MplAddPaypalActivity.this, response);
                        new AnalyticsTracker().init(MplAddPaypalActivity.this);
                    }
                }
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // Transport failures hide progress and report the throwable's message under
                    // the AddPayPalScreen tag.
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplAddPaypalActivity.this, t.getMessage(), "AddPayPalScreen");
                }
            });

        } else {
            UiUtils.showMessage(MplAddPaypalActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Disables the PayPal button and sets paypalRequestPending before handing control to
     * Braintree. The result comes back through onCancel, onError or onPaymentMethodNonceCreated,
     * and each of those resets or continues this state.
     */
    private void startPaypalBillingAgreement() {
        try {
            // The fragment is built from a tokenization key held as a string resource.
            braintreeFragment = BraintreeFragment.newInstance(this, Sydalio.getStringNoDefaultValue(this, R.string.braintree_tokenization_key));
            paypalBtn.setClickable(false);
            paypalRequestPending = true;
            // The locale, billing agreement description and display name all come from string
            // resources, so they change per build or market without code changes.
            PayPalRequest request = new PayPalRequest()
                    .localeCode(Sydalio.getStringNoDefaultValue(this, R.string.locale_paypal))
                    .billingAgreementDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_add_text));
            request.displayName(Sydalio.getStringNoDefaultValue(this, R.string.paypal_display_name));
            PayPal.requestBillingAgreement(braintreeFragment, request);
        } catch (InvalidArgumentException e) {
          resetPaypalButton();
          Logger2.logError("Exception", e.getMessage(), e);

        }
    }

    @Override
    public void onCancel(int requestCode) {
        // A cancelled PayPal sheet re-enables the button and clears the pending flag.
        resetPaypalButton();
    }

    @Override
    public void onError(Exception error) {
        // Any Braintree error is handled like a cancel: the button comes back and progress is
        // hidden. Nothing is shown to the user here.
        resetPaypalButton();
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Only PayPal account nonces go on. A nonce of any other type is ignored here and the
        // button is not reset.
        if (paymentMethodNonce != null && paymentMethodNonce instanceof PayPalAccountNonce) {
            handleNonce(paymentMethodNonce);
        }
    }

    private void handleNonce(PaymentMethodNonce nonce) {
        // A null or non-PayPal nonce resets the button. Given the check in
        // onPaymentMethodNonceCreated, only a PayPalAccountNonce reaches the submit branch from
        // there.
        if (nonce != null) {
            this.paymentMethodNonce = nonce;
            if (nonce instanceof PayPalAccountNonce) {
                submitPaypalAccount((PayPalAccountNonce) paymentMethodNonce);
            } else {
                resetPaypalButton();
            }
        } else {
            resetPaypalButton();
        }
    }

    private void resetPaypalButton() {
        // Clearing paypalRequestPending lets the delayed Runnable in onResume hide progress
        // instead of only clearing the flag.
        paypalRequestPending = false;
        UiUtils.hideProgress();
        paypalBtn.setClickable(true);
    }

    /**
     * The request codes are checked one by one rather than as else-if branches. 114 and 103
     * refresh the payment buttons; 115 shows the PayPal message and on OK opens MplBaseActivity;
     * 110 matches the startActivityForResult call in navigateAfterPaypal and passes RESULT_OK back
     * to this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 114){
            refreshPaymentButtons();
        }

        if (resultCode == RESULT_OK && requestCode == 103){
            refreshPaymentButtons();
        }

        if ((resultCode == RESULT_OK) && (requestCode == 115)) {
            new AlertDialog.Builder(this, R.style.alertDialogTheme)
                    .setMessage(Sydalio.getStringNoDefaultValue(this, R.string.pay_pal_message))
                    .setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(MplAddPaypalActivity.this, MplBaseActivity.class));
                            finish();
                        }
                    }).show();
        }

        if ((resultCode == RESULT_OK) && (requestCode == 110)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Copies the email, the nonce string and the payer ID from the Braintree nonce; the account
     * type is a string resource, not a value from PayPal.
     */
    private AddPayPalRequest buildPayPalRequest(PayPalAccountNonce payPalNonce) {
        AddPayPalRequest addPayPalRequest = new AddPayPalRequest();
        addPayPalRequest.setEmail(payPalNonce.getEmail());
        addPayPalRequest.setPaymentMethodNonce(payPalNonce.getNonce());
        addPayPalRequest.setPayerId(payPalNonce.getPayerId());
        addPayPalRequest.setAccountType(Sydalio.getStringNoDefaultValue(MplAddPaypalActivity.this, R.string.paypal_acc_type));
        return addPayPalRequest;
    }

    /**
     * The second PayPal step posts the nonce to the server. paypalRequestPending is set while the
     * call runs and cleared in both callbacks before anything else happens.
     */
    private void submitPaypalAccount(PayPalAccountNonce payPalNonce) {
        AddPayPalRequest addPayPalRequest = buildPayPalRequest(payPalNonce);
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        Call<CommonResponse> addPayPal = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"))).addPayPal(addPayPalRequest, RequestParams.addPayPalParams(userId));
        if (UiUtils.isNetworkAvailable((Context) this)) {
            UiUtils.showProgress((Context) this);
            paypalRequestPending = true;
            addPayPal.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    UiUtils.hideProgress();
                    paypalRequestPending = false;
                    if (response != null && response.isSuccessful()) {
                        handleAddResponse(response.body());
                    } else {
                       // Error handling depends on the entry path. With skipPaypalInterScreen set,
                       // the local handleErrorResponse maps specific error codes, and any
                       // exception it throws is logged. Otherwise the shared UiUtils handler deals
                       // with the response.
                       if (skipPaypalInterScreen) {
                            try {
                                handleErrorResponse(response);
                            } catch (Exception e) {
                                Logger2.logError("Exception", e.getMessage(), e);
                            }
                        } else {
                            UiUtils.handleErrorResponse(MplAddPaypalActivity.this, response);
                            new AnalyticsTracker().init(MplAddPaypalActivity.this);
                        }
                    }
                }
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    paypalRequestPending = false;
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplAddPaypalActivity.this, t.getMessage(), "AddPayPalScreen");
                }
            });
        } else {
            UiUtils.showMessage(MplAddPaypalActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Chooses by the error code UiUtils extracts. "2000" reads the error body as a BaseResponse
     * and shows the session-expired message; "2001" marks registration as not approved and shows
     * nothing. Any other code shows the PayPal error dialog, and its OK button finishes the
     * screen.
     */
    private void handleErrorResponse(Response<CommonResponse> response) {
        String error = UiUtils.getErrorCode(response);
        if (error.equals("2000")){
            try {
                // response.errorBody().string() consumes the body, so it is read only once, here.
                // An IOException skips the session-expired handling and is only logged.
                BaseResponse errorResponse = JsonUtils.fromJson(response.errorBody().string(), BaseResponse.class);
                FirstFuelApplication.getInstance().setSessionExpired(true);
                FirstFuelApplication.getInstance().showSessionExpired(this, errorResponse.getMessage());

            } catch (IOException e) {
               Logger2.logError("Exception", e.getMessage(), e);
            }
        } else if (error.equals("2001")){
           FirstFuelApplication.getInstance().setRegistrationApproved(false);
        } else {
            UiUtils.showMessage(MplAddPaypalActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.paypal_error), "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    private void handleAddResponse(CommonResponse addResponse) {
        // Only a non-null body with status code "201", matched case-insensitively, counts as
        // added. Any other body leaves the screen open with the button state already reset by the
        // callback.
        if ((addResponse != null) && ("201".equalsIgnoreCase(addResponse.getStatusCode()))) {
            if (skipPaypalInterScreen) {
                // In the skip flow the caller gets RESULT_OK and decides what comes next; no
                // navigation happens here.
                setResult(RESULT_OK);
                finish();
            } else {
                new AnalyticsTracker().init(getApplicationContext());
                if (!firstCard) {
                    boolean accountScreen = fromAccountScreen;
                }
                navigateAfterPaypal();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides any progress indicator when the activity pauses, whether it was shown by a PayPal
        // call or by the wallet checks started in onResume.
        UiUtils.hideProgress();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio string lookups apply to this activity.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The close button listener is attached here, on the panel's first movement, not in
        // bindViews; every later slide sets it again.
        slidingLayout.setDragView(null);
        popupCloseBtn.setOnClickListener(this);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Tapping the disclaimer info makes popup_layout visible again.
        findViewById(R.id.popup_layout).setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded(View panel) {
        // The drag view is cleared again once the panel is fully open.
        slidingLayout.setDragView(null);
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (slidingLayout != null && (
                slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                        slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            // Only an expanded or anchored panel is collapsed; a collapsed or hidden panel is left
            // as is.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        // Uses the same slide-back animation pair as the cancel action.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * When the PayPal button is still disabled on return, for example after the PayPal flow, it is
     * re-enabled after 3000 ms (3 s). UiUtils.hideProgress() is called then only if no submit is pending;
     * otherwise only the flag is cleared.
     */
    @Override
    protected void onResume() {
        // new Handler() binds to the looper of the thread running onResume, so the Runnable runs
        // on that same thread.
        final Handler handler = new Handler();
        // A non-clickable button means a PayPal step was still in progress when the activity
        // resumed.
        if (!paypalBtn.isClickable()) {
            UiUtils.showProgress((Context) this);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    paypalBtn.setClickable(true);
                    if (!paypalRequestPending) {
                        UiUtils.hideProgress();
                    } else {
                        paypalRequestPending = false;
                    }
                }
            }, 3000);
        }
        // When Samsung Pay is not supported, neither wallet is checked here, and the buttons keep
        // the state cached in FirstFuelApplication.
        if (Config.isSamsungPaySupported()) {
            checkSamsungPayCards();
        }
        super.onResume();
    }

    /**
     * Asks the Samsung Pay app to activate for in-app payment using the partner service ID. No
     * result callback is registered here; card readiness is checked again in onResume when the
     * user returns.
     */
    private void launchSamsungPay() {
        Bundle bundle = new Bundle();
        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
        PartnerInfo partnerInfo = new PartnerInfo(Sydalio.getStringNoDefaultValue(this, R.string.samsung_service_id), bundle);
        SamsungPay samsungPay = new SamsungPay(this, partnerInfo);
        samsungPay.activateSamsungPay();
    }

    /**
     * Precedence: club card onboarding when club cards are supported, firstCard is set and
     * no loyalty card is added yet (isLoyaltyAdded); then PIN entry for Google Pay; then the pre-auth screen if it has not
     * been shown yet. The screen always finishes at the end.
     */
    private void proceedToNextScreen(){
        // Example: with club cards supported, firstCard true, no loyalty card yet and a Nectar
        // market that is not the DC variant with eCoupons, MplNectarCardActivity opens with
        // First_card true.
        if (Config.isClubCardSupported() && firstCard && !FirstFuelApplication.getInstance().isLoyaltyAdded()){
            if(UiUtils.isTrumfMarket()){
                Intent intent = new Intent(MplAddPaypalActivity.this, TrumfIntroActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else if (UiUtils.isDeutschlandCardMarket()){
                Intent intent = new Intent(MplAddPaypalActivity.this, AddDeutschlandCardActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                Intent intent;
                // This inner choice matches the final else branch of navigateAfterPaypal.
                if (UiUtils.isDcVariant() && AppConstants.eCouponsEnabled){
                    intent = new Intent(MplAddPaypalActivity.this, AddDeutschlandCardActivity.class);
                }else if(UiUtils.isNectarMarket()){
                    intent = new Intent(MplAddPaypalActivity.this, MplNectarCardActivity.class);
                } else {
                    intent = new Intent(MplAddPaypalActivity.this, MplAddLoyaltyCardActivity.class);
                }
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            }
        } else if (googlePayReady && !FirstFuelApplication.getInstance().isPinSet() && !FirstFuelApplication.getInstance().isSamsungPayReady() && Config.isSecurePinRequired()){
            openPinEntry(false);
        } else {
            if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")){
                Intent intent = new Intent(MplAddPaypalActivity.this, MplSetPreAuthAmountActivity.class);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                // finishAffinity clears this task's activities so the pre-auth screen becomes the
                // root; the transition depends on whether the flow began from the dashboard.
                finishAffinity();
                if (!fromDashboard) {
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                } else {
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {
                // Once the pre-auth screen has been shown, the flag is cleared and the screen
                // simply finishes back to its caller.
                FirstFuelApplication.getInstance().setPreAuthRequired(false);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
        finish();
    }

    private void openAddCreditCard(){
        // PIN entry comes before card entry when a PIN is required and none is set (isPinSet).
        if (Config.isSecurePinRequired() && !FirstFuelApplication.getInstance().isPinSet()){
            openPinEntry(false);
        } else {
            // Card entry always gets First_card set to true here, whatever this screen received.
            Intent intent = new Intent(MplAddPaypalActivity.this, MplAddPaymentCardActivity.class);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);
            intent.putExtra("First_card", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Picks the screen to show after the server accepts the PayPal account. The screen always
     * finishes at the end; from the account screen it first sets RESULT_OK so the caller can
     * refresh.
     */
    private void navigateAfterPaypal() {
       // The intermediate success screen opens for DeutschlandCard when paypalIntermediateEnabled
       // is on and the flow is not from the account screen, or for the DC variant with eCoupons.
       // It receives every flag this screen read, and the call uses request code 110.
       if ((AppConstants.paypalIntermediateEnabled && UiUtils.isDeutschlandCardMarket() && !fromAccountScreen) || (UiUtils.isDcVariant() && AppConstants.eCouponsEnabled)) {
            Intent intent = new Intent(MplAddPaypalActivity.this, MplPayPalSuccessfullyActivity.class);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);
            intent.putExtra("from_account_screen", fromAccountScreen);
            intent.putExtra("FROM_PAYPAL", fromPaypal);
            intent.putExtra("First_card", firstCard);
            intent.putExtra("source_screen", MplAddPaypalActivity.class.getSimpleName());
            startActivityForResult(intent, 110);
            finish();
        } else if (!(UiUtils.isNectarMarket()) && !(UiUtils.isTrumfMarket()) && !(UiUtils.isDeutschlandCardMarket()) || !Config.isClubCardSupported() || !firstCard || FirstFuelApplication.getInstance().isLoyaltyAdded()){
            // When the pre-auth screen was already shown, or the flow came from the account
            // screen, no new screen starts and the final finish returns to the caller.
            if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN") && !fromAccountScreen) {
                Intent intent = new Intent(MplAddPaypalActivity.this, MplSetPreAuthAmountActivity.class);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (UiUtils.isTrumfMarket()) {
            Intent intent = new Intent(MplAddPaypalActivity.this, TrumfIntroActivity.class);
            intent.putExtra("First_card", true);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);
            startActivity(intent);
            if (!fromDashboard) {
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (UiUtils.isDeutschlandCardMarket()) {
            Intent intent = new Intent(MplAddPaypalActivity.this, AddDeutschlandCardActivity.class);
            intent.putExtra("First_card", true);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }else{
            Intent intent;
            if (UiUtils.isDcVariant() && AppConstants.eCouponsEnabled){
                intent = new Intent(MplAddPaypalActivity.this, AddDeutschlandCardActivity.class);
            }else if(UiUtils.isNectarMarket()){
                intent = new Intent(MplAddPaypalActivity.this, MplNectarCardActivity.class);
            }else{
                intent = new Intent(MplAddPaypalActivity.this, MplAddLoyaltyCardActivity.class);
            }
            intent.putExtra("First_card", true);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);
            startActivity(intent);
            if (!fromDashboard) {
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        // From the account screen the caller receives RESULT_OK; otherwise the screen just
        // finishes.
        if(!fromAccountScreen) {
            finish();
        }else{
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Stores the Google Pay result in FirstFuelApplication and redraws the buttons.
     * getResult(ApiException.class) throws that exception when the task failed with it. In that
     * case the cached readiness is left unchanged, the buttons are still refreshed, and progress
     * is hidden in both outcomes.
     */
    private void checkGooglePayReady(PaymentsClient client) {
        Task<Boolean> readyToPayTask = GooglePayUtils.isReadyToPay(client);
        readyToPayTask.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                try {
                    boolean result = task.getResult(ApiException.class);
                    FirstFuelApplication.getInstance().setGooglePayReady(result);
                    refreshPaymentButtons();
                    Logger2.log("gPayEnabled ", (Object) String.valueOf(result));
                } catch (ApiException exception) {
                    refreshPaymentButtons();
                    Logger2.log("isReadyToPay failed", (Object) exception.getMessage());
                }
                UiUtils.hideProgress();
            }
        });
    }

    /**
     * Shows progress, then asks Samsung Pay for the user's cards. Every outcome goes on to the
     * Google Pay check, whose callback hides progress and refreshes the buttons using the Samsung
     * readiness stored here.
     */
    private void checkSamsungPayCards() {
        UiUtils.showProgress((Context) this);
        final Bundle bundle = new Bundle();
        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
        PaymentManager.CardInfoListener cardInfoListener = new PaymentManager.CardInfoListener() {
            @Override
            public void onResult(List<CardInfo> list) {
                // A null or empty card list means Samsung Pay is not ready, even if the app is
                // installed.
                if ((list != null) && (!(list.isEmpty()))) {
                    FirstFuelApplication.getInstance().setSamsungPayReady(true);
                    checkGooglePayReady(GooglePayUtils.createPaymentsClient(MplAddPaypalActivity.this));
                } else {
                    checkGooglePayReady(GooglePayUtils.createPaymentsClient(MplAddPaypalActivity.this));
                    FirstFuelApplication.getInstance().setSamsungPayReady(false);
                }
            }

            @Override
            public void onFailure(int i, Bundle bundle) {
                // On failure progress is hidden straight away; the Google Pay check that follows
                // shows no progress of its own.
                UiUtils.hideProgress();
                checkGooglePayReady(GooglePayUtils.createPaymentsClient(MplAddPaypalActivity.this));
                FirstFuelApplication.getInstance().setSamsungPayReady(false);
            }
        };
        PartnerInfo partnerInfo = new PartnerInfo(Sydalio.getStringNoDefaultValue(MplAddPaypalActivity.this, R.string.samsung_service_id), bundle);
        PaymentManager mPaymentManager = new PaymentManager(this, partnerInfo);
        // An empty Bundle is passed as the request data, and the partner info built above
        // identifies the caller.
        mPaymentManager.requestCardInfo(new Bundle(), cardInfoListener);
    }

    /**
     * isContinueBtnVisible is true only when the continue button chose Google Pay; PIN entry
     * receives it as the continue extra along with this screen's name. This screen finishes, so
     * PIN entry cannot return here with back.
     */
    private void openPinEntry(boolean isContinueBtnVisible){
        final Intent intent = new Intent(MplAddPaypalActivity.this, MplPinEntryActivity.class);
        intent.putExtra("FROM_DASHBOARD", fromDashboard);
        intent.putExtra("source_screen", MplAddPaypalActivity.class.getSimpleName());
        intent.putExtra("continue", isContinueBtnVisible);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        finish();
    }
}
