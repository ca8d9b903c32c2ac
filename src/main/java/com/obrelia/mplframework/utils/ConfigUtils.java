package com.obrelia.mplframework.utils;

import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.ConfigManager;

/**
 * Reads of the app config (ConfigManager) that the key, URL and 3-D Secure code share.
 */
public class ConfigUtils {

    private ConfigUtils() {
    }

    /** featureFlags.transitionEnabled: while true, keys and URLs are taken from the transition set. */
    public static boolean getTransitionEnabled() {
        return ConfigManager.getBoolean(Constants.FEATURE_FLAGS, Constants.TRANSITION_ENABLED, false);
    }

    public static String getConfigManager(String section, String key) {
        return ConfigManager.get(section, key);
    }

    /** The 3-D Secure message version that new transactions ask for (framework.quavavioMessageVersion). */
    public static String getQuavavioMessageVersion() {
        return ConfigManager.get("framework", "quavavioMessageVersion");
    }
}
