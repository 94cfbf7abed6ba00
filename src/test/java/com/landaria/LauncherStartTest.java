package com.landaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.fragments.FSplashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherShowsItsSplashscreen() {
        ALauncher launcher = Robolectric.buildActivity(ALauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.a_launcher_frag_container) instanceof FSplashscreen);
    }
}
