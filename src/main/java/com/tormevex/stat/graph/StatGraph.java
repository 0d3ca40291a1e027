/*
 * Turns one page event into JSON text and stores it through StatApplication.push; returns false
 * when a field can't be put or when push refuses the record, as it does before init.
 */
package com.tormevex.stat.graph;

import android.content.Context;

import com.tormevex.stat.StatApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class StatGraph {

    /**
     * One record: the page, the tag, the time in milliseconds and the extra fields.
     */
    public static boolean doPageStat(Context context, String page, String tag, Map<String, String> extra) {
        JSONObject record = new JSONObject();
        try {
            record.put("page", page);
            record.put("tag", tag);
            record.put("time", System.currentTimeMillis());
            // Extra fields go in last, so an extra keyed "time" replaces the timestamp.
            for (Map.Entry<String, String> field : extra.entrySet()) {
                record.put(field.getKey(), field.getValue());
            }
        } catch (JSONException e) {
            return false;
        }
        return StatApplication.push(record.toString());
    }
}
