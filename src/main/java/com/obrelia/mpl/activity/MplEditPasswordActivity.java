/*
 * Runs the change-password screen: the user fills the current, new and confirm fields, and the new
 * password is checked live against the password rules. Three tick images in a validations panel
 * show which rules the new password meets. The done button checks all three fields and sets the
 * shared newPasswordValid, confirmPasswordValid and currentPasswordValid flags. Only when all
 * three are true does it chain two calls: fetchSessionToken first gets a session token, and its
 * success path calls changePassword with the sealed passwords, the intent email and the stored
 * auth token. A progress indicator is shown before the first call and hidden on each path where
 * the chain ends. The isTogglingVisibility flag stops the text watchers from reacting while a
 * show/hide toggle runs.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.ChangePasswordRequest;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.CryptoUtils;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplEditText;
import com.obrelia.mpl.views.MplTextView;

import javax.crypto.SealedObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Every click on the screen comes to the one onClick switch below; initViews registers this
 * activity as the listener on the buttons and the header views.
 */
public class MplEditPasswordActivity extends MplCoreActivity implements View.OnClickListener {

    //Class level fields
    private TextView headerTitle, cancelText, newPasswordToggle, confirmPasswordToggle, currentPasswordToggle;
    private ImageButton backButton;
    private MplEditText newPasswordEditText, currentPasswordEditText, confirmPasswordEditText;
    private MplTextView currentPasswordError, confirmPasswordError, newPasswordError;
    /**
     * updateNewPasswordRules and updateFieldStyle both recompute these rule flags from the
     * new-password text, so they always reflect the most recent edit.
     */
    private boolean currentPasswordValid, hasUpperCase, hasDigit, hasMinLength, hasSpecialChar;
    private RelativeLayout validationsLayout, currentPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private ImageView tickOneImage, tickTwoImage, tickThreeImage;
    private Button doneButton;
    private ScrollView scrollView;
    /**
     * Measured once, in the first global layout pass, while the validations panel is still
     * visible; it stays 0 until then, and in that case scrollOnNewPasswordFocus scrolls to the
     * top.
     */
    private int validationsHeight;
    private boolean confirmPasswordValid;
    /**
     * Records whether the new-password error was visible when the field gained focus, so that
     * losing focus can bring the error back only in that case.
     */
    private boolean newPasswordErrorShown;
    /**
     * Read from the "email" intent extra in onCreate; it stays null when the extra is absent and
     * is sent as is in the change request.
     */
    private String email;
    private boolean hasLowerCase;
    private boolean passwordFormValid = true;
    /**
     * Starts true and is overwritten by the text watcher, by updateFieldStyle and by
     * validateNewPassword; the done button always re-runs validateNewPassword before reading it.
     */
    private boolean newPasswordValid = true;
    /**
     * Set true just before a show/hide toggle and cleared at the end of each toggle method; while
     * it is true, the watchers skip validation for any text events raised during the switch.
     */
    private boolean isTogglingVisibility = false;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.current_password_showHide_btn:
                // The toggle's tag holds its current label, which the toggle method compares with
                // the "show" string to decide which way to switch.
                isTogglingVisibility = true;
                toggleCurrentPasswordVisibility(currentPasswordToggle.getTag());
                break;

            case R.id.password_showHide_btn:
                isTogglingVisibility = true;
                toggleNewPasswordVisibility(newPasswordToggle.getTag());
                break;

            case R.id.confirm_password_showHide_btn:
                isTogglingVisibility = true;
                toggleConfirmPasswordVisibility(confirmPasswordToggle.getTag());
                break;

            case R.id.edit_password__done_btn:
                UiUtils.hideKeyboard(MplEditPasswordActivity.this);
                // Order matters here: the current password is checked first and the new-password
                // field is unfocused before it is checked. That way the focus listener's
                // hide/restore of the error runs before validateNewPassword shows its own error,
                // and does not overwrite it.
                hideValidations();
                validateCurrentPassword();
                newPasswordEditText.clearFocus();
                validateNewPassword();
                // validateCurrentPassword and validateConfirmPassword both request focus on
                // failure, so when both fail, focus ends on the confirm field because it is
                // checked last.
                validateConfirmPassword();

