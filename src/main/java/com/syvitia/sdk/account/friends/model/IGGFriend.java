package com.syvitia.sdk.account.friends.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the friend list: the friend's IGGID and name.
 */
public class IGGFriend {

    private String IGGID;
    private String name;

    /**
     * Reads one item of the reply's listData. A missing "iggid" or "name" throws, so the loader
     * reports the page as unreadable.
     *
     * @param jsonObject One item of listData.
     */
    public void parseFromJsonObject(JSONObject jsonObject) throws JSONException {

        IGGID = jsonObject.getString("iggid");
        name = jsonObject.getString("name");
    }

    public String getIGGID() {
        return IGGID;
    }

    public String getName() {
        return name;
    }
}
