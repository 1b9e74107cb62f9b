package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGSDKFundamental

/**
 * Reads the game id, secret key and IGGID from IGGSDKFundamental at each call.
 */
class IGGInGameReportingDefaultCompatProxy : IGGInGameReportingCompatProxy {
    override val gameId: String?
        get() = IGGSDKFundamental.sharedInstance().gameId
    override val secretKey: String?
        get() = IGGSDKFundamental.sharedInstance().secretKey
    override val iGGID: String?
        get() = IGGSDKFundamental.sharedInstance().getIGGID()
}
