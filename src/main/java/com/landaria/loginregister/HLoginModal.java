/*
 * Drives a login and sign-up modal: a FLogin web fragment placed in an overlay container of the
 * hosting activity, shown and hidden by changing that container's visibility. The webview layer
 * calls the ILoginModal hooks. HLoginModal checks URLs against patterns and page HTML against
 * string lists from AppConfig.login to detect a successful login, sign-up or logout. It then
 * updates HUser, the stored login flag and cookies, and notifies the activity. initialize returns
 * a real instance only when connect is enabled and a context is given and asked for; otherwise it
 * returns a shared no-op stub. When the ML plug-in is flagged as available, connect handling is
 * left to the plug-in.
 */
package com.landaria.loginregister;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.injecting.HCodeInjecting;
import com.landaria.ui.activities.base.ABase;
import com.landaria.ui.activities.base.ALinksBase;
import com.landaria.ui.activities.base.AMainBase;
import com.landaria.ui.fragments.FLinkWebview;
import com.landaria.ui.fragments.FLogin;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;
import com.landaria.webview.SlideWebviewClient;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.interfaces.ISlideWebView;
import com.landaria.ws.utils.UPersistent;

import java.util.ArrayList;

public class HLoginModal implements ILoginModal
{
    /**
     * Preference key for the stored boolean login flag. It is written true on a URL-detected
     * connect and false by logOutUser.
     */
    public static final String KEY_IS_LOGIN = "isLogin";

    /**
     * Auth types passed to showModal and remembered in mCurUrlTypeLoaded. LOGIN_URL, like -1, only
     * reveals the container and loads nothing.
     */
    public static final int MODAL_TYPE_LOGIN = 0;
    public static final int MODAL_TYPE_REGISTER = 1;
    public static final int MODAL_TYPE_LOGOUT = 2;
    public static final int MODAL_TYPE_LOGIN_URL = 3;

    private static final String TAG = UString.makeTag(HLoginModal.class);

    // Dummy callback (for when we go "nope, nothing is supported around here)
    private static ILoginModal mDummyCallback = new ILoginModal()
    {
        // The stub declines every URL, so loading stays with the normal webview flow.
        @Override
        public boolean handleCanLoadUrl(String url, TUrlNavigation urlTypeToBeLoaded, Fragment fragment)
        {
            return false;
        }

        @Override
        public void loadingUrl(String url, TUrlNavigation urlTypeToBeLoaded, Fragment fragment)
        {

        }

        @Override
        public boolean onLoadUrlInNewFrag(String url, TUrlNavigation urlTypeToBeLoaded, Bundle fragArgs, @Nullable Fragment fragment)
        {
            return false;
        }

        @Override
        public void onPageStartedLoading(ISlideWebView webView, String url, UrlNavigation urlTypeLoaded, Fragment fragment)
        {

        }

        @Override
        public void onPageFinishedLoading(ISlideWebView webView, String url, UrlNavigation urlTypeLoaded, Fragment fragment)
        {

        }

        @Override
        public void onHTMLObtained(ISlideWebView webView, String html, Fragment fragment)
        {

        }

        @Override
        public boolean isShowing()
        {
            return false;
        }

        @Override
        public void showModal()
        {

        }

        @Override
        public void showModal(int authType, String url)
        {

        }

        @Override
        public void hideModal()
        {

        }

        @Override
        public boolean onBackPress()
        {
            return false;
        }

        @Override
        public void onLoginStateChanged(boolean isLoggedIn)
        {

        }

        @Override
        public boolean isLoginModalReady()
        {
            return false;
        }

    };

    /**
     * Must be an Activity: init casts it to Activity to find the container and attach the
     * fragment, and the connect and logout paths cast it to ABase.
     */
    private Context mCtx;
    /**
     * Overlay view whose visibility is the modal's showing state. When the layout lacks the login
     * container it is null, isShowing stays false and showModal only logs.
     */
    private FrameLayout frag_container;
    private FLogin mFrag;
    /**
     * Auth type whose URL was last loaded into the modal, -1 until the first load. It stops
     * repeated showModal calls from reloading the same type.
     */
    private int mCurUrlTypeLoaded= -1;
    /**
     * Set by the first finished page load of any fragment and never reset.
     */
    private boolean isLoginModalReady = false;

