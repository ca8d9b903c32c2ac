/*
 * Counts down the confirmation dialog and rewrites its label on each tick with the seconds left;
 * when time runs out it reports the toggled draft mode to the owner's callback and ends the
 * process.
 */
package com.sydalio.android;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

public class CloseCountdown extends CountDownTimer {

    public final DraftConfirmation confirmation;
    public final TextView countdownView;

    public CloseCountdown(DraftConfirmation confirmation, long millisInFuture, long countDownInterval, TextView countdownView) {
        super(millisInFuture, countDownInterval);
        this.confirmation = confirmation;
        this.countdownView = countdownView;
    }

    @Override
    public void onFinish() {
        // Unlike the close button, this passes the project only when turning draft mode on;
        // turning it off passes null.
        DraftModeDialog.getListener(confirmation.owner).onResult(
                !confirmation.owner.draftModeEnabled,
                !confirmation.owner.draftModeEnabled ? confirmation.project : null
        );
        System.exit(0);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        String verb = DraftModeDialog.isDraftModeEnabled(confirmation.owner) ? confirmation.activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_DISABLE) : confirmation.activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_ENABLE);
        // Adding one rounds the remaining seconds up: 58,990 ms left shows 59, and 990 ms left
        // shows 1.
        countdownView.setText(HtmlCompat.fromHtml(confirmation.activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_WILL_CLOSE_IN_X_SECONDS, verb, millisUntilFinished / 1000 + 1), 0));
    }
}
