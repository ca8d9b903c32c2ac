/*
 * Supplies the running device's Android API level from Build.VERSION.SDK_INT.
 */
package com.sydalio.android;

import android.os.Build;

public class AndroidSdkVersionProvider implements SdkVersionProvider {
    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
