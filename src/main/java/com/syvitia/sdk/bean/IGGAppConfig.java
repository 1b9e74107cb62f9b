package com.syvitia.sdk.bean;

/**
 * An app config as loaded: its raw text, and whether it is the local backup rather than the
 * server's reply.
 */
public class IGGAppConfig {

    private final String rawString;
    private final boolean localConfig;

    public IGGAppConfig(String rawString, boolean localConfig) {
        this.rawString = rawString;
        this.localConfig = localConfig;
    }

    public String getRawString() {
        return rawString;
    }

    public boolean isLocalConfig() {
        return localConfig;
    }
}
