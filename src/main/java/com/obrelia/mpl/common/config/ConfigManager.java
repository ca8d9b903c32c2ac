package com.obrelia.mpl.common.config;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.obrelia.mpl.common.Constants;

import java.util.ArrayList;

/**
 * Reads and writes the shared ConfigMap.ROOT_MAP with no locking. ArrayMap has no internal
 * synchronization, so callers using several threads must coordinate.
 */
public final class ConfigManager {

    private ConfigManager() {}

    /**
     * @param parent Root map key
     * @param key    subkey
     * @return value
     */
    public static String get(String parent, String key) {
        // The cast throws ClassCastException when the parent holds an ArrayList, such as
        // profileCompletionConfigDetailsList.
        ArrayMap<String, String> map = (ArrayMap<String, String>) ConfigMap.ROOT_MAP.get(parent);
        if (map != null) {
            // Only URL keys under network and apiurl under awsLogger go through the transition
            // switch. The parent is compared ignoring case here, but the lookup above is exact, so
            // "Network" finds no map and returns null.
            if (parent.equalsIgnoreCase(Constants.NETWORK) && isUrlKey(key)) {
                return getConfigManager(parent, key);
            } else if (parent.equalsIgnoreCase(Constants.AWS_LOGGER) && isAWSUrlKey(key)) {
                return getConfigManager(parent, key);
            } else {
                return map.get(key);
            }
        }
        // Null for a missing parent. A missing key also yields null from map.get.
        return null;
    }

    /**
     * get String value of provided key
     * @param parent parent key
     * @param key key
     * @param defaultValue defaultValue
     * @return String
     */
    public static String get(String parent, String key, String defaultValue) {
        String value = get(parent, key);
        // An empty string is treated like a missing value.
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Get long value of provided key
     * @param parent parent key
     * @param key key
     * @param defaultValue defaultValue
     * @return long
     */
    public static long getLong(String parent, String key, long defaultValue) {
        String value = get(parent, key);
        // Any other text must be a whole number, or Long.parseLong throws NumberFormatException;
        // "1.5" throws.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return Long.parseLong(value);
    }

    /**
     * get int value of provided key
     * @param parent parent key
     * @param key key
     * @param defaultValue defaultValue
     * @return int
     */
    public static int getInteger(String parent, String key, int defaultValue) {
        String value = get(parent, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Parsed as a float and rounded half up, so "2.5" gives 3 and "5" gives 5. Non-numeric
        // text throws NumberFormatException.
        return Math.round(Float.parseFloat(value));
    }

    /**
     * get Boolean value of provided key
     * @param parent parent key
     * @param key key
     * @param defaultValue defaultValue
     * @return Boolean
     */
    public static boolean getBoolean(String parent, String key, boolean defaultValue) {
        String value = get(parent, key);
        if (!TextUtils.isEmpty(value)) {
            // Only "true", ignoring case, gives true. Any other non-empty text gives false, not
            // the default.
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * get int default zero
     * @param parent parent key
     * @param key key
     * @return int zero
     */
    public static int getInteger(String parent, String key) {
        return getInteger(parent, key, 0);
    }

    /**
     * Optional method to set a value to provided parent and key
     * @param parent parent
     * @param key key
     * @param value value of the key
     */
    public static void set(String parent, String key, String value) {
        // Creates the section if it is absent. If the parent holds an ArrayList, the cast throws.
        ArrayMap<String, String> map = (ArrayMap<String, String>) ConfigMap.ROOT_MAP.get(parent);
        if (map == null) {
            map = new ArrayMap<String, String>();
        }
        map.put(key, value);
        // Needed for a new section. An existing one is the same instance and is already updated.
        ConfigMap.ROOT_MAP.put(parent, map);
    }

    /**
     * get value from Key
     * @param parent parent key
     * @return Arraylist of values
     */
    public static ArrayList<String> get(String parent) {
        // Throws ClassCastException if the parent holds a string section. Returns the live list,
        // so changes made by the caller alter the config.
        ArrayList<String> map = (ArrayList<String>) ConfigMap.ROOT_MAP.get(parent);
        if (map != null) {
            return map;
        }
        return null;
    }

    /**
     *  set Arraylist in the mapping context
     * @param parent parent key
     * @param value values to set
     */
    public static void set(String parent, ArrayList<String> value) {
        // Replaces whatever the parent held, including a string section.
        ConfigMap.ROOT_MAP.put(parent, value);
    }

    /**
     *  Logic for switching to base url val and config url keys
     * @param parent parent key
     * @param key key
     * @return value from the transition map when transition is enabled, else from the parent map
     */
    private static String getConfigManager(String parent, String key) {
        // The flag is read on every call, so changing transitionEnabled through set affects the
        // next lookup.
        boolean value = getBoolean(Constants.FEATURE_FLAGS, Constants.TRANSITION_ENABLED, false);
        // Network keys keep their names in EM_network. For awsLogger, only apiurl is renamed, to
        // awsapiurl.
        if (value && parent.equalsIgnoreCase(Constants.NETWORK)) {
            parent = Constants.EM_Network;
        } else if (value && parent.equalsIgnoreCase(Constants.AWS_LOGGER) && key.equalsIgnoreCase(Constants.AWS_API_URL)) {
            key = Constants.EM_AWS_API_URL;
            parent = Constants.EM_Network;
        }
        ArrayMap<String, String> baseurlMap = (ArrayMap<String, String>) ConfigMap.ROOT_MAP.get(parent);
        if (baseurlMap != null) {
            // The tests and the start point these URLs at the backend stand-in (BackendUrl).
            return BackendUrl.pointAt(baseurlMap.get(key));
        }
        return null;
    }

    /**
     * Method for identify an URL keys from config json
     * @param key key
     * @return true if the key is a URL key
     */
    public static Boolean isUrlKey(String key) {
        // The match is case-sensitive, unlike the parent comparison in get.
        ArrayList<String> array = new ArrayList<String>();
        array.add(Constants.APP_CONFIG_URL);
        array.add(Constants.APP_BASE_URL);
        array.add(Constants.WEB_SOCKET_URL);
        array.add(Constants.VAT_RECEIPT_URL);
        array.add(Constants.PRODUCT_INFO_URL);
        return array.contains(key);
    }

    private static Boolean isAWSUrlKey(String key) {
        ArrayList<String> array = new ArrayList<String>();
        array.add(Constants.AWS_API_URL);
        return array.contains(key);
    }

}
