/*
 * Interface for reading an integer SDK level; AndroidSdkVersionProvider returns
 * Build.VERSION.SDK_INT.
 */
package com.sydalio.android;

public interface SdkVersionProvider {
    int getSdkVersion();
}
