package com.obrelia.mpl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.biometric.BiometricManager;

import com.obrelia.mpl.common.SharedPreferenceManager;

/**
 * The app's stored settings: a wrapper over the one private preference file of
 * {@link SharedPreferenceManager}, so values written through either are read through both.
 * Missing keys read as "", false or 0.
 */
public class PreferenceStore {

    private static PreferenceStore sInstance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = SharedPreferenceManager.getSharedPreferences(context);
    }

    /**
     * Each call with a context wraps that context's application; a null context (a screen that
     * never set its own) gets the store of the last call.
     */
    public static PreferenceStore getInstance(Context context) {
        if (context != null) {
            sInstance = new PreferenceStore(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 2 when the device can verify a strong biometric now, 1 when it has the hardware but nothing
     * enrolled, 0 otherwise. Fingerprint prompts start only at 2.
     */
    public static int getBiometricStatus(Context context) {
        switch (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return 2;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return 1;
            default:
                return 0;
        }
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * defaultValue is returned only when the key is absent.
     */
    public String getStringOrDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * True once the key has been written, whatever its value.
     */
    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    /**
     * The user's choice of fingerprint sign-in (TOUCH_ID_ENABLED).
     */
    public void setTouchIdEnabled(boolean enabled) {
        putBoolean("TOUCH_ID_ENABLED", enabled);
    }

    /**
     * Removes every stored value (a logout).
     */
    public void clearAll() {
        preferences.edit().clear().apply();
    }
}
