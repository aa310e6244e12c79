// Stand-in for the Batch SDK (push and user-data service; not served here): the configuration, with its API key.
package com.batch.android;

public class Config {
    private final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
