// Stand-in for the phone vendor's framework extension com.hihonor.android.app.HiView (the
// system's event log service): events are written to the Android log.
package com.hihonor.android.app;

import android.util.Log;

import org.json.JSONObject;

public final class HiView {
    private HiView() {
    }

    public static HiEvent byJson(int id, JSONObject fields) {
        return new HiEvent(id, fields == null ? new JSONObject() : fields);
    }

    public static void report(HiEvent event) {
        if (event != null) {
            Log.i("HiView", event.toString());
        }
    }
}
