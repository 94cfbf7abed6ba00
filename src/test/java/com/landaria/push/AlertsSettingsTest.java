package com.landaria.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.landaria.R;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FAlertsSettings;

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
        receive.performClick();
        assertFalse(FAlertsSettings.shouldReceivePushNotifs(main));

        AMain restarted = settings();
        assertFalse(((SwitchCompat) restarted.findViewById(R.id.alerts_settings_receive_push_toggle)
                .findViewById(R.id.toggle_view_switch)).isChecked());
        // Push started again at the restart keeps the device unsubscribed.
        assertFalse(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting());
    }

    private static AMain settings() {
        return PushTest.openAlertsTab(R.id.alerts_settings_receive_push_toggle);
    }
}
