/*
 * Checks that a launch after a crash passes over the remote config cached by an earlier launch.
 * The mock server answers in order. The first response is the remote config used by the first
 * launch. The second response is the newer config that is downloaded after the crash. An uncaught
 * exception on a plain thread stands for the crash between the two launches. The first tab's URL
 * tells which config each launch ended up using.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;

import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FTabWebview;
import com.landaria.ws.utils.UPersistent;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashRecoveryTest {
    /**
     * A new server comes with each test instance, and stopServer shuts it down after every test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void startAfterACrashSkipsTheCachedRemoteConfig() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"General\": {\"Main_Page_URL\": \"https://remote.example/\"},"
                + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://remote.example/\"}]}}"));
        // The newer config names a different main page. Because the second launch still shows the
        // bundled page, the newer download is not applied during that launch.
        server.enqueue(new MockResponse().setBody("{\"General\": {\"Main_Page_URL\": \"https://newer.example/\"}}"));
        // Storing the server's URL under this key points the launcher at the mock server instead
        // of its usual remote address.
        UPersistent.setString(RuntimeEnvironment.getApplication(), server.url("/config.json").toString(), "overridden_remote_url");
        Device.launch();
        assertEquals("https://remote.example/", firstTabUrl(Device.follow(AMain.class)));

        // The exception escapes the thread uncaught, so it reaches the process's default handler.
        // join makes sure the crash has happened before the second launch.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        crashing.join();

        // The cached remote config is passed over: the bundled one is used while the newer one downloads.
        Device.launch();
        assertEquals("https://landaria.example/", firstTabUrl(Device.follow(AMain.class)));
    }

    /**
     * The tab fragments appear only after the main screen has set itself up, so the helper waits
     * for the first one before reading its URL.
     */
    private static String firstTabUrl(AMain main) {
        Device.waitFor("the first tab", () -> main.getFragmentManager().findFragmentById(R.id.tabbar_content_first) != null);
        return ((FTabWebview) main.getFragmentManager().findFragmentById(R.id.tabbar_content_first)).getUrlForTab();
    }
}
