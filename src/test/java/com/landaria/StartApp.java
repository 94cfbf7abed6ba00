package com.landaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaria.support.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app on the Robolectric device, not a test: `mvn -B test -Dtest=StartApp [-Dconfig=FILE]`.
 * Starts ALauncher (with FILE served from 127.0.0.1 as its Remote_Configuration_URL launch extra,
 * else the bundled config), lets the launcher hand over, plays the web engine's part (each page the
 * app asked a web view to load is reported loaded through the app's own WebChromeClient and
 * WebViewClient, so the splash completes), prints the activity on screen and its texts and saves the
 * screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String config = System.getProperty("config");
        // An empty -Dconfig counts as absent and the bundled config is used.
        Activity screen = config != null && !config.isEmpty()
                ? Device.launch(new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8))
                : Device.launch();
        // Polls for up to 10 s, every 50 ms, for the launcher to start its next activity.
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Device.waitFor("the looper", () -> true);
            Thread.sleep(50);
            next = Device.nextStartedActivity();
        }
        // With no started activity, or one without a component, the launcher's own screen is the
        // one printed and saved.
        if (next != null && next.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The next activity is built from the started intent itself, so it receives the same
            // extras.
            screen = Robolectric.buildActivity(cls, next).setup().visible().get();
            Map<WebView, String> reported = new HashMap<>();
            // Stops after 10 quiet rounds in a row, or after 100 rounds at most, so pages that
            // keep loading cannot hold the run forever.
            for (int quiet = 0, i = 0; quiet < 10 && i < 100; i++) {
                Device.waitFor("the looper", () -> true);
                // Any newly reported page resets the quiet count.
                quiet = reportPagesLoaded(screen.getWindow().getDecorView(), reported) ? 0 : quiet + 1;
                Thread.sleep(100);
            }
        }
        System.out.println("On screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // A window that has not been laid out has width or height 0, which createBitmap rejects,
        // so the bitmap is at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    /** Reports each page newly asked of a web view as loaded; true if there was one. */
    private static boolean reportPagesLoaded(View view, Map<WebView, String> reported) {
        boolean any = false;
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            // put returns the previous url, so a web view is reported again only when it was asked
            // for a different url. The same url loaded twice in a row is reported once.
            if (url != null && !url.equals(reported.put(web, url))) {
                // Either client may be unset on a web view the app has not configured.
                if (shadowOf(web).getWebChromeClient() != null) shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
                if (shadowOf(web).getWebViewClient() != null) shadowOf(web).getWebViewClient().onPageFinished(web, url);
                any = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // |= is used instead of || so that every child is still visited after one reports.
                any |= reportPagesLoaded(((ViewGroup) view).getChildAt(i), reported);
            }
        }
        return any;
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
