/*
 * Callback for a web view's vertical scroll offsets (dY) and scroll end.
 */
package com.landaria.webview.interfaces;

public interface ISlideWebViewVerticalScrollListener {
    void onWebViewScrolledVertically(int dY);

    void onWebViewStoppedScrolling();
}
