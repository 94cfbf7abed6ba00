/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-report service that can't be had
 * here: what it is handed goes to the log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Exception reported", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
