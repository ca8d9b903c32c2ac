package com.obrelia.mpl.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.listeners.GeoCodeListener;

import java.util.List;
import java.util.Locale;

/**
 * Reverse geocodes one position (latitude, longitude) off the main thread with the platform
 * Geocoder. The location status becomes 1 when an address was found and 0 otherwise; then the
 * context, when it is a GeoCodeListener, is told through onGeoCodeFetched.
 */
public class GeocodeTask extends AsyncTask<Double, Void, Boolean> {

    private final Context context;

    public GeocodeTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Double... position) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(position[0], position[1], 1);
            return addresses != null && !addresses.isEmpty();
        } catch (Exception e) {
            // No backend or no network: the position stays without an address.
            Logger2.logError("GeocodeTask", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean found) {
        FirstFuelApplication.getInstance().setLocationStatus(found ? 1 : 0);
        if (context instanceof GeoCodeListener) {
            ((GeoCodeListener) context).onGeoCodeFetched();
        }
    }
}
