/*
 * Decides whether the welcome modal should appear and remembers when it has been confirmed. The
 * modal is enabled only while a welcome URL is configured and the confirmation flag is unset in a
 * private shared-preferences file. confirmPressed is package-private and is called from
 * HWelcomeScreen.hideModal. It sets the flag, and nothing in this class clears it again.
 */
package com.landaria.welcome_screen;

import android.content.Context;
import android.content.SharedPreferences;

import com.landaria.config.entities.AppConfig;
import com.landaria.utils.UString;

public class MWelcomeScreen {

    private static final String sharedPreferencesName = "welcome_screen";
    private static final String sharedPreferencesSubmittedKey = "welcome_screen_is_submitted";
    private static MWelcomeScreen mInstance = null;

    /**
     * Created on the first call and reused after that.
     */
    public static MWelcomeScreen instance() {
        if (mInstance == null) {
            mInstance = new MWelcomeScreen();
        }
        return mInstance;
    }

    private MWelcomeScreen() {
    }

    public boolean isModalEnabled(Context ctx){

        return UString.stringExists(AppConfig.instance().general.welcomeScreenURL)
                && !isConfirmed(ctx);
    }

    void confirmPressed(Context ctx){
        SharedPreferences prefs = getSharedPreferences(ctx);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // isConfirmed sees true right away.
        prefs.edit().putBoolean(sharedPreferencesSubmittedKey,true).apply();
    }

    private boolean isConfirmed(Context ctx){
        SharedPreferences prefs = getSharedPreferences(ctx);
        // Returns false until confirmPressed has run.
        return prefs.getBoolean(sharedPreferencesSubmittedKey,false);
    }

    private SharedPreferences getSharedPreferences(Context ctx){
        return ctx.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

}
