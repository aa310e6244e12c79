// Stand-in for the Polestar NAO SDK (indoor positioning device and its cloud; not a public package): an alert fired by geofencing.
package com.polestar.naosdk.api.external;

import java.util.List;

public class NaoAlert {
    private final int id;
    private final String name;
    private final String content;
    private final long startTime;
    private final long endTime;
    private final List<NAOAlertRule> rules;

    public NaoAlert(int id, String name, String content, long startTime, long endTime, List<NAOAlertRule> rules) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.startTime = startTime;
        this.endTime = endTime;
        this.rules = rules;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<NAOAlertRule> getRules() {
        return rules;
    }
}
