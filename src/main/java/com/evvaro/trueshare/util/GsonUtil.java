/*
 * Serializes and parses through one static Gson instance, and reads members of a parsed
 * JsonObject, falling back to a default when the member is missing or JSON null.
 */
package com.evvaro.trueshare.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One shared Gson, and reads of JSON object members with a default.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static JsonObject parseJsonObject(String json) {
        // Throws when the text is not valid JSON or its top level is not an object.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonElement member(JsonObject object, String key) {
        // A missing key, an explicit JSON null and a null object all give null, so callers get
        // their default.
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        return object.get(key);
    }

    public static String getString(JsonObject object, String key, String defaultValue) {
        JsonElement value = member(object, key);
        // getAsString also turns a number member into its text; an object or array member throws.
        return value == null ? defaultValue : value.getAsString();
    }

    public static int getInt(JsonObject object, String key, int defaultValue) {
        JsonElement value = member(object, key);
        // A string member such as "12" reads as 12; text that is not a number throws.
        return value == null ? defaultValue : value.getAsInt();
    }
}
