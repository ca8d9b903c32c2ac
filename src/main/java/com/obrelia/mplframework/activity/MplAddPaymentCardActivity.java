package com.obrelia.mplframework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sydalio.android.$InternalALPlugin;
import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mplframework.R;
import com.obrelia.mpl.config.Config;
import com.obrelia.mplframework.controller.MplAddPaymentCardController;
import com.obrelia.mplframework.enums.PaymentType;
import com.obrelia.mpl.activity.MplAddPaypalActivity;
import com.obrelia.mpl.activity.MplAddressLookUpActivity;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplPinEntryActivity;
import com.obrelia.mpl.listeners.DateDialogCallback;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.listeners.FieldTextWatcher;
import com.obrelia.mplframework.listeners.OnMplAddPaymentCardActivityListener;
import com.obrelia.mplframework.listeners.OnSingleClickListener;
import com.obrelia.mpl.model.addresslookup.Result;
import com.obrelia.mplframework.model.card.getnounce.Account;
import com.obrelia.mplframework.model.card.getnounce.BillingAddress;
import com.obrelia.mplframework.model.card.getnounce.Credit;
import com.obrelia.mplframework.model.card.getnounce.ExpiryDate;
import com.obrelia.mplframework.model.card.getnounce.GetNounceRequest;
import com.obrelia.mplframework.model.card.getnounce.GetNounceResponse;
import com.obrelia.mplframework.model.card.getnounce.ReferenceToken;
import com.obrelia.mplframework.model.card.getnounce.ThreeDSecureInfo;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.customerdetails.requests.AdditionalInfo;
import com.obrelia.mpl.model.customerdetails.requests.DeviceData;
import com.obrelia.mpl.model.customerdetails.requests.DeviceDetails;
import com.obrelia.mpl.model.reversegeocoding.Address_components;
import com.obrelia.mpl.model.reversegeocoding.Results;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mplframework.network.manager.card.CardPaymentNetworkManager;
import com.obrelia.mplframework.network.manager.card.NounceResponseListener;
import com.obrelia.mplframework.utils.AppFlagHolder;
import com.obrelia.mplframework.utils.AsteriskPasswordTransformationMethod;
import com.obrelia.mplframework.utils.ConfigUtils;
import com.quavavio.threedsv2.core.AuthenticationRequestParameters;
import com.quavavio.threedsv2.core.ButtonCustomization;
import com.quavavio.threedsv2.core.ConfigParameters;
import com.quavavio.threedsv2.core.LabelCustomization;
import com.quavavio.threedsv2.core.ThreeDS2Service;
import com.quavavio.threedsv2.core.ThreeDSecurev2Service;
import com.quavavio.threedsv2.core.ToolbarCustomization;
import com.quavavio.threedsv2.core.Transaction;
import com.quavavio.threedsv2.core.UiCustomization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * MplAddPaymentCardActivity displays card details screen to add card &adds the card details
 */
