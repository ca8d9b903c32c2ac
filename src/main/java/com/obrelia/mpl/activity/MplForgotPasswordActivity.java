/*
 * Lets a user ask for a password reset email, either typing an address or, when opened from PIN
 * entry, using the email stored in the application. submitEmail validates the address, normalises
 * and encodes it, and requestPasswordReset sends it through Retrofit, showing progress until a
 * callback arrives. Success, and error bodies with status "400", open a dialog whose OK button
 * clears preferences and session state in the application singleton, then either restarts the task
 * at MplBaseActivity or finishes. Field errors are shown when focus leaves the field and on
 * submit, and the text watcher clears them once the text becomes a valid email.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.ForgotPasswordReq;
import com.obrelia.mpl.model.offers.OfferDetails;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * This class is wired to activity_forgot_password_lyt.xml.
 * <p>
 * It accepts email from the registered user to reset the password.
 * </p>
 */
@SuppressWarnings("deprecation")
public class MplForgotPasswordActivity extends MplCoreActivity implements View.OnClickListener,View.OnFocusChangeListener,TextView.OnEditorActionListener {

    private static final String TAG = MplForgotPasswordActivity.class.getSimpleName();
    private EditText emailEdit;
    private TextView errorText;
    private ImageButton backButton;
    /**
     * Read from the from_pin_entry extra; when true the email field is hidden, the stored user
     * email is sent, and the result dialog restarts the app at MplBaseActivity.
     */
    private boolean fromPinEntry;

