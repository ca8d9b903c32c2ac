/*
 * Runs the pay-inside screen, which shows the pre-authorization amount and starts a payment by one
 * of three routes: the confirm, checkout and PayPal buttons go straight to user authentication,
 * while the Google Pay and Samsung Pay buttons first obtain a wallet response. Each wallet
 * response is turned into a payload, stored on the FirstFuelApplication singleton together with a
 * payment type of "G_PAY" or "S_PAY", and then authenticateUser runs. Passing biometrics or the
 * device credential opens MplPayInsideQRCodeActivity; the other branches open PIN entry. Selection
 * state is shared through FirstFuelApplication and PreferenceStore keys such as "PREAUTH",
 * "PUMP_NUMBER" and "IS_FROM_QR_CODE_SCREEN". onCreate must get the KeyguardManager and bind views
 * before any click or result callback can run.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;
import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.model.payment.extpayment.ExtPaymentHeader;
import com.obrelia.mpl.model.payment.extpayment.GooglePayPayLoad;
import com.obrelia.mpl.model.payment.extpayment.SamsungPayPayload;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.model.pump.ResponseData;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.GooglePayUtils;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.google.android.gms.common.api.ApiException;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interfaces make this activity the click handler for every button, the pump gallery's
 * selection listener, the receiver of the amount chosen in AccountPickerDialogFragment and the
 * target of BiometricHelper's fingerprint callbacks.
 */
public class MplPayInsideActivity extends MplCoreActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, AccountPickerDialogFragment.IDefaultPaymentListener, BiometricHelper.FingerPrintListener {


    private static final String logTag = MplPayInsideActivity.class.getSimpleName();
    /**
     * Created in bindViews and used both for the readiness check and for loadPaymentData, so
     * launchGooglePay depends on bindViews having run first.
     */
    private PaymentsClient paymentsClient;
    private View googlePayButton;

    /**
     * Called only for a RESULT_OK from the Google Pay request; a response without a payment method
     * token is dropped without any message to the user.
     */
    private void handleGooglePayData(PaymentData paymentData) {

        if (paymentData.getPaymentMethodToken() != null) {
            Logger2.log("PaymentData", "PaymentMethodToken received");

            sendGooglePayPayload(paymentData);
        }
    }

    /**
     * Uses fields assigned in bindViews, so onCreate must call bindViews first or these calls fail
     * on null views.
     */
    private void configureViews() {
        Sydalio.setText(headerText, R.string.pay_inside_txt);
        Sydalio.setText(pumpSelectText, R.string.pay_inside_txt);
        Sydalio.setText(pumpSelectVehicleText1, R.string.pay_inside_sub_desc);
        pumpGallery.setVisibility(View.INVISIBLE);
        headerRightButton.setVisibility(View.INVISIBLE);
        pumpDivider1.setVisibility(View.INVISIBLE);
        pumpDivider2.setVisibility(View.INVISIBLE);
        headerBackButton.setVisibility(View.VISIBLE);

        quickWashButton.setVisibility(View.GONE);
        carWashDivider.setVisibility(View.GONE);
        carWashLayout.setVisibility(View.VISIBLE);
        if (pumpSelectVehicleText2 != null)
            pumpSelectVehicleText2.setVisibility(View.GONE);

       // The info icon is wired here rather than in bindViews; its click shows the
       // pre-authorization explanation message.
       findViewById(R.id.preauth_info_icon).setOnClickListener(this);
    }

