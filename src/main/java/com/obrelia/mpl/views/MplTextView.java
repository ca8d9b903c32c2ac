package com.obrelia.mpl.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view: bold text is set in the brand's semibold face.
 */
public class MplTextView extends AppCompatTextView {

    /**
     * The brand's semibold face, the asset that R.string.FONT_BOLD names.
     */
    static final String BOLD_FONT = "fonts/EMprint-Semibold.ttf";

    private static Typeface boldFont;

    public MplTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    /**
     * Sets bold text (textStyle="bold") in the brand face; other text keeps the theme's face.
     */
    static void applyFont(TextView view) {
        Typeface current = view.getTypeface();
        if (current == null || !current.isBold()) {
            return;
        }
        if (boldFont == null) {
            boldFont = Typeface.createFromAsset(view.getContext().getAssets(), BOLD_FONT);
        }
        view.setTypeface(boldFont);
    }
}
