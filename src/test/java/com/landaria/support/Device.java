package com.landaria.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.landaria.R;
import com.landaria.webview.SlideWebView;
import com.sun.net.httpserver.HttpServer;

import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.activities.base.ALauncherBase;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.ws.utils.UFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The device's part in the tests: runs the main looper while the app's background work finishes,
 * and starts the activities the app asked for.
 */
public final class Device {
    private Device() {
    }

    /**
     * Starts the app's launcher as the system does in a new process: the app's static state from
     * an earlier test is cleared first.
     */
    public static ALauncher launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), ALauncher.class));
    }

    /** Starts the launcher with the given intent, as the system does in a new process. */
    public static ALauncher launch(Intent intent) {
        // Static fields outlive a test in the same JVM, so each one is reset here to stand for a
        // new process.
        UFile.WORKING_DIR = null;
        ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE = null;
        ALauncherBase.CONFIGURATION_SERVER_URL_OVERRIDE = null;
        HLoginState.setLastKnownStateOfLogin(false);
        FTabAlerts.isSwitchMove = false;
        try {
            // The field is cleared directly, without calling its setter.
            Field user = HUser.class.getDeclaredField("mMlPluginUserIdentifier");
            user.setAccessible(true);
            user.set(HUser.instance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(ALauncher.class, intent).setup().get();
    }

    /**
     * Starts the launcher with the given config in place of the bundled one: it is served from
     * 127.0.0.1 and handed over as the launch's Remote_Configuration_URL extra.
     */
    public static ALauncher launch(String config) {
        return launch(config, new Intent(RuntimeEnvironment.getApplication(), ALauncher.class));
    }

    public static ALauncher launch(String config, Intent intent) {
        try {
            final byte[] body = config.getBytes("UTF-8");
            // Port 0 lets the system pick a free port, so repeated launches don't clash.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/appConfig.json", exchange -> {
                // The length is in UTF-8 bytes, not characters, so non-ASCII configs are sent
                // whole.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            // The port is read back after start(), since 0 only asked for any free one.
            return launch(intent.putExtra("Remote_Configuration_URL",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/appConfig.json"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first tab's page, once the main screen has made it. */
    public static Fragment firstTab(AMain main) {
        waitFor("the first tab", () -> main.getFragmentManager().findFragmentById(R.id.tabbar_content_first) != null);
        return main.getFragmentManager().findFragmentById(R.id.tabbar_content_first);
    }

    /** The web view of a web page fragment. */
    public static SlideWebView webView(Fragment fragment) {
        return (SlideWebView) fragment.getView().findViewById(R.id.webview);
    }

    /** The web view client the app gave that web view. */
    public static WebViewClient client(Fragment fragment) {
        return shadowOf(webView(fragment)).getWebViewClient();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Ten seconds of wall-clock time, not device time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
                // The app's delayed posts run as the device's clock moves on with real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                // The real sleep gives background threads time to finish their work.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One last idle runs whatever became due by the time the condition held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether top is drawn above below: it comes later among the children of their nearest common parent. */
    public static boolean drawnAbove(View top, View below) {
        java.util.List<View> topChain = new java.util.ArrayList<>();
        // This holds top and each of its ancestors, top first.
        for (View v = top; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) topChain.add(v);
        for (View v = below; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            int i = topChain.indexOf(parent);
            // An index of 0 means top contains below; walking on then compares top with itself and
            // gives false.
            if (i > 0) return parent.indexOfChild(topChain.get(i - 1)) > parent.indexOfChild(v);
        }
        // There is no common parent.
        return false;
    }

    /** The next activity the app started, or null. */
    public static Intent nextStartedActivity() {
        // Each call takes one intent from the queue, so no intent is returned twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class and starts it. */
    public static <T extends Activity> T follow(final Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, started(cls)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the app to start an activity of the given class and gives its intent. */
    public static Intent started(final Class<? extends Activity> cls) {
        final Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName() + " to be started", () -> {
            Intent next = nextStartedActivity();
            // Intents for other classes, or with no component, are taken off the queue and lost to
            // later calls.
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName()))) {
                next = nextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }
}
