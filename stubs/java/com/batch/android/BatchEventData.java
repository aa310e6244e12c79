// Stand-in for the Batch SDK (push and user-data service; not served here): the data attached to a tracked event.
package com.batch.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class BatchEventData {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public BatchEventData put(String key, String value) {
        data.put(key, value);
        return this;
    }

    public BatchEventData put(String key, double value) {
        data.put(key, value);
        return this;
    }

    public BatchEventData put(String key, boolean value) {
        data.put(key, value);
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
