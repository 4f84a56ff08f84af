/*
 * getStringToJson is the same as toJsonObject; the getters use org.json's opt methods.
 */
package com.sl.speed.app.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers: bad text or a missing key gives an empty object, "" or the default.
 */
public class JSONUtil {

    public static JSONObject toJsonObject(String text) {
        try {
            // null becomes "", which the parser rejects, so it too ends in an empty object.
            return new JSONObject(text == null ? "" : text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONObject getStringToJson(String text) {
        return toJsonObject(text);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject object = json.optJSONObject(key);
        return object != null ? object : new JSONObject();
    }

    public static String getString(JSONObject json, String key) {
        // optString turns non-string values into text, so 5 gives "5".
        return json.optString(key);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // optInt also converts a numeric string, so "7" gives 7; other values give the default.
        return json.optInt(key, defaultValue);
    }
}
