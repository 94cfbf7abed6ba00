/*
 * Uncaught exception handler that prints the throwable and reports it to Crashlytics. On the first
 * crash only, it tells MConfigSingleton to bypass the cached remote file, then passes the crash on
 * to the previous default handler. The mCrashing flag stops a second crash from running those
 * steps again, though it is still printed and reported.
 */
package com.landaria.global;

import android.content.Context;

import com.landaria.config.managers.MConfigSingleton;
import com.landaria.helpers.HAnalytics;
import com.landaria.utils.UString;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = UString.makeTag(GlobalExceptionHandler.class);
    private Context mCtx;
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    /**
     * Volatile, so a crash on another thread sees a flag that was set by the first one.
     */
    private volatile boolean mCrashing = false;

    public GlobalExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        mCtx = context;
        mDefaultExceptionHandler = defaultExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        HAnalytics.instance().safeLogException(throwable);

        try {
            if (mCrashing) {
                // it's the second crash, therefore don't do anything
                return;
            }

            // The flag is set before the steps below, so a crash raised inside them does not run
            // them again.
            mCrashing = true;

            MConfigSingleton.bypassCachedRemoteFile(mCtx, true);

            // call default exception handler
            if (mDefaultExceptionHandler != null) {
                // Delegating keeps the platform's normal crash behaviour after this handler's own
                // steps.
                mDefaultExceptionHandler.uncaughtException(thread, throwable);
            }
        } catch (Throwable handlerError) {
            handlerError.printStackTrace();
            try {
                System.out.println("Unexpected error in MyExceptionHandler!" + handlerError);
            } catch (Throwable printError) {
                printError.printStackTrace();
            }
        }
    }
}
