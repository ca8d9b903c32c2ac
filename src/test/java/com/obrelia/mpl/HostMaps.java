/*
 * Stands in for the Play services maps module under Robolectric: MapsInitializer installs proxy
 * factories, and SupportMapFragment hands the app a GoogleMap whose delegate is a dynamic proxy.
 * Camera updates travel as wrapped UnaryOperator values from the factory proxy to the map proxy,
 * which applies them to its own camera. Markers the app adds go into the shared static MARKERS
 * list, which a new map clears, so tests read the markers added since the latest getMapAsync.
 * Every call that nothing here keeps gets a harmless default from fallback.
 */
package com.obrelia.mpl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * The host's part of the maps library. The served library draws its maps in Google Play services'
 * maps module, which this host (Robolectric) doesn't hold: here that module keeps the map's camera
 * and markers (what a test reads) and draws nothing. robolectric.properties names the shadows.
 */
public final class HostMaps {

    /** The markers of the maps made last, in the order the app added them. */
    public static final List<MarkerOptions> MARKERS = new ArrayList<>();

    /**
     * Holds only static members, so it is never instantiated.
     */
    private HostMaps() {
    }

    /** MapsInitializer: the module is there; the camera and picture factories are set up. */
    @Implements(MapsInitializer.class)
    public static class ShadowMapsInitializer {
        @Implementation
        protected static synchronized int initialize(Context context) {
            // Every camera factory call becomes a wrapped operator chosen by the method's name,
            // which the map's moveCamera or animateCamera later unwraps and applies.
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (self, method, args) -> ObjectWrapper.wrap(cameraUpdate(method.getName(), args))));
            // A bitmap descriptor just wraps its first argument, or the method name when there are
            // none; the map never reads it, so any value satisfies the caller.
            BitmapDescriptorFactory.zza(proxy(zzi.class, (self, method, args) -> ObjectWrapper.wrap(args == null ? method.getName() : args[0])));
            return 0;
        }
    }

    /** SupportMapFragment: an empty view, and the map is ready as soon as the main thread is free. */
    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // Called here so the factories are set even when the app never calls MapsInitializer
            // itself; the context is not used.
            ShadowMapsInitializer.initialize(null);
            MARKERS.clear();
            // Posting defers onMapReady until the test idles the main looper, as on a device where
            // the map arrives later.
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new GoogleMap(map())));
        }
    }

    /** A camera update: how it changes the camera position. */
    private static UnaryOperator<CameraPosition> cameraUpdate(String name, Object[] args) {
        switch (name) {
            case "newLatLngZoom":
                // The arguments come boxed through the proxy, hence the Float cast; the old camera
                // is ignored entirely.
                return camera -> CameraPosition.fromLatLngZoom((LatLng) args[0], (Float) args[1]);
            case "newLatLng":
                return camera -> CameraPosition.fromLatLngZoom((LatLng) args[0], camera.zoom);
            case "newCameraPosition":
                return camera -> (CameraPosition) args[0];
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                // Only the bounds' centre is used and the zoom is kept, so the bounds are not
                // fitted to the screen.
                return camera -> CameraPosition.fromLatLngZoom(((LatLngBounds) args[0]).getCenter(), camera.zoom);
            case "zoomTo":
                return camera -> CameraPosition.fromLatLngZoom(camera.target, (Float) args[0]);
            default:
                // Any other update, such as a scroll or zoomIn, leaves the camera as it is.
                return camera -> camera;
        }
    }

    /** The map's delegate: keeps the camera (moved and animated alike) and the markers. */
    @SuppressWarnings("unchecked")
    private static IGoogleMapDelegate map() {
        // A one-element array lets the lambda replace the camera; each map starts at 0,0 with zoom
        // 2.
        CameraPosition[] camera = {CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2)};
        return proxy(IGoogleMapDelegate.class, (self, method, args) -> {
            String name = method.getName();
            if (name.equals("getCameraPosition")) {
                return camera[0];
            } else if (name.startsWith("moveCamera") || name.startsWith("animateCamera")) {
                camera[0] = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) args[0])).apply(camera[0]);
            } else if (name.equals("addMarker")) {
                MarkerOptions options = (MarkerOptions) args[0];
                MARKERS.add(options);
                // The marker proxy takes the return type of addMarker, so it fits whatever
                // delegate type the library expects.
                return marker(method.getReturnType(), options);
            } else if (name.equals("getProjection")) {
                return proxy(IProjectionDelegate.class, (projection, call, callArgs) ->
                        call.getName().equals("getVisibleRegion") ? visibleRegion(camera[0]) : fallback(call));
            } else if (name.equals("clear")) {
                MARKERS.clear();
            }
            return fallback(method);
        });
    }

    /** What a 360 by 640 dp screen shows around the camera's target at its zoom. */
    private static VisibleRegion visibleRegion(CameraPosition camera) {
        // At zoom z the world is 256·2^z dp wide, so 360 dp span 360·360/(256·2^z) degrees; at
        // zoom 2 that is 90·1.40625 = 126.5625 degrees.
        double width = 360 / Math.pow(2, camera.zoom) * 360 / 256;
        // The 640/360 ratio scales for the screen height, times the cosine of the latitude: at
        // latitude 0 and zoom 2 this gives 225 degrees.
        double height = width * 640 / 360 * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng southWest = new LatLng(camera.target.latitude - height / 2, camera.target.longitude - width / 2);
        LatLng northEast = new LatLng(camera.target.latitude + height / 2, camera.target.longitude + width / 2);
        return new VisibleRegion(southWest, new LatLng(southWest.latitude, northEast.longitude),
                new LatLng(northEast.latitude, southWest.longitude), northEast, new LatLngBounds(southWest, northEast));
    }

    /** A marker's delegate (names of play-services-maps 19.0.0): position, title, snippet, tag. */
    private static <T> T marker(Class<T> type, MarkerOptions options) {
        // Each marker keeps its own tag in this one-element array.
        Object[] tag = {null};
        return proxy(type, (self, method, args) -> {
            switch (method.getName()) {
                case "zzj":
                    return options.getPosition();
                case "zzm":
                    return options.getTitle();
                case "zzl":
                    return options.getSnippet();
                case "zzi":
                    return ObjectWrapper.wrap(tag[0]);
                case "zzz":
                    tag[0] = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return null;
                case "zzo":
                    // Removal takes that MarkerOptions object back out of the shared list.
                    MARKERS.remove(options);
                    return null;
                default:
                    // A one-argument boolean call is answered by identity, so a marker equals only
                    // itself; anything else gets the default.
                    return args != null && args.length == 1 && method.getReturnType() == boolean.class ? self == args[0] : fallback(method);
            }
        });
    }

    /** What a call of the module answers that it keeps nothing for: no value, or an empty part. */
    private static Object fallback(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        } else if (type == int.class || type == float.class || type == double.class || type == long.class) {
            // A proxy's return for a primitive method must be the matching wrapper type, or the
            // call throws, hence one boxed zero per type.
            return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : type == double.class ? (Object) 0d : (Object) 0L;
        } else if (type.isInterface()) {
            // An interface result is itself a fallback proxy, so chained calls on it don't hit
            // null.
            return proxy(type, (self, m, args) -> fallback(m));
        }
        return null;
    }

    /**
     * Same shape as InvocationHandler, passed the call after the Object methods have been handled.
     */
    private interface Call {
        Object answer(Object self, Method method, Object[] args) throws Throwable;
    }

    private static <T> T proxy(Class<T> type, Call call) {
        return type.cast(Proxy.newProxyInstance(HostMaps.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    // Only Object's equals is answered by identity; an interface method named
                    // equals goes on to the call.
                    if (method.getDeclaringClass() == Object.class) {
                        return self == args[0];
                    }
                    break;
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    // Gives the interface's simple name, which keeps test output readable.
                    return type.getSimpleName();
                case "asBinder":
                    // No binder exists, since nothing here crosses a process.
                    return null;
                default:
                    break;
            }
            return call.answer(self, method, args);
        }));
    }
}
