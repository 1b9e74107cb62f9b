package com.syvitia.sdk.agreementsigning.bean

/**
 * The agreements to sign, with the texts of the signing dialog.
 */
class IGGAgreementSigningFile {
    var agreements: List<IGGAgreement>? = null
    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var localizedActionSign: String? = null
}
