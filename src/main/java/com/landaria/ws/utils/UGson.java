/*
 * Shared Gson helpers that parse JSON from a stream, file or string into a class, and write
 * objects back to JSON. The stream is read as UTF-8 and closed after parsing.
 */
package com.landaria.ws.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Plain Gson: @SerializedName names are used, static and transient fields are skipped.
 */
public final class UGson {
    private static final Gson GSON = new Gson();

    private UGson() {
    }

    public static <T> T fromJson(InputStream in, Class<T> cls) throws Exception {
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            return GSON.fromJson(reader, cls);
        }
    }

    public static <T> T fromJson(File file, Class<T> cls) throws Exception {
        // The FileInputStream is closed by the stream overload's try-with-resources, through the
        // reader that wraps it.
        return fromJson(new FileInputStream(file), cls);
    }

    public static <T> T fromJson(String json, Class<T> cls) throws Exception {
        return GSON.fromJson(json, cls);
    }

    public static String objectToJson(Object object) throws Exception {
        return GSON.toJson(object);
    }
}
