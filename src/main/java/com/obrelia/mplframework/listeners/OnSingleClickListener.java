package com.obrelia.mplframework.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on, then ignores the clicks that follow within the given time, so that a double
 * tap sends a request once.
 */
public class OnSingleClickListener implements View.OnClickListener {

    private final View.OnClickListener listener;
    private final long intervalMillis;
    private long lastClick;

    public OnSingleClickListener(View.OnClickListener listener, long intervalMillis) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick == 0 || now - lastClick >= intervalMillis) {
            lastClick = now;
            listener.onClick(v);
        }
    }
}
