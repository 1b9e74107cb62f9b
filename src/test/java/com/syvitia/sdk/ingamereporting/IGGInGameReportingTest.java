/*
 * Tests IGGInGameReporting.report: the POST form fields, their signature and the error codes for
 * failed replies. setUp sets the game id, secret and IGGID, and a game delegate whose character
 * name "me" becomes the reporter's nickname. It also fills the reported violation's target id,
 * nickname, content and type. report() enqueues one reply, waits on the main looper for the
 * callback and returns "none" or "outer/underlying".
 */
package com.syvitia.sdk.ingamereporting;

import static org.junit.Assert.*;

import com.syvitia.TestSupport;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.HttpParamsSigner;
import java.net.URLDecoder;
import java.util.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGInGameReportingTest {
    @Rule public MockWebServer server = new MockWebServer();
    IGGRuleViolation v = new IGGRuleViolation();
    IGGException r;

    @Before public void setUp() {
        IGGURLHelper.setBaseUrl(server.url("/").toString());
        IGGSDKFundamental f = IGGSDKFundamental.sharedInstance();
        f.setGameId("g");
        f.setSecretKey("k");
        f.setIGGID("1");
        f.setGameDelegate(() -> {
            IGGGameDelegate.IGGCharacter c = new IGGGameDelegate.IGGCharacter();
            c.setCharName("me");
            return c;
        });
        v.setIGGID("2");
        v.setNickname("bad");
        v.setContent("spam");
        v.setType(3);
    }

    String report(int status, String body) throws Exception {
        server.enqueue(new MockResponse().setResponseCode(status).setBody(body));
        r = null;
        new IGGInGameReporting().report(v, e -> r = e);
        TestSupport.awaitMain(() -> r != null);
        return r.isOccurred() ? r.getCode() + "/" + r.getUnderlyingException().getCode() : "none";
    }

    @Test public void report() throws Exception {
        assertEquals("none", report(200, "{\"code\":0}"));
        RecordedRequest q = server.takeRequest();
        assertEquals("POST /ingamereporting/complain/do", q.getMethod() + " " + q.getPath());
        Map<String, String> m = new TreeMap<>();
        // The form body is split and decoded into a TreeMap so its toString order is alphabetical
        // and fixed.
        for (String kv : q.getBody().readUtf8().split("&")) {
            String[] p = kv.split("=");
            m.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
        }
        // sign is removed before recomputing, since it covers every other field, timestamp
        // included.
        String sign = m.remove("sign");
        assertEquals(new HttpParamsSigner().signByOrderAsc(m), sign);
        // Ten characters matches a current time in seconds; it is removed so the remaining map is
        // constant.
        assertEquals(10, m.remove("timestamp").length());
        assertEquals("{content=spam, game_id=g, iggid=1, nickname=me, target_iggid=2, target_nickname=bad, type_id=3}",
                m.toString());
    }

    @Test public void errors() throws Exception {
        v.setContent("");
        // Empty content throws synchronously, and no request is sent.
        assertThrows(RuntimeException.class, () -> new IGGInGameReporting().report(v, e -> r = e));
        assertEquals(0, server.getRequestCount());
        v.setContent("spam");
        // Code 9 gives 330104/9, HTTP 500 gives 330103/5000, and a refused connection gives
        // 330102/3000.
        assertEquals("330104/9", report(200, "{\"code\":9}"));
        assertEquals("330103/5000", report(500, ""));
        server.shutdown();
        assertEquals("330102/3000", report(200, ""));
    }
}
