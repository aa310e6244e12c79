/*
 * Hosts a VMEMapView as this view's only child, relays its scene, place-tap and lifecycle
 * callbacks to JS through VisioglobeModule.sendToJS, and applies commands from JS: map options,
 * user location, place names and colors, info panels drawn as map overlays, camera moves and route
 * computation. The flag mapLoaded, set when the engine initializes, gates updateLocation and
 * updatePlacesInfos, so a location or place data that arrives earlier waits in fields and is
 * applied by the load callbacks. selectColors records the last custom color applied to each place,
 * so a place painted with the selection color, or under a sticky panel, can get its own color
 * back. Several entry points post their work to the UI thread. A host lifecycle listener,
 * registered in init and removed in onDrop, passes resume, pause and destroy to the map.
 */
package com.daldalor.rn.visioglobe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.visioglobe.visiomoveessential.VMEMapView;
import com.visioglobe.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.visioglobe.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.visioglobe.visiomoveessential.enums.VMERouteRequestType;
import com.visioglobe.visiomoveessential.enums.VMEViewMode;
import com.visioglobe.visiomoveessential.listeners.VMELifeCycleListener;
import com.visioglobe.visiomoveessential.listeners.VMEMapListener;
import com.visioglobe.visiomoveessential.listeners.VMEPlaceListener;
import com.visioglobe.visiomoveessential.models.VMECameraDistanceRange;
import com.visioglobe.visiomoveessential.models.VMECameraHeading;
import com.visioglobe.visiomoveessential.models.VMECameraUpdate;
import com.visioglobe.visiomoveessential.models.VMECameraUpdateBuilder;
import com.visioglobe.visiomoveessential.models.VMELocation;
import com.visioglobe.visiomoveessential.models.VMEPosition;
import com.visioglobe.visiomoveessential.models.VMERouteRequest;
import com.visioglobe.visiomoveessential.models.VMERouteResult;
import com.visioglobe.visiomoveessential.models.VMESceneContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View containing VisioglobeSDK
 */
public class VisioglobeVisiomapView extends FrameLayout {

    private static final String CLASS = "VisioglobeView";
    private static final String LOG = "Visioglobe";
    /**
     * Put before every message this class logs, so its entries can be picked out under the shared
     * LOG tag.
     */
    private static final String LOG_PREFIX = CLASS + ": ";

    private static final Double CAMERA_MIN_ALT = 60d;
    private static final Double CAMERA_MAX_ALT = CAMERA_MIN_ALT;

    /**
     * Overlay ids are this prefix plus currentIdCount, giving PlaceViewId0, PlaceViewId1 and so
     * on, so each panel added to the map gets its own id.
     */
    private static final String PLACE_VIEW_ID_PREFIX = "PlaceViewId";

    /**
     * Passed to the map when a route request has no excluded attributes, so setExcludedAttributes
     * is never given null; being unmodifiable, the one shared instance cannot gain entries.
     */
    private static final List<String> NO_EXCLUDED_ATTRIBUTES = Collections.unmodifiableList(new ArrayList<String>());
    /**
     * Static, so loaded typefaces are shared by all instances and keyed by font name. Only fonts
     * that load are stored, so a name that fails is searched for in the assets again on each
     * lookup.
     */
    private static Map<String, Typeface> fontCacheByName = new HashMap<>();

    private List<String> placeIds;
    /**
     * Altitude ranges that findVMELocation uses to pick a building and floor for a location; null
     * leaves the scene the SDK chose.
     */
    private List<AltitudeMap> altitudesMap;
    /**
     * True sends each place on its own through updateSomePlaceInfos; false sends all labels in one
     * batch through updateAllPlaceInfos.
     */
    private boolean withoutAllPlaceIds;
    /**
     * Color string given to a place while its panel is shown. Set only through setSelectColor,
     * which keeps a value only if it parses.
     */
    private String selectColor;
    /**
     * When true, gotoPosition fixes the camera altitude at Position.altitude.
     */
    private boolean defaultAltitude;
    /**
     * With this on, while a route view is present, place taps are not reported and displayPlace
     * opens no new panel.
     */
    private boolean disableClickWhenRouteRunning;

    /**
     * Read only in mapDidLoad, so a change made later reaches the selector on the next map load.
     */
    public void setHideSelectorView(boolean hideSelectorView) {
        this.hideSelectorView = hideSelectorView;
    }
    private boolean hideSelectorView;

    public void setDisableClickWhenRouteRunning(boolean disableClickWhenRouteRunning){
        this.disableClickWhenRouteRunning = disableClickWhenRouteRunning;
    }

    public void setWithoutAllPlaceIds(boolean withoutAllPlaceIds) {
        this.withoutAllPlaceIds = withoutAllPlaceIds;
    }

    public void setDefaultAltitude(boolean defaultAltitude) {
        this.defaultAltitude = defaultAltitude;
    }

    /**
     * Place data from JS: the place id, an optional color string for Color.parseColor, and an
     * optional label sent to the map as the place name.
     */
    public static class PoiInfo {

        private final String poiId;
        private final String color;
        private final String label;

        public PoiInfo(String poiId, String color, String label) {
            this.poiId = poiId;
            this.color = color;
            this.label = label;
        }

        public String getColor() {
            return color;
        }

