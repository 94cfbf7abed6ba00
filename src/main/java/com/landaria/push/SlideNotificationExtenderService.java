/*
 * Catches each incoming OneSignal notification before it is shown and copies its payload into an
 * ENotificationItem. That item is then saved to the default Realm. The receive time comes from the
 * payload's sent time when present. Every path returns false, so storing the item, even when it
 * fails, never stops OneSignal from going on with its usual handling.
 */
package com.landaria.push;

import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.landaria.loginregister.HUser;
import com.landaria.ui.fragments.FAlertsPushes;
import com.landaria.utils.UString;
import com.landaria.ws.entities.notifications.ENotificationItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideNotificationExtenderService extends NotificationExtenderService {
    private static final String TAG = UString.makeTag(FAlertsPushes.class);
    /**
     * The raw payload field that holds the send time in milliseconds, turned into seconds below.
     */
    private static final String SENT_TIME_FIELD_NAME = "google.sent_time";

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Use the sent time from the raw payload if present, otherwise the current time (in seconds).
        Long timeStamp = System.currentTimeMillis() / 1000L;
        try {
            JSONObject jsonObj = new JSONObject(receivedResult.payload.rawPayload);
            if (jsonObj.has(SENT_TIME_FIELD_NAME) && jsonObj.get(SENT_TIME_FIELD_NAME) != null) {
                // Example: a sent time of 1500000000123 ms becomes 1500000000 s, since long
                // division drops the remainder.
                timeStamp = (Long) jsonObj.get(SENT_TIME_FIELD_NAME) / 1000L;
            }
        } catch (JSONException e) {
            // A raw payload that cannot be parsed keeps the current-time fallback, and processing
            // goes on.
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        final ENotificationItem notification = new ENotificationItem();
        // The item is tied to the OneSignal user identifier kept in preferences.
        notification.setUserId(HUser.instance().getOneSignalUserIdentifierFromPref(getApplicationContext()));
        notification.setNotificationID(checkAndGetStr(receivedResult.payload.notificationID));
        notification.setTimeStampReceived(timeStamp);
        notification.setTitle(checkAndGetStr(receivedResult.payload.title));
        notification.setDescription(checkAndGetStr(receivedResult.payload.body));
        notification.setLargeIcon(checkAndGetStr(receivedResult.payload.largeIcon));
        notification.setSmallIcon(checkAndGetStr(receivedResult.payload.smallIcon));
        notification.setFromProjectNumber(checkAndGetStr(receivedResult.payload.fromProjectNumber));
        notification.setRawPayload(checkAndGetStr(receivedResult.payload.rawPayload));
        if (receivedResult.payload.additionalData != null) {
            try {
                // getString throws JSONException when the key is absent, so a notification without
                // a url leaves the item's url unset.
                String url = receivedResult.payload.additionalData.getString(NotificationCommon.PARAM_URL);
                notification.setUrl(checkAndGetStr(url));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (receivedResult.payload.additionalData != null) {
            // Stores the whole additional-data object as its JSON text, apart from the url
            // extracted above.
            notification.setAdditionalData(checkAndGetStr(receivedResult.payload.additionalData.toString()));
        }

        Realm realm = null;
        try {
            realm = Realm.getInstance(new RealmConfiguration.Builder().build());
            realm.beginTransaction();
            // Inserts the item, or overwrites the stored object that has the same primary key,
            // inside one write transaction.
            realm.copyToRealmOrUpdate(notification);
            realm.commitTransaction();
        } catch (RealmException e) {
            Log.e(TAG, "Realm Exception: " + e.getMessage());
            return false;
        } finally {
            // Runs on every path, including the early return in the catch, so the Realm instance
            // is always released.
            if (realm != null) {
                realm.close();
            }
        }

        return false;
    }

    /**
     * Treats null, empty and the literal text "null" alike, as null, so missing payload fields are
     * never stored as that word. For example, "null" and "" give null, while "abc" gives "abc".
     */
    private String checkAndGetStr(String str) {
        return (str == null || str.equals("null") || str.isEmpty()) ? null : str;
    }
}
