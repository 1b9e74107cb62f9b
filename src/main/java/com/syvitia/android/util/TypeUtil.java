package com.syvitia.android.util;

public class TypeUtil {

    /**
     * A number, or text holding a whole number, as an int; 0 for anything else.
     */
    public static int parseInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
