package com.syvitia.sdk.realname;

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;

/**
 * Supplies what the real-name verification sends: the web SSO token and the ids.
 */
public interface IGGRealNameVerificationCompatProxy {

    /**
     * Gets the signed-in player's SSO token for web pages.
     */
    void getSSOTokenForWeb(IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener listener);

    /**
     * @return The signed-in player's IGGID.
     */
    String getIGGId();

    /**
     * @return The game id.
     */
    String getGameId();
}
