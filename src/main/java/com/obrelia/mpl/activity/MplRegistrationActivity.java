/*
 * Runs the sign-up screen. It collects name, email and password, checks them live as the user
 * types, and checks them again when Continue is tapped. A Continue tap that passes validation
 * either shows a fingerprint prompt through the BiometricHelper callbacks or goes straight to
 * SafetyNet attestation. The attestation listeners hand their result to registerUser, which posts
 * a RegistrationRequest through Retrofit. A 201 status makes handleRegistrationSuccess store the
 * session in PreferenceStore and move on to the PayPal setup screen. Validation results are shared
 * through the validationPassed, passwordsMatch and passwordValidationFailed fields, so
 * validateForm and validateConfirmPassword must run before onClick reads them.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.listeners.FieldTextWatcher;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.RegistrationRequest;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.CryptoUtils;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.SafetyNetHelper;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.URLSpanNoUnderline;
import com.obrelia.mpl.views.MplEditText;
import com.obrelia.mpl.views.MplTextView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Acts as its own click, focus, field-change and fingerprint listener, so each handler below works
 * out which view or callback it was called for before acting.
 */
public class MplRegistrationActivity extends MplCoreActivity implements View.OnClickListener, View.OnFocusChangeListener, FieldChangeListener, BiometricHelper.FingerPrintListener {

    private MplEditText firstNameEditText;
    private MplEditText lastNameEditText;
    private MplEditText emailEditText;
    private MplEditText passwordEditText = null, confirmPasswordEditText;
    private CheckBox termsConditionsCheckBox, newsletterCheckBox;
    private MplTextView headerText;
    private TextView passwordShowHideButton, confirmPasswordShowHideButton;
    private ImageButton headerBackButton;
    private CheckBox fingerprintCheckBox;
    private ImageView fingerprintInfoIcon;
    private LinearLayout fingerprintPreferenceLayout;
    /**
     * validationPassed is reset to true before each Continue check. validateForm sets it to false
     * only when every field passes, the passwords match and the terms box is ticked, and onClick
     * goes ahead only while it is false. passwordsMatch is written only by
     * validateConfirmPassword.
     */
    private boolean validationPassed = true, passwordsMatch;
    private MplTextView termsConditionsText, firstNameValidationText, privacyPolicyText;
    private MplTextView lastNameValidationText, emailValidationText, passwordValidationText, confirmPasswordValidationText;
    /**
     * Height of the password rules panel, stored once by the first-layout listener in initViews.
     */
    private int validationsLayoutHeight;
    private RelativeLayout validationsLayout;
    private ImageView validationTick1Image, validationTick2Image, validationTick3Image;
    private ScrollView scrollView;
    /**
     * Set to true by validateForm when the password is empty or breaks the rules. It is cleared
     * there on a valid password, or by updatePasswordValidation once all live rules pass. The
     * password focus listener reads it to decide whether the error text reappears when the field
     * loses focus.
     */
    private boolean passwordValidationFailed;

