/*
 * Configures a WebView for the app in one pass. It rejects an unsuitable view, applies cache,
 * zoom, user-agent, JavaScript, storage and mixed-content settings taken from AppConfig and the
 * build, then attaches the JavaScript bridges and the WebView and Chrome clients. The callback
 * supplies the navigation objects that the "HtmlViewer" bridge and the client share, plus an
 * optional download listener. setupRightOnLaunch currently does nothing.
 */
package com.landaria.webview;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.landaria.BuildConfig;
import com.landaria.config.entities.AppConfig;
import com.landaria.loginregister.MLogin;
import com.landaria.utils.UString;
import com.landaria.webview.bridges.DOMGatheringBridge;
import com.landaria.webview.bridges.FormSubmitJsBridge;
import com.landaria.webview.download.FileDownloader;
import com.landaria.webview.interfaces.ISlideWebView;
import com.landaria.webview.interfaces.IWebViewToParentComm;
import com.landaria.webview.interfaces.IWebviewSetup;

import java.io.File;

public class WebviewSetup implements IWebviewSetup {

    /**
     * Performs setup of the WebView that's being handled. This the common bootstrap
     */
    @Override
    @SuppressLint("JavascriptInterface")
    public void setupWebView(Context context, ISlideWebView webview, IWebViewToParentComm callback,
                             final File webviewCache, Fragment parentFrag) {
        // Fails with IllegalArgumentException, naming the class it found (or "null"), before any
        // setting is touched.
        if (webview == null || !(webview instanceof WebView)) {
            throw new IllegalArgumentException("Webview expected to be of type SlideWebView. Found class type [" + (webview == null ? "null" : webview.getClass().getName()) + "]");
        }
        SlideWebView wv = (SlideWebView) webview;
        final boolean isCached = AppConfig.instance().general.isCached;
        final boolean isDomStorage = AppConfig.instance().general.isDomStorage;


        WebSettings settings = wv.getSettings();

        // When caching is configured, stored content is used before the network; otherwise the
        // cache is bypassed on every load.
        if (isCached) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        settings.setSaveFormData(false);

        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);

        // custom user agent suffix
        if(UString.stringExists(BuildConfig.USER_AGENT_APPEND)) {
            // Appends the build's suffix to the WebView's default user agent, only when the suffix
            // exists.
            settings.setUserAgentString(settings.getUserAgentString() + BuildConfig.USER_AGENT_APPEND);
        }

        // webviewCache is read only on this path, so it must be non-null whenever caching is
        // enabled, or getAbsolutePath throws.
        if (isCached) {
            settings.setAppCachePath(webviewCache.getAbsolutePath());
            settings.setAppCacheEnabled(true);
        }

        settings.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later this mode is overwritten again further down, so the
            // compatibility mode set there is the one that takes effect.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // Third-party cookies are accepted for this view only on Lollipop and later, where the
            // API exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        }

        settings.setSavePassword(false);

        settings.setGeolocationEnabled(AppConfig.instance().appPermissions.enableLocation);

        settings.setJavaScriptEnabled(true);

        // enable JS open windows. Works with window.open()
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDisplayZoomControls(false);

        settings.setPluginState(WebSettings.PluginState.ON);

        if(isDomStorage) {
            settings.setDomStorageEnabled(true);
        }

        settings.setSupportMultipleWindows(false);

        settings.setDefaultTextEncodingName("utf-8");

        // Render priority is only set on versions older than Jelly Bean MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Loading of local files
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }


        if (MLogin.instance().isConnectEnabled()) {
            // The form bridge is exposed only when connect login is enabled, under the name that
            // page scripts call.
            wv.addJavascriptInterface(new FormSubmitJsBridge(), FormSubmitJsBridge.BRIDGE_OBJECT_NAME);
        }
        // The name "HtmlViewer" must match the object that onPageFinished's injected script calls
        // with the page's HTML.
        wv.addJavascriptInterface(new DOMGatheringBridge(context, wv, callback.getUrlNavInterface(), parentFrag), "HtmlViewer");

        wv.setWebViewClient(new SlideWebviewClient(context, callback.getUrlNav(), callback.getUrlNavInterface(), parentFrag));
        wv.setWebChromeClient(new SlideWebChromeClient(callback, parentFrag));
        wv.setVerticalScrollListener(callback);
        wv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        wv.setScrollbarFadingEnabled(false);

        // hardware rendering on higher Android API versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layers are used from KitKat upward and software layers below it.
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        FileDownloader fileDownloader = callback.getFileDownloader();
        // A download listener is attached only when the callback provides a downloader.
        if (fileDownloader != null) {
            wv.setDownloadListener(fileDownloader);
        }

    }




    /***   |--- SPECIFIC WEBVIEW STATIC SETUP ---| ***/



    public static final void setupRightOnLaunch (Context applicationCtxt) {
    }





}
