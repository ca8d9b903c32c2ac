/*
 * Holds shared runtime state for the localization client and the logic that works on it: a swipe
 * detector for draft-mode gestures, a once-a-month check for MAU reporting backed by
 * SharedPreferences, and a translation update that retries against a fallback URL. A MotionEvent
 * goes to SwipeDetector.onTouch, which feeds each pointer's samples to addTouch, where a
 * per-pointer TouchTracker marks a fast vertical swipe. canHandleTouch then reports whether
 * exactly requiredPointers pointers did so. Both gesture methods do nothing unless
 * isCaptureEnabled() is true. shouldSendMau reads the timestamp that saveLastMauTime writes under
 * LAST_MAU_KEY.
 */
package com.sydalio.android;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.view.MotionEvent;
import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ALInternal {
    public static final String PREFERENCES_FILE = ".SydalioPreferences";
    public static final String LAST_MAU_KEY = "SydalioLastMAU";
    public static final String INIT_HAS_RUN_KEY = "SydalioInitHasRun";
    public static final long DATABASE_VERSION = 9L;

    public static final Boolean TRUE_VALUE = Boolean.TRUE;

    public String currentLocale = null;

    public static boolean enabled2 = true;
    public static boolean active = true;

    public static SydalioScreenshotInterface screenshotInterface = null;

    public String appKey;

    @Nullable
    public ALDeviceUtil deviceUtil;

    // hold DraftMode Menu overlay
    @Nullable
    public DraftMenu     overlay       = null;

    /**
     * Both references start empty, so get() returns null until they are set, and being weak they
     * do not keep the Resources or context alive.
     */
    public WeakReference<Resources> resourcesRef = new WeakReference<>(null);
    public WeakReference<Object>    contextRef   = new WeakReference<>(null);

    public TranslationsDatabase database;
    public MissingTranslationsReporter taskRunner;
    public boolean showIdMode = false;
    public StringResolver gestureDetector = new StringResolver(contextHolder);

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

    public interface TouchListener {
        void onTouch(MotionEvent e);
        boolean canHandleTouch();
    }

    /**
     * Keeps a pointer's start point and time and its last position. isTap starts true, and only
     * the delay check in updatePosition clears it.
     */
    public class TouchTracker {
        public long lastTime = -1L;
        public long startTime;
        public long maxDelay;
        public float lastX;
        public float lastY;
        public boolean isTap = true;
        public boolean cancelled = false;
        public PointF startPoint;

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

        /**
         * Any movement resets lastTime to -1, while a sample at the same position records the
         * sample time.
         */
        public void updatePosition(float x, float y, long time) {
            if (x != lastX || y != lastY) {
                lastTime = -1L;
            } else {
                lastTime = time;
            }

            if (lastTime > 0L && time - lastTime > maxDelay)
                isTap = false;

            lastX = x;
            lastY = y;
        }
    }

    public class StringPosition {
        public String key;
        public int x, y, width, height;
        public String value;

        public StringPosition(String key) {
            // Minus one marks position and size as unknown when only a key or a key and value are
            // given.
            x = y = width = height = -1;
            this.key = key;
            this.value = null;
        }

        public StringPosition(String key, String value) {
            x = y = width = height = -1;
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

        @Override
        public String toString() {
            String newLine = System.getProperty("line.separator");
            return getClass().getSimpleName() + newLine +
                    "key : " + key + newLine +
                    "value : " + value + newLine +
                    "x : " + x + newLine +
                    "y : " + y + newLine +
                    "width : " + width + newLine +
                    "height : " + height;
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
        if (database == null) {
            SydalioLog.error("update called when database is not initiated!");
            if (callback != null) {
                callback.onLocalizeFinished(false);
            }
            return;
        }

        final ALInternal self = this;

        if (this.currentLocale != null) {
            // The current locale is tried first. On failure the same request is repeated against
            // the database base URL, with the caller's callback getting that second result. On
            // success it gets true directly.
            fetchTranslations(missingKeys, unusedKeys, overrides, this.currentLocale, new SydalioCallback() {
                @Override
                public void onLocalizeFinished(boolean success) {
                    if (!success)
                        self.fetchTranslations(missingKeys, unusedKeys, overrides, self.database.getBaseUrl(), callback);
                    else if (callback != null)
                        callback.onLocalizeFinished(true);
                }
            });
        }
        else {
            fetchTranslations(missingKeys, unusedKeys, overrides, this.database.getBaseUrl(), callback);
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
