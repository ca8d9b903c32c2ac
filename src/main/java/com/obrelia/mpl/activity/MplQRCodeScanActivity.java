/*
 * Screen that launches a barcode capture activity and turns a scanned QR value into a pump
 * selection. onCreate reads the entry flags from the Intent, binds views, then sets the hint texts
 * from those flags, the scan-mode switches in UiUtils, the camera and location permissions and the
 * IS_GEO_LOCATION_SET preference. A tap on the scan button disables it, logs an analytics event,
 * then either asks for the camera permission (request 100) or starts the scanner (request 101).
 * onActivityResult takes the text after the first '=' and after the last ',' of the scanned value,
 * resets the app-wide pump selection and opens MplPumpSelectionActivity with them. The scan button
 * is enabled again in onActivityResult and onResume.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.model.pump.SelectedResource;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.google.android.gms.vision.barcode.Barcode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Request codes used here: 101 for the scanner result, 100 for the camera permission and 10 for
 * the location permissions; each must match its handler in onActivityResult or
 * onRequestPermissionsResult.
 */
public class MplQRCodeScanActivity extends MplCoreActivity implements View.OnClickListener {

    /**
     * Hint shown when scanning from the vehicle is suggested; its text and visibility are set both
     * in bindViews and in updateVisibility.
     */
    private TextView vehicleTextView;
    /**
     * Tappable link at the bottom that leads to the location permission request or to the system
     * location settings.
     */
    private TextView bottomTextView;
    private TextView headerText;
    private ImageButton backButton;
    /**
     * Read from the "unable_to_locate" extra in onCreate before the views are bound, because
     * bindViews and updateVisibility branch on it.
     */
    private boolean unableToLocate;
    /**
     * Sent on to the scanner, and decides whether this screen stays in the back stack after a
     * successful scan.
     */
    private boolean fromPumpScreen;
    /**
     * When true, updateVisibility uses the location-identification texts; it takes precedence over
     * fromAllowLocation if both are set.
     */
    private boolean fromLocationIdentification = false;
    private boolean fromAllowLocation = false;
    /**
     * Shown when the camera permission is missing; cameraAccessEnabledText usually shows in its
     * place once the permission is granted.
     */
    private TextView cameraAccessMsg;
    private TextView cameraAccessEnabledText;
    private Button scanButton;

