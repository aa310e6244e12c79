/*
 * Registers the native module and the three view managers with React Native. Each call builds
 * fresh instances, so one module exists per ReactApplicationContext.
 */
package com.daldalor.rn.visioglobe;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class VisioglobePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new VisioglobeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Registers the WebView wrapper, the map view and the place view.
        return Arrays.<ViewManager>asList(
                new VisioglobeViewManager(),
                new VisioglobeVisiomapManager(),
                new VisioglobePlaceViewManager()
        );
    }
}
