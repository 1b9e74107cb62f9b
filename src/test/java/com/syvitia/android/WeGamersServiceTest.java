/*
 * Robolectric tests of the background service. Each test starts the service with an action intent,
 * lets a MockWebServer answer its HTTP calls from canned data per path, and checks the results. It
 * checks what arrives through the bound IRemoteCallback, the EventBus MessageEvents, stored
 * preferences and HttpCore state. The dispatcher wraps each canned data string in an envelope with
 * code 1. The n-th call on a path gets the n-th string, and later calls reuse the last one.
 * Requests finish off the main thread, so tests wait on the main looper with awaitMain, or advance
 * its clock with idleFor to fire scheduled polls.
 */
package com.syvitia.android;

import static android.os.Looper.getMainLooper;
import static com.syvitia.TestSupport.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.ConfigModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.libstatistics.CrashReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WeGamersServiceTest {
    /**
     * The rule starts the mock server before each test and shuts it down after it.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    // Per path: the data of the n-th reply (the last one repeats), and the hits and last body.
    private final Map<String, List<String>> replies = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final List<String> notices = new ArrayList<>();
    private final List<MessageEvent> events = new ArrayList<>();
    private int inits;
    private final ServiceCompat.IntentServiceConnection conn = new ServiceCompat.IntentServiceConnection(new IRemoteCallback() {
        public void onNoticeMessage(String json) {
            notices.add(json);
        }

        public void onInitComplete() {
            inits++;
        }
    });
    private Application app;
    private ServiceController<WeGamersService> controller;
    private HttpCore core;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        // Init installs a crash reporter as the default uncaught-exception handler, so the
        // previous handler is saved here and restored in tearDown.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(WeGamersService.class).create();
        // Binding to the service component returns the created service's own binder, so conn talks
        // to the same instance the controller drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeGamersService.class), controller.get().onBind(null));
        EventBus.getDefault().register(this);
        core = new HttpCore();
        // HttpCore is pointed at the mock server too; the tests seed and read login and red-dot
        // state through it.
        core.init(app, null, server.url("/").toString());
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                List<String> data = replies.get(request.getPath());
                // hits counts calls per path from 1, so the n-th call reads index n-1, clamped to
                // the last entry. For example, a two-entry list gives entry 0 on the first call
                // and entry 1 on the second and every later call. Paths with no data get 404.
                int n = hits.merge(request.getPath(), 1, Integer::sum);
                // Only the last body per path is kept, read as UTF-8 form text.
                bodies.put(request.getPath(), request.getBody().readUtf8());
                return data == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody("{\"code\":1,\"msg\":\"ok\",\"data\":" + data.get(Math.min(n, data.size()) - 1) + "}");
            }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
        EventBus.getDefault().unregister(this);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    private WeGamersSDKParams params(String sessionKey, String nickName, boolean landscape) {
        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setSessionkey(sessionKey);
        params.setGameAccountId("a1");
        params.setSdkId("sdk1");
        params.setNickName(nickName);
        params.setLandscape(landscape);
        params.setServerType(WegamersSDK.NET_SERVER.NET_SERVER_OUT);
        params.setHttpUrl(server.url("/").toString());
        return params;
    }

    /**
     * With null params only the action is sent, so the other actions rely on the state an earlier
     * init set up; each test runs init first.
     */
    private void run(WeGamersSDKParams params, String action) {
        if (params == null) {
            WeGamersService.start(app, conn, action);
        } else {
            WeGamersService.start(app, conn, params, action);
        }
        // bindService records the intent too: deliver the first, drop the copy.
        Intent intent = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        // The intent is delivered by hand through the controller. The main looper is then idled so
        // that main-thread work posted during startCommand runs before the test checks.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    private void login(String bindUin) {
        LoginModel login = new LoginModel();
        login.bindUin = bindUin;
        login.config = new ConfigModel();
        // nextReqTime is in seconds, matching the 60-second idleFor that fires the next poll.
        login.config.nextReqTime = 60;
        core.saveLoginData(login);
    }

    /**
     * One /message/check data object. The tests use accountId to tell the current game account,
     * a1, from another one.
     */
    private static String message(String accountId, int gameStatus, int nextReqTime) {
        return "{\"accountId\":\"" + accountId + "\",\"gameStatus\":" + gameStatus + ",\"sdkStatus\":1,\"nextReqTime\":" + nextReqTime + "}";
    }

    @Test
    public void initCachesParamsAndCompletes() throws Exception {
        // Init fetches the whitelist in the background, so its stored value is awaited. The params
        // are already stored when run returns.
        replies.put("/white_url/list", List.of("{\"urls\":[\"https://w/\"]}"));
        run(params("s1", "n", false), WeGamersService.ACTION_INIT);
        assertEquals(1, inits);
        assertTrue(SharedPreferencesUtils.getStringPreference(app, "key_params_json", "").contains("\"s1\""));
        awaitMain(() -> SharedPreferencesUtils.getStringPreference(app, "key_white_url_list", "").contains("https://w/"));
    }

    @Test
    public void initRules() {
        run(null, WeGamersService.ACTION_INIT);
        assertEquals(0, inits);
        // An unbound login stored before any params were cached goes.
        login("0");
        run(params("s1", "n", false), WeGamersService.ACTION_INIT);
        assertNull(core.getLoginModel());
        // With the cached params removed, a bound login (bindUin 5) survives the next init.
        SharedPreferencesUtils.remove(app, "key_params_json");
        login("5");
        run(params("s1", "n", false), WeGamersService.ACTION_INIT);
        assertNotNull(core.getLoginModel());
        assertTrue(events.isEmpty());
        // Same user again: login kept, the saved red dot posted, a changed landscape forgotten.
        core.saveGameNewStatus(1, "a1");
        SharedPreferencesUtils.setEntryPreference(app, "key_isLandscape", "1");
        run(params("s1", "n", true), WeGamersService.ACTION_INIT);
        assertNotNull(core.getLoginModel());
        assertTrue(events.get(0).isHasGameNewMsg);
        assertTrue(notices.get(0).contains("\"isHasGameNewMsg\":true"));
        assertEquals("", SharedPreferencesUtils.getStringPreference(app, "key_isLandscape", ""));
        // Init also installs the shared CrashReporter as the default uncaught-exception handler.
        assertSame(CrashReporter.sharedInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // A new session key counts as a different user, so the stored login is dropped.
        run(params("s2", "n", true), WeGamersService.ACTION_INIT);
        assertNull(core.getLoginModel());
        // An unbound login goes when the nickname changes.
        login("0");
        run(params("s2", "m", true), WeGamersService.ACTION_INIT);
        assertNull(core.getLoginModel());
        // Five of the six runs carried params; the first, with none, did not complete init.
        assertEquals(5, inits);
    }

    @Test
    public void checkPostsNewMessageAndRestartsPolling() throws Exception {
        login("5");
        run(params("s1", "n", false), WeGamersService.ACTION_INIT);
        // The first check answers for another account and the second for a1 with nextReqTime 5;
        // only the second yields an event.
        replies.put("/message/check", List.of(message("other", 1, 60), message("a1", 1, 5)));
        run(null, WeGamersService.ACTION_CHECK);
        run(null, WeGamersService.ACTION_CHECK);
        awaitMain(() -> !events.isEmpty());
        assertEquals(1, events.size());
        assertTrue(events.get(0).isHasGameNewMsg && events.get(0).isHasSnsNewMsg);
        assertTrue(notices.get(0).contains("\"isHasGameNewMsg\":true"));
        assertTrue(core.isGameNewRedot("a1"));
        // The form body carries the cached session key, game account and SDK id, in this order.
        assertTrue(bodies.get("/message/check").contains("session_key=s1&game_account_id=a1&sdk_id=sdk1"));
        // The reply's nextReqTime replaces the stored poll interval. Advancing the clock 5 s then
        // fires a poll, and its repeated last reply produces the second event.
        assertEquals(5, core.getLoginModel().config.nextReqTime);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitMain(() -> events.size() == 2);
    }

    @Test
    public void checkNoticeHandsContentToCallback() throws Exception {
        run(params("s1", "n", false), WeGamersService.ACTION_INIT);
        replies.put("/notice/check", List.of("{\"content\":\"hello\"}"));
        run(null, WeGamersService.ACTION_CHECK_NOTICE);
        awaitMain(() -> notices.size() == 1);
        assertTrue(notices.get(0).contains("\"content\":\"hello\""));
    }

    @Test
    public void removeRedAndBrowserMessages() throws Exception {
        run(params("s1", "n", false), WeGamersService.ACTION_INIT);
        run(null, WeGamersService.ACTION_REMOVE_RED);
        FromBrowserMessage message = new FromBrowserMessage();
        // Browser action 2 clears the red dot like ACTION_REMOVE_RED, so both notices report no
        // new game message.
        message.action = 2;
        EventBus.getDefault().post(message);
        assertEquals(2, notices.size());
        assertTrue(notices.stream().allMatch(json -> json.contains("\"isHasGameNewMsg\":false")));
        // Action 1 starts polling from a login stored after init.
        login("5");
        replies.put("/message/check", List.of(message("a1", 1, 60)));
        message.action = 1;
        EventBus.getDefault().post(message);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitMain(() -> events.size() == 1);
    }
}
