package com.sydalio.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer that holds the draft-mode menus over a screen; screenshots leave it out.
 */
public class ALOverlayView extends FrameLayout {
    public ALOverlayView(Context context) {
        super(context);
    }
}
