/*
 * Splash screen that applies variant styling and the version label, prepares any supported payment
 * integrations, and moves on after a delay. The delay is posted on each resume and removed on each
 * pause, so leaving early cancels navigation and returning restarts the full wait.
 * navigateToNextScreen then opens the base screen or the tutorial depending on the stored
 * IS_FIRST_TIME flag, marks the application as launched from the splash, and finishes.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.NavigationUtils;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.validators.IntegrationValidator;

import java.util.UUID;

import org.json.JSONObject;

public class MplSplashScreenActivity extends Activity {

    /**
     * Runs navigateRunnable on the thread that created the activity.
     */
    private final Handler handler = new Handler();
    private final Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            navigateToNextScreen();
        }
    };

    private Branch branch;

    /* Initialises the Branch session and identity */
    private void initBranch() {

        // Use the Branch test instance in test mode
        branch = Branch.getTestInstance(this);
        // Test mode is switched on after the test instance is fetched; onStart calls this method
        // only on non-release builds.
        Branch.enableTestMode();

        // The session starts with the launch intent's data URI, and its result is only logged.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Logger2.log("BRANCH SDK", "initSession success");
                } else {
                    Logger2.log("BRANCH SDK", "initSession failure");
                }
            }
        }, this.getIntent().getData(), this);

        // A new random UUID is set as the identity on every call, so each splash visit uses a
        // different identity.
        branch.setIdentity("" + UUID.randomUUID(), new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error != null) {
                    Logger2.log("BRANCH SDK", "branch set Identity failed");
                } else {
                    Logger2.log("BRANCH SDK", "branch set Identity success");
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The timer starts before anything else, so the load time logged in onResume covers the
        // whole startup.
        UiUtils.startLoadTimer();
        // Portrait is forced only below Android O, and before super.onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_lyt);
        if (UiUtils.isTransparentHeaderBrand()) {
            UiUtils.setStatusBarColor(this, R.color.authorization_screenstatus_bar_clr);
        } else if (UiUtils.isDcVariant() || UiUtils.isSiteTrackingVariant()){
            UiUtils.setStatusBarColor(this, R.color.status_bar);
        }
        FirstFuelApplication.getInstance().setSplashShown(true);
        UiUtils.isNetworkAvailable(this);
        ImageView splashImage = findViewById(R.id.splash_iv);
        // The splash image is made visible only when QR scanning is disabled; otherwise the
        // layout's visibility stands.
        if (UiUtils.isQrScanDisabled()) {
            splashImage.setVisibility(View.VISIBLE);
        }
        TextView version = findViewById(R.id.version);
        // The isDcVariant and lowercase-currency variants prefix the build label; all other
        // variants show the bare version.
        if (UiUtils.isDcVariant()) {
            Sydalio.setText(version, Sydalio.getStringNoDefaultValue(this, R.string.build_txt) + " -" +
                    " " + Sydalio.getStringNoDefaultValue(this,
                    R.string.app_version_number));
        } else if (UiUtils.isLowercaseCurrencyVariant()) {
            Sydalio.setText(version, Sydalio.getStringNoDefaultValue(this,R.string.build_txt) + " -" +
                    " " + Sydalio.getStringNoDefaultValue(this,R.string.app_version_number));
        } else {
            Sydalio.setText(version, Sydalio.getStringNoDefaultValue(this, R.string.app_version_number));
        }
        // The version label is hidden in release builds and shown otherwise.
        if (AppConstants.RELEASE_BUILD) {
            version.setVisibility(View.GONE);
        } else {
            version.setVisibility(View.VISIBLE);
        }

        if (Config.isSamsungPaySupported()) {
            FirstFuelApplication.getInstance().prepareSamsungPay();
        }

        if (Config.isGooglePaySupported()) {
            FirstFuelApplication.getInstance().prepareGooglePay(this);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(navigateRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-posted on every resume and removed in onPause, so navigation happens only after 3000
        // ms of uninterrupted time in the foreground.
        handler.postDelayed(navigateRunnable, 3000);
        super.onResume();
        // Load time is logged on each resume, measured from startLoadTimer in onCreate.
        long value = UiUtils.getLoadTime();
        Bundle params = new Bundle();
        params.putString("time", String.valueOf(value));
        AnalyticsTracker.logEvent("load_time", params);
    }

    @Override
    protected void onStart() {
        Logger2.log("splash_onStart", "called");
        super.onStart();

        // Branch is initialised only outside release builds, while the integration validator runs
        // whenever refer-a-friend is supported.
        if (Config.referAFriendSupported()) {
            if (!AppConstants.RELEASE_BUILD) {
                initBranch();
            }

            IntegrationValidator.validate(this);
        }
    }

    private void navigateToNextScreen() {
        // A true IS_FIRST_TIME flag goes to the base screen. Otherwise how_to_fuel_shown is reset
        // and the tutorial opens, through NavigationUtils with id 1 when it is customised, or
        // directly.
        if (PreferenceStore.getInstance(this).
                getBoolean("IS_FIRST_TIME"
                )) {
            startActivity(new Intent(this, MplBaseActivity.class));
        } else {
            PreferenceStore.getInstance(this).putBoolean("how_to_fuel_shown",
                    false);
            if (Config.isCustomizedActivity(MplTutorialActivity.class)) {
                NavigationUtils.startCustomizedActivity(this, 1, null);
            } else {
                Intent intent = new Intent(this, MplTutorialActivity.class);
                startActivity(intent);
            }
        }
        FirstFuelApplication.getInstance().setLaunchedFromSplash(true);
        FirstFuelApplication.getInstance().setNewSession(true);


        // Finishing removes the splash from the back stack after either route.
        finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

}
