package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.landaria.support.Device;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.webview.SlideWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedirectTest {
    @Test
    public void firstMatchingRedirectSharesOpensAnAlertsPageOrOpensItsUrl() {
        // The catch-all entry comes last so that each earlier, narrower Regex gets its chance. The
        // alerts tab is the second of three tabs, so its content lives in tabbar_content_second.
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Redirect\": {\"Redirect_Items\": ["
                + " {\"Regex\": \"app://share.*\", \"Type\": \"share\"},"
                + " {\"Regex\": \"app://alerts/settings.*\", \"Type\": \"alerts_settings\"},"
                + " {\"Regex\": \"app://open.*\", \"Type\": \"url\"},"
                + " {\"Regex\": \"app://.*\", \"Type\": \"alerts_pushes\"}]},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}, {\"Type\": \"Alerts\"},"
                + " {\"URL\": \"https://landaria.example/more/\"}]}}"); // the alerts tab need not be the last
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);
        WebViewClient client = Device.client(home);
        SlideWebView view = Device.webView(home);

        assertTrue(client.shouldOverrideUrlLoading(view, "app://share?url=https%3A%2F%2Flandaria.example%2Fp&text=Look"));
        Intent share = Device.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look https://landaria.example/p", share.getStringExtra(Intent.EXTRA_TEXT));

        // The alerts fragment must exist before the redirect, since it is looked up and cast right
        // after.
        Device.waitFor("the alerts tab", () -> main.getFragmentManager().findFragmentById(R.id.tabbar_content_second) != null);
        assertTrue(client.shouldOverrideUrlLoading(view, "app://alerts/settings"));
        assertEquals(TTabItems.ALERTS, main.getHTabs().getCurrentSelectedTab());
        FTabAlerts alerts = (FTabAlerts) main.getFragmentManager().findFragmentById(R.id.tabbar_content_second);
        // alerts_settings selects page 2 of the alerts view pager.
        assertEquals(2, alerts.getViewPager().getCurrentItem());
        // Another alerts redirect while the alerts tab is current keeps it shown.
        assertTrue(client.shouldOverrideUrlLoading(view, "app://alerts"));
        assertEquals(0, alerts.getViewPager().getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabbar_content_second).getVisibility());

        // The url parameter is decoded and passed to ALink as its "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(view, "app://open?url=https%3A%2F%2Flandaria.example%2Fdeal"));
        Intent link = Device.nextStartedActivity();
        assertEquals(ALink.class.getName(), link.getComponent().getClassName());
        assertEquals("https://landaria.example/deal", link.getStringExtra("url"));
        // A query with a stray percent sign still leads somewhere: its parameters are unreadable.
        assertTrue(client.shouldOverrideUrlLoading(view, "app://open?url=100%"));
        // ALink still starts, although "100%" cannot be decoded.
        assertEquals(ALink.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
    }
}
