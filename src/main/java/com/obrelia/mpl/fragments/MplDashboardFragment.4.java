package com.obrelia.mpl.fragments;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplAddPaypalActivity;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplSumilatedAddPaypalActivity;
import com.obrelia.mpl.activity.MplTermsAndConditionActivity;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.AlertDetails;
import com.obrelia.mpl.model.customerdetails.AppConfig;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.model.userdata.SocialUserInfo;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.DeviceFingerprint;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.google.gson.Gson;
import com.natasa.progressviews.utils.OnProgressViewListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import unnamed.CouponsAdapter;

public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback,
		View.OnClickListener, Animation.AnimationListener, FragmentEventListener, BiometricHelper.FingerPrintListener,
		OnProgressViewListener, Observer {

	private static final String TAG = MplDashboardFragment.class.getSimpleName();
	private View nonLoggedInBottomLyt;
	private View mFirstFuelOffersBottomLyt;

	private IntentFilter mIntentFilter;

	private Button mDashboardLoginBtn;

	private Button mSocialRegBtn;

	private TextView mDashboardLoginwith;

	private TextView mGreetingMsg;

	private TextView mUserName;

	private TextView mFuelFinderDistance;

	private RelativeLayout mDashboardLyt;

	private StationList mNearestStationInfo;

	private ImageView mAppLogoImageView;

	private MplBaseActivity mMplBaseActivity;

	private RelativeLayout mSocialLoginlayoutforR1;

	private ImageView mPinOrCardImageView;

	private boolean mIsFromStartBtnTapped;

	private boolean mShowLoader;

	private boolean mEntering;

	private TextView mRegisterBtn;

	private LinearLayout mCarWashLayout;

	/**
	 * ecoupon(offer) list shown in dashboard
	 */
	private List<Offers> mEcouponList = new ArrayList<>();

	private String mProximitySiteId = "";

	private ArrayList<String> mOffersList = new ArrayList<>();

	private boolean mFingerprintFailed = false;

	/**
	 * Stores the configuration response and applies its feature flags.
	 */
	private void handleConfigurationResponse(com.obrelia.mpl.model.configurations.ResponseData configData) {
		// A null configData throws here, before the null check further down. That exception is
		// caught below, so none of the flags are applied and the offers UI and feature toggles are
		// not refreshed. Any exception from a later step also skips everything after that step.
		try {
			FirstFuelApplication.getInstance().setProximityRadius(configData.getGeoFencingRadius());
			FirstFuelApplication.getInstance().setConfigResponse(configData);
			FirstFuelApplication.getInstance().setConfigResponse(configData);
			if (configData.getFeatureFlags() != null) {
				PreferenceStore.getInstance(mMplBaseActivity).putInt("offers_enabled", configData.getFeatureFlags().getOffersEnabled());
			}
			if (configData != null && configData.getFeatureFlags() != null) {
				FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags()
						.setDigitalCardEnabled(configData.getFeatureFlags().getDigitalCardEnabled());
				// Any value other than 1 is normalised to 0, so the stored flag is always 0 or 1.
				// The same applies to the earn/redeem flag below.
				if (configData.getFeatureFlags().getNectarverificationenabled() == 1) {
					FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().setNectarverificationenabled(1);
				} else {
					FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().setNectarverificationenabled(0);
				}
				if (configData.getFeatureFlags().getOffersearnredeemenabled() == 1) {
					FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().setOffersearnredeemenabled(1);
				} else {
					FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().setOffersearnredeemenabled(0);
				}
			}
			handleOffersUI(configData);
			enableDisableFeatures();
		} catch (NullPointerException e) {
			Logger2.log(TAG, e);
		} catch (Exception e) {
			Logger2.log(TAG, e);
		}
	}

	/**
	 * handleFingeprintPromptDisplay method is used to to show fingerprint prompts
	 */
	private void handleFingeprintPromptDisplay() {
		Logger2.log("PreferenceUtil.getInstance(mMplBaseActivity).getBooleanParam(PreferenceUtil.TOUCH_ID_ENABLED)", (Object) String.valueOf(PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity)
						.getBoolean("TOUCH_ID_ENABLED")));
		// The fingerprint path needs both an active session and TOUCH_ID_ENABLED. If either is
		// missing, the dashboard is built directly.
		if (((FirstFuelApplication.getInstance().isLoggedIn())
				&& (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("TOUCH_ID_ENABLED")))) {
			Logger2.log("AppConstants.APP_STATE_FOR_FINGERPRINT", (Object) String.valueOf(AppConstants.APP_STATE_FOR_FINGERPRINT));
			// When this flag is set, the account is logged out and the flag is cleared at once, so
			// this branch runs only once per time the flag is set.
			if (AppConstants.APP_STATE_FOR_FINGERPRINT) {
				logoutAccountDetails();
				AppConstants.APP_STATE_FOR_FINGERPRINT = false;
			} else {
				if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
					showNonLoggedInDashBoardScreen();
				}
				// The lookup defaults to the literal "null", so a missing USER_ID and a stored
				// "null" both count as no user. Fingerprint validation is offered only when a real
				// id is stored.
				if (!PreferenceStore.getInstance(mMplBaseActivity).getStringOrDefault("USER_ID", "null").equalsIgnoreCase("null")) {
					showFingerPrintValidation();
				}

			}
		} else {
			setUpDashboardUI();
		}
	}


	Intent intent = null;


	private void handleDashboardUI(final CommonResponse validateUserResponse) {
		// Only a "200" status updates anything. Any other code leaves the screen untouched, and a
		// null status code throws.
		if (validateUserResponse.getStatusCode().equals("200")) {
			if (validateUserResponse.getResponseData() != null) {
				String uid = PreferenceStore.getInstance(getActivity()).getString("USER_ID");
				// Check if LOG_OUT is false
				if (!PreferenceStore.getInstance(getActivity()).getBoolean("LOG_OUT")
						&& !"null".equalsIgnoreCase(uid)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceFingerprint.collect(mMplBaseActivity.getApplication());
						}
					}).start();

				}

				// Check if BottomTabBarView is enabled or disabled
				if (!Config.isBottomTabBarViewEnbaled()) {
					nonLoggedInBottomLyt.setVisibility(View.VISIBLE);
				}

				if (validateUserResponse.getResponseData().getShowWhatsNewScreen() != null &&
						convertWhatsNewFlagToBool(validateUserResponse.getResponseData().getShowWhatsNewScreen())) {
					FirstFuelApplication.getInstance().setShowWhatsNew(true);
				} else {
					FirstFuelApplication.getInstance().setShowWhatsNew(false);
					PreferenceStore.getInstance(mMplBaseActivity).putBoolean("whats_new", false);
				}

				FirstFuelApplication.getInstance().setTipsScreenShown(validateUserResponse.getResponseData().isContextualTipsShown());

				AlertDetails alertDetails = validateUserResponse.getResponseData().getAlertDetails();

				// A pending alert takes priority, and only its first dialog entry is shown. The
				// What's New screen is offered only when there is no alert. If showAlert is true
				// but the dialog list is empty, nothing is shown and the alert-showing flag is
				// left as it was.
				if (alertDetails != null && alertDetails.isShowAlert()) {
					if (alertDetails.getAlertDialogDetails() != null && alertDetails.getAlertDialogDetails().size() > 0) {
						FirstFuelApplication.getInstance().setAlertShowing(true);
						UiUtils.showProgress((Context) getActivity());
						FirstFuelApplication.getInstance().setAlertShowing(true);
						mMplBaseActivity.showPrivacyPolicy(alertDetails.getAlertDialogDetails().get(0));
					}
				} else {
					mMplBaseActivity.showWhatsNewIfNeeded();
					FirstFuelApplication.getInstance().setAlertShowing(false);
				}

				FirstFuelApplication.getInstance().setFullName(validateUserResponse.getResponseData().getFullName());
				FirstFuelApplication.getInstance().setDisplayName(validateUserResponse.getResponseData().getDisplayName());
				FirstFuelApplication.getInstance().setUserEmail(validateUserResponse.getResponseData().getEmail());

				// When a PIN is required and none is returned, the button text changes and the PIN
				// is marked unset. In every other case the returned value is stored (possibly
				// null) and the PIN counts as set.
				if (Config.isSecurePinRequired() &&
						validateUserResponse.getResponseData().getMpin() == null) {
					Sydalio.setText(mRegisterBtn, getString(R.string.lid_add_payment_btn));
					FirstFuelApplication.getInstance().setPinSet(false);
				} else {
					FirstFuelApplication.getInstance().setMpin(validateUserResponse.getResponseData().getMpin());
					FirstFuelApplication.getInstance().setPinSet(true);
				}

				AppConfig appConfig = validateUserResponse.getResponseData().getAppConfig();
				FirstFuelApplication.getInstance().setAppConfig(appConfig);

				if (isTokenUpdateNeeded
				(validateUserResponse.getResponseData().getDeviceToken())) {
					updatePushTokenToServer(FirstFuelApplication.getInstance().getDeviceIdentifier());
				}

				PreferenceStore.getInstance(mMplBaseActivity).putString("bw_url", null);
			}

			mSocialRegBtn.setVisibility(View.GONE);
			mDashboardLoginBtn.setVisibility(View.GONE);
			mDashboardLoginwith.setVisibility(View.GONE);
			mSocialLoginlayoutforR1.setVisibility(View.GONE);

			if (validateUserResponse.getResponseData().getIsLoggedIn() == 1) {
				if (validateUserResponse.getResponseData().getOfferDetails() != null) {
					FirstFuelApplication.getInstance().setOfferDetails(validateUserResponse.getResponseData().getOfferDetails());
				}
				FirstFuelApplication.getInstance().setLoyaltyNumReplaceMap(validateUserResponse.getResponseData().getLoyaltyNumReplaceMap());
				if (validateUserResponse.getResponseData().getPreAuthAmount() != null) {
					if (UiUtils.isDefaultRegion() || UiUtils.isPaypalRegion()) {
						PreferenceStore.getInstance(mMplBaseActivity).putString("PREAUTH", validateUserResponse.getResponseData().getPreAuthAmount());
					} else {
						// Outside the default and PayPal regions, the currency code resource is
						// prefixed. For example, an amount of "50" is stored as that code followed
						// by "50".
						PreferenceStore.getInstance(mMplBaseActivity).putString("PREAUTH", getString(R.string.currency_code) + validateUserResponse.getResponseData().getPreAuthAmount());
					}

				} else {
					PreferenceStore.getInstance(mMplBaseActivity).putString("PREAUTH", getString(R.string.default_pre_auth_amount));
				}

				if (validateUserResponse.getResponseData().getPreAuthAmountRange() != null && validateUserResponse.getResponseData().getPreAuthAmountRange().size() > 0) {
					PreferenceStore.getInstance(mMplBaseActivity).putString("PRE_AUTH_ARRAY", JsonUtils.toJson(validateUserResponse.getResponseData().getPreAuthAmountRange()));
				}

				if (validateUserResponse.getResponseData().getOfferURLs() != null) {
					mOffersList.addAll(validateUserResponse.getResponseData().getOfferURLs());

				}
				if (AppConstants.eCouponsEnabled || UiUtils.isPaypalRegion()) {
					if (validateUserResponse.getResponseData().getEcoupons() != null && validateUserResponse.getResponseData().getEcoupons().size() > 0) {
						// An empty or missing coupon list keeps the coupons already held instead
						// of clearing them.
						mEcouponList = validateUserResponse.getResponseData().getEcoupons();
					}
				}
				validateUserResponse.getResponseData().getPaymentType();
				// Java precedence groups this as A || (B && C) || D. A payment method counts only
				// together with pre-auth enabled. Either of the other two conditions is enough on
				// its own.
				if (isPaymenyTypeAvailable(validateUserResponse) ||
						FirstFuelApplication.getInstance().isPaymentMethodsPresent()
								&& FirstFuelApplication.getInstance().isPreAuthRequired() || FirstFuelApplication.getInstance().isOfflineMode()) {
					// After a start-button tap, the car wash refresh is skipped. Car wash info is
					// fetched only when the config flag equals 1; otherwise the layout is hidden.
					if (!mIsFromStartBtnTapped) {
						PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean(
								"WASHCODE_UPDATED", false);

						if (FirstFuelApplication.getInstance().getConfigResponse() != null
								&& FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().getCarWashEnabled() == 1)
							fetchCarWashInfo();
						else
							mCarWashLayout.setVisibility(View.GONE);

					}
				}

				boolean isCardExpShown = FirstFuelApplication.getInstance().isCardExpiryShown();

				// The expiry message is shown at most once while the application-level flag stays
				// set.
				if (getFeatureList() != null &&
						getFeatureList().getCardExpiryEnabled() == 1 && !isCardExpShown) {
					displayCardExpiryMsgIfExists(validateUserResponse.getResponseData());
				} else {
					Logger2.log(TAG, (Object) "when getfeature is null");
				}


				if (UiUtils.isClubCardMarket() && AppConstants.eCouponsEnabled && Config.isClubCardSupported()) {
					if (!validateUserResponse.getResponseData().isLoyaltyadded()) {
						FirstFuelApplication.getInstance().setLoyaltyAdded(false);
					} else {
						FirstFuelApplication.getInstance().setLoyaltyAdded(true);
						getCardType();
					}
				}
				handleCenterUIBasedOnCardAvailabilityStatus(validateUserResponse);
				// This is a substring test, so any payment type string containing "l" marks
				// loyalty payment.
				if (validateUserResponse.getResponseData().getPaymentType() != null && validateUserResponse.getResponseData().getPaymentType().contains("l")) {
					FirstFuelApplication.getInstance().setLoyaltyPayment(true);
				} else {
					FirstFuelApplication.getInstance().setLoyaltyPayment(false);
				}
				mMplBaseActivity.setCurrentStation(mNearestStationInfo);
				mMplBaseActivity.setCurrentFilter(validateUserResponse.getResponseData().getDisplayName());
				// The greeting for a geofenced site is used only when location updates resume and
				// a saved station exists. Otherwise the display name is shown.
				if (mMplBaseActivity.resumeLocationUpdates() && mMplBaseActivity.savePermissionPrefs() != null){
					setGreetingMsgForGeofencedSite(mMplBaseActivity.savePermissionPrefs());
				}
				else{
					Sydalio.setText(mUserName, validateUserResponse.getResponseData().getDisplayName());
				}

				FirstFuelApplication.getInstance().setDisplayName(validateUserResponse.getResponseData().getDisplayName());

				mGreetingMsg.setVisibility(View.VISIBLE);
			} else {
				showNonLoggedInDashBoardScreen();
			}

			// Both branches clear the start-button flag, so the email check runs once per tap.
			if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED") && mIsFromStartBtnTapped) {
				// If user not verified, show verify email dialog
				showResendEmailVerificationDialog(Sydalio.getString(getString(R.string.VERIFY_EMAIL_ERROR_MSG), ""), Sydalio.getString(getString(R.string.verify_email_title), ""));
				mIsFromStartBtnTapped = false;
			} else if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED") && mIsFromStartBtnTapped) {
				// If user verified, navigate to the next screen
				navigateToNextScreenOnEmailVerification();
				mIsFromStartBtnTapped = false;
			}

			mDashboardLyt.setVisibility(View.VISIBLE);

			// The loader is hidden after 1000 ms only when the tutorial has not been shown.
			// Otherwise it is left for other code to close.
			if (!FirstFuelApplication.getInstance().isTutorialShown()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						UiUtils.hideProgress();
					}
				}, 1000);
			}
		}
	}

	private void handleValidateUserResponse(CommonResponse validateUserResponse) {
		// The logout flag and the cached response and JSON are stored even when the fragment is
		// detached. Only the UI update below depends on isAdded().
		PreferenceStore.getInstance(mMplBaseActivity).putBoolean("LOG_OUT", false);
		FirstFuelApplication.getInstance().setCommonResponse(validateUserResponse);
		Gson gson = new Gson();
		String json = gson.toJson(validateUserResponse);
		Logger2.log("Dashboard fragment...", (Object) "validateUserResponse...");
		FirstFuelApplication.getInstance().setValidationJson(json);
		if (!isAdded()) {
			return;
		}
		handleDashboardUI(validateUserResponse);
	}

	private void handleLogoutResponse(final BaseResponse baseResponse) {
		if ((baseResponse.getStatusCode() != null) && baseResponse.getStatusCode().equals("200")) {
			boolean launchAppTutorialStatus = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getBoolean("how_to_fuel_shown");
			String authToken = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
			String userID = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getString("USER_ID");
			boolean isFingerPrintEnabled = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getBoolean("TOUCH_ID_ENABLED");
			boolean isPreAuthShown = PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN");
			// Every value that must survive logout is read above, before this wipe. Moving any of
			// those reads below this line would restore the defaults instead of the saved values.
			// USER_ID and the auth token are kept, so the fingerprint path can still find a stored
			// user after logout.
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).clearAll();
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putString("USER_ID", userID);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putString("LOGGED_IN_USER_AUTH_TOKEN", authToken);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("TOUCH_ID_ENABLED", isFingerPrintEnabled);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("LOG_OUT", true);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", isPreAuthShown);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("how_to_fuel_shown", launchAppTutorialStatus);
			PreferenceStore.getInstance(MplDashboardFragment.this.mMplBaseActivity).putBoolean("IS_FIRST_TIME", true);
			FirstFuelApplication.getInstance().setCommonResponse(null);
			FirstFuelApplication.getInstance().setMpin(null);
			FirstFuelApplication.getInstance().setPinSet(false);
			FirstFuelApplication.getInstance().setSessionExpired(true);
			FirstFuelApplication.getInstance().setTransactionActive(false);
			FirstFuelApplication.getInstance().setLoyaltyPayment(false);
			FirstFuelApplication.getInstance().setHomeScreenReset(true);
			mMplBaseActivity.setCurrentFilter(null);
			mMplBaseActivity.setCurrentStation(null);
			mMplBaseActivity.setLocationPopupShown(false);
			if(UiUtils.isFuelFirstLayout()){
				mMplBaseActivity.bottomNavigation.setSelectedItemId(R.id.action_fuel);
				mMplBaseActivity.bottomNavigation.getMenu().getItem(0).setChecked(true);
			}else if(!UiUtils.isSimulatedMode() || !UiUtils.isCarWashMode()){
				mMplBaseActivity.onDrawerItemSelected(MplDashboardFragment.this.getString(R.string.menu_home),0);
			}

			// Is session active to false on logout
			FirstFuelApplication.getInstance().setLoggedIn(false);
			FirstFuelApplication.getInstance().setDisplayName(null);
			FirstFuelApplication.getInstance().setUserEmail(null);
			FirstFuelApplication.getInstance().setLoyaltyNumReplaceMap(null);
			FirstFuelApplication.getInstance().setOfferDetails(null);

			// Hide Displayname on logout
			mUserName.setVisibility(View.GONE);
			mPinOrCardImageView.setVisibility(View.GONE);
			showNonLoggedInDashBoardScreen();
			enableDisableFeatures();
			UiUtils.hideProgress();

			// The toast is skipped when logout followed a failed fingerprint attempt.
			if(!mFingerprintFailed){
				UiUtils.showToast(mMplBaseActivity, Sydalio.getStringNoDefaultValue(mMplBaseActivity, R.string.biometric_prompt_message));
			}

		} else {
			UiUtils.hideProgress();
			UiUtils.showToast(mMplBaseActivity, baseResponse.getMessage());
		}
	}

	/**
	 * Shows or hides the offers bar depending on the offers feature flag.
	 */
	private void handleOffersUI(com.obrelia.mpl.model.configurations.ResponseData configData) {
		// The bar's visibility is changed only when offers are enabled both in the UI and in the
		// config flag (== 1). Otherwise it keeps its current state.
		if (UiUtils.isActivityAlive(mMplBaseActivity) && configData != null && configData.getFeatureFlags().getOffersEnabled() == 1) {
			if (!FirstFuelApplication.getInstance().isGuestMode()) {
				mFirstFuelOffersBottomLyt.setVisibility(View.VISIBLE);
			} else {
				mFirstFuelOffersBottomLyt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the terms screen with the social account details, or shows an error when no email is known.
	 */
	private void handleScreenNavigation(SocialUserInfo userInfo) {
		// Only the email is required. First name, last name and tokens are passed even when null.
		if (userInfo.getmEmail() != null) {
			Intent intent = new Intent(mMplBaseActivity, MplTermsAndConditionActivity.class);
			intent.putExtra("email", userInfo.getmEmail());
			intent.putExtra("firstName", userInfo.getmFirstName());
			intent.putExtra("lastName", userInfo.getmLastName());
			intent.putExtra("accessToken", userInfo.getAccessToken());
			intent.putExtra("tokenSecret", userInfo.getTokenSecret());
			startActivity(intent);
			mMplBaseActivity.overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
		} else {
			showErrorDialog();
		}
	}

	private void handleGenerateSessionResponse(CommonResponse generateSessionResponse) {
		// A null response or an empty status code is ignored without any message.
		if (generateSessionResponse == null ||
				TextUtils.isEmpty(generateSessionResponse.getStatusCode())) {
			return;
		}

		if (generateSessionResponse.getStatusCode().equalsIgnoreCase("200")) {
			try {
				if (generateSessionResponse.getResponseData() != null
						&& generateSessionResponse.getResponseData().getConsumerId() != null) {
					PreferenceStore.getInstance(mMplBaseActivity).putString("USER_ID", generateSessionResponse.getResponseData().getConsumerId());
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Validation starts only once a session token has been stored. The loader flag is set
			// first so that validation shows it.
			if (generateSessionResponse.getResponseData() != null && generateSessionResponse.getResponseData().getSessionToken() != null) {
				PreferenceStore.getInstance(mMplBaseActivity).putString("LOGGED_IN_USER_AUTH_TOKEN", generateSessionResponse.getResponseData().getSessionToken());
				mShowLoader = true;
				validateUser();
			}
		}
	}


	private void handleSocialLoginSuccessResponse(CommonResponse socialLoginResponse, String emailAddress, boolean isPaypalLogin) {
		if (socialLoginResponse == null ||
				TextUtils.isEmpty(socialLoginResponse.getStatusCode())) {
			return;
		}

		// Social login success is signalled by "201", not "200". Any other status does nothing.
		if (socialLoginResponse.getStatusCode().equalsIgnoreCase("201")) {
			PreferenceStore.getInstance(mMplBaseActivity).putString("USER_ID",
					socialLoginResponse.getResponseData().getConsumerId());
			PreferenceStore.getInstance(mMplBaseActivity).putString
					("LOGGED_IN_USER_AUTH_TOKEN",
							socialLoginResponse.getResponseData().getSessionToken());
			FirstFuelApplication.getInstance().setLoggedIn(true);
			FirstFuelApplication.getInstance().setUserEmail(emailAddress);
			mAppLogoImageView.setVisibility(View.INVISIBLE);

			if (socialLoginResponse.getResponseData().getPreAuthAmountRange() != null && socialLoginResponse.getResponseData().getPreAuthAmountRange().size() > 0) {
				PreferenceStore.getInstance(mMplBaseActivity).putString("PRE_AUTH_ARRAY", JsonUtils.toJson(socialLoginResponse.getResponseData().getPreAuthAmountRange()));
			}

			// Validation continues when the payment type contains "p" or "c", or when the login
			// came through PayPal. Otherwise the user is sent to add a payment method, and the
			// hosting activity is finished.
			if ((socialLoginResponse.getResponseData().getPaymentType() != null &&
					(socialLoginResponse.getResponseData().getPaymentType().contains("p") ||
							socialLoginResponse.getResponseData().getPaymentType().contains("c")))
					|| isPaypalLogin) {
				validateUser();
			} else if (UiUtils.isSimulatedMode()) {
				Intent intent = new Intent(getActivity(), MplSumilatedAddPaypalActivity.class);
				startActivity(intent);
				mMplBaseActivity.finish();
				mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				new AnalyticsTracker().init(getContext());
				new AnalyticsTracker().trackScreen(MplDashboardFragment.class.getSimpleName(),
						"Add Payment Method", true);
				Intent intent = new Intent(mMplBaseActivity, MplAddPaypalActivity.class);
				intent.putExtra("First_card", true);
				intent.putExtra("FROM_DASHBOARD", true);
				if (UiUtils.isPaypalRegion()) {
					intent.putExtra("FROM_PAYPAL", true);
				}
				startActivity(intent);
				mMplBaseActivity.finish();
				mMplBaseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		}
	}

	/**
	 * Handle the response changes on proximity
	 */
	private void handleStationProximityUi() {
		if (mMplBaseActivity != null && isAdded()) {
			// The boundary is inclusive. With a radius of 200, a distance of exactly 200 counts as
			// entering.
			if (mNearestStationInfo != null && mNearestStationInfo.getDistanceValue() <= FirstFuelApplication.getInstance().getProximityRadius()) {
				mEntering = true;
			} else {
				mEntering = false;
			}
			mMplBaseActivity.setLocationPopupShown(mEntering);
			mMplBaseActivity.setCurrentStation(mNearestStationInfo);
			if (mEntering) {
				try {
					// The receiver is registered only while outside a site, so it may not be
					// registered here. Android throws when unregistering an unknown receiver, and
					// that exception is logged and ignored.
					mMplBaseActivity.unregisterReceiver(broadcastReceiver);
				} catch (Exception e) {
					Logger2.logError("Exception", e.getMessage(), e);
				}
				setGreetingMsgForGeofencedSite(mNearestStationInfo);
				mUserName.setVisibility(FirstFuelApplication.getInstance().isGuestMode() ? View.GONE : View.VISIBLE);
				mFuelFinderDistance.setVisibility(View.GONE);
				// mNearestStationInfo is non-null here because mEntering is true only when it is
				// set.
				mProximitySiteId = mNearestStationInfo.getSiteId();


			} else {
				mMplBaseActivity.setCurrentStation(null);
				// An empty site id means the user is not within any geofenced site.
				mProximitySiteId = "";
				Sydalio.setText(mGreetingMsg, setGreetingMsg());
				if (mMplBaseActivity != null && isAdded()) {
					mMplBaseActivity.registerReceiver(broadcastReceiver, mIntentFilter);
					if (!FirstFuelApplication.getInstance().isGuestMode() && !TextUtils.isEmpty(mMplBaseActivity.getCurrentFilter())) {
						mUserName.setVisibility(View.VISIBLE);
						Sydalio.setText(mUserName, mMplBaseActivity.getCurrentFilter());
					} else mUserName.setVisibility(View.GONE);
				}
			}


		}
	}

}
