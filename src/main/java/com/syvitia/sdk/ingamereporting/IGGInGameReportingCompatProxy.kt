package com.syvitia.sdk.ingamereporting

/**
 * Where IGGInGameReporting takes the game id, secret key and the reporting player's IGGID.
 */
interface IGGInGameReportingCompatProxy {
    val gameId: String?
    val secretKey: String?
    val iGGID: String?
}
