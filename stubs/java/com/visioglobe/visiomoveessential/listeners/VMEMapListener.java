// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): changes of the scene shown.
package com.visioglobe.visiomoveessential.listeners;

import com.visioglobe.visiomoveessential.VMEMapView;
import com.visioglobe.visiomoveessential.enums.VMEViewMode;
import com.visioglobe.visiomoveessential.models.VMESceneContext;

public interface VMEMapListener {
    void mapSceneDidUpdate(VMEMapView mapView, VMESceneContext sceneContext, VMEViewMode viewMode);
}
