/*
 * Collects a four-digit PIN and either creates it or verifies it with the server, then sends the
 * user to the next screen based on the reply. Digits are typed into a hidden EditText that
 * PinEntryView watches, and each change arrives in onPinChanged, which stores pinValue. onCreate
 * reads the launch extras and then sets texts and button visibility from sourceScreen and the
 * flags. A submit from the continue button, the keyboard Go action or a four-digit auto-submit
 * reaches createPin when the app has no PIN yet, or addPin otherwise. Their replies reach
 * handleCreatePinResponse or handlePinResponse, and these choose the next screen from the
 * status-code strings and the stored launch flags.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.MplAccountFragment;
import com.obrelia.mpl.fragments.MplDashboardFragment;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.AddPinRequest;
import com.obrelia.mpl.model.offers.OfferDetails;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PinEntryView;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Acts as its own click listener, field-change listener and PIN listener, so every user action on
 * this screen goes through one of the three callback methods below. Many decisions compare
 * sourceScreen, case-insensitively, against the simple class names of other screens, so the
 * caller's "source_screen" extra chooses the behaviour.
 */
public class MplPinEntryActivity extends MplCoreActivity implements View.OnClickListener, FieldChangeListener, PinEntryView.PinEntryListener {

    /**
     * Simple class name of the launching screen, read from the "source_screen" extra in onCreate
     * and otherwise left null. It chooses the header texts, the back behaviour, whether four
     * digits auto-submit, and where showErrorDialog sends the user after a PIN is created.
     */
    private String sourceScreen;
    /**
     * Display-only digit boxes. Input really goes into hiddenPinInput. Clicking any box reopens
     * the keyboard, and all four are passed together to showPinFieldError so an error highlights
     * the whole row.
     */
    private TextView pinDigit1, pinDigit2, pinDigit3, pinDigit4;
    /**
     * Receives the actual keystrokes. The keyboard is shown and hidden against it, PinEntryView is
     * bound to it, and its Go action submits the PIN.
     */
    private EditText hiddenPinInput;
    private TextView headerTitle;
    private ImageButton backButton;
    private TextView titleText;
    private TextView attemptValidationText;
    private Button continueButton;
    /**
     * Latest PIN reported by onPinChanged. It stays null until the first callback. submitPin
     * accepts it only at exactly four characters, and a successful creation stores it in
     * preferences and in the application object.
     */
    private String pinValue;
    /**
     * Set while a verify request from addPin is outstanding, so a second submit is dropped. Both
     * callbacks and the no-network path clear it again.
     */
    private boolean requestInProgress;
    /**
     * Taken from the "from_account_screen" extra. It forces the continue and back buttons visible,
     * selects the push-down back animation, is forwarded as "skip_paypal_inter_screen", and in
     * handlePinResponse enables the edit-PIN route.
     */
    private boolean fromAccountScreen;
    /**
     * Set from the "FROM_DASHBOARD" extra. It is only used when PIN creation routes onward, where
     * it is passed to the security, pre-auth and add-card screens.
     */
    private boolean fromDashboard=false;
    /**
     * Set from the "addCard" extra. After PIN creation from the account screen, it makes the
     * dialog open the add-payment-card screen instead of returning a result.
     */
    private boolean addCard=false;
    /**
     * Set from the "continue" extra. It is forwarded to the security screen, and without
     * fingerprint or pay-inside it sends the user to the pre-auth amount screen after PIN
     * creation.
     */
    private boolean continueFlag=false;
    /**
     * Set from the "whatsnew" extra. The back button then shows a cancel icon that dismisses the
     * what's-new flow, and after creation the user is routed to the add-payment-card screen in
     * account mode.
     */
    private boolean whatsNew = false;

