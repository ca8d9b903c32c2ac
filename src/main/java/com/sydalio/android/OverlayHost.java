/*
 * Keeps one overlay layer per showing session and at most one open panel beside the draft menu.
 * The menu and every panel inflate into the layer, which is created on first use. openPanel hides
 * the menu before showing a panel, and closeOverlay hides the panel and brings the menu back. hide
 * tears down the panel, the menu and the layer, in that order. Panels reach the SDK only through
 * the listener, directly or via RequestSender. showMessage posts toasts to the main thread, so
 * callbacks on any thread may use it.
 */
package com.sydalio.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft-mode overlay over the current screen: the draft menu and the panels it opens (capture
 * a screenshot, tag local keys, report an issue, change the branch), all on one ALOverlayView
 * layer added to the activity's window. Its requests go to the SDK through the listener.
 */
public class OverlayHost {
    public final Context context;
    public final ALDeviceUtil deviceUtil;
    public final boolean captureEnabled;
    @Nullable
    public final String branch;
    @Nullable
    public final List<SydalioProject> branches;
    public final OverlayListener listener;
    /**
     * Built with this host, so the menu reaches the layer and the listener through the same object
     * as the panels.
     */
    public final DraftMenuOverlay menu = new DraftMenuOverlay(this);
    public final RequestSender requestSender = new RequestSender();
    /**
     * Null until the first inflateOverlay after construction or after hide; isShowing reads it, so
     * the overlay counts as showing only once something has been inflated.
     */
    @Nullable
    public ALOverlayView layer;
    /**
     * The panel recorded by the last openPanel, or null after hide or closeOverlay.
     */
    @Nullable
    public BaseOverlay panel;
    /**
     * Starts empty and is replaced as a whole, not merged, when the listener delivers tags; a null
     * answer keeps the previous list.
     */
    public List<String> screenTags = new ArrayList<>();

    public OverlayHost(Context context, ALDeviceUtil deviceUtil, boolean captureEnabled, @Nullable String branch,
                       @Nullable List<SydalioProject> branches, OverlayListener listener) {
        this.context = context;
        this.deviceUtil = deviceUtil;
        this.captureEnabled = captureEnabled;
        this.branch = branch;
        this.branches = branches;
        this.listener = listener;
    }

    /**
     * The requests the panels make.
     */
    public class RequestSender {
        /**
         * Passes the name and callback to the listener unchanged; the listener's implementation
         * decides when the callback fires.
         */
        public void uploadScreenshot(String screenName, Request.RequestCallback callback) {
            listener.onCaptureScreenshot(screenName, callback);
        }

        public void tagLocalKeys(String tag, Request.RequestCallback callback) {
            listener.onUploadKey(tag, callback);
        }
    }

    public boolean isShowing() {
        return layer != null;
    }

    /**
     * Shows the draft menu and loads the screen tags offered by the capture panel.
     */
    public void show() {
        // Tags are requested only when menu.show returns true.
        if (menu.show()) {
            listener.onLoadScreenTags(new ScreenshotCallback<List<String>>() {
                @Override
                public void execute(List<String> tags) {
                    if (tags != null) {
                        screenTags = tags;
                    }
                }
            });
        }
    }

    public void hide() {
        // The panel goes first, then the menu, and the layer last, because Panel.hide removes its
        // view through removeOverlayView, which does nothing once layer is null.
        if (panel != null) {
            panel.hide();
            panel = null;
        }
        menu.hide();
        if (layer != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
        }
    }

