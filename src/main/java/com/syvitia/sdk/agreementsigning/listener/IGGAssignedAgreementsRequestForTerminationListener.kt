/*
 * Receives the reply to a termination request: the error, the signed agreements and the texts of
 * the termination confirmation dialog.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.error.IGGException

interface IGGAssignedAgreementsRequestForTerminationListener {
    fun onResponse(
        exception: IGGException,
        signedFile: IGGAgreementSignedFile?,
        alert: IGGAgreementTerminationAlert?
    )
}
