package com.obrelia.mpl.widget.mapcluster;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point that ClusterManager draws on the map, alone or in a cluster with its neighbours: a
 * station, with what its marker shows.
 */
public interface ClusterItem {

    LatLng getPosition();

    /** Tells the item apart when its marker is tapped (the fuel finder keeps the site ID here). */
    String getSnippet();

    boolean getHasMobilePay();

    boolean getIsPreferred();
}
