/*
 * Robolectric tests of code injection into web pages. The first config lists a CSS item for URLs
 * matching /shop/ and a JS item for /blog/. Calling onPageFinished on the first tab's web view
 * client with each URL must evaluate JavaScript that adds a stylesheet link or a script element
 * with the item's URL. A page matching neither pattern, or any page once Enable_Injecting is
 * false, must instead end with the HtmlViewer.showHTML call.
 */
package com.landaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.webview.SlideWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeInjectionTest {
    @Test
    public void matchingPagesGetTheItemsStylesheetOrScript() {
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Code_Injecting\": {\"Code_Injecting_Items\": ["
                + " {\"Type\": \"css\", \"Code_Url\": \"https://cdn.landaria.example/shop.css\", \"Regex\": \"/shop/\"},"
                + " {\"Type\": \"js\", \"Code_Url\": \"https://cdn.landaria.example/blog.js\", \"Regex\": \"/blog/\"}]},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}");
        Fragment home = Device.firstTab(Device.follow(AMain.class));
        SlideWebView view = Device.webView(home);

        Device.client(home).onPageFinished(view, "https://landaria.example/shop/cart");
        // Only the last evaluated script is read, so the injection must be the final script run
        // for a matching page.
        String css = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(css.contains("'stylesheet'") && css.contains("https://cdn.landaria.example/shop.css"));

        Device.client(home).onPageFinished(view, "https://landaria.example/blog/post");
        String js = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(js.contains("createElement('script')") && js.contains("https://cdn.landaria.example/blog.js"));

        Device.client(home).onPageFinished(view, "https://landaria.example/about/");
        // /about/ matches neither regex, so the last script is the page-HTML hand-off to the
        // HtmlViewer bridge.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("HtmlViewer.showHTML"));
    }

    @Test
    public void injectingCanBeTurnedOff() {
        // The single item has no Regex, yet with injecting turned off a blog page must still end
        // with the showHTML script.
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Code_Injecting\": {\"Enable_Injecting\": false, \"Code_Injecting_Items\": ["
                + " {\"Type\": \"js\", \"Code_Url\": \"https://cdn.landaria.example/all.js\"}]},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}");
        Fragment home = Device.firstTab(Device.follow(AMain.class));
        Device.client(home).onPageFinished(Device.webView(home), "https://landaria.example/blog/post");
        assertTrue(shadowOf(Device.webView(home)).getLastEvaluatedJavascript().contains("HtmlViewer.showHTML"));
    }
}
