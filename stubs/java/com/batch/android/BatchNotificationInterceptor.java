// Stand-in for the Batch SDK (push and user-data service; not served here): lets the app change a push's notification before it is posted.
package com.batch.android;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public abstract class BatchNotificationInterceptor {
    public NotificationCompat.Builder getPushNotificationCompatBuilder(Context context, NotificationCompat.Builder builder,
                                                                       Bundle pushIntentExtras, int notificationId) {
        return builder;
    }
}
