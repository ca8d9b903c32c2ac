/*
 * Abstract activity base that gathers device location for map screens and hands it to subclasses
 * through abstract callbacks. When both fine and coarse permission are granted, onCreate requests
 * GPS updates and seeds latestLocation from the best provider's last fix. onLocationChanged then
 * keeps latestLocation and receivedLocation current. Updates are removed in onPause, onStop,
 * onDestroy and when a provider is disabled, and are requested again in onResume and
 * onProviderEnabled. Prompting runs through checkLocationPermission, request code 100 and
 * onPermissionResult. fetchLastLocation chooses a fix from LocationManager, the fused client or
 * the latest update. The outcome is recorded in preference flags, and enter/leave events go out
 * through AppEventObservable.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.fragments.MplFuelFinderFragment;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AppEventObservable;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Class to deal with map operations.
 */

@SuppressWarnings("PMD")
public abstract class GoogleMapPresenter extends MplCoreActivity implements LocationListener, com.google.android.gms.location.LocationListener, LocationSource.OnLocationChangedListener {

    private static final String TAG = GoogleMapPresenter.class.getSimpleName();
    /**
     * Left for subclasses to set; when non-null, updateLocationState uses it instead of
     * latestLocation as the best fix.
     */
    protected Location cachedLocation;
    private String bestProvider;
    /**
     * Newest fix from either a last-known lookup or the listener; it can be null before any fix
     * arrives.
     */
    private Location latestLocation;
    LocationManager locationManager;
    /**
     * Set only by onLocationChanged; fetchLastLocation uses it as the second choice.
     */
    private Location receivedLocation;
    /**
     * Null until onCreate runs with both permissions, and fetchLastLocation skips the fused
     * fallback while it is null.
     */
    FusedLocationProviderClient fusedLocationClient;
    private boolean updatesEnabled;
    /**
     * Running best fix as judged by isBetterLocation; onCreate resets it to null so the first
     * comparison always accepts.
     */
    private Location bestLocation;
    private Location displayedLocation;
    /**
     * Set true when the request-code-1 result comes back canceled, and false when it comes back
     * OK.
     */
    private boolean locationPromptDismissed;

    public GoogleMapPresenter() {
        GoogleApiAvailability.getInstance();
        updatesEnabled = false;
    }

    /**
     * Records the fix and then notifies the subclass; null is passed through unchanged, for
     * example when no last-known fix exists.
     */
    private void setCurrentLocation(Location currentLocation) {
        displayedLocation = currentLocation;
        onCurrentLocationChanged(currentLocation);
    }

