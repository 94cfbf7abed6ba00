/*
 * Checks a web tab's page states under a config with pull-to-refresh, the progress view, location
 * permission and a visible tab menu. The first test starts a load, which shows a spinner sized in
 * density pixels. A finish directly followed by a new start keeps the spinner up. After the page
 * finishes, its HTML is read back through the HtmlViewer bridge, and an error text in it brings up
 * the page-unavailable overlay with its e-mail and retry cards. The second test covers the
 * no-network banner, a JavaScript alert dialog, the geolocation answer, and fullscreen video that
 * removes the tab bar and its padding.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FWebViewAbstract;
import com.landaria.webview.SlideWebView;
import com.landaria.webview.bridges.DOMGatheringBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PageStatesTest {
    /**
     * Android_Pull_To_Refresh enables the swipe container. Enable_Location makes the geolocation
     * prompt answer yes. Show_Tab_Menu gives the content the bottom padding that fullscreen video
     * later removes.
     */
    private static final String CONFIG = "{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
            + " \"Navigation\": {\"Android_Pull_To_Refresh\": true, \"Enable_Progress_View\": true},"
            + " \"App_Permissions\": {\"Enable_Location\": true},"
            + " \"Tab_Menu\": {\"Show_Tab_Menu\": true, \"Items\": [{\"URL\": \"https://landaria.example/\"}]}}";

    @Test
    public void loadingSpinnerThenThePageUnavailableOverlayFoundInThePageWithItsButtons() {
        Device.launch(CONFIG);
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);
        SlideWebView view = Device.webView(home);
        View tab = home.getView();
        assertTrue(tab.findViewById(R.id.swipe_to_refresh_container).isEnabled());

        Device.client(home).onPageStarted(view, "https://landaria.example/other/", null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loading_link_container).getVisibility());
        ViewGroup.LayoutParams spinner = tab.findViewById(R.id.progress_background).getLayoutParams();
        // The spinner's width is 40 dp converted to pixels and truncated to an int. For example, a
        // density of 1.5 gives 60 px.
        assertEquals((int) (40 * main.getResources().getDisplayMetrics().density), spinner.width);
        // A redirect: the page reports itself loaded and the next one starts at once; the
        // spinner stays for the new load.
        ((FWebViewAbstract) home).onJsPageFinishDetected();
        // Waiting until the clock has passed the finish time makes the next start strictly later
        // than the finish.
        long finished = System.currentTimeMillis();
        Device.waitFor("the clock to move on", () -> System.currentTimeMillis() > finished);
        Device.client(home).onPageStarted(view, "https://landaria.example/moved/", null);
        // Running one second of the main looper lets any delayed hide run. The spinner must still
        // be visible because a newer load started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loading_link_container).getVisibility());

        Device.client(home).onPageFinished(view, "https://landaria.example/other/");
        // Finishing a page injects a script that calls HtmlViewer.showHTML. The test then calls
        // the bridge itself with page HTML that contains a network error text.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("HtmlViewer.showHTML"));
        DOMGatheringBridge bridge = (DOMGatheringBridge) shadowOf(view).getJavascriptInterface("HtmlViewer");
        bridge.showHTML("<html><body>Webpage not available net::ERR_NAME_NOT_RESOLVED</body></html>");
        View overlay = tab.findViewById(R.id.page_unavailable_overlay_content_view);
        Device.waitFor("the overlay", () -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("Landaria could not load this page.",
                ((TextView) tab.findViewById(R.id.page_unavailable_overlay_label)).getText().toString());

        tab.findViewById(R.id.page_unavailable_overlay_try_send_email_card).performClick();
        assertEquals("mailto:support@landaria.example", Device.nextStartedActivity().getDataString());
        tab.findViewById(R.id.page_unavailable_overlay_try_again_card).performClick();
        // Retry reloads the page, and the overlay goes away afterwards, not at once.
        Device.waitFor("the reload", () -> overlay.getVisibility() != View.VISIBLE);
    }

    @Test
    public void noNetworkBannerAlertDialogGeolocationAnswerAndFullscreenVideo() {
        Device.launch(CONFIG);
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);
        SlideWebView view = Device.webView(home);

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Device.client(home).onPageStarted(view, "https://landaria.example/other/", null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_banner).getVisibility());
        assertEquals(main.getString(R.string.no_network_msg_banner),
                ((TextView) main.findViewById(R.id.message_banner_text)).getText().toString());

        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // The JsResult's handler does nothing, because only the dialog's message text is checked.
        chrome.onJsAlert(view, "https://landaria.example/", "Hello from the page", new JsResult(result -> { }));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Hello from the page", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        final boolean[] allowed = new boolean[1];
        // The callback records the allow flag it is given. With Enable_Location on, the prompt
        // answers true.
        chrome.onGeolocationPermissionsShowPrompt("https://landaria.example", (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);

        View content = main.findViewById(R.id.tabbar_content_first);
        // While the tab bar shows, the first tab's content keeps bottom padding for it.
        assertTrue(content.getPaddingBottom() > 0);
        View video = new View(main);
        // The custom view becomes the first child of the tab's fullscreen container, and that
        // container becomes visible.
        chrome.onShowCustomView(video, () -> { });
        ViewGroup fullscreen = home.getView().findViewById(R.id.fullscreen);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertSame(video, fullscreen.getChildAt(0));
        // The video takes the whole height: the tab bar and the room kept for it go.
        assertEquals(View.GONE, ((View) main.findViewById(R.id.tab_bar_inner_container).getParent()).getVisibility());
        assertEquals(0, content.getPaddingBottom());
    }
}