        public String getPoiId() {
            return poiId;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Altitude range from..to, both ends included, that maps a location to a building and floor
     * scene in findVMELocation.
     */
    public static class AltitudeMap {

        private final String floorId;
        private final String buildingId;
        private final double from;
        private final double to;

        public AltitudeMap(double from, double to, String buildingId, String floorId) {
            this.floorId = floorId;
            this.buildingId = buildingId;
            this.from = from;
            this.to = to;
        }

        public String getFloorId() {
            return floorId;
        }

        public String getBuildingId() {
            return buildingId;
        }

        public double getFrom() {
            return from;
        }

        public double getTo() {
            return to;
        }
    }

    /**
     * Becomes true in mapDidInitializeEngine; until then location and place data are held in
     * fields and applied later.
     */
    private boolean mapLoaded = false;
    /**
     * Place data waiting for the map. The update methods set it back to null once they send it, so
     * the same data is not sent twice.
     */
    private List<PoiInfo> poisInfos = null;

    /**
     * Sticky overlay ids, each with the place it stands on (null at a location).
     */
    private Map<String, String> stickyOverlayIds;

    // for position
    private Location location;

    // place overlay
    private VMEMapView mapView;
    /**
     * Incremented after each panel id is built, so ids stay distinct even when a panel is never
     * added.
     */
    private int currentIdCount = 0;
    /**
     * Place painted with selectColor for the current non-sticky panel. restoreSelectedPlaceColor
     * gives it back its own color and clears this.
     */
    private String selectColorCurrentPlaceId;
    /**
     * Overlay of the current non-sticky panel. It is removed before the next panel is shown, or by
     * clearPlaceSelection.
     */
    private String currentPlaceViewOverlayId;
    /**
     * Place of the current non-sticky panel. gotoPosition pads the camera for the panel only when
     * it targets this same place.
     */
    private String currentPlaceViewPlaceId;
    /**
     * Panel view whose height and width gotoPosition uses as camera padding.
     */
    private View currentPlaceView;

    /**
     * Last custom color string sent for each place id. A repeated color is not sent again, and
     * restorePlaceColor uses these strings to repaint a place after selection.
     */
    private Map<String, String> selectColors;

    /**
     * Passes the host's resume, pause and destroy to the map until the view is dropped.
     */
    private LifecycleEventListener hostListener;

    public VisioglobeVisiomapView(Context context) {
        super(context);
        init(null);
    }

    public VisioglobeVisiomapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VisioglobeVisiomapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public VisioglobeVisiomapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Measures with EXACTLY the current width and height, then lays out in the current bounds.
     * Posted by requestLayout, so children are laid out again by this view.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * The context must be a ReactContext, as the casts require. The map is built only when the
     * view has no child yet; then its listeners are wired. The host lifecycle listener is
     * registered on every call.
     */
    private void init(AttributeSet attrs) {
        if (getChildCount() == 0) {
            // create sdk view
            VMEMapView map = new VMEMapView(((ReactContext) getContext()).getCurrentActivity(), attrs);
            // add map view
            addView(map, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Log.d(LOG, LOG_PREFIX + "Visioglobe SDK : " + VMEMapView.getVersion() + ", min data sdk = " + VMEMapView.getMinDataSDKVersion());
            mapView = map;
            // Created together with the map, so sticky overlay tracking exists whenever mapView
            // does.
            stickyOverlayIds = new HashMap<>();
            // add listeners
            map.setMapListener(new VMEMapListener() {
                @Override
                public void mapSceneDidUpdate(VMEMapView mapView, VMESceneContext sceneContext, VMEViewMode viewMode) {
                    Log.d(LOG, LOG_PREFIX + "mapSceneDidUpdate() called");
                    // Reports the floor id of the new scene, so JS can follow floor changes.
                    VisioglobeModule.sendToJS(VisioglobeVisiomapView.this, "mapSceneDidUpdate", "floorId", sceneContext.getFloorID());
                }
            });
            map.setPlaceListener(new VMEPlaceListener() {
                @Override
                public boolean mapDidSelectPlace(VMEMapView mapView, String placeId, VMEPosition position) {
                    Log.d(LOG, LOG_PREFIX + "mapDidSelectPlace(" + placeId + ") called");
                    // While a route view is present and clicks are disabled, the tap is consumed
                    // but not reported to JS.
                    if (disableClickWhenRouteRunning && isRouteRunning()){
                        return true;
                    }
                    VisioglobeModule.sendToJS(VisioglobeVisiomapView.this, "placeClick", "placeId", placeId);
                    return true;
                }
            });
            map.setLifeCycleListener(new VMELifeCycleListener() {

                public void mapDidInitializeEngine(VMEMapView mapView) {
                    Log.d(LOG, LOG_PREFIX + "mapDidInitializeEngine() called");
                    // The engine is ready. Place data that came through setData before this point
                    // is applied now.
                    mapLoaded = true;
                    updatePlacesInfos();
                }

                public void mapDidGainFocus(VMEMapView mapView) {
                    Log.d(LOG, LOG_PREFIX + "mapDidGainFocus() called");
                    VisioglobeModule.sendToJS(VisioglobeVisiomapView.this, "mapDidGainFocus", "", "");
                }

                public void mapDidLoad(VMEMapView mapView) {
                    Log.d(LOG, LOG_PREFIX + "mapDidLoad() called");
                    // The prop hides the selector, so its value is inverted to set visibility.
                    map.setSelectorViewVisible(!hideSelectorView);

                    // After 500 ms the stored location is pushed first, then JS is told the map
                    // has loaded, so JS learns of the load after the location has been applied.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateLocation();
                            VisioglobeModule.sendToJS(VisioglobeVisiomapView.this, "mapDidLoad", "", "");

                        }
                    }, 500);
                }
            });
        }

