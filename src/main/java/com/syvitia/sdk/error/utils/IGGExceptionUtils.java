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

    /**
     * The failure of a request whose codes start with prefix: prefix + "02" for fail codes 3000
     * and 4000, "03" for 5000, 5001 and 6000, "01" for any other, with the fail code underneath.
     */
    public static IGGException failedRequestException(String prefix, int failCode) {
        String suffix = "01";
        if (failCode == 3000 || failCode == 4000) {
            suffix = "02";
        } else if (failCode == 5000 || failCode == 5001 || failCode == 6000) {
            suffix = "03";
        }
        return instantiatedIGGException(prefix + suffix, "20", failCode);
    }
}
