package com.sydalio.android;

/**
 * Set on ALInternal.screenshotInterface by a host (Flutter, React Native) that takes screenshots
 * itself; the capture overlay then hands it the chosen screen name.
 */
public interface SydalioScreenshotInterface {
    void onCaptureScreenshotFromOverlay(String screenName);
}
