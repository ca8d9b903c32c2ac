/*
 * Asks the user for location access in two layers, the system runtime permission and an in-app
 * allow/deny dialog, and then routes to the next screen. The continue button calls
 * requestLocationPermission. The answer to its system prompt arrives in onRequestPermissionsResult
 * under request code 10. A grant, or a permission that is already held, leads to
 * proceedAfterPermission, which shows the custom dialog unless the stored IS_GEO_LOCATION_SET flag
 * is already true. The allow, deny and permission-result paths write the shared PreferenceStore
 * flags IS_GEO_LOCATION_SET, IS_QR_CODE_SET and IS_LOCATION_SHOWN before leaving. The
 * fromFuelFinder and fromDashboard extras pick the destination: an onboarding screen (location
 * identify, QR scan or no-stations), a new fuel finder screen, or RESULT_OK back to the caller.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;

/**
 * Acts as the click listener for the continue button and for the dialog's allow and deny buttons.
 * It also listens to zoomInAnimation, so the end of that animation can start the cloud animation.
 */
public class MplLocationActivity extends MplCoreActivity implements View.OnClickListener,
        Animation.AnimationListener {

    private MplTextView headerText = null;

    private ImageView backgroundImage;

    private MplTextView locationTitleText;

    /**
     * Read from the action_fuel_finder extra; when true, exits go back into the fuel finder flow
     * instead of continuing onboarding.
     */
    private boolean fromFuelFinder;

    private Animation zoomInAnimation = null;

    private Animation moveAnimation = null;

    private ImageView settingsIcon = null;

    private ImageView cloudImage = null;

    /**
     * Rebuilt on every showLocationDialog call; onAllowClicked and onDenyClicked dismiss it and
     * are reached only through its buttons.
     */
    private Dialog permissionDialog;

    private boolean dialogShowing = false;
    /**
     * Read from the FROM_DASHBOARD extra and consulted only when fromFuelFinder is true: true
     * starts a new fuel finder screen, false returns RESULT_OK to the caller.
     */
    private boolean fromDashboard;
    private TextView subtitleText;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio supply localized strings to this activity's
        // resources.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Analytics are sent only for the primary flow or the secondary tracking brand; other brands
     * send nothing here.
     */
    private void trackStartupState() {
        if (UiUtils.isPrimaryFlow() || UiUtils.isSecondaryTrackingBrand()) {
            (new AnalyticsTracker()).init(getApplicationContext());
            (new AnalyticsTracker()).trackLocationScreenView(true);
        }
    }

    /**
     * Request fine and coarse location permission
     */
    private void requestLocationPermission() {
        // The prompt is requested only when neither fine nor coarse access is held; holding either
        // one goes straight to proceedAfterPermission. Request code 10 must match the case handled
        // in onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);

        } else {
            proceedAfterPermission();
        }
    }

    /**
     * Handles the dialog's deny button. It records that location was declined and that QR entry is
     * set, and clears dialogShowing so back works again. Outside the fuel finder flow it opens the
     * no-stations or QR scan screen; inside it, it opens the fuel finder or returns RESULT_OK.
     */
    private void onDenyClicked() {
        PreferenceStore.getInstance(this).putBoolean("is_location_popup_shown", true);
        PreferenceStore.getInstance(this).putBoolean("IS_QR_CODE_SET", true);
        PreferenceStore.getInstance(this).putBoolean("IS_GEO_LOCATION_SET", false);
        PreferenceStore.getInstance(this).putBoolean("IS_LOCATION_SHOWN", true);
        dialogShowing = false;

        permissionDialog.dismiss();
        if (!fromFuelFinder) {
            Intent intent;

            if (UiUtils.showsNoStationsScreen()) {
                intent = new Intent(this, MplNoStationsFound.class);
            } else {
                intent = new Intent(this, MplQRCodeScanActivity.class);
            }
            // The stored user id is reported before onboarding moves on to the QR or no-stations
            // screen.
            trackUserId();

            intent.putExtra("from_allow_location", true);

            startActivity(intent);

            finish();
        } else {
            if (fromDashboard) {
                Intent intentFuelFinder = new Intent(this, MplFuelFinderActivity.class);
                startActivity(intentFuelFinder);
            } else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Sends the USER_ID stored in PreferenceStore, for the same brands that trackStartupState
     * covers.
     */
    private void trackUserId() {
        if (UiUtils.isPrimaryFlow() || UiUtils.isSecondaryTrackingBrand()) {
            (new AnalyticsTracker()).init(this);
            (new AnalyticsTracker()).trackUserId(PreferenceStore.getInstance(this).getString("USER_ID"), true);
        }
    }

    /**
     * Mirrors onDenyClicked with the flags inverted: IS_GEO_LOCATION_SET true and IS_QR_CODE_SET
     * false, so a later proceedAfterPermission skips the dialog. Outside the fuel finder flow it
     * continues to MplLocationIdentifyActivity with a fade.
     */
    private void onAllowClicked() {
        PreferenceStore.getInstance(this).putBoolean("is_location_popup_shown", true);
        PreferenceStore.getInstance(this).putBoolean("IS_GEO_LOCATION_SET", true);
        PreferenceStore.getInstance(this).putBoolean("IS_QR_CODE_SET", false);
        PreferenceStore.getInstance(this).putBoolean("IS_LOCATION_SHOWN", true);
        dialogShowing = false;
        permissionDialog.dismiss();
        if (fromFuelFinder) {
            if (fromDashboard) {
                Intent intentFuelFinder = new Intent(this, MplFuelFinderActivity.class);
                startActivity(intentFuelFinder);
            } else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        } else {
            Intent locationActivityIdentify = new Intent(this, MplLocationIdentifyActivity.class);
            startActivity(locationActivityIdentify);
            finish();

            // Called after finish, so the fade replaces the default transition for this exit.
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }
    }

    /**
     * Runs once a location permission is held. A false IS_GEO_LOCATION_SET means the in-app dialog
     * has not been accepted, so the dialog is shown and routing waits for its buttons. Otherwise
     * it routes to the same destinations as onAllowClicked, using slides on the fuel finder paths.
     * For example, after a fresh system grant, onRequestPermissionsResult has already set the flag
     * to true, so the dialog is skipped and location identify opens.
     */
    private void proceedAfterPermission() {
        Intent intent;
        if (!PreferenceStore.getInstance(this).getBoolean("IS_GEO_LOCATION_SET")) {
            showLocationDialog();
        } else {
            if (!fromFuelFinder) {
                if (PreferenceStore.getInstance(this).getBoolean("IS_GEO_LOCATION_SET")) {
                    Intent locationActivity = new Intent(MplLocationActivity.this, MplLocationIdentifyActivity.class);
                    startActivity(locationActivity);
                    finish();

                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);

                } else {
                    if (UiUtils.showsNoStationsScreen()) {
                        intent = new Intent(this, MplNoStationsFound.class);
                    } else {
                        intent = new Intent(this, MplQRCodeScanActivity.class);
                    }

                    intent.putExtra("unable_to_locate", false);
                    startActivity(intent);
                    finish();
                }
            } else {
                if (fromDashboard) {
                    Intent intentFuelFinder = new Intent(this, MplFuelFinderActivity.class);
                    startActivity(intentFuelFinder);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }

        }
    }

    /**
     * Initializing views
     */
    private void initViews() {
        // The status bar color is set for three brand groups. Only the transparent-header brand
        // also clears the header background, and that layout is null-checked before use.
        if (UiUtils.isTransparentHeaderBrand()) {
            UiUtils.setStatusBarColor(MplLocationActivity.this, R.color.tutorial_status_bar_color);
            RelativeLayout headerLayout = findViewById(R.id.location_header_lyt);
            if (null != headerLayout) {
                headerLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if ((UiUtils.isPrimaryFlow() || UiUtils.isErrorTitleBrand())) {
            UiUtils.setStatusBarColor(MplLocationActivity.this, R.color.tutorial_status_bar_color);
        } else if (UiUtils.isSecondaryTrackingBrand()) {
            UiUtils.setStatusBarColor(MplLocationActivity.this, R.color.tutorial_status_bar_color);
        }
        // Animation assignments
        moveAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.move);
        // The animation must be loaded before the listener is attached below and before
        // positionSettingsIcon starts it, so initViews has to run first in onCreate.
        zoomInAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_in);

        settingsIcon = findViewById(R.id.location_settings_icon);

        backgroundImage = findViewById(R.id.location_setting_bkg_img);
        cloudImage = findViewById(R.id.location_setting_cloud_img);

        MplButton continueButton = findViewById(R.id.location_continue_btn);

        headerText = findViewById(R.id.header_text);
        locationTitleText = findViewById(R.id.location_setting_title);


        // These brands show the location title in the error color.
        if ((UiUtils.isErrorTitleBrand()) || (UiUtils.isPrimaryFlow())
                || UiUtils.isSecondaryTrackingBrand()) {
            locationTitleText.setTextColor(getResources().getColor(R.color.error));
        }

        subtitleText = findViewById(R.id.location_subtitle_tv);

        if (null != continueButton) {
            continueButton.setOnClickListener(this);
        }

        // Setting animation listeners
        zoomInAnimation.setAnimationListener(this);
    }

    private void positionSettingsIcon() {
        settingsIcon.setVisibility(View.VISIBLE);
        // Starting the zoom on the icon leads to onAnimationEnd, which then moves the cloud.
        settingsIcon.startAnimation(zoomInAnimation);

        DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixel offsets chosen by exact densityDpi. For example, 420 dpi gives
        // left 330 and top 100, while an unlisted density such as 240 falls to the default of left
        // 300 and top 100.
        switch (displaymetrics.densityDpi) {
            case 420:
                params.setMargins(330, 100, 0, 0);
                break;
            case 480:
                params.setMargins(300, 100, 0, 0);
                break;
            case 320:
                params.setMargins(200, 350, 0, 0);
                break;

            case 640:
                params.setMargins(430, 150, 0, 0);
                break;

            case 560:
                params.setMargins(400, 110, 0, 0);
                break;

            default:
                params.setMargins(300, 100, 0, 0);
                break;
        }

        settingsIcon.setLayoutParams(params);
    }

    private void showLocationDialog() {
        // While this flag is true, onBackPressed does nothing. onAllowClicked and onDenyClicked reset it.
        dialogShowing = true;


        permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(R.layout.location_custom_dialog);
        // Touching outside does not close the dialog, so the allow and deny buttons are the way
        // forward.
        permissionDialog.setCanceledOnTouchOutside(false);

        Button denyButton = permissionDialog.findViewById(R.id.deny_btn);
        Button allowButton = permissionDialog.findViewById(R.id.allow_btn);
        denyButton.setOnClickListener(this);
        allowButton.setOnClickListener(this);
        permissionDialog.show();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Chains the cloud movement to the end of the settings icon zoom; zoomInAnimation is the
        // only animation with this activity as its listener.
        cloudImage.startAnimation(moveAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Back is ignored while the custom dialog flag is set. Otherwise the screen finishes, the
     * application records that the location screen was closed, and a fade is applied.
     */
    @Override
    public void onBackPressed() {
        if (!dialogShowing) {
            super.onBackPressed();

            FirstFuelApplication.getInstance().setLocationScreenClosed(true);

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from both the activity layout and the dialog arrive here and are told apart by
        // view id.
        switch (view.getId()) {

            case R.id.location_continue_btn:

                requestLocationPermission();

                break;

            case R.id.allow_btn:
                onAllowClicked();
                break;

            case R.id.deny_btn:
                onDenyClicked();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_setting_lyt);

        initViews();
        // Reuses onNewIntent to read the launch extras into fromFuelFinder and fromDashboard. It
        // runs after initViews, so backgroundImage is already found when the fuel finder drawable
        // is swapped in.
        onNewIntent(getIntent());

        fromFuelFinder = getIntent().getBooleanExtra("action_fuel_finder", false);

        // Brands with neither a transparent header nor a no-stations screen get the animated cloud
        // and settings icon. The others keep a static background, replaced by the nearby image
        // when coming from the fuel finder.
        if (!UiUtils.isTransparentHeaderBrand() && !UiUtils.showsNoStationsScreen()) {
            cloudImage.setVisibility(View.VISIBLE);

            positionSettingsIcon();
        } else {
            if (fromFuelFinder) {
                if (backgroundImage != null) {
                    backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.locate_near_by));
                }
            }
        }

        trackStartupState();

    }

    /**
     * Called by onCreate with the launch intent and by the system for later intents; it refreshes
     * both routing flags and, for the static-background brands, the background image.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        fromFuelFinder = intent.getBooleanExtra("action_fuel_finder", false);
        fromDashboard = intent.getBooleanExtra("FROM_DASHBOARD", false);

        if (UiUtils.isTransparentHeaderBrand() || UiUtils.showsNoStationsScreen()) {
            if (fromFuelFinder) {
                if (backgroundImage != null) {
                    backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.locate_near_by));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Handles the answer to the request made in requestLocationPermission; the popup-shown
            // flag is written whether the user granted or denied.
            case 10: {
                PreferenceStore.getInstance(this).putBoolean("is_location_popup_shown", true);


                // An empty result array, as from an interrupted request, counts as a denial. Only
                // the first entry, the fine-location result, is checked because fine was listed
                // first in the request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    PreferenceStore.getInstance(this).putBoolean("IS_GEO_LOCATION_SET", true);
                    (new AnalyticsTracker()).init(this.getApplicationContext());
                    (new AnalyticsTracker()).trackGeoLocationEnabled("Yes", true);
                    (new AnalyticsTracker()).trackLocationPermission("Yes", true);

                    proceedAfterPermission();
                } else {
                    (new AnalyticsTracker()).init(this.getApplicationContext());
                    (new AnalyticsTracker()).trackLocationPermission("No", true);

                    // Writes the same denial flags as onDenyClicked, so the QR route is used
                    // afterwards.
                    PreferenceStore.getInstance(this).putBoolean("IS_QR_CODE_SET", true);
                    PreferenceStore.getInstance(this).putBoolean("IS_GEO_LOCATION_SET", false);
                    PreferenceStore.getInstance(this).putBoolean("IS_LOCATION_SHOWN", true);

                    // Fuel finder exits use a slide transition; outside that flow the user id is
                    // tracked and the no-stations or QR screen opens.
                    if (fromFuelFinder) {
                        if (fromDashboard) {
                            Intent intentFuelFinder = new Intent(this, MplFuelFinderActivity.class);
                            startActivity(intentFuelFinder);
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Intent intent;

                        if (UiUtils.showsNoStationsScreen()) {
                            intent = new Intent(this, MplNoStationsFound.class);
                        } else {
                            intent = new Intent(this, MplQRCodeScanActivity.class);

                        }

                        trackUserId();
                        startActivity(intent);

                    }
                    // This one finish covers both fuel finder and QR/no-stations paths. In the
                    // dashboard case the fuel finder is started and this screen still closes.
                    finish();
                }
                return;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Text is set on every resume, so the Sydalio strings are reapplied each time the screen
        // returns to the front.
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(
                getResources(), R.string.loc_screen_title));

        // When coming from the fuel finder, the title and subtitle keep the text the layout
        // provides.
        if (!fromFuelFinder) {
            Sydalio.setText(locationTitleText, Sydalio.getStringNoDefaultValue(
                    this, R.string.location_title_fueling));
            Sydalio.setText(subtitleText, Sydalio.getStringNoDefaultValue(
                    this, R.string.loc_subtitle));
        }
    }

}
