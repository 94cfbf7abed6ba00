/*
 * Lists the icon fonts shipped as assets; each constant loads its Typeface on the first request
 * and caches it.
 */
package com.landaria.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

public enum TFont {

    DEFAULT_ANDROID(""),
    ICON_FONT_AWESOME("fonts/fontawesome_webfont.ttf"),
    MATERIAL_DESIGN("fonts/material_design_iconic_font.ttf");

    private final String path;
    private Typeface mTypeface;

    TFont(String fontPath) {
        this.path = fontPath;
    }

    public Typeface getTypeface(Context context) {

        if (context == null) {
            // Without a context nothing can be loaded, so the cached typeface, possibly null, is
            // returned.
            return mTypeface;
        }

        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), path);
        }

        return mTypeface;
    }
}
