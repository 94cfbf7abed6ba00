/*
 * Checks share links caught by the home tab's WebViewClient. Each recognised share starts its
 * activity, shows the share overlay and logs a "sharing" analytics event. A share that arrives
 * while another is under way starts nothing, and the overlay later goes away on its own. A failed
 * share drops the overlay at once. A second test checks how TShare.getType maps a link to a share
 * type.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import com.facebook.FacebookActivity;
import com.landaria.share.TShare;
import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.webview.SlideWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void shareLinksStartTheirShareWithTheOverlayAndAnAnalyticsEvent() {
        // The splash progress is turned off, and the only tab is the main page.
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
                + " \"Analytics\": {\"Facebook_Analytics_Id\": \"1234567890\"},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}");
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);
        WebViewClient client = Device.client(home);
        SlideWebView view = Device.webView(home);
        // The overlay view is fetched once and checked after each share.
        View overlay = main.findViewById(R.id.share_overlay_content_view);

        // The started intent's data keeps the tweet parameters. "Fish%20%26%20Chips" reads back as
        // "Fish & Chips", and the nested query "?a=1&b=2" survives inside the url parameter.
        assertTrue(client.shouldOverrideUrlLoading(view,
                "https://twitter.com/intent/tweet?text=Fish%20%26%20Chips&url=https%3A%2F%2Flandaria.example%2Fp%3Fa%3D1%26b%3D2"));
        Uri tweet = Device.nextStartedActivity().getData();
        assertEquals("Fish & Chips", tweet.getQueryParameter("text"));
        assertEquals("https://landaria.example/p?a=1&b=2", tweet.getQueryParameter("url"));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The analytics event is seen through Robolectric's captured log for the FirebaseAnalytics
        // tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("sharing")));

        // A share while one is under way is swallowed.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:someone@landaria.example"));
        // The mailto link is still reported as handled (true), but no activity starts because the
        // tweet share is still under way.
        assertNull(Device.nextStartedActivity());
        // The overlay must be gone before the next share; otherwise that share would be swallowed
        // too.
        Device.waitFor("the overlay to go", () -> overlay.getVisibility() == View.GONE);

        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:someone@landaria.example?subject=Hello"));
        Intent email = Device.nextStartedActivity();
        assertEquals("mailto:someone@landaria.example", email.getDataString());
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Device.waitFor("the overlay to go", () -> overlay.getVisibility() == View.GONE);

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+3212345"));
        // A tel link opens the dialer rather than calling.
        assertEquals(Intent.ACTION_DIAL, Device.nextStartedActivity().getAction());
        Device.waitFor("the overlay to go", () -> overlay.getVisibility() == View.GONE);

        // A device grants the manifest's INTERNET permission at install.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The Facebook sharer link is handed to the Facebook SDK's own activity.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Flandaria.example%2Fp"));
        assertEquals(FacebookActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
        Device.waitFor("the overlay to go", () -> overlay.getVisibility() == View.GONE);

        // Without WhatsApp the share fails and the overlay goes at once.
        assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=Look"));
        // Nothing can take the whatsapp scheme here, so no activity starts. The overlay is GONE
        // without any wait.
        assertNull(Device.nextStartedActivity());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /**
     * A twitter.com share link on the mobile host still counts as TWITTER. A plain profile link is
     * no share and gives null.
     */
    @Test
    public void shareTypeIsFoundByLink() {
        assertEquals(TShare.TWITTER, TShare.getType("https://mobile.twitter.com/share?url=x"));
        assertEquals(TShare.WHATSAPP, TShare.getType("whatsapp://send?text=x"));
        assertEquals(TShare.EMAIL, TShare.getType("mailto:a@b.example"));
        assertEquals(TShare.PHONE, TShare.getType("tel:123"));
        assertNull(TShare.getType("https://twitter.com/landaria"));
    }
}
