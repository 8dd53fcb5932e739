/*
 * Sends one JSON event with app info attached, and builds the parameter objects for it.
 */
package com.hihonor.basemodule.report;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.android.app.HiView;
import com.hihonor.basemodule.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    private static final String LOG_TAG = "HnUpdateService";

    public void report(@NonNull Context context, int eventId, JSONObject params) {
        if (params == null) {
            LogUtil.logError(LOG_TAG, "report error, params is empty!");
            return;
        }

        // The reported id is EVENT_BASE_ID plus eventId; for example, 992730000 + 526 = 992730526.
        // The params are logged after sending, with IP addresses removed.
        HiView.report(HiView.byJson(ReportConstants.EventIds.EVENT_BASE_ID + eventId, params).putAppInfo(context));
        LogUtil.logDebug(LOG_TAG, "eventId is " + eventId + "; params is " + LogUtil.removeIpAddresses(params.toString()));
    }

    /**
     * Adds to params in place when it is given, otherwise to a new object. On JSONException the
     * value is logged and the object is returned without it.
     */
    public JSONObject addParam(JSONObject params, @NonNull String key, @NonNull String value) {
        JSONObject total = params;
        if (params == null) {
            total = new JSONObject();
        }

        try {
            total.put(key, value);
        } catch (JSONException e) {
            LogUtil.logError(LOG_TAG, "setDifferentParasType error:" + value);
        }

        return total;
    }
}
