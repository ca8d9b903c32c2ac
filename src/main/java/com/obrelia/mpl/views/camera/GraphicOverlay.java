package com.obrelia.mpl.views.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The transparent layer over a camera preview on which graphics of detected items of type T
 * would be drawn. The scan screen draws none, so it stays clear.
 */
public class GraphicOverlay<T> extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
