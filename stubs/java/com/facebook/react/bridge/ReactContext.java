// Stand-in for React Native (not served here): the context that the native modules share. Calls
// to a JavaScript module (event emitters) are kept as JSEvents, the JavaScript side's view of them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /** One call that reached JavaScript: an event name, the view it targets (or -1), its data. */
    public static class JSEvent {
        public final String name;
        public final int viewTag;
        public final Object data;

        JSEvent(String name, int viewTag, Object data) {
            this.name = name;
            this.viewTag = viewTag;
            this.data = data;
        }
    }

    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<JSEvent> jsEvents = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void addNativeModules(Collection<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getClass(), module);
        }
    }

    public Collection<NativeModule> getNativeModules() {
        return new ArrayList<>(nativeModules.values());
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return moduleInterface.cast(nativeModules.get(moduleInterface));
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // A listener added while the host is already resumed gets no onHostResume call here; React
        // Native's ReactContext calls it at once in that case.
        lifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.remove(listener);
    }

    public List<JSEvent> getJSEvents() {
        return jsEvents;
    }

    /** emit(name, data) and receiveEvent(viewTag, name, data) become JSEvents. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    if (args.length == 3) {
                        jsEvents.add(new JSEvent((String) args[1], (Integer) args[0], args[2]));
                    } else {
                        jsEvents.add(new JSEvent((String) args[0], -1, args[1]));
                    }
                    return null;
                }));
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }
}
