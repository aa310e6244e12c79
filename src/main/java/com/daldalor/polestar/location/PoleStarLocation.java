/*
 * Bridges the NAO indoor location SDK to React Native. It owns one location handle, receives the
 * SDK's location, sensor and sync callbacks, folds each into an immutable PoleStarLocationState
 * and emits the result to JavaScript as a POLESTAR_LOCATION_EVENT map. start() must run first: it
 * creates the handle and asks for data synchronization, and positioning only begins in
 * onSynchronizationSuccess. Every callback goes through dispatch, which replaces the stored state,
 * so each event carries the whole current snapshot rather than just the change. stop() emits
 * STOPPED and releases the handle so that a later start() builds a new one.
 */
package com.daldalor.polestar.location;

import android.location.Location;

import com.daldalor.polestar.PoleStarService;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.polestar.naosdk.api.external.NAOERRORCODE;
import com.polestar.naosdk.api.external.NAOLocationHandle;
import com.polestar.naosdk.api.external.NAOLocationListener;
import com.polestar.naosdk.api.external.NAOSensorsListener;
import com.polestar.naosdk.api.external.NAOSyncListener;
import com.polestar.naosdk.api.external.TNAOFIXSTATUS;
import com.polestar.naosdk.api.external.TPOWERMODE;

public class PoleStarLocation implements NAOLocationListener, NAOSensorsListener, NAOSyncListener {

    private static final String EVENT_NAME = "POLESTAR_LOCATION_EVENT";

    private final String key;
    private final ReactApplicationContext context;
    private TPOWERMODE powerMode;

    /**
     * Non-null from start() until stop(); both methods use it as their guard against running
     * twice.
     */
    private NAOLocationHandle locationHandle;
    /**
     * Begins as STOPPED with no position, error or site. Each callback derives the next state from
     * this one, so fields a callback does not touch carry over into its event.
     */
    private PoleStarLocationState state = new PoleStarLocationState().withStatus(PoleStarLocationState.PolestarStatus.STOPPED);

    public PoleStarLocation(ReactApplicationContext context, String key, TPOWERMODE mode) {
        this.context = context;
        this.key = key;
        this.powerMode = mode;
    }

    public void start() {

        // A second start() while a handle exists does nothing, so one instance never synchronizes
        // the SDK twice.
        if (locationHandle != null) {
            return;
        }

        locationHandle = new NAOLocationHandle(context, PoleStarService.class, key, this, this);
        locationHandle.setPowerMode(powerMode);
        // The synchronizing flag set here stays true in every later state until
        // onSynchronizationSuccess clears it. A sync failure only adds an error, so the flag
        // remains true in that case.
        this.dispatch(this.state.withStatus(PoleStarLocationState.PolestarStatus.STARTING).withSync(true));
        // Positioning is not started here; onSynchronizationSuccess calls locationHandle.start()
        // once the data has been synchronized.
        locationHandle.synchronizeData(this);
    }

    public void stop() {

        if (locationHandle == null) {
            return;
        }

        // STOPPED is emitted before the handle is released, and the old state's position, error
        // and site are still included in this event.
        this.dispatch(this.state.withStatus(PoleStarLocationState.PolestarStatus.STOPPED));
        locationHandle.stop();
        // Clearing the handle lets a later start() create a fresh one.
        locationHandle = null;
    }

