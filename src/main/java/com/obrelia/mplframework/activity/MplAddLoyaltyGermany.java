/*
 * Collects a loyalty card number and either a PIN or a date of birth with a postal code, then
 * submits them as an add-card request. The number is typed into three linked fields or scanned as
 * a barcode. The text, key and focus callbacks share dcCardNumberCurrent, numberLength and isEdit
 * to move digits and focus between the fields. On done, the joined number is checked, rewritten
 * with a prefix and check digit, and sent through LoyaltyProvider. The reply arrives later in
 * onEvent, registered in onStart, and the entry flags from the intent decide where success leads.
 */
package com.obrelia.mplframework.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ab.android.utility.EventDispatcher;
import com.adapter.loyalty.LoyaltyProvider;
import com.adapter.loyalty.model.api.response.AddLoyaltyCardAPIResponse;
import com.adapter.loyalty.model.request.AddCardRequest;
import com.adapter.loyalty.utils.AppSessionHeaders;
import com.sydalio.android.$InternalALPlugin;
import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.analytics.AnalyticsTracker;
import com.obrelia.mplframework.FirstFuelApplication;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.enums.ApiResponseStatus;
import com.obrelia.mplframework.listeners.OnSingleClickListener;
import com.obrelia.mplframework.model.profileCompletionModel.ProfileCompletionRequest;
import com.obrelia.mplframework.utils.ApiUtility;
import com.obrelia.mplframework.utils.AppConstants;
import com.obrelia.mplframework.utils.AppFlagHolder;
import com.obrelia.mplframework.utils.CommonUtils;
import com.obrelia.mplframework.utils.PreferenceUtil;
import com.obrelia.mplframework.utils.Utility;
import com.google.android.gms.vision.barcode.Barcode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.EventSubscriber;

/**
 * Activity where user can submit card details.
 *
 */

