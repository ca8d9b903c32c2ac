/*
 * Runs the accept-terms step of a social sign-up, and sends the login request once the user
 * accepts. onCreate binds the views and builds the tappable policy and terms text, then copies the
 * intent extras into fields that are read only later, when the request is built. The accept button
 * is enabled only while the terms box is ticked. Pressing it either leaves straight for
 * MplBaseActivity, or asks for a fingerprint first, or calls submitSocialLogin directly. A
 * response whose status code is "201" is saved to PreferenceStore and FirstFuelApplication, and
 * the user is then sent to the base or add-PayPal screen. The fingerprint checkbox is shared
 * state: the biometric callbacks untick it, and handleLoginResponse stores its ticked state.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.social.SocialLoginRequest;
import com.obrelia.mpl.utils.URLSpanNoUnderline;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Acts as the click listener for its own views and as the BiometricHelper listener, so biometric
 * outcomes come back to this activity and decide whether the login is sent.
 */
public class MplTermsAndConditionActivity extends MplCoreActivity implements View.OnClickListener, BiometricHelper.FingerPrintListener {
    private Button acceptButton;
    private CheckBox termsCheckBox, newsletterCheckBox, fingerprintCheckBox;
    private TextView newsletterText;
    private MplTextView termsConditionsText;
    private MplTextView headerText;
    private LinearLayout fingerprintPreferenceLayout;
    private ImageView fingerprintInfoIcon;
    /**
     * Set from the TEMP_SOCIAL_MEDIA_FLOW extra and false when that extra is absent; when true,
     * accept skips the login request and opens MplBaseActivity.
     */
    private boolean socialMediaFlow;

    /**
     * These profile and token fields stay null when their extra key is missing;
     * buildSocialLoginRequest copies only the non-empty ones.
     */
    private String firstName;
    private String lastName;
    private String accessToken;
    private String tokenSecret;
    private String email;

    private MplTextView privacyPolicyText;
    private MplTextView headerRightText;
    /**
     * Holds the latest socialLogin call, which is also passed to UiUtils.showProgress; each submit
     * replaces it.
     */
    private Call<CommonResponse> loginCall;


    /**
     * Reads the extras to get the value corresponding to the keys.
     */
    private void readExtras() {
        // A null bundle leaves every field at its default, and each field is overwritten only when
        // its own key is present.
        Bundle mExtras = getIntent().getExtras();
        if (null != mExtras) {
            if (mExtras.containsKey("email")) {
                email = mExtras.getString("email");
            }
            if (mExtras.containsKey("firstName")) {
                firstName = mExtras.getString("firstName");
            }
            if (mExtras.containsKey("lastName")) {
                lastName = mExtras.getString("lastName");
            }
            if (mExtras.containsKey("accessToken")) {
                accessToken = mExtras.getString("accessToken");
            }
            if (mExtras.containsKey("tokenSecret")) {
                tokenSecret = mExtras.getString("tokenSecret");
            }
            if (mExtras.containsKey("TEMP_SOCIAL_MEDIA_FLOW")) {
                socialMediaFlow = mExtras.getBoolean("TEMP_SOCIAL_MEDIA_FLOW");

            }

        }
    }

    /**
     * The result depends only on the terms checkbox, so the newsletter listener calling this
     * changes nothing. Until the terms box first changes, the button keeps the state set in the
     * layout.
     */
    private void updateAcceptButton() {
        if (termsCheckBox.isChecked()) {
            acceptButton.setBackgroundColor(getResources().getColor(R.color.colorLink));
            acceptButton.setClickable(true);
            acceptButton.setEnabled(true);
        } else {
            acceptButton.setBackgroundColor(getResources().getColor(R.color.pay_confirm_car_wash_txt));
            acceptButton.setClickable(false);
            acceptButton.setEnabled(false);
        }
    }

