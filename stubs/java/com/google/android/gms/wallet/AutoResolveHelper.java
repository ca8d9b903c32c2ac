package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Pay's payment-sheet helper (play-services-wallet is not served). No sheet is
 * shown and no result is delivered; a result Intent reads as "not available".
 */
public class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available");
    }
}
