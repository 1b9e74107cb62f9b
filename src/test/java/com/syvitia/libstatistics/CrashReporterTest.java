/*
 * Checks that after init the reporter's default uncaught-exception handler posts the crash to the
 * given URL, with the init language and tag as form fields, and then passes the same throwable on
 * to the handler that was installed before init.
 */
package com.syvitia.libstatistics;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void crashIsPostedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // The recorder must be installed before init so it is the handler the reporter chains to;
        // the one-slot array lets the lambda store the throwable.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            server.enqueue(new MockResponse());
            CrashReporter.sharedInstance().init(RuntimeEnvironment.getApplication(), server.url("/crash").toString(), "en", "android_sdk");
            RuntimeException crash = new RuntimeException("boom");
            // Invoking the handler directly, rather than throwing, keeps the test thread alive.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            String body = server.takeRequest().getBody().readUtf8();
            // The message comes from the throwable, and "lang=en&tag=android_sdk" comes from the
            // last two init arguments.
            assertTrue(body, body.contains("boom") && body.contains("lang=en&tag=android_sdk"));
            assertSame(crash, handedOn[0]);
        } finally {
            // Restores the previous handler so later tests inherit neither the recorder nor the
            // reporter.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
