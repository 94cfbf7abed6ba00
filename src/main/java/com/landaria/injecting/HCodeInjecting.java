/*
 * Turns configured or raw CSS and JavaScript into self-invoking JavaScript snippets and runs each
 * one through ISlideWebView.runJavascript. injectFromURL walks the app-wide code-injecting config.
 * For each item whose pattern is found in the page URL, it appends a link or script tag that
 * points at the item's code URL. injectRawJS and injectRawCSS instead wrap code that is passed in
 * directly. The single shared instance holds no state of its own, so every call reads the current
 * AppConfig.
 */
package com.landaria.injecting;

import android.util.Base64;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfCodeInjecting;
import com.landaria.config.entities.ConfCodeInjectingItem;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.webview.interfaces.ISlideWebView;

public class HCodeInjecting
{
    private static final String TAG = UString.makeTag(HCodeInjecting.class);

    /**
     * Created on the first instance() call and reused by every later call.
     */
    private static HCodeInjecting mInstance = null;
    public static HCodeInjecting instance()
    {
        if (mInstance == null)
            mInstance = new HCodeInjecting();

        return mInstance;
    }

    private HCodeInjecting()
    {

    }

    /**
     * Returns true only when at least one item injected something. It returns false for a null
     * webView, a disabled config, an empty item list or no matching item. Items are handled in
     * list order, so with two matching items both tags are appended in that order.
     */
    public final boolean injectFromURL(ISlideWebView webView, String url)
    {
        if (webView != null)
        {
            ConfCodeInjecting confInjecting = AppConfig.instance().codeInjecting;
            // Returns before the loop when injection is switched off or nothing is configured, so
            // the items are never touched in that case.
            if (!confInjecting.isEnabled || confInjecting.items.size() == 0)
                return false;

            // Loop through all the injectible items
            boolean injected = false;
            for (ConfCodeInjectingItem codeItem : confInjecting.items)
            {
                // find() accepts a match anywhere in the URL, not only the whole string. Items
                // with an empty code URL are skipped. An item whose type is neither CSS nor JS can
                // match but injects nothing and leaves injected unchanged.
                if (codeItem != null && UString.stringExists(codeItem.codeUrl) && codeItem.regexPattern.matcher(url).find())
                {
                    if (ConfCodeInjectingItem.TCodeInject.CSS.isType(codeItem.type))
                    {
                        injectCSS(webView, codeItem.codeUrl);
                        injected = true;
                    }
                    else if (ConfCodeInjectingItem.TCodeInject.JS.isType(codeItem.type))
                    {
                        injectJS(webView, codeItem.codeUrl);
                        injected = true;
                    }
                }
            }

            return injected;
        }
        else
            return false;
    }

    public void injectRawJS(ISlideWebView webView, String code)
    {
        if (!UString.stringExists(code))
            return;

        // The immediately invoked function keeps variables declared by the code out of the page's
        // global scope.
        String jsCode = "(function() { " + code + "})();";
        webView.runJavascript(jsCode);
    }

    public void injectRawCSS(ISlideWebView webView, String code)
    {
        if (!UString.stringExists(code))
            return;

        try
        {
            // The CSS travels Base64-encoded, and NO_WRAP keeps it on one line, so quotes and line
            // breaks in it cannot end the JavaScript string. atob yields one character per byte,
            // and escape followed by decodeURIComponent turns those bytes back into UTF-8 text
            // before it becomes the style body.
            String jsCode = "(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = decodeURIComponent(escape(window.atob('" + Base64.encodeToString(code.getBytes(), Base64.NO_WRAP) + "')));" +
                    "parent.appendChild(style)" +
                    "})()";

            webView.runJavascript(jsCode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            UDebug.printExceptionStackTrace(e);
        }
    }

    /**
     * Appends a stylesheet link element to document.head, so the browser fetches and applies the
     * CSS itself.
     */
    private void injectCSS(ISlideWebView webView, String url)
    {
        String jsCode = "(function() { var script=document.createElement('link');" +
                "script.setAttribute('type','text/css');" +
                "script.setAttribute('rel','stylesheet');" +
                "script.setAttribute('href', '" + url + "');" +
                "document.head.appendChild(script);})();";

        webView.runJavascript(jsCode);
    }
    /**
     * Same pattern with a script element: the browser downloads and runs the file once the tag is
     * appended.
     */
    private void injectJS(ISlideWebView webView, String url)
    {
        String jsCode = "(function() { var script=document.createElement('script');" +
                "script.setAttribute('type','text/javascript');" +
                "script.setAttribute('src', '" + url + "');" +
                "document.head.appendChild(script);})();";

        webView.runJavascript(jsCode);
    }
}
