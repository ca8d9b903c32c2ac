package com.obrelia.mpl.listeners;

/**
 * Told when a reverse geocoding of the current position has finished.
 */
public interface GeoCodeListener {
    void onGeoCodeFetched();
}
