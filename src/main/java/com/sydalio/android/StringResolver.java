/*
 * Resolves localized strings, plurals and string arrays for a key or an Android resource id. It
 * prefers entries from the translation database and falls back to app resources, a caller-supplied
 * fallback, or the key itself. The public getters check the key or id, then delegate to
 * resolveString, resolvePlural or resolveStringArray. Those walk the device's locale fallback list
 * through lookupEntry and format results through formatTranslation. The public, mutable flags
 * keysOnly, includeVariants and allVariants are read on every call and change what lookups return,
 * and missing translations are passed to the optional reporter.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringResolver {

    /**
     * Source for every non-database path: resource ids, entry names, formatted resource strings
     * and arrays.
     */
    public final ResourceProvider resources;
    /**
     * Null when built with the one-argument constructor. Every public path checks it for null and
     * isInitialized before use, except lookupEntry, which relies on its callers.
     */
    public final SettingsSource database;
    /**
     * May be null; it supplies the locale fallback list, the plural rule and the formatting
     * locale, so the database paths also require it.
     */
    public final ALDeviceUtil deviceUtil;
    public final MissingTranslationsReporter missingKeyListener;
    /**
     * When set, resolvers return keys (or key[i] for arrays, key[rule] for plurals) instead of
     * text.
     */
    public boolean keysOnly =false;
    /**
     * When set, lookupEntry reads per-entry variant data instead of the plain translation.
     */
    public boolean includeVariants = false;
    /**
     * Only matters together with includeVariants; it lets draft and pending values win over
     * approved ones.
     */
    public boolean allVariants = false;

    /**
     * Leaves database, deviceUtil and the reporter null, so lookups go straight to resources
     * (unless keysOnly is set) and hasKey is always false.
     */
    public StringResolver(ResourceProvider resources){
        this.resources = resources;
        this.database = null;
        this.deviceUtil = null;
        this.missingKeyListener = null;
    }

    public StringResolver(ResourceProvider resources, ALDeviceUtil deviceUtil, SettingsSource database, boolean keysOnly, boolean includeVariants, boolean allVariants, MissingTranslationsReporter l){
        this.resources = resources;
        this.deviceUtil = deviceUtil;
        this.database = database;
        this.keysOnly = keysOnly;
        this.includeVariants = includeVariants;
        this.allVariants = allVariants;
        this.missingKeyListener = l;
    }

    /**
     * Because this is true, every `assert assertionsOff || ...` check passes, even with assertions
     * enabled.
     */
    private static final boolean assertionsOff =true;

    /**
     * Checks only the base language, and counts an existing but empty entry as present because
     * lookupEntry returns it non-null.
     */
    public boolean hasKey(@Nullable Object context, String key) {
        return database != null && database.isInitialized()
                && hasTranslationIn(context, key, database.getBaseLanguage());
    }

    public boolean getIncludeVariants() {
        return this.includeVariants;
    }

    public boolean getKeysOnly() {
        return this.keysOnly;
    }

    /**
     * A single Map argument selects named %{name} placeholders; anything else goes through
     * String.format with the device's primary locale. For example, "Hi %s" with {"Ann"} gives "Hi
     * Ann". On a format error the unformatted translation is returned, unless
     * deviceUtil.isSdkEnabled() is true, in which case the exception is rethrown.
     */
    public final String formatTranslation(String key, String translation, Object... objects) {
        assert assertionsOff || deviceUtil != null;
        Context context = this.resources.getContext();
        assert assertionsOff || context != null;
        assert assertionsOff || objects != null;
        assert assertionsOff || objects.length > 0;

        boolean useDefaultFormatter = true;
        if (objects.length == 1 && objects[0] != null && objects[0] instanceof Map) {
            SydalioLog.warn("Warning 23 - The usage of named arguments are deprecated. Please use the normal android formatting or look at our documentation for placeholder conversion if you want to align placeholders on Android and iOS.");
            Map<String, String> params = (Map<String, String>) objects[0];
            // An empty map leaves useDefaultFormatter true, so String.format then runs with the
            // map itself as its only argument.
            if (params.size() > 0) {
                useDefaultFormatter = false;
                // check for match of named parameter pairs here
                translation = replacePlaceholders(translation, params);
            }
        }

        try {
            if (useDefaultFormatter) {
                translation = String.format(this.deviceUtil.getPrimaryLocale(context.getResources()), translation, objects);
            }
        } catch (Exception e) {
            SydalioLog.error("Error 160 - Error formatting string. Key: '%s', Translation: '%s', Message: '%s'", key, translation, e.getLocalizedMessage(),e);
            if (this.deviceUtil.isSdkEnabled()){
                SydalioLog.error("Error 160 - This exception is only thrown in Debug Mode to make sure it gets discovered and fixed. In case it happens in Release Builds the app will not crash but show an unformatted string.");
                // Rethrows the original exception so the caller sees the formatting failure
                // instead of the raw string.
                throw e;
            }
        }
        return translation;
    }

    public String[] getStringArray(@Nullable Object context, String key) {
        if (key == null) {
            SydalioLog.error("Error 191 - getStringArray was called with a null key.");
            return null;
        } else if (key.isEmpty()) {
            SydalioLog.error("Error 191a - getStringArray was called with an empty key.");
            return null;
        }
        // An id of -1 tells resolveStringArray that no resource id is known and the key must be
        // used.
        return resolveStringArray(context, key, -1);

    }

    public void setAllVariants(boolean activate) {
        this.allVariants = activate;
    }

    public boolean getAllVariants() {
        return this.allVariants;
    }

    public String getStringById(@Nullable Object context, int id) {
        // Passes a null fallback and no format arguments; resolveString still falls back to the
        // key.
        return getFormattedStringById(context, id, null);
    }


    @Nullable
    public final String resolvePlural(@Nullable Object context, @Nullable String key, String fallback, int id, int quantity, boolean fallbackToKey, Object... objects) {
        if ( database != null && database.isInitialized() && deviceUtil != null) {
            // The entry name is looked up only when no key was given; if the id has no name
            // either, Android's quantity string is returned unchanged.
            if (key == null && (key = this.resources.getResourceEntryName(context, id)) == null) {
                SydalioLog.error("Error 178a - getQuantityString could not resolve key: %d", id);
                return this.resources.getQuantityString(context, id, quantity, objects);
            }
            Sydalio.PluralRule rule = PluralRules.ruleForDevice(this.deviceUtil, quantity);
            String pluralKey = key + "[" + getPluralRules().get(rule) + "]";
            if (this.getKeysOnly()) {
                return pluralKey;
            } else {
                String result = resolveString(context, pluralKey, fallback, -1, fallbackToKey,  objects);
                // With fallbackToKey, resolveString returns the plural key itself when nothing is
                // found, and that equality detects it. A non-empty fallback is returned from the
                // first call instead, so the bare key is then not tried.
                if (result == null || result.equals(pluralKey)) {
                    result = resolveString(context, key, fallback, -1, fallbackToKey,  objects);
                }
                return result;
            }

        } else {
            SydalioLog.error("Error 178 - can't get quantity string from sydalio, did you run Sydalio.init()?");
            if (id >= 0) {
                return this.resources.getQuantityString(context, id, quantity, objects);
            }
            String result = this.resources.getPluralString(context, key, id, quantity, objects);
            // A null Android result becomes the key only when the caller asked for it.
            if (result == null && fallbackToKey) {
                return key;
            }
            return result;
        }
    }

    /**
     * Checks a single locale and ignores keysOnly, because lookupEntry is called with
     * checkKeysOnly false.
     */
    public boolean hasNonEmptyTranslation(@Nullable Object context, String key, String locale) {
        if (database != null && database.isInitialized() && database.hasLanguage(locale)) {
            String value = lookupEntry(context, key, -1, locale, false);
            return value != null && ! value.isEmpty();
        }
        return false;
    }

    public String getPluralById(@Nullable Object context, int id, String fallback, int quantity, Object... objects) {
        // Non-positive ids skip the database and go to resources directly, with the quantity
        // passed as a format argument.
        if (id <= 0) {
            SydalioLog.error("Error 187 - getQuantityString was called with an invalid id: %d", id);
            return resources.getFormattedString(context, id, quantity, objects);
        }
        return resolvePlural(context, null, fallback, id, quantity, true, objects);
    }

    public void setKeysOnly(boolean activate) {
        this.keysOnly = activate;
    }

    public String getPluralString(@Nullable Object context, @Nullable String key, String fallback, int quantity, Object... objects) {

        if (key == null) {
            SydalioLog.error("Error 192 - getQuantityString was called with a null key: %s", fallback);
            return null;
        } else if (key.isEmpty()) {
            SydalioLog.error("Error 192a - getQuantityString was called with an empty key: %s", fallback);
            return null;
        }
        // Passes -1 as the id so resolvePlural uses the key, and fallbackToKey true so an
        // unresolved plural returns its key.
        return resolvePlural(context, key, fallback, -1, quantity, true, objects);
    }

    public String getPlural(String key, int quantity, Object... objects) {
        if (key == null) {
            SydalioLog.error("Error 196 - getQuantityString was called with a null key: %s");
            return null;
        } else if (key.isEmpty()) {
            SydalioLog.error("Error 196 - getQuantityString was called with an empty key: %s");
            return null;
        }
        // With no context, no fallback and fallbackToKey false, an unresolved plural yields null
        // rather than the key.
        return resolvePlural(null, key, null, -1, quantity, false, objects);
    }


    /**
     * Three paths: keysOnly returns the key unformatted; with no usable database it reads Android
     * resources; otherwise it searches the database by locale, then resources, then the fallback,
     * then the key. An id of -1 means "no id, use the key".
     */
    public final String resolveString(@Nullable Object context, @Nullable String key, String fallback, int id, boolean fallbackToKey, Object... objects) {
        String result = null;
        // Checked before the database, so keysOnly works even when Sydalio is not initialized, and
        // format arguments are ignored.
        if (getKeysOnly()) {
            result = key != null ? key : this.resources.getResourceEntryName(context, id);
            if (result == null) {
                SydalioLog.error("Error 193c - getString could not resolve id: %d", id);
                return this.resources.getFormattedString(context, id, objects);
            } else {
                return result;
            }
        }
        else if (database == null  || !database.isInitialized() || deviceUtil == null) {
            // The warning is skipped for NoOpSydalioConfig and whenever the resources have a
            // context.
            if ( !(this.database instanceof NoOpSydalioConfig) && ! this.resources.hasContext()) {
                SydalioLog.error("Error 194 - can't get string from sydalio, did you run Sydalio.init()?");
            }
            // Any non-negative id is resolved through resources; the key and fallback are not
            // consulted.
            if (id >= 0) {
                return this.resources.getFormattedString(context, id, objects);
            } else {
                // if there is a key and an active Sydalio database we are able to do better.
                result = this.resources.getFormattedStringByName(context, key, id, objects);
                // A non-empty fallback beats the key; the key is used only when the fallback is
                // null or empty and fallbackToKey is set.
                if (result == null && fallback != null && !fallback.isEmpty()) {
                    result = fallback;
                } else if (result == null && fallbackToKey) {
                    result = key;
                }
                return result;
            }
        }
        else {
            // The key is derived from the id's entry name only when absent; an id with no name
            // returns the plain resource string.
            if (key == null && (key = this.resources.getResourceEntryName(context, id)) == null) {
                SydalioLog.error("Error 193 - getString could not resolve id: %d", id);
                return this.resources.getFormattedString(context, id, objects);
            }

            // Normalized to "" so the fallback.isEmpty() checks below never see null.
            if (fallback == null) {
                fallback = "";
            }

            String translation = null;
            // Locales are tried in fallback-list order, and the first non-empty value wins; empty
            // values keep the search going.
            for (String locale : this.deviceUtil.getFallbackList(this.database)) {
                translation = lookupTranslation(context, key, id, locale);
                if (translation != null && !translation.isEmpty()) {
                    break;
                }
            }
            // only a missing (not an empty) translation is reported
            boolean isMissing = translation == null;
            // isFallback ends up false only when neither the database nor a resource id produced
            // the value; only then can the key replace an empty result below.
            boolean isFallback = true;
            boolean doFallback = false;
            if (translation != null && !translation.isEmpty()) {
                result = translation;
                isFallback = false;
            } else {
                doFallback = true;
            }

            if (doFallback) {
                if (id <= 0) {
                    // Converts the key to a string resource id in the context's package, so keys
                    // defined only in strings.xml still resolve.
                    id = this.resources.getResourceId(key, "string", this.resources.getPackageNameOf(context));
                }
                if (id > 0) {
                    translation = this.resources.getStringById(context, id);
                    isFallback = true;
                } else {
                    isFallback = false;
                }
                if (translation != null && !translation.isEmpty()) {
                    result = translation;
                } else {
                    result = fallback;
                }
                // Reports the key with the base language only when the database had no entry, a
                // non-empty fallback exists, and no resource text replaced it.
                if (result != null && ! fallback.isEmpty() && isMissing && result.equals(fallback)) {
                    if (missingKeyListener != null) {
                        missingKeyListener.onKeyValue(database.getBaseLanguage(), key, fallback);
                    }
                }
            }

            // An empty resource string counts as a real value (isFallback true), so "" is returned
            // instead of the key.
            if ((result == null || result.isEmpty()) && !isFallback) {
                result = fallbackToKey ? key : null;
            }
            // A value of the form "@string/name" is followed to that entry. For example,
            // "@string/app_title" gives keyName "app_title", which is resolved through getString.
            // If that lookup returns the name itself (unresolved) the reference text is kept, and
            // if it returns null the result becomes null.
            if (result != null && result.startsWith("@string/")) {
                String keyName = result.substring(8);
                if (! keyName.equals(key)) {
                    String value = getString(context, keyName, null);
                    if (! keyName.equals(value)) {
                        result = value;
                    }
                } else {
                    // A self-reference is read from resources by name instead of recursing into
                    // getString again.
                    result = this.resources.getFormattedStringByName(context, key, id);
                }
            }
        }
        // Only the database path reaches here, since the other paths return earlier; results with
        // no arguments are returned as stored.
        if (result != null && objects != null && objects.length > 0) {
            result = formatTranslation(key, result, objects);
        }

        return result;
    }





    /**
     * Array elements are stored as key[0], key[1], and so on. For each locale, indices are read
     * until a lookup returns null. For example, "colors[0]"="Red", "colors[1]"="Blue" and no
     * "colors[2]" give ["Red", "Blue"]. The first locale with at least one non-empty element wins;
     * otherwise the Android array resource is used.
     */
    public final String[] resolveStringArray(@Nullable Object context, @Nullable String key, int id) {

        String[] result = null;
        if ( database != null && database.isInitialized() && this.deviceUtil != null ) {
            if (key == null && (key = this.resources.getResourceEntryName(context, id)) == null) {
                SydalioLog.error("Error 179a - getStringArray could not resolve key: %d", id);
                return this.resources.getStringArray(context, id);
            }

            for (String locale : this.deviceUtil.getFallbackList(this.database)) {
                // A fresh list for each locale; temp is the same list and is cleared when the
                // locale is rejected.
                List<String> arrayData = new ArrayList<String>();

                boolean containsOnlyNulls = true;
                String countKey = key;
                List<String> temp = arrayData;
                String translation;
                int i = 0;
                do {
                    String iterateKey = countKey + "[" + i + "]";
                    // checkKeysOnly is false so that keysOnly cannot make the loop read the key
                    // forever; keysOnly is applied after resolution instead.
                    translation = lookupEntry(context, iterateKey, -1, locale, false);
                    // An "@string/" element is resolved through getString; if that returns null,
                    // the loop also stops at this index.
                    if (translation != null && translation.startsWith("@string/")) {
                        translation = getString(null, translation.substring(8), null);
                    }

                    if (translation != null) {
                        temp.add(translation);
                        if (translation.length() > 0) {
                            containsOnlyNulls = false;
                        }
                    }
                    i++;
                } while (translation != null);

                // A locale whose elements are all empty strings is rejected, so the next locale in
                // the list is tried.
                if (temp.size() != 0 && ! containsOnlyNulls) {
                    result = temp.toArray(new String[0]);
                    break;
                } else {
                    temp.clear();
                }
            }

            if (result == null) {
                int resId2 = id;
                if (resId2 <= 0) {
                    // Without a positive id, the key is looked up as an "array" resource in the
                    // context's package.
                    resId2 = this.resources.getResourceId(key, "array", this.resources.getPackageNameOf(context));
                }

                if (resId2 > 0)
                    result = this.resources.getStringArray(context, resId2);

                if (result == null) {
                    SydalioLog.error("Error 186 - Error Could not find array for '" + key + "'!");
                }
            }

            // The keys array takes its length from the resolved array, so keysOnly still returns
            // null when no array exists.
            if (getKeysOnly() && result != null) {
                String[] keysArray = new String[result.length];
                for (int i = 0; i < result.length; i++)
                    keysArray[i] = key + "[" + i + "]";
                return keysArray;
            }
        } else {
            // The error is skipped for NoOpSydalioConfig and whenever the resources have a
            // context.
            if ( !(this.database instanceof NoOpSydalioConfig) && ! this.resources.hasContext()) {
                SydalioLog.error("Error 179 - can't get string array from sydalio, did you run Sydalio.init()?");
            }
            if (id < 0) {
                // if there is a key and an active Sydalio database we are able to do better.
                result = this.resources.getStringArrayByName(context, key, id);
                if (result == null) {
                    SydalioLog.error("Error 186b - Error Could not find array for '" + key + "'!");
                }
            } else {
                result = this.resources.getStringArray(context, id);
            }
        }
        return result;
    }


    public String[] getStringArray(@Nullable Object context, int id) {
        // Non-positive ids are rejected with null instead of being passed to resources.
        if (id <= 0) {
            SydalioLog.error("Error 189 - getStringArray was called with an invalid id: %d", id);
            return null;
        }
        return resolveStringArray(context, null, id);
    }

    public String getFormattedStringById(@Nullable Object context, int id, String fallback, Object... objects) {
        // Non-positive ids bypass the database; resources receive the fallback along with the
        // format arguments.
        if (id <= 0) {
            SydalioLog.error("Error 188 - getString was called with an invalid id: %d", id);
            return resources.getFormattedString(context, id, fallback, objects);
        }
        return resolveString(context, null, fallback, id, true, objects);
    }

    public String getString(@Nullable Object context, @Nullable String key, String fallback, Object... objects) {
        if (key == null) {
            SydalioLog.error("Error 190 - getString was called with a null key: %s", fallback);
            return null;
        } else if (key.isEmpty()) {
            SydalioLog.error("Error 190a - getString was called with an empty key: %s", fallback);
            return null;
        }
        return resolveString(context, key, fallback, -1, true, objects);
    }

    public String getStringFromArray(TypedArray typedArray, int position) {
        // A default of -1 marks an attribute that is a literal rather than a resource reference;
        // its text is returned as is.
        final int resId = typedArray.getResourceId(position, -1);
        if (resId == -1) {
            return typedArray.getString(position);
        }

        // The value resources.getStringByIdOnly returns for the id is used as the key, so the
        // database can override the referenced resource.
        return getString(null, resources.getStringByIdOnly(resId), null);
    }

    /**
     * Unlike a direct lookupEntry call, this returns the key itself when keysOnly is set.
     */
    public final String lookupTranslation(@Nullable Object context, String key, int id, String locale) {
        return lookupEntry(context, key, id, locale, true);
    }

    /**
     * With includeVariants and allVariants, the order is draft, then approved, then pending, each
     * only if non-empty, then plain value. With includeVariants alone, it is approved and then
     * value. Without variants it is the database's plain translation. A missing entry gives null.
     */
    public final String lookupEntry(@Nullable Object context, String key, int id, String locale, boolean checkKeysOnly) {

        if ((checkKeysOnly && this.keysOnly)) {
            return key;
        }
        // These asserts never fire because assertionsOff is true; callers check the database
        // before calling.
        assert assertionsOff || this.database !=  null;
        assert assertionsOff || this.database.isInitialized();

        String result = null;

        if (this.getIncludeVariants()) {
            LocalizedEntry data = this.database.getLanguageData(key, locale);
            if (data != null) {
                if (this.getAllVariants()) {
                    if (data.draftValue != null && data.draftValue.length() > 0) {
                        result = data.draftValue;
                    } else if (data.approvedValue != null && data.approvedValue.length() > 0) {
                        result = data.approvedValue;
                    } else if (data.pendingValue != null && data.pendingValue.length() > 0) {
                        result = data.pendingValue;
                    } else {
                        result = data.value;
                    }
                } else {
                    if (data.approvedValue != null && data.approvedValue.length() > 0) {
                        result = data.approvedValue;
                    } else {
                        result = data.value;
                    }
                }
            }
        } else {
            result = this.database.getTranslation(key, locale);
        }

        return result;
    }


    public String getStringByKey(String key, Object... replacementStrings) {

        if (key == null) {
            SydalioLog.error("Error 195 - getString was called with a null key");
            return null;
        } else if (key.isEmpty()) {
            SydalioLog.error("Error 195a - getString was called with an empty key");
            return null;
        }
        // No context and no fallback, and fallbackToKey false, so an unresolved key yields null or
        // an empty string rather than the key.
        return resolveString(null, key, null, -1, false, replacementStrings);
    }

    public String[] getStringArrayByKey(String key) {
        if (key == null) {
            SydalioLog.error("Error 197 - getStringArray was called with a null key.");
            return null;
        } else if (key.isEmpty()) {
            SydalioLog.error("Error 197a - getStringArray was called with an empty key.");
            return null;
        }
        // No context is passed, so name-based resource lookups rely on the resources' own context.
        return resolveStringArray(null, key, -1);
    }

    /**
     * An entry counts even if its value is empty; keysOnly is ignored because checkKeysOnly is
     * false.
     */
    public boolean hasTranslationIn(@Nullable Object context, String key, String locale) {
        return database != null &&
                database.isInitialized() &&
                database.hasLanguage(locale) &&
                lookupEntry(context, key, -1, locale, false) != null;
    }

    @NonNull
    public HashMap<String, HashMap<String, String>> translateMap(@NonNull HashMap<String, HashMap<String, String>> map, boolean reportMissing) {
        if (this.database !=  null && this.database.isInitialized()) {
            final HashMap<String, HashMap<String, String>> result = new HashMap<>();
            for (Map.Entry<String, HashMap<String, String>> language : map.entrySet()) {
                final HashMap<String, String> langResult = new HashMap<>();

                final String locale = language.getKey();

                for (Map.Entry<String, String> entry : language.getValue().entrySet()) {
                    final String key = entry.getKey();
                    final String value = entry.getValue();
                    // Uses lookupTranslation, so with keysOnly set the keys themselves become the
                    // values.
                    String result2 = lookupTranslation(null, key, -1, locale);
                    boolean reported = false;
                    if ( result2 == null && value != null) {
                        if (reportMissing && missingKeyListener != null) {
                            missingKeyListener.onKeyValue(locale, key, value);
                            reported = true;
                        }
                        // Setting "" makes the next step substitute the default, and reported
                        // prevents a second report for the same entry.
                        result2 = "";
                    }
                    if ((result2 == null || result2.length() == 0) && (value == null || value.length() == 0)) {
                        result2 = value;
                    } else if (result2 == null || result2.length() == 0) {
                        result2 = value;
                        // Reports an entry the database holds but with an empty value, unless it
                        // was already reported above.
                        if (reportMissing && missingKeyListener != null && !reported) {
                            missingKeyListener.onKeyValue(locale, key, value);
                        }
                    }

                    if (result2 != null && ! result2.isEmpty()) {
                        langResult.put(key, result2);
                    }
                }
                result.put(language.getKey(), langResult);
            }
            return result;
        }

        // The input map itself is returned, not a copy.
        SydalioLog.warn("Warning 25 - Sydalio's database is not initialised. Returning original map.");
        return map;
    }

    /**
     * Replaces every literal "%{name}" with its value, one map entry at a time. For example, "Hi
     * %{name}" with {name: "Ann"} gives "Hi Ann".
     */
    public final String replacePlaceholders(String target, Map<String, String> arguments) {
        for(Map.Entry<String, String> entry: arguments.entrySet()) {
            target = target.replace("%{" + entry.getKey() + "}", entry.getValue());
        }
        return target;
    }

    public void setIncludeVariants(boolean activate) {
        this.includeVariants = activate;
    }

    public HashMap<Sydalio.PluralRule, String> getPluralRules() {
        // Rule names from here form the bracketed suffix in plural keys such as key[name].
        return PluralRules.getRuleNames();
    }

    /**
     * Collects every non-empty translation across the fallback locales, with more preferred
     * locales overriding less preferred ones. Without a usable database the map is empty.
     */
    public HashMap<String, String> getAllTranslations() {
        HashMap<String, String> result = new HashMap<String, String>();
        if (database != null && database.isInitialized() && this.deviceUtil != null) {
            List<String> locales = this.deviceUtil.getFallbackList(this.database);

            // Reverses the returned list in place, so the most preferred locale is processed last
            // and its values overwrite earlier ones.
            Collections.reverse(locales);
            for (String locale : locales) {
                Map<String, String> translations = this.database.getTranslations(locale);
                if (translations != null) {
                    for (Map.Entry<String, String> entry : translations.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Empty values are skipped, so they never overwrite a non-empty value from
                        // a less preferred locale.
                        if (value != null && value.length() > 0) {
                            result.put(key, value);
                        }
                    }
                }
            }
        }
        return result;
    }
}
