// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): the entry point through which a run reports what the positioning device and
// its cloud would: each report reaches the listeners of the started handles.
package com.polestar.naosdk.api.external;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class NAODevice {
    static final List<NAOServiceHandle> started = new CopyOnWriteArrayList<>();

    private NAODevice() {
    }

    private static void toLocations(Consumer<NAOLocationListener> report) {
        for (NAOServiceHandle handle : started) {
            if (handle instanceof NAOLocationHandle) report.accept(((NAOLocationHandle) handle).listener);
        }
    }

    private static void toGeofences(Consumer<NAOGeofenceListener> report) {
        for (NAOServiceHandle handle : started) {
            if (handle instanceof NAOGeofencingHandle) report.accept(((NAOGeofencingHandle) handle).listener);
        }
    }

    public static void fixStatus(TNAOFIXSTATUS status) {
        toLocations(l -> l.onLocationStatusChanged(status));
    }

    public static void enterSite(String name) {
        toLocations(l -> l.onEnterSite(name));
    }

    public static void exitSite(String name) {
        toLocations(l -> l.onExitSite(name));
    }

    /** An SDK error, to the location and geofencing listeners. */
    public static void error(NAOERRORCODE code, String message) {
        toLocations(l -> l.onError(code, message));
        toGeofences(l -> l.onError(code, message));
    }

    /** The sensor that needs the user: "compass", "wifi", "ble" or "location". */
    public static void requires(String sensor) {
        for (NAOServiceHandle handle : started) {
            switch (sensor) {
                case "compass": handle.sensorsListener.requiresCompassCalibration(); break;
                case "wifi": handle.sensorsListener.requiresWifiOn(); break;
                case "ble": handle.sensorsListener.requiresBLEOn(); break;
                default: handle.sensorsListener.requiresLocationOn();
            }
        }
    }

    public static void enterRegion(int regionId, String regionName) {
        toGeofences(l -> l.onEnterGeofence(regionId, regionName));
    }

    public static void exitRegion(int regionId, String regionName) {
        toGeofences(l -> l.onExitGeofence(regionId, regionName));
    }

    public static void alert(NaoAlert alert) {
        toGeofences(l -> l.onFireNaoAlert(alert));
    }

    /** The handles now started, for a run to see what the project started. */
    public static List<NAOServiceHandle> getStartedHandles() {
        return started;
    }
}
