/*
 * Tests the app-configuration path end to end under Robolectric. A fetch made through
 * AppConfigServiceManager or through the sync framework ends in the callback, which puts each
 * outcome as a string on a blocking queue that the tests poll with a timeout. The backend is
 * started once for the class. Before each test, AppConfigMap.init resets the in-memory defaults
 * and the application context is set; after each test the defaults are reset again, so one test's
 * values don't reach the next. Several tests empty ConfigMap.ROOT_MAP to act as a fresh start, so
 * that ConfigManager has to read from the stored config.
 */
package com.ab.android.appconfig.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.ab.android.appconfig.db.AppConfigDAO;
import com.ab.android.appconfig.service.request.AppConfigRequest;
import com.ab.android.appconfig.service.transaction.AppConfigApiCallBack;
import com.ab.android.appconfig.service.transaction.AppConfigTask;
import com.ab.android.appconfig.utils.AppConfigParseJson;
import com.ab.framework.android.network.transaction.TaskFlowEngine;
import com.ab.framework.android.network.transaction.TaskManager;
import com.ab.framework.android.network.transaction.sync.SyncAdapter;
import com.ab.framework.android.network.transaction.sync.SyncTaskRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.ContextUtils;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.common.config.ConfigMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/** The app configuration: fetched from the backend stand-in, kept in Room, read into ConfigManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigServiceManagerTest {

    /**
     * Shared by the whole class; in the failure test its origin is used to build a path that does
     * not exist.
     */
    private static BackendStandIn backend;
    /** What the fetch reports: "stored" or the error messages. */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    /**
     * Both the success and the error path end on the queue, so a poll that returns null means
     * nothing was reported in time; String.valueOf turns a null message into "null" because the
     * queue does not accept null.
     */
    private final AppConfigApiCallBack callBack = new AppConfigApiCallBack() {
        @Override
        public void onDBUpdateSuccess() {
            reports.add("stored");
        }

        @Override
        public void onError(String message) {
            reports.add(String.valueOf(message));
        }
    };

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    @Before
    public void startTheApp() {
        // what EssoApplication does before the config is read
        AppConfigMap.init();
        ContextUtils.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreTheDefaults() {
        // Resetting after the test keeps the values it fetched or stored out of the in-memory map
        // the next test starts from.
        AppConfigMap.init();
    }

    @Test
    public void theFetchedConfigIsStoredAndReadAtTheNextStart() throws InterruptedException {
        // as the framework's splash (AppConfigUtils, not in the build) asks for it
        AppConfigServiceManager.requestForAppConfigWithCallBack(callBack, ConfigManager.get("network", "appConfigUrl"));
        // Waits up to 20 seconds for the network call and the database write; a null here means
        // neither success nor error was reported.
        assertEquals("stored", reports.poll(20, TimeUnit.SECONDS));

        // the next start: nothing in memory, MainActivity reads the stored config (the served
        // values, not AppConfigMap's defaults of 900, false and eight rows)
        ConfigMap.ROOT_MAP = new ArrayMap<>();
        // Reads the stored rows back into ConfigManager; since ROOT_MAP was emptied just above,
        // any value found must have come from storage.
        AppConfigTask.updateAppConfigValues();
        assertEquals("1200", ConfigManager.get("framework", "sessionTimeoutInterval"));
        assertEquals("true", ConfigManager.get("featureFlags", "shareLogs"));
        // The list holds one JSON string per row, so its size counts rows: 3 served rows against
        // the 8 default ones.
        assertEquals(3, ConfigManager.get("profileCompletionConfigDetailsList").size());
        assertTrue(ConfigManager.get("profileCompletionConfigDetailsList").get(0).contains("\"field\":\"emailverified\""));
    }

    @Test
    public void aSyncRequestPassesTheSyncFrameworkAndRunsItsTask() throws InterruptedException {
        AppConfigTask task = new AppConfigTask();
        task.setConfigApiCallBack(callBack);
        // The same id 7 is set as the transaction id below, which ties the request to this task.
        TaskManager.getInstance().registerTask(7, task);
        SyncTaskRequest.Builder<AppConfigRequest> builder = new SyncTaskRequest.Builder<>();
        builder.setTransactionID(7);
        builder.setWorkFlow(TaskFlowEngine.Builder.buildNetworkThenStoreCacheWorkFlow());
        builder.setTransactionRequest(new AppConfigRequest());
        // The request travels only as this Bundle of extras, as a real sync request would.
        Bundle extras = builder.build().getSyncAdapterReqeustBundle();
        Account account = new Account("ann@example.com", "com.obrelia.mpl");

        // Robolectric only records requestSync, so the adapter's onPerformSync is called directly
        // with the same account, authority and extras.
        ContentResolver.requestSync(account, "com.obrelia.mpl.sync", extras);
        new SyncAdapter(RuntimeEnvironment.getApplication(), true, false).onPerformSync(account, extras, "com.obrelia.mpl.sync", null, new SyncResult());
        assertEquals("stored", reports.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void aFeatureFlagThatIsNullIsLeftOutAndTheRestIsParsed() {
        // A JSON null flag is dropped rather than stored as text: of the two flags only shareLogs
        // remains, so the map size is 1.
        JsonObject body = JsonParser.parseString("{\"framework\":{},\"featureFlags\":{\"shareLogs\":true,\"newOffers\":null}}")
                .getAsJsonObject();
        ArrayMap<String, String> flags = AppConfigParseJson.appConfigParsedData(Response.success(body)).get("featureFlags");
        assertEquals("true", flags.get("shareLogs"));
        assertEquals(1, flags.size());
    }

    @Test
    public void aFailedFetchKeepsTheStoredConfig() throws InterruptedException {
        // Stores one framework value, 600, and empties the in-memory map, so the database is the
        // only place that value can come from.
        ArrayMap<String, String> framework = new ArrayMap<>();
        framework.put("sessionTimeoutInterval", "600");
        ArrayMap<String, ArrayMap<String, String>> stored = new ArrayMap<>();
        stored.put("framework", framework);
        AppConfigDAO.getInstance().saveAppConfigParams(stored);
        ConfigMap.ROOT_MAP = new ArrayMap<>();

        // The path missing/ under the backend's origin answers 404, which is reported as its
        // reason phrase "Not Found".
        AppConfigServiceManager.requestForAppConfigWithCallBack(callBack, backend.origin() + "missing/");
        assertEquals("Not Found", reports.poll(20, TimeUnit.SECONDS));
        // the failure is reported once, not again as a parse error
        assertNull(reports.poll(2, TimeUnit.SECONDS));
        // The stored 600 is still read, and a count of 1 shows that the failed fetch neither added
        // to nor removed from what was saved above.
        assertEquals("600", ConfigManager.get("framework", "sessionTimeoutInterval"));
        assertEquals(1, AppConfigDAO.getInstance().getAllAppConfigData().size());
    }
}
