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
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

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
                lastTime = time;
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

    /**
     * Go by the bodies of these helpers, not their names. getDatabase returns config,
     * getSyncManager returns database, getStringsConfig returns callbackRegistry, startUpdates
     * saves the MAU time, resetState saves draft mode, isReady returns capturing, and
     * getTranslator returns taskRunner.
     */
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
    public static boolean enabled3 = true;
    public static SydalioScreenshotInterface screenshotInterface = null;
    /**
     * Despite its name, init stores the SydalioProxyHost meta-data value here, and sets it to
     * null if reading that value throws.
     */
    public String currentLocale = null;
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
    public final SyncState callbackRegistry = new SyncState();
    @Nullable
    public OverlayHost overlay = null;
    @Nullable
    public Controller controller;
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
    public boolean runAsync = true;
    public boolean robolectricEnabled;
    public boolean convertPlaceholders = false;
    public Environment environment = null;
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
                    SydalioLog.logError("Error 172 - Sydalio initialization went wrong: " + e.getClass().getSimpleName() + " msg: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    initRunnable.notifyAll();
                }
            }

        }
    };
    public List<TouchListener> touchListeners = new ArrayList<TouchListener>();
    public List<ScreenshotCallback<Object>> screenshotCallbacks = new ArrayList<>();
    /**
     * Field initializers run in textual order. This field must stay above gestureDetector, whose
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
    public KeyUploader database;
    public MissingTranslationsReporter taskRunner;
    /**
     * This is a placeholder resolver built from the context holder alone. init replaces it with
     * one wired to the database and reporter.
     */
    public StringResolver gestureDetector = new StringResolver(contextHolder);
    /**
     * Defaults to true. init sets it to false only when the SydalioDraftModeEnabled key is
     * present with a false value.
     */
    public boolean draftModeEnabled = true;

    public static boolean isShowIdMode(ALInternal alInternal) {
        return alInternal.showIdMode;
    }

    public static MissingTranslationsReporter getTranslator(ALInternal alInternal) {
        return alInternal.taskRunner;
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

    public static SettingsSource getDatabase(ALInternal alInternal) {
        return alInternal.config;
    }

    public static void startUpdates(ALInternal alInternal) {
        alInternal.saveLastMauTime();
    }

    public static boolean isOverlayVisible(ALInternal alInternal) {
        return alInternal.isOverlayEnabled();
    }

    public static boolean isReady(ALInternal alInternal) {
        return alInternal.capturing;
    }

    public static ALDeviceUtil getDeviceUtil(ALInternal alInternal) {
        return alInternal.deviceUtil;
    }

    public static Runnable getInitRunnable(ALInternal alInternal) {
        return alInternal.initRunnable;
    }

    public static SyncState getStringsConfig(ALInternal alInternal) {
        return alInternal.callbackRegistry;
    }

    public static KeyUploader getSyncManager(ALInternal alInternal) {
        return alInternal.database;
    }

    public static void resetState(ALInternal alInternal) {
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
        return SydalioLog.getTagName();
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
        SydalioLog.logInfo("Sydalio _init");

        if (initialized) {
            SydalioLog.logWarning("Sydalio.init called twice.");
            return;
        }

        try {
            // A missing package is ignored, so robolectricEnabled keeps its default of false.
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
            if(ai != null && ai.metaData != null) {
                if(ai.metaData.containsKey("SydalioRobolectricEnabled")) {
                    Boolean boolVal = ai.metaData.getBoolean("SydalioRobolectricEnabled");
                    robolectricEnabled = boolVal;
                    SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioRobolectricEnabled", boolVal);
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }

        // On this early exit, init marks itself initialized and returns before environment,
        // deviceUtil, config and the other components are built, so those fields stay null.
        if (ALDeviceUtil.shouldApplyLanguage(robolectricEnabled)){
            initialized = true;
            SydalioLog.logDebug("Unit tests are running! Sydalio returns local strings only.");
            return;
        }

        environment = new AndroidEnvironment(context);

        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
            if (ai.metaData != null) {
                String ss = ai.metaData.getString("SydalioLanguageFallback");
                if (ss != null) {
                    languageFallback = ss;
                    // Only a non-null string is stored in languageFallback; otherwise the field
                    // keeps its previous value.
                    SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioLanguageFallback", isNightModeSystem() ? "system" : "sydalio");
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioCustomLanguageFallback", context.getResources().getResourceEntryName(id));
                        if (parser2 != null) {
                            customLanguageFallback = LanguageMap.parse(parser2);
                        }
                    } catch (Resources.NotFoundException e) {
                        SydalioLog.logNotice("%s not found", "SydalioCustomLanguageFallback");
                    }
                }
            }
        } catch(PackageManager.NameNotFoundException ex) {
        }
        // initialize and detect system state
        deviceUtil  = new ALDeviceUtil(contextHolder, isNightModeSystem(), customLanguageFallback);

        // Reads the interceptors that are already registered before replacing the pipeline, so
        // none are lost. The four built-in interceptors go first and the earlier ones keep their
        // order: with A and B already registered, the result is OldAppSupport,
        // LegacyApiInterceptor, BottomNavInterceptor, MenuTranslationInterceptor, A, B.
        List list = InflationPipeline.get().interceptors();
        InflationPipeline.Builder once = InflationPipeline.builder()
                .addInterceptor(new OldAppSupport())
                .addInterceptor(new LegacyApiInterceptor())
                .addInterceptor(new BottomNavInterceptor())
                .addInterceptor(new MenuTranslationInterceptor());
        for (int index = 0; index < list.size(); index++) {
            once.addInterceptor((InflationInterceptor) list.get(index));
        }
        InflationPipeline.init(once.build());

        SydalioLog.logDebug("Version: %s", Sydalio.sdkVersion());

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
                    SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioLogLevel", ss);
                }
            }
        } catch(Exception e) {
            SydalioLog.logWarning("Error 18 - getting loglevel. %s",e.getMessage());
        }

        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
            if(ai.metaData != null) {
                if(ai.metaData.containsKey("SydalioConvertPlaceholders")) {
                    // getBoolean returns false for a missing key. The containsKey check keeps the
                    // current value when the key is absent.
                    Boolean boolVal = ai.metaData.getBoolean("SydalioConvertPlaceholders");
                    SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioConvertPlaceholders", boolVal);
                    convertPlaceholders = boolVal;
                }
            }
        } catch (Exception ex) {

        }

        SydalioLog.logWarning("LogLevel: %d",SydalioLog.getLogLevel());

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
            SydalioLog.logError(ex.getMessage(), ex);
        }
        // The build order follows the dependencies: KeyUploader needs config,
        // MissingTranslationsReporter needs that uploader, and the new StringResolver needs the
        // reporter.
        database = new KeyUploader(mainHandler, callbackRegistry, config, deviceUtil);
        this.taskRunner = new MissingTranslationsReporter(screenshotState, callbackRegistry, config, deviceUtil, null, database, false);
        gestureDetector = new StringResolver(contextHolder, deviceUtil, this.config, showIdMode, screenshotState.enabled, isDraftModeActive(), taskRunner);
        // Closes the cycle so that the reporter can call back into the resolver that was just
        // built from it.
        taskRunner.setDelegate(gestureDetector);
        // Looks up one fixed key with no format arguments through the fully wired chain. The
        // result is discarded.
        gestureDetector.getString(context, "Sydalio_DBTest_1337", null, new Object[0]);

        // A null list means no plugin modules are recorded, so nothing is logged.
        if (ALDeviceUtil.getLanguageEntries() != null){

            for (ProjectModule entry : ALDeviceUtil.getLanguageEntries()) {
                SydalioLog.logDebug("Plugin version: %s Module: '%s'", entry.version, entry.name);
            }
        }

        // Either a version mismatch between modules or an SDK/plugin mismatch triggers the notice.
        // The module-level line is added only when module entries exist.
        if(!ALDeviceUtil.allLanguagesMatch() || !ALDeviceUtil.hasCurrentSdkVersion()){
            if (ALDeviceUtil.getLanguageEntries() != null){
                SydalioLog.logNotice("All Modules should use the same Sydalio plugin version!");
            }

            SydalioLog.logNotice("Sydalio SDK version and Sydalio plugin version should be equal!");
        }

        // Every meta-data setting below is read only when the database came up. Otherwise
        // updateGroups, updateLanguages and appKey keep their null values.
        if (config!=null && config.isInitialized() ) {
            updateGroups = new ArrayList<String>();
            updateLanguages = new ArrayList<String>();
            // First tries the cached language value. If that yields null, it falls back to the
            // application's package name.
            appKey = ALDeviceUtil.findRPackage(ALDeviceUtil.getCachedLanguage());
            if (appKey==null) {
                appKey = ALDeviceUtil.findRPackage(context.getApplicationContext().getPackageName());
            }
            if (!isCaptureEnabled() && !deviceUtil.isDebuggerConnected()) {
                SydalioLog.logDebug("Strings will NOT be uploaded. Neither the debugger is connected nor the app is in draft mode!");
            }
            SydalioLog.logInfo("App is in debug mode: %s",deviceUtil.isDebuggerConnected());
            SydalioLog.logInfo("App is in showIdMode: %s", showIdMode);
            SydalioLog.logInfo("App is in draftMode: %s", screenshotState.enabled);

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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioUpdateGroups", ss);
                    }
                }
            } catch(Exception e) {
                SydalioLog.logWarning("Error trying to read SydalioUpdateGroups. %s", e.getMessage());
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioUpdateLanguages", ss);
                    }
                }
            } catch(Exception e) {
                SydalioLog.logWarning("Error trying to read SydalioUpdateLanguages. %s", e.getMessage());
            }

            // set the url of the server to be used.
            try {
                final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                if (ai.metaData != null) {
                    String ss = ai.metaData.getString("SydalioHost");
                    if (ss!=null) {
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioHost", ss);
                        callbackRegistry.lastMessage = ss;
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioProxyHost", ss);
                        currentLocale = ss;
                    }
                }
            } catch(Exception e) {
                currentLocale = null;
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioTranslateWebViews", boolVal);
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
                            SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioPersistentSetLanguage", boolVal);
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioListenOnLayoutChange", boolVal);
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioLogGetString", boolVal);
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
                    if (boolVal != SydalioLog.isLogPrintError()) {
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioLogPrintError", boolVal);
                        SydalioLog.setLogPrintError(boolVal);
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioInitialUpdate", boolVal);
                        ALInternal.enabled3 = boolVal;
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioCrashOnEmptyStringUpload", boolVal);
                        callbackRegistry.enabled = boolVal;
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
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioDraftModeEnabled", boolVal);
                        draftModeEnabled = boolVal;
                    }
                }
            } catch (Exception ex) {
            }

            // With no stored language and either React Native or Flutter detected, pending is
            // forced to true and the SydalioSkipAllowStrings key is not read at all.
            if (!ALDeviceUtil.hasStoredLanguage() && (ALDeviceUtil.isReactNativePresent() || ALDeviceUtil.isFlutterPluginPresent())) {
                callbackRegistry.pending = true;
                SydalioLog.logDebug("Skipping allow strings because vanilla React Native or Flutter app");
            } else {
                // read SydalioSkipAllowStrings
                try {
                    final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(contextHolder.getPackageName(context), PackageManager.GET_META_DATA );
                    if(ai.metaData != null) {
                        Boolean boolVal = ai.metaData.getBoolean("SydalioSkipAllowStrings");
                        if (boolVal != callbackRegistry.pending) {
                            callbackRegistry.pending = boolVal;
                            SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioSkipAllowStrings", boolVal);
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
                    if (!ss.equalsIgnoreCase(callbackRegistry.lastError)) {

                        callbackRegistry.lastError = ss;
                        SydalioLog.logDebug("Sydalio Setting found: %s value: %s", "SydalioTagLocalStringsPrefix", ss);
                    }
                }
            } catch(Exception e) {
                SydalioLog.logWarning("Error trying to read SydalioUploadStringsTagPrefix. %s", e.getMessage());
            }

            // Logged only on the path where config initialized.
            SydalioLog.logInfo("Current Language: %s", deviceUtil.getLanguageTag());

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
                SydalioLog.logWarning("Executing gesture callback - toggleOverlay");
                ALInternal.isOverlayVisible(ALInternal.this);
            }
        });

        // deviceUtil is non-null at this point because the test early exit returned before it was
        // needed. apply() updates the preferences in memory at once and writes them to disk in the
        // background.
        SharedPreferences.Editor editor = getDeviceUtil(ALInternal.this).getPreferences().edit();
        editor.putBoolean("SydalioInitHasRun", true);
        editor.apply();

        SydalioLog.logInfo("_init done");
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

}
