package com.syvitia.sdk.ingamereporting.bean

/**
 * A rule violation to report: the offender (IGGID and nickname), the offending text and the
 * violation type, sent as type_id.
 */
class IGGRuleViolation {
    var iGGID: String = ""
    var nickname: String = ""
    var content: String = ""
    var type: Int = 0
}
