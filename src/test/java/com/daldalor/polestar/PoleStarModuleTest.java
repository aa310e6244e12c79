/*
 * Drives PoleStarModule the way JavaScript would, then checks the events that TestApp records for
 * each event name. Each test grants fine location, starts the app and takes the module from the
 * React host; most tests then call init with a key before starting location or geofencing.
 * NAODevice plays the SDK side: it fires fixes, site and region changes, requirements, errors and
 * alerts, and lists the handles still started. After every test, both kinds of handle are stopped
 * so none carries over into the next.
 */
package com.daldalor.polestar;

import static com.ixvilio.mybuilding.TestApp.events;
import static com.ixvilio.mybuilding.TestApp.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.daldalor.polestar.geofence.PoleStarGeofenceService;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.ixvilio.mybuilding.TestApp;
import com.polestar.naosdk.api.external.NAOAlertRule;
import com.polestar.naosdk.api.external.NAODevice;
import com.polestar.naosdk.api.external.NAOERRORCODE;
import com.polestar.naosdk.api.external.NAOGeofencingHandle;
import com.polestar.naosdk.api.external.NAOLocationHandle;
import com.polestar.naosdk.api.external.NAOServiceHandle;
import com.polestar.naosdk.api.external.NaoAlert;
import com.polestar.naosdk.api.external.TNAOFIXSTATUS;
import com.polestar.naosdk.api.external.TPOWERMODE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoleStarModuleTest {
    /**
     * Event name for location state snapshots; geofence events come under the differently cased
     * name below, and both must match what the module emits.
     */
    private static final String LOCATION_EVENT = "POLESTAR_LOCATION_EVENT";
    private static final String GEOFENCE_EVENT = "polestarGeofenceListener";

    /**
     * Robolectric's application, used to grant permissions, reach system services and see which
     * services were started or stopped.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PoleStarModule polestar;

    @Before
    public void startApp() {
        // Granted before TestApp.start, so the permission is already in place when the module is
        // created and first used.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestApp.start();
        polestar = TestApp.module(PoleStarModule.class);
    }

    @After
    public void stopHandles() {
        // Runs even in tests that never started location or geofencing, so both stops must be
        // harmless when nothing is running.
        polestar.stopLocation();
        polestar.stopGeofencing();
    }

    /**
     * Builds the options map from alternating key/value arguments and returns the promise, so
     * tests can read resolved or rejected.
     */
    private PromiseImpl init(Object... options) {
        PromiseImpl promise = new PromiseImpl();
        polestar.init(js(options), promise);
        return promise;
    }

    /**
     * Scans the started handles from newest to oldest and returns the first one of the requested
     * type, so a later handle wins over an older one; null means none of that type is running.
     * Example: for [location, geofencing, location] and NAOLocationHandle, index 2 is returned.
     */
    private static <T extends NAOServiceHandle> T started(Class<T> type) {
        List<NAOServiceHandle> handles = NAODevice.getStartedHandles();
        for (int i = handles.size() - 1; i >= 0; i--) {
            if (type.isInstance(handles.get(i))) return type.cast(handles.get(i));
        }
        return null;
    }

    /**
     * Latest payload sent under the event name; if nothing was sent, the index is -1 and the test
     * fails with an exception.
     */
    private static ReadableMap last(String event) {
        List<Object> sent = events(event);
        return (ReadableMap) sent.get(sent.size() - 1);
    }

    /**
     * A GPS fix at the given latitude with longitude 2.35, altitude 12 and the current time; the
     * tests read latitude and longitude back from the module's snapshot.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        location.setAltitude(12);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void initKeepsThePowerModeAndRejectsAMissingKey() {
        // The power mode passed to init must reach the handle that startLocation creates later;
        // idling first lets the start finish before the handle is looked up.
        assertTrue(init("key", "KEY", "powerMode", "HIGH").resolved);
        polestar.startLocation();
        TestApp.idle();
        assertEquals(TPOWERMODE.HIGH, started(NAOLocationHandle.class).getPowerMode());

        // A call with no options and a call with an empty key are both rejected.
        assertTrue(init().rejected);
        assertTrue(init("key", "").rejected);
    }

    @Test
    public void locationSendsStateSnapshots() {
        init("key", "KEY", "powerMode", "LOW");
        polestar.startLocation();
        // Before the looper idles, the snapshot says STARTING with synchronizing true; afterwards
        // it says STARTED, and the synchronizing key is absent rather than false.
        ReadableMap starting = last(LOCATION_EVENT);
        assertEquals("STARTING", starting.getString("status"));
        assertTrue(starting.getBoolean("synchronizing"));
        TestApp.idle();
        assertEquals("STARTED", last(LOCATION_EVENT).getString("status"));
        assertFalse(last(LOCATION_EVENT).hasKey("synchronizing"));

        // A second start while already started sends nothing, so the count stays at two: STARTING
        // and STARTED.
        polestar.startLocation();
        assertEquals(2, events(LOCATION_EVENT).size());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's shadow LocationManager delivers the fix; the snapshot carries it under
        // location, together with its fix status.
        shadowOf(locations).simulateLocation(fix(48.85));
        TestApp.idle();
        ReadableMap moved = last(LOCATION_EVENT).getMap("location");
        assertEquals(48.85, moved.getDouble("latitude"), 0);
        assertEquals(2.35, moved.getDouble("longitude"), 0);
        assertEquals("NAO_FIX_AVAILABLE", moved.getString("status"));
        // Sending the same fix again leaves the count at three (STARTING, STARTED, first fix), so
        // an unchanged position adds no snapshot.
        shadowOf(locations).simulateLocation(fix(48.85));
        TestApp.idle();
        assertEquals(3, events(LOCATION_EVENT).size());

        // NAODevice callbacks reach the module without idling; each one immediately produces a new
        // snapshot.
        NAODevice.fixStatus(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
        assertEquals("NAO_FIX_UNAVAILABLE", last(LOCATION_EVENT).getMap("location").getString("status"));
        NAODevice.enterSite("HQ");
        assertEquals("HQ", last(LOCATION_EVENT).getString("site"));
        NAODevice.exitSite("HQ");
        // Leaving the site removes the site key instead of sending an empty value.
        assertFalse(last(LOCATION_EVENT).hasKey("site"));

        polestar.stopLocation();
        assertEquals("STOPPED", last(LOCATION_EVENT).getString("status"));
        // After stopping, the location handle must be gone from the started list.
        assertNull(started(NAOLocationHandle.class));
    }

    @Test
    public void locationErrorsCarryTheirCodes() {
        // With no init in this test, starting still goes ahead; the sync failure appears as an
        // ERROR snapshot with code SYNC_ERROR, and synchronizing stays true.
        polestar.startLocation();
        TestApp.idle();
        ReadableMap syncFailed = last(LOCATION_EVENT);
        assertEquals("ERROR", syncFailed.getString("status"));
        assertEquals("SYNC_ERROR", syncFailed.getMap("error").getString("code"));
        assertTrue(syncFailed.getBoolean("synchronizing"));
        polestar.stopLocation();

        init("key", "KEY");
        polestar.startLocation();
        TestApp.idle();
        // Each pair maps a requirement that NAODevice raises to the error code the module reports;
        // each is checked against the snapshot it causes.
        String[][] requests = {{"compass", "COMPASS_ERROR"}, {"wifi", "WIFI_ERROR"}, {"ble", "BLE_ERROR"}, {"location", "LOCATION_ERROR"}};
        for (String[] request : requests) {
            NAODevice.requires(request[0]);
            assertEquals(request[1], last(LOCATION_EVENT).getMap("error").getString("code"));
        }
        // An SDK GENERIC_ERROR comes out as NAO_INTERNAL_ERROR, and the SDK's message is kept as
        // content.
        NAODevice.error(NAOERRORCODE.GENERIC_ERROR, "beacon table");
        ReadableMap error = last(LOCATION_EVENT).getMap("error");
        assertEquals("NAO_INTERNAL_ERROR", error.getString("code"));
        assertEquals("beacon table", error.getString("content"));
    }

    /**
     * Starts geofencing and checks that the module asked for PoleStarGeofenceService. Robolectric
     * only records that start request, so the service is created and started by hand here. Returns
     * the notification the service put in the foreground.
     */
    private Notification startGeofencing() {
        init("key", "KEY");
        polestar.startGeofencing();
        TestApp.idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PoleStarGeofenceService.class.getName(), start.getComponent().getClassName());
        // No start flags, with start id 1.
        ServiceController<PoleStarGeofenceService> service = Robolectric.buildService(PoleStarGeofenceService.class, start).create().startCommand(0, 1);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void geofencingShowsItsNotificationAndReportsRegionsAndAlerts() {
        Notification notification = startGeofencing();
        assertEquals("POLESTAR_CHANNEL", notification.getChannelId());
        assertEquals(app.getString(R.string.stop_geofence), notification.actions[0].title.toString());
        // The notification must be on the Polestar channel with the stop action first, and a
        // geofencing handle must be running.
        assertTrue(started(NAOGeofencingHandle.class) != null);

        // Region events carry type, id and name; the exit event has the same shape with type exit.
        NAODevice.enterRegion(3, "Lobby");
        ReadableMap enter = last(GEOFENCE_EVENT);
        assertEquals("enter", enter.getString("type"));
        assertEquals(3, enter.getInt("regionId"));
        assertEquals("Lobby", enter.getString("regionName"));
        NAODevice.exitRegion(3, "Lobby");
        assertEquals("exit", last(GEOFENCE_EVENT).getString("type"));

        // The alert event copies id, name, content and endTime (as a double), has no startTime
        // key, and lists each rule with its region and type name.
        NAODevice.alert(new NaoAlert(9, "Welcome", "Hello", 0, 2000L,
                Arrays.asList(new NAOAlertRule(1, 3, NAOAlertRule.Type.ENTER))));
        ReadableMap alert = last(GEOFENCE_EVENT);
        assertEquals("alert", alert.getString("type"));
        assertEquals(9, alert.getInt("id"));
        assertEquals("Welcome", alert.getString("name"));
        assertEquals("Hello", alert.getString("content"));
        assertEquals(2000.0, alert.getDouble("endTime"), 0);
        assertFalse(alert.hasKey("startTime"));
        ReadableMap rule = alert.getArray("rules").getMap(0);
        assertEquals(3, rule.getInt("regionId"));
        assertEquals("ENTER", rule.getString("type"));
    }

    @Test
    public void theNotificationsStopActionStopsGeofencing() throws Exception {
        Notification notification = startGeofencing();
        // Fires the stop button's PendingIntent as a tap on it would; idling lets the resulting
        // work run.
        notification.actions[0].actionIntent.send();
        TestApp.idle();

        assertEquals(PoleStarGeofenceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(started(NAOGeofencingHandle.class));
    }

    @Test
    public void stopGeofencingBeforeSyncEndsStopsTheServiceAndStartsNothing() {
        init("key", "KEY");
        // Stopping right after the start, before idling lets the start complete, must still stop
        // the service and leave no handle once the queued work runs.
        polestar.startGeofencing();
        polestar.stopGeofencing();
        TestApp.idle();

        assertEquals(PoleStarGeofenceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(started(NAOGeofencingHandle.class));
    }

    @Test
    public void stopGeofencingStopsTheServiceAndTheHandle() {
        startGeofencing();
        // The stop takes effect at once here: the assertions run without idling.
        polestar.stopGeofencing();

        assertEquals(PoleStarGeofenceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(started(NAOGeofencingHandle.class));
    }
}
