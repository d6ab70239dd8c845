/*
 * Wraps org.json and Gson so parsing never throws to callers. Each method returns a fixed fallback
 * (0, false, an empty string or null) on empty input or a parse failure, printing the stack trace
 * in most cases. The single-key getters parse the whole text into a new JSONObject on every call.
 * Only the Class overload of fromJson registers the JSONObject deserializer, which
 * JavascriptBridge relies on to fill JsBridgeBean.data. objToMap goes through toJson and then
 * jsonToMap.
 */
package com.briteza.flutter_common_webview.webview;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:json解析工具类
 */
public class JsonUtil {

    /**
     * JSONObject字段（如JsBridgeBean的data）按JSON文本解析；Gson按字段反射会得到空对象
     */
    private static final JsonDeserializer<JSONObject> JSON_OBJECT_DESERIALIZER = (json, typeOfT, context) -> {
        // json is the Gson tree for the field, and its toString is that field's JSON text, which
        // JSONObject parses again. Example: {"url":"a"} gives a JSONObject with key url. A string
        // or array value throws, becomes a JsonParseException and makes fromJson return null for
        // the whole object.
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    };

    /**
     * A missing key gives NaN from optDouble, not 0; only empty or malformed text gives 0.
     * Example: getDouble("{\"a\":2}", "b") returns NaN.
     */
    public static double getDouble(String json, String name) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(name)) {
            return 0;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            return jsonObj.optDouble(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns false for a missing key, a value that is not a boolean, or bad input, so false alone
     * cannot tell these apart.
     */
    public static boolean getBoolean(String json, String name) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(name)) {
            return false;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            return jsonObj.optBoolean(name, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * optInt gives 0 for a missing key and truncates decimals, so {"n":2.9} gives 2.
     */
    public static int getInt(String json, String name) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(name)) {
            return 0;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            return jsonObj.optInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * optString gives an empty string for a missing key and the text form of other values, so
     * {"n":5} gives "5".
     */
    public static String getString(String json, String name) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(name)) {
            return "";
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            return jsonObj.optString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * optLong gives 0 for a missing key, the same value as for empty or malformed input.
     */
    public static long getLong(String json, String name) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(name)) {
            return 0;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            return jsonObj.optLong(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A new Gson with the JSONObject adapter is built on every call. Any Gson failure, including
     * JSON whose shape does not fit classOfT's fields, yields null.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json) || classOfT == null) {
            return null;
        }
        T t = null;
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(JSONObject.class, JSON_OBJECT_DESERIALIZER).create();
            t = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Uses plain Gson without the JSONObject adapter; suited to generic types such as a
     * TypeToken's getType().
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * A null object or type, or any serialization exception, gives an empty string; exceptions are
     * dropped without logging.
     */
    public static String toJson(Object object, Type type) {
        if (object == null || type == null) {
            return "";
        }
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(object, type);
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Values are read as strings: a number becomes its text, so {"a":1} maps a to "1". A nested
     * object or array makes Gson fail, and the method returns null.
     */
    public static Map<String, String> jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, String> map = null;
        try {
            Gson gson = new Gson();
            map = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Round-trips obj through JSON text, so the map holds only what Gson serializes. A field
     * holding a nested object makes the result null, and so does an empty serialization.
     */
    public static Map<String, String> objToMap(Object obj, Type type) {
        if (obj == null) {
            return null;
        }
        try {
            String json = JsonUtil.toJson(obj, type);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return JsonUtil.jsonToMap(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Behaves like the Type overload; a Class is itself a Type, so this calls toJson(Object,
     * Type).
     */
    public static Map<String, String> objToMap(Object obj, Class c) {
        if (obj == null) {
            return null;
        }
        try {
            String json = JsonUtil.toJson(obj, c);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return JsonUtil.jsonToMap(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
