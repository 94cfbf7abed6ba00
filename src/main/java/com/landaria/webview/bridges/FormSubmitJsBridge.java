package com.landaria.webview.bridges;

import android.webkit.JavascriptInterface;

import com.landaria.loginregister.HUser;
import com.landaria.utils.UDebug;

/**
 * Detection of user's userID who wants to login/register
 */
public class FormSubmitJsBridge {
    /**
     * Name under which this bridge is exposed to JavaScript
     */
    public static final String BRIDGE_OBJECT_NAME = "formSubmitSlideBridge";


    @JavascriptInterface
    public void onLoginFormSubmitted(final String userID) {
        // This is called on a WebView background thread. The ID is only kept in tmpUserId, and
        // each submission overwrites the last.
        HUser.instance().tmpUserId = userID;
        UDebug.log("ALogin | login :: userID ="+userID);
    }

    @JavascriptInterface
    public void onRegisterFormSubmitted(final String userID) {
        UDebug.log("ALogin | register :: userID ="+userID);

        HUser.instance().tmpUserId = userID;
    }

}
