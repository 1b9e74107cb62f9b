package com.syvitia.libstatistics;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Crash reporting. init(Context, crashUrl, language, tag) makes the one instance the default
 * uncaught-exception handler (once; a later call only changes the settings). On a crash it POSTs
 * the form text (the stack trace), lang, tag and package to crashUrl, from another thread waited
 * on for 10 s at most (the crashing thread may be the main one), then hands the crash on to the
 * handler that was the default before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final CrashReporter INSTANCE = new CrashReporter();
    private static final int TIMEOUT_MILLIS = 10000;

    private Thread.UncaughtExceptionHandler previous;
    private volatile String crashUrl;
    private volatile String language;
    private volatile String tag;
    private volatile String packageName;

    public static CrashReporter sharedInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String crashUrl, String language, String tag) {
        this.crashUrl = crashUrl;
        this.language = language;
        this.tag = tag;
        this.packageName = context.getPackageName();
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        final String body = "text=" + encode(text.toString()) + "&lang=" + encode(language)
                + "&tag=" + encode(tag) + "&package=" + encode(packageName);
        final String url = crashUrl;
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                send(url, body);
            }
        });
        sender.start();
        try {
            sender.join(TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // The report is lost; the crash still goes on to the previous handler.
        }
    }
}
