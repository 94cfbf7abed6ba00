/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), whose served versions need
 * AndroidX: events go to the log under the tag "FirebaseAnalytics" while collection is enabled.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;
    private boolean mEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * This stub only logs here, whereas Firebase clears the app's analytics data.
     */
    public void resetAnalyticsData() {
        Log.i(TAG, "Analytics data reset");
    }

    public void logEvent(String name, Bundle params) {
        if (mEnabled) {
            Log.i(TAG, name + " " + params);
        }
    }
}