    /**
     * Hides the separate terms view and puts the whole checkbox sentence into privacyPolicyText.
     * Inside that sentence the privacy-policy and terms substrings are coloured and made tappable,
     * each opening MplTermsAndConditionsActivity.
     */
    private void setupLinkText() {
        termsConditionsText.setVisibility(View.GONE);
        SpannableStringBuilder builder = new SpannableStringBuilder(
                Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.reg_form_CheckBox1), ""));
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UiUtils.disableView(privacyPolicyText);
                Intent mNavigateIntent = new Intent(MplTermsAndConditionActivity.this,
                        MplTermsAndConditionsActivity.class);
                // This extra key is the only difference from the terms span below, which passes
                // "terms" instead.
                mNavigateIntent.putExtra("privatePolicy", true);
                startActivity(mNavigateIntent);
                overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);


            }
        };
        ClickableSpan clickableSpanTermsCondition = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UiUtils.disableView(privacyPolicyText);
                Intent mNavigateIntent = new Intent(MplTermsAndConditionActivity.this,
                        MplTermsAndConditionsActivity.class);
                mNavigateIntent.putExtra("terms", true);
                startActivity(mNavigateIntent);
                overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);


            }
        };

        // Locate the privacy policy and terms parts inside the checkbox text.
        int startEula = UiUtils.getStartIndex(Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.reg_form_CheckBox1), ""), Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.privacy_policy_ct), ""));
        // The sentence is resolved again for each index lookup; all four lookups must use the same
        // text the builder holds, or the spans would land on the wrong characters.
        int endEula = UiUtils.getEndIndex(Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.reg_form_CheckBox1), ""), Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.privacy_policy_ct), ""));
        int startToc = UiUtils.getStartIndex(Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.reg_form_CheckBox1), ""), Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.terms_and_conditions), ""));
        int endToc = UiUtils.getEndIndex(Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.reg_form_CheckBox1), ""), Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.terms_and_conditions), ""));

        // Colorize the link text
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorLink)), startEula, endEula, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorLink)), startToc, endToc, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Activate the link
        builder.setSpan(clickableSpanPrivacyPolicy, startEula, endEula, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(clickableSpanTermsCondition, startToc, endToc, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // privacyPolicyText still holds its layout text here, because the builder is set on it
        // only a few lines further down.
        builder.setSpan(new URLSpanNoUnderline(privacyPolicyText.getText().toString().trim()), startEula, endEula, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new URLSpanNoUnderline(privacyPolicyText.getText().toString().trim()), startToc, endToc, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // With the view's listener cleared, a tap outside the two span ranges no longer reaches
        // onClick; only the link ranges navigate, through LinkMovementMethod.
        privacyPolicyText.setOnClickListener(null);
        Sydalio.setText(privacyPolicyText, builder);
        // Enable hyper link
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When UiUtils.isFingerprintOptionHidden() is true neither branch runs, so the fingerprint
     * views keep their inflated visibility and get no click listeners.
     */
    private void updateFingerprintVisibility() {
        // Show or hide the fingerprint preference; also re-checked on resume
        if (!UiUtils.isFingerprintOptionHidden()) {
            if (UiUtils.isFingerprintAvailable(MplTermsAndConditionActivity.this)) {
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

    private void initViews() {
        // The fingerprint views must be found before updateFingerprintVisibility runs, since it
        // dereferences all three.
        fingerprintPreferenceLayout = findViewById(R.id.fingerprint_preference_lyt);
        fingerprintCheckBox = findViewById(R.id.fingerprint_checkbox);
        fingerprintInfoIcon = findViewById(R.id.fingerprint_info_icon);
        updateFingerprintVisibility();
        // headerText is assigned inside the setText call, so it is bound and filled in one step.
        Sydalio.setText(headerText = findViewById(R.id.header_text), Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.account_terms_cond_social_flow), ""));


        Sydalio.setText(headerRightText = findViewById(R.id.header_right_txt), Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this,R.string.global_cancel_btn_txt));

        headerRightText.setVisibility(View.VISIBLE);
        // The right header text acts as cancel: onClick sends it to MplBaseActivity and finishes
        // this screen.
        headerRightText.setOnClickListener(this);

        termsConditionsText = findViewById(R.id.terms_conditions_tv);
        privacyPolicyText = findViewById(R.id.privacy_policy_tv);
        termsCheckBox = findViewById(R.id.terms_conditions_checkBox);
        newsletterCheckBox = findViewById(R.id.newsletter_checkBox);
        acceptButton = findViewById(R.id.btn_accept);

        termsConditionsText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        // Ticking or unticking the terms box is what enables or disables the accept button.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAcceptButton();
            }
        });
        newsletterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAcceptButton();
            }
        });
        newsletterText = (findViewById(R.id.newsletter_tv1));
        Sydalio.setText(newsletterText, Sydalio.getString(Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.acc_email_settings_cb_subtitle17), ""));
        // Nectar card builds use their own newsletter text
        if(UiUtils.isNectarMarket()) {
            // Replaces the generic newsletter text set just above; order matters, because the
            // later setText wins.
            Sydalio.setText(newsletterText, Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.nectar_card_newsletter_copy_txt));
        }
        // Runs last because it needs privacyPolicyText and termsConditionsText, which are bound
        // above.
        setupLinkText();

    }

    /**
     * Replaces each URLSpan with a URLSpanNoUnderline that has the same URL and range, then sets
     * the copy back on the view. getSpans returns an array, so the spans added inside the loop are
     * not visited again. Text without URL spans is set back unchanged.
     */
    private void stripUrlUnderline(MplTextView textView) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (URLSpan span : spannableString.getSpans(0, spannableString.length(), URLSpan.class)) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            spannableString.removeSpan(span);
            spannableString.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        Sydalio.setText(textView, spannableString);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, since every findViewById depends on it.
        setContentView(R.layout.activity_termscondition_lyt);
        initViews();
        // Runs after initViews, so on privacyPolicyText it works on the spanned sentence that
        // setupLinkText built.
        stripUrlUnderline(termsConditionsText);
        stripUrlUnderline(privacyPolicyText);
        // The extras are read last; the fields they fill are used only after a click or a login
        // response.
        readExtras();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The order of checks decides the path. In the social media flow no login or
            // fingerprint step runs, whatever the boxes show.
            case R.id.btn_accept:
                if (socialMediaFlow) {
                    startActivity(new Intent(this, MplBaseActivity.class));
                    finish();
                } else if (fingerprintCheckBox.isChecked()) {
                    // Only reachable when the fingerprint box is ticked; startFingerprintFlow may
                    // still fall back to a plain login.
                    startFingerprintFlow();
                } else {
                    submitSocialLogin();
                }
                break;
            case R.id.terms_conditions_tv:
                Intent mNavigateIntent = new Intent(this, MplTermsAndConditionsActivity.class);
                mNavigateIntent.putExtra("terms", true);
                startActivity(mNavigateIntent);
                overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);

                break;
            case R.id.privacy_policy_tv:
                Intent mNavigatePrivacyIntent = new Intent(this, MplTermsAndConditionsActivity.class);
                mNavigatePrivacyIntent.putExtra("privatePolicy", true);
                startActivity(mNavigatePrivacyIntent);
                overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);

                break;
            // Back and cancel both leave for MplBaseActivity and finish, so this screen is not
            // kept on the back stack.
            case R.id.header_back_image_btn:
            case R.id.header_right_txt:
                startActivity(new Intent(this, MplBaseActivity.class));
                finish();
                break;
            case R.id.fingerprint_info_icon:
                // The info subtitle is passed before the title, and the dialog's button only
                // dismisses it.
                UiUtils.showMessage(MplTermsAndConditionActivity.this, Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.reg_form_fingerprint_info_subtitle), Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.reg_form_fingerprint_info_title),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            default:
                break;

        }

    }


    /**
     * Builds the request and creates the call before checking the network. With no network it
     * shows a message and does not enqueue the call. Otherwise a progress indicator tied to the
     * call is shown and the callbacks run asynchronously.
     */
    private void submitSocialLogin() {
        SocialLoginRequest request = buildSocialLoginRequest();
        loginCall = ApiClient.getService("").socialLogin(request, RequestParams.getHeaders());
        if (UiUtils.isNetworkAvailable((Context) MplTermsAndConditionActivity.this)) {
            UiUtils.showProgress(MplTermsAndConditionActivity.this, loginCall, true);
            loginCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // A cancelled call returns before any hiding, logging or error reporting.
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    // The tracker is initialised with this activity before the static logApiError
                    // is called.
                    new AnalyticsTracker().init(MplTermsAndConditionActivity.this);
                    new AnalyticsTracker();
                    AnalyticsTracker.logApiError(MplTermsAndConditionActivity.class.getSimpleName(), "", t.getMessage(), true);

                    UiUtils.reportError(MplTermsAndConditionActivity.this, t.getMessage(), "TermsAndConditionsScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // Progress is hidden before the cancel check, so a cancelled call still clears
                    // the indicator here.
                    UiUtils.hideProgress();
                    if (call.isCanceled()) {
                        return;
                    }

                    // isSuccessful covers only the HTTP status; handleLoginResponse still checks
                    // the body's own status code, and does nothing unless that code is "201".
                    if (response != null && response.isSuccessful()) {
                        // The social-login flag on the application is cleared before the response
                        // is handled, and only on HTTP success.
                        FirstFuelApplication.getInstance().setSocialLoginFlow(false);
                        handleLoginResponse(response.body());
                    } else {
                        UiUtils.handleErrorResponse(MplTermsAndConditionActivity.this, response);
                        // Unticking here means the next accept press sends the login again without
                        // asking for a fingerprint.
                        fingerprintCheckBox.setChecked(false);
                        new AnalyticsTracker().init(MplTermsAndConditionActivity.this);
                        new AnalyticsTracker();
                        AnalyticsTracker.logApiError(MplTermsAndConditionActivity.class.getSimpleName(), response.code() + "", response.message(), true);

                    }
                }
            });
        } else {
            UiUtils.showMessage(MplTermsAndConditionActivity.this, Sydalio.getStringNoDefaultValue(MplTermsAndConditionActivity.this, R.string.network_error_prompt2));
        }
    }

    /**
     * Extras are copied only when non-empty, so a missing or empty value leaves that request field
     * unset. The device identifier joins ANDROID_ID with Build.SERIAL. For example, a ticked
     * newsletter box sends marketing flag 1 and an unticked one sends 0.
     */
    private SocialLoginRequest buildSocialLoginRequest() {
        SocialLoginRequest request = new SocialLoginRequest();
        if (!TextUtils.isEmpty(this.email))
            request.setEmail(this.email);
        if (!TextUtils.isEmpty(this.firstName))
            request.setFirstName(this.firstName);
        if (!TextUtils.isEmpty(this.lastName))
            request.setLastName(this.lastName);
        if (!TextUtils.isEmpty(this.accessToken))
            request.setAccessToken(this.accessToken);
        if (!TextUtils.isEmpty(this.tokenSecret))
            request.setTokenSecret(this.tokenSecret);
        String androidID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        request.setDeviceIdentifier(androidID + Build.SERIAL);
        request.setMarketingEmailEnabled(newsletterCheckBox.isChecked() ? 1 : 0);
        request.setSsoType(FirstFuelApplication.getInstance().getLoginProvider());
        // These two setters run after the extras are copied, so the application's token and secret
        // replace any values taken from the intent.
        request.setAccessToken(FirstFuelApplication.getInstance().getAccessToken());
        request.setTokenSecret(FirstFuelApplication.getInstance().getTokenSecret());

        return request;

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFingerprintVisibility();
    }

    private void startFingerprintFlow() {
        // Runs only when a sensor is available and the stored fingerprint status equals 2.
        // Otherwise the fingerprint choice is cleared and login is sent without biometrics.
        if (UiUtils.isFingerprintAvailable(this) && (PreferenceStore.getBiometricStatus(MplTermsAndConditionActivity.this) == 2)) {
            // The prompt-shown flag is reset before authenticate; every listener callback below
            // resets it again.
            FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
            BiometricHelper biometricHelper = new BiometricHelper(this);
            biometricHelper.setListener(this);
            biometricHelper.authenticate(MplTermsAndConditionActivity.this, false, fingerprintCheckBox);
        } else {
            fingerprintCheckBox.setChecked(false);
            submitSocialLogin();
        }
    }

    private void handleLoginResponse(CommonResponse response) {
        if (null != response && !TextUtils.isEmpty(response.getStatusCode())) {
            // The comparison is a case-insensitive string match on the body's status code; any
            // other code leaves the user on this screen with nothing stored.
            if (response.getStatusCode().equalsIgnoreCase("201")) {
                // Stores the checkbox state at response time. After a fingerprint success it is
                // still ticked, so the stored value is true.
                PreferenceStore.getInstance(MplTermsAndConditionActivity.this).putBoolean("TOUCH_ID_ENABLED", fingerprintCheckBox.isChecked());
                PreferenceStore.getInstance(MplTermsAndConditionActivity.this).putBoolean("LOG_OUT", false);
                PreferenceStore.getInstance(MplTermsAndConditionActivity.this).putString("USER_ID", response.getResponseData().getConsumerId());
                PreferenceStore.getInstance(MplTermsAndConditionActivity.this).putString("LOGGED_IN_USER_AUTH_TOKEN", response.getResponseData().getSessionToken());
                FirstFuelApplication.getInstance().setLoggedIn(true);
                FirstFuelApplication.getInstance().setUserEmail(email);
                PreferenceStore.getInstance(MplTermsAndConditionActivity.this).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                // Save the pre-auth amount list in preferences
                if (null != response.getResponseData().getPreAuthAmountRange() && response.getResponseData().getPreAuthAmountRange().size() > 0) {
                    PreferenceStore.getInstance(MplTermsAndConditionActivity.this).putString("PRE_AUTH_ARRAY", JsonUtils.toJson(response.getResponseData().getPreAuthAmountRange()));
                }

                // The null check guards contains, which is a substring match on the payment type.
                if (response.getResponseData().getPaymentType() != null && response.getResponseData().getPaymentType().contains("p")) {
                    Intent authFlowIntent = new Intent(MplTermsAndConditionActivity.this, MplBaseActivity.class);
                    startActivity(authFlowIntent);
                    finish();
                } else if (UiUtils.useDummyPaypalScreen()) {
                    Intent authFlowIntent = new Intent(MplTermsAndConditionActivity.this, MplAddPaypalActivityDummy.class);
                    PreferenceStore.getInstance(MplTermsAndConditionActivity.this).putBoolean("from_registration_flow", true);
                    authFlowIntent.putExtra("First_card", true);
                    startActivity(authFlowIntent);
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                    finish();
                } else {
                    Intent authFlowIntent = new Intent(MplTermsAndConditionActivity.this, MplAddPaypalActivity.class);
                    PreferenceStore.getInstance(MplTermsAndConditionActivity.this).putBoolean("from_registration_flow", true);
                    authFlowIntent.putExtra("First_card", true);
                    startActivity(authFlowIntent);
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                    finish();
                }

            }

        }
    }

    @Override
    public void onUsepasswordClicked() {
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
        UiUtils.switchToPasswordLogin(MplTermsAndConditionActivity.this);
    }


    @Override
    public void onFingerPrintFailed() {
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
        fingerprintCheckBox.setChecked(false);
    }

    @Override
    public void onFingerPrintSuccess() {
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
        submitSocialLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 122 is handled: RESULT_OK sends the login, and any other result
        // unticks the fingerprint box. Other codes get only the superclass handling.
        if (requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                submitSocialLogin();
            } else {
                fingerprintCheckBox.setChecked(false);
            }
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets localized strings served through Sydalio resolve for
        // this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
