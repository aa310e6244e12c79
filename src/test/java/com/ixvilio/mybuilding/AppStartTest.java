/*
 * A Robolectric test that starts MainActivity once and checks what start-up leaves behind: a
 * showing splash dialog, the React context's full set of native modules and view managers, and
 * that context's current activity.
 */
package com.ixvilio.mybuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void startShowsTheSplashScreenAndRegistersEveryModuleAndComponent() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // The splash is the latest dialog shown during setup, and it has a content view.
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    assertTrue(splash.findViewById(android.R.id.content) != null);

    ReactInstanceManager manager = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    // A TreeSet makes the module comparison independent of registration order.
    Set<String> modules = new TreeSet<>();
    for (NativeModule module : manager.getCurrentReactContext().getNativeModules()) {
      modules.add(module.getName());
    }
    assertEquals(new TreeSet<>(Arrays.asList("BatchModule", "CalendarModule", "ConfigModule", "LoaderModule",
            "NotificationModule", "PermissionModule", "PolestarModule", "SplashScreen", "VisioglobeModule")), modules);
    // View manager names are compared as a list, so their order matters here.
    assertEquals(Arrays.asList("VisioglobeView", "VisioglobeVisiomapView", "VisioglobePlaceView"), manager.getViewManagerNames());
    assertEquals(activity, manager.getCurrentReactContext().getCurrentActivity());
  }
}
