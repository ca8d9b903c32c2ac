package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.listeners.StationDataListener;
import com.obrelia.mpl.model.fuelfinder.StationDetails;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.storagehelper.FirstFuelDatabaseHelper;
import com.obrelia.mpl.utils.RequestParams;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The station look-up the finder, the shell and the locating screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {

    private static BackendStandIn backend;
    /** What the listener was told: "failure", or the site IDs of each list handed on. */
    private final List<String> told = new ArrayList<>();
    private MapController controller;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    @Before
    public void pointTheAppAtTheBackend() {
        backend.reset();
        AppConfigMap.init();
        RequestParams.baseUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
        Context context = RuntimeEnvironment.getApplication();
        controller = new MapController(context, FirstFuelDatabaseHelper.getInstance(context));
        controller.setShowProgress(false);
        controller.setShowMap(false);
        controller.setCallback(new StationDataListener() {
            @Override
            public void onStationDetailsReceived(List<StationList> stationList) {
            }

            @Override
            public void onDistanceDataReceived(List<StationList> stationList) {
                StringBuilder ids = new StringBuilder();
                // A null list is iterated as empty, then recorded as "none" rather than as an
                // empty string.
                for (StationList station : stationList == null ? new ArrayList<StationList>() : stationList) {
                    ids.append(station.getSiteId()).append(" ");
                }
                told.add(stationList == null ? "none" : ids.toString().trim());
            }

            @Override
            public void onStationdetailsReceivedFromCarWashFlow(StationDetails stationDetails) {
            }

            @Override
            public void onRequestFailure() {
                told.add("failure");
            }
        });
    }

    /**
     * Waits at most 100 rounds of 20 ms while nothing is recorded; an interrupt during the sleep
     * is put back on the thread instead of being lost.
     */
    private void fetch(double latitude, double longitude) {
        controller.fetchStations(latitude, longitude, null, 16, "", false);
        for (int i = 0; i < 100 && told.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void aNewSearchReplacesTheKeptStationsAnotherAddsToThem() {
        // A fresh search here yields sites 1001 and 1004. After requestStations(true), the next
        // fetch yields only 1002 and 1001 is no longer kept. A plain fetch then adds 1001 back,
        // with its latitude 51.5033, while 1002 stays.
        fetch(51.5007, -0.1246);
        assertEquals("1001 1004", told.remove(0));
        controller.requestStations(true);
        fetch(53.48, -2.245);
        assertEquals("1002", told.remove(0));
        assertNull(controller.getStation("1001"));
        fetch(51.5007, -0.1246);
        assertNotNull(controller.getStation("1002"));
        assertEquals(51.5033, controller.getStation("1001").getLocation().getLat(), 1e-9);
    }

    @Test
    public void aFailedLookUpIsAFailureOrWhileLocatingNoStationNear() {
        RequestParams.baseUrl = "http://127.0.0.1:9/api/";
        fetch(51.5007, -0.1246);
        assertEquals("failure", told.remove(0));
        controller.setLocationIdentificationMode(true);
        fetch(51.5007, -0.1246);
        assertEquals("none", told.remove(0));
    }
}
