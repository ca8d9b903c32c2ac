/*
 * Sets the whats_new flag and opens the screen before each test; reading the flag back shows that
 * opening clears it. Each test presses one button. Neutral only finishes, while positive starts
 * the add-card screen with the whatsnew extra and finishes.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What's new: opening it marks it seen; dismissing closes it; accepting leads to adding a card
 * (the configuration asks for no PIN first, and the loyalty offer is off).
 */
@RunWith(RobolectricTestRunner.class)
public class MplWhatsNewActivityTest {

    private MplWhatsNewActivity screen;

    @Before
    public void openScreen() {
        launchApp();
        // Set true before the screen opens, so the false read in the dismiss test can come only
        // from opening it.
        PreferenceStore.getInstance(FirstFuelApplication.getInstance()).putBoolean("whats_new", true);
        screen = Robolectric.buildActivity(MplWhatsNewActivity.class).setup().get();
    }

    @Test
    public void dismissingMarksItSeenAndCloses() {
        assertFalse(PreferenceStore.getInstance(screen).getBoolean("whats_new"));

        screen.findViewById(R.id.neutral_func_btn).performClick();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void acceptingLeadsToAddingACard() {
        screen.findViewById(R.id.positive_func_btn).performClick();

        Intent next = nextScreen(screen);
        assertEquals(MplAddPaymentCardActivity.class.getName(), next.getComponent().getClassName());
        // The whatsnew extra tells the card screen it was reached from here.
        assertTrue(next.getBooleanExtra("whatsnew", false));
        assertTrue(screen.isFinishing());
    }
}
