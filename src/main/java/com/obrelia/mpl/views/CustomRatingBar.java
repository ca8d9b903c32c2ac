/*
 * Shows five star images in a centered row and keeps an integer rating; a tap goes through rate,
 * which repaints via setRating and then tells the listener the old and new values.
 */
package com.obrelia.mpl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrelia.mpl.R;

/**
 * A row of five stars; tapping a star rates 1 to 5 and tells the listener.
 */
public class CustomRatingBar extends LinearLayout {

    private static final int STARS = 5;

    /**
     * Told each time the user picks a rating.
     */
    public interface RatingChangeListener {
        void onRatingChanged(CustomRatingBar ratingBar, int oldValue, int currentValue);
    }

    private RatingChangeListener listener;
    private int rating;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 40dp converted to pixels: at density 2.0 each star is 80 by 80 px.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (int i = 1; i <= STARS; i++) {
            final int value = i;
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.uiutils_star_off);
            star.setContentDescription(String.valueOf(value));
            // value is a fresh copy on each pass, so the third star's click always rates 3.
            star.setOnClickListener(v -> rate(value));
            addView(star, new LayoutParams(size, size));
        }
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the rating (0 = no stars) without telling the listener. */
    public void setRating(int value) {
        // Stored unchecked; stars whose index is below value light up, so 3 lights the first
        // three, 0 none, and anything over 5 all.
        rating = value;
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < value ? R.drawable.uiutils_star_on : R.drawable.uiutils_star_off);
        }
    }

    private void rate(int value) {
        // old is read before setRating overwrites rating; tapping the current star still notifies,
        // with old equal to new.
        int old = rating;
        setRating(value);
        if (listener != null) {
            listener.onRatingChanged(this, old, value);
        }
    }
}
