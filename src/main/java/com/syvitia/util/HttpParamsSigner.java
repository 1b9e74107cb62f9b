/*
 * Produces a request signature by sorting the parameters by key, joining them as query text and
 * hashing that with MD5 into lower-case hex.
 */
package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class HttpParamsSigner {

    /**
     * The lower-case MD5 hex of the parameters joined as "k1=v1&k2=v2" in ascending key order.
     */
    public String signByOrderAsc(Map<String, ?> params) {
        StringBuilder joined = new StringBuilder();
        // The TreeMap sorts by key, so the signature does not depend on the caller's map order.
        // Values go in through their toString, unencoded.
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero, so the 16-byte digest always becomes 32 hex
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
