/*
 * Builds and shows the dialog that asks the user to confirm closing the app after a draft-mode
 * change; DraftModeDialog.showConfirmation runs it on the UI thread. It starts a 59-second
 * CloseCountdown that ends the process when it runs out. The close button exits at once, while the
 * abort button and any dismissal cancel the countdown. The labels name enabling or disabling
 * depending on the owner's current mode.
 */
package com.sydalio.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DraftConfirmation implements Runnable {
    public final DraftModeDialog owner;

    public final Activity activity;
    public final SydalioProject project;

    public DraftConfirmation(
            DraftModeDialog owner,
            Activity activity,
            final SydalioProject project
    ) {
        this.owner = owner;
        this.activity = activity;
        this.project = project;


    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(this.activity);
        // Not cancelable, so back or a tap outside can't hide it; only the two buttons close it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.al_enable_draft_mode_dialog_confirmation);

        TextView willCloseInXSeconds = dialog.findViewById(R.id.enableDraftModeDialogConfirmationWillCloseInXSeconds);
        // 59,000 ms with a 1,000 ms interval gives about one label update per second.
        CountDownTimer timer = new CloseCountdown(this, 59000, 1000, willCloseInXSeconds);
        timer.start();

        TextView reopenApplicationQuestion = dialog.findViewById(R.id.enable_draft_mode_confirmation_close_application_question);

        TextView reopeningApplicationExplanation = dialog.findViewById(R.id.enable_draft_mode_dialog_confirmation_reopen_application);

        // When the current mode is on, the offered action is disabling, and the reverse when it is
        // off.
        String verb = DraftModeDialog.isDraftModeEnabled(this.owner) ? this.activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_DISABLE) : this.activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_ENABLE);


        reopenApplicationQuestion.setText(this.activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_CLOSE_APPLICATION_QUESTION, verb));

        String reopeningApplicationExplanationText = this.activity.getString(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_REOPEN_APPLICATION, verb);
        reopeningApplicationExplanation.setText(R.string.ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_REOPEN_APPLICATION);
        reopeningApplicationExplanation.setText(reopeningApplicationExplanationText);


        Button closeButton = dialog.findViewById(R.id.sydalio_button_close);
        closeButton.setOnClickListener(new CloseClickListener(this));

        Button abortButton = dialog.findViewById(R.id.sydalio_button_abort);
        abortButton.setOnClickListener(new AbortClickListener(this, timer, dialog));
        dialog.setOnDismissListener(new ConfirmationDismissListener(this, timer));

        // The owner's callback hears onReady before the dialog appears.
        this.owner.listener.onReady();

        dialog.show();
        // Asks for the soft keyboard to stay visible while this dialog has focus.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );
    }
}
