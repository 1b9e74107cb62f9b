/*
 * Queries a player's real-name verification state and reports it to an
 * IGGVerificationStateListener on the main thread. requestState puts the token and ids into query
 * parameters and passes them to the inherited get. get signs the request and later calls exactly
 * one of the three ResponseListener methods. Each of those calls listener.onResult once: either
 * with IGGException.noneException() and a built result, or with an error exception and a null
 * result.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.request.client.IGGServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the real-name server for a player's state: GET state/query with sso_token, m_id and g_id;
 * reply data {"state": 0|1|2, "is_minor": bool, "juveniles_level": int, "is_holiday": bool}.
 * Failures give a null result and 2901xx: 01 general, 02 for fail codes 3000 and 4000, 03 for
 * 5000, 5001, 6000 or an unparsable reply, 04 a business error ("10"); the fail or business number
 * lies underneath.
 */
public class IGGRealNameVerificationService extends IGGServiceClient {

    private static final String TAG = "RealNameService";

    public IGGRealNameVerificationService() {
        // The game id and secret key are read once from the shared SDK instance, at construction.
        // The base class signs every request with them.
        super(IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
    }

    @Override
    protected String baseUrl() {
        // Request paths are appended to this base, so the query goes to realname/state/query.
        return IGGURLHelper.getRealNameApi();
    }

    @Override
    protected String apiVersion() {
        return "1.0";
    }

    public void requestState(String ssoToken, String iggId, String gameId, final IGGVerificationStateListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("sso_token", ssoToken);
        params.put("m_id", iggId);
        params.put("g_id", gameId);
        get("state/query", params, null, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                IGGRealNameVerificationResult result = null;
                try {
                    JSONObject data = response.getJSONObject("data");
                    // A state number other than 0, 1 or 2 makes fromValue return null, so no
                    // result is built. A missing or mistyped field throws instead. Both cases end
                    // the same way as an unparsable reply.
                    IGGRealNameVerificationState state = IGGRealNameVerificationState.fromValue(data.getInt("state"));
                    if (state != null) {
                        result = new IGGRealNameVerificationResult(state, data.getBoolean("is_minor"),
                                data.getInt("juveniles_level"), data.getBoolean("is_holiday"));
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
                if (result == null) {
                    // A JSONException and an unknown state both end here, reported as 290103 over
                    // 5001.
                    listener.onResult(IGGExceptionUtils.instantiatedIGGException("290103", "20", 5001), null);
                    return;
                }
                listener.onResult(IGGException.noneException(), result);
            }

            @Override
            public void onBusinessError(int businessErrorCode, JSONObject response) {
                listener.onResult(IGGExceptionUtils.instantiatedIGGException("290104", "10", businessErrorCode), null);
            }

            @Override
            public void onFail(int failCode) {
                listener.onResult(IGGExceptionUtils.failedRequestException("2901", failCode), null);
            }
        });
    }
}
