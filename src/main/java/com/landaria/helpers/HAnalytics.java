/*
 * Singleton wrapper over Crashlytics, Firebase Analytics and Facebook app events. Crashlytics
 * calls are skipped unless Fabric is initialized. initialSetup creates the Firebase instance, and
 * creates a Facebook logger only when the app config has a Facebook id. Each tracking method sends
 * the event to both services. Each service is silently skipped while its tracker is null, which is
 * the case before initialSetup and after clear.
 */
package com.landaria.helpers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.landaria.config.entities.AppConfig;
import com.landaria.utils.UString;

import io.fabric.sdk.android.Fabric;

public class HAnalytics {

    private static final String TAG = UString.makeTag(HAnalytics.class);

    /**
     * Firebase parameter values longer than this are cut to this many characters before sending.
     */
    private static final int MAX_FIREBASE_PARAM_LENGTH = 100;

    private AppEventsLogger mFacebookTracker = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    private static HAnalytics mInstance = new HAnalytics();

    public static HAnalytics instance() {
        if (mInstance == null) {
            mInstance = new HAnalytics();
        }

        return mInstance;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //	PUBLIC CLASS METHODS
    //////////////////////////////////////////////////////////////////////////////////////////
    public void safeLogException(Throwable throwable) {
        // Before Fabric.with runs in HLibrariesWithPrivateData.initLibraries, exceptions are
        // dropped here rather than reported.
        if (Fabric.isInitialized()) {
            Crashlytics.logException(throwable);
        }
    }

    public void safeLog(String message) {
        if (Fabric.isInitialized()) {
            Crashlytics.log(message);
        }
    }

    public void initialSetup(Context ctx) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // Collection is turned on here each time setup runs.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Initialize Facebook tracker
        String facebookID = AppConfig.instance().analytics.facebookAnalyticsId;

        // With an empty or missing id, the Facebook SDK is not initialized and mFacebookTracker
        // stays null, so Facebook events are skipped.
        if (UString.stringExists(facebookID)) {
            FacebookSdk.setApplicationId(facebookID);
            FacebookSdk.sdkInitialize(ctx);

            mFacebookTracker = AppEventsLogger.newLogger(ctx, facebookID);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
    }

    public void clear(Context ctx) {
        // With a null context nothing is reset and both trackers stay active.
        if (ctx != null) {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.resetAnalyticsData();
            }

            FacebookSdk.setAutoLogAppEventsEnabled(false);

            // Nulling both trackers turns tracking off until initialSetup runs again.
            mFirebaseAnalytics = null;
            mFacebookTracker = null;
        }
    }

    public void trackPageOpen(final String title) {
        // For the title "Home", Firebase gets event "page" with action "page_open" and label
        // "Home"; Facebook gets event "page" with parameter page_open = "Home".
        trackGoogleEvent("page", "page_open", title);
        trackFacebookEvent("page", "page_open", title);
    }

    public void trackShare(final String type, final String url) {
        trackGoogleEvent("sharing", type, url);
        // Firebase receives the share type as its action. The Facebook parameter key is always
        // "email", with the URL as its value.
        trackFacebookEvent("sharing", "email", url);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //	PRIVATE METHODS
    //////////////////////////////////////////////////////////////////////////////////////////
    private void trackGoogleEvent(final String category, final String label, final String action) {
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();

            // The label argument is stored under "action" and the action argument under "label",
            // both cut to 100 characters.
            params.putString("action", processFirebaseParam(label));
            params.putString("label", processFirebaseParam(action));

            Log.d("events_tracker", category + " (" + label + ")");

            mFirebaseAnalytics.logEvent(category, params);
        }
    }

    private void trackFacebookEvent(final String category, final String label, final String action) {
        if (mFacebookTracker != null) {
            if (label != null) {
                Bundle parameters = new Bundle();
                // The label becomes the parameter key and the action its value; with a null label
                // the event is sent with no parameters.
                parameters.putSerializable(label, action);

                mFacebookTracker.logEvent(category, parameters);
            } else {
                mFacebookTracker.logEvent(category);
            }
        }
    }

    private String processFirebaseParam(String param) {
        // A null value, for example a page with no title, is passed on as it is. A 150-character
        // URL becomes its first 100 characters.
        if (param != null && param.length() > MAX_FIREBASE_PARAM_LENGTH) {
            param = param.substring(0, MAX_FIREBASE_PARAM_LENGTH);
        }

        return param;
    }
}
