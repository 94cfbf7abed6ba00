/*
 * Builds the intent that starts the launcher activity in a new task. Only when the intent comes
 * from a notification does it get the notification flag and, if one is present, the custom URL
 * extra.
 */
package com.landaria.push;

import android.content.Intent;

import com.landaria.global.App;
import com.landaria.helpers.HPush;
import com.landaria.ui.activities.ALauncher;
import com.landaria.utils.UString;

public class NotificationCommon {
    public static final String PARAM_URL = "url";
    public static final String AUTHORIZED_IDENTIFIER = "username";

    /**
     * The NEW_TASK flag lets a non-activity context, such as the application or a service, start
     * the launcher.
     */
    static Intent prepareNotificationIntent(boolean isFromNotification, String customUrl) {
        final Intent intent = new Intent(App.get(), ALauncher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isFromNotification) {
            intent.putExtra(HPush.EXTRA_FROM_NOTIFICATION, true);
            if (UString.stringExists(customUrl)) {
                intent.putExtra(PARAM_URL, customUrl);
            }
        }
        return intent;
    }
}
