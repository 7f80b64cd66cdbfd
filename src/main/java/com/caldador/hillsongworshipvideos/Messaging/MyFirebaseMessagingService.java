/*
 * Receives Firebase Cloud Messaging messages and shows each one as a system notification that
 * opens ActivitySplash. onMessageReceived copies the data payload's type, title and value into
 * fields and then calls sendNotification, which reads those same fields to fill the launch
 * intent's extras. The fields therefore carry state between the two calls, and each message
 * overwrites them. The shown text is the notification body when a notification payload exists, and
 * otherwise the data title.
 */
package com.caldador.hillsongworshipvideos.Messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.TaskStackBuilder;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.caldador.hillsongworshipvideos.Activities.ActivitySplash;
import com.caldador.hillsongworshipvideos.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static String TAG="god_channel_ethiopia";
    /**
     * These three fields are set by onMessageReceived and read by sendNotification for the same
     * message. A key that is absent from the data map leaves the field null, because Map.get
     * returns null.
     */
    private String type;
    private String title;
    private String value;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // getNotification() is null for data-only messages.
        if (remoteMessage.getNotification() != null)
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());


        Log.d(TAG, "Data : " + remoteMessage.getData().toString());

        try {
            type=remoteMessage.getData().get("type");
            title=remoteMessage.getData().get("title");
            value=remoteMessage.getData().get("value");
        }
        catch (Exception e)
        {

        }
        // The text comes from the notification payload, or for a data-only message from its title.
        sendNotification(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : title);
    }
    /**
     * The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so a newer message's extras
     * replace those in any earlier pending intent for ActivitySplash.
     */
    private void sendNotification(String text) {
        Log.i("TestingFire",text);
        Intent intent = new Intent(this, ActivitySplash.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("title", title);
        bundle.putString("value", value);
        intent.putExtras(bundle);
        // CLEAR_TOP removes activities above an existing ActivitySplash in the task, so a tap
        // returns to a single splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,channelId)
                        .setSmallIcon(R.mipmap.ic_app_round)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification is posted with id 0, so each new message replaces the previous one on
        // screen instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * This variant sends open_type 1 and uses the text as both title and description. It builds a
     * back stack from ActivitySplash's declared parent, uses channel "CHANNEL_ID", and keeps the
     * notification after a tap because auto-cancel is false.
     */
    private void sendNotification1(String text) {
        Log.i("TestingFire",text);
        Intent intent = new Intent(this, ActivitySplash.class);
        Bundle bundle = new Bundle();
        bundle.putInt("open_type", 1);
        bundle.putString("title", text);
        bundle.putString("description", text);
        intent.putExtras(bundle);
        // Together with CLEAR_TOP, SINGLE_TOP delivers the intent to an ActivitySplash already on
        // top through onNewIntent instead of creating a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the intent that starts the specific Activity to the top of the stack
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "CHANNEL_ID";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_app_round)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(text)
                        .setAutoCancel(false)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // This uses the same id 0 as sendNotification, so a notification from either method
        // replaces one from the other.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
