// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): the map
// view. It keeps what the project sets on the map and shows overlays and routes as child views;
// tapPlace, changeFloor and gainFocus are the entry points through which a run reports what a
// user does on the map.
package com.visioglobe.visiomoveessential;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.visioglobe.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.visioglobe.visiomoveessential.enums.VMEViewMode;
import com.visioglobe.visiomoveessential.listeners.VMELifeCycleListener;
import com.visioglobe.visiomoveessential.listeners.VMEMapListener;
import com.visioglobe.visiomoveessential.listeners.VMEPlaceListener;
import com.visioglobe.visiomoveessential.models.VMECameraUpdate;
import com.visioglobe.visiomoveessential.models.VMELocation;
import com.visioglobe.visiomoveessential.models.VMEPosition;
import com.visioglobe.visiomoveessential.models.VMERouteRequest;
import com.visioglobe.visiomoveessential.models.VMERouteResult;
import com.visioglobe.visiomoveessential.models.VMESceneContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VMEMapView extends FrameLayout {
    private VMEMapListener mapListener;
    private VMEPlaceListener placeListener;
    private VMELifeCycleListener lifeCycleListener;

    private String mapHash;
    private String mapPath;
    private int mapSecretCode;
    private boolean promptUserToDownloadMap;
    private boolean selectorViewVisible = true;
    private boolean paused;
    private List<String> excludedAttributes = Collections.emptyList();
    private VMELocation location;
    private VMECameraUpdate lastCameraUpdate;
    private final Map<String, JSONObject> placeData = new HashMap<>();
    private final Map<String, Integer> placeColors = new HashMap<>();
    private final Map<String, View> overlays = new HashMap<>();

    public VMEMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static String getMinDataSDKVersion() {
        return "stand-in";
    }

    public void setMapListener(VMEMapListener listener) {
        this.mapListener = listener;
    }

    public void setPlaceListener(VMEPlaceListener listener) {
        this.placeListener = listener;
    }

    public void setLifeCycleListener(VMELifeCycleListener listener) {
        this.lifeCycleListener = listener;
    }

    public String getMapHash() {
        return mapHash;
    }

    public void setMapHash(String mapHash) {
        this.mapHash = mapHash;
    }

    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public int getMapSecretCode() {
        return mapSecretCode;
    }

    public void setMapSecretCode(int mapSecretCode) {
        this.mapSecretCode = mapSecretCode;
    }

    public boolean getPromptUserToDownloadMap() {
        return promptUserToDownloadMap;
    }

    public void setPromptUserToDownloadMap(boolean prompt) {
        this.promptUserToDownloadMap = prompt;
    }

    public boolean isSelectorViewVisible() {
        return selectorViewVisible;
    }

    public void setSelectorViewVisible(boolean visible) {
        this.selectorViewVisible = visible;
    }

    /** Once a hash is set, the engine starts and the map loads, each told to the life cycle listener. */
    public void loadMap() {
        if (mapHash == null) {
            return;
        }
        post(() -> lifeCycleListener.mapDidInitializeEngine(this));
        post(() -> lifeCycleListener.mapDidLoad(this));
    }

    /** Rendering goes on on resume and stops on pause. */
    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void dispose() {
    }

    public VMELocation createLocationFromLocation(Location l) {
        return new VMELocation(new VMEPosition(l.getLatitude(), l.getLongitude(), l.getAltitude(), new VMESceneContext()), l.getBearing(), l.getAccuracy());
    }

    /** The location shown; null shows none. */
    public void updateLocation(VMELocation location) {
        this.location = location;
    }

    public VMELocation getLocation() {
        return location;
    }

    public void setPlaceData(String placeId, JSONObject data) {
        placeData.put(placeId, data);
    }

    /** Takes {"places": {id: {...}}}. */
    public void updatePlaceData(JSONObject data) throws JSONException {
        JSONObject places = data.getJSONObject("places");
        for (Iterator<String> ids = places.keys(); ids.hasNext(); ) {
            String id = ids.next();
            placeData.put(id, places.getJSONObject(id));
        }
    }

    public JSONObject getPlaceData(String placeId) {
        return placeData.get(placeId);
    }

    public void setPlaceColor(String placeId, int color) {
        placeColors.put(placeId, color);
    }

    public void setPlaceColor(Map<String, Integer> colors) {
        placeColors.putAll(colors);
    }

    public void resetPlaceColor(String placeId) {
        placeColors.remove(placeId);
    }

    /** The colour set on a place, or null for the map's own. */
    public Integer getPlaceColor(String placeId) {
        return placeColors.get(placeId);
    }

    /** Shows the view over a place id or a VMEPosition. */
    public void addOverlayView(String id, View view, Object anchor) {
        removeOverlayView(id);
        overlays.put(id, view);
        addView(view);
    }

    public void removeOverlayView(String id) {
        View view = overlays.remove(id);
        if (view != null) {
            removeView(view);
        }
    }

    public void setExcludedAttributes(List<String> excludedAttributes) {
        this.excludedAttributes = excludedAttributes;
    }

    public List<String> getExcludedAttributes() {
        return excludedAttributes;
    }

    /** A route needs an origin and a destination; a route shown is a child view that a tap takes away. */
    public void computeRoute(final VMERouteRequest request, final VMEComputeRouteCallback callback) {
        post(() -> {
            if (request.getOrigin() == null || request.getDestinations().isEmpty() || request.getDestinations().contains(null)) {
                callback.computeRouteDidFail(this, request, "A route needs an origin and a destination");
            } else if (callback.computeRouteDidFinish(this, request, new VMERouteResult())) {
                View previous = findViewById(R.id.routeView);
                if (previous != null) {
                    removeView(previous);
                }
                View route = new View(getContext());
                route.setId(R.id.routeView);
                route.setOnClickListener(this::removeView);
                addView(route);
            }
        });
    }

    public void animateCamera(VMECameraUpdate update) {
        this.lastCameraUpdate = update;
    }

    public VMECameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }

    /** Entry point: the user taps a place. */
    public boolean tapPlace(String placeId) {
        return placeListener.mapDidSelectPlace(this, placeId, null);
    }

    /** Entry point: the map shows another floor. */
    public void changeFloor(String buildingId, String floorId) {
        mapListener.mapSceneDidUpdate(this, new VMESceneContext(buildingId, floorId), VMEViewMode.FLOOR);
    }

    /** Entry point: the map gains the focus. */
    public void gainFocus() {
        lifeCycleListener.mapDidGainFocus(this);
    }
}
