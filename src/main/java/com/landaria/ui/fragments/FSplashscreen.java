/*
 * Splash-screen fragment that takes all its behaviour from FSplashscreenBase and overrides
 * onCreateView only to pass the call straight to the base.
 */
package com.landaria.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landaria.ui.fragments.bases.FSplashscreenBase;

public class FSplashscreen extends FSplashscreenBase {

    // - V I E W   C Y C L E
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
