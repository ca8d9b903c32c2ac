/*
 * Lets the user add funds to a prepaid gift card, choosing the amount, the gift card that receives
 * it and how to pay. The amount comes from one of three preset buttons or from a typed value
 * checked to lie between 10 and 100. The receiving card comes from an intent extra or a picker
 * dialog, and the payer is the app-wide default payment card, whose account type decides whether
 * Confirm, Google Pay or Samsung Pay is shown. Confirm sends the request at once with the funding
 * card id. The two wallets first get a payment token, store it on FirstFuelApplication, then call
 * submitAddFund. The fields fundAmount, fundingCardId, selectedCardId and paymentMethodType are
 * written by click handlers, dialog callbacks and activity results, and are read when the request
 * is built.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.listeners.FieldTextWatcher;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.model.giftcard.AddGiftCardFundRequest;
import com.obrelia.mpl.model.giftcard.DeviceInfo;
import com.obrelia.mpl.model.giftcard.ExtPaymentInstrument;
import com.obrelia.mpl.model.giftcard.GooglePay;
import com.obrelia.mpl.model.giftcard.Header;
import com.obrelia.mpl.model.giftcard.SamsungPay;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.GooglePayUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.google.android.gms.common.api.Status;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CarWashApi;
import unnamed.ApiClient;

/**
 * The activity is itself the click, touch, picker and field-change listener, and bindViews
 * registers it on each view, so onClick and onTouch tell views apart by view id.
 */
