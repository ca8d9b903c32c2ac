/*
 * Stand-in of Google Play services SafetyNet (play-services-safetynet is not served): the entry
 * point that hands out the attestation client. See README, "Stand-ins".
 */
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
