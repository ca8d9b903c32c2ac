package com.pridalia.sdk.android.logging;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonElement;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.backend.Logs;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.pridalia.sdk.android.logging.database.DBHandler;
import com.pridalia.sdk.android.logging.enums.LOG_TYPE;
import com.pridalia.sdk.android.logging.model.AwsConfig;
import com.pridalia.sdk.android.logging.model.UnSyncData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The event logger: events are stored, then sent to the log server of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AWSLogTest {

    private static BackendStandIn backend;
    private Application app;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    @Before
    public void loadTheConfig() {
        AppConfigMap.init();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aLoggedEventIsStoredAndSynced() throws InterruptedException {
        // the log server's address and settings from the app configuration (awsLogger)
        AWSMonitoringManager.init(app, "test", "Bearer log-key");
        AWSLog.i("at Pump.authorise", "pre-authorisation sent");

        // The stored message is the location and the text joined by a newline.
        waitFor(() -> containsMessage(Logs.received(), "at Pump.authorise\npre-authorisation sent"));
        // The row goes once the server has taken the event, so the event count falls to zero.
        waitFor(() -> DBHandler.getInstance(app).getDataCount(LOG_TYPE.EVENT) == 0);
    }

    @Test
    public void aRefusedLogIsKeptForItsRetriesThenDropped() throws InterruptedException {
        // retryCount 1, at a path the log server doesn't serve
        AWSMonitoringManager.init(app, new AwsConfig(backend.origin() + "missing/log", "Bearer log-key", 0, false, 1), "test");
        DBHandler db = DBHandler.getInstance(app);
        AWSLog.w("at Pump.authorise", "first");
        // After the first refused send, the row carries retry count 1.
        waitFor(() -> retries(db) == 1);

        AWSLog.w("at Pump.authorise", "second");
        // the first is dropped after its retry, the second kept for its own
        waitFor(() -> db.getAllLogs(LOG_TYPE.EVENT).size() == 1 && retries(db) == 1);
        // The row that is left is the second event, not the first.
        assertTrue(db.getAllLogs(LOG_TYPE.EVENT).get(0).getPostData().contains("second"));
        // Removes that row so the database is left with no event after the test.
        db.removeItem(db.getAllLogs(LOG_TYPE.EVENT).get(0).getId());
    }

    @Test
    public void aLogStoredWhileABatchIsSentStaysForTheNextSync() {
        DBHandler db = DBHandler.getInstance(app);
        db.addLog("{\"message\":\"first\"}", LOG_TYPE.CRASH);
        // The batch is read before the second row exists, so it holds only the first.
        List<UnSyncData> sent = db.getAllLogs(LOG_TYPE.CRASH);
        db.addLog("{\"message\":\"second\"}", LOG_TYPE.CRASH);
        db.syncLogs(LOG_TYPE.CRASH, sent);
        db.clearAllCrashData();
        List<UnSyncData> left = db.getAllLogs(LOG_TYPE.CRASH);
        // Only the row added after the batch was read is left.
        assertTrue(left.size() == 1 && left.get(0).getPostData().contains("second"));
        db.removeItem(left.get(0).getId());
    }

    private static int retries(DBHandler db) {
        List<UnSyncData> logs = db.getAllLogs(LOG_TYPE.EVENT);
        // Returns -1 for an empty table, so a wait on a retry count of 1 cannot pass before any
        // row exists; otherwise it reads the count of the last row in the list.
        return logs.isEmpty() ? -1 : db.getRetryCount(logs.get(logs.size() - 1).getId());
    }

    private static boolean containsMessage(List<JsonElement> logs, String message) {
        for (JsonElement log : logs) {
            // Each received log is a JSON object, and its whole message field is compared.
            if (message.equals(log.getAsJsonObject().get("message").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s; the condition is then checked once more, so a
        // timeout fails as an assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
