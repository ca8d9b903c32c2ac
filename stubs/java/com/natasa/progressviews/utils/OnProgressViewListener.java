package com.natasa.progressviews.utils;

/**
 * Stand-in for the progress-views library's listener (the library is not served): told of each
 * progress change and when the progress reaches its end.
 */
public interface OnProgressViewListener {
    void onProgressUpdate(float progress);

    void onFinish();
}
