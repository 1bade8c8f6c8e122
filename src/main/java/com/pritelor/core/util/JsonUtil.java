package com.pritelor.core.util;

import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtil {

    protected JsonUtil() {
    }

    /** The key's string, or null when the object (which may be null) has no non-null value for it. */
    public static String nullString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }
}
