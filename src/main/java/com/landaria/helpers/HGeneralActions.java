package com.landaria.helpers;

import android.app.Activity;
import android.content.Intent;

import com.landaria.ui.activities.ALauncher;
import com.landaria.ws.utils.UPersistent;

public class HGeneralActions {
    /**
     * Points the next config load at the chosen configuration and clears the loaded flag, then
     * restarts from the launcher.
     */
    public static void onConfigurationSelected(Activity activity, String configurationId) {
        UPersistent.setString(activity, "https://canvas.example/api/config/" + configurationId + "?key=YOUR_API_KEY",
                "overridden_remote_url");
        UPersistent.setBoolean(activity, false, "loaded_remote_at_least_once");

        activity.startActivity(new Intent(activity, ALauncher.class));
    }
}
