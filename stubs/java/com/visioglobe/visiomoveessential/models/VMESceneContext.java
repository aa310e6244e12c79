// Stand-in for the VisioMove Essential SDK (indoor map renderer; not a public package): a building and floor; none for outside.
package com.visioglobe.visiomoveessential.models;

public class VMESceneContext {
    private final String buildingID;
    private final String floorID;

    public VMESceneContext() {
        this(null, null);
    }

    public VMESceneContext(String buildingID, String floorID) {
        this.buildingID = buildingID;
        this.floorID = floorID;
    }

    public String getBuildingID() {
        return buildingID;
    }

    public String getFloorID() {
        return floorID;
    }
}
