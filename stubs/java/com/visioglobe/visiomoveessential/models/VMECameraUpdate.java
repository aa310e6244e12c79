// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): a camera move, as built.
package com.visioglobe.visiomoveessential.models;

import java.util.List;

public class VMECameraUpdate {
    private final VMECameraUpdateBuilder values;

    VMECameraUpdate(VMECameraUpdateBuilder builder) {
        values = builder;
    }

    public List<?> getTargets() {
        return values.targets;
    }

    public VMECameraHeading getHeading() {
        return values.heading;
    }

    public VMECameraDistanceRange getDistanceRange() {
        return values.distanceRange;
    }

    /** Top, bottom, left and right. */
    public int[] getPaddings() {
        return new int[] {values.paddingTop, values.paddingBottom, values.paddingLeft, values.paddingRight};
    }
}
