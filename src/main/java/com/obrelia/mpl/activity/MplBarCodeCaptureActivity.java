package com.obrelia.mpl.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.camera.CameraSource;
import com.obrelia.mpl.views.camera.CameraSourcePreview;
import com.obrelia.mpl.views.camera.GraphicOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * This is a class that read the QR CODE
 */
public class MplBarCodeCaptureActivity extends MplCoreActivity implements View.OnClickListener {

    private String tag = MplBarCodeCaptureActivity.class.getSimpleName();

    /**
     * This request code is matched in onRequestPermissionsResult. Results for any other code go to
     * the superclass.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private boolean fromPumpScreen;
    private boolean fromQrCodeScreen;
    private boolean autoFocus;
    private boolean useFlash;
    // set by the first detection, so the frames that follow before finish takes effect are ignored
    private boolean barcodeHandled;
    private static DisplayMetrics displayMetrics;
    /**
     * keeps a handle to the "Cancel" button
     */
    private MplButton cancelButton;

    /**
     * the camera source that feeds the barcode detector
     */
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<Object> graphicOverlay;

    /**
     * Binds the views of the layout
     */
    private void bindViews() {
        // find the Camera preview view to display the scanner
        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);

        // find and keep an handle to the underlying graphical overlay
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);

        // find and keep an handle to the cancel button
        cancelButton = (MplButton) findViewById(R.id.scan_cancel_btn);

        // attaching a listener to the "Cancel" button.
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        /** check if we have camera permission. If so, set up the camera source.
         */
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On a grant the camera source is built from the intent's AutoFocus and UseFlash
            // extras, the same values readExtrasAndStart reads.
            boolean autoFocus = getIntent().getBooleanExtra("AutoFocus",false);
            boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
            buildCameraSource(autoFocus, useFlash);
            return;
        }

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };
    }

    /**
     * Handles the requesting of the camera permission.
     */
    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // When no rationale is needed, permission is asked at once. Otherwise the request waits
        // for a tap on the root layout.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }
        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        findViewById(R.id.activity_mpl_bar_code_capture).setOnClickListener(listener);

    }

    /**
     * Starts or restarts the camera source, if it exists. If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // Even without Play Services, the camera start is still attempted. Any failure to show the
        // error dialog is ignored.
        if (code != ConnectionResult.SUCCESS) {
            try {
                GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
            } catch (Exception e) {

            }

        }

        // Nothing starts until buildCameraSource has run and camera permission is held.
        if (cameraSource != null) {
            try {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // After an IOException the source is released and set to null, so later resumes do
                // nothing until a new source is built.
                Logger2.logError("Exception", e.getMessage(), e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    // reports the cancelled scan
    private void updateScanSession() {

        // Only direct and express brands report. A cancel from the pump or QR code screen is
        // tracked with the stored user id, and any other cancel as a screen view.
        if (UiUtils.isDirectFuelingBrand() || UiUtils.isExpressFuelingBrand()) {

            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(this);

            if (fromPumpScreen || fromQrCodeScreen) {
                analyticsTracker = new AnalyticsTracker();

                // get the user id from the shared preferences
                String userId = PreferenceStore.getInstance(this).getString("USER_ID");
                analyticsTracker.trackScanCancelled(userId, true);
            } else {
                analyticsTracker = new AnalyticsTracker();
                analyticsTracker.trackScreen(MplBarCodeCaptureActivity.class.getSimpleName(), true);
            }
        }
    }

    /**
     * Define the application logic for the Button press event
     *
     * @param v the view that was pressed
     */
    @Override
    public void onClick(View v) {
        // release the camera preview if it exists
        if (cameraPreview != null) {
            // The preview is released before the scanned values are cleared and the activity
            // finishes. Clearing them leaves no earlier scan in the application state.
            cameraPreview.release();
        }
        // report the cancelled scan before quitting the current activity
        updateScanSession();

        //clear the scanned values and finish the current activity
        FirstFuelApplication.getInstance().setScannedLocationId(null);
        FirstFuelApplication.getInstance().setScannedPumpNumber(null);
        FirstFuelApplication.getInstance().setScannedCode(null);
        this.finish();

    }


    /**
     * Creates and starts the activity, setting the GUI as the one declared in the
     * "activity_mpl_bar_code_capture.xml" file.
     *
     * @param savedInstanceState A saved state of the application if it was previously captured before destroyed
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** set the layout as one defined in the "activity_mpl_bar_code_capture.xml"*/
        setContentView(R.layout.activity_mpl_bar_code_capture);
        // displayMetrics must be filled before readExtrasAndStart, because buildCameraSource reads
        // its size for the preview.
        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        /** Bind the elements to display on the screen to varaibles in the code */
        bindViews();
        readExtrasAndStart();
    }

    /**
     * Clean up the camera if this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume and pairs with stop in onPause and release in onDestroy.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    /**
     * Read through the intent extra and start any method if needs it
     */
    private void readExtrasAndStart() {

        // generate an intent object to hold all the extras given in the method's caller
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // check if the called has send the FROM_PUMP_SCREEN flag to us.
            if (extras.containsKey("FROM_PUMP_SCREEN")) {
                // Flags absent from the extras stay false.
                fromPumpScreen = extras.getBoolean("FROM_PUMP_SCREEN", false);
            }
            if (extras.containsKey("AutoFocus")) {
                autoFocus = extras.getBoolean("AutoFocus", false);
            }
            if (extras.containsKey("UseFlash")) {
                useFlash = extras.getBoolean("UseFlash", false);
            }
            // check if the called has send the FROM_QRCODE_SCREEN flag to us.
            if (extras.containsKey("FROM_QRCODE_SCREEN")) {
                fromQrCodeScreen = extras.getBoolean("FROM_QRCODE_SCREEN", false);
            }
        }

        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // With permission already held the source is built now. Otherwise it is built from
        // onRequestPermissionsResult after a grant.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            buildCameraSource(autoFocus, useFlash);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Create the CameraSource instance to process the video frame captured by the camera.
     *
     * @param autoFocus is a boolean value that indicates iff auto focus feature is enabled
     * @param useFlash  is a boolean value that indicates iff flash is on for the camera
     */
    private void buildCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        barcodeDetector.setProcessor(
                new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {
                    }

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> detections) {
                        // Only the first detected barcode is used, and the activity finishes after
                        // the first non-empty detection (for an invalid code, once its message is
                        // dismissed).
                        if (detections != null) {
                            SparseArray<Barcode> barcodes = detections.getDetectedItems();
                            if (barcodes != null && barcodes.size() != 0 && !barcodeHandled) {
                                barcodeHandled = true;
                                // Pump selection is opened from here only when the help-screen
                                // preference is set and the scan came from the pump screen.
                                if (PreferenceStore.getInstance(context).getBoolean("QR_CODE_HELP_SCREEN") && fromPumpScreen) {
                                    handleBarcodeResult(barcodes.valueAt(0));
                                } else if (PreferenceStore.getInstance(context).getBoolean("QR_CODE_HELP_SCREEN") && fromPumpScreen) {
                                    handleBarcodeResult(barcodes.valueAt(0));
                                } else {
                                    // Otherwise the first barcode goes back to the caller as
                                    // "SCAN_RESULT" with RESULT_OK.
                                    Intent screenResults = new Intent();
                                    screenResults.putExtra("SCAN_RESULT", barcodes.valueAt(0));
                                    setResult(RESULT_OK, screenResults);
                                    finish();
                                }

                            }
                        }
                    }
                });

        if (!barcodeDetector.isOperational()) {
            // the detector's native libraries are not yet available; check the storage state
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            registerReceiver(null, lowstorageFilter);
        }

        CameraSource.CameraSourceBuilder builder = new CameraSource.CameraSourceBuilder(getApplicationContext(), barcodeDetector)
                .setFacing(0)
                .setRequestedPreviewSize(displayMetrics.heightPixels, displayMetrics.widthPixels)
                .setRequestedFps(30.0f);
        if (Build.VERSION.SDK_INT >= 14) {
            // Focus and flash are requested only when the caller asked for them. Otherwise null is
            // passed for each.
            builder = builder.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }
        builder = builder.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);

        cameraSource = builder.build();
    }


    /**
     * Opens the pump selection for the scanned location and pump
     *
     * @param barcode is the instance of the barcode that was detected
     */
    private void handleBarcodeResult(final Barcode barcode) {

        /** check if the displayed value is the merchant information */
        String pumpLocationPath = barcode.displayValue.trim();


        if (pumpLocationPath.contains(AppConstants.QR_CODE_URL)) {

            // Spaces are dropped before parsing. The location id lies between the first '=' and
            // the first comma, and the pump number follows the last comma. For example, if the
            // first '=' is followed by "L12, 3", locId is "L12" and pumpNum is "3".
            String sb = pumpLocationPath.replace(" ", "");

            int firstIndexofEqual = sb.indexOf('=') + 1;
            int indxCommaAfterUrl = sb.indexOf(",");
            int pump = sb.lastIndexOf(",") + 1;
            // No '=' gives index 0 and no comma gives -1, so either case fails this check and the
            // error alert is shown.
            if (firstIndexofEqual > 0 && firstIndexofEqual < indxCommaAfterUrl) {
                String locId = sb.substring(firstIndexofEqual, indxCommaAfterUrl);
                String pumpNum = sb.substring(pump);

                // The previous resource and pump index are reset, the index to -1, before pump
                // selection opens for the scanned location.
                FirstFuelApplication.getInstance().setSelectedResource(null);
                FirstFuelApplication.getInstance().setSelectedPumpIndex(-1);
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }
                FirstFuelApplication.getInstance().setSelectedResource(null);
                FirstFuelApplication.getInstance().setSelectedPumpIndex(-1);
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }
                final Intent pumpSelectionIntent = new Intent(MplBarCodeCaptureActivity.this, MplPumpSelectionActivity.class);
                pumpSelectionIntent.putExtra("pump_number", pumpNum);
                pumpSelectionIntent.putExtra("Location_ID", locId);
                pumpSelectionIntent.putExtra("IS_FROM_PAYMENT_SCREEN", false);
                // The QR code flag is stored before pump selection starts.
                PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", true);
                startActivity(pumpSelectionIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else {
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.qrcode_err_message), "", (dialog, which) -> finish());
            }
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.qrcode_err_message), "", (dialog, which) -> finish());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio supply localized strings for this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