public class MplAddPaymentCardActivity extends MplTimerActivity implements View.OnClickListener, View.OnTouchListener,
        TextView.OnEditorActionListener, FieldChangeListener, NounceResponseListener,
        OnMplAddPaymentCardActivityListener {
    /**
     * Image alpha for brand icons that do not match the detected card type. DEFAULT_ALPHA_VALUE,
     * 255, is fully opaque and is used for the matching brand and for all icons while fewer than
     * four characters are typed.
     */
    private static final int GREYED_ALPHA_VALUE = 50;
    private static final int DEFAULT_ALPHA_VALUE = 255;
    /**
     * Serves both as the account type sent in the request and as the extra key under which the new
     * card id is returned to the caller.
     */
    private static final String PAYMENT_TYPE_CREDIT = "CREDIT";
    private TextView nameErrorTv;
    private TextView cardNoErrorTv;
    private TextView expDtErrorTv;
    private TextView securityCodeErrorTv;
    private TextView streetAddErrorTv;
    private TextView cityErrorTv;
    private TextView address1ErrorTv;
    private TextView stateErrorTv;
    private TextView zipCodeErrorTv;
    private TextView headerText; // To show the dynamic header title
    private TextView headerSkipBtn;// To show the dynamic header skip button
    private TextView headerCancelBtn; // To show the dynamic header cancel button
    private TextView countryErrorTv;
    private Button doneBtn;
    private ImageButton headerBackBtn;
    /**
     * Full year and zero-based month last chosen through onDataSelect. Both go back to the date
     * dialog as its starting point, and validateExpiryDate compares selectedYear with the current
     * year.
     */
    private int selectedMonth, selectedYear;
    private EditText nameEt;
    private EditText cardNoEt;
    private EditText expDateEt;
    private EditText securityCodeEt;
    private EditText cityEt;
    private EditText countryEt;
    private EditText address1EditText, address2EditText, zipCodeEditText, localityEt;
    private EditText streetAddrEt;
    private ImageView searchIv;
    private EditText stateEt;
    /**
     * Receives the requests to open the expiry date dialog from the field's click and focus and
     * from the card number's Next action. It stays null until setOnDialogCallListener is called.
     */
    private DateDialogCallback onDialogCallListener;
    private ImageView consentInfoIcon;
    private CheckBox consentCheckBox;
    /**
     * Character whitelist for city, and for street and locality in the isNectarMarket and
     * isDeutschlandCardMarket markets. A rejection returns an empty replacement, so one disallowed
     * character drops the whole inserted chunk. For example, pasting two letters followed by a
     * section sign inserts nothing, while typing a single letter is accepted by returning null.
     */
    private final InputFilter filterRestrictSpecialCharater = new InputFilter() {
        final String allowcharacters =
                "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ 1234567890 /!#Z$%^*?'(),.+-:;<=>@[]\\^_~`{|}&\"";

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (source != null && !allowcharacters.contains("" + source.charAt(i))) {
                    // Return empty string to signify that the input was rejected
                    return "";
                }
            }
            // Return null if the input is OK
            return null;
        }
    };
    /**
     * Created in onCreate after initUI and setHeaderUI. The click handlers and network callbacks
     * below use it without a null check.
     */
    MplAddPaymentCardController mplAddPaymentCardController;
    private ImageView visaCardIv, masterCardIv, amexCardIv, discoverCardIv;
    /**
     * Brand name from UiUtils.getCardType, set once four or more characters are typed. It stays
     * NONE until then. If the number is shortened it keeps its last value, because shorter input
     * only resets the icons.
     */
    String cardType = PaymentType.NONE.toString();
    /**
     * Device data string taken from the 3DS AuthenticationRequestParameters. get3DSAdditionalInfo
     * fills it; getAddCardRequest and onNounceResponse read it.
     */
    private String deviceData;
    /**
     * Set when the user taps the button on the 206 challenge alert. It is also read just after the
     * alert is shown, when deciding whether to schedule the automatic continue.
     */
    boolean alertDismiss = false;
    private boolean isFirstTime; // First Card Flow
    /**
     * Kept from the 3DS transaction so that onNounceResponse can pass the same parameters to the
     * controller.
     */
    private AuthenticationRequestParameters authRequestParams;
    /**
     * 0 lets onBackPressed act. 1 is set while a 206 challenge is pending and makes back presses
     * do nothing. A 201 result resets it to 0.
     */
    int handleBackButtonPress = 0;
    /**
     * The 3DS Transaction created in get3DSAdditionalInfo. The 206 branch hands it to
     * challengeFlow, so the challenge runs on the same transaction whose device data was sent.
     */
    private Transaction createTransaction;
    /**
     * Schedules the automatic challenge start five seconds after the 206 alert appears. The alert
     * button clears its callbacks so that the two paths do not both start challengeFlow.
     */
    private Handler challengeHandler;
    private boolean fromPinEntry, fromProfileScreen;
    private boolean isFromGCOFlow;
    /**
     * The last alert shown by showAlertMessage. A new call dismisses it first, so alerts from this
     * method do not stack.
     */
    private AlertDialog mDialog;
    private boolean isFromDashBoard; // From Dashboard
    private boolean isFromAccountScreen; // From Account screen
    private boolean isFromAddPaymentPage;
    /**
     * performDoneButtonClick stores checkForEveryPaymentEntry's result here, which is true when
     * all checked fields are valid. checkForEmptyFieldAfterTextChanged stores true here when any
     * of its required fields is empty.
     */
    private boolean isThereEmptyField = true;
    private boolean isFromWhatsNew = false;
    /**
     * Short name of the state component from a US lookup; fetchUSAddressDetails writes this into
     * stateEt. If a new result has no state component, the value from the previous lookup is kept.
     */
    private String stateCode;
    /**
     * ResponseData from the secret token step, saved by getNounce. onNounceResponse ignores a
     * successful response while this is null.
     */
    private ResponseData responseDetails = null;
    /**
     * When the intent sets this flag, Done shows the controller's card limit popup instead of
     * requesting a token.
     */
    private boolean isCreditCardLimitExcceded;
    private boolean isFromSecurityPage;
    /**
     * 3DS additional info built in get3DSAdditionalInfo. The same list goes into the request's
     * device details and later to handleGetNounceResponse.
     */
    List<AdditionalInfo> additionalInfoList;
    /**
     * Registered in onCreate, before the activity starts, as the platform requires.
     * handledPostCodeSearch launches the address lookup with it, and the callback registered in
     * onCreate fills the address fields.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;



    /**
     * returns the intent for this activity
     *
     * @param context Context
     * @return Intent
     */
    public static Intent getIntent(Context context, boolean fromProfilePage, boolean isFromWhatsNew) {
        // Intents built here always set skip_paypal_inter_screen to true. getDataFromIntent reads
        // that into isFromAccountScreen, so such a launch behaves as coming from the account
        // screen unless a from_account_screen extra overrides it.
        Intent intent = new Intent(context, MplAddPaymentCardActivity.class);
        intent.putExtra("FROM_PROFILE_SCREEN", fromProfilePage);
        intent.putExtra("skip_paypal_inter_screen", true);
        intent.putExtra("whatsnew", isFromWhatsNew);
        return intent;
    }

    /**
     * Checks all the card payment fields
     *
     * @return boolean
     */
    private boolean checkForEveryPaymentEntry() {
        // All validators here run before any focus decision, so every invalid field shows its
        // error at once. Each returns true for an invalid field. isCardHolderNameInvalid holds the
        // card number result and isUserCanceledMessage holds the name result.
        boolean isCardHolderNameInvalid = validateCardNumber();
        boolean isUserCanceledMessage = validateCardHolderName();
        boolean isExpDateInvalid = validateExpiryDate();
        boolean isSecurityCodeInvalid = validateSecurityCode();
        boolean isPostCodeInvalid = validatePostCode();
        boolean isStreetAddressInvalid = validateStreetAddress();
        boolean isCityInvalid = validateCity();
        boolean isCountryInvalid = validateCountry();
        // The state field is bound only for en-US outside the isDeutschlandCardMarket market.
        // Elsewhere validateState is not called and the state counts as valid.
        boolean isStateInvalid = AppConstants.getLocale().equalsIgnoreCase("en-US") && !UiUtils.isDeutschlandCardMarket()
                ? validateState() : false;
        // Focus goes to the first invalid field in this order: name, card number, expiry, security
        // code, then the address fields. The address fields are skipped in the
        // isDeutschlandCardMarket market.
        if (isUserCanceledMessage) {
            nameEt.requestFocus();
        } else if (isCardHolderNameInvalid) {
            cardNoEt.requestFocus();
        } else if (isExpDateInvalid) {
            expDateEt.requestFocus();
        } else if (isSecurityCodeInvalid) {
            securityCodeEt.requestFocus();
        } else if (isPostCodeInvalid && !UiUtils.isDeutschlandCardMarket()) {
            address1EditText.requestFocus();
        } else if (isStreetAddressInvalid && !UiUtils.isDeutschlandCardMarket()) {
            // Combined with the outer check, this requests focus only outside en-US. For en-US, an
            // invalid street field gets its error text but no focus.
            if (!AppConstants.getLocale().equalsIgnoreCase("en-US") || UiUtils.isDeutschlandCardMarket()) {
                streetAddrEt.requestFocus();
            }
        } else if (isCityInvalid && !UiUtils.isDeutschlandCardMarket()) {
            cityEt.requestFocus();
        } else if (isCountryInvalid && !UiUtils.isDeutschlandCardMarket()) {
            countryEt.requestFocus();
        } else if (!UiUtils.isDeutschlandCardMarket() && isStateInvalid) {
            if (AppConstants.getLocale().equalsIgnoreCase("en-US")) {
                stateEt.requestFocus();
            }
        }
        // In the isDeutschlandCardMarket market the address validators above still ran, but only
        // the four card checks decide the result.
        if (UiUtils.isDeutschlandCardMarket()) {
            return !isUserCanceledMessage && !isCardHolderNameInvalid && !isExpDateInvalid && !isSecurityCodeInvalid;
        } else {
            return !isUserCanceledMessage && !isCardHolderNameInvalid && !isExpDateInvalid && !isSecurityCodeInvalid
                    && !isCityInvalid && !isCountryInvalid && !isStreetAddressInvalid && !isPostCodeInvalid
                    && !isStateInvalid;
        }
    }

    /**
     * checks whether the text edited is correct and make the validation message view invisible
     *
     * @param editable
     */
    private void handleDisplayOfErrorTextForEachEntry(int editTextId, Editable editable) {
        // Only the card number id is handled. The card-number watcher calls this after each edit,
        // so the number's error clears once the text contains a digit; an emptied field keeps its
        // error.
        if (editTextId == R.id.payment_cardno_et) {
            if (editable.length() != 0) {
                if (UiUtils.hasDigit(editable.toString())) {
                    UiUtils.clearFieldError(MplAddPaymentCardActivity.this, cardNoEt, cardNoErrorTv);
                }
            }
        }
    }

    /**
     * checks whether any one of the field is empty
     */
    private void checkForEmptyFieldAfterTextChanged() {
        // Only name, card number, expiry, security code and address1EditText count here; city,
        // country, street and state are not part of this check.
        isThereEmptyField = TextUtils.isEmpty(nameEt.getText()) || TextUtils.isEmpty(cardNoEt.getText())
                || TextUtils.isEmpty(expDateEt.getText()) || TextUtils.isEmpty(securityCodeEt.getText())
                || TextUtils.isEmpty(address1EditText.getText());
    }

    /**
     * validates the card number validation field
     *
     * @return boolean
     */
    private boolean validateCardNumber() {
        // Returns true and shows an error when the number is invalid. The number is checked by
        // UiUtils.isValidCardNumber only once cardType is a known brand. While cardType is NONE,
        // any non-empty number counts as invalid.
        if (TextUtils.isEmpty(cardNoEt.getText())) {
            changeEditTextBackground(cardNoEt, cardNoErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_card_number_error));
            return true;
        } else if (!cardType.equals(PaymentType.NONE.toString())) {
            // The spaces added by AddOnTextChangeListener are removed first, so 1234 5678 is
            // checked as 12345678.
            if (UiUtils.isValidCardNumber(cardNoEt.getText().toString().replace(" ", ""))) {

                return false;
            } else {
                changeEditTextBackground(cardNoEt, cardNoErrorTv, $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this, R.string.payment_invalid_card_local_validation_error));
                return true;
            }
        } else {

            changeEditTextBackground(cardNoEt, cardNoErrorTv, $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this, R.string.payment_invalid_card_local_validation_error));
            return true;
        }
    }

    /**
     * validates the card holders name
     *
     * @return boolean
     */
    private boolean validateCardHolderName() {
        // Three checks run in order: empty, whitespace only, and any character outside printable
        // ASCII. A name containing an accented letter such as é fails the last check and shows the
        // invalid-characters message rather than the empty-name message.
        if (TextUtils.isEmpty(nameEt.getText())) {
            changeEditTextBackground(nameEt, nameErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_card_name_error));
            return true;
        } else if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
            changeEditTextBackground(nameEt, nameErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_card_name_error));
            return true;
        } else if (!StringUtils.isAsciiPrintable(nameEt.getText().toString())) {
            changeEditTextBackground(nameEt, nameErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.invalid_characters_txt));
            return true;
        }
        return false;
    }

    /**
     * validates the expiry date
     *
     * @return boolean
     */
    private boolean validateExpiryDate() {
        if (TextUtils.isEmpty(expDateEt.getText())) {
            changeEditTextBackground(expDateEt, expDtErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_exp_date_error_msg));
            return true;

        } else {
            // The month comes from the text before the slash, so a field starting 03/ yields 3.
            // The year comes from selectedYear, which onDataSelect sets together with the text.
            int mMonthText = Integer.parseInt(expDateEt.getText().toString().split("/")[0]); // indexes month

            final Calendar c = Calendar.getInstance();
            // The current month and year come from formatting now as MM/yyyy and splitting the
            // result, which gives numbers that can be compared with the parsed month and with
            // selectedYear.
            final String CURRENT_DATE_FORMAT = "MM/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(CURRENT_DATE_FORMAT, Locale.getDefault());
            String formattedDate = df.format(c.getTime());
            String[] arrayDate = formattedDate.split("/");
            int currentYear = Integer.parseInt(arrayDate[1]);
            int currentMonth = Integer.parseInt(arrayDate[0]);

            // An expiry in the current month is accepted. With current month 6 in the current
            // year, 06 passes and 05 fails. Any later year passes whatever the month.
            if (selectedYear < currentYear) {
                changeEditTextBackground(expDateEt, expDtErrorTv,
                        $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                                R.string.payment_exp_date_error_msg));
                return true;
            } else if (selectedYear == currentYear) {
                if (mMonthText < currentMonth) {
                    changeEditTextBackground(expDateEt, expDtErrorTv,
                            $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                                    R.string.payment_exp_date_error_msg));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * validates the security code
     * 3 digits for visa,master,discover and 4 digits for amex
     *
     * @return boolean
     */
    private boolean validateSecurityCode() {
        // Returns true for an invalid code. The length is checked only when validateCardNumber
        // passes. Each of those calls runs the card number check again, which can also show that
        // field's error.
        if (TextUtils.isEmpty(securityCodeEt.getText().toString())) {
            changeEditTextBackground(securityCodeEt, securityCodeErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_security_code_error));
            return true;
        } else if (!validateCardNumber() && (cardType.equals(PaymentType.VISA.name()) || cardType.equals(PaymentType.MASTERCARD.name()) || cardType.equals(PaymentType.DISCOVER.name()))
                && securityCodeEt.length() != 3) {
            // VISA, MASTERCARD and DISCOVER need exactly 3 characters: 12 and 1234 fail, 123
            // passes.
            changeEditTextBackground(securityCodeEt, securityCodeErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_invalid_security_code_error));
            return true;
        } else if (!validateCardNumber() && cardType.equals(PaymentType.AMEX.name()) && securityCodeEt.length() < 4) {
            changeEditTextBackground(securityCodeEt, securityCodeErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_invalid_security_code_error));
            return true;
        } else if (!validateCardNumber() && cardType.equals(PaymentType.NONE.toString())) {
            changeEditTextBackground(securityCodeEt, securityCodeErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_invalid_security_code_error));
            return true;
        }

        return false;

    }

    /**
     * validates the billing addresses Street field
     *
     * @return boolean
     */
    private boolean validateStreetAddress() {
        if (AppConstants.getLocale().equalsIgnoreCase("en-US") && !UiUtils.isDeutschlandCardMarket()) {
            if (TextUtils.isEmpty(address1EditText.getText())) {
                changeEditTextBackground(address1EditText, address1ErrorTv,
                        $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                                R.string.payment_street_address_error));
                return true;
            } else
                return false;
        } else {
            if (TextUtils.isEmpty(streetAddrEt.getText())) {
                changeEditTextBackground(streetAddrEt, streetAddErrorTv,
                        $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                                R.string.payment_street_address_error));
                return true;
            } else
                return false;
        }

    }

    /**
     * validates the post code
     *
     * @return boolean
     */
    private boolean validatePostCode() {
        // The postcode is in zipCodeEditText for en-US outside the isDeutschlandCardMarket market
        // and in address1EditText elsewhere. Either is rejected when it is empty, only whitespace,
        // or when UiUtils.hasSpecialChar reports a special character.
        if (AppConstants.getLocale().equalsIgnoreCase("en-US") && !UiUtils.isDeutschlandCardMarket()) {

            String mobilenumber = zipCodeEditText.getText().toString();

            if (TextUtils.isEmpty(mobilenumber)
                    || (mobilenumber != null && mobilenumber.trim().length() == 0)
                    || UiUtils.hasSpecialChar(mobilenumber)) {
                changeEditTextBackground(zipCodeEditText, zipCodeErrorTv,
                        $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                                R.string.enter_postcode_txt));
                return true;
            }
        } else {
            String mobilenumber = address1EditText.getText().toString();

            if (TextUtils.isEmpty(mobilenumber)
                    || (mobilenumber != null && mobilenumber.trim().length() == 0)
                    || UiUtils.hasSpecialChar(mobilenumber)) {
                changeEditTextBackground(address1EditText, address1ErrorTv,
                        $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                                R.string.enter_postcode_txt));
                return true;
            }
        }
        return false;

    }

    /**
     * validates the billing addresses  city
     *
     * @return
     */
    private boolean validateCity() {
        // City and country are checked in every locale. initUI prefills the country field, so
        // validateCountry fails only if the user clears it.
        if (TextUtils.isEmpty(cityEt.getText())) {
            changeEditTextBackground(cityEt, cityErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_city_error));
            return true;
        } else
            return false;
    }

    /**
     * validates the billing addresses country
     *
     * @return boolean
     */
    private boolean validateCountry() {
        if (TextUtils.isEmpty(countryEt.getText())) {
            changeEditTextBackground(countryEt, countryErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_country_error));
            return true;
        } else
            return false;
    }

    /**
     * validates the state field
     *
     * @return boolean
     */
    private boolean validateState() {
        // Called only for en-US outside the isDeutschlandCardMarket market, the one case where
        // initUI binds stateEt.
        if (TextUtils.isEmpty(stateEt.getText())) {
            changeEditTextBackground(stateEt, stateErrorTv,
                    $InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this,
                            R.string.payment_state_error));
            return true;
        } else
            return false;
    }

    /**
     * changes the edit text background
     *
     * @param editText  EditText
     * @param errorView TextView
     * @param message   String
     */
    private void changeEditTextBackground(EditText editText, TextView errorView, String message) {
        // Every validator calls this to mark a field invalid: red border plus a visible message.
        // onFieldTextChanged undoes the marking through UiUtils.clearFieldError once the field is
        // edited.
        editText.setBackground(ContextCompat.getDrawable(MplAddPaymentCardActivity.this,
                R.drawable.edittext_redborder));
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by $InternalALPlugin, which also supplies the string lookups
        // used throughout this class.
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any request is built. getAddCardRequest checks this flag to decide whether
        // 3DS data is collected and where the device info goes.
        AppFlagHolder.getInstance().setQuavavioEnabled(true);
        setContentView(R.layout.activity_addpayment_lyt);
        // The intent flags are read before initUI and setHeaderUI, because both depend on
        // isFromGCOFlow and fromProfileScreen.
        getDataFromIntent();
        initUI();
        setHeaderUI();
        mplAddPaymentCardController = new MplAddPaymentCardController(MplAddPaymentCardActivity.this, this);

        // Outside guest checkout the inherited countdown timer is stopped; onResume does the same.
        // In guest checkout, the card-number watcher restarts the timer on each edit.
        if (!isFromGCOFlow) {
            countDownTimer.stopTimer();
        }
        // In the isDeutschlandCardMarket market an onboarding dialog is shown over the form. Its
        // continue button only dismisses it.
        if (UiUtils.isDeutschlandCardMarket()) {
            final LayoutInflater inflater = LayoutInflater.from(MplAddPaymentCardActivity.this);
            final View center_view = inflater.inflate(R.layout.custom_cof_onboard_dailog, null);
            final TextView title_text = center_view.findViewById(R.id.edit_view);
            title_text.setMovementMethod(new ScrollingMovementMethod());
            final Button continue_btn = center_view.findViewById(R.id.continue_btn);
            final AlertDialog show_dialog_popup_txt = new AlertDialog.Builder(this, R.style.alertDialogThemeCustom).setView(center_view).show();
            continue_btn.setOnClickListener(view -> show_dialog_popup_txt.dismiss());
        }
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only a successful result carrying data is used; a cancelled lookup leaves the
                // fields untouched.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    // The lookup result is read as a JSON string for en-US outside the
                    // isDeutschlandCardMarket market and as a Parcelable Result elsewhere,
                    // matching what the two fetch methods expect.
                    if (result.getData().hasExtra("address_lookup")) {
                        if (AppConstants.getLocale().equalsIgnoreCase("en-US") && !UiUtils.isDeutschlandCardMarket()) {
                            fetchUSAddressDetails(result.getData());
                        } else {
                            fetchUKAddressDetails(result.getData());
                        }
                    }
                    if (result.getData().hasExtra("addressLine1")) {

                        String addressLine1 = result.getData().getStringExtra("addressLine1");
                        address1EditText.setText(addressLine1);
                        // setText applies the field's 8-character LengthFilter, so the cursor is
                        // capped at 8. A 12-character line leaves the cursor after the 8
                        // characters that are kept.
                        address1EditText.setSelection(addressLine1.length() <= 8 ? addressLine1.length() : 8);
                    }
                    if (result.getData().hasExtra("addressLine2")) {

                        String addressLine2 = result.getData().getStringExtra("addressLine2");
                        address2EditText.setText(addressLine2);
                    }
                }
            }
        });
    }

    private void getDataFromIntent() {
        Bundle bundle = getIntent().getExtras();

        if (null != bundle) {
            // skip_paypal_inter_screen is read first and from_account_screen second. When both are
            // present, from_account_screen decides isFromAccountScreen.
            if (bundle.containsKey("skip_paypal_inter_screen"))
                isFromAccountScreen = bundle.getBoolean("skip_paypal_inter_screen", false);
            if (bundle.containsKey("whatsnew"))
                isFromWhatsNew = bundle.getBoolean("whatsnew", false);

            if (bundle.containsKey("from_account_screen"))
                isFromAccountScreen = bundle.getBoolean("from_account_screen", false);
            if (bundle.containsKey("First_card"))
                isFirstTime = bundle.getBoolean("First_card");
            if (bundle.containsKey("from_pin_entry"))
                fromPinEntry = bundle.getBoolean("from_pin_entry");
            if (bundle.containsKey("FROM_DASHBOARD"))
                isFromDashBoard = bundle.getBoolean("FROM_DASHBOARD");
            if (bundle.containsKey("credit_card_limit_exceeded")) {
                isCreditCardLimitExcceded = bundle.getBoolean("credit_card_limit_exceeded");
            }
            if (bundle.containsKey("FROM_PROFILE_SCREEN"))
                fromProfileScreen = bundle.getBoolean("FROM_PROFILE_SCREEN");
            if (bundle.containsKey("From Guest Checkout Flow")) {
                isFromGCOFlow = bundle.getBoolean("From Guest Checkout Flow", false);
            }
            if (bundle.containsKey("FROM_ADD_PAYMENT_PAGE")) {
                isFromAddPaymentPage = bundle.getBoolean("FROM_ADD_PAYMENT_PAGE");
            }
            if (bundle.containsKey("FROM_SECURITY_PAGE")) {
                isFromSecurityPage = bundle.getBoolean("FROM_SECURITY_PAGE", false);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        // Each view creation is passed to $InternalALPlugin before the normal inflation continues.
        $InternalALPlugin.onCreateView(name, context, attrs);
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Back and cancel share this branch, and the first matching flag combination picks where
        // the user goes. Every branch except the account screen one falls through to the finish()
        // call after the chain.
        if (id == R.id.header_left_txt || id == R.id.header_back_btn) {
            UiUtils.animatePress(headerBackBtn);
            UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);
            // Coming from pin entry with Config.isClubCardSupported and not from the account
            // screen, navigation is handed to the controller along with the first-card flag.
            if (fromPinEntry && Config.isClubCardSupported() && !isFromAccountScreen) {
                UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);
                FirstFuelApplication.getInstance().setFirstDashboardLoad(true);
                mplAddPaymentCardController.navigatingfromPinEntryAndLaunchAddPaypalActivity(isFirstTime);
            } else if (fromPinEntry && isFromAccountScreen) {
                UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);
                Intent intent = new Intent(MplAddPaymentCardActivity.this, MplAddPaypalActivity.class);
                intent.putExtra("First_card", isFirstTime);
                intent.putExtra("source_screen", MplPinEntryActivity.class.getSimpleName());
                intent.putExtra("from_account_screen", isFromAccountScreen);
                startActivity(intent);
                finish();

            } else if (isFromDashBoard && isFromWhatsNew) {
                mplAddPaymentCardController.launchAddPaypalActivityforWhatsNew(isFromDashBoard);
            } else if (isFromGCOFlow) {
                Intent intent = new Intent(MplAddPaymentCardActivity.this, MplAddPaypalActivity.class);
                intent.putExtra("From Guest Checkout Flow", isFromGCOFlow);
                // The pump and location extras this activity received are forwarded unchanged to
                // MplAddPaypalActivity.
                intent.putExtra("pump_number", getIntent().getExtras().getString("pump_number", ""));
                intent.putExtra("Location_ID", getIntent().getExtras().getString("Location_ID", ""));
                intent.putExtra("FROM_PUMP_SCREEN", true);
                intent.putExtra("PumpInfoUsingGeoLocation", getIntent().getExtras().getString("PumpInfoUsingGeoLocation"));
                startActivity(intent);
            } else if (isFromAccountScreen) {
                setResult(Activity.RESULT_OK);
                FirstFuelApplication.getInstance().setDashboardRefresh(true);
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
                return;
            } else {
                AppFlagHolder.getInstance().setFromScreenValue("CARD_PAYMENT");
            }
            finish();
            if (isFirstTime) {
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
            }
        } else if (id == R.id.header_right_txt) {
            UiUtils.animatePress(headerSkipBtn);

            // In the account screen flow, skip simply finishes. Otherwise it opens MplBaseActivity
            // unless the session has expired, and clears from_registration_flow so that
            // setHeaderUI no longer offers skip.
            if (isFromAccountScreen) {
                finish();
            } else {
                if (!FirstFuelApplication.getInstance().isSessionExpired()) {
                    FirstFuelApplication.getInstance().setFirstDashboardLoad(true);
                    PreferenceStore.getInstance(this).putBoolean("from_registration_flow", false);
                    Intent intent = new Intent(MplAddPaymentCardActivity.this, MplBaseActivity.class);
                    startActivity(intent);
                }
            }
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        } else if (id == R.id.search_icon) {
            // Hiding the keyboard is posted 100 ms later on the icon's handler, while the lookup
            // starts at once.
            searchIv.postDelayed(() -> UiUtils.hideKeyboard(MplAddPaymentCardActivity.this), 100L);
            handledPostCodeSearch();
        } else if (id == R.id.payment_cvv_info_icon) {
            showCvvInfoPopUp();
        } else if (id == R.id.payment_billing_info_icon) {
            mplAddPaymentCardController.showBillingInfoPopUp();
        } else if (id == R.id.payment_done_btn) {
            UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);
            performDoneButtonClick();
        } else if (id == R.id.payment_expdate_et) {
            UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);
            // onDialogCallListener must be set by this point. It receives the last selected year
            // and zero-based month as the dialog's starting point.
            onDialogCallListener.onDialogCall(selectedYear, selectedMonth);
        } else if (id == R.id.add_payment_scan_lyt || id == R.id.payment_cam_btn) {

            try {
                // Tapping the scan controls during registration clears IS_ADD_PAY_FIRST_TIME,
                // which lets setHeaderUI offer the skip button again on a later visit.
                if (PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
                    PreferenceStore.getInstance(this).putBoolean("IS_ADD_PAY_FIRST_TIME", false);
                }
            } catch (IllegalArgumentException e) {
                AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                        AppLog.getLineNumber(), e);
            }

        } else if (id == R.id.consent_info_icon) {
            UiUtils.showMessage(this, $InternalALPlugin.getStringNoDefaultValue(this, R.string.card_consent_info_text));
        }
    }


    /**
     * validates all the and sets the image alpha
     */
    private void performDoneButtonClick() {
        // The form goes on only when checkForEveryPaymentEntry reports all checked fields valid. A
        // card limit flag from the intent then stops at the controller's popup. Otherwise the
        // consent box must be ticked, except in guest checkout, where initUI never sets up the
        // box.
        isThereEmptyField = checkForEveryPaymentEntry();

        if (isThereEmptyField) {
            UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);
            if (isCreditCardLimitExcceded) {
                mplAddPaymentCardController.showCardLimitPopup(true);
            } else {
                if (!isFromGCOFlow && !consentCheckBox.isChecked()) {
                    UiUtils.showMessage(this, $InternalALPlugin.getStringNoDefaultValue(this, R.string.card_consent_checkbox_alert_txt));
                } else {
                    // Starts the token request. The flow continues when getNounce is called with
                    // the token's ResponseData.
                    mplAddPaymentCardController.getSecretToken(isFromGCOFlow);
                }
            }
        }
    }

    /**
     * requesting search activity for address lookup
     */
    private void searchcall() {
        // Same steps as the search icon click; used for the keyboard's Search action on
        // address1EditText.
        searchIv.postDelayed(() -> {
            UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);

        }, 100L);
        handledPostCodeSearch();
    }


    /**
     * setting header layout
     */
    private void setHeaderUI() {
        headerText.setText($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.add_card_header_text));

        // The header has three states: cancel for existing customers coming from the profile, skip
        // during registration until IS_ADD_PAY_FIRST_TIME is set, and cancel otherwise.
        if (fromProfileScreen && PreferenceStore.getInstance(this).getBoolean("EXISTING_CUSTOMER")) {
            showCancelBtn();
        } else if (!PreferenceStore.getInstance(this).getBoolean("IS_ADD_PAY_FIRST_TIME") && PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
            headerSkipBtn.setVisibility(View.VISIBLE);
            headerSkipBtn.setText($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
            headerSkipBtn.setTextColor(ContextCompat.getColor(this, R.color.cancel_text_button_blue));
            headerSkipBtn.setContentDescription($InternalALPlugin.getStringNoDefaultValue(this,
                    R.string.paypal_header_skip_text));

            headerCancelBtn.setVisibility(View.INVISIBLE);

            // Setting the flag here means skip appears only on the first visit in the registration
            // flow, unless the scan controls clear the flag again.
            PreferenceStore.getInstance(this).putBoolean("IS_ADD_PAY_FIRST_TIME", true);

        } else {
            showCancelBtn();
        }

    }

    /**
     * in case of address lookup for US region
     *
     * @param data Intent
     */
    private void fetchUSAddressDetails(Intent data) {
        // The extra holds a JSON Results object. If JsonUtils.fromJson returns null, the fields
        // are left unchanged.
        String resultObj = data.getStringExtra("address_lookup");
        Results results = JsonUtils.fromJson(resultObj, Results.class);

        if (results != null) {
            List<Address_components> address_componentsList = results.getAddresscomponents();
            if (address_componentsList != null && address_componentsList.size() > 0) {
                String streetAddr = "";
                String cityValue = "";
                String zipCode = "";
                String stateVal = "";
                // Only the first type of each component is checked. street_number and route are
                // joined with a space, so components N and R give N R. locality, postal_code and
                // the state's short name fill the rest, and the last matching component wins for
                // city and zip.
                for (int i = 0; i < address_componentsList.size(); i++) {
                    List<String> types = address_componentsList.get(i).getTypes();
                    if (types != null && types.size() > 0) {
                        if (types.get(0).equalsIgnoreCase("street_number")) {
                            streetAddr = streetAddr + address_componentsList.get(i).getLong_name();
                        } else if (types.get(0).equalsIgnoreCase("route")) {
                            streetAddr = streetAddr + " " + address_componentsList.get(i).getLong_name();
                        } else if (types.get(0).equalsIgnoreCase("locality")) {
                            cityValue = "" + address_componentsList.get(i).getLong_name();
                        } else if (types.get(0).equalsIgnoreCase("administrative_area_level_1")) {
                            stateVal = stateVal + address_componentsList.get(i).getLong_name();
                            stateCode = address_componentsList.get(i).getShort_name();
                        } else if (types.get(0).equalsIgnoreCase("postal_code")) {
                            zipCode = "" + address_componentsList.get(i).getLong_name();
                        }
                    }

                }
                // The street goes into address2EditText. stateEt receives the state's short name
                // rather than stateVal, and its filters keep at most two upper-case letters.
                address2EditText.setText(streetAddr);
                cityEt.setText(cityValue);
                stateEt.setText(stateCode);
                zipCodeEditText.setText(zipCode);

            }
        }

    }

    /**
     * in case of address lookup for UK region
     *
     * @param data Intent
     */
    private void fetchUKAddressDetails(Intent data) {
        Result result = data.getParcelableExtra("address_lookup");
        String address = "";
        if (result != null) {
            address = result.getLine_1();
            if (!TextUtils.isEmpty(result.getLine_2())) {
                address = address + ", " + result.getLine_2();
            }
            streetAddrEt.setText(address);
            streetAddrEt.requestFocus();
            localityEt.setText(result.getLine_3());
            cityEt.setText(result.getPost_town());
            // The postcode goes into address1EditText, the postcode field outside en-US, and is
            // cut to that field's 8-character filter.
            address1EditText.setText(result.getPostcode());
        }
    }

    /**
     * getNouce call after successful secret token
     */
    @Override
    public void getNounce(ResponseData responseDetails) {
        // Saved before the request is sent, because onNounceResponse needs it and drops the
        // response while it is null.
        this.responseDetails = responseDetails;
        // The request is built right here, including 3DS initialisation. The outcome comes back
        // through onNounceResponse, onNounceErrorResponse or onNounceFailure.
        CardPaymentNetworkManager.nounceDetails(this,
                getAddCardRequest(responseDetails), responseDetails, this);

    }

    /**
     * initializes the 3DS SDK, creates the transaction and collects the additional device info
     *
     * @return List of AdditionalInfo
     */
    private List<AdditionalInfo> get3DSAdditionalInfo() {
        // The list is replaced on every call, so a failed attempt returns an empty list rather
        // than a previous one.
        additionalInfoList = new ArrayList<>();
        try {
            // The SDK screens are styled before initialisation: submit and resend buttons with
            // their own colours and a corner radius of 20, a toolbar with header text, and black
            // labels.
            ConfigParameters configParameters = new ConfigParameters();
            UiCustomization uiCustomization = new UiCustomization();
            ButtonCustomization submitButtonCustomization = new ButtonCustomization();
            ButtonCustomization resendButtonCustomization = new ButtonCustomization();
            submitButtonCustomization.setTextColor("#000000");
            ToolbarCustomization toolbarCustomization = new ToolbarCustomization();
            toolbarCustomization.setBackgroundColor("#f5f5f5");
            LabelCustomization labelCustomization = new LabelCustomization();
            labelCustomization.setTextColor("#000000");
            toolbarCustomization.setHeaderText($InternalALPlugin.getStringNoDefaultValue(this,
                    R.string.quavavio_toolbar_Header));
            toolbarCustomization.setBackgroundColor("#f5f5f5");
            UiCustomization.ButtonType submitType = UiCustomization.ButtonType.SUBMIT;
            uiCustomization.setButtonCustomization(submitButtonCustomization, submitType);
            UiCustomization.ButtonType resendType = UiCustomization.ButtonType.RESEND;
            uiCustomization.setButtonCustomization(resendButtonCustomization, resendType);
            uiCustomization.setToolbarCustomization(toolbarCustomization);
            uiCustomization.getButtonCustomization(submitType).setBackgroundColor("#303F9F");
            uiCustomization.getButtonCustomization(submitType).setTextColor("#FFFFFF");
            uiCustomization.getButtonCustomization(submitType).setCornerRadius(20);
            uiCustomization.getButtonCustomization(resendType).setBackgroundColor("#000000");
            uiCustomization.getButtonCustomization(resendType).setTextColor("#FFFFFF");
            uiCustomization.getButtonCustomization(resendType).setCornerRadius(20);
            uiCustomization.setLabelCustomization(labelCustomization);
            // Initialising the service and creating a transaction for cardType yields the
            // authentication parameters. Their device data and the controller's additional info
            // are kept in fields for the nonce response and the challenge.
            ThreeDS2Service threeDS2Service = new ThreeDSecurev2Service(this);
            threeDS2Service.initialize(this, configParameters, String.valueOf(Locale.getDefault()), uiCustomization);
            createTransaction = threeDS2Service.createTransaction(cardType, ConfigUtils.getQuavavioMessageVersion());
            authRequestParams = createTransaction.getAuthenticationRequestParameters();
            deviceData = authRequestParams.getDeviceData();
            additionalInfoList.addAll(mplAddPaymentCardController.getAdditionalInfo(authRequestParams));
        } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError | ExceptionInInitializerError e) {
            clearAllField();
        }
        return additionalInfoList;
    }

    /**
     * api request data to get the nounce
     *
     * @param responseDetails
     * @return
     */
    private GetNounceRequest getAddCardRequest(ResponseData responseDetails) {
        GetNounceRequest getNounceRequest = new GetNounceRequest();
        // Month, year, card number and security code are encrypted with the public key from the
        // token response before they are set. The name and billing address are sent as typed.
        String public_key = responseDetails.getPublicKey();
        Account account = new Account();
        String value = expDateEt.getText().toString();
        String[] splittedString = value.split("/");
        ExpiryDate expDate = new ExpiryDate();
        // The month is padded to two digits, so a month part of 3 is sent as 03.
        if (splittedString[0].length() == 2) {
            expDate.setMonth(UiUtils.encrypt(public_key, splittedString[0]));
        } else {
            expDate.setMonth(UiUtils.encrypt(public_key, "0" + splittedString[0]));

        }
        // If the text has no slash there is no year part, and the year stays unset.
        if (splittedString.length > 1) {
            expDate.setYear(UiUtils.encrypt(public_key, splittedString[1]));
        }
        String cardNumber = cardNoEt.getText().toString().trim();
        // Display spaces are removed, so 1234 5678 is encrypted as 12345678.
        cardNumber = cardNumber.replaceAll(" ", "");
        String cardNumberEncryption = UiUtils.encrypt(public_key, cardNumber);
        account.setType(PAYMENT_TYPE_CREDIT);
        Credit credit = new Credit();
        credit.setCardType(cardType);
        credit.setCardNumber(cardNumberEncryption);
        credit.setNameOnCard(nameEt.getText().toString());
        BillingAddress billingAddress = new BillingAddress();
        billingAddress.setType("work");
        // A non-empty locality is appended after three commas, so street S and locality L are sent
        // as S,,,L.
        String streetAddr = streetAddrEt.getText().toString().trim();

        if (!TextUtils.isEmpty(localityEt.getText().toString())) {
            streetAddr = streetAddrEt.getText().toString().trim() + ",,," +
                    localityEt.getText().toString().trim();

        }
        billingAddress.setStreetAddress(streetAddr);
        billingAddress.setPrimary(true);
        billingAddress.setLocality(cityEt.getText().toString().trim());
        // The country is the country_code resource string, not the text of countryEt.
        billingAddress.setCountry($InternalALPlugin.getStringNoDefaultValue(this, R.string.country_code));
        // The postal code is read from address1EditText, which holds the postcode outside en-US.
        billingAddress.setPostalCode(address1EditText.getText().toString().trim());
        billingAddress.setFormatted("");
        // In the isDeutschlandCardMarket market no billing address is attached, matching the
        // hidden address section.
        if (!UiUtils.isDeutschlandCardMarket()) {
            credit.setBillingAddress(billingAddress);
        }
        credit.setExpiryDate(expDate);
        credit.setSecurityCode(UiUtils.encrypt(public_key, securityCodeEt.getText().toString()));
        account.setCredit(credit);
        // The challenge indicator is passed on only when the token response has one and the market
        // is isNectarMarket or isDeutschlandCardMarket.
        if (!TextUtils.isEmpty(responseDetails.getChallengeIndicator())) {
            if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
                ThreeDSecureInfo threeDSecureInfo = new ThreeDSecureInfo();
                threeDSecureInfo.setChallengeIndicator(responseDetails.getChallengeIndicator());
                account.setThreeDSecureInfo(threeDSecureInfo);
            }
        }
        // This local DeviceDetails hides the deviceData String field; the code below uses
        // this.deviceData for the 3DS string.
        DeviceDetails deviceData = new DeviceDetails();
        List<DeviceData> dataList = new ArrayList<DeviceData>();
        DeviceData data = new DeviceData();
        if (AppFlagHolder.getInstance().isQuavavioEnabled()) {
            // get3DSAdditionalInfo also refreshes this.deviceData, so it must run before the check
            // below.
            additionalInfoList = get3DSAdditionalInfo();
            deviceData.setAdditionalInfo(additionalInfoList);
        }

        // The controller adds entries to dataList only when the 3DS step produced device data. An
        // empty DeviceData is appended after them in either case.
        if (deviceData != null && this.deviceData != null && this.deviceData.length() > 0) {
            mplAddPaymentCardController.getRequestData(dataList, this.deviceData);
        }

        dataList.add(data);

        deviceData.setData(dataList);
        // The empty id is replaced at once by a random UUID, so each request carries a new id.
        deviceData.setId("");
        deviceData.setKind($InternalALPlugin.getStringNoDefaultValue(this, R.string.reg_form_mobile));
        deviceData.setId(UUID.randomUUID().toString());
        // With the flag on, the device info goes on the request; otherwise it goes on the account.
        if (AppFlagHolder.getInstance().isQuavavioEnabled()) {
            getNounceRequest.setDeviceInfo(deviceData);
        } else {
            account.setDeviceInfo(deviceData);
        }

        getNounceRequest.setFdCustomerId(responseDetails.getFdCustomerId());

        ReferenceToken referenceToken = new ReferenceToken();
        referenceToken.setTokenType(responseDetails.getTokenType());
        getNounceRequest.setReferenceToken(referenceToken);


        getNounceRequest.setAccount(account);

        return getNounceRequest;
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void onDataSelect(int yearVal, int monthOfYear) {
        // monthOfYear is zero-based, and the year shows as its third and fourth digits:
        // monthOfYear 2 becomes 03. yearVal needs at least four digits, or substring throws.
        expDateEt.setText((String.format("%02d", monthOfYear + 1)) + "/" +
                (String.valueOf(yearVal).substring(2, 4)));
        // selectedYear keeps the full year for validateExpiryDate, while the field shows only two
        // digits.
        selectedYear = yearVal;
        UiUtils.clearFieldError(MplAddPaymentCardActivity.this, expDateEt, expDtErrorTv);
        selectedMonth = monthOfYear;

        // Focus moves on to the security code and the keyboard is shown for it.
        securityCodeEt.requestFocus();
        UiUtils.showKeyboard(MplAddPaymentCardActivity.this);
    }

    @Override
    public void onNounceResponse(Response<GetNounceResponse> response) {
        // Only a successful response with a body is handled here. Guest checkout goes to
        // handleGCONounceResponse; other flows pass along the 3DS data gathered while the request
        // was built.
        if (response.isSuccessful() && response.body() != null) {
            if (responseDetails != null) {
                if (isFromGCOFlow) {
                    mplAddPaymentCardController.handleGCONounceResponse(response.body(), responseDetails,
                            cardType, true);
                } else {
                    mplAddPaymentCardController
                            .handleGetNounceResponse(response.body(), responseDetails, deviceData, authRequestParams,additionalInfoList);
                }
            }

        }
    }

    /**
     * The bank's challenge ended with a result (ChallengeListener): the card is added with it.
     */
    public void submitChallengeResult(String cres, String transactionId) {
        mplAddPaymentCardController.submitChallengeResult(cres, transactionId);
    }

    @Override
    public void onNounceErrorResponse(Response<GetNounceResponse> response) {
        // Progress is hidden before the error is handled, so the indicator does not stay over it.
        UiUtils.hideProgress();
        UiUtils.handleErrorResponse(this, response);
    }

    @Override
    public void onNounceFailure(Throwable t) {
        // The throwable's message is reported with the screen tag AddPaymentCardScreen.
        UiUtils.hideProgress();
        UiUtils.reportError(this, t.getMessage(), "AddPaymentCardScreen");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter or the Done action submits the form. The method returns false so the
        // default editor handling also runs.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            // In the isDeutschlandCardMarket market the security code field gets this listener in
            // initUI; its focus is cleared before submitting.
            if (UiUtils.isDeutschlandCardMarket()) {
                securityCodeEt.clearFocus();
            }
            performDoneButtonClick();
        }
        return false;
    }

    /**
     * method for to disable the done button click event for 2 seconds
     */
    @Override
    public void disableDoneButton() {

        // Re-enabled after 2000 ms by a Handler bound to the calling thread's looper.
        doneBtn.setEnabled(false);
        Handler handler = new Handler();
        Runnable runnable = () -> doneBtn.setEnabled(true);
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void handleAddCardFinalServiceCallResponse(CommonResponse commonResponse) {
        if (null != commonResponse) {

            // Status codes are compared as strings: 201 means the card was added, 206 means a 3DS
            // challenge is required. Any other code, or a null response, does nothing here.
            if ("201".equalsIgnoreCase(commonResponse.getStatusCode())) {
                handleBackButtonPress = 0;
                String cardId = null;
                // cardId stays null when the response has no data or no id of the new card. A null
                // cardId later skips setDefaultPayment in showAlertMessage.
                if (commonResponse.getResponseData() != null && !TextUtils.isEmpty(commonResponse.getResponseData().getAccountId())) {
                    cardId = commonResponse.getResponseData().getAccountId();
                }
                // The analytics event depends on the entry point: one for the account screen
                // outside the what's-new path, another for all other paths.
                if (isFromAccountScreen && !isFromWhatsNew) {
                    AnalyticsTracker.get().acctAddCardDone(cardType);
                } else {
                    AnalyticsTracker.get().paymentCardAdded(cardType);
                }
                // An existing customer without PAYMENT_ADDED goes to the controller's success
                // screen. Everyone else updates the profile and sees the confirmation alert, which
                // carries cardId.
                if (PreferenceStore.getInstance(this).getBoolean("EXISTING_CUSTOMER")
                        && !PreferenceStore.getInstance(this).getBoolean("PAYMENT_ADDED")) {
                    mplAddPaymentCardController.navigateToSuccessScreen(true, isFirstTime);
                } else {
                    mplAddPaymentCardController.updatePaymentCardAddedInProfile();
                    showAlertMessage(commonResponse.getMessage(), true, cardId);
                }
                // The result carries the new card id under the CREDIT key. It is set before the
                // user leaves through the alert or the success screen.
                Intent intent = new Intent();
                intent.putExtra(PAYMENT_TYPE_CREDIT, cardId);
                setResult(Activity.RESULT_OK, intent);
                if (PreferenceStore.getInstance(this).getBoolean("IS_WELCOME_MESSAGE")) {
                    FirstFuelApplication.getInstance().setFirstDashboardLoad(true);
                }
            } else if ("206".equalsIgnoreCase(commonResponse.getStatusCode())) {
                // Back presses are blocked from here until a later 201 result resets the counter.
                handleBackButtonPress = 1;
                alertDismiss = false;
                String message = $InternalALPlugin.getStringNoDefaultValue(this, R.string.challenged_flow_desc);

                AnalyticsTracker.get().challengedFlowAlert();
                // The button dismisses the alert, shows progress and cancels the pending automatic
                // start, so the two paths do not both call challengeFlow.
                DialogInterface.OnClickListener mDialogListener = (dialog, which) -> {
                    dialog.dismiss();
                    UiUtils.showProgress(MplAddPaymentCardActivity.this);
                    alertDismiss = true;
                    if (challengeHandler != null) {
                        challengeHandler.removeCallbacksAndMessages(null);
                    }
                    mplAddPaymentCardController.challengeFlow(createTransaction, commonResponse.getResponseData());
                };
                AlertDialog dialog = new AlertDialog.Builder(this, R.style.alertDialogThemeCustom)
                        .setTitle($InternalALPlugin.getStringNoDefaultValue(this, R.string.challenged_flow_title))
                        .setMessage(message)
                        .setPositiveButton($InternalALPlugin.getStringNoDefaultValue(this, R.string.challenged_flow_alert_btn), mDialogListener)
                        .setCancelable(false)
                        .show();
                // The alert is showing right after show(), so the five-second fallback is
                // scheduled. If the fallback fires first, it dismisses the alert, which does not
                // call the button listener, and starts the challenge itself.
                if (dialog != null && (dialog.isShowing() || alertDismiss)) {
                    challengeHandler = new Handler();
                    challengeHandler.postDelayed(() -> {
                        // Continue with the challenge flow after 5 seconds
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                                    AppLog.getLineNumber(), e);
                        }
                        // Runs five seconds after the alert appears, unless the button has removed
                        // this callback first.
                        mplAddPaymentCardController.challengeFlow(createTransaction, commonResponse.getResponseData());

                    }, 5000);
                }
            }
        }
    }

    public DateDialogCallback getOnDialogCallListener() {
        return onDialogCallListener;
    }

    public void setOnDialogCallListener(DateDialogCallback listener) {
        this.onDialogCallListener = listener;
    }

    /**
     * used for showing alert messages for exceptional scenarios
     *
     * @param message String
     * @param isFinish boolean
     */
    @Override
    public void showAlertMessage(String message, final boolean isFinish, final String cardId) {
        FirstFuelApplication.getInstance().setDashboardRefresh(true);
        // Any earlier alert from this method is closed first, so only the newest message is on
        // screen.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        String title = null;

        // Only the network error prompt gets a title; other messages show without one. message
        // must not be null here.
        if (message.equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(FirstFuelApplication.getInstance(),
                R.string.network_error_prompt2))) {

            title = $InternalALPlugin.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.network_error);
        }

        // Method call for to show alert dialog
        DialogInterface.OnClickListener mDialogListener = (dialog, which) -> {
            dialog.cancel();
            // Without isFinish, the button only closes the alert.
            if (isFinish) {
                FirstFuelApplication.getInstance().setmIsCardAdded(true);
                if (isFirstTime) {
                    FirstFuelApplication.getInstance().setFirstDashboardLoad(true);
                }
                // A pending IS_FROM_PAY_DETAIL_CARD flag is consumed and the screen simply
                // finishes.
                if (PreferenceStore.getInstance(this).getBoolean("IS_FROM_PAY_DETAIL_CARD")) {
                    PreferenceStore.getInstance(this).putBoolean("IS_FROM_PAY_DETAIL_CARD", false);
                    finish();
                } else {
                    // When a card id is known, this is not the first card, and either cached
                    // payment list is empty, the controller makes the new card the default.
                    // Otherwise the entry point decides how the screen exits.
                    if (cardId != null && !isFirstTime && (AppFlagHolder.getInstance().getPaymentPickerList().isEmpty() ||
                            AppFlagHolder.getInstance().getPaymentAccountList().isEmpty())) {
                        mplAddPaymentCardController.setDefaultPayment(cardId);
                    } else {
                        // The launching intent is set as the result, replacing the card id result
                        // set in handleAddCardFinalServiceCallResponse.
                        setResult(Activity.RESULT_OK, getIntent());
                        // Dashboard callers go home through the controller, account screen callers
                        // finish with a slide transition, and all others just finish.
                        if (isFromDashBoard) {
                            mplAddPaymentCardController.launchHomeActivity();
                        } else if (isFromAccountScreen) {
                            finish();
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            finish();
                        }
                    }
                }

            }
        };
        mDialog = new AlertDialog.Builder(this, R.style.alertDialogThemeCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton($InternalALPlugin.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), mDialogListener)
                .setCancelable(false)
                .show();

    }

    @Override
    public boolean isFromDashBoard() {
        return isFromDashBoard;
    }

    @Override
    public boolean isFromAccountScreen() {
        return isFromAccountScreen;
    }

    @Override
    public void clearAllField() {

        try {
            cardNoEt.setText("");
            nameEt.setText("");
            expDateEt.setText("");
            securityCodeEt.setText("");

            address1EditText.setText("");
            streetAddrEt.setText("");
            localityEt.setText("");

            cityEt.setText("");
        } catch (Exception e) {
            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), e);
        }
    }

    /**
     * @param editText  EditText
     * @param editable  Editable
     * @param errorView TextView
     */
    @Override
    public void onFieldTextChanged(EditText editText,
                                                  Editable editable,
                                                  TextView errorView) {
        // Called with the edited field and its error view. Each branch only clears that field's
        // error once the text is non-empty; card number and security code also need a digit.
        final int id = editText.getId();
        if (id == R.id.payment_name_et) {
            if (editable.length() != 0) {
                UiUtils.clearFieldError(MplAddPaymentCardActivity.this, nameEt, nameErrorTv);
            }
        } else if (id == R.id.payment_cardno_et) {
            if (editable.length() != 0) {
                if (UiUtils.hasDigit(editable.toString())) {
                    UiUtils.clearFieldError(MplAddPaymentCardActivity.this, cardNoEt, cardNoErrorTv);
                }
            }
        } else if (id == R.id.payment_expdate_et) {
            if (editable.length() != 0) {
                UiUtils.clearFieldError(MplAddPaymentCardActivity.this,
                        expDateEt, expDtErrorTv);
            }
        } else if (id == R.id.payment_security_code_et) {
            if (editable.length() != 0) {
                if (UiUtils.hasDigit(editable.toString())) {
                    UiUtils.clearFieldError(MplAddPaymentCardActivity.this,
                            securityCodeEt, securityCodeErrorTv);
                }
            }
        } else if (id == R.id.payment_bill_address_postcode || id == R.id.payment_bill_address_line1) {
            setSearchIconOnPostCodeEdited(editable);
        } else if (id == R.id.payment_bill_address_street) {
            if (editable.length() != 0) {
                UiUtils.clearFieldError(MplAddPaymentCardActivity.this,
                        streetAddrEt, streetAddErrorTv);
            }
        } else if (id == R.id.payment_bill_address_city) {
            if (editable.length() != 0) {
                UiUtils.clearFieldError(MplAddPaymentCardActivity.this,
                        cityEt, cityErrorTv);
            }
        } else if (id == R.id.payment_bill_address_country) {
            if (editable.length() != 0) {
                UiUtils.clearFieldError(MplAddPaymentCardActivity.this,
                        countryEt, countryErrorTv);
            }
        } else if (id == R.id.payment_bill_address_state) {
            if (editable.length() != 0) {
                UiUtils.clearFieldError(MplAddPaymentCardActivity.this,
                        stateEt, stateErrorTv);
            }
        } else if (id == R.id.payment_bill_address_zipcode) {
            if (editable.length() != 0) {
                UiUtils.clearFieldError(MplAddPaymentCardActivity.this,
                        zipCodeEditText, zipCodeErrorTv);
            }
        }
    }

    /**
     * handles the post code search icon activation
     *
     * @param editable Editable
     */
    private void setSearchIconOnPostCodeEdited(Editable editable) {
        if (editable.length() != 0) {
            UiUtils.clearFieldError(MplAddPaymentCardActivity.this,
                    address1EditText, address1ErrorTv);
        }
        String postCode = "";

        postCode = address1EditText.getText().toString();

        // An empty field disables the search icon and swaps its image. Any text, even just spaces,
        // enables it.
        if (("").equals(postCode)) {
            searchIv.setImageResource(R.drawable.search_disable);
            searchIv.setEnabled(false);
        } else {
            searchIv.setImageResource(R.drawable.search_enable);
            searchIv.setEnabled(true);
        }

    }

    @Override
    public void onBackPressed() {
        // While a 206 challenge is pending the counter is 1 and back presses are ignored.
        // Otherwise the activity finishes first, and then the controller handles the navigation.
        if (handleBackButtonPress == 0) {
            super.onBackPressed();
            mplAddPaymentCardController.backPressed(isFromGCOFlow, isFromAccountScreen, isFirstTime);
        }
    }

    /**
     * makes the card detail fields editable or not
     *
     * @param isEditable boolean
     */
    private void activateCardEditableFields(boolean isEditable) {
        // Any of these fields may be unbound depending on locale, hence each null check. The
        // expiry field also drops its click listener when locked, so the date dialog cannot open.
        try {
            if (nameEt != null) {
                nameEt.setClickable(isEditable);
                nameEt.setFocusable(isEditable);
                nameEt.setFocusableInTouchMode(isEditable);
            }
            if (expDateEt != null) {
                expDateEt.setClickable(isEditable);
                expDateEt.setFocusable(isEditable);
                expDateEt.setFocusableInTouchMode(isEditable);
                if (isEditable) {
                    expDateEt.setOnClickListener(this);
                } else {
                    expDateEt.setOnClickListener(null);
                }
            }
            if (securityCodeEt != null) {
                securityCodeEt.setClickable(isEditable);
                securityCodeEt.setFocusable(isEditable);
                securityCodeEt.setFocusableInTouchMode(isEditable);
            }
            if (address1EditText != null) {
                address1EditText.setClickable(isEditable);
                address1EditText.setFocusable(isEditable);
                address1EditText.setFocusableInTouchMode(isEditable);
            }
            if (address2EditText != null) {
                address2EditText.setClickable(isEditable);
                address2EditText.setFocusable(isEditable);
                address2EditText.setFocusableInTouchMode(isEditable);
            }
            if (cityEt != null) {
                cityEt.setClickable(isEditable);
                cityEt.setFocusable(isEditable);
                cityEt.setFocusableInTouchMode(isEditable);
            }
            if (stateEt != null) {
                stateEt.setClickable(isEditable);
                stateEt.setFocusable(isEditable);
                stateEt.setFocusableInTouchMode(isEditable);
            }
            if (zipCodeEditText != null) {
                zipCodeEditText.setClickable(isEditable);
                zipCodeEditText.setFocusable(isEditable);
                zipCodeEditText.setFocusableInTouchMode(isEditable);
            }
        } catch (Exception e) {
            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), e);
        }
    }

    /**
     * enables or disables the security code field
     *
     * @param isEnabled boolean
     */
    private void enableDisableCVV(boolean isEnabled) {
        // Locks or unlocks the security code field. setCardTypeImage unlocks it once a card type
        // is recognised.
        securityCodeEt.setClickable(isEnabled);
        securityCodeEt.setFocusable(isEnabled);
        securityCodeEt.setFocusableInTouchMode(isEnabled);
    }

    /**
     * for identifying the supported card types or not supported card types
     *
     * @param obj
     * @param fontType boolean
     */
    private void setCardTypeImage(String obj, final boolean fontType) {
        // fontType is false from the card-number watcher. Fewer than four characters therefore
        // reset every brand icon to full opacity and leave cardType unchanged.
        if (obj.length() < 4 && !fontType) {
            if (obj.length() < 4) {
                visaCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                masterCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                amexCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                discoverCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
            }

        } else {
            // Four or more characters set cardType, highlight its icon, unlock the fields and cap
            // the number at 23 characters, which hold, for example, 19 digits plus the 4 spaces
            // the watcher inserts. setFilters replaces any earlier filters on the field.
            final String cardTypeIs = UiUtils.getCardType(obj);
            cardType = cardTypeIs;
            highLightCardImage(cardType);
            enableDisableCVV(true);
            activateCardEditableFields(true);
            cardNoEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});

        }

    }

    /**
     * highlights the image of the card
     *
     * @param obj String
     */
    private void highLightCardImage(String obj) {
        // PaymentType.valueOf throws IllegalArgumentException for a name that is not a PaymentType
        // constant, so UiUtils.getCardType must return one of those names. Every branch caps the
        // security code at 4 characters; the exact length per type is enforced in
        // validateSecurityCode.
        switch ( PaymentType.valueOf(obj)) {
            // NONE dims all four icons. Each other case dims every icon except the matching brand.
            case NONE:
                visaCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                masterCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                amexCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                discoverCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                InputFilter[] filterArrayNone = new InputFilter[1];
                filterArrayNone[0] = new InputFilter.LengthFilter(4);
                securityCodeEt.setFilters(filterArrayNone);
                break;
            case VISA:
                visaCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                masterCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                amexCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                discoverCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                InputFilter[] filterArrayvisa = new InputFilter[1];
                filterArrayvisa[0] = new InputFilter.LengthFilter(4);
                securityCodeEt.setFilters(filterArrayvisa);
                break;
            case MASTERCARD:
                masterCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                visaCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                amexCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                discoverCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                InputFilter[] filterArrayMaster = new InputFilter[1];
                filterArrayMaster[0] = new InputFilter.LengthFilter(4);
                securityCodeEt.setFilters(filterArrayMaster);
                break;
            case AMEX:
                amexCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                visaCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                masterCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                discoverCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                InputFilter[] filterArrayAmex = new InputFilter[1];
                filterArrayAmex[0] = new InputFilter.LengthFilter(4);
                securityCodeEt.setFilters(filterArrayAmex);
                break;
            case DISCOVER:
                discoverCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                masterCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                amexCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                visaCardIv.setImageAlpha(GREYED_ALPHA_VALUE);
                InputFilter[] filterArrayDiscover = new InputFilter[1];
                filterArrayDiscover[0] = new InputFilter.LengthFilter(4);
                securityCodeEt.setFilters(filterArrayDiscover);
                break;

        }

    }

    /**
     * Initializing UI
     */
    private void initUI() {
        //darken the statusbar color
        UiUtils.setStatusBarColor(MplAddPaymentCardActivity.this, R.color.notification_status_bar);
        // The consent views are set up only outside guest checkout. consentCheckBox stays unset
        // there, and performDoneButtonClick skips the consent check in that flow.
        if (!isFromGCOFlow) {
            RelativeLayout consentViewLyt = findViewById(R.id.card_consent_view_lyt);
            consentViewLyt.setVisibility(View.VISIBLE);
            consentInfoIcon = findViewById(R.id.consent_info_icon);
            consentInfoIcon.setOnClickListener(this);
            consentCheckBox = findViewById(R.id.card_consent_checkBox);
            consentCheckBox.setOnClickListener(this);
        }

        headerText = findViewById(R.id.header_text);
        headerSkipBtn = findViewById(R.id.header_right_txt);
        headerCancelBtn = findViewById(R.id.header_left_txt);

        nameErrorTv = findViewById(R.id.payment_name_validation_txt);
        cardNoErrorTv = findViewById(R.id.payment_cardno_validation_txt);
        expDtErrorTv = findViewById(R.id.payment_expdt_validation_txt);
        securityCodeErrorTv = findViewById(R.id.payment_secCode_validation_txt);
        streetAddErrorTv = findViewById(R.id.payment_streetAdr_validation_txt);
        cityErrorTv = findViewById(R.id.payment_city_validation_txt);
        countryErrorTv = findViewById(R.id.payment_country_validation_txt);
        searchIv = findViewById(R.id.search_icon);
        doneBtn = findViewById(R.id.payment_done_btn);
        // The isDeutschlandCardMarket market hides the billing sections and their info icon; the
        // address fields are still bound further down.
        if (UiUtils.isDeutschlandCardMarket()) {
            findViewById(R.id.payment_bill_address1_lyt).setVisibility(View.GONE);
            findViewById(R.id.payment_bill_country_address_lyt).setVisibility(View.GONE);
            findViewById(R.id.payment_bill_country_locality_lyt).setVisibility(View.GONE);
            findViewById(R.id.payment_bill_address2_lyt).setVisibility(View.GONE);
            findViewById(R.id.billing_details_info_lyt).setVisibility(View.GONE);
            consentInfoIcon.setVisibility(View.GONE);
            // The consent info icon is hidden here, so its text stands under the box instead.
            ((TextView) findViewById(R.id.card_consent_text_view)).setText($InternalALPlugin.getStringNoDefaultValue(this, R.string.card_consent_info_text));

        }
        // Done clicks reach onClick through an OnSingleClickListener built with this activity and
        // 3000.
        doneBtn.setOnClickListener(new OnSingleClickListener(this, 3000));
        searchIv.setOnClickListener(MplAddPaymentCardActivity.this);
        searchIv.setContentDescription($InternalALPlugin.getStringNoDefaultValue(MplAddPaymentCardActivity.this, R.string.search_btn_txt));
        searchIv.setVisibility(UiUtils.isDeutschlandCardMarket() ? View.GONE : View.VISIBLE);


        LinearLayout cardScanLayout = findViewById(R.id.payment_scan_lyt);
        cardScanLayout.setOnClickListener(MplAddPaymentCardActivity.this);
        ImageView card_cam_btn = findViewById(R.id.payment_cam_btn);
        View add_payment_scan_lyt = findViewById(R.id.add_payment_scan_lyt);
        add_payment_scan_lyt.setOnClickListener(this);
        card_cam_btn.setOnClickListener(MplAddPaymentCardActivity.this);
        expDateEt = findViewById(R.id.payment_expdate_et);
        expDateEt.setOnClickListener(MplAddPaymentCardActivity.this);
        nameEt = findViewById(R.id.payment_name_et);
        nameEt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The name is limited to 30 characters and to what
        // UiUtils.TEXT_INPUT_FILTER lets through.
        InputFilter.LengthFilter lengthFilter= new InputFilter.LengthFilter(30);
        nameEt.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER,
                lengthFilter});
        nameEt.addTextChangedListener(new FieldTextWatcher(this, nameEt, nameErrorTv));
        // The card number gets AddOnTextChangeListener instead of FieldTextWatcher; that watcher
        // formats the number and detects the card type.
        final int editTextId = R.id.payment_cardno_et;
        cardNoEt = findViewById(editTextId);
        cardNoEt.addTextChangedListener(new AddOnTextChangeListener(editTextId));
        // Long press is turned off and paste is blocked through UiUtils.preventPaste, so changes
        // arrive through typing and pass the watcher.
        cardNoEt.setLongClickable(false);
        UiUtils.preventPaste(cardNoEt);
        securityCodeEt = findViewById(R.id.payment_security_code_et);
        if (UiUtils.isDeutschlandCardMarket()) {
            securityCodeEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            securityCodeEt.setOnEditorActionListener(this);
        }
        // The security code is shown masked by AsteriskPasswordTransformationMethod.
        securityCodeEt.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        securityCodeEt.addTextChangedListener(new FieldTextWatcher(this, securityCodeEt, securityCodeErrorTv)

        );
        cityEt = findViewById(R.id.payment_bill_address_city);
        cityEt.setFilters(new InputFilter[]{filterRestrictSpecialCharater, new InputFilter.LengthFilter(50)});
        countryEt = findViewById(R.id.payment_bill_address_country);
        countryEt.setEnabled(true);
        // The country is prefilled from resources, so validateCountry passes unless the user
        // clears it.
        countryEt.setText(getResources().getText(R.string.payment_country));
        cityEt.addTextChangedListener(new FieldTextWatcher(this, cityEt, cityErrorTv)
        );
        countryEt.addTextChangedListener(new FieldTextWatcher(this, countryEt, countryErrorTv)
        );
        // Enter or Done on the country field submits the form through onEditorAction.
        countryEt.setOnEditorActionListener(this);


        headerSkipBtn.setOnClickListener(this);
        headerCancelBtn.setOnClickListener(this);
        visaCardIv = findViewById(R.id.visa_icon);
        masterCardIv = findViewById(R.id.master_icon);
        amexCardIv = findViewById(R.id.amex_icon);
        discoverCardIv = findViewById(R.id.discover_icon);
        ImageView cvvInfoIcon = findViewById(R.id.payment_cvv_info_icon);
        cvvInfoIcon.setOnClickListener(this);
        ImageView paymentInfoIcon = findViewById(R.id.payment_billing_info_icon);
        paymentInfoIcon.setVisibility(View.VISIBLE);
        paymentInfoIcon.setOnClickListener(this);
        headerBackBtn = findViewById(R.id.header_back_btn);
        headerBackBtn.setOnClickListener(this);
        // Focusing the expiry field also opens the date dialog, so moving into it works like a
        // tap.
        expDateEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);
                onDialogCallListener.onDialogCall(selectedYear, selectedMonth);
            }
        });


        // The locale decides which address views are looked up; the views of the other set are not
        // looked up here.
        if (AppConstants.getLocale().equalsIgnoreCase("en-US") && !UiUtils.isDeutschlandCardMarket()) {
            address1EditText = findViewById(R.id.payment_bill_address_line1);
            address1ErrorTv = findViewById(R.id.payment_addrline1_validation_txt);
            address1EditText.addTextChangedListener(new FieldTextWatcher(this, address1EditText, address1ErrorTv));

            address2EditText = findViewById(R.id.payment_bill_address_line2);

            stateEt = findViewById(R.id.payment_bill_address_state);
            stateEt.setInputType(InputType.TYPE_CLASS_TEXT);

            // The state is upper-cased and limited to two characters.
            stateEt.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new
                    InputFilter.LengthFilter(2)});

            stateErrorTv = findViewById(R.id.payment_state_validation_txt);
            stateEt.addTextChangedListener(new FieldTextWatcher(this, stateEt, stateErrorTv));

            zipCodeEditText = findViewById(R.id.payment_bill_address_zipcode);
            zipCodeErrorTv = findViewById(R.id.payment_zipcode_validation_txt);
            zipCodeEditText.addTextChangedListener(new FieldTextWatcher(this, zipCodeEditText, zipCodeErrorTv));
            // The zip field accepts numbers only.
            zipCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

            address2EditText.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER,
                    new InputFilter.LengthFilter(50)});

        } else {
            address1EditText = findViewById(R.id.payment_bill_address_postcode);
            address1ErrorTv = findViewById(R.id.payment_posCode_validation_txt);
            localityEt = findViewById(R.id.payment_bill_address_locality);
            address1EditText.addTextChangedListener(new FieldTextWatcher(this, address1EditText, address1ErrorTv));
            streetAddrEt = findViewById(R.id.payment_bill_address_street);


            streetAddrEt.addTextChangedListener(new FieldTextWatcher(this, streetAddrEt, streetAddErrorTv));

            streetAddrEt.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER});

            // This listener is replaced below, because a TextView holds only one editor action
            // listener.
            address1EditText.setOnEditorActionListener((v, actionId, event) -> {
                address1EditText.requestFocus();
                return true;
            });
        }
        address1EditText.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER, new InputFilter.LengthFilter(8)});

        // These two markets use the whitelist filter above for street and locality; other markets
        // use UiUtils.TEXT_INPUT_FILTER. Both are capped at 50 characters.
        if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
            streetAddrEt.setFilters(new InputFilter[]{filterRestrictSpecialCharater, new InputFilter.LengthFilter(50)});


        } else {
            streetAddrEt.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER, new InputFilter.LengthFilter(50)});

        }
        if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
            localityEt.setFilters(new InputFilter[]{filterRestrictSpecialCharater, new InputFilter.LengthFilter(50)});
        } else {
            localityEt.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER, new InputFilter.LengthFilter(50)});
        }
        // Next on the card number opens the date dialog directly, since the expiry is picked
        // rather than typed.
        cardNoEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                onDialogCallListener.onDialogCall(selectedYear, selectedMonth);
                return true;
            } else {
                return false;
            }
        });
        // Next on city only hides the keyboard and consumes the action.
        cityEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                UiUtils.hideKeyboard(MplAddPaymentCardActivity.this);
                return true;
            } else {
                return false;
            }
        });
        // Search on address1EditText starts the postcode lookup; other actions fall back to
        // default handling.
        address1EditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchcall();
                return true;
            }
            return false;
        });
        // Brand icons are hidden for brands that Config does not support.
        initializeSDKConfig();
    }

    private void initializeSDKConfig() {
        try {
            visaCardIv.setVisibility(Config.isVisaCardSupported() ? View.VISIBLE : View.GONE);
            masterCardIv.setVisibility(Config.isMastercardCardSupported() ? View.VISIBLE : View.GONE);
            amexCardIv.setVisibility(Config.isAMEXCardSupported() ? View.VISIBLE : View.GONE);
            discoverCardIv.setVisibility(Config.isDiscoverCardSupported() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), e);
        }
    }

    /**
     * used for shwoing the cancel button on the header
     */
    private void showCancelBtn() {
        // The skip button becomes INVISIBLE, so it keeps its space in the header.
        headerCancelBtn.setVisibility(View.VISIBLE);
        headerCancelBtn.setText($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
        headerCancelBtn.setTextColor(ContextCompat.getColor(this, R.color.cancel_text_button_blue));
        headerCancelBtn.setContentDescription($InternalALPlugin.getStringNoDefaultValue(this,
                R.string.global_cancel_btn_txt));

        headerSkipBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // For the same two markets, window settings are applied in onResume and cleared here.
        if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
            UiUtils.clearWindowSettings(this);
        }
    }

    /***This method fetches zipcode details if the user entered.
     * If the user demands zipcode fetch, they will be navigated to address lookup activity.
     * Else an alert asks for the post code
     */
    private void handledPostCodeSearch() {
        String postCode = "";
        postCode = address1EditText.getText().toString();


        // The lookup needs at least 5 characters; 4 characters or a blank field show the
        // enter-post-code message instead. The length check counts the untrimmed text, while the
        // extra sends the trimmed text.
        if (!TextUtils.isEmpty(postCode) && (postCode.trim().length() != 0)) {
            if (address1EditText.getText().toString().length() >= 5) {
                Intent intent = new Intent(MplAddPaymentCardActivity.this, MplAddressLookUpActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("POSTALCODE", address1EditText.getText().toString().trim());
                intent.putExtras(bundle);
                address1EditText.requestFocus();

                // The result comes back through the callback registered in onCreate.
                activityResultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                UiUtils.showMessage(MplAddPaymentCardActivity.this, $InternalALPlugin.getStringNoDefaultValue(this, R.string.enter_post_code));
            }
        } else {
            UiUtils.showMessage(MplAddPaymentCardActivity.this, $InternalALPlugin.getStringNoDefaultValue(this, R.string.enter_post_code));
        }

    }

    /**
     * on resume of this activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Stopped again on every resume outside guest checkout, as in onCreate.
        if (!isFromGCOFlow) {
            countDownTimer.stopTimer();
        }
        if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
            UiUtils.applyWindowSettings(this);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable. A release within that drawable's
        // width from the field's right edge opens the security code info.
        if (event.getAction() == MotionEvent.ACTION_UP)
            if (securityCodeEt.getCompoundDrawables()[2] != null)
                if (event.getRawX() >= (securityCodeEt.getRight() - securityCodeEt.getCompoundDrawables()[2].getBounds().width())) {
                    showCvvInfoPopUp();
                    return true;
                }
        return false;
    }

    /**
     * Shows where a card's security code is, over the screen.
     */
    private void showCvvInfoPopUp() {
        // A plain Dialog without a title shows the card image and closes on its button.
        final Dialog alertCvvDialog = new Dialog(MplAddPaymentCardActivity.this);
        alertCvvDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertCvvDialog.setContentView(R.layout.payment_info_dialog);
        final ImageView paymentImage = alertCvvDialog.findViewById(R.id.info_payment_iv);
        paymentImage.setImageResource(R.drawable.card_view);
        final Button gotIt = alertCvvDialog.findViewById(R.id.info_dialog_gotit_btn);
        gotIt.setOnClickListener(view -> alertCvvDialog.dismiss());
        alertCvvDialog.show();
    }

    /**
     * Adding on text listener for card number
     */
    private class AddOnTextChangeListener implements TextWatcher {
        /**
         * Card numbers are shown in groups of GROUP_SIZE digits separated by one space.
         */
        final char SPACE_CHAR = ' ';
        final String SPACE_STRING = String.valueOf(SPACE_CHAR);
        final int GROUP_SIZE = 4;
        /**
         * Matches text that is already formatted: full groups of four digits, each followed by one
         * space, then up to four digits and no trailing space. 1234 5678 matches; 12345 does not.
         */
        final String regexp = "^(\\d{4}\\s)*\\d{0,4}(?<!\\s)$";
        private final int editTextId;
        /**
         * Set while the watcher edits the text itself, because each delete and insert calls
         * afterTextChanged again; those nested calls skip the reformatting.
         */
        private boolean isUpdating;

        AddOnTextChangeListener(int editTextId) {
            isUpdating = false;
            this.editTextId = editTextId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Ignore Empty Block
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Ignore Empty Block
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // In guest checkout, every card-number edit restarts the countdown with 300000.
            if (isFromGCOFlow) {
                countDownTimer.restartTimer(300000, MplAddPaymentCardActivity.this);
            }
            handleDisplayOfErrorTextForEachEntry(editTextId, editable);
            checkForEmptyFieldAfterTextChanged();
            if (editTextId == R.id.payment_cardno_et) {
                String payeeCode;
                // Type detection reads a prefix. Over 6 characters, spaces are stripped and 6
                // digits taken, so 1234 56 gives 123456. With 4 to 6 characters, the first 4 are
                // taken as typed. With 3, setCardTypeImage only resets the icons.
                if (editable.toString().length() > 6) {
                    payeeCode = editable.toString().replace(" ", "").substring(0, 6);
                    setCardTypeImage(payeeCode, false);

                } else if (editable.toString().length() >= 4) {
                    payeeCode = editable.toString().substring(0, 4);
                    setCardTypeImage(payeeCode, false);
                } else if (editable.toString().length() >= 3) {
                    payeeCode = editable.toString().substring(0, 3);
                    setCardTypeImage(payeeCode, false);
                } else {
                    visaCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                    masterCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                    amexCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                    discoverCardIv.setImageAlpha(DEFAULT_ALPHA_VALUE);
                }
                String s = editable.toString();
                // Reformatting runs only for text that does not already match regexp, and never
                // inside its own nested calls.
                if (!isUpdating && !s.matches(regexp)) {
                    isUpdating = true;
                    LinkedList<Integer> indexes = new LinkedList<>();
                    // Space positions are collected left to right and deleted from the right, so
                    // each deletion leaves the remaining positions valid.
                    int i = s.indexOf(SPACE_CHAR);
                    while (i >= 0) {
                        indexes.offerLast(i);
                        i = s.indexOf(SPACE_CHAR, i + 1);
                    }
                    while (!indexes.isEmpty()) {
                        int index = (int) indexes.removeLast();
                        editable.delete(index, index + 1);
                    }

                    // A space goes before each later group, at i*4 plus the i-1 spaces already
                    // inserted. For 12345 the loop inserts at 4, giving 1234 5, then stops because
                    // 9 is not below length 6. Exactly eight digits get no trailing space, because
                    // 9 equals the new length.
                    i = 0;
                    while (true) {
                        i += 1;
                        if (i * GROUP_SIZE + i - 1 >= editable.length()) {
                            break;
                        }
                        editable.insert(i * GROUP_SIZE + i - 1, SPACE_STRING);
                    }
                    // If the cursor ends just after an inserted space, it moves back before that
                    // space.
                    int position = cardNoEt.getSelectionStart();
                    if (position > 0 && editable.charAt(position - 1) == SPACE_CHAR) {
                        cardNoEt.setSelection(position - 1);
                    }

                    isUpdating = false;
                }
            }
        }
    }
}
