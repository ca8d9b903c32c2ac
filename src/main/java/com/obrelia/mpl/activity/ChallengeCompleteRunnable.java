/*
 * Runs on the UI thread after a challenge completes and shows the progress indicator over the
 * activity held by the listener's thread.
 */
package com.obrelia.mpl.activity;

import android.content.Context;

import com.obrelia.mpl.utils.UiUtils;

class ChallengeCompleteRunnable implements Runnable {
    final ChallengeListener listener;

    ChallengeCompleteRunnable(ChallengeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UiUtils.showProgress((Context) this.listener.thread.activity);
    }
}
