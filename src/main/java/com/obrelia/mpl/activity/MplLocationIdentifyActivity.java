/*
 * Works out which station the user is at and sends them to the next screen. If the intent carries
 * a site id, that site's pump info is fetched at once. Otherwise the activity waits for a location
 * fix, with a one-second timeout posted from onCreate, and MapController fetches nearby stations;
 * the first result is then checked against the app's proximity radius. Control ends in outdoor
 * payment, in pump selection after a pump info request, or in the QR scan or no stations screen.
 * Each redirect also finishes this activity. The handler, the location flags, the resumed flag and
 * the application singleton's payment mode are shared across these callbacks.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.listeners.StationDataListener;
import com.obrelia.mpl.listeners.GeoCodeListener;
import com.obrelia.mpl.listeners.StationListListener;
import com.obrelia.mpl.model.fuelfinder.StationDetails;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.model.pump.ResponseData;
import com.obrelia.mpl.storagehelper.FirstFuelDatabaseHelper;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.GeocodeTask;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.AnalyticsTracker;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.MapController;

public class MplLocationIdentifyActivity extends GoogleMapPresenter implements StationDataListener, GeoCodeListener, StationListListener {
    /**
     * Created with no arguments, so it uses the looper of the thread that constructs the activity;
     * it only ever runs timeoutRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Set only when onLocationFound gets a non-null fix; once true, the pending timeout does
     * nothing.
     */
    private boolean locationReceived = false;
    /**
     * Cleared just before the first redirect from onLocationFound(null) or from an empty station
     * list. Repeated callbacks then start at most one such screen from this instance.
     */
    private boolean redirectAllowed = true;
    /**
     * Set on the failure paths and cleared by onLocationStatus(1); requestNetworkAndGpsUpdates
     * exposes it to callers.
     */
    private boolean unableToLocate;
    /**
     * Kept so showErrorDialog can dismiss the dialog it showed before opening a new one.
     */
    private AlertDialog infoDialog;
    private MapController locationHelper;
    /**
     * Read from the intent in onCreate and passed on as the "proximity_site_id" extra when
     * redirecting to the scan or no stations screen.
     */
    private String proximitySiteId;
    /**
     * Fires one second after onLocationsRefreshed. If no fix has arrived by then, it takes the
     * same path as a failed lookup.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!locationReceived) {
                onLocationFound(null);
            }
        }
    };

    /**
     * Logs an unable-to-locate analytics event with the stored USER_ID, only for the primary flow
     * or the secondary tracking brand. It is called just before most redirects to the scan or no
     * stations screen.
     */
    private void resumeLocationUpdates() {
        if (UiUtils.isPrimaryFlow() || UiUtils.isSecondaryTrackingBrand()) {
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().logUnableToLocate(PreferenceStore.getInstance(this).getString("USER_ID"), true);
        }
    }


    /**
     * Stays null until onLocationFound gets a fix; while null, onDistanceDataReceived uses a
     * distance of -1.
     */
    private Location lastLocation;

    // True while the activity is in the foreground
    private boolean resumed;

    @Override
    void onLocationsRefreshed() {
        // The timeout is not reposted in onResume, so a pause inside this second cancels it for
        // good.
        handler.postDelayed(timeoutRunnable, 1000L);
    }

    /**
     * Reports whether a failure path has marked the location as unknown.
     */
    public boolean requestNetworkAndGpsUpdates() {
        return unableToLocate;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_identify_lyt);
        UiUtils.setStatusBarColor(this, R.color.authorization_screenstatus_bar_clr);


        // One tracker instance is initialised here and a second one records the screen view.
        new AnalyticsTracker().init(this);
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.trackLocationScreen(true);

        FirstFuelDatabaseHelper dbHelper = FirstFuelDatabaseHelper.getInstance(this);

        // Only one of the two loaders is made visible, depending on flow and brand.
        if (UiUtils.isPrimaryFlow() || UiUtils.isAnimatedLoaderBrand() || UiUtils.isSecondaryTrackingBrand()) {
            findViewById(R.id.location_loader_anim).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pay_outside_location_gif_loader).setVisibility(View.VISIBLE);

        }

        proximitySiteId = getIntent().getStringExtra("proximity_site_id");
        // With no proximity site id the location route runs; with one, the site's pump info is
        // requested straight away.
        if(TextUtils.isEmpty(proximitySiteId)){
            locationHelper = new MapController(this, dbHelper);
            locationHelper.setLocationIdentificationMode(true);
            // The timeout is posted before the permission check, so if no fix follows within one
            // second, onLocationFound(null) still redirects.
            onLocationsRefreshed();
            checkLocationPermission(false);
        } else {
            // The id is stored app-wide before the request so later screens can read it.
            FirstFuelApplication.getInstance().setSelectedStationId(proximitySiteId);
            fetchSiteDetails(proximitySiteId);
        }
    }

    @Override
    public void onStationDetailsReceived(List<StationList> response) {
        // Station details get the same proximity handling as distance data.
        onDistanceDataReceived(response);
    }

    @Override
    public void onDistanceDataReceived(List<StationList> response) {
        // Non-empty lists are handled here, while null and empty lists take the branch below.
        if (response != null && !response.isEmpty()) {
            if (!response.isEmpty()) {
                // Only the first station in the list is used, as the destination of the distance
                // check.
                Location destinationLocation = new Location("");
                destinationLocation.setLatitude(response.get(0).getLatitude());
                destinationLocation.setLongitude(response.get(0).getLongitude());
                // Stays -1 when there is no fix. A -1 passes any radius of -1 or more, so the
                // first station counts as in range.
                float distance = -1;
                if (lastLocation != null) {
                    distance = lastLocation.distanceTo(destinationLocation);
                }
                // Example with a radius of 100: a station 80 m away without mobile pay opens
                // outdoor payment. With mobile pay, the branch below fetches its pump info
                // instead.
                if (!response.get(0).getHasMobilePay() && distance <= FirstFuelApplication.getInstance().getProximityRadius()) {

                    FirstFuelApplication.getInstance().setSiteName(response.get(0).getSiteName());
                    FirstFuelApplication.getInstance().setPaymentMode("OUTDOOR");

                    // Outdoor mode and the site name are set even in the background; the analytics
                    // event and the screen change only happen in the foreground.
                    if (FirstFuelApplication.getInstance().isAppInForeground() && response.get(0) != null) {
                        recordSiteId(response.get(0).getSiteId());
                        Intent outdoorPaymentIntent = new Intent(MplLocationIdentifyActivity.this, MplOutdoorPaymentActivity.class);
                        outdoorPaymentIntent.putExtra("station_name", response.get(0).getSiteName());
                        startActivity(outdoorPaymentIntent);
                        finish();
                    }
                } else if (distance <= FirstFuelApplication.getInstance().getProximityRadius() && response != null && response.size() > 0) {
                    // Here the region message is shown but the pump info request still goes ahead,
                    // unlike in the empty-list branch.
                    if (UiUtils.isRegionRestricted(this)) {
                        if (FirstFuelApplication.getInstance().getRegionMode() == 1) {
                            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.cannot_use_outside_uk_txt));
                        }
                    }

                    FirstFuelApplication.getInstance().setSelectedStationId(response.get(0).getSiteId());
                    fetchSiteDetails(response.get(0).getSiteId());

                } else {
                    // Out of range, for example 150 m with a radius of 100: the timeout is
                    // cancelled and the user is sent to scan or to the no stations screen.
                    if (handler != null) {
                        handler.removeCallbacks(timeoutRunnable);
                    }
                    unableToLocate = true;
                    FirstFuelApplication.getInstance().setPaymentMode("QR");
                    if (FirstFuelApplication.getInstance().isAppInForeground()) {

                        Intent intent;
                        if (UiUtils.showsNoStationsScreen()) {
                            intent = new Intent(this, MplNoStationsFound.class);
                        } else {
                            intent = new Intent(this, MplQRCodeScanActivity.class);
                        }
                        resumeLocationUpdates();
                        intent.putExtra("unable_to_locate", true);
                        // proximitySiteId is usually empty on this path, since the location route
                        // only runs when the intent gave no site id.
                        intent.putExtra("proximity_site_id", proximitySiteId);
                        intent.putExtra("from_location_identification", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                }
            }
        } else {
            // In restricted region mode 1 the message is shown and the method returns, so no
            // redirect happens.
            if (UiUtils.isRegionRestricted(this)) {
                if (FirstFuelApplication.getInstance().getRegionMode() == 1) {
                    UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.cannot_use_outside_uk_txt));
                    return;
                }
            }
            // When redirects are suppressed app-wide, an empty result changes nothing.
            if (!FirstFuelApplication.getInstance().isRedirectSuppressed()) {
                FirstFuelApplication.getInstance().setPaymentMode("QR");

                if (FirstFuelApplication.getInstance().isAppInForeground() &&
                        !(FirstFuelApplication.getInstance().currentActivity instanceof MplQRCodeScanActivity) && redirectAllowed) {
                    redirectAllowed = false;

                    Intent intent;
                    if (UiUtils.showsNoStationsScreen()) {
                        intent = new Intent(this, MplNoStationsFound.class);
                    } else {
                        intent = new Intent(this, MplQRCodeScanActivity.class);
                    }
                    resumeLocationUpdates();
                    intent.putExtra("unable_to_locate", true);
                    intent.putExtra("from_location_identification", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            }
        }
    }

    @Override
    public void onGeoCodeFetched() {
        // updateLocationState is inherited; it runs once the geocode listener reports completion.
        updateLocationState();
    }

    @Override
    void onCurrentLocationChanged(Location current) {
        // Not in use.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending timeout is cancelled while paused, so no redirect is attempted from the
        // background.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        // launchQrScan checks this flag and only starts a screen while it is true.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
    }

    @Override
    void onLocationFound(Location location) {
        // A non-null fix marks the location as received and starts the station lookup. A null fix,
        // from the timeout or the presenter, ends in the scan or no stations screen.
        if (location != null) {
            locationReceived = true;
            // Stored before the fetch, because onDistanceDataReceived measures the distance from
            // this fix.
            lastLocation = location;
            if (locationHelper != null) {
                // Progress and map are turned off so the lookup runs behind this screen's own
                // loader.
                locationHelper.setShowProgress(false);
                locationHelper.setShowMap(false);
                locationHelper.fetchStations(location.getLatitude(), location.getLongitude(), location, 16, "", false);
            }
        } else {
            if (handler != null) {
                // A real failure reported before the second has passed also cancels the timeout,
                // so the redirect is not attempted twice.
                handler.removeCallbacks(timeoutRunnable);
            }
            unableToLocate = true;
            FirstFuelApplication.getInstance().setPaymentMode("QR");


            // The same three guards as for an empty station list; redirectAllowed makes this
            // one-shot.
            if (FirstFuelApplication.getInstance().isAppInForeground() &&
                    !(FirstFuelApplication.getInstance().currentActivity instanceof MplQRCodeScanActivity) && redirectAllowed) {
                Log.i("test", "when the qr code is called again");
                redirectAllowed = false;
                Intent intent;
                if (UiUtils.showsNoStationsScreen()) {
                    intent = new Intent(this, MplNoStationsFound.class);
                } else {
                    intent = new Intent(this, MplQRCodeScanActivity.class);
                }
                intent.putExtra("unable_to_locate", true);
                intent.putExtra("from_location_identification", true);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }


        }
    }

    @Override
    void onLocationUpdated(Location location) {
        // Reverse geocoding needs both a Geocoder and a network. Without either, the app's
        // location status is set to 0 and no lookup starts.
        if (Geocoder.isPresent() && UiUtils.isNetworkAvailable(this)) {
            new GeocodeTask(this).execute(location.getLatitude(), location.getLongitude());
        } else {
            FirstFuelApplication.getInstance().setLocationStatus(0);
        }
    }

    @Override
    void onLocationPermissionDenied() {
        // Not in use.
    }

    @Override
    void onLocationStatus(int status) {
        // Status 1 clears the failure flag and opens the scan screen. launchQrScan is called at
        // once and again 300 ms later through the decor view, and each call only starts a screen
        // while resumed.
        if (status == 1) {
            unableToLocate = false;
            if (getWindow() != null &&
                    getWindow().getDecorView() != null) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchQrScan(false);
                    }
                }, 300);
            }
            launchQrScan(false);
        }
        // Whatever the status, a foreground activity finishes here.
        if (FirstFuelApplication.getInstance().isAppInForeground()) {
            finish();
        }
    }

    /**
     * Opens the QR scan (or no stations) screen while the activity is resumed.
     *
     * @param unableToLocate passed on as the "unable_to_locate" extra
     */
    public void launchQrScan(boolean unableToLocate) {
        // Stored in the field as well, so requestNetworkAndGpsUpdates reflects the last requested
        // value.
        this.unableToLocate = unableToLocate;
        FirstFuelApplication.getInstance().setPaymentMode("QR");
        // While paused nothing is started, but the payment mode has already been set to QR.
        if (resumed) {
            Intent intent;
            if (UiUtils.showsNoStationsScreen()) {
                intent = new Intent(this, MplNoStationsFound.class);
            } else {
                intent = new Intent(this, MplQRCodeScanActivity.class);
            }
            // The unable-to-locate analytics event is logged even when the passed flag is false.
            resumeLocationUpdates();
            intent.putExtra("unable_to_locate", unableToLocate);
            intent.putExtra("from_location_identification", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    /**
     * Logs a site-selected analytics event for the given site, only in the same flows that
     * resumeLocationUpdates covers.
     */
    private void recordSiteId(String siteId) {
        if (UiUtils.isPrimaryFlow() || UiUtils.isSecondaryTrackingBrand()) {
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().logSiteSelected(PreferenceStore.getInstance(this).getString("USER_ID"), siteId, true);
        }
    }


    /**
     * super is not called, so back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed() {
        //NO_BACK
    }

    @Override
    public void onStationListReceived(List<StationList> response) {
        //NO_OP ;
    }


    @Override
    public void onRequestFailure() {
        //NO_OP
    }

    @Override
    public void onStationdetailsReceivedFromCarWashFlow(StationDetails stationDetails) {
        //NO_OPS
    }

    public void fetchSiteDetails(String siteId) {

        // Null, empty or whitespace-only ids (for example "  ") skip the request. A foreground
        // activity then redirects to scan with unable_to_locate set.
        if (siteId != null && !TextUtils.isEmpty(siteId.trim())) {
            // With no network the message is shown and the user stays on this screen; nothing
            // retries.
            if (UiUtils.isNetworkAvailable(this)) {

                String userId = PreferenceStore.getInstance(this).getString("USER_ID");
                // The stored auth token is formatted by AppConstants before the service is built;
                // the request carries the site id and USER_ID.
                Call<PumpInfo> call = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN")))
                        .getPumpInfo(RequestParams.buildPumpInfoRequest(siteId, userId, null, false));

                // The request runs asynchronously; its callbacks hide any progress before acting
                // on the result.
                call.enqueue(new Callback<PumpInfo>() {

                    @Override
                    public void onFailure(Call<PumpInfo> call, Throwable t) {
                        // Network or parse failures are logged to analytics and reported with the
                        // screen name; no redirect follows.
                        UiUtils.hideProgress();
                        new AnalyticsTracker().init(MplLocationIdentifyActivity.this);
                        new AnalyticsTracker().logApiError(MplLocationIdentifyActivity.class.getSimpleName(), "", t.getMessage(), true);
                        UiUtils.reportError(MplLocationIdentifyActivity.this, t.getMessage(), "LocationIdentificationScreen");
                    }

                    @Override
                    public void onResponse(Call<PumpInfo> call, Response<PumpInfo> response) {

                        UiUtils.hideProgress();
                        PumpInfo pumpInfoResponse = response.body();
                        // A non-2xx reply is parsed from the error body, if there is one. A status
                        // code there selects the server's message; otherwise the HTTP code and
                        // reason are shown and logged.
                        if (response.isSuccessful() && pumpInfoResponse != null) {
                            // Only a successful reply with a body reaches handlePumpInfo.
                            handlePumpInfo(pumpInfoResponse);
                        } else {
                            try {
                                pumpInfoResponse = response.errorBody() != null ? JsonUtils.fromJson(response.errorBody().string(), PumpInfo.class) : null;

                                if (pumpInfoResponse != null && pumpInfoResponse.getStatusCode() != null) {
                                    UiUtils.handleErrorResponse(MplLocationIdentifyActivity.this, pumpInfoResponse.getMessage(), pumpInfoResponse.getStatusCode());
                                } else {
                                    UiUtils.handleErrorResponse(MplLocationIdentifyActivity.this, response.raw().message(), String.valueOf(response.code()));
                                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                                    analyticsTracker.init(MplLocationIdentifyActivity.this);
                                    analyticsTracker.logApiError(MplLocationIdentifyActivity.class.getSimpleName(), response.code() + "", response.message(), true);
                                }
                            } catch (IOException exception) {
                                // If reading the error body fails, the exception is only logged
                                // and no message is shown.
                                Logger2.logError("Exception", exception.getMessage(), exception);
                            }
                        }
                    }
                });
            } else {
                {
                    UiUtils.hideProgress();
                    UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                }
            }
        } else if (FirstFuelApplication.getInstance().isAppInForeground()) {
            Intent intent;
            if (UiUtils.showsNoStationsScreen()) {
                intent = new Intent(this, MplNoStationsFound.class);
            } else {
                intent = new Intent(this, MplQRCodeScanActivity.class);
            }
            resumeLocationUpdates();
            intent.putExtra("unable_to_locate", true);
            intent.putExtra("proximity_site_id", proximitySiteId);
            intent.putExtra("from_location_identification", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }

    }

    public void handlePumpInfo(PumpInfo pumpInfoResponse) {
        ResponseData data = pumpInfoResponse.getResponseData();

        // The response is stored app-wide before its status is checked, so failed replies are
        // stored as well.
        FirstFuelApplication.getInstance().setPumpInfo(pumpInfoResponse);

        // The status code is compared as the string "200", ignoring case. A reply that is neither
        // "200" nor status FAILURE is stored but changes nothing on screen.
        if ("200".equalsIgnoreCase(pumpInfoResponse.getStatusCode())) { // Success message
            // The bw_url value is saved to preferences only when the response data has one.
            if (pumpInfoResponse.getResponseData().getBwUrl() != null) {
                String bwUrl = pumpInfoResponse.getResponseData().getBwUrl();
                PreferenceStore.getInstance(this).putString("bw_url", bwUrl);
            }

            // Any existing fuel session is marked as not started before pump selection opens.
            if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                FirstFuelApplication.getInstance().getFuelSession().setStarted(false);
            }
            if (FirstFuelApplication.getInstance().isAppInForeground()) {
                new AnalyticsTracker().logSiteAvailability(data.getSiteAvailable(), data.getLocationId(), true);

                Intent pumpInfoIntent = new Intent(this, MplPumpSelectionActivity.class);


                // The site is set app-wide and also passed as JSON in the intent extra.
                FirstFuelApplication.setSelectedSite(data);
                pumpInfoIntent.putExtra("PumpInfoUsingGeoLocation",
                        JsonUtils.toJson(data));
                // Records in preferences that pump selection was reached from location, not from
                // the QR code screen.
                PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", false);

                startActivity(pumpInfoIntent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if ("FAILURE".equalsIgnoreCase(pumpInfoResponse.getStatus())) {
            if (FirstFuelApplication.getInstance().isAppInForeground()) {
                // In the background the failure is not shown and the user stays here.
                showErrorDialog(pumpInfoResponse.getMessage(), false);
            }
        }
    }

    /**
     * Shows a non-cancelable message with one OK button. launchScan decides whether OK goes
     * through launchQrScan(true) or opens the scan or no stations screen directly.
     */
    public void showErrorDialog(String message, final boolean launchScan) {
        try {
            UiUtils.hideProgress();
            // Any dialog still showing is dismissed first, so at most one is open at a time.
            if (infoDialog != null && infoDialog.isShowing()) {
                infoDialog.dismiss();
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this, R.style.alertDialogTheme);
            alertDialogBuilder.setMessage(message).setCancelable(false);

            alertDialogBuilder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The timeout is cancelled on OK so it cannot start a second redirect
                            // after this one.
                            if (handler != null) {
                                handler.removeCallbacks(timeoutRunnable);
                            }

                            if (launchScan) {
                                launchQrScan(true);
                            } else {
                                FirstFuelApplication.getInstance().setPaymentMode("QR");

                                if (FirstFuelApplication.getInstance().isAppInForeground()) {
                                    Intent intent;
                                    if (UiUtils.showsNoStationsScreen()) {
                                        intent = new Intent(MplLocationIdentifyActivity.this, MplNoStationsFound.class);
                                    } else {
                                        intent = new Intent(MplLocationIdentifyActivity.this, MplQRCodeScanActivity.class);
                                    }
                                    // This path sets no unable_to_locate extra, unlike the other
                                    // redirects.
                                    intent.putExtra("from_location_identification", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
            // The dialog is only built and shown while the app is in the foreground; any exception
            // from showing it is logged.
            if (FirstFuelApplication.getInstance().isAppInForeground()) {
                infoDialog = alertDialogBuilder.show();
            }
        } catch (Exception ex) {
            Logger2.logError("Exception", ex.getMessage(), ex);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so string lookups in this screen go through Sydalio.
        Context context = Sydalio.wrap(newBase);
        super.attachBaseContext(context);
    }

}
