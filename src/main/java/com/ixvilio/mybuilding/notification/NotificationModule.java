/*
 * Posts a local notification that opens a given URL, in any activity able to view it, when tapped.
 * The large icon is the app's launcher icon, with the ic_calendar drawable as a fallback if the
 * package lookup fails.
 */
package com.ixvilio.mybuilding.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixvilio.mybuilding.R;

public class NotificationModule extends ReactContextBaseJavaModule {
  private static final String CLASS = "NotificationModule";

  public NotificationModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return CLASS;
  }

  @ReactMethod
  public void showLocalNotification(String title, String body, String url) {
      // Fallback icon, kept only when getApplicationIcon throws.
      Drawable appIcon = ContextCompat.getDrawable(getReactApplicationContext(), R.drawable.ic_calendar);

      try {
          appIcon = getReactApplicationContext().getPackageManager().getApplicationIcon(getReactApplicationContext().getPackageName());
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }

      Bitmap icon = ((BitmapDrawable)appIcon).getBitmap();

      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);

      // Only notify if some activity can handle the URL.
      if (intent.resolveActivity(getReactApplicationContext().getPackageManager()) != null) {
          // The request code is the current time truncated to int, so successive calls ask for
          // separate PendingIntents rather than one shared code.
          PendingIntent pendingIntent = PendingIntent.getActivity(getReactApplicationContext(), (int) System.currentTimeMillis(), intent, 0);

          // Posted on channel id "geonotifications". Auto-cancel removes the notification once it
          // is tapped.
          NotificationCompat.Builder speNotification =
                  new NotificationCompat.Builder(getReactApplicationContext(), "geonotifications")
                          .setLargeIcon(icon)
                          .setSmallIcon(R.drawable.ic_calendar)
                          .setContentIntent(pendingIntent)
                          .setContentTitle(title)
                          .setContentText(body)
                          .setAutoCancel(true);

          speNotification.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
          NotificationManager manager = (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
          // Fixed id 0: each new notification replaces the previous one, so this method leaves at
          // most one of its notifications visible.
          manager.notify(0, speNotification.build());
      }
  }
}
