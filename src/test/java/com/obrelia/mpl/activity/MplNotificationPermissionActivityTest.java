package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.idle;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookSdk;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The notification consent after a transaction: the choice is stored and the shell opens. */
@RunWith(RobolectricTestRunner.class)
public class MplNotificationPermissionActivityTest {

    private MplNotificationPermissionActivity screen;

    @Before
    @SuppressWarnings("deprecation")
    public void openScreen() {
        launchApp();
        // The screen's share dialog needs an initialised Facebook SDK, which the app's host starts
        // from the app id that the project does not ship; here it starts with a placeholder id and
        // without running its background calls to Facebook.
        FacebookSdk.setExecutor(task -> { });
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setClientToken("0");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(MplNotificationPermissionActivity.class,
                new Intent().putExtra("TRANSACTION_COUNT", "2")).setup().get();
    }

    private static AlertDialog consent(MplNotificationPermissionActivity screen) {
        screen.findViewById(R.id.notification_permission_continue_btn).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void allowingNotificationsIsStoredAndOpensTheShell() {
        consent(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(PreferenceStore.getInstance(screen).getBoolean("IS_NOTIFY_ALLLOWED"));
        assertEquals(MplBaseActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void refusingIsStoredToo() {
        PreferenceStore.getInstance(screen).putBoolean("IS_NOTIFY_ALLLOWED", true);
        consent(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(PreferenceStore.getInstance(screen).getBoolean("IS_NOTIFY_ALLLOWED"));
        assertEquals(MplBaseActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
