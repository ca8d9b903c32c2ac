/*
 * Hosts the app's screens in one content frame and switches them from either a bottom tab bar or a
 * side drawer; initViews picks the mode from Config.isBottomTabBarViewEnbaled. Bar taps go through
 * onNavigationItemSelected and drawer taps through onDrawerItemSelected, and both end in
 * replaceFragment, which records currentFragment, publishes it to FirstFuelApplication and
 * re-themes the header. Location fixes from the GoogleMapPresenter base reach onLocationFound,
 * which asks MapController for nearby stations; the station callbacks pass results to registered
 * fragment listeners and to a proximity alert. State is shared through FirstFuelApplication,
 * AppConstants statics and PreferenceStore, and part of it survives recreation through the saved
 * Bundle.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydalio.android.Sydalio;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.obrelia.mpl.ClientSDK;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.DrawerItemCustomAdapter;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.config.SdkConfig;
import com.obrelia.mpl.fragments.MplAccountFragment;
import com.obrelia.mpl.fragments.MplCarWashFragment;
import com.obrelia.mpl.fragments.MplDashboardFragment;
import com.obrelia.mpl.fragments.MplFuelFinderFragment;
import com.obrelia.mpl.fragments.MplGiftCardFragment;
import com.obrelia.mpl.fragments.MplHelpSectionFragment;
import com.obrelia.mpl.fragments.MplMoreMenuFragment;
import com.obrelia.mpl.fragments.MplOffersFragment;
import com.obrelia.mpl.fragments.MplOffersFragmentLoyality;
import com.obrelia.mpl.fragments.MplProductInformationFragment;
import com.obrelia.mpl.fragments.MplReferAFriendFragment;
import com.obrelia.mpl.fragments.MplTransactionHistoryFragment;
import com.obrelia.mpl.listeners.ProximityIntentReceiver;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.listeners.StationDataListener2;
import com.obrelia.mpl.listeners.ActionBarListener;
import com.obrelia.mpl.listeners.GeoCodeListener;
import com.obrelia.mpl.listeners.StationListListener;
import com.obrelia.mpl.listeners.StationDataListener;
import com.obrelia.mpl.model.customerdetails.AlertDialogDetails;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.FeatureList;
import com.obrelia.mpl.model.fuelfinder.StationDetails;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.navigationdrawer.DataModel;
import com.obrelia.mpl.storagehelper.FirstFuelDatabaseHelper;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.GeocodeTask;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.MapController;

/**
 * This MplBaseActivity class extends GoogleMapPresenter superclass and hosts all
 * the fragment.
 */
