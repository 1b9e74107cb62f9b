/*
 * Runs a background service that, when started with an action, handles SDK setup, message polling,
 * notice checks and red-dot clearing on a task executor. Callers use the static start helpers,
 * which put the SDK parameters into the intent as JSON; onStartCommand passes each action to
 * dealAction. Initialization compares the new parameters with the copy cached in shared
 * preferences and clears stored login data when user fields differ. It then starts polling from
 * the stored login's config. Results reach listeners as an in-process EventBus MessageEvent and as
 * JSON sent to each IRemoteCallback, and every path shares the lazily built HttpCore and
 * parameters.
 */
package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.a.b.a.CallBackRecycler;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.ConfigModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.PollingTask;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.TypeUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.libstatistics.CrashReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Service that initializes the SDK, polls for new messages and notices,
 * and forwards the red-dot state to the registered remote callbacks.
 */
public class WeGamersService extends ServiceCompat {
    /**
     * Intent extra key under which start() stores the SDK parameters serialized with Gson;
     * initSdkParams reads it back.
     */
    public static final String EXTRA_PARAMS_JSON = "params_json";

    /**
     * Action strings matched in dealAction to choose which work a start performs.
     */
    public static final String ACTION_INIT = "action_init";
    public static final String ACTION_CHECK = "action_message_check";
    public static final String ACTION_START_WEB = "action_start_web";
    public static final String ACTION_CHECK_NOTICE = "action_check_notice";
    public static final String ACTION_REMOVE_RED = "action_remove_red";

    /**
     * Crash report endpoints chosen by getCrashurl from the server type.
     */
    public static final String CRASHURL_OUT = "http://crash-report.example:86/submitText";
    public static final String CRASHURL_QA = "http://10.0.2.128:8021/submitText";
    public static final String CRASHURL_DEV = "http://10.0.2.128:8022/submitText";

    /**
     * Runs dealAction outside onStartCommand; onStartCommand recreates it if onDestroy has set it
     * to null.
     */
    private ThreadExecutor threadExecutor;
    private HttpCore mHttpCore;
    /**
     * Drives the periodic checkNewMessage calls; its interval comes from the login config's
     * nextReqTime.
     */
    private PollingTask mPushPollingTask;
    /**
     * Passed to each ApiCallBack; created on the first checkNewMessage.
     */
    private CallBackRecycler recycler;

    /**
     * Current SDK parameters, set from the intent by initSdkParams or loaded lazily from the
     * preference cache by getSdkParams.
     */
    private WeGamersSDKParams mSdkParams;


    /**
     * Builds the executor and polling task up front; onStartCommand and startMessageCheck rebuild
     * them if they are null.
     */
    public WeGamersService() {
        threadExecutor = new MainTaskExecutor();
        mPushPollingTask = new PollingTask();
    }

