/*
 * Lets the user type or scan a loyalty card number, registers it with the backend through an
 * add-loyalty-card call, and then routes to the next screen. onCreate picks a layout, binds views,
 * reads flow flags from the launching intent, starts device data collection on a background thread
 * and sets up the header from those flags. Submission runs from the Done button or the keyboard
 * action through validateAndSubmit, buildLoyaltyRequest and sendLoyaltyRequest; a body status of
 * "201" leads to a dialog and then to proceedAfterAdd or a login screen. Scanning goes through a
 * camera permission check and a capture activity started for result, and mapCardPrefix rewrites
 * the scanned value before it fills the input. The intent flags and the encoded device data are
 * fields that these paths share.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.app.Activity;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.card.AddLoyaltyRequest;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.DataCapture;
import com.obrelia.mpl.model.customerdetails.requests.DataDynamic;
import com.obrelia.mpl.model.customerdetails.requests.DeviceData;
import com.obrelia.mpl.model.customerdetails.requests.DeviceDetails;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.DeviceFingerprint;
import com.obrelia.mpl.utils.FlowNavigator;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * The activity is its own text watcher, click listener and editor action listener. Every wired
 * view therefore dispatches into the single onClick, and the card input's events arrive in
 * afterTextChanged and onEditorAction.
 */
