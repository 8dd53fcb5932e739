/*
 * Merges two JSON strings of rule attributes into a single flat string map and wraps it in a
 * VersionRuleAttr.
 */
package com.hihonor.tallavex.bl.utils;

import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.bl.check.VersionRuleAttr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds the rule attributes of a version from the two JSON objects of the check answer: the
 * release rules and the update path rules. A key in both takes the update path value.
 */
public final class VersionRuleAttrHelper {
    private static final String TAG = "TallaVex";

    private VersionRuleAttrHelper() {
    }

    public static VersionRuleAttr buildRuleAttr(String releaseRuleAttr, String updatePathAttr) {
        HashMap<String, String> map = new HashMap<>();
        putAll(map, releaseRuleAttr);
        // For example, release {"a":"1","b":"2"} and path {"b":"3"} give a=1 and b=3.
        putAll(map, updatePathAttr);
        return new VersionRuleAttr(map);
    }

    private static void putAll(HashMap<String, String> map, String json) {
        // A null or empty string adds nothing.
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            // The constructor throws before any key is copied, so malformed JSON adds nothing from
            // that string while the other string still counts.
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers, booleans and nested objects into their string form, so
                // {"n":5} is stored as "5".
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            OucLog.error(TAG, "rule attr is not JSON: " + e.getMessage());
        }
    }
}
