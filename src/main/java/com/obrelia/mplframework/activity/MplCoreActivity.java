/*
 * Abstract base activity that adds a session timeout, forced-upgrade and maintenance checks,
 * biometric prompts and user re-validation. A main-looper handler posts navigateToPinEntryScreen
 * after the configured timeout; the timer is started in onCreate and onResume, reset on each user
 * interaction and cancelled in onPause. When the timer fires, IS_APP_TIMEDOUT is set and, if a PIN
 * exists and the user is not logged out, validateUser sends a request. Its results come back
 * through the ValidateUserResponseListener methods and lead to PIN entry, a logout alert or
 * generic error handling. fingerprintPromptShown is cleared before each biometric prompt and can
 * be set from the FingerprintHelper broadcast.
 */
package com.obrelia.mplframework.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sydalio.android.$InternalALPlugin;
import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mplframework.FirstFuelApplication;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.config.UpDateConfigValues;
import com.obrelia.mplframework.exception.MplUncaughtExceptionHandler;
import com.obrelia.mplframework.model.customerdetails.CommonResponse;
import com.obrelia.mplframework.network.manager.user.UserNetworkManager;
import com.obrelia.mplframework.network.manager.user.ValidateUserResponseListener;
import com.obrelia.mplframework.utils.AppFlagHolder;
import com.obrelia.mplframework.utils.BioMetricUtils;
import com.obrelia.mplframework.utils.FingerPrintUtil;
import com.obrelia.mplframework.utils.GsonUtil;
import com.obrelia.mplframework.utils.PreferenceUtil;
import com.obrelia.mplframework.utils.Utility;

import java.io.IOException;
import java.util.concurrent.Executor;

import retrofit2.Response;

public abstract class MplCoreActivity extends AppCompatActivity implements FingerPrintUtil.BiometricCallback, ValidateUserResponseListener {
    private final String TAG = MplCoreActivity.class.getSimpleName();
    /**
     * The handler and runnable are shared by startHandler and stopHandler. removeCallbacks only
     * cancels what was posted with this same runnable instance.
     */
    Handler handler;
    Runnable runnable;
    private Executor executor;
    /**
     * Rebuilt on every showBiometricPopup call, so they always refer to the most recent prompt.
     */
    BiometricPrompt biometricPrompt;
    BiometricPrompt.PromptInfo promptInfo;
    // To avoid multiple calls for showing FINGERPRINT_PROMPT, taken a flag , set it to true when prompt is shown,
    //and reset it before showing the biometric prompt or in FingerprintHelper broadcast receiver.
    private boolean fingerprintPromptShown;

    /**
     * Wraps the base context for localisation
     *
     * @param newBase context to be passed
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide default uncaught-exception handler only when an SDK config
        // exists and has auto-restart enabled. Each activity created later replaces it with one
        // bound to itself.
        if (FirstFuelApplication.getInstance().getSdkConfig() != null &&
                FirstFuelApplication.getInstance().getSdkConfig().isEnableAutoRestart()) {
            Thread.setDefaultUncaughtExceptionHandler(new MplUncaughtExceptionHandler(MplCoreActivity.this));
        }
        // Both fields must be assigned before startHandler, which dereferences them.
        handler = new Handler(Looper.getMainLooper());
        runnable = this::navigateToPinEntryScreen;
        startHandler();
    }

    public void forceUpgrade() {
        try {
            // A required upgrade takes priority. The maintenance screen is considered only when no
            // upgrade is needed and isSplashed parses as "true"; a missing value parses as false.
            if (isAppUpgradeNeeded()) {
                FirstFuelApplication.getInstance().showForceUpgdradeDialog
                        ($InternalALPlugin.getStringNoDefaultValue(this, R.string.app_upgrade_desc_text));
            } else if (Boolean.parseBoolean(ConfigManager.get("splashAndForceUpgrade", "isSplashed"))) {
                callIntent();
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so onResume still goes on to refresh config
            // and restart the timer.
            AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e);
        }
    }

    /**
     * Compares the app version with the minimum app version from the config
     *
     * @return true if upgrade is needed
     */

