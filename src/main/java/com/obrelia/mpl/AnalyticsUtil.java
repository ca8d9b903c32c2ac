/*
 * Keeps one lazily created instance that forwards events to a stored FirebaseAnalytics object, and
 * silently drops events when that object is null.
 */
package com.obrelia.mpl;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtil {

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static AnalyticsUtil sAnalyticsUtil;

    /**
     * Only the first call stores its argument; later calls ignore it.
     */
    public static AnalyticsUtil getInstance(FirebaseAnalytics firebaseInstance) {
        if (sAnalyticsUtil == null) {
            sAnalyticsUtil = new AnalyticsUtil();
            mFirebaseAnalytics = firebaseInstance;
        }
        return sAnalyticsUtil;
    }

    public void logEvent(String value, Bundle bundle) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(value, bundle);
        }
    }
}
