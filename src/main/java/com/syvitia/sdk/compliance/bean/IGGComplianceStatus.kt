package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult

/**
 * What a compliance check found: the player's verification result, which rules the config turns
 * on, and the time the restrictions are judged by (epoch milliseconds; 0 where none is set).
 */
class IGGComplianceStatus {
    var realNameVerificationResult: IGGRealNameVerificationResult? = null
    var isRealNameVerficationEnable = false
    var realNameVerficationMode: RealnameMode? = null
    var isGuestRestrictEnable = false
    var isMinorsRestrictEnable = false
    var timestamp: Long = 0

    enum class RealnameMode {
        MODE_FORCE,
        MODE_GRACEFULLY;

        companion object {
            /**
             * Maps a mode string of IGGComplianceConfig.RealNameConfig: "gracefully" gives
             * MODE_GRACEFULLY, anything else MODE_FORCE.
             */
            fun getMode(mode: String): RealnameMode {
                return if (IGGComplianceConfig.RealNameConfig.MODE_GRACEFULLY == mode) MODE_GRACEFULLY else MODE_FORCE
            }
        }
    }
}