    /**
     * Inflates the layout onto the overlay layer of the resumed activity; null without one.
     */
    @Nullable
    public ViewGroup inflateOverlay(int layoutId) {
        // Looked up on each call, but an existing layer stays on the activity it was first added
        // to.
        Activity activity = deviceUtil.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        // Created once and then reused by the menu and every panel until hide removes it.
        if (layer == null) {
            layer = new ALOverlayView(activity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // With attachToRoot false the inflated root itself is returned, with layout params built
        // for the layer, and it is added explicitly on the next line.
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(layoutId, layer, false);
        layer.addView(view);
        return view;
    }

    /**
     * Gives false when there is no view or no layer, and the caller then keeps its reference.
     */
    public boolean removeOverlayView(@Nullable View view) {
        if (view == null || layer == null) {
            return false;
        }
        layer.removeView(view);
        return true;
    }

    /**
     * A panel inflated onto the layer; hiding removes it.
     */
    public abstract class Panel extends BaseOverlay {
        Panel() {
            super(OverlayHost.this);
        }

        @Override
        public void hide() {
            // overlay is cleared only when the view was really removed, so after the layer is gone
            // the reference stays set.
            if (host.removeOverlayView(overlay)) {
                overlay = null;
            }
        }
    }

    /**
     * The boolean from show is not checked; when it is false the panel is still recorded, and a
     * later closeOverlay or hide clears it.
     */
    public final void openPanel(BaseOverlay overlay) {
        menu.hide();
        panel = overlay;
        overlay.show();
    }

    /**
     * Closes the open panel and shows the draft menu again.
     */
    public void closeOverlay() {
        if (panel != null) {
            panel.hide();
            panel = null;
        }
        // The menu is shown again even when no panel was open.
        menu.show();
    }

    public void openCaptureScreen() {
        openPanel(new CaptureScreenshotOverlay(this));
    }

    public void openStringsTag() {
        openPanel(new StringsTagOverlay(this));
    }

    /**
     * Both a null list and an empty list give false.
     */
    public boolean canChangeBranch() {
        return branches != null && !branches.isEmpty();
    }

    /**
     * Asks for a title and a description and reports them as an issue with a screenshot.
     */
    public void createIssue() {
        openPanel(new Panel() {
            @Override
            public boolean show() {
                // The EditTexts are captured by the confirm handler and read only when it is
                // clicked, so the text typed up to that moment is sent.
                overlay = host.inflateOverlay(R.layout.sydalio_issue_creation_overlay);
                if (overlay == null) {
                    return false;
                }
                final EditText title = overlay.findViewById(R.id.sydalio_edit_text_title);
                final EditText description = overlay.findViewById(R.id.sydalio_edit_text_description);
                overlay.findViewById(R.id.sydalio_button_cancel_issue).setOnClickListener(v -> host.closeOverlay());
                // The panel stays open after confirm, whatever the status; only the message
                // differs between success and failure.
                overlay.findViewById(R.id.sydalio_button_confirm_issue).setOnClickListener(v ->
                        ALInternal.getInstance().reportIssue(title.getText().toString(), description.getText().toString(),
                                status -> host.showMessage(status == RequestStatus.success ? "Issue created." : "Failed to create the issue.")));
                return true;
            }
        });
    }

    /**
     * Lets the user pick one of the branches; the choice takes effect at the next start.
     */
    public void changeBranch() {
        openPanel(new Panel() {
            @Override
            public boolean show() {
                overlay = host.inflateOverlay(R.layout.sydalio_overlay_branch_menu);
                // branches is checked again here because this panel does not rely on
                // canChangeBranch having been called.
                if (overlay == null || branches == null) {
                    return false;
                }
                final Spinner spinner = overlay.findViewById(R.id.sydalio_spinner_branch_select);
                // Names are added in list order, so spinner position i maps straight back to
                // branches.get(i) on confirm.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(overlay.getContext(), R.layout.sydalio_spinner_item);
                adapter.setDropDownViewResource(R.layout.sydalio_spinner_dropdown_item);
                for (SydalioProject project : branches) {
                    adapter.add(project.projectName);
                }
                spinner.setAdapter(adapter);
                Button confirm = overlay.findViewById(R.id.sydalio_button_confirm_branch);
                confirm.setOnClickListener(v -> {
                    listener.onProjectSelected(branches.get(spinner.getSelectedItemPosition()));
                    host.showMessage("Branch changed. Restart the app to load it.");
                    host.closeOverlay();
                });
                overlay.findViewById(R.id.sydalio_button_cancel_branch).setOnClickListener(v -> host.closeOverlay());
                return true;
            }
        });
    }

    public RequestSender getRequestSender() {
        return requestSender;
    }

    /**
     * Returns the current list itself, not a copy; a later load replaces the field rather than
     * changing this list.
     */
    public List<String> getScreenTags() {
        return screenTags;
    }

    /**
     * Shows a toast on the main thread, from whichever thread the answer came.
     */
    public void showMessage(final String message) {
        // Uses the context given at construction, not the current activity, and a new main-looper
        // Handler on every call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
