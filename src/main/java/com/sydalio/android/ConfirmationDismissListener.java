/*
 * Stops the countdown whenever the confirmation dialog is dismissed, so the timer can't exit the
 * process once the dialog is gone; cancelling after the abort button already did has no further
 * effect.
 */
package com.sydalio.android;

import android.content.DialogInterface;
import android.os.CountDownTimer;

public class ConfirmationDismissListener implements DialogInterface.OnDismissListener {
    public final DraftConfirmation confirmation;
    public final CountDownTimer timer;

    public ConfirmationDismissListener(DraftConfirmation confirmation, CountDownTimer timer) {
        this.confirmation = confirmation;
        this.timer = timer;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        timer.cancel();
    }
}
