package com.obrelia.mpl.widget.mapcluster;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Gives ClusterManager the marker icons: one for a cluster, one for an item drawn alone.
 */
public interface ClusterRenderer {

    BitmapDescriptor getClusterIcon(Cluster<?> cluster);

    BitmapDescriptor getClusterItemIcon(ClusterItem clusterItem);
}
