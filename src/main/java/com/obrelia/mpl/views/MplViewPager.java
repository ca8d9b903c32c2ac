package com.obrelia.mpl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page change animation can be slowed down or sped up.
 */
public class MplViewPager extends ViewPager {

    private ScaledScroller scroller;

    public MplViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Multiplies the duration of every page change animation: 1 keeps it, 2 makes it twice as long.
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller == null) {
            try {
                // ViewPager animates through a private Scroller; it is replaced by one that scales
                // the durations it is given.
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
                interpolator.setAccessible(true);
                scroller = new ScaledScroller(getContext(), (Interpolator) interpolator.get(null));
                field.set(this, scroller);
            } catch (ReflectiveOperationException e) {
                Log.w("MplViewPager", "Scroll duration unchanged: " + e.getMessage());
                return;
            }
        }
        scroller.factor = factor;
    }

    private static final class ScaledScroller extends Scroller {

        private double factor = 1;

        ScaledScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
