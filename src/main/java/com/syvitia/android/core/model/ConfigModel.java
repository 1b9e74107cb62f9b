package com.syvitia.android.core.model;

/**
 * The community server's settings kept with the login.
 */
public class ConfigModel {
    /**
     * Seconds between two message checks.
     */
    public int nextReqTime;
}
