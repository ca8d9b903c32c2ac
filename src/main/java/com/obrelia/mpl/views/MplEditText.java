package com.obrelia.mpl.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field, with the text face of {@link MplTextView}.
 */
public class MplEditText extends AppCompatEditText {

    public MplEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        MplTextView.applyFont(this);
    }
}
