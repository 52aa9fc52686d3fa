package com.elviza.android.sdk.domain;

/**
 * One custom targeting key and its value, sent with the ad request.
 */
public class CustomTargetingEntry {

    private final String key;
    private final String value;

    /**
     * Key and value are stored as given. Neither is checked and neither can be changed later.
     */
    public CustomTargetingEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
