/*
 * Tests the friends and friend-request paging loaders against MockWebServer. Every reply is one
 * page of a 45-item list at 20 per page, so there are three pages and the last holds 5. Callbacks
 * append [exception, paging, list] to results. await() drains the main looper until a new entry
 * appears. check() then takes the matching recorded request and compares path, page, token, paging
 * numbers, list size and the first item's IGGID. The error test pairs each kind of failed reply
 * with the outer and underlying codes it must produce.
 */
package com.syvitia.sdk.account.friends;

import static org.junit.Assert.assertEquals;

import com.syvitia.TestSupport;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
import com.syvitia.sdk.account.friends.model.IGGFriendsPaging;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGFriendsTest {

    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Read by index in await(), so replies must be enqueued in the order the loads are made.
     */
    private final List<Object[]> results = new ArrayList<>();
    private IGGFriends friends;

    @Before
    public void setUp() {
        // Points every request at the server; the keys must be set before the loader makes
        // requests.
        IGGURLHelper.setBaseUrl(server.url("/").toString());
        IGGSDKFundamental.sharedInstance().setGameId("g1");
        IGGSDKFundamental.sharedInstance().setSecretKey("s1");
        IGGSDKFundamental.sharedInstance().setAccessKey("ak1");
        friends = new IGGFriends();
    }

    private void reply(int code, String data) {
        server.enqueue(new MockResponse().setBody("{\"code\":" + code + ",\"data\":" + data + "}"));
    }

    // Page p of 45 items: 20 on each page but the last.
    private void replyPage(int p) {
        StringBuilder list = new StringBuilder();
        // Worked example: p=3 runs i from 40 to min(60,45)=45, giving ids 40–44, five items; p=1
        // gives ids 0–19.
        for (int i = (p - 1) * 20; i < Math.min(p * 20, 45); i++) {
            list.append(list.length() > 0 ? "," : "")
                    .append("{\"iggid\":\"").append(i).append("\",\"name\":\"n").append(i).append("\",\"sender_iggid\":\"9\"}");
        }
        // totalCount 45 at 20 per page is what makes check() expect a page amount of 3.
        reply(0, "{\"totalCount\":45,\"listData\":[" + list + "]}");
    }

    private <T> void record(IGGException e, IGGFriendsPaging paging, List<T> list) {
        results.add(new Object[]{e, paging, list});
    }

    private Object[] await() throws Exception {
        // The size is captured before waiting so an earlier result cannot satisfy the wait.
        int n = results.size();
        TestSupport.awaitMain(() -> results.size() > n);
        return results.get(n);
    }

    // Checks the request, the paging handed out, the list's size and its first item's IGGID.
    private List<?> check(String path, int page, int size) throws Exception {
        Object[] r = await();
        okhttp3.HttpUrl url = server.takeRequest().getRequestUrl();
        // Joined into one string so a single assert shows all three, e.g.
        // "/friends/relation/list1ak1" for page 1.
        assertEquals(path + page + "ak1", url.encodedPath() + url.queryParameter("page") + url.queryParameter("access_token"));
        IGGFriendsPaging paging = (IGGFriendsPaging) r[1];
        assertEquals(false, ((IGGException) r[0]).isOccurred());
        assertEquals(page + "/3/45", paging.getCurrent() + "/" + paging.getPageAmount() + "/" + paging.getFriendsAmount());
        List<?> list = (List<?>) r[2];
        assertEquals(size, list.size());
        Object first = list.get(0);
        // The first id on page p is (p-1)*20, e.g. "20" on page 2, whichever item type the loader
        // returns.
        assertEquals(String.valueOf((page - 1) * 20), first instanceof IGGFriend
                ? ((IGGFriend) first).getIGGID() : ((IGGFriendRequest) first).getIGGID());
        return list;
    }

    @Test
    public void friendsLoaderPages() throws Exception {
        IGGFriendsLoader loader = friends.createFriendsLoader(20);
        replyPage(1);
        loader.loadPage(1, this::record);
        check("/friends/relation/list", 1, 20);
        replyPage(2);
        loader.loadNextPage(this::record);
        check("/friends/relation/list", 2, 20);
        replyPage(3);
        loader.loadNextPage(this::record);
        check("/friends/relation/list", 3, 5);
        // After loading page 3, loadPreviousPage must ask for page 2, so the loader tracks the
        // last page loaded.
        replyPage(2);
        loader.loadPreviousPage(this::record);
        check("/friends/relation/list", 2, 20);
    }

    @Test
    public void requestsLoaderPages() throws Exception {
        IGGFriendRequestsLoader loader = friends.createFriendRequestsLoader(20);
        replyPage(3);
        // Starts directly at the last page; the request items also carry sender_iggid "9" from
        // replyPage.
        loader.loadPage(3, this::record);
        assertEquals("9", ((IGGFriendRequest) check("/friends/request/list", 3, 5).get(0)).getSenderIGGID());
        replyPage(2);
        loader.loadPreviousPage(this::record);
        check("/friends/request/list", 2, 20);
        replyPage(3);
        loader.loadNextPage(this::record);
        check("/friends/request/list", 3, 5);
    }

    private void assertError(String code, String underlying) throws Exception {
        IGGException e = (IGGException) await()[0];
        assertEquals(code + "/" + underlying, e.getCode() + "/" + e.getUnderlyingException().getCode());
    }

    @Test
    public void errorsCarryTheLoadersCodes() throws Exception {
        IGGFriendsLoader loader = friends.createFriendsLoader(20);
        // Code 0 with data but no listData is expected to give 310801 with underlying 5000.
        reply(0, "{\"totalCount\":45}");
        loader.loadPage(1, this::record);
        assertError("310801", "5000");
        // Code 0 with null data gives 310801/5001.
        reply(0, "null");
        loader.loadPage(1, this::record);
        assertError("310801", "5001");
        // A nonzero server code becomes the underlying code: 7 gives 310802/7, while 1001 maps to
        // its own outer code 310804.
        reply(7, "null");
        loader.loadPage(1, this::record);
        assertError("310802", "7");
        reply(1001, "null");
        loader.loadPage(1, this::record);
        assertError("310804", "1001");
        // With the server down the connection fails; the request loader reports this under its own
        // prefix, 310703 with underlying 3000.
        server.shutdown();
        friends.createFriendRequestsLoader(20).loadPage(1, this::record);
        assertError("310703", "3000");
    }
}
