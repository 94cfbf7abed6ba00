package com.landaria.ui.fragments;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.helpers.HAnalytics;
import com.landaria.helpers.LoadingIndicator;
import com.landaria.utils.UString;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;

/**
 * This fragment displays the welcome screen when the app opens
 */
public class FWelcomeScreen extends FWebViewAbstract {
    public static final String BUNDLE_URL = "url";

    // class variables
    // ------------------------------------------------------------------------
    private ConfTabItem mFakeTabItem;
    private String mUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the base class, so init finds the same webview and overlay ids.
        return inflater.inflate(R.layout.tab_content_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void showPageUnavailable(AvailabilityStatus status) {
        LoadingIndicator.hideLoading(this, false);

        // Uses the bundle url instead of mTabInfo.url, because the welcome screen has no real tab
        // config.
        if (mUrl != null) {
            page_unavailable_overlay.show(getActivity(),
                    mUrl, status,
                    UrlNavigation.isInternalUri(Uri.parse(mUrl)) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL);
        }
    }

    @Override
    protected void init(View view) {
        // Needed because this fragment is built with the no-arg constructor and has no tab config.
        super.validateTabInfo();
        super.init(view);

        // Init variables
        // -------------------------------------
        mUrl = getArguments().getString(BUNDLE_URL);

        // Invoke analytics
        // -------------------------------------
        if (UString.stringExists(mUrl))
            HAnalytics.instance().trackPageOpen(mUrl);

        // bind the mlConfirmButton object which 
        // allows the JS on welcomescreen to make a call to this object's callback
        // -------------------------------------
        web_view.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void performClick() {
                // JavascriptInterface methods run on a webview background thread, so the activity
                // callback is moved to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityListener.onConfirmButtonClicked();
                    }
                });
            }
        }, "mlConfirmButton");

        // load the welcomescreen url
        // -------------------------------------
        super.loadUrl(mUrl);

        // configure a fake tab item used when relaying the progress
        // of the webview, because there is no top menu for welcome screens.
        // -------------------------------------
        mFakeTabItem = new ConfTabItem();

        mFakeTabItem.validateFields();
        // Progress is reported under welcomeScreenURL, which may differ from mUrl taken from the
        // bundle.
        mFakeTabItem.url = AppConfig.instance().general.welcomeScreenURL;
    }

    @Override
    public void onWebViewPageProgressChanged(int newProgress) {
        // The base call may already report progress with mTabInfo, so presenters can receive two
        // updates per change.
        super.onWebViewPageProgressChanged(newProgress);

        // a fake tab needs to be used for this to work, specifically
        // for the welcome webview. its progress is relayed to allow
        // any tab presenter to change the progress indicator required
        activityListener.onTabContentProgress(this, mFakeTabItem.url, mFakeTabItem, newProgress);
    }

    public void loadUrlInThisModal(String url) {
        super.loadUrl(url);
    }

    public boolean canGoBack() {
        // A true result from exitFullScreen leaves fullscreen as a side effect, even though the
        // name reads as a query.
        return web_view.canGoBack() || web_view.exitFullScreen();
    }

    public void goBack() {
        web_view.goBack();
    }

    @Override
    public void onLoginStateChanged(boolean logged) {
        // WelcomeScreen is never reloaded once it is loaded...

    }

    /* Implement IUrlNav */
    @Override
    public boolean canLoadUrl(String url, TUrlNavigation transition, Fragment dest) {
        // Every url is allowed here, so the base class's first-load and same-path rules never
        // apply.
        return true;
    }

    @Override
    public IUrlNavigation getUrlNavInterface() {
        return this;
    }
}