public class MplAddLoyaltyGermany extends MplTimerActivity implements View.OnClickListener, View.OnTouchListener,
        View.OnKeyListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so the scanner starts once the camera grant arrives.
     */
    private static final int CAMERA_PERMISSION = 100;
    private ImageButton mHeaderBackBtn;
    private TextView mHeaderText, mHeaderSkipBtn, mHeaderCancelBtn, mLoyaltyErrorTv, mLogInWithPin, tvCardInfoText,
            mErrorDobTV, mErrorZipCodeTV, mPinErrorTv;
    private LinearLayout mLytLoginDob;
    /**
     * Entry flags copied from the launching intent in getDataFromIntent. They decide which extras
     * the confirmation screen gets, whether the screen finishes with RESULT_OK, and whether the
     * countdown keeps running. All stay false when the intent has no extras.
     */
    private boolean isFromAccountScreen, mIsFromDashBoard, paymentSummery, isFirstTime, mFromProfileScreen, mIsFromOffers,
            mIsFromPumpScreen, isFromFuellingFlow;
    private EditText mEditDob, mEditZipCode, mEditPin;
    /**
     * dcCardNumberCurrent is the card field last reported by onFocusChange; the text watcher and
     * handleMaximumInputPlaced act on it rather than on the field that fired the callback.
     */
    private EditText dcCardNumber1, dcCardNumber2, dcCardNumber3, dcCardNumberCurrent;
    private RelativeLayout mLytPin;
    /**
     * Re-entry guard for handleMaximumInputPlaced. It is cleared just before that method calls
     * setText, so the nested onTextChanged takes the else branch and sets it back to true instead
     * of deleting a second character.
     */
    public boolean isEdit = true;
    /**
     * True while the PIN layout is shown; it decides whether submission sends the PIN or the date
     * and postal code pair.
     */
    private boolean isPinSelected = false;
    /**
     * Length of the focused card field captured in beforeTextChanged and read afterwards by
     * handleMaximumInputPlaced.
     */
    private int numberLength = 0;

    /**
     * Joined card number saved by validateClubCardEdt and passed to performAddGermanyApi.
     */
    private String muid;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by $InternalALPlugin before the activity uses it; the string
        // lookups in this class also go through that plugin.
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }

    /**
     * Both launchers are registered in onCreate because AndroidX only accepts registration before
     * the activity is started; later launch calls depend on that.
     */
    ActivityResultLauncher<Intent> barcodeCaptureActivityResultLauncher;
    ActivityResultLauncher<Intent> loyaltyRequestActivityResultLauncher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initUI, since every findViewById there depends on it.
        setContentView(R.layout.add_deutschland_card__login);

        initUI();
        // Order matters: getDataFromIntent must run before the timer check below, because
        // isFromPumpScreenOrFuellingFlow reads the flags it sets.
        getDataFromIntent();
        setHeaderUI();

        // Outside the pump and fuelling flows the inherited countdown is stopped; inside them it
        // keeps running and each edit restarts it.
        if (!isFromPumpScreenOrFuellingFlow()) {
            countDownTimer.stopTimer();
        }

        setUnderLineText(tvCardInfoText, $InternalALPlugin.getStringNoDefaultValue(this, R.string.dc_where_to_find_card));

        setUnderLineText(mLogInWithPin, $InternalALPlugin.getStringNoDefaultValue(this, R.string.login_with_pin));

        barcodeCaptureActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only a RESULT_OK scan is read; a cancelled scan leaves the card fields
                        // as they were.
                        if (result.getResultCode() == Activity.RESULT_OK)
                            handleScanResult(result.getData());
                    }
                });

        loyaltyRequestActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultCode = result.getResultCode();
                    // When the confirmation screen returns RESULT_OK, this screen passes RESULT_OK
                    // up with its own launching intent and closes. A cancel only sets
                    // RESULT_CANCELED and keeps this screen open.
                    if (resultCode == Activity.RESULT_OK) {
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                    if (resultCode == Activity.RESULT_CANCELED) {
                        setResult(Activity.RESULT_CANCELED);
                    }
                });
    }

    /**
     * Initializing the UI
     */
    private void initUI() {
        // Both the UK and Germany product types get the darkened status bar colour.
        if (Utility.isProductTypeUk() || Utility.isProductTypeGermany()) {
            Utility.darkenStatusBar(MplAddLoyaltyGermany.this, R.color.notification_status_bar);
        }
        mHeaderBackBtn = findViewById(R.id.header_back_btn);
        mHeaderBackBtn.setImageResource(R.drawable.ic_back);
        mHeaderText = findViewById(R.id.header_text);
        mHeaderSkipBtn = findViewById(R.id.header_right_txt);
        mHeaderCancelBtn = findViewById(R.id.header_left_txt);

        // The done button is the only view whose click goes through OnSingleClickListener, with
        // 3000 as its argument; the click still reaches onClick under the paypal_get_started id.
        Button doneBtn = findViewById(R.id.paypal_get_started);
        mLoyaltyErrorTv = findViewById(R.id.payment_card_validation_txt);
        mPinErrorTv = findViewById(R.id.payment_pin_validation_txt);
        mLogInWithPin = findViewById(R.id.login_with_btn);

        tvCardInfoText = findViewById(R.id.tv_card_info_text);
        mLytLoginDob = findViewById(R.id.payment_date_details_lyt);
        mEditDob = findViewById(R.id.payment_dob_et);

        mEditDob.setHint($InternalALPlugin.getStringNoDefaultValue(MplAddLoyaltyGermany.this.getResources(), R.string.dob));

        mEditZipCode = findViewById(R.id.payment_security_code_et);
        mErrorZipCodeTV = findViewById(R.id.payment_secCode_validation_txt);

        mErrorDobTV = findViewById(R.id.payment_dob_tv);
        mLytPin = findViewById(R.id.payment_pin_lty);
        mEditPin = findViewById(R.id.payment_pin_et);

        mHeaderSkipBtn.setOnClickListener(this);
        mHeaderCancelBtn.setOnClickListener(this);
        mHeaderBackBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(new OnSingleClickListener(this, 3000));
        mLogInWithPin.setOnClickListener(this);

        findViewById(R.id.payment_scan_tv).setOnClickListener(this);
        tvCardInfoText.setOnClickListener(this);

        dcCardNumber1 = findViewById(R.id.dc_card_edit_text_1);
        dcCardNumber2 = findViewById(R.id.dc_card_edit_text_2);
        dcCardNumber3 = findViewById(R.id.dc_card_edit_text_3);

        // All three card fields share this activity as their focus, text and key listener, so each
        // callback works out the field it concerns from dcCardNumberCurrent or the view id.
        dcCardNumber1.setOnFocusChangeListener(this);
        dcCardNumber2.setOnFocusChangeListener(this);
        dcCardNumber3.setOnFocusChangeListener(this);

        dcCardNumber1.addTextChangedListener(this);
        dcCardNumber2.addTextChangedListener(this);
        dcCardNumber3.addTextChangedListener(this);

        dcCardNumber1.setOnKeyListener(this);
        dcCardNumber2.setOnKeyListener(this);
        dcCardNumber3.setOnKeyListener(this);

        // Turning off long press on the card fields removes the long-press text menu, so input
        // reaches them only through typing, deletion and scanning.
        dcCardNumber1.setLongClickable(false);
        dcCardNumber2.setLongClickable(false);
        dcCardNumber3.setLongClickable(false);

        // The first card field takes focus and the keyboard is requested straight away.
        dcCardNumber1.requestFocus();
        showKeyboard(dcCardNumber1);

        mEditPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a PIN resets the countdown in the pump and fuelling flows and clears any
                // PIN error styling.
                if (isFromPumpScreenOrFuellingFlow()) {
                    countDownTimer.restartTimer(300000, MplAddLoyaltyGermany.this);
                }
                changeEditTextBackgroundBack(mEditPin, mPinErrorTv, $InternalALPlugin.getStringNoDefaultValue(MplAddLoyaltyGermany.this, R.string.error_no_pin));
            }
        });

        mEditZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Edits to the postal code reset the countdown in the pump and fuelling flows and
                // remove its red border and error text.
                if (isFromPumpScreenOrFuellingFlow()) {
                    countDownTimer.restartTimer(300000, MplAddLoyaltyGermany.this);
                }
                changeEditTextBackgroundBack(mEditZipCode, mErrorZipCodeTV, $InternalALPlugin.getStringNoDefaultValue(MplAddLoyaltyGermany.this, R.string.error_no_pin));
            }
        });

        // Tapping the date field opens the date picker instead of relying on the keyboard.
        mEditDob.setOnClickListener(view -> showDatePicker());
    }

    /**
     * Extracting the data from intent
     */
    private void getDataFromIntent() {
        // Each flag is read with CommonUtils.getBooleanFromBundle; when the intent has no extras,
        // all flags keep their default of false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromAccountScreen = CommonUtils.getBooleanFromBundle(bundle, "skip_paypal_inter_screen");
            paymentSummery = CommonUtils.getBooleanFromBundle(bundle, "fuel_payment_summery");
            isFromAccountScreen = CommonUtils.getBooleanFromBundle(bundle, "from_account_screen");
            mIsFromDashBoard = CommonUtils.getBooleanFromBundle(bundle, "FROM_DASHBOARD");
            isFirstTime = CommonUtils.getBooleanFromBundle(bundle, "First_card");
            mIsFromPumpScreen = CommonUtils.getBooleanFromBundle(bundle, "FROM_PUMP_SCREEN");
            isFromFuellingFlow = CommonUtils.getBooleanFromBundle(bundle, "IS_FROM_FUELLING_FLOW");

            mIsFromOffers = CommonUtils.getBooleanFromBundle(bundle, "FROM_OFFERS_SCREEN");
            mFromProfileScreen = CommonUtils.getBooleanFromBundle(bundle, "FROM_PROFILE_SCREEN");
        }
    }

    /**
     * Set up the header views
     */
    private void setHeaderUI() {
        // Only the back arrow is visible. Cancel and skip are hidden, although the skip view still
        // gets its text and colour.
        mHeaderText.setText($InternalALPlugin.getStringNoDefaultValue(this.getResources(), R.string.dc_setup_txt));
        mHeaderCancelBtn.setVisibility(View.INVISIBLE);
        mHeaderSkipBtn.setVisibility(View.INVISIBLE);
        mHeaderSkipBtn.setText($InternalALPlugin.getStringNoDefaultValue(this.getResources(), R.string.global_cancel_btn_txt));
        mHeaderSkipBtn.setTextColor(ContextCompat.getColor(MplAddLoyaltyGermany.this, R.color.cancel_text_button_blue));
        mHeaderBackBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Handle the clicks on the screen's views
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Back arrow and cancel both count as skipping the step. The dashboard is flagged for
        // refresh, the profile task is recorded as skipped, and the screen closes with
        // RESULT_CANCELED.
        if (view.getId() == R.id.header_left_txt || view.getId() == R.id.header_back_btn) {
            if (view.getId() == R.id.header_left_txt) {
                Utility.applyBtnAnimation(MplAddLoyaltyGermany.this, mHeaderCancelBtn);
            } else {
                Utility.applyBtnAnimation(MplAddLoyaltyGermany.this, mHeaderBackBtn);
            }
            FirstFuelApplication.getInstance().setDashboardRefresh(true);
            Utility.makeProfileCompletionDone("adddeutschlandcard");
            ApiUtility.updateProfileTask(MplAddLoyaltyGermany.this, new ProfileCompletionRequest("Loyalty onBoarding", "adddeutschlandcard", "skipped"));
            navigateToPreviousScreen();
        } else if (view.getId() == R.id.paypal_get_started) {
            // The completion event is logged before validation, so it is logged even when the
            // fields fail.
            AnalyticsTracker.get().loyaltyComplete();
            performDoneButtonClick();
        } else if (view.getId() == R.id.login_with_btn) {
            handleLoginWithBtn();
        } else if (view.getId() == R.id.payment_dob_et) {
            Utility.hideSoftKeyboard(this);
            mEditDob.setCursorVisible(false);
        } else if (view.getId() == R.id.payment_scan_tv) {
            Utility.applyImageViewAnimationForSSOButtons(findViewById(R.id.payment_scan_tv));
            // Without camera permission, the scanner is started from onRequestPermissionsResult
            // after the grant; with permission it opens at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            } else {
                getPhotoFromCamera();
            }
        } else if (view.getId() == R.id.tv_card_info_text) {
            showCardNumberHelpPopUp();
        }
    }

    /**
     * Switches between PIN and date entry by comparing the link's current label with the
     * login_with_pin string, then relabels the link with the other mode. In PIN mode the date
     * layout is removed with GONE. In date mode the PIN layout is only made INVISIBLE, so it keeps
     * its space.
     */
    private void handleLoginWithBtn() {
        if (isFromPumpScreenOrFuellingFlow()) {
            countDownTimer.restartTimer(300000, MplAddLoyaltyGermany.this);
        }
        if (mLogInWithPin.getText().toString().equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(this, R.string.login_with_pin))) {
            isPinSelected = true;
            mLytLoginDob.setVisibility(View.GONE);
            mLytPin.setVisibility(View.VISIBLE);
            setUnderLineText(mLogInWithPin, $InternalALPlugin.getStringNoDefaultValue(this, R.string.add_loyalty_login_with_dob));
        } else {
            isPinSelected = false;
            mLytLoginDob.setVisibility(View.VISIBLE);
            mLytPin.setVisibility(View.INVISIBLE);
            setUnderLineText(mLogInWithPin, $InternalALPlugin.getStringNoDefaultValue(this, R.string.login_with_pin));
        }
    }

    /**
     * Validate the entered card details on done click
     */
    private void performDoneButtonClick() {
        // checkIsCardNumEmpty is true only when all three fields have text, so both checks passing
        // means a complete number of an accepted length. Otherwise every problem field is flagged
        // in one pass.
        if (checkIsCardNumEmpty() && isValidCard()) {
            validateClubCardEdt();
        } else {
            handleClubCardEdtEmpty();
        }
    }

    /**
     * Validate the club card field
     */
    private void handleClubCardEdtEmpty() {
        // The card error is decided first: an empty field shows error_no_card, and a full number
        // of the wrong length shows error_incorrect_card. The other fields are still checked, so
        // all errors appear together.
        if (!checkIsCardNumEmpty()) {
            changeEditTextBackground(mLoyaltyErrorTv, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_no_card));
        } else if (!isValidCard()) {
            changeEditTextBackground(mLoyaltyErrorTv, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_incorrect_card));
        }
        // In date mode only the date and postal code fields are checked, and only while they are
        // visible; in PIN mode only the PIN is checked.
        if (!isPinSelected) {
            if (mEditDob.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(mEditDob.getText().toString())) {
                    changeEditTextBackground(mEditDob, mErrorDobTV, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_no_dob));
                }
            }
            if (mEditZipCode.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(mEditZipCode.getText().toString())) {
                    changeEditTextBackground(mEditZipCode, mErrorZipCodeTV, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_no_zip));
                }
            }
        } else {
            if (TextUtils.isEmpty(mEditPin.getText().toString())) {
                changeEditTextBackground(mEditPin, mPinErrorTv, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_no_pin));
            }
        }
    }

    /**
     * Validate the club card field
     */
    private void validateClubCardEdt() {
        // muid keeps the three fields joined, so 123, 456 and 7890 give 1234567890.
        if (isValidCard()) {
            muid = getCardNumber();
        } else {
            changeEditTextBackground(mLoyaltyErrorTv, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_incorrect_card));
        }
        // In PIN mode the PIN text itself is sent as the credential; an empty PIN shows the error
        // and nothing is sent.
        if (isPinSelected) {
            if (TextUtils.isEmpty(mEditPin.getText().toString())) {
                changeEditTextBackground(mEditPin, mPinErrorTv, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_no_pin));
            } else {
                performAddGermanyApi(mEditPin.getText().toString(), muid);
            }
        } else {
            handlePinNotSelected();
        }

    }

    /**
     * Both the date and the postal code are checked before anything is sent, so both errors can
     * show together. The request goes out only when the date was filled (card is true) and the
     * postal code is filled too.
     */
    private void handlePinNotSelected() {
        boolean card = false;
        if (TextUtils.isEmpty(mEditDob.getText().toString())) {
            changeEditTextBackground(mEditDob, mErrorDobTV, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_no_dob));
        } else {
            card = true;
        }

        if (TextUtils.isEmpty(mEditZipCode.getText().toString())) {
            changeEditTextBackground(mEditZipCode, mErrorZipCodeTV, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_no_zip));
        } else if (card) {
            // Slashes, or the DOT constant, are replaced with MINUS_SEPERATOR. The text is then
            // parsed with the dd-MM-yyyy pattern and rewritten as yyyy-MM-dd, so a parsed
            // 05-03-1990 becomes 1990-03-05.
            String dobDate = "";
            if (mEditDob.getText().toString().contains("/")) {
                dobDate = mEditDob.getText().toString().replace("/", AppConstants.MINUS_SEPERATOR);
            } else if (mEditDob.getText().toString().contains(AppConstants.DOT)) {
                dobDate = mEditDob.getText().toString().replace(AppConstants.DOT, AppConstants.MINUS_SEPERATOR);
            } else {
                dobDate = mEditDob.getText().toString();
            }
            // If parsing throws, the exception is logged and dobDate keeps the separator-swapped
            // text, which is then sent as it is.
            try {
                // Both formatters use the default locale and SimpleDateFormat's default lenient
                // parsing, so an out-of-range day rolls over instead of failing.
                DateFormat inputFormatter = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat outputFormatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = inputFormatter.parse(dobDate);
                dobDate = outputFormatter.format(date);
            } catch (Exception exception) {
                AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), exception);
            }

            // The date and postal code go out as one string joined by a pipe, for example
            // 1990-03-05|12345.
            String dobWithZip = dobDate + "|" + mEditZipCode.getText().toString();
            performAddGermanyApi(dobWithZip, muid);
        }
    }

    /**
     * Call the api for germany
     *
     * @param networkError
     * @param muIdValue
     */
    private void performAddGermanyApi(String networkError, String muIdValue) {
        // Rewrites the number according to its length. Ten digits: 995 plus the first nine, then a
        // GS1 check digit, so 1234567890 becomes 995123456789 followed by that digit, thirteen
        // characters in all. Thirteen digits: the last is dropped, 308433 replaces the first
        // three, and a Luhn digit is appended, sixteen in all. Sixteen digits: 995 plus the digits
        // at indexes six to fourteen and a GS1 digit, thirteen in all. Other lengths and an empty
        // value are sent unchanged.
        if (!TextUtils.isEmpty(muIdValue)) {
            if (muIdValue.length() == 10) {
                String finalNumber = "995" + muIdValue.substring(0, muIdValue.length() - 1);
                char checksumGs = Utility.gs1CheckSum(finalNumber);
                muIdValue = finalNumber + checksumGs;
            } else if (muIdValue.length() == 13) {
                String finalValue = muIdValue.substring(0, muIdValue.length() - 1);
                String finalNumber = "308433" + finalValue.substring(3, finalValue.length());
                char luhnCheckSum = Utility.luhnCheckSum(finalNumber);
                muIdValue = finalNumber + luhnCheckSum;
            } else if (muIdValue.length() == 16) {
                String finalNumber = "995" + muIdValue.substring(6, muIdValue.length() - 1);
                char checksumGs = Utility.gs1CheckSum(finalNumber);
                muIdValue = finalNumber + checksumGs;
            }
        }

        Utility.showProgressDialog(MplAddLoyaltyGermany.this);
        // The user id and token come from preferences; when both equal the text null, the spinner
        // is hidden and no request is built.
        String userId = PreferenceUtil.instance().getStringParam("USER_ID");
        String token = PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN");
        if ("null".equals(userId) && "null".equals(token)) {
            Utility.hideProgressDialog();
            return;
        }
        // The credential, either the PIN or the date|postal code string, goes in the dutchAcc
        // field, with payment type l.
        AddCardRequest addCardRequest = new AddCardRequest();
        addCardRequest.setMuid(muIdValue);
        addCardRequest.setDutchAcc(networkError);
        addCardRequest.setPaymentType("l");

        // With a connection, the shared AppSessionHeaders instance is loaded with the token and
        // card_masking_key before addLoyaltyCard. The answer comes back later through onEvent,
        // which hides the spinner. Offline, the spinner is hidden and a network alert is shown.
        if (Utility.isNetworkAvailable(MplAddLoyaltyGermany.this)) {
            Utility.showProgressDialog(MplAddLoyaltyGermany.this);
            AppSessionHeaders headers = AppSessionHeaders.getInstance();
            headers.setAuthToken(token);
            headers.setEncryptKey(PreferenceUtil.instance().getStringParam("card_masking_key"));
            LoyaltyProvider.INSTANCE.addLoyaltyCard(this, userId, addCardRequest, headers);
        } else {
            Utility.hideProgressDialog();
            Utility.showAlertMessage(MplAddLoyaltyGermany.this, $InternalALPlugin.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    public void getPhotoFromCamera() {
        // Opens the barcode capture screen through its launcher, so the result lands in
        // handleScanResult. Only the fuelling-flow flag is passed on; the pump flag is always
        // false here.
        Intent intent2 = new Intent(this, MplBarCodeCaptureActivity.class);
        intent2.putExtra("AutoFocus", true);
        intent2.putExtra("UseFlash", false);
        intent2.putExtra("FROM_PUMP_SCREEN", false);
        intent2.putExtra("FROM_FUELLING_FLOW", isFromFuellingFlow);
        barcodeCaptureActivityResultLauncher.launch(intent2);
    }

    @Override
    public void onBackPressed() {
        // System back closes with RESULT_CANCELED like the header arrow, but does not record the
        // profile task as skipped.
        Utility.hideSoftKeyboard(MplAddLoyaltyGermany.this);
        navigateToPreviousScreen();
    }

    /**
     * Get the result from intent and show on edit text
     *
     * @param data
     */
    private void handleScanResult(Intent data) {
        // muIdValue stays null unless the scan passes every check below; a null value leaves the
        // card fields untouched.
        String muIdValue = null;
        if (data != null) {
            if (data.hasExtra("SCAN_RESULT")) {
                Barcode barcodeValue = data.getParcelableExtra("SCAN_RESULT");
                muIdValue = barcodeValue.displayValue;
                if (!TextUtils.isEmpty(muIdValue)) {
                    // Only all-digit values longer than two characters are used; anything else is
                    // dropped.
                    boolean m = muIdValue.matches("[0-9]+");
                    if (m && muIdValue.length() > 2) {
                        muIdValue = muIdValue.trim();
                        if (muIdValue.contains(":")) {
                            int index = muIdValue.indexOf(':');
                            String numberValue = muIdValue.substring(0, index);
                            if (numberValue.length() <= this.getResources().getInteger(R.integer.loyalty_length)) {
                                char luhnCheckSum = Utility.luhnCheckSum(numberValue);
                                String value = retrieveCardNumber(numberValue);
                                muIdValue = value.substring(0, value.length() - 1);
                                muIdValue = muIdValue + luhnCheckSum;
                            } else {
                                muIdValue = null;
                            }
                        } else {
                            // A number of 10 up to loyalty_length digits is used. A Luhn digit is
                            // computed over the whole scanned value, then the last ten digits are
                            // kept with their final digit replaced by it. For example,
                            // 1234567890123 keeps 456789012 and appends the Luhn digit of all
                            // thirteen digits.
                            if (muIdValue.length() >= 10 && muIdValue.length() <= this.getResources().getInteger(R.integer.loyalty_length)) {
                                muIdValue = muIdValue.trim();
                                char luhnCheckSumValue = Utility.luhnCheckSum(muIdValue);
                                String value = retrieveCardNumber(muIdValue);
                                muIdValue = value.substring(0, value.length() - 1);
                                muIdValue = muIdValue + luhnCheckSumValue;
                            } else {
                                muIdValue = null;
                            }
                        }
                    } else {
                        muIdValue = null;
                    }
                }
            }
        }
        // The ten-digit result is split 3, 3 and 4 across the fields, and the cursor goes to the
        // end of the last one. Each setText also runs the shared text watcher.
        if (muIdValue != null && !TextUtils.isEmpty(muIdValue)) {
            dcCardNumber1.setText(muIdValue.substring(0, 3));
            dcCardNumber2.setText(muIdValue.substring(3, 6));
            dcCardNumber3.setText(muIdValue.substring(6));
            dcCardNumber3.setSelection(dcCardNumber3.getText().length());
        }
    }

    /**
     * Validating the card
     *
     * @return
     */
    private boolean isValidCard() {
        // Accepts exactly 10 or 13 digits, or 16 and more. Fewer than 10 fails the first clause,
        // 11 and 12 fail the second, and 14 and 15 fail the third. An incomplete entry yields an
        // empty number and fails.
        return getCardNumber().length() >= 10 && (!(getCardNumber().length() > 10) || getCardNumber().length() >= 13) && (!(getCardNumber().length() > 13) || getCardNumber().length() >= 16);
    }

    /**
     * Returns the last ten digits of the given number.
     *
     * @param number
     * @return
     */
    private String retrieveCardNumber(String number) {
        // Callers must pass at least ten characters, since substring throws on a shorter string.
        return number.substring(number.length() - 10);
    }

    /**
     * Navigate to previous screen from current screen.
     */
    private void navigateToPreviousScreen() {
        // Each exit goes through here: the keyboard is hidden, RESULT_CANCELED is set before
        // finish, and a push-down exit animation plays.
        Utility.hideSoftKeyboard(MplAddLoyaltyGermany.this);
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    /**
     * Hide the keyboard when the date of birth field is touched
     *
     * @param view
     * @param motionEvent
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns true for every touch it receives, so the touch is consumed; on a press over the
        // date field it also hides the keyboard.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.payment_dob_et) {
                Utility.hideSoftKeyboard(MplAddLoyaltyGermany.this);
            }
        }
        return true;
    }

    /**
     * Handle the delete key in the card number fields
     *
     * @param view
     * @param keyCode
     * @param keyEvent
     * @return
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        // Only key-down events on the three card fields are handled, through isKeyDel; key-up
        // events and other views return false so normal handling continues.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (view.getId() == R.id.dc_card_edit_text_1) {
                return isKeyDel(dcCardNumber1, keyCode);
            }
            if (view.getId() == R.id.dc_card_edit_text_2) {
                return isKeyDel(dcCardNumber2, keyCode);
            }
            if (view.getId() == R.id.dc_card_edit_text_3) {
                return isKeyDel(dcCardNumber3, keyCode);
            }
        }
        return false;
    }

    /**
     * View get focus
     *
     * @param view
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs both when a field gains focus and when it loses it, so dcCardNumberCurrent ends at
        // whichever field was reported last. The cursor is moved to the end of that field's text.
        EditText editText = ((EditText) view);
        dcCardNumberCurrent = editText;
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records the focused field's length before the edit, for handleMaximumInputPlaced.
        numberLength = dcCardNumberCurrent.getText().length();
    }

    /**
     * Handling the position of the cursor according to text lenght
     *
     * @param start
     */
    public void handleMaximumInputPlaced(int start) {
        // Reached only when all three fields are full and a digit lands in field one or two. If
        // that field now holds four or more characters, the character at the edit start is
        // removed, so the extra digit is rejected rather than shifted on. For example, with
        // 123|456|7890, typing 9 at the front of field one gives 9123, and deleting index 0
        // restores 123. Nothing is removed when the field held two characters before the edit.
        if (dcCardNumberCurrent != dcCardNumber3 && isEdit && numberLength != 2
                && dcCardNumberCurrent.getText().length() >= 4) {
            String upDatedString = dcCardNumberCurrent.getText().toString();
            StringBuilder sb = new StringBuilder(upDatedString);
            sb.deleteCharAt(start);
            upDatedString = sb.toString();
            // isEdit is cleared before setText because setText calls onTextChanged again. In that
            // nested call this method takes the else branch and resets the flag.
            isEdit = false;
            dcCardNumberCurrent.setText(upDatedString);
            dcCardNumberCurrent.requestFocus();
            dcCardNumberCurrent.setSelection(dcCardNumberCurrent.getText().length());
        } else {
            isEdit = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every card field edit, including those made by setText in this class, restarts the
        // countdown in the pump and fuelling flows and hides the card error.
        if (isFromPumpScreenOrFuellingFlow()) {
            countDownTimer.restartTimer(300000, MplAddLoyaltyGermany.this);
        }

        changeEditTextBackgroundBack(mLoyaltyErrorTv, $InternalALPlugin.getStringNoDefaultValue(this, R.string.error_no_card));

        // There are three cases. If all fields are already full, the overflow is rejected. If
        // field one or two has reached four characters, the fourth moves forward. If the focused
        // field was emptied with the cursor at its start, focus moves left unless it is already in
        // field one.
        if ((dcCardNumberCurrent == dcCardNumber1 || dcCardNumberCurrent == dcCardNumber2) && (dcCardNumber1.getText().length() >= 3 && dcCardNumber2.getText().length() >= 3 && dcCardNumberCurrent.getText().length() >= 3) && dcCardNumber3.getText().length() == 4) {
            handleMaximumInputPlaced(start);
        } else if (dcCardNumberCurrent.getText().length() >= 4 && dcCardNumberCurrent != dcCardNumber3) {
            handleCardNumberFieldFocus(dcCardNumberCurrent.getText().toString(), dcCardNumberCurrent);
        } else if (dcCardNumberCurrent.getText().toString().length() <= 0 && dcCardNumberCurrent.getSelectionStart() <= 0) {
            if (dcCardNumberCurrent != dcCardNumber1) {
                dcCardNumberCurrent.focusSearch(View.FOCUS_LEFT).requestFocus();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps three characters in the overflowing field and moves only its fourth to the front of
     * the next field; any characters after the fourth are dropped. From field one this can
     * cascade. With 123|456, typing 7 gives 1237 and then 123|7456, and field two's fourth
     * character 6 then moves on, giving 123|745 with 6 before field three's old text.
     */
    public void handleCardNumberFieldFocus(String newStr, EditText fieldToFocus) {
        if (fieldToFocus == dcCardNumber1) {
            dcCardNumber1.setText(newStr.substring(0, 3));

            dcCardNumber2.setText(newStr.substring(3, 4).concat(dcCardNumber2.getText().toString()));
            dcCardNumber2.requestFocus();
            dcCardNumber2.setSelection(dcCardNumber2.getText().length());

            if (dcCardNumber2.getText().length() >= 4) {
                newStr = dcCardNumber2.getText().toString();
                dcCardNumber2.setText(newStr.substring(0, 3));

                dcCardNumber3.setText(newStr.substring(3, 4).concat(dcCardNumber3.getText().toString()));
                dcCardNumber3.requestFocus();
                dcCardNumber3.setSelection(dcCardNumber3.getText().length());
            }
        } else if (fieldToFocus == dcCardNumber2) {
            dcCardNumber2.setText(newStr.substring(0, 3));

            dcCardNumber3.setText(newStr.substring(3, 4).concat(dcCardNumber3.getText().toString()));
            dcCardNumber3.requestFocus();
            dcCardNumber3.setSelection(dcCardNumber3.getText().length());
        }
    }

    /**
     * If key is pressed
     *
     * @param editText
     * @param keyCode
     * @return
     */
    private boolean isKeyDel(EditText editText, int keyCode) {

        // Performs the delete itself, removing the character before the cursor and putting the
        // cursor back at that spot. It then returns true so the system does not delete a second
        // time. Nothing is removed when the cursor is at the start.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            int startSelection = editText.getSelectionStart();

            if (startSelection > 0) {
                Editable s = editText.getText();
                Editable editable = s.delete(startSelection - 1, startSelection);
                editText.setText(editable);
                editText.setSelection(startSelection - 1);
            }

            // The checks below decide whether focus jumps to the field on the left. They use the
            // remaining text, the old cursor position and the lengths of the other fields. Several
            // can fire in one press, and field one is asked for focus whenever it is empty.
            String newText = editText.getText().toString();

            if (newText.length() >= 0 && newText.length() != 1 && startSelection == 1 && dcCardNumber1.getText().length() >= 3) {
                View focusSearch = editText.focusSearch(View.FOCUS_LEFT);
                focusSearch.requestFocus();
            }

            if (newText.length() >= 0 && newText.length() != 2 && startSelection == 1 && dcCardNumber1.getText().length() > 3) {
                View focusSearch = editText.focusSearch(View.FOCUS_LEFT);
                focusSearch.requestFocus();
            }
            if (dcCardNumber1.length() == 0) {
                dcCardNumber1.requestFocus();
            }
            if (newText.length() >= 0 && startSelection == 0 && dcCardNumber1.getText().length() >= 3 && dcCardNumber1.length() != dcCardNumber3.length()) {
                View focusSearch = editText.focusSearch(View.FOCUS_LEFT);
                focusSearch.requestFocus();
            }
            if (newText.length() == 3 && dcCardNumber1.getText().length() >= 3 && dcCardNumber1.length() != dcCardNumber3.length()) {
                View focusSearch = editText.focusSearch(View.FOCUS_LEFT);
                focusSearch.requestFocus();
            }
            if (newText.length() == 3 && dcCardNumber2.getText().length() >= 3 && dcCardNumber2.length() != dcCardNumber3.length()) {
                View focusSearch = editText.focusSearch(View.FOCUS_LEFT);
                focusSearch.requestFocus();
            }
            if (newText.length() == 4 && dcCardNumber2.length() != dcCardNumber3.length()) {
                View focusSearch = editText.focusSearch(View.FOCUS_LEFT);
                focusSearch.requestFocus();
            }
            return true;
        }
        return false;
    }

    /**
     * Change the error background of the layout of given text view
     *
     * @param editText
     * @param errorText
     * @param message
     */
    private void changeEditTextBackground(EditText editText, TextView errorText, String message) {
        // Error style: red border plus visible error text.
        editText.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_redborder));
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * @param editText
     * @param errorText
     * @param message
     */
    private void changeEditTextBackgroundBack(EditText editText, TextView errorText, String message) {
        // Clears the error style; the message is still written into the hidden error view.
        editText.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_pincode_screen));
        errorText.setVisibility(View.GONE);
        errorText.setText(message);
    }

    /**
     * @param errorText
     * @param message
     */
    private void changeEditTextBackground(TextView errorText, String message) {
        // Card-number variant: there is no single card EditText, so only the shared error text is
        // shown or hidden.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * @param errorText
     * @param message
     */
    private void changeEditTextBackgroundBack(TextView errorText, String message) {
        errorText.setVisibility(View.GONE);
        errorText.setText(message);
    }

    /**
     * Set underline to to textview
     *
     * @param textView
     */
    private void setUnderLineText(TextView textView, String btnText) {
        // The underline span covers the whole text.
        SpannableString content = new SpannableString(btnText);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }

    private void showKeyboard(EditText editText) {
        // Both the window's soft input mode and a direct input method request are set, so the
        // keyboard shows on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Show the date picker for the date of birth, limited to dates up to today
     */
    private void showDatePicker() {
        Utility.hideSoftKeyboard(this);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The picked date is written as dd/MM/yyyy in the default locale, the form
        // handlePinNotSelected converts later. Picking also restarts the countdown in the pump and
        // fuelling flows and clears the date error.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (picker, selectedYear, selectedMonth, selectedDay) -> {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(selectedYear, selectedMonth, selectedDay);
            String dob = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(selectedDate.getTime());
            mEditDob.setText(dob);
            if (isFromPumpScreenOrFuellingFlow()) {
                countDownTimer.restartTimer(300000, MplAddLoyaltyGermany.this);
            }
            changeEditTextBackgroundBack(mEditDob, mErrorDobTV, $InternalALPlugin.getStringNoDefaultValue(MplAddLoyaltyGermany.this, R.string.error_no_pin));
        }, year, month, day);
        // Future dates cannot be chosen, and the picker opens on today.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Show the popup explaining where to find the card number
     */
    private void showCardNumberHelpPopUp() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_card_hint, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(dialogView);
        // The popup cannot be cancelled by back or outside taps, so it closes only through its
        // close icon.
        alertDialog.setCancelable(false);
        dialogView.findViewById(R.id.close_icon).setOnClickListener(view -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Get the card number
     *
     * @return
     */
    private String getCardNumber() {
        // Returns the three fields joined in order, or an empty string while any of them is empty.
        return checkIsCardNumEmpty() ? dcCardNumber1.getText().toString() + dcCardNumber2.getText().toString() + dcCardNumber3.getText().toString() : "";
    }

    /**
     * Check whether any of the edittext is empty
     *
     * @return
     */
    private boolean checkIsCardNumEmpty() {
        // True only when all three fields have text; false if any of them is empty.
        return !(TextUtils.isEmpty(dcCardNumber1.getText().toString()) || TextUtils.isEmpty(dcCardNumber2.getText().toString()) || TextUtils.isEmpty(dcCardNumber3.getText().toString()));
    }

    /**
     * Handle the add loyalty card API response
     *
     * @param response
     */
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    public void onEvent(final AddLoyaltyCardAPIResponse response) {
        // Delivered on the main thread through EventDispatcher while registered. The spinner is
        // hidden first for every outcome. A status equal to SUCCESS, ignoring case, counts as
        // success. Otherwise the error codes go to analytics when both status code and message are
        // present, and an alert shows the server message or an empty string.
        Utility.hideProgressDialog();
        try {
            if (response.getApiResponse() != null && ApiResponseStatus.SUCCESS.name().equalsIgnoreCase(response.getApiResponse().getStatus())) {
                handleAddLoyalitySuccessResponse();
            } else {
                if (response.getApiResponse() != null) {
                    if (!TextUtils.isEmpty(response.getApiResponse().getStatusCode())
                            && !TextUtils.isEmpty(response.getApiResponse().getMessage())) {
                        AnalyticsTracker.get().logUCOMErrorEvents(response.getApiResponse().getUComstatusCode()
                                , response.getApiResponse().getStatusCode(),
                                response.getApiResponse()
                                        .getMessage());
                    }
                }
                Utility.showAlertMessage(this, (response.getApiResponse() != null && !TextUtils.isEmpty(response.getApiResponse().getMessage())) ? response.getApiResponse().getMessage() : "");
            }
        } catch (Exception e) {
            // Any exception while handling the response is logged and swallowed, leaving the
            // screen open.
            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e);
        }
    }

    /**
     * Handle the success response
     */
    private void handleAddLoyalitySuccessResponse() {
        // The app-wide card-added flag is set first. If LOYALTY_ADDED is not yet stored, the
        // confirmation screen opens in every case. Otherwise it opens only for the offers,
        // account, dashboard, first-card or profile entries, while the payment summary and
        // fuelling flows finish with RESULT_OK instead. With none of these flags set, the screen
        // stays open.
        FirstFuelApplication.getInstance().setmLoyaltyCardAdded(true);
        if (!PreferenceUtil.instance().getBooleanParam("LOYALTY_ADDED")) {
            Intent intent = new Intent(MplAddLoyaltyGermany.this, MplPayPalSuccessfullyActivity.class);
            intent.putExtra("FROM_OFFERS_SCREEN", mIsFromOffers);
            intent.putExtra("from_account_screen", isFromAccountScreen);
            intent.putExtra("FROM_DASHBOARD", mIsFromDashBoard);
            intent.putExtra("source_screen", MplAddLoyaltyGermany.class.getSimpleName());
            loyaltyRequestActivityResultLauncher.launch(intent);
        } else {
            if (mIsFromOffers || isFromAccountScreen || mIsFromDashBoard || isFirstTime || mFromProfileScreen) {
                Intent intent = new Intent(MplAddLoyaltyGermany.this, MplPayPalSuccessfullyActivity.class);
                intent.putExtra("FROM_OFFERS_SCREEN", mIsFromOffers);
                intent.putExtra("from_account_screen", isFromAccountScreen);
                intent.putExtra("FROM_DASHBOARD", mIsFromDashBoard);
                intent.putExtra("FROM_PROFILE_SCREEN", mFromProfileScreen);
                intent.putExtra("source_screen", MplAddLoyaltyGermany.class.getSimpleName());
                // If the card was already saved, don't show the success screen on back press
                AppFlagHolder.getInstance().setFromScreenValue("");
                loyaltyRequestActivityResultLauncher.launch(intent);
            } else if (paymentSummery || isFromFuellingFlow) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * True for the pump screen or the fuelling flow; decides whether the countdown runs and gets
     * restarted on edits.
     */
    private boolean isFromPumpScreenOrFuellingFlow() {
        return mIsFromPumpScreen || isFromFuellingFlow;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here is what lets onEvent receive the add-card response.
        EventDispatcher.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Outside the pump and fuelling flows the timer is stopped on every resume, not only in
        // onCreate.
        if (!isFromPumpScreenOrFuellingFlow()) {
            countDownTimer.stopTimer();
        }
        if (Utility.isProductTypeUk() || Utility.isProductTypeGermany()) {
            // For the UK and Germany product types the window is made secure while visible;
            // onPause reverts it.
            Utility.makeWindowSecured(MplAddLoyaltyGermany.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Utility.isProductTypeUk() || Utility.isProductTypeGermany()) {
            Utility.makeWindowAccessible(MplAddLoyaltyGermany.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty grant result leaves the screen as it is.
        if (requestCode == CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPhotoFromCamera();
            }
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // $InternalALPlugin gets each view name, context and attribute set before the normal
        // inflation runs.
        $InternalALPlugin.onCreateView(name, context, attrs);
        return super.onCreateView(name, context, attrs);
    }
}
