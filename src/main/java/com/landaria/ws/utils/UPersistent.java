package com.landaria.ws.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the whole app. Setters take the value before the key; writes are
 * committed at once, since a crash handler writes just before the process dies.
 */
public final class UPersistent {
    /**
     * Renaming this file loses every stored value.
     */
    private static final String PREFS_NAME = "app_persistent";

    private UPersistent() {
    }

    private static SharedPreferences prefs(Context ctx) {
        // Application context, so no activity is held; any context passed reaches the same file.
        return ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context ctx, String value, String key) {
        // commit blocks the calling thread until the file is written.
        prefs(ctx).edit().putString(key, value).commit();
    }

    public static void setBoolean(Context ctx, boolean value, String key) {
        prefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static void setInt(Context ctx, int value, String key) {
        prefs(ctx).edit().putInt(key, value).commit();
    }

    public static void setLong(Context ctx, long value, String key) {
        prefs(ctx).edit().putLong(key, value).commit();
    }

    /**
     * @return the stored value, or null when the key is absent.
     */
    public static String getString(Context ctx, String key) {
        return getString(ctx, key, null);
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return prefs(ctx).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        // A key must be read with the type it was written with; another type throws
        // ClassCastException.
        return prefs(ctx).getBoolean(key, defaultValue);
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        return prefs(ctx).getInt(key, defaultValue);
    }

    public static long getLong(Context ctx, String key, long defaultValue) {
        return prefs(ctx).getLong(key, defaultValue);
    }

    public static void removeKeyValuePair(Context ctx, String key) {
        // Removing a key that is absent changes nothing.
        prefs(ctx).edit().remove(key).commit();
    }
}
