/*
 * Checks that a Welcome_Screen_URL page is shown in a modal over the ready main screen until the
 * page's confirm button is pressed through the app's JavaScript interface. Confirming closes the
 * modal and gives OneSignal privacy consent. On a later launch with the same configuration, the
 * modal stays hidden.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;

import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FWelcomeScreen;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {
    /**
     * The config includes an Alerts tab, so the alerts settings are built beneath the welcome
     * page.
     */
    static final String CONFIG = "{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\","
            + " \"Welcome_Screen_URL\": \"https://landaria.example/welcome-page\"},"
            + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
            + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}, {\"Type\": \"Alerts\"}]}}";

    @Test
    public void welcomePageShowsUntilConfirmedThenStartsTheLibrariesAndNeverShowsAgain() throws Exception {
        Device.launch(CONFIG);
        AMain main = Device.follow(AMain.class);
        View modal = main.findViewById(R.id.f_welcome_screen_container);
        // Both the visible container and the attached fragment are needed, since the fragment is
        // read next.
        Device.waitFor("the welcome page", () -> modal.getVisibility() == View.VISIBLE
                && main.getFragmentManager().findFragmentById(R.id.f_welcome_screen_container) != null);
        Fragment welcome = main.getFragmentManager().findFragmentById(R.id.f_welcome_screen_container);
        assertTrue(welcome instanceof FWelcomeScreen);
        assertEquals("https://landaria.example/welcome-page", shadowOf(Device.webView(welcome)).getLastLoadedUrl());
        // The main screen is ready beneath it, alerts settings included, and gives no push consent yet.
        Device.waitFor("the alerts settings", () -> main.findViewById(R.id.alerts_settings_receive_push_toggle) != null);
        // The modal must cover both the tab content and the tab bar.
        assertTrue(Device.drawnAbove(modal, main.findViewById(R.id.tabbar_content_first)));
        assertTrue(Device.drawnAbove(modal, main.findViewById(R.id.tab_bar_inner_container)));
        // Push consent must still be withheld while the welcome page is open.
        assertFalse(OneSignal.userProvidedPrivacyConsent());

        // The page's confirm button calls the app's JavaScript interface.
        Object confirm = shadowOf(Device.webView(welcome)).getJavascriptInterface("mlConfirmButton");
        // performClick is found by reflection on the interface object's runtime class.
        // setAccessible lets the call through whatever that class's access is.
        Method performClick = confirm.getClass().getMethod("performClick");
        performClick.setAccessible(true);
        performClick.invoke(confirm);
        Device.waitFor("the welcome page to close", () -> modal.getVisibility() == View.GONE);
        // Confirming gives OneSignal the privacy consent.
        assertTrue(OneSignal.userProvidedPrivacyConsent());

        // Launching again with the same config must not bring the welcome page back, so the
        // confirmation has to outlast the first launch.
        Device.launch(CONFIG);
        AMain again = Device.follow(AMain.class);
        Device.firstTab(again);
        assertEquals(View.GONE, again.findViewById(R.id.f_welcome_screen_container).getVisibility());
    }
}
