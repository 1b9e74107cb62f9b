package com.syvitia.util

import org.json.JSONObject

/**
 * True when [key] is missing, JSON null or an empty string.
 */
fun JSONObject.isNullOrEmpty(key: String): Boolean = isNull(key) || optString(key).isEmpty()
