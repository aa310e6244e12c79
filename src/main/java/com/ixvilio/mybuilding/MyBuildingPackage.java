/*
 * Supplies the app's own five native modules to React: config, notifications, permissions,
 * calendar and loader. Each is built on the application context passed in. No view managers are
 * made. MainApplication lists this package first.
 */
package com.ixvilio.mybuilding;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixvilio.mybuilding.config.ConfigModule;
import com.ixvilio.mybuilding.notification.NotificationModule;
import com.ixvilio.mybuilding.permission.PermissionModule;
import com.ixvilio.mybuilding.ui.CalendarModule;
import com.ixvilio.mybuilding.ui.LoaderModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own native modules; there are no view managers.
 */
public class MyBuildingPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext rc) {
    // New instances on every call, each tied to the context React passes in.
    return Arrays.<NativeModule>asList(
            new ConfigModule(rc),
            new NotificationModule(rc),
            new PermissionModule(rc),
            new CalendarModule(rc),
            new LoaderModule(rc));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext rc) {
    // An empty list rather than null, because React walks through the result.
    return Collections.emptyList();
  }
}
