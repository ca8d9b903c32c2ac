/*
 * A five-second one-shot timer that, when it finishes, opens the owning DraftModeDialog's PIN
 * dialog on the activity given to start. setupTimer must run before start, because start calls
 * timer.start directly. start does nothing while ticking is true.
 */
package com.sydalio.android;

import android.app.Activity;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

public class DraftModeCloseTimer {
    public CountDownTimer timer;
    public boolean ticking;

    private Activity activity;


    public void setupTimer(@NonNull final DraftModeDialog dialog) {
        this.timer = new CountDownTimer(5000, 5000) {
            @Override
            public void onFinish() {
                // Cleared before the dialog is shown, so a later start can run the timer again.
                ticking = false;
                dialog.showEnableDraftModeDialog(DraftModeCloseTimer.this.activity);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ticking = true;
            }
        };
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        ticking = false;
    }

    public void start(@NonNull Activity activity) {
        if (!ticking) {
            timer.start();
            this.activity = activity;
        }
    }

    public CountDownTimer getTimer() {
        return timer;
    }

    public boolean isTicking() {
        return ticking;
    }
}
