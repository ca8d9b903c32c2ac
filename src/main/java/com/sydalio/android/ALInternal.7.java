/*
 * Holds the SDK's shared runtime state (database, device utilities, overlay, mode flags, options
 * and sync state) and the operations that act on it: string updates and fetches, hint
 * localization, mode toggles and screenshot upload. The constructor chooses the threading model:
 * under JUnit there is no main-thread handler and work runs inline, otherwise a Handler on the
 * main looper is created. String lookups go through stringResolver, which wraps contextHolder, and
 * contextHolder's listener calls initialize on this object when a context is attached.
 * uploadScreen runs on a background thread. It turns string positions into JSON, signs the JSON
 * with an HMAC over timestamp and body, and posts it with the screenshot bytes as multipart form
 * data. It then reports a RequestStatus to its callback.
 */
package com.sydalio.android;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ALInternal {

    /**
     * database handler
     */
    @Nullable
    public Database database;

    /**
     * device utility functions
     */
    @Nullable
    public ALDeviceUtil deviceUtil;

    /**
     * name of the file which is used in SharedPrefs
     */
    public static final String PREFERENCES_FILE = ".SydalioPreferences";

    /**
     * key for the last monthly active user entry
     */
    public static final String LAST_MAU_KEY = "SydalioLastMAU";


    /**
     * key to check if Sydalio init has run
     */
    public static final String INIT_HAS_RUN_KEY = "SydalioInitHasRun";

    /**
     * handler that executes a runnable on the mainthread
     */
    public final Handler mainHandler;

    /**
     * database version
     */
    public static final long DATABASE_VERSION = 9L;

    public static final Boolean TRUE_VALUE = true;

    /**
     * Read by isNightModeSystem, which returns true only when this holds "system", compared
     * without regard to case; null or any other value gives false.
     */
    public String languageFallback;

    public String configValue;

    public SessionTracker sessionTracker;

    /**
     * Stays null until an overlay is assigned; removeOverlay dismisses it only while it is
     * showing.
     */
    @Nullable
    public Overlay overlay = null;

    /**
     * Holds the last value passed to setInShowIdMode, which also forwards the flag to
     * stringResolver.setKeysOnly.
     */
    public boolean showIdMode = false;

    public boolean enabled = true;

    public boolean started = false;

    /**
     * Forced to false by the constructor when JUnit is detected, because mainHandler is null in
     * that case and nothing can be posted to the main thread.
     */
    public boolean runAsync = true;

    /**
     * Written only by setDraftModeEnabled; isDraftMode does not read this field but the stored
     * isInDraftMode preference.
     */
    public boolean draftModeEnabled = true;

    /**
     * Kept in step with stringResolver.setAllVariants by setConvertPlaceholdersEnabled, which
     * updates both together.
     */
    public boolean convertPlaceholders = false;

    /**
     * SydalioLog.init runs first so the configure and info calls below have a logger. Field
     * initializers such as contextHolder and stringResolver have already run before this body.
     * mainHandler is final, so each branch must assign it exactly once.
     */
    public ALInternal() {
        SydalioLog.init();
        if (ALDeviceUtil.isJUnitRunning()) {
            // Under JUnit no main looper is used: mainHandler is null and runAsync is false, so
            // work is expected to run on the calling thread; Robolectric is only logged.
            mainHandler = null;
            runAsync = false;
            SydalioLog.configure(null, true);
            if (ALDeviceUtil.isRobolectric()) {
                SydalioLog.info("Robolectric in use.");
            }
        } else {
            // Espresso runs get the same log configuration as unit tests but still receive a real
            // main-thread handler.
            if (ALDeviceUtil.isEspressoRunning()) {
                SydalioLog.configure(null, true);
                SydalioLog.info("Instrumentation tests running.");
            }
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Static slot for the shared instance; resetInstance sets it back to null.
     */
    public static ALInternal INSTANCE = null;

    /**
     * available options
     */
    public final Options options = new Options();


    /**
     * states that this android application can be in the different sync states.
     */
    public final SyncState syncState = new SyncState();

    /**
     * Resets logging, warns, then clears INSTANCE; references already taken to the old object keep
     * working.
     */
    public static void resetInstance() {
        SydalioLog.reset(null);
        SydalioLog.warn("Resetting Sydalio instance. Do not use this in production!");
        ALInternal.INSTANCE = null;
    }

    /**
     * A string and its on-screen rectangle as sent by uploadScreen. The shorter constructors leave
     * x, y, width and height at -1. It is a non-static inner class, so creating one needs an
     * enclosing ALInternal instance.
     */
    public class StringPosition {
        public int x = -1;
        public int y = -1;
        public int width = -1;
        public int height = -1;
        public String key;
        public String value;

        public StringPosition(String key) {
            this.key = key;
            this.value = null;
        }

        public StringPosition(String key, String value) {
            this.key = key;
            this.value = value;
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
         * Prints the simple class name and then one field per line, separated by the platform line
         * separator; a null key or value prints as "null".
         */
        @Override
        public String toString() {
            return this.getClass().getSimpleName()
                    + System.getProperty("line.separator")
                    + "key : " + this.key
                    + System.getProperty("line.separator")
                    + "value : " + this.value
                    + System.getProperty("line.separator")
                    + "x : " + this.x
                    + System.getProperty("line.separator")
                    + "y : " + this.y
                    + System.getProperty("line.separator")
                    + "width : " + this.width
                    + System.getProperty("line.separator")
                    + "height : " + this.height;
        }
    }

    public interface TouchListener {
        void onTouch(MotionEvent event);

        boolean canHandleTouch();
    }

    /**
     * Tracks one touch gesture from its start point; isTap starts true, and only updatePosition
     * can set it to false.
     */
    public class TouchTracker {
        public PointF startPoint;
        public long startTime;
        public long maxDelay;
        public long lastTime = -1L;
        public float lastX;
        public float lastY;
        public boolean isTap = true;
        public boolean cancelled = false;

        /**
         * maxDelay defaults to 100, in the same unit as the event times; the last position starts
         * at the start point so the first update compares against it.
         */
        public TouchTracker(PointF startPoint, long startTime) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            maxDelay = 100L;
            lastX = startPoint.x;
            lastY = startPoint.y;
        }

        public TouchTracker(PointF startPoint, long startTime, long maxDelay) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.maxDelay = maxDelay;
            lastX = startPoint.x;
            lastY = startPoint.y;
        }

        /**
         * An unchanged position stores eventTime in lastTime, while any movement resets lastTime
         * to -1. The new coordinates are stored last, so each call compares against the previous
         * call's position.
         */
        public void updatePosition(float x, float y, long eventTime) {
            if (x == lastX && y == lastY) {
                lastTime = eventTime;
            } else {
                lastTime = -1L;
            }

            // a pointer resting longer than maxDelay is no tap
            if (lastTime > 0L && eventTime - lastTime > maxDelay) {
                isTap = false;
            }

            lastX = x;
            lastY = y;
        }
    }

    /**
     * Delegates to update with no included strings. Being synchronized on this instance, it cannot
     * overlap with fetchTranslations.
     */
    public synchronized void updateStrings(List<String> keys, List<String> IDs, SydalioCallback callback) {
        update(keys, IDs, null, callback);
    }

    /**
     * Passes the current database field, which may still be null, and Boolean.TRUE on to
     * requestUpdate together with the caller's keys, IDs, extra strings and locale.
     */
    public final synchronized void fetchTranslations(final List<String> keys, final List<String> IDs, @Nullable Map<String, Map<String, String>> includeStrings, final String locale, SydalioCallback callback) {
        requestUpdate(database, keys, IDs, includeStrings, locale, Boolean.TRUE, callback);
    }

    public static final String[] KEY_PREFIXES = new String[]{"applnga:", "aplnga:"};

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
        String keyFromId = contextHolder.getStringId(context, ID);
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
        Overlay overlay = this.overlay;
        if (overlay != null && overlay.isShowing()) {
            this.overlay.dismiss();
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
     * Attaching a context through this provider calls initialize on the enclosing instance, so
     * initialization follows the first context the provider receives.
     */
    public final StringProvider contextHolder = new ListenerTranslator(new ContextListener() {
        @Override
        public void attach(Context context) {
            ALInternal.this.initialize(context);
        }
    });

    /**
     * Declared after contextHolder because Java runs field initializers in textual order; if
     * declared earlier, this would receive null.
     */
    public StringResolver stringResolver = new StringResolver(contextHolder);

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

                    String baseUrl = ALInternal.getSyncManager(ALInternal.this).getBaseUrl();

                    requestBody.put("stringPositions", strings);
                    requestBody.put("screenTag", screenTag);
                    // useOCR is true only when ID mode is off and either the SDK reports ready or
                    // the caller enforces the branch.
                    requestBody.put("useOCR", !ALInternal.isShowIdMode(ALInternal.this) && (ALInternal.isReady(ALInternal.this) || isBranchEnforced));
                    requestBody.put("deviceModel", ALDeviceUtil.deviceModel);
                    requestBody.put("platform", ALDeviceUtil.platform);
                    requestBody.put("operatingSystem", ALDeviceUtil.osVersion + (ALInternal.isShowIdMode(ALInternal.this) ? " - [Sydalio ID Mode]" : ""));
                    // application version
                    requestBody.put("bundleVersion", ALDeviceUtil.bundleVersion);
                    // language Settings
                    requestBody.put("deviceLanguageLong", ALInternal.getDeviceUtil(ALInternal.this) != null ? ALInternal.getDeviceUtil(ALInternal.this).getFallbackList(ALInternal.getDatabase(ALInternal.this)).get(0) : "");

                    // The screenshot size is carried in the ByteChunk's offset and length fields
                    // and is sent as width and height.
                    requestBody.put("width", byteChunks.offset);
                    requestBody.put("height", byteChunks.length);

                    String serviceURL;

                    // Without branching the URL is
                    // baseUrl/v3/mobile-apps/sdk/<appId>/uploadScreenshot. With branching,
                    // /branch/<baseLanguage> is inserted before the final segment.
                    if (!ALInternal.this.isBranchingEnabled()) {
                        serviceURL = baseUrl
                                + "/v3/mobile-apps/sdk/"
                                + ALInternal.getDatabase(ALInternal.this).getAppId()
                                + "/uploadScreenshot";

                    } else {
                        serviceURL = baseUrl
                                + "/v3/mobile-apps/sdk/"
                                + ALInternal.getDatabase(ALInternal.this).getAppId()
                                + "/branch/"
                                + ALInternal.getDatabase(ALInternal.this).getBaseLanguage()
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

                    // The HMAC is keyed with the project id and travels with the timestamp as
                    // request headers, so both must come from the same call.
                    String hmac = ALDeviceUtil.hmacSha256(stringToMac, ALInternal.getDatabase(ALInternal.this).getProjectId());

                    int code;
                    try {
                        URL url = new URL(serviceURL);
                        HttpURLConnection urlConnection = (HttpURLConnection) (url.openConnection());

                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("timestamp", timestamp);
                        urlConnection.setRequestProperty("hmac", hmac);
                        urlConnection.setRequestProperty("X-Integration", ALInternal.getSyncManager(ALInternal.this).getIntegrationHeader());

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
                            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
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
                            callback.onComplete(status);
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
                        callback.onComplete(status);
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
            public void onComplete(RequestStatus status) {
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
}
