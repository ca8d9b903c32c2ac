/*
 * An edit field for short text that keeps its own reference to the current Editable, updated by a
 * TextWatcher, and returns that reference from getText. The constructor sets input options,
 * gravity and a 45-character limit. It installs a selection callback that refuses to start the
 * action mode, and it reads the default outline and background colors from resources.
 * setCornerRadius then builds a rounded GradientDrawable from those colors and sets the padding to
 * the stroke width plus 12dp.
 */
package com.quavavio.threedsv2.core.ui.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.quavavio.threedsv2.R;

final class RoundedEditText extends AppCompatEditText{

    /**
     * Returns the field kept by the watcher rather than the view's own buffer; until the first
     * text change it is the empty builder made in the constructor.
     */
    @Nullable
    @Override
    public final Editable getText() {
        return textEditable;
    }

    /**
     * Starts as a fresh empty builder and is replaced by each afterTextChanged call.
     */
    private Editable textEditable;
    /**
     * Colors are kept as "#" plus Integer.toHexString of the ARGB int; for example, opaque white
     * 0xFFFFFFFF gives "#ffffffff", which Color.parseColor reads back.
     */
    private String windowBackgroundColor, outlineColor;
    private int strokeWidth;
    RoundedEditText(Context context){
        super(context);
        textEditable = new SpannableStringBuilder("");
        setImeOptions(getImeOptions()|0x11000000);
        setInputType(524288);
        setGravity(1);
        // The length filter cuts both typed and pasted input to at most 45 characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(45)});
        // Disables the text selection action mode (copy, cut, paste menu).
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            @Override
            public final void onDestroyActionMode(ActionMode mode) {
            }
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here cancels the selection action mode, so the copy, cut and
                // paste menu never appears.
                return false;
            }
            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        outlineColor = "#"+Integer.toHexString(ContextCompat.getColor(context, R.color.misdkColorInputOutline));
        windowBackgroundColor = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.misdkColorWindowBackground));
        strokeWidth = 2;

        addTextChangedListener(new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                                                int after) {
            }
            @Override
            public final void onTextChanged(CharSequence s, int start, int before,
                                            int count) {
            }
            @Override
            public final void afterTextChanged(Editable s) {
                // Stores the Editable passed after each change so that getText reflects the
                // current content.
                textEditable = s;
            }
        });
    }

    @RequiresApi(31)
    @Override
    public final boolean onTextContextMenuItem(int id) {

        // For a paste while the tracked text is empty, the view's text is first reset to an empty
        // editable buffer; in every case the superclass then handles the item.
        if (id == android.R.id.paste){
            if (textEditable.length() == 0){
                setText("", TextView.BufferType.EDITABLE);
            }
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * A negative radius is clamped to 0. A stroke width of 0 or less, or a null color, keeps the
     * current value, which starts as 2 pixels and the resource outline color. Example: radius 8
     * and stroke 3 on a density-2 screen give padding (int)(3 + 24 + 0.5) = 27 on every side.
     */
    public final void setCornerRadius(int radius, int strokeWidth, String outlineColor){
        if (radius < 0){
            radius = 0;
        }
        if (strokeWidth > 0){
            this.strokeWidth = strokeWidth;
        }
        if (outlineColor != null){
            this.outlineColor = outlineColor;
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(0);
        // The eight entries are x/y radius pairs for the four corners; all of them are equal, so
        // every corner is rounded the same.
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        // The fill always comes from the resource background color; no parameter changes it.
        gd.setColor(Color.parseColor(windowBackgroundColor));
        gd.setStroke(this.strokeWidth, Color.parseColor(this.outlineColor));
        setBackground(gd);
        int roundPadding = (int) (((float) this.strokeWidth + 12.0f*getResources().getDisplayMetrics().density) + 0.5f);
        setPadding(roundPadding, roundPadding, roundPadding, roundPadding);
    }
}
