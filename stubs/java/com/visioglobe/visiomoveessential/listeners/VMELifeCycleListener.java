// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): the map's life cycle.
package com.visioglobe.visiomoveessential.listeners;

import com.visioglobe.visiomoveessential.VMEMapView;

public interface VMELifeCycleListener {
    void mapDidInitializeEngine(VMEMapView mapView);

    void mapDidGainFocus(VMEMapView mapView);

    void mapDidLoad(VMEMapView mapView);
}
