/*
 * Drives an add-payment screen that offers PayPal, Android Pay, Samsung Pay and card entry, then
 * routes the user on to loyalty-card, pre-auth, PIN or card-entry screens. onCreate reads the
 * launch extras before building the views, because the firstCard, skipPaypalInterScreen and
 * fromDashboard flags decide both which header buttons show and where navigation goes later.
 * Wallet buttons start helper activities for a result, and onActivityResult shows a confirmation
 * dialog picked by request code. A PayPal nonce from the Braintree listener is turned into an
 * AddPayPalRequest and sent with Retrofit, and the response either returns RESULT_OK or enters the
 * loyalty flow. The requestInProgress flag and the PayPal button's clickable state are shared by
 * the network callbacks, onResume's delayed runnable and the Braintree cancel and error callbacks.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Controller class for add paypal screen.
 *
 */
public class MplAddPaypalActivityDummy extends AppCompatActivity implements
        View.OnClickListener, BraintreeCancelListener, BraintreeErrorListener,
        PaymentMethodNonceCreatedListener {


    /**
     * View references are bound in findViews, which onCreate runs before updateButtonLabels;
     * reading them earlier would throw a NullPointerException.
     */
    private TextView headerText;

    private TextView headerRightText;
    private TextView headerLeftText;

    private ImageButton paypalButton;

    private MplTextView addPaymentButton;
    private ImageButton samsungPayButton;
    private ImageButton androidPayButton;
    private Button continueButton;
    private LinearLayout disclaimerLayout;
    private LinearLayout defaultCardViewLayout;

    private MplTextView paymentCardDetailsTitle;
    /**
     * The nonce and its payer id, email and nonce string are captured by handleNonce just before
     * the add request is sent.
     */
    private PaymentMethodNonce paymentMethodNonce;
    private String payerId;
    private String email;
    private String nonce;
    /**
     * Launch flags default to false and are overwritten only by readIntentExtras, and only when
     * the matching extra key is present.
     */
    private boolean fromDashboard = false;
    private boolean firstCard = false;
    private boolean skipPaypalInterScreen = false;
    /**
     * Set true when the add-PayPal call is enqueued and false when either callback runs;
     * onResume's delayed runnable reads it to decide whether to hide the progress indicator.
     */
    private boolean requestInProgress = false;
    private int requestCode = 100;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that resource strings resolve through Sydalio.
        super.attachBaseContext(Sydalio.wrap(newBase));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras must be read before findViews and updateButtonLabels, because the header
        // visibility rules depend on skipPaypalInterScreen.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_addpaypal_lyt);
        findViews();
        updateButtonLabels();
    }

    /**
     * Returns the screen to idle after a Braintree cancel, an error or an unusable nonce: clears
     * the flag, hides the spinner and makes the PayPal button clickable again so the user can
     * retry.
     */
    private void resetRequestState() {
        requestInProgress = false;
        UiUtils.hideProgress();

        paypalButton.setClickable(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each wallet helper is started in onClick with its own request code, and only RESULT_OK
        // for one of those codes shows a one-button dialog. Any other result, such as a cancel,
        // shows nothing. The codes differ, so at most one branch runs.
        super.onActivityResult(requestCode, resultCode, data);
        // 114: Android Pay screen
        if (resultCode == RESULT_OK && requestCode == 114) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.alertDialogTheme);
            dialog.setMessage(Sydalio.getStringNoDefaultValue(this, R.string.android_pay_message)).setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
        }

        // 103: Samsung Pay screen
        if (resultCode == RESULT_OK && requestCode == 103) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.alertDialogTheme);
            dialog.setMessage(Sydalio.getStringNoDefaultValue(this, R.string.samsung_pay_message)).setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
        }

        // 115: PayPal screen
        if (resultCode == RESULT_OK && requestCode == 115) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.alertDialogTheme);
            dialog.setMessage(Sydalio.getStringNoDefaultValue(this, R.string.pay_pal_message)).setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Trace: firstCard true and no loyalty card yet in a Nectar market opens the Nectar card
     * screen with First_card true. Otherwise, if IS_PRE_AUTH_SCREEN_SHOWN is false, the pre-auth
     * screen opens and the task is cleared. If it is true, the card-flow flag is cleared and the
     * screen just finishes. Every branch ends in finish().
     */
    private void proceedToNextScreen() {

        if (firstCard && !FirstFuelApplication.getInstance().isLoyaltyAdded()) {
            Intent i;
            if(UiUtils.isNectarMarket()) {
                    i = new Intent(this, MplNectarCardActivity.class);
            } else {
                i = new Intent(this, MplAddLoyaltyCardActivity.class);
            }
            i.putExtra("First_card", true);
            i.putExtra("FROM_DASHBOARD", fromDashboard);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        } else {
            if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
                Intent i1 = new Intent(this, MplSetPreAuthAmountActivity.class);
                i1.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(i1);
                // finishAffinity removes the activities below this one in the task, so pressing
                // back from the pre-auth screen cannot return into the card flow.
                finishAffinity();
                if (!fromDashboard) {
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                } else {
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {
                FirstFuelApplication.getInstance().setLaunchedFromCardFlow(false);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
        finish();
    }

    /**
     * With no PIN set, the PIN entry screen opens and gets this class's simple name as
     * source_screen. Otherwise card entry opens with First_card always true, whatever the
     * firstCard field holds.
     */
    private void openPaymentEntry() {
        Intent intent;
        if (!FirstFuelApplication.getInstance().isPinSet()) {
            intent = new Intent(this,MplPinEntryActivity.class);
            intent.putExtra("FROM_DASHBOARD",fromDashboard);
            intent.putExtra("source_screen", MplAddPaypalActivityDummy.class.getSimpleName());
        } else {
            intent = new Intent(this,MplAddPaymentCardActivity.class);
            intent.putExtra("FROM_DASHBOARD",fromDashboard);
            intent.putExtra("First_card", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Used after a successful PayPal add outside skip mode. Unlike proceedToNextScreen it has no
     * Nectar branch and does not clear the task, and it picks the animation by fromDashboard. When
     * the pre-auth screen was already shown it only finishes.
     */
    private void navigateToLoyaltyCard() {
        if (firstCard && !FirstFuelApplication.getInstance().isLoyaltyAdded()) {
            Intent i = new Intent(this, MplAddLoyaltyCardActivity.class);
            i.putExtra("First_card", true);
            i.putExtra("FROM_DASHBOARD", fromDashboard);
            startActivity(i);
            if (!fromDashboard) {
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
                Intent i1 = new Intent(this, MplSetPreAuthAmountActivity.class);
                i1.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(i1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        finish();

    }

    @Override
    public void onClick(View view) {

        // Dispatches on view id. The three wallet buttons use startActivityForResult with the
        // codes that onActivityResult matches. Skip and continue both call proceedToNextScreen.
        // The cancel text restarts MplBaseActivity and clears the task.
        int id = view.getId();
        if (id == R.id.payment_paypal_btn) {
            Intent payPalAddIntent = new Intent(this,MplAddPayPalTempActivity.class);
            startActivityForResult(payPalAddIntent,115);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.add_payment_btn) {
            // The payment type is recorded before openPaymentEntry, so the PIN or card screen it
            // opens sees CREDIT.
            FirstFuelApplication.getInstance().setPaymentType("CREDIT");
            openPaymentEntry();

        } else if (id == R.id.header_right_txt) {
            proceedToNextScreen();

        } else if (id == R.id.header_left_txt) {
            startActivity(new Intent(this, MplBaseActivity.class));
            finishAffinity();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (id == R.id.payment_android_pay_btn) {
            Intent androidPayAddIntent = new Intent(this,MplAAndroidPayTempActivity.class);
            startActivityForResult(androidPayAddIntent,114);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.continue_btn) {
            proceedToNextScreen();
        }else if (id == R.id.payment_samsung_pay_btn) {
            Intent samsungPayAddIntent = new Intent(this,MplSamsungPayTempActivity.class);
            startActivityForResult(samsungPayAddIntent,103);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }


    }

    /**
     * A Braintree cancel and a Braintree error are handled the same way: the state is reset and no
     * message is shown.
     */
    @Override
    public void onCancel(int requestCode) {
        resetRequestState();
    }

    @Override
    public void onError(Exception error) {
        //handle dropin error
        resetRequestState();
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Only PayPal account nonces are handled. A nonce of any other type is dropped here
        // without resetting the request state.
        if (paymentMethodNonce != null && paymentMethodNonce instanceof PayPalAccountNonce) {
            handleNonce(paymentMethodNonce);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the progress indicator when the activity leaves the foreground, so it does not
        // stay over other screens.
        UiUtils.hideProgress();
    }

    @Override
    protected void onResume() {
        // The Handler binds to the main thread's looper, so the delayed runnable can touch views.
        Handler handler = new Handler();
        // If the PayPal button is not clickable on return, a spinner shows and the button is
        // re-enabled after 3000 ms. If no request is running, the spinner is hidden then. If one
        // is running, only the flag is cleared and the network callback hides the spinner.
        if (!paypalButton.isClickable()) {
            UiUtils.showProgress((Context) this);
            handler.postDelayed(new Runnable() {
                public void run() {
                    paypalButton.setClickable(true);
                    if (!requestInProgress) {
                        UiUtils.hideProgress();
                    } else {
                        requestInProgress = false;
                    }
                }
            }, 3000);
        }
        super.onResume();
    }

    /**
     * This method modifies the button texts.
     */
    private void updateButtonLabels() {
        // Visibility rules: in skip mode cancel shows and skip is hidden. Otherwise the
        // from_registration_flow preference picks: true shows skip and hides cancel, false shows
        // cancel and hides skip. Either way the two header texts are never both visible.
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.lid_add_payment_btn));
        Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
        headerLeftText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        headerLeftText.setTextColor(getResources().getColor(R.color.prime_70));
        Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
        headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));
        headerRightText.setVisibility(View.VISIBLE);
        if (skipPaypalInterScreen) {
            headerLeftText.setVisibility(View.VISIBLE);
            headerRightText.setVisibility(View.INVISIBLE);
        } else {
            if (PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
                headerRightText.setVisibility(View.VISIBLE);
                headerLeftText.setVisibility(View.INVISIBLE);
            } else {
                headerLeftText.setVisibility(View.VISIBLE);
                headerRightText.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Finds the views
     */
    private void findViews() {
        // Binds each view and registers this activity as the click listener for every button
        // handled in onClick. In the primary flow the card-details title shows and the disclaimer
        // is hidden. Otherwise the title is hidden and the disclaimer keeps its layout visibility.
        UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        headerText = findViewById(R.id.header_text);
        headerRightText = findViewById(R.id.header_right_txt);
        headerLeftText = findViewById(R.id.header_left_txt);
        paypalButton = findViewById(R.id.payment_paypal_btn);
        paypalButton.setVisibility(View.VISIBLE);
        addPaymentButton = findViewById(R.id.add_payment_btn);
        addPaymentButton.setOnClickListener(this);
        paymentCardDetailsTitle = findViewById(R.id.payment_card_details_title);
        samsungPayButton = findViewById(R.id.payment_samsung_pay_btn);
        samsungPayButton.setOnClickListener(this);
        androidPayButton = findViewById(R.id.payment_android_pay_btn);
        androidPayButton.setVisibility(View.VISIBLE);
        androidPayButton.setOnClickListener(this);
        continueButton = findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(this);
        disclaimerLayout = findViewById(R.id.disclaimer_lyt);
        defaultCardViewLayout= findViewById(R.id.deafult_card_view_lyt);
        samsungPayButton.setVisibility(View.VISIBLE);
        if (UiUtils.isPrimaryFlow()) {
            paymentCardDetailsTitle.setVisibility(View.VISIBLE);
            disclaimerLayout.setVisibility(View.GONE);
        } else {
            paymentCardDetailsTitle.setVisibility(View.GONE);
        }


        headerRightText.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        paypalButton.setOnClickListener(this);
    }

    /**
     * Read intent extras.
     */
    private void readIntentExtras() {
        // A null bundle, or a missing key, leaves the field defaults of false in place.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("First_card")) {
                firstCard = bundle.getBoolean("First_card");
            }
            if (bundle.containsKey("skip_paypal_inter_screen")) {
                skipPaypalInterScreen = bundle.getBoolean("skip_paypal_inter_screen");
            }
            if (bundle.containsKey("FROM_DASHBOARD")) {
                fromDashboard = bundle.getBoolean("FROM_DASHBOARD");
            }
        }
    }


    /**
     * Stores the nonce and pulls the payer id, email and nonce string out of a PayPal nonce before
     * sending the request. A null or non-PayPal nonce resets the state, so the PayPal button
     * becomes usable again.
     */
    private void handleNonce(PaymentMethodNonce paymentMethodNonce) {
        if (paymentMethodNonce != null) {
            this.paymentMethodNonce = paymentMethodNonce;
            if (paymentMethodNonce instanceof PayPalAccountNonce) {
                PayPalAccountNonce payPalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;
                payerId = payPalAccountNonce.getPayerId();
                email = payPalAccountNonce.getEmail();
                nonce = payPalAccountNonce.getNonce();
                sendAddPayPalRequest(payPalAccountNonce);
            } else {
                resetRequestState();
            }
        } else {
            resetRequestState();
        }
    }

    private AddPayPalRequest buildAddPayPalRequest(PayPalAccountNonce payPalAccountNonce) {
        AddPayPalRequest addPayPalRequest = new AddPayPalRequest();
        addPayPalRequest.setEmail(payPalAccountNonce.getEmail());
        addPayPalRequest.setPaymentMethodNonce(payPalAccountNonce.getNonce());
        addPayPalRequest.setPayerId(payPalAccountNonce.getPayerId());
        // The account type comes from a string resource, resolved through Sydalio like the other
        // screen text.
        addPayPalRequest.setAccountType(Sydalio.getStringNoDefaultValue(this, R.string.paypal_acc_type));
        return addPayPalRequest;
    }

    /**
     * Triggers network call to store paypal account in server
     */
    private void sendAddPayPalRequest(final PayPalAccountNonce payPalAccountNonce) {
        // The call is built, with the formatted auth token and the stored USER_ID, before the
        // network check. With no network only a message shows: nothing is enqueued, and neither
        // the spinner nor requestInProgress changes.
        AddPayPalRequest paypalRequest = buildAddPayPalRequest(payPalAccountNonce);
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        Call<CommonResponse> addPayPalResponseCall = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"))).addPayPal(paypalRequest, RequestParams.addPayPalParams(userId));
        if (UiUtils.isNetworkAvailable((Context) this)) {
            UiUtils.showProgress((Context) this);
            requestInProgress = true;
            addPayPalResponseCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // Retrofit delivers enqueue callbacks on the Android main thread, so the UI
                    // can be updated directly here.
                    UiUtils.hideProgress();
                    requestInProgress = false;
                    // isSuccessful means an HTTP 2xx status, and the body then goes to
                    // handleSuccessResponse. Other statuses use the local handler in skip mode,
                    // wrapped in a catch because it reads and parses the error body. Outside skip
                    // mode they use the shared UiUtils handler and also log an analytics API error
                    // with the status code and message.
                    if (response != null && response.isSuccessful()) {
                        handleSuccessResponse(response.body());
                    } else {
                        if (skipPaypalInterScreen) {
                            try {
                                handleErrorResponse(response);
                            } catch (Exception e) {
                                Logger2.logError("Exception", e.getMessage(), e);
                            }
                        } else {
                            UiUtils.handleErrorResponse(MplAddPaypalActivityDummy.this, response);
                            new AnalyticsTracker().init(MplAddPaypalActivityDummy.this);
                            new AnalyticsTracker();
                            AnalyticsTracker.logApiError(MplAddPaypalActivityDummy.this.getClass().getSimpleName(), response.code() + "", response.message(), true);
                        }
                    }

                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // Reached on transport failures, such as no connection or a timeout, with no
                    // HTTP response. The throwable's message is reported under the PayPalScreen
                    // tag.
                    requestInProgress = false;
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplAddPaypalActivityDummy.this, t.getMessage(), "PayPalScreen");
                }
            });

        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }

    }

    /**
     * Method to handle error response
     */
    private void handleErrorResponse(Response<CommonResponse> response) {
        // The error code is taken out of the response by UiUtils. For 2000 the error body is
        // parsed into a BaseResponse, and its message is shown in the session-expired prompt after
        // the session is marked expired. For 2001 only the registration-approved flag is cleared,
        // with no UI. Any other code shows the PayPal error dialog, and its button finishes this
        // activity.
        String Uierror = UiUtils.getErrorCode(response);
        if (Uierror.equals("2000")) {

            try {
                BaseResponse responseError;
                responseError = JsonUtils.fromJson(response.errorBody().string(),BaseResponse.class);
                FirstFuelApplication.getInstance().setSessionExpired(true);
                FirstFuelApplication.getInstance().showSessionExpired(this, responseError.getMessage());
            } catch (IOException e) {
                Logger2.logError("Exception", e.getMessage(), e);
            }


        } else if (Uierror.equals("2001")) {
            FirstFuelApplication.getInstance().setRegistrationApproved(false);
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.paypal_error), "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    /**
     * Method to handle success response
     */
    private void handleSuccessResponse(CommonResponse paypalResponse) {
        // Only a body whose status code string equals 201, compared ignoring case, counts as
        // added. A null body or any other status does nothing further; the spinner was already
        // hidden. In skip mode RESULT_OK goes back to the launching activity; otherwise the
        // loyalty flow continues.
        if (paypalResponse != null && "201".equalsIgnoreCase(paypalResponse.getStatusCode())) {
            if (skipPaypalInterScreen) {
                setResult(RESULT_OK);
                finish();
            } else {
                navigateToLoyaltyCard();
            }
        }
    }
}
