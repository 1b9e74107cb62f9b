package com.syvitia.sdk.agreementsigning.bean

/**
 * The player's signing status: value 2 with the file to sign, or value 1 (business code 202)
 * without one.
 */
class IGGAgreementSigningStatus {
    private var value: Int = 0
    private var file: IGGAgreementSigningFile? = null

    fun setIGGAgreementSigningStatusValue(value: Int) {
        this.value = value
    }

    fun getIGGAgreementSigningStatusValue(): Int {
        return value
    }

    fun setAgreementSigningFile(file: IGGAgreementSigningFile?) {
        this.file = file
    }

    fun getAgreementSigningFile(): IGGAgreementSigningFile? {
        return file
    }
}