    /**
     * Looks up every view, attaches this activity as the listener and sets the initial payment
     * button state. updatePaymentButtons is called only after googlePayButton, confirmButton and
     * samsungPayButton are assigned, because it changes the visibility of all three.
     */
    private void bindViews() {
        carWashImage = findViewById(R.id.sitechekin_carwash_image);
        carWashLayout = findViewById(R.id.add_car_wash_lyt);
        paypalButton = findViewById(R.id.payment_paypal_btn);
        checkoutLayout = findViewById(R.id.payment_checkout_layout);
        checkoutLayout.setOnClickListener(this);
        headerText = findViewById(R.id.header_text);
        pumpSelectText = findViewById(R.id.pump_select_text);
        pumpSelectVehicleText1 = findViewById(R.id.pump_select_vehicle_text_1);
        pumpSelectVehicleText2 = findViewById(R.id.pump_select_vehicle_text_2);
        pumpDivider1 = findViewById(R.id.pump_selection_divider_1);
        pumpDivider2 = findViewById(R.id.pump_selection_divider_2);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerRightButton = findViewById(R.id.header_right_btn);
        pumpGallery = findViewById(R.id.pump_select_gallery);
        singlePumpText = findViewById(R.id.singlePump_tv);
        confirmButton = findViewById(R.id.pump_select_confirm_btn);
        paymentDetailsButton = findViewById(R.id.pump_select_paymentdetails_btn);
        quickWashButton = findViewById(R.id.pump_select_addcarwash_btn);
        carWashDivider = findViewById(R.id.car_wash_divider);

        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        Sydalio.setText(quickWashButton, R.string.quick_wash_txt);

        carWashImage.setVisibility(View.VISIBLE);
        carWashImage.setOnClickListener(this);

        pumpGallery.setOnItemSelectedListener(this);
        paymentDetailsButton.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        quickWashButton.setOnClickListener(this);
        headerRightButton.setOnClickListener(this);
        paypalButton.setOnClickListener(this);
        // Google Pay
        googlePayButton = findViewById(R.id.pay_with_google_pay_btn);
        googlePayButton.setOnClickListener(this);
        // Samsung Pay
        samsungPayButton = findViewById(R.id.buy_with_samsung_pay_btn);
        samsungPayButton.setOnClickListener(this);
        // The readiness check starts right after the client exists; its result arrives
        // asynchronously and is only logged.
        paymentsClient = GooglePayUtils.createPaymentsClient(this);
        checkGooglePayReady();

        // The default payment type decides which of the Google Pay, Samsung Pay and confirm
        // buttons is visible when the screen first opens.
        updatePaymentButtons(FirstFuelApplication.getInstance().getDefaultPaymentType());

        selectedAmountText = findViewById(R.id.selected_amount);
        // The label shows the amount as returned by getPreAuthAmount, currency symbol included;
        // only the wallet payloads use the stripped form.
        Sydalio.setText(selectedAmountText, Sydalio.getStringNoDefaultValue(this, R.string.pump_select_selected_amount_txt) + " " + getPreAuthAmount());

    }

