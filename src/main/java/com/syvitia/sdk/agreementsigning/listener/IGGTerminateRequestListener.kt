/*
 * Told the result of a termination request; a none exception means success.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGTerminateRequestListener {
    fun onResponse(exception: IGGException)
}
