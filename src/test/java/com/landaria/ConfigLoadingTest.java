/*
 * Robolectric tests of loading the remote configuration from a MockWebServer, whose URL is stored
 * as the overridden remote config URL before each test. They check that a downloaded config is
 * applied and cached as appConfig.json. They check that a later start uses the cache, while a
 * failing background refresh leaves the applied config in place and starts nothing more. They also
 * check that a failed download with no cache, or a config of the wrong shape, shows the
 * unavailable overlay with its matching message and working retry and e-mail buttons.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.landaria.config.entities.AppConfig;
import com.landaria.support.Device;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.ALink;
import com.landaria.ws.utils.UFile;
import com.landaria.ws.utils.UPersistent;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadingTest {
    /**
     * Main_Page_URL is the value the tests read back from the url extra of the started ALink.
     */
    private static final String REMOTE_CONFIG =
            "{\"General\": {\"Main_Page_URL\": \"https://remote.example/\"}, \"Tab_Menu\": {\"Items\": []}}";

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void pointTheConfigAtTheServer() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // As the configuration selection page leaves it: the remote config comes from this URL.
        UPersistent.setString(app, server.url("/config.json").toString(), "overridden_remote_url");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void remoteConfigIsAppliedCachedAndUsedWhenTheServerFailsLater() {
        server.enqueue(new MockResponse().setBody(REMOTE_CONFIG));
        // First launch: the enqueued body is the config that gets applied and cached.
        Device.launch();
        ALink link = Device.follow(ALink.class);
        assertEquals("https://remote.example/", link.getIntent().getStringExtra("url"));
        assertTrue(new File(UFile.getStorage(app), "appConfig.json").exists());

        // The 500 comes after a one-second header delay, so the second launch goes on from the
        // cache before the refresh fails.
        server.enqueue(new MockResponse().setResponseCode(500).setHeadersDelay(1, TimeUnit.SECONDS));
        Device.launch();
        assertEquals("https://remote.example/", Device.follow(ALink.class).getIntent().getStringExtra("url"));
        // The background refresh fails: the cached config in use stays, and the launcher goes on
        // only once.
        AppConfig applied = AppConfig.instance();
        // Request 2 is the background refresh made by the second launch.
        Device.waitFor("the refresh", () -> server.getRequestCount() == 2);
        // Two more seconds give the delayed 500 time to arrive and be handled.
        long answered = System.currentTimeMillis() + 2000;
        Device.waitFor("the failed refresh", () -> System.currentTimeMillis() > answered);
        // The same instance shows that the failed refresh did not replace the applied config.
        assertSame(applied, AppConfig.instance());
        // No activity started after the failure: the launcher did not go on a second time.
        assertNull(Device.nextStartedActivity());
    }

    @Test
    public void failedDownloadWithoutCacheShowsTheOverlayWhoseButtonsRetryAndSendEmail() {
        // This test starts with no cached config, so the failed download has nothing to fall back
        // to.
        server.enqueue(new MockResponse().setResponseCode(500));
        ALauncher launcher = Device.launch();
        View overlay = launcher.findViewById(R.id.page_unavailable_overlay_content_view);
        Device.waitFor("the overlay", () -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("Landaria could not load its configuration. Something went wrong.",
                ((TextView) launcher.findViewById(R.id.page_unavailable_overlay_label)).getText().toString());

        launcher.findViewById(R.id.page_unavailable_overlay_try_send_email_card).performClick();
        Intent email = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@landaria.example", email.getDataString());

        // Enqueued before the click, so the retry's download receives a valid config.
        server.enqueue(new MockResponse().setBody(REMOTE_CONFIG));
        launcher.findViewById(R.id.page_unavailable_overlay_try_again_card).performClick();
        assertEquals("https://remote.example/", Device.follow(ALink.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void configOfTheWrongShapeIsReportedAsCorrupted() {
        // General must be an object; a string fails parsing, which must be reported as a corrupted
        // config rather than a download failure.
        server.enqueue(new MockResponse().setBody("{\"General\": \"not a section\"}"));
        ALauncher launcher = Device.launch();
        TextView label = launcher.findViewById(R.id.page_unavailable_overlay_label);
        Device.waitFor("the overlay", () -> label.isShown());
        assertEquals("Landaria could not load its configuration. The configuration is corrupted.", label.getText().toString());
    }
}
