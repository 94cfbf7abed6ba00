/*
 * Stand-in for Fabric (io.fabric.sdk.android), a crash-report service that can't be had here:
 * it only remembers that it was started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static volatile boolean sInitialized;

    public static void with(Context context, Kit... kits) {
        // No kit is started here, unlike Fabric, which initializes each one.
        sInitialized = true;
        Log.i("Fabric", "Started with " + kits.length + " kit(s)");
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
