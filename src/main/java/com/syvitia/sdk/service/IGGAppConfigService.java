package com.syvitia.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.client.IGGServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a named app config: GET config/{name}, whose reply data is
 * {"content": "the config's raw text", "serverTime": Unix seconds}.
 * <p>
 * Each config loaded is kept by name in the application's SharedPreferences, and handed back as
 * the backup, marked local, when a later load of that name fails. Failures carry 1201xx: 01
 * general, 02 for fail codes 3000 and 4000, 03 for 5000, 5001, 6000 or an unparsable reply, 04 a
 * business error ("10"); the fail or business number lies underneath.
 */
public class IGGAppConfigService extends IGGServiceClient {

    private static final String TAG = "IGGAppConfigService";
    private static final String PREFERENCES_NAME = "igg_app_config_backup";

    public IGGAppConfigService() {
        super(IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
    }

    @Override
    protected String baseUrl() {
        return IGGURLHelper.getAppConfigApi();
    }

    @Override
    protected String apiVersion() {
        return "1.0";
    }

    public void loadConfig(final String name, final AppConfigListener listener) {
        get("config/" + name, null, null, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                String rawString;
                Long serverTime;
                try {
                    JSONObject data = response.getJSONObject("data");
                    rawString = data.getString("content");
                    serverTime = data.isNull("serverTime") ? null : data.getLong("serverTime");
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    loadFailed(name, IGGExceptionUtils.instantiatedIGGException("120103", "20", 5001), listener);
                    return;
                }
                preferences().edit().putString(name, rawString).apply();
                listener.onAppConfigLoadFinished(new IGGAppConfig(rawString, false), new IGGEasternStandardTime(serverTime));
            }

            @Override
            public void onBusinessError(int businessErrorCode, JSONObject response) {
                loadFailed(name, IGGExceptionUtils.instantiatedIGGException("120104", "10", businessErrorCode), listener);
            }

            @Override
            public void onFail(int failCode) {
                loadFailed(name, IGGExceptionUtils.failedRequestException("1201", failCode), listener);
            }
        });
    }

    /**
     * Hands the stored backup of this name, or null when none was stored, with the device time.
     */
    private void loadFailed(String name, IGGException ex, AppConfigListener listener) {
        String rawString = preferences().getString(name, null);
        IGGAppConfigBackup backup = rawString == null ? null : new IGGAppConfigBackup(new IGGAppConfig(rawString, true));
        listener.onAppConfigLoadFailed(backup, new IGGEasternStandardTime(System.currentTimeMillis() / 1000), ex);
    }

    private static SharedPreferences preferences() {
        return IGGSDKFundamental.sharedInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public interface AppConfigListener {

        /**
         * @param appconfig  The config from the server, not local.
         * @param serverTime The server's time.
         */
        void onAppConfigLoadFinished(IGGAppConfig appconfig, IGGEasternStandardTime serverTime);

        /**
         * @param backup      The stored config of this name marked local, or null.
         * @param currentTime The device's time.
         * @param ex          Why the load failed.
         */
        void onAppConfigLoadFailed(IGGAppConfigBackup backup, IGGEasternStandardTime currentTime, IGGException ex);
    }
}
