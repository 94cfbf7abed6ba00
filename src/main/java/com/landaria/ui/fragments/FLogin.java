package com.landaria.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.webview.IUrlNavigation;

public class FLogin extends FLinkWebview {
    private ConfTabItem mFakeTabItem;

    // - V I E W   C Y C L E

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        // current login screen should  not be reloaded!
    }

    @Override
    protected void init(View v) {
        // The parent init loads the URL first; the fake item is created afterwards and is used
        // only for progress reports.
        super.init(v);
        // url is used for communication with the main activity
        mFakeTabItem = new ConfTabItem();
        mFakeTabItem.validateFields();
        mFakeTabItem.url = AppConfig.instance().login.loginUrl;
    }

    @Override
    public void onWebViewPageProgressChanged(int progress) {
        super.onWebViewPageProgressChanged(progress);
        // Uses the configured login URL as the key, not the page actually loaded.
        activityListener.onTabContentProgress(this, mFakeTabItem.url, mFakeTabItem, progress);
    }


    @Override
    public boolean canGoBack() {
        if (web_view.canGoBack()) return true;
        if (web_view.exitFullScreen()) return true;
        return false;

    }

    @Override
    public void goBack() {
        web_view.goBack();
    }

    // - U T I L S   I F A C E

    /**
     * Called from parent's activity when logout is selected.
     *
     * @param logoutUrl -
     */
    public void loadLogoutUrl(final String logoutUrl) {
        atLeastOneSiteLoaded = false;
        // The history is cleared before loading, so back cannot return to pages from the session
        // that ended.
        web_view.clearHistory();
        web_view.loadUrl(logoutUrl);
    }

    /**
     * If a registration url is provided, redirect to it (after clearing the history)
     *
     * @param registerUrl - the URL in Configuration!
     */
    public void loadRegisterUrl(final String registerUrl) {
        // The URL is loaded once before the history is cleared and then loaded again after it. The
        // second load is the one the history keeps.
        web_view.loadUrl(registerUrl);
        atLeastOneSiteLoaded = false;
        web_view.clearHistory();
        web_view.loadUrl(registerUrl);
    }

    public void clearCache(boolean includeDiskFiles) {
        web_view.clearCache(includeDiskFiles);


    }

    /**
     * Called from parent activity himself, when FTabContent wants to show some generic or modal URL.
     *
     * @param url -
     */
    public void loadUrlInThisModal(String url) {
        super.loadUrl(url);
    }

    @Override
    public IUrlNavigation getUrlNavInterface() {
        return this;
    }


}
