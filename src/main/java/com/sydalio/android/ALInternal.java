/*
 * Holds the process-wide localization state in a singleton created on first use, and builds it in
 * init. init reads the app's manifest meta-data settings, detects device state, installs
 * view-inflation interceptors, and wires the string database, uploader, reporter and resolver into
 * one chain. init is synchronized and guarded by the volatile initialized flag; initRunnable runs
 * it off the caller's thread and wakes waiters on itself when done. The static one-line helpers
 * take an instance and forward to one field or method. TouchTracker and StringPosition are plain
 * holders for a touch in progress and for a string's on-screen bounds.
 */
package com.sydalio.android;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.LocaleList;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.sydalio.android.util.JsonReader;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.InflationInterceptor;
import unnamed.InflationPipeline;

class ALInternal {
    public static final Boolean TRUE_VALUE     = true;
    public static final String  LAST_MAU_KEY   = "SydalioLastMAU";
    public static final String  IS_IN_DRAFT_MODE_KEY = "isInDraftMode";
    public static final String  ERROR_CHAT_TEXT_KEY = "mealSwap.error.chatText";
    public static final String  INIT_HAS_RUN_KEY = "SydalioInitHasRun";
    public static final long    DEFAULT_LONG_VALUE = 9L;

    public static       boolean enabled	    = true;
    /**
     * isEnabled reports this flag, not enabled; the shown code never changes either of them.
     */
    public static       boolean enabled2	    = true;

    /**
     * Receivers of raw touch events. init registers a SwipeDetector here as the only built-in
     * listener, so SwipeDetector must implement this interface.
     */
    public interface TouchListener {
        boolean canHandleTouch();
        void onTouch(MotionEvent event);
    }

    /**
     * This is an inner, non-static class, so every instance needs an enclosing ALInternal, for
     * example one made through getInstance().new TouchTracker(...).
     */
    public class TouchTracker {
        public PointF startPoint;
        public long startTime;
        /**
         * -1 means no stationary timestamp is recorded; updatePosition sets it back to -1 whenever
         * the position changes.
         */
        public long lastTime = -1;
        public boolean isTap = true;
        public boolean cancelled = false;
        /**
         * The two-argument constructor keeps this default of 100. It is compared against
         * differences of the time values passed to updatePosition, so it uses their unit.
         */
        public long maxDelay = 100;
        public float lastX;
        public float lastY;

