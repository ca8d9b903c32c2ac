/*
 * Drives FCMListenerService directly with RemoteMessage objects and new tokens. Results are read
 * from Robolectric's shadow NotificationManager and from FirstFuelApplication. A data message with
 * both a subject and a message becomes one notification, titled and worded from those fields,
 * whose tap opens MplBaseActivity; a message missing either field posts nothing. The subject "VAT
 * receipt" also sets the application's VAT-receipt flag and uses the email icon. onNewToken keeps
 * the token as the device identifier.
 */
package com.obrelia.mpl.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.activity.MplBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages and push tokens, as Firebase hands them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class FCMListenerServiceTest {

    /**
     * setupService creates the service and runs onCreate; JUnit builds a new test instance per
     * method, so each test gets its own service.
     */
    private final FCMListenerService service = Robolectric.setupService(FCMListenerService.class);

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushWithSubjectAndMessageShowsANotificationThatOpensTheShell() {
        // The builder's argument is the message's to address; the test supplies only the two data
        // entries, subject and message.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("subject", "Your receipt").addData("message", "Thank you for fuelling").build());

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Your receipt", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Thank you for fuelling", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the PendingIntent behind the notification's content intent, so
        // its target class can be checked.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MplBaseActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aPushWithoutSubjectOrMessageShowsNothing() {
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "No subject").build());
        // Both messages, each missing one field, are sent before the check, so neither may post a
        // notification.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("subject", "No message").build());

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aVatReceiptPushIsRememberedAndGetsTheMailIcon() {
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("subject", "VAT receipt").addData("message", "Your VAT receipt is ready").build());

        assertTrue(FirstFuelApplication.getInstance().isVatReceiptPushReceived());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The small icon is compared by resource id, so it must be built from a drawable resource.
        assertEquals(com.obrelia.mpl.R.drawable.email_icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void aNewPushTokenIsStored() {
        service.onNewToken("token-1");

        // onNewToken writes into the application instance, so that instance must exist.
        assertNotNull(FirstFuelApplication.getInstance());
        assertEquals("token-1", FirstFuelApplication.getInstance().getDeviceIdentifier());
    }
}
