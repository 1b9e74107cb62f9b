/*
 * Receives the player's signing status, value 2 with a file to sign, or the error.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.error.IGGException

interface IGGStatusRequestListener {
    fun onResponse(exception: IGGException, status: IGGAgreementSigningStatus?)
}
