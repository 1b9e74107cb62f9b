package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.client.IGGServiceClient;

import org.json.JSONObject;

/**
 * Callback of one friends request. It turns the service's reply into exactly one of onSuccess,
 * onError and onConnectionError; each error carries the code the subclass gives for its kind, over
 * the lower-level number (the fail code or the server's business code).
 */
public abstract class DefaultCallback {

    /**
     * The server's business code for a request parameter that was wrong (missing, malformed or out
     * of range). It is reported with getIllegalRequestParamErrorCode() instead of
     * getBusinessErrorCode().
     */
    public static final int ILLEGAL_REQUEST_PARAM_BUSINESS_CODE = 1001;

    /**
     * Success: the reply's "data" object, holding listData and totalCount.
     */
    public abstract void onSuccess(JSONObject jsonObject);

    /**
     * A business error, or a reply that cannot be read.
     */
    public abstract void onError(IGGException exception);

    /**
     * No connection, or a time-out.
     */
    public abstract void onConnectionError(IGGException exception);

    public abstract String getDataFormatErrorCode();

    public abstract String getModelSystemNetworkErrorCode();

    public abstract String getBusinessErrorCode();

    public abstract String getIllegalRequestParamErrorCode();

    /**
     * The form in which this callback is handed to the service client.
     */
    IGGServiceClient.ResponseListener asResponseListener() {

        return new IGGServiceClient.ResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {

                // A reply without a "data" object cannot be read, as a body that is not JSON.
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    onError(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", 5001));
                } else {
                    DefaultCallback.this.onSuccess(data);
                }
            }

            @Override
            public void onBusinessError(int businessErrorCode, JSONObject response) {

                String code = businessErrorCode == ILLEGAL_REQUEST_PARAM_BUSINESS_CODE
                        ? getIllegalRequestParamErrorCode() : getBusinessErrorCode();
                onError(IGGExceptionUtils.instantiatedIGGException(code, "10", businessErrorCode));
            }

            @Override
            public void onFail(int failCode) {

                // 3000 and 4000 are connection failures; 5000, 5001 and 6000 are replies that
                // cannot be read.
                if (failCode == 3000 || failCode == 4000) {
                    onConnectionError(IGGExceptionUtils.instantiatedIGGException(
                            getModelSystemNetworkErrorCode(), "20", failCode));
                } else {
                    onError(IGGExceptionUtils.instantiatedIGGException(getDataFormatErrorCode(), "20", failCode));
                }
            }
        };
    }
}
