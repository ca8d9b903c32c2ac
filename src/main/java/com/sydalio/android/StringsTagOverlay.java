/*
 * Shows an overlay where the user types a tag and uploads it to tag local keys, with the host
 * showing the outcome. show inflates the layout once into the overlay field inherited from
 * BaseOverlay and wires cancel to close the overlay through the host. hide removes the view and
 * clears the field so show can run again.
 */
package com.sydalio.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class StringsTagOverlay extends BaseOverlay {
  public StringsTagOverlay(OverlayHost host) {
    super(host);
  }

  @Override
  public boolean show() {
    // Returns false when an overlay is already shown, so the layout is never inflated twice.
    if (overlay != null) {
      SydalioLog.debug("StringsTag overlay is already active! Can't add!");
      return false;
    }

    overlay = host.inflateOverlay(R.layout.sydalio_overlay_strings_tag);
    if (overlay == null) {
      SydalioLog.debug("StringsTag overlay couldn't be added.");
      return false;
    }

    final EditText editText = (EditText) overlay.findViewById(R.id.sydalio_edit_text_tag);

    // Add button listeners.
    final Button buttonCancel = (Button) overlay.findViewById(R.id.sydalio_button_cancel);
    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        host.closeOverlay();
      }
    });

    final Button buttonUpload = (Button) overlay.findViewById(R.id.sydalio_button_upload);
    buttonUpload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String tag = editText.getText().toString();
        // Blank or whitespace-only tags are ignored without any message.
        if (tag.trim().length() == 0) return;
        if (v != null) {
          InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        host.getRequestSender().tagLocalKeys(tag, new Request.RequestCallback() {
          @Override
          public void onResult(RequestStatus state) {
            String msg;
            // readOnly gets its own message; any other status that isn't success gets the generic
            // failure text.
            if (state == RequestStatus.success) msg = "Successfully tagged local keys.";
            else if (state == RequestStatus.readOnly) msg = "Failed to tag local keys. The current branch is set to read-only.";
            else msg = "Failed to tag local keys.";
            host.showMessage(msg);
          }
        });
      }
    });

    return true;
  }

  @Override
  public void hide() {
    SydalioLog.debug("Removing StringsTag overlay");
    // The field is cleared only when removal succeeds; otherwise later calls to show keep
    // returning false.
    if (host.removeOverlayView(overlay)) overlay = null;
  }
}
