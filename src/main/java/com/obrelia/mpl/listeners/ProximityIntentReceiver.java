/*
 * Passes each received broadcast intent to the shared event observable.
 */
package com.obrelia.mpl.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrelia.mpl.utils.AppEventObservable;

/**
 * Forwards received proximity broadcasts to the app's event observable.
 */
public class ProximityIntentReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = ProximityIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent is forwarded unchanged, with no check on its action or extras.
        AppEventObservable.getInstance().broadcast(intent);
    }
}
