/*
 * Checks how a web tab routes the links it is asked about. shouldOverrideUrlLoading returns false
 * to let the WebView load a link in place. It returns true when it has handled the link itself: by
 * starting the browser, by opening the link screen, or by switching to the tab that owns the URL.
 * A separate test sets an AppConfig directly, without any launch, to trace how
 * UrlNavigationBase.isInternalUri orders its regex rules before falling back to the main host.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.landaria.config.entities.AppConfig;
import com.landaria.support.Device;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.webview.SlideWebView;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigationBase;
import com.landaria.ws.utils.UGson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void linksLoadInPlaceOpenTheBrowserOrSwitchToTheirTab() {
        Device.launch();
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);
        WebViewClient client = Device.client(home);
        SlideWebView view = Device.webView(home);

        // The same host as the main page with no owning tab: false, so the WebView loads it itself
        // and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://landaria.example/about/"));
        assertNull(Device.nextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/page"));
        Intent browser = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());

        // In the bundled config this URL belongs to the second tab. The click switches to that tab
        // and consumes the link.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://landaria.example/news/"));
        assertEquals(TTabItems.SECOND, main.getHTabs().getCurrentSelectedTab());
    }

    @Test
    public void linksOpenInANewScreenWhenTheConfigSaysSo() {
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Navigation\": {\"Open_Internal_Links_In_A_New_Screen\": true, \"Open_External_Links_In_App\": true,"
                + " \"Open_External_Links_In_A_New_Screen\": true},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}");
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);

        // With Open_Internal_Links_In_A_New_Screen, even a link on the main host opens ALink. The
        // URL goes in the url extra and its kind in url_type.
        assertTrue(Device.client(home).shouldOverrideUrlLoading(Device.webView(home), "https://landaria.example/about/"));
        Intent link = Device.nextStartedActivity();
        assertEquals(ALink.class.getName(), link.getComponent().getClassName());
        assertEquals("https://landaria.example/about/", link.getStringExtra("url"));
        assertEquals(TUrlNavigation.INTERNAL, link.getSerializableExtra("url_type"));

        assertTrue(Device.client(home).shouldOverrideUrlLoading(Device.webView(home), "https://other.example/"));
        Intent external = Device.nextStartedActivity();
        assertEquals(ALink.class.getName(), external.getComponent().getClassName());
        assertEquals(TUrlNavigation.EXTERNAL, external.getSerializableExtra("url_type"));
    }

    @Test
    public void internalOrExternalIsDecidedByTheFirstMatchingRuleThenByTheMainHost() throws Exception {
        // The rules are tried in order and the first match decides. The shop URL matches both
        // rules, so the first one, Internal false, wins. The doubled backslashes become \. in the
        // regex, which matches a literal dot.
        AppConfig.setInstance(UGson.fromJson("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Regex_Internal_External\": {\"Internal_External_Rules\": ["
                + " {\"Regex\": \"https://landaria\\\\.example/shop/.*\", \"Internal\": false},"
                + " {\"Regex\": \"https://.*\\\\.example/.*\", \"Internal\": true}]}}", AppConfig.class));

        assertFalse(UrlNavigationBase.isInternalUri(Uri.parse("https://landaria.example/shop/cart")));
        assertTrue(UrlNavigationBase.isInternalUri(Uri.parse("https://partner.example/page")));
        assertTrue(UrlNavigationBase.isInternalUri(Uri.parse("https://www.landaria.example")));
        assertFalse(UrlNavigationBase.isInternalUri(Uri.parse("https://elsewhere.org/")));
        // A mailto address at the main host is still not internal: the host check applies to web
        // URLs, and no rule matches this scheme.
        assertFalse(UrlNavigationBase.isInternalUri(Uri.parse("mailto:someone@landaria.example")));
    }
}
