/*
 * Signs a user in with email and password and, on success, stores the session and opens
 * MplBaseActivity. A login tap runs attemptLogin, which validates both fields and then either
 * shows a fingerprint prompt (when the checkbox is ticked and fingerprint login can be used) or
 * goes straight to SafetyNet attestation. Attestation success passes its JWS result to
 * performLogin, and attestation failure passes an empty string, so the request is sent either way.
 * The response goes through handleLoginResponse to an optional message dialog and then
 * completeLogin. View fields bound in bindViews during onCreate are shared by every handler, and
 * the fingerprint checkbox state decides both the login path and the stored TOUCH_ID_ENABLED flag.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.MplDashboardFragment;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.listeners.FieldTextWatcher;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.IOException;

import javax.crypto.SealedObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Class for login functionality.
 */
public class MplLoginActivity extends MplCoreActivity implements View.OnClickListener, View.OnFocusChangeListener,
		View.OnKeyListener, FieldChangeListener, BiometricHelper.FingerPrintListener {

	/**
	 * View references are assigned once in bindViews and read by every handler, so they stay null
	 * until onCreate has run.
	 */
	private EditText emailEditText;
	private EditText passwordEditText;
	private TextView emailErrorText;
	private TextView passwordErrorText;
	private TextView headerTitleText;
	private TextView showHidePasswordButton;
	private ImageButton headerBackButton;
	private TextView forgotPasswordText;
	private TextView signUpText;
	/**
	 * The fingerprint views are shown or hidden by updateFingerprintVisibility. The checkbox's
	 * checked state decides whether attemptLogin shows the fingerprint prompt, and completeLogin
	 * saves that state.
	 */
	private LinearLayout fingerprintPreferenceLayout;
	private CheckBox fingerprintCheckBox;
	private ImageView fingerprintInfoIcon;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_lyt);

		// This must run before onResume, which dereferences headerBackButton, headerTitleText and
		// the fingerprint views.
		bindViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the fingerprint confirmation screen
		if (requestCode == 122) {
			// An OK result stores TOUCH_ID_ENABLED as true and starts attestation, which leads to
			// performLogin. Any other result unchecks the box, so completeLogin would later store
			// false.
			if (resultCode == RESULT_OK) {
				PreferenceStore.getInstance(this).putBoolean("TOUCH_ID_ENABLED", true);
				runSafetyNetAttestation();
			} else {
				fingerprintCheckBox.setChecked(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		Sydalio.setText(passwordEditText, null);
	}

	@Override
	public void onClick(View view) {

		// Each branch is a separate if on the view ID, so at most one matches a given view. A
		// click on fingerprint_checkbox matches none of them, and only the box's own checked state
		// changes.
		int id = view.getId();

		if (id == R.id.login_password_showHide_btn) {
			// The button's tag must be non-null here, because togglePasswordVisibility calls
			// equals on it.
			togglePasswordVisibility(showHidePasswordButton.getTag());
		}

		if (view.getId() == R.id.header_back_btn) {
			UiUtils.hideKeyboard(this, headerBackButton);
			UiUtils.hideKeyboard(MplLoginActivity.this);
			onBackPressed();
		}

		if (id == R.id.login_Btn) {
			attemptLogin();
		}

		if (id == R.id.sign_up_btn) {
			UiUtils.disableView(signUpText);
			new AnalyticsTracker().init(this);
			new AnalyticsTracker().trackScreenSource(MplDashboardFragment.class.getSimpleName(), true);
			startActivity(new Intent(this, MplRegistrationActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			// Empties the password field so that coming back to this screen shows it blank.
			Sydalio.setText(passwordEditText, "");
		}

		if (id == R.id.forgot_pwd_tv) {
			UiUtils.disableView(forgotPasswordText);
			startActivity(new Intent(this, MplForgotPasswordActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			Sydalio.setText(passwordEditText, "");
		}

		if (view.getId() == R.id.fingerprint_info_icon) {
			UiUtils.showMessage(MplLoginActivity.this, Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_fingerprint_info_subtitle), Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_fingerprint_info_title));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fingerprint visibility is checked again on every resume, not only when the views are
		// bound.
		updateFingerprintVisibility();
		headerBackButton.setVisibility(View.VISIBLE);
		Sydalio.setText(headerTitleText, Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_nlid_default_loginbtn));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onUsepasswordClicked() {
		// Chosen from the fingerprint prompt: this resets the prompt-shown flag, switches to
		// password login and reports fingerprint as off to analytics.
		FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
		UiUtils.switchToPasswordLogin(this);
		setFingerprintEnabled(false);
	}

	private void updateFingerprintVisibility() {
		// While the fingerprint view is locked nothing here changes, and the views keep their
		// earlier visibility. Only the visible branch attaches click listeners to the icon and
		// checkbox.
		if (!UiUtils.isFingerprintViewLocked()) {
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

	private void bindViews() {

		// The fingerprint views are bound and their visibility set before the other widgets.
		// onResume repeats the visibility check.
		fingerprintPreferenceLayout = (LinearLayout) findViewById(R.id.fingerprint_preference_lyt);
		fingerprintCheckBox = (CheckBox) findViewById(R.id.fingerprint_checkbox);
		fingerprintInfoIcon = (ImageView) findViewById(R.id.fingerprint_info_icon);
		updateFingerprintVisibility();

		UiUtils.setStatusBarColor(MplLoginActivity.this, R.color.service_facility_status_bar_color);

		// Init widgets
		headerBackButton = findViewById(R.id.header_back_btn);
		headerTitleText = findViewById(R.id.header_text);
		emailEditText = findViewById(R.id.login_email_editText);
		passwordEditText = findViewById(R.id.login_passWord_editText);
		emailErrorText = findViewById(R.id.login_email_error_tv);
		passwordErrorText = findViewById(R.id.login_pwd_error_tv);
		Button loginBtn = findViewById(R.id.login_Btn);
		signUpText = findViewById(R.id.sign_up_btn);
		forgotPasswordText = findViewById(R.id.forgot_pwd_tv);
		showHidePasswordButton = findViewById(R.id.login_password_showHide_btn);

		// Set listeners
		signUpText.setOnClickListener(this);
		forgotPasswordText.setOnClickListener(this);
		showHidePasswordButton.setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		// Each field is paired with its own error text view, which onFieldTextChanged later
		// clears.
		emailEditText.addTextChangedListener(new FieldTextWatcher(MplLoginActivity.this, emailEditText, emailErrorText));
		passwordEditText.addTextChangedListener(new FieldTextWatcher(MplLoginActivity.this, passwordEditText, passwordErrorText));
		// Pressing Enter on the password field submits through onKey.
		passwordEditText.setOnKeyListener(this);
		headerBackButton.setOnClickListener(this);
		// Only the email field is validated when it loses focus. The password is checked only in
		// validateInputs.
		emailEditText.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// On losing focus, non-empty invalid text shows email_error1, empty text shows
		// email_error, and valid text clears the error. For example, clearing the field and
		// tabbing away shows the empty-field message.
		if (view.getId() == R.id.login_email_editText) {
			if (!hasFocus) {
				if (!TextUtils.isEmpty(emailEditText.getText().toString()) && !UiUtils.isValidEmail(emailEditText.getText().toString())) {

					UiUtils.showFieldError(MplLoginActivity.this,
							emailEditText,
							emailErrorText,
							Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_email_error1));

				} else if (TextUtils.isEmpty(emailEditText.getText().toString())) {
					UiUtils.showFieldError(MplLoginActivity.this,
							emailEditText,
							emailErrorText,
							Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_email_error)

					);
				} else if (UiUtils.isValidEmail(emailEditText.getText().toString())) {
					UiUtils.clearFieldError(MplLoginActivity.this, emailEditText, emailErrorText);

				}
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only ACTION_UP for Enter triggers a login, so one key press causes one attempt. Both
		// branches return false, so the event is never consumed.
		if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			attemptLogin();
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Method to attempt login based on the input field data.
	 */
	private void attemptLogin() {
		// The click is sent to analytics before validation, so taps with invalid input are counted
		// too.
		new AnalyticsTracker().init(getApplicationContext());
		new AnalyticsTracker().trackLoginClick(true);

		// On a validation failure nothing more happens here, because validateInputs has already
		// shown the field errors.
		if (validateInputs()) {
			clearSessionState();
			UiUtils.hideKeyboard(MplLoginActivity.this);

			// A checked box runs the fingerprint prompt first when it can be shown, and attestation
			// then starts only from onFingerPrintSuccess. Otherwise attestation starts at once.
			if (fingerprintCheckBox != null && fingerprintCheckBox.isChecked()) {
				loginWithFingerprint();
			}

			else {
				runSafetyNetAttestation();
			}
		}
	}

	private void clearSessionState() {
		// The email and a login event are reported to analytics only when login tracking is
		// enabled or the fingerprint view is locked.
		if (UiUtils.isLoginTrackingEnabled() || UiUtils.isFingerprintViewLocked()) {
			new AnalyticsTracker().init(MplLoginActivity.this);
			new AnalyticsTracker();
			AnalyticsTracker.trackUserEmail(emailEditText.getText().toString(), true);
			new AnalyticsTracker();
			AnalyticsTracker.trackLogin(true);
		}
	}

	/**
	 * Requires response.getResponseData() to be non-null. It stores the user ID and session token
	 * in PreferenceStore and copies profile details and status flags into the application
	 * instance. Only then does it open MplBaseActivity and finish this screen.
	 */
	private void completeLogin(CommonResponse response) {
		Intent intent = new Intent(MplLoginActivity.this, MplBaseActivity.class);
		PreferenceStore.getInstance(this).putBoolean("LOG_OUT", false);
		PreferenceStore.getInstance(this).putString("USER_ID", response.getResponseData().getConsumerId());
		PreferenceStore.getInstance(this).putString("LOGGED_IN_USER_AUTH_TOKEN", response.getResponseData().getSessionToken());
		FirstFuelApplication.getInstance().setUserEmail(emailEditText.getText().toString());
		FirstFuelApplication.getInstance().setCommonResponse(response);
		FirstFuelApplication.getInstance().setFullName(response.getResponseData().getFullName());
		FirstFuelApplication.getInstance().setSessionExpired(false);
		FirstFuelApplication.getInstance().setLoggedIn(true);
		FirstFuelApplication.getInstance().setGuestMode(false);
		AppConstants.forceLogout = false;
		PreferenceStore.getInstance(MplLoginActivity.this).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
		// This saves the checkbox state at this moment. A failed fingerprint prompt, a skipped
		// prompt or an earlier failed login will already have unchecked it.
		PreferenceStore.getInstance(MplLoginActivity.this).putBoolean("TOUCH_ID_ENABLED", fingerprintCheckBox.isChecked());
		FirstFuelApplication.getInstance().setLoyaltyNumReplaceMap(response.getResponseData().getLoyaltyNumReplaceMap());
		Gson gson = new Gson();
		// The whole response is serialised with Gson and kept in the application as the validation
		// JSON.
		String json = gson.toJson(response);
		FirstFuelApplication.getInstance().setValidationJson(json);
		FirstFuelApplication.getInstance().setLoginRejected(false);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		passwordEditText.getText().clear();
	}

	/**
	 * The tag records which label is showing. If it equals the show string, the password becomes
	 * plain text and the tag and label switch to hide_btn_tag. Any other tag masks the password
	 * and restores the show string.
	 */
	private void togglePasswordVisibility(Object tag) {
		if (tag.equals(Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_password_show))) {
			showHidePasswordButton.setTag(Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.hide_btn_tag));
			Sydalio.setText(showHidePasswordButton, Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.hide_btn_tag));
			passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			showHidePasswordButton.setTag(Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_password_show));
			Sydalio.setText(showHidePasswordButton, Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_password_show));
			passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		// The cursor is moved back to the end of the text after the transformation method changes.
		passwordEditText.setSelection(passwordEditText.getText().length());
	}

	private void performLogin(String nonceToken) {
		SealedObject sealedObject = CryptoUtils.seal(passwordEditText.getText().toString());

		LoginRequest request = buildLoginRequest(
				emailEditText.getText().toString(),
				CryptoUtils.unseal(sealedObject));

		// The token is either the SafetyNet JWS result or an empty string after an attestation
		// failure. AppConstants.formatAuthToken turns it into the value that getService takes as
		// its base URL.
		String baseUrl = AppConstants.formatAuthToken(nonceToken);

		// The call is built before the network check. When offline it is never enqueued, and only
		// the network error message is shown.
		Call<CommonResponse> callable = ApiClient.getService(baseUrl).login(request, RequestParams.getHeaders());

		if (UiUtils.isNetworkAvailable(this)) {
			UiUtils.showProgress(this, callable, true);
			callable.enqueue(new Callback<CommonResponse>() {
				@Override
				public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
					// A cancelled call returns before hiding progress or reporting anything.
					if (call.isCanceled()) {
						return;
					}

					UiUtils.hideProgress();

					// The body and error body are read first so that logResponseError receives
					// both, whichever branch runs.
					CommonResponse errorResponse = response.body();
					ResponseBody errorBody = response.errorBody();

					// Only a successful HTTP response with a body reaches handleLoginResponse. For
					// any other response, such as HTTP 401, the error is shown, the fingerprint
					// box is unchecked and code "401" is logged.
					if (response.isSuccessful() && response.body() != null) {
						CommonResponse commonResponse = response.body();
						handleLoginResponse(commonResponse);
					} else {
						UiUtils.handleErrorResponse(MplLoginActivity.this, response,
								Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.login_Prompt1_title));
						fingerprintCheckBox.setChecked(false);
						new AnalyticsTracker().init(MplLoginActivity.this);
						new AnalyticsTracker();
						AnalyticsTracker.logApiError(MplLoginActivity.class.getSimpleName(), response.code() + "", response.message(), true);
					}

					// This runs on both branches. For an unsuccessful response the body is null,
					// so logResponseError takes its null branch.
					logResponseError(errorResponse, errorBody);
				}

				@Override
				public void onFailure(Call<CommonResponse> call, Throwable t) {
					if (call.isCanceled()) {
						return;
					}

					// With no response at all, logResponseError receives nulls, and the API error
					// is logged with an empty status code.
					logResponseError(null, null);
					UiUtils.hideProgress();
					new AnalyticsTracker().init(MplLoginActivity.this);

					new AnalyticsTracker();
					AnalyticsTracker.logApiError(MplLoginActivity.class.getSimpleName(), "", t.getMessage(), true);

					UiUtils.reportError(MplLoginActivity.this, t.getMessage(), "LoginActivity");
				}
			});
		} else {
			UiUtils.showMessage(this,
					Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2)
			);
		}
	}


	private LoginRequest buildLoginRequest(String email, String password) {
		// The device's ANDROID_ID is sent as the device identifier with each login request.
		String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		LoginRequest request = new LoginRequest();
		// The email is normalised before encoding. The password is only encoded.
		request.setEmail(UiUtils.encodeValue(UiUtils.normalizeEmail(email)));
		request.setPassword(UiUtils.encodeValue(password));
		request.setDeviceIdentifier(deviceId);
		return request;
	}

	/**
	 * The status is read from the body's statusCode string, separately from the HTTP status. "200"
	 * may set up fingerprint login and then completes the login, through a dialog if there is a
	 * message. "400" marks the login as rejected and shows the message without completing. Any
	 * other code does nothing, and the user stays on this screen.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void handleLoginResponse(CommonResponse commonResponse) {

		if (commonResponse != null) {
			if ("200".equalsIgnoreCase(commonResponse.getStatusCode())) {
				UiUtils.hideKeyboard(MplLoginActivity.this);

				// Fingerprint login is set up only once, and only on a device where it is
				// available.
				if (!UiUtils.isFingerprintLoginSetUp() && UiUtils.isFingerprintAvailable(this)) {
					UiUtils.setUpFingerprintLogin(this);
				}

				if (commonResponse.getMessage() != null) {
					showMessageDialog(commonResponse.getMessage(),
							Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.login_Prompt1_title), true, commonResponse);
				} else {
					completeLogin(commonResponse);
				}
			} else if ("400".equalsIgnoreCase(commonResponse.getStatusCode())) {
				FirstFuelApplication.getInstance().setLoginRejected(true);
				showMessageDialog(commonResponse.getMessage(),
						Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.login_Prompt1_title), false, commonResponse);
			}
		}
	}

	/**
	 * Resolves the error text that matches the status code of the login response.
	 */
	private void logResponseError(CommonResponse commonResponse, ResponseBody errorBody) {
		try {
			if (commonResponse != null) {
				if (errorBody != null) {
					commonResponse = JsonUtils.fromJson(errorBody.string(), CommonResponse.class);
				}

				// Status codes other than "400", "200" and "404" match no case.
				switch (commonResponse.getStatusCode()) {
					case "400":
						Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.invalid_login_credentials_txt);
						break;
					case "200":
						break;
					case "404":
						Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.user_not_found_txt);
						break;
				}
			} else {
				Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.connection_failed_txt);
			}
		} catch (IOException e) {
			Logger2.logError("Exception", e.getMessage(), e);
		}
	}

	/**
	 * The dialog cannot be cancelled, so only OK closes it. OK completes the login only when
	 * isCloseActivity is true, which is the "200" path; on the "400" path it just dismisses the
	 * dialog.
	 */
	private void showMessageDialog(String message, String tag, final boolean isCloseActivity, final CommonResponse commonResponse) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
		builder.setMessage(message).setCancelable(false);

		if (!TextUtils.isEmpty(tag)) {
			builder.setTitle(tag);
		}

		builder.setPositiveButton(Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.global_ok_btn_txt),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (isCloseActivity) {
							completeLogin(commonResponse);
						}
					}

				});

		builder.show();
	}

	/**
	 * The listeners are final fields, so every call to runSafetyNetAttestation reuses the same two
	 * objects.
	 */
	private final OnSuccessListener<SafetyNetApi.AttestationResponse> safetyNetSuccessListener =
			new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
				@Override
				public void onSuccess(SafetyNetApi.AttestationResponse response) {
					// Indicates communication with the service was successful.
					String jwsResult = response.getJwsResult();
					// The JWS result becomes the nonceToken that performLogin formats into its
					// base URL.
					performLogin(jwsResult);
				}
			};

	private final OnFailureListener safetyNetFailureListener = new OnFailureListener() {
		// On any attestation failure the login request is still sent, with an empty token. The
		// exception is logged only after performLogin has been called.
		@Override
		public void onFailure(@NonNull Exception e) {
			// An error occurred while communicating with the service.
			performLogin("");
			if (e != null) {

				// An error with the Google Play Services API contains some
				// additional details.
				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;
					Logger2.log("TAG",
							"Error: " +
									CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) +
									": " + apiException.getStatusMessage());
				} else {
					Logger2.log("TAG", "ERROR! " + e.getMessage());
				}
			}
		}
	};

	/**
	 * Run Google SafetyNet attestation API.
	 */
	private void runSafetyNetAttestation() {
		// A new helper is created for each attempt. The nonce it receives comes from
		// buildLoginNonce.
		SafetyNetHelper safetyNetHelper = new SafetyNetHelper(MplLoginActivity.this);
		UiUtils.hideKeyboard(this);
		safetyNetHelper.attest(safetyNetSuccessListener, safetyNetFailureListener, buildLoginNonce());
	}

	private String buildLoginNonce() {
		String deviceId = emailEditText.getText().toString();
		String requestTimestamp = UiUtils.getNonceSuffix();
		return deviceId + requestTimestamp;
	}

	@Override
	public void onFieldTextChanged(EditText currentField, Editable editableText, TextView errorTextView) {
		// Any non-empty text clears that field's error. Emptying a field leaves whatever error is
		// already shown.
		if (currentField.getId() == R.id.login_email_editText) {
			if (editableText.length() == 0) {
			} else {
				UiUtils.clearFieldError(MplLoginActivity.this, currentField, errorTextView);
			}
		} else if (currentField.getId() == R.id.login_passWord_editText) {
			if (editableText.length() == 0) {
			} else {
				UiUtils.clearFieldError(MplLoginActivity.this, currentField, errorTextView);
			}
		}
	}

	/**
	 * Both fields are checked so that both errors can show at once. When both fail, the email
	 * field's requestFocus runs last and keeps the focus. The method returns true only for a
	 * non-empty password together with a non-empty, valid email. For example, a valid email with
	 * an empty password reaches the else branch and returns false.
	 */
	private boolean validateInputs() {
		boolean passwordValid = true;
		if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
			UiUtils.showFieldError(MplLoginActivity.this, passwordEditText, passwordErrorText, Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_invalid_password));
			passwordEditText.requestFocus();
			passwordValid = false;
		}

		if (TextUtils.isEmpty(emailEditText.getText().toString())) {
			UiUtils.showFieldError(MplLoginActivity.this,
					emailEditText,
					emailErrorText,
					Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_email_error)
			);
			emailEditText.requestFocus();
		} else if (!UiUtils.isValidEmail(emailEditText.getText().toString())) {
			UiUtils.showFieldError(MplLoginActivity.this,
					emailEditText,
					emailErrorText,
					Sydalio.getStringNoDefaultValue(MplLoginActivity.this, R.string.reg_form_email_error1)
			);
			emailEditText.requestFocus();
		} else {
			return passwordValid;
		}
		return false;
	}

	/**
	 * The prompt needs fingerprint availability and a biometric status of exactly 2. Otherwise the
	 * box is unchecked and attestation starts at once, so completeLogin will store false.
	 */
	private void loginWithFingerprint() {
		// Only when fingerprint login is available on the device
		if (UiUtils.isFingerprintAvailable(this)
				&& (PreferenceStore.getBiometricStatus(this) == 2)) {
			FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
			BiometricHelper fingerPrintDialog = new BiometricHelper(this);
			fingerPrintDialog.setListener(MplLoginActivity.this);
			fingerPrintDialog.authenticate(MplLoginActivity.this, false, fingerprintCheckBox);
			// This reports fingerprint as on to analytics before the prompt has returned a result.
			setFingerprintEnabled(true);
		} else {
			fingerprintCheckBox.setChecked(false);
			runSafetyNetAttestation();
		}
	}

	@Override
	public void onFingerPrintSuccess() {
		// A successful prompt continues the login through attestation and then performLogin.
		FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
		setFingerprintEnabled(true);
		runSafetyNetAttestation();
	}

	@Override
	public void onFingerPrintFailed() {
		// A failed prompt unchecks the box, updates the helper's fingerprint state and stores
		// TOUCH_ID_ENABLED as false. No login request is sent, so the user has to tap login again.
		FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
		fingerprintCheckBox.setChecked(false);
		BiometricHelper fingerPrintDialog = new BiometricHelper(MplLoginActivity.this);
		fingerPrintDialog.updateFingerprintState(MplLoginActivity.this, false);
		PreferenceStore.getInstance(this).putBoolean("TOUCH_ID_ENABLED", false);
		setFingerprintEnabled(false);
	}

	/**
	 * This only sends an analytics event. No preference or view state changes here.
	 */
	private void setFingerprintEnabled(boolean isEnabled) {
		new AnalyticsTracker().init(getApplicationContext());
		new AnalyticsTracker().trackFingerprintSetting(isEnabled, true);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the context with Sydalio applies its localized strings to this activity.
		super.attachBaseContext(Sydalio.wrap(newBase));
	}

}
