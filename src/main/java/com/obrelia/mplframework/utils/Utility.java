package com.obrelia.mplframework.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.snackbar.Snackbar;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mplframework.R;
import com.sydalio.android.$InternalALPlugin;

import java.util.Calendar;

/**
 * Helpers of the signed-out dashboard that the app's shared helpers (UiUtils) have no operation
 * for: its greeting, its broadcast banner, and the keys of the user signed in before.
 */
public final class Utility {

    /** The stored keys that belong to the user who set them up: fingerprint sign-in and its keys. */
    private static final String[] USER_KEYS = {"TOUCH_ID_ENABLED", "fingerprint_private_key", "fingerprint_public_key",
            "touch_id_user_pref_key", "touch_id_user_pref_key_for_cards"};

    private static Snackbar banner;

    private Utility() {
    }

    /**
     * The greeting of the time of day: morning until noon, afternoon until 18:00, evening after.
     * Empty while the screen asking is not attached (isAdded false). signedIn adds the user's
     * first name, as the signed-in dashboard greets.
     */
    public static String getGreetingMsg(boolean isAdded, Context context, boolean signedIn) {
        if (!isAdded || context == null) {
            return "";
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int greeting = hour >= 18 ? R.string.reg_nlid_default_title_pm
                : hour >= 12 ? R.string.reg_nlid_default_title_noon : R.string.reg_nlid_default_title_am;
        String text = $InternalALPlugin.getStringNoDefaultValue(context, greeting);
        String name = com.obrelia.mpl.FirstFuelApplication.getInstance().getFirstName();
        return signedIn && name != null && !name.isEmpty() ? text + ", " + name : text;
    }

    /**
     * The broadcast banner of the signed-out dashboard (featureFlags.broadcastBannerNLIDEnabled),
     * shown at the foot of the screen for framework.broadcastBannerNLIDTimer seconds.
     */
    public static void showBannerPopup(Activity activity) {
        if (activity == null) {
            return;
        }
        hideBannerPopUp();
        int seconds = ConfigManager.getInteger("framework", "broadcastBannerNLIDTimer", 5);
        banner = Snackbar.make(activity.findViewById(android.R.id.content),
                $InternalALPlugin.getStringNoDefaultValue(activity, R.string.broadcast_banner_nlid_message), seconds * 1000);
        banner.show();
    }

    public static void hideBannerPopUp() {
        if (banner != null) {
            banner.dismiss();
            banner = null;
        }
    }

    /**
     * When another user than the one before (previousUserId) signs in, the keys that the one
     * before set up on this device are removed.
     */
    public static void clearKeyFlags(String userId, String previousUserId) {
        if (previousUserId == null || "null".equals(previousUserId) || previousUserId.equals(userId)) {
            return;
        }
        PreferenceStore store = PreferenceStore.getInstance(com.obrelia.mpl.FirstFuelApplication.getInstance());
        for (String key : USER_KEYS) {
            store.putString(key, null);
        }
    }
}
