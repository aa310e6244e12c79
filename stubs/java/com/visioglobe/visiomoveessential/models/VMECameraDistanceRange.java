// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): the camera's lowest and highest altitude.
package com.visioglobe.visiomoveessential.models;

public class VMECameraDistanceRange {
    private final double minAltitude;
    private final double maxAltitude;

    private VMECameraDistanceRange(double minAltitude, double maxAltitude) {
        this.minAltitude = minAltitude;
        this.maxAltitude = maxAltitude;
    }

    public static VMECameraDistanceRange newAltitudeRange(double minAltitude, double maxAltitude) {
        return new VMECameraDistanceRange(minAltitude, maxAltitude);
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }
}
