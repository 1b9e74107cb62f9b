package com.syvitia.android.core.model;

/**
 * The data of a message check reply. A status of 1 means there is something new.
 */
public class NewMessageModel {
    public String accountId;
    public int gameStatus;
    public int sdkStatus;
    /**
     * Seconds until the next check.
     */
    public int nextReqTime;
}
