/*
 * Drives the app's check-in and pay-at-pump screens one at a time under Robolectric, starting from
 * a signed-in customer whose e-mail is verified and who has PayPal on the backend. Each test
 * builds a screen from the very Intent the previous screen started, taken with nextScreen and
 * opened by follow, so every screen receives exactly the extras its caller put in. The setUp
 * method orders the account steps and then waits until the shell has stored its configuration and
 * payment type in FirstFuelApplication. The helpers set the host's location on the location
 * providers, grant permissions, pick pumps and amounts, and feed QR frames to the camera preview.
 * State that the screens share through FirstFuelApplication, PreferenceStore and AppConstants
 * carries from one screen to the next within a test.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static com.obrelia.mpl.activity.AccountScreens.text;
import static com.obrelia.mpl.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.Camera;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.barcode.Barcode;
import com.obrelia.mpl.adapter.SelectPumpScreenAdapter;
import com.obrelia.mpl.common.ContextUtils;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import unnamed.ApiClient;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.model.pump.ResponseData;
import com.obrelia.mpl.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fuelling jobs from the dashboard or the site to the authorised pump, against the backend
 * stand-in, signed in as a customer who verified their e-mail and linked PayPal outside the app
 * (this build adds neither card nor PayPal): each screen opens as its caller opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteToPumpJobsTest {

    /**
     * The backend returned by launchApp; setUp changes the customer's account through it once
     * signIn has given an id.
     */
    private BackendStandIn backend;
    /**
     * The id that signIn returns, needed by verifyEmail and addPayPal and again by the
     * transaction-history request that checks the saved note.
     */
    private String customerId;
    /**
     * The dashboard built after sign-in; the pay-outside and pay-inside jobs click its buttons,
     * and the recycled-row test uses it as the adapter's context.
     */
    private MplBaseActivity shell;

    @Before
    public void signedInWithPayPalOnTheShell() {
        // Set before launchApp so that every screen built afterwards reads this value of the
        // static flag.
        AppConstants.isPayInside = false; // as the app starts: neither way of paying chosen yet
        backend = launchApp();
        // signIn needs the backend that launchApp returned, and the two account changes below need
        // the id it returns, so the order is fixed.
        customerId = signIn(backend);
        backend.verifyEmail(customerId);
        backend.addPayPal(customerId, AccountScreens.EMAIL);
        // The shell (where the login leads) loads the configuration (the check-in radius) and
        // the customer's default payment method.
        shell = Robolectric.buildActivity(MplBaseActivity.class).setup().get();
        // Polls until the shell's loads have landed in the application singleton: a positive
        // check-in radius and the default payment type "p", on which the pump pages below rely.
        waitFor(() -> FirstFuelApplication.getInstance().getProximityRadius() > 0
                && "p".equals(FirstFuelApplication.getInstance().getDefaultPaymentType()));
    }

    /** The host's position, as the location providers report it, with location allowed. */
    private static void hostAt(double latitude, double longitude) {
        // Both location permissions are granted, so the location screens find location allowed
        // whichever of the two they check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The same position is set on all three providers, so whichever provider the locating
        // screen asks for a last known location, it gets this one.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /**
     * The check-in as the location page runs it (Continue, then Allow on its first use) at that
     * position of the host; gives the screen that locating the host opens.
     */
    private static Intent checkInByLocation(double latitude, double longitude) {
        // The position is set before the page is built, because the page reads the location while
        // it runs.
        hostAt(latitude, longitude);
        return checkIn(Robolectric.buildActivity(MplLocationActivity.class).setup().get());
    }

    /** The location page's check-in: Continue, then Allow on its first use. */
    private static Intent checkIn(MplLocationActivity explained) {
        // Continue may show an Allow dialog; if it does, the page only moves on once that dialog
        // is answered.
        explained.findViewById(R.id.location_continue_btn).performClick();
        Dialog allow = ShadowDialog.getLatestDialog();
        // getLatestDialog can return an earlier dialog or nothing, so Allow is clicked only on a
        // dialog that is still showing.
        if (allow != null && allow.isShowing()) {
            allow.findViewById(R.id.allow_btn).performClick();
        }
        // The locating screen is opened with the location page's Intent, and the Intent it starts
        // is returned without being started, so each caller decides how to open it.
        return nextScreen(follow(explained, MplLocationIdentifyActivity.class));
    }

    /** The screen that the activity opens next, opened as Android opens it. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The target class is asserted first, so a wrong navigation fails here with both class
        // names rather than later on a missing view.
        Intent next = nextScreen(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the started Intent, so it sees its caller's extras.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void checkInByLocationFindsTheStationBesideTheHost() {
        // This position finds station 1001, as the asserts below show, and
        // anAmountChosenOnTheConfirmPage and pickPump reuse it.
        Intent next = checkInByLocation(51.5034, -0.1196);
        assertEquals(MplPumpSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The locating screen passes the whole site as JSON in this extra; parsing it back gives
        // the site id and its four pumps.
        ResponseData site = JsonUtils.fromJson(next.getStringExtra("PumpInfoUsingGeoLocation"), ResponseData.class);
        assertEquals("1001", site.getLocationId());
        assertEquals(4, site.getPumpList().size());
    }

    /** Scans that code on the QR page: the capture screen opens and hands back the code it read. */
    private static MplQRCodeScanActivity scan(String code) {
        // The camera permission is granted first so that the scan button goes straight to the
        // capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MplQRCodeScanActivity scan = Robolectric.buildActivity(MplQRCodeScanActivity.class).setup().get();
        scan.findViewById(R.id.qr_code_scan_btn).performClick();
        Intent capture = nextScreen(scan);
        assertEquals(MplBarCodeCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Delivers the capture screen's answer to the QR page as if that screen had finished with
        // RESULT_OK, handing over a Barcode that holds the code under SCAN_RESULT.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new Barcode(code)));
        return scan;
    }

    @Test
    public void checkInByAScannedSiteCodeOpensThatPump() {
        // After "site=" the code holds the site and the pump, separated by a comma: site 1001 and
        // pump 2, as the asserts check.
        MplQRCodeScanActivity scan = scan("https://pay.example/checkin?site=1001,2");
        MplPumpSelectionActivity pumps = follow(scan, MplPumpSelectionActivity.class);
        assertEquals("2", text(pumps, R.id.singlePumpNumber_tv));
        // The site arrives after the page opens, so the test polls until the application holds it
        // before reading its id.
        waitFor(() -> FirstFuelApplication.getSelectedSite() != null);
        assertEquals("1001", FirstFuelApplication.getSelectedSite().getLocationId());
        assertTrue(text(pumps, R.id.header_text).startsWith("Riverside"));
    }

    @Test
    public void theCapturePageReadsTheSiteCodeThatTheCameraSees() throws Exception {
        // Opened from the QR page, the capture page returns the code as its result and finishes,
        // rather than opening a pump page.
        MplBarCodeCaptureActivity capture = capturePage(new Intent().putExtra("FROM_QRCODE_SCREEN", true));
        String code = "http://m.example/checkin?site=1001,2";
        cameraSees(capture, code);
        assertTrue(capture.isFinishing());
        // The Barcode in the result keeps the scanned text unchanged in displayValue.
        Barcode read = shadowOf(capture).getResultIntent().getParcelableExtra("SCAN_RESULT");
        assertEquals(code, read.displayValue);
    }

    @Test
    public void aSiteCodeInViewForSeveralFramesOpensOnePumpPage() throws Exception {
        // Stored before capturePage, so the capture page finds it already set when it opens.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("QR_CODE_HELP_SCREEN", true);
        MplBarCodeCaptureActivity capture = capturePage(new Intent().putExtra("FROM_PUMP_SCREEN", true));
        // The same code is shown in two frames in a row, as when a code stays in view.
        cameraSees(capture, "http://m.example/checkin?site=1001,2");
        cameraSees(capture, "http://m.example/checkin?site=1001,2");
        assertEquals(MplPumpSelectionActivity.class.getName(), nextScreen(capture).getComponent().getClassName());
        // After the first started Intent, none remains, so the two frames open only one pump page.
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    @Test
    public void anInvalidCodeFromThePumpPageIsToldBeforeThePageCloses() throws Exception {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("QR_CODE_HELP_SCREEN", true);
        MplBarCodeCaptureActivity capture = capturePage(new Intent().putExtra("FROM_PUMP_SCREEN", true));
        // It has the same site and pump as the valid codes, but the path is station rather than
        // checkin.
        cameraSees(capture, "http://m.example/station?site=1001,2");
        assertEquals("This QR code is not valid.", AccountScreens.dialogMessage());
        // The page stays open while the message is shown and only finishes once OK is tapped and
        // the main looper has run.
        assertFalse(capture.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountScreens.idle();
        assertTrue(capture.isFinishing());
    }

    /** The capture page as its callers open it, camera allowed, once the host made the preview's surface. */
    private static MplBarCodeCaptureActivity capturePage(Intent intent) {
        // A back-facing camera is registered at index 0 so that the page finds a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MplBarCodeCaptureActivity capture = Robolectric.buildActivity(MplBarCodeCaptureActivity.class,
                intent.putExtra("AutoFocus", true).putExtra("UseFlash", false)).setup().get();
        // The preview's first child is the SurfaceView whose holder the page's camera waits on.
        SurfaceView surface = (SurfaceView) ((ViewGroup) capture.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // The callback list is copied before the loop, so that a callback adding or removing
        // callbacks cannot disturb the iteration; each callback's surfaceCreated is called as the
        // host would once the surface exists.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return capture;
    }

    /** The camera hands over a frame showing that code. */
    private static void cameraSees(MplBarCodeCaptureActivity capture, String code) throws Exception {
        // Reads the page's private cameraSource and then the Camera inside it, since neither is
        // reachable from outside.
        Camera camera = (Camera) field(field(capture, "cameraSource"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        // A preview frame of width times height luminance bytes plus half as much again for
        // colour; for example, a 640 by 480 preview gives 460800 bytes. Filling it with 255 turns
        // the luminance plane white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Copies the 200 by 200 code into the luminance plane 20 pixels in from the top
                // and left edges, with dark modules as 0; pixel (0,0) of the code goes to index 20
                // times width plus 20. The preview must be at least 220 pixels wide and high for
                // the code to fit.
                frame[(y + 20) * size.width + x + 20] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the preview callback that the page's camera registered, as a real
        // camera would.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the exact runtime class, so a field declared in a
        // superclass throws NoSuchFieldException; setAccessible lets a private field be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void noStationNearTheHostShowsItsPage() {
        // The same longitude as station 1001 but about 0.0086 degrees, roughly 950 metres, further
        // north, which finds no station.
        Intent next = checkInByLocation(51.5120, -0.1196);
        assertTrue(next.getBooleanExtra("unable_to_locate", false));
        // The QR page is built with the locating screen's Intent, so it gets the unable_to_locate
        // flag and shows the location-off text.
        Activity page = Robolectric.buildActivity(MplQRCodeScanActivity.class, next).setup().get();
        assertEquals("Location is turned off. Scan the QR code instead.", text(page, R.id.scan_qrcode_from_vehicle_tv));
    }
    /** Checks in by location at station 1001, picks the pump at that place of the list, confirms. */
    private static Intent pickPump(int position) {
        // The pump page is opened with the Intent that the check-in produced, so it receives
        // station 1001's pump list.
        MplPumpSelectionActivity pumps = Robolectric.buildActivity(MplPumpSelectionActivity.class,
                checkInByLocation(51.5034, -0.1196)).setup().get();
        Gallery gallery = pumps.findViewById(R.id.pump_select_gallery);
        assertEquals(4, gallery.getCount());
        // Idling after setSelection lets the Gallery's selection callback run before Confirm reads
        // the chosen pump.
        gallery.setSelection(position);
        AccountScreens.idle();
        // Confirms with the PayPal button; position 1 stores pump "2", as
        // aPumpIsPickedFromTheStationsPumpList shows.
        pumps.findViewById(R.id.payment_paypal_btn).performClick();
        return nextScreen(pumps);
    }

    @Test
    public void aPumpIsPickedFromTheStationsPumpList() {
        Intent next = pickPump(1);
        assertEquals(MplAuthorizationActivity.class.getName(), next.getComponent().getClassName());
        // The stored number is the pump's label, not its position: position 1 is stored as "2".
        assertEquals("2", PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getString("PUMP_NUMBER"));
    }

    @Test
    public void aRecycledPumpRowShowsItsOwnNumberInItsOwnStyle() {
        // Five pumps, with "2" (row 1) selected.
        SelectPumpScreenAdapter adapter = new SelectPumpScreenAdapter(shell, Arrays.asList("1", "2", "3", "4", "5"));
        adapter.setSelectedPump("2");
        // The selected row's view, recycled for pump 5.
        TextView number = adapter.getView(4, adapter.getView(1, null, null), null).findViewById(R.id.pump_select_adapter_pumpNumber_text);
        // The recycled row must take its own number and lose the selected style; 0.3 is the alpha
        // that an unselected row shows here.
        assertEquals("5", number.getText().toString());
        assertEquals(0.3f, number.getAlpha(), 0f);
    }

    /** Opens the screen's amount picker, turns its wheel to the row that shows the amount, taps OK. */
    private static void chooseAmount(Activity screen, int button, String amount) {
        screen.findViewById(button).performClick();
        AccountScreens.idle();
        // The picker is looked up by the tag "account_picker" in the platform fragment manager,
        // not the support one.
        AccountPickerDialogFragment picker = (AccountPickerDialogFragment) screen.getFragmentManager().findFragmentByTag("account_picker");
        NumberPickerView wheel = picker.getDialog().findViewById(R.id.picker);
        // The row is the position of the amount's text among the wheel's displayed values, for
        // example "40".
        int row = Arrays.asList(wheel.getDisplayedValues()).indexOf(amount);
        // The old row is read before setValue, so that the picker can be told both the old row and
        // the new one.
        int from = wheel.getValue();
        wheel.setValue(row);
        // The picker is told of the change through onValueChange directly, as the test sets the
        // wheel rather than scrolling it.
        picker.onValueChange(wheel, from, row);
        picker.getDialog().findViewById(R.id.defaultpicket_ok_btn).performClick();
    }

    @Test
    public void thePreAuthorisationAmountIsSetAndStored() {
        MplSetPreAuthAmountActivity screen = Robolectric.buildActivity(MplSetPreAuthAmountActivity.class).setup().get();
        chooseAmount(screen, R.id.set_amount, "40");
        // The amount is stored with a pound sign in front, so choosing "40" stores "£40"; the test
        // polls until it is stored.
        waitFor(() -> PreferenceStore.getInstance(screen).getString("PREAUTH").equals("\u00a340"));
        assertTrue(text(screen, R.id.set_amount).contains("40"));
    }

    @Test
    public void theAmountPickerIsClosedNotCrashedWhenItsScreenIsRecreated() {
        // The controller is kept, since recreate is called on it below.
        ActivityController<MplSetPreAuthAmountActivity> screen = Robolectric.buildActivity(MplSetPreAuthAmountActivity.class).setup();
        screen.get().findViewById(R.id.set_amount).performClick();
        AccountScreens.idle();

        // Destroys the screen and builds it again while the picker is open; afterwards no picker
        // fragment may remain under its tag.
        screen.recreate();
        AccountScreens.idle();
        assertNull(screen.get().getFragmentManager().findFragmentByTag("account_picker"));
    }

    @Test
    public void deniedLocationOnABrandWithTheNoStationsPageOpensThatPage() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // ContextUtils gets an Application whose resources answer true for
        // uiutils_shows_no_stations_screen and give every other boolean its real value; for that
        // id, getBoolean returns true before super is even asked.
        ContextUtils.setApplicationContext(new Application() {
            @Override
            public Resources getResources() {
                // Built from the real assets, display metrics and configuration, so every other
                // resource lookup matches the app's own.
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.uiutils_shows_no_stations_screen || super.getBoolean(id);
                    }
                };
            }
        });
        MplLocationActivity location = Robolectric.buildActivity(MplLocationActivity.class).setup().get();

        // Delivers a denial of fine location for request code 10 directly, as the platform would
        // after the permission dialog.
        location.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MplNoStationsFound.class.getName(), nextScreen(location).getComponent().getClassName());
    }

    /**
     * The job from the start: Pay outside on the dashboard, check-in by location at station 1001,
     * pump 2 and an amount of 40; the pump, authorised for 40, fuels; the payment confirmation,
     * the shell again, the transaction in the History tab, its full receipt and a note saved on it.
     */
    @Test
    public void aCustomerWithPayPalPaysAtPumpTwoForFortyFromTheDashboardToTheReceiptHistory() throws IOException {
        MplPumpSelectionActivity pumps = pumpsFromTheDashboard();
        ((Gallery) pumps.findViewById(R.id.pump_select_gallery)).setSelection(1);
        AccountScreens.idle();
        // The amount is chosen before confirming, so the pump is authorised for 40 rather than a
        // default.
        chooseAmount(pumps, R.id.selected_amount, "40");
        pumps.findViewById(R.id.payment_paypal_btn).performClick();
        MplAuthorizationActivity authorising = follow(pumps, MplAuthorizationActivity.class);
        waitFor(() -> text(authorising, R.id.authorising_text).contains("40"));
        // Two seconds of main-looper time let the authorisation page's countdown run out so that
        // it opens the counter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MplFuelingCounterActivity counter = follow(authorising, MplFuelingCounterActivity.class);
        // The counter and then the now-fuelling page each move on only after polling, so each next
        // Intent is taken once polling has started it.
        MplNowFuelingActivity nowFuelling = Robolectric.buildActivity(MplNowFuelingActivity.class, FuellingJobsTest.nextScreenAfterPolls(counter)).setup().get();
        MplPaymentConfirmationActivity confirmation = Robolectric.buildActivity(MplPaymentConfirmationActivity.class,
                FuellingJobsTest.nextScreenAfterPolls(nowFuelling)).setup().get();
        // Litres and price per litre on one line, as texts joins every shown text with a newline.
        assertTrue(texts(confirmation).contains("27.42 L - 1.459 GBP/L\n"));

        // The header's right button leaves the confirmation for the thank-you page.
        confirmation.findViewById(R.id.header_right_txt).performClick();
        MplThankYouActivity thankYou = follow(confirmation, MplThankYouActivity.class);
        // Share later answers the thank-you page's dialog and leads back to the shell.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_later_btn).performClick();
        MplBaseActivity home = follow(thankYou, MplBaseActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_third_tab);
        // The list and its adapter appear after the tab loads, so both are polled for.
        waitFor(() -> home.findViewById(R.id.transaction_history_list) != null
                && ((RecyclerView) home.findViewById(R.id.transaction_history_list)).getAdapter() != null);
        RecyclerView history = home.findViewById(R.id.transaction_history_list);
        // Three transactions on record, including the one just paid.
        assertEquals(3, history.getAdapter().getItemCount());
        // An explicit measure and layout at 360 by 640 make the list create its row views; without
        // them, getChildAt(0) would be null.
        history.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 360, 640);
        // The first row opens the receipt checked below, with pump 2 and GBP40.00.
        history.getChildAt(0).performClick();
        MplFullReceiptActivity receipt = follow(home, MplFullReceiptActivity.class);
        // The screen's whole text is the failure message, so a failing check shows what the
        // receipt held.
        assertTrue(texts(receipt), texts(receipt).contains("VAT number: GB 100 2000 01\n") && texts(receipt).contains("27.42 L - 1.459 GBP/L\nGBP40.00\nPump 2\n"));

        receipt.findViewById(R.id.full_receipt_add_note).performClick();
        MplAddNoteActivity note = follow(receipt, MplAddNoteActivity.class);
        AccountScreens.type(note, R.id.add_note_et, "Company car");
        note.findViewById(R.id.add_note_save_btn).performClick();
        assertEquals("Your note has been saved", AccountScreens.dialogMessage());
        // The note is checked on the backend itself: the stored token authorises a history request
        // for the customer, and the first receipt's memo must hold the text typed.
        String token = PreferenceStore.getInstance(note).getString("LOGGED_IN_USER_AUTH_TOKEN");
        assertEquals("Company car", ApiClient.getService(AppConstants.formatAuthToken(token)).getTransactionHistory(RequestParams.buildTransactionHistoryParams(customerId, 1, 10))
                .execute().body().getResponseData().getReceipts().get(0).getReceipt().getMemo());
    }

    /**
     * The dashboard's Pay outside (signed in on the login screen, the amount page counts as seen),
     * then the check-in by location beside station 1001; gives the pump page.
     */
    private MplPumpSelectionActivity pumpsFromTheDashboard() {
        // The position is set before Pay outside, because the check-in reads it.
        hostAt(51.5034, -0.1196);
        shell.findViewById(R.id.pay_outside_btn).performClick();
        // Pay outside opens the location page; its check-in gives the Intent with which the pump
        // page is built.
        return Robolectric.buildActivity(MplPumpSelectionActivity.class, checkIn(follow(shell, MplLocationActivity.class))).setup().get();
    }

    /**
     * Pay inside from the dashboard: its pump page's Confirm opens the waiting page, whose polls
     * bring the cashier's token; the cashier screen shows it as a QR code for 5 minutes, then the
     * cancel page.
     */
    @Test
    public void payInsideReachesTheCashierScreenWithItsQrCode() throws Exception {
        // Pay inside leads straight to the pump page, with no location check-in.
        shell.findViewById(R.id.pay_inside_btn).performClick();
        MplPumpSelectionActivity pumps = follow(shell, MplPumpSelectionActivity.class);
        pumps.findViewById(R.id.payment_paypal_btn).performClick();
        MplPayInsideQRCodeActivity waiting = follow(pumps, MplPayInsideQRCodeActivity.class);
        // The waiting page's polls start the cashier screen, whose Intent carries a token
        // beginning "PAY-".
        Intent toCashier = FuellingJobsTest.nextScreenAfterPolls(waiting);
        assertTrue(toCashier.getStringExtra("tokenId").startsWith("PAY-"));
        MplPayInsideCashierActivity cashier = Robolectric.buildActivity(MplPayInsideCashierActivity.class, toCashier).setup().get();
        ImageView qrCode = cashier.findViewById(R.id.qrcode);
        // The QR bitmap is set after the screen opens, so the test polls for it.
        waitFor(() -> qrCode.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        // Reads every pixel of the code and decodes it with ZXing; the decoded text must equal the
        // token.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals(toCashier.getStringExtra("tokenId"), new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        // Five minutes of main-looper time make the cashier screen give way to the cancel page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        MplPayInsideTransactionCancel cancelPage = follow(cashier, MplPayInsideTransactionCancel.class);
        // The header's right button closes the cancel page.
        cancelPage.findViewById(R.id.header_right_txt).performClick();
        assertTrue(cancelPage.isFinishing());
    }

    @Test
    public void theSummaryShowsThePaymentMethodAndTheAmount() {
        // The amount is set in the application before the summary opens, since the summary reads
        // it from there.
        FirstFuelApplication.getInstance().setPreAuthAmount("\u00a340");
        MplPreTransactionSummaryActivity summary = Robolectric.buildActivity(MplPreTransactionSummaryActivity.class,
                new Intent().putExtra("GiftCard", false).putExtra("CREDIT", false)).setup().get();
        RecyclerView cards = summary.findViewById(R.id.pre_transaction_summary_paypal_list);
        // The payment rows are bound after the screen opens, so the test polls until the list has
        // children.
        waitFor(() -> cards.getChildCount() > 0);
        // The row texts end with a newline each, so the result is trimmed before it is compared.
        assertEquals("PAYPAL", rowTexts(cards).trim());
        assertEquals("\u00a340", text(summary, R.id.pre_transaction_preauth_amount));
    }

    @Test
    public void theConfirmPageShowsPumpCardAndAmount() {
        // The pump is given both in the preference store and as an extra, as the confirm page's
        // callers provide it.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("PUMP_NUMBER", "2");
        MplConfirmPaymentActivity confirm = Robolectric.buildActivity(MplConfirmPaymentActivity.class, new Intent()
                .putExtra("pump_number", "2").putExtra("Location_ID", "1001").putExtra("preAuthAmount", "\u00a340")).setup().get();
        // The page shows a progress indicator until the customer's cards have come.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The page's data is read only after the loading dialog closes, once the cards have
        // arrived.
        waitFor(() -> !loading.isShowing());
        assertEquals("2", text(confirm, R.id.pump_number));
        assertEquals("PayPal", text(confirm, R.id.payment_method));
        assertTrue(text(confirm, R.id.max_fueling_points).contains("40"));
    }

    @Test
    public void anAmountChosenOnTheConfirmPageIsTheOneAuthorised() {
        // A check-in first, so that the check-in's state is in place when the confirm page opens.
        checkInByLocation(51.5034, -0.1196);
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("PUMP_NUMBER", "2");
        // Touch ID left on in the settings, on a device without a fingerprint
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("touch_id_user_pref_key", true);
        ShadowBiometricManager fingerprint = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        fingerprint.setCanAuthenticate(false);
        MplConfirmPaymentActivity confirm = Robolectric.buildActivity(MplConfirmPaymentActivity.class, new Intent()
                .putExtra("pump_number", "2").putExtra("Location_ID", "1001")).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // The amount is chosen on the confirm page's own picker, with no amount passed in its
        // Intent.
        chooseAmount(confirm, R.id.fueling_edit, "40");
        confirm.findViewById(R.id.pump_select_confirm_btn).performClick();
        MplAuthorizationActivity authorising = follow(confirm, MplAuthorizationActivity.class);
        // The authorising page must show 40, the amount chosen on the confirm page.
        waitFor(() -> text(authorising, R.id.authorising_text).contains("40"));
    }

    @Test
    public void confirmingWithoutADefaultPaymentTypeGoesOnToThePump() {
        // Both the default type and the payment method are cleared, so the pump page has neither.
        FirstFuelApplication.getInstance().setDefaultPaymentType("");
        FirstFuelApplication.getInstance().setPaymentMethod(null);
        MplPumpSelectionActivity pumps = Robolectric.buildActivity(MplPumpSelectionActivity.class,
                checkInByLocation(51.5034, -0.1196)).setup().get();
        // Confirm, not the PayPal button, still leads to the authorisation page.
        pumps.findViewById(R.id.pump_select_confirm_btn).performClick();
        assertEquals(MplAuthorizationActivity.class.getName(), nextScreen(pumps).getComponent().getClassName());
    }

    @Test
    public void confirmingAsksForTheFingerprintWhenItIsOn() {
        // This is the fingerprint setting for cards, not the one that
        // anAmountChosenOnTheConfirmPage sets.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("touch_id_user_pref_key_for_cards", true);
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ShadowBiometricManager fingerprint = Shadow.extract(biometrics);
        // The device reports that it can authenticate with a strong biometric.
        fingerprint.setCanAuthenticate(true);
        fingerprint.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        MplPumpSelectionActivity pumps = Robolectric.buildActivity(MplPumpSelectionActivity.class,
                checkInByLocation(51.5034, -0.1196)).setup().get();
        pumps.findViewById(R.id.payment_paypal_btn).performClick();
        AccountScreens.idle();
        // The androidx.biometric prompt adds its fragment under this tag, so finding it shows that
        // the fingerprint was asked for.
        assertNotNull(pumps.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
    }

    @Test
    public void anAuthorisedPumpCountsDownThenOpensTheFuellingCounter() {
        // Pump 2 is authorised with no amount chosen; the page shows 50.
        MplAuthorizationActivity authorising = Robolectric.buildActivity(MplAuthorizationActivity.class, pickPump(1)).setup().get();
        waitFor(() -> text(authorising, R.id.authorising_text).contains("50"));
        assertEquals("2", text(authorising, R.id.authorization_selected_pump_number));
        // Two seconds let the countdown finish before the counter opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MplFuelingCounterActivity.class.getName(), nextScreen(authorising).getComponent().getClassName());
    }

    @Test
    public void aDeclinedPumpShowsTheFailurePageWithItsOptions() {
        // Position 2 is a pump that the backend declines, so the authorisation page opens the
        // failure page.
        MplAuthorizationActivity authorising = Robolectric.buildActivity(MplAuthorizationActivity.class, pickPump(2)).setup().get();
        MplTransactionFailureActivity failure = follow(authorising, MplTransactionFailureActivity.class);
        assertTrue(texts(failure).contains("Your payment was declined.\n"));
        // Changing the payment finishes the failure page and goes back to the screen that opened
        // it.
        failure.findViewById(R.id.change_payment_btn).performClick();
        assertTrue(failure.isFinishing());
        // A new failure page, because the first one is finishing; its header's left button leads
        // to the shell.
        failure = Robolectric.buildActivity(MplTransactionFailureActivity.class).setup().get();
        failure.findViewById(R.id.header_left_txt).performClick();
        assertEquals(MplBaseActivity.class.getName(), nextScreen(failure).getComponent().getClassName());
    }

    @Test
    public void aHostFarFromEveryStationGetsTheNoStationPageToo() {
        // A position far from every station gives the same QR page with unable_to_locate as one
        // just outside the radius.
        Intent next = checkInByLocation(48.8566, 2.3522);
        assertEquals(MplQRCodeScanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("unable_to_locate", false));
    }

    @Test
    public void aCodeOutsideTheAppsQrRuleOpensNoPump() {
        // A path other than checkin does not follow the app's QR rule.
        MplQRCodeScanActivity scan = scan("https://pay.example/station?site=1001,2");
        assertEquals("This QR code is not valid.", AccountScreens.dialogMessage());
        // Only the message is shown; no screen is started.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void tryingAgainFromNoStationsLooksTheSiteUpAgain() {
        // The page is given site 1002, and Try again looks up that site rather than station 1001.
        MplNoStationsFound page = Robolectric.buildActivity(MplNoStationsFound.class,
                new Intent().putExtra("proximity_site_id", "1002")).setup().get();
        page.findViewById(R.id.try_again_btn).performClick();
        MplLocationIdentifyActivity locating = follow(page, MplLocationIdentifyActivity.class);
        ResponseData site = JsonUtils.fromJson(nextScreen(locating).getStringExtra("PumpInfoUsingGeoLocation"), ResponseData.class);
        assertEquals("1002", site.getLocationId());
    }

    /**
     * Only the rows the list has laid out are read, with one line for each shown text in them.
     */
    private static String rowTexts(RecyclerView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), all);
        }
        return all.toString();
    }

    /** Every text that the screen shows, one a line. */
    private static String texts(Activity activity) {
        StringBuilder all = new StringBuilder();
        collect(activity.getWindow().getDecorView(), all);
        return all.toString();
    }

    /**
     * Walks the view tree depth first and keeps only shown TextViews, which includes buttons
     * because Button extends TextView; hidden views and their texts are left out.
     */
    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
