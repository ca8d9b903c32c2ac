/*
 * Central internal object that ties together string lookup, device settings, configuration, and
 * the UI hooks that localise toolbars, navigation destinations and text views. Localised UI text
 * is resolved through contextHolder and gestureDetector, and each view that gets text from a
 * string ID is tagged under SYDALIO_TEXT_STRINGID_KEY, so a tagged view is not processed again.
 * Slow work, such as the signed issue-report POST, runs on a lazily started background
 * HandlerThread unless runAsync is false. Dialogs and retries are posted through mainHandler.
 * Calls that depend on setup return early or report an error when config or deviceUtil is not
 * ready yet.
 */
package com.sydalio.android;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ALInternal {
    /**
     * Name of the preferences file; the two keys below are stored in it.
     */
    public static final String PREFERENCES_FILE = ".SydalioPreferences";
    public static final String LAST_MAU_KEY = "SydalioLastMAU";
    public static final String INIT_HAS_RUN_KEY = "SydalioInitHasRun";
    /**
     * Version number of the stored database format.
     */
    public static final long DATABASE_VERSION = 9L;
    /**
     * Static, so the flag is shared by every instance in the process rather than held per object.
     */
    public static boolean enabled2 = true;
    /**
     * Static hook shared process-wide; it starts out null until something assigns it.
     */
    public static SydalioScreenshotInterface screenshotInterface = null;

    /**
     * Returns false without changing anything when the unit-test check is true or deviceUtil is
     * missing; otherwise it hands the result over to deviceUtil together with contextHolder and
     * config.
     */
    public boolean setLanguage(String languageCode, boolean activityRelaunchRequired)
    {
        if (ALDeviceUtil.shouldApplyLanguage(robolectricEnabled))
        {
            SydalioLog.logWarning("Warning 24 - Sydalio.setLanguage() is not working running Unit tests.");
            return false;
        }
        else
        {
            // The field is read once into a local, so the null check and the call below use the
            // same reference even if the field is reassigned meanwhile.
            ALDeviceUtil deviceUtil = this.deviceUtil;
            
            if (deviceUtil == null)
            {
                SydalioLog.logWarning("Error 24 - Sydalio.setLanguage() is not working. Sydalio is not correctly initialised, please contact Sydalio support.");
                return false;
            }

            return deviceUtil.setLanguageInternal(languageCode, activityRelaunchRequired, this.contextHolder, this.config);
        }
    }

    /**
     * Wraps a listener whose attach callback forwards the received Context to initialize, so
     * attaching a context is what starts setup.
     */
    public final StringProvider contextHolder = new ListenerTranslator(new ContextListener() {
        @Override
        public void attach(Context context) {
            initialize(context);
        }
    });
    /**
     * Field initialisers run in textual order, so contextHolder is already set when it is passed
     * here; moving this line above contextHolder would pass null.
     */
    public StringResolver gestureDetector = new StringResolver(contextHolder);
    public AppConfig database;
    /**
     * Stays null until set up; reportIssue checks both null and isInitialized before using it.
     */
    @Nullable public Database config;
    /**
     * Non-null exactly while the draft menu overlay is on screen; setDraftMenuVisible uses this to
     * decide whether to show or remove it.
     */
    @Nullable public DraftMenu overlay = null;
    @Nullable public ALDeviceUtil deviceUtil;
    /**
     * handlerThread and handler are created together on first use by postToBackground.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;
    public final Handler mainHandler;
    /**
     * When false, reportIssue runs its network work on the calling thread instead of posting it to
     * the background thread.
     */
    public boolean runAsync = true;
    public boolean robolectricEnabled;

    /**
     * Every runnable goes through the same single background looper, so posted tasks run one at a
     * time in the order they were posted.
     */
    public final void postToBackground(Runnable runnable) {
        // the background thread is created lazily on first use
        if (handlerThread == null || handler == null) {
            (handlerThread = new HandlerThread("Sydalio", -4)).start();
            handler = new Handler(handlerThread.getLooper());
        }
        // A zero delay queues the runnable behind anything already posted rather than running it
        // immediately.
        handler.postDelayed(runnable, 0L);
    }

    public final void postDelayedOnMain(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * The callback is always invoked exactly once. It gets noRequestSent immediately when the DB
     * is not ready; otherwise it is called from the finally block after the request attempt.
     */
    public final void reportIssue(final String summary, final String description, @NonNull final Request.RequestCallback callback) {
        // Reads config once so the readiness check works on a single reference.
        final Database db = config;

        if (db == null || !db.isInitialized()) {
            SydalioLog.logError("Trying to request an issue tag before DB is ready");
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

                String baseurlString = self.database.getBaseUrl();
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
                        SydalioLog.logError("Error 165 - Error creating JSONObject", ex.getLocalizedMessage(), ex);
                    }
                }

                String paramString = object.toString();
                SydalioLog.logVerbose("Report Issue paramString: " + paramString);

                final String timestamp = "213374411";
                // The signature covers the timestamp on both sides of the exact body string, keyed
                // with the project id; the same timestamp is sent as a header so both sides sign
                // the same input.
                final String hmac = ALDeviceUtil.hmacSha256(timestamp + paramString + timestamp, self.config.getProjectId());

                HttpURLConnection urlConnection = null;
                int statusCode = -1;
                try {
                    URL url = new URL(absoluteUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("timestamp", timestamp);
                    urlConnection.setRequestProperty("hmac", hmac);
                    urlConnection.setRequestProperty("X-Integration", self.database.getIntegrationHeader());
                    urlConnection.setDoOutput(true);
                    // The length and the written bytes both come from getBytes() with the same
                    // default charset, so the declared length matches what is written.
                    urlConnection.setFixedLengthStreamingMode(paramString.getBytes().length);
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(paramString.getBytes());
                    os.flush();

                    statusCode = urlConnection.getResponseCode();
                    SydalioLog.logDebug("Report Issue Server code :", Integer.toString(statusCode));

                    // Only a 200 response is read and parsed. A 400 maps to readOnly and any other
                    // code to unknown.
                    if (statusCode == 200) {
                        StringBuilder responseString = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            responseString.append(line);
                        }

                        SydalioLog.logDebug("Report Issue Server response : %s", responseString.toString());
                        JSONObject json = null;

                        try {
                            json = new JSONObject(responseString.toString());
                        } catch (Exception e) {
                            SydalioLog.logError("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), statusCode, e);
                        }

                        // The returned tag is used for a screenshot request; the status that call
                        // reports becomes the final status.
                        String tag = json.getString("tag");
                        String url2 = json.getString("jiraIssue");
                        SydalioLog.logDebug("Created issue", url2);
                        captureScreenshotInternal(tag, null, false, null, new Request.RequestCallback() {
                            @Override
                            public void onResult(RequestStatus result) {
                                finalStatus.set(result);
                            }
                        });
                    } else {
                        finalStatus.set(statusCode == 400 ? RequestStatus.readOnly : RequestStatus.unknown);
                    }

                    // This is only reached on the success path; after an exception the connection
                    // is left to the catch blocks.
                    urlConnection.disconnect();
                } catch (MalformedURLException ex) {
                    SydalioLog.logError("Error 169 - MalformedURLException %s - StatusCode %d", ex, statusCode, ex);
                } catch (IOException ex) {
                    SydalioLog.logError("Error 170 - IOException %s - StatusCode %d", ex, statusCode, ex);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    SydalioLog.logError("Error 171b - Exception %s - StatusCode %d", ex, statusCode, ex);
                } finally {
                    callback.onResult(finalStatus.get());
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

                localizeActivityTitle(activity, titleResId);

                if (child instanceof android.widget.TextView) {
                    // Tagging the title view with its string marks it as localised, so later calls
                    // skip it.
                    child.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(activity, titleResId));
                }
            }
        } catch (Exception ex) {
            SydalioLog.logError("Sydalio: setNativeActionBar failed. ", ex);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setActionBarSubtitle(android.widget.Toolbar toolbar, Object textResId)
    {
        try {
            View subtitle = toolbar.getChildAt(1);

            if(textResId instanceof Integer)
            {
                toolbar.setSubtitle(gestureDetector.getStringById(toolbar.getContext(), (int)textResId));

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
            SydalioLog.logError("Sydalio: setActionBarSubtitle failed. ", ex);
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
            SydalioLog.logWarning("Warning 27 - The DraftMenu is not available for unit tests.");
            return false;
        }

        if(!isCaptureEnabled())
        {
            SydalioLog.logWarning("The DraftMenu can only be shown in draftMode!");
            return false;
        }

        DraftMenu movingMenu = overlay;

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
                localizeActivityTitle(context, titleResId);

                if (child instanceof TextView) {
                    child.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(child.getContext(), titleResId));
                }
            }
        } catch (Exception ex) {
            SydalioLog.logError("Sydalio: setSupportActionBar failed. ", ex);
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
                toolbar.setSubtitle(gestureDetector.getStringById(toolbar.getContext(), (int)textResId));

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
            SydalioLog.logError("Sydalio: setSupportActionBarSubtitle failed. ", ex);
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
            SydalioLog.logError("Error 196 - Error while translating NavigationController. Please contact Sydalio support.");
        }
    }

    /**
     * Holds a string key and value with optional on-screen bounds; -1 in x, y, width and height
     * means the position is unknown.
     */
    public class StringPosition {

        public String key, value;
        public int x = -1, y = -1, width = -1, height = -1;

        public StringPosition(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public StringPosition(String key, String value, int x, int y,
                              int width, int height) {
            this.key = key;
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Key-only position, with no value and unknown bounds.
         */
        public StringPosition(String key) {
            this.key = key;
            this.value = null;
        }

        @Override
        public String toString() {

            // Each field goes on its own line, using the platform line separator.
            String ls = System.getProperty("line.separator");

            return getClass().getSimpleName() + ls + "key : "
                    + key + ls + "value : " + value + ls + "x : " + x + ls + "y : " + y + ls
                    + "width : " + width + ls + "height : " + height;
        }
    }

    /**
     * Receives touch events; isActive reports whether the handler currently wants them.
     */
    public interface TouchHandler {
        void onTouch(MotionEvent event);

        boolean isActive();
    }

    /**
     * Tracks one touch from its start point and time. update compares each new point exactly with
     * the previous one and always moves lastX and lastY forward.
     */
    public class TouchTracker {
        public long stillSince = -1L;
        public boolean valid = true;
        public boolean handled = false;
        public PointF startPoint;
        public long startTime;
        /**
         * Time window compared against stillSince; the first constructor fixes it at 100.
         */
        public long stillThreshold;
        public float lastX;
        public float lastY;

        public TouchTracker(PointF startPoint, long startTime) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            stillThreshold = 100L;
            lastX = startPoint.x;
            lastY = startPoint.y;
        }

        public TouchTracker(PointF startPoint, long startTime, long stillThreshold) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.stillThreshold = stillThreshold;
            lastX = startPoint.x;
            lastY = startPoint.y;
        }

        public void update(float x, float y, long time) {
            if (x == lastX && y == lastY) {
                // An unchanged point records the current time; any movement resets stillSince to
                // -1.
                stillSince = time;
            } else {
                stillSince = -1L;
            }
            long since = stillSince;
            if (since > 0L && time - since > stillThreshold) {
                valid = false;
            }
            lastX = x;
            lastY = y;
        }
    }


    /**
     * Shows the setup-error dialog. When no Context is available it retries on the main thread
     * after 2 ms with the current activity. Starting from count 1, the calls with counts 1, 2 and
     * 3 may each schedule a retry, so there are at most four attempts before giving up.
     */
    public final void showNotInitializedError(final Context ctx, final int count, final InitError ex) {
        SydalioLog.logInfo("showNotInitializedError called, count: " + count);
        if (ctx == null) {
            SydalioLog.logError("Failed to show error dialog! count: " + count);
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
        // A memory error gives a dismissable dialog with an OK button. Every other InitError gives
        // a dialog that is not cancelable and has no buttons, so the user cannot close it.
        if (ex instanceof MemoryError) {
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
    public final void showInitError(final Context ctx, final InitError ex) {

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
        CharSequence translated = gestureDetector.getFormattedStringById(textView.getContext(), stringId, text == null ? "" : text.toString(), new Object[0]);
        textView.setText(translated);
        textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(textView.getContext(), stringId));
    }

    /**
     * Same as setTranslatedText, but keeps the caller's BufferType when setting the text.
     */
    public void setTranslatedTextWithType(TextView textView, int stringId, TextView.BufferType bufferType) {
        CharSequence text = textView.getText();

        CharSequence translated = gestureDetector.getFormattedStringById(textView.getContext(), stringId, text == null ? "" : text.toString(), new Object[0]);
        textView.setText(translated,bufferType);

        textView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringFromContext(textView.getContext(), stringId));
    }


    /**
     * Synchronized, so concurrent translation updates on this instance go through update2 one at a
     * time; it always passes Boolean.TRUE as update2's flag.
     */
    public synchronized void setTranslations(Database database2, List<String> languages, List<String> availableLanguages,
            @Nullable Map<String, Map<String, String>> translations, String currentLanguage, SydalioCallback callback) {
        update2(database2, languages, availableLanguages, translations, currentLanguage, Boolean.TRUE, callback);
    }
}
