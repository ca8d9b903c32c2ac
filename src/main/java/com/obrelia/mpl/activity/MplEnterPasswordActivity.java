/*
 * Asks the signed-in user to re-enter their password, checks it with the server and then moves on
 * to the next screen. The three flags read from intent extras in onCreate decide where a
 * successful check and a cancel lead: skip_paypal_inter_screen sends success to MplEditPinActivity
 * and otherwise success goes to MplAuthorizationActivity, while a cancel either finishes or
 * restarts MplBaseActivity and clears the task. The submit button and the keyboard's Enter or Done
 * action all go through submitPassword, which blocks empty input and then calls
 * sendAuthoriseRequest with the application's email and the encoded password. showPasswordError
 * applies the error styling, and PasswordTextWatcher removes it once the field has text. System
 * back is ignored.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.AuthoriseUserRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;

public class MplEnterPasswordActivity extends MplCoreActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText passwordInput;
    private TextView headerLeftText;
    private MplTextView headerText;
    private TextView showHideButton, errorMessage;
    /**
     * Each flag stays false unless its intent extra is present.
     */
    private boolean fromPinEntry, skipPaypalInterScreen, fromFuellingFlow;

    /**
     * The call is passed to UiUtils.showProgress with the indicator. Both callbacks return early
     * when the call was cancelled, so a cancelled request neither hides progress nor reports an
     * error.
     */
    private void sendAuthoriseRequest() {
        Call<CommonResponse> call;
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        AuthoriseUserRequest request = buildAuthoriseRequest();
        CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(authToken));

        call = carWashApi.authoriseUser(request, RequestParams.authoriseParams(userId));
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this, call, true);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    // A successful response passes its body on even if it is null, because
                    // onAuthoriseResponse checks for null itself.
                    if (response != null && response.isSuccessful()) {
                        CommonResponse resObject = response.body();
                        onAuthoriseResponse(resObject);
                    } else {
                        UiUtils.handleErrorResponse(MplEnterPasswordActivity.this, response);
                        AnalyticsTracker tracker = new AnalyticsTracker();
                        tracker.init(MplEnterPasswordActivity.this);
                        new AnalyticsTracker();
                        AnalyticsTracker.logApiError(MplEnterPasswordActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.init(MplEnterPasswordActivity.this);
                    new AnalyticsTracker();
                    AnalyticsTracker.logApiError(MplEnterPasswordActivity.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(MplEnterPasswordActivity.this, t.getMessage(), "EnterPasswordScreen");
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * The email comes from FirstFuelApplication, and the password typed into the field goes
     * through UiUtils.encodeValue before it is set on the request.
     */
    private AuthoriseUserRequest buildAuthoriseRequest() {
        String emailId = FirstFuelApplication.getInstance().getUserEmail();
        AuthoriseUserRequest request = new AuthoriseUserRequest();
        request.setEmail(emailId);
        request.setPassword(UiUtils.encodeValue(passwordInput.getText().toString()));
        return request;
    }

    /**
     * Clearing focus keeps the keyboard from opening as soon as the screen appears. The header
     * text is set in onResume rather than here.
     */
    private void initViews() {
        UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        showHideButton = findViewById(R.id.enter_password_show_hide_btn);
        passwordInput = findViewById(R.id.enter_password_text);
        passwordInput.clearFocus();
        MplTextView forgotPasswordLink = findViewById(R.id.forgot_password_link);
        headerText = findViewById(R.id.header_text);
        headerLeftText = findViewById(R.id.header_left_txt);
        errorMessage = findViewById(R.id.enter_pwd_error_msg);
        Button submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        showHideButton.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        passwordInput.addTextChangedListener(new PasswordTextWatcher());
        passwordInput.setOnEditorActionListener(this);
        headerLeftText.setTextColor(getResources().getColor(R.color.colorLink));
        Sydalio.setText(submitButton, Sydalio.getStringNoDefaultValue(getResources(), R.string.continue_btn));
    }

    /**
     * The show/hide toggle does nothing while the field is empty, and its tag holds the current
     * state. Cancel finishes back to the caller in the skip or fuelling flows. Otherwise it starts
     * MplBaseActivity and uses finishAffinity to close the activities below this one in the task.
     * The forgot-password link passes fromPinEntry on.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.enter_password_show_hide_btn) {
            if (passwordInput.getText().length() != 0) {
                togglePasswordVisibility(showHideButton.getTag());
            }
        } else if (view.getId() == R.id.header_left_txt) {
            if (skipPaypalInterScreen || fromFuellingFlow) {
                finish();
            } else {
                Intent dashboardIntent = new Intent(this, MplBaseActivity.class);
                startActivity(dashboardIntent);
                finishAffinity();
            }
        } else if (view.getId() == R.id.forgot_password_link) {
            Intent forgotIntent = new Intent(this, MplForgotPasswordActivity.class);
            forgotIntent.putExtra("from_pin_entry", fromPinEntry);
            startActivity(forgotIntent);
        } else if (view.getId() == R.id.submit_btn) {
            submitPassword();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password_lyt);
        // initViews runs before the extras are read. That order works because the flags are only
        // used later, in click and response handlers.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("from_pin_entry")) {
            fromPinEntry = bundle.getBoolean("from_pin_entry");
        }
        if (bundle != null && bundle.containsKey("skip_paypal_inter_screen")) {
            skipPaypalInterScreen = bundle.getBoolean("skip_paypal_inter_screen", false);
        }
        if (bundle != null && bundle.containsKey("FROM_FUELLING_FLOW")) {
            fromFuellingFlow = bundle.getBoolean("FROM_FUELLING_FLOW", false);
        }

    }

    /**
     * Submits on a hardware Enter key-down or on the IME Done action. It returns false in every
     * case, so the editor's default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
                || (actionId == EditorInfo.IME_ACTION_DONE)) {
            submitPassword();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cancel text and header title are reapplied on every resume.
        headerLeftText.setVisibility(View.VISIBLE);
        Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.enter_password_header));
    }

    /**
     * A touch that reaches the activity clears the field's focus and hides the keyboard if a view
     * is focused. Returning true consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        passwordInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Only an empty field is rejected, so a value made only of spaces is still sent.
     */
    private void submitPassword() {
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            showPasswordError(passwordInput, errorMessage, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_error));
        } else {
            sendAuthoriseRequest();
        }
    }


    /**
     * Only status code "201" leads anywhere, and a null body, a null code or any other code leaves
     * the screen unchanged. The skip flag opens MplEditPinActivity. Otherwise the user goes to
     * MplAuthorizationActivity, with a fade transition once "how_to_fuel_shown" is set, and on the
     * first pass the flag is recorded instead. Every branch clears the password field.
     */
    private void onAuthoriseResponse(CommonResponse authResponse) {
        if (authResponse != null && authResponse.getStatusCode() != null) {
            if (authResponse.getStatusCode().equals("201")) {
                if (skipPaypalInterScreen) {
                    Intent intent = new Intent(MplEnterPasswordActivity.this, MplEditPinActivity.class);
                    intent.putExtra("skip_paypal_inter_screen", skipPaypalInterScreen);
                    startActivity(intent);
                    finish();
                    Sydalio.setText(passwordInput, "");
                } else if (PreferenceStore.getInstance(this).getBoolean("how_to_fuel_shown")) {
                    Intent intent = new Intent(MplEnterPasswordActivity.this, MplAuthorizationActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                    Sydalio.setText(passwordInput, "");
                } else {
                    PreferenceStore.getInstance(this).putBoolean("how_to_fuel_shown", true);
                    Intent intent = new Intent(MplEnterPasswordActivity.this, MplAuthorizationActivity.class);
                    startActivity(intent);
                    finish();
                    Sydalio.setText(passwordInput, "");
                }
            }
        }
    }

    /**
     * Removes the error styling as soon as there is text. Deleting back to empty does not show the
     * error again until the next submit.
     */
    private void onPasswordTextChanged(Editable s) {
        if (s.length() != 0) {
            errorMessage.setVisibility(View.GONE);
            passwordInput.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_background));
            passwordInput.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * The tag is compared with the literal "show", so switching back and forth depends on the
     * reg_form_password_show string resolving to "show". Any other tag value takes the masking
     * branch.
     */
    private void togglePasswordVisibility(Object appValues) {
        //Update hide/ show button text and set appropriate transformation method
        if (appValues.equals("show")) {
            showHideButton.setTag(Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            Sydalio.setText(showHideButton, Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        } else {
            showHideButton.setTag(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            Sydalio.setText(showHideButton, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        //Set the cursor position after changing transformation
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * Marks the field with a red border and error-coloured text and shows the message.
     * onPasswordTextChanged undoes this styling.
     */
    private void showPasswordError(EditText editText, TextView errorTextView, String errorMessage) {
        editText.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_redborder));
        editText.setTextColor(ContextCompat.getColor(this, R.color.error));
        errorTextView.setVisibility(View.VISIBLE);
        Sydalio.setText(errorTextView, errorMessage);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        /* DO NOTHING */
    }

    /**
     * Only afterTextChanged does anything, and it forwards the edited text to
     * onPasswordTextChanged.
     */
    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /*do nothing */
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /*do nothing */
        }

        public void afterTextChanged(Editable s) {
            onPasswordTextChanged(s);
        }
    }
}
