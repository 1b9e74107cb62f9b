package com.syvitia.sdk.realname;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.client.IGGServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default proxy: reads the values IGGSDKFundamental holds at the time of each call, and gets the
 * web SSO token from the account server with the player's access key.
 */
public class IGGRealNameVerificationDefaultCompatProxy implements IGGRealNameVerificationCompatProxy {

    private static final String TAG = "RealNameDefaultProxy";

    @Override
    public void getSSOTokenForWeb(IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener listener) {
        IGGSDKFundamental fundamental = IGGSDKFundamental.sharedInstance();
        new WebSSOTokenClient(fundamental.getGameId(), fundamental.getSecretKey())
                .request(fundamental.getAccessKey(), listener);
    }

    @Override
    public String getIGGId() {
        return IGGSDKFundamental.sharedInstance().getIGGID();
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    /**
     * GET sso/web_token with the access key; reply data {"token": "..."}. Failures give a null
     * token and 2902xx: 01 general, 02 for fail codes 3000 and 4000, 03 for 5000, 5001, 6000 or an
     * unparsable reply, 04 a business error ("10"); the fail or business number lies underneath.
     */
    private static final class WebSSOTokenClient extends IGGServiceClient {

        WebSSOTokenClient(String gameId, String secretKey) {
            super(gameId, secretKey);
        }

        @Override
        protected String baseUrl() {
            return IGGURLHelper.getAccountApi();
        }

        @Override
        protected String apiVersion() {
            return "1.0";
        }

        void request(String accessKey, final IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener listener) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", accessKey);
            get("sso/web_token", params, null, new ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    String token;
                    try {
                        token = response.getJSONObject("data").getString("token");
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "", e);
                        listener.onComplete(IGGExceptionUtils.instantiatedIGGException("290203", "20", 5001), null);
                        return;
                    }
                    listener.onComplete(IGGException.noneException(), token);
                }

                @Override
                public void onBusinessError(int businessErrorCode, JSONObject response) {
                    listener.onComplete(IGGExceptionUtils.instantiatedIGGException("290204", "10", businessErrorCode), null);
                }

                @Override
                public void onFail(int failCode) {
                    listener.onComplete(IGGExceptionUtils.failedRequestException("2902", failCode), null);
                }
            });
        }
    }
}
