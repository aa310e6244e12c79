// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): builds a camera move.
package com.visioglobe.visiomoveessential.models;

import java.util.List;

public class VMECameraUpdateBuilder {
    List<?> targets;
    VMECameraHeading heading;
    VMECameraDistanceRange distanceRange;
    int paddingTop;
    int paddingBottom;
    int paddingLeft;
    int paddingRight;

    /** Place ids or VMEPositions. */
    public VMECameraUpdateBuilder setTargets(List<?> targets) {
        this.targets = targets;
        return this;
    }

    public VMECameraUpdateBuilder setHeading(VMECameraHeading heading) {
        this.heading = heading;
        return this;
    }

    public VMECameraUpdateBuilder setDistanceRange(VMECameraDistanceRange distanceRange) {
        this.distanceRange = distanceRange;
        return this;
    }

    public VMECameraUpdateBuilder setPaddingTop(int padding) {
        this.paddingTop = padding;
        return this;
    }

    public VMECameraUpdateBuilder setPaddingBottom(int padding) {
        this.paddingBottom = padding;
        return this;
    }

    public VMECameraUpdateBuilder setPaddingLeft(int padding) {
        this.paddingLeft = padding;
        return this;
    }

    public VMECameraUpdateBuilder setPaddingRight(int padding) {
        this.paddingRight = padding;
        return this;
    }

    public VMECameraUpdate build() {
        return new VMECameraUpdate(this);
    }
}
