package com.syvitia.sdk.account.emailauthentication;

/**
 * Default proxy of the password retrieve dialog: the same values as the modification dialog's,
 * read from IGGSDKFundamental at the time of each call.
 */
public class IGGEmailPasswordRetrieveDefaultCompatProxy extends IGGEmailPasswordModificationDefaultCompatProxy {
}
