/*
 * Process-wide java.net.CookieManager that mirrors cookies with the WebView CookieManager. The
 * null store gives the default in-memory store, and every cookie is accepted. put stores an
 * answer's cookies in the base store and also writes each Set-Cookie or Set-Cookie2 value to
 * WebView under the URI. get first copies WebView's cookies for the URI into the base store and
 * then lets the base class build the request's Cookie header from that store, so cookies set by a
 * page reach HttpURLConnection requests.
 */
package com.landaria.webview.cookies;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The java.net cookie handler of HttpURLConnection, sharing its cookies with the web views: a
 * request takes the web views' cookies for its URI into this store, an answer's cookies go to both.
 */
public class WebkitCookieManagerProxy extends java.net.CookieManager {
    private static WebkitCookieManagerProxy mInstance;

    private WebkitCookieManagerProxy() {
        super(null, CookiePolicy.ACCEPT_ALL);
    }

    public static synchronized WebkitCookieManagerProxy instance() {
        if (mInstance == null) {
            mInstance = new WebkitCookieManagerProxy();
        }
        return mInstance;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        super.put(uri, responseHeaders);
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // Header names are compared ignoring case, since an answer may spell Set-Cookie in any
            // case.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    CookieManager.getInstance().setCookie(uri.toString(), value);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        String webkitCookies = CookieManager.getInstance().getCookie(uri.toString());
        if (webkitCookies != null) {
            for (String pair : webkitCookies.split(";")) {
                int separator = pair.indexOf('=');
                // A pair with no '=' or an empty name is skipped; for "a=1; b" only a is added.
                if (separator <= 0) continue;
                HttpCookie cookie = new HttpCookie(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
                // Version 0 keeps the header in plain name=value form, and path "/" lets the store
                // match the cookie on every path of the host.
                cookie.setVersion(0);
                cookie.setPath("/");
                getCookieStore().add(uri, cookie);
            }
        }
        return super.get(uri, requestHeaders);
    }
}
