package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.error.IGGException;

/**
 * Hands out the player's single sign-on token for web pages.
 */
public interface IGGSSOTokenCompatProxy {

    interface IGGGetWebSSOTokenListener {

        /**
         * @param exception A none exception on success, else why no token came.
         * @param ssoToken  The token, or null on failure.
         */
        void onComplete(IGGException exception, String ssoToken);
    }
}
