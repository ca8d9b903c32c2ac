package com.sydalio.android;

/**
 * A one-method callback handed the result of an asynchronous step (screen tags, a view, a flag).
 */
public interface ScreenshotCallback<T> {
    void execute(T data);
}
