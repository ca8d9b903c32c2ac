package com.natasa.progressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.natasa.progressviews.utils.OnProgressViewListener;

/**
 * Stand-in for the progress-views library's circle progress view (the library is not served): a
 * grey ring with a blue arc for the progress, drawn from a start angle. Progress runs from 0 to
 * 10, the steps the dashboard's timer counts; reaching 10 tells the listener onFinish.
 */
public class CircleProgressBar extends View {

    private static final float MAX = 10f;

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private float startDegrees;
    private OnProgressViewListener listener;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 6 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(width);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(width);
        arc.setColor(Color.rgb(0x1e, 0x5a, 0xc8));
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressUpdate(this.progress);
            if (this.progress >= MAX) {
                listener.onFinish();
            }
        }
    }

    /** Back to an empty ring without telling the listener. */
    public void resetProgressBar() {
        progress = 0;
        invalidate();
    }

    public void setRoundEdgeProgress(boolean round) {
        arc.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public void setStartPositionInDegrees(int degrees) {
        startDegrees = degrees;
    }

    public void setOnProgressViewListener(OnProgressViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = track.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, track);
        canvas.drawArc(bounds, startDegrees, 360f * progress / MAX, false, arc);
    }
}
