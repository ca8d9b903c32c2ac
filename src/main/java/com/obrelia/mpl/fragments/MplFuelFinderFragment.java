package com.obrelia.mpl.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplFuelStationDetailsActivity;
import com.obrelia.mpl.activity.MplLoginActivity;
import com.obrelia.mpl.adapter.FilterAdapter;
import com.obrelia.mpl.adapter.PlaceAutocompleteAdapter;
import com.obrelia.mpl.adapter.PremiumFuelAdapter;
import com.obrelia.mpl.adapter.StationListAdapter;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.GeoCodeListener;
import com.obrelia.mpl.listeners.StationDataListener;
import com.obrelia.mpl.listeners.StationDataListener2;
import com.obrelia.mpl.listeners.StationListListener;
import com.obrelia.mpl.model.fuelfinder.FuelStationClusterItem;
import com.obrelia.mpl.model.fuelfinder.ServicesFacilitiesFilterModel;
import com.obrelia.mpl.model.fuelfinder.StationDetails;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.fuelfinder.StationSectionTitle;
import com.obrelia.mpl.storagehelper.FirstFuelDatabaseHelper;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.widget.mapcluster.Cluster;
import com.obrelia.mpl.widget.mapcluster.ClusterItem;
import com.obrelia.mpl.widget.mapcluster.ClusterManager;
import com.obrelia.mpl.widget.mapcluster.ClusterRenderer;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import unnamed.MapController;

/**
 * Extends GoogleMapPresenterFragment, whose package-private location hooks
 * (publishLocationUpdates, publishMyLocation, publishStatus, onPermissionDenied, requestTimeOut)
 * are overridden below. The long interface list makes this one object the listener for its own
 * views, the search and filter adapters, the station controller and the map.
 */
