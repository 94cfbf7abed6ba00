/*
 * Lists the redirect kinds, each tied to a lowercase string used by configuration items. Both
 * lookup and comparison ignore case, and empty or unknown strings match nothing.
 */
package com.landaria.redirect;

import android.support.annotation.Nullable;

import com.landaria.utils.UString;

public enum  TRedirect {
    SHARE("share"),
    ALERTS_SETTINGS("alerts_settings"),
    ALERTS_INTERESTS("alerts_interests"),
    ALERTS_PUSHES("alerts_pushes"),
    TAB("tab"),
    URL("url");

    public String type;

    private TRedirect(final String type) {
        this.type = type;
    }

    public boolean isType(final String typeStr) {
        if (!UString.stringExists(typeStr)) { return false; }

        // Example: "Alerts_Pushes" matches ALERTS_PUSHES because both sides are lowercased before
        // comparing.
        return type.toLowerCase().equals(typeStr.toLowerCase());
    }

    /**
     * Returns null for empty input or for a string that equals none of the six type strings,
     * ignoring case. Because the strings are distinct, the order of the checks does not change the
     * result.
     */
    @Nullable
    public static TRedirect getType(final String typeStr) {
        if (!UString.stringExists(typeStr)) { return null; }

        if (SHARE.type.equalsIgnoreCase(typeStr)) { return SHARE; }
        if (ALERTS_SETTINGS.type.equalsIgnoreCase(typeStr)) { return ALERTS_SETTINGS; }
        if (ALERTS_INTERESTS.type.equalsIgnoreCase(typeStr)) { return ALERTS_INTERESTS; }
        if (ALERTS_PUSHES.type.equalsIgnoreCase(typeStr)) { return ALERTS_PUSHES; }
        if (TAB.type.equalsIgnoreCase(typeStr)) { return TAB; }
        if (URL.type.equalsIgnoreCase(typeStr)) { return URL; }

        return null;
    }
}
