/*
 * Tests IGGCompliance.check and the real-name verification panel. A dispatcher answers each
 * request from the replies map by path and returns HTTP 500 for any path not in it, so tests
 * change server behaviour by adding or removing entries. check() stubs the real-name state reply,
 * runs a check and records which listener method fired along with its arguments. The compliance
 * config travels as a JSON string in data.content, next to a serverTime in seconds.
 */
package com.syvitia.sdk.compliance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.syvitia.TestSupport;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.R;
import com.syvitia.sdk.compliance.bean.*;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IGGComplianceTest {
    /**
     * Single quotes are swapped for double quotes after building. Guests get duration 1 with
     * rotation 15, the window 8:00–22:00 and caps of -1; minors get duration 0 and staged caps,
     * where stage2 is 50 single and 200 monthly.
     */
    static final String CONF = ("{'on':1,'realname':{'on':1,'mode':'gracefully'},'guest':{'on':1,"
            + "'durationAllowed':{'text':'d','general':1,'rotation':15},'periodAllowed':{'text':'p','from':'8:00','to':'22:00'},"
            + "'paymentCap':{'text':'c','cap':{'single':-1,'monthly':-1}}},'minors':{'on':1,'durationAllowed':{'general':0},"
            + "'stagedPaymentCap':{'stage1':{'cap':{'single':0}},'stage2':{'text':'s2','cap':{'single':50,'monthly':200}}}}}")
            .replace('\'', '"');
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Keys are encoded paths with a leading slash.
     */
    final Map<String, MockResponse> replies = new HashMap<>();
    String called;
    IGGComplianceStatus status;
    IGGComplianceRestrictions restrictions;
    IGGException error;

    @Before
    public void setUp() {
        IGGSDKFundamental f = IGGSDKFundamental.sharedInstance();
        f.setGameId("1051");
        f.setSecretKey("k");
        f.setIGGID("9001");
        f.setApplicationContext(RuntimeEnvironment.getApplication());
        IGGURLHelper.setBaseUrl(server.url("/").toString());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Any path without a reply fails with 500, which drives the error paths.
                return replies.getOrDefault(r.getRequestUrl().encodedPath(), new MockResponse().setResponseCode(500));
            }
        });
        // The web token is used only by the panel test.
        reply("account/sso/web_token", "{'token':'t'}");
    }

    void reply(String path, String data) {
        replies.put("/" + path, new MockResponse().setBody(("{'code':0,'data':" + data + "}").replace('\'', '"')));
    }

    void config(String conf) throws Exception {
        replies.put("/appconf/config/compliance", new MockResponse().setBody(new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("content", conf).put("serverTime", 1700000000L)).toString()));
    }

    String check(int state, boolean minor) throws Exception {
        // juveniles_level is fixed at 2; the minor case then expects stage2's caps and tips.
        reply("realname/state/query", "{'state':" + state + ",'is_minor':" + minor + ",'juveniles_level':2,'is_holiday':false}");
        // Reset so the wait ends only on this check's callback.
        called = null;
        new IGGCompliance().check(new IGGCompliance.IGGComplianceClearListener() {
            public void onError(IGGException ex) { called = "error"; error = ex; }
            public void onPostponing(IGGComplianceStatus s) { called = "postponing"; status = s; }
            public void onGuest(IGGComplianceStatus s, IGGComplianceRestrictions r) { called = "guest"; status = s; restrictions = r; }
            public void onMinor(IGGComplianceStatus s, IGGComplianceRestrictions r) { called = "minor"; status = s; restrictions = r; }
            public void onAdult(IGGComplianceStatus s) { called = "adult"; status = s; }
        });
        TestSupport.awaitMain(() -> called != null);
        return called;
    }

    @Test
    public void checkReachesTheCallbackOfEachPlayer() throws Exception {
        config(CONF);
        // State 0 leads to the guest callback; state 2 leads to minor when is_minor is true and to
        // adult otherwise.
        assertEquals("guest", check(0, false));
        assertEquals(IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY, status.getRealNameVerficationMode());
        assertEquals(1700000000000L, status.getTimestamp());
        assertEquals(1.0, restrictions.getDuration().getDuration(), 0);
        assertEquals(15, restrictions.getDuration().getRotation());
        assertEquals("8:00-22:00p", restrictions.getTime().getStart() + "-" + restrictions.getTime().getEnd() + restrictions.getTime().getTips());
        assertEquals(-1.0, restrictions.getPurchase().getSingle(), 0);
        assertEquals("c", restrictions.getPurchase().getTips());

        assertEquals("minor", check(2, true));
        // general 0 is expected back as UNLIMITED.
        assertEquals(IGGComplianceDurationRestriction.UNLIMITED, restrictions.getDuration().getDuration(), 0);
        assertEquals(50.0, restrictions.getPurchase().getSingle(), 0);
        assertEquals(200.0, restrictions.getPurchase().getMonthly(), 0);
        assertEquals("s2", restrictions.getPurchase().getTips());

        assertEquals("adult", check(2, false));

        config("{'on':0,'guest':{'on':1}}".replace('\'', '"'));
        // With the top-level on:0 the check postpones and reports guest restriction disabled, even
        // though guest has on:1.
        assertEquals("postponing", check(0, false));
        assertFalse(status.isGuestRestrictEnable());
    }

    @Test
    public void failedLoadRunsOnTheBackupElseErrors() throws Exception {
        // With no config reply the load fails with 500, giving the chain 330102 → 120103 → 5000.
        assertEquals("error", check(2, false));
        assertEquals("330102", error.getCode());
        assertEquals("120103", error.getUnderlyingException().getCode());
        assertEquals("5000", error.getUnderlyingException().getUnderlyingException().getCode());

        config(CONF);
        assertEquals("adult", check(2, false));
        // After one good load, removing the config still lets check reach guest with the same
        // restrictions. The timestamp then comes from the local clock, not serverTime.
        replies.remove("/appconf/config/compliance");
        long now = System.currentTimeMillis();
        assertEquals("guest", check(0, false));
        assertEquals(1.0, restrictions.getDuration().getDuration(), 0);
        assertTrue(status.getTimestamp() >= now);
    }

    @Test
    public void panelLoadsThePageWithTokenAndIdsAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGCompliance compliance = new IGGCompliance();
        IGGException[] failed = {null};
        boolean[] closed = {false};
        IGGVerificationPanelListener listener = new IGGVerificationPanelListener() {
            public void onClose() { closed[0] = true; }
            public void onError(IGGException ex) { failed[0] = ex; }
        };
        compliance.showRealNameVerificationPanel(activity, listener);
        Dialog panel = ShadowDialog.getLatestDialog();
        WebView web = panel.findViewById(R.id.wv_auth_content);
        // The URL loads only after the token request completes, so the test waits for it.
        TestSupport.awaitMain(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Token t, m_id from IGGID 9001 and g_id from game id 1051, all set in setUp.
        assertEquals("https://verify.realname.example/cn/user?sso_token=t&m_id=9001&g_id=1051", shadowOf(web).getLastLoadedUrl());
        compliance.closeRealNameVerificationPanel();
        assertFalse(panel.isShowing());
        // onClose arrives asynchronously.
        TestSupport.awaitMain(() -> closed[0]);

        // An empty token must make the panel report error 290105 instead of loading.
        reply("account/sso/web_token", "{'token':''}");
        compliance.showRealNameVerificationPanel(activity, listener);
        TestSupport.awaitMain(() -> failed[0] != null);
        assertEquals("290105", failed[0].getCode());
    }
}
