package com.syvitia.sdk.bean;

/**
 * A point in time as Unix seconds; null when the server gave none.
 */
public class IGGEasternStandardTime {

    private final Long timestamp;

    public IGGEasternStandardTime(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
