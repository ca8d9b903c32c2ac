/*
 * Supplies place suggestions to an autocomplete field by sending each typed query to the Places
 * SDK autocomplete request. The Filter's performFiltering starts the request in searchPlaces, then
 * waits on a lock until a success or failure callback sets resultsReady and wakes it. This makes
 * the asynchronous call look synchronous to the filtering thread. publishResults stores the list
 * in the adapter's predictions field, hides the progress bar, and either refreshes the rows or
 * tells the OnNoResultListener. getCount, getItem and getView all read that field.
 */
package com.obrelia.mpl.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.Logger2;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

public class PlaceAutocompleteAdapter extends ArrayAdapter {
    public static final String LOG_TAG = PlaceAutocompleteAdapter.class.getSimpleName();
    /**
     * One bold span shared by every row. getPrimaryText and getSecondaryText apply it to the parts
     * of the text that match the query.
     */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);

    /**
     * Created once per adapter and sent with every request, so all queries typed into this adapter
     * share one autocomplete session.
     */
    private AutocompleteSessionToken sessionToken;
    private PlacesClient placesClient;
    public PlaceFilter filter = new PlaceFilter();
    /**
     * The last non-empty query, lowercased. It is handed to the no-result listener when a search
     * finished with nothing to show.
     */
    private String lastQuery;
    private OnNoResultListener noResultListener;
    private Activity activity;
    private List<AutocompletePrediction> predictions;
    private final ProgressBar progressBar;


    public PlaceAutocompleteAdapter(Activity activity, ProgressBar progressBar) {
        // The list given to ArrayAdapter stays empty; the overrides below serve rows from
        // predictions instead.
        super(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList());
        this.activity = activity;
        this.placesClient = Places.createClient(activity);
        this.sessionToken = AutocompleteSessionToken.newInstance();
        this.progressBar = progressBar;
    }

    /** Told when a search finds no place (the fuel finder shows its no-result message). */
    public void setOnNoResultListener(OnNoResultListener noResultListener) {
        this.noResultListener = noResultListener;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.fuel_finder_search_item_layout, parent, false);
        }

        TextView tvPlacePrimary = (TextView) convertView.findViewById(R.id.text1);
        TextView tvPlaceSecondary = (TextView) convertView.findViewById(R.id.text2);

        Sydalio.setText(tvPlacePrimary, predictions.get(position).getPrimaryText(boldStyle));
        Sydalio.setText(tvPlaceSecondary, predictions.get(position).getSecondaryText(boldStyle));

        return convertView;
    }

    public AutocompletePrediction getPrediction(int position) {
        return predictions.get(position);
    }

    public class PlaceFilter extends Filter {

        /**
         * filterLock guards only the empty-query result. resultLock is the monitor that
         * performFiltering waits on and that the Places callbacks notify.
         */
        private final Object filterLock = new Object();
        private final Object resultLock = new Object();
        /**
         * Volatile because it is cleared on the filtering thread and set in the Places callbacks.
         * It also tells publishResults whether a search ran to completion.
         */
        private volatile boolean resultsReady = false;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // Cleared before each pass so the wait below blocks until this query's own callback
            // arrives.
            resultsReady = false;
            List<AutocompletePrediction> predictions = new ArrayList<>();

            // Null or empty input skips the request and leaves resultsReady false, so
            // publishResults reports no result with a null query.
            if (constraint == null || constraint.length() == 0)
            {
                synchronized (filterLock)
                {
                    filterResults.values = new ArrayList<>();
                    filterResults.count = 0;
                }
            }
            else
            {
                // The callbacks append into this local list, which becomes the filter result once
                // the wait ends.
                searchPlaces(constraint.toString().toLowerCase(), predictions);

                // Block the filter thread until the asynchronous request completes
                synchronized (resultLock)
                {
                    // The flag is rechecked under the lock, so a callback that fired before this
                    // point causes no wait at all.
                    while (!resultsReady)
                    {
                        try
                        {
                            resultLock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            Logger2.log(LOG_TAG, e);
                            // An interrupt stops the wait and returns the list as it stands, with
                            // resultsReady still false.
                            break;
                        }
                    }
                }

                filterResults.values = predictions;
                filterResults.count = predictions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try{
                progressBar.setVisibility(View.INVISIBLE);
                if (results.values != null) {
                    // Runs on the UI thread. The list built by performFiltering replaces the
                    // adapter's data outright.
                    predictions = (ArrayList) results.values;
                } else {
                    predictions = null;
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // True means a search completed with zero kept predictions, so the listener
                    // gets the query. False covers empty input or an interrupted wait, and the
                    // listener gets null.
                    if (resultsReady) {
                        noResultListener.onNoResultFound(lastQuery);
                    } else {
                        noResultListener.onNoResultFound(null);
                    }
                    notifyDataSetInvalidated();
                }
            }catch (Exception e){
                Logger2.log(LOG_TAG, e);
            }
        }

        private void searchPlaces(String query, final List<AutocompletePrediction> predictions) {
            lastQuery = query;
            Logger2.log(LOG_TAG, (Object) ("Searching place: " + query));
            // performFiltering runs off the UI thread, so showing the progress bar is posted to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

                // Limits results to the country in the country_code string resource and to
                // region-type places, within this adapter's session.
                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setCountry(Sydalio.getStringNoDefaultValue(activity, R.string.country_code).toLowerCase())
                    .setTypeFilter(TypeFilter.REGIONS)
                    .setSessionToken(sessionToken)
                    .setQuery(query)
                    .build();

            placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                       Logger2.log(LOG_TAG, (Object) ("Place found: " + response.getAutocompletePredictions().size()));
                        // Only predictions that pass filterByPlaceType are added, so a response
                        // that has results can still leave the list empty.
                        predictions.addAll(filterByPlaceType(response.getAutocompletePredictions()));
                        // The flag is set before notifyAll, so the waiter's loop condition is
                        // already false when it wakes.
                        resultsReady = true;
                        synchronized (resultLock) {
                            resultLock.notifyAll();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if (exception instanceof ApiException) {
                        ApiException apiException = (ApiException) exception;
                        Logger2.log(LOG_TAG, (Object) ("Place not found: " + apiException.getMessage()));
                    }
                    // A failure also releases the waiter. The list stays empty and publishResults
                    // reports no result for lastQuery.
                    resultsReady = true;
                    synchronized (resultLock) {
                        resultLock.notifyAll();
                    }
                }
                });
        }

        private List<AutocompletePrediction> filterByPlaceType(List<AutocompletePrediction> predictions){
            List<AutocompletePrediction> filteredPredictions = new ArrayList<>();

            // A prediction is added once, at its first type that is gas station, geocode, postal
            // code or locality. For example, types LOCALITY and POLITICAL keep it, while POLITICAL
            // alone drops it.
            for (AutocompletePrediction prediction: predictions) {
                List<Place.Type> placeTypes = prediction.getPlaceTypes();
                for(Place.Type type : placeTypes){
                    if(type == Place.Type.GAS_STATION || type == Place.Type.GEOCODE
                            || type == Place.Type.POSTAL_CODE || type == Place.Type.LOCALITY){
                        filteredPredictions.add(prediction);
                        break;
                    }
                }
            }

            return filteredPredictions;
        }
    }

    /**
     * query is null when no search ran to completion; otherwise it is the last lowercased query.
     */
    public interface OnNoResultListener{
        void onNoResultFound(String query);
    }
}
