package com.syvitia.sdk;

import android.content.Context;

/**
 * What the game sets at start, shared by every part of the SDK: the game id and secret key, the
 * signed-in player's IGGID and access key, the language, the application context and the game
 * delegate.
 */
public class IGGSDKFundamental {

    private static IGGSDKFundamental instance;

    private String gameId;
    private String secretKey;
    private String IGGID;
    private String accessKey;
    private String language;
    private Context applicationContext;
    private IGGGameDelegate gameDelegate;

    public static synchronized IGGSDKFundamental sharedInstance() {
        if (instance == null) instance = new IGGSDKFundamental();
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }
}
