/*
 * Both fromJson overloads share one configured Gson instance; the Type overload is for generic
 * targets, such as a List of a model class, which a Class cannot express.
 */
package com.jalvatro.goba.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson 解析工具。日期按 "yyyy-MM-dd HH:mm:ss" 读取，不符时 Gson 再按 ISO 8601 读取。
 */
public class GsonUtils {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
