package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.landaria.configuration_selection_screen.MConfigurationSelectionScreen;
import com.landaria.support.Device;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FTabWebview;
import com.landaria.webview.SlideWebView;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationSelectionTest {
    /** The config server: one configuration per id under /api/config/. */
    private static final Dispatcher CONFIGURATIONS = new Dispatcher() {
        // Only ids 7 and 8 are served, and each must be followed by a query string:
        // "/api/config/7?x" gets site "seven", while "/api/config/7" or "/api/config/70?x" gets
        // 404.
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String site = request.getPath().startsWith("/api/config/7?") ? "seven"
                    : request.getPath().startsWith("/api/config/8?") ? "eight" : null;
            // Each served configuration has one tab, and that tab's URL is its own main page, so
            // the first tab shows which configuration was loaded.
            return site == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(
                    "{\"General\": {\"Main_Page_URL\": \"https://" + site + ".example/\"},"
                    + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://" + site + ".example/\"}]}}");
        }
    };

    @Test
    public void pickedConfigurationIsLoadedFromTheConfigServerWhenTheLauncherStartsAgain() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(CONFIGURATIONS);
        server.start();
        ALauncher launcher = Device.launch(new Intent(RuntimeEnvironment.getApplication(), ALauncher.class)
                .putExtra("Configuration_Server_URL", "http://127.0.0.1:" + server.getPort()));
        // The modal is expected to be on right after the launcher starts with a
        // Configuration_Server_URL extra.
        assertTrue(MConfigurationSelectionScreen.instance().isModalEnabled(launcher));
        // The bundled config here has no Multi_Configuration_URL: the launcher goes on with it,
        // then the selection page is shown as the splash screen reports one.
        Device.waitFor("the bundled config's main screen", () -> Device.nextStartedActivity() != null);
        // Called directly with the selection page the splash screen would report.
        launcher.onMultiConfiguration("https://landaria.example/choose");
        View modal = launcher.findViewById(R.id.f_configuration_selection_screen_container);
        assertEquals(View.VISIBLE, modal.getVisibility());
        Fragment page = launcher.getFragmentManager().findFragmentById(R.id.f_configuration_selection_screen_container);
        assertEquals("https://landaria.example/choose", shadowOf(Device.webView(page)).getLastLoadedUrl());

        Object button = shadowOf(Device.webView(page)).getJavascriptInterface("selectConfigurationButton");
        // The interface object's class is not visible from here, so its click method is found by
        // reflection and made accessible before it is invoked.
        Method performClick = button.getClass().getMethod("performClick", String.class);
        performClick.setAccessible(true);
        // A link to another site opens in the browser. A page of another site that the modal
        // shows all the same cannot select, and back returns to the selection page.
        SlideWebView web = Device.webView(page);
        assertTrue(Device.client(page).shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals(Intent.ACTION_VIEW, Device.nextStartedActivity().getAction());
        // Two history entries leave the modal's web view on the other site's page, one step after
        // the selection page.
        shadowOf(web).pushEntryToHistory("https://landaria.example/choose");
        shadowOf(web).pushEntryToHistory("https://other.example/");
        // Id 8 is clicked while the other site's page is current, so the modal must stay open.
        performClick.invoke(button, "8");
        Device.waitFor("the click", () -> true);
        assertEquals(View.VISIBLE, modal.getVisibility());
        launcher.onBackPressed();
        // One back step leads from the other site's page to the selection page.
        assertEquals("https://landaria.example/choose", web.getUrl());
        // A deeper page under the selection page's path may select, so id 7 closes the modal.
        shadowOf(web).pushEntryToHistory("https://landaria.example/choose/more");
        performClick.invoke(button, "7");
        Device.waitFor("the modal to close", () -> modal.getVisibility() == View.GONE);
        assertFalse(MConfigurationSelectionScreen.instance().isModalEnabled(launcher));
        // Back no longer goes through the hidden modal's pages.
        launcher.onBackPressed();
        // The count is still the 1 from the first back press, so the hidden modal's web view was
        // not asked to go back again.
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // The launcher, which went on with the bundled config, starts again with the picked one.
        Device.follow(ALauncher.class);
        AMain main = Device.follow(AMain.class);
        // Id 7 is served as seven.example, which proves the picked id, not 8, was fetched.
        assertEquals("https://seven.example/", ((FTabWebview) Device.firstTab(main)).getUrlForTab());
        server.shutdown();
    }
}
