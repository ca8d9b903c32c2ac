/*
 * Stand-in of the Google Places SDK (not served). Its clients ask the Places web service's
 * autocomplete and details paths at the host that the app's backend setting (BackendUrl) names;
 * the backend stand-in answers them from its stations.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey = "";

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key == null ? "" : key;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(apiKey);
    }
}
