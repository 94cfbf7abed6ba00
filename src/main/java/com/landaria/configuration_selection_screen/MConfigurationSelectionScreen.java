/*
 * Lazily created singleton that stores, in private SharedPreferences, whether a configuration has
 * been selected. The modal counts as enabled exactly until that flag is set.
 */
package com.landaria.configuration_selection_screen;

import android.content.Context;
import android.content.SharedPreferences;

public class MConfigurationSelectionScreen {
    private static MConfigurationSelectionScreen mInstance = null;

    public static MConfigurationSelectionScreen instance() {
        if (mInstance == null) {
            mInstance = new MConfigurationSelectionScreen();
        }

        return mInstance;
    }

    private MConfigurationSelectionScreen() {}

    private static final String sharedPreferencesName = "configuration_selection_screen";
    private static final String sharedPreferencesSubmittedKey = "configuration_selection_screen_is_submitted";

    public boolean isModalEnabled(Context context) {
        return !isSelected(context);
    }

    void configurationSelected(Context context){
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so isSelected right after this returns true.
        getSharedPreferences(context).edit().putBoolean(sharedPreferencesSubmittedKey, true).apply();
    }

    public boolean isSelected(Context context){
        // Defaults to false, so on a fresh install isModalEnabled reports true.
        return getSharedPreferences(context).getBoolean(sharedPreferencesSubmittedKey, false);
    }

    private SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }
}
