package com.sydalio.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.List;

/**
 * The SDK's public entry: the app starts it, wraps each screen's context and reads its texts
 * through it. A text is looked up in the SDK's database for the device's languages and falls back
 * to the app's own resource when the database has none.
 */
public class Sydalio {

    /**
     * Plural categories, as the server names them in brackets after a key, e.g. "apples[one]".
     */
    public enum PluralRule {
        Zero, One, Two, Few, Many, Other
    }

    public static String sdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Reads the settings from the manifest and opens the database; runs once per process.
     */
    public static void init(Context context) {
        ALInternal.getInstance().initialize(context);
    }

    /**
     * Fetches the newest texts for the configured groups and languages from the server and stores
     * them; the callback hears whether new texts were stored.
     */
    public static void update(SydalioCallback callback) {
        ALInternal.getInstance().updateStrings(null, null, callback);
    }

    public static void update(List<String> keys, List<String> groups, SydalioCallback callback) {
        ALInternal.getInstance().updateStrings(keys, groups, callback);
    }

    /**
     * Wraps an activity's base context so that the texts of inflated layouts go through the SDK.
     */
    public static Context wrap(Context base) {
        return ALInternal.getInstance().wrapContext(base);
    }

    /**
     * Watches the activity's touches for the gesture that opens draft mode.
     */
    public static void dispatchTouchEvent(MotionEvent event, Activity activity) {
        ALInternal.getInstance().handleTouchEvent(event, activity);
    }

    public static String getStringNoDefaultValue(Context context, int id, Object... formatArgs) {
        return ALInternal.getInstance().stringResolver.getFormattedStringById(context, id, null, formatArgs);
    }

    public static String getStringNoDefaultValue(Resources resources, int id, Object... formatArgs) {
        return ALInternal.getInstance().stringResolver.getFormattedStringById(resources, id, null, formatArgs);
    }

    public static String getStringNoDefaultValue(Fragment fragment, int id, Object... formatArgs) {
        return ALInternal.getInstance().stringResolver.getFormattedStringById(fragment, id, null, formatArgs);
    }

    /**
     * Looks the key up in the database; without a translation it gives the app's string of that
     * name, then defaultValue, then the key itself.
     */
    public static String getString(String key, String defaultValue) {
        return ALInternal.getInstance().stringResolver.getString(null, key, defaultValue);
    }

    public static String getString(int id, String defaultValue) {
        return ALInternal.getInstance().stringResolver.getFormattedStringById(null, id, defaultValue);
    }

    public static String[] getStringArray(Resources resources, int id) {
        return ALInternal.getInstance().stringResolver.getStringArray(resources, id);
    }

    public static String getQuantityStringNoDefaultValue(Resources resources, int id, int quantity, Object... formatArgs) {
        return ALInternal.getInstance().stringResolver.getPluralById(resources, id, null, quantity, formatArgs);
    }

    public static PluralRule getPluralRuleForQuantity(int quantity) {
        return ALInternal.getInstance().getPluralRule(quantity);
    }

    public static void setText(TextView textView, CharSequence text) {
        textView.setText(text);
    }

    /**
     * Sets the text of the string resource id, looked up as getStringNoDefaultValue does, and tags
     * the view with its key for draft-mode screenshots.
     */
    public static void setText(TextView textView, int id) {
        ALInternal.getInstance().setTranslatedText(textView, id);
    }

    public static void setHint(TextView textView, CharSequence hint) {
        ALInternal.applyHint(textView, hint);
    }
}
