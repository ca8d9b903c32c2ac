package com.ab.android.appconfig.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Helpers of the app-config client.
 */
public final class AppConfigUtils {

    private AppConfigUtils() {
    }

    /**
     * The items of a list section as ConfigManager keeps them: one JSON text per item (the form of
     * AppConfigMap's profileCompletionConfigDetailsList).
     */
    public static ArrayList<String> parseArrayObject(JsonArray array) {
        ArrayList<String> items = new ArrayList<>();
        for (JsonElement item : array) {
            items.add(item.toString());
        }
        return items;
    }
}
