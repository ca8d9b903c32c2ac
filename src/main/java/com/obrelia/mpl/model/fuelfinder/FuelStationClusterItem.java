package com.obrelia.mpl.model.fuelfinder;

import com.google.android.gms.maps.model.LatLng;

/** A station marker of the fuel finder map; the snippet holds the site ID. */
public class FuelStationClusterItem {

    private String snippet;
    private LatLng position;
    private boolean hasMobilePay;
    private boolean isPreferred;

    public FuelStationClusterItem(LatLng position, String snippet, boolean hasMobilePay, boolean isPreferred) {
        this.position = position;
        this.snippet = snippet;
        this.hasMobilePay = hasMobilePay;
        this.isPreferred = isPreferred;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean getHasMobilePay() {
        return hasMobilePay;
    }

    public boolean getIsPreferred() {
        return isPreferred;
    }
}
