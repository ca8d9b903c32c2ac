package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Stand-in for Firebase Instance ID: the push service that issues instance tokens can't be had
 * here (the served library needs a configured FirebaseApp and Google's servers). No token is
 * issued: getInstanceId() fails with SERVICE_NOT_AVAILABLE and getToken() gives null. A push token
 * reaches the app only through FirebaseMessagingService.onNewToken.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public String getToken() {
        return null;
    }
}
