/*
 * Turns Firebase data messages into system notifications and keeps the app's stored push token
 * current. onMessageReceived reads "subject" and "message" from the data payload and logs the
 * sender metadata. It posts a notification through showNotification only when both values are
 * non-empty. On the way, it sets a flag on the application singleton for the first "Vat Receipt"
 * push. onNewToken writes each refreshed token into the same application object as its device
 * identifier.
 */
package com.obrelia.mpl.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.utils.Logger2;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMListenerService extends FirebaseMessagingService {

    private void showNotification(final String messageBody, final String subject) {
        Intent intent = new Intent(FCMListenerService.this, MplBaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Truncating the millisecond clock to int gives a value that differs between calls a
        // millisecond apart. It serves as both the PendingIntent request code and the notification
        // id at notify, so each push shows separately instead of replacing the previous one.
        final int requestID = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(FCMListenerService.this, requestID,
                intent, PendingIntent.FLAG_ONE_SHOT);


        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String notificationSubject = "";
        if (!TextUtils.isEmpty(subject)) {
            notificationSubject = subject;
        }
        int notificationIcon = R.drawable.app_small_icon;
        // The match ignores case, so "VAT RECEIPT" also gets the email small icon, while the large
        // icon below stays the app icon for every subject.
        if (!TextUtils.isEmpty(subject) && subject.equalsIgnoreCase("Vat Receipt")) {
            notificationIcon = R.drawable.email_icon;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_small_icon);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels only exist from Android O. The builder below must read the same channel id
        // string, or the notification would target a channel that was never created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(Sydalio.getStringNoDefaultValue(FCMListenerService.this, R.string.notification_channel_id),
                    Sydalio.getStringNoDefaultValue(FCMListenerService.this, R.string.notification_name), importance);
            notificationChannel.setDescription("MY_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FCMListenerService.this, Sydalio.getStringNoDefaultValue(FCMListenerService.this, R.string.notification_channel_id))
                .setSmallIcon(notificationIcon)
                .setLargeIcon(bitmap)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // onMessageReceived only calls this method with a non-empty subject, so the title is set
        // on that path.
        if (!TextUtils.isEmpty(notificationSubject)) {
            notificationBuilder.setContentTitle(notificationSubject);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setFullScreenIntent(null, false);
        }

        // BigTextStyle lets a long message expand past the single collapsed line that
        // setContentText shows.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle(notificationBuilder).bigText(messageBody));


        notificationManager.notify(requestID, notificationBuilder.build());

    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);



        Logger2.log("fcm", (Object) "onMessageReceived");


        String subject = "";
        String notificationMessage = "";
        // With a null message or null data, subject and message stay empty, and the check below
        // then suppresses the notification.
        if (remoteMessage != null && remoteMessage.getData() != null) {
            if (!TextUtils.isEmpty(remoteMessage.getFrom())) {
                Logger2.log("NOTIFICATION_FROM", (Object) remoteMessage.getFrom());
            }

            if (!TextUtils.isEmpty(remoteMessage.getCollapseKey())) {
                Logger2.log("NOTIFICATION_CollapseKey", (Object) remoteMessage.getCollapseKey());
            }

            if (!TextUtils.isEmpty(remoteMessage.getMessageType())) {
                Logger2.log("NOTIFICATION_MessageType", (Object) remoteMessage.getMessageType());
            }

            Map<String, String> data = remoteMessage.getData();
            if (data != null && data.size() > 0 && data.containsKey("subject")) {
                // String.valueOf turns a present key with a null value into the text "null", which
                // passes the emptiness check. The message field uses the raw value, so a null
                // there stays null and is rejected below.
                subject = String.valueOf(data.get("subject"));
                Logger2.log("NOTIFICATION_SUBJECT", (Object) subject);
            }
            if (data != null && data.size() > 0 && data.containsKey("message")) {
                notificationMessage = data.get("message");
                Logger2.log("NOTIFICATION_Message", (Object) notificationMessage);
            }
        }
        // Both fields are required: a push carrying only a message is logged but never shown.
        if (!TextUtils.isEmpty(notificationMessage) && !TextUtils.isEmpty(subject)) {

            // Remember the first VAT receipt push until the app handles it
            if(subject.equalsIgnoreCase("Vat Receipt") && ! FirstFuelApplication.getInstance().isVatReceiptPushReceived()) {
                Logger2.log("pushSubject", (Object) subject);
                Logger2.log("pushMessage", (Object) notificationMessage);
                FirstFuelApplication.getInstance().setVatReceiptPushReceived(true);
            }

            showNotification(notificationMessage, subject);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger2.log("fcm_Refreshed_token:", (Object) s);
        // Each rotation overwrites the previously stored identifier with the new token.
        FirstFuelApplication.getInstance().setDeviceIdentifier(s);
    }
}
