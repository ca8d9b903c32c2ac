/*
 * Walks the public fields of a resource class and treats each field name as a resource key. It
 * resolves each key to a resource id and hands the key, id and Resources to every registered
 * ResourceCallback. Strings, plurals and string arrays each get their own pass: plurals are
 * reported once per distinct plural rule over a fixed list of sample quantities, and arrays once
 * per element. A resource is read only when at least one listener's shouldSkip returns true. The
 * one-argument constructor registers a TextCollector, so a pass fills translations.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceFieldVisitor {

    /**
     * Decides which field names count as supported languages and supplies the primary locale for
     * error logs.
     */
    public final ALDeviceUtil deviceUtil;
    /**
     * bundleName, locale, appKey and version are passed unchanged to each callback, and locale and
     * appKey also choose plural rules; all four are null in the collecting visitor.
     */
    public final String bundleName;
    public final String locale;
    public final String appKey;
    public final String version;
    /**
     * Called in list order; each report callback goes to every listener, including those whose
     * shouldSkip returned false.
     */
    public final List<ResourceCallback> listeners;


    public ResourceFieldVisitor(ALDeviceUtil deviceUtil, String bundleName, String locale, String appKey, String version, List<ResourceCallback> listeners) {
        this.deviceUtil = deviceUtil;
        this.bundleName = bundleName;
        this.locale = locale;
        this.appKey = appKey;
        this.version = version;
        this.listeners = listeners;
    }

    /**
     * The texts read by the collecting visitor: key, "key[rule]" or "key[index]" mapped to text.
     */
    public final HashMap<String, String> translations = new HashMap<>();

    /**
     * A visitor that collects every text of the visited classes into translations.
     */
    public ResourceFieldVisitor(ALDeviceUtil deviceUtil) {
        // The delegated constructor runs the field initializers, so translations already exists
        // when the collector is added on the next line.
        this(deviceUtil, null, null, null, null, new ArrayList<ResourceCallback>());
        listeners.add(new TextCollector(translations));
    }

    /**
     * Chainable form that takes the Context from the ResourceProvider; the plural and array
     * variants below work the same way.
     */
    public ResourceFieldVisitor visitStrings(ResourceProvider owner, Resources res, Class<?> clazz) {
        visitStrings(owner.getContext(), res, clazz);
        return this;
    }

    public ResourceFieldVisitor visitPlurals(ResourceProvider owner, Resources res, Class<?> clazz) {
        visitPlurals(owner.getContext(), res, clazz);
        return this;
    }

    public ResourceFieldVisitor visitStringArrays(ResourceProvider owner, Resources res, Class<?> clazz) {
        visitStringArrays(owner.getContext(), res, clazz);
        return this;
    }

    /**
     * Puts each reported text into a map.
     */
    public static class TextCollector implements ResourceCallback {
        /**
         * In the collecting constructor this is the visitor's own translations map, so results
         * appear there directly.
         */
        public final HashMap<String, String> texts;

        public TextCollector(HashMap<String, String> texts) {
            this.texts = texts;
        }

        @Override
        public void onResource(Context context, String bundleName, String locale, String appKey, String version, String key, Integer id, Resources res) {
            texts.put(key, res.getString(id));
        }

        @Override
        public void onPluralResource(Context context, String bundleName, String locale, String appKey, String version, String key, Integer id, String key1, Integer quantity, Resources res) {
            // key1 is "key[ruleName]", so each plural rule gets its own entry holding the text for
            // the sample quantity the visitor picked.
            texts.put(key1, res.getQuantityString(id, quantity));
        }

        @Override
        public void onArrayResource(Context context, String bundleName, String locale, String appKey, String version, String key, String key1, String value, Integer id, Resources res) {
            texts.put(key1, value);
        }

        @Override
        public void addListener(Listener listener) {
            // Answers at once with noRequestSent and keeps no reference to the listener.
            listener.onEvent(RequestStatus.noRequestSent);
        }

        @Override
        public void onKeyValue(String bundleName, String key, String value) {
        }

        @Override
        public void onTranslations(Map<String, String> translations, Map<String, String> keysToId) {
        }

        @Override
        public boolean shouldSkip() {
            // Returning true is what makes each visit resolve and report resources.
            return true;
        }
    }

    /**
     * Reports each element of every string-array resource. A field is processed only when some
     * listener's shouldSkip is true and deviceUtil accepts the field name as a supported language.
     */
    public void visitStringArrays(Context context, Resources res, Class<?> clazz) {
        final Field[] fields = clazz.getFields();
        for (Field field : fields) {
            String key = field.getName();
            boolean shouldSkipBundle = false;
            for (ResourceCallback listener : listeners) {
                if (listener.shouldSkip()) {
                    shouldSkipBundle = true;
                } else {
                    listener.onKeyValue(bundleName, key, null);
                }
            }
            if (!shouldSkipBundle || !deviceUtil.isSupportedLanguage(key)) {
                continue;
            }
            int id = 0;
            try {
                // For a static field the receiver is ignored. The entry-name check drops ids whose
                // resource name differs from the field name, and any failure in that lookup falls
                // into the generic catch and yields 0.
                id = field.getInt(clazz);
                if (!key.equals(res.getResourceEntryName(id))) {
                    id = 0;
                }
            } catch (IllegalAccessException e) {
                // Without reflective access the id is looked up by name and type in the app's
                // package, with no entry-name check.
                id = res.getIdentifier(key, "array", context.getPackageName());
            } catch (Exception e) {
                id = 0;
            }
            if (id == 0) {
                continue;
            }
            String[] array = null;
            try {
                // A NotFoundException is logged and leaves array null, so the field is skipped.
                array = res.getStringArray(id);
            } catch (Resources.NotFoundException e) {
                SydalioLog.error(e.toString());
                SydalioLog.error("Exception trying to get StringArray with key(6) : %s and id : %s for locale : %s - %s", key, id, deviceUtil.getPrimaryLocale(res).getLanguage(), e.getMessage());
            }
            if (array == null) {
                continue;
            }
            for (int i = 0; i < array.length; i++) {
                // Element i of an array named days is reported as "days[i]", for example
                // "days[0]"; key stays the bare field name.
                final String k = key + "[" + i + "]";
                for (ResourceCallback listener : listeners) {
                    listener.onArrayResource(context, bundleName, locale, appKey, version, key, k, array[i], id, res);
                }
            }
        }
    }

    /**
     * Reports plural resources once per distinct rule. Unlike the array pass there is no
     * supported-language check, and the fallback lookup uses type plurals.
     */
    public void visitPlurals(Context context, Resources res, Class<?> clazz) {
        final Field[] fields = clazz.getFields();
        for (Field field : fields) {
            String key = field.getName();
            boolean shouldSkipBundle = false;
            for (ResourceCallback listener : listeners) {
                if (listener.shouldSkip()) {
                    shouldSkipBundle = true;
                } else {
                    listener.onKeyValue(bundleName, key, null);
                }
            }
            if (!shouldSkipBundle) {
                continue;
            }
            int id = 0;
            try {
                id = field.getInt(clazz);
                if (!key.equals(res.getResourceEntryName(id))) {
                    id = 0;
                }
            } catch (IllegalAccessException e) {
                id = res.getIdentifier(key, "plurals", context.getPackageName());
            } catch (Exception e) {
                id = 0;
            }
            if (id == 0) {
                continue;
            }
            // Sample quantities tried in this order; each one selects a rule through PluralRules
            // for this visitor's locale and appKey.
            final int[] quantities = new int[]{
                    0,
                    1,
                    2,
                    3,
                    4,
                    5,
                    10,
                    11,
                    12,
                    13,
                    14,
                    15,
                    50,
                    100,
                    101,
                    1000,
                    1001,
                    9999,
                    -1
            };
            Set<Sydalio.PluralRule> pls = new HashSet<>();
            for (int i = 0; i < quantities.length; i++) {
                int quantity = quantities[i];
                final Sydalio.PluralRule rule = PluralRules.ruleForLocale(quantity, locale, appKey);
                // Only the first quantity that yields a given rule is reported: if 1 and 101 fall
                // under the same rule, only 1 is passed, and the key carries that rule's name from
                // RULE_NAMES.
                if (!pls.contains(rule)) {
                    pls.add(rule);
                    final String k = key + "[" + PluralRules.RULE_NAMES.get(rule) + "]";
                    for (ResourceCallback listener : listeners) {
                        listener.onPluralResource(context, bundleName, locale, appKey, version, key, id, k, quantity, res);
                    }
                }
            }
        }
    }

    /**
     * Reports string resources. onKeyValue goes only to non-skipping listeners and only for keys
     * that deviceUtil accepts, while resolution needs a skipping listener but no supported key.
     */
    public void visitStrings(Context context, Resources res, Class<?> clazz) {
        final Field[] fields = clazz.getFields();
        for (Field field : fields) {
            final String key = field.getName();
            boolean shouldSkipBundle = false;
            boolean isPrimaryLang = deviceUtil.isSupportedLanguage(key);
            for (ResourceCallback listener : listeners) {
                if (listener.shouldSkip()) {
                    shouldSkipBundle = true;
                } else if (isPrimaryLang) {
                    listener.onKeyValue(bundleName, key, null);
                }
            }
            if (!shouldSkipBundle) {
                continue;
            }
            int id = 0;
            try {
                // A string resource named ID_SYDALIO_OVERRIDE_<key> wins over the field's own id.
                // The entry-name check applies only to the field id.
                id = res.getIdentifier("ID_SYDALIO_OVERRIDE_" + key, "string", context.getPackageName());
                if (id == 0) {
                    id = field.getInt(clazz);
                    if (!key.equals(res.getResourceEntryName(id))) {
                        id = 0;
                    }
                }
            } catch (IllegalAccessException e) {
                // Name lookup used when the field can't be read reflectively.
                id = res.getIdentifier(key, "string", context.getPackageName());
            } catch (Exception e) {
                id = 0;
            }
            if (id == 0) {
                continue;
            }
            for (ResourceCallback listener : listeners) {
                listener.onResource(context, bundleName, locale, appKey, version, key, id, res);
            }
        }
    }


}
