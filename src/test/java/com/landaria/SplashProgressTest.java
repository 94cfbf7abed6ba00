/*
 * Checks that a tab marked Preload loads first in a separate preloading web view. The splash
 * progress bar then follows the tab pages' load progress, and the splash fragment is removed once
 * every page reports 100. No web engine runs, so page loads and progress are reported by hand
 * through the app's own clients.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.ProgressBar;

import com.landaria.preloading.FPreloadingWebview;
import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.webview.SlideWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashProgressTest {
    /**
     * Two tabs, and only the second (News) is marked Preload.
     */
    private static final String CONFIG = "{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
            + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\", \"Label\": {\"en\": \"Home\"}},"
            + " {\"URL\": \"https://landaria.example/news/\", \"Preload\": true, \"Label\": {\"en\": \"News\"}}]}}";

    @Test
    public void preloadedPagesLoadFirstAndTheSplashFollowsThePagesUntilItCloses() {
        Device.launch(CONFIG);
        AMain main = Device.follow(AMain.class);
        // The preloading fragment is added asynchronously, so the test waits for it.
        Device.waitFor("the preloading page", () -> main.getFragmentManager().findFragmentById(R.id.preloading_frag_container) != null);
        Fragment preloading = main.getFragmentManager().findFragmentById(R.id.preloading_frag_container);
        assertTrue(preloading instanceof FPreloadingWebview);
        // The preloading web view was asked for the News page, the only preloaded tab.
        assertEquals("https://landaria.example/news/", shadowOf(Device.webView(preloading)).getLastLoadedUrl());

        ProgressBar progress = main.findViewById(R.id.splashscreen_progress_bar);
        // Finishing the preloaded page, then bringing one of the two tab pages to 100, must leave
        // the bar strictly between 0 and 100.
        Device.client(preloading).onPageFinished(Device.webView(preloading), "https://landaria.example/news/");
        progressOf(main, R.id.tabbar_content_first, 100);
        Device.waitFor("the splash progress", () -> progress.getProgress() > 0 && progress.getProgress() < 100);

        // Once the second tab's page reaches 100 too, the splash fragment is removed.
        progressOf(main, R.id.tabbar_content_second, 100);
        Device.waitFor("the splash to close", () -> main.getFragmentManager().findFragmentById(R.id.splashscreen_frag_container) == null);
        assertNull(main.getFragmentManager().findFragmentById(R.id.splashscreen_frag_container));
    }

    /**
     * Looks up the web view of the tab shown in the given container and reports a progress value
     * through its WebChromeClient, as the web engine would.
     */
    private static void progressOf(AMain main, int tabContentId, int value) {
        SlideWebView view = Device.webView(main.getFragmentManager().findFragmentById(tabContentId));
        shadowOf(view).getWebChromeClient().onProgressChanged(view, value);
    }
}
