/*
 * Lets the user edit a saved payment card's expiry date, security code and billing address, or
 * delete the card, and sends each change to the server through CarWashApi. onCreate picks a layout
 * by locale, binds the views, loads the card from the intent extras, and then blanks the editable
 * fields. Done runs the expiry and security-code checks and requires the consent box before
 * building an UpdateCreditCardRequest. Delete asks for confirmation before its call. The search
 * icon or keyboard search opens MplAddressLookUpActivity with request code 1, and the result is
 * copied back into the address fields in a format that depends on the locale. The expiry is chosen
 * through a DateDialogCallback on API 24 and above, or through a built-in spinner picker below
 * that; both paths write expYear and expMonth, which validateExpiry later reads.
 */
package com.obrelia.mpl.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.listeners.FieldTextWatcher;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.listeners.DateDialogCallback;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.addresslookup.Result;
import com.obrelia.mpl.model.customerdetails.BillingIntlAddress;
import com.obrelia.mpl.model.customerdetails.CardDetail;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.PaymentCard;
import com.obrelia.mpl.model.customerdetails.SecurityCode;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.model.customerdetails.requests.UpdateCreditCardRequest;
import com.obrelia.mpl.model.reversegeocoding.Address_components;
import com.obrelia.mpl.model.reversegeocoding.Results;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CarWashApi;
import unnamed.ApiClient;

/**
 * A single onClick dispatches every registered view by its id, and onFieldTextChanged receives the
 * callbacks from the FieldTextWatcher instances created in bindViews.
 */
public class MplEditPaymentCardActivity extends MplCoreActivity implements View.OnClickListener, FieldChangeListener {

    /**
     * In the non-US layout, addressLine1Edit is bound to the view with id
     * edit_payment_bill_addressline2, while addressLine2Edit and stateEdit are never bound and
     * stay null.
     */
    private EditText nameEdit, addressLine1Edit, postCodeEdit, cityEdit, countryEdit, expiryEdit, securityCodeEdit,addressLine2Edit,stateEdit;
    private TextView stateValidationText, cardNumberText, nameValidationText, streetValidationText, cityValidationText, countryValidationText, headerText, headerLeftText, expiryValidationText,
            securityCodeValidationText, postCodeValidationText;
    private Button deleteButton, doneButton;
    /**
     * Only assigned through setDateDialogCallback. It must be set before the expiry field is
     * tapped or focused on API 24 and above, because those paths call it directly.
     */
    private DateDialogCallback dateCallback;
    /**
     * expYear holds the full four-digit year and expMonth the zero-based month from the picker.
     * Both are written only together with the expiry text, and validateExpiry takes the year from
     * here but the month from the text.
     */
    private int expYear, expMonth;
    private ImageView cardTypeImage, cvvInfoIcon, searchIcon,consentInfoIcon;
    /**
     * Set only in loadCardFromIntent and left null when neither expected extra is present.
     * updateCard and the request step of deleteCard check for null before calling the server.
     */
    private Cards card;
    /**
     * Holds the result of the last validateForm run on Done.
     */
    private boolean valid = true;

    /**
     * Must be checked before Done will send an update. A failed validation is reported before the
     * consent alert.
     */
    private CheckBox consentCheckBox;


