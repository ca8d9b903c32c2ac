package com.obrelia.mpl.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span drawn in the link colour but without the underline (terms and privacy links).
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
    }
}
