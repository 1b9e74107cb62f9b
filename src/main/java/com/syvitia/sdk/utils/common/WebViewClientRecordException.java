/*
 * Logs each resource error a WebView reports, with its code, description and request URL, after
 * the default handling has run.
 */
package com.syvitia.sdk.utils.common;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.util.LogUtils;

/**
 * A WebViewClient that logs the page errors it receives.
 */
public class WebViewClientRecordException extends WebViewClient {

    private static final String TAG = "WebViewClient";

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The default WebViewClient handling runs first; the log line only records the error.
        super.onReceivedError(view, request, error);
        LogUtils.e(TAG, "error " + error.getErrorCode() + " (" + error.getDescription() + ") loading " + request.getUrl());
    }
}
