/*
 * Handles a chosen configuration id. It stores a remote config URL built from the override server,
 * if set, or else the default server. It then marks the remote config as not yet loaded and starts
 * the launcher activity.
 */
package com.landaria.helpers;

import android.app.Activity;
import android.content.Intent;

import com.landaria.config.managers.MConfigSingletonBase;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.base.ALauncherBase;
import com.landaria.utils.UString;
import com.landaria.ws.utils.UPersistent;

public class HGeneralActions {
    public static void onConfigurationSelected(Activity activity, String configurationId) {
        String server = UString.stringExists(ALauncherBase.CONFIGURATION_SERVER_URL_OVERRIDE)
                ? ALauncherBase.CONFIGURATION_SERVER_URL_OVERRIDE : "https://canvas.example";
        // With no override and id 42, the stored value is the default server followed by
        // /api/config/42 and the key query parameter.
        UPersistent.setString(activity, server + "/api/config/" + configurationId + "?key=YOUR_API_KEY",
                MConfigSingletonBase.SHARED_PREF_REMOTE_OVERRIDDEN_URL_STRING);
        // The flag is set to false so the stored state no longer records a remote load for the
        // newly stored URL.
        UPersistent.setBoolean(activity, false, MConfigSingletonBase.SHARED_PREF_LOADED_REMOTE_AT_LEAST_ONCE);

        activity.startActivity(new Intent(activity, ALauncher.class));
    }
}
