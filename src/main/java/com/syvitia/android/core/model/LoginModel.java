package com.syvitia.android.core.model;

/**
 * The stored community login (HttpCore.saveLoginData). Polling runs only while one is stored.
 */
public class LoginModel {
    /**
     * The bound community user id, as text; zero or unparsable when the login is not bound.
     */
    public String bindUin;
    public ConfigModel config;
}
