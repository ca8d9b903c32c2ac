package com.obrelia.mpl.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, with the text face of {@link MplTextView}.
 */
public class MplButton extends AppCompatButton {

    public MplButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MplTextView.applyFont(this);
    }
}
