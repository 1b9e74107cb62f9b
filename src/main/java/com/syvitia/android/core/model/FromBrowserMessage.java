package com.syvitia.android.core.model;

/**
 * Posted on EventBus by the community pages: action 1 restarts polling, action 2 clears the red
 * dot.
 */
public class FromBrowserMessage {
    public int action;
}
