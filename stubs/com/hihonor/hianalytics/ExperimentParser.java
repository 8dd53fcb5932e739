// Stand-in for the vendor analytics SDK's A/B test parser com.hihonor.hianalytics.ExperimentParser:
// the cached experiment JSON (experiment name to group) as a map; the identifier is not used here.
package com.hihonor.hianalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ExperimentParser {
    private ExperimentParser() {
    }

    public static Map<String, String> parse(String json, String identifier) throws JSONException {
        Map<String, String> experiments = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return experiments;
        }
        JSONObject object = new JSONObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            experiments.put(key, object.optString(key));
        }
        return experiments;
    }
}