    /**
     * Method to hold Intent extra's into fields
     */
    private void readIntentExtras() {
        // Each flag is read only when its key is present, so a missing key leaves the field at its
        // false default.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("FROM_PUMP_SCREEN")) {
                fromPumpScreen = bundle.getBoolean("FROM_PUMP_SCREEN", false);
            }
            if (bundle.containsKey("from_location_identification")) {
                fromLocationIdentification = bundle.getBoolean("from_location_identification", false);
            }
            if (bundle.containsKey("from_allow_location")) {
                fromAllowLocation = bundle.getBoolean("from_allow_location", false);
            }
        }
    }

    /**
     * Runs only when the IS_GEO_LOCATION_SET preference is true; it prefers the selected site's
     * name and falls back to the PUMP_NAME extra, leaving the header as bindViews set it when
     * neither exists.
     */
    private void showSiteName() {
        if (PreferenceStore.getInstance(this).getBoolean("IS_GEO_LOCATION_SET")) {
            if (FirstFuelApplication.getSelectedSite() != null) {
                headerText.setVisibility(View.VISIBLE);
                Sydalio.setText(headerText, FirstFuelApplication.getSelectedSite().getSiteName());
            } else {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.containsKey("PUMP_NAME")) {
                    headerText.setVisibility(View.VISIBLE);
                    Sydalio.setText(headerText, bundle.getString("PUMP_NAME"));
                }
            }
        }
    }

    /**
     * Later blocks in this method write the same views again, so the order of the steps decides
     * the final text and visibility; bottomTextView in particular ends up decided by the GPS and
     * permission checks at the end.
     */
    private void updateVisibility() {

        // Example: with unableToLocate true and location-ID scanning enabled, the hint shows
        // qr_scan_location_disabled_error; if only GPS scanning is enabled it shows
        // scan_msg_gps_disabled instead.
        if (unableToLocate || fromPumpScreen) {
            vehicleTextView.setVisibility(View.VISIBLE);
            if (UiUtils.isLocationIdScanEnabled()) {
                Sydalio.setText(vehicleTextView, Sydalio.getStringNoDefaultValue(this, R.string.qr_scan_location_disabled_error));
            } else if (UiUtils.isGpsScanEnabled()) {
                Sydalio.setText(vehicleTextView, Sydalio.getStringNoDefaultValue(this, R.string.scan_msg_gps_disabled));
            } else {
                Sydalio.setText(vehicleTextView, Sydalio.getStringNoDefaultValue(this, R.string.msg_gps_disabled));
            }
        } else {
            // On a normal entry the vehicle hint is shown unless both GPS scanning and location-ID
            // scanning are enabled.
            if (!UiUtils.isGpsScanEnabled() || !UiUtils.isLocationIdScanEnabled()) {
                vehicleTextView.setVisibility(View.VISIBLE);
                Sydalio.setText(vehicleTextView, Sydalio.getStringNoDefaultValue(this, R.string.scan_from_vehicle_text));
            }
        }

        if (!unableToLocate) {
            Sydalio.setText(bottomTextView, Sydalio.getStringNoDefaultValue(this, R.string.qr_code_turn_location_text));
            bottomTextView.setTextColor(ContextCompat.getColor(MplQRCodeScanActivity.this, R.color.colorLink));
            bottomTextView.setVisibility(View.VISIBLE);
        } else {
            bottomTextView.setVisibility(View.INVISIBLE);
        }

        // This replaces the visibility set just above: with the geo-location preference set the
        // link is hidden, otherwise it is shown.
        boolean isGeoLocationSet = PreferenceStore.getInstance(MplQRCodeScanActivity.this).getBoolean("IS_GEO_LOCATION_SET");
        bottomTextView.setVisibility(isGeoLocationSet?View.INVISIBLE:View.VISIBLE);

        // Coming from the pump screen the vehicle hint is hidden and one of the two camera texts
        // is shown, depending on whether the camera permission is granted.
        if (fromPumpScreen) {
            vehicleTextView.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraAccessMsg.setVisibility(View.INVISIBLE);
                cameraAccessEnabledText.setVisibility(View.VISIBLE);
                if (UiUtils.isGpsScanEnabled() || UiUtils.isLocationIdScanEnabled() || UiUtils.isPartnerApp()) {
                    Sydalio.setText(cameraAccessEnabledText, Sydalio.getStringNoDefaultValue(this, R.string.scan_qr_from_vehicle));
                }
            } else if (ContextCompat.checkSelfPermission(MplQRCodeScanActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                cameraAccessMsg.setVisibility(View.VISIBLE);
                cameraAccessEnabledText.setVisibility(View.INVISIBLE);
                if (UiUtils.isGpsScanEnabled() || UiUtils.isLocationIdScanEnabled() || UiUtils.isPartnerApp()) {
                    Sydalio.setText(cameraAccessMsg, Sydalio.getStringNoDefaultValue(this, R.string.msg_allow_camera));
                }
            }
        }

        // These two entry flags override both the vehicle hint and the enabled-access text with
        // fixed strings.
        if (fromLocationIdentification) {
            vehicleTextView.setVisibility(View.VISIBLE);
            cameraAccessEnabledText.setVisibility(View.VISIBLE);
            Sydalio.setText(vehicleTextView, Sydalio.getStringNoDefaultValue(this, R.string.scan_msg_gps_disabled));
            Sydalio.setText(cameraAccessEnabledText, Sydalio.getStringNoDefaultValue(this, R.string.scan_qr_from_vehicle));
        } else if (fromAllowLocation) {
            vehicleTextView.setVisibility(View.VISIBLE);
            cameraAccessEnabledText.setVisibility(View.VISIBLE);
            Sydalio.setText(vehicleTextView, Sydalio.getStringNoDefaultValue(this, R.string.allow_qr_code_permission));
            Sydalio.setText(cameraAccessEnabledText, Sydalio.getStringNoDefaultValue(this, R.string.allow_camera_access));
        }else {

            // Example: unableToLocate false, API 30, camera granted and the geo preference set
            // gives enabled text visible, vehicle hint hidden and the camera message hidden.
            if ((unableToLocate || Build.VERSION.SDK_INT < 23 ||
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        && PreferenceStore.getInstance(MplQRCodeScanActivity.this).getBoolean("IS_GEO_LOCATION_SET")) {
                    vehicleTextView.setVisibility(View.INVISIBLE);
                    cameraAccessEnabledText.setVisibility(View.VISIBLE);
                    cameraAccessMsg.setVisibility(View.INVISIBLE);
                }

            // Only when the camera is still missing on API 23 or later, the screen was opened
            // after a failed locate, a scan mode is enabled and the geo preference is set, the
            // enabled-access text asks for the camera permission.
            if ((UiUtils.isGpsScanEnabled() || UiUtils.isLocationIdScanEnabled()) && unableToLocate &&
                    Build.VERSION.SDK_INT >= 23 &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && PreferenceStore.getInstance(this).getBoolean("IS_GEO_LOCATION_SET")) {
                cameraAccessEnabledText.setVisibility(View.VISIBLE);
                Sydalio.setText(cameraAccessEnabledText,
                        Sydalio.getStringNoDefaultValue(this, R.string.msg_allow_camera));
            }
        }

        // GPS provider state is checked first; the permission check below then decides whether
        // that state is used.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSDisabled;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            bottomTextView.setVisibility(View.INVISIBLE);
            isGPSDisabled = false;
        } else {
            bottomTextView.setVisibility(View.VISIBLE);
            isGPSDisabled = true;
        }

        // Example: GPS on but neither fine nor coarse location granted leaves the link visible;
        // GPS on with either one granted hides it; GPS off always shows it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            bottomTextView.setVisibility(View.VISIBLE);
        } else {
            if (isGPSDisabled) {
                bottomTextView.setVisibility(View.VISIBLE);
            } else {
                bottomTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Method to bind views from xml layouts
     */
    private void bindViews() {

        vehicleTextView = findViewById(R.id.scan_qrcode_from_vehicle_tv);

        bottomTextView = findViewById(R.id.scan_qrcode_bottom_tv);

        // Starting text for the bottom link; updateVisibility replaces it with
        // qr_code_turn_location_text when unableToLocate is false.
        Sydalio.setText(bottomTextView, Sydalio.getStringNoDefaultValue(this, R.string.enhance_code_turn_location_text));

        cameraAccessMsg = findViewById(R.id.txtCameraAccessMsg);
        cameraAccessEnabledText = findViewById(R.id.camera_location_access_enabled_txt);

        // The info icon opens the explanation dialog through onClick.
        ImageView scanQRCodeInfoIcon = findViewById(R.id.scan_qrcode_info_icon);
        // Set Click Listener
        scanQRCodeInfoIcon.setOnClickListener(this);

        headerText = findViewById(R.id.header_text);
        // Themed or location-ID layouts recolour the status bar, make the header background
        // transparent when that layout exists, and show the header text; otherwise the header text
        // takes no space.
        if (UiUtils.hasThemedHeader() || UiUtils.isLocationIdScanEnabled()) {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout headerLyt = findViewById(R.id.header_lyt);
            if (headerLyt != null) {
                headerLyt.setBackgroundColor(Color.TRANSPARENT);
            }
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);
        }

        backButton = findViewById(R.id.header_back_btn);
        scanButton = findViewById(R.id.qr_code_scan_btn);
        // The button is made clickable here because onClick disables it until a scan result or
        // onResume arrives.
        scanButton.setClickable(true);

        // Set Click Listener
        scanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bottomTextView.setOnClickListener(this);

        // Normal entry: camera texts are set from the current camera permission before
        // updateVisibility runs.
        if (!unableToLocate && !fromPumpScreen) {
            if (Build.VERSION.SDK_INT >= 23 &&
                    ContextCompat.checkSelfPermission(MplQRCodeScanActivity.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                // With both GPS and location-ID scanning enabled, the missing-camera prompt goes
                // into the enabled-access text; otherwise the separate camera message is shown.
                if (UiUtils.isGpsScanEnabled() && UiUtils.isLocationIdScanEnabled()) {
                    cameraAccessEnabledText.setVisibility(View.VISIBLE);
                    Sydalio.setText(cameraAccessEnabledText, Sydalio.getStringNoDefaultValue(this, R.string.allow_camera_access));
                } else {
                    cameraAccessMsg.setVisibility(View.VISIBLE);
                    cameraAccessEnabledText.setVisibility(View.INVISIBLE);
                }
            } else {

                cameraAccessEnabledText.setVisibility(View.VISIBLE);
                Sydalio.setText(cameraAccessEnabledText, Sydalio.getStringNoDefaultValue(this, R.string.scan_qr_from_vehicle));
                cameraAccessMsg.setVisibility(View.INVISIBLE);
                vehicleTextView.setVisibility(View.INVISIBLE);
            }
        } else if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(MplQRCodeScanActivity.this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
            cameraAccessMsg.setVisibility(View.INVISIBLE);
            cameraAccessEnabledText.setVisibility(View.VISIBLE);
            if (UiUtils.isGpsScanEnabled() || UiUtils.isLocationIdScanEnabled() ||
                    UiUtils.isPartnerApp()) {

                Sydalio.setText(cameraAccessEnabledText, Sydalio.getStringNoDefaultValue(this, R.string.scan_qr_from_vehicle));
            }
        } else if (ContextCompat.checkSelfPermission(MplQRCodeScanActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            cameraAccessMsg.setVisibility(View.VISIBLE);
            cameraAccessEnabledText.setVisibility(View.INVISIBLE);
            if (!UiUtils.isCameraMessageFixed()) {
                Sydalio.setText(cameraAccessMsg, Sydalio.getStringNoDefaultValue(this, R.string.allow_camera_access));
            }
        }
    }

    /**
     * To register the user session
     */
    private void registerUserSession() {
        // Only partner builds or location-ID scanning attach the stored USER_ID to analytics.
        if (UiUtils.isPartnerApp() || UiUtils.isLocationIdScanEnabled()) {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(this);
            analyticsTracker = new AnalyticsTracker();
            analyticsTracker.setUserId(PreferenceStore.getInstance(this).getString("USER_ID"), true);
        }
    }

    /**
     * Method to go with Barcode scanning activity
     */
    private void startBarcodeScan() {
        // Result arrives in onActivityResult under request 101; FROM_PUMP_SCREEN is forwarded so
        // the scanner knows the entry path.
        Intent intent = new Intent(this, MplBarCodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("FROM_PUMP_SCREEN", fromPumpScreen);
        intent.putExtra("FROM_QRCODE_SCREEN", true);
        startActivityForResult(intent, 101);
    }

    /*to request location permission*/
    private void requestLocationPermission() {
        // Asks only when neither fine nor coarse location is granted; the answer comes back under
        // request code 10.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new
                            String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    10);
        }
    }

    /**
     * Method to show information dialog
     */
    private void showInfoDialog() {
        // Dialog without a title that shows the scan_QR_subtitle5 text and closes on its Got it
        // button.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.account_info_dialog);
        TextView txtInfo = dialog.findViewById(R.id.account_info_text);
        String subText = "";
        String mainText = Sydalio.getStringNoDefaultValue(this, R.string.scan_QR_subtitle5);
        Sydalio.setText(txtInfo, Sydalio.getString(mainText, subText));

        Button dialogGotItButton = dialog.findViewById(R.id.info_dialog_gotit_btn);
        dialogGotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The animation style is set on the window attributes before show so the opening uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogUpwardAnimation;
        dialog.show();
    }

    /**
     * Lint is suppressed because super.onActivityResult is not called here.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            // Only the scanner request carrying a SCAN_RESULT extra is parsed; any other result
            // just re-enables the scan button at the end.
            if (requestCode == 101 && data != null && data.hasExtra("SCAN_RESULT")) {
                Barcode barcode = data.getParcelableExtra("SCAN_RESULT");
                // The scanned text must contain AppConstants.QR_CODE_URL; anything else shows the
                // QR-code error message.
                String strBarCodeUrl = barcode.displayValue.trim();

                if (strBarCodeUrl.contains(AppConstants.QR_CODE_URL)) {
                    // Spaces are removed so the index searches below see one continuous string.
                    String sourceStringQR = strBarCodeUrl.replace(" ", "");
                    // Outside partner and GPS-scan modes parsing is lenient: missing parts just
                    // leave the extras out rather than failing.
                    if (!UiUtils.isPartnerApp() && !UiUtils.isGpsScanEnabled()) {
                        String latLng;
                        String pumpResource;
                        if (UiUtils.isLocationIdScanEnabled()) {
                            // Location-ID mode keeps the part between the first and second '=' up
                            // to its first comma; for "x=L42,3" that gives "L42", and no pump
                            // number is passed.
                            String[] locationParts = sourceStringQR.split("=");
                            latLng = locationParts.length > 1 ? locationParts[1].split(",")[0] : null;
                            pumpResource = null;
                        } else {
                            // indexOf returns -1 when there is no '=', so the +1 gives 0 and the
                            // check below rejects it.
                            int latestarting = sourceStringQR.indexOf('=');
                            latestarting = latestarting + 1;

                            int endindex = 0, resEndIndex = 0;

                            // Without a comma both end indexes stay 0, so the range check fails
                            // and both values become null.
                            if (sourceStringQR.contains(",")) {
                                endindex = sourceStringQR.indexOf(",");
                                resEndIndex = sourceStringQR.lastIndexOf(",");
                                resEndIndex = resEndIndex + 1;
                            }
                            // Example: "x=L1,P2" gives latestarting 2, endindex 4 and resEndIndex
                            // 5, so latLng is "L1" and pumpResource is "P2".
                            if (latestarting > 0 && latestarting < endindex) {
                                latLng = sourceStringQR.substring(latestarting, endindex);
                                pumpResource = sourceStringQR.substring(resEndIndex);
                            } else {
                                pumpResource = null;
                                latLng = null;
                            }
                        }
                        // Clears the previous pump choice (index -1) so the selection screen
                        // starts fresh, and marks an existing fuel session as started.
                        FirstFuelApplication.getInstance().setSelectedResource((SelectedResource) null);
                        FirstFuelApplication.getInstance().setSelectedPumpIndex(-1);
                        if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                            FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                        }
                        Intent pumpIntent = new Intent(this, MplPumpSelectionActivity.class);
                        // Null or empty values are not put into the Intent, so the selection
                        // screen sees those extras as absent.
                        if (!TextUtils.isEmpty(pumpResource)) {
                            pumpIntent.putExtra("pump_number", pumpResource);
                        }
                        if (!TextUtils.isEmpty(latLng)) {
                            pumpIntent.putExtra("Location_ID", latLng);
                        }
                        pumpIntent.putExtra("FROM_QRCODE_SCREEN", true);
                        pumpIntent.putExtra("IS_FROM_PAYMENT_SCREEN", false);
                        // This preference later makes the header back button open MplBaseActivity
                        // instead of going back.
                        PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", true);
                        startActivity(pumpIntent);
                        // When opened from the pump screen this activity stays in the back stack;
                        // otherwise it is finished.
                        if (!fromPumpScreen) {
                            finish();
                        }
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        // Partner and GPS-scan modes need both parts: with no comma endindex is
                        // -1, the range check fails and the error message is shown.
                        int latestarting = sourceStringQR.indexOf('=');
                        latestarting = latestarting + 1;
                        int endindex = sourceStringQR.indexOf(",");
                        int resEndIndex = sourceStringQR.lastIndexOf(",");
                        resEndIndex = resEndIndex + 1;

                        if (latestarting > 0 && latestarting < endindex) {
                            String latLng = sourceStringQR.substring(latestarting, endindex);
                            String pumpResource = sourceStringQR.substring(resEndIndex);
                            FirstFuelApplication.getInstance().setSelectedResource((SelectedResource) null);
                            FirstFuelApplication.getInstance().setSelectedPumpIndex(-1);
                            if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                                FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                            }
                            // Unlike the lenient path, this Intent always carries both extras and
                            // does not add FROM_QRCODE_SCREEN.
                            Intent pumpIntent = new Intent(this, MplPumpSelectionActivity.class);
                            pumpIntent.putExtra("pump_number", pumpResource);
                            pumpIntent.putExtra("Location_ID", latLng);
                            pumpIntent.putExtra("IS_FROM_PAYMENT_SCREEN", false);
                            PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", true);
                            startActivity(pumpIntent);
                            if (!fromPumpScreen) {
                                finish();
                            }
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            UiUtils.showMessage((Context) this,
                                    Sydalio.getStringNoDefaultValue(this, R.string.qrcode_err_message),
                                    "");
                        }
                    }
                } else {
                    UiUtils.showMessage((Context) this, Sydalio.getStringNoDefaultValue(this, R.string.qrcode_err_message), "");
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (!UiUtils.isNetworkAvailable((Context) this)) {
                UiUtils.showToast(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
            }
        }
        // Runs for every result, undoing the disable done when the scan button was tapped.
        scanButton.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Partner data, source and callback held by the application are cleared after the default
        // back handling.
        FirstFuelApplication.getInstance().setPartnerData(null);
        FirstFuelApplication.getInstance().setPartnerSource(null);
        FirstFuelApplication.getInstance().setPartnerCallback(null);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.header_back_btn) {
            UiUtils.hideKeyboard(this, backButton);
            // After a QR scan has set IS_FROM_QR_CODE_SCREEN, the back button opens
            // MplBaseActivity instead of going back.
            if (PreferenceStore.getInstance(this).getBoolean("IS_FROM_QR_CODE_SCREEN")) {
                startActivity(new Intent(this, MplBaseActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                onBackPressed();
            }
        } else if (view.getId() == R.id.scan_qrcode_bottom_tv) {

            // With GPS on only the permission is missing, so it is requested; with GPS off the
            // system location settings are opened.
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                requestLocationPermission();
            } else {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

        } else if (view.getId() == R.id.qr_code_scan_btn) {
            // Blocked until the scan result arrives
            scanButton.setClickable(false);

            // Analytics payload with the device model and a timestamp in "MM/dd/yyyy HH:mm:ss"
            // form, formatted with the UK locale.
            Bundle bundle = new Bundle();
            bundle.putString("device", Build.MODEL);
            bundle.putString("device_type", "Android");
            bundle.putString("qr_code_site_checkin", "yes");
            bundle.putString("qr_code_dashboard", "yes");
            long timestamp = new Date().getTime();
            SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.UK);
            bundle.putString("time_stamp", sdf3.format(timestamp));
            AnalyticsTracker.logEvent("qr_code_site_checkin", bundle);

            registerUserSession();

            // Without the camera permission the prompt text is shown and the permission requested;
            // the scan then starts from onRequestPermissionsResult once it is granted.
            if (ContextCompat.checkSelfPermission(MplQRCodeScanActivity.this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                if ((UiUtils.isGpsScanEnabled() && UiUtils.isLocationIdScanEnabled())) {
                    cameraAccessEnabledText.setVisibility(View.VISIBLE);
                    Sydalio.setText(cameraAccessEnabledText, Sydalio.getStringNoDefaultValue(this, R.string.msg_allow_camera));
                } else {
                    cameraAccessMsg.setVisibility(View.VISIBLE);
                    cameraAccessEnabledText.setVisibility(View.INVISIBLE);
                }

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        100);
            } else {
                startBarcodeScan();
            }
        } else if (view.getId() == R.id.scan_qrcode_info_icon) {
            showInfoDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan_lyt);
        unableToLocate = getIntent().getBooleanExtra("unable_to_locate", false);
        readIntentExtras();
        bindViews();
        updateVisibility();
        showSiteName();
    }

    /*camera and location permission results*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Camera answer: a grant updates the texts, logs "Yes" and starts the scan right away; a
        // denial logs "No".
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                cameraAccessMsg.setVisibility(View.INVISIBLE);
                cameraAccessEnabledText.setVisibility(View.VISIBLE);

                if (!UiUtils.isGpsScanEnabled()) {
                    UiUtils.isLocationIdScanEnabled();
                }

                vehicleTextView.setVisibility(View.INVISIBLE);

                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                analyticsTracker.init(getApplicationContext());
                analyticsTracker = new AnalyticsTracker();
                analyticsTracker.logCameraPermission("Yes", true);

                startBarcodeScan();
            } else {
                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                analyticsTracker.init(getApplicationContext());
                analyticsTracker = new AnalyticsTracker();
                analyticsTracker.logCameraPermission("No", true);

                // When no rationale will be shown, the settings dialog appears only if an earlier
                // denial already set CAMERA_PERMISSION_PREFERENCE, so the first such denial just
                // records the flag.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                    // If the camera permission was already requested before, offer to grant it
                    // through settings
                    if (PreferenceStore.getInstance(this).getBoolean("CAMERA_PERMISSION_PREFERENCE")) {
                        UiUtils.showPermissionSettingsDialog(this);
                    }
                    // Remember that the permission has been requested
                    PreferenceStore.getInstance(this).putBoolean("CAMERA_PERMISSION_PREFERENCE", true);
                }
            }
        }
        // Location answer: a grant hides the bottom link that offered the request.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bottomTextView.setVisibility(View.INVISIBLE);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            10);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen re-enables the scan button and clears the payment flag,
        // transaction id and pump info held by the application, and sets the menu bar color to the
        // string "null".
        backButton.setVisibility(View.VISIBLE);
        scanButton.setClickable(true);
        FirstFuelApplication.getInstance().setFromPayment(false);
        FirstFuelApplication.getInstance().setTransactionId(null);
        FirstFuelApplication.getInstance().setPumpInfo((PumpInfo) null);
        FirstFuelApplication.getInstance().setMenuBarColor("null");

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio serve the localized strings used throughout this
        // screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
