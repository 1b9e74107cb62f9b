/*
 * Pins down that isNullOrEmpty returns true only for a missing key, a JSON null or an empty
 * string.
 */
package com.syvitia.util;

import static com.syvitia.util.JSONObjectUtilsKt.isNullOrEmpty;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JSONObjectUtilsTest {

    @Test
    public void isNullOrEmptyHoldsForMissingNullAndEmptyOnly() throws Exception {
        JSONObject json = new JSONObject("{\"null\":null,\"empty\":\"\",\"zero\":0,\"text\":\"x\"}");
        assertTrue(isNullOrEmpty(json, "missing"));
        assertTrue(isNullOrEmpty(json, "null"));
        assertTrue(isNullOrEmpty(json, "empty"));
        // A numeric zero counts as present, unlike the empty string.
        assertFalse(isNullOrEmpty(json, "zero"));
        assertFalse(isNullOrEmpty(json, "text"));
    }
}
