/*
 * Checks under Robolectric that turning off the alerts tab's receive switch is kept when the app
 * starts again. The choice is read back through FAlertsSettings, the restarted screen's switch and
 * OneSignal's subscription setting. It is also read from the interests list, whose switches must
 * all be disabled, including the one added after a login.
 */
package com.landaria.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.landaria.R;
import com.landaria.loginregister.HUser;
import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FAlertsSettings;
import com.landaria.ui.fragments.FTabAlerts;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertsSettingsTest {
    @Test
    public void receiveAlertsSwitchIsKeptAcrossRestarts() {
        AMain main = settings();
        SwitchCompat receive = main.findViewById(R.id.alerts_settings_receive_push_toggle).findViewById(R.id.toggle_view_switch);
        assertTrue(receive.isChecked());
        // The switch starts on; one click turns it off, and the stored setting must follow at once
        // with no waiting.
        receive.performClick();
        assertFalse(FAlertsSettings.shouldReceivePushNotifs(main));

        // settings() launches the app afresh through Device.launch, so this screen has to read the
        // setting back rather than share it with the first screen.
        AMain restarted = settings();
        assertFalse(((SwitchCompat) restarted.findViewById(R.id.alerts_settings_receive_push_toggle)
                .findViewById(R.id.toggle_view_switch)).isChecked());
        // Push started again at the restart keeps the device unsubscribed.
        assertFalse(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting());
        // Interests cannot be changed while alerts are off, also those listed later, as the
        // members' one after a login.
        RecyclerView interests = restarted.findViewById(R.id.alerts_interests_list);
        // Before signing in, only the tag that needs no login is listed.
        Device.waitFor("the interests", () -> interests.getChildCount() == 1);
        HUser.instance().setMlPluginIdentifier(restarted, "ann");
        ((FTabAlerts) restarted.getFragmentManager().findFragmentById(R.id.tabbar_content_second)).onLoginStateChanged(true);
        Device.waitFor("the members' interest", () -> interests.getChildCount() == 2);
        for (int row = 0; row < 2; row++) {
            assertFalse(interests.getChildAt(row).findViewById(R.id.toggle_view_switch).isEnabled());
        }
    }

    private static AMain settings() {
        return PushTest.openAlertsTab(R.id.alerts_settings_receive_push_toggle);
    }
}
