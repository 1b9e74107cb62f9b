package com.syvitia.sdk.compliance.bean

/**
 * The period of the day the player may play, eg: 08:00 to 22:00, and the tip text.
 */
class IGGComplianceTimeRestriction {
    var start = ""
    var end = ""
    var tips = ""
}
