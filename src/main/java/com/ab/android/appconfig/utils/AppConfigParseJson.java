/*
 * Turns the config response body into a map from section name to a flat map of string values. The
 * framework and featureFlags sections are required. The other sections are optional and are left
 * as empty maps when absent. The profile-completion array is kept as raw JSON text under its own
 * key and is also pushed straight into ConfigManager. All eight sections are always put, so a map
 * that is returned is never empty.
 */
package com.ab.android.appconfig.utils;

import androidx.collection.ArrayMap;

import com.obrelia.mpl.common.config.ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import retrofit2.Response;

public class AppConfigParseJson {

    /**
     * Any exception, such as a missing required section or a non-primitive value, propagates to
     * the caller, where fetchFromService catches it.
     */
    public static ArrayMap<String, ArrayMap<String, String>> appConfigParsedData(Response<JsonObject> response) {
        ArrayMap<String, ArrayMap<String, String>> appConfig = new ArrayMap<>();
        // Each of these starts empty and stays empty if its section is absent from the body.
        final ArrayMap<String, String> profileCompletionData = new ArrayMap<>();
        final ArrayMap<String, String> splashData = new ArrayMap<>();
        final ArrayMap<String, String> inAppRatingData = new ArrayMap<>();
        final ArrayMap<String, String> socialShareData = new ArrayMap<>();
        final ArrayMap<String, String> medalliaDATA = new ArrayMap<>();
        final ArrayMap<String, String> networkData = new ArrayMap<>();

        // getAsJsonObject returns null for an absent member, so if either section is missing, the
        // toString call below throws.
        JsonElement framework = response.body().getAsJsonObject(AppConfigConstants.FRAMEWORK);
        JsonElement featureFlags = response.body().getAsJsonObject(AppConfigConstants.FEATURE_FLAGS);
        JsonParser parser = new JsonParser();
        // The round trip through text yields a separate JsonObject to iterate over.
        JsonObject frameWork = parser.parse(framework.toString()).getAsJsonObject();
        final ArrayMap<String, String> feeFrameWork = new ArrayMap<>();
        for (final Map.Entry<String, JsonElement> entry : frameWork.entrySet()) {
            // Drops entries whose value is a JSON null.
            if (!entry.getValue().isJsonNull()) {
                // Numbers and booleans become their text. For example, 30 becomes "30" and true
                // becomes "true".
                feeFrameWork.put(entry.getKey(), entry.getValue().getAsString());
            }
        }

        JsonObject feature = parser.parse(featureFlags.toString()).getAsJsonObject();
        final ArrayMap<String, String> feeFeature = new ArrayMap<>();
        for (final Map.Entry<String, JsonElement> entry : feature.entrySet()) {
            // Drops entries whose value is a JSON null. getAsString throws on a nested object here.
            if (!entry.getValue().isJsonNull()) {
                feeFeature.put(entry.getKey(), entry.getValue().getAsString());
            }
        }

        // Unlike the two loops above, these loops have no JSON-null check, so a null value inside
        // an optional section throws from getAsString.
        if (response.body().has(AppConfigConstants.SPLASH_AND_FORCE_UPGRADE)) {
            JsonObject featureJson = parser.parse(response.body().getAsJsonObject(AppConfigConstants.SPLASH_AND_FORCE_UPGRADE).toString()).getAsJsonObject();
            for (final Map.Entry<String, JsonElement> entry : featureJson.entrySet()) {
                splashData.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        if (response.body().has(AppConfigConstants.IN_APP_RATING)) {
            JsonObject featureJson = parser.parse(response.body().getAsJsonObject(AppConfigConstants.IN_APP_RATING).toString()).getAsJsonObject();
            for (final Map.Entry<String, JsonElement> entry : featureJson.entrySet()) {
                inAppRatingData.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        if (response.body().has(AppConfigConstants.MEDALLIA)) {
            JsonObject featureJson = parser.parse(response.body().getAsJsonObject(AppConfigConstants.MEDALLIA).toString()).getAsJsonObject();
            for (final Map.Entry<String, JsonElement> entry : featureJson.entrySet()) {
                medalliaDATA.put(entry.getKey(), entry.getValue().getAsString());
            }
        }

        // These keys are later loaded into ConfigManager under the same "network" feature that
        // AppConfigTask reads its default base URL from.
        if (response.body().has(AppConfigConstants.NETWORK)) {
            JsonObject networkElement = parser.parse(response.body().getAsJsonObject(AppConfigConstants.NETWORK).toString()).getAsJsonObject();
            for (final Map.Entry<String, JsonElement> entry : networkElement.entrySet()) {
                networkData.put(entry.getKey(), entry.getValue().getAsString());
            }
        }

        if (response.body().has(AppConfigConstants.SOCIAL_SHARE)) {
            JsonObject featureJson = parser.parse(response.body().getAsJsonObject(AppConfigConstants.SOCIAL_SHARE).toString()).getAsJsonObject();
            for (final Map.Entry<String, JsonElement> entry : featureJson.entrySet()) {
                socialShareData.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        if (response.body().has(AppConfigConstants.PROFILE_COMPLETION_CONFIG_DETAILS_LIST)) {
            // Throws a ClassCastException if the member is present but is not an array.
            JsonArray results = response.body().getAsJsonArray(AppConfigConstants.PROFILE_COMPLETION_CONFIG_DETAILS_LIST);
            // Stored as one entry whose key equals the section name, with the array's JSON text as
            // its value. updateAppConfigValues parses it back.
            profileCompletionData.put(AppConfigConstants.PROFILE_COMPLETION_CONFIG_DETAILS_LIST,results.toString());
            // Set in ConfigManager during parsing, so it takes effect before anything is saved to
            // the database.
            ConfigManager.set(AppConfigConstants.PROFILE_COMPLETION_CONFIG_DETAILS_LIST,AppConfigUtils.parseArrayObject(results));
        }
        // Every section is put even when empty, so the result always has eight entries.
        appConfig.put(AppConfigConstants.FEATURE_FLAGS, feeFeature);
        appConfig.put(AppConfigConstants.FRAMEWORK, feeFrameWork);
        appConfig.put(AppConfigConstants.SPLASH_AND_FORCE_UPGRADE, splashData);
        appConfig.put(AppConfigConstants.IN_APP_RATING, inAppRatingData);
        appConfig.put(AppConfigConstants.MEDALLIA, medalliaDATA);
        appConfig.put(AppConfigConstants.NETWORK, networkData);
        appConfig.put(AppConfigConstants.SOCIAL_SHARE, socialShareData);
        appConfig.put(AppConfigConstants.PROFILE_COMPLETION_CONFIG_DETAILS_LIST, profileCompletionData);

        return appConfig;
    }
}
