package com.obrelia.mpl.utils;

import android.content.Context;

import com.obrelia.mpl.ClientSDK;
import com.obrelia.mpl.FirstFuelApplication;

/**
 * Recovery of a session whose in-memory state was lost, as when Android recreated a screen in a
 * new process: the SDK's state is saved and the SDK restarts from its main screen, which restores
 * it.
 */
public class SessionUtils {

    private SessionUtils() {
    }

    public static void restoreSession(Context context) {
        // Signed out (no customer id, or the "null" that logout stores) there is no session to
        // restore, and the screen that asked goes on (the help list).
        if ("null".equals(PreferenceStore.getInstance(context).getStringOrDefault("USER_ID", "null"))) {
            return;
        }
        ClientSDK.saveCurrentSDkState();
        ClientSDK.initSDK(FirstFuelApplication.getInstance().getSdkConfig()).restartSDK(context);
    }
}
