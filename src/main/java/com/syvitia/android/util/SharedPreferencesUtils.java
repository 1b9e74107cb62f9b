/*
 * Reads and writes string values in one private preferences file. HttpCore keeps the login, the
 * URL list and the red-dot statuses here.
 */
package com.syvitia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The service's text settings, in one preferences file.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "wegamers_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * Returns whether the value was written to storage.
     */
    public static boolean setEntryPreference(Context context, String key, String value) {
        // commit writes synchronously and returns false when the write fails.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        // Unlike setEntryPreference, the commit result is not returned.
        getPreferences(context).edit().remove(key).commit();
    }
}
