/*
 * Renders the Visioglobe map component through the React host the way the JavaScript app does,
 * then drives it through its view manager's prop setters and VisioglobeModule's methods. Before
 * each test, renderTheMap stores the activity, manager, module, the rendered
 * VisioglobeVisiomapView and the VMEMapView inside it, then idles the main looper. Most tests load
 * a map with load, then check the map's recorded state, the action names of onVGEvent events and
 * the panels the component adds. Module calls report their outcome through the promises passed in.
 */
package com.daldalor.rn.visioglobe;

import static com.ixvilio.mybuilding.TestApp.js;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixvilio.mybuilding.MainActivity;
import com.ixvilio.mybuilding.TestApp;
import com.visioglobe.visiomoveessential.VMEMapView;
import com.visioglobe.visiomoveessential.models.VMECameraUpdate;
import com.visioglobe.visiomoveessential.models.VMEPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisioglobeTest {

    private MainActivity activity;
    private VisioglobeVisiomapManager manager;
    private VisioglobeVisiomapView view;
    /**
     * The component's first child; tests read its state and fire its taps, floor changes and
     * focus.
     */
    private VMEMapView map;
    private VisioglobeModule module;

    /** What the JavaScript app's render does: the component's view, made by its manager and shown. */
    private View render(String component) {
        ViewManager viewManager = TestApp.host().createViewManager(component);
        // The ThemedReactContext ties the new view to the running React context and the activity,
        // and the view is then added to the content view at 800 by 1200.
        View made = viewManager.createView(new ThemedReactContext(TestApp.react(), activity));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(made, new ViewGroup.LayoutParams(800, 1200));
        return made;
    }

    @Before
    public void renderTheMap() {
        activity = TestApp.start();
        // Cast to its own type, so tests can call its prop setters directly on view.
        manager = (VisioglobeVisiomapManager) TestApp.host().createViewManager("VisioglobeVisiomapView");
        module = TestApp.module(VisioglobeModule.class);
        view = (VisioglobeVisiomapView) render("VisioglobeVisiomapView");
        map = (VMEMapView) view.getChildAt(0);
        // Runs whatever the new view queued on the main looper before any test step.
        idle();
    }

    private static void idle() {
        // Advances Robolectric's main looper by 600 ms and runs whatever is due by then; each step
        // that waits on the view goes through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void load(String hash) {
        manager.setOptions(view, js("mapHash", hash, "mapPath", "maps/" + hash, "mapSecret", "1234", "autoUpdate", 0));
        idle();
    }

    /**
     * Action names of all onVGEvent events, in the order they were sent.
     */
    private static List<Object> actions() {
        List<Object> actions = new ArrayList<>();
        for (Object event : TestApp.events("onVGEvent")) {
            actions.add(((ReadableMap) event).getString("action"));
        }
        return actions;
    }

    /**
     * data map of the latest onVGEvent; the test fails if none was sent.
     */
    private static ReadableMap lastEventData() {
        List<Object> events = TestApp.events("onVGEvent");
        return ((ReadableMap) events.get(events.size() - 1)).getMap("data");
    }

    /**
     * Fixed latitude, longitude and accuracy; only the altitude varies, and the altitude test uses
     * it to pick a floor.
     */
    private static ReadableMap location(double altitude) {
        return js("latitude", 48.85, "longitude", 2.35, "altitude", altitude, "accuracy", 3.0);
    }

    @Test
    public void optionsLoadTheMapOncePerHashOrPathAndLocationComesFirst() {
        // Set before any map has loaded; both must still be applied once it loads.
        manager.setLocation(view, location(1));
        manager.setHideSelectorView(view, true);
        load("h1");
        assertEquals("h1", map.getMapHash());
        assertEquals("asset://maps/h1", map.getMapPath());
        assertEquals(1234, map.getMapSecretCode());
        assertTrue(map.getPromptUserToDownloadMap());
        assertEquals(false, map.isSelectorViewVisible());
        assertNotNull(map.getLocation());
        assertEquals(Collections.singletonList("mapDidLoad"), actions());

        // Loading the same hash again adds no mapDidLoad; a new hash loads again.
        load("h1");
        assertEquals(1, actions().size());
        load("h2");
        assertEquals(Arrays.asList("mapDidLoad", "mapDidLoad"), actions());
    }

    @Test
    public void locationTakesBuildingAndFloorFromTheFirstMatchingAltitude() {
        load("h1");
        // The ranges 0 to 5 and 5 to 10 both include 5; altitude 5 gets B1-F0, so the list is
        // searched in order and the first range that contains the altitude wins.
        manager.setAltitudesMap(view, js("list", Arrays.asList(
                js("from", 0, "to", 5, "buildingId", "B1", "floorId", "B1-F0"),
                js("from", 5, "to", 10, "buildingId", "B1", "floorId", "B1-F1"))).getArray("list"));
        manager.setLocation(view, location(5));
        idle();
        assertEquals("B1-F0", map.getLocation().getPosition().getScene().getFloorID());
        assertEquals(48.85, map.getLocation().getPosition().getLatitude(), 0);

        // Altitude 20 is in no range, so the position has no floor; an empty location map removes
        // the location entirely.
        manager.setLocation(view, location(20));
        idle();
        assertNull(map.getLocation().getPosition().getScene().getFloorID());
        manager.setLocation(view, js());
        idle();
        assertNull(map.getLocation());
    }

    /**
     * setData payload built from triples of plan id, color and label; placeIds is always p1 and
     * p2.
     */
    private ReadableMap data(String... idColorLabel) {
        List<Object> infos = new ArrayList<>();
        for (int i = 0; i < idColorLabel.length; i += 3) {
            infos.add(js("planId", idColorLabel[i], "color", idColorLabel[i + 1], "label", idColorLabel[i + 2]));
        }
        return js("poisInfos", infos, "placeIds", Arrays.asList("p1", "p2"));
    }

    @Test
    public void placeDataAppliesBeforeOrAfterTheMapLoadsInBothModes() throws Exception {
        // Set before the map loads, with no color for p2; after loading, both names are applied
        // and p1's hex color parses to Color.RED.
        manager.setData(view, data("p1", "#ff0000", "Room 1", "p2", null, "Room 2"));
        load("h1");
        assertEquals("Room 1", map.getPlaceData("p1").getString("name"));
        assertEquals("Room 2", map.getPlaceData("p2").getString("name"));
        assertEquals(Integer.valueOf(Color.RED), map.getPlaceColor("p1"));

        // With setWithoutAllPlaceIds, a null label gives an empty name, and p3 gets its data and
        // color even though placeIds lists only p1 and p2.
        manager.setWithoutAllPlaceIds(view, true);
        manager.setData(view, data("p3", "#00ff00", null));
        idle();
        assertEquals("", map.getPlaceData("p3").getString("name"));
        assertEquals(Integer.valueOf(Color.GREEN), map.getPlaceColor("p3"));
    }

    @Test
    public void mapEventsReachJavaScriptFromTheCurrentMapOnly() {
        load("h1");
        // Map taps and floor changes reach JavaScript without idling, as placeClick and
        // mapSceneDidUpdate with their ids; a touch on the component is reported as touched.
        map.tapPlace("p1");
        assertEquals("p1", lastEventData().getString("placeId"));
        map.changeFloor("B1", "B1-F2");
        assertEquals("B1-F2", lastEventData().getString("floorId"));
        map.gainFocus();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(Arrays.asList("mapDidLoad", "placeClick", "mapSceneDidUpdate", "mapDidGainFocus", "touched"), actions());

        // With clicks disabled while a route runs, a tap on p2 after computing a route sends
        // nothing, so the count stays at five.
        manager.setDisableClickWhenRouteRunning(view, true);
        PromiseImpl route = new PromiseImpl();
        module.computeRoute(js("from", js("type", "place", "placeId", "p1"), "to", js("type", "place", "placeId", "p2")), route);
        idle();
        map.tapPlace("p2");
        assertEquals(5, actions().size());

        // After a second component is rendered, focus on the first map is no longer forwarded.
        render("VisioglobeVisiomapView");
        map.gainFocus();
        assertEquals(5, actions().size());
    }

    /**
     * Calls displayPlace with a map built from the arguments, idles, and returns the promise.
     */
    private PromiseImpl displayPlace(Object... item) {
        PromiseImpl promise = new PromiseImpl();
        module.displayPlace(js(item), promise);
        idle();
        return promise;
    }

    @Test
    public void displayPlaceShowsThePanelWithItsContentAndItsEvents() {
        load("h1");
        manager.setSelectColor(view, "#0000ff");
        assertTrue(displayPlace("position", js("type", "place", "placeId", "p1"),
                "topContent", Arrays.asList(js("type", "text", "label", "Room 1"), js("type", "availability", "label", "Free", "color", "#00ff00")),
                "bottomContent", Arrays.asList(js("type", "button", "id", "book", "label", "Book", "theme", "dark", "data", js("slot", "10h")))).resolved);

        // Top rows are built in topContent order: the text row, then the availability row.
        ViewGroup top = view.findViewById(R.id.placeContentTop);
        assertEquals("Room 1", ((TextView) top.getChildAt(0).findViewById(R.id.placeText)).getText().toString());
        assertEquals("Free", ((TextView) top.getChildAt(1).findViewById(R.id.placeAvailabilityLabel)).getText().toString());
        // Selecting p1 paints it with the select color.
        assertEquals(Integer.valueOf(Color.BLUE), map.getPlaceColor("p1"));

        // The button event carries buttonId and placeId, with the keys of the button's data, such
        // as slot, merged in.
        view.findViewById(R.id.placeButton).performClick();
        ReadableMap click = lastEventData();
        assertEquals("book", click.getString("buttonId"));
        assertEquals("p1", click.getString("placeId"));
        assertEquals("10h", click.getString("slot"));
        view.findViewById(R.id.placeClose).performClick();
        assertEquals("closeClick", actions().get(actions().size() - 1));

        PromiseImpl cleared = new PromiseImpl();
        // Clearing the selection removes the panel and leaves p1 with no color, since no data
        // color was set for it.
        module.clearPlaceSelection(cleared);
        idle();
        assertTrue(cleared.resolved);
        assertNull(view.findViewById(R.id.placeClose));
        assertNull(map.getPlaceColor("p1"));
    }

    @Test
    public void stickyPanelsStayUntilClearedAndAPanelCanStandAtALocation() {
        load("h1");
        manager.setData(view, data("p1", "#ff0000", "Room 1"));
        manager.setSelectColor(view, "#0000ff");
        // p1 is shown sticky, then a panel at a location, then p2; showing p2 removes the
        // non-sticky location panel but keeps the sticky one on the map.
        displayPlace("position", js("type", "place", "placeId", "p1"), "sticky", true);
        View sticky = map.getChildAt(map.getChildCount() - 1);
        displayPlace("position", js("type", "location", "location", location(3)));
        View atLocation = map.getChildAt(map.getChildCount() - 1);
        assertNotNull(atLocation.findViewById(R.id.placeClose));
        displayPlace("position", js("type", "place", "placeId", "p2"));
        View selected = map.getChildAt(map.getChildCount() - 1);
        assertNull(atLocation.getParent());
        assertEquals(map, sticky.getParent());

        PromiseImpl cleared = new PromiseImpl();
        // Only sticky panels are cleared: p1 goes back to its data color, red, and p2's panel
        // stays.
        module.clearStickyPlaces(cleared);
        idle();
        assertTrue(cleared.resolved);
        assertNull(sticky.getParent());
        assertEquals(Integer.valueOf(Color.RED), map.getPlaceColor("p1"));
        assertEquals(map, selected.getParent());

        // p1 shown again as not sticky keeps the select color after clearStickyPlaces.
        displayPlace("position", js("type", "place", "placeId", "p1"));
        module.clearStickyPlaces(new PromiseImpl());
        idle();
        assertEquals(Integer.valueOf(Color.BLUE), map.getPlaceColor("p1"));
    }

    @Test
    public void aDroppedMapNoLongerFollowsTheAppsLifeCycle() {
        ((ViewGroup) view.getParent()).removeView(view);
        // Dropping the instance, as React does on unmount, must unhook the old map from the host's
        // lifecycle, so on pause only the new map is paused.
        manager.onDropViewInstance(view);
        VisioglobeVisiomapView next = (VisioglobeVisiomapView) render("VisioglobeVisiomapView");
        TestApp.host().onHostPause();

        assertFalse(map.isPaused());
        assertTrue(((VMEMapView) next.getChildAt(0)).isPaused());
    }

    /**
     * Calls gotoPosition and returns the camera update the map received last.
     */
    private VMECameraUpdate gotoPosition(ReadableMap position, PromiseImpl promise) {
        module.gotoPosition(position, promise);
        return map.getLastCameraUpdate();
    }

    @Test
    public void gotoPositionAimsAtAPlaceTheMapAFloorOrALocation() {
        load("h1");
        manager.setDefaultAltitude(view, true);
        PromiseImpl promise = new PromiseImpl();
        // A place target aims at that place id and resolves the promise; with setDefaultAltitude
        // on, the maximum altitude is 30.
        VMECameraUpdate place = gotoPosition(js("type", "place", "placeId", "p1"), promise);
        assertTrue(promise.resolved);
        assertEquals(Collections.singletonList("p1"), place.getTargets());
        assertEquals(30, place.getDistanceRange().getMaxAltitude(), 0);
        // global aims at "outside"; a floor aims at its floor id, with the heading on building B1.
        assertEquals(Collections.singletonList("outside"), gotoPosition(js("type", "global"), new PromiseImpl()).getTargets());
        VMECameraUpdate floor = gotoPosition(js("type", "floor", "floorId", "B1-F2"), new PromiseImpl());
        assertEquals(Collections.singletonList("B1-F2"), floor.getTargets());
        assertEquals("B1", floor.getHeading().getPlaceID());
        // A location target is a position at altitude 0, although the location has altitude 4,
        // with no heading place.
        VMECameraUpdate at = gotoPosition(js("type", "location", "location", location(4)), new PromiseImpl());
        assertEquals(0, ((VMEPosition) at.getTargets().get(0)).getAltitude(), 0);
        assertNull(at.getHeading().getPlaceID());

        // A map without type is rejected as parameterMissing; an unknown type is rejected as
        // illegalParameter.
        PromiseImpl missing = new PromiseImpl();
        gotoPosition(js(), missing);
        PromiseImpl unknown = new PromiseImpl();
        gotoPosition(js("type", "moon"), unknown);
        assertEquals("parameterMissing", missing.code);
        assertEquals("illegalParameter", unknown.code);
    }

    @Test
    public void gotoPositionLeavesRoomForTheOpenPanel() {
        load("h1");
        displayPlace("position", js("type", "place", "placeId", "p1"), "topContent", Arrays.asList(js("type", "text", "label", "A long room name")));
        // The panel is the parent of the close button.
        View panel = ((View) view.findViewById(R.id.placeClose).getParent());
        VMECameraUpdate update = gotoPosition(js("type", "place", "placeId", "p1"), new PromiseImpl());

        // Width and height must differ so that each padding is checked against the right value:
        // height, 0, then half the width twice; for example, a panel 300 wide and 120 high gives
        // {120, 0, 150, 150}.
        assertTrue(panel.getWidth() != panel.getHeight());
        assertArrayEquals(new int[] {panel.getHeight(), 0, panel.getWidth() / 2, panel.getWidth() / 2}, update.getPaddings());
    }

    @Test
    public void computeRouteShowsTheRouteOrRejects() {
        load("h1");
        PromiseImpl places = new PromiseImpl();
        // The null in excludedAttributes is dropped and only stairs reaches the map; the promise
        // resolves with an empty string.
        module.computeRoute(js("from", js("type", "place", "placeId", "p1"), "to", js("type", "place", "placeId", "p2"),
                "excludedAttributes", Arrays.asList("stairs", null)), places);
        idle();
        assertEquals("", places.value);
        assertEquals(Collections.singletonList("stairs"), map.getExcludedAttributes());
        View route = view.findViewById(com.visioglobe.visiomoveessential.R.id.routeView);
        // Clicking the route view removes it from the component.
        route.performClick();
        assertNull(view.findViewById(com.visioglobe.visiomoveessential.R.id.routeView));

        PromiseImpl locations = new PromiseImpl();
        // A route between two locations resolves and sets the excluded attributes to an empty
        // list.
        module.computeRoute(js("from", js("type", "location", "location", location(1)), "to", js("type", "location", "location", location(2))), locations);
        idle();
        assertTrue(locations.resolved);
        assertTrue(map.getExcludedAttributes().isEmpty());

        PromiseImpl noPlace = new PromiseImpl();
        // A place without placeId is rejected with code exception after idling; empty from and to
        // maps are rejected at once with parameterMissing.
        module.computeRoute(js("from", js("type", "place"), "to", js("type", "place", "placeId", "p2")), noPlace);
        idle();
        assertEquals("exception", noPlace.code);
        PromiseImpl noType = new PromiseImpl();
        module.computeRoute(js("from", js(), "to", js()), noType);
        assertEquals("parameterMissing", noType.code);
    }

    @Test
    public void theOtherComponentsCanBeMade() {
        // The two other components come from the same host and make views of their own types.
        assertTrue(render("VisioglobeView") instanceof VisioglobeView);
        assertTrue(render("VisioglobePlaceView") instanceof VisioglobePlaceView);
    }
}
