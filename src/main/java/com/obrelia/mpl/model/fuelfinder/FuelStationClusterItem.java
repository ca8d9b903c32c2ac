/*
 * Adapts station data to the map cluster interface: position, snippet and two flags are fixed at
 * construction and returned unchanged by the overridden getters.
 */
package com.obrelia.mpl.model.fuelfinder;

import com.google.android.gms.maps.model.LatLng;
import com.obrelia.mpl.widget.mapcluster.ClusterItem;

/** A station marker of the fuel finder map; the snippet holds the site ID. */
public class FuelStationClusterItem implements ClusterItem {

    private String snippet;
    private LatLng position;
    private boolean hasMobilePay;
    private boolean isPreferred;

    /**
     * There are no setters, so a station whose flags change needs a new item.
     */
    public FuelStationClusterItem(LatLng position, String snippet, boolean hasMobilePay, boolean isPreferred) {
        this.position = position;
        this.snippet = snippet;
        this.hasMobilePay = hasMobilePay;
        this.isPreferred = isPreferred;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public boolean getHasMobilePay() {
        return hasMobilePay;
    }

    @Override
    public boolean getIsPreferred() {
        return isPreferred;
    }
}
