package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

public class IGGExceptionUtils {

    /**
     * An occurred exception with the given code, whose underlying exception carries the lower
     * level's number (a fail code or the server's business code), for example 320103 over 5001.
     */
    public static IGGException instantiatedIGGException(String code, String situation, int underlyingCode) {
        return IGGException.exception(code, null, situation,
                IGGException.exception(String.valueOf(underlyingCode), situation));
    }
}
