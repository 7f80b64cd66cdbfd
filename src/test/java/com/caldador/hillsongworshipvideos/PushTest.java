/*
 * Checks the push path end to end: a data message handed to MyFirebaseMessagingService posts a
 * notification whose content intent, started through ActivitySplash, reaches MainActivity with the
 * message's data as extras. The second test covers a message without a body.
 */
package com.caldador.hillsongworshipvideos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.caldador.hillsongworshipvideos.Activities.ActivitySplash;
import com.caldador.hillsongworshipvideos.Activities.MainActivity;
import com.caldador.hillsongworshipvideos.Messaging.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    @Test
    public void pushPostsNotificationThatOpensTheAppWithItsData() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("type", "1");
        data.put("title", "New song");
        data.put("value", "PL_new");
        // The service is built through Robolectric so it has a context to post from, and the
        // message is delivered by calling onMessageReceived directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", "A new song is up", data));

        Context app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // The notification's title is the app name, and the message body becomes its text.
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new song is up", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping opens the splash screen rather than MainActivity, so the data has to pass
        // through the splash to reach the main screen.
        assertEquals(ActivitySplash.class.getName(), open.getComponent().getClassName());

        Activity main = follow(start(ActivitySplash.class, open));
        assertEquals(MainActivity.class, main.getClass());
        // type, title and value arrive unchanged as string extras on MainActivity's intent.
        assertEquals("1", main.getIntent().getStringExtra("type"));
        assertEquals("New song", main.getIntent().getStringExtra("title"));
        assertEquals("PL_new", main.getIntent().getStringExtra("value"));
    }

    @Test
    public void aDataOnlyPushShowsItsTitle() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "1");
        data.put("title", "New song");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", null, data));

        Context app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // With a null body the notification text falls back to the data's title.
        assertEquals("New song", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
