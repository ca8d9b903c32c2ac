package com.obrelia.mpl.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces that code sets on views by number. Number 11, the one the receipt's link text asks
 * for, is the bold face; other numbers get the regular face.
 */
public class FontLoader {

    private FontLoader() {
    }

    public static Typeface getTypeface(Context context, int font) {
        return font == 11 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }
}
