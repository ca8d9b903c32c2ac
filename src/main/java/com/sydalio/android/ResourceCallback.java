/*
 * Contract through which ResourceFieldVisitor reports each string, plural form and array element
 * it reads, along with the bundle, locale, app key and version in use. A listener whose shouldSkip
 * returns true makes that visitor resolve resources, while one returning false may receive
 * onKeyValue notices instead.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.Resources;

import java.util.Map;

public interface ResourceCallback {
    void onResource(Context context, String bundleName, String locale, String appKey, String version, String key, Integer id, Resources res);

    void onPluralResource(Context context, String bundleName, String locale, String appKey, String version, String key, Integer id, String key1, Integer quantity, Resources res);

    void onArrayResource(Context context, String bundleName, String locale, String appKey, String version, String key, String key1, String value, Integer id, Resources res);

    interface Listener {
        void onEvent(final RequestStatus status);
    }

    void addListener(ResourceCallback.Listener listener);

    void onKeyValue(String bundleName, String key, String value);

    void onTranslations(Map<String, String> translations, Map<String, String> keysToId);

    boolean shouldSkip();
}