    /**
     * Checks whether the email is valid or not
     *
     * @param value
     * @return true if the email is of valid format else false
     */
    private boolean isValidEmail(String value) {
        return UiUtils.isValidEmail(value);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forgot_password_continue_btn) {
            /*Tracker screen*/
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getApplicationContext());
            AnalyticsTracker.trackScreen(MplForgotPasswordActivity.class.getSimpleName(), true);
            /* Tracker button click */
            new AnalyticsTracker().trackEvent(MplForgotPasswordActivity.class.getSimpleName(), true);
            submitEmail();
        }else if (view.getId() == R.id.header_back_btn) {
            UiUtils.hideKeyboard(this, backButton);
            // The header back button finishes directly rather than through onBackPressed, with the
            // same slide transition.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password_lyt);
        UiUtils.setStatusBarColor(this,R.color.service_facility_status_bar_color);
        TextView headerText = findViewById(R.id.header_text);
        Button continueButton = findViewById(R.id.forgot_password_continue_btn);
        TextView forgotPwdHeaderTV = findViewById(R.id.forgot_password_header_tv);
        emailEdit = findViewById(R.id.forgot_password_email_edit);
        // The watcher only clears an error once the text is a valid email; errors themselves are
        // set on focus loss and on submit.
        emailEdit.addTextChangedListener(new EmailTextWatcher(R.id.forgot_password_email_edit));
        backButton = findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        emailEdit.setOnEditorActionListener(this);
        errorText = findViewById(R.id.forgot_password_email_error_tv);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.forgotpwd_screen_title));
        Bundle bundle = getIntent().getExtras();
        // Without the extra, fromPinEntry stays false and the user must type an email.
        if(bundle!= null && bundle.containsKey("from_pin_entry")){
            fromPinEntry = bundle.getBoolean("from_pin_entry");
            if(fromPinEntry) {
                // The field is hidden, and the header instead shows the prompt followed by the
                // stored email.
                emailEdit.setVisibility(View.GONE);
                String email = FirstFuelApplication.getInstance().getUserEmail();
                forgotPwdHeaderTV.setGravity(Gravity.CENTER);
                Sydalio.setText(forgotPwdHeaderTV, Sydalio.getStringNoDefaultValue(this, R.string.enhance_forgot_pass_word_header) +" "+email);
            }
        }
        emailEdit.setOnFocusChangeListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event may be null, so it is checked before reading its key code.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            submitEmail();
        }
        // Returning false leaves the action unconsumed, so the keyboard's default handling for it
        // still runs after submitEmail.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.forgot_password_email_edit:
                // Only focus loss validates: a non-empty invalid address shows the format error,
                // an empty field shows the empty-field error, and a valid address clears any
                // error.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(emailEdit.getText().toString()) && !UiUtils.isValidEmail(emailEdit.getText().toString())) {
                        UiUtils.showFieldError(this, emailEdit, errorText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_email_error1));
                    } else if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                        UiUtils.showFieldError(this, emailEdit, errorText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_email_error));
                    } else if (UiUtils.isValidEmail(emailEdit.getText().toString())) {
                        UiUtils.clearFieldError(this, emailEdit, errorText);
                    }

                }
                break;
            default:
        }
    }


    /**
     * Marks the field with a red border and the error colour and shows msg in the error view;
     * clearEmailError reverses all three.
     */
    private void showEmailError(EditText view, TextView message, String msg) {
        view.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_redborder));
        view.setTextColor(ContextCompat.getColor(this, R.color.error));
        message.setVisibility(View.VISIBLE);
        Sydalio.setText(message, msg);
    }

    /**
     * submitEmail to server
     */
    private void submitEmail() {
        UiUtils.hideKeyboard(this);
        // In the PIN-entry flow a non-empty stored email is used. Otherwise, or when nothing is
        // stored, the field is read.
        String email = fromPinEntry ? FirstFuelApplication.getInstance().getUserEmail() : null;
        if(TextUtils.isEmpty(email)) {
            email = emailEdit.getText().toString();
        }
        // A valid email is normalised and then encoded before sending; this network check avoids
        // building the request offline, and requestPasswordReset checks again.
        if (isValidEmail(email)) {
            String encodedUserName = UiUtils.encodeValue(UiUtils.normalizeEmail(email));
            if (UiUtils.isNetworkAvailable(this)) {
                requestPasswordReset(encodedUserName);
            } else {
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
            }
        } else {
            // An empty string gets the empty-field message, anything else the format message; both
            // are shown on the email field.
            if (email.length() == 0) {
                showEmailError(emailEdit, errorText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_email_error));
            } else {
                showEmailError(emailEdit, errorText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_email_error1));
            }
        }
    }

    /**
     * Reset the password.
     *
     * @param email The email.
     */
    private void requestPasswordReset(String email) {
        ForgotPasswordReq forgotPasswordReq = new ForgotPasswordReq();
        forgotPasswordReq.setEmail(email);
        // The request carries the already encoded email and the headers from RequestParams.
        final Call<BaseResponse> call = ApiClient.getService("")
                .forgotPassword(forgotPasswordReq, RequestParams.getHeaders());
        if (UiUtils.isNetworkAvailable(this)) {
            // Progress is shown only once the call is queued; each callback hides it unless the
            // call was cancelled, in which case it returns early.
            UiUtils.showProgress(this);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();

                    // A successful response with no body shows the default result message.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            showResponseMessage(response.body());
                        } else {
                            showDialog(Sydalio.getStringNoDefaultValue(MplForgotPasswordActivity.this, R.string.forgotpwd_prompt1_title),
                                    Sydalio.getStringNoDefaultValue(MplForgotPasswordActivity.this, R.string.forgotpwd_prompt1_subtitle));
                        }
                    } else {
                        // Any non-2xx response goes to handleErrorResponse, which reads the error
                        // body.
                        handleErrorResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    /* Tracker for error  */
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.init(MplForgotPasswordActivity.this);
                    // The API error is logged with an empty second argument and the throwable's
                    // message, then reported under ForgotPasswordScreen.
                    analyticsTracker.logApiError(MplForgotPasswordActivity.class.getSimpleName(), "", t.getMessage(), true);
	                UiUtils.reportError(MplForgotPasswordActivity.this,t.getMessage(),"ForgotPasswordScreen");
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    private void handleErrorResponse(Response<BaseResponse> response) {
        try {
            // The error body is read as a string and parsed into BaseResponse; the order of the
            // checks below decides which dialog appears.
            BaseResponse errorResponse = JsonUtils.fromJson(response.errorBody().string(), BaseResponse.class);
            // A message equal to the localised social_error text, ignoring case, opens a confirm
            // dialog whose button clears the email field.
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage()) && (errorResponse.getMessage().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.social_error)))) {
                UiUtils.showConfirmDialog(this, errorResponse.getMessage(), Sydalio.getStringNoDefaultValue(this, R.string.empty_string), (dialog, which) -> dismissDialogAndClearEmail(dialog, which));
            } else if(errorResponse!=null&&!TextUtils.isEmpty(errorResponse.getStatusCode())&&errorResponse.getStatusCode().equals("400")) {

                // A "400" status goes through showResponseMessage, so its OK button runs the same
                // session reset as a successful request.
                showResponseMessage(errorResponse);
            }else{
                // Any other error, including a null parse result, is passed to UiUtils with the
                // forgot-password title.
                UiUtils.handleErrorResponse(MplForgotPasswordActivity.this, response, Sydalio.getStringNoDefaultValue(this, R.string.forgotpwd_prompt1_title));
            }
        } catch (IOException e) {
            // A failed read of the error body is only logged; progress is already hidden and no
            // message is shown.
            Logger2.logError("Exception", e.getMessage(), e);
        }

    }

    private void dismissDialogAndClearEmail(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Clears the field by setting the empty_string resource text.
        Sydalio.setText(emailEdit, Sydalio.getStringNoDefaultValue(this, R.string.empty_string));

    }

    private void showResponseMessage(BaseResponse response) {

        // A null or empty message falls back to the default subtitle; otherwise the server's
        // message is shown under the same title.
        if (response.getMessage() == null || TextUtils.isEmpty(response.getMessage())) {
            showDialog(Sydalio.getStringNoDefaultValue(this, R.string.forgotpwd_prompt1_title),
                    Sydalio.getStringNoDefaultValue(this, R.string.forgotpwd_prompt1_subtitle));
        } else {
            showDialog(Sydalio.getStringNoDefaultValue(this, R.string.forgotpwd_prompt1_title), response.getMessage());
        }
    }

    /**
     * Show message dialog.
     *
     * @param caption The dialog title.
     * @param message The dialog message.
     */
    @SuppressWarnings("deprecation")
    private void showDialog(String caption, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.alertDialogTheme);

        // set title for alert diaLog
        dialogBuilder.setTitle(caption);

        // set message for alert diaLog
        dialogBuilder.setMessage(message);
        // Not cancelable, so the dialog closes only through OK and the reset it runs.
        dialogBuilder.setCancelable(false);

        // on press ok diaLog will disappear
        dialogBuilder.setPositiveButton(Sydalio.getStringNoDefaultValue(getResources(), R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FirstFuelApplication.getInstance().setCommonResponse((CommonResponse) null);
                // how_to_fuel_shown is read before clearAll and written back after, so that flag
                // survives the clear while the keys below get fixed values.
                boolean isHowToFuel = PreferenceStore.getInstance(MplForgotPasswordActivity.this).getBoolean("how_to_fuel_shown");
                PreferenceStore.getInstance(MplForgotPasswordActivity.this).clearAll();
                PreferenceStore.getInstance(MplForgotPasswordActivity.this).putBoolean("how_to_fuel_shown",isHowToFuel);
                PreferenceStore.getInstance(MplForgotPasswordActivity.this).putBoolean("IS_FIRST_TIME",true);
                // USER_ID is stored as the text "null", not as a missing value.
                PreferenceStore.getInstance(MplForgotPasswordActivity.this).putString("USER_ID","null");
                PreferenceStore.getInstance(MplForgotPasswordActivity.this).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN",false);
                // Session state in the application singleton is cleared: no token, logged out,
                // marked expired, no card added and no offer details.
                FirstFuelApplication.getInstance().setSessionToken(null);
                FirstFuelApplication.getInstance().setLoggedIn(false);
                FirstFuelApplication.getInstance().setSessionExpired(true);
                FirstFuelApplication.getInstance().setLoggedIn(false);
                FirstFuelApplication.getInstance().setmIsCardAdded(false);
                FirstFuelApplication.getInstance().setOfferDetails((OfferDetails) null);
                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                analyticsTracker.init(getApplicationContext());
                AnalyticsTracker.trackScreenClose(MplForgotPasswordActivity.class.getSimpleName(), true);
                // In the PIN-entry flow the task is cleared and MplBaseActivity starts as its new
                // root; otherwise this screen just finishes.
                if(fromPinEntry){
                    Intent intent = new Intent(MplForgotPasswordActivity.this, MplBaseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });

        // create and show alert diaLog
        dialogBuilder.create().show();
    }

    private void onEmailTextChanged(int viewId, Editable editable) {
        switch (viewId) {
            case R.id.forgot_password_email_edit:
                // This only clears the error; typing never shows one, so an invalid address stays
                // unmarked until focus leaves the field or submit runs.
                if (editable.length() != 0 && UiUtils.isValidEmail(editable.toString())) {
                    clearEmailError(emailEdit, errorText);
                }
                break;
            default:
        }
    }

    /**
     * Hides the error message and restores the default field look.
     *
     * @param view the email field
     * @param message the error text view
     */
    private void clearEmailError(EditText view, TextView message) {
        message.setVisibility(View.GONE);
        view.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_background));
        view.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Carries the field id so onEmailTextChanged can switch on it; only afterTextChanged does any
     * work.
     */
    private class EmailTextWatcher implements TextWatcher {

        private final int viewId;

        public EmailTextWatcher(int viewId) {
            super();
            this.viewId = viewId;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            onEmailTextChanged(this.viewId, arg0);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with Sydalio before this activity reads any resources
        // through it.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
