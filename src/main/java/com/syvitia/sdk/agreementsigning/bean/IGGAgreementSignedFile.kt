package com.syvitia.sdk.agreementsigning.bean

/**
 * The agreements signed before, with the texts of the dialog that shows them.
 */
class IGGAgreementSignedFile {
    var agreements: List<IGGAgreement>? = null
    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var localizedActionSign: String? = null
    var localizedActionRefuse: String? = null
        private set

    fun setlocalizedActionRefuse(localizedActionRefuse: String) {
        this.localizedActionRefuse = localizedActionRefuse
    }
}
