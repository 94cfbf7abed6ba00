/*
 * Plays OneSignal's part for the app's push code under Robolectric. receive builds a received
 * result and hands it to the app's SlideNotificationExtenderService, and tap builds an opened
 * result for SlideNotificationOpenedHandler. openAlertsTab launches the app with CONFIG and clicks
 * its second tab; the other push tests share these helpers. Its own tests check that a received
 * push is stored in Realm. They also check that a tapped push goes through the launcher to either
 * its URL or the alerts tab.
 */
package com.landaria.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;

import com.landaria.R;

import com.landaria.support.Device;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.ws.entities.notifications.ENotificationItem;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push service's part is played by calling the app's OneSignal extender and opened handler. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The config served to each launch: two push tags, one needing a login, and a tab bar whose
     * second item is Alerts, which openAlertsTab clicks by index.
     */
    static final String CONFIG = "{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
            + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
            + " \"Push_Notifications\": {\"Tags\": [{\"Id\": \"news\", \"Requires_Login\": false, \"Label\": {\"en\": \"News\"}},"
            + " {\"Id\": \"members\", \"Requires_Login\": true, \"Label\": {\"en\": \"Members\"}}]},"
            + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}, {\"Type\": \"Alerts\"}]}}";

    /** A push as OneSignal hands it to the app's extender service. */
    public static boolean receive(String id, String title, String body, String url, String largeIcon, long sentMillis) throws Exception {
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = new OSNotificationPayload();
        received.payload.notificationID = id;
        received.payload.title = title;
        received.payload.body = body;
        received.payload.largeIcon = largeIcon;
        // The URL travels under the url key of additionalData; with no URL an empty object is
        // given rather than null.
        received.payload.additionalData = url == null ? new JSONObject() : new JSONObject().put("url", url);
        // The sent time goes in the raw payload in milliseconds; receivedPushIsStored shows it is
        // stored in seconds.
        received.payload.rawPayload = new JSONObject().put("google.sent_time", sentMillis).toString();
        // A new service is built and created for each push, and its return value is handed back to
        // the caller.
        SlideNotificationExtenderService service = Robolectric.buildService(SlideNotificationExtenderService.class).create().get();
        return service.onNotificationProcessing(received);
    }

    /** Starts the app with CONFIG and taps its alerts tab once the given page of it exists. */
    static AMain openAlertsTab(int pageViewId) {
        // Each call starts the app anew, so a test that calls it twice gets a second main screen,
        // as after a restart.
        Device.launch(CONFIG);
        AMain main = Device.follow(AMain.class);
        Device.waitFor("the alerts page", () -> main.findViewById(pageViewId) != null);
        ((ViewGroup) main.findViewById(R.id.tab_bar_inner_container)).getChildAt(1).performClick();
        return main;
    }

    static Intent tap(String url) throws Exception {
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = new OSNotification();
        opened.notification.payload = new OSNotificationPayload();
        // additionalData is filled as in receive, with the url key or an empty object.
        opened.notification.payload.additionalData = url == null ? new JSONObject() : new JSONObject().put("url", url);
        new SlideNotificationOpenedHandler(RuntimeEnvironment.getApplication()).notificationOpened(opened);
        // Gives the activity intent the handler started, or null if it started none.
        return Device.nextStartedActivity();
    }

    @Test
    public void receivedPushIsStored() throws Exception {
        // The test expects onNotificationProcessing to give false for this push, and the query
        // below expects exactly one stored row.
        assertFalse(receive("n1", "Sale", "Half price today", "https://landaria.example/sale", null, 1500000000123L));

        RealmResults<ENotificationItem> stored = Realm.getInstance(new RealmConfiguration.Builder().build())
                .where(ENotificationItem.class).findAll();
        assertEquals(1, stored.size());
        assertEquals("Sale", stored.get(0).getTitle());
        assertEquals("Half price today", stored.get(0).getDescription());
        assertEquals("https://landaria.example/sale", stored.get(0).getUrl());
        // 1500000000123 ms becomes 1500000000, so the stored time is in whole seconds with the
        // milliseconds dropped.
        assertEquals(1500000000L, (long) stored.get(0).getTimeStampReceived());
    }

    @Test
    public void tappedPushOpensItsUrlOnceInANewScreen() throws Exception {
        // Tapping does not open the link directly; it starts ALauncher with the fromNotification
        // flag set.
        Intent launch = tap("https://landaria.example/sale");
        assertEquals(ALauncher.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("fromNotification", false));

        // That intent, with the push's data, is handed to a new launch, as the system would pass
        // it on.
        Device.launch(CONFIG, launch);
        Device.follow(AMain.class);
        Intent link = Device.nextStartedActivity();
        assertEquals(ALink.class.getName(), link.getComponent().getClassName());
        assertEquals("https://landaria.example/sale", link.getStringExtra("url"));
        // No second activity may follow, so the URL is opened only once.
        assertNull(Device.nextStartedActivity());
    }

    @Test
    public void tappedPushWithoutUrlShowsTheAlertsTabOfANewOrTheOpenMainScreen() throws Exception {
        // With no URL and no main screen open, the launch must end on a new AMain showing the
        // alerts tab.
        Device.launch(CONFIG, tap(null));
        AMain main = Device.follow(AMain.class);
        Device.waitFor("the alerts tab", () -> main.getHTabs().getCurrentSelectedTab() == TTabItems.ALERTS);

        // Moving to the first tab beforehand makes the later return to ALERTS observable.
        main.getHTabs().jumpToFirstTab();
        Device.launch(CONFIG, tap(null));
        Intent[] handed = new Intent[1];
        // The launcher's start of AMain is polled for; the array lets the lambda pass the intent
        // out.
        Device.waitFor("the launcher to hand the push on", () -> (handed[0] = Device.nextStartedActivity()) != null);
        assertEquals(AMain.class.getName(), handed[0].getComponent().getClassName());
        // The open main screen, being single-task, is handed the intent.
        new Instrumentation().callActivityOnNewIntent(main, handed[0]);
        // The screen that was already open, not a new one, must switch back to the alerts tab.
        Device.waitFor("the alerts tab", () -> main.getHTabs().getCurrentSelectedTab() == TTabItems.ALERTS);
    }
}