    /**
     * Registers with EventBus so onFromBrowserEvent receives FromBrowserMessage posts; the
     * isRegistered check avoids the error EventBus raises on a second registration.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Serializes params to JSON in the intent extra and sets the action, so initSdkParams can
     * rebuild the parameters inside the service; conn is passed through to startService.
     */
    public static void start(final Context context, final IntentServiceConnection conn, WeGamersSDKParams params, String action){
        Intent intserv =  new Intent(context, WeGamersService.class);
        intserv.putExtra(EXTRA_PARAMS_JSON, new Gson().toJson(params));
        intserv.setAction(action);
        if (!(context instanceof Activity)) {
            //非activity 要设置该标记
            intserv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startService(context, conn, intserv);
    }

    /**
     * Starts with only an action, so the service relies on the mSdkParams it holds in memory or on
     * the preference cache read by getSdkParams.
     */
    public static void start(final Context context, final IntentServiceConnection conn, String action){
        Intent intserv =  new Intent(context, WeGamersService.class);
        if (!(context instanceof Activity)) {
            //非activity 要设置该标记
            intserv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intserv.setAction(action);
        startService(context, conn, intserv);
    }

    /**
     * Maps the server type to an endpoint by comparing ordinals: NET_SERVER_DEV gives CRASHURL_DEV
     * and NET_SERVER_QA gives CRASHURL_QA. Any other type falls through to CRASHURL_OUT.
     */
    private String getCrashurl(WegamersSDK.NET_SERVER serverType) {
        String crashurl = "";
        if (serverType.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_DEV.ordinal()) {
            crashurl = CRASHURL_DEV;
        } else if (serverType.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_QA.ordinal()) {
            crashurl = CRASHURL_QA;
        } else {
            crashurl = CRASHURL_OUT;
        }
        return crashurl;
    }

    /**
     * Ignores a null intent and returns START_NOT_STICKY on every path, so the system does not
     * recreate the service after killing it unless starts are pending. The work runs on
     * threadExecutor, not inline.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }

        final String action = intent.getAction();
        MLog.d("WeGamersService onStartCommand action " + action);
        // onDestroy sets the executor to null, so a later start has to rebuild it.
        if (threadExecutor == null) {
            threadExecutor = new MainTaskExecutor();
        }

        threadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dealAction(intent, action);
            }
        });

        return START_NOT_STICKY;
    }

    /**
     * Dispatches by action string, and unknown actions fall through to false. It returns true only
     * when init stops early for lack of parameters; onStartCommand discards the value.
     */
    private boolean dealAction(Intent intent, String action) {
        if (ACTION_CHECK.equals(action)) {//轮询
            checkNewMessage();
        } else if (ACTION_INIT.equals(action)) {//init
            if (init(intent)) {
                return true;
            }
        } else if (ACTION_CHECK_NOTICE.equals(action)) {//判断有无新的公告消息
            checkNewNoticeMessage();
        } else if (ACTION_REMOVE_RED.equals(action)) {
            MLog.e("WeGamersService callbacks count " + callbacks.size());
            removeRedot();
        }
        return false;
    }

    /**
     * Sends a MessageEvent with isHasGameNewMsg set to false to each remote callback. It posts
     * nothing to EventBus and saves no status. A RemoteException from one callback is printed, and
     * the loop goes on to the next.
     */
    private void removeRedot() {
        for (IRemoteCallback callback : callbacks) {
            try {
                MLog.e("WeGamersService remove redot");
                MessageEvent event = new MessageEvent();
                event.isHasGameNewMsg = false;
                callback.onNoticeMessage(new Gson().toJson(event));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Asks the server for a notice. An error code other than 1 is only logged, and the notice is
     * still forwarded whenever the item has non-empty content. The JSON is serialized once and the
     * same string goes to every callback.
     */
    private void checkNewNoticeMessage() {
        getHttpCore(this).checkNewNoticeMessage(getSdkParams(), new ApiCallBack<NoticeModel>(recycler) {
            @Override
            public void onResult(int error, String msg, NoticeModel item) {
                if (error != 1) {
                    MLog.e("checkNewNoticeMessage", msg);
                }

                if (item != null && !TextUtils.isEmpty(item.content)) {
                    MessageEvent event = new MessageEvent();
                    event.noticeMsg = item;
                    MLog.e("WeGamersService callbacks count " + callbacks.size());
                    String json = new Gson().toJson(event);
                    for (IRemoteCallback callback : callbacks) {
                        try {
                            callback.onNoticeMessage(json);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private boolean init(Intent intent){
        MLog.d("WeGamersService init 1");
        // With no parameters from the intent and none held from before, init returns true and
        // skips all setup.
        if (initSdkParams(intent) == null) {
            return true;
        }

        // Drops the old HttpCore so the next getHttpCore call builds one with the new server type
        // and URL.
        mHttpCore = null;
        // temp holds the parameters saved by the previous init, which are used below to detect a
        // change of user.
        String cacheJson = SharedPreferencesUtils.getStringPreference(this, "key_params_json", "");
        WeGamersSDKParams temp = null;
        if (!TextUtils.isEmpty(cacheJson)) {
            temp = new Gson().fromJson(cacheJson, WeGamersSDKParams.class);
        }

        // Clears login data when the cached session key is empty or differs from the new one, for
        // example a cached "abc" against a new "xyz".
        if (temp != null && TextUtils.isEmpty(temp.getSessionkey()) || (temp != null && !temp.getSessionkey().equals(mSdkParams.getSessionkey()))) {
            //用户相关字段需要判断，如果有变化需要清空用户数据
            getHttpCore(this).removeLoginData();
        }
        // A change of account id or SDK id also clears the login, but an empty cached value is not
        // treated as a change here.
        if (temp != null && !TextUtils.isEmpty(temp.getGameAccountId()) && !temp.getGameAccountId().equals(mSdkParams.getGameAccountId())) {
            getHttpCore(this).removeLoginData();
        }

        if (temp != null && !TextUtils.isEmpty(temp.getSdkId()) && !temp.getSdkId().equals(mSdkParams.getSdkId())) {
            getHttpCore(this).removeLoginData();
        }
        // A change of orientation removes the stored landscape flag.
        if (temp != null && temp.isLandscape() != mSdkParams.isLandscape()) {
            SharedPreferencesUtils.remove(this, "key_isLandscape");
        }

        LoginModel loginModel = getHttpCore(this).getLoginModel();

        // The nickname check only applies to logins whose bindUin parses to zero or less. With no
        // cached nickname to compare, the login is cleared.
        if (loginModel != null && TypeUtil.parseInt(loginModel.bindUin) <= 0) {
            if (temp == null || TextUtils.isEmpty(temp.getNickName()) || !temp.getNickName().equals(mSdkParams.getNickName())) {
                getHttpCore(this).removeLoginData();
            }
        }

        // Caches the new parameters for the next init's comparison and for getSdkParams; success
        // or failure is only logged.
        if (SharedPreferencesUtils.setEntryPreference(this, "key_params_json", new Gson().toJson(mSdkParams))) {
            MLog.e("WeGamersSDK init success");
        } else {
            MLog.e("WeGamersSDK init fail");
        }

        String processName = WeGamersUtil.getCurProcessName(this);
        MLog.e("WeGamersSDK process " + processName);
        // Crash reporting and the local red-dot replay run only when a previous cache existed. The
        // crash endpoint comes from the cached server type, not the new one.
        if (temp != null) {
            CrashReporter.sharedInstance().init(this, getCrashurl(temp.getServerType()), LanguageUtil.getShowLanguage(), "android_sdk");
        }
        if (temp != null) {
            checkLocalNewMessage();
        }
        // Polling starts whenever a login model was read above, using that login's config
        // interval.
        if (loginModel != null) {
            startMessageCheck(loginModel);
        }

        getHttpCore(this).loadWhiteUrlList();
        MLog.e("WeGamersService callbacks count " + callbacks.size());
        // Callbacks hear of init completion only after the polling setup and the whitelist load
        // have been issued.
        for (IRemoteCallback callback : callbacks) {
            try {
                callback.onInitComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reports the game red-dot state that HttpCore holds for the current account, both on EventBus
     * and to each remote callback, without a server check.
     */
    private void checkLocalNewMessage() {
        MessageEvent event = new MessageEvent();
        event.isHasGameNewMsg = getHttpCore(this).isGameNewRedot(getSdkParams().getGameAccountId());
        MLog.e("WeGamersService isHasGameNewMsg " + event.isHasGameNewMsg);
        EventBus.getDefault().post(event);
        MLog.e("WeGamersService callbacks count " + callbacks.size());
        for (IRemoteCallback callback : callbacks) {
            try {
                callback.onNoticeMessage(new Gson().toJson(event));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily creates the shared HttpCore from getSdkParams, and init resets mHttpCore to null so
     * the next call picks up new parameters. The context argument is used only when the HttpCore
     * is created.
     */
    public HttpCore getHttpCore(Context context) {
        if (mHttpCore != null) {
            return mHttpCore;
        }

        mHttpCore = new HttpCore();
        mHttpCore.init(context, getSdkParams().getServerType(), getSdkParams().getHttpUrl());
        return mHttpCore;
    }

    /**
     * Returns without polling when there is no config or WegamersSDK.isNotCanUse is set. The
     * interval is configModel.nextReqTime parsed by TypeUtil, and each tick runs checkNewMessage
     * and then notifyTaskFinish.
     */
    private void startMessageCheck(LoginModel loginModel) {
        if (loginModel == null || loginModel.config == null) {
            return;
        }
        ConfigModel configModel = loginModel.config;
        if (WegamersSDK.isNotCanUse) {
            return;
        }

        if (mPushPollingTask == null) {
            mPushPollingTask = new PollingTask();
        }
        mPushPollingTask.createTask(TypeUtil.parseInt(configModel.nextReqTime)).connected();
        mPushPollingTask.setOnTaskListener(new PollingTask.OnTaskListener() {

            @Override
            public void executeTask(PollingTask pollingTask) {
                checkNewMessage();
                pollingTask.notifyTaskFinish();
            }

        });
    }

    /**
     * Overwrites mSdkParams only when the extra is present and non-empty. Otherwise it returns
     * whatever was held before, which is null on a fresh service.
     */
    private WeGamersSDKParams initSdkParams(Intent intent) {
        String paramsJson = intent.getStringExtra(EXTRA_PARAMS_JSON);
        if (!TextUtils.isEmpty(paramsJson)) {
            mSdkParams = new Gson().fromJson(paramsJson, WeGamersSDKParams.class);
            MLog.e("WeGamersService init 2");
        }
        MLog.e("WeGamersService init 3");
        return mSdkParams;
    }

    /**
     * Falls back from memory to the cached JSON and then to an empty WeGamersSDKParams, so it
     * never returns null.
     */
    private WeGamersSDKParams getSdkParams() {
        if (mSdkParams == null) {
            String paramsJson = SharedPreferencesUtils.getStringPreference(this, "key_params_json", "");
            if (!TextUtils.isEmpty(paramsJson)) {
                mSdkParams = new Gson().fromJson(paramsJson, WeGamersSDKParams.class);
            }
            if (mSdkParams == null) {
                mSdkParams = new WeGamersSDKParams();
            }
        }
        return mSdkParams;
    }

    private void checkNewMessage() {
        if(WegamersSDK.isNotCanUse) {
            MLog.e("WeGamersService android ver < 5.0");
            return;
        }

        if (recycler == null) {
            recycler = new CallBackRecycler();
        }

        final HttpCore httpCore = getHttpCore(this);
        MLog.e("WeGamersService start check reddot");
        httpCore.checkNewMessage(getSdkParams(), new ApiCallBack<NewMessageModel>(recycler) {
            @Override
            public void onResult(int error, String msg, NewMessageModel item) {
                MLog.e("WeGamersService check iCode = " + error);
                // Only a result code of 1 is handled; any other code ends the callback silently.
                if (error != 1) {
                    return;
                }
                LoginModel loginModel = httpCore.getLoginModel();
                // Ignores the result when no login is stored or when the reply names an account
                // other than the current one. An empty accountId is accepted.
                if (loginModel == null || (!TextUtils.isEmpty(item.accountId) && !getSdkParams().getGameAccountId().equals(item.accountId))) {
                    return;
                }
                MessageEvent event = new MessageEvent();
                // A status of 1 means there are new messages, and any other value clears the flag.
                event.isHasGameNewMsg = item.gameStatus == 1;
                event.isHasSnsNewMsg = item.sdkStatus == 1;
                MLog.e("WeGamersService isHasGameNewMsg " + event.isHasGameNewMsg);
                EventBus.getDefault().post(event);
                MLog.e("WeGamersService callbacks count " + callbacks.size());
                for (IRemoteCallback callback : callbacks) {
                    try {
                        callback.onNoticeMessage(new Gson().toJson(event));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // Restart polling when the server changes the request interval
                if (loginModel.config.nextReqTime != item.nextReqTime) {
                    if (mPushPollingTask != null) {
                        mPushPollingTask.destroyTask();
                    }
                    // Updates the interval before restarting, because startMessageCheck reads it
                    // from this config.
                    loginModel.config.nextReqTime = item.nextReqTime;
                    startMessageCheck(loginModel);
                }
                // Persists both statuses and the interval so that checkLocalNewMessage and later
                // logins start from them.
                httpCore.saveGameNewStatus(item.gameStatus, getSdkParams().getGameAccountId());
                httpCore.saveSnsNewStatus(item.sdkStatus, getSdkParams().getGameAccountId());
                loginModel.config.nextReqTime = item.nextReqTime;
                httpCore.saveLoginData(loginModel);
            }
        });
    }


    /**
     * Runs on the main thread. Action 1 restarts polling with the stored login, action 2 clears
     * the red dot, and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFromBrowserEvent(FromBrowserMessage message) {
        if (message == null) {
            return;
        }
        if (message.action == 1) {
            startMessageCheck(getHttpCore(this).getLoginModel());
        } else if (message.action == 2) {
            removeRedot();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.e("WeGamersService onDestroy");
        if (threadExecutor != null) {
            threadExecutor = null;
        }

        // Stops polling and unregisters from EventBus so the destroyed service receives no further
        // ticks or events.
        if (mPushPollingTask != null) {
            mPushPollingTask.destroyTask();
        }

        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
