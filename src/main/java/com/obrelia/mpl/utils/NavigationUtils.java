package com.obrelia.mpl.utils;

import android.app.Activity;
import android.os.Bundle;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mplframework.config.ClientSDKEventListener;

/**
 * Screens that the hosting app may replace with its own (Config.isCustomizedActivity): the SDK
 * asks the host to load them through its event listener.
 */
public class NavigationUtils {

    private NavigationUtils() {
    }

    /**
     * Asks the host app to open its own screen for screenId, with the optional extras. Without a
     * registered listener nothing opens.
     */
    public static void startCustomizedActivity(Activity activity, int screenId, Bundle extras) {
        ClientSDKEventListener listener = FirstFuelApplication.getInstance().getClientSDKEventListener();
        if (listener != null) {
            listener.onScreenLoadCalled(screenId, extras);
        }
    }
}
