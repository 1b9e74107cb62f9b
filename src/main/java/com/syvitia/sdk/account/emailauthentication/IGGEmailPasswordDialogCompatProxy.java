package com.syvitia.sdk.account.emailauthentication;

/**
 * Supplies the values the email password dialogs put into their page URL.
 */
public interface IGGEmailPasswordDialogCompatProxy {

    /**
     * @return The signed-in player's access key.
     */
    String getAccessKey();

    /**
     * @return The game id.
     */
    String getGameId();

    /**
     * @return The language of the page.
     */
    String getLang();
}
