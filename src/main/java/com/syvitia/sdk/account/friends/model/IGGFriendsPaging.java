package com.syvitia.sdk.account.friends.model;

/**
 * Paging state of a loader: page size, current page, page count and the total number of items.
 */
public class IGGFriendsPaging {

    private int pageSize;
    private int current;
    private int pageAmount;
    private int friendsAmount;

    public IGGFriendsPaging() {
    }

    /**
     * Copy constructor.
     *
     * @param paging The paging state to copy.
     */
    public IGGFriendsPaging(IGGFriendsPaging paging) {

        this.pageSize = paging.pageSize;
        this.current = paging.current;
        this.pageAmount = paging.pageAmount;
        this.friendsAmount = paging.friendsAmount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getFriendsAmount() {
        return friendsAmount;
    }

    public void setFriendsAmount(int friendsAmount) {
        this.friendsAmount = friendsAmount;
    }
}
