/*
 * Collects a loyalty card number, either typed or read from a barcode scan, plus either a PIN or a
 * date of birth with a security code, and registers the card with the backend. Clicks on the
 * screen's buttons go to onClick, which either toggles between PIN and date-of-birth mode or runs
 * validateInputs. When the input is valid, validateInputs calls submitNewCard, which rewrites the
 * card number and posts it through ApiClient. On success, handleAddCardResponse uses the flags set
 * by readIntentExtras to pick the next screen. Those flags are the only state shared from launch
 * time to the reply.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.card.addcard.AddCardRequest;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * The activity is both the click and the touch listener for its own views, so onClick and onTouch
 * dispatch on the view id.
 */
public class MplAddLoyaltyGermany extends MplCoreActivity implements View.OnClickListener,View.OnTouchListener {
    private final String tag = MplAddLoyaltyGermany.class.getSimpleName();
    /**
     * Request code for the barcode capture activity, matched in onActivityResult; 124 is used for
     * the success screen and 100 for the camera permission.
     */
    private final int scanRequestCode = 9001;
    /**
     * Launch-context flags filled by readIntentExtras and read only in handleAddCardResponse and
     * trackFlowEntry; any flag absent from the intent stays false.
     */
    private boolean skipPaypalInterScreen, firstCard, fuelPaymentSummary, fromDashboard, fromQrCodeScreen, fromPumpScreen, fromOffersScreen;
    private boolean isFromFuellingFlow;
    /**
     * True while the PIN layout is shown; it decides which secondary fields validateInputs checks
     * and what it sends as the account value.
     */
    private boolean loginWithPin = false;
    private ImageView scanCardButton;
    private EditText cardNumberEditText,pinEditText,dobEditText,securityCodeEditText;
    private RelativeLayout pinLayout;
    private LinearLayout dateDetailsLayout;
    private EditText dobInput;
    private TextView headerText,headerLeftText,headerRightText, cardError, pinError, loginWithToggle, dobTextView,securityCodeError, dobDisplay;
    private ImageButton headerBackButton;
    private Button primaryButton,secondaryButton;
    /**
     * Holds either the PIN or "dob|securityCode", built in validateInputs and passed to
     * submitNewCard.
     */
    private String cardNumber, dutchAccount = "";
    /**
     * Set to the current date each time showDatePicker runs, so the picker always opens on today
     * rather than on the last picked date.
     */
    private int dobYear;
    private int dobMonth;
    private int dobDay;
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with Sydalio before the activity uses it.
        super.attachBaseContext(Sydalio.wrap(base));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match, so a cancelled scan leaves the
        // card field untouched.
        if (resultCode == RESULT_OK && requestCode == scanRequestCode) {
            if (data != null && data.hasExtra("SCAN_RESULT")) {
                Barcode barcode = data.getParcelableExtra("SCAN_RESULT");
                String result = barcode.displayValue;
                if (!TextUtils.isEmpty(result)) {
                    // Only all-digit scan values are used; anything else, including an empty
                    // value, is dropped without a message.
                    if (result.matches("[0-9]+")) {
                        if (result.length() > 2) {
                            result = result.trim();
                            if (result.contains(":")) {

                                String s1= result.substring(0, result.indexOf(':'));

                                // A value longer than the loyalty_length resource is ignored
                                // rather than truncated, and the cursor is moved to the end of any
                                // value that is accepted.
                                if (s1.length()<=getResources().getInteger(R.integer.loyalty_length)) {
                                    Sydalio.setText(cardNumberEditText, s1);
                                    cardNumberEditText.setSelection(s1.length());
                                }
                            } else {
                                if (result.length()<=getResources().getInteger(R.integer.loyalty_length)) {
                                    Sydalio.setText(cardNumberEditText, result);
                                    cardNumberEditText.setSelection(result.length());
                                }
                            }

                        }
                    }

                }
            }
        }
        // Code 124 comes back from the success screen started in handleAddCardResponse; an OK
        // there closes this screen with OK too, so the caller sees the card as added.
        if (resultCode == RESULT_OK && requestCode == 124) {
            setResult(RESULT_OK);
            finish();
        }
        // On cancel the result is set but the activity stays open, so the user can retry or leave
        // through goBack, which also reports RESULT_CANCELED.
        if (resultCode == RESULT_CANCELED && requestCode == 124) {
            setResult(RESULT_CANCELED);
        }
    }
    @Override
    public void onBackPressed() {
        // Routes the system back button through the same path as the header buttons.
        goBack();
    }
    @Override
    public void onClick(View view) {
        // The header cancel text and the back arrow both leave the screen, but only the cancel
        // text is tracked as a cancel event.
        if (view.getId() == R.id.header_left_txt || view.getId() == R.id.header_back_btn) {
            if (view.getId() == R.id.header_left_txt) {
                UiUtils.hideKeyboard(this, headerLeftText);
                new AnalyticsTracker().init(this);
                new AnalyticsTracker().trackCancel(MplAddLoyaltyGermany.class.getSimpleName(), true);
            } else {
                UiUtils.hideKeyboard(this, headerBackButton);
            }
            goBack();
        } else if (view.getId() == R.id.paypal_get_started) {
            // Analytics for the submit is recorded after validateInputs whether or not validation
            // passed.
            validateInputs();
            boolean isNineFirstDigitsPresent = loginWithPin;
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackLoyaltySubmit(true);
        } else if (view.getId() == R.id.login_with_btn) {
            // The mode is read from the toggle's current label: if it offers PIN login, switch to
            // PIN mode and relabel it to offer date-of-birth login, and the reverse otherwise.
            if (loginWithToggle.getText().toString().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.login_with_pin))) {
                loginWithPin = true;
                dateDetailsLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.VISIBLE);
                Sydalio.setText(loginWithToggle, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.add_loyalty_login_with_dob), ""));
            } else {
                loginWithPin = false;
                dateDetailsLayout.setVisibility(View.VISIBLE);
                // In date-of-birth mode the PIN layout is INVISIBLE rather than GONE, so it keeps
                // its space in the layout.
                pinLayout.setVisibility(View.INVISIBLE);
                Sydalio.setText(loginWithToggle, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.login_with_pin), ""));

            }
        }else if(view.getId()==R.id.payment_dob_et) {
            Log.d("onClick","called");
            UiUtils.hideKeyboard(this);
            dobEditText.setCursorVisible(false);
        } else if (view.getId() == R.id.scan_card) {
            // The scan button is disabled before the permission check so that repeated taps do not
            // start more than one scan or permission request.
            UiUtils.disableView(findViewById(R.id.scan_card));
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 100 is answered in onRequestPermissionsResult, which starts the
                // scan only when the camera is granted; a denial does nothing further.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        100);
            } else {
                startBarcodeScan();
            }
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views, and setupHeader uses views
        // that initViews assigns.
        this.setContentView(R.layout.add_deutschland_card__login);
        initViews();
        readIntentExtras();
        setupHeader();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starting the scan from here means a first-time grant goes straight to the
                    // camera without a second tap.
                    startBarcodeScan();
                }
            }
        }
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d("onTouch","called");
        // The date picker opens on the press itself, and returning true consumes every touch on
        // the date field, so its own touch handling does not run and no keyboard editing happens
        // there.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
        if (view.getId() == R.id.payment_dob_et) {
            UiUtils.hideKeyboard(this);
            showDatePicker();
        }
    }
        return true;
    }

    /**
     * Each flag is assigned only when its key is present, so missing keys leave the false
     * defaults; both skip_paypal_inter_screen and from_account_screen write skipPaypalInterScreen,
     * and the later key wins when both are present.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("skip_paypal_inter_screen"))
                skipPaypalInterScreen = extras.getBoolean("skip_paypal_inter_screen", false);
            if (extras.containsKey("from_account_screen"))
                skipPaypalInterScreen = extras.getBoolean("from_account_screen", false);
            if (extras.containsKey("fuel_payment_summery"))
                fuelPaymentSummary = extras.getBoolean("fuel_payment_summery", false);
            if (extras.containsKey("First_card"))
                firstCard = extras.getBoolean("First_card");
            if (extras.containsKey("FROM_DASHBOARD"))
                fromDashboard = extras.getBoolean("FROM_DASHBOARD");
            if (extras.containsKey("FROM_PUMP_SCREEN"))
                fromPumpScreen = extras.getBoolean("FROM_PUMP_SCREEN");
            if (extras.containsKey("FROM_QRCODE_SCREEN"))
                fromQrCodeScreen = extras.getBoolean("FROM_QRCODE_SCREEN");
            if (extras.containsKey("FROM_OFFERS_SCREEN"))
                fromOffersScreen = extras.getBoolean("FROM_OFFERS_SCREEN");
            if (extras.containsKey("IS_FROM_FUELLING_FLOW"))
                isFromFuellingFlow = extras.getBoolean("IS_FROM_FUELLING_FLOW", false);
        }
    }

    private void initViews() {

        // The status bar color is set on Lollipop and above, or when UiUtils forces it on older
        // versions.
        if (UiUtils.isLollipopOrAbove() || UiUtils.isStatusBarColorForced())
            UiUtils.setStatusBarColor(this, R.color.app_bkg_color);
        headerBackButton = (ImageButton) findViewById(R.id.header_back_btn);
        headerBackButton.setImageResource(R.drawable.ic_back);
        headerText = findViewById(R.id.header_text);
        headerRightText = findViewById(R.id.header_right_txt);
        headerLeftText = findViewById(R.id.header_left_txt);
        primaryButton = findViewById(R.id.paypal_get_started);
        dobInput = findViewById(R.id.payment_dob_et);
        dobDisplay = findViewById(R.id.payment_dob_tv);
        secondaryButton = findViewById(R.id.paypal_get_started);
        cardNumberEditText = findViewById(R.id.payment_cardno_et);
        cardError = findViewById(R.id.payment_card_validation_txt);
        pinError = findViewById(R.id.payment_pin_validation_txt);
        loginWithToggle = findViewById(R.id.login_with_btn);
        dateDetailsLayout = findViewById(R.id.payment_date_details_lyt);
        dobEditText=findViewById(R.id.payment_dob_et);
        // Long-press is disabled on the date field so the text selection menu cannot be used to
        // edit the picker-set value.
        dobEditText.setLongClickable(false);
        dobEditText.setOnTouchListener(this);
        securityCodeEditText = findViewById(R.id.payment_security_code_et);
        securityCodeError = findViewById(R.id.payment_secCode_validation_txt);
        dobTextView = findViewById(R.id.payment_dob_tv);
        pinLayout=findViewById(R.id.payment_pin_lty);
        pinEditText=findViewById(R.id.payment_pin_et);
        scanCardButton = findViewById(R.id.scan_card);
        scanCardButton.setOnClickListener(this);
        headerRightText.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        dobInput.setOnClickListener(this);
        loginWithToggle.setOnClickListener(this);

        // Each watcher clears that field's error as soon as its text changes, so an error shown by
        // validateInputs lasts only until the user edits the field.
        cardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearFieldError(cardNumberEditText, cardError, Sydalio.getStringNoDefaultValue(MplAddLoyaltyGermany.this, R.string.error_no_pin));
            }
        });

        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearFieldError(pinEditText, pinError, Sydalio.getStringNoDefaultValue(MplAddLoyaltyGermany.this, R.string.error_no_pin));
            }
        });

        securityCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearFieldError(securityCodeEditText, securityCodeError, Sydalio.getStringNoDefaultValue(MplAddLoyaltyGermany.this, R.string.error_no_pin));
            }
        });

        dobEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The date field's error is shown in dobTextView, so clearing it hides that label
                // too.
                clearFieldError(dobEditText, dobTextView, Sydalio.getStringNoDefaultValue(MplAddLoyaltyGermany.this, R.string.error_no_pin));
            }
        });
    }
    private void setupHeader() {
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.dc_setup_txt));
        // Both header text buttons are hidden, which leaves the back arrow as the visible header
        // exit.
        headerLeftText.setVisibility(View.INVISIBLE);
        headerRightText.setVisibility(View.INVISIBLE);
        Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
        headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        headerBackButton.setVisibility(View.VISIBLE);
    }
    /**
     * Records whether the scan began from a first-card flow or from the offers screen; firstCard
     * takes priority, and neither event is sent otherwise.
     */
    private void trackFlowEntry() {
        new AnalyticsTracker().init(getApplicationContext());
        if (firstCard) {
            new AnalyticsTracker().trackFirstCardScan(true);
        } else if (fromOffersScreen) {
            new AnalyticsTracker().trackOffersCardScan(true);
        }
    }
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        dobYear = c.get(Calendar.YEAR);
        dobMonth = c.get(Calendar.MONTH);
        dobDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Day and month are zero-padded to two digits, and monthOfYear is
                        // zero-based, so a month index of 2 becomes "03" and day 5 becomes "05",
                        // giving text of the form yyyy-MM-dd.
                        String day = dayOfMonth < 10 ? "0" + dayOfMonth : ""
                                + dayOfMonth;
                        String month = (monthOfYear + 1) < 10 ? "0"
                                + (monthOfYear + 1) : ""
                                + (monthOfYear + 1);
                        Sydalio.setText(dobInput, year + "-" + month + "-" + day);
                        // The field is made focusable and given focus after a date is picked so
                        // that the cursor can be placed after the new text.
                        dobInput.setFocusable(true);
                        dobInput.setFocusableInTouchMode(true);
                        dobInput.requestFocus();
                        dobInput.setSelection(dobInput.getText().length());

                    }
                }, dobYear, dobMonth, dobDay);
        datePickerDialog.show();
    }
    private void validateInputs() {
        // A non-empty card number is length-checked first; if it fails, only the card error is
        // shown and the secondary fields are not checked.
        if (!TextUtils.isEmpty(cardNumberEditText.getText().toString())) {
            if (isValidCardNumber(cardNumberEditText.getText().toString())) {
                cardNumber = cardNumberEditText.getText().toString();
            } else {
                showFieldError(cardNumberEditText, cardError, Sydalio.getStringNoDefaultValue(this, R.string.error_incorrect_card));
                return;

            }

            // PIN mode sends the PIN as the account value; it must be non-empty, and its content
            // is not checked beyond that.
            if(loginWithPin){
                if (TextUtils.isEmpty(pinEditText.getText().toString())) {
                    showFieldError(pinEditText, pinError,Sydalio.getStringNoDefaultValue(this, R.string.error_no_pin));
                } else {
                    dutchAccount = pinEditText.getText().toString();
                    submitNewCard(dutchAccount, cardNumber);
                }
            }else {
               // Both date-of-birth fields are checked before returning, so both errors can appear
               // at once; only when both are filled is "dob|code" sent.
               boolean  isValid =true;
               if(TextUtils.isEmpty(dobEditText.getText().toString())){
                   isValid =false;
                   showFieldError(dobEditText, dobTextView,Sydalio.getStringNoDefaultValue(this, R.string.error_no_dob));
               }
               if(TextUtils.isEmpty(securityCodeEditText.getText().toString()))
               {
                   isValid =false;
                   showFieldError(securityCodeEditText, securityCodeError,Sydalio.getStringNoDefaultValue(this, R.string.error_no_zip));
               }
               if(isValid){
                   dutchAccount = dobEditText.getText().toString()+"|"+securityCodeEditText.getText().toString();
                   submitNewCard(dutchAccount, cardNumber);

               }


            }
        } else {

            // With an empty card number nothing is submitted, but the mode's secondary fields are
            // still checked, so all missing fields are flagged in one pass.
            if (TextUtils.isEmpty(cardNumberEditText.getText().toString())) {
                showFieldError(cardNumberEditText, cardError, Sydalio.getStringNoDefaultValue(this, R.string.error_no_card));
            }
            if(loginWithPin) {
                if (TextUtils.isEmpty(pinEditText.getText().toString())) {
                    showFieldError(pinEditText, pinError,Sydalio.getStringNoDefaultValue(this, R.string.error_no_pin));
                }
            }
            else{
                if(dobEditText.getVisibility()==View.VISIBLE &&TextUtils.isEmpty(dobEditText.getText().toString())){
                    showFieldError(dobEditText, dobTextView,Sydalio.getStringNoDefaultValue(this, R.string.error_no_dob));
                }
                if(securityCodeEditText.getVisibility()==View.VISIBLE &&TextUtils.isEmpty(securityCodeEditText.getText().toString())){
                    showFieldError(securityCodeEditText, securityCodeError,Sydalio.getStringNoDefaultValue(this, R.string.error_no_zip));
                }


            }
        }

    }
    private void goBack() {
        UiUtils.hideKeyboard(this);
        // The result is set before finish so the caller receives RESULT_CANCELED, and the exit
        // animation is overridden after finish so it applies to this activity's close.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }
    public void startBarcodeScan() {
        trackFlowEntry();
        Intent intent = new Intent(this, MplBarCodeCaptureActivity.class);
        // The capture activity gets autofocus on, flash off, and no pump-screen context; its
        // result comes back to onActivityResult under scanRequestCode.
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("FROM_PUMP_SCREEN", false);
        startActivityForResult(intent, scanRequestCode);
    }
    /**
     * Accepts a length of 10, 13, or 16 and up, and rejects lengths below 10, 11 to 12 and 14 to
     * 15; for example, a length of 17 passes and is later sent unchanged.
     */
    private boolean isValidCardNumber(String cardNumber) {
        return !(cardNumber.length() < 10)
                && !(cardNumber.length() > 10 && cardNumber.length() < 13)
                && !(cardNumber.length() > 13 && cardNumber.length() < 16);
    }
    /**
     * Marks a field as invalid with a red border and shows the message in its paired label;
     * clearFieldError undoes both.
     */
    private void showFieldError(EditText view, TextView textView, String error) {
        view.setBackground(ContextCompat.getDrawable(MplAddLoyaltyGermany.this, R.drawable.edittext_redborder));
        textView.setVisibility(TextView.VISIBLE);
        Sydalio.setText(textView, error);
    }
    /**
     * The first parameter receives the PIN or the "dob|code" value from validateInputs and is sent
     * as the account field, while the card number is rewritten by its length before sending.
     */
    private void submitNewCard(String cardExpiry, String cardNumber) {
        String mUnidoneCardNumber;
        if (!TextUtils.isEmpty(cardNumber)) {
            // Ten digits: the last digit is dropped, the fixed "995" prefix is added and a new
            // check digit is appended, so 10 digits become 3+9+1 = 13.
            if(cardNumber.length() == 10){

                mUnidoneCardNumber = "995" + cardNumber.substring(0, cardNumber.length() - 1);
                mUnidoneCardNumber += UiUtils.loyaltyCheckDigit(mUnidoneCardNumber);
                Logger2.log("test", "new card deatils -->" + mUnidoneCardNumber);

            }else if(cardNumber.length() == 13){

                // Thirteen digits: the last digit is dropped, the first three of the remaining
                // twelve are removed, "308433" is prefixed and a check digit from binCheckDigit is
                // added, giving 6+9+1 = 16 digits.
                mUnidoneCardNumber = cardNumber.substring(0, cardNumber.length() - 1);
                String sb = mUnidoneCardNumber.substring(3, mUnidoneCardNumber.length());
                Log.i("test", "13 digit -->" + mUnidoneCardNumber);
                Log.i("test", "13 digit -->" + sb);

                mUnidoneCardNumber = "308433" + sb;
                mUnidoneCardNumber += UiUtils.binCheckDigit(mUnidoneCardNumber);
                Logger2.log("test", "new card deatils -->" + mUnidoneCardNumber);


            } else if(cardNumber.length() == 16){

                // Sixteen digits: the nine digits between the sixth and the last are kept, "995"
                // is prefixed and a loyalty check digit is added, giving 3+9+1 = 13 digits.
                mUnidoneCardNumber = cardNumber.substring(6, cardNumber.length() - 1);
                Log.i("test", "16 digit -->" + mUnidoneCardNumber);
                mUnidoneCardNumber = "995" + mUnidoneCardNumber;
                mUnidoneCardNumber += UiUtils.loyaltyCheckDigit(mUnidoneCardNumber);
                Logger2.log("test", "new card deatils -->" + mUnidoneCardNumber);

            }else {

                // Any other length, which validation allows only for 17 digits or more, is sent as
                // typed.
                mUnidoneCardNumber = cardNumber;
            }

        } else {

            mUnidoneCardNumber = cardNumber;
        }

        // The progress indicator shown here is hidden in both callbacks, so each outcome of the
        // call ends it.
        UiUtils.showProgress(this);
        // The user id and auth token are read from PreferenceStore at send time; the token is
        // passed through AppConstants.formatAuthToken before building the service.
        String userID = PreferenceStore.getInstance(this).getString("USER_ID");
        String token = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        AddCardRequest addCardRequest = new AddCardRequest();
        addCardRequest.setMuid(mUnidoneCardNumber);
        addCardRequest.setDutchAcc(cardExpiry);
        // The payment type is always "l" for this request.
        addCardRequest.setPaymentType("l");

        ApiClient.getService(AppConstants.formatAuthToken(token))
                .addCard(addCardRequest, RequestParams.buildCustomerRequest(userID)).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                UiUtils.hideProgress();
                // Network or conversion failures report only the throwable's message under the
                // "LoyaltyScreen" label; the screen stays open for a retry.
                UiUtils.reportError(MplAddLoyaltyGermany.this, t.getMessage(), "LoyaltyScreen");
            }

            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                try {
                    UiUtils.hideProgress();
                    // A successful status with an empty body is treated as an error and handed to
                    // handleErrorResponse, like any non-2xx reply.
                    if (response.isSuccessful() && response.body() != null) {
                        handleAddCardResponse(response.body());
                    } else {
                        UiUtils.handleErrorResponse(MplAddLoyaltyGermany.this, response);
                        new AnalyticsTracker().init(MplAddLoyaltyGermany.this);
                    }
                } catch (Exception e) {
                    Logger2.logError(tag, e);
                }
            }
        });
    }
    /**
     * Restores the normal field background, hides the error label and resets its text to the given
     * string; each watcher calls it on every text change.
     */
    private void clearFieldError(EditText view, TextView textView, String stringNoDefaultValue) {
        view.setBackground(ContextCompat.getDrawable(MplAddLoyaltyGermany.this, R.drawable.edittext_pincode_screen));
        textView.setVisibility(TextView.GONE);
        Sydalio.setText(textView, stringNoDefaultValue);
    }
    private void handleAddCardResponse(CommonResponse commonResponse) {
        // The loyalty flag on the application object is set before any screen is chosen, so it is
        // set even when none of the routing branches below is taken.
        FirstFuelApplication.getInstance().setLoyaltyAdded(true);
        // The pre-auth amount screen is shown only if it was never shown before and the screen was
        // opened outside the skip, offers and first-card flows; finishAffinity then clears this
        // task's activities beneath it.
        if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN") && !skipPaypalInterScreen &&
                !fromOffersScreen &&
                !firstCard) {
            Intent intent = new Intent(this, MplSetPreAuthAmountActivity.class);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);
            startActivity(intent);
            finishAffinity();
            if (!fromDashboard) {
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);

            } else {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        } else if (fromOffersScreen || skipPaypalInterScreen || fromDashboard || firstCard) {
            Intent intent = new Intent(this, MplPayPalSuccessfullyActivity.class);
            intent.putExtra("FROM_OFFERS_SCREEN", fromOffersScreen);
            intent.putExtra("from_account_screen", skipPaypalInterScreen);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);
            startActivityForResult(intent, 124);
        } else if (fuelPaymentSummary || isFromFuellingFlow) {
            setResult(Activity.RESULT_OK);
            finish();
        }


    }
}