    private boolean isAppUpgradeNeeded() {
        // Compares the versions part by part, then checks any extra minimum parts. For example,
        // app "2.10.1" against minimum "2.9" returns false because 10 > 9. "2.1" against "2.1.5"
        // returns true. An empty minimum returns false, and so does a non-numeric part,
        // after logging.
        String upgradeVersion = ConfigManager.get("splashAndForceUpgrade", "minimumAppVersion");
        // The app's own version comes from a string resource and is split on literal dots.
        String[] appVersions = $InternalALPlugin.getStringNoDefaultValue(this, R.string.app_version_number).split("\\.");
        String[] serverVersions = null;
        if (!TextUtils.isEmpty(upgradeVersion)) {
            serverVersions = upgradeVersion.split("\\.");
        }
        if (serverVersions == null) {
            return false;
        }
        int length = Math.min(appVersions.length, serverVersions.length);
        try {
            for (int i = 0; i < length; i++) {
                int mServerKeys = Integer.parseInt(serverVersions[i]);
                int appKeys = Integer.parseInt(appVersions[i]);
                if (mServerKeys > appKeys) {
                    return true;
                } else if (mServerKeys < appKeys) {
                    return false;
                }
            }
            // Extra minimum parts count only if non-zero. For example, app "3" against minimum
            // "3.0.0" compares 3 with 3, then finds only zeros and returns false.
            for (int i = length; i < serverVersions.length; i++) {
                if (Integer.parseInt(serverVersions[i]) > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The upgrade check runs before the config refresh, so it uses config values that were
        // already loaded.
        forceUpgrade();
        updateAppConfigData();
        startHandler();
    }

    void startHandler() {
        // The config value is in seconds; the default of 900 becomes 900000 ms, or 15 minutes. The
        // multiplication is done in long arithmetic.
        long sessionTimeout = ConfigManager.getLong("framework", "sessionTimeoutInterval", 900L) * 1000L;
        handler.postDelayed(runnable, sessionTimeout);
    }

    void stopHandler() {
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the callback removed, a paused activity does not fire the timeout.
        stopHandler();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Without the removal, each interaction would queue one more pending timeout.
        stopHandler();//stop first and then start
        startHandler();
    }

    void navigateToPinEntryScreen() {
        Activity currentActivity = FirstFuelApplication.getInstance().getmCurrentActivity();
        // On the splash and email-verification screens no re-validation happens. The email screen
        // instead shows its own session-expired alert.
        boolean hasBackScreen = currentActivity instanceof MplSplashScreenActivity || currentActivity instanceof MplEmailVerificationScreen;

        // The flag is set on every timeout, whichever branch follows; callIntent reads it to
        // suppress the maintenance screen.
        PreferenceUtil.instance().saveBooleanParam("IS_APP_TIMEDOUT", true);

        // Re-validation requires a PIN to be set and a stored LOG_OUT key that is false; a missing
        // key counts as not eligible.
        if (!hasBackScreen && FirstFuelApplication.getInstance().ismIsPinAdded() && PreferenceUtil.instance().hasKeyParam("LOG_OUT") && !PreferenceUtil.instance().getBooleanParam("LOG_OUT")) {
            validateUser(this);
        } else if (currentActivity instanceof MplEmailVerificationScreen) {
            ((MplEmailVerificationScreen) currentActivity).showSessionExpiredAlert();
        }
    }

    /**
     * Updates the app config values
     */
    public void updateAppConfigData() {
        UpDateConfigValues.updateConfigResponse();
    }

    public void callIntent() {
        // for showing Maintenance page just once.
        if (!PreferenceUtil.instance().getBooleanParam("IS_APP_TIMEDOUT")) {
            // CLEAR_TASK with NEW_TASK replaces the whole task with the maintenance screen. The
            // title and description travel as extras under these exact keys.
            Intent intent = new Intent(this, MplServerDownActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("App Maintenance Desc", $InternalALPlugin.getStringNoDefaultValue(this, R.string.app_maintenance_desc_text));
            intent.putExtra("App Maintenance Title", $InternalALPlugin.getStringNoDefaultValue(this, R.string.app_maintenance_title_text));
            startActivity(intent);
        }
    }

    public boolean isFingerprintPromptShown() {
        return fingerprintPromptShown;
    }

    /**
     * Calling Fingerprint popup.
     */
    public void showFingerprintPopup() {
        FingerPrintUtil.Companion.getInstance().biometricAuthentication(this, true);
    }

    /**
     * A static receiver with no activity reference. It acts only on a FINGERPRINT_ERROR_CANCELLED
     * action (case-insensitive) that carries the FINGERPRINT_PROMPT_SHOWN extra, and only when the
     * current activity is an MplCoreActivity, whose flag it then sets.
     */
    public static class FingerprintHelper extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equalsIgnoreCase("FINGERPRINT_ERROR_CANCELLED")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null && bundle.containsKey("FINGERPRINT_PROMPT_SHOWN") && FirstFuelApplication.getInstance().getmCurrentActivity() instanceof MplCoreActivity) {
                        applyFingerprintPromptShown((MplCoreActivity) FirstFuelApplication.getInstance().getmCurrentActivity(), bundle.getBoolean("FINGERPRINT_PROMPT_SHOWN"));
                    }
                }
            }
        }
    }

    public void setFingerprintPromptShown(boolean fingerprintPromptShown) {
        this.fingerprintPromptShown = fingerprintPromptShown;
    }

    /**
     * Initialize and Calling Fingerprint popup.
     */
    public void showBiometricPopupForActivity() {
        // The per-activity flag is cleared first, while the application-level flag below is set to
        // true before the prompt appears.
        setFingerprintPromptShown(false);
        BioMetricUtils bioMetricUtils = new BioMetricUtils(this);
        // A callback is attached only if the subclass implements BioMetricUtils.BiometricCallback;
        // the FingerPrintUtil.BiometricCallback this class implements does not meet that check.
        if (this instanceof BioMetricUtils.BiometricCallback) {
            bioMetricUtils.setBiometricCallback((BioMetricUtils.BiometricCallback) this);
        }
        FirstFuelApplication.getInstance().setmIsFingerprintPromptShown(true);
        executor = ContextCompat.getMainExecutor(this);
        // bioMetricUtils is the authentication callback, so every prompt result goes to it on the
        // main executor.
        biometricPrompt = new BiometricPrompt(this, executor, bioMetricUtils);
        // Only strong biometrics are allowed. Because device credentials are excluded, androidx
        // requires the negative button text, and build() throws without it.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle($InternalALPlugin.getStringNoDefaultValue(this, R.string.fingerprint_text))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .setNegativeButtonText($InternalALPlugin.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Initialize and Calling Fingerprint popup for a fragment.
     */
    public void showBiometricPopupForFragment(Fragment fragment) {
        setFingerprintPromptShown(false);
        BioMetricUtils bioMetricUtils = new BioMetricUtils(this);
        if (this instanceof BioMetricUtils.BiometricCallback) {
            bioMetricUtils.setBiometricCallback((BioMetricUtils.BiometricCallback) this);
        }
        FirstFuelApplication.getInstance().setmIsFingerprintPromptShown(true);
        executor = ContextCompat.getMainExecutor(this);
        // Identical to the activity variant except that the prompt is hosted by the given fragment
        // and follows its lifecycle.
        biometricPrompt = new BiometricPrompt(fragment, executor, bioMetricUtils);
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle($InternalALPlugin.getStringNoDefaultValue(this, R.string.fingerprint_text))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .setNegativeButtonText($InternalALPlugin.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * No-op defaults, so subclasses override only the callbacks they need.
     */
    @Override
    public void onFingerPrintSuccess() {
    }

    @Override
    public void onFingerPrintFailed() {
    }

    @Override
    public void onFingerPrintError() {
    }

    @Override
    public void onPasswordAuthentication() {
    }


    /**
     * Static so that the static FingerprintHelper can write the private field of the current
     * activity.
     */
    static void applyFingerprintPromptShown(MplCoreActivity activity, boolean value) {
        activity.fingerprintPromptShown = value;
    }

    /**
     * Method to Validate User
     */
    public void validateUser(Activity activity) {
        // The credentials are read from preferences even if they are unused when offline.
        String userId = PreferenceUtil.instance().getStringParam("USER_ID");
        String token = PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN");
        // Offline, any progress dialog is hidden and an alert is shown, and no request is sent.
        if (!Utility.isNetworkAvailable(activity)) {
            Utility.hideProgressDialog();
            Utility.showAlertMessage(activity, $InternalALPlugin.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.network_error_prompt2));
        } else {
            Utility.showProgressDialog(activity);
            AppFlagHolder.getInstance().setProgressBarShowed(false);
            // This activity is passed as the listener, so every outcome returns to one of the
            // onValidateUser callbacks below, whichever activity was passed in.
            UserNetworkManager.validateUser(activity, userId, token, this, true);
        }
    }

    /**
     * Method to call on Validate user response listener
     */
    @Override
    public void onValidateUserResponse(Response<CommonResponse> response) {
        Utility.hideProgressDialog();
        // The body is used without a null check. Status codes are compared as strings: "200" or
        // "861401" leads to PIN entry, "401" to a logout alert with the server message, and
        // anything else to generic handling.
        CommonResponse commonResponse = response.body();

        if (commonResponse.getStatusCode().equals("200")
                || commonResponse.getStatusCode().equals("861401")) {
            Utility.navigateToPinEntryScreen(this, "", true);
        } else if (commonResponse.getStatusCode().equals("401")) {
            Utility.logOutAlert(this, commonResponse.getMessage());
        } else {
            Utility.handleErrorForBaseResponseType(this, response);
        }
    }

    /**
     * Method to call on ValidateUser error response listener
     */
    @Override
    public void onValidateUserErrorResponse(Response<CommonResponse> response) {
        Utility.hideProgressDialog();
        CommonResponse errorResponse = null;
        try {
            // A missing error body becomes an empty string before parsing.
            String errorBody = response.errorBody() != null ? response.errorBody().string() : "";
            errorResponse = GsonUtil.fromJson(errorBody, CommonResponse.class);

            // Unlike the success path, "200" is not checked here, and 861401 alone leads to PIN
            // entry.
            if (errorResponse.getStatusCode().equals("401")) {
                Utility.logOutAlert(this, errorResponse.getMessage());
            } else if (errorResponse.getStatusCode().equals("861401")) {
                Utility.navigateToPinEntryScreen(this, "", true);
            } else {
                Utility.handleErrorForBaseResponseType(this, response);
            }
        } catch (IOException e) {
            AppLog.printLog("Exception", AppLog.getClassName(),
                    AppLog.getMethodName(), AppLog.getLineNumber(), e);
            // A failure to read the error body is treated as a forced logout with a fixed message.
            Utility.logOutAlert(this, $InternalALPlugin.getStringNoDefaultValue(this, R.string.logout_message_alert));
        }
    }

    /**
     * Method to handle failure
     *
     * @param error the failure cause
     */
    @Override
    public void onValidateUserFailure(Throwable error) {
        Utility.hideProgressDialog();

        // Any transport failure ends in the same logout alert, whatever the cause.
        Utility.logOutAlert(this, $InternalALPlugin.getStringNoDefaultValue(this, R.string.logout_message_alert));
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The plugin sees each view creation first; the superclass result is returned unchanged.
        $InternalALPlugin.onCreateView(name, context, attrs);
        return super.onCreateView(name, context, attrs);
    }

}
