/*
 * Maps config font names to bundled icon fonts by a case-insensitive prefix and applies the
 * resulting typeface to a TextView.
 */
package com.landaria.ui.fonts;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.landaria.utils.UString;

public class HFonts {

    public static void setFont(TextView textView, TFont font) {
        // DEFAULT_ANDROID and null inputs leave the view's current typeface untouched.
        if (textView != null && font != null && font != TFont.DEFAULT_ANDROID) {
            textView.setTypeface(font.getTypeface(textView.getContext()));
        }
    }

    public static void setFont(TextView textView, String jsonFontName) {
        setFont(textView, getFontTypeFromJsonFont(jsonFontName));
    }

    public static TFont getFontTypeFromJsonFont(@Nullable String jsonFontName) {

        if (UString.stringExists(jsonFontName)) {
            // For example "FA-home" and "fa_star" give Font Awesome, and "md-add" gives Material
            // Design; null, empty or other names fall through to DEFAULT_ANDROID.
            if (jsonFontName.toLowerCase().startsWith("fa")) {
                return TFont.ICON_FONT_AWESOME;
            } else if (jsonFontName.toLowerCase().startsWith("md")) {
                return TFont.MATERIAL_DESIGN;
            }
        }

        return TFont.DEFAULT_ANDROID;
    }
}
