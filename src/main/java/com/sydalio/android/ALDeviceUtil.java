/*
 * Collects device, app and locale state for the SDK and works out which language tags to try when
 * looking up translations. Construction reads build and package data into static fields and loads
 * or creates a persisted device id. It also probes for Flutter, React Native and test frameworks,
 * loads the shared language cache, and restores any stored language override before deriving
 * languageTag and shortLanguage from the configuration. The candidate builders (buildLanguageList,
 * addLocaleCandidates, buildLanguageSet) combine those tags with the system or override locale
 * list, an optional language map and an optional resolver into ordered lists with no duplicates.
 * setLanguage and setDeviceLocale change the process default locale and rebuild the context held
 * by the ResourceProvider. Static helpers read framework internals by reflection to find the
 * resumed activity and window views, which captureScreenshot renders into a PNG.
 */
package com.sydalio.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Debug;
import android.os.LocaleList;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.os.LocaleListCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Per-instance locale state sits beside static device and probe fields, so each new instance
 * overwrites the static values for every caller.
 */
class ALDeviceUtil {
    /**
     * Default locale captured before restoreStoredLocale can change it; setLanguage(null) switches
     * back to it.
     */
    public final Locale initialLocale;
    public final boolean sdkEnabled;
    public final boolean useLocaleList;
    @Nullable
    public final LanguageMap languageResolver;
    /**
     * Configuration locales from construction time; getLocales2 appends them after an active
     * override, so later system changes are not reflected there.
     */
    public final LocaleList systemLocales;
    /**
     * Last locale passed to updateCurrentLanguage; updateLanguageIfChanged compares it with the
     * configuration by toString.
     */
    public Locale currentLocale;
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static String localeString;
    /**
     * Read from and written to the PreferenceStore so the id survives restarts; under Robolectric
     * it is the device/model string instead.
     */
    public static String deviceId;
    public static AtomicBoolean junitRunning;
    public static AtomicBoolean espressoRunning;

    /**
     * Tri-state caches: null means not probed yet, and the matching probe method stores TRUE or
     * FALSE on its first call and returns that value afterwards.
     */
    public static Boolean flutterAssetsPresent = null;
    public static Boolean soLoaderPresent = null;
    public static Boolean flutterPluginPresent = null;
    public static Boolean reactNativePresent = null;
    public static Boolean robolectricPresent = null;

    public static String deviceModel;
    public static String platform;
    public static String osVersion;
    public static String bundleIdentifier;
    public static String bundleVersion;
    public static String rootStatus;
    /**
     * Long form derived by updateCurrentLanguage, e.g. "de-AT", "sr-Latn" or "zh-Hant-HK";
     * buildLanguageList starts from it when the locale list is not used.
     */
    public String languageTag;
    /**
     * Bare language code after mapping, e.g. "de"; buildLanguageList adds it after languageTag.
     */
    public String shortLanguage;
    /**
     * Exact-match map from one normalized tag to another; it is never null after construction,
     * because a null argument leads to loadLanguageMap, which always assigns a map.
     */
    public Map<String, String> languageMap;
    @RequiresApi(api = Build.VERSION_CODES.N)
    public LocaleList localeList;

    public static final LanguageCache languageCache = new LanguageCache();
    /**
     * Last value of the fallback meta-data entry seen by usesSystemFallback; it keeps its old
     * value when the entry is missing.
     */
    public String languageFallback;

    /**
     * Locale chosen through setLanguage or restored from storage; while non-null it leads
     * getLocales2, and it stops updateLanguageIfChanged once it equals currentLocale.
     */
    public Locale languageOverride = null;
    public final ResourceProvider contextProvider;
    public final PreferenceStore languageStorage;

    @Deprecated
    public ALDeviceUtil(ResourceProvider contextProvider) {
        // Builds a DefaultPreferenceStore from the provider's context and delegates with the SDK
        // disabled, the map loaded from the manifest, no locale list and no resolver.
        this(contextProvider, new DefaultPreferenceStore(contextProvider.getContext()));
    }

    public ALDeviceUtil(@NonNull ResourceProvider contextProvider, @NonNull PreferenceStore preferenceStore) {
        // Same defaults as the deprecated constructor, but with a caller-supplied store.
        this(contextProvider, preferenceStore, false, null, false, null);
    }

    public ALDeviceUtil(ResourceProvider contextProvider, boolean useLocaleList, LanguageMap languageResolver) {
        this(contextProvider, new DefaultPreferenceStore(contextProvider.getContext()), false, null, useLocaleList, languageResolver);
    }

    /**
     * Step order matters: the language map has to exist before restoreStoredLocale and
     * refreshLocale, because both end in updateCurrentLanguage, which maps tags through it.
     */
    public ALDeviceUtil(@NonNull ResourceProvider contextProvider,
                 @NonNull PreferenceStore preferenceStore,
                 boolean sdkEnabled,
                 @Nullable Map<String, String> languageMap,
                 boolean useLocaleList,
                 @Nullable LanguageMap languageResolver ){
        this.contextProvider = contextProvider;
        this.languageStorage = preferenceStore;
        this.useLocaleList = useLocaleList;
        this.languageResolver = languageResolver;
        this.sdkEnabled = sdkEnabled;
        // Captured before restoreStoredLocale may call Locale.setDefault, so it holds the
        // system-derived default.
        initialLocale = Locale.getDefault();
        systemLocales = contextProvider.getContext().getResources().getConfiguration().getLocales();
        deviceModel = Build.DEVICE + "/" + Build.MODEL;
        osVersion = "Android" + " " + Build.VERSION.RELEASE + " " + Build.VERSION.INCREMENTAL;
        platform = "android";
        rootStatus = "YES";
        bundleIdentifier = contextProvider.getContext().getPackageName();
        bundleVersion = "";

        // With no map given, the manifest meta-data is parsed; an absent or empty entry still
        // yields an empty map rather than null.
        if(languageMap == null) {
            loadLanguageMap();
        } else {
            this.languageMap = languageMap;
        }

        SydalioLog.debug("DeviceModel : %s, OperatingSystem : %s, Platform : %s, bundleIdentifier : %s",
                deviceModel, osVersion, platform, bundleIdentifier);

        if (hasLanguageOverride()){
            SydalioLog.info("Sydalio.setLanguage is active with the following language: %s. To turn it off use Sydalio.setLanguage(null).", preferenceStore.getLanguage());
        }

        // bundleVersion keeps its "" placeholder when the package lookup fails.
        try {
            bundleVersion = contextProvider.getContext().getPackageManager().
                    getPackageInfo(contextProvider.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SydalioLog.error("Error 158 - Could not read packageInfo. %s", e.getLocalizedMessage(), e);
        }

        SydalioLog.debug("BundleVersion: %s", bundleVersion);
        SydalioLog.debug("SdkVersion: %s", "4.0.199");

        // deviceId is static, so the class lock keeps two instances from each generating and
        // storing a different new id.
        synchronized (ALDeviceUtil.class) {
            // A fixed value without randomness makes the id repeatable across Robolectric runs.
            if("robolectric".equals(Build.FINGERPRINT)){
                deviceId = deviceModel; //without randomness
            }
            else {
                deviceId = preferenceStore.getDeviceId();

                // No stored id means a first run: a new id is generated once and saved so later
                // constructions read it back.
                if (null == deviceId) {
                    try {
                        deviceId = UUID.randomUUID().toString();
                    } catch (Exception ex) {
                        // Fallback when UUID generation throws: seven random bytes decoded as
                        // UTF-8 text.
                        final byte[] b = new byte[7];
                        new Random().nextBytes(b);
                        deviceId = new String(b, Charset.forName("UTF-8"));
                    }

                    preferenceStore.setDeviceId(deviceId);
                }
            }
        }

        SydalioLog.verbose("did: %s", deviceId);
        rootStatus = isRooted() ? "NO" : "YES";
        // The four probes run here only to fill their static caches and log once; their results
        // are discarded.
        hasFlutterAssets();
        isSoLoaderPresent();
        isFlutterPluginPresent();
        isReactNativePresent();
        isRobolectric();
        languageCache.load(contextProvider.getContext());

        // restoreStoredLocale may apply a saved override and set currentLocale to it;
        // refreshLocale then returns early for that same locale, and otherwise derives the tags
        // from the configuration.
        restoreStoredLocale();
        refreshLocale(contextProvider.getContext().getResources());
    }

    @NonNull
    public static String localeToTag(@NonNull Locale locale) {
        // BCP 47 form, e.g. Locale("en", "US") gives "en-US".
        return locale.toLanguageTag();
    }

    public Locale getPrimaryLocale(Resources resources) {
        // The first entry of the configuration's locale list is the user's top preference.
        return resources.getConfiguration().getLocales().get(0);
    }

    public Activity getCurrentActivity(){
        // Any reflection failure in findResumedActivity is logged and turns into a null result, so
        // callers must handle null.
        Activity activity = null;
        try{
            activity = findResumedActivity();
        } catch (Exception e){
            SydalioLog.debug("Error in getCurrentActivity %s", e);
        }
        return activity;
    }

    public static Activity findResumedActivity()
            throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException, NoSuchFieldException {

        // Reads the framework's ActivityThread.mActivities map by reflection and returns the
        // activity of the last record whose paused flag is false, in the map's iteration order. It
        // returns null when every record is paused, and it throws when those internal fields are
        // missing.
        Activity resumedActivity = null;
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Method method = activityThreadClass.getMethod("currentActivityThread");
        Object activityThread = method.invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Object activities = activitiesField.get(activityThread);
        for (Object activityRecord : ((Map) activities).values()) {
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("activity");
            pausedField.setAccessible(true);
            Activity recordActivity = (Activity) pausedField.get(activityRecord);
            pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                resumedActivity = recordActivity;
            }
        }
        return resumedActivity;
    }

