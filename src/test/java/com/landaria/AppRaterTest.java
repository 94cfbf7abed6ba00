/*
 * Robolectric tests of the app rater dialog across repeated app starts. The config prompts after
 * two launches, with no day wait and no display delay. A store package is installed before each
 * test so the rate option has a store to open. One test checks that picking rate opens the store
 * page and stops later prompts. The other checks that picking feedback composes an e-mail to the
 * configured address and that prompting resumes only after two more launches.
 */
package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private static final String CONFIG = "{\"General\": {\"Main_Page_URL\": \"https://landaria.example/\"},"
            + " \"Navigation\": {\"Show_Splash_Loading_Progress\": false},"
            + " \"App_Rater\": {\"Enable_App_Rater\": true, \"Minimum_Launches_Until_Next_Prompt\": 2,"
            + " \"Minimum_Days_Until_Next_Prompt\": 0, \"Popup_Display_Delay_On_Trigger\": 0,"
            + " \"Feedback_Email_Address\": \"feedback@landaria.example\"},"
            + " \"Tab_Menu\": {\"Items\": [{\"URL\": \"https://landaria.example/\"}]}}";

    @Before
    public void storeAppIsInstalled() {
        // Installing com.android.vending makes the store app appear present to the package
        // manager.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Test
    public void raterAsksAfterTheSetLaunchesAndRateOpensTheStoreAndStopsAsking() {
        // The first start is one launch, below the minimum of 2, so no rater shows; the second
        // start shows it.
        assertFalse(start() instanceof MaterialDialog);
        MaterialDialog rater = (MaterialDialog) start();
        assertEquals("Rate Landaria", rater.getTitleView().getText().toString());
        // The list has four items; the tests pick item 0 as rate and item 1 as feedback.
        assertEquals(4, rater.getItems().size());

        rater.onItemSelected(rater, new View(rater.getContext()), 0, rater.getItems().get(0), false);
        assertEquals("market://details?id=com.landaria", Device.nextStartedActivity().getDataString());

        // After rating, the next two starts show no rater.
        assertFalse(start() instanceof MaterialDialog);
        assertFalse(start() instanceof MaterialDialog);
    }

    @Test
    public void feedbackWritesAnEmailAndLaterAsksAgainOnlyAfterTheSetLaunches() {
        start();
        MaterialDialog rater = (MaterialDialog) start();
        rater.onItemSelected(rater, new View(rater.getContext()), 1, rater.getItems().get(1), false);
        Intent feedback = Device.nextStartedActivity();
        assertEquals("mailto:feedback@landaria.example", feedback.getDataString());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).contains("Landaria"));

        // After feedback the launch count starts over: the first start shows nothing and the
        // second shows the rater.
        assertFalse(start() instanceof MaterialDialog);
        assertTrue(start() instanceof MaterialDialog);
        // With no launches to wait for, a start still asks once.
        assertTrue(start(CONFIG.replace("Prompt\": 2", "Prompt\": 0")) instanceof MaterialDialog);
    }

    /** Starts the app and returns the dialog on top of the main screen, if any; the rater shows at most once. */
    private static Dialog start() {
        return start(CONFIG);
    }

    private static Dialog start(String config) {
        // Reset so that the shown-dialog list and getLatestDialog reflect only this start.
        ShadowDialog.reset();
        Device.launch(config);
        Device.firstTab(Device.follow(AMain.class));
        Device.waitFor("the splash to close", () -> true);
        // Dialogs accumulate from the reset, so this checks that the rater appeared at most once
        // in this start.
        assertTrue(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog).count() <= 1);
        return ShadowDialog.getLatestDialog();
    }
}