    /**
     * Handles the address lookup screen started by lookupAddress.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one passed to startActivityForResult in lookupAddress, so only
        // lookup results are handled here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("address_lookup")) {
                    // The US lookup returns a JSON string under "address_lookup" that is parsed as
                    // Results. Other locales return a parcelable Result under the same key.
                    if (AppConstants.getLocale().equalsIgnoreCase("en-US")) {
                        fillAddressFromResults(data);
                    }else {
                        fillAddressFromLookup(data);
                    }
                }
            }
        }
    }

    /**
     * After the default back handling, the screen closes with a slide-down animation, which
     * matches the Cancel header action.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    /**
     * Handles every view registered with this listener, matched by view id. Ids that no case
     * lists, such as the consent checkbox, do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_payment_delete_btn:
                showDeleteConfirmation();
                break;
            case R.id.edit_payment_done_btn:
                UiUtils.hideKeyboard(MplEditPaymentCardActivity.this);
                // Clearing focus lets the focus listener on the expiry field fire again the next
                // time the field gains focus.
                expiryEdit.clearFocus();
                // Both field checks run before the consent check, so field errors are shown even
                // if the box is unticked.
                valid = validateForm();
                if(valid) {
                    // The update is sent only when the form is valid and consent is given.
                    // Otherwise the consent alert text is shown.
                    if(consentCheckBox.isChecked()) {
                        updateCard(null);
                    }else{
                        UiUtils.showMessage(MplEditPaymentCardActivity.this, Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.card_consent_checkbox_alert_txt));
                    }
                }
                break;

            case R.id.header_left_txt:
                UiUtils.hideKeyboard(MplEditPaymentCardActivity.this);
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
                break;

            case R.id.edit_payment_cvv_info_icon:
                showCvvInfo();
                break;

            // The US layout searches by the street line, and other locales search by postcode.
            // Each search shows its own validation text.
            case R.id.edit_payment_search_icon:
                if(AppConstants.getLocale().equalsIgnoreCase("en-US"))
                    lookupAddress(addressLine1Edit,streetValidationText);
                else
                    lookupAddress(postCodeEdit,postCodeValidationText);
                break;

                case R.id.edit_payment_expdate_et:
                    UiUtils.hideKeyboard(MplEditPaymentCardActivity.this);
                    // On API 24 and above the date UI comes from the registered callback, which is
                    // expected to call setExpiry. Lower levels use showDatePicker.
                    if (Build.VERSION.SDK_INT >= 24) {
                        dateCallback.onDialogCall(expYear, expMonth);
                    } else {
                        showDatePicker();
                    }
                break;

            case R.id.consent_info_icon:
                UiUtils.showMessage(MplEditPaymentCardActivity.this,Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.card_consent_info_text));
                break;
        }
    }

    /**
     * The order of the calls matters: views must be bound before loadCardFromIntent changes the
     * focusability of the security-code field, and the card must be loaded before clearFields
     * shows its number and logo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        // The locale decides both the layout and, in bindViews, which fields exist. en-US also
        // gets a status bar colour on KitKat, display-cutout or wide-screen devices.
        if(AppConstants.getLocale().equalsIgnoreCase("en-US")) {
            setContentView(R.layout.activity_mpl_edit_payment_card_us_region);
            if (UiUtils.isKitKat() || UiUtils.hasDisplayCutout() || UiUtils.isWideScreen()) {
                UiUtils.setStatusBarColor(MplEditPaymentCardActivity.this, R.color.service_facility_status_bar_color);
            }
        }else{
            setContentView(R.layout.activity_mpl_edit_payment_card);
        }
        bindViews();
        loadCardFromIntent();
        clearFields();
    }


    /**
     * Blanks the editable fields so the user re-enters them, then shows the masked number and logo
     * of the loaded card. addressLine2Edit is checked for null because only the US layout binds
     * it.
     */
    private void clearFields() {
        if (addressLine2Edit != null) {
            Sydalio.setText(addressLine2Edit, "");
        }
        Sydalio.setText(postCodeEdit, "");
        Sydalio.setText(addressLine1Edit, "");
        Sydalio.setText(cityEdit, "");
        Sydalio.setText(expiryEdit, "");
        Sydalio.setText(securityCodeEdit, "");
        Sydalio.setText(nameEdit, "");
        showCardDetails(card);
    }

