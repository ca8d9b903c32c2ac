/*
 * Stand-in of the Google Places SDK (not served): a place with its name and position.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    public enum Field {
        ID, NAME, LAT_LNG
    }

    public enum Type {
        GAS_STATION, GEOCODE, LOCALITY, POLITICAL, POSTAL_CODE
    }

    private final String id;
    private final String name;
    private final LatLng latLng;

    public Place(String id, String name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
