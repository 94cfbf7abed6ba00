package com.landaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.landaria.configuration_selection_screen.MConfigurationSelectionScreen;
import com.landaria.support.Device;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ws.utils.UPersistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationSelectionTest {
    @Test
    public void pickedConfigurationIsStoredAndTheLauncherStartsAgain() throws Exception {
        ALauncher launcher = Device.launch();
        assertTrue(MConfigurationSelectionScreen.instance().isModalEnabled(launcher));
        // As the splash screen reports a bundled config holding a Multi_Configuration_URL
        // (the bundled config here has none).
        launcher.onMultiConfiguration("https://landaria.example/choose");
        View modal = launcher.findViewById(R.id.f_configuration_selection_screen_container);
        assertEquals(View.VISIBLE, modal.getVisibility());
        Fragment page = launcher.getFragmentManager().findFragmentById(R.id.f_configuration_selection_screen_container);
        assertEquals("https://landaria.example/choose", shadowOf(Device.webView(page)).getLastLoadedUrl());

        Object button = shadowOf(Device.webView(page)).getJavascriptInterface("selectConfigurationButton");
        Method performClick = button.getClass().getMethod("performClick", String.class);
        performClick.setAccessible(true);
        performClick.invoke(button, "7");
        Device.waitFor("the modal to close", () -> modal.getVisibility() == View.GONE);

        assertTrue(UPersistent.getString(launcher, "overridden_remote_url").contains("/api/config/7?"));
        assertFalse(MConfigurationSelectionScreen.instance().isModalEnabled(launcher));
        boolean relaunched = false;
        for (Intent started; (started = Device.nextStartedActivity()) != null; ) {
            relaunched |= ALauncher.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(relaunched);
    }
}