    /**
     * Returns the amount already chosen in this session if there is one. Otherwise it falls back
     * to the "PREAUTH" preference, and if that is missing, to the default_pre_auth_amount string
     * resource.
     */
    private String getPreAuthAmount() {
        String preAuthAmount = "";
        if (!TextUtils.isEmpty(FirstFuelApplication.getInstance().getPreAuthAmount())) {
            preAuthAmount = FirstFuelApplication.getInstance().getPreAuthAmount();
        } else {
            preAuthAmount = PreferenceStore.getInstance(this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
        }
        return preAuthAmount;
    }

    /*-----Samsung Pay------*/

    private void startSamsungPay() {

        // Any of the four caught exceptions is only logged, so a failed start leaves the user on
        // this screen with no sheet shown.
        try {
            Bundle extraData = new Bundle();
            extraData.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(Sydalio.getStringNoDefaultValue(this, R.string.samsung_service_id), extraData);
            // Stored in a field because samsungPayListener later calls updateSheet on the same
            // manager when the user switches cards.
            samsungPaymentManager = new PaymentManager(this, partnerInfo);
            CustomSheetPaymentInfo paymentInfo = buildSamsungPayInfo();
            samsungPaymentManager.startInAppPayWithCustomSheet(paymentInfo, samsungPayListener);
        } catch (NullPointerException e) {
            Logger2.log(logTag, "All mandatory fields cannot be null." );
        }catch (IllegalStateException e) {
            Logger2.log(logTag, "IllegalStateException" );
        }catch (NumberFormatException e){
            Logger2.log(logTag, "Amount values is not valid" );
        } catch (IllegalArgumentException e) {
            Logger2.log(logTag, "PaymentInfo values are not valid or all mandatory fields are not set." );
        }

    }

    /**
     * Builds the request for the Samsung Pay custom sheet: Visa, Mastercard and American Express
     * cards, a single amount control, fixed merchant and order literals, no recurring payment and
     * the 3DS protocol. sendSamsungPayPayload later reads the response under a "3DS" key.
     */
    private CustomSheetPaymentInfo buildSamsungPayInfo() {

        //List of cards
        ArrayList<SpaySdk.Brand> brandList = new ArrayList<SpaySdk.Brand>();
        brandList.add(SpaySdk.Brand.VISA);
        brandList.add(SpaySdk.Brand.MASTERCARD);
        brandList.add(SpaySdk.Brand.AMERICANEXPRESS);

        //List of controls
        CustomSheet customSheet = new CustomSheet();
        customSheet.addControl(buildAmountControl());

        //PaymentInfo values
        return new CustomSheetPaymentInfo.Builder()
                .setMerchantId("10554")
                .setMerchantName("Acme Sock")
                .setOrderNumber("AMZ007MAR")
                .setPaymentProtocol(CustomSheetPaymentInfo.PaymentProtocol.PROTOCOL_3DS)
                .setAllowedCardBrands(brandList)
                .setRecurringEnabled(false)
                .setCustomSheet(customSheet)
                .build();
    }


    /**
     * Receives Samsung Pay sheet events. On success it hands the raw response to
     * sendSamsungPayPayload, which carries the flow on to user authentication.
     */
    private PaymentManager.CustomSheetTransactionInfoListener samsungPayListener = new PaymentManager.CustomSheetTransactionInfoListener() {
        @Override
        public void onCardInfoUpdated(CardInfo curCardInfo, CustomSheet updateList) {
         /*
          Called when another card is selected; the amount control is reset and the sheet updated.
         */

            AmountBoxControl amountBoxControl = (AmountBoxControl) updateList.getSheetControl("amountControlId");
            // The lookup id must match the one given in buildAmountControl, or the control is not
            // found and only a log line is written.
            if (amountBoxControl != null) {
                // Sets the total back to the same fixed 1.0 "Pending" value used when the sheet
                // was built, so switching cards never changes the amount shown.
                amountBoxControl.setAmountTotal(1.0, "Pending");
                updateList.updateControl(amountBoxControl);

                try {
                    // If updateSheet throws, the exception is logged and the sheet keeps its
                    // previous state instead of crashing the activity.
                    samsungPaymentManager.updateSheet(updateList);
                } catch (IllegalStateException |NullPointerException e) {
                    Logger2.log(logTag, e );
                }

            } else {
                Logger2.log(logTag, "onCardInfoUpdated customSheet.getSheetControl  : null" );
            }
        }

        @Override
        public void onFailure(int errCode, Bundle errData) {
         /*
          Called when any error has occurred to the transaction; only the reason is logged.
         */
            if (errData != null && errData.containsKey("errorReason")) {
                // Only the reason is logged; errCode is ignored and the user gets no message.
                String errorReason = errData.getString("errorReason");
                if (!TextUtils.isEmpty(errorReason)) {
                    Logger2.log(logTag + "error Reason ", errorReason);
                }
            }
        }


        @Override
        public void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String vResponse, Bundle arg2) {

             /*
          Called when the payment transaction has finalized successfully; the response is turned into the payload.
         */
            sendSamsungPayPayload(vResponse);

        }

    };