    private HLoginModal()
    {

    }

    /**
     * Builds and attaches the fragment at construction, so the activity's layout must already be
     * inflated.
     */
    private HLoginModal(Context appContext)
    {
        mCtx = appContext;
        init();
    }

    /**
     * Example: connect enabled and a non-null ctx, but isRealCallbackNeeded false, still yields
     * the stub. Every call that returns a real object builds a new instance with its own fragment.
     */
    public static ILoginModal initialize(Context ctx, boolean isRealCallbackNeeded)
    {
        if (MLogin.instance().isConnectEnabled() && ctx != null && isRealCallbackNeeded)
        {
            UDebug.log("Modal :: returned real object");
            return new HLoginModal(ctx);
        }
        else
        {
            UDebug.log("Modal :: not supported");
            return mDummyCallback;
        }

    }

    // Checks if the html contains at least one string from the array
    public static boolean htmlContainsAtLeastOneString(String html, ArrayList<String> messagesToSearch)
    {
        // A null or empty html, or a null or empty list, gives false. Null entries are skipped.
        // Matching is a case-sensitive substring search that stops at the first hit, so the list
        // order only affects logging.
        if (UString.stringExists(html) &&
                messagesToSearch != null && messagesToSearch.size() != 0)
        {
            for (String msg : messagesToSearch)
            {
                if (msg != null)
                {
                    UDebug.log("HTML :: Looking for string::" + msg + "::");
                    if (html.contains(msg))
                    {
                        UDebug.log("HTML :: FOUND string::" + msg + "::");
                        return true;
                    }
                }
            }

            return false;
        }

        return false;
    }

