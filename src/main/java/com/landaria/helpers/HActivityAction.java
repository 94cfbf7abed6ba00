/*
 * Helper for actions started from an activity: composes an e-mail to the configured contact
 * address through UIntents.openEmail, passing the app name and an empty string.
 */
package com.landaria.helpers;

import android.app.Activity;

import com.landaria.R;
import com.landaria.config.managers.MConfigSingletonBase;
import com.landaria.utils.UIntents;

public class HActivityAction {
    /**
     * Opens an e-mail to the app's contact address.
     */
    public static void startSendEmail(Activity activity) {
        if (activity == null) return;
        UIntents.openEmail(activity, MConfigSingletonBase.getContactEmail(activity),
                activity.getString(R.string.app_name), "", null);
    }
}
