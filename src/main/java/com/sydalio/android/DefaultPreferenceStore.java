/*
 * A concrete PreferenceStore that adds nothing, created when no custom store is given.
 */
package com.sydalio.android;

import android.content.Context;

public class DefaultPreferenceStore extends PreferenceStore {

    public DefaultPreferenceStore(Context context) {
        super(context);
    }
}