    /**
     * Fallback expiry picker for API levels below 24. It shows month and year spinners only and
     * writes the chosen value the same way setExpiry does.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);  // current year
        int month = c.get(Calendar.MONTH);  // current month
        int day = c.get(Calendar.DAY_OF_MONTH);  // current day
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Formats as two-digit month and two-digit year. For example, monthOfYear 0 and
                // year 2031 give "01/31".
                Sydalio.setText(expiryEdit, String.format("%02d", (monthOfYear + 1)) + "/" + String.valueOf(year).substring(2, 4));
                expYear = year;
                // Stored zero-based, so the text month is always expMonth + 1.
                expMonth = monthOfYear;
                UiUtils.clearFieldError(MplEditPaymentCardActivity.this, expiryEdit, expiryValidationText);
            }
        }, day, month, year);

        // The lower bound sits one second before now, so earlier dates cannot be picked while the
        // current day still can.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        // Opens the picker on today's year, month and day.
        datePickerDialog.updateDate(year, month, day);
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.setTitle("");//hide the default title

        //hide date field
        View dayPickerView = datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        // Looks up the framework's built-in day spinner by its resource name and hides it, leaving
        // only month and year.
        dayPickerView.setVisibility(View.GONE);

        datePickerDialog.show();
    }


    /**
     * show delete card confirmation dialog
     */
    private void showDeleteConfirmation() {
        // Asks before deleting. The dialog cannot be dismissed by back or an outside touch, so
        // only Delete or Cancel closes it.
        UiUtils.hideKeyboard(MplEditPaymentCardActivity.this);
        String btnOk = Sydalio.getStringNoDefaultValue(getResources(), R.string.delete_caps);
        String btnCancel = Sydalio.getStringNoDefaultValue(getResources(), R.string.cancel_caps);

        AlertDialog.Builder b = new AlertDialog.Builder(this,  R.style.alertDialogTheme);

        b.setMessage(Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.edit_payment_delete_card_msg))
                .setCancelable(false);
        b.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The dialog is dismissed first, and then the delete request starts with its own
                // progress indicator.
                deleteCard();
            }
        });
        b.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        b.setCancelable(false);
        b.show();
    }

    /**
     * Call API to delete given credit card
     */
    private void deleteCard() {
        // A delete event with the card type is recorded before the request is made.
        new AnalyticsTracker().init(getApplicationContext());
        new AnalyticsTracker().trackDeleteCard(card.getCardType(), "EditpaymentScreen", true);

        // Builds the API service with the stored auth token. The user id and card id form the
        // request parameters.
        CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        String userId = PreferenceStore.getInstance(MplEditPaymentCardActivity.this).getString("USER_ID");
        if(card != null){
            Call<BaseResponse> deleteCardRequestCall = carWashApi.deleteCard(RequestParams.deleteCardParams(userId, card.getCardId()));
            // With no network, only the network prompt is shown and nothing is sent.
            if(UiUtils.isNetworkAvailable(MplEditPaymentCardActivity.this)) {
                UiUtils.showProgress(MplEditPaymentCardActivity.this);

                deleteCardRequestCall.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        UiUtils.hideProgress();
                        // A 2xx status with a non-null body goes to handleDeleteResponse. Any
                        // other response is passed to the shared error handler and logged with its
                        // HTTP code.
                        if (response.isSuccessful() && response.body() != null) {
                            BaseResponse data = response.body();
                            handleDeleteResponse(data);
                        } else {
                            UiUtils.handleErrorResponse(MplEditPaymentCardActivity.this, response);
                            new AnalyticsTracker().init(MplEditPaymentCardActivity.this);
                            new AnalyticsTracker().logApiError(MplEditPaymentCardActivity.class.getSimpleName(), response.code() + "", response.message(), true);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // For transport failures the progress indicator is hidden first, then the
                        // failure message is logged and reported with the screen name.
                        UiUtils.hideProgress();
                        new AnalyticsTracker().init(MplEditPaymentCardActivity.this);
                        new AnalyticsTracker().logApiError(MplEditPaymentCardActivity.class.getSimpleName(), "", t.getMessage(), true);
                        UiUtils.reportError(MplEditPaymentCardActivity.this, t.getMessage(), "EditPaymentScreen");
                    }
                });
            } else {
                UiUtils.showMessage(MplEditPaymentCardActivity.this, Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.network_error_prompt2));
            }
        }

    }


    /**
     * Validate form fields
     *
     * @return
     */
    private boolean validateForm() {
        // Both checks run, so both error texts can appear together. Each returns true when it has
        // shown an error.
        boolean expDateInvalid = validateExpiry();
        boolean secCodeInvalid = validateSecurityCode();
        // Focus moves to the security code only when the expiry passed and the code failed.
        if (!expDateInvalid && secCodeInvalid) {
            securityCodeEdit.requestFocus();
        }
        // The form is valid only when neither check reported an error.
        return !expDateInvalid&& !secCodeInvalid ;
    }

    /**
     * Check expiry date entered
     *
     * @return
     */
    private boolean validateExpiry() {
        // Returns true when an error is shown and false when the expiry is acceptable. An empty
        // field fails first.
        if (TextUtils.isEmpty(expiryEdit.getText())) {
            UiUtils.showFieldError(MplEditPaymentCardActivity.this, expiryEdit, expiryValidationText,  Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.payment_exp_date_error_msg));
            return true;
        } else {

            // get expiry month entered
            int month1 = Integer.parseInt(expiryEdit.getText().toString().split("/")[0]);

            // get current month and year
            final Calendar c = Calendar.getInstance();
            // The current month and year are read as numbers from an "MM/yyyy" string, so both are
            // one-based and four-digit like the values being compared.
            String[] temp = new SimpleDateFormat("MM/yyyy", Locale.getDefault()).format(c.getTime()).split("/");
            int year2 = Integer.parseInt(temp[1]);
            int month2 = Integer.parseInt(temp[0]);

            // check if entered expiry is in future
            if (expYear < year2) {
                UiUtils.showFieldError(MplEditPaymentCardActivity.this, expiryEdit, expiryValidationText,  Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.add_edit_pay_card_expiry_msg));
                return true;
            } else if (expYear == year2) {
                // In the current year only the month matters. With the current month 6, a text
                // month of 05 fails and 06 passes. A later year always passes.
                if (month1 < month2) {
                    UiUtils.showFieldError(MplEditPaymentCardActivity.this, expiryEdit, expiryValidationText,  Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.add_edit_pay_card_expiry_msg));
                    return true;
                }
            }
        }
        // Reached for a future year, or for the current year with a month that is not earlier than
        // now.
        return false;
    }

    /**
     * validate security code field
     *
     * @return
     */
    private boolean validateSecurityCode() {
        // Returns true when an error is shown. The rule depends on the card type and is compared
        // without regard to case.
        String cardType = card.getCardType();
        // An empty field fails for every card type, and this check comes before the per-type
        // length checks.
        if (TextUtils.isEmpty(securityCodeEdit.getText())) {
            UiUtils.showFieldError(MplEditPaymentCardActivity.this, securityCodeEdit, securityCodeValidationText,  Sydalio.getStringNoDefaultValue(this, R.string.payment_security_code_error));
            return true;
        } else if (cardType.equalsIgnoreCase("VISA") ||
                (cardType.equalsIgnoreCase("MASTERCARD"))) {
            // VISA and MASTERCARD need exactly three characters. For example, "12" or "1234" fails
            // and "123" passes.
            if (securityCodeEdit.length() != 3) {
                UiUtils.showFieldError(MplEditPaymentCardActivity.this, securityCodeEdit, securityCodeValidationText, Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.payment_invalid_security_code_error));
                return true;
            }
        } else if (cardType.equalsIgnoreCase("AMEX")) {
            // AMEX needs at least four characters, so "123" fails and "1234" passes.
            if (securityCodeEdit.length() < 4) {
                UiUtils.showFieldError(MplEditPaymentCardActivity.this, securityCodeEdit, securityCodeValidationText,  Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.payment_invalid_security_code_error));
                return true;
            }
        } else if (cardType.equalsIgnoreCase("NONE")) {
            // A card type of "NONE" always fails, even when a code has been entered.
            UiUtils.showFieldError(MplEditPaymentCardActivity.this, securityCodeEdit, securityCodeValidationText,  Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.payment_invalid_security_code_error));
            return true;
        }
        // Any other card type, such as DISCOVER or PLCC, passes once the field is not empty.
        return false;
    }

    /**
     * Show popup with info for CVV number
     */
    private void showCvvInfo() {
        // Shows a title-less dialog with the card image, which its button closes.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_info_dialog);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.info_payment_iv);
        imageView.setImageResource(R.drawable.card_view);
        final Button gotitButton = (Button) dialog.findViewById(R.id.info_dialog_gotit_btn);
        gotitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Binds all views and wires up listeners and input filters. The address fields are bound
     * differently for the en-US layout and for other locales.
     */
    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.edit_payment_name_et);
        nameValidationText = (TextView) findViewById(R.id.edit_payment_name_validation_txt);
        // Each FieldTextWatcher reports changes back to onFieldTextChanged together with the field
        // and its validation text.
        FieldTextWatcher watcher = new FieldTextWatcher(this, nameEdit, nameValidationText);
        nameEdit.addTextChangedListener(watcher);

        streetValidationText = (TextView) findViewById(R.id.edit_payment_streetAdr_validation_txt);
        cityValidationText = (TextView) findViewById(R.id.edit_payment_city_validation_txt);
        countryValidationText = (TextView) findViewById(R.id.edit_payment_country_validation_txt);
        headerText = (TextView) findViewById(R.id.header_text);
        headerLeftText = (TextView) findViewById(R.id.header_left_txt);
        cardNumberText = (TextView) findViewById(R.id.edit_payment_cardNumber_tv);
        expiryValidationText = (TextView) findViewById(R.id.edit_payment_expdt_validation_txt);
        securityCodeValidationText = (TextView) findViewById(R.id.edit_payment_secCode_validation_txt);
        postCodeEdit = (EditText) findViewById(R.id.edit_payment_bill_address_postcode);
        cityEdit = (EditText) findViewById(R.id.edit_payment_bill_address_city);
        countryEdit = (EditText) findViewById(R.id.edit_payment_bill_address_country);
        expiryEdit = (EditText) findViewById(R.id.edit_payment_expdate_et);
        // The country field is filled from the payment_country resource and left editable. This
        // normally makes it non-empty when buildUpdateRequest checks it.
        countryEdit.setEnabled(true);
        Sydalio.setText(countryEdit, getResources().getText(R.string.payment_country));
        securityCodeEdit = (EditText) findViewById(R.id.edit_payment_security_code_et);
        deleteButton = (Button) findViewById(R.id.edit_payment_delete_btn);
        doneButton = (Button) findViewById(R.id.edit_payment_done_btn);
        cardTypeImage = (ImageView) findViewById(R.id.edit_payment_cardType_imageView);
        cvvInfoIcon = (ImageView) findViewById(R.id.edit_payment_cvv_info_icon);
        searchIcon = (ImageView) findViewById(R.id.edit_payment_search_icon);

        cvvInfoIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        headerText.setVisibility(View.VISIBLE);
        headerLeftText.setVisibility(View.VISIBLE);

        Sydalio.setText(headerText,  Sydalio.getStringNoDefaultValue(this, R.string.edit_payment_header_title));
        Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        headerLeftText.setTextColor(ContextCompat.getColor(MplEditPaymentCardActivity.this, R.color.colorLink));
        /** Card consent */
        consentInfoIcon = (ImageView) findViewById(R.id.consent_info_icon);
        consentInfoIcon.setOnClickListener(this);
        consentCheckBox = (CheckBox) findViewById(R.id.card_consent_checkBox);
        // A click listener is attached only if the checkbox exists in the inflated layout.
        if(consentCheckBox != null)
            consentCheckBox.setOnClickListener(this);

        // Expiry and security-code edits clear their errors through onFieldTextChanged.
        expiryEdit.addTextChangedListener(new FieldTextWatcher(this,expiryEdit,expiryValidationText));
        securityCodeEdit.addTextChangedListener(new FieldTextWatcher(this,securityCodeEdit,securityCodeValidationText));
        expiryEdit.setOnClickListener(this);
        // Gaining focus opens the same date UI as a tap, so keyboard focus on the field also
        // brings up the picker.
        expiryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UiUtils.hideKeyboard(MplEditPaymentCardActivity.this);
                    if (Build.VERSION.SDK_INT >= 24) {
                        dateCallback.onDialogCall(expYear, expMonth);
                    } else {
                        showDatePicker();
                    }
                }
            }
        });

        // The en-US layout has separate street, second-line and state fields.
        if(AppConstants.getLocale().equalsIgnoreCase("en-US")) {
            addressLine1Edit = (EditText)findViewById(R.id.edit_payment_bill_address_line1);
            addressLine2Edit = (EditText)findViewById(R.id.edit_payment_bill_addressline2);
            postCodeEdit = (EditText) findViewById(R.id.edit_payment_bill_address_postcode);
            stateEdit = (EditText) findViewById(R.id.edit_payment_bill_address_state);
            stateEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            // State input is converted to upper case and limited to two characters, such as a
            // two-letter state code.
            stateEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(2)});
            stateValidationText = (TextView) findViewById(R.id.edit_payment_state_validation_txt);

            // A keyboard search action on the street line runs the same lookup as the search icon
            // in the US layout.
            addressLine1Edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        UiUtils.hideKeyboard(MplEditPaymentCardActivity.this);
                        lookupAddress(addressLine1Edit, streetValidationText);
                    }
                    // Returning true marks every editor action on this field as handled, not just
                    // search.
                    return true;
                }
            });

            // This filter is replaced further down, because setFilters replaces the whole filter
            // array.
            postCodeEdit.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER});

            FieldTextWatcher postalCodeWatcher = new FieldTextWatcher(MplEditPaymentCardActivity.this, addressLine1Edit, streetValidationText);
            addressLine1Edit.addTextChangedListener(postalCodeWatcher);
        }else{
            // In the non-US layout the second address-line view serves as addressLine1Edit, and
            // the postcode field drives the search.
            addressLine1Edit = (EditText)findViewById(R.id.edit_payment_bill_addressline2);
            postCodeEdit = (EditText)findViewById(R.id.edit_payment_bill_address_postcode);
            postCodeValidationText = (TextView) findViewById(R.id.edit_payment_posCode_validation_txt);
            // A keyboard search action on the postcode starts the lookup with the postcode's own
            // validation text.
            postCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        UiUtils.hideKeyboard(MplEditPaymentCardActivity.this);
                        MplEditPaymentCardActivity.this.lookupAddress(postCodeEdit,postCodeValidationText);
                    }
                    return true;
                }
            });

            // Limits the address line to 50 characters.
            addressLine1Edit.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER, new InputFilter.LengthFilter(50)});
            // the watcher reports changes under the address line's id, which also refreshes the postcode state
            FieldTextWatcher postalCodeWatcher = new FieldTextWatcher(MplEditPaymentCardActivity.this, addressLine1Edit, streetValidationText);
            postCodeEdit.addTextChangedListener(postalCodeWatcher);
        }

        // Applied for both layouts last, so the filters that stay in effect on the postcode are
        // the text filter plus an 8-character limit.
        postCodeEdit.setFilters(new InputFilter[] {UiUtils.TEXT_INPUT_FILTER, new InputFilter.LengthFilter(8) });
        nameEdit.setFilters(new InputFilter[] {UiUtils.TEXT_INPUT_FILTER, new InputFilter.LengthFilter(30) });

    }


    /**
     * get Cards object from intent
     */
    private void loadCardFromIntent() {
        // The "credit_card_data" extra is a Cards JSON string and takes priority. Otherwise
        // "expiry_card_details" is parsed as CardDetail and copied into a new Cards.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("credit_card_data")) {
            card = JsonUtils.fromJson(bundle.getString("credit_card_data"), Cards.class);
        }else if(bundle !=null && bundle.containsKey("expiry_card_details")){
            // If this JSON does not parse, card stays null.
            CardDetail card1 = JsonUtils.fromJson(bundle.getString("expiry_card_details"),CardDetail.class);
            if(card1 != null) {
                Cards card = new Cards();
                card.setCardAlias(card1.getCardAlias());
                card.setNickName(card1.getNickName());
                // CardDetail's card id is converted with String.valueOf to match the string id
                // that Cards uses.
                card.setCardId(String.valueOf(card1.getCardId()));
                card.setIsDefault(card1.isDefault());
                card.setCardType(card1.getCardType());
                card.setAccountType(card1.getAccountType());
                card.setExpMonth(card1.getExpMonth());
                card.setExpYear(card1.getExpYear());
                card.setStatus(card1.getStatus());
                // The local variable hides the field, so the copy is stored explicitly through
                // this.
                this.card = card;
            }

        }

        // PLCC cards cannot focus the security-code field. Every other type can.
        if (card != null) {
            //Disable security code, entering for PLCC cards
            if (card.getCardType().equalsIgnoreCase("PLCC")) {
                securityCodeEdit.setFocusable(false);
            } else {
                securityCodeEdit.setFocusable(true);
            }
        }
    }

    /**
     * show card details from Cards object
     *
     * @param card
     */
    private void showCardDetails(Cards card) {
        // Shows "****" followed by the card alias, then the logo. Nothing is shown for a null
        // card.
        if (card != null) {
            Sydalio.setText(cardNumberText, "****" + card.getCardAlias());
            showCardLogo(card.getCardType());
        }

    }

    /**
     * display logo for card type
     *
     * @param cardType
     */
    private void showCardLogo(String cardType) {
        // Matches the upper-cased type against four known brands. Any other type leaves the image
        // and description from the layout unchanged.
        switch (cardType.toUpperCase()) {
            case "VISA":
                cardTypeImage.setImageResource(R.drawable.ic_account_visa);
                cardTypeImage.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.visa_logo));
                break;
            case "MASTERCARD":
                cardTypeImage.setImageResource(R.drawable.ic_account_master);
                cardTypeImage.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.edit_pay_mastercard_logo));
                break;
            case "AMEX":
                cardTypeImage.setImageResource(R.drawable.ic_account_amex);
                cardTypeImage.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.amex_logo));
                break;
            case "DISCOVER":
                cardTypeImage.setImageResource(R.drawable.ic_discover);
                cardTypeImage.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.discover_card_logo));
                break;
        }
    }

    /**
     * Public entry point for the date callback on API 24 and above. month2 is zero-based, so
     * month2 0 with year2 2031 shows "01/31" and stores expMonth 0.
     */
    public void setExpiry(int year2, int month2) {
        Sydalio.setText(expiryEdit, String.format("%02d", (month2 + 1)) + "/" + String.valueOf(year2).substring(2, 4));
        expYear = year2;
        expMonth = month2;
        UiUtils.clearFieldError(MplEditPaymentCardActivity.this, expiryEdit, expiryValidationText);
    }

    /**
     * handle resultin JSON object on success
     *
     ** @param data
     */
    private void handleUpdateResponse(final CommonResponse data) {
        // Only a body status code of "200" shows the message. Other codes in a successful response
        // show nothing.
        if(data.getStatusCode() != null && data.getStatusCode().equalsIgnoreCase("200")) {
            showMessage(data.getMessage(),false);
        }
    }

    /**
     * show the success message
     *
     * @param data
     */
    private void showMessage(String data,final boolean finish) {
        // Shows a non-cancelable message whose OK button always closes the screen. When finish is
        // true, RESULT_OK is set first.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,  R.style.alertDialogTheme);
        builder.setMessage(data).setCancelable(false);
        // The network-error title is added only when the message text equals the network error
        // prompt.
        if (data.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.network_error_prompt2))) {
            String titleText = Sydalio.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.network_error);
            builder.setTitle(titleText);
        }
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Delete passes true, so the caller gets RESULT_OK. Update passes false,
                        // so the screen closes without setting a result.
                        if(finish)
                            setResult(RESULT_OK);
                        finish();

                    }
                }
        );
        builder.show();
    }

    /**
     * Build request object for updating address of given credit card
     *
     * @param cvv
     * @param card
     * @return
     */
    private UpdateCreditCardRequest buildUpdateRequest(String cvv, Cards card) {
        // Builds the update body from the card and the form. The security code and expiry come
        // from the fields, and the type, id, account type and default flag come from the card.
        UpdateCreditCardRequest updateCreditCardRequest = new UpdateCreditCardRequest();
        PaymentCard paymentCard = new PaymentCard();
        SecurityCode securityCode = new SecurityCode();
        BillingIntlAddress billingIntlAddress = new BillingIntlAddress();
        // The code sent is the text currently in the field.
        securityCode.setSecurityCode(securityCodeEdit.getText().toString());
        paymentCard.setAccountType(card.getAccountType());
        paymentCard.setCardId(card.getCardId());
        // The expiry text must contain a "/" for index 1 to exist. The picker and setExpiry always
        // produce "MM/YY".
        String[] expDate = expiryEdit.getText().toString().split("/");
        // Pads a single-digit month, so "3" becomes "03". A two-character month is sent as it is.
        if (expDate[0].length() == 2) {
            paymentCard.setExpMonth(expDate[0]);
        } else {
            paymentCard.setExpMonth("0" + expDate[0]);
        }
        // The year is sent as the two digits from the text, not as expYear.
        paymentCard.setExpYear(expDate[1]);
        paymentCard.setIsDefault(card.isDefault());
        paymentCard.setSecurityCode(securityCode);
        if (card != null) {
            paymentCard.setCardType(card.getCardType().toUpperCase());
        }
        // The billing address is attached only when the street, postcode, city and country fields
        // are all non-empty. If any is blank, only the card part is sent.
        if (addressLine1Edit.getText().toString() != null && addressLine1Edit.getText().toString().length() > 0 &&
                postCodeEdit.getText().toString() != null && postCodeEdit.getText().toString().length() > 0 &&
                cityEdit.getText().toString() != null && cityEdit.getText().toString().length() > 0 &&
                countryEdit.getText().toString() != null && countryEdit.getText().toString().length() > 0) {
            billingIntlAddress.setAddressType("BILLING");
            billingIntlAddress.setAddressLine1(addressLine1Edit.getText().toString());
            billingIntlAddress.setAddressLine2(addressLine1Edit.getText().toString());
            billingIntlAddress.setPostalOrZipCode(postCodeEdit.getText().toString());
            billingIntlAddress.setCityOrTown(cityEdit.getText().toString());
            // The country code comes from the country_code string resource, not from the country
            // field.
            billingIntlAddress.setCountryCode(Sydalio.getStringNoDefaultValue(this,R.string.country_code));
            updateCreditCardRequest.setBillingIntlAddress(billingIntlAddress);
        }
        updateCreditCardRequest.setPaymentCard(paymentCard);
        return updateCreditCardRequest;
    }

    /**
     * update address for given credit card
     *
     * @param cvv
     */
    private void updateCard(String cvv) {
        // Sends the card update. As with delete, the user id and card id are passed as request
        // parameters.
        CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        String userId = PreferenceStore.getInstance(MplEditPaymentCardActivity.this).getString("USER_ID");
        if (card != null) {
        // The same parameter helper as delete builds the user and card id parameters that go with
        // the request body.
        Call<CommonResponse> updateCardCall = carWashApi.updateCard(buildUpdateRequest(cvv, card), RequestParams.deleteCardParams(
                userId, card.getCardId()));
            // The progress indicator is shown only when a request is actually enqueued, and each
            // callback hides it.
            if (UiUtils.isNetworkAvailable(MplEditPaymentCardActivity.this)) {
                UiUtils.showProgress(MplEditPaymentCardActivity.this);
                updateCardCall.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        UiUtils.hideProgress();
                        // Success with a body goes to handleUpdateResponse. Otherwise the shared
                        // error handler runs and the HTTP code is logged.
                        if(response != null) {
                            if (response.isSuccessful() && response.body() != null) {
                                CommonResponse data = response.body();
                                handleUpdateResponse(data);
                            } else {
                                UiUtils.handleErrorResponse(MplEditPaymentCardActivity.this, response);
                                new AnalyticsTracker().init(MplEditPaymentCardActivity.this);
                                new AnalyticsTracker().logApiError(MplEditPaymentCardActivity.class.getSimpleName(), response.code() + "", response.message(), true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        UiUtils.hideProgress();
                        // The raw failure message is shown to the user and also logged.
                        UiUtils.showMessage(MplEditPaymentCardActivity.this, t.getMessage());
                        new AnalyticsTracker().init(MplEditPaymentCardActivity.this);
                        new AnalyticsTracker().logApiError(MplEditPaymentCardActivity.class.getSimpleName(), "", t.getMessage(), true);
                    }
                });
            } else {
                UiUtils.showMessage(MplEditPaymentCardActivity.this, Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.network_error_prompt2));
            }
        }

    }

    private void fillAddressFromLookup(Intent data){
        // Builds the street text from line_1, adding line_2 and line_3 after ", " only when they
        // are not empty. For example, "A", "" and "C" give "A, C". The city comes from post_town.
        Result result  = data.getParcelableExtra("address_lookup");
        String addressText = result.getLine_1();
        if (!TextUtils.isEmpty(result.getLine_2())) {
            addressText += ", " + result.getLine_2();
        }
        if (!TextUtils.isEmpty(result.getLine_3())) {
            addressText += ", " + result.getLine_3();
        }
        Sydalio.setText(addressLine1Edit, addressText);
        addressLine1Edit.requestFocus();
        // Focus is left on the address line after it is filled.
        Sydalio.setText(cityEdit, result.getPost_town());
    }
    /**
     * handle delete card Response 204 for success card deletion
     *
     */
    private void handleDeleteResponse(BaseResponse data) {
        // A null body does nothing. A body status of "204" shows the message and closes with
        // RESULT_OK, and any other status shows the message only.
        if (data != null) {
            if ("204".equalsIgnoreCase(data.getStatusCode())) {
                showMessage(data.getMessage(),true);
            } else {
                UiUtils.showMessage(this, data.getMessage());
            }
        }
    }

    /**
     * Enable or disable search icon and error text for postal code
     * @param editable
     */
    private void updatePostCodeState(Editable editable){
        // Clears the postcode error when the changed text is non-empty. The search icon follows
        // the postcode field's own content: disabled with the off image when empty, enabled with
        // the on image otherwise.
        if (editable.length() != 0) {
            UiUtils.clearFieldError(MplEditPaymentCardActivity.this, postCodeEdit, postCodeValidationText);
        }
        if ("".equals(postCodeEdit.getText().toString())) {
            searchIcon.setImageResource(R.drawable.search_disable);
            searchIcon.setEnabled(false);
        } else {
            searchIcon.setImageResource(R.drawable.search_enable);
            searchIcon.setEnabled(true);
        }
    }


    @Override
    public void onFieldTextChanged(EditText view, Editable editable, TextView textText) {
        // Central handler for all FieldTextWatcher callbacks, keyed by the view id the watcher was
        // given. Each case clears its field's error once the text is non-empty.
        int id = view.getId();
        switch (id) {
            case R.id.edit_payment_expdate_et:
                if (editable.length() != 0) {
                    UiUtils.clearFieldError(MplEditPaymentCardActivity.this, expiryEdit, expiryValidationText);
                }
                break;

            case R.id.edit_payment_security_code_et:
                if (editable.length() != 0) {
                    // The security-code error clears only for non-empty text that
                    // UiUtils.isNumeric accepts.
                    if (UiUtils.isNumeric(editable.toString())) {
                        UiUtils.clearFieldError(MplEditPaymentCardActivity.this, securityCodeEdit, securityCodeValidationText);
                    }
                }
                break;

            case R.id.edit_payment_bill_address_postcode :
                // Postcode edits refresh the postcode error and the search icon state.
                updatePostCodeState(editable);

                break;

            // This id is the non-US street line. Its edits refresh the search icon from the
            // postcode field and clear the street error.
            case R.id.edit_payment_bill_addressline2:
                updatePostCodeState(editable);
                if (editable.length() != 0) {
                    UiUtils.clearFieldError(MplEditPaymentCardActivity.this, addressLine1Edit, streetValidationText);
                }
                break;

            case R.id.edit_payment_bill_address_city:
                if (editable.length() != 0) {
                    UiUtils.clearFieldError(MplEditPaymentCardActivity.this,cityEdit, cityValidationText);
                }
                break;

            case R.id.edit_payment_bill_address_country:
                if (editable.length() != 0) {
                    UiUtils.clearFieldError(MplEditPaymentCardActivity.this, countryEdit, countryValidationText);
                }
                break;

            case R.id.edit_payment_bill_address_line1:
                if (editable.length() != 0) {
                    UiUtils.clearFieldError(MplEditPaymentCardActivity.this, addressLine1Edit, streetValidationText);
                }
                String val = addressLine1Edit.getText().toString();
                // For the US street line only the icon image changes. The enabled state of the
                // search icon is not touched here.
                if (val != null && "".equals(val)) {
                    searchIcon.setImageResource(R.drawable.search_disable);
                } else {
                    searchIcon.setImageResource(R.drawable.search_enable);
                }
                break;
        }
    }

    /**
     * Open the address lookup screen for the entered text, which needs at least 5 characters
     */
    private void lookupAddress(EditText editText,TextView tv){
        // Shows the post-code prompt for blank text or text under five characters. The length
        // check uses untrimmed text, so "  123" passes while "123" sent as the trimmed value is
        // shorter.
        if (TextUtils.isEmpty(editText.getText()) || editText.getText().toString().trim().length() == 0) {
            // Show alert that postCode is empty
            UiUtils.showMessage(MplEditPaymentCardActivity.this, Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.enter_post_code));
        } else if (editText.getText().toString().length() < 5) {
            // Show alert that postCode length

            UiUtils.showMessage(MplEditPaymentCardActivity.this, Sydalio.getStringNoDefaultValue(MplEditPaymentCardActivity.this, R.string.enter_post_code));

        } else {
            // The lookup screen receives the trimmed text under "POSTALCODE" and returns its
            // choice to onActivityResult.
            Intent intent = new Intent(MplEditPaymentCardActivity.this, MplAddressLookUpActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("POSTALCODE", editText.getText().toString().trim());
            intent.putExtras(bundle);
            editText.requestFocus();

            // Request code 1 is what onActivityResult checks for.
            startActivityForResult(intent, 1);

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }
    private void fillAddressFromResults(Intent data){
        // Parses the US lookup's JSON into Results and fills the second address line, city, state
        // and postcode from its components. A null result or an empty component list leaves the
        // fields unchanged.
        String response = data.getStringExtra("address_lookup");
        Results results  = JsonUtils.fromJson(response, Results.class);
        if(results != null) {
            List<Address_components> addressComponents = results.getAddresscomponents();
            if (addressComponents != null && addressComponents.size() > 0) {
                String streetNumberEdit = "";
                String locality = "";
                String state = "";
                String postCode  = "";
                String stateName = "";
                // Each component is classified only by the first entry in its types list.
                // Components with no types are skipped.
                for (int i = 0; i < addressComponents.size(); i++) {
                    List<String> types = addressComponents.get(i).getTypes();
                    if (types != null && types.size() > 0) {
                        if (types.get(0).equalsIgnoreCase("street_number")) {
                            streetNumberEdit = streetNumberEdit + addressComponents.get(i).getLong_name();
                        } else if (types.get(0).equalsIgnoreCase("route")) {
                            // A route is appended after a space, so street_number "12" followed by
                            // route "Main" gives "12 Main".
                            streetNumberEdit = streetNumberEdit + " " + addressComponents.get(i).getLong_name();
                        } else if (types.get(0).equalsIgnoreCase("locality")) {
                            locality = "" + addressComponents.get(i).getLong_name();
                        } else if (types.get(0).equalsIgnoreCase("administrative_area_level_1")) {
                            stateName = stateName + addressComponents.get(i).getLong_name();
                            // The state field gets the short name, which fits the two-character
                            // state filter.
                            state = addressComponents.get(i).getShort_name();
                        } else if (types.get(0).equalsIgnoreCase("postal_code")) {
                            postCode = "" + addressComponents.get(i).getLong_name();
                        }
                    }

                }
                // Every field is overwritten, so components not found set their fields to empty
                // strings.
                Sydalio.setText(addressLine2Edit,streetNumberEdit);
                Sydalio.setText(cityEdit,locality);
                Sydalio.setText(stateEdit,state);
                Sydalio.setText(postCodeEdit,postCode);
            }
        }
    }

    /**
     * Registers the date UI used on API 24 and above, which onClick and the expiry focus listener
     * call with the current expYear and expMonth.
     */
    public void setDateDialogCallback(DateDialogCallback callback) {
        this.dateCallback = callback;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets Sydalio serve its localized strings for this screen.
        super.attachBaseContext(Sydalio.wrap(base));
    }
}
