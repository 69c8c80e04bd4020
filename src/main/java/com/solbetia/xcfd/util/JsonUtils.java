package com.solbetia.xcfd.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * Both instances are built once in the static block and shared across all callers.
     */
    private static Gson gson;
    private static Gson prettyGson;

    static {
        // Dates are written and read as e.g. "2018-03-05 14:30:00"; changing this pattern breaks
        // parsing of data stored in the old format.
        GsonBuilder builderPlain = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
        gson = builderPlain.create();

        GsonBuilder builderPretty = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
        prettyGson = builderPretty.setPrettyPrinting().create();
    }

    /**
     * Object to Json.
     *
     * @param src could be an object
     *
     * @return json stringfied
     */
    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * String to target Object.
     *
     * @param json  json string
     * @param clazz target class
     *
     * @return generic object
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Unlike the safe variants this one lets Gson's parse exceptions reach the caller.
        return gson.fromJson(json, clazz);
    }

    /**
     * String to target Object.
     *
     * @param json json string
     * @param type target type
     *
     * @return generic object
     */
    @Nullable
    public static <T> T fromJsonType(String json, Type type) {

        T t;

        try {
            // Null or empty input gives null instead of a parse attempt.
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            t = gson.fromJson(json, type);

        } catch (Exception e) {
            // Malformed JSON or a type mismatch is swallowed and reported as null.
            t = null;
        }

        return t;
    }

    /**
     * 安全反序列化
     *
     * @param json  json string
     * @param clazz target class
     *
     * @return generic object
     */
    public static <T> T fromJsonSafe(String json, Class<T> clazz) {

        T t;

        try {
            // Same contract as fromJsonType: empty input or any parse failure yields null.
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            t = gson.fromJson(json, clazz);

        } catch (Exception e) {
            t = null;
        }

        return t;
    }
}
