package com.sydalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sydalio.stub.SydalioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

/**
 * The localisation SDK through its public calls, as the app makes them: Sydalio.init at the start,
 * Sydalio.update against the stand-in of the SDK's server, the texts of screens, and the gesture
 * that opens draft mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SydalioTest {
    private Application app;
    private SydalioServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new server, and its URL goes into the meta-data below.
        server = SydalioServer.start();
        // The SDK runs fully under Robolectric only when the app's manifest allows it.
        metaData().putBoolean("SydalioRobolectricEnabled", true);
        // The meta-data is written here, before any test calls init itself.
        metaData().putString("SydalioHost", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the static instance so that the next init builds a new one from the next test's
        // meta-data and server.
        ALInternal.resetInstance();
        ALDeviceUtil.resetCachedFlags();
    }

    private Bundle metaData() {
        // The mutable package info is the one the app's package manager hands out, so entries put
        // here are what the SDK reads as manifest meta-data.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // metaData is null when the manifest declares none, so a Bundle is created once and then
        // reused.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        return info.applicationInfo.metaData;
    }

    /** Sydalio.update as EssoApplication calls it; true when the callback heard of new texts. */
    private boolean update() {
        // The SDK skips updates when it sees Robolectric, as on a unit-test machine.
        ALDeviceUtil.robolectricPresent = false;
        // An array because the lambda cannot assign a local; nothing waits here, so the callback
        // has to run before update returns for the result to be seen.
        boolean[] updated = {false};
        Sydalio.update(dataUpdated -> updated[0] = dataUpdated);
        // Set back to null right after the call, so the forced value applies to this update only.
        ALDeviceUtil.robolectricPresent = null;
        return updated[0];
    }

    @Test
    public void updateStoresTheServersNewerTexts() {
        Sydalio.init(app);
        SettingsSource database = ALInternal.getInstance().config;
        // Before any update, the database has no text for this key.
        assertNull(database.getTranslation("ID_SYDALIO_OK", "en"));

        assertTrue(update());
        // The first update sends exactly one request.
        assertEquals(Collections.singletonList("POST /v4/mobile-apps/sdk/mplapp"), server.requests());
        assertEquals("Got it", database.getTranslation("ID_SYDALIO_OK", "en"));
        // The version is kept so that the second update can be checked for raising it by exactly
        // one.
        int version = database.getGroupVersion("main", "en");
        assertTrue(version > 0);
        // Languages the app has no file for yet are known once the server listed them.
        assertTrue(database.hasLanguage("de"));

        // A changed text on the server makes the next update report new texts, store the new value
        // and raise the group version from the kept value by one.
        server.setText("en", "main", "ID_SYDALIO_OK", "Understood");
        assertTrue(update());
        assertEquals("Understood", database.getTranslation("ID_SYDALIO_OK", "en"));
        assertEquals(version + 1, database.getGroupVersion("main", "en"));
    }

    @Test
    public void screenTextsComeFromTheDatabaseBeforeTheAppsResources() {
        Sydalio.init(app);
        // Before the update, the app's own resource text is returned.
        assertEquals("OK", Sydalio.getStringNoDefaultValue(app, R.string.ID_SYDALIO_OK));
        assertTrue(update());

        assertEquals("Got it", Sydalio.getStringNoDefaultValue(app, R.string.ID_SYDALIO_OK));
        // The plugin's entry point, given Resources, reads the same database.
        assertEquals("Got it", $InternalALPlugin.getStringNoDefaultValue(app.getResources(), R.string.ID_SYDALIO_OK));
        // A text the database lacks falls back to the app's resource.
        assertEquals("Error", Sydalio.getStringNoDefaultValue(app.getResources(), R.string.ID_SYDALIO_TITLE_ERROR));
        // The extra argument does not appear in the text returned here.
        assertEquals("Close the app now to enable draft mode?", Sydalio.getStringNoDefaultValue(app,
                R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_CLOSE_APPLICATION_QUESTION, "enable"));

        TextView label = new TextView(app);
        Sydalio.setText(label, R.string.ID_SYDALIO_OK);
        assertEquals("Got it", label.getText().toString());
        // A layout inflated through the wrapped context gets its android:text from the database.
        View loading = LayoutInflater.from(Sydalio.wrap(app)).inflate(R.layout.loading, null);
        assertEquals("Please wait", ((TextView) loading.findViewById(R.id.loadingText)).getText().toString());
    }

    /** One tar record: the name, size and type fields of its header, then its data in whole blocks. */
    private static void tarRecord(ByteArrayOutputStream tar, String name, char type, byte[] data) {
        // Builds a 512-byte header with the name at offset 0, the size at offset 124 and the type
        // flag at offset 156, and leaves every other header field zero.
        byte[] header = new byte[512];
        System.arraycopy(name.getBytes(), 0, header, 0, name.length());
        // The size is written as 11 octal digits: 5 bytes of data give "00000000005".
        System.arraycopy(String.format("%011o", data.length).getBytes(), 0, header, 124, 11);
        header[156] = (byte) type;
        tar.write(header, 0, 512);
        tar.write(data, 0, data.length);
        // Pads to the next 512-byte boundary: 5 data bytes need 507 zero bytes, and 0 data bytes
        // need none because of the outer % 512.
        tar.write(new byte[512], 0, (512 - data.length % 512) % 512);
    }

    @Test
    public void aDirectoryRecordBeforeTheSettingsIsMadeForItsLanguageFile() throws Exception {
        Sydalio.init(app);
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        // The directory record comes before the settings file; in tar, type '5' marks a directory
        // and '0' a regular file.
        tarRecord(tar, "proj/", '5', new byte[0]);
        tarRecord(tar, "app.sydalio", '0', "{\"_id\":\"proj\",\"baseLanguage\":\"en\",\"__v\":1}".getBytes());
        tarRecord(tar, "proj/en.db", '0', "texts".getBytes());
        byte[] bytes = tar.toByteArray();
        ArchiveLoader loader = new ArchiveLoader(app, ALInternal.getInstance().deviceUtil, "unused");

        // extractArchive takes the stream, its length and the wanted languages, and returns the
        // languages it extracted; the file lands under the project's directory in baseDir.
        assertEquals(Collections.singleton("en"), loader.extractArchive(new ByteArrayInputStream(bytes), bytes.length,
                new HashSet<>(Collections.singleton("en"))));
        assertTrue(new File(loader.baseDir, "proj/en.db").isFile());
    }

    @Test
    public void aMenuItemsTitleNamesItsIdWhateverTheAttributesOrder() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The title "$id" stands for the item's id, and here id comes after title in the attribute
        // list.
        parser.setInput(new StringReader("<item title=\"$id\" id=\"action_help\"/>"));
        // Moves the parser onto the start tag, whose attributes MenuModel reads.
        parser.next();
        assertEquals("action_help", new MenuModel(parser).getTitle());
    }

    @Test
    public void debugMessagesReachTheDebugLogAtLevelDebug() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer straight away.
        System.setOut(new PrintStream(printed, true));
        // Makes the debug log print to System.out, where the test captures it.
        DebugLog.printToStdout = true;
        SydalioLog.setLogLevel(Log.DEBUG);
        SydalioLog.debug("Current language already is %s", "de");
        // The log level and System.out are restored before the assertion runs.
        SydalioLog.setLogLevel(Log.INFO);
        System.setOut(out);
        // The expected line is the level letter, a slash, the tag, a colon and then the formatted
        // message.
        assertTrue(printed.toString().contains("D/Sydalio: Current language already is de"));
    }

    /** Holds four fingers on the screen for the five seconds that open the draft-mode dialog. */
    private Dialog holdFourFingers(Activity activity) {
        // Only the pointer-down is sent and no finger is lifted, so the 5 s idle on the main
        // looper's clock lets the delayed dialog appear.
        touchFourFingers(activity, MotionEvent.ACTION_POINTER_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ShadowDialog.getLatestDialog();
    }

    private void touchFourFingers(Activity activity, int pointerAction) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[4];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[4];
        for (int i = 0; i < 4; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit 100 px apart on one row, at x = 0, 100, 200 and 300.
            coords[i].x = 100 * i;
            coords[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer index 3 in the action marks the fourth finger as the one going down or up.
        int action = pointerAction | (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The arguments after the coords are meta state 0, button state 0, x and y precision 1,
        // device 0, edge flags 0, source 0 and flags 0.
        Sydalio.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 4, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0), activity);
    }

    @Test
    public void fourFingersLiftedAtOnceOpenNoDialog() {
        metaData().putBoolean("SydalioDraftModeEnabled", true);
        Sydalio.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        touchFourFingers(activity, MotionEvent.ACTION_POINTER_DOWN);
        // Lifting right after the press ends the hold, so even 6 s of idling shows no dialog.
        touchFourFingers(activity, MotionEvent.ACTION_POINTER_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void draftModeOpensOnlyAsTheSettingsAllow() {
        metaData().putBoolean("SydalioDraftModeEnabled", false);
        Sydalio.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With draft mode off in the meta-data, the hold opens nothing.
        assertNull(holdFourFingers(activity));

        // The instance is cleared so that the next init reads the changed meta-data.
        ALInternal.resetInstance();
        metaData().putBoolean("SydalioDraftModeEnabled", true);
        Sydalio.init(app);
        Dialog pinDialog = holdFourFingers(activity);
        assertNotNull(pinDialog);
        assertTrue(pinDialog.isShowing());
        assertEquals("Enable draft mode", ((TextView) pinDialog.findViewById(R.id.enable_draft_mode_dialog_title)).getText().toString());

        // The PIN is the start of the project's secret; a wrong one keeps the dialog open.
        EditText pin = pinDialog.findViewById(R.id.sydalio_password);
        // A wrong PIN keeps the dialog open and sets the error on the input layout.
        pin.setText("0000");
        pinDialog.findViewById(R.id.enable_draft_mode_dialog_action_ok).performClick();
        assertTrue(pinDialog.isShowing());
        assertEquals("Wrong PIN", ((TextInputLayout) pinDialog.findViewById(R.id.text_input_layout)).getError().toString());

        pin.setText("5C7E");
        pinDialog.findViewById(R.id.enable_draft_mode_dialog_action_ok).performClick();
        // Idled so that anything queued by the click runs before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        // The PIN dialog is followed by a separate confirmation dialog, which is showing.
        assertTrue(confirmation != pinDialog && confirmation.isShowing());
        assertEquals("Close the app now to enable draft mode?", ((TextView) confirmation.findViewById(
                R.id.enable_draft_mode_confirmation_close_application_question)).getText().toString());
    }
}
