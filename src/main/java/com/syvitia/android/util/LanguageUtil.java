package com.syvitia.android.util;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The language the device shows, as an ISO 639 code such as "en".
     */
    public static String getShowLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
