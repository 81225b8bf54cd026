package com.dramerix.store.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one top-level value; a missing key or text that is not JSON gives "".
 */
public class JsonUtils {
    public static String getStringValue(String json, String key) {
        try {
            // A value that is not a string comes back as its text: {"custom":0} gives "0".
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
