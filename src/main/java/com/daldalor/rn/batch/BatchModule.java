/*
 * Exposes the Batch push and analytics SDK to React Native as the native module BatchModule.
 * start() configures the SDK with an API key, taken from the options or from a string resource,
 * and installs a notification interceptor. The activity lifecycle callbacks forward resume, pause
 * and destroy to the SDK, but resume only once start() has configured it. The flags hostResumed
 * and batchConfigured let start() and stop() catch up on a lifecycle event that happened earlier.
 * userSave applies a list of user-data commands through one editor, and a listener flag decides
 * whether incoming pushes are emitted to JavaScript.
 */
package com.daldalor.rn.batch;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.batch.android.Batch;
import com.batch.android.BatchEventData;
import com.batch.android.BatchNotificationInterceptor;
import com.batch.android.BatchUserDataEditor;
import com.batch.android.Config;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class BatchModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String EVENT_NAME = "BATCH_MODULE_EVENT";

    private static final String TAG = "BatchModule";

    private static final String CLASS = "BatchModule";

    /**
     * Tracks whether the host activity is in the foreground, so start() can call Batch.onStart
     * right away if the activity resumed before configuration.
     */
    private boolean hostResumed = false;
    /**
     * Set by start() after setConfig and cleared by stop(); while it is false, onHostResume does
     * not start the SDK.
     */
    private boolean batchConfigured = false;
    /**
     * Toggled from JavaScript; the notification interceptor reads it for every push to decide
     * whether to emit an event.
     */
    private boolean hasNotificationListener = false;

    public BatchModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here makes the onHost* methods below receive the activity lifecycle for this
        // React context.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public void onHostResume() {
        hostResumed = true;

        // Before start() has configured a key, a resume is only recorded; start() calls onStart
        // itself if the host is still resumed.
        if (!batchConfigured) {
            return;
        }

        Batch.onStart(getCurrentActivity());
    }

    @Override
    public void onHostPause() {
        hostResumed = false;
        // Unlike resume, pause and destroy are forwarded whether or not the SDK has been
        // configured.
        Batch.onStop(getCurrentActivity());
    }

    @Override
    public void onHostDestroy() {
        hostResumed = false;
        Batch.onDestroy(getCurrentActivity());
    }

    @ReactMethod
    public void start(ReadableMap options, final Promise promise) {
        try {
            Resources res = getReactApplicationContext().getResources();
            String packageName = getReactApplicationContext().getApplicationContext().getPackageName();

            // An explicit batchApiKey in the options takes precedence; without one, the code falls
            // through to the resource lookup.
            String batchKey = options.hasKey("batchApiKey") ? options.getString("batchApiKey") : null;

            if (batchKey == null) {
                // Fallback on the BATCH_API_KEY string resource
                int batchKeyResourceId = res.getIdentifier("BATCH_API_KEY", "string", packageName);

                // getIdentifier returns 0 when no resource of that name exists, so start() rejects
                // with no-batch-api-key and configures nothing.
                if (batchKeyResourceId == 0) {
                    promise.reject("no-batch-api-key", "Unable to start : no batch api key in options or in resources");
                    return;
                }

                batchKey = res.getString(batchKeyResourceId);
            }

            Batch.setConfig(new Config(batchKey));
            // Set right after configuring, so that later resumes call Batch.onStart.
            batchConfigured = true;

            // Watch when push notification is displayed
            Batch.Push.setNotificationInterceptor(new BatchNotificationInterceptor() {
                @Override
                public NotificationCompat.Builder getPushNotificationCompatBuilder(Context context,
                        NotificationCompat.Builder builder,
                        Bundle notificationIntentExtras,
                        final int internalPushIdentifier) {

                    // With a JS listener registered, the push is forwarded as an event. Either
                    // way the notification stays dismissible.
                    if(BatchModule.this.hasNotificationListener) {
                        // The event map holds msg, title and the raw com.batch payload string from
                        // the push extras, plus the SDK's internal push id. Any missing extra
                        // becomes null.
                        WritableMap params = Arguments.createMap();
                        params.putString("msg", notificationIntentExtras.getString("msg"));
                        params.putString("title", notificationIntentExtras.getString("title"));
                        params.putString("batch", notificationIntentExtras.getString("com.batch"));
                        params.putInt("id", internalPushIdentifier);
                        BatchModule.this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);
                    }
                    builder.setOngoing(false);

                    // The adjusted builder is handed back for the SDK to display the notification.
                    return builder;
                }
            });

            // Catches up on a resume that happened before configuration; otherwise the SDK would
            // not start until the next resume.
            if (hostResumed) {
                Batch.onStart(getCurrentActivity());
            }

            promise.resolve(null);
        } catch (Throwable t) {
            // Any failure in the steps above, including the SDK calls, rejects with
            // unable-to-start-batch.
            promise.reject("unable-to-start-batch", t);
        }
    }

    @ReactMethod
    public void stop(final Promise promise) {

        // stop() acts only after a successful start() and resolves even when nothing was started.
        if (batchConfigured) {
            if (hostResumed) {
                Batch.onStop(getCurrentActivity());
            }

            // Clearing the flag stops later resumes from restarting the SDK; the config and
            // interceptor set in start() are not undone here.
            batchConfigured = false;
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void userSave(ReadableArray transaction, final Promise promise) {
        // A null or empty transaction resolves without opening an editor.
        if (transaction == null || transaction.size() == 0) {
            promise.resolve(null);
            return;
        }

        try {
            // All commands go into this one editor and are persisted by the single save() below. A
            // failing command rejects before save() is reached.
            BatchUserDataEditor editor = Batch.User.editor();

            for (int j = 0; j < transaction.size(); j++) {
                ReadableMap cmd = transaction.getMap(j);
                String name = cmd.getString("command");

                // Only commands that read fields need params. removeIdentifier,
                // removeAllAttributes and removeAllTags work with params null.
                ReadableMap params = cmd.hasKey("params") ? cmd.getMap("params") : null;

                if ("setIdentifier".equals(name)) {
                    editor.setIdentifier(params.getString("userId"));
                } else if ("removeIdentifier".equals(name)) {
                    editor.setIdentifier(null);
                } else if ("setLanguage".equals(name)) {
                    editor.setLanguage(params.getString("language"));
                } else if ("setRegion".equals(name)) {
                    editor.setRegion(params.getString("region"));
                } else if ("setAttribute".equals(name)) {
                    String attrKey = params.getString("key");
                    // The JavaScript value's type picks the setAttribute overload. Example: {key:
                    // 'age', value: 30} is stored as 30.0, while a null, array or map value
                    // rejects with the type named in the message.
                    ReadableType type = params.getType("value");

                    if (type == ReadableType.Boolean) {
                        editor.setAttribute(attrKey, params.getBoolean("value"));
                    } else if (type == ReadableType.String) {
                        editor.setAttribute(attrKey, params.getString("value"));
                    } else if (type == ReadableType.Number) {
                        // Numbers are stored as doubles
                        editor.setAttribute(attrKey, params.getDouble("value"));
                    } else {
                        throw new IllegalArgumentException("Type " + type + " not handled for attribute " + attrKey);
                    }
                } else if ("removeAttribute".equals(name)) {
                    editor.removeAttribute(params.getString("key"));
                } else if ("removeAllAttributes".equals(name)) {
                    editor.clearAttributes();
                } else if ("addTag".equals(name)) {
                    editor.addTag(params.getString("collection"), params.getString("tag"));
                } else if ("removeTag".equals(name)) {
                    editor.removeTag(params.getString("collection"), params.getString("tag"));
                } else if ("removeTags".equals(name)) {
                    editor.clearTagCollection(params.getString("collection"));
                } else if ("removeAllTags".equals(name)) {
                    editor.clearTags();
                } else {
                    // An unknown command name rejects the whole transaction.
                    throw new IllegalArgumentException("Unknown command: " + name);
                }
            }

            editor.save();
            promise.resolve(null);
        } catch (Throwable t) {
            promise.reject("user-save-failed", t);
        }
    }

    @ReactMethod
    public void trackEvent(String name, String label, ReadableMap data) {
        BatchEventData eventData = new BatchEventData();

        ReadableMapKeySetIterator it = data.keySetIterator();

        while (it.hasNextKey()) {
            String k = it.nextKey();
            ReadableType type = data.getType(k);

            // Example: {count: 2, paid: true, tags: [...]} sends count as 2.0 and paid as true,
            // and tags is skipped.
            switch (type) {
                case String:
                    eventData.put(k, data.getString(k));
                    break;

                case Number:
                    // Numbers are sent as doubles, so fractions are kept
                    eventData.put(k, data.getDouble(k));
                    break;

                case Boolean:
                    eventData.put(k, data.getBoolean(k));
                    break;

                default:
                    // Other types are ignored
            }
        }

        Batch.User.trackEvent(name, label, eventData);
    }

    @ReactMethod
    public void getInstallationId(Promise promise) {
        // Resolves directly with the SDK's value; nothing in this method rejects.
        promise.resolve(Batch.User.getInstallationID());
    }

    @ReactMethod
    public void getLastKnownPushToken(final Promise promise) {
        promise.resolve(Batch.Push.getLastKnownPushToken());
    }

    @ReactMethod
    public void startNotificationsListener() {
        // From now on, each push shown by the interceptor is also emitted as a BATCH_MODULE_EVENT.
        this.hasNotificationListener = true;
    }

    @ReactMethod
    public void stopNotificationsListener() {
        this.hasNotificationListener = false;
    }

    @Override
    public String getName() {
        // JavaScript uses this name to look the module up in NativeModules.
        return CLASS;
    }
}
