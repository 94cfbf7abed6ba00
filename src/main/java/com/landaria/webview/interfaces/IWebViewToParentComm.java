/*
 * Lets a web view reach back to the screen that hosts it. Through it the view gets the host's
 * full-screen layout, URL navigation objects, file upload helper and downloader. It also reports
 * JavaScript alerts, load progress, the first full load, full-screen changes and page-finish
 * events to the host. Vertical scroll callbacks come from the inherited listener.
 */
package com.landaria.webview.interfaces;

import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.landaria.helpers.HWebviewFileUpload;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.download.FileDownloader;

public interface IWebViewToParentComm extends ISlideWebViewVerticalScrollListener {
    RelativeLayout getFullScreenLayout();
    UrlNavigation getUrlNav();
    IUrlNavigation getUrlNavInterface();
    HWebviewFileUpload getFileUploadHelper();
    FileDownloader getFileDownloader();
    boolean onJsAlert(WebView view, String url, String message, JsResult result);
    void onWebViewPageProgressChanged(int progress);
    void chromeClientFirstTimeFullyLoaded();
    void onFullscreenToggled(boolean showing);
    void onToggleFullScreen(boolean fullscreen);
    void onJsPageFinishDetected();
}