    private void dispatch(PoleStarLocationState state) {

        // A missing state or status is rejected because every event needs a status name.
        if (state == null) throw new IllegalArgumentException("state: null");
        if (state.getStatus() == null) throw new IllegalArgumentException("state.status: null");

        // The state is stored before emitting, so the next callback builds on what was just sent.
        this.state = state;

        WritableMap map = new WritableNativeMap();
        map.putString("status", state.getStatus().name());
        // This is the emission time in milliseconds, put as a double because the bridge map takes
        // numbers as int or double.
        map.putDouble("date", System.currentTimeMillis());

        if (state.getPosition() != null) {
            WritableMap location = new WritableNativeMap();
            location.putDouble("longitude", state.getPosition().getLongitude());
            location.putDouble("latitude", state.getPosition().getLatitude());
            location.putDouble("altitude", state.getPosition().getAltitude());
            location.putDouble("accuracy", state.getPosition().getAccuracy());
            location.putString("status", state.getPosition().getStatus());
            // This is the fix time of the position, separate from the event's own date above.
            location.putDouble("date", state.getPosition().getDate());
            map.putMap("location", location);
        }

        if (state.getError() != null) {
            WritableMap error = new WritableNativeMap();
            error.putString("code", state.getError().getCode().name());
            error.putString("content", state.getError().getContent());
            map.putMap("error", error);
        }

        // The key is written only when the flag is true, so once sync ends JavaScript sees no
        // synchronizing key at all rather than false.
        if (state.isSynchronizing()) {
            map.putBoolean("synchronizing", state.isSynchronizing());
        }

        if (state.getSite() != null) {
            map.putString("site", state.getSite());
        }

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, map);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only dispatch when the position actually moved
        if (this.state.getPosition() == null ||
                this.state.getPosition().getLongitude() != location.getLongitude() ||
                this.state.getPosition().getLatitude() != location.getLatitude() ||
                this.state.getPosition().getAltitude() != location.getAltitude()) {

            // Example: the previous position has lon 2.35, lat 48.85 and alt 30. A new fix with
            // the same three values but another accuracy is dropped. A change in any coordinate
            // emits STARTED with the new position and clears any error.
            this.dispatch(this.state.withLocation(location).withStatus(PoleStarLocationState.PolestarStatus.STARTED));
        }
    }

    @Override
    public void onLocationStatusChanged(TNAOFIXSTATUS status) {
        // Only the position's fix status changes; withLocationStatus clears any error and leaves
        // the overall status as it is.
        this.dispatch(this.state.withLocationStatus(status));
    }

    @Override
    public void onEnterSite(String name) {
        this.dispatch(this.state.withSite(name));
    }

    @Override
    public void onExitSite(String name) {
        // Leaving a site clears the stored site, so later events have no site key.
        this.dispatch(this.state.withSite(null));
    }

    @Override
    public void onError(NAOERRORCODE naoerrorcode, String content) {
        // Every SDK error code is reported as NAO_INTERNAL_ERROR, and only the content text is
        // forwarded.
        this.dispatch(this.state.withError(PoleStarLocationState.PolestarErrorCode.NAO_INTERNAL_ERROR, content));
    }

    @Override
    public void requiresCompassCalibration() {
        // Each of the four requires* callbacks sets status ERROR with its own code and a fixed
        // message. A later fix clears the error, but only onLocationChanged sets status back to
        // STARTED.
        this.dispatch(this.state.withError(PoleStarLocationState.PolestarErrorCode.COMPASS_ERROR, "Compass Calibration is needed"));
    }

    @Override
    public void requiresWifiOn() {
        this.dispatch(this.state.withError(PoleStarLocationState.PolestarErrorCode.WIFI_ERROR, "Need to turn ON the wifi"));
    }

    @Override
    public void requiresBLEOn() {
        this.dispatch(this.state.withError(PoleStarLocationState.PolestarErrorCode.BLE_ERROR, "Need to turn ON the bluetooth"));
    }

    @Override
    public void requiresLocationOn() {
        this.dispatch(this.state.withError(PoleStarLocationState.PolestarErrorCode.LOCATION_ERROR, "Need to turn ON the GPS Location"));
    }

    @Override
    public void onSynchronizationSuccess() {
        // Status becomes STARTED before any fix arrives, and then positioning begins on the handle
        // created in start().
        this.dispatch(this.state.withStatus(PoleStarLocationState.PolestarStatus.STARTED).withSync(false));
        locationHandle.start();
    }

    @Override
    public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String content) {
        // Status becomes ERROR, synchronizing stays true and positioning is never started.
        this.dispatch(this.state.withError(PoleStarLocationState.PolestarErrorCode.SYNC_ERROR, content));
    }
}
