/*
 * Lets a signed-in user type a new four-digit PIN and saves it to the server through two chained
 * requests. PinEntryView reports each change of the hidden input through onPinChanged, which keeps
 * the latest value in pin. The continue button and the keyboard Go action both call submitPin,
 * which checks the length before calling requestSessionToken. A successful session-token response
 * is passed to updatePin, which posts pin together with that token, and onPinUpdated stores the
 * PIN locally only when the server reports success. The progress indicator is shown before the
 * first request and hidden in the second request's callbacks, so it stays up across both calls.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.UpdatePinRequest;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PinEntryView;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;

public class MplEditPinActivity extends MplCoreActivity implements View.OnClickListener, PinEntryView.PinEntryListener {

    /**
     * The four digit views display the PIN being entered, and validationText is where
     * UiUtils.showPinFieldError writes the incomplete-PIN message.
     */
    private TextView pinDigit1, pinDigit2, pinDigit3, pinDigit4, validationText, headerLeftText, headerText;
    private EditText pinInput;
    private Button continueButton;
    /**
     * Latest value reported by PinEntryView, or null before the first change. submitPin and
     * updatePin read this field when they run, so updatePin sends whatever it holds once the
     * session token arrives.
     */
    private String pin;
    private ImageButton headerBackButton;
    private int maxPinAttempts = 3;

    /**
     * Hides the keyboard using the hidden input's window token. onPause calls it so the keyboard
     * does not stay open after the screen leaves the foreground.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pinInput.getWindowToken(), 0);
    }

    /**
     * Must run after setContentView because every view is looked up by id. The header back button
     * is the visible cancel control, while headerLeftText is given the cancel text and link colour
     * but is set to GONE here.
     */
    private void initViews() {

        headerText = (TextView) findViewById(R.id.header_text);
        validationText = (TextView) findViewById(R.id.pin_entry_attemp_validation_txt);
        headerBackButton = (ImageButton) findViewById(R.id.header_back_btn);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        headerBackButton.setImageResource(R.drawable.cancel_btn);
        continueButton = (Button) findViewById(R.id.security_pin_entry_continue_btn);
        headerLeftText = (TextView) findViewById(R.id.header_left_txt);

        pinDigit1 = (TextView) findViewById(R.id.security_pin_entry_code1);
        pinDigit2 = (TextView) findViewById(R.id.security_pin_entry_code2);
        pinDigit3 = (TextView) findViewById(R.id.security_pin_entry_code3);
        pinDigit4 = (TextView) findViewById(R.id.security_pin_entry_code4);
        pinInput = (EditText) findViewById(R.id.pin_entry_hidden_focus);
        // The keyboard Go action submits exactly like the continue button. It returns true to
        // consume Go and returns false for every other action so that default handling still
        // applies.
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitPin();
                    return true;
                }
                return false;
            }
        });
        RelativeLayout pinEntryLayout = (RelativeLayout) findViewById(R.id.security_pin_entry);
        // Registering this activity as the listener is what keeps pin in step with the hidden
        // EditText through onPinChanged.
        PinEntryView pinEntry = new PinEntryView(pinEntryLayout, pinInput);
        pinEntry.setListener(this);

        continueButton.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        // Starts with the first digit box in its selected style.
        pinDigit1.setBackgroundResource(R.drawable.edittext_pincode_select_screen);
        pinDigit1.setOnClickListener(this);
        pinDigit2.setOnClickListener(this);
        pinDigit3.setOnClickListener(this);
        pinDigit4.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);

        headerLeftText.setVisibility(View.GONE);
        Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        headerLeftText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));

        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.edit_pin_txt));
        // Focuses the hidden input so typing goes straight into the PIN. onResume repeats this
        // step.
        showKeyboard();
    }

    /**
     * The keyboard is hidden before validation. For example, a null pin, "" or "12" marks all four
     * digit boxes with the incomplete error and sends nothing, while "1234" moves on to
     * requestSessionToken.
     */
    private void submitPin() {
        UiUtils.hideKeyboard(this);
        if (TextUtils.isEmpty(pin)|| pin.length()!=4) {
            ArrayList<TextView> pinTextLst = new ArrayList<>();
            pinTextLst.add(pinDigit1);
            pinTextLst.add(pinDigit2);
            pinTextLst.add(pinDigit3);
            pinTextLst.add(pinDigit4);
            UiUtils.showPinFieldError(this, pinTextLst, validationText, Sydalio.getStringNoDefaultValue(this, R.string.error_pin_incomplete));
        } else {
            requestSessionToken();
        }
    }

    /**
     * Builds the client from the stored auth token and user id. When there is no network, the call
     * is created but never enqueued, and only a message is shown, with no progress indicator.
     */
    private void requestSessionToken() {
        String token = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(token));
        Call<CommonResponse> call;

        call = carWashApi.getSessionToken(RequestParams.sessionTokenParams(userId));
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // On success, the session token from the body's response data is handed
                    // straight to updatePin. The progress indicator is left visible because
                    // updatePin's callbacks hide it.
                    if (response.isSuccessful() && response.body() != null) {
                        String sessionToken = response.body().getResponseData().getSessionToken();
                        updatePin(sessionToken);
                    } else {
                        // On an HTTP error, the progress indicator is hidden, UiUtils handles the
                        // response, and the status code and message are logged.
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(MplEditPinActivity.this, response);
                        AnalyticsTracker tracker = new AnalyticsTracker();
                        tracker.init(MplEditPinActivity.this);
                        new AnalyticsTracker();
                        AnalyticsTracker.logApiError(MplEditPinActivity.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplEditPinActivity.this, t.getMessage(), "EditPinScreen");
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.init(MplEditPinActivity.this);
                    new AnalyticsTracker();
                    AnalyticsTracker.logApiError(MplEditPinActivity.class.getSimpleName(), "", t.getMessage(), true);
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }

    }

    /**
     * Dispatches by view id. Tapping any digit box reopens the keyboard, and both cancel controls
     * hide the keyboard, first against their own view and then generally, before finishing.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.security_pin_entry_continue_btn) {
            submitPin();
        } else if (view.getId() == R.id.security_pin_entry_code1 ||
                view.getId() == R.id.security_pin_entry_code2 ||
                view.getId() == R.id.security_pin_entry_code3 ||
                view.getId() == R.id.security_pin_entry_code4) {
            showKeyboard();
        } else if (view.getId() == R.id.header_left_txt) {
            UiUtils.hideKeyboard(this, headerLeftText);
            UiUtils.hideKeyboard(this);
            finish();
        } else if (view.getId() == R.id.header_back_btn) {
            UiUtils.hideKeyboard(this, headerBackButton);
            UiUtils.hideKeyboard(this);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_edit_pin);
        // The status bar colour is changed only on tablets, small screens or emulators.
        if (UiUtils.isTablet() || UiUtils.isSmallScreen() || UiUtils.isEmulator()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        initViews();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before super.onPause so it is closed while the window is still
        // attached.
        hideKeyboard();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showKeyboard();
    }


    /**
     * Focus goes to the hidden input first because showSoftInput targets the view that has focus.
     * SHOW_FORCED opens the keyboard even when the system would not open it by itself.
     */
    private void showKeyboard() {
        pinInput.requestFocus();
        pinInput.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onPinChanged(String str) {
        pin = str;
    }

    /**
     * Sends the current pin with the session token from the first request, using the same stored
     * user id and auth token. It does not show progress itself, because the indicator is still up
     * from requestSessionToken, which is why the offline branch also hides it.
     */
    private void updatePin(String sessionToken) {
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(authToken));
        UpdatePinRequest request = new UpdatePinRequest();
        request.setPin(pin);
        request.setSessionToken(sessionToken);
        Call<BaseResponse> call = carWashApi.updatePin(request, RequestParams.updatePinParams(userId));
        if (UiUtils.isNetworkAvailable(this)) {
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.init(MplEditPinActivity.this);
                    new AnalyticsTracker();
                    AnalyticsTracker.logApiError(MplEditPinActivity.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(MplEditPinActivity.this, t.getMessage(), "EditPinScreen");
                }

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Hides the progress indicator first, so it goes away for both the success and
                    // the error responses.
                    UiUtils.hideProgress();
                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse resObject = response.body();
                        onPinUpdated(resObject);
                    } else {
                        UiUtils.handleErrorResponse(MplEditPinActivity.this, response);
                        AnalyticsTracker tracker = new AnalyticsTracker();
                        tracker.init(MplEditPinActivity.this);
                        new AnalyticsTracker();
                        AnalyticsTracker.logApiError(MplEditPinActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Only a status code of "200", compared without case, saves the PIN to the application object,
     * marks it as set, stores it under "user_pin" and blanks the four digit boxes. Every other
     * code shows only the server's message.
     */
    private void onPinUpdated(BaseResponse responseObject) {
        if ("200".equalsIgnoreCase(responseObject.getStatusCode())) {
            FirstFuelApplication.getInstance().setMpin(pin);
            FirstFuelApplication.getInstance().setPinSet(true);
            PreferenceStore.getInstance(this).putString("user_pin", pin);
            UiUtils.showMessage(this, responseObject.getMessage());
            Sydalio.setText(pinDigit1, "");
            Sydalio.setText(pinDigit2, "");
            Sydalio.setText(pinDigit3, "");
            Sydalio.setText(pinDigit4, "");
        } else {
            UiUtils.showMessage(this, responseObject.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        /* DO NOTHING*/
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