    public static Set<ProjectModule> getCachedModules() {
        return languageCache.getModules();
    }

    public String getShortLanguage() {
        return shortLanguage;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Locale[] mergeLocales(@NonNull Locale language, @NonNull LocaleList systemLocales) {
        // The override comes first, followed by each system locale not already present, keeping
        // system order; e.g. fr with [en-US, fr] gives [fr, en-US].
        ArrayList<Locale> result = new ArrayList<>();
        result.add(language);

        for (int i = 0; i < systemLocales.size(); i++) {
            if (!result.contains(systemLocales.get(i))) {
                result.add(systemLocales.get(i));
            }
        }

        Locale[] array = new Locale[result.size()];
        result.toArray(array);
        return array;
    }

    /**
     * Walks up the package name until a class "<package>.R" loads, e.g. "com.a.b.c" tries
     * com.a.b.c.R, com.a.b.R, com.a.R and com.R. After that the name has no dot left, so it logs a
     * warning and returns null; an empty name stops without the warning.
     */
    public static String findRPackage(String packageName) {
        if (packageName == null) {
            return null;
        }
        String ret = null;
        boolean searching = true;

        while (searching) {
            try {
                Class.forName(packageName + ".R");
                ret = packageName;
                break;
            } catch (final ClassNotFoundException e) {
                if (packageName.length() > 0) {
                    int idx = packageName.lastIndexOf(".");

                    if (idx != -1) {
                        packageName = packageName.substring(0, idx);
                        searching = true;
                    } else {
                        searching = false;
                        SydalioLog.warn("Could not determine package name for android resource class! Please check proguard settings regarding to the Sydalio documentation.");
                    }
                } else {
                    searching = false;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the digest as lowercase hex, 32 characters for the 16 MD5 bytes, or null when MD5 is
     * unavailable. The string is encoded with the platform default charset.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] md5sum = digest.digest();

            final int l = md5sum.length;
            // Two hex characters per byte, so the capacity is the byte count shifted left by one.
            StringBuilder sb = new StringBuilder(l << 1);

            for (int i = 0; i < l; i++) {
                // High nibble first, then low nibble, e.g. byte 0xA3 becomes "a3";
                // Character.forDigit yields lowercase letters.
                sb.append(Character.forDigit((md5sum[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit((md5sum[i] & 0x0f), 16));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String normalizeLanguageTag(String languageTag) {
        // Locale.forLanguageTag fixes the case of each part and drops anything after the first
        // ill-formed subtag. The result keeps only language, script and region, e.g. "zh-hant-tw"
        // gives "zh-Hant-TW". An input whose first subtag is ill-formed yields "", which
        // loadLanguageMap treats as invalid.
        Locale loc = Locale.forLanguageTag(languageTag);
        String language =  loc.getLanguage();
        String script = loc.getScript();
        String country = loc.getCountry();

        if (script.length() > 0) {
            language = String.format("%s-%s", language, script);
        }

        if (country.length() > 0) {
            language = String.format("%s-%s", language, country);
        }

        return language;
    }

    public static String[] splitLanguageTag(String languageTag) {
        if(languageTag == null) return null;

        String locale = null;
        String country = null;
        // Splits on either '-' or '_' and returns {language, rebuilt tag, last part used}. For
        // "zh_hant_tw" that is {"zh", "zh-Hant-TW", "TW"}, and for "iw-il" it is {"he", "he-IL",
        // "IL"}; a bare "de" gives {"de", "de", null}. Parts after the third are ignored.
        String[] compare = languageTag.split("-|_");

        locale = compare[0].toLowerCase();
        locale = fixLegacyLanguageCode(locale);
        String language = locale;

        if (compare.length > 1) {
            country = compare[1].toUpperCase();

            // A second part longer than two letters is taken as a script and title-cased, e.g.
            // "HANT" becomes "Hant"; a two-letter region stays upper case.
            if (country.length() > 2) {// potential script string
                country = country.substring(0, 1).toUpperCase() + country.substring(1).toLowerCase();
            }
            locale = locale + "-" + country;

            if (compare.length > 2) {
                country = compare[2].toUpperCase();
                locale = locale + "-" + country;
            }
        }

        return new String[]{language, locale, country};
    }

    @Deprecated
    public static String languageTagWithRegion(@Nullable String languageTag) {
        if (languageTag == null) {
            return null;
        }
        return splitLanguageTag(languageTag)[1];
    }

    public boolean hasSuperuserApk() {
        try {
            // Any exception while checking the file counts as not found.
            return new File("/system/app/Superuser.apk").exists();
        } catch (Exception e) {
            return false;
        }
    }

    public List<String> getLocaleCandidates(String forLanguage) {
        // Candidates are built without the supported-language check and end with forLanguage, e.g.
        // ["de-AT", "de", "en"] for forLanguage "en".
        return buildLanguageList(forLanguage, null, false);
    }

    public boolean isSupportedLanguage(String language) {
        // Entries are trimmed before comparison; blank entries are skipped and the comparison is
        // case-sensitive, so "de-at" does not match "de-AT".
        boolean supported = false;

        if (language != null && !language.isEmpty()
                && languageCache != null && languageCache.getLanguages() != null) {
            for (String l : languageCache.getLanguages()) {
                String trimmedLanguage = l.trim();
                if (trimmedLanguage.length() > 0 && language.contentEquals(trimmedLanguage)) {
                    supported = true;
                    break;
                }
            }
        }
        return supported;
    }

    public Set<String> buildSupportedLanguages(@NonNull SettingsSource settings, @Nullable List<String> sdkLanguages) {
        // The checked path: buildLanguageSet takes its candidates from getFallbackList(settings),
        // so the base language reaches it through settings, and the id argument is not consulted
        // because checkSupported is true.
        return buildLanguageSet(settings,
                settings.getAppId(),
                settings.getBaseLanguage(),
                true,
                sdkLanguages == null ? null : new HashSet<>(sdkLanguages));
    }

    public Set<String> buildLanguageSetFor(String appId, String deviceId, Set<String> sdkLanguages) {
        // The unchecked path: candidates come from getLocaleCandidates(appId), and a candidate is
        // dropped when the store marks it as deleted for deviceId.
        return buildLanguageSet(null,
                deviceId,
                appId,
                false,
                sdkLanguages);
    }

    public final Set<String> buildLanguageSet(@Nullable SettingsSource settings,
                         @NonNull String deviceId,
                         String appId,
                         boolean checkSupported,
                         @Nullable Set<String> sdkLanguages) {
        // Collects candidates, adds the SDK's own languages, and then filters. The filter is
        // settings.hasLanguage when checkSupported is true, which requires non-null settings;
        // otherwise it is the store's deleted-language check. Returning a HashSet drops the
        // candidate order.
        ArrayList<String> settingsFallbacks = new ArrayList<>();
        Set<String> supportedLanguages = new HashSet<>();
        ArrayList<String> candidates = new ArrayList<>();

        if (settings == null) {
            candidates.addAll(getLocaleCandidates(appId));
        } else {
            settingsFallbacks.addAll(getFallbackList(settings));
            candidates.addAll(settingsFallbacks);
        }

        if (sdkLanguages != null && sdkLanguages.size() > 0) {
            for (String language : sdkLanguages) {
                // Each SDK language is normalized and mapped, and then its bare language is added
                // as well, unless that equals the full tag ignoring case. For example, "pt_br"
                // adds "pt-BR" and then "pt", while "de" adds only "de".
                String full = languageTagWithRegion(language);
                full = mapLanguage(full, languageMap);
                addUnique(full, candidates);
                Locale locale = parseLocale(full);
                String val = locale.getLanguage();

                if (!val.isEmpty()) {
                    val = mapLanguage(val, languageMap);
                    if (!val.equalsIgnoreCase(full)) {
                        addUnique(val, candidates);
                    }
                }
            }
        }

        for (String s : candidates) {
            if (checkSupported) {
                assert settings != null;
                if (!settings.hasLanguage(s))
                    continue;
            }
            else {
                if (languageStorage.isLanguageDeleted(deviceId, s))
                    continue;
            }
            supportedLanguages.add(s);
        }

        return supportedLanguages;
    }

    public static @NonNull String mapLanguage(String currentLanguage, @Nullable Map<String, String> languageMap) {
        // Exact key lookup; a missing or empty mapping, or a null map, returns the input
        // unchanged. With {"de-AT": "de"}, "de-AT" becomes "de" and "de-CH" stays "de-CH".
        if (languageMap != null) {
            String mappedLanguage = languageMap.get(currentLanguage);
            if (mappedLanguage != null && !mappedLanguage.isEmpty()) {
                currentLanguage = mappedLanguage;
            }
        }
        return currentLanguage;
    }

    public final List<String> buildLanguageList(String appId, @Nullable SettingsSource settings, boolean checkSupported) {
        // Passing checkSupported without settings breaks the assertion, because addIfSupported
        // calls settings.hasLanguage.
        assert !(settings == null && checkSupported);

        LocaleListCompat  systemLanguages = getLocales2();
        ArrayList<String> candidates = new ArrayList<>();
        assert !systemLanguages.isEmpty();

        // In locale-list mode every locale from getLocales2, override first, is expanded by
        // addLocaleCandidates with its region variant included.
        if(useLocaleList && !systemLanguages.isEmpty()) {
            for (int i = 0; i<systemLanguages.size(); i++) {
                addLocaleCandidates(systemLanguages.get(i),candidates,settings, languageMap, true, languageResolver, checkSupported);
            }
        }
        else {
            List<String> list;
            // A resolver list for languageTag replaces the default sequence entirely; without one
            // the order is languageTag, then zh-Hant for Hong Kong, then shortLanguage.
            if(languageResolver != null && (list = languageResolver.getItems(languageTag)) != null) {
                for (String lang: list) {
                    if (checkSupported) {
                        addIfSupported(lang, candidates, settings);
                    } else {
                        addUnique(lang, candidates);
                    }
                }
            } else {
                if (checkSupported) {
                    addIfSupported(languageTag, candidates, settings);
                } else {
                    addUnique(languageTag, candidates);
                }

                // Hong Kong traditional Chinese gets the generic traditional tag between
                // "zh-Hant-HK" and "zh", so it falls back to Hant before bare Chinese.
                if (languageTag.equals("zh-Hant-HK")) {
                    String mappedLanguage = mapLanguage("zh-Hant", languageMap);
                    if (checkSupported) {
                        addIfSupported(mappedLanguage, candidates, settings);
                    } else {
                        addUnique(mappedLanguage, candidates);
                    }
                }

                if (checkSupported) {
                    addIfSupported(shortLanguage, candidates, settings);
                } else {
                    addUnique(shortLanguage, candidates);
                }
            }
        }

        // appId, or the base language when called from getFallbackList, always goes last and skips
        // the supported check; addUnique drops it when it is already in the list.
        addUnique(appId, candidates);
        return candidates;
    }

    public static String lookupCachedValue(String first, String second, String third) {
        // Delegates the three-key lookup to the shared static cache.
        return languageCache.lookup(first, second, third);
    }

    public List<String> getFallbackList(SettingsSource settings) {
        // The checked list with the project's base language as its final fallback.
        return buildLanguageList(settings.getBaseLanguage(), settings, true);
    }

    public static void addLocaleCandidates(Locale currentLocale, ArrayList<String> candidates, SettingsSource settings, Map<String, String> languageMap, boolean includeShortVersion, LanguageMap languageResolver, boolean checkSupported) {

        // Candidates go in from most to least specific: the full mapped tag, then language-script,
        // then language-region when includeShortVersion is true, then the bare language. For
        // zh-Hant-TW with no map this gives "zh-Hant-TW", "zh-Hant", "zh-TW", "zh".
        String languageTag = localeToTag(currentLocale);
        String mappedLanguageTag = mapLanguage(languageTag, languageMap);

        // A resolver entry for the mapped tag supplies the whole candidate list, and the method
        // returns before adding any derived forms.
        if(languageResolver != null) {
            List<String> list;
            if((list = languageResolver.getItems(mappedLanguageTag)) != null) {
                for (String lang : list) {
                    if (checkSupported) {
                        addIfSupported(lang, candidates, settings);
                    } else {
                        addUnique(lang, candidates);
                    }
                }
                return;
            }
        }

        if (checkSupported) {
            addIfSupported(mappedLanguageTag, candidates, settings);
        } else {
            addUnique(mappedLanguageTag, candidates);
        }

        // Legacy codes are converted first, so derived fallbacks use "he", "id" and "yi".
        String language = fixLegacyLanguageCode(currentLocale.getLanguage());
        String script = getScript(currentLocale);
        String region = currentLocale.getCountry();

        if (!script.isEmpty()) {
            String fallbackLanguage = mapLanguage(language + "-" + script, languageMap);
            if (checkSupported) {
                addIfSupported(fallbackLanguage, candidates, settings);
            } else {
                addUnique(fallbackLanguage, candidates);
            }
        }

        if (includeShortVersion && !region.isEmpty()) {
            String fallbackLanguage = mapLanguage(language + "-" + region, languageMap);
            if (checkSupported) {
                addIfSupported(fallbackLanguage, candidates, settings);
            } else {
                addUnique(fallbackLanguage, candidates);
            }
        }

        String fallbackLanguage = mapLanguage(language, languageMap);
        if (checkSupported) {
            addIfSupported(fallbackLanguage, candidates, settings);
        } else {
            addUnique(mapLanguage(fallbackLanguage, languageMap), candidates);
        }
    }

    public static void addUnique(String s, List<String> list) {
        // Null is ignored and only the first occurrence is kept, so the list keeps insertion order
        // without duplicates.
        if (s == null || list.contains(s)) return;
        list.add(s);
    }

    public static void addIfSupported(String s, List<String> list, SettingsSource settings) {
        // A null tag returns before settings is touched; for any other tag settings must be
        // non-null.
        if (s == null) return;
        if (settings.hasLanguage(s)) {
            addUnique(s, list);
        }
    }

    public static @NonNull String getScript(@NonNull Locale locale) {
        return locale.getScript();
    }

    public static String fixLegacyLanguageCode(String languageCode) {
        if (languageCode == null) return null;
        // Converts the three old ISO 639 codes to their current forms; every other code, including
        // "", passes through unchanged.
        switch (languageCode) {
            case "iw":
                languageCode = "he";
                break;
            case "in":
                languageCode = "id";
                break;
            case "ji":
                languageCode = "yi";
                break;
        }
        return languageCode;
    }

    public static Locale parseLocale(String tag) {
        if (tag == null) return null;
        // Underscores become hyphens so that both "pt_BR" and "pt-BR" parse to Portuguese
        // (Brazil).
        return Locale.forLanguageTag(tag.replaceAll("_", "-"));
    }

    public final void setDeviceLocale(Locale locale) {
        // Without a context the call only logs an error; the default locale and the configuration
        // stay unchanged.
        if (contextProvider == null || !contextProvider.hasContext()) {
            SydalioLog.error("Error 184 - Could not find a Context: Set device locale failed.");
            return;
        }

        // Sets the process-wide default for everything that reads Locale.getDefault, in addition
        // to the resource configuration below.
        Locale.setDefault(locale);
        // The copy keeps the current app context's own Configuration unchanged; the new locale
        // goes into a fresh configuration context that replaces the provider's context.
        Configuration config = new Configuration(contextProvider.getContext().getResources().getConfiguration());

        applyLocale(config, locale);
        contextProvider.setContext(createConfigContext(contextProvider.getContext(), config), true);

        Resources resources = null;
        // When a resumed activity is found, its base context's Configuration object is edited in
        // place. The provider is then reinitialized with a configuration context built from that
        // activity.
        Activity activity = getCurrentActivity();
        if (null != activity) {
            resources = activity.getBaseContext().getResources();
            Configuration activityConfig = resources.getConfiguration();
            applyLocale(activityConfig, locale);
            contextProvider.initialize(createConfigContextWith(activity, resources, activityConfig));
        }

        SydalioLog.debug("setDeviceLocale :  defLocale " +
                Locale.getDefault() + " activity locale " +
                (null != resources ? getPrimaryLocale(resources) : " failed to access " ) +
                " appCxt locale " + getPrimaryLocale(contextProvider.getContext().getResources()));
    }

    public static void applyLocale(Configuration configuration, Locale locale) {
        // Configuration.setLocale also updates the layout direction to match the locale.
        configuration.setLocale(locale);
    }

    public static Context createConfigContext(Context appCtx, Configuration config) {
        // Returns a new context whose resources use config; appCtx itself keeps its configuration.
        return createConfigContextWith(appCtx, null, config);
    }

    public static Context createConfigContextWith(Context context, Resources contextResources, Configuration config) {
        if (contextResources == null) {
            context.getResources();
        }
        return context.createConfigurationContext(config);
    }

    public static boolean isRobolectric() {
        // Cached after the first fingerprint check; resetCachedFlags clears it so the next call
        // checks again.
        Boolean rc = robolectricPresent;
        if(rc != null) return rc;

        rc = robolectricPresent = "robolectric".equals(Build.FINGERPRINT);
        return rc;
    }

    @SuppressWarnings("deprecation")
    public static void setConfigLocale(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @SuppressWarnings("deprecation")
    public static Locale getConfigLocale(Resources resources) {
        return resources.getConfiguration().locale;
    }

    public static String hmacSha256(String data, String key) {
        // Failures in hmacHex come back as "" instead of null.
        final String hmacSha256Name = "HmacSHA256";
        String hash = hmacHex(data, key, hmacSha256Name);
        return null != hash ? hash : "";
    }

    public static String hmacHex(String toSign, String key, String alg) {
        // Key and data are encoded as UTF-8. Each MAC byte becomes two lowercase hex digits, with
        // a leading zero where needed, so byte 0x05 becomes "05"; SHA-256 gives 64 characters.
        // Encoding, key and algorithm errors return null.
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), alg);
            Mac mac = Mac.getInstance(alg);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(toSign.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte aRawHmac : rawHmac) {
                String hex = Integer.toHexString(aRawHmac & 0xFF);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.toString();

        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public void refreshLocale(Resources pResources){
        // Entry point used by the constructor and by setLanguage(null) to pick up configuration
        // changes.
        updateLanguageIfChanged(pResources);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void updateLanguageIfChanged(Resources pResources) {
        // While an override is active and already current, the configuration is ignored, so a
        // later configuration change cannot undo setLanguage.
        if (currentLocale != null && languageOverride != null && currentLocale.toString().equals(languageOverride.toString())) return;

        LocaleList newLocales = pResources.getConfiguration().getLocales();
        localeList = newLocales;
        Locale newPrimaryLocale = newLocales.get(0);

        // Comparison is by toString, so "en_US" to "en_GB" counts as a change; the first call
        // always updates, because currentLocale starts as null.
        if(currentLocale == null || !currentLocale.toString().equals(newPrimaryLocale.toString())){
            SydalioLog.debug("language has changed from %s to %s", currentLocale, newPrimaryLocale.toString());
            updateCurrentLanguage(newPrimaryLocale);
        }
    }

    public final void updateCurrentLanguage(Locale locale) {
        String country;
        String script;
        // The static copy is written first, so every instance sees the locale most recently
        // applied by any of them.
        localeString = locale.toString();
        currentLocale = locale;
        String language = fixLegacyLanguageCode(locale.getLanguage());

        // Builds language[-Script][-REGION] from the locale, e.g. sr_RS_#Latn gives "sr-Latn-RS";
        // the map is then applied to the whole tag.
        if (!locale.getScript().isEmpty()) {
            language = String.format("%s-%s", language, locale.getScript());
        }

        if (!locale.getCountry().isEmpty()) {
            language = String.format("%s-%s", language, locale.getCountry());
        }

        languageTag = language;
        languageTag = mapLanguage(language, languageMap);
        // The tag is parsed again after mapping, so script and region come from the mapped value
        // and not from the original locale.
        Locale mappedLocale = Locale.forLanguageTag(languageTag);

        script = mappedLocale.getScript();
        country = mappedLocale.getCountry();

        // The legacy fix runs again because the platform may report the old code, such as "iw",
        // for a parsed "he" tag.
        String shortCode = fixLegacyLanguageCode(mappedLocale.getLanguage());

        // The final long tag depends on the case. Serbian Latin keeps its script and drops the
        // region ("sr-Latn"). Hong Kong traditional Chinese keeps all three parts. Other Hant or
        // Hans tags keep the script and drop the region ("zh-Hans"). Everything else is language
        // plus region, or the bare language when there is no region ("de-AT", "en").
        if (shortCode.equals("sr") && script.equals("Latn")) {
            languageTag = shortCode + "-" + script;
        }
        else if (shortCode.equals("zh") && country.equals("HK") && script.equals("Hant")) {
            languageTag = String.format("%s-%s-%s", shortCode, script, country);
        }
        else if (!script.equals("Hant") && !script.equals("Hans")) {
            if (country.isEmpty()) {
                languageTag = shortCode;
            }
            else {
                languageTag = String.format("%s-%s", shortCode, country);
            }
        }
        else {
            languageTag = String.format("%s-%s", shortCode, script);
        }

        // The short form is mapped on its own, so a map entry such as "pt=pt-BR" changes
        // shortLanguage independently of languageTag.
        shortLanguage = mapLanguage(shortCode, languageMap);
        SydalioLog.debug("updateCurrentLanguage called with locale: %s ; short: %s ; long:%s", localeString, shortLanguage, languageTag);
        SydalioLog.debug("updateCurrentLanguage locale toString %s", locale.toString());
        SydalioLog.debug("updateCurrentLanguage locale toLanguageTag %s", locale.toLanguageTag());
    }

    public static void collectSurfaceViews(View v, List<SurfaceView> outSurfaceViews) {
        // Depth-first walk that appends each SurfaceView found to the caller's list in traversal
        // order; a ViewGroup is only descended into and never added itself.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectSurfaceViews(group.getChildAt(i), outSurfaceViews);
            }
        } else if (v instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) v;
            outSurfaceViews.add(surfaceView);
        }
    }

    public static Context unwrapContext(Context c) {

        if (c == null) {
            SydalioLog.debug("getActivityFromView view is null!");
            return null;
        }

        // Follows getBaseContext through every wrapper, including an Activity, down to the
        // innermost context.
        while (c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }

        return c;
    }

    public static Activity getActivityFromView(View pView) {
        if (pView == null) {
            SydalioLog.debug("getActivityFromView view is null!");
            return null;
        }

        Context context = pView.getContext();
        // Stops at the first Activity on the wrapper chain and returns null when the chain ends
        // without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static WindowManager.LayoutParams getWindowLayoutParams(View pView) {

        // WindowManagerGlobal keeps parallel mViews and mParams lists, so the index of the view's
        // root in mViews gives its layout params. The scan runs from the newest entry down; null
        // comes back when the root is not registered or reflection fails.
        WindowManager.LayoutParams param = null;
        View view = pView.getRootView();

        try {
            Class WMClass = Class.forName("android.view.WindowManagerGlobal");
            WeakReference workWnd = null;
            Object p = WMClass.getMethod("getInstance").invoke(null);
            workWnd = new WeakReference(p);

            Field viewField = WMClass.getDeclaredField("mViews");
            viewField.setAccessible(true);
            Field paramField = WMClass.getDeclaredField("mParams");
            paramField.setAccessible(true);

            for (int i = ((ArrayList<View>) viewField.get(workWnd.get())).size() - 1; i >= 0; i--) {
                if (((ArrayList<View>) viewField.get(workWnd.get())).get(i).equals(view)) {
                    param = ((ArrayList<WindowManager.LayoutParams>) paramField.get(workWnd.get())).get(i);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    public static ViewGroup.OnHierarchyChangeListener getOnHierarchyChangeListener(Object pParameter){
        // Anything that is not a ViewGroup is rejected with IllegalArgumentException; the result
        // is null when no listener is set or the private field cannot be read.
        if(!(pParameter instanceof ViewGroup)){
            throw new IllegalArgumentException("pParameter must be a ViewGroup!");
        }
        ViewGroup.OnHierarchyChangeListener rc = null;
        try {
            Field field = ViewGroup.class.getDeclaredField("mOnHierarchyChangeListener");
            field.setAccessible(true);
            rc = (ViewGroup.OnHierarchyChangeListener) field.get(pParameter);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return rc;
    }

    public static String getCachedSummary() {
        // Delegates to the shared language cache.
        return languageCache.getSummary();
    }

    public static List<View> getVisibleWindowViews() {
        // Lists the shown, non-overlay window root views, sorted by window type with lower types
        // first. On a reflection failure it returns whatever was sorted before the exception,
        // which may be an empty list.
        ArrayList<View> ret = new ArrayList<>();
        HashMap<View, Integer> tmpViews = new HashMap<>();
        try {
            int viewsFound = 0;

            Class WMClass = Class.forName("android.view.WindowManagerGlobal");
            WeakReference workWnd = null;
            Object p = WMClass.getMethod("getInstance").invoke(null);
            workWnd = new WeakReference(p);

            Field viewField = WMClass.getDeclaredField("mViews");
            viewField.setAccessible(true);
            Field paramField = WMClass.getDeclaredField("mParams");
            paramField.setAccessible(true);
            Field roots = WMClass.getDeclaredField("mRoots");
            roots.setAccessible(true);

            // Every registered window is logged, but only shown views that are not overlays go
            // into tmpViews together with their window type.
            for (int i = ((ArrayList<View>) viewField.get(workWnd.get())).size() - 1; i >= 0; i--) {
                View view = ((ArrayList<View>) viewField.get(workWnd.get())).get(i);
                WindowManager.LayoutParams currentParam = ((ArrayList<WindowManager.LayoutParams>) paramField.get(workWnd.get())).get(i);

                // ignore overlay views
                if(view.isShown() && !(view instanceof ALOverlayView)){
                    // Counts base application windows only to log when more than one is visible at
                    // once.
                    if(currentParam.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION){
                        ++viewsFound;
                    }
                    tmpViews.put(view, currentParam.type);
                }
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                SydalioLog.debug("View found %s, type : %s, activity %s, pos x: %s, pos y: %s, isShown %s", view, currentParam.type, getActivityFromView(view), loc[0], loc[1], view.isShown());
            }

            if(viewsFound > 1){
                SydalioLog.debug("More than one active visible Application window found!! Count : %s", viewsFound);
            }

            // order by window type, lower types first
            for(View view : tmpViews.keySet()){
                // Insertion sort: each view goes before the first entry with a strictly higher
                // type, so equal types stay in map iteration order. For example, types inserted as
                // 2, 1, 1000 end up as [1, 2, 1000].
                int index = -1;
                int minZ = tmpViews.get(view);
                for (int i = 0; i < ret.size(); i++) {
                    int curr = tmpViews.get(ret.get(i));
                    if(curr > minZ){
                        index = i;
                        break;
                    }
                }
                if(index >= 0){
                    ret.add(index, view);
                }
                else {
                    ret.add(view);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasStoredLanguage() {
        return languageCache.hasStoredLanguage();
    }

    public static boolean isFlutterPluginPresent(){
        // Checks once whether the Flutter plugin class can be loaded and caches the answer in
        // flutterPluginPresent.
        final Boolean existing = flutterPluginPresent;
        if( existing != null){
            return existing;
        }
        try {
            Class.forName("com.sydalio.sydalio_flutter.SydalioFlutterPlugin");
            flutterPluginPresent = Boolean.TRUE;
        } catch (ClassNotFoundException e) {
            flutterPluginPresent = Boolean.FALSE;
        }
        if(flutterPluginPresent){
            SydalioLog.info("Sydalio Flutter SDK in use.");
        }
        return flutterPluginPresent;
    }
    public static boolean allLanguagesMatch(){
        // True when every cached module has the same version as the first one, and for an empty
        // set; false when there are no modules at all.
        if (languageCache.getModules() == null) {
            return false;
        }
        String sdkVersion = "";
        for (final ProjectModule cachedLanguage : languageCache.getModules()) {
            if(sdkVersion.equals("")){
                sdkVersion = cachedLanguage.version;
            }
            if (!cachedLanguage.version.equals(sdkVersion)){
                return false;
            }
        }
        return true;
    }

    public static boolean isReactNativePresent(){
        final Boolean existing = reactNativePresent;
        if( existing != null){
            return existing;
        }
        try {
            Class.forName("com.sydalio.android.react.SydalioModule");
            reactNativePresent = Boolean.TRUE;
        } catch (ClassNotFoundException e) {
            reactNativePresent = Boolean.FALSE;
        }
        if(reactNativePresent){
            SydalioLog.info("Sydalio React-Native SDK in use.");
        }
        return reactNativePresent;
    }

    public static boolean hasCurrentSdkVersion(){
        // True only when at least one module is cached and each of them matches the running SDK
        // version returned by sdkVersion(); an empty set gives false.
        if (languageCache.getModules() == null) {
            return false;
        }
        if(languageCache.getModules().size() >= 1){
            for (final ProjectModule cachedLanguage : languageCache.getModules()) {
                if (!cachedLanguage.version.equals(Sydalio.sdkVersion())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean usesSystemFallback(){
        // The manifest meta-data is read again on each call and a new value replaces
        // languageFallback. Any failure, such as missing meta-data, is ignored and keeps the
        // previous value. The result is true only when the value equals "system", ignoring case.
        Context context = contextProvider.getContext();
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final String value = ai.metaData.getString("SydalioLanguageFallback");
            if (value != null && !value.equalsIgnoreCase(languageFallback)) {
                languageFallback = value;
                SydalioLog.info("Sydalio Setting found: %s value: %s", "SydalioLanguageFallback", value);
            }
        } catch(Exception e) {
            //ignore
        }
        return languageFallback != null && !languageFallback.isEmpty() && !languageFallback.equalsIgnoreCase("default") && !languageFallback.equalsIgnoreCase("sydalio") && languageFallback.equalsIgnoreCase("system");
    }

    public void loadLanguageMap(){
        // Parses manifest meta-data of the form "a=b,c=d" into normalized tag pairs, e.g.
        // "de-at=de" maps "de-AT" to "de". An entry that does not split into exactly two parts, or
        // whose side normalizes to "", is logged and skipped.
        String map = null;
        try {
            ApplicationInfo ai = contextProvider.getContext().getPackageManager().getApplicationInfo(contextProvider.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData != null && ai.metaData.containsKey("SydalioLanguageMap")) {
                map = ai.metaData.getString("SydalioLanguageMap");
                SydalioLog.info("Sydalio Setting found: %s value: %s", "SydalioLanguageMap", map);
            }
        } catch(Exception e) {
            //ignore
        }

        Map<String, String> languageMap = new HashMap<>();
        if(map != null && !map.isEmpty()){
            String[] entries = map.split(",");
            for (String entry : entries) {
                String[] languages = entry.split("=");
                if (languages.length == 2){
                    String key = "";
                    String val = "";
                    // A failing normalization leaves key or value as "", so the entry falls into
                    // the invalid branch below.
                    try {
                        key = normalizeLanguageTag(languages[0].trim());
                        val = normalizeLanguageTag(languages[1].trim());
                    }
                    catch (Exception e) {
                        //validation will result in "" and will be ignored
                    }

                    if(key.length() > 0 && val.length() > 0) {
                        languageMap.put(key, val);
                        SydalioLog.info("SydalioLanguageMap: %s is mapped to %s", key, val);
                    }
                    else {
                        SydalioLog.warn("SydalioLanguageMap: %s=%s is not valid", key, val);
                    }
                }
                else {
                    SydalioLog.warn("SydalioLanguageMap: %s could not be parsed", Arrays.toString(languages));
                }
            }
        }
        this.languageMap = languageMap;
    }

    @SuppressWarnings("unused")
    public void exitApp(){
        // Ends the whole process with status 0.
        System.exit(0);
    }

    public void restoreStoredLocale(){
        // loadStoredLocale also sets languageOverride, even when the stored locale already equals
        // the default and nothing else is applied.
        Locale storedLocale = loadStoredLocale();
        Locale currentLocale = Locale.getDefault();
        if(storedLocale != null && !storedLocale.equals(currentLocale)){
            SydalioLog.debug("Sydalio stored language preference found, setting locale to %s from %s.", storedLocale, currentLocale);
            setDeviceLocale(storedLocale);
            updateCurrentLanguage(storedLocale);
        }
    }

    public boolean setLanguage(String language, ResourceProvider provider, SettingsSource settings) {
        // Same as the four-argument form with the choice persisted.
        return setLanguage(language, true, provider, settings);
    }

    public boolean setLanguage(String language, boolean persist, ResourceProvider provider, SettingsSource settings) {
        // A null language removes the override: storage and field are cleared, the
        // construction-time default is applied again, and the tags are re-derived from the
        // resulting configuration.
        if (language == null) {
            languageStorage.clearLanguage();
            languageOverride = null;
            SydalioLog.debug("Language has been reset and will revert to system language on restart.");
            setDeviceLocale(initialLocale);
            refreshLocale(provider.getContext().getResources());
            return true;
        }
        // The request is normalized with splitLanguageTag and then mapped, e.g. "pt_br" becomes
        // "pt-BR" or its map target. Only a language unknown to settings returns false.
        String parsedLanguage = languageTagWithRegion(language);
        String mappedLanguage = languageMap.get(parsedLanguage);
        if (mappedLanguage != null && !mappedLanguage.isEmpty()) {
            parsedLanguage = mappedLanguage;
        }
        SydalioLog.debug("Language change requested with %s, was parsed to %s", language, parsedLanguage);
        if (!settings.hasLanguage(parsedLanguage)) {
            SydalioLog.warn("Language %s not supported! Please make sure the language has been added in the Sydalio dashboard!",
                    parsedLanguage);
            return false;
        }
        String previousLanguage = languageStorage.getLanguage();
        Locale locale = parseLocale(parsedLanguage);
        SydalioLog.debug("Language change requested to locale %s", locale);
        // An early return needs both the stored tag and the process default to match; after a
        // non-persisted change the stored tag is null, so repeating the request applies it again.
        if (parsedLanguage.equals(previousLanguage) && Locale.getDefault().equals(locale)) {
            SydalioLog.debug("Current language already is %s", parsedLanguage);
            return true;
        }
        // Without persist, any older stored choice is cleared so that the next start follows the
        // system language.
        if (persist) {
            languageStorage.setLanguage(parsedLanguage);
        } else {
            languageStorage.clearLanguage();
        }
        languageOverride = locale;
        setDeviceLocale(locale);
        updateCurrentLanguage(locale);
        SydalioLog.info("Language changed to %s from %s", parsedLanguage, previousLanguage);
        return true;
    }

    public void setLanguageInfo(@Nullable SydalioProject project) {
        PreferenceStore store = languageStorage;
        // A null project clears the stored branch, while a non-null project replaces it.
        if (project == null) {
            store.clearCurrentBranch();
        } else {
            store.setCurrentBranch(project);
        }
    }

    public SydalioProject getLanguageInfo() {
        return languageStorage.getCurrentBranch();
    }
    public String getStoredLanguage() {
        return languageStorage.getLanguage();
    }

    public SharedPreferences getPreferences(){
        return languageStorage.getPreferences();
    }

    @Nullable
    public Locale getStoredLocale() {
        // Parses the raw stored string without the normalization and override side effect that
        // loadStoredLocale has.
        return parseLocale(languageStorage.getLanguage());
    }

    @Nullable
    public final Locale loadStoredLocale() {
        final String localeString = languageStorage.getLanguage();
        // The stored tag is normalized before parsing, and the result, including null, becomes
        // languageOverride.
        Locale locale = localeString != null ? parseLocale(languageTagWithRegion(localeString)) : null;
        languageOverride = locale;
        return locale;
    }
    @NonNull
    public LocaleListCompat getLocales2(){
        LocaleListCompat result;
        // Without an override it returns the latest configuration list; with one, that locale
        // comes first, followed by the construction-time system locales.
        if (languageOverride == null){
            result = LocaleListCompat.wrap(localeList);
        }
        else {
            result = LocaleListCompat.wrap(new LocaleList(mergeLocales(languageOverride, systemLocales)));
        }
        return result;
    }

    public final boolean hasLanguageOverride(){
        // Based on the stored tag rather than the languageOverride field, so a non-persisted
        // setLanguage does not count.
        return languageStorage.getLanguage() != null;
    }

    public boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    public boolean isRooted() {
        // Either a test-keys build tag or the Superuser.apk file counts.
        return hasTestKeys() || hasSuperuserApk();
    }

    public boolean hasTestKeys() {
        String str = Build.TAGS;
        return str != null && str.contains("test-keys");
    }

    public boolean hasFlutterAssets() {
        // Cached after one check of the top-level asset names for a "flutter_assets" entry; an
        // IOException while listing counts as absent.
        final Boolean existing = flutterAssetsPresent;
        if( existing != null){
            return existing;
        }
        try {
            AssetManager assetManager = contextProvider.getContext().getAssets();
            String assets[] = assetManager.list("");
            flutterAssetsPresent = Arrays.asList(assets).contains("flutter_assets");
        }
        catch (IOException e){
            flutterAssetsPresent = Boolean.FALSE;
            e.printStackTrace();
        }
        if(flutterAssetsPresent) {
            SydalioLog.info("Flutter in use.");
        }
        return Boolean.TRUE.equals(flutterAssetsPresent);
    }

    public boolean isSdkEnabled(){
        return sdkEnabled;
    }
    public boolean isSoLoaderPresent(){
        // Checks once whether the SoLoader class can be loaded and caches the answer in
        // soLoaderPresent.
        final Boolean existing = soLoaderPresent;
        if( existing != null){
            return existing;
        }
        try {
            Class.forName("com.facebook.soloader.SoLoader");
            soLoaderPresent = Boolean.TRUE;
        } catch (ClassNotFoundException e) {
            soLoaderPresent = Boolean.FALSE;
        }
        if(soLoaderPresent) {
            SydalioLog.info("React-Native in use.");
        }
        return soLoaderPresent;
    }

    public static synchronized boolean isEspressoRunning() {
        // Both test checks lock the class, so their shared cached flags are filled once.
        return isEspressoTest(new ClassChecker());
    }
    public static synchronized boolean isJUnitRunning() {
        return isJUnitTest(new ClassChecker());
    }

    public static boolean isRunningInTest(boolean allowRobolectric) {
        // Reads as (JUnit and not Robolectric) or (Robolectric and not allowed). Under Robolectric
        // with allowRobolectric true the result is false; with it false the result is true.
        return isJUnitRunning() && !isRobolectric() || isRobolectric() && !allowRobolectric;
    }

    public static synchronized void resetCachedFlags(){
        // Only the three test flags are cleared; the Flutter, SoLoader and React Native caches
        // keep their values.
        espressoRunning = null;
        junitRunning = null;
        robolectricPresent = null;
    }

    public static synchronized boolean isJUnitTest(ClassChecker classChecker) {
        // The first call decides the result, and later calls return it whatever checker they pass.
        // JUnit counts only when its Test class is present and either Robolectric is active or
        // Build.FINGERPRINT is null.
        if (junitRunning != null) return junitRunning.get();

        boolean bJUnitTestIsRunning = false;
        boolean bDeviceIsEmulator = false;
        if(Build.FINGERPRINT == null){
            bDeviceIsEmulator = true;
        }
        bJUnitTestIsRunning = classChecker.isClassPresent("org.junit.Test")
                && (isRobolectric()
                || bDeviceIsEmulator);

        junitRunning = new AtomicBoolean(bJUnitTestIsRunning);
        return bJUnitTestIsRunning;
    }

    public static synchronized boolean isEspressoTest(ClassChecker classChecker) {
        if (espressoRunning != null) return espressoRunning.get();
        // Never true while the JUnit check is true; otherwise any of the listed test classes being
        // present is enough.
        boolean bEspressoTestIsRunning = !isJUnitTest(classChecker) &&
                (classChecker.isClassPresent("androidx.test.espresso.Espresso.onView") ||
                        classChecker.isClassPresent("androidx.test.espresso.Espresso") ||
                        classChecker.isClassPresent("android.support.test.runner.AndroidJUnitRunner") ||
                        classChecker.isClassPresent("android.support.test.uiautomator.UiObject") ||
                        classChecker.isClassPresent("androidx.test.internal.runner.junit4.AndroidJUnit4ClassRunner" )
                );
        espressoRunning = new AtomicBoolean(bEspressoTestIsRunning);
        return bEspressoTestIsRunning;
    }

    public static ByteChunk captureView(final View view) {
        // Wraps the single view in a list, so the output is sized to that view.
        return ALDeviceUtil.captureScreenshot(new ArrayList<>(Arrays.asList(view)));
    }


    public static ByteChunk captureScreenshot(final List<View> views) {
        // Draws the views in list order onto one bitmap sized to their largest width and largest
        // height, so later views cover earlier ones, and returns the PNG bytes with those
        // dimensions.
        if (views == null || views.size() == 0) {
            SydalioLog.warn("CaptureScreenshot failed : views is null or empty!");
            return null;
        }
        int width = 0;
        int height = 0;

        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).getWidth() > width) {
                width = views.get(i).getWidth();
            }
            if (views.get(i).getHeight() > height) {
                height = views.get(i).getHeight();
            }
        }

        // Bitmap.createBitmap rejects a zero dimension, so a view without layout returns null
        // here.
        if (width == 0 || height == 0) {
            SydalioLog.warn("captureScreenshot failed : could not get view's height and width!");
            return null;
        }

        ByteArrayOutputStream os = null;
        try {
            int[] location = new int[2];

            Bitmap b = null;
            Canvas canvas = null;

            for (int c = 0; c < views.size(); c++) {
                View currView = views.get(c);
                // The layout params supply the dim flag and amount. A view whose root is not
                // registered gets null params, and the outer catch then returns null because no
                // output stream exists yet.
                WindowManager.LayoutParams viewParam = ALDeviceUtil.getWindowLayoutParams(currView);

                SydalioLog.debug("drawing view type : %s, alpha :%s, view %s, context : %s", viewParam.type, viewParam.alpha, currView, ALDeviceUtil.unwrapContext(currView.getContext()));

                Bitmap mainViewBitmap = Bitmap.createBitmap(currView.getWidth(), currView.getHeight(), Bitmap.Config.ARGB_8888);

                // get surface views and copy them into the view bitmap
                Canvas canvasMainView = new Canvas(mainViewBitmap);
                // The normal draw leaves SurfaceView areas empty, so each surface is captured
                // separately and drawn onto the view's bitmap at its left and top.
                currView.draw(canvasMainView);
                // Find all SurfaceViews
                List<SurfaceView> surfaceViews = new ArrayList<>();
                ALDeviceUtil.collectSurfaceViews(currView, surfaceViews);
                SurfaceCapturer capturer = new SurfaceCapturer();
                for (int i = 0; i < surfaceViews.size(); i++) {
                    SurfaceView surfaceView = surfaceViews.get(i);
                    Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                    capturer.capture(surfaceView, bitmap);
                    canvasMainView.drawBitmap(bitmap, surfaceView.getLeft(), surfaceView.getTop(), null);
                }

                // get position where to draw the view on
                currView.getLocationOnScreen(location);
                boolean viewDimmed = false;

                // The output bitmap is created once on the first view and shared by all later
                // views.
                if (b == null) {
                    b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(b);
                }

                // draw dimmed background
                if ((viewParam.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    SydalioLog.debug("Dimmed Background detected! Drawing!! Amount %s", viewParam.dimAmount);
                    // A dim-behind window darkens everything drawn so far with black at dimAmount
                    // × 255 alpha, e.g. 0.6 gives 153, before the window itself is drawn.
                    canvas.drawARGB(Math.round(255 * viewParam.dimAmount), 0, 0, 0);
                    viewDimmed = true;
                }

                SydalioLog.debug("screen w: %s, h: %s", b.getWidth(), b.getHeight());
                SydalioLog.debug("drawing view - img w %s view w %s, img h %s view %s", mainViewBitmap.getWidth(), currView.getWidth(), mainViewBitmap.getHeight(), currView.getHeight());
                SydalioLog.debug("view elevation : %s", currView.getElevation());

                // draw 'view'
                canvas.drawBitmap(mainViewBitmap, location[0], location[1], null);

                // A view that neither fills the canvas nor dims it gets a faint black outline
                // (alpha 36), inset by its padding, to mark its edge.
                if (!viewDimmed && (mainViewBitmap.getWidth() != b.getWidth() || mainViewBitmap.getHeight() != b.getHeight())) {
                    SydalioLog.debug("drawing borders!");
                    // draw ~border
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(1);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAlpha(36);

                    canvas.drawRect(location[0] + currView.getPaddingLeft(), location[1] + currView.getPaddingTop(),
                            location[0] + mainViewBitmap.getWidth() - currView.getPaddingRight(),
                            location[1] + mainViewBitmap.getHeight() - currView.getPaddingBottom(), paint);
                }
            }

            os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
            return new ByteChunk(width, height, os.toByteArray());
        } catch (Exception e) {
            SydalioLog.debug("Exception capturing screenshot! %s", e);
            return os != null ? new ByteChunk(width, height, os.toByteArray()) : null;
        }
    }

    public static boolean isEmulator() {
        // The first clause matches only when all of its Google emulator conditions hold together;
        // after that, any single marker in the other Build fields is enough.
        return Build.FINGERPRINT.startsWith("google/sdk_gphone_")
                && Build.FINGERPRINT.endsWith(":user/release-keys")
                && Build.MANUFACTURER.equals("Google") && Build.PRODUCT.startsWith("sdk_gphone_")
                && Build.BRAND.equals("google")
                && Build.MODEL.startsWith("sdk_gphone_")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.FINGERPRINT.contains("sdk_google_atv")
                || Build.FINGERPRINT.contains("sdk_gphone_arm64")
                || Build.FINGERPRINT.contains("sdk_gphone_x86_arm")
                || Build.FINGERPRINT.contains("sdk_gphone64_arm64/emu")
                || Build.FINGERPRINT.contains("sdk_gphone64_x86_64/emulator64")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static boolean hasSuperclassNamed(Class<?> pClassToCheck, String pClassName){
        // Compares simple names only, starting with the class itself and then each superclass, so
        // a package is never checked; e.g. a subclass of AppCompatActivity matches "Activity".
        if(pClassToCheck.getSimpleName().equals(pClassName)){
            return true;
        }
        if(pClassToCheck.getSuperclass() != null){
            if(pClassToCheck.getSuperclass().getSimpleName().equals(pClassName)){
                return true;
            }
            else {
                return hasSuperclassNamed(pClassToCheck.getSuperclass(), pClassName);
            }
        }
        return false;
    }

    public static boolean isBlank(CharSequence str) {
        // Whitespace is not blank here: "  " has length 2 and returns false.
        return str == null || str.length() == 0;
    }

}
