/*
 * Holds the shared state of a localization runtime and connects the Android UI to it.
 * Initialization starts in initialize, either from a direct call or when contextHolder is given a
 * context, and blocks until the init work marks the instance initialized. After that, config,
 * deviceUtil and the StringResolver held in gestureDetector answer every lookup. The localize*,
 * set*Title, setMessage and button helpers replace resource ids with resolved strings on dialogs,
 * toolbars, activities, menus and preference screens, and they reach preference classes only
 * through reflection. The overlay and the draft-mode dialog call back into capture, upload and
 * translation work through the static access* bridges, and setCaptureEnabled keeps the resolver,
 * the capture flag and the overlay in step.
 */
package com.sydalio.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ALInternal {

    /**
     * Preferences file name and keys under which state is persisted; renaming any of them makes
     * values already stored under the old name unreachable.
     */
    public static final String PREFERENCES_FILE = ".SydalioPreferences";
    public static final String LAST_MAU_KEY = "SydalioLastMAU";
    public static final String INIT_HAS_RUN_KEY = "SydalioInitHasRun";

    public static final long DATABASE_VERSION = 9L;

    public static final String ERROR_CHAT_TEXT_KEY = "mealSwap.error.chatText";

    public static final Boolean TRUE_VALUE = Boolean.TRUE;

    /**
     * Static switches shared by every instance; setEnabled and setDebugEnabled write them and
     * return the written value, so a call can sit inside an expression.
     */
    public static boolean enabled = true;
    public static boolean debugEnabled = true;
    public static final String[] KEY_PREFIXES = {"applnga:", "aplnga:"}; // the prefixes end with a :
    public static boolean featureEnabled = true;
    public static SydalioScreenshotInterface screenshotInterface = null;

    /**
     * Created lazily and cached by getDraftDialog; it stays null until the first call to that
     * method succeeds.
     */
    @Nullable
    public DraftModeDialog draftDialog;

    /**
     * Nullable, yet showOverlay, getProjectName and isReady dereference it without a check, so
     * those calls need it set; isOverlayEnabled and getDraftDialog test it first.
     */
    @Nullable
    public SettingsSource config;

    /**
     * Domain list read by isHostAllowed; when it is null or holds only null or empty entries, no
     * URL passes.
     */
    public List<String> allowedHosts;
    public boolean pendingUpdate;
    public String appKey;
    public KeyUploader syncManager;
    @Nullable
    public ALDeviceUtil deviceUtil;
    public String currentLocale = null;
    /**
     * Its enabled flag is the capture state returned by isCaptureEnabled, and in this class it is
     * written only through setCaptureEnabled.
     */
    public final Options screenshotState = new Options();

    public final SyncState callbackRegistry = new SyncState();

    @Nullable
    public OverlayHost overlay = null;

    /**
     * Weak references to the last Resources and LocaleList seen by updateResources, so remembering
     * them never keeps an old configuration's objects alive; both start empty, so the first call
     * always reports a change.
     */
    public WeakReference<Resources> resourcesRef = new WeakReference<>(null);
    public WeakReference<Object> localesRef = new WeakReference<>(null);
    public boolean draftModeActive = false;
    public boolean strictKeyCheck = true;
    /**
     * Volatile so the wait loop in initialize sees the flag when another thread sets it.
     */
    public volatile boolean initialized = false;
    public boolean runAsync = true;

    public boolean overlayAllowed = true;
    public boolean capturing = false;
    /**
     * Attaching a context to this holder runs initialize, so initialization can begin from the
     * holder as well as from a direct call.
     */
    public final ResourceProvider contextHolder = new ResourceHelper(new ContextAttachable() {
        @Override
        public void attach(Context context) {
            initialize(context);
        }
    });
    /**
     * Field initializers run in textual order, so contextHolder is already built when it is passed
     * here; moving this field above contextHolder would pass null.
     */
    public StringResolver gestureDetector = new StringResolver(contextHolder);

    public final Handler mainHandler;

    /**
     * Pairs a key and its displayed value with on-screen bounds; -1 in x, y, width and height
     * marks bounds that are not known yet, and the two shorter constructors leave those values in
     * place.
     */
    public class StringPosition {
        public int x;
        public int y;
        public int width;
        public int height;
        public String key;
        public String value;

        public StringPosition(String key) {
            this.x = -1;
            this.y = -1;
            this.width = -1;
            this.height = -1;
            this.key = key;
            this.value = null;
        }

        public StringPosition(String key, String value) {
            this.x = -1;
            this.y = -1;
            this.width = -1;
            this.height = -1;
            this.key = key;
            this.value = value;
        }

        public StringPosition(String key, String value,
                              int x, int y, int width, int height) {
            this.key = key;
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Prints one field per line using the platform line separator; a position built from a
            // key alone shows "x : -1" through "height : -1" and "value : null".
            return getClass().getSimpleName() + System.getProperty("line.separator")
                    + "key : " + this.key + System.getProperty("line.separator")
                    + "value : " + this.value + System.getProperty("line.separator")
                    + "x : " + this.x + System.getProperty("line.separator")
                    + "y : " + this.y + System.getProperty("line.separator")
                    + "width : " + this.width + System.getProperty("line.separator")
                    + "height : " + this.height;
        }
    }

    public interface TouchListener {
        void onTouch(MotionEvent event);

        boolean canHandleTouch();
    }

    /**
     * Follows one touch from its start point and start time. isTap begins true, and only
     * updatePosition can clear it. The two-argument constructor uses a maxDelay of 100, in the
     * same unit as the time values passed to updatePosition.
     */
    public class TouchTracker {
        public long lastTime = -1L;
        public boolean isTap = true;
        public boolean cancelled = false;
        public PointF startPoint;
        public long startTime;
        public long maxDelay;
        public float lastX;
        public float lastY;

        public TouchTracker(PointF startPoint, long startTime) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.maxDelay = 100L;
            this.lastX = startPoint.x;
            this.lastY = startPoint.y;
        }

        public TouchTracker(PointF startPoint, long startTime, long maxDelay) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.maxDelay = maxDelay;
            this.lastX = startPoint.x;
            this.lastY = startPoint.y;
        }

        // A touch that rests on the same spot for longer than maxDelay is no tap
        public void updatePosition(float currentX, float currentY, long time) {
            // Staying on the same coordinates stamps lastTime with the current time, and any
            // movement resets it to -1, which the check below treats as no resting period.
            if (currentX == lastX && currentY == lastY) {
                lastTime = time;
            } else {
                lastTime = -1L;
            }

            if (lastTime > 0L && (time - lastTime) > maxDelay) {
                isTap = false;
            }

            // The coordinates are saved after the checks, so the next call compares against this
            // sample.
            lastX = currentX;
            lastY = currentY;
        }
    }

    /**
     * Refuses to stack a second overlay while one is showing, but replaces a hidden or
     * never-created one with a new instance. config must be set, because its base language and
     * branches are read directly. The listener turns overlay actions into this instance's capture,
     * tag-loading, translation and upload calls.
     */
    public final void showOverlay() {
        if (overlay != null && overlay.isShowing()) {
            SydalioLog.debug("Overlay is already active! Can't add!");
            return;
        }
        overlay = new OverlayHost(contextHolder.getContext(), deviceUtil, isCaptureEnabled(), config.getBaseLanguage(),
                config.getBranches(), new OverlayListener() {
            @Override
            public void onCaptureScreenshot(String screenTag, Requests.RequestCallback callback) {
                // Screenshots requested from the overlay pass no key list and no extra data, and
                // they take the force flag from the device default.
                accessCaptureScreenshot(ALInternal.this, screenTag, null, ALDeviceUtil.captureByDefault(), null, callback);
            }

            @Override
            public void onProjectSelected(SydalioProject sydalioProject) {
                getDeviceUtil(ALInternal.this).setCallback(sydalioProject);
            }

            @Override
            public void onLoadScreenTags(ScreenshotCallback<List<String>> callback) {
                accessLoadScreenTags(ALInternal.this, callback);
            }

            @Override
            public void onUpdateTranslation(String key, String value, Requests.RequestCallback callback) {
                accessUpdateTranslation(ALInternal.this, key, value, callback);
            }

            @Override
            public void onUploadKey(String key, Requests.RequestCallback callback) {
                // A single key is wrapped in a one-element list, so it goes through the same
                // uploadEntries path as batch uploads.
                ArrayList<UploadEntry> list = new ArrayList<>();
                list.add(new KeyUploadEntry(key, getStringsConfig(ALInternal.this), deviceUtil, syncManager));
                uploadEntries(list, callback);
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
            draftDialog = new DraftModeDialog(config, isCaptureEnabled(), config.getBaseLanguage(), config.getBranches(), new EntryCallback() {
                @Override
                public void onReady() {
                    startUpdates(internal);
                }

                @Override
                public void onResult(boolean draftMode, SydalioProject sydalioProject) {
                    assert (getDeviceUtil(ALInternal.this) != null);
                    getDeviceUtil(ALInternal.this).setCallback(sydalioProject);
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
        // after that, it returns the config's getApiSecret value.
        if (!initialized) {
            throw new RuntimeException("Sydalio not initialised yet");
        }
        return config.getApiSecret();
    }

    public boolean isReady() {
        // Both conditions must hold; a null config makes this throw instead of returning false.
        return config.isInitialized() && config.isDraftMode();
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isOverlayEnabled() {
        // Null-safe: returns false when no config is set, when the config is disabled, or when
        // overlayAllowed has been cleared.
        return config != null && config.isEnabled() && overlayAllowed;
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
        return gestureDetector.getAllTranslations();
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
            return builder.setPositiveButton(gestureDetector.getText(builder.getContext(), textId), listener);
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
    public final void localizeSwitchPreference(@Nullable Object context, Object preference, PreferenceEntry entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getSwitchTextOn() != null) {
            preference.getClass().getMethod("setSwitchTextOn", CharSequence.class)
                    .invoke(preference, gestureDetector.getString(context, entry.getSwitchTextOn(), null, new Object[0]));
        }
        if (entry.getSwitchTextOff() != null) {
            preference.getClass().getMethod("setSwitchTextOff", CharSequence.class)
                    .invoke(preference, gestureDetector.getString(context, entry.getSwitchTextOff(), null, new Object[0]));
        }
    }

    /**
     * Same body as localizeSwitchPreference; it is a separate entry point so that
     * localizePreferences can route SwitchPreferenceCompat items here.
     */
    public final void localizeSwitchPreferenceCompat(@Nullable Object context, Object preference, PreferenceEntry entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getSwitchTextOn() != null) {
            preference.getClass().getMethod("setSwitchTextOn", CharSequence.class)
                    .invoke(preference, gestureDetector.getString(context, entry.getSwitchTextOn(), null, new Object[0]));
        }
        if (entry.getSwitchTextOff() != null) {
            preference.getClass().getMethod("setSwitchTextOff", CharSequence.class)
                    .invoke(preference, gestureDetector.getString(context, entry.getSwitchTextOff(), null, new Object[0]));
        }
    }

    /**
     * Each summary is set only when the entry defines it, so a preference with only summaryOn
     * keeps its existing off summary.
     */
    public final void localizeTwoStatePreference(@Nullable Object context, Object preference, PreferenceEntry entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getSummaryOn() != null) {
            preference.getClass().getMethod("setSummaryOn", CharSequence.class)
                    .invoke(preference, gestureDetector.getString(context, entry.getSummaryOn(), null, new Object[0]));
        }
        if (entry.getSummaryOff() != null) {
            preference.getClass().getMethod("setSummaryOff", CharSequence.class)
                    .invoke(preference, gestureDetector.getString(context, entry.getSummaryOff(), null, new Object[0]));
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
            return builder.setPositiveButton(gestureDetector.getText(builder.getContext(), textId), listener);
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
            text = gestureDetector.getText((Activity) activityObject, ((Integer) title).intValue());
        } else {
            if (!(title instanceof CharSequence)) {
                SydalioLog.notice("activitySetTitle: id is not int or CharSequence");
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
            return builder.setNeutralButton(gestureDetector.getText(builder.getContext(), textId), listener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public MaterialAlertDialogBuilder setPositiveButton(MaterialAlertDialogBuilder builder, int textId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setPositiveButton(gestureDetector.getText(builder.getContext(), textId), listener);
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
            return builder.setNeutralButton(gestureDetector.getText(builder.getContext(), textId), listener);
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
    public final void localizeMultiSelectListPreference(@Nullable Object context, Object preference, PreferenceEntry entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getEntries() != null) {
            preference.getClass().getMethod("setEntries", CharSequence[].class)
                    .invoke(preference, new Object[]{gestureDetector.getStringArray(context, entry.getEntries())});
        }
        if (entry.getTitle() != null) {
            preference.getClass().getMethod("setDialogTitle", CharSequence.class)
                    .invoke(preference, gestureDetector.getString(context, entry.getTitle(), "", new Object[0]));
        }
    }

    public static void accessUploadEntries(ALInternal internal, List entries, Requests.RequestCallback callback) {
        internal.uploadEntries(entries, callback);
    }

    public MaterialAlertDialogBuilder setNeutralButton(MaterialAlertDialogBuilder builder, int textId,
            DialogInterface.OnClickListener listener) {
        try {
            return builder.setNeutralButton(gestureDetector.getText(builder.getContext(), textId), listener);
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
        internal.updateFromDatabase(settings, groups, languages, translations, text, flag, callback);
    }

    /**
     * Unlike the button helpers, the title and message helpers catch nothing, so a failed lookup
     * reaches the caller as an exception.
     */
    public AlertDialog.Builder setTitle(AlertDialog.Builder builder, int textId) {
        return builder.setTitle(gestureDetector.getText(builder.getContext(), textId));
    }

    /**
     * The resolver is told whether to include variants, then the flag is stored. Turning capture
     * off hides an overlay if one exists, but turning it on never shows one.
     */
    public final void setCaptureEnabled(boolean enabled) {
        StringResolver resolver = gestureDetector;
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
            String extra, Requests.RequestCallback callback) {
        internal.takeScreenshot(views, screenTag, keys, force, extra, callback);
    }

    public androidx.appcompat.app.AlertDialog.Builder setTitle(androidx.appcompat.app.AlertDialog.Builder builder, int textId) {
        return builder.setTitle(gestureDetector.getText(builder.getContext(), textId));
    }

    /**
     * The strictness of the key match comes from the strictKeyCheck field, not from the caller.
     */
    public boolean isTranslationKey(String text) {
        return matchesTranslationKey(text, strictKeyCheck);
    }

    public static void accessLoadScreenTags(ALInternal internal, ScreenshotCallback callback) {
        internal.loadScreenTags(callback);
    }

    public MaterialAlertDialogBuilder setTitle(MaterialAlertDialogBuilder builder, int textId) {
        return builder.setTitle(gestureDetector.getText(builder.getContext(), textId));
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
        Object lastLocales = localesRef.get();
        if (resources == lastResources && locales == lastLocales) {
            return false;
        }
        ALDeviceUtil util = deviceUtil;
        if (util != null) {
            util.updateResources(resources);
        }
        // The references are refreshed only after deviceUtil has been given the new resources, and
        // only when something changed.
        resourcesRef = new WeakReference<>(resources);
        localesRef = new WeakReference<>(locales);
        return true;
    }

    public static void accessCaptureScreenshot(ALInternal internal, String screenTag, List keys, boolean force, String extra,
            Requests.RequestCallback callback) {
        internal.captureScreenshot(screenTag, keys, force, extra, callback);
    }

    public final void captureScreenshotNoCheck(String screenTag, List<String> keys, boolean force, String extra,
            Requests.RequestCallback callback) {
        // A null or empty tag captures nothing: it logs an error, and a non-null callback receives
        // noRequestSent.
        SydalioLog.debug("captureScreenshotNoCheck called with parameters screenTag: %s", screenTag);
        if (screenTag != null && !screenTag.isEmpty()) {
            // Views must be accessed on the main thread, so a call from another thread posts the
            // screenshot work there with no delay and returns immediately; on the main thread it
            // runs inline.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        accessTakeScreenshot(ALInternal.this, ALDeviceUtil.getScreenshotViews(), screenTag, keys, force, extra, callback);
                    }
                }, 0L);
            } else {
                takeScreenshot(ALDeviceUtil.getScreenshotViews(), screenTag, keys, force, extra, callback);
            }
            return;
        }
        SydalioLog.error("No tag supplied! Supply a screen tag to upload a screenshot.");
        if (callback != null) {
            callback.onComplete(RequestStatus.noRequestSent);
        }
    }

    public static void accessUpdateTranslation(ALInternal internal, String key, String value, Requests.RequestCallback callback) {
        internal.updateTranslation(key, value, callback);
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
        return internal.getStringPosition(key, text, view);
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
            SydalioLog.setup(context, false);
        } else {
            SydalioLog.setup(context);
        }
        contextHolder.setContext(context);
        // With runAsync the init work goes to a background thread; otherwise it runs on the
        // caller's thread before the wait, so the loop below ends at once if that run set
        // initialized.
        if (runAsync) {
            runInBackground(initRunnable);
        } else {
            initRunnable.run();
        }
        // wait until the init runnable reports that initialisation has finished
        synchronized (initRunnable) {
            // wait() releases the monitor while blocked and can return spuriously, so the while
            // re-check keeps a spurious wake-up from ending the wait early. The caller's thread
            // stays blocked even when runAsync is set.
            try {
                while (!isInitialized()) {
                    initRunnable.wait();
                }
            } catch (InterruptedException e) {
                // After an interrupt, if initialization is still unfinished, init runs directly on
                // this thread; an InitError from it is logged, not thrown.
                SydalioLog.warn("Init interrupted: " + e.getMessage());
                if (!isInitialized()) {
                    try {
                        init(context);
                    } catch (InitError error) {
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

    public static void accessReportInitError(ALInternal internal, Context context, int code, InitError error) {
        internal.reportInitError(context, code, error);
    }

    public static void accessInit(ALInternal internal, Context context) throws InitError {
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
        internal.update(groups, languages, translations, text, callback);
    }

    public final void localizeListPreference(@Nullable Object context, Object preference, PreferenceEntry entry)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (entry.getEntries() != null) {
            preference.getClass().getMethod("setEntries", CharSequence[].class)
                    .invoke(preference, new Object[]{gestureDetector.getStringArray(context, entry.getEntries())});
        }
        if (entry.getTitle() != null) {
            preference.getClass().getMethod("setDialogTitle", CharSequence.class)
                    .invoke(preference, gestureDetector.getString(context, entry.getTitle(), "", new Object[0]));
        }
    }

    public AlertDialog.Builder setMessage(AlertDialog.Builder builder, int textId) {
        return builder.setMessage(gestureDetector.getText(builder.getContext(), textId));
    }

    public void localizeMenu(int menuId, Menu menu) {
        localizeMenuItems(menuId, menu, true);
    }

    public androidx.appcompat.app.AlertDialog.Builder setMessage(androidx.appcompat.app.AlertDialog.Builder builder, int textId) {
        return builder.setMessage(gestureDetector.getText(builder.getContext(), textId));
    }

    /**
     * Localizes the items of a PreferenceGroup through reflection, descending into nested groups.
     */
    public void localizePreferences(int xmlId, Object preferenceGroup) {
        // Types are checked by class-name ancestry through ALDeviceUtil.extendsClass, so both
        // framework and androidx preferences qualify, while anything else, including null, throws
        // IllegalArgumentException. Each child's key is looked up in the parsed XML for xmlId. Its
        // title and summary are set first, and then the type-specific steps run.
        SydalioLog.debug("Preferences class full name : %s", preferenceGroup != null ? preferenceGroup.getClass().getSimpleName() : "null");
        if (preferenceGroup == null || !ALDeviceUtil.extendsClass(preferenceGroup.getClass(), "PreferenceGroup")) {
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
                if (ALDeviceUtil.extendsClass(preference.getClass(), "PreferenceGroup")) {
                    SydalioLog.debug("extends preferenceGroup!");
                    localizePreferences(xmlId, preference);
                }
                String key = (String) preference.getClass().getMethod("getKey", null).invoke(preference, null);
                String title = (String) preference.getClass().getMethod("getTitle", null).invoke(preference, null);
                // The entry is looked up by the preference's key in the XML for xmlId; when none
                // is found, a notice naming the title is logged and the item is left as it is.
                PreferenceEntry entry = ALDeviceUtil.preferenceParser.findEntry(contextHolder.getPreferenceXml(context, xmlId), key);
                SydalioLog.debug("Preferences element class name : %s; key : %s;", simpleName, key);
                if (entry != null) {
                    if (entry.getTitle() != null) {
                        preference.getClass().getMethod("setTitle", CharSequence.class)
                                .invoke(preference, gestureDetector.getString(context, entry.getTitle(), null, new Object[0]));
                    }
                    if (entry.getSummary() != null) {
                        preference.getClass().getMethod("setSummary", CharSequence.class)
                                .invoke(preference, gestureDetector.getString(context, entry.getSummary(), null, new Object[0]));
                    }
                    // The branches are checked in order, dialog first, then two-state, then group,
                    // and the first match wins. Inside them, ListPreference is tested before
                    // MultiSelectListPreference and SwitchPreference before
                    // SwitchPreferenceCompat.
                    if (ALDeviceUtil.extendsClass(preference.getClass(), "DialogPreference")) {
                        localizeDialogPreference(context, preference, entry);
                        if (ALDeviceUtil.extendsClass(preference.getClass(), "ListPreference")) {
                            localizeListPreference(context, preference, entry);
                        } else if (ALDeviceUtil.extendsClass(preference.getClass(), "MultiSelectListPreference")) {
                            localizeMultiSelectListPreference(context, preference, entry);
                        }
                    } else if (ALDeviceUtil.extendsClass(preference.getClass(), "TwoStatePreference")) {
                        localizeTwoStatePreference(context, preference, entry);
                        if (ALDeviceUtil.extendsClass(preference.getClass(), "SwitchPreference")) {
                            localizeSwitchPreference(context, preference, entry);
                        } else if (ALDeviceUtil.extendsClass(preference.getClass(), "SwitchPreferenceCompat")) {
                            localizeSwitchPreferenceCompat(context, preference, entry);
                        }
                    } else if (ALDeviceUtil.extendsClass(preference.getClass(), "PreferenceGroup")) {
                        localizePreferences(xmlId, preference);
                    }
                } else {
                    SydalioLog.notice("Preference item with title : '%s' has no key! Sydalio can translate preferences only if each item has a different key - rebuild your project and review your gradle logs or Sydalio documentation.",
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
}
