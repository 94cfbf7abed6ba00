/*
 * Receives the page's HTML from JavaScript, checks it for WebView error-page text, and reports to
 * the navigation callback. With a callback set, an unavailable status is passed to the placeholder
 * hook before the same HTML is handed to onHTMLObtained.
 */
package com.landaria.webview.bridges;

import android.app.Fragment;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.landaria.utils.UDebug;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.IUrlNavigation.AvailabilityStatus;
import com.landaria.webview.interfaces.ISlideWebView;

/**
 * Gather HTML DOM obtained from Javascript Bridge
 */
public class DOMGatheringBridge {


    private ISlideWebView mWebView;
    private IUrlNavigation mCallback;
    private Context mCtx;
    private Fragment mParentFrag;

    public DOMGatheringBridge(final Context ctx, final ISlideWebView wv, final IUrlNavigation callback, final Fragment parentFrag) {
        mCtx = ctx;
        mWebView = wv;
        mCallback = callback;
        mParentFrag = parentFrag;
    }

    // allows Javascript to call Java code, exposed as "HtmlViewer"
    @JavascriptInterface
    public void showHTML(String html) {
        // The whole document is logged on each call.
        UDebug.log("HTML DOM :: " + html);

        if (mCallback != null) {
            AvailabilityStatus status = isPageUnavailable(html);
            if (!status.isAvailable()) {
                mCallback.pageUnavailablePlaceholderDisplayed(status);
            }
        }

        if (mCallback != null) {
            mCallback.onHTMLObtained(mWebView, html, mParentFrag);
        }
    }



    /**
     * Returns AVAILABLE unless the HTML contains any of the listed case-sensitive phrases. For
     * example, a page containing "net::ERR_CONNECTION_REFUSED" yields
     * UNAVAILABLE_ERROR_PATTERN_RECOGNIZED. A null html throws.
     */
    private AvailabilityStatus isPageUnavailable(final String html) {
        final AvailabilityStatus statusCode = AvailabilityStatus.AVAILABLE;

        if (!html.contains("Webpage not available") &&
                !html.contains("Web page not available") &&
                !html.contains("might be temporarily down") &&
                !html.contains("::ERR_NAME_NOT_RESOLVED") &&
                !html.contains("net::ERR_")) {

            // available
            return statusCode;
        }

        return AvailabilityStatus.UNAVAILABLE_ERROR_PATTERN_RECOGNIZED;
    }

}
