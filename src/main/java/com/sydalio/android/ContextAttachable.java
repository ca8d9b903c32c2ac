/*
 * Lets an object receive a Context through a single attach call.
 */
package com.sydalio.android;

import android.content.Context;

public interface ContextAttachable {
    void attach(Context context);
}
