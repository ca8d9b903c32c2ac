/*
 * Stand-in of the Google Places SDK (not served). Its calls go to the Places web service's
 * autocomplete and details paths at the host that the app's backend setting (BackendUrl) names,
 * where the backend stand-in answers from its stations; each call runs off the main thread and
 * fails with an ApiException when the service can't be reached or knows no such place.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrelia.mpl.common.config.BackendUrl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PlacesClient {

    private static final String SERVICE = "https://maps.googleapis.com/maps/api/place/";
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String apiKey;

    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            // The request's type filter is never sent, so unlike the Places SDK with a TypeFilter,
            // results are not narrowed by kind of place.
            String url = SERVICE + "autocomplete/json?input=" + encode(request.getQuery())
                    + (request.getCountry() == null ? "" : "&components=country:" + encode(request.getCountry()))
                    + (request.getSessionToken() == null ? "" : "&sessiontoken=" + request.getSessionToken())
                    + "&key=" + encode(apiKey);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (JsonElement element : get(url).getAsJsonArray("predictions")) {
                JsonObject prediction = element.getAsJsonObject();
                JsonObject texts = prediction.getAsJsonObject("structured_formatting");
                List<Place.Type> types = new ArrayList<>();
                for (JsonElement type : prediction.getAsJsonArray("types")) {
                    try {
                        types.add(Place.Type.valueOf(type.getAsString().toUpperCase(Locale.ROOT)));
                    } catch (IllegalArgumentException unknownType) {
                        // A type this SDK doesn't name is left out, as the real SDK does.
                    }
                }
                predictions.add(new AutocompletePrediction(prediction.get("place_id").getAsString(),
                        texts.get("main_text").getAsString(), texts.get("secondary_text").getAsString(), types,
                        request.getQuery()));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            // The id, name and position are always read, whatever placeFields asks for; the Places
            // SDK leaves fields that were not asked for null.
            JsonObject result = get(SERVICE + "details/json?place_id=" + encode(request.getPlaceId())
                    + "&key=" + encode(apiKey)).getAsJsonObject("result");
            JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
            return new FetchPlaceResponse(new Place(result.get("place_id").getAsString(), result.get("name").getAsString(),
                    new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble())));
        });
    }

    /** The service's answer; a status other than OK or ZERO_RESULTS fails the call. */
    private static JsonObject get(String url) throws ApiException {
        Request request = new Request.Builder().url(BackendUrl.pointAt(url)).build();
        try (Response response = HTTP.newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            String status = answer.get("status").getAsString();
            if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                throw new ApiException(new Status(CommonStatusCodes.ERROR, status));
            }
            return answer;
        } catch (IOException | RuntimeException e) {
            throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
