/*
 * Offers payment options and registers a PayPal account. The PayPal, Android Pay and Samsung Pay
 * buttons each start a separate activity for a result, using codes 115, 114 and 103; a successful
 * result only shows a message dialog. A Braintree PayPal nonce delivered through the listener
 * callbacks becomes an AddPayPalRequest, which is sent with the stored auth token and user id. A
 * "201" status then either returns RESULT_OK to the caller or moves on to the loyalty or pre-auth
 * screens. The requestInProgress flag and the PayPal button's clickability are shared between
 * onResume, the network callbacks and the Braintree cancel and error callbacks to decide when the
 * progress indicator is hidden.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.paypal.AddPayPalRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

public class MplSumilatedAddPaypalActivity extends AppCompatActivity implements View.OnClickListener,
		BraintreeCancelListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener {

	/**
	 * Set to 100 by the constructor; onActivityResult switches on its own parameter of the same
	 * name, not on this field.
	 */
	private int requestCode;
	private TextView headerText;
	private TextView headerRightText;
	private TextView headerLeftText;
	private ImageButton paypalButton, samsungPayButton, androidPayButton;

	private MplTextView paymentCardDetailsTitle;
	private LinearLayout disclaimerLayout;
	private MplTextView addPaymentButton;
	private LinearLayout defaultCardViewLayout;
	private Button continueButton;
	private boolean firstCard;
	private boolean skipPaypalInterScreen;
	private boolean fromDashboard;
	private PaymentMethodNonce paymentMethodNonce;
	private String nonceValue;
	private String payerId,email;
	/**
	 * True from the moment the add-PayPal call is enqueued until either of its callbacks runs, or
	 * until a Braintree cancel or error resets it; the delayed task in onResume reads it to decide
	 * whether to hide progress.
	 */
	private boolean requestInProgress;

	public MplSumilatedAddPaypalActivity(){
		super();
		requestCode = 100;
	}

	/**
	 * Only RESULT_OK results do anything, and only for the codes passed to startActivityForResult
	 * in onClick: 114 for Android Pay, 103 for Samsung Pay and 115 for PayPal. Any other code or
	 * result code is ignored.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 114: {
					new AlertDialog.Builder(this, R.style.alertDialogTheme).setMessage(Sydalio.getStringNoDefaultValue(this, R.string.android_pay_message))
							.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();

					break;
				}

				case 103: {

					new AlertDialog.Builder(this, R.style.alertDialogTheme).setMessage(Sydalio.getStringNoDefaultValue(this, R.string.samsung_pay_message))
							.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					break;
				}

				case 115: {

					new AlertDialog.Builder(this, R.style.alertDialogTheme).setMessage(Sydalio.getStringNoDefaultValue(this, R.string.pay_pal_message))
							.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();

					break;
				}
			}
		}
	}

	@Override public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	/**
	 * A Braintree cancel and a Braintree error are handled the same way: the PayPal button is
	 * re-enabled and progress is hidden.
	 */
	@Override public void onCancel(int requestCode) {
		resetPayPalState();
	}

	/**
	 * The header right text and the continue button both lead to openNextScreen.
	 */
	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.payment_paypal_btn: {
				Intent intent = new Intent(this,MplAddPayPalTempActivity.class);
				startActivityForResult(intent,115);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
				break;
			case R.id.add_payment_btn:
				// The payment method is recorded on the application before the card flow opens,
				// whether that flow goes through PIN entry or straight to card entry.
				FirstFuelApplication.getInstance().setPaymentMethod("CREDIT");
				openAddCardScreen();
				break;
			case R.id.header_right_txt:
				openNextScreen();
				break;
			case R.id.header_left_txt:
				Intent base = new Intent(MplSumilatedAddPaypalActivity.this,MplBaseActivity.class);
				startActivity(base);
				// finishAffinity closes this activity and the ones below it that share its
				// affinity, so the base activity started just before becomes the screen the user
				// returns to.
				finishAffinity();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
				break;
			case R.id.payment_android_pay_btn: {
				Intent intent = new Intent(this, MplAAndroidPayTempActivity.class);
				startActivityForResult(intent, 114);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
				break;

			case R.id.continue_btn:
				openNextScreen();
				break;

			case R.id.payment_samsung_pay_btn: {
				Intent intent = new Intent(this,MplSamsungPayTempActivity.class);
				startActivityForResult(intent,103);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
				break;
		}
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before updateButtonLabels, because the header visibility there depends on
		// skipPaypalInterScreen.
		readExtras();

		setContentView(R.layout.activity_addpaypal_lyt);

		bindViews();
		updateButtonLabels();
	}

	@Override public void onError(Exception error) {
		resetPayPalState();
	}

	@Override protected void onPause() {
		super.onPause();
		UiUtils.hideProgress();
	}

	/**
	 * Only a PayPal nonce moves forward. Any other nonce type is dropped here without resetting
	 * the progress state, so handleNonce's own fallback branches are not reached from this path.
	 */
	@Override public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
		if(paymentMethodNonce != null && paymentMethodNonce instanceof PayPalAccountNonce) {
			handleNonce(paymentMethodNonce);
		}
	}

	/**
	 * Runs only when the PayPal button is not clickable. After 3000 ms it re-enables the button.
	 * If no request is in flight, it hides progress; otherwise it only clears the flag and leaves
	 * progress for the network callback to hide.
	 */
	@Override protected void onResume() {
		Handler handler = new Handler();

		if (paypalButton.isClickable() == false) {
			UiUtils.showProgress(this);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					paypalButton.setClickable(true);
					if (!requestInProgress) {
						UiUtils.hideProgress();
					} else {
						requestInProgress = false;
					}
				}
			}, 3000);
		}
		super.onResume();
	}

	/**
	 * Header visibility follows three cases. With skip set, Cancel shows on the left and the right
	 * text is hidden. Without skip but with the registration-flow preference true, the Skip text
	 * shows on the right and Cancel is hidden. Otherwise Cancel shows and the right text is
	 * hidden.
	 */
	private void updateButtonLabels() {
		Sydalio.setText(headerText,Sydalio.getStringNoDefaultValue(getResources(), R.string.lid_add_payment_btn));
		Sydalio.setText(headerLeftText,Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
		headerLeftText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
		headerLeftText.setTextColor(getResources().getColor(R.color.prime_70));
		Sydalio.setText(headerRightText,Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
		headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));
		// Every branch below overrides this, so the earlier VISIBLE call only matters if those
		// branches change.
		headerRightText.setVisibility(View.VISIBLE);
		if (skipPaypalInterScreen) {
			headerLeftText.setVisibility(View.VISIBLE);
			headerRightText.setVisibility(View.INVISIBLE);
		} else {
			if (PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
				headerRightText.setVisibility(View.VISIBLE);
				headerLeftText.setVisibility(View.INVISIBLE);
			} else {
				headerLeftText.setVisibility(View.VISIBLE);
				headerRightText.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void bindViews() {


		if (UiUtils.isPrimaryFlow() || UiUtils.isSecondaryTrackingBrand()) {
			UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
		}

		headerText = (TextView) findViewById(R.id.header_text);
		headerRightText = (TextView) findViewById(R.id.header_right_txt);
		headerLeftText = (TextView) findViewById(R.id.header_left_txt);
		paypalButton = (ImageButton) findViewById(R.id.payment_paypal_btn);
		paypalButton.setVisibility(View.VISIBLE);
		addPaymentButton = (MplTextView) findViewById(R.id.add_payment_btn);
		addPaymentButton.setOnClickListener(this);
		paymentCardDetailsTitle = (MplTextView) findViewById(R.id.payment_card_details_title);
		samsungPayButton = (ImageButton) findViewById(R.id.payment_samsung_pay_btn);
		samsungPayButton.setOnClickListener(this);
		androidPayButton = (ImageButton) findViewById(R.id.payment_android_pay_btn);
		androidPayButton.setVisibility(View.VISIBLE);
		androidPayButton.setOnClickListener(this);
		continueButton = (Button) findViewById(R.id.continue_btn);
		continueButton.setOnClickListener(this);
		disclaimerLayout = (LinearLayout) findViewById(R.id.disclaimer_lyt);
		defaultCardViewLayout = (LinearLayout) findViewById(R.id.deafult_card_view_lyt);
		samsungPayButton.setVisibility(View.VISIBLE);
		// In the primary flow the card-details title is shown and the disclaimer is hidden. In
		// other flows the title is hidden and the disclaimer keeps the visibility set by the
		// layout.
		if(UiUtils.isPrimaryFlow()) {
			paymentCardDetailsTitle.setVisibility(View.VISIBLE);
			disclaimerLayout.setVisibility(View.GONE);
		}
		else{
			paymentCardDetailsTitle.setVisibility(View.GONE);
		}
		headerRightText.setOnClickListener(this);
		headerLeftText.setOnClickListener(this);
		paypalButton.setOnClickListener(this);
	}

	/**
	 * If this is the first card and no loyalty card has been added, the loyalty screen comes next.
	 * If not, and the pre-auth screen has not yet been shown, the pre-auth screen opens and the
	 * back stack is cleared. Otherwise pre-auth is marked as not required. This activity finishes
	 * in all three cases.
	 */
	private void openNextScreen() {
		if (firstCard && !FirstFuelApplication.getInstance().isLoyaltyAdded()) {
			Intent addLoyaltyCardIntent = new Intent(MplSumilatedAddPaypalActivity.this, MplAddLoyaltyCardActivity.class);
			addLoyaltyCardIntent.putExtra("First_card", true);
			addLoyaltyCardIntent.putExtra("FROM_DASHBOARD", fromDashboard);
			startActivity(addLoyaltyCardIntent);
			overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
		} else {
			if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
				Intent intent = new Intent(MplSumilatedAddPaypalActivity.this, MplSetPreAuthAmountActivity.class);
				intent.putExtra("FROM_DASHBOARD",fromDashboard);
				startActivity(intent);
				finishAffinity();
				if (!fromDashboard) {
					overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
				} else {
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			} else {
				FirstFuelApplication.getInstance().setPreAuthRequired(false);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}

		finish();
	}

	/**
	 * Opening the card form requires a PIN. Without one, PIN entry opens with this class's simple
	 * name as source_screen. With one, card entry opens directly with First_card set.
	 */
	private void openAddCardScreen() {
		Intent intent = null;

		if (!FirstFuelApplication.getInstance().isPinSet()) {
			intent = new Intent(MplSumilatedAddPaypalActivity.this, MplPinEntryActivity.class);
			intent.putExtra("FROM_DASHBOARD",fromDashboard);
			intent.putExtra("source_screen", MplSumilatedAddPaypalActivity.class.getSimpleName());
		} else {
			intent = new Intent(MplSumilatedAddPaypalActivity.this, MplAddPaymentCardActivity.class);
			intent.putExtra("FROM_DASHBOARD",fromDashboard);
			intent.putExtra("First_card",true);
		}

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Follows the same routing as openNextScreen but never calls finishAffinity, so the earlier
	 * screens stay on the stack. When the pre-auth screen has already been shown, it only finishes
	 * this activity.
	 */
	private void openNextScreenKeepStack() {
		if (firstCard && !FirstFuelApplication.getInstance().isLoyaltyAdded()) {
			Intent addLoyaltyCardIntent = new Intent(MplSumilatedAddPaypalActivity.this, MplAddLoyaltyCardActivity.class);
			addLoyaltyCardIntent.putExtra("First_card", true);
			addLoyaltyCardIntent.putExtra("FROM_DASHBOARD",fromDashboard);
			startActivity(addLoyaltyCardIntent);
			if (!fromDashboard) {
				overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
			} else {
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} else {
			if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
				Intent intent = new Intent(MplSumilatedAddPaypalActivity.this, MplSetPreAuthAmountActivity.class);
				intent.putExtra("FROM_DASHBOARD",fromDashboard);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}

		finish();
	}

	/**
	 * Puts the screen back in an idle state after the PayPal flow ends without a request in
	 * flight.
	 */
	private void resetPayPalState() {
		requestInProgress = false;
		UiUtils.hideProgress();
		paypalButton.setClickable(true);
	}

	/**
	 * A key that is missing, or a missing extras bundle, leaves the matching flag at its default
	 * of false.
	 */
	private void readExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("First_card")) {
				firstCard = bundle.getBoolean("First_card");
			}
			if(bundle.containsKey("skip_paypal_inter_screen")){
				skipPaypalInterScreen = bundle.getBoolean("skip_paypal_inter_screen");
			}
			if(bundle.containsKey("FROM_DASHBOARD")){
				fromDashboard = bundle.getBoolean("FROM_DASHBOARD");
			}
		}
	}

	/**
	 * Keeps the nonce, payer id, email and nonce string in fields, then submits. A null nonce or a
	 * non-PayPal nonce resets the PayPal state instead.
	 */
	private void handleNonce(PaymentMethodNonce paymentMethodNonce) {
		if(paymentMethodNonce != null) {
			this.paymentMethodNonce = paymentMethodNonce;
			if(paymentMethodNonce instanceof PayPalAccountNonce){
				PayPalAccountNonce payPalPaymentMethodNonce = (PayPalAccountNonce) paymentMethodNonce;
				payerId = payPalPaymentMethodNonce.getPayerId();
				email = payPalPaymentMethodNonce.getEmail();
				nonceValue = payPalPaymentMethodNonce.getNonce();
				submitPayPalAccount(payPalPaymentMethodNonce);
			} else {
				resetPayPalState();
			}
		} else {
			resetPayPalState();
		}

	}

	/**
	 * The email, nonce and payer id come from the Braintree nonce; the account type comes from a
	 * localized string resource.
	 */
	private AddPayPalRequest buildAddPayPalRequest(PayPalAccountNonce payPalPaymentMethodNonce) {

		AddPayPalRequest addPayPalRequest = new AddPayPalRequest();

		addPayPalRequest.setEmail(payPalPaymentMethodNonce.getEmail());
		addPayPalRequest.setPaymentMethodNonce(payPalPaymentMethodNonce.getNonce());
		addPayPalRequest.setPayerId(payPalPaymentMethodNonce.getPayerId());
		addPayPalRequest.setAccountType(Sydalio.getStringNoDefaultValue(this,R.string.paypal_acc_type));

		return addPayPalRequest;
	}

	/**
	 * The Retrofit call is built before the network check but is enqueued only when a network is
	 * available. Offline, only a message is shown, and neither the progress indicator nor
	 * requestInProgress is touched.
	 */
	private void submitPayPalAccount(PayPalAccountNonce payPalPaymentMethodNonce) {

		AddPayPalRequest addPayPalRequest = buildAddPayPalRequest(payPalPaymentMethodNonce);

		String userID = PreferenceStore.getInstance(this).getString("USER_ID");


		Call<CommonResponse> addPayPalCall = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"))).addPayPal(
				addPayPalRequest,
				RequestParams.forUser(userID));

		if (UiUtils.isNetworkAvailable(this)) {
			UiUtils.showProgress(this);
			requestInProgress = true;
			addPayPalCall.enqueue(new Callback<CommonResponse>() {
				@Override
				public void onFailure(Call<CommonResponse> call, Throwable t) {
					requestInProgress = false;
					UiUtils.hideProgress();
					new AnalyticsTracker().init(MplSumilatedAddPaypalActivity.this);
					new AnalyticsTracker();
					// The API error is logged with an empty status code, because a transport
					// failure has no HTTP response.
					AnalyticsTracker.logApiError(MplSumilatedAddPaypalActivity.class.getSimpleName(), "", t.getMessage(), true);
					UiUtils.reportError(MplSumilatedAddPaypalActivity.this, t.getMessage(), "AddPayPalActivity");
				}

				@Override
				public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
					UiUtils.hideProgress();
					requestInProgress = false;

					// An HTTP success is only the first check; handleAddResult also requires the
					// body's own status code to be "201".
					if (response != null && response.isSuccessful()) {
						handleAddResult(response.body());
					} else {
						// The skip flag chooses the error path. With skip set, this class's
						// handleErrorResponse runs and any exception from it is logged. Otherwise
						// the shared UiUtils handler runs and the HTTP code and message are sent
						// to analytics.
						if (skipPaypalInterScreen) {
							try {
								handleErrorResponse(response);
							} catch (Exception e) {
								Logger2.logError("Exception", e.getMessage(), e);
							}
						} else {
							UiUtils.handleErrorResponse(MplSumilatedAddPaypalActivity.this, response);
							new AnalyticsTracker().init(MplSumilatedAddPaypalActivity.this);
							new AnalyticsTracker();
							AnalyticsTracker.logApiError(MplSumilatedAddPaypalActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
						}
					}
				}
			});
		} else {
			String message = Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2);
			UiUtils.showMessage(this, message);
		}
	}

	/**
	 * Method to handle error response
	 * @param error the failed response
	 */
	private void handleErrorResponse(Response<CommonResponse> error) {
		// Error code "2000" marks the session expired, using the message parsed from the error
		// body; an IOException while reading the body is only logged. Code "2001" clears
		// registration approval. Any other code shows the PayPal error dialog, and tapping it
		// finishes the activity.
		String errorCode = UiUtils.getErrorCode(error);
		if (errorCode.equals("2000")) {

			try {
				BaseResponse baseResponse = JsonUtils.fromJson(error.errorBody().string(), BaseResponse.class);
				FirstFuelApplication.getInstance().setSessionExpired(true);
				FirstFuelApplication.getInstance().showSessionExpired(this, baseResponse.getMessage());
			} catch (IOException e) {
				Logger2.logError("Exception", e.getMessage(), e);
			}
		} else if (errorCode.equals("2001")) {
			FirstFuelApplication.getInstance().setRegistrationApproved(false);
		} else {
			UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.paypal_error), "", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialogInterface, int i) {
					finish();
				}
			});
		}
	}

	/**
	 * Handles the response of adding the PayPal account
	 * @param body added response
	 */
	private void handleAddResult(CommonResponse body) {
		// The body's status code is compared to "201" ignoring case. Either result then ends this
		// screen, by returning RESULT_OK to the caller or through openNextScreenKeepStack. A null
		// body or any other status leaves the screen open with no message.
		if (body != null && "201".equalsIgnoreCase(body.getStatusCode())) {
			if (skipPaypalInterScreen) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				openNextScreenKeepStack();
			}
		}
	}

	/**
	 * Wrapping lets Sydalio supply the localized strings for this screen.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Sydalio.wrap(newBase));
	}
}
