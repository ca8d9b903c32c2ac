/*
 * Handles the abort button of the close-countdown dialog: it stops the countdown timer and then
 * dismisses the dialog.
 */
package com.sydalio.android;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

public class AbortClickListener implements View.OnClickListener {
    public final DraftConfirmation confirmation;
    public final CountDownTimer timer;
    public final Dialog dialog;

    public AbortClickListener(DraftConfirmation confirmation, CountDownTimer timer, Dialog dialog) {
        this.confirmation = confirmation;
        this.timer = timer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Cancelling first keeps the countdown from reaching onFinish, which would exit the
        // process.
        timer.cancel();
        dialog.dismiss();
    }
}
