/*
 * Checks requestState of IGGRealNameVerification against a MockWebServer, where each call makes
 * two requests in order: a web token fetch, then a state query that carries that token. The test
 * sets the user id, game id, access key and base URL first, then checks how the state reply is
 * parsed and how failures become SDK error codes.
 */
package com.syvitia.sdk.realname;

import static org.junit.Assert.*;

import com.syvitia.TestSupport;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGRealNameVerificationTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    IGGException error;
    IGGRealNameVerificationResult result;

    /**
     * Replies are served in enqueue order, so the token reply must go first. error is cleared so
     * the wait ends only when this call's listener runs; the listener always passes a non-null
     * error, whose isOccurred is false on success.
     */
    void requestState(String stateReply) throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"token\":\"t\"}}"));
        server.enqueue(new MockResponse().setBody(stateReply));
        error = null;
        new IGGRealNameVerification().requestState((ex, r) -> { error = ex; result = r; });
        TestSupport.awaitMain(() -> error != null);
    }

    @Test
    public void requestStateParsesTheStateAndMapsErrors() throws Exception {
        IGGSDKFundamental.sharedInstance().setIGGID("9001");
        IGGSDKFundamental.sharedInstance().setGameId("1051");
        IGGSDKFundamental.sharedInstance().setAccessKey("ak");
        IGGURLHelper.setBaseUrl(server.url("/").toString());

        requestState("{\"code\":0,\"data\":{\"state\":1,\"is_minor\":true,\"juveniles_level\":3,\"is_holiday\":true}}");
        assertFalse(error.isOccurred());
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationAuthorizing, result.getState());
        assertTrue(result.isMinor() && result.isHoliday());
        assertEquals(3, result.getJuvenilesLevel());
        assertEquals("/account/sso/web_token?access_token=ak", server.takeRequest().getPath());
        String path = server.takeRequest().getPath();
        // Only the prefix and the presence of each parameter are checked, so their order in the
        // query is not fixed.
        assertTrue(path, path.startsWith("/realname/state/query?") && path.contains("sso_token=t") && path.contains("m_id=9001") && path.contains("g_id=1051"));

        // A non-zero server code gives error 290104, with the server's code kept as the underlying
        // exception's code.
        requestState("{\"code\":7}");
        assertEquals("290104", error.getCode());
        assertEquals("7", error.getUnderlyingException().getCode());
        // An unknown state value gives error 290103, and the listener passes a null result.
        requestState("{\"code\":0,\"data\":{\"state\":9}}");
        assertEquals("290103", error.getCode());
        assertNull(result);
    }
}
