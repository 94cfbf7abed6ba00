/*
 * Passes the WebView's browser-chrome events to the hosting screen through IWebViewToParentComm:
 * file-chooser requests go to its upload helper, while progress updates and JavaScript alerts are
 * forwarded to it. HTML5 fullscreen content is shown in the layout the callback supplies. The
 * fullscreen state (custom view, its callback and a flag) is set in onShowCustomView and cleared
 * in onHideCustomView, which exitFullScreen also calls so that a back press can leave fullscreen.
 * A geolocation prompt is answered from the app config, then leads to a GPS-enabled check and a
 * runtime location permission request through the fragment's activity.
 */
package com.landaria.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.landaria.config.entities.AppConfig;
import com.landaria.utils.UDebug;
import com.landaria.webview.interfaces.IWebViewToParentComm;

class SlideWebChromeClient extends WebChromeClient {

    private IWebViewToParentComm mCallback;
    /**
     * True from a successful onShowCustomView until onHideCustomView; exitFullScreen reads it to
     * decide whether a back press is consumed.
     */
    private boolean mIsFullScreen;

    private View mCustomView;
    /**
     * Kept so that onHideCustomView can tell WebView the custom view has been dismissed.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Source of the activity used for the location service, dialogs and permission requests, so
     * those paths need the fragment to be attached.
     */
    private Fragment mFrag;


    public SlideWebChromeClient(IWebViewToParentComm callback, Fragment frag) {
        super();
        mCallback = callback;
        mFrag = frag;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fpc, WebChromeClient.FileChooserParams fcp) {
        // The three openFileChooser overloads below carry no @Override and send the same kind of
        // request to the same helper.
        return mCallback.getFileUploadHelper().onShowFileChooser(webView, fpc, fcp);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String accept, String capture) {
        mCallback.getFileUploadHelper().openFileChooser(valueCallback, accept, capture);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String accept) {
        mCallback.getFileUploadHelper().openFileChooser(valueCallback, accept);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The single-argument form passes null for both the accept type and the capture hint.
        mCallback.getFileUploadHelper().openFileChooser(uploadMsg, null, null);
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        UDebug.log("SlideWebChromeClient progress :: " + newProgress + " | " + view.getUrl());
        super.onProgressChanged(view, newProgress);

        // Every report at or above 80 calls this, for example at 80, 95 and 100 for one page, so
        // it can fire several times per load.
        if (newProgress >= 80) { // the page is sufficiently loaded
            mCallback.chromeClientFirstTimeFullyLoaded();
        }

        if (mCallback != null){
            mCallback.onWebViewPageProgressChanged(newProgress);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // If the callback returns true it takes charge of the JsResult and must confirm or cancel
        // it; false lets WebView show its default dialog.
        return mCallback.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        UDebug.log("SlideWebChromeClient CONSOLE " + consoleMessage.message());
        // Returning true marks the message as handled, so it is only logged here.
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // nothing to show the custom view in
        RelativeLayout fullScreenLayout = mCallback.getFullScreenLayout();

        // With no layout nothing is stored and mIsFullScreen stays false, so exitFullScreen will
        // not report fullscreen.
        if (fullScreenLayout == null) {
            return;
        }

        // Store the CustomView and it's callback
        mCustomView = view;
        mCustomViewCallback = callback;
        mIsFullScreen = true;

        fullScreenLayout.setVisibility(View.VISIBLE);
        // The custom view fills the whole fullscreen layout.
        fullScreenLayout.addView(view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mCallback.onToggleFullScreen(mIsFullScreen);
    }

    @Override
    public void onHideCustomView() {
        // The state is cleared before the layout is touched, so exitFullScreen returns false from
        // here on.
        mCustomView = null;
        mIsFullScreen = false;

        // Remove the custom view.
        RelativeLayout fullScreenLayout = mCallback.getFullScreenLayout();
        if (fullScreenLayout != null) {
            fullScreenLayout.setVisibility(View.INVISIBLE);
            // Removes the view that onShowCustomView added.
            fullScreenLayout.removeAllViews();
        }

        if (mCustomViewCallback != null) {
            // Tells WebView that the custom view is gone, so it can restore normal playback.
            mCustomViewCallback.onCustomViewHidden();
        }

        mCallback.onToggleFullScreen(mIsFullScreen);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants or denies the origin according to the config flag; the final false means the
        // decision is not kept for later prompts.
        callback.invoke(origin, AppConfig.instance().appPermissions.enableLocation, false);
        LocationManager manager = (LocationManager) mFrag.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // check if GPS enabled
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            // Shown whenever the GPS provider is off, even if another location provider is on.
            buildAlertMessageNoGps();
        }
        // Runs whatever the GPS dialog shows, right after it is opened.
        getGeoLocationPermission();
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mFrag.getActivity());
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // Opens the system location settings; setCancelable(false) means only Yes or
                    // No can close the dialog.
                    mFrag.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void getGeoLocationPermission() {
        // Runtime permission checks exist only from Android M; on older versions nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made only when neither permission is granted, so holding coarse
            // location alone means no request.
            if (ActivityCompat.checkSelfPermission(mFrag.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mFrag.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Only fine location is requested; the result is delivered to the activity, not to
                // this client.
                mFrag.getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            }
        }
    }

    /**
     * Method triggered when a hardware backpressed is detected
     * @return True if fullscreen mode has been exited
     */
    public boolean exitFullScreen() {
        if (mIsFullScreen) {
            // onHideCustomView removes the view, notifies WebView and tells the parent that
            // fullscreen has ended.
            onHideCustomView();
            return true;
        }
        return false;
    }
}
