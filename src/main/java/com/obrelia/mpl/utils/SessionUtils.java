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
        ClientSDK.saveCurrentSDkState();
        ClientSDK.initSDK(FirstFuelApplication.getInstance().getSdkConfig()).restartSDK(context);
    }
}
