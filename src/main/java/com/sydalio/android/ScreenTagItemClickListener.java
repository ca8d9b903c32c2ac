/*
 * Handles a tap in the custom tag list: it removes the list from the overlay, selects the same
 * position in the spinner and copies the tag into the name field.
 */
package com.sydalio.android;

import android.view.View;
import android.widget.AdapterView;

public class ScreenTagItemClickListener implements AdapterView.OnItemClickListener {
    public final ScreenTagTouchListener touchListener;

    public ScreenTagItemClickListener(ScreenTagTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        touchListener.owner.overlay.removeView(touchListener.listView);
        // The positions match because the list is backed by the spinner's own adapter.
        touchListener.spinner.setSelection(position);
        String selectedTag = parent.getItemAtPosition(position).toString();
        touchListener.editText.setText(selectedTag);
    }
}
