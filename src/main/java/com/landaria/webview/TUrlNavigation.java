/*
 * Two kinds of URL navigation: internal or external.
 */
package com.landaria.webview;

public enum TUrlNavigation {
    INTERNAL,
    EXTERNAL
}
