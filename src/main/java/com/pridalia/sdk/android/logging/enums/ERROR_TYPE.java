package com.pridalia.sdk.android.logging.enums;

/**
 * The level of a logged event (AWSLog's v, d, i, w and e).
 */
public enum ERROR_TYPE {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
