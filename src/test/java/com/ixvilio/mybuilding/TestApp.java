/*
 * Test helpers that start MainActivity and reach into the running React Native instance for its
 * context, native modules, JavaScript events and current activity. They build bridge maps and
 * arrays as JavaScript would pass them. They register fake intent handlers with Robolectric's
 * package manager and drain the main looper. Everything after start reads the React context
 * current at call time, so start must run first in each test.
 */
package com.ixvilio.mybuilding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does and plays the JavaScript side's part in the tests. */
public final class TestApp {

  /**
   * All members are static, so the class is never instantiated.
   */
  private TestApp() {
  }

  /**
   * Creates, starts, resumes and shows MainActivity through Robolectric, which also creates the
   * React context the other helpers use.
   */
  public static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  public static ReactInstanceManager host() {
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  /**
   * Returns the context of the React instance at call time. Before start it may not exist yet.
   */
  public static ReactApplicationContext react() {
    return host().getCurrentReactContext();
  }

  /**
   * Looks a module up by class in the current React context.
   */
  public static <T extends NativeModule> T module(Class<T> type) {
    return react().getNativeModule(type);
  }

  /** What JavaScript got on an event name, in order. */
  public static List<Object> events(String name) {
    // Keeps only the events with this exact name, in the order the context recorded them.
    List<Object> data = new ArrayList<>();
    for (ReactContext.JSEvent event : react().getJSEvents()) {
      if (event.name.equals(name)) {
        data.add(event.data);
      }
    }
    return data;
  }

  /** A JavaScript object from keys and values; lists become arrays. */
  public static ReadableMap js(Object... keysAndValues) {
    WritableNativeMap map = new WritableNativeMap();
    // Arguments are read in key–value pairs. An odd count fails with
    // ArrayIndexOutOfBoundsException at the missing value, and a non-String key fails the cast.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      String key = (String) keysAndValues[i];
      Object value = keysAndValues[i + 1];
      // Lists are converted first, so they reach the final putArray branch as ReadableArray.
      if (value instanceof List) {
        value = array((List<?>) value);
      }
      // Integer is tested before Number, so 3 stays an int while 3L or 2.5 become doubles.
      // Anything that is not null, a String, a Boolean, a Number or a map must already be a
      // ReadableArray, or the cast fails.
      if (value == null) map.putNull(key);
      else if (value instanceof String) map.putString(key, (String) value);
      else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
      else if (value instanceof Integer) map.putInt(key, (Integer) value);
      else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
      else if (value instanceof ReadableMap) map.putMap(key, (ReadableMap) value);
      else map.putArray(key, (ReadableArray) value);
    }
    return map;
  }

  private static ReadableArray array(List<?> values) {
    WritableNativeArray array = new WritableNativeArray();
    for (Object value : values) {
      // Only strings and maps keep their value. Any other element, including numbers and booleans,
      // is pushed as null.
      if (value instanceof String) array.pushString((String) value);
      else if (value instanceof ReadableMap) array.pushMap((ReadableMap) value);
      else array.pushNull();
    }
    return array;
  }

  /** Installs an app with an activity that handles the intent. */
  public static void handle(Intent intent) {
    // The handler package and activity are made-up names. They only need to exist for the intent
    // to resolve.
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.example.handler";
    info.activityInfo.name = "com.example.handler.Main";
    // After this call, the package manager resolves the intent to the fake activity, so code that
    // checks for a handler finds one.
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
  }

  /** Runs what waits on the main looper. */
  public static void idle() {
    // Runs the tasks queued on the main looper, such as work posted by dialog button clicks.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Returns the activity the React context holds at call time; the calendar and uninstall screens
   * are started from it.
   */
  public static Activity current() {
    return react().getCurrentActivity();
  }
}
