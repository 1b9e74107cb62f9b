package com.syvitia.sdk.service.request.client;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.util.HttpParamsSigner;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base client of the SDK's backend services: a request goes to baseUrl() + path off the main
 * thread, and its ResponseListener is called exactly once on the main thread.
 * <p>
 * The reply envelope: a JSON object with an integer "code", and the payload under "data". Code 0
 * is success and onSuccess gets the whole object; any other code is a business error, handed to
 * onBusinessError with that code and the whole object.
 * <p>
 * Fail codes: 3000 no connection, 4000 time-out, 5000 an HTTP status other than 2xx, 5001 a body
 * that is not JSON or lacks the integer "code", 6000 an empty body.
 * <p>
 * GET sends the params as the query string, POST as a form body. Each request also carries the
 * headers X-Game-Id, X-Api-Version, X-Timestamp (Unix seconds) and X-Sign, the HttpParamsSigner
 * signature over game_id, api_version, timestamp and secret_key; the secret key itself is never
 * sent.
 */
public abstract class IGGServiceClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MILLIS = 15000;

    private final String gameId;
    private final String secretKey;

    public IGGServiceClient(String gameId, String secretKey) {
        this.gameId = gameId;
        this.secretKey = secretKey;
    }

    protected abstract String baseUrl();

    protected abstract String apiVersion();

    protected void get(String path, Map<String, ?> params, Map<String, String> headers, ResponseListener listener) {
        String query = encode(params);
        request("GET", path + (query.isEmpty() ? "" : "?" + query), null, headers, listener);
    }

    protected void post(String path, Map<String, ?> params, Map<String, String> headers, ResponseListener listener) {
        request("POST", path, encode(params), headers, listener);
    }

    private void request(final String method, String path, final String body, Map<String, String> headers,
                         final ResponseListener listener) {
        final String url = baseUrl() + path;
        final Map<String, String> allHeaders = headers == null ? new HashMap<>() : new HashMap<>(headers);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> signed = new HashMap<>();
        signed.put("game_id", gameId);
        signed.put("api_version", apiVersion());
        signed.put("timestamp", timestamp);
        signed.put("secret_key", secretKey);
        allHeaders.put("X-Game-Id", gameId);
        allHeaders.put("X-Api-Version", apiVersion());
        allHeaders.put("X-Timestamp", timestamp);
        allHeaders.put("X-Sign", new HttpParamsSigner().signByOrderAsc(signed));
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Object reply = execute(method, url, body, allHeaders);
            main.post(() -> {
                if (reply instanceof Integer) {
                    listener.onFail((Integer) reply);
                    return;
                }
                JSONObject response = (JSONObject) reply;
                int code = response.optInt("code");
                if (code == 0) {
                    listener.onSuccess(response);
                } else {
                    listener.onBusinessError(code, response);
                }
            });
        });
    }

    /**
     * Returns the reply's JSON object, or the fail code.
     */
    private static Object execute(String method, String url, String body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                return 5000;
            }
            String text = readAll(connection.getInputStream());
            if (text.trim().isEmpty()) {
                return 6000;
            }
            JSONObject response = new JSONObject(text);
            response.getInt("code");
            return response;
        } catch (SocketTimeoutException e) {
            return 4000;
        } catch (JSONException e) {
            return 5001;
        } catch (IOException e) {
            return 3000;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String encode(Map<String, ?> params) {
        StringBuilder query = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    if (param.getValue() == null) {
                        continue;
                    }
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    public interface ResponseListener {

        void onSuccess(JSONObject response);

        void onBusinessError(int businessErrorCode, JSONObject response);

        void onFail(int failCode);
    }
}