    /**
     * Enables location updates.
     */
    @SuppressLint("MissingPermission")
    private void requestNetworkAndGpsUpdates() {
        // Each provider is registered only if it is enabled, with no minimum interval and a 10 m
        // minimum distance. Registering this listener again replaces its earlier request.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, this);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, this);
        }
    }

    /**
     * Resume location updates.
     * Restart location updates from network and GPS.
     */
    @SuppressLint("MissingPermission")
    private void resumeLocationUpdates() {
        // Same requests as requestNetworkAndGpsUpdates; onResume calls it only after confirming
        // both permissions.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, this);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, this);
        }
    }

    private void savePermissionPrefs() {
        // Here "granted" means either permission. With neither, the flags record IS_QR_CODE_SET
        // true and IS_GEO_LOCATION_SET false, otherwise the reverse; both branches mark the popup
        // and location as shown.
        if (!((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {

            PreferenceStore.getInstance(this).putBoolean("is_location_popup_shown", true);
            PreferenceStore.getInstance(this).putBoolean("IS_QR_CODE_SET", true);
            PreferenceStore.getInstance(this).putBoolean("IS_GEO_LOCATION_SET", false);
            PreferenceStore.getInstance(this).putBoolean("IS_LOCATION_SHOWN", true);
        } else {
            PreferenceStore.getInstance(this).putBoolean("is_location_popup_shown", true);
            PreferenceStore.getInstance(this).putBoolean("IS_GEO_LOCATION_SET", true);
            PreferenceStore.getInstance(this).putBoolean("IS_QR_CODE_SET", false);
            PreferenceStore.getInstance(this).putBoolean("IS_LOCATION_SHOWN", true);
        }
    }

    /**
     * Sets the updates-enabled flag.
     */
    public void setUpdatesEnabled(boolean updatesEnabled) {
        this.updatesEnabled = updatesEnabled;
    }

    abstract void onLocationStatus(int status);

    abstract void onLocationFound(Location latestLocation);

    @SuppressLint("MissingPermission")
	void checkLocationPermission(boolean notice) {
        // Prompts only when both permissions are missing. If either one is held, fetchLastLocation
        // runs, and that method returns early unless both are held.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            if (notice) {
                // 100 is the request code that onRequestPermissionsResult matches before calling
                // onPermissionResult.
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        100);
            } else {
                // Without prompting, this writes the same denied-state flags as
                // savePermissionPrefs and tells the subclass.
                PreferenceStore.getInstance(this).putBoolean("is_location_popup_shown", true);
                PreferenceStore.getInstance(this).putBoolean("IS_QR_CODE_SET", true);
                PreferenceStore.getInstance(this).putBoolean("IS_GEO_LOCATION_SET", false);
                PreferenceStore.getInstance(this).putBoolean("IS_LOCATION_SHOWN", true);
                onLocationPermissionDenied();
            }
        } else {
            // Permission has already been granted
            fetchLastLocation();
        }


    }

    public void notifyNotEntering() {
        // Broadcasts an empty intent with entering=false; notifyEntering sends the same event with
        // true.
        Intent i = new Intent();
        i.putExtra("entering", false);
        AppEventObservable.getInstance().broadcast(i);
    }

    @SuppressLint("MissingPermission")
	public void fetchLastLocation() {
        try {
            if (!((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
                return;
            }
            // Assigned here as well as in onCreate, so this works even when onCreate skipped setup
            // because permission was missing.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Criteria for selecting the location provider
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setSpeedRequired(true);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            // Any exception in this method, including one from these lookups, ends it without
            // calling onLocationFound.
            String provider = locationManager.getBestProvider(criteria, false);

            //get the last known location from the best provider
            latestLocation = locationManager.getLastKnownLocation(provider);

            // Choice order: if there is no last-known fix but a fused client exists, the fused
            // last location is fetched asynchronously and reported only when the task succeeds
            // with a non-null value. Otherwise the listener's receivedLocation is used, then
            // latestLocation. With all three null and no fused client, onLocationFound(null) is
            // called.
            if (latestLocation == null && fusedLocationClient != null) {
                fusedLocationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                Location location = task.isSuccessful() ? task.getResult() : null;
                                if (location != null) {
                                    onLocationFound(location);
                                }
                            }
                        });
            } else if (receivedLocation != null) {
                onLocationFound(receivedLocation);
            } else {
                onLocationFound(latestLocation);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1: OK broadcasts entering, refreshes the subclass and restarts updates;
        // canceled reports status 1 and broadcasts not-entering.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                locationPromptDismissed = false;
                locationPromptDismissed = false;
                notifyEntering();
                onLocationsRefreshed();
                requestNetworkAndGpsUpdates();
            } else if (resultCode == RESULT_CANCELED) {
                onLocationStatus(1);
                //Prompt was dismissed.
                locationPromptDismissed = true;
                notifyNotEntering();
            }
        }
    }

    abstract void onLocationsRefreshed();

    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bestLocation = null;
        // Initialises the Maps SDK before any subclass map is created.
        MapsInitializer.initialize(getApplicationContext());

        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Get LocationManager object from System Service LOCATION_SERVICE
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Request GPS updates
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200, 0, this);

            fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(this);

            Criteria criteria = new Criteria();

            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setSpeedRequired(true);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            bestProvider = locationManager.getBestProvider(criteria, false);

            //get the last known location from the best provider
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                latestLocation = locationManager.getLastKnownLocation(bestProvider);
                setCurrentLocation(latestLocation);
                // bestLocation is null at this point, so isBetterLocation accepts latestLocation
                // even if it is null. The subclass can then receive onLocationFound(null).
                updateLocationState();
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (locationManager != null) locationManager.removeUpdates(this);
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The previous fix is kept only to compare coordinates. Equality is exact, so any change
        // at all, however small, counts as movement.
        Location previousLocation = latestLocation;
        latestLocation = location;
        receivedLocation = location;

        if (location == null) {
            setCurrentLocation(location);
        } else {
            if (previousLocation == null
                    || (previousLocation.getLatitude() != location.getLatitude())
                    || (previousLocation.getLongitude() != location.getLongitude())) {

                setCurrentLocation(latestLocation);

                // Stored as strings, for example 52.52 becomes "52.52", and only when the
                // coordinates changed.
                AppConstants.currentLatitude = Double.toString(latestLocation.getLatitude());
                AppConstants.currentLongitude = Double.toString(latestLocation.getLongitude());
            }
        }
        // Runs on every update, including duplicate or null ones. onLocationUpdated runs only
        // while navigationState is non-zero, and can then receive null.
        onLocationsRefreshed();
        if (AppConstants.navigationState != 0) {
            onLocationUpdated(latestLocation);
        }
    }

    abstract void onLocationUpdated(Location location);

    abstract void onCurrentLocationChanged(Location currentLocation);

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while the screen is not in the foreground; onResume re-registers them.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Removes every request for this listener, including the one for the provider that is
        // still enabled; onProviderEnabled registers both again.
        notifyNotEntering();
        if(locationManager!=null){
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        notifyEntering();
        requestNetworkAndGpsUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100)
            onPermissionResult(grantResults);
    }

    @SuppressLint("MissingPermission")
	@Override
    protected void onResume() {
        super.onResume();
        try {
            // Once the popup has been shown, API 23+ rewrites the flags from the current grant
            // state on every resume, since that state can change while the activity is paused.
            if (PreferenceStore.getInstance(this).getBoolean("is_location_popup_shown")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    savePermissionPrefs();
                }
            }
            // locationManager stays null if onCreate lacked permission and fetchLastLocation never
            // ran; in that case no updates resume.
            if (locationManager != null) {
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    resumeLocationUpdates();
                }
            }
        } catch (Exception ex) {
            Logger2.logError(TAG, ex);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (locationManager != null) locationManager.removeUpdates(this);
        } catch (Exception ex) {
        }
    }

    abstract void onLocationPermissionDenied();

    private void onPermissionResult(int[] grantResults) {
        // Only the first result is checked, which is ACCESS_FINE_LOCATION in the request above. An
        // empty array counts as denied. On grant, checkLocationPermission(false) now finds the
        // permission and goes on to fetchLastLocation.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PreferenceStore.getInstance(this).putBoolean("IS_GEO_LOCATION_SET", true);
            checkLocationPermission(false);
        } else {
            onLocationPermissionDenied();
        }
    }
    public void updateLocationState() {
        // A better fix is adopted, though a non-null cachedLocation replaces it. onLocationFound
        // is called only when refresh is not suppressed and a current fragment exists that is not
        // MplFuelFinderFragment; otherwise the suppression flag is cleared, so it covers a single
        // call.
        if (isBetterLocation(latestLocation, bestLocation)) {
			bestLocation = this.latestLocation;
			if(cachedLocation!=null)
			bestLocation = cachedLocation;
			
			if (!FirstFuelApplication.getInstance().isLocationRefreshSuppressed() && FirstFuelApplication.getInstance().getCurrentFragment() != null
					&& !(FirstFuelApplication.getInstance().getCurrentFragment() instanceof MplFuelFinderFragment)) 
				onLocationFound(bestLocation);
			else 
				FirstFuelApplication.getInstance().setLocationRefreshSuppressed(false);    	    
        } else {
            // When the fix is not better, an app-wide refresh is requested until the application
            // reports that the request was done.
            if (!FirstFuelApplication.getInstance().isLocationRequestDone()) {
                FirstFuelApplication.getInstance().requestLocationRefresh();
            }
        }
    }

    public void notifyEntering() {
        Intent i = new Intent();
        i.putExtra("entering", true);
        AppEventObservable.getInstance().broadcast(i);
    }

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Example: a fix 20 minutes newer gives a timeDelta of 1,200,000, which is above 900000,
        // so it wins at once.
        boolean isSignificantlyNewer = timeDelta > 900000L;
        boolean isSignificantlyOlder = timeDelta < -900000L;
        boolean isNewer = timeDelta > 0;

        // A location more than fifteen minutes newer wins
		 if (isSignificantlyNewer) return true;
        // A location more than fifteen minutes older loses
        else if (isSignificantlyOlder) return false;

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The float difference is cast to int, so it is truncated: 30.9 against 30.2 gives 0,
        // neither more nor less accurate. Example: a fix 5 minutes newer at 50 against 30 gives
        // 20, which is less accurate but not by more than 200, so it wins only when it comes from
        // the same provider.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = providersEqual(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate
                || isNewer && !isLessAccurate
                || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    private boolean providersEqual(String provider1, String provider2) {
        // Null-tolerant comparison: two null providers count as equal.
        if (provider1 == null) return provider2 == null;
        else return provider1.equals(provider2);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through Sydalio.wrap before the activity uses it.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
