/*
 * Drives the maintenance page with Robolectric's paused main looper, moving its clock 30 s at a
 * time so that each scheduled check runs on demand. The first test points the shared static
 * RequestParams.baseUrl at a closed port and lets one check fail. It then restores the address so
 * that the next check succeeds and opens the shell. The other two tests check what is left once
 * the screen is continued past and destroyed, or paused early: no later check opens the shell, and
 * no connectivity receiver stays registered.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.idle;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The maintenance page asks for the customer's details every 30 s until the backend answers. */
@RunWith(RobolectricTestRunner.class)
public class MplServerDownActivityTest {

    @Test
    public void itRetriesUntilTheBackendAnswersThenOpensTheShell() throws InterruptedException {
        signIn(launchApp());
        // Kept for restoring below; baseUrl is static, so every request the app builds reads it.
        String backendUrl = RequestParams.baseUrl;
        // Nothing listens on the discard port: the backend is down.
        RequestParams.baseUrl = "http://127.0.0.1:9/api/";
        MplServerDownActivity screen = Robolectric.buildActivity(MplServerDownActivity.class).setup().get();

        // Advancing 30 s fires the first check. Its request runs on another thread, so the sleep
        // gives it time to fail, and idle runs the callback it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        RequestParams.baseUrl = backendUrl;
        // The next 30 s fires a second check, this time against the real address, and its success
        // starts the shell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(MplBaseActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void afterContinueNoQueuedCheckOpensTheShellAgain() throws InterruptedException {
        signIn(launchApp());
        ActivityController<MplServerDownActivity> screen = Robolectric.buildActivity(MplServerDownActivity.class).setup();
        screen.get().findViewById(R.id.location_continue_btn).performClick();
        assertEquals(MplBaseActivity.class.getName(), nextScreen(screen.get()).getComponent().getClassName());
        // Destroyed, so a check still queued would run after the screen is gone.
        screen.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        idle();
        // Nothing started after the destroy: no queued check reopened the shell.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void pausedBeforeItsReceiverIsRegisteredItLeavesNoneRegistered() {
        signIn(launchApp());
        // Paused straight after setup, before the 30 s pass below.
        Robolectric.buildActivity(MplServerDownActivity.class).setup().pause();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }
}
