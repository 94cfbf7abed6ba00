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
import com.landaria.utils.UUrl;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;

/**
 * A web page for choosing a configuration. It reports its progress through a ConfTabItem that
 * belongs to no real tab.
 */
public class FConfigurationSelectionScreen extends FWebViewAbstract {
    public static final String BUNDLE_URL = "url";

    private String mUrl;
    private ConfTabItem mFakeTabItem;

    // - V I E W   C Y C L E

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_content_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {

    }


    /**
     * This function is NEEDED since we are a fragment! and we have a diff
     * page_unavailable_overlay popup handling.
     *
     * @param status -
     */
    @Override
    protected void showPageUnavailable(IUrlNavigation.AvailabilityStatus status) {
        LoadingIndicator.hideLoading(this, false);
        // With no URL loaded yet, no overlay is shown; only the loading indicator is hidden.
        if (mUrl != null) {
            page_unavailable_overlay.show(getActivity(), mUrl, status, UrlNavigation.isInternalUri(Uri.parse(mUrl)) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL);
        }
    }

    // - I N I T
    @Override
    protected void init(View v) {
        super.validateTabInfo();
        super.init(v);
        /**
         * JS configuration selection.
         * <p>
         * The page calls this JS interface, providing the 'id' of the selected configuration.
         *
         */
        web_view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(final String configurationId) {
                FConfigurationSelectionScreen.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the selection site's own pages may select: a page of another site
                        // opened from its links reaches this bridge too.
                        if (UUrl.getDomain(web_view.getUrl()).equals(UUrl.getDomain(mUrl))) {
                            activityListener.onConfigurationSelected(configurationId);
                        }
                    }
                });
            }
        }, "selectConfigurationButton");
        // The item's url is the configuration selection URL, so the activity can tell this content
        // apart from real tabs.
        mFakeTabItem = new ConfTabItem();
        mFakeTabItem.validateFields();
        // url is used for communication with the main activity
        mFakeTabItem.url = AppConfig.instance().general.configurationSelectionURL;
    }

    @Override
    public void onWebViewPageProgressChanged(int progress) {
        super.onWebViewPageProgressChanged(progress);
        activityListener.onTabContentProgress(this, mFakeTabItem.url, mFakeTabItem, progress);
    }


    public void loadUrlInThisModal(String url) {
        // Tracks the URL that was open before, not the new one. The first call, when mUrl is still
        // empty, tracks nothing.
        if (UString.stringExists(mUrl)) {
            HAnalytics.instance().trackPageOpen(mUrl);
        }
        mUrl = url;
        super.loadUrl(mUrl);
    }

    public boolean canGoBack() {
        if (web_view.canGoBack()) return true;
        // Back is also taken up by leaving full screen, so the caller should not close the screen
        // when this returns true.
        if (web_view.exitFullScreen()) return true;
        return false;
    }


    public void goBack() {
        web_view.goBack();
    }

    @Override
    public boolean canLoadUrl(final String targetUrl, TUrlNavigation type, Fragment fromFragment) {
        // Every URL is allowed to load inside this screen.
        return true;
    }

    @Override
    public IUrlNavigation getUrlNavInterface() {
        return this;
    }
}