public class MplBaseActivity extends GoogleMapPresenter implements View.OnClickListener,
        PaymentMethodNonceCreatedListener, StationDataListener, GeoCodeListener, StationListListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag for the Log and Logger2 calls made from catch blocks, so failures swallowed by this
     * activity can still be found in the log.
     */
    private static final String LOG_TAG = MplBaseActivity.class.getSimpleName();
    /**
     * Keys for the saved-state Bundle. onSaveInstanceState writes them, and restoreState and
     * onRestoreInstanceState read them back, so a renamed key must change in both places or the
     * SDK config and fuel filters are lost on recreation.
     */
    private static String SDK_CONFIG_KEY = "sdk_config";
    private static String FILTER_KEYS_KEY = "filter_key";
    private static String FILTER_VALUES_KEY = "filter_value";
    public BottomNavigationView bottomNavigation;
    /**
     * Number of entries from the app-wide tab map that setupBottomMenuItems puts directly on the
     * bar. The menu item at this index becomes the More item, so the bar menu needs at least five
     * items. With seven tabs, entries 0 to 3 go on the bar and entries 4 to 6 go to the overflow
     * map.
     */
    private int bottomMenuCount = 4;
    /**
     * Set by onTabSelected just before it posts a selection that puts the bar back on the current
     * screen's tab. The next onNavigationItemSelected call consumes the flag and returns right
     * after clearBackStack, so that programmatic selection opens nothing.
     */
    private boolean skipNextNavigation;
    /**
     * The action string matches the broadcast Intent built in registerProximityAlert. onResume
     * registers the receiver with this filter and onPause unregisters it, so proximity broadcasts
     * arrive only while the activity is in the foreground.
     */
    private IntentFilter proximityFilter;
    private ProximityIntentReceiver proximityReceiver;
    /**
     * Starts true and gates the delayed station look-up in onLocationFound. Once it becomes false,
     * only a call made while the network is available can set it true again.
     */
    private boolean locationChecked = true;
    private MplDashboardFragment dashboardFragment;
    /**
     * onTabSelected's peer setupBottomMenuItems appends the title of every tab it places on the
     * bar; it appends on each call and never removes entries.
     */
    private List<String> overflowTabTitles = new ArrayList<>();
    /**
     * Created in onCreate with the shared database helper. onLocationFound uses it for background
     * station fetches with the map and progress display turned off.
     */
    private MapController mapController;
    /**
     * Written by setCurrentStation and returned by savePermissionPrefs; nothing else in this class
     * reads it.
     */
    private StationList currentStation;
    /**
     * Notified with (true, false) when the user taps OK on the session-invalid alert, before the
     * login screen is started.
     */
    private SessionListener sessionListener;
    /**
     * Cleared in initViews. setCurrentFilter writes it here and in FirstFuelApplication at the
     * same time, so the two copies stay in step.
     */
    private String currentFilter;

    /**
     * Drawer Layout ,List view and related references.
     **/
    private FragmentManager fragmentManager;
    /**
     * The drawer's rows in display order. Click positions index into it, and buildTabs derives the
     * bar tabs from it, so the order set in buildDrawerItems decides both menus.
     */
    private List<DataModel> drawerItems;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private CharSequence title;
    private ActionBarDrawerToggle drawerToggle;
    private LinearLayout navigationGroup;

    /**
     * Index of the bar item that syncBottomNavSelection restores. It defaults to 0, and a negative
     * value turns restoring off.
     */
    private int selectedTab;
    /**
     * Drawer position of the screen the drawer last opened, or -1 before any. onDrawerItemSelected
     * does nothing new when the tapped position equals it, and onResume re-highlights it, falling
     * back to row 0 while it is -1.
     */
    private int selectedMenuIndex = -1;
    /**
     * The fragment last given to replaceFragment or setCurrentFragment. onBackPressed pops the
     * back stack without touching it. getCurrentFragment falls back to the back-stack tag lookup
     * only while it is null.
     */
    private Fragment currentFragment;
    /**
     * Built on the first showPrivacyPolicy call and reused afterwards. A successful refreshSession
     * response dismisses it.
     */
    private PopupWindow policyPopup;

    /**
     * Receives station list, detail and distance results. It is set whenever a fuel finder
     * fragment is created here, so those results go to the newest fuel finder.
     */
    private StationDataListener2 stationListener;
    /**
     * Set through setPayPalListener. handlePayPalNonce calls it for every PayPal nonce, so it must
     * be set before a PayPal payment completes.
     */
    private ActionBarListener payPalListener;
    /**
     * Told of the nearest station, the first entry of each non-empty distance list, or told null
     * when the list itself is null.
     */
    private FragmentEventListener nearestStationListener;

    /**
     * Simple class names of the bar's screens by bar position, read by indexOfTab and
     * popNonTabFragments. initViews fills five entries in tab mode. Entries 2 and 3 are null when
     * their tab titles match no known screen.
     */
    private List<String> tabNames;
    /**
     * onResume restores the hamburger icon on the header button only while this is false and the
     * drawer mode is in use.
     */
    protected boolean hamburgerMode = false;

    /**
     * Header related views and references.
     **/
    private MplTextView headerText;
    private TextView rightHeaderText;
    private TextView leftCountText;
    private ImageButton headerBackImageButton;
    private ImageButton backButton;
    private ImageView headerLogo;
    private ImageButton filterButton;
    private FrameLayout filterLayout;
    private RelativeLayout toolbarLayout;
    private TextView filterCountText;

    /**
     * Last location handed to setCurrentLocation, which onLocationUpdated calls with each update.
     */
    private Location lastLocation;
    /**
     * Stored by setLocationPopupShown and returned by resumeLocationUpdates.
     */
    private boolean locationPopupShown;
    /**
     * Whether the dashboard's first visit still starts the location look-up; cleared in onCreate
     * once the preference says the location popup was shown.
     */
    private boolean showLocationPopup = true;
    /**
     * Station for which the last proximity alert was added; getSelectedStation returns it.
     */
    private StationList selectedStation;

    /**
     * Only stored by setTabBarVisible; this class does not read it back.
     */
    private boolean tabBarVisible = true;
    /**
     * Taken from the saved "APP_RESTART" value, which onSaveInstanceState always writes as true.
     * In onCreate it makes a recreated activity clear the back stack and reselect the fuel tab
     * after a delay instead of building the dashboard directly.
     */
    private boolean appRestarted = false;

    /**
     * Raised just before syncBottomNavSelection selects a bar item in code. It lets the station
     * branch of onNavigationItemSelected rebuild the fuel finder even when it is already current;
     * the branch clears it when it opens the screen.
     */
    private boolean ignoreNextSelection = false;
    /**
     * Created only in drawer mode. Every null check on it exists because tab mode never builds the
     * drawer list.
     */
    private DrawerItemCustomAdapter drawerAdapter;

    /**
     * Puts the bar back on selectedTab, for example after the login screen returns. On the
     * dashboard it just marks item 0 as checked, which does not call the selection listener.
     * Otherwise it posts setSelectedItemId, which runs onNavigationItemSelected and reopens the
     * tab's screen. Posting delays the selection until the current event has finished.
     */
    private void syncBottomNavSelection() {
        if (getCurrentFragment() != null && getCurrentFragment() instanceof MplDashboardFragment && bottomNavigation != null && selectedTab > -1) {
            bottomNavigation.getMenu().getItem(0).setChecked(true);
        } else if (bottomNavigation != null && selectedTab > -1) {
            bottomNavigation.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The flag must be set before the selection, because setSelectedItemId
                        // calls onNavigationItemSelected synchronously and the station branch
                        // reads the flag there.
                        ignoreNextSelection = true;
                        bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(selectedTab).getItemId());
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // A selectedTab beyond the menu's size makes getItem throw; the exception
                        // is logged and the selection is left as it was.
                        Log.e("Exception", e.getMessage(), e);
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage(), e);
                    }
                }
            });
        }
    }


    /**
     * Walks the back stack from the top entry down. For each entry it finds the fragment tagged
     * with the entry's name and pops inclusively back to the entry named after that fragment's
     * class. The first exception, such as an entry whose name tags no fragment, ends the walk and
     * is logged at debug level, so lower entries can remain.
     */
    private void clearBackStack() {
        try {
            int backStackCount = fragmentManager.getBackStackEntryCount();
            for (int i = backStackCount - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                Fragment fragment = fragmentManager.findFragmentByTag(entry.getName());
                Log.e("entry.getName()", entry.getName());
                // An inclusive pop removes the named entry and every entry above it. Popping
                // immediately keeps getBackStackEntryCount accurate for the next iteration.
                fragmentManager.popBackStackImmediate(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception in main activity", e);
        }
    }

    /**
     * Like clearBackStack, but it keeps entries whose fragment's class name is in tabNames, so
     * only screens opened on top of a tab are removed. There is no catch here: every back-stack
     * entry name must resolve to a fragment, or the lookup result is dereferenced as null.
     */
    private void popNonTabFragments() {

        int backStackCount = fragmentManager.getBackStackEntryCount();
        for (int i = backStackCount - 1; i >= 0; i--) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            Fragment fragment = fragmentManager.findFragmentByTag(entry.getName());
            if (!tabNames.contains(fragment.getClass().getSimpleName())) {
                fragmentManager.popBackStackImmediate(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Returns the bar position of a screen's class name, or -1 when the name is not a tab or
     * tabNames is not built yet. Most callers check for -1; onTabSelected relies on its catch
     * instead.
     */
    private int indexOfTab(String tabName) {
        if (tabNames != null) {
            return tabNames.indexOf(tabName);
        } else {
            return -1;
        }
    }

    /**
     * Name of the topmost back-stack entry, or null when the stack is empty. onCreate treats an
     * empty result as a fresh start.
     */
    private String getBackStackTag() {
        String tag = null;
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            tag = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
        }
        return tag;
    }

    /**
     * Prefers the tracked field and falls back to looking up the top back-stack tag only while no
     * fragment has been recorded.
     */
    private Fragment getCurrentFragment() {
        return currentFragment == null ? findCurrentFragmentByTag() : currentFragment;
    }

    /**
     * Returns null when the stack is empty, because findFragmentByTag is then given a null tag.
     */
    private Fragment findCurrentFragmentByTag() {
        return fragmentManager.findFragmentByTag(getBackStackTag());
    }


    /**
     * Binds the header views, then sets up one of two modes. Tab mode builds the bar and the
     * tabNames list. Drawer mode hides the bar and builds the drawer. tabNames and fragmentManager
     * must already exist; onCreate creates them before calling this.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initViews() {

        currentFilter = null;
        toolbarLayout = findViewById(R.id.toolbar);
        headerBackImageButton = findViewById(R.id.header_back_image_btn);
        rightHeaderText = findViewById(R.id.header_right_txt);
        leftCountText = findViewById(R.id.header_left_count_txt);
        headerText = findViewById(R.id.header_text);
        backButton = findViewById(R.id.header_back_btn);
        filterButton = findViewById(R.id.header_filter);
        filterLayout = findViewById(R.id.layout_filter);
        filterCountText = findViewById(R.id.filter_count);
        filterButton.setOnClickListener(this);
        navigationGroup = findViewById(R.id.navigation_view_group);
        headerBackImageButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        title = getTitle();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        headerLogo = findViewById(R.id.header_logo);

        if (Config.isBottomTabBarViewEnbaled()) {
            setupBottomNavigation();
            tabNames.clear();

            String carWash = null, rewards = null;
            int i = 0;
            // Iterates the LinkedHashMap in insertion order and takes the titles at positions 2
            // and 3, the third and fourth bar items. With tabs Fuel, Fuel finder, Car wash,
            // History, the third becomes MplCarWashFragment (when its title equals the car_Wash
            // string) and the fourth becomes MplTransactionHistoryFragment.
            for (Map.Entry<String, Drawable> entry : FirstFuelApplication.getInstance().getTabs().entrySet()) {
                if (i == 2) {
                    carWash = getFragmentNameForTitle(entry.getKey());
                } else if (i == 3) {
                    rewards = getFragmentNameForTitle(entry.getKey());
                }
                i++;
            }

            // Entries are added in bar order, so each index matches its bar item: 0 dashboard, 1
            // fuel finder, 2 and 3 from the tab titles above, 4 the More menu. indexOfTab depends
            // on this alignment.
            tabNames.add(MplDashboardFragment.class.getSimpleName());
            tabNames.add(MplFuelFinderFragment.class.getSimpleName());
            tabNames.add(carWash);
            tabNames.add(rewards);
            tabNames.add(MplMoreMenuFragment.class.getSimpleName());

        } else {

            // In drawer mode the header's back button shows the hamburger icon, and onClick opens
            // the drawer from it.
            bottomNavigation.setVisibility(View.GONE);
            backButton.setImageResource(R.drawable.hamberger_icon);
            backButton.setVisibility(View.VISIBLE);

            setupDrawerList();
            setupDrawerToggle();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupBottomNavigation() {
        // In tab mode the header's back button stays hidden until showBackButton turns it into a
        // real back button.
        backButton.setVisibility(View.GONE);
        highlightBottomNavIcons(bottomNavigation);
        buildTabs();
        setupBottomMenuItems();
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // Locking the drawer closed stops it being swiped open while the bar is in use.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    /**
     * Creates drawer toggle
     **/
    private void setupDrawerToggle() {
        // The toolbar argument is null, so the toggle draws no icon; the header button opens the
        // drawer instead. Both overrides reset the status bar before the default handling, so
        // opening or closing the drawer leaves the status bar as the app sets it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {

                UiUtils.resetStatusBar(MplBaseActivity.this);
                super.onDrawerClosed(view);

            }
            public void onDrawerOpened(View drawerView) {
                UiUtils.resetStatusBar(MplBaseActivity.this);
                super.onDrawerOpened(drawerView);
            }
        };
        // Registering the toggle as the drawer listener lets it track open and close; syncState
        // then aligns its indicator with the drawer's current state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Created drawer list
     **/
    private void setupDrawerList() {
        try {
            buildDrawerItems();
            drawerAdapter = new DrawerItemCustomAdapter(this, R.layout.navigation_drawer_list_view_items, drawerItems);
            drawerList.setAdapter(drawerAdapter);
            drawerList.setOnItemClickListener(new DrawerItemClickListener());
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerList.setItemChecked(0, true);
            drawerLayout.setDrawerListener(drawerToggle);
        } catch (NullPointerException e) {
            Logger2.log(LOG_TAG, e);
        } catch (Exception e) {
            Logger2.log(LOG_TAG, e);
        }
    }

    /**
     * Rebuilds the rows in place. It clears the existing list instead of replacing it, so an
     * adapter already holding the list sees the new rows after notifyDataSetChanged. Positions
     * shift with the Config flags. With every flag on there are ten rows: 0 fuel, 1 car wash, 2
     * history, 3 offers, 4 gift card, 5 fuel finder, 6 refer a friend, 7 account, 8 product info,
     * 9 help. With every flag off, history is at 1.
     */
    private void buildDrawerItems() {
        if (drawerItems == null) {
            drawerItems = new ArrayList<>();
        } else {
            drawerItems.clear();
        }

        // Only this first row is created with the selected flag set to true, so a fresh drawer
        // highlights the fuel row.
        drawerItems.add(new DataModel(
                R.drawable.ic_homenavigation, Sydalio.getStringNoDefaultValue(this, R.string.menu_fuel),true));


        if (Config.isCarWashEnabled()) {
            drawerItems.add(new DataModel(
                    R.drawable.ic_car_wt, Sydalio.getStringNoDefaultValue(this, R.string.menu_car_wash),false));
        }

        drawerItems.add(new DataModel(
                R.drawable.ic_receipts, Sydalio.getStringNoDefaultValue(this, R.string.menu_history),false));

        if (Config.isOffersEnabled()) {
            drawerItems.add(new DataModel(
                    R.drawable.ic_offers, Sydalio.getStringNoDefaultValue(this, R.string.bottom_menu3),false));
        }
        if (Config.isGiftCardSupported()) {
            drawerItems.add(new DataModel(
                    R.drawable.ic_giftcard, Sydalio.getStringNoDefaultValue(this, R.string.menu_gift_card_activity),false));
        }
        if (Config.isFuelFinderEnabled()) {
            drawerItems.add(new DataModel(
                    R.drawable.ic_fuel_finder, Sydalio.getStringNoDefaultValue(this, R.string.bottom_menu2),false));
        }

        if (Config.referAFriendSupported()) {
            drawerItems.add(new DataModel(
                    R.drawable.ic_tell_a_friend, Sydalio.getStringNoDefaultValue(this, R.string.tell_friend_screentitle),false));
        }

        // Account, product information and help are added whatever the flags are, so they are
        // always the last three rows.
        drawerItems.add(new DataModel(
                R.drawable.ic_account, Sydalio.getStringNoDefaultValue(this, R.string.menu_account),false));

        drawerItems.add(new DataModel(
                R.drawable.ic_help, Sydalio.getStringNoDefaultValue(this, R.string.hamburger_product_info_title),false));
        drawerItems.add(new DataModel(
                R.drawable.help_icon, Sydalio.getStringNoDefaultValue(this, R.string.help_screentitle),false));
    }


    /**
     * The tabs: the items of the drawer (buildDrawerItems), in its order, but the fuel finder
     * second, as the bar's second tab opens it; the first four are on the bar, the others in the
     * More menu.
     */
    private void buildTabs() {
        buildDrawerItems();
        LinkedHashMap<String, Drawable> tabs = FirstFuelApplication.getInstance().getTabs();
        tabs.clear();
        for (DataModel item : drawerItems) {
            tabs.put(item.getName(), ContextCompat.getDrawable(this, item.getIcon()));
            // The check passes only right after the first row has been put, so the fuel finder
            // entry lands second. When the drawer's own fuel finder row comes later with the same
            // title, the put only replaces the value, and the LinkedHashMap keeps the key at its
            // original second position. For example, rows Fuel, Car wash, History, Fuel finder
            // give tabs Fuel, Fuel finder, Car wash, History.
            if (tabs.size() == 1 && Config.isFuelFinderEnabled()) {
                tabs.put(Sydalio.getStringNoDefaultValue(this, R.string.bottom_menu2), ContextCompat.getDrawable(this, R.drawable.ic_fuel_finder));
            }
        }
    }

    /**
     * Hands the row's title and position to onDrawerItemSelected, which picks the screen by title.
     */
    private class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDrawerItemSelected(drawerItems.get(position).getName(), position);

        }
    }

    /**
     * Hides the filter controls, the right-hand text, the edit-mode back image and the count, and
     * shows the title. leftCountText becomes INVISIBLE rather than GONE, so the header layout
     * keeps its place.
     */
    private void showTitleOnlyHeader() {
        filterButton.setVisibility(View.GONE);
        filterCountText.setVisibility(View.GONE);

        rightHeaderText.setVisibility(View.GONE);
        headerBackImageButton.setVisibility(View.GONE);
        leftCountText.setVisibility(View.INVISIBLE);
        headerText.setVisibility(View.VISIBLE);

    }

    /**
     * Posted 500 ms after the fuel finder is opened from the bar, so the filter icon is set again
     * after the replace and the header theme have run.
     */
    private void showFilterButton() {
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setImageResource(R.drawable.ic_filter);

    }

    /**
     * Asks Firebase for the instance id asynchronously and stores its token as the device
     * identifier only when the token is non-empty. A failure or an empty token leaves the previous
     * identifier.
     */
    private void registerFcmToken() {
        if (FirebaseInstanceId.getInstance() != null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    if (instanceIdResult != null) {
                        if (!TextUtils.isEmpty(instanceIdResult.getToken())) {
                            FirstFuelApplication.getInstance().setDeviceIdentifier(instanceIdResult.getToken());
                        }
                    }
                }
            });
        }
    }

    /**
     * When the launching Intent carries the boolean extra "restartSDK", ClientSDK restores its
     * previous state before the fragments are set up in onCreate.
     */
    private void restoreSdkIfRequested() {
        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            if (activityIntent.getBooleanExtra("restartSDK", false)) {
                ClientSDK.restorePreviousState();
            }
        }
    }

    /**
     * Leaves or toggles edit mode on the history screen. Edit mode is flipped before
     * updateHeaderForFragment, because the header is laid out from the new mode. The fragment is
     * then told the new state. The link colour is restored first when the right-hand text shows
     * the select label.
     */
    private void cancelEditMode() {
        if (getCurrentFragment() instanceof MplTransactionHistoryFragment) {

            if (rightHeaderText.getText().equals(Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_select_btn4))) {
                rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            }
            ((MplTransactionHistoryFragment) getCurrentFragment()).setmIsEditModeOn(!((MplTransactionHistoryFragment) getCurrentFragment()).ismIsEditModeOn());
            updateHeaderForFragment();
            ((MplTransactionHistoryFragment) getCurrentFragment()).onBackButtonPressed(((MplTransactionHistoryFragment) getCurrentFragment()).ismIsEditModeOn());

        }
    }

    /**
     * The right-hand header text works in two steps. On the first tap (label btn1) it switches the
     * header to selection mode: the label becomes select_btn4, disabled and grey, the edit-mode
     * back image replaces the back button, and the title hides. On a tap with any other label, the
     * selected receipts are sent. Edit mode is flipped each time. The current fragment must be the
     * history screen; onClick checks this before calling.
     */
    private void handleRightHeaderAction() {
        AppConstants.setScreenState(0);
        if (getCurrentFragment() != null) {
            ((MplTransactionHistoryFragment) this.getCurrentFragment()).setmIsEditModeOn(!((MplTransactionHistoryFragment) this.getCurrentFragment()).ismIsEditModeOn());
            if (rightHeaderText.getText().equals(Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_btn1))) {
                Sydalio.setText(rightHeaderText, Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_select_btn4));
                rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.email_receipt_txt_color));
                rightHeaderText.setEnabled(false);
                rightHeaderText.setClickable(false);
                headerBackImageButton.setVisibility(View.VISIBLE);
                headerBackImageButton.setOnClickListener(this);
                backButton.setVisibility(View.GONE);
                headerText.setVisibility(View.INVISIBLE);
                ((MplTransactionHistoryFragment) this.getCurrentFragment()).onRightSideTextTapped(((MplTransactionHistoryFragment) this.getCurrentFragment()).ismIsEditModeOn());
            } else {
                rightHeaderText.setEnabled(true);
                rightHeaderText.setClickable(true);
                ((MplTransactionHistoryFragment) this.getCurrentFragment()).sendReceipts();

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to Sydalio first, then to normal dispatch. The result is the normal
        // dispatch's result.
        Sydalio.dispatchTouchEvent(ev,this);
        return super.dispatchTouchEvent(ev);
    }

    /*
        Show filter layout and update current filter count in the UI.
     */
    public void showFilterLayout() {
        // Shows the filter area and sizes its badge from the app-wide selected-filter map.
        filterLayout.setVisibility(View.VISIBLE);
        setFilterCount(FirstFuelApplication.getInstance().getSelectedFilters());
    }

    /*
        Reset current Header with default title and options.
     */
    public void resetHeader() {
        // Puts the header back into its non-edit look: title visible, right-hand label btn1 in
        // grey, no edit-mode back image, count hidden.
        headerText.setVisibility(View.VISIBLE);
        Sydalio.setText(rightHeaderText, Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_btn1));
        rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.email_receipt_txt_color));
        headerBackImageButton.setVisibility(View.GONE);
        leftCountText.setVisibility(View.INVISIBLE);
    }

    /*
       Update current Header depending on the Fragment and current state of Fragment.
    */
    public void updateHeaderForFragment() {
        // Chooses the header layout from the history screen's edit mode. In edit mode the title is
        // hidden and the select label, back image and count are shown. Otherwise the plain header
        // is used. The right-hand text is made visible and enabled first in both cases. In drawer
        // mode the hamburger button is shown again as well.
        headerBackImageButton.clearAnimation();
        rightHeaderText.setVisibility(View.VISIBLE);
        rightHeaderText.setEnabled(true);
        rightHeaderText.setClickable(true);
        if (currentFragment != null & currentFragment instanceof MplTransactionHistoryFragment && ((MplTransactionHistoryFragment) currentFragment).ismIsEditModeOn()) {
            headerText.setVisibility(View.GONE);
            Sydalio.setText(rightHeaderText, Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_select_btn4));
            headerBackImageButton.setVisibility(View.VISIBLE);
            leftCountText.setVisibility(View.VISIBLE);

        } else {
            headerText.setVisibility(View.VISIBLE);
            Sydalio.setText(rightHeaderText, Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_btn1));
            headerBackImageButton.setVisibility(View.GONE);
            leftCountText.setVisibility(View.INVISIBLE);
        }

        if(!Config.isBottomTabBarViewEnbaled()) {
            backButton.setImageResource(R.drawable.hamberger_icon);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a new fuel finder and makes it the stationListener, so later station results reach
     * this instance. Selected filters are cleared first, so the new screen starts unfiltered. The
     * drawer highlight is set to row 3, the fixed position used for the fuel finder in this class.
     */
    public void showFuelFinder() {
        MplFuelFinderFragment fragment;
        fragment = new MplFuelFinderFragment();
        stationListener = fragment;
        setSelectedTab(1);
        selectedMenuIndex = 3;
        FirstFuelApplication.getInstance().getSelectedFilters().clear();
        rightHeaderText.setVisibility(View.INVISIBLE);
        replaceFragment(fragment, true);
        drawerList.setItemChecked(3, true);
        drawerList.setSelection(3);

        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.firstfuel_fuel_finder));
        filterLayout.setVisibility(View.VISIBLE);
        filterButton.setImageResource(R.drawable.ic_filter);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);

    }

    /**
     * Receives call-backs of finished activities.
     *
     * @param requestCode - REQUEST_CODE
     * @param resultCode  - RESULT_CODE
     * @param data        - Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes started from this class: 109 the location screen, 5454 the filter screen,
        // 125 login, 130 what's new. 199 is also handled below. The result is handled in three
        // passes that can all apply: success or non-success first, then 199, then the login or
        // cancelled-location case.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The location screen finished for the fuel finder. showFuelFinder makes the fuel
            // finder current first, so the tab selection that follows passes through the station
            // branch of onNavigationItemSelected without opening a second one.
            if (requestCode == 109) {
                showFuelFinder();
                if (Config.isBottomTabBarViewEnbaled() && indexOfTab(MplFuelFinderFragment.class.getSimpleName()) >= 0) {
                    bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(indexOfTab(MplFuelFinderFragment.class.getSimpleName())).getItemId());
                }
            } else if (requestCode == 5454 && getCurrentFragment() != null && getCurrentFragment() instanceof MplFuelFinderFragment) {
                ((MplFuelFinderFragment) getCurrentFragment()).updateStations();
            }
        } else {

            // The location screen was left without success, so the bar goes back to the current
            // screen's tab. This happens only when that screen is a tab, that is, when indexOfTab
            // does not return -1.
            if (requestCode == 109) {
                if (Config.isBottomTabBarViewEnbaled() && (currentFragment != null && indexOfTab(currentFragment.getClass().getSimpleName()) >= 0)) {
                    bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(indexOfTab(currentFragment.getClass().getSimpleName())).getItemId());
                }
            }
            UiUtils.hideProgress();
            // On any unsuccessful result in the bottom-tab theme, a current fuel finder reloads
            // its stations.
            if (UiUtils.isBottomTabTheme() && this.currentFragment instanceof MplFuelFinderFragment) {
                ((MplFuelFinderFragment) this.getCurrentFragment()).updateStations();
            }
        }
        // For request 199, success asks for both location permissions with request code 10, but
        // only when neither is granted yet. Cancel shows a toast.
        if (requestCode == 199) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Both permissions aren't granted
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);  // here 10 is request code
                    }
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    Toast.makeText(MplBaseActivity.this, "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }

        // After login, whatever the result, or after a cancelled location screen in tab mode, the
        // progress indicator is hidden and the bar is restored to selectedTab.
        if (requestCode == 125 || (Config.isBottomTabBarViewEnbaled() && resultCode == RESULT_CANCELED && requestCode == 109)) {
            UiUtils.hideProgress();
            syncBottomNavSelection();
        }
    }

    /**
     * The cases are checked in order: leave history edit mode; return from a More-menu item to the
     * More menu; pop one back-stack entry; and with an empty stack, reload the dashboard. So back
     * on the dashboard shows a fresh dashboard. The app closes only when a force upgrade has been
     * shown, and then finishAffinity closes every activity in the task.
     */
    @Override
    public void onBackPressed() {
        if (this.currentFragment != null & this.currentFragment instanceof MplTransactionHistoryFragment && ((MplTransactionHistoryFragment) this.currentFragment).ismIsEditModeOn()) {
            cancelEditMode();
        } else if (FirstFuelApplication.getInstance().isMenuItemClicked()) {
            FirstFuelApplication.getInstance().setMenuItemClicked(false);
            AppConstants.navigationState = 1;
            replaceFragment(new MplMoreMenuFragment(), true);
            bottomNavigation.setSelectedItemId(R.id.action_more);
        } else {
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fragmentManager.popBackStackImmediate();
                // The flag is cleared after popping too, so a later back press does not return to
                // the More menu again.
                if (FirstFuelApplication.getInstance().isMenuItemClicked()) {
                    FirstFuelApplication.getInstance().setMenuItemClicked(false);
                }
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");
                if (!FirstFuelApplication.getInstance().isForceUpgradeShown()) {
                    clearBackStack();
                    FirstFuelApplication.getInstance().setTutorialShown(true);
                    AppConstants.navigationState = 0;
                    replaceFragment(new MplDashboardFragment(), true);
                    // Selecting the fuel item runs onNavigationItemSelected. The dashboard is
                    // already current, so no second dashboard is built.
                    bottomNavigation.setSelectedItemId(R.id.action_fuel);
                } else {
                    FirstFuelApplication.getInstance().setOfflineMode(false);
                    finishAffinity();
                }
            }
        }
    }

    /**
     * Routes header taps by view id: the back button opens the drawer in drawer mode only, the
     * filter icon opens the filter screen (request 5454), the right-hand text drives history
     * selection, and the edit-mode back image leaves edit mode. The right-hand text case also
     * covers a history screen found only through the back stack while no fragment is tracked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_btn) {
            UiUtils.animatePress(backButton);
            if (!Config.isBottomTabBarViewEnbaled()) {
                drawerLayout.openDrawer(navigationGroup);
            }
        } else if (v.getId() == R.id.header_filter) {
            UiUtils.animatePress(filterButton);
            Intent intent = new Intent(MplBaseActivity.this, MplServicesFacilitiesFilterActivity.class);
            startActivityForResult(intent, 5454);
            overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
        } else if (v.getId() == R.id.header_right_txt) {
            UiUtils.animatePress(rightHeaderText);
            if (this.currentFragment instanceof MplTransactionHistoryFragment) {
                handleRightHeaderAction();
            } else if (this.currentFragment == null && this.getCurrentFragment() instanceof MplTransactionHistoryFragment) {
                handleRightHeaderAction();
            }
        } else if (v.getId() == R.id.header_back_image_btn) {
            UiUtils.animatePress(headerBackImageButton);
            cancelEditMode();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restoreState runs before the layout is set, so appRestarted is known when the start-up
        // path is chosen below. fragmentManager and tabNames must exist before initViews, which
        // clears and fills tabNames.
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
        setContentView(R.layout.navigation_drawer_lyt);

        // Once the location popup has been shown in an earlier session, the dashboard's call to
        // showInitialPrompts no longer starts a location look-up.
        if (PreferenceStore.getInstance(this).getBoolean("is_location_popup_shown")) {
            setShowLocationPopup(false);
        }
        FirstFuelDatabaseHelper dbHelper = FirstFuelDatabaseHelper.getInstance(this);
        mapController = new MapController(this, dbHelper);
        proximityFilter = new IntentFilter("com.obrelia.mpl.fragments.proximity");
        proximityReceiver = new ProximityIntentReceiver();
        restoreSdkIfRequested();
        fragmentManager = getSupportFragmentManager();
        drawerItems = new ArrayList<>();
        tabNames = new ArrayList<>();
        initViews();
        // An empty back stack or a recreated activity starts over. After a recreation the fuel tab
        // is selected after 500 ms, and that selection builds the dashboard through
        // onNavigationItemSelected. On a fresh start the dashboard is built here directly. When
        // neither applies, the restored fragments are kept.
        if (TextUtils.isEmpty(getBackStackTag()) || appRestarted) {
            clearBackStack();
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            if (appRestarted) {
                appRestarted = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomNavigation.setSelectedItemId(R.id.action_fuel);
                    }
                }, 500);

            } else {
                AppConstants.navigationState = 0;
                dashboardFragment = new MplDashboardFragment();
                FirstFuelApplication.getInstance().setTutorialShown(true);
                replaceFragment(dashboardFragment, true);
            }

        }
        registerFcmToken();

        // The fingerprint-changed message is shown here and again in onResume when the launching
        // Intent carries the extra.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("FingerPrintChanged")) {
                String message = Sydalio.getStringNoDefaultValue(this, R.string.biometric_prompt_message);
                UiUtils.showMessage(this, message);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A non-empty list is taken as sorted by distance: its first entry gets a proximity alert and
     * goes to nearestStationListener, and the whole list goes to stationListener. An empty list
     * reaches only stationListener, and the nearest-station listener hears nothing. A null list
     * sends null to both.
     */
    @Override
    public void onDistanceDataReceived(List<StationList> stationList) {

        if (stationList != null) {
            if (!stationList.isEmpty() && stationList.size() > 0) {
                registerProximityAlert(stationList.get(0));
                if (nearestStationListener == null) {
                    Logger2.log("onDistanceDataReceived", "called");
                }
                if (nearestStationListener != null) {
                    nearestStationListener.onNearestStation(stationList.get(0));

                }
            }
            if (stationListener != null) {
                stationListener.onDistanceDataReceived(stationList);
            }
        } else {
            if (stationListener != null) {
                stationListener.onDistanceDataReceived(null);
            }
            if (nearestStationListener != null) {
                nearestStationListener.onNearestStation(null);
            }
        }
    }

    @Override
    public void onGeoCodeFetched() {
        updateLocationState();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        if (UiUtils.isBottomTabTheme() || UiUtils.isCompactTheme()) {
            if (headerLogo != null && headerLogo.getVisibility() == View.VISIBLE) {
                headerLogo.setVisibility(View.GONE);
            }
        }
            UiUtils.resetStatusBar(this);

        clearBackStack();
        if (skipNextNavigation) {
            skipNextNavigation = false;
            return true;
        }

        FirstFuelApplication.getInstance().setMenuItemClicked(false);
        FirstFuelApplication.getInstance().setTutorialShown(false);

        // A one-element array, so the lambda and posted code could reach a reassignable slot. The
        // third and fourth tabs pass its plain placeholder Fragment to onTabSelected, whose
        // openers create the real screen.
        final Fragment[] fragment = {new Fragment()};
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_fuel) {
            FirstFuelApplication.getInstance().setTutorialShown(true);
            // A repeated tap on the fuel tab while the dashboard is showing rebuilds nothing. It
            // only adjusts the back button and the status bar.
            if (currentFragment == null || currentFragment != null && !(currentFragment instanceof MplDashboardFragment)) {
                FirstFuelApplication.getInstance().setFuelMode(true);
                setSelectedTab(0);
                AppConstants.navigationState = 0;
                fragment[0] = new MplDashboardFragment();

                Bundle bundle = new Bundle();
                bundle.putString("from_menu", "loadDashboard");

                fragment[0].setArguments(bundle);
                replaceFragment(fragment[0], true);
                showTitleOnlyHeader();
            }
            if (UiUtils.isPrimaryFlow()) {
                hideBackButton();
            }
            if (UiUtils.isBottomTabTheme()) {
                UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            }
        } else if (itemId == R.id.action_station) {
            // Screens opened on top of tabs are removed first. The fuel finder is rebuilt unless
            // it is already current and ignoreNextSelection is false. If neither location
            // preference is set, the location screen is started (request 109) instead, and
            // onActivityResult continues.
            popNonTabFragments();
            if (UiUtils.isBottomTabTheme()) {
                UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            }
            if (currentFragment == null || (currentFragment != null && !(currentFragment instanceof MplFuelFinderFragment)) || ignoreNextSelection) {
                if (!PreferenceStore.getInstance(this).getBoolean("IS_LOCATION_SHOWN") &&
                        !PreferenceStore.getInstance(this).getBoolean("IS_GEO_LOCATION_SET")) {
                    Intent locationIntent = new Intent(this, MplLocationActivity.class);
                    locationIntent.putExtra("action_fuel_finder", true);

                    startActivityForResult(locationIntent, 109);
                } else {
                    ignoreNextSelection = false;
                    setSelectedTab(1);
                    showTitleOnlyHeader();
                    filterButton.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                    setFilterCount(FirstFuelApplication.getInstance().getSelectedFilters());
                    hideBackButton();
                    AppConstants.navigationState = 1;
                    fragment[0] = new MplFuelFinderFragment();
                    // The new fuel finder becomes stationListener before it is attached, so
                    // station results that arrive during the replace go to it.
                    stationListener = (StationDataListener2) fragment[0];
                    new Handler().postDelayed(this::showFilterButton, 500);
                    replaceFragment(fragment[0], true);


                }

            }
        } else if (itemId == R.id.action_third_tab) {
            // The third and fourth items carry whatever titles setupBottomMenuItems gave them, so
            // onTabSelected picks their screens by matching the title, not the item id.
            if (UiUtils.isBottomTabTheme()) {
                showTitleOnlyHeader();
                UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            }
            onTabSelected(fragment[0], menuItem.getTitle(), menuItem.getItemId());
        } else if (itemId == R.id.action_fourth_tab) {

            if (UiUtils.isBottomTabTheme()) {
                showTitleOnlyHeader();
                UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            }
            onTabSelected(fragment[0], menuItem.getTitle(), menuItem.getItemId());
        } else if (itemId == R.id.action_more) {
            // Opens the More menu unless it is already showing; if it is, only its highlighted
            // items are cleared. The toolbar is hidden, because this screen uses no header.
            popNonTabFragments();
            if (currentFragment == null || currentFragment != null && !(currentFragment instanceof MplMoreMenuFragment)) {
                setSelectedTab(4);

                replaceFragment(new MplMoreMenuFragment(), true);
                toolbarLayout.setVisibility(View.GONE);
                showTitleOnlyHeader();
            } else if (currentFragment instanceof MplMoreMenuFragment) {
                ((MplMoreMenuFragment) currentFragment).makeAllItemsUnSelected();
            }
            showTitleOnlyHeader();
            if (UiUtils.isPrimaryFlow() || UiUtils.isBottomTabTheme()) {
                UiUtils.setStatusBarColor(this, R.color.authorization_screenstatus_bar_clr);
            }
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (currentFragment != null && currentFragment instanceof MplReferAFriendFragment) {
            new MplReferAFriendFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (proximityReceiver != null) {
            unregisterReceiver(proximityReceiver);
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        handlePayPalNonce(paymentMethodNonce);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            try {
                String s = savedInstanceState.getString("validation_json");
                if (s != null) {
                    CommonResponse commonResponse = new Gson().fromJson(s, CommonResponse.class);
                    FirstFuelApplication.getInstance().setCommonResponse(commonResponse);
                    boolean valid = savedInstanceState.getBoolean("is_session_valid");
                    FirstFuelApplication.getInstance().setLoggedIn(valid);
                    ArrayList<String> keys = savedInstanceState.getStringArrayList(FILTER_KEYS_KEY);
                    if (keys != null && keys.size() > 0) {
                        FirstFuelApplication.getInstance().setFuelFilterKeys(keys);
                    }
                    ArrayList<String> values = savedInstanceState.getStringArrayList(FILTER_VALUES_KEY);
                    if (values != null && values.size() > 0) {
                        FirstFuelApplication.getInstance().setFuelFilterValues(values);
                    }

                    String sdkConfigJsonString = savedInstanceState.getString(SDK_CONFIG_KEY);

                    FirstFuelApplication.getInstance().setFirstLaunch(savedInstanceState.getBoolean("APP_LAUNCH_FIRSTTIME"));

                    Logger2.log("check3", sdkConfigJsonString);
                    if (!TextUtils.isEmpty(sdkConfigJsonString)) {

                        SdkConfig sdkConfig = JsonUtils.fromJson(sdkConfigJsonString, SdkConfig.class);
                        if (sdkConfig != null) {

                            Logger2.log("check4", JsonUtils.toJson(sdkConfig));
                            FirstFuelApplication.getInstance().setSdkConfig(sdkConfig);
                            Logger2.log("check5", JsonUtils.toJson(FirstFuelApplication.getInstance().getSdkConfig()));
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logError("Exception", e.getMessage(), e);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!Config.isBottomTabBarViewEnbaled() && FirstFuelApplication.getInstance().isLoggedIn()) {
            if (selectedMenuIndex == -1) {
                selectDrawerItem(0);
            } else {
                selectDrawerItem(selectedMenuIndex);
            }
        }

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("FingerPrintChanged")) {
                String message = Sydalio.getStringNoDefaultValue(this, R.string.biometric_prompt_message);
                UiUtils.showMessage(this, message);
            }
        }

        // These screens keep the keyboard hidden when the window regains focus. In the bottom-tab
        // theme they also use the tutorial status-bar colour.
        if (this.currentFragment instanceof MplHelpSectionFragment
                || this.currentFragment instanceof MplDashboardFragment
                || this.currentFragment instanceof MplAccountFragment
                || this.currentFragment instanceof MplProductInformationFragment
                || this.currentFragment instanceof MplTransactionHistoryFragment) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (UiUtils.isBottomTabTheme()) {
                UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            }

        }
        if (this.currentFragment instanceof MplMoreMenuFragment) {
            ((MplMoreMenuFragment) currentFragment).makeAllItemsUnSelected();
            if (UiUtils.isBottomTabTheme()) {
                UiUtils.setStatusBarColor(this, R.color.status_bar);
            }
        }
        if (!hamburgerMode && !Config.isBottomTabBarViewEnbaled()) {
            backButton.setImageResource(R.drawable.hamberger_icon);
            backButton.setContentDescription(Sydalio.getStringNoDefaultValue(getResources(), R.string.hamberger_menu_description));
            backButton.setVisibility(View.VISIBLE);
        }
        // Each resume drops any pending session key and the selected resource, station and slot,
        // using -1 for no slot. Selections made before leaving the activity therefore do not carry
        // over.
        FirstFuelApplication.getInstance().setPendingSessionKey(null);
        FirstFuelApplication.getInstance().setSelectedResource(null);
        FirstFuelApplication.getInstance().setSelectedStationId(null);
        FirstFuelApplication.getInstance().setSelectedSlot(-1);

        if (currentFragment != null && currentFragment instanceof MplFuelFinderFragment) {
            Map<String, Boolean> filters = FirstFuelApplication.getInstance().getSelectedFilters();
            StringBuilder appliedFilters = new StringBuilder();
            if (filters != null && !FirstFuelApplication.getInstance().isFilterApplied()) {
                for (String s : filters.keySet()) {
                    appliedFilters.append(s + ",");
                }
                String value = appliedFilters.toString();
            }
            // The badge shows how many entries the selected-filter map holds, whether or not a
            // filter has been applied.
            setFilterCount(filters);

            filterButton.setVisibility(View.VISIBLE);
            rightHeaderText.setVisibility(View.GONE);
        }

        // Registration failures are logged and leave the receiver unregistered until the next
        // resume.
        try {
            if (proximityReceiver != null) {
                registerReceiver(proximityReceiver, proximityFilter);
            }
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("validation_json", FirstFuelApplication.getInstance().getValidationJson());
        savedInstanceState.putBoolean("is_session_valid", FirstFuelApplication.getInstance().isLoggedIn());
        savedInstanceState.putBoolean("APP_LAUNCH_FIRSTTIME", FirstFuelApplication.getInstance().isFirstLaunch());
        savedInstanceState.putBoolean("LOCATION_PERMISSION_SCREEN", PreferenceStore.getInstance(this).getBoolean("IS_LOCATION_SHOWN"));

        if (FirstFuelApplication.getInstance().getFuelFilterKeys() != null && FirstFuelApplication.getInstance().getFuelFilterKeys().size() > 0) {
            ArrayList<String> keys = FirstFuelApplication.getInstance().getFuelFilterKeys();
            savedInstanceState.putStringArrayList(FILTER_KEYS_KEY, keys);
        }
        if (FirstFuelApplication.getInstance().getFuelFilterValues() != null && FirstFuelApplication.getInstance().getFuelFilterValues().size() > 0) {
            ArrayList<String> values = FirstFuelApplication.getInstance().getFuelFilterValues();
            savedInstanceState.putStringArrayList(FILTER_VALUES_KEY, values);
        }

        if (FirstFuelApplication.getInstance().getSdkConfig() != null) {
            String sdkConfigJsonString = JsonUtils.toJson(FirstFuelApplication.getInstance().getSdkConfig());
            Logger2.log("check1", sdkConfigJsonString);
            savedInstanceState.putString(SDK_CONFIG_KEY, sdkConfigJsonString);
        }
        savedInstanceState.putBoolean("APP_RESTART", true);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStationDetailsReceived(List<StationList> stationList) {
        // Station detail results are passed only to the fuel finder registered as stationListener
        // and are dropped when none is registered.
        if (stationListener != null) {
            stationListener.onStationDetails(stationList);
        }

    }

    @Override
    public void onStationListReceived(@NonNull List<StationList> stationList) {
        // Like the detail callback, the list goes only to the registered fuel finder.
        if (stationListener != null) {
            stationListener.onStationListReceived(stationList);
        }
    }

    public void showBackButton() {
        // In tab mode the header button becomes a back arrow with its own listener calling
        // onBackPressed. That listener replaces this activity's onClick for the button until
        // initViews sets it again. In drawer mode nothing changes.
        if (Config.isBottomTabBarViewEnbaled()) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.ic_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setupBottomMenuItems() {

        // Fills the bar from the app-wide tab map. The first bottomMenuCount titles and icons go
        // onto items 0 to 3, and the rest go into an overflow map. With six tabs A to F, items 0
        // to 3 show A to D, and E and F go to the overflow map. Items beyond the map's size keep
        // their titles from the menu resource.
        Menu bottomMenu = bottomNavigation.getMenu();
        if (FirstFuelApplication.getInstance().getTabs() != null && !FirstFuelApplication.getInstance().getTabs().isEmpty()) {
            int tabSize = FirstFuelApplication.getInstance().getTabs().size();
            LinkedHashMap<String, Drawable> itemTabs = FirstFuelApplication.getInstance().getTabs();
            LinkedHashMap<String, Drawable> overflowTabs = new LinkedHashMap<>();
            Set<String> keyTabs = itemTabs.keySet();
            int keyIndex = 0;

            for (String menuTab : keyTabs) {
                if ((keyIndex < bottomMenuCount)) {
                    bottomMenu.getItem(keyIndex).setTitle(menuTab);
                    Log.d("setTitle",String.valueOf( bottomMenu.getItem(keyIndex).setTitle(menuTab)));
                    bottomMenu.getItem(keyIndex).setIcon(itemTabs.get(menuTab));
                    overflowTabTitles.add(menuTab);
                } else if (keyIndex < tabSize) {
                    overflowTabs.put(menuTab, itemTabs.get(menuTab));
                }
                keyIndex++;
            }
            // The item at bottomMenuCount always becomes the More item, with its own title string
            // and icon, whatever tab would have been in that position.
            bottomMenu.getItem(bottomMenuCount).setTitle(Sydalio.getStringNoDefaultValue(this, R.string.bottom_menu5));
            bottomMenu.getItem(bottomMenuCount).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_more));
            if (FirstFuelApplication.getInstance().getPremiumFilters() != null || FirstFuelApplication.getInstance().getPremiumFilters().isEmpty()) {
                FirstFuelApplication.getInstance().setPremiumFilters(overflowTabs);
            }
        }
    }

    public void showSessionInvalidAlert() {
        // The alert cannot be cancelled, so the user must tap OK. OK notifies the session listener
        // and starts the login screen with request 125, whose result hides progress and restores
        // the bar in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(MplBaseActivity.this, R.style.alertDialogTheme);
        builder.setMessage(Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.login_alert_message), ""))
                .setCancelable(false);
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (sessionListener != null) {
                    sessionListener.onSessionChanged(true, false);

                }
                Intent intent = new Intent(MplBaseActivity.this, MplLoginActivity.class);
                startActivityForResult(intent, 125);
            }
        });
        builder.show();
    }

    /**
     * Drawer mode only. The rows are rebuilt in the same list object the adapter holds, then the
     * adapter is notified, so Config changes show up without a new adapter.
     */
    public void refreshDrawer() {
        if (!Config.isBottomTabBarViewEnbaled()) {
            try {
                buildDrawerItems();
                if (drawerAdapter != null) {
                    drawerAdapter.notifyDataSetChanged();
                }

            } catch (NullPointerException e) {
                Logger2.log(LOG_TAG, e);
            } catch (Exception e) {
                Logger2.log(LOG_TAG, e);
            }
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        // Also shown in the support action bar, so it needs an action bar to be present.
        this.title = title;
        getSupportActionBar().setTitle(title);
    }

    public StationList getSelectedStation() {
        return selectedStation;
    }

    public void showWhatsNewIfNeeded() {
        // Opens the what's-new screen (request 130) only when the feature is on, the primary flow
        // is not in use, and the "whats_new" preference is true.
        if (AppConstants.whatsNewEnabled && !(UiUtils.isPrimaryFlow())) {
            if (PreferenceStore.getInstance(this).getBoolean("whats_new")) {
                Intent intent = new Intent(MplBaseActivity.this, MplWhatsNewActivity.class);
                startActivityForResult(intent, 130);
            }
        }
    }

    /**
     * Sets selected tab in the bottom navigation view
     *
     * @param selectedTab - selected tab
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Stores whether the tab bar is visible
     *
     * @param tabBarVisible - can have values - true or false
     */
    public void setTabBarVisible(boolean tabBarVisible) {
        this.tabBarVisible = tabBarVisible;
    }

    /**
     * Stores whether the location pop up was shown
     *
     * @param locationPopupShown
     */
    public void setLocationPopupShown(boolean locationPopupShown) {
        this.locationPopupShown = locationPopupShown;
    }

    /**
     * Stores whether the location permission prompt is still to be shown
     *
     * @param showLocationPopup - true or false
     */
    public void setShowLocationPopup(boolean showLocationPopup) {
        this.showLocationPopup = showLocationPopup;
    }

    /**
     * Called by the dashboard on its start state. Only the first call does anything, and only
     * while the location popup has not been shown: with the location permission granted it starts
     * the look-up of the last location, which leads to the nearest station. The permission itself
     * is asked for by the location screen.
     */
    public void showInitialPrompts() {
        if (showLocationPopup) {
            showLocationPopup = false;
            fetchLastLocation();
        }
    }

    /**
     * Selects the bottom tab at position, which opens its screen through
     * onNavigationItemSelected. In drawer mode only the selected index is stored.
     *
     * @param fragment - the fragment asking; not shown
     * @param position - index of the tab in the bottom menu
     */
    public void selectTab(Fragment fragment, int position) {
        setSelectedTab(position);
        if (Config.isBottomTabBarViewEnbaled() && bottomNavigation != null
                && position >= 0 && position < bottomNavigation.getMenu().size()) {
            bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(position).getItemId());
        }
    }

    /**
     * Shows a new dashboard in place of the current fragment, as the fuel tab does.
     */
    public void refreshDashboard() {
        AppConstants.navigationState = 0;
        Fragment fragment = new MplDashboardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from_menu", "loadDashboard");
        fragment.setArguments(bundle);
        replaceFragment(fragment, true);
    }

    /**
     * Update header for email receipt screen
     *
     * @param count
     */
    public void setRightHeaderEnabled(boolean count) {
        // requestNetworkAndGpsUpdates returns the tracked fragment, so the right-hand text is
        // shown only on the history screen. A true argument greys it out and disables it; false
        // gives it the link colour and enables it. It is hidden on any other screen.
        if (requestNetworkAndGpsUpdates() != null && requestNetworkAndGpsUpdates() instanceof MplTransactionHistoryFragment) {
            rightHeaderText.setVisibility(View.VISIBLE);
            Sydalio.setText(rightHeaderText, Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_btn1));
            rightHeaderText.setOnClickListener(this);
            if (count) {
                rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.email_receipt_txt_color));
                rightHeaderText.setEnabled(false);
                rightHeaderText.setClickable(false);
            } else {
                rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
                rightHeaderText.setEnabled(true);
                rightHeaderText.setClickable(true);
            }
        } else {
            rightHeaderText.setVisibility(View.INVISIBLE);
        }
    }

    public void setToolbarVisible(boolean isVisible) {
        toolbarLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the tracked current fragment, the same value as the field, without the back-stack
     * fallback of getCurrentFragment.
     */
    public Fragment requestNetworkAndGpsUpdates() {
        return currentFragment;
    }

    /**
     * Returns the value stored by setLocationPopupShown.
     */
    public boolean resumeLocationUpdates() {
        return locationPopupShown;
    }

    /**
     * Returns the current station
     *
     * @return
     */
    public StationList savePermissionPrefs() {
        // Returns the station stored by setCurrentStation.
        return currentStation;
    }

    public String getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Replace fragment based on the input values.
     *
     * @param fragment  - new fragment
     * @param addToBack - to add it to backstack
     */
    private void replaceFragment(Fragment fragment, boolean addToBack) {
        // currentFragment is set before the commit, so applyHeaderTheme and FirstFuelApplication
        // see the new screen. The tag is the class's simple name, which getBackStackTag and the
        // back-stack walks use for their lookups. commitAllowingStateLoss does not throw when the
        // commit comes after onSaveInstanceState, as it can from the delayed runnables here; such
        // a change can be lost if the activity is recreated.
        currentFragment = fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
        FirstFuelApplication.getInstance().setCurrentFragment(currentFragment);
        applyHeaderTheme(currentFragment);

    }

    /**
     * Restore state of the MplBaseActivity upon app delegate initiated call
     *
     * @param restoredState - state
     */
    private void restoreState(Bundle restoredState) {
        // Reads the restart flag, the SDK config with the first-launch flag, and the
        // location-screen flag from the Bundle. Any non-null Bundle also asks the dashboard to
        // refresh. A null Bundle, which means a fresh start, changes nothing.
        if (restoredState != null) {
            if (restoredState.containsKey("APP_RESTART")) {
                appRestarted = restoredState.getBoolean("APP_RESTART");
            }
            if (restoredState.containsKey(SDK_CONFIG_KEY)) {
                String sdkConfigJsonString = restoredState.getString(SDK_CONFIG_KEY);

                FirstFuelApplication.getInstance().setFirstLaunch(restoredState.getBoolean("APP_LAUNCH_FIRSTTIME"));

                Logger2.log("sdkConfigJsonString", sdkConfigJsonString);
                // An empty or missing config string, or JSON that parses to null, leaves the app's
                // current SDK config.
                if (!TextUtils.isEmpty(sdkConfigJsonString)) {

                    SdkConfig sdkConfig = JsonUtils.fromJson(sdkConfigJsonString, SdkConfig.class);
                    if (sdkConfig != null) {

                        Logger2.log("sdkConfig", JsonUtils.toJson(sdkConfig));
                        FirstFuelApplication.getInstance().setSdkConfig(sdkConfig);
                        Logger2.log("sdkConfig json", JsonUtils.toJson(FirstFuelApplication.getInstance().getSdkConfig()));
                    }
                }
            }
            if (restoredState.containsKey("LOCATION_PERMISSION_SCREEN")) {
                PreferenceStore.getInstance(this).putBoolean("IS_LOCATION_SHOWN", PreferenceStore.getInstance(this).getBoolean("IS_LOCATION_SHOWN"));

            }
            FirstFuelApplication.getInstance().setDashboardRefresh(true);

        }
    }

    /**
     * Save current location
     *
     * @param location
     */
    public void setCurrentLocation(Location location) {
        lastLocation = location;

    }

    /**
     * Register for proximity changes
     *
     * @param station
     */
    private void registerProximityAlert(StationList station) {
        // The broadcast uses the same action as proximityFilter and request code 0, so the same
        // PendingIntent is used each time. A null station without fine-location permission removes
        // the alert. A station with a site id replaces the intent's extras (FLAG_UPDATE_CURRENT)
        // and adds an alert that expires after 180000 ms, three minutes. A null station with the
        // permission granted, or a station without a site id, changes nothing.
        Intent intent = new Intent("com.obrelia.mpl.fragments.proximity");
        PendingIntent proximityIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        if (station == null && ContextCompat.checkSelfPermission(MplBaseActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (locationManager != null) {
                locationManager.removeProximityAlert(proximityIntent);
            }
        } else if (station != null && !TextUtils.isEmpty(station.getSiteId())) {
            selectedStation = station;
            intent.putExtra("site_id", station.getSiteId());
            proximityIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The alert uses locationManager from the base class, which must be available by the
            // time a station arrives.
            locationManager.addProximityAlert(station.getLatitude(), station.getLongitude(), FirstFuelApplication.getInstance().getProximityRadius(), 180000, proximityIntent);
        }
    }

    /*
        Sets current applied filter count on the UI
     */
    public void setFilterCount(Map<String, Boolean> count) {
        // Shows the number of selected filters, so a map of three entries shows "3". A null or
        // empty map makes the badge INVISIBLE, so the header keeps its layout.
        if (count != null && count.size() > 0) {
            filterCountText.setVisibility(View.VISIBLE);
            Sydalio.setText(filterCountText, String.valueOf(count.size()));
        } else {
            filterCountText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    void onLocationUpdated(Location locationUpdated) {
        // The location is stored first. Reverse geocoding then runs in the background only when a
        // geocoder exists and the network is up, and this activity receives the result as the
        // GeoCodeListener. Otherwise the location status is set to 0.
        setCurrentLocation(locationUpdated);
        if (Geocoder.isPresent() && UiUtils.isNetworkAvailable(MplBaseActivity.this)) {
            new GeocodeTask(this).execute(locationUpdated.getLatitude(),
                    locationUpdated.getLongitude());
        } else {
            FirstFuelApplication.getInstance().setLocationStatus(0);
        }


    }

    /**
     * Sets current fragment
     *
     * @param currentFragment - Fragment
     */
    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Register fragments for nearest station
     *
     * @param nearestStationListener - FragmentEventListener
     */
    public void setNearestStationListener(FragmentEventListener nearestStationListener) {
        this.nearestStationListener = nearestStationListener;
    }

    /**
     * Attach listener ActionBarListener.
     *
     * @param activityListener - ActionBarListener
     */
    public void setPayPalListener(ActionBarListener activityListener) {
        payPalListener = activityListener;
    }

    /**
     * Apply currently selected theme to the header.
     *
     * @param currentFragment - current Fragment
     */
    public void applyHeaderTheme(Fragment currentFragment) {
        // Applies only to the listed flows and themes; in any other flow the header keeps its
        // look. The dashboard and refer-a-friend screens hide the toolbar over the tutorial
        // colour, and the More menu hides it over the authorization colour. Other screens get the
        // app background colour and dark status-bar icons on API 23 and up. In that case the
        // toolbar's visibility is left as it was.
        if (UiUtils.isPrimaryFlow() || UiUtils.isSecondaryTrackingBrand() || UiUtils.isTertiaryFlow() || UiUtils.isBottomTabTheme()) {
            if (currentFragment instanceof MplDashboardFragment || currentFragment instanceof MplReferAFriendFragment) {
                UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
                RelativeLayout toolbar = findViewById(R.id.toolbar);
                if (toolbar != null) {
                    int color = getResources().getColor(R.color.tutorial_status_bar_color);
                    toolbar.setBackgroundColor(color);
                    toolbar.setVisibility(View.GONE);
                }

            } else if (currentFragment instanceof MplMoreMenuFragment) {
                UiUtils.setStatusBarColor(this, R.color.authorization_screenstatus_bar_clr);
                RelativeLayout toolbar = findViewById(R.id.toolbar);
                if (toolbar != null) {
                    int color = getResources().getColor(R.color.authorization_screenstatus_bar_clr);
                    toolbar.setBackgroundColor(color);
                    toolbar.setVisibility(View.GONE);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    UiUtils.setStatusBarColor(this, R.color.app_bkg_color);
                    this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                RelativeLayout toolbar = findViewById(R.id.toolbar);
                if (toolbar != null) {
                    int color = getResources().getColor(R.color.app_bkg_color);
                    toolbar.setBackgroundColor(color);

                }
            }

        }
    }

    public void setCurrentStation(StationList currentStation) {
        this.currentStation = currentStation;
    }

    public void setCurrentFilter(String currentFilter) {
        // Written to both places so FirstFuelApplication and getCurrentFilter return the same
        // value.
        FirstFuelApplication.getInstance().setCurrentFilter(currentFilter);
        this.currentFilter = currentFilter;
    }

    /*
        Updates result count in the toolbar and validate button states
     */
    public void updateResultCount(int leftCount) {
        // A positive count shows the number and enables the right-hand text. Zero hides the count
        // and disables the text. A negative count changes nothing.
        if (leftCount > 0) {
            rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            rightHeaderText.setEnabled(true);
            rightHeaderText.setClickable(true);
            leftCountText.setVisibility(View.VISIBLE);
            Sydalio.setText(leftCountText, String.valueOf(leftCount));
            leftCountText.setTextColor(ContextCompat.getColor(this, R.color.permission_heading_color));
        } else if (leftCount == 0) {
            leftCountText.setVisibility(View.INVISIBLE);
            Sydalio.setText(leftCountText, "");
            rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.email_receipt_txt_color));
            rightHeaderText.setEnabled(false);
            rightHeaderText.setClickable(false);
        }
    }

    public void setHeaderTitle(String title) {
        Sydalio.setText(headerText, title);
    }

    public void selectDrawerItem(int index) {
        // Only the row at index is marked as selected. An index outside the list just clears every
        // row, because get(index) is reached only inside the loop. Index 3 also shows the filter
        // area, as it does for the fuel finder elsewhere.
        for (int i = 0; i < drawerItems.size(); i++) {
            if (i == index) {
                drawerItems.get(index).setSelected(true);
            } else {
                drawerItems.get(i).setSelected(false);
            }
        }
        if (index == 3) {
            filterLayout.setVisibility(View.VISIBLE);
        }
        drawerList.setSelection(index);
        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    public void setFilterLayoutVisible(boolean visible) {
        if (visible) {
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null location is ignored. After 1000 ms the stations within 16 miles of the user are looked
     * up in the background (for the nearest station), with nothing drawn and no progress shown.
     */
    @Override
    void onLocationFound(Location location) {

        if (UiUtils.isNetworkAvailable(this)) {
            locationChecked = true;
        }
        if (location != null) {
            if (UiUtils.isNetworkAvailable(this)) {
                locationChecked = true;
            }
            // The station fetch is posted 1000 ms later and uses the location captured here. If
            // several fixes arrive in that time, several fetches run.
            if (locationChecked) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapController.setShowMap(false);
                        mapController.setShowProgress(false);
                        mapController.fetchStations(location.getLatitude(), location.getLongitude(), location, 16, "", false);
                    }
                }, 1000);

            } else {
                locationChecked = false;
            }

        }

    }

    public void openOffersFragment(Fragment fragment, int position) {
        Log.d("loadOffersFragment", "called");
        if (currentFragment == null || currentFragment != null && (!(currentFragment instanceof MplOffersFragment) || !(currentFragment instanceof MplOffersFragmentLoyality))) {
            Log.d("currentFrament", String.valueOf(FirstFuelApplication.getInstance().isSessionExpired()));
            // An expired session shows the alert instead. Otherwise the header is set up for the
            // theme, bar item 2 is checked, and the loyalty offers screen or the plain one is
            // created; the fragment argument is replaced by the new instance.
            if (!FirstFuelApplication.getInstance().isSessionExpired()) {
                if (UiUtils.isBottomTabTheme() || (AppConstants.offersLoyaltyEnabled && UiUtils.isPrimaryFlow())) {
                    toolbarLayout.setVisibility(View.VISIBLE);
                    headerLogo.setVisibility(View.GONE);
                    headerText.setVisibility(View.VISIBLE);

                } else {
                    headerText.setVisibility(View.VISIBLE);
                    leftCountText.setVisibility(View.INVISIBLE);
                }
                if ((UiUtils.isBottomTabTheme() || (UiUtils.isLoyaltyEnabled() && AppConstants.loyaltyEnabled))) {
                    if (bottomNavigation != null && selectedTab > -1) {
                        bottomNavigation.getMenu().getItem(2).setChecked(true);
                    }
                }
                setSelectedTab(position);
                hideBackButton();
                fragment = UiUtils.isBottomTabTheme() || UiUtils.isLoyaltyEnabled() || AppConstants.loyaltyEnabled ? new MplOffersFragmentLoyality() : new MplOffersFragment();

                showTitleOnlyHeader();
                replaceFragment(fragment, true);
            }  else {
                Log.d("showSessionInValidAlert", "called");
                showSessionInvalidAlert();
            }
        }
    }

    /**
     * Maps a tab title to the simple class name of its screen by comparing it with the localized
     * strings. Empty or unmatched titles give null. initViews uses it to fill bar positions 2 and
     * 3 of tabNames.
     */
    private String getFragmentNameForTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.bottom_menu3))) {
                return MplOffersFragment.class.getSimpleName();
            } else if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.menu_history))) {
                return MplTransactionHistoryFragment.class.getSimpleName();
            } else if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.tell_friend_screentitle))) {
                return MplReferAFriendFragment.class.getSimpleName();
            } else if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.menu_account))) {
                return MplAccountFragment.class.getSimpleName();
            } else if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.car_Wash))) {
                return MplCarWashFragment.class.getSimpleName();
            }
        }
        return null;
    }

    public void onDrawerItemSelected(String menu, int position) {

        boolean updateFragment = false;
        // The right-hand text stays visible only when it already was, or when the history screen
        // is current. A tap on a different row hides it again further down.
        if(rightHeaderText.getVisibility()==View.VISIBLE || currentFragment instanceof MplTransactionHistoryFragment){
            rightHeaderText.setVisibility(View.VISIBLE);
        }else{
            rightHeaderText.setVisibility(View.INVISIBLE);
        }

        CommonResponse validationResponse = FirstFuelApplication.getInstance().getCommonResponse();
        FeatureList featureList = null;
        // The feature list stays null without a stored response, and the car-wash branch then
        // opens nothing.
        if (validationResponse != null) {
            featureList = validationResponse.getResponseData().getFeatureList();
        }
        Fragment fragment = new Fragment();
        if (drawerItems != null && !drawerItems.isEmpty()) {
            drawerItems.get(position).setSelected(true);


            for (int index = 0; index < drawerItems.size(); index++) {
                if (index == position) {
                    drawerItems.get(position).setSelected(true);
                } else {
                    drawerItems.get(index).setSelected(false);
                }
            }
        }
        // Tapping the row of the screen already opened from the drawer builds nothing; only the
        // highlight is updated below. Each branch matches the row's title with equalsIgnoreCase.
        // The protected screens show the session alert and leave updateFragment false when the
        // session has expired.
        if (selectedMenuIndex != position) {
            rightHeaderText.setVisibility(View.INVISIBLE);
            if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.menu_fuel))) {
                 FirstFuelApplication.getInstance().setFuelMode(true);
                    AppConstants.navigationState = 0;
                    fragment = new MplDashboardFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from_menu", "loadDashboard");
                    fragment.setArguments(bundle);
                    updateFragment = true;


                  } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.menu_home))) {
                if (selectedMenuIndex == -1 && position != 0) {
                } else {
                    AppConstants.navigationState = 0;
                    dashboardFragment = new MplDashboardFragment();


                    fragment =dashboardFragment;

                    Bundle bundle = new Bundle();
                    bundle.putString("from_menu", "loadDashboard");
                    fragment.setArguments(bundle);
                    updateFragment = true;
                }


            } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.menu_transactions)) || menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.menu_history))) {
                AppConstants.navigationState = 1;
                if (FirstFuelApplication.getInstance().isSessionExpired()) {
                    showSessionInvalidAlert();
                } else {
                    fragment = new MplTransactionHistoryFragment();
                    updateFragment = true;
                }
            } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.bottom_menu3))) {
                AppConstants.navigationState = 1;
                if (FirstFuelApplication.getInstance().isSessionExpired()) {
                    showSessionInvalidAlert();
                } else {
                    if (UiUtils.isBottomTabTheme() || AppConstants.loyaltyEnabled) {
                        fragment = new MplOffersFragmentLoyality();
                    } else {
                        fragment = new MplOffersFragment();
                    }
                    updateFragment = true;
                }

            } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.menu_car_wash))) {
                AppConstants.navigationState = 1;
                if (FirstFuelApplication.getInstance().isSessionExpired()) {
                    showSessionInvalidAlert();
                } else {
                    if (featureList != null && featureList.getCarWashEnabled() == 1) {
                        fragment = new MplCarWashFragment();
                        updateFragment = true;
                    }
                }
            } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.menu_gift_card_activity))) {
                AppConstants.navigationState = 1;
                if (FirstFuelApplication.getInstance().isSessionExpired()) {
                    showSessionInvalidAlert();
                } else {
                    fragment = new MplGiftCardFragment();
                    updateFragment = true;
                }
            } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.bottom_menu2))) {
                // Unlike the bar's fuel finder path, which tests two boolean preferences, this
                // branch tests only whether the "IS_GEO_LOCATION_SET" key exists. The location
                // screen (request 109) opens while it is absent.
                if (!(PreferenceStore.getInstance(this).hasKey("IS_GEO_LOCATION_SET"))) {
                    Intent locationIntent = new Intent(MplBaseActivity.this, MplLocationActivity.class);
                    locationIntent.putExtra("action_fuel_finder", true);
                    startActivityForResult(locationIntent, 109);
                } else {
                    AppConstants.navigationState = 1;
                    fragment = new MplFuelFinderFragment();
                    stationListener = (StationDataListener2) fragment;
                    filterButton.setImageResource(R.drawable.ic_filter);
                    updateFragment = true;
                }
            } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.tell_friend_screentitle))) {
                if (FirstFuelApplication.getInstance().isSessionExpired()) {
                    showSessionInvalidAlert();
                } else {
                    AppConstants.navigationState = 1;
                    fragment = new MplReferAFriendFragment();
                    updateFragment = true;
                }
            } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.menu_account))) {
                if (FirstFuelApplication.getInstance().isSessionExpired()) {
                    showSessionInvalidAlert();
                } else {
                    fragment = new MplAccountFragment();
                    updateFragment = true;
                }
            } else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.help_screentitle))) {
                    AppConstants.navigationState = 1;
                    fragment = new MplHelpSectionFragment();
                    updateFragment = true;
            }else if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.menu_about_first_fuel))) {
                 fragment = new MplProductInformationFragment();
                    updateFragment = true;
            }

            // A separate check after the chain, so the product-information row opens its screen
            // whatever the earlier branches did.
            if (menu.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.hamburger_product_info_title))) {
                fragment = new MplProductInformationFragment();
                updateFragment = true;

            }
        }

        // The index is recorded only when a screen will open. After a refused attempt, such as an
        // expired session, tapping the same row runs the checks again.
        if (updateFragment) {
            selectedMenuIndex = position;
        }
        boolean finalUpdateFragment = updateFragment;
        Fragment finalFragment = fragment;
        // The replace starts 250 ms after the tap, plus another 500 ms inside
        // showFragmentWithDelay while the activity is alive, so it lands after the drawer starts
        // closing at the end of this method. When nothing opens, the highlight is set to the row
        // of the current screen by fixed indices.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finalUpdateFragment) {
                    showFragmentWithDelay(finalFragment);
                    drawerList.setItemChecked(position, true);
                    drawerList.setSelection(position);
                    if (position == 0) {
                        Sydalio.setText(headerText, "");
                    }

                } else {
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment != null && !(currentFragment instanceof MplDashboardFragment)) {
                        if (currentFragment instanceof MplTransactionHistoryFragment) {
                            drawerList.setItemChecked(1, true);
                        } else if (currentFragment instanceof MplCarWashFragment) {
                            drawerList.setItemChecked(2, true);
                        } else if (currentFragment instanceof MplAccountFragment) {
                            drawerList.setItemChecked(5, true);
                            headerText.setOnClickListener(MplBaseActivity.this);
                        } else if (currentFragment instanceof MplHelpSectionFragment) {
                            drawerList.setItemChecked(6, true);
                        } else if (currentFragment instanceof MplOffersFragment || MplBaseActivity.this.currentFragment instanceof MplOffersFragmentLoyality) {
                            drawerList.setItemChecked(2, true);
                        } else if (currentFragment instanceof MplReferAFriendFragment) {
                            drawerList.setItemChecked(4, true);
                        }

                    } else {
                        drawerList.setItemChecked(0, true);
                    }
                }
                if (drawerAdapter != null) {
                    drawerAdapter.notifyDataSetChanged();
                }


            }
        }, 250);

        drawerLayout.closeDrawer(navigationGroup);
    }

    public void handlePayPalNonce(PaymentMethodNonce paymentMethodNonce) {
        final PayPalAccountNonce payPalAccountNonce;
        // Only PayPal nonces go to payPalListener; null and any other nonce type are dropped
        // without notice.
        if (paymentMethodNonce != null) {
            if (paymentMethodNonce instanceof PayPalAccountNonce) {
                payPalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;
                payPalListener.onPayPalNonceCreated(payPalAccountNonce);
            }
        }

    }

    private void onTabSelected(Fragment fragment, CharSequence title, int position) {
        // The third and fourth bar items are routed by their title. For offers with a car wash
        // still pending, the offers screen opens 2000 ms later, after progress is hidden, and the
        // pending flag is cleared at once.
        if (!TextUtils.isEmpty(title)) {
            if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.bottom_menu3))) {
                if (FirstFuelApplication.getInstance().isCarWashPending()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.hideProgress();
                            openOffersFragment(fragment, position);
                        }
                    }, 2000);
                    FirstFuelApplication.getInstance().setCarWashPending(false);
                } else {
                    openOffersFragment(fragment, position);
                }
            } else if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.menu_history))) {
                openTransactionHistory(fragment, position);
            } else if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.tell_friend_screentitle))) {
                openReferAFriend(fragment, position);
            } else if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.menu_account))) {
                openAccountFragment(fragment, position);
            } else if (title.equals(Sydalio.getStringNoDefaultValue(this, R.string.car_Wash))) {
                openCarWashFragment(fragment, position);
            }
        }
        // In the bottom-tab theme with an expired session, the bar is moved back to the current
        // screen's tab. skipNextNavigation stops that move from opening anything. A current screen
        // that is not a tab gives index -1, and the resulting exception is logged, which leaves
        // the bar on the tapped item.
        if (UiUtils.isBottomTabTheme() && FirstFuelApplication.getInstance().isSessionExpired() && Config.isBottomTabBarViewEnbaled()) {
            skipNextNavigation = true;
            bottomNavigation.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(indexOfTab(currentFragment.getClass().getSimpleName())).getItemId());
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Logger2.log(LOG_TAG, e);
                    } catch (Exception e) {
                        Logger2.log(LOG_TAG, e);
                    }
                }
            });
        }
    }

    /**
     * Check user session and open Account fragment
     *
     * @param fragment
     * @param position
     */
    public void openAccountFragment(Fragment fragment, int position) {
        // Opens the account screen unless it is already current; an expired session shows the
        // alert instead. The caller's fragment argument is replaced by the new instance.
        if (currentFragment == null || currentFragment != null && !(currentFragment instanceof MplAccountFragment)) {
            if (!FirstFuelApplication.getInstance().isSessionExpired()) {
                setSelectedTab(position);
                hideBackButton();
                AppConstants.navigationState = 1;
                fragment = new MplAccountFragment();
                replaceFragment(fragment, true);
            } else {
                showSessionInvalidAlert();
            }
        }
    }

    private void openCarWashFragment(Fragment fragment, int position) {
        // Same gate as the account screen: skipped when already current, and blocked by an expired
        // session.
        if (currentFragment == null || currentFragment != null && !(currentFragment instanceof MplCarWashFragment)) {
            if (!FirstFuelApplication.getInstance().isSessionExpired()) {
                setSelectedTab(position);
                hideBackButton();
                AppConstants.navigationState = 1;
                fragment = new MplCarWashFragment();
                replaceFragment(fragment, true);
            } else {
                showSessionInvalidAlert();
            }
        }
    }

    private void openReferAFriend(Fragment fragment, int position) {
        // Same gate as the account screen, for the refer-a-friend screen.
        if (currentFragment == null || currentFragment != null && !(currentFragment instanceof MplReferAFriendFragment)) {
            if (!FirstFuelApplication.getInstance().isSessionExpired()) {
                setSelectedTab(position);
                hideBackButton();
                AppConstants.navigationState = 1;
                fragment = new MplReferAFriendFragment();
                replaceFragment(fragment, true);
            } else {
                showSessionInvalidAlert();
            }
        }
    }

    /**
     * When UiUtils.isActivityAlive is true, the replace is posted 500 ms later; otherwise it
     * happens at once.
     */
    private void showFragmentWithDelay(Fragment fragment) {
        if (UiUtils.isActivityAlive(this)) {
            if (fragment instanceof MplFuelFinderFragment && fragment instanceof MplDashboardFragment) {
                replaceFragment(fragment, true);
            } else {
                final Fragment finalFragment = fragment;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replaceFragment(finalFragment, true);
                    }
                }, 500);
            }
        } else {
            replaceFragment(fragment, true);
        }
    }

    private void openTransactionHistory(Fragment fragment, int position) {
        // Unlike the other openers, this one changes neither selectedTab nor
        // AppConstants.navigationState, and it uses the plain title header.
        if (currentFragment == null || currentFragment != null && !(currentFragment instanceof MplTransactionHistoryFragment)) {
            if (!FirstFuelApplication.getInstance().isSessionExpired()) {
                hideBackButton();
                showTitleOnlyHeader();
                fragment = new MplTransactionHistoryFragment();
                replaceFragment(fragment, true);
            } else {
                showSessionInvalidAlert();
            }

        }
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    /**
     * Clears the count. The right-hand text is greyed out and disabled during the first fuel flow
     * or a force upgrade, and enabled with the link colour otherwise.
     */
    public void setTransactionButtonState(boolean isFirstFuelFlow, boolean isForceUpgrade) {
        leftCountText.setVisibility(View.INVISIBLE);
        Sydalio.setText(leftCountText, "");
        if (isFirstFuelFlow || isForceUpgrade) {
            rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.email_receipt_txt_color));
            rightHeaderText.setEnabled(false);
            rightHeaderText.setClickable(false);
        } else {
            rightHeaderText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            rightHeaderText.setEnabled(true);
            rightHeaderText.setClickable(true);
        }
    }

    public void showPrivacyPolicy(final AlertDialogDetails alertDetails) {

        // Runs only while the activity is alive. A new view is inflated on every call, while the
        // popup is created only once. The page loads with auth headers from the stored token,
        // after configureWebView has set up the page and error handling.
        if (UiUtils.isActivityAlive(this)) {
            String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");

            View v = getLayoutInflater().inflate(R.layout.privacy_policy_for_playstore_update_lyt, null, false);
            if (policyPopup == null) {
                policyPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            TextView header = v.findViewById(R.id.header_text);
            Sydalio.setText(header, alertDetails.getScreenTitle());

            final WebView disclaimer = v.findViewById(R.id.terms_condition_webview);
            final Button declineBtn = v.findViewById(R.id.decline_btn);
            final Button acceptBtn = v.findViewById(R.id.accept_btn);
            final Activity activity = this;
            configureWebView(activity, disclaimer, declineBtn, acceptBtn);
            disclaimer.loadUrl(alertDetails.getUrl(), AppConstants.getAuthHeaders(authToken));
            Sydalio.setText(declineBtn, alertDetails.getNegativeValue());
            Sydalio.setText(acceptBtn, alertDetails.getPositiveValue());
            declineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.init(getApplicationContext());
                    tracker = new AnalyticsTracker();
                    tracker.track(false, true);
                    // Decline records the choice with the tracker and then asks for confirmation
                    // to send an email; the popup stays open.
                    UiUtils.animatePress(declineBtn);
                    UiUtils.showConfirmDialog(MplBaseActivity.this, Sydalio.getStringNoDefaultValue(MplBaseActivity.this, R.string.playstore_send_email_txt), null, Sydalio.getStringNoDefaultValue(MplBaseActivity.this, R.string.send_email_btn), Sydalio.getStringNoDefaultValue(MplBaseActivity.this, R.string.global_cancel_btn_txt));

                }
            });

            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.init(getApplicationContext());
                    tracker = new AnalyticsTracker();
                    tracker.track(true, true);
                    // Accept records the choice and refreshes the customer details; on success
                    // refreshSession dismisses the popup.
                    UiUtils.animatePress(acceptBtn);
                    refreshSession(MplBaseActivity.this);
                }
            });

            // The isShowing check stops a second call from showing the same popup twice.
            if (UiUtils.isActivityAlive(this) && !policyPopup.isShowing()) {
                policyPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
            }

        }
    }

    private void refreshSession(final Activity activity) {

        // Nothing happens when the stored user id is empty or the literal "null". Without a
        // network only a message is shown.
        final String userId = PreferenceStore.getInstance(activity).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(activity).getString("LOGGED_IN_USER_AUTH_TOKEN");

        if (!(userId.equals("")) && !userId.equals("null")) {

            final Call<CommonResponse> resendPinCall = ApiClient.getService(AppConstants.formatAuthToken(authToken)).getCustomerDetails(RequestParams.buildCustomerDetailsRequest(userId));
            if (UiUtils.isNetworkAvailable(activity)) {
                UiUtils.showProgress(activity);

                resendPinCall.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                        UiUtils.hideProgress();
                        // An empty response body leaves the popup open and the app state
                        // unchanged. Otherwise the popup closes, the stored customer response is
                        // replaced, and the station-list, pre-auth, logged-in and fuel-mode flags
                        // are cleared.
                        if (response.body() != null) {

                            if (policyPopup != null && policyPopup.isShowing()) {
                                policyPopup.dismiss();
                            }
                            FirstFuelApplication.getInstance().setStationListLoaded(false);
                            FirstFuelApplication.getInstance().setPreAuthRequired(false);
                            CommonResponse commonResponse = response.body();
                            FirstFuelApplication.getInstance().setCommonResponse(commonResponse);
                            FirstFuelApplication.getInstance().setLoggedIn(false);
                            FirstFuelApplication.getInstance().setFuelMode(false);

                            if (AppConstants.whatsNewEnabled) {
                                showWhatsNewIfNeeded();
                            }

                        }

                    }


                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // Failures hide progress and report the message under the
                        // "DashBoardScreen" label.
                        UiUtils.hideProgress();
                        UiUtils.reportError(activity, t.getMessage(), "DashBoardScreen");
                    }
                });
            } else {
                UiUtils.showMessage(activity, Sydalio.getStringNoDefaultValue(activity, R.string.network_error_prompt2));
            }
        }
    }

    public void configureWebView(final Activity mContext, final WebView disclaimer, final Button declineBtn, final Button acceptBtn) {
        // JavaScript is on, the background is transparent, rendering is in software, and the cache
        // is off, so each load fetches fresh content. A long-press listener returning true
        // consumes the press, which blocks the text-selection menu.
        disclaimer.getSettings().setJavaScriptEnabled(true);
        disclaimer.setBackgroundColor(0x00000000);
        disclaimer.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        disclaimer.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        disclaimer.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        disclaimer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        disclaimer.setLongClickable(false);
        disclaimer.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

            }
        });
        disclaimer.setWebViewClient(new WebViewClient() {
            // The decline and accept buttons are made visible only when the page has finished
            // loading, so the user answers with the text on screen.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                declineBtn.setVisibility(View.VISIBLE);
                acceptBtn.setVisibility(View.VISIBLE);
                FirstFuelApplication.getInstance().setSessionTransition(false);
                UiUtils.hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
            }

            // On API 23 and up this runs for every failed request; only a failed main page ends in
            // showWebError. Missing parts are replaced with "network error" and a blank URL.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (!req.isForMainFrame()) {
                    return;
                }
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (rerr.getDescription() != null && req.getUrl() != null) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                } else {
                    onReceivedError(view, rerr.getErrorCode(), "network error", " ");
                }
            }

            // mailto links open a send intent, http links open outside the web view
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the web view from loading the link itself. Unmatched links
                // load inside the web view.
                if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
                    String to = MailTo.parse(url).getTo();
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("application/octet-stream");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
                    mContext.startActivity(emailIntent);
                    return true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                    emailIntent.setData(Uri.parse(url));
                    mContext.startActivity(emailIntent);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showWebError(view, mContext);
            }
        });
    }

    /**
     * Clears the session-transition flag, hides progress and the web view, then shows the
     * no-network message or the general error message, depending on connectivity.
     */
    private void showWebError(WebView disclaimer, Activity mcontext) {
        FirstFuelApplication.getInstance().setSessionTransition(false);
        UiUtils.hideProgress();
        disclaimer.setVisibility(View.INVISIBLE);
        if (!UiUtils.isNetworkAvailable(mcontext)) {
            UiUtils.showMessage(mcontext, Sydalio.getStringNoDefaultValue(mcontext, R.string.network_error_prompt2));
        } else
            UiUtils.showMessage(mcontext, Sydalio.getStringNoDefaultValue(mcontext, R.string.network_error_prompt1));
    }

    @SuppressLint("RestrictedApi")
    public static void highlightBottomNavIcons(final BottomNavigationView bottomNavigationView) {
        final BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        LinkedHashMap<String, Drawable> tabs = FirstFuelApplication.getInstance().getTabs();

        if (bottomNavigationMenuView != null) {
            for (int i = 0; i < bottomNavigationMenuView.getChildCount(); i++) {
                BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(i);
                itemView.setShifting(false);
                itemView.setChecked(itemView.getItemData().isChecked());
                if ((UiUtils.isPrimaryFlow())) {
                    if (itemView != null) {
                        if ((tabs.get("Offers") != null && "Offers".equalsIgnoreCase(itemView.getItemData().getTitle().toString()))) {
                            itemView.setIconTintList(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * These base-class location callbacks, like the station callbacks further down, have empty
     * bodies, so these events change nothing in this activity.
     */
    @Override
    void onLocationStatus(int locationStatus) {

    }

    public void onStationsUpdated(List<StationList> stationsUpdated) {


    }

    @Override
    void onCurrentLocationChanged(Location currentLocation) {

    }

    @Override
    void onLocationPermissionDenied() {

    }

    @Override
    void onLocationsRefreshed() {

    }

    /**
     * Wraps the base context so string lookups go through Sydalio.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }

    @Override
    public void onRequestFailure() {

    }

    @Override
    public void onStationdetailsReceivedFromCarWashFlow(StationDetails details) {

    }

    public interface SessionListener {

        /**
         * Called with isSignedIn true and fromIntent false when the user confirms the
         * session-invalid alert.
         */
        public void onSessionChanged(boolean isSignedIn, boolean fromIntent);
    }

    // --- FRAMEWORK: what the signed-out dashboard (MplNonLoggedInDashboardFragment) asks of its host ---

    /**
     * Shows or hides the app assistant's badge; it shows only where the app assistant is on
     * (featureFlags.appAssistantEnabled).
     */
    public void setAppAssistantVisibility(boolean visible) {
        View badge = findViewById(R.id.app_assistant_container);
        if (badge != null) {
            // The flag defaults to false, so when the config has no such entry the badge stays
            // hidden even when visible is true.
            boolean enabled = com.obrelia.mpl.common.config.ConfigManager.getBoolean("featureFlags", "appAssistantEnabled", false);
            badge.setVisibility(visible && enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the shell's header, for a screen that draws its own. */
    public void setHeaderViewVisibility(boolean visible) {
        // The container is looked up each call, and a layout without it leaves nothing to change.
        View header = findViewById(R.id.container_toolbar);
        if (header != null) {
            header.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * After a sign-in: fetches the signed-in customer's details, with the steps of the profile
     * they have completed, and keeps them for the screens (FirstFuelApplication.getCommonResponse).
     */
    public void callProfileCompletionApi() {
        // Runs without a progress indicator. A failed call, an unsuccessful status or an empty
        // body keeps the stored response, so screens keep the previous details.
        PreferenceStore store = PreferenceStore.getInstance(this);
        ApiClient.getService(AppConstants.formatAuthToken(store.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .getCustomerDetails(RequestParams.buildCustomerDetailsRequest(store.getString("USER_ID")))
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            FirstFuelApplication.getInstance().setCommonResponse(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                    }
                });
    }
}
