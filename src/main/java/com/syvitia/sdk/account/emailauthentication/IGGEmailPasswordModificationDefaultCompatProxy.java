package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGSDKFundamental;

/**
 * Default proxy of the password modification dialog: reads the values IGGSDKFundamental holds at the
 * time of each call.
 */
public class IGGEmailPasswordModificationDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {

    @Override
    public String getAccessKey() {
        return IGGSDKFundamental.sharedInstance().getAccessKey();
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    @Override
    public String getLang() {
        return IGGSDKFundamental.sharedInstance().getLanguage();
    }
}
