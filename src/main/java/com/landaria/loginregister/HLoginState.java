/*
 * Remembers the last known login state in a static field and reports when a new state differs from
 * it. handleStateChangeIfNecessary compares the two, stores the new value and posts the callback
 * to the UI thread. Because the field is static, all instances and the static accessors share one
 * value, and building an instance overwrites it.
 */
package com.landaria.loginregister;

import android.app.Activity;
import android.content.Context;

public class HLoginState
{
    /**
     * One value for the whole process, read and written by every instance.
     */
    private static boolean mLastKnownStateOfLogin;

    private HLoginState()
    {

    }

    public HLoginState(boolean initialState)
    {
        mLastKnownStateOfLogin = initialState;
    }

    // Returns true if the state changed
    public boolean handleStateChangeIfNecessary(Context ctx, final boolean isNowLoggedIn, final ILoginStateChanged callback)
    {
        // Example: the stored value is false and isNowLoggedIn is true. The stored value becomes
        // true, the callback is posted and true is returned; a second call with true returns false
        // and posts nothing.
        if (isNowLoggedIn != mLastKnownStateOfLogin)
        {
            mLastKnownStateOfLogin = isNowLoggedIn;
            // The stored state updates even when there is no callback. When there is one, ctx must
            // be an Activity for the cast.
            if (callback != null)
            {
                ((Activity) ctx).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onLoginStateChanged(isNowLoggedIn);
                    }
                });
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean handleStateChangeWithHUserIfNecessary(Context ctx, final ILoginStateChanged callback)
    {
        // Uses HUser's check, which depends only on the plug-in identifier.
        return handleStateChangeIfNecessary(ctx, HUser.instance().isLoggedIn(), callback);
    }

    public static void setLastKnownStateOfLogin(boolean value)
    {
        mLastKnownStateOfLogin = value;
    }

    public static boolean getLastKnownStateOfLogin()
    {
        return mLastKnownStateOfLogin;
    }

}
