/*
 * Checks modal login and how login state is detected. The login page opens in a modal over the
 * main screen on start. The injected form script reports the e-mail typed into the form through a
 * bridge. Login and logout are recognised by configured URL patterns or by messages in the page
 * text, and a logout clears the cookies and shows the modal again. Two other paths are covered: a
 * remote server's ml_username header, and a Login_Check_URL fetched on start with the page
 * cookies. HUser.instance() holds the state every test reads.
 */
package com.landaria.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.landaria.R;
import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FLogin;
import com.landaria.webview.SlideWebView;
import com.landaria.webview.bridges.DOMGatheringBridge;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String LOGIN = "\"Login\": {\"Modal_Login_Enabled\": true, \"Show_Login_On_Start\": true,"
            + " \"Login_URL\": \"https://landaria.example/login\", \"Login_Complete_Regex\": \"https://landaria\\\\.example/welcome.*\","
            + " \"Login_Complete_String_Messages\": [\"You are now logged in\"],"
            + " \"Logout_Complete_Regex\": \"https://landaria\\\\.example/bye.*\","
            + " \"Logout_Complete_String_Messages\": [\"You are now logged out\"]}";
    /**
     * The shared config shows no splash progress and has one web tab under the login settings.
     */
    private static final String CONFIG = "{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
            + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false}, " + LOGIN + ","
            + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}";

    /**
     * Each test gets its own server. It is shut down after each test, whether or not that test
     * used it.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void loginModalOnStartFormScriptReportsTheUserThenLoginAndLogoutByUrl() throws Exception {
        Device.launch(CONFIG);
        AMain main = Device.follow(AMain.class);
        View modal = main.findViewById(R.id.f_login_container);
        // The modal can be visible before the FLogin view exists, so the test waits for both.
        Device.waitFor("the login modal", () -> modal.getVisibility() == View.VISIBLE && loginPage(main) != null);
        Fragment login = loginPage(main);
        SlideWebView loginView = Device.webView(login);
        assertEquals("https://landaria.example/login", shadowOf(loginView).getLastLoadedUrl());
        // The main screen is built beneath the modal, which must then cover its content and tab
        // bar.
        Device.firstTab(main);
        Device.waitFor("the main screen", () -> main.findViewById(R.id.tab_bar_inner_container) != null);
        assertTrue(Device.drawnAbove(modal, main.findViewById(R.id.tabbar_content_first)));
        assertTrue(Device.drawnAbove(modal, main.findViewById(R.id.tab_bar_inner_container)));

        // The page submits its form: the injected script runs as the page's JavaScript would.
        Device.client(login).onPageFinished(loginView, "https://landaria.example/login");
        // After onPageFinished, the last evaluated JavaScript is the injected form script.
        // submitForm runs it in Rhino against a fake page, as a browser would.
        submitForm(shadowOf(loginView).getLastEvaluatedJavascript(),
                shadowOf(loginView).getJavascriptInterface("formSubmitSlideBridge"), "ann@landaria.example");

        // A cookie is set before login so that its removal on logout can be checked.
        CookieManager.getInstance().setCookie("https://landaria.example/", "session=abc");
        // The welcome URL matches Login_Complete_Regex, which logs the user in.
        Device.client(login).shouldOverrideUrlLoading(loginView, "https://landaria.example/welcome");
        Device.waitFor("the login", () -> HUser.instance().isLoggedIn());
        // The user id is the e-mail the form script reported.
        assertEquals("ann@landaria.example", HUser.instance().getUserId());
        assertEquals(View.GONE, modal.getVisibility());

        Fragment home = main.getFragmentManager().findFragmentById(R.id.tabbar_content_first);
        // The bye URL is caught on the home tab's client, not the login page's, and matches
        // Logout_Complete_Regex.
        Device.client(home).shouldOverrideUrlLoading(Device.webView(home), "https://landaria.example/bye");
        Device.waitFor("the logout", () -> !HUser.instance().isLoggedIn());
        assertNull(CookieManager.getInstance().getCookie("https://landaria.example/"));
        // After logout the login modal shows again.
        Device.waitFor("the login modal again", () -> modal.getVisibility() == View.VISIBLE);
    }

    @Test
    public void loginAndLogoutAreFoundInThePageText() {
        Device.launch(CONFIG);
        AMain main = Device.follow(AMain.class);
        Device.waitFor("the login page", () -> loginPage(main) != null);
        Fragment login = loginPage(main);
        // The HtmlViewer interface receives the page's HTML. Feeding it directly stands in for the
        // page's own script.
        DOMGatheringBridge page = (DOMGatheringBridge) shadowOf(Device.webView(login)).getJavascriptInterface("HtmlViewer");
        // The message matches even with text around it and a trailing full stop.
        page.showHTML("<html><body>Hello Ann. You are now logged in.</body></html>");
        Device.waitFor("the login", () -> HUser.instance().isLoggedIn());

        CookieManager.getInstance().setCookie("https://landaria.example/", "session=abc");
        // Logout by page text also clears the cookies.
        page.showHTML("<html><body>You are now logged out.</body></html>");
        Device.waitFor("the logout", () -> !HUser.instance().isLoggedIn());
        assertNull(CookieManager.getInstance().getCookie("https://landaria.example/"));
    }

    @Test
    public void serverHeaderTellsTheLoggedInUserAndTheRequestCarriesThePageCookies() throws Exception {
        // The latch holds back the server's answer until the activity has been created.
        CountDownLatch answer = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                answer.await();
                return new MockResponse().setHeader("ml_username", "ann");
            }
        });
        server.start();
        String root = server.url("/").toString();
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\", \"Remote_Server_Available\": true,"
                + " \"Remote_Server_Root_URL\": \"" + root + "\"}, \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}");
        // The site answers after the main screen is created and before it is resumed.
        ActivityController<AMain> start = Robolectric.buildActivity(AMain.class, Device.started(AMain.class)).create();
        // Main-thread work queued by create runs first, then the answer is released.
        shadowOf(Looper.getMainLooper()).idle();
        answer.countDown();
        // The loop waits until the answer posts work to the main looper, for at most 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) Thread.sleep(10);
        // Only now is the activity started and resumed, so the answer arrives between create and
        // resume.
        Fragment home = Device.firstTab(start.start().postCreate(null).resume().visible().get());
        Device.waitFor("the login", () -> HUser.instance().isLoggedIn());
        // The ml_username header value becomes the plugin user id.
        assertEquals("ann", HUser.instance().getMlPluginUserId());
        assertEquals("https://landaria.example/", shadowOf(Device.webView(home)).getLastLoadedUrl());
        // A cookie set for the server root must be sent with the request made after the page
        // finishes.
        CookieManager.getInstance().setCookie(root, "session=abc");
        Device.client(home).onPageFinished(Device.webView(home), "https://landaria.example/");
        Device.waitFor("the login", () -> HUser.instance().isLoggedIn());
        assertEquals("ann", HUser.instance().getMlPluginUserId());
        RecordedRequest last = null;
        // Every request is drained, and the last one is the request made after onPageFinished.
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) last = r;
        assertEquals("session=abc", last.getHeader("Cookie"));
    }

    @Test
    public void loginCheckUrlIsAskedOnStart() throws Exception {
        // The body contains "Logged in as", which is one of Login_Check_String_Messages.
        server.enqueue(new MockResponse().setBody("<p>Logged in as Ann</p>"));
        server.start();
        // The cookie is set before launch, so the check request can carry it.
        CookieManager.getInstance().setCookie(server.url("/").toString(), "session=abc");
        Device.launch("{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
                + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
                + " \"Login\": {\"Modal_Login_Enabled\": true, \"Login_Check_URL\": \"" + server.url("/check") + "\","
                + " \"Login_Check_String_Messages\": [\"Logged in as\"]},"
                + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}");
        Device.follow(AMain.class);
        RecordedRequest check = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/check", check.getPath());
        assertTrue(check.getHeader("Cookie").contains("session=abc"));
        // The test waits until the last known login state turns true.
        Device.waitFor("the login state", HLoginState::getLastKnownStateOfLogin);
    }

    /**
     * Returns null until the fragment in the login container is an FLogin whose view exists.
     */
    private static Fragment loginPage(AMain main) {
        Fragment page = main.getFragmentManager().findFragmentById(R.id.f_login_container);
        return page instanceof FLogin && page.getView() != null ? page : null;
    }

    /** Runs the injected script with a page whose form holds the user's e-mail, then submits it. */
    static void submitForm(String script, Object bridge, String email) {
        // Context.enter and Context.exit must pair on this thread, hence the finally.
        Context js = Context.enter();
        try {
            Scriptable page = js.initStandardObjects();
            page.put("formSubmitSlideBridge", page, Context.javaToJS(bridge, page));
            // The stubs give the script a window, a silent console and a document that keeps the
            // submit listener it registers.
            js.evaluateString(page, "var window = this; var console = {log: function() {}}; var submitted;"
                    + " var document = {addEventListener: function(type, listener) { if (type == 'submit') submitted = listener; }};", "page", 1, null);
            js.evaluateString(page, script, "injected", 1, null);
            // The captured listener gets a fake event whose form answers any selector with the
            // e-mail. The e-mail is spliced into a single-quoted literal, so it must contain no
            // single quote.
            js.evaluateString(page, "submitted({target: {querySelector: function() { return {value: '" + email + "'}; }}});", "submit", 1, null);
        } finally {
            Context.exit();
        }
    }
}
