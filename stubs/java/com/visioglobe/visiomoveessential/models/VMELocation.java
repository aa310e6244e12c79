// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): a position with its bearing and accuracy.
package com.visioglobe.visiomoveessential.models;

public class VMELocation {
    private final VMEPosition position;
    private final double bearing;
    private final double accuracy;

    public VMELocation(VMEPosition position, double bearing, double accuracy) {
        this.position = position;
        this.bearing = bearing;
        this.accuracy = accuracy;
    }

    public VMEPosition getPosition() {
        return position;
    }

    public double getBearing() {
        return bearing;
    }

    public double getAccuracy() {
        return accuracy;
    }
}
