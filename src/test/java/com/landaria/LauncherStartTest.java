/*
 * Follows a normal launch with the bundled config. The launcher first shows its splash fragment.
 * It then starts the main screen, which fills three tab containers: two web tabs and an alerts
 * tab, with the first tab on the bundled main page. The test then cuts the network and starts a
 * page load, checking that the no-network banner appears and that its text colour differs from its
 * background.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.landaria.support.Device;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FSplashscreen;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.ui.fragments.FTabWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherShowsItsSplashscreenThenTheMainScreenWithTabs() {
        ALauncher launcher = Device.launch();
        // The splash fragment is already in the launcher's container right after launch, before
        // the main screen starts.
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.a_launcher_frag_container) instanceof FSplashscreen);

        AMain main = Device.follow(AMain.class);
        // The bundled config waits for its pages, and the splash shows its progress meanwhile.
        assertEquals(View.VISIBLE, main.findViewById(R.id.splashscreen_progress_bar).getVisibility());
        // The tabs are added after the main screen starts, so the test waits for the third one,
        // which is the last to be checked.
        Device.waitFor("the tab contents", () -> main.getFragmentManager().findFragmentById(R.id.tabbar_content_third) != null);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabbar_content_first) instanceof FTabWebview);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabbar_content_second) instanceof FTabWebview);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabbar_content_third) instanceof FTabAlerts);
        FTabWebview home = (FTabWebview) main.getFragmentManager().findFragmentById(R.id.tabbar_content_first);
        assertEquals("https://landaria.example/", home.getUrlForTab());

        // Its no-network banner is drawn with text readable on its background.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Starting a page load while no network is active is what brings up the banner.
        Device.client(home).onPageStarted(Device.webView(home), "https://landaria.example/other/", null);
        View banner = main.findViewById(R.id.message_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Only inequality is checked: the text colour must not be the same as the background's
        // ColorDrawable colour.
        assertNotEquals(((ColorDrawable) banner.getBackground()).getColor(),
                ((TextView) main.findViewById(R.id.message_banner_text)).getCurrentTextColor());
    }
}
