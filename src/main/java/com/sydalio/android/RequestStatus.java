/*
 * Four request states (unknown, noRequestSent, success, readOnly) with no attached behavior.
 */
package com.sydalio.android;

public enum RequestStatus {
    unknown, noRequestSent, success, readOnly
}
