/*
 * Told when signing ends; an occurred exception carries the failure's code.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGSigningListener {
    fun onSigned(exception: IGGException)
}
