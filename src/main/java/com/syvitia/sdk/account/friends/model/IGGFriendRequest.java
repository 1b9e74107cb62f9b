package com.syvitia.sdk.account.friends.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One friend request: the other player's IGGID and name, and the IGGID of the player who sent it.
 */
public class IGGFriendRequest {

    private String IGGID;
    private String name;
    private String senderIGGID;

    /**
     * Reads one item of the reply's listData. A missing "iggid", "name" or "sender_iggid" throws,
     * so the loader reports the page as unreadable.
     *
     * @param jsonObject One item of listData.
     */
    public void parseFromJsonObject(JSONObject jsonObject) throws JSONException {

        IGGID = jsonObject.getString("iggid");
        name = jsonObject.getString("name");
        senderIGGID = jsonObject.getString("sender_iggid");
    }

    public String getIGGID() {
        return IGGID;
    }

    public String getName() {
        return name;
    }

    public String getSenderIGGID() {
        return senderIGGID;
    }
}
