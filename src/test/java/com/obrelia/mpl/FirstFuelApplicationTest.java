package com.obrelia.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrelia.mpl.model.customerdetails.Cards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The app-wide state that the screens share through FirstFuelApplication. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FirstFuelApplicationTest {

    @Test
    public void theRunningApplicationIsTheInstanceAndTracksTheForeground() {
        FirstFuelApplication application = FirstFuelApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), application);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(application.isAppInForeground());
        assertSame(controller.get(), application.currentActivity);
        controller.pause().stop();
        assertFalse(application.isAppInForeground());
        controller.destroy();
        assertNull(application.currentActivity);
    }

    @Test
    public void cardsHandedBackAsJsonAreKeptAsCards() {
        FirstFuelApplication application = FirstFuelApplication.getInstance();
        application.setPaymentCard("{\"cardType\":\"VISA\",\"cardId\":\"c1\"}");
        assertEquals("VISA", application.getSelectedCard().getCardType());
        application.setPaymentCard(null);
        assertNull(application.getSelectedCard());

        assertNull(application.getDefaultPaymentCard());
        application.setDefaultCardJson("{\"cardId\":\"c2\",\"accountType\":\"PAYPAL\"}");
        assertEquals("PAYPAL", application.getDefaultPaymentCard().getAccountType());
        assertEquals("c2", application.getDefaultPaymentCard().getCardId());
    }
}
