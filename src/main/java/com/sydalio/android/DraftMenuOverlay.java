/*
 * Shows the draft-mode menu through the host. show inflates the menu layout and wires its buttons:
 * open capture screen, create issue, change branch and open strings go to host actions, and exit
 * goes to this overlay's hide. hide asks the host to remove the view.
 */
package com.sydalio.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class DraftMenuOverlay extends BaseOverlay {

    public DraftMenuOverlay(OverlayHost host) {
        super(host);
    }

    @Override
    public boolean show() {

        if (overlay != null) {
            SydalioLog.warn("Overlay is already active! Can't add!");
            return false;
        }

        ViewGroup inflated = this.host.inflateOverlay(R.layout.sydalio_overlay_menu);
        // overlay is set before the null check, so a failed inflate leaves it null and isShowing
        // false.
        this.overlay = inflated;

        if (inflated == null) {
            SydalioLog.warn("Draft Mode menu couldn't be added.");
            return false;
        }

        Button captureScreenButton = inflated.findViewById(R.id.sydalio_button_open_capture_screen_menu);
        captureScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.openCaptureScreen();
            }
        });

        Button exitButton = overlay.findViewById(R.id.sydalio_button_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit calls hide directly; if the host fails to remove the view, overlay stays
                // set.
                hide();
            }
        });

        Button addIssueButton = overlay.findViewById(R.id.sydalio_button_create_issue);
        addIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.createIssue();
            }
        });

        Button changeBranchButton = overlay.findViewById(R.id.sydalio_button_change_branch);
        // When canChangeBranch is false the branch button is only hidden, and its listener is
        // still attached below.
        if (!host.canChangeBranch()) {
            changeBranchButton.setVisibility(View.GONE);
        }
        changeBranchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.changeBranch();
            }
        });

        Button openStringsButton = overlay.findViewById(R.id.sydalio_button_strings_tag);
        openStringsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.openStringsTag();
            }
        });

        return true;
    }


    @Override
    public void hide() {
        SydalioLog.warn("Removing Draft Menu Overlay");
        // overlay is cleared only when the host reports removal, so a failed removal blocks the
        // next show.
        if (host.removeOverlayView(this.overlay)) {
            this.overlay = null;
        }
    }
}
