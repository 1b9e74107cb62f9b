package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.service.FriendsService;

/**
 * Start of the friends module: hands out loaders of the friend list and of the friend requests.
 * All loaders of one instance share its FriendsService, built with the game id and secret key
 * IGGSDKFundamental holds when this instance is created.
 */
public class IGGFriends {

    private final FriendsService friendsService = new FriendsService();

    /**
     * @param pageSize Friends per page, non-zero.
     * @return A loader of the signed-in player's friend list.
     */
    public IGGFriendsLoader createFriendsLoader(int pageSize) {
        return new IGGFriendsLoader(pageSize, friendsService);
    }

    /**
     * @param pageSize Requests per page, non-zero.
     * @return A loader of the signed-in player's friend requests.
     */
    public IGGFriendRequestsLoader createFriendRequestsLoader(int pageSize) {
        return new IGGFriendRequestsLoader(pageSize, friendsService);
    }
}
