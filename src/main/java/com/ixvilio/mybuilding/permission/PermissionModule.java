/*
 * Reports location and Bluetooth status to JavaScript as fixed string codes, and opens the system
 * settings screens where the user can change them. Both status checks resolve their Promise with
 * UNKNOWN when the state cannot be read. The two settings methods start activities from the
 * application context and return nothing.
 */
package com.ixvilio.mybuilding.permission;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class PermissionModule extends ReactContextBaseJavaModule {

  private static final String CLASS = "PermissionModule";
  /**
   * Shared fallback code for both the location and the Bluetooth checks.
   */
  private static final String UNKNOWN = "UNKNOWN";

  // location specific
  private static final String ALWAYS = "ALWAYS";
  private static final String DENIED = "DENIED";

  // ble specific
  private static final String ENABLED = "ENABLED";
  private static final String DISABLED = "DISABLED";

  public PermissionModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return CLASS;
  }

  @ReactMethod
  public void openPermissionSettings() {
    try {
        Intent i = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getReactApplicationContext().getPackageName(), null)
        );
        // Started from the application context, so it needs NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(i);
      } catch (Error error) {
      Log.e(CLASS, error.getMessage());
    }
  }

  @ReactMethod
  public void openBLESettings() {
    try {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        // The package name is sent under both the plain "app_package" key and
        // Settings.EXTRA_APP_PACKAGE, together with the app's uid.
        intent.putExtra("app_package", getReactApplicationContext().getPackageName());
        intent.putExtra("app_uid", getReactApplicationContext().getApplicationInfo().uid);

        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getReactApplicationContext().getPackageName());
        getReactApplicationContext().startActivity(intent);
      } catch (Error error) {
      Log.e(CLASS, error.getMessage());
    }
  }


  @ReactMethod
  public void checkLocationPermission(Promise promise) {
    try {
      // Same mapping as in ConfigModule: GRANTED gives ALWAYS and DENIED gives DENIED. Any
      // exception resolves UNKNOWN instead of rejecting.
      int permissionCheck = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
      String res = UNKNOWN;
      switch (permissionCheck) {
        case PackageManager.PERMISSION_GRANTED:
          res = ALWAYS;
          break;
        case PackageManager.PERMISSION_DENIED:
          res = DENIED;
          break;
      }
      promise.resolve(res);
    } catch (Exception e) {
      Log.e("geolocation", "unable to get permission status", e);
      promise.resolve(UNKNOWN);
    }
  }

  @ReactMethod
  public void checkBLEPermission(Promise promise) {
    WritableMap permissionMap = Arguments.createMap();
    String permission = UNKNOWN;
    String enabling = UNKNOWN;
    try {
        // permission becomes ALWAYS whenever a default adapter exists; no runtime permission is
        // queried. A device without Bluetooth leaves both fields UNKNOWN.
        BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        if (BA != null) {
            permission = ALWAYS;
            if (BA.isEnabled()) {
                enabling = ENABLED;
            } else {
              enabling = DISABLED;
            }
        }
    } catch (Exception e) {
        // Values set before a throw are kept. If isEnabled throws, for example, the result is
        // permission ALWAYS with enabling UNKNOWN.
        Log.e("geolocation", "unable to get permission status", e);
    }

    permissionMap.putString("permission", permission);
    permissionMap.putString("enabling", enabling);
    // Resolves a map such as {permission: "ALWAYS", enabling: "DISABLED"}; this method never
    // rejects.
    promise.resolve(permissionMap);
  }

}
