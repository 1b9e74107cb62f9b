package com.syvitia.sdk.agreementsigning.bean

/**
 * One agreement (terms of service, privacy policy...) the player is asked to sign.
 */
class IGGAgreement {
    var id: Int = 0
    var title: String? = null
    // The agreement's type and its localized name
    var type: Int = 0
    var localizedName: String? = null
    // Kept when the server leaves them out
    var version: String = ""
    var innerVersion: Int = 0
    var url: String? = null
}
