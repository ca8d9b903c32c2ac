package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in of Branch's events (the library is not served): an event is written to the Android log
 * and sent nowhere.
 */
public class BranchEvent {

    private final String name;

    public BranchEvent(String name) {
        this.name = name;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        return this;
    }

    public void logEvent(Context context) {
        Log.d("BranchEvent", name);
    }
}
