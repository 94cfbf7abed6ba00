/*
 * A single setup step that configures a slide web view, links it to its host and passes in a file
 * location and a calling fragment.
 */
package com.landaria.webview.interfaces;

import android.app.Fragment;
import android.content.Context;

import java.io.File;

public interface IWebviewSetup {
    void setupWebView(Context ctx, ISlideWebView webview, IWebViewToParentComm parentCommunication, File targetLoc, Fragment loginIntentCaller);
}
