/*
 * Process-wide timer for URL loads. startUrlTracking records the elapsed-realtime clock under the
 * URL, and stopUrlTracking removes that entry and logs the difference in milliseconds at debug
 * level. Both methods are synchronized, so calls from different threads share one map.
 */
package com.landaria.helpers;

import android.os.SystemClock;
import android.util.Log;

import com.landaria.utils.UString;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures each URL load from its start to its finish and logs the time taken.
 */
public class HPerfomance {
    private static final String TAG = UString.makeTag(HPerfomance.class);
    private static HPerfomance mInstance;

    private final Map<String, Long> mStartTimes = new HashMap<>();

    public static synchronized HPerfomance instance() {
        if (mInstance == null) {
            mInstance = new HPerfomance();
        }
        return mInstance;
    }

    public synchronized void startUrlTracking(String url) {
        mStartTimes.put(url, SystemClock.elapsedRealtime());
    }

    public synchronized void stopUrlTracking(String url) {
        // A stop with no matching start logs nothing; a second start for the same URL overwrites
        // the earlier time.
        Long start = mStartTimes.remove(url);
        if (start != null) {
            Log.d(TAG, "Loaded " + url + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
