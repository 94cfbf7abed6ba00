/*
 * Process-wide singleton holding the user's identifiers in memory and writing them to persistent
 * preferences through UPersistent. syncWithPersist reloads the user id and last-known id. The
 * plug-in identifier that decides isLoggedIn is set only through setMlPluginIdentifier; this class
 * never loads it back into memory, and getOneSignalUserIdentifierFromPref only returns the stored
 * copy.
 */
package com.landaria.loginregister;

import android.content.Context;
import android.support.annotation.Nullable;

import com.landaria.utils.UString;
import com.landaria.ws.utils.UPersistent;

public class HUser
{
    /**
     * Preference keys under which the three identifiers are stored.
     */
    private final String SHARED_PREF_USER_ID = "user_id";
    private final String SHARED_PREF_LAST_KNOWN_USER_ID = "last_known_user_id";
    private final String SHARED_PREF_ML_USER_IDENTIFIER = "ml_plugin_user_id";

    // Temporary user id used while connecting
    public String tmpUserId;
    private String mUserId;
    private String mLastKnownUserId;

    private String mMlPluginUserIdentifier = null;

    /**
     * Created eagerly when the class loads, so instance() needs no null check.
     */
    private static final HUser mInstance = new HUser();
    public static HUser instance()
    {
        return mInstance;
    }

    private HUser()
    {

    }

    public void syncWithPersist(Context ctx)
    {
        if (ctx != null)
        {
            // Absent keys load as null; a null ctx leaves both fields unchanged.
            mUserId = UPersistent.getString(ctx, SHARED_PREF_USER_ID, null);
            mLastKnownUserId = UPersistent.getString(ctx, SHARED_PREF_LAST_KNOWN_USER_ID, null);
        }
    }

    public boolean isLoggedIn()
    {
        // Logged in means a non-empty plug-in identifier; the user id plays no part.
        return UString.stringExists(mMlPluginUserIdentifier);
    }

    @Nullable
    public String getUserId()
    {
        return mUserId;
    }

    public void setUserId(Context ctx, String newUserId)
    {
        mUserId = newUserId;
        // Both keys receive the same value, so the last-known id always follows the latest set id;
        // purge removes only the current one.
        UPersistent.setString(ctx, mUserId, SHARED_PREF_USER_ID);
        UPersistent.setString(ctx, mUserId, SHARED_PREF_LAST_KNOWN_USER_ID);
    }

    // Returns the USER IDENTIFIER used by the Slide plug-in
    @Nullable
    public String getMlPluginUserId()
    {
        return mMlPluginUserIdentifier;
    }

    // Reads the plug-in user identifier from the preferences
    public String getOneSignalUserIdentifierFromPref(Context ctx)
    {
        // Reads the key that setMlPluginIdentifier writes.
        return UPersistent.getString(ctx, SHARED_PREF_ML_USER_IDENTIFIER, null);
    }

    // This userId will be synced up with the preferences
    public void setMlPluginIdentifier(Context ctx, String userId)
    {
        mMlPluginUserIdentifier = userId;
        UPersistent.setString(ctx, mMlPluginUserIdentifier, SHARED_PREF_ML_USER_IDENTIFIER);
    }

    public void purge(Context ctx)
    {
        // The last-known id and the plug-in identifier are kept in memory.
        mUserId = null;

        if (ctx != null)
            UPersistent.removeKeyValuePair(ctx, SHARED_PREF_USER_ID);
    }

    @Nullable
    public String getLastKnownUserID()
    {
        return mLastKnownUserId;
    }

}
