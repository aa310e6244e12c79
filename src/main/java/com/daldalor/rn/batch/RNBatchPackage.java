/*
 * Registers the Batch bridge with React Native: each React context gets its own new BatchModule
 * and no view managers.
 */
package com.daldalor.rn.batch;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNBatchPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext rc) {
        // A new module is created for each context, so its lifecycle listener is bound to that
        // context.
        return Arrays.<NativeModule>asList(new BatchModule(rc));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext rc) {
        return Collections.emptyList();
    }
}
