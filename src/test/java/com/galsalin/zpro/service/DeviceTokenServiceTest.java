/*
 * Checks how DeviceTokenService handles incoming messages. A message with only data shows no
 * notification, while one with a notification body shows that text and opens ZoomProMainActivity
 * when tapped.
 */
package com.galsalin.zpro.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galsalin.zpro.ZoomProMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenServiceTest {

    /** Delivers a message as the messaging service does; returns the notifications shown. */
    private List<Notification> deliver(Intent message) {
        // Each call builds a new service instance, but notifications are read from the
        // NotificationManager, which all calls share.
        DeviceTokenService service = Robolectric.buildService(DeviceTokenService.class,
                message.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1).get();
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void notificationMessageIsShownAndOpensMap_dataOnlyShowsNone() {
        // The "ride" extra is plain data with no notification fields.
        assertEquals(0, deliver(new Intent().putExtra("from", "zuum").putExtra("ride", "1601")).size());

        List<Notification> shown = deliver(new Intent().putExtra("from", "zuum")
                .putExtra("notification_body", "New service request"));
        // The manager still holds the first call's notifications, so a count of 1 confirms that
        // the data-only message added none.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("New service request", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ZoomProMainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
