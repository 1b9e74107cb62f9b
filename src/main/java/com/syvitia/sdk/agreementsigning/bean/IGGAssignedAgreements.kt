package com.syvitia.sdk.agreementsigning.bean

/**
 * The agreements assigned to the game.
 */
class IGGAssignedAgreements {
    var agreements: MutableList<IGGAgreement?>? = null
}
