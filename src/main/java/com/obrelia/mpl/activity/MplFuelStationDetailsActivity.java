/*
 * Shows one fuel station's details screen: a fixed map with the station's marker, address,
 * distance, opening status, phone, fueling and shop hours, services and a favorite toggle.
 * onCreate picks the layout, requests the map and hands the launch intent to onNewIntent, which
 * reads the station and location extras and calls loadStationDetails. A successful response stores
 * stationDetails and runs bindStationDetails, which fills the views, builds the hour and service
 * lists and ends with refreshMap. The marker is drawn by addStationMarker, posted 500 ms later on
 * markerHandler from both onMapReady and refreshMap, so it appears whichever of map and details
 * arrives last. toggleFavorite sends the new preferred state and only on success flips isFavorite
 * and redraws. onDestroy drops pending marker posts and cancels the details request.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.adapter.ShopHoursAdapter;
import com.obrelia.mpl.adapter.ServicesAdapter;
import com.obrelia.mpl.adapter.FuelingHoursAdapter;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.fuelfinder.FuelingHours;
import com.obrelia.mpl.model.fuelfinder.Services;
import com.obrelia.mpl.model.fuelfinder.ShopHours;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.fuelfinder.Stations;
import com.obrelia.mpl.model.fuelstationdetails.StationDetails;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CarWashApi;
import unnamed.ApiClient;

/**
 * Acts as the click listener for the views wired in bindStationDetails and as the callback passed
 * to getMapAsync, so onClick dispatches on view id.
 */
