package com.obrelia.mpl.widget.mapcluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws items on a map, merging the items that share a square of the screen (CELL_DP wide at the
 * current zoom) into one cluster marker once there are at least minClusterSize of them. It
 * redraws when the camera stops (it is the map's camera-idle listener) and when items are added,
 * and takes the map's marker taps: a tap on a cluster or an item goes to the listener.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {

    /** Side of the screen square whose items are merged, in dp. */
    private static final int CELL_DP = 80;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private int minClusterSize = 4;
    private ClusterListener<T> listener;
    private ClusterRenderer renderer;

    public ClusterManager(Context context, GoogleMap map) {
        // The squares are measured in the map's own dp, so the context's density is not needed.
        this.map = map;
        map.setOnMarkerClickListener(this);
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }

    public void setListener(ClusterListener<T> listener) {
        this.listener = listener;
    }

    public void setRenderer(ClusterRenderer renderer) {
        this.renderer = renderer;
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
        draw();
    }

    @Override
    public void onCameraIdle() {
        draw();
    }

    /** A tap on one of this manager's markers goes to the listener; others are left to the map. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onMarkerClick(Marker marker) {
        Object tag = marker.getTag();
        if (listener == null || tag == null) {
            return false;
        }
        if (tag instanceof Cluster) {
            return listener.onClusterClick((Cluster<T>) tag);
        }
        return listener.onClusterItemClick((T) tag);
    }

    private void draw() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (renderer == null) {
            return;
        }
        for (Cluster<T> cluster : cluster(map.getCameraPosition().zoom)) {
            if (cluster.getItems().size() >= minClusterSize) {
                addMarker(cluster.getPosition(), cluster, renderer.getClusterIcon(cluster));
            } else {
                for (T item : cluster.getItems()) {
                    addMarker(item.getPosition(), item, renderer.getClusterItemIcon(item));
                }
            }
        }
    }

    /** The items grouped by the screen square (at that zoom) their position falls in. */
    private Collection<Cluster<T>> cluster(float zoom) {
        // Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
        double worldSize = 256 * Math.pow(2, zoom);
        Map<String, Cluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng position = item.getPosition();
            double x = (position.longitude + 180) / 360 * worldSize;
            double sin = Math.sin(Math.toRadians(position.latitude));
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
            String cell = (long) Math.floor(x / CELL_DP) + ":" + (long) Math.floor(y / CELL_DP);
            Cluster<T> cluster = cells.get(cell);
            if (cluster == null) {
                cluster = new Cluster<>();
                cells.put(cell, cluster);
            }
            cluster.add(item);
        }
        return cells.values();
    }

    private void addMarker(LatLng position, Object tag, BitmapDescriptor icon) {
        Marker marker = map.addMarker(new MarkerOptions().position(position).icon(icon));
        if (marker != null) {
            marker.setTag(tag);
            markers.add(marker);
        }
    }

    /** Told of taps on cluster and item markers; true consumes the tap. */
    public interface ClusterListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);

        boolean onClusterItemClick(T item);
    }
}
