/*
 * Lets a signed-in user type or scan a loyalty card number, links it to their account through two
 * chained service calls, and then routes to the next screen. onCreate binds the views, reads
 * launch extras that pick the header layout and the exit route, and starts collecting a device
 * fingerprint on a background thread. On submit, an account lookup runs first; a "200" status
 * passes its response data (public key, program) into an add-card request that carries the
 * encrypted number and, when ready, the device data. A "201" add result shows a message whose OK
 * button calls finishAddLoyalty(true), which either returns a result to the caller or starts a new
 * task. Barcode results come back through onActivityResult, get prefix-mapped and fill the same
 * entry field.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.card.AddLoyaltyRequest;
import com.obrelia.mpl.model.card.LoyaltyAccountRequest;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.LoyaltyProgram;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.customerdetails.requests.DataCapture;
import com.obrelia.mpl.model.customerdetails.requests.DataDynamic;
import com.obrelia.mpl.model.customerdetails.requests.DeviceData;
import com.obrelia.mpl.model.customerdetails.requests.DeviceDetails;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.DeviceFingerprint;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;
import com.google.android.gms.vision.barcode.Barcode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Screen to add a new loyalty card
 */
public class MplAddLoyaltyCardActivity extends MplCoreActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * The single input field; its text is checked on submit, encrypted into the add request and
     * overwritten by accepted scan results.
     */
    private EditText cardNoEditText;
    /**
     * Base64 of the fingerprint bytes, written by loadDeviceData's thread; it stays null if
     * collection returns null or has not finished, and buildAddLoyaltyRequest then leaves device
     * info out of the request.
     */
    String deviceData;
    private TextView cardNoValidationText;
    private TextView headerTitleText, headerLeftText, headerRightText;
    private ImageButton headerBackButton;

    private ImageView cameraButton;
    private ImageView infoButton;
    /**
     * Set from a "201" add response and handed back to the caller as the "loyaltyCard" extra when
     * finishAddLoyalty(true) takes the result-returning route.
     */
    private String accountId;

    /**
     * Both come from launch extras; the first chooses the header branch, transition animations,
     * payment wording and a result-returning exit, while firstCard marks the new card as default
     * and adds a first-card analytics event.
     */
    private boolean skipPaypalInterScreen, firstCard;

    /**
     * fuelPaymentSummary lets back always go through and makes finishAddLoyalty return a result;
     * fromDashboard shows the skip header and makes cancel restart the main screen in a new task.
     */
    private boolean fuelPaymentSummary, fromDashboard;

    private MplTextView clubcardPaymentText;

    private MplTextView scanClubcardText;

    /**
     * Request code for the barcode capture screen; onActivityResult ignores every other code.
     */
    private int scanRequestCode = 9001;

    /**
     * Like fromQrCodeScreen, this makes finishAddLoyalty simply return RESULT_OK to the caller.
     */
    private boolean fromPumpScreen;

    /**
     * Also switches the done and info analytics to their QR variants.
     */
    private boolean fromQrCodeScreen;

    /**
     * Hidden on the production flavor and shown on all others by updatePaymentText.
     */
    private ImageView clubcardPaymentImage;

    /**
     * Loads the device data
     */
    private void loadDeviceData() {
        // Collection runs off the main thread and nothing waits for it, so a submit that comes
        // before the thread ends builds a request without device info.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result leaves deviceData untouched.
                byte[] deviceDefinition = (DeviceFingerprint.collect(getApplication()));
                if (deviceDefinition != null)
                    deviceData = Base64.encodeToString(deviceDefinition, Base64.DEFAULT);
            }
        });
        thread.start();
    }

    private void readIntentExtras() {
        // Each flag is assigned only when its key is present, so missing keys keep the field's
        // default of false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("skip_paypal_inter_screen")) {
                skipPaypalInterScreen = extras.getBoolean("skip_paypal_inter_screen", false);
            }
            if (extras.containsKey("fuel_payment_summery")) {
                fuelPaymentSummary = extras.getBoolean("fuel_payment_summery", false);
            }
            if (extras.containsKey("First_card")) {
                firstCard = extras.getBoolean("First_card");
            }
            if (extras.containsKey("FROM_DASHBOARD")) {
                fromDashboard = extras.getBoolean("FROM_DASHBOARD");
            }
            if (extras.containsKey("FROM_PUMP_SCREEN")) {
                fromPumpScreen = extras.getBoolean("FROM_PUMP_SCREEN");
            }
            if (extras.containsKey("FROM_QRCODE_SCREEN")) {
                fromQrCodeScreen = extras.getBoolean("FROM_QRCODE_SCREEN");
            }
        }

    }

    private void hideKeyboard() {
        // Uses the entry field's window token, so bindViews must have run first; onResume calls
        // this on every resume.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(cardNoEditText.getWindowToken(),
                0);
    }

    private void updateHeader() {

        // The branches are tried in order: skip flag, first visit in the registration flow,
        // dashboard launch, then the default cancel-on-the-left layout.
        Sydalio.setText(headerTitleText, Sydalio.getStringNoDefaultValue(getResources(), R.string.add_loyalty_title));
        // Here both header texts end up hidden, so the back button with the cancel icon is the
        // only way out.
        if (skipPaypalInterScreen) {
            headerLeftText.setVisibility(View.INVISIBLE);
            headerRightText.setVisibility(View.INVISIBLE);

            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
            headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));

            headerBackButton.setVisibility(View.VISIBLE);

            headerBackButton.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));

        } else if (!PreferenceStore.getInstance(this).getBoolean("IS_ADD_CLUBCARD_FIRST_TIME") && PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
            headerRightText.setVisibility(View.VISIBLE);
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
            headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));

            headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));

            headerLeftText.setVisibility(View.INVISIBLE);

            // Storing true makes this branch run once per stored preferences; later visits fall
            // through to the dashboard or default branches.
            PreferenceStore.getInstance(this).putBoolean("IS_ADD_CLUBCARD_FIRST_TIME", true);
        } else if (fromDashboard) {
            headerRightText.setVisibility(View.VISIBLE);
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
            headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));
            headerLeftText.setVisibility(View.INVISIBLE);
        } else {
            headerLeftText.setVisibility(View.VISIBLE);
            Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
            headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            headerLeftText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
            headerRightText.setVisibility(View.INVISIBLE);
        }
        // The skip flag is passed as isFirstTime, so it picks the payment wording and what the
        // link does.
        updatePaymentText(skipPaypalInterScreen);
    }

    /**
     * binding all the views
     */
    private void bindViews() {
        // The status bar colour is only set for these three flavors; other flavors keep their
        // theme colour.
        if (UiUtils.isProductionFlavor() || UiUtils.isWebEnrolFlavor() || UiUtils.isWebEnrolAltFlavor()) {
            UiUtils.setStatusBarColor(this, R.color.app_bkg_color);
        }

        headerBackButton = (ImageButton) findViewById(R.id.header_back_btn);
        // The back button reuses the cancel drawable, so it reads as a close control.
        headerBackButton.setImageResource(R.drawable.cancel_btn);
        headerTitleText = (TextView) findViewById(R.id.header_text);
        headerRightText = (TextView) findViewById(R.id.header_right_txt);
        headerLeftText = (TextView) findViewById(R.id.header_left_txt);
        cardNoValidationText = (TextView) findViewById(R.id.loyalty_cardno_validation_txt);
        scanClubcardText = (MplTextView) findViewById(R.id.scan_clubcard);

        clubcardPaymentText = (MplTextView) findViewById(R.id.clubcardpayment);
        clubcardPaymentImage = (ImageView) findViewById(R.id.clubcardPayment_UAT);
        // Done, the scan area, the camera icon, the info icon, both header texts and the back
        // button all go to onClick, which dispatches on view id.
        View addLoyaltyDoneBtn = findViewById(R.id.add_loyalty_done_btn);
        addLoyaltyDoneBtn.setOnClickListener(this);

        View addLoyaltyCamBtn = findViewById(R.id.add_loyalty_scan_lyt);
        addLoyaltyCamBtn.setOnClickListener(this);

        cardNoEditText = (EditText) findViewById(R.id.add_loyalty_entry_edit);
        cameraButton = (ImageView) findViewById(R.id.add_loyalty_cam_btn);

        infoButton = (ImageView) findViewById(R.id.add_loyalty_info_btn);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(this);

        Sydalio.setText(scanClubcardText, Sydalio.getStringNoDefaultValue(this, R.string.add_loyalty_scan_clubcard));

        // The keyboard action goes to onEditorAction and each edit to afterTextChanged, which
        // clears the field error.
        cardNoEditText.setOnEditorActionListener(this);

        cardNoEditText.addTextChangedListener(this);
        headerRightText.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    /**
     * Shows the information popup
     */
    private void showInfoDialog() {
        final Dialog dialog = new Dialog(this);
        // The dialog has no title bar; its OK button only dismisses it and changes no state.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.account_info_dialog);
        TextView taskNameTxt = (TextView) dialog.findViewById(R.id.account_info_text);
        Sydalio.setText(taskNameTxt, Sydalio.getStringNoDefaultValue(this, R.string.loyalty_info_txt));
        Button gotitBtn = (Button) dialog.findViewById(R.id.info_dialog_gotit_btn);
        Sydalio.setText(gotitBtn, Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt));
        gotitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The window animation must be set before show() for it to apply.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
        dialog.show();
    }

    /**
     * Starts analytics session
     */
    private void startAnalyticsSession() {
        // Start Analytics tracking
        AnalyticsTracker tracker = new AnalyticsTracker();
        // Runs each time a barcode scan starts; with firstCard set, an extra first-card event is
        // sent as well.
        tracker.init(getApplicationContext());
        if (firstCard) {
            tracker = new AnalyticsTracker();
            tracker.trackFirstCard(true);
        }
    }

    /**
     * Validates the fields and proceeds for service call
     */
    private void validateAndSubmit() {
        // The text is not trimmed, so an entry of only spaces counts as filled and goes to the
        // lookup; an empty field shows the error under it instead.
        if (!TextUtils.isEmpty(cardNoEditText.getText().toString())) {
            checkLoyaltyAccount();
        } else {
            // Empty Card No
            if (TextUtils.isEmpty(cardNoEditText.getText().toString())) {

                showFieldError(cardNoEditText, cardNoValidationText, Sydalio.getStringNoDefaultValue(this, R.string.add_loyalty_noEntry_error_message));

            } else {
                finishAddLoyalty(false);
            }
            // End Empty Card No
        }
    }

    /**
     * Calls service to check if the loyalty card is already associated to another User or not
     */
    private void checkLoyaltyAccount() {
        // Kept final so the callback can pass it on to handleLookupResponse.
        final String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        // The call is built before the network check but is only enqueued when a network is
        // available.
        final Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(authToken)).lookupLoyaltyAccount
                (RequestParams.accountDetailsRequest(userId, "LOYALTY"));

        if (UiUtils.isNetworkAvailable((Context) this)) {
            // The progress shown here stays up through the whole flow on success:
            // handleLookupResponse hides it only for non-"200" statuses, and on "200" the add
            // call's callback hides it.
            UiUtils.showProgress((Context) this);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    if (response.isSuccessful() && response.body() != null) {
                        handleLookupResponse(response, userId);
                    } else {
                        UiUtils.hideProgress();
                        // An unsuccessful HTTP response or an empty body hides progress, shows the
                        // shared error handling and logs the HTTP code and message as an API
                        // error.
                        UiUtils.handleErrorResponse(MplAddLoyaltyCardActivity.this, response);
                        new AnalyticsTracker().init(MplAddLoyaltyCardActivity.this);
                        new AnalyticsTracker().logApiError(MplAddLoyaltyCardActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    // A transport failure hides progress and reports the throwable's message under
                    // this screen's tag.
                    UiUtils.reportError(MplAddLoyaltyCardActivity.this, t.getMessage(), "AddLoyaltyCardScreen");
                }
            });
        } else
            //show network error
            showMessageDialog(Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2), false);

    }

    /**
     * Launches the loyalty card screen.
     */
    final void openNectarCardScreen() {
        // Opens the other card screen for a result under request code 126, passing on the
        // dashboard flag; the partner link span calls this when its text matches the now_txt
        // string.
        Intent nectarScreenIntent = new Intent(this, MplNectarCardActivity.class);
        nectarScreenIntent.putExtra("FROM_DASHBOARD", fromDashboard);
        nectarScreenIntent.putExtra("FROM_LOYALTY_TYPE1_SCREEN", true);
        startActivityForResult(nectarScreenIntent, 126);
        // The transition follows the skip flag: a sideways slide normally, a push up when the
        // screen was opened with that flag.
        if (!skipPaypalInterScreen)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        else {
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_unvisible);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The error is cleared as soon as there is any text; deleting back to empty does not show
        // it again, as only a submit does that.
        if (s.toString().length() != 0) {
            clearFieldError(cardNoEditText, cardNoValidationText);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only scan results are handled here, and the keyboard is hidden whatever the result code
        // is.
        if (requestCode == scanRequestCode) {
            UiUtils.hideKeyboard(this);
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("SCAN_RESULT")) {
                    // The barcode's displayValue is trimmed and prefix-mapped before the colon
                    // cut, so the prefix map sees the full scanned value.
                    Barcode barcode = data.getParcelableExtra("SCAN_RESULT");
                    String scanResult = barcode.displayValue;
                    if (!TextUtils.isEmpty(scanResult)) {
                        scanResult = applyCardPrefix(scanResult.trim());
                        // Everything from the first colon on is dropped; for example "97941234:XY"
                        // maps to "6340041234:XY" and becomes "6340041234".
                        if (scanResult.contains(":")) {
                            scanResult = scanResult.substring(0, scanResult.indexOf(':'));
                            // A value longer than the loyalty_length resource is dropped without a
                            // message and the current field text stays; an accepted value moves
                            // the cursor to its end.
                            if (scanResult.length() <= getResources().getInteger(R.integer.loyalty_length)) {
                                Sydalio.setText(cardNoEditText, scanResult);
                                cardNoEditText.setSelection(scanResult.length());
                            }
                        } else {
                            if (scanResult.length() <= getResources().getInteger(R.integer.loyalty_length)) {
                                Sydalio.setText(cardNoEditText, scanResult);
                                cardNoEditText.setSelection(scanResult.length());
                            }
                        }
                    }

                }
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back is always honoured when the screen was opened from the fuel payment summary.
        if (fuelPaymentSummary) {
            super.onBackPressed();
            return;
        }
        // When the right header is visible and its text equals "Skip" ignoring case, the back key
        // is swallowed, so the user has to tap the header to leave.
        if (headerRightText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(headerRightText.getText()) && headerRightText.getText().toString().equalsIgnoreCase("Skip")) {
            //do nothing

        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Cancel path: from the dashboard it may drop the cached common response unless
        // keepCommonResponse is set, clears the card-flow flag, starts the main screen and calls
        // finishAffinity to clear the back stack; otherwise the screen just closes with a
        // push-down animation.
        if (v.getId() == R.id.header_left_txt || v.getId() == R.id.header_back_btn) {
            if (v.getId() == R.id.header_left_txt) {
                UiUtils.animatePress((View) headerLeftText);
            } else {
                UiUtils.animatePress(headerBackButton);
            }
            UiUtils.hideKeyboard(this);
            if (fromDashboard) {
                if (!AppConstants.keepCommonResponse)
                    FirstFuelApplication.getInstance().setCommonResponse((CommonResponse) null);
                FirstFuelApplication.getInstance().setLaunchedFromCardFlow(false);
                startActivity(new Intent(this, MplBaseActivity.class));
                finishAffinity();
            } else {
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
            }
        } else if (v.getId() == R.id.add_loyalty_done_btn) {
            // Done logs the QR or the normal done event before validating, so the event is sent
            // even when validation then fails.
            AnalyticsTracker tracker = new AnalyticsTracker();
            tracker.init(getApplicationContext());
            if (fromQrCodeScreen)
                new AnalyticsTracker().trackQrAddLoyaltyDone(MplAddLoyaltyCardActivity.class.getSimpleName(), true);
            else
                new AnalyticsTracker().trackAddLoyaltyDone(MplAddLoyaltyCardActivity.class.getSimpleName(), true);
            UiUtils.hideKeyboard(this);
            validateAndSubmit();
        } else if (v.getId() == R.id.header_right_txt) {
            AnalyticsTracker tracker = new AnalyticsTracker();
            tracker.init(getApplicationContext());
            new AnalyticsTracker().trackAddLoyaltySkip(MplAddLoyaltyCardActivity.class.getSimpleName(), true);
            UiUtils.animatePress((View) headerRightText);
            UiUtils.hideKeyboard(this);
            // Skipping passes cardAdded false, so routes that return a result report
            // RESULT_CANCELED, while pump, QR and pay-detail routes still report RESULT_OK.
            finishAddLoyalty(false);
        } else if (v.getId() == R.id.add_loyalty_scan_lyt || v.getId() == R.id.add_loyalty_cam_btn) {
            // The scan area is disabled to block repeat taps while the permission prompt or the
            // scanner is opening.
            UiUtils.disableView(findViewById(R.id.add_loyalty_scan_lyt));
            int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // Request code 100 is the one onRequestPermissionsResult checks before starting
                // the scan.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        100);
            } else {
                startBarcodeScan();
            }
        } else if (v.getId() == R.id.add_loyalty_info_btn) {
            AnalyticsTracker tracker = new AnalyticsTracker();
            tracker.init(getApplicationContext());
            if (fromQrCodeScreen)
                new AnalyticsTracker().trackQrAddLoyaltyInfo(MplAddLoyaltyCardActivity.class.getSimpleName(), true);
            else
                new AnalyticsTracker().trackAddLoyaltyInfo(MplAddLoyaltyCardActivity.class.getSimpleName(), true);
            // Besides the screen-specific info event, a generic info-dialog event is logged with
            // the label "Add Loyalty".
            new AnalyticsTracker().trackInfoDialog("Add Loyalty", true);
            UiUtils.animatePress(infoButton);
            showInfoDialog();
        }
    }

    /**
     * Check permission availability
     *
     * @param requestCode  requestcode
     * @param permissions  requested permissions
     * @param grantResults grantresults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Permission granted for request 100 starts the scan; an empty grantResults, as when the
        // prompt is dismissed, matches neither branch.
        if (requestCode == 100 && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startBarcodeScan();
        } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {

            if (PreferenceStore.getInstance(this).getBoolean("CAMERA_PERMISSION_PREFERENCE")) {
                UiUtils.showPermissionSettingsDialog(this);
            }
            PreferenceStore.getInstance(this).putBoolean("CAMERA_PERMISSION_PREFERENCE", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must come before readIntentExtras and updateHeader, since updateHeader uses
        // both the views and the flags.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_loyalty_lyt);
        bindViews();

        readIntentExtras();

        // The fingerprint is started early so it has the most time to finish before a submit.
        loadDeviceData();

        updateHeader();

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits on a hardware Enter key-down, or on the IME Done action when there is no event
        // or it is a key-down, so one press submits only once rather than on both down and up.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {
            validateAndSubmit();
        }
        // Returning false lets the framework still apply its default handling of the action.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //implementation is not required
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //implementation is not required
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when coming back from the scanner or the permission prompt, so the soft
        // keyboard does not reappear over the screen.
        hideKeyboard();
    }

    /**
     * Finishes add loyalty card and handles the next screen navigation.
     */
    private void finishAddLoyalty(boolean cardAdded) {
        // The loyalty step is marked complete whatever the outcome, skip included.
        FirstFuelApplication.getInstance().setLoyaltyStepCompleted(true);
        if (firstCard) {
            FirstFuelApplication.getInstance().setLoyaltyStepCompleted(true);
        }

        // The pay-detail flag is reset before finishing, so it steers only one exit.
        if (PreferenceStore.getInstance(this).getBoolean("IS_FROM_PAY_DETAIL_CLUBCARD")) {
            PreferenceStore.getInstance(this).putBoolean("IS_FROM_PAY_DETAIL_CLUBCARD", false);
            setResult(RESULT_OK);
            finish();
        } else if (fromPumpScreen) {
            setResult(RESULT_OK);
            finish();
        } else if (fromQrCodeScreen) {
            setResult(RESULT_OK);
            finish();
        } else {
            FirstFuelApplication.getInstance().setLaunchedFromCardFlow(false);
            // Only these two launch modes return the new account id; with cardAdded false they
            // report RESULT_CANCELED.
            if (skipPaypalInterScreen || fuelPaymentSummary) {
                if (cardAdded) {
                    Intent intent = new Intent();
                    intent.putExtra("loyaltyCard", accountId);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
            } else {
                // This preference is read but not written here, so the pre-auth screen keeps
                // showing until some other screen stores it.
                boolean isPreAuthScreenShown = PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN");

                if (!isPreAuthScreenShown) {
                    Intent preAuth = new Intent(this, MplSetPreAuthAmountActivity.class);
                    preAuth.putExtra("FROM_DASHBOARD", fromDashboard);
                    startActivity(preAuth);
                    finishAffinity();
                    // The pre-auth screen fades in for the registration path and slides in when
                    // coming from the dashboard.
                    if (!fromDashboard)
                        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                    else
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    startActivity(new Intent(this, MplBaseActivity.class));
                    finishAffinity();
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                }
            }
        }
    }

    /**
     * Updates payment text
     * @param isFirstTime is first time
     */
    private void updatePaymentText(boolean isFirstTime) {
        // isFirstTime receives the skip flag, so it chooses between the account and the
        // registration wording.
        if (UiUtils.isProductionFlavor())
            clubcardPaymentImage.setVisibility(View.GONE);
        else
            clubcardPaymentImage.setVisibility(View.VISIBLE);
        clubcardPaymentText.setVisibility(View.VISIBLE);
        if (isFirstTime) {
            // In this branch setClickableLink overwrites the text set here with the leading and
            // trailing account strings.
            Sydalio.setText(clubcardPaymentText, Sydalio.getStringNoDefaultValue(getResources(), R.string.add_loyalty_card_txt));
            clubcardPaymentText.setVisibility(View.VISIBLE);
            // The trailing string gets a leading space and becomes the only clickable part of the
            // text.
            setClickableLink(Sydalio.getStringNoDefaultValue(this, R.string.add_loyalty_account_payment_leading_text), " " + Sydalio.getStringNoDefaultValue(this, R.string.add_loyalty_account_payment_trailing_text), clubcardPaymentText);
        } else {
            setClickableLink(Sydalio.getStringNoDefaultValue(this, R.string.add_loyalty_registration_payment_leading_text), " " + Sydalio.getStringNoDefaultValue(this, R.string.add_loyalty_registration_payment_trailing_text), clubcardPaymentText);
        }
    }

    /**
     * To create a hyperlink
     *
     * @param firstText  static text
     * @param linkedText Text on which the link has to be applied.
     * @param textView   android TextView
     */
    private void setClickableLink(String firstText, final String linkedText, TextView textView) {
        // The span covers from the end of firstText to the end of linkedText, so only the second
        // string reacts to taps; for "Sign up" plus " now", characters 7 to 10 are the link.
        SpannableStringBuilder SS = new SpannableStringBuilder();
        SS.append(firstText);
        SS.append(linkedText);
        SS.setSpan(new ClickableLinkSpan() {
            @Override
            public void onClick(View widget) {
                // Partner app: a trimmed link text matching now_txt opens the in-app card screen;
                // any other text opens one of two registration pages in a browser, chosen by
                // usesAlternateEnrolUrl.
                if (UiUtils.isPartnerApp()) {
                    if (!TextUtils.isEmpty(linkedText) && linkedText.trim().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(MplAddLoyaltyCardActivity.this, R.string.now_txt)))
                        openNectarCardScreen();
                    else
                        try {
                            String url = UiUtils.usesAlternateEnrolUrl() ? "https://www.loyalty-partner.example/register/consumer/enrol.htm"
                                    : "https://secure.card-partner.example/account/en-GB/register-card";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException ae) {
                            if (UiUtils.isActivityAlive(MplAddLoyaltyCardActivity.this))
                                Toast.makeText(MplAddLoyaltyCardActivity.this, "No web browser application to handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
                            Log.e("Exception", ae.getMessage(), ae);
                        }
                } else if (UiUtils.isWebEnrolFlavor() || UiUtils.isWebEnrolAltFlavor()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Sydalio.getStringNoDefaultValue(MplAddLoyaltyCardActivity.this, R.string.clubcard_web_site_link)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ae) {
                        if (UiUtils.isActivityAlive(MplAddLoyaltyCardActivity.this))
                            Toast.makeText(MplAddLoyaltyCardActivity.this, "No web browser application to handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
                        Logger2.logError("Exception", ae.getMessage(), ae);
                    }
                }
            }
        }, firstText.length(), firstText.length() + linkedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Sydalio.setText(textView, SS);
        // Without LinkMovementMethod the TextView does not deliver taps to the clickable span.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * To start barcode scanning
     */
    public void startBarcodeScan() {
        // Starts an analytics session, then opens the capture screen with autofocus on, flash off
        // and the pump flag false; the result comes back to onActivityResult under
        // scanRequestCode.
        startAnalyticsSession();
        Intent barCodeCaptureIntent = new Intent(this, MplBarCodeCaptureActivity.class);
        barCodeCaptureIntent.putExtra("AutoFocus", true);
        barCodeCaptureIntent.putExtra("UseFlash", false);
        barCodeCaptureIntent.putExtra("FROM_PUMP_SCREEN", false);
        startActivityForResult(barCodeCaptureIntent, scanRequestCode);
    }

    /**
     * Apply prefix to a loyalty card number based on the card prefix map received from service
     *
     * @param cardNo Loyalty card number
     * @return the loyalty card number after applying prefix
     */
    private String applyCardPrefix(String cardNo) {
        Map<String, String> cardPrefixMap = FirstFuelApplication.getInstance().getLoyaltyNumReplaceMap();
        // With no map from the service, two built-in prefixes are swapped; for example "97941234"
        // becomes "6340041234", and other numbers pass through unchanged.
        if (cardPrefixMap == null || cardPrefixMap.isEmpty() || cardPrefixMap.size() <= 0) {
            // Default prefix mapping when no prefix map is available
            if (cardNo.startsWith("9794")) {
                cardNo = "634004" + cardNo.substring("9794".length());
            } else if (cardNo.startsWith("9790")) {
                cardNo = "634000" + cardNo.substring("9790".length());
            }
        } else {
            Set<String> cardPrefixKeys = cardPrefixMap.keySet();
            // Only the first key the number starts with is replaced, in the map's own iteration
            // order, so overlapping keys resolve by that order; empty keys are skipped because
            // every string starts with "".
            for (String key : cardPrefixKeys) {
                if (!TextUtils.isEmpty(key) && cardNo.startsWith(key)) {
                    cardNo = cardPrefixMap.get(key) + cardNo.substring(key.length());
                    break;
                }
            }
        }
        return cardNo;
    }

    /**
     * Builds the addLoyalty request
     *
     * @return the add loyalty request
     */
    private AddLoyaltyRequest buildAddLoyaltyRequest(ResponseData responseData) {
        AddLoyaltyRequest addLoyaltyRequest = new AddLoyaltyRequest();
        LoyaltyAccountRequest loyaltyAccountRequest = new LoyaltyAccountRequest();
        LoyaltyProgram loyaltyProgram = new LoyaltyProgram();

        // The number is read from the field as it is now and encrypted with the public key from
        // the lookup response, so it must run after a "200" lookup.
        loyaltyAccountRequest.setCardNumber(UiUtils.encrypt(responseData.getPublicKey(), cardNoEditText.getText().toString()));
        loyaltyAccountRequest.setAccountType("LOYALTY");

        // Only the first card the user adds is marked as the default account.
        if (firstCard)
            loyaltyAccountRequest.setIsDefault(true);
        else {
            loyaltyAccountRequest.setIsDefault(false);
        }
        loyaltyAccountRequest.setNickName("Member789");
        loyaltyAccountRequest.setCardType("Test Loyalty");

        LoyaltyProgram responseLoyaltyProgram = responseData.getLoyaltyProgram();
        // Program id and name are copied only when the lookup returned a program; otherwise the
        // request carries an empty program object.
        if (responseLoyaltyProgram != null) {
            loyaltyProgram.setProgramId(responseLoyaltyProgram.getProgramId());
            loyaltyProgram.setProgramName(responseLoyaltyProgram.getProgramName());
        }
        // The two flavors fill different description setters of the program object; other flavors
        // set no description at all.
        if (UiUtils.isWebEnrolFlavor() || UiUtils.isWebEnrolAltFlavor()) {
            loyaltyProgram.setProgramDesc("Earning loyalty points");
        } else if (UiUtils.isPartnerApp()) {
            loyaltyProgram.setProgramDescription("Earning loyalty points");
        }

        loyaltyAccountRequest.setLoyaltyProgram(loyaltyProgram);

        addLoyaltyRequest.setLoyaltyAccountRequest(loyaltyAccountRequest);
        // First-time registration is set only when the preference is true and is otherwise left at
        // the model's default.
        if (PreferenceStore.getInstance(this).getBoolean("from_registration_flow"))
            addLoyaltyRequest.setFirstTimeRegistration(true);

        //set device data
        DeviceDetails deviceDetails = new DeviceDetails();
        List<DeviceData> deviceDatas = new ArrayList<>();

        // Shared capture data for both providers
        DataCapture dataCapture = new DataCapture();
        DataDynamic dataDynamic = new DataDynamic();
        dataCapture.setRawData(deviceData);
        Date date = new Date(System.currentTimeMillis());
        // The pattern gives the date, a literal T with a space on each side, the time and a zone
        // name, in the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss z");
        String dateString = simpleDateFormat.format(date);
        dataCapture.setCaptureTime(dateString);
        dataCapture.setDataEventId(Sydalio.getStringNoDefaultValue(getResources(), R.string.device_data_eventId));
        dataDynamic.setCaptureTime(dateString);

        DeviceData deviceDataInauth = new DeviceData();
        deviceDataInauth.setProvider("INAUTH");
        deviceDataInauth.setDataCapture(dataCapture);
        deviceDataInauth.setDataDynamic(dataDynamic);

        DeviceData deviceDataPaypal = new DeviceData();
        deviceDataPaypal.setProvider("PAYPAL");
        deviceDataPaypal.setDataCapture(dataCapture);
        deviceDataPaypal.setDataDynamic(dataDynamic);

        // The entries go into the list in the reverse of the order they were built.
        deviceDatas.add(deviceDataPaypal);
        deviceDatas.add(deviceDataInauth);

        deviceDetails.setData(deviceDatas);
        deviceDetails.setId(PreferenceStore.getInstance(this).getString("device_per_id"));
        deviceDetails.setKind(Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_form_mobile));

        String perId = PreferenceStore.getInstance(this).getString("device_per_id");
        // set devicedetails only if the required params are available
        if (null != perId && perId.length() > 0 && !perId.equalsIgnoreCase("null")) {
            if (null != deviceData && deviceData.length() > 0) {
                addLoyaltyRequest.setDeviceInfo(deviceDetails);
            }
        }
        return addLoyaltyRequest;
    }

    /**
     * handles look up response
     *
     * @param response response object
     */
    private void handleLookupResponse(Response<CommonResponse> response, final String userId) {
        // The status checked here is the body's status code, not the HTTP code, which was already
        // a success.
        if (response.body() != null) {
            CommonResponse commonResponse = response.body();
            String statusCode = commonResponse.getStatusCode();
            if ("200".equalsIgnoreCase(statusCode)) {
                ResponseData responseData = commonResponse.getResponseData();
                // Progress stays visible because the add call follows at once and its callback
                // hides it.
                submitLoyaltyCard(responseData);
            } else if ("400".equalsIgnoreCase(statusCode)) {
                UiUtils.hideProgress();
                // On "400" the dialog's button closes this screen.
                UiUtils.showMessage(this, commonResponse.getMessage(), "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else if ("503".equalsIgnoreCase(statusCode)) {
                UiUtils.hideProgress();
                showMessageDialog(commonResponse.getMessage(), false);
            } else {
                // Any other status hides progress and shows a message only when the server sent
                // one, so an empty message leaves the screen silent.
                UiUtils.hideProgress();
                if (!TextUtils.isEmpty(commonResponse.getMessage()))
                    showMessageDialog(commonResponse.getMessage(), false);
            }
        }
    }

    /**
     * Submits the API call for linking loyalty card with user
     *
     * @param responseData response data of lookup call
     */
    private void submitLoyaltyCard(ResponseData responseData) {
        // User id and token are read again from preferences rather than taken from the lookup.
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");

        AddLoyaltyRequest addLoyaltyRequest = buildAddLoyaltyRequest(responseData);
        Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(authToken)).addLoyaltyCard
                (addLoyaltyRequest, RequestParams.forUser(userId));


        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // The progress left up by the lookup is hidden on every outcome of this call.
                UiUtils.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    // Analytics records "Yes" for any successful HTTP response, before the body's
                    // status is known.
                    handleAddResponse(response);
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.init(getApplicationContext());
                    new AnalyticsTracker().trackLoyaltyAdded("Yes", true);
                } else {
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.init(getApplicationContext());
                    // A failed HTTP response records "No" and then runs the shared error handling
                    // and API error log.
                    new AnalyticsTracker().trackLoyaltyAdded("No", true);
                    UiUtils.handleErrorResponse(MplAddLoyaltyCardActivity.this, response);
                    new AnalyticsTracker().init(MplAddLoyaltyCardActivity.this);
                    new AnalyticsTracker().logApiError(MplAddLoyaltyCardActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                UiUtils.hideProgress();
                UiUtils.reportError(MplAddLoyaltyCardActivity.this, t.getMessage(), "AddLoyaltyCardScreen");
                new AnalyticsTracker().init(MplAddLoyaltyCardActivity.this);
                // A transport failure logs an API error with an empty code.
                new AnalyticsTracker().logApiError(MplAddLoyaltyCardActivity.class.getSimpleName(), "", t.getMessage(), true);
            }
        });

    }

    /**
     * Handles add loyalty card response
     *
     * @param response response object
     */
    private void handleAddResponse(Response<CommonResponse> response) {
        if (response.body() != null) {
            CommonResponse commonResponse = response.body();
            String statusCode = commonResponse.getStatusCode();
            // Only status "201" shows a message and moves on; any other status in a successful
            // response leaves the screen as it is.
            if ("201".equalsIgnoreCase(statusCode)) {
                showMessageDialog(commonResponse.getMessage(), true);
                // show() does not block, so accountId is set before the user can press OK and
                // finishAddLoyalty(true) reads the new value.
                accountId = commonResponse.getResponseData() != null ? commonResponse.getResponseData().getAccountId() : null;
            }
        }
    }

    /**
     * Shows alert dialog with given message
     *
     * @param message  message to be displayed
     * @param finishOk states whether to finish the activity on OK button press
     */

    private void showMessageDialog(String message, final boolean finishOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);

        // Not cancelable, so the dialog closes only through OK, the one place where finishOk can
        // act.
        builder.setMessage(message).setCancelable(false);
        // A title is added only when the message equals the network_error_prompt3 text.
        if (message.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.network_error_prompt3))) {
            builder.setTitle(Sydalio.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.network_error));
        }
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // With finishOk true, OK continues to the exit route as a card that was added.
                if (finishOk) {
                    finishAddLoyalty(true);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
        dialog.show();
    }

    /**
     * Shows field error
     *
     * @param editText  The input field with error
     * @param errorText error text view
     * @param message   error message
     */
    private void showFieldError(EditText editText, TextView errorText, String message) {
        // The field gets a red border and the message shows under it until afterTextChanged sees
        // text again.
        editText.setBackground(ContextCompat.getDrawable(MplAddLoyaltyCardActivity.this, R.drawable.edittext_redborder));
        errorText.setVisibility(View.VISIBLE);

        Sydalio.setText(errorText, message);
    }

    /**
     * Handles the field error
     *
     * @param editText      The input field
     * @param emailErrorTxt error text view
     */
    private void clearFieldError(EditText editText, TextView emailErrorTxt) {
        // Besides the border and error text, this resets the field's text colour to black.
        emailErrorTxt.setVisibility(View.GONE);
        editText.setBackground(ContextCompat.getDrawable(MplAddLoyaltyCardActivity.this, R.drawable.edittext_background));
        editText.setTextColor(ContextCompat.getColor(MplAddLoyaltyCardActivity.this, R.color.black));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio serve the localized strings used throughout this
        // screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Custom clickable link span for text view
     */
    class ClickableLinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the paint's link colour and turns off the underline for the link text.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);

        }

        /**
         * Left empty on purpose; setClickableLink supplies the click handling in an anonymous
         * subclass.
         */
        @Override
        public void onClick(View view) {
        }
    }
}
