package com.talrino.nourish.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.math.ReminderHelper;

/**
 * Receives Firebase pushes and shows them as notifications.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Without a notification title the app name is used; without a notification
        // body the data block's `body` is used. Blank bodies show nothing.
        String title = (notification != null && notification.getTitle() != null)
            ? notification.getTitle()
            : getString(R.string.app_name);
        String conversationPreview = (notification != null && notification.getBody() != null)
            ? notification.getBody() : message.getData().getOrDefault("body", null);
        // A missing body and one made only of whitespace, including an empty one, both return here
        // before any channel or intent is set up.
        if (conversationPreview == null
            || conversationPreview.codePoints().allMatch(Character::isWhitespace)) {
            return;
        }

        // The channel is set up before anything is posted to it.
        ReminderHelper.createReminderChannel(this);

        // The data block's `open` value is handed to MainActivity.
        String open = message.getData().getOrDefault("open", null);
        Intent launch = new Intent(this, MainActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("open", open);
        // The notification ID is also the request code, so each notification keeps its own
        // PendingIntent and `open` extra. The modulo keeps the ID in 0 to Integer.MAX_VALUE - 1, so
        // pushes in different milliseconds get distinct IDs and do not replace each other. On
        // Android 12 and later, one of IMMUTABLE or MUTABLE must be given.
        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        PendingIntent content = PendingIntent.getActivity(this, notificationId, launch,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(this, "donekind_fitness_reminders")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(conversationPreview)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(conversationPreview))
                .setAutoCancel(true)
                .setContentIntent(content);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }

    @Override
    public final void onNewToken(String token) {
        // Called when Firebase issues a new token. The application context is passed, not the
        // service.
        ReminderHelper.registerPushToken(getApplicationContext(), token);
    }
}
