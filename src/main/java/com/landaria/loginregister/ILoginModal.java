/*
 * Contract between the webview layer and the login modal: hooks for URL decisions and the page
 * load lifecycle, plus controls for showing and hiding the modal. HLoginModal implements it, and
 * its initialize method can return a no-op stub instead.
 */
package com.landaria.loginregister;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.interfaces.ISlideWebView;

public interface ILoginModal
{
    // Login web flow!
    public boolean handleCanLoadUrl(String url, TUrlNavigation urlTypeToBeLoaded, Fragment fragment);

    // Login web flow!
    public void loadingUrl(String url, TUrlNavigation urlTypeToBeLoaded, Fragment fragment);

    // Login web flow!
    public boolean onLoadUrlInNewFrag(String url, TUrlNavigation urlTypeToBeLoaded, Bundle fragArgs, @Nullable Fragment fragment);

    // Login web flow!
    public void onPageStartedLoading(ISlideWebView webView, String url, UrlNavigation urlTypeLoaded, Fragment fragment);

    // Login web flow!
    public void onPageFinishedLoading(ISlideWebView webView, String url, UrlNavigation urlTypeLoaded, Fragment fragment);

    // Login web flow!
    public void onHTMLObtained(ISlideWebView webView, String html, Fragment fragment);

    /**
     * In HLoginModal this is true while the overlay container is visible.
     */
    public boolean isShowing();

    public void showModal();

    /**
     * authType is one of HLoginModal's MODAL_TYPE_ constants, or -1 to only reveal the modal.
     */
    public void showModal(int authType, String url);

    public void hideModal();

    /**
     * Returns true when the modal consumed the back press.
     */
    public boolean onBackPress();

    public void onLoginStateChanged(boolean isLoggedIn);

    /**
     * In HLoginModal this turns true once any page has finished loading.
     */
    public boolean isLoginModalReady();
}
