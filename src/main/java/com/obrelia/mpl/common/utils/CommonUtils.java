package com.obrelia.mpl.common.utils;

import com.obrelia.mpl.common.config.ConfigManager;

/**
 * Settings of the app configuration that the bundled logger reads.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** featureFlags.shareLogs: while true, AppLog writes its log file. */
    public static boolean isShareLogsEnabled() {
        return ConfigManager.getBoolean("featureFlags", "shareLogs", false);
    }
}
