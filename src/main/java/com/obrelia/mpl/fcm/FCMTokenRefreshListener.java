/*
 * Older token-refresh hook: on each refresh it fetches the current Firebase instance ID token and
 * stores it as the application's device identifier, the same field onNewToken updates.
 */
package com.obrelia.mpl.fcm;

import com.obrelia.mpl.FirstFuelApplication;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMTokenRefreshListener extends FirebaseInstanceIdService {

    private void saveToken(String token) {
        FirstFuelApplication.getInstance().setDeviceIdentifier(token);
    }

    @Override
    public void onTokenRefresh() {
        saveToken(FirebaseInstanceId.getInstance().getToken());
    }
}
