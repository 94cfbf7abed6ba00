/*
 * Runs a connect flow in a web view. When the login or sign-up pages load, it injects a JavaScript
 * submit listener that passes the typed user id to a page bridge named formSubmitSlideBridge.
 * Reaching a URL that fits a configured success pattern ends the flow. On success, a pending
 * temporary user id in HUser becomes the real one, MLogin is told of the manual login, and the
 * activity finishes. The activity also finishes when the login state turns to logged out, and the
 * back key works only when the login config allows it.
 */
package com.landaria.ui.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.injecting.HCodeInjecting;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.activities.base.ALinksBase;
import com.landaria.ui.fragments.FLinkWebview;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.interfaces.ISlideWebView;

@Deprecated
public class ALogin extends ALinksBase {

    ///////////////////////////////////////////////////////////////////////////
    // region Activity Events
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // When the config hides the back button, the key press is swallowed, so the user cannot
        // leave the connect screen this way.
        if (!AppConfig.instance().login.showConnectScreenBackBtn)
            return;

        super.onBackPressed();
    }

    /**
     * Does not call super, so the inherited login-state handling (in ABase: login modal update,
     * MLogin notice, loader) does not run here. A logout closes the screen, and a login does
     * nothing.
     */
    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        // just close the activity
        if (!isLoggedIn) {
            finish();
        }
    }
    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Override Url Navigation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean canLoadUrl(String url, TUrlNavigation configType, Fragment caller) {
        // Ignore the connect/register pages
        if (isSuccessfulConnect(url)) {
            onSuccessfulConnect();
            return false;
        }

        // Both paths return false, success URL or not.
        return false;
    }

    protected void loadUrlInNewFrag(String url, TUrlNavigation configType, Bundle bundle, Fragment caller) {
        System.out.println("ALogin.loadUrlInNewFrag | " + url);

        // Ignore the connect/register pages
        if (isSuccessfulConnect(url)) {
            // This is the same success check as in canLoadUrl, so a success URL finishes the
            // activity instead of opening a page.
            onSuccessfulConnect();
            return;
        }

        // A null bundle is replaced so that the flags below can be set on it.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The share icon is suppressed for every connect page. The back button flag is added only
        // when showConnectScreenBackBtn is off.
        bundle.putBoolean(FLinkWebview.BUNDLE_FORCE_INHIBIT_SHARE_ICON, true);

        // This intent should not show the back button unless configured to
        if (!AppConfig.instance().login.showConnectScreenBackBtn) {
            bundle.putBoolean(FLinkWebview.BUNDLE_FORCE_INHIBIT_BACK_BTN, true);
        }

        super.loadUrlInWebView(url);
    }

    /**
     * Bridge injection can happen at page start, at page finish, or both, depending on the two
     * getUrlNav flags checked here and in onPageFinishedLoading.
     */
    @Override
    public void onPageStartedLoading(ISlideWebView view, String url, Fragment caller) {
        // Super do normal stuff
        super.onPageStartedLoading(view, url, caller);

        // Setup login form submitted listener
        if (getUrlNav().canInjectCodeOnPageStart())
            injectBridgesIfNeeded(view, url);
    }
    @Override
    public void onPageFinishedLoading(ISlideWebView view, String url, Fragment caller) {
        // Super do normal stuff
        super.onPageFinishedLoading(view, url, caller);

        // Setup login form submitted listener
        if (getUrlNav().canInjectCodeOnPageFinished())
            injectBridgesIfNeeded(view, url);
    }

    ///////////////////////////
    // endregion

    private void injectBridgesIfNeeded(final ISlideWebView view, final String url) {
        // Login detection wins. A URL that MLogin reports as both a login and a register URL gets
        // only the login listener.
        if (MLogin.instance().isLoginUrl(url)) {
            setupLoginFormSubmitListener(view);
        }
        else if (MLogin.instance().isRegisterUrl(url)) {
            setupRegisterFormSubmitListener(view);
        }
    }

    private boolean isSuccessfulConnect(String url) {
        // A URL counts as a connect success if it fully matches either the login or the sign-up
        // success pattern. A pattern left null never matches.
        return isSuccessfulLogin(url) || isSuccessfulRegister(url);
    }
    private boolean isSuccessfulLogin(String url) {
        return AppConfig.instance().login.loginSuccessPattern != null
                && AppConfig.instance().login.loginSuccessPattern.matcher(url).matches();
    }

    private boolean isSuccessfulLogout(String url) {
        ConfLogin login = AppConfig.instance().login;

        return UString.stringExists(url) &&  login.logoutPattern != null
                && login.logoutPattern.matcher(url).matches();
    }
    private boolean isSuccessfulRegister(String url) {
        return AppConfig.instance().login.signUpSuccessPattern != null
                && AppConfig.instance().login.signUpSuccessPattern.matcher(url).matches();
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Connect Logic
    ///////////////////////////////////////////////////////////////////////////

    private void onSuccessfulConnect() {
        UDebug.log("ALogin | Successful connect");

        HUser user = HUser.instance();

        // If there is a temporary user id, set it as legit
        if (UString.stringExists(user.tmpUserId)) {
            // Only a non-empty temporary id is promoted. Without one, the activity still finishes,
            // and neither the user id nor MLogin changes.
            HUser.instance().setUserId(this, user.tmpUserId);
            MLogin.instance().onUserManuallyLoggedIn();
            // Cleared after use, so a later success URL cannot promote the same id a second time.
            user.tmpUserId = null;
        }

        finish();
    }

    private void onSuccessfulLogout() {
        UDebug.log("ALogin | Successful logout");

        MLogin.instance().onUserManuallyLoggedOut();
    }
    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Login Detection
    ///////////////////////////////////////////////////////////////////////////

    private void setupLoginFormSubmitListener(final ISlideWebView view) {
        // Verify webview is injectable
        if (view != null) {
            System.out.println("ALogin | injected form submit callback thing LOGIN");

            ConfLogin login = AppConfig.instance().login;

            // The listener sits on document, so it catches submit events bubbling up from any form
            // on the page. If the submitted form has no matching input, an empty string is passed
            // to the bridge.
            final String jsStrForCallback =
                    // The user id is the first text or e-mail input of the form being submitted.
                    "document.addEventListener('submit', function(event) {" +
                            "var input = event.target.querySelector('input[type=text], input[type=email]');" +
                            "var userId = input ? input.value : '';" +
                            "window.console.log('BUBU 1 | '+userId);" +
                            "formSubmitSlideBridge.onLoginFormSubmitted(userId);" +
                            "window.console.log('BUBU 2 | '+userId);" +
                            "});";

            // Execute code
            HCodeInjecting.instance().injectRawJS(view, jsStrForCallback);
        }
    }

    private void setupRegisterFormSubmitListener(final ISlideWebView view) {
        // Verify webview is injectable
        if (view != null) {
            System.out.println("ALogin | injected form submit callback thing REGISTER");

            // Unlike the login script, the id is read from the page element whose id equals the
            // configured signUpFormInputId, wherever it sits, and it goes through the same
            // onLoginFormSubmitted bridge method.
            final String jsStrForCallback =
                    "document.addEventListener('submit', function(event) {" +
                            "var userId = document.getElementById('" + AppConfig.instance().login.signUpFormInputId + "').value;" +
                            "window.console.log('BUBU 1 REGISTER | '+userId);" +
                            "formSubmitSlideBridge.onLoginFormSubmitted(userId);" +
                            "window.console.log('BUBU 2 REGISTER | '+userId);" +
                            "});";

            // Execute code
            HCodeInjecting.instance().injectRawJS(view, jsStrForCallback);
        }
    }
    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Layout Stuff
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isLoginModalShowing() {
        // This activity reports a login modal as showing for its whole lifetime.
        return true;
    }
    // endregion
}
