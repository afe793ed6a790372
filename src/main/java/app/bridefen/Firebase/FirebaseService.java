/*
 * Turns each incoming Firebase data message into a system notification that opens a URL when
 * tapped. The title and text come from the message's title and body fields, and the target comes
 * from its url field. A missing url falls back to the app's base URL string resource. One
 * time-derived number serves as both the PendingIntent request code and the notification ID, so
 * messages arriving in different seconds stay as separate notifications. On Android O and later
 * the channel is registered before posting, because there a notification needs a registered
 * channel to be shown.
 */
package app.bridefen.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import app.bridefen.R;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    // Messages that carry only a notification payload and no data map are skipped here.
    if (remoteMessage.getData().size() > 0) {

      Map<String, String> data = remoteMessage.getData();
      String title = data.get("title");
      String message = data.get("body");
      String targetUrl = data.get("url");
      if (targetUrl == null) {
        targetUrl = getString(R.string.url0);
      }
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // Seconds since the epoch; for example 1,700,000,000,123 ms gives 1,700,000,000. Two
      // messages within the same second share the ID, so the second replaces the first.
      int not_nu = (int) (System.currentTimeMillis() / 1000L);
      PendingIntent pdintent = PendingIntent.getActivity(this, not_nu, intent, 0);

      String CHANNEL_ID = getString(R.string.default_notification_channel_id);

      Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
      mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.bola));
      mBuilder.setSmallIcon(R.drawable.notification_icon1);
      mBuilder.setContentTitle(title);
      mBuilder.setContentText(message);
      mBuilder.setContentIntent(pdintent);
      NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
      notiStyle.bigText(message);
      mBuilder.setStyle(notiStyle);
      mBuilder.setSound(soundUri);
      mBuilder.setAutoCancel(true);
      mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
      mBuilder.setContentIntent(pdintent);
      NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // Registering an existing channel ID again does not change its importance, so repeating
        // this call on every message is harmless.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "canal", NotificationManager.IMPORTANCE_HIGH);
        mNotificationManager.createNotificationChannel(channel);
      }

      mNotificationManager.notify(not_nu, mBuilder.build());

    }
  }

  @Override
  public void onNewToken(String token) {

  }
}
