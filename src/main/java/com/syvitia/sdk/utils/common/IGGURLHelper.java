package com.syvitia.sdk.utils.common;

/**
 * Every service URL of the SDK, built on one base-URL setting, so that a run points all services
 * at its own server with setBaseUrl.
 */
public class IGGURLHelper {

    private static String baseUrl = "http://127.0.0.1:8080/";

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getIGGPoliciesApi() {
        return baseUrl + "policies/";
    }

    public static String getInGameReportingApi() {
        return baseUrl + "ingamereporting/";
    }

    public static String getAppConfigApi() {
        return baseUrl + "appconf/";
    }

    public static String getRealNameApi() {
        return baseUrl + "realname/";
    }

    public static String getAccountApi() {
        return baseUrl + "account/";
    }

    public static String getFriendsApi() {
        return baseUrl + "friends/";
    }
}
