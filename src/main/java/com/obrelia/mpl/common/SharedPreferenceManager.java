/*
 * Reads and writes single values in one private preferences file, and every call uses that same
 * file whatever Context is passed. When a key is absent, the getters fall back to false, 0 or the
 * caller's default. The setters and removeSharedPref each open their own editor and apply it.
 */
package com.obrelia.mpl.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    /**
     * All reads and writes go through this file name, so changing it leaves values stored under
     * the old name out of reach.
     */
    private static final String sPreferenceFileName = "firstfuel";

    private SharedPreferenceManager() {
        // This utility class is not publicly instantiable
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static int getIntValue(Context context, String key) {
        return getSharedPreferences(context).getInt(key, 0);
    }

    public static android.content.SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(sPreferenceFileName, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void removeSharedPref(Context context, String key) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(key);
        // apply updates the in-memory values at once and writes to disk in the background. A get
        // that follows sees the change, but no write failure is reported.
        editor.apply();
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
