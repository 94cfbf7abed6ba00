/*
 * Bridges OkHttp's cookie jar to the WebView CookieManager, so HTTP clients and web views share
 * one cookie store. Cookies from responses are written into CookieManager under the request URL,
 * and requests read back the cookie header CookieManager holds for their URL. The static helpers
 * turn cookie acceptance on, flush cookies to storage and wipe them all.
 */
package com.landaria.webview.cookies;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Lets OkHttp requests carry the web views' cookies and keeps the cookies they receive there.
 */
public class HCookies implements CookieJar {

    public static void enable(Context ctx) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public static void sync() {
        CookieManager.getInstance().flush();
    }

    public static void clearAll() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String header = CookieManager.getInstance().getCookie(url.toString());
        if (header != null) {
            // getCookie returns name=value pairs joined by semicolons, so each trimmed pair is
            // parsed on its own against the request URL, and pairs Cookie.parse rejects are
            // dropped.
            for (String pair : header.split(";")) {
                Cookie cookie = Cookie.parse(url, pair.trim());
                if (cookie != null) cookies.add(cookie);
            }
        }
        return cookies;
    }
}
