// Stand-in for the Batch SDK (push and user-data service; not served here): its configuration, life cycle, pushes and user data. The saved user data and
// tracked events stay in Batch.User where a run can read them; Push.deliver is the entry point
// through which a run hands in a push that the service delivers.
package com.batch.android;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Batch {
    private static Config config;
    private static Activity startedActivity;

    private Batch() {
    }

    public static void setConfig(Config newConfig) {
        config = newConfig;
    }

    public static Config getConfig() {
        return config;
    }

    public static void onStart(Activity activity) {
        startedActivity = activity;
    }

    public static void onStop(Activity activity) {
        startedActivity = null;
    }

    public static void onDestroy(Activity activity) {
        startedActivity = null;
    }

    /** The activity Batch is started in, or null when it is stopped. */
    public static Activity getStartedActivity() {
        return startedActivity;
    }

    /** The user's saved data. */
    public static final class UserData {
        public String identifier;
        public String language;
        public String region;
        public final Map<String, Object> attributes = new HashMap<>();
        public final Map<String, Set<String>> tags = new HashMap<>();
    }

    public static final class User {
        static final UserData data = new UserData();
        private static final List<Object[]> trackedEvents = new ArrayList<>();
        private static final String installationID = UUID.randomUUID().toString();

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        public static UserData getSavedData() {
            return data;
        }

        public static void trackEvent(String name, String label, BatchEventData data) {
            trackedEvents.add(new Object[] {name, label, data.getData()});
        }

        /** Each tracked event as {name, label, data}. */
        public static List<Object[]> getTrackedEvents() {
            return trackedEvents;
        }

        public static String getInstallationID() {
            return installationID;
        }
    }

    public static final class Push {
        private static final String CHANNEL_ID = "batch_default";
        private static BatchNotificationInterceptor interceptor;
        private static int lastNotificationId;

        private Push() {
        }

        public static void setNotificationInterceptor(BatchNotificationInterceptor notificationInterceptor) {
            interceptor = notificationInterceptor;
        }

        /** What a push service gave this install; none here. */
        public static String getLastKnownPushToken() {
            return null;
        }

        /**
         * Entry point: the service delivers a push with these extras ("title", "msg", "com.batch").
         * Once a config is set, it is posted as a notification built through the interceptor; the
         * notification's id is returned, or -1 when nothing is posted.
         */
        public static int deliver(Context context, Bundle extras) {
            if (config == null) {
                return -1;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
            int id = ++lastNotificationId;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(extras.getString("title"))
                    .setContentText(extras.getString("msg"))
                    .setAutoCancel(true);
            if (interceptor != null) {
                builder = interceptor.getPushNotificationCompatBuilder(context, builder, extras, id);
            }
            manager.notify(id, builder.build());
            return id;
        }
    }
}
