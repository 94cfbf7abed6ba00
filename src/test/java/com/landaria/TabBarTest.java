/*
 * Checks the tab bar. With the bundled configuration it shows the Home, News and Alerts tabs.
 * Clicking an item switches which tab content is visible, and clicking the current tab sends it
 * back to its root URL. With a custom config, an item is highlighted only while its page is at the
 * tab's root, and the bar slides away on scroll. Icons come either from an image URL, downloaded
 * and cached, or from a glyph drawn in the icon font.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaria.cache.HRemoteImageCache;
import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fonts.TFont;
import com.landaria.ui.fragments.FTabWebview;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UMisc;
import com.landaria.webview.SlideWebView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
    @Test
    public void tabBarShowsTheConfiguredTabsSwitchesContentAndTakesTheCurrentTabBackToItsRoot() {
        // Launching without arguments uses the bundled configuration.
        Device.launch();
        AMain main = Device.follow(AMain.class);
        // The test waits until the second tab's content exists, so every tab fragment has been
        // created.
        Device.waitFor("the tab contents", () -> main.getFragmentManager().findFragmentById(R.id.tabbar_content_second) != null);

        ViewGroup items = main.findViewById(R.id.tab_bar_inner_container);
        assertEquals("Home", ((TextView) items.getChildAt(0).findViewById(R.id.tab_bar_item_label)).getText().toString());
        assertEquals("News", ((TextView) items.getChildAt(1).findViewById(R.id.tab_bar_item_label)).getText().toString());
        assertEquals("Alerts", ((TextView) items.getChildAt(2).findViewById(R.id.tab_bar_item_label)).getText().toString());
        TextView homeIcon = items.getChildAt(0).findViewById(R.id.tab_bar_item_icon_tv);
        // The home icon is a text glyph from the fahome string resource, drawn with the Font
        // Awesome typeface rather than as an image.
        assertEquals(main.getString(R.string.fahome), homeIcon.getText().toString());
        assertEquals(TFont.ICON_FONT_AWESOME.getTypeface(main), homeIcon.getTypeface());

        items.getChildAt(1).performClick();
        // The condition is always true, so this only lets pending main-thread work run before the
        // checks.
        Device.waitFor("the switch", () -> true);
        assertEquals(TTabItems.SECOND, main.getHTabs().getCurrentSelectedTab());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabbar_content_second).getVisibility());
        // The tab left behind is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tabbar_content_first).getVisibility());

        FTabWebview news = (FTabWebview) main.getFragmentManager().findFragmentById(R.id.tabbar_content_second);
        SlideWebView newsView = Device.webView(news);
        // The tab is moved off its root page, then its already-selected item is clicked again.
        // That must load the tab's configured URL once more.
        newsView.loadUrl("https://landaria.example/news/a-story");
        items.getChildAt(1).performClick();
        Device.waitFor("the reload", () -> true);
        assertEquals("https://landaria.example/news/", shadowOf(newsView).getLastLoadedUrl());
    }

    @Test
    public void tabIsHighlightedOnlyAtItsRootAndTheBarHidesOnScroll() {
        // Auto_Hide_Tab_Menu_On_Scroll is turned on for the scroll check at the end.
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
                + " \"Tab_Menu\": {\"Show_Tab_Menu\": true, \"Auto_Hide_Tab_Menu_On_Scroll\": true,"
                + " \"Items\": [{\"URL\": \"https://landaria.example/\"}, {\"URL\": \"https://landaria.example/news/\"}]}}");
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);
        View homeItem = ((ViewGroup) main.findViewById(R.id.tab_bar_inner_container)).getChildAt(0);
        // The home item starts highlighted, because its page is at the tab's root.
        assertTrue(homeItem.isActivated());
        // Each web tab's page is asked for, though the splash does not wait for them.
        assertEquals("https://landaria.example/", shadowOf(Device.webView(home)).getLastLoadedUrl());
        ((ViewGroup) main.findViewById(R.id.tab_bar_inner_container)).getChildAt(1).performClick();
        Device.waitFor("the news page", () -> main.getFragmentManager().findFragmentById(R.id.tabbar_content_second) != null
                && main.getFragmentManager().findFragmentById(R.id.tabbar_content_second).getView() != null);
        assertEquals("https://landaria.example/news/",
                shadowOf(Device.webView(main.getFragmentManager().findFragmentById(R.id.tabbar_content_second))).getLastLoadedUrl());
        // Clicking home makes it the current tab again before its page changes are reported.
        homeItem.performClick();

        // A page below the root clears the highlight, and the root URL restores it.
        Device.client(home).onPageStarted(Device.webView(home), "https://landaria.example/deeper/page", null);
        assertFalse(homeItem.isActivated());
        Device.client(home).onPageStarted(Device.webView(home), "https://landaria.example/", null);
        assertTrue(homeItem.isActivated());

        // The bar is the inner container's parent, and its top margin is what moves.
        View bar = (View) main.findViewById(R.id.tab_bar_inner_container).getParent();
        int shownTop = ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin;
        assertTrue(bar.getHeight() > 0);
        main.onWebViewVerticalScrolled(10000);
        // The scroll of 10000 exceeds the bar height, so the margin grows by exactly the bar's
        // height. For example, a shown top of 0 and a height of 56 give 56.
        assertEquals(shownTop + bar.getHeight(), ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin);
    }

    @Test
    public void tabIconsFromAnUrlOrAGlyph() throws Exception {
        // A local server returns one PNG from the app's own resources as the first tab's icon.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_close_grey_24dp.png")))));
        server.start();
        String icon = server.url("/home.png").toString();
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Tab_Menu\": {\"Show_Tab_Menu\": true, \"Items\": [{\"URL\": \"https://landaria.example/\", \"Icon_URL\": \"" + icon + "\"},"
                + " {\"URL\": \"https://landaria.example/news/\", \"Icon_Font\": \"\u2605\"}]}}");
        AMain main = Device.follow(AMain.class);
        Device.firstTab(main);
        // The cache file is named by the MD5 of the icon URL, so the test can find it without the
        // app's help.
        File cached = HRemoteImageCache.getIconFilePath(main, UMisc.md5(icon));
        Device.waitFor("the cached icon", () -> cached.exists() && cached.length() > 0);
        // This finds the first image icon view in the activity, which belongs to the first tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bar_item_icon_iv).getVisibility());
        // The server is stopped only after the icon has been cached.
        server.shutdown();

        // A glyph given as such is drawn with the icon font.
        TextView glyph = ((ViewGroup) main.findViewById(R.id.tab_bar_inner_container)).getChildAt(1).findViewById(R.id.tab_bar_item_icon_tv);
        assertEquals("\u2605", glyph.getText().toString());
        assertEquals(TFont.ICON_FONT_AWESOME.getTypeface(main), glyph.getTypeface());
    }
}