public class MplFuelStationDetailsActivity extends MplCoreActivity implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = MplFuelStationDetailsActivity.class.getSimpleName();
    /**
     * Intent extra key under which both the hours screen and the services screen receive
     * stationDetails.
     */
    private final String servicesExtraKey = "services";
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private BitmapDescriptor mobilePayMarkerIcon;
    private BitmapDescriptor noMobilePayMarkerIcon;
    private ImageButton backButton;
    /**
     * Start point for web directions and coordinates for the details request; onNewIntent replaces
     * null with the default coordinates from string resources.
     */
    private Location myLocation = null;
    /**
     * Station from the site_data extra; it supplies name, address, coordinates, mobile-pay flag
     * and prices, while stationDetails from the server supplies hours, services, status and, in
     * the filled theme, distance.
     */
    private StationList station;
    /**
     * Set to the same object as station in onNewIntent; bindStationDetails seeds isFavorite from
     * its preferred flag.
     */
    private StationList originalStation;
    /**
     * From the skip_from extra; when true the web directions link is built without the user's
     * coordinates as start.
     */
    private boolean skipFrom = false;
    private ServicesAdapter servicesAdapter;
    private RecyclerView servicesRecycler;
    private RecyclerView hoursRecycler;
    private Context context;
    /**
     * Backing lists handed to the adapters; they are cleared and refilled in place, so each
     * adapter keeps seeing the same instance.
     */
    private ArrayList<Services> services = new ArrayList<>();
    private ArrayList<FuelingHours> fuelingHours = new ArrayList<>();
    private ArrayList<ShopHours> shopHours = new ArrayList<>();
    private FuelingHoursAdapter fuelingHoursAdapter;
    private ShopHoursAdapter shopHoursAdapter;
    /**
     * Kept so onDestroy can cancel the in-flight details request.
     */
    private Call<Stations> stationsCall;
    /**
     * Handler bound to the thread that builds the activity, used to delay marker drawing;
     * onDestroy removes all its posts so no marker is added after the screen is gone.
     */
    private final android.os.Handler markerHandler = new android.os.Handler();
    /**
     * Favorite state shown by the star and the marker; seeded from originalStation in
     * bindStationDetails and flipped only after a successful update call.
     */
    private boolean isFavorite;
    private RelativeLayout favorateLayout;
    private ImageView favoriteImage;
    private TextView favoriteDescription;
    private StationDetails stationDetails;
    protected TextView callSubtext;
    private View hoursDivider;
    private View shopHoursDivider;
    /**
     * Price marker layout, inflated once by getMarkerView and reused on every redraw.
     */
    private View markerView;
    /**
     * Starts true and nothing in this class changes it, so the new layout with its inline call,
     * hours and services sections is the one used.
     */
    private boolean useNewLayout = true;
    private TextView shopHoursLabel;
    private TextView fuelingHoursLabel;
    private RelativeLayout callLayout;
    private View callDivider;
    private TextView phoneNumberView;
    private LinearLayout shopFuelHoursLayout;
    private View shopHoursDividerLine;

    /**
     * Picks the icon three ways: with extended features and a first product price, a custom view
     * is filled with the price and turned into an icon; with extended features but no price, a
     * plain drawable is chosen; otherwise the icons preloaded in onCreate, or swapped in
     * bindStationDetails for the compact theme, are used. In both extended branches a favorite
     * gets the favorite drawable for its mobile-pay kind, whatever the theme. googleMap must be
     * set, which holds because this is only posted from onMapReady or after refreshMap's null
     * check.
     */
    private void addStationMarker() {
        BitmapDescriptor icon;
        if (AppConstants.extendedFeaturesEnabled) {
            // Only the first product's unit price is shown on the marker.
            if (station != null && station.getProductsDetails() != null &&
                    !station.getProductsDetails().isEmpty() &&
                    !TextUtils.isEmpty(station.getProductsDetails().get(0).getUnitPrice())) {
                String price = station.getProductsDetails().get(0).getUnitPrice();
                View markerView = getMarkerView();
                ViewGroup root = markerView.findViewById(R.id.mapMarkerRootView);
                if (station.getHasMobilePay()) {
                    if (UiUtils.isFilledTheme()) {
                        root.setBackground(ContextCompat.getDrawable(markerView.getContext(), isFavorite ? R.drawable.favorate_marker_mobile_pay_price : R.drawable.marker_mobile_pay_price_fill));
                    } else {
                        root.setBackground(ContextCompat.getDrawable(markerView.getContext(), isFavorite ? R.drawable.favorate_marker_mobile_pay_price : R.drawable.marker_mobile_pay_price));
                    }
                } else {
                    if (UiUtils.isFilledTheme()) {
                        root.setBackground(ContextCompat.getDrawable(markerView.getContext(), isFavorite ? R.drawable.favorate_marker_no_mobile_pay_price : R.drawable.marker_no_mobile_pay_price_fill));
                    } else {
                        root.setBackground(ContextCompat.getDrawable(markerView.getContext(), isFavorite ? R.drawable.favorate_marker_no_mobile_pay_price : R.drawable.marker_no_mobile_pay_price));
                    }
                }

                TextView priceTv = markerView.findViewById(R.id.markerPriceTV);
                String priceDecimalUnit = "";
                // Only prices with more than two decimal digits are split: "1.239" becomes "1.23"
                // with suffix "9", while "1.29" stays whole with an empty suffix.
                if (price.contains(".")) {
                    if (price.split("\\.").length > 0) {
                        if (price.split("\\.")[1].length() > 2) {
                            // the last digit is shown separately as a suffix
                            priceDecimalUnit = price.substring(price.length() - 1);
                            price = price.substring(0, price.length() - 1);
                        }
                    }
                }

                TextView priceSuffixTv = markerView.findViewById(R.id.markerPriceSuffixTV);
                Sydalio.setText(priceTv, price);
                Sydalio.setText(priceSuffixTv, priceDecimalUnit);
                // Both texts are set before the view is converted, so the icon carries the current
                // price.
                icon = UiUtils.createMarkerIcon(markerView);
            } else {
                if (station != null && station.getHasMobilePay()) {
                    if (UiUtils.isFilledTheme()) {
                        icon = BitmapDescriptorFactory.fromResource(isFavorite ? R.drawable.favorate_marker_mobile_pay_price : R.drawable.marker_mobile_pay_price_fill);
                    } else {
                        icon = BitmapDescriptorFactory.fromResource(isFavorite ? R.drawable.favorate_marker_mobile_pay_price : R.drawable.marker_mobile_pay_price);
                    }
                } else {
                    if (UiUtils.isFilledTheme()) {
                        icon = BitmapDescriptorFactory.fromResource(isFavorite ? R.drawable.favorate_marker_no_mobile_pay_price : R.drawable.marker_no_mobile_pay_price_fill);
                    } else {
                        icon = BitmapDescriptorFactory.fromResource(isFavorite ? R.drawable.favorate_marker_no_mobile_pay_price : R.drawable.marker_no_mobile_pay_price);
                    }
                }
            }
        } else {
            // Without extended features the marker uses the icons prepared in onCreate or
            // bindStationDetails.
            icon = station != null && station.getHasMobilePay() ? mobilePayMarkerIcon : noMobilePayMarkerIcon;
        }
        // No marker or camera move happens when no station was passed; the anchor puts the icon's
        // point three quarters across and half down, and the camera centres on the station at zoom
        // 14.
        if (this.station != null) {
            LatLng position = new LatLng(this.station.getLatitude(), this.station.getLongitude());
            googleMap.addMarker(new MarkerOptions().flat(true).icon(icon).anchor(0.75f, 0.5f).position(position));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14f));
        }
    }

    /**
     * Inflates the price marker layout without a parent on first use and caches it, so later
     * redraws reuse and refill the same view.
     */
    private View getMarkerView() {
        if (markerView == null) {
            markerView = LayoutInflater.from(this).inflate(R.layout.map_marker_with_price_item, null);
        }
        return markerView;
    }

    /**
     * Logs a directions event only in the compact and filled themes and only when a station is
     * known, using the user id from PreferenceStore.
     */
    private void trackDirections () {
        if ((UiUtils.isCompactTheme() || UiUtils.isFilledTheme()) && station != null) {
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().trackGetDirections(PreferenceStore.getInstance(this).getString("USER_ID"), station.getSiteId(), true);
        }
    }

    /**
     * Same theme and station gate as trackDirections, for favorite taps.
     */
    private void trackFavorite () {
        if ((UiUtils.isCompactTheme() || UiUtils.isFilledTheme()) && station != null) {
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().trackFavoriteClick(PreferenceStore.getInstance(this).getString("USER_ID"), station.getSiteId(), true);
        }
    }

    /**
     * Writes the new preferred state into stationDetails, which is the request body, before the
     * login check; an empty user id or the text "null" shows the login alert and sends nothing.
     * When online the update runs with a progress indicator tied to the call.
     */
    private void toggleFavorite() {
        stationDetails.setPreferred(!isFavorite);
        if (isFavorite != !isFavorite) {
            // Sets the application-wide refresh flag, which bindStationDetails clears and both
            // back paths set again.
            FirstFuelApplication.getInstance().setNeedsRefresh(true);
        }

        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        CarWashApi foodApiInterface = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN")));

        if (TextUtils.isEmpty(userId) || "null".equals(userId)) {
            showLoginAlert();
            return;
        }
        // Built before the network check, so an offline tap creates the call but never enqueues
        // it.
        Call<BaseResponse> call = foodApiInterface.updatePreferredStation(stationDetails, RequestParams.userParams(userId));
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this, call, false);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // A cancelled call returns without touching the progress indicator or logging.
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplFuelStationDetailsActivity.this);
                    new AnalyticsTracker().logApiError(MplFuelStationDetailsActivity.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(MplFuelStationDetailsActivity.this, t.getMessage(), "FuelStationScreen");
                }

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.resetLoadingState();
                    UiUtils.hideProgress();
                    if (response.isSuccessful() && response.body() != null) {
                        // isFavorite flips only here, after the server accepts the change;
                        // refreshMap then updates the star and redraws the marker with the
                        // matching drawable.
                        isFavorite = !isFavorite;
                        refreshMap();
                    } else {
                        // A rejected update leaves isFavorite as it was and logs the HTTP code and
                        // message.
                        UiUtils.handleErrorResponse(MplFuelStationDetailsActivity.this, response);
                        new AnalyticsTracker().init(MplFuelStationDetailsActivity.this);
                        new AnalyticsTracker().logApiError(MplFuelStationDetailsActivity.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Updates the favorite star first, even before the map exists; once the map is ready it clears
     * all markers and posts addStationMarker after 500 ms on markerHandler.
     */
    private void refreshMap() {
        updateFavoriteIcon(isFavorite);
        if (googleMap == null) {
            return;
        }
        googleMap.clear();

        markerHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        addStationMarker();
                    }
                }, 500);
    }

    /**
     * Returns without a dialog when the station has no phone; otherwise the dialog shows the
     * number, cannot be dismissed by back or outside taps, and offers a negative button that opens
     * the dialer with the number prefilled and a positive button that just closes it.
     */
    private void showCallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        TextView number = new TextView(this);
        if (station == null || station.getAddress() == null || TextUtils.isEmpty(station.getAddress().getPhone())) {
            return;
        }

        Sydalio.setText(number, "      " + station.getAddress().getPhone());
        number.setTextColor(getResources().getColor(R.color.help_subtext_color));
        number.setPadding(0, 50, 0, 0);

        builder.setView(number);
        // set cancelable to false
        builder.setCancelable(false);
        builder.setNegativeButton(Sydalio.getStringNoDefaultValue(this, R.string.help_call_btn4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starting the dialer is wrapped so a device with no dialer app logs the exception
                // instead of crashing.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + station.getAddress().getPhone()));
                    startActivity(intent);
                } catch (Exception ex) {
                    Logger2.logError("Exception", ex.getMessage(), ex);
                }
            }
        });
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.cancel_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // create dialog box
        AlertDialog alert = builder.create();
        // Button colors are set in the show listener because the dialog's buttons only exist once
        // it is shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(alert.getContext(), R.color.colorLink));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(alert.getContext(), R.color.colorLink));
            }
        });
        alert.show();
    }

    /**
     * Sets the refresh flag and RESULT_OK for the caller and slides the screen out to the right,
     * like the header back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FirstFuelApplication.getInstance().setNeedsRefresh(true);
        FirstFuelApplication.getInstance().setNeedsRefresh(true);
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Dispatches by view id; the hours and services branches are reached only through listeners
     * set for the old layout, and both pass stationDetails on under servicesExtraKey.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnGetDirection) {
            trackDirections();
            double getLat = station.getLatitude();
            double getLong = station.getLongitude();
            // With extended features a geo URI holding the coordinates goes through a chooser;
            // otherwise a Google Maps web link with start and destination opens directly, e.g. a
            // location of 1.0/2.0 gives "saddr=1.0, 2.0".
            if (AppConstants.extendedFeaturesEnabled) {
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + getLat + "," + getLong));
                Intent navigationIntent = Intent.createChooser(navigation, "      ");
                startActivity(navigationIntent);
            } else {
                String fromLocation = !skipFrom && myLocation != null ? "saddr=" + myLocation.getLatitude() + ", " + myLocation.getLongitude() : "saddr=";
                String uri = "http://maps.google.com/maps?" + fromLocation + "&daddr=" + getLat + "," + getLong;
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(navigation);
            }
        } else if (id == R.id.header_back_btn) {
            // Mirrors onBackPressed after hiding the keyboard.
            UiUtils.hideKeyboard(this, backButton);
            FirstFuelApplication.getInstance().setNeedsRefresh(true);
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (id == R.id.opening_hours_layout) {
            Intent intent = new Intent(this, MplStationHoursActivity.class);
            if (station != null) {
                intent.putExtra(servicesExtraKey, stationDetails);
            }
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackStationHours(station.getSiteId(), true);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
        } else if (id == R.id.service_facilities_layout || id == R.id.txtServices) {
            Intent intent1 = new Intent(this, MplStationServicesActivity.class);
            if (station != null) {
                intent1.putExtra(servicesExtraKey, stationDetails);
            }
            startActivity(intent1);
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackStationServices(station.getSiteId(), true);
            overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
        } else if (id == R.id.call_layout) {
            showCallDialog();
        } else if (id == R.id.favorate_layout || id == R.id.favorate_img) {
            trackFavorite();
            toggleFavorite();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadStationDetails reads the preferences through this field.
        context = this;
        if (useNewLayout) {
            setContentView(R.layout.activity_mpl_fuel_station_details);
        } else {
            setContentView(R.layout.activity_mpl_fuel_station_details_old);
        }
        if (UiUtils.isTintedToolbarBrand() || UiUtils.isCompactTheme() || UiUtils.isFilledTheme()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        ImageView appLogo = findViewById(R.id.esso_logo);
        // The logo is shown only in the filled theme and only when the inflated layout contains
        // it.
        if (appLogo != null && UiUtils.isFilledTheme()) {
            appLogo.setVisibility(View.VISIBLE);
        }
        hoursDivider = findViewById(R.id.dividerHours);
        shopHoursDivider = findViewById(R.id.dividerShopHours);
        // The compact theme hides the hours divider.
        if (UiUtils.isCompactTheme() && hoursDivider != null) {
            hoursDivider.setVisibility(View.GONE);
        }

        // The map is requested before onNewIntent starts the details request; onMapReady and
        // refreshMap together cover either arrival order.
        MapsInitializer.initialize(getApplicationContext());
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        try {
            // Preloaded icons for the non-extended marker path; a loading failure is logged and
            // leaves them unset.
            mobilePayMarkerIcon = BitmapDescriptorFactory.fromResource(UiUtils.isFilledTheme() ? R.drawable.marker_mobile_pay_fill : R.drawable.marker_mobile_pay);
            noMobilePayMarkerIcon = BitmapDescriptorFactory.fromResource(UiUtils.isFilledTheme() ? R.drawable.marker_no_mobile_pay_fill : R.drawable.marker_no_mobile_pay);
        } catch (Exception ex) {
            Logger2.logError("Exception", ex.getMessage(), ex);
        }

        // The launch intent goes through the same path as later intents, so both load details the
        // same way.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Removing handler posts first keeps a delayed addStationMarker from running after
        // teardown; cancelling the call sends it to onFailure, which returns early on
        // cancellation.
        markerHandler.removeCallbacksAndMessages(null);
        if (stationsCall != null) {
            stationsCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Gestures and the my-location button are off, so the map is a fixed preview; the marker is
     * added 500 ms later with whatever station is set by then.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);
        markerHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        addStationMarker();
                    }
                }, 500);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            station = (StationList) intent.getSerializableExtra("site_data");
            if (intent.hasExtra("my_location")) {
                myLocation = intent.getParcelableExtra("my_location");
            }

            String filter = "";
            if (intent.hasExtra("filter")) {
                filter = intent.getStringExtra("filter");
            }

            skipFrom = intent.getBooleanExtra("skip_from", false);
            // originalStation keeps the station as passed so its preferred flag can seed
            // isFavorite later.
            originalStation = station;
            if (myLocation == null) {
                double defaultLat = Double.parseDouble(Sydalio.getStringNoDefaultValue(getResources(), R.string.default_latitude));
                double defaultLng = Double.parseDouble(Sydalio.getStringNoDefaultValue(getResources(), R.string.default_longitude));
                myLocation = new Location("");
                myLocation.setLongitude(defaultLng);
                myLocation.setLatitude(defaultLat);
            }
            loadStationDetails(station.getSiteId(), myLocation.getLatitude(), myLocation.getLongitude(), filter);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onPause() {
        mapFragment.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapFragment.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        mapFragment.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapFragment.onStop();

    }

    /**
     * Logs a services event, then sets a vertical layout manager with nested scrolling off and
     * fills the list; because the adapter wraps the services field itself, populateServices only
     * needs to refill that list and notify.
     */
    private void setupServicesList() {
        new AnalyticsTracker().init(getApplicationContext());
        new AnalyticsTracker().trackStationServices(station.getSiteId(), true);
        // Setup services list
        servicesRecycler = findViewById(R.id.rvServices);
        servicesRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        servicesRecycler.setLayoutManager(linearLayoutManager);
        servicesAdapter = new ServicesAdapter(this, services);
        servicesRecycler.setAdapter(servicesAdapter);
        populateServices();
    }

    /**
     * Replaces the list contents with the services of the current details.
     */
    private void populateServices() {
        // The list is made visible and the adapter notified only when details carry services;
        // otherwise it is just emptied.
        services.clear();
        if (stationDetails != null && stationDetails.getServices() != null) {
            servicesRecycler.setVisibility(View.VISIBLE);
            services.addAll(stationDetails.getServices());
            servicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps only entries with a non-empty key and value, so of three entries where one has an
     * empty value, two are shown; a null list hides the label instead. shopHoursAdapter must
     * exist, which setupHoursLists ensures by creating it first.
     */
    private void populateShopHours() {
        List<ShopHours> hours = stationDetails.getShopHours();
        shopHours.clear();
        if (hours != null) {
            for (int i = 0; i < hours.size(); i++) {
                ShopHours h = hours.get(i);
                if (h != null && !TextUtils.isEmpty(h.getKey()) && !TextUtils.isEmpty(h.getValue())) {
                    shopHours.add(h);
                }
            }
            shopHoursAdapter.notifyDataSetChanged();
        } else {
            shopHoursLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Same filtering as populateShopHours, for fueling hours; a null list hides the fueling label.
     */
    private void populateFuelingHours() {
        List<FuelingHours> hours = stationDetails.getFuelingHours();
        fuelingHours.clear();
        if (hours != null) {
            for (int i = 0; i < hours.size(); i++) {
                FuelingHours h = hours.get(i);
                if (h != null && !TextUtils.isEmpty(h.getKey()) && !TextUtils.isEmpty(h.getValue())) {
                    fuelingHours.add(h);
                }
            }
            fuelingHoursAdapter.notifyDataSetChanged();
        } else {
            fuelingHoursLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Both hour lists get layout managers that refuse vertical scrolling, so they never scroll on
     * their own. Adapters are created only when stationDetails exists and get the current day key
     * name. It relies on shopFuelHoursLayout and shopHoursDividerLine, which bindStationDetails
     * looks up just before calling it, and fills fueling hours before shop hours.
     */
    private void setupHoursLists() {
        new AnalyticsTracker().init(getApplicationContext());
        new AnalyticsTracker().trackStationHours(station.getSiteId(), true);

        // Setup fueling hours list
        fuelingHoursLabel = findViewById(R.id.lblFuelingHours);
        hoursRecycler = findViewById(R.id.rvHours);
        hoursRecycler.setNestedScrollingEnabled(false);

        CustomLayoutManager linearLayoutManager = new CustomLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        // Setup shop hours list
        shopHoursLabel = findViewById(R.id.lblShopHours);
        RecyclerView shopHoursRecycler = findViewById(R.id.rvShopHours);
        shopHoursRecycler.setNestedScrollingEnabled(false);
        CustomLayoutManager shopHourslinearLayoutManager = new CustomLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        if (stationDetails != null) {
            fuelingHoursAdapter = new FuelingHoursAdapter(MplFuelStationDetailsActivity.this, fuelingHours, stationDetails.getCurrentDayKeyName());
            hoursRecycler.setAdapter(fuelingHoursAdapter);
            hoursRecycler.setLayoutManager(linearLayoutManager);
            shopFuelHoursLayout.setVisibility(View.VISIBLE);
            shopHoursDividerLine.setVisibility(View.VISIBLE);
            shopHoursAdapter = new ShopHoursAdapter(this, shopHours, stationDetails.getCurrentDayKeyName());
            shopHoursRecycler.setLayoutManager(shopHourslinearLayoutManager);
            shopHoursRecycler.setAdapter(shopHoursAdapter);
            populateFuelingHours();
            populateShopHours();
        }
    }

    /**
     * Fills the screen from the passed station and the server's details, clears the refresh flag,
     * wires listeners, builds the hours and services sections, sets up favorites and finally calls
     * refreshMap so the marker reflects the final isFavorite.
     */
    private void bindStationDetails(StationDetails stationDetails) {
        FirstFuelApplication.getInstance().setNeedsRefresh(false);
        TextView header_Tv = findViewById(R.id.header_text);
        String name = station.getSiteName().trim();
        // Names longer than 25 characters after trimming get wrap-content params with 100 px left
        // and 30 px top margins; a 30-character name is moved, a 20-character one keeps the
        // layout's params.
        if (!TextUtils.isEmpty(name) && name.length() > 25) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(100, 30, 0, 0);
            header_Tv.setLayoutParams(layoutParams);
        }
        backButton = findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        MplButton btngetDirections = findViewById(R.id.btnGetDirection);
        btngetDirections.setOnClickListener(this);
        // Hours and services rows are clickable only in the old layout; the new one shows them
        // inline.
        if (!useNewLayout) {
            RelativeLayout opening_hours_layout = findViewById(R.id.opening_hours_layout);
            opening_hours_layout.setOnClickListener(this);

            RelativeLayout service_facilities_layout = findViewById(R.id.service_facilities_layout);
            service_facilities_layout.setOnClickListener(this);

            findViewById(R.id.txtServices).setOnClickListener(this);
        }
        TextView txtMobilePayEnabledInfo = findViewById(R.id.txtMobilePayEnabledInfo);
        txtMobilePayEnabledInfo.setTypeface(null, Typeface.BOLD);
        TextView txtStationName = findViewById(R.id.txtStationName);
        TextView tvAddress = findViewById(R.id.txtStationAddress);
        TextView tvCity = findViewById(R.id.txtStationCity);
        TextView tvDist = findViewById(R.id.txtStationDist);
        TextView tvOpenTime = findViewById(R.id.txtOpensNowTime);
        TextView tvOpenNow = findViewById(R.id.txtOpensNow);
        // Looks up the same id as tvDist, so both theme branches write distance into one view.
        TextView brandTvDist = findViewById(R.id.txtStationDist);
        ImageView brandLogoImg = findViewById(R.id.app_logo_iv);
        ImageView mobileEnabled = findViewById(R.id.ivWifi);
        if (station != null) {
            Sydalio.setText(txtStationName, station.getSiteName());
            mobileEnabled.setImageResource(station.getHasMobilePay() ? R.drawable.ic_mobile_pay_enabled : R.drawable.ic_no_mobile_pay);
            // Non-filled themes show the station's distance plus AppConstants.distanceUnit, or
            // empty text when it is empty or the text "null"; the filled theme shows the distance
            // from stationDetails and reveals the brand logo.
            if (!UiUtils.isFilledTheme()) {
                tvDist.setVisibility(View.VISIBLE);
                Sydalio.setText(tvDist, !TextUtils.isEmpty(station.getDistance())
                        && !"null".equals(station.getDistance()) ? station.getDistance() + AppConstants.distanceUnit : "");
            } else {
                if (brandLogoImg != null) {
                    brandLogoImg.setVisibility(View.VISIBLE);
                }
                Sydalio.setText(brandTvDist, stationDetails.getDistance());
            }

            Sydalio.setText(header_Tv, UiUtils.formatSiteName(station.getSiteName()));
            // Each address line adds "line, " only when present, the second also only when not
            // "null": lines "A" and "B" give "A, B, ", and only "A" gives "A, ".
            Sydalio.setText(tvAddress, (!TextUtils.isEmpty(station.getAddress().getAddressLine1()) ? (station.getAddress().getAddressLine1() + ", ") : "")
                    + (!TextUtils.isEmpty(station.getAddress().getAddressLine2()) && !"null".equalsIgnoreCase(station.getAddress().getAddressLine2()) ? (station.getAddress().getAddressLine2() + ", ") : ""));
            // City and postal code are joined with a space when both exist; a lone city is shown
            // alone, and otherwise the view keeps its layout text.
            if (station.getAddress() != null && !TextUtils.isEmpty(station.getAddress().getCityOrTown()) && !TextUtils.isEmpty(station.getAddress().getPostalOrZipCode())) {
                Sydalio.setText(tvCity, station.getAddress().getCityOrTown().trim() + " " + station.getAddress().getPostalOrZipCode());
            } else if (station.getAddress() != null && !TextUtils.isEmpty(station.getAddress().getCityOrTown())) {
                Sydalio.setText(tvCity, station.getAddress().getCityOrTown());
            }
            // When the status equals the station_details_subtitle4 string a colon is appended and
            // today's operating time is shown; any other status hides the time view but keeps its
            // space.
            if (stationDetails.getOpeningHoursStatus().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.station_details_subtitle4))) {
                Sydalio.setText(tvOpenNow, stationDetails.getOpeningHoursStatus() + ":");
                tvOpenTime.setVisibility(View.VISIBLE);
                Sydalio.setText(tvOpenTime, !TextUtils.isEmpty(stationDetails.getCurrentDayOperationTime()) ?
                        stationDetails.getCurrentDayOperationTime() : "");
            } else {
                Sydalio.setText(tvOpenNow, stationDetails.getOpeningHoursStatus());
                tvOpenTime.setVisibility(View.INVISIBLE);
            }
            // The call row appears only with a phone number; the hours container and divider are
            // looked up before setupHoursLists, which uses them.
            if (useNewLayout) {
                callLayout = findViewById(R.id.call_layout);
                callDivider = findViewById(R.id.call_divider);
                phoneNumberView = findViewById(R.id.phoneNumberTextView);
                callLayout.setOnClickListener(this);
                shopFuelHoursLayout = findViewById(R.id.shop_fuel_hours_lyt);
                shopHoursDividerLine = findViewById(R.id.dividerShopHours);
                if (station.getAddress() != null && !TextUtils.isEmpty(station.getAddress().getPhone())) {
                    callDivider.setVisibility(View.VISIBLE);
                    callLayout.setVisibility(View.VISIBLE);
                    Sydalio.setText(phoneNumberView, station.getAddress().getPhone());
                }
                setupHoursLists();
                setupServicesList();
            }
            // Favorites exist only with extended features outside the filled theme, guests get the
            // section hidden, and the initial state comes from the intent's station rather than
            // the details.
            if (AppConstants.extendedFeaturesEnabled && !UiUtils.isFilledTheme()) {
                if (!FirstFuelApplication.getInstance().isGuestMode()) {
                    favorateLayout = findViewById(R.id.favorate_layout);
                    favorateLayout.setVisibility(View.VISIBLE);
                    favoriteImage = findViewById(R.id.favorate_img);
                    favorateLayout.setOnClickListener(this);
                    favoriteImage.setOnClickListener(this);

                    favoriteDescription = findViewById(R.id.favorate_img_desc);
                    if (originalStation != null) {
                        isFavorite = originalStation.isPreferred();
                        updateFavoriteIcon(isFavorite);
                    }
                } else {
                    favorateLayout = findViewById(R.id.favorate_layout);
                    favorateLayout.setVisibility(View.GONE);
                }
            }
        }

        Sydalio.setText(txtMobilePayEnabledInfo, station != null && station.getHasMobilePay() ?
                Sydalio.getString(
                        Sydalio.getStringNoDefaultValue(getResources(), R.string.station_details_subtitle1),
                        "") :
                Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.station_details_subtitle2),
                        ""));

        // In the compact theme one preset icon is replaced by a price drawable matching the
        // favorite state; these icons are used only on the non-extended marker path.
        if (UiUtils.isCompactTheme()) {
            if (station.getHasMobilePay()) {
                mobilePayMarkerIcon = BitmapDescriptorFactory.fromResource(isFavorite ? R.drawable.favorate_marker_mobile_pay_price : R.drawable.marker_mobile_pay_price);
            } else {
                noMobilePayMarkerIcon = BitmapDescriptorFactory.fromResource(isFavorite ? R.drawable.favorate_marker_no_mobile_pay_price : R.drawable.marker_no_mobile_pay_price);
            }
        }

        callSubtext = findViewById(R.id.call_subtextView);
        // The alternate region replaces the call subtext with its own string.
        if (UiUtils.isAlternateRegion()) {
            Sydalio.setText(callSubtext, Sydalio.getStringNoDefaultValue(this, R.string.help_call_subtitle3));
        }

        new AnalyticsTracker().init(getApplicationContext());
        new AnalyticsTracker().trackStationHours(station.getSiteId(), true);
        new AnalyticsTracker().trackStationServices(station.getSiteId(), true);
        refreshMap();
    }

    /**
     * Wrapping the base context lets string lookups in this activity go through Sydalio.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * The dialog can only be left through OK, which opens the login screen.
     */
    private void showLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        builder.setMessage(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.login_alert_message), ""))
                .setCancelable(false);
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MplFuelStationDetailsActivity.this, MplLoginActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Returns early when the favorite views were never bound, as in guest mode, the filled theme
     * or without extended features, so refreshMap can call it unconditionally.
     */
    private void updateFavoriteIcon(boolean isFavorite) {
        if (favoriteImage == null || favoriteDescription == null) {
            return;
        }
        if (isFavorite) {
            favoriteImage.setImageResource(R.drawable.star_selected);
            favoriteDescription.setTextColor(getResources().getColor(R.color.error));
            Sydalio.setText(favoriteDescription, R.string.saved_txt);
        } else {
            favoriteImage.setImageResource(R.drawable.star_unselected);
            favoriteDescription.setTextColor(getResources().getColor(R.color.info_70));
            Sydalio.setText(favoriteDescription, R.string.save);
        }
    }

    /**
     * If the stored user id or token is the text "null", or the app is in guest mode, an
     * unauthenticated service with guest parameters (user id and site only) is used; otherwise an
     * authorized service with user, site, coordinates and filter. The call is kept in stationsCall
     * so onDestroy can cancel it, and when offline only a message is shown and nothing is sent.
     */
    public void loadStationDetails(String siteId, double latitude, double longitude, String filter) {
        CarWashApi foodApiInterface;
        String userId = PreferenceStore.getInstance(context).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(context).getString("LOGGED_IN_USER_AUTH_TOKEN");
        String locationParams;
        if ("null".equals(userId) || "null".equals(authToken)) {
            foodApiInterface = ApiClient.getService("");
            locationParams = RequestParams.guestStationDetailsParams(userId, siteId);
        } else {
            if (FirstFuelApplication.getInstance().isGuestMode()) {
                foodApiInterface = ApiClient.getService("");
                locationParams = RequestParams.guestStationDetailsParams(userId, siteId);
            } else {
                foodApiInterface = ApiClient.getService(AppConstants.formatAuthToken(authToken));
                locationParams = RequestParams.stationDetailsParams(userId, siteId, latitude, longitude, filter);
            }
        }
        Logger2.log("Filters", "Details: " + filter + "\n" + locationParams);
        stationsCall = foodApiInterface.getStationDetails(locationParams);
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this, stationsCall, false);
            stationsCall.enqueue(new Callback<Stations>() {
                @Override
                public void onFailure(Call<Stations> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplFuelStationDetailsActivity.this, t.getMessage(), "FuelStationScreen");
                }

                @Override
                public void onResponse(Call<Stations> call, Response<Stations> response) {
                    try {
                        UiUtils.hideProgress();
                        if (response.body() != null) {
                            Stations listofStations = response.body();
                            if (listofStations.getStatusCode().equals("200")) {
                                Logger2.log("Stationdetails", listofStations.getResponseData());
                                if (listofStations.getResponseData().getStationDetails() != null) {
                                    stationDetails = listofStations.getResponseData().getStationDetails();
                                    bindStationDetails(stationDetails);
                                } else {
                                    UiUtils.handleErrorResponse(MplFuelStationDetailsActivity.this, response);
                                }
                            } else {
                                UiUtils.showMessage(context, listofStations.getMessage());
                            }
                        } else {
                            UiUtils.handleErrorResponse(MplFuelStationDetailsActivity.this, response);
                        }
                    } catch (Exception e) {
                        Logger2.logError("Exception", e.getMessage(), e);
                        UiUtils.showMessage(context, Sydalio.getStringNoDefaultValue(context, R.string.exception_msg));
                    }
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }
}
