/*
 * Runs as a foreground service whose only job is to keep a notification posted while geofencing is
 * active. PolestarGeofence starts and stops it. onCreate makes a silent notification channel on
 * Android O and later. Each start command posts a notification carrying one stop action, which
 * broadcasts the intent that PoleStarModule's receiver turns into stopGeofencing.
 */
package com.daldalor.polestar.geofence;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.daldalor.polestar.R;
import com.daldalor.polestar.utils.NotificationsUtils;

import java.util.ArrayList;
import java.util.List;

public class PoleStarGeofenceService extends Service {

    private String TAG = this.getClass().getSimpleName();
    private NotificationManager mNotificationManager;
    private NotificationChannel mChannel = null;

    /**
     * Passed to startForeground, which needs a non-zero id. Repeated start commands reuse it, so
     * they replace one notification rather than adding more.
     */
    private static final int NOTIF_ID = 1;
    /**
     * Identifies this PendingIntent among the app's broadcasts.
     */
    private static final int REQUEST_CODE = 7;
    private static final String NOTIFICATION_CHANNEL_ID = "POLESTAR_CHANNEL";

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Below that, mChannel stays null and is
        // passed as null to createNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.geofencing_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(getString(R.string.geofencing_description));
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // The action must equal the IntentFilter string in PoleStarModule, and the true extra is
        // what makes that receiver call stopGeofencing.
        Intent intent = new Intent("POLESTAR_GEOFENCING_RECEIVER");
        intent.putExtra("STOP_GEOFENCING", true);
        List<NotificationsUtils.NotificationAction> notificationActions = new ArrayList<>();
        PendingIntent pintent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, 0);
        NotificationsUtils.NotificationAction notificationAction = new NotificationsUtils.NotificationAction(R.drawable.ic_stop_polestar, getString(R.string.stop_geofence), pintent);
        notificationActions.add(notificationAction);

        Notification mNotification = NotificationsUtils.createNotification(this, getString(R.string.geofencing_title), getString(R.string.geofencing_description), mChannel, false, null, notificationActions);
        // This runs on every start command, so a service launched through startForegroundService
        // enters the foreground promptly, as Android requires.
        startForeground(NOTIF_ID, mNotification);

        // If the system kills the service, it is not recreated; the next startService call from
        // PolestarGeofence recreates it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }
}
