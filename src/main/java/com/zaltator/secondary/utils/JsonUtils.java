/*
 * Wraps one shared Gson instance to convert JSON text to objects or lists and objects to JSON,
 * returning null instead of throwing on empty input or failed conversion.
 */
package com.zaltator.secondary.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {


    private static Gson gson = new Gson();

    /**
     * The cast to T is unchecked, so a type mismatch appears at the caller's assignment.
     */
    public static <T> T fromJson(String jsonStr, Class clazz) {
        if (StorageHelper.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return (T) gson.fromJson(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String toJson(Object bean) {
        if (bean == null) {
            return null;
        }
        try {
            return gson.toJson(bean);
        } catch (Exception e) {
            FileLogUtils.logWithStack("JsonUtils", "toJson error" , e);
        }

        return null;
    }

    /**
     * Pass a full generic Type so the elements come back as T.
     */
    public static <T> List<T> fromJsonList(String jsonStr, Type type) {
        if (StorageHelper.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
