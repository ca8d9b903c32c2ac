/*
 * Shared state for host-managed overlays: isShowing treats a non-null overlay view group as shown,
 * so show and hide must set and clear it.
 */
package com.sydalio.android;

import android.view.ViewGroup;

public abstract class BaseOverlay {
    public ViewGroup overlay = null;
    public OverlayHost host;

    public BaseOverlay(OverlayHost host) {
        this.host = host;
    }

    public abstract boolean show();

    public boolean isShowing() {
        return overlay != null;
    }

    public abstract void hide();
}
