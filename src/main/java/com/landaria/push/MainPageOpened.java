package com.landaria.push;

import android.content.Context;

import com.landaria.ws.utils.UPersistent;

/**
 * Whether the content screen was already opened in this process; cleared when the app starts.
 */
public class MainPageOpened {
    /**
     * Renaming this key orphans the value already stored under the old one.
     */
    private static final String MAIN_PAGE_OPENED_BOOL = "main_page_opened";

    public static void clear(Context ctx) {
        UPersistent.removeKeyValuePair(ctx, MAIN_PAGE_OPENED_BOOL);
    }

    public static boolean isOpened(Context ctx) {
        // False when never set or after clear.
        return UPersistent.getBoolean(ctx, MAIN_PAGE_OPENED_BOOL, false);
    }

    public static void opened(Context ctx) {
        // UPersistent setters take the value before the key.
        UPersistent.setBoolean(ctx, true, MAIN_PAGE_OPENED_BOOL);
    }
}
