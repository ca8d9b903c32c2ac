/*
 * Runs the cookie consent screen and its manage-options screen in Robolectric. It checks what each
 * button stores in PreferenceStore, which events it posts on the default EventBus, and which
 * screen it opens next. The first test registers the test instance itself, so onEvent records the
 * consent flags already stored when each SettingsOptionEvent arrives. The teardown unregisters it,
 * so later tests are not delivered to this instance.
 */
package com.obrelia.mplframework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrelia.mpl.TestApplication;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.events.SettingsOptionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The cookie consent screen, opened as the host opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MplCookieSettingActivityTest {

    /** What each consent event saw stored when it came: "option:FUNCTIONAL:ANALYTICS_PERFORMANCE". */
    private final List<String> events = new ArrayList<>();

    /**
     * With the default posting thread mode, this runs inside post(), so it records exactly what
     * was stored at that moment.
     */
    @Subscribe
    public void onEvent(SettingsOptionEvent event) {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Records as option:FUNCTIONAL:ANALYTICS_PERFORMANCE.
        events.add(event.getOption() + ":" + store.getBoolean("FUNCTIONAL") + ":" + store.getBoolean("ANALYTICS_PERFORMANCE"));
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void acceptAllStoresTheConsentAndOpensTheTutorialOnTheFirstRun() {
        // Registered before the screen starts, so events posted during its setup are also caught.
        EventBus.getDefault().register(this);
        Activity screen = Robolectric.setupActivity(MplCookieSettingActivity.class);

        screen.findViewById(R.id.button_accept_all).performClick();

        PreferenceStore store = PreferenceStore.getInstance(screen);
        // Accept, reject and saving managed options all store the same OPTED flag.
        assertEquals("OPTED", store.getString("OPT_IN_OUT_FLAG"));
        assertTrue(store.getBoolean("FUNCTIONAL"));
        assertTrue(store.getBoolean("ANALYTICS_PERFORMANCE"));
        // each event comes once its own setting is stored, before the next one is
        assertEquals("[100:true:false, 101:true:true]", events.toString());
        // IS_FIRST_TIME is unset, which reads as false, so accepting leads to the tutorial.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.obrelia.mpl.activity.MplTutorialActivity", next.getComponent().getClassName());
        // The consent screen finishes itself after opening the next screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectAllStoresTheRefusalAndOpensTheDashboardOnceTheTutorialWasSeen() {
        // A true IS_FIRST_TIME stands for a tutorial already seen, which sends the user to the
        // dashboard instead.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("IS_FIRST_TIME", true);
        // FUNCTIONAL starts out true, so the rejection is shown to overwrite an earlier consent.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FUNCTIONAL", true);
        Activity screen = Robolectric.setupActivity(MplCookieSettingActivity.class);

        screen.findViewById(R.id.button_reject_all).performClick();

        PreferenceStore store = PreferenceStore.getInstance(screen);
        assertEquals("OPTED", store.getString("OPT_IN_OUT_FLAG"));
        assertFalse(store.getBoolean("FUNCTIONAL"));
        assertFalse(store.getBoolean("ANALYTICS_PERFORMANCE"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.obrelia.mpl.activity.MplBaseActivity", next.getComponent().getClassName());
    }

    @Test
    public void theManagedOptionsStoreEachChoiceOnItsOwn() {
        Activity screen = Robolectric.setupActivity(MplCookieSettingActivity.class);
        // The manage-options link opens its own activity; the intent is captured so it can be
        // built below.
        screen.findViewById(R.id.text_manage_options).performClick();
        Intent manage = shadowOf(screen).getNextStartedActivity();
        assertEquals(MplManageCookieActivity.class.getName(), manage.getComponent().getClassName());

        // Built from the captured intent, so the screen gets the same extras the consent screen
        // sent.
        Activity options = Robolectric.buildActivity(MplManageCookieActivity.class, manage).setup().get();
        // Only the performance switch is flipped, so after saving, analytics reads true while
        // functional stays false.
        options.findViewById(R.id.switch_performance).performClick();
        options.findViewById(R.id.button_save_options).performClick();

        PreferenceStore store = PreferenceStore.getInstance(options);
        assertEquals("OPTED", store.getString("OPT_IN_OUT_FLAG"));
        assertFalse(store.getBoolean("FUNCTIONAL"));
        assertTrue(store.getBoolean("ANALYTICS_PERFORMANCE"));
        // Saving the options closes the screen.
        assertTrue(options.isFinishing());
    }
}
