/*
 * Stands in for the spinner dropdown. Each touch on the spinner attaches a full-size ListView over
 * the overlay, backed by the spinner's adapter. A ScreenTagItemClickListener on that list reads
 * spinner, listView and editText from this object to apply the choice and close it.
 */
package com.sydalio.android;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

public class ScreenTagTouchListener implements View.OnTouchListener {
    public final Spinner spinner;
    public final ListView listView;
    public final EditText editText;
    public final CaptureScreenshotOverlay owner;

    public ScreenTagTouchListener(CaptureScreenshotOverlay owner, Spinner spinner, ListView listView, EditText editText) {
        this.owner = owner;
        this.spinner = spinner;
        this.listView = listView;
        this.editText = editText;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ListAdapter adapter = (ListAdapter) spinner.getAdapter();
        // Removing first lets a repeated touch re-add the list, since addView throws when the
        // child already has a parent.
        owner.overlay.removeView(listView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ScreenTagItemClickListener(this));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list starts 8 px below the spinner's top edge.
        listView.setY(spinner.getY() + 8.0f);
        listView.setLayoutParams(params);
        owner.overlay.addView(listView);
        // Returning true consumes the touch, so the spinner does not also handle it.
        return true;
    }
}