    /**
     * Passes the JWS result of a successful SafetyNet attestation to registerUser, which formats
     * it into the request's auth token.
     */
    private OnSuccessListener<SafetyNetApi.AttestationResponse> attestationSuccessListener = new
            OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                    String result = attestationResponse.getJwsResult();
                    registerUser(result);
                }
            };


    /**
     * On attestation failure registration is still attempted. The exception is then logged: an
     * ApiException with its status code text and status message, and any other exception with its
     * plain message.
     */
    private OnFailureListener attestationFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {

            String kk = "";
            registerUser(kk);
            if (e != null) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;

                    String result = "Error: " + CommonStatusCodes
                            .getStatusCodeString(apiException.getStatusCode())
                            + ": " + apiException.getStatusMessage();
                    Logger2.log("TAG", (Object) result);

                } else {
                    String error = "ERROR! " + e.getMessage();
                    Logger2.log("TAG", (Object) error);

                }
            }
        }
    };

    /**
     * Chooses the screen that follows a successful sign-up. In the loyalty variant, NEW_TASK plus
     * CLEAR_TASK starts the simulated PayPal screen as the root of a fresh task, dropping this
     * activity and everything under it. Otherwise MplAddPaypalActivity is stacked on top with
     * extras naming this screen as its source, and handleRegistrationSuccess finishes this
     * activity itself.
     */
    private void openAddPaypalScreen() {

        if (UiUtils.isLoyaltyEnabled()) {
            Intent intent = new Intent(MplRegistrationActivity.this, MplSumilatedAddPaypalActivity.class);
            intent.putExtra("First_card", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MplRegistrationActivity.this, MplAddPaypalActivity.class);
            intent.putExtra("FROM_DASHBOARD", false);
            intent.putExtra("First_card", true);
            intent.putExtra("source_screen", MplRegistrationActivity.class.getSimpleName());
            startActivity(intent);
        }

    }

    /**
     * Builds the body that registerUser sends. The email is normalized and then encoded. The
     * password is hashed twice with CryptoUtils.hash before encoding, so the request carries only
     * that encoded double hash. Names are sent as typed, and the newsletter box maps to 1 when
     * ticked and 0 otherwise.
     */
    private RegistrationRequest buildRegistrationRequest() {
        RegistrationRequest registrationRequest = new RegistrationRequest();
        registrationRequest.setEmail(UiUtils.encodeValue(UiUtils.normalizeEmail(emailEditText.getText().toString())));
        registrationRequest.setPassword(UiUtils.encodeValue(CryptoUtils.hash(CryptoUtils.hash(passwordEditText.getText().toString()))));
        registrationRequest.setFirstName(firstNameEditText.getText().toString());
        registrationRequest.setLastName(lastNameEditText.getText().toString());
        // The same device identifier also ends the attestation nonce built in getAttestationNonce.
        registrationRequest.setDeviceIdentifier(UiUtils.getDeviceIdentifier((Context) this));
        registrationRequest.setMarketingEmailEnabled(newsletterCheckBox.isChecked() ? 1 : 0);
        return registrationRequest;
    }


    private void showValidationsLayout() {
        validationsLayout.setVisibility(View.VISIBLE);
    }

    private void hideValidationsLayout() {
        validationsLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the result for request code 122. RESULT_OK continues to attestation; any other
     * result unticks the fingerprint box and leaves registration stopped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 122) {
            if (resultCode == RESULT_OK) {
                startSafetyNetAttestation();
            } else {
                fingerprintCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Dispatches, by view id, every click wired in initViews and updateFingerprintVisibility.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.password_showHide_btn) {
            togglePasswordVisibility(passwordShowHideButton.getTag());
        } else if (view.getId() == R.id.confirm_password_showHide_btn) {
            toggleConfirmPasswordVisibility(confirmPasswordShowHideButton.getTag());
        } else if (view.getId() == R.id.header_back_image_btn) {
            // The header back button is disabled through UiUtils and the keyboard hidden before
            // closeScreen finishes the activity.
            UiUtils.disableView(headerBackButton);
            UiUtils.hideKeyboard(this);
            closeScreen();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (view.getId() == R.id.continue_btn) {
            UiUtils.hideKeyboard(this);
            hideValidationsLayout();
            validationPassed = true;
            validateForm();
            if (!UiUtils.isNlidFlavor()) {
                validateConfirmPassword();
            }
            // Only a false flag, meaning every check in validateForm passed, logs the analytics
            // event and starts registration.
            if (!validationPassed) {
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().trackRegistrationContinue(MplRegistrationActivity.class.getSimpleName(), true);
                // A ticked fingerprint box goes through enableFingerprintLogin, which may still
                // fall back to attestation without a prompt.
                if (fingerprintCheckBox.isChecked()) {
                    enableFingerprintLogin();
                } else {
                    startSafetyNetAttestation();
                }
            }
        } else if (view.getId() == R.id.terms_conditions_tv) {
            UiUtils.disableView(termsConditionsText);
            Intent k = new Intent(MplRegistrationActivity.this, MplTermsAndConditionsActivity.class);
            k.putExtra("terms", true);
            startActivity(k);
            overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);

        } else if (view.getId() == R.id.privacy_policy_tv) {

            UiUtils.disableView(privacyPolicyText);
            Intent k = new Intent(MplRegistrationActivity.this, MplTermsAndConditionsActivity.class);
            k.putExtra("privatePolicy", true);
            startActivity(k);
            overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);

        } else if (view.getId() == R.id.terms_conditions_checkBox || view.getId() == R.id.newsletter_checkBox || view.getId() == R.id.fingerprint_checkbox) {
            if (view.getId() == R.id.newsletter_checkBox) {
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().trackNewsletterOptIn(MplRegistrationActivity.class.getName(), newsletterCheckBox.isChecked(), true);
            }
            if (view.getId() == R.id.terms_conditions_checkBox && termsConditionsCheckBox.isChecked()) {
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().trackTermsAccepted(MplRegistrationActivity.class.getName(), true);
            }
            if (passwordEditText.hasFocus())
                passwordEditText.clearFocus();
            UiUtils.hideKeyboard(this);

        } else if (view.getId() == R.id.fingerprint_info_icon) {
            // The info icon shows a message built from the fingerprint info title and subtitle
            // strings.
            UiUtils.showMessage((Context) MplRegistrationActivity.this, Sydalio.getStringNoDefaultValue(MplRegistrationActivity.this, R.string.reg_form_fingerprint_info_subtitle),
                    Sydalio.getStringNoDefaultValue(MplRegistrationActivity.this, R.string.reg_form_fingerprint_info_title));
        }
    }


    /**
     * Setup order matters: applyDeviceSettings and the status bar colour run first, and initViews
     * must find and wire every view before the link and scroll helpers below touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_lyt);
        applyDeviceSettings();
        if (UiUtils.isLoyaltyEnabled() || UiUtils.isNectarMarket() || UiUtils.isNlidFlavor()) {
            UiUtils.setStatusBarColor(MplRegistrationActivity.this, R.color.service_facility_status_bar_color);
        }
        initViews();
        // Replace the link spans of these texts with non-underlined ones
        removeUnderlineFromLinks(termsConditionsText);
        removeUnderlineFromLinks(privacyPolicyText);
        // The scroll listeners are added last, once both password fields have been found.
        addScrollOnFocusListeners();


    }

    /**
     * Called by BiometricHelper when authentication fails. It unticks the box, records the
     * disabled state through BiometricHelper and the TOUCH_ID_ENABLED preference, and does not
     * start attestation here.
     */
    @Override
    public void onFingerPrintFailed() {
        fingerprintCheckBox.setChecked(false);
        new BiometricHelper(this).updateFingerprintState(this, false);
        PreferenceStore.getInstance(this).putBoolean("TOUCH_ID_ENABLED", false);
    }

    /**
     * On fingerprint success the preference is saved before attestation starts;
     * handleRegistrationSuccess later writes TOUCH_ID_ENABLED again from the checkbox state.
     */
    @Override
    public void onFingerPrintSuccess() {
        PreferenceStore.getInstance(MplRegistrationActivity.this).putBoolean("TOUCH_ID_ENABLED", true);
        startSafetyNetAttestation();
    }

    /**
     * Only the email field registers this listener. When it loses focus, three cases are checked
     * in order: non-empty but invalid text shows the format error, empty text shows the required
     * error, and a valid address clears the error.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (view.getId() == R.id.email_EditText) {
            if (!b) {
                if (!TextUtils.isEmpty(emailEditText.getText().toString()) &&
                        !UiUtils.isValidEmail(emailEditText.getText().toString())) {

                    UiUtils.showFieldError(MplRegistrationActivity.this, emailEditText, emailValidationText, Sydalio.getStringNoDefaultValue(MplRegistrationActivity.this, R.string.reg_form_email_error1));
                } else if (TextUtils.isEmpty(emailEditText.getText().toString())) {
                    UiUtils.showFieldError(MplRegistrationActivity.this, emailEditText, emailValidationText, Sydalio.getStringNoDefaultValue(MplRegistrationActivity.this, R.string.reg_form_email_error));
                } else if (UiUtils.isValidEmail(emailEditText.getText().toString())) {
                    UiUtils.clearFieldError(MplRegistrationActivity.this, emailEditText, emailValidationText);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-checks fingerprint availability each time the screen returns to the foreground, and
     * restores the header back button's visibility and the title text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateFingerprintVisibility();
        headerBackButton.setVisibility(View.VISIBLE);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_nlid_default_registerbtn));

    }

    /**
     * Fingerprint-listener callback that switches the user from the biometric prompt to password
     * login through UiUtils.
     */
    @Override
    public void onUsepasswordClicked() {
        UiUtils.switchToPasswordLogin(this);
    }

    /**
     * Global layout listeners fire on every layout pass, for example when the keyboard resizes the
     * window. While a password field has focus, the scroll view moves to a fixed y offset: 500 px
     * for the password and 150 px for the confirmation. These two listeners are never removed, so
     * they stay active for the life of the activity.
     */
    private void addScrollOnFocusListeners() {
        passwordEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (passwordEditText.hasFocus()) {
                    scrollView.smoothScrollTo(0, 500);
                }
            }
        });

        confirmPasswordEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (confirmPasswordEditText.hasFocus()) {
                    scrollView.smoothScrollTo(0, 150);
                }
            }
        });
    }

    /**
     * Finds every view and registers this activity as the listener for clicks, text changes and
     * email focus. It also prepares the rules panel and the links text.
     * updateFingerprintVisibility runs right after the three fingerprint views are found, because
     * those are the only fields it reads.
     */
    private void initViews() {
        fingerprintPreferenceLayout = findViewById(R.id.fingerprint_preference_lyt);
        fingerprintCheckBox = findViewById(R.id.fingerprint_checkbox);
        fingerprintInfoIcon = findViewById(R.id.fingerprint_info_icon);
        updateFingerprintVisibility();

        headerText = findViewById(R.id.header_text);
        headerBackButton = findViewById(R.id.header_back_image_btn);

        validationsLayout = findViewById(R.id.validationsLayout);
        validationTick1Image = findViewById(R.id.validations_tick1_iv);
        validationTick2Image = findViewById(R.id.validations_tick2_iv);
        validationTick3Image = findViewById(R.id.validations_tick3_iv);

        passwordShowHideButton = findViewById(R.id.password_showHide_btn);
        confirmPasswordShowHideButton = findViewById(R.id.confirm_password_showHide_btn);
        confirmPasswordEditText = findViewById(R.id.confirm_password_EditText);
        passwordEditText = findViewById(R.id.password_EditText);
        firstNameEditText = findViewById(R.id.firstName_EditText);
        lastNameEditText = findViewById(R.id.lastName_EditText);
        emailEditText = findViewById(R.id.email_EditText);
        termsConditionsText = findViewById(R.id.terms_conditions_tv);
        privacyPolicyText = findViewById(R.id.privacy_policy_tv);

        firstNameValidationText = findViewById(R.id.firstname_validation_txt);
        lastNameValidationText = findViewById(R.id.lastName_validation_txt);
        emailValidationText = findViewById(R.id.email_validation_txt);
        passwordValidationText = findViewById(R.id.password_validation_txt);
        confirmPasswordValidationText = findViewById(R.id.confirm_password_validation_txt);
        scrollView = findViewById(R.id.mScrollView);

        Button continueButton = findViewById(R.id.continue_btn);
        termsConditionsCheckBox = findViewById(R.id.terms_conditions_checkBox);
        newsletterCheckBox = findViewById(R.id.newsletter_checkBox);


        continueButton.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        passwordShowHideButton.setOnClickListener(this);
        termsConditionsText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        termsConditionsCheckBox.setOnClickListener(this);
        newsletterCheckBox.setOnClickListener(this);
        confirmPasswordShowHideButton.setOnClickListener(this);

        // Each FieldTextWatcher reports back through onFieldTextChanged, passing its own field and
        // error text view.
        firstNameEditText.addTextChangedListener(new FieldTextWatcher(this, firstNameEditText, firstNameValidationText));
        lastNameEditText.addTextChangedListener(new FieldTextWatcher(this, lastNameEditText, lastNameValidationText));
        emailEditText.addTextChangedListener(new FieldTextWatcher(this, emailEditText, emailValidationText));
        passwordEditText.addTextChangedListener(new FieldTextWatcher(this, passwordEditText, passwordValidationText));
        confirmPasswordEditText.addTextChangedListener(new FieldTextWatcher(this, confirmPasswordEditText, confirmPasswordValidationText));

        // The two password fields get their own focus listeners further down instead of this
        // activity's onFocusChange.
        emailEditText.setOnFocusChangeListener(this);

        // The rules panel stays visible for the first layout pass so that it has a measured
        // height. The listener then stores that height, removes itself so it runs only once, and
        // hides the panel.
        validationsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // gets called after layout has been done but before display
                        // so we can get the height then hide the view
                        validationsLayoutHeight = validationsLayout.getMeasuredHeight();

                        // removeOnGlobalLayoutListener exists only from API 16, so older versions
                        // use the earlier removeGlobalOnLayoutListener name.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            validationsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            validationsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        hideValidationsLayout();
                    }
                });

        // Makes the field focusable whenever it is touched. Returning false lets the EditText
        // still handle the touch itself, so the caret and keyboard appear as usual.
        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordEditText.setFocusable(true);
                passwordEditText.setFocusableInTouchMode(true);
                return false;
            }
        });

        confirmPasswordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                confirmPasswordEditText.setFocusable(true);
                confirmPasswordEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        // Password focus drives the rules panel. Gaining focus shows the panel and hides the error
        // text. Losing focus hides the panel and shows the error again only if
        // passwordValidationFailed is true, so an error from a failed Continue returns once the
        // user leaves the field.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showValidationsLayout();
                    //Clear error message when field got focus
                    passwordValidationText.setVisibility(View.GONE);
                } else {
                    hideValidationsLayout();
                    if (passwordValidationFailed)
                        passwordValidationText.setVisibility(View.VISIBLE);
                    else
                        passwordValidationText.setVisibility(View.GONE);
                }
            }
        });
        // Gaining focus hides the confirmation error and resets its colour to the error colour. It
        // then adds a one-shot layout listener that removes itself on its first call and scrolls
        // to y 150 if the field still has focus.
        confirmPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    //Clear error message when field got focus
                    confirmPasswordValidationText.setVisibility(View.GONE);
                    confirmPasswordValidationText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.error));
                    confirmPasswordEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            confirmPasswordEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (confirmPasswordEditText.hasFocus()) {
                                scrollView.smoothScrollTo(0, 150);
                            }
                        }
                    });
                }

            }
        });

        // The newsletter label first gets the default copy; in the Nectar market it is overwritten
        // with that market's copy.
        TextView newsletter_txt = (TextView) findViewById(R.id.newsletter_tv1);

        Sydalio.setText(newsletter_txt, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.acc_email_settings_cb_subtitle17), ""));
        if (UiUtils.isNectarMarket())
            Sydalio.setText(newsletter_txt, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.nectar_card_newsletter_copy_txt), ""));


        setupTermsAndPrivacyLinks();

    }

    /**
     * Turns privacyPolicyText into a single sentence, taken from reg_form_CheckBox1, that carries
     * both the privacy and terms links, and hides termsConditionsText. The range of each link
     * comes from UiUtils.getStartIndex and getEndIndex applied to that sentence and to the link's
     * own wording.
     */
    private void setupTermsAndPrivacyLinks() {

        termsConditionsText.setVisibility(View.GONE);

        SpannableStringBuilder stringCreate_account = new SpannableStringBuilder(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_CheckBox1), ""));
        // Opens MplTermsAndConditionsActivity with the privatePolicy extra, as the
        // privacy_policy_tv click branch does.
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UiUtils.disableView(privacyPolicyText);
                Intent k = new Intent(MplRegistrationActivity.this, MplTermsAndConditionsActivity.class);
                k.putExtra("privatePolicy", true);
                startActivity(k);
                overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
            }
        };

        // Opens the terms screen with the terms extra. It disables privacyPolicyText because both
        // links now live in that view.
        ClickableSpan termsAndConditionsClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UiUtils.disableView(privacyPolicyText);
                Intent k = new Intent(MplRegistrationActivity.this, MplTermsAndConditionsActivity.class);
                k.putExtra("terms", true);
                startActivity(k);
                overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
            }
        };

        // Each index call resolves the sentence and the link wording through Sydalio again; the
        // four indices give the two ranges used by every span below.
        int privacyPolicyStart = UiUtils.getStartIndex(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_CheckBox1), ""),
                Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.privacy_policy_ct), ""));

        int privacyPolicyEnd = UiUtils.getEndIndex(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_CheckBox1), ""),
                Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.privacy_policy_ct), ""));

        int termsAndConditionsStart = UiUtils.getStartIndex(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_CheckBox1), ""),
                Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.terms_and_conditions), ""));

        int termsAndConditionsEnd = UiUtils.getEndIndex(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_CheckBox1), ""),
                Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.terms_and_conditions), ""));

        // Colour spans use SPAN_INCLUSIVE_INCLUSIVE, so text inserted at either edge of a range
        // would take the link colour too.
        stringCreate_account.setSpan(new ForegroundColorSpan(getResources().
                getColor(R.color.colorLink)), privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        stringCreate_account.setSpan(new ForegroundColorSpan(getResources().
                getColor(R.color.colorLink)), termsAndConditionsStart, termsAndConditionsEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The ClickableSpans carry the navigation; they respond to taps only because
        // LinkMovementMethod is set on the view at the end.
        stringCreate_account.setSpan(privacyPolicyClick, privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        stringCreate_account.setSpan(termsAndConditionsClick, termsAndConditionsStart, termsAndConditionsEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Both ranges also get a URLSpanNoUnderline built from the view's current trimmed text.
        stringCreate_account.setSpan(new URLSpanNoUnderline(privacyPolicyText.getText().
                toString().trim()), privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        stringCreate_account.setSpan(new URLSpanNoUnderline(privacyPolicyText.getText().
                toString().trim()), termsAndConditionsStart, termsAndConditionsEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Removing the view-level click listener leaves the spans as the only tap targets in this
        // text.
        privacyPolicyText.setOnClickListener(null);
        Sydalio.setText(privacyPolicyText, stringCreate_account);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the fingerprint option, and wires its checkbox and info icon, only when UiUtils
     * reports that fingerprint is available. Under isNlidFlavor nothing changes and the views keep
     * their layout visibility. It is called from initViews and again from onResume.
     */
    private void updateFingerprintVisibility() {
        if (!UiUtils.isNlidFlavor()) {
            if (UiUtils.isFingerprintAvailable(this)) {
                fingerprintPreferenceLayout.setVisibility(View.VISIBLE);
                fingerprintCheckBox.setVisibility(View.VISIBLE);
                fingerprintInfoIcon.setOnClickListener(this);
                fingerprintCheckBox.setOnClickListener(this);
            } else {
                fingerprintPreferenceLayout.setVisibility(View.GONE);
                fingerprintCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the biometric prompt only when fingerprint is available and
     * PreferenceStore.getBiometricStatus returns 2; the result then arrives in
     * onFingerPrintSuccess or onFingerPrintFailed. In every other case the box is unticked, so
     * TOUCH_ID_ENABLED will be stored as false, and attestation starts at once.
     */
    private void enableFingerprintLogin() {
        if (UiUtils.isFingerprintAvailable(this) && PreferenceStore.getBiometricStatus(this) == 2) {
            FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
            BiometricHelper fingerPrintDialog = new BiometricHelper(MplRegistrationActivity.this);
            fingerPrintDialog.setListener(this);
            fingerPrintDialog.authenticate(MplRegistrationActivity.this, false, fingerprintCheckBox);
        } else {
            fingerprintCheckBox.setChecked(false);
            startSafetyNetAttestation();
        }
    }

    /**
     * Finishes the activity with the slide-out animation. It is reached from the header back
     * button, since onBackPressed ignores the system back key.
     */
    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Checks the fields in this order: confirmation, password, email (plus last-name characters
     * only when the email is valid), last name, then first name. Each failure shows its error and
     * requests focus, so the last failing check keeps the focus. For example, with an empty first
     * name and a bad email, focus ends on the first name. With every field valid and the passwords
     * matching, an unticked terms box shows a prompt instead of clearing validationPassed.
     */
    private void validateForm() {
        validateConfirmPassword();
        boolean isValidationPassed = true;
        // Password failures also set passwordValidationFailed, which the focus listener uses to
        // decide whether the error stays visible.
        if (TextUtils.isEmpty(passwordEditText.getText())) {
            isValidationPassed = false;
            UiUtils.showFieldError(this, passwordEditText, passwordValidationText, Sydalio.getStringNoDefaultValue(this, R.string.reg_invalid_password));
            passwordValidationFailed = true;
        }

        else if (!UiUtils.isValidPassword(passwordEditText.getText().toString())) {
            isValidationPassed = false;
            if (UiUtils.isNectarMarket()) {
                UiUtils.showFieldError(this, passwordEditText, passwordValidationText, Sydalio.getStringNoDefaultValue(this, R.string.password_error));
            } else {
                UiUtils.showFieldError(this, passwordEditText, passwordValidationText, Sydalio.getStringNoDefaultValue(this, R.string.incorrect_password_error_text));
            }
            passwordValidationFailed = true;
        } else if (UiUtils.isValidPassword(passwordEditText.getText().toString())) {
            passwordValidationFailed = false;
        }

        if (TextUtils.isEmpty(emailEditText.getText())) {
            isValidationPassed = false;
            UiUtils.showFieldError(this, emailEditText, emailValidationText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_email_error));
            emailEditText.requestFocus();
        } else if (!UiUtils.isValidEmail(emailEditText.getText().toString())) {
            isValidationPassed = false;
            UiUtils.showFieldError(this, emailEditText, emailValidationText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_email_error1));
            emailEditText.requestFocus();
        } else if (!UiUtils.isValidName(lastNameEditText.getText().toString())) {
            isValidationPassed = false;
            UiUtils.showFieldError(this, lastNameEditText, lastNameValidationText, Sydalio.getStringNoDefaultValue(this, R.string.invalid_characters_txt));
            lastNameEditText.requestFocus();
        }

        // Empty and whitespace-only last names get the same error; trimming catches input such as
        // three spaces.
        if (TextUtils.isEmpty(lastNameEditText.getText())) {
            isValidationPassed = false;
            UiUtils.showFieldError(this, lastNameEditText, lastNameValidationText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_lastname_error));
            lastNameEditText.requestFocus();
        } else if(TextUtils.isEmpty(lastNameEditText.getText().toString().trim())) {
            isValidationPassed = false;
            UiUtils.showFieldError(this, lastNameEditText, lastNameValidationText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_lastname_error));
            lastNameEditText.requestFocus();
        }

        if (TextUtils.isEmpty(firstNameEditText.getText())) {
            isValidationPassed = false;
            UiUtils.showFieldError(this, firstNameEditText, firstNameValidationText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_firstname_error));
            firstNameEditText.requestFocus();
        } else if(TextUtils.isEmpty(firstNameEditText.getText().toString().trim())) {
            isValidationPassed = false;
            UiUtils.showFieldError(this, firstNameEditText, firstNameValidationText, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_firstname_error));
            firstNameEditText.requestFocus();
        }

        // passwordsMatch here comes from the validateConfirmPassword call at the top of this
        // method.
        if (isValidationPassed && passwordsMatch) {
            if (!termsConditionsCheckBox.isChecked()) {
                showAlertDialog(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_TC_PP_prompt_title),
                        Sydalio.getStringNoDefaultValue(this, R.string.reg_form_TC_PP_prompt_subtitle));
            } else {
                validationPassed = false;
            }
        }

    }

    /**
     * Sets passwordsMatch from four cases. Both fields filled but different shows the mismatch
     * error. Both empty sets false with no error, leaving the password check to report it. A
     * filled password with an empty confirmation asks for the confirmation. Every other case
     * clears the error and sets true, including an empty password with a filled confirmation,
     * which validateForm still rejects through its empty-password check.
     */
    private void validateConfirmPassword() {

        if (!TextUtils.isEmpty(passwordEditText.getText()) && !TextUtils.isEmpty(confirmPasswordEditText.getText()) && !passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            UiUtils.showFieldError(this, confirmPasswordEditText, confirmPasswordValidationText, Sydalio.getStringNoDefaultValue(this, R.string.pwd_mismatch_error_msg));
            passwordsMatch = false;
            confirmPasswordEditText.requestFocus();
        } else if (TextUtils.isEmpty(passwordEditText.getText()) && TextUtils.isEmpty(confirmPasswordEditText.getText())) {
            passwordsMatch = false;
        } else if (!TextUtils.isEmpty(passwordEditText.getText()) && TextUtils.isEmpty(confirmPasswordEditText.getText())) {
            UiUtils.showFieldError(this, confirmPasswordEditText, confirmPasswordValidationText, Sydalio.getStringNoDefaultValue(this, R.string.reg_enter_confirm_pwd_alert_msg));
            passwordsMatch = false;
            confirmPasswordEditText.requestFocus();
        } else {
            clearFieldError(confirmPasswordEditText, confirmPasswordValidationText);
            passwordsMatch = true;
        }
    }

    private String getAttestationNonce() {
        String email = emailEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String deviceFrom = UiUtils.getDeviceIdentifier((Context) this);

        return email + firstName + lastName + deviceFrom;
    }

    /**
     * Shows the progress indicator before attesting. It is hidden again in registerUser, either in
     * the Retrofit callbacks or in the offline branch.
     */
    private void startSafetyNetAttestation() {
        SafetyNetHelper instance = new SafetyNetHelper(this);
        UiUtils.showProgress((Context) MplRegistrationActivity.this);
        instance.attest(attestationSuccessListener, attestationFailureListener, getAttestationNonce());
    }

    /**
     * Under isNlidFlavor, analytics is initialised and switched into that mode before any tracking
     * on this screen.
     */
    private void applyDeviceSettings() {
        if (UiUtils.isNlidFlavor()) {
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().setNlidMode(true);
        }
    }

    /**
     * The button's tag holds the label currently shown, and it must be non-null because equals is
     * called on it. If the tag is the show label, a tap reveals the text and switches both tag and
     * text to the hide label; any other tag masks the text again.
     */
    private void toggleConfirmPasswordVisibility(Object tag) {
        if (tag.equals(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show))) {
            confirmPasswordShowHideButton.setTag(Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            Sydalio.setText(confirmPasswordShowHideButton, Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            confirmPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            confirmPasswordShowHideButton.setTag(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            Sydalio.setText(confirmPasswordShowHideButton, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            confirmPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the caret back at the end of the text after the transformation method is swapped.
        confirmPasswordEditText.setSelection(confirmPasswordEditText.getText().length());
    }

    /**
     * Copies the view's text, replaces each URLSpan with a URLSpanNoUnderline over the same range
     * and URL, and sets the copy back. Text without URLSpans comes back unchanged. Each old span
     * is removed before its replacement is added, so every range keeps exactly one link span.
     */
    private void removeUnderlineFromLinks(MplTextView textView) {
        SpannableString spannable = new SpannableString(textView.getText());
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        Sydalio.setText(textView, spannable);
    }


    /**
     * Wraps the base context with Sydalio.wrap before the activity starts using it, so later
     * resource lookups go through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Updates the three rule ticks for the current password. Empty text hides all ticks and shows
     * the panel again if the field has focus. Otherwise tick 1 means no consecutive repeats, tick
     * 2 needs both letter cases plus a digit and a special character, and tick 3 needs the minimum
     * length with no sequence. For example, text with both cases, a digit and a symbol but too
     * short shows tick 2, not tick 3.
     */
    private void updatePasswordValidation(Editable s) {
        if (s.toString().length() == 0) { //No validation failure to be shown
            if (passwordEditText.hasFocus())
                showValidationsLayout();
            validationTick1Image.setVisibility(View.GONE);
            validationTick2Image.setVisibility(View.GONE);
            validationTick3Image.setVisibility(View.GONE);

        } else {    //Some characters entered, so we show the password rules and show ticks for valid password patterns
            passwordValidationText.setVisibility(View.GONE);
            String password = s.toString();

            // Upper and lower case letters
            boolean shouldContainUpperLowerCaseLetter = UiUtils.hasUpperCase(password) && UiUtils.hasLowerCase(password);
            // Number and special character
            boolean shouldContainNumberAndSpecialChar = UiUtils.hasDigit(password) && UiUtils.hasSpecialChar(password);
            // Password length
            boolean validPasswordLength = UiUtils.hasMinLength(password);
            // No consecutive repeated characters
            boolean passwordWithoutConsecutiveRepeat = UiUtils.hasNoConsecutiveRepeats(password);
            // No characters in sequence
            boolean passwordWithoutSequence = UiUtils.hasNoSequence(password);

            if (shouldContainUpperLowerCaseLetter && shouldContainNumberAndSpecialChar) { //Wherever there is a match, show ticks or else hide the ticks
                validationTick2Image.setVisibility(View.VISIBLE);
            } else {
                validationTick2Image.setVisibility(View.GONE);
            }
            if (validPasswordLength && passwordWithoutSequence) { //Wherever there is a match, show ticks or else hide the ticks
                validationTick3Image.setVisibility(View.VISIBLE);
            } else {
                validationTick3Image.setVisibility(View.GONE);
            }
            if (passwordWithoutConsecutiveRepeat) { //Wherever there is a match, show ticks or else hide the ticks
                validationTick1Image.setVisibility(View.VISIBLE);
            } else {
                validationTick1Image.setVisibility(View.GONE);
            }
            // The field's normal look is restored and passwordValidationFailed cleared only when
            // all five rules pass. A failing rule never sets that flag; only validateForm does.
            if (shouldContainNumberAndSpecialChar &&
                    shouldContainUpperLowerCaseLetter && validPasswordLength && passwordWithoutSequence && passwordWithoutConsecutiveRepeat) {
                passwordEditText.setTextColor(ContextCompat.getColor(this, R.color.black));
                passwordEditText.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_background));
                passwordValidationFailed = false;
            } else if (passwordEditText.hasFocus())
                showValidationsLayout();
        }
    }

    /**
     * Builds the request and the Retrofit call, using the attestation result formatted as the auth
     * token. The call is enqueued only when the network is available; offline, it is never sent,
     * progress is hidden and a network error dialog appears.
     */
    private void registerUser(String jwsResult) {
        RegistrationRequest request = buildRegistrationRequest();
        final Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(jwsResult)).
                register(request, RequestParams.getHeaders());
        if (UiUtils.isNetworkAvailable((Context) MplRegistrationActivity.this)) {

            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // A transport failure marks registration failed on the application, hides
                    // progress, and reports the message to analytics and to UiUtils.reportError.
                    FirstFuelApplication.getInstance().setRegistrationFailed(true);
                    UiUtils.hideProgress();
                    // With null arguments handleRegistrationResponse takes its no-response branch.
                    handleRegistrationResponse(null, null);

                    //Track error
                    new AnalyticsTracker().init(MplRegistrationActivity.this);
                    new AnalyticsTracker().logApiError(MplRegistrationActivity.class.getSimpleName(), "", t.getMessage(), true);

                    UiUtils.reportError(MplRegistrationActivity.this, t.getMessage(), "RegistrationScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    UiUtils.hideProgress();
                    // Successful HTTP codes go to handleRegistrationSuccess, which acts only on a
                    // body with status 201. Error codes go to UiUtils.handleErrorResponse and
                    // untick the fingerprint box. Both paths then pass through
                    // handleRegistrationResponse with the body and the error body.
                    if (response != null) {
                        CommonResponse commonResponse = response.body();
                        ResponseBody responseBody = response.errorBody();
                        if (response.isSuccessful()) {
                            handleRegistrationSuccess(commonResponse, response.message());
                        } else {
                            FirstFuelApplication.getInstance().setRegistrationFailed(true);
                            UiUtils.handleErrorResponse(MplRegistrationActivity.this, response);
                            fingerprintCheckBox.setChecked(false);
                        }
                        handleRegistrationResponse(commonResponse, responseBody);
                    }

                }
            });
        } else {
            UiUtils.hideProgress();
            showAlertDialog(Sydalio.getStringNoDefaultValue(this, R.string.message_txt),
                    Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Acts only on a body whose status code is 201. It stores the fingerprint choice, login state,
     * consumer id and session token, and resets the onboarding flags. It records the email and
     * loyalty map on the application and saves a non-empty pre-auth amount list as JSON. Finally
     * it opens the PayPal screen, clears both password fields and finishes. A null body shows
     * errorMsg, the HTTP status message, in a dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void handleRegistrationSuccess(CommonResponse response, String errorMsg) {
        if (response != null) {
            if ("201".equalsIgnoreCase(response.getStatusCode())) {
                UiUtils.hideKeyboard(MplRegistrationActivity.this);
                PreferenceStore.getInstance(this).putBoolean("TOUCH_ID_ENABLED", fingerprintCheckBox.isChecked());
                PreferenceStore.getInstance(this).putBoolean("LOG_OUT", false);
                PreferenceStore.getInstance(this).putString("USER_ID", response.getResponseData().getConsumerId());
                PreferenceStore.getInstance(this).putString("LOGGED_IN_USER_AUTH_TOKEN",
                        response.getResponseData().getSessionToken());
                PreferenceStore.getInstance(this).putBoolean("IS_WELCOME_MESSAGE", true);
                PreferenceStore.getInstance(MplRegistrationActivity.this).putBoolean("from_registration_flow", true);
                PreferenceStore.getInstance(MplRegistrationActivity.this).putBoolean("how_to_fuel_shown", false);
                PreferenceStore.getInstance(MplRegistrationActivity.this).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                FirstFuelApplication.getInstance().setUserEmail(emailEditText.getText().toString());
                FirstFuelApplication.getInstance().setRegistrationFailed(false);
                FirstFuelApplication.getInstance().setLoyaltyNumReplaceMap(response.getResponseData().getLoyaltyNumReplaceMap());
                // An absent or empty pre-auth range leaves any earlier PRE_AUTH_ARRAY value in
                // place.
                if (response.getResponseData().getPreAuthAmountRange() != null && response.getResponseData().getPreAuthAmountRange().size() > 0)
                    PreferenceStore.getInstance(MplRegistrationActivity.this).putString("PRE_AUTH_ARRAY", JsonUtils.toJson(response.getResponseData().getPreAuthAmountRange()));
                PreferenceStore.getInstance(MplRegistrationActivity.this).putBoolean("how_to_fuel_shown", false);
                openAddPaypalScreen();
                Sydalio.setText(passwordEditText, "");
                Sydalio.setText(confirmPasswordEditText, "");
                finish();
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            }
        } else {
            showAlertDialog(Sydalio.getStringNoDefaultValue(this, R.string.message_txt), errorMsg);
        }
    }

    /**
     * Picks a message from a status code. When an error body is given it is parsed with JsonUtils,
     * and its status code is used instead of the given response's. Codes 409, 503 and 401 show a
     * dialog, 201 only selects the success text, and other codes show nothing. Reading the error
     * body can throw IOException, which is logged.
     */
    private void handleRegistrationResponse(CommonResponse response, ResponseBody responseBody) {
        String alertMsg;
        try {
            if (response != null) {
                CommonResponse commonResponse;
                if (responseBody != null) {
                    commonResponse = JsonUtils.fromJson(responseBody.string(), CommonResponse.class);
                } else {
                    commonResponse = response;
                }

                switch (commonResponse.getStatusCode()) {
                    case "201":
                        alertMsg = Sydalio.getStringNoDefaultValue(this, R.string.registration_success_msg);
                        break;
                    case "409":
                        alertMsg = Sydalio.getStringNoDefaultValue(this, R.string.email_already_registered_try_diff);
                        showAlertDialog(Sydalio.getStringNoDefaultValue(this, R.string.message_txt), alertMsg);
                        break;
                    case "503":
                        alertMsg = Sydalio.getStringNoDefaultValue(this, R.string.server_error);
                        showAlertDialog(Sydalio.getStringNoDefaultValue(this, R.string.message_txt), alertMsg);
                        break;
                    case "401":
                        alertMsg = Sydalio.getStringNoDefaultValue(this, R.string.Unauthorized);
                        showAlertDialog(Sydalio.getStringNoDefaultValue(this, R.string.message_txt), alertMsg);
                        break;
                }
            } else {
                // A null response only selects the connection-failed text; no dialog is shown from
                // here.
                alertMsg = Sydalio.getStringNoDefaultValue(this, R.string.connection_failed_txt);
            }
        } catch (IOException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    /**
     * The same tag-driven toggle as toggleConfirmPasswordVisibility, applied to the main password
     * field.
     */
    private void togglePasswordVisibility(Object tag) {
        if (tag.equals(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show))) {
            passwordShowHideButton.setTag(Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            Sydalio.setText(passwordShowHideButton, Sydalio.getStringNoDefaultValue(this, R.string.hide_btn_tag));
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordShowHideButton.setTag(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            Sydalio.setText(passwordShowHideButton, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_password_show));
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEditText.setSelection(passwordEditText.getText().length());
    }

    /**
     * Builds a modal dialog. A bold black custom title with 60 px left and top padding is added
     * only for a non-empty title. The dialog cannot be cancelled by back or an outside tap, and
     * the OK button closes it.
     */
    private void showAlertDialog(String title, String message) {

        TextView titleTextView = new TextView(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);

        if (!TextUtils.isEmpty(title)) {
            Sydalio.setText(titleTextView, title);
            titleTextView.setPadding(60, 60, 10, 10);
            titleTextView.setTypeface(null, Typeface.BOLD);
            titleTextView.setTextSize(18);
            titleTextView.setTextColor(Color.BLACK);
            builder.setCustomTitle(titleTextView);
        }

        builder.setMessage(message).setCancelable(
                false);
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * The system back key is ignored; leaving the form backwards goes through the header back
     * button and closeScreen.
     */
    @Override
    public void onBackPressed() {
        //On back press, do nothing
    }

    /**
     * Called by each FieldTextWatcher after its text changes; the field id decides which live
     * checks run.
     */
    @Override
    public void onFieldTextChanged(EditText mEditText, Editable s, TextView mTextView) {
        switch (mEditText.getId()) {
            // Emptying the password hides the panel, but updatePasswordValidation then shows it
            // again if the field has focus, so while typing only the ticks disappear. Non-empty
            // text also clears the field's error styling.
            case R.id.password_EditText:
                if (s.length() == 0) {
                    hideValidationsLayout();
                } else {
                    showValidationsLayout();
                }

                if (s.length() == 0) {

                    updatePasswordValidation(s);

                } else {
                    updatePasswordValidation(s);
                    clearFieldError(passwordEditText, passwordValidationText);
                }
                break;

            case R.id.confirm_password_EditText:
                // For isSecondaryTrackingBrand or isNlidFlavor, a non-empty edit only clears the
                // error. Other variants also hide the rules panel when the confirmation is
                // emptied.
                if (UiUtils.isSecondaryTrackingBrand() || UiUtils.isNlidFlavor()) {
                    if (s.length() != 0) {
                        clearFieldError(confirmPasswordEditText, confirmPasswordValidationText);
                    }
                } else {
                    if (s.length() == 0)
                        hideValidationsLayout();

                    if (s.length() != 0) {
                        clearFieldError(confirmPasswordEditText, confirmPasswordValidationText);
                    }
                }
                break;

            case R.id.email_EditText:
                clearEmailError(s);
                break;

            case R.id.firstName_EditText:
                validateNameField(s, firstNameEditText, firstNameValidationText);
                break;

            case R.id.lastName_EditText:
                validateNameField(s, lastNameEditText, lastNameValidationText);
                break;

            default:
                break;
        }
    }

    /**
     * Clears the name error only when the text is non-empty and UiUtils.hasNoSequence returns
     * false for it; other edits leave any shown error as it is.
     */
    private void validateNameField(Editable s, MplEditText fieldEditTxt, MplTextView fieldValidationTxt) {
        if (s.length() != 0 && !UiUtils.hasNoSequence(fieldEditTxt.getText().toString())) {
            clearFieldError(fieldEditTxt, fieldValidationTxt);
        }
    }

    /**
     * Hides the error text and restores the default background and black text colour on the field.
     */
    private void clearFieldError(MplEditText editText, MplTextView validationTxtView) {
        validationTxtView.setVisibility(View.GONE);
        editText.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_background));
        editText.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Clears the email error on any non-empty edit. The format is checked again when the field
     * loses focus and when Continue is tapped.
     */
    private void clearEmailError(Editable s) {
        if (s.length() != 0) {
            clearFieldError(emailEditText, emailValidationText);
        }
    }


}
