/*
 * Callback that reports a boolean result with an optional project, plus a readiness signal.
 */
package com.sydalio.android;

import androidx.annotation.Nullable;

public interface EntryCallback {
    void onResult(boolean result, @Nullable SydalioProject project);
    void onReady();
}
