/*
 * Wraps a NAO geofencing handle for PoleStarModule. start launches the notification service,
 * builds the handle, and begins an asynchronous data sync. When the sync succeeds, the handle gets
 * the stored power mode and is started. Enter, exit and alert callbacks become maps emitted to
 * JavaScript under one event name. The stopped flag and serviceHandle are shared between that sync
 * callback and stop/setPowerMode, so setPowerMode should come before start, as the module does.
 */
package com.daldalor.polestar.geofence;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.daldalor.polestar.PoleStarService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.polestar.naosdk.api.external.NAOAlertRule;
import com.polestar.naosdk.api.external.NAOERRORCODE;
import com.polestar.naosdk.api.external.NAOGeofenceListener;
import com.polestar.naosdk.api.external.NAOGeofencingHandle;
import com.polestar.naosdk.api.external.NAOSensorsListener;
import com.polestar.naosdk.api.external.NAOSyncListener;
import com.polestar.naosdk.api.external.NaoAlert;
import com.polestar.naosdk.api.external.TPOWERMODE;

public class PolestarGeofence {
    private static final String TAG = "PolestarGeofence";
    /**
     * JavaScript listens on this single event, and each payload's "type" field ("enter", "exit" or
     * "alert") tells the cases apart.
     */
    private static final String EVENT_NAME = "polestarGeofenceListener";

    private final ReactApplicationContext context;
    private final String apiKey;

    private NAOGeofencingHandle serviceHandle;
    /**
     * Stays null until setPowerMode is called. Whatever is stored when the sync succeeds is the
     * value given to the handle.
     */
    private TPOWERMODE powerMode;
    /**
     * Set only by stop and never cleared, so a stopped instance stays stopped. The module creates
     * a fresh instance for each start.
     */
    private boolean stopped = false;

    public PolestarGeofence(ReactApplicationContext context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    /**
     * Starts the notification service first, then syncs SDK data. The handle is stored only after
     * sync succeeds and it starts, so before that setPowerMode() never reaches the SDK, and a stop()
     * keeps the SDK from starting.
     */
    public void start() {
        // Service will display notification
        Intent intent = new Intent(context, PoleStarGeofenceService.class);
        // From API 26 a background app must use startForegroundService, and the service must then
        // call startForeground, which it does in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        try {
            // Every sensor-requirement callback is empty, so the SDK's requests for compass,
            // Wi-Fi, BLE or location go unanswered.
            NAOSensorsListener sensorsListener = new NAOSensorsListener() {
                @Override
                public void requiresCompassCalibration() {
                }

                @Override
                public void requiresWifiOn() {
                }

                @Override
                public void requiresBLEOn() {
                }

                @Override
                public void requiresLocationOn() {
                }
            };

            NAOGeofencingHandle naoGeofencingHandle = new NAOGeofencingHandle(context, PoleStarService.class, apiKey, new NAOGeofenceListener() {
                @Override
                public void onEnterGeofence(int regionId, String regionName) {
                    dispatchEnterExit("enter", regionId, regionName);
                }

                @Override
                public void onExitGeofence(int regionId, String regionName) {
                    dispatchEnterExit("exit", regionId, regionName);
                }

                @Override
                public void onFireNaoAlert(NaoAlert naoAlert) {
                    dispatchAlert(naoAlert);
                }

                @Override
                public void onError(NAOERRORCODE naoerrorcode, String s) {
                    // SDK errors are only logged and never reach JavaScript.
                    Log.e(TAG, "NAO ERROR: " + naoerrorcode + " / " + s);
                }
            }, sensorsListener);

            // The sync completes later through these callbacks, so start() returns before
            // geofencing is actually running.
            naoGeofencingHandle.synchronizeData(new NAOSyncListener() {
                @Override
                public void onSynchronizationSuccess() {
                    // If stop() ran while the sync was pending, the handle is never started or
                    // stored, so nothing is left running.
                    if (stopped) {
                        return;
                    }
                    try {
                        naoGeofencingHandle.setPowerMode(powerMode);
                        naoGeofencingHandle.start();

                        // Assigned only after start() returns without throwing, so stop() and
                        // setPowerMode only ever reach a handle that was started.
                        serviceHandle = naoGeofencingHandle;

                        Log.e(TAG, "Nao Geofencing started");
                    } catch (Throwable e) {
                        Log.e(TAG, "Unable to start Nao Geofence: ", e);
                    }
                }

                @Override
                public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String s) {
                    // On failure serviceHandle stays null, while the foreground notification stays
                    // up until stop() ends the service.
                    Log.e(TAG, "Unable to sync Nao Geofence: " + naoerrorcode + " / " + s);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "Unable to start Nao Geofence : ", e);
        }
    }

    public void stop() {
        this.stopped = true;
        Intent intent = new Intent(context, PoleStarGeofenceService.class);
        // Stopping the service removes the foreground notification before the SDK handle is
        // stopped, even when sync failed or has not ended.
        context.stopService(intent);
        if (this.serviceHandle != null) {
            this.serviceHandle.stop();
            this.serviceHandle = null;
        }
    }

    /**
     * The mode is stored even before the handle exists, so the sync-success callback can apply it
     * later.
     */
    public void setPowerMode(TPOWERMODE powerMode) {
        if (this.serviceHandle != null) {
            this.serviceHandle.setPowerMode(powerMode);
        }
        this.powerMode = powerMode;
    }

    /**
     * For example, entering region 3 named "Hall" emits {type: "enter", regionId: 3, regionName:
     * "Hall"}.
     */
    private void dispatchEnterExit(String type, int regionId, String regionName) {
        WritableMap params = new WritableNativeMap();
        params.putString("type", type);
        params.putInt("regionId", regionId);
        params.putString("regionName", regionName);

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(EVENT_NAME, params);
    }

    private void dispatchAlert(NaoAlert alert) {
        WritableMap params = new WritableNativeMap();
        params.putString("type", "alert");
        params.putInt("id", alert.getId());

        // Optional fields are left out entirely when null rather than sent as null.
        if (alert.getContent() != null) {
            params.putString("content", alert.getContent());
        }

        if (alert.getName() != null) {
            params.putString("name", alert.getName());
        }

        // Times are sent only when positive, so 0 means unset. As doubles they stay exact up to
        // 2^53.
        if (alert.getEndTime() > 0L) {
            params.putDouble("endTime", alert.getEndTime());
        }

        if (alert.getStartTime() > 0L) {
            params.putDouble("startTime", alert.getStartTime());
        }

        // "rules" is always present and becomes an empty array when the alert has no rules.
        WritableArray rules = Arguments.createArray();
        if (alert.getRules() != null) {
            for (NAOAlertRule alertRule : alert.getRules()) {
                WritableMap rule = new WritableNativeMap();
                rule.putInt("regionId", alertRule.getRegionId());
                rule.putInt("id", alertRule.getId());

                // The rule type is sent as its enum constant name.
                rule.putString("type", alertRule.getType().name());

                rules.pushMap(rule);
            }
        }

        params.putArray("rules", rules);

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(EVENT_NAME, params);
    }
}