    /**
     * Creates the only sheet control, in USD, under the id "amountControlId" that
     * onCardInfoUpdated looks up.
     */
    private AmountBoxControl buildAmountControl() {
        AmountBoxControl amountBoxControl = new AmountBoxControl("amountControlId", "USD");
        amountBoxControl.setAmountTotal(1.00, "Pending");
        return amountBoxControl;
    }

    /*-----Samsung Pay------*/

    private void authenticateUser() {

        // Biometrics are tried only when the user enabled them and the device supports them;
        // otherwise PIN entry opens. With biometrics enabled and supported, a mode other than 2
        // also opens PIN entry.
        if (PreferenceStore.getInstance(this).getBoolean("touch_id_user_pref_key")) {
            if (UiUtils.isFingerprintAvailable(this)) {
                // The stored biometric status is kept in touchIdMode, and only the value 2 leads
                // to the fingerprint prompt.
                touchIdMode = PreferenceStore.getBiometricStatus(this);

                if (touchIdMode == 2) {
                    // BiometricHelper reports back through onFingerPrintSuccess,
                    // onFingerPrintFailed and onUsepasswordClicked on this activity.
                    BiometricHelper bio = new BiometricHelper(this);
                    bio.setListener(this);
                    bio.authenticate(this, true, null);
                } else openPinEntry();
            } else openPinEntry();
        } else openPinEntry();
    }

    /**
     * Choosing the password option in the biometric prompt falls back to the device lock-screen
     * credential.
     */
    @Override
    public void onUsepasswordClicked() {
        requestDeviceCredential();
    }

    /**
     * Removes dollar and pound signs so the amount can be parsed and sent; for example "$50"
     * becomes "50" and "£25.00" becomes "25.00". Other symbols stay in the string.
     */
    private String getFormattedAmount() {
        String amount = getPreAuthAmount();
        amount = amount.replace("$", "").replace("\u00a3", "");
        return amount;
    }

