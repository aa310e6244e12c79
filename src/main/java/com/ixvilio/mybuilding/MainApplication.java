/*
 * Holds the single ReactNativeHost that MainActivity and the tests reach through
 * getReactNativeHost. The package list decides which native modules and components JavaScript can
 * use. On creation, the app also registers the notification channel that geonotifications are
 * posted on.
 */
package com.ixvilio.mybuilding;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.daldalor.polestar.PoleStarPackage;
import com.daldalor.rn.batch.RNBatchPackage;
import com.daldalor.rn.visioglobe.VisioglobePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Gives MainActivity its React host, with the app's own modules and the native libraries it ships.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * Created once with the application, so every caller of getReactNativeHost gets the same host
   * and its instance manager.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // Adding a package here is what exposes its modules to JavaScript; the tests look modules up
      // through this same host.
      return Arrays.<ReactPackage>asList(
              new MyBuildingPackage(),
              new PoleStarPackage(),
              new RNBatchPackage(),
              new VisioglobePackage(),
              new SplashScreenReactPackage()
      );
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // NotificationModule posts on this channel; from Android 8 a notification without one is dropped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel id must match the one NotificationModule posts to; creating a channel that
      // already exists only updates it, so repeating this is harmless.
      getSystemService(NotificationManager.class).createNotificationChannel(
              new NotificationChannel("geonotifications", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }
  }
}
