/*
 * Builds the capture-screenshot panel inside the host. show inflates the layout, fills a tag
 * spinner from host.getScreenTags, and wires the cancel, select and confirm buttons; hide asks the
 * host to remove the view. The screen name comes from the edit text or, when that is empty, from
 * the spinner's selected tag. Confirm hands the name to ALInternal.screenshotInterface when one is
 * set. Otherwise it hides this overlay, uploads through the host's request sender, shows a result
 * message and makes the overlay visible again. On API 30 emulators the spinner's dropdown is
 * replaced by a ListView driven by ScreenTagTouchListener.
 */
package com.sydalio.android;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

public class CaptureScreenshotOverlay extends BaseOverlay {

    public CaptureScreenshotOverlay(OverlayHost host) {
        super(host);
    }

    @Override
    public boolean show() {

        // A second show while one is shown returns false without inflating another view.
        if (this.overlay != null) {
            SydalioLog.warn("Create Capture Screenshot Overlay is already active! Can't add!");
            return false;
        }

        // overlay is assigned before the null check, so a failed inflate leaves it null and
        // isShowing false.
        this.overlay = this.host.inflateOverlay(R.layout.sydalio_overlay_capture_screenshot);

        if (this.overlay == null) {
            SydalioLog.warn("Issue Capture Screenshot Overlay couldn't be added.");
            return false;
        }

        final EditText screenNameEdit = overlay.findViewById(R.id.sydalio_screen_name_edit_text);
        screenNameEdit.setText("");

        final Spinner screenTagSpinner = overlay.findViewById(R.id.sydalio_spinner_screentag_select);
        ArrayAdapter<String> screenTagAdapter = new ArrayAdapter<>(overlay.getContext(), R.layout.sydalio_spinner_item);

        // Tags are added in host order; the custom ListView shares this adapter, so its positions
        // match the spinner's, which ScreenTagItemClickListener relies on when it calls
        // setSelection.
        for (String screenTag : host.getScreenTags()) {
            screenTagAdapter.add(screenTag);
        }

        screenTagAdapter.setDropDownViewResource(R.layout.sydalio_spinner_dropdown_item);
        screenTagSpinner.setAdapter(screenTagAdapter);
        // The spinner starts hidden; only the select button reveals it and opens its list.
        screenTagSpinner.setVisibility(View.GONE);
        screenTagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a tag overwrites whatever was typed in the name field.
                String selectedTag = parent.getItemAtPosition(position).toString();
                screenNameEdit.setText(selectedTag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // nativeSpinner is false only on API 30 (R) when ALDeviceUtil.isEmulator is true; in that
        // case touches on the spinner open a custom ListView instead of the platform dropdown.
        boolean nativeSpinner = !(Build.VERSION.SDK_INT == Build.VERSION_CODES.R && ALDeviceUtil.isEmulator());
        if (!nativeSpinner) {
            final ListView listView = new ListView(overlay.getContext());
            listView.setBackgroundColor(overlay.getResources().getColor(R.color.sydalio_blue,overlay.getContext().getTheme()));
            screenTagSpinner.setOnTouchListener(new ScreenTagTouchListener(this, screenTagSpinner, listView, screenNameEdit));
        }

        Button cancelButton = this.overlay.findViewById(R.id.sydalio_button_cancel_capture);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves closing to the host instead of calling hide directly.
                host.closeOverlay();
            }
        });

        final Button selectButton = this.overlay.findViewById(R.id.sydalio_button_select_screen_name);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton.setVisibility(View.GONE);
                screenTagSpinner.setVisibility(View.VISIBLE);
                // With the native spinner, performClick opens its dropdown. Otherwise a synthetic
                // ACTION_UP at (0,0) is dispatched, so ScreenTagTouchListener.onTouch adds the
                // custom list.
                if (nativeSpinner) {
                    screenTagSpinner.performClick();
                } else {
                    screenTagSpinner.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis() + 100,
                            MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }
        });

        Button uploadScreenshotButton = this.overlay.findViewById(R.id.sydalio_button_confirm_capture);
        uploadScreenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read at click time; getSelectedItem is null when the host
                // supplied no tags.
                Spinner spinner = overlay.findViewById(R.id.sydalio_spinner_screentag_select);
                String screenName;
                if (spinner.getSelectedItem() != null) {
                    screenName = (String) spinner.getSelectedItem();
                } else {
                    screenName = null;
                }

                String inputField = screenNameEdit.getText().toString();
                // Example: the spinner shows "Home" and the field is empty, so the name is "Home"
                // and the field is filled with it. If the field says "Login", the name is "Login"
                // whatever the spinner shows. With no tags and an empty field, screenName stays
                // null.
                if (inputField.equals("")) {
                    screenNameEdit.setText(screenName);
                } else {
                    screenName = inputField;
                }

                SydalioScreenshotInterface screenshotInterface = ALInternal.screenshotInterface;
                // When an external interface is registered it receives the name, and the overlay's
                // visibility is left unchanged.
                if (screenshotInterface != null) {
                    screenshotInterface.onCaptureScreenshotFromOverlay(screenName);
                } else {

                    // The overlay is made invisible here and toggled back once the upload result
                    // arrives.
                    toggleVisibility();
                    // The instance at upload time is remembered so that, if hide or a new show
                    // replaced or cleared overlay before the result, the visibility is not flipped
                    // on a different or null view.
                    final Object uploadingOverlay = overlay;
                    host.getRequestSender().uploadScreenshot(screenName, new Request.RequestCallback() {
                        @Override
                        public void onResult(RequestStatus requestStatus) {
                            String message;
                            if (requestStatus == RequestStatus.success) {
                                message = "Successfully uploaded screenshot.";
                            } else if (requestStatus == RequestStatus.readOnly) {
                                message = "Failed to upload a screenshot. The current branch is set to read-only.";
                            } else {
                                message = "Failed to upload a screenshot.";
                            }

                            host.showMessage(message);
                            // Posting to the main looper runs the view change on the UI thread
                            // whichever thread delivers the result; the delay of 0 only queues it.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (overlay == uploadingOverlay) {
                                        toggleVisibility();
                                    }
                                }
                            }, 0);
                        }
                    });
                }
            }
        });

        return true;
    }

    @Override
    public void hide() {
        SydalioLog.warn("Removing CaptureScreenshot Overlay");
        // overlay is cleared only when the host reports removal, so on failure isShowing stays
        // true and a later show is refused.
        if (host.removeOverlayView(this.overlay)) {
            this.overlay = null;
        }
    }

    public void toggleVisibility() {
        // Flips VISIBLE to INVISIBLE and any other state (INVISIBLE or GONE) to VISIBLE; overlay
        // must be non-null, or this throws.
        int visibility = this.overlay.getVisibility();
        this.overlay.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

}
