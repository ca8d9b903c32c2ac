package unnamed;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.listeners.StationDataListener;
import com.obrelia.mpl.listeners.StationListListener;
import com.obrelia.mpl.model.fuelfinder.Station;
import com.obrelia.mpl.model.fuelfinder.StationDetails;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.fuelfinder.Stations;
import com.obrelia.mpl.storagehelper.FirstFuelDatabaseHelper;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finds the fuel stations around a position: asks the backend (as the signed-in customer when
 * there is one, so that the preferred station is marked), keeps the stations in the local database
 * and hands them, nearest first, to a StationDataListener: the context it was made with, unless
 * setCallback names another.
 */
public class MapController {

    private static final String TAG = MapController.class.getSimpleName();
    private static final double METRES_PER_MILE = 1609.344;

    private final Context context;
    private final FirstFuelDatabaseHelper dbHelper;
    private StationDataListener callback;
    private boolean locationIdentificationMode;
    private boolean showProgress = true;
    private boolean showMap = true;
    private boolean newSearch;
    private boolean locationError;

    public MapController(Context context, FirstFuelDatabaseHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
        if (context instanceof StationDataListener) {
            callback = (StationDataListener) context;
        }
    }

    public void setCallback(StationDataListener callback) {
        this.callback = callback;
    }

    /**
     * In this mode a failed look-up, or one that finds no station, is told as "no station near"
     * (onDistanceDataReceived with null), so a screen locating the customer moves on at once;
     * otherwise a failure is told as onRequestFailure.
     */
    public void setLocationIdentificationMode(boolean locationIdentificationMode) {
        this.locationIdentificationMode = locationIdentificationMode;
    }

    /** Whether the progress indicator is shown while the backend is asked. */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Whether the stations found are handed on for drawing (onStationListReceived and
     * onStationDetailsReceived) as well as through onDistanceDataReceived.
     */
    public void setShowMap(boolean showMap) {
        this.showMap = showMap;
    }

    /** With true, the next answer replaces the stations kept so far instead of adding to them. */
    public void requestStations(boolean newSearch) {
        this.newSearch = newSearch;
    }

    /** Set while the customer's own position is unknown (location off or not allowed). */
    public void setLocationError(boolean locationError) {
        this.locationError = locationError;
    }

    public boolean isLocationDisabled() {
        return locationError;
    }

    /**
     * The stations within radius miles of the position (with filter, only those offering every
     * service and fuel it names; with favourites, only the customer's preferred one); their
     * distances are measured from myLocation when known, else from the position.
     */
    public void fetchStations(double latitude, double longitude, Location myLocation, int radius, String filter,
                              boolean favourites) {
        String userId = PreferenceStore.getInstance(context).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(context).getString("LOGGED_IN_USER_AUTH_TOKEN");
        // The same sign-in test as the station details page: "null" stands for no user.
        boolean signedIn = !TextUtils.isEmpty(userId) && !"null".equals(userId) && !TextUtils.isEmpty(authToken)
                && !"null".equals(authToken) && !FirstFuelApplication.getInstance().isGuestMode();
        CarWashApi api = ApiClient.getService(signedIn ? AppConstants.formatAuthToken(authToken) : "");
        Call<Stations> call = api.getStationList(RequestParams.stationListParams(signedIn ? userId : null,
                latitude, longitude, radius, filter, favourites));
        final Location from = new Location("");
        from.setLatitude(myLocation != null ? myLocation.getLatitude() : latitude);
        from.setLongitude(myLocation != null ? myLocation.getLongitude() : longitude);
        if (showProgress) {
            UiUtils.showProgress(context, call, false);
        }
        call.enqueue(new Callback<Stations>() {
            @Override
            public void onResponse(Call<Stations> call, Response<Stations> response) {
                if (showProgress) {
                    UiUtils.hideProgress();
                }
                Stations body = response.body();
                if (!response.isSuccessful() || body == null || body.getResponseData() == null
                        || body.getResponseData().getStationsList() == null
                        || (locationIdentificationMode && body.getResponseData().getStationsList().isEmpty())) {
                    onFailure(call, new IllegalStateException("No stations: HTTP " + response.code()));
                    return;
                }
                deliver(body.getResponseData().getStationsList(), from);
            }

            @Override
            public void onFailure(Call<Stations> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (showProgress) {
                    UiUtils.hideProgress();
                }
                Logger2.log(TAG, "Station search failed: " + t.getMessage());
                if (callback == null) {
                    return;
                }
                if (locationIdentificationMode) {
                    callback.onDistanceDataReceived(null);
                } else {
                    callback.onRequestFailure();
                }
            }
        });
    }

    /** A station kept in the local database, with its position; null when it is not kept. */
    public Station getStation(String siteId) {
        return dbHelper.getStation(siteId);
    }

    /**
     * Asks the backend for one station's position; it comes to onStationdetailsReceivedFromCarWashFlow
     * as the only station of the answer (none when the station is unknown).
     */
    public void fetchStationDetails(String siteId) {
        String userId = PreferenceStore.getInstance(context).getString("USER_ID");
        Call<Stations> call = ApiClient.getService("")
                .getStationDetails(RequestParams.guestStationDetailsParams(userId, siteId));
        call.enqueue(new Callback<Stations>() {
            @Override
            public void onResponse(Call<Stations> call, Response<Stations> response) {
                List<Station> found = new ArrayList<>();
                Stations body = response.body();
                if (response.isSuccessful() && body != null && body.getResponseData() != null
                        && body.getResponseData().getStationDetails() != null) {
                    com.obrelia.mpl.model.fuelstationdetails.StationDetails details = body.getResponseData().getStationDetails();
                    com.obrelia.mpl.model.fuelfinder.Location location = new com.obrelia.mpl.model.fuelfinder.Location();
                    location.setLat(details.getLatitude());
                    location.setLng(details.getLongitude());
                    Station station = new Station();
                    station.setLocation(location);
                    found.add(station);
                }
                StationDetails result = new StationDetails();
                result.setResponseData(found);
                if (callback != null) {
                    callback.onStationdetailsReceivedFromCarWashFlow(result);
                }
            }

            @Override
            public void onFailure(Call<Stations> call, Throwable t) {
                Logger2.log(TAG, "Station look-up failed: " + t.getMessage());
                if (callback != null) {
                    callback.onRequestFailure();
                }
            }
        });
    }

    /**
     * Measures each station from the given point (distanceValue in metres, distance in miles as
     * the app shows it), keeps them, and hands them on nearest first.
     */
    private void deliver(List<StationList> stations, Location from) {
        float[] metres = new float[1];
        for (StationList station : stations) {
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), station.getLatitude(),
                    station.getLongitude(), metres);
            station.setDistanceValue(metres[0]);
            station.setDistance(String.format(Locale.ROOT, "%.1f", metres[0] / METRES_PER_MILE));
        }
        Collections.sort(stations, new Comparator<StationList>() {
            @Override
            public int compare(StationList first, StationList second) {
                return Double.compare(first.getDistanceValue(), second.getDistanceValue());
            }
        });
        if (newSearch) {
            newSearch = false;
            dbHelper.clearStations();
        }
        dbHelper.saveStations(stations);
        if (callback == null) {
            return;
        }
        if (showMap) {
            if (callback instanceof StationListListener) {
                ((StationListListener) callback).onStationListReceived(stations);
            }
            callback.onDistanceDataReceived(stations);
            if (!stations.isEmpty()) {
                callback.onStationDetailsReceived(stations);
            }
        } else {
            callback.onDistanceDataReceived(stations);
        }
    }
}