public class MplFuelFinderFragment extends GoogleMapPresenterFragment implements
        View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        PlaceAutocompleteAdapter.OnNoResultListener, FilterAdapter.FilterItemListener, StationListAdapter.FilterListener, StationDataListener, StationDataListener2, GeoCodeListener,
        StationListListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener {

    private static final String TAG = MplFuelFinderFragment.class.getSimpleName();
    /**
     * Zoom used when centring on a location. computeZoomLevelBasedOnBound also uses it as an upper
     * cap and as the fallback when its computed zoom is too small.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 11;
    public static final int FILTER_SELECTION_CALLED = 5454;
    /**
     * Request code sent with the runtime location permission request in onContinueButtonTapped.
     */
    private static final int REQUEST_ALLOW_LOCATION = 10;

    /**
     * Rows backing StationListAdapter. They mix StationSectionTitle headers and StationList
     * entries, so the click handlers check instanceof before casting. Every new adapter receives
     * this same instance, and buildStationList clears and refills it in place.
     */
    private ArrayList<Object> list = new ArrayList<>();
    private StationListAdapter adapter;
    /**
     * Last station list delivered by the controller. buildStationList falls back to it and resets
     * stationList to it at the end of each pass.
     */
    private List<StationList> baseStationList;
    /**
     * Preferred stations picked out of each new base list by createListWithFavorateStation. It is
     * cleared before each refill in onStationDetailsReceived.
     */
    private List<StationList> favorateStationList;
    private TextView filterCountTV;
    /**
     * Copied from the application in onResume, set by updateStations and cleared when new station
     * details arrive. publishLocationUpdates skips the progress dialog while it is true, unless
     * the location came from a search pick.
     */
    private boolean isFilterApplied;
    private Location myLocation;
    private Location saved_location;
    private String startTime;
    private ImageButton btnCurrentLocation;
    private AutoCompleteTextView mEdtSearch;
    private ImageView favorateImg;
    private ImageView closeImg;
    private RecyclerView rvStations;
    PlacesClient placesClient;
    private Button btnMobilePay, btnAllStations;
    private TextView linkEnableGps;
    private GoogleMap mMap;
    /**
     * Gate for publishLocationUpdates: a request is sent only while this is true, and it is set
     * false as soon as one is sent. buildStationList, onRequestFailure, noResultFound,
     * publishStatus(1) and the paths that want a refresh (camera jump, my-location button) set it
     * back to true.
     */
    private boolean canRequest = true;
    private MapController mFuelFinderService;
    private boolean isFromZoom = false;
    /**
     * Radius argument passed to most fetchStations calls. The premium-filter refresh passes
     * UiUtils.getSearchRadius(10) instead.
     */
    private int minRadiuslevel = 16;
    private int addradiusExtra = 12;
    private int x = 0;
    private Context mContext;
    private SupportMapFragment mMapView;
    /**
     * True when at least one station in the last checked list has mobile pay. mapVisiblestaionlist
     * and checkForMobilePayStations recompute it. mobilePayOption reads it to choose between
     * showing that subset and showing a no-stations message.
     */
    private boolean canShowMobilePayStations;
    /**
     * Working list for the current pass. While buildStationList runs it may point at the visible
     * subset or at the favourites, and at the end it is reset to baseStationList.
     */
    private List<StationList> stationList;
    private LinearLayout mBlankView;
    private Button btnViewStations;
    /**
     * Selected tab. True lists every station under a nearest-mobile-pay section; false lists and
     * marks only mobile-pay stations.
     */
    private boolean mAllStations;
    /**
     * Set when the GPS link is tapped, so the next onResume re-checks location settings once and
     * then clears it.
     */
    private boolean canCheckForLocationChange = false;
    /**
     * Set once any non-null location is published. The one-second timer in
     * timeoutForLocationWaiting reports "no location" only while this is still false.
     */
    private boolean gotLocation = false;
    /**
     * Whether a new request from publishLocationUpdates shows a progress dialog.
     * showMapDefaultView clears it so pan-driven requests stay silent; the list view sets it
     * again.
     */
    private boolean showProgress = true;
    /**
     * True while the map fills the screen with the list hidden (set by showMapDefaultView, cleared
     * by the view-stations button). onMapReady enables all map gestures only while it is false.
     */
    private boolean mapFullView = false;
    /**
     * One-shot flag for publishMyLocation, which centres and zooms on the location only while this
     * is true and then clears it. Repeated device fixes therefore do not keep pulling the camera
     * back.
     */
    private boolean moveCamera = true;
    /**
     * Lower bound used by computeZoomLevelBasedOnBound: a fitted zoom below 8 is replaced with
     * DEFAULT_ZOOM_LEVEL.
     */
    private int minZoomlevel = 8;
    private int maxZoomlevel = 18;
    private RelativeLayout rlMapHolder;
    private RelativeLayout rlListHolder;
    /**
     * While false, publishMyLocation neither draws the location marker nor updates the coordinates
     * stored in AppConstants. It is false during the my-location button handling and after
     * onPause. Only onCreateView and that button set it true again.
     */
    private boolean canClearMap = true;
    /**
     * True when the latest request came from panning the map. pushCurrentSearchedLocation then
     * leaves the camera where the user put it instead of recentring on the search point.
     */
    private boolean fromCameraChange = false;
    /**
     * Asks the next buildStationList to fit the zoom to the stations through setMapBound. A search
     * pick and the my-location button set it, and setMapBound clears it after use.
     */
    private boolean mapBound = false;
    private RecyclerView supremeFilterRV;
    private FilterAdapter mServicesFacilitiesfilterAdapter;
    private ImageView supremeFilterExpandIcon;
    private TextView supremeFilterTV;
    private ViewGroup supremeFilterHeaderLayout;
    private ViewGroup supremeFilterRVLayout;
    /**
     * Premium filter rows, one per fuel filter key held by the application, rebuilt by
     * loadPremiumFilterDetails.
     */
    private List<ServicesFacilitiesFilterModel> supremeFilter = new ArrayList<>();
    /**
     * Stations whose coordinates lie inside the visible map bounds, refilled by
     * mapVisiblestaionlist and read by buildStationList once.
     */
    private List<StationList> mapStationList = new ArrayList<>();
    /**
     * Plain and preferred marker icons for stations with and without mobile pay. They are decoded
     * once in onActivityCreated and reused for unpriced markers, marker fallbacks and cluster
     * items.
     */
    BitmapDescriptor mMarkerWithWifi;
    BitmapDescriptor mMarkerWithoutWifi;
    BitmapDescriptor favmmMarkerWithWifi;
    BitmapDescriptor favmMarkerWithoutWifi;
    /**
     * Reacts when the camera settles on a new position. It rebuilds the list from stations already
     * loaded inside the new view, then either keeps the current search centre or moves it to the
     * camera target and requests stations there.
     */
    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {
            // Marks the coming work as pan-driven so pushCurrentSearchedLocation will not
            // recentre. The listener is detached so camera moves made while handling this change
            // are not handled again.
            fromCameraChange = true;
            mMap.setOnCameraChangeListener(null);
            mSearchedPlaceName = "";
            LatLng latLng = mMap.getCameraPosition().target;
            // Refreshes rows and markers from the loaded stations that fall inside the new visible
            // region before deciding whether to fetch more.
            mapVisiblestaionlist();
            // A target less than 24000 m (great-circle distance) from the search centre keeps the
            // loaded stations and only reattaches the listener. Example: a 5 km pan stays under
            // the threshold; a 30 km pan goes on to a new request.
            if (mSourceLocation != null && distance(mSourceLocation.getLatitude(), mSourceLocation.getLongitude(), latLng.latitude, latLng.longitude) < 24000)
                mMap.setOnCameraChangeListener(this);

            else {
                if (mSourceLocation == null) {
                    mSourceLocation = new Location("");
                }
                mSourceLocation.setLatitude(latLng.latitude);
                mSourceLocation.setLongitude(latLng.longitude);

                Location location = new Location("");
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
                location.setTime(System.currentTimeMillis());

                // A target that shares its latitude or its longitude with the last searched
                // location is treated as the same place: the listener is reattached and no request
                // is sent.
                if (getmSearchedLocation() != null && (getmSearchedLocation().getLatitude() == location.getLatitude() || getmSearchedLocation().getLongitude() == location.getLongitude())) {
                    mMap.setOnCameraChangeListener(this);
                } else {
                    // canRequest is forced true so publishLocationUpdates sends the request even
                    // if an earlier one is still marked as in flight. The listener is not
                    // reattached on this path; pushCurrentSearchedLocation, setMapBound or
                    // noResultFound reattach it later in map view.
                    canRequest = true;
                    isFromZoom = true;
                    publishLocationUpdates(location);
                }
                // Reached on both inner branches, so the camera target always becomes the searched
                // location once the distance threshold is passed.
                setmSearchedLocation(location);
            }
        }
    };

    private PlaceAutocompleteAdapter mAdapter;

    /**
     * Centre of the current station search. updateStations and updateStationListWithPremiumFilter
     * fetch around it, and publishLocationUpdates replaces it with a copy of each non-null
     * published location.
     */
    private Location mSourceLocation;
    /**
     * Collects station positions for the zoom fit. publishLocationUpdates recreates it for each
     * new request, buildStationList and pushMarkersToMap add points, and
     * computeZoomLevelBasedOnBound builds the bounds from it.
     */
    private LatLngBounds.Builder mBuilder;
    private ProgressBar mSearchProgressBar;
    private boolean isFavorateBtnEnable = false;

    /**
     * Cluster items built during one buildStationList pass and handed to the ClusterManager at its
     * end.
     */
    private List<FuelStationClusterItem> mClusterItems;
    ClusterManager<FuelStationClusterItem> mClusterManager;
    /**
     * Last non-null location passed to publishLocationUpdates. pushCurrentSearchedLocation and the
     * zoom fit centre the camera on it.
     */
    private Location mPublishedLocation;
    /**
     * Handles picking a suggestion. The keyboard search action also calls it with position 0 and
     * null parent and view, which are not used, to take the top suggestion. It puts the
     * suggestion's primary text in the box, then fetches only the place's ID, name and
     * coordinates. On success that place becomes the search centre and is published; a failure is
     * only logged and leaves the earlier results on screen.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            UiUtils.hideKeyboard(MplFuelFinderFragment.this.getActivity());
            final AutocompletePrediction item = mAdapter.getPrediction(position);
            final String placeID = item.getPlaceId();
            final SpannableString primaryText = item.getPrimaryText(null);
            // Set before the asynchronous fetch, so the list built from the resulting request is
            // zoom-fitted to the stations it finds.
            mapBound = true;
            Sydalio.setText(mEdtSearch, primaryText);
            mEdtSearch.setSelection(mEdtSearch.getText().length());
            logEventfuelFinderSearchPostCode(mEdtSearch.getText().toString());
            FirstFuelApplication.getInstance().setReauthRequired(false);
            List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
            FetchPlaceRequest request = FetchPlaceRequest.builder(placeID, placeFields).build();
            placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                @Override
                public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                    Place place = fetchPlaceResponse.getPlace();
                    Logger2.log(TAG, "Place found: " + place.getName());
                    // Clearing this lets pushCurrentSearchedLocation recentre the camera on the
                    // searched place instead of treating the move as a pan.
                    fromCameraChange = false;
                    mSearchedPlaceName = place.getName();
                    if (mSourceLocation == null) {
                        mSourceLocation = new Location("");
                    }
                    mSourceLocation.setLatitude(place.getLatLng().latitude);
                    mSourceLocation.setLongitude(place.getLatLng().longitude);

                    Location mSelectedLocation = new Location("");
                    mSelectedLocation.setLatitude(place.getLatLng().latitude);
                    mSelectedLocation.setLongitude(place.getLatLng().longitude);
                    mSelectedLocation.setTime(System.currentTimeMillis());

                    setmSearchedLocation(mSelectedLocation);

                    // Marks the request as search-driven. publishLocationUpdates then shows
                    // progress even in map full view, and may fetch while a filter is applied.
                    mItemTappedFromSearchList = true;
                    publishLocationUpdates(mSourceLocation);
                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if (exception instanceof ApiException) {
                        ApiException apiException = (ApiException) exception;
                        apiException.getStatusCode();
                        Logger2.log(TAG, "Place not found: " + exception.getMessage());
                    }
                }
            });

        }
    };

    /**
     * Single price-marker view shared by every call of getMarkerViewWithPrice.
     */
    private View markerViewWithPrice;
    private PremiumFuelAdapter mPremiumFuelAdapter;
    /**
     * Key of the chosen premium filter; onCreateView defaults it to the first fuel filter key.
     * When premium filtering is on, it is added to the filter keys sent with requests.
     */
    private String selectedPremiumFilter;
    private String mSearchedPlaceName;
    private boolean mIsPremiumFilterUpdatedNeeded;
    private MplBaseActivity mplBaseActivity;
    private LinearLayout llMsgContainer;
    private TextView txtNoStationsMsg;

    /**
     * The host must be an MplBaseActivity; any other host throws a ClassCastException on this
     * cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mplBaseActivity = (MplBaseActivity) context;
    }

    /**
     * Builds the view, seeds the application-wide filter keys and labels from resources, clears
     * earlier filter selections and starts the asynchronous map load. Work that needs the map
     * continues in onMapReady.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mpl_fuel_finder, null, false);
        // The station filters (read here, by the filter screen and by the premium filter).
        FirstFuelApplication.getInstance().setFuelFilterKeys(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.fuel_filter_keys))));
        FirstFuelApplication.getInstance().setFuelFilterValues(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.fuel_filter_values))));
        // With premium filtering on and one market check false, the first key becomes the default
        // selection. Keys and labels come from parallel resource arrays, so index 0 of each
        // describes the same filter.
        if (AppConstants.premiumFilterEnabled && !UiUtils.isTrumfMarket()) {
            if (FirstFuelApplication.getInstance().getFuelFilterValues() != null &&
                    !FirstFuelApplication.getInstance().getFuelFilterValues().isEmpty())
                selectedPremiumFilter = FirstFuelApplication.getInstance().getFuelFilterKeys().get(0);
        }
        Timestamp timestamp = new Timestamp(new Date().getTime());
        startTime = timestamp.toString();

        // Status bar and toolbar colours depend on the market. The light status-bar flag needs API
        // 23, hence the version check.
        if (UiUtils.isRegionOne() || UiUtils.isNectarMarket()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                UiUtils.setStatusBarColor(getActivity(),  R.color.app_bkg_color);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            RelativeLayout headerLayout = getActivity().findViewById(R.id.toolbar);
            if (headerLayout != null)
                headerLayout.setBackgroundColor(getResources().getColor(R.color.app_bkg_color));
        } else if (UiUtils.isDeutschlandCardMarket()) {
            UiUtils.setStatusBarColor(getActivity(),  R.color.tutorial_status_bar_color);
        }
        mClusterItems = new ArrayList<>();
        favorateStationList = new ArrayList<>();
        // Places is initialised with the maps key before its client is created. The autocomplete
        // click handler uses that client to fetch place details.
        Places.initialize(FirstFuelApplication.getInstance(), Sydalio.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.google_maps_key));
        placesClient = Places.createClient(FirstFuelApplication.getInstance());
        ((MplBaseActivity) getActivity()).setHeaderTitle(Sydalio.getStringNoDefaultValue(getResources(), R.string.firstfuel_fuel_finder));
        ((MplBaseActivity) getActivity()).setToolbarVisible(true);
        // Selections from an earlier visit are dropped, so each creation of this view starts
        // unfiltered.
        FirstFuelApplication.getInstance().getSelectedFilters().clear();
        mplBaseActivity.showFilterLayout();

        MapsInitializer.initialize(getActivity());
        FirstFuelApplication.getInstance().setMapReady(false);
        canClearMap = true;
        initUI(v);
        // The map is a child fragment from the layout. getMapAsync delivers the map to onMapReady
        // later, and mMap stays null until then.
        mMapView = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));

        mMapView.getMapAsync(this);
        btnMobilePay.setOnClickListener(this);
        btnAllStations.setOnClickListener(this);
        return v;
    }

    /**
     * Creates the MapController with the database helper and decodes the default marker icons.
     * With network it shows a waiting dialog; it starts a one-second no-location timeout only if
     * both location permissions are already granted, or always below API 23. Without network it
     * only shows an error message. mContext is first assigned here, and later request code relies
     * on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirstFuelDatabaseHelper mFirstFuelDatabaseHelper = FirstFuelDatabaseHelper.getInstance(getActivity());
        mContext = getActivity();
        mFuelFinderService = new MapController(mContext, mFirstFuelDatabaseHelper);
        mAllStations = false;
        mMarkerWithWifi = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_mobile_pay));
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_no_mobile_pay);
        Bitmap favmbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.favorate_marker_mobile_pay_price);
        Bitmap favmbitmapwithoutWifi = BitmapFactory.decodeResource(getResources(), R.drawable.favorate_marker_no_mobile_pay_price);
        favmmMarkerWithWifi = BitmapDescriptorFactory.fromBitmap(favmbitmap);
        favmMarkerWithoutWifi = BitmapDescriptorFactory.fromBitmap(favmbitmapwithoutWifi);
        mMarkerWithoutWifi = BitmapDescriptorFactory.fromBitmap(bitmap);

        if (UiUtils.isNetworkAvailable(getActivity())) {
            UiUtils.showProgress(mContext, getString(R.string.fuel_finder_waiting_for_location), null, false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    timeoutForLocationWaiting();

            } else
                timeoutForLocationWaiting();
        } else
            UiUtils.showMessage(mContext, Sydalio.getStringNoDefaultValue(mContext, R.string.network_error_prompt2));
        ((MplBaseActivity) getActivity()).setFilterLayoutVisible(true);

    }

    /**
     * Binds views and click listeners and sets up the premium filter header, the station list and
     * the search box behaviour. It ends by giving every non-EditText view in the tree the
     * keyboard-hiding touch handler.
     */
    @SuppressLint("WrongConstant")
    private void initUI(View v) {
        mBlankView = (LinearLayout) v.findViewById(R.id.mBlankView);
        ImageButton callBtn = (ImageButton) v.findViewById(R.id.header_right_btn);
        callBtn.setContentDescription(Sydalio.getStringNoDefaultValue(getResources(), R.string.fuel_finder_filter_btn_txt));
        callBtn.setOnClickListener(this);
        ImageButton backBtn = (ImageButton) v.findViewById(R.id.header_back_btn);
        backBtn.setOnClickListener(this);
        btnCurrentLocation = (ImageButton) v.findViewById(R.id.btnCurrentLocation);
        btnCurrentLocation.setOnClickListener(this);
        TextView filterButton = (TextView) v.findViewById(R.id.header_right_txt);
        filterCountTV = (TextView) v.findViewById(R.id.filter_count);
        if (filterButton != null)
            filterButton.setOnClickListener(this);
        rlMapHolder = (RelativeLayout) v.findViewById(R.id.rlMapHolder);
        rlListHolder = (RelativeLayout) v.findViewById(R.id.rlListHolder);
        mEdtSearch = (AutoCompleteTextView) v.findViewById(R.id.edtSearch);
        favorateImg = (ImageView) v.findViewById(R.id.favorate_img);
        closeImg = (ImageView) v.findViewById(R.id.close_img);
        // The clear icon stays hidden until the text watcher sees non-empty input.
        closeImg.setVisibility(View.INVISIBLE);

        mSearchProgressBar = (ProgressBar) v.findViewById(R.id.search_progress);
        mEdtSearch.setOnItemClickListener(mAutocompleteClickListener);
        // The autocomplete adapter drives the given progress bar and reports queries without
        // matches back through onNoResultFound.
        mAdapter = new PlaceAutocompleteAdapter(getActivity(), mSearchProgressBar);
        mAdapter.setOnNoResultListener(this);
        mEdtSearch.setAdapter(mAdapter);

        btnMobilePay = (Button) v.findViewById(R.id.btnMobilePay);
        btnAllStations = (Button) v.findViewById(R.id.btnAllStations);
        rvStations = (RecyclerView) v.findViewById(R.id.rvStations);
        txtNoStationsMsg = (TextView) v.findViewById(R.id.txtNoStationsMsg);
        llMsgContainer = (LinearLayout) v.findViewById(R.id.llMsgContainer);
        linkEnableGps = (TextView) v.findViewById(R.id.linkEnableGps);
        btnViewStations = (Button) v.findViewById(R.id.btnViewStations);
        btnViewStations.setOnClickListener(this);
        linkEnableGps.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        supremeFilterHeaderLayout = v.findViewById(R.id.supremeFilterHeaderLayout);
        supremeFilterRV = v.findViewById(R.id.supremeFilterRV);
        supremeFilterRV.setLayoutManager(new LinearLayoutManager(supremeFilterRV.getContext()));
        supremeFilterExpandIcon = v.findViewById(R.id.supremeFilterExpandIcon);
        supremeFilterHeaderLayout.setOnClickListener(this);
        supremeFilterRVLayout = v.findViewById(R.id.supremeFilterRVLayout);
        supremeFilterTV = v.findViewById(R.id.supremeFilterTV);
        backBtn.setVisibility(View.GONE);

        // The premium filter header appears only with the feature flag on and two market checks
        // false; in any other case the filter rows are never loaded.
        if (AppConstants.premiumFilterEnabled && !UiUtils.isTrumfMarket() && !UiUtils.isNectarMarket()) {
            supremeFilterHeaderLayout.setVisibility(View.VISIBLE);
            loadPremiumFilterDetails();
        } else {
            supremeFilterHeaderLayout.setVisibility(View.GONE);
        }

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvStations.setLayoutManager(mLinearLayoutManager);
        rvStations.setHasFixedSize(true);

        // On the keyboard search action with non-empty text and the suggestion popup showing, the
        // top suggestion is taken as if it were tapped. Otherwise only a two-second progress
        // dialog appears and no request is sent.
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UiUtils.hideKeyboard(getActivity());
                    logEventfuelFinderSearchPostCode(v.getText().toString());
                    if (!v.getText().toString().equals("") && mEdtSearch.isPopupShowing()) {
                        FirstFuelApplication.getInstance().setReauthRequired(false);
                        mEdtSearch.getOnItemClickListener().onItemClick(null, null, 0, 0);
                    } else {
                        showProgressDialogSearch();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // The clear icon tracks the trimmed text: shown while it is non-empty, hidden when it is
        // empty. Emptying the box also restores the favourites star when favourites are on.
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mEdtSearch.setCursorVisible(true);
                String input = editable.toString().trim();
                if (input.length() > 0) {
                    closeImg.setVisibility(View.VISIBLE);
                } else if (input.length() == 0 || input.length() < 0) {
                    closeImg.setVisibility(View.INVISIBLE);
                    if (AppConstants.favoritesEnabled)
                        favorateImg.setVisibility(View.VISIBLE);
                }
            }
        });
        // These listeners manage the search box cursor. publishLocationUpdates later replaces this
        // touch listener with one that restores focusability on touch.
        mEdtSearch.setOnTouchListener(this);
        mEdtSearch.setOnFocusChangeListener(this);
        // Each market opens in the map full view, with the list hidden and panning able to trigger
        // requests.
        if (UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket() || UiUtils.isNectarMarket()) {
            showMapDefaultView();
        } else {
            showMapDefaultView();
        }

        // The favourites star is shown and clickable only with favourites on and outside one
        // market.
        if (AppConstants.favoritesEnabled && !UiUtils.isDeutschlandCardMarket()) {
            favorateImg.setVisibility(View.VISIBLE);
            favorateImg.setOnClickListener(this);
        }

        // Runs last, after every view above has been bound, so the whole inflated tree gets the
        // keyboard-hiding touch handling.
        handleKeyboardDisplay(v);
    }



    /**
     * Dispatches clicks from the filter header, tabs, search clear, location, GPS link,
     * view-stations and favourites controls by view ID. Every click first turns cashier mode off
     * in the application.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        FirstFuelApplication.getInstance().setCashierMode(false);
        // Toggles the premium filter list. Opening it also hides the soft keyboard so the rows are
        // not covered.
        if (id == supremeFilterHeaderLayout.getId()) {
            if (supremeFilterRVLayout.getVisibility() == View.VISIBLE) {
                supremeFilterRVLayout.setVisibility(View.GONE);
                supremeFilterRV.setVisibility(View.GONE);
            } else {
                supremeFilterRV.setVisibility(View.VISIBLE);
                supremeFilterRVLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(supremeFilterRV.getWindowToken(), 0);
            }
        } else if (id == R.id.btnCurrentLocation) {
            // Clears the search text and name so messages refer to the location rather than a
            // place. canClearMap is held false while recentring so no location marker is redrawn,
            // and mapBound asks for a zoom fit of the new result. goToMyLocation does nothing
            // without a known location.
            isShowDialog = false;
            canClearMap = false;
            mapBound = true;
            Sydalio.setText(mEdtSearch, "");
            mSearchedPlaceName = "";
            goToMyLocation();
            canClearMap = true;
        } else if (id == R.id.btnMobilePay) {
            if (btnMobilePay.isEnabled()) {
                btnAllStations.setEnabled(true);
                btnMobilePay.setEnabled(false);
                // Passing true means that, with no mobile-pay station in view, the map is cleared
                // and this tab stays selected instead of falling back to all stations.
                mobilePayOption(true);
            }
        } else if (id == R.id.btnAllStations) {
            if (btnAllStations.isEnabled()) {
                btnAllStations.setEnabled(false);
                btnMobilePay.setEnabled(true);
                allStationsOptions();
            }
        } else if (id == R.id.close_img) {
            // The text becomes a single space. The text watcher trims it to length 0, so it also
            // hides the clear icon and restores the star.
            Sydalio.setText(mEdtSearch, " ");
            Sydalio.setHint(mEdtSearch, Sydalio.getStringNoDefaultValue(getResources(), R.string.station_subtitle1));
            closeImg.setVisibility(View.INVISIBLE);
            if (AppConstants.favoritesEnabled)
                favorateImg.setVisibility(View.VISIBLE);

        } else if (id == R.id.linkEnableGps) {
            // With the GPS provider on, this only asks for permission, and only when neither
            // location permission is granted; with GPS off it opens the system location settings.
            // Either way, the next onResume re-checks the settings once.
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (statusOfGPS) {
                onContinueButtonTapped();
            } else {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
            canCheckForLocationChange = true;
        } else if (id == R.id.btnViewStations) {

            // Switches to list view. The list holder is shown, the view-stations and location
            // buttons are hidden, and the camera listener is detached so map moves under the list
            // do not refetch. showMapDefaultView reverses these steps.
            logEventForListStations();
            mMap.setOnCameraChangeListener(null);
            btnViewStations.setVisibility(View.GONE);
            mMap.setOnMapClickListener(this);
            rlListHolder.setVisibility(View.VISIBLE);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            btnCurrentLocation.setVisibility(View.INVISIBLE);
            showProgress = true;
            mapFullView = false;
        } else if (id == R.id.favorate_img) {

            // isShowDialog records that the star was tapped, so an empty result can show the
            // no-saved-stations popup. Without login the flag is cleared and a login prompt
            // appears instead.
            isShowDialog = true;
            if (!FirstFuelApplication.getInstance().isLoginRequired()) {
                // Permission is requested only when both location permissions are missing. With
                // permission but location switched off, the settings are checked. Only with both
                // in place does the star toggle and a refetch start.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    onContinueButtonTapped();
                else if (!isLocationEnabled(getActivity())) {
                    checkLocationSettings();
                } else {
                    // Toggles favourites mode and refetches around the current map centre. The new
                    // isFavorateBtnEnable value goes with the request.
                    isFavorateBtnEnable = !isFavorateBtnEnable;
                    LatLng selectedLocation = mMap.getCameraPosition().target;

                    Location mSelectedLocation = new Location("");
                    mSelectedLocation.setLatitude(selectedLocation.latitude);
                    mSelectedLocation.setLongitude(selectedLocation.longitude);
                    mSelectedLocation.setTime(System.currentTimeMillis());

                    UiUtils.showProgress(getActivity());
                    String premiumFilterKey = "";
                    // Selected filter keys are joined, each followed by a comma, in the map's
                    // iteration order. Example: keys A and B give "A,B,", which is sent as is.
                    // While a search is pending an empty key string is sent.
                    Map<String, Boolean> filterSelection = FirstFuelApplication.getInstance().getSelectedFilters();
                    if (filterSelection != null && !FirstFuelApplication.getInstance().isSearchPending()) {
                        Iterator iterator = filterSelection.keySet().iterator();
                        StringBuilder filterRequestKeys = new StringBuilder();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            filterRequestKeys.append(key).append(",");
                        }
                        premiumFilterKey = filterRequestKeys.toString();
                    }


                    Logger2.log("mapzoomlevel", String.valueOf((int) mMap.getCameraPosition().zoom));
                    mFuelFinderService.fetchStations(mSelectedLocation.getLatitude(), mSelectedLocation.getLongitude(), myLocation, minRadiuslevel, premiumFilterKey, isFavorateBtnEnable);
                }
            } else {
                isShowDialog = false;
                showLoginDialog();
            }


        }
    }

    /**
     * Checks only fine location, while the click and resume paths require both fine and coarse.
     */
    private boolean checkPermission() {
        Logger2.log(TAG, "checkPermission()");
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Logs the search text with the stored user ID, and only when one of two market checks holds.
     */
    private void logEventfuelFinderSearchPostCode(String postCode) {
        if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(mplBaseActivity);
            analyticsTracker = new AnalyticsTracker();
            String userID = PreferenceStore.getInstance(mplBaseActivity).getString("USER_ID");
            analyticsTracker.logPostcodeSearch(userID, postCode, true);
        }

    }

    /**
     * Logs the selected station's site ID with the stored user ID for the same two markets; a null
     * station logs nothing.
     */
    private void logEventFuelFinderStationSelection(StationList stationList) {

        if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
            if (stationList != null) {
                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                analyticsTracker.init(mplBaseActivity);
                analyticsTracker = new AnalyticsTracker();
                String userID = PreferenceStore.getInstance(mplBaseActivity).getString("USER_ID");
                analyticsTracker.logStationSelection(userID, stationList.getSiteId(), true);
            }
        }
    }

    /**
     * Logs that the list view was opened, for the same two markets.
     */
    private void logEventForListStations() {

        if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(mplBaseActivity);
            analyticsTracker = new AnalyticsTracker();
            analyticsTracker.logListView(true);

        }
    }

    /**
     * Requests both location permissions together, and only when neither is granted; if either is
     * already held, nothing is asked. Because the request goes through the activity, the result is
     * delivered to the activity's permission callback, not to this fragment.
     */
    private void onContinueButtonTapped() {

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_ALLOW_LOCATION);
        }
    }

    /**
     * Shows a progress dialog and hides it 2000 ms later on the calling thread's looper. Nothing
     * is searched.
     */
    void showProgressDialogSearch() {
        UiUtils.showProgress(getActivity());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.hideProgress();
            }
        }, 2000);

    }


    /**
     * Enters all-stations mode. Adapter headers are turned off, the tabs are restyled, and rows
     * and markers are rebuilt from the stations in view.
     */
    private void allStationsOptions() {
        if (adapter != null)
            adapter.setShowHeaders(false);
        mAllStations = true;
        showAllStationsUI();
        mapVisiblestaionlist();
    }

    /**
     * Enters mobile-pay mode. With no mobile-pay station in view it shows a no-stations message,
     * naming the searched place if there is one. A tab click (fromOnClick true) then clears the
     * map and keeps this tab. A call from a data callback falls back to all-stations mode instead.
     * Exceptions are logged and not rethrown.
     */
    private void mobilePayOption(boolean fromOnClick) {
        if (adapter != null)
            adapter.setShowHeaders(true);
        try {
            mAllStations = false;
            showMobilePayEnabledUI();
            if (!canShowMobilePayStations) {
                canRequest = true;
                rvStations.setVisibility(View.GONE);
                // The message is written only while its container is hidden, so a message already
                // on screen is kept.
                if (llMsgContainer.getVisibility() == View.GONE) {
                    if (mSearchedPlaceName != null && !TextUtils.isEmpty(mSearchedPlaceName)) {
                        String message = String.format(Locale.getDefault(), Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.msg_no_station_for_postal), ""), mSearchedPlaceName);
                        Sydalio.setText(txtNoStationsMsg, message);
                    } else {
                        Sydalio.setText(txtNoStationsMsg, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.station_split_subtitle1), ""));
                    }
                    llMsgContainer.setVisibility(View.VISIBLE);
                }

                // Falling back to all stations rebuilds from the visible stations, so a data
                // refresh without mobile-pay stations still shows the rest.
                if (!fromOnClick)
                    allStationsOptions();
                else
                    mMap.clear();
            } else
                mapVisiblestaionlist();
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    /**
     * Forwards the low-memory signal to the map fragment.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Refreshes around the map centre for three market checks once a list has loaded, then
     * restores the filter badge, controller callback and map. A filter applied elsewhere ends the
     * method early.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConstants.premiumFilterEnabled && supremeFilterRVLayout.getVisibility() == View.VISIBLE) {
            supremeFilterRVLayout.setVisibility(View.GONE);
        }
        // Stores the map centre in AppConstants as strings and fetches there with no filter keys,
        // whatever is selected.
        if ((UiUtils.isRegionOne() || UiUtils.isTrumfMarket() || UiUtils.isNectarMarket()) && FirstFuelApplication.getInstance().isStationListLoaded()) {
            FirstFuelApplication.getInstance().setLocationEnabled(false);

            LatLng latLang = mMap.getCameraPosition().target;
            Location mSelectedLocation = new Location("");
            mSelectedLocation.setLatitude(latLang.latitude);
            mSelectedLocation.setLongitude(latLang.longitude);
            AppConstants.currentLatitude = Double.toString(mSelectedLocation.getLatitude());
            AppConstants.currentLongitude = Double.toString(mSelectedLocation.getLongitude());
            mSelectedLocation.setTime(System.currentTimeMillis());
            UiUtils.showProgress(getActivity());
            Log.d("mapzoomlevel", String.valueOf((int) mMap.getCameraPosition().zoom));
            mFuelFinderService.fetchStations(mSelectedLocation.getLatitude(), mSelectedLocation.getLongitude(), myLocation, minRadiuslevel, "", isFavorateBtnEnable);

        }
        // When the application reports a filter applied, the method returns here. The callback
        // registration, settings check, badge update and mMapView.onResume below are all skipped.
        isFilterApplied = FirstFuelApplication.getInstance().isFilterApplied();
        if (isFilterApplied)
            return;
        // Registers this fragment as the MapController callback again on each resume that gets
        // this far.
        mFuelFinderService.setCallback(this);
        // Consumes the flag set by the GPS link, so settings are re-checked only once per visit to
        // the settings screen, and only with both permissions granted.
        if (canCheckForLocationChange) {
            canCheckForLocationChange = false;
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                checkLocationSettings();
        }

        // The badge shows how many filters are selected, and hides when there are none.
        Map<String, Boolean> filtersData = FirstFuelApplication.getInstance().getSelectedFilters();
        if (filtersData != null && filtersData.size() > 0) {
            filterCountTV.setVisibility(View.VISIBLE);
            Sydalio.setText(filterCountTV, String.valueOf(filtersData.size()));
        } else {
            filterCountTV.setVisibility(View.INVISIBLE);
        }

        mMapView.onResume();
        FirstFuelApplication.getInstance().setReauthRequired(false);
        UiUtils.resetLoadingState();
    }

    /**
     * Runs after the details screen started with request code 123. The filter listener is
     * registered again, and the visible list is rebuilt once a search centre exists. The result
     * code is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mServicesFacilitiesfilterAdapter != null) {
            FilterAdapter.registerFilterListener(this);
        }
        Log.e("resultCode", String.valueOf(resultCode));
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.init(getContext());
        if (mSourceLocation != null) {
            mapVisiblestaionlist();
        }
    }

    /**
     * Clears the map, redraws the location context and keeps only loaded stations whose
     * coordinates lie inside the current visible bounds. mIsMapVisibleList tells the next
     * buildStationList to use that subset. mMap must already be set, because the projection is
     * read without a check.
     */
    private void mapVisiblestaionlist() {
        if (mMap != null)
            mMap.clear();
        mClusterItems.clear();
        publishMyLocation(getMyLocation());
        pushCurrentSearchedLocation();
        LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        // With no loaded stations nothing is rebuilt, so the map keeps only what publishMyLocation
        // may have drawn.
        if (stationList != null && stationList.size() > 0) {
            mIsMapVisibleList = true;
            mapStationList.clear();
            for (int position = 0; position < stationList.size(); position++) {
                if (latLngBounds.contains(new LatLng(stationList.get(position).getLatitude(), stationList.get(position).getLongitude()))) {
                    StationList visible = stationList.get(position);
                    mapStationList.add(visible);
                }
            }
            Log.e("Visible station list:", "" + mapStationList.size());
            // Starts false and becomes true as soon as any visible station has mobile pay.
            canShowMobilePayStations = false;
            for (StationList stationList2 : mapStationList) {
                if (stationList2.getHasMobilePay())
                    canShowMobilePayStations = stationList2.getHasMobilePay();
            }
            // In mobile-pay mode with no mobile-pay station in view, mobilePayOption(false)
            // switches to all stations and rebuilds first.
            if (!canShowMobilePayStations && !mAllStations)
                mobilePayOption(false);
            buildStationList();
        }

    }

    /**
     * One-shot flag set by mapVisiblestaionlist so that the next buildStationList uses
     * mapStationList. buildStationList clears it.
     */
    private boolean mIsMapVisibleList = false;
    /**
     * True while the current request came from picking a search suggestion; publishLocationUpdates
     * clears it when no location is available.
     */
    private boolean mItemTappedFromSearchList;
    /**
     * The list the last built markers index into.
     */
    private List<StationList> markerStationList;
    /**
     * Turns the current stations into adapter rows and map markers in one pass. The source is the
     * visible subset when flagged, otherwise baseStationList, and favourites replace it when the
     * star is on and favourites exist. After the loop the adapter is notified, the zoom may be
     * fitted and clusters are added. Finally, stationList returns to baseStationList while
     * markerStationList keeps the list the marker snippets index into.
     */
    private void buildStationList() {
        if (mIsMapVisibleList) {
            stationList = mapStationList;
            mIsMapVisibleList = false;
        } else {
            stationList = baseStationList;
        }
        if (list != null) {
            list.clear();
        }

        int mobilePayPosition = -1;
        // With the star on but no favourites, the full list is used, the star icon is reset, the
        // popup is shown and favourites mode is turned off.
        if (isFavorateBtnEnable) {
            if (favorateStationList != null && !favorateStationList.isEmpty()) {
                stationList = favorateStationList;
                favorateImg.setImageResource(R.drawable.star_selected);
            } else {
                favorateImg.setImageResource(R.drawable.star_unselected);
                showNofavorateStationPopup();
                isFavorateBtnEnable = !isFavorateBtnEnable;
            }
        }

        if (stationList != null && !stationList.isEmpty()) {

            llMsgContainer.setVisibility(View.GONE);
            rvStations.setVisibility(View.VISIBLE);
            boolean allStationsHeaderAdded = false;

            // Unless a filter is applied, each station's hide-on-map flag is cleared so
            // pushMarkersToMap draws it.
            for (int i = 0; i < stationList.size(); i++) {
                if (!FirstFuelApplication.getInstance().isFilterApplied())
                    stationList.get(i).setNotShowOnMap(false);
                StationList station = stationList.get(i);
                if (station != null) {
                    LatLng latLng = new LatLng(station.getLatitude(), station.getLongitude());
                    // Every non-null station widens the bounds used by the zoom fit, including
                    // stations later skipped in mobile-pay mode.
                    mBuilder.include(latLng);
                }
                // set when the nearest mobile pay station was put under its own header in this pass
                boolean showMobilePayHeader = false;
                if (mAllStations) {
                    btnAllStations.setEnabled(false);
                    btnMobilePay.setEnabled(true);
                    // Headers are built only in the first iteration. The inner search stops at the
                    // first mobile-pay station, which is listed under its own header and again in
                    // the all-stations section. Example: stations A (no pay), B (pay), C give the
                    // rows: nearest header, B, all-stations header, A, B, C.
                    if (i == 0) {
                        StationSectionTitle sectionTitle = new StationSectionTitle();
                        sectionTitle.setSectionTitle(getString(R.string.nearest_mobile_pay_station));
                        String siteID = "";
                        for (int j = 0; j < stationList.size() && !showMobilePayHeader; j++) {
                            StationList mobilePayList = stationList.get(j);
                            if (mobilePayList.getHasMobilePay() && mobilePayList != null) {
                                mobilePayList.setSiteName(mobilePayList.getSiteName());
                                mobilePayList.setAddress(mobilePayList.getAddress());
                                mobilePayList.setCurrentDayKeyName(mobilePayList.getCurrentDayKeyName() == null ? "" : mobilePayList.getCurrentDayKeyName());
                                mobilePayList.setCurrentDayOperationTime(mobilePayList.getCurrentDayOperationTime() == null ? "" : mobilePayList.getCurrentDayOperationTime());
                                mobilePayList.setOpeningHoursStatus(mobilePayList.getOpeningHoursStatus() == null ? "" : mobilePayList.getOpeningHoursStatus());
                                mobilePayList.getSiteName();

                                if (mobilePayList.getAddress() != null)
                                    mobilePayList.setCity(mobilePayList.getAddress().getCityOrTown());
                                list.add(sectionTitle);
                                list.add(mobilePayList);
                                if (siteID.equals(""))
                                    siteID = mobilePayList.getSiteId();
                                else
                                    siteID = siteID + "," + mobilePayList.getSiteId();
                                showMobilePayHeader = true;
                                mobilePayPosition = j;
                            }
                        }

                        // Logs the coordinates of the first station once per pass, in all-stations
                        // mode only.
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                        analyticsTracker.init(getContext());
                        analyticsTracker = new AnalyticsTracker();
                        analyticsTracker.logStationLocation(station.getLatitude(), station.getLongitude(), true);

                        sectionTitle = new StationSectionTitle();
                        sectionTitle.setSectionTitle(getString(R.string.lbl_all_stations_txt));
                        list.add(sectionTitle);
                        allStationsHeaderAdded = true;
                    }
                } else {
                    btnAllStations.setEnabled(true);
                    btnMobilePay.setEnabled(false);
                }

                // In mobile-pay mode, stations without mobile pay are skipped by continue, so they
                // get neither a row nor a marker.
                if ((mobilePayPosition != i || allStationsHeaderAdded) && station != null) {
                    if (!mAllStations && !station.getHasMobilePay())
                        continue;
                    station.setSiteName(station.getSiteName());
                    station.setAddress(station.getAddress());
                    // A station that reaches this point must have a non-null address, because its
                    // fields are read without a check.
                    station.setCity(station.getAddress().getCityOrTown());
                    station.setCurrentDayKeyName(station.getCurrentDayKeyName() == null ? "" : station.getCurrentDayKeyName());
                    station.setCurrentDayOperationTime(station.getCurrentDayOperationTime() == null ? "" : station.getCurrentDayOperationTime());
                    station.setOpeningHoursStatus(station.getOpeningHoursStatus() == null ? "" : station.getOpeningHoursStatus());
                    list.add(station);

                    // Each station added here logs a Mobile_pay_not_supported event with its site
                    // ID and name and whichever address fields are non-empty.
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.init(getContext());
                    Bundle bundle = new Bundle();
                    bundle.putString("siteID", station.getSiteId());
                    bundle.putString("sitename", station.getSiteName());

                    if (!TextUtils.isEmpty(station.getAddress().getAddressLine1())) {
                        bundle.putString("addressLine1", station.getAddress().getAddressLine1());
                    }

                    if (!TextUtils.isEmpty(station.getAddress().getCityOrTown())) {
                        bundle.putString("city_or_town", station.getAddress().getCityOrTown());
                    }

                    if (!TextUtils.isEmpty(station.getAddress().getPhone())) {
                        bundle.putString("phone", station.getAddress().getPhone());
                    }

                    if (!TextUtils.isEmpty(station.getAddress().getPostalOrZipCode())) {
                        bundle.putString("postal_or_zipCode", station.getAddress().getPostalOrZipCode());
                    }
                    AnalyticsTracker.logEvent("Mobile_pay_not_supported", bundle);
                }
                if (adapter != null) {
                    if (!showMobilePayHeader)
                        adapter.setShowHeaders(true);
                    else
                        adapter.setShowHeaders(false);
                }
                // Without clustering, the loop index i becomes the marker snippet. That is why
                // markerStationList is set to this same list at the end, for onMarkerClick to look
                // the station up.
                if (station != null) {
                    if (Config.fuelFinderMapHasClustering()) {
                        final LatLng latLng = new LatLng(station.getLatitude(), station.getLongitude());
                        String snippet = getClusterItemSnippet(station);
                        FuelStationClusterItem item = new FuelStationClusterItem(latLng, snippet, station.getHasMobilePay(), station.isPreferred());

                        mClusterItems.add(item);
                    } else {
                        pushMarkersToMap(i, station);
                    }
                }
            }
        } else {
            // An empty source shows the no-results state instead of rows.
            noResultFound(false);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Re-opens the request gate once the list is built, so the next location or pan can fetch
        // again.
        canRequest = true;
        try {
            if (mapBound) {
                setMapBound();
            }
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }

        // handleMapClustering creates a fresh ClusterManager on each pass that has items, and the
        // items are added to that new manager.
        if (mClusterManager != null && mClusterItems != null && !mClusterItems.isEmpty()) {
            handleMapClustering(mMap);
            mClusterManager.addItems(mClusterItems);
        }

        UiUtils.hideProgress();
        // markerStationList keeps the list just drawn, while stationList returns to the base list,
        // so marker taps keep resolving against what is on screen.
        markerStationList = stationList;
        stationList = baseStationList;
    }

    /**
     * Consumes mapBound and fits the zoom. The camera listener is attached only while the
     * all-stations button is visible and removed otherwise.
     */
    private void setMapBound() {
        mapBound = false;
        computeZoomLevelBasedOnBound();
        if (btnAllStations.getVisibility() == View.VISIBLE) {
            mMap.setOnCameraChangeListener(cameraChangeListener);

        } else {
            mMap.setOnCameraChangeListener(null);
        }
    }

    /**
     * Builds a cluster-item icon. With a first-product price it renders the shared price marker,
     * whose background shows mobile-pay status. Without a price it decodes the plain mobile-pay or
     * no-mobile-pay drawable anew on each call.
     */
    private BitmapDescriptor showMarkerBasedOnType(StationList station) {
        String pricetxt = "";
        BitmapDescriptor icon = null;
        View markerViewWithPrice = null;
        if (station.getProductsDetails() != null && !station.getProductsDetails().isEmpty()) {
            if (!TextUtils.isEmpty(station.getProductsDetails().get(0).getUnitPrice())) {
                pricetxt = station.getProductsDetails().get(0).getUnitPrice();
                String priceValue = pricetxt;
                String pricesuffix = "";
                markerViewWithPrice = getMarkerViewWithPrice();
                ViewGroup mapMarkerRootView = markerViewWithPrice.findViewById(R.id.mapMarkerRootView);
                if (station.getHasMobilePay())
                    mapMarkerRootView.setBackground(ContextCompat.getDrawable(markerViewWithPrice.getContext(), R.drawable.marker_mobile_pay_price));
                else
                    mapMarkerRootView.setBackground(ContextCompat.getDrawable(markerViewWithPrice.getContext(), R.drawable.marker_no_mobile_pay_price));
                TextView markerAmountTV = markerViewWithPrice.findViewById(R.id.markerPriceTV);

                // a third decimal digit is shown separately as a suffix
                if (pricetxt.contains(".")) {
                    if (pricetxt.split("\\.").length > 0) {
                        // Example: "1.799" has the fraction "799", longer than two digits, so the
                        // main text is "1.79" and the suffix "9". "1.79" stays whole with an empty
                        // suffix.
                        if (pricetxt.split("\\.")[1].length() > 2) {
                            priceValue = pricetxt.substring(0, pricetxt.length() - 1);
                            pricesuffix = pricetxt.substring(pricetxt.length() - 1);
                        }
                    }
                }
                TextView markerAmountSuffixTV = markerViewWithPrice.findViewById(R.id.markerPriceSuffixTV);
                Sydalio.setText(markerAmountTV, priceValue);
                Sydalio.setText(markerAmountSuffixTV, pricesuffix);

            }
        }

        // Both priced branches render the same view, because its background already reflects
        // mobile pay.
        if (!TextUtils.isEmpty(pricetxt) && station.getHasMobilePay() && markerViewWithPrice != null) {
            icon = UiUtils.createMarkerIcon(markerViewWithPrice);

        } else if (!TextUtils.isEmpty(pricetxt) && !station.getHasMobilePay() && markerViewWithPrice != null) {
            icon = UiUtils.createMarkerIcon(markerViewWithPrice);
        } else if (TextUtils.isEmpty(pricetxt) && station.getHasMobilePay()) {
            icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_mobile_pay));
        } else
            icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_no_mobile_pay));

        return icon;
    }

    /**
     * Adds one marker unless the station is flagged as hidden. A price label is rendered only with
     * premium filtering on and a first-product price; otherwise, or if rendering throws, a
     * prebuilt icon is picked by preferred and mobile-pay status. The snippet carries the position
     * argument for onMarkerClick, and the point is added to mBuilder.
     */
    private void pushMarkersToMap(int position, StationList station) {
        if (station != null && !station.isNotShowOnMap()) {
            BitmapDescriptor icon = null;
            boolean isFavoritedStation = station.isPreferred();
            if (AppConstants.premiumFilterEnabled && station.getProductsDetails() != null && !station.getProductsDetails().isEmpty()
                    && !TextUtils.isEmpty(station.getProductsDetails().get(0).getUnitPrice())) {
                try {
                    String pricetxt = station.getProductsDetails().get(0).getUnitPrice();
                    String pricesuffix = "";
                    View markerViewWithPrice = getMarkerViewWithPrice();
                    ViewGroup mapMarkerRootView = markerViewWithPrice.findViewById(R.id.mapMarkerRootView);
                    if (station.getHasMobilePay())
                        mapMarkerRootView.setBackground(ContextCompat.getDrawable(markerViewWithPrice.getContext(),
                                isFavoritedStation ? R.drawable.favorate_marker_mobile_pay_price : R.drawable.marker_mobile_pay_price));
                    else
                        mapMarkerRootView.setBackground(ContextCompat.getDrawable(markerViewWithPrice.getContext(),
                                isFavoritedStation ? R.drawable.favorate_marker_no_mobile_pay_price : R.drawable.marker_no_mobile_pay_price));

                    TextView markerAmountTV = markerViewWithPrice.findViewById(R.id.markerPriceTV);

                    if (pricetxt.contains(".")) {
                        if (pricetxt.split("\\.").length > 0) {
                            // The suffix is taken before pricetxt is shortened; swapping the two
                            // lines would take the suffix from the shortened text. Example:
                            // "1.799" gives the suffix "9" and the text "1.79".
                            if (pricetxt.split("\\.")[1].length() > 2) {
                                pricesuffix = pricetxt.substring(pricetxt.length() - 1);
                                pricetxt = pricetxt.substring(0, pricetxt.length() - 1);
                            }
                        }
                    }
                    TextView markerAmountSuffixTV = markerViewWithPrice.findViewById(R.id.markerPriceSuffixTV);
                    Sydalio.setText(markerAmountTV, pricetxt);
                    Sydalio.setText(markerAmountSuffixTV, pricesuffix);
                    icon = UiUtils.createMarkerIcon(markerViewWithPrice);
                } catch (Exception e) {
                    Logger2.logError(TAG, e);
                    // On a rendering failure, preferred stations get freshly decoded favourite
                    // drawables and other stations get the prebuilt plain icons.
                    if (isFavoritedStation) {

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), station.getHasMobilePay() ? R.drawable.favorate_marker_mobile_pay : R.drawable.favorate_marker_no_mobile_pay);
                        icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                    } else
                        icon = station.getHasMobilePay() ? mMarkerWithWifi : mMarkerWithoutWifi;

                }

            } else {
                if (isFavoritedStation) {
                    icon = station.getHasMobilePay() ? favmmMarkerWithWifi : favmMarkerWithoutWifi;
                } else {
                    icon = station.getHasMobilePay() ? mMarkerWithWifi : mMarkerWithoutWifi;
                }
            }

            LatLng targetLatLang = new LatLng(station.getLatitude(), station.getLongitude());
            // The snippet is the decimal text of the index, for example "3", which onMarkerClick
            // parses back.
            final String snippet = "" + position;
            mMap.addMarker(new MarkerOptions().icon(icon).snippet(snippet).position(targetLatLang));
            if (mBuilder != null)
                mBuilder.include(targetLatLang);
        }
    }

    /**
     * Cluster items carry the site ID as their snippet, while plain markers carry a list index.
     * onClusterItemClick and the cluster icon lookup match on this ID.
     */
    private String getClusterItemSnippet(StationList station) {

        return station.getSiteId();
    }

    /**
     * Creates a ClusterManager on the map that groups two or more items, and sends camera-idle
     * events to it so clusters are recomputed. It is called from onMapReady and from each
     * buildStationList pass that has items, replacing the previous manager each time.
     */
    private void handleMapClustering(GoogleMap map) {
        mClusterManager = new ClusterManager<FuelStationClusterItem>(getActivity(), map);
        mClusterManager.setMinClusterSize(2);
        map.setOnCameraIdleListener(mClusterManager);
        mClusterManager.setListener(new ClusterManager.ClusterListener<FuelStationClusterItem>() {
            @Override
            public boolean onClusterClick(@NonNull Cluster<FuelStationClusterItem> cluster) {
                // Above zoom 6.5 a cluster tap zooms in one level, otherwise three, so distant
                // clusters break up faster. Example: zoom 5 goes to 8, zoom 10 to 11. The list is
                // then rebuilt for the new view.
                float cureentZoomLevel = mMap.getCameraPosition().zoom;
                Logger2.log(TAG, "onClusterClick");
                if (cureentZoomLevel > 6.5)
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(cureentZoomLevel + 1));
                else
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(cureentZoomLevel + 3));
                mapVisiblestaionlist();
                return false;
            }

            @Override
            public boolean onClusterItemClick(@NonNull FuelStationClusterItem fuelStationClusterItem) {
                Logger2.log(TAG, "onClusterItemClick");
                StationList station = null;
                try {
                    // Looks for the station whose site ID equals the snippet and keeps the last
                    // match. With no match, a null station is put in the intent.
                    for (int i = 0; i < stationList.size(); i++) {
                        if (stationList.get(i).getSiteId().equals(fuelStationClusterItem.getSnippet())) {
                            station = stationList.get(i);
                        }
                    }
                    Intent intent = new Intent(mContext, MplFuelStationDetailsActivity.class);
                    intent.putExtra("site_data", station);
                    if (myLocation != null)
                        intent.putExtra("my_location", myLocation);
                    // Request code 123 routes the return to onActivityResult, which rebuilds the
                    // visible list.
                    startActivityForResult(intent, 123);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (Exception e) {
                    try {
                        Logger2.logError("Exception", e.getMessage(), e);
                    } catch (Exception ex) {
                        Logger2.logError("Exception", ex.getMessage(), ex);
                    }
                }
                return false;
            }
        });
        // getClusterIcon draws the item count on a freshly inflated layout. getClusterItemIcon
        // renders a price marker only when both market checks at its top hold; in any other case
        // it returns one of the four prebuilt icons by the item's preferred and mobile-pay flags.
        ClusterRenderer clusterRenderer = new ClusterRenderer() {
            @NonNull
            @Override
            public BitmapDescriptor getClusterIcon(@NonNull Cluster cluster) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_cluster_lyt, null);
                TextView clusterItemTxt = view.findViewById(R.id.cluster_items_count_txt);
                if (clusterItemTxt != null)
                    Sydalio.setText(clusterItemTxt, cluster.getItems().size() + "");
                return UiUtils.createMarkerIcon(view);
            }

            @NonNull
            @Override
            public BitmapDescriptor getClusterItemIcon(@NonNull ClusterItem clusterItem) {

                if (UiUtils.isDeutschlandCardMarket() && UiUtils.isTrumfMarket()) {
                    if (stationList != null && stationList.size() > 0) {
                        for (int i = 0; i < stationList.size(); i++) {
                            // Site IDs are compared after trimming, and only mobile-pay stations
                            // can match.
                            if (stationList.get(i).getHasMobilePay()
                                    && stationList.get(i).getSiteId().trim().equals(clusterItem.getSnippet().trim()))
                                return showMarkerBasedOnType(stationList.get(i));
                        }
                        // without a match the first station is used, or the last one when all stations are listed
                        if (!mAllStations)
                            return showMarkerBasedOnType(stationList.get(0));
                        else
                            return showMarkerBasedOnType(stationList.get(stationList.size() - 1));
                    }
                    return null;
                } else if (clusterItem.getIsPreferred()) {
                    if (clusterItem.getHasMobilePay()) {
                        return favmmMarkerWithWifi;
                    } else {
                        return favmMarkerWithoutWifi;
                    }
                } else {
                    if (clusterItem.getHasMobilePay()) {
                        return mMarkerWithWifi;
                    } else {
                        return mMarkerWithoutWifi;
                    }
                }
            }
        };
        mClusterManager.setRenderer(clusterRenderer);
    }

    /**
     * Refetches around mSourceLocation with the premium filter, but only while
     * mIsPremiumFilterUpdatedNeeded is set and the fragment is added.
     */
    private void updateStationListWithPremiumFilter() {
        if (!isAdded()) {
            return;
        }
        Map<String, Boolean> filterSelection = FirstFuelApplication.getInstance().getSelectedFilters();
        if (mIsPremiumFilterUpdatedNeeded) {
            if (filterSelection != null && filterSelection.size() == 0) {
                UiUtils.showProgress(getActivity());
                String premiumFilterKey = AppConstants.favoritesEnabled && !TextUtils.isEmpty(selectedPremiumFilter)
                        ? selectedPremiumFilter : "";
                mFuelFinderService.fetchStations(mSourceLocation.getLatitude(), mSourceLocation.getLongitude(), myLocation, UiUtils.getSearchRadius(10), premiumFilterKey, isFavorateBtnEnable);
            } else if (filterSelection != null) {
                // Selected keys, plus the premium key when favourites are on, are joined with
                // commas, and the trailing comma is removed before sending. Example: filter A and
                // premium key P give "A,P," and are sent as "A,P".
                Iterator iterator = filterSelection.keySet().iterator();
                StringBuilder filterKeys = new StringBuilder();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    filterKeys.append(key).append(",");
                }
                if (AppConstants.favoritesEnabled && !TextUtils.isEmpty(selectedPremiumFilter)) {
                    filterKeys.append(selectedPremiumFilter).append(",");
                }
                String filterRequestKeys = filterKeys.toString();
                if (mSourceLocation != null && !TextUtils.isEmpty(filterRequestKeys) && filterRequestKeys.length() != 0) {
                    UiUtils.showProgress(getActivity());
                    mFuelFinderService.fetchStations(mSourceLocation.getLatitude(), mSourceLocation.getLongitude(), myLocation, UiUtils.getSearchRadius(10), filterRequestKeys.substring(0, filterRequestKeys.length() - 1), isFavorateBtnEnable);
                }
            }
        }
    }

    /**
     * Refetches around mSourceLocation after a filter change and marks isFilterApplied. Nothing is
     * sent while a search is pending or before a search centre exists. The filter listener is
     * registered again before the isAdded check, so that happens even when the fragment is
     * detached.
     */
    public void updateStations() {
        if (mServicesFacilitiesfilterAdapter != null) {
            FilterAdapter.registerFilterListener(this);
        }
        isFilterApplied = true;
        if (!isAdded()) {
            return;
        }
        Map<String, Boolean> map = FirstFuelApplication.getInstance().getSelectedFilters();
        String premiumFilterKey = "";
        // With no filter selected, only the premium key (or an empty string) is sent and a refresh
        // is flagged in the application.
        if (map != null && map.size() == 0) {
            if (mSourceLocation != null && !FirstFuelApplication.getInstance().isSearchPending()) {
                UiUtils.showProgress(getActivity());
                FirstFuelApplication.getInstance().setNeedsRefresh(true);
                if (AppConstants.premiumFilterEnabled && selectedPremiumFilter != null) {
                    premiumFilterKey = selectedPremiumFilter;
                }
                Log.d("mapzoomlevel", String.valueOf((int) mMap.getCameraPosition().zoom));
                mFuelFinderService.fetchStations(mSourceLocation.getLatitude(), mSourceLocation.getLongitude(), myLocation, minRadiuslevel, premiumFilterKey, isFavorateBtnEnable);
            }
        } else if (map != null && !FirstFuelApplication.getInstance().isSearchPending()) {
            // Selected keys, plus the premium key when premium filtering is on, are joined with
            // commas and the trailing comma stripped. Example: A and B with premium P give
            // "A,B,P".
            Iterator iterator = map.keySet().iterator();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                sb.append(key).append(",");
            }
            if (AppConstants.premiumFilterEnabled && selectedPremiumFilter != null) {
                sb.append(selectedPremiumFilter).append(",");
            }
            String filter = sb.toString();
            if (mSourceLocation != null && !TextUtils.isEmpty(filter) && filter.length() != 0) {
                UiUtils.showProgress(getActivity());
                Log.d("mapzoomlevel", String.valueOf((int) mMap.getCameraPosition().zoom));
                mFuelFinderService.fetchStations(mSourceLocation.getLatitude(), mSourceLocation.getLongitude(), myLocation, minRadiuslevel, filter.substring(0, filter.length() - 1), isFavorateBtnEnable);
            }
        }

    }


    /**
     * Leaves canClearMap false, so publishMyLocation does not draw the location marker until the
     * my-location button or a new onCreateView sets it true again.
     */
    @Override
    public void onPause() {
        super.onPause();
        canClearMap = false;
        FirstFuelApplication.getInstance().setReauthRequired(false);
        UiUtils.resetLoadingState();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The map fragment is destroyed before the host's filter layout is hidden. The host is touched
     * only while UiUtils.isActivityAlive reports it alive.
     */
    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        if (UiUtils.isActivityAlive((MplBaseActivity) getActivity()))
            ((MplBaseActivity) getActivity()).setFilterLayoutVisible(false);
        super.onDestroyView();
        UiUtils.hideProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores the map, hides the built-in location button (btnCurrentLocation takes its place) and
     * turns on the location layer only with fine permission. The camera then goes to the existing
     * search centre and publishes it, or to a fixed default per market when no device location
     * exists, or to the device location. Marker taps reach onMarkerClick only without clustering.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        MapsInitializer.initialize(getContext());

        if (checkPermission()) {
            mMap.setMyLocationEnabled(true);
            AnalyticsTracker analyticsTracker1 = new AnalyticsTracker();
            analyticsTracker1.init(getContext());
            analyticsTracker1 = new AnalyticsTracker();
            analyticsTracker1.trackEvent("Yes", true);
        }
        if (Config.fuelFinderMapHasClustering()) {
            handleMapClustering(googleMap);
        }
        if (mSourceLocation != null) {
            // Re-publishing the existing search centre fetches stations for it again, provided
            // canRequest is true.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mSourceLocation.getLatitude(),
                    mSourceLocation.getLongitude()), DEFAULT_ZOOM_LEVEL));
            publishLocationUpdates(mSourceLocation);
        } else if (getMyLocation() == null) {

            // Fixed default centres per market, at zoom 10 or DEFAULT_ZOOM_LEVEL, used until a
            // location is known.
            if (UiUtils.isTrumfMarket()) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(59.911491,  10.757933), 10));
            } else if (UiUtils.isDeutschlandCardMarket()) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.51939, 13.40325), DEFAULT_ZOOM_LEVEL));
            } else if (UiUtils.isNectarMarket()) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.50853, -0.076132), DEFAULT_ZOOM_LEVEL));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.481137, -98.7945945), 10));
            }

            // With the geo-location preference set, the base class's enableMyLocation(false) takes
            // over. Otherwise a null location is published, and publishStatus(1) shows the
            // GPS-disabled message with its settings link.
            boolean isSelectedGeoLocation = PreferenceStore.getInstance(getActivity()).getBoolean("IS_GEO_LOCATION_SET");
            if (isSelectedGeoLocation)
                enableMyLocation(false);
            else {
                publishLocationUpdates(null);
                UiUtils.hideProgress();
            }
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getMyLocation().getLatitude(),
                    getMyLocation().getLongitude()), DEFAULT_ZOOM_LEVEL));
        }
        if (!Config.fuelFinderMapHasClustering()) {
            mMap.setOnMarkerClickListener(this);
        }
        mMap.setOnMapClickListener(this);
        // Only a user drag (REASON_GESTURE) switches back to the map full view like a map tap;
        // camera moves made by code do not.
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    onMapClick(null);
                }
            }
        });

        // A placeholder listener that removes itself on the first camera change;
        // cameraChangeListener is installed later by other methods.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                mMap.setOnCameraChangeListener(null);
            }
        });


        UiSettings settings = mMap.getUiSettings();
        if (!mapFullView) {
            settings.setAllGesturesEnabled(true);
        }


    }

    /**
     * Single entry point for a new search centre. A non-null location becomes mPublishedLocation,
     * and a copy becomes mSourceLocation. If canRequest allows, a new bounds builder and adapter
     * are created and stations are fetched around it. A null location means none is available and
     * shows a GPS-disabled message, with the settings link only when no geo-location preference is
     * stored.
     */
    @Override
    void publishLocationUpdates(Location location) {
        UiUtils.hideProgress();
        UiUtils.hideKeyboard(getActivity());
        if (location != null) {
            mPublishedLocation = location;
            gotLocation = true;
            // The search box stops taking focus until it is touched; the replacement touch
            // listener restores focus-in-touch mode and lets the touch continue.
            mEdtSearch.setFocusable(false);
            mEdtSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mEdtSearch.setFocusableInTouchMode(true);
                    return false;
                }
            });

            Location mSelectedLocation = new Location("");
            mSelectedLocation.setLatitude(location.getLatitude());
            mSelectedLocation.setLongitude(location.getLongitude());
            mSelectedLocation.setTime(location.getTime());
            mSourceLocation = mSelectedLocation;

            if (canRequest) {
                mBuilder = new LatLngBounds.Builder();
                // Each request gets a new adapter over the same list object, so the rows refilled
                // by buildStationList replace those of the previous result.
                adapter = new StationListAdapter(getActivity(), list, this);
                rvStations.setAdapter(adapter);
                canRequest = false;
                // Progress shows for list-view requests without an applied filter, and always for
                // search picks.
                if ((showProgress && !isFilterApplied) || mItemTappedFromSearchList)
                    UiUtils.showProgress(mContext);
                if (UiUtils.isNetworkAvailable(mContext)) {
                    rvStations.setVisibility(View.INVISIBLE);
                    mFuelFinderService.requestStations(true);
                    Map<String, Boolean> filterSelection = FirstFuelApplication.getInstance().getSelectedFilters();
                    // With no filters, a fetch is sent when neither a filter nor a receipt request
                    // is active, or when a filter is active and the location came from a search
                    // pick. The premium key goes with it when present.
                    if (filterSelection != null && filterSelection.size() == 0) {
                        if (!FirstFuelApplication.getInstance().isFilterApplied() && !FirstFuelApplication.getInstance().isReceiptRequested() ||
                                FirstFuelApplication.getInstance().isFilterApplied() && mItemTappedFromSearchList) {
                            String premiumFilterKey = "";
                            if (AppConstants.premiumFilterEnabled && selectedPremiumFilter != null) {
                                premiumFilterKey = selectedPremiumFilter;
                            }
                            Log.d("mapzoomlevel", String.valueOf((int) mMap.getCameraPosition().zoom));
                            mFuelFinderService.fetchStations(mSelectedLocation.getLatitude(), mSelectedLocation.getLongitude(), myLocation, minRadiuslevel, premiumFilterKey, isFavorateBtnEnable);
                        }
                    } else if (filterSelection != null && !FirstFuelApplication.getInstance().isSearchPending()) {
                        Iterator iterator = filterSelection.keySet().iterator();
                        StringBuilder filterKeys = new StringBuilder();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            filterKeys.append(key).append(",");
                        }
                        if (AppConstants.premiumFilterEnabled && selectedPremiumFilter != null) {
                            filterKeys.append(selectedPremiumFilter).append(",");
                        }
                        String filterRequestKeys = filterKeys.toString();
                        Log.d("mapzoomlevel", String.valueOf((int) mMap.getCameraPosition().zoom));
                        mFuelFinderService.fetchStations(mSelectedLocation.getLatitude(), mSelectedLocation.getLongitude(), myLocation, minRadiuslevel, filterRequestKeys.substring(0, filterRequestKeys.length() - 1), isFavorateBtnEnable);
                    }
                } else {
                    // Offline: the no-results state is shown, and noResultFound reopens canRequest
                    // so a later location can retry.
                    noResultFound(true);
                    UiUtils.hideProgress();
                    UiUtils.showMessage(mContext, Sydalio.getStringNoDefaultValue(mContext, R.string.network_error_prompt2));
                }
            }
        } else {
            mItemTappedFromSearchList = false;
            if (!isAdded()) {
                return;
            }

            // No Location found
            boolean isSelectedGeoLocation = PreferenceStore.getInstance(getActivity()).getBoolean("IS_GEO_LOCATION_SET");
            // A stored geo-location preference means the message is shown without the settings
            // link, and the controller is told about the location error.
            if (isSelectedGeoLocation) {
                mFuelFinderService.setLocationError(true);
                canRequest = true;
                Sydalio.setText(txtNoStationsMsg, getString(R.string.msg_gps_disabled));
                llMsgContainer.setVisibility(View.VISIBLE);
                linkEnableGps.setVisibility(View.GONE);
                rvStations.setVisibility(View.GONE);
            } else
                publishStatus(1);
        }
        // The favourites star is shown after each publication only when one market check holds,
        // and is hidden otherwise.
        if (UiUtils.isNectarMarket())
            favorateImg.setVisibility(View.VISIBLE);
        else
            favorateImg.setVisibility(View.GONE);
    }

    /**
     * Great-circle (haversine) distance in metres on a sphere of radius 6371000 m. Example: two
     * points 0.1 degree of latitude apart give 0.001745 rad × 6371000 ≈ 11120 m.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double EARTH_RADIUS = 6371000; // Radius of the earth in m
        double dLat = Math.toRadians((lat2 - lat1));
        double dLon = Math.toRadians((lon2 - lon1));

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                        * Math.sin(dLon / 2) * Math.sin(dLon / 2);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (EARTH_RADIUS * c);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * Recentres on the device location (moveCamera), marks it as the searched location and forces
     * a new request around it. Without a known location nothing happens.
     */
    private void goToMyLocation() {
        if (getMyLocation() != null) {
            moveCamera = true;
            canRequest = true;

            publishMyLocation(getMyLocation());

            setmSearchedLocation(getMyLocation());

            publishLocationUpdates(getMyLocation());
        }
    }

    /**
     * Stores the device location. Unless canClearMap is false, it draws the flat location marker,
     * or with clustering hands an emptied item list to the manager, and stores the coordinates in
     * AppConstants.
     */
    @Override
    void publishMyLocation(final Location location) {
        if (location != null) {
            myLocation = location;

            LatLng myPlace = new LatLng(location.getLatitude(),
                    location.getLongitude());

            if (canClearMap && mMap != null) {
                if (Config.fuelFinderMapHasClustering()) {
                    mClusterItems.clear();
                    mClusterManager.addItems(mClusterItems);
                } else {
                    mMap.addMarker(new MarkerOptions().flat(true).icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.current_location))
                            .anchor(0.5f, 0.5f)
                            .position(myPlace));
                }
                AppConstants.currentLatitude = String.valueOf(location.getLatitude());
                AppConstants.currentLongitude = String.valueOf(location.getLongitude());
            }
            // The camera listener is removed, then reattached before the one-shot centring move,
            // so that move is handled by it. Without moveCamera the listener stays detached.
            if (mMap != null) {
                mMap.setOnCameraChangeListener(null);
                if (moveCamera) {
                    moveCamera = false;
                    mMap.setOnCameraChangeListener(cameraChangeListener);
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(myPlace));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM_LEVEL));
                    mMap.setIndoorEnabled(false);

                }
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    void onPermissionDenied() {
        UiUtils.hideProgress();
        publishStatus(1);
    }

    /**
     * Status 2 shows the Play services error dialog from apiAvailability. Status 1 marks a
     * location error, shows the GPS-disabled message with its settings link, hides the list and
     * reopens canRequest. Other values only hide progress.
     */
    @Override
    void publishStatus(int locationStatus) {
        UiUtils.hideProgress();
        switch (locationStatus) {
            case 2:
                final int resultCode = 9000;
                Dialog resultDialog = apiAvailability.getErrorDialog(getActivity(), mPlayServiceRequestCode, resultCode);
                resultDialog.show();
                break;

            case 1:
                canRequest = true;
                mFuelFinderService.setLocationError(true);
                Sydalio.setText(txtNoStationsMsg,getString(R.string.msg_gps_disabled));
                llMsgContainer.setVisibility(View.VISIBLE);
                linkEnableGps.setVisibility(View.VISIBLE);
                rvStations.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The net effect is location error = not IS_GEO_LOCATION_SET: cleared when the preference is
     * stored, set when it is not.
     */
    @Override
    void requestTimeOut() {
        mFuelFinderService.setLocationError(false);
        if (!PreferenceStore.getInstance(getActivity()).getBoolean("IS_GEO_LOCATION_SET")) {
            mFuelFinderService.setLocationError(true);
        }
    }

    /**
     * True after the star was tapped, so an empty favourites result shows the popup. The popup's
     * OK button, the login branch and the my-location button clear it.
     */
    private boolean isShowDialog = false;

    /**
     * Stores the new stations as baseStationList before the isAdded check, so the data is kept
     * even while detached. Favourites are recomputed, mobile-pay availability is rechecked, and
     * the list is rebuilt in the current mode.
     */
    @Override
    public void onStationDetailsReceived(List<StationList> stationList) {
        baseStationList = stationList;
        isFilterApplied = false;
        if (!isAdded()) {
            return;
        }
        linkEnableGps.setVisibility(View.GONE);

        canShowMobilePayStations = false;
        if (baseStationList != null && !baseStationList.isEmpty()) {
            favorateStationList.clear();
            createListWithFavorateStation(baseStationList);
            // With the star on and favourites present, the base list narrows to them. With no
            // favourites it stays whole, and buildStationList later shows the popup and turns the
            // star off.
            if (favorateStationList != null && !favorateStationList.isEmpty()) {
                if (isFavorateBtnEnable)
                    baseStationList = favorateStationList;
            }

            if (AppConstants.favoritesEnabled) {
                favorateImg.setImageResource(isFavorateBtnEnable ? R.drawable.star_selected : R.drawable.star_unselected);
            }
        }
        if (baseStationList != null && !baseStationList.isEmpty())
            checkForMobilePayStations(baseStationList);

        if (mAllStations)
            allStationsOptions();
        else
            mobilePayOption(false);
        UiUtils.hideProgress();
        FirstFuelApplication.getInstance().setNeedsRefresh(false);
    }

    /**
     * Rebuilds from the stations already held; the list passed in is not used.
     */
    @Override
    public void onStationDetails(List<StationList> stationList) {
        UiUtils.hideProgress();
        if (!isAdded()) {
            return;
        }
        if (mAllStations)
            allStationsOptions();
        else
            mobilePayOption(false);
    }

    /**
     * The position indexes adapter rows, so header rows are ignored. With favourites on, a geo URI
     * with the station's coordinates opens through a chooser. Otherwise a maps web URL carries
     * saddr (the device location, or empty when location is disabled or unknown) and daddr (the
     * station).
     */
    @Override
    public void onDirectionClick(int position) {
        if (list.get(position) instanceof StationList) {
            StationList stationList = (StationList) list.get(position);
            double sourceLatitude = stationList.getLatitude();
            double sourceLongitude = stationList.getLongitude();

            if (UiUtils.isNectarMarket() || UiUtils.isDeutschlandCardMarket()) {
                if (stationList != null) {
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.init(mplBaseActivity);
                    analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.logDirections(stationList.getSiteId(), String.valueOf(sourceLatitude), String.valueOf(sourceLongitude), true);
                }
            }
            if (AppConstants.favoritesEnabled) {
                Intent sensorIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + sourceLatitude + "," + sourceLongitude));
                Intent intentShare = Intent.createChooser(sensorIntent, "      ");
                startActivity(intentShare);
            } else {
                String userLatitudeAndLongitude = "";
                // Example: a device at 1.0, 2.0 and a station at 3.0, 4.0 give "saddr=1.0,
                // 2.0&daddr=3.0,4.0".
                if (mFuelFinderService.isLocationDisabled() || myLocation == null)
                    userLatitudeAndLongitude = "saddr=";
                else
                    userLatitudeAndLongitude = "saddr=" + myLocation.getLatitude() + ", " + myLocation.getLongitude();
                Intent intent =
                        new Intent
                                (android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +
                                        userLatitudeAndLongitude + "&daddr=" + sourceLatitude + "," + sourceLongitude));
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the details screen for a station row. It passes the station, the device location when
     * known, a location-disabled flag and the selected filter keys.
     */
    @Override
    public void onStationClick(int position) {
        if (list.get(position) instanceof StationList) {
            StationList stationList = (StationList) list.get(position);
            logEventFuelFinderStationSelection(stationList);
            Intent intent = new Intent(mContext, MplFuelStationDetailsActivity.class);
            intent.putExtra("site_data", stationList);
            if (myLocation != null)
                intent.putExtra("my_location", myLocation);

            try {
                // An exception from the controller here is swallowed, so the details screen still
                // opens without the flag.
                intent.putExtra("skip_from", mFuelFinderService.isLocationDisabled());
            } catch (Exception e) {
            }
            Map<String, Boolean> filterSelection = FirstFuelApplication.getInstance().getSelectedFilters();
            String premiumFilterKey = "";
            if (filterSelection != null && !FirstFuelApplication.getInstance().isSearchPending()) {
                Iterator iterator = filterSelection.keySet().iterator();
                StringBuilder filterRequestKeys = new StringBuilder();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    filterRequestKeys.append(key).append(",");
                }
                premiumFilterKey = filterRequestKeys.toString();
            }
            // The trailing comma is removed before passing the filter. Example: A and B give
            // "A,B,", passed as "A,B". With no filters the extra is omitted.
            if (!TextUtils.isEmpty(premiumFilterKey) && premiumFilterKey.length() > 0)
                intent.putExtra("filter", premiumFilterKey.substring(0, premiumFilterKey.length() - 1));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Forwards a finished geocode lookup to the base class's handleLocationUpdate.
     */
    @Override
    public void onGeoCodeFetched() {
        handleLocationUpdate();
    }

    /**
     * A map tap, or a user drag routed here with a null position, returns the screen to the map
     * full view.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        showMapDefaultView();
    }

    /**
     * Enters the map full view. The list is hidden, the view-stations and location buttons are
     * shown, and cameraChangeListener is attached so panning can refetch. Progress dialogs are off
     * for pan-driven requests. The view-stations click reverses this.
     */
    private void showMapDefaultView() {
        UiUtils.hideKeyboard(getActivity());
        rlListHolder.setVisibility(View.GONE);
        btnViewStations.setVisibility(View.VISIBLE);
        if (mMap != null) {
            mMap.setOnCameraChangeListener(cameraChangeListener);
            mMap.setOnMapClickListener(this);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setScrollGesturesEnabled(true);
        }
        btnCurrentLocation.setVisibility(View.VISIBLE);
        showProgress = false;
        mapFullView = true;
    }

    /**
     * Touching any non-EditText view hides the cursor, focus and keyboard; touching the box shows
     * the cursor. Returning false lets the view handle the touch as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            mEdtSearch.setCursorVisible(false);
            mEdtSearch.clearFocus();
            UiUtils.hideKeyboard(getActivity());
        } else {
            mEdtSearch.setCursorVisible(true);
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mEdtSearch.setCursorVisible(true);
        }
    }

    /**
     * A non-empty list only updates the base list and mobile-pay availability, without rebuilding
     * rows. An empty list turns favourites mode off, restyles the tabs as all stations and shows
     * the no-results state.
     */
    @Override
    public void onStationListReceived(@NonNull List<StationList> stationList) {
        try {
            linkEnableGps.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
        if (!isAdded()) {
            return;
        }
        canShowMobilePayStations = false;
        if (stationList != null && !stationList.isEmpty()) {

            checkForMobilePayStations(stationList);
        } else {
            // At most one popup appears here: one if the star was just tapped, otherwise one if
            // favourites mode had been on.
            if (isShowDialog) {
                showNofavorateStationPopup();
            }
            boolean wasFavorateBtnEnable = isFavorateBtnEnable;
            isFavorateBtnEnable = false;
            Log.d("isFavorateBtnEnable",String.valueOf(false));
            if (wasFavorateBtnEnable) {
                if (!isShowDialog)
                    showNofavorateStationPopup();
                isFavorateBtnEnable = false;
                if (AppConstants.favoritesEnabled && favorateImg != null)
                    favorateImg.setImageResource(isFavorateBtnEnable ? R.drawable.star_selected : R.drawable.star_unselected);
            }
            showAllStationsUI();
            noResultFound(false);
            FirstFuelApplication.getInstance().setNeedsRefresh(false);
        }
    }

    /**
     * Only replaces baseStationList; nothing is rebuilt until another callback or mode change asks
     * for it.
     */
    @Override
    public void onDistanceDataReceived(List<StationList> stationList) {
        if (!isAdded()) {
            return;
        }
        baseStationList = stationList;
        try {
            linkEnableGps.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }

    }

    /**
     * canRequest is reopened before the isAdded check, so requests can resume even after a failure
     * while detached.
     */
    @Override
    public void onRequestFailure() {

        canRequest = true;

        if (!isAdded()) {
            return;
        }
        noResultFound(false);
        UiUtils.hideProgress();
    }

    /**
     * Adopts the list as both base and working list, reports it to the host activity and shows the
     * list view. canShowMobilePayStations becomes true when any station has mobile pay. Callers
     * reset it to false first, since the loop only ever sets it true.
     */
    private void checkForMobilePayStations(@NonNull List<StationList> stations) {
        baseStationList = stations;
        mplBaseActivity.onStationsUpdated(baseStationList);
        stationList = baseStationList;
        llMsgContainer.setVisibility(View.GONE);
        rvStations.setVisibility(View.VISIBLE);
        for (StationList station : stations) {
            if (station.getHasMobilePay())
                canShowMobilePayStations = station.getHasMobilePay();
        }
    }

    /**
     * Clears the map, redraws the location context, empties the visible subset and hides the list.
     * Unless the GPS link is showing, a no-stations message appears. In map view the camera
     * listener is reattached so a later pan can retry.
     */
    private void noResultFound(boolean locationError) {
        if (mMap != null) {
            mMap.clear();
        }
        publishMyLocation(getMyLocation());
        pushCurrentSearchedLocation();
        if (mapStationList != null){
            mapStationList.clear();
        }else {
            showAllStationsUI();
        }
        canRequest = true;
        rvStations.setVisibility(View.GONE);
        if (linkEnableGps.getVisibility() == View.GONE) {
            linkEnableGps.setVisibility(View.GONE);
            // A name of only spaces is replaced with the search box text; a null name stays null
            // and gives the generic message.
            if(mSearchedPlaceName != null && mSearchedPlaceName.trim().isEmpty())
            {
                mSearchedPlaceName = mEdtSearch.getText().toString();
            }
            if (!TextUtils.isEmpty(mSearchedPlaceName)) {
                String message = String.format(Locale.getDefault(), Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.msg_no_station_for_postal), ""), mSearchedPlaceName);
                Sydalio.setText(txtNoStationsMsg, message);
                llMsgContainer.setVisibility(View.VISIBLE);
            } else {
                Sydalio.setText(txtNoStationsMsg, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.station_split_subtitle1), ""));
                llMsgContainer.setVisibility(View.VISIBLE);
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        UiUtils.hideProgress();
        // Reattached only in map view, because in list view map moves must not refetch.
        if (btnViewStations.getVisibility() == View.VISIBLE)
            mMap.setOnCameraChangeListener(cameraChangeListener);
    }

    /**
     * Detaches the camera listener and, unless the search came from a pan, centres on
     * mPublishedLocation at zoom 10. In map view the listener comes back after 200 ms, so camera
     * changes within that window are not handled.
     */
    private void pushCurrentSearchedLocation() {
        if (mPublishedLocation != null) {
            LatLng myPlace = new LatLng(mPublishedLocation.getLatitude(),
                    mPublishedLocation.getLongitude());
            if (mMap != null) {
                mMap.setOnCameraChangeListener(null);
            }
            if (!fromCameraChange) {
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(myPlace));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
                }
            }
            if (btnViewStations.getVisibility() == View.VISIBLE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMap != null) {
                            mMap.setOnCameraChangeListener(cameraChangeListener);
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onStationdetailsReceivedFromCarWashFlow(StationDetails station) {

    }

    /**
     * The snippet is parsed as an index into the list the markers were built from. A non-numeric or out-of-range snippet is
     * caught and logged. Returning true consumes the tap, so the map shows no info window and does
     * not centre on the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            StationList station = markerStationList.get(Integer.parseInt(marker.getSnippet()));
            Intent intent = new Intent(mContext, MplFuelStationDetailsActivity.class);
            intent.putExtra("site_data", station);
            if (myLocation != null)
                intent.putExtra("my_location", myLocation);
            Map<String, Boolean> filterSelection = FirstFuelApplication.getInstance().getSelectedFilters();
            String premiumFilterKey = "";
            if (filterSelection != null && !FirstFuelApplication.getInstance().isSearchPending()) {
                Iterator iterator = filterSelection.keySet().iterator();
                StringBuilder filterRequestKeys = new StringBuilder();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    filterRequestKeys.append(key).append(",");
                }
                premiumFilterKey = filterRequestKeys.toString();
            }
            // The filter extra keeps its trailing comma, for example "A,B,". It is empty with no
            // filters or while a search is pending.
            intent.putExtra("filter", premiumFilterKey);
            startActivityForResult(intent, 123);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            try {
                Logger2.logError("Exception", e.getMessage(), e);
            } catch (Exception ex) {
                Logger2.logError("Exception", ex.getMessage(), ex);
            }
        }

        return true;
    }

    /**
     * Inflates the price marker layout once and returns that same view on every call. Each caller
     * must set its text and background and render the icon before the next call reuses the view.
     */
    private View getMarkerViewWithPrice() {

        if (markerViewWithPrice == null) {
            markerViewWithPrice = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker_with_price_item, null);
        }

        return markerViewWithPrice;
    }


    /**
     * Fits the zoom to mBuilder's bounds within the map view's size, using Mercator latitude and
     * wrapped longitude fractions of the world. The sizes are read in a posted Runnable, after the
     * view has been measured. The camera centres on mPublishedLocation, not on the bounds centre.
     * An empty builder throws on build(), which the try block in buildStationList catches.
     */
    private void computeZoomLevelBasedOnBound() {
        LatLngBounds bounds = mBuilder.build();
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;


        // Fraction of the Mercator world height the bounds cover; latRad returns half the Mercator
        // y, so the difference is divided by π.
        double latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI;

        double lngDiff = ne.longitude - sw.longitude;
        // A span of zero or less means the bounds wrap past 180°, so 360 is added. Example: sw 170
        // and ne -170 give -340 + 360 = 20, a fraction of 0.0556.
        double lngFraction = ((lngDiff <= 0 ? (lngDiff + 360) : lngDiff) / 360);

        View mapView = mMapView.getView();
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // dimension / 256 is integer division. Example: a 1024 px tall view with a
                // fraction of 0.01 gives 4 / 0.01 = 400 and ceil(log2 400) = 9. A 1000 px view
                // also counts as 3 tiles, not 3.9.
                int latZoom = getZoomLevel(mapView.getMeasuredHeight(), 256, latFraction);
                int lngZoom = getZoomLevel(mapView.getMeasuredWidth(), 256, lngFraction);
                int result = Math.min(latZoom, lngZoom);

                // Example: a computed 14 is capped to 11. A computed 6 is below minZoomlevel (8)
                // and also becomes 11, so widely spread results do not zoom the map far out.
                if (result >= DEFAULT_ZOOM_LEVEL)
                    result = DEFAULT_ZOOM_LEVEL;

                if (result < minZoomlevel)
                    result = DEFAULT_ZOOM_LEVEL;
                LatLng myPlace = new LatLng(mPublishedLocation.getLatitude(),
                        mPublishedLocation.getLongitude());

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, result));


            }
        });
    }


    /**
     * Returns the zoom at which fraction of a world, 256 px at zoom 0, spans dimension pixels:
     * log2 computed as ln divided by ln 2, rounded up.
     */
    private int getZoomLevel(int dimension, int max, double fraction) {
        final double LN2 = .693147180559945309417;
        return (int) Math.ceil(Math.log(dimension / max / fraction) / LN2);

    }

    /**
     * Mercator y for a latitude, ln((1+sin)/(1-sin))/2, clamped to ±π and halved. Example: 0°
     * gives 0; 45° gives 1.7627 / 2 / 2 ≈ 0.4407.
     */
    private double latRad(Double lat) {
        double sinVal = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sinVal) / (1 - sinVal)) / 2;

        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /**
     * A dialog that cannot be cancelled; its OK button opens the login screen.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        builder.setMessage(Sydalio.getString(getString(R.string.login_alert_message), ""))
                .setCancelable(false);

        builder.setPositiveButton(getString(R.string.global_ok_btn_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        Intent loginIntent = new Intent(getActivity(), MplLoginActivity.class);
                        startActivity(loginIntent);

                    }
                });
        builder.show();
    }

    /**
     * A dialog that cannot be cancelled. Its OK button resets the star icon and isShowDialog
     * before dismissing; the show listener sets the button text colours.
     */
    private void showNofavorateStationPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        builder.setMessage(getString(R.string.no_saved_stations))
                .setCancelable(false);
        builder.setPositiveButton(getString(R.string.global_ok_btn_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                        favorateImg.setImageResource(R.drawable.star_unselected);
                        isShowDialog = false;
                        dialog.dismiss();
                    }
                });
        final AlertDialog lAlertDialog = builder.create();
        lAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                lAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(lAlertDialog.getContext(), R.color.colorLink));
                lAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(lAlertDialog.getContext(), R.color.colorLink));
            }
        });
        lAlertDialog.show();
    }

    /**
     * After 1000 ms, publishes a null location if none has arrived, which shows the no-location
     * state.
     */
    private void timeoutForLocationWaiting() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!gotLocation)
                    publishLocationUpdates(null);
            }
        }, 1000);

    }

    /**
     * Only restyles the two tab buttons, doing nothing once the fragment is detached; mAllStations
     * is not changed.
     */
    private void showAllStationsUI() {
        if (getActivity() != null) {
            btnMobilePay.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_un_pressed));
            btnMobilePay.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLink));

            btnAllStations.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_pressed));
            btnAllStations.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    private void showMobilePayEnabledUI() {
        if (getActivity() != null) {
            btnAllStations.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_un_pressed));
            btnAllStations.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLink));
            btnMobilePay.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_pressed));
            btnMobilePay.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    /**
     * From API 19 it reads LOCATION_MODE and treats any mode except off as enabled; a missing
     * setting counts as off. Older versions count any non-empty allowed-providers string as
     * enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Called by the autocomplete adapter for a query without matches. A non-empty name shows the
     * no-stations message for it, and an empty name is stored but changes nothing.
     */
    @Override
    public void onNoResultFound(String locationName) {
        mSearchedPlaceName = locationName;
        if (!TextUtils.isEmpty(mSearchedPlaceName)) {
            canShowMobilePayStations = false;
            noResultFound(false);
        }
    }

    /**
     * Builds one filter row per key, taking its label from the parallel list parsed as HTML. The
     * label list needs at least as many entries as the key list; otherwise the exception is logged
     * and the rows stay partly built. The first label is shown bold in the header, and this
     * fragment is registered with FilterAdapter for row taps.
     */
    private void loadPremiumFilterDetails() {
        try {
            supremeFilter.clear();

            ArrayList<String> filterCategories = FirstFuelApplication.getInstance().getFuelFilterKeys();
            ArrayList<String> filterLabels = FirstFuelApplication.getInstance().getFuelFilterValues();

            for (int i = 0; i < filterCategories.size(); i++) {
                ServicesFacilitiesFilterModel servicesFacilitiesFilterModel = new ServicesFacilitiesFilterModel();
                servicesFacilitiesFilterModel.setServicesFilterCategory(filterCategories.get(i));
                // Html.fromHtml turns the label markup into styled text, and String.valueOf keeps
                // only its plain characters.
                servicesFacilitiesFilterModel.setServicesFilterKey(String.valueOf((Html.fromHtml(filterLabels.get(i)))));
                supremeFilter.add(servicesFacilitiesFilterModel);
            }
            if (!supremeFilter.isEmpty()) {
                String header = supremeFilter.get(0).getServicesFilterKey();
                SpannableStringBuilder i = new SpannableStringBuilder(header);
                StyleSpan iss = new StyleSpan(android.graphics.Typeface.BOLD);
                i.setSpan(iss, 0, supremeFilter.get(0).getServicesFilterKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Sydalio.setText(supremeFilterTV, i);
                supremeFilterRV.setVisibility(View.GONE);
            }
            mServicesFacilitiesfilterAdapter = new FilterAdapter(supremeFilterRV.getContext(), supremeFilter, new HashMap<>());
            supremeFilterRV.setAdapter(mServicesFacilitiesfilterAdapter);

            FilterAdapter.registerFilterListener(this);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }

    }

    /**
     * Makes the tapped row the only selected one and shows its label bold in the header. It then
     * collapses the list, stores the row's key and refetches through updateStations. Exceptions
     * are logged and not rethrown.
     */
    @Override
    public void onServicesFilterItemClick(int position) {
        try {
            for (ServicesFacilitiesFilterModel item : supremeFilter) {
                item.setIsSelected(false);
            }
            supremeFilter.get(position).setIsSelected(true);
            mServicesFacilitiesfilterAdapter.notifyDataSetChanged();
            String header = supremeFilter.get(position).getServicesFilterKey();

            SpannableStringBuilder i = new SpannableStringBuilder(header);
            StyleSpan iss = new StyleSpan(android.graphics.Typeface.BOLD);
            if (header.indexOf(" ") > 0) {
                header.indexOf(" ");
            }
            i.setSpan(iss, 0, supremeFilter.get(position).getServicesFilterKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Sydalio.setText(supremeFilterTV, i);

            supremeFilterRV.setVisibility(View.GONE);

            supremeFilterRVLayout.setVisibility(View.GONE);
            // The key comes from the application's key list at the tapped row's index, which
            // matches only because supremeFilter was built from that list in order.
            selectedPremiumFilter = FirstFuelApplication.getInstance().getFuelFilterKeys().get(position);

            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(mplBaseActivity);
            analyticsTracker = new AnalyticsTracker();
            analyticsTracker.logPremiumFilter(UiUtils.toAnalyticsValue(supremeFilter.get(position).getServicesFilterCategory()), true);
            updateStations();
        } catch (NullPointerException e) {
            Logger2.logError(TAG, e);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
    }

    /**
     * A blank cover view hides the screen while stopped, and onStart removes it.
     */
    @Override
    public void onStop() {
        mBlankView.setVisibility(View.VISIBLE);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        mBlankView.setVisibility(View.GONE);
    }

    /**
     * Appends and does not replace, so callers clear favorateStationList first, as
     * onStationDetailsReceived does.
     */
    private void createListWithFavorateStation(List<StationList> stationList) {
        for (StationList station : stationList) {
            if (station.isPreferred()) {
                favorateStationList.add(station);
            }
        }
    }

    /**
     * Walks the view tree depth-first and gives every view except EditTexts this fragment's
     * onTouch, so touching outside the search box hides the keyboard.
     */
    private void handleKeyboardDisplay(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(this);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Log.e("i", String.valueOf(i));
                View innerView = ((ViewGroup) view).getChildAt(i);

                handleKeyboardDisplay(innerView);
            }
        }
    }
}