public class MplNectarCardActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private TextView headerTitle, headerRightText, headerLeftText, cardNumberErrorText;
    private EditText cardNumberInput;
    /**
     * Flow flags copied from intent extras in readIntentExtras, and false when the extra is
     * absent. They decide the header layout in updateHeaderTexts and the destination in
     * proceedAfterAdd and showContinueDialog.
     */
    private boolean skipPaypalInterScreen, firstCard, fuelPaymentSummary, fromDashboard, fromOffersScreen;
    private ImageButton headerBackButton;
    /**
     * Request code shared by startBarcodeScan and onActivityResult; onActivityResult reads only
     * results that carry this code.
     */
    private int scanRequestCode = 9001;
    private ImageView camButton;
    private MplTextView scanClubcardText;
    private TextView copyTextFirst, copyTextSecond;
    private ImageView infoButton;
    /**
     * Written by the background thread started in loadDeviceData and read in buildLoyaltyRequest.
     * It stays null until collection finishes, or for good if collection returns null, and device
     * info is attached to the request only when this value is non-empty.
     */
    String encodedDeviceData;
    private boolean fromPumpScreen, fromQrCodeScreen,fromLoyaltyType1Screen;
    /**
     * Account id taken from the last successful add response; set to null when the response
     * carries no response data.
     */
    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        // The alternative layout is used only when the market check and the daisy flag are both
        // true, and only that path initialises the analytics tracker here.
        if (UiUtils.isNectarMarket() && AppConstants.daisyEnabled) {
            setContentView(R.layout.activity_mpl_nectar_daisy_card);
            new AnalyticsTracker().init(getApplicationContext());
        } else {
            setContentView(R.layout.activity_mpl_nectar_card);
        }

        UiUtils.setStatusBarColor(this, R.color.app_bkg_color);
        // Views must be bound before the header is updated, and the intent flags must be read
        // before it too, because updateHeaderTexts both touches the header views and branches on
        // the flags.
        bindViews();
        readIntentExtras();
        //Load Device Details
        loadDeviceData();
        updateHeaderTexts();

    }

    /**
     * Update Header text bases on condition
     */
    private void updateHeaderTexts() {
        // The title is set first and the same way in every case; only the side texts and the back
        // button depend on the flags below.
        Sydalio.setText(headerTitle, UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this.getResources(), R.string.nectar_title_txt)));
        // The branches are checked in this order, so skipPaypalInterScreen wins over the
        // registration-flow preference, which wins over fromDashboard. For example, a launch with
        // both the registration flag and FROM_DASHBOARD set shows the Skip text in the right
        // position.
        if (skipPaypalInterScreen) {
            headerLeftText.setVisibility(View.INVISIBLE);
            headerRightText.setVisibility(View.INVISIBLE);
            // Both header texts are hidden in this branch, so the back button is the only visible
            // header control, and its content description carries the cancel text.
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this.getResources(), R.string.global_cancel_btn_txt));
            headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            headerBackButton.setVisibility(View.VISIBLE);
            headerBackButton.setContentDescription(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.global_cancel_btn_txt));
        } else if (PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
            headerRightText.setVisibility(View.VISIBLE);
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this.getResources(), R.string.paypal_header_skip_text));
            // The link colour is applied only without a themed header, so a themed header keeps
            // its own text colour.
            if (!UiUtils.hasThemedHeader()) {
                headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            }
            headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.paypal_header_skip_text));
            headerLeftText.setVisibility(View.INVISIBLE);
        } else if (fromDashboard) {
            // With the daisy flag, cancel moves to the left text and the right text is GONE. The
            // skip text set below is therefore stored but not shown in that case.
            if (AppConstants.daisyEnabled) {
                headerRightText.setVisibility(View.GONE);
                headerLeftText.setVisibility(View.VISIBLE);
                Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this.getResources(), R.string.global_cancel_btn_txt));
                headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
                headerLeftText.setContentDescription(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.global_cancel_btn_txt));
            } else {
                headerRightText.setVisibility(View.VISIBLE);
                headerLeftText.setVisibility(View.INVISIBLE);
            }
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this.getResources(), R.string.paypal_header_skip_text));
            if (!UiUtils.hasThemedHeader()) {
                headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            }
            headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.paypal_header_skip_text));
        } else {
            headerLeftText.setVisibility(View.VISIBLE);
            Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this.getResources(), R.string.global_cancel_btn_txt));
            headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            headerLeftText.setContentDescription(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.global_cancel_btn_txt));
            headerRightText.setVisibility(View.INVISIBLE);
        }
        // The add-card link appears only when the market check and the daisy flag are both false.
        if (!UiUtils.isNectarMarket() && !AppConstants.daisyEnabled) {
            showAddCardLink();
        }
    }

    /**
     * Special case to show the Add Card Link
     */
    private void showAddCardLink() {
        // The link part starts with a space so it is separated from the sentence before it, and
        // setClickableLinkText makes only that part clickable.
        setClickableLinkText(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.add_nectar_card_txt), " " + Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.global_here_txt), copyTextSecond);
    }

    /**
     * Analytics events
     */
    private void resetLoyaltyFlags() {
        // Called each time a scan starts. It initialises the tracker, then logs the first-card
        // scan event when firstCard is set and the regular scan event otherwise.
        new AnalyticsTracker().init(this.getApplicationContext());
        if (firstCard) {
            new AnalyticsTracker().trackFirstCardScan(true);
        } else {
            new AnalyticsTracker().trackCardScan(true);
        }
    }


    /**
     * Shows Nectar information dialog
     */
    private void showAccountInfoDialog() {
        final Dialog dialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.account_info_dialog);

        TextView accountInfoText = dialog.findViewById(R.id.account_info_text);
        Sydalio.setText(accountInfoText, Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.nectar_info_txt));
        Button buttonGotIt = dialog.findViewById(R.id.info_dialog_gotit_btn);
        Sydalio.setText(buttonGotIt, Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.scan_QR_subtitle6));

        buttonGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Animations are set on the window attributes before show so the dialog opens with the
        // upward animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
        dialog.show();

    }


    /**
     * Runs from the Done button and from the keyboard Done/Enter action. Empty input shows the
     * empty-field error and sends nothing. In the daisy market layout, input shorter than 11
     * characters shows the invalid-field error; for example, 10 digits are rejected and 11 pass.
     * Otherwise the request is sent and the submit event is tracked right after the call is handed
     * off, before any response arrives.
     */
    private void validateAndSubmit() {

        if (!TextUtils.isEmpty(cardNumberInput.getText().toString())) {
            if (UiUtils.isNectarMarket() && AppConstants.daisyEnabled && cardNumberInput.getText().toString().length() < 11) {
                showFieldError(cardNumberInput, cardNumberErrorText, Sydalio.getStringNoDefaultValue(this, R.string.nectar_invalid_field_error_copy_txt));
                return;
            }
            sendLoyaltyRequest();
            new AnalyticsTracker().trackCardSubmitted(true);
        } else {
            if (TextUtils.isEmpty(cardNumberInput.getText().toString())) {
                showFieldError(cardNumberInput, cardNumberErrorText, Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.nectar_empty_field_alert_txt));
            } else {
                //Proceed to next screen even if nectar card number is not added
                proceedAfterAdd(false);
            }
        }
    }

    /**
     * Method to create Add card  Request
     * Alert dialog will be shown if any failures happens
     */

    private void sendLoyaltyRequest() {

        // The stored user id and auth token come from preferences. The token passes through
        // AppConstants.formatAuthToken before it goes to ApiClient.getService, and the user id
        // goes into the request parameters.
        String userId = PreferenceStore.getInstance(MplNectarCardActivity.this).getString("USER_ID");
        String userAuthToken = PreferenceStore.getInstance(MplNectarCardActivity.this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        // The request is built before the network check. The card identifier therefore reaches
        // FirstFuelApplication even when nothing is sent.
        AddLoyaltyRequest request = buildLoyaltyRequest();
        // Logs the request twice through Logger2, once as toString and once as JSON, which
        // includes any attached device data.
        Logger2.log("CardRequest", (Object) (request + "\n" + new Gson().toJson(request)));
        Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(userAuthToken)).addLoyaltyCard(request, RequestParams.forUser(userId));
        // Without a network the call is never enqueued, no progress is shown and the method
        // returns with no message.
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // Progress is hidden first in both callbacks, so it closes whatever the
                    // outcome.
                    UiUtils.hideProgress();
                    // An HTTP success with a non-null body is passed on; handleAddSuccess then
                    // decides from the status code inside the body.
                    if (response.isSuccessful() && response.body() != null) {
                        handleAddSuccess(response);
                    } else {
                        UiUtils.handleErrorResponse(MplNectarCardActivity.this, response);
                        new AnalyticsTracker().init(MplNectarCardActivity.this);
                        // The HTTP code is logged as a string alongside the response message.
                        new AnalyticsTracker().logApiError(MplNectarCardActivity.class.getSimpleName(), response.code() + "", response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // A transport failure has no HTTP code, so it is reported with the throwable's
                    // message and logged with an empty code string.
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplNectarCardActivity.this, t.getMessage(), "NectarCardScreen");
                    new AnalyticsTracker().init(MplNectarCardActivity.this);
                    new AnalyticsTracker().logApiError(MplNectarCardActivity.class.getSimpleName(), "", t.getMessage(), true);
                }

            });
        }
    }


    /**
     * Creates the add loyalty card request
     */
    private AddLoyaltyRequest buildLoyaltyRequest() {
        // The identifier is the fixed prefix "98263000" followed by the raw input text. For
        // example, input "12345678901" gives "9826300012345678901", 8 + 11 = 19 characters.
        AddLoyaltyRequest request = new AddLoyaltyRequest();
        request.setMuid("98263000" + cardNumberInput.getText().toString());
        request.setPaymentType("l");

        FirstFuelApplication.getInstance().setLoyaltyMuid(request.getMuid());

        // The whole device section is skipped when device info is disabled, and the request then
        // carries only the identifier and the payment type.
        if (!UiUtils.isDeviceInfoDisabled()) {
            DeviceDetails deviceDetails = new DeviceDetails();
            List<DeviceData> deviceData = new ArrayList<>();
            DataCapture dataCapture = new DataCapture();
            DataDynamic dataDynamic = new DataDynamic();

            // encodedDeviceData may still be null if the background collection has not finished.
            // The check below then leaves device info out.
            dataCapture.setRawData(encodedDeviceData);

            Date nowDate = new Date(System.currentTimeMillis());
            // Produces the date, then a literal T with a space on each side, then 24-hour time and
            // the time zone name. The pattern uses the default locale and time zone, and the one
            // string is reused for both capture and dynamic data so the two times match.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss z");
            String captureTime = sdf.format(nowDate);
            dataCapture.setCaptureTime(captureTime);

            dataCapture.setDataEventId(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this.getResources(), R.string.device_data_eventId));
            dataDynamic.setCaptureTime(captureTime);

            // Both provider entries share the same dataCapture and dataDynamic objects, so they
            // differ only in the provider string. The list holds kountData first and inauthData
            // second.
            DeviceData inauthData = new DeviceData();
            inauthData.setProvider("INAUTH");
            inauthData.setDataCapture(dataCapture);
            inauthData.setDataDynamic(dataDynamic);

            DeviceData kountData = new DeviceData();
            kountData.setProvider("PAYPAL");
            kountData.setDataCapture(dataCapture);
            kountData.setDataDynamic(dataDynamic);

            deviceData.add(kountData);
            deviceData.add(inauthData);
            deviceDetails.setData(deviceData);

            // The device id and the later deviceId check both read the same "device_per_id"
            // preference.
            deviceDetails.setId(PreferenceStore.getInstance(MplNectarCardActivity.this).getString("device_per_id"));
            deviceDetails.setKind(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this.getResources(), R.string.reg_form_mobile));

            String deviceId = PreferenceStore.getInstance(MplNectarCardActivity.this).getString("device_per_id");

            // Device info is attached only when the device id is non-empty and not the literal
            // text "null" in any case, and the encoded data is non-empty. In every other case the
            // request goes out without device info.
            if (deviceId != null && deviceId.length() > 0 && !deviceId.equalsIgnoreCase("null"))
                if (encodedDeviceData != null && encodedDeviceData.length() > 0)
                    request.setDeviceInfo(deviceDetails);
        }

        return request;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The error is cleared as soon as the field holds any text. Emptying the field does not
        // bring the error back; only the next submit does.
        if (s.toString().length() != 0) {
            clearFieldError(cardNumberInput, cardNumberErrorText);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is hidden for any scan result, including a cancelled one.
        if (requestCode == scanRequestCode) {
            UiUtils.hideKeyboard(this);

            // The scanner returns a Barcode parcelable under "SCAN_RESULT". A cancel, a null
            // intent or a missing extra leaves the input unchanged.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("SCAN_RESULT")) {
                Barcode barcode = data.getParcelableExtra("SCAN_RESULT");
                String barcodeDisplayValue = barcode.displayValue;
                if (!TextUtils.isEmpty(barcodeDisplayValue)) {
                    // The value is trimmed before mapping so a prefix can match from the first
                    // character. It is trimmed again afterwards because replacement text is
                    // inserted exactly as configured.
                    barcodeDisplayValue = barcodeDisplayValue.trim();
                    barcodeDisplayValue = mapCardPrefix(barcodeDisplayValue);
                    barcodeDisplayValue = barcodeDisplayValue.trim();
                    // Only the text before the first colon is used when a colon is present; for
                    // example, "12345:abc" yields "12345". A candidate fills the input only if it
                    // is numeric and no longer than the nectar_card_length resource. Otherwise the
                    // input stays as it was and no message is shown.
                    if (barcodeDisplayValue.contains(":")) {
                        String cardNumber = barcodeDisplayValue.substring(0, barcodeDisplayValue.indexOf(':'));
                        if (cardNumber.length() <= getResources().getInteger(R.integer.nectar_card_length) && UiUtils.isNumeric(cardNumber)) {
                            Sydalio.setText(cardNumberInput, cardNumber);
                            cardNumberInput.setSelection(cardNumber.length());
                        }
                    } else {
                        if (barcodeDisplayValue.length() <= getResources().getInteger(R.integer.nectar_card_length) && UiUtils.isNumeric(barcodeDisplayValue)) {
                            Sydalio.setText(cardNumberInput, barcodeDisplayValue);
                            cardNumberInput.setSelection(barcodeDisplayValue.length());
                        }
                    }
                }
            }

        }
    }


    @Override
    public void onBackPressed() {
        // The fuel payment summary flow always goes back normally and does not touch the dashboard
        // refresh flag.
        if (fuelPaymentSummary) {
            super.onBackPressed();
            return;
        }
        // When the right header text is visible and reads "Skip" in any case, the back press is
        // ignored. Visible empty or other text, or a hidden right text, sets the dashboard refresh
        // flag and goes back.
        if (headerRightText.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(headerRightText.getText()) || !headerRightText.getText().toString().equalsIgnoreCase("Skip")) {
                FirstFuelApplication.getInstance().setDashboardRefresh(true);
                super.onBackPressed();
            }
        } else {
            FirstFuelApplication.getInstance().setDashboardRefresh(true);
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        // The left text and the back button share one cancel path, and only the left text logs the
        // cancel analytics event.
        if (v.getId() == R.id.header_left_txt || v.getId() == R.id.header_back_btn) {
            if (v.getId() == R.id.header_left_txt) {
                new AnalyticsTracker().init(MplNectarCardActivity.this);
                new AnalyticsTracker().trackCancel(MplNectarCardActivity.class.getSimpleName(), true);
                UiUtils.animatePress(headerLeftText);
            } else {
                UiUtils.animatePress(headerBackButton);
            }
            UiUtils.hideKeyboard(MplNectarCardActivity.this);
            // From the dashboard, cancel opens MplBaseActivity fresh and finishAffinity closes
            // this activity and those below it in the task. The cached common response is cleared
            // only without the daisy flag, and the refresh flag is set to false.
            if (fromDashboard) {
                if (!AppConstants.daisyEnabled) {
                    FirstFuelApplication.getInstance().setCommonResponse((CommonResponse) null);
                }
                FirstFuelApplication.getInstance().setDashboardRefresh(false);
                startActivity(new Intent(MplNectarCardActivity.this, MplBaseActivity.class));
                finishAffinity();
            } else {
                // Outside the dashboard flow, the activity finishes with the push-down transition
                // and asks the dashboard to refresh. An explicit cancelled result is set only for
                // the daisy market layout.
                if (UiUtils.isNectarMarket() && AppConstants.daisyEnabled) {
                    this.setResult(Activity.RESULT_CANCELED);
                }
                this.finish();
                FirstFuelApplication.getInstance().setDashboardRefresh(true);
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
            }
        } else if (v.getId() == R.id.add_loyalty_done_btn) {
            UiUtils.hideKeyboard(MplNectarCardActivity.this);
            new AnalyticsTracker().init(this.getApplicationContext());
            // The loyalty-specific done event is used in the type-1 flow or with the daisy flag;
            // every other case logs the generic done event.
            if (fromLoyaltyType1Screen || AppConstants.daisyEnabled) {
                new AnalyticsTracker().trackNectarDone(MplNectarCardActivity.class.getSimpleName(), true);
            }else {
                new AnalyticsTracker().trackDone(MplNectarCardActivity.class.getSimpleName(), true);
            }
            validateAndSubmit();

        } else if (v.getId() == R.id.header_right_txt) {
            new AnalyticsTracker().init(this.getApplicationContext());
            new AnalyticsTracker().trackSkip(MplNectarCardActivity.class.getSimpleName(), true);
            new AnalyticsTracker().trackLoyaltySkipped(MplNectarCardActivity.class.getSimpleName(), true);
            UiUtils.animatePress(headerRightText);
            UiUtils.hideKeyboard(MplNectarCardActivity.this);
            // Skip marks the loyalty card as not added and then uses the same routing as a
            // finished add.
            FirstFuelApplication.getInstance().setLoyaltyAdded(false);
            proceedAfterAdd(false);
        } else if (v.getId() == R.id.add_loyalty_scan_lyt || v.getId() == R.id.add_loyalty_cam_btn) {
            UiUtils.disableView(findViewById(R.id.add_loyalty_scan_lyt));
            // The permission request uses code 100, which onRequestPermissionsResult checks before
            // starting the scan.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 100);
            } else {
                startBarcodeScan();
            }
        } else if (v.getId() == R.id.add_loyalty_info_btn) {
            UiUtils.animatePress(infoButton);
            new AnalyticsTracker().init(this.getApplicationContext());
            new AnalyticsTracker().trackInfo(MplNectarCardActivity.class.getSimpleName(), true);
            // The extra info-opened event is logged only outside the type-1 flow.
            if (!fromLoyaltyType1Screen) {
                new AnalyticsTracker().trackInfoOpened("Add Loyalty", true);
            }
            showAccountInfoDialog();
        }


    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either a hardware Enter key event or the IME Done action submits. Returning false leaves
        // the action unconsumed, so the editor's default handling still runs.
        if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)) {
            UiUtils.hideKeyboard(MplNectarCardActivity.this);
            validateAndSubmit();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted camera permission for request 100 starts the scan at once.
        if (requestCode == 100
                && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startBarcodeScan();
        } else if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // This branch runs when the permission is denied and the system will not show a
            // rationale; unlike the branch above, it does not check the request code. The first
            // such denial only records the preference. Later denials find the flag already true
            // and show the settings dialog.
            if (PreferenceStore.getInstance(this).getBoolean("CAMERA_PERMISSION_PREFERENCE"))
                UiUtils.showPermissionSettingsDialog(this);
            PreferenceStore.getInstance(this).putBoolean("CAMERA_PERMISSION_PREFERENCE", true);
        }
    }

    /**
     * Auto hide the keyboard
     */

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is hidden on every resume, including the return from the barcode scanner.
        hideKeyboard();
    }

    private void bindViews() {
        // The back button always shows the cancel drawable, whatever header branch applies later.
        headerBackButton = (ImageButton) findViewById(R.id.header_back_btn);
        headerBackButton.setImageResource(R.drawable.cancel_btn);
        headerTitle = (TextView) findViewById(R.id.header_text);
        headerRightText = (TextView) findViewById(R.id.header_right_txt);
        headerLeftText = (TextView) findViewById(R.id.header_left_txt);
        cardNumberErrorText = (TextView) findViewById(R.id.loyalty_cardno_validation_txt);
        scanClubcardText = (MplTextView) findViewById(R.id.scan_clubcard);
        copyTextFirst = (TextView) findViewById(R.id.nectar_copy_txt1_in_tesco_screen);
        copyTextSecond = (TextView) findViewById(R.id.nectar_copy_txt2_in_tesco_screen);
        View addLoyaltyDoneButton = findViewById(R.id.add_loyalty_done_btn);
        addLoyaltyDoneButton.setOnClickListener(this);
        View doneButtonLayout = findViewById(R.id.add_loyalty_scan_lyt);
        // The scan layout, held in doneButtonLayout, and the camera button both lead to the same
        // scan branch in onClick.
        doneButtonLayout.setOnClickListener(this);
        cardNumberInput = (EditText) findViewById(R.id.add_loyalty_entry_edit);
        camButton = (ImageView) findViewById(R.id.add_loyalty_cam_btn);
        // The info button is found and wired only when device info is enabled. Otherwise
        // infoButton stays null, no listener is set, and the info branch in onClick is never
        // reached.
        if (!UiUtils.isDeviceInfoDisabled()) {
            infoButton = (ImageView) findViewById(R.id.add_loyalty_info_btn);
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setOnClickListener(this);
        }

        cardNumberInput.setOnEditorActionListener(this);
        cardNumberInput.addTextChangedListener(this);
        headerRightText.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        camButton.setOnClickListener(this);
        // Text already present in the input gets the cursor at its end and the keyboard hidden.
        // Focus is then cleared so the screen opens without the input focused.
        if (!TextUtils.isEmpty(cardNumberInput.getText().toString())) {
            cardNumberInput.setSelection(cardNumberInput.getText().length());
            hideKeyboard();
        }
        cardNumberInput.clearFocus();

    }

    private void readIntentExtras() {
        // Each flag is read only when its key is present, so a missing key leaves the field false.
        // The keys must match the launching screens exactly, including "fuel_payment_summery" as
        // spelled.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("skip_paypal_inter_screen")) {
                skipPaypalInterScreen = b.getBoolean("skip_paypal_inter_screen", false);
            }
            if (b.containsKey("FROM_OFFERS_SCREEN")) {
                fromOffersScreen = b.getBoolean("FROM_OFFERS_SCREEN", false);
            }
            if (b.containsKey("fuel_payment_summery")) {
                fuelPaymentSummary = b.getBoolean("fuel_payment_summery", false);
            }

            if (b.containsKey("First_card")) {
                firstCard = b.getBoolean("First_card");
            }
            if (b.containsKey("FROM_DASHBOARD")) {
                fromDashboard = b.getBoolean("FROM_DASHBOARD");
            }
            if (b.containsKey("FROM_PUMP_SCREEN")) {
                fromPumpScreen = b.getBoolean("FROM_PUMP_SCREEN");
            }
            if (b.containsKey("FROM_QRCODE_SCREEN")) {
                fromQrCodeScreen = b.getBoolean("FROM_QRCODE_SCREEN");
            }
            if (b.containsKey("FROM_LOYALTY_TYPE1_SCREEN")) {
                fromLoyaltyType1Screen = b.getBoolean("FROM_LOYALTY_TYPE1_SCREEN");
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The card input's window token is used, so this needs bindViews to have run first; flag 0
        // requests no special hide behaviour.
        imm.hideSoftInputFromWindow(cardNumberInput.getWindowToken(), 0);
    }

    /**
     * Retrieves device validation data to be used in
     * authentication request.
     */
    private void loadDeviceData() {
        // Data collection runs on a separate thread
        Thread dataCollector = new Thread(new Runnable() {
            @Override
            public void run() {
                // Collection uses the application context. A null result leaves encodedDeviceData
                // unset, and buildLoyaltyRequest then omits device info.
                byte[] deviceData = DeviceFingerprint.collect(getApplication());
                if (deviceData != null) {
                    encodedDeviceData = Base64.encodeToString(deviceData, Base64.DEFAULT);
                }
            }
        });
        dataCollector.start();
    }

    private void setClickableLinkText(String textBeforeLink, String clickableLink, TextView textView) {
        // The span covers only the appended link text. For example, lead text of 20 characters and
        // a link of 5 give the range 20 to 25, with both ends exclusive.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        spanTxt.append(textBeforeLink);
        spanTxt.append(clickableLink);
        spanTxt.setSpan(new PlainLinkSpan() {
            @Override
            public void onClick(View v) {
                try {
                    if (FirstFuelApplication.getInstance().getEnvironment() != 2) {
                        FirstFuelApplication.getInstance().getEnvironment();
                    }
                    String url = "https://www.nectar.com/register/consumer/enrol.htm";
                    // Opens the fixed enrolment address in whatever app handles ACTION_VIEW for
                    // it.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    if (UiUtils.isActivityAlive(MplNectarCardActivity.this))
                        Toast.makeText(MplNectarCardActivity.this, "No web browser application to handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
                    Log.e("Exception", e.getMessage(), e);
                }
            }

        }, textBeforeLink.length(), textBeforeLink.length() + clickableLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Sydalio.setText(textView, spanTxt);
        // LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void startBarcodeScan() {
        // Scan analytics are logged each time the scanner is launched.
        resetLoyaltyFlags();
        Intent intent = new Intent(MplNectarCardActivity.this, MplBarCodeCaptureActivity.class);
        // The capture activity is started for result with scanRequestCode, and onActivityResult
        // reads its "SCAN_RESULT" extra.
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("FROM_PUMP_SCREEN", false);
        startActivityForResult(intent, scanRequestCode);

    }

    private String mapCardPrefix(String barcodeDisplayValue) {
        // Prefix mapping comes from the map configured on FirstFuelApplication. With no map, or an
        // empty one, two fixed four-digit prefixes are each replaced by six digits; for example,
        // "97941234" becomes "6340041234". Values with any other prefix come back unchanged.
        Map<String, String> prefixMap = FirstFuelApplication.getInstance().getLoyaltyNumReplaceMap();
        if (prefixMap == null || prefixMap.isEmpty() || prefixMap.size() <= 0) {
            // Fallback prefix mapping when no mapping is configured
            if (barcodeDisplayValue.startsWith("9794")) {
                barcodeDisplayValue = "634004" + barcodeDisplayValue.substring(4);
            } else if (barcodeDisplayValue.startsWith("9790")) {
                barcodeDisplayValue = "634000" + barcodeDisplayValue.substring(4);
            }

        } else {

            // Empty keys are skipped, and the first key in the map's iteration order that prefixes
            // the value wins. replaceFirst treats the key as a regular expression and the value as
            // a replacement pattern, so "$" or "\" in them act as pattern syntax. For example, key
            // "12" with value "99" turns "12345" into "99345".
            for (String key : prefixMap.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    if (barcodeDisplayValue.startsWith(key)) {
                        barcodeDisplayValue = barcodeDisplayValue.replaceFirst(key, prefixMap.get(key));
                        break;
                    }
                }

            }
        }


        return barcodeDisplayValue;
    }

    /**
     * Proceed to next screens based on the conditions
     *
     * @param isLoyaltyAdded - Card Added or not
     */

    private void proceedAfterAdd(boolean isLoyaltyAdded) {
        // The loyalty step is marked complete before routing, on both the add and the skip paths.
        FirstFuelApplication.getInstance().setLoyaltyStepCompleted(true);
        // For a first card, both of the first two branches open MplSetPreAuthAmountActivity and
        // finish. Only when pre-auth is enabled and its screen was already shown does this
        // activity simply finish, with RESULT_OK when it came from the dashboard.
        if (firstCard) {
            if (UiUtils.isPreAuthEnabled() && !PreferenceStore.getInstance(MplNectarCardActivity.this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
                Intent intent = new Intent(this, MplSetPreAuthAmountActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                FirstFuelApplication.getInstance().setDashboardRefresh(false);
                finish();

            } else if (!UiUtils.isPreAuthEnabled()) {
                Intent intent = new Intent(this, MplSetPreAuthAmountActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                FirstFuelApplication.getInstance().setDashboardRefresh(false);
                finish();
            } else {
                if (fromDashboard) {
                    FirstFuelApplication.getInstance().setDashboardRefresh(true);
                    this.setResult(RESULT_OK);
                    this.finish();
                } else {
                    FirstFuelApplication.getInstance().setDashboardRefresh(true);
                    this.finish();
                }
            }
        } else {

            // The pay-detail preference is a one-shot flag: it is cleared here so later visits do
            // not take this branch.
            if (PreferenceStore.getInstance(MplNectarCardActivity.this).getBoolean("IS_FROM_PAY_DETAIL_CLUBCARD")) {
                PreferenceStore.getInstance(MplNectarCardActivity.this).putBoolean("IS_FROM_PAY_DETAIL_CLUBCARD", false);
                this.setResult(RESULT_OK);
                this.finish();
            } else if (skipPaypalInterScreen || fromPumpScreen || fromQrCodeScreen || fromLoyaltyType1Screen) {
                setResult(RESULT_OK);
                this.finish();
            } else if (fromDashboard && !PreferenceStore.getInstance(MplNectarCardActivity.this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
                Intent intent = new Intent(MplNectarCardActivity.this, MplSetPreAuthAmountActivity.class);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
            } else {
                FirstFuelApplication.getInstance().setDashboardRefresh(true);
                this.setResult(RESULT_OK);
                this.finish();
            }

        }
    }

    /**
     * Draws the link in the paint's link colour without an underline. Its onClick is empty, so
     * setClickableLinkText's anonymous subclass provides the action.
     */
    class PlainLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false); // this removes the underline
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * The dialog style depends on the market check and the daisy flag. The dialog cannot be
     * cancelled, so only its two buttons close it.
     */
    private void showContinueDialog(String message, final boolean isExit) {
        AlertDialog.Builder builder = null;
        if (UiUtils.isNectarMarket() && AppConstants.daisyEnabled) {
            builder = new AlertDialog.Builder(MplNectarCardActivity.this, R.style.alertDialogThemeNectar);
        } else {
            builder = new AlertDialog.Builder(MplNectarCardActivity.this, R.style.alertDialogTheme);
        }
        builder.setMessage(message)
                .setCancelable(false);
        // On "verify later" with isExit set, the normal flow moves on through
        // FlowNavigator.navigateNext with the current flags, while the fuel summary flow returns
        // RESULT_OK. Without isExit the activity just finishes.
        builder.setNegativeButton(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.verify_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                new AnalyticsTracker().trackVerifyLater(true);

                if (isExit) {

                    if (!fuelPaymentSummary) {
                        FlowNavigator.navigateNext(MplNectarCardActivity.this, firstCard, fromDashboard, skipPaypalInterScreen);
                        MplNectarCardActivity.this.finish();
                    } else {
                        MplNectarCardActivity.this.setResult(RESULT_OK);
                        MplNectarCardActivity.this.finish();
                    }
                } else {
                    MplNectarCardActivity.this.finish();
                }

            }
        });
        // Continue opens TrumpLoginActivity and passes on every flow flag so it can resume the
        // same path. FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the login
        // screen, so its result reaches whoever started this screen, and this activity then
        // finishes.
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.continue_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new AnalyticsTracker().trackContinue(true);
                Intent intent = new Intent(MplNectarCardActivity.this, TrumpLoginActivity.class);
                intent.putExtra("LINKED_IN_LOGIN_FLOW", false);
                intent.putExtra("First_card", firstCard);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                intent.putExtra("FROM_OFFERS_SCREEN", fromOffersScreen);
                intent.putExtra("from_account_screen", skipPaypalInterScreen);
                intent.putExtra("fuel_payment_summery", fuelPaymentSummary);
                intent.putExtra("is_direct_from_nectar", true);
                intent.putExtra("SUCCESS", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
        // The button colours are set in the show listener, because that is when the dialog's
        // buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.colorLinkPopupBtn));

                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.colorLinkPopupBtn));
            }
        });
        dialog.show();
    }

    /**
     * Handle Success Case -popup message
     *
     * @param response-Success Object
     */

    private void handleAddSuccess(Response<CommonResponse> response) {

        // Only a body status code of "201" acts. Any other code in a successful HTTP response
        // leaves the screen as it is without a message. In the daisy market layout a continue
        // dialog is shown; otherwise the server message appears in an OK dialog that leads to
        // proceedAfterAdd.
        if (response.body() != null) {
            CommonResponse mCommonResponse = response.body();
            if ("201".equalsIgnoreCase(mCommonResponse.getStatusCode())) {
                FirstFuelApplication.getInstance().setLoyaltyAdded(true);
                FirstFuelApplication.getInstance().setAddCardPending(false);
                if (UiUtils.isNectarMarket() && AppConstants.daisyEnabled) {
                    new AnalyticsTracker().trackNectarAdded(true);
                    String message = Sydalio.getString(R.string.Addnectar_popup, "");
                    showContinueDialog(message, true);
                } else {
                    showMessageDialog(mCommonResponse.getMessage(), true);
                }
                // The dialogs do not block, so accountId is stored right after the dialog appears
                // and before the user taps anything.
                accountId = (mCommonResponse.getResponseData() != null) ? mCommonResponse.getResponseData().getAccountId() : null;
            }
        }
    }

    /**
     * Show the Custom message dialog
     *
     * @param message - Messages to be shown
     */

    private void showMessageDialog(String message, final boolean isFinish) {
        // This dialog always uses alertDialogTheme, whatever the market, and cannot be cancelled,
        // so the OK button is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(MplNectarCardActivity.this, R.style.alertDialogTheme);
        builder.setMessage(message)
                .setCancelable(false);
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(MplNectarCardActivity.this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Only a finishing dialog goes on to routing; otherwise OK just closes it.
                if (isFinish) {
                    proceedAfterAdd(true);
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.colorLink));
            }
        });
        dialog.show();
    }

    private void showFieldError(EditText inputEditText, TextView errorTextView, String errorText) {
        // An error shows a red border and makes the error text visible. clearFieldError undoes
        // both and also resets the text colour to black.
        inputEditText.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_redborder));
        errorTextView.setVisibility(View.VISIBLE);
        Sydalio.setText(errorTextView, errorText);
    }

    private void clearFieldError(EditText inputEditText, TextView errorTextView) {
        errorTextView.setVisibility(View.GONE);
        inputEditText.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_background));
        inputEditText.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so string lookups in this activity go through Sydalio.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