        public TouchTracker(PointF startPoint, long startTime, long maxDelay) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.maxDelay = maxDelay;
            lastX = startPoint.x;
            lastY = startPoint.y;
        }
        /**
         * Leaves maxDelay at its field default of 100. lastX and lastY start at the start point,
         * so the first update compares against where the touch began.
         */
        public TouchTracker(PointF startPoint, long startTime) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            lastX = startPoint.x;
            lastY = startPoint.y;
        }

        // a position that stays unchanged for longer than maxDelay is no longer a tap
        public void updatePosition(float x, float y, long time) {
            // Floats are compared for exact equality, so even a sub-pixel move counts as movement
            // and resets lastTime to -1.
            if (x == lastX && y == lastY) {
                if (lastTime < 0) {
                    lastTime = time;
                }
            } else {
                lastTime = -1;
            }
            if (lastTime > 0 && time - lastTime > maxDelay) {
                isTap = false;
            }
            lastX = x;
            lastY = y;
        }
    }

    public static final String PREFERENCES_FILE = ".SydalioPreferences";

    public static boolean checkUploadAllowed(ALInternal alInternal) {
        return alInternal.shouldSendMau();
    }
    /**
     * Only getInstance assigns this, inside its synchronized block. Callers should go through
     * getInstance rather than read the field, which stays null until the first call.
     */
    public static ALInternal s_alInternalInstance		= null;
    public static final String[] KEY_PREFIXES = {"applnga:", "aplnga:"};
    /**
     * Static, so every instance shares it. init overwrites it only when the SydalioInitialUpdate
     * key is present in the meta-data.
     */
    public static boolean initialUpdate = true;
    public static SydalioScreenshotInterface screenshotInterface = null;
    /**
     * init stores the SydalioProxyHost meta-data value here, and sets it to null if reading that
     * value throws.
     */
    public String proxyHost = null;
    /**
     * Its enabled flag is passed as the draft-mode state to ALDatabase and StringResolver, and is
     * logged as draftMode.
     */
    public final Options screenshotState = new Options();
    /**
     * init loads four meta-data settings into this object: the host into lastMessage,
     * crash-on-empty-upload into enabled, skip-allow-strings into pending, and the local-strings
     * tag prefix into lastError.
     */
    public final SyncState syncState = new SyncState();
    @Nullable
    public OverlayHost overlay = null;
    /**
     * Both references start empty. Being weak, they never keep a Resources or other object alive
     * on their own.
     */
    public WeakReference<Resources> resourcesRef = new WeakReference<>(null);
    public WeakReference<Object> objectRef = new WeakReference<>(null);
    /**
     * These two stay null unless init finds config initialized. Only then does init create them as
     * lists and fill them from the meta-data.
     */
    public List<String> updateGroups = null;
    public List<String> updateLanguages = null;
    /**
     * init replaces this with a fresh list of two fixed host names on every full run.
     */
    public List<String> allowedHosts = null;
    public boolean showIdMode = false;
    public boolean translateWebViews = false;
    public boolean persistentSetLanguage = true;
    public boolean debugMode = false;
    public HandlerThread handlerThread = null;
    public Handler threadHandler = null;
    public boolean capturing;
    public boolean listenOnLayoutChange = false;
    public boolean logGetString = false;
    public String appKey;
    /**
     * Volatile so that other threads reading it without the lock see the final value. init sets it
     * only as its last step, or on the test-environment early exit.
     */
    public volatile boolean initialized = false;
    private volatile boolean initRunFinished = false;
    public boolean runAsync = true;
    public boolean robolectricEnabled;
    public boolean convertPlaceholders = false;
    /**
     * Final with no initializer, so a constructor must assign it. init hands it to KeyUploader.
     */
    public final Handler mainHandler;
    public String languageFallback;
    public LanguageMap customLanguageFallback;
    /**
     * Locks on itself and calls notifyAll in finally, so threads waiting on initRunnable wake even
     * when init throws. Exceptions are logged and printed, never rethrown. The lock order is
     * initRunnable first, then the instance lock taken by the synchronized init.
     */
    public final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized(initRunnable) {
                try {
                    init(contextHolder.getContext());
                } catch (Exception e) {
                    SydalioLog.error("Error 172 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    initRunFinished = true;
                    initRunnable.notifyAll();
                }
            }

        }
    };
    public List<TouchListener> touchListeners = new ArrayList<TouchListener>();
    public List<ScreenshotCallback<Object>> screenshotCallbacks = new ArrayList<>();
    /**
     * Field initializers run in textual order. This field must stay above stringResolver, whose
     * initializer passes contextHolder; moving it below would hand StringResolver a null. The
     * attach callback forwards the attached context to initialize on this instance.
     */
    public final ResourceProvider contextHolder = new ResourceHelper(new ContextAttachable() {
        @Override
        public void attach(Context context) {
            ALInternal.this.initialize(context);
        }
    });
    @Nullable
    public ALDeviceUtil deviceUtil;
    @Nullable
    public SettingsSource config;
    public KeyUploader keyUploader;
    public MissingTranslationsReporter reporter;
    /**
     * This is a placeholder resolver built from the context holder alone. init replaces it with
     * one wired to the database and reporter.
     */
    public StringResolver stringResolver = new StringResolver(contextHolder);
    /**
     * Defaults to true. init sets it to false only when the SydalioDraftModeEnabled key is
     * present with a false value.
     */
    public boolean draftModeEnabled = true;

    public static boolean isShowIdMode(ALInternal alInternal) {
        return alInternal.showIdMode;
    }

    public static MissingTranslationsReporter getReporter(ALInternal alInternal) {
        return alInternal.reporter;
    }

    public static void refreshSettings(ALInternal alInternal) {
        alInternal.updateLocaleSettings();
    }

    public static ResourceProvider getContextProvider(ALInternal alInternal) {
        return alInternal.contextHolder;
    }

    public static List getUpdateGroups(ALInternal alInternal) {
        return alInternal.updateGroups;
    }

    public static List getUpdateLanguages(ALInternal alInternal) {
        return alInternal.updateLanguages;
    }

    public static SettingsSource getConfig(ALInternal alInternal) {
        return alInternal.config;
    }

    public static void saveLastMauTime(ALInternal alInternal) {
        alInternal.saveLastMauTime();
    }

    public static boolean isOverlayVisible(ALInternal alInternal) {
        return alInternal.isOverlayEnabled();
    }

    public static boolean isCapturing(ALInternal alInternal) {
        return alInternal.capturing;
    }

    public static ALDeviceUtil getDeviceUtil(ALInternal alInternal) {
        return alInternal.deviceUtil;
    }

    public static Runnable getInitRunnable(ALInternal alInternal) {
        return alInternal.initRunnable;
    }

    public static SyncState getSyncState(ALInternal alInternal) {
        return alInternal.syncState;
    }

    public static KeyUploader getKeyUploader(ALInternal alInternal) {
        return alInternal.keyUploader;
    }

    public static void saveDraftMode(ALInternal alInternal) {
        alInternal.saveDraftMode();
    }

    /**
     * Synchronized on the class, so concurrent first calls create exactly one instance. Later
     * calls return the same object.
     */
    public static synchronized ALInternal getInstance() {
        if (s_alInternalInstance == null) {
            s_alInternalInstance = new ALInternal();
        }
        return s_alInternalInstance;
    }

    public static String getLogTag() {
        return SydalioLog.tag;
    }

    public static boolean isEnabled() {
        return enabled2;
    }

    /**
     * Runs under the instance lock, so a second caller blocks, then returns at the initialized
     * check. An exception thrown midway leaves initialized false, and a later call starts again
     * from the beginning.
     */
    public final synchronized void init(Context context) throws SydalioException {
        SydalioLog.info("Sydalio _init");

        if (initialized) {
            SydalioLog.warn("Sydalio.init called twice.");
            return;
        }

        try {
            // A missing package is ignored, so robolectricEnabled keeps its default of false.
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
            if(ai != null && ai.metaData != null) {
                if(ai.metaData.containsKey("SydalioRobolectricEnabled")) {
                    Boolean boolVal = ai.metaData.getBoolean("SydalioRobolectricEnabled");
                    robolectricEnabled = boolVal;
                    SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioRobolectricEnabled", boolVal);
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }

        // On this early exit, init marks itself initialized and returns before environment,
        // deviceUtil, config and the other components are built, so those fields stay null.
        if (ALDeviceUtil.isRunningInTest(robolectricEnabled)){
            initialized = true;
            SydalioLog.debug("Unit tests are running! Sydalio returns local strings only.");
            return;
        }

        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
            if (ai.metaData != null) {
                String ss = ai.metaData.getString("SydalioLanguageFallback");
                if (ss != null) {
                    languageFallback = ss;
                    // Only a non-null string is stored in languageFallback; otherwise the field
                    // keeps its previous value.
                    SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioLanguageFallback", isNightModeSystem() ? "system" : "sydalio");
                }
            }
        } catch(PackageManager.NameNotFoundException ex) {
        }

        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
            if (ai.metaData != null) {
                // Bundle.getInt returns 0 for a missing key, so id > 0 means a resource id was
                // actually configured.
                int id = ai.metaData.getInt("SydalioCustomLanguageFallback");
                if (id > 0) {
                    try {
                        // If the XML resource is missing, init logs a notice and
                        // customLanguageFallback stays null. That null is then passed on to
                        // ALDeviceUtil.
                        XmlResourceParser parser2 = context.getResources().getXml(id);
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioCustomLanguageFallback", context.getResources().getResourceEntryName(id));
                        if (parser2 != null) {
                            customLanguageFallback = LanguageMap.parse(parser2);
                        }
                    } catch (Resources.NotFoundException e) {
                        SydalioLog.info("%s not found", "SydalioCustomLanguageFallback");
                    }
                }
            }
        } catch(PackageManager.NameNotFoundException ex) {
        }
        // initialize and detect system state
        deviceUtil  = new ALDeviceUtil(contextHolder, isNightModeSystem(), customLanguageFallback);

        // Reads the interceptors that are already registered before replacing the pipeline, so
        // none are lost. The four built-in interceptors go first and the earlier ones keep their
        // order: with A and B already registered, the result is TextInputInterceptor,
        // ToolbarTitleInterceptor, BottomNavInterceptor, MenuTranslationInterceptor, A, B.
        List list = InflationPipeline.get().interceptors();
        InflationPipeline.Builder once = InflationPipeline.builder()
                .addInterceptor(new TextInputInterceptor())
                .addInterceptor(new ToolbarTitleInterceptor())
                .addInterceptor(new BottomNavInterceptor())
                .addInterceptor(new MenuTranslationInterceptor());
        for (int index = 0; index < list.size(); index++) {
            once.addInterceptor((InflationInterceptor) list.get(index));
        }
        InflationPipeline.init(once.build());

        SydalioLog.debug("Version: %s", Sydalio.sdkVersion());

        allowedHosts = new ArrayList<String>();
        allowedHosts.add("host-one.example");
        allowedHosts.add("host-two.example");

        // Only debuggable builds outside JUnit reach this. The call is posted through
        // postDelayedOnMain with zero delay instead of being made on the init thread.
        if(!ALDeviceUtil.isJUnitRunning() && ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && !ALDeviceUtil.isJUnitRunning()) ) {
            postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }, 0);
        }

        // set loglevel
        try {
            // The log level is applied here, before the LogLevel line further down, which prints
            // the level now in effect.
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
            if (ai.metaData != null) {
                String ss = ai.metaData.getString("SydalioLogLevel");
                if (ss!=null) {
                    SydalioLog.setLogLevel(ss);
                    SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioLogLevel", ss);
                }
            }
        } catch(Exception e) {
            SydalioLog.warn("Error 18 - getting loglevel. %s",e.getMessage());
        }

        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
            if(ai.metaData != null) {
                if(ai.metaData.containsKey("SydalioConvertPlaceholders")) {
                    // getBoolean returns false for a missing key. The containsKey check keeps the
                    // current value when the key is absent.
                    Boolean boolVal = ai.metaData.getBoolean("SydalioConvertPlaceholders");
                    SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioConvertPlaceholders", boolVal);
                    convertPlaceholders = boolVal;
                }
            }
        } catch (Exception ex) {

        }

        SydalioLog.warn("LogLevel: %d",SydalioLog.getLogLevel());

        // Capture state is set before the database, uploader and resolver below are constructed.
        setCaptureEnabled(isDraftMode());

        // create db
        try {
            // If ALDatabase throws, config stays null, the error is shown on the current activity
            // and logged, and init carries on. The components below then receive a null config,
            // and the settings block guarded by config.isInitialized() is skipped.
            config = new ALDatabase(context, this.deviceUtil, screenshotState.enabled, deviceUtil.getLanguageInfo(), convertPlaceholders);
        } catch (SydalioException ex) {
            showInitError(deviceUtil.getCurrentActivity(), ex);
            SydalioLog.error(ex.getMessage(), ex);
        }
        // The build order follows the dependencies: KeyUploader needs config,
        // MissingTranslationsReporter needs that uploader, and the new StringResolver needs the
        // reporter.
        keyUploader = new KeyUploader(mainHandler, syncState, config, deviceUtil);
        this.reporter = new MissingTranslationsReporter(screenshotState, syncState, config, deviceUtil, null, keyUploader, false);
        stringResolver = new StringResolver(contextHolder, deviceUtil, this.config, showIdMode, screenshotState.enabled, isDraftModeActive(), reporter);
        // Closes the cycle so that the reporter can call back into the resolver that was just
        // built from it.
        reporter.setDelegate(stringResolver);
        // Looks up one fixed key with no format arguments through the fully wired chain. The
        // result is discarded.
        stringResolver.getString(context, "Sydalio_DBTest_1337", null, new Object[0]);

        // A null list means no plugin modules are recorded, so nothing is logged.
        if (ALDeviceUtil.getCachedModules() != null){

            for (ProjectModule entry : ALDeviceUtil.getCachedModules()) {
                SydalioLog.debug("Plugin version: %s Module: '%s'", entry.version, entry.name);
            }
        }

        // Either a version mismatch between modules or an SDK/plugin mismatch triggers the notice.
        // The module-level line is added only when module entries exist.
        if(!ALDeviceUtil.allLanguagesMatch() || !ALDeviceUtil.hasCurrentSdkVersion()){
            if (ALDeviceUtil.getCachedModules() != null){
                SydalioLog.info("All Modules should use the same Sydalio plugin version!");
            }

            SydalioLog.info("Sydalio SDK version and Sydalio plugin version should be equal!");
        }

        // Every meta-data setting below is read only when the database came up. Otherwise
        // updateGroups, updateLanguages and appKey keep their null values.
        if (config!=null && config.isInitialized() ) {
            updateGroups = new ArrayList<String>();
            updateLanguages = new ArrayList<String>();
            // First tries the cached language value. If that yields null, it falls back to the
            // application's package name.
            appKey = ALDeviceUtil.findRPackage(ALDeviceUtil.getCachedSummary());
            if (appKey==null) {
                appKey = ALDeviceUtil.findRPackage(context.getApplicationContext().getPackageName());
            }
            if (!isCaptureEnabled() && !deviceUtil.isDebuggerConnected()) {
                SydalioLog.debug("Strings will NOT be uploaded. Neither the debugger is connected nor the app is in draft mode!");
            }
            SydalioLog.info("App is in debug mode: %s",deviceUtil.isDebuggerConnected());
            SydalioLog.info("App is in showIdMode: %s", showIdMode);
            SydalioLog.info("App is in draftMode: %s", screenshotState.enabled);

            // read update groups
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if (ai.metaData != null) {
                    String ss = ai.metaData.getString("SydalioUpdateGroups");
                    if (ss!=null && ss.length()>0) {
                        // Items are split on commas, trimmed and de-duplicated. For example, "de,
                        // en,de" gives [de, en], and "de, ,en" gives [de, "", en], because an
                        // empty item is also kept once.
                        String[] vals= ss.split(",");
                        for(String s: vals) {
                            s=s.trim();
                            if (!this.updateGroups.contains(s)) { this.updateGroups.add(s);}
                        }
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioUpdateGroups", ss);
                    }
                }
            } catch(Exception e) {
                SydalioLog.warn("Error trying to read SydalioUpdateGroups. %s", e.getMessage());
            }

            // read update languages
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if (ai.metaData != null) {
                    String ss = ai.metaData.getString("SydalioUpdateLanguages");
                    if (ss!=null && ss.length()>0) {
                        // Same parsing as for update groups: comma split, trim, and keep the first
                        // copy of each value.
                        String[] vals= ss.split(",");
                        for(String s: vals) {
                            s=s.trim();
                            if (!this.updateLanguages.contains(s)) { this.updateLanguages.add(s);}
                        }
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioUpdateLanguages", ss);
                    }
                }
            } catch(Exception e) {
                SydalioLog.warn("Error trying to read SydalioUpdateLanguages. %s", e.getMessage());
            }

            // set the url of the server to be used.
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if (ai.metaData != null) {
                    String ss = ai.metaData.getString("SydalioHost");
                    if (ss!=null) {
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioHost", ss);
                        syncState.lastMessage = ss;
                    }
                }
            } catch(Exception e) {
            }

            // SydalioProxyHost
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if (ai.metaData != null) {
                    String ss = ai.metaData.getString("SydalioProxyHost");
                    if (ss!=null) {
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioProxyHost", ss);
                        proxyHost = ss;
                    }
                }
            } catch(Exception e) {
                proxyHost = null;
            }

            // read SydalioTranslateWebViews
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if(ai.metaData != null) {
                    // There is no containsKey check here. A missing key reads as false, which
                    // matches the field default, so nothing changes and nothing is logged.
                    Boolean boolVal = ai.metaData.getBoolean("SydalioTranslateWebViews");
                    if (boolVal != translateWebViews) {
                        translateWebViews = boolVal;
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioTranslateWebViews", boolVal);
                    }
                }
            } catch (PackageManager.NameNotFoundException ex) {

            }

            // read SydalioPersistentSetLanguage
            try {
                // The containsKey check matters here because the default is true. Without it, a
                // missing key would read as false and flip the setting off.
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if(ai.metaData != null) {
                    if(ai.metaData.containsKey("SydalioPersistentSetLanguage")) {
                        Boolean boolVal = ai.metaData.getBoolean("SydalioPersistentSetLanguage");
                        if (boolVal != persistentSetLanguage) {
                            persistentSetLanguage = boolVal;
                            SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioPersistentSetLanguage", boolVal);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ex) {
            }

            // read SydalioListenOnLayoutChange
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if(ai.metaData != null) {
                    // A missing key reads as false, the field default, so only an explicit true
                    // changes the setting.
                    Boolean boolVal = ai.metaData.getBoolean("SydalioListenOnLayoutChange");
                    if (boolVal != listenOnLayoutChange) {
                        listenOnLayoutChange = boolVal;
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioListenOnLayoutChange", boolVal);
                    }
                }
            } catch (Exception ex) {
            }

            // read SydalioLogGetString
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if(ai.metaData != null) {
                    Boolean boolVal = ai.metaData.getBoolean("SydalioLogGetString");
                    if (boolVal != logGetString) {
                        logGetString = boolVal;
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioLogGetString", boolVal);
                    }
                }
            } catch (Exception ex) {
            }

            // read SydalioLogPrintError
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if(ai.metaData != null) {
                    Boolean boolVal = ai.metaData.getBoolean("SydalioLogPrintError");
                    // Compared against the logger's current flag, so the value is logged and
                    // applied only when it differs.
                    if (boolVal != SydalioLog.isStackTraceEnabled()) {
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioLogPrintError", boolVal);
                        SydalioLog.setStackTraceEnabled(boolVal);
                    }
                }
            } catch (Exception ex) {
            }

            // read SydalioInitialUpdate
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if(ai.metaData != null) {
                    if(ai.metaData.containsKey("SydalioInitialUpdate")) {
                        Boolean boolVal = ai.metaData.getBoolean("SydalioInitialUpdate");
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioInitialUpdate", boolVal);
                        ALInternal.initialUpdate = boolVal;
                    }
                }
            } catch (Exception ex) {
            }

            // read SydalioCrashOnEmptyStringUpload
            try {
                // This block looks up the package with context.getPackageName(), while the other
                // blocks use contextHolder.getPackageName(context).
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA );
                if(ai.metaData != null) {
                    if(ai.metaData.containsKey("SydalioCrashOnEmptyStringUpload")) {
                        Boolean boolVal = ai.metaData.getBoolean("SydalioCrashOnEmptyStringUpload");
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioCrashOnEmptyStringUpload", boolVal);
                        syncState.enabled = boolVal;
                    }
                }
            } catch (Exception ex) {
            }

            // read SydalioDraftModeEnabled
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if(ai.metaData != null) {
                    if(ai.metaData.containsKey("SydalioDraftModeEnabled")) {
                        Boolean boolVal = ai.metaData.getBoolean("SydalioDraftModeEnabled");
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioDraftModeEnabled", boolVal);
                        draftModeEnabled = boolVal;
                    }
                }
            } catch (Exception ex) {
            }

            // With no stored language and either React Native or Flutter detected, pending is
            // forced to true and the SydalioSkipAllowStrings key is not read at all.
            if (!ALDeviceUtil.hasStoredLanguage() && (ALDeviceUtil.isReactNativePresent() || ALDeviceUtil.isFlutterPluginPresent())) {
                syncState.pending = true;
                SydalioLog.debug("Skipping allow strings because vanilla React Native or Flutter app");
            } else {
                // read SydalioSkipAllowStrings
                try {
                    final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                    if(ai.metaData != null) {
                        Boolean boolVal = ai.metaData.getBoolean("SydalioSkipAllowStrings");
                        if (boolVal != syncState.pending) {
                            syncState.pending = boolVal;
                            SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioSkipAllowStrings", boolVal);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            // read SydalioTagLocalStringsPrefix
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if (ai.metaData != null) {
                    String ss = ai.metaData.getString("SydalioTagLocalStringsPrefix");
                    // The comparison ignores case, so a configured prefix that differs only in
                    // letter case leaves the existing one in place.
                    if (!ss.equalsIgnoreCase(syncState.lastError)) {

                        syncState.lastError = ss;
                        SydalioLog.debug("Sydalio Setting found: %s value: %s", "SydalioTagLocalStringsPrefix", ss);
                    }
                }
            } catch(Exception e) {
                SydalioLog.warn("Error trying to read SydalioUploadStringsTagPrefix. %s", e.getMessage());
            }

            // Logged only on the path where config initialized.
            SydalioLog.info("Current Language: %s", deviceUtil.getLanguageTag());

        }
        // The emulator and a real device get different SwipeDetector arguments. The
        // test-environment early exit adds no touch listener at all.
        if (ALDeviceUtil.isEmulator()) {
            this.touchListeners.add(new SwipeDetector(1));
        } else {
            this.touchListeners.add(new SwipeDetector(2));
        }

        this.screenshotCallbacks.add(new ScreenshotCallback<Object>() {
            @Override
            public void execute(Object data) {
                SydalioLog.warn("Executing gesture callback - toggleOverlay");
                refreshDraftMode();
            }
        });

        // deviceUtil is non-null at this point because the test early exit returned before it was
        // needed. apply() updates the preferences in memory at once and writes them to disk in the
        // background.
        SharedPreferences.Editor editor = getDeviceUtil(ALInternal.this).getPreferences().edit();
        editor.putBoolean("SydalioInitHasRun", true);
        editor.apply();

        SydalioLog.info("_init done");
        // Set last so that a thread seeing true through the volatile read also sees every field
        // assigned above.
        initialized = true;
    }

    /**
     * The resource must be inflated into the fragment first, so that getPreferenceScreen returns
     * the populated screen for localizeWithContext to translate.
     */
    public void addPreferencesFromResource(PreferenceFragment fragment, int preferencesResId) {
        fragment.addPreferencesFromResource(preferencesResId);
        this.localizeWithContext(fragment, preferencesResId, fragment.getPreferenceScreen());
    }

    /**
     * Same order as the framework overload, for the androidx PreferenceFragmentCompat.
     */
    public void addPreferencesFromResource(PreferenceFragmentCompat preferenceFragment, int preferencesResId) {
        preferenceFragment.addPreferencesFromResource(preferencesResId);
        this.localizeWithContext(preferenceFragment, preferencesResId, preferenceFragment.getPreferenceScreen());
    }

    /**
     * A value of -1 in x, y, width or height means no bounds are known. The key-only constructor
     * also leaves value null.
     */
    public class StringPosition {
        public String key, value;
        public int x = -1, y = -1, width = -1, height = -1;

        public StringPosition(String key, String value) {
            this.key = key;
            this.value = value;
        }
        public StringPosition(String key) {
            this.key = key;
            this.value = null;
        }
        public StringPosition(String key, String value, int x, int y, int width, int height) {
            this.key = key;
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Uses the system line separator between fields, with none after the final height entry.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getClass().getSimpleName()).append(System.getProperty("line.separator"));

            sb.append("key : ").append(key).append(System.getProperty("line.separator"));
            sb.append("value : ").append(value).append(System.getProperty("line.separator"));
            sb.append("x : ").append(x).append(System.getProperty("line.separator"));
            sb.append("y : ").append(y).append(System.getProperty("line.separator"));
            sb.append("width : ").append(width).append(System.getProperty("line.separator"));
            sb.append("height : ").append(height);
            return sb.toString();
        }
    }
    public static boolean debugEnabled = true;

    /**
     * Created lazily and cached by getDraftDialog; it stays null until the first call to that
     * method succeeds.
     */
    @Nullable
    public DraftModeDialog draftDialog;
    public boolean pendingUpdate;
    public boolean draftModeActive = false;
    public boolean strictKeyCheck = true;

    public boolean overlayAllowed = true;

    /**
     * Refuses to stack a second overlay while one is showing, but replaces a hidden or
     * never-created one with a new instance. config must be set, because its branch id and
     * branches are read directly. The listener turns overlay actions into this instance's capture,
     * tag-loading, translation and upload calls.
     */
    public final void showOverlay() {
        if (overlay != null && overlay.isShowing()) {
            SydalioLog.debug("Overlay is already active! Can't add!");
            return;
        }
        overlay = new OverlayHost(contextHolder.getContext(), deviceUtil, isCaptureEnabled(), config.getBranchId(),
                config.getBranches(), new OverlayListener() {
            @Override
            public void onCaptureScreenshot(String screenTag, Request.RequestCallback callback) {
                // Screenshots requested from the overlay pass no key list and no extra data, and
                // they take the force flag from the device default.
                accessCaptureScreenshot(ALInternal.this, screenTag, null, false, null, callback);
            }

            @Override
            public void onProjectSelected(SydalioProject sydalioProject) {
                getDeviceUtil(ALInternal.this).setLanguageInfo(sydalioProject);
            }

            @Override
            public void onLoadScreenTags(ScreenshotCallback<List<String>> callback) {
                accessLoadScreenTags(ALInternal.this, callback);
            }

            @Override
            public void onUpdateTranslation(String key, String value, Request.RequestCallback callback) {
                accessUpdateTranslation(ALInternal.this, key, value, callback);
            }

            @Override
            public void onUploadKey(String key, Request.RequestCallback callback) {
                // A single key is wrapped in a one-element list, so it goes through the same
                // uploadEntries path as batch uploads.
                ArrayList<ResourceCallback> list = new ArrayList<>();
                list.add(new TranslationSender(key, getSyncState(ALInternal.this), deviceUtil, keyUploader));
                fetchTranslations(list, callback);
            }
        });
        overlay.show();
    }

    /**
     * Builds the dialog once and returns the cached instance afterwards. The first call throws a
     * RuntimeException unless both this instance and its config report initialized. Later calls
     * return the cached dialog without checking again.
     */
    public DraftModeDialog getDraftDialog() {
        if (draftDialog == null) {
            if (!isInitialized() || this.config == null || !this.config.isInitialized()) {
                throw new RuntimeException("Error 200 - Draft Mode Dialog cannot be opened if Sydalio is not fully initialised.");
            }
            ALInternal internal = this;
            draftDialog = new DraftModeDialog(config, isCaptureEnabled(), config.getBranchId(), config.getBranches(), new EntryCallback() {
                @Override
                public void onReady() {
                    saveLastMauTime(internal);
                }

                @Override
                public void onResult(boolean draftMode, SydalioProject sydalioProject) {
                    assert (getDeviceUtil(ALInternal.this) != null);
                    getDeviceUtil(ALInternal.this).setLanguageInfo(sydalioProject);
                    internal.setCaptureEnabled(draftMode);
                    internal.saveDraftMode();
                }
            });
        }
        return draftDialog;
    }

    /**
     * Maps the platform type derived from deviceUtil to its code, using a new PlatformHelper on
     * each call.
     */
    public final String getDeviceToken() {
        PlatformHelper helper = new PlatformHelper();
        return helper.getPlatformCode(helper.getPlatformType(deviceUtil));
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public String getProjectName() {
        // Throws until initialization finishes instead of reading a config that may not be ready;
        // after that, it returns the config's getBranchName value.
        if (!initialized) {
            throw new RuntimeException("Sydalio not initialised yet");
        }
        return config.getBranchName();
    }

    public boolean isReady() {
        // Both conditions must hold; a null config makes this throw instead of returning false.
        return config.isInitialized() && config.isDraftMode();
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isOverlayEnabled() {
        // Null-safe: returns false when no config is set, when the config is disabled, when
        // overlayAllowed has been cleared, or when the manifest's SydalioDraftModeEnabled is false.
        return config != null && config.isEnabled() && overlayAllowed && draftModeEnabled;
    }

    public boolean isCaptureEnabled() {
        return screenshotState.enabled;
    }

    public boolean isDraftModeActive() {
        return draftModeActive;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public HashMap<String, String> getTranslations() {
        return stringResolver.getAllTranslations();
    }

    /**
     * The static access* methods only forward to the instance method with the same purpose, so
     * callers such as the listeners built in showOverlay reach it through an explicit instance.
     */
    public static void accessSetCaptureEnabled(ALInternal internal, boolean captureEnabled) {
        internal.setCaptureEnabled(captureEnabled);
    }

    public static boolean setEnabled(boolean value) {
        enabled = value;
        return value;
    }

    /**
     * Resolves the resource id through the resolver with the builder's own context. Any failure is
     * printed and null is returned instead of the builder, so code that chains calls on the result
     * must expect null.
     */
    public AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(stringResolver.getStringById(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The setters are found by name on the runtime class and called through reflection, so any
     * preference type with a setSwitchTextOn or setSwitchTextOff taking CharSequence works. A
     * missing setter throws NoSuchMethodException to the caller. Null entry fields leave the
     * matching text unchanged.
     */
    public final void localizeSwitchPreference(@Nullable Object context, Object preference, PreferenceAttributes entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getSwitchTextOn() != null) {
            preference.getClass().getMethod("setSwitchTextOn", CharSequence.class)
                    .invoke(preference, stringResolver.getString(context, entry.getSwitchTextOn(), null, new Object[0]));
        }
        if (entry.getSwitchTextOff() != null) {
            preference.getClass().getMethod("setSwitchTextOff", CharSequence.class)
                    .invoke(preference, stringResolver.getString(context, entry.getSwitchTextOff(), null, new Object[0]));
        }
    }

    /**
     * Same body as localizeSwitchPreference; it is a separate entry point so that
     * localizePreferences can route SwitchPreferenceCompat items here.
     */
    public final void localizeSwitchPreferenceCompat(@Nullable Object context, Object preference, PreferenceAttributes entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getSwitchTextOn() != null) {
            preference.getClass().getMethod("setSwitchTextOn", CharSequence.class)
                    .invoke(preference, stringResolver.getString(context, entry.getSwitchTextOn(), null, new Object[0]));
        }
        if (entry.getSwitchTextOff() != null) {
            preference.getClass().getMethod("setSwitchTextOff", CharSequence.class)
                    .invoke(preference, stringResolver.getString(context, entry.getSwitchTextOff(), null, new Object[0]));
        }
    }

    /**
     * Each summary is set only when the entry defines it, so a preference with only summaryOn
     * keeps its existing off summary.
     */
    public final void localizeTwoStatePreference(@Nullable Object context, Object preference, PreferenceAttributes entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getSummaryOn() != null) {
            preference.getClass().getMethod("setSummaryOn", CharSequence.class)
                    .invoke(preference, stringResolver.getString(context, entry.getSummaryOn(), null, new Object[0]));
        }
        if (entry.getSummaryOff() != null) {
            preference.getClass().getMethod("setSummaryOff", CharSequence.class)
                    .invoke(preference, stringResolver.getString(context, entry.getSummaryOff(), null, new Object[0]));
        }
    }

    public static boolean accessIsHostAllowed(ALInternal internal, String url) {
        return internal.isHostAllowed(url);
    }

    /**
     * Returns the stored value so the call can sit inside an expression.
     */
    public static boolean accessSetPendingUpdate(ALInternal internal, boolean value) {
        internal.pendingUpdate = value;
        return value;
    }

    public androidx.appcompat.app.AlertDialog.Builder setPositiveButton(androidx.appcompat.app.AlertDialog.Builder builder, int textId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(stringResolver.getStringById(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An Integer title is resolved as a string resource with the activity as context, any
     * CharSequence is used as given, and any other type is logged and ignored. Only Activity
     * instances receive the title.
     */
    public void activitySetTitle(Object activityObject, Object title) {
        CharSequence text;
        if (title instanceof Integer) {
            text = stringResolver.getStringById((Activity) activityObject, ((Integer) title).intValue());
        } else {
            if (!(title instanceof CharSequence)) {
                SydalioLog.info("activitySetTitle: id is not int or CharSequence");
                return;
            }
            text = (CharSequence) title;
        }
        Activity activity;
        if (activityObject instanceof AppCompatActivity) {
            activity = (AppCompatActivity) activityObject;
        } else {
            if (!(activityObject instanceof Activity)) {
                return;
            }
            activity = (Activity) activityObject;
        }
        activity.setTitle(text);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Same contract as the setPositiveButton helpers: the text comes from the builder's context,
     * and any failure returns null after printing the stack trace.
     */
    public AlertDialog.Builder setNeutralButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        try {
            return builder.setNeutralButton(stringResolver.getStringById(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public MaterialAlertDialogBuilder setPositiveButton(MaterialAlertDialogBuilder builder, int textId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(stringResolver.getStringById(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an existing ALContextWrapper unchanged, so repeated wrapping never nests one wrapper
     * inside another.
     */
    public ALContextWrapper wrapContext(Context before) {
        if (before instanceof ALContextWrapper) {
            return (ALContextWrapper) before;
        }
        return new ALContextWrapper(before);
    }

    public static boolean setDebugEnabled(boolean value) {
        debugEnabled = value;
        return value;
    }

    public androidx.appcompat.app.AlertDialog.Builder setNeutralButton(androidx.appcompat.app.AlertDialog.Builder builder, int textId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setNeutralButton(stringResolver.getStringById(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The resolved array is wrapped in an Object[] so that Method.invoke passes it as the single
     * CharSequence[] argument instead of spreading it as varargs. The dialog title passes "" as
     * the third lookup argument, while title and summary elsewhere pass null.
     */
    public final void localizeMultiSelectListPreference(@Nullable Object context, Object preference, PreferenceAttributes entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getEntries() != null) {
            preference.getClass().getMethod("setEntries", CharSequence[].class)
                    .invoke(preference, new Object[]{stringResolver.getStringArray(context, entry.getEntries())});
        }
        if (entry.getTitle() != null) {
            preference.getClass().getMethod("setDialogTitle", CharSequence.class)
                    .invoke(preference, stringResolver.getString(context, entry.getTitle(), "", new Object[0]));
        }
    }

    public static void accessUploadEntries(ALInternal internal, List entries, Request.RequestCallback callback) {
        internal.fetchTranslations(entries, callback);
    }

    public MaterialAlertDialogBuilder setNeutralButton(MaterialAlertDialogBuilder builder, int textId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setNeutralButton(stringResolver.getStringById(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Accepts both the androidx Toolbar and the framework android.widget.Toolbar; any other object
     * is ignored without a log.
     */
    public void toolbarSetTitle(Object toolbar, Object title) {
        if (toolbar instanceof Toolbar) {
            setToolbarTitle((Toolbar) toolbar, title);
        } else if (toolbar instanceof android.widget.Toolbar) {
            setToolbarTitle((android.widget.Toolbar) toolbar, title);
        }
    }

    public static void accessUpdateFromDatabase(ALInternal internal, SettingsSource settings, List groups, List languages,
            Map translations, String text, Boolean flag, SydalioCallback callback) {
        internal.update2(settings, groups, languages, translations, text, flag, callback);
    }

    /**
     * Unlike the button helpers, the title and message helpers catch nothing, so a failed lookup
     * reaches the caller as an exception.
     */
    public AlertDialog.Builder setTitle(AlertDialog.Builder builder, int textId) {
        return builder.setTitle(stringResolver.getStringById(builder.getContext(), textId));
    }

    /**
     * The resolver is told whether to include variants, then the flag is stored. Turning capture
     * off hides an overlay if one exists, but turning it on never shows one.
     */
    public final void setCaptureEnabled(boolean enabled) {
        StringResolver resolver = stringResolver;
        if (resolver != null) {
            resolver.setIncludeVariants(enabled);
        }

        screenshotState.enabled = enabled;

        if (!enabled) {
            OverlayHost host = overlay;
            if (host != null) {
                host.hide();
            }
        }
    }

    public static void accessTakeScreenshot(ALInternal internal, List views, String screenTag, List keys, boolean force,
            String extra, Request.RequestCallback callback) {
        internal.captureScreenshotOfView(views, screenTag, keys, force, extra, callback);
    }

    public androidx.appcompat.app.AlertDialog.Builder setTitle(androidx.appcompat.app.AlertDialog.Builder builder, int textId) {
        return builder.setTitle(stringResolver.getStringById(builder.getContext(), textId));
    }

    /**
     * The strictness of the key match comes from the strictKeyCheck field, not from the caller.
     */
    public boolean isTranslationKey(String text) {
        return matchesTranslationKey(text, strictKeyCheck);
    }

    /**
     * A translation key is text that starts with one of KEY_PREFIXES and names something after it.
     * The loose check ignores case and surrounding blanks.
     */
    public final boolean matchesTranslationKey(String text, boolean strict) {
        if (text == null) {
            return false;
        }
        String candidate = strict ? text : text.trim().toLowerCase(Locale.ROOT);
        for (String prefix : KEY_PREFIXES) {
            if (candidate.startsWith(prefix) && candidate.length() > prefix.length()) {
                return true;
            }
        }
        return false;
    }

    public static void accessLoadScreenTags(ALInternal internal, ScreenshotCallback callback) {
        internal.loadScreenTags(callback);
    }

    public MaterialAlertDialogBuilder setTitle(MaterialAlertDialogBuilder builder, int textId) {
        return builder.setTitle(stringResolver.getStringById(builder.getContext(), textId));
    }

    /**
     * Remembers the current resources and locales and hands new resources to the device util.
     *
     * @return true if resources or locales changed since the last call
     */
    @SuppressLint("ObsoleteSdkInt")
    public boolean updateResources(Context context) {
        // A change is detected by object identity, not equals. A second call with the same
        // unchanged context returns false, while a context whose Resources is a different object
        // returns true even when its contents are equal. If the remembered objects have been
        // collected, get() yields null and the call reports a change.
        Resources resources = context.getResources();
        Resources lastResources = resourcesRef.get();
        LocaleList locales = resources.getConfiguration().getLocales();
        Object lastLocales = objectRef.get();
        if (resources == lastResources && locales == lastLocales) {
            return false;
        }
        ALDeviceUtil util = deviceUtil;
        if (util != null) {
            util.refreshLocale(resources);
        }
        // The references are refreshed only after deviceUtil has been given the new resources, and
        // only when something changed.
        resourcesRef = new WeakReference<>(resources);
        objectRef = new WeakReference<>(locales);
        return true;
    }

    public static void accessCaptureScreenshot(ALInternal internal, String screenTag, List keys, boolean force, String extra,
            Request.RequestCallback callback) {
        internal.captureScreenshotInternal(screenTag, keys, force, extra, callback);
    }

    public final void captureScreenshotNoCheck(String screenTag, List<String> keys, boolean force, String extra,
            Request.RequestCallback callback) {
        // A null or empty tag captures nothing: it logs an error, and a non-null callback receives
        // noRequestSent.
        SydalioLog.debug("captureScreenshotNoCheck called with parameters screenTag: %s", screenTag);
        if (screenTag != null && !screenTag.isEmpty()) {
            // Views must be accessed on the main thread, so a call from another thread posts the
            // screenshot work there with no delay and returns immediately; on the main thread it
            // runs inline.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                postDelayedOnMain(new Runnable() {
                    @Override
                    public void run() {
                        accessTakeScreenshot(ALInternal.this, ALDeviceUtil.getVisibleWindowViews(), screenTag, keys, force, extra, callback);
                    }
                }, 0L);
            } else {
                captureScreenshotOfView(ALDeviceUtil.getVisibleWindowViews(), screenTag, keys, force, extra, callback);
            }
            return;
        }
        SydalioLog.error("No tag supplied! Supply a screen tag to upload a screenshot.");
        if (callback != null) {
            callback.onResult(RequestStatus.noRequestSent);
        }
    }

    public static void accessUpdateTranslation(ALInternal internal, String key, String value, Request.RequestCallback callback) {
        internal.updateTranslation(key, value, callback);
    }

    /**
     * Sends one edited text in the device's language to the server, the way missing strings go, and
     * reports the outcome to the callback.
     */
    public void updateTranslation(String key, String value, Request.RequestCallback callback) {
        HashMap<String, String> entry = new HashMap<>();
        entry.put(key, value);
        TranslationRequest request = new TranslationRequest();
        request.translations = new HashMap<>();
        request.translations.put(deviceUtil.getLanguageTag(), entry);
        request.callback = callback;
        keyUploader.runTask(request);
    }

    /**
     * Joins item titles depth-first with no separator, taking each submenu right after its parent
     * item. For example, "File" with submenu items "Open" and "Save", followed by "Help", gives
     * "FileOpenSaveHelp". A null title adds the text "null", and an empty menu gives "".
     */
    public final String buildMenuTitle(Menu menu) {
        int menuSize = menu.size();
        String titles = "";
        for (int i = 0; i < menuSize; i++) {
            MenuItem menuItem = menu.getItem(i);
            titles = titles + menuItem.getTitle();
            if (menuItem.hasSubMenu()) {
                titles = titles + buildMenuTitle(menuItem.getSubMenu());
            }
        }
        return titles;
    }

    public static StringPosition accessGetStringPosition(ALInternal internal, String key, String text, View view) {
        return internal.getViewTextRect(key, text, view);
    }

    public Sydalio.PluralRule getPluralRule(int quantity) {
        return PluralRules.ruleForDevice(deviceUtil, quantity);
    }

    public static List accessGetMenuItems(ALInternal internal, Menu menu) {
        return internal.getMenuItems(menu);
    }

    /**
     * A repeated call only refreshes resources through updateResources and returns. A null context
     * is logged and leaves all state untouched. Under JUnit, logging is set up with the extra
     * false argument.
     */
    public void initialize(Context context) {
        SydalioLog.info("Sydalio init");
        if (initialized) {
            SydalioLog.info("Sydalio already initialized");
            updateResources(context);
            return;
        }
        if (context == null) {
            SydalioLog.error("Error 162 - context can not be null");
            return;
        }
        if (ALDeviceUtil.isJUnitRunning()) {
            SydalioLog.initialize(context, false);
        } else {
            SydalioLog.initialize(context);
        }
        contextHolder.setContext(context, true);
        initRunFinished = false;
        // With runAsync the init work goes to a background thread; otherwise it runs on the
        // caller's thread before the wait, so the loop below ends at once if that run set
        // initialized.
        if (runAsync) {
            postToBackground(initRunnable);
        } else {
            initRunnable.run();
        }
        // wait until the init runnable reports that initialisation has finished
        synchronized (initRunnable) {
            // wait() releases the monitor while blocked and can return spuriously, so the while
            // re-check keeps a spurious wake-up from ending the wait early. The caller's thread
            // stays blocked even when runAsync is set.
            try {
                while (!isInitialized() && !initRunFinished) {
                    initRunnable.wait();
                }
            } catch (InterruptedException e) {
                // After an interrupt, if initialization is still unfinished, init runs directly on
                // this thread; an SydalioException from it is logged, not thrown.
                SydalioLog.warn("Init interrupted: " + e.getMessage());
                if (!isInitialized()) {
                    try {
                        init(context);
                    } catch (SydalioException error) {
                        SydalioLog.error("Error 173a - Sydalio initialization went wrong: " + error.getClass().getSimpleName()
                                + " msg: " + error.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any other exception raised during the wait is logged and swallowed, and
                // initialized may remain false.
                SydalioLog.error("Error 173 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: "
                        + e.getMessage());
            }
        }
    }

    public static void accessReportInitError(ALInternal internal, Context context, int code, SydalioException error) {
        internal.showNotInitializedError(context, code, error);
    }

    public static void accessInit(ALInternal internal, Context context) throws SydalioException {
        internal.init(context);
    }

    /**
     * Matches the URL's host either exactly or as a subdomain. For example, domain "example.com"
     * allows "example.com" and "api.example.com" but not "badexample.com". A domain written as
     * ".example.com" allows only subdomains, because no host equals a name that starts with a dot.
     */
    public final boolean isHostAllowed(String url) {
        String host;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            SydalioLog.error("Error 163 - Could not build url from host: %s", url, e);
            // A malformed URL leaves an empty host, which matches no non-empty domain, so the
            // method returns false for it.
            host = "";
        }

        List<String> hosts = allowedHosts;
        if (hosts != null) {
            for (String domain : hosts) {
                if (domain == null || domain.isEmpty()) {
                    continue;
                }
                if (host.equals(domain) || host.endsWith(domain.startsWith(".") ? domain : "." + domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void accessUpdate(ALInternal internal, List groups, List languages, Map translations, String text,
            SydalioCallback callback) {
        internal.fetchTranslations(groups, languages, translations, text, callback);
    }

    public final void localizeListPreference(@Nullable Object context, Object preference, PreferenceAttributes entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getEntries() != null) {
            preference.getClass().getMethod("setEntries", CharSequence[].class)
                    .invoke(preference, new Object[]{stringResolver.getStringArray(context, entry.getEntries())});
        }
        if (entry.getTitle() != null) {
            preference.getClass().getMethod("setDialogTitle", CharSequence.class)
                    .invoke(preference, stringResolver.getString(context, entry.getTitle(), "", new Object[0]));
        }
    }

    public AlertDialog.Builder setMessage(AlertDialog.Builder builder, int textId) {
        return builder.setMessage(stringResolver.getStringById(builder.getContext(), textId));
    }

    public void localizeMenu(int menuId, Menu menu) {
        localizeMenu(menuId, menu, true);
    }

    public androidx.appcompat.app.AlertDialog.Builder setMessage(androidx.appcompat.app.AlertDialog.Builder builder, int textId) {
        return builder.setMessage(stringResolver.getStringById(builder.getContext(), textId));
    }

    /**
     * Localizes the items of a PreferenceGroup through reflection, descending into nested groups.
     */
    public void localizeSupportPreferences(int xmlId, Object preferenceGroup) {
        // Types are checked by class-name ancestry through ALDeviceUtil.extendsClass, so both
        // framework and androidx preferences qualify, while anything else, including null, throws
        // IllegalArgumentException. Each child's key is looked up in the parsed XML for xmlId. Its
        // title and summary are set first, and then the type-specific steps run.
        SydalioLog.debug("Preferences class full name : %s", preferenceGroup != null ? preferenceGroup.getClass().getSimpleName() : "null");
        if (preferenceGroup == null || !ALDeviceUtil.hasSuperclassNamed(preferenceGroup.getClass(), "PreferenceGroup")) {
            throw new IllegalArgumentException("Parameter has to extend PreferenceGroup!");
        }
        try {
            // Passing null as the parameter types selects the no-argument overload, found on the
            // runtime class of the group.
            Method getContext = preferenceGroup.getClass().getMethod("getContext", null);
            Method getPreferenceCount = preferenceGroup.getClass().getMethod("getPreferenceCount", null);
            Method getPreference = preferenceGroup.getClass().getMethod("getPreference", int.class);
            Context context = (Context) getContext.invoke(preferenceGroup, null);
            Integer count = (Integer) getPreferenceCount.invoke(preferenceGroup, null);
            int preferenceCount = count;
            SydalioLog.debug("%s preferences elements found", count);
            for (int i = 0; i < preferenceCount; i++) {
                Object preference = getPreference.invoke(preferenceGroup, i);
                String simpleName = preference.getClass().getSimpleName();
                // Nested groups are localized recursively before their own key lookup.
                if (ALDeviceUtil.hasSuperclassNamed(preference.getClass(), "PreferenceGroup")) {
                    SydalioLog.debug("extends preferenceGroup!");
                    localizePreferences(xmlId, preference);
                }
                String key = (String) preference.getClass().getMethod("getKey", null).invoke(preference, null);
                String title = (String) preference.getClass().getMethod("getTitle", null).invoke(preference, null);
                // The entry is looked up by the preference's key in the XML for xmlId; when none
                // is found, a notice naming the title is logged and the item is left as it is.
                PreferenceAttributes entry = ALDeviceUtil.languageCache.getPreferenceData(contextHolder.getStringFromContext(context, xmlId), key);
                SydalioLog.debug("Preferences element class name : %s; key : %s;", simpleName, key);
                if (entry != null) {
                    if (entry.getTitle() != null) {
                        preference.getClass().getMethod("setTitle", CharSequence.class)
                                .invoke(preference, stringResolver.getString(context, entry.getTitle(), null, new Object[0]));
                    }
                    if (entry.getSummary() != null) {
                        preference.getClass().getMethod("setSummary", CharSequence.class)
                                .invoke(preference, stringResolver.getString(context, entry.getSummary(), null, new Object[0]));
                    }
                    // The branches are checked in order, dialog first, then two-state, then group,
                    // and the first match wins. Inside them, ListPreference is tested before
                    // MultiSelectListPreference and SwitchPreference before
                    // SwitchPreferenceCompat.
                    if (ALDeviceUtil.hasSuperclassNamed(preference.getClass(), "DialogPreference")) {
                        applyDialogTexts(context, preference, entry);
                        if (ALDeviceUtil.hasSuperclassNamed(preference.getClass(), "ListPreference")) {
                            localizeListPreference(context, preference, entry);
                        } else if (ALDeviceUtil.hasSuperclassNamed(preference.getClass(), "MultiSelectListPreference")) {
                            localizeMultiSelectListPreference(context, preference, entry);
                        }
                    } else if (ALDeviceUtil.hasSuperclassNamed(preference.getClass(), "TwoStatePreference")) {
                        localizeTwoStatePreference(context, preference, entry);
                        if (ALDeviceUtil.hasSuperclassNamed(preference.getClass(), "SwitchPreference")) {
                            localizeSwitchPreference(context, preference, entry);
                        } else if (ALDeviceUtil.hasSuperclassNamed(preference.getClass(), "SwitchPreferenceCompat")) {
                            localizeSwitchPreferenceCompat(context, preference, entry);
                        }
                    } else if (ALDeviceUtil.hasSuperclassNamed(preference.getClass(), "PreferenceGroup")) {
                        localizePreferences(xmlId, preference);
                    }
                } else {
                    SydalioLog.info("Preference item with title : '%s' has no key! Sydalio can translate preferences only if each item has a different key - rebuild your project and review your gradle logs or Sydalio documentation.",
                            title);
                }
            }
        } catch (NoSuchMethodException e) {
            // Any reflection failure is logged and ends this group's loop, so later siblings stay
            // untranslated. A failure inside a nested group is caught by that nested call, so the
            // parent's loop continues.
            SydalioLog.error("Error localizing appcompat preferences! %s", e);
        } catch (InvocationTargetException e) {
            SydalioLog.error("Error localizing appcompat preferences! %s", e);
        } catch (IllegalAccessException e) {
            SydalioLog.error("Error localizing appcompat preferences! %s", e);
        }
    }

    /**
     * Resolves messageId with the builder's own context, then sets the result as the negative
     * button label. Returns the builder for chaining, or null if resolving or setting throws, so
     * callers that chain on the result must expect null.
     */
    public AlertDialog.Builder applyNegativeButton(final AlertDialog.Builder builder, final int messageId, DialogInterface.OnClickListener listener) {
        try {
            String message = stringResolver.getStringById(builder.getContext(), messageId);
            return builder.setNegativeButton(message, listener);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as applyNegativeButton for the Material builder; any exception is printed and
     * null is returned.
     */
    public MaterialAlertDialogBuilder applyMaterialNegativeButton(final MaterialAlertDialogBuilder builder, final int messageId, DialogInterface.OnClickListener listener) {
        try {
            String message = stringResolver.getStringById(builder.getContext(), messageId);
            return builder.setNegativeButton(message, listener);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern for the AppCompat builder, again returning null on any exception.
     */
    public androidx.appcompat.app.AlertDialog.Builder applyAndroidxNegativeButton(final androidx.appcompat.app.AlertDialog.Builder builder, final int messageId, DialogInterface.OnClickListener listener) {
        try {
            String message = stringResolver.getStringById(builder.getContext(), messageId);
            return builder.setNegativeButton(message, listener);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the button helpers there is no try/catch here, so a failure while resolving messageId
     * propagates to the caller.
     */
    public MaterialAlertDialogBuilder setDialogMessage(final MaterialAlertDialogBuilder builder, final int messageId) {
        String message = stringResolver.getStringById(builder.getContext(), messageId);
        return builder.setMessage(message);
    }

    /**
     * android.widget.Toolbar exists only from API 21. An Integer title is treated as a string
     * resource id: the toolbar gets the resolved text, and its first child, if that is a TextView,
     * is tagged with the key so collectStringsInView can report it under that key. A CharSequence
     * is set as is; any other type, including null, is ignored. Exceptions are logged, not thrown.
     */
    @RequiresApi(21)
    public void setNativeActionBarTitle(android.widget.Toolbar toolbar, Object title) {
        try {
            // The first child is read before the title is set; if the toolbar has no children,
            // getChildAt returns null, the instanceof test fails and no tag is written.
            View subView = toolbar.getChildAt(0);
            if(title instanceof Integer) {
                toolbar.setTitle(stringResolver.getStringById(toolbar.getContext(), (Integer) title));
                if (subView instanceof TextView) {
                    subView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(toolbar.getContext(), (Integer) title));
                }
            } else if(title instanceof CharSequence) {
                toolbar.setTitle((CharSequence) title);
            }
        } catch(Exception e) {
            SydalioLog.error("Sydalio: setNativeActionBarTitle failed. ", e);
        }
    }

    /**
     * AppCompat counterpart of setNativeActionBarTitle, with the same Integer-as-resource-id
     * handling, the same first-child tagging and the same logging of failures.
     */
    public void setSupportActionBarTitle(androidx.appcompat.widget.Toolbar support, Object title) {
        try {
            View subView = support.getChildAt(0);
            if(title instanceof Integer) {
                support.setTitle(stringResolver.getStringById(support.getContext(), (Integer) title));
                if (subView instanceof TextView) {
                    subView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(support.getContext(), (Integer) title));
                }
            } else if(title instanceof CharSequence) {
                support.setTitle((CharSequence) title);
            }
        } catch(Exception e) {
            SydalioLog.error("Sydalio: setSupportActionBarTitle failed. ", e);
        }
    }

    /**
     * Dispatches on runtime type, checking the AppCompat class first; an object of neither type,
     * or null, is ignored.
     */
    public void setToolbarTitle(Object toolbar, Object title) {
        if(toolbar instanceof androidx.appcompat.widget.Toolbar) {
            setSupportActionBarTitle((androidx.appcompat.widget.Toolbar) toolbar, title);
        }
        else if(toolbar instanceof android.widget.Toolbar) {
            setNativeActionBarTitle((android.widget.Toolbar) toolbar, title);
        }
    }

    /**
     * Under JUnit the dialog is skipped with a warning; otherwise the dialog from getDraftDialog
     * is shown over the given activity.
     */
    public void startDraftMode(Activity activity) {
        if(ALDeviceUtil.isJUnitRunning()) {
            SydalioLog.warn("Warning 28 - Draft Mode Dialog not available for unit tests.");
            return;
        }
        getDraftDialog().showEnableDraftModeDialog(activity);
    }

    /**
     * Skipped with a warning under JUnit; otherwise the web view is handed to WebViewHelper.
     */
    public void attachWebView(WebView webView) {
        if(ALDeviceUtil.isJUnitRunning()) {
            SydalioLog.warn("Warning 29 - attachWebview is not available for unit tests.");
            return;
        }
        WebViewBridge.attachToWebView(webView);
    }

    /**
     * Adapts the RequestStatus callback to a Boolean: true only for RequestStatus.success, false
     * for every other status, including noRequestSent. capture is passed on as isLoadLabel, and no
     * JSON positions are supplied.
     */
    public void captureScreenshot(final String screenLabel, final List<String> keys, final boolean capture, final ScreenshotCallback<Boolean> callback) {
        captureScreenshotInternal(screenLabel, keys, capture, null, new Request.RequestCallback() {
            @Override
            public void onResult(RequestStatus requestStatus) {
                if(callback != null) {
                    callback.execute(requestStatus == RequestStatus.success);
                }
            }
        });
    }

    /**
     * Under JUnit it reports noRequestSent without capturing anything. Otherwise capture goes
     * ahead only if one of the conditions below holds; if none does, it logs an error and reports
     * noRequestSent, and nothing is uploaded.
     */
    public final void captureScreenshotInternal(final String label, final List<String> keys, final boolean isLoadLabel, final String stringPositionsJson, final Request.RequestCallback requestCallback) {
        if(ALDeviceUtil.isJUnitRunning()) {
            if (requestCallback != null) {
                requestCallback.onResult(RequestStatus.noRequestSent);
            }
            SydalioLog.warn("Warning 26 - captureScreenshot in unit tests not working.");
            return;
        }

        SydalioLog.debug("captureScreenshot called with parameters screenTag: %s", label);
        // && binds tighter than ||, so the deviceUtil null check guards only the debugger test.
        // Capture mode, Espresso or the Flutter plugin each allow capture on their own.
        if(deviceUtil != null && deviceUtil.isDebuggerConnected()
                || isCaptureEnabled()
                || ALDeviceUtil.isEspressoRunning()
                || ALDeviceUtil.isFlutterPluginPresent()) {
            captureScreenshotNoCheck(label, keys, isLoadLabel, stringPositionsJson, requestCallback);
        } else {
            SydalioLog.error("captureScreenshot can only be executed in draft mode or debug mode or while running UITests!");
            if(requestCallback != null) {
                requestCallback.onResult(RequestStatus.noRequestSent);
            }
        }
    }

    /**
     * Builds the positions to upload in three stages: text found in each view's tree, then
     * explicitly named keys with their resolved values, then positions parsed from
     * stringPositionsJson. A null or empty label, or any exception escaping the stages, reports
     * noRequestSent instead of uploading.
     */
    public final void captureScreenshotOfView(final List<View> viewList, final String label, final List<String> keys, final boolean isLoadLabel, final String stringPositionsJson, final Request.RequestCallback requestCallback) {
        SydalioLog.debug("captureScreenshotOfView called with parameters screenTag: %s", label);
        if(label == null || label.isEmpty()) {
            SydalioLog.error("No Label supplied! Supply a screen label to upload a screenshot.");
            if(requestCallback != null) {
                requestCallback.onResult(RequestStatus.noRequestSent);
            }
            return;
        }
        try {
            final ArrayList<StringPosition> stringPositions = new ArrayList<>();
            // Taken from the first view and used for every key lookup below; it stays null if
            // viewList is empty.
            Context context = null;

            for (View view : viewList) {
                // A null entry in viewList makes collectStringsInView return null, and addAll then
                // throws; the outer catch turns that into noRequestSent.
                stringPositions.addAll(collectStringsInView(view));
                if(context == null) {
                    context = view.getContext();
                }
            }

            SydalioLog.debug("number of stringPositions found %s", stringPositions.size());

            // Keys that are null, empty or unknown to stringResolver are skipped. The rest are
            // added with their resolved value and the default -1 rectangle, so they carry no
            // on-screen position.
            if(keys != null) {
                for (String key : keys) {
                    if(key != null && !key.isEmpty() && stringResolver.hasKey(context, key)) {
                        stringPositions.add(new StringPosition(key, stringResolver.getString(context, key, null, new Object[0])));
                    }
                }
            }

            // Expects an object holding an ALStringPositions array whose entries have key, value,
            // x, y, width and height, e.g.
            // {"ALStringPositions":[{"key":"k","value":"Hi","x":10,"y":20,"width":80,"height":16}]}.
            // A parse error stops the loop and is logged, and entries already added are kept.
            if (stringPositionsJson != null) {
                try {
                    JSONObject wrapper = new JSONObject(stringPositionsJson);
                    JSONArray stringPositionsArray = wrapper.getJSONArray("ALStringPositions");
                    for (int i = 0; i < stringPositionsArray.length(); i++) {
                        JSONObject stringPositionsDescription = stringPositionsArray.getJSONObject(i);
                        String key = null;
                        // A missing key is not an error: a missing, empty or unknown key all
                        // become null. A missing value or coordinate, by contrast, throws and ends
                        // parsing of all remaining entries.
                        try {
                            key = stringPositionsDescription.getString("key");
                            if(key.isEmpty() || !stringResolver.hasKey(context, key))
                                key = null;
                        } catch (JSONException e) {
                            key = null;
                        }

                        String value = stringPositionsDescription.getString("value");
                        int x = stringPositionsDescription.getInt("x");
                        int y = stringPositionsDescription.getInt("y");
                        int width = stringPositionsDescription.getInt("width");
                        int height = stringPositionsDescription.getInt("height");
                        // Worked cases: with showIdMode off, an entry whose key is unknown is
                        // still kept, with key null and its value. With showIdMode on, that same
                        // entry is dropped, and only entries whose key survived the checks above
                        // are kept.
                        boolean hasKey = showIdMode && key != null && stringResolver.hasKey(context, key);
                        if(!showIdMode || hasKey) {
                            stringPositions.add(new StringPosition(key, value, x, y, width, height));
                        }
                    }
                } catch (JSONException e) {
                    SydalioLog.error("Error Parsing string positions: %s - Error: %s", stringPositionsJson, e.toString());
                }
            }

            // The screenshot is taken from the same viewList, and uploadScreen receives
            // requestCallback, so completion is reported from there rather than here.
            uploadScreen(label, stringPositions,
                    screenshotInterface != null ? ALDeviceUtil.captureScreenshot(viewList) : ALDeviceUtil.captureScreenshot(viewList),
                    isLoadLabel, requestCallback);
        } catch (Exception e) {
            SydalioLog.debug("Exception while capturing screenshot : %s", e);
            if(requestCallback != null) {
                requestCallback.onResult(RequestStatus.noRequestSent);
            }
        }
    }

    /**
     * Does nothing until config exists, is initialized and the overlay is enabled. The action is
     * masked with ACTION_MASK because pointer down and up events carry the pointer index in the
     * upper bits and would otherwise match no case.
     */
    public void handleTouchEvent(MotionEvent event, Activity activity) {
        if(config == null || !config.isInitialized() || !isOverlayEnabled()) {
            return;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // a multi-finger touch (one finger on emulators) starts the draft mode timer
                int requiredPointerCount = 1;
                if(!ALDeviceUtil.isEmulator()) {
                    requiredPointerCount = 4;
                }

                if (event.getPointerCount() == requiredPointerCount) {
                    getDraftDialog().startCloseTimer(activity);
                }
                break;
            }

            // Lifting any finger cancels the pending timer, so the gesture has to be held for the
            // timer to run.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                getDraftDialog().cancelCloseTimer();
                break;
            }
        }

        // Each listener is tied by index to screenshotCallbacks.get(i), which is called with null.
        // A listener without a matching callback makes get throw IndexOutOfBoundsException.
        for (int i  = 0; i < touchListeners.size(); i++) {
            TouchListener listener = touchListeners.get(i);
            listener.onTouch(event);
            if(listener.canHandleTouch()) {
                screenshotCallbacks.get(i).execute(null);
            }
        }
    }

    /**
     * Pre-order, depth-first walk: callback sees a parent before any of its children, and children
     * in index order. Tags written on children during a parent's callback are therefore already
     * present when those children are visited.
     */
    public final void traverseViews(View view, boolean recursive, ScreenshotCallback<View> callback) {
        callback.execute(view);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                traverseViews(childView, recursive, callback);
            }
        }
    }

    /**
     * Returns null for a null view; otherwise returns a list that may be partial. Each branch
     * catches its own exceptions, and anything escaping the walk is logged, with the positions
     * gathered so far still returned. For each view, text goes through exactly one of three
     * branches (show-id, tagged key or plain text), and the hint is handled separately after it.
     */
    public final List<StringPosition> collectStringsInView(final View view) {

        if(view == null) {
            SydalioLog.warn("collectStringsInView failed : view is null!");
            return null;
        }

        final List<StringPosition> stringPositions = new ArrayList<>();

        try {
            traverseViews(view, true, new ScreenshotCallback<View>() {
                @Override
                public void execute(View currentView) {
                    // When a Compose host view is met, capturing is switched on through
                    // setCapturingFor before its text is examined.
                    if (currentView.getClass().getName().contains("AndroidComposeView")) {
                        ALInternal.this.capturing = true;
                    }
                    boolean isTextView = currentView instanceof TextView;
                    // The tag holds a key written by the toolbar helpers or by the navigation-menu
                    // branch below. A tag that is not a String makes this cast throw; the
                    // exception leaves the walk and ends collection early.
                    String tagKey = (String) currentView.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY);

                    TextView textView = null;
                    CharSequence text = null;

                    // In show-id mode a view counts only if its trimmed text has a translation in
                    // config for this device. The trimmed text is then used as both key and value.
                    if (ALInternal.isShowIdMode(ALInternal.this)) {
                        // check if current Text is mapped to translation
                        if (isTextView) {
                            textView = (TextView) currentView;
                        }

                        try {
                            if (isTextView) {
                                text = textView.getText();
                            } else {
                                // Views that are not TextViews are read through a public getText
                                // method found by reflection. A view without one throws
                                // NoSuchMethodException, which is logged at debug level and skips
                                // that view.
                                Method method = currentView.getClass().getMethod("getText");
                                text = (CharSequence)method.invoke(currentView);
                            }
                            if (text != null && config.getTranslation(text.toString().trim(), config.getBaseLanguage()) != null) {
                                String trimmedText = text.toString().trim();
                                StringPosition stringPosition = getViewTextRect(trimmedText, trimmedText, currentView);
                                stringPositions.add(stringPosition);
                            }
                        } catch (Exception e) {
                            SydalioLog.debug("Screenshot Text Show Id Mode Exception: " + e.toString());
                        }
                    } else if (tagKey != null && stringResolver.hasKey(currentView.getContext(), tagKey)) {
                        SydalioLog.verbose("collect String from %s, tag for SYDALIO_TEXT_STRINGID_KEY is %s", currentView, tagKey);
                        if (isTextView) {
                            textView = (TextView) currentView;
                        }
                        try {
                            if (isTextView) {
                                text = textView.getText();
                            } else {
                                Method method = currentView.getClass().getMethod("getText");
                                text = (CharSequence)method.invoke(currentView);
                            }
                            CharSequence resolvedText;
                            if (text != null) {
                                resolvedText = text;
                            } else {
                                resolvedText = "";
                            }
                            stringPositions.add(getViewTextRect(tagKey, resolvedText.toString(), currentView));
                        } catch (Exception e) {
                            SydalioLog.warn("Screenshot Text with key Exception: " + e.toString());
                        }
                    } else {
                        // Untagged views report only TextView text, under an empty key; other view
                        // types add nothing in this branch.
                        if (isTextView) {
                            textView = (TextView) currentView;
                        }
                        try {
                            if (isTextView) {
                                text = textView.getText();
                            } else {
                                text = null;
                            }
                            if (text != null) {
                                StringPosition stringPosition = getViewTextRect("", text.toString(), currentView);
                                stringPositions.add(stringPosition);
                            }
                        } catch (Exception e) {
                            SydalioLog.warn("Screenshot Text without key Exception: " + e.toString());
                        }
                    }

                    // Hints are checked independently of the text branches above, so one view can
                    // add both a text position and a hint position.
                    String hintKey = (String) currentView.getTag(R.id.SYDALIO_HINT_STRINGID_KEY);
                    // When hasSuperclassNamed finds TextInputLayout in the parent's class chain,
                    // the hint rectangle is taken from the parent instead of from this view.
                    boolean isTextInputLayout = ALDeviceUtil.hasSuperclassNamed(currentView.getParent().getClass(), "TextInputLayout");

                    // Mirrors the tagged text branch: a known hint key is reported with the hint
                    // text, or an empty value when the hint is null.
                    if (hintKey != null
                        && stringResolver.hasKey(currentView.getContext(), hintKey)) {
                        SydalioLog.verbose("collect String from %s, tag for SYDALIO_HINT_STRINGID_KEY is %s", currentView, hintKey);
                        if (isTextView) {
                            textView = (TextView) currentView;
                        }

                        try {
                            if (isTextView) {
                                text = textView.getHint();
                            } else {
                                Method method = currentView.getClass().getMethod("getHint");
                                text = (CharSequence)method.invoke(currentView);
                            }
                            CharSequence resolvedText;
                            if (text != null) {
                                resolvedText = text;
                            } else {
                                resolvedText = "";
                            }
                            if(isTextInputLayout) {
                                stringPositions.add(getViewTextRect(hintKey, resolvedText.toString(), (View) currentView.getParent()));
                            } else {
                                stringPositions.add(getViewTextRect(hintKey, resolvedText.toString(), currentView));
                            }
                        } catch (Exception e) {
                            SydalioLog.warn("Screenshot Hint with key Exception: " + e.toString());
                        }
                    } else {
                        // An untagged hint is reported under an empty key, and only for TextViews.
                        if (isTextView) {
                            textView = (TextView) currentView;
                        }
                        try {
                            if (isTextView) {
                                text = textView.getHint();
                            } else {
                                text = null;
                            }
                            if (text != null) {
                                StringPosition stringPosition;
                                if(isTextInputLayout) {
                                    stringPosition = getViewTextRect("", text.toString(), (View)currentView.getParent());
                                } else {
                                    stringPosition = getViewTextRect("", text.toString(), currentView);
                                }
                                stringPositions.add(stringPosition);
                            }
                        } catch (Exception e) {
                            SydalioLog.warn("Screenshot Hint without key Exception: " + e.toString());
                        }
                    }

                    // capture the titles of action menu items
                    if (currentView.getClass().getSimpleName().equals("ActionMenuItemView")) {
                        try {
                            // The view id maps to a key whose MenuModel holds the title and
                            // condensed-title keys. The shown texts are read from the private
                            // mItemData.mTitle and mTitleCondensed fields; any reflection failure
                            // leaves that text null, so nothing is added for it.
                            String key = contextHolder.getStringFromContext(currentView.getContext(), currentView.getId());
                            MenuModel menuModel = ALDeviceUtil.languageCache.getMenuModel(key);
                            if (menuModel != null) {

                                if (menuModel.getTitle() != null) {
                                    String title = null;
                                    try {
                                        Field mItemData = currentView.getClass().getDeclaredField("mItemData");
                                        mItemData.setAccessible(true);
                                        Object mItemDataObj = mItemData.get(currentView);

                                        Field mTitle = mItemDataObj.getClass().getDeclaredField("mTitle");
                                        mTitle.setAccessible(true);
                                        title = mTitle.get(mItemDataObj).toString();
                                    } catch (Exception e) {
                                    }

                                    if (title != null) {
                                        stringPositions.add(getViewTextRect(menuModel.getTitle(), title, currentView));
                                    }
                                }

                                if (menuModel.getTitleCondensed() != null) {
                                    String titleCondensed = null;
                                    try {
                                        Field mItemData = currentView.getClass().getDeclaredField("mItemData");
                                        mItemData.setAccessible(true);
                                        Object mItemDataObj = mItemData.get(currentView);

                                        Field mTitleCondensed = mItemDataObj.getClass().getDeclaredField("mTitleCondensed");
                                        mTitleCondensed.setAccessible(true);
                                        titleCondensed = mTitleCondensed.get(mItemDataObj).toString();
                                    } catch (Exception e) {
                                    }

                                    if (titleCondensed != null) {
                                        stringPositions.add(getViewTextRect(menuModel.getTitleCondensed(), titleCondensed, currentView));
                                    }
                                }

                            }
                        } catch (Exception e) {
                        }
                    }

                    // Instead of recording positions, this branch tags each item's TextView with
                    // its menu title key. The walk then visits those TextViews afterwards, and the
                    // tagged-key branch reports them.
                    if (currentView instanceof NavigationMenuView) {

                        try {
                            NavigationMenuView nmv = (NavigationMenuView) currentView;
                            NavigationView nv = (NavigationView) nmv.getParent();
                            Menu menu = nv.getMenu();
                            List<MenuItem> menuItems = getMenuItems(menu);

                            for (int i = 0; i < nmv.getChildCount(); i++) {
                                RecyclerView.ViewHolder holder = ((NavigationMenuView) currentView).findViewHolderForAdapterPosition(i);

                                if (holder == null) {
                                    continue;
                                }

                                View v = holder.itemView;

                                MenuItem menuItem = null;
                                TextView text_view = null;

                                if (v instanceof NavigationMenuItemView) {
                                    // Menu items are consumed in order, one per
                                    // NavigationMenuItemView or plain TextView holder, so the n-th
                                    // such holder is paired with the n-th entry from getMenuItems.
                                    // Holders of other types consume nothing.
                                    menuItem = menuItems.remove(0);

                                    NavigationMenuItemView nmiv = (NavigationMenuItemView)v;
                                    // If an item view has several TextView children, the last one
                                    // found is the one that gets tagged.
                                    for (int j = 0; j < nmiv.getChildCount(); j++) {
                                        View subview = nmiv.getChildAt(j);
                                        if (subview instanceof TextView) {
                                            TextView textView_subview = (TextView)subview;
                                            text_view = textView_subview;
                                        }
                                    }
                                } else if (v instanceof TextView) {
                                    menuItem = menuItems.remove(0);

                                    text_view = (TextView)v;
                                }

                                if (text_view == null || menuItem == null) {
                                    continue;
                                }

                                int id = menuItem.getItemId();

                                String key = contextHolder.getStringFromContext(v.getContext(), id);
                                MenuModel menuModel = ALDeviceUtil.languageCache.getMenuModel(key);

                                text_view.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, menuModel.getTitle());
                            }

                        } catch (Exception e) {
                        }
                    }

                    // Same pattern as action menu items, but the texts come from the private
                    // mLargeLabel and mSmallLabel TextViews, paired with the title and
                    // condensed-title keys respectively.
                    if (currentView.getClass().getSimpleName().equals("BottomNavigationItemView")) {
                        try {
                            String key = contextHolder.getStringFromContext(currentView.getContext(), currentView.getId());
                            MenuModel menuModel = ALDeviceUtil.languageCache.getMenuModel(key);
                            if (menuModel != null) {

                                if (menuModel.getTitle() != null) {
                                    String title = null;
                                    try {
                                        Field mLargeLabel = currentView.getClass().getDeclaredField("mLargeLabel");
                                        mLargeLabel.setAccessible(true);
                                        title = ((TextView) mLargeLabel.get(currentView)).getText().toString();
                                    } catch (Exception e) {
                                    }

                                    if (title != null) {
                                        stringPositions.add(getViewTextRect(menuModel.getTitle(), title, currentView));
                                    }
                                }

                                if (menuModel.getTitleCondensed() != null) {
                                    String titleCondensed = null;
                                    try {
                                        Field mSmallLabel = currentView.getClass().getDeclaredField("mSmallLabel");
                                        mSmallLabel.setAccessible(true);
                                        titleCondensed = ((TextView) mSmallLabel.get(currentView)).getText().toString();
                                    } catch (Exception e) {
                                    }

                                    if (titleCondensed != null) {
                                        stringPositions.add(getViewTextRect(menuModel.getTitleCondensed(), titleCondensed, currentView));
                                    }
                                }

                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            SydalioLog.warn("Exception while collecting strings : %s", e);
        }

        return stringPositions;
    }

    /**
     * Finds the name of a string-array resource whose contents equal value by scanning the public
     * fields of the R$array class loaded from appKey. Only fields for which isSupportedLanguage
     * returns true are compared. Returns null for null input, when that class cannot be loaded, or
     * when no field matches.
     */
    public final String findArrayResourceName(CharSequence[] value) {

        if(value == null) {
            return null;
        }

        String packagePlusClass = appKey + ".R$array";
        Class<?> arrays = null;
        try {
            arrays = Class.forName(packagePlusClass);
        } catch (ClassNotFoundException cnfe) {
        }

        String fieldName = null;
        if (arrays != null) {
            for (Field field : arrays.getFields()) {
                fieldName = field.getName();
                if (deviceUtil.isSupportedLanguage(fieldName)) {
                    try {
                        int resourceId = field.getInt(arrays);
                        // If the resource name looked up for this id differs from the field name,
                        // the id is replaced by 0 before the array is fetched.
                        if (!fieldName.equals(contextHolder.getStringByIdOnly(resourceId))) {
                            resourceId = 0;
                        }
                        Object[] sArray = contextHolder.getStringArray((Object) null, resourceId);
                        // Arrays.equals compares element by element with equals, so a
                        // CharSequence[] of Strings matches only a fetched array of equal length
                        // whose entries are equal Strings in the same order.
                        if (Arrays.equals(value, sArray)) {
                            return fieldName;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Flattens depth-first: each item is added before the items of its submenu, at any nesting
     * depth. For a menu [A with submenu (A1, A2), B] the result is [A, A1, A2, B]. The caller gets
     * a new list on each call.
     */
    public final List<MenuItem> getMenuItems(final Menu menu) {
        ArrayList<MenuItem> allMenuItems = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            allMenuItems.add(item);

            if (item.hasSubMenu()) {
                List<MenuItem> subMenuItems = getMenuItems(item.getSubMenu());
                allMenuItems.addAll(subMenuItems);
            }
        }
        return allMenuItems;
    }


    /**
     * Compares the raw value against the constants, so pass a masked action. A value that carries
     * pointer-index bits, or any unlisted action such as ACTION_OUTSIDE, matches no case and
     * returns null.
     */
    public String getMotionActionName(int action) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                return "ACTION_POINTER_DOWN";
            case MotionEvent.ACTION_POINTER_UP:
                return "ACTION_POINTER_UP";
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";

        }
        return null;
    }

    /**
     * The activity is put into contextHolder first, because the inflater is built from
     * contextHolder.getContext(). Menus inflated through a LocalizingMenuInflater are treated as
     * already translated, as localizeMenuIfNotTranslated shows.
     */
    public MenuInflater createMenuInflater(Activity activity) {
        contextHolder.initialize(activity);
        return new LocalizingMenuInflater(contextHolder.getContext(), activity.getMenuInflater());
    }

    /**
     * Does not initialize contextHolder, so it relies on a context set earlier; it wraps the
     * popup's own inflater.
     */
    public MenuInflater createMenuInflater(PopupMenu popupMenu) {
        return new LocalizingMenuInflater(contextHolder.getContext(), popupMenu.getMenuInflater());
    }

    public MenuInflater createMenuInflater(androidx.appcompat.widget.PopupMenu popupMenu) {
        return new LocalizingMenuInflater(contextHolder.getContext(), popupMenu.getMenuInflater());
    }

    /**
     * Reports the whole view's bounds, not the bounds of its text. The position comes from
     * getLocationOnScreen, x at index 0 and y at index 1. Width and height are whatever the view
     * currently reports, so a view not yet laid out gives 0 for both.
     */
    public final StringPosition getViewTextRect(String sydalioKey, String defaultString, View view) {

        int viewx[] = new int[2];
        view.getLocationOnScreen(viewx);
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int viewx_ = viewx[0];
        int viewy_ = viewx[1];

        return new StringPosition(sydalioKey, defaultString, viewx_, viewy_, viewWidth, viewHeight);
    }

    public int getRecyclerViewItemId(String key) {
        // Only this exact key maps to a resource id; any other key, including null, returns -1
        // because equals is called on the literal.
        if ("SYDALIO_RECYCLERVIEWITEM_LOCALIZED".equals(key)) {
            return R.id.SYDALIO_RECYCLERVIEWITEM_LOCALIZED;
        } else {
            return -1;
        }
    }

    /**
     * Inflation must come first so the menu holds items before localizeMenu walks it; the menu is
     * read back through getMenu().
     */
    public void localizeNavigationMenu(final NavigationView navigationView, int menuRes) {
        // doesn't inherit from regular menu implementation, but has a public method to get the filled in menu
        SydalioLog.debug("localize NavigationView menu!");
        navigationView.inflateMenu(menuRes);
        localizeMenu(menuRes, navigationView.getMenu());
    }

    public void localizeBottomNavigationMenu(int menuRes, Menu menu) {
        SydalioLog.info("localize BottomNavigationMenu!");
        // Passes false so neither this menu nor its submenus log the per-menu message.
        localizeMenu(menuRes, menu, false);
    }

    /**
     * Uses reflection, so the dialog can be any object with public getKey, setDialogMessage,
     * setDialogTitle, setNegativeButtonText and setPositiveButtonText methods taking CharSequence.
     * A missing method throws NoSuchMethodException, and an exception inside a setter arrives
     * wrapped in InvocationTargetException; both reach the caller. Only attributes that are
     * non-null are resolved through stringResolver with the given sender and applied.
     */
    public final void applyDialogTexts(@Nullable Object sender, final Object dialog, PreferenceAttributes attributes) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String id = (String) dialog.getClass().getMethod("getKey").invoke(dialog);

        if (attributes.getDialogMessage() != null) {
            dialog.getClass().getMethod("setDialogMessage", CharSequence.class).invoke(dialog, stringResolver.getString(sender, attributes.getDialogMessage(), null, new Object[0]));
        }

        if (attributes.getDialogTitle() != null) {
            dialog.getClass().getMethod("setDialogTitle", CharSequence.class).invoke(dialog, stringResolver.getString(sender, attributes.getDialogTitle(), null, new Object[0]));
        }

        if (attributes.getNegativeButtonText() != null) {
            dialog.getClass().getMethod("setNegativeButtonText", CharSequence.class).invoke(dialog, stringResolver.getString(sender, attributes.getNegativeButtonText(), null, new Object[0]));
        }

        if (attributes.getPositiveButtonText() != null) {
            dialog.getClass().getMethod("setPositiveButtonText", CharSequence.class).invoke(dialog, stringResolver.getString(sender, attributes.getPositiveButtonText(), null, new Object[0]));
        }

    }

    public void localizeMenu(int menuRes, Menu menu, boolean showLogs) {
        // The name of the menu resource id is the xmlMenuName used as the first half of the
        // metadata key.
        String key = contextHolder.getStringByIdOnly(menuRes);

        localizeMenuItems(key, menu, showLogs);
    }

    public void localizeMenuIfNotTranslated(Object contextObject, int menuRes, Menu menu) {

        // menus from a LocalizingMenuInflater are already localized
        if(!(contextObject instanceof LocalizingMenuInflater)) {
            localizeMenu(menuRes, menu);
        }
    }

    /**
     * For each item with a positive id, the id's resource name and xmlMenuName select a MenuModel.
     * Its non-null title and condensed title are resolved and set on the item. Submenus reuse the
     * same xmlMenuName, since their items come from the same XML file, and are walked with logging
     * off.
     */
    public void localizeMenuItems(String xmlMenuName, Menu menu, boolean showLogs) {
        if (showLogs)
        {
            SydalioLog.info("localize Menu!");
        }
        // Without a context no id can be turned into a name, so the whole menu is left
        // untranslated and the method returns.
        boolean hasContext = contextHolder.hasContext();
        if (!hasContext) {
            SydalioLog.warn("Error 177 - can't localize menu, did you run Sydalio.init()?");
            return;
        }
        int length = menu.size();
        for (int i = 0; i < length; i++)
        {
            MenuItem item = menu.getItem(i);

            int menuItemId = item.getItemId();

            // Items with id 0 or below, such as those without an android:id, cannot be matched to
            // metadata and are only reported.
            if (menuItemId > 0) {
                String menuItemName = contextHolder.getStringByIdOnly(menuItemId);
                if (menuItemName == null) {
                    SydalioLog.error("Could not find menuId!");
                }
                // When the name lookup failed, menuItemName is null here and the lookup still runs
                // with it.
                MenuModel menuItemData = ALDeviceUtil.languageCache.getMenuData(xmlMenuName, menuItemName);

                if (menuItemData == null) {
                    // no metadata at all for that xml file / menu combination
                    SydalioLog.error("Could not find menu metadata for: " + xmlMenuName + " with id: " + menuItemName);
                } else {
                    String menuTitle = menuItemData.getTitle();
                    String menuTitleCondensed = menuItemData.getTitleCondensed();

                    if (menuTitle != null) {
                        item.setTitle(stringResolver.getString(null, menuTitle, null, new Object[0]));
                    }
                    if (menuTitleCondensed != null) {
                        item.setTitleCondensed(stringResolver.getString(null, menuTitleCondensed, null, new Object[0]));
                    }
                }

                // Only items that have a positive id are descended into; the submenu of an item
                // without an id is never visited.
                if (item.hasSubMenu()) {
                    localizeMenuItems(xmlMenuName, item.getSubMenu(), false);
                }
            } else {
                SydalioLog.warn("Menu item with title : '%s' has no id! Sydalio can translate menus only if each item has a different id - rebuild your project and review your gradle logs or Sydalio documentation.", item.getTitle());
            }
        }
    }

    /**
     * Walks every preference in the group and localizes it from the PreferenceAttributes stored
     * under the resource name of menuRes and the preference's key. Base title and summary come
     * first. Then come the DialogPreference texts, list entries and list dialog titles, or the
     * two-state summaries and switch texts. A preference with no stored attributes is left as is
     * and a warning is logged.
     */
    public void localizePreferenceGroup(int menuRes, PreferenceGroup preferenceGroup) {

        Context context = preferenceGroup.getContext();

        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++)
        {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                localizePreferenceGroup(menuRes, (PreferenceGroup) preference);
            }
            // Resolved again on each iteration from the group's context; the result is the same
            // for every preference in this group.
            String menuName = contextHolder.getStringFromContext(preferenceGroup.getContext(), menuRes);
            String preferenceId = preference.getKey();

            PreferenceAttributes preferenceData = ALDeviceUtil.languageCache.getPreferenceData(menuName, preferenceId);

            if (preferenceData!=null) {


                // default attributes of the base android preference class
                if (preferenceData.getTitle() != null) {
                    // Each text goes through stringResolver with the group's context, so the
                    // resolver sees the same context as the preference screen.
                    preference.setTitle(stringResolver.getString(context,preferenceData.getTitle(), null, new Object[0]));
                }
                if (preferenceData.getSummary() != null) {
                    preference.setSummary(stringResolver.getString(context,preferenceData.getSummary(), null, new Object[0]));
                }

                // dialog preference and its child classes

                if (preference instanceof DialogPreference) {
                    DialogPreference dialogPreference = (DialogPreference) preference;

                    // These setters run for every DialogPreference, including the list subclasses
                    // handled below.
                    if (preferenceData.getDialogMessage() != null) {
                        dialogPreference.setDialogMessage(stringResolver.getString(context,preferenceData.getDialogMessage(), null, new Object[0]));
                    }
                    if (preferenceData.getDialogTitle() != null) {
                        dialogPreference.setDialogTitle(stringResolver.getString(context,preferenceData.getDialogTitle(), null, new Object[0]));
                    }
                    if (preferenceData.getNegativeButtonText() != null) {
                        dialogPreference.setNegativeButtonText(stringResolver.getString(context,preferenceData.getNegativeButtonText(), null, new Object[0]));
                    }
                    if (preferenceData.getPositiveButtonText() != null) {
                        dialogPreference.setPositiveButtonText(stringResolver.getString(context,preferenceData.getPositiveButtonText(), null, new Object[0]));
                    }

                    // ListPreference and MultiSelectListPreference both extend DialogPreference,
                    // so they are reached only inside this branch.
                    if (preference instanceof ListPreference) {
                        ListPreference listpreference = (ListPreference) dialogPreference;

                        if (preferenceData.getEntries() != null) {
                            String rawEntries = preferenceData.getEntries();
                            // Entries are stored as one raw reference string and expanded into an
                            // array by getStringArray.
                            listpreference.setEntries(stringResolver.getStringArray(context,rawEntries));
                        }

                        // Runs after the dialog-title step above, so for a list preference that
                        // has both a title and a dialog title, the dialog ends up showing the
                        // resolved title. The fallback here is an empty string instead of null.
                        if (preferenceData.getTitle() != null) {
                            String title = stringResolver.getString(context,preferenceData.getTitle(), "", new Object[0]);
                            listpreference.setDialogTitle(title);
                        }

                    } else if (preference instanceof MultiSelectListPreference) {

                        MultiSelectListPreference multiselectlistpreference = (MultiSelectListPreference)  dialogPreference;

                        String rawEntries = preferenceData.getEntries();
                        if (rawEntries != null) {
                            multiselectlistpreference.setEntries(stringResolver.getStringArray(context,rawEntries));
                        }
                        if (preferenceData.getTitle() != null) {
                            String title = stringResolver.getString(context,preferenceData.getTitle(), "", new Object[0]);
                            multiselectlistpreference.setDialogTitle(title);
                        }
                    }

                } else if (preference instanceof TwoStatePreference) {
                    TwoStatePreference twoStatePreference = (TwoStatePreference) preference;

                    if (preferenceData.getSummaryOn() != null) {
                        twoStatePreference.setSummaryOn(stringResolver.getString(context,preferenceData.getSummaryOn(), null, new Object[0]));
                    }
                    if (preferenceData.getSummaryOff() != null) {
                        twoStatePreference.setSummaryOff(stringResolver.getString(context,preferenceData.getSummaryOff(), null, new Object[0]));
                    }

                    // switch-preference
                    if (preference instanceof SwitchPreference) {
                        SwitchPreference switchPreference = (SwitchPreference) preference;

                        if (preferenceData.getSwitchTextOn() != null) {
                            switchPreference.setSwitchTextOn(stringResolver.getString(context,preferenceData.getSwitchTextOn(), null, new Object[0]));
                        }
                        if (preferenceData.getSwitchTextOff() != null) {
                            switchPreference.setSwitchTextOff(stringResolver.getString(context,preferenceData.getSwitchTextOff(), null, new Object[0]));
                        }
                    }

                }
                // Groups are recursed into only when their own attributes were found.
                if (preference instanceof PreferenceGroup) {
                    localizePreferenceGroup(menuRes, (PreferenceGroup) preference);
                }
            } else {
                SydalioLog.warn("Preference item with title : '%s' has no key! Sydalio can translate preferences only if each item has a different key - rebuild your project and review your gradle logs or Sydalio documentation.", preference.getTitle());
            }
        }
    }

    /**
     * Any origin that is not an androidx PreferenceGroup is handed to localizeSupportPreferences
     * unchanged.
     */
    public void localizePreferences(int menuRes, Object origin) {

        if (origin instanceof PreferenceGroup) {
            SydalioLog.info("localize Preferences!");
            localizePreferenceGroup(menuRes, (PreferenceGroup)origin);
        } else {
            SydalioLog.info("localize SupportPreferences!");
            localizeSupportPreferences(menuRes, origin);
        }
    }

    /**
     * An Activity contributes its application context instead of itself, and a non-Context object
     * leaves contextHolder as it was. Preferences are then localized from sender, not from
     * contextObject.
     */
    public void localizeWithContext(final Object contextObject, final int resId, Object sender) {
        if (contextObject instanceof Context) {
            if (contextObject instanceof Activity) {
                contextHolder.initialize(((Activity) contextObject).getApplicationContext());
            } else {
                contextHolder.initialize((Context)contextObject);
            }

        }
        localizePreferences(resId, sender);
    }


    /**
     * Runs on a new single-thread executor, so the callback is called on that background thread.
     * The finally block always calls the callback when one is given. It passes null when the
     * request, connection or status failed, and a list on success, which is empty when the server
     * sends an empty array.
     */
    public final void loadScreenTags(final ScreenshotCallback<List<String>> screenshotCallback) {

        SydalioLog.debug("loadScreenTags called");
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (ALInternal.this == null) {
                    SydalioLog.warn("Loading screen tags aborted.");
                    return;
                }

                List<String> tags = null;
                String baseUrl = getKeyUploader(ALInternal.this).getBaseUrl();
                String urlStr;
                // Before the SDK is ready the request goes to the app-level path; afterwards it
                // goes to the current branch. For base URL B, app id A and branch id 7, the
                // ready URL is B/v3/mobile-apps/sdk/A/branch/7/screenTag.
                if (!isReady()) {
                    urlStr = baseUrl + "/v3/mobile-apps/sdk/" +
                            config.getAppId() + "/screenTag";
                } else {
                    urlStr = baseUrl + "/v3/mobile-apps/sdk/" +
                            config.getAppId() + "/branch/" + config.getBranchId() + "/screenTag";
                }

                // The request parameters are an empty JSON object, the string {}.
                String parameters = new JSONObject().toString();
                // The timestamp is in whole seconds, from milliseconds divided by 1000.
                String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
                SydalioLog.debug("paramstring : %s", parameters);
                // The signed text wraps the parameters in the timestamp on both sides; a timestamp
                // of 1000 gives 1000{}1000. It is signed with HMAC-SHA256 keyed by the API secret
                // and sent together with the timestamp as request headers.
                String hashable = timestamp + parameters + timestamp;
                String hmac = ALDeviceUtil.hmacSha256(hashable,config.getApiSecret());

                HttpURLConnection urlConnection = null;
                try
                {
                    // Parameters go in the query string URL-encoded, so {} is sent as %7B%7D.
                    String uriParams = urlStr + "?params=" + URLEncoder.encode(parameters, "UTF-8");
                    URL url = new URL(uriParams);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("timestamp", timestamp);
                    urlConnection.setRequestProperty("hmac", hmac);
                    // Reading the status code is what sends the request; an IO failure here is
                    // caught below and tags stay null.
                    int statusCode = urlConnection.getResponseCode();

                    if (statusCode == 200 )
                    {
                        SydalioLog.debug("parsing screenTags...");
                        BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = r.readLine()) != null) {
                            response.append(line).append('\n');
                        }

                        SydalioLog.debug("response %s", response.toString());

                        // The body must be a JSON array; a parse failure falls to the generic
                        // catch before tags is assigned, so the callback gets null.
                        JSONArray jsonArray = new JSONArray(response.toString());

                        // tags is assigned before the loop, so if reading an element throws, the
                        // callback receives the elements added up to that point.
                        tags =  new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            SydalioLog.debug("screenTag %s", jsonArray.getString(i));
                            tags.add(jsonArray.getString(i));
                        }
                    } else {
                        StringBuilder response = new StringBuilder();
                        // error responses come on the error stream
                        BufferedReader errorReader = new BufferedReader(new InputStreamReader(
                                urlConnection.getErrorStream() != null ? urlConnection.getErrorStream() : urlConnection.getInputStream()));

                        String line;
                        while ((line = errorReader.readLine()) != null) {
                            response.append(line);
                        }

                        String responseString = response.toString();
                        urlConnection.disconnect();
                        // handle error response
                        JSONObject json = null;
                        // A body that is not a JSON object is logged; it does not abort the
                        // method.
                        try {
                            json = new JSONObject(responseString);
                        } catch (Exception e) {
                            SydalioLog.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                        }
                        if (json == null) {
                            SydalioLog.error("Error 167 - Failed to parse json response. (%s)", responseString);
                        } else {
                            String responseErrorMessage;
                            try {
                                // The message field is optional; when it is absent the log says
                                // that no message was found and still shows the status code.
                                responseErrorMessage = json.getString("message");
                            } catch (JSONException e) {
                                // happens if it doesn't contain the parameter message
                                responseErrorMessage = null;
                                SydalioLog.debug("Error doesn't contain a message. (%s)", responseString);
                            }
                            SydalioLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", responseErrorMessage!=null ? responseErrorMessage : "No message found", statusCode);
                        }
                    }
                    urlConnection.disconnect();
                } catch (MalformedURLException e)
                {
                    SydalioLog.error("Error 169 - MalformedURLException %s", e, e);
                } catch (IOException e)
                {
                    SydalioLog.error("Error 170 - IOException %s", e, e);
                } catch (Exception e) {
                    SydalioLog.error("Error 171d - Exception %s", e, e);
                } finally
                {
                    if (screenshotCallback!=null) {
                        screenshotCallback.execute(tags);
                    }
                }
            }
        });
    }

    /**
     * Delegates to MissingStringFiller, built from this instance's config, appKey and deviceUtil,
     * with a ResourceProvider reading through contextHolder. The completion listener forwards the
     * final RequestStatus to sydalio_listener only when one was given. The Handler it supplies
     * comes from this instance's getHandler.
     */
    public final void fetchTranslations(final List<ResourceCallback> callbacks, @Nullable final Request.RequestCallback sydalio_listener) {

        MissingStringFiller filler = new MissingStringFiller(config, appKey, deviceUtil);

        MissingStringFiller.LocaleResources provider = new MissingStringFiller.LocaleResources(contextHolder, null);

        MissingStringFiller.CompletionListener completionCallback = new MissingStringFiller.CompletionListener() {
            @Override
            public Handler getHandler() {
                return ALInternal.this.getHandler();
            }

            @Override
            public void onComplete(RequestStatus status) {
                if (sydalio_listener != null)
                    sydalio_listener.onResult(status);
            }
        };

        filler.fillMissingStrings(provider, callbacks, completionCallback);
    }

    /**
     * Returns false without changing anything when the unit-test check is true or deviceUtil is
     * missing; otherwise it hands the result over to deviceUtil together with contextHolder and
     * config.
     */
    public boolean setLanguage(String languageCode, boolean activityRelaunchRequired)
    {
        if (ALDeviceUtil.isRunningInTest(robolectricEnabled))
        {
            SydalioLog.warn("Warning 24 - Sydalio.setLanguage() is not working running Unit tests.");
            return false;
        }
        else
        {
            // The field is read once into a local, so the null check and the call below use the
            // same reference even if the field is reassigned meanwhile.
            ALDeviceUtil deviceUtil = this.deviceUtil;
            
            if (deviceUtil == null)
            {
                SydalioLog.warn("Error 24 - Sydalio.setLanguage() is not working. Sydalio is not correctly initialised, please contact Sydalio support.");
                return false;
            }

            return deviceUtil.setLanguage(languageCode, activityRelaunchRequired, this.contextHolder, this.config);
        }
    }

    /**
     * Every runnable goes through the same single background looper, so posted tasks run one at a
     * time in the order they were posted.
     */
    public final void postToBackground(Runnable runnable) {
        // the background thread is created lazily on first use
        if (handlerThread == null || threadHandler == null) {
            (handlerThread = new HandlerThread("Sydalio", -4)).start();
            threadHandler = new Handler(handlerThread.getLooper());
        }
        // A zero delay queues the runnable behind anything already posted rather than running it
        // immediately.
        threadHandler.postDelayed(runnable, 0L);
    }

    public final void postDelayedOnMain(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * The callback is always invoked exactly once. It gets noRequestSent immediately when the DB
     * is not ready; otherwise it is called from the finally block after the request attempt, or
     * by the screenshot request once that reports its status.
     */
    public final void reportIssue(final String summary, final String description, @NonNull final Request.RequestCallback callback) {
        // Reads config once so the readiness check works on a single reference.
        final SettingsSource db = config;

        if (db == null || !db.isInitialized()) {
            SydalioLog.error("Trying to request an issue tag before DB is ready");
            callback.onResult(RequestStatus.noRequestSent);
            return;
        }
        final ALInternal self = this;


        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Holds the status reported in the finally block. It starts as noRequestSent, so
                // any exception before a response leaves that value.
                final AtomicReference<RequestStatus> finalStatus = new AtomicReference<>(RequestStatus.noRequestSent);

                // Top-level request body; params is never filled or sent.
                final HashMap<String, Object> sydalio = new HashMap<>();
                final HashMap<String, Object> params = new HashMap<>();

                sydalio.put("did", ALDeviceUtil.deviceId);
                sydalio.put("sdkVersion", Sydalio.sdkVersion());

                sydalio.put("summary", summary);
                sydalio.put("description", description);

                // Prefers the stored language and falls back to the device's short language code
                // when none is stored.
                String language = getDeviceUtil(self).getStoredLanguage();

                if (language == null) {
                    language = deviceUtil.getShortLanguage();
                }

                sydalio.put("languageName", language);

                String urlString = "v3/mobile-apps/sdk/" + self.config.getAppId() + "/createJiraIssue";

                String baseurlString = self.keyUploader.getBaseUrl();
                // With base "B" and app id "A" this yields
                // "B/v3/mobile-apps/sdk/A/createJiraIssue".
                String absoluteUrl = baseurlString + "/" + urlString; // end with no slash

                JSONObject object = new JSONObject();
                // Converts the map to JSON. Lists keep only their String items. Maps keep only
                // String keys whose values are themselves maps, and in those only Integer values:
                // {"a":{"x":1,"y":"s"},"b":2} for a map value becomes {"a":{"x":1}}. All values
                // put here are plain values and take the last branch.
                for (String key : sydalio.keySet()) {
                    try {
                        Object value = sydalio.get(key);

                        if (value instanceof List) {
                            JSONArray array = new JSONArray();
                            for (Object item : (Collection)value) {
                                if (item instanceof String) {
                                    array.put(item);
                                }
                            }
                            value= array;
                        } else if (value instanceof HashMap) {
                            JSONObject jvalue = new JSONObject();
                            for (Object k : ((HashMap) value).keySet()) {
                                if (k instanceof String) {
                                    if (((HashMap) value).get(k) instanceof HashMap) {
                                        JSONObject jsubvalue = new JSONObject();
                                        HashMap map = ((HashMap) ((HashMap) value).get(k));
                                        for (Object sub : map.keySet()) {
                                            if (sub instanceof String) {
                                                if (map.get(sub) instanceof Integer) {
                                                    jsubvalue.put((String) sub, (Integer) map.get(sub));
                                                }
                                            }
                                        }
                                        jvalue.put((String) k, jsubvalue);
                                    }
                                }
                            }
                            object.put(key, jvalue);
                            // A map value has already been written, so skip the generic put below.
                            continue;
                        }

                        // org.json drops the key when the value is null, so a null summary or
                        // description is left out of the body rather than sent as null.
                        object.put(key, value);
                    } catch (JSONException ex) {
                        SydalioLog.error("Error 165 - Error creating JSONObject", ex.getLocalizedMessage(), ex);
                    }
                }

                String paramString = object.toString();
                SydalioLog.verbose("Report Issue paramString: " + paramString);

                final String timestamp = "213374411";
                // The signature covers the timestamp on both sides of the exact body string, keyed
                // with the API secret; the same timestamp is sent as a header so both sides sign
                // the same input.
                final String hmac = ALDeviceUtil.hmacSha256(timestamp + paramString + timestamp, self.config.getApiSecret());

                HttpURLConnection urlConnection = null;
                int statusCode = -1;
                boolean reportedByScreenshot = false;
                try {
                    URL url = new URL(absoluteUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("timestamp", timestamp);
                    urlConnection.setRequestProperty("hmac", hmac);
                    urlConnection.setRequestProperty("X-Integration", self.keyUploader.getIntegrationHeader());
                    urlConnection.setDoOutput(true);
                    // The length and the written bytes both come from getBytes() with the same
                    // default charset, so the declared length matches what is written.
                    urlConnection.setFixedLengthStreamingMode(paramString.getBytes().length);
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(paramString.getBytes());
                    os.flush();

                    statusCode = urlConnection.getResponseCode();
                    SydalioLog.debug("Report Issue Server code :", Integer.toString(statusCode));

                    // Only a 200 response is read and parsed. A 400 maps to readOnly and any other
                    // code to unknown.
                    if (statusCode == 200) {
                        StringBuilder responseString = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            responseString.append(line);
                        }

                        SydalioLog.debug("Report Issue Server response : %s", responseString.toString());
                        JSONObject json = null;

                        try {
                            json = new JSONObject(responseString.toString());
                        } catch (Exception e) {
                            SydalioLog.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), statusCode, e);
                        }

                        // The returned tag is used for a screenshot request; the status that call
                        // reports goes to the callback.
                        String tag = json.getString("tag");
                        String url2 = json.getString("jiraIssue");
                        SydalioLog.debug("Created issue", url2);
                        captureScreenshotInternal(tag, null, false, null, new Request.RequestCallback() {
                            @Override
                            public void onResult(RequestStatus result) {
                                callback.onResult(result);
                            }
                        });
                        reportedByScreenshot = true;
                    } else {
                        finalStatus.set(statusCode == 400 ? RequestStatus.readOnly : RequestStatus.unknown);
                    }

                    // This is only reached on the success path; after an exception the connection
                    // is left to the catch blocks.
                    urlConnection.disconnect();
                } catch (MalformedURLException ex) {
                    SydalioLog.error("Error 169 - MalformedURLException %s - StatusCode %d", ex, statusCode, ex);
                } catch (IOException ex) {
                    SydalioLog.error("Error 170 - IOException %s - StatusCode %d", ex, statusCode, ex);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    SydalioLog.error("Error 171b - Exception %s - StatusCode %d", ex, statusCode, ex);
                } finally {
                    if (!reportedByScreenshot) {
                        callback.onResult(finalStatus.get());
                    }
                }
            }
        };

        // The DB readiness check above always runs on the caller's thread; only the request itself
        // is moved off it.
        if (runAsync) {
            postToBackground(r);
        } else {
            r.run();
        }
    }

    /**
     * Picks the handler by matching the toolbar and activity types as a pair; any other
     * combination, including null, is silently ignored.
     */
    public void applyToolbar(Object context, Object toolbar)
    {
        if(toolbar instanceof androidx.appcompat.widget.Toolbar && context instanceof AppCompatActivity)
        {
            this.setSupportActionBar((AppCompatActivity)context, (androidx.appcompat.widget.Toolbar)toolbar);
        }
        else if(toolbar instanceof android.widget.Toolbar && context instanceof Activity)
        {
            this.setNativeActionBar((Activity)context, (android.widget.Toolbar)toolbar);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setNativeActionBar(final Activity activity, final android.widget.Toolbar toolbar) {
        try {
            activity.setActionBar(toolbar);
            View child = toolbar.getChildAt(0);
            if (child == null || child.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY) == null) {
                int titleResId = -1;

                try {
                    // The activity's own label resource is tried first; lookup errors are
                    // swallowed so the application label can be tried next.
                    ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
                    titleResId = info.labelRes;
                } catch (Exception exception) {
                    // do nothing
                }

                // A labelRes of 0 means no label resource was declared, so the application's label
                // is tried instead.
                if (titleResId <= 0) {
                    try {
                        ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
                        titleResId = info.labelRes;
                    } catch (Exception exception) {
                        // do nothing
                    }
                }

                // Without a label resource ID there is no string key to resolve, so the title is
                // left as it is.
                if (titleResId <= 0) {
                    // There are no resources available for the activity, so we don't need to do anything

                    return;
                }

                activitySetTitle(activity, titleResId);

                if (child instanceof android.widget.TextView) {
                    // Tagging the title view with its string marks it as localised, so later calls
                    // skip it.
                    child.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(activity, titleResId));
                }
            }
        } catch (Exception ex) {
            SydalioLog.error("Sydalio: setNativeActionBar failed. ", ex);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setActionBarSubtitle(android.widget.Toolbar toolbar, Object textResId)
    {
        try {
            View subtitle = toolbar.getChildAt(1);

            if(textResId instanceof Integer)
            {
                toolbar.setSubtitle(stringResolver.getStringById(toolbar.getContext(), (int)textResId));

                if (subtitle instanceof android.widget.TextView)
                {
                    subtitle.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(toolbar.getContext(), (int)textResId));
                }
            }
            else if(textResId instanceof CharSequence)
            {
                toolbar.setSubtitle((CharSequence)textResId);
            }
        } catch (Exception ex) {
            SydalioLog.error("Sydalio: setActionBarSubtitle failed. ", ex);
        }
    }

    /**
     * Returns false only under JUnit or outside draft mode. Otherwise it returns true even when
     * nothing changes, for example asking to show a menu that is already visible.
     */
    public boolean setDraftMenuVisible(Boolean visible)
    {
        if(ALDeviceUtil.isJUnitRunning())
        {
            SydalioLog.warn("Warning 27 - The DraftMenu is not available for unit tests.");
            return false;
        }

        if(!isCaptureEnabled())
        {
            SydalioLog.warn("The DraftMenu can only be shown in draftMode!");
            return false;
        }

        OverlayHost movingMenu = overlay;

        // Shows the overlay only when none exists and visible is true, and removes it only when
        // one exists and visible is false.
        if(movingMenu == null)
        {
            if(visible)
            {
                showOverlay();
            }
        }
        else if(!visible)
        {
            removeOverlay();
        }

        return true;
    }

    /**
     * Same title lookup as setNativeActionBar, for support toolbars. Here a missing first child
     * skips localisation entirely, and the tag string is resolved with the child's own context.
     */
    public void setSupportActionBar(AppCompatActivity context, Toolbar toolbar) {
        try {
            context.setSupportActionBar(toolbar);
            View child = toolbar.getChildAt(0);
            if (child != null && child.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY) == null) {
                int titleResId = -1;

                try {
                    ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
                    titleResId = info.labelRes;
                } catch (Exception exception) {
                    // do nothing
                }

                if (titleResId <= 0) {
                    try {
                        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                        titleResId = info.labelRes;
                    } catch (Exception exception) {
                        // do nothing
                    }
                }
                if (titleResId <= 0) {
                    // There are no resources available for the activity, so we don't need to do anything

                    return;
                }

                // Localises the title before tagging the view, so the tag is only set once the
                // lookup succeeded.
                activitySetTitle(context, titleResId);

                if (child instanceof TextView) {
                    child.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(child.getContext(), titleResId));
                }
            }
        } catch (Exception ex) {
            SydalioLog.error("Sydalio: setSupportActionBar failed. ", ex);
        }
    }

    /**
     * Support-toolbar version of the subtitle handler, with the same rules: Integer is resolved
     * and tagged, CharSequence is set as-is, other types are ignored.
     */
    public void setActionBarSubtitle(Toolbar toolbar, Object textResId) {
        try {
            View subtitle = toolbar.getChildAt(1);

            if(textResId instanceof Integer)
            {
                toolbar.setSubtitle(stringResolver.getStringById(toolbar.getContext(), (int)textResId));

                if (subtitle instanceof TextView)
                {
                    subtitle.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(toolbar.getContext(), (int)textResId));
                }
            }
            else if(textResId instanceof CharSequence)
            {
                toolbar.setSubtitle((CharSequence)textResId);
            }
        } catch (Exception ex) {
            SydalioLog.error("Sydalio: setSupportActionBarSubtitle failed. ", ex);
        }
    }

    /**
     * Works by reflection. It finds a public nested type of the controller's class whose simple
     * name matches OnDestinationChangedListener (ignoring case), builds a dynamic proxy of it
     * backed by NavigationListenerProxy, and passes that proxy to the first public method named
     * addOnDestinationChangedListener.
     */
    public void registerDestinationListener(AppCompatActivity context, Object navController)
    {
        Object listenObj = null;

        Class<?>[] opt = navController.getClass().getClasses();
        int length = opt.length;
        int i = 0;

        // Linear search that stops at the first matching nested type; listenObj stays null when
        // none matches.
        while (true)
        {
            if (i >= length)
            {
                break;
            }

            Class<?> c = opt[i];

            if(c.getSimpleName().equalsIgnoreCase("OnDestinationChangedListener"))
            {
                listenObj = Proxy.newProxyInstance(c.getClassLoader(), new Class[]{c}, new NavigationListenerProxy(this, contextHolder, context));

                break;
            }

            i++;
        }

        // Only the method lookup and invocation are inside the try; reflection errors there are
        // logged, not thrown.
        try {
            for (Method m : navController.getClass().getMethods())
            {
                if (m.getName().equals("addOnDestinationChangedListener"))
                {
                    m.invoke(navController, listenObj);

                    break;
                }
            }
        }
        catch (Exception ex)
        {
            SydalioLog.error("Error 196 - Error while translating NavigationController. Please contact Sydalio support.");
        }
    }


    /**
     * Shows the setup-error dialog. When no Context is available it retries on the main thread
     * after 2 ms with the current activity. Starting from count 1, the calls with counts 1, 2 and
     * 3 may each schedule a retry, so there are at most four attempts before giving up.
     */
    public final void showNotInitializedError(final Context ctx, final int count, final SydalioException ex) {
        SydalioLog.info("showNotInitializedError called, count: " + count);
        if (ctx == null) {
            SydalioLog.error("Failed to show error dialog! count: " + count);
            if (count <= 3) {
                postDelayedOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showNotInitializedError(getDeviceUtil(ALInternal.this).getCurrentActivity(), count + 1, ex);
                    }
                }, 2);
            }
            return;
        }

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx);
        // A memory error gives a dismissable dialog with an OK button. Every other SydalioException gives
        // a dialog that is not cancelable and has no buttons, so the user cannot close it.
        if (ex instanceof StorageException) {
            alt_bld.setCancelable(true);
            alt_bld.setMessage(contextHolder.getStringById(ctx, R.string.ID_SYDALIO_SETTINGS_FILE_MEMORY_ERROR));
            alt_bld.setTitle(contextHolder.getStringById(ctx, R.string.ID_SYDALIO_TITLE_NOT_ENOUGH_SPACE));
            alt_bld.setPositiveButton("OK", null);
        } else {
            alt_bld.setCancelable(false);
            alt_bld.setMessage(contextHolder.getStringById(ctx, R.string.ID_SYDALIO_SETTINGS_FILE_OUTDATED));
            alt_bld.setTitle(contextHolder.getStringById(ctx, R.string.ID_SYDALIO_TITLE_ERROR));
        }
        alt_bld.show();
    }

    /**
     * Always starts the dialog attempt through the main handler with count 1, whatever thread the
     * caller is on.
     */
    public final void showInitError(final Context ctx, final SydalioException ex) {

        postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                showNotInitializedError(ctx, 1, ex);
            }
        }, 0);
    }

    /**
     * Replaces the text with the resolved string for stringId, passing the currently shown text
     * (or "" when there is none) and no format arguments. It then tags the view with its string,
     * the same way the toolbar titles are tagged.
     */
    public void setTranslatedText(TextView textView, int stringId) {
        CharSequence text = textView.getText();
        CharSequence translated = stringResolver.getFormattedStringById(textView.getContext(), stringId, text == null ? "" : text.toString(), new Object[0]);
        textView.setText(translated);
        textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(textView.getContext(), stringId));
    }

    /**
     * Same as setTranslatedText, but keeps the caller's BufferType when setting the text.
     */
    public void setTranslatedTextWithType(TextView textView, int stringId, TextView.BufferType bufferType) {
        CharSequence text = textView.getText();

        CharSequence translated = stringResolver.getFormattedStringById(textView.getContext(), stringId, text == null ? "" : text.toString(), new Object[0]);
        textView.setText(translated,bufferType);

        textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(textView.getContext(), stringId));
    }


    /**
     * Synchronized, so concurrent translation updates on this instance go through update2 one at a
     * time; it always passes Boolean.TRUE as update2's flag.
     */
    public synchronized void setTranslations(SettingsSource database2, List<String> languages, List<String> availableLanguages,
            @Nullable Map<String, Map<String, String>> translations, String currentLanguage, SydalioCallback callback) {
        update2(database2, languages, availableLanguages, translations, currentLanguage, Boolean.TRUE, callback);
    }

    /**
     * Preconditions are an initialized database and a non-null deviceUtil. Null or empty groups
     * and languages fall back to the stored update lists, a non-empty missingStrings forces a
     * POST, and uploadAllowed allows at most one follow-up request. The lock covers only building
     * and posting the job unless runAsync is false.
     */
    public final synchronized void update2(final SettingsSource database, final List<String> groups, final List<String> languages, @Nullable final Map<String, Map<String, String>> missingStrings, final String host_url, final Boolean uploadAllowed, SydalioCallback callback) {
        // Failing the precondition reports false to the callback at once, on the calling thread,
        // before any job is created.
        if (database == null || !database.isInitialized() || deviceUtil == null) {
            SydalioLog.info("update called when database is not initiated!");
            if(callback != null) {
                callback.onLocalizeFinished(false);
            }
            return;
        }
        SydalioLog.verbose("update called with parameters groups: %s and languages: %s", groups, languages);

        // The anonymous job keeps its own callback field, which shadows the parameter. setCallback
        // returns this so that it can be chained onto the constructor, and run() always reports
        // through that field.
        Runnable postTask = new Runnable() {
            public SydalioCallback callback;

            public Runnable setCallback(SydalioCallback callback) {
                this.callback = callback;
                return this;
            }

            @Override
            public void run() {
                // Explicit groups win over the stored update groups, and "main" is always
                // appended. For example, ["g1"] becomes ["g1","main"]. If "main" is already in the
                // list it appears twice, which is harmless because the version map below is keyed
                // by group.
                List<String> groupsToUse = new ArrayList<String>();
                if (groups != null && groups.size() > 0) {
                    groupsToUse.addAll(groups);
                } else if (getUpdateGroups(ALInternal.this) != null) {
                    groupsToUse.addAll(getUpdateGroups(ALInternal.this));
                }
                groupsToUse.add("main");

                Set<String> languagesToUse;
                // The device helper resolves the language list, whether it comes from the caller
                // or from the stored update languages.
                if (languages != null && languages.size() > 0) {
                    languagesToUse = getDeviceUtil(ALInternal.this).buildSupportedLanguages(database, languages);
                } else {
                    languagesToUse = getDeviceUtil(ALInternal.this).buildSupportedLanguages(database, getUpdateLanguages(ALInternal.this));
                }
                ArrayList<String> inDraftLanguages = new ArrayList<>();
                // Outside capture mode, only languages the database reports as available are
                // requested. The rest are kept for a later check. For example, {de, fr} with fr
                // unavailable requests {de} and keeps [fr].
                if (!isCaptureEnabled()) {
                    HashSet<String> languagesOnServer = new HashSet<>();
                    for (String lang : languagesToUse) {
                        if (database.hasLanguage(lang)) {
                            languagesOnServer.add(lang);
                        } else {
                            inDraftLanguages.add(lang);
                        }
                    }
                    languagesToUse = languagesOnServer;
                }
                SydalioLog.debug("update will execute with groups: %s and languages: %s", groupsToUse, languagesToUse);
                Map<String, Object> data = new HashMap<String, Object>();
                Map<String, Object> requestedData = new HashMap<String, Object>();
                boolean isGETAllowed = true;
                // Missing strings force a POST. Each language's map becomes a nested JSON object
                // with null values sent as "", and that language is added to the request. For
                // example, {"en":{"k":null}} becomes {"en":{"k":""}} and adds "en".
                if (missingStrings != null && missingStrings.size() > 0) {
                    isGETAllowed = false;
                    JSONObject missingMap = new JSONObject();
                    try {
                        for (Map.Entry<String, Map<String, String>> entry : missingStrings.entrySet()) {
                            Map<String, String> tempMap = entry.getValue();
                            JSONObject jsonMap = new JSONObject();
                            for (Map.Entry<String, String> entryInner : tempMap.entrySet()) {
                                jsonMap.put(entryInner.getKey(), entryInner.getValue() != null ? entryInner.getValue() : "");
                            }
                            missingMap.put(entry.getKey(), jsonMap);
                            if (!languagesToUse.contains(entry.getKey())) {
                                languagesToUse.add(entry.getKey());
                                SydalioLog.debug("Add missing string lang which was not requested = " + entry.getKey());
                            }
                        }
                    } catch (JSONException e) {
                        SydalioLog.error("Error 164 - Error preparing Missing Strings. %s", e.getLocalizedMessage(), e);
                    }
                    data.put("missingEntries", missingMap);
                    SydalioLog.debug("missing json %s", missingMap);
                }

                // Builds language → group → version. For example, with {de}, [g1, main] and stored
                // versions 5 and 7 the result is {"de":{"g1":5,"main":7}}. In capture mode every
                // version is sent as 0 instead.
                for (String language : languagesToUse) {
                    Map<String, Integer> requestedGroups = new HashMap<String, Integer>();
                    for (String group : groupsToUse) {
                        Integer lastVersion = 0;
                        if (!isCaptureEnabled()) {
                            lastVersion = database.getGroupVersion(group, language);
                        }
                        requestedGroups.put(group, lastVersion);
                    }
                    requestedData.put(language, requestedGroups);
                }
                data.put("requestedData", requestedData);
                // Even without missing strings, a host that fails the host check while uploads are
                // allowed forces a POST.
                if (checkUploadAllowed(ALInternal.this) && !accessIsHostAllowed(ALInternal.this, host_url)) isGETAllowed = false;

                // Capture mode asks for drafts, and that flag exists only in a POST body, so GET
                // is turned off.
                if (isCaptureEnabled()) {
                    data.put("returnDraft", true);
                    isGETAllowed = false;
                }

                // Only a POST carries device details in the body. The GET path sends the same
                // values as request headers further down.
                if (!isGETAllowed) {
                    data.put("deviceModel", ALDeviceUtil.deviceModel);
                    data.put("genuine", ALDeviceUtil.rootStatus);
                    data.put("platform", ALDeviceUtil.platform);
                    data.put("operatingSystem", ALDeviceUtil.osVersion);
                    data.put("bundleIdentifier", ALDeviceUtil.bundleIdentifier);
                    data.put("bundleVersion", ALDeviceUtil.bundleVersion);
                    data.put("did", ALDeviceUtil.deviceId);
                    if (getDeviceUtil(ALInternal.this) != null) {
                        data.put("deviceLanguage", getDeviceUtil(ALInternal.this).getShortLanguage());
                        data.put("deviceLanguageLong", getDeviceUtil(ALInternal.this).getLanguageTag());
                    }
                    data.put("deviceLocale", ALDeviceUtil.localeString);
                    data.put("sdkVersion", Sydalio.sdkVersion());
                }

                // The branch id is added to the path only when isReady() holds.
                String urlString = host_url + "/v4/mobile-apps/sdk/" + getConfig(ALInternal.this).getAppId();
                if (isReady()) {
                    urlString += "/branch/" + database.getBranchId();
                }
                // Converts data to JSON. Lists keep only their String items. A HashMap keeps only
                // its String keys whose values are HashMaps, and from those only String keys with
                // Integer values, which matches the shape of requestedData. Other values, such as
                // missingMap or the Boolean flag, are put in unchanged.
                JSONObject obj = new JSONObject();
                for (String key : data.keySet()) {
                    try {
                        Object rmap = data.get(key);
                        if (rmap instanceof List) {
                            JSONArray rset = new JSONArray();
                            for (Object o : (Collection) rmap) {
                                if (o instanceof String) {
                                    rset.put(o);
                                }
                            }
                            rmap = rset;
                        } else if (rmap instanceof HashMap) {
                            JSONObject rset = new JSONObject();
                            for (Object o : ((HashMap) rmap).keySet()) {
                                if (o instanceof String) {
                                    if (((HashMap) rmap).get(o) instanceof HashMap) {
                                        JSONObject row = new JSONObject();
                                        for (Object _key : ((HashMap) ((HashMap) rmap).get(o)).keySet()) {
                                            if (_key instanceof String) {
                                                if (((HashMap) ((HashMap) rmap).get(o)).get(_key) instanceof Integer) {
                                                    row.put((String) _key, ((HashMap) ((HashMap) rmap).get(o)).get(_key));
                                                }
                                            }
                                        }
                                        rset.put((String) o, row);
                                    }

                                }
                            }
                            rmap = rset;
                        }
                        obj.put(key, rmap);
                    } catch (JSONException e) {
                        SydalioLog.error("Error 165 - Error creating JSONObject" , e.getLocalizedMessage(), e);
                    }
                }

                // Re-inserts the language keys of requestedData in sorted order, so the same
                // languages always serialize in the same order. Only this level is sorted; group
                // keys and top-level keys are not reordered here.
                try {
                    JSONObject innerObj = obj.getJSONObject("requestedData");
                    ArrayList<String> list = new ArrayList();
                    Iterator iterator = innerObj.keys();
                    while(iterator.hasNext()){
                        list.add(iterator.next().toString());
                    }
                    Collections.sort(list);
                    JSONObject ret = new JSONObject();
                    for (String key : list) {
                        ret.put(key, innerObj.get(key));
                    }
                    obj.put("requestedData", ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This one string is both signed and sent, as the query or the body, so any change
                // to obj after this point would break the match with the HMAC. The signed text
                // wraps params in the same constant on both sides that is also sent as the
                // timestamp header.
                String params = obj.toString();
                String hmac = ALDeviceUtil.hmacSha256("213374411" + params + "213374411", getConfig(ALInternal.this).getApiSecret());

                HttpURLConnection httpURLConnection = null;
                boolean success = false;
                // cleared when a follow-up update takes over reporting to the callback
                boolean notifyCallback = true;
                // Stays -1 until a response code arrives, so failures before that point log a
                // status of -1.
                int status = -1;
                try {
                    try {
                        if (isGETAllowed) {
                            // On GET the whole JSON is URL-encoded as UTF-8 into one query
                            // parameter.
                            urlString += "?params=" + URLEncoder.encode(params, "UTF-8");
                        }

                        URL url = new URL(urlString);
                        SydalioLog.debug("sydalio host url '%s'", urlString);

                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestMethod(isGETAllowed ? "GET" : "POST");
                        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpURLConnection.setRequestProperty("timestamp", "213374411");
                        httpURLConnection.setRequestProperty("hmac", hmac);
                        httpURLConnection.setRequestProperty("lastversion", Integer.toString(getConfig(ALInternal.this).getSettingsVersion()));
                        if (!isGETAllowed) {

                            httpURLConnection.setRequestProperty("X-Integration", getKeyUploader(ALInternal.this).getIntegrationHeader());

                            httpURLConnection.setDoOutput(true);
                            // The length and the written bytes both come from params.getBytes()
                            // with the same default charset, so the declared length matches the
                            // body.
                            httpURLConnection.setFixedLengthStreamingMode(params.getBytes().length);
                            OutputStream postStream = httpURLConnection.getOutputStream();
                            postStream.write(params.getBytes());
                            postStream.flush();
                        } else {
                            // GET requests carry the device info as headers instead of in the body
                            httpURLConnection.setRequestProperty("deviceModel", ALDeviceUtil.deviceModel);
                            httpURLConnection.setRequestProperty("genuine", ALDeviceUtil.rootStatus);
                            httpURLConnection.setRequestProperty("platform", ALDeviceUtil.platform);
                            httpURLConnection.setRequestProperty("operatingSystem", ALDeviceUtil.osVersion);
                            httpURLConnection.setRequestProperty("bundleIdentifier", ALDeviceUtil.bundleIdentifier);
                            httpURLConnection.setRequestProperty("bundleVersion", ALDeviceUtil.bundleVersion);
                            httpURLConnection.setRequestProperty("did", ALDeviceUtil.deviceId);
                            httpURLConnection.setRequestProperty("deviceLanguage", getDeviceUtil(ALInternal.this).getShortLanguage());
                            httpURLConnection.setRequestProperty("deviceLanguageLong", getDeviceUtil(ALInternal.this).getLanguageTag());
                            httpURLConnection.setRequestProperty("deviceLocale", ALDeviceUtil.localeString);
                            httpURLConnection.setRequestProperty("sdkVersion", Sydalio.sdkVersion());
                        }

                        // getResponseCode sends the request and waits for the response, so most
                        // connection errors surface here as an IOException.
                        status = httpURLConnection.getResponseCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            JsonReader jsonReader = null;
                            // The body is unzipped only when the Content-Encoding header is
                            // exactly "gzip". Anything else is read as plain UTF-8.
                            if (httpURLConnection.getContentEncoding() != null && httpURLConnection.getContentEncoding().equals("gzip")) {
                                GZIPInputStream is = new GZIPInputStream(httpURLConnection.getInputStream());
                                jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                            } else {
                                jsonReader = new JsonReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                            }
                            // The callback's success value is the result of importResponse, not
                            // the HTTP status alone.
                            success = getConfig(ALInternal.this).parseSettings(jsonReader);
                            if (success) {
                                SydalioLog.verbose("Response content length (in Bytes): %d", jsonReader.getBytesRead());
                                // A successful draft fetch switches capture off again unless the
                                // overlay is enabled, and the state is then reset.
                                if (isCaptureEnabled() && !isOverlayEnabled()) {
                                    accessSetCaptureEnabled(ALInternal.this, false);
                                    saveDraftMode(ALInternal.this);
                                }
                                // Settings are refreshed only after a POST.
                                if(!isGETAllowed) {
                                    refreshSettings(ALInternal.this);
                                }
                            }

                            // Debug mode acts once per 200 response: it is switched off before
                            // screenshots are uploaded through the translator and a new
                            // TranslationSender, even if the import failed.
                            if (isDebugEnabled()) {
                                setDebugEnabled(false);

                                List<Object> senders = new ArrayList<Object>();
                                senders.add(getReporter(ALInternal.this));
                                senders.add(new TranslationSender(null, getSyncState(ALInternal.this), getDeviceUtil(ALInternal.this), getKeyUploader(ALInternal.this)));
                                fetchTranslations((List) senders, null);
                            }

                            // Languages that were unavailable before the import are checked again.
                            // If any of them is available now, a second update is started for
                            // those languages only, with the stored groups, and uploadAllowed is
                            // FALSE so the chain stops there. For example, [fr] that becomes
                            // available leads to one more request for fr. The callback passes to
                            // that request and this job stays silent. When runAsync is false the
                            // nested call runs on the same thread; Java locks are reentrant, so
                            // this does not deadlock.
                            if(uploadAllowed) {
                                ArrayList<String> uploadAllowedList = new ArrayList();
                                for(String lang : inDraftLanguages) {
                                    if(database.hasLanguage(lang)) {
                                        uploadAllowedList.add(lang);
                                    }
                                }
                                if(!uploadAllowedList.isEmpty()) {
                                    notifyCallback = false;
                                    update2(database, null, uploadAllowedList, null, host_url, Boolean.FALSE, callback);
                                }
                            }
                        } else {
                            // Reads the error stream, or the normal stream if there is none, and
                            // tries to log the server's "message" field. Reading the normal stream
                            // after an error status can itself throw an IOException, which is
                            // handled by the outer catch.
                            StringBuilder buffer = new StringBuilder();
                            InputStream errorStream = httpURLConnection.getErrorStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : httpURLConnection.getInputStream()));
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line);
                            }
                            String finalResponse = buffer.toString();
                            httpURLConnection.disconnect();
                            JSONObject responseJSON = null;
                            try {
                                responseJSON = new JSONObject(finalResponse);
                            } catch (Exception e) {
                                SydalioLog.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), status, e);
                            }
                            if (responseJSON != null) {
                                String errorMessage = null;
                                try {
                                    errorMessage = responseJSON.getString("message");
                                } catch (JSONException e) {
                                    SydalioLog.debug("Error doesn't contain a message. (%s, StatusCode = %d)", finalResponse, status);
                                }
                                if (errorMessage == null) {
                                    errorMessage = "No message found";
                                }
                                SydalioLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", errorMessage, status);
                            } else {
                                SydalioLog.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", finalResponse, status);
                            }
                        }
                        // Runs after both the 200 and the error branch; on any exception above,
                        // this line is skipped.
                        httpURLConnection.disconnect();
                    } catch (MalformedURLException e) {
                        SydalioLog.error("Error 169 - MalformedURLException %s - StatusCode %d", e, status, e);
                    } catch (IOException e) {
                        SydalioLog.error("Error 170 - IOException %s - StatusCode %d", e, status, e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        SydalioLog.error("Error 171a - Exception %s - StatusCode %d", e, status, e);
                    }
                } finally {
                    // Runs on every path unless the callback was handed to a follow-up update.
                    // When isEnabled() holds, the overlay is disallowed and a log line is written
                    // before the callback hears the result.
                    if (notifyCallback) {
                        if (isEnabled()) {
                            overlayAllowed = false;
                            SydalioLog.info("%sinitialized!", success ? "successfully " : "");
                        }
                        if(callback != null) {
                            callback.onLocalizeFinished(success);
                        }
                    }
                }
            }
        }.setCallback(callback);
        // Chooses between posting the job and running it right away, under the lock of this
        // synchronized method.
        if (runAsync) {
            postToBackground(postTask);
        } else {
            postTask.run();
        }
    }

    /**
     * SydalioLog.init runs first so the configure and info calls below have a logger. Field
     * initializers such as contextHolder and stringResolver have already run before this body.
     * mainHandler is final, so each branch must assign it exactly once.
     */
    public ALInternal() {
        SydalioLog.initialize(null);
        if (ALDeviceUtil.isJUnitRunning()) {
            // Under JUnit no main looper is used: mainHandler is null and runAsync is false, so
            // work is expected to run on the calling thread; Robolectric is only logged.
            mainHandler = null;
            runAsync = false;
            SydalioLog.initialize(null, true);
            if (ALDeviceUtil.isRobolectric()) {
                SydalioLog.info("Robolectric in use.");
            }
        } else {
            // Espresso runs get the same log configuration as unit tests but still receive a real
            // main-thread handler.
            if (ALDeviceUtil.isEspressoRunning()) {
                SydalioLog.initialize(null, true);
                SydalioLog.info("Instrumentation tests running.");
            }
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Resets logging, warns, then clears INSTANCE; references already taken to the old object keep
     * working.
     */
    public static void resetInstance() {
        SydalioLog.clearCache();
        SydalioLog.warn("Resetting Sydalio instance. Do not use this in production!");
        ALInternal.s_alInternalInstance = null;
    }

    /**
     * Delegates to update with no included strings. Being synchronized on this instance, it cannot
     * overlap with fetchTranslations.
     */
    public synchronized void updateStrings(List<String> keys, List<String> IDs, SydalioCallback callback) {
        update(keys, IDs, null, callback);
    }

    /**
     * Passes the current config field, which may still be null, and Boolean.TRUE on to
     * requestUpdate together with the caller's keys, IDs, extra strings and locale.
     */
    public final synchronized void fetchTranslations(final List<String> keys, final List<String> IDs, @Nullable Map<String, Map<String, String>> includeStrings, final String locale, SydalioCallback callback) {
        update2(config, keys, IDs, includeStrings, locale, Boolean.TRUE, callback);
    }

    /**
     * A TextView gets setHint directly. Any other view is searched by reflection for a public
     * setHint(CharSequence), including inherited ones. Any failure, whether the method is missing
     * or it throws, is logged and swallowed, and the hint stays unchanged.
     */
    public static void applyHint(final View view, CharSequence text) {
        if (view instanceof TextView)
            ((TextView) view).setHint(text);
        else {
            try {
                view.getClass().getMethod("setHint", CharSequence.class).invoke(view, text);
            } catch (Exception e) {
                SydalioLog.error("Sydalio: SetHint error (1). Contact support and/or use @NoSydalio for your class");
            }
        }
    }

    /**
     * The current hint is passed to getFormattedStringById as the default text with no format
     * arguments. For a TextView, a null hint becomes the empty string.
     */
    public void localizeHint(final View view, int ID) {
        Context context = view.getContext();

        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence oldString = tv.getHint();
            tv.setHint(stringResolver.getFormattedStringById(context, ID, (oldString != null) ? oldString.toString() : "", new Object[0]));
        } else {
            try {
                // The reflected getHint result is converted with toString, so a null hint throws
                // and is handled by the catch below.
                CharSequence charSeq = (CharSequence) view.getClass().getMethod("getHint").invoke(view);
                view.getClass().getMethod("setHint", CharSequence.class).invoke(view, stringResolver.getFormattedStringById(context, ID, charSeq.toString(), new Object[0]));
            } catch (Exception e) {
                SydalioLog.warn("Error localizing view (hint) : %s", e.toString());
                e.printStackTrace();
                // Returning here skips the tag below, so a view is tagged with its string id only
                // when its hint was actually set.
                return;
            }
        }

        // The key resolved for the resource id is stored on the view under
        // SYDALIO_HINT_STRINGID_KEY for later lookup of hint strings.
        String keyFromId = contextHolder.getStringFromContext(context, ID);
        view.setTag(R.id.SYDALIO_HINT_STRINGID_KEY, keyFromId);
    }

    /**
     * The resolver is updated on every call, even for a repeated value; only the debug log and the
     * field write are skipped when the flag is unchanged.
     */
    public void setInShowIdMode(boolean inShowIdMode) {
        stringResolver.setKeysOnly(inShowIdMode);

        if (showIdMode == inShowIdMode) {
            return;
        }

        SydalioLog.debug("set inShowIdMode: " + inShowIdMode);
        showIdMode = inShowIdMode;
    }

    public boolean getConvertPlaceholdersEnabled() {
        return convertPlaceholders;
    }

    public boolean isNightModeSystem() {
        if ("system".equalsIgnoreCase(languageFallback)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the stored isInDraftMode preference, which defaults to false when the preference is
     * absent. deviceUtil must be set before this is called.
     */
    public final boolean isDraftMode() {
        return deviceUtil.getPreferences().getBoolean("isInDraftMode", false);
    }

    /**
     * When no overlay exists or it is not currently showing, only a debug message is logged and
     * nothing is dismissed.
     */
    public final void removeOverlay() {
        OverlayHost overlay = this.overlay;
        if (overlay != null && overlay.isShowing()) {
            this.overlay.hide();
        } else {
            SydalioLog.debug("Overlay is not active! Can't remove it!");
        }
    }

    /**
     * The resolver is told first and then the flag is stored, so getConvertPlaceholdersEnabled
     * reports the last value passed here.
     */
    public void setConvertPlaceholdersEnabled(boolean convertPlaceholders) {
        stringResolver.setAllVariants(convertPlaceholders);
        this.convertPlaceholders = convertPlaceholders;
    }

    public void setDraftModeEnabled(boolean draftModeEnabled) {
        this.draftModeEnabled = draftModeEnabled;
    }

    /**
     * Returns at once, since all work runs on a newly created single-thread executor. The callback
     * is invoked on that background thread, either from the finally block once the HTTP attempt
     * starts or from the abort branch.
     */
    public final void uploadScreen(final String screenTag,
                      final List<StringPosition> strings,
                      final ByteChunk byteChunks,
                      final boolean isBranchEnforced,
                      final Request.RequestCallback callback) {

        SydalioLog.debug("uploadScreen called with parameters screenTag: %s, screenshotData: %s", screenTag, byteChunks);

        Executors.newSingleThreadExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // Stays noRequestSent unless the whole body is written; it then becomes unknown
                // until a response code is read.
                RequestStatus status = RequestStatus.noRequestSent;

                // The upload needs a non-empty screenTag and a non-null strings list; otherwise
                // the else branch logs and reports noRequestSent.
                if (ALInternal.this != null && screenTag != null && !screenTag.isEmpty() && strings != null) {
                    // The multipart boundary is made distinct per call by the current millisecond
                    // time.
                    String boundary = "***" + System.currentTimeMillis() + "***";

                    Map<String, Object> requestBody = new HashMap<>();

                    String baseUrl = ALInternal.getKeyUploader(ALInternal.this).getBaseUrl();

                    requestBody.put("stringPositions", strings);
                    requestBody.put("screenTag", screenTag);
                    // useOCR is true only when ID mode is off and either the SDK reports ready or
                    // the caller enforces the branch.
                    requestBody.put("useOCR", !ALInternal.isShowIdMode(ALInternal.this) && (ALInternal.isCapturing(ALInternal.this) || isBranchEnforced));
                    requestBody.put("deviceModel", ALDeviceUtil.deviceModel);
                    requestBody.put("platform", ALDeviceUtil.platform);
                    requestBody.put("operatingSystem", ALDeviceUtil.osVersion + (ALInternal.isShowIdMode(ALInternal.this) ? " - [Sydalio ID Mode]" : ""));
                    // application version
                    requestBody.put("bundleVersion", ALDeviceUtil.bundleVersion);
                    // language Settings
                    requestBody.put("deviceLanguageLong", ALInternal.getDeviceUtil(ALInternal.this) != null ? ALInternal.getDeviceUtil(ALInternal.this).getFallbackList(ALInternal.getConfig(ALInternal.this)).get(0) : "");

                    // The screenshot size is carried in the ByteChunk's offset and length fields
                    // and is sent as width and height.
                    requestBody.put("width", byteChunks.offset);
                    requestBody.put("height", byteChunks.length);

                    String serviceURL;

                    // Without branching the URL is
                    // baseUrl/v3/mobile-apps/sdk/<appId>/uploadScreenshot. With branching,
                    // /branch/<baseLanguage> is inserted before the final segment.
                    if (!ALInternal.this.isReady()) {
                        serviceURL = baseUrl
                                + "/v3/mobile-apps/sdk/"
                                + ALInternal.getConfig(ALInternal.this).getAppId()
                                + "/uploadScreenshot";

                    } else {
                        serviceURL = baseUrl
                                + "/v3/mobile-apps/sdk/"
                                + ALInternal.getConfig(ALInternal.this).getAppId()
                                + "/branch/"
                                + ALInternal.getConfig(ALInternal.this).getBranchId()
                                + "/uploadScreenshot";
                    }

                    // convert the request body to JSON; string positions become JSON objects
                    JSONObject paramsAsJSON = new JSONObject();
                    // Each map entry is copied into the JSON object; a JSONException on one key is
                    // logged and the remaining keys are still added.
                    for (String key : requestBody.keySet()) {
                        try {
                            Object value = requestBody.get(key);
                            // Lists become JSON arrays. Strings are added as they are,
                            // StringPosition entries become objects, and elements of any other
                            // type are left out.
                            if (value instanceof List<?>) {
                                JSONArray array = new JSONArray();
                                for (Object entry : (List<?>) value) {
                                    if (entry instanceof String) {
                                        array.put(entry);
                                    } else if (entry instanceof StringPosition) {
                                        JSONObject pos = new JSONObject();
                                        StringPosition stringPosition = (StringPosition) entry;
                                        // A position sends its key when it has one. Otherwise it
                                        // sends its value as text, and if that is empty too, only
                                        // the rectangle is sent.
                                        if (stringPosition.key != null && !stringPosition.key.isEmpty()) {
                                            pos.put("key", stringPosition.key);
                                        }
                                        pos.put("x", stringPosition.x);
                                        pos.put("y", stringPosition.y);
                                        pos.put("width", stringPosition.width);
                                        pos.put("height", stringPosition.height);
                                        if ((stringPosition.key == null || stringPosition.key.isEmpty()) && !stringPosition.value.isEmpty()) {
                                            pos.put("text", stringPosition.value);
                                        }
                                        array.put(pos);
                                    }
                                }
                                value = array;
                            }
                            paramsAsJSON.put(key, value);
                        } catch (JSONException e) {
                            SydalioLog.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                        }
                    }

                    // string to mac!
                    SydalioLog.debug("params as JSON : %s", paramsAsJSON);

                    // The timestamp is in whole seconds, truncated; for example, 12345678 ms gives
                    // "12345".
                    String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000L);
                    final String paramsAsJSONString = paramsAsJSON.toString();
                    SydalioLog.verbose("params as JSON : %s", paramsAsJSONString);
                    // The signed string wraps the exact JSON text between two copies of the
                    // timestamp: timestamp "12345" and body {"a":1} give 12345{"a":1}12345. The
                    // stringBody part later writes this same string, so the signature covers the
                    // bytes actually sent.
                    String stringToMac = timestamp + paramsAsJSONString + timestamp;
                    SydalioLog.debug("stringToMac : %s", stringToMac);

                    // The HMAC is keyed with the API secret and travels with the timestamp as
                    // request headers, so both must come from the same call.
                    String hmac = ALDeviceUtil.hmacSha256(stringToMac, ALInternal.getConfig(ALInternal.this).getApiSecret());

                    int code;
                    try {
                        URL url = new URL(serviceURL);
                        HttpURLConnection urlConnection = (HttpURLConnection) (url.openConnection());

                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("timestamp", timestamp);
                        urlConnection.setRequestProperty("hmac", hmac);
                        urlConnection.setRequestProperty("X-Integration", ALInternal.getKeyUploader(ALInternal.this).getIntegrationHeader());

                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setUseCaches(false);

                        // The boundary declared here must match the one written between the parts
                        // below, or the server cannot split the body.
                        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                        OutputStream outputStream = urlConnection.getOutputStream();

                        // multipart (map to params)

                        // file
                        outputStream.write("\r\n".getBytes());
                        // The first part is the PNG bytes as form field file with filename
                        // screenshot.png, preceded by its part headers and a blank line.
                        outputStream.write(("--" + boundary + "\r\n").getBytes());
                        final String filename = "screenshot.png";
                        final String name = "file";
                        outputStream.write(("" +
                                "Content-Disposition: form-data; " +
                                "name=\"" + name
                                + "\";" +
                                "filename=\"" + filename
                                + "\"" + "\r\n").getBytes());
                        outputStream.write(("Content-Type: image/png" + "\r\n").getBytes());

                        outputStream.write(("Content-Length: " + byteChunks.bytes.length + "\r\n").getBytes());
                        outputStream.write(("\r\n").getBytes());
                        outputStream.write(byteChunks.bytes);
                        outputStream.write(("\r\n").getBytes());

                        // data
                        outputStream.write(("--" + boundary + "\r\n").getBytes());
                        // The second part is the JSON text as form field stringBody, followed by
                        // the closing boundary that ends with two dashes.
                        outputStream.write(("" +
                                "Content-Disposition: form-data; " +
                                "name=\"" + "stringBody" + "\"" + "\r\n").getBytes());
                        outputStream.write(("\r\n").getBytes());
                        outputStream.write(paramsAsJSONString.getBytes());
                        outputStream.write(("\r\n").getBytes());

                        // end of multipart
                        outputStream.write(("--" + boundary + "--\r\n").getBytes());

                        // After the flush the request counts as sent, so a later failure leaves
                        // the status at unknown rather than noRequestSent.
                        outputStream.flush();
                        status = RequestStatus.unknown;

                        code = urlConnection.getResponseCode();
                        SydalioLog.debug("response code %s", code);

                        // 200 means success and 400 is reported as readOnly; any other code reads
                        // the response body and logs its message.
                        if (code == 200) {
                            status = RequestStatus.success;
                        } else if (code == 400) {
                            status = RequestStatus.readOnly;
                            SydalioLog.error("Failed to upload screenshot. The current branch is set to read-only.");
                        } else {
                            String errorResponse = null;
                            StringBuilder buildString = new StringBuilder();
                            InputStream errorStream = urlConnection.getErrorStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : urlConnection.getInputStream()));
                            String inputLine;
                            while ((inputLine = br.readLine()) != null) {
                                buildString.append(inputLine);
                            }
                            errorResponse = buildString.toString();
                            urlConnection.disconnect();

                            // A parse failure is logged with the raw response, a missing message
                            // field logs "No message found", and in every case the status stays
                            // unknown.
                            JSONObject errorResponseJSON = null;
                            try {
                                errorResponseJSON = new JSONObject(errorResponse);
                            } catch (Exception e) {
                                SydalioLog.error("Error 166 - Exception while parsing response. (%s)",
                                        e.getLocalizedMessage(), e);
                            }

                            if (errorResponseJSON == null) {
                                SydalioLog.error("Error 167 - Failed to parse json response. (%s)", errorResponse);
                            } else {
                                String errorMessage = null;
                                try {
                                    errorMessage = errorResponseJSON.getString("message");
                                } catch (JSONException e) {
                                    SydalioLog.debug("Error doesn't contain a message. (%s)", errorResponse);
                                }

                                SydalioLog.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", (errorMessage != null) ? errorMessage : "No message found", code);
                            }
                        }
                        urlConnection.disconnect();
                    } catch (MalformedURLException e) {
                        SydalioLog.error("Error 169 - MalformedURLException %s", e, e);
                    } catch (IOException e) {
                        SydalioLog.error("Error 170 - IOException %s", e, e);
                    } catch (Exception e) {
                        SydalioLog.error("Error 171c - Exception %s", e, e);
                    } finally {
                        // Runs after success and after every caught failure, so the caller learns
                        // the final status of each attempted upload.
                        if (callback != null) {
                            callback.onResult(status);
                        }
                    }
                } else {
                    // Builds a four-digit diagnostic with one digit per check: instance present,
                    // screenTag non-null, screenTag non-empty, strings non-null. For example, a
                    // null strings list with the tag "home" gives 1110.
                    String debug = "" + ((ALInternal.this != null) ? 1 : 0) + ((screenTag != null) ? 1 : 0) + ((screenTag != null && !screenTag.isEmpty()) ? 1 : 0) + ((strings != null) ? 1 : 0);
                    if (screenTag == null || screenTag.isEmpty()) {
                        SydalioLog.error("Error 198 - No screenshot tag was specified.");
                    }
                    SydalioLog.error("Error 199 - Uploading screen aborted. Additional error code: " + debug);
                    if (callback != null) {
                        callback.onResult(status);
                    }
                }
            }
        });
    }

    /**
     * Adapts the request callback to a Boolean, which is true only for RequestStatus.success. The
     * tag, strings and isBranchEnforced value are passed through unchanged, with false as the
     * third argument.
     */
    public void captureScreenshotWithPositions(String screenTag, List<String> strings, String isBranchEnforced, final ScreenshotCallback<Boolean> screenshotCallback) {
        captureScreenshotInternal(screenTag, strings, false, isBranchEnforced, new Request.RequestCallback() {
            @Override
            public void onResult(RequestStatus status) {
                if (screenshotCallback != null) {
                    screenshotCallback.execute(status == RequestStatus.success);
                }
            }
        });
    }

    /**
     * The XML is inflated first so that getPreferenceScreen returns the newly built screen, which
     * localizeWithContext then processes.
     */
    public void setPreferencesFromResource(PreferenceFragmentCompat preferenceFragmentCompat, int xmlId, String key) {
        preferenceFragmentCompat.setPreferencesFromResource(xmlId, key);
        localizeWithContext(preferenceFragmentCompat, xmlId, preferenceFragmentCompat.getPreferenceScreen());
    }

    /**
     * Detects a vertical swipe made by requiredPointers fingers together, for example to open the
     * draft menu, within 800 ms and over more than 270 pixels vertically.
     */
    public class SwipeDetector implements TouchListener {

        public float minSwipeDistance;
        public long maxSwipeTime;
        // number of pointers that have to swipe together
        public int requiredPointers;
        /**
         * swipeCount is only a scratch tally inside canHandleTouch, while pointerCount counts
         * pointers currently down across events.
         */
        public int swipeCount = 0;
        public int pointerCount = 0;

        /**
         * One tracker per pointer id, cleared whenever the number of pointers down differs from
         * requiredPointers, so only samples from the right finger count are kept.
         */
        public Map<Integer, TouchTracker> trackers = new HashMap<>();

        public SwipeDetector(int requiredPointers) {
            this.requiredPointers = requiredPointers;
            minSwipeDistance = 270.0F;
            maxSwipeTime = 800L;
        }

        @Override
        public boolean canHandleTouch() {
            // Outside capture mode the counters are reset so that a stale gesture cannot fire once
            // capture is turned back on.
            if (!isCaptureEnabled()) {
                swipeCount = 0;
                pointerCount = 0;
                return false;
            }

            for (Integer id : trackers.keySet()) {
                TouchTracker tracker = trackers.get(id);
                // A cancelled tracker is one that addTouch has marked as a completed swipe, so
                // this counts the pointers that swiped.
                if (tracker.cancelled)
                    swipeCount++;
            }
            boolean success = false;
            // The count must match exactly: with requiredPointers 3, two swiping pointers give
            // false, and so do four.
            if (requiredPointers == swipeCount) {
                success = true;
                pointerCount = 0;
            }
            swipeCount = 0;
            return success;
        }

        @Override
        public void onTouch(MotionEvent event) {
            if (!isCaptureEnabled()) {
                SydalioLog.debug("not in draft mode, skipping gesture check");
                return;
            }

            int action = event.getAction();

            // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match whichever finger caused them.
            int actionCode = action & MotionEvent.ACTION_MASK;
            boolean finishedContact = false;

            switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                pointerCount++;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishedContact = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                finishedContact = true;
                break;
            }

            // While the finger count is wrong, a lifted finger still lowers pointerCount, never
            // below zero, so that the count stays in step for the next gesture.
            if (pointerCount != requiredPointers) {
                if (finishedContact && pointerCount > 0)
                    pointerCount--;
                trackers.clear();
                return;
            }
            // grab all of the points from historical data

            int pointsHistory = event.getHistorySize();
            // This local shadows the field, so the finishing block below has to use
            // this.pointerCount to reach the running count.
            int pointerCount = event.getPointerCount();

            // Historical samples are fed first, oldest to newest, so each tracker sees positions
            // in time order before the current position.
            for (int hist = 0; hist < pointsHistory; hist++) {
                for (int pos = 0; pos < pointerCount; pos++) {
                    addTouch(event.getPointerId(pos), event.getHistoricalX(pos, hist), event.getHistoricalY(pos, hist), event.getHistoricalEventTime(hist));
                }
            }

            // then, the points from their current positions
            for (int pos = 0; pos < pointerCount; pos++) {
                addTouch(event.getPointerId(pos), event.getX(pos), event.getY(pos), event.getEventTime());
            }

            if (finishedContact) {
                int id;
                int index = event.getActionIndex();
                int pointerCount2 = event.getPointerCount();
                // If the action index is out of range, the id is taken from a tracked pointer that
                // no longer appears in the event, which is any id whose findPointerIndex is
                // negative, and the last such id wins. If none is found, id stays -1.
                if (index >= pointerCount2) {
                    id = -1;
                    for (Integer cid : trackers.keySet()) {
                        int change = event.findPointerIndex(cid);
                        if (change < 0)
                            id = cid;
                    }
                } else {
                    id = event.getPointerId(index);
                }
                if (this.pointerCount > 0)
                    this.pointerCount--;
                // log some data
                if (!trackers.containsKey(id)) {
                    SydalioLog.debug("Error :  touchtracker not found!");
                    return;
                }
                TouchTracker tracker = trackers.get(id);
                float eventTime = event.getEventTime() - tracker.startTime;
                float yDiff = Math.abs(event.getY() - tracker.startPoint.y);
                SydalioLog.debug("" +
                                "  pointer %d: (%f,%f), continuous %s, ismatch %s, swipeTime %s, swipeDist %s",
                        id, event.getX(), event.getY(),
                        tracker.isTap, tracker.cancelled, eventTime, yDiff);

                // Removing the lifted pointer's tracker lets a later touch with the same id start
                // again from a new start point.
                trackers.remove(id);
            }
        }

        /**
         * The first sample for an id creates the tracker with that point as its start, and later
         * samples are measured against it. Example: a start y of 100, then y 400 after 500 ms
         * gives yDiff 300 > 270 and 500 < 800, so the tracker is marked cancelled.
         */
        public final void addTouch(int id, float x, float y, long time) {
            TouchTracker tracker = trackers.get(id);
            if (tracker == null) {
                tracker = new TouchTracker(new PointF(x, y), time);
                trackers.put(id, tracker);
            }
            tracker.updatePosition(x, y, time);
            float eventTime = time - tracker.startTime;
            float yDiff = Math.abs(y - tracker.startPoint.y);
            if (tracker.isTap && eventTime < maxSwipeTime && yDiff > minSwipeDistance) {
                // The sign tells the direction: 1.0 when y grew, so the finger moved down the
                // screen, and -1.0 when it moved up.
                SydalioLog.info("This is a swipe %s", Math.signum(y - tracker.startPoint.y));
                tracker.cancelled = true;
            }
        }
    }

    /**
     * Returns true when there is no device util or no stored time, which is the -1 default, so a
     * first run always reports.
     */
    public final boolean shouldSendMau() {
        ALDeviceUtil deviceUtil = this.deviceUtil;
        if (deviceUtil == null) {
            return true;
        }

        long lastMAU = deviceUtil.getPreferences().getLong(LAST_MAU_KEY, -1L);
        if (lastMAU < 0L) {
            return true;
        }

        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastMAU);
        Calendar now = Calendar.getInstance();

        // Both month and year are compared: month 3 of one year against month 3 of the next
        // differs only by year and still gives true. Calendar.MONTH is zero-based, so the log
        // prints 0 for January.
        boolean result = (last.get(Calendar.MONTH) != now.get(Calendar.MONTH)) || (last.get(Calendar.YEAR) != now.get(Calendar.YEAR));
        SydalioLog.debug("should send Mau now month: %s last month: %s , result : %s",
                now.get(Calendar.MONTH),last.get(Calendar.MONTH),result);

        return result;
    }



    /**
     * Synchronized, so concurrent updates run one at a time. Under Robolectric it returns without
     * ever calling the callback.
     */
    public synchronized void update(final List<String> missingKeys, final List<String> unusedKeys, @Nullable final Map<String, Map<String, String>> overrides, final SydalioCallback callback) {
        if (ALDeviceUtil.isRobolectric()) {
            return;
        }
        if (keyUploader == null) {
            SydalioLog.error("update called when database is not initiated!");
            if (callback != null) {
                callback.onLocalizeFinished(false);
            }
            return;
        }

        final ALInternal self = this;

        if (this.proxyHost != null) {
            // The proxy host is tried first. On failure the same request is repeated against
            // the uploader's base URL, with the caller's callback getting that second result. On
            // success it gets true directly.
            fetchTranslations(missingKeys, unusedKeys, overrides, this.proxyHost, new SydalioCallback() {
                @Override
                public void onLocalizeFinished(boolean success) {
                    if (!success)
                        self.fetchTranslations(missingKeys, unusedKeys, overrides, self.keyUploader.getBaseUrl(), callback);
                    else if (callback != null)
                        callback.onLocalizeFinished(true);
                }
            });
        }
        else {
            fetchTranslations(missingKeys, unusedKeys, overrides, this.keyUploader.getBaseUrl(), callback);
        }
    }

    /**
     * Works as a toggle: a showing overlay is removed and false is returned; otherwise the overlay
     * is shown and true is returned.
     */
    public final boolean refreshDraftMode() {
        if(this.overlay != null && this.overlay.isShowing()) {
            removeOverlay();
            return false;
        }
        showOverlay();
        return true;
    }

    @Deprecated
    public void updateLocaleSettings() {
        if (ALDeviceUtil.isJUnitRunning()) {
            SydalioLog.warn("Warning 30 - Sydalio.updateLocaleSettings() is not working running Unit tests.");
            return;
        }
        // Without a device util this does nothing, since the stored locale lives in its
        // preferences.
        if (deviceUtil != null) {
            this.deviceUtil.restoreStoredLocale();
        }
    }

    public final void saveDraftMode() {
        // Unlike shouldSendMau, this does not check deviceUtil for null, so it needs deviceUtil
        // set. commit() writes synchronously, so the flag is stored before the method returns.
        SharedPreferences.Editor editor = deviceUtil.getPreferences().edit();
        editor.putBoolean("isInDraftMode", isCaptureEnabled());
        editor.commit();
    }

    public final void saveLastMauTime() {
        // apply() writes asynchronously. The epoch milliseconds stored here are what shouldSendMau
        // turns back into a month and year.
        long time = System.currentTimeMillis();
        SharedPreferences.Editor editor = deviceUtil.getPreferences().edit();
        editor.putLong(LAST_MAU_KEY, time);
        editor.apply();
    }

}