                // No network call is made unless all three flags are true after the checks above,
                // e.g. an empty current field alone blocks submission.
                if (newPasswordValid && confirmPasswordValid && currentPasswordValid) {
                    fetchSessionToken();
                }
                break;
            case R.id.header_back_btn:
            case R.id.header_right_txt:
            case R.id.header_left_txt:
                // The back button and the text headers all close the screen; only the non-back
                // branch also logs a screen event through AnalyticsTracker.
                if (view.getId() == R.id.header_back_btn) {
                    UiUtils.hideKeyboard(this, backButton);
                } else {
                    UiUtils.hideKeyboard((Context) MplEditPasswordActivity.this, (View) cancelText);
                    new AnalyticsTracker().init(MplEditPasswordActivity.this);
                    new AnalyticsTracker().trackScreen(MplEditPasswordActivity.class.getSimpleName(), true);
                }

                UiUtils.hideKeyboard(this);
                finish();
                // Closes with a push-down exit animation and no enter animation for the screen
                // underneath.
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
                break;

            case R.id.consent_info_icon:
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.card_consent_info_text));
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context so resource strings are resolved through Sydalio.
        super.attachBaseContext(Sydalio.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window settings are applied before setContentView inflates the layout.
        UiUtils.applyWindowSettings(MplEditPasswordActivity.this);
        setContentView(R.layout.activity_edit_password_lyt);
        initViews();
        // Must follow initViews, because it uses newPasswordEditText and scrollView, which
        // initViews assigns.
        scrollOnNewPasswordFocus();
        Bundle extraData = getIntent().getExtras();
        if (extraData != null) {
            if (extraData.containsKey("email")) {
                email = extraData.getString("email");
            }
        }
    }

    @Override
    public void onBackPressed() {
        //Back navigation is disabled on this screen
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header texts are re-applied on every resume so they follow the current Sydalio strings.
        Sydalio.setText(headerTitle, Sydalio.getStringNoDefaultValue(getResources(), R.string.edit_pwd_screentitle));
        // The cancel text is made visible and given the link colour on each resume, next to the
        // refreshed strings.
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setTextColor(getResources().getColor(R.color.colorLink));
        Sydalio.setText(cancelText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
    }

    /**
     * Recomputes newPasswordValid on every edit with UiUtils.isValidPassword and clears the error
     * only when the text passes. Empty text is marked invalid without calling the check.
     */
    private void onNewPasswordTextChanged(Editable text) {

        if (text.length() != 0 && UiUtils.isValidPassword(text.toString())) {
            resetFieldError(newPasswordLayout, newPasswordEditText, newPasswordError);
            newPasswordValid = true;
        } else {
            newPasswordValid = false;
        }

    }

    /**
     * Clears the confirm error once the text passes the password rules, not once it matches the
     * new password; confirmPasswordValid itself is set only by validateConfirmPassword.
     */
    private void onConfirmPasswordTextChanged(Editable text) {

        if (text.length() != 0 && UiUtils.isValidPassword(text.toString())) {
            resetFieldError(confirmPasswordLayout, confirmPasswordEditText, confirmPasswordError);
        }
    }

    /**
     * Any non-empty text clears the current-password error; this field is never checked against
     * the password rules.
     */
    private void onCurrentPasswordTextChanged(Editable text) {
        if (text.length() != 0) {
            resetFieldError(currentPasswordLayout, currentPasswordEditText, currentPasswordError);
        }
    }

    /**
     * Empty text opens the panel with every tick hidden. Otherwise each tick maps to a rule pair:
     * tick one is minimum length, tick two is upper plus lower case, and tick three is digit plus
     * special character. For example, "Abc" lights only tick two, and "Abc1!" adds tick three;
     * tick one depends on UiUtils.hasMinLength.
     */
    private void updateNewPasswordRules(Editable newPwd) {
        if (newPwd.toString().length() == 0) {
            showValidations();
            tickOneImage.setVisibility(View.GONE);
            tickTwoImage.setVisibility(View.GONE);
            tickThreeImage.setVisibility(View.GONE);
        } else {
            newPasswordError.setVisibility(View.GONE);
            String password = newPwd.toString();
            hasUpperCase = UiUtils.hasUpperCase(password);
            hasLowerCase = UiUtils.hasLowerCase(password);
            hasDigit = UiUtils.hasDigit(password);
            hasMinLength = UiUtils.hasMinLength(password);
            hasSpecialChar = UiUtils.hasSpecialChar(password);
            if (hasUpperCase && hasLowerCase) {
                tickTwoImage.setVisibility(View.VISIBLE);
            } else {
                tickTwoImage.setVisibility(View.GONE);
            }
            if (hasDigit && hasSpecialChar) {
                tickThreeImage.setVisibility(View.VISIBLE);
            } else {
                tickThreeImage.setVisibility(View.GONE);
            }
            if (hasMinLength) {
                tickOneImage.setVisibility(View.VISIBLE);
            } else {
                tickOneImage.setVisibility(View.GONE);
            }

            // Re-derives the same flags and collapses the panel once all five rules pass, so
            // typing the last missing character type hides the panel.
            updateFieldStyle(newPasswordEditText);
        }
    }

    private void initViews() {

        UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        headerTitle = findViewById(R.id.header_text);
        backButton = findViewById(R.id.header_back_btn);
        // The back button gets the cancel icon and description but is hidden right away; the
        // header text views carry the close action.
        backButton.setImageResource(R.drawable.cancel_btn);
        backButton.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        backButton.setVisibility(View.GONE);
        cancelText = findViewById(R.id.header_left_txt);
        newPasswordToggle = findViewById(R.id.password_showHide_btn);
        confirmPasswordToggle = findViewById(R.id.confirm_password_showHide_btn);
        currentPasswordToggle = findViewById(R.id.current_password_showHide_btn);
        validationsLayout = findViewById(R.id.validationsLayout);
        newPasswordError = findViewById(R.id.password_validation_txt);
        newPasswordEditText = findViewById(R.id.new_password_EditText);
        currentPasswordEditText = findViewById(R.id.current_password_et);
        confirmPasswordEditText = findViewById(R.id.confirm_new_pasword_et);
        confirmPasswordError = findViewById(R.id.confirm_password_validation_txt);
        currentPasswordError = findViewById(R.id.current_password_validation_txt);
        tickOneImage = findViewById(R.id.validations_tick1_iv);
        scrollView = findViewById(R.id.mScrollView);
        tickTwoImage = findViewById(R.id.validations_tick2_iv);
        tickThreeImage = findViewById(R.id.validations_tick3_iv);
        doneButton = findViewById(R.id.edit_password__done_btn);
        // When UiUtils.useAlternateButtonText() is true, the done button shows a different label
        // string.
        if (UiUtils.useAlternateButtonText()) {
            Sydalio.setText(doneButton, Sydalio.getStringNoDefaultValue(this, R.string.max_amt_picker_btn2));
        }
        confirmPasswordLayout = findViewById(R.id.confirm_password_layout);
        currentPasswordLayout = findViewById(R.id.current_password_lyt);
        newPasswordLayout = findViewById(R.id.new_password_lyt);
        //Register events
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        newPasswordToggle.setOnClickListener(this);
        confirmPasswordToggle.setOnClickListener(this);
        currentPasswordToggle.setOnClickListener(this);
        // One FieldTextWatcher class serves all three fields; each instance tells them apart by
        // the view id it was built with.
        newPasswordEditText.addTextChangedListener(new FieldTextWatcher(R.id.new_password_EditText));
        currentPasswordEditText.addTextChangedListener(new FieldTextWatcher(R.id.current_password_et));
        confirmPasswordEditText.addTextChangedListener(new FieldTextWatcher(R.id.confirm_new_pasword_et));
        // The panel is measured while it is still visible, then the listener removes itself and
        // hides the panel, so the stored height comes from a laid-out panel rather than a GONE
        // one.
        validationsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                validationsHeight = validationsLayout.getMeasuredHeight();
                // This removal method is deprecated, which is why the method carries the
                // suppression annotation.
                validationsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                hideValidations();
            }
        });

        newPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showValidations();

                    // On focus, the panel replaces the error message; whether the error was
                    // showing is remembered for the focus-loss branch.
                    if (newPasswordError.getVisibility() == View.VISIBLE) {
                        newPasswordErrorShown = true;
                    } else {
                        newPasswordErrorShown = false;
                    }
                    newPasswordError.setVisibility(View.GONE);
                } else {
                    hideValidations();
                    // On blur, the error returns only if it was visible at focus time and the
                    // password is still invalid; in every other case it stays hidden.
                    if (!newPasswordValid && newPasswordErrorShown) {
                        newPasswordError.setVisibility(View.VISIBLE);
                    } else {
                        newPasswordError.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Validate confirm password
     */
    private void validateConfirmPassword() {
        // This case applies when both the new and confirm fields are filled but differ, e.g.
        // "Abc1!" vs "Abc1?": the mismatch error is shown and focus moves to the confirm field.
        if (!TextUtils.isEmpty(newPasswordEditText.getText())
                && !TextUtils.isEmpty(confirmPasswordEditText.getText())
                && !(newPasswordEditText.getText().toString()).equals(confirmPasswordEditText.getText().toString())) {
            UiUtils.showFieldError(this, confirmPasswordEditText, confirmPasswordError, Sydalio.getStringNoDefaultValue(this, R.string.msg_password_no_match));
            confirmPasswordValid = false;
            confirmPasswordEditText.requestFocus();

        } else if (!TextUtils.isEmpty(currentPasswordEditText.getText()) && TextUtils.isEmpty(newPasswordEditText.getText()) && TextUtils.isEmpty(confirmPasswordEditText.getText())) {
            // A filled current field with the new and confirm fields both empty is invalid but
            // shows no message, since validateNewPassword already reports the empty new field.
            confirmPasswordValid = false;
        } else if (!TextUtils.isEmpty(currentPasswordEditText.getText()) && !TextUtils.isEmpty(newPasswordEditText.getText()) && TextUtils.isEmpty(confirmPasswordEditText.getText())) {
            // A filled current field and new field with an empty confirm field gets the "confirm
            // password" error. Every other combination, including an empty current field, falls to
            // the last branch and is valid here; an empty current field is still blocked by
            // currentPasswordValid.
            UiUtils.showFieldError(this, confirmPasswordEditText, confirmPasswordError, Sydalio.getStringNoDefaultValue(this, R.string.confirm_password_error_message));
            confirmPasswordValid = false;
            confirmPasswordEditText.requestFocus();
        } else {
            confirmPasswordValid = true;
        }
    }

    /**
     * Validate current password
     */
    private void validateCurrentPassword() {

        // Only emptiness is checked here; the server call decides whether the current password is
        // correct.
        if (TextUtils.isEmpty(this.currentPasswordEditText.getText())) {
            UiUtils.showFieldError(this, currentPasswordEditText, currentPasswordError, Sydalio.getStringNoDefaultValue(this, R.string.edit_password_alert_msg));
            currentPasswordValid = false;
            currentPasswordEditText.requestFocus();
        } else {
            currentPasswordValid = true;
        }
    }

    /**
     * Validate new password
     */
    private void validateNewPassword() {
        // Starts from false. An empty field gets the "enter password" error, and text failing
        // UiUtils.isValidPassword gets the "incorrect password" error. Unlike the other
        // validators, this one does not request focus.
        newPasswordValid = false;
        if (TextUtils.isEmpty(newPasswordEditText.getText())) {
            UiUtils.showFieldError(this, newPasswordEditText, newPasswordError,
                    Sydalio.getStringNoDefaultValue(this, R.string.enter_password_error));
            newPasswordValid = false;
        } else if (!UiUtils.isValidPassword(newPasswordEditText.getText().toString())) {
            UiUtils.showFieldError(
                    this,
                    newPasswordEditText,
                    newPasswordError,
                    Sydalio.getStringNoDefaultValue(this,
                            R.string.incorrect_password_error_text));
            newPasswordValid = false;
        } else {
            newPasswordValid = true;
        }
    }

    /**
     * Hide validations
     */
    private void hideValidations() {
        validationsLayout.setVisibility(View.GONE);
    }

    /**
     * Show validations
     */
    private void showValidations() {
        validationsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Method to check the password is valid and style the field accordingly
     *
     * @param editText password field
     */
    private void updateFieldStyle(EditText editText) {
        // Returns without touching any flags when the field has no Editable.
        if (editText.getText() == null) {
            return;
        }
        editText.setVisibility(View.VISIBLE);
        String password = editText.getText().toString();

        hasUpperCase = UiUtils.hasUpperCase(password);
        hasLowerCase = UiUtils.hasLowerCase(password);
        hasDigit = UiUtils.hasDigit(password);
        hasMinLength = UiUtils.hasMinLength(password);
        hasSpecialChar = UiUtils.hasSpecialChar(password);

        // All five rules must hold. The field is then restyled to the normal colour and
        // background, the panel is hidden and newPasswordValid is set. Any missing rule marks the
        // password invalid and keeps the panel open.
        if (hasLowerCase && hasUpperCase && hasDigit && hasSpecialChar && hasMinLength) {
            hideValidations();
            editText.setTextColor(ContextCompat.getColor(this, R.color.black));
            editText.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_background));
            newPasswordValid = true;
        } else {
            newPasswordValid = false;
            showValidations();
        }
    }

    /**
     * Method to reset error
     *
     * @param containerLayout Relative Layout
     * @param field           Edit Text
     * @param errorTxt        Error View
     */
    private void resetFieldError(RelativeLayout containerLayout, MplEditText field,
                                 MplTextView errorTxt) {
        // Hides the error view and restores the normal container background and black text colour
        // for the given field.
        errorTxt.setVisibility(View.GONE);
        containerLayout.setBackground(ContextCompat.getDrawable(this,
                R.drawable.edittext_background));
        field.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Method call api to fetch services session token
     */
    private void fetchSessionToken() {
        // The auth token and user id are read from PreferenceStore on every call; the Retrofit
        // call is built before the network check but runs only if it is enqueued.
        String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        String customerId = PreferenceStore.getInstance(this).getString("USER_ID");
        Call<CommonResponse> sessionTokenResponse = ApiClient.getService(AppConstants.formatAuthToken(authToken)).getSessionToken(RequestParams.sessionTokenParams(customerId));
        // When offline, only a message is shown and no progress indicator is started.
        if (UiUtils.isNetworkAvailable((Context) this)) {
            // The progress indicator shown here is hidden in both failure branches below, or by
            // changePassword on the success path.
            UiUtils.showProgress((Context) this);
            sessionTokenResponse.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplEditPasswordActivity.this, t.getMessage(), "EditPasswordScreen");
                    new AnalyticsTracker().init(MplEditPasswordActivity.this);
                    new AnalyticsTracker().logApiError(MplEditPasswordActivity.class.getSimpleName(), "", t.getMessage(), true);
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        String sessionToken = response.body().getResponseData().getSessionToken();
                        // Both passwords are read from the fields when the response arrives, not
                        // when the button was pressed. They are wrapped with CryptoUtils.seal and
                        // passed to changePassword, which unseals them.
                        SealedObject newPassword = CryptoUtils.seal(newPasswordEditText.getText().toString());
                        SealedObject currentPassword = CryptoUtils.seal(currentPasswordEditText.getText().toString());
                        changePassword(newPassword, currentPassword, sessionToken);
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(MplEditPasswordActivity.this, response);
                        new AnalyticsTracker().init(MplEditPasswordActivity.this);
                        new AnalyticsTracker().logApiError(MplEditPasswordActivity.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    private void scrollOnNewPasswordFocus() {

        // This listener is never removed, so it runs on every layout pass; whenever the
        // new-password field has focus it scrolls to twice the panel height, e.g. a 150 px panel
        // scrolls to y = 300.
        newPasswordEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (newPasswordEditText.hasFocus()) {
                    scrollView.smoothScrollTo(0, validationsHeight * 2);
                }
            }
        });
    }

    /**
     * Method call api to change the password
     */
    private void changePassword(SealedObject newPassword, SealedObject currentPassword, String sessionToken) {
        String customerId = PreferenceStore.getInstance(this).getString("USER_ID");
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        // Each sealed password is unsealed and passed through UiUtils.encodeValue before it is set
        // on the request.
        String decryptedNewPassword = CryptoUtils.unseal(newPassword);
        changePasswordRequest.setNewPassword(UiUtils.encodeValue(decryptedNewPassword));
        String decryptedCurrentPassword = CryptoUtils.unseal(currentPassword);
        changePasswordRequest.setPassword(UiUtils.encodeValue(decryptedCurrentPassword));
        // The email comes from the intent extra and may be null.
        changePasswordRequest.setEmail(email);
        changePasswordRequest.setSessionToken(sessionToken);
        // The auth token is read from preferences again rather than passed in from
        // fetchSessionToken.
        String serviceAuthTokenFromPrefs = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        String encodedServicesBasicAuthCodeValue = AppConstants.formatAuthToken(serviceAuthTokenFromPrefs);
        Call<CommonResponse> changePasswordRequestCall = ApiClient.getService(encodedServicesBasicAuthCodeValue).
                changePassword(changePasswordRequest, RequestParams.changePasswordPath(customerId));
        // A second network check is made here; when it fails, the progress indicator started in
        // fetchSessionToken must be hidden.
        if (UiUtils.isNetworkAvailable((Context) this)) {
            changePasswordRequestCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable throwable) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplEditPasswordActivity.this);
                    new AnalyticsTracker().logApiError(MplEditPasswordActivity.class.getSimpleName(), "", throwable.getMessage(), true);
                    UiUtils.reportError(MplEditPasswordActivity.this, throwable.getMessage(), "EditPasswordScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // Progress is hidden first, so that it closes for both the success and error
                    // responses.
                    UiUtils.hideProgress();
                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse commonResponse = response.body();
                        showSuccessDialog(commonResponse);
                    } else {
                        UiUtils.handleErrorResponse(MplEditPasswordActivity.this, response);
                        new AnalyticsTracker().init(MplEditPasswordActivity.this);
                        new AnalyticsTracker().logApiError(MplEditPasswordActivity.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }

                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * The tag is compared with the "show" string. On a match, the field switches to plain text and
     * the toggle's tag and label become the "hide" string; otherwise the field goes back to masked
     * text and the toggle reads "show". Afterwards the cursor is moved to the end and the toggling
     * flag is cleared.
     */
    private void toggleCurrentPasswordVisibility(Object showPasswordBtnTag) {
        if (showPasswordBtnTag.equals(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show))) {

            currentPasswordToggle.setTag(Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            Sydalio.setText(currentPasswordToggle, Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            currentPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            currentPasswordToggle.setTag(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            Sydalio.setText(currentPasswordToggle, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            currentPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        currentPasswordEditText.setSelection(currentPasswordEditText.getText().length());
        isTogglingVisibility = false;
    }

    /**
     * Same switch as toggleCurrentPasswordVisibility, applied to the new-password field and its
     * toggle.
     */
    private void toggleNewPasswordVisibility(Object showPasswordBtnTag) {
        if (showPasswordBtnTag.equals(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show))) {

            newPasswordToggle.setTag(Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            Sydalio.setText(newPasswordToggle, Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            newPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            newPasswordToggle.setTag(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            Sydalio.setText(newPasswordToggle, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            newPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        newPasswordEditText.setSelection(newPasswordEditText.getText().length());
        isTogglingVisibility = false;
    }

    /**
     * Same switch as toggleCurrentPasswordVisibility, applied to the confirm field and its toggle.
     */
    private void toggleConfirmPasswordVisibility(Object showPasswordBtnTag) {
        if (showPasswordBtnTag.equals(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show))) {
            confirmPasswordToggle.setTag(Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            Sydalio.setText(confirmPasswordToggle, Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            confirmPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            confirmPasswordToggle.setTag(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            Sydalio.setText(confirmPasswordToggle, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            confirmPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        confirmPasswordEditText.setSelection(confirmPasswordEditText.getText().length());
        isTogglingVisibility = false;
    }

    /**
     * Shows the server's message; confirming the dialog returns RESULT_OK to the caller, finishes
     * with the push-down animation and clears the confirm and current fields.
     */
    private void showSuccessDialog(CommonResponse commonResponse) {
        UiUtils.showMessage(this, commonResponse.getMessage(), "",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_OK);
                        finish();
                        Sydalio.setText(confirmPasswordEditText, "");
                        Sydalio.setText(currentPasswordEditText, "");
                        overridePendingTransition(R.anim.no_anim, R.anim.push_down);

                    }
                });
    }

    /**
     * FieldTextWatcher
     */
    private class FieldTextWatcher implements TextWatcher {
        /**
         * The id of the watched EditText; it selects which branch runs in the callbacks below.
         */
        private final int fieldId;

        public FieldTextWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        /**
         * Current password pattern is not validated
         *
         * @param s edited text of the watched field
         */
        public void afterTextChanged(Editable s) {

            // Nothing below runs while a show/hide toggle is in progress.
            if (!isTogglingVisibility) {
                if (fieldId == R.id.new_password_EditText) {
                    updateNewPasswordRules(s);
                    onNewPasswordTextChanged(s);
                    resetFieldError(newPasswordLayout, newPasswordEditText, newPasswordError);
                    // This runs after the panel and validity have been updated; clearing the flag
                    // means the next focus loss will not bring back an error from before this
                    // edit.
                    newPasswordErrorShown = false;
                } else if (fieldId == R.id.current_password_et) {
                    onCurrentPasswordTextChanged(s);
                    resetFieldError(currentPasswordLayout, currentPasswordEditText, currentPasswordError);
                    //The current password field should not verify the password rules
                } else if (fieldId == R.id.confirm_new_pasword_et) {
                    onConfirmPasswordTextChanged(s);
                    resetFieldError(confirmPasswordLayout, confirmPasswordEditText, confirmPasswordError);

                }
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Runs before afterTextChanged, and for the new-password field it always restyles the
         * field even during a toggle. When not toggling, the panel is hidden for empty text and
         * shown otherwise. afterTextChanged then has the final say: an emptied field ends with the
         * panel shown and every tick hidden, and a fully valid password ends with the panel hidden
         * by updateFieldStyle.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (fieldId == R.id.new_password_EditText) {
                newPasswordEditText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edittext_background));
                newPasswordEditText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
            if (fieldId == R.id.current_password_et) {
                currentPasswordEditText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edittext_background));
                currentPasswordEditText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
            if (fieldId == R.id.new_password_EditText && !isTogglingVisibility) {
                if (s.length() == 0) {
                    hideValidations();
                } else {
                    showValidations();
                }
            }
        }
    }
}