    @Override
    public boolean onBackPress()
    {
        // When the modal is hidden, or its web history is at the first page, false is returned so
        // the host activity handles back itself.
        if (isShowing() == false)
            return false;

        if (mFrag.canGoBack())
        {
            mFrag.goBack();
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void showModal(int authType, String url)
    {
        UDebug.log("SHOWING MODAL :: " + authType + " :: " + url);
        // For LOGIN or REGISTER, the URL loads only when it is non-empty and the type differs from
        // the last one loaded. Example: showModal(LOGIN, a) then showModal(LOGIN, b) loads only a,
        // and showModal(REGISTER, c) after that loads c.
        if (authType == -1 || authType == MODAL_TYPE_LOGIN_URL)
        {

        }
        else
        {
            if (UString.stringExists(url) && mCurUrlTypeLoaded != authType)
            {
                mCurUrlTypeLoaded = authType;
                mFrag.loadUrlInThisModal(url);
            }
        }

        if (frag_container != null)
        {
            UDebug.log("Modal :: showing modal - intent");
            frag_container.setVisibility(View.VISIBLE);
            // bringToFront raises the overlay above its sibling views so it covers the page
            // beneath.
            frag_container.bringToFront();
        }
        else
        {
            UDebug.log("Modal :: showing modal - intent - failed becasue container was null");
        }
    }

    @Override
    public void showModal()
    {
        showModal(-1, "");
    }

    @Override
    public void hideModal()
    {
        UViews.makeGone(frag_container);
    }

    @Override
    public boolean isShowing()
    {
        return frag_container != null && frag_container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn)
    {
        // Only the logged-out transition hides here; a login hides the modal through
        // onSuccessfulConnect.
        if (!isLoggedIn)
            hideModal();
    }

    /**
     * Returns true when the URL is handled here and the webview must not load it. Checks run in
     * order: a login URL in a main activity, a logout-complete URL, then any URL navigated inside
     * the FLogin fragment.
     */
    @Override
    public boolean handleCanLoadUrl(String url, TUrlNavigation urlTypeToBeLoaded, Fragment fragment)
    {
        if (MLogin.instance().isLoginUrl(url) &&
                fragment.getActivity() instanceof AMainBase)
        {
            // Login url was clicked, so we immediately show the modal

            // Let FLinks load the URL, but show modal immediately
            showModal(MODAL_TYPE_LOGIN_URL, url);

            // false lets the calling fragment load the login URL while the overlay is already
            // visible.
            return false;
        }
        else if (MLogin.instance().isLogoutCompleteUrl(url))
        {
            // Without the plug-in the app logs the user out itself; with the plug-in, only the
            // modal is shown.
            if (AppConfig.instance().general.isMlPluginAvailable == false)
            {
                logOutUser();

                if (fragment.getActivity() instanceof ALinksBase)
                {
                    ((ALinksBase) mCtx).onLoginStateChanged(false);
                }
            }

            showModal(MODAL_TYPE_LOGOUT, url);

            return true;
        }

        // Can we process this in our shiny new modal??
        if (fragment != null && fragment instanceof FLogin)
        {
            // A success URL is swallowed. The persisted flag is written before onSuccessfulConnect
            // notifies the activity.
            if (isSuccessfulConnect(url) &&
                    AppConfig.instance().general.isMlPluginAvailable == false)
            {
                // Update login state
                UPersistent.setBoolean(mCtx.getApplicationContext(), true, KEY_IS_LOGIN);
                onSuccessfulConnect();

                // Do not let webview load this
                return true;
            }
            else if (UPersistent.getBoolean(mCtx.getApplicationContext(), KEY_IS_LOGIN, false) &&
                    AppConfig.instance().general.isMlPluginAvailable == false)
            {
                // User is already logged in
                // Do nothing more, just hide modal
                hideModal();
                // With the stored flag already true, every further URL in the modal just hides it.
                return true;
            }
            else
            {
                // The login and register types go through showModal so mCurUrlTypeLoaded is
                // updated and the URL is loaded at most once per type change.
                if (MLogin.instance().isLoginUrl(url))
                {
                    // Modal may not be loaded with an URL yet
                    showModal(MODAL_TYPE_LOGIN, url);
                    return true;
                }
                else if (MLogin.instance().isRegisterUrl(url))
                {
                    // Modal may not be loaded with an URL yet
                    showModal(MODAL_TYPE_REGISTER, url);
                    if (mFrag != null)
                        mFrag.loadRegisterUrl(url);
                    return true;
                }
                else
                {
                    // Any other URL inside the modal is loaded in the modal's own fragment instead
                    // of by the caller.
                    mFrag.loadUrlInThisModal(url);
                    return true;
                }
            }
        }


        // URLs outside the modal that are neither login nor logout-complete are left to the
        // caller.
        return false;
    }

    @Override
    public void loadingUrl(String url, TUrlNavigation urlTypeToBeLoaded, Fragment fragment)
    {
        if (fragment != null && fragment instanceof FLogin)
        {
            return;
        }
    }

    @Override
    public boolean onLoadUrlInNewFrag(String url, TUrlNavigation urlTypeToBeLoaded, Bundle fragArgs, @Nullable Fragment fragment)
    {
        if (fragment != null && fragment instanceof FLogin)
        {
            // A success URL is consumed here too, so no new fragment opens for it.
            if (isSuccessfulConnect(url) &&
                AppConfig.instance().general.isMlPluginAvailable == false)
            {
                onSuccessfulConnect();
                return true;
            }

            // A null bundle is replaced by a fresh one before the flags are put in it.
            if (fragArgs == null)
                fragArgs = new Bundle();

            // Always inhibit share button
            fragArgs.putBoolean(FLinkWebview.BUNDLE_FORCE_INHIBIT_SHARE_ICON, true);

            // The same back-button rule that init applies to the modal's own fragment.
            if (!AppConfig.instance().login.showConnectScreenBackBtn)
            {
                fragArgs.putBoolean(FLinkWebview.BUNDLE_FORCE_INHIBIT_BACK_BTN, true);
            }

            // false means the caller still opens the new fragment, now with the adjusted
            // arguments.
            return false;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onPageStartedLoading(ISlideWebView webView, String url, UrlNavigation urlTypeLoaded, Fragment fragment)
    {
        if (fragment != null && fragment instanceof FLogin)
        {
            // The URL type decides whether the bridges go in at page start, at page finish, or
            // both.
            if (urlTypeLoaded.canInjectCodeOnPageStart() == true)
            {
                // Inject JS bridges
                injectBridgesIfNeeded(webView, url);
            }

            // Check if this is a successful logout
            if (isSuccessfulLogout(url))
                onSuccessfulLogout(fragment.getActivity());

            HCookies.sync();
        }
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView webView, String url, UrlNavigation urlTypeLoaded, Fragment fragment)
    {
        // Set before the fragment check, so pages outside the modal also mark it ready.
        isLoginModalReady = true;

        if (fragment != null && fragment instanceof FLogin)
        {
            if (urlTypeLoaded.canInjectCodeOnPageFinished() == true &&
                    url != null && !url.isEmpty())
            {
                // Inject JS bridges
                injectBridgesIfNeeded(webView, url);
            }

            // Clear the browser cache when login or signup HTML messages are configured
            ConfLogin confLogin = AppConfig.instance().login;
            // With HTML message detection configured, onSuccessfulConnect skips clearing the
            // cache, so it is cleared here after each finished modal page instead.
            if ((confLogin.loginCompleteStringMessages != null && confLogin.loginCompleteStringMessages.size() > 0) ||
                (confLogin.signUpCompleteStringMessages != null && confLogin.signUpCompleteStringMessages.size() > 0))
            {
                mFrag.clearCache(true);
            }

            // Always a good idea to sync cookies here
            HCookies.sync();
        }
    }

    @Override
    public void onHTMLObtained(ISlideWebView webView, String html, Fragment fragment)
    {
        if (fragment != null && fragment instanceof FLogin)
        {
            // The three checks run one after another on the same HTML. Once a login match has set
            // the plug-in identifier, isLoggedIn is true, so the sign-up check is skipped and the
            // logout check runs in the same call.
            ConfLogin confLogin = AppConfig.instance().login;

            // Parsing html for login?
            if (HUser.instance().isLoggedIn() == false &&
                confLogin.loginCompleteStringMessages != null &&
                confLogin.loginCompleteStringMessages.size() > 0)
            {
                UDebug.log("HTML :: PARSING LOGIN :: checking login");
                if (htmlContainsAtLeastOneString(html, confLogin.loginCompleteStringMessages))
                {
                    if (UDebug.isDebuggable())
                        UDebug.log("HTML :: PARSING LOGIN :: login success");

                    onSuccessfulConnect();
                }
            }

            // Parsing html for signup?
            if (HUser.instance().isLoggedIn() == false &&
                confLogin.signUpCompleteStringMessages != null &&
                confLogin.signUpCompleteStringMessages.size() > 0)
            {
                UDebug.log("HTML :: PARSING LOGIN :: checking signup");
                if (htmlContainsAtLeastOneString(html, confLogin.signUpCompleteStringMessages))
                {
                    if (UDebug.isDebuggable())
                        UDebug.log("HTML :: PARSING LOGIN :: signup success");

                    onSuccessfulConnect();
                }
            }

            // Parsing html for logout?
            if (HUser.instance().isLoggedIn() == true &&
                confLogin.logoutCompleteStringMessages != null &&
                confLogin.logoutCompleteStringMessages.size() > 0)
            {
                UDebug.log("HTML :: PARSING LOGIN :: checking logout");
                if (htmlContainsAtLeastOneString(html, confLogin.logoutCompleteStringMessages))
                {
                    if (UDebug.isDebuggable())
                        UDebug.log("HTML :: PARSING LOGIN :: logout success");

                    onSuccessfulLogout(fragment.getActivity());
                }
            }
        }
    }

    @Override
    public boolean isLoginModalReady()
    {
        return isLoginModalReady;
    }


    private void init()
    {
        // The cast requires mCtx to be an Activity whose current layout contains
        // f_login_container.
        frag_container = (FrameLayout) ((Activity)mCtx).findViewById(R.id.f_login_container);
        System.out.println("Modal :: container immediately after findViewByID :: " + frag_container);

        // Setup the fragment arguments
        Bundle fragArgs = new Bundle();
        // The fragment starts on the configured login URL as an internal navigation.
        fragArgs.putString(FLinkWebview.BUNDLE_URL, AppConfig.instance().login.loginUrl);
        fragArgs.putSerializable(FLinkWebview.BUNDLE_TYPE, TUrlNavigation.INTERNAL);

        // Always inhibit share button
        fragArgs.putBoolean(FLinkWebview.BUNDLE_FORCE_INHIBIT_SHARE_ICON, true);

        // Inhibit the back button unless the connect screen is configured to show it
        if (!AppConfig.instance().login.showConnectScreenBackBtn) {
            fragArgs.putBoolean(FLinkWebview.BUNDLE_FORCE_INHIBIT_BACK_BTN, true);
        }
        fragArgs.putBoolean(FLinkWebview.BUNDLE_FORCE_INHIBIT_SHARE_ICON, true);

        // The fragment is created once per instance and reused for every later load, back and
        // cache call.
        mFrag = new FLogin();
        mFrag.setArguments(fragArgs);

        // commit() schedules the replace instead of running it at once. A RuntimeException from
        // the transaction is only logged, and the fragment is then not attached.
        try
        {
            ((Activity)mCtx).getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.f_login_container, mFrag, TAG)
                    .commit();
        }
        catch (RuntimeException ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Either a login or a sign-up success pattern match counts as a connect.
     */
    private boolean isSuccessfulConnect(String url)
    {
        return isSuccessfulLogin(url) || isSuccessfulRegister(url);
    }

    private boolean isSuccessfulLogin(String url)
    {
        // matches() requires the whole URL to fit the pattern, unlike the find() used for code
        // injection. A null pattern turns the check off.
        return AppConfig.instance().login.loginSuccessPattern != null &&
               AppConfig.instance().login.loginSuccessPattern.matcher(url).matches();
    }

    private boolean isSuccessfulLogout(String url)
    {
        ConfLogin confLogin = AppConfig.instance().login;
        // An empty or null url is rejected before any matching.
        return UString.stringExists(url) &&
               confLogin.logoutPattern != null &&
               confLogin.logoutPattern.matcher(url).matches();
    }

    private boolean isSuccessfulRegister(String url)
    {
        return AppConfig.instance().login.signUpSuccessPattern != null &&
               AppConfig.instance().login.signUpSuccessPattern.matcher(url).matches();
    }

    private void onSuccessfulConnect()
    {
        // The plug-in path returns before touching the cache, HUser or the activity.
        if (AppConfig.instance().general.isMlPluginAvailable == true)
        {
            // All successful connect callbacks here are passed to and handled by the Plug-in in this case
            return;
        }

        UDebug.log("Modal :: Successful connect");

        ConfLogin confLogin = AppConfig.instance().login;

        // The cache is cleared here only when neither HTML message list is configured; otherwise
        // onPageFinishedLoading has already done it.
        if ((confLogin.loginCompleteStringMessages == null || confLogin.loginCompleteStringMessages.size() == 0) &&
                (confLogin.signUpCompleteStringMessages == null || confLogin.signUpCompleteStringMessages.size() == 0))
        {
            // There aren't any HTML messages, so clear the cache here
            mFrag.clearCache(true);
        }

        // A tmpUserId captured earlier is kept; otherwise "user_" plus the current millisecond
        // time is used. The plug-in identifier set next is what isLoggedIn checks, so it is set
        // before the activity is told about the login. tmpUserId is then cleared so the next
        // connect starts fresh.
        HUser user = HUser.instance();
        if (UString.stringExists(user.tmpUserId) == false)
            user.tmpUserId = "user_" + System.currentTimeMillis();

        // Set the user id as the temp userId and sync with preferences
        HUser.instance().setUserId(mCtx, user.tmpUserId);

        // Set a dummy identification to check if user is logged in
        HUser.instance().setMlPluginIdentifier(mCtx, SlideWebviewClient.FAKE_ONE_SIGNAL_USER_ID);

        // Fire off event that the user connected
        ((ABase) mCtx).onLoginStateChanged(true);

        // Delete the tmp user id, since it is no longer needed
        user.tmpUserId = null;

        // Hidden last, after the activity has been notified.
        hideModal();
    }

    /**
     * Clears the cache only when no HTML logout messages are configured, then forgets the login
     * and notifies the activity with false.
     */
    private void onSuccessfulLogout(Context context)
    {
        UDebug.log("Modal :: Successful logout");

        // Clear the browser cache
        ConfLogin confLogin = AppConfig.instance().login;
        if ((confLogin.logoutCompleteStringMessages == null) || (confLogin.logoutCompleteStringMessages.size() == 0))
        {
            // There aren't any HTML messages, so clear the cache here
            mFrag.clearCache(true);
        }

        // The user is logged out as on a logout-complete url (handleCanLoadUrl)
        logOutUser();

        // Fire off event that the user disconnected
        ((ABase) mCtx).onLoginStateChanged(false);
    }

    /**
     * Forgets the login: the stored flag, the cookies and the user identifier.
     */
    private void logOutUser()
    {
        // Clearing the plug-in identifier is what makes HUser.isLoggedIn return false.
        UPersistent.setBoolean(mCtx.getApplicationContext(), false, KEY_IS_LOGIN);
        HCookies.clearAll();
        HUser.instance().setMlPluginIdentifier(mCtx.getApplicationContext(), null);
    }

    /**
     * A URL that is neither login nor register gets no bridge.
     */
    private void injectBridgesIfNeeded(ISlideWebView webView, String url)
    {
        if (MLogin.instance().isLoginUrl(url))
            setupLoginFormSubmitListener(webView);
        else if (MLogin.instance().isRegisterUrl(url))
            setupRegisterFormSubmitListener(webView);
    }

    private void setupLoginFormSubmitListener(ISlideWebView webView)
    {
        // Inject form submit callback thing!
        if (webView != null)
        {
            System.out.println("Modal :: injected form submit callback thing LOGIN");
            ConfLogin confLogin = AppConfig.instance().login;
            String jsFuncToCall = "formSubmitSlideBridge.onLoginFormSubmitted";
            String code = "";
            // The user id is the first text or e-mail input of the form being submitted.
            code += "document.addEventListener('submit', function(event) {";
            // The listener sits on document, so it sees every submitted form, including ones added
            // after injection. The first text or e-mail input's value is sent, or an empty string
            // when the form has none.
            code += "var input = event.target.querySelector('input[type=text], input[type=email]');";
            code += "var userId = input ? input.value : '';";
            code += "window.console.log('BUBU 1 | '+userId);";
            // Calls onLoginFormSubmitted on the formSubmitSlideBridge object in the page; the
            // register listener calls the same function.
            code += jsFuncToCall + "(userId);";
            code += "window.console.log('BUBU 2 | '+userId);";
            code += "});";
            HCodeInjecting.instance().injectRawJS(webView, code);
        }
    }

    private void setupRegisterFormSubmitListener(ISlideWebView webView)
    {
        // Inject form submit callback thing!
        if (webView != null)
        {
            System.out.println("Modal :: injected form submit callback thing REGISTER");
            String jsFuncToCall = "formSubmitSlideBridge.onLoginFormSubmitted";
            String code = "";
            code += "document.addEventListener('submit', function(event) {";
            // Unlike the login listener, the id comes from the element whose id is configured as
            // signUpFormInputId, wherever it sits in the page.
            code += "var userId = document.getElementById('" + AppConfig.instance().login.signUpFormInputId + "').value;";
            code += "window.console.log('BUBU 1 REGISTER | '+userId);";
            code += jsFuncToCall + "(userId);";
            code += "window.console.log('BUBU 2 REGISTER | '+userId);";
            code += "});";
            HCodeInjecting.instance().injectRawJS(webView, code);
        }
    }

}
