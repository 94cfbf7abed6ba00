/*
 * Checks the separate link screen opened for external links and for apps without tabs. In the
 * first case, with the navigation flags on, an external link from the home tab opens the link
 * screen with back, share and browser-back buttons. Sharing uses the link the screen was opened
 * with. With no tab items, the launcher opens the main page in the link screen, with no share
 * button, and the splash stays over it until the page finishes loading. Back while the splash
 * waits on an unanswering site server closes the screen.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.landaria.support.Device;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkScreenTest {
    /**
     * Shared navigation block: a back button bar, a share button, and external links opened in the
     * app on a new screen. The first two tests build their configs around it.
     */
    private static final String NAVIGATION = "\"Navigation\": {\"Android_Back_Button_Bar\": true, \"Share_Button\": true,"
            + " \"Open_External_Links_In_App\": true, \"Open_External_Links_In_A_New_Screen\": true}";

    @Test
    public void linkScreenShowsBackShareAndBrowserNavigationOnExternalPages() {
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"}, " + NAVIGATION + ","
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}");
        Fragment home = Device.firstTab(Device.follow(AMain.class));
        // With Open_External_Links_In_A_New_Screen set, this external link starts ALink instead of
        // the browser.
        Device.client(home).shouldOverrideUrlLoading(Device.webView(home), "https://other.example/story");
        ALink link = Device.follow(ALink.class);
        Fragment page = linkPage(link);

        assertEquals(View.VISIBLE, link.findViewById(R.id.app_footer_back_btn).getVisibility());
        assertEquals(View.VISIBLE, link.findViewById(R.id.app_footer_share_btn).getVisibility());
        assertEquals(View.VISIBLE, link.findViewById(R.id.app_footer_browser_nav_back).getVisibility());
        // Once the page moves to the main host, the browser-back button is hidden. It shows only
        // while the page is external.
        Device.client(page).onPageStarted(Device.webView(page), "https://landaria.example/inside", null);
        assertEquals(View.GONE, link.findViewById(R.id.app_footer_browser_nav_back).getVisibility());

        // The shared text still holds the external URL the screen was opened with, even though the
        // page has since started loading an internal one.
        link.findViewById(R.id.app_footer_share_btn).performClick();
        Intent chooser = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://other.example/story"));
    }

    /**
     * An empty Items list makes the launcher go straight to ALink, with no AMain in between.
     */
    @Test
    public void appWithoutTabsOpensItsMainPageWithoutShareButtonUnderTheSplashUntilLoaded() {
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"}, " + NAVIGATION + ","
                + " \"Tab_Menu\": {\"Items\": []}}");
        ALink link = Device.follow(ALink.class);
        Fragment page = linkPage(link);
        assertEquals(View.GONE, link.findViewById(R.id.app_footer_share_btn).getVisibility());
        assertEquals("https://landaria.example/", shadowOf(Device.webView(page)).getLastLoadedUrl());

        // The splash covers the main page until it has loaded.
        assertEquals(View.VISIBLE, link.findViewById(R.id.a_link_splashscreen_frag_container).getVisibility());
        // The splash hides after the main page reports finished, and not at once, so the test
        // waits for it.
        Device.client(page).onPageFinished(Device.webView(page), "https://landaria.example/");
        Device.waitFor("the splash to close", () -> link.findViewById(R.id.a_link_splashscreen_frag_container).getVisibility() == View.GONE);
    }

    @Test
    public void backWhileTheSplashWaitsForTheSiteLeavesTheApp() throws Exception {
        // Nothing is enqueued, so any request to this server stays pending and the splash keeps
        // waiting for the site.
        MockWebServer site = new MockWebServer(); // it does not answer yet
        site.start();
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\", \"Remote_Server_Available\": true,"
                + " \"Remote_Server_Root_URL\": \"" + site.url("/") + "\"}, \"Tab_Menu\": {\"Items\": []}}");
        ALink link = Device.follow(ALink.class);
        link.onBackPressed();
        assertTrue(link.isFinishing());
        site.shutdown();
    }

    /**
     * The link page's fragment is added after the screen starts, so the helper waits for the
     * container to hold one. It is package-private, so other tests in the package can use it too.
     */
    static Fragment linkPage(ALink link) {
        Device.waitFor("the link page", () -> link.getFragmentManager().findFragmentById(R.id.a_link_fragment_container) != null);
        return link.getFragmentManager().findFragmentById(R.id.a_link_fragment_container);
    }
}
