/*
 * Files a player report: report reads the game id, secret key and IGGID from a replaceable compat
 * proxy and the reporter's character name from the shared game delegate, then passes them all to a
 * new reporting service.
 */
package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.ingamereporting.service.IGGInGameReportingService

/**
 * The InGameReporting feature, which enables IGG SDK users to report.
 */
class IGGInGameReporting {

    private var proxy: IGGInGameReportingCompatProxy = IGGInGameReportingDefaultCompatProxy()

    fun setCompatProxy(proxy: IGGInGameReportingCompatProxy) {
        this.proxy = proxy
    }

    fun report(violation: IGGRuleViolation, listener: IGGInGameReportingListener) {
        // Each !! throws NullPointerException before any request is sent if the proxy returns
        // null.
        val gameId: String = proxy.gameId!!
        val secretKey: String = proxy.secretKey!!
        val service = IGGInGameReportingService(gameId, secretKey)
        val iggid: String = proxy.iGGID!!
        val charName: String = IGGSDKFundamental.sharedInstance().gameDelegate.character.charName
        service.report(iggid, charName, violation, listener)
    }
}
