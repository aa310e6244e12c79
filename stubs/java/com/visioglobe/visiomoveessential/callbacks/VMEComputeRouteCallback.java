// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): the answer to a route computation. Returning true shows the route.
package com.visioglobe.visiomoveessential.callbacks;

import com.visioglobe.visiomoveessential.VMEMapView;
import com.visioglobe.visiomoveessential.models.VMERouteRequest;
import com.visioglobe.visiomoveessential.models.VMERouteResult;

public interface VMEComputeRouteCallback {
    boolean computeRouteDidFinish(VMEMapView mapView, VMERouteRequest request, VMERouteResult result);

    void computeRouteDidFail(VMEMapView mapView, VMERouteRequest request, String error);
}
