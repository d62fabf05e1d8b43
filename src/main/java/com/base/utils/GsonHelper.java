/*
 * Holds two Gson instances built from the same builder settings, one compact and one
 * pretty-printed, behind a lazily created singleton. Both convert java.util.Date to and from epoch
 * milliseconds.
 */
package com.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * Gson 统一入口，日期按毫秒数读写（与 Spring/Jackson、fastjson 一致）
 */
public class GsonHelper {
    private static GsonHelper sInstance;

    private final Gson mGson;
    private final Gson mFormatGson;

    public static synchronized GsonHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GsonHelper();
        }
        return sInstance;
    }

    /**
     * builder() is called once per Gson, so the two instances share settings but not a builder
     * object.
     */
    private GsonHelper() {
        mGson = builder().create();
        mFormatGson = builder().setPrettyPrinting().create();
    }

    private static GsonBuilder builder() {
        // Each Date registration covers one direction. The serializer writes getTime() as a JSON
        // number, so a date 1.5 seconds after the epoch becomes 1500. The deserializer reads any
        // number back through getAsLong. Gson writes and reads null dates as JSON null without
        // calling these lambdas.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, type, context) -> new JsonPrimitive(src.getTime()))
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()));
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }

    public String toFormatJson(Object object) {
        return mFormatGson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    public <T> List<T> fromListJson(String json, Class<T> clazz) {
        // TypeToken.getParameterized builds List of clazz at runtime, so elements come back as
        // clazz instances instead of maps. A null or empty json string yields null.
        return mGson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
