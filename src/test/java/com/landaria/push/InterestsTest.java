/*
 * Checks under Robolectric the alerts tab's interests list built from CONFIG's tags. Without a
 * login it shows one labelled switch, for the tag that needs none, checked at first. Unchecking it
 * must be written to the Realm store and read back after the app is launched again.
 */
package com.landaria.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.ConfTagItem;
import com.landaria.support.Device;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterestsTest {
    @Test
    public void interestsShowOneSwitchPerTagAndKeepTheChoiceAcrossRestarts() throws Exception {
        RecyclerView list = interests();
        Device.waitFor("the interests", () -> list.getChildCount() == 1); // the members-only tag needs a login
        assertEquals("News", ((TextView) list.getChildAt(0).findViewById(R.id.toggle_view_label)).getText().toString());
        SwitchCompat news = list.getChildAt(0).findViewById(R.id.toggle_view_switch);
        assertTrue(news.isChecked());

        news.performClick();
        // The stored row is polled, since the click need not be written at once.
        Device.waitFor("the choice to be stored", () -> !stored("news").realmGet$isSelected());

        // A restart reads the store again.
        Realm.init(RuntimeEnvironment.getApplication());
        // interests() launches the app again, so the unchecked switch below shows that the choice
        // came from the store.
        RecyclerView again = interests();
        Device.waitFor("the interests", () -> again.getChildCount() == 1);
        assertFalse(((SwitchCompat) again.getChildAt(0).findViewById(R.id.toggle_view_switch)).isChecked());
    }

    /**
     * Reads the default Realm and takes the first ConfTagItem with the given id; get(0) throws if
     * none is stored.
     */
    private static ConfTagItem stored(String id) {
        return Realm.getInstance(new RealmConfiguration.Builder().build()).where(ConfTagItem.class).equalTo("id", id).findAll().get(0);
    }

    private static RecyclerView interests() {
        return PushTest.openAlertsTab(R.id.alerts_interests_list).findViewById(R.id.alerts_interests_list);
    }
}
