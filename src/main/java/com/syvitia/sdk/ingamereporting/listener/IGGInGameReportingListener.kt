/*
 * Told when a rule violation report finishes; a none exception means success.
 */
package com.syvitia.sdk.ingamereporting.listener

import com.syvitia.sdk.error.IGGException

interface IGGInGameReportingListener {
    fun onFinish(exception: IGGException)
}
