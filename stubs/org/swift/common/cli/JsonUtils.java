// Stand-in for the command-line framework's JsonUtils (org.swift.common.cli), written from its callers.
package org.swift.common.cli;

import java.math.BigDecimal;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** Lenient access to json-simple values: missing or mistyped values give a default. */
public class JsonUtils {

    private static Object parse(String text) {
        try {
            return text == null ? null : new JSONParser().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The value at the path of nested objects, or null. */
    private static Object getValue(JSONObject json, String... path) {
        Object value = json;
        for (String key : path) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).get(key);
        }
        return value;
    }

    private static Number getNumber(JSONObject json, String... path) {
        Object value = getValue(json, path);
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static JSONObject getJson(String text) {
        JSONObject json = getJsonOrNull(text);
        return json == null ? new JSONObject() : json;
    }

    public static JSONObject getJson(JSONObject json, String key) {
        Object value = getValue(json, key);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    public static JSONObject getJsonOrNull(String text) {
        Object value = parse(text);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        Object value = getValue(json, key);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    public static JSONArray getJsonArray(String text) {
        JSONArray array = getJsonArrayOrNull(text);
        return array == null ? new JSONArray() : array;
    }

    public static JSONArray getJsonArrayOrNull(String text) {
        Object value = parse(text);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /** The value at the path as text (objects and arrays as JSON), "" when missing. */
    public static String getString(JSONObject json, String... path) {
        Object value = getValue(json, path);
        return value == null ? "" : value.toString();
    }

    public static String getStringOrNull(JSONObject json, String key) {
        Object value = getValue(json, key);
        return value == null ? null : value.toString();
    }

    public static int getInteger(JSONObject json, String... path) {
        Number value = getNumber(json, path);
        return value == null ? 0 : value.intValue();
    }

    public static Integer getIntegerOrNull(JSONObject json, String key) {
        Number value = getNumber(json, key);
        return value == null ? null : value.intValue();
    }

    public static Long getLongOrNull(JSONObject json, String key) {
        Number value = getNumber(json, key);
        return value == null ? null : value.longValue();
    }

    public static double getDouble(JSONObject json, String key) {
        Number value = getNumber(json, key);
        return value == null ? 0.0 : value.doubleValue();
    }

    public static Double getDoubleOrNull(JSONObject json, String key) {
        Number value = getNumber(json, key);
        return value == null ? null : value.doubleValue();
    }

    public static boolean getBoolean(JSONObject json, String key) {
        Object value = getValue(json, key);
        return value instanceof Boolean ? (Boolean) value : "true".equalsIgnoreCase(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public static JSONObject getElementJson(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }
}
