/*
 * Abstract map fragment that gets the device location from two sources at once: the platform
 * LocationManager (GPS and network providers) and the Play services fused provider. It hands
 * results to subclasses through its abstract publish and hook methods. Setup follows the
 * lifecycle: onActivityCreated builds the API client and takes the LocationManager, onStart
 * connects the client, and onConnected seeds the location from the last known GPS fix.
 * enableMyLocation checks permissions, then asks Play services whether the device settings fit the
 * location request, possibly showing a dialog whose answer comes back in onActivityResult. Fixes
 * from both sources meet in one onLocationChanged, are published raw, and may then be filtered by
 * isBetterLocation before publishLocationUpdates sees them.
 */
package com.obrelia.mpl.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.utils.AppEventObservable;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

public abstract class GoogleMapPresenterFragment extends Fragment
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>, com.google.android.gms.location.LocationListener,
        LocationSource.OnLocationChangedListener, OnMapReadyCallback {

    final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    /**
     * Status code passed to publishStatus when the user cancels the location settings dialog in
     * onActivityResult.
     */
    public static final int GPS_NOT_ENABLED = 1;
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    int mPlayServiceRequestCode;
    static final int PLAY_SERVICE_ERROR = 2;

    /**
     * Request code for the runtime permission prompt; matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ALLOW_LOCATION = 100;
    // the time periods below are in ms
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 900000;
    /**
     * Half the 900000 ms (15 minute) interval, so 450000 ms, the fastest rate at which fused
     * updates are accepted.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Used three ways: as the fused request's smallest displacement, as the platform providers'
     * minimum distance, and in isBetterLocation as the accuracy loss in meters beyond which a
     * newer fix counts as significantly less accurate.
     */
    private static final int SMALLEST_DISPLACEMENT_IN_METERS = 200;
    /**
     * Request code for the settings dialog started in checkStatus; it is the only code
     * onActivityResult handles.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Becomes true once the result callback of a fused update request runs; onResume and
     * onProviderEnabled restart fused updates only while it is true.
     */
    private boolean mRequestingLocationUpdates = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest fix from any source; handleLocationUpdate compares it against mCurrentBestLocation.
     */
    private Location mLocation;
    private LocationRequest mLocationRequest;

    private LocationSettingsRequest mLocationSettingsRequest;

    LocationManager locationManager;

    /**
     * Set through setmSearchedLocation; when non-null it replaces the device fix as the best
     * location that handleLocationUpdate publishes.
     */
    private Location mSearchedLocation;
    /**
     * Most recent raw fix, published through publishMyLocation without quality filtering and
     * returned by getMyLocation.
     */
    private Location mMyLocation;

    /**
     * Reference fix for isBetterLocation; reset to null in onActivityCreated so the first fix
     * after creation is always accepted.
     */
    private Location mCurrentBestLocation;
    /**
     * True after the user declines the settings dialog; the next onResume clears it and tries
     * fused updates again.
     */
    private boolean gpsDisabled;
    /**
     * Set once a settings dialog has been launched; from then on checkLocationSettings sends no
     * more settings checks for this fragment instance.
     */
    private boolean mLocationSettingReqShown;

    /**
     * Prompts only when neither fine nor coarse location is granted; holding either one goes
     * straight to the settings check. With askPermission false and no permission, it records the
     * refusal in preferences and calls onPermissionDenied instead of prompting.
     */
    void enableMyLocation(boolean askPermission) {
        if ((ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            if (askPermission) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ALLOW_LOCATION);
            } else {
                PreferenceStore.getInstance(getActivity()).putBoolean("is_location_popup_shown", true);
                PreferenceStore.getInstance(getActivity()).putBoolean("IS_QR_CODE_SET", true);
                PreferenceStore.getInstance(getActivity()).putBoolean("IS_GEO_LOCATION_SET", false);
                PreferenceStore.getInstance(getActivity()).putBoolean("IS_LOCATION_SHOWN", true);
                onPermissionDenied();
            }

        } else {
            // Order matters: the settings request wraps mLocationRequest, so the location request
            // must exist before buildLocationSettingsRequest runs.
            createLocationRequest();
            buildLocationSettingsRequest();
            checkLocationSettings();

        }
    }

    /**
     * Subclass hook, called when permission is missing and no prompt is made, or when the user
     * denies the prompt.
     */
    abstract void onPermissionDenied();

    /**
     * On failure the error is only logged and mGoogleApiClient keeps its previous value, null on
     * first creation, which onStart and onDestroy check for.
     */
    private void buildGoogleApiClient() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public abstract void onMapReady(GoogleMap googleMap);

    /**
     * Registers with each enabled platform provider, with no minimum time and a 200 m minimum
     * distance; a disabled provider is skipped until the next onResume calls this again.
     */
    private void checkForGPSandNetworkProvider() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, SMALLEST_DISPLACEMENT_IN_METERS, this);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, SMALLEST_DISPLACEMENT_IN_METERS, this);
    }

    /**
     * One-time setup that later steps depend on: the best-fix reset, the client that onStart
     * connects, map initialization, and the LocationManager used by onConnected, onResume, onStop
     * and onDestroy.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentBestLocation = null;
        buildGoogleApiClient();
        MapsInitializer.initialize(getActivity());
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // User accepted the settings change, so the subclass timeout starts and fused
                    // updates begin; if the client is not yet connected, startLocationUpdates does
                    // nothing.
                    case Activity.RESULT_OK:
                        gpsDisabled = false;
                        requestTimeOut();
                        startLocationUpdates();
                        break;
                    // User declined: the subclass is told GPS is not enabled, and gpsDisabled
                    // makes the next onResume try fused updates again.
                    case Activity.RESULT_CANCELED:
                        publishStatus(GPS_NOT_ENABLED);
                        gpsDisabled = true;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Seeds from the platform's last known GPS fix, not from the fused provider; with no cached
     * GPS fix nothing is published until a live update arrives.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (mLocation != null) {
            setMyLocation(mLocation);
            handleLocationUpdate();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // A failure here, such as a null locationManager when onActivityCreated never ran, is
        // logged and does not stop super.onDestroy from running.
        try {
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Both listener interfaces declare this same method, so fixes from GPS, network and the fused
     * provider all arrive here. The raw fix is always published; filtering runs only while
     * FirstFuelApplication reports that the base activity is not created.
     */
    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
        mLocation = location;
        if (!FirstFuelApplication.getInstance().isBaseActivityCreated())
            handleLocationUpdate();
    }

    /**
     * mLocation is accepted only when isBetterLocation prefers it. A set searched location then
     * overrides it, so later fixes are compared against the searched location's time and accuracy.
     * A pending suppression swallows exactly one publish and is cleared; a rejected fix asks the
     * application for a location refresh instead.
     */
    public void handleLocationUpdate() {
        if (isBetterLocation(mLocation, mCurrentBestLocation)) {
            mCurrentBestLocation = mLocation;
            if (mSearchedLocation != null) {
                mCurrentBestLocation = mSearchedLocation;
            }
            if (!FirstFuelApplication.getInstance().isLocationRefreshSuppressed()) {
                publishLocationUpdates(mCurrentBestLocation);
            } else {
                FirstFuelApplication.getInstance().setLocationRefreshSuppressed(false);
            }
        } else {
            FirstFuelApplication.getInstance().requestLocationRefresh();
        }
    }

    /**
     * Stops fused updates only; platform provider updates stay registered until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected())
            stopLocationUpdates();
    }

    /**
     * Broadcasts entering=false, then stops fused updates; platform listeners stay registered.
     */
    @Override
    public void onProviderDisabled(String arg0) {
        exitingGeofence();
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    /**
     * Broadcasts entering=true and restarts fused updates only if an earlier request has
     * completed.
     */
    @Override
    public void onProviderEnabled(String arg0) {

        enteringGeofence();
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ALLOW_LOCATION:
                // Only grantResults[0], the fine location result because enableMyLocation requests
                // fine first, decides the outcome; a coarse-only grant goes to onPermissionDenied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferenceStore.getInstance(getActivity()).putBoolean("IS_GEO_LOCATION_SET", true);
                    // Passing false means that, with permission now held, the call goes on to the
                    // settings check instead of prompting again.
                    enableMyLocation(false);
                } else {
                    onPermissionDenied();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the preference flags with the current permission state on API 23 and above, but
        // only once the popup flag has been stored.
        if (PreferenceStore.getInstance(getActivity()).getBoolean("is_location_popup_shown")) {
            if (Build.VERSION.SDK_INT >= 23) {
                checkLocationPermission();
            }
        }
        // Platform listeners need both fine and coarse permission here, while enableMyLocation
        // goes on with either one.
        if (locationManager != null
                && (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            checkForGPSandNetworkProvider();
        }
        // Resumes fused updates after an earlier completed request, or retries after the user
        // declined the settings dialog.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        } else if (gpsDisabled) {
            gpsDisabled = false;
            startLocationUpdates();
        }
    }

    /**
     * Writes the same four flags either way; IS_GEO_LOCATION_SET and IS_QR_CODE_SET are true and
     * false when a permission is held, and false and true when neither is granted.
     */
    private void checkLocationPermission() {
        if ((ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            PreferenceStore.getInstance(getActivity()).putBoolean("is_location_popup_shown", true);
            PreferenceStore.getInstance(getActivity()).putBoolean("IS_QR_CODE_SET", true);
            PreferenceStore.getInstance(getActivity()).putBoolean("IS_GEO_LOCATION_SET", false);
            PreferenceStore.getInstance(getActivity()).putBoolean("IS_LOCATION_SHOWN", true);

        } else {
            PreferenceStore.getInstance(getActivity()).putBoolean("is_location_popup_shown", true);
            PreferenceStore.getInstance(getActivity()).putBoolean("IS_GEO_LOCATION_SET", true);
            PreferenceStore.getInstance(getActivity()).putBoolean("IS_QR_CODE_SET", false);
            PreferenceStore.getInstance(getActivity()).putBoolean("IS_LOCATION_SHOWN", true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Connecting is asynchronous; onConnected runs when it succeeds.
            mGoogleApiClient.connect();
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the platform registrations made in onResume; fused updates were already stopped
        // in onPause.
        locationManager.removeUpdates(this);
    }

    /**
     * High-accuracy fused request: 900000 ms interval, 450000 ms fastest interval, 200 m smallest
     * displacement. If construction throws, the error is logged and mLocationRequest may stay
     * unset.
     */
    private void createLocationRequest() {
        try {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            // Sets the fastest rate for active location updates. This interval is exact, and your
            // application will never receive updates faster than this value.
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT_IN_METERS);
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            mLocationSettingsRequest = builder.build();
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    /**
     * Builds the requests if enableMyLocation did not, then asks Play services to check the device
     * settings; the answer comes back in onResult.
     */
    void checkLocationSettings() {
        if (mLocationSettingsRequest == null) {
            createLocationRequest();
            buildLocationSettingsRequest();
        }
        if (!mLocationSettingReqShown) {
            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest).setResultCallback(this);
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        checkStatus(status);
    }

    /**
     * SUCCESS starts fused updates and the subclass timeout. RESOLUTION_REQUIRED launches the
     * system dialog through the fragment, so its answer reaches this fragment's onActivityResult
     * with REQUEST_CHECK_SETTINGS. Any other status code is ignored.
     */
    private void checkStatus(Status status) {
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                startLocationUpdates();
                requestTimeOut();
                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Set before launching, so later checks are skipped even if launching the dialog
                // fails below.
                mLocationSettingReqShown = true;
                try {
                    if (status.getResolution().getIntentSender() != null)
                        startIntentSenderForResult(
                                status.getResolution().getIntentSender(),
                                REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null);
                } catch (NullPointerException | IllegalStateException | IntentSender.SendIntentException e) {
                    Logger2.logError("Exception", e.getMessage(), e);
                }
                break;
        }
    }

    /**
     * Subclass hook, run when fused updates start after a successful settings check or an accepted
     * dialog.
     */
    abstract void requestTimeOut();

    private void setMyLocation(Location location) {
        mMyLocation = location;
        publishMyLocation(mMyLocation);
    }

    Location getMyLocation() {
        return mMyLocation;
    }

    /**
     * Fused fixes go to onLocationChanged; nothing happens while the client is not connected. The
     * flag is set in the result callback whatever status that callback receives.
     */
    private void startLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            PendingResult<Status> status = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            status.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    mRequestingLocationUpdates = true;
                }
            });
        }
    }

    private void stopLocationUpdates() {
        // Callers check that the client is connected first; the empty callback only consumes the
        // pending result.
        PendingResult<Status> statusPendingResult = LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, GoogleMapPresenterFragment.this);
        statusPendingResult.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

            }
        });

    }

    public Location getmSearchedLocation() {
        return mSearchedLocation;
    }

    public void setmSearchedLocation(Location mSearchedLocation) {
        this.mSearchedLocation = mSearchedLocation;
    }

    public GoogleApiClient getmGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Swapping the client does not disconnect the old one; onStart connects and onDestroy
     * disconnects whichever client is set at that time.
     */
    public void setmGoogleApiClient(GoogleApiClient mGoogleApiClient) {
        this.mGoogleApiClient = mGoogleApiClient;
    }


    /**
     * Broadcasts an app-wide Intent whose boolean extra entering is true; exitingGeofence sends
     * the same with false. onProviderEnabled and onProviderDisabled call them.
     */
    public void enteringGeofence() {
        Intent geofenceIntent = new Intent();
        geofenceIntent.putExtra("entering", true);
        AppEventObservable.getInstance().broadcast(geofenceIntent);
    }

    public void exitingGeofence() {
        Intent geofenceIntent = new Intent();
        geofenceIntent.putExtra("entering", false);
        AppEventObservable.getInstance().broadcast(geofenceIntent);
    }

    /**
     * Receives every raw fix, before any filtering.
     */
    abstract void publishMyLocation(Location location);

    /**
     * Receives only fixes accepted by handleLocationUpdate, or the searched location that replaces
     * them.
     */
    abstract void publishLocationUpdates(Location location);

    abstract void publishStatus(int status);

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location
     * @param currentBestLocation
     */
    protected boolean isBetterLocation(Location location,
                                       Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Fixes more than one update interval (900000 ms) apart are decided on time alone; a fix
        // 20 minutes newer returns true at once, and one 20 minutes older returns false.
        boolean isSignificantlyNewer = timeDelta > UPDATE_INTERVAL_IN_MILLISECONDS;
        boolean isSignificantlyOlder = timeDelta < -UPDATE_INTERVAL_IN_MILLISECONDS;
        boolean isNewer = timeDelta > 0;

        // If the new location is significantly newer, use it
        if (isSignificantlyNewer) {
            return true;
            // If the new location is significantly older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                .getAccuracy());
        // The float difference is truncated to int, so radii less than a meter apart count as
        // equal; 30.4 against 30.9 gives -0.5, which truncates to 0.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // In the return below && binds tighter than ||. A fix 5 minutes newer with radius 150 m
        // against 50 m has delta 100: less accurate but not significantly, so it wins only from
        // the same provider. With radius 300 m (delta 250) it loses.
        boolean isSignificantlyLessAccurate = accuracyDelta > SMALLEST_DISPLACEMENT_IN_METERS;

        // Check if the old and new location are from the same provider

        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        return isMoreAccurate
                || isNewer && !isLessAccurate
                || isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Null-safe equality; two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
