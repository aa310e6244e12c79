// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): a point in a scene.
package com.visioglobe.visiomoveessential.models;

public class VMEPosition {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final VMESceneContext scene;

    public VMEPosition(double latitude, double longitude, double altitude, VMESceneContext scene) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.scene = scene;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public VMESceneContext getScene() {
        return scene;
    }
}
