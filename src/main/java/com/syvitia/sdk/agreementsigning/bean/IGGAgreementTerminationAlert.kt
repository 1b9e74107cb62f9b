package com.syvitia.sdk.agreementsigning.bean

/**
 * The texts of the dialog that confirms terminating the signed agreements.
 */
class IGGAgreementTerminationAlert {
    var localizedTitle: String? = null
    var localizedCaption: String? = null
    var localizedActionDismiss: String? = null
    var localizedActionTerminate: String? = null
}
