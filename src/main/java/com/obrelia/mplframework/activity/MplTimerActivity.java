package com.obrelia.mplframework.activity;

import android.app.Activity;
import android.os.CountDownTimer;

import com.obrelia.mpl.activity.MplCoreActivity;

/**
 * A screen of the guest checkout, which the guest has a few minutes to finish: each edit restarts
 * the countdown, and when it runs out the screen closes. Screens outside the checkout stop it.
 */
public abstract class MplTimerActivity extends MplCoreActivity {

    protected final CheckoutTimer countDownTimer = new CheckoutTimer();

    /** The checkout's countdown; one runs at a time. */
    public static class CheckoutTimer {

        private CountDownTimer timer;

        public void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /** Starts the countdown anew: the activity closes once millis pass with no new start. */
        public void restartTimer(long millis, final Activity activity) {
            stopTimer();
            timer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    activity.finish();
                }
            }.start();
        }
    }
}
