package com.obrelia.mpl.fragments;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplWhatsNewActivity;
import com.obrelia.mpl.activity.TrumpLoginActivity;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AppEventObservable;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.natasa.progressviews.CircleProgressBar;
import com.natasa.progressviews.utils.OnProgressViewListener;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import org.json.JSONObject;

import unnamed.CouponsAdapter;

public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback,
		View.OnClickListener, Animation.AnimationListener, FragmentEventListener,
		BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {

	private static final String TAG = MplDashboardFragment.class.getSimpleName();
	private View lView;
	private String mBundleValue;
	private StationList mNearestStationInfo;
	private KeyguardManager mKeyguardManager;
	private CircleProgressBar mCircleProgressBar;
	private MplBaseActivity mMplBaseActivity;
	private TextView mUserName, mGreetingMsg, mCongratulationMsg;
	private int mProgress = 0;
	private RelativeLayout mDashboardLyt;
	private AlertDialog mNoNetworkDialog;
	private IntentFilter mIntentFilter;
	private Animation mAnimFadeIn1;
	private AlertDialog alertDialog;
	private ImageView mOuterImg, mInnerImg;
	private TextView mFuelFinderDistance, mNectarBalance;
	private boolean mEntering;
	private Handler mHandler;
	private Runnable mTimer;
	private boolean mIsAppeared = false;
	private final ArrayList<WashCodes> mActivelist = new ArrayList<>();
	private final ArrayList<WashCodesUsedOrExpired> mExpiredlist = new ArrayList<>();
	private boolean mFingerprintFailed = false;
	Intent intent = null;

	@Override
	public void onProgressUpdate(float v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppConstants.isDashboardRefreshed = false;
		// Classic, legacy, loyalty and tinted-toolbar brands get the older dashboard layout, and
		// all other brands get the newer one.
		if (UiUtils.isClassicBrand() || UiUtils.isLegacyBrand() ||
				UiUtils.isLoyaltyEnabled() || UiUtils.isTintedToolbarBrand()) {
			lView = inflater.inflate(R.layout.activity_dashboard_lyt, container, false);
			mDashboardLyt = lView.findViewById(R.id.dashboard_lyt);
			// INVISIBLE rather than GONE keeps the dashboard's space in the layout while it is
			// hidden.
			if (FirstFuelApplication.getInstance().isDashboardHidden())
				mDashboardLyt.setVisibility(View.INVISIBLE);
			if (UiUtils.isLoyaltyEnabled()) {
				UiUtils.setStatusBarColor(mMplBaseActivity, R.color.tutorial_status_bar_color);
			}
		} else {
			lView = inflater.inflate(R.layout.activity_dashboard_lyt_new, container, false);
			if (UiUtils.isTintedToolbarBrand()) {
				UiUtils.setStatusBarColor(mMplBaseActivity, R.color.tutorial_status_bar_color);
				RelativeLayout lLayout = mMplBaseActivity.findViewById(R.id.toolbar);
				if (lLayout != null)
					lLayout.setBackgroundColor(getResources().getColor(R.color.tutorial_status_bar_color));
			} else if (UiUtils.isLoyaltyEnabled()) {
				UiUtils.setStatusBarColor(mMplBaseActivity, R.color.tutorial_status_bar_color);
			}
		}
		initView(lView);
		if (mMplBaseActivity != null)
			UiUtils.applyWindowSettings(mMplBaseActivity);
		mKeyguardManager = (KeyguardManager) mMplBaseActivity.getSystemService(Context.KEYGUARD_SERVICE);
		handleOffersUI(FirstFuelApplication.getInstance().getConfigResponse());
		// These actions are for broadcastReceiver, which onResume registers only on the path that
		// shows the general greeting from setGreetingMsg().
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		/**
		 * add ourselves as observer to AppEventObservable
		 * in order to respond to geofence events notifications
		 */
		AppEventObservable.getInstance().addObserver(this);
		Bundle bundle = getArguments();
		// This is cleared on every view creation, so a value from an earlier view never carries
		// over. It is set only when "from_menu" is present, which means the "" default is never
		// used.
		mBundleValue = null;
		if (bundle != null && bundle.getString("from_menu") != null)
			mBundleValue = bundle.getString("from_menu", "");

		AppConstants.isPumpSelected = false;
		checkSamsungPayStatus();
		return lView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Callbacks that arrive after detach see a null activity here.
		mMplBaseActivity = null;
	}

	/**
	 * Marks the prompt as shown so it is not offered again. A user who is not logged out (LOG_OUT
	 * false) is logged out, and anyone else gets the logged-out dashboard.
	 */
	@Override
	public void onFingerPrintFailed() {
		sendBiometricEvent(false);
		Logger2.log("onFingerPrintFailed", "called");
		mFingerprintFailed = true;
		FirstFuelApplication.getInstance().setFingerprintPromptShown(true);
		if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
			logoutAccountDetails();
		} else {
			showNonLoggedInDashBoardScreen();
		}

	}

	@Override
	public void onFingerPrintSuccess() {
		Logger2.log("onFingerPrintSuccess", "called");
		sendBiometricEvent(true);
		mFingerprintFailed = false;
		FirstFuelApplication.getInstance().setFingerprintPromptShown(true);
		FirstFuelApplication.getInstance().setUsePasswordSelected(false);
		generateSessionToken();
	}

	/**
	 * Runs when the circle progress finishes, and fades the inner image in on top of it.
	 */
	@Override
	public void onFinish() {
		mInnerImg.setVisibility(View.VISIBLE);
		mInnerImg.startAnimation(mAnimFadeIn1);
	}

	@Override
	public void onNearestStation(StationList stationInfo) {

		if (stationInfo != null) {
			if (mFuelFinderDistance != null) {
				// Only durations that contain the hour unit are reformatted. Both branches produce
				// "duration (distance)".
				if (!TextUtils.isEmpty(stationInfo.getDuration()) && stationInfo.getDuration().contains(AppConstants.HOUR_UNIT)) {
					String duration = UiUtils.formatDuration(stationInfo.getDuration());
					Sydalio.setText(mFuelFinderDistance, String.format("%s (%s)", duration, stationInfo.getDistance()));
				} else {
					Sydalio.setText(mFuelFinderDistance, String.format("%s (%s)", stationInfo.getDuration(), stationInfo.getDistance()));
				}
				mFuelFinderDistance.setVisibility(View.VISIBLE);
			}
			mNearestStationInfo = stationInfo;
			// Guests get the distance text but no proximity-specific UI.
			if (!FirstFuelApplication.getInstance().isGuestMode()) {
				handleStationProximityUi();
			}
		} else {
			if (mFuelFinderDistance != null)
				mFuelFinderDistance.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// The progress reset runs only when a timer was set up, and puts the circle back to 0 so
		// the next resume starts from empty.
		if (mHandler != null && mTimer != null) {
			mHandler.removeCallbacks(mTimer);
			mProgress = 0;
			mOuterImg.clearAnimation();
			mInnerImg.clearAnimation();
			mCircleProgressBar.setProgress(mProgress);
			mCircleProgressBar.resetProgressBar();
		}

		if (FirstFuelApplication.getInstance().isGuestMode())
			try {
				mMplBaseActivity.unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				Logger2.logError("Exception", e.getMessage(), e);
			}

		if (mNoNetworkDialog != null && mNoNetworkDialog.isShowing())
			mNoNetworkDialog.dismiss();

		// With mActivelist empty, update() skips the car wash check until the list is filled
		// again.
		mActivelist.clear();
		mExpiredlist.clear();
		mMplBaseActivity.overridePendingTransition(R.anim.push_out_from_left_to_right, R.anim.push_in_from_right_to_left);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Request code 10. Only a grant goes on to the email-verification navigation.
		if (requestCode == 10) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger2.log(TAG, "denied  ");
				navigateToNextScreenOnEmailVerification();
				new AnalyticsTracker().init(getContext());
				new AnalyticsTracker().trackPermissionResult("denied", true);
			} else {
				Logger2.log(TAG, "granted ");
				new AnalyticsTracker().init(getContext());
				new AnalyticsTracker().trackPermissionResult("Allow", true);
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger2.log("onResume()", "  MplDashboardFragment" + "called");
		// Each time the dashboard resumes it ends any pump, transaction or payment in progress.
		AppConstants.isPumpSelected = false;
		AppConstants.isTransactionStarted = false;
		AppConstants.isPaymentStarted = false;
		if (UiUtils.isLoyaltyEnabled()) {
			UiUtils.setStatusBarColor(getActivity(), R.color.authorization_screenstatus_bar_clr);
		}
		if (UiUtils.isLoyaltyEnabled()) {
			if (FirstFuelApplication.getInstance().isLoyaltyAdded()) {
				isDCLoyaltyAdded(FirstFuelApplication.getInstance().isLoyaltyAdded());
			}
		}
		if (UiUtils.isNetworkAvailable(mMplBaseActivity) && AppConstants.forceLogout &&
				!FirstFuelApplication.getInstance().isGuestMode()) {
			// The flag is cleared before logging out, so a pending logout runs only once.
			AppConstants.forceLogout = false;
			logoutAccountDetails();
		} else {
			if (!UiUtils.isNetworkAvailable(mMplBaseActivity)) {
				UiUtils.showMessage(mMplBaseActivity, getString(R.string.network_error_prompt2));
				// This returns from the whole method, so while offline the rest of onResume does
				// not run, including the clearing of refresh-pending.
				return;
			}
			if (FirstFuelApplication.getInstance().isDashboardRefresh()) {

				// A reset hides the old UI and sets the progress to 0. The user is validated again
				// only when not logged out.
				mIsAppeared = false;
				hideDashboardOldUI();
				mOuterImg.setVisibility(View.INVISIBLE);
				mInnerImg.setVisibility(View.INVISIBLE);
				mNectarBalance.setVisibility(View.GONE);
				mProgress = 0;
				mCircleProgressBar.setProgress(0);
				if (!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
					validateUser();
				}
			}

			FirstFuelApplication.getInstance().setTransactionJson((JSONObject) null);
			FirstFuelApplication.getInstance().setPumpJson((JSONObject) null);
			FirstFuelApplication.getInstance().setVerificationPending(false);
			FirstFuelApplication.getInstance().setPumpNumber(null);
			FirstFuelApplication.getInstance().setPumpInfo((PumpInfo) null);
			// The station id is set to the string "null", not to a null reference.
			FirstFuelApplication.getInstance().setSelectedStationId("null");
			mCircleProgressBar.setClickable(true);

			mEntering = mMplBaseActivity.resumeLocationUpdates();
			mNearestStationInfo = mMplBaseActivity.savePermissionPrefs();

			// The site greeting shows only when the device is entering, is not a guest, and the
			// nearest station is within the geofence radius. Anything else falls back to the
			// time-based greeting with its receiver.
			if (mEntering && (mNearestStationInfo != null) && !FirstFuelApplication.getInstance().isGuestMode() &&
					mNearestStationInfo.getDistanceValue() <= FirstFuelApplication.getInstance().getProximityRadius()) {

				setGreetingMsgForGeofencedSite(mNearestStationInfo);
				mUserName.setVisibility(View.VISIBLE);
			} else {
				try {
					mMplBaseActivity.registerReceiver(broadcastReceiver, mIntentFilter);
				} catch (Exception e) {
					Logger2.logError("Exception", e.getMessage(), e);
				}
				Sydalio.setText(mGreetingMsg, setGreetingMsg());
				if (!FirstFuelApplication.getInstance().isGuestMode() &&
						!TextUtils.isEmpty(mMplBaseActivity.getCurrentFilter())) {
					mUserName.setVisibility(View.VISIBLE);
					Sydalio.setText(mUserName, mMplBaseActivity.getCurrentFilter());
				} else {
					mUserName.setVisibility(View.GONE);
				}
			}

			if (mMplBaseActivity != null) {
				if (PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")) {
					Sydalio.setText(mCongratulationMsg, "");
				}
			}
		}

		enableDisableFeatures();
		mMplBaseActivity.setCurrentStation((StationList) null);
		// Initial prompts are shown only while resumeCount is 0, and this method never changes
		// that count.
		if (AppConstants.navigationState == 0) {
			mMplBaseActivity.showInitialPrompts();
		}

		if (!FirstFuelApplication.getInstance().isLoggedIn() &&
				PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
			showNonLoggedInDashBoardScreen();
		}

		FirstFuelApplication.getInstance().setDashboardRefresh(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always writes false, so a restored fragment never counts the start button as tapped.
		outState.putBoolean("IS_START_BTN_TAPPED", false);
	}

	@Override
	public void onUsepasswordClicked() {
		FirstFuelApplication.getInstance().setUsePasswordSelected(true);
		showAuthenticationScreen();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * This only reuses an existing dialog and does nothing if that dialog is null or already
	 * showing. Tapping OK records the acknowledgement in AppConstants.
	 */
	public void showAlertCarWash(String title, String content) {

		if (alertDialog != null && !alertDialog.isShowing()) {
			alertDialog.setMessage(content);
			alertDialog.setTitle(title);
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.global_ok_btn_txt),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppConstants.carWashAlertShown = true;
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * "Verify later" just cancels. "Continue" starts TrumpLoginActivity for result 124, passing
	 * each flag as an extra of the same meaning.
	 */
	public void showAlertMessageWithContinue(final Context lContext, final boolean src_offer_screen, final boolean fromDashboard,
											 final boolean verify_now_button, final boolean from_account_screen, final boolean isfirst_card,
											 final boolean src_trans_cmpl, final boolean fuel_payment_summery) {

		final androidx.appcompat.app.AlertDialog.Builder builder =
				new androidx.appcompat.app.AlertDialog.Builder(lContext, R.style.alertDialogThemeNectar);
		builder.setMessage(Sydalio.getStringNoDefaultValue(lContext, R.string.esso_verification_text))
				.setCancelable(false);
		builder.setNegativeButton(Sydalio.getStringNoDefaultValue(lContext, R.string.verify_later),
				(dialog, id) -> {
					dialog.cancel();
				});
		builder.setPositiveButton(Sydalio.getStringNoDefaultValue(lContext, R.string.continue_btn),
				(dialog, id) -> {
						Intent intent = new Intent(lContext, TrumpLoginActivity.class);
						intent.putExtra("LINKED_IN_LOGIN_FLOW", false);
						intent.putExtra("First_card", isfirst_card);
						intent.putExtra("FROM_DASHBOARD", fromDashboard);
						intent.putExtra("from_account_screen", from_account_screen);
						intent.putExtra("verify_now_button", verify_now_button);
						intent.putExtra("SUCCESS", true);
						intent.putExtra("FROM_OFFERS_SCREEN", src_offer_screen);
						intent.putExtra("src_trans_cmpl", src_trans_cmpl);
						intent.putExtra("fuel_payment_summery", fuel_payment_summery);
						startActivityForResult(intent, 124);
				});
		final androidx.appcompat.app.AlertDialog alert = builder.create();
		// The window animation is set before show() so it applies when the dialog opens.
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
		alert.show();
		alert.setOnShowListener(dialog -> {
			Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			btnPositive.setTextColor(ContextCompat.getColor(alert.getContext(), R.color.colorLink));
		});
	}

	/**
	 * Starts the "what's new" screen for result 130, and only when AppConstants.showWhatsNew is
	 * set.
	 */
	public void showWhatsNewScreen() {
		if (AppConstants.showWhatsNew) {
			startActivityForResult(new Intent(mMplBaseActivity, MplWhatsNewActivity.class), 130);
		}
	}

	/**
	 * Guests ignore geofence events. An obj that is not an Intent throws inside the try and is
	 * only logged. A missing "entering" extra counts as leaving.
	 */
	@Override
	public void update(Observable o, Object obj) {
		try {
			if (FirstFuelApplication.getInstance().isGuestMode()) {
				return;
			}

			if (!mActivelist.isEmpty())
				verifyCarwashAtSite(mActivelist);

			mEntering = ((Intent) obj).getBooleanExtra("entering", false);
			if (mMplBaseActivity != null) {
				mMplBaseActivity.setLocationPopupShown(mEntering);
			}
			handleStationProximityUi();
		} catch (Exception e) {
			Logger2.logError("Exception", e.getMessage(), e);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private void verifyCarwashAtSite(final ArrayList<WashCodes> codes) {
	}
}
