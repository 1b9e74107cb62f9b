/*
 * Tests IGGServiceClient through an anonymous subclass that points its base URL at a MockWebServer
 * and fixes the API version to "1.0". The request helper sends one GET or POST of page=2 to
 * "list", waits for a listener callback and returns one line naming the callback and its value, so
 * each case is a single string comparison. The first test checks the success and business-error
 * split and the signing headers; the second maps each kind of bad reply to its fail code.
 */
package com.syvitia.sdk.service.request.client;

import static org.junit.Assert.assertEquals;

import com.syvitia.TestSupport;
import com.syvitia.util.HttpParamsSigner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGServiceClientTest {

    @Rule
    public MockWebServer server = new MockWebServer();

    private String request(boolean post) throws Exception {
        // A one-slot array, because the anonymous listener cannot assign a local variable.
        final String[] outcome = new String[1];
        IGGServiceClient client = new IGGServiceClient("1001", "secret") {
            @Override
            protected String baseUrl() {
                return server.url("/api/").toString();
            }

            @Override
            protected String apiVersion() {
                return "1.0";
            }
        };
        IGGServiceClient.ResponseListener listener = new IGGServiceClient.ResponseListener() {
            public void onSuccess(JSONObject response) {
                outcome[0] = "success " + response.optJSONObject("data");
            }

            public void onBusinessError(int code, JSONObject response) {
                outcome[0] = "business " + code;
            }

            public void onFail(int code) {
                outcome[0] = "fail " + code;
            }
        };
        Map<String, Integer> params = Collections.singletonMap("page", 2);
        if (post) client.post("list", params, null, listener);
        else client.get("list", params, null, listener);
        // Blocks until one of the three callbacks has filled the slot.
        TestSupport.awaitMain(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void splitsTheEnvelopeAndSignsEachRequest() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"a\":1}}"));
        assertEquals("success {\"a\":1}", request(false));
        RecordedRequest get = server.takeRequest();
        assertEquals("/api/list?page=2", get.getPath());
        // The signature covers only game id, API version, the timestamp sent in X-Timestamp and
        // the secret, never the request parameters such as page; X-Sign must equal their
        // ascending-order signature.
        Map<String, String> signed = new HashMap<>();
        signed.put("game_id", "1001");
        signed.put("api_version", "1.0");
        signed.put("timestamp", get.getHeader("X-Timestamp"));
        signed.put("secret_key", "secret");
        assertEquals(new HttpParamsSigner().signByOrderAsc(signed), get.getHeader("X-Sign"));

        // A reply with a non-zero code goes to onBusinessError with that code; a POST sends the
        // parameters as the body, not in the URL.
        server.enqueue(new MockResponse().setBody("{\"code\":40001}"));
        assertEquals("business 40001", request(true));
        assertEquals("page=2", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void givesOneFailCodeForEachKindOfBadReply() throws Exception {
        // HTTP 500 gives 5000 even though the body holds code 0; a non-JSON body or one without
        // code gives 5001; an empty body gives 6000.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":0}"));
        assertEquals("fail 5000", request(false));
        server.enqueue(new MockResponse().setBody("<html>"));
        assertEquals("fail 5001", request(false));
        server.enqueue(new MockResponse().setBody("{\"data\":{}}"));
        assertEquals("fail 5001", request(false));
        server.enqueue(new MockResponse().setBody(""));
        assertEquals("fail 6000", request(false));
        // With the server down, the connection itself fails, which is reported as 3000.
        server.shutdown();
        assertEquals("fail 3000", request(false));
    }
}