public class MplAddFundActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
        AccountPickerDialogFragment.IDefaultPaymentListener, FieldChangeListener {
    /**
     * Request code passed to AutoResolveHelper for the Google Pay sheet; onActivityResult routes
     * on it.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 119;
    private static final String LOG_TAG = "MPlAddFundActivity";
    /**
     * Request code for the pre-transaction summary screen; only a RESULT_OK reply with it updates
     * the payment card.
     */
    private static final int PAYMENT_CONFIRMATION_CODE = 118;
    /**
     * Status label passed with the amount total to the Samsung Pay amount box, both when it is
     * built and when a card changes.
     */
    private final String amountStatus = "Pending";
    private final String shippingMethodId = "shipping_method1";
    /**
     * Gift cards offered by the picker; bindViews replaces this empty list with the application's
     * list, and onDefaultMethodChange indexes it by the position the picker reports.
     */
    private List<Cards> cardList = new ArrayList<>();
    private ImageButton backButton;
    private TextView headerText;
    private TextView selectedCardNumberText;
    /**
     * Id of the gift card that receives the funds, sent as the destination card id; set from the
     * intent extra or from the picker.
     */
    private String selectedCardId;
    /**
     * Account type of the default payment card; buildAddFundRequest uses it to pick between a
     * wallet payload and the funding card id.
     */
    private String paymentMethodType;
    private PaymentManager paymentManager;
    private PaymentsClient paymentsClient;
    private TextView giftCardBalanceText;
    private TextView changePaymentText;
    private TextView lowestAmountButton;
    private TextView secondLowestAmountButton;
    private TextView thirdLowestAmountButton;
    private TextView errorText;
    private EditText manualEntryField;
    private Button confirmButton;
    private ImageButton samsungPayButton;
    private RelativeLayout googlePayButton;
    /**
     * Whole amount as text: "25", "50" or "75" from the presets, a checked value from
     * validateFundAmount, or raw field text from updateFundAmount; null after a tap on the manual
     * entry field.
     */
    private String fundAmount;
    /**
     * Id of the default payment card, sent as the funding card for non-wallet payments; when
     * empty, validateAndSubmit asks the user to pick a payment method.
     */
    private String fundingCardId;
    private Cards selectedCard;
    private RelativeLayout giftCardLayout;
    private RelativeLayout progressLayout;
    /**
     * Receives Samsung Pay custom sheet events; only onSuccess continues the flow, by passing the
     * credential string on to handleSamsungPayToken.
     */
    private PaymentManager.CustomSheetTransactionInfoListener transactionInfoListener =
            new PaymentManager.CustomSheetTransactionInfoListener() {
                @Override
                public void onCardInfoUpdated(final CardInfo selectedCardInfo, final CustomSheet customSheet) {
                    // The id must match the one given in buildAmountBoxControl; if the lookup
                    // returns null, the sheet is left as it is.
                    AmountBoxControl amountBoxControl = (AmountBoxControl) customSheet
                            .getSheetControl("amountControlId");
                    if (amountBoxControl == null) {
                        Logger2.log(MplAddFundActivity.LOG_TAG, "onCardInfoUpdated customSheet.getSheetControl" +
                                "  : null");
                        return;
                    }
                    // Each card change sets the total to a fixed 1.0 with the status label, as
                    // when the control was first built, whatever fundAmount holds.
                    amountBoxControl.setAmountTotal(1.0D, amountStatus);
                    customSheet.updateControl(amountBoxControl);
                    // updateSheet errors are only logged, so a failed refresh does not end the
                    // callback with an exception.
                    try {
                        paymentManager.updateSheet(customSheet);
                    } catch (IllegalStateException | NullPointerException e) {
                        Logger2.log(MplAddFundActivity.LOG_TAG, e);
                    }
                }

                @Override
                public void onFailure(final int errorCode, final Bundle errorData) {
                    // Failures are only logged; the screen shows nothing and stays as it was.
                    if (errorData != null && errorData.containsKey("errorReason")) {
                        String errorReason = errorData.getString("errorReason");
                        if (!TextUtils.isEmpty(errorReason)) {
                            Logger2.log(LOG_TAG, "error Reason " + errorReason);
                        }
                    }
                }

                @Override
                public void onSuccess(final CustomSheetPaymentInfo customSheetPaymentInfo, final String s,
                                      final Bundle bundle) {
                    // The string is the credential JSON whose "3DS" entry handleSamsungPayToken
                    // reads.
                    handleSamsungPayToken(s);
                }
            };

    /**
     * Reads the "SELECTED_CARD_DETAILS" JSON extra into a Cards object, shows its alias after
     * "****" and its balance after the currency code string. It needs selectedCardNumberText and
     * giftCardBalanceText already bound, which is why bindViews calls it after both findViewById
     * calls. With no extra, or JSON that parses to null, selectedCardId stays unset until the
     * picker sets it.
     */
    private void loadSelectedCard() {
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(
                "SELECTED_CARD_DETAILS")) {
            selectedCard = JsonUtils.fromJson(getIntent().getExtras().getString("SELECTED_CARD_DETAILS"), Cards.class);
            if (selectedCard != null) {
                selectedCardId = selectedCard.getCardId();
                Sydalio.setText(selectedCardNumberText, "****" + selectedCard.getCardAlias());
                Sydalio.setText(giftCardBalanceText, Sydalio.getStringNoDefaultValue(this, R.string.currency_code)
                        + selectedCard.getCurrentBalance());
            }
        }
    }

    /**
     * Runs before every submit path, so a focused field's text overrides an older preset. It
     * copies the text with the currency_symbol string removed and does no range check; if that
     * symbol is "$", "$40" becomes "40".
     */
    private void updateFundAmount() {
        if (isManualEntryFocused()) {
            fundAmount = getEnteredAmount();
        }
    }

    /**
     * Focus stands for "the user is typing an amount"; presets and hideError make the field
     * unfocusable, so this becomes false after they run.
     */
    private boolean isManualEntryFocused() {
        return manualEntryField.isFocused();
    }

    private String getEnteredAmount() {
        return manualEntryField.getText().toString().replace(Sydalio.getStringNoDefaultValue(this, R.string
                .currency_symbol), "");
    }

    /**
     * Turns fundAmount into an int for Google Pay; empty or null gives 0 and "75" gives 75. Text
     * that is not a whole number makes Integer.parseInt throw, and this method does not catch it.
     */
    private int getFundAmountValue() {
        if (!TextUtils.isEmpty(fundAmount) && fundAmount != null) {
            return Integer.parseInt(fundAmount);
        } else {
            return 0;
        }
    }

    /**
     * Always hides the keyboard. Only when the error is showing does it hide the error and make
     * the field unfocusable, which the next touch undoes in onTouch.
     */
    private void hideError() {
        UiUtils.hideKeyboard(this);
        if (errorText != null && errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
            manualEntryField.setFocusable(false);
        }
    }

    /**
     * Sends the add fund request to the server and handles its response.
     */
    private void submitAddFund() {
        // Refreshes the amount first, so a value still in a focused field is the one sent.
        updateFundAmount();
        // When a funding card id is set but the default payment card's account type is PREPAID, a
        // funding-card error is shown and nothing is sent. getDefaultPaymentCard() is read here
        // only when fundingCardId is non-empty; bindViews and onActivityResult set that id from
        // the same card.
        if (!TextUtils.isEmpty(fundingCardId) && FirstFuelApplication.getInstance().getDefaultPaymentCard()
                .getAccountType().equalsIgnoreCase("PREPAID")) {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this,R.string.funding_card_not_found_error));
        } else if (TextUtils.isEmpty(fundAmount)) {
            // With no amount, only the inline error appears and no request is made.
            errorText.setVisibility(View.VISIBLE);
        } else {
            if (UiUtils.isNetworkAvailable(MplAddFundActivity.this)) {
                // The user id goes into the URL and the stored auth token into the service, both
                // read from PreferenceStore at call time.
                String userId = PreferenceStore.getInstance(this).getString("USER_ID");
                CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(
                        PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN")));
                AddGiftCardFundRequest addGiftCardFundRequest = buildAddFundRequest();
                Call<CommonResponse> call = carWashApi.addGiftCardFund(RequestParams.buildAddFundUrl(userId),
                        addGiftCardFundRequest);
                // The progress layout is shown before the call is queued, and both callbacks hide
                // it again.
                progressLayout.setVisibility(View.VISIBLE);
                // Retrofit on Android runs these callbacks on the main thread, so they can touch
                // views and start activities directly.
                call.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable error) {
                        progressLayout.setVisibility(View.GONE);
                        UiUtils.hideProgress();
                        UiUtils.reportError(MplAddFundActivity.this, error.getMessage(), "AddFund");
                    }

                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        progressLayout.setVisibility(View.GONE);
                        CommonResponse commonResponse = response.body();
                        if (response.isSuccessful() && commonResponse != null) {
                            // The call counts as done only when the HTTP call succeeded, a body
                            // came back and its status code is "201" (compared ignoring case); any
                            // other successful body just hides the progress and leaves the screen
                            // open.
                            if (commonResponse.getStatusCode().equalsIgnoreCase("201")) {
                                Intent intent = new Intent(MplAddFundActivity.this, MplGiftCardTxnCompleteActivity
                                        .class);
                                // The same intent carries the "GiftCard" flag to the completion
                                // screen and serves as this screen's RESULT_OK reply, so a caller
                                // waiting for a result gets it before this screen finishes.
                                intent.putExtra("GiftCard", true);
                                setResult(Activity.RESULT_OK, intent);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // The error body is parsed as CommonResponse, and its dialog finishes
                            // the screen. Any failure to read or parse it, including a null body,
                            // is logged and reported to the user.
                            try {
                                CommonResponse responseError = JsonUtils.fromJson(response.errorBody().string(),
                                        CommonResponse.class);
                                UiUtils.showMessage(MplAddFundActivity.this, responseError.getMessage(), "",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        });

                            } catch (IOException e) {
                                Logger2.log(LOG_TAG, e);
                                UiUtils.reportError(MplAddFundActivity.this, e.getMessage(), "AddFund");
                            } catch (Exception e) {
                                Logger2.log(LOG_TAG, e);
                                UiUtils.reportError(MplAddFundActivity.this, e.getMessage(), "AddFund");
                            }

                        }

                    }
                });
            } else {
                // Offline, only a message is shown; no request is built and the progress layout is
                // never shown.
                UiUtils.showMessage(MplAddFundActivity.this, Sydalio.getStringNoDefaultValue(this,R.string.network_error_prompt2));
            }
        }

    }

    /**
     * Destination card, amount and a device kind of "android" are set on every request. The payer
     * is either a wallet instrument or the funding card id, never both. For example,
     * paymentMethodType "G_PAY" attaches the GooglePay object stored on the application, while
     * "CREDIT" sends fundingCardId and no instrument.
     */
    private AddGiftCardFundRequest buildAddFundRequest() {
        AddGiftCardFundRequest addGiftCardFundRequest = new AddGiftCardFundRequest();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setKind("android");
        addGiftCardFundRequest.setDestinationCardId(selectedCardId);
        addGiftCardFundRequest.setDeviceInfo(deviceInfo);
        addGiftCardFundRequest.setFundAmount(fundAmount);
        ExtPaymentInstrument externalPaymentInstrument = new ExtPaymentInstrument();
        if (!TextUtils.isEmpty(paymentMethodType) && (paymentMethodType.equalsIgnoreCase("S_PAY") ||
                paymentMethodType.equalsIgnoreCase("G_PAY"))) {
            switch (paymentMethodType) {
                case "G_PAY":
                    // The wallet objects are read from FirstFuelApplication, where
                    // handleGooglePayToken and handleSamsungPayToken store them just before
                    // calling submitAddFund.
                    externalPaymentInstrument.setGooglePay(FirstFuelApplication.getInstance().getGooglePay());
                    addGiftCardFundRequest.setExtPaymentInstrument(externalPaymentInstrument);
                    break;
                case "S_PAY":
                    externalPaymentInstrument.setSamsungPay(FirstFuelApplication.getInstance().getSamsungPay());
                    addGiftCardFundRequest.setExtPaymentInstrument(externalPaymentInstrument);
                    break;
            }
        } else {
            addGiftCardFundRequest.setFundingcardId(fundingCardId);
        }
        return addGiftCardFundRequest;
    }

    /**
     * The summary screen lets the user change the payment card; onActivityResult reads its
     * RESULT_OK reply under PAYMENT_CONFIRMATION_CODE.
     */
    private void openPreTransactionSummary() {
        Intent paymentActivityIntent = new Intent(this, MplPreTransactionSummaryActivity.class);
        paymentActivityIntent.putExtra("GiftCard", true);
        startActivityForResult(paymentActivityIntent, PAYMENT_CONFIRMATION_CODE);
    }

    /**
     * Starts the Samsung Pay custom sheet for in-app payment, using a PartnerInfo made from the
     * samsung_service_id string. Each exception is only logged, so the user sees no message when
     * the sheet fails to start.
     */
    private void startSamsungPay() {
        try {

            Bundle bundle = new Bundle();
            bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(Sydalio.getStringNoDefaultValue(this, R.string.samsung_service_id), bundle);
            // The manager is kept in a field before the sheet starts because the listener's
            // onCardInfoUpdated calls updateSheet on it.
            paymentManager = new PaymentManager(this, partnerInfo);
            paymentManager.startInAppPayWithCustomSheet(buildSamsungPaymentInfo(), transactionInfoListener);

        } catch (NullPointerException e) {
            Logger2.log(LOG_TAG, "All mandatory fields cannot be null.");
        } catch (IllegalStateException e) {
            Logger2.log(LOG_TAG, "IllegalStateException");
        } catch (NumberFormatException e) {
            Logger2.log(LOG_TAG, "Amount values is not valid");
        } catch (IllegalArgumentException e) {
            Logger2.log(LOG_TAG, "PaymentInfo values are not valid or all mandatory fields are not set.");
        }
    }

    /**
     * Builds the sheet request: Visa, Mastercard and American Express are allowed, there is no
     * recurring payment, and the sheet holds one amount control. The 3DS protocol chosen here is
     * why handleSamsungPayToken reads the "3DS" key of the result.
     */
    private CustomSheetPaymentInfo buildSamsungPaymentInfo() {
        ArrayList<SpaySdk.Brand> allowedBrandList = new ArrayList<>();
        allowedBrandList.add(SpaySdk.Brand.VISA);
        allowedBrandList.add(SpaySdk.Brand.MASTERCARD);
        allowedBrandList.add(SpaySdk.Brand.AMERICANEXPRESS);
        CustomSheet customSheet = new CustomSheet();
        AmountBoxControl amountBoxControl = buildAmountBoxControl();
        customSheet.addControl(amountBoxControl);
        return (new CustomSheetPaymentInfo.Builder()).setMerchantId("10554")
                .setMerchantName("Acme Sock")
                .setOrderNumber("AMZ007MAR")
                .setPaymentProtocol(CustomSheetPaymentInfo.PaymentProtocol.PROTOCOL_3DS)
                .setAllowedCardBrands(allowedBrandList)
                .setRecurringEnabled(false)
                .setCustomSheet(customSheet).build();
    }

    /**
     * The "amountControlId" id is the key the listener uses to find this control again; the
     * currency is USD and the starting total is 1 with the pending status.
     */
    private AmountBoxControl buildAmountBoxControl() {
        AmountBoxControl amountBoxControl = new AmountBoxControl("amountControlId", "USD");
        amountBoxControl.setAmountTotal(1, amountStatus);
        return amountBoxControl;
    }

    /**
     * Clears the selected and default flags on every gift card before onDefaultMethodChange marks
     * one card as default.
     */
    private void clearCardSelection() {
        // A null or empty list is skipped; otherwise each card loses both flags, so
        // onDefaultMethodChange leaves only one default.
        if (cardList != null && !cardList.isEmpty()) {
            for (int i = 0; i < cardList.size(); i++) {
                cardList.get(i).setSelected(false);
                cardList.get(i).setIsDefault(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A summary reply only counts with RESULT_OK; a cancelled reply leaves the payment card as
        // it was.
        if (requestCode == PAYMENT_CONFIRMATION_CODE && resultCode == Activity.RESULT_OK) {
            // The "CREDIT" extra holds card JSON that becomes the application's default card, and
            // fundingCardId is read back from it.
            if (data.hasExtra("CREDIT")) {
                String creditCardNumber = data.getStringExtra("CREDIT");

                FirstFuelApplication.getInstance().setDefaultCardJson(creditCardNumber);
                fundingCardId = FirstFuelApplication.getInstance().getDefaultPaymentCard().getCardId();
            }
            // Even when no "CREDIT" extra arrived, the payment type and visible buttons are
            // refreshed from whatever default card the application now holds.
            if (FirstFuelApplication.getInstance().getDefaultPaymentCard() != null && !TextUtils.isEmpty(
                    FirstFuelApplication.getInstance().getDefaultPaymentCard().getAccountType())) {
                paymentMethodType = FirstFuelApplication.getInstance().getDefaultPaymentCard().getAccountType();
                updatePaymentButtons(FirstFuelApplication.getInstance().getDefaultPaymentCard().getAccountType());
            }


        }
        // Google Pay outcomes: RESULT_OK passes the PaymentData on, RESULT_CANCELED shows a toast,
        // and AutoResolveHelper.RESULT_ERROR passes its status code to showPaymentError; other
        // result codes are ignored.
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {

            switch (resultCode) {

                case Activity.RESULT_OK:
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    onGooglePayDataReceived(paymentData);
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(this, "In cancelled!!", Toast.LENGTH_LONG).show();
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    final Status status = AutoResolveHelper.getStatusFromIntent(data);
                    showPaymentError(status.getStatusCode());
                    break;


            }
        }
    }


    /**
     * Each view id maps to one action, and ids not listed here do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.header_back_btn) {
            finish();
        } else if (id == R.id.confirm_btn) {
            // Validation runs before focus is cleared because validateAndSubmit checks
            // isFocused(); clearing first would skip the typed amount and fall back to fundAmount.
            validateAndSubmit(true);
            if (manualEntryField != null) {
                manualEntryField.clearFocus();
            }
        } else if (id == R.id.buy_with_samsung_pay_btn) {
            // The typed amount is refreshed before the Samsung Pay sheet starts, so submitAddFund
            // later sends the current value.
            updateFundAmount();
            startSamsungPay();
        } else if (id == R.id.pay_with_google_pay_btn) {
            // requestGooglePay reads fundAmount through getFundAmountValue, so it is refreshed
            // first.
            updateFundAmount();
            requestGooglePay();
        } else if (id == R.id.change_payment) {
            openPreTransactionSummary();
        } else if (id == R.id.gift_card_lyt) {
            // The picker opens only when gift cards exist. It is given the "PREPAID" type and the
            // list, and it reports the choice to onDefaultMethodChange.
            if (cardList != null && !cardList.isEmpty()) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                AccountPickerDialogFragment fragment = new AccountPickerDialogFragment("PREPAID", cardList);
                fragment.setListener(this);
                fragment.show(fragmentTransaction, "account_picker");
            }
        } else if (id == R.id.lowest_amount_btn) {
            // A preset fixes fundAmount, resets the field text and makes the field unfocusable, so
            // updateFundAmount and validateAndSubmit ignore the field until it is touched again;
            // the chosen button is highlighted and the other two reset.
            fundAmount = "25";
            Sydalio.setText(manualEntryField, R.string.dollar_0_tv_txt);
            manualEntryField.clearFocus();
            manualEntryField.setCursorVisible(false);
            manualEntryField.setFocusable(false);
            lowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_green_selected_state));
            lowestAmountButton.setTextColor(Color.WHITE);
            secondLowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
            secondLowestAmountButton.setTextColor(Color.BLACK);
            thirdLowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
            thirdLowestAmountButton.setTextColor(Color.BLACK);
            hideError();

        } else if (id == R.id.second_lowest_amount_btn) {
            // Same as the first preset with "50", except that cursor visibility is left unchanged.
            fundAmount = "50";
            Sydalio.setText(manualEntryField, R.string.dollar_0_tv_txt);
            manualEntryField.clearFocus();
            manualEntryField.setFocusable(false);
            lowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
            lowestAmountButton.setTextColor(Color.BLACK);
            secondLowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_green_selected_state));
            secondLowestAmountButton.setTextColor(Color.WHITE);
            thirdLowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
            thirdLowestAmountButton.setTextColor(Color.BLACK);
            hideError();

        } else if (id == R.id.third_lowest_amount_btn) {
            // Same as the first preset with "75", except that cursor visibility is left unchanged.
            fundAmount = "75";
            Sydalio.setText(manualEntryField, R.string.dollar_0_tv_txt);
            manualEntryField.clearFocus();
            manualEntryField.setFocusable(false);
            lowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
            lowestAmountButton.setTextColor(Color.BLACK);
            secondLowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
            secondLowestAmountButton.setTextColor(Color.BLACK);
            thirdLowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_green_selected_state));
            thirdLowestAmountButton.setTextColor(Color.WHITE);
            hideError();

        } else if (id == R.id.manul_entry_btn) {
            // fundAmount is cleared so the amount must now come from the field, and all three
            // preset backgrounds go back to unselected.
            manualEntryField.requestFocus();
            fundAmount = null;
            lowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
            secondLowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
            thirdLowestAmountButton.setBackground(ContextCompat.getDrawable(this,
                    R.drawable.btn_with_shadow_transparent_bg));
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The PaymentsClient is created before bindViews so the Google Pay button never runs
        // without one. The first button layout comes from UiUtils.getDefaultPaymentType(), and an
        // InflateException is only printed.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.gift_add_fund_lyt);
            paymentsClient = GooglePayUtils.createPaymentsClient(this);
            bindViews();
            String type = UiUtils.getDefaultPaymentType();
            updatePaymentButtons(type);
        } catch (InflateException e) {
            e.printStackTrace();
        }

    }

    /**
     * paymentSourceType is the picked card's position in cardList and accountId becomes the
     * destination. Flags are cleared first, then, for example, position 2 shows the alias and
     * balance of cardList.get(2) and marks it default; a negative position only updates the id.
     */
    @Override
    public void onDefaultMethodChange(int paymentSourceType, String accountId, String accountType) {
        selectedCardId = accountId;
        clearCardSelection();
        if (paymentSourceType > -1) {
            if (cardList != null && !cardList.isEmpty()) {
                Sydalio.setText(selectedCardNumberText, "****" + cardList.get(paymentSourceType).getCardAlias());
                String currencyCode = Sydalio.getStringNoDefaultValue(this, R.string.currency_code);
                String currentBalance = currencyCode + cardList.get(paymentSourceType).getCurrentBalance();
                Sydalio.setText(giftCardBalanceText, currentBalance);
                cardList.get(paymentSourceType).setIsDefault(true);
            }
        }
    }

    /**
     * Touching the manual entry field undoes the unfocusable state set by presets and hideError,
     * and sets the IME action to Done. Returning false lets normal touch handling go on, so the
     * field still gains focus, opens the keyboard and fires its click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.manul_entry_btn) {
            manualEntryField.setFocusableInTouchMode(true);
            manualEntryField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            manualEntryField.setFocusable(true);
            manualEntryField.setCursorVisible(true);
        }
        return false;
    }


    /**
     * Finds the views, registers this activity as their listener, fills in the receiving card and
     * reads the payment card. The field starts unfocusable, so typing begins only after onTouch
     * runs.
     */
    private void bindViews() {
        giftCardLayout = findViewById(R.id.gift_card_lyt);
        giftCardBalanceText = findViewById(R.id.gift_card_balance);
        confirmButton = findViewById(R.id.confirm_btn);
        googlePayButton = findViewById(R.id.pay_with_google_pay_btn);
        samsungPayButton = findViewById(R.id.buy_with_samsung_pay_btn);
        lowestAmountButton = findViewById(R.id.lowest_amount_btn);
        secondLowestAmountButton = findViewById(R.id.second_lowest_amount_btn);
        thirdLowestAmountButton = findViewById(R.id.third_lowest_amount_btn);
        manualEntryField = findViewById(R.id.manul_entry_btn);
        changePaymentText = findViewById(R.id.change_payment);
        errorText = findViewById(R.id.error_textView);
        headerText = findViewById(R.id.header_text);
        progressLayout = findViewById(R.id.progress_bar_loader);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.add_funds));
        backButton = findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.VISIBLE);
        manualEntryField.setOnClickListener(this);
        // The watcher is given this activity, which implements FieldChangeListener through
        // onFieldTextChanged, along with the field and the error view.
        manualEntryField.addTextChangedListener(new FieldTextWatcher(this, manualEntryField, errorText));
        // Puts the cursor after any text the layout placed in the field.
        manualEntryField.setSelection(manualEntryField.getText().length());
        manualEntryField.setFocusable(false);
        manualEntryField.setOnTouchListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        googlePayButton.setOnClickListener(this);
        samsungPayButton.setOnClickListener(this);
        changePaymentText.setOnClickListener(this);
        lowestAmountButton.setOnClickListener(this);
        secondLowestAmountButton.setOnClickListener(this);
        thirdLowestAmountButton.setOnClickListener(this);
        giftCardLayout.setOnClickListener(this);
        selectedCardNumberText = findViewById(R.id.selected_gift_card_number);
        loadSelectedCard();
        // This is the list the picker shows and that onDefaultMethodChange indexes by position.
        cardList = FirstFuelApplication.getInstance().getGiftCards();
        // With no default payment card, fundingCardId and paymentMethodType stay null, and
        // validateAndSubmit then asks for a payment method instead of sending.
        if (FirstFuelApplication.getInstance().getDefaultPaymentCard() != null
                && FirstFuelApplication.getInstance().getDefaultPaymentCard().getCardId() != null) {
            fundingCardId = FirstFuelApplication.getInstance().getDefaultPaymentCard().getCardId();
        }
        if (FirstFuelApplication.getInstance().getDefaultPaymentCard() != null) {
            paymentMethodType = FirstFuelApplication.getInstance().getDefaultPaymentCard().getAccountType();
        }
        manualEntryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Logger2.log(LOG_TAG, "Done pressed");
                    // Done only validates: validateFundAmount stores a valid amount or shows the
                    // error, but callApi is false so nothing is sent.
                    validateAndSubmit(false);
                }
                return false;
            }
        });
    }

    /**
     * Both of the first two branches send a focused, non-empty field to validateFundAmount
     * whatever fundAmount holds, and that path does not check fundingCardId. Otherwise a missing
     * amount or funding card stops the submit, with a message only when the card is missing. For
     * example, preset "50", an unfocused field and a set funding card go straight to
     * submitAddFund.
     */
    private void validateAndSubmit(boolean callApi) {
        if (TextUtils.isEmpty(fundAmount) && manualEntryField.isFocused() && !TextUtils.isEmpty(manualEntryField
                .getText())) {
            validateFundAmount(callApi);
        } else if (manualEntryField.isFocused() && !TextUtils.isEmpty(manualEntryField.getText())) {
            validateFundAmount(callApi);
        } else if (TextUtils.isEmpty(fundAmount) || TextUtils.isEmpty(fundingCardId)) {
            if (TextUtils.isEmpty(fundingCardId)) {
                UiUtils.showMessage(this, "Please select a payment method from change payment details");
            }
        } else {
            submitAddFund();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with Sydalio so string lookups go through its localization.
        super.attachBaseContext(Sydalio.wrap(context));
    }

    /**
     * Shows a toast and logs the Google Pay status code passed from onActivityResult.
     */
    private void showPaymentError(int statusCode) {
        Toast.makeText(this, "Way too much!!", Toast.LENGTH_LONG).show();
        Logger2.log("loadPaymentData failed", String.format("Error code: %d", statusCode));
    }

    //region Google Pay
    public void requestGooglePay() {
        // The price text is the whole amount from getFundAmountValue, so fundAmount "50" gives
        // "50" and an empty amount gives "0".
        String priceCents = getFundAmountValue() + "";
        try {
            Double.parseDouble(priceCents);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid amount",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        PaymentDataRequest request = GooglePayUtils.buildPaymentDataRequest(
                GooglePayUtils.buildTransactionInfo(priceCents));
        Task<PaymentData> futurePaymentData = paymentsClient.loadPaymentData(request);

        // AutoResolveHelper shows the Google Pay sheet when needed and sends the outcome to
        // onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
        AutoResolveHelper.resolveTask(futurePaymentData, this, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    private void onGooglePayDataReceived(PaymentData paymentData) {
        // Without a payment method token nothing happens and no request is sent.
        if (paymentData.getPaymentMethodToken() != null) {
            Logger2.log("PaymentData", "PaymentMethodToken received");
            handleGooglePayToken(paymentData);

        }
    }

    /**
     * Parses the token JSON and copies signedMessage, protocolVersion and signature into a
     * GooglePay object; the header fields are null and the pre-auth amount is "1". After the
     * object is stored and the payment type set on the application, submitAddFund attaches it only
     * if the paymentMethodType field is G_PAY. A missing key throws JSONException, which is logged
     * and stops the flow.
     */
    public void handleGooglePayToken(PaymentData paymentData) {
        try {
            String paymentInformation = paymentData.getPaymentMethodToken().getToken();
            JSONObject paymentMethodData = new JSONObject(paymentInformation);
            String signedMessage = paymentMethodData.getString("signedMessage");
            String protocolVersion = paymentMethodData.getString("protocolVersion");
            String signature = paymentMethodData.getString("signature");
            GooglePay googlePay = new GooglePay();
            googlePay.setData(signedMessage);
            googlePay.setSignature(signature);
            googlePay.setVersion(protocolVersion);
            googlePay.setDpanLast4(null);
            Header header = new Header();
            header.setApplicationDataHash(null);
            header.setEphemeralPublicKey(null);
            header.setPublicKeyHash(null);
            header.setTransactionId(null);
            googlePay.setHeader(header);
            googlePay.setPreAuthAmount("1");
            googlePay.setApplicationData(null);
            FirstFuelApplication.getInstance().setGooglePay(googlePay);
            FirstFuelApplication.getInstance().setPaymentType("G_PAY");
            submitAddFund();

        } catch (JSONException e) {
            Logger2.logError("PumpSelection", "Exception" + " in generating google pay payload", e);
        }
    }
    //endregion

    //region Validations
    private void validateFundAmount(boolean callApi) {
        // Only a literal "$" is stripped here, unlike updateFundAmount, which strips the
        // currency_symbol string.
        String amount = manualEntryField.getText().toString().replace("$", "");
        if (TextUtils.isEmpty(amount.trim()) || amount.equalsIgnoreCase("$")) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            // This local shadows the field, and this.fundAmount is set only when the value is in
            // range. For example, "$40" becomes 40 and fundAmount "40", while "$5" shows the
            // minimum error. Only whole numbers parse, so "12.50" shows the error.
            int fundAmount;
            try {
                fundAmount = Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                errorText.setVisibility(View.VISIBLE);
                return;
            }
            // Both bounds are inclusive: 10 and 100 are accepted, while 9 and 101 show the min and
            // max errors.
            if (fundAmount < 10) {
                Sydalio.setText(errorText, Sydalio.getStringNoDefaultValue(this, R.string.min_reload_value_error));
                errorText.setVisibility(View.VISIBLE);
            } else if (fundAmount > 100) {
                Sydalio.setText(errorText, Sydalio.getStringNoDefaultValue(this, R.string.max_reload_value_error));
                errorText.setVisibility(View.VISIBLE);
            } else {
                errorText.setVisibility(View.GONE);
                this.fundAmount = String.valueOf(fundAmount);
                // Only the Confirm path passes true; the Done key stores the amount without
                // sending.
                if (callApi) {
                    submitAddFund();
                }

            }
        }
    }
    //endregion

    //region Samsung pay
    public void handleSamsungPayToken(String payload) {
        try {
            // The credential JSON holds a "3DS" value that is itself JSON text, and its "data"
            // entry becomes the SamsungPay data. Other fields are null and the pre-auth amount is
            // "1". Any exception is logged and nothing is sent.
            JSONObject paymentMethodData = new JSONObject(payload);
            JSONObject tokenizationData = new JSONObject(paymentMethodData.getString("3DS"));
            String cryptogram = tokenizationData.getString("data");
            SamsungPay samsungPay = new SamsungPay();
            samsungPay.setData(cryptogram);
            samsungPay.setSignature(null);
            samsungPay.setVersion(null);
            samsungPay.setDpanLast4(null);
            Header header = new Header();
            header.setApplicationDataHash(null);
            header.setEphemeralPublicKey(null);
            header.setPublicKeyHash(null);
            header.setTransactionId(null);
            samsungPay.setHeader(header);
            samsungPay.setPreAuthAmount("1");
            samsungPay.setApplicationData(null);
            FirstFuelApplication.getInstance().setSamsungPay(samsungPay);
            FirstFuelApplication.getInstance().setPaymentType("S_PAY");
            submitAddFund();
        } catch (Exception e) {
            Logger2.logError("PumpSelection", "Exception" + " in generating google pay payload", e);
        }
    }

    /**
     * Card account types show only Confirm, G_PAY shows only the Google Pay button and S_PAY only
     * the Samsung Pay button; an empty or unknown type leaves visibility unchanged.
     */
    private void updatePaymentButtons(String paymentMethod) {
        if (!TextUtils.isEmpty(paymentMethod)) {
            switch (paymentMethod) {
                case "CREDIT":
                case "PREPAID":
                case "GiftCard":
                    confirmButton.setVisibility(View.VISIBLE);
                    samsungPayButton.setVisibility(View.GONE);
                    googlePayButton.setVisibility(View.GONE);
                    break;
                case "G_PAY":
                    confirmButton.setVisibility(View.GONE);
                    samsungPayButton.setVisibility(View.GONE);
                    googlePayButton.setVisibility(View.VISIBLE);
                    break;
                case "S_PAY":
                    confirmButton.setVisibility(View.GONE);
                    samsungPayButton.setVisibility(View.VISIBLE);
                    googlePayButton.setVisibility(View.GONE);
                    break;
            }
        }
    }
    //endregion

    @Override
    public void onFieldTextChanged(EditText editText, Editable editable, TextView errorView) {
        // Keeps a "$" prefix on the manual field. Text that does not start with "$" is replaced by
        // a lone "$" with the cursor at the end, so deleting everything leaves "$" and typing "40"
        // over the prefix also leaves "$".
        if (editText.getId() == R.id.manul_entry_btn) {
            if (!(editable.toString().startsWith("$"))) {
                Sydalio.setText(editText, "$");
                editText.setSelection(editText.getText().length());
                return;
            }
        }
    }
}
