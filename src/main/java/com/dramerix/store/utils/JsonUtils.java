package com.dramerix.store.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one top-level value; a missing key or text that is not JSON gives "" or 0.
 */
public class JsonUtils {
    public static String getStringValue(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    public static int getIntValue(String json, String key) {
        try {
            return new JSONObject(json).optInt(key, 0);
        } catch (JSONException e) {
            return 0;
        }
    }
}