    /**
     * Below Lollipop, or when createConfirmDeviceCredentialIntent returns null because no
     * credential is required, nothing starts and the user stays on this screen.
     */
    private void requestDeviceCredential() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);


        if (intent != null) {
            // Set just before the credential screen opens, to mark that a result for request code
            // 1 is expected.
            credentialPending = true;
            // Request code 1 is handled in onActivityResult, where RESULT_OK opens the QR code
            // screen.
            startActivityForResult(intent, 1);
        }
    }


    @Override
    public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }


    /**
     * A passed fingerprint check goes straight to the QR code screen, the same end point as a
     * confirmed device credential.
     */
    @Override
    public void onFingerPrintSuccess() {//When a valid finger print is checked
        openQrCodeScreen();
    }

    @Override
    public void onFingerPrintFailed() {

    }

    private boolean credentialPending = false;
    private RelativeLayout checkoutLayout;
    /**
     * Base for request codes: 100 + 900 gives 1000, the code used when opening the payment details
     * screen and checked in onActivityResult.
     */
    private final int requestCodeBase = 100;


    /**
     * Marks the current fuel session as started, if one exists, before moving to the QR code
     * screen; without a session the screen still opens.
     */
    private void openQrCodeScreen() {

        if (FirstFuelApplication.getInstance().getFuelSession() != null)
            FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
        Intent intent = new Intent(MplPayInsideActivity.this, MplPayInsideQRCodeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
    }

    /**
     * The result is only logged, so button visibility depends on updatePaymentButtons and not on
     * this check.
     */
    private void checkGooglePayReady() {
        GooglePayUtils.isReadyToPay(paymentsClient).addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {

                try {
                    // getResult(ApiException.class) rethrows a failed task's ApiException so the
                    // catch below can log it.
                    boolean result = task.getResult(ApiException.class);
                    if (result) {
                        Logger2.log("PayInside", "Google pay is available");
                    } else {
                        Logger2.log("PayInside", "Google pay is not available");
                    }
                } catch (ApiException exception) {
                    Logger2.log("isReadyToPay failed", exception);
                }
            }
        });
    }

    /**
     * Each request code is checked in a separate if, not an else-if chain. After those checks, the
     * payment buttons are refreshed from the selected card on every return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 106 is the car wash screen. When it returns a selection, the quick wash text and
        // the car wash image are shown again; resultCode is not checked.
        if (106 == requestCode
                && data != null && data.hasExtra("SELECTED_CAR_WASH")) {
            Sydalio.setText(quickWashButton, Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_txt));
            carWashImage.setVisibility(View.VISIBLE);
        }

        // Request 1000 is the payment details screen. Its "CREDIT" extra becomes the selected
        // credit on the application.
        if ((requestCodeBase + 900) == requestCode
                && data != null && data.hasExtra("CREDIT")) {
            String creditExp = data.getStringExtra("CREDIT");
            FirstFuelApplication.getInstance().setSelectedCredit(creditExp);
        }

        // Request 1 is the device-credential screen. Only RESULT_OK continues to the QR code
        // screen, following the same steps as openQrCodeScreen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (FirstFuelApplication.getInstance().getFuelSession() != null)
                FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
            Intent intent = new Intent(MplPayInsideActivity.this, MplPayInsideQRCodeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }

        // Request 991 matches the code given to AutoResolveHelper in launchGooglePay.
        if (requestCode == 991) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    handleGooglePayData(paymentData);
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(this, "In cancelled!!", Toast.LENGTH_LONG).show();
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    // For RESULT_ERROR the status is read from the result intent and only its
                    // status code is passed on.
                    onGooglePayError(AutoResolveHelper.getStatusFromIntent(data).getStatusCode());
                    break;
            }

        }

        // A card type chosen on the payment details screen can switch which payment button is
        // visible; a null card or empty type leaves the buttons as they are.
        if(FirstFuelApplication.getInstance().getSelectedCard() !=null && !TextUtils.isEmpty(FirstFuelApplication.getInstance().getSelectedCard().getCardType()))
            updatePaymentButtons(FirstFuelApplication.getInstance().getSelectedCard().getCardType());

    }

    /**
     * When the QR code screen set "IS_FROM_QR_CODE_SCREEN", the flag is cleared, this session's
     * credit, payment method and amount are reset and the activity finishes. Otherwise the app
     * returns to MplBaseActivity.
     */
    @Override
    public void onBackPressed() {

        fromQrCodeScreen = PreferenceStore.getInstance(this).getBoolean("IS_FROM_QR_CODE_SCREEN");
        if (fromQrCodeScreen) {

            // The selected site is cleared only while isQrFlowCompleted is false.
            if (!isQrFlowCompleted) FirstFuelApplication.setSelectedSite((ResponseData)null);
            PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", false);
            FirstFuelApplication.getInstance().setSelectedCredit(null);
            FirstFuelApplication.getInstance().setPaymentMethod(null);
            FirstFuelApplication.getInstance().setPreAuthAmount(null);
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        } else {
            Intent intent = new Intent(MplPayInsideActivity.this,MplBaseActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }


    /**
     * Dispatches every click registered in bindViews and configureViews by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pump_select_confirm_btn:
            case R.id.payment_checkout_layout:
            case R.id.payment_paypal_btn:
                // The pump number is saved to both the application and preferences before
                // authentication, so later screens can read it from either.
                FirstFuelApplication.getInstance().setPumpNumber(pumpNumber);
                PreferenceStore.getInstance(this).putString("PUMP_NUMBER", String.valueOf(pumpNumber));
                // When "app_touch_id_pref" is 2, PIN entry opens directly and authenticateUser's
                // biometric branch is skipped.
                if(PreferenceStore.getInstance(this).getInt("app_touch_id_pref") == 2){
                    Intent intent = new Intent(MplPayInsideActivity.this, MplPinEntryActivity.class);
                    intent.putExtra("source_screen", MplPayInsideActivity.class.getSimpleName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }else {
                    authenticateUser();
                }
                break;

            case R.id.pump_select_paymentdetails_btn:
                // Opens payment details with GiftCard set to false under request code 1000, so a
                // chosen credit comes back through onActivityResult.
                Intent addPaymentIntent = new Intent(this, MplPreTransactionSummaryActivity.class);
                addPaymentIntent.putExtra("GiftCard", false);

                startActivityForResult(addPaymentIntent, requestCodeBase + 900);
                overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
                break;

            case R.id.pump_select_addcarwash_btn:
            case R.id.sitechekin_carwash_image:
                Intent addCarwashIntent = new Intent(this, MplAddCarWashActivity.class);

                try {
                    // Pump data is read from a bundled asset and parsed into PumpInfo. On an
                    // IOException, siteCheckinData keeps whatever value it already had.
                    InputStream is = getResources().getAssets().open("ics_site_checkin_response.json");
                    String jsonString = IOUtils.toString(is);
                    if (is != null)
                        is.close();

                    PumpInfo data = JsonUtils.fromJson(jsonString, PumpInfo.class);
                    siteCheckinData = data.getResponseData();
                } catch (IOException e) {
                    Logger2.log(logTag, e);
                }

                // The extra is added only when site data exists; the car wash screen opens either
                // way under request code 106.
                if (null != siteCheckinData) {
                    addCarwashIntent.putExtra("PumpInfoUsingGeoLocation", JsonUtils.toJson(siteCheckinData));
                }

                startActivityForResult(addCarwashIntent, 106);

                break;

            case R.id.preauth_info_icon :
                String infoText = Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.acc_max_amt_prompt_subtitle19), "");
                UiUtils.showMessage(this, infoText, false);
                break;

            case R.id.header_back_btn :
                UiUtils.hideKeyboard(this, headerBackButton);
                onBackPressed();
                break;

            // Opens the amount picker prefilled with the current amount, using the same fallback
            // order as getPreAuthAmount. The choice comes back through onDefaultMethodChange with
            // the operation name "PREAUTH".
            case R.id.preauth_amt_r1_lyt :
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                String amount = "";
                if(!TextUtils.isEmpty(FirstFuelApplication.getInstance().getPreAuthAmount())) amount = FirstFuelApplication.getInstance().getPreAuthAmount();
                else amount = PreferenceStore.getInstance(this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
                AccountPickerDialogFragment fragment = new AccountPickerDialogFragment("PREAUTH", amount, false);
                fragment.setListener(this);
                fragment.show(fragmentTransaction, "account_picker");
                break;

            case R.id.pay_with_google_pay_btn :

                // Stores "G_PAY" and the pump number before the Google Pay sheet opens, so they
                // are set when the payment result returns.
                if (v.getId() == googlePayButton.getId()) {
                    FirstFuelApplication.getInstance().setPaymentType("G_PAY");
                    FirstFuelApplication.getInstance().setPumpNumber(pumpNumber);
                    PreferenceStore.getInstance(this).putString("PUMP_NUMBER", String.valueOf(pumpNumber));
                    launchGooglePay();
                }

                break;

            case R.id.buy_with_samsung_pay_btn :

                if (v.getId() == samsungPayButton.getId()) {
                    FirstFuelApplication.getInstance().setPaymentType("S_PAY");
                    FirstFuelApplication.getInstance().setPumpNumber(pumpNumber);
                    PreferenceStore.getInstance(this).putString("PUMP_NUMBER", String.valueOf(pumpNumber));
                    startSamsungPay();
                }
                
                break;
        }
    }


    /**
     * keyguardManager must be set before any click can reach requestDeviceCredential, and
     * bindViews must run before configureViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_selection_lyt);

        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        bindViews();
        configureViews();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets Sydalio supply localized strings to this activity.
        super.attachBaseContext(Sydalio.wrap(base));
    }

    /**
     * Only the "PREAUTH" operation is handled: the label is updated and the amount becomes the
     * session value that getPreAuthAmount returns first.
     */
    @Override
    public void onDefaultMethodChange(int mode, String amount, String operatioName) {
        if(operatioName.equalsIgnoreCase("PREAUTH")){
            Sydalio.setText(selectedAmountText, Sydalio.getStringNoDefaultValue(this, R.string.pump_select_selected_amount_txt) + " " + amount);
            FirstFuelApplication.getInstance().setPreAuthAmount(amount);
        }
    }

    /**
     * Turns the Samsung Pay success response into a SamsungPayPayload, stores it with type "S_PAY"
     * and then starts user authentication. A parse failure is logged and the flow stops on this
     * screen.
     */
    public  void sendSamsungPayPayload(String response){

        try {


            JSONObject jsonObject = new JSONObject(response);
            // The "3DS" field holds a JSON string, not an object, so it is parsed a second time
            // before "data" is read from it.
            JSONObject samsunPayLoad = new JSONObject(jsonObject.getString("3DS"));

            String data = samsunPayLoad.getString("data");

            SamsungPayPayload samsungPayPayload = new SamsungPayPayload();

            samsungPayPayload.setData(data);
            samsungPayPayload.setSignature(null);
            samsungPayPayload.setVersion(null);

            samsungPayPayload.setDpanLast4(null);

            ExtPaymentHeader header = new ExtPaymentHeader();

            header.setApplicationDataHash(null);
            header.setEphemeralPublicKey(null);
            header.setPublicKeyHash(null);
            header.setTransactionId(null);
            samsungPayPayload.setHeader(header);
            samsungPayPayload.setPreAuthAmount(getPreAuthAmount());
            // Set last, so the payload keeps the formatted amount; for example "$50" is stored as
            // "50".
            samsungPayPayload.setPreAuthAmount(getFormattedAmount());
            samsungPayPayload.setApplicationData(null);

            FirstFuelApplication.getInstance().setSamsungPayPayload(samsungPayPayload);
            FirstFuelApplication.getInstance().setPaymentType("S_PAY");
            // Authentication runs only after the payload and payment type are stored, so a later
            // screen reached through PIN entry, biometrics or the device credential can read them
            // from the application.
            authenticateUser();

        } catch (Exception e) {
            Logger2.logError("PumpSelection", "Exception in generating google pay payload", e);
        }
    }

    /**
     * Tells the PIN screen which screen opened it through the "source_screen" extra.
     */
    public void openPinEntry() {
        Intent intent = new Intent(this, MplPinEntryActivity.class);
        intent.putExtra("source_screen", MplPayInsideActivity.class.getSimpleName());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * "G_PAY" shows only the Google Pay button, and any other non-empty type shows only the
     * confirm button. "S_PAY" hides Google Pay; if Samsung Pay is unavailable, the confirm and
     * Samsung Pay buttons keep their current visibility. A null or empty type changes nothing.
     */
    private  void updatePaymentButtons(String cardType){

        if(!TextUtils.isEmpty(cardType)) {

            if(cardType.equalsIgnoreCase("G_PAY")){
                googlePayButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                samsungPayButton.setVisibility(View.GONE);
            }
            else if(cardType.equalsIgnoreCase("S_PAY")){
                googlePayButton.setVisibility(View.GONE);
                // Only when Samsung Pay is available does its button replace the confirm button,
                // with its image set here.
                if(FirstFuelApplication.getInstance().isSamsungPayAvailable()) {
                    confirmButton.setVisibility(View.GONE);
                    samsungPayButton.setVisibility(View.VISIBLE);
                    samsungPayButton.setImageDrawable(getResources().getDrawable(R.drawable.buy_with_samsung_pay));
                }
            }
            else {
                googlePayButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                samsungPayButton.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Starts Google Pay for the formatted pre-authorization amount. The result arrives in
     * onActivityResult under request code 991.
     */
    public void launchGooglePay(){

        String amount = getFormattedAmount();

        try {
            // Only checks that the amount parses; for example "50" passes, while "abc" shows
            // "Invalid amount" and returns before any request is built. The unparsed string is
            // what the request uses.
            Double.parseDouble(amount);
        }catch (NumberFormatException e ){
            Toast.makeText(this, "Invalid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        PaymentDataRequest request =
                GooglePayUtils.buildPaymentDataRequest(GooglePayUtils.buildTransactionInfo(amount));

        // AutoResolveHelper shows the Google Pay sheet when one is needed and delivers the outcome
        // to onActivityResult with request code 991.
        AutoResolveHelper.resolveTask(
                paymentsClient.loadPaymentData(request), this, 991);
    }

    /**
     * The token string, held in errorMessage, is JSON whose signedMessage, protocolVersion and
     * signature become the payload's data, version and signature. The payload is stored with type
     * "G_PAY" and user authentication follows; a missing key throws JSONException, which is logged
     * and stops the flow.
     */
    public void sendGooglePayPayload(PaymentData paymentData){

        try {

            String errorMessage = paymentData.getPaymentMethodToken().getToken();

            JSONObject jsonObject = new JSONObject(errorMessage);
            String data = jsonObject.getString("signedMessage");
            String version = jsonObject.getString("protocolVersion");
            String signature = jsonObject.getString("signature");


            GooglePayPayLoad pKP = new GooglePayPayLoad();

            pKP.setData(data);
            pKP.setSignature(signature);
            pKP.setVersion(version);

            pKP.setDpanLast4(null);

            ExtPaymentHeader header = new ExtPaymentHeader();

            header.setApplicationDataHash(null);
            header.setEphemeralPublicKey(null);
            header.setPublicKeyHash(null);
            header.setTransactionId(null);
            pKP.setHeader(header);
            pKP.setPreAuthAmount(getFormattedAmount());
            pKP.setApplicationData(null);

            FirstFuelApplication.getInstance().setGooglePayPayload(pKP);
            FirstFuelApplication.getInstance().setPaymentType("G_PAY");
            authenticateUser();

        } catch (JSONException e) {
            Logger2.logError("PumpSelection", "Exception in generating google pay payload", e);
        }

    }

    /**
     * Shows a toast and logs the status code; the user stays on this screen and can retry.
     */
    private void onGooglePayError(int statusCode){

        Toast.makeText(this, "Way too much!!", Toast.LENGTH_LONG).show();
        Logger2.log("loadPaymentData failed", String.format("Error code: %d", statusCode));
    }

    private ImageButton headerBackButton;
    private ImageButton headerRightButton;
    private Gallery pumpGallery;
    private TextView singlePumpText;
    private TextView headerText;
    private TextView pumpSelectText;
    private TextView pumpSelectVehicleText1;
    private TextView pumpSelectVehicleText2;
    private View pumpDivider1;
    private View pumpDivider2;
    private MplButton confirmButton;
    private TextView paymentDetailsButton;
    private ResponseData siteCheckinData;
    /**
     * Copied into the application and the "PUMP_NUMBER" preference whenever a payment is started.
     */
    private String pumpNumber;
    private TextView quickWashButton;
    private ImageView carWashImage;
    private View carWashDivider;
    private LinearLayout carWashLayout;
    /**
     * Read from preferences in onBackPressed on each back press to choose between finishing and
     * returning to MplBaseActivity.
     */
    private boolean fromQrCodeScreen;
    private ImageView paypalButton;
    private KeyguardManager keyguardManager;
    /**
     * Holds the biometric status last read in authenticateUser.
     */
    private int touchIdMode;
    private ImageView samsungPayButton;
    /**
     * Replaced on each startSamsungPay call and used by the listener to update the open sheet.
     */
    private PaymentManager samsungPaymentManager;
    private TextView selectedAmountText;
    /**
     * Decides in onBackPressed whether the selected site is kept.
     */
    private boolean isQrFlowCompleted;
}
