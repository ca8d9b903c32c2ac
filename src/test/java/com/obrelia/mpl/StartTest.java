/*
 * Drives the app's opening screens under Robolectric, one activity per test, and checks which
 * screen each one starts next. The helper next moves the main looper's clock on and then takes the
 * next started intent, so a timed hand-off shows up only once its delay has passed. The tutorial's
 * state is kept in PreferenceStore under IS_FIRST_TIME, where true means it has been seen.
 */
package com.obrelia.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplSplashScreenActivity;
import com.obrelia.mpl.activity.MplTutorialActivity;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: launcher, splash, the tutorial on a first run, then the main shell. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs once, before any activity is built, so MainActivity's network setup finds the backend
     * already listening.
     */
    @BeforeClass
    public static void startBackend() {
        BackendStandIn.start();
    }

    /** The screen that the activity opened, after the clock moved on by the given time. */
    private static String next(Activity activity, Duration after) {
        // idleFor runs every task due within the given time; Duration.ZERO runs only what is
        // already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(after);
        // getNextStartedActivity removes the intent it returns, so each call sees only screens
        // started since the previous call; null means none was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bootSetsTheSdkUpAndOpensTheSplash() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(FirstFuelApplication.getInstance().getSdkConfig().isR1FeaturesEnabled());
        // The network setup points the request settings at the backend stand-in.
        assertEquals(BackendStandIn.start().url(), RequestParams.baseUrl);
        assertEquals(MplSplashScreenActivity.class.getName(), next(main, Duration.ZERO));
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashOpensTheTutorialOnAFirstRun() {
        Activity splash = Robolectric.buildActivity(MplSplashScreenActivity.class).setup().get();
        // The splash's hand-off falls after 2900 ms and by 3100 ms: at 2900 nothing has started,
        // and 200 ms more brings the tutorial.
        assertEquals(null, next(splash, Duration.ofMillis(2900)));
        assertEquals(MplTutorialActivity.class.getName(), next(splash, Duration.ofMillis(200)));
    }

    @Test
    public void skippingTheTutorialMarksItDoneAndOpensTheShell() {
        Activity tutorial = Robolectric.buildActivity(MplTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.header_right_txt).performClick();
        assertTrue(PreferenceStore.getInstance(tutorial).getBoolean("IS_FIRST_TIME"));
        assertEquals(MplBaseActivity.class.getName(), next(tutorial, Duration.ZERO));
    }

    @Test
    public void theTutorialOffersNextUntilItsLastPageAndDoneThere() {
        Activity tutorial = Robolectric.buildActivity(MplTutorialActivity.class).setup().get();
        assertTrue(tutorial.findViewById(R.id.next_btn).isShown());
        assertFalse(tutorial.findViewById(R.id.done_btn).isShown());
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        // Passing false jumps to the last page without a scroll animation, so the buttons change
        // at once without idling the looper.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        assertFalse(tutorial.findViewById(R.id.next_btn).isShown());
        assertTrue(tutorial.findViewById(R.id.done_btn).isShown());
    }

    @Test
    public void aLaterStartGoesStraightToTheShell() {
        Activity splash = Robolectric.buildActivity(MplSplashScreenActivity.class).setup().get();
        // The flag is set after setup but before the 3 s have passed, so the splash sends a
        // returning user straight to the shell.
        PreferenceStore.getInstance(splash).putBoolean("IS_FIRST_TIME", true);
        assertEquals(MplBaseActivity.class.getName(), next(splash, Duration.ofSeconds(3)));
    }
}
