/*
 * Gives callers one set of calls for a slide's web view: navigation, loading, history and cache
 * clearing, lifecycle, script injection, background colour and a vertical scroll listener.
 */
package com.landaria.webview.interfaces;

import android.webkit.ValueCallback;

public interface ISlideWebView {

    boolean exitFullScreen();
    boolean canGoBack();
    void goBack();
    boolean canGoForward();
    void goForward();
    void bringToForeground();
    void sendToBackground();
    void loadUrl(String url);
    void reload();
    void stopLoading();
    void clearHistory();
    void clearCache(boolean includeDiskFiles);
    int getScrollY();
    int getContentHeight();
    void onPause();
    void onResume();
    void destroy();
    String getUrl();
    void addJavascriptInterface(Object object, String name);
    void runJavascript(String script);
    /**
     * Unlike runJavascript, which returns nothing, this hands the script's result string to
     * resultCallback.
     */
    void evaluateJavascript(String script, ValueCallback<String> resultCallback);
    void setBackgroundColor(int color);
    void setVerticalScrollListener(ISlideWebViewVerticalScrollListener vertScrollListener);

}
