/*
 * Exposes build, device and locale facts to JavaScript as module constants, and offers bridge
 * methods to switch language, check the SIM, end or restart the process, open a mailto link and
 * read the fine-location permission. Each method works on its own against the shared
 * ReactApplicationContext. Results go back through Promises as strings rather than booleans or
 * rejections.
 */
package com.ixvilio.mybuilding.config;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixvilio.mybuilding.BuildConfig;
import com.ixvilio.mybuilding.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConfigModule extends ReactContextBaseJavaModule {

  private  static final String CLASS = "ConfigModule";

    public ConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {
        // A new map is built on each call. CODEPUSH_KEY is read from a string resource rather than
        // from BuildConfig, and HAS_NOTCH is a fixed false.
        final Map<String, Object> constants = new HashMap<String, Object>();
        constants.put("ENV", BuildConfig.ENV);
        constants.put("CODEPUSH_KEY", getReactApplicationContext().getResources().getString(R.string.androidDeploymentKeyCodePush));
        constants.put("VERSION", BuildConfig.VERSION_NAME);
        constants.put("VERSION_CODE", BuildConfig.VERSION_CODE);
        constants.put("DEBUG", BuildConfig.DEBUG);
        constants.put("MODEL", Build.MANUFACTURER + " " + Build.MODEL);
        constants.put("SYSTEM_OS", "Android " + Build.VERSION.RELEASE);
        constants.put("LOCALE", getReactApplicationContext().getResources().getConfiguration().locale.toString());
        constants.put("HAS_NOTCH", false);
        return constants;
    }

  @ReactMethod
  public void updateLanguage(String localeName) {
    Resources res = getReactApplicationContext().getResources();
    // localeName sets only the language part, so "fr" gives locale fr with no country. setDefault
    // changes the process-wide default, and the new Configuration carries only this locale into
    // the resources.
    Locale locale = new Locale(localeName);
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.setLocale(locale);
    res.updateConfiguration(config, res.getDisplayMetrics());
  }

  @ReactMethod
  public void hasSIMCard(Promise p) {
    TelephonyManager telMgr = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    // Any state other than ABSENT, such as UNKNOWN or PIN_REQUIRED, reports "true"; the result is
    // a string, not a boolean.
    String hasSim = (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) ? "false" : "true";
    p.resolve(hasSim);
  }

  @ReactMethod
  public void exitApp() {
    // Kills this process directly, so no lifecycle callbacks run.
    int pid = Process.myPid();
    Process.killProcess(pid);
  }

  @ReactMethod
  public void restart() {
      _restart();
  }
  private void _restart() {
    Intent mStartActivity = getReactApplicationContext().getPackageManager().getLaunchIntentForPackage(getReactApplicationContext().getPackageName());
    // Fixed request code: with FLAG_CANCEL_CURRENT, a second restart cancels the earlier pending
    // intent and issues a new one.
    int mPendingIntentId = 123456;
    PendingIntent mPendingIntent = PendingIntent.getActivity(getReactApplicationContext(), mPendingIntentId,
            mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager mgr = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);

    if(mgr != null){
      // The RTC alarm fires 100 ms from now to relaunch the launcher activity. If no AlarmManager
      // is returned, the process still exits below without a relaunch.
      mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
    }

    System.exit(0);
  }

  @ReactMethod
  public void mailto(String url, Promise promise) {
    try {
      Intent emailClient = new Intent(Intent.ACTION_VIEW);
      emailClient.setData(Uri.parse("mailto"+url.substring(6)));
      emailClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getReactApplicationContext().startActivity(emailClient);
      promise.resolve("true");
    } catch (Exception e) {
      Log.e("QRCODE", "invadid mailto URL: " + url, e);
      promise.resolve("false");
    }
  }

  @ReactMethod
  public void geolocationAuthorizationStatus(Promise promise) {
    try {
        int permissionCheck = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        String res = "UNKNOWN";
        // UNKNOWN stays only if the result matches neither constant. Any exception also resolves
        // UNKNOWN, so the promise is never rejected.
        switch (permissionCheck) {
          case PackageManager.PERMISSION_GRANTED:
            res = "ALWAYS";
            break;
          case PackageManager.PERMISSION_DENIED:
            res = "DENIED";
            break;
        }
      promise.resolve(res);
    } catch (Exception e) {
      Log.e("geolocation", "unable to get permission status", e);
      promise.resolve("UNKNOWN");
    }
  }

}
