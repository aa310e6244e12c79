/*
 * Gives React Native the native modules and view managers of the Polestar bridge. Each call makes
 * one new PoleStarModule bound to the application context passed in, and no view managers are
 * made.
 */
package com.daldalor.polestar;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers PoleStarModule as the only native module; there are no view managers.
 */
public class PoleStarPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext rc) {
        return Arrays.<NativeModule>asList(new PoleStarModule(rc));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext rc) {
        // An empty list rather than null, because React walks through the result.
        return Collections.emptyList();
    }
}