    /**
     * Only two cases reach super.onBackPressed. When the source is neither pump selection nor pay
     * inside and the screen was not opened from the account screen, the back press is swallowed
     * and the user stays on this screen.
     */
    @Override
    public void onBackPressed() {
        if (sourceScreen.equalsIgnoreCase(MplPumpSelectionActivity.class.getSimpleName())||sourceScreen.equalsIgnoreCase(MplPayInsideActivity.class.getSimpleName())) {
            super.onBackPressed();
            // The slide-right exit matches a screen pushed from the fuelling flow. The account
            // case below uses push-down instead.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (fromAccountScreen) {
            super.onBackPressed();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.security_pin_entry_continue_btn) {
            submitPin();
        } else if (view.getId() == R.id.header_back_btn) {
            // In the what's-new case the dismissal is recorded on the application object and the
            // screen simply finishes, bypassing onBackPressed and its source checks.
            Logger2.log("headerclcik", ""+whatsNew);
            if(whatsNew){
                FirstFuelApplication.getInstance().setWhatsNewDismissed(true);
                finish();
            }else{
                // Every other back tap goes through onBackPressed, so the same source rules decide
                // whether the screen actually closes.
                UiUtils.animatePress(backButton);
                UiUtils.hideKeyboard(this);
                MplPinEntryActivity.this.onBackPressed();
            }

        } else if (view.getId() == R.id.security_pin_entry_code1 || view.getId() == R.id.security_pin_entry_code2
                || view.getId() == R.id.security_pin_entry_code3 || view.getId() == R.id.security_pin_entry_code4) {
            // The digit boxes do not take input themselves, so tapping one shows the keyboard
            // again for the hidden field.
            showKeyboard();
            refreshPinFields();
        } else if (view.getId() == R.id.pin_entry_forgot_pin_txt) {
            // Forgot-PIN hands over to the password screen and finishes this one.
            // FROM_FUELLING_FLOW is true only when the source is pump selection or the
            // pre-transaction summary. For example, a dashboard source sends false.
            Intent intent = new Intent(MplPinEntryActivity.this, MplEnterPasswordActivity.class);
            intent.putExtra("from_pin_entry", true);
            intent.putExtra("skip_paypal_inter_screen",fromAccountScreen);
            if (!sourceScreen.equalsIgnoreCase(MplPumpSelectionActivity.class.getSimpleName())&&!sourceScreen.equalsIgnoreCase(MplPreTransactionSummaryActivity.class.getSimpleName())) {
                intent.putExtra("FROM_FUELLING_FLOW",false);
                startActivity(intent);
            }else{
                intent.putExtra("FROM_FUELLING_FLOW",true);
                startActivity(intent);

            }
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initViews must run before the extras block, because the text and
        // visibility branches below write into headerTitle, titleText, backButton and
        // continueButton, which initViews looks up.
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.activity_security_pin_entry_lyt);
        // Point-of-sale, handheld and kiosk devices get the service-facility status bar colour.
        // Other devices keep the theme's colour.
        if (UiUtils.isPosDevice() || UiUtils.isHandheldDevice() || UiUtils.isKioskDevice()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        onNewIntent(getIntent());
        initViews();
        Bundle extras = getIntent().getExtras();
        // Each field is assigned only when its key is present, so a missing key keeps the field's
        // initial value. sourceScreen, for example, stays null.
        if(extras!=null){
            if (extras.containsKey("source_screen")) {
                sourceScreen = extras.getString("source_screen");
            }
            if (extras.containsKey("whatsnew")) {
                whatsNew = extras.getBoolean("whatsnew");
            }
            if(extras.containsKey("from_account_screen")){
                fromAccountScreen = extras.getBoolean("from_account_screen",false);
            }
            if(extras.containsKey("FROM_DASHBOARD")){
               fromDashboard = extras.getBoolean("FROM_DASHBOARD",false);
            }
            if(extras.containsKey("addCard")){
                addCard = extras.getBoolean("addCard",false);
            }
            if(extras.containsKey("continue")){
                continueFlag = extras.getBoolean("continue",false);
            }
        }


        /*
        Set text
         */

        if(sourceScreen!=null){
            // PayPal sources show set-PIN texts only when no PIN exists yet. In that case the back
            // button is hidden, unless this is the what's-new flow, where it becomes a cancel
            // button. If no branch matches, the set-PIN header from initViews remains.
            if(sourceScreen.equalsIgnoreCase(MplAddPaypalActivity.class.getSimpleName())||sourceScreen.equalsIgnoreCase(MplAddPaypalActivityDummy.class.getSimpleName())){
                if(!FirstFuelApplication.getInstance().isPinSet()){
                Sydalio.setText(headerTitle,UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(getResources(),R.string.security_set_pin_txt)));
                Sydalio.setText(titleText,Sydalio.getStringNoDefaultValue(getResources(),R.string.security_set_pin_entry_title));
                if(whatsNew) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setImageResource(R.drawable.cancel_btn);
                }
                else{
                    backButton.setVisibility(View.GONE);

                }

            }}else if(sourceScreen.equalsIgnoreCase(MplPumpSelectionActivity.class.getSimpleName())){
                // Pump selection leaves continueButton as the layout defines it. When it is GONE,
                // onPinChanged submits on its own once four digits are in.
                Sydalio.setText(headerTitle,UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(getResources(),R.string.enter_pin_text)));
                Sydalio.setText(titleText,Sydalio.getStringNoDefaultValue(getResources(),R.string.security_pin_entry_title));
                backButton.setVisibility(View.VISIBLE);
            }else if(sourceScreen.equalsIgnoreCase(MplPayInsideActivity.class.getSimpleName())){
                Sydalio.setText(headerTitle,UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(getResources(),R.string.enter_pin_text)));
                Sydalio.setText(titleText,Sydalio.getStringNoDefaultValue(getResources(),R.string.security_pin_entry_title));
                backButton.setVisibility(View.VISIBLE);
                // Pay inside shows the continue button explicitly, so it never takes the
                // auto-submit path in onPinChanged.
                continueButton.setVisibility(View.VISIBLE);
            }
            else if(sourceScreen.equalsIgnoreCase(MplBaseActivity.class.getSimpleName())){
                // The edit-flow title is set only here, and only when a PIN exists.
                // handlePinResponse later compares titleText against this exact string to decide
                // on the edit-PIN route.
                if(FirstFuelApplication.getInstance().isPinSet()){
                backButton.setImageResource(R.drawable.ic_back);
                    Sydalio.setText(headerTitle,UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(getResources(),R.string.enter_pin_text)));
                    Sydalio.setText(titleText,Sydalio.getStringNoDefaultValue(getResources(),R.string.security_pinentry_editflow_entry_text));
                    backButton.setVisibility(View.VISIBLE);
            }
            } else if(sourceScreen.equalsIgnoreCase(MplAccountFragment.class.getSimpleName())){
                // The account fragment shows set-PIN wording only when no PIN exists. Otherwise
                // the defaults from initViews stay.
                if(!FirstFuelApplication.getInstance().isPinSet()) {
                    Sydalio.setText(headerTitle, UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(getResources(), R.string.security_set_pin_txt)));
                    Sydalio.setText(titleText, Sydalio.getStringNoDefaultValue(getResources(), R.string.security_set_pin_entry_title));
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        }


       // Opening from the account screen always shows both buttons, overriding the branches above.
       // The continue button is then never GONE, so auto-submit cannot fire.
       if(fromAccountScreen){
         continueButton.setVisibility(View.VISIBLE);
         backButton.setVisibility(View.VISIBLE);
       }
    }



    @Override
    protected void onPause() {
        // The keyboard is hidden before the pause so it does not stay over the next screen.
        // onResume shows it again.
        hideKeyboard();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground, including the first, reopens the keyboard for the hidden
        // field.
        showKeyboard();
        refreshPinFields();
    }

    /**
     * Method to hide the soft keyboard
     */

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the hidden input's window token, so the keyboard is dismissed for this screen's
        // window.
        inputMethodManager.hideSoftInputFromWindow(hiddenPinInput.getWindowToken(), 0);
    }

    /**
     * Method to show the soft keyboard
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the keyboard with SHOW_FORCED and then focuses the hidden field, so typed
        // digits land there.
        imm.showSoftInput(hiddenPinInput, InputMethodManager.SHOW_FORCED);
        hiddenPinInput.requestFocus();
        hiddenPinInput.setFocusable(true);
    }

    /**
     * Init views for the pin entry screen
     */
    private void initViews() {
        TextView forgotPasswordText = findViewById(R.id.pin_entry_forgot_pin_txt);
        headerTitle = findViewById(R.id.header_text);
        // Default header, used for the set-PIN case. onCreate replaces it for the source screens
        // it recognises.
        Sydalio.setText(headerTitle,UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(getResources(),R.string.security_set_pin_txt)));
        attemptValidationText = findViewById(R.id.pin_entry_attemp_validation_txt);
        backButton = findViewById(R.id.header_back_btn);
        // Back arrow by default. onCreate may swap it for the cancel icon or hide the button,
        // depending on the source.
        backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back));
        backButton.setVisibility(View.VISIBLE);
        continueButton = findViewById(R.id.security_pin_entry_continue_btn);
        titleText = findViewById(R.id.security_pin_entry_title);
        pinDigit1 = findViewById(R.id.security_pin_entry_code1);
        pinDigit2 = findViewById(R.id.security_pin_entry_code2);
        pinDigit3 = findViewById(R.id.security_pin_entry_code3);
        pinDigit4 = findViewById(R.id.security_pin_entry_code4);

        pinDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pinDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        hiddenPinInput = findViewById(R.id.pin_entry_hidden_focus);
        // Only IME_ACTION_GO is consumed, and it runs the same submitPin path as the continue
        // button. Other actions return false and keep their default handling.
        hiddenPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitPin();
                    handled = true;
                }
                return handled;
            }
        });

        RelativeLayout root = findViewById(R.id.security_pin_entry);
        // PinEntryView is bound to the layout root and the hidden field. setListener(this) routes
        // its PIN callbacks into onPinChanged.
        PinEntryView pinEntryView = new PinEntryView(root, hiddenPinInput);
        pinEntryView.setListener(this);

        continueButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Marks the first digit box as selected when the screen opens.
        pinDigit1.setBackgroundResource(R.drawable.edittext_pincode_select_screen);
        pinDigit1.setOnClickListener(this);
        pinDigit2.setOnClickListener(this);
        pinDigit3.setOnClickListener(this);
        pinDigit4.setOnClickListener(this);

        // The forgot-PIN link is wired up only when a PIN already exists, because in set-PIN mode
        // there is nothing to recover.
        if(FirstFuelApplication.getInstance().isPinSet())
        {
            forgotPasswordText.setVisibility(View.VISIBLE);
            forgotPasswordText.setOnClickListener(this);
        }
    }

    /**
     * Submit by validating the pin
     */
    private void submitPin() {
        // Rejects a null, empty or non-four-character PIN by highlighting all four boxes with the
        // incomplete-PIN message. For example, "12" shows the error, while "1234" goes on to
        // create or verify.
        UiUtils.hideKeyboard(MplPinEntryActivity.this);
        if (TextUtils.isEmpty(pinValue) || pinValue.length() != 4) {
            ArrayList<TextView> pinEntryBoxes = new ArrayList<>();
            pinEntryBoxes.add(pinDigit1);
            pinEntryBoxes.add(pinDigit2);
            pinEntryBoxes.add(pinDigit3);
            pinEntryBoxes.add(pinDigit4);

            UiUtils.showPinFieldError(this, pinEntryBoxes, attemptValidationText, Sydalio.getStringNoDefaultValue(this,R.string.error_pin_incomplete));
        } else {
            UiUtils.hideKeyboard(MplPinEntryActivity.this);
            // The application's isPinSet decides the mode. With no PIN the entry is created
            // through createPin; otherwise it is checked through addPin.
            if(!FirstFuelApplication.getInstance().isPinSet()){
                createPin(pinValue);
            }else {
                addPin(pinValue);
            }
        }
    }

    /**
     * Method to clear the pin fields
     */
    private void clearPinFields() {
        // Clears the four display boxes and the hidden input together, so the next entry starts
        // from an empty PIN. This is used after a rejected attempt.
        Sydalio.setText(pinDigit1,"");
        Sydalio.setText(pinDigit2,"");
        Sydalio.setText(pinDigit3,"");
        Sydalio.setText(pinDigit4,"");
        Sydalio.setText(hiddenPinInput,"");
        refreshPinFields();
    }

    private void refreshPinFields() {
        String pin1 = pinDigit1.getText().toString();
        String pin2 = pinDigit2.getText().toString();
        String pin3 = pinDigit3.getText().toString();
        String pin4 = pinDigit4.getText().toString();
    }


    /**
     * API to verify the entered pin
     */

    private void addPin(String pin) {
        // Drops repeat submits while a verify call is pending. For example, a four-digit
        // auto-submit followed by a Go press sends only one request.
        if (requestInProgress) {
            return;
        }

        requestInProgress = true;


        // The user id and auth token come from preferences. The token is passed through
        // AppConstants.formatAuthToken before the service is built.
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String authHeader = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        AddPinRequest addPinRequest = new AddPinRequest();
        addPinRequest.setPin(pin);
        // The call is built before the network check but is enqueued only when a network is
        // available.
        Call<CommonResponse> addPinCall = ApiClient.getService(AppConstants.formatAuthToken(authHeader)).verifyPin(addPinRequest, RequestParams.buildUserParams(userId));

        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(MplPinEntryActivity.this, addPinCall,true);
            addPinCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // The flag is cleared before the cancel check, so even a cancelled call lets a
                    // later submit go through.
                    requestInProgress = false;

                    // A cancelled call returns before hiding progress or reading the response.
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();

                    // A successful body goes to handlePinResponse. An error body is parsed as the
                    // same CommonResponse type, so a JSON statusCode of "400" or "401" inside an
                    // HTTP error reaches the same wrong-PIN or session handling.
                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse responseVO = response.body();
                        handlePinResponse(responseVO);
                    } else {
                        try {

                            ResponseBody responseVO = response.errorBody();
                            if (responseVO != null) {
                                // errorBody().string() can throw IOException. That case is caught
                                // below and logged, without a message to the user.
                                CommonResponse errorResponse = JsonUtils.fromJson(responseVO.string(), CommonResponse.class);
                                if (errorResponse != null) {
                                    handlePinResponse(errorResponse);
                                }else{
                                    // An error body that does not parse into CommonResponse falls
                                    // back to the first generic network prompt.
                                    UiUtils.showMessage(MplPinEntryActivity.this,Sydalio.getStringNoDefaultValue(MplPinEntryActivity.this,R.string.network_error_prompt1));
                                }
                            }
                            // Every non-successful HTTP reply is sent to analytics with its status
                            // code and message, whether or not the body parsed.
                            new AnalyticsTracker().init(MplPinEntryActivity.this);
                            new AnalyticsTracker().logApiError(MplPinEntryActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
                        } catch (IOException e) {
                            Logger2.logError("Exception", e.getMessage(), e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // A transport failure also clears the guard, returns early if the call was
                    // cancelled, and otherwise logs and reports the throwable's message under the
                    // "EditPinScreen" tag.
                    requestInProgress = false;
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplPinEntryActivity.this);
                    new AnalyticsTracker().logApiError(MplPinEntryActivity.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(MplPinEntryActivity.this,t.getMessage(),"EditPinScreen");
                }
            });
        } else {
            // No request was sent here, so no callback will clear the guard; it is reset
            // immediately and the offline message is shown.
            requestInProgress = false;
            UiUtils.showMessage(MplPinEntryActivity.this, Sydalio.getStringNoDefaultValue(MplPinEntryActivity.this,R.string.network_error_prompt2));
        }
    }

    /**
     * Method to handle the pin verification response
     *
     * @param responseVO
     */
    private void handlePinResponse(CommonResponse responseVO) {
        // Status codes are compared as strings. "200" means verified, "400" a rejected PIN, "401"
        // an expired session, and anything else shows the server message.
        if ("200".equalsIgnoreCase(responseVO.getStatusCode())) {
            // The edit-PIN route needs both the account-screen flag and the edit-flow title that
            // onCreate sets for a MplBaseActivity source with an existing PIN.
            if (fromAccountScreen && titleText.getText().toString().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(MplPinEntryActivity.this,R.string.security_pinentry_editflow_entry_text))) {
                Intent editPinIntent = new Intent(MplPinEntryActivity.this, MplEditPinActivity.class);
                editPinIntent.putExtra("skip_paypal_inter_screen", fromAccountScreen);
                startActivity(editPinIntent);
                finish();
            } else if (PreferenceStore.getInstance(this).getBoolean("how_to_fuel_shown") && !AppConstants.isPayInside) {

                Logger2.log("conditions", "!AppConstants.isPayInside");

                if (AppConstants.isPayInside) {
                    Logger2.log("conditions", "AppConstants.isPayInside");
                    startActivity(new Intent(MplPinEntryActivity.this, MplPayInsideQRCodeActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                } else {
                    Logger2.log("conditions", "ElseAppConstants.PAY_INSIDE_ENABLED");
                    // If a fuel session exists, it is marked not started before the authorization
                    // screen opens.
                    if (FirstFuelApplication.getInstance().getFuelSession() != null)
                        FirstFuelApplication.getInstance().getFuelSession().setStarted(false);
                    startActivity(new Intent(MplPinEntryActivity.this, MplAuthorizationActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);

                }
            } else if (AppConstants.isPayInside) {
                Logger2.log("conditions", "AXAppConstants.PAY_INSIDE_ENABLED");
                startActivity(new Intent(MplPinEntryActivity.this, MplPayInsideQRCodeActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                Logger2.log("conditions", "AXSAppConstants.PAY_INSIDE_ENABLED");
                // On the first verified fuelling, how_to_fuel_shown is recorded, so later
                // verifications take the earlier branch straight to MplAuthorizationActivity. This
                // first time, tablets and POS devices get the full activity and other devices get
                // the popup.
                PreferenceStore.getInstance(MplPinEntryActivity.this).putBoolean("how_to_fuel_shown", true);
                if (FirstFuelApplication.getInstance().getFuelSession() != null)
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(false);

                Intent authorisePopupIntent;
                if (UiUtils.isTablet() || UiUtils.isPosDevice()) {
                    authorisePopupIntent = new Intent(MplPinEntryActivity.this, MplAuthorizationActivity.class);
                } else {
                    authorisePopupIntent = new Intent(MplPinEntryActivity.this, MplAuthorizationPopup.class);
                }

                startActivity(authorisePopupIntent);
                finish();
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            }
        }else if("400".equalsIgnoreCase(responseVO.getStatusCode())){
            // A rejected PIN first clears the fields so the user retypes all four digits. The
            // error text is then placed against the emptied boxes.
            clearPinFields();
            final ArrayList<TextView> pinEntryBoxes = new ArrayList<>();
            pinEntryBoxes.add(pinDigit1);
            pinEntryBoxes.add(pinDigit2);
            pinEntryBoxes.add(pinDigit3);
            pinEntryBoxes.add(pinDigit4);
            if(responseVO.getResponseData()!=null){
                // The wrong-PIN count is compared as a string. "3" abandons PIN entry for the
                // password screen, "5" shows the top-level message, and any other count shows the
                // inline error. Without responseData, a non-empty message is shown alone.
                if("3".equalsIgnoreCase(responseVO.getResponseData().getWrongPinCount())){
                    Intent passwordIntent = new Intent(MplPinEntryActivity.this, MplEnterPasswordActivity.class);
                    passwordIntent.putExtra("from_pin_entry", true);
                    passwordIntent.putExtra("skip_paypal_inter_screen", fromAccountScreen);
                    startActivity(passwordIntent);
                    finish();
                }else {
                    if("5".equalsIgnoreCase(responseVO.getResponseData().getWrongPinCount())){
                        UiUtils.showPinFieldError(this, pinEntryBoxes, attemptValidationText, responseVO.getMessage());
                    }else {
                        UiUtils.showPinFieldError(this, pinEntryBoxes, attemptValidationText, responseVO.getResponseData().getInlineError());
                    }
                }
            }else if(!TextUtils.isEmpty(responseVO.getMessage())){
                UiUtils.showPinFieldError(this, pinEntryBoxes, attemptValidationText, responseVO.getMessage());
            }
        }else if ("401".equalsIgnoreCase(responseVO.getStatusCode())) {

            Logger2.log("conditions", "STATUS_CODE_401");
            // Session expiry waits for the user to tap the dialog. Only then are stored data and
            // application state reset, and the app restarts at MplBaseActivity.
            UiUtils.showMessage(MplPinEntryActivity.this, responseVO.getMessage(), "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // how_to_fuel_shown is read before clearAll and written back afterwards, so
                    // the one-time how-to-fuel handling survives the logout.
                    boolean isShown = PreferenceStore.getInstance(MplPinEntryActivity.this).getBoolean("how_to_fuel_shown");
                    PreferenceStore.getInstance(MplPinEntryActivity.this).clearAll();
                    PreferenceStore.getInstance(MplPinEntryActivity.this).putBoolean("how_to_fuel_shown", isShown);
                    PreferenceStore.getInstance(MplPinEntryActivity.this).putBoolean("IS_FIRST_TIME", true);
                    PreferenceStore.getInstance(MplPinEntryActivity.this).putString("USER_ID", "null");
                    PreferenceStore.getInstance(MplPinEntryActivity.this).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                    // Clears the application-level session data: cached response, PIN, the pin-set
                    // flag, loyalty and card flags, and offers. setSessionExpired(true) is also
                    // set.
                    FirstFuelApplication.getInstance().setCommonResponse((CommonResponse) null);
                    FirstFuelApplication.getInstance().setMpin(null);
                    FirstFuelApplication.getInstance().setPinSet(false);
                    FirstFuelApplication.getInstance().setSessionExpired(true);
                    FirstFuelApplication.getInstance().setLoyaltyAdded(false);
                    FirstFuelApplication.getInstance().setmIsCardAdded(false);
                    FirstFuelApplication.getInstance().setOfferDetails((OfferDetails) null);

                    startActivity(new Intent(MplPinEntryActivity.this, MplBaseActivity.class));
                    // finishAffinity closes every activity in this task below the new base screen,
                    // so back cannot return into the logged-out flow.
                    finishAffinity();
                }
            });
        }  else {
            // Any other status code shows the server message in a plain dialog and leaves the user
            // on this screen.
            UiUtils.showMessage(this, responseVO.getMessage());
        }
    }

    /**
     * Dialog showing the response message
     *
     * @param message
     */

    private void showErrorDialog(final String message) {
        // After a PIN is created, this dialog shows the server's message, and its OK button
        // decides where the user goes next. The dialog cannot be cancelled, so OK is the only way
        // out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        // A message starting with either time-out prefix is replaced by the time-out server error
        // text. Pressing OK then closes the whole task.
        if (message != null && (message.startsWith(Sydalio.getStringNoDefaultValue(this,R.string.time_out_in_dashBoard)) || message.startsWith(Sydalio.getStringNoDefaultValue(this,R.string.time_out_in_dashBoard_caps)))) {
            builder.setMessage(Sydalio.getStringNoDefaultValue(this,R.string.time_out_server_error)).setCancelable(false);
        } else {
            builder.setMessage(message).setCancelable(false);
        }
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this,R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (message == null) {
                    dialog.dismiss();
                } else {
                    if (message.startsWith(Sydalio.getStringNoDefaultValue(MplPinEntryActivity.this,R.string.time_out_in_dashBoard)) || message.startsWith(Sydalio.getStringNoDefaultValue(MplPinEntryActivity.this,R.string.time_out_in_dashBoard_caps))) {
                        finishAffinity();
                    } else {
                        // This branch covers the set-PIN flow started from PayPal or the
                        // dashboard, outside the account and what's-new flows. Fingerprint is
                        // offered first, then pay inside, then the continue flag, and otherwise
                        // the add-payment-card screen.
                        if (!fromAccountScreen && !whatsNew && (sourceScreen.equalsIgnoreCase(MplAddPaypalActivity.class.getSimpleName())||sourceScreen.equalsIgnoreCase(MplAddPaypalActivityDummy.class.getSimpleName())||sourceScreen.equalsIgnoreCase(MplDashboardFragment.class.getSimpleName())))
                        {
                            if (UiUtils.isFingerprintAvailable(MplPinEntryActivity.this)) {
                                Intent intent = new Intent(MplPinEntryActivity.this, MplSecurityActivity.class);
                                intent.putExtra("from_pin_entry", true);
                                intent.putExtra("continue", continueFlag);
                                intent.putExtra("First_card", true);
                                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                                // The security screen is told its source is the add-loyalty-card
                                // screen, not this one.
                                intent.putExtra(MplSecurityActivity.sourceScreenKey, MplAddLoyaltyCardActivity.class.getSimpleName());
                                startActivity(intent);
                                finish();
                            } else if (AppConstants.isPayInside) {
                                // Pay inside with a card already on file just returns RESULT_OK to
                                // the caller. Without a card, the add-PayPal screen opens, using
                                // the dummy variant on POS devices.
                                if (FirstFuelApplication.getInstance().ismIsCardAdded()) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    if (UiUtils.isPosDevice()) {
                                        Intent intent = new Intent(MplPinEntryActivity.this, MplAddPaypalActivityDummy.class);
                                        intent.putExtra("continue_btn", true);
                                        intent.putExtra("from_pin_entry", true);
                                        intent.putExtra("FROM_DASHBOARD",true);
                                        intent.putExtra("First_card", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(MplPinEntryActivity.this, MplAddPaypalActivity.class);
                                        intent.putExtra("continue_btn", true);
                                        intent.putExtra("from_pin_entry", true);
                                        intent.putExtra("FROM_DASHBOARD", true);
                                        intent.putExtra("First_card", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } else if(continueFlag){
                                // The pre-auth amount screen receives the dashboard flag as it was
                                // given to this screen.
                                Intent intent = new Intent(MplPinEntryActivity.this, MplSetPreAuthAmountActivity.class);
                                intent.putExtra("FROM_DASHBOARD", fromDashboard);

                                startActivity(intent);
                                finish();
                            }
                            else if(whatsNew){
                                Intent accountIntent = new Intent(MplPinEntryActivity.this, MplAddPaymentCardActivity.class);
                                accountIntent.putExtra("from_account_screen", true);
                                accountIntent.putExtra("whatsnew", true);
                                startActivity(accountIntent);
                                finish();
                            }
                            else {
                                // The default route adds a first payment card. FROM_DASHBOARD is
                                // added only when true.
                                Intent intent = new Intent(MplPinEntryActivity.this, MplAddPaymentCardActivity.class);
                                intent.putExtra("continue_btn", true);
                                if(fromDashboard){
                                    intent.putExtra("FROM_DASHBOARD", fromDashboard);
                                }
                                intent.putExtra("First_card", true);
                                intent.putExtra("from_pin_entry", true);
                                startActivity(intent);
                                finish();
                            }
                        }else if(whatsNew){
                            Intent accountIntent = new Intent(MplPinEntryActivity.this, MplAddPaymentCardActivity.class);
                            accountIntent.putExtra("from_account_screen", true);
                            accountIntent.putExtra("whatsnew", true);
                            startActivity(accountIntent);
                            finish();
                        }else if(!fromAccountScreen&&(!fromAccountScreen||!sourceScreen.equalsIgnoreCase(MplAddPaypalActivity.class.getSimpleName())&&!sourceScreen.equalsIgnoreCase(MplAddPaypalActivityDummy.class.getSimpleName()))){
                            Intent intent = new Intent(MplPinEntryActivity.this, MplBaseActivity.class);
                            startActivity(intent);
                        }else if(addCard) {
                            Intent addPayment = new Intent(MplPinEntryActivity.this, MplAddPaymentCardActivity.class);
                            addPayment.putExtra("First_card", true);
                            addPayment.putExtra("from_pin_entry", true);
                            addPayment.putExtra("skip_paypal_inter_screen", true);
                            if (fromAccountScreen) {
                                addPayment.putExtra("from_account_screen", true);
                                addPayment.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(addPayment);
                            }else
                                startActivity(addPayment);
                            finish();
                        }else{
                            // Account-screen creation without addCard just reports success to the
                            // caller.
                            setResult(RESULT_OK);
                            finish();
                        }
                        // The fade is applied after whichever route above was taken, including the
                        // ones that only set a result.
                        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                    }
                }
            }
        });
        builder.show();
    }


    /**
     * API to create Pin
     */

    private void createPin(String pin) {
        // Creation sends the same request type as verification, but uses updatePinParams and a
        // BaseResponse reply. It has no in-progress guard and shows a progress indicator that is
        // not tied to the call.
        AddPinRequest addPinRequest = new AddPinRequest();
        addPinRequest.setPin(pin);
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String userToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        Call<BaseResponse> addPinCall = ApiClient.getService(AppConstants.formatAuthToken(userToken)).createPin(addPinRequest, RequestParams.updatePinParams(userId));
        if (UiUtils.isNetworkAvailable(MplPinEntryActivity.this)) {
            UiUtils.showProgress(this);
            addPinCall.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    UiUtils.hideProgress();

                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse responseVO = response.body();
                        // Only a successful body reaches handleCreatePinResponse. HTTP errors go
                        // to the shared UiUtils.handleErrorResponse and to analytics.
                        handleCreatePinResponse(responseVO);
                    } else {
                        UiUtils.handleErrorResponse(MplPinEntryActivity.this, response);
                        new AnalyticsTracker().init(MplPinEntryActivity.this);
                        new AnalyticsTracker().logApiError(MplPinEntryActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplPinEntryActivity.this);
                    new AnalyticsTracker().logApiError(MplPinEntryActivity.class.getSimpleName(), "", t.getMessage(), true);
                    // Transport failures are reported under the same "EditPinScreen" tag as verify
                    // failures.
                    UiUtils.reportError(MplPinEntryActivity.this,t.getMessage(),"EditPinScreen");
                }
            });
        } else {
            UiUtils.showMessage(MplPinEntryActivity.this, Sydalio.getStringNoDefaultValue(this,R.string.network_error_prompt2));
        }
    }

    /**
     * method to handle the response
     *
     * @param responseVO
     */
    private void handleCreatePinResponse(BaseResponse responseVO) {
        // Only "201" counts as created. The PIN is then stored in preferences and on the
        // application object and marked as set, so a later submitPin verifies instead of creating.
        // The server message is then shown in the routing dialog. For example, a reply of "200"
        // here just shows its message.
        if ("201".equalsIgnoreCase(responseVO.getStatusCode())) {

            PreferenceStore.getInstance(this).putString("user_pin", pinValue);
            FirstFuelApplication.getInstance().setPinSet(true);
            FirstFuelApplication.getInstance().setMpin(pinValue);
            showErrorDialog(responseVO.getMessage());
        } else {
            UiUtils.showMessage(this, responseVO.getMessage());
        }
    }

    @Override
    public void onPinChanged(String pin) {
        // Every keystroke replaces pinValue with the full current PIN from PinEntryView, not just
        // the newest digit.
        pinValue = pin;
        // Auto-submit applies only when the continue button is GONE and the source is pump
        // selection or the pre-transaction summary. It calls addPin directly, so it always
        // verifies.
        if (continueButton.getVisibility() == View.GONE&&(sourceScreen.equalsIgnoreCase(MplPumpSelectionActivity.class.getSimpleName())||sourceScreen.equalsIgnoreCase(MplPreTransactionSummaryActivity.class.getSimpleName()))) {

            // For example, "123" does nothing, and "1234" sends one verify request. addPin's guard
            // blocks a repeat while that request is pending.
            if (!TextUtils.isEmpty(pinValue) && pinValue.length()==4) {
                addPin(pinValue);
            }
        }
        // An earlier error line is hidden as soon as a full four-digit PIN is present again.
        if (attemptValidationText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(pinValue) && pinValue.length()==4) {
            attemptValidationText.setVisibility(View.INVISIBLE);
        }
        if(sourceScreen.equalsIgnoreCase(MplPumpSelectionActivity.class.getSimpleName())){
            int length = pinValue.length();

        }

    }

    @Override
    public void onFieldTextChanged(EditText editText, Editable editable, TextView pinDigitTextView) {
        // Dispatches on the id of the field that changed and plays the press animation on the
        // matching digit box when text is present. Boxes 2 and 4 also require the text to be
        // numeric.
        int i = editText.getId();

        if (i == R.id.security_pin_entry_code1) {
            if (editable.length() != 0) {
                UiUtils.animatePress(pinDigit1);
            }

        } else if (i == R.id.security_pin_entry_code2) {
            if (editable.length() != 0 && UiUtils.isNumeric(editable.toString())) {
                UiUtils.animatePress(pinDigit2);
            }

        } else if (i == R.id.security_pin_entry_code3) {
            if (editable.length() != 0) {
                UiUtils.animatePress(pinDigit3);
            }
        } else if (i == R.id.security_pin_entry_code4 && editable.length() != 0 && UiUtils.isNumeric(editable.toString())) {
            UiUtils.animatePress(pinDigit4);
        }
        refreshPinFields();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every later resource lookup in this screen
        // goes through the context returned by Sydalio.wrap.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
