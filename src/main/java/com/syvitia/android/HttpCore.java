package com.syvitia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.TypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the community server, and the store of the login and the red-dot statuses.
 * <p>
 * Each request is a form POST to httpUrl + path, sent off the main thread (one at a time, in
 * order):
 * <ul>
 * <li>message/check: session_key, game_account_id, sdk_id, lang; data {"accountId":"...",
 * "gameStatus":1, "sdkStatus":0, "nextReqTime":60}, parsed into NewMessageModel.</li>
 * <li>notice/check: the same params; data {"content":"..."}, parsed into NoticeModel.</li>
 * <li>white_url/list: lang; data {"urls":["https://..."]}, the urls kept in SharedPreferences.</li>
 * </ul>
 * The reply envelope is {"code":1,"msg":"...","data":{...}}. Code 1 is success; another code is
 * the server's error, handed on with its msg and data. A request that fails (no connection,
 * time-out, an HTTP status other than 2xx) gives code -1, a reply that is not this envelope -2,
 * both with a null item. ApiCallBack.deliver is called once, on the main thread.
 */
public class HttpCore {
    private static final int CODE_SUCCESS = 1;
    private static final int CODE_REQUEST_FAILED = -1;
    private static final int CODE_BAD_REPLY = -2;
    private static final int TIMEOUT_MILLIS = 15000;

    private static final String KEY_LOGIN = "key_login_json";
    private static final String KEY_WHITE_URL_LIST = "key_white_url_list";
    private static final String KEY_GAME_STATUS = "key_game_new_status_";
    private static final String KEY_SNS_STATUS = "key_sns_new_status_";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private Context context;
    private String httpUrl;

    /**
     * serverType is not read here: every request goes to httpUrl, which ends with '/'.
     */
    public void init(Context context, WegamersSDK.NET_SERVER serverType, String httpUrl) {
        this.context = context.getApplicationContext();
        this.httpUrl = httpUrl;
    }

    public void checkNewMessage(WeGamersSDKParams params, ApiCallBack<NewMessageModel> callBack) {
        post("message/check", userParams(params), NewMessageModel.class, callBack);
    }

    public void checkNewNoticeMessage(WeGamersSDKParams params, ApiCallBack<NoticeModel> callBack) {
        post("notice/check", userParams(params), NoticeModel.class, callBack);
    }

    public void loadWhiteUrlList() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("lang", LanguageUtil.getShowLanguage());
        post("white_url/list", form, JsonObject.class, new ApiCallBack<JsonObject>(null) {
            @Override
            public void onResult(int code, String msg, JsonObject item) {
                if (code == CODE_SUCCESS && item != null && item.has("urls")) {
                    SharedPreferencesUtils.setEntryPreference(context, KEY_WHITE_URL_LIST, item.get("urls").toString());
                }
            }
        });
    }

    /**
     * The stored login, or null when there is none.
     */
    public LoginModel getLoginModel() {
        String json = SharedPreferencesUtils.getStringPreference(context, KEY_LOGIN, "");
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, LoginModel.class);
    }

    public void saveLoginData(LoginModel loginModel) {
        SharedPreferencesUtils.setEntryPreference(context, KEY_LOGIN, gson.toJson(loginModel));
    }

    public void removeLoginData() {
        SharedPreferencesUtils.remove(context, KEY_LOGIN);
    }

    /**
     * Whether the game status last saved for the account is 1.
     */
    public boolean isGameNewRedot(String accountId) {
        return TypeUtil.parseInt(SharedPreferencesUtils.getStringPreference(context, KEY_GAME_STATUS + accountId, "0")) == 1;
    }

    public void saveGameNewStatus(int status, String accountId) {
        SharedPreferencesUtils.setEntryPreference(context, KEY_GAME_STATUS + accountId, String.valueOf(status));
    }

    public void saveSnsNewStatus(int status, String accountId) {
        SharedPreferencesUtils.setEntryPreference(context, KEY_SNS_STATUS + accountId, String.valueOf(status));
    }

    private static Map<String, String> userParams(WeGamersSDKParams params) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("session_key", params.getSessionkey());
        form.put("game_account_id", params.getGameAccountId());
        form.put("sdk_id", params.getSdkId());
        form.put("lang", LanguageUtil.getShowLanguage());
        return form;
    }

    private <T> void post(String path, final Map<String, String> form, final Class<T> type, final ApiCallBack<T> callBack) {
        final String url = httpUrl + path;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = CODE_REQUEST_FAILED;
                String msg = "request failed";
                T item = null;
                try {
                    JsonObject reply = JsonParser.parseString(send(url, form)).getAsJsonObject();
                    code = reply.get("code").getAsInt();
                    msg = reply.has("msg") ? reply.get("msg").getAsString() : "";
                    if (reply.has("data") && reply.get("data").isJsonObject()) {
                        item = gson.fromJson(reply.get("data"), type);
                    }
                } catch (IOException e) {
                    msg = "request failed: " + e;
                } catch (RuntimeException e) {
                    // Not JSON, no integer "code", or data of another shape.
                    code = CODE_BAD_REPLY;
                    msg = "unreadable reply: " + e;
                    item = null;
                }
                final int resultCode = code;
                final String resultMsg = msg;
                final T resultItem = item;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.deliver(resultCode, resultMsg, resultItem);
                    }
                });
            }
        });
    }

    private static String send(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : form.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
