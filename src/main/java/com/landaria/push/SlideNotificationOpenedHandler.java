/*
 * Handles a tap on a OneSignal notification: it reads the optional url from the payload's
 * additional data and starts the launcher through NotificationCommon. When there is no additional
 * data, the launcher opens without the notification flag or any URL.
 */
package com.landaria.push;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.landaria.utils.UString;

import org.json.JSONObject;

public class SlideNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private static final String TAG = UString.makeTag(SlideNotificationOpenedHandler.class);
    /**
     * Used only to start the activity; the intent's NEW_TASK flag lets this be a non-activity
     * context.
     */
    private Context mContext;

    public SlideNotificationOpenedHandler(Context context) {
        mContext = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        String url = getJsonString(result.notification.payload.additionalData, NotificationCommon.PARAM_URL);

        final Intent intent = NotificationCommon.prepareNotificationIntent(
                result.notification.payload.additionalData != null, url);
        mContext.startActivity(intent);
    }

    private String getJsonString(JSONObject jsonObj, String propName) {
        try {
            // A missing key gives null, and a null object throws NullPointerException, which the
            // catch turns into null as well.
            return jsonObj.has(propName) ? jsonObj.getString(propName) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
