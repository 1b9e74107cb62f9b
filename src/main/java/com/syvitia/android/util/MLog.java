/*
 * Writes debug and error log lines under the fixed tag WeGamers; one error overload takes its own
 * tag.
 */
package com.syvitia.android.util;

import android.util.Log;

public class MLog {
    private static final String TAG = "WeGamers";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        Log.e(tag, String.valueOf(msg));
    }
}
