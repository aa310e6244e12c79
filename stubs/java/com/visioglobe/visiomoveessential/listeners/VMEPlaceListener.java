// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): a tap on a place.
package com.visioglobe.visiomoveessential.listeners;

import com.visioglobe.visiomoveessential.VMEMapView;
import com.visioglobe.visiomoveessential.models.VMEPosition;

public interface VMEPlaceListener {
    boolean mapDidSelectPlace(VMEMapView mapView, String placeId, VMEPosition position);
}
