/*
 * Checks the values PreferenceStore returns for missing keys. It also checks that the store reads
 * and writes the same storage as SharedPreferenceManager, including through an instance obtained
 * with a null context.
 */
package com.obrelia.mpl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrelia.mpl.common.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoreTest {

    @Test
    public void missingKeysReadAsEmptyFalseAndZero() {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());

        // Screens compare USER_ID with "" and "null" without a null check.
        assertEquals("", store.getString("USER_ID"));
        assertFalse(store.getBoolean("IS_FIRST_TIME"));
        assertEquals(0, store.getInt("app_touch_id_pref"));
        assertFalse(store.hasKey("LOG_OUT"));
        // The default applies because the key is absent.
        assertEquals("100", store.getStringOrDefault("PREAUTH", "100"));

        store.putString("PREAUTH", "");
        // A stored empty string is returned as it is, not replaced by the default, and it counts
        // as present.
        assertEquals("", store.getStringOrDefault("PREAUTH", "100"));
        assertTrue(store.hasKey("PREAUTH"));
    }

    @Test
    public void valuesAreSharedWithThePreferenceFileAndSurviveAStoreWithoutContext() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.getInstance(app).putBoolean("IS_FIRST_TIME", true);
        // Written through SharedPreferenceManager and read back below through PreferenceStore,
        // which shows that both use one preference file.
        SharedPreferenceManager.setStringValue(app, "USER_ID", "42");

        // A screen whose context field was never set passes null.
        assertTrue(PreferenceStore.getInstance(null).getBoolean("IS_FIRST_TIME"));
        assertEquals("42", PreferenceStore.getInstance(null).getString("USER_ID"));

        // clearAll on the store shows through SharedPreferenceManager, where the boolean then
        // reads false.
        PreferenceStore.getInstance(app).clearAll();
        assertFalse(SharedPreferenceManager.getBooleanValue(app, "IS_FIRST_TIME"));
    }
}
