/*
 * Exposes promise-based map commands to JS and forwards them to a single map view held in a static
 * field. The view manager stores each newly created map view there through setCurrent.
 * parseLocation turns a JS position description into a Position, or rejects the promise and
 * returns null, so callers only need to return. In the other direction, sendToJS wraps an action
 * name and optional data into an onVGEvent event, and sends it only when the calling view is the
 * current one.
 */
package com.daldalor.rn.visioglobe;

import android.location.Location;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisioglobeModule extends ReactContextBaseJavaModule {

    private final static String CLASS = "VisioglobeModule";
    private final static String LOG = "Visioglobe";
    private final static String LOG_PREFIX = CLASS + ": ";

    /**
     * Target of every command below. It is replaced whenever the manager creates a new map view,
     * so commands only work once a view exists.
     */
    private static VisioglobeVisiomapView INSTANCE;

    public VisioglobeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Called from VisioglobeVisiomapManager.createViewInstance, so the most recently created view
     * wins.
     */
    public static void setCurrent(VisioglobeVisiomapView current) {
        INSTANCE = current;
    }

    @ReactMethod
    public void gotoPosition(final ReadableMap data, final Promise promise) {

        VisioglobeVisiomapView.Position p = parseLocation(data, promise);
        // A null result means parseLocation has already rejected the promise.
        if (p == null) {
            return;
        }
        INSTANCE.gotoPosition(p, promise);
    }

    @ReactMethod
    public void clearPlaceSelection(final Promise promise) {

        INSTANCE.clearPlaceSelection(promise);
    }

    @ReactMethod
    public void clearStickyPlaces(Promise promise) {

        INSTANCE.clearStickyPlaces(promise);
    }

    /**
     * p must contain a "position" map. The promise resolves before the view is asked to display
     * the place, so JS sees success even if the display later fails.
     */
    @ReactMethod
    public void displayPlace(ReadableMap p, final Promise promise) {

        ReadableMap position = p.getMap("position");
        VisioglobeVisiomapView.Position po = parseLocation(position, promise);
        if (po == null) {
            return;
        }

        promise.resolve(null);

        INSTANCE.displayPlace(po, p);
    }

    /**
     * The "type" key picks which single field of Position is set. For example, {type: "floor",
     * floorId: "F1"} yields a Position with only floorId set. A missing type rejects the promise
     * with parameterMissing, and an unknown type rejects it with illegalParameter, both returning
     * null.
     */
    private VisioglobeVisiomapView.Position parseLocation(ReadableMap data, Promise promise) {

        VisioglobeVisiomapView.Position p = new VisioglobeVisiomapView.Position();

        if (!data.hasKey("type")) {
            promise.reject("parameterMissing", "type missing");
            return null;
        }

        String type = data.getString("type");

        if ("global".equals(type)) {
            p.global = true;
        }
        else if ("place".equals(type)) {
            p.placeId = data.getString("placeId");
        }
        else if ("floor".equals(type)) {
            p.floorId = data.getString("floorId");
        }
        else if ("location".equals(type)) {

            ReadableMap location = data.getMap("location");

            Location l = new Location("polestar");
            l.setLatitude(location.getDouble("latitude"));
            l.setLongitude(location.getDouble("longitude"));
            l.setAltitude(location.getDouble("altitude"));
            // Accuracy is the only optional key here; latitude, longitude and altitude are read
            // without a check.
            if (location.hasKey("accuracy")) {
                l.setAccuracy((float) location.getDouble("accuracy"));
            }

            p.location = l;
        }
        else {
            // ERROR
            promise.reject("illegalParameter", "type : " + type);
            return null;
        }

        return p;

    }

    /**
     * "from" is parsed before "to"; if it fails, "to" is never parsed and the promise is rejected
     * only once. Null entries in excludedAttributes are skipped. When that key is absent, the
     * RouteRequest keeps its own default.
     */
    @ReactMethod
    public void computeRoute(ReadableMap d, final Promise promise) {

        VisioglobeVisiomapView.RouteRequest route = new VisioglobeVisiomapView.RouteRequest();

        route.from = parseLocation(d.getMap("from"), promise);
        if (route.from == null) {
            return;
        }

        route.to = parseLocation(d.getMap("to"), promise);
        if (route.to == null) {
            return;
        }

        if (d.hasKey("excludedAttributes")) {
            List<String> excludedAttributes = new ArrayList<>();
            ReadableArray excluded = d.getArray("excludedAttributes");
            for (int i=0; i<excluded.size(); ++i) {
                if (excluded.getString(i) != null) {
                    excludedAttributes.add(excluded.getString(i));
                }
            }
            route.excludedAttributes = excludedAttributes;
        }

        INSTANCE.computeRoute(route, promise);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Module internal API


    protected static void sendToJS(VisioglobeVisiomapView view, String action)  {
        sendToJS(view, action, null);
    }

    /**
     * Sends data as a one-entry map, {key: value}.
     */
    protected static void sendToJS(VisioglobeVisiomapView view, String action, String key, String value) {
        Map<String, Object> mapData = new HashMap<>();
        mapData.put(key, value);
        sendToJS(view, action, mapData);
    }

    protected static void sendToJS(VisioglobeVisiomapView view, String action, Map<String, Object> data) {

        // Events from a view that a newer view has replaced are silently dropped.
        if (INSTANCE != view) {
            return;
        }

        // The payload is {action, data?}; data is added only when given, and is converted with
        // RNMapUtil.toWritableMap. The event is routed by view id under "onVGEvent", which must
        // match the name the manager exports.
        WritableMap map = Arguments.createMap();
        map.putString("action", action);
        if (data != null) {
            map.putMap("data", RNMapUtil.toWritableMap(data));
        }
        Log.d(LOG, LOG_PREFIX + "Sending event to js : " + action);
        ((ReactContext) INSTANCE.getContext()).getJSModule(RCTEventEmitter.class)
            .receiveEvent(view.getId(), "onVGEvent", map);
    }

    @Override
    public String getName() {
        // The JS side looks this module up by this name.
        return CLASS;
    }
}
