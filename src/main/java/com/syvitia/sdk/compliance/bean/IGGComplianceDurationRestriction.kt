package com.syvitia.sdk.compliance.bean

/**
 * How long the player may play per day, in hours, and the tip text.
 */
class IGGComplianceDurationRestriction {
    var tips = ""
    var rotation = 1
    var duration = UNLIMITED

    companion object {
        // No limit, the same 0.0 the config uses
        const val UNLIMITED = IGGComplianceConfig.DurationAllowed.UNLIMITED
    }
}
