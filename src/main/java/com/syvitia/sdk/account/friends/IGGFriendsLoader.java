/*
 * Loads the player's friends page by page through FriendsService.getRelationList, building an
 * IGGFriend from each object in the reply's listData. The loader owns one IGGFriendsPaging whose
 * page size is fixed at construction. Successful replies record the page just loaded, the total
 * count and the derived page count, and the previous/next methods compute their target from those
 * values. Failed replies change nothing, so the next previous/next call starts from the last
 * successful state.
 */
package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendsPaging;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGFriendsLoader {

    private static final String TAG = "IGGFriendsLoader";
    /**
     * Shared page state. The page size here must be nonzero, because each successful reply divides
     * by it outside the JSON catch.
     */
    private IGGFriendsPaging friendsPaging;
    private FriendsService friendsService;

    IGGFriendsLoader(int pageSize, FriendsService friendsService) {

        friendsPaging = new IGGFriendsPaging();
        friendsPaging.setPageSize(pageSize);
        this.friendsService = friendsService;
    }

    /**
     * Loads the data of the specified page number.
     *
     * @param page     Page number.
     * @param callback Callback to receive the result.
     */
    public void loadPage(int page, OnLoadPageCallback callback) {
        // No bounds are applied, so a caller can request any page number, including ones past the
        // known page count.
        getRelationList(page, this.friendsPaging.getPageSize(), callback);
    }

    /**
     * Loads the previous page of data.
     *
     * @param callback Callback to receive the result.
     */
    public void loadPreviousPage(OnLoadPageCallback callback) {

        // Steps back one page and keeps the result within 1 and the page count. From page 1 it
        // stays on 1; from page 7 with only 4 pages it asks for page 4.
        int page = this.friendsPaging.getCurrent() - 1;
        if (page <= 0) {
            page = 1;
        }
        if (page > this.friendsPaging.getPageAmount()) {
            page = this.friendsPaging.getPageAmount();
        }
        getRelationList(page, this.friendsPaging.getPageSize(), callback);
    }

    /**
     * Loads the next page of data with the current page turn.
     *
     * @param callback Callback to receive the result.
     */
    public void loadNextPage(OnLoadPageCallback callback) {

        // Steps forward one page with the same limits, so the last page is requested again rather
        // than a page past the end: from page 4 of 4 it asks for page 4.
        int page = this.friendsPaging.getCurrent() + 1;
        if (page <= 0) {
            page = 1;
        }
        if (page > this.friendsPaging.getPageAmount()) {
            page = this.friendsPaging.getPageAmount();
        }
        getRelationList(page, this.friendsPaging.getPageSize(), callback);
    }

    private void getRelationList(final int page, final int pageSize, final OnLoadPageCallback callback) {

        friendsService.getRelationList(page, pageSize, new DefaultCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // A reply whose listData is absent or JSON null gets an error, a null list and the
                // shared paging left untouched.
                if (jsonObject.isNull("listData")) {

                    callback.onComplete(IGGExceptionUtils.instantiatedIGGException("310801", "20", 5000),
                            friendsPaging, null);
                } else {

                    try {

                        List<IGGFriend> friendList = new ArrayList<IGGFriend>();
                        JSONArray listData = jsonObject.getJSONArray("listData");
                        // Parsing stops at the first entry that is not a JSON object. The thrown
                        // JSONException sends the whole page to the catch, and nothing already
                        // parsed is returned.
                        for (int index = 0; index < listData.length(); index++) {

                            JSONObject friendJsonObject = listData.getJSONObject(index);
                            IGGFriend friend = new IGGFriend();
                            friend.parseFromJsonObject(friendJsonObject);
                            friendList.add(friend);
                        }

                        // The loaded page becomes current only when every entry parsed, and only
                        // when it is positive.
                        if (page > 0) {
                            friendsPaging.setCurrent(page);
                        }

                        int totalCount = jsonObject.optInt("totalCount");
                        friendsPaging.setFriendsAmount(totalCount);
                        // Rounds up: 45 friends at 20 per page is 2 remainder 5, giving 3 pages.
                        // An absent totalCount reads as 0, and a zero page count is not stored, so
                        // the previous value is kept.
                        int pageAmount = totalCount / friendsPaging.getPageSize();
                        if (totalCount % friendsPaging.getPageSize() != 0) pageAmount += 1;
                        if (pageAmount > 0) {
                            friendsPaging.setPageAmount(pageAmount);
                        }

                        // Success delivers a new IGGFriendsPaging made from the shared state.
                        // Errors pass the shared object directly.
                        IGGFriendsPaging copyFriendsPaging = new IGGFriendsPaging(friendsPaging);
                        callback.onComplete(IGGException.noneException(), copyFriendsPaging, friendList);
                    } catch (JSONException e) {

                        LogUtils.e(TAG, "", e);
                        callback.onComplete(IGGExceptionUtils.instantiatedIGGException("310801", "20", 5001),
                                friendsPaging, null);
                    }
                }
            }

            @Override
            public void onError(IGGException exception) {
                // Both failure kinds pass the service's exception through unchanged, with a null
                // list.
                callback.onComplete(exception, friendsPaging, null);
            }

            @Override
            public void onConnectionError(IGGException exception) {
                callback.onComplete(exception, friendsPaging, null);
            }

            @Override
            public String getDataFormatErrorCode() {
                return "310801";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310803";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310802";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310804";
            }
        });
    }

    /**
     * The friend list is null on every error path and present only when the exception is
     * IGGException.noneException().
     */
    public interface OnLoadPageCallback {

        void onComplete(IGGException exception, IGGFriendsPaging friendPaging, List<IGGFriend> friendList);
    }

}
