/*
 * Builds the rating bar from an empty attribute set and checks that each tap on a star child
 * reports the old and the new rating to the listener, once per tap.
 */
package com.obrelia.mpl.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomRatingBarTest {

    @Test
    public void aTappedStarIsTheRatingTheSurveyGets() {
        CustomRatingBar bar = new CustomRatingBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        List<int[]> changes = new ArrayList<>();
        bar.setOnRatingChangeListener((ratingBar, oldValue, currentValue) -> changes.add(new int[]{oldValue, currentValue}));

        // Children are zero-based: child 3 sets the rating to 4 from 0, and child 1 then sets it
        // to 2 from 4.
        bar.getChildAt(3).performClick();
        bar.getChildAt(1).performClick();

        // Exactly one callback per tap, with none fired at construction.
        assertEquals(2, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(4, changes.get(0)[1]);
        assertEquals(4, changes.get(1)[0]);
        assertEquals(2, changes.get(1)[1]);
    }
}
