package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction

/**
 * The restrictions a player gets; each is null when the config gives none.
 */
class IGGComplianceRestrictions {
    var duration: IGGComplianceDurationRestriction? = null
    var time: IGGComplianceTimeRestriction? = null
    var purchase: IGGPurchaseRestriction? = null
}
