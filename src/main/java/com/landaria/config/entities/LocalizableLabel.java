/*
 * Maps language codes to label text and returns the text for the device language, falling back to
 * English and then to "".
 */
package com.landaria.config.entities;

import android.support.annotation.Nullable;

import com.landaria.utils.UString;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalizableLabel extends HashMap<String, String> {
    private final String DEFAULT_LOCALE = "en";

    public String getLocalizedLabel() {
        String current_localization = Locale.getDefault().getLanguage().toLowerCase();
        if (!UString.stringExists(current_localization)) {
            return "";
        }

        // With the language "fr" and entries {"FR": "", "en": "Hi"}, the empty French value counts
        // as missing, so "Hi" is returned.
        String current_localization_label = this.getLabelForKey(current_localization);
        if (current_localization_label == null) {
            current_localization_label = this.getLabelForKey(DEFAULT_LOCALE);
        }

        return current_localization_label == null ? "" : current_localization_label;
    }

    @Nullable
    private String getLabelForKey(String key) {
        String label_found;
        for (Map.Entry<String, String> entry : this.entrySet()) {
            // Keys are lowercased before comparing; if two keys differ only in case, the first in
            // HashMap iteration order decides.
            if (entry != null && entry.getKey() != null && entry.getKey().toLowerCase().equals(key)) {
                label_found = entry.getValue();
                if (UString.stringExists(label_found)) {
                    return label_found;
                } else {
                    return null;
                }
            }
        }

        return null;
    }
}
