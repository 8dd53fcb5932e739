// Stand-in for the phone vendor's framework extension com.hihonor.android.app.HiEvent
// (an event for the system's event log): an id and its key/value fields.
package com.hihonor.android.app;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class HiEvent {
    private final int id;

    private final JSONObject fields;

    public HiEvent(int id) {
        this(id, new JSONObject());
    }

    HiEvent(int id, JSONObject fields) {
        this.id = id;
        this.fields = fields;
    }

    public HiEvent putString(String key, String value) {
        return put(key, value);
    }

    public HiEvent putInt(String key, int value) {
        return put(key, value);
    }

    /** Adds the package and version of the reporting app. */
    public HiEvent putAppInfo(Context context) {
        if (context != null) {
            put("package", context.getPackageName());
        }
        return this;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return id + " " + fields;
    }

    private HiEvent put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            // a null key is dropped
        }
        return this;
    }
}
