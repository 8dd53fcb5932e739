/*
 * Wraps one Gson instance per JsonHelper to serialise objects and to parse JSON into a class or a
 * generic Type. Parse errors are logged and turned into null, and toJson2 and fromJson2 are
 * aliases of the plain methods.
 */
package com.hihonor.android.tallavex.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.lang.reflect.Type;

/**
 * JSON reads and writes with gson; a text that does not parse gives null.
 */
public class JsonHelper {
    private static final String TAG = "JsonHelper";

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String toJson2(Object object) {
        return toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            OucLog.error(TAG, "fromJson " + e.getMessage());
            return null;
        }
    }

    public <T> T fromJson2(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /**
     * Takes a Type so that generic targets, such as a List of some class, keep their element type,
     * which a Class argument cannot carry.
     */
    public <T> T fromJsonWithType(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            OucLog.error(TAG, "fromJsonWithType " + e.getMessage());
            return null;
        }
    }
}
