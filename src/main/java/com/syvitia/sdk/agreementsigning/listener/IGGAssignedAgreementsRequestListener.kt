/*
 * Receives the agreements assigned to the game, or the error; a none exception means success.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.error.IGGException

interface IGGAssignedAgreementsRequestListener {
    fun onResponse(exception: IGGException, assignedAgreements: IGGAssignedAgreements?)
}
