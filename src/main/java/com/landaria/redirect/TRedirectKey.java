package com.landaria.redirect;

/**
 * Keys of a redirect's parameter map.
 */
public enum TRedirectKey {
    URL("url");

    public String key;

    TRedirectKey(final String key) {
        // The parameter map is keyed by this string, not by the constant's name.
        this.key = key;
    }
}
