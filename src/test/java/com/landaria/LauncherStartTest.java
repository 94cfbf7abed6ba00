package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.a_launcher_frag_container) instanceof FSplashscreen);

        AMain main = Device.follow(AMain.class);
        Device.waitFor("the tab contents", () -> main.getFragmentManager().findFragmentById(R.id.tabbar_content_third) != null);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabbar_content_first) instanceof FTabWebview);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabbar_content_second) instanceof FTabWebview);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.tabbar_content_third) instanceof FTabAlerts);
        assertEquals("https://landaria.example/", ((FTabWebview) main.getFragmentManager().findFragmentById(R.id.tabbar_content_first)).getUrlForTab());
    }
}
