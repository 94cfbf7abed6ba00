/*
 * Sets up and tears down the third-party libraries that handle user data. setDefaultValues, run
 * from App.onCreate, starts OneSignal with privacy consent required and then clears push state.
 * initLibraries installs the crash handler, Crashlytics, analytics and push, clears stored push
 * items and logs the timings. clearLibraries undoes this on logout, and the login config decides
 * how much is cleared.
 */
package com.landaria.helpers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.landaria.config.entities.AppConfig;
import com.landaria.global.App;
import com.landaria.global.GlobalExceptionHandler;
import com.landaria.push.SlideNotificationOpenedHandler;

import io.fabric.sdk.android.Fabric;

public class HLibrariesWithPrivateData {
    public static void setDefaultValues(Context ctx) {
        // Set before init, so OneSignal holds back user data until HPush.init calls
        // provideUserConsent.
        OneSignal.setRequiresUserPrivacyConsent(true);

        OneSignal.startInit(ctx)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new SlideNotificationOpenedHandler(ctx))
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // fullClean is true here, so a logged-out user's notifications are also cleared once the
        // logout tags have been sent.
        HPush.clear(ctx, true);
    }

    public static void initLibraries(Context ctx) {
        // The previous default handler is passed in, so it still runs after
        // GlobalExceptionHandler's own steps.
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(App.get(), Thread.getDefaultUncaughtExceptionHandler()));

        Fabric.with(ctx, new Crashlytics());
        App.timings.addSplit("initialize Crashlytics ");

        // Analytics initialization
        HAnalytics.instance().initialSetup(App.get());
        App.timings.addSplit("initialize Analytics ");

        // Push initialization
        HPush.init(ctx);
        // Push items stored in Realm are wiped on every initialization.
        HPush.clearAllPushItemsInDb(ctx);
        App.timings.addSplit("Clear the cached list of push notifications ");

        App.timings.dumpToLog();
    }

    public static void clearLibraries(Context ctx) {
        // A null value in the config throws NullPointerException when unboxed by the if below.
        Boolean clearAll = AppConfig.instance().login.clearLibrariesOnLogout;

        if (clearAll) {
            HAnalytics.instance().clear(ctx);
        }

        // Push tags and the subscription are reset whatever clearAll is; clearAll only decides the
        // analytics reset and the full notification clear.
        HPush.clear(ctx, clearAll);
        HPush.clearAllPushItemsInDb(ctx);
    }
}
