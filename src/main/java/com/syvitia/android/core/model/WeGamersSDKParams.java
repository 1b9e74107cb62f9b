/*
 * Plain holder of the settings a caller passes to WeGamersService. Getters and setters only, with
 * no checks; unset fields stay null, and landscape stays false.
 */
package com.syvitia.android.core.model;

import com.syvitia.android.WegamersSDK;

/**
 * What a caller hands WeGamersService.start; the service keeps it as JSON. httpUrl is the
 * community server's base URL, ending with '/'.
 */
public class WeGamersSDKParams {
    private String sessionkey;
    private String gameAccountId;
    private String sdkId;
    private boolean landscape;
    private String nickName;
    /**
     * HttpCore.init is passed this but does not read it.
     */
    private WegamersSDK.NET_SERVER serverType;
    /**
     * Requests go to this text with the path appended, e.g. "…/community/" + "notice/check", so
     * the value must end with '/'.
     */
    private String httpUrl;

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public WegamersSDK.NET_SERVER getServerType() {
        return serverType;
    }

    public void setServerType(WegamersSDK.NET_SERVER serverType) {
        this.serverType = serverType;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }
}
