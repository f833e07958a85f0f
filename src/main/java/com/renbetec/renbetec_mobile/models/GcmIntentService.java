/*
 * Turns incoming Google Cloud Messaging intents into system notifications. onHandleIntent runs on
 * the IntentService worker thread and classifies the message type. It passes a text, plus an
 * optional URL for normal messages, to showNotification, which builds the notification and posts
 * it. The wake lock held by the WakefulBroadcastReceiver is released at the end of every handled
 * intent.
 */
package com.renbetec.renbetec_mobile.models;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.main.HomeActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this id, so a new one replaces the one still showing.
     */
    public static final int NOTIFICATION_ID = 1;
    // Android 8 and later show a notification only in a channel.
    public static final String CHANNEL_ID = "push";
    public NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * The tap intent always targets HomeActivity. A URL only adds ACTION_VIEW and the parsed URI
     * as the intent's data.
     */
    public final void showNotification(String msg, String url) {
        // Show the Push Notifications
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomeActivity.class);
        if (url!=null) {
            intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
        }
        // Produce PendingIntent
        // (Android 12 and later require its mutability to be given.)
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Notification channels exist only from Android 8. Creating a channel whose id already
        // exists leaves it unchanged, so calling this for every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "RenbeTec", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.blownow_02)
            .setContentTitle("RenbeTec")
            .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
            .setContentText(msg);
        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }



    @Override
    public void onHandleIntent(Intent intent) {
        // extras is assumed non-null, because isEmpty is called on it below.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras produce no notification but still release the wake lock below.
        // Message types other than the three checked are ignored.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message types are ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                showNotification("Send error: " + extras.toString(), null);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                showNotification("Deleted messages on server: " + extras.toString(), null);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Normal messages carry their text under "message" and an optional link under
                // "url". Error and deleted types show the string form of the extras instead.
                showNotification(extras.getString("message"), extras.getString("url"));
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
