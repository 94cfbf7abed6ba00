package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentLinkTest {
    @Test
    public void appLinksOpenTheirAppElseItsStorePage() {
        Device.launch();
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);

        assertTrue(Device.client(home).shouldOverrideUrlLoading(Device.webView(home), "twitter://user?screen_name=landaria"));
        assertEquals("market://details?id=com.twitter.android", Device.nextStartedActivity().getDataString());

        assertTrue(Device.client(home).shouldOverrideUrlLoading(Device.webView(home),
                "intent://tracks:1234#Intent;scheme=soundcloud;package=com.soundcloud.android;end"));
        assertEquals("market://details?id=com.soundcloud.android", Device.nextStartedActivity().getDataString());

        // Registering a ResolveInfo for this exact VIEW intent and Uri makes the package manager
        // report the app as installed. The same link then opens the app instead of the store.
        ResolveInfo twitterApp = new ResolveInfo();
        twitterApp.activityInfo = new ActivityInfo();
        twitterApp.activityInfo.packageName = "com.twitter.android";
        twitterApp.activityInfo.name = "Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=landaria")), twitterApp);
        assertTrue(Device.client(home).shouldOverrideUrlLoading(Device.webView(home), "twitter://user?screen_name=landaria"));
        assertEquals("twitter://user?screen_name=landaria", Device.nextStartedActivity().getDataString());
    }
}
