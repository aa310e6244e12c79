// Stand-in for React Native (not served here): one ReactApplicationContext around the Application,
// with every package's native modules and view managers, and the host's life cycle.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final ReactApplicationContext context;
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        // Made at once here, so getCurrentReactContext never gives null; in React Native the
        // context is built in the background and is null until then.
        context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            context.addNativeModules(reactPackage.createNativeModules(context));
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return context;
    }

    public List<String> getViewManagerNames() {
        return new ArrayList<>(viewManagers.keySet());
    }

    public ViewManager createViewManager(String viewManagerName) {
        return viewManagers.get(viewManagerName);
    }

    public void onHostResume(Activity activity) {
        context.onHostResume(activity);
    }

    public void onHostPause() {
        context.onHostPause();
    }

    public void onHostDestroy() {
        context.onHostDestroy();
    }
}
