// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): a rule of an alert.
package com.polestar.naosdk.api.external;

public class NAOAlertRule {
    public enum Type {
        ENTER, EXIT
    }

    private final int id;
    private final int regionId;
    private final Type type;

    public NAOAlertRule(int id, int regionId, Type type) {
        this.id = id;
        this.regionId = regionId;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getRegionId() {
        return regionId;
    }

    public Type getType() {
        return type;
    }
}
