/*
 * End-to-end Robolectric test of the analytics wiring. It launches the app with a config that
 * holds a Facebook id, opens the main screen's first tab and drives its web view client. Starting
 * a page must log a page event under the FirebaseAnalytics tag, the Facebook SDK must be
 * initialized with the config's id, and a Facebook sharer URL must map to TShare.FB. Last, it
 * feeds an error page to the HtmlViewer JavaScript bridge and waits for a Crashlytics log whose
 * throwable carries the unavailable-page marker.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import com.facebook.FacebookSdk;
import com.landaria.share.TShare;
import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.webview.bridges.DOMGatheringBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void pageOpensReachAnalyticsFacebookStartsWithItsIdAndPageErrorsReachCrashReports() {
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
                + " \"Analytics\": {\"Facebook_Analytics_Id\": \"1234567890\"},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}");
        Fragment home = Device.firstTab(Device.follow(AMain.class));

        // onPageStarted is called directly, so no page has to load for the analytics event.
        Device.client(home).onPageStarted(Device.webView(home), "https://landaria.example/news/", null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("page") && log.msg.contains("https://landaria.example/news/")));

        assertTrue(FacebookSdk.isInitialized());
        assertEquals("1234567890", FacebookSdk.getApplicationId());
        assertEquals(TShare.FB, TShare.getType("https://www.facebook.com/sharer/sharer.php?u=https://landaria.example/"));

        ((DOMGatheringBridge) shadowOf(Device.webView(home)).getJavascriptInterface("HtmlViewer"))
                .showHTML("<html>net::ERR_CONNECTION_REFUSED</html>");
        Device.waitFor("the crash report", () -> ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> log.throwable != null && log.throwable.getMessage().contains("UNAVAILABLE_ERROR_PATTERN_RECOGNIZED")));
    }
}
