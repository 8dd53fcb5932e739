package com.hihonor.basemodule.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.hihonor.basemodule.log.LogUtil;

import java.lang.reflect.Type;
import java.util.Optional;

/**
 * Common functions for JSON parsing
 *
 */
public class JsonUtils {
    @Nullable
    public static <T> T fromJson(String json, Class<T> t) {
        // Empty input and malformed JSON both return null, so callers cannot tell them apart.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, t);
        } catch (JsonSyntaxException exception) {
            LogUtil.logError("HnUpdateService", "Exception is ");
            return null;
        }
    }

    /**
     * Parsing JSON data
     *
     * @param json   Json string
     * @param typeOf Parse Generic Type
     * @return T extends T Return the instantiation result of the passed-in Type type based on Gson format parsing.
     */
    @Nullable
    public static <T> T fromJsonType(String json, Type typeOf) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, typeOf);
        } catch (JsonParseException exception) {
            LogUtil.logError("HnUpdateService", "Exception is ");
            return null;
        }
    }

    /**
     * Parsing JSON data
     *
     * @param jsonElement JsonElement
     * @param typeOf      Parse Generic Type
     * @param <T>         extends T
     * @return Optional<T>
     */
    public static <T> Optional<T> fromJsonElement(JsonElement jsonElement, Type typeOf) {
        if (jsonElement == null) {
            return Optional.empty();
        }
        try {
            Gson gson = new Gson();
            // A JSON null element becomes an empty Optional instead of an Optional holding null.
            return Optional.ofNullable(gson.fromJson(jsonElement, typeOf));
        } catch (JsonParseException exception) {
            LogUtil.logError("HnUpdateService", "Exception is ");
            return Optional.empty();
        }
    }

    public static String toJson(Object object) {
        if (object == null) {
            // Null input and serialisation failure both give an empty string, never null.
            return "";
        }
        try {
            Gson gson = new Gson();
            return gson.toJson(object);
        } catch (Exception exception) {
            LogUtil.logError("HnUpdateService", "Exception is ");
            return "";
        }
    }
}
