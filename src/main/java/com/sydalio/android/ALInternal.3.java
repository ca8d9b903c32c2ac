/*
 * Holds the shared runtime state for localization (config, appKey, deviceUtil, the show-id flag)
 * and the view-side helpers that use it. Dialog and toolbar helpers resolve string resource ids
 * through gestureDetector. For toolbars they also tag the title TextView with the key from
 * contextHolder, so later view scans can map the text back to its key. Screenshot capture runs
 * from captureScreenshot through captureScreenshotInternal, which checks whether capture is
 * allowed, to captureScreenshotOfView, which merges positions from collectStringsInView, explicit
 * keys and caller-supplied JSON before calling uploadScreen. handleTouchEvent drives the
 * draft-mode timer and forwards each event to touchListeners, whose indexes must line up with
 * screenshotCallbacks.
 */
package com.sydalio.android;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ALInternal {
    public static final String PREFERENCES_FILE = ".SydalioPreferences";
    public static final String INIT_HAS_RUN_KEY = "SydalioInitHasRun";
    public static final long DATABASE_VERSION = 9L;
    public static final String ERROR_CHAT_TEXT_KEY = "mealSwap.error.chatText";
    public static final Boolean TRUE_VALUE = Boolean.TRUE;

    /**
     * Null until set; handleTouchEvent returns early while it is null or not initialized, and the
     * show-id branch of collectStringsInView calls into it for translations.
     */
    @Nullable
    public ALConfig config;
    /**
     * Besides identifying the app, this is used as the package prefix when findArrayResourceName
     * loads the generated R$array class by name.
     */
    public String appKey;
    public ALState state;
    /**
     * May be null; captureScreenshotInternal checks it for null before asking whether a debugger
     * is connected.
     */
    @Nullable
    public ALDeviceUtil deviceUtil;
    /**
     * When true, captureScreenshotOfView keeps a JSON-supplied position only if its key is
     * non-empty and known to gestureDetector. When false, every parsed position is kept, and an
     * unknown key is stored as null.
     */
    public boolean showIdMode = false;
    /**
     * The anonymous ContextAttachable forwards whatever context the helper passes to attach into
     * onContextAvailable. This same instance is handed to gestureDetector below, so both share one
     * resource source.
     */
    public final ResourceProvider contextHolder = new ResourceHelper(new ContextAttachable() {
        @Override
        public void attach(Context context) {
            onContextAvailable(context);
        }
    });
    /**
     * Must stay declared below contextHolder: field initializers run in textual order, so moving
     * this line above would construct the resolver with null.
     */
    public StringResolver gestureDetector = new StringResolver(contextHolder);

    /**
     * Starts empty and holds its referent weakly, so a stored context or activity is not kept
     * alive by this object; get() returns null once it has been collected.
     */
    public WeakReference<Object> contextRef = new WeakReference<>(null);


    /**
     * Parallel to screenshotCallbacks. handleTouchEvent runs the callback at the same index when a
     * listener says it can handle the touch, so both lists must be added to and removed from
     * together.
     */
    public List<TouchListener> touchListeners = new ArrayList<>();
    public List<ScreenshotCallback<Object>> screenshotCallbacks = new ArrayList<>();

    public static final String[] KEY_PREFIXES = new String[]{"applnga:", "aplnga:"};

    /**
     * Static, so one flag is shared by every instance in the process.
     */
    public static boolean enabled = true;

    /**
     * Resolves messageId with the builder's own context, then sets the result as the negative
     * button label. Returns the builder for chaining, or null if resolving or setting throws, so
     * callers that chain on the result must expect null.
     */
    public AlertDialog.Builder applyNegativeButton(final AlertDialog.Builder builder, final int messageId, DialogInterface.OnClickListener listener) {
        try {
            String message = gestureDetector.getStringForId(builder.getContext(), messageId);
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
            String message = gestureDetector.getStringForId(builder.getContext(), messageId);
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
            String message = gestureDetector.getStringForId(builder.getContext(), messageId);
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
        String message = gestureDetector.getStringForId(builder.getContext(), messageId);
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
                toolbar.setTitle(gestureDetector.getStringForId(toolbar.getContext(), (Integer) title));
                if (subView instanceof TextView) {
                    subView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringKey(toolbar.getContext(), (Integer) title));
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
                support.setTitle(gestureDetector.getStringForId(support.getContext(), (Integer) title));
                if (subView instanceof TextView) {
                    subView.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, contextHolder.getStringKey(support.getContext(), (Integer) title));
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
            setActionBarSubtitle((androidx.appcompat.widget.Toolbar) toolbar, title);
        }
        else if(toolbar instanceof android.widget.Toolbar) {
            applyToolbar((android.widget.Toolbar) toolbar, title);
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
        WebViewHelper.attachToWebView(webView);
    }

    /**
     * Receives every touch that reaches the loop in handleTouchEvent. canHandleTouch is asked
     * right after onTouch, so a listener can decide based on the event it has just seen.
     */
    public interface TouchListener {
        void onTouch(MotionEvent event);

        boolean canHandleTouch();
    }

    /**
     * Adapts the RequestStatus callback to a Boolean: true only for RequestStatus.success, false
     * for every other status, including noRequestSent. capture is passed on as isLoadLabel, and no
     * JSON positions are supplied.
     */
    public void captureScreenshot(final String screenLabel, final List<String> keys, final boolean capture, final ScreenshotCallback<Boolean> callback) {
        captureScreenshotInternal(screenLabel, keys, capture, null, new Request.RequestCallback() {
            @Override
            public void execute(RequestStatus requestStatus) {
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
                requestCallback.execute(RequestStatus.noRequestSent);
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
                requestCallback.execute(RequestStatus.noRequestSent);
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
                requestCallback.execute(RequestStatus.noRequestSent);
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

            // Keys that are null, empty or unknown to gestureDetector are skipped. The rest are
            // added with their resolved value and the default -1 rectangle, so they carry no
            // on-screen position.
            if(keys != null) {
                for (String key : keys) {
                    if(key != null && !key.isEmpty() && gestureDetector.hasString(context, key)) {
                        stringPositions.add(new StringPosition(key, gestureDetector.getStringForKey(context, key, null, new Object[0])));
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
                            if(key.isEmpty() || !gestureDetector.hasString(context, key))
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
                        boolean hasKey = showIdMode && key != null && gestureDetector.hasString(context, key);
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
                requestCallback.execute(RequestStatus.noRequestSent);
            }
        }
    }

    /**
     * One text occurrence to report. key may be null or empty for text with no known key, and the
     * rectangle fields stay -1 when no position is known. As an inner class, each instance holds a
     * reference to its enclosing ALInternal.
     */
    public class StringPosition {
        public String key;
        public String value;

        public int x = -1;
        public int y = -1;
        public int width = -1;
        public int height = -1;

        public StringPosition(String stringId) {
            this.key = stringId;
            this.value = null;
        }

        public StringPosition(String stringId, String value) {
            this.key = stringId;
            this.value = value;
        }

        public StringPosition(String stringId, String value, int x, int y, int width, int height) {
            this.key = stringId;
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Multi-line dump using the platform line separator, suited to log output.
         */
        @Override
        public String toString() {
            return this.getClass().getSimpleName()
                    + System.getProperty("line.separator") + "key : " + this.key
                    + System.getProperty("line.separator") + "value : " + this.value
                    + System.getProperty("line.separator") + "x : " + this.x
                    + System.getProperty("line.separator") + "y : " + this.y
                    + System.getProperty("line.separator") + "width : " + this.width
                    + System.getProperty("line.separator") + "height : " + this.height;
        }
    }

    /**
     * Follows a single touch to decide whether it still counts as a tap; isTap starts true and
     * only updatePosition can clear it.
     */
    public class TouchTracker {

        public long startTime;
        public long lastTime = -1;
        /**
         * Uses the same time units as the values passed to updatePosition; the two-argument
         * constructor sets it to 100.
         */
        public long maxDelay;
        public boolean isTap = true;
        public boolean cancelled = false;
        public PointF startPoint;
        public float lastX;
        public float lastY;

        public TouchTracker(PointF startPoint, long startTime) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.maxDelay = 100;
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

        /**
         * A move to a new point resets lastTime to -1, and staying on the last point records
         * currTime in lastTime. isTap is cleared only when lastTime is positive and more than
         * maxDelay behind currTime. The new point always becomes the last position.
         */
        public void updatePosition(float newX, float newY, long currTime) {
            if(newX != lastX || newY != lastY) {
                lastTime = -1;
            } else {
                lastTime = currTime;
            }

            if (lastTime > 0 && currTime - lastTime > maxDelay) {
                isTap = false;
            }
            lastX = newX;
            lastY = newY;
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
                        ALInternal.setCapturingFor(ALInternal.this, true);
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
                            if (text != null && config.getTranslation(text.toString().trim(), config.getDeviceId()) != null) {
                                String trimmedText = text.toString().trim();
                                StringPosition stringPosition = getViewTextRect(trimmedText, trimmedText, currentView);
                                stringPositions.add(stringPosition);
                            }
                        } catch (Exception e) {
                            SydalioLog.debug("Screenshot Text Show Id Mode Exception: " + e.toString());
                        }
                    } else if (tagKey != null && gestureDetector.hasString(currentView.getContext(), tagKey)) {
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
                        && gestureDetector.hasString(currentView.getContext(), hintKey)) {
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
                            String key = contextHolder.getStringKey(currentView.getContext(), currentView.getId());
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

                                String key = contextHolder.getStringKey(v.getContext(), id);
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
                            String key = contextHolder.getStringKey(currentView.getContext(), currentView.getId());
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
                        if (!fieldName.equals(contextHolder.getResourceName(resourceId))) {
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
     * Static and initially null, so it is shared by all instances.
     */
    public static SydalioScreenshotInterface screenshotInterface = null;

}
