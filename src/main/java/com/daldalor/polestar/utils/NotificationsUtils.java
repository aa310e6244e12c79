package com.daldalor.polestar.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * Builds the notifications of the Polestar services.
 */
public class NotificationsUtils {

    public static class NotificationAction {
        private final int icon;
        private final String title;
        private final PendingIntent intent;

        public NotificationAction(int icon, String title, PendingIntent intent) {
            this.icon = icon;
            this.title = title;
            this.intent = intent;
        }
    }

    /**
     * A notification on the given channel (none before API 26), with the app's icon, opening
     * contentIntent when it is given, and a button for each action.
     */
    public static Notification createNotification(Context context, String title, String text, NotificationChannel channel,
                                                  boolean autoCancel, PendingIntent contentIntent, List<NotificationAction> actions) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel != null ? channel.getId() : "")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(autoCancel)
                .setContentIntent(contentIntent);
        for (NotificationAction action : actions) {
            builder.addAction(action.icon, action.title, action.intent);
        }
        return builder.build();
    }
}
