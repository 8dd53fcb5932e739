/*
 * Queues event reports on the shared thread pool so callers do not wait for the send. Each task
 * builds its own EventReporter.
 */
package com.hihonor.basemodule.report;

import android.content.Context;

import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import org.json.JSONObject;

public class ReportHelper {
    /**
     * Wraps the single key/value pair in a fresh JSONObject before reporting it.
     */
    public static void reportWithParams(final Context context, int eventId, final String key, final String value) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EventReporter reporter = new EventReporter();
                JSONObject jsonObject = new JSONObject();
                JSONObject param = reporter.addParam(jsonObject, key, value);
                reporter.report(context, eventId, param);
            }
        });
    }

    /**
     * A null params value reaches EventReporter.report, which logs it and skips the event.
     */
    public static void reportJson(final Context context, int eventId, final JSONObject params) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EventReporter reporter = new EventReporter();
                reporter.report(context, eventId, params);
            }
        });
    }
}
