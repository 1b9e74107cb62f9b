package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.request.client.IGGServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The friends service: the signed-in player's friend list and friend requests, a page at a time.
 * Game id and secret key are read from IGGSDKFundamental when the service is built, the player's
 * access key at each request.
 */
public class FriendsService extends IGGServiceClient {

    public FriendsService() {

        super(IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
    }

    @Override
    protected String baseUrl() {
        return IGGURLHelper.getFriendsApi();
    }

    @Override
    protected String apiVersion() {
        return "1.0";
    }

    /**
     * Loads one page of the friend list.
     *
     * @param page     Page number, from 1.
     * @param pageSize Items per page.
     * @param callback Receives the reply's data object or the error.
     */
    public void getRelationList(int page, int pageSize, DefaultCallback callback) {
        get("relation/list", pageParams(page, pageSize), null, callback.asResponseListener());
    }

    /**
     * Loads one page of the friend requests.
     *
     * @param page     Page number, from 1.
     * @param pageSize Items per page.
     * @param callback Receives the reply's data object or the error.
     */
    public void getRequestList(int page, int pageSize, DefaultCallback callback) {
        get("request/list", pageParams(page, pageSize), null, callback.asResponseListener());
    }

    private Map<String, Object> pageParams(int page, int pageSize) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", IGGSDKFundamental.sharedInstance().getAccessKey());
        params.put("page", page);
        params.put("page_size", pageSize);
        return params;
    }
}
