/*
 * Wraps the agreement endpoints of the policies API (status check, signing, termination and two
 * agreement listings) as asynchronous GET requests sent through the IGGServiceClient base class.
 * Each public method builds an optional parameter map, calls get with an anonymous
 * ResponseListener, and turns onSuccess, onBusinessError and onFail into a single listener
 * callback that carries an IGGException plus parsed beans or nulls. Private builders read the
 * response's "data" object into IGGAgreement lists and localized label beans, and sign writes the
 * chosen agreements back into a JSON array string. Error codes share one scheme per operation
 * prefix: suffix 1 for a generic failure, 2 for fail codes 3000 and 4000, 3 for fail codes 5000,
 * 5001 and 6000 or for a parse error, and 4 for a business error.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.service.request.client.IGGServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.LogUtils

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Declares no fields of its own, so each call is independent and all request configuration comes
 * from the base client built from gameId and secretKey plus the two overrides below.
 */
class IGGAgreementSigningService(gameId: String, secretKey: String) :
    IGGServiceClient(gameId, secretKey) {
    /**
     * Gives the base client the policies API root from IGGURLHelper; the endpoint paths passed to
     * get below, such as "index/agree", are relative names.
     */
    override fun baseUrl(): String {
        return IGGURLHelper.getIGGPoliciesApi()
    }

    /**
     * Fixed API version string that is handed to the base client for every request this service
     * makes.
     */
    override fun apiVersion(): String {
        return "1.1"
    }

    /**
     * Sends the access key as "access_token"; the map allows a null value here, unlike terminate.
     * On success the result is a status built by createAgreementSigningStatusFromResponse, which
     * always carries value 2. A parse failure is reported as "320103" with code 5001, the same
     * exception that a network fail code of 5001 produces, so callers cannot tell the two apart.
     */
    fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener) {
        val params = HashMap<String, String?>()
        params.put("access_token", accessKey)
        get("index/has_agreed", params, null, object : IGGServiceClient.ResponseListener {
            override fun onSuccess(response: JSONObject?) {
                // Assigned only inside the try; the return in the catch is what lets the compiler
                // treat it as definitely set at the success callback.
                var status: IGGAgreementSigningStatus
                try {
                    status = createAgreementSigningStatusFromResponse(response)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    listener.onResponse(
                        IGGExceptionUtils.instantiatedIGGException(
                            "320103",
                            "20",
                            5001
                        ), null
                    )
                    // Without this return the listener would be called a second time, with a
                    // "none" exception after the error.
                    return
                }
                listener.onResponse(IGGException.noneException(), status)
            }

            // Business errors use category "10" and pass the server's code through as the third
            // argument.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val e: IGGException = IGGExceptionUtils.instantiatedIGGException(
                    "320104",
                    "10",
                    businessErrorCode
                )

                var status: IGGAgreementSigningStatus? = null
                // For code 202 the callback therefore receives a non-none exception and a status
                // of 1 together; every other business code gives a null status.
                if (businessErrorCode == 202) {
                    // Business code 202 still comes with a status valued 1
                    status = IGGAgreementSigningStatus()
                    status.setIGGAgreementSigningStatusValue(1)
                }

                listener.onResponse(e, status)
            }

            // Defaults to "320101"; fail codes 3000 or 4000 become "320102", and 5000, 5001 or
            // 6000 become "320103". For example, failCode 4000 gives "320102" and failCode 7000
            // keeps "320101".
            override fun onFail(failCode: Int) {
                var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
                    "320101",
                    "20",
                    failCode
                )
                if (failCode == 3000 ||
                    failCode == 4000
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320102",
                        "20",
                        failCode
                    )
                } else if (failCode == 6000 ||
                    failCode == 5000 ||
                    failCode == 5001
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320103",
                        "20",
                        failCode
                    )
                }
                // A failed request never delivers a status, only the mapped exception.
                listener.onResponse(e, null)
            }
        })
    }

    /**
     * Success is judged only by the base client calling onSuccess; the response body is logged but
     * never parsed.
     */
    fun terminate(accessKey: String, listener: IGGTerminateRequestListener) {
        val params = HashMap<String, String?>()
        params.put("access_token", accessKey)
        get("index/disagree", params, null, object : IGGServiceClient.ResponseListener {
            override fun onSuccess(response: JSONObject?) {
                // The response is nullable, and Kotlin's toString on a null reference yields
                // "null", so this log line does not throw.
                LogUtils.d(TAG, "response:" + response.toString())
                listener.onResponse(IGGException.noneException())
            }

            // Unlike requestStatus, no business code is singled out; every one maps to "320504".
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val e: IGGException = IGGExceptionUtils.instantiatedIGGException(
                    "320504",
                    "10",
                    businessErrorCode
                )
                listener.onResponse(e)
            }

            // Same fail-code mapping as requestStatus, with prefix 3205: default "320501", then
            // "320502" and "320503".
            override fun onFail(failCode: Int) {
                var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
                    "320501",
                    "20",
                    failCode
                )
                if (failCode == 3000 ||
                    failCode == 4000
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320502",
                        "20",
                        failCode
                    )
                } else if (failCode == 6000 ||
                    failCode == 5000 ||
                    failCode == 5001
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320503",
                        "20",
                        failCode
                    )
                }
                listener.onResponse(e)
            }
        })
    }

    /**
     * Request the assigned agreements.
     *
     * @param listener request callback listener.
     */
    fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener) {
        get("index/policies", null, null, object : IGGServiceClient.ResponseListener {
            override fun onSuccess(response: JSONObject?) {
                // data is null when the response, or an array under "data", is missing.
                val data = response?.optJSONArray("data")
                // A missing array is reported exactly like a parse error, as "320303" with code
                // 5001.
                if (data == null) {
                    listener.onResponse(
                        IGGExceptionUtils.instantiatedIGGException(
                            "320303",
                            "20",
                            5001
                        ), null
                    )
                } else {
                    // Any element that is not an object, or that lacks a required key read by
                    // createAgreement, throws and abandons the whole list; no partial list reaches
                    // the listener.
                    try {
                        val agreements: MutableList<IGGAgreement?> =
                            ArrayList<IGGAgreement?>()
                        for (i in 0..<data.length()) {
                            val agreement = data.getJSONObject(i)
                            agreements.add(createAgreement(agreement))
                        }
                        // Success returns the agreements in the server's array order; an empty
                        // array yields a bean with an empty list rather than an error.
                        val assignedAgreements = IGGAssignedAgreements()
                        assignedAgreements.agreements = agreements
                        listener.onResponse(
                            IGGException.noneException(),
                            assignedAgreements
                        )
                    } catch (e: JSONException) {
                        LogUtils.e("", "", e)
                        listener.onResponse(
                            IGGExceptionUtils.instantiatedIGGException(
                                "320303",
                                "20",
                                5001
                            ), null
                        )
                    }
                }
            }

            // Business errors deliver no agreements, only "320304" carrying the server's code.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                listener.onResponse(
                    IGGExceptionUtils.instantiatedIGGException(
                        "320304",
                        "10",
                        businessErrorCode
                    ), null
                )
            }

            // Same fail-code mapping as the other requests, with prefix 3203.
            override fun onFail(failCode: Int) {
                var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
                    "320301",
                    "20",
                    failCode
                )
                if (failCode == 3000 ||
                    failCode == 4000
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320302",
                        "20",
                        failCode
                    )
                } else if (failCode == 6000 ||
                    failCode == 5000 ||
                    failCode == 5001
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320303",
                        "20",
                        failCode
                    )
                }
                listener.onResponse(e, null)
            }
        })
    }

    /**
     * Request agreements has been signed before.
     *
     * @param listener request callback listener.
     */
    fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        get("index/popup_in_setting_page", null, null, object : IGGServiceClient.ResponseListener {
            // Both builders read the same "data" object, and a failure in either one aborts the
            // call before any bean is delivered. A null response does not throw: the null-safe
            // chains leave both beans empty and success is reported.
            override fun onSuccess(response: JSONObject?) {
                LogUtils.d(TAG, "response:" + response.toString())
                val signedFile: IGGAgreementSignedFile
                val alert: IGGAgreementTerminationAlert
                try {
                    signedFile = createAgreementSignedFileFromResponse(response)
                    alert = createAgreementTerminationAlertFromResponse(response)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    listener.onResponse(
                        IGGExceptionUtils.instantiatedIGGException(
                            "320403",
                            "20",
                            5001
                        ), null, null
                    )
                    return
                }
                // The signed file and the termination alert are only ever delivered together on
                // success, and both are null on every error path.
                listener.onResponse(IGGException.noneException(), signedFile, alert)
            }

            // Business errors become "320404" with both result beans null.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                listener.onResponse(
                    IGGExceptionUtils.instantiatedIGGException(
                        "320404",
                        "10",
                        businessErrorCode
                    ), null, null
                )
            }

            // Same fail-code mapping as the other requests, with prefix 3204.
            override fun onFail(failCode: Int) {
                var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
                    "320401",
                    "20",
                    failCode
                )
                if (failCode == 3000 ||
                    failCode == 4000
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320402",
                        "20",
                        failCode
                    )
                } else if (failCode == 6000 ||
                    failCode == 5000 ||
                    failCode == 5001
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320403",
                        "20",
                        failCode
                    )
                }
                listener.onResponse(e, null, null)
            }
        })
    }

    /**
     * The keys "id", "title", "type", "typeLabel" and "url" are required and throw JSONException
     * when absent. "version" and "innerVersion" are optional and, when absent, keep whatever
     * defaults IGGAgreement gives them. The server's "typeLabel" is stored as localizedName.
     */
    @Throws(JSONException::class)
    private fun createAgreement(agreementJSONObject: JSONObject): IGGAgreement {
        val agreement = IGGAgreement()
        agreement.id = agreementJSONObject.getInt("id")
        agreement.title = agreementJSONObject.getString("title")
        agreement.type = agreementJSONObject.getInt("type")
        agreement.localizedName = agreementJSONObject.getString("typeLabel")
        if (agreementJSONObject.has("version")) {
            agreement.version = agreementJSONObject.getString("version")
        }
        if (agreementJSONObject.has("innerVersion")) {
            agreement.innerVersion = agreementJSONObject.getInt("innerVersion")
        }
        agreement.url = agreementJSONObject.getString("url")
        return agreement
    }

    @Throws(JSONException::class)
    private fun createAgreementSignedFileFromResponse(response: JSONObject?): IGGAgreementSignedFile {
        val agreementSignedFile = IGGAgreementSignedFile()
        val agreements: MutableList<IGGAgreement> = ArrayList<IGGAgreement>()
        // With a non-null response, a missing "data" object or a missing "popupPolicies" array
        // throws; only a null response skips them and leaves the list empty.
        val data = response?.getJSONObject("data")
        val policies = data?.getJSONArray("popupPolicies")
        if (policies != null) {
            for (i in 0..<policies.length()) {
                val agreement = policies.getJSONObject(i) ?: continue
                agreements.add(createAgreement(agreement))
            }
        }
        agreementSignedFile.agreements = agreements

        // When labels are present, title, message and agree-button text are required, while the
        // refuse-button text is set only if the server sends it.
        val displayLabels = data?.getJSONObject("displayLabels")
        if (displayLabels != null) {
            agreementSignedFile.localizedTitle = displayLabels.getString("popupTitle")
            agreementSignedFile.localizedCaption = displayLabels.getString("popupMessage")
            agreementSignedFile.localizedActionSign =
                displayLabels.getString("labelOfAgreeButton")
            if (displayLabels.has("labelOfDisAgreeButton")) {
                agreementSignedFile.setlocalizedActionRefuse(
                    displayLabels.getString("labelOfDisAgreeButton")
                )
            }
        }
        return agreementSignedFile
    }

    /**
     * Reads the same "displayLabels" object as the signed-file builder and shares its
     * "popupTitle", then takes the confirmation message and both confirmation button labels, all
     * of which are required when labels exist.
     */
    @Throws(JSONException::class)
    private fun createAgreementTerminationAlertFromResponse(response: JSONObject?): IGGAgreementTerminationAlert {
        val alert = IGGAgreementTerminationAlert()
        val data = response?.getJSONObject("data")
        val displayLabels = data?.getJSONObject("displayLabels")
        if (displayLabels != null) {
            alert.localizedTitle = displayLabels.getString("popupTitle")
            alert.localizedCaption =
                displayLabels.getString("popupConfirmDisagreeMessage")
            alert.localizedActionDismiss =
                displayLabels.getString("labelOfAgreeButtonInConfirmation")
            alert.localizedActionTerminate =
                displayLabels.getString("labelOfDisagreeButtonInConfirmation")
        }
        return alert
    }

    /**
     * Reads the "policies" array, not "popupPolicies", and sets no refuse label. Every status
     * built here has value 2 together with its signing file, in contrast to the value 1 that
     * requestStatus sets for business code 202.
     */
    @Throws(JSONException::class)
    private fun createAgreementSigningStatusFromResponse(response: JSONObject?): IGGAgreementSigningStatus {
        val agreementSigningFile = IGGAgreementSigningFile()
        val agreements: MutableList<IGGAgreement> = ArrayList<IGGAgreement>()
        val data = response?.getJSONObject("data")
        val policies = data?.getJSONArray("policies")
        if (policies != null) {
            for (i in 0..<policies.length()) {
                val agreement = policies.getJSONObject(i) ?: continue
                agreements.add(createAgreement(agreement))
            }
        }
        agreementSigningFile.agreements = agreements

        val displayLabels = data?.getJSONObject("displayLabels")
        if (displayLabels != null) {
            agreementSigningFile.localizedTitle = displayLabels.getString("popupTitle")
            agreementSigningFile.localizedCaption = displayLabels.getString("popupMessage")
            agreementSigningFile.localizedActionSign =
                displayLabels.getString("labelOfAgreeButton")
        }
        val status = IGGAgreementSigningStatus()
        status.setIGGAgreementSigningStatusValue(2)
        status.setAgreementSigningFile(agreementSigningFile)
        return status
    }

    /**
     * The selected agreements go out as a single "policies" parameter whose value is JSON text;
     * for example, two agreements produce "[{...},{...}]" built by listToJsonArray.
     */
    fun sign(accessKey: String?, agreements: List<IGGAgreement>, listener: IGGSigningListener) {
        val params = HashMap<String, String?>()
        params.put("access_token", accessKey)
        params.put("policies", listToJsonArray(agreements))
        get("index/agree", params, null, object : IGGServiceClient.ResponseListener {
            override fun onSuccess(response: JSONObject?) {
                listener.onSigned(IGGException.noneException())
            }

            // Business errors become "320204" with the server's code.
            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val e: IGGException = IGGExceptionUtils.instantiatedIGGException(
                    "320204",
                    "10",
                    businessErrorCode
                )
                listener.onSigned(e)
            }

            // Same fail-code mapping as the other requests, with prefix 3202.
            override fun onFail(failCode: Int) {
                var e: IGGException = IGGExceptionUtils.instantiatedIGGException(
                    "320201",
                    "20",
                    failCode
                )
                if (failCode == 3000 ||
                    failCode == 4000
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320202",
                        "20",
                        failCode
                    )
                } else if (failCode == 6000 ||
                    failCode == 5000 ||
                    failCode == 5001
                ) {
                    e = IGGExceptionUtils.instantiatedIGGException(
                        "320203",
                        "20",
                        failCode
                    )
                }
                listener.onSigned(e)
            }
        })
    }

    /**
     * A comma follows every element except the last: with three agreements, commas are appended
     * after indexes 0 and 1 but not 2. An empty list gives "[]".
     */
    private fun listToJsonArray(agreements: List<IGGAgreement>): String {
        val json = StringBuilder("[")
        val size = agreements.size
        var i = 0
        for (agreement in agreements) {
            json.append(objectToJsonObject(agreement))
            if (i < size - 1) {
                json.append(",")
            }
            i++
        }
        json.append("]")
        return json.toString()
    }

    /**
     * Only id, version and innerVersion are sent. For example, id 7, version "2.0" and
     * innerVersion 3 give {"id":7,"version":"2.0","innerVersion":3}: id and innerVersion are
     * written as bare numbers, and version is wrapped in quotes.
     */
    private fun objectToJsonObject(agreement: IGGAgreement): String {
        return "{\"id\":" + agreement.id + ",\"version\":\"" + agreement.version + "\",\"innerVersion\":" + agreement.innerVersion + "}"
    }

    companion object {
        /**
         * Log tag passed to most of the LogUtils calls in this class.
         */
        const val TAG = "IGGAgreementSigning"
    }
}
