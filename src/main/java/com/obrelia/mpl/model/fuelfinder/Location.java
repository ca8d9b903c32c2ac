/*
 * Mutable latitude and longitude pair; both start at 0.0, so an unset location reads as 0,0 rather
 * than missing.
 */
package com.obrelia.mpl.model.fuelfinder;

/** Position of a car wash station. */
public class Location {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
