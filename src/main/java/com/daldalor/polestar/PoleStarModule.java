/*
 * Bridges JavaScript to the NAO location and geofencing wrappers. init stores an API key and power
 * mode, which each later start passes to the wrapper it creates. Each start builds a wrapper only
 * when none exists, and the matching stop tears it down and clears the field so a later start
 * builds a new one. Geofencing also registers a broadcast receiver, which turns the notification's
 * stop action from PoleStarGeofenceService back into stopGeofencing.
 */
package com.daldalor.polestar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.daldalor.polestar.geofence.PolestarGeofence;
import com.daldalor.polestar.location.PoleStarLocation;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.polestar.naosdk.api.external.TPOWERMODE;

public class PoleStarModule extends ReactContextBaseJavaModule {
    static {
        // Runs once when the class is initialised, before any constructor. If the library cannot
        // be loaded, the class itself fails to load.
        System.loadLibrary("c++_shared");
    }

    /**
     * JavaScript looks the module up by this exact string, which getName returns.
     */
    private static final String CLASS = "PolestarModule";

    private final ReactApplicationContext context;

    private String apiKey;
    private PoleStarLocation location;
    private PolestarGeofence geofence;
    private BroadcastReceiver geofenceReceiver;
    /**
     * Stays LOW until an init call supplies a powerMode.
     */
    private TPOWERMODE powerMode = TPOWERMODE.LOW;

    public PoleStarModule(final ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @ReactMethod
    public void init(final ReadableMap options, final Promise promise) {
        final String apiKey = options.getString("key");
        final String power = options.getString("powerMode");

        // A null or empty key rejects the promise and leaves the stored key and power mode as they
        // were.
        if (apiKey == null || apiKey.equals("")) {
            promise.reject(new IllegalArgumentException("apikey: null"));
        } else {
            // A null powerMode keeps the previous mode. Any other value except exactly "LOW"
            // selects HIGH, so "low" or "MEDIUM" both give HIGH.
            if (power != null) {
                if (power.equals("LOW")) this.powerMode = TPOWERMODE.LOW;
                else this.powerMode = TPOWERMODE.HIGH;
            }

            this.apiKey = apiKey;
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void startLocation() {
        // Does nothing if location is already running. apiKey is null until init has resolved.
        if (this.location == null) {
            this.location = new PoleStarLocation(context, apiKey, this.powerMode);
            this.location.start();
        }
    }

    @ReactMethod
    public void stopLocation() {
        if (this.location != null) {
            this.location.stop();
            this.location = null;
        }
    }

    @ReactMethod
    public void startGeofencing() {
        if (geofence == null) {
            // The receiver ignores broadcasts unless STOP_GEOFENCING is true, which is how the
            // service's notification action builds its intent.
            this.geofenceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean stop = intent.getBooleanExtra("STOP_GEOFENCING", false);
                    if (stop) {
                        stopGeofencing();
                    }
                }
            };

            // The receiver is registered before geofence.start() launches the service, so it
            // already exists when the notification's stop button becomes tappable.
            this.context.registerReceiver(geofenceReceiver, new IntentFilter("POLESTAR_GEOFENCING_RECEIVER"));

            this.geofence = new PolestarGeofence(this.context, apiKey);
            this.geofence.setPowerMode(this.powerMode);
            this.geofence.start();
        }
    }

    @ReactMethod
    public void stopGeofencing() {
        if (geofence != null) {
            // The receiver is unregistered only inside the null check, so it pairs with the single
            // registration in startGeofencing. Unregistering a receiver that is not registered
            // throws IllegalArgumentException.
            this.context.unregisterReceiver(geofenceReceiver);
            this.geofence.stop();
            this.geofence = null;
            this.geofenceReceiver = null;
        }
    }

    @Override
    public String getName() {
        return CLASS;
    }
}
