/*
 * Callback that receives a resolved redirect type and optional URL parameters.
 */
package com.landaria.redirect;

import android.support.annotation.Nullable;

import java.util.Map;

public interface IRedirect {
    void onRedirectRequired(TRedirect type, @Nullable Map<String, String> urlPrams);
}
