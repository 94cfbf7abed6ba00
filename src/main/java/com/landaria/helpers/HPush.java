/*
 * Static helpers over OneSignal push notifications. init gives consent and sets the subscription
 * from the alerts setting. It then sends notification tags through SendTagsAsyncTask, sets the
 * authorize tag from the login state, and adds a configuration tag when the local config has a
 * selection URL. clear resets the authorize tag and sends logout tags for a logged-out user, then
 * unsubscribes. The list form of sendTags turns config tag items into on/off JSON values.
 * clearAllPushItemsInDb deletes all stored notification items from the default Realm.
 */
package com.landaria.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.onesignal.OneSignal;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTagItem;
import com.landaria.config.managers.MConfigSingletonBase;
import com.landaria.global.App;
import com.landaria.loginregister.HUser;
import com.landaria.push.NotificationCommon;
import com.landaria.push.SendTagsAsyncTask;
import com.landaria.ui.fragments.FAlertsSettings;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.ws.entities.notifications.ENotificationItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HPush {
    private Context mCtx;

    public HPush(Context ctx) {
        mCtx = ctx;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //	PUBLIC CLASS CONTANTS
    //////////////////////////////////////////////////////////////////////////////////////////
    public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    public static final String TAG = UString.makeTag(HPush.class);

    //////////////////////////////////////////////////////////////////////////////////////////
    //	PUBLIC CLASS METHODS
    //////////////////////////////////////////////////////////////////////////////////////////
    public static void init(Context ctx) {
        // Needed because setDefaultValues made consent required; until this runs, OneSignal holds
        // back user data.
        OneSignal.provideUserConsent(true);

        // enable pushes, unless the user turned them off in the alerts settings
        OneSignal.setSubscription(FAlertsSettings.shouldReceivePushNotifs(ctx));
        App.timings.addSplit("enable pushes ");

        // enable pushes tags
        sendTags(false, false, null);

        // update authorize tag
        boolean isLoggedIn = HUser.instance().isLoggedIn();
        // The authorize tag is set before the login tags are sent.
        setAuthorizeTag(ctx, isLoggedIn);
        App.timings.addSplit("send authorize and notification tags enabled ");

        if (isLoggedIn) {
            // This is a second task on the thread pool, so it may finish before or after the first
            // one.
            sendTags(true, false, null);
        }

        // Any failure reading the local config is printed and ignored, so init still completes.
        try {
            String configurationSelectionURL = MConfigSingletonBase.getLocalConfig(ctx).general.configurationSelectionURL;
            App.timings.addSplit("Get local config to send configuration id ");

            if (UString.stringExists(configurationSelectionURL)) {
                // The tag value comes from AppConfig, not from the local config that was checked.
                OneSignal.sendTag("configuration", AppConfig.instance().general.configurationId);
                App.timings.addSplit("send configuration id tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear(Context ctx, boolean fullClean) {
        // For a logged-in user, clear only unsubscribes, and the tags are left as they are.
        if (!HUser.instance().isLoggedIn()) {
            setAuthorizeTag(ctx, false);
            sendTags(true, true, new SendTagsAsyncTask.SendTagsListener() {
                @Override
                public void onTagsSent() {
                    // Unsubscribing again here covers a subscription set while the tags were being
                    // sent; with fullClean false, only the unconditional call below applies.
                    if (fullClean) {
                        OneSignal.clearOneSignalNotifications();
                        OneSignal.setSubscription(false);
                    }
                }
            });
        }

        OneSignal.setSubscription(false);
    }

    public static void sendTags(boolean doLogin, boolean doLogout, SendTagsAsyncTask.SendTagsListener callback) {
        SendTagsAsyncTask sendTagsAsyncTask = new SendTagsAsyncTask(doLogin, callback);
        // doLogin goes to the task's constructor, while doLogout is passed as the execute
        // argument.
        sendTagsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, doLogout);
    }

    public static void clearAllPushItemsInDb(Context ctx) {
        // A null context logs an error and returns before Realm is touched.
        if (ctx == null) {
            UDebug.log("ERROR :: Failed for clearAllPushItemsInDb because context was null");
            return;
        }

        // Uses the default Realm configuration.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().build());

        // The delete must run inside a transaction, and it is committed before the instance is
        // closed.
        realm.beginTransaction();
        realm.where(ENotificationItem.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void sendTags(List<ConfTagItem> tagItems) {
        sendTags(tagItems, false);
    }

    public static void sendTags(List<ConfTagItem> tagItems, boolean alwaysReset) {
        List<String> tagsOnList = new ArrayList<>();
        List<String> tagsOffList = new ArrayList<>();

        for (ConfTagItem tagItem : tagItems) {
            // Null items and items with an empty id are skipped and send no tag.
            if (tagItem == null) continue;

            String id = tagItem.realmGet$id();

            if (UString.stringExists(id)) {
                // With items A selected and B not, A is sent "on" and B "off"; with alwaysReset
                // true, both are sent "off".
                if (tagItem.realmGet$isSelected() && !alwaysReset) {
                    tagsOnList.add(id);
                } else {
                    tagsOffList.add(id);
                }
            }
        }

        sendOneSignalTags(tagsOnList, tagsOffList);
    }

    private static void setAuthorizeTag(Context ctx, boolean isLoggedIn) {
        if (isLoggedIn) {
            // A logged-in user's tag value is the identifier stored in preferences by HUser.
            OneSignal.sendTag(NotificationCommon.AUTHORIZED_IDENTIFIER, HUser.instance().getOneSignalUserIdentifierFromPref(ctx));
        } else {
            // Two values are sent for the same key; the last one sent is the empty string.
            OneSignal.sendTag(NotificationCommon.AUTHORIZED_IDENTIFIER, "ok");
            OneSignal.sendTag(NotificationCommon.AUTHORIZED_IDENTIFIER, "");
        }
    }

    private static void sendOneSignalTags(List<String> tagsOnList, List<String> tagsOffList) {
        JSONObject jsonObject = new JSONObject();

        for (String tag : tagsOnList) {
            putTagLoggingIfException(jsonObject, tag, true);
        }

        // Off tags are put after on tags, so an id that appears both selected and unselected ends
        // as "off".
        for (String tag : tagsOffList) {
            putTagLoggingIfException(jsonObject, tag, false);
        }

        OneSignal.sendTags(jsonObject);
    }

    private static void putTagLoggingIfException(JSONObject jsonObject, String tag, boolean value) {
        try {
            // A failed put is logged, and the tag is left out of the JSON object.
            jsonObject.put(tag, value ? "on" : "off");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
