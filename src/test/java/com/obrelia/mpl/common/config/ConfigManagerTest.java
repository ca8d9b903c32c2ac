/*
 * Checks ConfigManager's section-and-key reads over the map that AppConfigMap.init loads before
 * each test. NETWORK's base URL must equal the EM_Network one as loaded, and differ once
 * TRANSITION_ENABLED is set to false. The typed getters must fall back only when a key is missing.
 */
package com.obrelia.mpl.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obrelia.mpl.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    @Before
    public void setUp() {
        // Runs before every test, so the map is loaded before any get or set.
        AppConfigMap.init();
    }

    @Test
    public void urlKeysFollowTheTransitionSwitch() {
        // The sections' own values: the backend setting (BackendUrl) points both at one server.
        String backend = System.clearProperty(BackendUrl.PROPERTY);
        String transitionUrl = ConfigManager.get(Constants.EM_Network, Constants.APP_BASE_URL);
        assertEquals(transitionUrl, ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL));

        ConfigManager.set(Constants.FEATURE_FLAGS, Constants.TRANSITION_ENABLED, "false");
        String networkUrl = ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL);
        assertFalse(transitionUrl.equals(networkUrl));
        ConfigManager.set(Constants.FEATURE_FLAGS, Constants.TRANSITION_ENABLED, "true");
        // clearProperty returns null when the property was never set, and System.setProperty
        // throws on a null value, hence the check.
        if (backend != null) {
            System.setProperty(BackendUrl.PROPERTY, backend);
        }
    }

    @Test
    public void typedReadsFallBackOnlyWhenTheValueIsMissing() {
        // A present value is parsed from its string: sessionTimeoutInterval reads 900, so the
        // default 0 is not used.
        assertEquals(900, ConfigManager.getInteger("framework", "sessionTimeoutInterval", 0));
        assertEquals(7, ConfigManager.getInteger("framework", "noSuchKey", 7));
        assertNull(ConfigManager.get("noSuchSection", "key"));
        // Only "true" reads as true; other text gives false rather than the default.
        ConfigManager.set("framework", "flag", "yes");
        assertFalse(ConfigManager.getBoolean("framework", "flag", true));
    }
}
