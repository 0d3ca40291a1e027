/*
 * Static helpers that read optional fields from an org.json object. A missing key or a JSON null
 * gives an empty list, the caller's default or null; any other value goes to the typed getter,
 * which may throw JSONException when the value cannot be read as the requested type.
 */
package com.tormevex.stat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static List<String> parseList(JSONObject object, String key)
            throws JSONException {
        List<String> lists = new ArrayList<String>();
        // A missing or null key yields an empty, mutable list rather than null.
        if (object.isNull(key)) {
            return lists;
        }

        JSONArray array = object.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            // Each element is turned into text, so a number 3 becomes "3", a nested object becomes
            // its JSON text and a JSON null becomes "null".
            lists.add(String.valueOf(array.get(i)));
        }

        return lists;

    }

    public static String parseValue(JSONObject object, String key,
                                    String defaultValue) throws JSONException {
        if (object.isNull(key)) {
            return defaultValue;
        }

        return object.getString(key);
    }

    public static int parseValue(JSONObject object, String key, int defaultValue)
            throws JSONException {
        if (object.isNull(key)) {
            return defaultValue;
        }

        return object.getInt(key);
    }

    public static JSONObject parseJSONObject(JSONObject object, String key)
            throws JSONException {
        if (object.isNull(key)) {
            return null;
        }

        return object.getJSONObject(key);
    }

    public static JSONArray parseJSONArray(JSONObject object, String key)
            throws JSONException {
        if (object.isNull(key)) {
            return null;
        }

        return object.getJSONArray(key);
    }

}
