package com.valreren.app.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

/**
 * Helpers for the API's JSON replies: the shared Gson (dates as epoch milliseconds) and lookups in
 * Gson's generic map trees.
 */
public class BaseParser {

    /**
     * Gson for model objects: JSON keys are the models' public field names, dates epoch ms.
     */
    public static Gson gson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
                .create();
    }

    /**
     * The "data" of a reply {"content":{"data":…}} read as dataType; null when missing.
     */
    protected static <T> T contentData(String json, Type dataType) {
        JsonObject content = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("content");
        return content != null ? gson().<T>fromJson(content.get("data"), dataType) : null;
    }

    /**
     * The raw value under key, or null when map is not a map or has no such key.
     */
    public static Object getValue(Object map, String key) {
        return (map instanceof Map) ? ((Map<?, ?>) map).get(key) : null;
    }

    /**
     * The value under key written back as JSON, or null when absent.
     */
    public static String getValueJson(Object map, String key) {
        Object value = getValue(map, key);
        return value != null ? new Gson().toJson(value) : null;
    }

    /**
     * The number under key as an Integer (Gson reads numbers as Double), or null when absent.
     */
    public static Integer getIntValue(Object map, String key) {
        Object value = getValue(map, key);
        return (value instanceof Number) ? ((Number) value).intValue() : null;
    }
}
