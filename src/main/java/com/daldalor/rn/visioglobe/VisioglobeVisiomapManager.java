/*
 * Manages the native map view for JS. Each view it creates is registered with VisioglobeModule as
 * the target of commands and the only source of events. Props from JS are converted from bridge
 * maps and arrays into Location, AltitudeMap lists, PoiInfo lists and place ID lists before they
 * reach the view. The exported direct event lets JS receive onVGEvent, and dropping a view calls
 * its onDrop.
 */
package com.daldalor.rn.visioglobe;

import android.location.Location;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class VisioglobeVisiomapManager
        extends SimpleViewManager<VisioglobeVisiomapView> {

	private static final String CLASS = "VisioglobeVisiomapManager";
	private static final String LOG = "Visioglobe";
	private static final String LOG_PREFIX = CLASS + ": ";

	/**
	 * Must equal the event name used in VisioglobeModule.sendToJS.
	 */
	private static final String REACT_ON_VG_EVENT = "onVGEvent";

	@Override
	public String getName() {
		return VisioglobeVisiomapView.class.getSimpleName();
	}

	@Override
	public VisioglobeVisiomapView createViewInstance(ThemedReactContext c) {

		Log.d(LOG, LOG_PREFIX + "Creating VisioGlobe view");

		VisioglobeVisiomapView view = new VisioglobeVisiomapView(c);
		// Makes the newest view the one all module commands and events go through.
		VisioglobeModule.setCurrent(view);

		return view;
	}

	@Override
	public void onDropViewInstance(VisioglobeVisiomapView view) {
		super.onDropViewInstance(view);
		view.onDrop();
	}

	@Nullable
	@Override
	public Map getExportedCustomDirectEventTypeConstants() {
		// registrationName binds the native event to the JS prop of the same name.
		return MapBuilder.of(REACT_ON_VG_EVENT, MapBuilder.of("registrationName", REACT_ON_VG_EVENT));
	}

	@ReactProp(name = "options")
	public void setOptions(final VisioglobeVisiomapView view, final ReadableMap data) {
		if (data != null) {
			Log.d(LOG, LOG_PREFIX + "Got options from js");
			view.setOptions(data);
		}
	}

	@ReactProp(name = "location")
	public void setLocation(final VisioglobeVisiomapView view, final ReadableMap data) {
		if (data != null && data.hasKey("latitude")) {
			Log.d(LOG, LOG_PREFIX + "Got location");
			Location l = new Location("polestar");
			l.setLatitude(data.getDouble("latitude"));
			l.setLongitude(data.getDouble("longitude"));
			l.setAltitude(data.getDouble("altitude"));
			l.setAccuracy((float) data.getDouble("accuracy"));

			view.setLocation(l);
		} else {
			view.setLocation(null);
		}
	}

	@ReactProp(name = "altitudesMap")
	public void setAltitudesMap(final VisioglobeVisiomapView view, final ReadableArray data) {

		List<VisioglobeVisiomapView.AltitudeMap> map = new ArrayList<>();

		if (data != null) {
			for (int i=0; i<data.size(); ++i) {
				ReadableMap m = data.getMap(i);
				VisioglobeVisiomapView.AltitudeMap alt = new VisioglobeVisiomapView.AltitudeMap(
						m.getDouble("from"), m.getDouble("to"), m.getString("buildingId"), m.getString("floorId"));
				map.add(alt);
			}
			view.setAltitudesMap(map);
		}
	}

	@ReactProp(name = "selectColor")
	public void setSelectColor(final VisioglobeVisiomapView view, final String color) {
		view.setSelectColor(color);
	}

	@ReactProp(name = "disableClickWhenRouteRunning")
	public void setDisableClickWhenRouteRunning(final VisioglobeVisiomapView view, final boolean disable) {
		view.setDisableClickWhenRouteRunning(disable);
	}

	@ReactProp(name = "withoutAllPlaceIds")
	public void setWithoutAllPlaceIds(final VisioglobeVisiomapView view, final boolean withoutAllPlaceIds) {
		view.setWithoutAllPlaceIds(withoutAllPlaceIds);
	}

	@ReactProp(name = "defaultAltitude")
	public void setDefaultAltitude(final VisioglobeVisiomapView view, final boolean defaultAltitude) {
		view.setDefaultAltitude(defaultAltitude);
	}

	/**
	 * A null array gives an empty list rather than null.
	 */
	private List<String> getPlaceIds(@Nullable ReadableArray placeIdsArray) {

		List<String> placeIds = new ArrayList<>();

		if (placeIdsArray != null) {
			int size = placeIdsArray.size();
			for (int i=0; i<size; ++i) {
				placeIds.add(placeIdsArray.getString(i));
			}
		}

		return placeIds;
	}

	/**
	 * Null entries are skipped. Entries with neither color nor label are logged and skipped, so
	 * the result can be shorter than the input. Every entry that is kept is identified by its
	 * "planId".
	 */
	private List<VisioglobeVisiomapView.PoiInfo> getPoisInfos(@Nullable ReadableArray poiInfosRaw) {

		List<VisioglobeVisiomapView.PoiInfo> poisInfos = new ArrayList<>();

		if (poiInfosRaw != null) {
			for (int i=0; i<poiInfosRaw.size(); ++i) {

				ReadableMap o = poiInfosRaw.getMap(i);
				if (o == null) {
					continue;
				}

				String color = null;
				String label = null;

				if (o.hasKey("color")) {
					color = o.getString("color");
				}
				if (o.hasKey("label")) {
					label = o.getString("label");
				}
				if (color == null && label == null) {
					Log.e(LOG, LOG_PREFIX + "Unable to update poi '"+ o.getString("planId") + "' : no color and no label");
					continue;
				}

				poisInfos.add(new VisioglobeVisiomapView.PoiInfo(o.getString("planId"), color, label));
			}
		}

		return poisInfos;
	}

	/**
	 * A null prop clears the data with (null, null). A map without poisInfos makes no call at all,
	 * so placeIds alone are ignored. For example, {poisInfos: [...]} with no placeIds calls
	 * setData(list, null).
	 */
	@ReactProp(name = "data")
	public void setData(final VisioglobeVisiomapView view, final ReadableMap data) {

		List<String> placeIds = null;
		List<VisioglobeVisiomapView.PoiInfo> poiInfos = null;

		if (data != null) {
			if (data.hasKey("poisInfos")) {
				poiInfos = getPoisInfos(data.getArray("poisInfos"));
				if (data.hasKey("placeIds")) {
					placeIds = getPlaceIds(data.getArray("placeIds"));
				}
				view.setData(poiInfos, placeIds);
			}
		} else {
			view.setData(null, null);
		}
	}

	@ReactProp(name = "hideSelectorView")
	public void setHideSelectorView(final VisioglobeVisiomapView view, final boolean hideSelectorView) {
		// Logged before forwarding, to trace which value arrived from JS.
		Log.d(LOG, LOG_PREFIX + "Got hideSelectorView from js : " + (hideSelectorView ? "true" : "false"));
		view.setHideSelectorView(hideSelectorView);
	}
}
