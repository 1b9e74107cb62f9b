/*
 * Signs and posts a violation report to the complain/do endpoint of the in-game reporting API,
 * then turns the outcome into an IGGException for the listener. report checks its inputs first and
 * throws before any request is made. It then builds the parameter map, adds a sign computed over
 * that map, and posts through the inherited service client. The client's callbacks choose which
 * error code the listener receives.
 */
package com.syvitia.sdk.ingamereporting.service

import android.text.TextUtils
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.service.request.client.IGGServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.HttpParamsSigner
import org.json.JSONObject

internal class IGGInGameReportingService(
    val gameId: String, secretKey: String
) : IGGServiceClient(gameId, secretKey) {

    override fun baseUrl(): String = IGGURLHelper.getInGameReportingApi()
    override fun apiVersion(): String = "1.0"

    fun report(
        IGGID: String,
        nickname: String,
        violation: IGGRuleViolation,
        listener: IGGInGameReportingListener
    ) {
        // Validation failures throw to the caller and never reach the listener.
        if (TextUtils.isEmpty(nickname)) {
            throw RuntimeException("IGGGameDelegate.IGGCharacter.charName cannot be empty!")
        }
        if (TextUtils.isEmpty(violation.iGGID) || TextUtils.isEmpty(violation.content) || TextUtils.isEmpty(
                violation.nickname
            )
        ) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        // Unix time in seconds: the first 10 digits of the millisecond clock
        val timestamp = System.currentTimeMillis().toString()
            .substring(0, 10)
        // The entries are copied into a HashMap because mapOf is read-only and sign must be added
        // afterwards.
        val params: MutableMap<String, Any> = HashMap(
            mapOf(
                "game_id" to gameId,
                "iggid" to IGGID,
                "nickname" to nickname,
                "target_iggid" to violation.iGGID,
                "target_nickname" to violation.nickname,
                "content" to violation.content,
                "timestamp" to timestamp,
                "type_id" to violation.type,
            )
        )
        // The signature covers only the eight fields above, because sign is put into the map only
        // after it is computed.
        params["sign"] = HttpParamsSigner().signByOrderAsc(params)

        post(
            "complain/do",
            params,
            null,
            object : IGGServiceClient.ResponseListener {
                // The response body is ignored, and the listener just receives noneException.
                override fun onSuccess(response: JSONObject?) {
                    listener.onFinish(IGGException.noneException())
                }

                override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                    // Every business error maps to code 330104 with 10, carrying the server's
                    // business code.
                    val error = IGGExceptionUtils.instantiatedIGGException(
                        "330104",
                        "10", businessErrorCode
                    )
                    listener.onFinish(error)
                }

                override fun onFail(failCode: Int) {
                    // 330101 is the default for unlisted fail codes; for example, failCode 4000
                    // becomes 330102 and 5001 becomes 330103, each keeping 20 and the raw
                    // failCode.
                    var error =
                        IGGExceptionUtils.instantiatedIGGException(
                            "330101",
                            "20", failCode
                        )
                    if (failCode == 3000 || failCode == 4000) {
                        error = IGGExceptionUtils.instantiatedIGGException(
                            "330102",
                            "20", failCode
                        )
                    } else if (failCode == 6000 || failCode == 5000 || failCode == 5001) {
                        error = IGGExceptionUtils.instantiatedIGGException(
                            "330103",
                            "20", failCode
                        )
                    }
                    listener.onFinish(error)
                }
            }
        )

    }
}
