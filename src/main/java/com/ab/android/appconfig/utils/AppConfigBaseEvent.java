package com.ab.android.appconfig.utils;

/**
 * The field is package-private, so subclasses outside this package cannot read mEventType.
 */
public abstract class AppConfigBaseEvent {
    // by default we are setting this to 0
    int mEventType;
}
