/*
 * Handles Firebase Cloud Messaging callbacks. A token refresh is logged and passed to
 * sendRegistrationToServer. An incoming message has its sender and any data payload logged. A
 * message with a notification payload also posts a system notification carrying its body, and
 * tapping it opens ZoomProMainActivity. Data-only messages post nothing.
 */
package com.galsalin.zpro.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProMainActivity;

public class DeviceTokenService extends FirebaseMessagingService {

    /**
     * Tag for every log call in this service; the canonical name gives the fully qualified class
     * name.
     */
    public static final String TAG = DeviceTokenService.class.getCanonicalName();

    /**
     * The messaging library calls this when it issues a new registration token for the device.
     */
    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "Info: Device Token Refreshed.");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.i(TAG, "Info: Sending Device Token to FB Server");
    }

    /*
    * Handle Message is received when the app is in 'Foreground' Mode
    * */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The data map is only logged here; only the notification branch below posts anything
            // to the user.
            Log.d(TAG, "Info: Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Info: Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The body becomes the content text of the posted notification; the title is always
            // the fixed "ZUUM Pro Alert".
            showNotification(remoteMessage.getNotification().getBody());

        }
    }

    /**
     * Builds the notification and its tap intent, makes sure the channel exists on API 26 and
     * above, then posts it.
     */
    private void showNotification(String notifyBody) {
        Intent i = new Intent(this, ZoomProMainActivity.class);
        // CLEAR_TOP means that if the main activity is already in the task, the activities above
        // it are removed and it comes to the front instead of being stacked again.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent be sent only once, so the notification opens the
        // activity a single time.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                i, PendingIntent.FLAG_ONE_SHOT);


        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id here must match the channel created below; below API 26 the id is
        // ignored.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "fcm_default_channel")
                        .setSmallIcon(R.drawable.ic_zpro_notification)
                        .setContentTitle("ZUUM Pro Alert")
                        .setContentText(notifyBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pi);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Device supports the Oreo version or above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change it, so repeating this for
            // every message is harmless.
            NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is always 0, so each new alert replaces the one still on screen instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
