/*
 * Drives the app's alerts tab under Robolectric to check its list of received pushes. Each test
 * opens the tab through PushTest.openAlertsTab and feeds pushes through PushTest.receive. It then
 * waits with Device.waitFor until the RecyclerView shows the expected rows before reading their
 * views. The first test follows one list through two pushes, row taps, a long press, clearing all,
 * a fresh push and a rebuilt page view. The second checks which stored pushes a signed-in user
 * sees.
 */
package com.landaria.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.R;
import com.landaria.loginregister.HUser;
import com.landaria.support.Device;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.activities.APushDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlertsListTest {
    @Test
    public void alertsListNewestFirstTapsLongPressClearAllAndNewPushes() throws Exception {
        AMain main = PushTest.openAlertsTab(R.id.alerts_pushes_list);
        RecyclerView list = main.findViewById(R.id.alerts_pushes_list);
        // The app clears stored pushes when it starts: these arrive while it runs.
        PushTest.receive("a", "Older", "With a link", "https://landaria.example/a", null, 1500000000000L);
        // This push is sent 100000 ms after the first, so with newest first it takes row 0 and the
        // older push row 1, as the asserts below expect.
        PushTest.receive("b", "Newer", "With an image", null, "https://img.landaria.example/b.png", 1500000100000L);
        // The rows are polled for, with the main looper run between checks, rather than counted at
        // once after receiving.
        Device.waitFor("the rows", () -> list.getChildCount() == 2);

        assertEquals("Newer", title(list, 0));
        assertEquals("Older", title(list, 1));
        // Only the push sent with a large icon has the image view in its row, so findViewById
        // gives null for the other row.
        assertNotNull(list.getChildAt(0).findViewById(R.id.list_item_push_image));
        assertNull(list.getChildAt(1).findViewById(R.id.list_item_push_image));

        // The tapped push has no URL, so it starts APushDetails, and the started intent is used to
        // build that screen so its fields can be read.
        list.getChildAt(0).performClick();
        Intent details = Device.nextStartedActivity();
        assertEquals(APushDetails.class.getName(), details.getComponent().getClassName());
        APushDetails detailsScreen = Robolectric.buildActivity(APushDetails.class, details).setup().get();
        assertEquals("Newer", text(detailsScreen.findViewById(R.id.a_push_details_title)));
        assertEquals("With an image", text(detailsScreen.findViewById(R.id.a_push_details_description)));
        // The date is formatted with the same pattern and the default time zone, so 1500000100000
        // ms is expected exactly as the details screen should show it.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(1500000100000L)),
                text(detailsScreen.findViewById(R.id.a_push_details_date)));

        // The older push carries a URL, so tapping it starts ALink with that URL as the url extra
        // instead of the details screen.
        list.getChildAt(1).performClick();
        Intent link = Device.nextStartedActivity();
        assertEquals(ALink.class.getName(), link.getComponent().getClassName());
        assertEquals("https://landaria.example/a", link.getStringExtra("url"));

        // The long press is what makes the clear-all control visible; clearing then needs the
        // dialog's positive button to be clicked as well.
        list.getChildAt(1).performLongClick();
        View clearAll = main.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_container);
        assertEquals(View.VISIBLE, clearAll.getVisibility());
        clearAll.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Device.waitFor("the empty list", () -> list.getChildCount() == 0);

        // A push that arrives after clearing must still be listed, and as the only row.
        PushTest.receive("c", "Fresh", "Just in", null, null, 1500000200000L);
        Device.waitFor("the new push", () -> list.getChildCount() == 1);
        assertEquals("Fresh", title(list, 0));

        // The page's view made again, as a pager does, lists each push once.
        Fragment page = main.getFragmentManager().findFragmentByTag("FAlertsPushes");
        // commitNow runs each transaction at once, so the fragment's view is gone and made again
        // before the adapter's count is read.
        main.getFragmentManager().beginTransaction().detach(page).commitNow();
        main.getFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.alerts_pushes_list)).getAdapter().getItemCount());
    }

    /**
     * row is a child index of the RecyclerView, so only rows that are laid out can be read.
     */
    private static String title(RecyclerView list, int row) {
        return text(list.getChildAt(row).findViewById(R.id.list_item_push_title));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if it is
     * null.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aUserSeesPushesForAllAndTheirOwnOnly() throws Exception {
        AMain main = PushTest.openAlertsTab(R.id.alerts_pushes_list);
        RecyclerView list = main.findViewById(R.id.alerts_pushes_list);

        // Pushes are stored for the user signed in when they arrive.
        HUser.instance().setMlPluginIdentifier(main, "someone-else");
        PushTest.receive("x", "Theirs", "", null, null, 1500000000000L);
        HUser.instance().setMlPluginIdentifier(main, null);
        PushTest.receive("z", "Everyone's", "", null, null, 1500000100000L);
        HUser.instance().setMlPluginIdentifier(main, "ann");
        PushTest.receive("y", "Ann's", "", null, null, 1500000200000L);

        // With ann signed in, two rows are expected, hers and the one received with no identifier,
        // newest first; the push for someone-else must not be listed.
        Device.waitFor("the rows", () -> list.getChildCount() == 2);
        assertEquals("Ann's", title(list, 0));
        assertEquals("Everyone's", title(list, 1));
    }
}
