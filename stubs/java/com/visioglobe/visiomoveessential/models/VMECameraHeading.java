// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): where the camera looks: a place's heading, or the current one.
package com.visioglobe.visiomoveessential.models;

public class VMECameraHeading {
    private final String placeID;

    private VMECameraHeading(String placeID) {
        this.placeID = placeID;
    }

    public static VMECameraHeading newPlaceID(String placeID) {
        return new VMECameraHeading(placeID);
    }

    public static VMECameraHeading newCurrent() {
        return new VMECameraHeading(null);
    }

    /** The place whose heading is taken; null for the current heading. */
    public String getPlaceID() {
        return placeID;
    }
}
