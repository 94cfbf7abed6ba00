/*
 * A UrlNavigationBase that permits code injection when a page finishes loading but not when it
 * starts.
 */
package com.landaria.webview;

import android.content.Context;

/**
 * Defines inter-activity and inter-fragment URL processing logic.
 */
public class UrlNavigation extends UrlNavigationBase {

    public UrlNavigation(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean canInjectCodeOnPageFinished() {
        return true;
    }

    @Override
    public boolean canInjectCodeOnPageStart() {
        return false;
    }
}
