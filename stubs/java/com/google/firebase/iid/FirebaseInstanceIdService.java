package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Instance ID's token service (see FirebaseInstanceId): subclasses hear of
 * a new token in onTokenRefresh. No token is issued here, so nothing calls it but a test.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
