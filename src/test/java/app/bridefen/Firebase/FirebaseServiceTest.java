/*
 * Checks, under Robolectric, how FirebaseService turns an incoming data message into a
 * notification. notify builds the message and feeds it to a freshly set-up service. It then takes
 * the first active notification and returns the Intent saved in its content PendingIntent, which
 * is the Intent a tap would fire. manager returns the app's NotificationManager, so each test can
 * inspect posted notifications and channels.
 */
package app.bridefen.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridefen.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    static Intent notify(RemoteMessage.Builder message) {
        Robolectric.setupService(FirebaseService.class).onMessageReceived(message.build());
        // Index 0 requires that at least one notification was posted. The no-data test, which
        // expects none, therefore cannot use notify and calls onMessageReceived itself.
        Notification notification = manager().getActiveNotifications()[0].getNotification();
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void dataMessageBecomesANotificationThatOpensItsUrl() {
        Intent tap = notify(new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("title", "Promoção").addData("body", "Só hoje").addData("url", "https://example.com/promo"));
        Notification notification = manager().getActiveNotifications()[0].getNotification();
        assertEquals("Promoção", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Só hoje", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Só hoje", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("default", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager().getNotificationChannel("default").getImportance());
        // Auto-cancel removes the notification from the shade once it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.com/promo", tap.getDataString());
        // Together these flags open the URL in a fresh task and clear any task the app already
        // had.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void messageWithoutUrlOpensTheSite() {
        Intent tap = notify(new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("title", "Oi").addData("body", "Novidades"));
        // With no url key in the data, the tap falls back to the site's root URL.
        assertEquals("https://example.com/", tap.getDataString());
    }

    @Test
    public void messageWithoutDataPostsNothing() {
        Robolectric.setupService(FirebaseService.class).onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com").build());
        // A message built with no data keys must leave the notification list empty.
        assertEquals(0, manager().getActiveNotifications().length);
    }
}
