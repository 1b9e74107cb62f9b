/*
 * Runs the SDK end to end under Robolectric. It starts a local HTTP server on a free port, points
 * the SDK singleton and the community params at it, and stores a login. It then binds
 * WeGamersService with a callback and hands it its INIT and CHECK intents by hand, and runs the
 * compliance check last. Each callback line is recorded in printed, and each wait checks that
 * list's contents or size before the next step starts. The order is therefore fixed: init
 * complete, then one notice message, then one compliance result.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;
import com.syvitia.TestSupport;
import com.syvitia.android.HttpCore;
import com.syvitia.android.WeGamersService;
import com.syvitia.android.WegamersSDK;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.ConfigModel;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions;
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The SDK's example, run with `mvn -q test -Dtest=SdkExample`. Robolectric is the Android host:
 * this class does the host's part (the game's settings, its stored login, and delivering the
 * service's intents) and no more. It starts the backend stand-in on 127.0.0.1, points the SDK at
 * it, starts WeGamersService with ACTION_INIT and ACTION_CHECK with a callback registered, runs
 * the compliance check, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Every callback line, in arrival order; the awaitMain conditions read only this list.
     */
    private final List<String> printed = new ArrayList<>();

    /**
     * Every callback must go through here: the waits count entries, so a line printed another way
     * would leave them waiting.
     */
    private void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        HttpServer backend = BackendServer.start(0, Paths.get("stubs/backend/data"));
        // Ends with '/' so that appended paths join cleanly, e.g. base + "community/" +
        // "message/check".
        String base = "http://127.0.0.1:" + backend.getAddress().getPort() + "/";
        Application app = RuntimeEnvironment.getApplication();

        IGGURLHelper.setBaseUrl(base);
        IGGSDKFundamental sdk = IGGSDKFundamental.sharedInstance();
        sdk.setApplicationContext(app);
        sdk.setGameId("1051019902");
        sdk.setSecretKey("example-secret");
        sdk.setIGGID("2100001");
        sdk.setAccessKey("example-access-key");
        sdk.setLanguage("en");

        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setSessionkey("session-1");
        params.setGameAccountId("account-1");
        params.setSdkId("sdk-1");
        params.setNickName("Player One");
        params.setServerType(WegamersSDK.NET_SERVER.NET_SERVER_OUT);
        // HttpCore appends request paths straight onto this, so the trailing '/' is needed.
        params.setHttpUrl(base + "community/");

        // The player signed in to the community earlier: the host stores that login.
        HttpCore core = new HttpCore();
        // Must come before saveLoginData: init sets the context that the preferences calls use.
        core.init(app, params.getServerType(), params.getHttpUrl());
        LoginModel login = new LoginModel();
        login.bindUin = "1";
        login.config = new ConfigModel();
        // A bindUin of "1" parses as non-zero, so the login counts as bound; nextReqTime 60 means
        // 60 seconds between message checks.
        login.config.nextReqTime = 60;
        // Stored before the service starts, since polling runs only while a login is stored.
        core.saveLoginData(login);

        // The callback is added to the service's list when the bind connects, so both start calls
        // below can reach it.
        ServiceCompat.IntentServiceConnection conn = new ServiceCompat.IntentServiceConnection(new IRemoteCallback() {
            public void onNoticeMessage(String json) {
                print("WeGamersService onNoticeMessage " + json);
            }

            public void onInitComplete() {
                print("WeGamersService onInitComplete");
            }
        });
        // create() runs onCreate only; intents arrive later through deliver.
        ServiceController<WeGamersService> service = Robolectric.buildService(WeGamersService.class).create();
        // Makes the shadow's bindService hand back the service's own binder, so the cast in
        // IntentServiceConnection.onServiceConnected gets a CallbackBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeGamersService.class), service.get().onBind(null));

        // The shadow only records the started intent; nothing runs in the service until deliver
        // hands it over.
        WeGamersService.start(app, conn, params, WeGamersService.ACTION_INIT);
        deliver(app, service);
        // CHECK is sent only after init has reported completion.
        TestSupport.awaitMain(() -> printed.contains("WeGamersService onInitComplete"));
        // No params this time; the second start relies on what the service kept from ACTION_INIT.
        WeGamersService.start(app, conn, WeGamersService.ACTION_CHECK);
        deliver(app, service);
        // Two entries means the init line plus one onNoticeMessage from the check.
        TestSupport.awaitMain(() -> printed.size() == 2);

        // Each outcome prints exactly one line, so any branch brings the count to 3.
        new IGGCompliance().check(new IGGCompliance.IGGComplianceClearListener() {
            public void onError(IGGException ex) {
                print("compliance onError " + ex);
            }

            public void onPostponing(IGGComplianceStatus status) {
                print("compliance onPostponing");
            }

            public void onGuest(IGGComplianceStatus status, IGGComplianceRestrictions restrictions) {
                print("compliance onGuest " + describe(restrictions));
            }

            public void onMinor(IGGComplianceStatus status, IGGComplianceRestrictions restrictions) {
                print("compliance onMinor, juveniles level " + status.getRealNameVerificationResult().getJuvenilesLevel()
                        + ", " + describe(restrictions));
            }

            public void onAdult(IGGComplianceStatus status) {
                print("compliance onAdult");
            }
        });
        TestSupport.awaitMain(() -> printed.size() == 3);

        // The service is destroyed before the server stops.
        service.destroy();
        backend.stop(0);
    }

    /**
     * The host hands the intent that Android would deliver to the service.
     */
    private static void deliver(Application app, ServiceController<WeGamersService> service) {
        // Takes the intent the last start recorded; clearing the rest means the next deliver sees
        // only intents started after this one.
        Intent intent = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        // Runs onStartCommand with flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * Renders each part as "none" when it is missing, e.g. duration 2, no time and no purchase
     * gives "duration 2 h, time none, purchase none"; null restrictions give "no restrictions".
     */
    private static String describe(IGGComplianceRestrictions restrictions) {
        if (restrictions == null) {
            return "no restrictions";
        }
        return "duration " + (restrictions.getDuration() == null ? "none" : restrictions.getDuration().getDuration() + " h")
                + ", time " + (restrictions.getTime() == null ? "none" : restrictions.getTime().getStart() + "-" + restrictions.getTime().getEnd())
                + ", purchase " + (restrictions.getPurchase() == null ? "none"
                : "single " + restrictions.getPurchase().getSingle() + ", monthly " + restrictions.getPurchase().getMonthly());
    }
}
