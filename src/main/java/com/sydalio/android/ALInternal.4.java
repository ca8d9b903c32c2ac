/*
 * Holds the SDK's runtime state and translates UI text after inflation. It covers menus,
 * navigation menus, preference trees and preference dialogs, and fetches screen tags from the
 * server. Each localizer looks up metadata in ALDeviceUtil.languageCache, keyed by the resource
 * name of the XML file and the name of the item id or preference key. It then resolves every text
 * through gestureDetector, a StringResolver built on contextHolder. contextHolder must hold a
 * context before menu localization: localizeMenuItems stops with a warning otherwise, and
 * createMenuInflater(Activity) or localizeWithContext supply one. Network work and missing-string
 * filling run off the caller's thread and report through callbacks.
 */
package com.sydalio.android;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ALInternal
{

    /**
     * Shared names for a preferences file and entries within it, public static so every user
     * refers to the same keys.
     */
    public static final String PREFERENCES_FILE = ".SydalioPreferences";
    public static final String LAST_MAU_KEY = "SydalioLastMAU";
    public static final String INIT_HAS_RUN_KEY = "SydalioInitHasRun";
    public static final Boolean TRUE_VALUE = true;

    /**
     * Starts as a weak reference to null, so get() returns null until the field is replaced; a
     * weak reference does not keep the referenced object alive.
     */
    public WeakReference<Object> contextRef = new WeakReference<>(null);
    /**
     * Static, so one flag is shared by every ALInternal instance rather than kept per instance.
     */
    public static boolean active = true;
    public boolean convertPlaceholders = false;
    /**
     * Final and created with the instance; its listener's attach calls initialize on this same
     * ALInternal, so attaching a context to the holder also initializes this object.
     */
    public final StringProvider contextHolder = new ListenerTranslator(new ContextListener()
    {
        @Override
        public void attach(Context context)
        {
            ALInternal.this.initialize(context);
        }
    });
    /**
     * Every localizer in this class turns a stored text into the displayed string through this
     * resolver, which reads resources via contextHolder.
     */
    public StringResolver gestureDetector = new StringResolver(contextHolder);

    /**
     * A string key and value paired with a screen rectangle; -1 in x, y, width or height means no
     * position was given, as left by the shorter constructors.
     */
    public class StringPosition {
        public String key;
        public String value;
        public int x = -1;
        public int y = -1;
        public int width = -1;
        public int height = -1;

        /**
         * Value stays null and the rectangle stays at -1 when only a key is known.
         */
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
         * Uses the platform line separator so each field prints on its own line, the class name
         * first.
         */
        @Override
        public String toString() {
            return getClass().getSimpleName()+System.getProperty("line.separator")+
            "key : "+key+System.getProperty("line.separator")+
            "value : "+value+System.getProperty("line.separator")+
            "x : "+x+System.getProperty("line.separator")+
            "y : "+y+System.getProperty("line.separator")+
            "width : "+width+System.getProperty("line.separator")+
            "height : "+height;
        }
    }

    public String appKey;
    public @Nullable
    SettingsSource config;
    public SyncManager syncManager;
    public @Nullable
    ALDeviceUtil deviceUtil;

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

    public interface TouchListener {
        void onTouch(MotionEvent event);
        boolean canHandleTouch();
    }

    /**
     * Follows a single touch gesture from its start point; isTap begins true and is only ever
     * cleared, never set back to true.
     */
    public class TouchTracker {
        public android.graphics.PointF startPoint;
        public long startTime;
        public long maxDelay;

        public float lastX;
        public float lastY;
        /**
         * -1 marks that no stationary timestamp has been recorded.
         */
        public long lastTime = -1;

        public boolean isTap = true;

        public boolean cancelled = false;

        /**
         * maxDelay defaults to 100, in the same time unit as the eventTime later passed to
         * updatePosition.
         */
        public TouchTracker(android.graphics.PointF startPoint, long startTime) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.maxDelay = 100;

            // Seeding the last position with the start point means the first update compares
            // against where the touch began.
            this.lastX = startPoint.x;
            this.lastY = startPoint.y;

        }

        public TouchTracker(android.graphics.PointF startPoint, long startTime, long maxDelay) {
            this.startPoint = startPoint;
            this.startTime = startTime;
            this.maxDelay = maxDelay;

            this.lastX = startPoint.x;
            this.lastY = startPoint.y;

        }

        /**
         * Called for each move event with its coordinates and time.
         */
        public void updatePosition(float x, float y, long eventTime) {
            // any movement resets the wait time
            if (x == lastX && y == lastY) {
                lastTime = eventTime;
            } else {
                lastTime = -1;
            }

            // if we waited too long between move events then this isn't a tap
            if (lastTime > 0 && (eventTime - lastTime) > maxDelay) {
                isTap = false;
            }

            // The new position is stored only after the comparison, so the next call compares
            // against this event.
            lastX = x;
            lastY = y;
        }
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
     * non-null are resolved through gestureDetector with the given sender and applied.
     */
    public final void applyDialogTexts(@Nullable Object sender, final Object dialog, PreferenceAttributes attributes) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String id = (String) dialog.getClass().getMethod("getKey").invoke(dialog);

        if (attributes.getDialogMessage() != null) {
            dialog.getClass().getMethod("setDialogMessage", CharSequence.class).invoke(dialog, gestureDetector.getString(sender, attributes.getDialogMessage(), null, new Object[0]));
        }

        if (attributes.getDialogTitle() != null) {
            dialog.getClass().getMethod("setDialogTitle", CharSequence.class).invoke(dialog, gestureDetector.getString(sender, attributes.getDialogTitle(), null, new Object[0]));
        }

        if (attributes.getNegativeButtonText() != null) {
            dialog.getClass().getMethod("setNegativeButtonText", CharSequence.class).invoke(dialog, gestureDetector.getString(sender, attributes.getNegativeButtonText(), null, new Object[0]));
        }

        if (attributes.getPositiveButtonText() != null) {
            dialog.getClass().getMethod("setPositiveButtonText", CharSequence.class).invoke(dialog, gestureDetector.getString(sender, attributes.getPositiveButtonText(), null, new Object[0]));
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
                        item.setTitle(gestureDetector.getString(null, menuTitle, null, new Object[0]));
                    }
                    if (menuTitleCondensed != null) {
                        item.setTitleCondensed(gestureDetector.getString(null, menuTitleCondensed, null, new Object[0]));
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
                    // Each text goes through gestureDetector with the group's context, so the
                    // resolver sees the same context as the preference screen.
                    preference.setTitle(gestureDetector.getString(context,preferenceData.getTitle(), null, new Object[0]));
                }
                if (preferenceData.getSummary() != null) {
                    preference.setSummary(gestureDetector.getString(context,preferenceData.getSummary(), null, new Object[0]));
                }

                // dialog preference and its child classes

                if (preference instanceof DialogPreference) {
                    DialogPreference dialogPreference = (DialogPreference) preference;

                    // These setters run for every DialogPreference, including the list subclasses
                    // handled below.
                    if (preferenceData.getDialogMessage() != null) {
                        dialogPreference.setDialogMessage(gestureDetector.getString(context,preferenceData.getDialogMessage(), null, new Object[0]));
                    }
                    if (preferenceData.getDialogTitle() != null) {
                        dialogPreference.setDialogTitle(gestureDetector.getString(context,preferenceData.getDialogTitle(), null, new Object[0]));
                    }
                    if (preferenceData.getNegativeButtonText() != null) {
                        dialogPreference.setNegativeButtonText(gestureDetector.getString(context,preferenceData.getNegativeButtonText(), null, new Object[0]));
                    }
                    if (preferenceData.getPositiveButtonText() != null) {
                        dialogPreference.setPositiveButtonText(gestureDetector.getString(context,preferenceData.getPositiveButtonText(), null, new Object[0]));
                    }

                    // ListPreference and MultiSelectListPreference both extend DialogPreference,
                    // so they are reached only inside this branch.
                    if (preference instanceof ListPreference) {
                        ListPreference listpreference = (ListPreference) dialogPreference;

                        if (preferenceData.getEntries() != null) {
                            String rawEntries = preferenceData.getEntries();
                            // Entries are stored as one raw reference string and expanded into an
                            // array by getStringArray.
                            listpreference.setEntries(gestureDetector.getStringArray(context,rawEntries));
                        }

                        // Runs after the dialog-title step above, so for a list preference that
                        // has both a title and a dialog title, the dialog ends up showing the
                        // resolved title. The fallback here is an empty string instead of null.
                        if (preferenceData.getTitle() != null) {
                            String title = gestureDetector.getString(context,preferenceData.getTitle(), "", new Object[0]);
                            listpreference.setDialogTitle(title);
                        }

                    } else if (preference instanceof MultiSelectListPreference) {

                        MultiSelectListPreference multiselectlistpreference = (MultiSelectListPreference)  dialogPreference;

                        String rawEntries = preferenceData.getEntries();
                        if (rawEntries != null) {
                            multiselectlistpreference.setEntries(gestureDetector.getStringArray(context,rawEntries));
                        }
                        if (preferenceData.getTitle() != null) {
                            String title = gestureDetector.getString(context,preferenceData.getTitle(), "", new Object[0]);
                            multiselectlistpreference.setDialogTitle(title);
                        }
                    }

                } else if (preference instanceof TwoStatePreference) {
                    TwoStatePreference twoStatePreference = (TwoStatePreference) preference;

                    if (preferenceData.getSummaryOn() != null) {
                        twoStatePreference.setSummaryOn(gestureDetector.getString(context,preferenceData.getSummaryOn(), null, new Object[0]));
                    }
                    if (preferenceData.getSummaryOff() != null) {
                        twoStatePreference.setSummaryOff(gestureDetector.getString(context,preferenceData.getSummaryOff(), null, new Object[0]));
                    }

                    // switch-preference
                    if (preference instanceof SwitchPreference) {
                        SwitchPreference switchPreference = (SwitchPreference) preference;

                        if (preferenceData.getSwitchTextOn() != null) {
                            switchPreference.setSwitchTextOn(gestureDetector.getString(context,preferenceData.getSwitchTextOn(), null, new Object[0]));
                        }
                        if (preferenceData.getSwitchTextOff() != null) {
                            switchPreference.setSwitchTextOff(gestureDetector.getString(context,preferenceData.getSwitchTextOff(), null, new Object[0]));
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
                String baseUrl = getSyncManager(ALInternal.this).getBaseUrl();
                String urlStr;
                // Before the SDK is ready the request goes to the app-level path; afterwards it
                // goes to the branch of the base language. For base URL B, app id A and base
                // language en, the ready URL is B/v3/mobile-apps/sdk/A/branch/en/screenTag.
                if (!isReady()) {
                    urlStr = baseUrl + "/v3/mobile-apps/sdk/" +
                            config.getAppId() + "/screenTag";
                } else {
                    urlStr = baseUrl + "/v3/mobile-apps/sdk/" +
                            config.getAppId() + "/branch/" + config.getBaseLanguage() + "/screenTag";
                }

                // The request parameters are an empty JSON object, the string {}.
                String parameters = new JSONObject().toString();
                // The timestamp is in whole seconds, from milliseconds divided by 1000.
                String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
                SydalioLog.debug("paramstring : %s", parameters);
                // The signed text wraps the parameters in the timestamp on both sides; a timestamp
                // of 1000 gives 1000{}1000. It is signed with HMAC-SHA256 keyed by the project id
                // and sent together with the timestamp as request headers.
                String hashable = timestamp + parameters + timestamp;
                String hmac = ALDeviceUtil.hmacSha256(hashable,config.getProjectId());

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

        MissingStringFiller.ResourceProvider provider = new MissingStringFiller.ResourceProvider(contextHolder, null);

        MissingStringFiller.CompletionListener completionCallback = new MissingStringFiller.CompletionListener() {
            @Override
            public Handler getHandler() {
                return ALInternal.this.getHandler();
            }

            @Override
            public void onComplete(RequestStatus status) {
                if (sydalio_listener != null)
                    sydalio_listener.onComplete(status);
            }
        };

        filler.fillMissingStrings(provider, callbacks, completionCallback);
    }

}
