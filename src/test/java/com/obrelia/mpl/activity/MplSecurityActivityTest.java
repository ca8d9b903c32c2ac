/*
 * Opens the fingerprint offer after launching the app and checks the stored preferences after each
 * of its two buttons. Accepting writes the opt-in and enabled flags and sets RESULT_OK. Skipping
 * writes its refusal and clears the enabled flag. Both close the screen.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fingerprint offer: the choice is stored and the screen returns to its caller. */
@RunWith(RobolectricTestRunner.class)
public class MplSecurityActivityTest {

    private MplSecurityActivity screen;

    @Before
    public void openOffer() {
        launchApp();
        screen = Robolectric.buildActivity(MplSecurityActivity.class).setup().get();
    }

    @Test
    public void acceptingTheOfferStoresFingerprintSignIn() {
        screen.findViewById(R.id.security_touchid_btn).performClick();

        PreferenceStore prefs = PreferenceStore.getInstance(screen);
        assertTrue(prefs.getBoolean("touch_id_user_pref_key"));
        assertTrue(prefs.getBoolean("TOUCH_ID_ENABLED"));
        // The result code is read from Robolectric's shadow of the finished screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void skippingStoresTheRefusal() {
        // Enabled first, so the false read below proves that skipping cleared the flag rather than
        // never set it.
        PreferenceStore.getInstance(screen).setTouchIdEnabled(true);
        screen.findViewById(R.id.header_right_txt).performClick();

        PreferenceStore prefs = PreferenceStore.getInstance(screen);
        // 2 is the value the skip path writes for the app's touch-id preference.
        assertEquals(2, prefs.getInt("app_touch_id_pref"));
        assertFalse(prefs.getBoolean("TOUCH_ID_ENABLED"));
        assertTrue(screen.isFinishing());
    }
}
