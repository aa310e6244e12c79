// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): what a route is asked between.
package com.visioglobe.visiomoveessential.models;

import com.visioglobe.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.visioglobe.visiomoveessential.enums.VMERouteRequestType;

import java.util.ArrayList;
import java.util.List;

public class VMERouteRequest {
    private Object origin;
    private final List<Object> destinations = new ArrayList<>();

    public VMERouteRequest(VMERouteRequestType type, VMERouteDestinationsOrder order, boolean accessible) {
    }

    /** A place id or a VMEPosition. */
    public void setOrigin(Object origin) {
        this.origin = origin;
    }

    /** A place id or a VMEPosition. */
    public void addDestination(Object destination) {
        destinations.add(destination);
    }

    public Object getOrigin() {
        return origin;
    }

    public List<Object> getDestinations() {
        return destinations;
    }
}
