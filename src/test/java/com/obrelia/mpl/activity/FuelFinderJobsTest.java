/*
 * Tests the fuel finder screens against a local backend, with the device's position supplied
 * through Robolectric's LocationManager shadow. Each test resets the backend, marks the tutorial
 * and location set-up as done, and runs MainActivity; it then opens the finder with location
 * permission granted and a simulated fix. Network answers come back on other threads, so settle
 * idles the main looper over about 1.5 s of real time. The rows, texts and filter helpers lay out
 * views at a fixed 1080 by 4000 pixel size and read back what a user would see, so every assertion
 * compares the text shown on screen.
 */
package com.obrelia.mpl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.obrelia.mpl.HostMaps;
import com.obrelia.mpl.MainActivity;
import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.fragments.MplFuelFinderFragment;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import unnamed.ApiClient;
import com.obrelia.mpl.utils.PreferenceStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import java.util.Arrays;

/** The fuel finder's jobs, from the dashboard's way in, with the device at a position. */
@RunWith(RobolectricTestRunner.class)
public class FuelFinderJobsTest {

    /**
     * Shared by all tests in the class; it is started once and then emptied before each test, so
     * data added by one test does not carry into the next.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    /** The app started (its configuration loaded) and its location screen seen. */
    @Before
    public void startApp() {
        backend.reset();
        Application application = RuntimeEnvironment.getApplication();
        // True here means the tutorial has been seen, so the start-up path does not route into it.
        PreferenceStore.getInstance(application).putBoolean("IS_FIRST_TIME", true);
        PreferenceStore.getInstance(application).putBoolean("IS_GEO_LOCATION_SET", true);
        // Running the launcher loads the app's configuration and points the network layer at the
        // backend before any finder screen is built.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void at(Context context, double latitude, double longitude) {
        // simulateLocation hands the fix to whatever location listeners are registered with this
        // manager.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 10 m accuracy and a current time give the fix the fields a location consumer may read.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    static void settle() {
        // Thirty rounds of idle plus a 50 ms sleep give background calls about 1.5 s to post their
        // results, and each idle then runs them. There is no condition to wait for, so every round
        // always runs.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than swallowing it; the loop still goes on.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The stations the list shows, as its rows show them: name and distance. */
    static String rows(RecyclerView list) {
        // A RecyclerView binds view holders only for rows that fit after layout, so an exact 4000
        // px height is needed here; without layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder rows = new StringBuilder();
        // A hidden list ends the loop at once and yields an empty string, which is how an empty
        // result shows up.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtStationName);
            TextView distance = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtStationDist);
            // Each row adds "name distance; ", for example "Riverside Service Station 0.3 mi; ". A
            // row without a name view adds nothing.
            rows.append(name == null ? "" : name.getText() + " " + distance.getText() + "; ");
        }
        return rows.toString();
    }

    /** The finder as the dashboard opens it once location is allowed, the device in Westminster. */
    private static MplFuelFinderActivity openFinder() {
        // Permissions are granted before the activity is built, so the finder sees location
        // allowed from its first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // windowFocusChanged(true) delivers the focus event that a shown window would receive.
        MplFuelFinderActivity finder = Robolectric.buildActivity(MplFuelFinderActivity.class).setup().windowFocusChanged(true).get();
        // The first settle lets start-up work finish before the fix is sent; the second lets the
        // station fetch for that position come back.
        settle();
        at(finder, 51.5007, -0.1246);
        settle();
        return finder;
    }

    @Test
    public void theFinderListsTheStationsNearTheDeviceNearestFirst() {
        MplFuelFinderActivity finder = openFinder();
        RecyclerView list = finder.findViewById(R.id.rvStations);
        // First the stations with mobile pay; all stations add Camden, farther off, after them.
        assertEquals("Riverside Service Station 0.3 mi; ", rows(list));
        // Beside a list, the no-stations message stays hidden in its container.
        assertFalse(finder.findViewById(R.id.txtNoStationsMsg).isShown());
        // Switches to all stations, which adds Camden after the mobile-pay ones; the assertion
        // checks only the end of the text.
        finder.findViewById(R.id.btnAllStations).performClick();
        assertTrue(rows(list).endsWith("Riverside Service Station 0.3 mi; Camden Lock Station 3.0 mi; "));
        // Switching back shows that the mobile-pay filter is applied again, not just read from a
        // cached list.
        finder.findViewById(R.id.btnMobilePay).performClick();
        assertEquals("Riverside Service Station 0.3 mi; ", rows(list));
    }

    /** Opens the finder's filter screen as its filter button does, ticks the names given and applies them. */
    private static MplServicesFacilitiesFilterActivity filter(MplFuelFinderActivity finder, String... names) {
        finder.findViewById(R.id.header_filter).performClick();
        // The filter button starts its screen for a result; that intent carries the finder's
        // current selection into the screen built below.
        Intent intent = shadowOf(finder).getNextStartedActivityForResult().intent;
        MplServicesFacilitiesFilterActivity screen = Robolectric.buildActivity(MplServicesFacilitiesFilterActivity.class, intent).setup().get();
        RecyclerView items = screen.findViewById(R.id.serv_fac_filter_by_list);
        // The filter list gets the same fixed layout as rows, so every item has a bound view
        // holder to click.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        StringBuilder ticked = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View row = items.findViewHolderForAdapterPosition(i).itemView;
            String label = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
            // A row whose label is among the given names is clicked once to tick it. Called with
            // no names, the helper just opens the screen, which lets a test read what was kept.
            if (Arrays.asList(names).contains(label)) {
                row.performClick();
            }
        }
        return screen;
    }

    @Test
    public void aPlaceTypedInTheSearchListsItsSuggestionAndTappedTheStationsNearIt() {
        // the device shows its windows, as the drop-down of suggestions needs
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        try {
            MplFuelFinderActivity finder = openFinder();
            AutoCompleteTextView search = finder.findViewById(R.id.edtSearch);
            // the user touches the field, which focuses it, and types
            long now = SystemClock.uptimeMillis();
            // A down and an up event at point (1,1) give the field focus, as a real tap would; an
            // AutoCompleteTextView shows its popup only when focused.
            search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            // Setting the text starts the field's filtering, which asks for places off the main
            // thread.
            search.setText("manch");
            settle();
            // the places are asked for off the main thread, the suggestions shown on it
            assertTrue(search.isPopupShowing());
            assertEquals("Manchester", ((AutocompletePrediction) search.getAdapter().getItem(0)).getPrimaryText(null).toString());
            // Selecting item 0 and then performing completion picks the first suggestion, as a tap
            // on it would.
            search.setListSelection(0);
            search.performCompletion();
            settle();
            // the station near the place, at its distance from the device
            assertEquals("Hillside Filling Station 163.5 mi; ", rows(finder.findViewById(R.id.rvStations)));
        } finally {
            // Cleared in finally, so later tests in the same JVM build windows as usual even if an
            // assertion here fails.
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
    }

    @Test
    public void theServiceAndFuelFiltersNarrowTheListAndAreKept() {
        MplFuelFinderActivity finder = openFinder();
        RecyclerView list = finder.findViewById(R.id.rvStations);
        // All stations come first, so that the filters narrow the full list rather than just the
        // mobile-pay one.
        finder.findViewById(R.id.btnAllStations).performClick();
        MplServicesFacilitiesFilterActivity screen = filter(finder, "Air and water", "Diesel");
        screen.findViewById(R.id.serv_fac_apply_filter_btn).performClick();
        // Passing the filter screen's own start intent lets Robolectric match it to the pending
        // request and call the finder's onActivityResult with the screen's result code; no data
        // intent is passed.
        shadowOf(finder).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        settle();
        // Only Camden has both; Riverside, nearer, has neither.
        assertEquals("Camden Lock Station 3.0 mi; ", rows(list));
        // The filter screen opens again with the two ticked.
        assertEquals("Apply 2 filters", ((TextView) filter(finder).findViewById(R.id.serv_fac_apply_filter_btn)).getText().toString());
    }

    /** The texts a screen shows, in order. */
    static String texts(View view) {
        // Depth first: a hidden view hides its whole subtree, so only text a user can see is
        // gathered.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons and edit texts are TextViews too, so their labels count. Empty text adds
            // nothing, so "Save; " comes from a button label.
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "; " : "";
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing, because this loop does
        // not run for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Opens the details page of the list's row at that position, as a tap on the row does. */
    private static MplFuelStationDetailsActivity details(MplFuelFinderActivity finder, int position) {
        RecyclerView list = finder.findViewById(R.id.rvStations);
        // rows is called only for its layout, so that the row at that position has a view holder
        // to tap.
        rows(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap starts the details page; building it from that intent gives it the station the
        // row carried.
        Intent intent = shadowOf(finder).getNextStartedActivity();
        MplFuelStationDetailsActivity details = Robolectric.buildActivity(MplFuelStationDetailsActivity.class, intent).setup().get();
        settle();
        return details;
    }

    @Test
    public void aStationsDetailsPageShowsItsAddressHoursAndServices() {
        MplFuelStationDetailsActivity details = details(openFinder(), 0);
        View page = details.getWindow().getDecorView();
        // The page is laid out at a fixed size, so the lists of hours and services inside bind
        // their rows before texts reads them.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 4000);
        String texts = texts(page);
        // The texts are passed as the failure message, so a mismatch prints everything the page
        // showed.
        assertTrue(texts, texts.contains("Riverside Service Station; 1 River Road, ; London SE1 7PB; +44 20 7946 0001; Save; 0.3 mi; Open 24 hours; Mobile pay available;"));
        assertTrue(texts, texts.contains("Fueling hours; Monday; 00:00 - 24:00; Tuesday;"));
        assertTrue(texts, texts.contains("Sunday; 00:00 - 24:00; Shop hours; Monday; 00:00 - 24:00; Tuesday;"));
        assertTrue(texts, texts.contains("Services; Car wash; Shop; Toilets;"));
    }

    @Test
    public void aFavouriteIsStoredAndShown() throws IOException {
        // A customer is made on the backend, then signed in through the API directly rather than
        // through the login screen.
        String customer = backend.addCustomer("ann@example.com", "s3cret", "Ann", "Lee");
        LoginRequest login = new LoginRequest();
        login.setEmail(UiUtils.encodeValue("ann@example.com"));
        login.setPassword("s3cret");
        String token = ApiClient.getService("").login(login, RequestParams.getHeaders()).execute().body().getResponseData().getSessionToken();
        // The user id and session token are stored under the keys the screens read, so the finder
        // and details pages act as this customer.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("USER_ID", customer);
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("LOGGED_IN_USER_AUTH_TOKEN", token);
        MplFuelFinderActivity finder = openFinder();
        MplFuelStationDetailsActivity details = details(finder, 0);
        // The details page's favourite button saves the station on the backend; its label turning
        // to "Saved" shows the save came back.
        details.findViewById(R.id.favorate_img).performClick();
        settle();
        assertEquals("Saved", ((TextView) details.findViewById(R.id.favorate_img_desc)).getText().toString());
        // The finder's favourites: only Riverside, though Camden is near too.
        RecyclerView list = finder.findViewById(R.id.rvStations);
        finder.findViewById(R.id.btnAllStations).performClick();
        // In the finder, favorate_img is the favourites filter; it is tapped after all stations,
        // so Camden would show if the filter let it through.
        finder.findViewById(R.id.favorate_img).performClick();
        settle();
        assertTrue(rows(list), rows(list).contains("Riverside Service Station 0.3 mi; ") && !rows(list).contains("Camden"));
    }

    @Test
    public void directionsHandTheStationsPositionToTheHost() {
        MplFuelFinderActivity finder = openFinder();
        RecyclerView list = finder.findViewById(R.id.rvStations);
        rows(list);
        // The list is laid out first, so that row 0 has a view holder; its directions button is
        // then clicked.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnGetDirection).performClick();
        Intent chooser = shadowOf(finder).getNextStartedActivity();
        // The finder starts a chooser; the map intent is wrapped in the chooser's EXTRA_INTENT.
        Intent directions = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Row 0 is Riverside, so the query carries its latitude and longitude, the same values
        // used for the static map test below.
        assertEquals("geo:0,0?q=51.5033,-0.1195", directions.getDataString());
    }

    @Test
    public void theStaticMapShowsTheStation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplStaticMapActivity.class);
        intent.putExtra("station_name", "Riverside Service Station");
        intent.putExtra("lat", 51.5033);
        // "lag" is the extra key the map screen reads for longitude, used here as the screen names
        // it.
        intent.putExtra("lag", -0.1195);
        intent.putExtra("is_mobile_pay_enabled", true);
        MplStaticMapActivity map = Robolectric.buildActivity(MplStaticMapActivity.class, intent).setup().get();
        settle();
        assertEquals("Riverside Service Station", ((TextView) map.findViewById(R.id.header_text)).getText().toString());
        // HostMaps.MARKERS holds exactly one marker, at the station's latitude and with its name
        // as the title.
        assertEquals(1, HostMaps.MARKERS.size());
        // Doubles are compared within 1e-9, so a tiny rounding difference in the stored position
        // does not fail the test.
        assertEquals(51.5033, HostMaps.MARKERS.get(0).getPosition().latitude, 1e-9);
        assertEquals("Riverside Service Station", HostMaps.MARKERS.get(0).getTitle());
    }

    @Test
    public void withLocationOffTheLocationScreenAsksForIt() {
        // Overrides the value set in startApp, so the shell's station tab goes to the location
        // screen instead of the finder.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("IS_GEO_LOCATION_SET", false);
        MplBaseActivity shell = MplBaseActivityTest.openShell();
        shell.findViewById(R.id.action_station).performClick();
        // The station tab starts the location screen for a result; the same intent is fed back to
        // the shell below, so that the request matches.
        Intent intent = shadowOf(shell).getNextStartedActivityForResult().intent;
        MplLocationActivity location = Robolectric.buildActivity(MplLocationActivity.class, intent).setup().get();
        location.findViewById(R.id.location_continue_btn).performClick();
        // The continue button asks for fine location first; the test checks the first permission
        // in that request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(location).getLastRequestedPermission().requestedPermissions[0]);
        // Allowed: the screen closes and the shell shows the finder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is made in the shadow first and then reported with the callback, because the
        // screen may check the actual permission state as well as the result array.
        location.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Passing the location screen's result code back to the shell stands in for the system
        // delivering it when that screen closes.
        shadowOf(shell).receiveResult(intent, shadowOf(location).getResultCode(), null);
        settle();
        // The finder is shown as a fragment in the shell's content frame, not as a separate
        // activity.
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MplFuelFinderFragment);
    }
}
