package com.obrelia.mpl.utils;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device description that loyalty and payment requests carry to help the backend spot fraud:
 * a small JSON document of the device's make, system, screen, locale and time zone.
 */
public class DeviceFingerprint {

    private DeviceFingerprint() {
    }

    /**
     * The description as UTF-8 JSON bytes; callers Base64 it into their requests.
     */
    public static byte[] collect(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        JSONObject data = new JSONObject();
        try {
            data.put("deviceId", Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID));
            data.put("manufacturer", Build.MANUFACTURER);
            data.put("model", Build.MODEL);
            data.put("osVersion", Build.VERSION.RELEASE);
            data.put("sdkInt", Build.VERSION.SDK_INT);
            data.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            data.put("locale", Locale.getDefault().toString());
            data.put("timeZone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            Logger2.logError("DeviceFingerprint", e);
            return null;
        }
        return data.toString().getBytes(StandardCharsets.UTF_8);
    }
}
