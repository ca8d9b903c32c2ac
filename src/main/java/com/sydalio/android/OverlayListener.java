package com.sydalio.android;

import java.util.List;

/**
 * What the draft-mode overlay asks of the SDK: screenshots, screen tags, branch changes and the
 * upload of texts and keys.
 */
public interface OverlayListener {
    void onCaptureScreenshot(String screenTag, Request.RequestCallback callback);

    void onProjectSelected(SydalioProject sydalioProject);

    void onLoadScreenTags(ScreenshotCallback<List<String>> callback);

    void onUpdateTranslation(String key, String value, Request.RequestCallback callback);

    void onUploadKey(String key, Request.RequestCallback callback);
}
