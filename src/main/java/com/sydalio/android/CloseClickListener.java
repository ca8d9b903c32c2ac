/*
 * Handles the close button: reports the toggled draft mode and the chosen project to the owner's
 * callback, then ends the process.
 */
package com.sydalio.android;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final DraftConfirmation confirmation;

    public CloseClickListener(DraftConfirmation confirmation) {
        this.confirmation = confirmation;
    }

    @Override
    public void onClick(View v) {
        // The project is passed whether draft mode is being turned on or off.
        DraftModeDialog.getListener(confirmation.owner).onResult(
                !confirmation.owner.draftModeEnabled,
                confirmation.project
        );
        System.exit(0);
    }
}