        ReactContext reactContext = (ReactContext) getContext();
        // Host resume and pause go straight to the map. Host destroy disposes the map through
        // onStop.
        hostListener = new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                onResume();
            }

            @Override
            public void onHostPause() {
                onPause();
            }

            @Override
            public void onHostDestroy() {
                onStop();
            }
        };
        reactContext.addLifecycleEventListener(hostListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports only ACTION_DOWN, once per gesture. Every event still goes on to super, so the
        // map keeps receiving touches.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // on touch, send touch event
            VisioglobeModule.sendToJS(this, "touched", "", "");
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isRouteRunning(){
        // A route counts as running while a view with id routeView is found in this view or its
        // descendants.
        return findViewById(R.id.routeView) != null;
    }

    /**
     * Set map options
     *
     * @param optionsReadableMap map options from JS side
     */
    public void setOptions(final ReadableMap optionsReadableMap) {
        if (optionsReadableMap == null) {
            throw new IllegalArgumentException("options: null");
        }

        String mapHash = optionsReadableMap.getString("mapHash");
        String mapPath = optionsReadableMap.hasKey("mapPath") ? optionsReadableMap.getString("mapPath") : null;
        String secret = optionsReadableMap.hasKey("mapSecret") ? optionsReadableMap.getString("mapSecret") : null;
        // Read without a hasKey check, unlike mapPath and mapSecret.
        int autoUpdate = optionsReadableMap.getInt("autoUpdate");

        if (mapHash == null) {
            throw new IllegalArgumentException("mapHash: null");
        }

        boolean hash = !mapHash.equals(mapView.getMapHash());
        boolean path = mapPath != null && !("asset://" + mapPath).equals(mapView.getMapPath());

        if (hash || path) {

            Log.d(LOG, LOG_PREFIX + "loading hash " + mapHash);
            mapView.setMapHash(mapHash);
            if (mapPath != null) {
                Log.d(LOG, LOG_PREFIX + "loading path " + mapPath);
                mapView.setMapPath("asset://" + mapPath);
                if (secret != null){
                    // Parsed as a base-10 integer, and applied only together with a path. A
                    // non-numeric string throws NumberFormatException out of setOptions, before
                    // loadMap.
                    mapView.setMapSecretCode(Integer.parseInt(secret, 10));
                }
            }

            // Set to false if you do not want the SDK to prompt the user to download maps when they need to be updated
            mapView.setPromptUserToDownloadMap(autoUpdate == 0);
            // An autoUpdate of 0 lets the SDK prompt the user to download map updates; any other
            // value turns the prompt off.
            mapView.loadMap();
        }
    }

    /**
     * Set current location
     *
     * @param location current location
     */
    public void setLocation(final Location location) {
        // Stored and applied on the UI thread. If the map has not loaded, the value waits for the
        // delayed updateLocation in mapDidLoad.
        post(new Runnable() {
            @Override
            public void run() {
                VisioglobeVisiomapView.this.location = location;
                updateLocation();
            }
        });
    }

    /**
     * Internal method, must me called on UI thread
     */
    private void updateLocation() {
        // Nothing is sent before the map loads. Afterwards a null location clears the map's
        // location, and so does a location that findVMELocation cannot resolve, since it returns
        // null.
        if (mapLoaded && location != null) {
            mapView.updateLocation(findVMELocation(location));
        } else if (mapLoaded) {
            mapView.updateLocation(null);
        }
    }

    public void setAltitudesMap(List<AltitudeMap> altitudesMap) {
        // Used by the next findVMELocation call; positions already on the map are not recomputed.
        this.altitudesMap = altitudesMap;
    }

    public void setData(final List<PoiInfo> infos, final List<String> ids) {
        // Runs on the UI thread. Data is applied at once if the map has loaded, otherwise in
        // mapDidInitializeEngine. A second call before then replaces the first.
        post(new Runnable() {
            @Override
            public void run() {
                VisioglobeVisiomapView.this.placeIds = ids;
                VisioglobeVisiomapView.this.poisInfos = infos;
                updatePlacesInfos();
            }
        });
    }

    /**
     * Sends each place's name on its own with setPlaceData, and gathers changed colors into one
     * setPlaceColor call. Errors are caught per place, so one bad entry is logged and the others
     * still go through.
     */
    private void updateSomePlaceInfos() {
        Map<String, String> selectColors = new HashMap<>();
        Map<String, Integer> color = new HashMap<>();
        for (PoiInfo po : poisInfos) {
            try {
                if (po.getColor() != null && !po.getColor().isEmpty()) {
                    try {
                        String prevColor = null;
                        if (this.selectColors != null) {
                            prevColor = this.selectColors.get(po.getPoiId());
                        }
                        // A color equal to the one last sent for this place is not sent again but
                        // stays recorded. For example, with "#ff0000" stored and received again,
                        // only the name is updated.
                        if (prevColor == null || !prevColor.equals(po.getColor())) {
                            int c = Color.parseColor(po.getColor());
                            color.put(po.getPoiId(), c);
                        }
                        selectColors.put(po.getPoiId(), po.getColor());
                    } catch (Throwable pe) {
                        Log.e(LOG, LOG_PREFIX + "Unable to parse color " + po.getColor() + " for poi '" + po.getPoiId());
                    }
                }
                JSONObject place = new JSONObject();
                // A null label becomes an empty name, so every place in the list has its name set.
                place.put("name", po.getLabel() != null ? po.getLabel() : "");
                mapView.setPlaceData(po.getPoiId(), place);
            } catch (Throwable e) {
                Log.e(LOG, LOG_PREFIX + "Unable to update poi '" + po.getPoiId() + "'. Color='" + po.getColor() + "', label='" + po.getLabel() + "'", e);
            }
        }
        // Colors go out in one batch. A place with no color this time drops out of selectColors,
        // so a later restore resets it to the SDK default.
        mapView.setPlaceColor(color);
        poisInfos = null;
        this.selectColors = selectColors;
    }

    /**
     * Builds one object of the form {"places": {placeId: {"name": label}}} and sends it with
     * updatePlaceData; places with a null label are left out. A null or empty list does nothing
     * and leaves poisInfos and selectColors unchanged.
     */
    private void updateAllPlaceInfos() {
        Map<String, Integer> color = new HashMap<>();
        Map<String, String> selectColors = new HashMap<>();
        if (poisInfos != null && poisInfos.size() != 0) {
            JSONObject places = new JSONObject();
            for (PoiInfo po : poisInfos) {
                if (po.getColor() != null && po.getColor().length() > 0) {
                    try {
                        String prevColor = null;
                        if (this.selectColors != null) {
                            prevColor = this.selectColors.get(po.getPoiId());
                        }
                        // Same rule as in updateSomePlaceInfos: only a new or changed color is
                        // parsed and sent, but each valid color is recorded.
                        if (prevColor == null || !prevColor.equals(po.getColor())) {
                            int c = Color.parseColor(po.getColor());
                            color.put(po.getPoiId(), c);
                        }
                        selectColors.put(po.getPoiId(), po.getColor());
                    } catch (Throwable pe) {
                        Log.e(LOG, LOG_PREFIX + "Unable to parse color " + po.getColor() + " for poi '" + po.getPoiId(), pe);
                    }
                }
                if (po.getLabel() != null) {
                    try {
                        JSONObject place = new JSONObject();
                        place.put("name", po.getLabel());
                        places.put(po.getPoiId(), place);
                    } catch (JSONException p) {
                        Log.e(LOG, LOG_PREFIX + "Unable to build  update object for poi " + po.getPoiId());
                    }
                }
            }
            try {
                JSONObject poiList = new JSONObject();
                poiList.put("places", places);
                // A failure here is logged, and colors are still applied below.
                mapView.updatePlaceData(poiList);
            } catch (Throwable e) {
                Log.e(LOG, LOG_PREFIX + "Unable to update pois", e);
            }
            mapView.setPlaceColor(color);
            poisInfos = null;
            this.selectColors = selectColors;
        }
    }

    private void updatePlacesInfos() {
        // Both conditions must hold. Data waits in poisInfos until the map loads, and is not sent
        // again once it has been cleared.
        if (mapLoaded && poisInfos != null) {
            if (withoutAllPlaceIds) {
                updateSomePlaceInfos();
            } else {
                updateAllPlaceInfos();
            }
        }
    }

    // ---- Lifecycle ----

    private void onResume() {
        // Resume errors are ignored; pause and dispose errors are logged.
        if (mapView != null) {
            try {
                mapView.onResume();
            } catch (Throwable ignore) {
            }
        }
    }

    private void onPause() {
        if (mapView != null) {
            try {
                mapView.onPause();
            } catch (Throwable e) {
                Log.e(LOG, LOG_PREFIX + "Error on pause", e);
            }
        }
    }

    protected void onStop() {
        if (mapView != null) {
            // Disposal is posted, so it runs on the UI thread after work this view has already
            // queued there.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mapView.dispose();
                    } catch (Throwable e) {
                        Log.e(LOG, LOG_PREFIX + "Error on stop", e);
                    }
                }
            });
        }
    }

    /**
     * Called when React drops this view, so the host no longer holds it or reaches its map.
     */
    protected void onDrop() {
        ((ReactContext) getContext()).removeLifecycleEventListener(hostListener);
    }

    // ---- Place panel Overlay ----

    protected void displayPlace(final Position position, final ReadableMap item) {
        // Runs on the UI thread. The previous non-sticky panel is removed and its place color
        // restored before the route check, so with clicks disabled during a route the call only
        // closes the current panel.
        post(new Runnable() {
            @Override
            public void run() {
                currentPlaceView = null;
                // reset precedent place color if needed
                restoreSelectedPlaceColor();
                // remove current overlay if needed
                if (currentPlaceViewOverlayId != null) {
                    mapView.removeOverlayView(currentPlaceViewOverlayId);
                    currentPlaceViewOverlayId = null;
                }
                if (disableClickWhenRouteRunning && isRouteRunning()){
                    return;
                }
                // Missing sticky means false. A sticky panel stays until clearStickyPlaces, and
                // the next panel does not remove it.
                boolean sticky = item.hasKey("sticky") ? item.getBoolean("sticky") : false;
                View view;
                if (item.hasKey("theme")) {
                    String theme = item.getString("theme");
                    // A theme selects layout place_<theme>. The close button is wired only in the
                    // default layout.
                    int layoutId = getResources().getIdentifier("place_" + theme, "layout", getContext().getPackageName());
                    view = LayoutInflater.from(getContext()).inflate(layoutId, new FrameLayout(getContext()), false);
                } else {
                    // inflate view from xml
                    view = LayoutInflater.from(getContext()).inflate(R.layout.place, new FrameLayout(getContext()), false);
                    // add action on view
                    view.findViewById(R.id.placeClose).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VisioglobeModule.sendToJS(VisioglobeVisiomapView.this, "closeClick");
                                }
                            });
                }


                // add components above picto
                if (item.hasKey("topContent")) {
                    ReadableArray topContent = item.getArray("topContent");
                    ViewGroup placeContentTop = view.findViewById(R.id.placeContentTop);
                    // The chosen layout must contain placeContentTop; the same holds for
                    // placeContentBottom below.
                    fillItems(placeContentTop, position, topContent);
                }

                // add components below picto
                if (item.hasKey("bottomContent")) {
                    ReadableArray bottomContent = item.getArray("bottomContent");
                    ViewGroup placeContentBottom = view.findViewById(R.id.placeContentBottom);
                    fillItems(placeContentBottom, position, bottomContent);
                }

                // anchor gps point on ground
                String id = PLACE_VIEW_ID_PREFIX + currentIdCount;
                // The id counter grows even when the overlay is not added below, for example when
                // a location cannot be resolved.
                currentIdCount++;
                if (position.placeId != null) {
                    // attach overly to POI
                    mapView.addOverlayView(id, view, position.placeId);
                    // Sticky places get the selection color too. Theirs is restored by
                    // clearStickyPlaces, a non-sticky one's when the selection changes.
                    if (selectColor != null) {
                        // update POI color
                        mapView.setPlaceColor(position.placeId, Color.parseColor(selectColor));
                    }
                    // A non-sticky panel's place is the one restored when the selection changes. A
                    // sticky one is recorded with its place, so clearStickyPlaces can restore it.
                    if (!sticky) {
                        selectColorCurrentPlaceId = position.placeId;
                        currentPlaceViewPlaceId = position.placeId;
                    } else {
                        stickyOverlayIds.put(id, position.placeId);
                    }
                } else {
                    // A panel at a location paints no place, so neither place tracker has anything
                    // to restore.
                    currentPlaceViewPlaceId = null;
                    selectColorCurrentPlaceId = null;

                    // Create a new VME position at 0 meter altitude from the actual one
                    // We want to draw an overlay on the map at 0 altitude from the current user location
                    VMELocation loc = findVMELocation(position.location);
                    // With no map location, no overlay is added and the camera does not move. The
                    // previous panel is already gone, and currentPlaceView stays null.
                    if (loc == null) {
                        Log.e(LOG, LOG_PREFIX + " no location found for " + position.location);
                        return;
                    }
                    VMEPosition pos = loc.getPosition();
                    // Keeps latitude, longitude and scene and drops altitude to 0, so the panel
                    // stands on the ground of that floor.
                    VMEPosition currentUserAtGroundLevel = new VMEPosition(
                            pos.getLatitude(), pos.getLongitude(), 0d, pos.getScene());

                    // Add overlay
                    mapView.addOverlayView(id, view, currentUserAtGroundLevel);
                    if (sticky) {
                        stickyOverlayIds.put(id, null);
                    }
                }
                // A non-sticky panel, at a place or at a location, is the current one.
                if (!sticky) {
                    currentPlaceViewOverlayId = id;
                    currentPlaceView = view;
                }

                // Go to new location (rotate and zoom)
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        gotoPosition(position, null);
                    }
                });
            }
        });
    }

    /**
     * Picks one camera target: a place id first, then global ("outside"), then a floor id, then a
     * location. The promise may be null, and it is resolved before the animation starts, not when
     * it ends.
     */
    public void gotoPosition(final Position pos, final Promise p) {
        VMECameraUpdateBuilder builder = new VMECameraUpdateBuilder();
        if (pos.placeId != null) {
            builder = builder.setTargets(Arrays.asList(pos.placeId));
            if (currentPlaceView != null && pos.placeId.equals(currentPlaceViewPlaceId)) {
                int h = currentPlaceView.getHeight();
                // Padding leaves room for the open panel of this same place: its height above and
                // half its width on each side; other places, and places shown as sticky, get no
                // padding.
                int w = currentPlaceView.getWidth();
                // Leaves room for the open panel of this same place. For example, a panel 300 wide
                // and 200 high gives top 200, bottom 0, left 150 and right 150.
                builder = builder.setPaddingTop(h).setPaddingBottom(0).setPaddingLeft(w / 2).setPaddingRight(w / 2);
            }
        } else if (pos.global) {
            builder.setTargets(Arrays.asList("outside"));
        } else if (pos.floorId != null) {
            String floorId = pos.floorId;
            int ia = floorId.lastIndexOf("-");
            // The heading uses the floor id minus its last "-" part. For example, "B1-F2" targets
            // floor "B1-F2" with the heading of "B1"; an id without "-" is used whole.
            if (ia != -1) {
                floorId = floorId.substring(0, ia);
            }
            builder.setTargets(Arrays.asList(pos.floorId)).setHeading(VMECameraHeading.newPlaceID(floorId));
        } else {
            VMELocation loc = findVMELocation(pos.location);
            // For a location the map cannot resolve, the promise is resolved with null and the
            // camera stays where it is.
            if (loc == null || loc.getPosition() == null) {
                Log.e(LOG, LOG_PREFIX + " no location found for " + pos.location);
                if (p != null){
                    p.resolve(null);
                }
                return;
            }
            VMEPosition pp = loc.getPosition();
            // Altitude 0 aims at ground level of the location's floor.
            VMEPosition pos0 = new VMEPosition(pp.getLatitude(), pp.getLongitude(), 0, pp.getScene());
            List<VMEPosition> pps = new ArrayList<>();
            pps.add(pos0);
            builder.setTargets(pps).setHeading(VMECameraHeading.newCurrent());
        }
        if (defaultAltitude) {
            // Both bounds are set to Position.altitude, 30 unless the caller changed it, so the
            // camera altitude is fixed.
            builder.setDistanceRange(VMECameraDistanceRange.newAltitudeRange(pos.altitude, pos.altitude));
        }
        VMECameraUpdate cameraUpdate = builder.build();
        if (p != null){
            p.resolve(null);
        }
        mapView.animateCamera(cameraUpdate);
    }

    protected void fillItems(ViewGroup viewToAdd, Position position, ReadableArray items) {
        // Each entry is a map whose type is text, button or availability; other or missing types
        // are skipped. Errors are caught per entry, so the remaining entries are still added in
        // order.
        for (int i = 0; i < items.size(); i++) {
            try {
                ReadableMap item = items.getMap(i);
                if (item != null) {
                    String type = item.hasKey("type") ? item.getString("type") : null;
                    if ("text".equals(type)) {
                        String label = item.getString("label");
                        // A text entry with a null label adds nothing.
                        if (label != null) {
                            String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                            String theme = item.hasKey("theme") ? item.getString("theme") : null;
                            String font = item.hasKey("font") ? item.getString("font") : null;
                            inflateAndAddText(viewToAdd, theme, font, label, accessibilityLabel);
                        }
                    } else if ("button".equals(type)) {
                        String buttonId = item.getString("id");
                        String backgroundColor = item.hasKey("backgroundColor") ? item.getString("backgroundColor") : null;
                        String label = item.getString("label");
                        String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                        String theme = item.hasKey("theme") ? item.getString("theme") : null;
                        String font = item.hasKey("font") ? item.getString("font") : null;

                        Map<String, Object> data = new HashMap<>();
                        if (item.hasKey("data")) {
                            // JS data goes in first, then buttonId and placeId overwrite those
                            // keys. For example, data {buttonId: "x"} with id "ok" sends buttonId
                            // "ok".
                            data.putAll(RNMapUtil.toMap(item.getMap("data")));
                        }
                        data.put("buttonId", buttonId);
                        if (position.placeId != null) {
                            data.put("placeId", position.placeId);
                        }
                        inflateAndAddButton(viewToAdd, theme, font, label, accessibilityLabel, buttonId, backgroundColor, data);
                    } else if ("availability".equals(type)) {
                        String label = item.getString("label");
                        String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                        // The color is required. A missing or unparsable one throws inside
                        // inflateAndAddAvailability, and the loop logs it and skips the entry.
                        String backgroundColor = item.getString("color");
                        String theme = item.hasKey("theme") ? item.getString("theme") : null;
                        String font = item.hasKey("font") ? item.getString("font") : null;
                        inflateAndAddAvailability(viewToAdd, theme, font, label, accessibilityLabel, backgroundColor);
                    }
                }
            } catch (Throwable e) {
                Log.e(LOG, LOG_PREFIX + " error on processing item at index " + i, e);
            }
        }
    }

    /**
     * Uses layout place_button_<theme> if it exists, otherwise place_button. Either one must hold
     * a placeButton.
     */
    private void inflateAndAddButton(ViewGroup viewToAdd, final String theme, String font, String label, String accessibilityText,
                                     final String buttonId, String backgroundColor, final Map<String, Object> data) {
        int layoutId = theme != null ? getResources().getIdentifier("place_button_" + theme, "layout", getContext().getPackageName()) : 0;
        if (layoutId == 0) {
            layoutId = R.layout.place_button;
        }
        View button = LayoutInflater.from(getContext()).inflate(layoutId, viewToAdd, false);

        // set label
        Button b = button.findViewById(R.id.placeButton);
        b.setText(label);
        b.setContentDescription(accessibilityText);
        // The font comes from the explicit name, then string visioglobe_button_<theme>, then
        // visioglobe_button; with none found, the layout's typeface stays.
        Typeface f = getFont(b.getContext(), "visioglobe_button", theme, font);
        if (f != null) {
            b.setTypeface(f);
        }
        // set bg if defined
        if (backgroundColor != null) {
            // An invalid color throws before addView, so fillItems logs it and the button is not
            // added.
            int bgColor = Color.parseColor(backgroundColor);
            b.setBackgroundColor(bgColor);
        }
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the data map built in fillItems, including buttonId and placeId when set.
                VisioglobeModule.sendToJS(VisioglobeVisiomapView.this, "buttonClick", data);
            }
        });
        viewToAdd.addView(button);
    }

    private void inflateAndAddText(ViewGroup viewToAdd, String theme, String font, String label, String accessibilityText) {
        // Uses layout place_text_<theme> if it exists, otherwise place_text; the label goes into
        // its placeText.
        int layoutId = theme != null ? getResources().getIdentifier("place_text_" + theme, "layout", getContext().getPackageName()) : 0;
        if (layoutId == 0) {
            layoutId = R.layout.place_text;
        }
        View text = LayoutInflater.from(getContext()).inflate(layoutId, viewToAdd, false);
        // set label
        TextView t = text.findViewById(R.id.placeText);
        t.setText(label);
        t.setContentDescription(accessibilityText);
        Typeface f = getFont(text.getContext(), "visioglobe_text", theme, font);
        if (f != null) {
            t.setTypeface(f);
        }
        viewToAdd.addView(text);
    }

    private void inflateAndAddAvailability(ViewGroup viewToAdd, String theme, String font, String label, String accessibilityText, String backgroundColor) {
        // Uses layout place_availability_<theme> if it exists, otherwise place_availability; the
        // label goes in placeAvailabilityLabel and the color in placeAvailabilityIcon.
        int layoutId = theme != null ? getResources().getIdentifier("place_availability_" + theme, "layout", getContext().getPackageName()) : 0;
        if (layoutId == 0) {
            layoutId = R.layout.place_availability;
        }
        View avail = LayoutInflater.from(getContext()).inflate(layoutId, viewToAdd, false);
        // set label
        TextView b = avail.findViewById(R.id.placeAvailabilityLabel);
        b.setText(label);
        b.setContentDescription(accessibilityText);
        Typeface f = getFont(avail.getContext(), "visioglobe_availability", theme, font);
        if (f != null) {
            b.setTypeface(f);
        }
        // set bg color
        View picto = avail.findViewById(R.id.placeAvailabilityIcon);
        // A new oval drawable replaces the icon's background, so each entry shows its own color.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor(backgroundColor));
        picto.setBackground(shape);

        viewToAdd.addView(avail);
    }

    protected void clearPlaceSelection(final Promise p) {
        // Acts only when a non-sticky panel is open, and leaves sticky panels alone. The promise
        // must be non-null; it is resolved either way.
        post(new Runnable() {
            @Override
            public void run() {
                // remove overlay if present
                if (currentPlaceViewOverlayId != null) {
                    mapView.removeOverlayView(currentPlaceViewOverlayId);
                    currentPlaceViewOverlayId = null;
                    currentPlaceViewPlaceId = null;
                    currentPlaceView = null;
                    // reset precedent place color if needed
                    restoreSelectedPlaceColor();
                }
                p.resolve(null);
            }
        });
    }

    protected void clearStickyPlaces(final Promise p) {
        post(new Runnable() {
            @Override
            public void run() {
                // remove all sticky overlays
                for (Map.Entry<String, String> sticky : stickyOverlayIds.entrySet()) {
                    // Overlays at a location hold a null place, which restorePlaceColor skips, so
                    // only places under sticky panels are repainted.
                    mapView.removeOverlayView(sticky.getKey());
                    restorePlaceColor(sticky.getValue());
                }
                // Cleared after the loop, since removing entries during iteration of the entry set
                // would throw ConcurrentModificationException.
                stickyOverlayIds.clear();
                p.resolve(null);
            }
        });
    }

    /**
     * Gives a place its last custom color from place data, or the SDK default if it has none. A
     * null id does nothing.
     */
    private void restorePlaceColor(String placeId) {
        // reset precedent place color if needed
        if (placeId != null) {
            String c = selectColors != null ? selectColors.get(placeId) : null;
            if (c != null) {
                mapView.setPlaceColor(placeId, Color.parseColor(c));
            } else {
                mapView.resetPlaceColor(placeId);
            }
        }
    }

    private void restoreSelectedPlaceColor() {
        // reset precedent place color if needed
        if (selectColorCurrentPlaceId != null) {
            // set default style or place specific style (if present)
            restorePlaceColor(selectColorCurrentPlaceId);
            // Cleared, so a later restore does not repaint a place that has since been deselected.
            selectColorCurrentPlaceId = null;
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // run a measure + layout pass after each layout request
        post(measureAndLayout);
    }

    // --- location

    public static class Position {
        /**
         * Used as the camera altitude when defaultAltitude is on.
         */
        public int altitude = 30;
        public Location location;
        public String placeId;
        public boolean global;
        public String floorId;

        @Override
        public String toString() {
            // Gives "lat,long" when a location is set, otherwise the place id, which may be null.
            // For example, "48.85,2.35".
            return location == null ? placeId : location.getLatitude() + "," + location.getLongitude();
        }
    }

    /**
     * Converts through the SDK and returns null if there is no position. With altitudesMap set,
     * the first range holding the request's altitude, both ends included, swaps in that building
     * and floor and keeps coordinates, altitude, bearing and accuracy. For example, ranges [0,3]
     * and [3,6] at altitude 3 give the first by list order; no match logs and returns the SDK
     * result.
     */
    private VMELocation findVMELocation(Location request) {
        VMELocation loc = mapView.createLocationFromLocation(request);
        if (loc != null && loc.getPosition() != null) {
            if (altitudesMap != null) {
                for (AltitudeMap d : altitudesMap) {
                    if (request.getAltitude() >= d.from && request.getAltitude() <= d.to) {
                        VMEPosition pos = loc.getPosition();
                        pos = new VMEPosition(pos.getLatitude(), pos.getLongitude(), pos.getAltitude(), new VMESceneContext(d.getBuildingId(), d.getFloorId()));
                        return new VMELocation(pos, loc.getBearing(), loc.getAccuracy());
                    }
                }
                Log.e(LOG, LOG_PREFIX + "Altitude not found : " + request.getAltitude());
            }
            return loc;
        } else {
            return null;
        }
    }

    // --- route

    public static class RouteRequest {
        public Position from;
        public Position to;
        public boolean pmr;
        public List<String> excludedAttributes;

        public String toString() {
            // Both from and to must be non-null, since each is dereferenced.
            return "[from=" + from.toString() + ", to=" + to.toString() + ", excludedAttributes=" + (excludedAttributes == null ? "[]" : excludedAttributes.toString()) + "]";
        }
    }

    /**
     * Asks for the fastest route, optimal destination order, and passes the pmr flag. Each end
     * uses its location when present, otherwise its place id. The SDK's finish resolves the
     * promise with an empty string; a failure, or any error while building the request, rejects
     * it.
     */
    public void computeRoute(final RouteRequest r, final Promise p) {
        try {
            VMERouteRequest request = new VMERouteRequest(VMERouteRequestType.FASTEST, VMERouteDestinationsOrder.OPTIMAL, r.pmr);
            if (r.from.location != null) {
                VMELocation loc = findVMELocation(r.from.location);
                if (loc == null) {
                    throw new IllegalStateException("start point not found");
                }
                request.setOrigin(loc.getPosition());
            } else {
                request.setOrigin(r.from.placeId);
            }
            if (r.to.location != null) {
                VMELocation loc = findVMELocation(r.to.location);
                if (loc == null) {
                    throw new IllegalStateException("end point not found");
                }
                request.addDestination(loc.getPosition());
            } else {
                request.addDestination(r.to.placeId);
            }
            // Set before every request, so exclusions from an earlier route do not carry over.
            mapView.setExcludedAttributes(r.excludedAttributes != null ? r.excludedAttributes : NO_EXCLUDED_ATTRIBUTES);
            mapView.computeRoute(request, new VMEComputeRouteCallback() {
                @Override
                public boolean computeRouteDidFinish(VMEMapView mapView, VMERouteRequest route, VMERouteResult result) {
                    p.resolve("");
                    return true;
                }

                @Override
                public void computeRouteDidFail(VMEMapView mapView, VMERouteRequest request, String error) {
                    p.reject("exception", "Unable to compute route " + r.toString() + " : " + error);
                }
            });

        } catch (Throwable e) {
            p.reject("exception", "Unable to compute route " + r.toString() + " : " + e.getMessage(), e);
        }
    }

    /**
     * A color that does not parse is logged and the previous value kept. Null is accepted and
     * turns off selection coloring.
     */
    public void setSelectColor(String selectColor) {
        try {
            if (selectColor != null) {
                Color.parseColor(selectColor);
            }
            this.selectColor = selectColor;
        } catch (Throwable e) {
            Log.e(LOG, LOG_PREFIX + "Unable to parse color '" + selectColor + "'");
        }
    }

    /**
     * Tries the explicit font name first, then string resource <base>_<theme>, then <base>; the
     * first that loads wins. For example, base visioglobe_text with theme dark looks up
     * visioglobe_text_dark. Null tells callers to keep the layout's typeface.
     */
    private static Typeface getFont(Context context, String baseStringIdentifier, String theme, String defaultFont) {
        if (defaultFont != null) {
            Typeface f = getFont(context, defaultFont);
            if (f != null) {
                return f;
            }
        }
        if (theme != null) {
            int baseStringId = context.getResources().getIdentifier(baseStringIdentifier + "_" + theme, "string", context.getPackageName());
            if (baseStringId != 0) {
                String fontName = context.getString(baseStringId);
                if (fontName != null && fontName.length() > 0) {
                    Typeface f = getFont(context, fontName);
                    if (f != null) {
                        return f;
                    }
                }
            }
        }
        if (baseStringIdentifier != null) {
            int baseStringId = context.getResources().getIdentifier(baseStringIdentifier, "string", context.getPackageName());
            if (baseStringId != 0) {
                String fontName = context.getString(baseStringId);
                if (fontName != null && fontName.length() > 0) {
                    Typeface f = getFont(context, fontName);
                    if (f != null) {
                        return f;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Checks the cache, then assets fonts/<name>.ttf, then fonts/<name>.otf. A failed load is
     * logged and returns null.
     */
    private static Typeface getFont(Context context, String name) {
        Typeface font = fontCacheByName.get(name);
        if (font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            } catch (Throwable ignore) {
            }
            if (font == null) {
                try {
                    font = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".otf");
                } catch (Throwable ignore) {
                }
            }
            if (font == null) {
                // no font
                Log.e(LOG, LOG_PREFIX + "Font '" + name + "' not found or unable to load");
                return null;
            } else {
                // cache
                fontCacheByName.put(name, font);
            }
        }
        return font;
    }

}
